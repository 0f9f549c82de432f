package com.samsung.android.gearoplugin.activity.backuprestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearoplugin.activity.Navigator;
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

/** U5: the phone backup screen, opened in the second level activity, notes a finished backup. */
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
}
