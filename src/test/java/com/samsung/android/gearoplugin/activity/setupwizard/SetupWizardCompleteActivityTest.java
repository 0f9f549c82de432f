package com.samsung.android.gearoplugin.activity.setupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.AccountApp;
import com.samsung.android.gearoplugin.activity.HMLaunchActivity;
import com.samsung.android.gearoplugin.activity.HMRootActivity;
import com.samsung.android.gearoplugin.activity.PairedWatch;
import com.samsung.android.gearoplugin.esim.android.ActivationFirstActivity;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/** The first-setup steps lead to the last setup page, which opens the tutorial, whose video pages keep their raw ids. */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardCompleteActivityTest {

    /**
     * The host app opens HMLaunchActivity for a watch that holds contacts on a phone that does not exempt
     * the accessory service from battery optimisation: accessibility, auto backup and move contacts follow
     * on Next, then the system is asked for the exemption, and when it returns the complete page for that
     * watch opens.
     */
    @Test
    public void launchRunsTheStepsToTheCompletePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PairedWatch watch = PairedWatch.connect(app);
        watch.send(new JSONObject().put("msgId", "mgr_watch_info_res").put("deviceid", PairedWatch.ADDRESS)
                .put("model_number", "SM-R800").put("device_contact_count", 12));
        HMLaunchActivity activity = launch(app, R.id.radio_button_1, R.id.switch_autobackup, R.id.listview1);

        Intent battery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals("package:com.samsung.accessory", battery.getDataString());
        shadowOf(activity).receiveResult(battery, Activity.RESULT_OK, null);
        assertCompletePage(activity);
    }

    /**
     * On a Samsung phone with a SIM that exempts the accessory service, signed in to the account, a watch
     * with its own SIM and number is offered auto call forwarding after the accessibility step; I agree
     * goes on to the complete page.
     */
    @Test
    public void watchWithItsOwnNumberGetsTheCallForwardingStep() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        connectWithItsOwnNumber(app);
        HMLaunchActivity activity = launch(app, R.id.radio_button_1, R.id.body_message_textview_first);

        assertCompletePage(activity);
    }

    /**
     * An initialed watch with voice calls sends its information again after its status, so its
     * call-forwarding settings are reset; with contacts on it, Next on move contacts reaches call forwarding.
     */
    @Test
    public void initialedWatchWithContactsGoesFromMoveContactsToCallForwarding() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        connectWithItsOwnNumber(app).send(new JSONObject().put("msgId", "mgr_watch_info_res")
                .put("deviceid", PairedWatch.ADDRESS).put("model_number", "SM-R800").put("is_initialed_watch", true)
                .put("sim_attached", true).put("device_contact_count", 12));
        HMLaunchActivity activity = launch(app, R.id.radio_button_1, R.id.switch_autobackup, R.id.listview1,
                R.id.body_message_textview_first);

        assertCompletePage(activity);
    }

    /** A watch with contacts that activates its eSIM in setup: Next on move contacts opens the eSIM step for it. */
    @Test
    public void moveContactsOpensTheEsimStepForTheWatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        connectWithItsOwnNumber(app, "support.esim.activation").send(new JSONObject().put("msgId", "mgr_watch_info_res")
                .put("deviceid", PairedWatch.ADDRESS).put("model_number", "SM-R800").put("device_contact_count", 12));
        HMLaunchActivity activity = launch(app, R.id.radio_button_1, R.id.switch_autobackup, R.id.listview1);

        Intent esim = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivationFirstActivity.class.getName(), esim.getComponent().getClassName());
        assertEquals(PairedWatch.ADDRESS, esim.getStringExtra("deviceid"));
    }

    /**
     * A Samsung phone with a SIM that exempts the accessory service, signed in to the account, on the setup
     * screen while a watch with its own SIM and number, and these device features, connects.
     */
    private static PairedWatch connectWithItsOwnNumber(Application app, String... features) throws Exception {
        AccountApp.signedIn(app, "user@example.com");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations("com.samsung.accessory", true);
        // The setup screen is the phone's top task while the watch connects (Robolectric keeps no task list).
        ActivityManager.RunningTaskInfo setup = new ActivityManager.RunningTaskInfo();
        setup.topActivity = new ComponentName(app, HMLaunchActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(setup));
        return PairedWatch.connectWithSim(app, "01012345678", features);
    }

    /** Opens HMLaunchActivity as the host app does and taps Next on each step, checking that step's view shows. */
    private static HMLaunchActivity launch(Application app, int... steps) {
        HMLaunchActivity activity = Robolectric.buildActivity(HMLaunchActivity.class,
                new Intent(app, HMLaunchActivity.class).putExtra("deviceid", PairedWatch.ADDRESS)).setup().get();
        for (int i = 0; i < steps.length; i++) {
            ShadowLooper.idleMainLooper();
            assertTrue(activity.findViewById(steps[i]).isShown());
            if (i == 0) {
                activity.findViewById(R.id.radio_button_1).performClick();
            }
            next(activity.getWindow().getDecorView());
        }
        return activity;
    }

    private static void assertCompletePage(HMLaunchActivity activity) {
        Intent complete = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetupWizardCompleteActivity.class.getName(), complete.getComponent().getClassName());
        assertEquals(PairedWatch.ADDRESS, complete.getStringExtra("deviceid"));
    }

    /** Taps the step's Next (the bottom bar's next button). */
    private static boolean next(View view) {
        if ((view.getId() == R.id.next_button_layout || view.getId() == R.id.next_button_items_layout) && view.hasOnClickListeners()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (next(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void completePageOpensTheTutorialAndThenTheMainScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetupWizardCompleteActivity.class)
                .putExtra("deviceid", "AA:BB:CC:DD:EE:FF");
        SetupWizardCompleteActivity activity = Robolectric.buildActivity(SetupWizardCompleteActivity.class, intent).setup().get();

        activity.findViewById(R.id.setupwizard_complete_tutorial).performClick();
        Intent tutorial = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetupWizardTutorialActivity.class.getName(), tutorial.getComponent().getClassName());

        activity.findViewById(R.id.setupwizard_complete_start).performClick();
        Intent root = shadowOf(activity).getNextStartedActivity();
        assertEquals(HMRootActivity.class.getName(), root.getComponent().getClassName());
        assertEquals("AA:BB:CC:DD:EE:FF", root.getStringExtra("deviceid"));
    }

    /** The tutorial opened from the complete page shows its first page's text; Next turns to the next page. */
    @Test
    public void tutorialShowsItsPagesAndNextTurnsThem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetupWizardTutorialActivity.class);
        SetupWizardTutorialActivity activity = Robolectric.buildActivity(SetupWizardTutorialActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        TextView first = activity.findViewById(R.id.description_1);
        assertEquals(activity.getString(R.string.tutorial_home_structure_description_1), first.getText().toString());
        assertTrue(first.isShown());
        ViewPager pages = activity.findViewById(R.id.viewpager);
        activity.findViewById(R.id.next_button_items_layout).performClick();
        assertEquals(1, pages.getCurrentItem());
    }

    @Test
    public void tutorialVideosAreTheRawResourcesTheFragmentsName() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("tutorial_home_structure", app.getResources().getResourceEntryName(2131296261));
        assertEquals("tutorial_notification", app.getResources().getResourceEntryName(2131296263));
    }
}
