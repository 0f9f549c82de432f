/*
 * ClockAlarms is registered on the clock app's authority and answers the provider's queries and
 * updates, with its static active field shared with the tests. The action tests connect a
 * simulated watch on the alarm agent, clear what the connection sent and send an alarm-action-req
 * for alarm 3. They then require exactly one reply and check the row or the broadcasts. The
 * ringing tests pair through PairedWatch, feed the alarm-started intent to SAAlarmActionReceiver
 * directly and poll until the watch receives a packet. Watch state is static and is reset after
 * each test.
 */
package com.samsung.accessory.saproviders.saalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.samsung.android.sdk.accessory.AgentThreads;
import com.samsung.android.gearoplugin.activity.PairedWatch;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

/** The watch turns a clock alarm on; the clock app's alarm row changes and the watch gets the answer. */
@RunWith(RobolectricTestRunner.class)
public class SAAlarmProviderImplTest {
    private static final String AGENT = "/accessory/alarm";

    /** The clock app's alarm table: one alarm, id 3 ("Gym" at 7:30), "active" as the test sets it. */
    public static class ClockAlarms extends ContentProvider {
        /**
         * Static, so a test sets it before the provider reads it; it also keeps its value between
         * tests, so each test that depends on it sets it first.
         */
        static int active;

