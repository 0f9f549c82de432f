package com.samsung.accessory.goproviders.savoicerecorder;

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

/** G10: the watch asks whether voice memos are sent automatically; the phone answers with its setting (off). */
@RunWith(RobolectricTestRunner.class)
public class SAVoiceRecorderProviderImplTest {
    private static final String AGENT = "/accessory/voicememo";

    @After
    public void tearDown() {
        Watch.reset();
    }

    @Test
    public void watchRequestGetsItsReply() throws Exception {
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:02", "Galaxy Watch (0002)", "SM-R800");
        watch.connect(RuntimeEnvironment.getApplication(), AGENT);
        AgentThreads.idle();

        watch.send(AGENT, 2738, "{\"msgId\":\"voicememo-autotransfer-req\"}");
        AgentThreads.idle();

        JSONObject reply = null;
        List<Watch.Packet> sent = watch.sent(AGENT);
        for (Watch.Packet packet : sent) {
            JSONObject json = new JSONObject(packet.text());
            if ("voicememo-autotransfer-rsp".equals(json.optString("msgId"))) {
                reply = json;
            }
        }
        assertTrue("no voicememo-autotransfer-rsp in " + sent, reply != null);
        assertEquals(0, reply.getInt("state"));
    }
}
