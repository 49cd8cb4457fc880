package com.privetro.jy_p2pplayer;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.p2p.P2PSDK;
import com.p2p.pppp_api.PPCS_APIs;
import com.privetro.jy_p2pplayer.model.DIDModel;
import com.privetro.jy_p2pplayer.util.P2PUtil;

/**
 * What every P2P tester shares: the SDK, the run flags and the open session, its log lines
 * handed to the view's handler and its messages shown to the user.
 */
public abstract class BaseTester {
    protected Context mContext;
    protected Handler mHandle;
    protected P2PSDK mP2PSDK = new P2PSDK();
    protected volatile boolean isTesterRun = false;
    protected volatile boolean isReadWriteData = false;
    protected int mSession = -1;

    public BaseTester(Context context, Handler handle) {
        mContext = context;
        mHandle = handle;
    }

    public abstract void startTester(DIDModel didModel);

    public abstract void stopTester();

    public boolean checkDID(DIDModel didModel) {
        if (TextUtils.isEmpty(didModel.did)) {
            showInfo("DID 不能为空！");
            return false;
        }
        if (TextUtils.isEmpty(didModel.initString)) {
            showInfo("InitString 不能为空！");
            return false;
        }
        return true;
    }

    protected void showInfo(String info) {
        Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
    }

    protected void updateLog(String log) {
        mHandle.obtainMessage(1, log).sendToTarget();
    }

    /**
     * Logs, once a second while the tester runs, how many bytes wait to be sent and to be read
     * on each channel marked 1 in channelStatus.
     */
    protected void startCheckBuffer(final int session, final byte[] channelStatus) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int[] writeSize = new int[1];
                int[] readSize = new int[1];
                while (isTesterRun) {
                    for (byte channel = 0; channel < channelStatus.length; channel++) {
                        if (channelStatus[channel] != 1) {
                            continue;
                        }
                        int ret = PPCS_APIs.PPCS_Check_Buffer(session, channel, writeSize, readSize);
                        if (ret < 0) {
                            updateLog(String.format("PPCS_Check_Buffer failed ret=%d[%s]\n", ret, P2PSDK.getP2PErrorMessage(ret)));
                            return;
                        }
                        updateLog(String.format("CH=%d, WriteSize=%d, ReadSize=%d\n", channel, writeSize[0], readSize[0]));
                    }
                    P2PUtil.mSleep(1000);
                }
            }
        }).start();
    }
}
