package com.samsung.accessory.saweather.common;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.weather.common.base.utils.SLog;

/**
 * Broadcasts of the weather screens to the weather provider of this app.
 */
public class BroadcastIntentUtil {

    public static final String ACTION_SETTING_CHANGED = "com.samsung.accessory.saweather.action.WEATHER_SETTING_CHANGED";
    public static final String PERMISSION_PROVIDER = "com.samsung.accessory.saweather.SAWEATHER_ACCESS_PROVIDER";

    private BroadcastIntentUtil() {
    }

    /**
     * Tells the provider that the weather settings changed, so it sends them to the watch.
     * @param from the sender, for the log
     */
    public static void sendBroadCastToProvider(Context context, String from) {
        SLog.d("", "sendBroadCastToProvider] from " + from);
        Intent intent = new Intent(ACTION_SETTING_CHANGED);
        intent.setPackage(context.getPackageName());
        intent.putExtra("from", from);
        context.sendBroadcast(intent, PERMISSION_PROVIDER);
    }
}
