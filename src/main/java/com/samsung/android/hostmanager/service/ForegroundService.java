package com.samsung.android.hostmanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.samsung.android.hostmanager.log.Log;

/**
 * Holds the host manager's "notification access" prompt as a foreground notification (from
 * Android O on, a started service must show one): it goes to the foreground when started and the
 * notification goes away with the service (ServiceHelper starts and stops it).
 */
public class ForegroundService extends Service {
    private static final String TAG = ForegroundService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        ServiceHelper.startForeground(this);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
