package com.samsung.android.hostmanager.jsoncontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.gearoplugin.activity.PairedWatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** H13/H14: the watch's answer to turning reactivation lock on is kept and announced to the screens. */
@RunWith(RobolectricTestRunner.class)
public class ReactivationLockTest {
    private static String lockSetting(Context context) {
        return FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("scs_pref_RL", Context.MODE_PRIVATE)
                .getString("reactivation_lock_setting_value", null);
    }

    private static Intent lastLockCompleted() {
        Intent found = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.samsung.android.hostmanager.GEAR_SET_LOCK_COMPLETED".equals(sent.getAction())) {
                found = sent;
            }
        }
        return found;
    }

    @Test
    public void lockSetOnTheWatchIsRecordedAndAnnounced() throws Exception {
        PairedWatch.connect(RuntimeEnvironment.getApplication()).send(new JSONObject().put("msgId", "mgr_reactivationlock_set_res")
                .put("result", "success"));

        assertEquals("true", lockSetting(RuntimeEnvironment.getApplication()));
        Intent announced = lastLockCompleted();
        assertNotNull(announced);
        assertEquals("success", announced.getStringExtra("result"));
    }

    @Test
    public void refusalKeepsTheLockOffWithTheWatchReason() throws Exception {
        PairedWatch.connect(RuntimeEnvironment.getApplication()).send(new JSONObject().put("msgId", "mgr_reactivationlock_set_res")
                .put("result", "failure").put("reason", 3));

        assertEquals("false", lockSetting(RuntimeEnvironment.getApplication()));
        assertEquals(3, lastLockCompleted().getIntExtra("reason", -1));
    }
}
