package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The uni-app runtime's part around the plug-ins, on Robolectric: the activity, the JS callbacks,
 * the window's surface, a video decoder, and the main looper's turns.
 */
public class HostRuntime {

    public static Activity startActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A JS callback that keeps each event it gets and, when it has a name, prints it. */
    public static class Events implements JSCallback {
        public final List<JSONObject> events = new ArrayList<>();
        private final String name;

        public Events(String name) {
            this.name = name;
        }

        @Override
        public void invoke(Object data) {
            invokeAndKeepAlive(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            events.add((JSONObject) data);
            if (name != null) {
                System.out.println("[" + name + "] " + data);
            }
        }

        public List<String> types() {
            List<String> types = new ArrayList<>();
            for (JSONObject event : events) {
                types.add(event.getString("type"));
            }
            return types;
        }
    }

    /** The window makes the surface of the player's SurfaceView. */
    public static void createSurface(ViewGroup hostView) {
        SurfaceView surfaceView = (SurfaceView) hostView.getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surfaceView.getHolder());
        }
    }

    /** The window takes the surface away, as when the app goes to the background. */
    public static void destroySurface(ViewGroup hostView) {
        SurfaceView surfaceView = (SurfaceView) hostView.getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surfaceView.getHolder());
        }
    }

    /** Registers an H.264 decoder that keeps each frame it is given, in order. */
    public static List<byte[]> registerRecordingDecoder() {
        final List<byte[]> frames = Collections.synchronizedList(new ArrayList<byte[]>());
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(256 * 1024, 256 * 1024,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        if (in.hasRemaining()) {
                            byte[] frame = new byte[in.remaining()];
                            in.get(frame);
                            frames.add(frame);
                        }
                    }
                }));
        return frames;
    }

    /** Runs the main looper's tasks for about the given time, as the app's main thread would. */
    public static void runMainLooper(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }
}
