/*
 * Gzip-compresses byte arrays in memory, inflates gzip data back into a UTF-8 string, and makes
 * short random identifiers. The two gzip methods are counterparts but handle failure differently:
 * compress logs an IOException and returns null, while decompressToString lets it reach the
 * caller.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.core;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

final class GzipUtils {
    static byte[] compress(final byte[] data) {
        // The input length is only the starting capacity, and the stream grows if the compressed
        // output is larger.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);
        byte[] result = null;

        try {
            final GZIPOutputStream gos = new GZIPOutputStream(baos);

            gos.write(data);
            // Closing first finishes the deflater and writes the gzip trailer, so toByteArray sees
            // a complete stream rather than a truncated one.
            gos.close();

            result = baos.toByteArray();

            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("[HealthConnectivity]", "Util >> compress exception.");
        }

        // Null when an IOException was caught above.
        return result;
    }

    static String decompressToString(final byte[] data) throws IOException {
        // A null input gives an empty string rather than an exception.
        if (data != null) {
            final ByteArrayInputStream bais = new ByteArrayInputStream(data);
            // The constructor reads and checks the gzip header at once, so input that is not gzip
            // throws IOException here.
            final GZIPInputStream gis = new GZIPInputStream(bais, 102400);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buf = new byte[102400];
            int len;

            try {
                while ((len = gis.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                gis.close();
                bais.close();
            }

            // Decoding happens once, after all chunks are collected, so a multi-byte character
            // split across two reads still decodes correctly.
            return out.toString("UTF-8");
        }

        return "";
    }

    // Returns the first 10 Base64 characters of an MD5 over a random UUID, or a plain UUID on failure.
    static String generateShortId() {
        // This UUID is only the fallback, and the digest below hashes a second, separate UUID.
        String result = UUID.randomUUID().toString();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            try {
                md.update(UUID.randomUUID().toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                return result;
            }

            byte[] digest = md.digest();
            result = Base64.encodeToString(digest, Base64.DEFAULT);
            // Base64 of the 16-byte MD5 digest is 24 characters, so ten characters are always
            // available.
            result = result.substring(0, 10);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
}
