/*
 * Keeps one process-wide network Config and applies it at start-up. INITIALIZE stores the Config,
 * passes its app ID to the WCN, WNI and WJP Retrofit service factories, and logs the provider
 * setup. It then fills in an HTTP log level when none was set. The static field holds the same
 * object that INITIALIZE edits afterwards, so later getConfig callers see the defaulted level.
 * Until INITIALIZE or setConfig runs, getConfig returns null.
 */
package com.samsung.android.weather.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.samsung.android.weather.common.base.features.WeatherCscFeature;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.SLog;
import com.samsung.android.weather.network.v2.request.wcn.retrofit.WcnRetrofitServiceFactory;
import com.samsung.android.weather.network.v2.request.wjp.retrofit.WjpRetrofitServiceFactory;
import com.samsung.android.weather.network.v2.request.wni.retrofit.WniRetrofitServiceFactory;

public class WeatherSDKNetwork {

    public static final String HTTP_LOG_BODY = "body";
    public static final String HTTP_LOG_BASIC = "basic";
    private static final String DEFAULT_APP_ID = "";
    /**
     * Shared by every caller of getConfig; setConfig replaces it whole rather than merging fields.
     */
    private static Config mConfig;

    private WeatherSDKNetwork() {
    }

    /**
     * The config must be non-null: setConfig accepts null, but the getAppID call that follows
     * would then throw NullPointerException. The context parameter is not read here.
     */
    public static void INITIALIZE(Context context, Config config) {
        setConfig(config);
        WcnRetrofitServiceFactory.setAppID(config.getAppID());
        WniRetrofitServiceFactory.setAppID(config.getAppID());
        WjpRetrofitServiceFactory.setAppID(config.getAppID());

        IRequestManager requestManager = RequestManager.getInstance();
        SLog.d("", "------------------------------------");
        SLog.d("", "  CP type : " + WeatherCscFeature.getConfigCpType() + ", isWCN : " + DeviceUtil.isWCN() + ", AppID : " + config.getAppID()
                + " , network API version: " + requestManager.getNetworkAPIVersion());
        SLog.d("", "------------------------------------");

        // Only a null or empty level is replaced; an explicit value such as "body" is kept on any
        // build. For the default, a Build.TYPE of "eng" keeps body, and any other type such as
        // "user" or "userdebug" gets basic.
        if (config.httpLogBody == null || TextUtils.isEmpty(config.httpLogBody)) {
            config.httpLogBody = HTTP_LOG_BODY;
            if (Build.TYPE.equals("eng") == false) {
                config.httpLogBody = HTTP_LOG_BASIC;
            }
        }
    }

    public static void FINALIZE(Context context) {
    }

    public static Config getConfig() {
        return mConfig;
    }

    public static void setConfig(Config config) {
        mConfig = config;
    }

    /**
     * The app ID and network plugin setters return this so calls can chain; setHttpLogBody returns
     * void.
     */
    public static final class Config {
        String appID;
        IRequestManager networkPlugin;
        String httpLogBody;

        public Config() {
            appID = DEFAULT_APP_ID;
            networkPlugin = null;
            httpLogBody = null;
        }

        public Config setAppID(String appID) {
            this.appID = appID;
            return this;
        }

        public String getAppID() {
            return this.appID;
        }

        public IRequestManager getNetworkPlugin() {
            return networkPlugin;
        }

        public Config setNetworkPlugin(IRequestManager networkPlugin) {
            this.networkPlugin = networkPlugin;
            return this;
        }

        public String getHttpLogBody() {
            return httpLogBody;
        }

        public void setHttpLogBody(String httpLogBody) {
            this.httpLogBody = httpLogBody;
        }
    }
}
