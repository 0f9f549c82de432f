/*
 * Maps three action strings to three activities, each started in a new task: a notice about a
 * missing market app, a companion-app install notice, and an app rating pop-up. The install notice
 * gets filePath, packageName and appName copied from the broadcast. The pop-up opens only when
 * AppRatingSettings.canShow agrees, and a null intent or any other action does nothing.
 */
package com.samsung.android.gearoplugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.gearoplugin.pm.activity.AppRatingPopUpActivity;
import com.samsung.android.gearoplugin.pm.activity.CompanionAppsInstallNotiActivity;
import com.samsung.android.gearoplugin.pm.activity.InstallMarketAppNoticeActivity;
import com.samsung.android.gearoplugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearoplugin.util.Log;

public class PMGlobalReceiver extends BroadcastReceiver {

    private static final String TAG = PMGlobalReceiver.class.getSimpleName();

    public void onReceive(Context context, Intent intent) {
        if(intent == null)
            return;

        Intent i;
        if("com.samsung.android.gearOplugin.nomarketapp_exists".equals(intent.getAction())) {
            Log.d(TAG, "InstallMarketAppNoticeActivity start");
            i = new Intent(context, InstallMarketAppNoticeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else if("com.samsung.android.gearOplugin.nomarketapp_exists_device".equals(intent.getAction())) {
            Log.d(TAG, "CompanionAppsInstallNotiActivity start");
            i = new Intent(context, CompanionAppsInstallNotiActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Extras are copied one by one, so one missing from the broadcast is put as a null
            // string.
            i.putExtra("filePath", intent.getStringExtra("filePath"));
            i.putExtra("packageName", intent.getStringExtra("packageName"));
            i.putExtra("appName", intent.getStringExtra("appName"));
            context.startActivity(i);
        } else if("com.samsung.android.gearOplugin.APP_RATING_POP_UP".equals(intent.getAction())) {
            Log.d(TAG, "SHOWN_APP_RATING_POP_UP "+ "ImpactValue - " + intent.getBooleanExtra("impact_action_value", false));
            // canShow is evaluated first, and a missing impact_action_value extra counts as false,
            // so a broadcast without it never shows the pop-up.
            if(AppRatingSettings.canShow(context) && intent.getBooleanExtra("impact_action_value", false)) {
                i = new Intent(context, AppRatingPopUpActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
    }
}
