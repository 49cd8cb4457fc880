package com.privetro.jy_p2pplayer;

import android.media.MediaCodec;

public class JYH264DecodeThread extends Thread {


    private static String TAG="JYH264DecodeThread";

    private byte[] byteArray;//视频数据
    private MediaCodec mediaCodec;//视频解码器

    /**
     * Returns at once when byteArray is null; otherwise it only reads its length.
     */
    public void decodeSplitNalu() {
        if (byteArray ==null)
            return;
        int videoBufferSize = byteArray.length;
    }


}
