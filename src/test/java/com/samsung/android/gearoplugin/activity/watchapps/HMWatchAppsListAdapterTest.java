package com.samsung.android.gearoplugin.activity.watchapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMSecondFragmentActivity;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** U4: the watch apps list shows each app and opens its app info page on a tap. */
@RunWith(RobolectricTestRunner.class)
public class HMWatchAppsListAdapterTest {

    @Test
    public void tappingAnAppOpensItsInfoPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyAppsSetup app = new MyAppsSetup();
        app.setName("Weather");
        app.setPackageName("com.example.weather");
        app.setPreloadState(false);
        ArrayList<MyAppsSetup> apps = new ArrayList<>();
        apps.add(app);

        HMWatchAppsListAdapter adapter = new HMWatchAppsListAdapter(activity, R.layout.item_watchapplist,
                apps, null, null, null);
        assertEquals(1, HMWatchAppsListAdapter.getNotPreloadCount());
        android.view.View row = adapter.getView(0, null, new FrameLayout(activity));
        assertEquals("Weather", ((TextView) row.findViewById(R.id.watchapp_name)).getText().toString());

        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HMSecondFragmentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(HMGearAppInfo.class.getName(), started.getStringExtra("class"));
        assertEquals("com.example.weather", started.getStringExtra("packagename"));
    }
}
