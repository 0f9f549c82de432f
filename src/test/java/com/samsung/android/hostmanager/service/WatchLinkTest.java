/*
 * Drives the host manager end to end through a simulated watch. Each test connects a WatchSide to
 * the accessory agent and sends JSON messages over the link. It then checks what the phone did in
 * return: messages it sent back, or values it stored in preferences, files and started activities.
 * Replies come from the phone's own threads, so assertions read through received, which polls and
 * idles until the expected messages arrive.
 */
package com.samsung.android.hostmanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The watch stand-in connects to the host manager's accessory agent and talks JSON
 * on the link; the phone's answers are read back on the watch side.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {
    /**
     * The same Bluetooth-style address is the connect address and the deviceid each message
     * carries, and the phone's requests are checked to echo it.
     */
    private static final String WATCH = "00:11:22:33:44:55";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void connectedWatchIsAskedForItsInformationAndItsAnswerIsStored() throws Exception {
        // Connecting alone makes the phone ask for the watch's information, so that request is
        // already waiting in the watch's received messages.
        WatchSide watch = WatchSide.connect(app, WATCH);
        JSONObject request = watch.received("mgr_watch_info_req").get(0);
        assertEquals(WATCH, request.getString("deviceid"));

        // After this answer the phone stores the model and software version and goes on to request
        // the wearable status.
        watch.send(WatchSide.watchInfo(WATCH));

        // The device information is kept in preferences of the encryption context, so it is read
        // through that context and not through app.
        SharedPreferences prefs = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);
        assertEquals("SM-R800", prefs.getString("MODEL", null));
        assertEquals("R800XXU1ARJ1", prefs.getString("SOFTWARE_VERSION", null));
        assertFalse(watch.received("mgr_wearable_status_req").isEmpty());
    }

    @Test
    public void watchStatusIsStoredAndATimeZoneChangeOnThePhoneReachesTheWatch() throws Exception {
        WatchSide watch = WatchSide.connect(app, WATCH);
        // The information answer has to come first, because the status file is kept under the
        // model number it carries (SM-R800 in the path below).
        watch.send(WatchSide.watchInfo(WATCH));
        assertFalse(watch.received("mgr_wearable_status_req").isEmpty());
        watch.sendStatus();

        File saved = new File(FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir(),
                "hmStatus/SM-R800/WearableStatus.xml");
        assertTrue(saved.exists());

        // The host manager service is bound by the plugin screens; it listens for phone changes.
        Robolectric.buildService(HostManager.class).create();
        // The broadcast is handled by the service, and the sync request goes out on the socket
        // thread, so the watch is idled before its messages are read.
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Europe/Berlin"));
        watch.idle();
        List<JSONObject> zones = watch.received("mgr_sync_time_zone_req");
        // The newest message is checked, since the list may also hold zone syncs sent earlier in
        // the connection.
        JSONObject zone = zones.get(zones.size() - 1);
        assertEquals(WATCH, zone.getString("deviceid"));
        assertEquals("Europe/Berlin", zone.getString("data"));
        // gmt is a millisecond offset: 3600000 ms is one hour, the standard offset of
        // Europe/Berlin.
        assertEquals("3600000", zone.getString("gmt"));
    }

    @Test
    public void batteryStorageAndRamInfoFromTheWatchIsKeptForTheAboutScreen() throws Exception {
        WatchSide watch = WatchSide.connect(app, WATCH);
        watch.send(WatchSide.watchInfo(WATCH));
        watch.sendStatus();
        // The fields mix strings and ints. The assertions below expect battery_charge 1 to be
        // stored as the string "1", storage free to stay a string ("3072") and RAM free to stay an
        // int (256).
        watch.send(new JSONObject().put("msgId", "mgr_about_gear_battery_storage_ram_info_res").put("deviceid", WATCH)
                .put("battery_level", "76").put("battery_charge", 1).put("remaining_time", 600)
                .put("storage_total", "4096").put("storage_used", "1024").put("storage_remain", "3072")
                .put("ram_total", 768).put("ram_used", 512).put("ram_remain", 256));

        // These values go to the app's own smart_manager_pref preferences, unlike the device
        // information above.
        SharedPreferences sp = app.getSharedPreferences("smart_manager_pref", Context.MODE_PRIVATE);
        assertEquals("76", sp.getString("battery", null));
        assertEquals("1", sp.getString("charging", null));
        assertEquals(600, sp.getInt("remtime", 0));
        assertEquals("3072", sp.getString("storagefree", null));
        assertEquals(256, sp.getInt("ramfree", 0));
    }

    @Test
    public void phoneBatteryLevelIsReportedOnlyWhileThePhoneSharesPowerWithTheWatch() throws Exception {
        WatchSide watch = WatchSide.connect(app, WATCH);
        // Capacity is set to 64 before the first request, so the 0 in the first answer comes from
        // power sharing being off, not from a missing level.
        shadowOf((android.os.BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY, 64);
        JSONObject request = new JSONObject().put("msgId", "mgr_host_battery_level_req").put("deviceid", WATCH);
        watch.send(request);
        assertEquals(0, watch.received("mgr_host_battery_level_res").get(0).getInt("battery_level"));

        // A sticky broadcast stays readable after it is sent, so the phone can look up the
        // power-sharing state when the next request comes in.
        app.sendStickyBroadcast(new Intent("com.samsung.server.BatteryService.action.WIRELESS_POWER_SHARING_ENABLED")
                .putExtra("enabled", true));
        watch.send(request);
        // Waiting for two answers makes get(1) the reply to the second request, which must now
        // carry 64.
        assertEquals(64, watch.received("mgr_host_battery_level_res", 2).get(1).getInt("battery_level"));
    }

    @Test
    public void dateTimeSentToTheWatchHasWesternDigitsWhateverThePhoneLocale() throws Exception {
        WatchSide watch = WatchSide.connect(app, WATCH);
        java.util.Locale locale = java.util.Locale.getDefault();
        // The Arabic locale is the default only around the send. Because send idles the link, the
        // phone builds the date while that locale is active, and finally restores the default for
        // later tests.
        java.util.Locale.setDefault(new java.util.Locale("ar", "EG"));
        try {
            watch.send(new JSONObject().put("msgId", "mgr_auto_sync_date_time").put("deviceid", WATCH));
        } finally {
            java.util.Locale.setDefault(locale);
        }

        String date = watch.received("mgr_only_sync_date_time_req").get(0).getString("datetime");
        // The pattern demands ASCII digits: four, then five space-separated two-digit fields.
        // Locale-native digits would fail it and show up in the failure message.
        assertTrue(date, date.matches("[0-9]{4}( [0-9]{2}){5}"));
    }

    @Test
    public void systemTimeRequestIsAnsweredWithTheWatchTimeEchoed() throws Exception {
        WatchSide watch = WatchSide.connect(app, WATCH);
        long before = System.currentTimeMillis();
        // The watch time is set five seconds back, so the echoed t1 cannot pass for a phone
        // timestamp, which must be at least before.
        long watchTime = before - 5000L;
        watch.send(new JSONObject().put("msgId", "mgr_systemtime_req").put("deviceid", WATCH).put("t1", watchTime));

        JSONObject answer = watch.received("mgr_systemtime_res").get(0);
        assertEquals(watchTime, answer.getLong("t1"));
        assertTrue(answer.getLong("t2") >= before);
        // The phone's two timestamps must not run backwards: t3 is at least t2.
        assertTrue(answer.getLong("t3") >= answer.getLong("t2"));
    }

    @Test
    public void watchOpensABrowserPageOnThePhone() throws Exception {
        WatchSide watch = WatchSide.connect(app, WATCH);
        watch.send(new JSONObject().put("msgId", "mgr_launch_remote_browser_req")
                .put("deviceid", WATCH).put("url", "https://example.org/help"));

        // getNextStartedActivity returns null when the request started no activity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/help", started.getDataString());
    }

    @Test
    public void messageWithoutReceiverIsDroppedAndTheLinkStaysUsable() throws Exception {
        WatchSide watch = WatchSide.connect(app, WATCH);
        // Nothing handles this msgId, and the time request sent after it checks that the link
        // still dispatches.
        watch.send(new JSONObject().put("msgId", "mgr_no_such_message").put("deviceid", WATCH));
        watch.send(new JSONObject().put("msgId", "mgr_systemtime_req").put("deviceid", WATCH)
                .put("t1", System.currentTimeMillis()));
        // Exactly one time answer shows that the request following the unknown message was still
        // handled, once.
        assertEquals(1, watch.received("mgr_systemtime_res").size());
    }
}
