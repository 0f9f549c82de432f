/*
 * Keeps the plugin package holding the write-SMS app-op. It checks the op through the interface
 * from AppOpsManagerFactory and sets it to allowed when it is not. An optional observer on the
 * default-SMS-app secure setting repeats that check on every change, on API 19 and later.
 */
package com.samsung.accessory.saproviders.samessage;

import android.app.AppOpsManager;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libfactory.appsoperation.AppOpsManagerFactory;
import com.samsung.android.app.watchmanager.plugin.libinterface.appsoperation.AppOpsInterface;

public class SATelephonyPermission {
    private static final String SMS_DEFAULT_APPLICATION = "sms_default_application";
    private static final String GEAR_PLUGIN_PACKAGE = "com.samsung.android.gearpplugin";
    public  static final String TAG = "GM/SATelephonyPermission";
    /**
     * API level compared with Build.VERSION.SDK_INT before any permission request.
     */
    public static final int KITKAT = 19;

    private static SATelephonyPermission sInstance;
    private Context mContext;
    private AppOpsManager mAppOps;
    private DefaultSmsApplicatProviderObserver mDefaultSmsSettingObserver;
    private int mUid;

    /**
     * The context from the first call is kept for the life of the process, and later contexts are
     * ignored.
     */
    public static synchronized SATelephonyPermission getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SATelephonyPermission(context);
        }
        return sInstance;
    }

    private SATelephonyPermission(Context context) {
        mContext = context;
        mAppOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
        // The app's own uid, passed with the package name to every op check and set.
        mUid = mContext.getApplicationInfo().uid;
    }

    /**
     * The observer, and the handler it posts to, are created on the first call only; each call
     * then registers that observer for the setting.
     */
    public void setObserver(Handler handler) {
        if (mDefaultSmsSettingObserver == null) {
            mDefaultSmsSettingObserver = new DefaultSmsApplicatProviderObserver(handler);
        }
        mContext.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(SMS_DEFAULT_APPLICATION), false, mDefaultSmsSettingObserver);
    }

    private class DefaultSmsApplicatProviderObserver extends ContentObserver {
        public DefaultSmsApplicatProviderObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d(TAG, "Sms Default application changed");
             Log.e(TAG, "########## OP_WRITE_SMS mode changed, get permission forcely #########");
             // The check is repeated on every change of the default SMS app, on API 19 and later.
             if (Build.VERSION.SDK_INT >= KITKAT) {
                 SATelephonyPermission.getInstance(mContext).getPermissionWithoutRef();
             }
        }
    }

    /**
     * Returns true whenever the AppOpsManager and context exist, even when setting the mode threw;
     * it returns false only when no AppOpsManager was obtained. Example: op already allowed gives
     * true with no set call.
     */
    public boolean getPermissionWithoutRef() {
        boolean isSuccess = false;

        if (mAppOps != null && mContext != null) {
            AppOpsInterface appOps = AppOpsManagerFactory.get();
            int writeToSmsOp = appOps.checkOpWriteSms(mAppOps, mUid, GEAR_PLUGIN_PACKAGE);
            if (writeToSmsOp == AppOpsManager.MODE_ALLOWED) {
                Log.d(TAG, "Already have a write permission");
            } else {
                try {
                    appOps.setModeWriteSms(mAppOps, mUid, GEAR_PLUGIN_PACKAGE,
                            AppOpsManager.MODE_ALLOWED);
                    Log.d(TAG, "get write permission");
                } catch (Exception e) {
                    Log.d(TAG, "setMode exception");
                }
            }
            isSuccess = true;
        } else {
            Log.d(TAG, "cannot get write permission");
        }
        return isSuccess;
    }

    /**
     * Does one check only; the context serves only to fetch the singleton, and no observer is
     * registered here.
     */
    public void startOperationModeMonitor(Context context) {
        Log.d(TAG, "start operation mode monitor");
        if (Build.VERSION.SDK_INT >= KITKAT) {
            SATelephonyPermission.getInstance(context).getPermissionWithoutRef();
        }
    }

}
