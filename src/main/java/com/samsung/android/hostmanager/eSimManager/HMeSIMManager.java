/*
 * Coordinates eSIM activation between the phone, a connected watch and remote eSIM manager
 * services. Requests go out to every registered ICHostManagerListener, and their answers come back
 * through the send...ToApp methods. Results are then passed on to the app through IUHostManager,
 * to the watch through ESimJSONReceiver, and into ProfileManager and shared preferences. The
 * single instance keeps shared state in eSIMManagerInfo and in mPhoneScenarioType, which callers
 * set before issuing a request because most response handlers branch on it. A push broadcast
 * receiver and a looper-based polling thread re-run service status checks until a polled profile
 * reports ACTIVATED or a fixed schedule of delays runs out.
 */
package com.samsung.android.hostmanager.eSimManager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.ChangeSubscriptionRequest;
import com.samsung.android.hostmanager.aidl.CheckEligibleOnlyRequest;
import com.samsung.android.hostmanager.aidl.CheckEligibleOnlyResponse;
import com.samsung.android.hostmanager.aidl.CheckServiceData;
import com.samsung.android.hostmanager.aidl.CheckServiceStatusRequest;
import com.samsung.android.hostmanager.aidl.CheckServiceStatusResponse;
import com.samsung.android.hostmanager.aidl.GetOperatorInfoResponse;
import com.samsung.android.hostmanager.aidl.IAppGearMediatorListener;
import com.samsung.android.hostmanager.aidl.ICHostManagerListener;
import com.samsung.android.hostmanager.aidl.RefreshPushTokenRequest;
import com.samsung.android.hostmanager.aidl.RefreshPushTokenResponse;
import com.samsung.android.hostmanager.aidl.SetOperatorInfoRequest;
import com.samsung.android.hostmanager.aidl.SetOperatorInfoResponse;
import com.samsung.android.hostmanager.aidl.StartSubscriptionRequest;
import com.samsung.android.hostmanager.aidl.StartSubscriptionResponse;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.eSimManager.log.EsimLog;
import com.samsung.android.hostmanager.eSimManager.notification.EsimNotification;
import com.samsung.android.hostmanager.eSimManager.notification.EsimNotificationManager;
import com.samsung.android.hostmanager.eSimManager.profile.ProfileInfo;
import com.samsung.android.hostmanager.eSimManager.profile.ProfileManager;
import com.samsung.android.hostmanager.jsoncontroller.ESimJSONReceiver;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.autoupdate.Utils;
import com.samsung.android.hostmanager.service.HMeSIMHandler;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.uhm.framework.appregistry.GmContentProviderContract;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a lazily created singleton. Its public methods are entry points that either fan a
 * request out to the listeners or handle a response, and how a response is handled depends on the
 * scenario type set before the request was made.
 */
public class HMeSIMManager {
    private static final String TAG = HMeSIMManager.class.getSimpleName();
    /**
     * The single instance, created on the first getInstance call and returned on every later one.
     */
    private static HMeSIMManager mHMESIMManager = null;
    /**
     * The task built by the most recent startPolling. stopPolling does not clear it, so the push
     * receiver and sendCheckServiceStatusForPolling still read its secondaryICCID after polling
     * has ended.
     */
    private PollingTask pollingTask;
    /**
     * Remote listeners keyed by a caller-supplied hash. Each outbound request in this class is
     * sent to every entry, and registering again under an existing hash replaces the earlier
     * listener.
     */
    private ConcurrentHashMap<String, ICHostManagerListener> mICHostManagerListener = new ConcurrentHashMap<>();
    /**
     * The only mediator listener; receiveJSONMessageAppGearMediator forwards watch JSON to it.
     */
    private IAppGearMediatorListener mAppGearMediatorListener = null;
    /**
     * The looper thread of the current polling run. startPolling replaces it and stopPolling quits
     * it.
     */
    private PollingThread pollingThread = null;
    /**
     * Raw operator data from the last setOperatorInfo that reached the listeners. A successful
     * sendOperatorInfoToApp persists the response only while this is non-null and then clears it,
     * so a response that no send preceded is not written to preferences.
     */
    private String mOperatorInfoResponseRawData = null;
    /**
     * Raw operator data held back while the manager service was not connected. Only the latest
     * value is kept; sendEsimDataToApp(6100) replays it and clears it.
     */
    private String mPendingSetOperator = null;
    /**
     * Set by registerEsimPush so that the constructor registers the push receiver only once.
     */
    private boolean mIsRegisteredPushReceiver = false;
    /**
     * Set by requestPushTokenRefresh. The next successful operator info response that had raw data
     * pending sends the refresh request and clears this flag.
     */
    private boolean mPendingRefreshToken = false;

    /**
     * Handles eSIM push broadcasts. An eligibility-change push starts an eligibility-only check;
     * any other push runs a CHECK_ONE_NUMBER service status check under scenario 4 for a chosen
     * profile ICCID.
     */
    private BroadcastReceiver mPushBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            String result = intent.getStringExtra("pushType");
            // Read before a SERVICE_ACTIVATED push stops polling below, so the scenario 1 check
            // further down still sees polling as running for that same push.
            boolean pollingState = isRunningPolling();
            EsimLog.d(TAG, "mPushBroadcastReceiver::onReceive() - result : " + result + ", pollingState : " + pollingState);

