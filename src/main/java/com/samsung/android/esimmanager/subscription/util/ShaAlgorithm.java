/*
 * Hashes a string with SHA-256 and returns the digest as hex; returns null if anything throws,
 * such as for a null message.
 */
package com.samsung.android.esimmanager.subscription.util;

import java.security.MessageDigest;

public class ShaAlgorithm {

    public static String apply256(String message) {
        String bytesString = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset, so the hash depends on that charset.
            digest.update(message.getBytes());
            byte[] bytes = digest.digest();

            bytesString = StrUtils.bytesToHexString(bytes);
        } catch (Exception e) {
            SubsLog.d("The Exception is occurred on ShaAlgorithm");
        }
        return bytesString;
    }
}
