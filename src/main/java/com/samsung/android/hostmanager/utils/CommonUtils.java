/*
 * Gathers stateless static helpers for the rest of the host manager. Methods without a Context
 * parameter read through appContext, so HMApplication must already hold its context when they run.
 * Questions about the connected watch go from WearableDeviceFactory to that watch's DeviceManager
 * and its status or package manager, and compareGearOSVersion builds on the version read there.
 * Phone facts come fresh on each call from Build, TelephonyManager, PackageManager,
 * ActivityManager, AccountManager and the Bluetooth adapter. Failed lookups mostly return null,
 * "", 0 or false rather than throwing, and values for other parts leave as strings ("1"/"0",
 * "enabled"/"disabled", JSON text) or small ints.
 */
package com.samsung.android.hostmanager.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.UserManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.text.style.TextAppearanceSpan;
import android.widget.Toast;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.manager.DeviceManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.autoupdate.StoreServer;
import com.samsung.android.hostmanager.pm.model.CompanionApplication;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Helpers of the host manager shared by every part: the connected wearable and its versions,
 * Bluetooth names and addresses, the phone (SIM, sales code, build), installed packages, screen
 * and toast helpers, and small formatting helpers.
 */
public class CommonUtils {
    /**
     * Serves both as the log tag and as the wake lock tag in wakeUpScreen.
     */
    private static final String TAG = CommonUtils.class.getSimpleName();

    /** compareGearOSVersion results: the connected watch runs an older, the same or a newer OS. */
    public static final int OLDER = -1;
    /**
     * SAME is returned only after every part matches, with a part one version lacks counted as
     * zero.
     */
    public static final int SAME = 0;
    public static final int NEWER = 1;

    /**
     * The type key WearableDeviceFactory uses to pick the connected watch's id.
     */
    private static final String GEAR_TYPE = "Gear";
    /**
     * Package names here are only looked up through PackageManager or returned to callers; nothing
     * is launched from this class.
     */
    private static final String RETAIL_PACKAGE_NAME = "com.samsung.gearplugin.retailmode";
    private static final String SAMSUNG_APPS_PACKAGE = "com.sec.android.app.samsungapps";
    private static final String SAMSUNG_MEMBERS_PACKAGE = "com.samsung.android.voc";
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    /**
     * Account type whose first account samsungAccount returns.
     */
    private static final String SAMSUNG_ACCOUNT_TYPE = "com.osp.app.signin";
    /**
     * Preference file holding one rating count per watch, keyed by device id.
     */
    private static final String APP_RATING_PREF = "app_rating_pref";
    /** Settings name (plugin settings) of the "show connection notification" switch. */
    private static final String GEAR_CONNECTION_NOTI_SETTING = "gear_connection_noti_setting";

    /**
     * Static helpers only, so no instances.
     */
    private CommonUtils() {
    }

    /**
     * DEBUGGABLE is the one caller that tests this result for null before use; the others call
     * through it directly.
     */
    private static Context appContext() {
        return HMApplication.getAppContext();
    }

    // ---- build and phone ----

