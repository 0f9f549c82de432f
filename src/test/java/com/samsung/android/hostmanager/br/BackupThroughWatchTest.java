package com.samsung.android.hostmanager.br;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.samsung.android.hostmanager.jsoncontroller.BnRJSONReceiver;
import com.samsung.android.hostmanager.service.HostManager;
import com.samsung.android.hostmanager.service.IUHostManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * H12: a cloud backup the watch runs: the backup screen starts it, the watch's progress reports
 * come in through BnRJSONReceiver, and the state the screens read follows them.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupThroughWatchTest {
    private static final String DEVICE = "AA:BB:CC:DD:EE:FF";
    private static final int BNR_BACKUP_START = 2;

    private static JSONObject fromWatch(String msgId, JSONObject item) throws Exception {
        item.put("msgId", msgId);
        return new JSONObject().put("json_array_data", new JSONArray().put(item));
    }

    /** The backup screens reach this through the host manager service they bind to. */
    @Before
    public void startHostManager() {
        Robolectric.setupService(HostManager.class);
    }

    @Test
    public void backupStateEndsWhenTheWatchReportsItDone() throws Exception {
        IUHostManager.getInstance().sendJSONDataFromAppWithId(BNR_BACKUP_START, DEVICE, 8001,
                new JSONObject().put("msgId", "bnr_backup_start").toString());
        assertEquals(BNR_BACKUP_START, IUHostManager.getInstance().getCurrentBNRStatus());

        BnRJSONReceiver.getInstance().onDataAvailable(DEVICE, "bnr_backup_progress", null,
                fromWatch("bnr_backup_progress", new JSONObject().put("progress", 50)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BNR_BACKUP_START, IUHostManager.getInstance().getCurrentBNRStatus());

        BnRJSONReceiver.getInstance().onDataAvailable(DEVICE, "bnr_backup_progress", null,
                fromWatch("bnr_backup_progress", new JSONObject().put("progress", 100)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, IUHostManager.getInstance().getCurrentBNRStatus());
    }

    @Test
    public void anErrorFromTheWatchEndsTheRestore() throws Exception {
        IUHostManager.getInstance().sendJSONDataFromAppWithId(7, DEVICE, 8001,
                new JSONObject().put("msgId", "bnr_restore_start").toString());
        BnRJSONReceiver.getInstance().onDataAvailable(DEVICE, "bnr_restore_progress", null,
                fromWatch("bnr_restore_progress", new JSONObject().put("error_code", 3)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, IUHostManager.getInstance().getCurrentBNRStatus());
    }
}
