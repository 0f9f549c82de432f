/*
 * Covers two parts of call forwarding. First, CallForwardReceiver copies the "login_state" extra
 * of the TSHARE_LOGIN_STATE broadcast into the "tshare_login_state" system setting. Second,
 * CallForwardManager for SIM slot 1 tries to dial a forwarding number when no activity can handle
 * the call. The test records the listener's callbacks and expects a single error with reason 2 and
 * no success.
 */
package com.samsung.android.hostmanager.callforward;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.hostmanager.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The operator's call forwarding service reports its login state; the phone keeps it for the watch. */
@RunWith(RobolectricTestRunner.class)
public class CallForwardReceiverTest {

    @Test
    public void loginStateOfTheForwardingServiceIsKept() {
        Context context = RuntimeEnvironment.getApplication();
        // The receiver reads the state from the int extra "login_state".
        Intent login = new Intent(CallForwardReceiver.TSHARE_LOGIN_STATE).putExtra("login_state", 1);
        new CallForwardReceiver().onReceive(context, login);
        // The default 0 differs from the expected 1, so passing shows the receiver wrote the
        // value.
        assertEquals(1, Settings.System.getInt(context, "tshare_login_state", 0));

        Intent logout = new Intent(CallForwardReceiver.TSHARE_LOGIN_STATE).putExtra("login_state", 0);
        new CallForwardReceiver().onReceive(context, logout);
        // Here the default is -1, so a setting that was removed rather than set to 0 would fail
        // the check.
        assertEquals(0, Settings.System.getInt(context, "tshare_login_state", -1));
    }

    @Test
    public void forwardingCodeThatCannotBeDialledIsReportedAsAnErrorOnly() {
        Application app = RuntimeEnvironment.getApplication();
        // No dialler on this phone: starting the call to the forwarding code fails.
        shadowOf(app).checkActivities(true);
        // Each callback appends a label here; the final check compares the whole list, so its
        // order and count matter.
        final List<String> results = new ArrayList<>();
        ICallForwardListener listener = new ICallForwardListener() {
            public void onSetCallForwardSuccess(String deviceID, String phone, boolean activate, int[] states) {
                results.add("success");
            }

            public void onSetCallForwardError(String deviceID, boolean activate, int reason) {
                results.add("error " + reason);
            }

            public void onGetCallForwardSuccess(String deviceID, String phone, int[] states) {
            }

            public void onGetCallForwardError(String deviceID) {
            }

            public void onProgress(String deviceID, boolean activate) {
            }
        };

        // A manager for SIM slot 1 and the given device address, with no fourth argument; starting
        // the forwarding dials the code for the number.
        new CallForwardManager(app, "00:11:22:33:44:55", listener, null, MultiSimCallForwardManager.SimState.SLOT1)
                .startsetCallForwarding("01012345678");

        // Exactly one callback arrived, an error with reason 2, and no "success" came before or
        // after it.
        assertEquals(Collections.singletonList("error 2"), results);
    }
}
