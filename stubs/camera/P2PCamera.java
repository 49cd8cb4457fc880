// Stand-in for the P2P camera (a device, plain). It listens on its DID through the P2P library,
// answers the open-stream command on channel 0 (the head echoed, ret = datalen), then sends each
// NAL unit of an Annex-B H.264 clip on channel 1 as a frame head (type, framesize), a 24-byte
// video info and the frame, all little-endian, looping over the clip until the session closes.
package camera;

import com.p2p.pppp_api.PPCS_APIs;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class P2PCamera {
    private static final int START_CODE = 0x4A485354;
    private static final int CMD_VIDEO_CONTROL = 5;
    private static final int STREAM_CONTROL_OPEN = 1;
    private static final int COMMAND_SIZE = 20;
    private static final int FRAME_RATE = 25;
    /** Bytes the viewer may leave unread before the camera waits. */
    private static final int MAX_UNREAD = 256 * 1024;

    private final String did;
    private final List<byte[]> frames;
    private volatile boolean on;
    private volatile boolean streaming;
    private volatile int sessions;
    private Thread thread;

    public P2PCamera(String did, File clip) throws IOException {
        this.did = did;
        this.frames = nalUnits(Files.readAllBytes(clip.toPath()));
    }

    public void switchOn() {
        PPCS_APIs.PPCS_Initialize(did.getBytes());
        on = true;
        thread = new Thread(this::run, "camera " + did);
        thread.start();
    }

    public void switchOff() throws InterruptedException {
        on = false;
        thread.join();
    }

    /** The number of sessions that viewers have opened with this camera. */
    public int sessions() {
        return sessions;
    }

    public boolean isStreaming() {
        return streaming;
    }

    private void run() {
        while (on) {
            int session = PPCS_APIs.PPCS_Listen(did, 1, 0, (byte) 1, "");
            if (session >= 0) {
                sessions++;
                serve(session);
                PPCS_APIs.PPCS_ForceClose(session);
            }
        }
    }

    private void serve(int session) {
        byte[] command = new byte[COMMAND_SIZE];
        int[] size = new int[1];
        int ret;
        do {
            size[0] = COMMAND_SIZE;
            ret = PPCS_APIs.PPCS_Read(session, (byte) 0, command, size, 1000);
        } while (ret == -3 && on);
        ByteBuffer cmd = ByteBuffer.wrap(command).order(ByteOrder.LITTLE_ENDIAN);
        if (ret < 0 || cmd.getInt(0) != START_CODE || cmd.getInt(4) != CMD_VIDEO_CONTROL
                || cmd.getInt(16) != STREAM_CONTROL_OPEN) {
            return;
        }
        ByteBuffer reply = ByteBuffer.allocate(COMMAND_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        reply.put(command, 0, 12).putInt(cmd.getInt(8)).putInt(cmd.getInt(8));
        if (PPCS_APIs.PPCS_Write(session, (byte) 0, reply.array(), COMMAND_SIZE) < 0) {
            return;
        }
        streaming = true;
        try {
            for (int frameId = 0; on; frameId++) {
                if (!sendFrame(session, frameId, frames.get(frameId % frames.size()))) {
                    return;
                }
            }
        } finally {
            streaming = false;
        }
    }

    private boolean sendFrame(int session, int frameId, byte[] frame) {
        int[] unsent = new int[1];
        int[] unread = new int[1];
        do {
            if (PPCS_APIs.PPCS_Check_Buffer(session, (byte) 1, unsent, unread) < 0) {
                return false;
            }
        } while (unsent[0] > MAX_UNREAD && sleep(10));
        int nalType = frame[frame[2] == 1 ? 3 : 4] & 0x1f;
        ByteBuffer head = ByteBuffer.allocate(8 + 24).order(ByteOrder.LITTLE_ENDIAN);
        head.putInt(0).putInt(frame.length);
        head.put((byte) (nalType == 5 || nalType == 7 || nalType == 8 ? 1 : 0)) // key frame
                .put((byte) 0).put((byte) 0).put((byte) FRAME_RATE)           // video, H.264
                .putShort((short) 0).putShort((short) 0)                       // size unknown
                .putInt(frameId).putInt(frame.length).putInt(frameId * 1000 / FRAME_RATE)
                .putShort((short) 0).putShort((short) 0);
        return PPCS_APIs.PPCS_Write(session, (byte) 1, head.array(), head.capacity()) >= 0
                && PPCS_APIs.PPCS_Write(session, (byte) 1, frame, frame.length) >= 0
                && sleep(1000 / FRAME_RATE);
    }

    private boolean sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return on;
    }

    /** Splits an Annex-B stream at its start codes; each unit keeps its start code. */
    private static List<byte[]> nalUnits(byte[] clip) {
        List<Integer> starts = new ArrayList<>();
        for (int i = 0; i + 2 < clip.length; i++) {
            if (clip[i] == 0 && clip[i + 1] == 0 && clip[i + 2] == 1) {
                starts.add(i > 0 && clip[i - 1] == 0 ? i - 1 : i);
                i += 2;
            }
        }
        List<byte[]> units = new ArrayList<>();
        for (int k = 0; k < starts.size(); k++) {
            int end = k + 1 < starts.size() ? starts.get(k + 1) : clip.length;
            units.add(Arrays.copyOfRange(clip, starts.get(k), end));
        }
        return units;
    }
}
