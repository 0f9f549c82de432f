package com.samsung.accessory.goproviders.samusictransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;
import com.samsung.android.gearoplugin.activity.HMRootActivity;
import com.samsung.android.gearoplugin.activity.PairedWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The settings card's "send content" row opens the transfer screen, whose music part offers the tracks to send;
 * the picker it opens shows the library tabs.
 */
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
    public void settingsCardOpensTheMusicPart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PairedWatch.connect(app);
        Intent open = new Intent(app, HMRootActivity.class).putExtra("deviceid", PairedWatch.ADDRESS);
        HMRootActivity root = Robolectric.buildActivity(HMRootActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the Home cards are bound when the list is laid out on the screen
        View screenView = root.getWindow().getDecorView();
        screenView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screenView.layout(0, 0, 1080, 1920);

        root.findViewById(com.samsung.android.gearoplugin.R.id.menu_sendfiles).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        // the row names the screen by its action; the platform finds the activity that declares it
        ResolveInfo target = app.getPackageManager().resolveActivity(started, 0);
        assertNotNull("no activity declares " + started.getAction(), target);
        assertEquals(SATransferActivity.class.getName(), target.activityInfo.name);

        started.setClassName(app, target.activityInfo.name);
        SATransferActivity screen = Robolectric.buildActivity(SATransferActivity.class, started).setup().get();
        TextView selectTracks = screen.findViewById(R.id.select_tracks_layout).findViewById(R.id.text1);
        assertEquals(screen.getString(R.string.select_tracks), selectTracks.getText().toString());
        assertTrue(selectTracks.isShown() && selectTracks.getHeight() > 0);
        screen.findViewById(R.id.select_tracks_layout).performClick();

        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(ManualActivity.class.getName(), picker.getComponent().getClassName());
        ManualActivity manual = Robolectric.buildActivity(ManualActivity.class, picker).setup().get();
        TabHost tabs = manual.findViewById(android.R.id.tabhost);
        assertTrue(tabs.getTabWidget().getTabCount() >= 3);
        TextView tracks = tabs.getTabWidget().getChildTabViewAt(1).findViewById(R.id.title);
        assertTrue(tracks.getText().length() > 0 && tracks.isShown());
    }
}
