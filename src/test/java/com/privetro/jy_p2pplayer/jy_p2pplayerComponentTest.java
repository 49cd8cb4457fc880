/*
 * Robolectric tests of the P2P player component against a P2PCamera that serves test-clip.h264
 * under a DID. setUp registers a decoder that records each frame, switches the camera on, places
 * the component in an activity and creates its surface. tearDown destroys the component unless a
 * test already did, then switches the camera off. Tests run the main looper or sleep until frames,
 * log lines or camera state show the expected result. Their loops are bounded, so a failure ends
 * the test instead of hanging it.
 */
package com.privetro.jy_p2pplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.privetro.jy_p2pplayer.model.DIDModel;
import com.taobao.weex.WXSDKInstance;

import camera.P2PCamera;
import example.HostRuntime;

import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class jy_p2pplayerComponentTest {
    private static final File CLIP = new File("stubs/camera/test-clip.h264");
    /**
     * A static counter that gives each test instance its own DID, for example JYTEST-1-CAMRA and
     * then JYTEST-2-CAMRA, so the cameras of different tests stay apart.
     */
    private static int cameraCount;

    private final String did = "JYTEST-" + (++cameraCount) + "-CAMRA";
    private Activity activity;
    private jy_p2pplayerComponent component;
    private P2PCamera camera;
    private List<byte[]> frames;
    /**
     * Set by tests that destroy the component themselves, so tearDown does not destroy it a second
     * time.
     */
    private boolean destroyed;

    @Before
    public void setUp() throws Exception {
        frames = HostRuntime.registerRecordingDecoder();
        camera = new P2PCamera(did, CLIP);
        camera.switchOn();
        activity = HostRuntime.startActivity();
        component = new jy_p2pplayerComponent(new WXSDKInstance(activity, "__UNI__TESTAPP"), null, new AbsComponentData());
        activity.setContentView(component.getHostView());
        // The surface is created straight away here; one test rebuilds the component so that it
        // can play before any surface exists.
        HostRuntime.createSurface(component.getHostView());
    }

    @After
    public void tearDown() throws Exception {
        if (!destroyed) {
            component.destroy();
        }
        camera.switchOff();
    }

    private void play(String did, String initString) {
        JSONObject options = new JSONObject();
        options.put("did", did);
        options.put("initString", initString);
        // The DID and init string go in through configPlayer, and startPlay then runs with an
        // empty object.
        component.configPlayer(options);
        component.startPlay(new JSONObject());
    }

    private void runUntilFrames(int count) throws InterruptedException {
        // Gives up after 200 turns of about 50 ms each, roughly 10 s, so the following assertion
        // reports the shortfall instead of hanging.
        for (int i = 0; i < 200 && frames.size() < count; i++) {
            HostRuntime.runMainLooper(50);
        }
    }

    @Test
    public void startPlay_framesFromTheCameraReachTheDecoderInOrder() throws Exception {
        play(did, "TESTINITSTRING");
        runUntilFrames(20);
        assertTrue(frames.size() >= 20);

        ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        for (byte[] frame : frames.subList(0, 20)) {
            // Each frame starts with an H.264 Annex B start code, 00 00 01 or 00 00 00 01. The
            // first 20 frames joined must equal the start of the clip, so no bytes are lost,
            // reordered or repeated.
            assertTrue(frame[0] == 0 && frame[1] == 0 && (frame[2] == 1 || frame[2] == 0 && frame[3] == 1));
            decoded.write(frame);
        }
        byte[] clip = Files.readAllBytes(CLIP.toPath());
        assertArrayEquals(Arrays.copyOf(clip, decoded.size()), decoded.toByteArray());
    }

    @Test
    public void startPlay_refusesAnEmptyDidOrInitString() throws Exception {
        play("", "TESTINITSTRING");
        assertEquals("DID 不能为空！", ShadowToast.getTextOfLatestToast());
        // Both refusals come from checkDID's toasts, and after a further second of looper time the
        // camera has seen no session.
        play(did, null);
        assertEquals("InitString 不能为空！", ShadowToast.getTextOfLatestToast());
        HostRuntime.runMainLooper(1000);
        assertEquals(0, camera.sessions());
    }

    @Test
    public void startPlay_logsThreeFailedTriesWhenTheCameraIsOffline() throws Exception {
        play("JYTEST-OFFLINE-CAMRA", "TESTINITSTRING");
        // Waits until three failed connect lines have been logged, then one more second to show
        // that no fourth try follows.
        for (int i = 0; i < 100 && failedTries() < 3; i++) {
            HostRuntime.runMainLooper(50);
        }
        HostRuntime.runMainLooper(1000);
        assertEquals(3, failedTries());
        assertTrue(frames.isEmpty());
    }

    private long failedTries() {
        // Counts lines under the JY tag that report a failed connect labelled Device not online,
        // the label getP2PErrorMessage gives for -6.
        return ShadowLog.getLogsForTag("JY").stream()
                .filter(log -> log.msg.contains("Connect failed") && log.msg.contains("[Device not online]")).count();
    }

    @Test
    public void fullPlayAndChangeToPortrait_turnTheScreenAndStatusBar() {
        // fullPlay turns the screen to landscape and sets FLAG_FULLSCREEN; portrait clears the
        // flag and landscape sets it again.
        component.fullPlay();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(fullScreen());
        component.changeToPortrait();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(fullScreen());
        component.changeToLandscape();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(fullScreen());
    }

    private boolean fullScreen() {
        // Reads the same window flag that JYScreenUtils.hideStatusBar adds and setDecorVisible
        // clears.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void destroy_closesTheCameraSessionAndEndsTheReadLoop() throws Exception {
        play(did, "TESTINITSTRING");
        runUntilFrames(1);
        assertTrue(camera.isStreaming());
        // Destroy must stop the stream and end every ReadWriteTester thread, while the camera's
        // session count stays at 1.
        component.destroy();
        destroyed = true;
        waitForTheStreamToEnd();
        assertEquals(1, camera.sessions());
        assertFalse(camera.isStreaming());
        assertFalse(readLoopRunning());
    }

    @Test
    public void startPlay_endsTheReadLoopWhenTheCameraClosesTheSession() throws Exception {
        play(did, "TESTINITSTRING");
        runUntilFrames(1);
        // Here the camera side ends the session, and the read loop has to notice and stop on its
        // own.
        camera.switchOff();
        waitForTheStreamToEnd();
        assertFalse(readLoopRunning());
    }

    @Test
    public void startPlayAndDestroy_beforeTheSurfaceExists() throws Exception {
        // Destroys the setUp component and builds one without a surface: startPlay alone opens no
        // session until the surface arrives.
        component.destroy();
        component = new jy_p2pplayerComponent(new WXSDKInstance(activity, "__UNI__TESTAPP"), null, new AbsComponentData());
        activity.setContentView(component.getHostView());
        play(did, "TESTINITSTRING");
        HostRuntime.runMainLooper(500);
        assertEquals(0, camera.sessions());
        HostRuntime.createSurface(component.getHostView());
        runUntilFrames(1);
        assertFalse(frames.isEmpty());

        // Destroying a component that never played and never had a surface must not throw.
        new jy_p2pplayerComponent(new WXSDKInstance(activity, "__UNI__TESTAPP"), null, new AbsComponentData()).destroy();
    }

    @Test
    public void surfaceDestroyedAndCreatedAgain_stopsThePlayAndPlaysAgain() throws Exception {
        play(did, "TESTINITSTRING");
        runUntilFrames(1);
        // Losing the surface stops both streaming and the read loop; a new surface plays again
        // over a second session.
        HostRuntime.destroySurface(component.getHostView());
        waitForTheStreamToEnd();
        assertFalse(camera.isStreaming());
        assertFalse(readLoopRunning());

        int before = frames.size();
        HostRuntime.createSurface(component.getHostView());
        runUntilFrames(before + 1);
        assertEquals(2, camera.sessions());
        assertTrue(frames.size() > before);
    }

    @Test
    public void testerWithoutASurface_connectsAndReads() throws Exception {
        // ReadWriteTester runs here with no component or surface, sending its log lines to a
        // handler on the main looper.
        ReadWriteTester tester = new ReadWriteTester(activity, new Handler(Looper.getMainLooper()));
        tester.startTester(new DIDModel(did, "TESTINITSTRING"));
        for (int i = 0; i < 100 && !camera.isStreaming(); i++) {
            Thread.sleep(20);
        }
        assertTrue(camera.isStreaming());
        tester.stopTester();
    }

    @Test
    public void decodePlay_decodesAWholeFile() throws Exception {
        // Decodes the clip file directly with no surface, and jyh264Done signals the end; all
        // frames joined must equal the whole file.
        JYH264DecodePlay player = new JYH264DecodePlay(CLIP.getPath(), null);
        CountDownLatch done = new CountDownLatch(1);
        player.jyh264Done = state -> done.countDown();
        player.decodePlay();
        assertTrue(done.await(20, TimeUnit.SECONDS));
        ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        for (byte[] frame : frames) {
            decoded.write(frame);
        }
        assertArrayEquals(Files.readAllBytes(CLIP.toPath()), decoded.toByteArray());
    }

    private void waitForTheStreamToEnd() throws InterruptedException {
        for (int i = 0; i < 100 && (camera.isStreaming() || readLoopRunning()); i++) {
            Thread.sleep(20);
        }
    }

    private static boolean readLoopRunning() {
        // Looks for any live thread with a stack frame from a nested or anonymous class of
        // ReadWriteTester, such as its read loop.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement element : stack) {
                if (element.getClassName().startsWith(ReadWriteTester.class.getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
    }
}
