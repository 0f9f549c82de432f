package com.samsung.android.hostmanager.br.scloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.hostmanager.br.BackupRestoreUtils;
import com.samsung.android.hostmanager.br.scloud.util.SCloudServer;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * H12: the phone's own cloud backup sends the local backup of the connected watch to the cloud
 * (stand-in server on loopback) once the sign-in service hands out the account token.
 */
@RunWith(RobolectricTestRunner.class)
public class SCloudBNRManagerTest {
    private static final String DEVICE = "AA:BB:CC:DD:EE:FF";
    private Context mContext;

    @Before
    public void connectWatch() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        WearableDeviceFactory.getInstance().addDevice(DEVICE, "Galaxy Watch");
        Settings.System.putString(mContext, "wmanager_connected_gear_serial", "R800ABCDEF");
    }

    /** What the sign-in service reports to the waiting backup task. */
    private static void signInAnswers(boolean success) {
        Handler handler = TaskSAAuth.getInstance().getHandler();
        Bundle token = new Bundle();
        token.putString("user_id", "user1");
        token.putString("access_token", "token1");
        handler.obtainMessage(TaskSAAuth.MSG_AUTH_RESULT, success ? 1 : -1, 0, token).sendToTarget();
    }

    private static void waitForIdle(SCloudBNRManager manager) throws InterruptedException {
        for (int i = 0; i < 200 && manager.getCurrentState() != SCloudBNRManager.STATE_NONE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void localBackupGoesToTheCloudAsOneZip() throws Exception {
        File folder = new File(BackupRestoreUtils.getIntCardPathForLocalBR(mContext,
                ManagerUtils.getBackupRestoreManager(DEVICE)));
        File prefs = new File(folder, "shared_prefs/bnr_hm_shared_preference.xml");
        prefs.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(prefs)) {
            out.write("<map/>".getBytes("UTF-8"));
        }

        try (StubCloudServer server = new StubCloudServer()) {
            mContext.getSharedPreferences(SCloudServer.PREF_FILE, Context.MODE_PRIVATE).edit()
                    .putString(SCloudServer.KEY_SCLOUD_SERVER, server.baseUrl()).commit();
            SCloudBNRManager manager = SCloudBNRManager.getInstance();
            manager.doBackup(mContext);
            assertEquals(SCloudBNRManager.STATE_BACKUP, manager.getCurrentState());
            signInAnswers(true);
            shadowOf(Looper.getMainLooper()).idle();
            waitForIdle(manager);

            assertEquals(1, server.backups.size());
            assertTrue(server.lastQuery.contains("access_token=token1"));
            boolean found = false;
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.backups.get("b1")))) {
                for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                    found |= e.getName().equals("shared_prefs/bnr_hm_shared_preference.xml");
                }
            }
            assertTrue(found);
        }
    }

    @Test
    public void withoutTheAccountTokenNothingIsSent() throws Exception {
        try (StubCloudServer server = new StubCloudServer()) {
            mContext.getSharedPreferences(SCloudServer.PREF_FILE, Context.MODE_PRIVATE).edit()
                    .putString(SCloudServer.KEY_SCLOUD_SERVER, server.baseUrl()).commit();
            SCloudBNRManager manager = SCloudBNRManager.getInstance();
            manager.doBackup(mContext);
            signInAnswers(false);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(SCloudBNRManager.STATE_NONE, manager.getCurrentState());
            assertEquals(0, server.backups.size());
        }
    }
}
