/*
 * Collects static helpers that read the connected wearable type from GearTypeFinder, the installed
 * health app's version code and the device country, and from these decide which sync features
 * apply. Most version checks go through getSHealthVersionCode, which returns -1 when the app
 * context is missing or the package is absent, so a missing app reads as a value below every
 * positive threshold, except in isSHealthSyncVersion, which tests for -1 first. The country is
 * resolved once per process by getCountryCode, cached in sCountryCode and copied into default
 * shared preferences, where isSupportDirectShare looks first. The remaining helpers post local
 * broadcasts, wake the screen, map logging codes, write a payload to external storage on a
 * background thread and compare dotted version strings.
 */
package com.samsung.accessory.goproviders.shealthproviders.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;
import com.samsung.android.sdk.healthconnectivity.HealthConnectivityLaunch;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FunctionUtil {
    public static final String TAG = "SHealth_Provider - FunctionUtil";

    private static final String CSC_COUNTRY_CODE_ON_OMC_DEVICE = "OX";
    /**
     * OMC country value that getCountryCode refuses as a fallback when the SIM card gives no
     * country.
     */
    private static final String OMC_COUNTRY_CODE_BEFORE_REGISTER = "SE";
    /**
     * Default shared-preferences key where getCountryCode stores its result and where
     * isSupportDirectShare looks first.
     */
    private static final String SP_COUNTRY_CODE = "health_provider_country_code";
    /**
     * Process-wide cache; once non-empty, getCountryCode returns it without reading any property,
     * SIM card or preference again.
     */
    private static String sCountryCode;
    /**
     * Guards the SIM fallback and the preference write in getCountryCode's finally block.
     */
    private static final Object sLockObject = new Object();

    private static String mCurrentPluginName = null;

    /**
     * Upper-case CSC country values that getCountryCode rewrites to "KR"; a lower-case "ww" also
     * matches because the value is upper-cased before the lookup.
     */
    private static final List<String> KOR_LIST = new ArrayList<String>() {{
        add("KO");
        add("KR");
        add("WW");
    }};

    /**
     * Logs the time since the previous call and moves the shared sync index through a 2 to 17
     * cycle: from 17 it goes back to 2, otherwise it adds one. For example, with syncIndex 5 it
     * logs the gap under "4 ~ 5" and leaves 6, and after 17 the next range logged is "1 ~ 2".
     */
    public static void showTimeGap() {
        long time = System.currentTimeMillis();
        long previousTime = ShealthProvidersSettingVariables.previousTime;
        long gap = time - previousTime;
        // Stored before logging so that the next call measures from this one.
        ShealthProvidersSettingVariables.previousTime = time;
        String pattern = "mm:ss.SSS";
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        String result_time = dateFormat.format(gap);
        WLOG.d("Performance", ShealthProvidersSettingVariables.syncIndex
                + " index Time : " + time);
        WLOG.d("Performance", (ShealthProvidersSettingVariables.syncIndex - 1)
                + " ~ "
                + ShealthProvidersSettingVariables.syncIndex
                + " time gap : " + result_time);

        if (ShealthProvidersSettingVariables.syncIndex == 17)
            ShealthProvidersSettingVariables.syncIndex = 2;
        else {
            ShealthProvidersSettingVariables.syncIndex++;
        }
    }

    /**
     * Send data to internal.
     *
     * @param action contains action.
     */
    public static void sendDataToInternal(final String action) {

        WLOG.i(TAG, "sendDataToInternal(String) : Action = " + action);

        // Wraps the action in a new Intent with no extras and posts it through
        // LocalBroadcastManager, so only receivers registered with that manager in this process
        // get it; a null application context is logged and nothing is sent.
        Context appContext = ShealthProvidersApplication.getAppContext();

        if (appContext == null) {
            WLOG.e(TAG, "sendDataToInternal() : AppContext is Null");
        } else {
            Intent payloadToInternal = new Intent(action);
            // FLAG_INCLUDE_STOPPED_PACKAGES exists from API 12, so it is added only on those
            // versions.
            if (android.os.Build.VERSION.SDK_INT >= 12) {
                payloadToInternal.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(payloadToInternal);
        }

    }

    /**
     * Sends the caller's own Intent after the same checks, adding the flag to that Intent object
     * itself; a null Intent or a null or empty action is logged and dropped.
     */
    public static void sendDataToInternal(final Intent intent) {
        if (intent == null) {
            WLOG.e(TAG, "sendDataToInternal() : Intent is Null");
        } else {
            String action = intent.getAction();

            if (TextUtils.isEmpty(action)) {
                WLOG.e(TAG, "sendDataToInternal() : Action is Null");
            } else {
                WLOG.d(TAG, "sendDataToInternal(Intent) : Action = " + action);

                Context appContext = ShealthProvidersApplication.getAppContext();

                if (appContext == null) {
                    WLOG.e(TAG, "sendDataToInternal() : AppContext is Null");
                } else {
                    if (android.os.Build.VERSION.SDK_INT >= 12) {
                        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    }
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);

                }
            }
        }
    }

    /**
     * Launch S Health.
     *
     * @param context             contains context.
     * @param packageName         contains package name.
     * @param componentName       contains component name.
     * @param serviceControllerId contains service controller id.
     * @param deviceId            contains device id.
     * @param action              contains action.
     * @param destinationMenu     contains destination menu.
     */
    public static void launchShealth(final Context context, final String packageName,
                              final String componentName, final String serviceControllerId,
                              final String deviceId, final String action,
                              final String destinationMenu) throws Exception {
        // Every argument is passed unchanged to the SDK, and any exception it throws reaches the
        // caller through the throws clause.
        WLOG.i(TAG, "launchShealth()");
        // 1. Call Health Connectivity SDK for launch S Health
        HealthConnectivityLaunch.launchSamsungHealth(context, packageName, componentName,
                serviceControllerId,
                deviceId, action, destinationMenu);

    }

    /**
     * Check secure send feature is supported or not.
     *
     * @return true if supported.
     */
    public static boolean isSupportSecureSend() {

        // Starts as true, so any wearable type not listed in the switch, including 1003 and
        // unknown values, supports secure send; only types 0, 1000, 1001, 1002 and 1004 do not.
        boolean isSupport = true;

        int deviceType = GearTypeFinder.getInstance().getWearableType();

        switch (deviceType) {
            case 0:
            case 1000:
            case 1001:
            case 1002:
            case 1004:
                isSupport = false;
                break;
            default:
                break;
        }

        return isSupport;

    }

    /**
     * Check is support direct share.
     *
     * @param context contains context.
     * @return true if support.
     */
    public static boolean isSupportDirectShare(final Context context) {

        // Both flags must end true: the health package must have versionCode 4800000 or more, and
        // the country code must be non-empty and not CN in any letter case. A null context, a
        // missing PackageManager, a lookup exception or a lower version returns false before the
        // country is read.
        boolean isSupportVersion = false;
        boolean isSupportCountry = false;

        if (context == null) {
            WLOG.e(TAG, "isSupportDirectShare() : Context is Null");
        } else {
            PackageManager packageManager = context.getPackageManager();

            if (packageManager == null) {
                WLOG.e(TAG, "isSupportDirectShare() : PackageManager is Null");
                return false;
            } else {
                try {
                    // getPackageInfo throws NameNotFoundException when the package is absent, and
                    // the catch below turns that into false.
                    PackageInfo packageInfo = packageManager
                            .getPackageInfo("com.sec.android.app.shealth", 0);

                    if (packageInfo == null) {
                        WLOG.e(TAG, "isSupportDirectShare() : PackageInfo is Null");
                        return false;
                    } else {
                        if (packageInfo.versionCode >= 4800000) {
                            isSupportVersion = true;
                        } else {
                            WLOG.w(TAG, "isSupportDirectShare() : Lower version S Health");
                            return false;
                        }

                        WLOG.d(TAG, "isSupportDirectShare() : isSupportVersion = "
                                + isSupportVersion);
                    }

                } catch (Exception e) {
                    WLOG.e(TAG, e.toString());
                    return false;
                }
            }

            // A code stored by an earlier getCountryCode run is used first, so no reflection or
            // SIM query happens when one is present; the empty default means none is stored.
            SharedPreferences shared =
                    PreferenceManager.getDefaultSharedPreferences(context);

            String countryCode = null;
            if (shared != null) {
                countryCode = shared.getString(SP_COUNTRY_CODE, "");
            }
            if (countryCode == null || countryCode.isEmpty()) {
                // getCountryCode also writes its result back under SP_COUNTRY_CODE, so later calls
                // take the preference path.
                countryCode = getCountryCode(context);
                WLOG.d(TAG, "isSupportDirectShare() : CountryCode = " + countryCode);
            }
            // Example: a stored "cn" equals CN when case is ignored and gives false, while "KR"
            // gives true once the version check has passed.
            if (countryCode != null && !countryCode.isEmpty()) {
                if (countryCode != null && countryCode.compareToIgnoreCase("CN") != 0) {
                    isSupportCountry = true;
                }
                WLOG.d(TAG, "isSupportDirectShare() : isSupport = "
                        + (isSupportVersion && isSupportCountry));

                return isSupportVersion && isSupportCountry;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * True when a file named support_omc exists in the etc folder under the system root; nothing
     * is cached, so each call checks the file system again.
     */
    public static boolean isOMCDevice() {
        boolean bOmcDevice = false;
        File file = new File(Environment.getRootDirectory().getPath() + "/etc/", "support_omc");
        bOmcDevice = file.exists();
        return bOmcDevice;
    }

    /**
     * True only when the health app is installed and its version code is strictly below the given
     * version; -1 (no context or not installed) gives false. For version 3000000, an installed
     * 2500000 gives true and 3000000 gives false.
     */
    public static boolean isSHealthSyncVersion(final int version) {

        boolean isSyncWithShealth = false;

        final int shealthVersion = getSHealthVersionCode();

        if (shealthVersion == -1) {
            isSyncWithShealth = false;
        } else {
            if (shealthVersion < version) {
                isSyncWithShealth = true;
            }
        }

        return isSyncWithShealth;
    }

    /**
     * Check shealth sync status is active or not for gear.
     *
     * @return status.
     */
    public static int isShealthSyncStatusForGear() {

        // Maps the wearable type and the health app version code to a status: 1 is logged as
        // INACTIVE, 2 as NO_ORDERING, 3 as ORDERING and 4 as ACTIVE. Types 1000 to 1006 use the
        // fixed thresholds here, and other types use the minimum version from
        // Constants.DeviceInformation. A missing app gives -1, which is below every fixed
        // threshold, so those types get 1.
        int status;
        final int shealthVersion = getSHealthVersionCode();
        final int deviceType = GearTypeFinder.getInstance().getWearableType();

        switch (deviceType) {
            case 1000:
                WLOG.d(TAG, "isShealthSyncStatusForGear() : Gear 1");
                // Type 1000 has three bands: below 25000 gives 1, 25000 up to 2999999 gives 2, and
                // 3000000 or more gives 3, so 2600000 yields 2.
                if (shealthVersion < 25000) {
                    WLOG.d(TAG, "isShealthSyncStatusForGear() : SHealth < 2.5. INACTIVE");
                    status = 1;
                } else if (shealthVersion >= 25000 && shealthVersion < 3000000) {
                    WLOG.d(TAG, "isShealthSyncStatusForGear() : SHealth >= 2.5 && "
                            + "Shealth < 3.0. NO_ORDERING");
                    status = 2;
                } else if (shealthVersion >= 3000000) {
                    WLOG.d(TAG, "isShealthSyncStatusForGear() : SHealth >= 3.0. ORDERING");
                    status = 3;
                } else {
                    status = 1;
                }
                break;

            case 1001:
                WLOG.d(TAG, "isShealthSyncStatusForGear() : Gear 2");
                if (shealthVersion < 3000000) {
                    WLOG.d(TAG, "isShealthSyncStatusForGear() : SHealth < 3.0. INACTIVE");
                    status = 1;
                } else {
                    WLOG.d(TAG, "isShealthSyncStatusForGear() : SHealth >= 3.0. ACTIVE");
                    status = 4;
                }
                break;

            case 1002:
                WLOG.d(TAG, "isShealthSyncStatusForGear() : Gear S");
                if (shealthVersion < 3500000) {
                    WLOG.d(TAG, "isShealthSyncStatusForGear() : SHealth < 3.5. INACTIVE");
                    status = 1;
                } else {
                    WLOG.d(TAG, "isShealthSyncStatusForGear() : SHealth >= 3.5. ACTIVE");
                    status = 4;
                }
                break;

            case 1003:
                WLOG.d(TAG, "isShealthSyncStatusForGear() : Gear S2");
                if (shealthVersion < 3550000) {
                    WLOG.d(TAG, "isShealthSyncStatusForGear() : SHealth < 3.5.5. INACTIVE");
                    status = 1;
                } else {
                    WLOG.d(TAG, "isShealthSyncStatusForGear() : SHealth >= 3.5.5. ACTIVE");
                    status = 4;

                }
                break;

            case 1004:
                WLOG.d(TAG, "isShealthSyncStatusForGear() : Gear 2 Lite");
                if (shealthVersion < 4600035) {
                    WLOG.d(TAG, "isShealthSyncStatusForGear() : SHealth not support Lite. INACTIVE");
                    status = 1;
                } else {
                    WLOG.d(TAG, "isShealthSyncStatusForGear() : SHealth support Lite. ACTIVE");
                    status = 4;

                }
                break;

            case 1005:
                WLOG.d(TAG, "isShealthSyncStatusForGear() : Gear Fit2");

                if (shealthVersion < 4500000) {
                    WLOG.d(TAG, "isShealthSyncStatusForGear() : SHealth < 4.5. INACTIVE");
                    status = 1;
                } else {
                    WLOG.d(TAG, "isShealthSyncStatusForGear() : SHealth >= 4.5. ACTIVE");
                    status = 4;

                }
                break;

            case 1006:
                WLOG.d(TAG, "isShealthSyncStatusForGear() : Gear S3");

                if (shealthVersion < 4800000) {
                    WLOG.d(TAG, "isShealthSyncStatusForGear() : SHealth < 4.8. INACTIVE");
                    status = 1;
                } else {
                    WLOG.d(TAG, "isShealthSyncStatusForGear() : SHealth >= 4.8. ACTIVE");
                    status = 4;

                }
                break;

            default:
                // The first enum entry whose manager device type matches decides: 4 when the
                // version reaches its minimum, otherwise 1. That path returns at once and skips
                // the final log, and no match falls through to 1.
                for (Constants.DeviceInformation deviceInfo : Constants.DeviceInformation.values()) {
                    if (deviceType == deviceInfo.getManagerDeviceType()) {
                        WLOG.d(TAG, "isShealthSyncStatusForGear() ModelName : " + deviceInfo.getModelName());
                        status = (shealthVersion >= deviceInfo.getMinimumSupportedSamsungHealthVersion() ?
                                4 : 1);
                        WLOG.d(TAG, "isShealthSyncStatusForGear() : Status = " + status);
                        return status;
                    }
                }
                WLOG.e(TAG, "isShealthSyncStatusForGear() invalid manager device type : " + deviceType);
                status = 1;
                break;
        }

        WLOG.d(TAG, "isShealthSyncStatusForGear() : Status = " + status);

        return status;

    }

    /**
     * Check shealth sync status is active or not for gear1.
     *
     * @return the status
     */

    public static int isShealthSyncStatusForGear1() {

        // Uses the same three bands as type 1000 in isShealthSyncStatusForGear, but without
        // checking the wearable type; for example -1 yields 1 and 3000000 yields 3.
        int status;

        final int shealthVersion = getSHealthVersionCode();

        if (shealthVersion < 25000) {
            WLOG.d(TAG, "isShealthSyncStatusForGear1() : SHealth < 2.5. INACTIVE");
            status = 1;
        } else if (shealthVersion >= 25000 && shealthVersion < 3000000) {
            WLOG.d(TAG, "isShealthSyncStatusForGear1() : SHealth >= 2.5 && Shealth < 3.0. NO_ORDERING");
            status = 2;
        } else if (shealthVersion >= 3000000) {
            WLOG.d(TAG, "isShealthSyncStatusForGear1() : SHealth >= 3.0. ORDERING");
            status = 3;
        } else {
            status = 1;
        }

        return status;

    }

    /**
     * Check shealth update required or not.
     * -> Only Gear S
     */
    public static boolean isShealthUpdateRequired() {
        // True only for wearable type 1002 with a version code below 3400000; a missing app reads
        // as -1, so that case also reports an update as required.
        boolean isUpdate = false;

        final int shealthVersion = getSHealthVersionCode();
        final int deviceType = GearTypeFinder.getInstance().getWearableType();

        if (deviceType == 1002 && shealthVersion < 3400000) {
            isUpdate = true;
        }

        return isUpdate;

    }

    /**
     * Check Gear is UPS mode or not.
     */
    public static boolean isGearUltraPowerSavingMode() throws NullPointerException {
        // Reads the string under ups_mode_status_pref in the bnr_hm_shared_preference file,
        // defaulting to "0", and reports true only for 2. A stored string that is not a whole
        // number makes Integer.parseInt throw NumberFormatException to the caller, and a null
        // application context throws NullPointerException.
        boolean result = false;

        Context context = ShealthProvidersApplication.getAppContext();

        if (context == null) {
            throw new NullPointerException("Context is Null");
        } else {
            String key = "ups_mode_status_pref";
            SharedPreferences prefs = context.getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
            String upsValue = prefs.getString(key, "0");

            int value = Integer.parseInt(upsValue);
            WLOG.d(TAG, "isGearUltraPowerSavingMode() : value = " + value);

            if (value == 2) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Get S Health package status.
     *
     * @param context contains context.
     * @return the ShealthPackageStatus.
     */
    public static ShealthPackageStatus getShealthPackageStatus(final Context context)
            throws NullPointerException {

        // Only NameNotFoundException maps to UNINSTALLED; a null context throws
        // NullPointerException instead of returning a status.
        WLOG.i(TAG, "getShealthPackageStatus()");
        ShealthPackageStatus shealthPackageStatus;
        PackageManager pm;
        String targetPackageName = "com.sec.android.app.shealth";

        if (context == null) {
            throw new NullPointerException("Context is Null");
        } else {
            // 1. Get package manager
            pm = context.getPackageManager();

            try {
                pm.getApplicationInfo(targetPackageName,
                        PackageManager.GET_META_DATA);
                shealthPackageStatus = ShealthPackageStatus.INSTALLED;
            } catch (PackageManager.NameNotFoundException e) {
                shealthPackageStatus = ShealthPackageStatus.UNINSTALLED;
            }
        }

        return shealthPackageStatus;
    }

    /**
     * Resolves the country once per process. A non-OMC device takes ro.csc.countryiso_code unless
     * it is OX, mapping KO, KR and WW to KR. When that leaves nothing, a ready SIM card supplies
     * its country, and an OMC device then falls back to persist.omc.countryiso_code unless that
     * value is SE. Every call that misses the cache writes the result to preferences, even when
     * the result is null, and the method returns an empty string when nothing was found.
     */
    public static String getCountryCode(final Context context) {
        if (sCountryCode != null && !sCountryCode.isEmpty()) {
            return sCountryCode;
        } else {
            String sCountryCodeByOMC = null;
            try {
                // android.os.SystemProperties is hidden from the public SDK, so it is reached by
                // reflection; any failure here is caught below, and the SIM lookup in the finally
                // block then decides.
                Class<?> cl = Class.forName("android.os.SystemProperties");
                Method method = cl.getDeclaredMethod("get", String.class);

                if (isOMCDevice()) {
                    // OMC country code, only used when the SIM card gives none
                    sCountryCodeByOMC = (String) method.invoke(null, "persist.omc.countryiso_code");
                } else {
                    // CSC Country code
                    sCountryCodeByOMC = (String) method.invoke(null, "ro.csc.countryiso_code");
                    // An OX CSC gives no usable country; the SIM card country code is used instead.
                    if (!CSC_COUNTRY_CODE_ON_OMC_DEVICE.equalsIgnoreCase(sCountryCodeByOMC)) {
                        // Example: the value "ww" is upper-cased to WW, found in KOR_LIST and
                        // stored as KR, while "us" is stored as given, since only the SIM path
                        // upper-cases.
                        if (sCountryCodeByOMC != null && !sCountryCodeByOMC.isEmpty()
                                && KOR_LIST.contains(sCountryCodeByOMC.toUpperCase())) {
                            sCountryCodeByOMC = "KR";
                        }
                        sCountryCode = sCountryCodeByOMC;
                    }
                }
            } catch (Exception e) {
                WLOG.e(TAG, "exception occurs by " + e);
            } finally {
                // Runs even after an exception, so the SIM fallback and the preference write
                // happen on every call that misses the cache.
                synchronized (sLockObject) {
                    SharedPreferences shared =
                            PreferenceManager.getDefaultSharedPreferences(context);

                    if (sCountryCode == null || sCountryCode.isEmpty()) {

                        TelephonyManager telMgr = (TelephonyManager) context.
                                getSystemService(Context.TELEPHONY_SERVICE);
                        // The SIM card is read only in SIM_STATE_READY; in any other state
                        // sCountryCode stays empty and the caller gets an empty string.
                        if (null != telMgr && TelephonyManager.SIM_STATE_READY ==
                                telMgr.getSimState()) {
                            sCountryCode = telMgr.getSimCountryIso();
                            // Fall back to the OMC country code when the SIM card has none
                            if ((sCountryCode == null || sCountryCode.isEmpty()) &&
                                    isOMCDevice() && !OMC_COUNTRY_CODE_BEFORE_REGISTER.equalsIgnoreCase(sCountryCodeByOMC)) {
                                sCountryCode = sCountryCodeByOMC;
                                WLOG.d(TAG, "country code is set by OMC : " + sCountryCode);
                            }

                            if (sCountryCode != null && !sCountryCode.isEmpty()) {
                                sCountryCode = sCountryCode.toUpperCase();
                            } else {
                                WLOG.e(TAG, "Fail to get country code.");
                            }
                        }
                    }

                    // commit() writes synchronously while sLockObject is held, storing even a null
                    // or empty result from this call.
                    shared.edit().putString(SP_COUNTRY_CODE, sCountryCode).commit();

                    WLOG.d(TAG,
                            "finally country code:" + sCountryCode);
                }
            }
            // Turns null into an empty string, so callers test isEmpty rather than null.
            return sCountryCode != null && !sCountryCode.isEmpty() ? sCountryCode : "";
        }
    }

    /**
     * The Constants.DeviceInformation table is checked first and wins over the switch, returning
     * its model name without the final log. Types 1000 to 1006 fall back to fixed names, with 1001
     * and 1004 sharing one, and any other type yields Unknown.
     */
    public static String getConnectedDeviceName() {
        String deviceName;
        int deviceType = GearTypeFinder.getInstance().getWearableType();

        for (Constants.DeviceInformation deviceInfo : Constants.DeviceInformation.values()) {
            if (deviceType == deviceInfo.getManagerDeviceType()) {
                deviceName = deviceInfo.getModelName();
                return deviceName;
            }
        }

        switch (deviceType) {
            case 1000:
                deviceName = "GALAXY Gear";
                break;

            case 1001:
                deviceName = "Gear 2";
                break;

            case 1002:
                deviceName = "Gear S";
                break;

            case 1003:
                deviceName = "Gear S2";
                break;

            case 1004:
                deviceName = "Gear 2";
                break;

            case 1005:
                deviceName = "Gear Fit2";
                break;

            case 1006:
                deviceName = "Gear S3";
                break;
            default:
                deviceName = "Unknown";
                break;
        }

        WLOG.d(TAG, "getConnectedDeviceName() : DeviceName = " + deviceName);

        return deviceName;
    }

    /**
     * Drops everything from the first " (" on, so "Watch (A1B2)" becomes "Watch"; a name without
     * that marker, an empty string or null comes back unchanged.
     */
    public static String getModelName(final String bluetoothName) {
        String newBluetoothName = bluetoothName;
        WLOG.i(TAG, "getModelName() : bluetoothName = " + newBluetoothName);

        if (!TextUtils.isEmpty(newBluetoothName)) {
            int index = newBluetoothName.indexOf(" (");

            if (index != -1) {
                newBluetoothName = newBluetoothName.substring(0, index);
            }
        }

        return newBluetoothName;
    }

    /**
     * Compares the version code strictly against a threshold that depends on the API level:
     * 5750000 above API 24 and 5760000 otherwise. For example, 5755000 passes on API 26 but not on
     * API 23, and a missing app at -1 never passes.
     */
    public static boolean isSupportHealthConnectivity() {
        int shealthVer = getSHealthVersionCode();
        int verCodeStandard;
        int osVersion = Build.VERSION.SDK_INT;

        if (osVersion > 24) {
            WLOG.e(TAG, "isSupportHealthConnectivity() : Version is over O");
            verCodeStandard = 5750000;
        } else {
            verCodeStandard = 5760000;
        }

        return shealthVer > verCodeStandard;
    }

    /**
     * Strictly greater, so version 5790000 itself returns false.
     */
    public static boolean isSupportRegisterAndSuspendedState() {
        return getSHealthVersionCode() > 5790000;
    }

    /**
     * Resolves the application context itself and returns -1 when that context is null or the
     * health package is not installed.
     */
    public static int getSHealthVersionCode() {
        Context appContext = ShealthProvidersApplication.getAppContext();
        int shealthSyncVersionCode = -1;
        if (appContext == null) {
            WLOG.e(TAG, "getSHealthVersionCode() : AppContext is Null");
        } else {
            shealthSyncVersionCode = getSHealthVersionCode(appContext);
        }

        return shealthSyncVersionCode;

    }


    /**
     * Only NameNotFoundException is caught; verCode stays -1 in that case and for a null context.
     */
    private static int getSHealthVersionCode(final Context context) {
        int verCode = -1;

        if (context == null) {
            WLOG.e(TAG, "getSHealthVersionCode() : Context is Null");
        } else {
            PackageManager pm = context.getPackageManager();

            try {
                PackageInfo info = pm.getPackageInfo("com.sec.android.app.shealth", 0);
                WLOG.d(TAG, "getSHealthVersionCode() : Version Code = " + String.valueOf(info.versionCode));
                WLOG.d(TAG, "getSHealthVersionCode() : Version Name = " + info.versionName);
                verCode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                WLOG.e(TAG, "getSHealthVersionCode() : NameNotFoundException = " + e.getMessage());
                e.printStackTrace();
            }
        }

        return verCode;
    }

    /**
     * Returns 0.0 when isShealthSyncStatusForGear reports 1. That status comes from the connected
     * wearable's type, while the table lookup and the switch below use the device argument. A
     * Constants.DeviceInformation entry for the device returns its protocol version directly;
     * otherwise fixed values per type apply, and unknown types give 0.0.
     */
    public static double getProtocolVersion(final int device) {
        double protocolVersion = 0.0;

        // status 1 inactive
        // status 4 activate and version and validate
        if (1 != isShealthSyncStatusForGear()) {

            int shealthVersion = getSHealthVersionCode();

            for (Constants.DeviceInformation deviceInfo : Constants.DeviceInformation.values()) {
                if (device == deviceInfo.getManagerDeviceType()) {
                    protocolVersion = deviceInfo.getSupportedProtocolVersion();
                    return protocolVersion;
                }
            }

            // version and device validate
            switch (device) {
                case 1002:
                    protocolVersion = 3.01;
                    break;
                case 1003:
                    // Type 1003 keeps 0.0 below 3550000; 3550000 to 3999999 gives 3.01, and
                    // 4000000 or more gives 4.01, so 4100000 yields 4.01.
                    if (shealthVersion >= 3550000 && shealthVersion < 4000000) {
                        protocolVersion = 3.01;
                    } else if (shealthVersion >= 4000000) {
                        protocolVersion = 4.01;
                    }
                    break;
                case 1005:
                    // Type 1005 uses 4.51 from 4800000 on and 4.01 for anything lower, including
                    // -1.
                    if (shealthVersion >= 4800000) {
                        protocolVersion = 4.51;
                    } else {
                        protocolVersion = 4.01;
                    }
                    break;
                case 1006:
                    protocolVersion = 4.51;
                    break;
                default:
                    protocolVersion = 0.0;
                    break;
            }
        } else { // INACTIVE
            WLOG.e(TAG, "getProtocolVersion() : INACTIVE");
            return protocolVersion;
        }

        WLOG.d(TAG, "getProtocolVersion() : ProtocolVersion = " + protocolVersion);
        return protocolVersion;
    }

    /**
     * Logs the version code and name of the provider package named in the lookup; a missing
     * application context or package is only logged.
     */
    public static void printProviderVersion() {
        Context appContext = ShealthProvidersApplication.getAppContext();
        if (appContext == null) {
            WLOG.e(TAG, "printProviderVersion() : AppContext is Null");
        } else {
            PackageManager packageManager = appContext.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo("com.samsung.accessory.goproviders", 0);
                WLOG.d(TAG, "getSHealthVersionCode() : Version Code = " + String.valueOf(packageInfo.versionCode));
                WLOG.d(TAG, "getSHealthVersionCode() : Version Name = " + packageInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                WLOG.d(TAG, "NameNotFoundException!");
                e.printStackTrace();
            }
        }
    }

    /**
     * Logging codes 0 to 6 map to 80 plus the code, so 3 gives 83; any other input, negative or
     * above 6, gives 1.
     */
    public static int convertErrorCode(final int logging) {
        int error = 1;

        switch (logging) {
            case 0:
                error = 80;
                break;

            case 1:
                error = 81;
                break;

            case 2:
                error = 82;
                break;

            case 3:
                error = 83;
                break;

            case 4:
                error = 84;
                break;

            case 5:
                error = 85;
                break;

            case 6:
                error = 86;
                break;

            default:
                break;
        }

        WLOG.d(TAG, "convertErrorCode() : Logging = " + logging + ", Error = " + error);

        return error;
    }

    /**
     * Creates a new wake lock on each call with ACQUIRE_CAUSES_WAKEUP, so acquiring it turns the
     * screen on, then releases it straight away, leaving no lock held on return. A null context,
     * PowerManager or lock is only logged.
     */
    public static void screenOn(final Context context) {

        if (context == null) {
            WLOG.e(TAG, "Context is null");
        } else {

            PowerManager pm = (PowerManager) context.getSystemService(
                    Context.POWER_SERVICE);

            if (pm == null) {
                WLOG.e(TAG, "pm is null");
            } else {

                PowerManager.WakeLock wakeLock;

                wakeLock = pm
                        .newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                                        | PowerManager.FULL_WAKE_LOCK, TAG
                        );

                if (wakeLock == null) {
                    WLOG.e(TAG, "wakeLock is null");
                } else {
                    WLOG.d(TAG, "screenOn()");

                    if (wakeLock.isHeld() == false) {
                        wakeLock.acquire();
                    }

                    if (wakeLock.isHeld() == true) {
                        wakeLock.release();
                    }
                } //if(wakeLock == null)
            }
        }
    }

    /**
     * Gets current plugin package name.
     *
     * @return the default plugin package name
     */
    public static String getCurrentPluginPackageName() {
        // The same package is returned on every call, and both application lookups below match
        // against it.
        return "com.samsung.android.gearpplugin"; // Default Plugin
    }

    /**
     * Returns the name of the first Constants.ApplicationInformation entry whose package equals
     * the current plugin package, or the fixed default when no entry matches.
     */
    public static String getCurrentApplicationName() {
        for (Constants.ApplicationInformation applicationInformation : Constants.ApplicationInformation.values()) {
            String currentPackageName = getCurrentPluginPackageName();
            if (currentPackageName.equals(applicationInformation.getPackageName())) {
                return applicationInformation.getApplicationName();
            }
        }

        return "Gear O Plugin";
    }

    /**
     * Matches the same way as getCurrentApplicationName and returns the entry's health application
     * type, or 50004 when no entry matches.
     */
    public static int getCurrentApplicationType() {
        for (Constants.ApplicationInformation applicationInformation : Constants.ApplicationInformation.values()) {
            String currentPackageName = getCurrentPluginPackageName();
            if (currentPackageName.equals(applicationInformation.getPackageName())) {
                return applicationInformation.getHealthApplicationType();
            }
        }

        // Default application type
        return 50004;
    }

    /**
     * Thread that writes mStoreData to the goprovider folder on external storage as <name>.txt,
     * replacing any existing file; start() runs the write off the caller's thread.
     */
    public static class SaveFile extends Thread {
        static final String NAME_BINARY = "dataCompressed";
        static final String TYPE_BINARY = "binary";
        static final String TYPE_STRING = "string";

        /**
         * Set to true after the write and stays false on IOException; read it only after the
         * thread has finished.
         */
        boolean saveStatus = false;
        String mFileName;
        /**
         * String is the default; the three-argument constructor can select binary, which needs a
         * byte[] payload.
         */
        String mContentType = TYPE_STRING;
        Object mStoreData;
        /**
         * Captured at construction, so the storage path is fixed before run is called.
         */
        String root = Environment.getExternalStorageDirectory().getPath();

        public SaveFile(final String name, final Object msg) {
            super("THR:SHL:SaveFile");
            mFileName = name;
            mStoreData = msg;
        }

        public SaveFile(final String name, final Object msg, final String type) {
            super("THR:SHL:SaveFile");
            mFileName = name;
            mStoreData = msg;
            mContentType = type;
        }

        @Override
        public void run() {
            saveFileinSdCard(mFileName);
        }

        /**
         * mkdir creates only the last folder, and its false return when the folder already exists
         * is ignored. A binary type with a payload that is not a byte[] throws ClassCastException,
         * which the IOException catch does not handle. A type other than binary or string leaves
         * an empty file and still reports true.
         */
        public boolean saveFileinSdCard(String filename) {
            File dir = new File(root + "/goprovider/");
            dir.mkdir();
            File datafile = new File(dir, filename + ".txt");

            FileOutputStream fos = null;
            ByteArrayInputStream bis = null;

            if (datafile.exists()) {
                datafile.delete();
            }

            try {
                datafile.createNewFile();
                fos = new FileOutputStream(datafile);
                if (TYPE_BINARY.equals(mContentType)) {
                    // Copies through a 128-byte buffer until read returns -1; a 300-byte payload
                    // is written as 128, 128 and 44 bytes.
                    int bufSize = 128;
                    byte buf[] = new byte[bufSize];
                    bis = new ByteArrayInputStream((byte[]) mStoreData);
                    int out_size = 0;
                    while (true) {
                        out_size = bis.read(buf, 0, bufSize);
                        if (out_size <= 0) {
                            break;
                        }
                        fos.write(buf, 0, out_size);
                    }
                } else if (TYPE_STRING.equals(mContentType)) {
                    // Uses toString() and the platform default charset.
                    fos.write(mStoreData.toString().getBytes());
                }
                saveStatus = true;
            } catch (IOException e) {
                saveStatus = false;
                WLOG.e(TAG, e.getMessage());
            } finally {
                // Both streams are closed even after a failed write; a close failure is logged
                // without changing saveStatus.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                } catch (IOException e) {
                    WLOG.e(TAG, e.getMessage());
                }
            }

            return saveStatus;
        }
    }

    /**
     * Dotted numeric version compared part by part as integers, with missing trailing parts read
     * as 0.
     */
    public static class Version implements Comparable<Version> {

        private String version;

        public final String get() {
            return this.version;
        }

        /**
         * Creates version instance
         *
         * @param version dot separated numeric version string
         */
        public Version(String version) {
            if (version == null)
                throw new IllegalArgumentException("Version can not be null");
            // Accepts one or more digit groups joined by single dots, so "1.2.10" passes while
            // "1.", ".1", "v1" and "1.2-beta" throw IllegalArgumentException. Each part must also
            // fit in an int, because compareTo and hashCode parse it with Integer.parseInt.
            if (!version.matches("[0-9]+(\\.[0-9]+)*"))
                throw new IllegalArgumentException("Invalid version format");
            this.version = version;
        }

        @Override
        public int compareTo(Version that) {
            // A null argument ranks below any version.
            if (that == null)
                return 1;
            String[] thisParts = this.get().split("\\.");
            String[] thatParts = that.get().split("\\.");
            // Example: "1.10" against "1.9" compares 1 with 1, then 10 with 9, and returns 1;
            // "1.2" against "1.2.0" pads the shorter one with 0 and returns 0.
            int length = Math.max(thisParts.length, thatParts.length);
            for (int i = 0; i < length; i++) {
                int thisPart = i < thisParts.length ?
                        Integer.parseInt(thisParts[i]) : 0;
                int thatPart = i < thatParts.length ?
                        Integer.parseInt(thatParts[i]) : 0;
                if (thisPart < thatPart)
                    return -1;
                if (thisPart > thatPart)
                    return 1;
            }
            return 0;
        }

        @Override
        public boolean equals(Object that) {
            if (this == that)
                return true;
            if (that == null)
                return false;
            // Requires the exact same class, so a subclass instance is never equal; equality then
            // follows compareTo, so "1.2" equals "1.2.0".
            if (this.getClass() != that.getClass())
                return false;
            return this.compareTo((Version) that) == 0;
        }

        @Override
        public int hashCode() {
            // Trailing zero parts are ignored so that versions equal by compareTo hash alike.
            String[] parts = this.get().split("\\.");
            int end = parts.length;
            while (end > 0 && Integer.parseInt(parts[end - 1]) == 0)
                end--;
            int result = 1;
            for (int i = 0; i < end; i++)
                result = 31 * result + Integer.parseInt(parts[i]);
            return result;
        }

    }
    /**
     * Result of getShealthPackageStatus, decided only by whether the package lookup succeeds.
     */
    public enum ShealthPackageStatus {
        INSTALLED,
        UNINSTALLED
    }
}
