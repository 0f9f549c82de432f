package com.samsung.android.gearoplugin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.samsung.android.gearoplugin.ConnectionManager;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;

/**
 * Presenter of the watch care card: follows the connection, asks the watch for its battery, RAM and
 * storage figures when the stored ones are more than five minutes old, and has the view show the
 * stored figures again whenever the host manager hands on a new answer of the watch.
 */
public class SmartManagerPresenter implements SmartManager.Presenter {
    private static final String TAG = SmartManagerPresenter.class.getSimpleName();
    private final SmartManager.View mView;
    private final String mBTAddress;
    private final boolean isSupportBatteryUsage;

    private final ConnectionManager.IEvents mConnectionListener = new ConnectionManager.IEvents() {
        public void onReceived(Intent intent) {
        }

        public void onConnected() {
            mView.deviceConnected();
        }

        public void onDisconnected() {
            mView.deviceDisconnected();
        }
    };

    /** The watch's battery (5049), RAM (5051), storage (5035) or smart manager (5052) answer has been stored. */
    private final Handler mSmartManagerInfoHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            Log.d(TAG, "smart manager card info " + msg.what);
            mView.setSmartMangerCardValuesFromSP();
        }
    };

    public SmartManagerPresenter(@NonNull SmartManager.View view, @NonNull Context context) {
        mView = view;
        mBTAddress = HostManagerUtils.getCurrentDeviceID(context);
        isSupportBatteryUsage = Utilities.isSupportFeatureWearable(mBTAddress, "support.battery.usage");
        mView.setPresenter(this);
        ConnectionManager.getInstance().subscribe(mConnectionListener);
    }

    public void start() {
        HostManagerInterface.getInstance().setSmartManagerCardInfoListener(mSmartManagerInfoHandler);
        mView.setSmartMangerCardValuesFromSP();
        if (mView.checkFiveMinElapseSinceLastDataRecieved()) {
            Log.d(TAG, "stored figures are old, asking the watch");
            HostManagerInterface.getInstance().getWearableSmartManagerInfo();
        }
    }

    public boolean getIsSupportBatteryUsage() {
        return isSupportBatteryUsage;
    }

    public int getConnectedType() {
        return HostManagerUtils.getConnectedType(mBTAddress);
    }

    public void onDestroy() {
        HostManagerInterface.getInstance().removeSmartManagerCardInfoListener(mSmartManagerInfoHandler);
        ConnectionManager.getInstance().unsubscribe(mConnectionListener);
    }
}
