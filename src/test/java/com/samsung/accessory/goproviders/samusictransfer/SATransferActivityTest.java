package com.samsung.accessory.goproviders.samusictransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** G8: the transfer screen's music part offers the tracks to send, and the picker it opens shows the library tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SATransferActivityTest.PlatformTabHost.class, SATransferActivityTest.PlatformTabSpec.class})
public class SATransferActivityTest {

    /** Robolectric's own TabHost keeps tabs in a list of its own; these let the platform's TabHost run. */
    @Implements(TabHost.class)
    public static class PlatformTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class PlatformTabSpec {
    }

    @Test
    public void selectTracksOpensTheLibraryTabs() {
        SATransferActivity activity = Robolectric.buildActivity(SATransferActivity.class).setup().get();
        TextView selectTracks = activity.findViewById(R.id.select_tracks_layout).findViewById(R.id.text1);
        assertEquals(activity.getString(R.string.select_tracks), selectTracks.getText().toString());
        assertTrue(selectTracks.isShown() && selectTracks.getHeight() > 0);
        activity.findViewById(R.id.select_tracks_layout).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManualActivity.class.getName(), opened.getComponent().getClassName());
        ManualActivity manual = Robolectric.buildActivity(ManualActivity.class, opened).setup().get();
        TabHost tabs = manual.findViewById(android.R.id.tabhost);
        assertTrue(tabs.getTabWidget().getTabCount() >= 3);
        TextView tracks = tabs.getTabWidget().getChildTabViewAt(1).findViewById(R.id.title);
        assertTrue(tracks.getText().length() > 0 && tracks.isShown());
    }
}
