package com.privetro.jy_p2pplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.privetro.jy_p2pplayer.model.DIDModel;

import io.dcloud.feature.uniapp.utils.UniViewUtils;

/**
 * Host view for the player component: one full-size SurfaceView whose surface is handed to the
 * tester.
 */
public class jy_p2pFrameLayout extends FrameLayout {
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private ReadWriteTester mTester;

    public final MyHandle mHandler = new MyHandle();

    /**
     * A no-argument Handler binds to the looper of the thread that constructs this layout.
     */
    private static class MyHandle extends Handler {
        public MyHandle() {
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("JY", "handleMessage: " + msg.obj);
            switch (msg.what) {
                default:
                    break;
            }
        }
    }
    private String didStr;
    private String initStr;
    /** startPlay was called and stop was not: a surface that is created plays. */
    private boolean playing;

    public jy_p2pFrameLayout(Context context) {
        super(context);

    }

    public void initLayoutView() {
        surfaceView = new SurfaceView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        this.addView(surfaceView,layoutParams);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The tester exists only once a surface is created; a startPlay that came before,
                // or the play that the last surface's end stopped, starts on it.
                mTester = new ReadWriteTester(getContext(), mHandler, holder);
                if (playing) {
                    startPlay("");
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The decoder draws on this surface, so the tester and decoder end with it.
                boolean resume = playing;
                stop();
                playing = resume;
            }
        });
    }

    public void setConfig(String did, String initString) {
        didStr = did;
        initStr = initString;
    }

    public void stop() {
        // The tester is stopped before its decoder, then the decoder and tester are dropped.
        playing = false;
        if (mTester == null) {
            return;
        }
        mTester.stopTester();
        mTester.jyh264DecodePlay.stop();
        mTester.jyh264DecodePlay = null;
        mTester = null;

    }

    public void startPlay(String channel) {
        DIDModel didModel = new DIDModel(didStr, initStr);
        didModel.mode = 1;
        didModel.threadNum = 1;
        didModel.sizeOption = 2;
        didModel.direction = 0;
        playing = true;
        if (mTester == null) {
            return;
        }
        // Playback starts only when checkDID accepts the model.
        if ( mTester.checkDID(didModel)) {
            mTester.startTester(didModel);
        } else {
            playing = false;
        }

    }

    public void fullPlay() {
        LayoutParams layoutParams = new LayoutParams(UniViewUtils.getScreenWidth(getContext()),UniViewUtils.getScreenHeight(getContext()));
    }


}
