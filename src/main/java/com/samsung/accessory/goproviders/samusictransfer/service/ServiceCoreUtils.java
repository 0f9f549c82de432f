/*
 * Manages bindings from client contexts to the transfer service and fans out its send-progress and
 * completion events to the callbacks registered here. bindToService starts and binds the service
 * and records the binding per wrapped context. On connection the service reference is stored and a
 * relay callback is registered on it. unbindFromService undoes one binding and schedules a check
 * one second later that drops the service reference if no binding is left, so a quick rebind keeps
 * it. All state is static and shared by every caller.
 */
package com.samsung.accessory.goproviders.samusictransfer.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;
import com.samsung.android.hostmanager.service.ServiceHelper;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ServiceCoreUtils {
    private static final String TAG = ServiceCoreUtils.class.getSimpleName();

    /**
     * Keyed by the ContextWrapper created per bind; ContextWrapper uses identity equality, so each
     * bind gets its own entry even for the same context.
     */
    private static final HashMap<Context, ServiceBinder> CONNECTION_MAP = new HashMap<>();

    private static Handler sServiceHandler;

    /**
     * Copy-on-write, so callbacks can be added or removed while a relay is iterating.
     */
    private static final List<ICoreTransferService.IServiceSendFilesCallback> sServiceSendFilesCallbacks = new CopyOnWriteArrayList<>();

    public static class ServiceToken {
        final ContextWrapper mWrappedContext;

        ServiceToken(ContextWrapper context) {
            mWrappedContext = context;
        }
    }

    private static ICoreTransferService sCoreService = null;

    public static ServiceToken bindToService(Context context, ServiceConnection callback, Class<? extends Service> clazz) {
        ContextWrapper cw = new ContextWrapper(context);
        // Started as well as bound, so the service's life is not tied only to the binding.
        ServiceHelper.startService(cw, new Intent(cw, clazz).setAction("com.samsung.accessory.goproviders.samusictransfer.service.action.BIND_SERVICE"));

        ServiceBinder sb = new ServiceBinder(callback);
        ServiceToken token = null;
        // Flag 0 means no automatic creation; the startService call above is what brings the
        // service up.
        if (cw.bindService((new Intent()).setClass(cw, clazz), sb, 0) == true) {
            if (null != sServiceHandler) {
                // Cancels a pending release from an earlier unbind so the service reference
                // survives a quick rebind.
                sServiceHandler.removeMessages(0);
            }
            CONNECTION_MAP.put(cw, sb);
            token = new ServiceToken(cw);
        } else {
            iLog.d(TAG, "Failed to bind to service");
        }

        // Null when binding failed; unbindFromService accepts null and only logs.
        return token;
    }

    public static void unbindFromService(ServiceToken token) {
        iLog.d(TAG, "unbindFromService");

        if (token == null) {
            Log.d(TAG, " Trying to unbind with null token");
            return;
        }

        ContextWrapper cw = token.mWrappedContext;
        ServiceBinder sb = CONNECTION_MAP.remove(cw);

        if (sb == null) {
            iLog.d(TAG, " Trying to unbind for unknown Context");
        } else {
            if (sCoreService != null) {
                sCoreService.unregisterSendFilesCallback(sb.mSendFilesCallback);
            }
            cw.unbindService(sb);
            ensureServiceHandler();
            // Example: an unbind at 0 s and another at 0.5 s leave one check at 1.5 s, and a bind
            // in between cancels it.
            sServiceHandler.removeMessages(0);
            sServiceHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    // drops the service reference once no bound context is left
    private static synchronized void ensureServiceHandler() {
        if (sServiceHandler == null) {
            // Created without a looper argument, so it uses the looper of the thread that first
            // unbinds; that thread must have one.
            sServiceHandler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    if (CONNECTION_MAP.isEmpty()) {
                        sCoreService = null;
                        iLog.d(TAG, " unbindFromService sService = null");
                    }
                    return true;
                }
            });
        }
    }

    private static class ServiceBinder implements ServiceConnection {
        private final ServiceConnection mServiceConnection;
        /**
         * One relay per binding, forwarding every event to all callbacks in the static list.
         */
        private final ICoreTransferService.IServiceSendFilesCallback mSendFilesCallback = new ICoreTransferService.IServiceSendFilesCallback() {

            @Override
            public void onProgress(String fileName, int progress, int completedCount, int totalCount) {
                for (ICoreTransferService.IServiceSendFilesCallback callback : sServiceSendFilesCallbacks) {
                    callback.onProgress(fileName, progress, completedCount, totalCount);
                }
            }

            @Override
            public void onCompleted(int successCount, int totalCount, int result) {
                for (ICoreTransferService.IServiceSendFilesCallback callback : sServiceSendFilesCallbacks) {
                    callback.onCompleted(successCount, totalCount, result);
                }
            }
        };

        ServiceBinder(ServiceConnection callback) {
            mServiceConnection = callback;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            TransferService.LocalBinder binder = (TransferService.LocalBinder) service;
            sCoreService = binder.getService();
            // The relay is registered before the client's own callback runs.
            sCoreService.registerSendFilesCallback(mSendFilesCallback);
            iLog.d(TAG, " onServiceConnected sService = " + sCoreService);

            if (mServiceConnection != null) {
                mServiceConnection.onServiceConnected(className, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            iLog.d(TAG, " onServiceDisconnected");

            // Disconnection drops every binding, every registered callback and the service
            // reference, not just this binder's.
            CONNECTION_MAP.clear();
            if (sCoreService != null && mSendFilesCallback != null) {
                sCoreService.unregisterSendFilesCallback(mSendFilesCallback);
            }
            if (mServiceConnection != null) {
                mServiceConnection.onServiceDisconnected(className);
            }

            sServiceSendFilesCallbacks.clear();
            sCoreService = null;
        }
    }

    public static void registerSendFilesCallback(ICoreTransferService.IServiceSendFilesCallback callback) {
        sServiceSendFilesCallbacks.add(callback);
    }

    public static void unregisterSendFilesCallback(ICoreTransferService.IServiceSendFilesCallback callback) {
        sServiceSendFilesCallbacks.remove(callback);
    }
}
