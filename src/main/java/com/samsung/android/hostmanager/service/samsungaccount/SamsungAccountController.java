/*
 * Acts as the phone-side client of the account service. It binds the service on demand, queues
 * token and auth-code requests on a private handler thread, and turns the results into preference
 * writes and secure JSON messages for the connected wearable. Requests enter through requestInfo,
 * which either starts a login activity or posts a message to RequestInfoHandler. That handler
 * sends one request at a time to ISAService and holds later ones in a pending deque until
 * SACallback answers, a retry fires or mPauseTimer expires. Token data lives in encrypted
 * preferences that the validation, refresh and country-code threads read and rewrite.
 * sendTokenProcess pushes the scs setting to WMS, SAP and CM in that order, and a receiver
 * registered by init reacts to account sign-in and sign-out.
 */
package com.samsung.android.hostmanager.service.samsungaccount;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Xml;

import com.msc.sa.aidl.ISACallback;
import com.msc.sa.aidl.ISAService;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.br.scloud.TaskSAAuth;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.callforward.CallforwardingUtil;
import com.samsung.android.hostmanager.connection.HMSAPSASocket;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsoncontroller.CFJSONReceiver;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.scshandler.SCSTokenNotifier;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.service.SAPHolder;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.SamsungAccountUtils;
import com.samsung.android.uhm.framework.appregistry.GmContentProviderContract;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * Interface to communicated with Samsung Account service app
 * The Service is released, if there is no request in 0.5min
 */
public class SamsungAccountController {
    /**
     * Sent as the target app in the login-info message, and used as the default origin when no
     * request origin was stored.
     */
    public static final String GEAR_SA_CLIENT_APPNAME = "com.samsung.samsungaccount.samsungaccountservice";
    private static final String TAG = SamsungAccountController.class.getSimpleName();
    /**
     * Set to true in scs_pref_HM only when CountryCodeThread gets the country code from the
     * server. While it is false, checkCountryCodeNeeded keeps deferring token sends on devices
     * where isSamsungDevice() is false.
     */
    private static final String HM_PREF_IS_CC_FOUND = "is_cc_found";
    /**
     * This key and WMS_PREF_DSC_CODE keep the generated device security code in scs_pref_WMS.
     * clearDeviceSecurityCode resets both.
     */
    private static final String WMS_PREF_IS_DSC_CREATED = "is_dsc_created";
    private static final String WMS_PREF_DSC_CODE = "dsc";
    /**
     * Package of the account service app. It is also used as the account type when the sign-out
     * handler checks whether any account remains.
     */
    private static final String SAMSUNG_ACCOUNT_PACKAGE = "com.osp.app.signin";
    private static final String SAMSUNG_ACCOUNT_REQUEST = "com.msc.action.samsungaccount.REQUEST_SERVICE";
    private static final String SAMSUNG_ACCOUNT_CLASS_NAME = "com.msc.sa.service.RequestService";

    /**
     * Set in scs_pref_HM once registerDeviceToSAServer has been started, so registration is tried
     * once per preference lifetime. clearSCSPref wipes the key, which allows another attempt.
     */
    private static final String KEY_VALUE_DEVICE_REGISTER_TO_SERVER = "isRegisteredToServer";



    /**
     * Each action has a legacy form and a _FROM_OOS form. init registers only one set, chosen by
     * SDK level, while the receiver's switch accepts both.
     */
    private static final String ACTION_SA_SIGNIN_COMPLETED = "android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED";
    private static final String ACTION_SA_SIGNIN_COMPLETED_FROM_OOS = "com.samsung.account.SAMSUNGACCOUNT_SIGNIN_COMPLETED";

    private static final String ACTION_SA_RESIGNIN_COMPLETED = "android.intent.action.SAMSUNGACCOUNT_RESIGNIN_COMPLETED";
    private static final String ACTION_SA_RESIGNIN_COMPLETED_FROM_OOS = "com.samsung.account.SAMSUNGACCOUNT_RESIGNIN_COMPLETED";

    private static final String ACTION_SA_SIGNOUT_COMPLETED = "android.intent.action.SAMSUNGACCOUNT_SIGNOUT_COMPLETED";
    private static final String ACTION_SA_SIGNOUT_COMPLETED_FROM_OOS = "com.samsung.account.SAMSUNGACCOUNT_SIGNOUT_COMPLETED";

    private static final String ACTION_SA_REGISTRATION_CANCELLED = "android.intent.action.REGISTRATION_CANCELED";
    private static final String ACTION_SA_REGISTRATION_CANCELLED_FROM_OOS = "com.samsung.account.REGISTRATION_CANCELED";
    /**
     * The results of the reactivation lock set and unlock exchanges are broadcast under these two
     * actions, with result and reason extras.
     */
    private static String ACTION_GEAR_UNLOCK_COMPLETED = "com.samsung.android.hostmanager.GEAR_UNLOCK_COMPLETED";
    private static String ACTION_GEAR_SET_LOCK_COMPLETED = "com.samsung.android.hostmanager.GEAR_SET_LOCK_COMPLETED";

    /**
     * The only message code RequestInfoHandler receives. The request details travel in the message
     * Bundle.
     */
    private static final int REQUEST_INFO_MSG = 0;
    /**
     * Created lazily in getInstance. It is volatile so that other threads see the published
     * instance.
     */
    private volatile static SamsungAccountController instance = null;
    /**
     * Set by init. It receives SA readiness, the scs setting for CM and user-data socket requests.
     */
    private ISamsungAccountListener mListener;
    /**
     * Passed to registerCallback for USER_DATA requests in place of mSACallback.
     */
    private ISACallback mSACallBackUserData = null;
    /**
     * Binder proxy to the account service. It is set in onServiceConnected and cleared on
     * disconnect or unbind, so request paths can find it null.
     */
    private ISAService mISaService = null;
    private SACallback mSACallback;
    /**
     * The code registerCallback returned for the current request. release uses it to unregister
     * the callback after a result, a failure or a timeout.
     */
    private String mRegistrationCode = null;

    /**
     * The thread and the handler are created together by requestInfo. popAndReleaseRequest or
     * destroy drops them together once no request is pending.
     */
    private volatile HandlerThread syncHandlerThread;
    private volatile RequestInfoHandler mReqInfoHandler;

    /**
     * Last validation results for the HM and WMS tokens. The validation threads and
     * handleTokenSuccess set them, and checkExpiredToken reads them to decide whether to send the
     * saved token as expired.
     */
    private boolean isValid = false;
    private boolean isValidWMS = false;
    /**
     * True from onServiceConnected until unbind or disconnect. bindSAService does not bind again
     * while it is set.
     */
    private boolean mIsSABound = false;

    /**
     * Device security code sent to the wearable and to the service with auth-code requests. It is
     * reset to an empty string after each auth-code result and on request timeout.
     */
    private String mDeviceSecurityCode = null;
    /**
     * Origin of the latest wearable login request. It is cached here and also stored in
     * scs_pref_WMS under the key from.
     */
    private String mRequestFrom = null;
    //token test
    boolean FixedToken = false;

    /**
     * Writes the test-mode flag to the global preference. isTestMode reads it back with false as
     * the default, and sendTestModeLog broadcasts log text only while the flag is true.
     */
    public void setTestModeFlag(boolean value) {
        SharedPreferences pref = HMApplication.getAppContext().getSharedPreferences("HOSTMANAGER_GLOBAL_PREFERENCE", Context.MODE_PRIVATE);
        pref.edit().putBoolean("sa_token_test_mode", value).apply();
    }

    public boolean isTestMode() {
        return HMApplication.getAppContext().getSharedPreferences("HOSTMANAGER_GLOBAL_PREFERENCE", Context.MODE_PRIVATE)
                .getBoolean("sa_token_test_mode", false);
    }

    public void sendTestModeLog(String msg) {
        if (isTestMode()) {
            Intent iSATokenTest = new Intent("com.samsung.android.hostmanager.ACTION_SA_TOKEN_TEST_RESULT_LOG");
            iSATokenTest.putExtra("result_log", msg);
            HMApplication.getAppContext().sendBroadcast(iSATokenTest);
        }
    }

    /**
     * Synchronized lazy creation: the first caller builds the single instance. The private
     * constructor does nothing, so the receiver and listener are only active after init.
     */
    public static synchronized SamsungAccountController getInstance() {
        if (instance == null) {
            instance = new SamsungAccountController();
        }

        return instance;
    }

    private SamsungAccountController() {
    }

    /**
     * Initialize SamsungAccountService
     *
     * @param listener
     */
    public void init(ISamsungAccountListener listener) {
        // Calling init again is harmless: the listener is replaced, and the receiver is
        // unregistered before it is registered, so it is never registered twice.
        mListener = listener;
        Log.d(TAG, "init(), mListener = " + mListener);
        IntentFilter filter = new IntentFilter();
        // check Android OS version
        if (android.os.Build.VERSION.SDK_INT >= 26) { //android 8.0
            filter.addAction(ACTION_SA_SIGNIN_COMPLETED_FROM_OOS);
            filter.addAction(ACTION_SA_RESIGNIN_COMPLETED_FROM_OOS);
            filter.addAction(ACTION_SA_SIGNOUT_COMPLETED_FROM_OOS);
            filter.addAction(ACTION_SA_REGISTRATION_CANCELLED_FROM_OOS);
        } else {
            filter.addAction(ACTION_SA_SIGNIN_COMPLETED);
            filter.addAction(ACTION_SA_RESIGNIN_COMPLETED);
            filter.addAction(ACTION_SA_SIGNOUT_COMPLETED);
            filter.addAction(ACTION_SA_REGISTRATION_CANCELLED);
        }
        filter.addAction("Change_Token_Mode");
        filter.addAction("scs_setting_value_false");
        // On the first call there is nothing to unregister. unregisterSCSEventReceiver swallows
        // the IllegalArgumentException this raises.
        unregisterSCSEventReceiver();
        HMApplication.getAppContext().registerReceiver(mSCSEventReceiver, filter);
    }

    /**
     * Close Samsung Account service
     */
    public void destroy() {
        // The handler reference is cleared before the thread quits. A callback that arrives
        // afterwards then finds no handler, and popAndReleaseRequest does nothing. The binding and
        // the receiver are torn down last.
        mReqInfoHandler = null;
        closeHandlerThread();
        unbindService();
        unregisterSCSEventReceiver();
    }

