/*
 * Takes the wearable's capability report and stores three values through TransferPreferenceUtils:
 * the auto-send version, the auto-send storage limit and the free space in megabytes. When the
 * send state is not MANUAL, it then answers on the same MessageManager with a setting message
 * saying whether auto-send is on. The preferences are written before the state check, so they are
 * kept even when no reply goes out.
 */
package com.samsung.accessory.goproviders.samusictransfer.service;

import android.content.Context;
import android.support.annotation.NonNull;

import com.samsung.accessory.goproviders.samusictransfer.service.message.CapabilityFeatureMessage;
import com.samsung.accessory.goproviders.samusictransfer.service.message.SettingMessage;
import com.samsung.accessory.goproviders.samusictransfer.utils.TransferPreferenceUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

import org.json.JSONException;

class CapabilityFeatureReceiver implements MessageManager.MessageReceiver {

    private final static String TAG = CapabilityFeatureReceiver.class.getSimpleName();

    private final Context mContext;

    public CapabilityFeatureReceiver(Context context) {
        mContext = context;
    }

    @Override
    @NonNull
    public String getMessageId() {
        return "capability-feature-ind";
    }

    @Override
    public void onReceive(MessageManager manager, String message) {
        iLog.d(TAG, "onReceive - message :" + message);

        try {
            // The receiver's own id is passed to the message object as it is built.
            CapabilityFeatureMessage capabilityFeatureMessage = new CapabilityFeatureMessage(getMessageId());
            capabilityFeatureMessage.fromJSON(message);
            int playlistSendVersion        = capabilityFeatureMessage.getPlaylistSendVersion();
            int autoSendVersion            = capabilityFeatureMessage.getAutoSendVersion();
            int autoSendStorageSize        = capabilityFeatureMessage.getAutoSendStorageLimit();
            int manualDuplicateCheckVersion = capabilityFeatureMessage.getManualDuplicateCheckVersion();
            // Divides by 1024 twice, so 3221225472 gives 3072, and the int cast drops any
            // fraction, so values under 1048576 become 0.
            int freeSpaceMB = (int) (capabilityFeatureMessage.getFreeSpace() / 1024 / 1024);
            iLog.d(TAG, "setCapabilityFeature - " +
                    "sendPlaylistVersion : " + playlistSendVersion  +
                    ", autoSendVersion : " + autoSendVersion +
                    ", autoSendStorageLimit : " + autoSendStorageSize +
                    " manualDuplicateCheckVersion " + manualDuplicateCheckVersion +
                    ", freeSpace:" + freeSpaceMB);

            TransferPreferenceUtils.setAutoSendVersion(mContext, autoSendVersion);
            TransferPreferenceUtils.setAutoSendStorageLimit(mContext, autoSendStorageSize);
            TransferPreferenceUtils.setFreeSpace(mContext, freeSpaceMB);

            // Report the auto-send setting unless a transfer is in progress
            if(TransferPreferenceUtils.getSendState(mContext) != TransferPreferenceUtils.SendState.MANUAL) {
                // The reply mirrors the locally stored auto-enable flag as "on" or "off", so the
                // wearable learns the phone's current setting.
                SettingMessage reqMessage = new SettingMessage(
                    "musictransfer-setting-ind",
                    TransferPreferenceUtils.isAutoEnabled(mContext)?
                            "on":
                            "off");

                   manager.send(reqMessage);
            }
        } catch (JSONException e) {
            // A parse failure is only logged, and because fromJSON runs first, no preference is
            // changed and no reply is sent.
            e.printStackTrace();
        }
    }

}
