/*
 * Converts between hex strings and byte arrays for BLE frames; the output uses two lowercase
 * digits per byte.
 */
package com.norbero.bluetooth.sunshinelibrary.utils;

/**
 * 十六进制字符串与字节数组互转（小写）。
 */
public class ConvertUtils {

    public static byte[] hexString2Bytes(String hex) {
        // Two digits make one byte; an odd last digit is ignored, and a non-hex pair throws
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static String bytes2HexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff stops negative bytes from sign-extending; (byte)-1 becomes "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
