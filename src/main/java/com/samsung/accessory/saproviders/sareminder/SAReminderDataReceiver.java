/*
 * Copies the broadcast's action, message id, JSON file uri and sequence number into a
 * PersistableBundle. The rep_data bytes are written to a cache file, and only the file's path goes
 * into the bundle. It then asks SAAgentV2 for the reminder agent and, once the agent is available,
 * passes the bundle to its onStartCommand.
 */
package com.samsung.accessory.saproviders.sareminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import com.samsung.accessory.saproviders.sareminder.contract.SAIntentContract.Extra;
import com.samsung.accessory.saproviders.sareminder.utils.SAJsonUtils;
import com.samsung.accessory.saproviders.sareminder.utils.SALog;
import com.samsung.android.sdk.accessory.SAAgentV2;

/**
 * Takes the reminder app's DEVICE_DATA_RECEIVED broadcast and hands it to the reminder agent's
 * onStartCommand, which sends it on to the watch. The message bytes (rep_data) go through the
 * cache file the agent reads back (rep_data_path).
 */
public class SAReminderDataReceiver extends BroadcastReceiver {
    private static final String TAG = SAReminderDataReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        SALog.d(TAG, "onReceive : " + intent.getAction());
        // A PersistableBundle cannot hold a byte array, which is why the rep_data bytes travel as
        // a file path instead.
        final PersistableBundle bundle = new PersistableBundle();
        bundle.putString("action", intent.getAction());
        bundle.putString(Extra.MSG_ID, intent.getStringExtra(Extra.MSG_ID));
        bundle.putString("json_file_uri", intent.getStringExtra("json_file_uri"));
        bundle.putString(Extra.REP_DATA_PATH,
                SAJsonUtils.writeRepDataToCache(context, intent.getByteArrayExtra(Extra.REP_DATA)));
        // A broadcast without a sequence number passes 0.
        bundle.putInt(Extra.SEQUENCE_NUMBER, intent.getIntExtra(Extra.SEQUENCE_NUMBER, 0));
        // The callback may run after onReceive has returned, so the bundle is captured as final
        // and the application context is used rather than the receiver's context.
        SAAgentV2.requestAgent(context.getApplicationContext(), SAReminderProviderImpl.class.getName(),
                new SAAgentV2.RequestAgentCallback() {
                    @Override
                    public void onAgentAvailable(SAAgentV2 agent) {
                        ((SAReminderProviderImpl) agent).onStartCommand(bundle, 0, 0);
                    }

                    // On error the request is only logged; the bundle is dropped and the cache
                    // file written above is left as it is.
                    @Override
                    public void onError(int errorCode, String message) {
                        SALog.e(TAG, "requestAgent error " + errorCode + " " + message);
                    }
                });
    }
}
