/*
 * Serves a binder whose calls first pass EnablerUtil.validateCallerSignature and are then handed
 * to the object from EnablerUtil.getInstance, or to DownloadAndInstallServiceHelper for the
 * updating query. setStatusListener is the one call without that check. A call that fails the
 * check logs, asks the service to stop and returns false. onBind calls
 * EnablerUtil.resetSignatureMatchedStatus before returning the binder, so that reset happens on
 * every bind.
 */
package com.samsung.android.gearoplugin.service.mobilepay;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.samsung.android.gearoplugin.service.IBundleResultListener;
import com.samsung.android.gearoplugin.service.IPayEnablingService;
import com.samsung.android.gearoplugin.service.IResultListener;
import com.samsung.android.gearoplugin.service.galaxyapps.DownloadAndInstallServiceHelper;
import com.samsung.android.gearoplugin.util.Log;

public class PayEnablingService extends Service {
    static final String TAG = "PayEnablingService";
    /**
     * One binder per service instance, returned by every onBind, so all bound clients share it.
     */
    private final IPayEnablingService.Stub mBinder = new IPayEnablingService.Stub() {
        public boolean checkGearEnabler(IBundleResultListener listener) throws RemoteException {
            Log.d(PayEnablingService.TAG, "checkGearEnabler is called");
            if (EnablerUtil.validateCallerSignature(PayEnablingService.this)) {
                // true only means the caller passed the check and the request was handed to
                // EnablerUtil; the result arrives later on listener.
                EnablerUtil.getInstance(PayEnablingService.this).checkEnablerService(PayEnablingService.this, listener);
                return true;
            }
            Log.e(PayEnablingService.TAG, "Access denied");
            // A rejected call asks the service to stop and returns false instead of throwing.
            PayEnablingService.this.stopSelf();
            return false;
        }

        public boolean checkAppsVersion(String[] appIds, IBundleResultListener listener) throws RemoteException {
            Log.d(PayEnablingService.TAG, "checkAppsVersion is called");
            if (EnablerUtil.validateCallerSignature(PayEnablingService.this)) {
                EnablerUtil.getInstance(PayEnablingService.this).checkAppsVersion(appIds, listener);
                return true;
            }
            Log.e(PayEnablingService.TAG, "Access denied");
            PayEnablingService.this.stopSelf();
            return false;
        }

        public boolean updateApps(String[] appIds, IResultListener listener) throws RemoteException {
            Log.d(PayEnablingService.TAG, "updateApps is called");
            if (EnablerUtil.validateCallerSignature(PayEnablingService.this)) {
                EnablerUtil.getInstance(PayEnablingService.this).updateApps(PayEnablingService.this, appIds, listener);
                return true;
            }
            Log.e(PayEnablingService.TAG, "Access denied");
            PayEnablingService.this.stopSelf();
            return false;
        }

        // Returns false for every caller, with no signature check and no listener stored.
        public boolean setStatusListener(IResultListener listener) throws RemoteException {
            return false;
        }

        public boolean isUpdating() throws RemoteException {
            Log.d(PayEnablingService.TAG, "isUpdating is called");
            if (EnablerUtil.validateCallerSignature(PayEnablingService.this)) {
                // Unlike the other checked calls, this returns the helper's answer directly rather
                // than through a listener.
                return DownloadAndInstallServiceHelper.isUpdating(PayEnablingService.this);
            }
            Log.e(PayEnablingService.TAG, "Access denied");
            PayEnablingService.this.stopSelf();
            return false;
        }
    };

    @Nullable
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind is called");
        EnablerUtil.resetSignatureMatchedStatus();
        return this.mBinder;
    }
}
