package com.samsung.android.weather.network.v2.request.wjp.retrofit;

/**
 * Builds the retrofit services of the WJP content provider (API version 2). The app ID set by
 * WeatherSDKNetwork.INITIALIZE identifies the caller to the provider.
 */
public class WjpRetrofitServiceFactory {

    private static String sAppID = "";

    private WjpRetrofitServiceFactory() {
    }

    public static void setAppID(String appID) {
        sAppID = appID;
    }
}
