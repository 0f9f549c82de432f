/*
 * Drives the context agent end to end through a simulated watch. The watch connects and sends a
 * JSON request, and the test scans the packets the phone sent back for the reply with a given
 * msgId. One test registers for motion; the web-page tests also check the started view intent. In
 * the locked case, the pages are expected to open only after the unlock broadcast. tearDown calls
 * Watch.reset after every test.
 */
package com.samsung.accessory.goproviders.sacontext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;

import com.samsung.android.sdk.accessory.AgentThreads;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The watch registers for the smart relay motion, or opens a web page on the phone; the phone confirms. */
@RunWith(RobolectricTestRunner.class)
public class SAContextProviderImplTest {
    /**
     * One path is used to connect, to send and to read the phone's replies.
     */
    private static final String AGENT = "/accessory/context";

    /** The watch connects to the agent and sends one request; returns the phone's reply with that msgId. */
    private static JSONObject ask(String request, String replyId) throws Exception {
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:02", "Galaxy Watch (0002)", "SM-R800");
        watch.connect(RuntimeEnvironment.getApplication(), AGENT);
        // Each AgentThreads.idle sits between a step and the next step that depends on its result.
        AgentThreads.idle();

        watch.send(AGENT, 100, request);
        AgentThreads.idle();

        JSONObject reply = null;
        List<Watch.Packet> sent = watch.sent(AGENT);
        // Every sent packet is parsed, and the last one whose msgId equals replyId is kept, so an
        // earlier packet with the same id is replaced.
        for (Watch.Packet packet : sent) {
            JSONObject json = new JSONObject(packet.text());
            if (replyId.equals(json.optString("msgId"))) {
                reply = json;
            }
        }
        // When no packet matched, the failure message lists every packet that was sent, which
        // shows what the phone did answer.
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

    /** The watch opens two web pages while the phone is locked; both open once the user unlocks the phone. */
    @Test
    public void webPagesOpenedWhileLockedOpenAfterUnlock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Restricted input mode is set before the watch connects, so both web requests arrive
        // while the phone counts as locked.
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:02", "Galaxy Watch (0002)", "SM-R800");
        watch.connect(app, AGENT);
        AgentThreads.idle();
        watch.send(AGENT, 100, "{\"msgId\":\"context-websearch-req\",\"url\":\"www.example.com/news\"}");
        AgentThreads.idle();
        watch.send(AGENT, 100, "{\"msgId\":\"context-websearch-req\",\"url\":\"www.example.com/weather\"}");
        AgentThreads.idle();

        // Unlocking takes two steps, clearing the input mode and sending USER_PRESENT, and is
        // followed by an idle before the started activities are read.
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(false);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AgentThreads.idle();

        List<String> opened = new ArrayList<>();
        // Takes started activities one by one until getNextStartedActivity returns null,
        // collecting every page that was opened.
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null;
                intent = shadowOf(app).getNextStartedActivity()) {
            opened.add(intent.getDataString());
        }
        // The list is sorted before the comparison, so the test does not depend on which page
        // opened first.
        Collections.sort(opened);
        assertEquals(Arrays.asList("http://www.example.com/news", "http://www.example.com/weather"), opened);
    }
}
