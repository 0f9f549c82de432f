/*
 * For the launchactivity action, starts HMRootActivity in a new task with one marker extra chosen
 * by the dest extra, plus the deviceid extra copied through. Broadcasts with any other action, or
 * with no action, are ignored.
 */
package com.samsung.android.gearoplugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.gearoplugin.activity.HMRootActivity;
import com.samsung.android.gearoplugin.util.Log;

public class QConnectReceiver extends BroadcastReceiver {
    private static final String TAG = QConnectReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action != null && action.equals("com.samsung.android.plugin.launchactivity")) {
            Bundle bundle = intent.getExtras();
            // A broadcast with no extras leaves dest null, which selects the last branch below.
            String dest = bundle != null ? bundle.getString("dest") : null;
            Log.d(TAG ,"com.samsung.android.plugin.launchactivity dest = " + dest +
            " deviceid = " + intent.getStringExtra("deviceid"));
            Intent intentCall = new Intent(context.getApplicationContext(),HMRootActivity.class);
            // dest is matched case-insensitively: for example dest "CallRejection" sets
            // fromCallrejectionLauncherReceiver, while null or any unmatched value sets
            // fromTTSLauncherReceiver.
            if("texttempate".equalsIgnoreCase(dest)) {
                Log.d(TAG, "Launch texttempate ");
                // Each marker is the string "true" rather than a boolean, so getBooleanExtra on
                // the receiving side would return its default.
                intentCall.putExtra("fromTextTemplateLauncherReceiver", "true");
            }else if("callrejection".equalsIgnoreCase(dest)){
                Log.d(TAG,"Launch callrejection ");
                intentCall.putExtra("fromCallrejectionLauncherReceiver", "true");
            }else if("updategm".equalsIgnoreCase(dest)){
                Log.d(TAG,"Launch update ger manager ");
                intentCall.putExtra("fromUpdateGMLauncherReceiver", "true");
            }else if("findmygear".equalsIgnoreCase(dest)){
                Log.d(TAG,"Launch find my gear ");
                intentCall.putExtra("fromFindmygearLauncherReceiver", "true");
            } else{
                Log.d(TAG,"Launch TTS ");
                intentCall.putExtra("fromTTSLauncherReceiver", "true");
            }
            // deviceid is copied no matter which dest branch was taken, and it arrives as null if
            // the broadcast lacks it.
            intentCall.putExtra("deviceid",
                    intent.getStringExtra("deviceid"));
            intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentCall);
        }
    }
}
