/*
 * Drives the cloud backup screen from end to end. It starts with a signed-in account, mounted
 * storage, a Wi-Fi connection, and a paired watch that has already sent its clock and app lists.
 * The first test runs the Back up now / Restore cycle against a local CloudBackupServer. It checks
 * what the server received, the messages sent to the watch, the dialog headers, the times on the
 * screen and the final toast. The second test turns on auto backup and checks that its trigger
 * service starts in the foreground.
 */
package com.samsung.android.hostmanager.br.scloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.AccountApp;
import com.samsung.android.gearoplugin.activity.HMRootActivity;
import com.samsung.android.gearoplugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.PairedWatch;
import com.samsung.android.gearoplugin.activity.backuprestore.HMBackupRestoreCloudActivity;
import com.samsung.android.hostmanager.br.scloud.autobackup.AutoBackupTriggerService;
import com.samsung.android.hostmanager.br.scloud.util.SCloudServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipInputStream;

import standin.scloud.CloudBackupServer;

/**
 * "Back up now" on the cloud backup screen backs the watch up on the phone and sends that backup to the
 * cloud (the server stand-in on loopback) with the token the account app (its stand-in) gives for the account
 * the phone holds; "Restore" brings it back to the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class SCloudBNRManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PairedWatch watch;

    /** A phone signed in to its account app; the watch has sent the phone its apps, one of them downloaded. */
    @Before
    public void signedInPhoneWithAWatch() throws Exception {
        AccountApp.signedIn(app, "user@example.com");
        // Backup and restore need external storage reported as mounted, and the active network set
        // next must report a connected Wi-Fi link.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The watch connects before its lists are sent, so the two messages below reach the host
        // manager for PairedWatch.ADDRESS.
        watch = PairedWatch.connect(app);
        // One preloaded clock ("Classic") in the clock list.
        watch.send(new JSONObject().put("msgId", "mgr_clockslist_res").put("deviceid", PairedWatch.ADDRESS).put("clocklist",
                "<Clock><item><AppName>Classic</AppName><PackageName>com.samsung.classic</PackageName><ClassName>Classic</ClassName>"
                        + "<ImageFileName>Classic.png</ImageFileName><SettingFileName/><PreLoad>true</PreLoad><Version>1.0</Version>"
                        + "<IsShown>true</IsShown><AppCategory>WATCH_CLOCK</AppCategory><ClockType>pre-watchface</ClockType></item></Clock>"));
        // A removable, not preloaded app ("Timer"); the restore's third stage reinstalls this app.
        watch.send(new JSONObject().put("msgId", "mgr_wappslist_res").put("deviceid", PairedWatch.ADDRESS)
                .put("wapplistname", "wapplist.xml").put("clocklist", "<Wapp><item><AppName>Timer</AppName>"
                        + "<PackageName>com.example.timer</PackageName><ClassName>Timer</ClassName><ImageFileName>Timer.png</ImageFileName>"
                        + "<SettingFileName/><IsAppWidget>false</IsAppWidget><PreLoad>false</PreLoad><Version>1.0</Version>"
                        + "<IsRemovable>true</IsRemovable><IsHidden>false</IsHidden></item></Wapp>"));
    }

    /**
     * Polls up to 200 times with 25 ms sleeps (about 5 s), letting the watch process its messages
     * between checks. It returns quietly on timeout, so the assertion that follows is what reports
     * a failure.
     */
    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            watch.idle();
        }
    }

    @Test
    public void backUpNowStoresTheWatchBackupAndRestoreBringsItBack() throws Exception {
        try (CloudBackupServer server = new CloudBackupServer()) {
            // commit writes the server URL synchronously, so SCloudServer already sees the local
            // server when the screens start.
            app.getSharedPreferences(SCloudServer.PREF_FILE, Context.MODE_PRIVATE).edit()
                    .putString(SCloudServer.KEY_SCLOUD_SERVER, server.baseUrl()).commit();
            // the user opens the app (the companion host app's intent) and then the cloud backup screen
            Robolectric.buildActivity(HMRootActivity.class, new Intent(app, HMRootActivity.class)
                    .putExtra("deviceid", PairedWatch.ADDRESS)).setup();
            HMSecondFragmentActivity screen = Robolectric.buildActivity(HMSecondFragmentActivity.class,
                    Navigator.getSecondLvlIntent(app, HMBackupRestoreCloudActivity.class, null)).setup().get();
            // The account requests of the handshake hold the account app's queue for its 30 s pause.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            // After the main looper's clock is moved past the account pause, the test waits until
            // the manager is back to STATE_NONE before it starts a backup.
            waitFor(() -> SCloudBNRManager.getInstance().getCurrentState() == SCloudBNRManager.STATE_NONE);
            screen.findViewById(R.id.BackupRestoreBackupNowLayout).performClick();
            TextView backupTime = screen.findViewById(R.id.tv_backup_time);
            // the phone backs the watch up, then uploads it; the screen hears of it on the main thread
            waitFor(() -> !app.getString(R.string.bnr_backup_no_information).equals(backupTime.getText().toString()));
            assertNotEquals(app.getString(R.string.bnr_backup_no_information), backupTime.getText().toString());
            // Exactly one backup reached the server, and the query of its last request carried an
            // access token.
            assertEquals(1, server.backups.size());
            assertTrue(server.lastQuery.contains("access_token="));
            // The server stores the upload under "b1"; it must open as a zip with at least one
            // entry.
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.backups.get("b1")))) {
                assertNotNull(zip.getNextEntry());
            }

            screen.findViewById(R.id.BackupRestoreRestoreNowLayout).performClick();
            // Tapping Restore sends the watch exactly one mgr_restore_start message.
            assertEquals(1, watch.received("mgr_restore_start").size());
            TextView restoreTime = screen.findViewById(R.id.tv_restore_time);
            Set<String> headers = new HashSet<>();
            // the restore runs over some seconds; its third stage reinstalls the watch app the backup counted
            for (int i = 0; i < 100 && app.getString(R.string.bnr_restore_no_information).equals(restoreTime.getText().toString()); i++) {
                Thread.sleep(50);
                watch.idle();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                headers.add(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.popup_title_textview)).getText().toString());
            }
            // The header formatted with (3, 3) is the last of three stages; it must have been seen
            // in at least one round.
            assertTrue(headers.contains(app.getString(R.string.cloud_restore_dialog_header, 3, 3)));
            assertNotEquals(app.getString(R.string.bnr_restore_no_information), restoreTime.getText().toString());
            // A finished restore ends with the bnr_restored toast.
            assertEquals(app.getString(R.string.bnr_restored), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void autoBackupSwitchRunsItsServiceInTheForeground() throws Exception {
        HMSecondFragmentActivity screen = Robolectric.buildActivity(HMSecondFragmentActivity.class,
                Navigator.getSecondLvlIntent(app, HMBackupRestoreCloudActivity.class, null)).setup().get();
        // Turning on the auto backup switch starts services; the loop skips any started service
        // until it finds AutoBackupTriggerService.
        screen.findViewById(R.id.auto_cloud_backup).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        while (!new ComponentName(app, AutoBackupTriggerService.class).equals(start.getComponent())) {
            start = shadowOf(app).getNextStartedService();
        }
        // the phone is not charging: the service waits for it with Wi-Fi on and the screen off
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        // Starts the service with the captured intent: onCreate, then onStartCommand with flags 0
        // and start id 1.
        AutoBackupTriggerService service = Robolectric.buildService(AutoBackupTriggerService.class, start).create().startCommand(0, 1).get();
        // A non-zero id shows that the service posted a foreground notification while waiting.
        assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId());
    }
}
