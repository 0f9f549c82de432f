package com.samsung.accessory.goproviders.sacontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.samsung.android.hostmanager.service.HostManager;
import com.samsung.android.sdk.accessory.AgentThreads;
import com.samsung.android.sdk.accessory.Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** G2: the watch connects to the contacts agent, asks for its features and for the first contacts sync. */
@RunWith(RobolectricTestRunner.class)
public class SAContactB2ContactProviderImplTest {
    private static final String AGENT = "/accessory/contacts";
    private Watch watch;

    @Before
    public void connect() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.READ_CALL_LOG");
        // the agent binds the app's own HostManager service for its ICHostManager binder
        Intent bind = new Intent("com.samsung.android.hostmanager.service.ICHostManager").setPackage(app.getPackageName());
        IBinder binder = Robolectric.buildService(HostManager.class).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, HostManager.class), binder);

        watch = Watch.attach("AA:BB:CC:DD:EE:02", "Galaxy Watch (0002)", "SM-R800");
        watch.connect(app, AGENT);
        AgentThreads.idle();
    }

    @After
    public void tearDown() {
        Watch.reset();
    }

    @Test
    public void watchRequestGetsItsReply() throws Exception {
        watch.send(AGENT, 109, "{\"msgId\":\"contacts-getfeature-req\",\"requestId\":\"r1\",\"version\":\"2.0\",\"feature\":\"[]\"}");
        AgentThreads.idle();

        JSONObject reply = null;
        List<Watch.Packet> sent = watch.sent(AGENT);
        for (Watch.Packet packet : sent) {
            if (packet.text().contains("contacts-getfeature-rsp")) {
                reply = new JSONObject(packet.text());
            }
        }
        assertTrue("no contacts-getfeature-rsp in " + sent, reply != null);
        assertEquals("r1", reply.getString("requestId"));
        assertEquals("success", reply.getString("result"));
    }

    @Test
    public void initialSyncSendsTheContactsFile() throws Exception {
        watch.send(AGENT, 109, "Request_Initial_Sync_Contact");
        // the contacts model is built on the agent's own thread, then sent by file transfer
        for (int i = 0; i < 100 && watch.receivedFiles().isEmpty(); i++) {
            AgentThreads.idle();
            Thread.sleep(50);
        }
        assertTrue(watch.sent(AGENT).toString().contains("Response_Initial_Sync_Contact"));
        File file = watch.receivedFiles().get(0);
        assertTrue(file.getName().startsWith("SAContactJSONFile"));
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(0, json.getJSONObject("insert").getInt("number_of_raw_contacts"));
        assertEquals("1:1", json.getJSONObject("meta_data").getString("file_index"));
    }
}
