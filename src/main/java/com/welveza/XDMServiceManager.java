/*
 * A single shared instance starts the client's tasks and owns at most one Wi-Fi network callback.
 * Initialisation seeds the database's default rows and the notification channel before the UI task
 * and the agent task are set up. The callback links the wait-for-Wi-Fi mode kept in XDMDmUtils to
 * the download. When a Wi-Fi network appears while that mode is 1, the callback clears the mode
 * and posts a download-connect event. Adding and removing the observer are synchronized on the
 * instance, so the field and the registration change together.
 */
package com.welveza;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.sec.android.fotaprovider.common.Log;
import com.welveza.agent.XDMTask;
import com.welveza.agent.XDMUITask;
import com.welveza.db.file.XDB;
import com.welveza.eng.core.XDMMsg;
import com.welveza.interfaces.XEventInterface;
import com.welveza.ui.notification.XUINotificationManager;

/**
 * What the update service does while it runs: it keeps the database's first rows and the
 * notification channel ready, and watches for Wi-Fi so a download waiting for it starts again.
 */
public class XDMServiceManager {
    private static final XDMServiceManager instance = new XDMServiceManager();

    /**
     * Set when the callback is registered and cleared when it is removed; while it is non-null,
     * xdmAddObserver returns without registering again.
     */
    private ConnectivityManager.NetworkCallback mWifiCallback;

    public static XDMServiceManager getInstance() {
        return instance;
    }

    public void xdmInitializeService() {
        Log.I("");
        XDB.xdbInsertDefaultRows();
        XUINotificationManager.getInstance().xuiUpdateNotificationChannel();
        new XDMUITask();
        XDMUITask.xdmAgentUITaskInit();
        XDMTask.xdmAgentTaskInit();
    }

    public synchronized void xdmAddObserver() {
        if (mWifiCallback != null) {
            return;
        }
        mWifiCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Clearing the mode to 0 before sending means a later onAvailable, for instance
                // for a second Wi-Fi network, finds 0 and posts nothing until the mode is set to 1
                // again.
                if (XDMDmUtils.getInstance().xdmGetWaitWifiConnectMode() == 1) {
                    Log.I("Wi-Fi is back, the waiting download goes on");
                    XDMDmUtils.getInstance().xdmSetWaitWifiConnectMode(0);
                    XDMMsg.xdmSendMessage(XEventInterface.XEVENT.XEVENT_DL_CONNECT, null, null);
                }
            }
        };
        // Only networks with Wi-Fi transport match, so mobile data never triggers the callback.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
        connectivity().registerNetworkCallback(request, mWifiCallback);
    }

    public synchronized void xdmDeleteObserver() {
        if (mWifiCallback != null) {
            // Nulling the field after unregistering lets a later xdmAddObserver register a fresh
            // callback.
            connectivity().unregisterNetworkCallback(mWifiCallback);
            mWifiCallback = null;
        }
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) XDMDmUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
