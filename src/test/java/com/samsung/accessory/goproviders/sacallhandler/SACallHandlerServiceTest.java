package com.samsung.accessory.goproviders.sacallhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;


import com.samsung.android.sdk.accessory.AgentThreads;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** G1: the watch asks the phone to dial a number; the phone starts the call. */
@RunWith(RobolectricTestRunner.class)
public class SACallHandlerServiceTest {
    private static final String AGENT = "/accessory/callhandler";

    @After
    public void tearDown() {
        Watch.reset();
    }

    @Test
    public void requestCallFromWatchStartsTheCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:01", "Galaxy Watch (0001)", "SM-R800");
        watch.connect(app, AGENT);
        AgentThreads.idle();
        assertNotNull(watch.socket(AGENT));

        watch.send(AGENT, 104, new JSONObject().put("identifier", "identifier_request_call")
                .put("request_call_number", "0123456789").toString());
        AgentThreads.idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_CALL, started.getAction());
        assertEquals("tel:0123456789", started.getData().toString());
    }
}
