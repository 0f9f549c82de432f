/*
 * Exchanges capability descriptions between this plugin and the health app. Capability JSON that
 * arrives is stored through SharedPreferencesHelper, keyed by its own "package_name" value.
 * Outgoing request and response messages are built by sendCapability and handed to SessionManager.
 * checkAndSendCapability sends a request only when nothing usable is stored for the fixed package
 * id. getSharedPreference and getBooleanDataFromJson return an empty object or false instead of
 * throwing, so callers can read before anything has been saved.
 */
package com.samsung.accessory.goproviders.shealthproviders.capability;

import com.samsung.accessory.goproviders.shealthproviders.healthconnectivity.SessionManager;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.SharedPreferencesHelper;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ManagerToShealthCapability
 * 
 * To save or get the capability related to Samsung Health
 * 
 */
public class ManagerToShealthCapability {

    private static final String TAG = "SHealth_Provider - ManagerToShealthCapability";

    /**
     * With a request flag and no health connectivity, the result is true only if saving and
     * responding both succeed. With health connectivity, the capability is still saved but the
     * result stays false. Without the flag, the result is just the save result.
     */
    public static boolean capabilityReceived(final JSONObject capabilityJsonObject,
            final boolean bRequestCapability) {
        boolean bResult = false;

        if (bRequestCapability) {
            boolean bSaveResult = saveReceivedCapability(capabilityJsonObject);
            if (!FunctionUtil.isSupportHealthConnectivity()) {
                // Because of short-circuiting, no response is sent when saving failed.
                bResult = bSaveResult && responseCapability("shealth");
            } else {
                WLOG.d(TAG, "This S health support HCLib. " 
            + "Don't send manager capability to use Broad cast.");
            }			
        } else {
            bResult = saveReceivedCapability(capabilityJsonObject);
        }
        return bResult;
    }

    public static boolean responseCapability(final String receiverId) {
        return sendCapability("com.samsung.shealth.RESPONSE_CAPABILITY", receiverId, true);
    }

    public static boolean checkAndSendCapability() {
        boolean bResult = false;

        JSONObject sharedPreferenceObject = getSharedPreference("com.sec.android.app.shealth");
        // An empty object means either nothing was stored or the stored text could not be parsed,
        // since getSharedPreference returns an empty object in both cases.
        if (0 == sharedPreferenceObject.length()) {
            WLOG.d(TAG, "Don't have samsung health capability");
            bResult = requestCapability();
        } else {
            bResult = true; // by default it is true
            WLOG.d(TAG, "Already set");
        }

        return bResult;
    }

    public static boolean requestCapability() {
        return sendCapability("com.samsung.shealth.REQUEST_CAPABILITY", "shealth", true);
    }

    private static boolean saveReceivedCapability(JSONObject capabilityJsonObject) {
        boolean bResult = false;

        String packageName = null;

        try {
            // If the key is missing, getString throws and packageName stays null, so nothing is
            // saved and false is returned.
            packageName = capabilityJsonObject.getString("package_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null == packageName) {
            WLOG.e(TAG, "Invalid package name");
            return bResult;
        }

        saveSharedPreference(packageName, capabilityJsonObject);
        bResult = true;

        return bResult;
    }

    /**
     * Both callers in this class pass true for bSupportHealthConnectivity.
     */
    private static boolean sendCapability(final String capabilityType, final String receiverId,
            boolean bSupportHealthConnectivity) {
        boolean bResult = true;

        JSONObject capabilityJsonObject = new JSONObject();

        try {
            capabilityJsonObject.put("capability_type", capabilityType);
            capabilityJsonObject.put("sender", "wearable_manager");
            capabilityJsonObject.put("receiver", receiverId);
            capabilityJsonObject.put("package_name", FunctionUtil.getCurrentPluginPackageName());
			capabilityJsonObject.put("application_type", FunctionUtil.getCurrentApplicationType());
			capabilityJsonObject.put("application_name", FunctionUtil.getCurrentApplicationName());
            capabilityJsonObject.put("application_manufacturer", "Samsung Electronics");

            // health connectivity support capability
            JSONObject healthConnectivityJsonObject = new JSONObject();
            healthConnectivityJsonObject.put("support", true);
            // Nested objects are stored as their string form, so the receiver sees string values
            // rather than nested JSON objects.
            capabilityJsonObject.put("health_connectivity",
                    healthConnectivityJsonObject.toString());

            // message support capability
            JSONObject tempJsonObject = new JSONObject();
            tempJsonObject.put("message_support", true); 
            tempJsonObject.put("message_version", 5.03); 
            // file transfer and message transfer using compression
            tempJsonObject.put("message_compression", true); 
            tempJsonObject.put("message_compression_format", "gzip"); 
            // message size that the application supports for message transfer
            tempJsonObject.put("message_size", 10000);
            capabilityJsonObject.put("wearable_message", tempJsonObject.toString());

            if (bSupportHealthConnectivity) {
                // The send result is only logged. The method still returns true once the message
                // has been handed over.
                boolean bSendResult = SessionManager.getInstance().sendCapability(SessionManager.CapabilityPassType.APPLICATION_HEALTH, 
						FunctionUtil.getCurrentPluginPackageName(), capabilityJsonObject.toString());
                WLOG.d(TAG, "sendCapability() result : " 
                        + bSendResult + ", Data : " + capabilityJsonObject.toString());
            } else {
                WLOG.e(TAG, "Invalid state.");
                return false;
            }
        } catch (JSONException e) {
            // A failure while building the JSON returns false before anything is sent.
            WLOG.logThrowable(TAG, e);
            return false;
        }

        return bResult;
    }

    private static void saveSharedPreference(String id, JSONObject capability) {
        WLOG.d(TAG, "Id : " + id + ", capability : " + capability.toString());
        SharedPreferencesHelper.getInstance().setMobileSamsungHealthCapability(id,
                capability.toString());
    }

    public static JSONObject getSharedPreference(String id) {
        String sharedPreference = SharedPreferencesHelper.getInstance()
                .getMobileSamsungHealthCapability(id);
        // An empty stored string counts as no capability and gives an empty object rather than
        // null.
        if ("".equals(sharedPreference)) {
            WLOG.e(TAG, "capability is null, id : " + id);
            return new JSONObject();
        } else {
            WLOG.d(TAG, "id : " + id + ", capability : " + sharedPreference);
            try {
                return new JSONObject(sharedPreference);
            } catch (JSONException e) {
                WLOG.logThrowable(TAG, e);
                return new JSONObject();
            }
        }

    }

    /**
     * A null property key skips the lookup and returns false. A missing or non-object property, or
     * any other exception, is logged and also yields false. A key absent from the nested object
     * leaves the result false.
     */
    public static boolean getBooleanDataFromJson(String id, String jsonObjectPropertyKey, String key) {
        boolean result = false;

        if (null != jsonObjectPropertyKey) {
            try {
                JSONObject jsonData = getSharedPreference(id).getJSONObject(jsonObjectPropertyKey);
                if (jsonData == null) {
                    WLOG.e(TAG, "jsonObjectPropertyKey is invalid : " + jsonObjectPropertyKey);
                    return false;
                }

                if (jsonData.has(key)) {
                    result = jsonData.getBoolean(key);
                }
            } catch (Exception e) {
                WLOG.logThrowable(TAG, e);
            }
            WLOG.d(TAG, "getDataFromJson() key : " + key + ", value : " + result);
        }

        return result;
    }
}
