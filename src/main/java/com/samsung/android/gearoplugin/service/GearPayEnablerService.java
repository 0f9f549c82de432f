/*
 * Answers Messenger requests from a caller whose signature passes the check in onBind, running
 * each request code on PhoneHandler and replying through the request's replyTo. On creation it
 * binds two host manager services whose connection callbacks fill the static vender and
 * devicePlatformVersion fields and GearPayPluginService.gear_info, which later requests read. A
 * CONN_ENABLER request starts a CheckRunn thread that looks up a server through a lookup service,
 * posts device data to it and replies with codes and a bank list. Other requests bind dedicated
 * ServiceConnection objects on demand; all of them share gICHMInterface or gIUHMInterface and
 * finish pending work through a callback set before binding. A DEVICEINFO_CONNECTED broadcast
 * unbinds everything and binds the two base connections again.
 */
package com.samsung.android.gearoplugin.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.connection.ConnectionsGroupActivity;
import com.samsung.android.gearoplugin.service.Util.GearInfoProvider;
import com.samsung.android.gearoplugin.service.mobilepay.EnablerUtil;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.AppInfo;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.ICHostManagerInterface;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GearPayEnablerService extends Service {
    private static final String TAG = "SASamsungPay-" + GearPayEnablerService.class.getSimpleName();
    public static final String INTENT_ACTION_DEVICEINFO_CONNECTED =
            "com.samsung.android.hostmanager.DEVICEINFO_CONNECTED";
    /**
     * Passed as the id both to installTizenAppWithId and to getInstallingTizenTimeStamp, so the
     * timestamp query refers to the same install that CONN_REQ_INSTALL_WGT started.
     */
    public static final String ACTION_INSTALL_CHECK = "samsungpay";
    /**
     * Request codes for the Messenger protocol; each one below is this base plus an offset, so
     * CONN_REQ_INFO is 3003 and CONN_REQ_REMOTE_CONNECTION_SETTING is 3010. Replies reuse the code
     * of the request they answer.
     */
    public static final int CONN_ENABLER = 3001;
    private static final int CONN_REQ_FOTA = CONN_ENABLER + 1;
    private static final int CONN_REQ_INFO = CONN_ENABLER + 2;
    private static final int CONN_REQ_INSTALL_WGT = CONN_ENABLER + 3;
    private static final int CONN_REQ_CHECK_INSTALL = CONN_ENABLER + 4;
    private static final int CONN_REQ_REMOVE_UPDATE_NOTIFICATION = CONN_ENABLER + 5;
    private static final int CONN_REQ_GET_GEAR_PAY_APP_VERSION = CONN_ENABLER + 6;
    private static final int CONN_REQ_GET_GEAR_POWER_SAVING_MODE = CONN_ENABLER + 7;
    private static final int CONN_REQ_SET_STAY_CONNECTED_USING_HIPRI = CONN_ENABLER + 8;
    private static final int CONN_REQ_REMOTE_CONNECTION_SETTING = CONN_ENABLER + 9;
    /**
     * Static so that installTizenApp can still read the path when it runs later from
     * onServiceConnected; CONN_REQ_INSTALL_WGT must store it before binding.
     */
    static String wgtPath = "";
    /**
     * 600,000 ms; added to the current time when mStartTime is set after a reply or install call
     * fails.
     */
    static final long TIMEOUT = 10 * 60 * 1000;
    private static long mStartTime = 0;
    /**
     * Set together with installStamp only when an install request had to bind first; isInstalling
     * clears it once 8 minutes have passed since installStamp.
     */
    public static boolean installing = false;
    public static long installStamp = 0;
    private static final boolean DBG_LOGGING = GearPayPluginService.DBG_LOGGING;

    /**
     * Both stay empty until mICHMServiceConn has connected and getManufacturer returned non-empty
     * values; CONN_ENABLER and CONN_REQ_INFO copy whatever they hold at request time.
     */
    public static String vender = "";
    public static String devicePlatformVersion = "";
    HostManagerEventReceiver mHostManagerEventReceiver;

    private Messenger mMessenger;
    private PhoneHandler mPhoneHandler;

    /**
     * Shared by mICHMServiceConn and ICHMServiceConnCheckUPS: whichever connected last sets it,
     * and a disconnect on either one sets it to null for both.
     */
    public ICHostManagerInterface gICHMInterface = null;
    public boolean isICHostManagerBinder = false;
    /**
     * Shared by all four IU connections; a disconnect or an "IUI"/"IURC" unbind on any of them
     * sets it to null for the others too.
     */
    public IUHostManagerInterface gIUHMInterface = null;
    /**
     * These binder flags are set in the onServiceConnected callbacks; unBindHostManager checks
     * isICHostManagerBinder and isIUHostManagerBinder before unbinding the base connections.
     */
    public boolean isIUInstallBinder = false;
    public boolean isIUCheckRCBinder = false;
    public boolean isICCheckUPSBinder = false;
    private boolean isIUHostManagerBinder = false;

    /**
     * Holds the start id from the last onStartCommand that carried an intent.
     */
    int startId = -1;

    /**
     * Each connection object is created once and reused, so a later unbindService call names the
     * same instance that was bound, and its mIsConnected flag tells PhoneHandler whether it can
     * call the host manager directly instead of binding.
     */
    private final IUHMServiceConnInstall mIUHMServiceConnInstall = new IUHMServiceConnInstall();
    private final IUHMServiceConnCheck mIUHMServiceConnCheck = new IUHMServiceConnCheck();
    private final IUHMServiceConnCheckRC mIUHMServiceConnCheckRC = new IUHMServiceConnCheckRC();
    private final ICHMServiceConnCheckUPS mICHMServiceConnCheckUPS = new ICHMServiceConnCheckUPS();


    /**
     * A null intent means the system restarted the service without a request; that start id is
     * stopped and START_NOT_STICKY keeps it from being restarted again. Otherwise the default mode
     * from Service is returned.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int mode;
        if (intent != null) {
            intent.getAction();
            this.startId = startId;
            mode = super.onStartCommand(intent, flags, startId);
        } else {
            Log.w(TAG, "Intent is null");
            stopSelf(startId);
            mode = START_NOT_STICKY;
        }
        return mode;
    }

    /**
     * The handler is created here on the main thread, so every Messenger request is handled on the
     * main thread; the messenger must exist before onBind can hand out its binder.
     */
    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
        if (mPhoneHandler == null) {
            mPhoneHandler = new PhoneHandler(this.getApplicationContext());
        }
        mMessenger = new Messenger(mPhoneHandler);
        // Both base binds only start here; gear_info, vender and devicePlatformVersion are filled
        // later when the connection callbacks run.
        bindAllGMServices();

        //REGISTER EVENTS TO RECEIVE MESSAGE FROM GLOBAL MANAGER
        mHostManagerEventReceiver = new HostManagerEventReceiver();
        IntentFilter hostManagerEventFilter = new IntentFilter();
        hostManagerEventFilter.addAction(INTENT_ACTION_DEVICEINFO_CONNECTED);
        // Registered with the accessory framework permission, so only senders holding it can
        // deliver DEVICEINFO_CONNECTED to this receiver.
        registerReceiver(mHostManagerEventReceiver, hostManagerEventFilter, "com.samsung.accessory.permission.ACCESSORY_FRAMEWORK", null);
    }

    /**
     * Unbinds every connection still held and clears stored gear info before the receiver is
     * removed.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        unbindAllGMServices();
        if (mPhoneHandler != null) {
            mPhoneHandler.release();
        }

        mMessenger = null;
        unregisterReceiver(mHostManagerEventReceiver);
    }

    /**
     * The messenger binder is handed out only when EnablerUtil.validateCallerSignature returns
     * true; otherwise the caller gets null and the service asks to stop.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        if (EnablerUtil.validateCallerSignature(this) == true) {
            return mMessenger.getBinder();

        }
        Log.e(TAG, "Access denied");
        stopSelf();
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Primary and secondary endpoints from the lookup response; both Server objects exist up front
     * so getServerURL can assign their fields directly.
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
     * Runs one CONN_ENABLER request on its own thread: it resolves a server address, posts device
     * and request data to it, optionally checks the app store, and sends the resulting Bundle to
     * the requester's messenger.
     */
    private static class CheckRunn implements Runnable {
        /**
         * Extra parameters for the app store query: "mnc", "mcc" and, when a debug option is
         * given, "pd".
         */
        Bundle values = new Bundle();
        Context mContext;
        String mManufacturer;
        String mDevicePlatformVersion;
        String mChain1;
        String mChain2;
        String mISO;
        String mLevel;
        String mDid;
        String mDmid;
        String mMcc;
        String mMnc;
        String mGuid;
        String mStub;
        private Messenger mReply;
        String mDebugOption;

        /**
         * Empty or null mnc and mcc values are replaced from the SIM here, so values always
         * carries both keys, possibly as empty strings when there is no SIM operator.
         */
        CheckRunn(Context context, Messenger reply, String chain1, String chain2, String cc, String level, String debugOption, String manufacturer, String devicePlatformVersion, String did, String dmid, String mcc, String mnc, String guid, String stub) {
            mReply = reply;
            mContext = context;
            mChain1 = chain1;
            mChain2 = chain2;
            mISO = cc;
            mLevel = level;
            mDebugOption = debugOption;
            mManufacturer = manufacturer;
            mDevicePlatformVersion = devicePlatformVersion;
            mDid = did;
            mDmid = dmid;
            mMcc = mcc;
            mMnc = mnc;
            mGuid = guid;
            mStub = stub;
            if (values == null) values = new Bundle();

            if (mMnc == null || "".equals(mMnc)) {
                mMnc = getMNC(context);
            }
            values.putString("mnc", mMnc);

            if (mMcc == null || "".equals(mMcc)) {
                mMcc = getMCC(context);
            }
            values.putString("mcc", mMcc);

            // "Y" maps to "1" and any other non-empty option to "0"; a null or empty option adds
            // no "pd" key. PhoneHandler defaults the option to "N", so from that path "pd" is "0"
            // unless "Y" was sent.
            if (!(mDebugOption == null || "".equals(mDebugOption))) {
                values.putString("pd", mDebugOption.equals("Y") ? "1" : "0");
            }
        }

        /**
         * Builds the reply from the wallet server result, adds the platform version and model
         * name, and may downgrade supportCode before sending it with code CONN_ENABLER.
         */
        @Override
        public void run() {
            // Never null: getWalletServerCode returns an empty Bundle when no server set was
            // found, in which case supportCode is null and the app store check below is skipped.
            Bundle result = getWalletServerCode();
            result.putString("currentGearPlatformVersion",
                    mDevicePlatformVersion);
            result.putString("modelName", GearPayPluginService.gear_info.MODEL_NAME);
            Log.v(TAG, "WalletServe result = " + result);

            // Only when the wallet server reports the enable code is the app store asked; unless
            // it answers with the update-needed result code (or returns null), supportCode is
            // replaced with WALLETSERVER_SUPPORT_CA_NOT_EXSIST, so the caller sees the enable code
            // only when both agree.
            if (GearPayPluginService.ServerNetworkManager.WALLETSERVER_SUPPORT_CODE_ENABLE.equals(result.getString("supportCode"))) {
                HashMap<String, String> appStoreCode = GearPayPluginService.ServerNetworkManager.getGalaxyAppsCode(mContext, GearPayPluginService.gear_info, GearPayPluginService.OS.Android, values);
                Log.v(TAG, "store result = " + appStoreCode);
                if ((appStoreCode == null) || !GearPayPluginService.ServerNetworkManager.APPSTORE_CODE_UPDATE_NEED.equalsIgnoreCase(appStoreCode.get("resultCode"))) {
                    result.putString("supportCode", GearPayPluginService.ServerNetworkManager.WALLETSERVER_SUPPORT_CA_NOT_EXSIST);
                }
            }

            Message msg = Message.obtain();
            msg.what = CONN_ENABLER;
            msg.setData(result);
            // A failed send is tried once more before both exceptions are only printed; the
            // requester then gets no reply.
            try {
                mReply.send(msg);
            } catch (RemoteException e) {
                try {
                    mReply.send(msg);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }


        /**
         * Looks up the server address, posts the request and turns the response into a Bundle; the
         * Bundle is filled only when a server set was found, with defaults where the request or
         * parsing failed.
         */
        private Bundle getWalletServerCode() {
            Log.d(TAG, "getWalletServerCode");
            Bundle map = new Bundle();
            // Defaults reported when the request fails or the response is not 200: empty
            // resultCode and supportCode "00".
            String resultCode = "";
            String supportCode = "00";
            String resultMessage = "", address = "";
            int port = -1;
            ArrayList<String> bankList = new ArrayList<String>();
            String gearPlatformVersion = "";


            // Lookup level 2 is tried first; only a null set or an empty primary URL falls through
            // to level 3.
            ServerSet ss = getServerURL(2, mISO, mLevel);
            if (ss != null && !"".equals(ss.pri.url)) {
                address = ss.pri.url;
                port = ss.pri.port;
            } else {
                ss = getServerURL(3, mISO, mLevel);
                if (ss != null && ss.pri.url != null) {
                    address = ss.pri.url;
                    port = ss.pri.port;
                }
            }

            // If both lookups returned null, nothing below runs and the empty Bundle is returned.
            if (ss != null) {
                String modelName = GearPayPluginService.gear_info.MODEL;
                String csc = GearPayPluginService.gear_info.SALES_CODE;
                // The sales code is cut to its first three characters, so "ABCDE" becomes "ABC";
                // shorter or null codes are sent as they are.
                if (csc != null && csc.length() >= 3) {
                    csc = csc.substring(0, 3);
                }

                String isBank = "N";

                // The request counts as a bank request only when both chain values are non-empty;
                // only then are chain1 and chain2 added to the body further down.
                if (!TextUtils.isEmpty(mChain1) && !TextUtils.isEmpty(mChain2)) {
                    isBank = "Y";
                }

                String countryCode = mISO;
                String osVersion = Build.VERSION.RELEASE;
                String manufacturer = "";

                String vendor = mManufacturer;
                // A "samsungged" vendor from the host manager passes through in that form; any
                // other vendor is replaced by this phone's lowercased Build.MANUFACTURER.
                if ("samsungged".equalsIgnoreCase(vendor)) {
                    manufacturer = "samsungged";
                } else {
                    manufacturer = Build.MANUFACTURER.toLowerCase();
                }

                String testStatus = mDebugOption;


                // Header pairs become request properties and body pairs are form-encoded in list
                // order by requestPost.
                ArrayList<Pair<String, String>> body_params = new ArrayList<Pair<String, String>>();
                ArrayList<Pair<String, String>> header_params = new ArrayList<Pair<String, String>>();

                body_params.add(new Pair<String, String>("modelName", modelName));

                header_params.add(new Pair<String, String>("x-smps-model-id", modelName));
                header_params.add(new Pair<String, String>("x-smps-guid", mGuid));

                header_params.add(new Pair<String, String>("x-smps-stub", mStub));

                body_params.add(new Pair<String, String>("csc", csc));
                header_params.add(new Pair<String, String>("x-smps-sales-cd", csc));

                body_params.add(new Pair<String, String>("isBank", isBank));
                body_params.add(new Pair<String, String>("countryCode", countryCode));
                header_params.add(new Pair<String, String>("x-smps-cc2", countryCode));
                body_params.add(new Pair<String, String>("osVersion", osVersion));
                body_params.add(new Pair<String, String>("manufacturer", manufacturer));
                body_params.add(new Pair<String, String>("testStatus", testStatus));

                // Read from the SIM again because the constructor may have stored an empty string
                // when no operator was available then.
                if (TextUtils.isEmpty(mMcc)) {
                    mMcc = getMCC(mContext);
                }
                header_params.add(new Pair<String, String>("x-smps-mcc", String.valueOf(mMcc)));
                if (TextUtils.isEmpty(mMnc)) {
                    mMnc = getMNC(mContext);
                }
                header_params.add(new Pair<String, String>("x-smps-mnc", String.valueOf(mMnc)));
                header_params.add(new Pair<String, String>("x-smps-dt", "02"));
                header_params.add(new Pair<String, String>("x-smps-lang", getLanguageCode()));
                header_params.add(new Pair<String, String>("x-smps-did", mDid));
                header_params.add(new Pair<String, String>("x-smps-dmid", mDmid));


                if ("Y".equalsIgnoreCase(isBank)) {
                    body_params.add(new Pair<String, String>("chain1", mChain1));
                    body_params.add(new Pair<String, String>("chain2", mChain2));
                }


                // Every header and body value, including the chain values, is logged only in debug
                // logging builds.
                if (DBG_LOGGING) {
                    for (Pair<String, String> aPair : header_params) {
                        Log.v(TAG, aPair.first + " : " + aPair.second);
                    }
                    for (Pair<String, String> aPair : body_params) {
                        Log.v(TAG, aPair.first + " : " + aPair.second);
                    }
                }

                HttpURLConnection hconn = null;
                InputStream is = null;
                try {
                    // Always sent over https to the address and port from the chosen server set.
                    hconn = requestPost(address, port, true, "/payment/v1.0/app/gearEnabler", header_params, body_params);
                    int status = hconn.getResponseCode();
                    String msg = hconn.getResponseMessage();

                    Log.v(TAG, hconn.getURL() + " code = " + status + " msg = " + msg);

                    // Only status 200 is parsed; any other status keeps the default codes and
                    // reports the HTTP response message in resultMessage.
                    if (status == 200) {
                        is = hconn.getInputStream();
                        String response = "";
                        try {
                            response = getString(is);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (is != null) is.close();
                        }
                        try {
                            // Fields are read in order and a missing one throws, so earlier values
                            // stay parsed while later ones keep their defaults; for example, a
                            // response without supportedBankList leaves bankList empty and
                            // gearPlatformVersion "".
                            JSONObject root = new JSONObject(response);

                            resultCode = root.getString("resultCode");
                            supportCode = root.getString("supportCode");
                            resultMessage = root.getString("resultMessage");

                            JSONArray banks = root.getJSONArray("supportedBankList");
                            int count = banks.length();
                            for (int i = 0; i < count; i++) {
                                JSONObject objBank = banks.getJSONObject(i);
                                // A bank entry without a name is skipped on its own without ending
                                // the loop.
                                try {
                                    String bankName = objBank.getString("name");
                                    if (!TextUtils.isEmpty(bankName)) {
                                        bankList.add(bankName);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            gearPlatformVersion = root.getString("gearPlatformVersion");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        resultMessage = msg;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Filled whenever a server set was found, whether or not the request succeeded, so
                // callers always get these keys in that case.
                map.putString("resultCode", resultCode);
                map.putString("supportCode", supportCode);
                map.putString("resultMessage", resultMessage);
                map.putString("gearPlatformVersion", gearPlatformVersion);
                map.putString("model", GearPayPluginService.gear_info.MODEL);
                map.putString("modelName", GearPayPluginService.gear_info.MODEL_NAME);
                map.putString("softwareVersion", GearPayPluginService.gear_info.SOFTWARE_VERSION);
                map.putString("csc", csc);
                map.putString("testStatus", testStatus);
                map.putStringArrayList("bankList", bankList);
            }
            return map;
        }

        /**
         * Joins all lines without line breaks, decoding with the platform default charset.
         */
        private String getString(InputStream is) throws IOException {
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
         * Queries the lookup service for an iso code and returns the primary and secondary Pay
         * endpoints for serverLevel, or null when the request fails, the status is not 200 or the
         * level's primary entry is missing.
         */
        private ServerSet getServerURL(int gldLevel, String iso, String serverLevel) {
            String SAMSUNG_PAY_GLD_ADDRESS_PRD_JP = "gld-secondary.example";
            int SAMSUNG_PAY_GLD_PORT_PRD_JP = 443;
            String SAMSUNG_PAY_GLD_ADDRESS_PRD_EU = "gld-primary.example";
            int SAMSUNG_PAY_GLD_PORT_PRD_EU = 443;
            String SAMSUNG_PAY_GLD_ADDRESS_STG = "gld-staging.example";
            int SAMSUNG_PAY_GLD_PORT_STG = 8090;
            String gldapi = "/gld/sPay";
            boolean http = true;
            String address = "";
            int port = 0;
            // Levels 2 and 3 select production hosts on port 443 over https; any other level
            // selects the staging host on port 8090 over http.
            if (gldLevel == 2) {
                http = false;
                address = SAMSUNG_PAY_GLD_ADDRESS_PRD_EU;
                port = SAMSUNG_PAY_GLD_PORT_PRD_EU;
            } else if (gldLevel == 3) {
                http = false;
                address = SAMSUNG_PAY_GLD_ADDRESS_PRD_JP;
                port = SAMSUNG_PAY_GLD_PORT_PRD_JP;
            } else {
                address = SAMSUNG_PAY_GLD_ADDRESS_STG;
                port = SAMSUNG_PAY_GLD_PORT_STG;
            }

            ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
            params.add(new Pair<String, String>("iso", iso));
            HttpURLConnection hconn = null;
            ServerSet servers = null;
            try {
                // The scheme flag is inverted here, because http marks plain http and requestGet
                // takes an https flag.
                hconn = requestGet(address, port, !http, gldapi, null, params);
                int status = hconn.getResponseCode();
                String msg = hconn.getResponseMessage();

                Log.d(TAG, hconn.getURL() + " code = " + status + " msg = " + msg);

                if (status == 200) {
                    InputStream is = hconn.getInputStream();

                    // The body is URL-encoded form text: after decoding, everything from
                    // "&resultcode=" on is cut off and the "serverUrl=" prefix removed, so
                    // "serverUrl={...}&resultcode=0" leaves just the JSON object "{...}".
                    String response = getResponse(is);
                    response = URLDecoder.decode(response, "UTF-8");
                    response = response.substring(0, response.indexOf("&resultcode="));
                    response = response.replace("serverUrl=", "");
                    is.close();
                    try {
                        JSONObject root = new JSONObject(response);
                        // The JSON is keyed by server level, then "Pay", then "pri" and "sec";
                        // each port is a string converted with Integer.parseInt.
                        JSONObject level = root.getJSONObject(serverLevel);
                        JSONObject pay = level.getJSONObject("Pay");
                        JSONObject ss = pay.getJSONObject("pri");
                        // a partly filled set is still returned if a later field is missing
                        servers = new ServerSet();
                        servers.pri.url = ss.getString("url");
                        servers.pri.port = Integer.parseInt(ss.getString("port"));
                        ss = pay.getJSONObject("sec");
                        servers.sec.url = ss.getString("url");
                        servers.sec.port = Integer.parseInt(ss.getString("port"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return servers;
        }

        /**
         * Builds a GET URL from address, port, api and unencoded query pairs, and returns the
         * connection with headers set; nothing is sent until the caller reads the response.
         */
        private HttpURLConnection requestGet(String address, int port, boolean https,
                                             String api, List<Pair<String, String>> header_params, List<Pair<String, String>> params)
                throws IOException {
            Log.d(TAG, "********************************************************************************");
            StringBuilder sb = new StringBuilder();
            // An address that already starts with "http" keeps its own scheme; otherwise the https
            // flag picks the prefix.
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

            // The "?" is appended even when there are no parameters.
            sb.append("?");
            sb.append(paramb.toString());
            URL target = new URL(sb.toString());
            HttpURLConnection hconn = (HttpURLConnection) target
                    .openConnection();

            if (header_params != null) {
                for (Pair<String, String> pair : header_params) {
                    hconn.setRequestProperty(pair.first, pair.second);
                }
            }

            if (DBG_LOGGING) {
                Log.d(TAG, "request URL : " + hconn.getURL().toString());
            } else {
                Log.d(TAG, "request URL : " + target.toString());
            }
            return hconn;
        }

        /**
         * Builds the URL like requestGet but without a query, then writes the form body, which
         * sends the request; the caller reads the status from the returned connection.
         */
        private HttpURLConnection requestPost(String address, int port, boolean https,
                                              String api, List<Pair<String, String>> header_params, List<Pair<String, String>> body_params)
                throws IOException {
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

            // The body is form-encoded: name=value pairs joined by "&" in list order, each value
            // URL-encoded in UTF-8, with a null value written as "null".
            StringBuilder paramb = new StringBuilder();
            if (body_params != null) {
                for (Pair<String, String> pair : body_params) {
                    if (paramb.length() > 0) {
                        paramb.append("&");
                    }
                    paramb.append(pair.first).append("=");
                    paramb.append(URLEncoder.encode(String.valueOf(pair.second), "UTF-8"));
                }
            }


            URL target = new URL(sb.toString());
            HttpURLConnection hconn = (HttpURLConnection) target
                    .openConnection();

            if (header_params != null) {
                for (Pair<String, String> pair : header_params) {
                    hconn.setRequestProperty(pair.first, pair.second);
                }
            }

            // Method, output mode and headers must all be set before getOutputStream, which
            // connects and writes the body.
            hconn.setRequestMethod("POST");
            hconn.setDoInput(true);
            hconn.setDoOutput(true);
            hconn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            OutputStream os = hconn.getOutputStream();
            os.write(paramb.toString().getBytes("UTF-8"));
            os.flush();
            os.close();

            Log.d(TAG, "request URL : " + hconn.getURL().toString());
            if (DBG_LOGGING) {
                if (header_params != null) {
                    for (Pair<String, String> pair : header_params) {
                        Log.d(TAG, "request header param : " + pair.first + "=" + pair.second);
                    }
                }
                Log.d(TAG, "request body param : " + paramb.toString());
            }

            return hconn;
        }

        /**
         * Reads the whole body as UTF-8, joining lines without separators; a read error returns
         * whatever was read before it, and both readers are closed in every case.
         */
        private String getResponse(InputStream is) {

            InputStreamReader isr = null;
            BufferedReader br = null;
            StringBuilder val = new StringBuilder();

            try {
                isr = new InputStreamReader(is, "UTF-8");
                br = new BufferedReader(isr);
                String buffer = null;
                while ((buffer = br.readLine()) != null) {
                    val.append(buffer);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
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

            return val.toString();
        }

    }

    /**
     * Handles every request code on the main thread; each answered case sends a message with the
     * same what to msg.replyTo and retries a failed send once. Cases that need a host manager
     * either call it directly through an already connected object or bind one and reply from its
     * callback later.
     */
    public class PhoneHandler extends Handler {
        private Context mContext;

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage what : " + msg.what);
            switch (msg.what) {
                // Gathers the request Bundle, the stored user id and a stub derived from the gear
                // serial number, then hands the network work to a CheckRunn thread; the reply
                // comes from that thread, not from this handler.
                case CONN_ENABLER: {
                    Log.d(TAG, "CONN_COMMAND");
                    Bundle args = msg.getData();
                    String chain1 = args.getString("chain1");
                    String chain2 = args.getString("chain2");
                    String cc = args.getString("cc");
                    String level = args.getString("level");
                    String debugOption = args.getString("debugOption");
                    // did, dmid, mnc and mcc default to "" when absent, while chain1, chain2, cc
                    // and level stay null.
                    String did = args.getString("did", "");
                    String dmid = args.getString("dmid", "");
                    String mnc = args.getString("mnc", "");
                    String mcc = args.getString("mcc", "");

                    SharedPreferences pref = mContext.getSharedPreferences(
                            "scs_pref_HM", MODE_PRIVATE);
                    String user_id = pref.getString("user_id", "");


                    String stub = null;
                    try {
                        // If the hash algorithm is unavailable the stub falls back to "", which is
                        // still sent as the x-smps-stub header.
                        stub = RSA.getParamHash(GearPayPluginService.gear_info.SERIAL_NUMBER);
                    } catch (NoSuchAlgorithmException e2) {
                        e2.printStackTrace();
                        stub = "";
                    }


                    if (debugOption == null || debugOption.equals("")) {
                        debugOption = "N";
                    }

                    CheckRunn run = new CheckRunn(mContext, msg.replyTo, chain1, chain2, cc, level, debugOption, vender, devicePlatformVersion, did, dmid, mcc, mnc, user_id, stub);
                    Thread th = new Thread(run, "GP::CheckRunn");
                    th.start();
                }
                break;
                // Broadcasts a software update action with FLAG_INCLUDE_STOPPED_PACKAGES so
                // receivers in stopped packages also get it; no reply is sent for this request.
                case CONN_REQ_FOTA: {
                    Log.d(TAG, "CONN_REQ_FOTA");

                    try {
                        Intent updateIntent = new Intent();
                        updateIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        updateIntent.setAction("sec.fotaprovider.action.SOFTWARE_UPDATE");
                        BroadcastHelper.sendBroadcast(mContext, updateIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                // Replies with a snapshot of gear_info and the static vender and platform version
                // fields; values the connection callbacks have not filled yet come back null or
                // empty.
                case CONN_REQ_INFO: {
                    Log.d(TAG, "CONN_REQ_INFO");
                    Bundle resultBD = new Bundle();
                    resultBD.putString("csc", GearPayPluginService.gear_info.SALES_CODE);
                    resultBD.putString("model", GearPayPluginService.gear_info.MODEL);
                    resultBD.putString("modelName", GearPayPluginService.gear_info.MODEL_NAME);
                    resultBD.putString("serialNumber", GearPayPluginService.gear_info.SERIAL_NUMBER);
                    resultBD.putString("countryCode", GearPayPluginService.gear_info.COUNTRY_CODE);
                    resultBD.putString("vender", vender);
                    resultBD.putString("currentGearPlatformVersion",
                            devicePlatformVersion);

                    SharedPreferences pref = mContext.getSharedPreferences(
                            "scs_pref_HM", MODE_PRIVATE);
                    String user_id = pref.getString("user_id", "");

                    resultBD.putString("guid", user_id);

                    Message replyMsg = Message.obtain();
                    replyMsg.what = CONN_REQ_INFO;
                    replyMsg.setData(resultBD);

                    try {
                        msg.replyTo.send(replyMsg);
                    } catch (RemoteException e) {
                        try {
                            msg.replyTo.send(replyMsg);
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                }
                break;
                // Stores the widget path, then installs at once if the install connection is up,
                // or binds and installs from onServiceConnected. The reply's arg1 is 1 when the
                // install started or is pending and 3 when binding failed; installing is only set
                // on the bind path.
                case CONN_REQ_INSTALL_WGT: {
                    Log.d(TAG, "CONN_REQ_INSTALL_WGT");
                    Message replyMsg = Message.obtain();
                    replyMsg.what = CONN_REQ_INSTALL_WGT;
                    Bundle args = msg.getData();
                    wgtPath = args.getString("path");
                    mStartTime = System.currentTimeMillis();
                    if (mIUHMServiceConnInstall.mIsConnected == true) {
                        mIUHMServiceConnInstall.installTizenApp();
                        replyMsg.arg1 = 1;
                    } else {
                        if (bindHostManagerToInstall(mContext) == true) {
                            Log.d(TAG, "binding success");
                            replyMsg.arg1 = 1;
                            installing = true;
                            installStamp = System.currentTimeMillis();
                        } else {
                            Log.d(TAG, "binding fail");
                            installing = false;
                            replyMsg.arg1 = 3; //failed to bind
                        }
                    }
                    try {
                        msg.replyTo.send(replyMsg);
                    } catch (RemoteException e) {
                        try {
                            msg.replyTo.send(replyMsg);
                        } catch (RemoteException e1) {
                            mStartTime = System.currentTimeMillis() + TIMEOUT;
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                }
                break;
                // Reports whether the install timestamp from the host manager is older than a
                // timeout: arg1 is 1 when elapsed time exceeds it and 2 otherwise.
                case CONN_REQ_CHECK_INSTALL: {
                    Log.d(TAG, "CONN_REQ_CHECK_INSTALL");
                    if (mIUHMServiceConnCheck.mIsConnected == true) {
                        long stamp = mIUHMServiceConnCheck
                                .getInstallingTizenTimeStamp();
                        Log.d(TAG, "1. stamp = " + String.valueOf(stamp));
                        Message replyMsg = Message.obtain();
                        replyMsg.what = CONN_REQ_CHECK_INSTALL;
                        // The caller may pass a timeout in msg.arg1; zero or negative means
                        // 300,000 ms. A timestamp of 0, returned when the remote call fails,
                        // always exceeds it and gives 1.
                        int timeout = msg.arg1; // there is timeout value
                        if (timeout <= 0) timeout = 5 * 60 * 1000;
                        if ((System.currentTimeMillis() - stamp) > timeout) {
                            replyMsg.arg1 = 1; // over or cancled
                            Log.d(TAG, "over");
                        } else {
                            replyMsg.arg1 = 2; // not over
                        }

                        try {
                            msg.replyTo.send(replyMsg);
                        } catch (RemoteException e) {
                            try {
                                msg.replyTo.send(replyMsg);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                            e.printStackTrace();
                        }
                    } else {
                        // replyTo is captured in a final variable because the callback runs after
                        // this handleMessage call has returned.
                        final Messenger repl = msg.replyTo;
                        Log.d(TAG, "repl is null ? " + (repl == null));
                        if (bindHostManagerToCheck(mContext,
                                new CheckCallback() {
                                    @Override
                                    public void onCheck(long stamp) {
                                        Log.d(TAG, "2. stamp = "
                                                + String.valueOf(stamp));
                                        Message replyInstallMsg = Message.obtain();
                                        replyInstallMsg.what = CONN_REQ_CHECK_INSTALL;
                                        // The callback path compares against a fixed 300,000 ms
                                        // and does not use the caller's arg1 timeout.
                                        if ((System.currentTimeMillis() - stamp) > (5 * 60 * 1000)) {
                                            replyInstallMsg.arg1 = 1; // over or cancled
                                            Log.d(TAG, "over");
                                        } else {
                                            replyInstallMsg.arg1 = 2; // not over
                                        }
                                        try {
                                            repl.send(replyInstallMsg);
                                        } catch (RemoteException e) {
                                            try {
                                                repl.send(replyInstallMsg);
                                            } catch (RemoteException e1) {
                                                e1.printStackTrace();
                                            }
                                            e.printStackTrace();
                                        }
                                    }
                                }) == false) {
                            // When binding fails the reply is 2, the same value as a running
                            // install.
                            Message replyMsg = Message.obtain();
                            replyMsg.what = CONN_REQ_CHECK_INSTALL;
                            replyMsg.arg1 = 2; // not over
                            try {
                                msg.replyTo.send(replyMsg);
                            } catch (RemoteException e) {
                                try {
                                    msg.replyTo.send(replyMsg);
                                } catch (RemoteException e1) {
                                    mStartTime = System.currentTimeMillis() + TIMEOUT;
                                    e1.printStackTrace();
                                }
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
                // Cancels the app update notification; no reply is sent.
                case CONN_REQ_REMOVE_UPDATE_NOTIFICATION: {
                            Log.d(TAG, "MODE_REQ_REMOVE_UPDATE_NOTIFICATION request");
                 			GearPayUpdateUtils.cancelAppUpdateNotification(mContext);
                     }
                     break;
                // Replies with arg1 1 when the host manager reports ultra power saving mode and 0
                // otherwise. Without a connected UPS check connection it binds one and replies
                // from its callback; a failed bind also replies 0.
                case CONN_REQ_GET_GEAR_POWER_SAVING_MODE: {
                    Log.d(TAG, "CONN_REQ_GET_GEAR_POWER_SAVING_MODE request");
                    if (gICHMInterface == null
                            || !mICHMServiceConnCheckUPS.mIsConnected) {
                        final Messenger repl = msg.replyTo;
                        if (bindHostManagerToCheckUPS(mContext,
                                new CheckUPSCallback() {
                                    @Override
                                    public void onCheck(boolean isUPSMode) {
                                        Message replyMsg = Message.obtain();
                                        replyMsg.what = CONN_REQ_GET_GEAR_POWER_SAVING_MODE;
                                        replyMsg.arg1 = isUPSMode ? 1 : 0;
                                        try {
                                            repl.send(replyMsg);
                                        } catch (RemoteException e) {
                                            try {
                                                repl.send(replyMsg);
                                            } catch (RemoteException e1) {
                                                e1.printStackTrace();
                                            }
                                            e.printStackTrace();
                                        }
                                    }
                                }) == false) {
                            Message replyMsg = Message.obtain();
                            replyMsg.what = CONN_REQ_GET_GEAR_POWER_SAVING_MODE;
                            replyMsg.arg1 = 0; // false
                            try {
                                repl.send(replyMsg);
                            } catch (RemoteException e) {
                                try {
                                    repl.send(replyMsg);
                                } catch (RemoteException e1) {
                                    e1.printStackTrace();
                                }
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Message replyMsg = Message.obtain();
                        replyMsg.what = CONN_REQ_GET_GEAR_POWER_SAVING_MODE;
                        replyMsg.arg1 = isUltraPowerSavingMode() ? 1 : 0;
                        try {
                            msg.replyTo.send(replyMsg);
                        } catch (RemoteException e) {
                            try {
                                msg.replyTo.send(replyMsg);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                            e.printStackTrace();
                        }
                    }
                }
                break;
                // The request data is not used; the reply always carries "result" true.
                case CONN_REQ_SET_STAY_CONNECTED_USING_HIPRI: {
                    Log.d(TAG, "CONN_REQ_SET_STAY_CONNECTED_USING_HIPRI request");
                    msg.getData();
                    boolean result = true;
                    Bundle resultBD = new Bundle();
                    resultBD.putBoolean("result", result);

                    Message replyMsg = Message.obtain();
                    replyMsg.what = msg.what;
                    replyMsg.setData(resultBD);
                    try {
                        msg.replyTo.send(replyMsg);
                    } catch (RemoteException e) {
                        try {
                            msg.replyTo.send(replyMsg);
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                }
                break;
                // msg.arg1 selects the action: 1 queries the remote connection setting, 2 opens
                // the connections screen, anything else replies with arg1 0.
                case CONN_REQ_REMOTE_CONNECTION_SETTING: {
                    Log.d(TAG, "CONN_REQ_REMOTE_CONNECTION_SETTING request");
                    switch (msg.arg1) {
                        // Replies arg1 1 with arg2 1 when the setting is on and 2 when off; a
                        // remote failure changes arg1 to 2 before the retry send. Without a
                        // connected RC connection it binds one and replies from its callback, and
                        // a failed bind replies arg1 2.
                        case 1: {
                            final Messenger repl = msg.replyTo;
                            if (mIUHMServiceConnCheckRC.mIsConnected == true) {
                                Log.d(TAG, "CONN_REQ_REMOTE_CONNECTION_SETTING HostManagerUtils mIUHMServiceConnCheckRC.mIsConnected");
                                Message replyMsg = Message.obtain();
                                replyMsg.what = CONN_REQ_REMOTE_CONNECTION_SETTING;
                                replyMsg.arg1 = 1;
                                try {
                                    String deviceId = HostManagerUtils.getCurrentDeviceID(getApplicationContext());
                                    // With no current device id, the address stored under
                                    // DEVICE_ADDRESS in the "bnr_deviceinfo" preference file is
                                    // used instead.
                                    if (deviceId == null || TextUtils.isEmpty(deviceId)) {
                                        deviceId = gIUHMInterface.getPreferenceWithFilename(deviceId,
                                                "bnr_deviceinfo", "DEVICE_ADDRESS");
                                    }
                                    replyMsg.arg2 = gIUHMInterface.getThreeGSettingValue(deviceId) ? 1 : 2;
                                    repl.send(replyMsg);
                                } catch (RemoteException e) {
                                    replyMsg.arg1 = 2;
                                    try {
                                        repl.send(replyMsg);
                                    } catch (RemoteException e1) {
                                        Log.w(TAG, e1.getMessage());
                                    }
                                    Log.w(TAG, e.getMessage());
                                }
                            } else {
                                if (bindHostManagerToRequestRemoteConnectionSetting(mContext,
                                        new CheckRCCallback() {
                                            @Override
                                            public void onCheck(boolean value) {
                                                Log.d(TAG, "onCheck : " + value);
                                                Message replyMsg = Message.obtain();
                                                replyMsg.what = CONN_REQ_REMOTE_CONNECTION_SETTING;
                                                replyMsg.arg1 = 1;
                                                replyMsg.arg2 = value ? 1 : 2;
                                                try {
                                                    repl.send(replyMsg);
                                                } catch (RemoteException e) {
                                                    replyMsg.arg1 = 2;
                                                    try {
                                                        repl.send(replyMsg);
                                                    } catch (RemoteException e1) {
                                                        Log.w(TAG, e1.getMessage());
                                                    }
                                                    Log.w(TAG, e.getMessage());
                                                }
                                            }
                                        }) == false) {
                                    Message replyMsg = Message.obtain();
                                    replyMsg.what = CONN_REQ_REMOTE_CONNECTION_SETTING;
                                    replyMsg.arg1 = 2; // false
                                    try {
                                        repl.send(replyMsg);
                                    } catch (RemoteException e) {
                                        try {
                                            repl.send(replyMsg);
                                        } catch (RemoteException e1) {
                                            e1.printStackTrace();
                                        }
                                        e.printStackTrace();
                                    }
                                }
                            }
                            break;
                        }
                        case 2: {
                            Log.d(TAG, "CONN_REQ_REMOTE_CONNECTION_SETTING Open");
                            // Opens the connections screen, then always replies arg1 1.
                            Navigator.startSecondLvlFragment(mContext, ConnectionsGroupActivity.class);
                            Message replyMsg = Message.obtain();
                            replyMsg.what = CONN_REQ_REMOTE_CONNECTION_SETTING;
                            replyMsg.arg1 = 1;
                            try {
                                msg.replyTo.send(replyMsg);
                            } catch (RemoteException e) {
                                try {
                                    msg.replyTo.send(replyMsg);
                                } catch (RemoteException e1) {
                                    e1.printStackTrace();
                                }
                                e.printStackTrace();
                            }
                            break;
                        }
                        default: {
                            Message replyMsg = Message.obtain();
                            replyMsg.what = CONN_REQ_REMOTE_CONNECTION_SETTING;
                            replyMsg.arg1 = 0; // false
                            try {
                                msg.replyTo.send(replyMsg);
                            } catch (RemoteException e) {
                                try {
                                    msg.replyTo.send(replyMsg);
                                } catch (RemoteException e1) {
                                    e1.printStackTrace();
                                }
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }
                break;
                default:
                    break;
            }
            // Called for every code, after any case that ran.
            super.handleMessage(msg);
        }

        /**
         * Only logs; onDestroy calls it before the messenger is dropped.
         */
        public void release() {
            Log.d(TAG, "release");
        }

        public PhoneHandler(Context context) {
            this.mContext = context;
        }
    }

    /**
     * Looks for the pay app package in the first wearable's app list and returns its version.
     * Returns "" when the list exists but has no match, and "NA" when there is no interface, no
     * wearable, a null list or any exception.
     */
    private String getGearPayAppVersionName() {
        if (gICHMInterface == null) {
            return "NA";
        }
        try {
            List<DeviceInfo> devices = gICHMInterface.getAllWearableStatus();
            if (devices.size() == 0) {
                // There is no wearable device
                return "NA";
            }

            List<AppInfo> appInfoList = devices.get(0).getAppInfoList();
            if (appInfoList != null) {
                for (AppInfo appInfo : appInfoList) {
                    if (TextUtils.equals(appInfo.getPackageName(),
                            "com.samsung.samsung-pay-app")) {
                        Log.d(TAG, "getGearPayAppVersionName() - version: "
                                + appInfo.getVersion());
                        return appInfo.getVersion();
                    }
                }
                return "";
            } else {
                Log.e(TAG, "appInfoList!=null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(TAG, "getGearPayAppVersionName() - Could not get version of Gear Pay app");
        return "NA";
    }

    /**
     * Clears installing as a side effect once more than 480,000 ms (8 minutes) have passed since
     * installStamp, so a stalled install stops counting as running.
     */
    private boolean isInstalling() {
        if (installing == true) {
            if ((System.currentTimeMillis() - installStamp) > 8 * 60 * 1000) {
                Log.d(TAG, "timeout");
                installing = false;
            }
        }
        Log.d(TAG, "installing = " + installing);
        return installing;
    }

    /**
     * These callbacks carry a result from an onServiceConnected callback back to the handler code
     * that holds the requester's messenger.
     */
    private interface CheckCallback {
        public void onCheck(long stamp);
    }

    private interface CheckUPSCallback {
        public void onCheck(boolean state);
    }

    private interface CheckRCCallback {
        public void onCheck(boolean state);
    }

    /**
     * Returns "manu" and "devicePlatformVersion" only when non-empty. Any exception, such as no
     * wearable for get(0), returns what was gathered up to then, so a host with a vendor but no
     * wearable yields only "manu".
     */
    HashMap<String, String> getManufacturer() {
        HashMap<String, String> resultMap = new HashMap<String, String>();
        try {
            DeviceInfo hoststatus = gICHMInterface.getHostStatus();
            String manu = hoststatus.getDeviceFeature().get("vendor");
            if ((manu != null) && !"".equals(manu)) {
                resultMap.put("manu", manu);
            }
            List<DeviceInfo> devices = gICHMInterface.getAllWearableStatus();
            DeviceInfo wearableInfo = devices.get(0);

            String devicePlatformVersion = wearableInfo.getDevicePlatformVersion();
            if ((devicePlatformVersion != null) && !"".equals(devicePlatformVersion)) {
                resultMap.put("devicePlatformVersion", devicePlatformVersion);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultMap;
    }

    /**
     * Passes "" as the argument; a remote failure reports false. Callers only reach it once
     * gICHMInterface is set.
     */
    boolean isUltraPowerSavingMode() {
        boolean result = false;
        try {
            result = gICHMInterface.isUltraPowerSavingMode("");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * "IC" and "IU" select which host manager action to bind, resolved within this app's own
     * package; any other value binds nothing and returns false. A true result only means binding
     * started, and the interface arrives later in the connection callback.
     */
    public boolean bindHostManager(Context mContext, String what) {
        Log.d(TAG, "bindHostManager : " + what);
        Intent hostManagerIntent;
        boolean bindCheck;
        if ("IC".equals(what)) {
            hostManagerIntent = new Intent(
                    "com.samsung.android.hostmanager.service.ICHostManager");
            hostManagerIntent.putExtra("binderName",
                    "com.samsung.android.hostmanager.service.ICHostManager");
            hostManagerIntent.setPackage(mContext.getPackageName());
            // BIND_AUTO_CREATE starts the target service if needed, and BIND_WAIVE_PRIORITY keeps
            // this binding from raising the target's process priority.
            bindCheck = mContext.bindService(hostManagerIntent,
                    mICHMServiceConn, Context.BIND_AUTO_CREATE
                            | Context.BIND_WAIVE_PRIORITY);
        } else if ("IU".equals(what)) {
            hostManagerIntent = new Intent(
                    "com.samsung.android.hostmanager.service.IUHostManager");
            hostManagerIntent.putExtra("binderName",
                    "com.samsung.android.hostmanager.service.IUHostManager");
            hostManagerIntent.setPackage(mContext.getPackageName());
            bindCheck = mContext.bindService(hostManagerIntent,
                    mIUHMServiceConn, Context.BIND_AUTO_CREATE
                            | Context.BIND_WAIVE_PRIORITY);
        } else {
            return false;
        }

        return bindCheck;
    }

    /**
     * Binds the install connection, whose onServiceConnected starts the install with the current
     * wgtPath.
     */
    boolean bindHostManagerToInstall(Context mContext) {
        Log.d(TAG, "bindHostManagerToInstall");
        Intent hostManagerIntent = new Intent(
                "com.samsung.android.hostmanager.service.IUHostManager");
        hostManagerIntent.putExtra("binderName",
                "com.samsung.android.hostmanager.service.IUHostManager");
        hostManagerIntent.setPackage(mContext.getPackageName());
        boolean bindCheck = mContext.bindService(hostManagerIntent,
                mIUHMServiceConnInstall, Context.BIND_AUTO_CREATE
                        | Context.BIND_WAIVE_PRIORITY);
        return bindCheck;
    }

    /**
     * The callback is stored before binding so onServiceConnected finds it; each call replaces the
     * previous callback. The same order holds for the UPS and RC bind methods below.
     */
    boolean bindHostManagerToCheck(Context mContext, CheckCallback callback) {
        Log.d(TAG, "bindHostManagerToCheck");
        Intent hostManagerIntent = new Intent(
                "com.samsung.android.hostmanager.service.IUHostManager");
        hostManagerIntent.putExtra("binderName",
                "com.samsung.android.hostmanager.service.IUHostManager");
        hostManagerIntent.setPackage(mContext.getPackageName());
        mIUHMServiceConnCheck.mCallback = callback;
        boolean bindCheck = mContext.bindService(hostManagerIntent,
                mIUHMServiceConnCheck, Context.BIND_AUTO_CREATE
                        | Context.BIND_WAIVE_PRIORITY);
        return bindCheck;
    }

    boolean bindHostManagerToCheckUPS(Context mContext, CheckUPSCallback callback) {
        Log.d(TAG, "bindHostManagerToCheckUPS");
        Intent hostManagerIntent = new Intent(
                "com.samsung.android.hostmanager.service.ICHostManager");
        hostManagerIntent.putExtra("binderName",
                "com.samsung.android.hostmanager.service.ICHostManager");
        hostManagerIntent.setPackage(mContext.getPackageName());
        mICHMServiceConnCheckUPS.mCallback = callback;
        boolean bindCheck = mContext.bindService(hostManagerIntent,
                mICHMServiceConnCheckUPS, Context.BIND_AUTO_CREATE
                        | Context.BIND_WAIVE_PRIORITY);
        return bindCheck;
    }

    boolean bindHostManagerToRequestRemoteConnectionSetting(Context mContext, CheckRCCallback callback) {
        Log.d(TAG, "bindHostManagerToRequestRemoteConnectionSetting");
        Intent hostManagerIntent = new Intent(
                "com.samsung.android.hostmanager.service.IUHostManager");
        hostManagerIntent.putExtra("binderName",
                "com.samsung.android.hostmanager.service.IUHostManager");
        hostManagerIntent.setPackage(mContext.getPackageName());
        mIUHMServiceConnCheckRC.mCallback = callback;
        boolean bindCheck = mContext.bindService(hostManagerIntent,
                mIUHMServiceConnCheckRC, Context.BIND_AUTO_CREATE
                        | Context.BIND_WAIVE_PRIORITY);
        return bindCheck;
    }

    /**
     * On connect it sets the shared IC interface and immediately reports the power saving state to
     * the stored callback.
     */
    private class ICHMServiceConnCheckUPS implements ServiceConnection {
        CheckUPSCallback mCallback;
        boolean mIsConnected = false;

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "ICHMServiceConnCheckUPS :: onServiceDisconnected()");
            gICHMInterface = null;
            mIsConnected = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "ICHMServiceConnCheckUPS :: onServiceConnected()");
            isICCheckUPSBinder = true;
            gICHMInterface = ICHostManagerInterface.Stub.asInterface(service);
            mIsConnected = true;
            if (mCallback != null) mCallback.onCheck(isUltraPowerSavingMode());
        }
    }

    /**
     * On connect it sets the shared IU interface, resolves the device id with the same preference
     * fallback as elsewhere and reports getThreeGSettingValue to the callback; a remote failure
     * reports false.
     */
    private class IUHMServiceConnCheckRC implements ServiceConnection {
        CheckRCCallback mCallback;
        boolean mIsConnected = false;

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "IUHMServiceConnCheckRC :: onServiceDisconnected()");
            gIUHMInterface = null;
            mIsConnected = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "IUHMServiceConnCheckRC :: onServiceConnected()");
            isIUInstallBinder = true;
            gIUHMInterface = IUHostManagerInterface.Stub.asInterface(service);
            mIsConnected = true;
            String deviceId = HostManagerUtils.getCurrentDeviceID(getApplicationContext());
            if (deviceId == null || TextUtils.isEmpty(deviceId)) {
                try {
                    deviceId = gIUHMInterface.getPreferenceWithFilename(deviceId,
                            "bnr_deviceinfo", "DEVICE_ADDRESS");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            if (mCallback != null) {
                try {
                    mCallback.onCheck(gIUHMInterface.getThreeGSettingValue(deviceId));
                } catch (RemoteException e) {
                    Log.w(TAG, e.getMessage());
                    mCallback.onCheck(false);
                }
            }
        }
    }

    /**
     * On connect it sets the shared IU interface and reports the install timestamp to the stored
     * callback.
     */
    private class IUHMServiceConnCheck implements ServiceConnection {
        CheckCallback mCallback;
        boolean mIsConnected = false;

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "IUHMServiceConnCheck :: onServiceDisconnected()");
            gIUHMInterface = null;
            mIsConnected = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "IUHMServiceConnCheck :: onServiceConnected()");
            isIUInstallBinder = true;
            gIUHMInterface = IUHostManagerInterface.Stub.asInterface(service);
            mIsConnected = true;
            if (mCallback != null) mCallback.onCheck(getInstallingTizenTimeStamp());
        }

        /**
         * Returns 0 when the remote call fails, which callers then treat as an expired install.
         */
        long getInstallingTizenTimeStamp() {
            long stamp = 0;
            try {
                stamp = gIUHMInterface
                        .getInstallingTizenTimeStamp(ACTION_INSTALL_CHECK);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return stamp;
        }
    }

    /**
     * Binding this connection is itself the install trigger: onServiceConnected calls
     * installTizenApp right away.
     */
    private class IUHMServiceConnInstall implements ServiceConnection {
        boolean mIsConnected = false;

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "IUHMServiceConnInstall :: onServiceDisconnected()");
            gIUHMInterface = null;
            mIsConnected = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "IUHMServiceConnInstall :: onServiceConnected()");
            isIUInstallBinder = true;
            gIUHMInterface = IUHostManagerInterface.Stub.asInterface(service);
            mIsConnected = true;
            installTizenApp();
        }

        /**
         * On a remote failure mStartTime is pushed TIMEOUT into the future and nothing is reported
         * to the requester.
         */
        void installTizenApp() {
            try {
                gIUHMInterface.installTizenAppWithId(ACTION_INSTALL_CHECK, wgtPath, 1);
            } catch (RemoteException e) {
                e.printStackTrace();
                mStartTime = System.currentTimeMillis() + TIMEOUT;
            }
        }

        long getInstallingTizenTimeStamp() {
            long stamp = 0;
            try {
                stamp = gIUHMInterface
                        .getInstallingTizenTimeStamp(ACTION_INSTALL_CHECK);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return stamp;
        }
    }

    /**
     * Each key unbinds only when its own flag says it is bound, so repeated calls, such as
     * unbindAllGMServices after onServiceConnected already dropped "IU", do nothing; any exception
     * from unbindService is caught and printed.
     */
    public void unBindHostManager(Context mContext, String what) {
        try {
            if ("IC".equals(what)) {
                if (isICHostManagerBinder == true) {
                    Log.d(TAG, "unBindHostManager : IC");
                    mContext.unbindService(mICHMServiceConn);
                    isICHostManagerBinder = false;
                }
            } else if ("IU".equals(what)) {
                if (isIUHostManagerBinder == true) {
                    Log.d(TAG, "unBindHostManager : IU");
                    mContext.unbindService(mIUHMServiceConn);
                    isIUInstallBinder = false;
                    isIUHostManagerBinder = false;
                }
            } else if ("IUC".equals(what)) {
                if (mIUHMServiceConnCheck.mIsConnected == true) {
                    mContext.unbindService(mIUHMServiceConnCheck);
                    mIUHMServiceConnCheck.mIsConnected = false;
                }
            } else if ("IUI".equals(what)) {
                if (mIUHMServiceConnInstall.mIsConnected == true) {
                    Log.d(TAG, "unBindHostManager : IUI");
                    mContext.unbindService(mIUHMServiceConnInstall);
                    isIUInstallBinder = false;
                    gIUHMInterface = null;
                }
            } else if ("ICCUPS".equals(what)) {
                if (mICHMServiceConnCheckUPS.mIsConnected == true) {
                    mContext.unbindService(mICHMServiceConnCheckUPS);
                    mICHMServiceConnCheckUPS.mIsConnected = false;
                    isICCheckUPSBinder = false;
                }
            } else if ("IURC".equals(what)) {
                if (mIUHMServiceConnCheckRC.mIsConnected == true) {
                    Log.d(TAG, "unBindHostManager : IURC");
                    mContext.unbindService(mIUHMServiceConnCheckRC);
                    mIUHMServiceConnCheckRC.mIsConnected = false;
                    isIUCheckRCBinder = false;
                    gIUHMInterface = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On connect it stores the host vendor and wearable platform version in the static fields and
     * fills the serial number, country code and gear OS in gear_info for the current device; it
     * stays bound until "IC" is unbound.
     */
    private final ServiceConnection mICHMServiceConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "mICHMServiceConn :: onServiceDisconnected()");
            gICHMInterface = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "mICHMServiceConn :: onServiceConnected()");
            isICHostManagerBinder = true;
            gICHMInterface = ICHostManagerInterface.Stub.asInterface(service);

            HashMap<String, String> result = getManufacturer();
            if (result.containsKey("manu")) vender = result.get("manu");
            if (result.containsKey("devicePlatformVersion"))
                devicePlatformVersion = result.get("devicePlatformVersion");

            String deviceId = HostManagerUtils.getCurrentDeviceID(getApplicationContext());
            if (deviceId == null || TextUtils.isEmpty(deviceId)) {
                try {
                    deviceId = gICHMInterface.getPreferenceWithFilename(deviceId,
                            "bnr_deviceinfo", "DEVICE_ADDRESS");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // The device id from the preference fallback above, possibly still empty, is what
            // these lookups receive.
            GearPayPluginService.gear_info.SERIAL_NUMBER = GearPayPluginService.getSerialNumberForGear(deviceId, gICHMInterface);
            GearPayPluginService.gear_info.COUNTRY_CODE = GearPayPluginService.getContryCodeForGear(deviceId, gICHMInterface);
            GearPayPluginService.gear_info.GEAR_OS = HostManagerUtils.getGearOSVersion(getApplicationContext(), deviceId);

            com.samsung.android.gearoplugin.service.Log.v(TAG, "SERIAL_NUMBER : " + GearPayPluginService.gear_info.SERIAL_NUMBER);
            com.samsung.android.gearoplugin.service.Log.d(TAG, "GEAR_OS : " + GearPayPluginService.gear_info.GEAR_OS + " COUNTRY_CODE : " + GearPayPluginService.gear_info.COUNTRY_CODE);
        }
    };

    /**
     * A one-shot read: on connect it copies MODEL, SALES_CODE, MODEL_NAME and SOFTWARE_VERSION for
     * the current device into a new GEAR_INFO, hands it to replaceGearInfo and unbinds itself.
     */
    private final ServiceConnection mIUHMServiceConn = new ServiceConnection() {
        boolean mIsConnected = false;

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "mIUHMServiceConn :: onServiceDisconnected()");
            mIsConnected = false;
            gIUHMInterface = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "mIUHMServiceConn :: onServiceConnected()");
            mIsConnected = true;
            isIUHostManagerBinder = true;
            gIUHMInterface = IUHostManagerInterface.Stub.asInterface(service);
            String deviceId = HostManagerUtils.getCurrentDeviceID(getApplicationContext());
            if (deviceId == null || TextUtils.isEmpty(deviceId)) {
                try {
                    deviceId = gIUHMInterface.getPreferenceWithFilename(deviceId,
                            "bnr_deviceinfo", "DEVICE_ADDRESS");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            GearPayPluginService.GEAR_INFO newGearInfo = new GearPayPluginService.GEAR_INFO();
            // A remote failure stops the reads, and the partly filled GEAR_INFO still replaces the
            // current one.
            try {
                newGearInfo.MODEL = gIUHMInterface
                        .getPreferenceWithFilename(deviceId,
                                "bnr_deviceinfo", "MODEL");
                newGearInfo.SALES_CODE = gIUHMInterface
                        .getPreferenceWithFilename(deviceId,
                                "bnr_deviceinfo", "SALES_CODE");
                newGearInfo.MODEL_NAME = gIUHMInterface
                        .getPreferenceWithFilename(deviceId,
                                "bnr_deviceinfo", "MODEL_NAME");
                newGearInfo.SOFTWARE_VERSION = gIUHMInterface
                        .getPreferenceWithFilename(deviceId,
                                "bnr_deviceinfo", "SOFTWARE_VERSION");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            GearPayPluginService.replaceGearInfo(newGearInfo);
            // Works because isIUHostManagerBinder was set earlier in this callback;
            // unBindHostManager then clears it.
            unBindHostManager(GearPayEnablerService.this, "IU");
        }

    };

    /**
     * Starts both base binds; IC fills vendor and serial data and IU fills model data, each when
     * its callback arrives, in no fixed order.
     */
    private void bindAllGMServices() {
        Log.d(TAG, "bindAllGMServices is called");
        bindHostManager(this, "IC");
        bindHostManager(this, "IU");
    }

    /**
     * Unbinds all six connection keys, then clears the gear info held by GearInfoProvider.
     */
    private void unbindAllGMServices() {
        Log.d(TAG, "unbindAllGMServices is called");
        unBindHostManager(this, "IC");
        unBindHostManager(this, "IU");
        unBindHostManager(this, "IUC");
        unBindHostManager(this, "IUI");
        unBindHostManager(this, "ICCUPS");
        unBindHostManager(this, "IURC");
        GearInfoProvider.clearGearInfo();
    }


    /**
     * A newly connected device triggers a full unbind and rebind so both base connections read
     * device info again for that device.
     */
    private class HostManagerEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "HostManagerEventReceiver ACTION :" + action);
            switch (action) {
                case INTENT_ACTION_DEVICEINFO_CONNECTED:
                    unbindAllGMServices();
                    bindAllGMServices();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Takes the first three characters of the SIM operator string, so "12345" gives "123"; a null
     * operator or one of three characters or fewer gives "".
     */
    static String getMCC(Context context) {
        TelephonyManager mTManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String mccMnc = mTManager.getSimOperator();
        String mcc = "";
        if (mccMnc != null && mccMnc.length() > 3) {
            mcc = mccMnc.substring(0, 3);
        }
        return mcc;
    }

    /**
     * Takes everything after the first three characters of the SIM operator string, so "12345"
     * gives "45"; a null operator or one of three characters or fewer gives "".
     */
    static String getMNC(Context context) {
        TelephonyManager mTManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String mccMnc = mTManager.getSimOperator();
        String mnc = "";
        if (mccMnc != null && mccMnc.length() > 3) {
            mnc = mccMnc.substring(3);
        }

        return mnc;
    }

    /**
     * Java's Locale reports Hebrew, Indonesian and Yiddish with the legacy codes "iw", "in" and
     * "ji"; these are sent as "HE", "ID" and "YI", while every other language keeps its own form,
     * such as "en".
     */
    static String getLanguageCode(){
        Locale loc = Locale.getDefault();
        String language = loc.getLanguage();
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
     * Inside this file it replaces android.util.Log; d, e, w and i forward unchanged, while v
     * prints only in debug logging builds, which hides the verbose request and result logs
     * elsewhere.
     */
    static class Log {
        public static void d(String TAG, String msg) {
            android.util.Log.d(TAG, msg);
        }

        public static void e(String TAG, String msg) {
            android.util.Log.e(TAG, msg);
        }

        public static void w(String TAG, String msg) {
            android.util.Log.w(TAG, msg);
        }

        public static void i(String TAG, String msg) {
            android.util.Log.i(TAG, msg);
        }

        public static void v(String TAG, String msg) {
            if (DBG_LOGGING) {
                android.util.Log.v(TAG, msg);
            }
        }
    }
}
