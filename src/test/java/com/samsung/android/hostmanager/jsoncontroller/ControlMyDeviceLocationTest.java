package com.samsung.android.hostmanager.jsoncontroller;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.samsung.android.hostmanager.utils.PrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** H13: the watch turns sharing of the phone's location (find my watch) on and off. */
@RunWith(RobolectricTestRunner.class)
public class ControlMyDeviceLocationTest {
    private static final String DEVICE = "AA:BB:CC:DD:EE:FF";

    private static void fromWatch(int state) throws Exception {
        ControlMyDeviceJSONReceiver.getInstance().onDataAvailable(DEVICE, "mgr_location_set_req", null,
                new JSONObject().put("msgId", "mgr_location_set_req").put("state", state));
    }

    @Test
    public void locationSharingFollowsTheWatch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        fromWatch(1);
        assertEquals("true", PrefUtils.getPreference(context, DEVICE, "share_location_pref"));
        fromWatch(0);
        assertEquals("false", PrefUtils.getPreference(context, DEVICE, "share_location_pref"));
    }
}
