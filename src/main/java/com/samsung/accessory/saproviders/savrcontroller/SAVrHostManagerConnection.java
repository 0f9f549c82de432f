/*
 * Binds the host manager service within this app's own package and keeps the returned binder in
 * mIUHostManager from onServiceConnected until disconnection or unbinding. Every query reads that
 * field and returns false or null when it is unset or the remote call fails, so callers should
 * wait for IEventListener.onConnected. The device queries first fetch the connected device id over
 * the binder, then look up the model or OS version through StatusUtils.
 */
package com.samsung.accessory.saproviders.savrcontroller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.hostmanager.status.StatusUtils;

/**
 * Binds the host manager's IU service to ask about the connected watch: whether an app is
 * installed on it, its fake model name and its platform version.
 */
public class SAVrHostManagerConnection {

    public interface IEventListener {
        void onConnected();
        void onDisonnected();
    }

    private final Context mContext;
    /**
     * Must be set before bindHostManager to receive the first onConnected; a listener set later
     * misses it.
     */
    private IEventListener mEventListener = null;
    private IUHostManagerInterface mIUHostManager = null;
    /**
     * Records whether bindService succeeded, so unbindService is called only for a binding that
     * exists.
     */
    private boolean mBound = false;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Common.D("SAVrHostManagerConnection onServiceConnected");
            mIUHostManager = IUHostManagerInterface.Stub.asInterface(service);
            if (mEventListener != null) {
                mEventListener.onConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Common.D("SAVrHostManagerConnection onServiceDisconnected");
            mIUHostManager = null;
            if (mEventListener != null) {
                mEventListener.onDisonnected();
            }
        }
    };

    public SAVrHostManagerConnection(Context context) {
        mContext = context;
    }

    public void setEventListener(IEventListener listener) {
        mEventListener = listener;
    }

    public void bindHostManager() {
        Intent intent = new Intent("com.samsung.android.hostmanager.service.IUHostManager");
        // setPackage makes the intent explicit, targeting this app's own package, since
        // bindService does not accept implicit service intents on current Android.
        intent.setPackage(mContext.getPackageName());
        mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        Common.D("bindHostManager : " + mBound);
    }

    /**
     * Clears the binder even when not bound, so later queries return false or null at once.
     * Unbinding does not trigger onServiceDisconnected, so the listener gets no onDisonnected call
     * here.
     */
    public void unBindHostManager(Context context) {
        if (mBound) {
            mBound = false;
            context.unbindService(mConnection);
        }
        mIUHostManager = null;
    }

    public boolean isAppInstalled(String packageName) {
        if (mIUHostManager == null) {
            return false;
        }
        try {
            return mIUHostManager.isappInstalled(packageName);
        } catch (RemoteException e) {
            Common.D("isAppInstalled : " + e);
            return false;
        }
    }

    private String getConnectedDeviceId() {
        if (mIUHostManager == null) {
            return null;
        }
        try {
            return mIUHostManager.getConnectedDeviceId();
        } catch (RemoteException e) {
            Common.D("getConnectedDeviceId : " + e);
            return null;
        }
    }

    /**
     * Returns null when there is no binder or no device id; otherwise it returns whatever
     * StatusUtils gives for that id.
     */
    public String getFakeModel() {
        String deviceId = getConnectedDeviceId();
        return deviceId == null ? null : StatusUtils.getGearFakeModel(deviceId);
    }

    public String getGearPlatformVersion() {
        String deviceId = getConnectedDeviceId();
        return deviceId == null ? null : StatusUtils.getGearOSVersion(deviceId);
    }
}
