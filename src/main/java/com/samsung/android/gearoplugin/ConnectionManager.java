/*
 * Tracks whether the paired wearable is connected and passes connection and UPS-mode events on to
 * subscribers. init() hooks two Handlers into HostManagerInterface and registers a broadcast
 * receiver. The receiver and the bond/connect Handler both update isConnectedToGear and then call
 * notify methods that loop over the IEvents listeners, while sendAllCMHandler posts a bare message
 * code to every registered Handler. A separate UPS Handler stores the reported state in shared
 * preferences and notifies IUPSEvents listeners. init() is needed before any of these events
 * arrive, and destroy() detaches the hooks and the receiver.
 */
package com.samsung.android.gearoplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;

import java.util.concurrent.ConcurrentHashMap;

public class ConnectionManager {
    private static final String TAG = "GearOPlugin::" + ConnectionManager.class.getSimpleName();
    /**
     * The three maps serve as concurrent sets: only keys matter and every value is true, so
     * subscribing the same listener twice leaves one entry.
     */
    private final ConcurrentHashMap<IEvents, Boolean> mListeners = new ConcurrentHashMap();
    private final ConcurrentHashMap<IUPSEvents, Boolean> mUPSListeners = new ConcurrentHashMap();
    private final ConcurrentHashMap<Handler, Boolean> mCMHandler = new ConcurrentHashMap();
    /**
     * Written by sendAllCMHandler, the three notify methods and setConnectionStatus, and read
     * without locking by getConnectionStatus.
     */
    private boolean isConnectedToGear = false;

    /**
     * The singleton, and with it both Handlers below, is built when getInstance is first called,
     * so that first call must come from a thread with a Looper, which the Handlers then bind to.
     */
    private static class ConnectionManagerHolder {
        static ConnectionManager instance = new ConnectionManager();
    }

    public interface IEvents {
        void onConnected();

        void onDisconnected();

        void onReceived(Intent intent);
    }

    public interface IUPSEvents {
        void onStateCanged(boolean upsMode);
    }

    private ConnectionManager() {
    }

    /**
     * One Handler receives both bond-state and connect callbacks, so its switch handles codes from
     * both sources. The receiver is registered with a permission, so only senders holding that
     * permission can deliver these three actions.
     */
    public void init() {
        HostManagerInterface.getInstance().logging(TAG, "CM:: init()");
        HostManagerInterface.getInstance().setCMBondStateChangedSetupListener(this.mCMBondStateChangedSetupListener);
        HostManagerInterface.getInstance().setConnectListener(this.mCMBondStateChangedSetupListener);
        HostManagerInterface.getInstance().setUPSHandlerListener(this.mUPSModeHandler);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.android.app.watchmanager.widget.SAPCONNECT");
        intentFilter.addAction("android.intent.watchmanager.action.RESET_GEAR_RECONNECT");
        intentFilter.addAction("com.samsung.android.wearable.action.WEARABLE_DEVICE_DISCONNECTED");
        HostManagerApplication.getAppContext().registerReceiver(this.mReceiver, intentFilter, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);
    }

    /**
     * Detaches the HostManagerInterface hooks by passing null and unregisters the receiver. The
     * IllegalArgumentException that Android throws for a receiver that is not registered, for
     * example when destroy runs without init or runs twice, is caught and printed.
     */
    public void destroy() {
        HostManagerInterface.getInstance().logging(TAG, "CM:: destroy()");
        HostManagerInterface.getInstance().logging(TAG, "***** event listeners before destroy() ***** ");
        for (IEvents item : this.mListeners.keySet()) {
            HostManagerInterface.getInstance().logging(TAG, "item [" + item + "]");
        }
        HostManagerInterface.getInstance().setCMBondStateChangedSetupListener(null);
        HostManagerInterface.getInstance().setConnectListener(null);
        HostManagerInterface.getInstance().setUPSHandlerListener(null);
        try {
            HostManagerApplication.getAppContext().unregisterReceiver(this.mReceiver);
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }
    }

