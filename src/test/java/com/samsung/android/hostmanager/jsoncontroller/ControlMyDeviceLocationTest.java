/*
 * Checks that a mgr_location_set_req from the paired watch sets the phone's "share_location_pref"
 * for that watch. State 1 stores "true" and state 0 stores "false".
 */
package com.samsung.android.hostmanager.jsoncontroller;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.samsung.android.gearoplugin.activity.PairedWatch;
import com.samsung.android.hostmanager.utils.PrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The watch turns sharing of the phone's location (find my watch) on and off. */
@RunWith(RobolectricTestRunner.class)
public class ControlMyDeviceLocationTest {
    /**
     * The preference is kept per device, so reads use the paired watch's address.
     */
    private static final String DEVICE = PairedWatch.ADDRESS;

    /**
     * Sends the state as an int in a mgr_location_set_req, with no device id in the message.
     */
    private static void fromWatch(PairedWatch watch, int state) throws Exception {
        watch.send(new JSONObject().put("msgId", "mgr_location_set_req").put("state", state));
    }

    @Test
    public void locationSharingFollowsTheWatch() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        PairedWatch watch = PairedWatch.connect(context);
        fromWatch(watch, 1);
        // The preference is stored as the string "true", not as a boolean.
        assertEquals("true", PrefUtils.getPreference(context, DEVICE, "share_location_pref"));
        fromWatch(watch, 0);
        assertEquals("false", PrefUtils.getPreference(context, DEVICE, "share_location_pref"));
    }
}