            // Scenario 6 makes sendCheckEligibleOnlyToApp record the eligibility date and status
            // when the answer arrives.
            if ("ELIGIBILITY_CHANGED".equals(result)) {
                setPhoneScenarioType(6);
                requestCheckEligibleOnly(deviceID, mESIMManagerInfo.getAuthCode(),
                        mESIMManagerInfo.getAcToken(), mESIMManagerInfo.getOpenIDState(),
                        mESIMManagerInfo.getSelectedESAddress(), mESIMManagerInfo.getRedirectURL());
            } else {
                // Polling is stopped first, because the push itself already reports activation.
                if ("SERVICE_ACTIVATED".equals(result)) {
                    stopPolling();
                }

                // get target check service status Procedure
                String profileID = null;
                // In scenario 1, the push is acted on only when a profile download has been
                // recorded and polling was running when the push arrived.
                if (mPhoneScenarioType == 1) {
                    profileID = mESIMManagerInfo.getDownloadedProfileId();
                    if (TextUtils.isEmpty(profileID)) {
                        EsimLog.d(TAG, "mPushBroadcastReceiver::onReceive() - profileID is null.");
                        return;
                    } else if (!pollingState) {
                        return;
                    }
                }
                // noEnable is derived from the operator gmFeature string, and splitDownload from a
                // watch feature flag. Together they choose where the ICCID comes from.
                boolean noEnable = EsimUtil.getOperatorNoEnabled(mESIMManagerInfo.getGmFeature());
                boolean splitDownload = StatusUtils.isSupportFeatureWearable(deviceID,
                        "support.esim2.split.download.profile");
                EsimLog.d(TAG, "mPushBroadcastReceiver::onReceive() - noEnable : " + noEnable + ", splitDownload : " + splitDownload);

                // On split-download devices the ICCID being polled is used. It may come from a
                // finished run, because pollingTask is never cleared, and it replaces any ICCID
                // chosen in the scenario 1 branch.
                if (pollingTask != null && noEnable && splitDownload) { // Split device
                    EsimLog.d(TAG, "mPushBroadcastReceiver::onReceive() - NoEnabled / Split case");
                    profileID = pollingTask.secondaryICCID;
                } else {
                    // Otherwise the profile currently enabled on the watch is checked.
                    ProfileInfo profileInfo = ProfileManager.getInstance()
                            .getEnabledProfile();
                    EsimLog.d(TAG, "mPushBroadcastReceiver::onReceive() - get id from enabled profile");
                    if (profileInfo != null) {
                        profileID = profileInfo.getProfileId();
                    } else {
                        EsimLog.d(TAG, "mPushBroadcastReceiver::onReceive() - profileInfo is null.");
                        // Without an enabled profile, only an activation push still checks service status
                        if (!"SERVICE_ACTIVATED".equals(result)) {
                            return;
                        }
                    }
                }
                // Scenario 4 routes the response to case 4 of sendCheckServiceStatusToApp, and
                // requestCheckServiceStatus leaves the type unchanged in that scenario. A null
                // profileID sends every watch ICCID, for example on a SERVICE_ACTIVATED push with
                // no enabled profile outside scenario 1.
                setPhoneScenarioType(4);
                requestCheckServiceStatus(deviceID, "CHECK_ONE_NUMBER",
                        mESIMManagerInfo.getAuthCode(), mESIMManagerInfo.getAcToken(),
                        mESIMManagerInfo.getOpenIDState(), mESIMManagerInfo.getSelectedESAddress(),
                        profileID, mESIMManagerInfo.getRedirectURL());
            }
        }
    };

    /**
     * Field initializers run in declaration order before the constructor body, so mContext and
     * mESIMManagerInfo are already set when the constructor registers the receiver.
     */
    private Context mContext = HMApplication.getAppContext();
    private eSIMManagerInfo mESIMManagerInfo = eSIMManagerInfo.getInstance();
    /**
     * The current scenario, 0 by default. Log text labels 2 as SIM changed, 5 as a reconnect with
     * unknown status, and 7 as manage subscription. The value persists until setPhoneScenarioType
     * changes it, and the response handlers read it when answers arrive.
     */
    private int mPhoneScenarioType = 0;

    /**
     * The flag is always false for a new instance, so each construction registers the push
     * receiver exactly once.
     */
    private HMeSIMManager() {
        if(!mIsRegisteredPushReceiver) {
            registerEsimPush();
        }
    }

    /**
     * Lazy creation with no locking; every call after the first returns the same object.
     */
    public static HMeSIMManager getInstance() {
        if (mHMESIMManager == null) {
            mHMESIMManager = new HMeSIMManager();
        }
        return mHMESIMManager;
    }

    /**
     * Clears only the shared eSIMManagerInfo. Listeners, scenario type, pending values and polling
     * state stay as they are.
     */
    public void clear() {
        mESIMManagerInfo.clear();
    }

    /**
     * Returns false without registering when the hash is null. Otherwise it logs the current
     * entries and stores the listener under the hash, replacing any earlier one.
     */
    public boolean registerListenerEsim(String listenerHash, ICHostManagerListener listener) throws RemoteException {
        EsimLog.d(TAG, "Listener::IC:: HostManager listener(add) = " + listenerHash);
        if (listenerHash == null)
            return false;
        EsimLog.d(TAG, "Listener::IC:: ======================= registerListener =====================");
        for(Map.Entry<String, ICHostManagerListener> set: mICHostManagerListener.entrySet()){
            EsimLog.d(TAG, "Listener::IC:: HostManager listener.getKey() = "+set.getKey());
            EsimLog.d(TAG, "Listener::IC:: HostManager listener.getValue() = "+String.valueOf(set.getValue()));
        }
        EsimLog.d(TAG, "Listener::IC:: ==============================================================");
        mICHostManagerListener.put(listenerHash, listener);
        EsimLog.d(TAG, "Listener::IC:: Size of ArrayList: "+mICHostManagerListener.size());
        return true;
    }

    /**
     * Returns false when the map is empty or the hash was not registered, and true only when an
     * entry was actually removed.
     */
    public boolean unRegisterListenerEsim(String listenerHash) throws RemoteException {
        EsimLog.d(TAG, "Listener::IC:: HostManager listener(remove) = " + listenerHash);
        if (mICHostManagerListener == null || mICHostManagerListener.size() <= 0) {
            return false;
        }
        EsimLog.d(TAG, "Listener::IC:: ======================= unRegisterListener =====================");
        for(Map.Entry<String, ICHostManagerListener> set: mICHostManagerListener.entrySet()){
            EsimLog.d(TAG, "Listener::IC:: HostManager listener.getKey() = "+set.getKey());
            EsimLog.d(TAG, "Listener::IC:: HostManager listener.getValue() = "+String.valueOf(set.getValue()));
        }
        EsimLog.d(TAG, "Listener::IC:: ==============================================================");
        ICHostManagerListener removedListener = mICHostManagerListener.remove(listenerHash);
        EsimLog.d(TAG, "IC:: Size of ArrayList: "+mICHostManagerListener.size());
        return removedListener != null;
    }

    /**
     * Returns the answer of the first listener that replies without a RemoteException, and false
     * when no listener is registered or all of them fail. ConcurrentHashMap iteration order is
     * unspecified, so with several listeners it is not fixed which one answers.
     */
    public boolean getEsimManagerConnected() {
        EsimLog.d(TAG, "getEsimManagerConnected()");
        if (mICHostManagerListener != null) {
            for (Map.Entry<String, ICHostManagerListener> set : mICHostManagerListener.entrySet()) {
                try {
                    return set.getValue().getEsimManagerConnected();
                } catch (RemoteException e) {
                    EsimLog.e(TAG, "Remote Exception at getEsimManagerConnected()");
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Registers mPushBroadcastReceiver for the eSIM push action on the application context.
     */
    private void registerEsimPush() {
        EsimLog.d(TAG, "registerEsimPush()");
        mIsRegisteredPushReceiver = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.android.geargplugin.esim.push");
        mContext.registerReceiver(mPushBroadcastReceiver, intentFilter);
    }
    /**
     * Starts the operator info flow. It reuses cached raw operator data when present, and
     * otherwise asks the watch for fresh data over Bluetooth.
     */
    public void requestOperatorInfo(String deviceID) {
        String raw_data = PrefUtils.getPreferenceStringFromCe(mContext,
                "esim_operator_info", "operator_info_raw_data");
        EsimLog.d(TAG, "requestOperatorInfo() - raw_data : " + raw_data);
        // A null deviceID falls back to the currently connected Gear device.
        if (deviceID == null) {
            deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        }
        // An empty cache, or the marker that a SIM change forces an update, means fresh data has
        // to come from the watch. Any other cached value goes straight to setOperatorInfo.
        if (TextUtils.isEmpty(raw_data) || "operator_info_need_update_from_sim_changed".equals(raw_data)) {
            // The watch can be asked only over a live Bluetooth connection. In that case the
            // manager app is also started by broadcast if it is not yet bound, so that a listener
            // exists to take the answer.
            if(deviceID != null && ICHostManager.getInstance().isBTConnection(deviceID)) {
                requestOperatorToGear(deviceID);
                if(!getEsimManagerConnected()){
                    Log.d(TAG, "setOperatorInfo() - send broadcast to connect esimmanager");
                    Intent intent = new Intent("com.samsung.android.gearoplugin.esim.START");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BroadcastHelper.sendBroadcast(mContext, intent);
                }
            }
            else {
                EsimLog.d(TAG, "requestOperatorInfo() - BT connection not available");
                // Without Bluetooth, the app is sent message 7798 and nothing is requested.
                IUHostManager.getInstance().sendWearableRequestToApp(deviceID, 7798);
            }
        } else {
            setOperatorInfo(deviceID, raw_data);
        }
    }

    /**
     * Sends the selected phone SIM slot with its MCC and MNC to the watch as a JSON request.
     */
    public void requestOperatorToGear(String deviceID) {
        EsimLog.d(TAG, "requestOperatorToGear()");
        int selectedSimSlot = EsimUtil.getSelectedSimSlot(mContext);
        String mcc = EsimUtil.getSelectedMcc(selectedSimSlot);
        String mnc = EsimUtil.getSelectedMnc(selectedSimSlot);
        ESimJSONReceiver.getInstance().sendJsonSGCServerReqMessage(deviceID, selectedSimSlot, mcc, mnc);
    }

    /**
     * Sends raw operator data to the manager service after applying any test-mode ES address
     * override. If the service is not connected, the data is parked in mPendingSetOperator and the
     * service is started by broadcast.
     */
    public void setOperatorInfo(String deviceID, String operatorInfo) {
        EsimLog.d(TAG, "setOperatorInfo()");
        String rawData = overrideESAddressForManualTesting(mContext, deviceID, operatorInfo);
        if (!getEsimManagerConnected()){
            Log.d(TAG, "setOperatorInfo() - send broadcast to connect esimmanager");
            Intent intent = new Intent("com.samsung.android.gearoplugin.esim.START");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BroadcastHelper.sendBroadcast(mContext, intent);
            // Parked data is replayed by sendEsimDataToApp(6100); a later call before that
            // overwrites it.
            mPendingSetOperator = rawData;
        }
        else {
            int selectedSimSlot = EsimUtil.getSelectedSimSlot(mContext);
            String mcc = EsimUtil.getSelectedMcc(selectedSimSlot);
            String mnc = EsimUtil.getSelectedMnc(selectedSimSlot);
            // Builds the request from the selected slot, MCC, MNC, the possibly overridden raw
            // data, this app's label and version name, and the Bluetooth alias of the watch.
            SetOperatorInfoRequest requestData = new SetOperatorInfoRequest(selectedSimSlot, mcc,
                    mnc, rawData, getAppName(mContext),
                    getPackageVersionName(mContext, mContext.getPackageName()),
                    CommonUtils.getConncectedBTAliasName(deviceID));
    
            // Recorded so that sendOperatorInfoToApp knows a response is owed for this send and
            // persists it together with this raw data.
            mOperatorInfoResponseRawData = rawData;
    
            if (mICHostManagerListener != null) {
                for (Map.Entry<String, ICHostManagerListener> set : mICHostManagerListener.entrySet()) {
                    try {
                        set.getValue().setOperatorInfo(requestData);
                    } catch (RemoteException e) {
                        EsimLog.e(TAG, "Remote Exception at getOperatorInfo()");
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * In test mode, rewrites the entitlementUrl entry of the raw JSON text so it points at the
     * test ES address, and empties entitlementLabUrl. The string is edited as text, not parsed.
     * With the input shown in the next comment and a test address T, the result is
     * {"a":1,"entitlementUrl":["T"],"b":2}.
     */
    private String overrideESAddressForManualTesting(Context context, String deviceID, String rawData) {
        String testMode = PrefUtils.getPreferenceStringFromCe(context, "esim_activation", "test_mode");
        EsimLog.d(TAG, "overrideESAddressForManualTesting - Test mode. " + testMode);
        if ("on".equals(testMode)) { // Override ES address with the test server address if test mode is on
            EsimLog.d(TAG, "overriding ES address");
            String esAddress = PrefUtils.getPreferenceStringFromCe(mContext, "esim_test_manual_lookup_setting", "test_es_addresses");
            if (esAddress != null) {
                String strToReplace;
                String strNew;
                String subStr; // substring from the start to the key
                String key = "entitlementUrl";
                // The key must sit past position 0. The segment to replace runs from just after
                // the last comma before the key up to the next comma. For
                // {"a":1,"entitlementUrl":["old"],"b":2} that segment is "entitlementUrl":["old"].
                int index = rawData.indexOf(key);
                if(index > 0) {
                    subStr = rawData.substring(0, index);
                    strToReplace = rawData.substring(subStr.lastIndexOf(",") + 1);
                    index = strToReplace.indexOf(",");
                    strToReplace = strToReplace.substring(0, index);
                    Log.d(TAG, "strToReplace: " + strToReplace);
                    // A leading backslash means the JSON is embedded as an escaped string, so the
                    // replacement uses escaped quotes to match.
                    if(strToReplace.charAt(0) == '\\') {
                        strNew = "\\\"" + key + "\\\":[\\\"" + esAddress + "\\\"]";
                    } else {
                        strNew = "\"" + key + "\":[\"" + esAddress + "\"]";
                    }
                    Log.d(TAG, "strNew: " + strNew);
                    rawData = rawData.replace(strToReplace, strNew);
                    // The lab URL entry is found the same way and replaced by an empty array, in
                    // escaped or plain form to match the text around it.
                    key = "entitlementLabUrl";
                    index = rawData.indexOf(key);
                    if(index > 0) {
                        subStr = rawData.substring(0, index);
                        strToReplace = rawData.substring(subStr.lastIndexOf(",") + 1);
                        index = strToReplace.indexOf(",");
                        strToReplace = strToReplace.substring(0, index);
                        Log.d(TAG, "strToReplace: " + strToReplace);
                        if (strToReplace.charAt(0) == '\\') {
                            strNew = "\\\"" + key + "\\\":[]";
                        } else {
                            strNew = "\"" + key + "\":[]";
                        }
                        Log.d(TAG, "strNew: " + strNew);
                        rawData = rawData.replace(strToReplace, strNew);
                    }
                    Log.d(TAG, "data: " + rawData);
                }
            }
        }
        return rawData;
    }

    /**
     * Returns the installed version name of the package, or an empty string when the package is
     * not found.
     */
    private String getPackageVersionName(Context context, String packageName) {
        String versionname = "";
        PackageManager packageManager = context.getPackageManager();
        PackageInfo information = null;
        try {
            information = packageManager.getPackageInfo(packageName, 0);
            Log.i(TAG, "getpackageVersionCode versionname : " + information.versionName
                    + " packageName : " + packageName);
            versionname = information.versionName;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionname;
    }

    private String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();

        int stringId = applicationInfo.labelRes;

        // A labelRes of 0 means the label has no resource ID, so the non-localized label text is
        // used instead of a string lookup.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Persists the operator flags from a successful response into the esim_operator_info
     * preferences. Booleans are stored as strings, and updateMDEC later reads them back with
     * Boolean.valueOf.
     */
    private void updateOperatorInfo(SetOperatorInfoResponse requestData) {
        EsimLog.d(TAG, "updateOperatorInfo()");
        SharedPreferences pref = mContext.getSharedPreferences("esim_operator_info", 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("es_support", requestData.getEsSupport().toString());
        edit.putString("online_support", requestData.getOnlineSupport().toString());
        edit.putString("offline_support", requestData.getOfflineSupport().toString());
        edit.putString("qr_support", requestData.getQrSupport().toString());
        edit.putString("manage_subscription", requestData.getManageSubscriptionSupport().toString());
        edit.putString("unsubscription_support", requestData.getUnSubscribeSupport().toString());
        edit.putString("callforking_support", requestData.getCallforking().toString());
        edit.putString("extendedAuth_support", requestData.getExtendedAuthSupport().toString());
        edit.putString("operator_name", requestData.getOperatorName());
        edit.putString("gm_feature", requestData.getGmFeature());
        // Storing the raw data makes later requestOperatorInfo calls replay it instead of asking
        // the watch again.
        edit.putString("operator_info_raw_data", mOperatorInfoResponseRawData);
        edit.apply();
        edit.commit();
        // Cleared so that a later response is persisted only after another setOperatorInfo has
        // sent data.
        mOperatorInfoResponseRawData = null;
    }

    @Deprecated
    public void sendOperatorInfoToAppForTest(GetOperatorInfoResponse requestData) {
        if(requestData == null) {
            EsimLog.e(TAG, "sendOperatorInfoToAppForTest() - response is null");
            mOperatorInfoResponseRawData = null;
            return;
        }
        EsimLog.d(TAG, "sendOperatorInfoToAppForTest() - result : " + requestData.getResult()
                + ", resultCode : " + requestData.getResultCode() + ", mPhoneScenarioType : "
                + mPhoneScenarioType);
        String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        boolean isResultSuccess = false;
        if("SUCCESS".equalsIgnoreCase(requestData.getResult())) {
            isResultSuccess = true;
            // A pending token refresh is retried through requestPushTokenRefresh only when this
            // success answers an earlier send.
            if (mOperatorInfoResponseRawData != null && mPendingRefreshToken) {
                requestPushTokenRefresh(deviceID);
                mPendingRefreshToken = false;
            }
        }
        // This response type has no SM-DS list, one-number, subscription-management or gmFeature
        // values, so null and false are stored for them.
        mESIMManagerInfo.setOperatorInfo(requestData.getResult(), requestData.getResultCode(),
                requestData.getEsSupport(), requestData.getOnlineSupport(), requestData
                .getQrSupport(), requestData.getOfflineSupport(), requestData.getSmdpAddress(),
                        null, requestData.getCallforking(), requestData.getESAddress(), requestData.getExtendedAuthSupport(),
                        requestData.getOperatorName(), false, false, false, null);

        switch (mPhoneScenarioType) {
            case 1:
                IUHostManager.getInstance().sendOperatorInfoToAppForTest(requestData);
                break;
            case 2:
                // Without ES support, a SIM change only shows the SIM change notification, and
                // only when the watch holds at least one profile and the lookup succeeded.
                if (!mESIMManagerInfo.getESSupport()) { // tips only
                    int profileCount = EsimUtil.getESIMProfileCount();
                    EsimLog.d(TAG, "PHONE_SCENARIO_SIM_CHANGED profileCount : " + profileCount);
                    if (profileCount > 0 && isResultSuccess) {
                        EsimNotification.getInstance(EsimNotification.Type.SIM_CHANGE).create(deviceID).show();
                    }
                } else {
                    // With ES support, a successful lookup continues to a CHECK_ONE_NUMBER service
                    // status check for all watch ICCIDs.
                    if (isResultSuccess) {
                        requestCheckServiceStatus(deviceID, "CHECK_ONE_NUMBER",
                                mESIMManagerInfo.getAuthCode(), mESIMManagerInfo.getAcToken(),
                                mESIMManagerInfo.getOpenIDState(),
                                mESIMManagerInfo.getSelectedESAddress(), null,
                                mESIMManagerInfo.getRedirectURL());
                    }
                }
                break;
        }
    }

    /**
     * Applies operator-specific changes to the response before it is used anywhere. For operators
     * matching EsimUtil.isPhoneOperatorKT, offline support is turned off when
     * CommonUtils.isSamsungDevice() is true; otherwise ES support and one-number queries are
     * turned off.
     */
    public void overrideOperatorCustom(SetOperatorInfoResponse requestData){
        if (EsimUtil.isPhoneOperatorKT(requestData.getOperatorName())) {
            if (CommonUtils.isSamsungDevice()) {
                EsimLog.d(TAG, "overrideOperatorCustom() - KT + Samsung device use Partial ODA case");
                requestData.setOfflineSupport(false);
            } else {
                EsimLog.d(TAG, "overrideOperatorCustom() - KT + non-Samsung device use offline + no ES");
                requestData.setEsSupport(false);
                requestData.setOneNumberQueryAllowed(false);
            }
        }

        // When the gmFeature flag asks for it, the operator name is replaced by the phone SIM's
        // operator name, but only if that name is non-empty.
        if(EsimUtil.getReplaceOperatorName(requestData.getGmFeature())) {
            String operatorName = EsimUtil.getSIMOperatorName(mContext);
            EsimLog.d(TAG, "overrideOperatorCustom() - operatorName : " + operatorName);
            if(!TextUtils.isEmpty(operatorName)) {
                requestData.setOperatorName(operatorName);
            }
        }
    }

    /**
     * In test mode, overwrites response fields with the manual lookup settings. It runs after
     * overrideOperatorCustom, so test values take precedence.
     */
    private void overrideOperatorInfoForManualTesting(Context context, String deviceID, SetOperatorInfoResponse requestData) {
        String testMode = PrefUtils.getPreferenceStringFromCe(context, "esim_activation", "test_mode");
        EsimLog.d(TAG, "overrideOperatorInfoForManualTesting - Test mode. " + testMode);
        if("on".equals(testMode)) { // Override operator info with the test setting if test mode is on

            EsimLog.d(TAG, "overriding operator response");
            SharedPreferences pref = mContext.getSharedPreferences("esim_test_manual_lookup_setting", 0);
            String smdpAddrress = pref.getString("test_smdp_addresses", null);
            // Address lists are replaced whenever the setting exists, even if it is empty; an
            // empty string yields an empty list.
            if (smdpAddrress != null) {
                ArrayList<String> smdpList = convertToStringArrayList(smdpAddrress);
                EsimLog.d(TAG, "overriding smdpAddress real value :" + requestData.getSmdpAddress() + " new value :" + smdpList);
                requestData.setSmdpAddress(smdpList);
            }
            String esAddress = pref.getString("test_es_addresses", null);
            if (esAddress != null) {
                ArrayList<String> esList = convertToStringArrayList(esAddress);
                EsimLog.d(TAG, "overriding esAddress real value :" + requestData.getESAddress() + " new value :" + esList);
                requestData.setESAddress(esList);
            }
            String esSupport = pref.getString("test_es_support", null);
            if (esSupport != null && !esSupport.isEmpty()) {
                EsimLog.d(TAG, "overriding esSupport real value :" + requestData.getEsSupport() + " new value :" + esSupport);
                // Boolean.valueOf gives true only for "true" in any letter case, so any other
                // non-empty value sets the flag to false.
                requestData.setEsSupport(Boolean.valueOf(esSupport));
            }
            String callForkingSupport = pref.getString("test_callforking_support", null);
            if (callForkingSupport != null && !callForkingSupport.isEmpty()) {
                EsimLog.d(TAG, "overriding callForkingSupport real value :" + requestData.getCallforking() + " new value :" + callForkingSupport);
                requestData.setCallforking(Boolean.valueOf(callForkingSupport));
            }
            String onlineSupport = pref.getString("test_online_support", null);
            if (onlineSupport != null && !onlineSupport.isEmpty()) {
                EsimLog.d(TAG, "overriding onlineSupport real value :" + requestData.getOnlineSupport() + " new value :" + onlineSupport);
                requestData.setOnlineSupport(Boolean.valueOf(onlineSupport));
            }
            String offlineSupport = pref.getString("test_offline_support", null);
            if (offlineSupport != null && !offlineSupport.isEmpty()) {
                EsimLog.d(TAG, "overriding offlineSupport real value :" + requestData.getOfflineSupport() + " new value :" + offlineSupport);
                requestData.setOfflineSupport(Boolean.valueOf(offlineSupport));
            }
            String qrSupport = pref.getString("test_qr_support", null);
            if (qrSupport != null && !qrSupport.isEmpty()) {
                EsimLog.d(TAG, "overriding qrSupport real value :" + requestData.getQrSupport() + " new value :" + qrSupport);
                requestData.setQrSupport(Boolean.valueOf(qrSupport));
            }
            String extendedAuthSupport = pref.getString("test_extended_auth_support", null);
            if (extendedAuthSupport != null && !extendedAuthSupport.isEmpty()) {
                EsimLog.d(TAG, "overriding extendedAuthSupport real value :" + requestData.getExtendedAuthSupport() + " new value :" + extendedAuthSupport);
                requestData.setExtendedAuthSupport(Boolean.valueOf(extendedAuthSupport));
            }
            String oneNumberQueryAllowed = pref.getString("test_one_number_query_allowed", null);
            if (oneNumberQueryAllowed != null && !oneNumberQueryAllowed.isEmpty()) {
                EsimLog.d(TAG, "overriding oneNumberQueryAllowed real value :" + requestData.getOneNumberQueryAllowed() + " new value :" + oneNumberQueryAllowed);
                requestData.setOneNumberQueryAllowed(Boolean.valueOf(oneNumberQueryAllowed));
            }
            String managerSubscriptionSupport = pref.getString("test_manage_subscription_support", null);
            if (managerSubscriptionSupport != null && !managerSubscriptionSupport.isEmpty()) {
                EsimLog.d(TAG, "overriding managerSubscriptionSupport real value :" + requestData.getManageSubscriptionSupport() + " new value :" + managerSubscriptionSupport);
                requestData.setManageSubscriptionSupport(Boolean.valueOf(managerSubscriptionSupport));
            }
            String unSunscribeSupport = pref.getString("test_unsubscribe_support", null);
            if (unSunscribeSupport != null && !unSunscribeSupport.isEmpty()) {
                EsimLog.d(TAG, "overriding unSunscribeSupport real value :" + requestData.getUnSubscribeSupport() + " new value :" + unSunscribeSupport);
                requestData.setUnSubscribeSupport(Boolean.valueOf(unSunscribeSupport));
            }
            String operatorName = pref.getString("test_operator_name", null);
            if (operatorName != null && !operatorName.isEmpty()) {
                EsimLog.d(TAG, "overriding operatorName real value :" + requestData.getOperatorName() + " new value :" + operatorName);
                requestData.setOperatorName(operatorName);
            }
            String gmFeature = pref.getString("test_gm_feature", null);
            if (gmFeature != null && !gmFeature.isEmpty()) {
                EsimLog.d(TAG, "overriding gmFeature real value :" + requestData.getGmFeature() + " new value :" + gmFeature);
                requestData.setGmFeature(gmFeature);
            }
            // Checked after test_gm_feature, so disabling version control clears gmFeature in all
            // cases. An empty gmFeature makes isSupportedGear return true and isGearFotaNeeded
            // return false.
            String versionControl = pref.getString("test_disable_version_control", null);
            if (versionControl != null && !versionControl.isEmpty()) {
                Boolean isDisableVersionControl = Boolean.valueOf(versionControl);
                EsimLog.d(TAG, "isVersionControlDisabled value :" + versionControl);
                if(isDisableVersionControl) {
                    EsimLog.d(TAG, "deleting gmFeature value to support gear in versionControl check");
                    requestData.setGmFeature("");
                }
            }
        }
    }

    /**
     * Splits test address settings on spaces, commas and line breaks, and drops the empty pieces.
     * For example "a.com, b.com" splits to "a.com", "" and "b.com", which gives [a.com, b.com].
     */
    private ArrayList<String> convertToStringArrayList(String str) {
        ArrayList<String> aList = new ArrayList<>();
        if (str != null && !str.isEmpty()) {
            for(String tmp : str.split(" |\\,|\\r?\\n")) {
                if(!tmp.isEmpty()){
                    aList.add(tmp);
                }
            }
        }
        return aList;
    }
    /**
     * Handles the manager's answer to setOperatorInfo. It applies overrides, persists on success,
     * stores the values in eSIMManagerInfo, notifies the app, and continues according to the
     * scenario.
     */
    public void sendOperatorInfoToApp(SetOperatorInfoResponse requestData) {
        // A null response clears the pending raw data, so the next response is not persisted
        // without a new send.
        if(requestData == null) {
            EsimLog.e(TAG, "sendOperatorInfoToApp() - response is null");
            mOperatorInfoResponseRawData = null;
            return;
        }
        EsimLog.d(TAG, "sendOperatorInfoToApp() - response : " + requestData + ", mPhoneScenarioType : " + mPhoneScenarioType);
        String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        // Operator customizations are applied before the test overrides, so a test value replaces
        // both the server value and any customized one.
        overrideOperatorCustom(requestData);
        overrideOperatorInfoForManualTesting(mContext, deviceID, requestData);
        boolean isResultSuccess = false;
        if("SUCCESS".equalsIgnoreCase(requestData.getResult())) {
            isResultSuccess = true;
            // Persisting requires the raw data from the matching send. A pending token refresh
            // also waits for this point, so it is sent only after fresh operator data is stored.
            if(mOperatorInfoResponseRawData != null) {
                updateOperatorInfo(requestData);
                if(mPendingRefreshToken) {
                    sendRefreshPushTokenRequest(deviceID);
                    mPendingRefreshToken = false;
                }
            }
        }
        // Fills eSIMManagerInfo, which later ES requests and the scenario branches below read.
        mESIMManagerInfo.setOperatorInfo(requestData.getResult(), requestData.getResultCode(),
                requestData.getEsSupport(), requestData.getOnlineSupport(), requestData
                .getQrSupport(), requestData.getOfflineSupport(), requestData.getSmdpAddress(),
                requestData.getSmdsAddress(), requestData.getCallforking(), requestData.getESAddress(),
                requestData.getExtendedAuthSupport(), requestData.getOperatorName(),
                requestData.getOneNumberQueryAllowed(), requestData.getManageSubscriptionSupport(), requestData.getUnSubscribeSupport(), requestData.getGmFeature());
        // Message 7797 is sent twice, first bare and then carrying the result string.
        IUHostManager.getInstance().sendWearableRequestToApp(deviceID, 7797);
        IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceID, 7797, requestData.getResult());

        // Read once here; cases 2 and 5 need it.
        ProfileInfo profileInfo = ProfileManager.getInstance().getEnabledProfile();

        switch (mPhoneScenarioType) {
            // Computes the watch support code: -3 when the lookup failed, -1 when not supported,
            // -2 when supported but below the FOTA version, and 0 otherwise. For example, a
            // successful lookup with an empty gmFeature gives 0.
            case 1: {
                int supportedGear = -3;
                String supportedGearString = "GEAR_LOOKUP_FAIL";
                if (isResultSuccess) {
                    if (isSupportedGear(deviceID, mESIMManagerInfo.getGmFeature())) {
                        if (isGearFotaNeeded(deviceID, mESIMManagerInfo.getGmFeature())) {
                            supportedGear = -2;
                            supportedGearString = "GEAR_FOTA_NEEDED";
                        } else {
                            supportedGear = 0;
                            supportedGearString = "GEAR_SUPPORTED";
                        }
                    } else {
                        supportedGear = -1;
                        supportedGearString = "GEAR_NOT_SUPPORTED";
                    }
                }
                EsimLog.d(TAG, "supportedGear : " + supportedGearString);
                IUHostManager.getInstance().sendOperatorInfoToApp(requestData, supportedGear);
                break;
            }
            // SIM changed scenario; nothing happens when the watch holds no eSIM profiles.
            case 2: {
                int profileCount = EsimUtil.getESIMProfileCount();
                EsimLog.d(TAG, "PHONE_SCENARIO_SIM_CHANGED profileCount : " + profileCount);
                if (profileCount == 0) {
                    break;
                }

                // Result code 5001 is handled like success here, and the key_sim_change flag is
                // stored in that case.
                if (isResultSuccess || 5001 == mESIMManagerInfo.getResultCode()) {
                    PrefUtils.setPreferenceToCe(mContext,
                            "esim_simchange",
                            "key_sim_change", true);
                    // With ES and one-number queries allowed, the server decides. The scenario
                    // stays 2, so case 2 of sendCheckServiceStatusToApp handles the answer.
                    if (mESIMManagerInfo.getESSupport() && mESIMManagerInfo.getOneNumberQueryAllowed()) {
                        EsimLog.d(TAG, "sendOperatorInfoToApp() - request checkServiceState from SIM CHANGED");
                        requestCheckServiceStatus(deviceID, "CHECK_ONE_NUMBER",
                                mESIMManagerInfo.getAuthCode(), mESIMManagerInfo.getAcToken(),
                                mESIMManagerInfo.getOpenIDState(),
                                mESIMManagerInfo.getSelectedESAddress(), null,
                                mESIMManagerInfo.getRedirectURL());
                    } else { // tips only
                        EsimLog.d(TAG, "sendOperatorInfoToApp() - show notification from SIM CHANGED");
                        // Otherwise the SIM change notification is shown. The enabled profile's
                        // one-number status is then set locally, supported only when its carrier
                        // matches the phone's operator and the operator allows call forking.
                        showProfileManualSelection(deviceID);

                        // no enabled profile scenario case
                        if (profileInfo == null) {
                            EsimLog.d(TAG, "sendOperatorInfoToApp() - PHONE_SCENARIO_SIM_CHANGED - no enabled profile");
                            return;
                        }
                        boolean callfork = false;
                        if (EsimUtil.isProfileSameCarrierWithPhone(mContext,
                                mESIMManagerInfo.getOperatorName(), profileInfo)) {
                            callfork = mESIMManagerInfo.getCallforkingSupport();
                        }
                        updateAndShareOneNumberStatus(deviceID, profileInfo.getProfileId(), callfork);
                    }
                }
                break;
            }
            // Reconnect scenario: without an enabled profile nothing happens. Otherwise its
            // one-number status comes from the server when allowed, and from the local carrier and
            // call-forking rule when not.
            case 5:
                // no enabled profile scenario case
                if (profileInfo == null) {
                    EsimLog.d(TAG, "sendOperatorInfoToApp() - RECONNECT_UNKOWN_CHECK_SERVICE_STATUS - no enabled profile");
                    return;
                }

                if (mESIMManagerInfo.getESSupport() && mESIMManagerInfo.getOneNumberQueryAllowed()) {
                    requestCheckServiceStatus(deviceID, "CHECK_ONE_NUMBER",
                            mESIMManagerInfo.getAuthCode(), mESIMManagerInfo.getAcToken(),
                            mESIMManagerInfo.getOpenIDState(),
                            mESIMManagerInfo.getSelectedESAddress(), profileInfo.getProfileId(),
                            mESIMManagerInfo.getRedirectURL());
                }
                else { // no ES or one number query not allowed
                    boolean callfork = false;
                    if (EsimUtil.isProfileSameCarrierWithPhone(mContext,
                            mESIMManagerInfo.getOperatorName(), profileInfo)) {
                        callfork = mESIMManagerInfo.getCallforkingSupport();
                    }
                    updateAndShareOneNumberStatus(deviceID, profileInfo.getProfileId(), callfork);
                }
                break;

            // Eligibility scenario: the eligibility-only check runs whatever the operator lookup
            // returned.
            case 6:
                requestCheckEligibleOnly(deviceID, mESIMManagerInfo.getAuthCode(),
                        mESIMManagerInfo.getAcToken(), mESIMManagerInfo.getOpenIDState(),
                        mESIMManagerInfo.getSelectedESAddress(), mESIMManagerInfo.getRedirectURL());
                break;
            // Same codes as case 1 but without the success check, so -3 never occurs here.
            case 7: {
                int supportedGear;
                String supportedGearString;
                if (isSupportedGear(deviceID, mESIMManagerInfo.getGmFeature())){
                    if (isGearFotaNeeded(deviceID, mESIMManagerInfo.getGmFeature())) {
                        supportedGear = -2;
                        supportedGearString = "GEAR_FOTA_NEEDED";
                    }
                    else {
                        supportedGear = 0;
                        supportedGearString = "GEAR_SUPPORTED";
                    }
                }
                else {
                    supportedGear = -1;
                    supportedGearString = "GEAR_NOT_SUPPORTED";
                }
                EsimLog.d(TAG, "supportedGear : " + supportedGearString);
                IUHostManager.getInstance().sendOperatorInfoToApp(requestData, supportedGear);
                break;
            }
        }
    }

    /**
     * Decides from gmFeature's approved_versions table whether the watch software is new enough.
     * Missing configuration counts as supported, while missing watch data or a missing table entry
     * counts as unsupported.
     */
    private boolean isSupportedGear(String deviceID, String gmFeature) {
        EsimLog.d(TAG, "isSupportedGear() - gmFeature : " + gmFeature);
        // With no gmFeature, or no approved_versions key in it, every watch counts as supported.
        if(TextUtils.isEmpty(gmFeature)) {
            return true;
        }
        JSONObject approvedVersionList = null;
        try {
            JSONObject jObject = new JSONObject(gmFeature);
            approvedVersionList = jObject.getJSONObject("approved_versions");
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }
        if(TextUtils.isEmpty(approvedVersionList.toString())) {
            EsimLog.d(TAG, "isSupportedGear() - approvedVersionList is empty.");
            return true;
        }
        String modelNumber = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID,
                "bnr_deviceinfo", "MODEL");
        String saleCode = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID,
                "bnr_deviceinfo", "SALES_CODE");
        String version = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID,
                "bnr_deviceinfo", "SOFTWARE_VERSION");
        EsimLog.d(TAG,"isSupportedGear() - Gear Model : " + modelNumber
                + " / salesCode : " + saleCode + " / version : " + version);

        // A missing watch version, or one of 4 characters or fewer, cannot be compared and counts
        // as unsupported.
        if (TextUtils.isEmpty(version) || version.length() <= 4) {
            return false;
        }
        //JSON for Model info
        JSONObject approvedVersionObject = null;
        try {
            // The table is keyed by model number; a model without an entry is unsupported.
            approvedVersionObject = approvedVersionList.getJSONObject(modelNumber);
            EsimLog.d(TAG, "isSupportedGear() - approvedVersionObject : " + approvedVersionObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        String approvedVersion = null;
        try {
            // An entry for the exact sales code takes precedence over ALL_SALES; with neither, the
            // watch is unsupported.
            if(approvedVersionObject.has(saleCode)) {
                approvedVersion = approvedVersionObject.getString(saleCode);

            }
            else if(approvedVersionObject.has("ALL_SALES")){
                approvedVersion = approvedVersionObject.getString("ALL_SALES");
            }
            else {
                EsimLog.d(TAG, "isSupportedGear() - cannot get versionInfo from salescode : " + saleCode);
                return false;
            }
            EsimLog.d(TAG, "isSupportedGear() - approvedVersion : " + approvedVersion);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        // Only versions of equal length are compared, so length-based positions line up.
        if (TextUtils.isEmpty(approvedVersion) || approvedVersion.length() <= 4 || version.length() != approvedVersion.length()) {
            return false;
        }
        // Compare the last 4 characters of the versions
        String compare1 = version.substring(version.length() - 4);
        String compare2 = approvedVersion.substring(approvedVersion.length() - 4);
        // Compares the last four characters by code, left to right, and the first difference
        // decides; equal endings count as supported. For example, watch XY1234 against approved
        // XY1230 differ first at the fourth character, '4' is greater than '0', so the result is
        // true.
        for (int i = 0; i < 4; i++) {
            if (compare1.charAt(i) < compare2.charAt(i))
                return false;
            else if (compare1.charAt(i) > compare2.charAt(i))
                return true;
        }
        return true;
    }

    /**
     * Mirrors isSupportedGear against fota_check_versions, but returns true only when the watch
     * version is strictly lower. Any missing configuration or watch data returns false.
     */
    private boolean isGearFotaNeeded(String deviceID, String gmFeature) {
        EsimLog.d(TAG, "isGearFotaNeeded() checking");
        if (TextUtils.isEmpty(gmFeature)) {
            return false;
        }
        JSONObject fotaNeededVersionList = null;
        try {
            JSONObject jObject = new JSONObject(gmFeature);
            fotaNeededVersionList = jObject.getJSONObject("fota_check_versions");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        if(TextUtils.isEmpty(fotaNeededVersionList.toString())) {
            EsimLog.d(TAG, "isGearFotaNeeded() - fotaNeededVersionList is empty.");
            return false;
        }

        String modelNumber = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID,
                "bnr_deviceinfo", "MODEL");
        String saleCode = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID,
                "bnr_deviceinfo", "SALES_CODE");
        String version = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID,
                "bnr_deviceinfo", "SOFTWARE_VERSION");
        if (TextUtils.isEmpty(version) || version.length() <= 4) {
            EsimLog.d(TAG, "isGearFotaNeeded() - Local gear version missing.");
            return false;
        }
        //JSON for Model info
        JSONObject fotaNeededVersionObject = null;
        try {
            fotaNeededVersionObject = fotaNeededVersionList.getJSONObject(modelNumber);
            EsimLog.d(TAG, "isGearFotaNeeded() - fotaNeededVersionObject : " + fotaNeededVersionObject);
        } catch (JSONException e) {
            e.printStackTrace();
            EsimLog.d(TAG, "isGearFotaNeeded() - No matched model info.");
            return false;
        }
        String fotaNeededVersion = null;
        try {
            if (fotaNeededVersionObject.has(saleCode)) {
                fotaNeededVersion = fotaNeededVersionObject.getString(saleCode);
            } else if (fotaNeededVersionObject.has("ALL_SALES")) {
                fotaNeededVersion = fotaNeededVersionObject.getString("ALL_SALES");
            } else {
                EsimLog.d(TAG, "isGearFotaNeeded() - cannot get versionInfo from salescode : " + saleCode);
                return false;
            }
            EsimLog.d(TAG, "isGearFotaNeeded() - fotaNeededVersion : " + fotaNeededVersion);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        if (TextUtils.isEmpty(fotaNeededVersion) || fotaNeededVersion.length() <= 4 || version.length() != fotaNeededVersion.length()) {
            EsimLog.d(TAG, "isGearFotaNeeded() - fotaNeededVersion : missing");
            return false;
        }
        // Compare the last 4 characters of the versions
        String compare1 = version.substring(version.length() - 4);
        String compare2 = fotaNeededVersion.substring(fotaNeededVersion.length() - 4);
        // For example, watch XY1230 against FOTA version XY1234: '0' is less than '4' at the
        // fourth character, so a FOTA update is needed. Equal endings give false.
        for (int i = 0; i < 4; i++) {
            if (compare1.charAt(i) < compare2.charAt(i))
                return true;
            else if (compare1.charAt(i) > compare2.charAt(i))
                return false;
        }
        return false;
    }

    /**
     * Always reads the version of the currently connected Gear device, not the deviceID given to
     * the calling method.
     */
    private String getSecondaryDeviceSwVersion() {
        String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        return PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID,
                "bnr_deviceinfo", "SOFTWARE_VERSION");
    }
    /**
     * Starts a subscription through every listener. The ES address is recorded first, so later
     * status checks send the same one through getSelectedESAddress.
     */
    public void requestSubscription(String deviceID, String esAddress, String authCode, String acToken, String openIDState, String redirectURL) {
        EsimLog.d(TAG, "requestSubscription()");

        ArrayList<String> secondaryICCID = EsimUtil.getSecondaryICCID();
        String secondaryIMEI = EsimUtil.getSecondaryDeviceIMEI(mContext, deviceID);
        String secondaryEID = EsimUtil.getSecondaryDeviceEID(mContext, deviceID);

        String secondaryModelName = StatusUtils.getDeviceType(deviceID);
        String secondarySwVersion = getSecondaryDeviceSwVersion();

        mESIMManagerInfo.setSelectedESAddress(esAddress);

        StartSubscriptionRequest requestData = new StartSubscriptionRequest(secondaryICCID, null,
                secondaryIMEI, secondaryEID, secondaryModelName, secondarySwVersion, authCode, acToken, openIDState,
                esAddress, redirectURL);

        if(mICHostManagerListener != null){
            for (Map.Entry<String, ICHostManagerListener> set : mICHostManagerListener.entrySet()) {
                try {
                    set.getValue().startSubscription(requestData);
                } catch (RemoteException e) {
                    EsimLog.e(TAG, "Remote Exception at startSubscription()");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles the subscription answer: the values are stored in eSIMManagerInfo, and the result
     * code decides what the app is told.
     */
    public void sendStartSubscriptionToApp(StartSubscriptionResponse requestData) {
        if(requestData == null) {
            EsimLog.e(TAG, "sendStartSubscriptionToApp() - response is null");
            // A null response reaches the app as message 6104 with result code 7401 and no hidden
            // retry.
            sendEsimDataToApp(6104, 7401, null, false);
            return;
        }
        mESIMManagerInfo.setSubscriptionInfo(requestData.getResult(),
                requestData.getResultCode(), requestData.getMethodtype(), requestData.getURL(),
                requestData.getHeaders(), requestData.getBody(), requestData.getProfileSmdpAddress(),
                requestData.getActivationCode(), requestData.getProvisioningRequired());

        String result = mESIMManagerInfo.getResult();
        int resultCode = mESIMManagerInfo.getResultCode();
        EsimLog.d(TAG, "sendStartSubscriptionToApp() - result : " + result
                + ", resultCode : " + resultCode
                + ", provisioningRequired : " + mESIMManagerInfo.getProvisioningRequired());
        if("SUCCESS".equalsIgnoreCase(result)) {
            // On success, 1001 and 1003 forward the response, 1002 and 1005 send 6136, 1004 sends
            // 6102, 3002 sends 6139, and any other code sends 6104 with that code.
            switch (resultCode) {
                case 1001:
                case 1003:
                    IUHostManager.getInstance().sendStartSubscriptionToApp(requestData);
                    break;
                case 1002:
                case 1005:
                    sendEsimDataToApp(6136);
                    break;
                case 1004:
                    sendEsimDataToApp(6102);
                    break;
                // 1006 both starts a service status check and forwards the response. The null type
                // becomes SERVICE_CONFIG, SERVICE_CONFIG_OFFLINE or CHECK_ONE_NUMBER inside
                // requestCheckServiceStatus.
                case 1006: {
                    String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                    requestCheckServiceStatus(deviceID, null,
                            mESIMManagerInfo.getAuthCode(), mESIMManagerInfo.getAcToken(),
                            mESIMManagerInfo.getOpenIDState(), mESIMManagerInfo.getSelectedESAddress(),
                            null, mESIMManagerInfo.getRedirectURL());
                    IUHostManager.getInstance().sendStartSubscriptionToApp(requestData);
                    break;
                }
                case 3002:
                    sendEsimDataToApp(6139);
                    break;
                default:
                    sendEsimDataToApp(6104,
                            mESIMManagerInfo.getResultCode(), null, false);
                    break;
            }
        }
        else {
            // Clearing provisioningRequired after a failure makes a later scenario 1 status check
            // use the SERVICE_CONFIG_OFFLINE type.
            mESIMManagerInfo.setProvisioningRequired(null);
            mESIMManagerInfo.setEsErrorCode(requestData.getApiName(), requestData.getErrCode(), requestData.getErrString());
            switch (resultCode) {
                // 3010 persists eligibility data: with an enabled profile, its ID and a true
                // status; without one, the redirect URL if any and a false status.
                case 3010: {
                    SharedPreferences pref = mContext.getSharedPreferences("esim_operator_info", 0);
                    SharedPreferences.Editor edit = pref.edit();
                    ProfileInfo info = ProfileManager.getInstance().getEnabledProfile();
                    if(info != null) {
                        edit.putString("check_eligibility_profileid", info.getProfileId());
                        edit.putBoolean("check_eligibility_status", true);
                    } else {
                        if(!TextUtils.isEmpty(requestData.getURL())) {
                            edit.putString("check_eligibility_url", requestData.getURL());
                        }
                        edit.putBoolean("check_eligibility_status", false);
                    }
                    edit.commit();
                    // Without a URL the app gets an error message; with one, the response is
                    // forwarded so the app can use the URL.
                    if(TextUtils.isEmpty(requestData.getURL())) {
                        sendEsimDataToApp(6104,
                                mESIMManagerInfo.getResultCode(), mESIMManagerInfo.getErrCode(), false);
                    }
                    else {
                        IUHostManager.getInstance().sendStartSubscriptionToApp(requestData);
                    }
                }
                    break;
                case 6000:
                    sendEsimDataToApp(6104,
                            mESIMManagerInfo.getResultCode(), null, false);
                    break;
                case 7000:
                    // No error message is sent for this case.
                    break;
                default:
                    sendEsimDataToApp(6104,
                            mESIMManagerInfo.getResultCode(), mESIMManagerInfo.getErrCode(), false);
                    break;
            }
        }
    }

    /**
     * Sends a service status request to every listener. Scenarios 1 and 3 first adjust the type or
     * answer locally; the other scenarios send the arguments as given.
     */
    public void requestCheckServiceStatus(String deviceID, String type, String authCode,
            String acToken, String openIDState, String esAddress, String secondaryICCID, String redirectURL) {
        EsimLog.d(TAG,
                "requestCheckServiceStatus() - type : " + type + ", oneNumberQueryAllowed : "
                        + mESIMManagerInfo.getOneNumberQueryAllowed() + ", secondaryICCID : "
                        + secondaryICCID + ", provisioningRequired : "
                        + mESIMManagerInfo.getProvisioningRequired());

        switch (mPhoneScenarioType) {
            case 1:
                // Scenario 1 chooses the request type from the subscription state: a cleared
                // provisioningRequired selects SERVICE_CONFIG_OFFLINE.
                if (mESIMManagerInfo.getProvisioningRequired() == null) { // Because clear function is called after activation is completed.
                    EsimLog.d(TAG, "requestCheckServiceStatus() - info is cleared. It means not activated startSubscription");
                    type = "SERVICE_CONFIG_OFFLINE";
                } else if (mESIMManagerInfo.getProvisioningRequired()) {
                    // Example: provisioning is required and the previous result code was 1003, so
                    // a CHECK_ONE_NUMBER call becomes SERVICE_CONFIG, and the one-number
                    // permission check below then no longer applies.
                    int previousResult = mESIMManagerInfo.getResultCode();
                    EsimLog.d(TAG, "requestCheckServiceStatus() - previousResult : " + previousResult);

                    // When provisioning is required, these previous results switch the type to SERVICE_CONFIG
                    if (previousResult == 1000 ||
                            previousResult == 1002 ||
                            previousResult == 1003 ||
                            previousResult == 1004 ||
                            previousResult == 1006) {

                        type = "SERVICE_CONFIG";
                    }
                }
                // The given ICCID becomes the downloaded profile ID only when none is recorded
                // yet, so an earlier download is kept.
                if (!TextUtils.isEmpty(secondaryICCID)) {
                    String downloadProfileId = mESIMManagerInfo.getDownloadedProfileId();
                    if (TextUtils.isEmpty(downloadProfileId)) {
                        mESIMManagerInfo.setDownloadedProfileId(secondaryICCID);
                    }
                }
                // If type is null, set as CHECK_ONE_NUMBER
                if (type == null) {
                    EsimLog.d(TAG, "requestCheckServiceStatus() - type is null. set to CHECK_ONE_NUMBER");
                    type = "CHECK_ONE_NUMBER";
                }
                EsimLog.d(TAG, "requestCheckServiceStatus() - type : " + type);
                // A one-number check that the operator does not allow is not sent; the app gets
                // 6145 instead.
                if ("CHECK_ONE_NUMBER".equals(type) && !mESIMManagerInfo.getOneNumberQueryAllowed()) {
                    IUHostManager.getInstance().sendWearableRequestToApp(deviceID, 6145);
                    return;
                } else {
                    // Stores the request values in eSIMManagerInfo for later polling use.
                    mESIMManagerInfo.setDataForPolling(type, authCode, acToken, openIDState, esAddress, redirectURL);
                }
                break;
            case 3:
                // Scenario 3 without one-number query permission answers 6132 at once.
                if(!mESIMManagerInfo.getOneNumberQueryAllowed()) {
                    IUHostManager.getInstance().sendWearableRequestToApp(deviceID, 6132);
                    return;
                } else if(!mESIMManagerInfo.getESSupport()) { // tips only
                    ProfileInfo profileInfo = ProfileManager.getInstance().getEnabledProfile();
                    if(profileInfo == null) {
                        EsimLog.e(TAG, "requestCheckServiceStatus() - profileInfo is null.");
                        return;
                    }
                    if(mESIMManagerInfo.getCallforkingSupport()) {
                        IUHostManager.getInstance().sendWearableRequestToApp(deviceID, 6133);
                        updateAndShareOneNumberStatus(deviceID, profileInfo.getProfileId(), true);
                        return;
                    } else {
                        IUHostManager.getInstance().sendWearableRequestToApp(deviceID, 6132);
                        ProfileManager.getInstance().updateOneNumberState(profileInfo.getProfileId(), "NOT_SUPPORT");
                        return;
                    }
                }
                break;
        }

        // Scenarios other than 1 may still pass a null type, and it becomes CHECK_ONE_NUMBER here.
        if (type == null) {
            EsimLog.d(TAG, "requestCheckServiceStatus() - type is null. set to CHECK_ONE_NUMBER");
            type = "CHECK_ONE_NUMBER";
        }

        String secondaryDeviceIMEI = EsimUtil.getSecondaryDeviceIMEI(mContext, deviceID);
        ArrayList<String> secondaryDeviceICCID = null;
        // A non-empty ICCID limits the query to that one profile; otherwise every ICCID known for
        // the watch is sent.
        if(!TextUtils.isEmpty(secondaryICCID)) {
            secondaryDeviceICCID = new ArrayList<String>();
            secondaryDeviceICCID.add(secondaryICCID);
        } else {
            secondaryDeviceICCID = EsimUtil.getSecondaryICCID();
        }

        String secondaryDeviceEID = EsimUtil.getSecondaryDeviceEID(mContext, deviceID);
        String secondaryDeviceModel = StatusUtils.getDeviceType(deviceID);
        String secondaryDeviceSwVersion = getSecondaryDeviceSwVersion();


        CheckServiceStatusRequest requestData = new CheckServiceStatusRequest(
                secondaryDeviceIMEI, secondaryDeviceICCID, secondaryDeviceEID,
                secondaryDeviceModel, secondaryDeviceSwVersion, type, authCode, acToken, openIDState,
                esAddress, redirectURL);

        if(mICHostManagerListener != null) {
            for (Map.Entry<String, ICHostManagerListener> set : mICHostManagerListener.entrySet()) {
                try {
                    set.getValue().checkServiceStatus(requestData);
                } catch (RemoteException e) {
                    EsimLog.e(TAG, "Remote Exception at requestCheckServiceStatus()");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Polling variant: no scenario logic, and a different listener method, so the answer arrives
     * in sendCheckServiceStatusForPolling.
     */
    public void requestCheckServiceStatusForPolling(String deviceID, String type, String authCode, String acToken, String openIDState, String esAddress, String secondaryICCID, String redirectURL) {
        EsimLog.d(TAG, "requestCheckServiceStatusForPolling()");

        String secondaryDeviceIMEI = EsimUtil.getSecondaryDeviceIMEI(mContext, deviceID);
        ArrayList<String> secondaryDeviceICCID = null;
        // Only null falls back to all ICCIDs here, so an empty string is sent as a one-element
        // list.
        if(secondaryICCID == null) {
            secondaryDeviceICCID = EsimUtil.getSecondaryICCID();
        }
        else {
            secondaryDeviceICCID = new ArrayList<String>();
            secondaryDeviceICCID.add(secondaryICCID);
        }

        String secondaryDeviceEID = EsimUtil.getSecondaryDeviceEID(mContext, deviceID);
        String secondaryDeviceModel = StatusUtils.getDeviceType(deviceID);
        String secondaryDeviceSwVersion = getSecondaryDeviceSwVersion();


        CheckServiceStatusRequest requestData = new CheckServiceStatusRequest(
                secondaryDeviceIMEI, secondaryDeviceICCID, secondaryDeviceEID,
                secondaryDeviceModel, secondaryDeviceSwVersion, type, authCode, acToken, openIDState,
                esAddress, redirectURL);

        if(mICHostManagerListener != null) {
            for (Map.Entry<String, ICHostManagerListener> set : mICHostManagerListener.entrySet()) {
                try {
                    set.getValue().checkServiceStatusForPolling(requestData);
                } catch (RemoteException e) {
                    EsimLog.e(TAG, "Remote Exception at requestCheckServiceStatusForPolling()");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles a service status answer. The raw result is first passed to the watch, noEnable
     * profiles get their provisioning state updated, and then the scenario decides the follow-up.
     */
    public void sendCheckServiceStatusToApp(CheckServiceStatusResponse requestData) {
        if(requestData == null) {
            EsimLog.e(TAG, "sendCheckServiceStatusToApp() - response is null");
            // A null response becomes message 6134 with result code 7401 and no hidden retry.
            sendEsimDataToApp(6134, 7401, null, false);
            return;
        }
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        boolean noEnable = EsimUtil.getOperatorNoEnabled(mESIMManagerInfo.getGmFeature());
        boolean splitDownload = StatusUtils.isSupportFeatureWearable(deviceId, "support.esim2.split.download.profile");
        boolean noRebootEnable = StatusUtils.isSupportFeatureWearable(deviceId, "support.esim2.noreboot.enable.profile");
        boolean enableWhenActivated = EsimUtil.getOperatorEnableWhenActivated(mESIMManagerInfo.getGmFeature());
        boolean disableWhenDeactivated = EsimUtil.getOperatorDisableWhenDeactivated(mESIMManagerInfo.getGmFeature());
        boolean onenumberOnly = EsimUtil.getOperatorOneNumberOnly(mESIMManagerInfo.getGmFeature());

        EsimLog.d(TAG, "sendCheckServiceStatusToApp() - result : " + requestData.getResult()
                + ", resultCode : " + requestData.getResultCode() + ", mPhoneScenarioType : "
                + mPhoneScenarioType + ", noEnable : " + noEnable + ", splitDownload : "
                + splitDownload + ", noRebootEnable : " + noRebootEnable + ", enableWhenActivated : "
                + enableWhenActivated + ", disableWhenDeactivated : " + disableWhenDeactivated
                + ", onenumberOnly : " + onenumberOnly);
        // Stored first so that getResultCode and getErrCode below report this answer.
        mESIMManagerInfo.setCheckServiceStatus(requestData.getResult(), requestData.getResultCode(),
                requestData.getType(), requestData.getCheckServiceDataList(), requestData.getMethodtype(),
                requestData.getURL(), requestData.getHeaders(), requestData.getBody(),
                requestData.getApiName(), requestData.getErrCode(), requestData.getErrString());
        ArrayList<CheckServiceData> checkServiceDataList = requestData.getCheckServiceDataList();
        ProfileInfo enabledProfileInfo = ProfileManager.getInstance().getEnabledProfile();
        CheckServiceData targetCheckServiceData = null;
        // Operators flagged one-number-only have scenarios 2 and 3 reported to the watch as 1.
        // Local handling still uses the real scenario.
        int sendPhoneScenarioType = mPhoneScenarioType;
        if((sendPhoneScenarioType == 2
                || sendPhoneScenarioType == 3)
                && onenumberOnly) {
            sendPhoneScenarioType = 1;
        }

        // The watch receives the answer before any local handling, including the error returns
        // below.
        sendEsCheckServiceStatus(deviceId, requestData, sendPhoneScenarioType);

        if(noEnable && "SUCCESS".equalsIgnoreCase(requestData.getResult())) {
            for(CheckServiceData checkServiceData : checkServiceDataList) {
                ProfileInfo profileInfo = ProfileManager.getInstance().getProfile(checkServiceData.getSecondaryDeviceIccid());
                if(profileInfo == null) {
                    continue;
                }
                String subscriptionStatus = checkServiceData.getSubscriptionStatus();
                // A profile still needing a subscription marks the recorded downloaded profile as
                // failed; the ID comes from eSIMManagerInfo, not from the list entry.
                if ("NEED_TO_SUBSCRIBE".equalsIgnoreCase(subscriptionStatus)) {
                    EsimLog.d(TAG, "sendCheckServiceStatusToApp() - update failed provisioning");
                    updateProvisioningFailed(deviceId, mESIMManagerInfo.getDownloadedProfileId(), eSIMManagerInfo.getInstance().getOperatorName());
                    continue;
                }
                // Provisioning is stored as a string; a profile not yet marked "true" is marked
                // provisioned, its stored IMSI is cleared, and the failure notification is hidden.
                boolean provisioning = "true".equals(profileInfo.getProvisioning());
                if(!provisioning) {
                    EsimLog.d(TAG, "sendCheckServiceStatusToApp() - update success provisioning");
                    ProfileManager.getInstance().updateProvisioningState(checkServiceData.getSecondaryDeviceIccid(), "true");
                    ProfileManager.getInstance().updatePrimaryDeviceIMSI(checkServiceData.getSecondaryDeviceIccid(), null);
                    EsimNotification.getInstance(EsimNotification.Type.ACTIVATION_FAILED).hide();
                }
            }
        }

        switch (mPhoneScenarioType) {
            case 1:
                if (!"SUCCESS".equalsIgnoreCase(requestData.getResult())) {
                    if(noEnable) {
                        updateProvisioningFailed(deviceId, mESIMManagerInfo.getDownloadedProfileId(), eSIMManagerInfo.getInstance().getOperatorName());
                    }
                    boolean hidden_retry = false;
                    // Result code 4010 sets hidden_retry in the error message sent to the app.
                    if (requestData.getResultCode() == 4010) {
                        hidden_retry = true;
                    }
                    sendEsimDataToApp(6134,
                            mESIMManagerInfo.getResultCode(), mESIMManagerInfo.getErrCode(), hidden_retry);
                } else {
                    // Successful result codes other than 1000: 1001 forwards the answer, 3002
                    // sends 6139, and any other code sends 6134 with 7401.
                    if (requestData.getResultCode() == 1001) {
                        IUHostManager.getInstance().sendServiceStatusToApp(requestData);
                    } else if(requestData.getResultCode() == 3002) {
                        sendEsimDataToApp(6139);
                    } else if (requestData.getResultCode() != 1000) {
                        EsimLog.e(TAG, "sendCheckServiceStatusToApp() - wrong resultcode : " + requestData.getResultCode());
                        sendEsimDataToApp(6134, 7401, null, false);
                    } else {
                        // With 1000, the answer must contain an entry for the recorded downloaded
                        // profile, matched ignoring case; a missing ID, an empty list or no match
                        // sends 6134 with 7401.
                        String downloadProfileId = mESIMManagerInfo.getDownloadedProfileId();
                        if (TextUtils.isEmpty(downloadProfileId)) {
                            EsimLog.e(TAG, "sendCheckServiceStatusToApp() - download profileId is null.");
                            sendEsimDataToApp(6134, 7401, null, false);
                            return;
                        }
                        if (checkServiceDataList == null || checkServiceDataList.size() == 0) {
                            EsimLog.e(TAG, "sendCheckServiceStatusToApp() - no checkServiceDataList");
                            sendEsimDataToApp(6134, 7401, null, false);
                            return;
                        }
                        for (CheckServiceData checkServiceData : checkServiceDataList) {
                            if (downloadProfileId.equalsIgnoreCase(checkServiceData.getSecondaryDeviceIccid())) {
                                targetCheckServiceData = checkServiceData;
                                break;
                            }
                        }

                        if (targetCheckServiceData == null) {
                            EsimLog.e(TAG, "sendCheckServiceStatusToApp() - cannot find downloadedProfileId : "
                                    + downloadProfileId);
                            sendEsimDataToApp(6134, 7401, null, false);
                            return;
                        }

                        String subscriptionStatus = targetCheckServiceData.getSubscriptionStatus();
                        String serviceStatus = targetCheckServiceData.getServiceStatus();
                        // The resolved call-fork status is written back into the entry, so the
                        // response forwarded below carries it instead of UNKNOWN.
                        targetCheckServiceData.setCallForkStatus(checkUnknownCallForkStatus(serviceStatus, targetCheckServiceData.getCallForkStatus(),
                                ProfileManager.getInstance().getProfile(targetCheckServiceData.getSecondaryDeviceIccid()), onenumberOnly));
                        String callforkStatus = targetCheckServiceData.getCallForkStatus();
                        EsimLog.d(TAG, "sendCheckServiceStatusToApp() - found downloaded profile. serviceStatus : "
                                + serviceStatus + ", callforkStatus : " + callforkStatus);
                        // Activation and one-number states are stored before the status checks
                        // below, so they persist even when an error is then sent.
                        ProfileManager.getInstance().updateActivatedState(downloadProfileId, serviceStatus);
                        ProfileManager.getInstance().updateOneNumberState(downloadProfileId, callforkStatus);
                        switch (serviceStatus) {
                            case "ACTIVATED": // Success case
                                if (!"ALREADY_SUBSCRIBED".equalsIgnoreCase(subscriptionStatus)) {
                                    EsimLog.e(TAG, "sendCheckServiceStatusToApp() - wrong subscriptionStatus : " + subscriptionStatus);
                                    sendEsimDataToApp(6134, 7401, null, false);
                                    return;
                                }
                                break;
                            // An ACTIVATING profile with an existing subscription starts polling
                            // after a delay and shows the activating notification.
                            case "ACTIVATING": // Activating on progress case
                                if (!"ALREADY_SUBSCRIBED".equalsIgnoreCase(subscriptionStatus)) {
                                    EsimLog.e(TAG, "sendCheckServiceStatusToApp() - wrong subscriptionStatus : " + subscriptionStatus);
                                    sendEsimDataToApp(6134, 7401, null, false);
                                    return;
                                }
                                startDelayedPollingWithNotification(deviceId, downloadProfileId);
                                break;
                            case "DEACTIVATED":
                                if (!("ALREADY_SUBSCRIBED".equalsIgnoreCase(subscriptionStatus) && "NEED_TO_SUBSCRIBE".equalsIgnoreCase(subscriptionStatus) && "NO_REUSE".equalsIgnoreCase(subscriptionStatus))) {
                                    EsimLog.e(TAG, "sendCheckServiceStatusToApp() - wrong subscriptionStatus : " + subscriptionStatus);
                                    sendEsimDataToApp(6134, 7401, null, false);
                                    return;
                                }
                                break;
                        }
                        IUHostManager.getInstance().sendServiceStatusToApp(requestData);
                    }
                }
                break;
            case 2:
                if (!"SUCCESS".equalsIgnoreCase(requestData.getResult())) {
                    // A failed SIM-change check falls back to updateMDEC, using the stored
                    // call-forking flag.
                    updateMDEC(deviceId);
                } else {
                    if (requestData.getResultCode() == 1001) {
                        IUHostManager.getInstance().sendServiceStatusToApp(requestData);
                    } else if(requestData.getResultCode() == 3002) {
                        sendEsimDataToApp(6139);
                    } else if (requestData.getResultCode() != 1000) {
                        EsimLog.e(TAG, "sendCheckServiceStatusToApp() - wrong resultcode : " + requestData.getResultCode());
                        sendEsimDataToApp(6134, 7401, null, false);
                    } else {
                        EsimLog.d(TAG, "sendCheckServiceStatusToApp() - PHONE_SCENARIO_SIM_CHANGED SUCCESS : " + checkServiceDataList);
                        ProfileInfo oneNumberedProfile = null;
                        // Keep updating one number status for profile
                        if(checkServiceDataList == null || checkServiceDataList.size() == 0) {
                            EsimLog.d(TAG, "sendCheckServiceStatusToApp() PHONE_SCENARIO_SIM_CHANGED - no checkServiceDataList");
                        } else {
                            // Each matched profile's states are updated; if several report
                            // SUPPORT, the last one becomes oneNumberedProfile.
                            for (CheckServiceData checkServiceData : checkServiceDataList) {
                                ProfileInfo profileInfo = ProfileManager.getInstance().getProfile(checkServiceData.getSecondaryDeviceIccid());
                                if(profileInfo == null) {
                                    EsimLog.d(TAG, "sendCheckServiceStatusToApp() - no matched profile : " + checkServiceData.getSecondaryDeviceIccid());
                                    continue;
                                }
                                String serviceStatus = checkServiceData.getServiceStatus();
                                String callforkStatus = checkUnknownCallForkStatus(serviceStatus, checkServiceData.getCallForkStatus(), profileInfo, onenumberOnly);
                                ProfileManager.getInstance().updateActivatedState(profileInfo.getProfileId(), serviceStatus);
                                ProfileManager.getInstance().updateOneNumberState(profileInfo.getProfileId(), callforkStatus);
                                if ("SUPPORT".equalsIgnoreCase(callforkStatus)) {
                                    oneNumberedProfile = profileInfo;
                                }
                            }
                        }


                        // No one-number profile shows the manual selection tip. A disabled one
                        // gets a connect-network notification unless the no-reboot, no-enable and
                        // disable-when-deactivated flags are all set. An enabled one just shares
                        // SUPPORT.
                        if (oneNumberedProfile == null) {
                            EsimLog.d(TAG, "sendCheckServiceStatusToApp() - This case is to show TIPS");
                            showProfileManualSelection(deviceId);
                        } else if (!oneNumberedProfile.isEnabled()) {
                            EsimLog.d(TAG, "sendCheckServiceStatusToApp() - Notification Needed from SIM_CHANGE scenario");
                            if (noRebootEnable && noEnable && disableWhenDeactivated) {
                                EsimLog.d(TAG, "sendCheckServiceStatusToApp() - not send to enable profile as one number");
                            }
                            else {
                                EsimNotification.getInstance(EsimNotification.Type.CONNECT_NETWORK).create(deviceId)
                                .setCarrier(oneNumberedProfile.getCarrierName())
                                .putExtra("profile_id", oneNumberedProfile.getProfileId()).show();
                            }
                        } else {
                            EsimLog.d(TAG, "sendCheckServiceStatusToApp() - PHONE_SCENARIO_SIM_CHANGED no need to post Notification or TIPS");
                            updateAndShareOneNumberStatus(deviceId, oneNumberedProfile.getProfileId(), true);
                        }
                    }
                }
                break;
            // Scenario 3: failures and unexpected codes send 6134 with the stored codes, 1001
            // forwards the answer, and 3002 sends 6139.
            case 3:
                if (!"SUCCESS".equalsIgnoreCase(requestData.getResult())) {
                    updateMDEC(deviceId);
                    sendEsimDataToApp(6134,
                            mESIMManagerInfo.getResultCode(), mESIMManagerInfo.getErrCode(), false);
                } else if (requestData.getResultCode() == 1001) {
                    IUHostManager.getInstance().sendServiceStatusToApp(requestData);
                } else if (requestData.getResultCode() == 3002) {
                    sendEsimDataToApp(6139);
                } else if (requestData.getResultCode() != 1000) {
                    EsimLog.e(TAG, "sendCheckServiceStatusToApp() - wrong resultcode : " + requestData.getResultCode());
                    sendEsimDataToApp(6134,
                            mESIMManagerInfo.getResultCode(), mESIMManagerInfo.getErrCode(), false);
                } else if(checkServiceDataList == null || checkServiceDataList.size() == 0) {
                    EsimLog.e(TAG, "sendCheckServiceStatusToApp() - no checkServiceDataList");
                    sendEsimDataToApp(6134,
                            mESIMManagerInfo.getResultCode(), mESIMManagerInfo.getErrCode(), false);
                } else {
                    // The first profile that is subscribed, ACTIVATED and SUPPORT wins: it is
                    // enabled if needed, one-number is turned on at the watch, the app gets 6133,
                    // and the method returns.
                    for (CheckServiceData checkServiceData : checkServiceDataList) {
                        String iccid = checkServiceData.getSecondaryDeviceIccid();
                        ProfileInfo profileInfo = ProfileManager.getInstance().getProfile(iccid);
                        if(profileInfo == null) {
                            EsimLog.e(TAG, "sendCheckServiceStatustoApp()::checkServiceData - iccid : " + iccid
                                    + "is not matched.");
                            continue;
                        }

                        String subscriptionStatus = checkServiceData.getSubscriptionStatus();
                        String serviceStatus = checkServiceData.getServiceStatus();
                        String callforkStatus = checkUnknownCallForkStatus(serviceStatus, checkServiceData.getCallForkStatus(), profileInfo, onenumberOnly);
                        EsimLog.d(TAG, "sendCheckServiceStatustoApp()::checkServiceData - iccid : "
                                + iccid + ", subscriptionStatus : " + subscriptionStatus
                                + ", serviceStatus : " + serviceStatus + ", callForkStatus : " + callforkStatus);
                        ProfileManager.getInstance().updateActivatedState(iccid, serviceStatus);
                        ProfileManager.getInstance().updateOneNumberState(iccid, callforkStatus);
                        switch (subscriptionStatus) {
                            case "NO_DATA": // No-Data case
                                // NO_DATA replaces the one-number state just stored with
                                // NOT_SUPPORT.
                                ProfileManager.getInstance().updateOneNumberState(profileInfo.getProfileId(), "NOT_SUPPORT");
                                EsimLog.e(TAG, "sendCheckServiceStatustoApp()::checkServiceData - iccid : " + iccid + "is no data.");
                                break;
                            case "ALREADY_SUBSCRIBED":
                                if ("ACTIVATED".equalsIgnoreCase(serviceStatus) && "SUPPORT".equalsIgnoreCase(callforkStatus)) {
                                    if(!profileInfo.isEnabled()) {
                                        if (noRebootEnable && noEnable && disableWhenDeactivated) {
                                            EsimLog.d(TAG, "sendCheckServiceStatusToApp() - not send to enable profile as one number");
                                        }
                                        else {
                                            // send Enable Profile JSON command with one number to send ON
                                            EsimLog.d(TAG, "sendCheckServiceStatusToApp - send to enable profile as one number");
                                            ESimJSONReceiver.getInstance().sendModifyProfileReqMessage(deviceId, iccid, "enable", true);
                                        }
                                    }
                                    ESimJSONReceiver.getInstance().sendOneNumberStatusReqMessage(deviceId, true, iccid);
                                    IUHostManager.getInstance().sendWearableRequestToApp(deviceId, 6133);
                                    return;
                                }
                                break;
                        }
                    }
                    // Reached only when no profile qualified, so the app is told one-number is
                    // unavailable.
                    IUHostManager.getInstance().sendWearableRequestToApp(deviceId, 6132);
                }
                break;
            // Push scenario: only stores and acts on states, and sends nothing to the app in any
            // branch.
            case 4:
                if ("SUCCESS".equalsIgnoreCase(requestData.getResult())) {
                    if (requestData.getResultCode() != 1000) {
                        EsimLog.e(TAG, "sendCheckServiceStatusToApp() - wrong resultcode : " + requestData.getResultCode());
                    } else if(checkServiceDataList == null || checkServiceDataList.size() == 0) {
                        EsimLog.e(TAG, "sendCheckServiceStatusToApp() - no checkServiceDataList");
                    } else {
                        for (CheckServiceData checkServiceData : checkServiceDataList) {
                            String iccid = checkServiceData.getSecondaryDeviceIccid();
                            ProfileInfo profileInfo = ProfileManager.getInstance().getProfile(iccid);
                            if(profileInfo == null) {
                                EsimLog.e(TAG, "sendCheckServiceStatustoApp()::checkServiceData - iccid : " + iccid
                                        + " is not matched.");
                                continue;
                            }

                            String serviceStatus = checkServiceData.getServiceStatus();
                            String callforkStatus = checkUnknownCallForkStatus(serviceStatus, checkServiceData.getCallForkStatus(), profileInfo, onenumberOnly);
                            EsimLog.d(TAG, "sendCheckServiceStatusToApp() - found profile. serviceStatus : "
                                    + serviceStatus + " / callforkStatus : " + callforkStatus + " / enabled : "
                                    + profileInfo.isEnabled());
                            ProfileManager.getInstance().updateActivatedState(iccid, serviceStatus);
                            ProfileManager.getInstance().updateOneNumberState(iccid, callforkStatus);
                            // An ACTIVATED profile is activated at the watch and completion is
                            // shown when it is enabled. When it is disabled and the operator
                            // enables on activation, the connect-network notification is posted
                            // instead.
                            if ("ACTIVATED".equalsIgnoreCase(serviceStatus)) {
                                if (profileInfo.isEnabled()) {
                                    requestProfileActivate(deviceId, iccid, "ACTIVATED");
                                    sendOneNumberStatus(deviceId, iccid, callforkStatus);
                                    EsimNotification.getInstance(EsimNotification.Type.ACTIVATE_COMPLETED)
                                            .setCarrier(profileInfo.getCarrierName()).show();
                                } else if (enableWhenActivated) {
                                    EsimNotification.getInstance(EsimNotification.Type.CONNECT_NETWORK)
                                            .create(deviceId).setCarrier(profileInfo.getCarrierName())
                                            .putExtra("profile_id", iccid).show();
                                }
                                // Polling stops only when the activated ICCID is the one being
                                // polled.
                                if (pollingTask != null && iccid.equalsIgnoreCase(pollingTask.secondaryICCID)) {
                                    stopPolling();
                                }
                            }
                            if (profileInfo.isEnabled()) {
                                // For the enabled profile, the eligibility tips status follows
                                // whether the service is DEACTIVATED.
                                updateEligibilityTipsStatus("DEACTIVATED".equalsIgnoreCase(serviceStatus));
                            }
                        }
                    }
                }
                break;
            case 5:
                // Reconnect scenario: every failure path still sends the watch a NOT_SUPPORT
                // status, with an empty ID when no profile is enabled, so the watch always gets an
                // answer.
                if (enabledProfileInfo == null || (enabledProfileInfo.getProfileId() == null)) {
                    EsimLog.d(TAG, "sendCheckServiceStatusToApp() - no enabled profile");
                    sendOneNumberStatus(deviceId, "", "NOT_SUPPORT");
                } else {
                    if(!"SUCCESS".equalsIgnoreCase(requestData.getResult())) {
                        sendOneNumberStatus(deviceId, enabledProfileInfo.getProfileId(), "NOT_SUPPORT");
                    } else {
                        if (requestData.getResultCode() != 1000) {
                            EsimLog.e(TAG, "sendCheckServiceStatusToApp() - wrong resultcode : " + requestData.getResultCode());
                            sendOneNumberStatus(deviceId, enabledProfileInfo.getProfileId(), "NOT_SUPPORT");
                        } else {
                            if(checkServiceDataList == null || checkServiceDataList.size() == 0) {
                                EsimLog.e(TAG, "sendCheckServiceStatusToApp() - no checkServiceDataList");
                                sendOneNumberStatus(deviceId, enabledProfileInfo.getProfileId(), "NOT_SUPPORT");
                            } else {
                                // Only the enabled profile's entry is used, matched ignoring case.
                                for (CheckServiceData checkServiceData : checkServiceDataList) {
                                    String iccid = checkServiceData.getSecondaryDeviceIccid();
                                    if (enabledProfileInfo.getProfileId().equalsIgnoreCase(iccid)) {
                                        targetCheckServiceData = checkServiceData;
                                        break;
                                    }
                                }
                                if (targetCheckServiceData == null) {
                                    EsimLog.d(TAG, "sendCheckServiceStatusToApp() - reconnect - not found enabled iccid info from checkServiceData");
                                    sendOneNumberStatus(deviceId, enabledProfileInfo.getProfileId(), "NOT_SUPPORT");
                                } else {
                                    String serviceStatus = targetCheckServiceData.getServiceStatus();
                                    String callforkStatus = checkUnknownCallForkStatus(serviceStatus, targetCheckServiceData.getCallForkStatus(), enabledProfileInfo, onenumberOnly);
                                    EsimLog.d(TAG, "sendCheckServiceStatusToApp() - found enabled profile. serviceStatus : "
                                            + serviceStatus + " / callforkStatus : " + callforkStatus);
                                    ProfileManager.getInstance().updateActivatedState(enabledProfileInfo.getProfileId(), serviceStatus);
                                    ProfileManager.getInstance().updateOneNumberState(enabledProfileInfo.getProfileId(), callforkStatus);
                                    sendOneNumberStatus(deviceId, enabledProfileInfo.getProfileId(), callforkStatus);
                                }
                            }
                        }
                    }
                }
                break;
            // Eligibility scenario: the same resolution as case 5, plus an update of the
            // eligibility tips status from the enabled profile's service state.
            case 6:
                if (enabledProfileInfo == null) {
                    EsimLog.d(TAG, "sendCheckServiceStatusToApp() - no enabled profile");
                    sendOneNumberStatus(deviceId, "", "NOT_SUPPORT");
                } else {
                    if(!"SUCCESS".equalsIgnoreCase(requestData.getResult())) {
                        sendOneNumberStatus(deviceId, enabledProfileInfo.getProfileId(), "NOT_SUPPORT");
                    } else {
                        if (requestData.getResultCode() != 1000) {
                            EsimLog.e(TAG, "sendCheckServiceStatusToApp() - wrong resultcode : " + requestData.getResultCode());
                            sendOneNumberStatus(deviceId, enabledProfileInfo.getProfileId(), "NOT_SUPPORT");
                        } else {
                            if(checkServiceDataList == null || checkServiceDataList.size() == 0) {
                                EsimLog.e(TAG, "sendCheckServiceStatusToApp() - no checkServiceDataList");
                                sendOneNumberStatus(deviceId, enabledProfileInfo.getProfileId(), "NOT_SUPPORT");
                            } else {
                                for (CheckServiceData checkServiceData : checkServiceDataList) {
                                    String iccid = checkServiceData.getSecondaryDeviceIccid();
                                    if (enabledProfileInfo.getProfileId().equalsIgnoreCase(iccid)) {
                                        targetCheckServiceData = checkServiceData;
                                        break;
                                    }
                                }
                                if (targetCheckServiceData == null) {
                                    EsimLog.d(TAG, "sendCheckServiceStatusToApp() - reconnect - not found enabled iccid info from checkServiceData");
                                    sendOneNumberStatus(deviceId, enabledProfileInfo.getProfileId(), "NOT_SUPPORT");
                                } else {
                                    String serviceStatus = targetCheckServiceData.getServiceStatus();
                                    String callforkStatus = checkUnknownCallForkStatus(serviceStatus, targetCheckServiceData.getCallForkStatus(), enabledProfileInfo, onenumberOnly);
                                    EsimLog.d(TAG, "sendCheckServiceStatusToApp() - found enabled profile. serviceStatus : "
                                            + serviceStatus + " / callforkStatus : " + callforkStatus);
                                    updateEligibilityTipsStatus("DEACTIVATED".equalsIgnoreCase(serviceStatus));
                                    ProfileManager.getInstance().updateActivatedState(enabledProfileInfo.getProfileId(), serviceStatus);
                                    ProfileManager.getInstance().updateOneNumberState(enabledProfileInfo.getProfileId(), callforkStatus);
                                    sendOneNumberStatus(deviceId, enabledProfileInfo.getProfileId(), callforkStatus);
                                }
                            }
                        }
                    }
                }
                break;
            // Manage subscription needs nothing more than resetting the scenario to 0.
            case 7:
                EsimLog.d(TAG, "sendCheckServiceStatusToApp PHONE_SCENARIO_MANAGE_SUBSCRIPTION");
                setPhoneScenarioType(0);
                break;
        }
    }

    /**
     * Marks a profile as not provisioned, records the phone's selected-slot primary ICCID through
     * updatePrimaryDeviceIMSI, and shows the activation failed notification. It does nothing for
     * an empty ID.
     */
    private void updateProvisioningFailed(String deviceID, String profileID, String carrierName) {
        EsimLog.d(TAG, "updateProvisioningFailed()");
        if (!TextUtils.isEmpty(profileID)) {
            ProfileManager.getInstance().updateProvisioningState(profileID, "false");
            ProfileManager.getInstance().updatePrimaryDeviceIMSI(profileID, EsimUtil.getSelectedPrimaryICCID(mContext, EsimUtil.getSelectedSimSlot(mContext)));
            EsimNotification.getInstance(EsimNotification.Type.ACTIVATION_FAILED).create(deviceID).setCarrier(carrierName).show();
        }
    }

    /**
     * Stores the new eligibility tips status and stamps the date only when the status actually
     * changes; an unchanged status keeps the old date.
     */
    private void updateEligibilityTipsStatus(boolean show) {
        SharedPreferences pref = mContext.getSharedPreferences("esim_operator_info", 0);
        boolean eligibilityTipsStatus = pref.getBoolean("check_eligibility_status", false);
        if (show != eligibilityTipsStatus) { // If value is not same, update date
            EsimLog.d(TAG, "SERVICE_DEACTIVATED case : Current = " + eligibilityTipsStatus + " To be = " + show);
            SharedPreferences.Editor edit = pref.edit();
            Date date = new Date();
            // The date is written as day-month-year with dashes, using a UK locale so the digits
            // do not depend on the device language.
            String dateStr = new SimpleDateFormat("dd-MM-yyyy", Locale.UK).format(date);
            edit.putString("check_eligibility_date", dateStr);
            edit.putBoolean("check_eligibility_status", show);
            edit.apply();
        }
    }

    /**
     * Resolves an UNKNOWN call-fork status, and only for ACTIVATED services of operators not
     * flagged one-number-only. Example: ACTIVATED, UNKNOWN, same carrier and call forking
     * supported gives SUPPORT; a different carrier gives NOT_SUPPORT.
     */
    private String checkUnknownCallForkStatus(String serviceStatus, String callForkingStatus, ProfileInfo profileInfo, boolean onenumberOnly) {
        if(!"ACTIVATED".equals(serviceStatus)) {
            EsimLog.d(TAG, "checkUnknownCallForkStatus() - serviceStatus : " + serviceStatus);
            return callForkingStatus;
        }

        if(onenumberOnly) {
            EsimLog.d(TAG, "checkUnknownCallForkStatus() - onenumberOnly is true. callforkStatus : " + callForkingStatus);
            return callForkingStatus;
        }

        if("UNKNOWN".equalsIgnoreCase(callForkingStatus)) {
            EsimLog.d(TAG, "checkUnknownCallForkStatus() - ericsson server.");
            // With no profile to compare, the carriers are assumed to match, so the operator's
            // call-forking flag alone decides.
            boolean isSameOperator = true;

            if(profileInfo != null) {
                EsimLog.d(TAG, "checkUnknownCallForkStatus() - both devices are needed to compare operator.");
                isSameOperator = EsimUtil.isProfileSameCarrierWithPhone(
                        mContext, mESIMManagerInfo.getOperatorName(), profileInfo);
            }

            if(isSameOperator && mESIMManagerInfo.getCallforkingSupport()) {
                callForkingStatus = "SUPPORT";
            } else {
                callForkingStatus = "NOT_SUPPORT";
            }
        }

        return callForkingStatus;
    }


    /**
     * Sends the status answer to the watch with a flattened gmFeature and the list entries
     * converted to JSON through Gson.
     */
    private void sendEsCheckServiceStatus(String deviceID, CheckServiceStatusResponse responseData, int phoneScenarioType) {
        EsimLog.d(TAG, "sendEsCheckServiceStatus()");
        if (responseData == null) {
            EsimLog.e(TAG, "sendEsCheckServiceStatus() - response is null.");
            return;
        } else {
            JSONArray gmFeature = new JSONArray();

            String strGMFeature = mESIMManagerInfo.getGmFeature();
            if (!TextUtils.isEmpty(strGMFeature)) {
                try {
                    JSONObject objGMFeature = new JSONObject(strGMFeature);
                    // Only top-level string values are kept, each as a type/value pair. For
                    // example {"a":"1","approved_versions":{}} becomes [{"type":"a","value":"1"}].
                    // A parse failure leaves the array empty but still sends the message.
                    Iterator<String> keys = objGMFeature.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = objGMFeature.get(key);
                        if (value instanceof String) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", key);
                            jsonObject.put("value", value);
                            gmFeature.put(jsonObject);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String result = responseData.getResult();
            int resultCode = responseData.getResultCode();

            JSONArray checkServiceData = new JSONArray();
            Gson gson = new Gson();
            if (responseData.getCheckServiceDataList() != null) {
                for (CheckServiceData data : responseData.getCheckServiceDataList()) {
                    try {
                        JSONObject jsonObject = new JSONObject(gson.toJson(data));
                        checkServiceData.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            ESimJSONReceiver.getInstance().sendEsCheckServiceStatusReqMessage(deviceID, gmFeature,
                    result, resultCode, checkServiceData, phoneScenarioType);
        }
    }

    /**
     * Handles polling answers: the watch is always told with scenario 8, and a successful 1000
     * answer for the polled ICCID updates its states and ends polling once it is ACTIVATED.
     */
    public void sendCheckServiceStatusForPolling(CheckServiceStatusResponse requestData) {
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        boolean noEnable = EsimUtil.getOperatorNoEnabled(mESIMManagerInfo.getGmFeature());
        boolean splitDownload = StatusUtils.isSupportFeatureWearable(deviceId, "support.esim2.split.download.profile");
        boolean enableWhenActivated = EsimUtil.getOperatorEnableWhenActivated(mESIMManagerInfo.getGmFeature());
        boolean onenumberOnly = EsimUtil.getOperatorOneNumberOnly(mESIMManagerInfo.getGmFeature());

        EsimLog.d(TAG, "sendCheckServiceStatusForPolling() - result : " + requestData.getResult()
                + ", resultCode : " + requestData.getResultCode() + ", noEnable : " + noEnable
                + ", splitDownload : " + splitDownload + ", enableWhenActivated : " + enableWhenActivated
                + ", onenumberOnly : " + onenumberOnly);

        sendEsCheckServiceStatus(deviceId, requestData, 8);

        if (!"SUCCESS".equalsIgnoreCase(requestData.getResult())) {
            EsimLog.e(TAG, "sendCheckServiceStatusForPolling() - result is not success : "
                    + requestData.getResult() + " / resultCode : " + requestData.getResultCode());
            // A 4010 failure ends polling; other failures leave the schedule running.
            if (requestData.getResultCode() == 4010) {
                EsimLog.e(TAG, "sendCheckServiceStatusForPolling() - Provisioning failed. Stop Polling");
                stopPolling();
            }
        } else {
            // Successful codes other than 1000, including 1001, are ignored, and the next
            // scheduled poll still runs.
            if (requestData.getResultCode() == 1001) {
                return;
            }
            if (requestData.getResultCode() != 1000) {
                return;
            }
            ArrayList<CheckServiceData> checkServiceDataList = requestData.getCheckServiceDataList();
            if (checkServiceDataList == null || checkServiceDataList.size() == 0) {
                EsimLog.d(TAG, "sendCheckServiceStatusForPolling - empty checkServiceDataList");
                return;
            }
            // PollingData.deviceID is set by startPolling, so a null value means polling never
            // started.
            if (PollingData.deviceID == null) {
                EsimLog.d(TAG, "sendCheckServiceStatusForPolling - empty deviceID");
                return;
            }
            ProfileInfo profileInfo = ProfileManager.getInstance().getProfile(pollingTask.secondaryICCID);
            if(profileInfo != null) {
                CheckServiceData checkServiceData = null;
                String iccid = null;
                for (CheckServiceData c : checkServiceDataList) {
                    iccid = c.getSecondaryDeviceIccid();
                    if (pollingTask.secondaryICCID.equalsIgnoreCase(iccid)) {
                        checkServiceData = c;
                        break;
                    }
                }
                // iccid holds the last entry inspected, which is the matching one when the loop
                // broke on a match.
                if (checkServiceData == null || iccid == null) {
                    EsimLog.e(TAG, "sendCheckServiceStatusForPolling() - no matched iccid : "
                            + iccid + " from " + checkServiceDataList);
                } else {
                    String serviceStatus = checkServiceData.getServiceStatus();
                    String callForkStatus = checkUnknownCallForkStatus(serviceStatus, checkServiceData.getCallForkStatus(), profileInfo, onenumberOnly);
                    ProfileManager.getInstance().updateActivatedState(iccid, serviceStatus);
                    ProfileManager.getInstance().updateOneNumberState(iccid, callForkStatus);
                    if ("ACTIVATED".equalsIgnoreCase(serviceStatus)) {
                        // Polling stops before the notifications, so no further request is
                        // scheduled after activation.
                        stopPolling();
                        if(profileInfo.isEnabled()) {
                            requestProfileActivate(deviceId, iccid, "ACTIVATED");
                            sendOneNumberStatus(deviceId, iccid, callForkStatus);
                            EsimNotification.getInstance(EsimNotification.Type.ACTIVATE_COMPLETED).create(deviceId)
                                    .setCarrier(profileInfo.getCarrierName()).show();
                        } else if(enableWhenActivated) {
                            EsimNotification.getInstance(EsimNotification.Type.CONNECT_NETWORK).create(deviceId)
                                    .setCarrier(profileInfo.getCarrierName())
                                    .putExtra("profile_id", iccid).show();
                        }
                    }
                }
            } else {
                // A polled profile that is gone from the watch ends polling.
                EsimLog.d(TAG, "sendCheckServiceStatusForPolling() - Watch has no profile for polling : " + pollingTask.secondaryICCID);
                stopPolling();
            }
        }
    }

    /**
     * Posts a message ID to HMeSIMHandler. Message 6100, logged as the service connecting, first
     * replays operator data parked by setOperatorInfo.
     */
    public void sendEsimDataToApp(int msgId){
        EsimLog.d(TAG, "sendEsimDataToApp() - messageID : "+msgId);
        if(msgId == 6100 && mPendingSetOperator != null) {
            EsimLog.d(TAG, "sendEsimDataToApp() - onSerivceConnected - send pending setOperatorInfo()");
            String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            setOperatorInfo(deviceID, mPendingSetOperator);
            mPendingSetOperator = null;
        }
        Message msg = HMeSIMHandler.getInstance().obtainMessage(msgId);
        HMeSIMHandler.getInstance().sendMessage(msg);
    }

    /**
     * Posts a message whose bundle holds the result code, the ES error code (null is kept as null)
     * and the hidden retry flag, all as strings.
     */
    private void sendEsimDataToApp(int msgId, int resultCode, String errCode, boolean hidden_retry) {
        EsimLog.d(TAG, "sendEsimDataToApp() - messageID : " + msgId + ", resultCode : " + resultCode
                + ", errCode : " + errCode + ", hiddenRetry : " + hidden_retry);
        Message msg = HMeSIMHandler.getInstance().obtainMessage(msgId);
        Bundle bundle = new Bundle();
        bundle.putString("result_code", String.valueOf(resultCode));
        bundle.putString("es_err_code", errCode);
        bundle.putString("hidden_retry", String.valueOf(hidden_retry));
        msg.setData(bundle);
        HMeSIMHandler.getInstance().sendMessage(msg);
    }

    /**
     * Asks every listener to cancel the ongoing subscription.
     */
    public void requestCancelSubscription() {
        EsimLog.d(TAG, "requestCancelSubscription()");
        if(mICHostManagerListener != null){
            for (Map.Entry<String, ICHostManagerListener> set : mICHostManagerListener.entrySet()) {
                try {
                    set.getValue().cancelSubscription();
                } catch (RemoteException e) {
                    EsimLog.e(TAG, "Remote Exception at requestCancelSubscription()");
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Turns the app's download request into an address list for the watch. Activation codes pass
     * as given, ES data uses the stored SM-DP+ address or activation code, and smdp_address merges
     * SM-DS and SM-DP+ addresses.
     */
    public void requestDownloadProfile(String deviceID, String requestDataString){
        String type = null;
        String data = null;
        try {
            JSONObject jsonObject = new JSONObject(requestDataString);
            type = jsonObject.getString("type");
            data = jsonObject.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EsimLog.d(TAG, "requestDownloadProfile() - type : " + type + " / data : " + data);
        String [] dataList = null;
        if("activation_code".equals(type)) {
            dataList = new String [1];
            dataList[0] = data;
        } else if("data_from_ES".equals(type)){
            dataList = new String [1];
            if(mESIMManagerInfo.getProfileSmdpAddress() != null ) {
                type = "smdp_address";
                dataList[0] = EsimUtil.removeHttpPrefix(mESIMManagerInfo.getProfileSmdpAddress());
            } else if(mESIMManagerInfo.getActivationCode() != null) {
                type = "activation_code";
                dataList[0] = mESIMManagerInfo.getActivationCode();
            }
        } else if("smdp_address".equals(type)) {
            boolean isSMDSServerSupported = StatusUtils.isSupportFeatureWearable(deviceID, "support.esim2.exist.smds.server");
            ArrayList<String> SMDSAdrList = mESIMManagerInfo.getSMDSAdr();
            int SMDSAdrListSize = SMDSAdrList.size();
            EsimLog.d(TAG, "isSMDSServerSupported : " + isSMDSServerSupported + ", SMDSAdrListSize : " + SMDSAdrListSize);
            String[] smdsList = null;

            // SM-DS addresses are included only when the watch supports SM-DS and the list is
            // non-empty; otherwise the count is forced to 0 so the loops below skip them.
            if(isSMDSServerSupported && SMDSAdrListSize > 0) {
                smdsList = new String[SMDSAdrListSize];
                for(int i = 0; i < SMDSAdrListSize; i++) {
                    smdsList[i] = EsimUtil.removeHttpPrefix(SMDSAdrList.get(i));
                    EsimLog.d(TAG, "SMDSAdr : " + smdsList[i]);
                }
            } else {
                SMDSAdrListSize = 0;
            }
            // QR case: SM-DS addresses come first and the QR address last. With two SM-DS entries,
            // dataList has three slots and the QR address goes at index 2.
            if(data != null) { // from QR
                dataList = new String[SMDSAdrListSize + 1];
                for(int i = 0; i < SMDSAdrListSize; i++) {
                    dataList[i] = smdsList[i];
                }
                dataList[SMDSAdrListSize] = EsimUtil.removeHttpPrefix(data);
            } else { // from ES
                // SMDS addresses first, then the SMDP addresses from ES
                ArrayList<String> SMDPAdrList = mESIMManagerInfo.getSMDPAdr();
                int SMDPAdrListSize = SMDPAdrList.size();
                EsimLog.d(TAG, "SMDPAdrListSize : " + SMDPAdrListSize);
                // ES case: for example 1 SM-DS and 2 SM-DP+ addresses give a 3-slot array, where
                // index 0 is SM-DS and indices 1 and 2 hold the SM-DP+ list in order.
                dataList = new String[SMDSAdrListSize + SMDPAdrListSize];
                for(int i = 0; i < SMDSAdrListSize; i++) {
                    dataList[i] = smdsList[i];
                }
                for(int i = SMDSAdrListSize; i < SMDSAdrListSize + SMDPAdrListSize; i++) {
                    dataList[i] = EsimUtil.removeHttpPrefix(SMDPAdrList.get(i - SMDSAdrListSize));
                    EsimLog.d(TAG, "SMDPAdr : " + dataList[i]);
                }
            }
        } else {
            EsimLog.e(TAG, "requestDownloadProfile() - wrong requestData : " + requestDataString);
            return;
        }
        // The resolved type and the raw data are stored before the request is sent.
        PrefUtils.setPreferenceToCe(mContext,
                "esim_activation",
                "profile_download_type", type);
        PrefUtils.setPreferenceToCe(mContext,
                "esim_activation",
                "profile_download_data", data);
        if(dataList != null) {
            ESimJSONReceiver.getInstance().sendJsonProfileDownloadReqMessage(deviceID, type, dataList);
        }
    }

    /**
     * Forwards the user's download consent. OOBE and confirmationCode are optional; on a parse
     * failure the values read so far are kept and the message is still sent.
     */
    public void agreeDownloadProfile(String deviceID, String data){
        EsimLog.d(TAG, "agreeDownloadProfile()");
        String result = null;
        String confirmationCode = null;
        boolean isOOBE = false;

        try{
            JSONObject json = new JSONObject(data);
            result =json.getString("result");
            if(json.has("OOBE")) {
                isOOBE = json.getBoolean("OOBE");
            }

            if(json.has("confirmationCode")) {
                confirmationCode = json.getString("confirmationCode");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ESimJSONReceiver.getInstance().sendJsonProfileAgreeDownloadReqMessage(deviceID, result, confirmationCode, isOOBE);
    }
    /**
     * Passes the request string to the watch unchanged.
     */
    public void requestProfileStatus(String deviceID, String requestData){
        ESimJSONReceiver.getInstance().sendProfileStatusReqMessage(deviceID, requestData);
    }
    
    public void requestFinishNetworkSetup(String deviceID, String requestData){
        EsimLog.d(TAG, "requestFinishNetworkSetup() - data : " + requestData);
        ESimJSONReceiver.getInstance().sendFinishNetworkSetupReqMessage(deviceID, requestData);
    }

    /**
     * Sends a modify request to the watch. An absent or null profileId is sent as the string
     * "null", while a missing type or OOBE aborts without sending.
     */
    public void requestModifyProfile(String deviceID,String  data) {
        String profileId = "null";
        String type;
        boolean isOOBE;
        try {
            JSONObject json = new JSONObject(data);
            if (json.has("profileId") && !json.isNull("profileId")) {
                profileId = json.getString("profileId");
            }
            type = json.getString("type");
            isOOBE = json.getBoolean("OOBE");
        } catch (JSONException e) {
            EsimLog.e(TAG, "requestModifyProfile() - data : " + data);
            e.printStackTrace();
            return;
        }
        EsimLog.d(TAG, "requestModifyProfile() - type : " + type);
        ESimJSONReceiver.getInstance().sendModifyProfileReqMessage(deviceID, profileId, type, isOOBE);
        // Enable and delete requests also hide any notification posted for that profile.
        if("enable".equalsIgnoreCase(type)
                || "delete".equalsIgnoreCase(type)) {
            EsimNotificationManager.hideProfile(profileId);
        }
    }

    /**
     * A successful download records the profile ID that scenario 1 status checks and pushes look
     * for; the bundle is then passed to the app as 6111 whatever the result.
     */
    public void handleDownloadProfile(String deviceID, Bundle bundle) {
        EsimLog.d(TAG, "handleDownloadProfile()");
        String result = bundle.getString("result");

        if("success".equalsIgnoreCase(result)) {
            String profileId = bundle.getString("profileId");
            mESIMManagerInfo.setDownloadedProfileId(profileId);
        }
        sendMessageToApp(deviceID, 6111, bundle);
    }

    /**
     * Routes a modify result by type; unknown types are dropped without telling the app.
     */
    public void handleModifyProfile(String deviceID, Bundle bundle) {
        String type = bundle.getString("type");
        String result = bundle.getString("result");

        boolean success = "success".equals(result);
        EsimLog.d(TAG, "handleModifyProfile() - type : " + type + " / success : " + success);
        if("delete".equalsIgnoreCase(type)) {
            handleDeleteProfile(deviceID, bundle, success);
        } else if("disable".equalsIgnoreCase(type)) {
            handleDisableProfile(deviceID, bundle, success);
        } else if("enable".equalsIgnoreCase(type)) {
            handleEnableProfile(deviceID, bundle, success);
        } else if("reset".equalsIgnoreCase(type)) {
            handleResetProfile(deviceID, bundle, success);
        }
    }

    private void handleEnableProfile(String deviceID, Bundle bundle, boolean success) {
        EsimLog.d(TAG, "handleEnableProfile() - mPhoneScenarioType : " + mPhoneScenarioType);
        if(success) {
            String profileId = bundle.getString("profileId");
            String profileName = bundle.getString("profileName");
            String plmn = bundle.getString("plmn");
            String providerName = bundle.getString("providerName");
            String enabled = bundle.getString("enabled");
            int ppr = bundle.getInt("ppr", -1);
            EsimLog.d(TAG, "handleEnableProfile() - enabled : " + enabled);
            ProfileManager.getInstance().enableProfile(deviceID, profileId, profileName,
                    providerName, plmn, enabled, ppr);
            EsimLog.d(TAG, "handleEnableProfile() - update success");
            // In scenario 1 the app is not sent 6106, whether enabling succeeded or failed.
            if(mPhoneScenarioType != 1) {
                sendMessageToApp(deviceID, 6106, bundle);
            }
        } else {
            EsimLog.d(TAG, "handleEnableProfile() - enable failed from gear");
            if(mPhoneScenarioType != 1) {
                sendMessageToApp(deviceID, 6106, bundle);
            }
        }
    }

    private void handleDeleteProfile(String deviceID, Bundle bundle, boolean success) {
        if(success) {
            String profileId = bundle.getString("profileId");
            // A success without a profile ID returns before the app is told, so no 6108 is sent.
            if (profileId == null) { // wrong param case
                EsimLog.d(TAG, "handleDeleteProfile() - wrong profile Id " + deviceID);
                return;
            }
            ProfileManager.getInstance().removeProfile(deviceID, profileId);
        }
        sendMessageToApp(deviceID, 6108, bundle);
    }

    private void handleDisableProfile(String deviceID, Bundle bundle, boolean success) {
        if(success) {
            String profileId = bundle.getString("profileId");
            // Same rule: a success without an ID sends no 6107.
            if(profileId == null) { // wrong param
                EsimLog.d(TAG, "handleDisableProfile() - profileId is null");
                return;
            }
            ProfileManager.getInstance().disableProfile(deviceID, profileId);
        }
        sendMessageToApp(deviceID, 6107, bundle);
    }

    /**
     * A successful reset clears the watch's profiles in ProfileManager; the app gets 6109 either
     * way.
     */
    private void handleResetProfile(String deviceID, Bundle bundle, boolean success) {
        if(success) {
            ProfileManager.getInstance().resetProfile(deviceID);
        }
        sendMessageToApp(deviceID, 6109, bundle);
    }

    /**
     * Stores the watch profile list and then refreshes state: during initial setup it clears all
     * eSIM preferences and notifications; otherwise it re-checks operator info or one-number
     * status and notifications.
     */
    public void handleProfileListRes(String deviceID, Bundle bundle) {
        EsimLog.d(TAG, "handleProfileListRes()");
        int count = bundle.getInt("count");
        String _listString = bundle.getString("list");
        JSONArray list;
        try {
            list = new JSONArray(_listString);
        } catch (JSONException | NullPointerException e) {
            EsimLog.e(TAG, "handleUpdateProfileList() - Wrong list parameter : " + _listString);
            e.printStackTrace();
            list = new JSONArray();
            count = 0;
        }
        ProfileManager.getInstance().updateList(deviceID, count, list);
        EsimUtil.updatePhoneSimInfo(deviceID, false);
        // A watch still in initial setup gets a clean slate, and no operator or status request is
        // made.
        if(ICHostManager.getInstance().isGearInitialed(deviceID)) {
            EsimLog.d(TAG, "handleProfileListRes() - it is from OOBE scenario");
            PrefUtils.clearPreferenceFromCe(mContext, "esim_simchange");
            PrefUtils.clearPreferenceFromCe(mContext, "esim_onenumber_status");
            PrefUtils.clearPreferenceFromCe(mContext, "esim_activated_status");
            PrefUtils.clearPreferenceFromCe(mContext, "esim_operator_info");
            PrefUtils.clearPreferenceFromCe(mContext, "esim_provisioning_status");
            PrefUtils.clearPreferenceFromCe(mContext, "esim_primary_device_IMSI");
            EsimNotificationManager.clear(mContext);
        } else {
            String raw_data = PrefUtils.getPreferenceStringFromCe(mContext,
                    "esim_operator_info", "operator_info_raw_data");
            EsimLog.d(TAG, "handleProfileListRes() - getEsimManagerConnected : " + getEsimManagerConnected() + " count: " + count + " raw_data: " + raw_data);
            if(count > 0) {
                // A pending SIM-change marker triggers the SIM changed scenario through a fresh
                // operator lookup; otherwise the stored states are refreshed.
                if ("operator_info_need_update_from_sim_changed".equals(raw_data)) {
                    setPhoneScenarioType(2);
                    requestOperatorInfo(deviceID);
                } else {
                    updateServiceStatus(deviceID);
                    updateNotificationStatus(deviceID);
                }
            } else {
                // With no profiles, the content provider is told there is no one-number service.
                updateMDEC(deviceID, false);
            }
            IUHostManager.getInstance().sendWearableRequestToApp(deviceID, 6125);
        }
    }

    /**
     * Only logs the watch's result.
     */
    public void handleProfileActivate(String deviceID, Bundle bundle) {
        String result = bundle.getString("result");
        EsimLog.d(TAG, "handleProfileActivate() - result : " + result);
    }

    public void handleOnenumberInfoSetRes(String deviceID, Bundle bundle) {
        String result = bundle.getString("result");
        EsimLog.d(TAG, "handleOnenumberInfoSetRes() - result : " + result);
        if("success".equalsIgnoreCase(result) && bundle.containsKey("watch_onenumber")) {
            boolean watch_onenumber = bundle.getBoolean("watch_onenumber", false);
            // The one-number flag is stored per watch model name, under a key ending in
            // _watch_onenumber.
            String key = CommonUtils.getGearModelName() + "_watch_onenumber";
            PrefUtils.setPreferenceToCe(mContext, "esim_onenumber_status", key, watch_onenumber);
            EsimLog.d(TAG, "handleOnenumberInfoSetRes() - updated key : " + key + ", watch_onenumber : " + watch_onenumber);
        }
    }

    /**
     * An enabled profile with UNKNOWN one-number state starts the reconnect scenario, which
     * resolves the state through operator info; any known state is shared directly.
     */
    private void updateServiceStatus(String deviceID) {
        EsimLog.d(TAG, "updateServiceStatus()");
        ProfileInfo profileInfo = ProfileManager.getInstance().getEnabledProfile();
        if(profileInfo != null) {
            if("UNKNOWN".equalsIgnoreCase(profileInfo.getOneNumberState())) {
                setPhoneScenarioType(5);
                requestOperatorInfo(deviceID);
            } else {
                sendOneNumberStatus(deviceID, profileInfo.getProfileId(), profileInfo.getOneNumberState());
            }
        }
    }

    private void updateNotificationStatus(String deviceID) {
        // Check if Notification Needed
        EsimLog.d(TAG, "updateNotificationStatus()");
        EsimNotificationManager.show(mContext, deviceID);
        ArrayList<ProfileInfo> profileList = ProfileManager.getInstance().getList();
        // The activation failed notification is considered only when the watch holds exactly one
        // profile.
        if(profileList.size() == 1) { // Notification is only for 1 profile case
            for(ProfileInfo profileInfo : profileList) {
                if(EsimUtil.isProvisioningNeededProfile(mContext, profileInfo)) {
                    EsimLog.d(TAG, "updateNotificationStatus() - found activation failed notification");
                    EsimNotification.getInstance(EsimNotification.Type.ACTIVATION_FAILED)
                            .create(deviceID).setCarrier(profileInfo.getCarrierName()).show();
                    return;
                }
            }
        }
    }

    /**
     * Stores the watch battery level and forwards it to the app as 6131.
     */
    @SuppressLint("ApplySharedPref")
    public void handleGearBatteryResponse(String deviceID, Bundle bundle) {
        int gearBatteryLevel = bundle.getInt("gear_battery_level");
        EsimLog.d(TAG, "handleGearBatteryResponse() - gearBatteryLevel : " + gearBatteryLevel);

        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID,
                "bnr_deviceinfo",
                "gear_battery_level", Integer.toString(gearBatteryLevel));

        // During initial setup, a level of 15 or lower shows the setup network notification.
        if (ICHostManager.getInstance().isGearInitialed(deviceID) && gearBatteryLevel <= 15) {
            EsimLog.d(TAG, "handleGearBatteryResponse() -  it is from OOBE scenario gearBatteryLevel : " + gearBatteryLevel);
            EsimNotification.getInstance(EsimNotification.Type.SETUP_NETWORK).create(deviceID).show();
        }

        IUHostManager.getInstance().sendWearableRequestToAppWithIntData(deviceID,
                6131, gearBatteryLevel);
    }

    /**
     * Answers the watch with true only when the profile exists and its stored state is SUPPORT; an
     * unknown profile gets false.
     */
    public void handleOneNumberInfoRequest(String deviceID, Bundle bundle) {
        String profileId = bundle.getString("profileId");

        boolean state = false;
        ProfileInfo profile = ProfileManager.getInstance().getProfile(profileId);
        if(profile != null) {
            state = "SUPPORT".equalsIgnoreCase(profile.getOneNumberState());
            EsimLog.d(TAG, "handleOneNumberInfoRequest() - found profile! profileId : " + profileId + "/ state : " + state);
        } else {
            EsimLog.d(TAG, "handleOneNumberInfoRequest() - not found profile! profileId : " + profileId);
        }
        
        ESimJSONReceiver.getInstance().sendOneNumberStatusResMessage(deviceID, state);
    }

    /**
     * Flattens the bundle into key:value/ pairs, for example "result:success/type:delete/". Key
     * order follows keySet, and values that are not strings come out empty through getString's
     * default.
     */
    private void sendMessageToApp(String deviceID, int messageID, Bundle bundle) {
        String dataStr = "";
        for(String key : bundle.keySet()) {
            dataStr += key + ":" + bundle.getString(key, "") + "/";
        }
        IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceID, messageID, dataStr);
    }

    /**
     * Maps the is_onenumber_activated text to SUPPORT only for "true" in any letter case; a parse
     * failure sends nothing.
     */
    public void requestOneNumberStatus(String deviceID, String data) {
        EsimLog.d(TAG, "requestOneNumberStatus()");
        String profileId = "null";
        String state;
        try {
            JSONObject json = new JSONObject(data);
            if(json.has("profileId") && !json.isNull("profileId")) {
                profileId = json.getString("profileId");
            }
            boolean isOneNumberActivated = Boolean.valueOf(json.getString("is_onenumber_activated"));
            state = isOneNumberActivated ? "SUPPORT" : "NOT_SUPPORT";
        } catch (JSONException e) {
            EsimLog.d(TAG, "requestOneNumberStatus() - data : " + data);
            e.printStackTrace();
            return;
        }
        sendOneNumberStatus(deviceID, profileId, state);
    }

    /**
     * Uses the stored call-forking flag only when the enabled profile's carrier matches the
     * phone's operator; otherwise one-number is reported as off.
     */
    private void updateMDEC(String deviceID) {
        String callfork = PrefUtils.getPreferenceStringFromCe(HMApplication.getAppContext(),
                "esim_operator_info", "callforking_support");
        EsimLog.d(TAG, "updateMDEC() - callfork : " + callfork);
        if(EsimUtil.isProfileSameCarrierWithPhone(mContext,
                mESIMManagerInfo.getOperatorName(), ProfileManager.getInstance().getEnabledProfile())) {
            updateMDEC(deviceID, Boolean.valueOf(callfork));
        } else {
            updateMDEC(deviceID, false);
        }
    }

    /**
     * Encodes each flag as 2 for true and 1 for false. For example ES support "true" with
     * onenumber false stores hasOneNumber 1 and hasES 2.
     */
    private void updateMDEC(String deviceID, boolean onenumber) {
        String supportES = PrefUtils.getPreferenceStringFromCe(HMApplication.getAppContext(), "esim_operator_info", "es_support");
        EsimLog.d(TAG, "updateMDEC() - es : " + supportES + " / onenumber : " + onenumber);
        int hasES, hasOneNumber;
        hasES = Boolean.valueOf(supportES) ? 2 : 1;
        hasOneNumber = onenumber ? 2 : 1;
        GmContentProviderContract.Gears.updateESIMStatus(HMApplication.getAppContext(), deviceID, hasOneNumber, hasES);
    }

    /**
     * Persists the one-number state in ProfileManager and then shares it with the content provider
     * and the watch.
     */
    private void updateAndShareOneNumberStatus(String deviceID, String profileId, boolean state) {
        EsimLog.d(TAG, "updateAndShareOneNumberStatus() - profileId : " + profileId + " / state : " + state);
        String s = state ? "SUPPORT" : "NOT_SUPPORT";
        ProfileManager.getInstance().updateOneNumberState(profileId, s);
        sendOneNumberStatus(deviceID, profileId, s);
    }

    /**
     * SUPPORT in any letter case counts as on; any other value, including null, counts as off.
     */
    private void sendOneNumberStatus(String deviceID, String profileId, String callforkStatus) {
        EsimLog.d(TAG, "sendOneNumberStatus() - profileId : " + profileId + " / callforkStatus : " + callforkStatus);
        boolean state = "SUPPORT".equalsIgnoreCase(callforkStatus);
        updateMDEC(deviceID, state);
        ESimJSONReceiver.getInstance().sendOneNumberStatusReqMessage(deviceID, state, profileId);
    }

    /**
     * Parses profileId, which defaults to the string "null", and the required state from JSON. A
     * parse failure returns without any update.
     */
    public void requestProfileActivate(String deviceID, String data) {
        EsimLog.d(TAG, "requestProfileActivate() - from JSON");
        String profileId = "null";
        String state;
        try {
            JSONObject json = new JSONObject(data);
            if(json.has("profileId") && !json.isNull("profileId")) {
                profileId = json.getString("profileId");
            }
            state = json.getString("state");
        } catch (JSONException e) {
            EsimLog.d(TAG, "requestProfileActivate() - data : " + data);
            e.printStackTrace();
            return;
        }
        requestProfileActivate(deviceID, profileId, state);
    }

    public void requestProfileActivate(String deviceID, String profileID, String state) {
        EsimLog.d(TAG, "requestProfileActivate() - profileID : " + profileID + " / state : " + state);

        // The state is stored for any value, but only ACTIVATED and DEACTIVATED are sent to the
        // watch, in lowercase.
        ProfileManager.getInstance().updateActivatedState(profileID, state);
        if("ACTIVATED".equalsIgnoreCase(state)){
            ESimJSONReceiver.getInstance().sendProfileActivateReqMessage(deviceID, profileID, "activated");
        } else if("DEACTIVATED".equalsIgnoreCase(state)){
            ESimJSONReceiver.getInstance().sendProfileActivateReqMessage(deviceID, profileID, "deactivated");
        }
    }

    /**
     * Builds a GetOperatorInfoResponse from the values now held in eSIMManagerInfo.
     */
    public GetOperatorInfoResponse eSIMTestFeature_GetOperatorInfo() {
        EsimLog.d(TAG, "eSIMTestFeature_GetOperatorInfo()");
        return new GetOperatorInfoResponse(
                mESIMManagerInfo.getResult(),
                mESIMManagerInfo.getResultCode(),
                mESIMManagerInfo.getESSupport(),
                mESIMManagerInfo.getOnlineSupport(),
                mESIMManagerInfo.getQRsupport(),
                mESIMManagerInfo.getOfflineSupport(),
                mESIMManagerInfo.getSMDPAdr(),
                mESIMManagerInfo.getCallforkingSupport(),
                mESIMManagerInfo.getESAdr(),
                mESIMManagerInfo.getExtendedAuthSupport(),
                mESIMManagerInfo.getOperatorName());
    }

    public void setLastDownloadError(String deviceID, String data) {
        EsimUtil.setLastDownloadError(mContext, deviceID, data);
    }

    public int getPhoneScenarioType() {
        EsimLog.d(TAG, "getPhoneScenarioType() - mPhoneScenarioType : " + mPhoneScenarioType);
        return mPhoneScenarioType;
    }

    public void setPhoneScenarioType(int phoneScenarioType) {
        mPhoneScenarioType = phoneScenarioType;
        EsimLog.d(TAG, "setPhoneScenarioType() - mPhoneScenarioType : " + mPhoneScenarioType);
    }

    /**
     * A null listener is rejected and leaves any earlier listener in place.
     */
    public boolean registerListenerAppGearMediator(IAppGearMediatorListener listener) {
        EsimLog.d(TAG, "registerListenerAppGearMediator = " + listener);
        if (listener == null)
            return false;
        else {
            mAppGearMediatorListener = listener;
            return true;
        }
    }

    public boolean unregisterListenerAppGearMediator() {
        mAppGearMediatorListener = null;
        return true;
    }

    public boolean isAppGearMediatorListenerRegistered() {
        EsimLog.d(TAG, "isAppGearMediatorListenerRegistered() - mAppGearMediatorListener value : " + mAppGearMediatorListener);
        if (mAppGearMediatorListener != null) {
            return true;
        }
        return false;
    }

    /**
     * Always returns true; the watch send is not checked.
     */
    public boolean sendJSONMessageAppGearMediator(String msgJSON) {
        EsimLog.d(TAG, "sendJSONMessageAppGearMediator() - JSON message : " + msgJSON);
        ESimJSONReceiver.getInstance().sendJSONMessageAppGearMediator(msgJSON);
        return true;
    }

    /**
     * Builds the initial configuration JSON for the manager app from stored watch data. Returns
     * null when the stored profile list cannot be parsed or any exception occurs.
     */
    public String getInitialConfigurationForeSIMManagerApp() {
        EsimLog.d(TAG, "getInitialConfigurationForeSIMManagerApp()");
        try {
            String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            String initialJsonString = null;
            boolean eSIMSupportedValue = StatusUtils.isSupportFeatureWearable(deviceID,
                    "support.esim2.activation");

            SharedPreferences pref = mContext.getSharedPreferences("esim_activation", 0);
            String listProfile = pref.getString("esim_profile_list", "");
            String profile_count = pref.getString("profile_count", "");
            String eID = pref.getString("esim_eid", "");
            String imei = pref.getString("esim_imei", "");

            String modelName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID,
                    "bnr_deviceinfo", "MODEL_NAME");
            String modelNumber = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID,
                    "bnr_deviceinfo", "MODEL");
            String swVersion = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID,
                    "bnr_deviceinfo", "SOFTWARE_VERSION");
            String serial = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID,
                    "bnr_wearableinfoforsamsungapps", "SERIAL");

            boolean isSplitDownloadSupported = StatusUtils.isSupportFeatureWearable(deviceID,
                    "support.esim2.split.download.profile");

            // getString has a non-null default, so with no saved list the empty string reaches the
            // JSON parser, fails, and null is returned.
            if(listProfile != null) {
                JSONArray profileListJsonArray;
                try {
                    profileListJsonArray = new JSONArray(listProfile);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
                JSONObject jsonResponseObject = JSONUtil.toJSON(
                        JSONUtil.HMMessage.MGR_INITIAL_CONFIG_JSON_RES, deviceID, modelNumber, modelName, serial,
                        eSIMSupportedValue, profile_count, eID, profileListJsonArray, imei,
                        isSplitDownloadSupported, swVersion);
                initialJsonString = jsonResponseObject.toString();
            }
            else{
                Log.d(TAG, "getEsimProfileListJsonArray() - no saved profile list");
            }
            return initialJsonString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getInitialConfigurationForeSIMManagerApp() - cannot be processed");
        return null;
    }

    /**
     * Any exception, including from a listener that was never registered, is logged, and true is
     * still returned.
     */
    public boolean receiveJSONMessageAppGearMediator(String data) {
        EsimLog.d(TAG, "isAppGearMediatorListenerRegistered() - JSON message : " + data);
        try {
            mAppGearMediatorListener.receiveJSONMessageFromGear(data);
        } catch (Exception e) {
            EsimLog.e(TAG, "Exception while calling receiveJSONMessageAppGearMediator");
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Shows the SIM change notification and records that the SIM change tip is showing.
     */
    private void showProfileManualSelection(String deviceID) {
        EsimLog.d(TAG, "showProfileManualSelection()");
        EsimNotification.getInstance(EsimNotification.Type.SIM_CHANGE).create(deviceID).show();
        PrefUtils.setPreferenceToCe(mContext, "esim_simchange",
                "show_sim_change_tip", true);
    }

    /*
     * polling
     */

    private void startDelayedPollingWithNotification(final String deviceID, final String profileId) {
        // Shows the activating notification at once and starts polling 30 seconds later. new
        // Handler() binds to the calling thread's looper, so the caller must run on a looper
        // thread.
        EsimLog.d(TAG, "startDelayedPollingWithNotification()");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startPolling(deviceID, profileId);
            }
        }, 30000L);
        EsimNotification.getInstance(EsimNotification.Type.ACTIVATING).create(deviceID).show();
    }

    /**
     * Builds a task from the current ES credentials and starts a new looper thread, which runs the
     * task at once.
     */
    private void startPolling(String deviceID, String secondaryICCID) {
        EsimLog.d(TAG, "startPolling() - deviceID : " + deviceID + " / secondaryICCID : " + secondaryICCID);

        pollingTask = new PollingTask(deviceID, mESIMManagerInfo.getAuthCode(),
                mESIMManagerInfo.getAcToken(), mESIMManagerInfo.getOpenIDState(),
                mESIMManagerInfo.getEsAddress(), secondaryICCID, mESIMManagerInfo.getRedirectURL());
        pollingThread = new PollingThread();
        pollingThread.start();
        // The static flags are set after the thread starts; the first run requests from the task's
        // own fields and does not read them.
        PollingData.isPollingStarted = true;
        PollingData.deviceID = deviceID;
    }

    /**
     * Only a started run is stopped: it clears the flag, quits the looper thread and hides the
     * activating notification.
     */
    private void stopPolling() {
        EsimLog.d(TAG, "stopPolling()");
        if (PollingData.isPollingStarted) {
            PollingData.isPollingStarted = false;
            pollingThread.quit();
            EsimNotification.getInstance(EsimNotification.Type.ACTIVATING).hide();
        }
    }
    private boolean isRunningPolling() {
        return PollingData.isPollingStarted;
    }

    public void updateImsiValueToPreference() {
        EsimLog.d(TAG, "updateImsiValueToPreference");
        EsimUtil.setImsiPrimaryDevice(mContext);

    }

    /**
     * Delays between polls, indexed by lastTimeIndex. From index 0, eight requests follow the
     * first, spaced 30 s, 1 min, 5, 5, 10, 30, 30 and 40 minutes apart, which is 7290 seconds in
     * all.
     */
    static class PollingData {
        static int[] pollingTimeIntervals = {
                30 * 1000, // 30 sec
                60 * 1000, // 1 min
                5 * 60 * 1000, // 5 mins
                5 * 60 * 1000, // 5 mins
                10 * 60 * 1000, // 10 mins
                30 * 60 * 1000, // 30 mins
                30 * 60 * 1000, // 30 mins
                40 * 60 * 1000 // 40 mins
                };

        /**
         * Static and advanced by each scheduled poll; it is not reset anywhere in this class.
         */
        static int lastTimeIndex = 0;

        static boolean isPollingStarted = false;

        static String deviceID = null;
    }

    /**
     * A thread with its own looper, so the polling task and its delayed reposts run off the
     * caller's thread.
     */
    class PollingThread extends Thread {
        public Handler mHandler;
        private volatile Looper mLooper;

        @Override
        public void run() {
            Looper.prepare();

            mHandler = new Handler();
            // The first poll is posted before the loop starts, so it runs as soon as Looper.loop
            // begins.
            mHandler.post(pollingTask);
            mLooper = Looper.myLooper();
            Looper.loop();
        }

        /**
         * Removes the pending poll and then quits the looper, ending the thread's loop.
         */
        public void quit() {
            mHandler.removeCallbacks(pollingTask);
            mHandler = null;
            mLooper.quit();
        }
    }

    /**
     * One polling step: it checks that the target profile still exists and is not yet ACTIVATED,
     * sends a status request, and reposts itself with the next delay or ends the schedule.
     */
    public class PollingTask implements Runnable {

        private boolean noEnabled;
        private boolean enableWhenActivated;
        private String deviceID;
        private String authCode;
        private String acToken;
        private String openIDState;
        private String esAddress;
        private String secondaryICCID;
        private String redirectURL;

        public PollingTask(String deviceID, String authCode, String acToken, String openIDState,
                String esAddress, String secondaryICCID, String redirectURL) {
            this.deviceID = deviceID;
            this.authCode = authCode;
            this.acToken = acToken;
            this.esAddress = esAddress;
            this.openIDState = openIDState;
            this.secondaryICCID = secondaryICCID;
            this.redirectURL = redirectURL;
            // Both operator flags are taken when the task is built, so gmFeature changes during
            // polling do not affect how it ends.
            noEnabled = EsimUtil.getOperatorNoEnabled(mESIMManagerInfo.getGmFeature());
            enableWhenActivated = EsimUtil.getOperatorEnableWhenActivated(mESIMManagerInfo.getGmFeature());
        }

        @Override
        public void run() {
            EsimLog.d(TAG, "PollingTask() - timeInterval : " + PollingData.lastTimeIndex);

            String targetProfileId = null;
            ProfileInfo profileInfo = ProfileManager.getInstance().getProfile(secondaryICCID);

            // A missing profile, or one already ACTIVATED, leaves no target, which stops polling.
            if(profileInfo != null) {
                if ("ACTIVATED".equals(profileInfo.getNetworkActivated())) { // If it is already activated, stop polling process
                    EsimLog.d(TAG, "PollingTask() - profile is already activated. do not set target");
                } else {
                    targetProfileId = secondaryICCID;
                    EsimLog.d(TAG, "PollingTask() - target to start polling profile id : " + targetProfileId);
                }
            }

            if(targetProfileId == null) {
                EsimLog.d(TAG, "PollingTask() - target profile is null. stop polling");
                stopPolling();
            } else {
                ProfileInfo targetProfile = ProfileManager.getInstance().getProfile(targetProfileId);
                if (targetProfile == null) {
                    EsimLog.d(TAG, "PollingTask() - cannot find target profile from watch");
                    stopPolling();
                } else if (mICHostManagerListener != null) {
                    requestCheckServiceStatusForPolling(deviceID, "CHECK_ONE_NUMBER", authCode,
                            acToken, openIDState, esAddress, targetProfileId, redirectURL);

                    // While delays remain, the next run is posted with the current delay before
                    // the index advances; once the index reaches 8, the schedule ends.
                    if (PollingData.lastTimeIndex < PollingData.pollingTimeIntervals.length) {
                        EsimLog.d(TAG, "PollingTask() - schedule next polling");
                        pollingThread.mHandler.postDelayed(pollingTask,
                                PollingData.pollingTimeIntervals[PollingData.lastTimeIndex]);
                        PollingData.lastTimeIndex++;
                    } else {
                        EsimLog.d(TAG, "PollingTask() - schedule finished : stop polling");
                        stopPolling();
                        // When the schedule runs out, noEnabled operators get the activation
                        // failed notification; otherwise the profile is marked activated and
                        // completion is shown.
                        if (noEnabled) {
                            EsimNotification.getInstance(EsimNotification.Type.ACTIVATION_FAILED)
                                    .create(deviceID).setCarrier(targetProfile.getCarrierName())
                                    .show();
                        } else {
                            requestProfileActivate(deviceID, targetProfileId,
                                    "ACTIVATED");
                            EsimNotification.getInstance(EsimNotification.Type.ACTIVATE_COMPLETED)
                                    .create(deviceID).setCarrier(targetProfile.getCarrierName())
                                    .show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends an eligibility-only request, without ICCIDs or EID, to every listener.
     */
    public void requestCheckEligibleOnly(String deviceID, String authCode, String acToken,
            String openIDState, String esAddress, String redirectURL) {
        EsimLog.d(TAG, "requestCheckEligibleOnly()");
        
        String secondaryDeviceIMEI = EsimUtil.getSecondaryDeviceIMEI(mContext, deviceID);
        String secondaryDeviceModel = StatusUtils.getDeviceType(deviceID);
        String secondaryDeviceSwVersion = getSecondaryDeviceSwVersion();
        
        CheckEligibleOnlyRequest requestData = new CheckEligibleOnlyRequest(secondaryDeviceIMEI,
                secondaryDeviceModel, secondaryDeviceSwVersion, authCode, acToken, openIDState,
                esAddress, redirectURL);
        
        if (mICHostManagerListener != null) {
            for (Map.Entry<String, ICHostManagerListener> set : mICHostManagerListener.entrySet()) {
                try {
                    set.getValue().checkEligibleOnly(requestData);
                } catch (RemoteException e) {
                    EsimLog.e(TAG, "Remote Exception at checkEligibleOnly()");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards the eligibility answer to the app. Only scenario 6 also stores the date, the status
     * and the enabled profile ID.
     */
    public void sendCheckEligibleOnlyToApp(CheckEligibleOnlyResponse responseData) {
        if (responseData == null) {
            EsimLog.e(TAG, "sendCheckEligibleOnlyToApp() - response is null");
        } else {
            EsimLog.d(TAG,
                    "sendCheckEligibleOnlyToApp() - result : " + responseData.getResult()
                            + ", resultCode : " + responseData.getResultCode()
                            + " mPhoneScenarioType = " + mPhoneScenarioType);
            IUHostManager.getInstance().sendCheckEligibleOnlyToApp(responseData);
            String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            if(mPhoneScenarioType == 6) {
                SharedPreferences pref = mContext.getSharedPreferences("esim_operator_info", 0);
                SharedPreferences.Editor edit = pref.edit();
                Date date = new Date();
                String dateStr = new SimpleDateFormat("dd-MM-yyyy", Locale.UK).format(date);
                edit.putString("check_eligibility_date", dateStr);
                EsimLog.d(TAG, "sendCheckEligibleOnlyToApp() - date for eligibilitycheck " + dateStr);
                if(!"SUCCESS".equals(responseData.getResult())) {
                    ProfileInfo info = ProfileManager.getInstance().getEnabledProfile();
                    if(info != null) {
                        edit.putString("check_eligibility_profileid", info.getProfileId());
                    }
                    // 3010 marks the watch as not eligible and resets the scenario to 0; other
                    // failures keep scenario 6.
                    if(3010 == responseData.getResultCode()) {
                        edit.putBoolean("check_eligibility_status", true);
                        setPhoneScenarioType(0);
                    }
                }
                else {
                    EsimLog.d(TAG, "sendCheckEligibleOnlyToApp() - ELIGIBILITY_SUCCESS");
                    edit.putBoolean("check_eligibility_status", false);
                    // On success the status is cleared. If one-number queries are allowed, a
                    // service status check follows with the scenario still 6, so case 6 of
                    // sendCheckServiceStatusToApp handles it.
                    if (mESIMManagerInfo.getOneNumberQueryAllowed()) {
                        requestCheckServiceStatus(deviceID, "CHECK_ONE_NUMBER",
                                mESIMManagerInfo.getAuthCode(), mESIMManagerInfo.getAcToken(),
                                mESIMManagerInfo.getOpenIDState(), mESIMManagerInfo.getSelectedESAddress(),
                                null, mESIMManagerInfo.getRedirectURL());
                    }
                }
                edit.apply();
            }
        }
    }

    /**
     * Only forwards a non-null answer to the app.
     */
    public void sendRefreshPushTokenResponseToApp(RefreshPushTokenResponse requestData) {
        if (requestData == null) {
            EsimLog.e(TAG, "sendRefreshPushTokenResponseToApp() - response is null");
        } else {
            EsimLog.d(TAG, "sendRefreshPushTokenResponseToApp() - result : " + requestData.getResult()
                    + ", resultCode : " + requestData.getResultCode());
            IUHostManager.getInstance().sendRefreshPushTokenResponseToApp(requestData);
        }
    }

    /**
     * Sends the background request to the watch.
     */
    public void requestESIMBackground(String deviceID) {
        EsimLog.d(TAG, "requestESIMBackground()");
        ESimJSONReceiver.getInstance().sendESIMBackgroundRequestMessage(deviceID);
    }

    /**
     * Sends a change-subscription request with all watch ICCIDs to every listener. The
     * manageSubscriptionType is passed through unchanged.
     */
    public void requestChangeSubscription(String deviceID, String esAddress, String authCode, String acToken, String openIDState, String redirectURL, int manageSubscriptionType) {
        EsimLog.d(TAG, "requestChangeSubscription()");
        ArrayList<String> secondaryDeviceICCID = EsimUtil.getSecondaryICCID();
        String secondaryDeviceIMEI = EsimUtil.getSecondaryDeviceIMEI(mContext, deviceID);
        String secondaryDeviceEID = EsimUtil.getSecondaryDeviceEID(mContext, deviceID);

        String secondaryDeviceModelName = StatusUtils.getDeviceType(deviceID);
        String secondaryDeviceSwVersion = getSecondaryDeviceSwVersion();

        // A missing ES address falls back to the one held in eSIMManagerInfo.
        if (esAddress == null || esAddress.equals(""))
            esAddress = eSIMManagerInfo.getInstance().getEsAddress();

        ChangeSubscriptionRequest changeSubscriptionRequest = new ChangeSubscriptionRequest(secondaryDeviceICCID, null,
                secondaryDeviceIMEI, secondaryDeviceEID, secondaryDeviceModelName, secondaryDeviceSwVersion, authCode, acToken, openIDState,
                esAddress, redirectURL);
        if (mICHostManagerListener != null) {
            for (Map.Entry<String, ICHostManagerListener> set : mICHostManagerListener.entrySet()) {
                try {
                    set.getValue().requestChangeSubscription(changeSubscriptionRequest, manageSubscriptionType);
                } catch (RemoteException e) {
                    EsimLog.e(TAG, "Remote Exception at requestCheckServiceStatus()");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing unless a Gear is connected. Otherwise it starts an operator info request and
     * flags the refresh, which sendOperatorInfoToApp sends after the next successful persisted
     * answer.
     */
    public void requestPushTokenRefresh(String deviceID) {
        EsimLog.d(TAG, "requestPushTokenRefresh");
        if (!Utils.isGearConnected()) {
            EsimLog.d(TAG, "requestPushTokenRefresh: Gear not connected");
        } else {
            requestOperatorInfo(deviceID);
            if (!getEsimManagerConnected()){
                Log.d(TAG, "setOperatorInfo() - send broadcast to connect esimmanager");
                Intent intent = new Intent("com.samsung.android.gearoplugin.esim.START");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BroadcastHelper.sendBroadcast(mContext, intent);
            }
            mPendingRefreshToken = true;
        }
    }

    /**
     * Builds the refresh request from the current ES credentials and selected ES address, with
     * openIDState null, and sends it to every listener.
     */
    private void sendRefreshPushTokenRequest(String deviceID) {
        EsimLog.d(TAG, "sendRefreshPushTokenRequest");

        String secondaryDeviceIMEI = EsimUtil.getSecondaryDeviceIMEI(mContext, deviceID);
        String secondaryDeviceModelName = StatusUtils.getDeviceType(deviceID);
        String secondaryDeviceSwVersion = getSecondaryDeviceSwVersion();
        String authCode = eSIMManagerInfo.getInstance().getAuthCode();
        String acToken = eSIMManagerInfo.getInstance().getAcToken();
        String esAddress = eSIMManagerInfo.getInstance().getSelectedESAddress();
        RefreshPushTokenRequest refreshPushTokenRequest = new RefreshPushTokenRequest(secondaryDeviceIMEI, secondaryDeviceModelName,
                secondaryDeviceSwVersion, authCode, acToken, null, esAddress);

        if (mICHostManagerListener != null) {
            for (Map.Entry<String, ICHostManagerListener> set : mICHostManagerListener.entrySet()) {
                try {
                    set.getValue().requestPushTokenRefresh(refreshPushTokenRequest);
                } catch (RemoteException e) {
                    EsimLog.e(TAG, "Remote Exception at requestPushTokenRefresh()");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs at most one eligibility check per day. It is skipped during initial setup, after a
     * check already made today, while polling runs, or with no enabled profile. Otherwise scenario
     * 6 leads from operator info to requestCheckEligibleOnly.
     */
    public void requestCheckEligibilityDaily(String deviceID) {
        if(ICHostManager.getInstance().isGearInitialed(deviceID)) {
            EsimLog.d(TAG, "requestCheckEligibilityDaily() - it is from OOBE scenario no need to call checkEligibility");
        } else {
            if (EsimUtil.isEligibilityCheckDone(mContext, deviceID)) {
                EsimLog.d(TAG, "requestCheckEligibilityDaily : Already done for today, no need to call checkEligibility");
            } else if(isRunningPolling()) {
                EsimLog.d(TAG, "requestCheckEligibilityDaily : Polling is in process, no need to call checkEligibility");
            } else {
                ProfileInfo profileInfo = ProfileManager.getInstance().getEnabledProfile();
                if (profileInfo == null) {
                    EsimLog.d(TAG, "requestCheckEligibilityDaily : No enabled profile, no need to call checkEligibility");
                } else {
                    EsimLog.d(TAG, "requestCheckEligibilityDaily checkEligibility started");
                    setPhoneScenarioType(6);
                    requestOperatorInfo(deviceID);
                }
            }
        }
    }

    /**
     * Tells the app that the SIM changed.
     */
    public void sendSimChangeEventToApp(String deviceID) {
        EsimLog.d(TAG, "sendSimChangeEventToApp()");
        IUHostManager.getInstance().sendSimChangeEventToApp(deviceID);
    }

    /**
     * Sends the app the error message 6134 with result code 7001.
     */
    public void moveToFailedScreen() {
        EsimLog.d(TAG, "moveToFailedScreen()");
        sendEsimDataToApp(6134, 7001, null, false);
    }
}
