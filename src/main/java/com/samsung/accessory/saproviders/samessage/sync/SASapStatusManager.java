/*
 * Tracks one static connection state for the whole process and sends changes to the registered
 * SAPStateListener objects. updateState stores a new state and notifies only when it differs from
 * the current one. Both failure states map to onConnectionFailed, while STATE_UNKNOWN and unlisted
 * values notify no one.
 */
package com.samsung.accessory.saproviders.samessage.sync;

import android.util.Log;

import java.util.ArrayList;

public class SASapStatusManager {
    public static final String TAG = "GM/SapStatusManager";

    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_CONNECTION_FAILED = 2;
    public static final int STATE_CONNECTION_FAILED_NO_PROVIDER = 3;
    /**
     * Starts as STATE_UNKNOWN, so the first updateState call with a real state notifies. For
     * example, calling updateState(1) twice notifies once and then returns.
     */
    private static int mCurrentState = STATE_UNKNOWN;

    public interface SAPStateListener {
        public void onConnected();

        public void onDisconnected();

        public void onConnectionFailed();
    }

    /**
     * A static list shared by all callers; registerStateListener uses contains, which relies on
     * equals, to reject duplicates.
     */
    private static ArrayList<SAPStateListener> mSAPStateListers = new ArrayList<SAPStateListener>();

    private SASapStatusManager() {
    }

    public static void updateState(int state) {
        Log.d(TAG, "updateState " + "mCurrentState = " + mCurrentState + " state = " + state);
        if (mCurrentState != state) {
            mCurrentState = state;
            notifySAPStateListeners(mCurrentState);
        } else {
            return;
        }

    }

    public static int getCurrentState() {
        Log.d(TAG, "current status = " + mCurrentState);
        return mCurrentState;
    }

    private static void notifySAPStateListeners(int state) {
        switch (state) {
            case STATE_DISCONNECTED:
                Log.d(TAG, "updateStatus got called : STATE_DISCONNECTED");
                for (SAPStateListener listener : mSAPStateListers) {
                    listener.onDisconnected();
                }
                break;
            case STATE_CONNECTED:
                Log.d(TAG, "updateStatus got called : STATE_CONNECTED");
                for (SAPStateListener listener : mSAPStateListers) {
                    listener.onConnected();
                }
                break;
            case STATE_CONNECTION_FAILED:
            case STATE_CONNECTION_FAILED_NO_PROVIDER:
                Log.d(TAG, "updateStatus got called : STATE_CONNECTION_FAILED");
                for (SAPStateListener listener : mSAPStateListers) {
                    listener.onConnectionFailed();
                }
                break;
        }
    }

    public static void registerStateListener(SAPStateListener listener) {
        Log.d(TAG, "registerStateListener " + "(" + mSAPStateListers.size());
        if (!mSAPStateListers.contains(listener)) {
            mSAPStateListers.add(listener);
            Log.d(TAG, "add listener +" + listener);

            // The replay goes through notifySAPStateListeners, so every listener in the list, not
            // only the new one, gets onConnected again.
            if (mCurrentState == STATE_CONNECTED) {
                notifySAPStateListeners(getCurrentState());
            }
        }
    }

}
