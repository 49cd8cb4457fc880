/*
 * Runs both plug-ins one after the other in a single activity and uni-app instance, printing each
 * callback event under the name of its call. The ESP part grants the permissions the module asks
 * for and lets a search finish. It then shows that stopSearch suppresses scanCompleted, and goes
 * on to connect, scan networks, configure, disconnect and leave EventBus. The P2P part plays the
 * clip from a camera through the component into a recording decoder, turns the screen, then
 * destroys the component and prints frame and session counts.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.example.athree_ESPProvisioning.ESPProvisioningModule;
import com.privetro.jy_p2pplayer.jy_p2pplayerComponent;
import com.taobao.weex.WXSDKInstance;

import camera.P2PCamera;

import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The example: the uni-app runtime's part, on Robolectric, around both plug-ins, printing what
 * each job answers. Not a test: README names the command that starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    private static final String CAMERA_DID = "JYCAM-000123-EXAMP";

    @Test
    public void run() throws Exception {
        // One activity and one instance serve both parts.
        Activity activity = HostRuntime.startActivity();
        WXSDKInstance instance = new WXSDKInstance(activity, "__UNI__EXAMPLE");
        espProvisioning(activity, instance);
        p2pPlayer(activity, instance);
    }

    private void espProvisioning(Activity activity, WXSDKInstance instance) {
        System.out.println("== ESP provisioning module, boards from stubs/esp32-boards.json");
        shadowOf(activity.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        ESPProvisioningModule module = new ESPProvisioningModule();
        module.mWXSDKInstance = instance;

        // No permissions are granted yet, so this call only sends a request; the requested list is
        // read back, granted, and answered through onRequestPermissionsResult with code 101, which
        // starts the scan.
        module.startSearch(JSONObject.parseObject("{\"preFix\":\"PROV_\",\"timeOut\":3000}"), new HostRuntime.Events("startSearch"));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        System.out.println("permissions asked: " + String.join(", ", asked) + "; the user allows them");
        shadowOf(activity.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        // Explicit PERMISSION_GRANTED values that match the grants just made on the application.
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        module.onRequestPermissionsResult(101, asked, granted);
        // 3000 ms of looper time covers the 3000 ms timeout, so the first callback prints
        // scanCompleted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        System.out.println("search again, stopped after 1 s: no scanCompleted follows");
        module.startSearch(JSONObject.parseObject("{\"preFix\":\"PROV_\",\"timeOut\":3000}"), new HostRuntime.Events("startSearch 2"));
        // Stopping after 1000 ms cancels the pending timeout, so the 5000 ms idle brings no
        // scanCompleted on startSearch 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        module.stopSearch(new JSONObject(), new HostRuntime.Events("stopSearch"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));

        // Connects to the pop board found above; idle() runs the queued tasks so that connected
        // prints before the network calls.
        module.connect(JSONObject.parseObject("{\"mac\":\"24:6F:28:5A:3F:21\",\"pop\":\"abcd1234\"}"), new HostRuntime.Events("connect"));
        shadowOf(Looper.getMainLooper()).idle();
        // Their answers print under their own names; for an app id the module refuses, each one
        // prints the appid error object.
        module.scanNetworks(new JSONObject(), new HostRuntime.Events("scanNetworks"));
        module.config(JSONObject.parseObject("{\"ssid\":\"HomeNet\",\"passwd\":\"homepass123\"}"), new HostRuntime.Events("config"));
        module.disConnect(new JSONObject(), new HostRuntime.Events("disConnect"));
        // Runs the queued disconnect so that it prints before onActivityDestroy takes the module
        // off EventBus.
        shadowOf(Looper.getMainLooper()).idle();
        module.onActivityDestroy();
        // Prints false, since onActivityDestroy unregisters the module.
        System.out.println("module on EventBus after onActivityDestroy: " + EventBus.getDefault().isRegistered(module));
    }

    private void p2pPlayer(Activity activity, WXSDKInstance instance) throws Exception {
        System.out.println("== P2P player component, camera " + CAMERA_DID + " playing stubs/camera/test-clip.h264");
        // Echoes Robolectric log output, including the player's JY lines, to the console while the
        // player runs; it is reset to null afterwards.
        ShadowLog.stream = System.out;
        List<byte[]> frames = HostRuntime.registerRecordingDecoder();
        P2PCamera camera = new P2PCamera(CAMERA_DID, new File("stubs/camera/test-clip.h264"));
        camera.switchOn();

        jy_p2pplayerComponent component = new jy_p2pplayerComponent(instance, null, new AbsComponentData());
        activity.setContentView(component.getHostView());
        // The surface has to exist before startPlay for a session to open, as the component tests
        // show.
        HostRuntime.createSurface(component.getHostView());
        component.configPlayer(JSONObject.parseObject("{\"did\":\"" + CAMERA_DID + "\",\"initString\":\"EXAMPLEINITSTRING\"}"));
        component.startPlay(new JSONObject());
        // Three seconds of main-looper turns let frames reach the decoder; the printed count
        // depends on timing.
        HostRuntime.runMainLooper(3000);
        System.out.println("frames that reached the decoder: " + frames.size());

        component.fullPlay();
        // Prints the raw orientation constant, which is 0 for landscape and 1 for portrait, and
        // whether FLAG_FULLSCREEN is set.
        System.out.println("after fullPlay: orientation " + activity.getRequestedOrientation() + " (landscape 0), status bar hidden "
                + ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0));
        component.changeToPortrait();
        System.out.println("after changeToPortrait: orientation " + activity.getRequestedOrientation() + " (portrait 1), status bar hidden "
                + ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0));

        component.destroy();
        // Waits up to about 2 s for the stream to stop before printing, after which the camera has
        // seen a single session.
        for (int i = 0; i < 100 && camera.isStreaming(); i++) {
            Thread.sleep(20);
        }
        // Stops echoing log lines before the camera is switched off.
        ShadowLog.stream = null;
        System.out.println("after destroy: camera sessions " + camera.sessions() + ", still streaming " + camera.isStreaming());
        camera.switchOff();
    }
}
