/*
 * Decides whether the paired wearable's payment feature should be offered on this host, and keeps
 * the host-side companion app installed and current. Each intent first loads the wearable's model
 * and sales code from the host manager preferences into the shared static gear_info. It then
 * clears and reloads the override values (server level, CSC, MCC, MNC, ISO, PD, test status) and
 * binds the host manager service, which fills in serial number, country and OS asynchronously.
 * Next it dispatches the action to a check that runs on its own thread: a lookup server yields the
 * wallet server address, the wallet server returns a support code, and the store servers report
 * version and download data. Results land in the shared preferences file named by PREF_SAMSUNGPAY
 * and are announced by a global broadcast, with a local "ACTION_JOB_FINISHED" broadcast for the
 * job runner.
 */
package com.samsung.android.gearoplugin.service;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.SamsungPayTransparentDialogActivity;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.receiver.GearPayPluginReceiver;
import com.samsung.android.gearoplugin.service.Util.ApkUtils;
import com.samsung.android.gearoplugin.service.Util.GearPayStringProvider;
import com.samsung.android.gearoplugin.service.galaxyapps.AppType;
import com.samsung.android.gearoplugin.service.galaxyapps.DownloadAndInstallServiceHelper;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.ICHostManagerInterface;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implements IntentHandler so a job service can inject a context through attachContext and run
 * onHandleIntent directly through handleIntentFromJobService. Much of the state lives in static
 * fields, so values set while one intent is handled remain visible to later intents and to the
 * worker threads started by earlier ones.
 */
public class GearPayPluginService extends IntentService implements IntentHandler {

    public final static String TAG = "SASamsungPay-" + GearPayPluginService.class.getSimpleName();
    /**
     * Read once when the class loads; when true, request headers, body parameters and full request
     * URLs are written to the verbose log by the network helpers.
     */
    public final static boolean DBG_LOGGING = Utilities.DEBUGGABLE();

    /**
     * Set in onHandleIntent when the stored model or sales code differs from the newly read one,
     * which forces checkGearPayAppToServer into its full wallet and store check; that method
     * clears it again once the wallet request yields any supportCode other than "00".
     */
    static boolean isGearChanged = false;
    /**
     * These static override values use the empty string to mean "not set", so each getter below
     * falls back to a derived value. onHandleIntent resets them before every intent and
     * refreshInitIfTest refills them from a debug file or a params provider.
     */
    static String SERVERLEVEL = "";
    static String CSC = "";
    static String COUNTRYCODE = "";
    static String MNC = "";
    static String MCC = "";
    static String ISO = "";
    static String PD = "";
    static String TESTSTATUS = "";
    /**
     * No code shown here assigns these two, so getCallerId returns the package name and
     * getIsAutoUpdate returns "0" while they stay empty.
     */
    static String CALLERID = "";
    static String ISAUTOUPDATE = "";
    /**
     * Caches a positive answer from isTestMode4Update; once true it is returned without reading
     * preferences, and only hasAndromeda sets it back to false when its marker file is gone.
     */
    static boolean testForUpdate = false;

    /**
     * Both names are matched case-insensitively against the entries in the root of external
     * storage: the first by hasAndromeda, the second by isTestMode4CBT.
     */
    private static final String TEST_FILE_NAME_FOR_UPDATE = "go_to_andromeda.test.gearpay";
    private static final String TEST_FILE_NAME_FOR_CBT = "go_to_andromeda.test.gearpaycbt";

    /**
     * Holds the version string passed to the most recent background companion download, after
     * getConvertVersion has reshaped it.
     */
    static String convertedVersion = "";
    /**
     * Set by checkGearPayAppToServer when an installed companion needs a server version check and
     * the store offers no acceptable version; while true, launchCompanionApp shows a toast instead
     * of starting the app.
     */
    public static boolean blockedByWrongVersion = false;

    /**
     * Shared by every entry point. onHandleIntent and onServiceConnected fill MODEL, SALES_CODE,
     * MODEL_NAME and SOFTWARE_VERSION through replaceGearInfo, while the connection callback
     * writes SERIAL_NUMBER, COUNTRY_CODE and GEAR_OS directly.
     */
    public static GEAR_INFO gear_info = new GEAR_INFO();
    /**
     * Overwritten with the device ID used by getSerialNumberForGear and getContryCodeForGear.
     */
    static String MAC = "";
    /**
     * Filled from the host status "vendor" feature when the host manager connects;
     * getWalletServerCode sends it as the manufacturer only when it matches its one special value,
     * ignoring case, and otherwise sends the lower-cased Build.MANUFACTURER.
     */
    public static String vender = "";

    /**
     * Plain holder for the paired wearable's identity; all fields are public strings so static
     * helpers and the service connection can update them in place.
     */
    public static class GEAR_INFO {
        public String SOFTWARE_VERSION = "";
        public String MODEL = "";
        public String MODEL_NAME = "";
        public String SALES_CODE = "";
        public String SERIAL_NUMBER = "'";
        public String GEAR_OS = "";
        public String COUNTRY_CODE = "";
    }

    /**
     * One row of the csc_iso.txt asset as parsed by buildCscIsoMap. A CSC with no matching row
     * yields this object with its defaults unchanged, so getMCC and getMNC then return the MCC and
     * MNC defaults set here and getCountryISO returns an empty ISO.
     */
    public static class CountryInfo {
        public String CSC = "";
        public String ISO = "";
        public String MCC = "1000";
        public String MNC = "10";
    }

    /**
     * Selects which package ID is sent to the store and whether the wearable model is appended to
     * the device ID (Tizen) or not (Android).
     */
    public enum OS {
        Android,
        Tizen
    }

    /**
     * Static helpers that build the HTTP requests to the lookup, wallet and store servers and
     * flatten each response into a HashMap of strings. They read the override fields and gear_info
     * of the outer class, and they block, so callers run them on worker threads.
     */
    public static class ServerNetworkManager {
        /**
         * Values of the wallet "supportCode": "01" leads the callers to a store check and possible
         * enabling, while "02" disables the feature and records an error message.
         */
        static String WALLETSERVER_SUPPORT_CODE_ENABLE = "01";
        static String WALLETSERVER_SUPPORT_CODE_DISABLE = "02";
        static String WALLETSERVER_CODE_NO_DATA = "03";
        static String WALLETSERVER_SUPPORT_CA_NOT_EXSIST = "05";
        static String WALLETSERVER_SUPPORT_PA_NOT_EXSIST = "06";

        /**
         * Values of the store update-check "resultCode": "1" and "2" both mean the companion app
         * is available and count as enabling, "2" also triggers a download-URI request, and "0"
         * stores an App Store error message.
         */
        static String APPSTORE_CODE_NOT_EXIST = "0";
        static String APPSTORE_CODE_UPDATE_NOT_NEED = "1";
        static String APPSTORE_CODE_UPDATE_NEED = "2";

        /**
         * Values of the download request "resultCode"; callers treat only "1" as meaning
         * downloadURI and signature are usable.
         */
        public static String APPSTORE_DOWNLOAD_CODE_A = "0";
        public static String APPSTORE_DOWNLOAD_CODE_AVAILABLE = "1";
        public static String APPSTORE_DOWNLOAD_CODE_B = "2";

        /**
         * Sends a GET with the iso parameter to a lookup server chosen by gldLevel: 2 and 3 select
         * the two production hosts over HTTPS on port 443, and any other level selects staging
         * over plain HTTP on port 8090. A 200 response is URL-decoded, cut before "&resultcode=",
         * stripped of "serverUrl=", and parsed as JSON whose serverLevel entry holds Pay.pri and
         * Pay.sec url and port. Null is returned on a non-200 status, an IOException, or a JSON
         * error thrown before the ServerSet exists.
         */
        public static ServerSet getServerURL(int gldLevel, String iso, String serverLevel) {

            // GLD Table for iso request
            String SAMSUNG_PAY_GLD_URL_STG = "/gld/sPay";
            String SAMSUNG_PAY_GLD_ADDRESS_STG = "staging-lookup.example";
            String SAMSUNG_PAY_GLD_ADDRESS_PRD_EU = "lookup-eu.example";
            String SAMSUNG_PAY_GLD_ADDRESS_PRD_JP = "lookup-ap.example";
            int SAMSUNG_PAY_GLD_PORT_STG = 8090;
            int SAMSUNG_PAY_GLD_PORT_PRD = 443;

            // All three levels share this API path; only host, port and scheme change.
            String gldapi = SAMSUNG_PAY_GLD_URL_STG;
            String address = SAMSUNG_PAY_GLD_ADDRESS_STG;
            int port;
            boolean http;
            // http records whether the plain scheme is used, so it is negated when passed to
            // requestGet as the https flag.
            if (gldLevel == 2) {
                address = SAMSUNG_PAY_GLD_ADDRESS_PRD_EU;
                port = SAMSUNG_PAY_GLD_PORT_PRD;
                http = false;
            } else if (gldLevel == 3) {
                address = SAMSUNG_PAY_GLD_ADDRESS_PRD_JP;
                port = SAMSUNG_PAY_GLD_PORT_PRD;
                http = false;
            } else {
                address = SAMSUNG_PAY_GLD_ADDRESS_STG;
                port = SAMSUNG_PAY_GLD_PORT_STG;
                http = true;
            }
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<String, String>("iso", iso));

