/*
 * Checks the JSON built for a watch without a modem. A ringing call is reported as ringing, or as
 * waiting when the last flag is set. An unknown state yields null, and a dial request whose text
 * is not JSON starts no activity.
 */
package com.samsung.accessory.goproviders.sacallhandler.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The call state messages of a watch without a modem, and its dial request. */
@RunWith(RobolectricTestRunner.class)
public class SACallJSONForNoModemTest {

    @Test
    public void secondIncomingCallIsReportedAsWaiting() throws Exception {
        JSONObject ringing = new JSONObject(SACallJSONForNoModem.makeJsonforCallStateChange(
                TelephonyManager.CALL_STATE_RINGING, "0123", false));
        JSONObject waiting = new JSONObject(SACallJSONForNoModem.makeJsonforCallStateChange(
                TelephonyManager.CALL_STATE_RINGING, "0456", true));
        assertEquals("identifier_call_state_change", ringing.getString("identifier"));
        assertEquals("ringing", ringing.getString("call_state_change"));
        // Only the true flag differs, and it turns the second ringing call into waiting while the
        // number is still carried.
        assertEquals("waiting", waiting.getString("call_state_change"));
        assertEquals("0456", waiting.getString("call_state_change_number"));
    }

    @Test
    public void unknownStateIsNotReported() {
        // 7 is not a TelephonyManager call state, so no message is built.
        assertNull(SACallJSONForNoModem.makeJsonforCallStateChange(7, "0123", false));
    }

    @Test
    public void malformedDialRequestStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        SACallJSONForNoModem.getJsonForRequestCall(app, "test");
        // The text is not JSON, so no call intent comes out of it.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
