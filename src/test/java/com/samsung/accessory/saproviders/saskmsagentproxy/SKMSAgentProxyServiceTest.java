package com.samsung.accessory.saproviders.saskmsagentproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.sdk.accessory.AgentThreads;
import com.samsung.android.sdk.accessory.Watch;

import com.skms.android.agent.SKMSAgentProxy;
import com.skms.android.agent.SKMSProxyData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** A key-management client binds the proxy and sends commands; the watch's agent answers them. */
@RunWith(RobolectricTestRunner.class)
public class SKMSAgentProxyServiceTest {

    @After
    public void tearDown() {
        Watch.reset();
    }

    private SKMSAgentProxyService service;

    private SKMSAgentProxy bind(String action) {
        service = Robolectric.buildService(SKMSAgentProxyService.class).create().get();
        IBinder binder = service.onBind(new Intent(action));
        return binder == null ? null : SKMSAgentProxy.Stub.asInterface(binder);
    }

    /**
     * A client asks for the watch's memory (command 104) on a binder thread of its own, where the
     * proxy waits for the watch; returns once the request reached the watch.
     */
    private Thread askMemory(Watch watch, AtomicReference<String> result) throws Exception {
        SKMSAgentProxy proxy = bind(SKMSAgentProxyService.class.getName());
        SKMSProxyData data = new SKMSProxyData();
        data.mCmd = 104;
        Thread client = new Thread(() -> {
            try {
                result.set(proxy.jobExecutorManager(data));
            } catch (RemoteException e) {
                result.set(e.toString());
            }
        });
        client.start();
        for (int i = 0; i < 100 && watch.sent("/accessory/skmsagent").isEmpty(); i++) {
            AgentThreads.idle();
            Thread.sleep(20);
        }
        return client;
    }

    @Test
    public void memoryQueryIsAnsweredByTheWatchsKeyManagementAgent() throws Exception {
        String skms = "/accessory/skmsagent";
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:07", "Galaxy Watch (EE07)", "SM-R800");
        AtomicReference<String> result = new AtomicReference<>();
        Thread client = askMemory(watch, result);
        // the request the phone's agent sent over the connection it opened: command 104 in hex
        assertEquals("68", new JSONObject(watch.sent(skms).get(0).text()).getString("Cmd"));

        watch.send(skms, 991, "{\"MemoryInfo\":\"free=8192\"}");
        // the connection is closed after the answer; the proxy returns at once (not after its 120 s wait)
        for (int i = 0; i < 100 && client.isAlive(); i++) {
            AgentThreads.idle();
            Thread.sleep(20);
        }
        assertFalse(client.isAlive());
        assertEquals("free=8192", result.get());
        assertFalse(watch.socket(skms).isConnected());
    }

    @Test
    public void requestPendingWhenTheWatchDetachesIsSentAgainOnceItIsBack() throws Exception {
        String skms = "/accessory/skmsagent";
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:07", "Galaxy Watch (EE07)", "SM-R800");
        AtomicReference<String> result = new AtomicReference<>();
        Thread client = askMemory(watch, result);
        // the link drops and comes back; the accessory framework announces both
        watch.detach();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SapClient.SAP_ACTION_DETACHED));
        AgentThreads.idle();
        watch.reattach();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SapClient.SAP_ACTION_ATTACHED));
        for (int i = 0; i < 100 && watch.sent(skms).size() < 2; i++) {
            AgentThreads.idle();
            Thread.sleep(20);
        }
        assertEquals(2, watch.sent(skms).size());
        assertEquals("68", new JSONObject(watch.sent(skms).get(1).text()).getString("Cmd"));

        watch.send(skms, 991, "{\"MemoryInfo\":\"free=4096\"}");
        for (int i = 0; i < 100 && client.isAlive(); i++) {
            AgentThreads.idle();
            Thread.sleep(20);
        }
        assertEquals("free=4096", result.get());
    }

    @Test
    public void unbindWhileACommandWaitsForTheWatchEndsTheCommand() throws Exception {
        String skms = "/accessory/skmsagent";
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:07", "Galaxy Watch (EE07)", "SM-R800");
        AtomicReference<String> result = new AtomicReference<>();
        Thread client = askMemory(watch, result);
        assertFalse(watch.sent(skms).isEmpty());

        // The client unbinds before the watch answers; the platform calls onUnbind (on its own
        // thread here, so that a wait in it fails the test instead of hanging it).
        Thread unbind = new Thread(() -> service.onUnbind(new Intent(SKMSAgentProxyService.class.getName())));
        unbind.start();
        for (int i = 0; i < 100 && (unbind.isAlive() || client.isAlive()); i++) {
            AgentThreads.idle();
            Thread.sleep(20);
        }
        assertFalse(unbind.isAlive());
        assertFalse(client.isAlive());
        assertFalse(watch.socket(skms).isConnected());
    }

    @Test
    public void debugOnlyCommandIsRefusedInReleaseBuild() throws Exception {
        SKMSAgentProxy proxy = bind(SKMSAgentProxyService.class.getName());
        SKMSProxyData data = new SKMSProxyData();
        data.mCmd = 501;
        data.mTempString = new String[]{"localhost", "8443"};
        JSONObject result = new JSONObject(proxy.jobExecutorManager(data));
        assertEquals("10000001", result.getString("ReturnCode"));
    }

    @Test
    public void bindWithAnotherActionGetsNoBinder() {
        assertNull(bind("some.other.ACTION"));
    }
}
