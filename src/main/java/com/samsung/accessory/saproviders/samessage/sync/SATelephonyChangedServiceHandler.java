/*
 * Holds a shared partial wake lock while a service is started for a telephony change, and releases
 * it when that service stops. beginStartingService refreshes the using-device state, creates the
 * lock once, acquires it and starts the service. The started service then calls
 * finishStartingService with its start id. On devices where isSecDevice is false it returns
 * without starting anything.
 */
package com.samsung.accessory.saproviders.samessage.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.SASyncStateManager;
import com.samsung.android.hostmanager.service.ServiceHelper;

public class SATelephonyChangedServiceHandler {

    static PowerManager.WakeLock mStartingService;
    static final Object mStartingServiceSync = new Object();


    public static void beginStartingService(Context context,Intent intent){

        if(!SAAccessoryConfig.isSecDevice()){
            Log.d("GM/ServiceHandler","SATelephonyChangedServiceHandler just return. it is not a " +
                    "sec device");
            return ;
        }
        synchronized (mStartingServiceSync){
            SASyncStateManager.refreshUsingDeviceState(context);
            if(mStartingService == null){
                PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                mStartingService = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "SATelephonyChangedServiceHandler");
                // Because the lock is not reference-counted, repeated acquires are undone by one
                // release, so overlapping starts share a single hold.
                mStartingService.setReferenceCounted(false);
            }

            if(mStartingService != null){
                mStartingService.acquire();
            }
            ServiceHelper.startService(context,
                    intent);
        }

    }

    public static void finishStartingService(Service service,int startId){
        synchronized (mStartingServiceSync){
            SASyncStateManager.setNeedRefreshDeviceState(true);
            // stopSelfResult returns true only when startId is the latest start; otherwise a newer
            // start is still pending and the lock stays held.
            if(mStartingService != null && service.stopSelfResult(startId)){
                mStartingService.release();
            }
        }
    }
}
