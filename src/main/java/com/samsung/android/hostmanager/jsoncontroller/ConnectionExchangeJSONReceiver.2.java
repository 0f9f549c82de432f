package com.samsung.android.hostmanager.jsoncontroller;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.eSimManager.profile.ProfileInfo;
import com.samsung.android.hostmanager.eSimManager.profile.ProfileManager;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.service.WifiAPDataHandler;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountController;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.LoggerUtil;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.uhm.framework.appregistry.GmContentProviderContract;
import java.util.Locale;
import org.json.JSONObject;

public class ConnectionExchangeJSONReceiver extends JSONReceiver2 {
    private static final String TAG = ConnectionExchangeJSONReceiver.class.getSimpleName();
    private BnRHandler mBnRHandler;
    private volatile boolean needToGetAppInfo = false;

    public enum ERROR_CODE {

        ERROR_NONE,
        ERROR_PACKAGE_NAME,
        ERROR_CLASS_NAME,
        ERROR_USER_CANCEL

    }

    @Override
    public void onWearableConnected(String device_id) {
        getWatchInformation(device_id);
    }

    @Override
    public void onWearableDisconnected(String device_id, int type) {

        if(StatusUtils.isSupportFeatureWearable(device_id, "support.backuprestore")){
            if(mBnRHandler != null)
                mBnRHandler.obtainMessage(1, device_id).sendToTarget();
        }
        else
            com.samsung.android.hostmanager.utils.Log.d(TAG, "onConnectionLost BnR not supported !!!!");


        if(!WifiAPDataHandler.isIdle())
        {
            WifiAPDataHandler.getInstance(null).onWearableDisconnected();
        }

        //if status changes to be disconnected before getting apps icon response then reset the status
        String requestStatus = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), device_id, "pref_app_icon_msg", device_id+"_status");
        if (TextUtils.equals(requestStatus, "requested")) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "onWearableDisconnected() apps icon is requested but gear is disconnected before get the response");
            PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), device_id, "pref_app_icon_msg", device_id+"_status", "none");
        }
    }

    private void getWatchInformation(String deviceID)
    {
        IStatusManager manager = null;
        needToGetAppInfo = false;

        try {
            manager = ManagerUtils.getStatusManager(deviceID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }

        DeviceInfo wearableInfo = null;
        if(manager != null)
            wearableInfo = manager.getWearableStatus();

        Locale phoneLocale = HMApplication.getAppContext().getResources().getConfiguration().locale;

        //handle locale
        phoneLocale = CommonUtils.handleUnsupportableLocaleUpdate(phoneLocale);
        String localeString = phoneLocale.toString();

        // send L101 log
        try {
            new LoggerUtil.Builder(HMApplication.getAppContext(), "L101")
                    .setExtra(wearableInfo.getCountryCode())
                    .buildAndSend();
        } catch (Exception e) {
            e.printStackTrace();
        }


        String isFBEModeActive = sendDirectBootMode(HMApplication.getAppContext());


        JSONObject requestWatchInfo = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCH_INFO_REQ, deviceID, BluetoothAdapter.getDefaultAdapter().getAddress(), CommonUtils.getHMVersion(),
                1, localeString, isFBEModeActive);
        JSONSender.getInstance().sendNotSecureMessage(requestWatchInfo.toString());
    }

    private void handleRequestLaunchBrowser(JSONObject json, String deviceID){
        Log.d(TAG,"CM::handleRequestLaunchBrowser():: starts... deviceID = "+deviceID);
        String url = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_ANDROID_LAUNCH_REMOTE_BROWSER_REQ, json, "url");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CommonUtils.wakeUpScreen(HMApplication.getAppContext());
        try {
            HMApplication.getAppContext().startActivity(intent);
        } catch (Exception e) {
            Log.d(TAG,"CM::handleRequestLaunchBrowser()::Exception = "+e.toString());
            e.printStackTrace();
        }
    }

    private void handleRequestIntent(JSONObject json, String deviceID){
        Log.d(TAG,"CM::handleRequestIntent()::deviceID = "+deviceID);
        String request_type = (String)JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_ANDROID_INTENT_REQ, json, "request_type");
        if(request_type != null && "ACTIVITY".equalsIgnoreCase(request_type) ){
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.samsung.android.gearpplugin", "com.samsung.android.gearoplugin.activity.CommonSendingIntentActivity"));

            String host_package_name = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_ANDROID_INTENT_REQ, json, "host_package_name");
            String host_class_name = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_ANDROID_INTENT_REQ, json, "host_class_name");
            String remote_app_id = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_ANDROID_INTENT_REQ, json, "remote_app_id");
            String extra_data = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_ANDROID_INTENT_REQ, json, "extra_data");
            boolean reply_requested = (Boolean) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_ANDROID_INTENT_REQ, json, "reply_requested");
            if (!CommonUtils.isExistPackage(HMApplication.getAppContext(), host_package_name)) {
                JSONObject jsonIntent = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_ANDROID_INTENT_RES, deviceID, remote_app_id, "", "failure", ERROR_CODE.ERROR_PACKAGE_NAME.ordinal());
                JSONSender.getInstance().sendNotSecureMessage(jsonIntent.toString());
            } else {
                CommonUtils.wakeUpScreen(HMApplication.getAppContext());
                intent.putExtra("device_id", deviceID);
                intent.putExtra("host_package_name", host_package_name);
                intent.putExtra("host_class_name", host_class_name);
                intent.putExtra("remote_app_id", remote_app_id);
                intent.putExtra("extra_data", extra_data);
                intent.putExtra("reply_requested", reply_requested);
                try {
                    HMApplication.getAppContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if(request_type != null && "SERVICE".equalsIgnoreCase(request_type)){
        }else if(request_type != null && "URL".equalsIgnoreCase(request_type)){
        }
    }

    private void updateMDECContentProvider(String deviceID, String gearName){
        com.samsung.android.hostmanager.utils.Log.i(TAG,"updateMDECContentProvider() deviceId = "+deviceID+", origBTName = "+gearName);
        String serviceType = "calllog message";
        String activate = "1";
        String btId = deviceID;
        String wifiMac = null;

        ProfileInfo enabledProfile = ProfileManager.getInstance().getEnabledProfile();

        boolean enable = SamsungAccountController.getInstance().getThreeGSettingValue();

        String oneNumber = enabledProfile != null ? enabledProfile.getOneNumberState() : null;
        int updateOneNumber = 0;
        if("SUPPORT".equalsIgnoreCase(oneNumber))
            updateOneNumber = 2;
        else if("NOT_SUPPORT".equalsIgnoreCase(oneNumber))
            updateOneNumber = 1;

        String esSupport = PrefUtils.getPreferenceStringFromCe(HMApplication.getAppContext(), "esim_operator_info", "es_support");
        int hasES = 0;
        if(esSupport != null){
            if(Boolean.valueOf(esSupport)){
                hasES = 2;
            } else {
                hasES = 1;
            }
        }

        ContentValues value = new ContentValues();
        value.put("DEVICE_NAME", gearName);
        value.put("ACTIVATE", Integer.valueOf(activate));
        value.put("BT_ID", btId);
        value.put("WIFI_MAC", wifiMac);
        value.put("ENABLE", Integer.valueOf(enable ? 1 : 0));
        value.put("SERVICE_TYPE", serviceType);
        value.put("ONE_NUMBER", Integer.valueOf(updateOneNumber));
        value.put("HAS_ES", Integer.valueOf(hasES));
        GmContentProviderContract.Gears.insert(HMApplication.getAppContext(), deviceID, value);
    }

    public void callInitialDoneInternally(String deviceID) {
        Log.d(TAG, "CM::callInitialDoneInternally()::deviceID = "+deviceID);
        JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MSG_INITIAL_DONE, deviceID);
        JSONController.getInstance().callMessageInternally(deviceID, jsonObject.toString());
        return;
    }
}
