package com.samsung.accessory.saproviders.sacalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.samsung.android.sdk.accessory.AgentThreads;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** S2: the watch's calendar asks for the snapshot sequence and moves its window. */
@RunWith(RobolectricTestRunner.class)
public class SACalendarProviderImplTest {
    private static final String AGENT = "/accessory/calendar";

    private Watch watch;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        watch = Watch.attach("AA:BB:CC:DD:EE:22", "Galaxy Watch (0022)", "SM-R800");
        watch.connect(app, AGENT);
        AgentThreads.idle();
        assertNotNull(watch.socket(AGENT));
    }

    @After
    public void tearDown() {
        Watch.reset();
    }

    private JSONObject exchange(JSONObject request) throws Exception {
        watch.clearSent();
        watch.send(AGENT, 101, request.toString());
        AgentThreads.idle();
        List<Watch.Packet> sent = watch.sent(AGENT);
        assertEquals(1, sent.size());
        return new JSONObject(sent.get(0).text());
    }

    @Test
    public void sequenceRequestIsAnsweredWithTheStoredSequence() throws Exception {
        JSONObject rsp = exchange(new JSONObject().put("msgId", "calendar-sequence-req"));
        assertEquals("calendar-sequence-rsp", rsp.getString("msgId"));
        assertEquals(-1L, rsp.getLong("sequence"));
    }

    @Test
    public void dateChangeBeforeAnyListIsRefused() throws Exception {
        JSONObject rsp = exchange(new JSONObject().put("msgId", "calendar-datechanged-req")
                .put("startTime", 0L).put("endTime", 86400000L));
        assertEquals("calendar-datechanged-rsp", rsp.getString("msgId"));
        assertEquals("failure", rsp.getString("result"));
    }
}
