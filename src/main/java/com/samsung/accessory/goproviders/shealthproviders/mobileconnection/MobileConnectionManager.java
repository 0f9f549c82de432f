/*
 * Delivers data from the wearable side to S Health over a socket connection or as intents, and
 * sorts intent actions into three direction groups. sendDataToShealth checks the global useSocket
 * flag first. In socket mode, a byte payload sets IsUse2waySocket from the wearable type and the S
 * Health version code, then goes to the shared SocketDataConnection; only four intent actions are
 * forwarded. Without socket support, any Intent goes to IntentDataConnection when S Health is
 * installed and is broadcast otherwise. The private constructor fills mIntentMapper, which the
 * is*BoundAction lookups read, and the nested handler maps message codes to sync-start requests.
 */
package com.samsung.accessory.goproviders.shealthproviders.mobileconnection;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.GearTypeFinder;
import com.samsung.accessory.goproviders.shealthproviders.util.ShealthProvidersSettingVariables;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MobileConnectionManager {
    static private final String TAG = "SHealth_Provider - " + MobileConnectionManager.class.getSimpleName();
    /**
     * Read once, when the singleton is built, so every later call uses the same application
     * context.
     */
    Context mAppContext = ShealthProvidersApplication.getAppContext();
    // Connection Manager for Socket
    private SocketDataConnection mSocketDataConnection = SocketDataConnection.getInstance();
    /**
     * Keys are "ShealthBound", "GearBound" and "ShealthProviderBound"; the lookup methods below
     * depend on these exact keys.
     */
    private HashMap<String, List<String>> mIntentMapper = new HashMap<String, List<String>>();
    /**
     * Matching uses List.contains, so an action belongs to a group only on an exact,
     * case-sensitive string match.
     */
    private List<String> mShealthBoundIntentList = Arrays.asList("com.samsung.android.shealth.GEAR_SERVICE_STATUS_INTERNAL",
            "com.samsung.android.shealth.SERVICE_STATUS_INTERNAL", "com.samsung.android.intent.action.PEDOMETER_SETTING_SYNC_INTERNAL");
    /**
     * Bare tokens such as "REQUEST" or "ERROR" match only an action that is exactly that string,
     * not one that merely contains it.
     */
    private List<String> mGearBoundIntentList = Arrays.asList("com.samsung.android.shealth.ACTION_GEAR_REQUEST_SYNC_INTERNAL",
            "com.samsung.android.shealth.ACTION_SHEALTH_RESPONSE_INTERNAL",
            "com.samsung.android.shealth.ACTION_SHEALTH_RESPONSE_INTERNAL_SOCKET",
            "com.samsung.android.litehealth.GEAR2.DASHBOARD_ACTION_REQUEST_SYNC_INTERNAL",
            "com.samsung.android.litehealth.GEAR2.DASHBOARD_ACTION_USER_RESPONSE_INTERNAL",
            "com.samsung.android.shealth.ACTION_REQUEST_SYNC_INTERNAL",
            "com.samsung.android.shealth.ACTION_GEAR2_COACHING_RESPONSE_INTERNAL",
            "com.sec.android.SHEALTH_REPLACED_INTERNAL",
            "com.samsung.android.shealth.DATA_TYPE_HOST_TO_GEAR_GPS_MSG_INTERNAL",
            "param_INTERNAL",
            "REQUEST",
            "RESPONSE",
            "com.samsung.android.shealth.REMOTE_REQUEST",
            "com.samsung.android.shealth.REMOTE_RESPONSE",
            "ERROR",
            "com.samsung.android.shealth.REMOTE_ERROR",
            "com.samsung.android.shealth.ERROR",
            "com.samsung.shealth.REQUEST_CAPABILITY",
            "com.samsung.shealth.RESPONSE_CAPABILITY",
            "com.samsung.android.app.shealth.REQUEST_CAPABILITY",
            "com.samsung.android.app.shealth.RESPONSE_CAPABILITY",
            "com.samsung.health.RES_ACTION_MESSAGE",
            "com.samsung.health.REQ_ACTION_MESSAGE"
            );
    private List<String> mSHealthProviderBoundIntentList = Arrays.asList("com.samsung.android.shealth.REMOTE_RESP_NONCE");

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static MobileConnectionManager sInstance;

    /**
     * The lists come from Arrays.asList and are fixed-size, so the groups cannot grow after
     * construction.
     */
    private MobileConnectionManager(){
        mIntentMapper.put("ShealthBound", mShealthBoundIntentList);
        mIntentMapper.put("GearBound", mGearBoundIntentList);
        mIntentMapper.put("ShealthProviderBound", mSHealthProviderBoundIntentList);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance and one intent map.
     */
    public static synchronized MobileConnectionManager getInstance() {
        if (sInstance == null) {
            sInstance = new MobileConnectionManager();
        }
        return sInstance;
    }

    /**
     * Only byte[] and Intent payloads are handled; any other type passes both branches and is
     * ignored without a log. In socket mode byte arrays go to the socket and only selected intent
     * actions are forwarded. Without socket mode only Intents are handled, and a byte[] is
     * dropped.
     */
    public void sendDataToShealth(Object data) {
        WLOG.i(TAG, "sendDataToShealth()");
        // Read before the branch, but it is only used to pick the socket mode for byte payloads.
        int wearableType = GearTypeFinder.getInstance().getWearableType();

        if (ShealthProvidersSettingVariables.useSocket) {
            WLOG.d(TAG, "sendDataToShealth() : Shealth support Socket.");
            if (data instanceof byte[]) {
                byte[] data2 = (byte[]) data;
                // For types 1003, 1005 and 1006, the two-way flag depends on the S Health version
                // code. A code of 3899999 gives false because the test is <=, and 3900000 gives
                // true. Types 1001, 1002 and 1004, and unknown types, always get false.
                switch (wearableType) {
				case 1001:
				case 1002:
				case 1004:
                    ShealthProvidersSettingVariables.IsUse2waySocket = false;
                    break;
                case 1003:
                case 1005:
                case 1006:
                    // Two-way socket needs a newer S Health version
                    if(FunctionUtil.getSHealthVersionCode() <= 3899999) {
                        ShealthProvidersSettingVariables.IsUse2waySocket = false;
                    } else {
                        ShealthProvidersSettingVariables.IsUse2waySocket = true;
                    }
                    break;
                default:
                    ShealthProvidersSettingVariables.IsUse2waySocket = false;
                    break;
                }

                // In one-way mode the shared connection is marked not connected on every call. In
                // two-way mode its connected state is left as it was.
                if (!ShealthProvidersSettingVariables.IsUse2waySocket) {
                    mSocketDataConnection.setConnected(false);
                }

                // Each byte payload is passed on whichever mode was chosen, and the mode flag
                // stays set globally for other readers.
                mSocketDataConnection.wearableSocketInit(data2);
            } else if(data instanceof Intent) {
                Intent intent = (Intent) data;
                if (intent == null) {
                    WLOG.e(TAG, "sendDataToShealth() : Intent is Null");
                } else {
                    String action = intent.getAction();
                    // A null or empty action is logged and the intent is dropped.
                    if (TextUtils.isEmpty(action)) {
                        WLOG.e(TAG, "sendDataToShealth() : Action is Invalid");
                    } else {
                        WLOG.d(TAG, "sendDataToShealth() : Action = " + action);
                        // Remote request and response actions are forwarded only when S Health is
                        // installed. Unlike the sync actions below, there is no broadcast
                        // fallback.
                        if (("com.samsung.tizengear.shealth.REMOTE_REQUEST".equals(action))
                                || ("com.samsung.tizengear.shealth.REMOTE_RESPONSE").equals(action)) {
                            WLOG.d(TAG, "sendDataToShealth() : Data will be broadcast for Wearable Message");
                            if (isSHealthPackageExist("com.sec.android.app.shealth")) {
                                IntentDataConnection.sendDataToSHealth(intent);
                            }
                        } else if ("com.sec.android.app.shealth.RSP_SYNC".equals(action) || "com.sec.android.app.shealth.ACK_REPLACE_SYNCED_DATA".equals(action)) {
                            if (isSHealthPackageExist("com.sec.android.app.shealth")) {
                                IntentDataConnection.sendDataToSHealth(intent);
                            } else {
                                BroadcastHelper.sendBroadcast(mAppContext, intent);
                            }
                        }
                    }
                }
            }
        } else {
            WLOG.d(TAG, "sendDataToShealth() : Shealth does not support Socket. Data will be broadcast");
            if(data instanceof Intent) {
                Intent intent = (Intent) data;
                // Every Intent is forwarded here whatever its action; the action lists are not
                // checked.
                if (isSHealthPackageExist("com.sec.android.app.shealth")) {
                    WLOG.d(TAG, "[WEARABLE_FLOW] sendDataToShealth() : [2/6] Send Sync Trigger.");
                    IntentDataConnection.sendDataToSHealth(intent);
                } else {
                    BroadcastHelper.sendBroadcast(mAppContext, intent);
                }
            }
        }
    }

    /**
     * True only if the action is in the S Health-bound list. A null action matches nothing because
     * the list holds no nulls.
     */
    public boolean isSheathBoundAction(String action) {
        return mIntentMapper.get("ShealthBound").contains(action);
    }

    public boolean isGearBoundAction(String action) {
        return mIntentMapper.get("GearBound").contains(action);
    }

    public boolean isShealthProviderBoundAction(String action) {
        return (mIntentMapper.get("ShealthProviderBound")).contains(action);
    }

    /**
     * Presence is tested by asking PackageManager for the package info. NameNotFoundException
     * means it is not installed and gives false; the returned info itself is not used.
     */
    public boolean isSHealthPackageExist(String packageName) {
        boolean ret = false;
        PackageManager pm = mAppContext.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            ret = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ret;
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates it, and
     * messages run there. The what field selects one of the SAP_SYNC_* requests; any other value
     * does nothing.
     */
    public static class SendSAPOnSyncWithDelay extends Handler {
        @Override
        public void handleMessage(Message msg) {
            WLOG.i(TAG, "SendSAPOnSyncWithDelay.handleMessage()");
            WLOG.d(TAG, "[WEARABLE_FLOW] [2] MobileConnectionManager send Sync Trigger to SHealth.");
            // Shared by the two cases that look up a protocol version per wearable type.
            double shealthVersion;
            switch (msg.what) {
            case SAP_SYNC_START:
                WLOG.d(TAG, "SendSAPOnSyncWithDelay.handleMessage() : Send SAP Gear 2 sync request");
                IntentDataConnection.sendDataToSHealth("com.samsung.android.shealth.GEAR2.START_SERVICE");
                break;
            case SAP_SYNC_START_GEAR1:
                WLOG.d(TAG, "SendSAPOnSyncWithDelay.handleMessage() : Send SAP Gear 1 sync request");
                // On API levels above 23 the namespaced pedometer action is sent; on 23 and below,
                // the plain android.intent.action form is sent.
                if(Build.VERSION.SDK_INT > 23) {
                    IntentDataConnection.sendDataToSHealth("com.samsung.android.intent.action.PEDOMETER_SETTING_SYNC");
                } else {
                    IntentDataConnection.sendDataToSHealth("android.intent.action.PEDOMETER_SETTING_SYNC");
                }
                break;
            case SAP_SYNC_START_GEARS:
                WLOG.d(TAG, "SendSAPOnSyncWithDelay.handleMessage() : Send SAP GearS sync request");
                // This request sends a fixed protocol version of 3.01 rather than looking one up.
                IntentDataConnection.sendDataToSHealth("com.samsung.android.shealth.GEAR_START_SERVICE",
                        "Gear S", 3.01);
                break;
            case SAP_SYNC_START_GEARS2:
                WLOG.d(TAG, "SendSAPOnSyncWithDelay.handleMessage() : Send SAP GearS2 sync request");
                shealthVersion = FunctionUtil.getProtocolVersion(1003);
                // A protocol version of 0.0 is taken as unavailable, and no request is sent. Any
                // other value, for example 3.5, is passed along with the extra number 10032.
                if(shealthVersion != 0.0) {
                    IntentDataConnection.sendDataToSHealth("com.samsung.android.shealth.GEAR_START_SERVICE",
                            "Gear S2", shealthVersion, 10032);
                }
                break;
            case SAP_SYNC_START_GEAR_FIT2:
                WLOG.d(TAG, "SendSAPOnSyncWithDelay.handleMessage() : Send SAP Gear Fit2 Sync Request");
                shealthVersion = FunctionUtil.getProtocolVersion(1005);
                // Same rule as above: 0.0 skips the request, and otherwise the version goes out
                // with 10035.
                if(shealthVersion != 0.0) {
                    IntentDataConnection.sendDataToSHealth("com.samsung.android.shealth.GEAR_START_SERVICE",
                            "Gear Fit2", shealthVersion, 10035);
                }
                break;
            }
        }
    }

    /**
     * Values for Message.what, read by SendSAPOnSyncWithDelay.handleMessage; they must stay
     * distinct for the switch to compile and dispatch.
     */
    public static final int SAP_SYNC_START = 3001;
    public static final int SAP_SYNC_START_GEAR1 = 3002;
    public static final int SAP_SYNC_START_GEARS = 3003;
    public static final int SAP_SYNC_START_GEARS2 = 3004;
    public static final int SAP_SYNC_START_GEAR_FIT2 = 3005;
}
