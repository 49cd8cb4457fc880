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

    public jy_p2pFrameLayout(Context context) {
        super(context);

    }

    public void initLayoutView() {
        surfaceView = new SurfaceView(getContext());
        // -1 is MATCH_PARENT, so the surface fills this layout in both directions.
        LayoutParams layoutParams = new LayoutParams(-1,-1);
        this.addView(surfaceView,layoutParams);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The tester exists only once a surface is created; stop and startPlay rely on
                // this having run.
                mTester = new ReadWriteTester(getContext(), mHandler, holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
    }

    public void setConfig(String did, String initString) {
        didStr = did;
        initStr = initString;
    }

    public void stop() {
        // The tester is stopped before its decoder, then the decoder reference is dropped.
        mTester.stopTester();
        mTester.jyh264DecodePlay.stop();
        mTester.jyh264DecodePlay = null;

    }

    public void startPlay(String channel) {
        DIDModel didModel = new DIDModel(didStr, initStr);
        didModel.mode = 1;
        didModel.threadNum = 1;
        didModel.sizeOption = 2;
        didModel.direction = 0;
        // Playback starts only when checkDID accepts the model.
        if ( mTester.checkDID(didModel)) {
            mTester.startTester(didModel);
        }

    }

    public void fullPaly() {
        LayoutParams layoutParams = new LayoutParams(UniViewUtils.getScreenWidth(getContext()),UniViewUtils.getScreenHeight(getContext()));
    }


}
