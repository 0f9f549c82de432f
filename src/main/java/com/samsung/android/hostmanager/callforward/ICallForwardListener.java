package com.samsung.android.hostmanager.callforward;

/**
 * Results of reading or setting call forwarding for a watch's number. states holds one
 * result per SIM.
 */
public interface ICallForwardListener {
    void onSetCallForwardSuccess(String deviceID, String phone, boolean activate, int[] states);

    void onSetCallForwardError(String deviceID, boolean activate, int reason);

    void onGetCallForwardSuccess(String deviceID, String phone, int[] states);

    void onGetCallForwardError(String deviceID);

    void onProgress(String deviceID, boolean activate);
}
