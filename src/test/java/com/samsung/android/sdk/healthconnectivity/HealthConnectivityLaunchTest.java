package com.samsung.android.sdk.healthconnectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Calls launchSamsungHealth in two package states and reads which activity the application context
 * started. With the package "com.sec.android.app.shealth" installed but disabled, the app details
 * settings screen is expected. With no such package and no store to open, nothing is expected to
 * start.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthConnectivityLaunchTest {

    @Test
    public void disabledHealthAppOpensItsSettingsFromApplicationContext() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.sec.android.app.shealth";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // A disabled application entry is the case that sends the caller to the settings screen.
        info.applicationInfo.enabled = false;
        shadowOf(app.getPackageManager()).installPackage(info);

        // The fourth argument is passed as null, and the application itself serves as the
        // launching context.
        HealthConnectivityLaunch.launchSamsungHealth(app, app.getPackageName(), "Caller", null, "AA:BB", "action", "menu");

        // getNextStartedActivity returns the first activity queued on the application since the
        // test began.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void noHealthAppAndNoStoreStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();

        HealthConnectivityLaunch.launchSamsungHealth(app, app.getPackageName(), "Caller", null, "AA:BB", "action", "menu");

        // A null result means no activity was started at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
