/*
 * Checks PushService, whose registration id lives in the preferences written through
 * PushServicePrefUtil. The first test stores an id directly. The second sets only a country code
 * and checks that GCM is reported as unsupported. The third connects a watch with push support and
 * sends an app list with a push-privileged app, then the sync-init response. It then waits for a
 * start request to the push client, runs the client by hand and follows the id to the watch.
 */
package com.samsung.android.hostmanager.pushService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.gearoplugin.activity.PairedWatch;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.push.PushClientApp;

/**
 * On a phone without Play services the push client app (its stand-in) registers the app for
 * the watch and the registration id reaches the watch; an id kept on the phone is reused.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    @Test
    public void storedRegistrationIdIsSentAgain() {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh run starts with no stored id, so there is nothing to send.
        assertFalse(PushService.isRegistered());
        assertFalse(PushService.sendRegIDIfExists(context));

        // Writing the preference alone makes the service count as registered; no registration call
        // is involved.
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

    @Test
    public void registrationIdOfThePushClientReachesTheWatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushClientApp client = new PushClientApp();
        PairedWatch watch = PairedWatch.connect(app, "support.push");
        // PushPrivilege true marks the listed app as one that needs a registration id.
        watch.send(new JSONObject().put("msgId", "mgr_apps_info_res").put("deviceid", PairedWatch.ADDRESS)
                .put("wapplist", "<WApps><item><AppName>Chat</AppName><PackageName>com.example.chat</PackageName>"
                        + "<ClassName>com.example.chat</ClassName><PushPrivilege>true</PushPrivilege>"
                        + "<IsRemovable>true</IsRemovable></item></WApps>"));
        watch.send(new JSONObject().put("msgId", "mgr_sync_init_setting_res").put("deviceid", PairedWatch.ADDRESS));

        // Polls up to 40 times, with a 50 ms sleep and a watch idle each time, and keeps the last
        // started service whose action matches.
        Intent request = null;
        for (int i = 0; i < 40 && request == null; i++) {
            Thread.sleep(50);
            watch.idle();
            for (Intent started : shadowOf(app).getAllStartedServices()) {
                request = PushClientApp.ACTION.equals(started.getAction()) ? started : request;
            }
        }
        assertEquals(PushClientApp.PACKAGE, request.getPackage());
        // The test only records started services, so the client's handling of the request is
        // called directly.
        client.onStartCommand(app, request);
        watch.idle();

        JSONObject sent = watch.received("mgr_push_gm_reg_id_req").get(0);
        // The expected id is the one the client made for the appId carried in the request.
        assertEquals(client.registrationId(request.getStringExtra("appId")), sent.getString("gmRegistrationId"));
        // The same id is kept on the phone, so a later sendRegIDIfExists can send it again.
        assertEquals(sent.getString("gmRegistrationId"), PushService.getRegistrationId());
    }
}
