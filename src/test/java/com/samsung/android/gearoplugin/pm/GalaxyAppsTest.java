/*
 * Checks two parts of the watch app store code. Constructing GalaxyApps with no store app
 * installed starts a web store detail page for the given app id. The AppRatingSettings counters
 * decide whether a rating prompt may show.
 */
package com.samsung.android.gearoplugin.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.samsung.android.gearoplugin.pm.apprating.AppRatingSettings;
import com.samsung.android.hostmanager.constant.PMConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The store links of the watch app screens, and when the app asks to be rated. */
@RunWith(RobolectricTestRunner.class)
public class GalaxyAppsTest {

    @Test
    public void withoutTheStoreAppTheDetailPageOpensOnTheWebStore() {
        Application app = RuntimeEnvironment.getApplication();
        // The constructor itself starts the activity. Robolectric's package manager has no store
        // package, so the started intent is the web link with target=detail and the appId.
        new GalaxyApps(app, PMConstant.REQUEST_OPEN_DETAIL_PAGE_USTING_APPID, PMConstant.SAMSUNG_APPS_SCHEME,
                "com.example.watchapp", null);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        Uri uri = intent.getData();
        assertEquals("vas.samsungapps.com", uri.getHost());
        assertEquals("detail", uri.getQueryParameter("target"));
        assertEquals("com.example.watchapp", uri.getQueryParameter("appId"));
    }

    @Test
    public void ratingIsAskedOnlyAfterEnoughRecentPointsAndNotAfterACrash() {
        Application app = RuntimeEnvironment.getApplication();
        // Four additions of 2 with impact false leave canShow false. A fifth addition of 2 with
        // impact true makes it true and is kept as the last impact value.
        for (int i = 0; i < 4; i++) {
            AppRatingSettings.addCount(app, 2, false);
        }
        assertTrue(!AppRatingSettings.canShow(app));
        AppRatingSettings.addCount(app, 2, true);
        assertTrue(AppRatingSettings.canShow(app));
        assertTrue(AppRatingSettings.getLastImpactValue(app));

        // The crash flag turns canShow false again, even though the counts were reached.
        AppRatingSettings.setAppCrashFlag(app, true);
        assertTrue(!AppRatingSettings.canShow(app));
    }
}
