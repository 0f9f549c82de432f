package com.samsung.accessory.saproviders.samessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.samsung.accessory.saproviders.samessage.sync.SAMessageProviderImpl;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** S5: the watch's message requests reach the message provider and are answered. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = SAMessageProviderImplTest.App.class)
public class SAMessageProviderImplTest {
    public static class App extends Application {
        @Override public void onCreate() { super.onCreate(); com.samsung.accessory.saproviders.SAProvidersApp.init(this); }
    }

    private static final String AGENT = SAMessageProviderImpl.class.getName();

    private Application app;
    private Watch watch;

    @Before
    public void setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        watch = Watch.attach("AA:BB:CC:DD:EE:55", "Galaxy Watch (0055)", "SM-R800");
        watch.connect(app, AGENT);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(watch.socket(AGENT));
    }

    @After
    public void tearDown() {
        Watch.reset();
    }

    @Test
    public void smoke() throws Exception {
        watch.clearSent();
        watch.send(AGENT, 674, new JSONObject().put("action", "default_sms_application_request").toString());
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        List<Watch.Packet> sent = watch.sent(AGENT);
        for (Watch.Packet p : sent) System.out.println("SENT " + p);
    }
}
