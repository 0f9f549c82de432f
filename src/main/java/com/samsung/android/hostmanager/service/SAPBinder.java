/*
 * Hands work to the HMSAPProviderService accessory agent: establish asks the agent to search for
 * peers, and handleLoginStateForSCS stores a login connection result and passes it on once the
 * agent is available. Both go through SAAgentV2.requestAgent, which answers asynchronously through
 * one of the two callbacks below.
 */
package com.samsung.android.hostmanager.service;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.utils.Log;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

/*
 * Requests the HMSAPProviderService agent and forwards peer search and login connection results to it.
 */

public class SAPBinder {
    private static final String TAG = SAPBinder.class.getSimpleName();
    /**
     * These four fields carry the latest login result from handleLoginStateForSCS to
     * mLoginCallback; a second call made before the callback fires replaces the values it will
     * read.
     */
    private SAPeerAgent mPeerAgent;
    private SASocket mUSocket;
    private int mIConnResult;
    private String mDeviceID;

    SAAgentV2.RequestAgentCallback mConnectionCallback = new SAAgentV2.RequestAgentCallback() {
        @Override
        public void onAgentAvailable(SAAgentV2 agent) {
            try {
                // A failed cast is caught by the catch block below and only printed, so no peer
                // search starts.
                HMSAPProviderService mHMProviceService = (HMSAPProviderService) agent;
                Log.d(TAG, "onAgentAvailable, mHMProviderService[" + mHMProviceService + "]");
                mHMProviceService.findPeers();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            // Errors are only logged: the error code and message are discarded and no retry is
            // made.
            Log.d(TAG, "onError");
        }
    };

    SAAgentV2.RequestAgentCallback mLoginCallback = new SAAgentV2.RequestAgentCallback() {
        @Override
        public void onAgentAvailable(SAAgentV2 agent) {
            try {
                HMSAPProviderService mHMProviceService = (HMSAPProviderService) agent;
                Log.d(TAG, "onAgentAvailable, mHMProviderService[" + mHMProviceService + "]");
                // Reads the fields at callback time, not the values held when the request was
                // made.
                mHMProviceService.onServiceConnectionResponseForLogin(mPeerAgent, mUSocket, mIConnResult, mDeviceID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            Log.d(TAG, "onError");
        }
    };

    public void establish() {
        Log.d(TAG, "establish");
        SAAgentV2.requestAgent(HMApplication.getAppContext(), HMSAPProviderService.class.getName(), mConnectionCallback);
    }

    public void handleLoginStateForSCS(SAPeerAgent peerAgent, SASocket uSocket, int iConnResult, String deviceID) {
        // The fields must be set before requestAgent because the callback reads them instead of
        // receiving them as arguments.
        mPeerAgent = peerAgent;
        mUSocket = uSocket;
        mIConnResult = iConnResult;
        mDeviceID = deviceID;
        SAAgentV2.requestAgent(HMApplication.getAppContext(), HMSAPProviderService.class.getName(), mLoginCallback);
    }
}
