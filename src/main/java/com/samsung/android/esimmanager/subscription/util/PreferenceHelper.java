/*
 * Persists subscription data in the context's default SharedPreferences through static methods.
 * init must run before any other call, since every accessor uses the static sSharedPreferences
 * field. The auth token lives in two places. An in-memory copy in FlowManager's info manager is
 * read first. Behind it is a Gson-serialized map in preferences, keyed by the SHA-256 hex of the
 * primary IMSI, so each SIM keeps its own token. Other values are stored as plain strings, ints,
 * JSON or a string set.
 */
package com.samsung.android.esimmanager.subscription.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.samsung.android.esimmanager.subscription.auth.data.TokenType;
import com.samsung.android.esimmanager.subscription.auth.exception.TokenCanNotBeSavedException;
import com.samsung.android.esimmanager.subscription.flow.FlowManager;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class PreferenceHelper {
    public static final String PREF_ES_ADDRESS = "ES_ADDRESS";
    private static final String PREF_ES_VENDOR = "ES_VENDOR";
    public static final String PREF_ES_PROTOCOL_VERSION = "ES_PROTOCOL_VERSION";
    private static final String PREF_AUTH_TOKEN = "AUTH_TOKEN";
    public static final String PREF_PUSH_TOKEN = "PUSH_TOKEN";
    public static final String PREF_COMPANION_DEVICE_IMEI = "COMPANION_DEVICE_IMEI";
    public static final String PREF_COOKIE = "COOKIE";
    private static final String PREF_OAUTH_ACCESS_TOKEN = "OAUTH_ACCESS_TOKEN";
    private static final String PREF_OAUTH_REFRESH_TOKEN = "OAUTH_REFRESH_TOKEN";
    private static final String PREF_OAUTH_ACCESS_TOKEN_VALIDITY = "OAUTH_TOKEN_VALIDITY";

    private static final String PREF_LAST_TOKEN_TYPE = "LAST_TOKEN_TYPE";
    public static final String PREF_ES_SENDERID = "ES_SENDERID";
    public static final String PREF_ERICSSON_APP_META_DATA = "APP_META_DATA";
    private static final String PREF_PREV_PRIMARY_IMSI = "PREV_PRIMARY_IMSI";

    /**
     * Set only by init and null until then, so any accessor called earlier throws a
     * NullPointerException.
     */
    private static SharedPreferences sSharedPreferences;

    public static SharedPreferences getSSharedPreferences() {
        return sSharedPreferences;
    }

    public static void init(Context context) {
        sSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The token goes to memory and AUTH_TOKEN is recorded as the last type before the per-IMSI map
     * is touched. If hashing then fails and the exception is thrown, memory already holds the new
     * token while preferences keep the old map.
     */
    public static void putAuthToken(String token) {
        FlowManager.getsInfoManager().putAuthToken(token);

        putLastTokenType(TokenType.AUTH_TOKEN);

        HashMap<String, String> hashMap;

        // A missing or unparsable stored value yields null, so a fresh map is started; otherwise
        // entries for other IMSIs are kept and rewritten together.
        if ((hashMap = getAuthTokenHashMap()) == null) {
            hashMap = new HashMap<>();
        }
        // apply256 returns null when hashing throws, including when the IMSI is null, and that
        // case raises TokenCanNotBeSavedException.
        String primaryImsi = ShaAlgorithm.apply256(FlowManager.getsInfoManager().getPrimaryImsi());
        if (primaryImsi == null) {
            SubsLog.d("TokenCanNotBeSavedException is occurred");
            throw new TokenCanNotBeSavedException();
        }
        // This replaces any earlier token for the same IMSI hash, so the map holds at most one
        // token per IMSI.
        hashMap.put(primaryImsi, token);
        saveAuthTokenHashMap(hashMap);
    }

    /**
     * Updates only the in-memory copy: nothing is written to preferences and the last token type
     * stays as it was.
     */
    public static void putOAuthTokenMessage(String oAuthTokenMessage) {
        FlowManager.getsInfoManager().putAuthToken(oAuthTokenMessage);
    }

    /**
     * Memory wins over disk. The map is consulted only when the in-memory token is null, and the
     * method returns null if no entry matches the current IMSI hash.
     */
    public static String getAuthToken() {
        String tokenMessage = FlowManager.getsInfoManager().getAuthToken();
        if (tokenMessage == null) {
            HashMap<String, String> hashMap;
            if ((hashMap = getAuthTokenHashMap()) == null) {
                hashMap = new HashMap<>();
            }
            tokenMessage = hashMap.get(ShaAlgorithm.apply256(FlowManager.getsInfoManager().getPrimaryImsi()));
        }
        return tokenMessage;
    }

    private static HashMap<String, String> getAuthTokenHashMap() {
        HashMap<String, String> hashMap = null;
        try {
            Gson gson = new Gson();
            // With nothing stored, str is null and fromJson returns null. A stored value that is
            // not a JSON object makes Gson throw, which is caught below and also yields null.
            String str = sSharedPreferences.getString(PREF_AUTH_TOKEN, null);
            Type typeToken = new TypeToken<HashMap<String, String>>() {}.getType();
            hashMap = gson.fromJson(str, typeToken);
        } catch (Exception e) {
            SubsLog.d("The old format of token is saved");
        }
        return hashMap;
    }

    private static void saveAuthTokenHashMap(HashMap<String, String> hashMap) {
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        //Set the values
        Gson gson = new Gson();
        // toJson writes a flat JSON object from hash to token, which is the shape
        // getAuthTokenHashMap reads back.
        String tokenMessages = gson.toJson(hashMap);
        editor.putString(PREF_AUTH_TOKEN, tokenMessages);
        editor.apply();
    }

    public static void putOAuthAccessToken(String token) {
        putString(PREF_OAUTH_ACCESS_TOKEN, token);
    }

    public static String getOAuthAccessToken() {
        return sSharedPreferences.getString(PREF_OAUTH_ACCESS_TOKEN, null);
    }

    public static void putOAuthRefreshToken(String token) {
        putString(PREF_OAUTH_REFRESH_TOKEN, token);
    }

    public static String getOAuthRefreshToken() {
        return sSharedPreferences.getString(PREF_OAUTH_REFRESH_TOKEN, null);
    }

    public static void putOAuthAccessTokenValidity(String token) {
        putString(PREF_OAUTH_ACCESS_TOKEN_VALIDITY, token);
    }

    public static String getOAuthAccessTokenValidity() {
        return sSharedPreferences.getString(PREF_OAUTH_ACCESS_TOKEN_VALIDITY, null);
    }

    /**
     * The enum ordinal is stored, so reordering TokenType constants changes what already-stored
     * values mean.
     */
    public static void putLastTokenType(TokenType type) {
        putInt(PREF_LAST_TOKEN_TYPE, type.ordinal());
    }

    public static int getLastTokenType() {
        // Falls back to the AUTH_TOKEN ordinal when nothing is stored.
        return sSharedPreferences.getInt(PREF_LAST_TOKEN_TYPE, TokenType.AUTH_TOKEN.ordinal());
    }

    /**
     * Clears the in-memory token and every auth-related key. The push token, cookies, sender id,
     * server address, vendor, metadata and previous IMSI remain.
     */
    public static void clearAuthData() {
        FlowManager.getsInfoManager().putAuthToken(null);
        remove(PREF_LAST_TOKEN_TYPE);
        remove(PREF_AUTH_TOKEN);
        remove(PREF_OAUTH_ACCESS_TOKEN);
        remove(PREF_OAUTH_REFRESH_TOKEN);
        remove(PREF_OAUTH_ACCESS_TOKEN_VALIDITY);
    }

    public static void putEsSenderId(String message) {
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.putString(PREF_ES_SENDERID, message);
        editor.apply();
    }

    public static String getEsSenderId() {
        return sSharedPreferences.getString(PREF_ES_SENDERID, null);
    }

    /**
     * Any object is serialized with Gson, but getPushToken reads it back only as a
     * string-to-string map. A nested object or array value would make that read throw, since it
     * catches no parse errors.
     */
    public static void putPushToken(Object pushToken) {
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        //Set the values
        Gson gson = new Gson();
        String tokenMessages = gson.toJson(pushToken);
        editor.putString(PREF_PUSH_TOKEN, tokenMessages);
        editor.apply();
    }

    public static HashMap<String, String> getPushToken() {
        Gson gson = new Gson();
        String json = sSharedPreferences.getString(PREF_PUSH_TOKEN, null);
        Type typeToken = new TypeToken<HashMap<String, String>>() {}.getType();
        // Returns null when no push token is stored.
        return gson.fromJson(json, typeToken);
    }

    public static void putEricssonAppMetaData(String message) {
        putString(PREF_ERICSSON_APP_META_DATA, message);
    }

    public static String getEricssonAppMetaData() {
        return sSharedPreferences.getString(PREF_ERICSSON_APP_META_DATA, null);
    }

    public static void putCookie(@NonNull Set<String> value) {
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.putStringSet(PREF_COOKIE, value);
        editor.apply();
    }

    public static Set<String> getCookie() {
        // Returns a new empty set when no cookie is stored; by the SharedPreferences contract,
        // callers must not modify the returned set.
        return sSharedPreferences.getStringSet(PREF_COOKIE, new HashSet<String>());
    }

    public static void clearCookie() {
        remove(PREF_COOKIE);
    }

    public static void putEntitlementUrl(String esAddress) {
        putString(PREF_ES_ADDRESS, esAddress);
    }

    public static String getEntitlementUrl() {
        return sSharedPreferences.getString(PREF_ES_ADDRESS, null);
    }

    public static void putEsVendor(int esVendor) {
        putInt(PREF_ES_VENDOR, esVendor);
    }

    public static int getEsVendor() {
        // Returns 0 when no vendor has been stored.
        return sSharedPreferences.getInt(PREF_ES_VENDOR, 0);
    }

    public static void putPrevPrimaryImsi(String primaryImsi) {
        putString(PREF_PREV_PRIMARY_IMSI, primaryImsi);
    }

    public static String getPrevPrimaryImsi() {
        return sSharedPreferences.getString(PREF_PREV_PRIMARY_IMSI, null);
    }

    /**
     * Each write helper commits with apply(), which updates the in-memory preferences at once and
     * writes to disk asynchronously, so a read right afterwards sees the new value.
     */
    private static void putString(String key, String value) {
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private static void putInt(String key, int value) {
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private static void remove(String key) {
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

}
