package com.samsung.android.hostmanager.br.scloud.util;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Key derivation for ids sent to the cloud, so no raw serial number leaves the phone.
 */
public class HashUtil {
    private static final int ITERATIONS = 1000;
    private static final int KEY_LENGTH = 128;

    /** PBKDF2 (HMAC-SHA1) of chars with salt, as lower-case hex. */
    public static String PBKDF2Encode(char[] chars, byte[] salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(chars, salt, ITERATIONS, KEY_LENGTH);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            throw new IllegalArgumentException("PBKDF2 not available", e);
        }
    }
}
