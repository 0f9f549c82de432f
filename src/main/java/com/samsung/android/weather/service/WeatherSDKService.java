package com.samsung.android.weather.service;

import android.content.Context;

/**
 * Process-wide configuration of the weather data service, set by INITIALIZE.
 */
public class WeatherSDKService {

    private static Config mConfig;

    private WeatherSDKService() {
    }

    public static void INITIALIZE(Context context, Config config) {
        mConfig = config;
    }

    public static Config getConfig() {
        return mConfig;
    }

    public static final class Config {
        int settingObserverBroadcastType = 0;

        /** How setting changes are announced to the clients (1: broadcast to the callbacks). */
        public Config setSettingObserverBroadcastType(int type) {
            settingObserverBroadcastType = type;
            return this;
        }

        public int getSettingObserverBroadcastType() {
            return settingObserverBroadcastType;
        }
    }
}
