/*
 * CalendarApp is registered on the calendar authority and answers just one query: the events row
 * with id 12. It returns empty cursors for everything else and ignores writes. The two request
 * tests go through exchange, which connects the watch on first use, sends one JSON request on
 * channel 101 and requires exactly one reply. The two alert tests pair through PairedWatch, pass
 * the calendar's intents straight to SACalendarActionReceiver and poll with short sleeps, because
 * the answers are built on other threads.
 */
package com.samsung.accessory.saproviders.sacalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.samsung.android.sdk.accessory.AgentThreads;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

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

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The watch's calendar asks for the snapshot sequence and moves its window; an event's alert reaches it. */
@RunWith(RobolectricTestRunner.class)
public class SACalendarProviderImplTest {
    /**
     * The agent path the watch connects on.
     */
    private static final String AGENT = "/accessory/calendar";

    /** The calendar app's provider: one event, id 12 ("Dentist", at 9:00 UTC on 14 Nov 2023), no calendars. */
    public static class CalendarApp extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        /**
         * Writes change nothing; the provider only serves reads.
         */
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection, so any column the caller asks for exists,
            // even if it is null.
            MatrixCursor c = new MatrixCursor(projection);
            // A row comes back only for the events path with a selection starting "_id=12 ", space
            // included; every other query, calendars among them, gets an empty cursor.
            if ("/events".equals(uri.getPath()) && selection.startsWith("_id=12 ")) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case "_id": row[i] = 12L; break;
                        case "title": row[i] = "Dentist"; break;
                        case "calendar_id": row[i] = 1L; break;
                        case "dtstart": row[i] = 1699952400000L; break;
                        // dtend minus dtstart is 3600000 ms, a one-hour event.
                        case "dtend": row[i] = 1699956000000L; break;
                        case "eventTimezone": row[i] = "UTC"; break;
                        // The owner and organizer columns get the same value.
                        case "ownerAccount": case "organizer": row[i] = "ann@example.com"; break;
                        // Columns not listed here come back as null.
                        default: row[i] = null;
                    }
                }
                c.addRow(row);
            }
            return c;
        }
    }

    private Application app;
    /**
     * Stays null until the first exchange connects it; each test gets a new instance.
     */
    private Watch watch;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void connectWatch() {
        watch = Watch.attach("AA:BB:CC:DD:EE:22", "Galaxy Watch (0022)", "SM-R800");
        watch.connect(app, AGENT);
        AgentThreads.idle();
        assertNotNull(watch.socket(AGENT));
    }

    @After
    public void tearDown() {
        Watch.reset();
    }

    private JSONObject exchange(JSONObject request) throws Exception {
        // Connects lazily, so tests that never exchange a message do not open the agent socket.
        if (watch == null) {
            connectWatch();
        }
        // Drops the packets sent while connecting, so only the reply to this request is counted.
        watch.clearSent();
        watch.send(AGENT, 101, request.toString());
        AgentThreads.idle();
        List<Watch.Packet> sent = watch.sent(AGENT);
        // Exactly one reply; a second packet fails the exchange.
        assertEquals(1, sent.size());
        return new JSONObject(sent.get(0).text());
    }

    @Test
    public void sequenceRequestIsAnsweredWithTheStoredSequence() throws Exception {
        JSONObject rsp = exchange(new JSONObject().put("msgId", "calendar-sequence-req"));
        assertEquals("calendar-sequence-rsp", rsp.getString("msgId"));
        // -1 is the answer when no sequence has been stored yet.
        assertEquals(-1L, rsp.getLong("sequence"));
    }

    @Test
    public void dateChangeBeforeAnyListIsRefused() throws Exception {
        // A one-day window: 86400000 ms is 24 × 60 × 60 × 1000.
        JSONObject rsp = exchange(new JSONObject().put("msgId", "calendar-datechanged-req")
                .put("startTime", 0L).put("endTime", 86400000L));
        assertEquals("calendar-datechanged-rsp", rsp.getString("msgId"));
        // Refused, since no list has been sent to the watch yet.
        assertEquals("failure", rsp.getString("result"));
    }

    @Test
    public void eventAlertReachesTheWatch() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        // The calendar read permission is granted before the provider is queried.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        Robolectric.setupContentProvider(CalendarApp.class, "com.android.calendar");
        PairedWatch paired = PairedWatch.connect(app);
        // the calendar's broadcast as the host manager hands it on to the manifest's receiver (Robolectric
        // would also hand the forwarded copy back to the host manager's own receiver, round and round)
        Intent alert = new Intent("com.android.calendar.SEND_ALERTINFO_ACTION").putExtra("eventid", 12L)
                .putExtra("notificationid", 5);
        // Shows the manifest maps the action to this receiver; the receiver is then called
        // directly.
        assertEquals(SACalendarActionReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(alert, 0).get(0).activityInfo.name);
        new SACalendarActionReceiver().onReceive(app, alert);
        List<Watch.Packet> sent = null;
        // Up to 100 rounds of a 20 ms sleep plus an idle, about two seconds, for the indication
        // built off the main thread.
        for (int i = 0; i < 100 && (sent == null || sent.isEmpty()); i++) {
            Thread.sleep(20);
            paired.idle();
            sent = Watch.current().sent(AGENT);
        }

        assertEquals(1, sent.size());
        JSONObject ind = new JSONObject(sent.get(0).text());
        assertEquals("calendar-action-ind", ind.getString("msgId"));
        assertEquals(12L, ind.getLong("eventId"));
        assertEquals(5, ind.getInt("notifyId"));
        // The vcs text must carry the event title as SUMMARY; the assertion message shows the
        // whole vcs on failure.
        assertTrue(ind.getString("vcs"), ind.getString("vcs").contains("SUMMARY:Dentist"));
    }

    @Test
    public void alertAndItsUpdateQueuedBeforeTheLinkBothReachTheWatch() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        Robolectric.setupContentProvider(CalendarApp.class, "com.android.calendar");
        PairedWatch paired = PairedWatch.connect(app);
        // the calendar raises the alert and asks for its update before the host manager has answered
        new SACalendarActionReceiver().onReceive(app, new Intent("com.android.calendar.SEND_ALERTINFO_ACTION")
                .putExtra("eventid", 12L).putExtra("notificationid", 5));
        // The update request follows the alert before the pairing has settled, so both are queued
        // ahead of the link.
        new SACalendarActionReceiver().onReceive(app, new Intent("com.android.calendar.NEED_UPDATE_ACTION"));
        // Gives the queued work half a second on its threads before polling starts.
        Thread.sleep(500);
        Set<String> ids = new HashSet<>();
        // The set is rebuilt from every sent packet on each round, so order and repeats do not
        // matter; polling stops once both ids are seen.
        for (int i = 0; i < 100 && ids.size() < 2; i++) {
            Thread.sleep(20);
            paired.idle();
            ids.clear();
            for (Watch.Packet p : Watch.current().sent(AGENT)) {
                ids.add(new JSONObject(p.text()).getString("msgId"));
            }
        }

        assertTrue(ids.toString(), ids.contains("calendar-action-ind"));
        assertTrue(ids.toString(), ids.contains("calendar-actionupdate-ind"));
    }
}
