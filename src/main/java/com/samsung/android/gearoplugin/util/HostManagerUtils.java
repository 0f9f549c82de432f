/*
 * Static helpers for the plugin screens, in groups: the watch being shown, held in one
 * process-wide device id that getCurrentDeviceID fills lazily from the device registry's last
 * launched row; names, models and connection state, read live from the host manager and from the
 * registry rows when no live value is there; settings kept in the Settings.System store, in local
 * shared preferences files or in the host manager's per-device preference files; and phone facts
 * such as sales code, SIM country, network and Bluetooth state. Registry queries catch every
 * exception and answer with null or an empty list, so callers see no failure. Helpers that take no
 * device id act on the current device, so it should be set first.
 */
package com.samsung.android.gearoplugin.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Utils;
import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Helpers the plugin screens share: the watch they are showing (current device id), its names and
 * connection state from the device registry and the host manager, the plugin's preferences, and
 * phone and network facts.
 */
public class HostManagerUtils {
    private static final String TAG = HostManagerUtils.class.getSimpleName();

    /** Returned by isPaired when the phone holds no bond with the address. */
    public static final int BT_UNPAIRED = 0;
    /**
     * Returned by isPaired when the phone holds a completed bond with the address.
     */
    public static final int BT_PAIRED = 1;

    /**
     * Account type whose presence isSignedIn checks.
     */
    private static final String SAMSUNG_ACCOUNT_TYPE = "com.osp.app.signin";
    /**
     * Package whose version code isAvailableSamsungAppsVersion compares.
     */
    private static final String SAMSUNG_APPS_PACKAGE = "com.sec.android.app.samsungapps";
    /**
     * Local shared preferences files of this app; PLUGIN_PREF instead names a preference file that
     * setPref writes through the host manager.
     */
    private static final String CAPABILITY_PREF = "capability_pref";
    private static final String WIDGET_PREF = "widget_pref";
    private static final String PLUGIN_PREF = "gearoplugin_pref";

    /**
     * Process-wide: every screen reads the same id; null until setCurrentDeviceID or the first
     * getCurrentDeviceID with a context fills it.
     */
    private static String sCurrentDeviceID = null;
    /**
     * Only setHomeLaunch writes this, and only true, so once set it stays set for the life of the
     * process.
     */
    private static boolean sHomeLaunch = false;

    /**
     * Null names compare as empty strings and sort first; case is ignored, so "alarm" comes before
     * "Bixby".
     */
    public static final Comparator<MyAppsSetup> sortMyAppsSetupListIntoAlphabetComparator = new Comparator<MyAppsSetup>() {
        @Override
        public int compare(MyAppsSetup lhs, MyAppsSetup rhs) {
            String l = lhs.getName() == null ? "" : lhs.getName();
            String r = rhs.getName() == null ? "" : rhs.getName();
            return l.compareToIgnoreCase(r);
        }
    };

    // ---- current device ------------------------------------------------------------------

    public static void setCurrentDeviceID(String deviceID) {
        Log.d(TAG, "setCurrentDeviceID() " + deviceID);
        sCurrentDeviceID = deviceID;
    }

    /**
     * The device the screens were opened for; until one is set, the last launched device of the
     * registry.
     */
    public static String getCurrentDeviceID(Context context) {
        // Filled lazily once; when the registry has no last launched row the id stays null and the
        // next call with a context queries again. With a null context the current value, possibly
        // null, is returned as is.
        if (sCurrentDeviceID == null && context != null) {
            sCurrentDeviceID = getLastDisconnectedDeviceIDFromDB(context);
        }
        return sCurrentDeviceID;
    }

    public static String getConnectedWearableDeviceID(Context context) {
        // The first row in registry order whose state is 2 wins; null when none is connected or
        // the query failed.
        for (DeviceRegistryData data : queryAllDevices(context)) {
            if (data.isConnected == 2) {
                return data.deviceBtID;
            }
        }
        return null;
    }

    /**
     * Any failure gives an empty list, so callers can loop without null checks.
     */
    private static List<DeviceRegistryData> queryAllDevices(Context context) {
        try {
            return new RegistryDbManagerWithProvider().queryAllDeviceRegistryData(context);
        } catch (Exception e) {
            Log.e(TAG, "queryAllDevices() " + e);
            return new ArrayList<DeviceRegistryData>();
        }
    }

