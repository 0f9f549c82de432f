package com.samsung.android.hostmanager.br;

import static org.junit.Assert.assertEquals;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.activity.PairedWatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A cloud backup the watch runs on its own: its start and progress reports come in through the
 * accessory link, and the state the backup screens read follows them.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupThroughWatchTest {
    private static final int BNR_BACKUP_START = 2;

    /** The watch's backup app sends in the general envelope, its data a JSON array. */
    private static JSONObject fromWatch(String msgId, JSONObject item) throws Exception {
        return new JSONObject().put("msgId", "mgr_app_message_delivery_req").put("from", "usr.bin.samsung.cloud.backup.server")
                .put("data", new JSONArray().put(item.put("msgId", msgId)).toString());
    }

    /** The state the screens read, once the host manager's worker thread has made it {@code expected}. */
    private static int stateOnceIs(PairedWatch watch, int expected) throws Exception {
        for (int i = 0; i < 40 && HostManagerInterface.getInstance().getCurrentBNRStatus() != expected; i++) {
            Thread.sleep(50);
            watch.idle();
        }
        return HostManagerInterface.getInstance().getCurrentBNRStatus();
    }

    @Test
    public void backupStateEndsWhenTheWatchReportsItDone() throws Exception {
        PairedWatch watch = PairedWatch.connect(RuntimeEnvironment.getApplication());
        watch.send(fromWatch("bnr_auto_backup_start", new JSONObject()));
        assertEquals(BNR_BACKUP_START, stateOnceIs(watch, BNR_BACKUP_START));

        watch.send(fromWatch("bnr_backup_progress", new JSONObject().put("progress", 50)));
        Thread.sleep(200);
        assertEquals(BNR_BACKUP_START, stateOnceIs(watch, BNR_BACKUP_START));

        watch.send(fromWatch("bnr_backup_progress", new JSONObject().put("progress", 100)));
        assertEquals(0, stateOnceIs(watch, 0));
    }
}
