package com.samsung.android.gearoplugin.activity;

import android.content.Context;
import android.os.IBinder;

import com.sec.android.app.samsungapps.IGearStoreService;

/**
 * The bind to the store app's service for the watch: connect() binds (or answers at once when
 * already bound) and getApi() gives the store's interface once bound.
 */
public class GearServiceConnectionManager extends ServiceConnectionManager {
    private IGearStoreService mApi;

    public GearServiceConnectionManager(Context context) {
        super(context, IGearStoreService.ACTION);
    }

    @Override
    protected void bindService(IBinder service) {
        mApi = IGearStoreService.Stub.asInterface(service);
    }

    public void connect(IServiceBinderResult binderResultListener) {
        checkServiceConnection(binderResultListener);
    }

    public IGearStoreService getApi() {
        return mApi;
    }
}
