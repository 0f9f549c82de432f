/*
 * Binds to a host-manager service in this app's own package and wraps its IUHostManagerInterface
 * calls for wearable device queries and connection control. init starts the bind.
 * onServiceConnected stores the proxy, registers the subclass's listener, drains the queued
 * OnConnectedCb callbacks and, one second later, calls onBackendConnected on every listener added
 * through setListenerForBackendConnection. Every wrapper checks mIUHostManager first and falls
 * back to null, -1, -3 or false when the service is unbound or the call fails. Subclasses supply
 * the listener and registration key through getHMListener and getPackageName.
 */
package com.samsung.android.uhm.framework;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Pair;

import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.cards.HostManagerConnectionInterface;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.aidl.ConnectionManagerDeviceInfo;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.IHostManagerListener;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class BaseHostManagerInterface {
    protected static final String TAG = BaseHostManagerInterface.class.getSimpleName();
    /**
     * Static slot returned by getObject. It is volatile so a write made on one thread is seen by
     * readers on other threads.
     */
    protected static volatile BaseHostManagerInterface mHostManagerInterface = null;
    /**
     * Monitor that the Bluetooth receiver notifies when the adapter reaches STATE_ON; notify wakes
     * one thread waiting on it, if there is one.
     */
    private static Object synchObj = new Object();
    protected Context mContext;
    protected String mPackageName;
    /**
     * Static, so it is shared by all instances. It stays -1 until manageConnectionInfo gets a 0
     * result from the service.
     */
    protected static int lastRequestedConnType = -1;
    /**
     * Binder proxy to the service. It is null until onServiceConnected and becomes null again
     * after disconnect or onServiceDisconnected, which is why every wrapper checks it.
     */
    protected IUHostManagerInterface mIUHostManager;
    public boolean mIsReadyToSwiching = false;

    /**
     * A HashSet, so adding the same listener twice keeps one entry and that listener is notified
     * once per connection.
     */
    private final Set<HostManagerConnectionInterface> mListeners =
            new HashSet<HostManagerConnectionInterface>();

    /**
     * Pairs of callback and delay in milliseconds. push and pop both work at the head, so the
     * queue runs last-in first-out: if A is added and then B, B is handled first.
     */
    private ArrayDeque<Pair<OnConnectedCb, Integer>> mConnCallbackQ = new ArrayDeque<Pair<OnConnectedCb, Integer>>();

    public interface OnConnectedCb {
        public void onConnected();
    }

    public BaseHostManagerInterface() {
        super();
        Log.d(TAG, "iu::BaseHostManagerInterface() created");
    }

    public static BaseHostManagerInterface getObject() {
        return mHostManagerInterface;
    }


    /**
     * Returns whether the host manager service is bound and safe to use.
     *
     * @return true if the host manager service interface is available, false otherwise.
     */
    public boolean IsAvailable() {
        if (mIUHostManager == null) {
            return false;
        }
        return true;
    }

    /**
     * ConnectionManager should override and return proper IHostManagerListener.
     * @return IHostManagerListener
     */
    protected IHostManagerListener getHMListener() {
        Log.d(TAG, "iu::BaseActivity getHMListener(). return null");
        return null;
    }

    /**
     * ConnectionManager should override and return proper packagename.
     * @return package name used to register the listener
     */
    protected String getPackageName() {
        Log.d(TAG, "iu::BaseActivity getpackageName(). return null");
        return null;
    }

    /**
     * A null listener is logged and ignored.
     */
    public void setListenerForBackendConnection(HostManagerConnectionInterface listener) {
        HostManagerInterface.getInstance().logging(TAG, "setListenerForBackendConnection [" + listener + "]");
        if (listener != null) {
            mListeners.add(listener);
        } else {
            Log.d(TAG, "listener is null!!");
        }
        Log.d(TAG, "subscribe, size [" + mListeners.size() + "]");
    }

    /**
     * mIUHostManager is set only later, in onServiceConnected, so a second call made before that
     * binds again with the same connection object.
     */
    public synchronized void init(Context context) {
        Log.d(TAG, "iu::init()::mIUHostManager = " + mIUHostManager + "context : " + context);
        mContext = context;
        mPackageName = "com.samsung.android.gearpplugin";
        if (context != null && mIUHostManager == null) {
            // setPackage limits the intent to this app's own package, so only a service in the
            // same application can match the action.
            Intent intent = new Intent("com.samsung.android.hostmanager.service.IUHostManager");
            intent.setPackage(context.getPackageName());
            context.bindService(intent, mHMServiceConn, Context.BIND_AUTO_CREATE);
        } else {
            Log.e(TAG, "init()::context is null");
        }
    }

    /**
     * A delay of 0 or less runs the callback directly while the queue drains; a positive delay
     * posts it to a Handler. A callback added after draining waits for the next
     * onServiceConnected.
     */
    public void addConnCallbackToQ(OnConnectedCb cb, int delay) {
        Log.d(TAG, "addConnCallbackToQ() add callback to the Q");
        mConnCallbackQ.push(new Pair<OnConnectedCb, Integer>(cb, delay));
    }

    private final BroadcastReceiver mBTReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG,"mBTReceiver action = " + action);
            if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
            {
                // The default 0 is not a BluetoothAdapter state, so an intent without the extra
                // never matches STATE_ON.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                Log.d(TAG,"mBTReceiver state = "+state);
                if(state == BluetoothAdapter.STATE_ON)
                {
                    // notify must be called while holding the monitor, or it throws
                    // IllegalMonitorStateException.
                    synchronized (synchObj) {
                        synchObj.notify();
                    }
                }
            }
        }
    };

    /**
     * The listener must be unregistered before the proxy is cleared, because unregisterListener
     * needs mIUHostManager; clearing it first would skip the unregistration.
     */
    public void disconnect(Context context) {
        unbindService(context);
        unregisterListener();
        mIUHostManager = null;
    }

    private void unbindService(Context context) {
        try {
            // Throws IllegalArgumentException if this connection is not bound; the exception is
            // caught so that disconnect still unregisters and clears the proxy.
            context.unbindService(mHMServiceConn);
        } catch (IllegalArgumentException ie) {
            ie.printStackTrace();
        }
    }

    /**
     * Returns null both when unbound and when the remote call fails.
     */
    public ArrayList<ConnectionManagerDeviceInfo> getConnectedWearableDevices() {
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.getConnectedWearableDevices();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ArrayList<ConnectionManagerDeviceInfo> getAllBondedWearableDevices() {
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.getAllBondedWearableDevices();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns -1 when unbound or when the remote call fails.
     */
    public int getConnectedType(String BTAddress) {
        Log.d(TAG, "getConnectedType() BTAddress = " + BTAddress);
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.getConnectedType(BTAddress);
            }
        } catch (RemoteException re) {
            re.printStackTrace();
        }

        return -1;
    }

    public String getDeviceType(String BTAddress) {
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.getDeviceType(BTAddress);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null deviceID skips the remote call and returns null, the same result as an unbound
     * service.
     */
    public DeviceInfo getWearableStatus(String deviceID) {
        DeviceInfo status = null;
        Log.d(TAG, "getWearableStatus() deviceID = " + deviceID);

        try {
            if (mIUHostManager != null && deviceID != null) {
                status = mIUHostManager.getWearableStatus(deviceID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Returns -1 when unbound or on RemoteException; otherwise it passes on the service's code.
     */
    public int turnOffACMode(String deviceId, boolean value) {
        int ret = -1;

        try {
            if (mIUHostManager != null) {
                mIUHostManager.logging(TAG, "turnOffACMode()::deviceID = " + deviceId + ", value = " + value);
                ret = mIUHostManager.turnOffACMode(deviceId, value);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Return codes: -2 for a null or empty deviceID, -3 when unbound (init then starts a new
     * bind), -1 on RemoteException, and otherwise the service's value. For example, deviceID ""
     * gives -2 without calling the service, and a valid id while unbound gives -3 plus a bind
     * request. Only a 0 result records connType.
     */
    public int manageConnectionInfo(String deviceID, int connType) {
        int ret = -3;
        try {
            if (mIUHostManager != null) {
                mIUHostManager.logging(TAG, "manageConnectionInfo()::deviceID = " + deviceID + ", connType = " + connType);
            }
            if (deviceID == null || deviceID.equals("")) {
                return -2;
            }
            if (mIUHostManager!=null) {
                Log.d(TAG,"mIUHostManager = " + mIUHostManager);
                if (mIUHostManager == null) {
                    init(HostManagerApplication.getAppContext());
                } else {
                    ret = mIUHostManager.manageConnectionInfo(deviceID, connType);
                    if (ret == 0) {
                        lastRequestedConnType = connType;
                    }
                }
            } else {
                // The bind uses the application context; this call still returns -3, so the caller
                // must retry after the connection arrives.
                init(HostManagerApplication.getAppContext());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            ret = -1;
        }

        return ret;
    }

    /**
     * Does nothing when unbound.
     */
    public void setAutoSwitchOffOn(String deviceId, boolean value) {
        if (mIUHostManager != null) {
            try {
                mIUHostManager.setAutoSwitchOffOn(deviceId, value);
            } catch (RemoteException re) {
                re.printStackTrace();
            }
        }
    }

    private final ServiceConnection mHMServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "IU::onServiceConnected()");
            // Turns the raw binder into the AIDL proxy; the wrappers work from this point on.
            mIUHostManager = IUHostManagerInterface.Stub.asInterface(service);

            if (getHMListener() != null) {
                Log.i(TAG, "IU::onServiceConnected() getHMListener = " + getHMListener());
                // With a package name, the registration key is that package name. Otherwise
                // it is the listener's hashCode. unregisterListener() makes the same choice.
                if (getPackageName() != null) {
                    Log.i(TAG, "IU::onServiceConnected() getPackageName = " + getPackageName());
                    registerListenerByPackageName(getPackageName(), getHMListener());
                } else {
                    registerListener(getHMListener());
                }
            }

            // Runs after listener registration, so queued callbacks see a bound service that
            // already has the listener registered.
            startCallingListener();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "IU::onServiceDisconnected()");
            // Clears the proxy after trying to unregister, so IsAvailable reports false until the
            // service connects again.
            unregisterListener();
            mIUHostManager = null;
        }

    };

    /**
     * Registers under the listener's hashCode as a decimal string;
     * unregisterListener(IHostManagerListener) rebuilds the same key from the same object. A null
     * listener throws NullPointerException at the hashCode log line.
     */
    public boolean registerListener(IHostManagerListener listener) {
        try {
            Log.i(TAG, "IU::registerListener() listener = " + listener);
            Log.i(TAG, "IU::registerListener() listener.hashcode = " + String.valueOf(listener.hashCode()));

            if (mIUHostManager != null) {
                return mIUHostManager.registerListener(String.valueOf(listener.hashCode()), listener);
            }
        } catch (RemoteException re) {
            Log.i(TAG, "IU::onServiceConnected() Exception!!");
            re.printStackTrace();
        }
        return false;
    }

    public boolean registerListenerByPackageName(String PackageName, IHostManagerListener listener) {
        try {
            Log.i(TAG, "IU::registerListenerByPackageName() listener = " + listener);
            Log.i(TAG, "IU::registerListenerByPackageName() PacageName = " + mPackageName);
            if (mIUHostManager != null) {
                // The caller's string is the registration key; unregisterListenerByPackageName
                // must get the same string to remove it.
                return mIUHostManager.registerListener(PackageName, listener);
            }
        } catch (RemoteException re) {

            Log.i(TAG, "IU::onServiceConnected() Exception!!");
            re.printStackTrace();
        }

        return false;
    }

    /**
     * Always uses the hashCode key, even when a package name was used to register.
     */
    public void unregisterListener(IHostManagerListener listener) {
        Log.d(TAG, "Listener::IU::HostManagerInterface.java::unregisterListener() mIHMListener.hashCode = " + (listener).hashCode());
        try {
            if (mIUHostManager != null) {
                mIUHostManager.unRegisterListener(String.valueOf(listener.hashCode()));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    public void unregisterListenerByPackageName(String PackageName) {
        Log.d(TAG, "Listener::IU::HostManagerInterface.java::unregisterListenerByPackageName() PackageName = " + mPackageName);
        try {
            if (mIUHostManager != null) {
                mIUHostManager.unRegisterListener(PackageName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the same key as onServiceConnected: the package name when getPackageName() is non-null,
     * otherwise the listener's hashCode. getHMListener must return an object with the same
     * hashCode both times, or the key will not match.
     */
    public void unregisterListener() {
        if (getHMListener() == null) {
            Log.d(TAG, "there is no listener to unregister");
            return;
        }
        Log.d(TAG, "Listener::IU::HostManagerInterface.java::unregisterListener() mIHMListener.hashCode = " + getHMListener().hashCode());
        try {
            if (mIUHostManager != null) {
                if (getPackageName() != null) {
                    Log.d(TAG, "Listener::IU::HostManagerInterface.java::unregisterListener() getPackageName() = " + getPackageName());
                    mIUHostManager.unRegisterListener(getPackageName());
                } else {
                    mIUHostManager.unRegisterListener(String.valueOf(getHMListener().hashCode()));
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Empties the queue on each connection, so each queued callback runs at most once.
     */
    private void startCallingListener() {
        Log.d(TAG, "startCallingListener() starts..");
        /** always run the Q, in case callbacks were added before the service was connected */
        if (mConnCallbackQ != null) {
            Log.d(TAG, "startCallingListener() callbackQ size : " + mConnCallbackQ.size());
            while (!mConnCallbackQ.isEmpty()) {
                Pair<OnConnectedCb, Integer> item = mConnCallbackQ.pop();
                if (item != null) {
                    // For example, a delay of 500 posts a ConnCallbackRunnable that runs in 500
                    // ms, while a delay of 0 calls onConnected before the loop continues.
                    // Handler() uses the current thread's Looper.
                    if (item.second > 0) {
                        /** callback that need a delay in it*/
                        new Handler().postDelayed(new ConnCallbackRunnable(item.first), item.second);
                    } else {
                        /** callback that doesnt need a delay*/
                        Log.d(TAG, "startCallingListener() calling now");
                        item.first.onConnected();
                    }
                }
            }
        }
        // notify backend connection listeners after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListeners != null) {
                    // Each backend listener is notified once per connection, 1000 ms after the
                    // queue has drained.
                    for (HostManagerConnectionInterface listener : mListeners) {
                        listener.onBackendConnected();
                    }
                } else {
                    Log.d(TAG, "mListener is null inside onServiceConnected");
                }

            }
        }, 1000);
    }

    /**
     * Inner class that holds one callback for delayed delivery; a null callback is skipped.
     */
    private class ConnCallbackRunnable implements Runnable {

        OnConnectedCb mCb;

        public ConnCallbackRunnable(OnConnectedCb cb) {
            mCb = cb;
        }

        @Override
        public void run() {
            if (mCb != null) {
                Log.d(TAG, "ConnCallbackRunnable.run() delayed callback call...");
                mCb.onConnected();
            }
        }
    }
}
