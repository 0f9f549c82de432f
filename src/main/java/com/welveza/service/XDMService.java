/*
 * An Android service whose lifetime brackets observer registration on the XDMServiceManager
 * singleton, which it also initializes, and which gives bound clients a binder that returns the
 * service object itself.
 */
package com.welveza.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.welveza.XDMServiceManager;
import com.sec.android.fotaprovider.common.Log;

public class XDMService extends Service {

    private LocalBinder localBinder;

    /**
     * Returns the live instance rather than a proxy, so it works only for clients in the same
     * process.
     */
    public class LocalBinder extends Binder {
        public XDMService getService() {
            return XDMService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.I("");

        this.localBinder = new XDMService.LocalBinder();
        XDMServiceManager.getInstance().xdmAddObserver();
        XDMServiceManager.getInstance().xdmInitializeService();
    }

    @Override
    public void onDestroy() {
        Log.I("");
        super.onDestroy();
        // Undoes the registration made in onCreate.
        XDMServiceManager.getInstance().xdmDeleteObserver();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return localBinder;
    }
}
