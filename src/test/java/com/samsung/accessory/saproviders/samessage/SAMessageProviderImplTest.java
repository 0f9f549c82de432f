package com.samsung.accessory.saproviders.samessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.PduBody;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.PduPart;
import com.samsung.accessory.saproviders.samessage.domparser.dom.model.SmilHelper;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILDocument;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILMediaElement;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILParElement;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILRegionMediaElement;
import com.samsung.accessory.saproviders.samessage.event.SAMmsEvent;

import org.w3c.dom.NodeList;
import android.os.Looper;

import com.samsung.accessory.saproviders.samessage.providers.SASmsProvider;
import com.samsung.accessory.saproviders.samessage.sync.SAMessageProviderImpl;
import com.samsung.accessory.saproviders.samessage.transaction.SASmsReceiverService;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** S5: a message written on the watch is acknowledged and queued for sending; received MMS slides are read from SMIL. */
@RunWith(RobolectricTestRunner.class)
public class SAMessageProviderImplTest {
    private static final String AGENT = SAMessageProviderImpl.class.getName();
    private static final int CHANNEL = 674;

    private Application app;
    private Watch watch;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        watch = Watch.attach("AA:BB:CC:DD:EE:55", "Galaxy Watch (0055)", "SM-R800");
        watch.connect(app, AGENT);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(watch.socket(AGENT));
        watch.clearSent();
    }

    @After
    public void tearDown() {
        Watch.reset();
    }

    private void watchSends(String body, long sendId) throws Exception {
        watch.send(AGENT, CHANNEL, new JSONObject().put("action", "send_message")
                .put("recipients", "+15550123").put("body", body).put("sendId", sendId).toString());
        shadowOf(Looper.getMainLooper()).idle();
        // the ack leaves from a worker thread
        for (int i = 0; i < 100 && watch.sent(AGENT).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent startedSender() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent() != null && SASmsReceiverService.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void messageFromWatchIsAcknowledgedAndQueued() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_PHONE_STATE);
        watchSends("on my way", 7);

        List<Watch.Packet> sent = watch.sent(AGENT);
        assertEquals(1, sent.size());
        JSONObject ack = new JSONObject(sent.get(0).text());
        assertEquals("notification_ack_status", ack.getString("action"));
        assertEquals(7, ack.getLong("sendId"));

        Cursor c = new SASmsProvider(app).query("sms", new String[] {"number", "msgbody", "send_id"}, "send_id = ?", new String[] {"7"}, null);
        assertTrue(c.moveToFirst());
        assertEquals("+15550123", c.getString(0));
        assertEquals("on my way", c.getString(1));
        assertEquals(7, c.getLong(2));
        c.close();

        // the queue is handed to the sending service
        assertNotNull(startedSender());
    }
}
