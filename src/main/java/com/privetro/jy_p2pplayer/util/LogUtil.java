package com.privetro.jy_p2pplayer.util;

import android.util.Log;

public class LogUtil {
    public static String className;

    private static String getTag(StackTraceElement[] sElements) {
        // Index 0 is the logging method itself and index 1 its caller, so "Player.java" becomes
        // tag "Player". The tag is returned, so a thread logging at the same time can't change it.
        String tag = sElements[1].getFileName().split("\\.")[0];
        className = tag;
        return tag;
    }

    public static int v(String message) {
        return Log.v(getTag(new Throwable().getStackTrace()), message);
    }

    public static int d(String message) {
        return Log.d(getTag(new Throwable().getStackTrace()), message);
    }

    public static int i(String message) {
        return Log.i(getTag(new Throwable().getStackTrace()), message);
    }

    public static int w(String message) {
        return Log.w(getTag(new Throwable().getStackTrace()), message);
    }

    public static int e(String message) {
        return Log.e(getTag(new Throwable().getStackTrace()), message);
    }

}
