/*
 * Decides whether the device's default SMS app is the messaging package reported by SAPackageInfo.
 * The default is fetched through a reflective call to Telephony.Sms.getDefaultSmsPackage. A single
 * shared instance keeps the context it was first created with and uses it for every lookup. Both
 * checks treat a missing default as a match only on platforms older than KitKat.
 */
package com.samsung.accessory.saproviders.samessage.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class SAMessageDefaultChecker {

    public static final String TAG = "GM/TelephonyPermission";
    /**
     * Created on the first getInstance call and kept for the process; the stored context is the
     * one from that call.
     */
    private static SAMessageDefaultChecker sInstance = null;
    private Context mContext;
    /**
     * API level 19, where Telephony.Sms.getDefaultSmsPackage first appears. Below it there is no
     * default SMS app setting, so a null default is read as a match.
     */
    public static final int KITKAT = 19;

    private SAMessageDefaultChecker(Context context) {
        mContext = context;
    }

    /**
     * synchronized so that concurrent first calls create only one instance; the context argument
     * is ignored once the instance exists.
     */
    public static synchronized SAMessageDefaultChecker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SAMessageDefaultChecker(context);
        }

        return sInstance;
    }

    /**
     * Same logic as isSamsungMessageDefault, except that one extra package name is also accepted
     * as a match.
     */
    public boolean isDefaultSmsApp() {
        String defaultSmsApplication = getDefaultSmsPackage();
        if (defaultSmsApplication == null) {
            if (Build.VERSION.SDK_INT >= KITKAT) {
                Log.d(TAG, "SDK ver. >= KITKAT. defaultSmsApplication is null return false");
                return false;
            } else {
                Log.d(TAG, "SDK ver. < KITKAT. defaultSmsApplication is null return true");
                return true;
            }
        } else {
            // If this package name is null, only the extra package can match.
            String msgPackageName = SAPackageInfo.getMessagePackageName();

            // Verizon Messages is also accepted as default
            if ((msgPackageName != null &&
                    msgPackageName.equals(defaultSmsApplication)) ||
                    "com.verizon.messaging.vzmsgs".equals(defaultSmsApplication)) {
                Log.d(TAG, "DefaultSmsApp is " + defaultSmsApplication);
                return true;
            } else {
                Log.d(TAG, "default sms is not samsung's, return false");
                return false;
            }
        }
    }

    public boolean isSamsungMessageDefault() {
        String defaultSmsApplication = getDefaultSmsPackage();
        if (defaultSmsApplication == null) {
            if (Build.VERSION.SDK_INT >= KITKAT) {
                Log.d(TAG, "SDK ver. >= KITKAT. defaultSmsApplication is null return false");
                return false;
            } else {
                Log.d(TAG, "SDK ver. < KITKAT. defaultSmsApplication is null return true");
                return true;
            }
        } else {
            String msgPackageName = SAPackageInfo.getMessagePackageName();

            if (msgPackageName != null &&
                    msgPackageName.equals(defaultSmsApplication)) {
                Log.d(TAG, "DefaultSmsApp is " + defaultSmsApplication);
                return true;
            } else {
                Log.d(TAG, "default sms is not samsung's, return false");
                return false;
            }
        }
    }

    private static final String TELEPHONY_SMS_CLASS = "android.provider.Telephony$Sms";

    /**
     * @see android.provider.Telephony.Sms#getDefaultSmsPackage(Context)
     */
    public String getDefaultSmsPackage() {
        Method methodGetDefaultSmsPackage = SAMethodReflector.getMethod(TELEPHONY_SMS_CLASS,
                "getDefaultSmsPackage",
                Context.class);

        // The target is null because getDefaultSmsPackage is static; the context stored at
        // construction is passed as its argument.
        Object result = SAMethodReflector.invoke(null, methodGetDefaultSmsPackage, mContext);
        return result != null ? (String) result : null;
    }

}