    /** Eng builds and debuggable builds of this app log details (addresses, data dumps). */
    public static boolean DEBUGGABLE() {
        // An eng build short-circuits the test before the context is read; otherwise the app's
        // flags are ANDed with FLAG_DEBUGGABLE, and a missing context counts as not debuggable.
        Context context = appContext();
        return isEngBuild() || (context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    public static boolean isEngBuild() {
        // Build.TYPE is "eng", "userdebug" or "user"; only an exact "eng" counts, so userdebug
        // builds return false.
        return "eng".equals(Build.TYPE);
    }

    public static boolean isSamsungDevice() {
        // Case-insensitive manufacturer test, the same as SharedCommonUtils.isSamsungDevice.
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Mass (non-flagship) models have no BLE scan filters and get the plugin's light mode. */
    public static boolean isMassModel() {
        // The pattern must match the whole model name, case-insensitive: "SM-G991B" on a matching
        // manufacturer is not mass, "SM-A515F" is. Any other manufacturer, and a null model,
        // always count as mass.
        return !isSamsungDevice() || Build.MODEL == null || !Build.MODEL.matches("(?i)SM-[GNF].*");
    }

    /**
     * Same answer as isMassModel.
     */
    public static boolean isMassModelforPlugin() {
        return isMassModel();
    }

    public static boolean isNotSupportedScanFilterModel() {
        // Depends only on the SDK level: scan filters arrived in API 21, so anything older returns
        // true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static String getModelName() {
        return Build.MODEL;
    }

    public static String getSalesCode() {
        // The system property is read only on the matching manufacturer; elsewhere, and when it is
        // null, the result is "", so callers can compare with equals without a null check.
        String code = isSamsungDevice() ? android.os.SemSystemProperties.getSalesCode() : null;
        return code != null ? code : "";
    }

    /**
     * The context is not used; same value as getSalesCode.
     */
    public static String getCSC(Context context) {
        return getSalesCode();
    }

    public static boolean isChinaModel() {
        String code = getSalesCode();
        // Exact, case-sensitive match against five codes; the "" returned on other manufacturers
        // gives false.
        return "CHN".equals(code) || "CHC".equals(code) || "CHM".equals(code) || "CHU".equals(code) || "CTC".equals(code);
    }

    public static boolean isKoreaGearSalesCode(Context context) {
        // The context is not used; exact match against four codes.
        String code = getSalesCode();
        return "SKC".equals(code) || "KTC".equals(code) || "LUC".equals(code) || "KOO".equals(code);
    }

    public static boolean isMessageSyncSupported() {
        // Decided by the manufacturer alone.
        return isSamsungDevice();
    }

    public static boolean isUltraPowerSavingMode() {
        // Reads the platform's battery saver flag; a missing PowerManager counts as off.
        PowerManager pm = (PowerManager) appContext().getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isPowerSaveMode();
    }

    public static boolean isTablet(Context context) {
        // The size bits grow from SMALL (1) to XLARGE (4), so LARGE and XLARGE screens both count
        // as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isAdminUser(Context context) {
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // A missing UserManager is treated as the admin (system) user.
        return um == null || um.isSystemUser();
    }

    public static boolean isSmartLockSupport(Context context) {
        // Only the platform feature flag is checked, not whether a lock is set.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SECURE_LOCK_SCREEN);
    }

    /** "enabled" or "disabled": whether the phone's developer options are on. */
    public static String isDeveloperMode(Context context) {
        // An absent setting reads as 0 and so gives "disabled".
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1
                ? "enabled" : "disabled";
    }

    public static String getHMVersion() {
        try {
            Context context = appContext();
            // A package without a version name yields null here rather than "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return "";
        }
    }

    public static int getTargetSDKVersion(String packageName) {
        try {
            ApplicationInfo info = appContext().getPackageManager().getApplicationInfo(packageName, 0);
            return info.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            // 0 stands for both a missing package and any runtime failure.
            return 0;
        }
    }

    /** Languages the watch cannot show fall back to English with the same country. */
    public static Locale handleUnsupportableLocaleUpdate(Locale locale) {
        if (locale == null) {
            // A null locale falls back to the phone's default rather than English.
            return Locale.getDefault();
        }
        String language = locale.getLanguage();
        if ("my".equals(language) || "si".equals(language) || "lo".equals(language) || "km".equals(language)) {
            // Only the language is swapped; the country is kept, so a locale with one of these
            // four languages and country "KH" becomes "en" with "KH".
            return new Locale("en", locale.getCountry());
        }
        return locale;
    }

    public static String getCurrentDATEFORMAT(Context context) {
        // Follows the user's date format setting; a non-pattern format falls back to the fixed
        // US-style pattern below.
        java.text.DateFormat format = DateFormat.getDateFormat(context);
        if (format instanceof java.text.SimpleDateFormat) {
            return ((java.text.SimpleDateFormat) format).toPattern();
        }
        return "MM/dd/yyyy";
    }

    /** Host (and port) of the store server setting (StoreServer); callers add the scheme. */
    public static String getDomainUrlForWebStore() {
        return Uri.parse(StoreServer.resolve(appContext(), "/")).getEncodedAuthority();
    }

    // ---- SIM and telephony ----

    private static TelephonyManager telephony(Context context) {
        // Can return null when the service is absent; every caller checks.
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static boolean hasTwoSim() {
        TelephonyManager tm = telephony(appContext());
        // Counts the modems the phone currently has active, so the answer follows the present SIM
        // configuration.
        return tm != null && tm.getActiveModemCount() > 1;
    }

    /** "1" when the phone has two SIM slots, else "0". */
    public static String get2SimValue() {
        return hasTwoSim() ? "1" : "0";
    }

    public static String get2ModemValue() {
        // Same value as get2SimValue.
        return get2SimValue();
    }

    /** The first three digits of an operator code ("MCCMNC"); "" when too short. */
    public static String getMCC(String operator) {
        // The operator code "12345" gives MCC "123"; null or fewer than three characters give "".
        return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    /** The digits after the MCC of an operator code; "" when too short. */
    public static String getMNC(String operator) {
        // "12345" gives MNC "45"; a code of exactly three characters gives "" because more than
        // three are needed.
        return operator != null && operator.length() > 3 ? operator.substring(3) : "";
    }

    public static String getMCC(Context context) {
        TelephonyManager tm = telephony(context);
        // Without a SIM the operator code is "", so both MCC and MNC come back "".
        return tm != null ? getMCC(tm.getSimOperator()) : "";
    }

    public static String getMNC(Context context) {
        TelephonyManager tm = telephony(context);
        return tm != null ? getMNC(tm.getSimOperator()) : "";
    }

    /** The MNC as a number; 0 when unknown. */
    public static int _getMNC(Context context) {
        try {
            // "" from a missing SIM fails to parse and gives 0; a leading zero is lost, so "05"
            // and "5" both give 5.
            return Integer.parseInt(getMNC(context));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A test MCC set in the plugin settings ("test_mcc"), else the SIM's. */
    public static String getMCCFromTestconfig() {
        // An empty or missing test value falls back to the SIM's MCC.
        String mcc = com.samsung.android.hostmanager.provider.Settings.System.getString(appContext(), "test_mcc", null);
        return TextUtils.isEmpty(mcc) ? getMCC(appContext()) : mcc;
    }

    /** Without the phone-state permission the device id cannot be read: "". */
    public static String getIMEI(Context context) {
        return "";
    }

    /** Logs a phone number with all but its last four digits masked. */
    public static void printPhoneNumber(String tag, String message, String phoneNumber) {
        String masked = phoneNumber;
        // Null and numbers of four characters or fewer are logged unchanged; "0123456789" is
        // logged as "******6789".
        if (phoneNumber != null && phoneNumber.length() > 4) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < phoneNumber.length() - 4; i++) {
                sb.append('*');
            }
            masked = sb.append(phoneNumber.substring(phoneNumber.length() - 4)).toString();
        }
        Log.d(tag, message + " : " + masked);
    }

    // ---- network ----

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // With no active network the capabilities come back null, which reads as not connected.
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // INTERNET only says the network claims internet access; it is not checked as validated.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * Same answer as isNetworkConnected.
     */
    public static boolean getConnectivityStatus(Context context) {
        return isNetworkConnected(context);
    }

    /** TLS that trusts the system's certificate authorities. */
    public static SSLContext createSystemCertificates() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust store.
            tmf.init((KeyStore) null);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers, so no client certificate is offered; the default random source is
            // used.
            sslContext.init(null, tmf.getTrustManagers(), null);
            return sslContext;
        } catch (Exception e) {
            Log.e(TAG, "createSystemCertificates() " + e);
            // Any failure gives null, so callers must check before opening a connection.
            return null;
        }
    }

    // ---- Bluetooth ----

    /** Puts an address into the "AA:BB:CC:DD:EE:FF" form (upper case, ':' separated). */
    public static String changeAddressToBTaddress(String address) {
        if (address == null) {
            return null;
        }
        // Strips every non-hex character first, so "a1-b2-c3-d4-e5-f6" and "a1b2c3d4e5f6" both
        // become "A1B2C3D4E5F6".
        String hex = address.replaceAll("[^0-9A-Fa-f]", "").toUpperCase(Locale.US);
        if (hex.length() != 12) {
            // Anything that does not hold exactly twelve hex digits comes back only upper-cased,
            // separators untouched.
            return address.toUpperCase(Locale.US);
        }
        StringBuilder sb = new StringBuilder();
        // Writes the twelve digits in pairs with ':' between them: "A1:B2:C3:D4:E5:F6".
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    public static boolean validateBTAddress(String address) {
        // checkBluetoothAddress accepts only upper-case, colon-separated addresses, so lower-case
        // input should go through changeAddressToBTaddress first.
        return address != null && BluetoothAdapter.checkBluetoothAddress(address);
    }

    private static BluetoothDevice remoteDevice(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Checking the address first means getRemoteDevice, which rejects malformed addresses,
        // only sees valid ones; no adapter also gives null.
        if (adapter == null || !validateBTAddress(address)) {
            return null;
        }
        return adapter.getRemoteDevice(address);
    }

    /** The name the phone shows for the device: its alias, else its own name. */
    public static String getBTName(String address) {
        // An empty alias counts as none, so the device's own name is used.
        String alias = getConncectedBTAliasName(address);
        return !TextUtils.isEmpty(alias) ? alias : getOriginalBTName(address);
    }

    public static String getOriginalBTName(String address) {
        BluetoothDevice device = remoteDevice(address);
        try {
            return device != null ? device.getName() : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getConncectedBTAliasName(String address) {
        BluetoothDevice device = remoteDevice(address);
        try {
            return device != null ? device.getAlias() : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    /** "Galaxy Watch (1A2B)" becomes "Galaxy Watch": the name without its trailing "(...)" tag. */
    public static String getSimpleBTName(String name) {
        if (name == null) {
            return null;
        }
        int index = name.lastIndexOf('(');
        // The last '(' is used, so "A (B) (C)" becomes "A (B)"; a name starting with '(' (index 0)
        // is only trimmed.
        return index > 0 ? name.substring(0, index).trim() : name.trim();
    }

    public static boolean isPaired(String address) {
        BluetoothDevice device = remoteDevice(address);
        try {
            // Only a completed bond counts; a bond in progress gives false.
            return device != null && device.getBondState() == BluetoothDevice.BOND_BONDED;
        } catch (SecurityException e) {
            return false;
        }
    }

    /** The id of a connected neck-worn device from the registry, or null. */
    public static String checkNeckletConnected(Context context) {
        List<DeviceRegistryData> list = new RegistryDbManagerWithProvider().queryAllDeviceRegistryData(context);
        if (list != null) {
            for (DeviceRegistryData data : list) {
                // Takes the first registry row whose isConnected is 2 and whose
                // neckletAutoConnection is "true" in any case.
                if (data.isConnected == 2 && "true".equalsIgnoreCase(data.neckletAutoConnection)) {
                    return data.deviceBtID;
                }
            }
        }
        return null;
    }

    // ---- the connected wearable ----

    public static String getConnectedGearID() {
        // Null when no watch of this type is connected; isGearConnected and the version helpers
        // build on it.
        return WearableDeviceFactory.getInstance().getConnectedDeviceIdByType(GEAR_TYPE);
    }

    public static boolean isGearConnected() {
        return getConnectedGearID() != null;
    }

    private static DeviceInfo wearableStatus(String deviceId) {
        // Any missing link (device id, manager, status manager) yields null, as does an
        // unsupported device.
        if (deviceId == null) {
            return null;
        }
        try {
            DeviceManager manager = WearableDeviceFactory.getInstance().getDeviceManager(deviceId);
            IStatusManager status = manager != null ? manager.getStatusManager() : null;
            return status != null ? status.getWearableStatus() : null;
        } catch (DeviceNotSupportedException e) {
            return null;
        }
    }

    /** The watch's platform version ("4.0.0.1"), or null when it sent no status. */
    public static String getGearOSVersion(String deviceId) {
        DeviceInfo info = wearableStatus(deviceId);
        return info != null ? info.getDevicePlatformVersion() : null;
    }

    /** The connected watch's model number, or "" without one. */
    public static String getGearModelName() {
        DeviceInfo info = wearableStatus(getConnectedGearID());
        return info != null && info.getModelNumber() != null ? info.getModelNumber() : "";
    }

    /**
     * Compares the connected watch's OS version with version, part by part: NEWER, SAME or OLDER
     * (OLDER as well when no watch or version is known).
     */
    public static int compareGearOSVersion(String version) {
        String gear = getGearOSVersion(getConnectedGearID());
        if (TextUtils.isEmpty(gear) || TextUtils.isEmpty(version)) {
            return OLDER;
        }
        String[] a = gear.split("\\.");
        String[] b = version.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseIntOrZero(a[i]) : 0;
            int y = i < b.length ? parseIntOrZero(b[i]) : 0;
            if (x != y) {
                return x > y ? NEWER : OLDER;
            }
        }
        return SAME;
    }

    private static int parseIntOrZero(String s) {
        try {
            // Non-digits are removed first, so "2a" reads 2; an empty part or a value too large
            // for int fails to parse and reads 0.
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static IPackageManager getPackageManager(String deviceId) {
        try {
            DeviceManager manager = WearableDeviceFactory.getInstance().getDeviceManager(deviceId);
            return manager != null ? manager.getPackageManager() : null;
        } catch (DeviceNotSupportedException e) {
            // An unsupported device is logged and gives null, like a missing manager.
            Log.e(TAG, "getPackageManager() " + e);
            return null;
        }
    }

    /** The registered watches as a JSON array of {deviceId, deviceName, modelName, connected}. */
    public static String getAllRegisteredDeviceList(Context context) {
        JSONArray array = new JSONArray();
        List<DeviceRegistryData> list = new RegistryDbManagerWithProvider().queryAllDeviceRegistryData(context);
        if (list != null) {
            for (DeviceRegistryData data : list) {
                try {
                    JSONObject o = new JSONObject();
                    o.put("deviceId", data.deviceBtID);
                    o.put("deviceName", data.deviceName);
                    o.put("modelName", data.deviceModelName);
                    // JSONObject.put drops the key when the value is null, so a row without a name
                    // has no "deviceName" entry.
                    o.put("connected", data.isConnected);
                    array.put(o);
                } catch (JSONException e) {
                    Log.e(TAG, "getAllRegisteredDeviceList() " + e);
                }
            }
        }
        return array.toString();
    }

    /** Whether the user turned on the connection notification (plugin setting, default on). */
    public static boolean getGearConnectionNotiSetting() {
        // An unset value reads as 1, so the notification is on by default.
        return com.samsung.android.hostmanager.provider.Settings.System.getInt(appContext(),
                GEAR_CONNECTION_NOTI_SETTING, 1) == 1;
    }

    /** Counts events toward the store rating prompt for the watch (forced: the count is set). */
    public static void increaseAppRatingCount(String deviceId, int amount, boolean forced) {
        if (deviceId == null) {
            return;
        }
        // Stored in private preferences of the encryption context, one int per device id.
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(appContext())
                .getSharedPreferences(APP_RATING_PREF, Context.MODE_PRIVATE);
        // Not forced: a stored 2 plus amount 1 gives 3, starting from 0 when unset; forced with
        // amount 0 resets the count.
        int count = forced ? amount : pref.getInt(deviceId, 0) + amount;
        // apply writes in the background, so a read right after sees the new value in memory.
        pref.edit().putInt(deviceId, count).apply();
    }

    // ---- packages ----

    public static boolean isExistPackage(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        // Only a missing package is caught; other failures reach the caller.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstalledApplication(Context context, String packageName) {
        // Same answer as isExistPackage.
        return isExistPackage(context, packageName);
    }

    public static String getRetailPackageName() {
        return RETAIL_PACKAGE_NAME;
    }

    public static boolean isSamsungMembersInstalled(Context context) {
        return isExistPackage(context, SAMSUNG_MEMBERS_PACKAGE);
    }

    /** 0 when the store app is disabled (the callers' test), 1 when enabled, -1 when not installed. */
    public static int isDisabledSamsungApps(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(SAMSUNG_APPS_PACKAGE, 0);
            return info.enabled ? 1 : 0;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static boolean isAvailableSamsungAppsVersion(Context context, int minVersionCode) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(SAMSUNG_APPS_PACKAGE, 0);
            // The long version code is compared, so codes above the int range are handled.
            return info.getLongVersionCode() >= minVersionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstallFromPlaystore(Context context) {
        try {
            // The installer is null for apps installed outside any store, which gives false.
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return PLAY_STORE_PACKAGE.equals(installer);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The version name of an installed phone app (the host app of a watch app); "" if missing. */
    public static String getWGTOnlyVersion(String packageName, Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            // A missing package and a package without a version name both give "".
            return version != null ? version : "";
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return "";
        }
    }

    /** Whether the phone app consumerPackage declares it works with the companion package. */
    public static boolean isConsumerOfCompanion(Context context, String consumerPackage, String companionPackage) {
        if (consumerPackage == null || companionPackage == null) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(consumerPackage, PackageManager.GET_META_DATA);
            // The "companion" meta-data must equal companionPackage exactly; a missing entry gives
            // false.
            return info.metaData != null && companionPackage.equals(info.metaData.getString("companion"));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The installed companion phone app as a CompanionApplication, or null when not installed. */
    public static CompanionApplication getCompanionAppInfo(Context context, String packageName, String status) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            String name = String.valueOf(info.applicationInfo.loadLabel(pm));
            String minVersion = info.applicationInfo.metaData != null
                    ? info.applicationInfo.metaData.getString("min_version", "") : "";
            // System (preloaded) apps are told apart from user-installed ones by FLAG_SYSTEM.
            boolean preloaded = (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            return new CompanionApplication(name, packageName, info.versionName, minVersion, status, preloaded);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Every installed phone app that names itself a watch companion ("companion" meta-data). */
    public static ArrayList<CompanionApplication> getCompanionAppInitList(Context context, String status) {
        ArrayList<CompanionApplication> list = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            // Any value under the "companion" key qualifies here, unlike isConsumerOfCompanion,
            // which needs a matching string.
            if (info.metaData != null && info.metaData.containsKey("companion")) {
                CompanionApplication app = getCompanionAppInfo(context, info.packageName, status);
                // Each candidate is looked up again, and one that is gone by then comes back null
                // and is skipped; every entry gets the same status.
                if (app != null) {
                    list.add(app);
                }
            }
        }
        return list;
    }

    /** One explicit copy of the broadcast per receiver that declares it. */
    public static ArrayList<Intent> convertImplicitToExplicitForBroadCast(Context context, Intent intent) {
        ArrayList<Intent> list = new ArrayList<>();
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers != null) {
            for (ResolveInfo info : receivers) {
                // Each copy keeps the action, data and extras and only gains a component, so
                // manifest receivers still get it on versions that limit implicit broadcasts.
                Intent explicit = new Intent(intent);
                explicit.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                list.add(explicit);
            }
        }
        // Empty when no receiver declares the broadcast.
        return list;
    }

    // ---- account ----

    private static Account samsungAccount(Context context) {
        try {
            Account[] accounts = AccountManager.get(context).getAccountsByType(SAMSUNG_ACCOUNT_TYPE);
            // Only the first account of the type is used; a SecurityException counts as signed
            // out.
            return accounts.length > 0 ? accounts[0] : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    public static boolean isSignedIn(Context context) {
        return samsungAccount(context) != null;
    }

    public static String getSALoginID(Context context) {
        Account account = samsungAccount(context);
        return account != null ? account.name : null;
    }

    /** 1 when the user agreed to the connect service's privacy notice (plugin setting), else 0. */
    public static int isSamsungConnectPPAgreed(Context context) {
        // An unset value gives 0, read as not agreed.
        return com.samsung.android.hostmanager.provider.Settings.System.getInt(context, "samsung_connect_pp_agreed", 0);
    }

    // ---- activities and services ----

    private static ActivityManager activityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** Whether one of this app's tasks has an activity whose class name ends with name on top. */
    public static boolean isTopActivity(Context context, String name) {
        ActivityManager am = activityManager(context);
        if (am == null || name == null) {
            return false;
        }
        // getAppTasks lists only this app's tasks; matching is by class name suffix, so a short
        // name matches any class that ends with it.
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            ComponentName top = task.getTaskInfo().topActivity;
            if (top != null && top.getClassName().endsWith(name)) {
                return true;
            }
        }
        return false;
    }

    /** Whether an activity of this app whose class name ends with name is in one of its tasks. */
    public static boolean isActivityRunning(Context context, String name) {
        ActivityManager am = activityManager(context);
        if (am == null || name == null) {
            return false;
        }
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            // Looks at the base activity too, so an activity buried under others still counts as
            // running.
            if ((info.topActivity != null && info.topActivity.getClassName().endsWith(name))
                    || (info.baseActivity != null && info.baseActivity.getClassName().endsWith(name))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager am = activityManager(context);
        if (am == null || am.getRunningAppProcesses() == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            // Exact, case-sensitive process name match; a null processName never matches.
            if (info.processName.equals(processName)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = activityManager(context);
        if (am == null) {
            return false;
        }
        // Integer.MAX_VALUE places no cap on the list; matching is by exact class name.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    // ---- screen ----

    @SuppressWarnings("deprecation")
    public static void wakeUpScreen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Only acts when the screen is off, so an already lit screen is left alone.
        if (pm != null && !pm.isInteractive()) {
            PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on; the 3000 ms timeout releases the lock by
            // itself, so no release call is needed.
            lock.acquire(3000);
        }
    }

    /** Keyguard dismissal needs an activity; from the service only the screen is woken. */
    public static void dismissKeyGuard() {
        // Uses the application context, since no activity is at hand.
        wakeUpScreen(appContext());
    }

    public static void wakeUpScreenWithDismissKeyguard(Context context) {
        wakeUpScreen(context);
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // No dismissal happens here; a locked keyguard is only logged.
        if (km != null && km.isKeyguardLocked()) {
            Log.d(TAG, "wakeUpScreenWithDismissKeyguard() keyguard stays until the user unlocks");
        }
    }

    /** Shows a short toast on the main thread. */
    public static void showToast(final String message) {
        // Posting to the main looper lets any thread call this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ---- settings ----

    public static void writeSystemSettingInt(Context context, String name, int value) {
        // Writes to the plugin settings provider, not to the platform's Settings.
        com.samsung.android.hostmanager.provider.Settings.System.putInt(context, name, value);
    }

    public static void writeSystemSettingString(Context context, String name, String value) {
        com.samsung.android.hostmanager.provider.Settings.System.putString(context, name, value);
    }

    // ---- images and text ----

    public static Bitmap decodeFile(int resId) {
        // Null when the resource cannot be decoded.
        return BitmapFactory.decodeResource(appContext().getResources(), resId);
    }

    public static Bitmap decodeFile(File file) {
        // Null for a null or missing file, or one that does not decode.
        return file != null && file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public static Bitmap getBitmapFromBytearray(byte[] bytes) {
        // Null input gives null instead of a failed decode.
        return bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
    }

    /** Saves the bitmap as PNG (quality ignored by PNG) under filePath; false on failure. */
    public static boolean saveImageFile(Bitmap bitmap, String filePath, int quality) {
        if (bitmap == null || filePath == null) {
            return false;
        }
        File file = new File(filePath);
        File parent = file.getParentFile();
        // Missing parent folders are created before the stream opens.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // try-with-resources closes the stream on both success and failure; compress returns false
        // if encoding fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "saveImageFile() " + e);
            return false;
        }
    }

    public static String getStringSize(Long bytes) {
        // Null counts as 0 bytes; the short format follows the locale, such as "1.5 MB".
        return Formatter.formatShortFileSize(appContext(), bytes != null ? bytes : 0L);
    }

    public static String getProgressString(String done, String total) {
        // No null handling: a null part shows as "null".
        return done + " / " + total;
    }

    /** The name cut to maxLength characters with "..." when longer. */
    public static String getAppNameToShow(String name, int maxLength) {
        // A maxLength of 3 or less leaves the name untouched, since no room remains for text
        // before "...".
        if (name == null || maxLength <= 3 || name.length() <= maxLength) {
            return name;
        }
        // "Calendar Widget" (15 characters) with maxLength 10 gives "Calenda...", exactly 10
        // characters.
        return name.substring(0, maxLength - 3) + "...";
    }

    /** "NN%" with the number in valueStyle and the percent sign in percentStyle. */
    public static SpannableString getBatteryStyledString(Context context, int level, int valueStyle, int percentStyle) {
        String value = String.valueOf(level);
        SpannableString styled = new SpannableString(value + "%");
        // For level 85 the text is "85%": the number spans [0,2) and the percent sign [2,3), each
        // with its own text style.
        styled.setSpan(new TextAppearanceSpan(context, valueStyle), 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styled.setSpan(new TextAppearanceSpan(context, percentStyle), value.length(), value.length() + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }
}
