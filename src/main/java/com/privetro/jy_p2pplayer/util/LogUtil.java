package com.privetro.jy_p2pplayer.util;

import android.util.Log;

public class LogUtil {
    public static String className;

    private static void getMethodNames(StackTraceElement[] sElements) {
        // Index 0 is the logging method itself and index 1 its caller, so "Player.java" becomes
        // tag "Player".
        className = sElements[1].getFileName().split("\\.")[0];
    }

    public static int v(String message) {
        getMethodNames(new Throwable().getStackTrace());
        return Log.v(className, message);
    }

    public static int d(String message) {
        getMethodNames(new Throwable().getStackTrace());
        return Log.d(className, message);
    }

    public static int i(String message) {
        getMethodNames(new Throwable().getStackTrace());
        return Log.i(className, message);
    }

    public static int w(String message) {
        getMethodNames(new Throwable().getStackTrace());
        return Log.w(className, message);
    }

    public static int e(String message) {
        getMethodNames(new Throwable().getStackTrace());
        return Log.e(className, message);
    }

}
