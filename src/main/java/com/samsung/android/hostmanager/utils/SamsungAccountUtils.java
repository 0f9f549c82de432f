package com.samsung.android.hostmanager.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls to the account server for a signed-in account. The server address is the one the sign-in
 * returned (api_server_url / auth_server_url in the service's preferences), never a fixed one.
 * Token check: GET API/v2/token/validate?access_token=T&amp;client_id=C answers
 * {"valid": true, "userId": "..."}; profile: GET API/v2/profile/USER with the token as bearer
 * answers {"countryCode": "..."}. Any failure counts as "not valid" / unknown (null).
 */
public class SamsungAccountUtils {
    private static final String TAG = "SamsungAccountUtils";
    private static final int TIMEOUT_MS = 10000;

    private SamsungAccountUtils() {
    }

    private static JSONObject get(String url, String bearer) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (bearer != null) {
                conn.setRequestProperty("Authorization", "Bearer " + bearer);
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return new JSONObject(out.toString("UTF-8"));
            }
        } catch (Exception e) {
            Log.d(TAG, "request failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The user id the token belongs to, or null when the server refuses it or cannot be reached. */
    public static String getUserIdFromTokenValidation(Context context, String token, String apiServerUrl,
            SARequestAppInfo.SERVICE_ID serviceId) {
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(apiServerUrl)) {
            return null;
        }
        try {
            JSONObject answer = get(apiServerUrl + "/v2/token/validate?access_token=" + URLEncoder.encode(token, "UTF-8")
                    + "&client_id=" + URLEncoder.encode(serviceId.getClientId(), "UTF-8"), null);
            if (answer != null && answer.optBoolean("valid", false)) {
                String userId = answer.optString("userId", null);
                return TextUtils.isEmpty(userId) ? null : userId;
            }
        } catch (Exception e) {
            Log.d(TAG, "getUserIdFromTokenValidation() " + e);
        }
        return null;
    }

    public static boolean getUserIdAndTokenValidation(Context context, String token, String apiServerUrl,
            SARequestAppInfo.SERVICE_ID serviceId) {
        return getUserIdFromTokenValidation(context, token, apiServerUrl, serviceId) != null;
    }

    /** The account's country code, or null. */
    public static String getCountryCode(String token, String apiServerUrl, String userId) {
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(apiServerUrl) || TextUtils.isEmpty(userId)) {
            return null;
        }
        JSONObject answer = get(apiServerUrl + "/v2/profile/" + userId, token);
        return answer != null ? answer.optString("countryCode", null) : null;
    }

    /**
     * The server the sign-in that issued the code uses: type 0 the API server, 1 the
     * authentication server (as stored with the account, "scs_pref_HM").
     */
    public static String getServerUrlFromToken(int type, String authCode) {
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences(SARequestAppInfo.SERVICE_ID.HM.getPrefName(), Context.MODE_PRIVATE);
        return pref.getString(type == 0 ? "api_server_url" : "auth_server_url", null);
    }
}
