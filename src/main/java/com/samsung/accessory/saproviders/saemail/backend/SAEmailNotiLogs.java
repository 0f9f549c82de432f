/*
 * Provides log wrappers that print to Logcat only when DEBUG is true, and feature-usage reporting
 * that broadcasts a ContentValues row to a context-logging provider package. Reporting first reads
 * that package's versionCode and sends nothing when the version is below 2 or the package is not
 * installed. The row's extra column combines the category of the last connected watch, read from
 * host manager settings, with any extra supplied by the caller.
 */
package com.samsung.accessory.saproviders.saemail.backend;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.provider.Settings;

public class SAEmailNotiLogs {

    /**
     * Fixed at class load; SAEmailConnectionBroadcastReceiver also reads it as its device check.
     */
    public static final boolean DEBUG = SAEmailConfig.isSamsungDevice;

    public static void LogD(String TAG, String log){
        if(DEBUG == true)
            Log.d(TAG, log);
    }

    public static void LogE(String TAG, String log){
        if(DEBUG == true)
            Log.e(TAG, log);
    }

    public static void LogV(String TAG, String log){
        if(DEBUG == true)
            Log.v(TAG, log);
    }

    public static void LogI(String TAG, String log){
        if(DEBUG == true)
            Log.i(TAG, log);
    }

    /*
    * To log the context framework
    */


    private static final String LOGGER_PACKAGE = "com.samsung.android.providers.context";
    private static final String ACTION_LOGGING =
            "com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY";
    private static final String EXTRA_DATA = "data";
    /**
     * Feature codes sent in the row's feature column; APP_ID fills app_id.
     */
    private static final String ADD_EMAIL_ACCOUNT_FEATURE = "E002";
    private static final String APP_ID = "com.samsung.android.gearpplugin";
    private static final String EDIT_SIGNATURE_FEATURE = "E003";
    private static final String ACCOUNT_CHANGE_FEATURE = "E004";
    private static final String TAG = "SAEmailNotiLogs";
    /**
     * The values callers pass as extraData to appLoggingAccountChange.
     */
    public static final String ACCOUNT_CHANGE_EXTRA_ON = "On";
    public static final String ACCOUNT_CHANGE_EXTRA_OFF = "Off";

    public static void appLoggingEditSignature(Context context){
        insertLog(context,EDIT_SIGNATURE_FEATURE,null,null,APP_ID);
    }

    public static void appLoggingAddAccount(Context context){
        insertLog(context,ADD_EMAIL_ACCOUNT_FEATURE,null,null,APP_ID);
    }

    public static void appLoggingAccountChange(Context context,String extraData){
        insertLog(context,ACCOUNT_CHANGE_FEATURE,extraData,null,APP_ID);

    }

    /**
     * Example: device category S3 with extra "On" gives extra "S3/On"; no extra gives "/S3"; an
     * unknown device with extra "On" gives "On"; neither gives no extra column. value is added
     * only when it is non-null. Any exception while building or sending is logged with Log.e,
     * whatever DEBUG is, and then swallowed.
     */
    public static void insertLog(Context context, String feature, String extra, String value, String app_id){
        // A missing package yields -1, so it also fails this check.
        if(getVersionOfContextProviders(context) >= 2){
            try{
                ContentValues row = new ContentValues ();
                row.put("app_id", app_id);
                row.put("feature", feature);
                String device_type = getDeviceType(context);

                // The unbraced if/else statements nest so that the first else pairs with the
                // device_type check and the second else pairs with extra != null.
                if (extra != null)
                    if (device_type != null)
                        row.put("extra", device_type+"/"+extra);
                    else
                        row.put("extra", extra);
                else
                if (device_type != null)
                    row.put("extra", "/"+device_type);

                if (value != null)
                    row.put("value", value);

                Intent i = new Intent (ACTION_LOGGING);
                // Limits delivery to the logging provider package.
                i.setPackage(LOGGER_PACKAGE);
                i.putExtra(EXTRA_DATA, row);
                BroadcastHelper.sendBroadcast(context, i);
            } catch (Exception ex) {
                Log.e("SAEmailNotiLogs","Error while using insertLog");
                Log.e("SAEmailNotiLogs",ex.toString());
            }
        }
    }

    /**
     * Returns -1 when the package is not installed, otherwise its versionCode.
     */
    private static int getVersionOfContextProviders(Context context){
        int version = -1;

        try{
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(LOGGER_PACKAGE, PackageManager.GET_META_DATA);
            version = pInfo.versionCode;
        }catch (PackageManager.NameNotFoundException e) {
            Log.d("SAEmailNotiLogs", "Could not find ContextProvider");
        }
        return version;
    }

    /**
     * Maps the stored name of the last connected device to a category. It returns null for an
     * empty or unrecognized name, which makes insertLog leave out the device part.
     */
    private static String getDeviceType(Context context){
        String device_type = Settings.System.getString(context, "last_connnected_device_type", "");
        String ret = null;

        if("Galileo".equals(device_type) || "Gear S4".equals(device_type) || "Galaxy Watch".equals(device_type) ){
            ret = "S4";
        } else if ("Gear C".equals(device_type) || "Gear S3".equals(device_type)) {
            ret = "S3";
        } else if ("Gear S2".equals(device_type)) {
            ret = "S2";
        }
        return ret;
    }
}
