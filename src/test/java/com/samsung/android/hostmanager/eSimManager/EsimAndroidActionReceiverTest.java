/*
 * Covers a SIM state change that was queued as a task while the phone was locked. The test stores
 * the task, sends ACTION_BOOT_COMPLETED and runs the main looper. It then checks that an explicit
 * SIM_STATE_CHANGED broadcast carried the state to CallForwardSimChangedReceiver, and that the
 * task queue is left empty.
 */
package com.samsung.android.hostmanager.eSimManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A SIM change seen while the phone was still locked is kept as a task and handed to the
 * call forwarding SIM receiver, with its state, once the phone has booted.
 */
@RunWith(RobolectricTestRunner.class)
public class EsimAndroidActionReceiverTest {

    @Test
    public void simChangeWaitingForUnlockIsReplayedAfterBoot() {
        Context context = RuntimeEnvironment.getApplication();
        // Queues the "task_sim_changed" task with state "READY" until the phone is unlocked.
        EsimUtil.addTaskAfterUnlocked(context, "task_sim_changed", "READY");

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Lets the receivers for boot completed run before the broadcasts are inspected.
        shadowOf(Looper.getMainLooper()).idle();

        Intent replay = null;
        // Scans every broadcast the application sent and keeps the last one addressed explicitly
        // to a class whose name ends in CallForwardSimChangedReceiver.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (sent.getComponent() != null
                    && sent.getComponent().getClassName().endsWith("CallForwardSimChangedReceiver")) {
                replay = sent;
            }
        }
        assertNotNull(replay);
        assertEquals("android.intent.action.SIM_STATE_CHANGED", replay.getAction());
        // The queued state "READY" travels in the extra named "ss".
        assertEquals("READY", replay.getStringExtra("ss"));
        // Replaying the task removes it, so no non-null task is left.
        assertEquals(0, countTasks(context));
    }

    /**
     * Counts the non-null entries in the queued task list; null entries are skipped.
     */
    private static int countTasks(Context context) {
        int n = 0;
        for (String task : EsimUtil.getTasksAfterUnlocked(context)) {
            if (task != null) {
                n++;
            }
        }
        return n;
    }
}