        @Override public boolean onCreate() { return true; }
        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Every query returns this single row, whatever the selection is.
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "active", "createtime", "alerttime", "alarmtime",
                    "repeattype", "notitype", "snzactive", "snzduration", "snzrepeat", "snzcount", "dailybrief",
                    "sbdactive", "sbdduration", "sbdtone", "alarmsound", "alertsoundtype", "alarmtone", "volume",
                    "alarmuri", "name"});
            // The alarmtime column is 730, which the ringing test expects back unchanged as
            // alarmTime; the row's name is "Gym".
            c.addRow(new Object[] {3, active, 0L, 1700000000000L, 730, 0, 0, 1, 5, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0,
                    "", "Gym"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Works as a compare-and-set: one row changes only if the selection targets id 3 and
            // the first argument equals the current state. For example, with active 0 and args[0]
            // "0", an update to 1 returns 1; with args[0] "1" it returns 0.
            if (!selection.startsWith("_id = 3 ") || Integer.parseInt(args[0]) != active) {
                return 0;
            }
            active = values.getAsInteger("active");
            return 1;
        }
    }

    private Application app;
    private Watch watch;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registered under the clock package's authority, so the provider's content resolver calls
        // reach this class.
        Robolectric.setupContentProvider(ClockAlarms.class, "com.samsung.sec.android.clockpackage");
    }

    private void connectWatch() {
        watch = Watch.attach("AA:BB:CC:DD:EE:11", "Galaxy Watch (0011)", "SM-R800");
        watch.connect(app, AGENT);
        // The socket opens on the agents' threads, so they run before the socket is checked.
        AgentThreads.idle();
        assertNotNull(watch.socket(AGENT));
    }

    @After
    public void tearDown() {
        Watch.reset();
    }

    /**
     * Connects, drops the packets sent while connecting, sends one action for alarm 3 on channel
     * 100 and returns the single reply; any extra packet fails the call.
     */
    private JSONObject sendAction(String action) throws Exception {
        connectWatch();
        watch.clearSent();
        watch.send(AGENT, 100, new JSONObject().put("msgId", "alarm-action-req").put("id", 3)
                .put("action", action).toString());
        AgentThreads.idle();
        List<Watch.Packet> sent = watch.sent(AGENT);
        assertEquals(1, sent.size());
        return new JSONObject(sent.get(0).text());
    }

    @Test
    public void enableFromWatchTurnsTheAlarmOn() throws Exception {
        // Set to 0 so the update's check against the current state passes and the row can change
        // to on.
        ClockAlarms.active = 0;
        JSONObject rsp = sendAction("enable");
        assertEquals("alarm-action-rsp", rsp.getString("msgId"));
        assertEquals(3, rsp.getInt("id"));
        // The row changed only if the provider's update passed the compare-and-set above.
        assertEquals(1, ClockAlarms.active);
    }

    @Test
    public void snoozeFromWatchAsksTheClockToStopWithoutDismiss() throws Exception {
        JSONObject rsp = sendAction("snooze-alarm");
        assertEquals("alarm-action-rsp", rsp.getString("msgId"));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent stop = null;
        // The last ALARM_STOP broadcast is the one checked.
        for (Intent i : broadcasts) {
            if ("com.samsung.sec.android.clockpackage.alarm.ALARM_STOP".equals(i.getAction())) {
                stop = i;
            }
        }
        assertNotNull(stop);
        // The default is true, so a missing extra fails as well as a dismiss.
        assertFalse(stop.getBooleanExtra("bDismiss", true));
    }

    @Test
    public void ringingAlarmReachesTheWatch() throws Exception {
        // Build.MANUFACTURER is set before pairing, so the code under test sees it from the start.
        ShadowBuild.setManufacturer("samsung");
        PairedWatch paired = PairedWatch.connect(app);
        // The alarm row reads as on when it is queried for the alert.
        ClockAlarms.active = 1;
        // the clock's broadcast as the host manager hands it on to the manifest's receiver (Robolectric would
        // also hand the forwarded copy back to the host manager's own receiver, round and round)
        Intent ring = new Intent(SAAlarmProviderImpl.ACTION_ALARM_STARTED).putExtra("alertAlarmID", 3);
        // Shows the manifest maps the action to this receiver; the receiver is then called
        // directly instead of through a broadcast.
        assertEquals(SAAlarmActionReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(ring, 0).get(0).activityInfo.name);
        new SAAlarmActionReceiver().onReceive(app, ring);
        List<Watch.Packet> sent = null;
        // Pairing work runs on several threads, so up to 40 idle rounds are spent waiting for the
        // first packet; if none arrives, the size check fails.
        for (int i = 0; i < 40 && (sent == null || sent.isEmpty()); i++) {
            paired.idle();
            sent = Watch.current().sent(AGENT);
        }

        assertEquals(1, sent.size());
        JSONObject alert = new JSONObject(sent.get(0).text());
        assertEquals("alarm-alert-ind", alert.getString("msgId"));
        assertEquals(3, alert.getInt("id"));
        assertEquals("Gym", alert.getString("alarmName"));
        // The 730 comes straight from the alarmtime column of ClockAlarms.
        assertEquals(730, alert.getInt("alarmTime"));
    }

    @Test
    public void palmDownWhileTheAlarmRingsMutesItOnTheWatchOnce() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        PairedWatch paired = PairedWatch.connect(app);
        ClockAlarms.active = 1;
        new SAAlarmActionReceiver().onReceive(app,
                new Intent(SAAlarmProviderImpl.ACTION_ALARM_STARTED).putExtra("alertAlarmID", 3));
        // Waits until the alert has reached the watch, so the alarm counts as ringing.
        for (int i = 0; i < 40 && Watch.current().sent(AGENT).isEmpty(); i++) {
            paired.idle();
        }
        // the watch's device info comes in while the alarm rings
        new SAAlarmSecurityActionReceiver().onReceive(app, new Intent(SAAlarmProviderImpl.DEVICEINFO_CONNECTED));
        paired.idle();
        // Cleared so only packets caused by the palm-down are counted.
        Watch.current().clearSent();

        // This one goes through sendBroadcast, so it reaches a receiver registered at run time.
        app.sendBroadcast(new Intent(SAAlarmProviderImpl.ACTION_PALM_DOWN));
        paired.idle();
        List<Watch.Packet> sent = Watch.current().sent(AGENT);
        // Exactly one mute request, so a single palm-down mutes once and not again.
        assertEquals(1, sent.size());
        assertEquals("mute-alarm-req", new JSONObject(sent.get(0).text()).getString("msgId"));
    }
}
