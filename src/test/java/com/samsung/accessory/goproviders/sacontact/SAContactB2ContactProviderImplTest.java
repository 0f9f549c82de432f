package com.samsung.accessory.goproviders.sacontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** G2: the watch asks which contact features the phone offers; the phone answers with its version and features. */
@RunWith(RobolectricTestRunner.class)
public class SAContactB2ContactProviderImplTest {
    private static final String AGENT = SAContactB2ContactProviderImpl.class.getName();

    @After
    public void tearDown() {
        Watch.reset();
    }

    @Test
    public void watchRequestGetsItsReply() throws Exception {
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:02", "Galaxy Watch (0002)", "SM-R800");
        watch.connect(RuntimeEnvironment.getApplication(), AGENT);
        shadowOf(Looper.getMainLooper()).idle();

        watch.send(AGENT, 109, "{\"msgId\":\"contacts-getfeature-req\",\"requestId\":\"r1\",\"version\":\"2.0\",\"feature\":\"[]\"}");
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject reply = null;
        List<Watch.Packet> sent = watch.sent(AGENT);
        for (Watch.Packet packet : sent) {
            JSONObject json = new JSONObject(packet.text());
            if ("contacts-getfeature-rsp".equals(json.optString("msgId"))) {
                reply = json;
            }
        }
        assertTrue("no contacts-getfeature-rsp in " + sent, reply != null);
        assertEquals("r1", reply.getString("requestId"));
        assertEquals("success", reply.getString("result"));
    }
}
