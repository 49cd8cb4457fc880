/*
 * Exposes a player view to uni-app JavaScript. initComponentHostView builds the frame layout and
 * its surface, configPlayer hands it the did and initString, and startPlay asks it to play. The
 * screen methods switch the hosting Activity to landscape with the status bar hidden or to
 * portrait with the decor shown, and do nothing when the context is not an Activity. destroy stops
 * playback before the component is torn down.
 */
package com.privetro.jy_p2pplayer;

import android.app.Activity;
import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSONObject;
import com.privetro.jy_p2pplayer.util.JYScreenUtils;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

public class jy_p2pplayerComponent extends UniComponent<jy_p2pFrameLayout> {

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private ReadWriteTester mTester;
    private String didStr;
    private String initStr;


    public jy_p2pplayerComponent(UniSDKInstance instance, AbsVContainer parent, int type, AbsComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    public jy_p2pplayerComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        super(instance, parent, componentData);
    }

    @Override
    protected jy_p2pFrameLayout initComponentHostView(Context context) {
        jy_p2pFrameLayout mFrameLayout = new jy_p2pFrameLayout(context);
        // initLayoutView must run before the view is returned: the surface it adds creates the
        // tester, and without it startPlay only marks the view as playing.
        mFrameLayout.initLayoutView();
        return mFrameLayout;
    }

    @Override
    public void destroy() {
        // Stopping first releases the tester and decoder while the host view still exists.
        getHostView().stop();
        super.destroy();
    }


    @UniJSMethod
    public void configPlayer(JSONObject option){

        didStr = "YOUR_DID";
        initStr = "YOUR_INIT_STRING";
        // setConfig must come before startPlay, which builds its model from these stored values.
        getHostView().setConfig(option.getString("did"), option.getString("initString"));

    }



    @UniJSMethod
    public void fullPlay() {
        if (getInstance().getContext() instanceof Activity) {
            Activity activity = (Activity) getInstance().getContext();
            JYScreenUtils.setLandscape(activity);
            JYScreenUtils.hideStatusBar(activity);
        }
    }


    @UniJSMethod
    public void changeToLandscape() {
        if (getInstance().getContext() instanceof Activity) {
            Activity activity = (Activity) getInstance().getContext();
            JYScreenUtils.setLandscape(activity);
            JYScreenUtils.hideStatusBar(activity);
        }
    }

    @UniJSMethod
    public void changeToPortrait() {

        if (getInstance().getContext() instanceof Activity) {
            Activity activity = (Activity) getInstance().getContext();
            JYScreenUtils.setPortrait(activity);
            JYScreenUtils.setDecorVisible(activity);
        }
    }

    @UniJSMethod
    public void startPlay(JSONObject option) {
         // The option is not read, and if no surface exists yet, playback starts once one is
         // created.
         getHostView().startPlay("");
    }


}
