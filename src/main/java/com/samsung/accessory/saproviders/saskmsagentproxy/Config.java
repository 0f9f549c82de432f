package com.samsung.accessory.saproviders.saskmsagentproxy;

import android.content.Context;

import com.samsung.accessory.saproviders.BuildConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Build switches and the result format of the SKMS agent proxy.
 */
public class Config {

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    /**
     * Wraps a result code into the JSON answer handed back to the caller, {"ReturnCode":code}.
     */
    public static String makeResult(Context context, String code) {
        JSONObject result = new JSONObject();
        try {
            result.put("ReturnCode", code);
        } catch (JSONException e) {
            AgentLog.e("makeResult: " + e.getMessage());
        }
        return result.toString();
    }
}
