// Stand-in for the watch and its accessory framework: the accessory manager. It reports the watch
// registered through com.samsung.android.sdk.accessory.Watch (attach/detach) to its listener;
// connect/disconnect act on that watch; connect attaches a watch in reach that is not linked
// (Watch.inReach, Watch.backInReach); an auto-connect request (mode other than 0) for a watch
// out of reach waits until it is back in reach. Events are posted to the main looper.
package com.samsung.android.sdk.accessorymanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SAAccessory;
import com.samsung.android.sdk.accessory.Watch;

import java.util.ArrayList;
import java.util.List;

/**
 * Imitates the accessory manager over the one current Watch, and no real link is made. Attach and
 * detach reach the listener as callbacks posted to the main looper. connect re-reports a watch
 * that is already linked, reattaches one in reach, queues an auto-connect, or posts a
 * socket-connect error.
 */
public class SamAccessoryManager {
    private static final int ERROR_ACCESSORY_NOT_CONNECTED = -1879048176;
    private static final int ERROR_SOCKET_CONNECT_FAILED = -1610612729;
    private static final int CONNECT_MODE_DEFAULT = 0;

    public interface AccessoryEventListener {
        void onAccessoryConnected(SamDevice accessory);

        void onAccessoryDisconnected(SamDevice accessory, int reason);

        void onAccountLoggedIn(SamDevice accessory);

        void onAccountLoggedOut(SamDevice accessory);

        void onError(SamDevice accessory, int reason);
    }

    private final AccessoryEventListener mListener;

    private SamAccessoryManager(AccessoryEventListener listener) {
        mListener = listener;
        Watch.addConnectionListener(new Watch.ConnectionListener() {
            @Override
            public void onAttached(Watch watch) {
                final SamDevice device = toDevice(watch);
                post(() -> mListener.onAccessoryConnected(device));
            }

            @Override
            public void onDetached(Watch watch, int reason) {
                final SamDevice device = toDevice(watch);
                post(() -> mListener.onAccessoryDisconnected(device, reason));
            }
        });
    }

    public static SamAccessoryManager getInstance(Context context, AccessoryEventListener listener)
            throws SsdkUnsupportedException {
        if (context == null || listener == null) {
            throw new IllegalArgumentException("context or listener is null");
        }
        return new SamAccessoryManager(listener);
    }

    public List<SamDevice> getConnectedAccessories() {
        List<SamDevice> list = new ArrayList<>();
        Watch watch = Watch.current();
        if (watch != null) {
            list.add(toDevice(watch));
        }
        return list;
    }

    public void connect(String address, int transportType, int mode) {
        Watch watch = Watch.current();
        Watch inReach = Watch.reachable(address);
        if (watch != null && watch.getAddress().equalsIgnoreCase(address)) {
            final SamDevice device = toDevice(watch);
            post(() -> mListener.onAccessoryConnected(device));
        } else if (inReach != null) {
            inReach.reattach();
        } else if (mode != CONNECT_MODE_DEFAULT) {
            Watch.connectWhenInReach(address);
        } else {
            final SamDevice device = new SamDevice(address, null, null, null, transportType);
            post(() -> mListener.onError(device, ERROR_SOCKET_CONNECT_FAILED));
        }
    }

    public void disconnect(String address, int transportType) {
        Watch watch = Watch.current();
        if (watch != null && watch.getAddress().equalsIgnoreCase(address)) {
            watch.detach();
        } else {
            final SamDevice device = new SamDevice(address, null, null, null, transportType);
            post(() -> mListener.onError(device, ERROR_ACCESSORY_NOT_CONNECTED));
        }
    }

    private static SamDevice toDevice(Watch watch) {
        SAAccessory a = watch.getAccessory();
        return new SamDevice(a.getAddress(), a.getName(), a.getProductId(), a.getVendorId(), a.getTransportType());
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
