/*
 * Robolectric tests of ESPProvisioningModule as seen from a uni-app page. Each test starts an
 * activity with Bluetooth on and calls the module's JS-facing methods with fastjson arguments and
 * an Events callback. It then advances the main looper's clock so that timers fire, and checks the
 * ordered list of event types. The boards a search finds come from the list named by the
 * esp.boards property, which tearDown clears. tearDown also takes the module off EventBus so that
 * one test's connection events cannot reach the next. Request code 101 ties the module's
 * permission request to onRequestPermissionsResult.
 */
package com.example.athree_ESPProvisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.espressif.provisioning.DeviceConnectionEvent;
import com.espressif.provisioning.ESPConstants;
import com.taobao.weex.WXSDKInstance;

import example.HostRuntime;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ESPProvisioningModuleTest {
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
    /**
     * This board needs proof of possession: connecting with pop abcd1234 succeeds, and connecting
     * with a wrong pop ends in an error.
     */
    private static final String POP_BOARD_MAC = "24:6F:28:5A:3F:21";

    private Activity activity;
    private ESPProvisioningModule module;
    /**
     * There is one callback per flow, recreated for each test, so types() lists only that flow's
     * events, in order.
     */
    private HostRuntime.Events search = new HostRuntime.Events(null);
    private HostRuntime.Events connect = new HostRuntime.Events(null);

    @Before
    public void setUp() {
        activity = HostRuntime.startActivity();
        // Bluetooth starts enabled so that a search gets past its service check; the test for a
        // disabled adapter turns it off itself.
        shadowOf(activity.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        module = new ESPProvisioningModule();
        module.mWXSDKInstance = new WXSDKInstance(activity, "__UNI__TESTAPP");
    }

    @After
    public void tearDown() {
        // Removes the board-list override that one test sets, so later tests see the default list
        // again.
        System.clearProperty("esp.boards");
        // The check is needed because onActivityDestroy may already have unregistered the module.
        if (EventBus.getDefault().isRegistered(module)) {
            EventBus.getDefault().unregister(module);
        }
    }

    private void startSearch(int timeOut) {
        // timeOut is in milliseconds: with 3000, scanCompleted arrives once the looper clock
        // reaches 3000 ms.
        module.startSearch(JSONObject.parseObject("{\"preFix\":\"PROV_\",\"timeOut\":" + timeOut + "}"), search);
    }

    private void idleFor(long millis) {
        // Advances the paused main looper's clock, running every task and timer that falls due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void searchWithPermissions() {
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        // Permissions are granted before the search, so no request is awaited, and both boards are
        // found within the 3000 ms idle.
        startSearch(3000);
        idleFor(3000);
    }

    @Test
    public void startSearch_findsEachBoardOnceAndCompletesAfterTimeOut() {
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        startSearch(3000);
        // At 2999 ms the timeout has not fired yet: there is only the scanning event and one
        // onPeripheralFound per board, with no board reported twice.
        idleFor(2999);
        assertEquals(Arrays.asList("scaning", "onPeripheralFound", "onPeripheralFound"), search.types());
        JSONObject info = search.events.get(1).getJSONObject("info");
        assertEquals(POP_BOARD_MAC, info.getString("mac"));
        assertEquals("PROV_5A3F21", info.getString("deviceName"));
        assertEquals("021a9004-0382-4aea-bff4-6b3f1c5adfb4", info.getString("serviceUuid"));
        assertEquals("30:AE:A4:77:C0:D2", search.events.get(2).getJSONObject("info").getString("mac"));

        // One more millisecond reaches 3000 and scanCompleted arrives; the 10 s idle that follows
        // shows that no further event comes, not even a second completion.
        idleFor(1);
        assertEquals("scanCompleted", search.types().get(3));
        idleFor(10000);
        assertEquals(4, search.events.size());
    }

    @Test
    public void startSearch_againStartsTheTimeOutAgain() {
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        startSearch(3000);
        // Starting again at 2000 ms restarts the timer, so completion falls due at 5000 ms rather
        // than 3000: there is nothing at 4999 ms and exactly one scanCompleted at 5000 ms.
        idleFor(2000);
        startSearch(3000);
        idleFor(2999);
        assertFalse(search.types().contains("scanCompleted"));
        idleFor(1);
        assertEquals(1, Collections.frequency(search.types(), "scanCompleted"));
    }

    @Test
    public void startSearch_reportsBluetoothOrLocationOff() {
        // Each disabled service yields a single error event and no scanning event, so the list
        // holds only the two errors.
        shadowOf(activity.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(false);
        startSearch(3000);
        shadowOf(activity.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        shadowOf(activity.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        startSearch(3000);
        assertEquals(Arrays.asList("BLE Not Enabled", "Location Not Enabled"), search.types());
    }

    @Test
    public void startSearch_asksForPermissionsAndScansOnlyWhenGranted() {
        startSearch(3000);
        // Without granted permissions the search asks for them with code 101 and waits; the reply
        // passed in below decides what happens.
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        int[] denied = new int[PERMISSIONS.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // A denied reply gives noPermission and starts no scan, so even after 5000 ms there is no
        // scanning or completion event.
        module.onRequestPermissionsResult(101, PERMISSIONS, denied);
        idleFor(5000);
        assertEquals(Collections.singletonList("noPermission"), search.types());

        startSearch(3000);
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        // An all-zero result array means every permission is PERMISSION_GRANTED, which is 0. The
        // scan then runs and completes, though this path sends no scaning event.
        module.onRequestPermissionsResult(101, PERMISSIONS, new int[PERMISSIONS.length]);
        idleFor(3000);
        assertEquals(Arrays.asList("noPermission", "onPeripheralFound", "onPeripheralFound", "scanCompleted"), search.types());
    }

    @Test
    public void stopSearch_endsTheScanWithoutScanCompleted() {
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        startSearch(3000);
        idleFor(1000);
        // Stopping at 1000 ms cancels the pending timeout, so 10 more seconds bring no
        // scanCompleted.
        module.stopSearch(null, null);
        idleFor(10000);
        assertEquals(Arrays.asList("scaning", "onPeripheralFound", "onPeripheralFound"), search.types());
    }

    @Test
    public void connect_byMacWithPopAndByNameWithoutPop() {
        searchWithPermissions();
        // Connecting by MAC with the right pop goes straight from connecting to connected.
        module.connect(JSONObject.parseObject("{\"mac\":\"" + POP_BOARD_MAC + "\",\"pop\":\"abcd1234\"}"), connect);
        idleFor(0);
        assertEquals(Arrays.asList("connecting", "connected"), connect.types());

        HostRuntime.Events byName = new HostRuntime.Events(null);
        // Connecting to the second board by name while the first is still connected reports
        // disConnected for the old link before connected.
        module.connect(JSONObject.parseObject("{\"name\":\"PROV_77C0D2\"}"), byName);
        idleFor(0);
        assertEquals(Arrays.asList("connecting", "disConnected", "connected"), byName.types());
    }

    @Test
    public void connect_byMacAndNameOfOneBoardStaysConnectedPastTheTimeOut() {
        searchWithPermissions();
        // The MAC and the name here belong to the same board, and 10 s of idling still leaves
        // connected as the last event.
        module.connect(JSONObject.parseObject("{\"mac\":\"30:AE:A4:77:C0:D2\",\"name\":\"PROV_77C0D2\"}"), connect);
        idleFor(10000);
        assertEquals("connected", connect.types().get(connect.types().size() - 1));
    }

    @Test
    public void connect_reportsAWrongPopAndABoardOutOfRange() throws Exception {
        searchWithPermissions();
        // A wrong pop ends in an error event whose msg mentions proof of possession, and no
        // connected event follows.
        module.connect(JSONObject.parseObject("{\"mac\":\"" + POP_BOARD_MAC + "\",\"pop\":\"wrong\"}"), connect);
        idleFor(0);
        assertEquals(Arrays.asList("connecting", "error"), connect.types());
        assertTrue(connect.events.get(1).getString("msg").contains("proof of possession"));

        File onlyOther = File.createTempFile("boards", ".json");
        // Copies the board list without its first entry and points esp.boards at the copy, so the
        // pop board is no longer in range.
        Files.writeString(onlyOther.toPath(), JSONObject.parseArray(Files.readString(new File("stubs/esp32-boards.json").toPath()))
                .fluentRemove(0).toJSONString());
        System.setProperty("esp.boards", onlyOther.getPath());
        HostRuntime.Events gone = new HostRuntime.Events(null);
        module.connect(JSONObject.parseObject("{\"mac\":\"" + POP_BOARD_MAC + "\",\"pop\":\"abcd1234\"}"), gone);
        idleFor(0);
        // A board that cannot be reached reports disConnected and then connectionFailed after
        // connecting.
        assertEquals(Arrays.asList("connecting", "disConnected", "connectionFailed"), gone.types());
    }

    @Test
    public void disConnect_reportsDisconnected() {
        searchWithPermissions();
        module.connect(JSONObject.parseObject("{\"name\":\"PROV_77C0D2\"}"), connect);
        idleFor(0);
        // disConnect's own callback is not checked; the disconnect shows up on the callback of the
        // connect that opened the link.
        module.disConnect(new JSONObject(), new HostRuntime.Events(null));
        idleFor(0);
        assertEquals(Arrays.asList("connecting", "connected", "disConnected"), connect.types());
    }

    @Test
    public void scanNetworksAndConfig_refuseAnAppOutsideTheTwoAppIds() {
        HostRuntime.Events scan = new HostRuntime.Events(null);
        HostRuntime.Events config = new HostRuntime.Events(null);
        module.scanNetworks(new JSONObject(), scan);
        // Neither call needs a search or a connection first: both callbacks get the same single
        // appid error object.
        module.config(JSONObject.parseObject("{\"ssid\":\"HomeNet\",\"passwd\":\"homepass123\"}"), config);
        idleFor(1000);
        assertEquals(Collections.singletonList(JSONObject.parseObject("{\"error\":\"appid 验证失败！\"}")), scan.events);
        assertEquals(scan.events, config.events);
    }

    @Test
    public void onActivityDestroy_leavesEventBus() {
        searchWithPermissions();
        // After onActivityDestroy the module is off EventBus, so neither the connect result nor
        // the posted disconnect reaches the callback; only connecting is recorded.
        module.onActivityDestroy();
        module.connect(JSONObject.parseObject("{\"name\":\"PROV_77C0D2\"}"), connect);
        idleFor(0);
        EventBus.getDefault().post(new DeviceConnectionEvent(ESPConstants.EVENT_DEVICE_DISCONNECTED));
        assertFalse(EventBus.getDefault().isRegistered(module));
        assertEquals(Collections.singletonList("connecting"), connect.types());
    }
}