    private static DeviceRegistryData queryDevice(Context context, String deviceId) {
        if (context == null || deviceId == null) {
            return null;
        }
        try {
            List<DeviceRegistryData> list = new RegistryDbManagerWithProvider().queryDevicebyDeviceIdRegistryData(deviceId, context);
            // Only the first matching row is used; null for null input, no row or a failed query.
            return list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            Log.e(TAG, "queryDevice() " + e);
            return null;
        }
    }

    public static String getLastDisconnectedDeviceIDFromDB(Context context) {
        // No package filter: the first last launched row of any package.
        return getLastDisconnectedDeviceIDFromDB(context, null);
    }

    /**
     * The registry row marked last launched (of packageName when given), else null.
     */
    public static String getLastDisconnectedDeviceIDFromDB(Context context, String packageName) {
        List<DeviceRegistryData> list;
        try {
            list = new RegistryDbManagerWithProvider().queryLastLaunchDeviceRegistryData(context);
        } catch (Exception e) {
            Log.e(TAG, "getLastDisconnectedDeviceIDFromDB() " + e);
            return null;
        }
        for (DeviceRegistryData data : list) {
            // With a null packageName the first row is taken; otherwise the first whose package
            // matches exactly.
            if (packageName == null || packageName.equals(data.packagename)) {
                return data.deviceBtID;
            }
        }
        return null;
    }

    public static List<DeviceRegistryData> getSupportAutoSwitchDevice(Context context) {
        try {
            return new RegistryDbManagerWithProvider().queryDevicebyAutoSwitchFeatureRegistryData(context);
        } catch (Exception e) {
            Log.e(TAG, "getSupportAutoSwitchDevice() " + e);
            return new ArrayList<DeviceRegistryData>();
        }
    }

    /** The registry's connection state of the device: 2 connected, 0 not. */
    public static int getConnectedByDeviceID(Context context, String deviceId) {
        DeviceRegistryData data = queryDevice(context, deviceId);
        // A device missing from the registry counts as 0, not connected.
        return data == null ? 0 : data.isConnected;
    }

    public static int getConnectedType(String deviceId) {
        return HostManagerInterface.getInstance().getConnectedType(deviceId);
    }

    public static int getConnectedTypeFromDB(Context context, String deviceId) {
        // The stored connected_type_ value for the id wins; the live answer is only the default,
        // yet it is fetched from the host manager on every call because arguments are evaluated
        // first.
        return Settings.System.getInt(context, "connected_type_" + deviceId, getConnectedType(deviceId));
    }

    public static boolean isBTConnected(Context context) {
        String deviceId = getCurrentDeviceID(context);
        // False without a current device, without asking the host manager.
        return deviceId != null && HostManagerInterface.getInstance().isConnected(deviceId);
    }

    public static String getDeviceType() {
        // The current device is looked up through the application context, so no caller context is
        // needed.
        return getDeviceType(getCurrentDeviceID(HostManagerApplication.getAppContext()));
    }

    public static String getDeviceType(String deviceId) {
        return HostManagerInterface.getInstance().getDeviceType(deviceId);
    }

    private static DeviceInfo getWearableStatus(String deviceId) {
        // A null id gives null without calling the host manager.
        return deviceId == null ? null : HostManagerInterface.getInstance().getWearableStatus(deviceId);
    }

    public static String getGearModelName(String deviceId) {
        DeviceInfo info = getWearableStatus(deviceId);
        return info == null ? null : info.getModelNumber();
    }

    public static String getGearModelName(Context context, String deviceId) {
        String model = getGearModelName(deviceId);
        // When the host manager has no model number the registry's model name is used; both can be
        // null.
        if (model == null) {
            DeviceRegistryData data = queryDevice(context, deviceId);
            model = data == null ? null : data.deviceModelName;
        }
        return model;
    }

    public static String getGearOSVersion(String deviceId) {
        DeviceInfo info = getWearableStatus(deviceId);
        return info == null ? null : info.getDevicePlatformVersion();
    }