    public static ConnectionManager getInstance() {
        return ConnectionManagerHolder.instance;
    }

    /**
     * Null is ignored. This method holds the instance lock, the same one the notify methods hold
     * while looping, so a subscribe from another thread waits until a dispatch in progress has
     * finished.
     */
    public synchronized void subscribe(IEvents listeners) {
        HostManagerInterface.getInstance().logging(TAG, "subscribe [" + listeners + "]");
        if (listeners != null) {
            this.mListeners.put(listeners, Boolean.valueOf(true));
        }
        Log.d(TAG, "subscribe, size [" + this.mListeners.size() + "]");
        debug();
    }

    public synchronized void unsubscribe(IEvents listeners) {
        HostManagerInterface.getInstance().logging(TAG, "unsubscribe [" + listeners + "]");
        if (listeners != null) {
            try {
                this.mListeners.remove(listeners);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
        Log.d(TAG, "unsubscribe, size [" + this.mListeners.size() + "]");
        debug();
    }

    private void debug() {
        Log.d(TAG, "***** debug start *****");
        for (IEvents item : this.mListeners.keySet()) {
            Log.d(TAG, "item [" + item + "]");
        }
        Log.d(TAG, "***** debug end *****");
    }

    /**
     * Sets the flag before dispatch, so a listener that calls getConnectionStatus from onConnected
     * sees true.
     */
    private synchronized void notifyConnected() {
        HostManagerInterface.getInstance().logging(TAG, "CM:: notifyConnected()");
        this.isConnectedToGear = true;
        for (IEvents connected : this.mListeners.keySet()) {
            connected.onConnected();
        }
    }

    private synchronized void notifyDisconnected() {
        HostManagerInterface.getInstance().logging(TAG, "CM:: notifyDisconnected()");
        this.isConnectedToGear = false;
        for (IEvents disconnected : this.mListeners.keySet()) {
            disconnected.onDisconnected();
        }
    }

    /**
     * Clears the connection flag, as notifyDisconnected does, before handing the intent to each
     * listener's onReceived.
     */
    private synchronized void notifyReceived(Intent intent) {
        HostManagerInterface.getInstance().logging(TAG, "notifyReceived()");
        this.isConnectedToGear = false;
        for (IEvents received : this.mListeners.keySet()) {
            received.onReceived(intent);
        }
    }

    /**
     * Lets outside code overwrite the flag directly; the next event through sendAllCMHandler or a
     * notify method replaces it.
     */
    public void setConnectionStatus(boolean status) {
        HostManagerInterface.getInstance().logging(TAG, "CM::setConnectionStatus(), status [" + status + "]");
        this.isConnectedToGear = status;
    }

    public boolean getConnectionStatus() {
        return this.isConnectedToGear;
    }

    private final BroadcastReceiver mReceiver = new ConnectionReceiver();

    class ConnectionReceiver extends BroadcastReceiver {
        ConnectionReceiver() {
        }

        /**
         * Intents with any other action are ignored. The connect action first posts message 1 to
         * the Handlers, which sets the flag true, and then calls onConnected. The reset action
         * only forwards the intent. The disconnect action calls notifyDisconnected without posting
         * anything to the Handlers.
         */
        public void onReceive(Context context, Intent intent) {
            if ("com.samsung.android.app.watchmanager.widget.SAPCONNECT".equals(intent.getAction())) {
                HostManagerInterface.getInstance().logging(ConnectionManager.TAG, "CM::ACTION_SAP_CONNECTED");
                ConnectionManager.this.sendAllCMHandler(1);
                ConnectionManager.this.notifyConnected();
            } else if ("android.intent.watchmanager.action.RESET_GEAR_RECONNECT".equals(intent.getAction())) {
                HostManagerInterface.getInstance().logging(ConnectionManager.TAG, "CM::ACTION_WRONG_CONNECTION_RESET_GEAR_RECONNECT");
                ConnectionManager.this.notifyReceived(intent);
            } else if ("com.samsung.android.wearable.action.WEARABLE_DEVICE_DISCONNECTED".equals(intent.getAction())) {
                HostManagerInterface.getInstance().logging(ConnectionManager.TAG, "CM::ACTION_WEARABLE_DEVICE_DISCONNECTED");
                ConnectionManager.this.notifyDisconnected();
            }
        }
    }

    public void addCMHandler(Handler handler) {
        HostManagerInterface.getInstance().logging(TAG, "CM:: addCMHandler() handler = " + handler);
        if (handler != null) {
            this.mCMHandler.put(handler, Boolean.valueOf(true));
        }
    }

    public void removeCMHandler(Handler handler) {
        HostManagerInterface.getInstance().logging(TAG, "CM:: removeCMHandler() handler = " + handler);
        if (handler != null) {
            try {
                this.mCMHandler.remove(handler);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }

    /**
     * Any code other than 1 makes the flag false, so passing a raw state such as 3 both reports it
     * to the Handlers as msg.what and marks the device disconnected. The Handlers get the message
     * later on their own loopers, and this method does not take the instance lock.
     */
    private void sendAllCMHandler(int message) {
        HostManagerInterface.getInstance().logging(TAG, "CM:: sendAllCMHandler = " + message);
        boolean isConnected = message == 1;
        this.isConnectedToGear = isConnected;
        for (Handler handle : this.mCMHandler.keySet()) {
            handle.sendEmptyMessage(message);
        }
    }

    /**
     * Set from the last message 100; -1 and 4 are what the getters return before any such message
     * arrives.
     */
    private int mLastChangedType = -1;
    private int mLastConnState = 4;

    public int getLastChangedType() {
        return this.mLastChangedType;
    }

    public int getLastConnState() {
        return this.mLastConnState;
    }

    /**
     * Message 100 carries an address, a type and a state. State 4 deletes the registry rows for
     * that address whether or not it is the current device. Handling goes further only when the
     * address equals the current device ID and the type is 6 or 0.
     */
    private final Handler mCMBondStateChangedSetupListener = new Handler() {
        public void handleMessage(Message msg) {
            HostManagerInterface.getInstance().logging(ConnectionManager.TAG, "CM:: mCMBondStateChangedSetupListener = " + msg.what);
            String BTAddress;
            Context context;
            String connectedAddress;
            switch (msg.what) {
                case 100:
                    BTAddress = msg.getData().getString("BTAddress");
                    ConnectionManager.this.mLastChangedType = msg.getData().getInt("type");
                    ConnectionManager.this.mLastConnState = msg.getData().getInt("state");
                    HostManagerInterface.getInstance().logging(ConnectionManager.TAG, "CM:: CONNECT_STATE_CHANGED_MESSAGE BTAddress = " + BTAddress + "type = " + ConnectionManager.this.mLastChangedType + " state = " + ConnectionManager.this.mLastConnState);
                    context = HostManagerApplication.getAppContext();
                    if (ConnectionManager.this.mLastConnState == 4) {
                        HostManagerInterface.getInstance().logging(ConnectionManager.TAG, "CM:: BT is unpaired, remove data from uhmDB");
                        new RegistryDbManagerWithProvider().deleteDeviceRegistryDataDeviceID(BTAddress, context);
                    }
                    connectedAddress = HostManagerUtils.getCurrentDeviceID(context);
                    // For example, type 0, state 1 and a matching address: sendAllCMHandler(1)
                    // sets the flag true and posts 1, the rating counter goes up, and the method
                    // returns. With type 6 and state 3, sendAllCMHandler(3) sets the flag false
                    // and posts 3, and then notifyDisconnected runs. A message for another address
                    // only updates the last type and state.
                    if (TextUtils.equals(connectedAddress, BTAddress) && (ConnectionManager.this.mLastChangedType == 6 || ConnectionManager.this.mLastChangedType == 0)) {
                        HostManagerInterface.getInstance().logging(ConnectionManager.TAG, "CM:: Device is " + (ConnectionManager.this.mLastConnState == 3 ? "disconnected" : "connected") + " - sendAllCMHandler ");
                        ConnectionManager.this.sendAllCMHandler(ConnectionManager.this.mLastConnState);
                        if (ConnectionManager.this.mLastChangedType == 0 && ConnectionManager.this.mLastConnState == 1) {
                            AppRatingSettings.addCount(HostManagerApplication.getAppContext(), 1, false);
                        }
                        // The condition reduces to state != 3, so every state except 3 returns
                        // here and only state 3 reaches notifyDisconnected.
                        if (ConnectionManager.this.mLastConnState == 1 || ConnectionManager.this.mLastConnState != 3) {
                            return;
                        }
                        ConnectionManager.this.notifyDisconnected();
                        return;
                    }
                    return;
                // Both codes are handled like the connect broadcast: post 1 to the Handlers, then
                // call onConnected on the listeners.
                case 4005:
                case 4006:
                    ConnectionManager.this.sendAllCMHandler(1);
                    ConnectionManager.this.notifyConnected();
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Works like subscribe, with a separate map and the same instance lock.
     */
    public synchronized void subscribeupslistener(IUPSEvents upslisteners) {
        Log.d(TAG, "subscribeupslistener [" + upslisteners + "]");
        if (upslisteners != null) {
            this.mUPSListeners.put(upslisteners, Boolean.valueOf(true));
        }
        Log.d(TAG, "subscribeupslistener, size [" + this.mUPSListeners.size() + "]");
        debugUPS();
    }

    public synchronized void unsubscribeupslistener(IUPSEvents upslisteners) {
        Log.d(TAG, "unsubscribeupslistener [" + upslisteners + "]");
        if (upslisteners != null) {
            try {
                this.mUPSListeners.remove(upslisteners);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
        Log.d(TAG, "unsubscribeupslistener, size [" + this.mUPSListeners.size() + "]");
        debugUPS();
    }

    private void debugUPS() {
        Log.d(TAG, "debugUPS start");
        for (IUPSEvents item : this.mUPSListeners.keySet()) {
            Log.d(TAG, "item [" + item + "]");
        }
        Log.d(TAG, "debugUPS end");
    }

    /**
     * Holds the instance lock during dispatch, so UPS callbacks do not overlap with subscribe,
     * unsubscribe or the other notify methods.
     */
    private synchronized void notifyStateChanged(boolean flag) {
        HostManagerInterface.getInstance().logging(TAG, "notifyStateChanged()");
        Log.d(TAG, "notifyStateChanged, size [" + this.mUPSListeners.size() + "]");
        for (IUPSEvents IUPSEvents : this.mUPSListeners.keySet()) {
            IUPSEvents.onStateCanged(flag);
            Log.d(TAG, "notifyStateChanged, inside listener");
        }
    }

    /**
     * The wearable's state is saved as a decimal string before listeners run, so a listener that
     * reads the preference sees the new value, since apply() updates the in-memory copy at once.
     * State 2 maps to upsMode true and every other value to false.
     */
    private final Handler mUPSModeHandler = new Handler() {
        public void handleMessage(Message msg) {
            HostManagerInterface.getInstance().logging(ConnectionManager.TAG, "mUPSModeHandler ..");
            switch (msg.what) {
                case GlobalConst.JSON_MESSAGE_CHANGE_UPS_STATE_FROM_WEARABLE:
                    HostManagerInterface.getInstance().logging(ConnectionManager.TAG, "JSON_MESSAGE_CHANGE_UPS_STATE_FROM_WEARABLE");
                    int ups_message = msg.getData().getInt("state");
                    SharedPreferences sharedPreferences = HostManagerApplication.getAppContext().getSharedPreferences("bnr_hm_shared_preference", 0);
                    SharedPreferences.Editor mEditor = sharedPreferences.edit();
                    mEditor.putString("ups_mode_status_pref", String.valueOf(ups_message));
                    mEditor.apply();
                    ConnectionManager.this.notifyStateChanged(ups_message == 2);
                    break;
            }
            // Every message, whether handled or not, then goes to the base Handler's
            // handleMessage.
            super.handleMessage(msg);
        }
    };
}
