/*
 * Connects to two host-manager AIDL services inside this app's own package and answers questions
 * about the connected wearable and calendar forwarding. Binding is chained: bindServices binds
 * only IC, and IC's onServiceConnected then binds IU. Only IU connecting marks the manager as
 * connected and tells the listener true. Losing either service marks it disconnected and tells the
 * listener false. isGearDeviceConnected asks IC for the first connected device ID and its
 * connection type, while isCalendarNotificationEnabled asks IU about calendar delivery. disConnect
 * unbinds both services and drops the context, so later bind calls do nothing.
 */
package com.samsung.accessory.saproviders.sacalendar.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.hostmanager.aidl.ICHostManagerInterface;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;

import java.util.List;

public class SAHostManager {
    /**
     * Receives true when the IU service connects, and false when either the IU or the IC service
     * disconnects.
     */
    public interface ConnectionCompleteListener{
        void completed(boolean b);
    }
    private Context mContext;
    private ConnectionCompleteListener mCompleteListener;
    /**
     * Each flag holds the result of bindService and is cleared before unbinding, so it can be true
     * while the binder field is still null.
     */
    private boolean mIsICBounded;
    private boolean mIsIUBounded;
    private boolean mIsHostManagerConnected;
    private ICHostManagerInterface mICHostManager;
    private IUHostManagerInterface mIUHostManager;

    private static final String TAG = "SAHostManager";

    /**
     * Values compared against IC's getConnectedType; NONE is also used when no query was made or
     * the query failed.
     */
    private interface ConnectType {
        int NONE = -1;
        int BT = 1;
    }

    /**
     * Key passed to IU's getDevicesToSend when checking calendar notifications.
     */
    private final static String CALENDAR_PACKAGE_NAME = "calendar";

    public SAHostManager(Context context, ConnectionCompleteListener completeListener) {
        mContext = context;
        mCompleteListener = completeListener;
        mIsHostManagerConnected = false;
    }

    /**
     * Because mContext becomes null, any later bindServices call passes no guard, so the instance
     * cannot be reconnected after this.
     */
    public void disConnect() {
        unbindServices();

        mContext = null;
        mCompleteListener = null;
        mIsHostManagerConnected = false;
    }

    /**
     * IU is not bound here; it is bound only after IC connects, so the listener's true always
     * follows a successful IC bind.
     */
    public void bindServices() {
        bindICHostManager();
    }

    private void unbindServices() {
        unbindICHostManager();
        unbindIUHostManager();
    }

    private final ServiceConnection mIUServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG,"IU ServiceConnection onServiceConnected()");
            mIUHostManager = IUHostManagerInterface.Stub.asInterface(service);
            setIsHostManagerConnected(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG,"IU ServiceConnection onServiceDisconnected()");
            mIUHostManager = null;
            setIsHostManagerConnected(false);
        }
    };

    private final ServiceConnection mICServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG,"IC ServiceConnection onServiceConnected()");
            mICHostManager = ICHostManagerInterface.Stub.asInterface(service);
            // Chains the second bind, so IU is never requested until IC is available.
            bindIUHostManager();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG,"IC ServiceConnection onServiceDisconnected()");
            mICHostManager = null;
            setIsHostManagerConnected(false);
        }
    };

    private void bindICHostManager() {
        // Rebinds when the flag is false or the binder was lost after a disconnect; the mContext
        // check turns this into a no-op after disConnect.
        if ((mIsICBounded == false || mICHostManager == null) && mContext != null) {
            Intent intentConnectHost = new Intent("com.samsung.android.hostmanager.service.ICHostManager");
            // Restricts the intent to a service declared in this app's own package.
            intentConnectHost.setPackage(mContext.getPackageName());
            // bindService returns false when no matching service exists, which leaves the flag
            // false so a later bindServices call tries again.
            mIsICBounded = mContext.bindService(intentConnectHost, mICServiceConn, Context.BIND_AUTO_CREATE);
        }
    }

    private void bindIUHostManager() {
        Intent intent = new Intent("com.samsung.android.hostmanager.service.IUHostManager");
        if ((mIsIUBounded == false || mIUHostManager == null) && mContext != null) {
            intent.setPackage(mContext.getPackageName());
            mIsIUBounded = mContext.bindService(intent, mIUServiceConn, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindICHostManager() {
        Log.d(TAG, "unbindICHostManager called");
        if (mIsICBounded && mContext != null) {
            try {
                // Clearing the flag before unbindService means that even if unbinding throws, for
                // example IllegalArgumentException for a connection not registered, the flag is
                // not left set.
                mIsICBounded = false;
                Log.d(TAG, "do ICHostManager unbind");
                mContext.unbindService(mICServiceConn);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    private void unbindIUHostManager() {
        Log.d(TAG, "unbindIUHostManager called");
        if (mIsIUBounded && mContext != null) {
            try {
                mIsIUBounded = false;
                Log.d(TAG, "do IUHostManager unbind");
                mContext.unbindService(mIUServiceConn);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * Returns the first ID in IC's list, or "" when IC is not connected, the call fails, the list
     * is empty or its first entry is null; it never returns null, which getConnectedType's isEmpty
     * call relies on.
     */
    private String getGearDeviceID() {
        String deviceID = "";
        if (mICHostManager != null) {
            List<String> returnID = null;
            try {
                returnID = mICHostManager
                        .getConnectedWearableDeviceID();
            } catch (RemoteException e) {
                Log.e(TAG, "getGearDeviceID RemoteException " + e.getMessage());
            }
            if (returnID != null && !returnID.isEmpty())
                deviceID = returnID.get(0);

            if (deviceID == null)
                deviceID = "";
        }
        return deviceID;
    }

    private int getConnectedType(String deviceID) {
        int type = ConnectType.NONE;
        if (mICHostManager != null && !deviceID.isEmpty()) {
            try {
                type = mICHostManager.getConnectedType(deviceID);
                Log.d(TAG, "getConnectedType : " + type);
            } catch (RemoteException e) {
                Log.d(TAG, "getConnectedType RemoteException");
            }
        }
        return type;
    }

    /**
     * Example: with IC unbound the ID is "", the type stays NONE (-1), and the result is false;
     * only a type of exactly 1 gives true.
     */
    public boolean isGearDeviceConnected() {
        String deviceId = getGearDeviceID();
        int connectType = getConnectedType(deviceId);
        return connectType == ConnectType.BT;
    }

    /**
     * Any non-null list counts as enabled, even an empty one; a failed call or a missing IU binder
     * yields false.
     */
    public boolean isCalendarNotificationEnabled() {
        boolean isEnabled = false;
        if (mIsIUBounded && mIUHostManager != null) {
            List<String> deviceList = null;
            try {
                deviceList = mIUHostManager.getDevicesToSend(CALENDAR_PACKAGE_NAME);
            } catch (RemoteException e) {
                Log.e(TAG, "isCalendarNotificationEnabled RemoteException " + e.getMessage());
            } catch (Exception e) {
                Log.e(TAG, "HostManager exception in calendar");
            }
            if (deviceList != null)
                isEnabled = true;
        }
        return isEnabled;
    }

    private void setIsHostManagerConnected(boolean isConnected){
        mIsHostManagerConnected = isConnected;
        if(mCompleteListener != null){
            mCompleteListener.completed(isConnected);
        }
    }

    public boolean isHostManagerConnected() {
        return mIsHostManagerConnected;
    }
}
