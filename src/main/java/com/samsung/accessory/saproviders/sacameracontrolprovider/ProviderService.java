/*
 * Android service that hosts the camera-control provider: on creation it fetches the shared
 * ProviderServiceImpl agent from WifiDisplayCtrl, and it forwards bind, rebind and unbind calls to
 * that agent. When no agent is available, binding falls back to a LocalBinder that hands back this
 * service instance. The system restarts the service after killing it because onStartCommand
 * returns START_STICKY. onDestroy drops the service's reference to the agent.
 */
package com.samsung.accessory.saproviders.sacameracontrolprovider;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class ProviderService extends Service {
    private static String TAG = "CAMERA_CONTROL";
    private ProviderServiceImpl mProviderServiceImpl = null;
    
    /**
     * Fallback binder that onBind returns only when onCreate found no agent; clients use it to
     * reach this service object directly.
     */
    private final IBinder mBinder = new LocalBinder();
    public class LocalBinder extends Binder {
        public ProviderService getService() {
            // Return this instance so clients can call public methods
            return ProviderService.this;
        }
    }

    @Override
    public void onCreate() {
        Debug.logd(new Exception(), "Service started");
        // The agent is looked up here, not created. It stays null if nothing has registered one
        // yet, and every later callback checks for that.
        mProviderServiceImpl = WifiDisplayCtrl.getProviderServiceImpl();
        super.onCreate();
        if (mProviderServiceImpl == null) {
            Debug.logd(new Exception(), "===========mProviderServiceImpl is null");
        }
        Debug.logd(new Exception(), "Service started========2");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Debug.logd(new Exception(), "Received start id " + startId + ": " + intent);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Debug.logd(new Exception(), "Service onBind");
        IBinder binder = null;
        if (mProviderServiceImpl != null) {
            Debug.logd(new Exception(), "======mProviderServiceImpl is not null");
            // The agent's binder replaces the local one, so bound clients talk to the agent rather
            // than to this service.
            binder = mProviderServiceImpl.onBind(intent);
        } else {
            Debug.logd(new Exception(), "======mProviderServiceImpl is null");
            binder = mBinder;
        }        
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        Debug.logd(new Exception(), "Service onRebind");
        if (mProviderServiceImpl != null) {
            // Rebind is forwarded so the agent can rebuild the AIDL objects that its onUnbind
            // discarded.
            mProviderServiceImpl.onRebind(intent);
        }
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Debug.logd(new Exception(), "Service onUnbind");
    
        if (mProviderServiceImpl != null) {
            mProviderServiceImpl.onUnbind(intent);
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Debug.logd(new Exception(), "onDestroy");
        super.onDestroy();
        if (mProviderServiceImpl != null) {
            mProviderServiceImpl = null;
        }
    }
}
