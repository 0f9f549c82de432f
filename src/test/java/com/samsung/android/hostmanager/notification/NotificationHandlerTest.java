/*
 * Lists a launchable app, connects the paired watch and has the notification host manager build
 * its app list, flip that app's mark and store a settings change. Each step is checked in the XML
 * files written to the watch type's folder under the app's files directory. The manager writes
 * from its own thread, so every check polls through waitFor. The second test saves one app list
 * with XMLUtils, reads it back and compares the last update time.
 */
package com.samsung.android.hostmanager.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.samsung.android.gearoplugin.activity.PairedWatch;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.hostmanager.notification.util.XMLUtils;
import com.samsung.android.hostmanager.service.NSHostManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Per-app notification choices and the settings are kept per watch type (SM-R800, from its status). */
@RunWith(RobolectricTestRunner.class)
public class NotificationHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Waits for the notification manager's own thread. */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks at most 200 times, 50 ms apart, so about 10 s. It returns the last check, so a
        // timeout reaches assertTrue as false instead of throwing.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    /**
     * A missing or unreadable file reads as empty, so polling callers keep waiting instead of
     * failing while the file is not yet written.
     */
    private String file(String name) {
        try {
            return new String(Files.readAllBytes(new File(app.getFilesDir(), "SM-R800/" + name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Broadcasts build up over the test, so callers compare this count before and after a change
     * instead of testing for presence.
     */
    private int silentAlertAnnouncements() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            count += "android.intent.hostmanager.action.NOTIFICATION_SILENT_PHONE_ALERT_OPTION".equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void choicesAndSettingsAreKeptForTheWatchType() throws Exception {
        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        // An activity with a MAIN intent filter in the LAUNCHER category is what lets the app list
        // find the game by package name.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        PairedWatch.connect(app);
        NSHostManager ns = NSHostManager.getInstance();

        ns.prepareAppList(PairedWatch.ADDRESS, true); // the companion host app, once the watch is set up
        assertTrue(waitFor(() -> ns.isDonePrepareAppList(PairedWatch.ADDRESS)));
        NotificationApp listed = ns.getNotificationApp(PairedWatch.ADDRESS, "com.example.game", 0);
        // Writes the opposite of the listed mark, so the file only matches after a real write; for
        // example, false in the list means mark="true" is expected.
        boolean mark = !listed.getMark();
        ns.setNotificationAppMarked(PairedWatch.ADDRESS, listed.getAppId(), mark, true);

        String expected = "appid=\"" + listed.getAppId() + "\"";
        assertTrue(waitFor(() -> {
            String more = file("notification_morenotifications.xml");
            int at = more.indexOf("packagename=\"com.example.game\"");
            // Cuts out the single element holding the package attribute, from the last '<' before
            // it up to the next '>'. The mark and appid checks then cannot match another app's
            // element.
            String element = at < 0 ? "" : more.substring(more.lastIndexOf('<', at), more.indexOf('>', at));
            return element.contains("mark=\"" + mark + "\"") && element.contains(expected);
        }));

        // the settings screen's choice is kept too, and announced to the providers
        NotificationSettings settings = ns.getNotificationSettings(PairedWatch.ADDRESS);
        settings.setSilentPhoneAlert(true);
        // A baseline is taken before the settings are stored, so only a new announcement makes the
        // count grow.
        int announced = silentAlertAnnouncements();
        ns.setNotificationSettings(PairedWatch.ADDRESS, settings);

        assertTrue(waitFor(() -> file("notification_settings.xml").contains("name=\"SILENT_PHONE_ALERT\" value=\"true\"")));
        assertTrue(waitFor(() -> silentAlertAnnouncements() > announced));
    }

    @Test
    public void appListReadBackFromItsFileKeepsTheLastUpdateTime() throws Exception {
        NotificationApp chosen = new NotificationApp(0, "com.example.game", "Game", 1024, false);
        chosen.setMarkFromWhere(true, 2);
        ArrayList<NotificationApp> saved = new ArrayList<>();
        saved.add(chosen);
        // The list is saved under a path relative to the files directory, which is the same file
        // readXML is given below.
        XMLUtils.saveDocToXMLFile(app, XMLUtils.prepareDocForAppList(saved), "SM-R800/apps.xml");

        ArrayList<NotificationApp> read = new ArrayList<>();
        assertTrue(XMLUtils.readXML(app, PairedWatch.ADDRESS, 2, new File(app.getFilesDir(), "SM-R800/apps.xml"), read));
        // One app was saved, so only the first entry read back is compared.
        assertEquals(chosen.getLastUpdateTime(), read.get(0).getLastUpdateTime());
    }
}
