/*
 * Builds broadcast intents for the S Health app and delivers them through one private sender. That
 * sender drops any intent with an empty action, sends only when the signature check on the S
 * Health package passes, and pins the intent to that package. The public helpers differ only in
 * the extras they attach: device name, version, device type or error codes. A start request for
 * wearable type 1003 also queues an upgrade check, which compares the installed S Health version
 * with 4.5 and either raises the upgrade state or records that no more notification is needed.
 */
package com.samsung.accessory.goproviders.shealthproviders.mobileconnection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableRequestData;
import com.samsung.accessory.goproviders.shealthproviders.upgrade.AppStateManager;
import com.samsung.accessory.goproviders.shealthproviders.upgrade.UpgradeManager;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.GearTypeFinder;
import com.samsung.accessory.goproviders.shealthproviders.util.ShealthProvidersSettingVariables;
import com.samsung.accessory.goproviders.shealthproviders.util.Signaturechecker;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

public class IntentDataConnection {

    private static final String TAG = "SHealth_Provider - IntentDataConnection";
    private static final String GEARS2_SUPPORT_VER = "4.5";

    static Context mAppContext;
    public static SharedPreferences mSharedPreferences;
    /**
     * Created lazily on the first type 1003 start request and reused afterwards; it is bound to
     * the main looper.
     */
    private static Handler mHandler = null;

    private static void sendDataToSHealthExternal(Intent intent) {

        mAppContext = ShealthProvidersApplication.getAppContext();

        if (mAppContext == null) {
            WLOG.e(TAG, "sendDataToSHealthExternal() : AppContext is Null");
            return;
        }

        String action = intent.getAction();

        // A null or empty action is dropped here, before any signature lookup, and the caller gets
        // no sign of it beyond this log.
        if (TextUtils.isEmpty(action)) {
            WLOG.e(TAG, "sendDataToSHealthExternal() : Action is Invalid");
            return;
        }
        boolean verify = Signaturechecker.checkSignature(mAppContext, "com.sec.android.app.shealth");
        WLOG.d(TAG, "sendDataToSHealthExternal() : Action = " + action);
        WLOG.d(TAG, "sendDataToSHealthExternal() : Signature = " + verify);

        // When the signature check fails the intent is neither sent nor reported to the caller;
        // only the log above records it.
        if (verify) {
            /**
             * Because of application other than S-health retrieves this broadcast, explicitly update the package name to prevent accessing it.
             */
            intent.setPackage("com.sec.android.app.shealth");

            // FLAG_INCLUDE_STOPPED_PACKAGES exists from API 12; it lets the broadcast reach S
            // Health receivers even while that app is in the stopped state.
            if (Build.VERSION.SDK_INT >= 12) {
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }
            WLOG.d(TAG, "[WEARABLE_FLOW] sendDataToSHealthExternal() : SendBroadcast to SHealth");
            BroadcastHelper.sendBroadcast(mAppContext, intent);
        }

    }

