/*
 * Builds the form parameters for three app-store requests about the apps on a paired wearable: an
 * update check, a download check for a single app, and a download count. Each public POST method
 * fills a HashMap through its private getMapFor helper and then copies every entry into a
 * Uri.Builder as a query parameter. The helpers combine app lists flattened into strings, the
 * phone model and the wearable model name, network and region codes, the SDK level, and a salted
 * digest of the app list. The count request also adds a user id, an access token and a server URL
 * read from encrypted shared preferences. Callers pass in mcc and mnc, which they can get from the
 * public getMCC and getMNC.
 */
package com.samsung.android.hostmanager.pm.autoupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;
import com.samsung.android.hostmanager.pm.model.IWearableAppsCollection;
import com.samsung.android.hostmanager.pm.model.WearableAppsCollection;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class POSTContentBuilder {
    private static final String TAG = "PM:" + POSTContentBuilder.class.getSimpleName();
    /**
     * Appended to each app-list string before it is SHA-1 hashed into hashValue.
     */
    private static final String HASH_VALUE_ADDITIONAL_TEXT = "GALAXYAPPSAPI";
    /**
     * Appended to the stored wearable serial before it is SHA-256 hashed into stduk.
     */
    private static final String SERIAL_ADDITIONAL_TEXT = "kjk3syk6wkj5";

    private static final String TYPE_MD5 = "MD5";
    private static final String TYPE_SHA_1 = "SHA-1";
    private static final String TYPE_SHA_256 = "SHA-256";

    /**
     * Used for system services, shared preferences and the encryption context; the constructor
     * stores it unchecked.
     */
    private Context mContext;

    public POSTContentBuilder(Context context) {
        super();
        this.mContext = context;
    }

    public Uri.Builder getContentApplicationUpdateCheckPOST(String deviceId, IWearableAppsCollection preLoadApplications,
            IWearableAppsCollection postLoadApplications, String mcc, String mnc) {
        Log.d(TAG, "getContentApplicationUpdateCheckPOST for device [" + deviceId + "]");
        Uri.Builder uriBuilder = new Uri.Builder();
        Map<String, String> map = getMapForUpdateCheck(deviceId, preLoadApplications, postLoadApplications, mcc, mnc);
        Set<String> keys = map.keySet();
        // The map is a HashMap, so the parameters come out in no fixed order; only the key/value
        // pairs are defined.
        for (String key : keys) {
            uriBuilder.appendQueryParameter(key, map.get(key));
        }
        Log.d(TAG, "getContentApplicationUpdateCheckPOST result [" + uriBuilder.toString() + "]");
        return uriBuilder;
    }

    private Map<String, String> getMapForUpdateCheck(String deviceId, IWearableAppsCollection preLoadApplications,
            IWearableAppsCollection postLoadApplications, String mcc, String mnc) {
        Map<String, String> map = new HashMap<String, String>();
        // Kept in a local so the same string can be both sent and hashed into hashValue below.
        String appInfo = convertCollectionToStringWithVersion(postLoadApplications);

        map.put("appInfo", appInfo);
        map.put("preloadAppInfo", convertCollectionToStringWithVersion(preLoadApplications));
        map.put("deviceId", getDeviceModelFromDevice(deviceId));
        map.put("mcc", mcc);
        map.put("mnc", mnc);
        map.put("csc", getCSC());
        map.put("sdkVer", Integer.toString(Build.VERSION.SDK_INT));
        map.put("pd", AutoUpdateSettings.getPD());
        // The hash covers only the post-load list (appInfo) plus the fixed salt, not
        // preloadAppInfo.
        map.put("hashValue", createHashUsingBase64(appInfo, HASH_VALUE_ADDITIONAL_TEXT, TYPE_SHA_1));
        map.put("gOSVersion", CommonUtils.getGearOSVersion(deviceId));
        map.put("loginType", "N");

        return map;
    }

    public Uri.Builder getContentApplicationDownloadCheckPOST(String deviceId, IWearableApplication application,
            String mcc, String mnc) {
        Log.d(TAG, "getContentApplicationDownloadCheckPOST for device [" + deviceId + "]");
        // temp collection for utility
        IWearableAppsCollection apps = new WearableAppsCollection();
        apps.add(application);

        Uri.Builder uriBuilder = new Uri.Builder();
        Map<String, String> map = getMapForDownloadCheck(deviceId, apps, mcc, mnc);
        Set<String> keys = map.keySet();
        for (String key : keys) {
            uriBuilder.appendQueryParameter(key, map.get(key));
        }
        Log.d(TAG, "getContentApplicationDownloadCheckPOST result [" + uriBuilder.toString() + "]");
        return uriBuilder;
    }

    private Map<String, String> getMapForDownloadCheck(String deviceId, IWearableAppsCollection applications,
            String mcc, String mnc) {
        Map<String, String> map = new HashMap<String, String>();
        // Unlike the update check, the list here is package names only, with no @version part, so
        // the hash covers names alone.
        String appInfo = convertCollectionToString(applications);
        map.put("appInfo", appInfo);
        // encImei is a Base64 MD5 digest of the telephony device id with no salt; it is null when
        // that id is null or empty.
        map.put("encImei", getIMEI());
        map.put("deviceId", getDeviceModelFromDevice(deviceId));
        map.put("mcc", mcc);
        map.put("mnc", mnc);
        map.put("csc", getCSC());
        map.put("sdkVer", Integer.toString(Build.VERSION.SDK_INT));
        map.put("hashValue", createHashUsingBase64(appInfo, HASH_VALUE_ADDITIONAL_TEXT, TYPE_SHA_1));
        map.put("pd", AutoUpdateSettings.getPD());
        map.put("gOSVersion", CommonUtils.getGearOSVersion(deviceId));
        map.put("loginType", "N");
        map.put("stduk", getGearSerial());
        map.put("isAutoUpdate", getIsAutoUpdate(applications));

        return map;
    }

    public Uri.Builder getContentApplicationDownloadCountPOST(String deviceId, IWearableAppsCollection preLoadApplications,
            IWearableAppsCollection postLoadApplications, String mcc, String mnc) {
        Log.d(TAG, "getContentApplicationDownloadCountPOST for device [" + deviceId + "]");
        Uri.Builder uriBuilder = new Uri.Builder();
        Map<String, String> map = getMapForDownloadCount(deviceId, preLoadApplications, postLoadApplications, mcc, mnc);
        Set<String> keys = map.keySet();
        for (String key : keys) {
            uriBuilder.appendQueryParameter(key, map.get(key));
        }
        // The query holds the user id and access token, so only the keys are logged
        Log.d(TAG, "getContentApplicationDownloadCountPOST result keys " + keys);
        return uriBuilder;
    }

    private Map<String, String> getMapForDownloadCount(String deviceId, IWearableAppsCollection preLoadApplications,
            IWearableAppsCollection postLoadApplications, String mcc, String mnc) {
        Map<String, String> map = new HashMap<String, String>();
        String appInfo = convertCollectionToStringWithVersion(postLoadApplications);
        String preloadAppInfo = convertCollectionToStringWithVersion(preLoadApplications);

        map.put("appInfo", appInfo);
        map.put("preloadAppInfo", preloadAppInfo);
        map.put("deviceId", getDeviceModelFromDevice(deviceId));
        map.put("mcc", mcc);
        map.put("mnc", mnc);
        map.put("csc", getCSC());
        map.put("sdkVer", Integer.toString(Build.VERSION.SDK_INT));
        map.put("pd", AutoUpdateSettings.getPD());
        // Here the hash covers both lists joined with no separator, for example "a@1" + "b@2"
        // gives "a@1b@2", followed by the salt.
        map.put("hashValue", createHashUsingBase64(appInfo + preloadAppInfo, HASH_VALUE_ADDITIONAL_TEXT, TYPE_SHA_1));
        map.put("gOSVersion", CommonUtils.getGearOSVersion(deviceId));
        // guid, token and vURL each come from the same encrypted preference file; each is null
        // when its key was never stored.
        map.put("guid", getGUID());
        map.put("token", getAccessToken());
        map.put("vURL", getVURL());

        return map;
    }

    /**
     * Produces entries of the form package@versionCode joined by ':', for example
     * "com.x@12:com.y@3". An empty collection yields "".
     */
    private String convertCollectionToStringWithVersion(IWearableAppsCollection apps) {
        Log.d(TAG, "convertCollectionToStringWithVersion starts");
        boolean noVersionInPlannedPost = AutoUpdateSettings.isFakeUpgrade();
        StringBuilder builder = new StringBuilder();
        for (IWearableApplication app : apps) {
            // A separator is added before every entry except the first, so no ':' appears at the
            // start or end.
            if (builder.length() > 0) {
                builder.append(":");
            }
            builder.append(app.getPackageName());
            builder.append("@");
            String version = app.getVersionCode();
            // Fake upgrade mode reports every app with version 0
            if (noVersionInPlannedPost)
                version = "0";
            builder.append(version);
        }
        String result = builder.toString();
        Log.d(TAG, "convertCollectionToStringWithVersion ends [" + result + "]");
        return result;
    }

    /**
     * Same joining rule as convertCollectionToStringWithVersion, but without versions, for example
     * "com.x:com.y".
     */
    private String convertCollectionToString(IWearableAppsCollection apps) {
        Log.d(TAG, "convertCollectionToString starts");
        StringBuilder builder = new StringBuilder();
        for (IWearableApplication app : apps) {
            if (builder.length() > 0) {
                builder.append(":");
            }
            builder.append(app.getPackageName());
        }
        String result = builder.toString();
        Log.d(TAG, "convertCollectionToString ends [" + result + "]");
        return result;
    }

    private String getVURL() {
        final String startsWith = "https://";
        // The file is opened through the encryption context, so values stored through that context
        // are the ones read here.
        Context securedContext = FileEncryptionUtils.getEncryptionContext(mContext);
        String vURL = securedContext.getSharedPreferences("scs_pref_HM", 0).getString("api_server_url", null);
        if (vURL != null && !vURL.startsWith(startsWith)) {
            vURL = startsWith + vURL;
        }
        return vURL;
    }

    private String getAccessToken() {
        Context securedContext = FileEncryptionUtils.getEncryptionContext(mContext);
        String accessToken = securedContext.getSharedPreferences("scs_pref_HM", 0).getString("access_token", null);
        return accessToken;
    }

    private String getGUID() {
        Context securedContext = FileEncryptionUtils.getEncryptionContext(mContext);
        String guid = securedContext.getSharedPreferences("scs_pref_HM", 0).getString("user_id", null);
        return guid;
    }

    /**
     * Uses CommonUtils first and only falls back to the TelephonyManager network operator when
     * that result is empty.
     */
    public String getMCC() {
        String tmp = CommonUtils.getMCC(mContext);
        if (TextUtils.isEmpty(tmp)) {
            TelephonyManager telMgr = (TelephonyManager) mContext.getApplicationContext().
                    getSystemService(Context.TELEPHONY_SERVICE);
            if (telMgr != null) {
                tmp = telMgr.getNetworkOperator();
                Log.d(TAG, " getMCC() networkOperator:" + tmp);
                // The operator string starts with the three-digit MCC, so "310260" becomes "310";
                // a value of three characters or fewer is kept unchanged.
                if (!TextUtils.isEmpty(tmp) && (tmp.length() > 3)) {
                    tmp = tmp.substring(0, 3);
                }
            }
        }

        // Placeholder values "000", "00" and "nul" are reported as an empty string rather than
        // sent as codes.
        if ("000".equals(tmp) || "00".equals(tmp) || "nul".equals(tmp)) {
            tmp = "";
        }

        return tmp;
    }


    /**
     * Has no telephony fallback, unlike getMCC, but applies the same placeholder-to-empty mapping.
     */
    public String getMNC() {
        String tmp = CommonUtils.getMNC(mContext);
        if ("000".equals(tmp) || "00".equals(tmp) || "nul".equals(tmp)) {
            tmp = "";
        }
        return tmp;
    }

    private String getCSC() {
        String tmp = CommonUtils.getCSC(mContext);
        // When no CSC is found, "ETC" is sent so the parameter is never empty.
        if (TextUtils.isEmpty(tmp)) {
            tmp = "ETC";
        }
        return tmp;
    }

    private String getIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return createHashUsingBase64(telephonyManager.getDeviceId(),
                null, TYPE_MD5);
    }


    private String getGearSerial() {
        Context securedContext = FileEncryptionUtils.getEncryptionContext(mContext);
        SharedPreferences pref = securedContext.getSharedPreferences(
                "bnr_wearableinfoforsamsungapps",
                Context.MODE_PRIVATE);
        // With no stored SERIAL the input is "" plus the salt, so a hash is still produced, from
        // the salt alone.
        String serial = pref.getString("SERIAL", "");
        return createHashUsingHexConverter(serial,
                SERIAL_ADDITIONAL_TEXT, TYPE_SHA_256);
    }

    /**
     * Returns the phone identity joined to the wearable model name read from that device's
     * preference file; gearModel may be null and is then joined as the text "null".
     */
    private String getDeviceModelFromDevice(String deviceId) {
        Log.d(TAG, "getDeviceModelFromDevice()");
        String res = null;
        String gearModel = PrefUtils.getPreferenceWithFilename(mContext, deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        Log.d(TAG, "getDeviceModelFromDevice gearModel:" + gearModel);

        if (CommonUtils.isSamsungDevice()) {
            final String NEED_TO_SUBSTRING = "SAMSUNG-";
            String model = Build.MODEL;
            // The length check keeps a model string that equals the prefix alone, so the result is
            // never empty. A model of the prefix plus "XYZ" becomes "XYZ".
            if (model.startsWith(NEED_TO_SUBSTRING) && (NEED_TO_SUBSTRING.length() < model.length())) {
                model = model.substring(NEED_TO_SUBSTRING.length(), model.length());
            }
            res = model + "_" + gearModel;
        } else {
            // Non-matching phones are identified by real screen size, height first, for example
            // 2400x1080_ followed by the model name.
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getRealMetrics(outMetrics);

            int width = outMetrics.widthPixels;
            int height = outMetrics.heightPixels;
            Log.d(TAG, "getDeviceModelFromDevice width and height of the device are:: " + width + "x" + height);

            res = height + "x" + width + "_" + gearModel;
        }

        Log.d(TAG, "getDeviceModelFromDevice(), res [" + res + "]");
        return res;
    }

    /**
     * Returns the Base64 digest without line breaks, or null when the algorithm is unavailable or
     * the input is empty. The salt is appended only when it is non-null.
     */
    private String createHashUsingBase64(String value, String additionalText, String type) {
        // A null value with a non-null salt turns into "null" plus the salt under Java string
        // concatenation; with a null salt it stays null and the method returns null.
        if (additionalText != null) {
            value += additionalText;
        }

        MessageDigest messageDigest = null;
        String hashValue = null;
        try {
            messageDigest = MessageDigest.getInstance(type);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(value) && messageDigest != null) {
            try {
                // ISO-8859-1 encodes one byte per char, so value.length() matches the byte count
                // passed to update.
                messageDigest.update(value.getBytes("iso-8859-1"), 0, value.length());
                hashValue = Base64.encodeToString(messageDigest.digest(), Base64.NO_WRAP);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return hashValue;
    }

    /**
     * Unlike createHashUsingBase64, this encodes the digest as lowercase hex, always appends the
     * salt, and encodes with the platform default charset.
     */
    private String createHashUsingHexConverter(String serial, String additionalText, String type) {
        String retValue = null;
        String hashMe = serial + additionalText;
        Log.d(TAG, "createHashUsingHexConverter()");
        if (!TextUtils.isEmpty(hashMe)) {
            try {
                MessageDigest digest = MessageDigest.getInstance(type);
                if (digest != null) {
                    digest.update(hashMe.getBytes());
                    byte messageDigest[] = digest.digest();

                    StringBuffer hexString = new StringBuffer();
                    if (null != messageDigest) {
                        for (int i = 0; i < messageDigest.length; i++)
                            hexString.append(Integer.toString(
                                    (messageDigest[i] & 0xFF) + 0x100, 16).substring(1));
                    }

                    retValue = hexString.toString();
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return retValue;
    }

    /**
     * Only the first app decides the flag: "Y" when its fromWhere is 6, otherwise "N", and also
     * "N" when apps is null or its first element is null.
     */
    private String getIsAutoUpdate(IWearableAppsCollection apps) {
        String isAutoUpdate = "N";
        // Auto update requests are marked with fromWhere 6
        if ((apps != null && apps.get(0) != null && apps.get(0).getFromWhere() == 6)) {
            isAutoUpdate = "Y";
        }
        return isAutoUpdate;
    }
}
