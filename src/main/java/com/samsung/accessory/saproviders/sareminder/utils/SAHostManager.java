/*
 * Binds two host manager services in a chain and exposes queries on them. bindServices binds the
 * IC service; its connect callback stores the proxy and then binds the IU service, and only the IU
 * connect reports true to the listener. A disconnect of either service clears that proxy and its
 * bound flag and reports false. disConnect unbinds both and drops the context and listener, after
 * which every bind method does nothing because each requires a non-null context.
 */
package com.samsung.accessory.saproviders.sareminder.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.hostmanager.aidl.ICHostManagerInterface;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;

import java.util.List;

import org.json.JSONException;

public class SAHostManager {
    private static final String REMINDER_PKG_NAME =
            "com.samsung.android.app.reminder";
    private static final String  TAG = "SAHostManager";

    /**
     * Values compared with getConnectedType's result; NONE is also the default when no answer is
     * obtained.
     */
    private static interface ConnectType {
        final int NONE = -1;
        final int BT = 1;
    }

    /**
     * Called with true after the IU service connects and false when either service disconnects; a
     * JSONException it throws is caught and logged by the connection callbacks.
     */
    public static interface ConnectionCompleteListener {
        void onHostManagerStatus(boolean isConnected) throws JSONException;
    }

    private Context mContext;
    /**
     * Mirrors the last state passed to setIsHostManagerConnected, so it becomes true only after
     * both services are up.
     */
    private boolean mIsHostManagerConnected;
    private ICHostManagerInterface mICHostManager;
    /**
     * Holds bindService's return value (the bind request was accepted), not proof that a
     * connection exists; cleared on disconnect and before unbinding.
     */
    private boolean mIsICBounded;

    private IUHostManagerInterface mIUHostManager;
    private boolean mIsIUBounded;

    private ConnectionCompleteListener mCompleteListener;

    public SAHostManager(Context context, ConnectionCompleteListener completeListener) {
        mContext = context;
        mCompleteListener = completeListener;
        mIsHostManagerConnected = false;
    }

    /**
     * Unbinding runs before mContext is cleared because both unbind methods need the context.
     */
    public void disConnect() {
        unbindServices();
        mContext = null;
        mCompleteListener = null;
        mIsHostManagerConnected = false;
    }

    public void bindServices() {
        bindICHostManager();
    }

    private void unbindServices() {
        unbindICHostManager();
        unbindIUHostManager();
    }

    private void bindICHostManager() {
        // Skips a new bind when a bind is already recorded and its proxy exists; rebinds if either
        // is missing.
        if ((mIsICBounded == false || mICHostManager == null)
        && mContext != null) {
            Intent intentConnectHost = new Intent("com.samsung."
                    + "android.hostmanager.service.ICHostManager");

            // Limits intent resolution to this app's own package, so the service must be declared
            // in this app.
            intentConnectHost.setPackage(mContext.getPackageName());
            mIsICBounded = mContext.bindService(intentConnectHost,
                    mICServiceConn, Context.BIND_AUTO_CREATE);
        }
    }

    private void bindIUHostManager() {
        Intent intent = new Intent("com.samsung."
                + "android.hostmanager.service.IUHostManager");
        // Same guard as the IC bind; the intent is built even when the bind is skipped.
        if ((mIsIUBounded == false || mIUHostManager == null)
        && mContext != null) {
            intent.setPackage(mContext.getPackageName());
            mIsIUBounded = mContext.bindService(intent, mIUServiceConn,
                    Context.BIND_AUTO_CREATE);
        }
    }

    private final ServiceConnection mIUServiceConn = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SALog.d(TAG, "IU ServiceConnection onServiceConnected()");
            mIUHostManager = IUHostManagerInterface.Stub
                    .asInterface(service);
            try {
                // The only place a true state is reported, which is what makes the IU connection
                // the signal that the chain is complete.
                setIsHostManagerConnected(true);
            } catch (JSONException e) {
                SALog.d(TAG, "onServiceConnected IU - JSon parsing fail :" + e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            SALog.d(TAG, "IU ServiceConnection onServiceDisconnected()");
            mIUHostManager = null;
            mIsIUBounded = false;
            try {
                setIsHostManagerConnected(false);
            } catch (JSONException e) {
                SALog.d(TAG, "onServiceDisconnected IU - JSon parsing fail :" + e.getMessage());
            }
        }
    };

