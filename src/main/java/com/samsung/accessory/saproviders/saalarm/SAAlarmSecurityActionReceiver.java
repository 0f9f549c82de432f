/*
 * Hands a security-related alarm broadcast to SAAlarmProviderImpl under its own log tag. It copies
 * the broadcast's action, data and extras into an explicit intent, requests the agent through
 * SAAgentV2, and passes the intent to onStartCommand when the agent arrives.
 */
package com.samsung.accessory.saproviders.saalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.sdk.accessory.SAAgentV2;

public class SAAlarmSecurityActionReceiver extends BroadcastReceiver {
    public static final String sTagR = "SAAlarmSecurityActionReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        String actionNew = intent.getAction();
        Log.d(sTagR,"onReceive() action : " + actionNew);

        final Intent startProviderImplServiceIntent = new Intent(context.getApplicationContext(),
                SAAlarmProviderImpl.class);
        // FILL_IN_DATA forces the data and type across; extras are merged by fillIn.
        startProviderImplServiceIntent.fillIn(intent, Intent.FILL_IN_DATA);
        startProviderImplServiceIntent.setAction(intent.getAction());
        // Asynchronous: the receiver returns at once, and if the agent cannot be obtained the
        // intent is discarded after a log line.
        SAAgentV2.requestAgent(context.getApplicationContext(), SAAlarmProviderImpl.class.getName(),
                new SAAgentV2.RequestAgentCallback() {
            @Override
            public void onAgentAvailable(SAAgentV2 agent) {
                Log.d(sTagR, "onAgentAvailable()");
                SAAlarmProviderImpl svc = (SAAlarmProviderImpl) agent;
                svc.onStartCommand(startProviderImplServiceIntent, 0, 0);
            }

            @Override
            public void onError(int errorCode, String message) {
                com.samsung.accessory.saproviders.sacalendar.utils.Log.d(sTagR, "ERROR _____");
            }
        });

    }
}