    private void unregisterSCSEventReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered. That is expected before the first registration and is ignored.
            HMApplication.getAppContext().unregisterReceiver(mSCSEventReceiver);
        } catch (IllegalArgumentException e) {
            // DO Nothing
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Log.d(TAG, "SCS::unregisterSASignOutReceiver() mSASignOutReceiver unregistered.");
        }
    }

    /**
     * Applies a user change of the scs setting. It saves the value to all three stores, ends the
     * UI progress, then force-pushes the setting to WMS, SAP and CM, so an off value is delivered
     * too.
     */
    public void request3GConnectionSettings(boolean settingValue) {
        Log.d(TAG, "SCS::================ request3GConnectionSettings() Start ======================");
        change3GConnectionSettingPrefValue(settingValue);
        onUpdateUI(settingValue, true, null);
        forceSendTokenToSAPnWMSnCM(true, true, true);
        Log.d(TAG, "SCS::================ request3GConnectionSettings() End ======================");
    }

    private void onUpdateUI(boolean settingValue, boolean endProgress, String errorCode) {
        // Message 4014 carries three strings: the setting as true or false, whether the progress
        // display ends, and an error code that may be null or empty.
        Message msg = HMSetupHandler.getInstance().obtainMessage(4014);
        Bundle bundle = new Bundle();
        bundle.putString("setting_value", String.valueOf(settingValue));
        bundle.putString("end_progress", String.valueOf(endProgress));
        bundle.putString("error_code", errorCode);
        msg.setData(bundle);
        Log.d(TAG, "SCS::onUpdateUI() setting_value : " + settingValue);
        // Turning the setting off also clears findMyDeviceControlRemotelyPref. Turning it on
        // leaves that preference unchanged.
        if (!settingValue) {
            updatePreferenceForControlRemotely(false);
        }
        HMSetupHandler.getInstance().sendMessage(msg);
    }

    private void updatePreferenceForControlRemotely(boolean value) {
        Context context = HMApplication.getAppContext();
        // Stored in its own encrypted preference file, under a key with the same name as the file.
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("findMyDeviceControlRemotelyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("findMyDeviceControlRemotelyPref", value);
        editor.apply();
    }

    /**
     * Request Token
     *
     */
    public void requestTokenFromHM(String deviceID, SARequestAppInfo.REQUEST_MODE mode, SARequestAppInfo.SERVICE_ID serviceId) {
        // Goes straight to the request queue without looking at saved tokens, unlike the
        // one-argument overload.
        Log.w(TAG, "requestTokenFromHM() requestMode : " + mode);

        // bind Samsung Account Service and request AccessToken
        requestInfo(mode, serviceId, deviceID, null);

    }

    /**
     * Request Token
     *
     */
    public boolean requestTokenFromHM(String deviceID) {
        // Returns the stored scs setting whatever happens next. Token work starts only when the
        // wearable reports the scs feature and the setting is on.
        boolean settingValue = getThreeGSettingValue();
        //TokenValidation

        if (StatusUtils.isSupportFeatureWearable(deviceID, "scs")) {
            Log.w(TAG, "SCS::CM::MGR_STATUS_EXCHANGE_DONE scs_setting_value (" + settingValue + ")");

            if (settingValue) {
                SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("scs_pref_HM", Context.MODE_PRIVATE);
                // A missing value reads as the marker string empty. With no token, a new one is
                // requested. With a token and a URL, the token is validated in the background.
                // With a token but no URL, nothing happens.
                String savedToken = pref.getString("access_token", "empty");

                String api_server_url = pref.getString("api_server_url", "empty");
                if ("empty".equals(savedToken)) {
                    requestInfo(SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS, SARequestAppInfo.SERVICE_ID.HM, null, null);
                } else if (!"empty".equals(api_server_url)) {
                    CheckValidationThread mVersionManagerThread = new CheckValidationThread(savedToken, api_server_url, SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS);
                    mVersionManagerThread.start();
                }
            }
        }
        return settingValue;
    }

    public void requestTokenFromUI(SARequestAppInfo.REQUEST_MODE requestMode, SARequestAppInfo.SERVICE_ID serviceId) {
        // The all-tokens mode switches the setting on at once and shows progress that has not
        // ended. The outcome arrives later from the callback, a validation thread or the failure
        // handler.
        if (requestMode == SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS) {
            change3GConnectionSettingPrefValue(true);
            onUpdateUI(true, false, "");
        }

        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("scs_pref_HM", Context.MODE_PRIVATE);
        String savedToken = pref.getString("access_token", "");
        String api_server_url = pref.getString("api_server_url", "");
        if (CommonUtils.DEBUGGABLE()) {
            Log.d(TAG, "SCS::requestTokenFromUI::savedTokenValue = " + savedToken + ", api_server_url = " + api_server_url);
        } else {
            Log.d(TAG, "SCS::requestTokenFromUI::savedTokenValue = ####, api_server_url = " + api_server_url);
        }

        // Unlike the HM-side overload, this one uses empty-string defaults. Without a token, a
        // device where isSamsungDevice() is true asks the service. Other devices go straight to
        // sending, which runs the country-code and registration steps.
        if (TextUtils.isEmpty(savedToken)) {
            if (CommonUtils.isSamsungDevice()) {
                requestInfo(requestMode, serviceId, null, null);
            } else {
                Log.d(TAG, "SCS:: First SCS attempt at HM side for other devices");
                sendTokenToSAPnWMSnCM(true, true, true);
            }

        } else if (!TextUtils.isEmpty(api_server_url)) {
            CheckValidationThread mVersionManagerThread = new CheckValidationThread(savedToken, api_server_url, requestMode);
            mVersionManagerThread.start();
        }
    }


    public void requestWearableToken(SARequestAppInfo.REQUEST_MODE requestMode, int connectType) {

        // Handles the WMS token. With none saved, one is requested. A saved token and URL are
        // validated on a daemon thread unless connectType is 16, in which case nothing further
        // happens.
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("scs_pref_WMS", Context.MODE_PRIVATE);
        String savedToken = pref.getString("access_token", "empty");

        String api_server_url = pref.getString("api_server_url", "empty");
        if (CommonUtils.DEBUGGABLE()) {
            Log.d(TAG, "SCS::GS::requestWearableToken::savedTokenValue = " + savedToken + ", api_server_url = " + api_server_url);
        } else {
            Log.d(TAG, "SCS::GS::requestWearableToken::savedTokenValue = ####, api_server_url = " + api_server_url);
        }


        if ("empty".equals(savedToken)) {

            requestInfo(requestMode, SARequestAppInfo.SERVICE_ID.WMS, null, null);
        } else if (!"empty".equals(api_server_url) && connectType != 16) {
            CheckValidationThreadWMS mVersionManagerThreadWMS = new CheckValidationThreadWMS(requestMode, savedToken, api_server_url);
            mVersionManagerThreadWMS.start();
        }
    }

    /**
     * Pushes the scs setting and account data in a fixed order: WMS first, then SAP, then CM.
     * Nothing is sent unless forced is true or the stored setting is on. CM receives the stored
     * setting, not the forced flag.
     */
    private void sendTokenProcess(boolean forced, boolean toSAP, boolean toWMS, boolean toCM) {
        boolean is3GConnectionEnabled = getThreeGSettingValue();
        Log.d(TAG, "SCS::sendTokenProcess() starts, forced : " + forced + " is3GConnectionEnabled : " + is3GConnectionEnabled);
        if (forced || is3GConnectionEnabled) {
            // 1. Send Token to WMS
            if (toWMS) {
                send3GConnectionSettingToWMS();

                // 2. Send Token to SAP
            }
            if (toSAP) {
                // For SAP, setAccount is called every time. The connection request below runs only
                // when an earlier account failure was flagged, and the flag is then cleared so it
                // runs once per failure.
                HMApplication.getWearableConnectionMgr().setAccount();
                SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("scs_pref_HM", Context.MODE_PRIVATE);
                boolean accountFail = pref.getBoolean("scs_account_fail", false);
                sendTestModeLog("sendTokenProcess() run SCS Connect? : " + accountFail);
                if (accountFail) {
                    Log.d(TAG, "SCS::request SCS Connect to CM");
                    String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

                    try {
                        // Passes code 10 to manageConnectionInfo for the connected wearable. A
                        // RemoteException is only logged, and the failure flag is cleared anyway.
                        IUHostManager.getInstance().manageConnectionInfo(deviceID, 10);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putBoolean("scs_account_fail", false);
                    edit.apply();
                }
            }

            // 3. Send Token to ConnectionMgr
            if (toCM) {
                if (mListener != null) {
                    mListener.onSetScsPreference(is3GConnectionEnabled);
                } else {
                    Log.d(TAG, "mListener is null, can't send 3g connection info to CM");
                }
            }
        } else {
            Log.e(TAG, "SCS::sendTokenToSAPnWMSnCM() is3GConnectionEnabled is false.");
        }
    }

    /**
     * Returns true when it has started a CountryCodeThread. That thread calls sendTokenProcess
     * itself once the code is known, so the caller must not send as well. Only devices where
     * isSamsungDevice() is false are checked; the thread starts when cc is empty or did not come
     * from the server.
     */
    private boolean checkCountryCodeNeeded(boolean forced, boolean toSAP, boolean toWMS, boolean toCM) {
        if (!CommonUtils.isSamsungDevice()) {

            SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("scs_pref_HM", Context.MODE_PRIVATE);
            String cc = pref.getString(SamsungAccountData.PrefKeyList.CC.toString(), "");
            String accessToken = pref.getString(SamsungAccountData.PrefKeyList.ACCESS_TOKEN.toString(), "");
            String apiServerUrl = pref.getString(SamsungAccountData.PrefKeyList.API_SERVER_URL.toString(), "");
            String userid = pref.getString(SamsungAccountData.PrefKeyList.USERID.toString(), "");
            boolean bFound = pref.getBoolean(HM_PREF_IS_CC_FOUND, false);

            Log.d(TAG, "SCS::GS::checkCountryCodeNeeded() cc : " + cc + ", bFound : " + bFound);
            if (TextUtils.isEmpty(cc) || bFound == false) {
                CountryCodeThread gccThread = new CountryCodeThread(forced, toSAP, toWMS, toCM, accessToken, apiServerUrl, userid);
                gccThread.start();
                return true;
            }
        }
        return false;
    }

    /**
     * Forced variant: it sends even while the scs setting is off. The turn-off, failure and
     * sign-out paths use it to deliver the off state.
     */
    public void forceSendTokenToSAPnWMSnCM(boolean toSAP, boolean toWMS, boolean toCM) {
        Log.d(TAG, "SCS::GS::forceSendTokenToSAPnWMSnCM() toSAP " + toSAP + ", toWMS " + toWMS + ", toCM " + toCM);
        if (!checkCountryCodeNeeded(true, toSAP, toWMS, toCM)) {
            sendTokenProcess(true, toSAP, toWMS, toCM);
        }
    }

    /**
     * Non-forced variant, plus a one-time registration of the device with the server on a
     * background thread.
     */
    public void sendTokenToSAPnWMSnCM(boolean toSAP, boolean toWMS, boolean toCM) {
        Log.d(TAG, "SCS::GS::sendTokenToSAPnWMSnCM() toSAP " + toSAP + ", toWMS " + toWMS + ", toCM " + toCM);

        if (!checkCountryCodeNeeded(false, toSAP, toWMS, toCM)) {
            sendTokenProcess(false, toSAP, toWMS, toCM);
        }

        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("scs_pref_HM", Context.MODE_PRIVATE);
        boolean isRegisteredToServer = pref.getBoolean(KEY_VALUE_DEVICE_REGISTER_TO_SERVER, false);
        // The registered flag is written right after the thread starts, without waiting for the
        // request. Later calls therefore skip registration whatever its outcome was.
        if (!isRegisteredToServer) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    registerDeviceToSAServer();
                }
            }, "THR:SamsungAccountController").start();
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean(KEY_VALUE_DEVICE_REGISTER_TO_SERVER, true);
            edit.apply();
        }


    }

    /**
     * Builds MGR_3G_CONNECTION_SETTING_REQ from the HM and WMS preference data and sends it to the
     * connected wearable over the secure channel.
     */
    public void send3GConnectionSettingToWMS() {
        Log.d(TAG, "GS::SCS::send3GConnectionSettingToWMS()");
        String btAddress = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        boolean is3GConnectionEnabled = getThreeGSettingValue();
        // check whether SamSung device or not
        if (CommonUtils.isSamsungDevice() && !CommonUtils.isSignedIn(HMApplication.getAppContext())) {
            Log.d(TAG, "GS::SCS::send3GConnectionSettingToWMS() don't send 3GConnectionSetting because SA is not signed ...");
        } else {
            SamsungAccountData hmData = SamsungAccountData.createSADataFromPref(SARequestAppInfo.SERVICE_ID.HM);
            SamsungAccountData wmsData = SamsungAccountData.createSADataFromPref(SARequestAppInfo.SERVICE_ID.WMS);
            // Both records must exist. If either is null, the method only logs.
            if (hmData != null && wmsData != null) {
                Log.d(TAG, "SCS::send3GConnectionSettingToWMS() HMData : " + hmData.toString());
                Log.d(TAG, "SCS::send3GConnectionSettingToWMS() WMSData : " + wmsData.toString());
                String mcc = hmData.get(SamsungAccountData.PrefKeyList.MCC);
                int mccInt = -1;
                // MCC becomes -1 unless it is exactly three characters after trimming and parses.
                // For example, 450 gives 450 and 45 gives -1. A value with a leading space passes
                // the trimmed length check, but parseInt rejects it, so it also gives -1.
                try {
                    // value should be 3-digits
                    if (mcc.trim().length() == 3)
                        mccInt = Integer.parseInt(mcc);
                } catch (NumberFormatException e) {
                    Log.d(TAG, "SCS::send3GConnectionSettingToWMS() Failed in creating Integer-wrapped value : return null");
                }
                // The MNC comes from the device through CommonUtils._getMNC, not from the stored
                // account data.
                int mncInt = CommonUtils._getMNC((HMApplication.getAppContext()));
                Log.d(TAG, "SCS::send3GConnectionSettingToWMS() mcc : " + mccInt + " mnc : " + mncInt);

                // convert the message to JSON format
                JSONObject json;
                // Wearables with the support.samsung.account feature get only HM data, with every
                // WMS slot sent as an empty string. Other wearables get both records, and the HM
                // mccInt is reused in the WMS part.
                if (StatusUtils.isSupportFeatureWearable(btAddress, "support.samsung.account")) {
                    json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_3G_CONNECTION_SETTING_REQ, btAddress,
                            is3GConnectionEnabled,
                            hmData.get(SamsungAccountData.PrefKeyList.USERID),
                            "HM_CLIENT_ID_PLACEHOLDER",
                            hmData.get(SamsungAccountData.PrefKeyList.LOGINID),
                            hmData.get(SamsungAccountData.PrefKeyList.ACCESS_TOKEN),

                            hmData.get(SamsungAccountData.PrefKeyList.CC),
                            mccInt,
                            mncInt,
                            hmData.get(SamsungAccountData.PrefKeyList.REFRESH_TOKEN),
                            "HM_CLIENT_SECRET_PLACEHOLDER",
                            "", "", "", "", "", "", "", "", "", "");
                } else {
                    json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_3G_CONNECTION_SETTING_REQ, btAddress,
                            is3GConnectionEnabled,
                            hmData.get(SamsungAccountData.PrefKeyList.USERID),
                            "HM_CLIENT_ID_PLACEHOLDER",
                            hmData.get(SamsungAccountData.PrefKeyList.LOGINID),
                            hmData.get(SamsungAccountData.PrefKeyList.ACCESS_TOKEN),

                            hmData.get(SamsungAccountData.PrefKeyList.CC),
                            mccInt,
                            mncInt,
                            hmData.get(SamsungAccountData.PrefKeyList.REFRESH_TOKEN),
                            // SA related values
                            "HM_CLIENT_SECRET_PLACEHOLDER",
                            wmsData.get(SamsungAccountData.PrefKeyList.USERID),
                            "WMS_CLIENT_ID_PLACEHOLDER",
                            wmsData.get(SamsungAccountData.PrefKeyList.LOGINID),
                            wmsData.get(SamsungAccountData.PrefKeyList.ACCESS_TOKEN),

                            wmsData.get(SamsungAccountData.PrefKeyList.CC),
                            mccInt,
                            wmsData.get(SamsungAccountData.PrefKeyList.REFRESH_TOKEN),
                            "WMS_CLIENT_SECRET_PLACEHOLDER",
                            wmsData.get(SamsungAccountData.PrefKeyList.API_SERVER_URL),
                            wmsData.get(SamsungAccountData.PrefKeyList.AUTH_SERVER_URL));
                }
                if (json != null) {
                    JSONSender.getInstance().sendSecureMessage(json.toString());
                }

            } else {
                Log.d(TAG, "SCS::onSetAccount() ** unexpected situation, some value is null, hmData : "
                        + hmData + " wmsData : " + wmsData);
            }
        }
    }

    // instead of sending the SA Logout message, the only SA token status will be sent
    public void sendSALogOutMessageToWMS(String deviceId, String isSendPrefKey) {
        // A null deviceId falls back to the connected wearable.
        if (deviceId == null) {
            deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        }
        HMSAPSASocket socket = JSONSender.getInstance().getSocketByDeviceId(deviceId);
        // Sends only over a connected socket, and only once per isSendPrefKey. The key is set to
        // true after sending, so the caller must reset it to false to allow another send, as the
        // sign-out handler does.
        if (socket != null && socket.isConnected()) {
            SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("sa_account_status_info", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            boolean isSend = pref.getBoolean(isSendPrefKey, false);
            if (!isSend) {
                boolean scsSettingValue = getThreeGSettingValue();
                // Every account field is an empty string, so the wearable receives only the
                // current setting, with no credentials.
                JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_3G_CONNECTION_SETTING_REQ, deviceId,
                        scsSettingValue, "", "", "", "", "", "", "",
                        "", "", "", "", "",
                        "", "", "", "", "", "");
                JSONSender.getInstance().sendSecureMessage(json.toString());

                edit.putBoolean(isSendPrefKey, true);
                edit.apply();
                Log.d(TAG, "GS::SCS::sendSALogOutMessageToWMS() send SA Logout Message to WMS");
            } else {
                Log.d(TAG, "GS::SCS::sendSALogOutMessageToWMS() already sent the message");
            }
        } else {
            Log.d(TAG, "SCS::GS::sendSALogOutMessageToWMS() socket is null or not connected, can't send the SA Logout Message");
        }


    }

    /**
     * Save the setting value in the preference, the system settings
     * and the Gears provider.
     *
     * @param settingValue
     */
    private void change3GConnectionSettingPrefValue(final boolean settingValue) {
        Log.d(TAG, "SCS::change3GConnectionSettingValue() settingValue = " + settingValue);

        Context context = HMApplication.getAppContext();
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("scs_pref_HM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        String value = String.valueOf(settingValue);
        // Stored as the string true or false. getThreeGSettingValue reads it back as a string and
        // converts an older boolean entry.
        edit.putString("scs_setting_value", value);
        edit.apply();
        try {
            // From API 23 on, the value goes through the app's own Settings wrapper rather than
            // the platform Settings.System. Any exception is logged, and the provider update below
            // still runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.putString(context, "scs_setting_value", value);
            } else {
                android.provider.Settings.System.putString(context.getContentResolver(), "scs_setting_value", value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        ContentValues values = new ContentValues();
        // The Gears provider row of the connected wearable gets ENABLE set to 1 or 0.
        values.put("ENABLE", settingValue ? 1 : 0);
        GmContentProviderContract.Gears.update(context, deviceId, values);


    }


    /**
     * Trades a refresh token for new tokens with an OAuth2 refresh_token grant and writes the
     * returned fields into the preference file of serviceId. For files whose name contains scs, it
     * also turns the setting on and force-sends. Its network I/O runs on the calling thread; the
     * only caller here is CheckValidationThread.
     */
    private void accessTokenUpdate(SARequestAppInfo.SERVICE_ID serviceId, String refreshToken) {
        if (refreshToken == null) {
            Log.d(TAG, "RL::SCS::accessTokenUpdate() refreshToken is null, can't proceed");
            return;
        }
        String clientId = serviceId.getClientId();
        String clientSecret = serviceId.getClientSecret();
        String prefName = serviceId.getPrefName();

        Log.d(TAG, "RL::SCS::requesting refresh... ");
        HttpURLConnection huc = null;
        OutputStream os = null;
        InputStream inputStream = null;

        try {
            // The refresh goes to a fixed token endpoint and does not use the stored
            // auth_server_url.
            URL url = new URL("https://auth.samsungosp.com/auth/oauth2/token");
            huc = (HttpURLConnection) url.openConnection();

            if (huc == null) {
                Log.d(TAG, "huc(HttpURLConnection) should not be null");
                return;
            }

            huc.setRequestMethod("POST");
            huc.setDoOutput(true);

            // The body is form-encoded. Uri.Builder percent-encodes each value, and
            // getEncodedQuery joins the pairs with & and no leading question mark.
            Uri.Builder builder = new Uri.Builder().appendQueryParameter("grant_type", "refresh_token")
                    .appendQueryParameter("refresh_token", refreshToken)
                    .appendQueryParameter("client_id", clientId)
                    .appendQueryParameter("client_secret", clientSecret);
            String query = builder.build().getEncodedQuery();
            os = huc.getOutputStream();

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();

            // getInputStream throws an IOException for HTTP error statuses. That skips every write
            // and lands in the outer catch.
            inputStream = huc.getInputStream();

            String refreshInfo = convertStreamToString(inputStream);
            if (CommonUtils.DEBUGGABLE()) {
                Log.d(TAG, "RL::SCS::[Refresh RESPONSE] " + refreshInfo);
            }

            // Parsing - refresh token
            JSONObject mRefreshTokenInfoJSON;
            try {
                mRefreshTokenInfoJSON = new JSONObject(refreshInfo);
                if (CommonUtils.DEBUGGABLE()) {
                    Log.d(TAG, "RL::SCS::[Refresh] JSON parsed : HM - " + mRefreshTokenInfoJSON.getString(tokenJSONField[0]));
                }
                String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                if (CommonUtils.DEBUGGABLE()) {
                    Log.d(TAG, "RL::SCS::[refresh] mDeviceId : " + deviceID + ", refreshtoken : " + mRefreshTokenInfoJSON.getString(tokenJSONField[0]));
                }

                SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(prefName, Context.MODE_PRIVATE);

                Log.d(TAG, "SCS::[Refresh] writing refresh info in " + prefName);
                // Writes the first five names in tokenJSONField and stops before userId. Fields
                // are written one at a time, so a missing field throws JSONException after the
                // earlier ones are already stored.
                for (int fieldIndex = 0; fieldIndex < tokenJSONField.length - 1; fieldIndex++) {
                    IUHostManager.getInstance().setPreferenceWithFilename(deviceID, prefName, tokenJSONField[fieldIndex], mRefreshTokenInfoJSON.getString(tokenJSONField[fieldIndex]));
                }

                // SCS - ON
                if (pref != null) {

                    SharedPreferences.Editor edit = pref.edit();
                    // Only preference files whose name contains scs turn the setting on and
                    // trigger the forced send below.
                    if (edit != null && prefName.contains("scs")) {
                        edit.putString("scs_setting_value", "true");
                        edit.apply();
                    }
                }

                // Sync with GS & CM
                if (prefName.contains("scs")) {
                    forceSendTokenToSAPnWMSnCM(true, true, true);
                }

            } catch (JSONException e) {
                e.printStackTrace();

            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // This cleanup runs on every path, including the early return for a null connection.
            if (huc != null)
                huc.disconnect();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The regex \A matches only at the start of the input, so the first token is the whole stream.
     * An empty stream gives an empty string.
     */
    private static String convertStreamToString(java.io.InputStream is) {
        Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Reads the setting stored as a string. Boolean.valueOf returns true only for true in any
     * letter case, and false for anything else. If the entry was written as a boolean, getString
     * throws ClassCastException; the value is then read as a boolean and rewritten as a string, so
     * later reads take the first path.
     */
    public boolean getThreeGSettingValue() {
        boolean threeGSettingValue = false;

        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("scs_pref_HM", Context.MODE_PRIVATE);

        try {
            threeGSettingValue = Boolean.valueOf(pref.getString("scs_setting_value", "false"));
        } catch (ClassCastException e1) {
            Log.d(TAG, "SCS::getThreeGSettingValue() scs_setting_value might be Boolean value");
            e1.printStackTrace();
            try {
                threeGSettingValue = pref.getBoolean("scs_setting_value", false);
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("scs_setting_value", String.valueOf(threeGSettingValue));
                edit.apply();
            } catch (ClassCastException e2) {
                Log.d(TAG, "SCS::getThreeGSettingValue() it is unexpected situation, scs_setting_value should be Boolean or String type");
                e2.printStackTrace();
            }
        }
        Log.d(TAG, "SCS::getThreeGSettingValue()::threeGSettingValue = " + threeGSettingValue);

        return threeGSettingValue;
    }

    /**
     * Turns an auth-code result into one secure message for the wearable, or into the
     * account-linking activity. For the other modes, a wearable with the support.samsung.account
     * feature needs both a device security code and a user id, or nothing is sent.
     */
    public void authResponseProcess(SARequestAppInfo.REQUEST_MODE requestMode, String deviceId, String authCode, String authURL, String apiURL, String userid) {
        boolean supportFeature = StatusUtils.isSupportFeatureWearable(deviceId, "support.samsung.account");
        boolean isDSCEmpty = TextUtils.isEmpty(mDeviceSecurityCode);
        boolean isUserIdEmpty = TextUtils.isEmpty(userid);
        if (CommonUtils.DEBUGGABLE()) {
            Log.d(TAG, "authResponseProcess() supports Gear SA Client : " + supportFeature +
                    " mDeviceSecurityCode : " + mDeviceSecurityCode + " userid : " + userid);
        } else {
            Log.e(TAG, "authResponseProcess() supports Gear SA Client : " + supportFeature + "*** device security code is empty? : " + isDSCEmpty + " user id is empty? : " + isUserIdEmpty);
        }

        if (requestMode == SARequestAppInfo.REQUEST_MODE.GET_AUTH_FOR_ACCOUNT_LINKING) {
            startAccountLinkingActivity(authCode, authURL);
        } else {

            if (supportFeature) {
                if (isDSCEmpty || isUserIdEmpty) {
                    Log.e(TAG, "authResponseProcess() *** userId or dsc is empty, can't send JSON message by unexpected situation ***");
                    return;
                }
            }
            JSONObject senderObj = null;
            // Reset before the switch so that only the KEEP_SETTING mode leaves it true.
            // handleReactivationUnlockResponse reads it later to decide which value to store.
            mKeepSettingValue = false;
            switch (requestMode) {
                case GET_AUTH_FOR_GEAR_SA_LOGIN:
                    senderObj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SAMSUNG_ACCOUNT_LOGIN_REQ, authCode, authURL, apiURL, mDeviceSecurityCode, userid);
                    break;
                case GET_AUTH_FOR_RL_LOCK:
                    if (supportFeature) {
                        senderObj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_NEW_GEAR_SA_RL_SET_REQ, authCode, authURL, apiURL, mDeviceSecurityCode, userid);
                    } else {
                        senderObj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_REACTIVATION_LOCK_SET_REQ, deviceId, authCode, authURL, CommonUtils.isSamsungDevice());
                    }
                    break;
                // Falls through into GET_AUTH_FOR_RL_UNLOCK after setting the flag, so both modes
                // build the same unlock message and differ only in mKeepSettingValue.
                case GET_AUTH_FOR_RL_UNLOCK_KEEP_SETTING:
                    mKeepSettingValue = true;
                case GET_AUTH_FOR_RL_UNLOCK:
                    Log.d(TAG, "authResponseProcess() keepSettingValue : " + mKeepSettingValue);
                    if (supportFeature) {
                        senderObj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_NEW_GEAR_SA_RL_UNLOCK_REQ, authCode, authURL, mKeepSettingValue, apiURL, mDeviceSecurityCode, userid);
                    } else {
                        senderObj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_REACTIVATION_LOCK_UNLOCK_REQ, deviceId, authCode, authURL, mKeepSettingValue, CommonUtils.isSamsungDevice());
                    }
                    break;
                // Any other mode leaves senderObj null, so nothing is sent.
                default:
                    Log.e(TAG, "authResponseProcess() undefined request type : " + requestMode);
                    break;
            }
            if (CommonUtils.DEBUGGABLE()) {
                Log.d(TAG, "authResponseProcess() sender object : " + senderObj);
            } else {
                Log.d(TAG, "authResponseProcess() sender object is valid ?" + (senderObj != null));
            }
            if (senderObj != null) {
                JSONSender.getInstance().sendSecureMessage(senderObj.toString());
            }
        }
    }


    /**
     * Bind SA service to request
     */
    private void bindSAService() {
        Log.d(TAG, "SCS::GS::bindSAService() mIsSABound = " + mIsSABound);
        // Binds by explicit package and class with BIND_AUTO_CREATE. The result arrives later in
        // mServiceConnection, which marks the binding and resumes the pending request.
        if (!mIsSABound) {
            Intent serviceIntent = new Intent(SAMSUNG_ACCOUNT_REQUEST);
            serviceIntent.setClassName(SAMSUNG_ACCOUNT_PACKAGE, SAMSUNG_ACCOUNT_CLASS_NAME);
            HMApplication.getAppContext().bindService(serviceIntent,
                    mServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            Log.w(TAG, "SCS::GS::Already bound to service!");
        }
    }

    /**
     * Unbind SA service
     */
    private void unbindService() {
        // Does nothing unless bound. It clears the service proxy and the callback, so the handler
        // binds again before the next request.
        if (mIsSABound) {
            mIsSABound = false;
            if (mServiceConnection != null) {
                Log.d(TAG, "Unbind Service...mServiceConnection");
                HMApplication.getAppContext().unbindService(mServiceConnection);
                mIsSABound = false;
                mISaService = null;
                mSACallback = null;
            }
        }
    }

    /**
     * Runs the next pending request if there is one. Otherwise it stops the whole request
     * machinery: queued messages, handler, thread and binding. A null handler makes it do nothing.
     */
    private void popAndReleaseRequest() {
        if (mReqInfoHandler != null && !mReqInfoHandler.popRequest()) {
            mReqInfoHandler.removeCallbacksAndMessages(null);
            mReqInfoHandler = null;
            closeHandlerThread();
            unbindService();
        }
    }

    public void release(String registrationCode) {
        // Unregisters the callback registered under registrationCode. It is skipped when the
        // service proxy or the code is null, and remote errors are only logged.
        if (mISaService != null && registrationCode != null) {
            try {
                Log.d(TAG, "SCS::GS::release()::unregisterCallback.");
                mISaService.unregisterCallback(registrationCode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendSAloginInfo(String deviceId) {
        // Runs only on a device where isSamsungDevice() is true and only for a wearable not yet
        // initialised. login_id stays empty when the user is signed out, and the message is still
        // sent.
        boolean isGearInitialed = SAPHolder.isGearInitialed(deviceId);
        boolean isSamsung = CommonUtils.isSamsungDevice();
        Log.d(TAG, "sendSAloginInfo() starts, samsung device? : " + isSamsung + ", initialed Gear? : " + isGearInitialed);
        if (isSamsung && !isGearInitialed) {
            String login_id = "";
            Context context = HMApplication.getAppContext();
            if (CommonUtils.isSignedIn(context)) {
                Log.d(TAG, "sendSAloginInfo() SA is loged in, notify login_id to Gear");
                login_id = CommonUtils.getSALoginID(context);
            }
            JSONObject sendObject = JSONUtil.toJSONForGeneral(JSONUtil.HMMessage.MGR_HOST_MESSAGE_DELIVERY_REQ,
                    JSONUtil.HMMessage.MGR_GENERAL_MESSAGE_SAMSUNG_ACCOUNT_LOGIN_INFO,
                    GEAR_SA_CLIENT_APPNAME, login_id);
            JSONSender.getInstance().sendSecureMessage(sendObject.toString());

        }
    }

    public void sendUserData(String deviceId) {
        Log.e(TAG, "user::sendUserDataToSAServer() deviceId = " + deviceId);
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("scs_pref_HM", Context.MODE_PRIVATE);
        // User data is requested only when no HM token is stored and the wearable lacks the scs
        // feature. With mode NOTHING, handleRequestInfo does no work and returns true.
        String savedTokenData = pref.getString("access_token", "empty");
        if ("empty".equals(savedTokenData) && !StatusUtils.isSupportFeatureWearable(deviceId, "scs")) {
            requestInfo(SARequestAppInfo.REQUEST_MODE.NOTHING, SARequestAppInfo.SERVICE_ID.USER_DATA, deviceId, null);
        }
    }

    /**
     * Registers the connected wearable with the account server's profile API. It POSTs an XML
     * device record built from the wearable's status and the HM preference values. A missing
     * status manager or device info ends it with a log line, and network errors are logged and
     * swallowed.
     */
    public void registerDeviceToSAServer() {
        Log.d(TAG, "SCS:: registerDeviceToSAServer()");
        InputStream inputStream = null;
        OutputStream os = null;

        HttpURLConnection huc = null;

        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("scs_pref_HM", Context.MODE_PRIVATE);

        String userID = pref.getString("user_id", "");
        String api_server_url = pref.getString("api_server_url", "");

        String accessToken = pref.getString("access_token", "");
        String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        IStatusManager statusManager = null;

        try {
            // DeviceNotSupportedException means there is no status manager for the device, and
            // registration is abandoned.
            statusManager = ManagerUtils.getStatusManager(deviceID);
        } catch (DeviceNotSupportedException e2) {
            Log.d(TAG, "SCS:: fail to get statusManager of " + deviceID);
            e2.printStackTrace();
            return;
        }

        if (statusManager != null) {
            DeviceInfo wearableDeviceInfo = statusManager.getWearableStatus();
            if (wearableDeviceInfo == null) {
                Log.d(TAG, "SCS:: wearableDeviceInfo is null");
            } else {
                String wearable_CSC = wearableDeviceInfo.getSalesCode();
                String wearable_serial_number = "SNID:" + wearableDeviceInfo.getSerialNumber();
                String hashed_wearable_serial_number = "SNID:" + wearableDeviceInfo.getSerialNumber();
                String wearable_MCC = wearableDeviceInfo.getMCC();
                String wearable_MNC = wearableDeviceInfo.getMNC();
                String wearable_gear_sw_version = wearableDeviceInfo.getSwVersion();
                String wearable_model_number = wearableDeviceInfo.getModelNumber();

                // The host address is IMEI-based only on devices where isSamsungDevice() is true.
                // Others send N/A and have their own block added in getXML.
                String host_physical_address = "N/A";
                if (CommonUtils.isSamsungDevice()) {
                    host_physical_address = "IMEI:" + CommonUtils.getIMEI(HMApplication.getAppContext());
                }

                Log.d(TAG, "SCS:: api_server_url = " + api_server_url);

                Log.d(TAG, "SCS:: wearable_CSC = " + wearable_CSC);
                Log.d(TAG, "SCS:: wearable_MCC = " + wearable_MCC);
                Log.d(TAG, "SCS:: wearable_MNC = " + wearable_MNC);
                Log.d(TAG, "SCS:: wearable_gear_sw_version = " + wearable_gear_sw_version);
                Log.d(TAG, "SCS:: wearable_model_number = " + wearable_model_number);
                Log.d(TAG, "SCS:: host_physical_address = " + host_physical_address);

                try {
                    String path = "https://" + api_server_url + "/v2/profile/user/" + userID + "/devices";

                    Log.d(TAG, "SCS:: path = " + path);
                    URL url = new URL(path);
                    huc = (HttpURLConnection) url.openConnection();

                    if (huc == null) {
                        Log.d(TAG, "huc(HttpURLConnection) should not be null");
                        return;
                    }

                    huc.setRequestMethod("POST");
                    huc.setDoOutput(true);
                    huc.setRequestProperty("x-osp-userId", userID);
                    huc.setRequestProperty("x-osp-appId", "HM_CLIENT_ID_PLACEHOLDER");
                    // The HM access token authorises the call as a bearer token. The x-osp headers
                    // carry the user, app, model and client version; the version is empty if
                    // package info cannot be read.
                    huc.setRequestProperty("Authorization", "Bearer " + accessToken);
                    huc.setRequestProperty("x-osp-clientmodel", Build.MODEL);
                    String clientVersion = "";

                    try {
                        clientVersion = HMApplication.getAppContext().getPackageManager().getPackageInfo(HMApplication.getAppContext().getApplicationInfo().packageName, 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    huc.setRequestProperty("x-osp-clientversion", clientVersion);
                    huc.setRequestProperty("Content-Type", "text/xml");


                    String query = getXML("HM_CLIENT_ID_PLACEHOLDER", wearable_model_number, hashed_wearable_serial_number,
                            wearable_serial_number, deviceID, wearable_MCC, wearable_MNC, wearable_CSC, wearable_gear_sw_version,
                            host_physical_address);

                    // mask the serial number in the logged query only
                    int serPos = query.indexOf("SNID:");
                    String logQuery = query;
                    // Only the logged copy is masked. The seven characters after the first SNID:
                    // are taken, and every occurrence of them is replaced with #######. For a
                    // serial R12345678, the log shows SNID:#######78 in both serial elements,
                    // while the query sent keeps the full value.
                    if (serPos > 0) {
                        String serialData = query.substring(serPos + 5, serPos + 12);
                        logQuery = query.replace(serialData, "#######");
                    }
                    Log.d(TAG, "SCS:: query = " + logQuery);
                    os = huc.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();

                    inputStream = huc.getInputStream();

                    // The response body is only logged. The HTTP status is not checked.
                    String refreshInfo = convertStreamToString(inputStream);
                    Log.d(TAG, "SCS:: refreshInfo = " + refreshInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (huc != null)
                        huc.disconnect();
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            Log.d(TAG, "SCS:: statusManager is null");
        }

    }

    /**
     * Serialises the registration record as UTF-8 XML under userDeviceCreate, with a fixed element
     * order. Returns null if serialisation throws one of the three caught exceptions.
     */
    public String getXML(String appID, String deviceModelID, String deviceUniqueID,
                         String devicePhysicalAddressText, String deviceNetworkAddressText,
                         String mobileCountryCode, String mobileNetworkCode,
                         String customerCode, String softwareVersion,
                         String mainDevicePhysicalAddressText) {
        String mNetworkAddressXML = null;
        try {

            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "userDeviceCreate");
            serializer.startTag("", "originalAppID");
            serializer.text(appID);
            serializer.endTag("", "originalAppID");

            serializer.startTag("", "deviceTypeCode");
            serializer.text("WEARABLE");
            serializer.endTag("", "deviceTypeCode");

            serializer.startTag("", "deviceModelID");
            serializer.text(deviceModelID);
            serializer.endTag("", "deviceModelID");

            serializer.startTag("", "deviceUniqueID");
            serializer.text(deviceUniqueID);
            serializer.endTag("", "deviceUniqueID");

            serializer.startTag("", "devicePhysicalAddressText");
            serializer.text(devicePhysicalAddressText);
            serializer.endTag("", "devicePhysicalAddressText");

            serializer.startTag("", "deviceNetworkAddressText");
            serializer.text(deviceNetworkAddressText);
            serializer.endTag("", "deviceNetworkAddressText");

            serializer.startTag("", "mobileCountryCode");
            serializer.text(mobileCountryCode);
            serializer.endTag("", "mobileCountryCode");

            serializer.startTag("", "mobileNetworkCode");
            serializer.text(mobileNetworkCode);
            serializer.endTag("", "mobileNetworkCode");

            serializer.startTag("", "customerCode");
            serializer.text(customerCode);
            serializer.endTag("", "customerCode");

            serializer.startTag("", "softwareVersion");
            serializer.text(softwareVersion);
            serializer.endTag("", "softwareVersion");

            serializer.startTag("", "mainDevicePhysicalAddressText");
            serializer.text(mainDevicePhysicalAddressText);
            serializer.endTag("", "mainDevicePhysicalAddressText");

            serializer.startTag("", "serviceRequired");
            serializer.text("N");
            serializer.endTag("", "serviceRequired");

            // On devices where isSamsungDevice() is false, an otherCompanyDevice block describing
            // the host phone is appended before the root element closes.
            if (!CommonUtils.isSamsungDevice()) {
                serializer = addOtherDeviceInformation(serializer);
            }

            serializer.endTag("", "userDeviceCreate");
            serializer.endDocument();
            mNetworkAddressXML = writer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return mNetworkAddressXML;
    }

    /**
     * Appends a block with the host phone's Wi-Fi MAC, build serial, model, device name, build ID
     * and network MCC/MNC. customerCode is fixed at N/A, and the same serializer is returned.
     */
    private XmlSerializer addOtherDeviceInformation(XmlSerializer serializer) {
        Log.d(TAG, "SCS::addOtherDeviceInformation()");

        String deviceNetworkAddressText = "";
        String deviceSerialNumberText = "";
        String deviceModelID = "";
        String deviceName = "";
        String softwareVersion = "";
        String mobileCountryCode = "";
        String mobileNetworkCode = "";
        String customerCode = "N/A";

        WifiManager wifiManager = (WifiManager) HMApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo != null) {
            deviceNetworkAddressText = wifiInfo.getMacAddress();
        }
        deviceSerialNumberText = Build.SERIAL;
        deviceModelID = Build.MODEL;
        deviceName = Build.DEVICE;
        softwareVersion = Build.ID;


        TelephonyManager telephonyManager = (TelephonyManager) HMApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = telephonyManager.getNetworkOperator();

        // getNetworkOperator gives the MCC followed by the MNC, so 45005 splits into 450 and 05.
        // With no operator, the MCC stays empty and the MNC becomes 00.
        if (networkOperator != null && networkOperator.length() > 0) {
            Log.d(TAG, "SCS:: networkOperator = " + networkOperator);
            mobileCountryCode = networkOperator.substring(0, 3);
            mobileNetworkCode = networkOperator.substring(3);
        } else {
            mobileNetworkCode = "00";
        }

        Log.d(TAG, "SCS::addOtherDeviceInformation()::deviceNetworkAddressText = " + deviceNetworkAddressText);
        Log.d(TAG, "SCS::addOtherDeviceInformation()::deviceSerialNumberText = " + deviceSerialNumberText);
        Log.d(TAG, "SCS::addOtherDeviceInformation()::deviceModelID = " + deviceModelID);
        Log.d(TAG, "SCS::addOtherDeviceInformation()::deviceName = " + deviceName);
        Log.d(TAG, "SCS::addOtherDeviceInformation()::softwareVersion = " + softwareVersion);
        Log.d(TAG, "SCS::addOtherDeviceInformation()::mobileCountryCode = " + mobileCountryCode);
        Log.d(TAG, "SCS::addOtherDeviceInformation()::mobileNetworkCode = " + mobileNetworkCode);


        try {
            serializer.startTag("", "otherCompanyDevice");
            serializer.startTag("", "deviceNetworkAddressText");
            serializer.text(deviceNetworkAddressText);
            serializer.endTag("", "deviceNetworkAddressText");

            serializer.startTag("", "deviceSerialNumberText");
            serializer.text(deviceSerialNumberText);
            serializer.endTag("", "deviceSerialNumberText");

            serializer.startTag("", "deviceModelID");
            serializer.text(deviceModelID);
            serializer.endTag("", "deviceModelID");

            serializer.startTag("", "deviceName");
            serializer.text(deviceName);
            serializer.endTag("", "deviceName");

            serializer.startTag("", "softwareVersion");
            serializer.text(softwareVersion);
            serializer.endTag("", "softwareVersion");

            serializer.startTag("", "mobileCountryCode");
            serializer.text(mobileCountryCode);
            serializer.endTag("", "mobileCountryCode");

            serializer.startTag("", "mobileNetworkCode");
            serializer.text(mobileNetworkCode);
            serializer.endTag("", "mobileNetworkCode");

            serializer.startTag("", "customerCode");
            serializer.text(customerCode);
            serializer.endTag("", "customerCode");

            serializer.endTag("", "otherCompanyDevice");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return serializer;
    }

    /**
     * Auth-code requests always use the AUTH service id. packageName matters only when a login
     * activity has to be shown.
     */
    public void requestAuthCode(SARequestAppInfo.REQUEST_MODE requestMode, String deviceID, String packageName) {
        requestInfo(requestMode, SARequestAppInfo.SERVICE_ID.AUTH, deviceID, packageName);
    }

    /**
     * Check connection to SA service and request information.
     * This checks the state of the service connection
     * before requesting data.
     * If currently bound to the service, it requests data,
     * otherwise it binds to the service first.
     *
     * @param requestMode
     */
    private void requestInfo(SARequestAppInfo.REQUEST_MODE requestMode, SARequestAppInfo.SERVICE_ID serviceId, String deviceID, String packageName) {
        // An empty package name falls back to the plugin package, which startSALoginActivity
        // launches as single-top.
        if (TextUtils.isEmpty(packageName)) {
            Log.d(TAG, "requestInfo() packageName is empty, set GearManager packageName");
            packageName = "com.samsung.android.gearpplugin";
        }
        Log.d(TAG, "requestInfo() starts ... requestMode : " + requestMode + " packageName : " + packageName);
        // Requests are queued only on a device where isSamsungDevice() is true with a signed-in
        // user. Every other case starts the login activity instead.
        if (CommonUtils.isSamsungDevice()) {
            // bind SA Service should be triggered to be connected to the SA server just once.
            if (CommonUtils.isSignedIn(HMApplication.getAppContext())) {
                // A missing callback only causes a log line. The handler binds again when it finds
                // the service or mSACallback missing.
                if (serviceId == SARequestAppInfo.SERVICE_ID.USER_DATA) {
                    if (mSACallBackUserData == null) {
                        Log.e(TAG, "requestInfo() mSACallBackUserData is NULL !!! re-bind SA service!");
                    }
                } else {
                    if (mSACallback == null) {
                        Log.e(TAG, "SCS::requestInfo() mSACallback is NULL !!! re-bind SA service!" + "" + " mIsSABound = " + mIsSABound);
                    }
                }
                // init handler thread
                if (syncHandlerThread == null) {
                    Log.d(TAG, "requestInfo () init syncHandlerThread");
                    syncHandlerThread = new HandlerThread("SA_REQUEST_INFO_THREAD", 5);
                    syncHandlerThread.start();
                }

                if (mReqInfoHandler == null) {
                    Log.d(TAG, "requestInfo () init mReqInfoHandler");
                    mReqInfoHandler = new RequestInfoHandler(syncHandlerThread.getLooper());
                }
                Log.d(TAG, "SCS::requestInfo () send message to ReqInfoHandler, serviceId : " + serviceId);
                // The message carries a retry count of 2 and targets mReqInfoHandler, so
                // sendToTarget queues it on the request thread.
                Message msg = messageForRequestInfo(requestMode, serviceId, deviceID);
                msg.sendToTarget();
            } else {
                startSALoginActivity(deviceID, requestMode, packageName);
            }
        } else {


            startSALoginActivity(deviceID, requestMode, packageName);
        }

    }

    /**
     * Performs one request against the bound service and returns whether it was accepted;
     * RequestInfoHandler retries on false. Mode NOTHING does no work and counts as accepted. The
     * type from getTypeFromReqMode selects access-token handling (0) or auth-code handling (1).
     */
    private boolean handleRequestInfo(SARequestAppInfo.REQUEST_MODE requestMode, SARequestAppInfo.SERVICE_ID serviceId, String deviceID) {
        boolean requestResult = true;

        if (requestMode == SARequestAppInfo.REQUEST_MODE.NOTHING) {
            Log.d(TAG, "handleRequestInfo() wrong requestMode");

        } else {

            int requestType = SARequestAppInfo.getTypeFromReqMode(requestMode);
            Bundle data = new Bundle();
            Log.d(TAG, "handleRequestInfo() requestType : " + requestType);
            switch (requestType) {
                case 0:
                    Log.i(TAG, "SCS::handleRequestInfo() Requesting Access Token, serviceId(" + serviceId + " / " + serviceId.toString() + ")");
                    // Extra fields requested together with the token. checkExpiredToken may add
                    // the saved token to the same Bundle.
                    data.putStringArray("additional", new String[]{"user_id", "login_id", "login_id_type", "mcc", "cc", "api_server_url", "auth_server_url", "device_physical_address_text",
                            "refresh_token"});

                    // checkExpiredToken runs before the request is sent because it adds to the
                    // same Bundle. Registration comes next, so mRegistrationCode belongs to this
                    // service's client.
                    checkExpiredToken(serviceId, data);
                    setRegistrationCode(serviceId);
                    break;
                case 1:
                    data.putStringArray("additional", new String[]{"api_server_url", "auth_server_url"});
                    // Account linking and wearables with the support.samsung.account feature
                    // register as HM, and other wearables as WMS. The feature path also creates
                    // the device security code and passes it with the replacement client values.
                    if (requestMode == SARequestAppInfo.REQUEST_MODE.GET_AUTH_FOR_ACCOUNT_LINKING) {
                        setRegistrationCode(SARequestAppInfo.SERVICE_ID.HM);
                    } else if (StatusUtils.isSupportFeatureWearable(deviceID, "support.samsung.account")) {
                        // New Gear SA Client support
                        setRegistrationCode(SARequestAppInfo.SERVICE_ID.HM);
                        createDSCIfNotExist();

                        // replaceable key & client id & secret
                        data.putString("replaceable_duid", mDeviceSecurityCode);
                        data.putString("replaceable_client_id", "GEAR_SA_CLIENT_ID_PLACEHOLDER");
                        data.putString("replaceable_client_secret", "GEAR_SA_CLIENT_ID_PLACEHOLDER");
                    } else {
                        setRegistrationCode(SARequestAppInfo.SERVICE_ID.WMS);
                    }
                    break;
            }
            // Reset to false, so a thrown RemoteException or NullPointerException (for example
            // from a null proxy) counts as a failure and leads to a retry.
            requestResult = false;
            // USER_DATA never calls the service. It asks the listener to open the user-data socket
            // and reports success.
            if (serviceId == SARequestAppInfo.SERVICE_ID.USER_DATA) {
                mListener.onSetSendingUserDataSocket(deviceID, true);
                requestResult = true;
            } else {

                // requestId encodes both the mode and the service. SACallback decodes both from
                // the id it gets back.
                int requestId = SARequestAppInfo.requestInfoToCode(requestMode, serviceId);

                try {
                    switch (requestType) {
                        case 0:
                            requestResult = mISaService.requestAccessToken(requestId, mRegistrationCode, data);
                            break;
                        case 1:
                            requestResult = mISaService.requestAuthCode(requestId, mRegistrationCode, data);
                            break;
                    }
                } catch (RemoteException | NullPointerException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "SCS::user::handleRequestInfo() result : " + requestResult);
            }
        }
        return requestResult;
    }

    /**
     * Adds the saved token of serviceId as expired_access_token whenever either validity flag is
     * false, even if only the other service's token is invalid. An empty saved token adds nothing.
     */
    private void checkExpiredToken(SARequestAppInfo.SERVICE_ID serviceId, Bundle data) {

        if (!isValid || !isValidWMS) {
            SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(serviceId.getPrefName(), Context.MODE_PRIVATE);

            String savedToken = pref.getString("access_token", "");

            if (TextUtils.isEmpty(savedToken) == false) {
                if (CommonUtils.DEBUGGABLE()) {
                    Log.d(TAG, "SCS::requestInfo() put expired token...token = " + savedToken);
                } else {
                    Log.d(TAG, "SCS::requestInfo() put expired token...token = ####");
                }

                data.putString("expired_access_token", savedToken);
            }
        }

    }

    /**
     * Registers the callback that matches serviceId and stores the returned code in
     * mRegistrationCode. A RemoteException leaves the previous code in place, so the second
     * attempt runs only when the field is null.
     */
    private void setRegistrationCode(SARequestAppInfo.SERVICE_ID serviceId) {
        String clientId = serviceId.getClientId();
        String clientSecret = serviceId.getClientSecret();
        String packageName = HMApplication.getAppContext().getPackageName();
        Log.i(TAG, "RL::SCS::setRegistrationCode() packageName: " + packageName);
        ISACallback isaCallback = (serviceId == SARequestAppInfo.SERVICE_ID.USER_DATA) ? mSACallBackUserData : mSACallback;
        try {
            mRegistrationCode = mISaService.registerCallback(clientId, clientSecret, packageName, isaCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (mRegistrationCode == null) {
            Log.i(TAG, "RL::SCS::setRegistrationCode() get mRegistrationCode again...");
            try {
                mRegistrationCode = mISaService.registerCallback(clientId, clientSecret, packageName, isaCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "RL::SCS::setRegistrationCode() Registration Code = " + mRegistrationCode);
    }

    // handle Token, true : go on to request WMS token
    private boolean handleTokenSuccess(SARequestAppInfo.REQUEST_MODE requestMode, SARequestAppInfo.SERVICE_ID serviceId, Bundle resultData) {
        // Stores the received data, then routes it. BNR requests go to TaskSAAuth's handler with
        // arg1 set to 1; all others notify SCSTokenNotifier and push the tokens on. Returns true
        // only for an HM token when the wearable lacks the support.samsung.account feature.
        Log.d(TAG, "SCS::handleSuccess() serviceId : " + serviceId.toString());
        boolean requestNextToken = false;
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

        // The whole result is written to the preference file of serviceId before any routing, so
        // readers see the new token even for BNR requests.
        SamsungAccountData data = SamsungAccountData.createSADataFromResult(resultData);
        data.writeDataToPreference(serviceId);

        Log.d(TAG, "SCS::handleSuccess() result data : " + data.toString());

        if (requestMode == SARequestAppInfo.REQUEST_MODE.GET_HM_TOKEN_FOR_BNR) {
            Handler handler = TaskSAAuth.getInstance().getHandler();
            Log.d(TAG, "TaskSAAuth handler : " + handler + ", send response message");
            if (handler != null) {
                Message result = handler.obtainMessage(4, 1, 0, resultData);
                handler.sendMessage(result);
            }
        } else {
            new SCSTokenNotifier().onReceivedToken(HMApplication.getAppContext(), resultData.getString(SamsungAccountData.PrefKeyList.ACCESS_TOKEN.toString()));
            boolean supportFeature = StatusUtils.isSupportFeatureWearable(deviceId, "support.samsung.account");
            switch (serviceId) {
                case HM:
                    isValid = true;
                    if (supportFeature) {
                        // With the feature, the HM token alone completes setup. In the all-tokens
                        // mode the setting is turned on, and all three targets are updated.
                        if (requestMode == SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS) {
                            change3GConnectionSettingPrefValue(true);
                            onUpdateUI(true, true, "");
                        }
                        sendTokenToSAPnWMSnCM(true, true, true);
                    } else {
                        // Needs to get WMS Token
                        requestNextToken = true;
                        // Without the feature, SAP and CM get the HM data now, and WMS waits for
                        // its own token, which onReceiveAccessToken requests next.
                        sendTokenToSAPnWMSnCM(true, false, true);
                    }
                    break;
                case WMS:
                    isValidWMS = true;
                    // GET_WMS_TOKEN_FOR_GEAR_STORE requests only push the data to the wearable and
                    // leave the setting unchanged.
                    if (requestMode == SARequestAppInfo.REQUEST_MODE.GET_WMS_TOKEN_FOR_GEAR_STORE) {
                        // Token from Gear store - request for Gear's SA token
                        send3GConnectionSettingToWMS();
                    } else {
                        if (requestMode == SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS) {
                            change3GConnectionSettingPrefValue(true);
                            onUpdateUI(true, true, "");
                        }

                        sendTokenToSAPnWMSnCM(true, true, true);
                    }
                    break;
            }
        }
        Log.e(TAG, "SCS::Receive Token!!!!!! END !!!!!!!!!! requestNextToken : " + requestNextToken + " ==============");
        return requestNextToken;
    }


    // handle failure
    private void handleTokenFailure(SARequestAppInfo.REQUEST_MODE requestMode, Bundle resultData) {


        // BNR failures go to TaskSAAuth's handler with arg1 set to -1 and the raw result. Other
        // failures are logged and then handled by mode.
        if (requestMode == SARequestAppInfo.REQUEST_MODE.GET_HM_TOKEN_FOR_BNR) {
            Handler handler = TaskSAAuth.getInstance().getHandler();
            Log.d(TAG, "TaskSAAuth handler : " + handler + ", send response message");
            if (handler != null) {
                Message result = handler.obtainMessage(4, -1, 0, resultData);
                handler.sendMessage(result);
            }
        } else {
            String error = resultData.getString("error_code");
            String errorMsg = resultData.getString("error_message");
            Log.d(TAG, "SCS::handleFailure() : requestMode (" + requestMode + ") error : " + error + ", errorMsg : " + errorMsg);
            Log.d(TAG, "SCS::handleFailure() errorCode = " + error + " normally change SCS Setting value to false ");

            // The callback stays registered for error SAC_0501 and is released for any other
            // error.
            if (!"SAC_0501".equals(error)) {
                release(mRegistrationCode);
            } else {
                Log.e(TAG, "SCS::handleFailure() no need to change SCS setting value in the SAC_0501 error case");
            }

            switch (requestMode) {
                // The wearable gets MGR_ACCOUNT_INFO_RES with failure and code 8.
                case GET_WMS_TOKEN_FOR_GEAR_STORE:
                    // Send the message to WMS for token failure
                    String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                    Log.e(TAG, "GS::handleFailure() errorCode " + error + " occured, send the message(fail to get the token) to WMS");
                    JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_ACCOUNT_INFO_RES, "failure", 8, deviceId);
                    JSONSender.getInstance().sendSecureMessage(json.toString());
                    break;
                case GET_TOKEN_ALL_FOR_SCS:
                    // A failed all-tokens request turns the setting off, force-sends that state
                    // and shows the error code in the UI. Other modes need no further step.
                    change3GConnectionSettingPrefValue(false);
                    forceSendTokenToSAPnWMSnCM(true, true, true);
                    onUpdateUI(false, true, error);
                    break;
            }
        }
    }


    /**
     * Stores the lock result in scs_pref_RL as a string and broadcasts it under the
     * permission-protected action. reason is added as a string or an int extra, depending on its
     * runtime type, and left out when absent.
     */
    public void handleReactivationSetResponse(JSONObject data) {
        String result = (String) JSONUtil.fromJSON(data, "result");
        Object reason = JSONUtil.fromJSON(data, "reason");
        Log.d(TAG, "RL::SCS::handleReactivationSetResponse()::result = " + result + ", reason = " + reason);

        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("scs_pref_RL", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        if ("success".equals(result)) {
            edit.putString("reactivation_lock_setting_value", "true");
        } else {
            edit.putString("reactivation_lock_setting_value", "false");
        }
        edit.apply();

        Intent uhmIntent = new Intent(ACTION_GEAR_SET_LOCK_COMPLETED);
        uhmIntent.putExtra("result", result);
        if (reason != null) {
            if (reason instanceof String) {
                String resultReason = (String) reason;
                uhmIntent.putExtra("reason", resultReason);
            } else {
                Integer resultReason = (Integer) reason;
                uhmIntent.putExtra("reason", resultReason.intValue());
            }
        }
        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), uhmIntent, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");
    }

    public void handleReactivationUnlockResponse(JSONObject data) {
        String result = (String) JSONUtil.fromJSON(data, "result");
        Object reason = JSONUtil.fromJSON(data, "reason");
        Log.d(TAG, "RL::SCS::handleReactivationUnlockResponse()::result = " + result + ", reason = " + reason);

        // Only a successful unlock changes the stored value. It becomes false normally, or true
        // when the request asked to keep the setting, after which the keep flag is reset.
        if ("success".equals(result)) {
            SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("scs_pref_RL", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            if (!mKeepSettingValue) {
                edit.putString("reactivation_lock_setting_value", "false");
            } else {
                edit.putString("reactivation_lock_setting_value", "true");
                mKeepSettingValue = false;
            }

            edit.apply();
        }
        Intent uhmIntent = new Intent(ACTION_GEAR_UNLOCK_COMPLETED);
        uhmIntent.putExtra("result", result);
        if (reason != null) {
            if (reason instanceof String) {
                String resultReason = (String) reason;
                uhmIntent.putExtra("reason", resultReason);
            } else {
                Integer resultReason = (Integer) reason;
                uhmIntent.putExtra("reason", resultReason.intValue());
            }
        }
        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), uhmIntent, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");
    }

    /**
     * Acts only when deviceId is the connected wearable. It first sends the device security code
     * to the wearable, then asks for an auth code for the wearable login.
     */
    private void handleSALoginForAuthCode(String deviceId) {
        String connected = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        Log.d(TAG, "GS::handleSamsungAccountLogin() connected DeviceId : " + connected);
        if (connected != null && connected.equals(deviceId)) {
            Log.d(TAG, "GS::handleSamsungAccountLogin() deviceId check is passed, proceed to request authcode");
            // check deviceSecurityCode in here
            handleDeviceSecurityCode();
            requestAuthCode(SARequestAppInfo.REQUEST_MODE.GET_AUTH_FOR_GEAR_SA_LOGIN, deviceId, null);
        }
    }

    public void handleAccountInfoRequest(String deviceId) {
        String connected = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        Log.d(TAG, "GS::handleAccountInfoRequest() connected DeviceId : " + connected);

        // Requests from a wearable other than the connected one are ignored.
        if (connected != null && connected.equals(deviceId)) {
            if (!CommonUtils.isSignedIn(HMApplication.getAppContext())) {
                Log.d(TAG, "GS::handleAccountInfoRequest() SA is not signed or non samsung device case");
                boolean sendNeedToLogin = true;
                // On devices where isSamsungDevice() is false, a saved WMS token is enough, and
                // the need-to-login failure (code 1) is not sent.
                if (!CommonUtils.isSamsungDevice()) {

                    SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("scs_pref_WMS", Context.MODE_PRIVATE);
                    String savedToken = pref.getString("access_token", null);
                    if (TextUtils.isEmpty(savedToken) == false) {
                        Log.d(TAG, "GS::handleAccountInfoRequest() WMS token exists, ");
                        sendNeedToLogin = false;
                    }
                }
                // Whether or not the failure was sent, the WMS token is still requested
                // afterwards, with connectType 2.
                if (sendNeedToLogin) {
                    Log.d(TAG, "GS::handleAccountInfoRequest() SA signing is needed, send message to WMS");
                    JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_ACCOUNT_INFO_RES, "failure", 1, deviceId);
                    JSONSender.getInstance().sendSecureMessage(json.toString());

                }
            }
            // request the token for the Wearable Device
            requestWearableToken(SARequestAppInfo.REQUEST_MODE.GET_WMS_TOKEN_FOR_GEAR_STORE, 2);
        }
    }


    /**
     * Starts the account-linking activity in the plugin package, with the auth code and auth URL
     * in a nested bundle. The screen is woken before the launch and the keyguard dismissed after
     * it; launch errors are only logged.
     */
    private void startAccountLinkingActivity(String authCode, String authURL) {
        Bundle bundle = new Bundle();
        bundle.putString("ACCOUNTLINKING_AUTH_CODE_KEY", authCode);
        bundle.putString("ACCOUNTLINKING_AUTH_SERVER_URL_KEY", authURL);
        Intent intent = new Intent();
        intent.setAction("com.samsung.android.gearOplugin.ACTION_LAUNCH_LINKING");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_AUTH_REQUEST", bundle);
        CommonUtils.wakeUpScreen(HMApplication.getAppContext());
        intent.setComponent(new ComponentName("com.samsung.android.gearpplugin", "com.samsung.android.gearoplugin.activity.accountlinking.AccountLinkingActivity"));
        Log.d(TAG, "startAccountLinkingActivity() account linking intent : " + intent);
        try {
            HMApplication.getAppContext().startActivity(intent);
            CommonUtils.wakeUpScreenWithDismissKeyguard(HMApplication.getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startSALoginActivity(String deviceId, SARequestAppInfo.REQUEST_MODE requestMode, String packageName) {

        // Skipped while is_showing_sa_login is set in scs_pref_WMS, so no second login activity is
        // started while one is marked as showing.
        boolean isShowSaLogin = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("scs_pref_WMS", Context.MODE_PRIVATE).getBoolean("is_showing_sa_login", false);
        Log.d(TAG, "startSALoginActivity() isShowSaLogin : " + isShowSaLogin);
        if (!isShowSaLogin) {
            Intent testPlugin = new Intent();
            int code = SARequestAppInfo.requestModeToCode(requestMode);
            // The plugin package gets a single-top launch. Any other caller gets a cleared task.
            if (TextUtils.equals("com.samsung.android.gearpplugin", packageName)) {
                testPlugin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            } else {
                testPlugin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                  | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            testPlugin.putExtra("deviceId", deviceId);
            // requestCode carries the mode as encoded by requestModeToCode.
            testPlugin.putExtra("requestCode", code);
            testPlugin.setComponent(new ComponentName("com.samsung.android.gearpplugin", "com.samsung.android.gearoplugin.activity.HMSALoginActivity"));
            try {
                Log.d(TAG, "startSALoginActivity() launch HMSALoginActivity..");
                HMApplication.getAppContext().startActivity(testPlugin);
                CommonUtils.wakeUpScreenWithDismissKeyguard(HMApplication.getAppContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records where the wearable login request came from before handling it, because
     * handleDeviceSecurityCode reads that origin back.
     */
    public void handleSamsungAccountLogin(String msg_from, String deviceId) {
        Log.d(TAG, "handleGeneralMessageRequest() starts");
        setRequestFrom(msg_from);
        handleSALoginForAuthCode(deviceId);

    }

    /**
     * One-shot flag: when it is true, it is cleared as it is read, so exactly one sign-in
     * broadcast skips the auth-code request.
     */
    private boolean checkSALoginDisableFlag() {
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("scs_pref_WMS", Context.MODE_PRIVATE);
        boolean flag = pref.getBoolean("disable_sa_login_broadcast", false);
        Log.d(TAG, "checkSALoginDisableFlag() flag : " + flag + ", this flag is one-time(volatile)");
        if (flag) {
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("disable_sa_login_broadcast", false);
            edit.apply();
        }
        return flag;
    }

    private void setRequestFrom(String from) {
        mRequestFrom = from;
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("scs_pref_WMS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("from", mRequestFrom);
        edit.apply();
    }

    /**
     * Returns the cached origin and loads it from the preference only when the field is null. The
     * stored copy is cleared on every call but the field is kept, so after setRequestFrom(x) every
     * later call returns x until a new origin is set.
     */
    public String getRequestFrom() {
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("scs_pref_WMS", Context.MODE_PRIVATE);
        if (mRequestFrom == null) {
            mRequestFrom = pref.getString("from", "");
        }
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("from", "");
        edit.apply();
        Log.d(TAG, "getRequestFromOnce() return mRequestFrom and clear pref: " + mRequestFrom);
        return mRequestFrom;
    }

    /**
     * Returns the device security code. On devices where isSamsungDevice() is true, a random code
     * is created on first use and persisted in scs_pref_WMS. Other devices use IMEI: plus the
     * telephony device id, kept only in the field. The result is an empty string when no code is
     * available.
     */
    public String createDSCIfNotExist() {
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("scs_pref_WMS", Context.MODE_PRIVATE);
        String code = "";
        if (CommonUtils.isSamsungDevice()) {

            boolean isCreated = pref.getBoolean(WMS_PREF_IS_DSC_CREATED, false);
            Log.d(TAG, "createDSCIfNotExist() starts with samsung device case ... isCreated : " + isCreated);
            if (!isCreated) {
                if (CommonUtils.isSamsungDevice()) {
                    SecureRandom rand = new SecureRandom();
                    // Four random numbers from 10000000 to 99999999 are joined together. Each has
                    // exactly eight digits, so the code always has 32 digits.
                    for (int i = 0; i < 4; i++) {
                        int value = 10000000 + rand.nextInt(90000000);
                        code += value;
                    }
                }
                if (!TextUtils.isEmpty(code)) {
                    if (CommonUtils.DEBUGGABLE()) {
                        Log.d(TAG, "createDeviceSecurityCode() new created code : " + code);
                    }
                    mDeviceSecurityCode = code;
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putBoolean(WMS_PREF_IS_DSC_CREATED, true);
                    edit.putString(WMS_PREF_DSC_CODE, code);
                    edit.apply();
                } else {
                    Log.d(TAG, "createDSCIfNotExist() code is null, should try to create dsc next time ...");
                }

            } else {
                // Once a code exists, a non-empty field takes precedence over the stored copy. An
                // empty stored copy only causes a log line.
                if (!TextUtils.isEmpty(mDeviceSecurityCode)) {
                    code = mDeviceSecurityCode;
                } else {
                    code = pref.getString(WMS_PREF_DSC_CODE, "");
                    if (TextUtils.isEmpty(code)) {
                        Log.d(TAG, "createDSCIfNotExist() it is unexpected error, code should have certain value");
                    }
                }
            }
        } else {

            if (!TextUtils.isEmpty(mDeviceSecurityCode)) {
                code = mDeviceSecurityCode;
            } else {
                // get IMEI and use it as the DSC code
                TelephonyManager mgr = (TelephonyManager) HMApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                String imei = "";
                // Without a TelephonyManager, the stored device_physical_address_text is used
                // instead. A null or empty id leaves the code empty.
                if (mgr != null) {
                    imei = mgr.getDeviceId();
                } else {
                    imei = pref.getString("device_physical_address_text", "");
                }
                if (!TextUtils.isEmpty(imei)) {
                    code = "IMEI:" + imei;
                    mDeviceSecurityCode = code;
                }
            }
        }
        return code;
    }

    /**
     * Resets the created flag so the next createDSCIfNotExist makes a new code; the field becomes
     * empty rather than null. It runs after every auth-code result and on request timeout.
     */
    public void clearDeviceSecurityCode() {
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("scs_pref_WMS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(WMS_PREF_IS_DSC_CREATED, false);
        edit.putString(WMS_PREF_DSC_CODE, "");
        edit.apply();
        mDeviceSecurityCode = "";
    }

    /**
     * Makes sure a code exists, then sends it to the wearable as the reply to the login request.
     * The reply goes to the stored origin, or to GEAR_SA_CLIENT_APPNAME when none is stored, with
     * the signed-in state. Returns the code field as sent.
     */
    public String handleDeviceSecurityCode() {
        Log.d(TAG, "handleDeviceSecurityCode() starts... dsc code should be sent only there is the request from Gear");
        createDSCIfNotExist();
        String requestFrom = getRequestFrom();
        if (TextUtils.isEmpty(requestFrom)) {
            Log.d(TAG, "handleDeviceSecurityCode() currently DSC code is requested from Gear SA Client package");
            requestFrom = GEAR_SA_CLIENT_APPNAME;
        }
        JSONObject sendObject = JSONUtil.toJSONForGeneral(JSONUtil.HMMessage.MGR_APP_MESSAGE_DELIVERY_RES,
                JSONUtil.HMMessage.MGR_GENERAL_MESSAGE_SAMSUNG_ACCOUNT_LOGIN,
                requestFrom, mDeviceSecurityCode,
                CommonUtils.isSignedIn(HMApplication.getAppContext()));
        JSONSender.getInstance().sendSecureMessage(sendObject.toString());

        return mDeviceSecurityCode;
    }

    /**
     * Only records in scs_pref_HM that the wearable answered the setting request. The returned
     * access token is just logged, and only in debuggable builds.
     */
    public void handle3GConnectionSettingResponse(JSONObject data, String deviceID) {
        Log.d(TAG, "SCS::////////////////////////////////////////////////////////////////////");
        Log.d(TAG, "SCS::handle3GConnectionSettingResponse()");


        String accessToken = (String) JSONUtil.fromJSON(data, "wearable_AccessToken");
        if (CommonUtils.DEBUGGABLE()) {
            Log.d(TAG, "SCS::handle3GConnectionSettingResponse() Response from WMS : " + "accessToken = " + accessToken);
        }

        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("scs_pref_HM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("is_send_scs_setting", "true");
        edit.apply();
    }

    /**
     * Clears every key in both files, including the setting value, the country-code found flag and
     * the registration flag, so those steps run again later.
     */
    public void clearSCSPref() {
        Log.d(TAG, "clearSCSPref() starts..");
        SharedPreferences scsPrefHM = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("scs_pref_HM", Context.MODE_PRIVATE);
        SharedPreferences.Editor scsPrefEditHM = scsPrefHM.edit();
        scsPrefEditHM.clear();
        scsPrefEditHM.apply();

        SharedPreferences scsPrefWMS = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("scs_pref_WMS", Context.MODE_PRIVATE);
        SharedPreferences.Editor scsPrefEditWMS = scsPrefWMS.edit();
        scsPrefEditWMS.clear();
        scsPrefEditWMS.apply();


    }


    /**
     * Serialises requests to the service: at most one is in flight while is_paused is true, and
     * the rest wait in pending. popRequest, called from the service connection, the retry runnable
     * and mPauseTimer, moves the queue on.
     */
    private class RequestInfoHandler extends Handler {
        /**
         * Accessed under the handler's monitor. Entries are copies made with Message.obtain,
         * because the looper recycles each message after handleMessage returns.
         */
        private volatile Deque<Message> pending = new LinkedList<>();
        /**
         * True while a request is with the service or waiting for a bind. Only popRequest clears
         * it.
         */
        private volatile boolean is_paused = false;

        public RequestInfoHandler(Looper looper) {
            super(looper);
        }

        /**
         * Un-pauses, cancels the pause timer and posts the head of pending at the front of the
         * message queue. It returns false when nothing is pending, which popAndReleaseRequest
         * takes as the signal to shut down.
         */
        public synchronized boolean popRequest() {
            boolean has_next = false;
            Log.d(TAG, "RequestInfoHandler.popRequest() pop one request from queue, count : " + pending.size());
            is_paused = false;
            removeCallbacks(mPauseTimer);
            if (!pending.isEmpty()) {
                sendMessageAtFrontOfQueue(pending.poll());
                has_next = true;
            }
            return has_next;
        }

        /**
         * Adds a copy at the head, so a retried or follow-up request runs before older waiting
         * ones.
         */
        public synchronized void pushRequestToFirst(Message msg) {
            pending.addFirst(Message.obtain(msg));
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                Log.d(TAG, "SCS::RequestInfoHandler.handleMessage() msg is null, can't do anything");
                return;
            }
            Log.d(TAG, "SCS::RequestInfoHandler.handleMessage() handle requestInfo requests... isPaused : " + is_paused + " queue : " + pending.size());

            SARequestAppInfo.REQUEST_MODE reqMode = null;
            SARequestAppInfo.SERVICE_ID serviceId = null;
            String deviceID = null;
            Bundle data = null;
            int retry = -1;

            try {
                data = msg.getData();
                // The casts expect the enum values messageForRequestInfo put in. A value of
                // another type drops the message without pausing the handler.
                reqMode = (SARequestAppInfo.REQUEST_MODE) data.getSerializable("requestMode");
                serviceId = (SARequestAppInfo.SERVICE_ID) data.getSerializable("serviceId");
                deviceID = data.getString("deviceId");
                // A missing retry reads as 0, so such a message gets no retries.
                retry = data.getInt("retry");
            } catch (ClassCastException e) {
                e.printStackTrace();
                Log.d(TAG, "SCS::RequestInfoHandler.handleMessage() unexcpected error occured, reqMode or serviceId is something wrong");
                return;
            }
            // When not paused, this message becomes the one in flight. When paused, it is queued
            // unless a message with the same mode and service is already waiting.
            if (!is_paused) {
                boolean ret = false;
                is_paused = true;
                // All three conditions must hold. After a disconnect the proxy is null, and the
                // request takes the rebind path below.
                if (mISaService != null && mSACallback != null && mIsSABound) {
                    ret = handleRequestInfo(reqMode, serviceId, deviceID);
                    // Retry trace with the initial count of 2: a failure stores 1 and reruns after
                    // one second, a second failure stores 0, and a third failure waits for
                    // mPauseTimer. A request is therefore tried at most three times.
                    if (!ret && retry > 0) {
                        retry -= 1;
                        Log.d(TAG, "SCS::RequestInfoHandler.handleMessage() ret is false, check retry : " + retry);

                        data.putInt("retry", retry); // decrease the retry count
                        msg.setData(data);
                        pushRequestToFirst(msg);

                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                popAndReleaseRequest();
                            }
                        }, 1000);// for retry wait 1sec
                    } else {
                        // After an accepted request, the callback normally moves the queue on. If
                        // no result comes within 30 seconds, mPauseTimer releases the callback and
                        // moves on.
                        postDelayed(mPauseTimer, 30000);// wait for 0.5 min. if there is no request in the timer, unbindService
                    }
                } else {

                    Log.d(TAG, "SCS::RequestInfoHandler.handleMessage() SA service is unbound, re-bind service");
                    // The message goes back to the head and the bind starts. onServiceConnected
                    // calls popRequest, which cancels this 10-second timer and reruns the message;
                    // if the bind has not completed by then, the timer pops the message again.
                    postDelayed(mPauseTimer, 10000);
                    pushRequestToFirst(msg);
                    Log.d(TAG, "SCS::RequestInfoHandler.handleMessage() queue size check : " + pending.size() + " should be one.");
                    bindSAService();
                }
            } else {
                synchronized (this) {
                    Iterator<Message> iter = pending.iterator();
                    while (iter.hasNext()) {
                        Message tempMsg = iter.next();
                        Bundle tempData = tempMsg.getData();
                        SARequestAppInfo.REQUEST_MODE tempMode = (SARequestAppInfo.REQUEST_MODE) tempData.getSerializable("requestMode");
                        SARequestAppInfo.SERVICE_ID tempId = (SARequestAppInfo.SERVICE_ID) tempData.getSerializable("serviceId");
                        // Duplicates are matched on mode and service only. The device id and retry
                        // count are ignored, so a second request with the same mode and service
                        // for another device is dropped.
                        if (reqMode != null && reqMode.equals(tempMode) && serviceId != null && serviceId.equals(tempId)) {
                            Log.d(TAG, "SCS::RequestInfoHandler.handleMessage() mode : Message(" + reqMode + " id : " + serviceId + ") is already added to the queue");
                            return;
                        }
                    }
                    pending.offer(Message.obtain(msg));
                }
            }

        }
    }

    /**
     * Fires when no result arrives in time. It unregisters the callback, discards the device
     * security code, then runs the next request or shuts the queue down.
     */
    private Runnable mPauseTimer = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "SCS::mPauseTimer.run() can't receive token or authcode request ...");
            release(mRegistrationCode);
            clearDeviceSecurityCode();
            popAndReleaseRequest();
        }
    };

    /**
     * Make a Message for RequestHandler
     *
     * @param requestMode
     * @param serviceId
     * @return
     */
    public Message messageForRequestInfo(SARequestAppInfo.REQUEST_MODE requestMode, SARequestAppInfo.SERVICE_ID serviceId, String deviceId) {
        // Requires mReqInfoHandler to exist, since the message is obtained from it and targets it.
        Message msg = mReqInfoHandler.obtainMessage(REQUEST_INFO_MSG);
        Bundle data = new Bundle();
        data.putSerializable("requestMode", requestMode);
        data.putSerializable("serviceId", serviceId);
        data.putString("deviceId", deviceId);
        data.putInt("retry", 2); // for retry
        msg.setData(data);
        return msg;
    }

    /**
     * Close REQUEST_INFO_THREAD
     */
    public void closeHandlerThread() {
        // quitSafely, available from API 18, lets messages that are already due run before the
        // looper stops. quit on older levels drops them.
        if (syncHandlerThread != null && syncHandlerThread.isAlive()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                syncHandlerThread.quitSafely();
            } else {
                syncHandlerThread.quit();
            }
            syncHandlerThread = null;
        }
    }

    /**
     * The order matters: accessTokenUpdate writes every name except the last one, userId.
     */
    public String[] tokenJSONField = {"access_token",
            "token_type",
            "access_token_expires_in",
            "refresh_token",
            "refresh_token_expires_in",
            "userId"};

    /**
     * <p>
     * Samsung Account Service Callback
     * when there's a result, receive it
     * <p>
     * and send to host (if success)
     */
    private class SACallback extends ISACallback.Stub {

        @Override
        public void onReceiveChecklistValidation(int requestID, boolean isSuccess, Bundle resultData) throws RemoteException {

        }

        @Override
        public void onReceiveDisclaimerAgreement(int requestID, boolean isSuccess, Bundle resultData) throws RemoteException {

        }

        @Override
        public void onReceiveAccessToken(int requestID, boolean isSuccess, Bundle resultData) throws RemoteException {
            // Runs on a binder thread, not the request thread. The service id and mode are decoded
            // from requestID, the value requestInfoToCode built.
            Log.e(TAG, "SCS::GS::Receive Token!!!!!!!! START !!!!!!!!  =================================================");
            boolean requestNextToken = false;
            SARequestAppInfo.SERVICE_ID serviceId = SARequestAppInfo.serviceIdFromCode(requestID);
            SARequestAppInfo.REQUEST_MODE requestMode = SARequestAppInfo.requestModeFromCode(requestID);
            Log.e(TAG, "SCS::GS::onReceiveAccessToken() ServiceId : " + serviceId.toString() + " requestMode : " + requestMode.toString() + ", isSuccess = " + isSuccess);
            if (isSuccess) {
                sendTestModeLog("** succeed in getting the token");
                requestNextToken = handleTokenSuccess(requestMode, serviceId, resultData);
                // Here the callback is released only after success. For failures,
                // handleTokenFailure decides.
                release(mRegistrationCode);
            } else {
                handleTokenFailure(requestMode, resultData);
            }
            if (requestNextToken) {
                Log.d(TAG, "SCS::onReceiveAccessToken() request WMS token");
                // The WMS follow-up goes to the head of pending with a null device id.
                // popAndReleaseRequest below then runs it at once, while the service is still
                // bound.
                if (mReqInfoHandler != null) {
                    Message msg = messageForRequestInfo(requestMode, SARequestAppInfo.SERVICE_ID.WMS, null);
                    mReqInfoHandler.pushRequestToFirst(msg);// push to front of queue to request wms token
                }
            }
            popAndReleaseRequest(); // pop and release from the handler queue if the pending queue is empty
        }

        @Override
        public void onReceivePasswordConfirmation(int requestID, boolean isSuccess, Bundle resultData) throws RemoteException {

        }

        @Override
        public void onReceiveAuthCode(int requestID, boolean isSuccess, Bundle resultData) throws RemoteException {
            Log.e(TAG, "RL::SCS::onReceiveAuthCode() Receive AuthCode!!!!!!!!!!!!!!!! isSuccess = " + isSuccess);
            SARequestAppInfo.REQUEST_MODE requestMode = SARequestAppInfo.requestModeFromCode(requestID);
            Log.e(TAG, "SCS::GS::onReceiveAuthCode()  requestMode : " + requestMode.toString() + ", isSuccess = " + isSuccess);

            if (isSuccess) {
                String authcode = resultData.getString("authcode");
                if (CommonUtils.DEBUGGABLE()) {
                    Log.e(TAG, "RL::SCS::onReceiveAuthCode()::authcode = " + authcode);
                }

                String auth_server_url = resultData.getString("auth_server_url");
                String api_server_url = resultData.getString("api_server_url");
                Log.d(TAG, "SCS::onReceiveAuthCode() api/auth url result from the server, auth_server_url : " + auth_server_url + " api_server_url : " + api_server_url);

                if (!TextUtils.isEmpty(authcode)) {
                    // Index 0 derives the API URL from the auth code and index 1 the auth URL.
                    // Either one replaces the returned value when it is non-empty and different.
                    String get_api_url = SamsungAccountUtils.getServerUrlFromToken(0, authcode);
                    String get_auth_url = SamsungAccountUtils.getServerUrlFromToken(1, authcode);

                    // The derived url is empty until a sign-in has stored one: the returned url is kept then.
                    if (!TextUtils.isEmpty(get_api_url) && !TextUtils.equals(api_server_url, get_api_url)) {
                        Log.d(TAG, "onReceiveAuthCode() different url compared with url from token prefix rule, it is unexpected case ... set the value with prefix rules");
                        api_server_url = get_api_url;
                    }
                    if (!TextUtils.isEmpty(get_auth_url) && !TextUtils.equals(auth_server_url, get_auth_url)) {
                        Log.d(TAG, "onReceiveAuthCode() different url compared with url from token prefix rule, it is unexpected case ... set the value with prefix rules");
                        auth_server_url = get_auth_url;
                    }
                }

                Log.d(TAG, "SCS::onReceiveAuthCode() api/auth url result from the server, auth_server_url : " + auth_server_url + " api_server_url : " + api_server_url);

                // The login id is what authResponseProcess receives as its userid argument.
                String login_id = CommonUtils.getSALoginID(HMApplication.getAppContext());

                String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                Log.d(TAG, "onReceiveAuthCode() is deviceID empty? : " + TextUtils.isEmpty(deviceID));

                authResponseProcess(requestMode, deviceID, authcode, auth_server_url, api_server_url, login_id);

                release(mRegistrationCode);
            } else {
                String error = resultData.getString("error_code");
                Log.e(TAG, "SCS::onReceiveAuthCode() can't get the authcode, reason : " + error);
                // As with tokens, error SAC_0501 keeps the callback registered.
                if (!"SAC_0501".equals(error)) {
                    release(mRegistrationCode);
                }
            }
            // Every auth-code result, success or failure, discards the device security code, then
            // runs the next request or shuts the queue down.
            clearDeviceSecurityCode();
            popAndReleaseRequest();
        }

        @Override
        public void onReceiveSCloudAccessToken(int requestID, boolean isSuccess, Bundle resultData) throws RemoteException {
        }
    }

    /**
     * Service connection
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The fields are set before popRequest so the resumed message sees a bound service and
            // a callback. If destroy already dropped the handler, the new binding is undone at
            // once.
            Log.d(TAG, "mServiceConnection.onServiceConnected() SA service is bound");
            mIsSABound = true;
            mISaService = ISAService.Stub.asInterface(service);
            mSACallback = new SACallback();

            if (mReqInfoHandler != null) {
                mReqInfoHandler.popRequest();
            } else {
                Log.d(TAG, "mServiceConnection.onServiceConnected() mReqInfoHandler should not be null, ** unexpected situation so close handler thread");
                closeHandlerThread();
                unbindService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "SCS::Service Disconnected");
            // The handler sees the missing proxy on its next message and binds again.
            mIsSABound = false;
            mISaService = null;
            mSACallback = null;
        }
    };

    /**
     * True only between an unlock request that keeps the setting and the successful unlock
     * response that consumes it.
     */
    private boolean mKeepSettingValue = false;
    private final BroadcastReceiver mSCSEventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            Log.d(TAG, "SA::SCS::mSCSEventReceiver.onReceive() action = " + intent.getAction());

            String action = intent.getAction();
            // A null action is ignored. Registered actions without a case, such as
            // Change_Token_Mode, fall through the switch and the sign-out check with no effect.
            if (action == null) {
                return;
            }
            String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

            switch (action) {
                case ACTION_SA_SIGNIN_COMPLETED_FROM_OOS:
                case ACTION_SA_SIGNIN_COMPLETED:
                case ACTION_SA_RESIGNIN_COMPLETED_FROM_OOS:
                case ACTION_SA_RESIGNIN_COMPLETED:
                    if (mListener != null) {
                        // On sign-in or re-sign-in, the listener is told SA is ready. Wearables
                        // with the support.samsung.account feature get a new auth code unless the
                        // one-shot disable flag was set.
                        mListener.onSAReady();
                    }
                    // check whether linked Gear supports Gear SA Client
                    boolean supportFeature = StatusUtils.isSupportFeatureWearable(deviceID, "support.samsung.account");

                    Log.d(TAG, "mSCSEventReceiver.onReceive() SA is signed in, supports SA Login feature : " + supportFeature);
                    if (supportFeature) {
                        if (!checkSALoginDisableFlag()) {
                            requestAuthCode(SARequestAppInfo.REQUEST_MODE.GET_AUTH_FOR_GEAR_SA_LOGIN, deviceID, null);

                        }
                    }
                    break;
                case ACTION_SA_SIGNOUT_COMPLETED_FROM_OOS:
                case ACTION_SA_SIGNOUT_COMPLETED:
                case ACTION_SA_REGISTRATION_CANCELLED_FROM_OOS:
                case ACTION_SA_REGISTRATION_CANCELLED:
                    // If any account of this type remains, the broadcast is ignored completely,
                    // including the logout message after the switch.
                    AccountManager accountMgr = AccountManager.get(context);
                    if (accountMgr != null) {
                        Account[] accountArr = accountMgr.getAccountsByType(SAMSUNG_ACCOUNT_PACKAGE);
                        if (accountArr != null && accountArr.length > 0) {
                            return;
                        }
                    }
                    // Sign-out order: the setting goes off, and the off state is force-sent while
                    // the account data still exists. Call forwarding is told next, then both
                    // preference files are wiped, and the setting is stored again as false because
                    // clearSCSPref removed it.
                    change3GConnectionSettingPrefValue(false);
                    onUpdateUI(false, true, "");
                    forceSendTokenToSAPnWMSnCM(true, true, true);
                    if (CallforwardingUtil.isSupportedAutoCallforward(context, deviceID)) {
                        CFJSONReceiver.getInstance().handleSASignout();
                    }
                    clearSCSPref();
                    SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("scs_pref_HM", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();
                    String value = String.valueOf(false);
                    edit.putString("scs_setting_value", value);
                    edit.apply();
                    break;
                case "scs_setting_value_false":
                    Log.d(TAG, "SCS:: SA controller got broadcast - change scs setting value to false");
                    change3GConnectionSettingPrefValue(false);
                    break;
            }
            // Only real sign-outs notify the wearable, not cancelled registrations. Feature
            // wearables get a plain logout message; others get a setting message with empty
            // account fields after the sent flag is reset.
            if (action.equals(ACTION_SA_SIGNOUT_COMPLETED_FROM_OOS) || action.equals(ACTION_SA_SIGNOUT_COMPLETED)) {

                if (StatusUtils.isSupportFeatureWearable(deviceID, "support.samsung.account")) {
                    JSONObject senderObject = JSONUtil.toJSONForGeneral(JSONUtil.HMMessage.MGR_HOST_MESSAGE_DELIVERY_REQ,
                            JSONUtil.HMMessage.MGR_GENERAL_MESSAGE_SAMSUNG_ACCOUNT_LOGOUT, null);
                    JSONSender.getInstance().sendNotSecureMessage(senderObject.toString());
                } else {

                    SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("sa_account_status_info", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putBoolean("sa_is_send_logout_msg", false);
                    edit.apply();
                    sendSALogOutMessageToWMS(null, "sa_is_send_logout_msg");
                }
            }

        }
    };

    /**
     * Checks the saved WMS token and requests a new one if it is invalid
     */
    class CheckValidationThreadWMS extends Thread {
        private String savedToken = null;
        private String api_server_url = null;
        private SARequestAppInfo.REQUEST_MODE requestMode;

        /**
         * Daemon thread that validates the saved WMS token over the network. An invalid token
         * leads to a request for a new WMS token. A valid one leads to a data push for store
         * requests, or to the setting being turned on in the all-tokens mode.
         */
        public CheckValidationThreadWMS(SARequestAppInfo.REQUEST_MODE mode, String token, String url) {
            savedToken = token;
            api_server_url = url;
            requestMode = mode;
            setDaemon(true);
            if (CommonUtils.DEBUGGABLE()) {
                Log.d(TAG, "SCS::GS::CheckValidationThreadWMS() requestMode = " + requestMode + " token = " + token + ", url = " + url);
            } else {
                Log.d(TAG, "SCS::CheckValidationThreadWMS() requestMode = " + requestMode + " token = ####, url = " + url);
            }
        }

        @Override
        public void run() {
            Log.i(TAG, "CheckValidationThreadWMS Start...");
            try {
                isValidWMS = SamsungAccountUtils.getUserIdAndTokenValidation(HMApplication.getAppContext(), savedToken, api_server_url, SARequestAppInfo.SERVICE_ID.WMS);
                Log.d(TAG, "SCS::GS::CheckValidationThreadWMS.run() isValidWMS = " + isValidWMS);
                if (!isValidWMS) {
                    requestInfo(requestMode, SARequestAppInfo.SERVICE_ID.WMS, null, null);
                } else if (requestMode == SARequestAppInfo.REQUEST_MODE.GET_WMS_TOKEN_FOR_GEAR_STORE) {
                    send3GConnectionSettingToWMS();
                } else if (requestMode == SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS) {
                    Log.d(TAG, "SCS::CheckValidationThreadWMS.run() WMStoken is valid, change SCS Setting value to true");
                    change3GConnectionSettingPrefValue(true);
                    sendTokenToSAPnWMSnCM(true, true, true);
                    onUpdateUI(true, true, "");
                }
            } catch (Exception e) {
                // Any exception ends the thread with only a log line, leaving isValidWMS as last
                // assigned.
                Log.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * Checks the saved HM (and WMS) tokens and refreshes or requests them if invalid
     */
    class CheckValidationThread extends Thread {
        private String savedToken = null;
        private String api_server_url = null;
        /**
         * Opened when the thread object is created, on the caller's thread.
         */
        SharedPreferences prefWMS = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("scs_pref_WMS", Context.MODE_PRIVATE);
        private SARequestAppInfo.REQUEST_MODE requestMode;

        /**
         * Daemon thread that checks the HM token, then the WMS token. It then republishes the
         * tokens, asks the service for new ones, or refreshes them with the stored refresh tokens.
         */
        public CheckValidationThread(String token, String url, SARequestAppInfo.REQUEST_MODE mode) {
            super("THR:SA:CheckValidationThread");
            if (CommonUtils.DEBUGGABLE()) {
                Log.d(TAG, "SCS::CheckValidationThread::token = " + token + ", url = " + url);
            } else {
                Log.d(TAG, "SCS::CheckValidationThread::token = ####, url = " + url);
            }
            savedToken = token;
            api_server_url = url;
            requestMode = mode;
            setDaemon(true);
        }

        @Override
        public void run() {
            Log.i(TAG, "SCS::CheckValidationThread Start...");
            try {
                isValid = SamsungAccountUtils.getUserIdAndTokenValidation(HMApplication.getAppContext(), savedToken, api_server_url, SARequestAppInfo.SERVICE_ID.HM);
                Log.d(TAG, "SCS::CheckValidationThread::isValid = " + isValid);
                // The WMS token is only checked after the HM token is valid. A missing WMS token
                // counts as invalid.
                if (isValid) {
                    String savedTokenWMS = prefWMS.getString(SamsungAccountData.PrefKeyList.ACCESS_TOKEN.toString(), "empty");
                    String api_server_url_WMS = prefWMS.getString(SamsungAccountData.PrefKeyList.API_SERVER_URL.toString(), "empty");
                    if (CommonUtils.DEBUGGABLE()) {
                        Log.d(TAG, "SCS::savedTokenWMS : " + savedTokenWMS);
                    }
                    if ("empty".equals(savedTokenWMS)) {
                        isValidWMS = false;
                    } else {
                        isValidWMS = SamsungAccountUtils.getUserIdAndTokenValidation(HMApplication.getAppContext(), savedTokenWMS, api_server_url_WMS, SARequestAppInfo.SERVICE_ID.WMS);
                        Log.d(TAG, "SCS::CheckValidationThread::isValidWMS = " + isValidWMS);
                    }
                }
                // Wearables with the support.samsung.account feature need no WMS token, so WMS
                // counts as valid for them.
                if (StatusUtils.isSupportFeatureWearable(WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear"), "support.samsung.account")) {
                    Log.d(TAG, "SCS::CheckValidationThread().run() Gear supports Gear SA Client, no need to check WMS token validation");
                    isValidWMS = true;
                }
                if (isValid && isValidWMS) {
                    Log.d(TAG, "SCS:: HM/WMS tokens valid : invoke sendTokenToSAPnWMSnCM()");
                    // Re-applies the current setting to every store and ends the UI progress
                    // without changing the value.
                    if (requestMode == SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS) {
                        boolean value = getThreeGSettingValue();
                        change3GConnectionSettingPrefValue(value);
                        onUpdateUI(value, true, "");
                    }
                    sendTokenToSAPnWMSnCM(true, true, true);
                } else {
                    Log.d(TAG, "SCS:: At least One of the tokens is INVALID : need to request new tokens for both");
                    SharedPreferences prefHM = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("scs_pref_HM", Context.MODE_PRIVATE);
                    String refreshTokenHM = prefHM.getString(SamsungAccountData.PrefKeyList.REFRESH_TOKEN.toString(), "");
                    String refreshTokenWMS = prefWMS.getString(SamsungAccountData.PrefKeyList.REFRESH_TOKEN.toString(), "");
                    if (CommonUtils.DEBUGGABLE()) {
                        Log.d(TAG, "SCS::refresh token for HM - " + refreshTokenHM);
                    }
                    if (CommonUtils.DEBUGGABLE()) {
                        Log.d(TAG, "SCS::refresh token for WMS - " + refreshTokenWMS);
                    }
                    // On devices where isSamsungDevice() is true, the service is asked for the HM
                    // token, and WMS follows through onReceiveAccessToken. Other devices refresh
                    // each token that has a stored refresh token, one after the other on this
                    // thread.
                    if (CommonUtils.isSamsungDevice()) {
                        requestInfo(requestMode, SARequestAppInfo.SERVICE_ID.HM, null, null);
                    } else {
                        if (!refreshTokenHM.isEmpty()) {
                            accessTokenUpdate(SARequestAppInfo.SERVICE_ID.HM, refreshTokenHM);
                        }
                        if (!refreshTokenWMS.isEmpty()) {
                            accessTokenUpdate(SARequestAppInfo.SERVICE_ID.WMS, refreshTokenWMS);
                        }
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * Resolves the country code (SA server, then network, then locale) and sends the tokens afterwards
     */
    class CountryCodeThread extends Thread {
        String mToken = null;
        String mApiUrl = null;
        String mGuid = null;
        boolean mForced = false;
        boolean mToSAP = false;
        boolean mToWMS = false;
        boolean mToCM = false;

        /**
         * Holds the flags for the deferred sendTokenProcess call, plus the HM token, API URL and
         * user id for the country-code lookup.
         */
        public CountryCodeThread(boolean forced, boolean toSAP, boolean toWMS, boolean toCM, String token, String url, String guid) {
            mToken = token;
            mApiUrl = url;
            mGuid = guid;
            mForced = forced;
            mToSAP = toSAP;
            mToWMS = toWMS;
            mToCM = toCM;
            setDaemon(true);
        }

        @Override
        public void run() {
            Log.i(TAG, "SCS::CountryCodeThread Start...");
            String cc = null;
            try {
                // A thrown exception leaves cc null, which falls back the same way as an empty
                // answer.
                cc = SamsungAccountUtils.getCountryCode(mToken, mApiUrl, mGuid);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
            Context context = HMApplication.getAppContext();
            if (TextUtils.isEmpty(cc)) {
                Log.d(TAG, "SCS::CountryCodeThread, can't get country code, try to get TelephonyService()");
                TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The network gives a two-letter ISO code, which is converted to three letters: us
                // becomes USA. Without a network country, the default locale's code is used.
                String ISO2CC = telMgr.getNetworkCountryIso();
                if (!TextUtils.isEmpty(ISO2CC)) {
                    cc = new Locale("", ISO2CC).getISO3Country();
                } else {
                    Log.d(TAG, "SCS::CountryCodeThread, can't get the country code using TelephonyManager, use locales");
                    cc = Locale.getDefault().getISO3Country();
                }
            } else {
                Log.d(TAG, "SCS::CountryCodeThread.run() get the country code from SA server successfully");
                SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("scs_pref_HM", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                // Only a server answer marks the code as found. Fallback values are stored, but
                // the lookup runs again on the next send.
                edit.putBoolean(HM_PREF_IS_CC_FOUND, true);
                edit.apply();
            }
            Log.d(TAG, "SCS::CountryCodeThread, cc : " + cc + " update data to HM preference");
            // The same code is written for HM and WMS. Then the send that checkCountryCodeNeeded
            // deferred runs with its original flags.
            SamsungAccountData.updateDataToPreference(SARequestAppInfo.SERVICE_ID.HM, SamsungAccountData.PrefKeyList.CC, cc);
            SamsungAccountData.updateDataToPreference(SARequestAppInfo.SERVICE_ID.WMS, SamsungAccountData.PrefKeyList.CC, cc);
            sendTokenProcess(mForced, mToSAP, mToWMS, mToCM);
        }
    }

}
