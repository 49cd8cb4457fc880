/*
 * Static helpers the player calls on its hosting activity. Two of them request a fixed
 * orientation, hideStatusBar adds the window's fullscreen flag, and setDecorVisible removes it
 * again.
 */
package com.privetro.jy_p2pplayer.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;

/**
 * Orientation and status bar of the activity that shows the player.
 */
public class JYScreenUtils {

    public static void setLandscape(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public static void setPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void hideStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void setDecorVisible(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The decor view's system UI flags are separate from the window flag cleared above, so
        // they are reset as well to bring the bars back.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
