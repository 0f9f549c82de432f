/*
 * Main-thread handler singleton that forwards each message to IUHostManager as a wearable request.
 * Message what is the request type, and the bundle strings "deviceId" and "result" are the target
 * and payload.
 */
package com.samsung.android.hostmanager.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.hostmanager.utils.Log;

public class HMSettingHandler extends Handler {

    private static final String TAG = HMSettingHandler.class.getSimpleName();

    private static HMSettingHandler instance;

    private HMSettingHandler() {
        super(Looper.getMainLooper());
    }

    public static HMSettingHandler getInstance() {
        if (instance == null) {
            instance = new HMSettingHandler();
        }

        return instance;
    }

    @Override
    public void handleMessage(Message msg) {
        Log.i(TAG, "handleMessage() - msg : " + msg);
        // A missing key yields null, which is passed on unchanged.
        String deviceId = msg.getData().getString("deviceId");
        String sendData = msg.getData().getString("result");
        IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, msg.what, sendData);
    }

}
