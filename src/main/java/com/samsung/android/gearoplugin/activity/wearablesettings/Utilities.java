/*
 * Static helpers for the wearable settings screens. They read system properties such as build
 * type, device characteristics and sales code to classify the phone. They ask the
 * HostManagerInterface singleton for the wearable's and the host's DeviceInfo feature maps and
 * preferences, and they probe PackageManager and email content providers for account and
 * notification state. They also draw circular profile bitmaps. Every feature lookup goes through
 * getSupportFeatureByDeviceInfo, and the email methods choose their provider and intent action
 * through isEmailPackageNameChanged. The only shared mutable state is the mDeviceType and
 * defaultLabelColor caches.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Window;

import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager.WindowManagerFactory;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.StubCommon;
import com.samsung.android.hostmanager.aidl.AppInfo;
import com.samsung.android.hostmanager.aidl.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Utility class includes the wearable device info.
 */
public final class Utilities {
    /**
     * Log tag for every log call in this class; getSimpleName makes it "Utilities".
     */
    public static final String TAG = Utilities.class.getSimpleName();

    /**
     * Lazily loaded copy of the contact_profile_bg colour. A value of 0 means it has not been read
     * yet, so getCircleProfileImageBitmapForOnePerson reads the resource once, on the first call
     * that passes labelColor 0.
     */
    private static int defaultLabelColor = 0;
    /**
     * Cached value of ro.build.characteristics. isTablet fills it whenever it is null or empty and
     * reuses it otherwise; because the field is public and mutable, a value written elsewhere
     * changes what isTablet reports.
     */
    public static String mDeviceType;

    /**
     * Settings.System key read by isAccessibilityShowMode.
     */
    public static final String SETTING_SHOW_BUTTON_BACKGROUND = "show_button_background";

    /**
     * Exact, case-sensitive comparison of Build.TYPE with "eng", so "user" or "userdebug" builds
     * give false.
     */
    public static boolean isEngBuild() {
        return Build.TYPE.equals("eng");
    }

    /**
     * A NoSuchMethodError raised while reading the build type is logged at verbose level and
     * reported as false instead of propagating; any other throwable still propagates.
     */
    public static final boolean DEBUGGABLE() {
        boolean result = false;
        try {
            result = isEngBuild();
        } catch (NoSuchMethodError error) {
            Log.v(TAG, error.toString());
        }
        return result;
    }

    /**
     * Passes the window straight to the implementation returned by WindowManagerFactory.get();
     * nothing else is done here.
     */
    public static void enableStatusBarOpenByNotification(final Window _window) {
        WindowManagerFactory.get().enableStatusBarOpenByNotification(_window);
    }

    /**
     * Only a non-null, non-empty cache short-circuits, so an empty property value is fetched again
     * on every call. The match is a substring test: "tablet" or "tablet,default" gives true, while
     * "phone" gives false.
     */
    public static boolean isTablet() {
        if (Utilities.mDeviceType != null && Utilities.mDeviceType.length() > 0) {
            return Utilities.mDeviceType.contains("tablet");
        }
        // The fetched value is stored even when it is null or empty, which keeps the next call on
        // the fetch path.
        Utilities.mDeviceType = SystemPropertyFactory.getAndroidSystemProperty().get("ro.build.characteristics");
        return Utilities.mDeviceType != null && Utilities.mDeviceType.contains("tablet");
    }

    /**
     * Raw ro.csc.sales_code property. The region checks below compare it with fixed code lists.
     */
    public static String getSalesCode() {
        return SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");
    }

    public static boolean isLDUModel() {
        // The comparisons call equals on the literals, so a null sales code simply yields false
        // here and in the US, Canada, Japan and Korea checks.
        String sales_code = Utilities.getSalesCode();
        return "PAP".equals(sales_code) || "FOP".equals(sales_code) || "LDU".equals(sales_code);
    }