    private final ServiceConnection mICServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SALog.d(TAG, "IC ServiceConnection onServiceConnected()");
            mICHostManager = ICHostManagerInterface.Stub
                    .asInterface(service);
            // Chains the IU bind after IC connects; calling bindServices alone never binds IU
            // until this callback runs.
            bindIUHostManager();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            SALog.d(TAG, "IC ServiceConnection onServiceDisconnected()");
            mICHostManager = null;
            // An IC disconnect does not unbind IU; that service stays bound until unbindServices
            // runs.
            mIsICBounded = false;
            try {
                setIsHostManagerConnected(false);
            } catch (JSONException e) {
                SALog.d(TAG, "onServiceDisconnected IC - JSon parsing fail :" + e.getMessage());
            }
        }
    };

    private void unbindICHostManager() {
        SALog.d(TAG, "unbindICHostManager called");
        if (mIsICBounded == true && mContext != null) {
            try {
                // The flag is cleared before unbindService, so it reads false even when unbind
                // throws.
                mIsICBounded = false;
                SALog.d(TAG, "do ICHostManager unbind");
                mContext.unbindService(mICServiceConn);
            } catch (Exception e){
                SALog.e(TAG, e.getMessage());
            }
        }
    }

    private void unbindIUHostManager() {
        SALog.d(TAG, "unbindIUHostManager called");
        if (mIsIUBounded == true && mContext != null) {
            try {
                mIsIUBounded = false;
                SALog.d(TAG, "do IUHostManager unbind");
                mContext.unbindService(mIUServiceConn);
            } catch (Exception e) {
                SALog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Returns the first id in the connected-device list, or "" when there is no IC proxy, the
     * remote call fails, the list is null or empty, or the first element is null; e.g. ["A","B"]
     * gives "A".
     */
    private String getGearDeviceID() {
        String deviceID = "";
        if (mICHostManager != null) {
            List<String> returnID = null;
            try {
                returnID = mICHostManager.getConnectedWearableDeviceID();
            } catch (RemoteException e) {
                SALog.e(TAG, "getGearDeviceID - RemoteException : " + e.getMessage());
            }
            if (returnID != null && !returnID.isEmpty()) {
                deviceID = returnID.get(0);
            }
            if (deviceID == null) {
                deviceID = "";
            }
            SADevLog.d(TAG, "getConnectedWearableDeviceID : " + deviceID);
        }
        return deviceID;
    }

    /**
     * An empty uuid skips the remote call and yields NONE; callers here always pass the non-null
     * result of getGearDeviceID.
     */
    private int getConnectedType(String uuid) {
        int connect_type = ConnectType.NONE;

        if (mICHostManager != null){
            if (!uuid.isEmpty()) {
                try {
                    connect_type = mICHostManager.getConnectedType(uuid);
                    SALog.d(TAG, "getConnectedType : " + connect_type);
                } catch (RemoteException e) {
                    SALog.d(TAG, "getConnectedType - RemoteException : " + e.getMessage());
                }
            }
        }

        return connect_type;
    }

    private void setIsHostManagerConnected(boolean state) throws JSONException {
        mIsHostManagerConnected = state;
        if (mCompleteListener != null) {
            mCompleteListener.onHostManagerStatus(state);
        }
    }

    /**
     * Any non-null list from getDevicesToSend counts as enabled, even an empty one; a missing
     * proxy, an unset bound flag or any exception gives false.
     */
    public boolean getNotificationEnabled() {
        boolean enabled = false;
        if (mIsIUBounded == true && mIUHostManager != null) {
            List<String> requesters = null;

            try {
                requesters = mIUHostManager
                        .getDevicesToSend(REMINDER_PKG_NAME);
            } catch (RemoteException e) {
                SALog.e(TAG, "getNotificationEnabled - RemoteException : " + e.getMessage());
            } catch (Exception e) {
                SALog.e(TAG, "HostManager exception : " + e.getMessage());
            }
            if (requesters != null) {
                enabled = true;
            }
        }
        return enabled;
    }

    public boolean isHostManagerConnected() {
        return mIsHostManagerConnected;
    }

    /**
     * True only when the reported type equals BT (1); with no device the id is "",
     * getConnectedType returns NONE, and this gives false.
     */
    public boolean isGearDeviceConnected() {
        String deviceId = this.getGearDeviceID();

        return (this.getConnectedType(deviceId) == ConnectType.BT);
    }

    public String getConnectedDevice() {
        return getGearDeviceID();
    }
}
