/*
 * Answers a settings request from the peer: for messages with id musictransfer-setting-req it
 * reads whether auto transfer is enabled and sends back a musictransfer-setting-rsp message with
 * status on or off.
 */
package com.samsung.accessory.goproviders.samusictransfer.service;

import android.content.Context;
import android.support.annotation.NonNull;

import com.samsung.accessory.goproviders.samusictransfer.service.message.SettingMessage;
import com.samsung.accessory.goproviders.samusictransfer.utils.TransferPreferenceUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

class SettingReceiver implements MessageManager.MessageReceiver {
    private static final String TAG = SettingReceiver.class.getSimpleName();

    private final Context mContext;

    public SettingReceiver(Context ctx) {
        mContext = ctx;
    }

    @NonNull
    @Override
    public String getMessageId() {
        return "musictransfer-setting-req";
    }

    @Override
    public void onReceive(MessageManager messageManager, String message) {
        iLog.d(TAG, "onReceive - message :" + message);

        // The request body is not parsed; only the stored preference decides the reply.
        final boolean isAuto = TransferPreferenceUtils.isAutoEnabled(mContext);
        final String status = isAuto ? "on" : "off";
        messageManager.send(new SettingMessage("musictransfer-setting-rsp", status));
    }

}
