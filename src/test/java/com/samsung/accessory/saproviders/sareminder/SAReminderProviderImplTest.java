/*
 * Drives the reminder provider over a simulated watch connection in both directions. Messages the
 * watch sends on channel 103 either get a reply on the same agent or become a broadcast to the
 * reminder app, and broadcasts from the reminder app become packets to the watch. Watch keeps
 * static state that tearDown resets after each test. AgentThreads.idle and PairedWatch.idle run
 * the provider's queued work so sends and replies happen before the assertions.
 */
package com.samsung.accessory.saproviders.sareminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.samsung.android.sdk.accessory.AgentThreads;
import com.samsung.android.gearoplugin.activity.PairedWatch;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The watch's reminders ask whether the phone syncs them and send an update to the reminder app;
 * the reminder app's data reaches the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class SAReminderProviderImplTest {
    /**
     * Agent path under which the provider's socket and every sent packet are looked up.
     */
    private static final String AGENT = "/accessory/reminder";

    private Application app;
    private Watch watch;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void connectWatch() {
        watch = Watch.attach("AA:BB:CC:DD:EE:33", "Galaxy Watch (0033)", "SM-R800");
        watch.connect(app, AGENT);
        // Runs the agent's threads until idle so the socket exists before it is checked.
        AgentThreads.idle();
        assertNotNull(watch.socket(AGENT));
    }

    @After
    public void tearDown() {
        // Undoes the static attachment so no test sees another's watch or packets.
        Watch.reset();
    }

    @Test
    public void syncSupportedRequestWithoutReminderAppIsAnsweredUnsupported() throws Exception {
        connectWatch();
        // Drops whatever the connection itself sent, so the single reply below is the only packet
        // counted.
        watch.clearSent();
        watch.send(AGENT, 103, new JSONObject().put("msgId", "reminder-sync-supported-req").toString());
        AgentThreads.idle();

        List<Watch.Packet> sent = watch.sent(AGENT);
        assertEquals(1, sent.size());
        JSONObject rsp = new JSONObject(sent.get(0).text());
        assertEquals("reminder-sync-supported-rsp", rsp.getString("msgId"));
        // Without the reminder app the answer must still come, with support false.
        assertFalse(rsp.getBoolean("support"));
    }

    @Test
    public void watchUpdateIsHandedToTheReminderApp() throws Exception {
        connectWatch();
        watch.send(AGENT, 103, new JSONObject().put("msgId", "reminder-mobile-update-ack")
                .put("sequence", 1).toString());
        AgentThreads.idle();

        Intent toReminder = null;
        // Scans every broadcast and keeps the last one aimed at the reminder app's package.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.samsung.android.app.reminder".equals(i.getPackage())) {
                toReminder = i;
            }
        }
        assertNotNull(toReminder);
        assertEquals("com.samsung.android.app.reminder.GEAR_DATA_RECEIVED", toReminder.getAction());
    }

    @Test
    public void reminderAppUpdateReachesTheWatch() throws Exception {
        // The connection here is made by PairedWatch rather than connectWatch, and packets are
        // read through Watch.current().
        PairedWatch paired = PairedWatch.connect(app);
        String update = new JSONObject().put("msgId", "reminder-mobile-update-ind").put("sequence", 4)
                .put("list", new org.json.JSONArray().put(new JSONObject().put("title", "Buy milk"))).toString();
        // The sequence goes twice: inside the JSON and as the broadcast's sequence_number extra.
        fromReminderApp(update, 4);
        List<Watch.Packet> sent = sentToWatch(paired, 1);

        assertEquals(1, sent.size());
        assertEquals(103, sent.get(0).channelId);
        JSONObject got = new JSONObject(sent.get(0).text());
        assertEquals("reminder-mobile-update-ind", got.getString("msgId"));
        assertEquals("Buy milk", got.getJSONArray("list").getJSONObject(0).getString("title"));
    }

    @Test
    public void twoUpdatesSentTogetherBothReachTheWatch() throws Exception {
        PairedWatch paired = PairedWatch.connect(app);
        // Both are queued before the agent has its connection, and sent once it has.
        fromReminderApp(new JSONObject().put("msgId", "reminder-mobile-update-ind").put("sequence", 4)
                .put("list", new org.json.JSONArray().put(new JSONObject().put("title", "Buy milk"))).toString(), 4);
        fromReminderApp(new JSONObject().put("msgId", "reminder-sort-option-updated-ind").put("sequence", 5)
                .put("sort_option", 1).toString(), 5);
        List<Watch.Packet> sent = sentToWatch(paired, 2);

        assertEquals(2, sent.size());
        // A set, since only the presence of both ids is checked, not their order.
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (Watch.Packet packet : sent) {
            ids.add(new JSONObject(packet.text()).getString("msgId"));
        }
        assertTrue(ids.contains("reminder-mobile-update-ind"));
        assertTrue(ids.contains("reminder-sort-option-updated-ind"));
    }

    /** The reminder app hands a message for the watch to the provider. */
    private void fromReminderApp(String json, int sequence) throws Exception {
        // The broadcast is aimed at this app's own package; msgId is copied out of the JSON as its
        // own extra, and the whole JSON travels as UTF-8 bytes in rep_data.
        app.sendBroadcast(new Intent("com.samsung.android.app.reminder.DEVICE_DATA_RECEIVED")
                .setPackage(app.getPackageName()).putExtra("msgId", new JSONObject(json).getString("msgId"))
                .putExtra("rep_data", json.getBytes(StandardCharsets.UTF_8)).putExtra("sequence_number", sequence));
    }

    private static List<Watch.Packet> sentToWatch(PairedWatch paired, int count) throws Exception {
        List<Watch.Packet> sent = null;
        // Up to 40 rounds of the paired watch's idle, stopping once count packets have reached the
        // agent; if they never do it returns what arrived, so the size assertion shows the
        // shortfall.
        for (int i = 0; i < 40 && (sent == null || sent.size() < count); i++) {
            paired.idle();
            sent = Watch.current().sent(AGENT);
        }
        return sent;
    }
}
