/*
 * Answers the weather-update popup broadcast by sending a settings-launch broadcast limited by
 * setPackage to this app's own package, so only this app's receivers get it; other actions are
 * ignored.
 */
package com.samsung.android.gearoplugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.gearoplugin.util.Log;

public class  WeatherProviderReciever extends BroadcastReceiver {
    private static final String TAG = WeatherProviderReciever.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null && (intent.getAction()).equals(
                "com.samsung.accessory.saweather.SHOW_WEATHER_UPDATE_POPUP")){
            Log.d(TAG, "action: " + intent.getAction());
            Log.d(TAG,"Return Intent to WeatherProvider module to launch Add City Page  : " + context.getPackageName());
            Intent weatherIntent = new Intent();
            weatherIntent.setAction("com.samsung.accessory.saweather.launch.weathersetting");
            weatherIntent.setPackage(context.getPackageName());
            context.sendBroadcast(weatherIntent);
        }
    }
}
