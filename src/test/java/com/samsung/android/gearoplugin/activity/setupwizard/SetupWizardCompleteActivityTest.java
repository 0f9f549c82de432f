package com.samsung.android.gearoplugin.activity.setupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMRootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** U10: the last setup page opens the tutorial, whose video pages keep their raw ids. */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardCompleteActivityTest {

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
