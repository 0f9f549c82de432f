/*
 * Tracks whether the current watch is connected and whether ups mode is on, and turns
 * ConnectionManager events into calls on a settings card's view. The constructor subscribes two
 * listeners, and onDestroy must be called to remove them. start reads the live connection state
 * and replays it through the same connection listener, so the view is updated exactly as it would
 * be for a real event. The ups state comes from the ups_status setting, re-read on Bluetooth
 * connections, and from ups change events.
 */
package com.samsung.android.gearoplugin.cards.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.samsung.android.gearoplugin.ConnectionManager;
import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;

public class SettingsCardPresenter implements SettingsCardInterface.Presenter{
    private static final String TAG = SettingsCardPresenter.class.getSimpleName();
    protected Context mContext;
    protected SettingsCardInterface.View mView;
    /**
     * Set by start and by the connection listener. The ups listener reads it to choose the view
     * call when ups mode turns off.
     */
    private boolean mConnectedWithDevice;
    /**
     * False until a ups_status value or a ups event sets it.
     */
    private boolean mUPSMode;

    public SettingsCardPresenter(Context context, SettingsCardInterface.View mainView){
        mContext = context;
        mView = mainView;
        ConnectionManager.getInstance().subscribe(mConnectionManager);
        ConnectionManager.getInstance().subscribeupslistener(mUPSEvents);
    }

    @Override
    public void onDestroy(){
        ConnectionManager.getInstance().unsubscribe(mConnectionManager);
        ConnectionManager.getInstance().unsubscribeupslistener(mUPSEvents);
    }

    @Override
    public void start() {
        Log.d(TAG,"start: ");
        String deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        mConnectedWithDevice = HostManagerInterface.getInstance().isConnected(deviceId);
        Log.d(TAG,"start: deviceId: "+deviceId +"connected: "+mConnectedWithDevice);
        if(mConnectedWithDevice){
            mConnectionManager.onConnected();
        } else {
            mConnectionManager.onDisconnected();
        }
    }

    @Override
    public boolean isConnectedWithDevice() {
        return mConnectedWithDevice;
    }

    @Override
    public void updateUPSMode() {
        Log.d(TAG, "requestUPSMode");
        String upsValueFromDb = null;
        if (Build.VERSION.SDK_INT >= 23) {
            upsValueFromDb = com.samsung.android.hostmanager.provider.Settings.System.getString(
                    HostManagerApplication.getAppContext(),"ups_status",null);
        } else {
            if(mContext != null) {
                upsValueFromDb = android.provider.Settings.System.getString(mContext.getContentResolver(), "ups_status");
            } else {
                Log.d(TAG, "mView getViewContext is null using application context");
                upsValueFromDb = android.provider.Settings.System.getString(HostManagerApplication.getAppContext().getContentResolver(), "ups_status");
            }
        }
        Log.d(TAG,"upsValueFromDb is: "+ upsValueFromDb);
        // a positive ups_status means UPS mode is on
        if (upsValueFromDb != null) {
            mUPSMode = Integer.valueOf(upsValueFromDb) > 0;
        }
        Log.d(TAG, "mUPSMode valueis getting set to : " + mUPSMode);
    }


    @Override
    public boolean getUPSMode() {
        return mUPSMode;
    }

    private ConnectionManager.IEvents mConnectionManager = new ConnectionManager.IEvents() {
        @Override
        public void onConnected() {
            Log.d(TAG, "mConnectionManager onConnected: ");
            mConnectedWithDevice = true;
            String lastPeerDevice = HostManagerUtils.getCurrentDeviceID(mContext);
            int connType = HostManagerUtils.getConnectedType(lastPeerDevice);
            // Only types 1 and 2 reach the view; any other type marks the presenter connected but
            // sends no callback.
            switch (connType){
                case 1: // CONNECT_TYPE_BT
                    Log.d(TAG, "mConnectionManager onConnected: CONNECT_TYPE_BT");
                    // Bluetooth connections refresh ups mode from settings before choosing between
                    // upsModeOn and deviceConnected.
                    updateUPSMode();
                    if(getUPSMode()){
                        Log.d(TAG, "mConnectionManager onConnected: CONNECT_TYPE_BT ups mode");
                        mView.upsModeOn();
                    } else {
                        Log.d(TAG, "mConnectionManager onConnected: CONNECT_TYPE_BT bt mode");
                        mView.deviceConnected();
                    }
                    break;
                case 2: // CONNECT_TYPE_SCS
                    Log.d(TAG, "mConnectionManager onConnected: CONNECT_TYPE_SCS");
                    // scs connections use the cached ups flag without re-reading settings.
                    if(getUPSMode()){
                        Log.d(TAG, "mConnectionManager onConnected: CONNECT_TYPE_SCS ups mode");
                        mView.upsModeOn();
                    } else {
                        Log.d(TAG, "mConnectionManager onConnected: CONNECT_TYPE_SCS scs mode");
                        mView.scsModeOn();
                    }
                    break;
            }
        }

        @Override
        public void onReceived(Intent intent) {}

        @Override
        public void onDisconnected() {
            Log.d(TAG, "onDisconnected: ");
            mConnectedWithDevice = false;
            mView.deviceDisconnected();
        }
    };

    private ConnectionManager.IUPSEvents mUPSEvents = new ConnectionManager.IUPSEvents() {
        @Override
        public void onStateCanged(boolean bUPSMode) {
            if(bUPSMode){
                mView.upsModeOn();
                mUPSMode = true;
            } else {
                mUPSMode = false;
                if(isConnectedWithDevice()){
                    mView.deviceConnected();
                } else {
                    mView.deviceDisconnected();
                }
            }
        }
    };

}
