/*
 * Decodes H.264 video onto a Surface using one hardware MediaCodec, which the constructors create
 * and every later call shares. In the synchronous path, decodePlay loads a file or takes a byte
 * array. It then starts a thread whose decodeSplitNalu cuts the buffer at 00 00 00 01 start codes
 * found by findByFrame, feeds the pieces in and renders each output about 33 ms apart. At the end
 * it stops the codec and reports 0 through jyh264Done, which must be assigned by then. In the
 * asynchronous path, putData fills a bounded queue that the callbacks installed by newDecode
 * drain. Both paths configure and start the same codec, so they cannot run together.
 */
package com.privetro.jy_p2pplayer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

public class JYH264DecodePlay {


    /**
     * Once the queue is full, putData drops the oldest frame to make room.
     */
    private static final int MAX_QUEUE_SIZE = 1000; //播放队列最大值
    private static final String TAG="JYH264DecodePlay";
    public JYH264Done jyh264Done;
    public boolean isEnd = false;
    private MediaCodec mediaCodec;
    private MediaFormat mediaFormat;
    private ArrayBlockingQueue<byte[]> queue = new ArrayBlockingQueue<byte[]>(MAX_QUEUE_SIZE);
    private String videoPath;//视频路径
    private Surface surface;//显示surface
    private byte[] videoBuffer; //视频buffer
    private long frameIndex; //queued frames, for their presentation times
    private int width = 640;
    private int height = 480;
    private int framerate = 24;
    /**
     * Derived from the defaults: 640 * 480 * 24 * 8 = 58,982,400.
     */
    private int bitrate = 640 * 480 * 24 * 8;

    /**
     * Only the decoder is created here; the file is read later, by decodePlay().
     */
    JYH264DecodePlay(String videoPath, Surface surface) {
        this.videoPath = videoPath;
        this.surface = surface;
        initMediaCodec();
    }

    JYH264DecodePlay(byte[] videoBuffer, Surface surface) {
        this.videoBuffer = videoBuffer;
        this.surface = surface;
        initMediaCodec();
    }

    /**
     * Clones the data, so the caller may reuse its array afterwards.
     */
    public void putData(byte[] data){
        if (queue.size() >= MAX_QUEUE_SIZE){
            queue.poll();
        }
        queue.add(data.clone());
    }

    //关闭资源
    public void stop() {
        // After release the codec cannot be configured again, so this instance cannot decode any
        // more.
        mediaCodec.stop();
        mediaCodec.release();
    }

