/*
 * Follows the VR status service from a watch connecting to the headset being mounted and taken
 * off, and expects one notification that opens the VR remote app's store page. The host manager is
 * bound through Robolectric's shadow, the connect broadcast is traced to the service start it
 * causes, and the main looper is drained after each broadcast so they are handled in the order
 * sent.
 */
package com.samsung.accessory.saproviders.savrcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.samsung.android.hostmanager.service.HostManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A watch without the VR remote app connects; putting on the headset leads to the store notification. */
@RunWith(RobolectricTestRunner.class)
public class GearVRStatusServiceTest {

    @Test
    public void headsetMountedThenTakenOffShowsTheStoreNotificationOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // Marks the VR setup wizard as completed before anything runs.
        Settings.Global.putInt(app.getContentResolver(), "vr_setupwizard_completed", 1);
        HostManager hostManager = Robolectric.setupService(HostManager.class);
        String action = "com.samsung.android.hostmanager.service.IUHostManager";
        // Any bindService for the host manager's action in this package gets the binder of the
        // service set up above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(app.getPackageName()),
                new ComponentName(app, HostManager.class), hostManager.onBind(new Intent(action)));

        app.sendBroadcast(new Intent("com.samsung.android.wearable.action.WEARABLE_DEVICE_CONNECTED")
                .setPackage(app.getPackageName())
                .putExtra("device_connect_type", 1).putExtra("device_address", "AA:BB:CC:DD:EE:44"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start;
        // Skips other started services until the one aimed at GearVRStatusService.
        do {
            start = shadowOf(app).getNextStartedService();
        } while (start.getComponent() == null
                || !GearVRStatusService.class.getName().equals(start.getComponent().getClassName()));
        // The service is built from that very start intent and gets it with flags 0 and start id
        // 1.
        Robolectric.buildService(GearVRStatusService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        for (String hmt : new String[] {"HMT_CONNECTED", "HMT_MOUNT", "HMT_UNMOUNT"}) {
            app.sendBroadcast(new Intent("com.samsung.intent.action." + hmt));
            // Draining after each broadcast keeps connected, mount and unmount handled in that
            // order.
            shadowOf(Looper.getMainLooper()).idle();
        }

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The store notification is expected under id 0.
        Notification download = shadowOf(nm).getNotification(0);
        assertNotNull(download);
        Intent store = shadowOf(download.contentIntent).getSavedIntent();
        assertEquals("samsungapps://ProductDetail/com.samsung.vrremote", store.getDataString());
        // The stored count of 1 is what "once" in the test name checks.
        assertEquals(1, Utils.getPrefInt(app, Common.KEY_DOWNLOAD_GEAR_APP_NOTI_COUNT, 0));
    }
}