    /**
     * Method name : sendDataToShealthStartService
     * Description : S-Health 로 service 가 시작됐음을 알리는 Intent를 보낸다
     */
    public static void sendDataToShealthStartService(WearableRequestData request) {
        WLOG.i(TAG, "[WEARABLE_FLOW] sendDataToShealthStartService() : [2] send START_SERVICE to SHealth");
        String device = request.getDevice();
        double version = request.getVersion();
        int deviceType = request.getDeviceType();
        int wearableType = GearTypeFinder.getInstance().getWearableType();
        // Only wearable types 1003, 1005 and 1002 get a START_SERVICE broadcast; any other type
        // returns without sending anything.
        if (wearableType == 1003) {
            if (mHandler == null) {
                mHandler = new Handler(Looper.getMainLooper());
            }

            // The upgrade check is queued on the main thread rather than run here, so it runs
            // later, in no fixed order with the broadcast sent just below.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    WLOG.d(TAG, "Handler.run() : Run on data flow");
                    // check upgrade
                    IntentDataConnection.checkUpgrade();
                }
            });

            sendDataToSHealth("com.samsung.android.shealth.GEAR_START_SERVICE", device, version, deviceType);
        } else if (wearableType == 1005) {
            sendDataToSHealth("com.samsung.android.shealth.GEAR_START_SERVICE", device, version, deviceType);
        } else if (wearableType == 1002) {
            // Type 1002 uses the overload without a DEVICETYPE extra, so the device type read from
            // the request is not sent.
            sendDataToSHealth("com.samsung.android.shealth.GEAR_START_SERVICE", device, version);
        }
    }

    /**
     * Method name : sendDataToSHealth
     * Description : 웨어러블로 부터 받은 Message 를 다시 S-Health 보내는 데 필요한 Intent를 생성 후 해당 부분 메소드로 전송
     */
    public static void sendDataToSHealth(String action, String device, double version, int deviceType) {
        WLOG.i(TAG, "sendDataToSHealth() : Action = " + action);
        WLOG.i(TAG, "sendDataToSHealth() : Device = " + device + ", Version = " + version + ", DeviceType = " + deviceType);
        Intent intent = new Intent(action);
        intent.putExtra("DEVICE", device);
        intent.putExtra("VERSION", version);
        intent.putExtra("DEVICETYPE", deviceType);
        sendDataToSHealthExternal(intent);
    }

    /**
     * Method name : sendDataToSHealth
     * Description : 웨어러블로 부터 받은 Message 를 다시 S-Health 보내는 데 필요한 Intent를 생성 후 해당 부분 메소드로 전송
     */
    public static void sendDataToSHealth(String action, String device, double version) {
        WLOG.i(TAG, "[WEARABLE_FLOW] sendDataToSHealth() : Action = " + action);
        WLOG.i(TAG, "[WEARABLE_FLOW] sendDataToSHealth() : Device = " + device + ", Version = " + version);
        Intent intent = new Intent(action);
        intent.putExtra("DEVICE", device);
        intent.putExtra("VERSION", version);
        sendDataToSHealthExternal(intent);
    }

    /**
     * Method name : sendDataToSHealth
     * Description : 웨어러블로 부터 받은 Message 를 다시 S-Health 보내는 데 필요한 Intent를 생성 후 해당 부분 메소드로 전송
     */
    public static void sendDataToSHealth(String action) {
        WLOG.i(TAG, "[WEARABLE_FLOW] sendDataToSHealth() : Action = " + action);
        Intent intent = new Intent(action);
        sendDataToSHealthExternal(intent);
    }

    /**
     * The caller's intent is sent as given, but the private sender sets its package and may add a
     * flag, so this call changes the same object.
     */
    public static void sendDataToSHealth(Intent intent) {
        WLOG.i(TAG, "sendDataToSHealth()");
        sendDataToSHealthExternal(intent);
    }

    public static void sendErrorMsgToSHealth(String action, int errorCodeLogging) {
        // The connected device name is read once and reused for the log, the DEVICE extra and the
        // name check below.
        String deviceName = FunctionUtil.getConnectedDeviceName();

        WLOG.i(TAG, "[WEARABLE_FLOW] sendErrorMsgToSHealth() : Action = " + action);
        WLOG.i(TAG, "[WEARABLE_FLOW] sendErrorMsgToSHealth() : Code(logging) = " + errorCodeLogging);
        WLOG.i(TAG, "[WEARABLE_FLOW] sendErrorMsgToSHealth() : Device Name = " + deviceName);
        Intent intent = new Intent(action);
        // The raw code goes in EXTRA_ERROR_CODE and its form from FunctionUtil.convertErrorCode
        // goes in EXTRA_FLOW_ERROR_CODE, so the receiver gets both.
        intent.putExtra("EXTRA_ERROR_CODE", errorCodeLogging);
        intent.putExtra("EXTRA_FLOW_ERROR_CODE", FunctionUtil.convertErrorCode(errorCodeLogging));
        intent.putExtra("DEVICE", deviceName);

        // When this name check matches, DEVICETYPE 10032 is attached; for any other name the
        // intent carries no DEVICETYPE extra.
        if (deviceName == "Gear S2") {
            intent.putExtra("DEVICETYPE", 10032);
        }
        sendDataToSHealthExternal(intent);

        // Only in performance-test mode, and only after the broadcast attempt, the shared
        // syncIndex is set to 2.
        if (ShealthProvidersSettingVariables.Performtest) {
            ShealthProvidersSettingVariables.syncIndex = 2;
        }
    }

    public static void sendErrorMsgToSHealth(Intent intent) {

        WLOG.i(TAG, "sendErrorMsgToSHealth()");

        sendDataToSHealthExternal(intent);
    }

    /**
     * The preference counter COUNT_NOTI_OCCURRED gates this check. At 4 or more it ends at once,
     * and a version at or above 4.5 writes 4, so after one such result every later call returns
     * early.
     */
    public static void checkUpgrade() {
        WLOG.i(TAG, "checkUpgrade()");
        mAppContext = ShealthProvidersApplication.getAppContext();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);

        if (mSharedPreferences != null) {
            // A missing counter reads as 0, so the first run continues on to the package lookup.
            int count = mSharedPreferences.getInt(UpgradeManager.COUNT_NOTI_OCCURRED, 0);
            if (count >= 4) {
                WLOG.w(TAG, "checkUpgrade() : Notification is already " + count + " times occurred");
                return;
            }
        }

        try {
            PackageManager pm = mAppContext.getPackageManager();

            if (pm == null) {
                WLOG.e(TAG, "checkUpgrade() : PackageManager is Null");
                return;
            }

            // If S Health is not installed this throws NameNotFoundException, which is caught
            // below.
            PackageInfo pi = pm.getPackageInfo("com.sec.android.app.shealth", 0);

            if (pi == null) {
                WLOG.e(TAG, "checkUpgrade() : PackageInfo is Null");
                return;
            }

            // The version name is kept in the shared UpgradeManager.SHEALTH_VERSION field,
            // overwriting any earlier value.
            UpgradeManager.SHEALTH_VERSION = pi.versionName;

            WLOG.d(TAG, "checkUpgrade() : SHealth Version = " + UpgradeManager.SHEALTH_VERSION);

            FunctionUtil.Version installed = new FunctionUtil.Version(UpgradeManager.SHEALTH_VERSION);
            FunctionUtil.Version required = new FunctionUtil.Version(GEARS2_SUPPORT_VER);

            // Only compareTo results -1, 0 and 1 are handled; any other value leaves both the
            // state and the counter untouched.
            switch (installed.compareTo(required)) {
                case -1:
                    WLOG.d(TAG, "checkUpgrade() : Installed SHealth Version is lesser than " + GEARS2_SUPPORT_VER);
                    // The Upgrade state is set to true before doActionByState, so the action taken
                    // sees the new state.
                    AppStateManager.getInstance().setState(AppStateManager.StateType.Upgrade, true);
                    AppStateManager.getInstance().doActionByState();
                    break;
                case 0:
                    WLOG.d(TAG, "checkUpgrade() : Installed SHealth Version is same as " + GEARS2_SUPPORT_VER);
                    // Writing 4 reaches the count >= 4 threshold checked at the top, which ends
                    // every later upgrade check early.
                    mSharedPreferences.edit().putInt(UpgradeManager.COUNT_NOTI_OCCURRED, 4).commit();
                    break;
                case 1:
                    WLOG.d(TAG, "checkUpgrade() : Installed SHealth Version is greater than " + GEARS2_SUPPORT_VER);
                    mSharedPreferences.edit().putInt(UpgradeManager.COUNT_NOTI_OCCURRED, 4).commit();
                    break;
            }

            WLOG.d(TAG, "checkUpgrade() : The State of Upgrade is = " + AppStateManager.getInstance().getState(AppStateManager.StateType.Upgrade));

        } catch (PackageManager.NameNotFoundException e) {
            WLOG.e(TAG, "checkUpgrade() : Exception = " + e.getMessage());
            // With no S Health package the Upgrade state is not changed, but doActionByState still
            // runs on the current state.
            AppStateManager.getInstance().doActionByState();
        }
    }
}
