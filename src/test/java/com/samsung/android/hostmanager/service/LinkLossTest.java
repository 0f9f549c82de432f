package com.samsung.android.hostmanager.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** H2: a lost watch link is reported to the web view; the watch coming back is set up again. */
@RunWith(RobolectricTestRunner.class)
public class LinkLossTest {
    private static final String WATCH = "00:11:22:33:44:55";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void lostLinkIsReportedAndTheReturningWatchIsAskedForItsInformationAgain() throws Exception {
        WatchSide first = WatchSide.connectKnown(app, WATCH);
        first.watch.detach();
        first.idle();

        assertEquals("-1002", WatchSide.lastBroadcast(app, "com.samsung.android.gearOPlugin.WebViewUIControl.getGMState")
                .getStringExtra("GMState"));

        WatchSide again = WatchSide.connect(app, WATCH);
        assertEquals(WATCH, again.received("mgr_watch_info_req").get(0).getString("deviceid"));
    }
}
