package com.samsung.android.gearoplugin.activity.backuprestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMRootActivity;
import com.samsung.android.gearoplugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.PairedWatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * H12 / U5: the phone backup screen starts the watch's backup and shows its time once the watch is done; the cloud
 * backup screen offers its pages while the watch is connected.
 */
@RunWith(RobolectricTestRunner.class)
public class HMBackupRestoreActivityTest {

    /** The watch's backup app answers in the general envelope, its data a JSON array. */
    private static JSONObject fromWatch(String msgId, JSONObject item) throws Exception {
        return new JSONObject().put("msgId", "mgr_app_message_delivery_req").put("from", "usr.bin.samsung.cloud.backup.server")
                .put("data", new JSONArray().put(item.put("msgId", msgId)).toString());
    }

    @Test
    public void backUpStartsTheWatchBackupAndShowsItsTimeWhenDone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PairedWatch watch = PairedWatch.connect(app);
        HMSecondFragmentActivity activity = Robolectric.buildActivity(HMSecondFragmentActivity.class,
                Navigator.getSecondLvlIntent(app, HMBackupRestoreActivity.class, null)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.backup_restore_title),
                ((TextView) activity.findViewById(R.id.uhm_action_bar_title)).getText().toString());
        TextView backupTime = activity.findViewById(R.id.backup_last_time);
        String never = app.getString(R.string.backup_restore_never);
        assertEquals(never, backupTime.getText().toString());

        activity.findViewById(R.id.backup_layout).performClick();
        String request = watch.received("mgr_host_message_delivery_req").get(0).getString("data");
        assertEquals("bnr_backup_start", new JSONObject(request).getString("msgId"));

        watch.send(fromWatch("bnr_backup_progress", new JSONObject().put("progress", 50)));
        assertEquals(never, backupTime.getText().toString());
        watch.send(fromWatch("bnr_backup_start", new JSONObject().put("error_code", 0).put("items", new JSONArray())));
        // the watch's answers are handled on the host manager's worker thread
        for (int i = 0; i < 40 && never.equals(backupTime.getText().toString()); i++) {
            Thread.sleep(50);
            watch.idle();
        }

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
}