    public static String getGearOSVersion(Context context, String deviceId) {
        // Same as the one-argument form; the context is not read.
        return getGearOSVersion(deviceId);
    }

    public static String getGearCSC(Context context, String deviceId) {
        DeviceInfo info = getWearableStatus(deviceId);
        return info == null ? null : info.getSalesCode();
    }

    public static String getSupportFeatureWearable(String deviceId, String feature) {
        return Utilities.getSupportFeatureWearable(deviceId, feature);
    }

    // ---- names ---------------------------------------------------------------------------

    public static String getBTName(Context context) {
        String deviceId = getCurrentDeviceID(context);
        DeviceInfo info = getWearableStatus(deviceId);
        // An empty live name counts as missing, so the registry name is used instead of showing a
        // blank.
        if (info != null && !TextUtils.isEmpty(info.getDeviceName())) {
            return info.getDeviceName();
        }
        return getBTNameOnDisconnectedCase(context, deviceId);
    }

    /** The name of the given watch: as it reports it while connected, else from the registry. */
    public static String getBTName(String deviceId) {
        DeviceInfo info = getWearableStatus(deviceId);
        if (info != null && !TextUtils.isEmpty(info.getDeviceName())) {
            return info.getDeviceName();
        }
        // Same order of sources as getBTName(Context), for a given id and through the application
        // context.
        return getBTNameOnDisconnectedCase(HostManagerApplication.getAppContext(), deviceId);
    }

    public static String getBTNameOnDisconnectedCase(Context context, String deviceId) {
        DeviceRegistryData data = queryDevice(context, deviceId);
        // Null when the device is unknown or the id is null.
        return data == null ? null : data.deviceName;
    }

    /** The name the user gave the watch (the registry's device name). */
    public static String getAliasName(String deviceId) {
        return getBTNameOnDisconnectedCase(HostManagerApplication.getAppContext(), deviceId);
    }

    /** The watch's own Bluetooth name (the registry's fixed name). */
    public static String getOriginalBTName(String deviceId, Context context) {
        DeviceRegistryData data = queryDevice(context, deviceId);
        if (data == null) {
            return null;
        }
        // The fixed name when the registry has one, else the device name, which may be a user
        // alias.
        return data.deviceFixedName != null ? data.deviceFixedName : data.deviceName;
    }

    /** The name without its trailing " (XXXX)" address part. */
    public static String getSimpleBTName(String name) {
        if (name == null) {
            return null;
        }
        int idx = name.indexOf('(');
        // Cuts at the first '(' and trims: "Watch (ABCD)" gives "Watch". A name with no '(' or
        // starting with '(' (index 0) is returned whole.
        return idx > 0 ? name.substring(0, idx).trim() : name;
    }

    public static void setBluetoothAlias(String alias, String deviceId, Context context) {
        DeviceRegistryData data = queryDevice(context, deviceId);
        if (data != null) {
            data.deviceName = alias;
            // Only an existing row is renamed, and only in the registry; an unknown id does
            // nothing.
            new RegistryDbManagerWithProvider().updateDeviceNameRegistryData(data, context);
        }
    }

    public static String truncString(String str, int maxLength) {
        if (str == null || str.length() <= maxLength) {
            return str;
        }
        // Counts UTF-16 chars: ("abcdef", 3) gives "abc"; null or a string of maxLength or fewer
        // chars is returned as is.
        return str.substring(0, maxLength);
    }

    public static boolean isModen(String deviceName) {
        // Names are lowercased with the English locale, so matching ignores case; every name
        // isModenLite accepts also contains the plain text, which is why isModen rules those names
        // out.
        return deviceName != null && deviceName.toLowerCase(Locale.ENGLISH).contains("galaxy fit") && !isModenLite(deviceName);
    }

    public static boolean isModenLite(String deviceName) {
        return deviceName != null && deviceName.toLowerCase(Locale.ENGLISH).contains("galaxy fit e");
    }

    // ---- preferences ---------------------------------------------------------------------

    public static void putDBString(Context context, String prefFileName, String key, String value) {
        // Written twice: to the local Settings store and, when a current device is known, to that
        // device's preference file in the host manager; without a device only the local copy
        // changes.
        Settings.System.putString(context, key, value);
        String deviceId = getCurrentDeviceID(context);
        if (deviceId != null) {
            HostManagerInterface.getInstance().setPreferenceWithFilename(deviceId, prefFileName, key, value);
        }
    }

