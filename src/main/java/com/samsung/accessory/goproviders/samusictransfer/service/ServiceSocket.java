/*
 * Accessory socket that logs each error, received payload and lost-connection event and forwards
 * it to every registered SocketListener, in registration order.
 */
package com.samsung.accessory.goproviders.samusictransfer.service;

import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;
import com.samsung.android.sdk.accessory.SASocket;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceSocket extends SASocket {
    private static final String TAG = ServiceSocket.class.getSimpleName();

    /**
     * Copy-on-write list: a listener may add or remove listeners during dispatch without a
     * ConcurrentModificationException, and the running loop keeps the snapshot it started with.
     */
    private List<SocketListener> mSocketListeners = new CopyOnWriteArrayList<>();

    public ServiceSocket() {
        super(ServiceSocket.class.getName());
    }

    @Override
    public void onError(int channelId, String errorMessage, int errorCode) {
        iLog.w(TAG, "onError - arg0:" + channelId + ", arg1:" + errorMessage + ", arg2:" + errorCode);

        for (SocketListener listener : mSocketListeners) {
            listener.onError(channelId, errorMessage, errorCode);
        }
    }

    @Override
    public void onReceive(int channelId, byte[] data) {
        iLog.d(TAG, "onReceive - channelId:" + channelId);

        for (SocketListener listener : mSocketListeners) {
            // The same array goes to each listener, so a listener that changes it affects the ones
            // after it.
            listener.onReceive(channelId, data);
        }
    }

    @Override
    protected void onServiceConnectionLost(int id) {
        // The id is handed to listeners as their reason argument.
        iLog.w(TAG, "onServiceConnectionLost - id:" + id);

        for (SocketListener listener : mSocketListeners) {
            listener.onServiceConnectionLost(id);
        }
    }

    public void addSocketListener(SocketListener listener) {
        if (mSocketListeners != null) {
            mSocketListeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeSocketListener(SocketListener listener) {
        mSocketListeners.remove(listener);
    }

    public interface SocketListener {
        void onError(int channelId, String errorMessage, int errorCode);

        void onReceive(int channelId, byte[] data);

        void onServiceConnectionLost(int reason);
    }
}
