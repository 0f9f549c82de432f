/*
 * Drives the find-my-watch screens under Robolectric against a watch connected fresh in each test.
 * It checks the messages the screens send to the watch and how they react to its answers.
 * openStarted builds a second-level activity from an intent and then drains the agent threads, so
 * work posted there reaches the watch before any assertion. Deeper screens are built from the
 * intents their parent screens started, following the app's own navigation. Time-outs are
 * simulated by advancing the main looper clock, and receiver tests scan Robolectric's registered
 * receivers by action.
 */
package com.samsung.android.gearoplugin.activity.findwearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.samsung.android.sdk.accessory.AgentThreads;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.AccountApp;
import com.samsung.android.gearoplugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.PairedWatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.account.AccountAppHost;

/**
 * Find my watch, opened as the settings card opens it, makes the paired watch ring and stop; its
 * security screen locks and resets the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class HMFindMyWearableActivityTest {
    /**
     * JUnit creates a new instance for each test, so every test reads the application of its own
     * Robolectric environment.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the second-level screen that a startActivity asked for. */
    private static HMSecondFragmentActivity openStarted(Intent started) {
        // setup runs create, start, post-create, resume and visible, so the views exist and are
        // laid out when this returns.
        HMSecondFragmentActivity screen = Robolectric.buildActivity(HMSecondFragmentActivity.class, started).setup().get();
        // Draining the agent threads runs work the screen posted to them, such as requests to the
        // watch, before callers check what the watch received.
        AgentThreads.idle();
        return screen;
    }

    private HMSecondFragmentActivity openFindMyWatch() {
        return openStarted(Navigator.getSecondLvlIntent(app, HMFindMyWearableActivity.class, null));
    }

    @Test
    public void ringAndStopReachTheWatch() throws Exception {
        PairedWatch watch = PairedWatch.connect(app);
        HMSecondFragmentActivity screen = openFindMyWatch();
        assertEquals("Galaxy Watch(4455)", ((TextView) screen.findViewById(R.id.tv_device_name)).getText().toString());

        TextView start = screen.findViewById(R.id.tv_start_btn);
        assertEquals(app.getString(R.string.find_watch_btn_start), start.getText().toString());
        assertTrue(start.isShown() && start.getHeight() > 0);
        start.performClick();
        // The ring request is read only after one second of main-looper time has run following the
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JSONObject ring = watch.received("mgr-startalert-rsq").get(0);
        // The alert time is compared as the string the request carries, and the request is
        // addressed to the paired watch.
        assertEquals("180", ring.getString("alertTime"));
        assertEquals(PairedWatch.ADDRESS, ring.getString("deviceid"));

        TextView stop = screen.findViewById(R.id.tv_stop_btn);
        assertTrue(stop.isShown() && stop.getHeight() > 0);
        stop.performClick();
        assertFalse(watch.received("mgr-stopalert-rsq").isEmpty());
    }

    /** The watch's battery and lock status reaches the screen from this app alone, not from other apps. */
    @Test
    public void batteryStatusReceiverTakesOnlyThisAppsBroadcasts() throws Exception {
        PairedWatch.connect(app);
        openFindMyWatch();
        int checked = 0;
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            if (registered.getIntentFilter().hasAction("com.samsung.android.app.watchmanager.widget.getwearablebatterystatus.LEVEL")) {
                // Masking isolates the not-exported bit, so any other registration flags do not
                // affect the check.
                assertEquals(Context.RECEIVER_NOT_EXPORTED, registered.flags & Context.RECEIVER_NOT_EXPORTED);
                checked++;
            }
        }
        // Requiring at least one match makes the test fail when no battery receiver is registered
        // at all, rather than pass with nothing checked.
        assertTrue(checked > 0);
    }

    /** The lock screen shows the screen-lock state the watch reports. */
    @Test
    public void lockScreenShowsTheLockStateTheWatchReports() throws Exception {
        // The account app is signed in before the screens open.
        AccountApp.signedIn(app, "user@example.com");
        PairedWatch watch = PairedWatch.connect(app, "support.fmg.remoteunlock");
        HMSecondFragmentActivity screen = openFindMyWatch();
        screen.findViewById(R.id.security_button).performClick();
        // The security screen is built from the intent the find screen started when its security
        // button was tapped.
        HMSecondFragmentActivity security = openStarted(shadowOf(screen).getNextStartedActivity());
        security.findViewById(R.id.remote_lock).performClick();
        TextView state = openStarted(shadowOf(security).getNextStartedActivity()).findViewById(R.id.switch_text);
        // Before the watch reports anything, the switch reads off.
        assertEquals(app.getString(R.string.off_text), state.getText().toString());

        watch.send(new JSONObject().put("msgId", "mgr_lock_device_res").put("deviceid", PairedWatch.ADDRESS).put("result", "locked"));
        // The on text is asserted right after the send, with no looper idle in between.
        assertEquals(app.getString(R.string.on_text), state.getText().toString());
    }

    /** Leaving the lock screen and coming back keeps one receiver of the watch's lock state. */
    @Test
    public void lockScreenKeepsOneLockStateReceiverAcrossResumes() throws Exception {
        PairedWatch.connect(app, "support.fmg.remoteunlock");
        ActivityController<HMSecondFragmentActivity> lock = Robolectric.buildActivity(HMSecondFragmentActivity.class,
                Navigator.getSecondLvlIntent(app, HMLockGearFromFMG.class, null)).setup();
        // One pause and resume is the cycle after which the receiver count must still be one.
        lock.pause().resume();
        int registered = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction("com.samsung.android.app.watchmanager.widget.getwearablelockstatus.LOCK")) {
                registered++;
            }
        }
        // Exactly one receiver must hold the lock-status action, so a second registration fails
        // the test.
        assertEquals(1, registered);
    }

    @Test
    public void securityScreenLocksAndResetsTheWatch() throws Exception {
        // signedIn returns the account host, which later answers the password confirmation for the
        // reset.
        AccountAppHost accountApp = AccountApp.signedIn(app, "user@example.com");
        PairedWatch watch = PairedWatch.connect(app, "support.fmg.remoteunlock");
        HMSecondFragmentActivity screen = openFindMyWatch();
        screen.findViewById(R.id.security_button).performClick();
        HMSecondFragmentActivity security = openStarted(shadowOf(screen).getNextStartedActivity());

        security.findViewById(R.id.remote_lock).performClick();
        HMSecondFragmentActivity lock = openStarted(shadowOf(security).getNextStartedActivity());
        lock.findViewById(R.id.switch_container).performClick();
        // the first lock request of the screens asks for the watch's lock state
        assertEquals("lock", watch.received("mgr_lock_device_req", 2).get(1).getString("type"));

        security.findViewById(R.id.reset_gear).performClick();
        HMSecondFragmentActivity reset = openStarted(shadowOf(security).getNextStartedActivity());
        reset.findViewById(R.id.reset_button).performClick();
        // the account app's password popup opens; the user confirms the signed-in account's password there
        Intent confirm = shadowOf(reset).getNextStartedActivityForResult().intent;
        // The account host supplies the result code for this confirmation intent, and it is
        // delivered to the reset screen as if the popup had returned.
        shadowOf(reset).receiveResult(confirm, accountApp.confirmPassword(confirm), null);
        // Draining the agent threads lets the reset request reach the watch before it is read.
        AgentThreads.idle();
        assertEquals(PairedWatch.ADDRESS, watch.received("mgr_factory_reset_device_req").get(0).getString("deviceid"));

        // no answer within 10 s; the user tries again and the watch answers this time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The second tap goes through the whole password confirmation again before the watch
        // finally answers.
        reset.findViewById(R.id.reset_button).performClick();
        confirm = shadowOf(reset).getNextStartedActivityForResult().intent;
        shadowOf(reset).receiveResult(confirm, accountApp.confirmPassword(confirm), null);
        AgentThreads.idle();
        watch.received("mgr_factory_reset_device_req", 2);
        // A success result for the reset shows the done toast, which is read as the latest toast
        // Robolectric recorded.
        watch.send(new JSONObject().put("msgId", "mgr_factory_reset_device_res").put("deviceid", PairedWatch.ADDRESS).put("result", "success"));
        assertEquals(app.getString(R.string.gear_reset_done_toast_msg), ShadowToast.getTextOfLatestToast());
    }

    /** The watch gives its random value but never answers the PIN lock; after 10 s the user can tap again. */
    @Test
    public void pinLockRowTakesATapAgainWhenTheWatchDoesNotAnswerTheLock() throws Exception {
        PairedWatch watch = PairedWatch.connect(app, "support.fmg.remoteunlock", "support.fmg.remotepinunlock");
        HMSecondFragmentActivity lock = openStarted(Navigator.getSecondLvlIntent(app, HMLockGearFromFMG.class, null));
        View row = lock.findViewById(R.id.switch_container);
        row.performClick();
        // The row tap opens a PIN dialog, and getLatestDialog returns the most recently shown one.
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.editText_pin)).setText("1234");
        pin.findViewById(R.id.ok_btn).performClick();
        // Idling lets the PIN confirmation send its random-value request to the watch.
        shadowOf(Looper.getMainLooper()).idle();
        watch.received("mgr_lockRandom_req");
        // Only after the watch answers with its random value does the lock request go out.
        watch.send(new JSONObject().put("msgId", "mgr_lockRandom_res").put("deviceid", PairedWatch.ADDRESS).put("random", "5678"));
        assertEquals("lock", watch.received("mgr_lock_device_req").get(0).getString("type"));
        // While the lock request is unanswered, the row ignores taps.
        assertFalse(row.isClickable());
        // Ten seconds of main-looper time lets the row's time-out run, and the row becomes
        // clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(row.isClickable());
    }
}
