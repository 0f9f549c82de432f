/*
 * A broadcast receiver that turns connection, settings-click and package-replaced events into
 * follow-up broadcasts. When the channel connects, it may reset the auto-transfer period to 3 and
 * schedule an alarm before requesting data. The click action only requests data. When the health
 * app package is replaced, it sends a sync request that depends on the gear type and then a
 * replaced notice.
 */
package com.samsung.accessory.goproviders.shealthproviders.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.IntentDataConnection;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.GearTypeFinder;
import com.samsung.accessory.goproviders.shealthproviders.util.PedometerUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.SHealthProvidersPreferenceManager;
import com.samsung.accessory.goproviders.shealthproviders.util.SharedPreferencesHelper;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;

public class SettingClickBroadCast extends BroadcastReceiver {
    /**
     * Logging tag
     */
    public static final String TAG = "SHealth_Provider - SettingClickBroadCast";

    @Override
    public void onReceive(Context context, Intent intent) {

        // The loop runs once; break acts as an early return for null or empty input and after each
        // handled action.
        do {
            if (intent == null) {
                WLOG.e(TAG, "onReceive() : Intent is Null");
                break;
            }

            String action = intent.getAction();

            if (TextUtils.isEmpty(action)) {
                WLOG.e(TAG, "onReceive() : Intent action is empty.");
                break;
            }

            WLOG.i(TAG, "onReceive() : Action = " + action);

            if ("com.samsung.wmanager.SAP_CHANNEL_CONNECTED".equals(action)) {

                int iPeriod = SharedPreferencesHelper.getSharedHelper().getAutoPeriod();
                WLOG.d(TAG, "onReceive() : Period = " + iPeriod);

                // 1000: Gear 1, -1: auto transfer off, 3: hourly period
                if ((iPeriod == -1)
                        && (GearTypeFinder.getInstance().getWearableType() == 1000)
                        || (GearTypeFinder.getInstance().getWearableType() != 1000)
                        && (SharedPreferencesHelper.getSharedHelper().getG3AutoTransferCheck())) {

                    // Reached when (period is -1 and type is 1000) or (type is not 1000 and the G3
                    // auto-transfer check is set), because && binds tighter than ||. For example,
                    // type 1001 with the check set lands here whatever the current period is.
                    SharedPreferencesHelper.getSharedHelper().SetAutoPeriod(3);
                    // The alarm is set to the same period of 3 that was just stored.
                    PedometerUtil.getInstance().setAlarm(context, 3);

                }
                // Sent on every connection, whether or not the period changed.
                FunctionUtil.sendDataToInternal("sec.intent.action.RECEIVER_ACTION_REQUEST_DATA");
                break;

            } else if ("sec.intent.action.RECEIVER_ACTION_CLICK_DATA".equals(action)) {

                FunctionUtil.sendDataToInternal("sec.intent.action.RECEIVER_ACTION_REQUEST_DATA");
                break;

            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action) && intent.getData().getSchemeSpecificPart().equals("com.sec.android.app.shealth")) {

                // Reached only when the replaced package's scheme-specific part is the health app
                // package.
                WLOG.d(TAG, "onReceive() : replaced shealth");

                switch (GearTypeFinder.getInstance().getWearableType()) {

                case 1000: // Gear 1

                    WLOG.d(TAG, "onReceive() : Send Gear 1 request");

                    // Platforms newer than M get the namespaced action string; older ones get the
                    // android.intent form.
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
                        IntentDataConnection.sendDataToSHealth("com.samsung.android.intent.action.PEDOMETER_SETTING_SYNC");
                    }else{
                        IntentDataConnection.sendDataToSHealth("android.intent.action.PEDOMETER_SETTING_SYNC");
                    }

                    break;
                // Gear 2 and Gear Fit share this branch by fall-through, and they send only when
                // data sync is allowed.
                case 1001: // Gear 2
                case 1004: // Gear Fit

                    if (SHealthProvidersPreferenceManager.getDataSyncAllowed()) {
                     // Sending broadcast to SHealth
                        WLOG.d(TAG, "onReceive() : Send Gear 2 request. Action = " + "com.samsung.android.shealth.GEAR2.START_SERVICE");
                        IntentDataConnection.sendDataToSHealth("com.samsung.android.shealth.GEAR2.START_SERVICE");
                    }

                    break;
                }
                // Sent after the switch for every wearable type, including types with no case.
                Intent SHealthIntent = new Intent("com.sec.android.SHEALTH_REPLACED");
                FunctionUtil.sendDataToInternal(SHealthIntent);

            }
        } while (false);

    }

}
