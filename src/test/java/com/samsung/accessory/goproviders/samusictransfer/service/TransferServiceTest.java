package com.samsung.accessory.goproviders.samusictransfer.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.samsung.android.sdk.accessory.AgentThreads;
import com.samsung.android.sdk.accessory.Watch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The transfer agent, once the transfer screen's free-space check has made it connect to the
 * watch, answers each request of the watch once.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferServiceTest {
    private static final String AGENT = "/accessory/musictransfer";

    @After
    public void tearDown() {
        Watch.reset();
    }

    /** Runs the main looper, the agents' threads and the agent's service thread; replies are written on threads of their own. */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            AgentThreads.idle();
            shadowOf(TransferService.ServiceThread.getLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static int answers(Watch watch, String msgId) {
        int count = 0;
        for (Watch.Packet packet : watch.sent(AGENT)) {
            if (packet.text().contains("\"" + msgId + "\"")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void eachRequestIsAnsweredOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Watch watch = Watch.attach("AA:BB:CC:DD:EE:02", "Galaxy Watch (0002)", "SM-R800");
        // the transfer screen asks for the watch's free space: the first ask creates the agent, the
        // next goes out through the connection the agent opens to the watch
        ServiceCommand.getInstance(app).checkFreeSpace();
        idle();
        ServiceCommand.getInstance(app).checkFreeSpace();
        idle();
        assertEquals(1, answers(watch, "musictransfer-available-space-req"));

        watch.send(AGENT, 1001, "{\"msgId\":\"musictransfer-setting-req\"}");
        idle();
        assertEquals(1, answers(watch, "musictransfer-setting-rsp"));

        watch.send(AGENT, 1001, "{\"msgId\":\"musictransfer-setting-req\"}");
        idle();
        assertEquals(2, answers(watch, "musictransfer-setting-rsp"));
    }
}
