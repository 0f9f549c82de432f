/*
 * Replays eSIM work that was saved for after the device is unlocked, triggered by boot broadcasts.
 * A locked boot is only logged. On a full boot it looks up the connected "Gear" device id, reads
 * each stored task name with its stored value, and dispatches it. The dispatch can set the primary
 * IMSI device, notify the JSON receiver of a reconnect when the stored id matches the connected
 * device, or re-send a SIM state change to the call-forward receiver. Afterwards every stored task
 * is cleared.
 */
package com.samsung.android.hostmanager.eSimManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.hostmanager.callforward.CallForwardSimChangedReceiver;
import com.samsung.android.hostmanager.eSimManager.log.EsimLog;
import com.samsung.android.hostmanager.jsoncontroller.ESimJSONReceiver;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;

public class EsimAndroidActionReceiver extends BroadcastReceiver {
    private static final String TAG = EsimAndroidActionReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        EsimLog.i(TAG, "onReceive() - action : " + action);
        // getAction can return null, and a switch on a null String throws NullPointerException, so
        // the method returns before the switch.
        if (null == action) {
            return;
        }

        switch (action) {
            case Intent.ACTION_LOCKED_BOOT_COMPLETED:
                handleLockedBootCompleted(context);
                break;
            case Intent.ACTION_BOOT_COMPLETED:
                handleBootCompleted(context);
                break;
            default:
                break;
        }
    }

    /**
     * Only logs, so stored tasks stay in place until ACTION_BOOT_COMPLETED arrives after the user
     * unlocks.
     */
    private void handleLockedBootCompleted(Context context) {
        EsimLog.i(TAG, "handleLockeBootCompleted()");
    }

    private void handleBootCompleted(Context context) {
        EsimLog.i(TAG, "handleBootCompleted()");
        WearableDeviceFactory wearableDeviceFactory = WearableDeviceFactory.getInstance();
        // The id may be null when no such device is connected. In that case the reconnect task
        // falls to the mismatch branch, because equalsIgnoreCase(null) returns false.
        String deviceAddress = wearableDeviceFactory.getConnectedDeviceIdByType("Gear");
        handlePendingTasks(context, deviceAddress);
    }

    private void handlePendingTasks(Context context, String deviceAddress) {
        EsimLog.i(TAG, "handlePendingTasks()");
        String[] tasks = EsimUtil.getTasksAfterUnlocked(context);
        for (String task : tasks) {
            // Null entries in the stored task array are skipped rather than reaching the switch,
            // which would throw on null.
            if (task == null) {
                continue;
            }

            String value = EsimUtil.getTaskValueAfterUnlocked(context, task);
            EsimLog.d(TAG, "handlePendingTasks() - found task : " + task + ", value : " + value);
            switch (task) {
                case "task_set_imsi_primary":
                    EsimUtil.setImsiPrimaryDevice(context);
                    break;
                case "task_reconnect_process":
                    if (value != null) {
                        // The comparison ignores letter case, so an id stored in a different case
                        // still counts as a match.
                        if (value.equalsIgnoreCase(deviceAddress)) {
                            ESimJSONReceiver.getInstance().onWearableConnected(deviceAddress);
                        } else {
                            EsimLog.e(TAG, "handlePendingTasks() - TASK_RECONNECT: value " + value + " is not matched from deviceid : " + deviceAddress);
                        }
                    }
                    break;
                case "task_sim_changed":
                    if (value != null) {
                        // The explicit intent reaches only CallForwardSimChangedReceiver, not a
                        // system-wide SIM broadcast. The stored value travels in the "ss" extra.
                        Intent simIntent = new Intent(context, CallForwardSimChangedReceiver.class);
                        simIntent.setAction("android.intent.action.SIM_STATE_CHANGED");
                        simIntent.putExtra("ss", value);
                        context.sendBroadcast(simIntent);
                    }
                    break;
                default:
                    break;
            }
        }

        // Runs once after the loop whatever each task did. A task that failed to match, or an
        // unknown task name, is dropped and not kept for a later boot.
        EsimUtil.clearTasksAfterUnlocked(context);
    }
}
