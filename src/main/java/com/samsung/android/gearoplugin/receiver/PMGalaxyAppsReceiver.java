/*
 * For its single handled action, launches a VIEW intent for a feedback URI, carrying the host
 * package name, app id, app name, a feedback type and a flag that shows the log-attach dialog.
 * Whichever app handles that URI opens its contact form.
 */
package com.samsung.android.gearoplugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.util.Log;

public class PMGalaxyAppsReceiver extends BroadcastReceiver {

    private static final String TAG = PMGalaxyAppsReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != intent && (intent.getAction()).equals("com.samsung.android.gearmanager.startsamsungmembers")) {
            Log.d(TAG, "Receive SamsungMembers Call in from GalaxyApps, start Memebers Activity");

            // The package name is fetched from HostManagerApplication each time a broadcast
            // arrives.
            String packageName = HostManagerApplication.getTuhmPackageName();
            String appId = "YOUR_APP_ID";
            String appName = "Samsung Gear";
            String launcAction = "voc://view/contactUs?actionType=sendFeedback";
            String feedbackType = intent.getStringExtra("feedbackType");

            // A missing or empty feedbackType extra becomes "error", so the target app always
            // receives a value.
            if(feedbackType == null || feedbackType.equals("")){
                feedbackType = "error";
            }

            Intent pintent = new Intent("android.intent.action.VIEW",
                    Uri.parse(launcAction));
            pintent.putExtra("feedbackType", feedbackType);
            pintent.putExtra("packageName", packageName);
            pintent.putExtra("appId", appId);
            pintent.putExtra("appName", appName);
            pintent.putExtra("logAttachDialogVisibility", true);
            // NEW_TASK is needed to start an activity from a receiver context.
            pintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(pintent);
        }
    }
}
