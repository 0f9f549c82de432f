/*
 * The first test finds the entry activity through the action string in resources and builds it. It
 * expects that activity to finish at once after starting GMShealthProvidersSettingActivity, then
 * builds that screen from the recorded intent and checks its views. The second test attaches a
 * simulated watch on the health agent and opens WearableSummaryActivity. It then sends a
 * tileViewer action message for the current time and runs the agent threads and the main looper,
 * so the figures reach the screen. Watch keeps its state statically, so it is reset after each
 * test.
 */
package com.samsung.accessory.goproviders.shealthproviders.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.shealthproviders.plugintracker.WearableSummaryActivity;
import com.samsung.android.sdk.accessory.AgentThreads;
import com.samsung.android.sdk.accessory.Watch;

import org.junit.After;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The health entry screen forwards to the health settings screen, which shows its action bar and transfer views;
 * the summary screen shows the figures of today the watch sends.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void introOpensTheHealthSettingsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the health app opens it by the action; the package manager finds the activity
        Intent open = new Intent(app.getString(R.string.activity_start_action));
        // MATCH_DEFAULT_ONLY needs the filter to carry the DEFAULT category; without a match,
        // resolveActivity returns null and this line throws.
        ActivityInfo target = app.getPackageManager().resolveActivity(open, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        // The activity has to be exported because another app starts it.
        assertTrue(target.exported);
        // The class is loaded from the resolved name, so the test follows whatever activity the
        // manifest maps the action to.
        Activity intro = Robolectric.buildActivity(Class.forName(target.name).asSubclass(Activity.class),
                open.setClassName(target.packageName, target.name)).setup().get();
        // Finishing during setup shows the entry screen only forwards and shows nothing itself.
        assertTrue(intro.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(GMShealthProvidersSettingActivity.class.getName(), next.getComponent().getClassName());

        GMShealthProvidersSettingActivity settings = Robolectric.buildActivity(GMShealthProvidersSettingActivity.class, next)
                .setup().get();
        TextView transferTitle = settings.findViewById(R.id.tv_data_transfer);
        // The title is the data_transfer string in upper case.
        assertEquals(app.getString(R.string.data_transfer).toUpperCase(), transferTitle.getText().toString());
        assertTrue(((TextView) settings.findViewById(R.id.setting_text)).getText().length() > 0);
        assertTrue(settings.findViewById(R.id.show_checkbox) instanceof CheckBox);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.pedoTranslayout).getVisibility());
        // the action bar shows the screen's own bar: the health app's name, tapped to go back
        TextView barTitle = settings.getActionBar().getCustomView().findViewById(R.id.title);
        // Being shown with a height above zero means the custom bar view was laid out, not just
        // inflated.
        assertTrue(barTitle.isShown() && barTitle.getHeight() > 0 && barTitle.getText().length() > 0);
    }

    @After
    public void tearDown() {
        // Clears the watch attached by the summary test, so it does not reach other tests.
        Watch.reset();
    }

    @Test
    public void summaryShowsTheFiguresTheWatchSends() throws Exception {
        String agent = "/accessory/health";
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:02", "Gear Fit2 (0002)", "SM-R360");
        watch.connect(RuntimeEnvironment.getApplication(), agent);
        // The connection completes on the agents' threads, so they run before the activity is
        // built.
        AgentThreads.idle();
        WearableSummaryActivity summary = Robolectric.buildActivity(WearableSummaryActivity.class).setup().get();

        // The current time marks the entry as today's figures.
        long now = System.currentTimeMillis();
        watch.send(agent, 999, "{\"action_message_type\":\"com.samsung.health.REQ_ACTION_MESSAGE\","
                + "\"action_message_feature\":\"tileViewer\",\"data\":{\"summary_data\":[{\"id\":\"s1\",\"time\":" + now
                + ",\"sum_calorie\":321,\"steps\":{\"steps\":4321,\"goal\":6000},\"floor\":{\"floors\":3,\"goal\":10},"
                + "\"hrm_last_value\":72,\"sleep_duration\":0,\"water\":{\"water_value\":0,\"goal\":0},"
                + "\"caffeine\":{\"caffeine_value\":0,\"goal\":0},\"exercise_results\":[],\"units\":{\"distance_unit\":\"km\"}}]}}");
        // Agent threads first deliver the message; then two seconds of main looper time run the UI
        // work it posts, including delayed work.
        AgentThreads.idle();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        // The step figure is found by its view tag inside the main container.
        TextView steps = summary.findViewById(R.id.mainContainer).findViewWithTag("step");
        assertEquals("4321", steps.getText().toString());
        assertTrue(steps.isShown() && steps.getHeight() > 0);
        // Once data arrives, the no-data layout is hidden.
        assertEquals(View.GONE, summary.findViewById(R.id.no_data_swipe_refresh_layout).getVisibility());
    }
}
