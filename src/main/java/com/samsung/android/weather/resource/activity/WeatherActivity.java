package com.samsung.android.weather.resource.activity;

import android.app.Activity;
import android.os.Bundle;

import com.samsung.android.weather.common.weatherdb.retriever.DBRetriever;
import com.samsung.android.weather.service.provider.InternalNetworkRetriever;

/**
 * Base of the weather screens. onCreate connects the screen to the weather data service: mCP
 * reads and writes the weather database and mFP runs the network requests, then
 * onServiceConnected(false) tells the screen it can register its callbacks.
 */
public abstract class WeatherActivity extends Activity {

    protected InternalNetworkRetriever mFP;
    protected DBRetriever mCP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCP = DBRetriever.getInstance(this);
        mFP = InternalNetworkRetriever.getInstance(this);
        onServiceConnected(false);
    }

    /**
     * The data service is ready.
     * @param reConnected true when the service came back after a loss
     */
    protected abstract void onServiceConnected(boolean reConnected);
}
