/*
 * Builds survey-log records as ContentValues (app id, feature, device-prefixed extra, optional
 * value) and delivers them by a broadcast addressed to the context provider package. The insertLog
 * overloads all funnel into the four-argument form, which sends only when the provider's installed
 * versionCode is at least 2. The Builder produces the same kind of intent with a component-style
 * app id and sends it only when the survey-mode floating feature is enabled on a Samsung device.
 * Both paths read the last connected device type from Settings and prepend a model prefix to the
 * extra via findGearPrefix.
 */
package com.samsung.android.hostmanager.connectionmanager.util;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libfactory.floatingfeature.FloatingFeatureFactory;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connectionmanager.ConnectionManager;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.utils.CommonUtils;

public class LoggerUtil {

    private static final String ACTION_LOGGING = "com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY";
    private static final String LOGGER_PACKAGE = "com.samsung.android.providers.context";
    private static final String EXTRA_DATA = "data";

    private static final String TAG = LoggerUtil.class.getSimpleName();

    public static void insertLog(Context context, String key) {
        insertLog(context, key, null , null);
    }
    public static void insertLog(Context context, String key, String extra) {
        // Only this overload echoes the call to DLog; the two-argument form passes straight
        // through with extra and value null.
        DLog.d_service(TAG, "insertLog - " + key +" : "+extra);
        insertLog(context, key, extra, null);
    }
    public static void insertLog(Context context, String key, String extra, String value) {
        // A missing provider package makes getVersionOfContextProviders return -1, so nothing is
        // sent when the package is absent or older than version 2.
        if (getVersionOfContextProviders(context) >= 2) {
            try {
                ContentValues row = new ContentValues();
                String packageName = context.getPackageName();
                row.put("app_id", packageName);
                row.put("feature", key);
                String device_type = Settings.System.getString(context, "last_connnected_device_type", "");
                String prefix = findGearPrefix(device_type);
                // The prefix is written even without an extra: with device type Gear S2 and a null
                // extra, the row gets extra S2/.
                if (!TextUtils.isEmpty(extra)) {
                    row.put("extra", prefix + extra);
                } else {
                    row.put("extra", prefix);
                }
                // A null value leaves the key out of the row rather than storing null.
                if (value != null) {
                    row.put("value", value);
                }
                Intent i = new Intent(ACTION_LOGGING);
                i.setPackage(LOGGER_PACKAGE);
                i.putExtra(EXTRA_DATA, row);
                BroadcastHelper.sendBroadcast(context, i);
            } catch (Exception ex) {
                Log.e(TAG, "Error while using insertLog");
                Log.e(TAG, ex.toString());
            }
        }
    }

    /**
     * Exact, case-sensitive match against the stored device type. The settings default (empty
     * string) and any unlisted model give an empty prefix. For example, Gear S3 with extra pair
     * yields S3/pair.
     */
    private static String findGearPrefix(String device_type){
        String prefix = "";
        if ("Galileo".equals(device_type) || "Galaxy Watch".equals(device_type) || "Gear S4".equals(device_type)){
            prefix = "S4/";
        }else if ("Gear C".equals(device_type) || "Gear S3".equals(device_type)){
            prefix = "S3/";
        }else if ("Gear S2".equals(device_type)){
            prefix = "S2/";
        }else if ("Gear POP".equals(device_type) || "Gear Sport".equals(device_type)){
            prefix = "Pop/";
        }
        return prefix;
    }


    /**
     * Returns the provider package's versionCode, or -1 when the package manager cannot find the
     * package.
     */
    static public int getVersionOfContextProviders(Context context) {
        int version = -1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(LOGGER_PACKAGE, PackageManager.GET_META_DATA);

            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Could not find ContextProvider");
        }
        return version;
    }

    public static class Builder {
        /**
         * Evaluated once when Builder is first initialised, so a change to the flag is seen only
         * after the class is loaded again; both conditions must hold.
         */
        private static final boolean SUPPORT_LOGGING = CommonUtils.isSamsungDevice() && FloatingFeatureFactory.get().getEnableStatus("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE");

        private static final int ON = 1000;
        private static final int OFF = 0;

        private Context mContext;
        private long mValue;
        private String mFeature;
        private String mExtra;

        public Builder(Context context, String feature) {
            mContext = context;
            mFeature = feature;
            // -1 marks no value; build writes the value key only when mValue is positive.
            mValue = -1;
            mExtra = null;
        }

        /*
        * Sets the value to ON(1000) or OFF(0)
        */
        public Builder setOnOffValue(boolean onOff){
            // Because build skips values that are not positive, OFF (0) produces a record with no
            // value key, the same as never calling this.
            mValue = onOff ? ON : OFF;
            return this;
        }

        public Builder setExtra(String extra){
            mExtra = extra;
            return this;
        }

        public Builder setValue(long value){
            mValue = value;
            return this;
        }

        /**
         * Builds the intent without checking SUPPORT_LOGGING or the provider version; only
         * buildAndSend applies the flag.
         */
        public Intent build(){

            Intent i = new Intent(ACTION_LOGGING);
            i.setPackage(LOGGER_PACKAGE);

            ContentValues row = new ContentValues();

            // ComponentName.toString gives ComponentInfo{package/class}, so app_id here names the
            // ConnectionManager component, unlike insertLog, which uses the bare package name.
            row.put("app_id", (new ComponentName(mContext.getPackageName(), ConnectionManager.class.getName())).toString());
            row.put("feature", mFeature);

            String device_type = Settings.System.getString(mContext, "last_connnected_device_type", "");
            String prefix = findGearPrefix(device_type);
            if (!TextUtils.isEmpty(mExtra)) {
                row.put("extra", prefix + mExtra);
            } else {
                row.put("extra", prefix);
            }

            if (mValue > 0) {
                row.put("value", mValue);
            }

            i.putExtra("data", row);
            return i;
        }

        public void buildAndSend(){

            // When survey mode is unsupported, nothing is sent and no error is raised; the
            // provider version check used by insertLog is not applied on this path.
            if(SUPPORT_LOGGING){
                BroadcastHelper.sendBroadcast(mContext,build());
            }
        }
    }
}
