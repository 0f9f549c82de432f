/*
 * Receives a broadcast and, only when SAEmailNotiLogs.DEBUG is true, asks the accessory SDK to
 * bring up the SAEmailProviderImpl agent. The shared static callback takes no action on either
 * result.
 */
package com.samsung.accessory.saproviders.saemail.backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.accessory.SAAgentV2;

public class SAEmailConnectionBroadcastReceiver extends BroadcastReceiver {

    private static SAAgentV2.RequestAgentCallback mAgentCallback = new SAAgentV2.RequestAgentCallback() {

        @Override
        public void onAgentAvailable(SAAgentV2 agent) {

        }

        @Override
        public void onError(int errorCode, String reason) {

        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // DEBUG is assigned from SAEmailConfig.isSamsungDevice, so this guard works as a device
        // check as well as a logging switch.
        if(!SAEmailNotiLogs.DEBUG){
            SAEmailNotiLogs.LogD("SAEmailConnection", "Gear Email Service is not started as this is not samsung device");
            return;
        }
        // The application context is passed instead of the receiver's context, which is only valid
        // during onReceive.
        SAAgentV2.requestAgent(context.getApplicationContext(), SAEmailProviderImpl.class.getName(), mAgentCallback);

    }

}
