/*
 * Binds the pay enabling service in Robolectric and calls checkGearEnabler through its AIDL
 * interface with a listener. It then checks the Bundle that the listener received: result code
 * RESULT_OK and "installed" false.
 */
package com.samsung.android.gearoplugin.service.mobilepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.samsung.android.gearoplugin.service.IBundleResultListener;
import com.samsung.android.gearoplugin.service.IPayEnablingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A pay app binds the pay enabling service and asks for the watch's pay enabler; with no pay
 * companion app on the phone the answer is "not installed".
 */
@RunWith(RobolectricTestRunner.class)
public class PayEnablingServiceTest {
    @Test
    public void checkGearEnablerAnswersNotInstalled() throws Exception {
        // Robolectric builds the service and runs onCreate before onBind, which takes an Intent
        // with no action.
        PayEnablingService service = Robolectric.buildService(PayEnablingService.class).create().get();
        IBinder binder = service.onBind(new Intent());
        IPayEnablingService api = IPayEnablingService.Stub.asInterface(binder);
        // The anonymous listener can only capture effectively final locals, so it stores the
        // result in this one-element array.
        final Bundle[] answer = new Bundle[1];

        // The assertions below read answer[0] right after the call, so the listener must already
        // have been called by the time checkGearEnabler returns.
        boolean accepted = api.checkGearEnabler(new IBundleResultListener.Stub() {
            @Override
            public void onResult(Bundle result) {
                answer[0] = result;
            }
        });

        assertTrue(accepted);
        assertNotNull(answer[0]);
        // KEY_RESULT holds a result code, and RESULT_OK means the check itself succeeded, even
        // though the app is not installed.
        assertEquals(EnablerUtil.RESULT_OK, answer[0].getInt(EnablerUtil.KEY_RESULT));
        assertFalse(answer[0].getBoolean("installed"));
    }
}
