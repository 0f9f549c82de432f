package com.samsung.android.hostmanager.connectionmanager.ble;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.hostmanager.connectionmanager.ConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

/**
 * The LE service that carries a recovery command to a wearable that cannot be reached over
 * Bluetooth classic: 0 asks it to capture its Bluetooth (HCI) log, 1 to reset its Bluetooth. One
 * command is held at a time until the service is stopped (at once, or after the wearable had time
 * to read it).
 */
public class BLEManager {

    private static final String TAG = "BLEManager";
    public static final int LOG_COMMAND_MSG = 0;
    public static final int BT_RESET_COMMAND_MSG = 1;
    private static BLEManager sInstance = null;

    private final Handler mHandler;
    private volatile int mCommand = -1;
    private final Runnable mStopTask = new Runnable() {
        @Override
        public void run() {
            stopBLEService(true);
        }
    };

    private BLEManager(Context context, ConnectionManager connectionManager) {
        mHandler = new Handler(ConnectionManager.getCMMainLooper());
    }

    public static synchronized BLEManager getInstance(Context context, ConnectionManager connectionManager) {
        if (sInstance == null) {
            sInstance = new BLEManager(context, connectionManager);
        }
        return sInstance;
    }

    public void startBLEService(int command) {
        DLog.d_service(TAG, "startBLEService command = " + command);
        mHandler.removeCallbacks(mStopTask);
        mCommand = command;
    }

    public void stopBLEServiceDelayed(long delayMs) {
        mHandler.removeCallbacks(mStopTask);
        mHandler.postDelayed(mStopTask, delayMs);
    }

    /** clearCommand drops the held command as well. */
    public void stopBLEService(boolean clearCommand) {
        DLog.d_service(TAG, "stopBLEService");
        mHandler.removeCallbacks(mStopTask);
        if (clearCommand) {
            mCommand = -1;
        }
    }

    public int getCommand() {
        return mCommand;
    }
}
