/*
 * Turns text into AES ciphertext and back, either as raw bytes or as Base64 text. The key and the
 * IV both come from one SHA-256 hash of the key text. Each public method builds a fresh Cipher
 * through cipher(), and the Base64 pair wrap the byte pair, so a failure ends as a logged null
 * rather than an exception.
 */
package com.welveza.db.file;

import android.util.Base64;

import com.sec.android.fotaprovider.common.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the secrets the device-management tables keep (server address, passwords) with AES;
 * the 128-bit key and the IV are made from the key text with SHA-256. A value that cannot be
 * handled gives null.
 */
public class XDBAESCrypt {
    private static Cipher cipher(int mode, String key) throws Exception {
        // Bytes 0 to 15 of the 32-byte digest become the AES-128 key and bytes 16 to 31 the CBC
        // IV, so one key text always yields the same pair.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        // PKCS5 pads to whole 16-byte blocks: a 5-byte text encrypts to 16 bytes, and a 16-byte
        // text to 32.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(hash, 0, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32)));
        return cipher;
    }

    public static byte[] xdbEncryptor(String plain, String key) {
        if (plain == null) {
            return null;
        }
        try {
            // A null key throws inside cipher() and also ends here as null.
            return cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.E(e.toString());
            return null;
        }
    }

    public static String xdbDecryptor(byte[] encrypted, String key) {
        if (encrypted == null) {
            return null;
        }
        try {
            // Input whose length is not a multiple of 16, or whose padding does not check out,
            // throws and gives null.
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.E(e.toString());
            return null;
        }
    }

    public static String xdbEncryptorStrBase64(String plain, String key) {
        byte[] encrypted = xdbEncryptor(plain, key);
        return encrypted == null ? null : Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String xdbDecryptorStrBase64(String base64, String key) {
        if (base64 == null) {
            return null;
        }
        try {
            // Malformed Base64 throws IllegalArgumentException here; decryption errors are already
            // caught inside xdbDecryptor.
            return xdbDecryptor(Base64.decode(base64, Base64.NO_WRAP), key);
        } catch (IllegalArgumentException e) {
            Log.E(e.toString());
            return null;
        }
    }
}
