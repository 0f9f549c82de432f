/*
 * Checks under Robolectric what happens when the watch link drops and comes back. One test reads
 * the GMState broadcast for the web view and the mgr_watch_info_req sent to a reconnecting watch.
 * The other reads the watch's registry row through RegistryDbManagerWithProvider, observes the
 * device content URI and checks the CONNECTION_UPDATED broadcasts. It expects the value 2 while
 * the watch is attached and 1 after detach.
 */
package com.samsung.android.hostmanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.ContentObserver;

import com.samsung.android.gearoplugin.activity.PairedWatch;
import com.samsung.android.uhm.framework.appregistry.BaseContentProvider;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A lost watch link is reported to the web view and to the registry's readers; the watch coming
 * back is set up again.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkLossTest {
    private static final String WATCH = "00:11:22:33:44:55";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void lostLinkIsReportedAndTheReturningWatchIsAskedForItsInformationAgain() throws Exception {
        WatchSide first = WatchSide.connectKnown(app, WATCH);
        first.watch.detach();
        first.idle();

        // detach followed by idle is enough for the last getGMState broadcast to carry -1002.
        assertEquals("-1002", WatchSide.lastBroadcast(app, "com.samsung.android.gearOPlugin.WebViewUIControl.getGMState")
                .getStringExtra("GMState"));

        // A watch connecting again under the same address is asked again for its information with
        // mgr_watch_info_req.
        WatchSide again = WatchSide.connect(app, WATCH);
        assertEquals(WATCH, again.received("mgr_watch_info_req").get(0).getString("deviceid"));
    }

    private int registryConnected() {
        // Reads the first registry row for the watch address. The row must exist, or get(0)
        // throws.
        return new RegistryDbManagerWithProvider().queryDevicebyDeviceIdRegistryData(WATCH, app).get(0).isConnected;
    }

    @Test
    public void registryRowOfTheWatchFollowsDisconnectAndReconnect() throws Exception {
        PairedWatch watch = PairedWatch.connect(app);
        assertEquals(2, registryConnected());
        boolean[] changed = new boolean[1];
        // Registered with notifyForDescendants true, so a change to any URI under the device
        // content URI sets the flag.
        app.getContentResolver().registerContentObserver(BaseContentProvider.DEVICE_CONTENT_URI, true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        changed[0] = true;
                    }
                });

        watch.detach();
        assertEquals(1, registryConnected());
        assertTrue(changed[0]);
        // The CONNECTION_UPDATED broadcast carries the same value as the registry row: 1 after
        // detach and 2 after attach.
        assertEquals(1, WatchSide.lastBroadcast(app, "com.samsung.android.uhm.db.CONNECTION_UPDATED").getIntExtra("conntected", 0));

        PairedWatch.attach(app);
        assertEquals(2, registryConnected());
        assertEquals(2, WatchSide.lastBroadcast(app, "com.samsung.android.uhm.db.CONNECTION_UPDATED").getIntExtra("conntected", 0));
    }
}
