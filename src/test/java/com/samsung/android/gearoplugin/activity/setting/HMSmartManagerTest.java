/*
 * Opens the RAM, storage and battery screens and checks what they show from canned replies the
 * watch side sends. Each reply is queued with answerWhenAsked before its screen opens. A daemon
 * thread then polls the watch side's packet log every 50 ms until the request's msgId appears and
 * sends the reply once it does. watch.idle() lets a reply, or the next request, pass before the
 * screen or the received list is read. pairWatch connects before each test, and the battery tests
 * connect again with extra strings.
 */
package com.samsung.android.gearoplugin.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.PairedWatch;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextWithRadioItem;
import com.samsung.android.hostmanager.service.WatchSide;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

/**
 * The RAM and storage screens as the about-watch screen opens them (HMSecondFragmentActivity).
 * Their circle keeps rippling until the watch answers the request the screen sends, so the watch side
 * answers as soon as that request reaches it, while the screen is still opening.
 */
@RunWith(RobolectricTestRunner.class)
public class HMSmartManagerTest {
    /**
     * The agent name whose packets asked scans and whose socket carries each reply.
     */
    private static final String AGENT = WatchSide.AGENT;
    private Application app;
    private PairedWatch watch;

    @Before
    public void pairWatch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        watch = PairedWatch.connect(app);
    }

    /** The watch answers once the phone has sent requestId (after a minute it answers anyway, so a missing request fails the test). */
    private static void answerWhenAsked(final String requestId, final JSONObject reply) {
        // Captured on the test thread, so the background thread uses the same watch side the test
        // set up.
        final Watch side = Watch.current();
        Thread thread = new Thread(() -> {
            try {
                // Polls at most 1200 times at 50 ms each, about a minute. If the request never
                // comes, the reply is still sent and the test fails on its assertions instead of
                // hanging.
                for (int i = 0; i < 1200 && !asked(side, requestId); i++) {
                    Thread.sleep(50);
                }
                byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
                // The UTF-8 JSON starts at offset 2 of the packet, which leaves its first two
                // bytes zero.
                byte[] data = new byte[body.length + 2];
                System.arraycopy(body, 0, data, 2, body.length);
                side.send(side.socket(AGENT), 103, data);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // A daemon thread, so a thread still polling does not keep the test JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    private static boolean asked(Watch side, String requestId) {
        for (Watch.Packet p : side.sent(AGENT)) {
            // Matches the compact JSON form "msgId":"..." as a substring, so a request written
            // with spaces around the colon would not match.
            if (p.text().contains("\"msgId\":\"" + requestId + "\"")) {
                return true;
            }
        }
        return false;
    }

    private HMSecondFragmentActivity open(Class<?> screen) {
        return Robolectric.buildActivity(HMSecondFragmentActivity.class,
                Navigator.getSecondLvlIntent(app, screen, null)).setup().get();
    }

    private static String text(HMSecondFragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void ramScreenShowsWatchUsageAndCleanNowReportsFreedMemory() throws Exception {
        // ram_used 524288 must show as 512.0 with unit MB, that is 524288 / 1024. The single app
        // in the reply gives exactly one list row.
        answerWhenAsked("mgr_ram_usage_info_req", new JSONObject().put("msgId", "mgr_ram_usage_info_res")
                .put("deviceid", PairedWatch.ADDRESS).put("ram_total", 1572864).put("ram_reserved", 262144)
                .put("ram_used", 524288).put("ram_remain", 786432).put("services", new JSONArray())
                .put("apps", new JSONArray().put(new JSONObject().put("app_name", "Music")
                        .put("class_name", "com.example.music").put("app_icon", "music.png").put("ram_used", 20480).put("cpu_usage_ratio", 3))));
        HMSecondFragmentActivity activity = open(HMSmartManagerRAM.class);

        // Exactly one request, so opening the screen asks only once.
        assertEquals(1, watch.received("mgr_ram_usage_info_req").size());
        assertEquals("512.0", text(activity, R.id.ram_used_tv));
        assertEquals("MB", text(activity, R.id.ram_capacity_tv));
        assertEquals(1, ((ListView) activity.findViewById(R.id.ram_listview)).getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.clean_now_button).isEnabled());

        // The clean reply is queued before the tap. cleaned 20480 must read 20.0 MB, that is 20480
        // / 1024.
        answerWhenAsked("mgr_ram_clean_now_req", new JSONObject().put("msgId", "mgr_ram_clean_now_res")
                .put("deviceid", PairedWatch.ADDRESS).put("cleaned", 20480));
        activity.findViewById(R.id.clean_now_button).performClick();
        // The request lists the class names of the apps to clean, here the single app's
        // class_name.
        JSONObject clean = watch.received("mgr_ram_clean_now_req").get(0);
        assertEquals("com.example.music", clean.getJSONArray("applist").getString(0));
        // Lets the clean reply reach the screen before its description is read.
        watch.idle();
        assertEquals(app.getString(R.string.ram_extra_memory_ready_to_use, "20.0", "MB"),
                text(activity, R.id.ram_clean_desc));
        // Clean now stays disabled once memory has been freed.
        assertFalse(activity.findViewById(R.id.clean_now_button).isEnabled());
    }

    @Test
    public void storageScreenShowsWhatTheWatchReports() throws Exception {
        // memory_used 1073741824 is 1024³, so it shows as 1.0 GB. memory_total 4294967296 gives
        // /4GB. app_size 536870912 is the only field worth 512 MB and reads 512.0MB.
        answerWhenAsked("mgr_wearable_device_status_req", new JSONObject().put("msgId", "mgr_wearable_device_status_res")
                .put("deviceid", PairedWatch.ADDRESS).put("battery_level", "80").put("charging_mode", "0")
                .put("lock_status", "0").put("memory_remain", "3221225472").put("memory_total", "4294967296")
                .put("external_memory_remain", "0").put("external_memory_total", "0").put("app_size", "536870912")
                .put("sys_size", "268435456").put("image_size", "134217728").put("video_size", "0")
                .put("audio_size", "67108864").put("other_size", "0").put("memory_used", "1073741824")
                .put("cache_size", "2097152"));
        HMSecondFragmentActivity activity = open(HMSmartManagerStorage.class);

        assertEquals(1, watch.received("mgr_wearable_device_status_req").size());
        assertEquals("1.0", text(activity, R.id.storage_used_tv));
        assertEquals("GB", text(activity, R.id.storage_capacity_tv));
        assertEquals("/4GB", text(activity, R.id.storage_total_tv));
        assertEquals("512.0MB", text(activity, R.id.drag_handle4));
        assertTrue(activity.findViewById(R.id.clean_now_button).isEnabled());
    }

    @Test
    public void batteryScreenShowsTheLevelTheWatchReports() throws Exception {
        // Replaces the watch from pairWatch with one connected with the support.smartmanager
        // string, and received is then read from this one.
        watch = PairedWatch.connect(app, "support.smartmanager");
        answerWhenAsked("mgr_battery_status_req", new JSONObject().put("msgId", "mgr_battery_status_res")
                .put("deviceid", PairedWatch.ADDRESS).put("batterylevel", "80").put("chargingmode", "0")
                .put("remainingtime", 125).put("usedtime", 3600).put("remainingtime_ups", 600).put("apps", new JSONArray()));
        HMSecondFragmentActivity activity = open(HMSmartManagerBattery.class);

        assertEquals(1, watch.received("mgr_battery_status_req").size());
        // Idles after opening so that the battery reply is shown before the label is read. The
        // level "80" gains a percent sign.
        watch.idle();
        assertEquals("80%", text(activity, R.id.battery_value));
    }

    @Test
    public void powerSavingOnClosesItsProgressWhenTheWatchConfirms() throws Exception {
        // Connects with both the smartmanager and the psm strings, since the power saving row is
        // tapped below.
        watch = PairedWatch.connect(app, "support.smartmanager", "support.psm");
        // The phone's Bluetooth is on, as it is while a watch is connected.
        BluetoothAdapter.getDefaultAdapter().enable();
        answerWhenAsked("mgr_battery_status_req", new JSONObject().put("msgId", "mgr_battery_status_res")
                .put("deviceid", PairedWatch.ADDRESS).put("batterylevel", "80").put("chargingmode", "0")
                .put("remainingtime", 125).put("usedtime", 3600).put("remainingtime_ups", 600).put("apps", new JSONArray()));
        HMSecondFragmentActivity activity = open(HMSmartManagerBattery.class);
        watch.idle();

        // Tapping the power saving row shows a confirmation dialog, and its OK button sends the
        // mode request.
        activity.findViewById(R.id.battery_mgmt_psm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        watch.idle();
        assertEquals("on", watch.received("mgr_ups_mode_req").get(0).getString("status"));
        // Taken after the request, so the latest dialog is now the progress dialog shown while
        // waiting, not the confirmation.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // The watch confirms with result success. After idling, the progress dialog closes and the
        // row shows as checked.
        watch.send(new JSONObject().put("msgId", "mgr_ups_mode_res").put("deviceid", PairedWatch.ADDRESS)
                .put("result", "success"));
        watch.idle();
        assertFalse(progress.isShowing());
        assertTrue(((SettingDoubleTextWithRadioItem) activity.findViewById(R.id.battery_mgmt_psm)).isChecked());
    }
}
