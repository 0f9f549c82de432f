package com.sec.android.fotaagent;

import com.sec.android.fotaprovider.common.Log;

/**
 * The user asks for a watch software update: the update button of the software update screen,
 * the update tip, the eSIM setup and the pay enabling service send
 * sec.fotaprovider.action.SOFTWARE_UPDATE.
 */
public class SoftwareUpdateReceiver extends PermissionCheckBroadcastReceiver {

    @Override
    protected void onDoReceive() {
        Log.D("Receive broadcast message:" + action);

        // String.valueOf keeps a null action from throwing in the switch; it falls to default.
        switch (String.valueOf(action)) {
            case "sec.fotaprovider.action.SOFTWARE_UPDATE":
                Log.I("process FOTA because the user asks for a software update");
                new ProcessFOTA().updateOnForegroundByUser();
                break;
            default:
                Log.W("not acceptable intent, do nothing");
                break;
        }
    }
}