    public static String getDBString(Context context, String key, String def) {
        // Read from the local Settings store only; the host manager copy is never consulted.
        return Settings.System.getString(context, key, def);
    }

    public static void putDBInt(Context context, String key, int value) {
        Settings.System.putInt(context, key, value);
    }

    public static int getDBInt(Context context, String key, int def) {
        return Settings.System.getInt(context, key, def);
    }

    public static void putPrefString(Context context, String prefName, String key, String value) {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getPrefString(Context context, String prefName, String key, String def) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void putPrefInt(Context context, String prefName, String key, int value) {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static int getPrefInt(Context context, String prefName, String key) {
        // Default 0 when the key is absent.
        return getPrefInt(context, prefName, key, 0);
    }

    public static int getPrefInt(Context context, String prefName, String key, int def) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt(key, def);
    }

    public static void putPrefLong(Context context, String prefName, String key, long value) {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static long getPrefLong(Context context, String prefName, String key) {
        // Absent keys read as 0L.
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getLong(key, 0L);
    }

    /** A boolean of the host manager's preferences of the device. */
    public static void setPref(String deviceId, String key, boolean value) {
        // Nothing is stored locally, so the local preference readers here will not see this value.
        HostManagerInterface.getInstance().setPreferenceBooleanWithFilename(deviceId, PLUGIN_PREF, key, value);
    }

    public static void updateCapabilityPreference(Context context, String key, boolean value) {
        context.getSharedPreferences(CAPABILITY_PREF, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean getCapabilityPreference(Context context, String key) {
        // Absent keys read as false; the same holds for getWidgetPreference.
        return context.getSharedPreferences(CAPABILITY_PREF, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void updateWidgetPreference(Context context, String key, boolean value) {
        context.getSharedPreferences(WIDGET_PREF, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean getWidgetPreference(Context context, String key) {
        return context.getSharedPreferences(WIDGET_PREF, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setHomeLaunch() {
        sHomeLaunch = true;
    }

    public static boolean isHomeLaunch() {
        return sHomeLaunch;
    }

    public static boolean isOpenedFromInfoTab(Activity activity) {
        // True only when the launching intent carries FROM_INFO_TAB set to true; a null activity
        // or intent gives false.
        return activity != null && activity.getIntent() != null
                && activity.getIntent().getBooleanExtra(GlobalConst.FROM_INFO_TAB, false);
    }

    // ---- files and images ----------------------------------------------------------------

    /** Keeps an app icon the watch sent in the app's files under imageName. */
    public static void copyAppImageFile(Context context, String imageName, byte[] imageData) {
        if (context == null || imageName == null || imageData == null) {
            return;
        }
        // An existing file of the same name is overwritten; a write failure is only logged.
        File file = new File(context.getFilesDir(), imageName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(imageData);
        } catch (IOException e) {
            Log.e(TAG, "copyAppImageFile() " + e);
        }
    }

    public static boolean isExistedFile(String path) {
        return path != null && new File(path).exists();
    }

    public static File getFileFromDevice(Context context, String folderName, String fileName) {
        // The folder under the app's files directory is created on first use; the file itself is
        // not created, only its path returned.
        File folder = new File(context.getFilesDir(), folderName);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, fileName);
    }

    public static int getFileCountInFolder(Context context, String folderName) {
        File[] files = new File(context.getFilesDir(), folderName).listFiles();
        // listFiles gives null when the folder is missing, counted as 0; subfolders count like
        // files.
        return files == null ? 0 : files.length;
    }

    /** The names that start with prefix. */
    public static ArrayList<String> getFileList(String[] fileNames, String prefix) {
        ArrayList<String> list = new ArrayList<String>();
        if (fileNames != null) {
            for (String name : fileNames) {
                // Null entries are skipped; prefix itself must not be null, since startsWith would
                // throw.
                if (name != null && name.startsWith(prefix)) {
                    list.add(name);
                }
            }
        }
        return list;
    }

    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size; inSampleSize then doubles while half the current
        // scale still covers the requested size. A 4000x3000 file asked for at 1000x750 goes 1, 2,
        // 4 and stops before 8, so it decodes at 1000x750.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // A zero or negative requested side keeps the full size (sample 1).
        while (reqWidth > 0 && reqHeight > 0
                && (options.outHeight / (inSampleSize * 2)) >= reqHeight && (options.outWidth / (inSampleSize * 2)) >= reqWidth) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // Null when the file is missing or not a decodable image.
        return BitmapFactory.decodeFile(path, options);
    }

    public static String getStringFromAsset(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Collects every byte before decoding as UTF-8, so a multi-byte character split across
            // two buffers is not broken.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A missing or unreadable asset gives null.
            Log.e(TAG, "getStringFromAsset() " + e);
            return null;
        }
    }

    public static boolean hasEnoughStorage(Context context, long size) {
        StatFs stat = new StatFs(context.getFilesDir().getPath());
        // Strictly more room than size is needed; the free space is that of the volume holding the
        // app's files directory.
        return stat.getAvailableBytes() > size;
    }

    // ---- views ---------------------------------------------------------------------------

    public static int convertDpToPx(Context context, int dp) {
        // The float result is truncated: 16 dp at a density of 2.75 gives 44 px, 17 dp gives 46
        // (from 46.75).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int measureWidthMargin(Context context) {
        return convertDpToPx(context, 16);
    }

    public static void adjustLogoMargin(View logo) {
        if (logo != null && logo.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) logo.getLayoutParams();
            // Only the top margin is set, to 24 dp; other margins stay, and a view without margin
            // layout params is left alone.
            params.topMargin = convertDpToPx(logo.getContext(), 24);
            logo.setLayoutParams(params);
        }
    }

    public static int getImageForSpinnerLogo(Context context, String deviceName, ImageView view) {
        // Returns the launcher icon for any device name.
        return R.mipmap.icon;
    }

    public static void setLayoutWidthForSpinnerLogo(Context context, String deviceName, ImageView view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // Width becomes wrap-content whatever the device name; a view without layout params is
            // left as is.
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(params);
        }
    }

    public static void setImageViewBackground(ImageView imageView, String deviceName) {
        imageView.setImageResource(R.mipmap.icon);
    }

    public static boolean isTopActivity(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Since Android 5.0 this list holds only the caller's own tasks, so only an activity of
        // this app can match; className must not be null.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && className.equals(tasks.get(0).topActivity.getClassName());
    }

    public static boolean isMobileKeyBoardCovered(Context context) {
        // True when a hardware keyboard is exposed, which is what HARDKEYBOARDHIDDEN_NO reports.
        return context.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
    }

    public static boolean isSupportButtonShapes() {
        return isSamsungDevice();
    }

    // ---- device and region ---------------------------------------------------------------

    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isTablet() {
        Context context = HostManagerApplication.getAppContext();
        // Large and extra-large screen layouts count as tablets; without an application context
        // the answer is false.
        return context != null && (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isVersionLowerThan_KK_OS() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    public static String getCSC(Context context) {
        // The context is not read; the sales code comes from a system property.
        return SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");
    }

    public static String getPD() {
        return SystemPropertyFactory.getAndroidSystemProperty().get("ro.product.name");
    }

    private static TelephonyManager getTelephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getMCC(Context context) {
        String operator = getTelephony(context) == null ? null : getTelephony(context).getSimOperator();
        // The SIM operator string is the 3-digit country code followed by the network code:
        // "123456" gives MCC "123" and MNC "456". A shorter or missing value gives "".
        return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    public static String getMNC(Context context) {
        String operator = getTelephony(context) == null ? null : getTelephony(context).getSimOperator();
        // Everything after the third digit, so both 2- and 3-digit network codes come out whole;
        // "12345" gives "45".
        return operator != null && operator.length() > 3 ? operator.substring(3) : "";
    }

    public static String getCountryIso(Context context) {
        TelephonyManager tm = getTelephony(context);
        String iso = tm == null ? null : tm.getSimCountryIso();
        // The SIM's country, upper-cased ("de" gives "DE"); with no SIM country, the default
        // locale's country, which is already upper case.
        return TextUtils.isEmpty(iso) ? Locale.getDefault().getCountry() : iso.toUpperCase(Locale.ENGLISH);
    }

    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = getTelephony(context);
            // Reading the IMEI needs a phone-state permission the app may not hold; the
            // SecurityException then gives null.
            return tm == null ? null : tm.getImei();
        } catch (SecurityException e) {
            Log.e(TAG, "getIMEI() " + e);
            return null;
        }
    }

    private static boolean salesCodeIn(Context context, String... codes) {
        String csc = getCSC(context);
        for (String code : codes) {
            // The listed code is the receiver, so a null sales code simply never matches; case is
            // ignored.
            if (code.equalsIgnoreCase(csc)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isJapanModel(Context context) {
        return salesCodeIn(context, "DCM", "KDI", "SBM", "XJP", "JCO", "RKT");
    }

    public static boolean isUSModel(Context context) {
        // ATT and AIO are in both this list and isATTModel's, so every ATT model is also a US
        // model.
        return salesCodeIn(context, "ATT", "TMB", "SPR", "VZW", "USC", "XAA", "XAS", "AIO", "TFN", "BST", "VMU");
    }

    public static boolean isATTModel(Context context) {
        return salesCodeIn(context, "ATT", "AIO");
    }

    public static boolean isVZWModel(Context context) {
        return salesCodeIn(context, "VZW");
    }

    public static boolean isSupportGDPR(Context context) {
        String iso = getCountryIso(context);
        // The 27 EU states plus GB, IS, LI and NO, compared ignoring case with the SIM or locale
        // country from getCountryIso.
        String[] eu = {"AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
                "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB", "IS", "LI", "NO"};
        for (String code : eu) {
            if (code.equalsIgnoreCase(iso)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSvoiceSamsungEngine(String salesCode) {
        return isKoreaRegionGearSVoiceSamsung(salesCode) || isChinaRegionGearSVoiceSamsung(salesCode);
    }

    public static boolean isKoreaRegionGearSVoiceSamsung(String salesCode) {
        // Exact, case-sensitive match here, unlike salesCodeIn: "skc" is not accepted.
        return salesCode != null && ("SKC".equals(salesCode) || "KTC".equals(salesCode) || "LUC".equals(salesCode) || "KOO".equals(salesCode));
    }

    public static boolean isChinaRegionGearSVoiceSamsung(String salesCode) {
        return salesCode != null && ("CHN".equals(salesCode) || "CHC".equals(salesCode) || "CHM".equals(salesCode) || "CHU".equals(salesCode));
    }

    public static Locale handleUnsupportableLocaleUpdate(Locale locale) {
        // Null becomes the default locale; any other locale is returned unchanged.
        return locale == null ? Locale.getDefault() : locale;
    }

    public static boolean hasEmoji(CharSequence source) {
        if (source == null) {
            return false;
        }
        // Walks by code point, so a surrogate pair is judged as one character: U+1F600 is
        // OTHER_SYMBOL and counts, and SURROGATE is seen only for an unpaired half. Other symbols
        // of that category, such as U+00A9, count too.
        for (int i = 0; i < source.length(); ) {
            int cp = Character.codePointAt(source, i);
            int type = Character.getType(cp);
            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    public static int getRandomNumber(int bound) {
        // A zero or negative bound gives 0 instead of the exception nextInt would throw; otherwise
        // a value from 0 to bound - 1.
        return bound <= 0 ? 0 : new Random().nextInt(bound);
    }

    public static String getStringTime(Context context, long time) {
        Date date = new Date(time);
        // Date and time in the user's formats, joined by one space.
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }

    // ---- Bluetooth and network -------------------------------------------------------------

    public static boolean isBluetoothEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static int isPaired(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // checkBluetoothAddress accepts only six upper-case hex octets separated by ':', so a
        // lower-case address counts as unpaired without asking the adapter; so do null and a
        // missing adapter.
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return BT_UNPAIRED;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // A bond still in progress (BOND_BONDING) counts as unpaired.
        return device.getBondState() == BluetoothDevice.BOND_BONDED ? BT_PAIRED : BT_UNPAIRED;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isWiFiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Only the active network is checked, so with Wi-Fi and mobile both up only the one the
        // system uses counts.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isDataNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectNetwork(Context context) {
        // Same answer as isDataNetworkAvailable, as is getConnectivityStatus.
        return isDataNetworkAvailable(context);
    }

    public static boolean getConnectivityStatus(Context context) {
        return isDataNetworkAvailable(context);
    }

    public static boolean isWifiOnly(Context context) {
        TelephonyManager tm = getTelephony(context);
        // No telephony service or no phone radio counts as Wi-Fi only.
        return tm == null || tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
    }

    /** The phone's mobile data state the host manager asks for: 1 connected, 0 not. */
    public static int getUsingModileNetworkStatus(Context context) {
        return isMobileConnected(context) ? 1 : 0;
    }

    // ---- packages and accounts -------------------------------------------------------------

    public static boolean isExistPackage(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            // Flags 0 is enough, since only existence is asked; a missing package throws
            // NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isApplicationEnabled(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            // False for a disabled app and for one not installed.
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void enableApplication(Context context, String packageName) {
        try {
            // Back to the state the app's manifest declares; changing another app needs the
            // change-component-state permission, and a refusal is only logged.
            context.getPackageManager().setApplicationEnabledSetting(packageName,
                    PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
        } catch (Exception e) {
            Log.e(TAG, "enableApplication() " + e);
        }
    }

    public static boolean isAvailableSamsungAppsVersion(Context context, int minVersion) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(SAMSUNG_APPS_PACKAGE, 0);
            // A missing store app counts as too old.
            return info.versionCode >= minVersion;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPushAppInstalled(List<MyAppsSetup> apps) {
        if (apps != null) {
            for (MyAppsSetup app : apps) {
                // Matched by package name only; null entries are skipped.
                if (app != null && "com.samsung.android.gearpushservice".equals(app.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A watch software update is waiting (the badge count the host manager keeps). */
    public static boolean isAvailableFOTA(Context context) {
        return Settings.System.getInt(context, "fota_badge_count", 0) > 0;
    }

    public static boolean isSignedIn(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(SAMSUNG_ACCOUNT_TYPE);
        // Any one account of the type is enough.
        return accounts != null && accounts.length > 0;
    }

    public static List<SAContactB2Utils.AccountItem> getAccountList(Context context) {
        return SAContactB2Utils.getAccountList(context);
    }

    public static Intent getSamsungAccountIntent() {
        Intent intent = new Intent("com.osp.app.signin.action.ADD_SAMSUNG_ACCOUNT");
        intent.putExtra("client_id", "gearoplugin");
        intent.putExtra("mypackage", "com.samsung.android.gearpplugin");
        intent.putExtra("OSP_VER", "OSP_02");
        return intent;
    }

    public static Intent getSamsungAccountIntentPopupInterface() {
        Intent intent = getSamsungAccountIntent();
        // The sign-in extras plus MODE set to ADD_ACCOUNT.
        intent.putExtra("MODE", "ADD_ACCOUNT");
        return intent;
    }

    public static void launchSamsungAccountLogin(Activity activity, int requestCode) {
        try {
            // With no activity to answer the intent the exception is only logged, and no activity
            // result follows.
            activity.startActivityForResult(getSamsungAccountIntent(), requestCode);
        } catch (Exception e) {
            Log.e(TAG, "launchSamsungAccountLogin() " + e);
        }
    }

    // ---- host app ------------------------------------------------------------------------

    public static void startSetupwizardWithAddress(Context context, String address) {
        Intent intent = new Intent();
        intent.setPackage(HostManagerApplication.getTuhmPackageName());
        intent.putExtra("isFromPlugin", true);
        intent.putExtra("bt_addr", address);
        // NEW_TASK lets this start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A failure to start, e.g. when the host app is missing, is only logged.
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "startSetupwizardWithAddress() " + e);
        }
    }

    public static void startTUHMWelcomeActivity(Context context, String deviceId) {
        Intent intent = new Intent();
        intent.setPackage(HostManagerApplication.getTuhmPackageName());
        intent.putExtra("isFromPlugin", true);
        // Same launch as startSetupwizardWithAddress, but the extra is the device id instead of
        // the Bluetooth address.
        intent.putExtra("deviceid", deviceId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "startTUHMWelcomeActivity() " + e);
        }
    }
}
