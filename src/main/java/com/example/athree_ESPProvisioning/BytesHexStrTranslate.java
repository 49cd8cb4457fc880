package com.example.athree_ESPProvisioning;

/**
 * Turns bytes into their hex text, two lower-case digits a byte.
 */
public class BytesHexStrTranslate {
    private static final char[] HEX_CHAR = "0123456789abcdef".toCharArray();

    public static String bytesToHexFun1(byte[] bytes) {
        char[] buf = new char[bytes.length * 2];
        int index = 0;
        for (byte b : bytes) {
            buf[index++] = HEX_CHAR[b >>> 4 & 0xf];
            buf[index++] = HEX_CHAR[b & 0xf];
        }
        return new String(buf);
    }
}
