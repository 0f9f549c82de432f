/*
 * Tests how the host manager reacts to Do Not Disturb changes on the phone. A change notified on
 * the zen_mode_config_etag setting leaves a lastModified stamp, but only once the build's
 * manufacturer is set to samsung. The third test connects a watch that declares DnD sync and gives
 * it the watch's own schedule. It then changes the phone's schedule rule and checks which
 * differences are delivered. Each test creates the HostManager service before notifying the
 * change.
 */
package com.samsung.android.hostmanager.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AutomaticZenRule;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.samsung.android.hostmanager.service.HostManager;
import com.samsung.android.hostmanager.service.WatchSide;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

/** A Do Not Disturb change on a Samsung phone is time-stamped and, with a watch that syncs DnD, sent to it. */
@RunWith(RobolectricTestRunner.class)
public class DoNotDisturbObserverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the stamp through PrefUtils with a null file-name argument. The result is null when
     * nothing was stored, which the second test relies on.
     */
    private String lastModified() {
        return PrefUtils.getPreferenceWithFilename(app, null, "bnr_hm_shared_preference", "lastModified");
    }

    @Test
    public void phoneDoNotDisturbChangeIsTimeStamped() {
        ShadowBuild.setManufacturer("samsung");
        Robolectric.buildService(HostManager.class).create();
        // The lower bound is in seconds, so any stored stamp from this second onward passes.
        long before = System.currentTimeMillis() / 1000;

        // Only the change is notified on this settings URI; no setting value is written.
        app.getContentResolver().notifyChange(Settings.Global.getUriFor("zen_mode_config_etag"), null);

        assertTrue(Long.parseLong(lastModified()) >= before);
    }

    @Test
    public void otherPhonesDoNotWatchDoNotDisturb() {
        Robolectric.buildService(HostManager.class).create();
        app.getContentResolver().notifyChange(Settings.Global.getUriFor("zen_mode_config_etag"), null);
        // Without setManufacturer("samsung"), the same notification leaves no stamp.
        assertNull(lastModified());
    }

    /**
     * Builds the platform schedule rule, whose condition URI carries days, start and end. Start is
     * written as hour.minute, so "23.0" is meant to match the watch's 23:00.
     */
    private static AutomaticZenRule schedule(boolean enabled, String start) {
        return new AutomaticZenRule("Sleeping", new ComponentName("android", "ScheduleConditionProvider"),
                Uri.parse("condition://android/schedule?days=1.2.3.4.5&start=" + start + "&end=7.0"),
                NotificationManager.INTERRUPTION_FILTER_PRIORITY, enabled);
    }

    @Test
    public void phoneScheduleChangeReachesAWatchThatSyncsDoNotDisturb() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        // The platform's own schedule rule, as every phone has it.
        Map<String, AutomaticZenRule> rules = ReflectionHelpers.getStaticField(ShadowNotificationManager.class, "automaticZenRules");
        // The shadow keeps automatic rules in a static map, and reading that map by reflection
        // lets the test replace the rule in place later.
        rules.put("SCHEDULED_DEFAULT_RULE", schedule(false, "22.0"));
        // The user has let the app manage Do Not Disturb.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        Robolectric.buildService(HostManager.class).create();
        WatchSide watch = WatchSide.connect(app, "00:11:22:33:44:55");
        watch.send(WatchSide.watchInfo("00:11:22:33:44:55"));
        // The status declares support.dnd.sync, matching the case in which the class comment says
        // changes are sent to the watch.
        watch.sendStatus("<support.dnd.sync>true</support.dnd.sync>");
        // The watch sends its advanced features: the same schedule, off.
        watch.send(new JSONObject().put("msgId", "gear_setting_mirroring_sync_req").put("category", "advancedfeatures")
                .put("action", "fullsync").put("value", "<advancedFeatures><dndTurnOnNow><enabled>false</enabled>"
                        + "</dndTurnOnNow><dndScheduled><enabled>false</enabled><day>0,1,2,3,4</day><startTime>22:00</startTime>"
                        + "<endTime>07:00</endTime></dndScheduled></advancedFeatures>"));

        // In the phone's settings the schedule is turned on and starts an hour later.
        rules.put("SCHEDULED_DEFAULT_RULE", schedule(true, "23.0"));
        // The rule is replaced before the notification, so the new schedule is in place when the
        // change is handled.
        app.getContentResolver().notifyChange(Settings.Global.getUriFor("zen_mode_config_etag"), null);

        // The watch gets the changed schedule values, each as a setting change.
        Map<String, String> changed = new java.util.HashMap<>();
        // Waits for at least two delivery requests, one per changed value. Settings under other
        // parent tags are skipped, and a repeated tag overwrites its earlier value in the map.
        for (JSONObject message : watch.received("mgr_host_message_delivery_req", 2)) {
            JSONObject setting = new JSONObject(message.getString("data"));
            if ("dndScheduled".equals(setting.optString("parenttag"))) {
                assertEquals("advancedfeatures", setting.getString("category"));
                changed.put(setting.getString("tag"), setting.getString("value"));
            }
        }
        assertEquals("true", changed.get("enabled"));
        assertEquals("23:00", changed.get("startTime"));
        // Exactly two entries means days and end time counted as unchanged. The phone's days
        // 1.2.3.4.5 and end 7.0 are expected to match the watch's 0,1,2,3,4 and 07:00, so only
        // enabled and startTime differ.
        assertEquals(2, changed.size());
    }
}