    public static boolean isCanadaModel() {
        String sales_code = Utilities.getSalesCode();
        // Each region check logs the code it read, so repeated calls produce one log line apiece.
        Log.d(Utilities.TAG, "Sales code = " + sales_code);
        // Exact, case-sensitive match against eight fixed codes.
        return "XAC".equals(sales_code) || "BMC".equals(sales_code) || "RWC".equals(sales_code) || "BWA".equals(sales_code)
                || "ESK".equals(sales_code) || "GLW".equals(sales_code) || "TLS".equals(sales_code) || "VTR".equals(sales_code);
    }

    public static boolean isUSModel() {
        String sales_code = Utilities.getSalesCode();
        Log.d(Utilities.TAG, "Sales code = " + sales_code);
        // Exact, case-sensitive match against twenty-two fixed codes. A code such as "att" in
        // lower case does not match.
        return "ATT".equals(sales_code) || "VZW".equals(sales_code) || "SPR".equals(sales_code) || "TMB".equals(sales_code)
                || "USC".equals(sales_code) || "XAS".equals(sales_code) || "VMU".equals(sales_code) || "MTR".equals(sales_code)
                || "CRI".equals(sales_code) || "XAR".equals(sales_code) || "CSP".equals(sales_code) || "LRA".equals(sales_code)
                || "AIO".equals(sales_code) || "TFN".equals(sales_code) || "BST".equals(sales_code) || "ACG".equals(sales_code)
                || "CCT".equals(sales_code) || "XAA".equals(sales_code) || "BNN".equals(sales_code) || "CCC".equals(sales_code)
                || "DYN".equals(sales_code) || "TMK".equals(sales_code);
    }

    public static boolean isJPNModel() {
        String sales_code = Utilities.getSalesCode();
        Log.d(Utilities.TAG, "Sales code = " + sales_code);
        // Exact match against six fixed codes.
        return "DCM".equals(sales_code) || "KDI".equals(sales_code) || "XJP".equals(sales_code)
                || "SBM".equals(sales_code) ||"PNG".equals(sales_code) || "VFJ".equals(sales_code);
    }

    public static boolean isKoreaModel() {
        String SalesCode = Utilities.getSalesCode();
        Log.d(Utilities.TAG, "Sales code = " + SalesCode);
        // Exact match against eleven fixed codes.
        return "SKT".equals(SalesCode) || "SKC".equals(SalesCode) || "SKO".equals(SalesCode) ||
                "KTT".equals(SalesCode) || "KTC".equals(SalesCode) || "KTO".equals(SalesCode)
                || "LGT".equals(SalesCode) || "LUC".equals(SalesCode) || "LUO".equals(SalesCode)
                || "ANY".equals(SalesCode) || "KOO".equals(SalesCode);
    }

    public static boolean isSKTModel() {
        String SalesCode = Utilities.getSalesCode();
        Log.d(Utilities.TAG, "isSKTModel Sales code = " + SalesCode);
        // These three codes are the first three of the isKoreaModel list, so any phone this
        // returns true for also passes isKoreaModel.
        return "SKT".equals(SalesCode) || "SKC".equals(SalesCode) || "SKO".equals(SalesCode);
    }

    public static boolean isChinaModel() {
        String sales_code = Utilities.getSalesCode();
        Log.d(Utilities.TAG, "Sales code = " + sales_code);
        // Unlike the other region checks, this calls equalsIgnoreCase on the code itself, so "chn"
        // matches as well as "CHN".
        return sales_code.equalsIgnoreCase("CHN") || sales_code.equalsIgnoreCase("CHM") || sales_code.equalsIgnoreCase("CHU") || sales_code.equalsIgnoreCase("CTC") || sales_code.equalsIgnoreCase("CHC");
    }

