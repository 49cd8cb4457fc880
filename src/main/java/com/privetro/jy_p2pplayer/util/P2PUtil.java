/*
 * Static helpers for the testers: a time-of-day stamp with milliseconds, a sleep that keeps
 * interrupts visible, and three encoders that cut an int into 4, 2 or 1 little-endian bytes
 * through one shared loop.
 */
package com.privetro.jy_p2pplayer.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers for the P2P tester: time stamps for the log, sleeping, and the little-endian byte
 * fields of the camera's commands.
 */
public class P2PUtil {

    public static String getTimeString() {
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    public static void mSleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so that code polling the thread can still see the
            // interrupt after the sleep ends early.
            Thread.currentThread().interrupt();
        }
    }

    public static byte[] intToByteArray(int value) {
        return toLittleEndian(value, 4);
    }

    public static byte[] intToByteShort(int value) {
        return toLittleEndian(value, 2);
    }

    public static byte[] intToByte(int value) {
        return toLittleEndian(value, 1);
    }

    private static byte[] toLittleEndian(int value, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // Byte i holds bits 8i to 8i+7; for example, 0x01020304 with length 2 gives {0x04,
            // 0x03}, and the higher bytes are dropped.
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }
}
