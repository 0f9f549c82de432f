package com.samsung.android.weather.network;

import android.content.Context;
import android.net.Uri;

import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.utils.SLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The weather SDK's request manager. It hands each request to the network plugin set in the
 * WeatherSDKNetwork config (e.g. RequestManagerV1) and otherwise speaks API version 2 itself. The
 * weather server's address is the setting "weather.server.url": the code names no server of its
 * own, so with no setting there is none to ask and a lookup fails as a connection error.
 */
public class RequestManager implements IRequestManager {

    public static final String SERVER_URL_SETTING = "weather.server.url";
    private static final int TIMEOUT_MS = 10000;

    private static RequestManager sInstance;

    private RequestManager() {
    }

    public static synchronized RequestManager getInstance() {
        if (sInstance == null) {
            sInstance = new RequestManager();
        }
        return sInstance;
    }

    public static String getServerUrl() throws IOException {
        String url = System.getProperty(SERVER_URL_SETTING);
        if (url == null) {
            throw new IOException("no weather server is set (" + SERVER_URL_SETTING + ")");
        }
        return url;
    }

    private static IRequestManager getPlugin() {
        WeatherSDKNetwork.Config config = WeatherSDKNetwork.getConfig();
        return config == null ? null : config.getNetworkPlugin();
    }

    @Override
    public int getNetworkAPIVersion() {
        IRequestManager plugin = getPlugin();
        return plugin != null ? plugin.getNetworkAPIVersion() : 2;
    }

    @Override
    public WeatherInfo getGeoPosition(Context context, String latitude, String longitude, String language)
            throws IOException {
        IRequestManager plugin = getPlugin();
        if (plugin != null) {
            return plugin.getGeoPosition(context, latitude, longitude, language);
        }
        String url = Uri.parse(getServerUrl()).buildUpon().appendEncodedPath("v2/geoposition")
                .appendQueryParameter("lat", latitude).appendQueryParameter("lon", longitude)
                .appendQueryParameter("lang", language).build().toString();
        return parseCity(get(url));
    }

    /** GET of the URL; the body of a 200 answer, null for 204. */
    public static String get(String url) throws IOException {
        SLog.d("NETWORK", "GET " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_NO_CONTENT) {
                return null;
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new WeatherServerException(status);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }

    /** A city answer: {"location", "name", "state", "latitude", "longitude"}; null body gives null. */
    public static WeatherInfo parseCity(String body) throws IOException {
        if (body == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            return new WeatherInfo(json.getString("location"), json.getString("location"), json.optString("name"),
                    json.optString("state"), json.optString("latitude"), json.optString("longitude"));
        } catch (JSONException e) {
            throw new IOException("bad city answer: " + e.getMessage());
        }
    }
}
