/*
 * checkServer starts a new background thread on each call, which asks the store for its list for
 * the watch's device type and counts the appInfo elements in the reply. The count, floored at
 * zero, is saved for the given device id, and the tip flag is set from whether it is positive.
 * requestCount signals any failure with -1.
 */
package com.samsung.android.hostmanager.pm.applicationtip;

import android.content.Context;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.pm.autoupdate.StoreServer;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.status.StatusUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the app store (StoreServer) for the apps it recommends for the watch's model; the tip is
 * shown with their count, and hidden when there are none or the store cannot be reached.
 */
public class ServerChecker {
    private static final String TAG = "PM:" + ServerChecker.class.getSimpleName();
    private static final String RECOMMEND_LIST_URL = "https://vas.samsungapps.com/product/getRecommendAppList.as";
    /**
     * The value is in milliseconds and applies to both connecting and reading, so each phase holds
     * the thread at most about ten seconds.
     */
    private static final int TIMEOUT = 10000;

    public void checkServer(final String deviceId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = HMApplication.getAppContext();
                int count = requestCount(context, StatusUtils.getDeviceType(deviceId));
                Log.d(TAG, "recommended apps for " + deviceId + " : " + count);
                // For example, 3 elements store "3" and show the tip, while an HTTP error gives
                // -1, stored as "0" with the tip hidden. setAppCount writes for deviceId, but
                // setShow writes for whichever watch is connected when it runs.
                ApplicationTipSettings.setAppCount(context, deviceId, Math.max(count, 0));
                ApplicationTipSettings.setShow(context, count > 0);
            }
        }, "THR:ServerChecker").start();
    }

    /** -1 when the store cannot be asked. */
    private static int requestCount(Context context, String model) {
        HttpURLConnection conn = null;
        try {
            // A null model is sent as an empty deviceId parameter. The base address goes through
            // StoreServer.resolve first.
            String url = StoreServer.resolve(context, RECOMMEND_LIST_URL) + "?deviceId=" + URLEncoder.encode(model == null ? "" : model, "UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            try (InputStream in = conn.getInputStream()) {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(in, null);
                int count = 0;
                for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                    // Every appInfo start tag counts, at any depth; the contents of the elements
                    // are not read.
                    if (e == XmlPullParser.START_TAG && "appInfo".equalsIgnoreCase(parser.getName())) {
                        count++;
                    }
                }
                return count;
            }
        } catch (Exception e) {
            Log.e(TAG, "requestCount() : " + e);
            return -1;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early -1 for a status other than 200.
                conn.disconnect();
            }
        }
    }
}
