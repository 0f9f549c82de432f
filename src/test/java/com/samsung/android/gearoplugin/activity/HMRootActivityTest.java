package com.samsung.android.gearoplugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.uhm.framework.appregistry.BaseContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * U1: the companion host app opens the root screen with a device id; the screen takes that watch
 * and shows its Home, Watch faces and Discover tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class HMRootActivityTest {
    private static final String DEVICE_ID = "AA:BB:CC:DD:EE:01";

    @Test
    public void opensWithDeviceIdAndShowsTabs() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HMRootActivity.class)
                .putExtra("deviceid", DEVICE_ID);
        HMRootActivity activity = Robolectric.buildActivity(HMRootActivity.class, intent).setup().get();

        assertEquals(DEVICE_ID, HostManagerUtils.getCurrentDeviceID(activity));
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertNotNull(tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.main_tab_home), String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals(activity.getString(R.string.header_watchfaces), String.valueOf(tabs.getTabAt(1).getText()));
        assertEquals(activity.getString(R.string.main_tab_discover), String.valueOf(tabs.getTabAt(2).getText()));
        assertNotNull(activity.findViewById(R.id.pager));
    }

    /** Opened without a device id, the screen takes the last launched watch of the registry. */
    @Test
    public void opensLastLaunchedDeviceOfRegistryWithoutDeviceId() {
        ContentValues row = new ContentValues();
        row.put("package_name", RuntimeEnvironment.getApplication().getPackageName());
        row.put("device_name", "Watch 5F2A");
        row.put("bt_id", "AA:BB:CC:DD:EE:02");
        row.put("last_launch", 1);
        row.put("connected", 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(BaseContentProvider.DEVICE_CONTENT_URI, row);
        HostManagerUtils.setCurrentDeviceID(null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HMRootActivity.class);
        HMRootActivity activity = Robolectric.buildActivity(HMRootActivity.class, intent).setup().get();

        assertEquals("AA:BB:CC:DD:EE:02", HostManagerUtils.getCurrentDeviceID(activity));
    }
}
