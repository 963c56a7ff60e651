/*
 * Turns a byte array into lowercase hexadecimal text, two characters per byte, high nibble first.
 */
package com.prinoro.kaidu.utils;

public class ByteStringHex {
    final private static char[] HEX_ARRAY = "0123456789abcdef".toCharArray();
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // The mask turns byte -1 into 255, which gives "ff".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }
}
