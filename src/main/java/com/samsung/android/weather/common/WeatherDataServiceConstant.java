package com.samsung.android.weather.common;

/**
 * Constants of the weather data service. Callbacks and responses carry a TYPE as its ordinal, so
 * the order of TYPE is part of the protocol between the service and its clients.
 */
public class WeatherDataServiceConstant {

    private WeatherDataServiceConstant() {
    }

    public enum TYPE {
        SETTING,
        CURRENTLOC,
        GEOPOSITION,
        LOCAL
    }
}
