/*
 * Entry activity that either starts the app named by GoProviderApplication.getTuhmPackageName or
 * closes at once. onCreate starts that app only when the "dummy_request" extra equals
 * "dummy_request" and otherwise finishes immediately, while a touch-down finishes it after a
 * launch.
 */
package com.samsung.accessory.goproviders.shealthproviders.plugintracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;

import com.samsung.accessory.goproviders.GoProviderApplication;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;

public class WearableDummyActivity extends Activity {
    private static final String TAG = ("SHealth_Provider - " + WearableDummyActivity.class.getSimpleName());

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String dummyRequest = getIntent().getStringExtra("dummy_request");
        WLOG.d(TAG, "onCreate() : " + dummyRequest);
        // A missing extra gives null, and equals on the constant handles that without a null
        // check.
        if ("dummy_request".equals(dummyRequest)) {
            WLOG.d(TAG, "onCreate() : launchWearableManager()");
            launchWearableManager(this);
            // After a launch the activity stays open until a touch-down finishes it.
            return;
        }
        WLOG.d(TAG, "onCreate() : finish()");
        finish();
    }

    public boolean onTouchEvent(MotionEvent event) {
        WLOG.d(TAG, "onTouchEvent()");
        // 0 is MotionEvent.ACTION_DOWN, so the first touch closes the activity.
        if (event.getAction() == 0) {
            finish();
        }
        return super.onTouchEvent(event);
    }

    private void launchWearableManager(Context context) {
        PackageManager pkgManager = context.getPackageManager();
        try {
            String packageName = GoProviderApplication.getTuhmPackageName();
            // Throws NameNotFoundException when the package is not installed; the catch prints it
            // and nothing is launched.
            ApplicationInfo applicationInfo = pkgManager.getApplicationInfo(packageName, 0);
            if (applicationInfo.enabled) {
                Intent intent = pkgManager.getLaunchIntentForPackage(packageName);
                // getLaunchIntentForPackage returns null when the package has no launcher entry,
                // in which case nothing is started.
                if (intent != null) {
                    // FLAG_ACTIVITY_NEW_TASK
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
