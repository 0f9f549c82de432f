/*
 * Converts between bytes, uppercase hex, Android Base64 without line breaks, and UTF-8 text. Every
 * public method returns null for null input, and the hex-to-Base64 path also returns null for
 * malformed hex.
 */
package com.samsung.android.esimmanager.subscription.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class StrUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking after the shift drops the sign bits of a negative byte: -1 (0xFF) gives
            // HEX[15] twice, so "FF".
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(out);
    }

    private static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit accepts both letter cases and returns -1 for a non-hex character,
            // which makes the whole result null.
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            // For "A5": high is 10 and low is 5, giving 0xA5, which is stored as the byte -91.
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }

    public static String base64ToHexString(String base64) {
        if (base64 == null) {
            return null;
        }
        // Android's Base64.decode throws IllegalArgumentException on bad input instead of
        // returning null.
        return bytesToHexString(Base64.decode(base64, Base64.NO_WRAP));
    }

    public static String hexStringToBase64(String hex) {
        byte[] bytes = hexStringToBytes(hex);
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String base64ToString(String base64) {
        if (base64 == null) {
            return null;
        }
        return new String(Base64.decode(base64, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public static String stringToBase64(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
