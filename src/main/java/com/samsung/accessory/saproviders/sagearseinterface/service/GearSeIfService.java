package com.samsung.accessory.saproviders.sagearseinterface.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.samsung.accessory.saproviders.R;
import com.samsung.accessory.saproviders.sagearseinterface.common.internal.Util;
import com.samsung.accessory.saproviders.sagearseinterface.sapterminal.SapTransceiver;

/**
 * Hosts the reader of the watch's secure element: on creation it opens the accessory link to the
 * watch (SapTransceiver, SapConsumerService) and a client app that binds it gets the terminal's
 * reader binder (IGearSeIfServiceReader).
 */
public class GearSeIfService extends Service implements SapTransceiver.CallBack {
    private static final String TAG = "GearSEIF_Service";
    private SapTransceiver mSapTransceiver;
    private Terminal mTerminal;

    @Override
    public void onCreate() {
        super.onCreate();
        mSapTransceiver = new SapTransceiver(this, this);
        mTerminal = new Terminal(this, mSapTransceiver, getString(R.string.gearseif_name));
        mSapTransceiver.connectSap();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mTerminal.getBinder();
    }

    @Override
    public void sapConnected(boolean isConnected) {
        Util.Log.i(TAG, "sapConnected : " + isConnected);
    }

    @Override
    public void onDestroy() {
        mTerminal.onGearSeIfServiceShutdown();
        mSapTransceiver.disconnectSap();
        super.onDestroy();
    }
}
