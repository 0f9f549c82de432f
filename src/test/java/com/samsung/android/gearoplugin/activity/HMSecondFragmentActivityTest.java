package com.samsung.android.gearoplugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.notification.NotificationListActivity;
import com.samsung.android.gearoplugin.activity.setting.HMAboutDeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * U1/U9/U12: the sub-screens open in HMSecondFragmentActivity from the class named in its "class"
 * extra, under the screen's action bar.
 */
@RunWith(RobolectricTestRunner.class)
public class HMSecondFragmentActivityTest {
    private HMSecondFragmentActivity open(Class<?> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HMSecondFragmentActivity.class)
                .putExtra(HMSecondFragmentActivity.CLASS_EXTRA, screen.getName());
        return Robolectric.buildActivity(HMSecondFragmentActivity.class, intent).setup().get();
    }

    @Test
    public void opensNotificationListNamedByClassExtra() {
        HMSecondFragmentActivity activity = open(NotificationListActivity.class);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.general_layout);
        assertTrue(shown instanceof NotificationListActivity);
        assertNotNull(activity.findViewById(R.id.notification_scrollview));
    }

    @Test
    public void opensAboutWatchNamedByClassExtra() {
        HMSecondFragmentActivity activity = open(HMAboutDeviceActivity.class);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.general_layout);
        assertEquals(HMAboutDeviceActivity.class, shown.getClass());
        assertNotNull(activity.findViewById(R.id.uhm_action_bar_title));
    }
}
