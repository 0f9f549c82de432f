/*
 * Holds one snapshot of sign-in values keyed by PrefKeyList, filled either from a sign-in result
 * Bundle or from a service's SharedPreferences file, and can write them back. Both sources use
 * each constant's key text, so a result bundle can be stored and read back under the same names.
 * Missing values are kept as empty strings.
 */
package com.samsung.android.hostmanager.service.samsungaccount;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;

import java.util.EnumMap;

/**
 * The sign-in values of one service registration (token, user, country, server urls), read from
 * the sign-in service's result bundle or from the service's preference file, under the same keys.
 */
public class SamsungAccountData {

    public enum PrefKeyList {
        ACCESS_TOKEN("access_token"),
        REFRESH_TOKEN("refresh_token"),
        USERID("user_id"),
        LOGINID("login_id"),
        MCC("mcc"),
        CC("cc"),
        API_SERVER_URL("api_server_url"),
        AUTH_SERVER_URL("auth_server_url");

        private final String mKey;

        PrefKeyList(String key) {
            mKey = key;
        }

        @Override
        public String toString() {
            // This key text is what both the bundle lookups and the preference reads and writes
            // use.
            return mKey;
        }
    }

    private final EnumMap<PrefKeyList, String> mValues = new EnumMap<PrefKeyList, String>(PrefKeyList.class);

    private static SharedPreferences getPreference(SARequestAppInfo.SERVICE_ID serviceId) {
        // Preferences are opened through the encryption context, and the file name comes from the
        // service id, e.g. WMS reads scs_pref_WMS while HM, AUTH and USER_DATA share scs_pref_HM.
        Context context = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext());
        return context.getSharedPreferences(serviceId.getPrefName(), Context.MODE_PRIVATE);
    }

    public static SamsungAccountData createSADataFromPref(SARequestAppInfo.SERVICE_ID serviceId) {
        SharedPreferences pref = getPreference(serviceId);
        SamsungAccountData data = new SamsungAccountData();
        for (PrefKeyList key : PrefKeyList.values()) {
            // Absent keys become an empty string, so get never returns null for an instance made
            // here.
            data.mValues.put(key, pref.getString(key.toString(), ""));
        }
        return data;
    }

    public static SamsungAccountData createSADataFromResult(Bundle resultData) {
        SamsungAccountData data = new SamsungAccountData();
        for (PrefKeyList key : PrefKeyList.values()) {
            // A null bundle yields an instance with every value empty.
            String value = (resultData == null) ? null : resultData.getString(key.toString());
            data.mValues.put(key, value == null ? "" : value);
        }
        return data;
    }

    public static void updateDataToPreference(SARequestAppInfo.SERVICE_ID serviceId, PrefKeyList key, String value) {
        // Changes one key only; apply writes asynchronously and leaves the other stored keys as
        // they are.
        getPreference(serviceId).edit().putString(key.toString(), value).apply();
    }

    public String get(PrefKeyList key) {
        return mValues.get(key);
    }

    public void writeDataToPreference(SARequestAppInfo.SERVICE_ID serviceId) {
        SharedPreferences.Editor editor = getPreference(serviceId).edit();
        for (PrefKeyList key : PrefKeyList.values()) {
            // Overwrites every key in the file, including empty ones.
            editor.putString(key.toString(), mValues.get(key));
        }
        editor.apply();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (PrefKeyList key : PrefKeyList.values()) {
            // The two token values are left out of the text, which reads user_id=... login_id=...
            // through auth_server_url=....
            if (key == PrefKeyList.ACCESS_TOKEN || key == PrefKeyList.REFRESH_TOKEN) {
                continue;
            }
            sb.append(key).append('=').append(mValues.get(key)).append(' ');
        }
        return sb.toString().trim();
    }
}
