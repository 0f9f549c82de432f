/*
 * Runs once on its own thread. It reads the registration server address from a global setting and
 * posts a small JSON body that names this package and the ascr feature. It records activation in
 * shared preferences only when the server answers HTTP 200. A null context or an empty setting
 * ends the run with a warning and no network use; any failure is logged and leaves the flag
 * untouched.
 */
package com.samsung.accessory.goproviders.shealthproviders.wearableconnection;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.samsung.accessory.goproviders.shealthproviders.util.SharedPreferencesHelper;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Registers the coaching (ASCR) activation of the user's watch with the coaching licence server.
 * The server address comes from the setting "shealth_firstbeat_server_url"; only an accepted
 * registration marks the activation as done.
 */
public class FirstBeatRegisterThread extends Thread {
    private static final String TAG = "FirstBeatRegisterThread";
    public static final String SETTING_SERVER_URL = "shealth_firstbeat_server_url";
    private final Context mContext;

    public FirstBeatRegisterThread(Context context) {
        super("THR:FirstBeatRegisterThread");
        mContext = context;
    }

    @Override
    public void run() {
        String serverUrl = mContext == null ? null
                : Settings.Global.getString(mContext.getContentResolver(), SETTING_SERVER_URL);
        if (TextUtils.isEmpty(serverUrl)) {
            WLOG.w(TAG, "run() : no registration server set");
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setRequestMethod("POST");
            // Ten seconds each for connecting and for reading, so a stalled server ends the run
            // instead of holding the thread.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // The stream is closed before getResponseCode, which completes the request and waits
            // for the answer.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("{\"package\":\"" + mContext.getPackageName() + "\",\"feature\":\"ascr\"}")
                        .getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            WLOG.d(TAG, "run() : registration answer " + code);
            // Any other status, 201 included, leaves activation unset.
            if (code == HttpURLConnection.HTTP_OK) {
                SharedPreferencesHelper.getSharedHelper().setFirstbeatAscrActivated(true);
            }
        } catch (Exception e) {
            WLOG.e(TAG, "run() : registration failed " + e);
        } finally {
            // Runs on success and on failure alike, releasing the connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
