package com.samsung.accessory.saproviders.salbsserver.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.samsung.accessory.saproviders.salbsserver.SALbsServerModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads GPS assistance (GPS plus) data for the watch's GPS chip into GPSPLUS_PATH. The
 * server comes from the "gpsplus_server_url" setting of the "salbsserver" preferences: the code
 * names no server of its own, so with no setting there is none to ask. The chip type is passed as
 * "?chip=n".
 *
 * Result: 0 done, 1 no network, 2 the server failed (or none is set), -1 the file could not be
 * written.
 */
public class SALbsServerGpsPlusDownloadService {
    private static final String TAG = "SALbsServerGpsPlusDownloadService";
    public static final String PREFS = "salbsserver";
    public static final String KEY_SERVER_URL = "gpsplus_server_url";

    public int downloadGpsPlusData(Context context, int gpsSolution) {
        File file = new File(context.getFilesDir(), "gpsplus.dat");
        SALbsServerModel.GPSPLUS_PATH = file.getAbsolutePath();

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            Log.d(TAG, "no network");
            return 1;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String server = prefs.getString(KEY_SERVER_URL, null);
        if (server == null) {
            Log.d(TAG, "no GPS assistance server is set");
            return 2;
        }
        String url = server + "?chip=" + gpsSolution;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "server answered " + conn.getResponseCode());
                return 2;
            }
            boolean reading = false;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8 * 1024];
                int cnt;
                reading = true;
                while ((cnt = in.read(buf)) != -1) {
                    reading = false;
                    out.write(buf, 0, cnt);
                    reading = true;
                }
                reading = false;
            } catch (IOException e) {
                Log.e(TAG, (reading ? "read failed : " : "write failed : ") + e);
                file.delete();
                return reading ? 2 : -1;
            }
            return 0;
        } catch (IOException e) {
            Log.e(TAG, "download failed : " + e);
            return 2;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public void clearGpsPlusData() {
        File file = new File(SALbsServerModel.GPSPLUS_PATH);
        if (file.isAbsolute() && file.isFile() && !file.delete()) {
            Log.d(TAG, "could not delete " + file);
        }
    }
}
