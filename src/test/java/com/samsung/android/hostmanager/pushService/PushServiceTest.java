package com.samsung.android.hostmanager.pushService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** H23: a push registration id kept on the phone is reused instead of registering again. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    @Test
    public void storedRegistrationIdIsSentAgain() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(PushService.isRegistered());
        assertFalse(PushService.sendRegIDIfExists(context));

        PushServicePrefUtil.setPrefGenericValue(context, PushServicePrefUtil.KEY_REG_ID, "reg-123");

        assertTrue(PushService.isRegistered());
        assertEquals("reg-123", PushService.getRegistrationId());
        assertTrue(PushService.sendRegIDIfExists(context));
    }

    @Test
    public void aPhoneWithoutPlayServicesUsesTheOtherPushService() {
        Context context = RuntimeEnvironment.getApplication();
        PushServicePrefUtil.setPrefGenericValue(context, PushServicePrefUtil.KEY_COUNTRY_CODE, "CN");
        assertFalse(PushService.isGCMServiceSupported());
    }
}
