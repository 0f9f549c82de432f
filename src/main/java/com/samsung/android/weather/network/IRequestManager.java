package com.samsung.android.weather.network;

import android.content.Context;

import com.samsung.android.weather.common.base.info.WeatherInfo;

import java.io.IOException;

/**
 * A network plugin of the weather SDK: one version of the weather server API.
 */
public interface IRequestManager {

    int getNetworkAPIVersion();

    /**
     * Asks the weather server for the city at the given place. Runs on the caller's thread.
     * @return the city, or null when the server knows none there
     * @throws WeatherServerException when the server answers with an error status
     * @throws IOException when the server cannot be reached
     */
    WeatherInfo getGeoPosition(Context context, String latitude, String longitude, String language) throws IOException;

    /** An error status from the weather server. */
    class WeatherServerException extends IOException {
        private final int mStatus;

        public WeatherServerException(int status) {
            super("weather server status " + status);
            mStatus = status;
        }

        public int getStatus() {
            return mStatus;
        }
    }
}
