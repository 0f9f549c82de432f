package com.samsung.android.gearoplugin.activity.backuprestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMRootActivity;
import com.samsung.android.gearoplugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.PairedWatch;
import com.samsung.android.gearoplugin.activity.setting.HMAccountAndBackupFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import standin.store.AppStoreServer;

/**
 * The phone backup screen backs the watch's data up on the phone and restores it to the watch (an app
 * the watch no longer has comes from the store), showing each time once done; the cloud backup screen offers its
 * pages while the watch is connected.
 */
@RunWith(RobolectricTestRunner.class)
// The host manager's managers of a watch outlive a test (singletons): the phone backup runs in the first test.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HMBackupRestoreActivityTest {
    private static final String TIMER = app("Timer", "com.example.timer", true);

    /** A watch app as the watch lists it. */
    private static String app(String name, String pkg, boolean preloaded) {
        return "<item><AppName>" + name + "</AppName><ClassName>" + name + "</ClassName><PackageName>" + pkg
                + "</PackageName><ImageFileName/><SettingFileName/><PreLoad>" + preloaded + "</PreLoad><Version>1.0.0"
                + "</Version><IsAppWidget>false</IsAppWidget><IsRemovable>" + !preloaded + "</IsRemovable></item>";
    }

    @Test
    public void backUpThenRestorePutsThePhoneBackupBackOnTheWatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppStoreServer store = new AppStoreServer(
                Collections.singletonMap("com.example.weather", new String[] {"1.0.0", "1000000"}));
        app.getSharedPreferences("hm_servers", 0).edit().putString("store_server", store.baseUrl()).commit();
        PairedWatch watch = PairedWatch.connect(app);
        // the watch sends the phone its watch faces and apps, which the backup keeps
        watch.send(new JSONObject().put("msgId", "mgr_clockslist_res").put("deviceid", PairedWatch.ADDRESS).put("clocklist",
                "<Clock><item><AppName>Classic</AppName><PackageName>com.samsung.classic</PackageName><PreLoad>true</PreLoad>"
                        + "<IsShown>true</IsShown><ClockType>pre-watchface</ClockType></item></Clock>"));
        watch.send(new JSONObject().put("msgId", "mgr_wappslist_res").put("deviceid", PairedWatch.ADDRESS)
                .put("wapplistname", "wapplist.xml")
                .put("clocklist", "<Wapp>" + TIMER + app("Weather", "com.example.weather", false) + "</Wapp>"));
        HMSecondFragmentActivity activity = Robolectric.buildActivity(HMSecondFragmentActivity.class,
                Navigator.getSecondLvlIntent(app, HMBackupRestoreActivity.class, null)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.backup_restore_title),
                ((TextView) activity.findViewById(R.id.uhm_action_bar_title)).getText().toString());
        TextView backupTime = activity.findViewById(R.id.backup_last_time);
        TextView restoreTime = activity.findViewById(R.id.restore_last_time);
        String never = app.getString(R.string.backup_restore_never);

        // no backup on the phone yet: the restore fails and shows no time
        activity.findViewById(R.id.restore_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.status_couldnt_restore_data), restoreTime.getText().toString());

        activity.findViewById(R.id.backup_layout).performClick();
        // the backup is made on the host manager's worker thread
        for (int i = 0; i < 100 && never.equals(backupTime.getText().toString()); i++) {
            Thread.sleep(50);
            watch.idle();
        }
        assertNotEquals(never, backupTime.getText().toString());
        assertEquals(never, restoreTime.getText().toString());

        // the weather app is then removed from the watch: the restore gets it from the store and sends it when the
        // watch asks, instead of removing it from the watch
        watch.send(new JSONObject().put("msgId", "mgr_wappslist_res").put("deviceid", PairedWatch.ADDRESS)
                .put("wapplistname", "wapplist.xml").put("clocklist", "<Wapp>" + TIMER + "</Wapp>"));
        activity.findViewById(R.id.restore_layout).performClick();
        assertEquals(1, watch.received("mgr_restore_start").size());
        List<JSONObject> install = watch.received("mgr_wearable_install_app_req");
        for (int i = 0; i < 30 && install.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            install = watch.received("mgr_wearable_install_app_req");
        }
        assertEquals(1, install.size());
        String request = install.get(0).getString("requestId");
        watch.send(new JSONObject().put("msgId", "mgr_wapps_install_data_req").put("deviceid", PairedWatch.ADDRESS)
                .put("result", request));
        assertEquals(1, watch.receivedFiles().size());
        assertEquals(0, watch.received("mgr_wapps_uninstall_req", 0).size());
        watch.send(new JSONObject().put("msgId", "mgr_wapps_install_res").put("deviceid", PairedWatch.ADDRESS)
                .put("returncode", 1).put("packagename", "com.example.weather").put("reqId", request).put("isclock", false)
                .put("from_where", 4).put("ismultifavorite", false).put("appname", "Weather").put("classname", "Weather")
                .put("version", "1.0.0").put("imagedata", ""));
        assertEquals(1, watch.received("mgr_wappslist_req").size());
        // the settings are put back on the watch over some seconds
        for (int i = 0; i < 100 && never.equals(restoreTime.getText().toString()); i++) {
            Thread.sleep(50);
            watch.idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertNotEquals(never, restoreTime.getText().toString());
        store.close();
    }

    @Test
    public void cloudBackupScreenKeepsItsStateWhenTheConfigurationChanges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PairedWatch.connect(app);
        ActivityController<HMSecondFragmentActivity> screen = Robolectric.buildActivity(HMSecondFragmentActivity.class,
                Navigator.getSecondLvlIntent(app, HMBackupCloudActivity.class, null)).setup();
        // the item request goes unanswered: after two minutes the spinner goes and the auto backup row can be tapped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        // a window resized in place (split screen) tells the screen of a new configuration without recreating it
        screen.configurationChange(new Configuration(screen.get().getResources().getConfiguration()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.get().findViewById(R.id.backup_progressbar).getVisibility());
        assertTrue(screen.get().findViewById(R.id.auto_backup_layout).isEnabled());
    }

    @Test
    public void cloudBackupScreenOffersItsPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PairedWatch.connect(app);
        // the companion app opens the root screen first; the settings open the cloud screen from there
        Robolectric.buildActivity(HMRootActivity.class, new Intent(app, HMRootActivity.class)
                .putExtra("deviceid", PairedWatch.ADDRESS)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        HMSecondFragmentActivity cloud = Robolectric.buildActivity(HMSecondFragmentActivity.class,
                Navigator.getSecondLvlIntent(app, HMBackupRestoreCloudFragment.class, null)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        int[] rows = {R.id.backup_settings, R.id.restore_page, R.id.cloud_storage_gear};
        int[] labels = {R.string.backup_settings, R.string.backup_restore_restore, R.string.manage_cloud_storage};
        for (int i = 0; i < rows.length; i++) {
            TextView row = cloud.findViewById(rows[i]);
            assertEquals(app.getString(labels[i]), row.getText().toString());
            assertTrue(row.isShown() && row.getHeight() > 0 && row.isEnabled());
        }
    }

    @Test
    public void leftAccountAndBackupScreenNoLongerFollowsTheWatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PairedWatch watch = PairedWatch.connect(app);
        Robolectric.buildActivity(HMRootActivity.class, new Intent(app, HMRootActivity.class)
                .putExtra("deviceid", PairedWatch.ADDRESS)).setup();
        ActivityController<HMSecondFragmentActivity> screen = Robolectric.buildActivity(HMSecondFragmentActivity.class,
                Navigator.getSecondLvlIntent(app, HMAccountAndBackupFragment.class, null)).setup();
        View backup = screen.get().findViewById(R.id.watch_backup_restore);
        assertTrue(backup.isEnabled());
        screen.pause().stop().destroy();
        // the watch goes away and the companion app says so
        watch.detach();
        app.sendBroadcast(new Intent("com.samsung.android.wearable.action.WEARABLE_DEVICE_DISCONNECTED"),
                "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(backup.isEnabled());
    }

    @Test
    public void cloudBackupScreenListsTheItemsTheWatchAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PairedWatch watch = PairedWatch.connect(app);
        HMSecondFragmentActivity screen = Robolectric.buildActivity(HMSecondFragmentActivity.class,
                Navigator.getSecondLvlIntent(app, HMBackupCloudActivity.class, null)).setup().get();
        // the watch's backup app answers the screen's item request
        JSONObject item = new JSONObject().put("backup_item", "Contacts").put("backup_size", 2048).put("timestamp", 1);
        watch.send(new JSONObject().put("msgId", "mgr_app_message_delivery_req").put("from", "usr.bin.samsung.cloud.backup.server")
                .put("data", new JSONArray().put(new JSONObject().put("msgId", "bnr_backup_get_items")
                        .put("items", new JSONArray().put(item))).toString()));
        ListView list = screen.findViewById(R.id.backupAppsList);
        for (int i = 0; i < 40 && list.getCount() == 0; i++) {
            Thread.sleep(50);
            watch.idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getCount());
        assertEquals("Contacts", ((BackupItem) list.getItemAtPosition(0)).itemName);
    }
}
