/*
 * Handles a wearable's cancel request by parsing the JSON text into a CancelRequestMessage and
 * letting its reason string pick the reaction. A "cooldown" or "charging-end" reason calls
 * ServiceSendUtils.cancel first and then announces the stop, while "no-space" only sends the
 * low-memory dialog broadcast. Any other reason, or JSON that fails to parse, changes nothing.
 */
package com.samsung.accessory.goproviders.samusictransfer.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.samsung.accessory.goproviders.samusictransfer.dialog.message.GearMessageFactory;
import com.samsung.accessory.goproviders.samusictransfer.service.message.CancelRequestMessage;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import org.json.JSONException;

class CancelRequestReceiver implements MessageManager.MessageReceiver {

    private final static String TAG = CancelRequestReceiver.class.getSimpleName();

    private final Context mContext;

    public CancelRequestReceiver(Context context) {
        mContext = context;
    }

    @Override
    @NonNull
    public String getMessageId() {
        // Fixed id this receiver reports to MessageManager.
        return "musictransfer-cancel-req";
    }

    @Override
    public void onReceive(MessageManager manager, String message) {
        iLog.d(TAG, "onReceive - message :" + message);
        CancelRequestMessage req = new CancelRequestMessage();
        try {
            req.fromJSON(message);
            String reason = req.getReason();


            // Calling equalsIgnoreCase on the literal ignores case and lets a null reason fall
            // through all three branches without throwing.
            if("cooldown".equalsIgnoreCase(reason)) {
                /*
                    When transmission issue occurs on wearable, provide
                    an explanation of issue. Transmission is stopped
                 */
                ServiceSendUtils.cancel(mContext);

                // Goes through LocalBroadcastManager, so only receivers registered in this app's
                // process get the cool-down dialog request, with COOL_DOWN as its result code.
                Intent intent = new Intent("com.samsung.accessory.goproviders.samusictransfer.action_cool_down_dialog");
                Bundle bundle = new Bundle();
                bundle.putInt("extra_result_code", GearMessageFactory.ResultCode.COOL_DOWN);
                intent.putExtras(bundle);

                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            } else if("charging-end".equalsIgnoreCase(reason)) {
                ServiceSendUtils.cancel(mContext);


                Intent intent = new Intent("samusictransfer_FINISHED");
                // Unlike the other two branches, the finish notice is sent through BroadcastHelper
                // rather than the local broadcast manager.
                BroadcastHelper.sendBroadcast(mContext, intent);
            } else if("no-space".equalsIgnoreCase(reason)) {
                Intent low_memory_Intent = new Intent("com.samsung.accessory.goproviders.samusictransfer.action_show_low_memory_auto_dialog");
                Bundle bundle = new Bundle();
                bundle.putInt("extra_result_code", GearMessageFactory.ResultCode.LOW_MEMORY_MESSAGE);
                low_memory_Intent.putExtras(bundle);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(low_memory_Intent);
            }


        } catch (JSONException e) {
            // A malformed payload is only logged, and no cancel or broadcast has run because
            // parsing comes first.
            e.printStackTrace();
        }
    }

}
