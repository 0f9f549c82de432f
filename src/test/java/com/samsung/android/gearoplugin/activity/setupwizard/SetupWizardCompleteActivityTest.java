package com.samsung.android.gearoplugin.activity.setupwizard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMRootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @Test
    public void tutorialVideosAreTheRawResourcesTheFragmentsName() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("tutorial_home_structure", app.getResources().getResourceEntryName(2131296261));
        assertEquals("tutorial_notification", app.getResources().getResourceEntryName(2131296263));
    }
}
