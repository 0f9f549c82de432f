/*
 * Checks that a watch message can open an exported activity of another app on the phone. The test
 * installs a package and an exported activity for HOST, sends an mgr_android_intent_req through
 * PairedWatch, and expects the host manager to start CommonSendingIntentActivity. That activity,
 * built with the started intent, must forward to HOST with the watch's extra data and device id
 * and then finish itself.
 */
package com.samsung.android.gearoplugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The watch asks the phone to open a screen of another app, with its data. */
@RunWith(RobolectricTestRunner.class)
public class CommonSendingIntentActivityTest {
    /**
     * The component the watch names in host_package_name and host_class_name, and the one the
     * forwarded intent has to target.
     */
    private static final ComponentName HOST = new ComponentName("com.example.companion", "com.example.companion.OpenActivity");

    @Test
    public void theWatchOpensAnExportedScreenOfAnotherAppWithItsData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PairedWatch watch = PairedWatch.connect(app);
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = HOST.getPackageName();
        // The package gets an ApplicationInfo so the activity registered below can share it.
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = HOST.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(pkg);
        ActivityInfo screen = new ActivityInfo();
        screen.packageName = HOST.getPackageName();
        screen.name = HOST.getClassName();
        // Marked exported, the case this test covers.
        screen.exported = true;
        screen.applicationInfo = pkg.applicationInfo;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(screen);
        // Drops any activities started while the watch connected, so the next one read is the one
        // this message causes.
        shadowOf(app).clearNextStartedActivities();

        // Builds the request JSON: reply_requested false and request_type ACTIVITY, with "open:42"
        // as the data to forward.
        watch.send(new JSONObject().put("msgId", "mgr_android_intent_req").put("deviceid", PairedWatch.ADDRESS)
                .put("remote_app_id", "watch.app").put("host_package_name", HOST.getPackageName())
                .put("host_class_name", HOST.getClassName()).put("extra_data", "open:42")
                .put("reply_requested", false).put("request_type", "ACTIVITY"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonSendingIntentActivity.class.getName(), opened.getComponent().getClassName());

        // setup() takes the activity through create, start and resume; the forward is read from
        // this activity's own shadow, not from the application's.
        CommonSendingIntentActivity activity = Robolectric.buildActivity(CommonSendingIntentActivity.class, opened).setup().get();
        Intent forwarded = shadowOf(activity).getNextStartedActivity();
        assertEquals(HOST, forwarded.getComponent());
        assertEquals("open:42", forwarded.getStringExtra("remote_extra_data"));
        assertEquals(PairedWatch.ADDRESS, forwarded.getStringExtra("remote_device_id"));
        // The activity finishes itself after forwarding.
        assertTrue(activity.isFinishing());
    }
}
