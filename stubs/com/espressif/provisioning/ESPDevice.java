// Stand-in for the ESP provisioning library's device (not served here) and for the ESP32 board
// at the other end (a device, plain). Every answer comes on the main looper after the call;
// connection events go out on EventBus. The board answers from its entry in the boards file:
// its capabilities, its proof of possession, the networks it sees and the address it gets.
package com.espressif.provisioning;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.espressif.provisioning.listeners.ProvisionListener;
import com.espressif.provisioning.listeners.ResponseListener;
import com.espressif.provisioning.listeners.WiFiScanListener;
import com.google.protobuf.ByteString;

import espressif.WifiConfig;
import espressif.WifiConstants;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class ESPDevice {
    private final Handler mainHandler;
    private JSONObject board;
    private boolean sessionUp;
    private String proofOfPossession;

    ESPDevice(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    public void connectBLEDevice(final BluetoothDevice device, final String primaryServiceUuid) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject found = ESPProvisionManager.boardInRange(device.getAddress());
                if (found == null || !found.getString("serviceUuid").equals(primaryServiceUuid)) {
                    EventBus.getDefault().post(new DeviceConnectionEvent(ESPConstants.EVENT_DEVICE_CONNECTION_FAILED));
                    return;
                }
                board = found;
                sessionUp = getDeviceCapabilities().contains("no_pop");
                EventBus.getDefault().post(new DeviceConnectionEvent(ESPConstants.EVENT_DEVICE_CONNECTED));
            }
        });
    }

    public void disconnectDevice() {
        if (board == null) {
            return;
        }
        board = null;
        sessionUp = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new DeviceConnectionEvent(ESPConstants.EVENT_DEVICE_DISCONNECTED));
            }
        });
    }

    public ArrayList<String> getDeviceCapabilities() {
        return board == null ? null : new ArrayList<>(board.getJSONArray("capabilities").toJavaList(String.class));
    }

    public void setProofOfPossession(String pop) {
        proofOfPossession = pop;
    }

    public void initSession(final ResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (board == null) {
                    listener.onFailure(new IllegalStateException("No device connected"));
                } else if (!board.getString("pop").equals(proofOfPossession)) {
                    listener.onFailure(new SecurityException("Session establishment failed: wrong proof of possession"));
                } else {
                    sessionUp = true;
                    listener.onSuccess(new byte[0]);
                }
            }
        });
    }

    public void scanNetworks(final WiFiScanListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!sessionUp || !getDeviceCapabilities().contains("wifi_scan")) {
                    listener.onWiFiScanFailed(new IllegalStateException("Wi-Fi scan is not available"));
                    return;
                }
                ArrayList<WiFiAccessPoint> list = new ArrayList<>();
                for (JSONObject network : board.getJSONArray("networks").toJavaList(JSONObject.class)) {
                    list.add(new WiFiAccessPoint(network.getString("ssid"), network.getIntValue("rssi"), network.getIntValue("auth")));
                }
                listener.onWifiListReceived(list);
            }
        });
    }

    public void provision(final String ssid, final String passphrase, final ProvisionListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!sessionUp) {
                    listener.createSessionFailed(new IllegalStateException("No session with a device"));
                    return;
                }
                // Both steps are reported at once, before the network is even looked up and with
                // nothing sent to the board. The library reports them only after the board has
                // answered the sending of the credentials and then the applying of them.
                listener.wifiConfigSent();
                listener.wifiConfigApplied();
                JSONObject network = null;
                for (JSONObject seen : board.getJSONArray("networks").toJavaList(JSONObject.class)) {
                    if (seen.getString("ssid").equals(ssid)) {
                        network = seen;
                    }
                }
                if (network == null) {
                    listener.provisioningFailedFromDevice(ESPConstants.ProvisionFailureReason.NETWORK_NOT_FOUND);
                } else if (!network.getString("password").equals(passphrase)) {
                    listener.provisioningFailedFromDevice(ESPConstants.ProvisionFailureReason.AUTH_FAILED);
                } else {
                    byte[] bssid = new byte[6];
                    String[] parts = network.getString("bssid").split(":");
                    for (int i = 0; i < bssid.length; i++) {
                        bssid[i] = (byte) Integer.parseInt(parts[i], 16);
                    }
                    listener.deviceProvisioningSuccess(new WifiConfig.RespGetStatus(new WifiConstants.WifiConnectedState(
                            network.getString("ip4Addr"), network.getIntValue("auth"), ByteString.copyFrom(bssid),
                            ByteString.copyFromUtf8(ssid), network.getIntValue("channel"))));
                }
            }
        });
    }
}
