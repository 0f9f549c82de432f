package com.samsung.accessory.goproviders.safindmyphone;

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

/** G5: the watch asks for the phone number of its phone; the phone answers. */
@RunWith(RobolectricTestRunner.class)
public class SAFindMyPhoneProviderServiceImplTest {
    private static final String AGENT = "/accessory/findmyphone";

    @After
    public void tearDown() {
        Watch.reset();
    }

    @Test
    public void watchRequestGetsItsReply() throws Exception {
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:02", "Galaxy Watch (0002)", "SM-R800");
        watch.connect(RuntimeEnvironment.getApplication(), AGENT);
        AgentThreads.idle();

        watch.send(AGENT, 103, "{\"msgId\":\"mgr_fmd_host_number_req\"}");
        AgentThreads.idle();

        JSONObject reply = null;
        List<Watch.Packet> sent = watch.sent(AGENT);
        for (Watch.Packet packet : sent) {
            JSONObject json = new JSONObject(packet.text());
            if ("mgr_fmd_host_number_res".equals(json.optString("msgId"))) {
                reply = json;
            }
        }
        assertTrue("no mgr_fmd_host_number_res in " + sent, reply != null);
        assertTrue(reply.has("hostNumber"));
    }
}
