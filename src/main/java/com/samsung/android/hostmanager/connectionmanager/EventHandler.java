/*
 * Turns platform broadcasts into messages for two handler threads, and owns the objects that feed
 * accessory-manager and LE events into the connection manager. The constructor creates every
 * handler and registers the two fixed receivers at once, so they are live as soon as the object
 * exists. The discovery receiver is added and removed on demand. Profile handlers reach the
 * accessory manager through getAccessoryManager, which stays null if the SDK could not start.
 * terminate undoes all three registrations.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothGattCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.samsung.android.hostmanager.connectionmanager.eventhandler.AutoLockEventHandler;
import com.samsung.android.hostmanager.connectionmanager.eventhandler.BLEEventHandler;
import com.samsung.android.hostmanager.connectionmanager.eventhandler.BaseEventHandler;
import com.samsung.android.hostmanager.connectionmanager.eventhandler.GearScanCallback;
import com.samsung.android.hostmanager.connectionmanager.eventhandler.IntentEventHandler;
import com.samsung.android.hostmanager.connectionmanager.eventhandler.SAPEventHandler;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessorymanager.SamAccessoryManager;

/**
 * Gathers the connection manager's event sources: the platform broadcasts (Bluetooth, network,
 * shutdown, settings) and the RSSI alerts, each handed to its handler as a Message whose obj is
 * the Intent; the accessory manager's events (SAPEventHandler, with the one SamAccessoryManager
 * the profile handlers use); and, when enabled, the LE scan and GATT callbacks. Controllers
 * register here for the events (registerCallback).
 */
public class EventHandler extends BaseEventHandler {

    private static final String TAG = "EventHandler";

    /**
     * Supplies the application context for every register and unregister call, so all of them use
     * the same context.
     */
    private final ConnectionManager mConnectionManager;
    private final IntentEventHandler mIntentEventHandler;
    private final AutoLockEventHandler mAutoLockEventHandler;
    private final SAPEventHandler mSAPEventHandler;
    private final BLEEventHandler mBLEEventHandler;
    /**
     * Stays null when the SDK is unsupported or fails to start; SPPHandler and SCSHandler then
     * refuse their requests.
     */
    private SamAccessoryManager mAccessoryManager = null;
    /**
     * Guarded by the lock of the two synchronized discovery methods; it records whether
     * mDiscoveryReceiver is currently registered.
     */
    private boolean mDiscoveryReceiverRegistered = false;

    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Wraps the Intent as obj with what 0, so the work leaves the receiver callback.
            // Because what is always 0, any meaning lies in the Intent itself.
            mIntentEventHandler.sendMessage(Message.obtain(null, 0, intent));
        }
    };

    private final BroadcastReceiver mAutoLockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mAutoLockEventHandler.sendMessage(Message.obtain(null, 0, intent));
        }
    };

    /**
     * Feeds the same handler as mIntentReceiver, but with the discovery filter. It is a separate
     * object so it can be unregistered alone without touching the fixed receiver.
     */
    private final BroadcastReceiver mDiscoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mIntentEventHandler.sendMessage(Message.obtain(null, 0, intent));
        }
    };

    public EventHandler(ConnectionManager connectionManager, boolean enableLeHandler) {
        mConnectionManager = connectionManager;
        mIntentEventHandler = new IntentEventHandler();
        mAutoLockEventHandler = new AutoLockEventHandler();
        mSAPEventHandler = new SAPEventHandler(connectionManager);
        // With LE disabled no BLE handler exists, and getGattCallback and getScanCallback return
        // null, which callers must check.
        mBLEEventHandler = enableLeHandler ? new BLEEventHandler() : null;

        Context context = connectionManager.getApplicationContext();
        // Registered against the application context, so these receivers are not tied to any
        // activity and stay registered until terminate.
        context.registerReceiver(mIntentReceiver, mIntentEventHandler.getIntentFilter());
        context.registerReceiver(mAutoLockReceiver, mAutoLockEventHandler.getIntentFilter());
        try {
            // Passing the SAP handler makes it the accessory event listener. On an unsupported
            // device or a runtime failure the exception is logged, construction still succeeds,
            // and mAccessoryManager stays null.
            mAccessoryManager = SamAccessoryManager.getInstance(context, mSAPEventHandler);
        } catch (SsdkUnsupportedException e) {
            DLog.w_service(TAG, "SamAccessoryManager not supported : " + e);
        } catch (RuntimeException e) {
            DLog.w_service(TAG, "SamAccessoryManager : " + e);
        }
    }

    /**
     * Returns the same SAP handler that was given to SamAccessoryManager.getInstance.
     */
    public SamAccessoryManager.AccessoryEventListener getAccessoryEventCallback() {
        return mSAPEventHandler;
    }

    /** The accessory manager whose events reach the SAP event handler; null if unsupported. */
    public SamAccessoryManager getAccessoryManager() {
        return mAccessoryManager;
    }

    public BluetoothGattCallback getGattCallback() {
        // Null whenever LE handling was disabled at construction.
        return mBLEEventHandler != null ? mBLEEventHandler.getGattCallback() : null;
    }

    public GearScanCallback getScanCallback() {
        return mBLEEventHandler != null ? mBLEEventHandler.getScanCallback() : null;
    }

    public synchronized void registerDiscoveryReceiver() {
        // Checked under this method's lock, the flag keeps a second call from registering the
        // receiver twice. It also lets unregister skip a receiver that was never registered, which
        // the platform would reject with IllegalArgumentException.
        if (!mDiscoveryReceiverRegistered) {
            mConnectionManager.getApplicationContext().registerReceiver(mDiscoveryReceiver,
                    mIntentEventHandler.getDiscoveryIntentFilter());
            mDiscoveryReceiverRegistered = true;
        }
    }

    public synchronized void unregisterDiscoveryReceiver() {
        if (mDiscoveryReceiverRegistered) {
            // The flag is cleared only after a successful unregister, so a later register call
            // works again.
            mConnectionManager.getApplicationContext().unregisterReceiver(mDiscoveryReceiver);
            mDiscoveryReceiverRegistered = false;
        }
    }

    public void terminate() {
        Context context = mConnectionManager.getApplicationContext();
        // Goes through the flag-checked method, so terminate works whether or not discovery was
        // ever started.
        unregisterDiscoveryReceiver();
        try {
            // The platform throws IllegalArgumentException for a receiver that is not registered;
            // it is caught and logged so terminate returns normally.
            context.unregisterReceiver(mIntentReceiver);
            context.unregisterReceiver(mAutoLockReceiver);
        } catch (IllegalArgumentException e) {
            DLog.w_service(TAG, "terminate : " + e);
        }
    }
}
