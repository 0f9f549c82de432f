/*
 * Registers a listener with the WearableMessageLibManager singleton and checks three outcomes. A
 * RESPONSE reply turns into the result "SUCCESS" and keeps its sequence number, while an ERROR
 * reply carries its body as the result. Two errorMessage calls made while the test holds the
 * socket manager's monitor each end up reported as "CONNECTION_FAILED". A requestMessage call with
 * no health app installed throws. The singleton persists across tests, so each test registers its
 * own listener before it acts.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.wearablemessage;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Replies from the health app reach the listener: errors carry their body as the result. */
@RunWith(RobolectricTestRunner.class)
public class WearableMessageLibManagerTest {
    /**
     * JUnit creates a new test instance for each test, so this list starts empty every time.
     */
    private final List<WearableMessageLibHeader> received = new ArrayList<>();

    @Test
    public void replyIsSuccessAndErrorCarriesItsReason() {
        WearableMessageLibManager manager = WearableMessageLibManager.getInstance();
        // received::add serves as the listener, so every header delivered is appended in order.
        manager.registerListener(RuntimeEnvironment.getApplication(), 1234L, "10019", received::add);

        // The sequence_num of 3 in this reply is expected back from getSequence_num.
        manager.onResult("{\"message\":\"RESPONSE\",\"sequence_num\":3,\"type\":\"DATA\",\"body\":\"{}\"}");
        // The body "NOT_SUPPORTED" is expected to become the result of this error header.
        manager.onResult("{\"message\":\"ERROR\",\"sequence_num\":0,\"type\":\"DATA\",\"body\":\"NOT_SUPPORTED\"}");

        assertEquals(2, received.size());
        assertEquals("SUCCESS", received.get(0).getResult());
        assertEquals(3, received.get(0).getSequence_num());
        assertEquals("NOT_SUPPORTED", received.get(1).getResult());
    }

    @Test
    public void eachMessageWaitingForTheSocketIsReportedWhenItCannotConnect() throws Exception {
        WearableMessageLibManager manager = WearableMessageLibManager.getInstance();
        manager.registerListener(RuntimeEnvironment.getApplication(), 1234L, "10019", received::add);

        // Two messages in quick succession: the socket to the health app reports nothing until both
        // are handed over.
        synchronized (WearableMessageLibSocketManager.getInstance()) {
            // Both calls are made while the test holds the socket manager's monitor.
            manager.errorMessage(RuntimeEnvironment.getApplication(), "wearable", "shealth", "10019", 1.0, "FIRST");
            manager.errorMessage(RuntimeEnvironment.getApplication(), "wearable", "shealth", "10019", 1.0, "SECOND");
        }

        // Failures arrive from another thread, so the test polls up to 50 times at 100 ms, about
        // five seconds in all, until two headers have arrived.
        for (int i = 0; i < 50 && received.size() < 2; i++) {
            Thread.sleep(100);
        }
        // Exactly two headers are expected, one for each message handed over.
        assertEquals(2, received.size());
        assertEquals("CONNECTION_FAILED", received.get(0).getResult());
        assertEquals("CONNECTION_FAILED", received.get(1).getResult());
    }

    @Test(expected = IllegalArgumentException.class)
    public void requestWithoutHealthAppIsRefused() {
        // No health package is installed in the test environment, so the request is expected to be
        // refused with IllegalArgumentException.
        WearableMessageLibManager.getInstance().requestMessage(RuntimeEnvironment.getApplication(), 1,
                "wearable", "shealth", "10019", 1.0, "DATA", "{}");
    }
}