            ServerSet ss = null;
            try {
                // No headers are sent; the iso pair becomes the query string. The connection is
                // not opened until getResponseCode is called below.
                HttpURLConnection hconn = requestGet(address, port, !http, gldapi, null, params);

                int status = hconn.getResponseCode();
                String msg = hconn.getResponseMessage();

                Log.v(TAG, hconn.getURL() + " code = " + status + " msg = " + msg);
                if (status == 200) {
                    String response = "";

                    InputStream is = hconn.getInputStream();
                    response = getResponse(is);

                    final String symbol = "&resultcode=";
                    // Decoding has to come first, otherwise an encoded "&resultcode=" separator
                    // would not be found. Example: a decoded body of
                    // serverUrl={"PRD":{...}}&resultcode=0 becomes {"PRD":{...}} after the cut and
                    // the key removal.
                    response = URLDecoder.decode(response, "UTF-8");
                    int index = response.indexOf(symbol);
                    if (index >= 0) response = response.substring(0, index);
                    final String key = "serverUrl=";
                    response = response.replace(key, "");
                    is.close();

                    try {
                        if (response != null) {
                            // The top-level key is the server level ("PRD" unless overridden);
                            // getJSONObject throws JSONException if the key is absent, which is
                            // caught below and leaves ss null.
                            JSONObject root = new JSONObject(response);

                            JSONObject level = root.getJSONObject(serverLevel);

                            JSONObject walletServer = level.getJSONObject("Pay");
                            JSONObject serverType = walletServer.getJSONObject("pri");

                            // ss is created before "sec" is read, so a response that has "pri" but
                            // no "sec" still returns a ServerSet whose sec keeps a null url and
                            // port 0.
                            ss = new ServerSet();
                            ss.pri.url = serverType.getString("url");
                            // The port is carried as a JSON string and parsed to an int here.
                            ss.pri.port = Integer.parseInt(serverType.getString("port"));

                            serverType = walletServer.getJSONObject("sec");
                            ss.sec.url = serverType.getString("url");
                            ss.sec.port = Integer.parseInt(serverType.getString("port"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return ss;
        }

        /**
         * Primary and secondary endpoints from the lookup; getWalletServerCode reads only pri.
         */
        private static class ServerSet {
            Server pri = new Server();
            Server sec = new Server();
        }

        private static class Server {
            String url;
            int port;
        }

        /**
         * Asks the wallet server whether the wearable's payment feature is supported for this
         * model and country. ISO must be non-empty; the wallet host comes from lookup level 2, or
         * from level 3 when level 2 fails. Model, CSC, country code and other device values are
         * POSTed as form body plus headers. The returned map always holds resultCode, supportCode,
         * resultMessage and minimumRequiredVersion, except that an empty map is returned when ISO
         * is empty or both lookups fail, which callers treat as "not supported".
         */
        private static HashMap<String, String> getWalletServerCode(Context context, GEAR_INFO gear_info) {
            Log.d(TAG, "getWalletServerCode");
            HashMap<String, String> resultMap = new HashMap<String, String>();

            String address = "";
            int port = -1;
            String serverLevel = getServerLevel();

            if (ISO == null || "".equals(ISO)) {
                return resultMap;
            } else {
                // Level 3 is tried when level 2 yields null or an empty primary URL; if level 3
                // also yields null the empty map is returned.
                ServerSet ss = getServerURL(2, ISO, serverLevel);
                if (ss == null || "".equals(ss.pri.url)) {
                    ss = getServerURL(3, ISO, serverLevel);
                }
                if (ss == null) {
                    return resultMap;
                }
                address = ss.pri.url;
                port = ss.pri.port;
            }

            // Pauses one second between the lookup and the wallet request; an interrupt is logged
            // and the request still goes ahead.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            String resultCode = "";
            String resultMessage = "";
            // "00" stays as the supportCode when the request fails or the JSON lacks the field;
            // checkGearPayAppToServer relies on this to leave isGearChanged set after a failed
            // check.
            String supportCode = "00";

            String minimumRequiredVersion = "";

            final String walletServer_api = "/payment/v1.0/app/gearEnabler";

            // post parameters
            String modelName = gear_info.MODEL;
            String csc = getCSC();
            // Only the first three characters of the CSC are sent, e.g. "ABCDE" becomes "ABC";
            // shorter values are sent unchanged.
            if (csc != null && csc.length() >= 3) {
                csc = csc.substring(0, 3);
            }

            final String PREF_HOST_MANAGER = "scs_pref_HM";
            final String PREF_HM_USERID = "user_id";

            // The user ID comes from the host manager's preference file; an empty string is sent
            // when it has not been stored.
            SharedPreferences pref = context.getSharedPreferences(PREF_HOST_MANAGER, 0);
            String user_id = pref.getString(PREF_HM_USERID, "");
            String stub = "";
            try {
                // The stub header is derived from the wearable serial number; it is sent empty if
                // the digest algorithm is not available.
                stub = RSA.getParamHash(gear_info.SERIAL_NUMBER);
            } catch (NoSuchAlgorithmException e2) {
                stub = "";
                e2.printStackTrace();
            }
            String isBank = "N";
            String countryCode = getCountryCode(context);
            String osVersion = Build.VERSION.RELEASE;
            String manufacturer = "samsungged".equalsIgnoreCase(GearPayPluginService.vender) ? "samsungged" : Build.MANUFACTURER.toLowerCase();
            String testStatus = getTestStatus();

            String mcc = getMCC(context);
            String mnc = getMNC(context);

            // Model, CSC and country code go both in the form body and in headers, while the user
            // ID, stub, MCC, MNC and language travel only as headers.
            List<Pair<String, String>> body_params = new ArrayList<>();
            List<Pair<String, String>> header_params = new ArrayList<>();

            body_params.add(new Pair<String, String>("modelName", modelName));
            header_params.add(new Pair<String, String>("x-smps-model-id", modelName));
            header_params.add(new Pair<String, String>("x-smps-guid", user_id));
            header_params.add(new Pair<String, String>("x-smps-stub", stub));

            body_params.add(new Pair<String, String>("csc", csc));
            header_params.add(new Pair<String, String>("x-smps-sales-cd", csc));

            body_params.add(new Pair<String, String>("isBank", isBank));

            body_params.add(new Pair<String, String>("countryCode", countryCode));
            header_params.add(new Pair<String, String>("x-smps-cc2", countryCode));

            body_params.add(new Pair<String, String>("osVersion", osVersion));
            body_params.add(new Pair<String, String>("manufacturer", manufacturer));
            body_params.add(new Pair<String, String>("testStatus", testStatus));

            header_params.add(new Pair<String, String>("x-smps-mcc", mcc));
            header_params.add(new Pair<String, String>("x-smps-mnc", mnc));
            header_params.add(new Pair<String, String>("x-smps-dt", "02"));
            // getLanguageCode maps the legacy Java language codes to their current ones before
            // they are sent.
            header_params.add(new Pair<String, String>("x-smps-lang", getLanguageCode()));

            if (DBG_LOGGING) {
                for (Pair<String, String> aPair : header_params) {
                    Log.v(TAG, aPair.first + " : " + aPair.second);
                }
                for (Pair<String, String> aPair : body_params) {
                    Log.v(TAG, aPair.first + " : " + aPair.second);
                }
            }

            String response = "";
            try {
                // requestPost writes the form body before returning, so the response status can be
                // read right away.
                HttpURLConnection hconn = requestPost(address, port, true, walletServer_api, header_params, body_params);

                int status = hconn.getResponseCode();
                String msg = hconn.getResponseMessage();

                Log.d(TAG, "gearEnabler code = " + status + " msg = " + msg);

                // On a non-200 status the HTTP reason phrase becomes resultMessage and the other
                // three values keep their defaults.
                if (status == 200) {
                    InputStream is = hconn.getInputStream();
                    try {
                        response = getString(is);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                    }
                    try {
                        if (response != null) {
                            JSONObject root = new JSONObject(response);

                            // getString throws at the first missing key, so fields after it keep
                            // their defaults; e.g. a body without gearPlatformVersion still yields
                            // the other three values and an empty minimumRequiredVersion.
                            resultCode = root.getString("resultCode");
                            supportCode = root.getString("supportCode");
                            resultMessage = root.getString("resultMessage");
                            minimumRequiredVersion = root.getString("gearPlatformVersion");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    resultMessage = msg;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            resultMap.put("resultCode", resultCode);
            resultMap.put("supportCode", supportCode);
            resultMap.put("resultMessage", resultMessage);
            resultMap.put("minimumRequiredVersion", minimumRequiredVersion);

            return resultMap;
        }

        /**
         * Queries the store's stub update check for the companion (Android) or the wearable app
         * (Tizen), sending device, network and version parameters as a GET query, and reads the
         * XML reply. resultCode starts at "4", so a failed request matches none of the codes the
         * callers test. The versionCode entry holds the installed version unless the reply carries
         * its own.
         */
        public static HashMap<String, String> getGalaxyAppsCode(Context context, GEAR_INFO gear_info, OS os, Bundle bundle) {
            Log.d(TAG, "getGalaxyAppsCode os : " + os);
            HashMap<String, String> resultMap = new HashMap<String, String>();
            String resultCode = "4";
            String resultMsg = "";
            String versionCode = "";
            String versionName = "";
            String contentSize = "";

            final String serverUrl = "vas.samsungapps.com";
            final String stubUpdateApi = "/stub/stubUpdateCheck.as";

            List<Pair<String, String>> params = new ArrayList<>();
            if (os.equals(OS.Android)) {
                params.add(new Pair<String, String>("appId", PACKAGE_NAME_GEAR_PAY_COMPANION));
            } else if (os.equals(OS.Tizen)) {
                params.add(new Pair<String, String>("appId", PACKAGE_NAME_GEAR_PAY));
            }

            // For either OS the installed version of the companion package is sent; "000000"
            // stands in when it is not installed.
            versionCode = Utilities.getpackageVersionCode(context, PACKAGE_NAME_GEAR_PAY_COMPANION);
            if ("".equals(versionCode))
                versionCode = "000000";
            params.add(new Pair<String, String>("versionCode", versionCode));

            String deviceId = getDeviceId(context);
            if (os.equals(OS.Android)) {
                params.add(new Pair<String, String>("deviceId", deviceId));
            } else if (os.equals(OS.Tizen)) {
                params.add(new Pair<String, String>("deviceId", deviceId + "_" + gear_info.MODEL));
            }

            // The host CSC system property defaults to "ETC" and is replaced by the wearable sales
            // code for Tizen; either way only the first three characters are kept.
            String csc = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code", "ETC");
            if (os.equals(OS.Tizen)) {
                csc = gear_info.SALES_CODE;
            }
            csc = csc.substring(0, 3);
            // MCC and MNC are taken from the bundle only, with no fallback to getMCC or getMNC, so
            // callers must supply both keys.
            String mcc = bundle.getString("mcc");

            params.add(new Pair<String, String>("mcc", mcc));

            String mnc = bundle.getString("mnc");
            params.add(new Pair<String, String>("mnc", mnc));
            params.add(new Pair<String, String>("csc", csc));
            params.add(new Pair<String, String>("sdkVer", String.valueOf(Build.VERSION.SDK_INT)));

            if (os.equals(OS.Tizen)) {
                params.add(new Pair<String, String>("gOSVersion", gear_info.GEAR_OS));
            }

            params.add(new Pair<String, String>("callerId", getCallerId(context)));
            params.add(new Pair<String, String>("isAutoUpdate", getIsAutoUpdate()));

            // A caller-supplied "pd" takes precedence; otherwise getPD gives the override, "1" in
            // update test mode, or "0".
            String pd = "";
            if (bundle.containsKey("pd")) {
                pd = bundle.getString("pd");
            } else {
                pd = getPD(context);
            }
            params.add(new Pair<String, String>("pd", pd));

            if (DBG_LOGGING) {
                for (Pair<String, String> aPair : params) {
                    Log.v(TAG, aPair.first + " : " + aPair.second);
                }
            }

            try {
                HttpURLConnection hconn = requestGet(serverUrl, 0, false, stubUpdateApi, null, params);
                int status = hconn.getResponseCode();
                String msg = hconn.getResponseMessage();

                Log.d(TAG, "stubUpdateCheck code = " + status + " msg = " + msg);
                if (status == 200) {
                    InputStream is = hconn.getInputStream();
                    try {
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        XmlPullParser p = factory.newPullParser();
                        p.setInput(is, "UTF-8");

                        String tagName = null;
                        int eventType = p.getEventType();
                        // START_TAG records the element name, TEXT is assigned to whichever field
                        // matches it, and END_TAG clears the name so whitespace between elements
                        // is not attributed to the previous tag. Example:
                        // <resultCode>2</resultCode> sets resultCode to "2".
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            switch (eventType) {
                                case XmlPullParser.START_TAG:
                                    tagName = p.getName();
                                    break;
                                case XmlPullParser.TEXT:
                                    String text = p.getText();
                                    if ("resultCode".equalsIgnoreCase(tagName)) {
                                        resultCode = text;
                                    } else if ("resultMsg".equalsIgnoreCase(tagName)) {
                                        resultMsg = text;
                                    } else if ("versionCode".equalsIgnoreCase(tagName)) {
                                        versionCode = p.getText();
                                    } else if ("versionName".equalsIgnoreCase(tagName)) {
                                        versionName = p.getText();
                                    } else if ("contentSize".equalsIgnoreCase(tagName)) {
                                        contentSize = p.getText();
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    tagName = "";
                                    break;
                            }
                            eventType = p.next();
                        }
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            resultMap.put("resultCode", resultCode);
            resultMap.put("resultMsg", resultMsg);
            resultMap.put("versionCode", versionCode);
            resultMap.put("versionName", versionName);
            resultMap.put("contentSize", contentSize);

            return resultMap;
        }

        /**
         * Asks the store's stub download service for the download URI, signature, size, version
         * and product data of an app. Parameters are gathered in a HashMap, so their order in the
         * query is not fixed, and they are appended without URL-encoding except for encImei. Any
         * failure leaves the affected values as empty strings; a malformed URL returns a map with
         * no entries at all.
         */
        public static HashMap<String, String> getDownloadURI(Context context, GEAR_INFO gear_info, OS os, Bundle bundle) {
            Log.d(TAG, "getDownloadURI");
            final String stUpdateServerUrl = "https://vas.samsungapps.com/stub/stubDownload.as";

            HashMap<String, String> resultMap = new HashMap<String, String>();
            String resultCode = "";
            String downloadURI = "";
            String signature = "";
            String resultMsg = "";
            String contentSize = "";
            String versionCode = "";
            String versionName = "";
            String productName = "";
            String productId = "";

            HashMap<String, String> mUpdateParams = new HashMap<String, String>();
            if (os.equals(OS.Android)) {
                mUpdateParams.put("appId", PACKAGE_NAME_GEAR_PAY_COMPANION);
            } else if (os.equals(OS.Tizen)) {
                mUpdateParams.put("appId", PACKAGE_NAME_GEAR_PAY);
            }

            // A caller-supplied appId replaces the default, which lets the KR check in
            // checkGearPayAppToServer ask about the payment app package instead of the companion.
            if (bundle.containsKey("appId")) {
                mUpdateParams.put("appId", bundle.getString("appId"));
            }

            String strSerialNumber;
            try {
                // Reading the telephony device ID needs phone permission; a SecurityException
                // falls back to Build.SERIAL.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                strSerialNumber = tm.getDeviceId();
            } catch (SecurityException e) {
                strSerialNumber = Build.SERIAL;
            }
            String imei = "abc";

            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                // With ISO-8859-1 every character encodes to one byte, so the string length equals
                // the number of bytes hashed.
                md.update(strSerialNumber.getBytes("iso-8859-1"), 0, strSerialNumber.length());
                byte[] byteData = md.digest();
                // Base64.DEFAULT ends the output with a newline, and URL-encoding turns that
                // newline and any "+", "/" or "=" into percent escapes so the value can be placed
                // in the query. "abc" is sent if any step throws.
                String encImei = Base64.encodeToString(byteData, Base64.DEFAULT);
                imei = URLEncoder.encode(encImei, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            mUpdateParams.put("encImei", imei);

            String deviceId = getDeviceId(context);
            if (os.equals(OS.Android)) {
                mUpdateParams.put("deviceId", deviceId);
            } else if (os.equals(OS.Tizen)) {
                mUpdateParams.put("deviceId", deviceId + "_" + gear_info.MODEL);

            }
            // Unlike getGalaxyAppsCode, absent bundle keys fall back to getMCC and getMNC here; a
            // key present with an empty value is sent empty.
            String mcc = "";
            if (bundle.containsKey("mcc")) {
                mcc = bundle.getString("mcc");
            } else {
                mcc = getMCC(context);
            }
            mUpdateParams.put("mcc", mcc);

            String mnc = "";
            if (bundle.containsKey("mnc")) {
                mnc = bundle.getString("mnc");
            } else {
                mnc = getMNC(context);
            }
            mUpdateParams.put("mnc", mnc);

            // The wearable sales code is the default CSC, replaced whenever the bundle has a "csc"
            // entry.
            mUpdateParams.put("csc", gear_info.SALES_CODE);
            if (bundle.containsKey("csc")) {
                mUpdateParams.put("csc", bundle.getString("csc"));
            }

            // sdkVer carries the host SDK level for Android and the wearable OS version string for
            // Tizen, which is also sent as gOSVersion.
            if (os.equals(OS.Android)) {
                mUpdateParams.put("sdkVer", String.valueOf(Build.VERSION.SDK_INT));
            } else if (os.equals(OS.Tizen)) {
                mUpdateParams.put("sdkVer", gear_info.GEAR_OS);
            }

            if (os.equals(OS.Tizen)) {
                mUpdateParams.put("gOSVersion", gear_info.GEAR_OS);
            }

            mUpdateParams.put("callerId", getCallerId(context));
            mUpdateParams.put("isAutoUpdate", getIsAutoUpdate());

            String pd = getPD(context);
            mUpdateParams.put("pd", pd);

            // The first entry is prefixed with "?" and each later one with "&", e.g. appId=a and
            // mcc=b become ?appId=a&mcc=b in whatever order the map yields.
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : mUpdateParams.entrySet()) {
                if (sb.length() == 0) {
                    sb.append("?");
                } else {
                    sb.append("&");
                }
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
            }
            URL url = null;
            try {
                url = new URL(stUpdateServerUrl + sb.toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return resultMap;
            }
            try {
                HttpURLConnection hconn = (HttpURLConnection) url.openConnection();
                Log.v(TAG, "request URL : " + hconn.getURL().toString());

                final int status = hconn.getResponseCode();
                final String msg = hconn.getResponseMessage();
                Log.d(TAG, "stubDownload status = " + status + " msg = " + msg);

                // getInputStream throws IOException on an error status; that is caught below and
                // every value stays empty. The whole body is read into a string first and then
                // parsed again from a byte stream.
                InputStream is = hconn.getInputStream();
                String out = "";
                try {
                    out = getString(is);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
                try {
                    is = new ByteArrayInputStream(out.getBytes(Charset.forName("UTF-8")));

                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    XmlPullParser p = factory.newPullParser();
                    p.setInput(is, Charset.forName("UTF-8").displayName());

                    String tagName = null;
                    int eventType = p.getEventType();
                    // Uses the same tag-tracking scheme as getGalaxyAppsCode: text goes to the
                    // field named by the most recent start tag, and end tags clear it.
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                tagName = p.getName();
                                break;
                            case XmlPullParser.TEXT:
                                if ("resultCode".equalsIgnoreCase(tagName)) {
                                    resultCode = p.getText();
                                } else if ("downloadURI".equalsIgnoreCase(tagName)) {
                                    downloadURI = p.getText();
                                } else if ("signature".equalsIgnoreCase(tagName)) {
                                    signature = p.getText();
                                } else if ("resultMsg".equalsIgnoreCase(tagName)) {
                                    resultMsg = p.getText();
                                } else if ("contentSize".equalsIgnoreCase(tagName)) {
                                    contentSize = p.getText();
                                } else if ("versionCode".equalsIgnoreCase(tagName)) {
                                    versionCode = p.getText();
                                } else if ("versionName".equalsIgnoreCase(tagName)) {
                                    versionName = p.getText();
                                } else if ("productName".equalsIgnoreCase(tagName)) {
                                    productName = p.getText();
                                } else if ("productId".equalsIgnoreCase(tagName)) {
                                    productId = p.getText();
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                tagName = "";
                                break;
                        }
                        eventType = p.next();
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            resultMap.put("resultCode", resultCode);
            resultMap.put("downloadURI", downloadURI);
            resultMap.put("signature", signature);
            resultMap.put("resultMsg", resultMsg);
            resultMap.put("contentSize", contentSize);
            resultMap.put("versionCode", versionCode);
            resultMap.put("versionName", versionName);
            resultMap.put("productName", productName);
            resultMap.put("productId", productId);

            return resultMap;
        }

        /**
         * Joins the lines of the response without separators, decoding with the platform default
         * charset, and closes the readers, which also closes the stream.
         */
        private static String getString(InputStream is) throws IOException {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            StringBuilder output = new StringBuilder();
            String buffer = null;

            while ((buffer = br.readLine()) != null) {
                output.append(buffer);
            }

            br.close();
            isr.close();

            return output.toString();
        }

        /**
         * Builds a GET URL from host, optional port, API path and query and returns an unopened
         * connection with the given headers set. An address that already starts with "http" is
         * used as is; otherwise the scheme comes from the https flag. Query values are appended
         * without encoding, and a "?" is always appended, even when there are no parameters.
         */
        private static HttpURLConnection requestGet(String address, int port, boolean https, String api, List<Pair<String, String>> header_params, List<Pair<String, String>> params) throws IOException {
            Log.d(TAG, "********************************************************************************");
            StringBuilder sb = new StringBuilder();
            if (address.toLowerCase().startsWith("http")) {
                sb.append(address);
            } else {
                if (https) {
                    sb.append("https://");
                } else {
                    sb.append("http://");
                }
                sb.append(address);
            }

            if (port > 0 && !address.substring(8).contains(":")) {
                sb.append(":");
                sb.append(port);
            }

            sb.append(api);

            StringBuilder paramb = new StringBuilder();
            if (params != null) {
                for (Pair<String, String> pair : params) {
                    if (paramb.length() > 0) {
                        paramb.append("&");
                    }
                    paramb.append(pair.first).append("=");
                    paramb.append(pair.second);
                }
            }
            sb.append("?");
            sb.append(paramb.toString());

            // openConnection does not contact the server; headers can still be set, and the
            // request goes out when the caller reads the response.
            URL url = new URL(sb.toString());
            HttpURLConnection hconn = (HttpURLConnection) url.openConnection();
            if (header_params != null) {
                for (Pair<String, String> pair : header_params) {
                    hconn.setRequestProperty(pair.first, pair.second);
                }
            }

            if (DBG_LOGGING) {
                Log.v(TAG, "request URL : " + hconn.getURL().toString());
            } else {
                Log.v(TAG, "request URL : " + url.toString());
            }

            return hconn;
        }

        /**
         * Builds the URL the same way as requestGet but sends the parameters as an
         * application/x-www-form-urlencoded POST body encoded as UTF-8; as with the query string,
         * values are joined without URL-encoding. The body has been written and the stream closed
         * by the time the connection is returned.
         */
        private static HttpURLConnection requestPost(String address, int port, boolean https, String api, List<Pair<String, String>> header_params, List<Pair<String, String>> body_params) throws IOException {
            Log.d(TAG, "********************************************************************************");
            StringBuilder sb = new StringBuilder();
            if (address.toLowerCase().startsWith("http")) {
                sb.append(address);
            } else {
                if (https) {
                    sb.append("https://");
                } else {
                    sb.append("http://");
                }
                sb.append(address);
            }

            if (port > 0 && !address.substring(8).contains(":")) {
                sb.append(":");
                sb.append(port);
            }

            sb.append(api);

            StringBuilder paramb = new StringBuilder();
            if (body_params != null) {
                for (Pair<String, String> pair : body_params) {
                    if (paramb.length() > 0) {
                        paramb.append("&");
                    }
                    paramb.append(pair.first).append("=");
                    paramb.append(pair.second);
                }
            }

            URL url = new URL(sb.toString());
            HttpURLConnection hconn = (HttpURLConnection) url.openConnection();
            if (header_params != null) {
                for (Pair<String, String> pair : header_params) {
                    hconn.setRequestProperty(pair.first, pair.second);
                }
            }

            // Method, headers and doOutput must all be set before getOutputStream, because opening
            // the output stream starts the request and fixes its headers.
            hconn.setRequestMethod("POST");
            hconn.setDoInput(true);
            hconn.setDoOutput(true);
            hconn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");

            OutputStream os = hconn.getOutputStream();
            os.write(paramb.toString().getBytes("UTF-8"));
            os.flush();
            os.close();

            Log.v(TAG, "request URL : " + hconn.getURL().toString());
            if (DBG_LOGGING) {
                if (header_params != null) {
                    for (Pair<String, String> pair : header_params) {
                        Log.v(TAG, "request header param : " + pair.first + "=" + pair.second);
                    }
                }
                Log.v(TAG, "request body param : " + paramb.toString());
            }

            return hconn;
        }

        /**
         * Reads the stream as UTF-8 and joins its lines without separators. Read errors are logged
         * and the text collected so far is returned, so an empty string can mean either an empty
         * body or a failed read.
         */
        private static String getResponse(InputStream is) {
            InputStreamReader isr = null;
            BufferedReader br = null;
            String buffer = null;
            String content = "";
            StringBuilder builder = new StringBuilder();
            try {
                isr = new InputStreamReader(is, "UTF-8");
                br = new BufferedReader(isr);

                while ((buffer = br.readLine()) != null) {
                    builder.append(buffer);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (isr != null) {
                    try {
                        isr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            content = builder.toString();
            return content;
        }
    }

    /**
     * Package names, preference keys and actions below are shared with the receiver, activities
     * and helpers that read the same preference file.
     */
    public static final String FEATURE_LOGGER = "SP00";

    public static final String PACKAGE_NAME_GEAR_PAY = "com.samsung.samsung-pay-app";
    public static final String PACKAGE_NAME_GEAR_PAY_COMPANION = "com.samsung.android.samsungpay.gear";
    public final static String PACKAGE_NAME_GEAR_G_PLUGIN = "com.samsung.android.geargplugin";

    public static final String PACKAGE_NAME_SAMSUNG_PAY = "com.samsung.android.spay";
    public static final String PACKAGE_NAME_SAMSUNG_PAY_MINI = "com.samsung.android.spaylite";

    public static final String PREF_SAMSUNGPAY = "PrefSamsungPay";
    public static final String PREF_IS_FIRST_ENABLE = "isFirstEnable";
    public static final String PREF_ENABLE = "enable";
    public static final String PREF_DOWNLOAD_URI = "downloadURI";
    public static final String PREF_SIGNATURE = "signature";
    public static final String PREF_ERRORMSG = "errorMsg";
    public static final String PREF_VERSION_CODE = "versionCode";
    public static final String PREF_VERSION_NAME = "versionName";
    /**
     * The value matches the wallet result map key, which is why callers read that map with this
     * constant and store the value under it.
     */
    public static final String PREF_MANDATORY_APP_VERSION = "minimumRequiredVersion";

    /**
     * Stores the update test mode as "Period,x,startMillis", parsed by isTestMode4Update and
     * cleared by hasAndromeda when its marker file is missing.
     */
    public static final String PREF_GEAR_TEST_MODE_FOR_UPDATE = "gear_test_mode_for_update";
    public static final String PREF_COUNTRY_ISO = "countryISO";

    public static final String PREF_MODEL = "model";
    public static final String PREF_SALES_CODE = "sales_code";
    public static final String PREF_MODEL_NAME = "model_name";
    public static final String PREF_SOFTWARE_VERSION = "software_version";

    public static final String PREF_GEAR_OS = "gear_os";
    public static final String PREF_PRODUCT_NAME = "productName";
    public static final String PREF_COMPLETE_INITIAL_DOWNLOAD_AND_INSTALL = "complete_initial_download_and_install";
    public static final String PREF_FORCE_MENU_VISIBLE = "forceMenuVisible";
    public static final String PREF_IS_SAMSUNGPAY_USER = "isSamsungPayUser";
    public final static String ACTION_GEARPAY_CHANGED_ENABLE = "com.samsung.android.gearplugin.GEARPAY_CHANGED_ENABLE";
    public final static String ACTION_GEARPAY_CLICK = "ACTION_GEARPAY_CLICK";
    public static final String ACTION_SAMSUNGPAY_APP_CHECK = "ACTION_SAMSUNGPAY_APP_CHECK";
    public static final String ACTION_SAMSUNGPAY_ENABLE_CHECK = "ACTION_SAMSUNGPAY_ENABLE_CHECK";
    public static final String ACTION_SAMSUNGPAY_ENABLE_CHECK_KR = "ACTION_SAMSUNGPAY_ENABLE_CHECK_KR";

    /**
     * Values returned by getUsingMobileNetworkStatus: the non-negative ones mirror the status
     * digits reported by the companion provider, and the negative ones mark an unreadable status
     * (-1) or a missing provider (-2).
     */
    public static final int STAY_CONNECTED_HIPRI_STATUS_NOT_SIGNED = 0;
    public static final int STAY_CONNECTED_HIPRI_STATUS_NOT_ENABLED = 1;
    public static final int STAY_CONNECTED_HIPRI_STATUS_ENABLED = 2;
    public static final int STAY_CONNECTED_HIPRI_STATUS_NEED_UPDATE = -1;
    public static final int STAY_CONNECTED_HIPRI_STATUS_NOT_EXIST = -2;

    /**
     * Caches buildCscIsoMap results per CSC for the life of the process, including misses, so the
     * asset file is read at most once for each CSC.
     */
    private static HashMap<String, CountryInfo> sCountryCache = new HashMap<String, CountryInfo>();

    /**
     * Set when the host manager service connects and cleared when it disconnects; getManufacturer
     * reads it.
     */
    public ICHostManagerInterface gHMInterface = null;
    /**
     * Records whether a binding is held, so unBindHostManager calls unbindService only once even
     * though both the connection callback and onDestroy call it.
     */
    public boolean isHostManagerBinder = false;

    /**
     * IntentService uses the name for its worker thread.
     */
    public GearPayPluginService() {
        super(TAG);
    }

    /**
     * Points the intent at this service explicitly before handing it to SmartService.startService.
     */
    public static void startService(Context context, Intent dataintent) {
        dataintent.setClass(context, GearPayPluginService.class);
        SmartService.startService(context, dataintent);
    }

    /**
     * attachBaseContext throws IllegalStateException when a base context is already set, so
     * repeated calls are logged rather than propagated.
     */
    @Override
    public void attachContext(Context context) {
        try {
            attachBaseContext(context);
        } catch (Exception e) {
            Log.e(TAG, "attachContext - error : " + e);
        }
    }

    /**
     * Runs the same handling as a normal start, but on the calling job service's thread.
     */
    @Override
    public void handleIntentFromJobService(Intent intent) {
        onHandleIntent(intent);
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");

        super.onCreate();
    }

    /**
     * Passed to stopSelf by the worker-thread paths in checkAppInstalledState.
     */
    int startId = -1;

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Log.d(TAG, "onStartCommand");
        // Every exit path sends the local "ACTION_JOB_FINISHED" broadcast so the job runner knows
        // this intent is done.
        if (intent == null) {
            Log.w(TAG, "Intent is null");
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_JOB_FINISHED"));
            stopSelf(startId);
            return;
        }
        this.startId = startId;
        if (gear_info == null) {
            gear_info = new GEAR_INFO();
        }
        HostManagerInterface hostManagerInterface = HostManagerInterface.getInstance();
        String deviceid = HostManagerUtils.getCurrentDeviceID(this);

        // When no current device ID is known, the address saved in the "bnr_deviceinfo"
        // preferences is used as the key for the reads below.
        if (deviceid == null || TextUtils.isEmpty(deviceid)) {
            deviceid = hostManagerInterface.getPreferenceWithFilename(deviceid, "bnr_deviceinfo", "DEVICE_ADDRESS");
        }

        GEAR_INFO temp = new GEAR_INFO();
        temp.MODEL = hostManagerInterface.getPreferenceWithFilename(deviceid, "bnr_deviceinfo", "MODEL");
        temp.SALES_CODE = hostManagerInterface.getPreferenceWithFilename(deviceid, "bnr_deviceinfo", "SALES_CODE");
        temp.MODEL_NAME = hostManagerInterface.getPreferenceWithFilename(deviceid, "bnr_deviceinfo", "MODEL_NAME");
        temp.SOFTWARE_VERSION = hostManagerInterface.getPreferenceWithFilename(deviceid, "bnr_deviceinfo", "SOFTWARE_VERSION");

        // replaceGearInfo copies the values only when MODEL and SALES_CODE are both non-empty;
        // otherwise the else branch ends the job without changing anything.
        if (replaceGearInfo(temp)) {
            Log.d(TAG, "replace success");
            if (gear_info.MODEL == null || gear_info.MODEL.equals("") || gear_info.SALES_CODE == null || gear_info.SALES_CODE.equals("")) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_JOB_FINISHED"));
                stopSelf();
                return;
            }

            SharedPreferences pref = getSharedPreferences(PREF_SAMSUNGPAY, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
            String preMODEL = pref.getString(PREF_MODEL, "");
            String preSALES_CODE = pref.getString(PREF_SALES_CODE, "");

            // Empty stored values, as on first use, never count as a change. Example: stored model
            // "A" and new model "B" set isGearChanged, and so does an unchanged model with a
            // different sales code.
            if ((!"".equals(preMODEL) && !preMODEL.equals(temp.MODEL)) ||
                    (!"".equals(preSALES_CODE) && !preSALES_CODE.equals(temp.SALES_CODE))) {
                isGearChanged = true;
            }

            // get mcc/mnc/pd/server level values
            SERVERLEVEL = "";
            CSC = "";
            COUNTRYCODE = "";
            MNC = "";
            MCC = "";
            ISO = "";
            PD = "";
            TESTSTATUS = "";
            // Runs after every override has been cleared, so a value that was removed from the
            // debug file or provider does not linger from an earlier intent.
            refreshInitIfTest(this);
            // Assigning the result back to ISO caches it for getWalletServerCode, which returns an
            // empty map when ISO is empty.
            ISO = getCountryISO(this);

            SharedPreferences.Editor editor = pref.edit();
            editor.putString(PREF_MODEL, gear_info.MODEL);
            editor.putString(PREF_SALES_CODE, gear_info.SALES_CODE);
            editor.putString(PREF_MODEL_NAME, gear_info.MODEL_NAME);
            editor.putString(PREF_SOFTWARE_VERSION, gear_info.SOFTWARE_VERSION);
            editor.apply();

            // The country ISO is written only when non-empty and different from the stored one;
            // needServerVersionCheck reads this stored value to choose its version rules.
            String savedCountryIso = pref.getString(PREF_COUNTRY_ISO, "");

            if (ISO != null && !"".equals(ISO) && !ISO.equals(savedCountryIso)) {
                editor.putString(PREF_COUNTRY_ISO, ISO);
                editor.apply();
            }

            // Binding completes asynchronously: serial number, country code and OS arrive later in
            // onServiceConnected on the main thread, possibly after the action below has started.
            bindHostManager(GearPayPluginService.this);
            // Either marker file in external storage forces the payment menu to be visible.
            editor.putBoolean(PREF_FORCE_MENU_VISIBLE, isTestMode4CBT() || hasAndromeda(getApplicationContext()));
            editor.apply();

            String action = intent.getAction();
            Log.d(TAG, "onStartCommand : action : " + action);
            if (action != null) {
                // An action outside these four does no further work for this intent.
                switch (action) {
                    case ACTION_SAMSUNGPAY_APP_CHECK:
                        checkAppInstalledState();
                        return;
                    case ACTION_SAMSUNGPAY_ENABLE_CHECK:
                        boolean needDownload = intent.getBooleanExtra("needDownload", false);
                        String from = intent.getStringExtra("from");
                        checkGearPayAppToServer(needDownload, from);
                        return;
                    case ACTION_SAMSUNGPAY_ENABLE_CHECK_KR:
                        checkGearServiceEnablingKr();
                        return;
                    case ACTION_GEARPAY_CLICK:
                        launchCompanionApp();
                        return;
                }
            }
        } else {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_JOB_FINISHED"));
            stopSelf();
            return;
        }
    }

    /**
     * Copies model, sales code, model name and software version into the shared gear_info only
     * when the new MODEL and SALES_CODE are both non-empty, and reports whether it did. Serial
     * number, country code and OS are never touched here.
     */
    public static boolean replaceGearInfo(GEAR_INFO temp) {
        boolean ret = false;
        Log.d(TAG, "replaceGearInfo : new gear_info MODEL : " + temp.MODEL + " SALES_CODE : " + temp.SALES_CODE
                + " MODEL_NAME : " + temp.MODEL_NAME + " SOFTWARE_VERSION : " + temp.SOFTWARE_VERSION);
        if (temp.MODEL == null || temp.MODEL.equals("") || temp.SALES_CODE == null || temp.SALES_CODE.equals("")) {
            ret = false;
        } else {
            gear_info.MODEL = temp.MODEL;
            gear_info.SALES_CODE = temp.SALES_CODE;
            gear_info.MODEL_NAME = temp.MODEL_NAME;
            gear_info.SOFTWARE_VERSION = temp.SOFTWARE_VERSION;
            ret = true;
        }
        return ret;
    }

    /**
     * Loads the override fields from a test source. Debuggable builds read the "gear_pay_params"
     * JSON file, and a key missing from it resets that override to empty. Other builds query the
     * params package's provider, but only when that package is installed. Overrides not returned
     * keep their cleared values.
     */
    public static void refreshInitIfTest(Context ctx) {
        if (Utilities.DEBUGGABLE()) {
            Log.d(TAG, "This is Eng Binary");

            JSONObject jsonobj = getJson();
            if (jsonobj != null) {
                Log.d(TAG, "gear_pay_params file is exist : " + jsonobj.toString());

                try {
                    SERVERLEVEL = jsonobj.getString("serverLevel");
                } catch (JSONException jsone) {
                    SERVERLEVEL = "";
                }

                try {
                    CSC = jsonobj.getString("csc");
                } catch (JSONException jsone) {
                    CSC = "";
                }

                try {
                    COUNTRYCODE = jsonobj.getString("countryCode");
                } catch (JSONException jsone) {
                    COUNTRYCODE = "";
                }

                try {
                    MCC = jsonobj.getString("mcc");
                } catch (JSONException jsone) {
                    MCC = "";
                }

                try {
                    MNC = jsonobj.getString("mnc");
                } catch (JSONException jsone) {
                    MNC = "";
                }

                try {
                    ISO = jsonobj.getString("countryISO");
                } catch (JSONException jsone) {
                    ISO = "";
                }

                try {
                    PD = jsonobj.getString("pd");
                } catch (JSONException jsone) {
                    PD = "";
                }

                try {
                    TESTSTATUS = jsonobj.getString("testStatus");
                } catch (JSONException jsone) {
                    TESTSTATUS = "";
                }
            }
        } else {
            Log.d(TAG, "This is User Binary");
            // An empty version string means the params package is not installed, so the provider
            // is not queried.
            String versionCode = Utilities.getpackageVersionCode(ctx, "com.samsung.android.samsungpay.gearpayparams");

            if ("".equals(versionCode)) {
                Log.d(TAG, "gearpayparams is not exist");
            } else {

                final String AUTHORITY = "com.samsung.android.samsungpay.gearpayparams.ExternalProvider";
                final String PATH_SERVEL_LEVEL = "/SERVEL_LEVEL";
                final String PATH_CSC = "/CSC";
                final String PATH_MNC = "/MNC";
                final String PATH_MCC = "/MCC";
                final String PATH_COUNTRY_ISO = "/COUNTRY_ISO";
                final String PATH_PD = "/PD";
                final String PATH_TESTSTATUS = "/TESTSTATUS";

                String serviceType = null;
                String value = null;

                // The path lists every requested key; the provider answers with a URI whose path
                // segments carry "KEY=value" pairs.
                final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + PATH_SERVEL_LEVEL + PATH_CSC + PATH_MCC + PATH_MNC + PATH_COUNTRY_ISO + PATH_PD + PATH_TESTSTATUS);
                ContentResolver cr = ctx.getContentResolver();

                try {
                    // insert is used as a query here: its returned URI is the answer. A null
                    // return makes getPathSegments throw, which the catch below logs, leaving all
                    // overrides empty.
                    Uri uri = cr.insert(CONTENT_URI, new ContentValues());
                    Log.d(TAG, "Use Content Resolver CONTENT_URI = " + CONTENT_URI);
                    List<String> values = uri.getPathSegments();
                    if (values != null && values.size() > 0) {
                        for (int i = 0; i < values.size(); i++) {
                            String temp = values.get(i);
                            // Segments without "=" are skipped; "MCC=x" sets MCC to "x", and for
                            // "A=b=c" only "b" is used because the split yields three parts.
                            String[] temp2 = temp.split("=");
                            if (temp2.length >= 2) {
                                serviceType = temp2[0];
                                value = temp2[1];
                                Log.d(TAG, "serviceType = " + serviceType + " value = " + value);
                                switch (serviceType) {
                                    // The key is spelled SERVEL_LEVEL, matching the path requested
                                    // above.
                                    case "SERVEL_LEVEL":
                                        SERVERLEVEL = value;
                                        break;
                                    case "CSC":
                                        CSC = value;
                                        break;
                                    case "MCC":
                                        MCC = value;
                                        break;
                                    case "MNC":
                                        MNC = value;
                                        break;
                                    case "COUNTRY_ISO":
                                        ISO = value;
                                        break;
                                    case "PD":
                                        PD = value;
                                        break;
                                    case "TESTSTATUS":
                                        TESTSTATUS = value;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                } catch (IllegalArgumentException | SecurityException | NullPointerException e) {
                    Log.d(TAG, "Can not get set value from params");
                } catch (Exception e) {
                    Log.d(TAG, "Can not get set value from params");
                }
            }
        }
        return;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Releases the host manager binding if the connection callback has not already released
        // it.
        unBindHostManager(GearPayPluginService.this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(TAG, "onRebind");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Runs only when the companion is installed. It asks the companion's provider for its
     * data-reset status, and a status of zero or more means the app's data was cleared. In that
     * case a worker thread redoes the wallet and store checks, stores the enable flag and
     * broadcasts the change. A null reply from the provider ends the job.
     */
    void checkAppInstalledState() {
        Log.d(TAG, "checkAppInstalledState");

        String companionApkVersion = Utilities.getpackageVersionName(this, PACKAGE_NAME_GEAR_PAY_COMPANION);
        if (!"".equals(companionApkVersion)) {
            final String AUTHORITY = "com.samsung.android.samsungpay.gear.ExternalProvider";
            final String PATH_RESET_STATUS_GET = "/DATA_RESET_STATUS_GET";
            String serviceType = null;
            String data_reset_status = null;
            int reset_value = 0;
            final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + PATH_RESET_STATUS_GET);
            ContentResolver cr = this.getContentResolver();

            try {
                Uri mReturn = cr.insert(CONTENT_URI, new ContentValues());
                if (mReturn != null) {
                    List<String> values = mReturn.getPathSegments();
                    // The reply's first path segment is the service type and the second the reset
                    // status.
                    serviceType = values.get(0);
                    data_reset_status = values.get(1);
                    Log.d(TAG, "serviceType = " + serviceType);
                    Log.d(TAG, "data_reset_status = " + data_reset_status);
                } else {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_JOB_FINISHED"));
                    stopSelf();
                    return;
                }

                boolean isAppCleared = false;
                // Example: a status of "0" counts as cleared and starts the recheck, while "-1"
                // leaves the stored state untouched.
                reset_value = Integer.parseInt(data_reset_status);
                if (reset_value > -1) {
                    isAppCleared = true;
                }

                if (isAppCleared) {
                    Log.d(TAG, "isAppCleared = " + isAppCleared);
                    Thread t = new Thread(new Runnable() {
                        public void run() {
                            {
                                boolean enable = false;

                                /**
                                 * Send a request to Wallet Server for checking enable condition
                                 **/
                                HashMap<String, String> walletResult = ServerNetworkManager.getWalletServerCode(GearPayPluginService.this, gear_info);

                                // An empty wallet result means no ISO or no wallet host, so the
                                // stored enable state is left as it was.
                                if (walletResult == null || walletResult.isEmpty()) {
                                    LocalBroadcastManager.getInstance(GearPayPluginService.this).sendBroadcast(new Intent("ACTION_JOB_FINISHED"));
                                    stopSelf(startId);
                                    return;
                                }
                                Log.d(TAG, "wallet result = " + walletResult);
                                SharedPreferences pref = GearPayPluginService.this.getSharedPreferences(PREF_SAMSUNGPAY, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                // The error message is cleared first and rewritten only when the
                                // wallet returns the disable code.
                                editor.putString(PREF_ERRORMSG, "");
                                // With supportCode "01", test status "Y" enables the feature
                                // without asking the store; otherwise store result code "1" or "2"
                                // enables it. Any other supportCode leaves enable false.
                                if (ServerNetworkManager.WALLETSERVER_SUPPORT_CODE_ENABLE.equalsIgnoreCase(walletResult.get("supportCode"))) {
                                    if ("Y".equals(getTestStatus())) {
                                        enable = true;
                                    } else {
                                        /**
                                         * Send a request to Galaxy Apps for checking enable condition
                                         **/
                                        Bundle b = new Bundle();

                                        String mnc = GearPayPluginService.getMNC(GearPayPluginService.this);
                                        String mcc = GearPayPluginService.getMCC(GearPayPluginService.this);

                                        b.putString("mnc", mnc);
                                        b.putString("mcc", mcc);
                                        HashMap<String, String> appStoreResult = ServerNetworkManager.getGalaxyAppsCode(GearPayPluginService.this, gear_info, OS.Android, b);
                                        Log.d(TAG, "store result = " + appStoreResult);

                                        if (appStoreResult != null && ((ServerNetworkManager.APPSTORE_CODE_UPDATE_NEED.equalsIgnoreCase(appStoreResult.get("resultCode"))) || (ServerNetworkManager.APPSTORE_CODE_UPDATE_NOT_NEED.equalsIgnoreCase(appStoreResult.get("resultCode"))))) {
                                            enable = true;
                                        }
                                    }
                                } else if (ServerNetworkManager.WALLETSERVER_SUPPORT_CODE_DISABLE.equalsIgnoreCase(walletResult.get("supportCode"))) {
                                    editor.putString(PREF_ERRORMSG, "Wallet Server Error : " + walletResult.get("supportCode"));
                                }

                                editor.putBoolean(PREF_ENABLE, enable);
                                editor.apply();

                                Log.d(TAG, "Send BroadCast : " + ACTION_GEARPAY_CHANGED_ENABLE);
                                // The global broadcast tells UI listeners to re-read PREF_ENABLE;
                                // the local "ACTION_JOB_FINISHED" broadcast below is for the job
                                // runner.
                                sendBroadcast(new Intent(ACTION_GEARPAY_CHANGED_ENABLE));
                                Log.d(TAG, "stopSelf(startId)");
                                LocalBroadcastManager.getInstance(GearPayPluginService.this).sendBroadcast(new Intent("ACTION_JOB_FINISHED"));
                                stopSelf(startId);
                            }
                        }
                    }, "GP::checkAppInstalledState");
                    t.start();
                }
            } catch (SecurityException se) {
                se.printStackTrace();
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_JOB_FINISHED"));
        stopSelf();
    }

    /**
     * Always asks the wallet server, stores its minimum required version, and sets PREF_ENABLE: an
     * empty result disables, supportCode "01" enables only when the store reports code "1" or "2",
     * and "02" disables. Any other supportCode leaves PREF_ENABLE as it was. The work runs on its
     * own thread.
     */
    private void checkGearServiceEnablingKr() {
        Log.d(TAG, "checkGearServiceEnablingKr");
        Thread t = new Thread(new Runnable() {
            public void run() {
                {
                    HashMap<String, String> walletResult = null;
                    HashMap<String, String> appStoreResult = new HashMap<String, String>();

                    boolean enable = false;

                    SharedPreferences pref = GearPayPluginService.this.getSharedPreferences(PREF_SAMSUNGPAY, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(PREF_ERRORMSG, "");
                    Log.d(TAG, "checkGearPayAppToServer hasn't CA package");
                    /**
                     * Send a request to Wallet Server for checking enable condition
                     **/
                    walletResult = ServerNetworkManager.getWalletServerCode(GearPayPluginService.this, gear_info);
                    // getWalletServerCode never returns null as shown, but the substitution keeps
                    // the lookups below from failing if that changes.
                    if (walletResult == null) walletResult = new HashMap<String, String>();
                    Log.d(TAG, "wallet result = " + walletResult);
                    String str = walletResult.get(PREF_MANDATORY_APP_VERSION);
                    if (str == null) str = "";
                    editor.putString(PREF_MANDATORY_APP_VERSION, str);

                    if (walletResult.isEmpty()) {
                        enable = false;
                        editor.putBoolean(PREF_ENABLE, enable);
                    } else {
                        Bundle b = new Bundle();

                        String mnc = GearPayPluginService.getMNC(GearPayPluginService.this);
                        String mcc = GearPayPluginService.getMCC(GearPayPluginService.this);

                        b.putString("mnc", mnc);
                        b.putString("mcc", mcc);
                        if (ServerNetworkManager.WALLETSERVER_SUPPORT_CODE_ENABLE.equalsIgnoreCase(walletResult.get("supportCode"))) {
                            /**
                             * Send a request to Galaxy Apps for checking enable condition
                             **/
                            appStoreResult = ServerNetworkManager.getGalaxyAppsCode(GearPayPluginService.this, gear_info, OS.Android, b);
                            Log.d(TAG, "store result = " + appStoreResult);

                            // The freshly resolved country ISO is saved only on this supported
                            // path.
                            editor.putString(PREF_COUNTRY_ISO, GearPayPluginService.getCountryISO(GearPayPluginService.this));
                            if (appStoreResult != null && ((ServerNetworkManager.APPSTORE_CODE_UPDATE_NEED.equalsIgnoreCase(appStoreResult.get("resultCode"))) || (ServerNetworkManager.APPSTORE_CODE_UPDATE_NOT_NEED.equalsIgnoreCase(appStoreResult.get("resultCode"))))) {
                                enable = true;
                            } else {
                                enable = false;
                            }
                            editor.putBoolean(PREF_ENABLE, enable);
                        } else if (ServerNetworkManager.WALLETSERVER_SUPPORT_CODE_DISABLE.equalsIgnoreCase(walletResult.get("supportCode"))) {
                            enable = false;
                            editor.putBoolean(PREF_ENABLE, enable);
                        }
                    }
                    editor.apply();

                    Log.d(TAG, "Send BroadCast : " + ACTION_GEARPAY_CHANGED_ENABLE + " enable : " + pref.getBoolean(PREF_ENABLE, false));
                    sendBroadcast(new Intent(ACTION_GEARPAY_CHANGED_ENABLE));
                    LocalBroadcastManager.getInstance(GearPayPluginService.this).sendBroadcast(new Intent("ACTION_JOB_FINISHED"));
                }
            }
        }, "GP::checkGearServiceEnablingKr");
        t.start();
    }

    /**
     * Decides the enable flag and whether to download the companion, on a worker thread. A full
     * wallet and store check runs after the setup wizard, after a wearable change, when the
     * feature is off, or when the companion is missing; otherwise only the critical-update check
     * for an installed companion runs. KR rules then adjust the flag before it is saved and
     * broadcast. A background download starts only when requested, allowed and not already in
     * progress.
     */
    private void checkGearPayAppToServer(boolean needDownload, String from) {
        Log.d(TAG, "checkGearPayAppToServer");

        Thread t = new Thread(new Runnable() {
            public void run() {
                {
                    Context ctx = getApplicationContext();
                    boolean lNeedDownload = needDownload;

                    // Completing the setup wizard on a host for which
                    // CommonUtils.isSamsungDevice() is false never starts a download.
                    if (from != null && GearPayPluginReceiver.ACTION_WSETUPWIZARD_COMPLETE.equals(from) && !CommonUtils.isSamsungDevice()) {
                        //Not Download APK for non Samsung Device
                        lNeedDownload = false;
                    }

                    HashMap<String, String> wallet_result = null;
                    HashMap<String, String> store_result = new HashMap<String, String>();
                    HashMap<String, String> store_downloadresult = new HashMap<String, String>();

                    boolean forceDownload = false;
                    boolean isAvailableToDownload = false;

                    SharedPreferences pref = GearPayPluginService.this.getSharedPreferences(PREF_SAMSUNGPAY, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(PREF_ERRORMSG, "");

                    String hostVersionCode = Utilities.getpackageVersionCode(GearPayPluginService.this, PACKAGE_NAME_GEAR_PAY_COMPANION);
                    // Starts from the stored flag; either marker file forces it true, so only the
                    // wizard, a wearable change or a missing companion can then trigger the full
                    // check.
                    boolean enable = pref.getBoolean(PREF_ENABLE, false);

                    if (isTestMode4CBT() || hasAndromeda(ctx)) {
                        enable = true;
                    }

                    if ((from != null && (GearPayPluginReceiver.ACTION_WSETUPWIZARD_COMPLETE.equals(from))) || isGearChanged || !enable || "".equals(hostVersionCode)) {
                        Log.d(TAG, "This came From WIZARD or  isGearChanged = " + isGearChanged + " enable = " + enable + " caVersionCode = " + hostVersionCode);
                        /**
                         * Send a request to Wallet Server for checking enable condition
                         **/
                        wallet_result = ServerNetworkManager.getWalletServerCode(ctx, gear_info);
                        if (wallet_result == null) wallet_result = new HashMap<String, String>();
                        Log.d(TAG, "wallet result = " + wallet_result);
                        // An empty string is stored when the wallet gave no minimum version,
                        // replacing any earlier value.
                        String str = wallet_result.get(PREF_MANDATORY_APP_VERSION);
                        if (str == null) str = "";
                        editor.putString(PREF_MANDATORY_APP_VERSION, str);
                        if (wallet_result.isEmpty()) {
                            enable = false;
                        } else {
                            Bundle b = new Bundle();

                            String mnc = GearPayPluginService.getMNC(ctx);
                            String mcc = GearPayPluginService.getMCC(ctx);

                            b.putString("mnc", mnc);
                            b.putString("mcc", mcc);
                            // Update test mode sends the flow to the store check even when the
                            // wallet did not answer "01".
                            if (isTestMode4Update(ctx) || ServerNetworkManager.WALLETSERVER_SUPPORT_CODE_ENABLE.equalsIgnoreCase(wallet_result.get("supportCode"))) {
                                // The same key names the version in the store result and the
                                // preference it is copied to; "0" is stored when the store gives
                                // no usable result.
                                String APK_VER = "versionName";
                                store_result = ServerNetworkManager.getGalaxyAppsCode(ctx, gear_info, OS.Android, b);
                                Log.d(TAG, "store result = " + store_result);
                                editor.putString(PREF_COUNTRY_ISO, GearPayPluginService.getCountryISO(ctx));
                                if (store_result != null && ((ServerNetworkManager.APPSTORE_CODE_UPDATE_NEED.equalsIgnoreCase(store_result.get("resultCode"))) || (ServerNetworkManager.APPSTORE_CODE_UPDATE_NOT_NEED.equalsIgnoreCase(store_result.get("resultCode"))))) {
                                    String companionVer = store_result.get(APK_VER);
                                    editor.putString(APK_VER, companionVer);
                                    enable = true;
                                } else {
                                    enable = false;
                                    editor.putString(APK_VER, "0");
                                }
                                // Test status "Y" enables the feature whatever the store answered.
                                if ("Y".equals(getTestStatus())) {
                                    enable = true;
                                }

                            } else if (ServerNetworkManager.WALLETSERVER_SUPPORT_CODE_DISABLE.equalsIgnoreCase(wallet_result.get("supportCode"))) {
                                enable = false;
                                editor.putString(PREF_ERRORMSG, "Wallet Server Error : " + wallet_result.get("resultMessage"));
                            }

                            // store_result is still the empty map created above when the store was
                            // not asked, so none of these codes match and nothing is stored.
                            if (store_result != null) {
                                if (ServerNetworkManager.APPSTORE_CODE_UPDATE_NEED.equalsIgnoreCase(store_result.get("resultCode"))) {
                                    //if CA is older than server version
                                    editor.putString("versionCode", store_result.get("versionCode"));
                                    int percent = getBatteryPercentage(GearPayPluginService.this);
                                    // Free space on the data partition is converted to whole MiB
                                    // by integer division. Example: 157286400 bytes gives exactly
                                    // 150, which does not exceed the limit, so a download also
                                    // needs battery above 3 percent and more than 150 MiB free.
                                    long freeEx = getAvailableDiskSize() / (1024 * 1024);
                                    long limitEx = 150;
                                    Log.d(TAG, "checkGearPayAppToServer percent : " + percent + " freeEx : " + freeEx);
                                    if (percent > 3 && freeEx > limitEx) {
                                        store_downloadresult = ServerNetworkManager.getDownloadURI(GearPayPluginService.this, gear_info, OS.Android, b);
                                        Log.d(TAG, "store download url result = " + store_downloadresult);

                                        // Download data is stored only for download code "1", and
                                        // only then can the download step at the end run.
                                        if (ServerNetworkManager.APPSTORE_DOWNLOAD_CODE_AVAILABLE.equals(store_downloadresult.get("resultCode"))) {
                                            isAvailableToDownload = true;
                                            editor.putString(PREF_DOWNLOAD_URI, store_downloadresult.get(PREF_DOWNLOAD_URI));
                                            editor.putString(PREF_SIGNATURE, store_downloadresult.get(PREF_SIGNATURE));
                                            editor.putString(PREF_PRODUCT_NAME, store_downloadresult.get(PREF_PRODUCT_NAME));
                                        }
                                    }
                                } else if (ServerNetworkManager.APPSTORE_CODE_UPDATE_NOT_NEED.equalsIgnoreCase(store_result.get("resultCode"))) {
                                    // Writes back the product name already stored, leaving it
                                    // unchanged.
                                    editor.putString(PREF_PRODUCT_NAME, pref.getString(PREF_PRODUCT_NAME, ""));
                                } else if (ServerNetworkManager.APPSTORE_CODE_NOT_EXIST.equalsIgnoreCase(store_result.get("resultCode"))) {
                                    editor.putString(PREF_ERRORMSG, "App Store Server Error : " + store_result.get("resultMsg"));
                                }
                            }
                        }
                        // isGearChanged is kept only when supportCode is exactly "00", the default
                        // after a failed wallet request. An empty result map yields null here,
                        // which is not "00", so it is cleared as well.
                        if (!"00".equals(wallet_result.get("supportCode")))
                            if (isGearChanged) isGearChanged = false;
                    } else {
                        // Host Device has CA
                        Log.d(TAG, "host has CA package. Check OS Critical update");
                        // For an installed companion, needServerVersionCheck says whether its
                        // version falls in the range that must move to a newer server build; if
                        // so, the store version decides between a forced download and blocking
                        // launches.
                        if (needServerVersionCheck(ctx, hostVersionCode)) {
                            final Bundle b = new Bundle();
                            String mnc = GearPayPluginService.getMNC(GearPayPluginService.this);
                            String mcc = GearPayPluginService.getMCC(GearPayPluginService.this);

                            b.putString("mnc", mnc);
                            b.putString("mcc", mcc);

                            store_result = ServerNetworkManager.getGalaxyAppsCode(GearPayPluginService.this, gear_info, OS.Android, b);
                            Log.d(TAG, "store result = " + store_result);

                            if (store_result != null) {
                                String serverVersionCode = store_result.get("versionCode");
                                // An acceptable store version with download code "1" forces a
                                // download; below SDK 26 this also turns on lNeedDownload, so the
                                // download starts even when the caller did not request one.
                                if (isServerVersionAcceptable(hostVersionCode, serverVersionCode)) {
                                    Log.d(TAG, "checkGearPayAppToServer lets install ");
                                    Log.d(TAG, "store download url result = " + store_downloadresult);
                                    store_downloadresult = ServerNetworkManager.getDownloadURI(GearPayPluginService.this, gear_info, OS.Android, b);
                                    if (ServerNetworkManager.APPSTORE_DOWNLOAD_CODE_AVAILABLE.equals(store_downloadresult.get("resultCode"))) {
                                        isAvailableToDownload = true;
                                        forceDownload = true;
                                        if (Build.VERSION.SDK_INT < 26) {
                                            lNeedDownload = true;
                                        }
                                        blockedByWrongVersion = false;
                                        editor.putString(PREF_DOWNLOAD_URI, store_downloadresult.get(PREF_DOWNLOAD_URI));
                                        editor.putString(PREF_SIGNATURE, store_downloadresult.get(PREF_SIGNATURE));
                                        editor.putString(PREF_PRODUCT_NAME, store_downloadresult.get(PREF_PRODUCT_NAME));
                                    }
                                } else {
                                    // A store version that cannot be accepted blocks launching
                                    // through blockedByWrongVersion; a null store result leaves
                                    // the flag as it was.
                                    blockedByWrongVersion = true;
                                }
                            }
                        } else {
                            blockedByWrongVersion = false;
                        }
                    }

                    // This local ISO hides the static field of the same name inside this method.
                    String ISO = getCountryISO(GearPayPluginService.this);
                    // The KR rules apply only when the feature is enabled at this point, and they
                    // can only keep it enabled or turn it off.
                    if (enable && "KR".equalsIgnoreCase(ISO)) {
                        if (CommonUtils.isSamsungDevice()) {  // if host is samsung phone...
                            String versionCode = Utilities.getpackageVersionCode(GearPayPluginService.this, PACKAGE_NAME_SAMSUNG_PAY);
                            String liteVersionCode = Utilities.getpackageVersionCode(GearPayPluginService.this, PACKAGE_NAME_SAMSUNG_PAY_MINI);
                            if ("".equals(liteVersionCode) && ("".equals(versionCode) || isInstalledSPayStub(GearPayPluginService.this))) {
                                // no Samsung Pay lite, and no full Samsung Pay: ask the store whether the Samsung Pay app can be downloaded
                                final Bundle b = new Bundle();
                                b.putString("appId", PACKAGE_NAME_SAMSUNG_PAY);
                                // Empty MCC and MNC are passed on purpose, since getDownloadURI
                                // uses bundle values whenever the keys exist; the CSC comes from
                                // the host system property instead of the wearable.
                                b.putString("mcc", "");
                                b.putString("mnc", "");

                                String csc = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code", "ETC");
                                b.putString("csc", csc);

                                HashMap<String, String> walletStubResult = ServerNetworkManager.getDownloadURI(GearPayPluginService.this, gear_info, OS.Android, b);
                                // The payment app must be downloadable from the store or the host
                                // must carry a KR SIM; when either payment app is already
                                // installed and not a stub, the else branch below keeps the
                                // feature enabled.
                                if (ServerNetworkManager.APPSTORE_DOWNLOAD_CODE_AVAILABLE.equals(walletStubResult.get("resultCode"))) {
                                    enable = true;
                                } else if (hasHostDeviceKRSim(GearPayPluginService.this)) {
                                    enable = true;
                                } else {
                                    enable = false;
                                }
                            } else {
                                enable = true;
                            }
                        } else {    // if host is not a samsung phone, it needs a KR sim
                            if (hasHostDeviceKRSim(GearPayPluginService.this)) {
                                enable = true;
                            } else {
                                enable = false;
                            }
                        }
                    }

                    editor.putBoolean(PREF_ENABLE, enable);
                    editor.apply();

                    Log.d(TAG, "Send BroadCast : " + ACTION_GEARPAY_CHANGED_ENABLE + " enable : " + pref.getBoolean(PREF_ENABLE, false));
                    sendBroadcast(new Intent(ACTION_GEARPAY_CHANGED_ENABLE));

                    // When no download is wanted the job ends here, right after the enable state
                    // is broadcast.
                    if (!lNeedDownload) {
                        Log.d(TAG, "needDownload? " + lNeedDownload + ". Just check enabler");
                        LocalBroadcastManager.getInstance(GearPayPluginService.this).sendBroadcast(new Intent("ACTION_JOB_FINISHED"));
                        stopSelf();
                        return;
                    }
                    boolean installingAndDownloading = DownloadAndInstallServiceHelper.isUpdating(GearPayPluginService.this);
                    Log.d(TAG, "canUpdate : " + isAvailableToDownload + " installingAndDownloading : " + installingAndDownloading);
                    // A download needs the feature enabled, download data from the store, and no
                    // download or install already running; the inner check then requires a forced
                    // update or a missing companion.
                    if (enable && isAvailableToDownload && !installingAndDownloading) {
                        if (forceDownload || "".equals(hostVersionCode)) { // we should download CA and this process is background
                            String downloadURI = store_downloadresult.get("downloadURI");
                            String signature = store_downloadresult.get("signature");
                            String ver = store_downloadresult.get("versionName");
                            // Example: "1.2.3-45678" becomes "1.2.378"; an empty or missing
                            // version is passed on unchanged.
                            if (ver != null && !"".equals(ver))
                                ver = GearPayPluginService.getConvertVersion(ver);
                            convertedVersion = ver;
                            downloadBackgroundCompanionApp(GearPayPluginService.this, downloadURI, ver, signature, true, AppType.CA);
                        }
                    }
                }
            }
        }, "GP::checkGearPayAppToServer");
        t.start();
    }

    /**
     * Hands the URI, signature and app type to DownloadAndInstallServiceHelper.startDownload,
     * using the app name from GearPayStringProvider, a fixed APK file name and 0 as the size.
     */
    public static void downloadBackgroundCompanionApp(Context context, String downloadURI, String ver, String signature, boolean isNewInstall, AppType appType) {
        Log.d(TAG, "downloadBackgroundCompanionApp : downloadURI : " + downloadURI + " ver : " + ver + " signature : " + signature);
        DownloadAndInstallServiceHelper.startDownload(context,
                GearPayStringProvider.getAppNameString(context),
                "SamsungPayGear.apk",
                downloadURI,
                0L, signature, isNewInstall, appType);
    }

    /**
     * Creates the app's folder under the public Downloads directory, along with any missing
     * parents, when it does not exist yet.
     */
    private static void createDirectoryAndDeleteFileIfNecessary() {
        File downloadDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "SamsungPayGear");
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
    }

    /**
     * Handles a tap on the payment entry. An installed companion is started, unless launches are
     * blocked or its version needs the server check first. Without the companion: with no data
     * network a dialog explains that, during a running update a toast says so, and otherwise
     * either the test-mode dialog or a full check with download is started.
     */
    void launchCompanionApp() {
        Log.d(TAG, "launchCompanionApp");
        String hostVersionCode = Utilities.getpackageVersionCode(this, PACKAGE_NAME_GEAR_PAY_COMPANION);
        if (!"".equals(hostVersionCode)) {
            Log.d(TAG, "launchCompanionApp : App is installed. Open Companion App!");

            // blockedByWrongVersion comes from an earlier checkGearPayAppToServer run that found
            // no acceptable store version.
            if (!blockedByWrongVersion) {
                if (needServerVersionCheck(this, hostVersionCode)) {
                    Log.d(TAG, "launchCompanionApp : App need update for NOS!");
                    // Runs the server check with download requested, so an acceptable update is
                    // fetched before the app is used.
                    checkGearPayAppToServer(true, "");
                } else {
                    ApkUtils.startSamsungPay(this);
                }
            } else {
                Toast.makeText(this, getString(R.string.cannot_start_update), Toast.LENGTH_LONG).show();
            }
        } else {
            if (!HostManagerUtils.isDataNetworkAvailable(this)) {
                final int WIDTH = 1;
                CommonDialog commonDialog = new CommonDialog(this, WIDTH, 0, 1);
                commonDialog.createDialog();
                commonDialog.setTitle(this.getString(R.string.no_network_connection));
                commonDialog.setCancelable(true);
                commonDialog.setMessage(this.getString(R.string.no_network_connection_msg));
                commonDialog.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonDialog.dismiss();
                    }
                });
                return;
            } else {
                if (DownloadAndInstallServiceHelper.isUpdating(getApplicationContext())) {
                    GearPayUpdateUtils.showInstallingToast(getApplicationContext());
                } else {
                    Log.d(TAG, "launchCompanionApp : App is not installed. try again!");
                    // When the update marker file exists but update test mode is not active, the
                    // transparent dialog activity asks for it first; otherwise the full check
                    // runs.
                    if(hasAndromeda(getApplicationContext()) && !isTestMode4Update(getApplicationContext())){
                        startCheckTestMode(getApplicationContext());
                    }else{
                        checkGearPayAppToServer(true, "");
                    }
                }
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_JOB_FINISHED"));
        stopSelf();
    }

    /**
     * Builds the device identifier sent to the store. When CommonUtils.isSamsungDevice() is true
     * it is Build.MODEL with its first "SAMSUNG-" removed; otherwise it is the portrait screen
     * size "HxW" with the long side snapped to a standard height for common widths. Example:
     * 2220x1080 gives "1920x1080", and a landscape 1280x720 is swapped and gives "1280x720".
     */
    public static String getDeviceId(Context context) {
        String item = "";

        if (CommonUtils.isSamsungDevice()) {
            item = Build.MODEL.replaceFirst("SAMSUNG-", "");
        } else {
            int x = 0;
            int y = 0;
            Point point = new Point();
            try {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getRealSize(point);
                x = point.x;
                y = point.y;
                if (y < x) {
                    int tmp = y;//swap x and y
                    y = x;
                    x = tmp;
                }
                if (x == 480 && y >= 640) {
                    y = 800;
                } else if (x == 540 && y >= 720) {
                    y = 960;
                } else if (x == 720 && y >= 1280) {
                    y = 1280;
                } else if (x == 768 && y >= 1024) {
                    y = 1024;
                } else if (x == 800 && y >= 1280) {
                    y = 1280;
                } else if (x == 1080 && y >= 1920) {
                    y = 1920;
                } else if (x == 1440 && y >= 2560) {
                    y = 2560;
                } else if (x == 1536 && y >= 2560) {
                    y = 2560;
                } else if (x == 2160 && y >= 3840) {
                    y = 3840;
                }
                item = y + "x" + x;
            } catch (java.lang.NoSuchMethodError e) {
                Log.i("error", "it can't work");
                item = Build.MODEL;
            }
        }
        return item;
    }

    /**
     * Resolves the country ISO in this order: the ISO override, the wearable's country code, then
     * the csc_iso.txt row for the CSC override or the wearable sales code. An unknown CSC or an
     * unreadable asset yields an empty string.
     */
    public static String getCountryISO(Context context) {
        String RegionLanguage = "";
        if (!"".equals(ISO)) {
            RegionLanguage = ISO;
        } else {
            String csc = null;

            if (CSC != null && !TextUtils.isEmpty(CSC)) {
                csc = CSC;
            } else {
                csc = getCSC();
            }

            if (gear_info.COUNTRY_CODE != null && !"".equals(gear_info.COUNTRY_CODE)) {
                RegionLanguage = gear_info.COUNTRY_CODE;
            } else {
                try {
                    CountryInfo ci = buildCscIsoMap(context, csc);
                    RegionLanguage = ci.ISO;
                } catch (IOException e) {
                    Log.d(TAG, "CSC is not in ISO Table");
                    e.printStackTrace();
                }
                Log.d(TAG, "getCountryISO() returns : " + RegionLanguage);
            }
        }

        return RegionLanguage;
    }

    /**
     * Returns the PD override if set, "1" in update test mode, and "0" otherwise.
     */
    static String getPD(Context context) {
        String result = "0"; // prd
        if (!"".equals(PD)) {
            result = PD;
        } else if (isTestMode4Update(context)) {
            result = "1";
        }
        return result;
    }

    /**
     * The country-code override wins; otherwise the country ISO is used.
     */
    static String getCountryCode(Context context) {
        if (!"".equals(COUNTRYCODE))
            return COUNTRYCODE;

        return getCountryISO(context);
    }

    /**
     * The level names the top-level key that getServerURL reads from the lookup response; "PRD" is
     * used unless overridden.
     */
    static String getServerLevel() {
        String level = null;
        if (!"".equals(SERVERLEVEL)) {
            level = SERVERLEVEL;
        } else {
            level = "PRD";
        }

        return level;
    }

    /**
     * The CSC override wins; otherwise the wearable sales code is returned, which can be null or
     * empty if it was never read.
     */
    static String getCSC() {
        String csc = null;

        if (!"".equals(CSC)) {
            csc = CSC;
        } else {
            csc = GearPayPluginService.gear_info.SALES_CODE;
        }

        return csc;
    }

    /**
     * The MCC override wins; otherwise the MCC from the csc_iso.txt row is used. An unknown CSC
     * gives the CountryInfo default and an unreadable asset gives an empty string.
     */
    static String getMCC(Context context) {
        String mcc = "";
        if (!"".equals(MCC)) {
            mcc = MCC;
        } else {
            String csc = null;

            if (CSC != null && !TextUtils.isEmpty(CSC)) {
                csc = CSC;
            } else {
                csc = getCSC();
            }
            try {
                CountryInfo ci = buildCscIsoMap(context, csc);
                mcc = ci.MCC;
            } catch (IOException e) {
                Log.d(TAG, "CSC is not in ISO Table");
                e.printStackTrace();
            }
        }
        return mcc;
    }

    /**
     * Mirrors getMCC for the MNC column: the override first, then the table value, the CountryInfo
     * default for an unknown CSC, or an empty string if the asset cannot be read.
     */
    static String getMNC(Context context) {
        String mnc = "";
        if (!"".equals(MNC)) {
            mnc = MNC;
        } else {
            String csc = null;

            if (CSC != null && !TextUtils.isEmpty(CSC)) {
                csc = CSC;
            } else {
                csc = getCSC();
            }
            try {
                CountryInfo ci = buildCscIsoMap(context, csc);
                mnc = ci.MNC;
            } catch (IOException e) {
                Log.d(TAG, "CSC is not in ISO Table");
                e.printStackTrace();
            }
        }

        return mnc;
    }

    /**
     * "N" unless overridden; the callers test for "Y" to enable the feature without store
     * approval.
     */
    static String getTestStatus() {
        String result = "N";
        if (!"".equals(TESTSTATUS)) result = TESTSTATUS;
        return result;
    }

    /**
     * Defaults to this app's package name.
     */
    static String getCallerId(Context context) {
        String result = context.getPackageName();
        if (!"".equals(CALLERID)) result = CALLERID;
        return result;
    }

    /**
     * Defaults to "0".
     */
    static String getIsAutoUpdate() {
        String result = "0";
        if (!"".equals(ISAUTOUPDATE)) result = ISAUTOUPDATE;
        return result;
    }

    /**
     * Only in debuggable builds, reads the "gear_pay_params" file from the root of external
     * storage through a memory-mapped buffer, decodes it with the default charset and parses it as
     * JSON. A missing file, read error or bad JSON gives null, so refreshInitIfTest leaves every
     * override empty.
     */
    private static JSONObject getJson() {
        JSONObject jsonObj = null;
        boolean debuggable = Utilities.DEBUGGABLE();
        try {
            if (debuggable) {
                String jsonStr = null;
                File file = null;

                file = new File(Environment.getExternalStorageDirectory(), "gear_pay_params");
                if (file.exists()) {
                    FileInputStream stream = new FileInputStream(file);
                    try {
                        FileChannel fc = stream.getChannel();
                        MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                        jsonStr = Charset.defaultCharset().decode(bb).toString();
                    } finally {
                        stream.close();
                    }
                    if (jsonStr != null) jsonObj = new JSONObject(jsonStr);
                } else {
                    Log.d(TAG, "params file does not exist");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Keeps the part before the first "-" and adds the last two characters of the part after it,
     * left-padded with a zero to two digits. Examples: "1.0-5" gives "1.005", "1.0-123" gives
     * "1.023", and "1.0--x" gives "1.000" because the second part is empty. Text after a second
     * "-" is dropped, and a string without "-" is returned unchanged.
     */
    public static String getConvertVersion(String str) {
        Log.d(TAG, "getConvertVersion : " + str);
        String[] versions = str.split("-");
        if (versions.length > 1) {
            StringBuilder ver = new StringBuilder(versions[0]);
            if (versions[1].length() > 2) {
                ver.append(versions[1].subSequence(versions[1].length() - 2, versions[1].length()));
            } else if (versions[1].length() == 2) ver.append(versions[1]);
            else if (versions[1].length() == 1) ver.append("0").append(versions[1]);
            else {
                ver.append("00");
            }
            str = ver.toString();
        }
        return str;
    }

    /**
     * Returns the companion's display label, or an empty string when the package is not installed.
     */
    public static String getAppLabel(Context ctx) {
        String appLabel = "";
        final PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageInfo(PACKAGE_NAME_GEAR_PAY_COMPANION, 0);
            final ApplicationInfo applicationInfo = pInfo.applicationInfo;

            appLabel = (String) applicationInfo.loadLabel(pm);
            Log.w(TAG, "getAppLabel : appLabel :" + appLabel);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e.getMessage());
        }
        return appLabel;
    }

    /**
     * Registering a null receiver returns the last sticky battery intent without subscribing. The
     * percentage is level divided by scale, truncated: level 1 of scale 3 gives 33.
     */
    public static int getBatteryPercentage(Context context) {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryStatus.getIntExtra("level", -1);
        int scale = batteryStatus.getIntExtra("scale", -1);
        float batteryPct = level / (float) scale;
        return (int) (batteryPct * 100);
    }

    /**
     * Bytes available to this app on the data partition, as blocks times block size.
     */
    public static long getAvailableDiskSize() {
        File data = Environment.getDataDirectory();
        StatFs stat = new StatFs(data.getAbsolutePath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * Reads the "vendor" feature from the host status over the bound interface; any failure,
     * including a missing binding, yields an empty string.
     */
    String getManufacturer() {
        String manu = "";
        try {
            DeviceInfo wearablestatus = gHMInterface.getHostStatus();
            manu = wearablestatus.getDeviceFeature().get("vendor");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return manu;
    }

    /**
     * Resolves the wearable's serial number through the host manager. Without a device ID it uses
     * the first connected wearable. The chosen ID is stored in MAC, and an empty string is
     * returned when no device info can be obtained.
     */
    static String getSerialNumberForGear(String deviceid, ICHostManagerInterface HMInterface) {
        DeviceInfo wearableDeviceInfo = null;
        String deviceID = deviceid;
        if (deviceID == null || deviceID.equals("")) {
            try {
                List<String> didList = HMInterface.getConnectedWearableDeviceID();
                if (!didList.isEmpty()) {
                    deviceID = didList.get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MAC = deviceID;

        if (HMInterface != null) {
            try {
                wearableDeviceInfo = HMInterface.getWearableStatus(deviceID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "HMInterface is null");
        }

        String sn = "";
        if (wearableDeviceInfo == null) {
            Log.d(TAG, "wearableDeviceInfo is null");
            return sn;
        } else {
            sn = wearableDeviceInfo.getSerialNumber();
        }

        return sn;
    }

    /**
     * Returns the wearable's country code from the host manager and, as a side effect, copies a
     * non-empty sales code from the same device info into gear_info. The device ID is resolved as
     * in getSerialNumberForGear, and only its last five characters are logged.
     */
    static String getContryCodeForGear(String deviceid, ICHostManagerInterface HMInterface) {
        DeviceInfo wearableDeviceInfo = null;
        String deviceID = deviceid;

        if (deviceID == null || deviceID.equals("")) {
            try {
                List<String> didList = HMInterface.getConnectedWearableDeviceID();
                if (!didList.isEmpty()) {
                    deviceID = didList.get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MAC = deviceID;

        if (deviceID != null && deviceID.length() > 5)
            Log.d(TAG, "device ID : ***" + deviceID.substring(deviceID.length() - 5));
        else
            Log.d(TAG, "device ID : null or short length");

        if (HMInterface != null) {
            try {
                wearableDeviceInfo = HMInterface.getWearableStatus(deviceID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "HMInterface is null");
        }

        String COUNTRYISO = "";
        if (wearableDeviceInfo == null) {
            Log.d(TAG, "wearableDeviceInfo is null");

            return COUNTRYISO;
        } else {
            if (!TextUtils.isEmpty(wearableDeviceInfo.getSalesCode()))
                gear_info.SALES_CODE = wearableDeviceInfo.getSalesCode();

            Log.d(TAG, "country ISO" + wearableDeviceInfo.getCountryCode() + " CSC = " + gear_info.SALES_CODE + " from HMInterface ");
            COUNTRYISO = wearableDeviceInfo.getCountryCode();
        }

        return COUNTRYISO;
    }

    //bind service for Plug-in Service(Host manager)
    private final ServiceConnection mHMServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "mHMServiceConn :: onServiceDisconnected()");
            gHMInterface = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "mHMServiceConn :: onServiceConnected()");
            isHostManagerBinder = true;
            gHMInterface = ICHostManagerInterface.Stub.asInterface(service);
            vender = getManufacturer();

            String deviceid = HostManagerUtils.getCurrentDeviceID(getApplicationContext());

            if (deviceid == null || TextUtils.isEmpty(deviceid)) {
                try {
                    // Without a current device ID, the address saved in the "bnr_deviceinfo"
                    // preferences is used, as in onHandleIntent.
                    deviceid = gHMInterface.getPreferenceWithFilename(deviceid, "bnr_deviceinfo", "DEVICE_ADDRESS");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            GEAR_INFO gear_info_temp = new GEAR_INFO();
            try {
                gear_info_temp.MODEL = gHMInterface.getPreferenceWithFilename(deviceid, "bnr_deviceinfo", "MODEL");
                gear_info_temp.SALES_CODE = gHMInterface.getPreferenceWithFilename(deviceid, "bnr_deviceinfo", "SALES_CODE");
                gear_info_temp.MODEL_NAME = gHMInterface.getPreferenceWithFilename(deviceid, "bnr_deviceinfo", "MODEL_NAME");
                gear_info_temp.SOFTWARE_VERSION = gHMInterface.getPreferenceWithFilename(deviceid, "bnr_deviceinfo", "SOFTWARE_VERSION");

                GearPayPluginService.gear_info.SERIAL_NUMBER = getSerialNumberForGear(deviceid, gHMInterface);
                GearPayPluginService.gear_info.COUNTRY_CODE = getContryCodeForGear(deviceid, gHMInterface);
                GearPayPluginService.gear_info.GEAR_OS = HostManagerUtils.getGearOSVersion(getApplicationContext(), deviceid);
                Log.v(TAG, "SERIAL_NUMBER : " + GearPayPluginService.gear_info.SERIAL_NUMBER);
                Log.d(TAG, "GEAR_OS : " + GearPayPluginService.gear_info.GEAR_OS + " COUNTRY_CODE : " + GearPayPluginService.gear_info.COUNTRY_CODE);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
            replaceGearInfo(gear_info_temp);
            SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_SAMSUNGPAY, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();

            // Country code and OS are saved only when non-empty, so an unreachable wearable does
            // not erase stored values.
            if (!(GearPayPluginService.gear_info.COUNTRY_CODE == null || "".equals(GearPayPluginService.gear_info.COUNTRY_CODE)))
                editor.putString(PREF_COUNTRY_ISO, GearPayPluginService.gear_info.COUNTRY_CODE);
            if (!(GearPayPluginService.gear_info.GEAR_OS == null || "".equals(GearPayPluginService.gear_info.GEAR_OS)))
                editor.putString(PREF_GEAR_OS, GearPayPluginService.gear_info.GEAR_OS);
            editor.apply();

            // The binding is released right after one use; onDestroy later finds
            // isHostManagerBinder false and skips unbinding.
            unBindHostManager(GearPayPluginService.this);
        }
    };

    /**
     * Binds the host manager service inside this app's own package. BIND_AUTO_CREATE starts it if
     * needed and BIND_WAIVE_PRIORITY keeps the binding from raising that service's importance. The
     * bindService result records whether unbinding will be needed.
     */
    public void bindHostManager(Context mContext) {
        Log.d(TAG, "bindHostManager");
        final Intent hostManagerIntent = new Intent("com.samsung.android.hostmanager.service.ICHostManager");
        hostManagerIntent.putExtra("binderName", "com.samsung.android.hostmanager.service.ICHostManager");
        hostManagerIntent.setPackage(mContext.getPackageName());
        isHostManagerBinder = mContext.bindService(hostManagerIntent, mHMServiceConn, Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY);
    }

    public void unBindHostManager(Context mContext) {
        if (isHostManagerBinder) {
            Log.d(TAG, "unBindHostManager");
            mContext.unbindService(mHMServiceConn);
            isHostManagerBinder = false;
        }
    }

    /**
     * Locale.getLanguage can return the legacy codes "iw", "in" and "ji"; they become "HE", "ID"
     * and "YI", while every other code is returned as the locale gives it, e.g. "en".
     */
    static String getLanguageCode() {
        Locale mLocale = Locale.getDefault();
        String language = mLocale.getLanguage();
        if (language.equalsIgnoreCase("IW")) {
            language = "HE";
        } else if (language.equalsIgnoreCase("IN")) {
            language = "ID";
        } else if (language.equalsIgnoreCase("JI")) {
            language = "YI";
        }

        return language;
    }

    /**
     * Reads the stored test mode "Period,x,startMillis" and reports whether it has not expired
     * yet; a positive answer is cached in testForUpdate. Example: "Week,x,1000" expires at 1000 +
     * 604800000 ms. An unknown period leaves the expiry at 0, which is always in the past. The
     * middle field is only logged.
     */
    public static boolean isTestMode4Update(Context context) {
        Log.d(TAG, "testForUpdate : " + testForUpdate);
        if (testForUpdate) return testForUpdate;
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREF_SAMSUNGPAY, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
        String data = sp.getString(PREF_GEAR_TEST_MODE_FOR_UPDATE, "");
        // DAY is 86400000 ms; the long literal keeps WEEK (604800000) and MONTH (2592000000,
        // beyond int range) from overflowing.
        final long DAY = 24 * 60 * 60 * 1000l;
        final long WEEK = 7 * DAY;
        final long MONTH = 30 * DAY;
        if (!TextUtils.isEmpty(data)) {
            String[] tmpValue = data.split(",");
            long tExpire = 0;
            switch (tmpValue[0]) {
                case "Day":
                    tExpire = DAY + Long.parseLong(tmpValue[2]);
                    break;
                case "Week":
                    tExpire = WEEK + Long.parseLong(tmpValue[2]);
                    break;
                case "Month":
                    tExpire = MONTH + Long.parseLong(tmpValue[2]);
                    break;
            }
            Log.d(TAG, tmpValue[0] + tmpValue[2]);
            if (System.currentTimeMillis() < tExpire) {
                Log.d(TAG, tmpValue[0] + ";" + tmpValue[1] + ";" + tmpValue[2]);
                Log.d(TAG, System.currentTimeMillis() + " ; " + tExpire);
                testForUpdate = true;
            }
        }

        return testForUpdate;
    }

    /**
     * Reports whether the CBT marker file sits in the root of external storage; an unreadable root
     * gives a null listing and false.
     */
    public static boolean isTestMode4CBT() {
        boolean bIsTestMode = false;

        File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        File[] list = root.listFiles();
        if (list == null) return bIsTestMode;
        for (File f : list) {
            if (f.getName().equalsIgnoreCase(TEST_FILE_NAME_FOR_CBT)) {
                bIsTestMode = true;
                Log.d(TAG, "isTestMode4CBT(): bIsTestMode = [" + bIsTestMode + "]");
                break;
            }
        }
        return bIsTestMode;
    }

    /**
     * Reports whether the update marker file sits in the root of external storage. When it is
     * absent, the cached and stored update test mode are also cleared, so removing the file ends
     * that mode on the next call.
     */
    public static boolean hasAndromeda(Context context) {
        boolean hasAndromeda = false;
        File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        File[] list = root.listFiles();
        if (list != null) {
            for (File f : list) {
                if (f.getName().equalsIgnoreCase(TEST_FILE_NAME_FOR_UPDATE)) {
                    hasAndromeda = true;
                    Log.d(TAG, "hasAndromeda(): " + hasAndromeda);
                    break;
                }
            }
        }
        if (!hasAndromeda) {
            testForUpdate = false;
            SharedPreferences sp = context.getSharedPreferences(PREF_SAMSUNGPAY, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(PREF_GEAR_TEST_MODE_FOR_UPDATE, "");
            editor.apply();
        }
        return hasAndromeda;
    }

    /**
     * Opens the transparent dialog activity with the test-mode action as its extra_data so the
     * user can be asked about update test mode.
     */
    public void startCheckTestMode(Context context) {
        Log.i(TAG, "startCheckTestMode");
        Intent i = new Intent(context, SamsungPayTransparentDialogActivity.class);
        i.putExtra("extra_data", GearPayPluginReceiver.ACTION_CHECK_TEST_MODE);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.startActivity(i);
    }


    /**
     * Finds the tab-separated csc_iso.txt row whose first column matches the CSC, ignoring case,
     * and returns its CSC, ISO, MCC and MNC columns. Lines without exactly four columns are
     * skipped, and the first match wins. A CSC with no row yields a default CountryInfo, which is
     * cached like a hit. Example: a row "ABC\tXY\t1\t2" for csc "abc" gives ISO "XY", MCC "1", MNC
     * "2".
     */
    public static CountryInfo buildCscIsoMap(Context context, String csc) throws IOException {
        CountryInfo ci;
        if (sCountryCache.containsKey(csc)) {
            ci = sCountryCache.get(csc);
        } else {
            ci = new CountryInfo();
            InputStream is = context.getAssets().open("csc_iso.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            try {
                String line = reader.readLine();
                while (line != null) {
                    String parts[] = line.split("\t");
                    if (parts.length == 4) {
                        String csc_f = parts[0];
                        String iso_f = parts[1];
                        String mcc_f = parts[2];
                        String mnc_f = parts[3];

                        if (csc_f != null && csc_f.equalsIgnoreCase(csc)) {
                            ci.CSC = csc_f;
                            ci.ISO = iso_f;
                            ci.MCC = mcc_f;
                            ci.MNC = mnc_f;
                            break;
                        }
                    }

                    line = reader.readLine();
                }
            } finally {
                reader.close();
                is.close();
            }

            sCountryCache.put(csc, ci);
        }

        return ci;
    }

    /**
     * Reports whether the installed payment app is a stub, by platform level. On Lollipop a
     * versionCode of 0 marks a stub. On M the versionName must lie strictly between 1.5.0000 and
     * 1.6.0200. From N on, a metadata flag decides. A missing package or missing metadata gives
     * false.
     */
    public static boolean isInstalledSPayStub(Context context) {

        Log.d(TAG, "isInstalledSPayStub");

        boolean isStub = false;

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(PACKAGE_NAME_SAMSUNG_PAY, PackageManager.GET_META_DATA);
            String versionName = context.getPackageManager().getPackageInfo(PACKAGE_NAME_SAMSUNG_PAY, PackageManager.GET_META_DATA).versionName;
            int versionCode = context.getPackageManager().getPackageInfo(PACKAGE_NAME_SAMSUNG_PAY, PackageManager.GET_META_DATA).versionCode;
            Log.d(TAG, "versionName : " + versionName + " versionCode : " + versionCode);
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                if (versionCode == 0)
                    isStub = true;
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                // Components are compared as numbers: "1.5.1000" is above 1.5.0000 (1000 > 0) and
                // below 1.6.0200 (5 < 6), so it counts as a stub.
                if (isHigherVersion(versionName, "1.5.0000") && isHigherVersion("1.6.0200", versionName))
                    isStub = true;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                isStub = appInfo.metaData.getBoolean("com.samsung.android.spay.is_stub", false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return isStub;
    }

    /**
     * True only when targetVersion is strictly higher than currentVersion; an empty target gives
     * false and an empty current gives true. Equal versions yield "same" and unparsable ones
     * "non-check", and neither equals the target, so both give false.
     */
    public static boolean isHigherVersion(String targetVersion, String currentVersion) {
        if (TextUtils.isEmpty(targetVersion)) return false;
        if (TextUtils.isEmpty(currentVersion)) return true;

        return TextUtils.equals(targetVersion, getHigherVersion(targetVersion, currentVersion));
    }

    /**
     * Compares dotted versions part by part as integers, counting missing parts as 0, and returns
     * whichever argument is higher. Example: "1.10" against "1.9" returns "1.10", and "1.2"
     * against "1.2.0" returns "same". A non-numeric part returns "non-check".
     */
    public static String getHigherVersion(String current, String target) {
        try {
            String[] targetArray = target.split("\\.");
            String[] currentArray = current.split("\\.");
            int maxLength = Math.max(targetArray.length, currentArray.length);
            for (int i = 0; i < maxLength; i++) {
                int targetLoop = 0;
                int currentLoop = 0;
                if (i < targetArray.length) {
                    try {
                        targetLoop = Integer.parseInt(targetArray[i]);
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, nfe.getMessage());
                        return "non-check";
                    }
                }
                if (i < currentArray.length) {
                    try {
                        currentLoop = Integer.parseInt(currentArray[i]);
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, nfe.getMessage());
                        return "non-check";
                    }
                }
                if (targetLoop < currentLoop) return current;
                else if (targetLoop > currentLoop) return target;
            }
            return "same";
        } catch (Exception e) {
            return "non-check";
        }
    }

    /**
     * Splits a string metadata entry of the given package on ";" into a list; a missing package or
     * an absent or empty entry gives an empty list.
     */
    public static ArrayList<String> getMetaFromApp(Context context, String packageName, String emdID) {
        ArrayList<String> currentEmdIDLIst = new ArrayList<>();
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            String stringArr = metaData.getString(emdID);
            if (stringArr != null && !"".equals(stringArr)) {
                String[] stringTokenized = stringArr.split(";");
                if (stringTokenized != null) {
                    for (int i = 0; i < stringTokenized.length; i++) {
                        currentEmdIDLIst.add(stringTokenized[i]);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currentEmdIDLIst;
    }

    /**
     * Compares the SIM country ISO, cut to two characters when longer, with "KR" ignoring case, so
     * "kr" gives true and a null value gives false.
     */
    public static boolean hasHostDeviceKRSim(Context context) {
        boolean result = false;
        TelephonyManager mTelManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String temp = mTelManager.getSimCountryIso();
        if (temp == null)
            temp = "";
        if (temp.length() >= 3)
            temp = temp.substring(0, 2);
        if ("KR".equalsIgnoreCase(temp))
            result = true;

        return result;
    }

    /**
     * Decides from the stored country ISO and the installed companion version code whether that
     * build needs the critical-update check. Codes are compared as strings, so they order
     * numerically only at equal length. Example: with a KR country, "161000000" is at or below
     * "161100006" and gives true; otherwise "170000000" fails the "16" prefix and gives false.
     */
    public static boolean needServerVersionCheck(Context context, String hostVersionCode) {
        boolean result = false;
        String pre_countryISO = context.getSharedPreferences(PREF_SAMSUNGPAY, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE).getString(PREF_COUNTRY_ISO, "");
        if (!pre_countryISO.isEmpty() && "kr".contains(pre_countryISO.toLowerCase()))  //if the saved country ISO is contained in "kr"
            if (hostVersionCode.startsWith("14") || (hostVersionCode.startsWith("16") && hostVersionCode.compareTo("161100006") <= 0))
                result = true;
            else result = false;
        else if (hostVersionCode.startsWith("16") && hostVersionCode.compareTo("167400006") <= 0)
            result = true;
        else result = false;

        return result;
    }

    /**
     * Decides from the platform level whether the store version may replace the installed
     * companion. On SDK 24 and 25 only server codes from "103000000" upward pass. From SDK 26 that
     * still passes, and so do "14" hosts with at least "143000004" and "15" hosts with at least
     * "152000005". SDK 23 and below always fail. Comparisons are by characters, as in
     * needServerVersionCheck.
     */
    boolean isServerVersionAcceptable(String hostVersionCode, String serverVersionCode) {
        boolean result = false;
        if (Build.VERSION.SDK_INT > 23 && Build.VERSION.SDK_INT <= 25)
            if (serverVersionCode.compareTo("103000000") >= 0) result = true;
            else result = false;
        else if (Build.VERSION.SDK_INT >= 26) {
            if (serverVersionCode.compareTo("103000000") >= 0) result = true;
            else if (hostVersionCode.startsWith("14") && serverVersionCode.compareTo("143000004") >= 0)
                result = true;
            else if (hostVersionCode.startsWith("15") && serverVersionCode.compareTo("152000005") >= 0)
                result = true;
            else result = false;
        } else result = false;

        return result;
    }

    /**
     * Asks the companion's provider for its high-priority mobile network status through an insert
     * whose returned URI carries the status digit as its second path segment. "2", "1" and "0" map
     * to enabled, not enabled and not signed. A missing segment, a null reply or any other failure
     * gives NEED_UPDATE, while IllegalArgumentException, which insert throws for an unknown
     * provider, gives NOT_EXIST.
     */
    public static int getUsingMobileNetworkStatus(Context context) {
        final String AUTHORITY = "com.samsung.android.samsungpay.gear.ExternalProvider";
        final String PATH_STAY_CONNECTED_HIPRI_STATUS_GET = "/STAY_CONNECTED_HIPRI_STATUS_GET";
        int status = STAY_CONNECTED_HIPRI_STATUS_NOT_SIGNED;
        String mBack = "";
        final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + PATH_STAY_CONNECTED_HIPRI_STATUS_GET);
        ContentResolver cr = context.getContentResolver();

        try {
            Uri uri = cr.insert(CONTENT_URI, new ContentValues());
            if (uri != null) {
                List<String> values = uri.getPathSegments();
                try {
                    mBack = values.get(1);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "STATUS is : " + mBack);
                if (mBack.equals("2")) {
                    status = STAY_CONNECTED_HIPRI_STATUS_ENABLED;
                } else if (mBack.equals("1")) {
                    status = STAY_CONNECTED_HIPRI_STATUS_NOT_ENABLED;
                } else if (mBack.equals("0")) {
                    status = STAY_CONNECTED_HIPRI_STATUS_NOT_SIGNED;
                } else {
                    status = STAY_CONNECTED_HIPRI_STATUS_NEED_UPDATE;
                }
            } else {
                Log.d(TAG, "uri == null");
                status = STAY_CONNECTED_HIPRI_STATUS_NEED_UPDATE;
            }
        } catch (IllegalArgumentException ie) {
            Log.e(TAG, ie.toString());
            status = STAY_CONNECTED_HIPRI_STATUS_NOT_EXIST;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            status = STAY_CONNECTED_HIPRI_STATUS_NEED_UPDATE;
        }
        return status;
    }

    /**
     * Logs an intent and each of its extras under the given tag between separator lines; the
     * finally block writes the closing separator even when reading the extras throws.
     */
    public static void printInent(final String tag, Intent intent) {

        try {
            Log.d(tag, "-------------------------------------------------------");
            Log.d(tag, " intent = " + intent);
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                Log.d(tag, " extras = " + bundle);

                if (bundle != null) {
                    Set<String> keys = bundle.keySet();
                    int keyCount = keys.size();

                    Log.d(tag, " ++ bundle key count = " + keyCount);

                    for (String key : bundle.keySet()) {
                        Log.v(tag, " key=" + key + " : " + bundle.get(key));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Log.d(tag, "-------------------------------------------------------");
        }
    }
}
