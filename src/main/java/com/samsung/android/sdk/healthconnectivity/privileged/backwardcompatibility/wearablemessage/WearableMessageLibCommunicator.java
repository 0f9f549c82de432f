/*
 * Turns a header into UTF-8 JSON bytes with Gson and hands them to the shared
 * WearableMessageLibSocketManager. The same socket manager also starts socket setup when a
 * listener registers. One lazily created instance serves all callers.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.wearablemessage;

import android.util.Log;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

class WearableMessageLibCommunicator {


    private static WearableMessageLibCommunicator mCommunicator = null;
    private static final String TAG = WearableMessageLibCommunicator.class.getSimpleName();

    private WearableMessageLibCommunicator() {
    }

    public static WearableMessageLibCommunicator getInstance() {
        if (mCommunicator == null) {
            mCommunicator = new WearableMessageLibCommunicator();
        }
        return mCommunicator;
    }

    /**
     * Get Data from Messagemanager, then Set up connection between socket server and send data
     * @param header Wearable Header
     */
    public void sendData(WearableMessageLibHeader header) {
        Log.d(TAG, "[WEARABLEMSGLIB_FLOW] sendData");

        String send_message = new Gson().toJson(header);
        final byte[] data = send_message.getBytes(StandardCharsets.UTF_8);

        // The whole serialized header is passed on as one byte array; no length or framing is
        // added here.
        WearableMessageLibSocketManager.getInstance().wearableSocketInit(data);

    }

    public void registeredListener(){
        // Starts socket setup without passing any data.
        WearableMessageLibSocketManager.getInstance().initializeSocket();
    }
}
