/*
 * Interface through which decodeSplitNalu reports end of decoding; 0 means success.
 */
package com.privetro.jy_p2pplayer;

public interface JYH264Done {
    //解码成功或失败 0为成功
    void getDoneState(int state);
}
