/*
 * Holds one shared instance that binds the host manager's notification service inside this app's
 * own package and keeps the binder proxy it receives. Each public method fetches the proxy through
 * getNSHostManagerInterface, which rebinds when the proxy was lost, and forwards its arguments
 * unchanged. The connection callbacks set and clear the proxy, so init must run with a context
 * before any call can reach the service.
 */
package com.samsung.android.gearoplugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.aidl.NSHostManagerInterface;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.aidl.NotificationSettings;

/**
 * The screens' client of the host manager's notification service (NSHostManager): binds it on
 * init and forwards the calls. While the service is unbound, or when a call fails, the queries
 * answer false or null and the setters do nothing.
 */
public class NSHostManager {
    protected static final String TAG = NSHostManager.class.getSimpleName();
    private static final String ACTION = "com.samsung.android.hostmanager.service.NSHostManager";
    /**
     * Created eagerly at class load; the private constructor keeps it the only instance.
     */
    private static final NSHostManager sInstance = new NSHostManager();

    /**
     * Kept from the last init call so that a later call can bind again after the service went
     * away.
     */
    public Context mContext;
    private NSHostManagerInterface mNSHostManagerInterface;

    public static NSHostManager getInstance() {
        return sInstance;
    }

    private NSHostManager() {
    }

    /**
     * Binding is asynchronous, so a rebind started here does not fill the proxy for this call,
     * which normally still receives null. With no context set, it never rebinds.
     */
    private NSHostManagerInterface getNSHostManagerInterface() {
        if (mNSHostManagerInterface == null && mContext != null) {
            init(mContext);
        }
        return mNSHostManagerInterface;
    }

    private final ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "NS::onServiceDisconnected()");
            // Clearing the proxy makes the next call rebind through getNSHostManagerInterface.
            mNSHostManagerInterface = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "NS::onServiceConnected()");
            // asInterface wraps the binder in a proxy, or returns the local object when the
            // service runs in this process.
            mNSHostManagerInterface = NSHostManagerInterface.Stub.asInterface(service);
        }
    };

    public void init(Context context) {
        Log.i(TAG, "init()");
        mContext = context;
        Intent intent = new Intent(ACTION);
        // Setting the package limits the intent to this app's own package, and BIND_AUTO_CREATE
        // starts the service if it is not running. Each call binds again with the same connection
        // object and ignores bindService's result.
        intent.setPackage(context.getPackageName());
        context.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public boolean isDonePrepareAppList(String deviceID) {
        try {
            return getNSHostManagerInterface().isDonePrepareAppList(deviceID);
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }
    public java.util.List<NotificationApp> getNotificationList(String deviceID, int flag, boolean isNeedSorting) {
        try {
            return getNSHostManagerInterface().getNotificationList(deviceID, flag, isNeedSorting);
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
        // Callers get null, not an empty list, when the service cannot answer.
        return null;
    }
    public NotificationSettings getNotificationSettings(String deviceID) {
        try {
            return getNSHostManagerInterface().getNotificationSettings(deviceID);
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
    public void setNotificationSettings(String deviceID, NotificationSettings setting) {
        try {
            getNSHostManagerInterface().setNotificationSettings(deviceID, setting);
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
    }
    public boolean setNotificationAppMarked(String deviceID, int appId, boolean marked, boolean fromUi) {
        try {
            return getNSHostManagerInterface().setNotificationAppMarked(deviceID, appId, marked, fromUi);
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
        // A false here cannot be told apart from a false returned by the service.
        return false;
    }
    public void setNotificationScreenOnoff(String deviceID, boolean bScreenOnOff) {
        try {
            // The service method's name differs in case from this wrapper's:
            // setNotificationScreenOnOff.
            getNSHostManagerInterface().setNotificationScreenOnOff(deviceID, bScreenOnOff);
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
    }
    public void setDetailByGesture(String deviceID, boolean bDetailGesture) {
        try {
            getNSHostManagerInterface().setDetailByGesture(deviceID, bDetailGesture);
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
    }
    public void setNotiIndication(String deviceID, boolean bNotiIndicate) {
        try {
            getNSHostManagerInterface().setNotiIndication(deviceID, bNotiIndicate);
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
    }
    public void setNotificationOnOff(String deviceID, boolean bOnOff) {
        try {
            getNSHostManagerInterface().setNotificationOnOff(deviceID, bOnOff);
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
    }
}
