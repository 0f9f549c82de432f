/*
 * Converts between byte arrays and upper-case hex text, two digits per byte. A null array gives ""
 * and a null string gives an empty array, while malformed text throws.
 */
package com.samsung.accessory.saproviders.sagearseinterface.common.internal;

/**
 * Hex text to bytes and back ("0A1B" <-> {0x0A, 0x1B}).
 */
public class ByteArrayConverter {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String byteArrayToHexString(byte[] array) {
        if (array == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(array.length * 2);
        for (byte b : array) {
            // The mask after the shift undoes sign extension: byte 0xAB is -85, -85 >> 4 is -6,
            // and -6 & 0xF is 10, giving 'A'; then 0xAB & 0xF is 11, giving 'B'.
            sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return sb.toString();
    }

    /** Throws IllegalArgumentException on an odd length or a non-hex digit. */
    public static byte[] hexStringToByteArray(String str) {
        if (str == null) {
            return new byte[0];
        }
        if (str.length() % 2 != 0) {
            throw new IllegalArgumentException("Hex string has odd length");
        }
        byte[] out = new byte[str.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit accepts both letter cases, so "0a" and "0A" both give 10.
            int hi = Character.digit(str.charAt(2 * i), 16);
            int lo = Character.digit(str.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("Not a hex string: " + str);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
