/*
 * Starts the provider agent once the device finishes booting: on the boot-completed broadcast it
 * asks SAAgentV2 for the ProviderServiceImpl agent and, when the agent is available, calls its
 * onStartCommand directly with an explicit intent for that class.
 */
package com.samsung.accessory.saproviders.sacameracontrolprovider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.accessory.SAAgentV2;

public class BootCompletedReceiver extends BroadcastReceiver {

    static final String STR_BOOT_COMPLETE = "android.intent.action.BOOT_COMPLETED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String strAction = intent.getAction();

        Debug.logd(new Exception(), "intent.getAction() : " + strAction);
        // Any other action reaching this receiver is ignored.
        if (STR_BOOT_COMPLETE.equals(strAction)) {

            final Intent intentProviderServiceImpl = new Intent(context, ProviderServiceImpl.class);
            intent.putExtra("command", "start_mirroring");
            // requestAgent returns at once and the agent arrives later through onAgentAvailable,
            // so the start command runs after onReceive has returned; a failure is only logged in
            // onError.
            SAAgentV2.requestAgent(context.getApplicationContext(), ProviderServiceImpl.class.getName(),
                    new SAAgentV2.RequestAgentCallback() {
                        @Override
                        public void onAgentAvailable(SAAgentV2 agent) {
                            Debug.logd(new Exception(), "onAgentAvailable()");

                            ProviderServiceImpl mProviderServiceImpl = null;
                            mProviderServiceImpl = ((ProviderServiceImpl) agent);
                            // Called on the agent object directly, not through the system service
                            // start, so flags and startId are simply passed as 0.
                            mProviderServiceImpl.onStartCommand(intentProviderServiceImpl, 0, 0);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Debug.logd(new Exception(), "onError");
                        }
                    });
        }
    }
}
