/*
 * Keeps one TransferService agent in a static field. getInstance asks SAAgentV2 for the agent only
 * while that field is empty and returns whatever the field holds at that moment. The first call
 * therefore returns null, and mAgentCallback fills the field later. onDisConnected clears the
 * field so that the next call requests the agent again.
 */
package com.samsung.accessory.goproviders.samusictransfer.service;

import android.content.Context;

import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;
import com.samsung.android.sdk.accessory.SAAgentV2;

public final class AgentUtils {

    private static final String TAG = "AgentUtils";

    private static TransferService mTransferService = null;

    private static SAAgentV2.RequestAgentCallback mAgentCallback = new SAAgentV2.RequestAgentCallback() {
        public void onAgentAvailable(SAAgentV2 agent) {
            iLog.d(TAG, "onAgentAvailable agent : " + agent);
            mTransferService = (TransferService) agent;
        }
        public void onError(int errorCode, String message) {}
    };

    public static TransferService getInstance(Context context) {
        iLog.d(TAG, "getInstance service : " + mTransferService);

        if (mTransferService == null) {
            SAAgentV2.requestAgent(context, TransferService.class.getName(), mAgentCallback);
        }

        return mTransferService;
    }

    public static TransferService getInstanceCallback(Context context, SAAgentV2.RequestAgentCallback callback) {
        iLog.d(TAG, "getInstanceCallback service : " + mTransferService);

        // Unlike getInstance, this passes the caller's callback rather than mAgentCallback, so
        // this path never fills mTransferService itself.
        if (mTransferService == null) {
            SAAgentV2.requestAgent(context, TransferService.class.getName(), callback);
        }

        return mTransferService;
    }

    public static void onDisConnected() {
        mTransferService = null;
    }
}
