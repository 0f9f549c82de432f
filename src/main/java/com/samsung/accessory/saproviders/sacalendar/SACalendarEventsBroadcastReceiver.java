/*
 * On a calendar data change broadcast, logs the action and relays the broadcast's data and action
 * to the calendar provider agent as a start intent, delivered once the accessory SDK hands over
 * the agent instance.
 */
package com.samsung.accessory.saproviders.sacalendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.accessory.saproviders.sacalendar.utils.Log;
import com.samsung.android.sdk.accessory.SAAgentV2;

/**
 * Calendar data change broadcast receiver.
 *
 */
public class SACalendarEventsBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "SACalendarEventsBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive : " + intent.getAction());
        final Intent startProviderImplServiceIntent = new Intent(context.getApplicationContext(),
                SACalendarProviderImpl.class);

        startProviderImplServiceIntent.fillIn(intent, Intent.FILL_IN_DATA);
        startProviderImplServiceIntent.setAction(intent.getAction());
        // The request completes asynchronously, so the final intent is captured by the callback;
        // on error it is only logged and the change is not forwarded.
        SAAgentV2.requestAgent(context.getApplicationContext(),
                SACalendarProviderImpl.class.getName(), new SAAgentV2.RequestAgentCallback() {
                    @Override
                    public void onAgentAvailable(SAAgentV2 agent) {
                        SACalendarProviderImpl saCalendarProviderImpl =
                                (SACalendarProviderImpl) agent;
                        // Called directly on the agent instead of through startService, so flags
                        // and startId are simply 0.
                        saCalendarProviderImpl.onStartCommand(startProviderImplServiceIntent, 0, 0);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.d(TAG, "ERROR _____");
                    }
                });
    }

}