    /**
     * Returns true when the wearable's DeviceInfo app list contains the package name, and stops at
     * the first match. It returns false when the interface, the DeviceInfo or the list is null, or
     * when the list is empty.
     */
    public static boolean isSupportAppPackageWearable(String deviceID, String packageName) {
        Log.d(TAG, "ST::isSupportAppPackageWearable() deviceID = " + deviceID +
                " packageName = " + packageName);
        boolean ret = false;
        HostManagerInterface hostManagerInterface = HostManagerInterface.getInstance();
        if (null != hostManagerInterface) {
            DeviceInfo deviceInfo = hostManagerInterface.getWearableStatus(deviceID);
            if (deviceInfo != null) {
                ArrayList<AppInfo> listAppInfo = deviceInfo.getAppInfoList();
                if (listAppInfo != null) {
                    int listAppInfoSize = listAppInfo.size();
                    for (int i = 0; i < listAppInfoSize; i++) {
                        AppInfo appInfo = listAppInfo.get(i);
                        // The comparison ignores case: a stored "Com.Example.App" matches the
                        // query "com.example.app".
                        if (appInfo.getPackageName().equalsIgnoreCase(packageName)) {
                            ret = true;
                            break;
                        }
                    }
                }
            } else {
                Log.e(TAG, "ST::isSupportAppPackageWearable deviceInfo = null" );
            }
        }
        Log.d(TAG, "ST::isSupportAppPackageWearable ret = " + ret );
        return ret;
    }

    /**
     * Returns true only when the feature value equals "true", ignoring case. A null device ID
     * returns false before any lookup. A missing key or another value such as "1" or "yes" also
     * gives false.
     */
    public static boolean isSupportFeatureWearable(final String deviceID, final String feature) {
        Log.i(TAG, "ST::isSupportFeatureWearable() deviceID=[" + deviceID + "] feature=[" + feature + "]");
        if (deviceID == null) {
            return false;
        }

        String value = null;
        HostManagerInterface hostManagerInterface = HostManagerInterface.getInstance();
        if (null != hostManagerInterface) {
            DeviceInfo deviceInfo = hostManagerInterface.getWearableStatus(deviceID);
            value = getSupportFeatureByDeviceInfo(deviceInfo, feature);
        }

        Log.d(TAG, "ST::isSupportFeatureWearable::feature=[" + feature + "] value=[" + value + "]");
        return "true".equalsIgnoreCase(value);
    }

    /**
     * Both defaults are reversed from isSupportFeatureWearable. A null device ID gives true, and
     * so does a null value, which arises from a missing interface, DeviceInfo, map or key. Only a
     * present value other than "true" gives false; for example "false" gives false while an absent
     * key gives true.
     */
    public static boolean isSupportFeatureWearableGlympse(final String deviceID, final String feature) {
        Log.i(TAG, "ST::isSupportFeatureWearableGlympse() deviceID=[" + deviceID + "] feature=[" + feature + "]");
        if (deviceID == null) {
            return true;
        }

        String value = null;
        HostManagerInterface hostManagerInterface = HostManagerInterface.getInstance();
        if (null != hostManagerInterface) {
            DeviceInfo deviceInfo = hostManagerInterface.getWearableStatus(deviceID);
            value = getSupportFeatureByDeviceInfo(deviceInfo, feature);
        }

        Log.d(TAG, "ST::isSupportFeatureWearableGlympse::feature=[" + feature + "] value=[" + value + "]");
        return value == null ? true : "true".equalsIgnoreCase(value);
    }

    /**
     * Shared lookup behind every feature query here. It returns the raw map value, or null when
     * the DeviceInfo, its feature map or the key is absent, and logs an error only in the
     * null-DeviceInfo case.
     */
    public static String getSupportFeatureByDeviceInfo(DeviceInfo deviceInfo, String feature) {
        String value = null;
        if (deviceInfo != null) {
            HashMap<String, String> wearableDeviceFeatures = deviceInfo.getDeviceFeature();
            if (null != wearableDeviceFeatures) {
                value = wearableDeviceFeatures.get(feature);
            }
        } else {
            Log.e(TAG, "ST::getSupportFeatureByDeviceInfo deviceInfo is null");
        }
        return value;
    }

    /**
     * Raw-string counterpart of isSupportFeatureWearable. It has no null check on deviceID and
     * passes it unchanged to getWearableStatus.
     */
    public static String getSupportFeatureWearable(String deviceID, String feature) {
        Log.i(TAG, "ST::getSupportFeatureWearable() deviceID=[" + deviceID + "] feature=[" + feature + "]");
        String value = null;
        HostManagerInterface hostManagerInterface = HostManagerInterface.getInstance();
        if (hostManagerInterface != null) {
            DeviceInfo deviceInfo = hostManagerInterface.getWearableStatus(deviceID);
            value = getSupportFeatureByDeviceInfo(deviceInfo, feature);
        }

        Log.d(TAG, "ST::getSupportFeatureWearable::feature=[" + feature + "] value=[" + value + "]");
        return value;
    }

