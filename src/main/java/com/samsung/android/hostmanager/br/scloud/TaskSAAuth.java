package com.samsung.android.hostmanager.br.scloud;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountController;
import com.samsung.android.hostmanager.utils.Log;

/**
 * Asks the sign-in service for the access token the cloud backup needs. The answer comes back as
 * message 4 on getHandler(): arg1 1 for success, -1 for failure, obj the result bundle.
 */
public class TaskSAAuth {
    private static final String TAG = TaskSAAuth.class.getSimpleName();
    public static final int MSG_AUTH_RESULT = 4;

    public interface AuthCallback {
        void onAuthResult(boolean success, Bundle result);
    }

    private static TaskSAAuth sInstance;
    private Handler mHandler;

    public static synchronized TaskSAAuth getInstance() {
        if (sInstance == null) {
            sInstance = new TaskSAAuth();
        }
        return sInstance;
    }

    /** The handler waiting for a token, null when no request runs. */
    public synchronized Handler getHandler() {
        return mHandler;
    }

    public synchronized void requestToken(final AuthCallback callback) {
        Log.d(TAG, "requestToken()");
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != MSG_AUTH_RESULT) {
                    return;
                }
                synchronized (TaskSAAuth.this) {
                    mHandler = null;
                }
                callback.onAuthResult(msg.arg1 == 1, (Bundle) msg.obj);
            }
        };
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        SamsungAccountController.getInstance().requestTokenFromHM(deviceId,
                SARequestAppInfo.REQUEST_MODE.GET_HM_TOKEN_FOR_BNR, SARequestAppInfo.SERVICE_ID.HM);
    }
}
