package com.samsung.android.gearoplugin.activity.setupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMLaunchActivity;
import com.samsung.android.gearoplugin.activity.HMRootActivity;
import com.samsung.android.gearoplugin.activity.PairedWatch;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** U10: the first-setup steps lead to the last setup page, which opens the tutorial, whose video pages keep their raw ids. */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardCompleteActivityTest {

    /**
     * The host app opens HMLaunchActivity for a watch that holds contacts: accessibility, auto backup,
     * move contacts and call forwarding follow on Next, then the complete page for that watch.
     */
    @Test
    public void launchRunsTheStepsToTheCompletePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PairedWatch watch = PairedWatch.connect(app);
        watch.send(new JSONObject().put("msgId", "mgr_watch_info_res").put("deviceid", PairedWatch.ADDRESS)
                .put("model_number", "SM-R800").put("device_contact_count", 12));
        HMLaunchActivity activity = Robolectric.buildActivity(HMLaunchActivity.class,
                new Intent(app, HMLaunchActivity.class).putExtra("deviceid", PairedWatch.ADDRESS)).setup().get();
        int[] steps = {R.id.radio_button_1, R.id.switch_autobackup, R.id.listview1, R.id.body_message_textview_first};
        for (int i = 0; i < steps.length; i++) {
            ShadowLooper.idleMainLooper();
            assertTrue(activity.findViewById(steps[i]).isShown());
            if (i == 0) {
                activity.findViewById(R.id.radio_button_1).performClick();
            }
            next(activity.getWindow().getDecorView());
        }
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
