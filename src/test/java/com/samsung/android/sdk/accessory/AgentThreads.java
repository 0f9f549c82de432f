package com.samsung.android.sdk.accessory;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: runs what the main looper and the accessory framework's agent threads
 * ("SAAgent:<name>", see SAAgentV2) have queued, until a round leaves the main looper quiet.
 */
public final class AgentThreads {
    private AgentThreads() {
    }

    public static void idle() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                Thread thread = looper.getThread();
                if (thread.getName().startsWith("SAAgent:") && thread.isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            if (round > 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
        }
    }
}
