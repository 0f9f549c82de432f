package com.samsung.android.hostmanager.callforward;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.hostmanager.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** H15: the operator's call forwarding service reports its login state; the phone keeps it for the watch. */
@RunWith(RobolectricTestRunner.class)
public class CallForwardReceiverTest {

    @Test
    public void loginStateOfTheForwardingServiceIsKept() {
        Context context = RuntimeEnvironment.getApplication();
        Intent login = new Intent(CallForwardReceiver.TSHARE_LOGIN_STATE).putExtra("login_state", 1);
        new CallForwardReceiver().onReceive(context, login);
        assertEquals(1, Settings.System.getInt(context, "tshare_login_state", 0));

        Intent logout = new Intent(CallForwardReceiver.TSHARE_LOGIN_STATE).putExtra("login_state", 0);
        new CallForwardReceiver().onReceive(context, logout);
        assertEquals(0, Settings.System.getInt(context, "tshare_login_state", -1));
    }
}
