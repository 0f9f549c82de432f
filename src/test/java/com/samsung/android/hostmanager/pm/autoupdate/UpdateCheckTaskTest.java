/*
 * Sets up connected Wi-Fi, alarms that fire as the clock moves and a store server on loopback
 * whose URL goes into the store preference. Then it connects the watch and sends the watch's app
 * list. Moving the main looper clock 29 minutes and then 2 more puts the half-hour check between
 * the two steps. The test checks the store path before the mark, and the install request after it.
 * Finally the watch asks for the install data with the request id, and the one file it gets is
 * opened as a zip to check its config.xml.
 */
package com.samsung.android.hostmanager.pm.autoupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.samsung.android.gearoplugin.activity.PairedWatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import standin.store.AppStoreServer;

/**
 * Half an hour after a set-up watch connects, the auto-update alarm checks its apps with the
 * store (stand-in on loopback), downloads the one the store has newer and sends it to the watch when
 * the watch asks for the install's data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.samsung.android.hostmanager.pm.autoupdate") // its clock follows the looper's
public class UpdateCheckTaskTest {
    /** What the store publishes: a newer weather app, the clock at the version the watch has. */
    private static final Map<String, String[]> CATALOGUE = new HashMap<>();
    static {
        // Each entry is a version name and a version code. The watch reports weather 1.0.0, which
        // is older than 2.0.1, and clock 1.0, which equals the store's, so only weather should be
        // downloaded.
        CATALOGUE.put("com.example.watch.weather", new String[] {"2.0.1", "2000001"});
        CATALOGUE.put("com.example.watch.clock", new String[] {"1.0", "1000000"});
    }

    /**
     * Builds one item of the watch's app list XML; the name goes into both AppName and ClassName.
     */
    private static String app(String name, String pkg, String version) {
        return "<item><AppName>" + name + "</AppName><PackageName>" + pkg + "</PackageName><ClassName>" + name
                + "</ClassName><PreLoad>false</PreLoad><Version>" + version + "</Version></item>";
    }

    @Test
    public void halfAnHourAfterTheWatchConnectsTheNewerAppOfTheStoreIsSentToTheWatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Alarms then fire by themselves as the looper's clock is advanced.
        ShadowAlarmManager.setAutoSchedule(true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Try-with-resources shuts the server down when the test ends, even when an assertion
        // fails.
        try (AppStoreServer server = new AppStoreServer(CATALOGUE)) {
            // commit writes at once, so the store URL is in place before the watch connects and
            // the half-hour starts.
            app.getSharedPreferences(StoreServer.PREF_FILE, Context.MODE_PRIVATE).edit()
                    .putString(StoreServer.KEY_STORE_SERVER, server.baseUrl()).commit();
            PairedWatch watch = PairedWatch.connect(app);
            watch.send(new JSONObject().put("msgId", "mgr_wappslist_res").put("deviceid", PairedWatch.ADDRESS)
                    .put("wapplistname", "wapplist.xml").put("clocklist", "<Wapp>"
                            + app("Weather", "com.example.watch.weather", "1.0.0")
                            + app("Clock", "com.example.watch.clock", "1.0") + "</Wapp>"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
            // String.valueOf turns a null lastPath (no request yet) into "null", so the check
            // passes both with no request and with requests to other paths.
            assertFalse(String.valueOf(server.lastPath).startsWith("/stub/gearApp")); // no check yet

            // 29 + 2 = 31 minutes of clock, one minute past the half-hour.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
            List<JSONObject> install = watch.received("mgr_wearable_install_app_req");
            // Up to 20 more idle passes, because the download and the request may need several
            // turns of the looper after the alarm.
            for (int i = 0; i < 20 && install.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                install = watch.received("mgr_wearable_install_app_req");
            }

            // the weather app (not the clock) is downloaded; the watch asks for its file and gets it
            assertEquals(1, install.size());
            // The watch's data request gives back the requestId in its result field.
            watch.send(new JSONObject().put("msgId", "mgr_wapps_install_data_req").put("deviceid", PairedWatch.ADDRESS)
                    .put("result", install.get(0).getString("requestId")));
            List<File> files = watch.receivedFiles();
            assertEquals(1, files.size());
            try (ZipFile wgt = new ZipFile(files.get(0))) {
                String config = new String(wgt.getInputStream(wgt.getEntry("config.xml")).readAllBytes(), "UTF-8");
                // The config text is the failure message, so a mismatch shows what was packaged.
                assertTrue(config, config.contains("package=\"com.example.watch.weather\"") && config.contains("2.0.1"));
            }
        }
    }
}
