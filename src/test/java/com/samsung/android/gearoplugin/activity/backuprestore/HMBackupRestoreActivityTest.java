package com.samsung.android.gearoplugin.activity.backuprestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMRootActivity;
import com.samsung.android.gearoplugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.PairedWatch;
import com.samsung.android.gearoplugin.constant.Constants;

import android.content.ComponentName;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.hostmanager.service.HostManager;
import static org.robolectric.Shadows.shadowOf;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** U5: the phone backup screen notes a finished backup; the cloud backup screen offers its pages while the watch is connected. */
@RunWith(RobolectricTestRunner.class)
public class HMBackupRestoreActivityTest {

    @Test
    public void finishedBackupShowsItsTimeAndOffersRestore() {
        Application app = RuntimeEnvironment.getApplication();
        HostManager service = Robolectric.setupService(HostManager.class);
        String action = "com.samsung.android.hostmanager.service.IUHostManager";
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(app.getPackageName()),
                new ComponentName(app, HostManager.class), service.onBind(new Intent(action)));
        HostManagerInterface.getInstance().init(app);
        ShadowLooper.idleMainLooper();
        Intent intent = Navigator.getSecondLvlIntent(app, HMBackupRestoreActivity.class, null);
        HMSecondFragmentActivity activity = Robolectric.buildActivity(HMSecondFragmentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        TextView backupTime = activity.findViewById(R.id.backup_last_time);
        String never = app.getString(R.string.backup_restore_never);
        assertEquals(never, backupTime.getText().toString());
        assertTrue(!activity.findViewById(R.id.restore_layout).isEnabled());

        app.sendBroadcast(new Intent(Constants.ACTION_SYSTEM_BACKUP_COMPLETE));
        ShadowLooper.idleMainLooper();

        assertNotEquals(never, backupTime.getText().toString());
        assertTrue(activity.findViewById(R.id.restore_layout).isEnabled());
    }

    @Test
    public void cloudBackupScreenOffersItsPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PairedWatch.connect(app);
        // the companion app opens the root screen first; the settings open the cloud screen from there
        Robolectric.buildActivity(HMRootActivity.class, new Intent(app, HMRootActivity.class)
                .putExtra("deviceid", PairedWatch.ADDRESS)).setup();
        ShadowLooper.idleMainLooper();
        HMSecondFragmentActivity cloud = Robolectric.buildActivity(HMSecondFragmentActivity.class,
                Navigator.getSecondLvlIntent(app, HMBackupRestoreCloudFragment.class, null)).setup().get();
        ShadowLooper.idleMainLooper();

        int[] rows = {R.id.backup_settings, R.id.restore_page, R.id.cloud_storage_gear};
        int[] labels = {R.string.backup_settings, R.string.backup_restore_restore, R.string.manage_cloud_storage};
        for (int i = 0; i < rows.length; i++) {
            TextView row = cloud.findViewById(rows[i]);
            assertEquals(app.getString(labels[i]), row.getText().toString());
            assertTrue(row.isShown() && row.getHeight() > 0 && row.isEnabled());
        }
    }
}
