package com.samsung.android.app.watchmanager.plugin.libfactory.util;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.UserManager;
import android.util.Log;

/**
 * Helpers for file based encryption and direct boot. Each takes a Context, and the helpers never
 * store it.
 */
public final class FileEncryptionUtils {
    private static final String TAG = FileEncryptionUtils.class.getSimpleName();
    private static final String SAMSUNG_MANUFACTURE = "SAMSUNG";
    /**
     * This is read once when the class loads. The check below ignores case, so "samsung" also
     * matches.
     */
    private static final String MANUFACTURER = Build.MANUFACTURER;

    private static final String PREF_DEVICE_FEATURE_SUPPORT = "device_feature_support";
    private static final String PREF_DEVICE_FEATURE_SUPPORT_KEY_DIRECT_BOOTMODE = "is_support_direct_bootmode";


    /**
     * Returns the context that we should use for storage. On Samsung devices
     * with file based encryption (API level 24 and above) this is the device
     * protected storage context; otherwise the given context is returned.
     * Returns null only if the given context is null.
     * 
     * @param context
     *            context.
     * @return storage context.
     */
    public static Context getEncryptionContext(Context context) {
        Context encryptionContext = context;

        if (encryptionContext == null) {
            Log.d(TAG, "encryptionContext is null. so return");
            return null;
        }

        boolean isSamsungDev = MANUFACTURER.equalsIgnoreCase(SAMSUNG_MANUFACTURE);

        // createDeviceProtectedStorageContext exists only from API 24, so the SDK check must come
        // first. Because && short-circuits, isFBEDevice is never queried below API 24 or on other
        // manufacturers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isSamsungDev
                && isFBEDevice(context)) {
            Log.d(TAG, "call the createDeviceProtectedStorageContext");
            encryptionContext = encryptionContext.createDeviceProtectedStorageContext();
        } else {
            Log.d(TAG, "can't call the createDeviceProtectedStorageContext");
        }
        return encryptionContext;
    }

    /**
     * Checks whether the device storage uses per-user (file based) encryption.
     * @param context Context
     * @return true if the storage encryption status is active per user.
     */
    public static boolean isFBEDevice(Context context) {
        // Only ENCRYPTION_STATUS_ACTIVE_PER_USER returns true; every other status returns false.
        // Unlike the other helpers, this one does not check context for null.
        int nStorageEncryptionStatus = DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED;
        DevicePolicyManager dpm = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        nStorageEncryptionStatus = dpm.getStorageEncryptionStatus();
        if (DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER == nStorageEncryptionStatus) {
            return true;
        }

        return false;
    }

    /**
     * Reads the stored flag telling whether the wearable supports direct boot mode.
     * @param context Context.
     * @return the stored flag, or false if it can't be read.
     */
    public static boolean isWearableSupportFBE(Context context) {
        if (context == null) {
            Log.d(TAG, "isWearableSupportFBE - context is null, so return");
            return false;
        }
        // The flag is read through the same storage context that getEncryptionContext picks. Code
        // that writes it must use that context as well, or it will write to a different
        // preferences file.
        Context encryptionContext = FileEncryptionUtils.getEncryptionContext(context);
        if (encryptionContext == null) {
            Log.d(TAG, "isWearableSupportFBE - encryptionContext is null, so return");
            return false;
        }
        SharedPreferences sharedPreferences = encryptionContext.getSharedPreferences(
                PREF_DEVICE_FEATURE_SUPPORT, Context.MODE_PRIVATE);

        if (sharedPreferences == null) {
            Log.d(TAG, "isWearableSupportFBE - sharedPreferences is null");
            return false;
        }

        // If the key has never been stored, this returns false.
        return sharedPreferences.getBoolean(PREF_DEVICE_FEATURE_SUPPORT_KEY_DIRECT_BOOTMODE,
                false);
    }

    /**
     * For File Based Encryption FBE.
     * 
     * @param context
     *            context.
     * @return is user unlocked or not.
     */
    public static boolean isUserUnlocked(Context context) {
        UserManager mUserManager = null;

        // below API level 24 the user is always treated as unlocked
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return true;
        }
        // UserManager.isUserUnlocked needs API 24, which the early return above guarantees. A
        // false result means the device is still in direct boot mode.
        mUserManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        boolean userUnlocked = mUserManager.isUserUnlocked();
        Log.d(TAG, "Current isUserUnlocked = " + userUnlocked);
        if (userUnlocked) {
            Log.d(TAG, "isUserUnlocked is true : unlocked.");
        } else {
            Log.d(TAG, "isUserUnlocked is false : on direct boot mode.");
        }
        return userUnlocked;
    }

}
