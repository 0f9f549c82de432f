/*
 * Keeps track of how much free storage the peer reports, in megabytes. The constructor registers a
 * receiver for the space response and sends the first space request right away. The receiver
 * parses the JSON reply, converts bytes to megabytes, marks the value as set and saves it to
 * preferences. checkFreeSpace sends a new request only after some reply has arrived and the stored
 * value is still the initial default or zero.
 */
package com.samsung.accessory.goproviders.samusictransfer.service;

import android.content.Context;
import android.support.annotation.NonNull;

import com.samsung.accessory.goproviders.samusictransfer.service.message.AvailableSpaceMessage;
import com.samsung.accessory.goproviders.samusictransfer.service.message.FreeSpaceMessage;
import com.samsung.accessory.goproviders.samusictransfer.utils.TransferPreferenceUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

import org.json.JSONException;

class FreeSpaceManager {

    private static final String TAG = FreeSpaceManager.class.getSimpleName();

    private final MessageManager mMessageManager;
    private Context mContext;
    /**
     * The initial value is also the sentinel that checkFreeSpace compares against, so a stored
     * value equal to it is treated as not yet known.
     */
    private int mFreeSpace = 64 * 1024 * 1024;
    private boolean mSetSpace = false;

    public FreeSpaceManager(Context context, MessageManager messageManager) {
        mContext = context;
        mMessageManager = messageManager;
        // The receiver is registered before the first request goes out, so the response routed by
        // message id has a handler waiting for it.
        mMessageManager.registerMessageReceiver(mMessageReceiver);
        requestFreeSpace();
    }

    private void requestFreeSpace() {
        iLog.d(TAG, "requestFreeSpace");
        mMessageManager.send(new AvailableSpaceMessage("musictransfer-available-space-req"));
    }

    public void checkFreeSpace() {
        iLog.d(TAG, "checkFreeSpace - mSetSpace :" + mSetSpace + ", mFreeSpace : " + mFreeSpace);
        if (mSetSpace) {
            // Before any reply, mSetSpace is false and no request is sent here; the constructor's
            // request is the only one outstanding.
            if (mFreeSpace == 64 * 1024 * 1024 || mFreeSpace == 0) {
                requestFreeSpace();
            }
        }
    }
    
    private final MessageManager.MessageReceiver mMessageReceiver = new MessageManager.MessageReceiver() {
        @Override
        @NonNull
        public String getMessageId() {
            return "musictransfer-available-space-rsp";
        }

        @Override
        public void onReceive(MessageManager manager, String message) {
            iLog.d(TAG, "onReceive - message :" + message);
            FreeSpaceMessage freeSpaceIndication;
            try {
                freeSpaceIndication = new FreeSpaceMessage(getMessageId());
                freeSpaceIndication.fromJSON(message);
                // Bytes become megabytes by two divisions before the int cast. For example,
                // 3,221,225,472 bytes gives 3072.
                mFreeSpace = (int) (freeSpaceIndication.getFreeSpace() / 1024 / 1024);
                mSetSpace = true;
                TransferPreferenceUtils.setFreeSpace(mContext, mFreeSpace);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

}
