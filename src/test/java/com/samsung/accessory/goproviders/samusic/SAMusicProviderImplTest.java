package com.samsung.accessory.goproviders.samusic;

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

/** G7: the watch asks the music remote for the phone; the media session controller answers. */
@RunWith(RobolectricTestRunner.class)
public class SAMusicProviderImplTest {
    private static final String AGENT = "/accessory/music";

    @After
    public void tearDown() {
        Watch.reset();
    }

    @Test
    public void watchRequestGetsItsReply() throws Exception {
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:02", "Galaxy Watch (0002)", "SM-R800");
        watch.connect(RuntimeEnvironment.getApplication(), AGENT);
        AgentThreads.idle();

        watch.send(AGENT, 1, "{\"msgId\":\"music-devicename-req\"}");
        AgentThreads.idle();

        JSONObject reply = null;
        List<Watch.Packet> sent = watch.sent(AGENT);
        for (Watch.Packet packet : sent) {
            JSONObject json = new JSONObject(packet.text());
            if ("music-devicename-rsp".equals(json.optString("msgId"))) {
                reply = json;
            }
        }
        assertTrue("no music-devicename-rsp in " + sent, reply != null);
        assertEquals("success", reply.getString("result"));
    }
}
