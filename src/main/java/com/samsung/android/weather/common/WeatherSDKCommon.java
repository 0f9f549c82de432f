/*
 * Holds one process-wide Config and the application Context in static fields. INITIALIZE sets
 * both, and every later getConfig call returns that same Config object, so setters called on it
 * afterwards are seen by all readers such as SLog and DeviceUtil. Before INITIALIZE, getConfig
 * returns null and each reader must supply its own default.
 */
package com.samsung.android.weather.common;

import android.content.Context;

/**
 * Process-wide configuration of the weather SDK, set once by INITIALIZE (SAWeatherApp.init).
 * getConfig() returns null until then.
 */
public class WeatherSDKCommon {

    private static Config mConfig;
    private static Context mContext;

    private WeatherSDKCommon() {
    }

    public static void INITIALIZE(Context context, Config config) {
        // Keeps the application context rather than the caller's, so the static field does not
        // hold on to a short-lived component; a null context throws here before the config is
        // stored.
        mContext = context.getApplicationContext();
        mConfig = config;
    }

    public static Config getConfig() {
        return mConfig;
    }

    /**
     * Builder-style settings: each setter returns this so calls chain, and unset fields keep the
     * defaults below, e.g. a fresh Config gives tag prefix "Weather", DB access type 0 and no
     * forced WCN.
     */
    public static final class Config {
        String debugTagPrefix = "Weather";
        boolean l2Cache = true;
        int dbAccessType = 0;
        String servicePackage;
        boolean forceWCN = false;
        int contentResolverReceiverDBVersion = 0;

        public Config setDebugTagPrefix(String prefix) {
            debugTagPrefix = prefix;
            return this;
        }

        public String getDebugTagPrefix() {
            return debugTagPrefix;
        }

        public Config enableL2Cache(boolean enable) {
            l2Cache = enable;
            return this;
        }

        /** 1: the daemon's content provider, 0: the internal database. */
        public Config setDBAccessType(int type) {
            dbAccessType = type;
            return this;
        }

        public int getDBAccessType() {
            return dbAccessType;
        }

        public Config setServicePackage(String packageName) {
            servicePackage = packageName;
            return this;
        }

        public String getServicePackage() {
            return servicePackage;
        }

        public Config setForceWCN(boolean force) {
            forceWCN = force;
            return this;
        }

        public boolean isForceWCN() {
            return forceWCN;
        }

        public Config setContentResolverReceiverDBVersion(int version) {
            contentResolverReceiverDBVersion = version;
            return this;
        }

        public int getContentResolverReceiverDBVersion() {
            return contentResolverReceiverDBVersion;
        }
    }
}
