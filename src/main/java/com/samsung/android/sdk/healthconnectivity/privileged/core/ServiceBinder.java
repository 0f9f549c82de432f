/*
 * Binds to an AIDL service by explicit action and package, keeps the resulting IService in a
 * static field, and reports connect and disconnect to a listener. Callers call
 * registerAndBindService, wait for onConnected, then use getInterface, and finally call
 * unBindService.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class ServiceBinder
{
    public static final String ACTION_WEARABLE_SERVICE = "com.samsung.android.sdk.healthconnectivity.IWearableHealth";

    private static final String HEALTH_CONNECTIVITY = "[HealthConnectivity]";
    private static final String SAMSUNG_HEALTH_WEARABLE = "com.sec.android.app.shealth";

    public interface ServiceConnectionStatusListener
    {
        void onConnected();
        void onDisConnected();
    }

    private ServiceConnection serviceConnection;

    /**
     * Static, so every ServiceBinder shares it; a binding made by one instance is visible to the
     * others.
     */
    private static IService service = null;
    private Context context;
    private ServiceConnectionStatusListener statusListener;
    private boolean bound = false;

    public ServiceBinder()
    {
        serviceConnection = new ServiceConnection()
        {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder classType)
            {
                service = IService.Stub.asInterface(classType);
                Log.d(HEALTH_CONNECTIVITY, "ServiceBinder >> onServiceConnected.");
                // statusListener is set in registerAndBindService before bindService, so it is
                // non-null here.
                statusListener.onConnected();
            }

            @Override
            public final void onServiceDisconnected(ComponentName name)
            {
                Log.d(HEALTH_CONNECTIVITY, "ServiceBinder >> onServiceDisconnected.");
                service = null;
                statusListener.onDisConnected();
            }
        };

        Log.d(HEALTH_CONNECTIVITY, "ServiceBinder >> ServiceBinder()");
    }

    public boolean registerAndBindService(Context context, ServiceConnectionStatusListener statusListener)
    {
        if(context==null)
        {
            throw new IllegalArgumentException("context is null");
        }

        if(statusListener==null)
        {
            throw new IllegalArgumentException("listener is null");
        }

        this.context = context;
        this.statusListener = statusListener;

        // If any instance already holds the interface, this returns true without binding; this
        // instance's bound flag is left unchanged, so unBindService on it only logs.
        if (service != null)
        {
            Log.d(HEALTH_CONNECTIVITY, "ServiceBinder >> registerAndBindService() mInterface already set.");
            return true;
        }
        else
        {
            Log.d(HEALTH_CONNECTIVITY, "ServiceBinder >> registerAndBindService() bind service.");

            this.bound = false;

            Intent intent = new Intent(ACTION_WEARABLE_SERVICE);
            intent.setPackage(SAMSUNG_HEALTH_WEARABLE);

            // BIND_AUTO_CREATE starts the service if needed; true means the bind was requested,
            // and the interface arrives later in onServiceConnected.
            this.bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

            if(!this.bound)
            {
                Log.e(HEALTH_CONNECTIVITY, "ServiceBinder >> bindService fail.");
            }

            Log.d(HEALTH_CONNECTIVITY, "ServiceBinder >> bindService : " + bound);
        }

        return bound;
    }

    public void unBindService()
    {
        // Unbinds only if this instance made the binding, and clears the interface shared by all
        // instances.
        if ((this.context != null) && (this.bound))
        {
            Log.d(HEALTH_CONNECTIVITY, "ServiceBinder >> unBindService()");

            try
            {
                this.context.unbindService(serviceConnection);
                this.bound = false;
                service = null;
            }
            catch(Exception e)
            {
                Log.e(HEALTH_CONNECTIVITY, "ServiceBinder >> Exception : " + e.toString());
            }
        }
        else
        {
            Log.w(HEALTH_CONNECTIVITY, "ServiceBinder >> unBindService : context is null.");
        }
    }

    public IService getInterface()
    {
        // Null until onServiceConnected fires, and again after a disconnect or unbind.
        return service;
    }
}
