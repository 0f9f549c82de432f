/*
 * Holds one static AES key and uses it to encrypt byte arrays, returning the ciphertext
 * Base64-encoded. readKey loads the raw key bytes from a private app file. When that file is
 * missing or empty, it calls generateKey, which makes a 256-bit key and saves it through writeKey.
 * The key sits in the static secretKey field, which getSecretKey and setSecretKey also reach. The
 * public encryptData overload either passes the input through unchanged or hands it to the private
 * one, which calls initCipher to rebuild a CBC cipher from secretKey before each doFinal. So a key
 * must be read, generated or set before any encryption.
 */
package com.samsung.accessory.goproviders.sacontact.sdk;

import android.content.Context;
import android.util.Base64;

import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SAContactSecurityManager {
    private static final String TAG = "SAContactSecurityManager";
    public static final String STRING_KEY = "key :";
    /**
     * Shared by every static method: generateKey, readKey and setSecretKey write it, and
     * initCipher reads it.
     */
    private static SecretKey secretKey;
    /**
     * Replaced with a new Cipher instance on each encryption, so no cipher state carries over
     * between calls.
     */
    private static Cipher encryptCipher;
    private static IvParameterSpec ivParameterSpec;
    public static final String CRYPT = "crypt";
    private static final String transformation = "AES/CBC/PKCS5Padding";
    private static final String ALGO = "AES";
    /**
     * Name of the key file, opened through openFileOutput and openFileInput, so it sits in the
     * app's private files directory.
     */
    private static final String FILENAME = "key.txt";
    public static boolean isEncryptionSupported = false;
    public static boolean isComPressionRequired = false;

    /**
     * Makes a new key, stores it in secretKey and writes it to disk. The five caught exceptions
     * are only printed; in that case secretKey keeps its earlier value, possibly null, and that
     * value is returned. Other exceptions thrown by writeKey propagate to the caller.
     */
    public static SecretKey generateKey(Context context) throws Exception {
        SAContactB1SecLog.d(TAG, "generateKey --1");
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(ALGO);
            // A 256-bit key encodes to 32 bytes, which is the length readKey later reads back from
            // the file.
            keyGenerator.init(256);
            secretKey = keyGenerator.generateKey();
            writeKey(secretKey, context);
            SAContactB1SecLog.e(TAG, "==write key sucessful==");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return secretKey;
    }

    /**
     * Example: 20 input bytes are padded by PKCS5 to 32 bytes of ciphertext. Base64 turns these
     * into 44 characters, and flag 0 (DEFAULT) adds a trailing newline, so 45 bytes are returned.
     */
    private static byte[] encryptData(byte[] dataToEncrypt) throws IllegalBlockSizeException, BadPaddingException, IllegalStateException {
        SAContactB1SecLog.d(TAG, "encryptData --3");
        initCipher();
        byte[] dataToSend = encryptCipher.doFinal(dataToEncrypt);
        return Base64.encode(dataToSend, 0);
    }

    public static void decryptData(byte[] encryptedData) throws IllegalBlockSizeException, BadPaddingException {

    }

    /**
     * Writes the raw encoded key bytes. MODE_PRIVATE replaces any existing file. An IOException
     * from the write is only logged, but flush and close in finally can still throw to the caller.
     */
    private static void writeKey(SecretKey key, Context context) throws Exception {

        byte[] kb = key.getEncoded();

        // Writing the Secret key to local storage

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(context.openFileOutput(FILENAME, Context.MODE_PRIVATE));
            bos.write(kb);
        } catch (IOException e) {
            SAContactB1SecLog.e(TAG, "File write failed: " + e.toString());
        } finally {
            if (bos != null) {
                bos.flush();
                bos.close();
            }
        }
    }

    /**
     * Returns the stored key, or a newly generated one when the file is absent or empty. The file
     * length comes from available(), so a 32-byte file yields a 32-byte AES key.
     */
    public static SecretKey readKey(Context context) throws Exception {
        SAContactB1SecLog.d(TAG, "readKey --1");
        File f = context.getFileStreamPath(FILENAME);
        if (!f.exists()) {
            SAContactB1SecLog.d(TAG, "readKey not able to find key file, now going to generate and save--1");
            secretKey = generateKey(context);

        } else {
            InputStream isx = context.openFileInput(FILENAME);
            int kl = isx.available();
            byte[] kb = new byte[kl];
            isx.read(kb);
            isx.close();
            if (kb != null && kb.length > 0) {
                SAContactB1SecLog.d(TAG, "old key-->");
                SAContactB1SecLog.d(TAG, "old key made short-->");
                SAContactB1SecLog.d(TAG, "old key made short1-->");
                // SecretKeySpec does no length check on the bytes; a file of a length AES does not
                // accept only fails later, when initCipher calls init.
                secretKey = new SecretKeySpec(kb, 0, kb.length, ALGO);
                SAContactB1SecLog.d(TAG, "old key is present");
            } else {
                SAContactB1SecLog.e(TAG, "key is null or length is zero");
                secretKey = generateKey(context);
            }
        }
        return secretKey;
    }

    /**
     * If getInstance or init throws, the exception is only printed and encryptCipher is left
     * uninitialized. The doFinal that follows then throws IllegalStateException, which the public
     * encryptData catches.
     */
    private static void initCipher() {

        SAContactB1SecLog.d(TAG, "initCipher --2");
        try {
            // Prepare the cipher for encryption
            byte[] iv = new byte[16];
            ivParameterSpec = new IvParameterSpec(iv);
            encryptCipher = Cipher.getInstance(transformation);
            encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

    }

    public static SecretKey getSecretKey() {
        return secretKey;
    }

    public static void setSecretKey(SecretKey secretKey) {
        SAContactSecurityManager.secretKey = secretKey;
    }

    /**
     * The parameter shadows the static field of the same name, so only the argument decides the
     * branch. When it is false, the same array reference comes back unchanged. When it is true,
     * the result is Base64 ciphertext, or null if one of the three caught exceptions occurs.
     */
    public static byte[] encryptData(byte[] dataToEncrypt, boolean isEncryptionSupported) {
        byte[] data = null;
        if (isEncryptionSupported) {
            try {
                data = encryptData(dataToEncrypt);
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            data = dataToEncrypt;
        }
        return data;
    }

}
