/*
 * Sends the package-removed broadcast for the package named by HMApplication.getTuhmPackageName()
 * while a paired watch is connected, then checks three effects: an activity with action
 * "UHM.UNINSTALLED" was started and resolves to TUHMUinstallActivity, the current Watch link is no
 * longer attached, and the host manager's connection value for the watch's address reads 1.
 * Because the link drops after a delay, the test advances the main looper's clock in steps before
 * it inspects anything.
 */
package com.samsung.android.hostmanager.tuhm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.samsung.android.gearoplugin.activity.PairedWatch;
import com.samsung.android.gearoplugin.activity.TUHMUinstallActivity;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.sdk.accessory.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Removing the companion host app offers this app's uninstall screen and drops the watch's link. */
@RunWith(RobolectricTestRunner.class)
public class PackageReceiverTest {

    @Test
    public void removingTheCompanionHostAppOffersThisAppsUninstallAndDisconnectsTheWatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PairedWatch watch = PairedWatch.connect(app);
        Watch link = Watch.current();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + HMApplication.getTuhmPackageName())));
        // The connection manager tells the watch first and drops the link a second later.
        for (int i = 0; i < 10 && link.isAttached(); i++) {
            // Each round moves the main looper's clock 500 ms and runs what falls due, so the ten
            // rounds allow at most five seconds of simulated time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // The real sleep gives threads outside the main looper time to run between clock
            // steps.
            Thread.sleep(50);
        }
        watch.idle();

        Intent offered = null;
        // Drains the whole queue of started activities, because other activities may have been
        // started before or after the uninstall offer.
        for (Intent started = shadowOf(app).getNextStartedActivity(); started != null; started = shadowOf(app).getNextStartedActivity()) {
            // Keeps the last intent whose action is "UHM.UNINSTALLED" and passes over the rest; if
            // none matches, offered stays null.
            offered = "UHM.UNINSTALLED".equals(started.getAction()) ? started : offered;
        }
        assertEquals(TUHMUinstallActivity.class.getName(),
                app.getPackageManager().resolveActivity(offered, 0).activityInfo.name);
        assertFalse(link.isAttached());
        // the host manager heard the disconnect: the watch's registry row reads disconnected
        assertEquals(1, ICHostManager.getInstance().getConnectedByDeviceID(PairedWatch.ADDRESS));
    }
}
