/*
 * Bridges a JavaScript front end to BLE Wi‑Fi provisioning of ESP devices through
 * ESPProvisionManager. Each step is reported to a JS callback as a JSON object whose "type" field
 * names the event. The calls are meant to run in order: startSearch creates the manager, registers
 * for connection events and fills deviceList and bluetoothDevices from a BLE scan; connect then
 * picks a device by mac or name; scanNetworks and config then send Wi‑Fi credentials. Scan output
 * goes to scan_CB, EventBus connection events go through onEvent to connect_CB, and one
 * main‑thread handler runs the scan and connection timeouts.
 */
package com.example.athree_ESPProvisioning;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.espressif.provisioning.DeviceConnectionEvent;
import com.espressif.provisioning.ESPConstants;
import com.espressif.provisioning.ESPProvisionManager;
import com.espressif.provisioning.WiFiAccessPoint;
import com.espressif.provisioning.listeners.BleScanListener;
import com.espressif.provisioning.listeners.ProvisionListener;
import com.espressif.provisioning.listeners.ResponseListener;
import com.espressif.provisioning.listeners.WiFiScanListener;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import espressif.WifiConfig;
import espressif.WifiConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ESPProvisioningModule extends WXSDKEngine.DestroyableModule {
    private static final String TAG = "####PGShot";
    /**
     * These callbacks are static, so they are shared across module instances. Each connect or
     * startSearch call replaces the stored callback, and later events go to whichever callback was
     * stored last.
     */
    private static JSCallback connect_CB,scan_CB;
    /**
     * Refreshed from mWXSDKInstance at the start of most JS methods. Toasts, permission checks and
     * system‑service lookups all use this stored activity.
     */
    public static Activity Mainactivity;
    public static Context mContext;
    /**
     * Stays null until the first scanNetworks or startSearch. That first call also registers this
     * module with EventBus and creates a BLE device with SECURITY_1.
     */
    private ESPProvisionManager provisionManager;
    private int securityType;
    /**
     * Devices kept in the order the current scan found them, which is the order connect walks
     * through them.
     */
    private ArrayList<BluetoothDevice> deviceList;
    /**
     * Maps each found device to the first service UUID it advertised, or to "" if it advertised
     * none; connect passes this value to connectBLEDevice.
     */
    private HashMap<BluetoothDevice, String> bluetoothDevices;
    /**
     * Set by connect. popParm is used later in onEvent as the proof of possession when the device
     * asks for one.
     */
    private  String macParm="",nameParm="",popParm="";
    /**
     * timeOut is in milliseconds and is used as the scan length. connect doubles it for the
     * connection timeout, so the default 10000 gives a 20000 ms limit.
     */
    private  String preFix="";int timeOut=10000;
    /**
     * One handler for the whole module, so that stopSearch, startSearch, connect and onEvent
     * all remove the tasks that were posted on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Asks the connected device for the Wi‑Fi networks it can see. Results go out with invoke
     * rather than invokeAndKeepAlive, so the JS callback gets a single answer, either the list or
     * the failure.
     */
    @JSMethod(uiThread = true)
    public void scanNetworks(JSONObject options, final JSCallback callback) {
        mContext = mWXSDKInstance.getContext();
        Mainactivity = (Activity) mWXSDKInstance.getContext();

        //校验appid
        Uri uri = mWXSDKInstance.rewriteUri(Uri.parse("_doc"), "video");
        // The "_doc" URI is rewritten as type "video", and its path must contain one of the two
        // ids. If it contains neither, the caller gets one error object and no scan takes place.
        if (!uri.getPath().contains("__UNI__APPID01")&&!uri.getPath().contains("__UNI__APPID02")) {
            JSONObject data2 = new JSONObject();
            data2.put("error","appid 验证失败！");
            detailData(callback, false, data2);

        } else {
            // Starts the manager lazily in the same way as startSearch. The null check keeps
            // EventBus registration and device creation to the first call only.
            if (provisionManager == null) {
                provisionManager = ESPProvisionManager.getInstance(Mainactivity);
                EventBus.getDefault().register(ESPProvisioningModule.this);
                provisionManager.createESPDevice(ESPConstants.TransportType.TRANSPORT_BLE, ESPConstants.SecurityType.SECURITY_1);
            }

            provisionManager.getEspDevice().scanNetworks(new WiFiScanListener() {
                @Override
                public void onWifiListReceived(ArrayList<WiFiAccessPoint> wifiList) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "onWifiListReceived");
                    jsonObject.put("list", wifiList);
                    detailData(callback, false, jsonObject);
                }

                @Override
                public void onWiFiScanFailed(Exception e) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "onWiFiScanFailed");
                    jsonObject.put("msg", e.getLocalizedMessage());
                    detailData(callback, false, jsonObject);
                }
            });
        }

    }
    /**
     * Sends the ssid and passwd from options to the device and reports each provisioning stage
     * with invokeAndKeepAlive. It needs provisionManager from an earlier scanNetworks or
     * startSearch and a device connected through connect.
     */
    @JSMethod(uiThread = true)
    public void config(JSONObject options, final JSCallback callback) {
        //校验appid
        Uri uri = mWXSDKInstance.rewriteUri(Uri.parse("_doc"), "video");
        if (!uri.getPath().contains("__UNI__APPID01")&&!uri.getPath().contains("__UNI__APPID02")) {
            JSONObject data2 = new JSONObject();
            data2.put("error","appid 验证失败！");
            detailData(callback, false, data2);
        } else {
        mContext = mWXSDKInstance.getContext();
        Mainactivity = (Activity) mWXSDKInstance.getContext();
        // Both values are read straight from options and passed to provision as they are.
        String ssid = options.getString("ssid");
        String passwd = options.getString("passwd");

        provisionManager.getEspDevice().provision(ssid, passwd, new ProvisionListener() {
            @Override
            public void createSessionFailed(Exception e) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "createSessionFailed");
                jsonObject.put("msg", e.getLocalizedMessage());
                detailData(callback, true, jsonObject);
            }

            @Override
            public void wifiConfigSent() {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "wifiConfigSent");
                detailData(callback, true, jsonObject);
            }

            @Override
            public void wifiConfigFailed(Exception e) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "wifiConfigFailed");
                jsonObject.put("msg", e.getLocalizedMessage());
                detailData(callback, true, jsonObject);
            }

            @Override
            public void wifiConfigApplied() {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "wifiConfigApplied");
                detailData(callback, true, jsonObject);
            }

            @Override
            public void wifiConfigApplyFailed(Exception e) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "wifiConfigApplyFailed");
                jsonObject.put("msg", e.getLocalizedMessage());
                detailData(callback, true, jsonObject);
            }

            @Override
            public void provisioningFailedFromDevice(ESPConstants.ProvisionFailureReason failureReason) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "provisioningFailedFromDevice");
                // The failure reason enum goes into the JSON as it is, without being turned into a
                // message string.
                jsonObject.put("msg", failureReason);
                detailData(callback, true, jsonObject);
            }

            @Override
            public void deviceProvisioningSuccess(WifiConfig.RespGetStatus resp) {
                // The status response carries the connected state, which gives the address, auth
                // mode, BSSID, SSID and channel sent to the caller.
                WifiConstants.WifiConnectedState wifiState = resp.getConnected();
                JSONObject wifiInfo = new JSONObject();
                wifiInfo.put("Ip4Addr", wifiState.getIp4Addr());
                wifiInfo.put("AuthMode", wifiState.getAuthModeValue());
                // The raw BSSID bytes are turned into a hex string by
                // BytesHexStrTranslate.bytesToHexFun1 before being put in the JSON.
                wifiInfo.put("Bssid", BytesHexStrTranslate.bytesToHexFun1(wifiState.getBssid().toByteArray()));
                // The SSID arrives as protobuf bytes and is decoded as UTF‑8.
                wifiInfo.put("Ssid", wifiState.getSsid().toStringUtf8());
                wifiInfo.put("Channel", wifiState.getChannel());

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "deviceProvisioningSuccess");
                jsonObject.put("info", wifiInfo);
                detailData(callback, true, jsonObject);
            }

            @Override
            public void onProvisioningFailed(Exception e) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "onProvisioningFailed");
                jsonObject.put("msg", e.getLocalizedMessage());
                detailData(callback, true, jsonObject);
            }
        });

        }
    }

    /**
     * Drops the current BLE connection and never calls the callback. Any exception is swallowed,
     * for example when no device has been created yet.
     */
    @JSMethod(uiThread = true)
    public void disConnect(JSONObject options, final JSCallback callback) {
        mContext = mWXSDKInstance.getContext();
        Mainactivity = (Activity) mWXSDKInstance.getContext();
        try {
            if (provisionManager != null) {
                provisionManager.getEspDevice().disconnectDevice();
            }
        }catch (Exception e){}
    }

    /**
     * Stores the callback for all later connection events, then stops any running scan and drops
     * the current connection before trying the chosen device.
     */
    @JSMethod(uiThread = true)
    public void connect(JSONObject options, final JSCallback callback) {
        connect_CB=callback;
        // mac is matched against the device address and name against the advertised device name.
        // Either one, or both, may be given.
        macParm=options.getString("mac");nameParm=options.getString("name");
        popParm=options.getString("pop");


        mContext = mWXSDKInstance.getContext();
        Mainactivity = (Activity) mWXSDKInstance.getContext();
        if (provisionManager!=null){
            provisionManager.stopBleScan();
            provisionManager.getEspDevice().disconnectDevice();
        }

        // An empty or missing mac skips this loop, so only the name search below is used.
        if (macParm!=null&&macParm.length()>0){
            // deviceList and bluetoothDevices are filled only by the scan started in startSearch,
            // so connect relies on an earlier search. A device matching both mac and name gets a
            // connection attempt from each loop, and only the last attempt's timeout stays.
            for (BluetoothDevice device : deviceList) {
                if (device.getAddress().equals(macParm)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "connecting");
                    detailData(connect_CB, true, jsonObject);
                    // Each attempt clears the previous timeout before arming a new one. onEvent
                    // cancels the timeout on any connection event, so disconnectDeviceTask only
                    // runs if nothing is heard within timeOut*2.
                    handler.removeCallbacks(disconnectDeviceTask);
                    // This is the UUID stored by the scan. It can be "" if the advertisement
                    // listed no service.
                    String serviceUuid = bluetoothDevices.get(device);
                    provisionManager.getEspDevice().connectBLEDevice(device, serviceUuid);
                    handler.postDelayed(disconnectDeviceTask, (timeOut * 2));
                }
            }
        }
        if (nameParm!=null&&nameParm.length()>0){
            for (BluetoothDevice device : deviceList) {
                if (device.getName().equals(nameParm)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "connecting");
                    detailData(connect_CB, true, jsonObject);
                    handler.removeCallbacks(disconnectDeviceTask);
                    String serviceUuid = bluetoothDevices.get(device);
                    provisionManager.getEspDevice().connectBLEDevice(device, serviceUuid);
                    handler.postDelayed(disconnectDeviceTask, (timeOut * 2));
                }
            }
        }

    }

    /**
     * Cancels the timed stop and stops the BLE scan without reporting anything. Its parameters are
     * unused, which is why stopScanTask can pass null for both.
     */
    @JSMethod(uiThread = true)
    public void stopSearch(JSONObject options, final JSCallback callback) {
        if (provisionManager!=null) {
            handler.removeCallbacks(stopScanTask);
            provisionManager.stopBleScan();
        }
    }

    /**
     * Starts a BLE search for ESP devices and reports "scaning", then each new device, then
     * "scanCompleted" after timeOut ms. If Bluetooth, location or permissions are missing, it
     * reports the matching status instead of scanning.
     */
    @JSMethod(uiThread = true)
    public void startSearch(JSONObject options, final JSCallback callback) {
        Log.e("##### module","000");
        mContext = mWXSDKInstance.getContext();
        Mainactivity = (Activity) mWXSDKInstance.getContext();
        // A scan started again replaces the earlier one, and its timed stop with it.
        handler.removeCallbacks(stopScanTask);
        // preFix is read from options but cleared on the next line, so the later length checks
        // always take the searchBleEspDevices call without a prefix.
        preFix=options.getString("preFix");timeOut=options.getInteger("timeOut");
        preFix="";

        Log.e("##### module","111");
            if (provisionManager == null) {
                provisionManager = ESPProvisionManager.getInstance(Mainactivity);
                EventBus.getDefault().register(ESPProvisioningModule.this);
                provisionManager.createESPDevice(ESPConstants.TransportType.TRANSPORT_BLE, ESPConstants.SecurityType.SECURITY_1);
                Log.e("##### module","222");
            }

        scan_CB=null;
            // Stops any scan still running from an earlier call before the adapter and permissions
            // are checked again.
            provisionManager.stopBleScan();
            Log.e("##### module","333");

        mContext = mWXSDKInstance.getContext();
        Mainactivity = (Activity) mWXSDKInstance.getContext();
        BluetoothManager bluetoothManager = (BluetoothManager) Mainactivity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

        scan_CB=callback;
        Log.e("##### module","4444");
            // A missing or switched‑off adapter ends the call with "BLE Not Enabled"; no lists are
            // reset and no scan or timer is started.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "BLE Not Enabled");
                detailData(scan_CB, true, jsonObject);
                Log.e("##### module","5555");
                return;
            }
            // From Android P on, the scan is refused unless the GPS or network location provider
            // is on, as checked by isLocationEnabled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !isLocationEnabled()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "Location Not Enabled");
                detailData(scan_CB, true, jsonObject);
                return;
            }
            Log.e("##### module","6666");
                // Fresh collections drop the results of the previous search, so every device is
                // reported again and connect only sees devices from this search.
                deviceList = new ArrayList<>();
                bluetoothDevices = new HashMap<>();


                // From Android S on, BLUETOOTH_SCAN and BLUETOOTH_CONNECT are needed as well as
                // fine location. If any is missing, permission is requested with code 101 and
                // onRequestPermissionsResult resumes the scan.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ContextCompat.checkSelfPermission(Mainactivity, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(Mainactivity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(Mainactivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                        Log.e("##### module","7777");
                        // Drops any current connection so the scan starts from a disconnected
                        // device.
                        provisionManager.getEspDevice().disconnectDevice();
                        Log.e("##### module","8888");
                        try {
                        if (preFix.length() > 0) {
                            provisionManager.searchBleEspDevices(preFix, bleScanListener);
                        } else {
                            provisionManager.searchBleEspDevices(bleScanListener);
                        }
                    }catch (Exception e){
                        Log.e("##### module","888555"+e.getLocalizedMessage());
                        Toast.makeText(Mainactivity,e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
                        // The caller gets the failure in place of "scaning" and a timed "scanCompleted".
                        bleScanListener.onFailure(e);
                        return;

                    }
                        Log.e("##### module","999");
                        // The scan ends after timeOut ms through stopScanTask. For example,
                        // timeOut 10000 stops it and sends "scanCompleted" ten seconds after
                        // "scaning".
                        handler.postDelayed(stopScanTask, (timeOut));


                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", "scaning");
                        detailData(scan_CB, true, jsonObject);
                    } else ActivityCompat.requestPermissions(Mainactivity,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 101);
                } else {

                    // Below Android S, fine location is the only runtime permission checked and
                    // requested.
                    if (ContextCompat.checkSelfPermission(Mainactivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        Log.e("##### module","27777");
                        provisionManager.getEspDevice().disconnectDevice();
                        Log.e("##### module","28888");
                        try {
                            if (preFix.length() > 0) {
                            provisionManager.searchBleEspDevices(preFix, bleScanListener);
                        } else {
                            provisionManager.searchBleEspDevices(bleScanListener);
                        }
                        }catch (Exception e){
                            Log.e("##### module","2888555"+e.getLocalizedMessage());
                            Toast.makeText(Mainactivity,e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
                            // The caller gets the failure in place of "scaning" and a timed "scanCompleted".
                            bleScanListener.onFailure(e);
                            return;
                        }
                        Log.e("##### module","2999");
                        handler.postDelayed(stopScanTask, timeOut);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", "scaning");
                        detailData(scan_CB, true, jsonObject);
                    } else
                        ActivityCompat.requestPermissions(Mainactivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
                }

    }

    /**
     * Ends a timed scan. It stops the BLE scan through stopSearch and then tells the JS side the
     * search is over, since the listener's own scanCompleted sends nothing.
     */
    private Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            stopSearch(null, null);

            JSONObject callback = new JSONObject();
            callback.put("type", "scanCompleted");
            detailData(scan_CB, true, callback);
        }
    };

    /**
     * One listener object serves both startSearch and the restart in onRequestPermissionsResult.
     * It writes into deviceList and bluetoothDevices and reports to scan_CB.
     */
    private BleScanListener bleScanListener = new BleScanListener() {

        @Override
        public void scanStartFailed() {
            // Only a toast is shown here, so the JS callback gets no event when the scan fails to
            // start.
            Toast.makeText(Mainactivity, "Please turn on Bluetooth to connect BLE device", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPeripheralFound(BluetoothDevice device, ScanResult scanResult) {
            Log.d(TAG, "###== onPeripheralFound ===== " + device.getName());
            String uuid = "";
            // Only the first advertised service UUID is kept. With a null or empty list the device
            // is stored with "".
            if (scanResult.getScanRecord().getServiceUuids() != null && scanResult.getScanRecord().getServiceUuids().size() > 0) {
                uuid = scanResult.getScanRecord().getServiceUuids().get(0).toString();
            }
            Log.d(TAG, "Add service UUID : " + uuid);

            // A device already in the map is skipped, so repeated advertisements from one device
            // produce one "onPeripheralFound" per search.
            if (!bluetoothDevices.containsKey(device)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "onPeripheralFound");

                JSONObject data = new JSONObject();
                data.put("serviceUuid", uuid);
                data.put("mac", device.getAddress());
                data.put("deviceName", device.getName());
                jsonObject.put("info", data);
                detailData(scan_CB, true, jsonObject);

                deviceList.add(device);
                bluetoothDevices.put(device, uuid);
            }
        }

        // Left empty. The end of a search is reported by stopScanTask instead.
        @Override
        public void scanCompleted() {
        }

        // Also called directly by startSearch when searchBleEspDevices throws, so the JS side sees
        // start‑up errors as "onFailure".
        @Override
        public void onFailure(Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "onFailure");
            jsonObject.put("msg", e.getLocalizedMessage());
            detailData(scan_CB, true, jsonObject);
        }
    };

    /**
     * Posted by connect with a delay of timeOut*2 and removed by connect or onEvent. When it runs,
     * a connection attempt that never produced an event is dropped.
     */
    private Runnable disconnectDeviceTask = new Runnable() {

        @Override
        public void run() {
            Log.e(TAG, "Disconnect device");
            provisionManager.getEspDevice().disconnectDevice();
        }
    };
    /**
     * EventBus delivers connection events on the main thread once scanNetworks or startSearch has
     * registered this module. Every event goes to connect_CB.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceConnectionEvent event) {

        Log.d(TAG, "ON Device Prov Event RECEIVED : " + event.getEventType());
        // Any event, whether connected, disconnected or failed, ends the pending connection
        // timeout.
        handler.removeCallbacks(disconnectDeviceTask);

        switch (event.getEventType()) {

            // device connected
            case ESPConstants.EVENT_DEVICE_CONNECTED:
                Log.e(TAG, "Device Connected Event Received");
                ArrayList<String> capabilities = provisionManager.getEspDevice().getDeviceCapabilities();
                // With no capability list, or with "no_pop", the device is reported connected
                // straight away. Both inner branches send the same "connected" message.
                if (capabilities == null || capabilities.contains("no_pop")) {
                    if (capabilities != null && capabilities.contains("wifi_scan")) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", "connected");
                        detailData(connect_CB, true, jsonObject);
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", "connected");
                        detailData(connect_CB, true, jsonObject);
                    }
                } else {
                    // Otherwise the pop from connect is set, and "connected" is sent only after
                    // initSession succeeds; if it fails, the caller gets "error" with the message.
                    provisionManager.getEspDevice().setProofOfPossession(popParm);
                    provisionManager.getEspDevice().initSession(new ResponseListener() {
                        @Override
                        public void onSuccess(byte[] returnData) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", "connected");
                            detailData(connect_CB, true, jsonObject);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            e.printStackTrace();
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", "error");
                            jsonObject.put("msg", e.getLocalizedMessage());
                            detailData(connect_CB, true, jsonObject);
                        }
                    });

                }
                break;

            // device disconnected
            case ESPConstants.EVENT_DEVICE_DISCONNECTED:
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "disConnected");
                detailData(connect_CB, true, jsonObject);
                break;

            // connection failed
            case ESPConstants.EVENT_DEVICE_CONNECTION_FAILED:
                JSONObject err = new JSONObject();
                err.put("type", "connectionFailed");
                detailData(connect_CB, true, err);
                break;
        }
    }

    /**
     * Resumes the scan once the permission request from startSearch comes back. On this path no
     * "scaning" event is sent, but the timed "scanCompleted" still is.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // granted ends true only if every entry was granted. An empty grantResults array leaves it
        // true, and the fine‑location check below then decides.
        boolean granted = true;
        for (int result : grantResults) {
            granted &= (result == PackageManager.PERMISSION_GRANTED);
        }
        // 101 is the request code both permission requests in startSearch use.
        if (requestCode == 101) {
            if (granted) {
                if (ActivityCompat.checkSelfPermission(Mainactivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    return;
                provisionManager.stopBleScan();
                provisionManager.getEspDevice().disconnectDevice();
                if (preFix.length() > 0) {
                        provisionManager.searchBleEspDevices(preFix, bleScanListener);
                } else {
                    provisionManager.searchBleEspDevices(bleScanListener);
                }
                // Arms the same timed stop as startSearch, so this scan also ends after timeOut ms
                // with "scanCompleted".
                handler.postDelayed(stopScanTask, timeOut);
            }else{
                // A denied request is reported to the stored scan callback as "noPermission", and
                // no scan is started.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "noPermission");
                detailData(scan_CB, true, jsonObject);
            }
        }
    }


    /**
     * Returns true if either the GPS or the network location provider is on. An exception from
     * either check counts as that provider being off.
     */
    private boolean isLocationEnabled() {
        boolean gps_enabled = false, network_enabled = false;

        LocationManager lm = (LocationManager) Mainactivity.getSystemService(Context.LOCATION_SERVICE);

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {
        }

        Log.d(TAG, "GPS Enabled : " + gps_enabled + " , Network Enabled : " + network_enabled);

        return gps_enabled || network_enabled;
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();

    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Undoes the EventBus registration made when provisionManager was first created, so
        // onEvent stops getting connection events.
        EventBus.getDefault().unregister(ESPProvisioningModule.this);
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();

    }

    /**
     * Every message in this module passes through here and is first logged as JSON text. Callers
     * pass true for event streams and false from scanNetworks and the appid checks.
     */
    public static void detailData(JSCallback callback, boolean action, JSONObject jsonObj) {
        Log.e("########",jsonObj.toJSONString());
        if (action) {
            callback.invokeAndKeepAlive(jsonObj);// invokeAndKeepAlive 将保持回调通道，一般在异步回调中使用；invoke只会回调一次，回调完成之后将会立即关闭js代码中的回调通道
        } else {
            callback.invoke(jsonObj);
        }
    }

    /**
     * Left empty. The only teardown, unregistering from EventBus, happens in onActivityDestroy.
     */
    @Override
    public void destroy() {

    }
}
