package com.samsung.android.hostmanager.tuhm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.samsung.android.gearoplugin.activity.PairedWatch;
import com.samsung.android.gearoplugin.activity.TUHMUinstallActivity;
import com.samsung.android.hostmanager.HMApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** H21: removing the companion host app offers this app's uninstall screen. */
@RunWith(RobolectricTestRunner.class)
public class PackageReceiverTest {

    @Test
    public void removingTheCompanionHostAppOffersThisAppsUninstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PairedWatch watch = PairedWatch.connect(app);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + HMApplication.getTuhmPackageName())));
        watch.idle();

        Intent offered = null;
        for (Intent started = shadowOf(app).getNextStartedActivity(); started != null; started = shadowOf(app).getNextStartedActivity()) {
            offered = "UHM.UNINSTALLED".equals(started.getAction()) ? started : offered;
        }
        assertEquals(TUHMUinstallActivity.class.getName(),
                app.getPackageManager().resolveActivity(offered, 0).activityInfo.name);
    }
}