    /**
     * Reads the whole file into memory in 1 KB chunks.
     */
    private byte[] getBytes(String path) throws IOException {
        InputStream in = new DataInputStream(new FileInputStream(new File(path)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer, 0, 1024)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }


    /**
     * 初始化硬解码器
     */
    private void initMediaCodec() {

        try {
            // If creation fails, the failure is only logged and mediaCodec stays null, so later
            // decode calls throw.
            mediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate); //比特率
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, framerate); //帧率
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10); //关键帧的时间间隔
        } catch (Exception e){
            Log.d(TAG, "initMediaCodec: 创建解码器失败");
        }

    }

    /**
     * 开始解码播放
     */
    public void decodePlay() {
        try {
            // If the read fails, the thread still starts with the previous videoBuffer (null for
            // the path constructor), and run only prints the resulting exception.
            videoBuffer = getBytes(videoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        new Thread(new JYDecodeRun()).start();
    }

    public void decodePlay(byte[] data) {
        this.videoBuffer = data;
        Log.d(TAG, "decodePlay: "+data.length);
        try {
            new Thread(new JYDecodeRun()).start();
        }catch (Exception e){
            Log.d(TAG, "decodePlay: error :"+e.getMessage()+";"+e.getCause());
            e.printStackTrace();
        }

    }

    /**
     * 解码操作
     */
    private class JYDecodeRun implements Runnable {
        @Override
        public void run() {
            try {
                Log.d(TAG, "run: videoBufferSize = "+videoBuffer.length);
                decodeSplitNalu();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private long computePresentationTime(long frameIndex) {
        // Microseconds: with framerate 24, frame 48 gets 132 + 48 * 1,000,000 / 24 = 2,000,132.
        return 132 + frameIndex * 1000000 / framerate;
    }


    public void newDecode(){
        // The callback must be set before configure for the codec to run in asynchronous mode.
        mediaCodec.setCallback(new MediaCodec.Callback() {

            @Override
            public void onInputBufferAvailable(MediaCodec mediaCodec, int index) {
                ByteBuffer inputBuffer = mediaCodec.getInputBuffer(index);
                inputBuffer.clear();
                byte[] videoBuffer = queue.poll();
                if (videoBuffer != null) {
                    inputBuffer.limit(videoBuffer.length);
                    inputBuffer.put(videoBuffer, 0, videoBuffer.length);
                    mediaCodec.queueInputBuffer(index, 0, videoBuffer.length, computePresentationTime(frameIndex++), 0);
                } else {
                    // With the queue empty, the buffer goes back empty so the codec can offer it
                    // again; frameIndex is not advanced.
                    mediaCodec.queueInputBuffer(index, 0, 0, computePresentationTime(frameIndex), 0);
                }
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec mediaCodec, int index, MediaCodec.BufferInfo bufferInfo) {
                mediaCodec.releaseOutputBuffer(index, true);
            }

            @Override
            public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
                // Reset leaves the codec unconfigured; it must be configured and started again
                // before further use.
                mediaCodec.reset();
            }

            @Override
            public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {

            }

        });
        mediaCodec.configure(mediaFormat,surface,null,0);
        mediaCodec.start();
    }

    //分割数据
    private void decodeSplitNalu() {
        isEnd = false;
        int videoBufferSize = videoBuffer.length;
        int offset = 0; //当前位置
        int naluHeadNum = 0; //第几个NALU头计数
        // Synchronous mode: configured and started for each buffer, and stopped at its end.
        mediaCodec.configure(mediaFormat, surface, null, 0);
        mediaCodec.start();
        ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            // Timeout is in microseconds: 10 ms.
            int inIndex = mediaCodec.dequeueInputBuffer(10000);
            Log.d(TAG, "run: inIndex "+inIndex);
            if (inIndex >= 0) {
                // The end is detected only once an input buffer is free; an empty buffer stops the
                // codec at once.
                if (videoBufferSize == 0||offset >= videoBufferSize) {
                    isEnd = true;
                    mediaCodec.stop();
                    jyh264Done.getDoneState(0);
                    break;
                }

                FindResult result = findByFrame(videoBuffer, offset, videoBufferSize);
                int nextOffset;
                // Results 0 (no start code) and 1 (no later start code) send the rest of the
                // buffer as one piece; result 2 cuts the piece at the next start code.
                if (result.result == 0 || result.result == 1) {
                    nextOffset = -1;
                }else if (result.result == 2) {
                    nextOffset = result.end;
                } else {
                    nextOffset = 0;
                }

                if (nextOffset == -1) {
                    // Example: start codes at 0 and 100 in 200 bytes. First [0,100) is sent and
                    // naluHeadNum becomes 1. Then findByFrame(100) returns 1, so offset resets to
                    // 0 and all 200 bytes are sent again.
                    if (naluHeadNum == 1) {
                        offset = 0;
                    }
                    ByteBuffer buffer = inputBuffers[inIndex];
                    buffer.clear();
                    //写入NALU
                    buffer.put(videoBuffer, offset, videoBufferSize-offset);
                    //送入硬解码器解码
                    mediaCodec.queueInputBuffer(inIndex, 0, videoBufferSize-offset, 0, 0);
                    Log.d(TAG, "decodeSplitNalu: break 2");
                    // The outputs are drained below; the end branch above then stops the codec.
                    offset = videoBufferSize;
                } else {
                    ByteBuffer buffer = inputBuffers[inIndex];
                    buffer.clear();
                    // Pieces run from the current start code up to the next one, so only the first
                    // piece can hold bytes from before a start code.
                    buffer.put(videoBuffer, offset, nextOffset-offset);
                    mediaCodec.queueInputBuffer(inIndex, 0, nextOffset-offset, 0, 0);
                    offset = nextOffset;

                    naluHeadNum++;
                }

            } else {
                // No input buffer came free within 10 ms: the outputs are drained below, and the
                // input is tried again.
            }
            int outIndex = mediaCodec.dequeueOutputBuffer(info, 10000);
            Log.d(TAG, "run: outIndex "+outIndex);
            while (outIndex >= 0) {
                try {
                    // 1000 / 30 gives a 33 ms pause per frame, about 30 fps, whatever framerate is
                    // set to.
                    Thread.sleep(1000 / 30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mediaCodec.releaseOutputBuffer(outIndex, true);

                boolean isKeyFrame = ((info.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0);
                if(isKeyFrame){
                    Log.d(TAG, "decodeSplitNalu: JYkeyFrame");
                }

                // Zero wait: any negative result, such as try-again or a format change, ends the
                // drain until the next input.
                outIndex = mediaCodec.dequeueOutputBuffer(info, 0);
            }
        }
    }

    /**
     * Holds findByFrame's state (0, 1 or 2) with the start code's position and the next one's.
     */
    private class FindResult{
        public int result;
        public int start;
        public int end;

        private  FindResult(int result,int start,int end){
            this.result = result;
            this.start = start;
            this.end = end;
        }
    }

    //寻找切割的帧
    private FindResult findByFrame(byte[] dataBuffer, int start, int bufferSize) {
        FindResult findResult = new FindResult(0,0,0);
        int state = 0; //0:未找到分隔码 1:未找到下一个分隔码 2:找到下一个分隔码
        int lastStart = 0; //最后一个未找到后续分隔码的分隔码位置
        int nextStart = 0;
        int i;
        // The bound keeps i + 3 inside the array, so a start code filling exactly the last four
        // bytes is not seen.
        for (i = start; i < bufferSize - 4; i++) {
            // 查找第一个0x00 00 00 01分隔码
            if ((dataBuffer[i] == 0x00) && (dataBuffer[i + 1] == 0x00) && (dataBuffer[i + 2] == 0x00) && (dataBuffer[i + 3] == 0x01)) {
                state = 1;//未读取到下一个帧头，表示文件已读完
                // The scan resumes one byte later, so the next start code is looked for anywhere
                // after i.
                for (int j = i + 1; j < bufferSize - 4; j++) {
                    // 查找下一个0x00 00 00 01分隔码
                    if ((dataBuffer[j] == 0x00) && (dataBuffer[j + 1] == 0x00) && (dataBuffer[j + 2] == 0x00) && (dataBuffer[j + 3] == 0x01)) {
                        nextStart = j;
                        state = 2; //读取成功
                        break;
                    }
                }
                if (state == 2)
                    break;
                // Reached only when no later start code exists, so this records the final start
                // code.
                lastStart = i;
            }
        }
        findResult.result = state;
        findResult.start = (state == 2) ? i : lastStart;
        // Stays 0 unless a second start code was found.
        findResult.end = nextStart;
        return findResult;
    }

}
