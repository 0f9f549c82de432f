package com.samsung.android.gearoplugin.activity.accountlinking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.samsung.android.gearoplugin.activity.AccountApp;
import com.samsung.android.gearoplugin.activity.PairedWatch;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;


/**
 * The watch asks to link its account; the account app (its stand-in) gives an auth code, the
 * linking screen opens with it and the auth server the account app named, and the watch gets both.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLinkingActivityTest {

    @Test
    public void linkRequestOfTheWatchIsAnsweredWithTheAccountAppsCodeAndServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountApp.signedIn(app, "user@example.com");
        PairedWatch watch = PairedWatch.connect(app);

        watch.send(new JSONObject().put("msgId", "mgr_samsung_account_link_req"));
        // The account requests of the handshake hold the account app's queue for its 30 s pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Intent linking = null;
        for (int i = 0; i < 40 && linking == null; i++) {
            Thread.sleep(50);
            watch.idle();
            linking = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("com.samsung.android.gearOplugin.ACTION_LAUNCH_LINKING", linking.getAction());
        assertTrue(app.getPackageManager().queryIntentActivities(linking, 0).size() > 0);
        String code = linking.getBundleExtra("EXTRA_AUTH_REQUEST").getString("ACCOUNTLINKING_AUTH_CODE_KEY");
        assertEquals(AccountApp.AUTH_SERVER,
                linking.getBundleExtra("EXTRA_AUTH_REQUEST").getString("ACCOUNTLINKING_AUTH_SERVER_URL_KEY"));

        assertTrue(Robolectric.buildActivity(AccountLinkingActivity.class, linking).setup().get().isFinishing());
        JSONObject answer = watch.received("mgr_samsung_account_link_res").get(0);
        assertFalse(code.isEmpty());
        assertEquals(code, answer.getString("authcode"));
        assertEquals(AccountApp.AUTH_SERVER, answer.getString("authURL"));
    }
}
