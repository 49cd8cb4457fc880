package com.privetro.jy_p2pplayer;

import android.media.MediaCodec;

public class JYH264DecodeThread extends Thread {


    private static String TAG="JYH264DecodeThread";

    private byte[] ByteArray;//视频数据
    private MediaCodec mediaCodec;//视频解码器

    /**
     * Returns at once when ByteArray is null; otherwise it only reads its length.
     */
    public void decodeSplitNalu() {
        if (ByteArray ==null)
            return;
        int videoBufferSize = ByteArray.length;
    }


}
