/*
 * Follows the update badge notification to the service it names. tapUpdateBadge posts the badge,
 * takes the intent saved in its content PendingIntent and checks that the manifest resolves it to
 * OpenUpdatePageService. start then loads that service by the resolved name and delivers one start
 * command. The tests read what the service opened: a web store page at myApps when no store app is
 * present, or a call on a bound IGearStoreService carrying the watch model. The last test sends
 * the PendingIntent itself, with a store package installed, and checks the store's own update URI.
 */
package com.samsung.android.gearoplugin.pm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.samsung.android.gearoplugin.activity.PairedWatch;
import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateNotificationUtil;
import com.sec.android.app.samsungapps.IGearStoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** Tapping the "updates for your watch" notification opens the store's update page. */
@RunWith(RobolectricTestRunner.class)
public class OpenUpdatePageServiceTest {

    /** The service the badge notification names, as the manifest resolves it. */
    private static Intent tapUpdateBadge(Application app) {
        // The badge is then looked up by its fixed id on the shadow notification manager.
        AutoUpdateNotificationUtil.showUpdateBadgeNotification(2);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(AutoUpdateNotificationUtil.AUTO_UPDATE_FINAL_NOTI_ID);
        // getSavedIntent returns the intent wrapped in the PendingIntent without sending it, so
        // the service is resolved here but not yet started.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.samsung.android.gearoplugin.pm.service.OpenUpdatePageService",
                app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        return intent;
    }

    /** Starts the service the manifest names (by name: the class is still a pom exclude until the lead drops it). */
    @SuppressWarnings("unchecked")
    private static void start(Application app, Intent intent) throws Exception {
        // Loading the class from the resolved name makes the test follow whatever the manifest
        // declares. startCommand(0, 1) passes flags 0 and start id 1.
        Class<? extends Service> service = (Class<? extends Service>)
                Class.forName(app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    @Test
    public void withoutTheStoreAppTheWebStoreOpensAtMyApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = tapUpdateBadge(app);

        start(app, intent);

        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("vas.samsungapps.com", page.getData().getHost());
        assertEquals("myApps", page.getData().getQueryParameter("target"));
    }

    @Test
    public void onASamsungPhoneTheStoreShowsTheUpdateListForThisWatchModel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manufacturer and a connected PairedWatch are what this test adds over the web-store
        // case.
        ShadowBuild.setManufacturer("samsung");
        PairedWatch.connect(app);
        final String[] asked = new String[1];
        IGearStoreService.Stub store = new IGearStoreService.Stub() { // the store app's side of the bind
            @Override
            public void showUpdateListGear2(String gearFakeModel, String gearOSVersion) {
                asked[0] = gearFakeModel;
            }
        };
        // The bind intent uses the store service action, limited to the store package. The shadow
        // returns the Stub for it, so the service's call lands in showUpdateListGear2 in this
        // process.
        Intent bind = new Intent(IGearStoreService.ACTION).setPackage("com.sec.android.app.samsungapps");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.sec.android.app.samsungapps", "Store"), store);

        start(app, tapUpdateBadge(app));
        // Idling the main looper delivers the connection callback that the shadow bind posts, and
        // the service calls the store after that.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(asked[0]);
        // Only the part from the first underscore is checked, so whatever comes before it does not
        // matter.
        assertEquals("_SM-R800", asked[0].substring(asked[0].indexOf('_')));
        // Drains every started activity, so the test fails if any of them was an ACTION_VIEW web
        // page.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_VIEW, started.getAction()); // no web store page
        }
    }

    @Test
    public void withTheStoreAppTappingTheUpdateBadgeOpensTheStoresUpdatePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.sec.android.app.samsungapps";
        // With the store package installed at this version code, sending the PendingIntent opens
        // the store's own GearMyUpdates URI instead of a web page.
        store.setLongVersionCode(400000000);
        shadowOf(app.getPackageManager()).installPackage(store);
        AutoUpdateNotificationUtil.showUpdateBadgeNotification(2);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(AutoUpdateNotificationUtil.AUTO_UPDATE_FINAL_NOTI_ID);

        n.contentIntent.send();

        Intent page = shadowOf(app).getNextStartedActivity();
        assertNotNull(page);
        assertEquals("samsungapps://GearMyUpdates/", page.getDataString());
    }
}
