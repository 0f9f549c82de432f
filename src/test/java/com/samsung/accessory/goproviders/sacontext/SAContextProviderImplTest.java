package com.samsung.accessory.goproviders.sacontext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.samsung.android.sdk.accessory.AgentThreads;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** G4: the watch registers for the smart relay motion; the phone confirms. */
@RunWith(RobolectricTestRunner.class)
public class SAContextProviderImplTest {
    private static final String AGENT = "/accessory/context";

    @After
    public void tearDown() {
        Watch.reset();
    }

    @Test
    public void watchRequestGetsItsReply() throws Exception {
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:02", "Galaxy Watch (0002)", "SM-R800");
        watch.connect(RuntimeEnvironment.getApplication(), AGENT);
        AgentThreads.idle();

        watch.send(AGENT, 100, "{\"msgId\":\"context-registermotion-req\",\"events\":[\"motion-smart-relay\"],\"timeout\":0}");
        AgentThreads.idle();

        JSONObject reply = null;
        List<Watch.Packet> sent = watch.sent(AGENT);
        for (Watch.Packet packet : sent) {
            JSONObject json = new JSONObject(packet.text());
            if ("context_registermotion-rsp".equals(json.optString("msgId"))) {
                reply = json;
            }
        }
        assertTrue("no context_registermotion-rsp in " + sent, reply != null);
        assertEquals("success", reply.getString("result"));
    }
}
