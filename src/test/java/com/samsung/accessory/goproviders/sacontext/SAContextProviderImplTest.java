package com.samsung.accessory.goproviders.sacontext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.samsung.android.sdk.accessory.AgentThreads;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** G4: the watch registers for the smart relay motion, or opens a web page on the phone; the phone confirms. */
@RunWith(RobolectricTestRunner.class)
public class SAContextProviderImplTest {
    private static final String AGENT = "/accessory/context";

    /** The watch connects to the agent and sends one request; returns the phone's reply with that msgId. */
    private static JSONObject ask(String request, String replyId) throws Exception {
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:02", "Galaxy Watch (0002)", "SM-R800");
        watch.connect(RuntimeEnvironment.getApplication(), AGENT);
        AgentThreads.idle();

        watch.send(AGENT, 100, request);
        AgentThreads.idle();

        JSONObject reply = null;
        List<Watch.Packet> sent = watch.sent(AGENT);
        for (Watch.Packet packet : sent) {
            JSONObject json = new JSONObject(packet.text());
            if (replyId.equals(json.optString("msgId"))) {
                reply = json;
            }
        }
        assertTrue("no " + replyId + " in " + sent, reply != null);
        return reply;
    }

    @After
    public void tearDown() {
        Watch.reset();
    }

    @Test
    public void watchRequestGetsItsReply() throws Exception {
        JSONObject reply = ask("{\"msgId\":\"context-registermotion-req\",\"events\":[\"motion-smart-relay\"],\"timeout\":0}",
                "context_registermotion-rsp");
        assertEquals("success", reply.getString("result"));
    }

    @Test
    public void watchOpensWebPageOnPhone() throws Exception {
        JSONObject reply = ask("{\"msgId\":\"context-websearch-req\",\"url\":\"www.example.com/news\"}",
                "context-websearch-rsp");

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.example.com/news", opened.getDataString());
        assertEquals("success", reply.getString("result"));
    }
}
