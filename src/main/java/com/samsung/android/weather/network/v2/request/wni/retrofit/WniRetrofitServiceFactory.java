package com.samsung.android.weather.network.v2.request.wni.retrofit;

/**
 * Builds the retrofit services of the WNI content provider (API version 2). The app ID set by
 * WeatherSDKNetwork.INITIALIZE identifies the caller to the provider.
 */
public class WniRetrofitServiceFactory {

    private static String sAppID = "";

    private WniRetrofitServiceFactory() {
    }

    public static void setAppID(String appID) {
        sAppID = appID;
    }
}
