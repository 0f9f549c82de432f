/*
 * Answers geo-position lookups against version 1 of the weather server. getGeoPosition takes the
 * scheme, host and port from RequestManager.getServerUrl and builds the path v1/geoposition with
 * the query q and language through UrlC.Builder. It fetches that URL with RequestManager.get and
 * turns the reply into a WeatherInfo with RequestManager.parseCity. getInstance hands out one
 * shared instance.
 */
package com.samsung.android.weather.network.v1.request;

import android.content.Context;
import android.net.Uri;

import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.network.IRequestManager;
import com.samsung.android.weather.network.RequestManager;

import java.io.IOException;

/**
 * Network plugin for API version 1 of the weather server, set by SAWeatherApp for daemons whose
 * database is older than version 39. URLs are built with UrlC.
 */
public class RequestManagerV1 implements IRequestManager {

    private static RequestManagerV1 sInstance;

    private RequestManagerV1() {
    }

    public static synchronized RequestManagerV1 getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RequestManagerV1();
        }
        return sInstance;
    }

    @Override
    public int getNetworkAPIVersion() {
        return 1;
    }

    @Override
    public WeatherInfo getGeoPosition(Context context, String latitude, String longitude, String language)
            throws IOException {
        Uri server = Uri.parse(RequestManager.getServerUrl());
        UrlC.Builder builder = new UrlC.Builder(server.getScheme());
        builder.setHost(server.getHost());
        // Uri.getPort gives -1 when the server URL names no port, and that value is passed to the
        // builder unchanged.
        builder.setPort(server.getPort());
        // q carries latitude and longitude joined by a comma, e.g. "37.5" and "127.0" give
        // "37.5,127.0".
        builder.appendMethod("v1").appendMethod("geoposition")
                .appendParam("q", latitude + "," + longitude)
                .appendParamAtLast("language", language);
        UrlC url = builder.build();
        // A null build means no usable URL could be formed. It is raised as an IOException, so
        // InternalNetworkRetriever reports it as a connection error.
        if (url == null) {
            throw new IOException("bad weather server address");
        }
        return RequestManager.parseCity(RequestManager.get(url.getUrl()));
    }
}
