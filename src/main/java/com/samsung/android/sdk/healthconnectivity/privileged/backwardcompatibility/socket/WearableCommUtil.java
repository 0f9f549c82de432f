/*
 * Converts between integers and big-endian byte arrays, maps a small set of numeric command codes
 * to readable names, hex-encodes MD5 digests of strings and draws random socket ids. Every member
 * is static and keeps no state. The multi-byte readers build on the four-byte reader, and the
 * overloads without an index read from offset zero.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.socket;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class WearableCommUtil {
    /**
     * long -> byte[8]
     *
     * @param i
     *         Value For Conversion
     *
     * @return byte[8]
     */
    public static final byte[] longToByte(long i) {
        // ByteBuffer writes big-endian by default, so 1L becomes the bytes 00 00 00 00 00 00 00
        // 01.
        ByteBuffer dbuf = ByteBuffer.allocate(8);
        dbuf.putLong(i);

        return dbuf.array();
    }

    /**
     * byte[] -> long, 8byte
     *
     * @param buf
     *         Data For Conversion
     *
     * @return long Value
     */
    public static final long byteToLong(byte[] buf, int index) {
        // Reads two big-endian ints, and eight bytes must exist from index onward. The int at
        // index becomes the high 32 bits and the int at index + 4 the low 32 bits, so bytes 00 00
        // 00 01 00 00 00 02 give 0x0000000100000002.
        long leastSignificantBits = (long) byteToInt(buf, index);
        long mostSignificantBits = (long) byteToInt(buf, index + 4);
        // Masking the low half stops its sign extension; without the mask, a low int of -1 would
        // also set every high bit.
        return leastSignificantBits << 32 | mostSignificantBits & 0xFFFFFFFFL;
    }

    /**
     * byte[] -> long, 8byte
     *
     * @param buf
     *         Data For Conversion
     *
     * @return long Value
     */
    public static final long byteToLong(byte[] buf) {
        return byteToLong(buf, 0);
    }

    /**
     * byte[2] -> int
     *
     * @param src
     *         Data For Conversion
     *
     * @return int Value
     */
    public static final int byte2ToInt(byte[] src, int index) {
        // Big-endian 16-bit read that always lands in 0..65535; bytes 0x01 0xFF give 0x01FF, which
        // is 511.
        int targets = (src[index] & 0xFF) << 8;
        targets |= (src[index + 1] & 0xFF);

        return targets;
    }

    /**
     * byte[] -> int, 4byte
     *
     * @param src
     *         Data For Conversion
     *
     * @return int Value
     */
    public static final int byteToInt(byte[] src, int index) {
        // Each byte is masked to 0..255 before shifting, so a negative byte cannot spread sign
        // bits into the higher bytes; four bytes must exist from index onward.
        return (src[index] & 0xFF) << 24 | (src[index + 1] & 0xFF) << 16 | (src[index + 2] & 0xFF) << 8
                | src[index + 3] & 0xFF;
    }

    public static final int byteToInt(byte[] arrayByte, int start, int length) {
        int data = 0;

        // Places bytes from the top byte down, so a short read is left-aligned: length 2 over 0x12
        // 0x34 gives 0x12340000, not 0x1234. A length of 0 gives 0.
        for (int i = 0; i < length; ++i) data |= (arrayByte[start + i] & 0xFF) << 8 * (3 - i);

        return data;
    }

    /**
     * byte[] -> int, 4byte
     *
     * @param buf
     *         Data For Conversion
     *
     * @return int Value
     */
    public static final int byteToInt(byte[] buf) {
        return byteToInt(buf, 0);
    }

    public static String getMessageName(int cmd) {
        String message_name = null;

        // Codes outside 17400..17406 match no case, so the method returns null for them.
        switch (cmd) {
            case 17400:
                message_name = "INITIALIZE";
                break;

            case 17401:
                message_name = "LISTEN_CONNECT";
                break;

            case 17402:
                message_name = "SEND_DATA_OVER_SOCKET";
                break;

            case 17403:
                message_name = "RECEIVE_DATA_OVER_SOCKET";
                break;

            case 17404:
                message_name = "FINISH_SENDING";
                break;

            case 17405:
                message_name = "CLOSE";
                break;

            case 17406:
                message_name = "CONNECT";
                break;
        }

        return message_name;
    }

    public static String getMD5(String text) {
        String md5_text = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes(StandardCharsets.UTF_8));
            byte[] md5Array = md.digest();

            StringBuffer md5Buffer = new StringBuffer();
            for (int i = 0; i < md5Array.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 to
                // leave a zero-padded pair: 0x0A becomes "10a" and then "0a".
                md5Buffer.append(Integer.toString((md5Array[i] & 0xff) + 0x100, 16).substring(1));
            }
            md5_text = md5Buffer.toString();
        } catch (NoSuchAlgorithmException e) {
            // When MD5 is unavailable, the stack trace is printed and the method returns null.
            e.printStackTrace();
        }

        return md5_text;
    }

    public static synchronized int getNewSocketId() {
        // nextInt(Integer.MAX_VALUE) yields 0 to Integer.MAX_VALUE - 1, so ids are never negative.
        return (new Random(System.nanoTime())).nextInt(Integer.MAX_VALUE);
    }
}
