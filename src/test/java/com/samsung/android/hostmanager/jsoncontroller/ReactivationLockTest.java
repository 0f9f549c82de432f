/*
 * Drives the reactivation-lock screen with a signed-in account app and a connected paired watch,
 * then plays the watch's answer to the lock request. Each test checks two results: the lock value
 * kept in the encrypted preferences and the last lock-completed broadcast. lockRequested holds the
 * setup both tests share. It ends with the watch holding a request, and returns the watch so each
 * test can send its own answer.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.AccountApp;
import com.samsung.android.gearoplugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.PairedWatch;
import com.samsung.android.gearoplugin.activity.findwearable.HMReactivationLockActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.account.AccountAppHost;

/**
 * Reactivation lock turned on on its screen goes to the watch with the account app's auth
 * code; the watch's answer is kept and announced to the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactivationLockTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens the preferences through the encryption context, not the app's plain preferences, so it
     * reads what the lock code wrote; gives null when nothing was written.
     */
    private String lockSetting() {
        return FileEncryptionUtils.getEncryptionContext(app).getSharedPreferences("scs_pref_RL", Context.MODE_PRIVATE)
                .getString("reactivation_lock_setting_value", null);
    }

    /**
     * Walks all broadcasts in the order they were sent and keeps the last match, so a later
     * announcement wins over an earlier one; gives null when none was sent.
     */
    private Intent lastLockCompleted() {
        Intent found = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.samsung.android.hostmanager.GEAR_SET_LOCK_COMPLETED".equals(sent.getAction())) {
                found = sent;
            }
        }
        return found;
    }

    /** The user turns the lock on and confirms the account password; the watch gets the request. */
    private PairedWatch lockRequested() throws Exception {
        AccountAppHost accountApp = AccountApp.signedIn(app, "user@example.com");
        PairedWatch watch = PairedWatch.connect(app);
        HMSecondFragmentActivity lock = Robolectric.buildActivity(HMSecondFragmentActivity.class,
                Navigator.getSecondLvlIntent(app, HMReactivationLockActivity.class, null)).setup().get();
        // The switch does not set the lock by itself; it starts the password confirmation for a
        // result.
        lock.findViewById(R.id.switch_container).performClick();
        Intent confirm = shadowOf(lock).getNextStartedActivityForResult().intent;
        // The account app answers the confirmation intent, and its result code is handed back to
        // the screen as the activity result.
        shadowOf(lock).receiveResult(confirm, accountApp.confirmPassword(confirm), null);
        // the account requests of the handshake hold the account app's queue for its 30 s pause
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // The request must carry a non-empty auth code; get(0) throws if the watch received no
        // request at all.
        assertFalse(watch.received("mgr_reactivationlock_set_req").get(0).getString("authcode").isEmpty());
        return watch;
    }

    @Test
    public void lockSetOnTheWatchIsRecordedAndAnnounced() throws Exception {
        lockRequested().send(new JSONObject().put("msgId", "mgr_reactivationlock_set_res").put("result", "success"));

        assertEquals("true", lockSetting());
        Intent announced = lastLockCompleted();
        assertNotNull(announced);
        assertEquals("success", announced.getStringExtra("result"));
    }

    @Test
    public void refusalKeepsTheLockOffWithTheWatchReason() throws Exception {
        // The reason 3 must reach the broadcast unchanged as an int extra; the -1 default below
        // would show it was missing.
        lockRequested().send(new JSONObject().put("msgId", "mgr_reactivationlock_set_res")
                .put("result", "failure").put("reason", 3));

        assertEquals("false", lockSetting());
        assertEquals(3, lastLockCompleted().getIntExtra("reason", -1));
    }
}
