/*
 * Logs each broadcast it receives together with its action; the REGISTER_AGENT action is matched
 * but triggers nothing further.
 */
package com.samsung.accessory.saproviders.savrcontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RegisterAgentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        Common.D("onReceive, action -> " + action);

        if ("com.samsung.accessory.action.REGISTER_AGENT".equals(action)) {
            // nothing is done for this action
        }
    }
}
