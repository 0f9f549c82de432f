/*
 * Routes capability messages between the wearable, the wearable manager and the health app. A
 * request addressed to "wearable_manager" is answered with JSON built by getWdWmCapability, which
 * also stores the install status that ActionMessageConnector reads. For any other message, the
 * type is taken from capability_type, or from message_type when that is empty. For wearable type
 * 10032, an upgrade check is also posted to the main thread. A request received while the health
 * app version code is at or below 3899999 is answered straight back to the wearable. Everything
 * else goes to the health app, either through the connectivity library session or as an intent.
 */
package com.samsung.accessory.goproviders.shealthproviders.sync;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.samsung.accessory.goproviders.shealthproviders.capability.ManagerToShealthCapability;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SACapability;
import com.samsung.accessory.goproviders.shealthproviders.device.DeviceInfo;
import com.samsung.accessory.goproviders.shealthproviders.device.connection.ConnectionMonitorInternal;
import com.samsung.accessory.goproviders.shealthproviders.healthconnectivity.SessionManager;
import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.IntentDataConnection;
import com.samsung.accessory.goproviders.shealthproviders.sync.protocolstrategy.HealthServiceMessageActionContext;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.GearTypeFinder;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CapabilitySyncConnector {

    private static final String TAG = "SHealth_Provider - CapabilitySyncConnector";
    private static SharedPreferences mSharedPreferences = null;

    /**
     * Created lazily on the main looper; being static, it is shared by all instances.
     */
    private static Handler mHandler = null;

    public void parseIncomingMessage(SACapability saCapability, String message) {
        String capabilityType = saCapability.getCapability_type();
        String receiver = saCapability.getReceiver();
        saCapability.getReceiver();

        /*
         * Case#1
         * WearableManager acts differently from the other wearables.
         */
        WLOG.i(TAG, "[CAPA_FLOW] parseIncomingMessage() : CapabilityType = " + capabilityType);
        WLOG.i(TAG, "[CAPA_FLOW] parseIncomingMessage() : Receiver = " + receiver);
        // The manager path needs a non-null capability_type; a null type sent to the manager falls
        // through to the general path.
        if (capabilityType != null && "wearable_manager".equals(receiver)) {
            this.onWmCapabilityReceived(saCapability);
        } else {
            /*
             * Wearable should set capability_type or message_type.
             * If the wearable sent the capability not in capability_type, it might set message_type,
             * so the value in message_type should be fetched.
             */
            if (TextUtils.isEmpty(capabilityType)) {
                // For example, an empty capability_type with message_type
                // "com.samsung.wearable.app.shealth.REQUEST_CAPABILITY" is handled below as that
                // wearable app request.
                capabilityType = saCapability.getMessage_type();
                WLOG.w(TAG, "[CAPA_FLOW] parseIncomingMessage() : Set MessageType = " + capabilityType);
            }

            /*
             * Upgrade check, handled only for wearable type 10032.
             */
            if (GearTypeFinder.getInstance().getWearableType() == 10032) {
                if (mHandler == null) {
                    mHandler = new Handler(Looper.getMainLooper());
                }
                // The check is only posted here, so it runs later on the main thread and never
                // delays or blocks the routing below.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WLOG.d(TAG, "[CAPA_FLOW] parseIncomingMessage() : Run on Capability flow");
                        IntentDataConnection.checkUpgrade();
                    }
                });
            }

            /*
             * Case#2
             * If the SHealth version is under 4.0(including uninstall case), the message is parsed in here.
             */
            if ("com.samsung.shealth.REQUEST_CAPABILITY".equals(capabilityType) || "com.samsung.wearable.app.shealth.REQUEST_CAPABILITY".equals(capabilityType)) {
                int shealthVersion = FunctionUtil.getSHealthVersionCode();
                // For example, a version code of 0, which the comment above counts as uninstalled,
                // or 3899999 is answered here; 4000000 falls through to Case#3.
                if (shealthVersion <= 3899999) {
                    WLOG.w(TAG, "[CAPA_FLOW] parseIncomingMessage() : SHealth Version under is 4.0. Send data back to Wearable.");
                    String responseCapabilityType = null;
                    // The reply type goes back in the same field the request used: capability_type
                    // for the generic request, message_type for the wearable app request.
                    if ("com.samsung.shealth.REQUEST_CAPABILITY".equals(capabilityType)) {
                        responseCapabilityType = "com.samsung.shealth.RESPONSE_CAPABILITY";
                        saCapability.setCapability_type(responseCapabilityType);
                    } else if ("com.samsung.wearable.app.shealth.REQUEST_CAPABILITY".equals(capabilityType)) {
                        responseCapabilityType = "com.samsung.android.app.shealth.RESPONSE_CAPABILITY";
                        saCapability.setMessage_type(responseCapabilityType);
                    }
                    saCapability.setShealth_version(shealthVersion);

                    Gson gson = new Gson();
                    String capabilityInfo = gson.toJson(saCapability);
                    // The reply is the whole received object, serialized again with the reply type
                    // and the health app version filled in.
                    this.sendDataToWearable(responseCapabilityType, capabilityInfo);
                    return;
                }
            }

            /*
             * Case#3
             * Normal Case
             */
            this.sendDataToSHealth(capabilityType, message);
        }
    }

    /**
     * Builds the manager's own capability for the wearable. It advertises the notification,
     * storeLink and tileViewer features, which ActionMessageConnector answers; launchSamsungHealth
     * is not advertised. As a side effect, it records the install status that
     * ActionMessageConnector's notification handler reads.
     */
    public static String getWdWmCapability(String capabilityType) {
        WLOG.i(TAG, "[CAPA_FLOW] getWdWmCapability() : CapabilityType = " + capabilityType);
        SACapability saCapability = new SACapability();
        saCapability.setCapability_type(capabilityType);
        saCapability.setSender("wearable_manager");
        saCapability.setReceiver("wearable");
        saCapability.setOs("android");
        JSONObject messageFeature = new JSONObject();
        try {
            messageFeature.put("notification", true);
            messageFeature.put("storeLink", true);
            messageFeature.put("tileViewer", true);
        } catch (JSONException e) {
            WLOG.e(TAG, e.getMessage());

        }
        saCapability.setMessage_feature(messageFeature.toString());

        int shealthVersion;
        if (mSharedPreferences == null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ShealthProvidersApplication.getAppContext());
        }
        shealthVersion = FunctionUtil.getSHealthVersionCode();
        // Any positive version code counts as installed; zero or a negative code counts as
        // uninstalled.
        if (shealthVersion > 0) {
            saCapability.setStatus("installed");
            // commit writes synchronously, so the status is already stored when this method
            // returns.
            mSharedPreferences.edit().putString("health_status", "installed").commit();
        } else {
            saCapability.setStatus("uninstalled");
            mSharedPreferences.edit().putString("health_status", "uninstalled").commit();
        }

        // The raw code is sent as is, even when it is zero or negative.
        saCapability.setHealth_version(shealthVersion);

        /*
         * Serialized with version 1.2, so fields marked for later versions are left out.
         */
        GsonBuilder gsonBuilder = new GsonBuilder().setVersion(1.2);
        Gson gson = gsonBuilder.create();
        String capabilityInfo = gson.toJson(saCapability).toString();
        return capabilityInfo;
    }

    /**
     * Only the generic REQUEST_CAPABILITY type gets an answer; any other type sent to the manager
     * is dropped.
     */
    private void onWmCapabilityReceived(SACapability saCapability) {
        WLOG.i(TAG, "[CAPA_FLOW] onWmCapabilityReceived()");
        String capabilityType = saCapability.getCapability_type();
        if ("com.samsung.shealth.REQUEST_CAPABILITY".equals(capabilityType)) {
            String responseCapabilityType = "com.samsung.shealth.RESPONSE_CAPABILITY";
            String capabilityInfo = this.getWdWmCapability(responseCapabilityType);
            this.sendDataToWearable(responseCapabilityType, capabilityInfo);
        }
    }

    /**
     * With the connectivity library, the JSON is rewritten and sent through the session for the
     * single connected device. Without it, the JSON is sent unchanged as an intent.
     */
    private void sendDataToSHealth(String capabilityType, String capabilityInfo) {
        WLOG.i(TAG, "[CAPA_FLOW] sendDataToSHealth() : CapabilityInfo = " + capabilityInfo);

        /*
         * JSON data needs to be fixed according to the health connectivity lib.
         */
        if (FunctionUtil.isSupportHealthConnectivity()) {
            try {
                JSONObject rootJObj = new JSONObject(capabilityInfo);

                // Maps each app-specific request or response type to its generic type and sets
                // sender and receiver from the side the name denotes. For example,
                // "com.samsung.wearable.app.shealth.REQUEST_CAPABILITY" becomes
                // "com.samsung.shealth.REQUEST_CAPABILITY" with sender "wearable" and receiver
                // "shealth". Any other type is sent unchanged.
                switch (capabilityType) {
                    case "com.samsung.android.app.shealth.REQUEST_CAPABILITY":
                        rootJObj.put("capability_type", "com.samsung.shealth.REQUEST_CAPABILITY");
                        rootJObj.put("sender", "shealth");
                        rootJObj.put("receiver", "wearable");
                        break;

                    case "com.samsung.wearable.app.shealth.REQUEST_CAPABILITY":
                        rootJObj.put("capability_type", "com.samsung.shealth.REQUEST_CAPABILITY");
                        rootJObj.put("sender", "wearable");
                        rootJObj.put("receiver", "shealth");
                        break;

                    case "com.samsung.android.app.shealth.RESPONSE_CAPABILITY":
                        rootJObj.put("capability_type", "com.samsung.shealth.RESPONSE_CAPABILITY");
                        rootJObj.put("sender", "shealth");
                        rootJObj.put("receiver", "wearable");
                        break;

                    case "com.samsung.wearable.app.shealth.RESPONSE_CAPABILITY":
                        rootJObj.put("capability_type", "com.samsung.shealth.RESPONSE_CAPABILITY");
                        rootJObj.put("sender", "wearable");
                        rootJObj.put("receiver", "shealth");
                        break;

                    default:
                        break;
                }
                capabilityInfo = rootJObj.toString();
                WLOG.i(TAG, "[CAPA_FLOW] sendDataToSHealth() : Fixed capabilityInfo = " + capabilityInfo);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            List<DeviceInfo> deviceInfoList = ConnectionMonitorInternal.getInstance().getConnectedDeviceList();
            // A send happens only when exactly one device is connected; with none or several, the
            // capability is logged as an error and dropped.
            if (deviceInfoList != null && deviceInfoList.size() == 1) {
                // The manager-to-health-app capability check runs each time, before the device's
                // own capability is passed on.
                ManagerToShealthCapability.checkAndSendCapability();
                boolean result = SessionManager.getInstance().sendCapability(SessionManager.CapabilityPassType.DEVICE_HEALTH, deviceInfoList.get(0).getId(), capabilityInfo);
                WLOG.d(TAG, "[CAPA_FLOW] This device support Connectivity lib. getId() : " + deviceInfoList.get(0).getId() + ", result : " + result);
            } else {
                WLOG.e(TAG, "Invalid device size. This manager support only 1 device");
            }
        } else {
            WLOG.d(TAG, "[CAPA_FLOW] Not support health connectivity");

            // The intent action is the capability type, and the unmodified payload goes in the
            // CAPABILITY_INFO extra.
            Intent intent = new Intent(capabilityType);
            intent.putExtra("CAPABILITY_INFO", capabilityInfo);

            IntentDataConnection.sendDataToSHealth(intent);
        }
    }


    /**
     * Uses the same delivery path as ActionMessageConnector's response: the capability type
     * becomes the intent action and the JSON goes in the CAPABILITY_INFO extra. Nothing is sent if
     * no strategy is created.
     */
    private void sendDataToWearable(String capabilityType, String capabilityInfo) {
        WLOG.i(TAG, "[CAPA_FLOW] sendDataToWearable() : CapabilityInfo = " + capabilityInfo);

        Intent intent = new Intent(capabilityType);
        intent.putExtra("CAPABILITY_INFO", capabilityInfo);
        HealthServiceMessageActionContext healthServiceMessageActionContext = new HealthServiceMessageActionContext();
        healthServiceMessageActionContext.createStrategy();
        if (healthServiceMessageActionContext.actionStrategy != null) {
            healthServiceMessageActionContext.actionStrategy.execute(intent, ShealthProvidersApplication.getAppContext());
            healthServiceMessageActionContext.actionStrategy.sendMessageToProvider();
        }
    }
}
