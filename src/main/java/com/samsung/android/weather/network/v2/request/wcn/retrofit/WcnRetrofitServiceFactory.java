package com.samsung.android.weather.network.v2.request.wcn.retrofit;

/**
 * Builds the retrofit services of the WCN content provider (API version 2). The app ID set by
 * WeatherSDKNetwork.INITIALIZE identifies the caller to the provider.
 */
public class WcnRetrofitServiceFactory {

    private static String sAppID = "";

    private WcnRetrofitServiceFactory() {
    }

    public static void setAppID(String appID) {
        sAppID = appID;
    }
}
