/*
 * Forwards each broadcast it receives to the calendar provider agent: it builds an intent for
 * SACalendarProviderImpl, copies the broadcast's data and action into it, requests the agent
 * instance from the accessory SDK and calls its onStartCommand once the agent is available.
 */
package com.samsung.accessory.saproviders.sacalendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.accessory.saproviders.sacalendar.utils.Log;
import com.samsung.android.sdk.accessory.SAAgentV2;

public class SACalendarActionReceiver extends BroadcastReceiver {

    private static final String TAG = "SACalendarActionReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        final Intent startProviderImplServiceIntent = new Intent(context.getApplicationContext(),
                SACalendarProviderImpl.class);

        // FILL_IN_DATA copies the broadcast's data URI into the new intent, which has none yet;
        // the action is not covered by that flag, so it is set on the next line.
        startProviderImplServiceIntent.fillIn(intent, Intent.FILL_IN_DATA);
        startProviderImplServiceIntent.setAction(intent.getAction());

        SAAgentV2.requestAgent(context.getApplicationContext(),
                SACalendarProviderImpl.class.getName(), new SAAgentV2.RequestAgentCallback() {
                    @Override
                    public void onAgentAvailable(SAAgentV2 agent) {
                        SACalendarProviderImpl saCalendarProviderImpl =
                                (SACalendarProviderImpl) agent;
                        saCalendarProviderImpl.onStartCommand(startProviderImplServiceIntent, 0, 0);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.d(TAG, "ERROR _____");
                    }
                });
    }

}
