package com.samsung.android.hostmanager.br.scloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.samsung.android.hostmanager.br.scloud.util.SCloudServer;
import com.samsung.android.hostmanager.service.IUHostManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.zip.ZipInputStream;

import standin.scloud.CloudBackupServer;

/**
 * H12: "Back up now" on the cloud backup screen sends the watch's local backup to the cloud (the
 * server stand-in on loopback) with the token the account app (its stand-in) gives for the account
 * the phone holds.
 */
@RunWith(RobolectricTestRunner.class)
public class SCloudBNRManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PairedWatch watch;

    /** A phone signed in to its account app; the watch backed up to the phone by the companion host app. */
    @Before
    public void signedInPhoneWithABackedUpWatch() throws Exception {
        AccountApp.signedIn(app, "user@example.com");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        watch = PairedWatch.connect(app, "support.scloudbackup.phase2");
        IUHostManager.getInstance().onSystemBackupRequest(PairedWatch.ADDRESS, 2);
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.samsung.android.hostmanager.SYSTEM_BACKUP_COMPLETE".equals(i.getAction())));
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            watch.idle();
        }
    }

    private HMSecondFragmentActivity screen;

    private CloudBackupServer backUpNow() throws Exception {
        CloudBackupServer server = new CloudBackupServer();
        app.getSharedPreferences(SCloudServer.PREF_FILE, Context.MODE_PRIVATE).edit()
                .putString(SCloudServer.KEY_SCLOUD_SERVER, server.baseUrl()).commit();
        // the user opens the app (the companion host app's intent) and then the cloud backup screen
        Robolectric.buildActivity(HMRootActivity.class, new Intent(app, HMRootActivity.class)
                .putExtra("deviceid", PairedWatch.ADDRESS)).setup();
        screen = Robolectric.buildActivity(HMSecondFragmentActivity.class,
                Navigator.getSecondLvlIntent(app, HMBackupRestoreCloudActivity.class, null)).setup().get();
        // The account requests of the handshake hold the account app's queue for its 30 s pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitFor(() -> SCloudBNRManager.getInstance().getCurrentState() == SCloudBNRManager.STATE_NONE);
        screen.findViewById(R.id.BackupRestoreBackupNowLayout).performClick();
        waitFor(() -> SCloudBNRManager.getInstance().getCurrentState() == SCloudBNRManager.STATE_NONE);
        return server;
    }

    @Test
    public void backUpNowStoresTheWatchBackupWithTheAccountToken() throws Exception {
        try (CloudBackupServer server = backUpNow()) {
            assertEquals(1, server.backups.size());
            assertTrue(server.lastQuery.contains("access_token="));
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.backups.get("b1")))) {
                assertNotNull(zip.getNextEntry());
            }
            TextView time = screen.findViewById(R.id.tv_backup_time);
            // the screen hears of the finished backup on the main thread, after the upload
            waitFor(() -> !app.getString(R.string.bnr_backup_no_information).equals(time.getText().toString()));
            assertNotEquals(app.getString(R.string.bnr_backup_no_information), time.getText().toString());
        }
    }
}
