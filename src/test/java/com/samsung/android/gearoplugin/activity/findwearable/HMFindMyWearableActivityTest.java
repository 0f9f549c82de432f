package com.samsung.android.gearoplugin.activity.findwearable;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearoplugin.activity.Navigator;

import android.content.ComponentName;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.hostmanager.service.HostManager;
import static org.robolectric.Shadows.shadowOf;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** U6: find my watch opens in the second level activity as the info tab opens it. */
@RunWith(RobolectricTestRunner.class)
public class HMFindMyWearableActivityTest {

    @Test
    public void findMyWatchScreenShowsItsControls() {
        Application app = RuntimeEnvironment.getApplication();
        HostManager service = Robolectric.setupService(HostManager.class);
        String action = "com.samsung.android.hostmanager.service.IUHostManager";
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(app.getPackageName()),
                new ComponentName(app, HostManager.class), service.onBind(new Intent(action)));
        HostManagerInterface.getInstance().init(app);
        ShadowLooper.idleMainLooper();
        Intent intent = Navigator.getSecondLvlIntent(app, HMFindMyWearableActivity.class, null);
        HMSecondFragmentActivity activity = Robolectric.buildActivity(HMSecondFragmentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertNotNull(activity.findViewById(R.id.mainScrollLayout));
        assertNotNull(activity.findViewById(R.id.remote_turn_on_text));
    }
}
