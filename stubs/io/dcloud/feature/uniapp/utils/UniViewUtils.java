// Stand-in for the uni-app host's view helpers (plain): the screen's size from the display.
package io.dcloud.feature.uniapp.utils;

import android.content.Context;

public class UniViewUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
