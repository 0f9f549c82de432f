/*
 * IntentService that turns a request into an activity launch. Each intent carrying any non-null
 * "dummy_request" extra, whose value is only logged, starts an activity for the
 * "com.samsung.uhm.action.STEALTH_MODE" action on the service's worker thread, and a missing
 * handler is logged and ignored.
 */
package com.samsung.accessory.goproviders.shealthproviders.plugintracker;

import android.app.IntentService;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.samsung.accessory.goproviders.GoProviderApplication;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;

public class WearableDummyService extends IntentService {
    private static final String LOG_TAG = ("SHealth_Provider - " + WearableDummyService.class.getSimpleName());

    public WearableDummyService() {
        // The name labels the IntentService worker thread.
        super("WearableDummyService");
    }

    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String dummyRequest = intent.getStringExtra("dummy_request");
            // Any non-null value triggers the launch; it is not compared to anything.
            if (dummyRequest != null) {
                WLOG.d(LOG_TAG, "dummyRequest : " + dummyRequest);
                Intent launcherGMI = new Intent("com.samsung.uhm.action.STEALTH_MODE");
                // FLAG_ACTIVITY_NEW_TASK
                launcherGMI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // Starting an activity from a service context requires the new-task flag set
                    // above, or Android rejects the call.
                    startActivity(launcherGMI);
                } catch (ActivityNotFoundException e) {
                    WLOG.d(LOG_TAG, "no activity for launcherGMI : " + e.getMessage());
                }
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    private void launchWearableManager(Context context) {
        PackageManager pkgManager = context.getPackageManager();
        try {
            String packageName = GoProviderApplication.getTuhmPackageName();
            ApplicationInfo applicationInfo = pkgManager.getApplicationInfo(packageName, 0);
            if (applicationInfo.enabled) {
                Intent intent = pkgManager.getLaunchIntentForPackage(packageName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
