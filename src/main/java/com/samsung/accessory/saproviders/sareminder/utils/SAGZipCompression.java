/*
 * Converts strings to GZip bytes and back, encoding text as UTF-8 in both directions. It also lets
 * a caller check for the GZip header before choosing to decompress.
 */
package com.samsung.accessory.saproviders.sareminder.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZip packing of the reminder JSON handed to the reminder app.
 */
public class SAGZipCompression {

    public static byte[] compress(String data) throws IOException {
        // The initial size is only a guess from the character count; the stream grows as needed.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length());
        // Closing the GZIPOutputStream at the end of try-with-resources writes the GZip trailer.
        // toByteArray must run after that, or the data would be incomplete.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bos)) {
            gzip.write(data.getBytes(StandardCharsets.UTF_8));
        }
        return bos.toByteArray();
    }

    public static String decompress(byte[] compressed) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
            byte[] buffer = new byte[4096];
            int len;
            // Reads 4096-byte chunks until read returns -1. Corrupt or truncated input throws
            // IOException to the caller.
            while ((len = gis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    /** True when the bytes start with the GZip magic number. */
    public static boolean isCompressed(byte[] data) {
        // GZIP_MAGIC is stored low byte first, so the first byte is compared with its low byte and
        // the second with its high byte.
        return data != null && data.length >= 2
                && (data[0] == (byte) GZIPInputStream.GZIP_MAGIC)
                && (data[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8));
    }
}
