// Stand-in for the ESP provisioning library (not served here) and the ESP32 boards in range
// (devices, plain). The boards come from a small data file, stubs/esp32-boards.json, or the file
// that the system property esp.boards names; it is read on each scan and connect, so a board
// can come into range or leave it. A scan reports every board, whose name starts with the
// prefix, once each advertising interval on the main looper until it is stopped; each board
// makes its name known to the host's Bluetooth (Robolectric's shadow of its BluetoothDevice).
package com.espressif.provisioning;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.espressif.provisioning.listeners.BleScanListener;

import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;

public class ESPProvisionManager {
    private static final long ADVERTISING_INTERVAL_MS = 1000;
    private static ESPProvisionManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ESPDevice espDevice;
    private Runnable scan;

    private ESPProvisionManager(Context context) {
        this.context = context;
    }

    public static synchronized ESPProvisionManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ESPProvisionManager(context.getApplicationContext());
        }
        return instance;
    }

    public ESPDevice createESPDevice(ESPConstants.TransportType transportType, ESPConstants.SecurityType securityType) {
        espDevice = new ESPDevice(mainHandler);
        return espDevice;
    }

    public ESPDevice getEspDevice() {
        return espDevice;
    }

    public void searchBleEspDevices(BleScanListener listener) {
        searchBleEspDevices("", listener);
    }

    public void searchBleEspDevices(final String prefix, final BleScanListener listener) {
        stopBleScan();
        scan = new Runnable() {
            @Override
            public void run() {
                BluetoothManager bluetoothManager = context.getSystemService(BluetoothManager.class);
                for (JSONObject board : boardsInRange()) {
                    String name = board.getString("name");
                    if (name.startsWith(prefix)) {
                        BluetoothDevice device = bluetoothManager.getAdapter().getRemoteDevice(board.getString("mac"));
                        Shadows.shadowOf(device).setName(name);
                        ScanRecord record = ScanRecord.parseFromBytes(advertisement(name, board.getString("serviceUuid")));
                        listener.onPeripheralFound(device, new ScanResult(device, record, -60, SystemClock.elapsedRealtimeNanos()));
                    }
                }
                mainHandler.postDelayed(this, ADVERTISING_INTERVAL_MS);
            }
        };
        mainHandler.post(scan);
    }

    public void stopBleScan() {
        if (scan != null) {
            mainHandler.removeCallbacks(scan);
            scan = null;
        }
    }

    /** Flags, the complete list of 128-bit service UUIDs and the complete local name. */
    private static byte[] advertisement(String name, String serviceUuid) {
        UUID uuid = UUID.fromString(serviceUuid);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer adv = ByteBuffer.allocate(3 + 18 + 2 + nameBytes.length).order(ByteOrder.LITTLE_ENDIAN);
        adv.put(new byte[]{2, 0x01, 0x06});
        adv.put((byte) 17).put((byte) 0x07).putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits());
        adv.put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes);
        return adv.array();
    }

    static List<JSONObject> boardsInRange() {
        try {
            String file = System.getProperty("esp.boards", "stubs/esp32-boards.json");
            return JSON.parseArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), JSONObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static JSONObject boardInRange(String mac) {
        for (JSONObject board : boardsInRange()) {
            if (board.getString("mac").equalsIgnoreCase(mac)) {
                return board;
            }
        }
        return null;
    }
}