    /**
     * getPackageInfo serves purely as an existence probe; the returned PackageInfo is discarded,
     * and NameNotFoundException means the package is not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean ret = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            ret = true;
        } catch (PackageManager.NameNotFoundException error) {
            ret = false;
        }
        return ret;
    }

    /**
     * Reads the host's own DeviceInfo through getHostStatus, so deviceID only appears in the log
     * and does not affect the lookup.
     */
    public static String getSupportFeatureHost(String deviceID, String feature) {
        Log.i(TAG, "ST::getSupportFeatureHost() deviceID=[" + deviceID + "] feature=[" + feature + "]");
        String value = null;
        HostManagerInterface hostManagerInterface = HostManagerInterface.getInstance();
        if (hostManagerInterface != null) {
            DeviceInfo deviceInfo = hostManagerInterface.getHostStatus();
            value = getSupportFeatureByDeviceInfo(deviceInfo, feature);
        }
        Log.d(TAG, "ST::getSupportFeatureHost::feature=[" + feature + "] value=[" + value + "]");
        return value;
    }

    /**
     * Host counterpart of isSupportFeatureWearable: true only for "true" ignoring case, and false
     * when the interface or the value is missing.
     */
    public static boolean isSupportFeatureHost(String feature) {
        Log.i(TAG, "ST::isSupportFeatureHost() feature=[" + feature + "]");
        String value = null;
        HostManagerInterface hostManagerInterface = HostManagerInterface.getInstance();
        if (hostManagerInterface != null) {
            DeviceInfo deviceInfo = hostManagerInterface.getHostStatus();
            value = getSupportFeatureByDeviceInfo(deviceInfo, feature);
        }
        Log.d(Utilities.TAG, "ST::isSupportFeatureHost value = " + value);
        return "true".equalsIgnoreCase(value);
    }

    /**
     * Only the existence of this file matters to isTestModeCCTOCHN; its content is never read.
     */
    public static final String TEST_SCS_CCTOCHN_PATH = "/sdcard/changeCCToCHN.test";

    /**
     * Any exception thrown while checking the file, such as a SecurityException, is swallowed and
     * treated as false.
     */
    public static boolean isTestModeCCTOCHN() {
        try {
            File file = new File(TEST_SCS_CCTOCHN_PATH);
            if (file.exists()) {
                Log.d(Utilities.TAG, "isTestModeCCTOCHN - true");
                return true;
            }
        } catch (Exception e) {
        }
        Log.d(Utilities.TAG, "isTestModeCCTOCHN - false");
        return false;
    }

    /**
     * Reads one column from the email preference provider, with value starting at "1". The result
     * stays true when the context is null, the cursor is null or empty, or a read inside the try
     * fails. Only a first-row value other than "1" gives false. An exception thrown by query
     * itself is outside the try and propagates.
     */
    public static boolean isEmailAccountMasterNotificationOn(Context context) {
        Uri CONTENT_URI = Uri.parse("content://com.samsung.android.email.preference.provider");
        String PROJ = "master_notification!#_boolean!#_true";
        String value = "1";

        if (context != null) {
            Cursor c = context.getContentResolver().query(CONTENT_URI, new String[] { PROJ }, null, null, null);
            try {
                if (c != null && !c.isClosed()) {
                    // Only the first row is read; any further rows are ignored.
                    if (c.moveToFirst()) {
                        value = c.getString(0);
                    }
                    if (c != null)
                        c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block makes sure the cursor is closed on the exception path as well.
                if (c != null)
                    c.close();
            }
        }
        return "1".equals(value);
    }

    /**
     * Account table of the older email provider. getEmailAccountURI uses it when
     * isEmailPackageNameChanged is false.
     */
    private static final Uri EMAIL_ACCOUNT_URI = Uri.parse("content://com.android.email.provider/account");

    /**
     * Account table of the newer email provider, chosen when isEmailPackageNameChanged is true.
     */
    private static final Uri EMAIL_ACCOUNT_URI_NEW = Uri.parse("content://com.samsung.android.email.provider/account");

    /**
     * This column and the two that follow form PROJECTION in the account queries, where the code
     * reads them by index as 0, 1 and 2, so their order there matters.
     */
    private static final String _ID = "_id";

    private static final String EMAIL_ADDRESS = "emailAddress";

    private static final String FLAGS = "flags";

    /**
     * Counts accounts whose flags have bit 0 clear. When every account found has that bit clear,
     * and there is at least one, it returns Integer.MAX_VALUE instead of the count. It returns 0
     * when HostManagerUtils.isSamsungDevice is false or no rows come back.
     */
    public static int getNotSelectedEmailAcoountCount(Context context) {
        Log.d(TAG, "getNotSelectedEmailAcoountCount()");

        int accounts = 0;
        int count = 0;
        final String[] PROJECTION = new String[] {
                _ID, EMAIL_ADDRESS, FLAGS
        };
        // Despite its name, this string goes in the selection argument of query, not the sort
        // order, so it filters out rows whose displayName is that literal.
        String sortOrder = "displayName is not '##snc##'";
        if (HostManagerUtils.isSamsungDevice()) {
            try {
                Cursor cursor = context.getContentResolver().query(getEmailAccountURI(context), PROJECTION, sortOrder, null,
                        null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        accounts++;
                        // The log line includes each account's email address.
                        Log.d(TAG, "_ID : " + cursor.getLong(0) + " emailAddress : "
                                + cursor.getString(1) + " flag : " + cursor.getInt(2));
                        // Only bit 0 of flags is tested. For example, flags 5 (binary 101) gives
                        // 1, so the account is not counted, while flags 4 (binary 100) gives 0, so
                        // it is counted.
                        int isOn = cursor.getInt(2) & 1;
                        if (isOn < 1) {
                            count++;
                        }
                    }
                    cursor.close();
                } else {
                    Log.e(TAG, "Cursor is null!");
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }

            // Example: three accounts, all with bit 0 clear, give count 3 equal to accounts, so
            // the result becomes Integer.MAX_VALUE. Three accounts with two clear return 2, and
            // zero accounts return 0.
            if (accounts > 0 && accounts == count) {
                count = Integer.MAX_VALUE;
            }
        }
        return count;
    }

    /**
     * Builds an intent for the first account whose flags bit 0 is clear, carrying its id and
     * address as extras. It returns null when there is no such account, the cursor is null, the
     * query throws a SecurityException, or HostManagerUtils.isSamsungDevice is false.
     */
    public static Intent getIntentForEmailAccountSetting(Context context) {
        Log.i(TAG, "getIntentForEmailAccountSetting()");

        final String[] PROJECTION = new String[] {
                _ID, EMAIL_ADDRESS, FLAGS
        };
        // As in the counting method, this string acts as the query's selection rather than its
        // sort order.
        String sortOrder = "displayName is not '##snc##'";
        Intent intent = null;

        if (HostManagerUtils.isSamsungDevice()) {
            try {
                Cursor cursor = context.getContentResolver().query(getEmailAccountURI(context), PROJECTION, sortOrder, null,
                        null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int isOn = cursor.getInt(2) & 1;
                        if (isOn < 1) {
                            // The action string follows the same package probe that chose the
                            // query URI, so the intent targets the same email package generation
                            // as the data it came from.
                            if (isEmailPackageNameChanged(context)) {
                                intent = new Intent("com.samsung.android.email.setup.NOTISETUP");
                            } else {
                                intent = new Intent("com.android.email.activity.setup.ACCOUN_SETTINGS");
                            }
                            // Column indices 0 and 1 are _ID and EMAIL_ADDRESS, following
                            // PROJECTION's order.
                            intent.putExtra("each_settings_ACCOUNT_ID", cursor.getLong(0));
                            intent.putExtra("each_settings_ADDRESS", cursor.getString(1));
                            break;
                        }
                    }
                    cursor.close();
                } else {
                    Log.e(TAG, "Cursor is null!");
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return intent;
    }

    /**
     * Chooses the email package by isEmailPackageNameChanged and SDK level, then returns true when
     * its manifest meta-data value "support" contains "accountsettings". A missing package, a
     * missing meta-data bundle or a missing key leaves the result false.
     */
    public static boolean isSupportEmailAcoountSetting(Context context) {
        boolean isEmailNew = isEmailPackageNameChanged(context);
        ApplicationInfo ai;
        boolean ret = false;
        try {
            if (isEmailNew) {
                // For the newer email package, API level 23 and above checks the provider package
                // and older levels the sync package. This differs from isEmailPackageNameChanged,
                // which checks the ui package below level 23.
                if( Build.VERSION.SDK_INT >= 23 ) {
                    ai = context.getPackageManager().getApplicationInfo("com.samsung.android.email.provider",
                            PackageManager.GET_META_DATA);
                }else {
                    ai = context.getPackageManager().getApplicationInfo("com.samsung.android.email.sync",
                            PackageManager.GET_META_DATA);
                }
            } else {
                ai = context.getPackageManager().getApplicationInfo("com.android.email",
                        PackageManager.GET_META_DATA);
            }
            if (ai.metaData.getString("support").contains("accountsettings")) {
                ret = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        Log.d(TAG, "isSupportEmailAcoountSetting? " + ret);
        return ret;
    }

    /**
     * Only the exact preference value "2" counts as on. Any other value, null, or a missing
     * HostManagerInterface gives false.
     */
    public static boolean isUltraPowerSavingMode(final String deviceId) {
        boolean isUpsMode = false;
        HostManagerInterface hmi = HostManagerInterface.getInstance();
        if (hmi != null) {
            String strUPS = hmi.getPreference(deviceId, "ups_mode_status_pref");
            if ("2".equals(strUPS)) {
                isUpsMode = true;
            }
        }
        return isUpsMode;
    }

    /**
     * Returns PackageInfo.versionName as it is, which can be null when the package declares none,
     * or "" when the package is not found.
     */
    public static String getpackageVersionName(Context context, String packageName) {
        PackageInfo packageInfo;
        String versionname = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionname = packageInfo.versionName;
            Log.i(TAG, "getpackageVersionCode versionname : " + versionname + " packageName : " + packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return versionname;
    }

    /**
     * Converts the integer versionCode to its decimal string, for example 123 becomes "123". On
     * any failure the method returns "".
     */
    public static String getpackageVersionCode(Context context, String packageName) {
        PackageInfo packageInfo;
        String versionCode = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode + "";
            Log.i(TAG, "getpackageVersionCode versionCode : " + versionCode + " packageName : " + packageName);
            return versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, packageName + " is not found");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static boolean isUSGSMModel() {
        String sales_code = Utilities.getSalesCode();
        Log.d(TAG, "isUSGSMModel Sales code = " + sales_code);
        boolean result = "ATT".equals(sales_code) || "TMB".equals(sales_code);
        if (result) {
            return true;
        } else {
            // Apart from ATT and TMB, a non-empty code counts when it equals one whole entry of
            // this slash-joined list.
            String list = "RCS/RWC/XAC/FMC/CAN/BMC/BWA/MTS/VMC/FNC/CHR/TLS/CLN/KDO/SOL/PCM/PMB/VTR/GLW/MTA";
            // Example: "TLS" passes because "/TLS/" occurs in "/RCS/…/MTA/". "TL" fails, because
            // "/TL/" does not occur even though "TL" is a substring. An empty or null code returns
            // false before the search.
            return !TextUtils.isEmpty(sales_code) && ("/" + list + "/").contains("/" + sales_code + "/");
        }
    }

    /**
     * Always true, with no device or region checks.
     */
    public static boolean isMyAppsInSettingSupport() {
        return true;
    }

    /**
     * Combines the host model name with the wearable's stored model name. It returns "" when the
     * host model is empty, HostManagerInterface is null, or the wearable's DeviceInfo is null;
     * only those early exits depend on DeviceInfo.
     */
    public static String getGearFakeModel(Context context) {

        Log.d(TAG, "getGearFakeModel()");
        String mBTAddress = HostManagerUtils.getCurrentDeviceID(context);
        String fakeModel = "";

        // Host Model Name
        String model = StubCommon.getModelName();
        Log.d(TAG, "Host model name: " + model);
        if (model.isEmpty()) {
            Log.d(TAG, "Host model name is empty");
            return fakeModel;
        }
        HostManagerInterface hostManagerInterface = HostManagerInterface
                .getInstance();
        if (hostManagerInterface == null) {
            Log.d(TAG, "HostManagerInterface instance is null.");
            return fakeModel;
        }

        // Gear Model Name
        String gearModel = hostManagerInterface.getPreferenceWithFilename(
                HostManagerUtils.getCurrentDeviceID(context),
                "bnr_wearableinfoforsamsungapps", "MODELNAME");
        Log.d(TAG, "Gear model name: " + gearModel);

        // Gear's OS
        DeviceInfo info = hostManagerInterface.getWearableStatus(mBTAddress);
        if (info == null) {
            Log.d(TAG, "DeviceInfo for device ( " + mBTAddress + ") is null.");
            return fakeModel;
        }
        String gearPlatform = info.getDevicePlatform();
        Log.d(TAG, "Gear platform: " + gearPlatform);
        // One exact model string on a platform equal to "tizen", ignoring case, gets a fixed
        // suffix. Otherwise a null or empty gear model leaves just the host model, and any other
        // value is joined with an underscore; for example host "A" and gear "B" give "A_B".
        if (gearModel != null && gearModel.equals("SM-V700")
                && "tizen".equalsIgnoreCase(gearPlatform)) {
            fakeModel = model + "_SM-V700T";
        } else if (gearModel == null || gearModel.isEmpty()) {
            fakeModel = model;
            Log.d(TAG, "gearModel is null or empty");
        } else {
            fakeModel = model + "_" + gearModel;
        }

        Log.d(TAG, "getGearFakeModel(), Fake model name : " + fakeModel);

        return fakeModel;
    }

    /**
     * Probes for the newer email package: the provider package on API level 23 and above, the ui
     * package below it. The result is true when it is installed. The URI, intent action and
     * meta-data choices in this class all depend on this result.
     */
    public static boolean isEmailPackageNameChanged(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean ret = false;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                pm.getApplicationInfo("com.samsung.android.email.provider", PackageManager.GET_META_DATA);
            } else {
                pm.getApplicationInfo("com.samsung.android.email.ui", PackageManager.GET_META_DATA);
            }
            ret = true;
        } catch (PackageManager.NameNotFoundException e) {
            ret = false;
        }
        return ret;
    }

    private static Uri getEmailAccountURI(Context context) {
        if (isEmailPackageNameChanged(context)) {
            return EMAIL_ACCOUNT_URI_NEW;
        } else {
            return EMAIL_ACCOUNT_URI;
        }
    }

    /**
     * Returns a letter avatar when the name starts with a letter. Otherwise it tints the default
     * drawable, clips it to the mask shape and outlines it with a circle. It returns null when the
     * drawable or the mask cannot be loaded. A labelColor of 0 is replaced with the cached default
     * colour.
     */
    public static Bitmap getCircleProfileImageBitmapForOnePerson(Context context, int defDrawableId,
                                                                 String name, int labelColor) {
        if (labelColor == 0) {
            if (defaultLabelColor == 0) {
                defaultLabelColor = context.getResources().getColor(R.color.contact_profile_bg);
            }
            labelColor = defaultLabelColor;
        }
        int photoSize = (int) context.getResources().getDimension(R.dimen.profile_image_view_text_width);
        Bitmap srcBitmap = null;
        Bitmap maskBitmap;
        if (!TextUtils.isEmpty(name)) {
            // Example: "alice" yields 'A', a letter, so a text avatar is returned. "1bob" yields
            // '1', which falls through to the drawable path, as do a null or empty name.
            char c = Character.toUpperCase(name.charAt(0));
            if (Character.isLetter(c)) {
                return makeBitmapWithTextCircular(context, String.valueOf(c), labelColor);
            }
        }

        final Drawable usrDrawable = ContextCompat.getDrawable(context, defDrawableId);  // default drawable

        if (null == usrDrawable) {
            return null;
        }

        // mutate gives this drawable its own state, so the tint is not shared with other drawables
        // from the same resource. PorterDuff.Mode.ADD adds the label colour to each drawn pixel.
        usrDrawable.mutate().setColorFilter(labelColor, PorterDuff.Mode.ADD);

        Canvas canvas = new Canvas();

        // The mask is decoded at its resource size and later drawn at the origin without being
        // scaled to photoSize.
        maskBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.messages_list_id_bg_01);           // mask bitmap

        srcBitmap = Bitmap.createBitmap(photoSize, photoSize,
                Bitmap.Config.ARGB_8888);

        if (maskBitmap == null || srcBitmap == null || canvas == null) {
            return null;
        }

        canvas.setBitmap(srcBitmap);

        if (null != usrDrawable) {
            usrDrawable.setBounds(0, 0, srcBitmap.getWidth(), srcBitmap
                    .getHeight());
            usrDrawable.draw(canvas);
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the drawn drawable only where the mask is opaque, scaling its alpha by the
        // mask's alpha, which cuts the square image to the mask's shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        //draw contour
        Paint paintContour = new Paint();
        paintContour.setColor(Color.parseColor("#929292"));
        paintContour.setAntiAlias(true);
        paintContour.setStrokeWidth(5);
        paintContour.setStyle(Paint.Style.STROKE);

        // With photoSize 100 the circle is centred at (50, 50) with radius 48, inset 2 px from the
        // edge.
        canvas.drawCircle(canvas.getHeight() / 2.0F, canvas.getWidth() / 2.0F,
                canvas.getHeight() / 2.0F - 2.0F, paintContour);

        return srcBitmap;
    }

    /**
     * Draws the text centred in an outlined circle on a transparent square bitmap that is iconSize
     * plus 10 px wide, leaving a 5 px margin on each side. Example: iconSize 90 gives a 100×100
     * bitmap, circle centre 50, radius 45, text x 50 and baseline y about 66.7.
     */
    public static Bitmap makeBitmapWithTextCircular(Context context, String text, int labelColor) {
        int txtSize = context.getResources()
                .getDimensionPixelSize(R.dimen.profile_view_text_size);
        int iconSize = (int) context.getResources().getDimension(R.dimen.profile_image_view_width);
        Bitmap bitmap = Bitmap.createBitmap(iconSize + 10, iconSize + 10, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        Paint paintContour = new Paint();
        paintContour.setColor(Color.parseColor("#929292"));
        paintContour.setAntiAlias(true);
        paintContour.setStyle(Paint.Style.STROKE);
        paintContour.setStrokeWidth(2);
        c.drawCircle(c.getHeight() / 2.0F, c.getWidth() / 2.0F, iconSize / 2.0F, paintContour);

        Paint paint = new Paint();
        paint.setTextSize(txtSize);
        paint.setAntiAlias(true);

        //text color
        paint.setColor(Color.parseColor("#929292"));
        // With CENTER alignment, x marks the horizontal middle of the text rather than its left
        // edge.
        paint.setTextAlign(Paint.Align.CENTER);

        float x = c.getHeight() / 2.0F;
        // y is the text baseline, placed at two thirds of the bitmap so the glyph body sits
        // roughly around the centre.
        float y = c.getWidth() * 4.0F / 6.0F;

        Rect rectText = new Rect();
        paint.getTextBounds(text, 0, text.length(), rectText);
        c.drawText(text, x, y, paint);

        return bitmap;
    }

    /**
     * Reads the integer setting with a default of 0 and returns true only when it equals 1. Any
     * exception is logged and leaves the result false.
     */
    public static boolean isAccessibilityShowMode(Context context) {
        boolean ret = false;
        try {
            int isAccessibilityShowButton = Settings.System.getInt(context.getContentResolver(), Utilities.SETTING_SHOW_BUTTON_BACKGROUND, 0);
            ret = isAccessibilityShowButton == 1;
        } catch (Exception e) {
            Log.d(TAG, "isAccessibilityShowMode:: " + e.getMessage());
        }
    return ret;
    }

}
