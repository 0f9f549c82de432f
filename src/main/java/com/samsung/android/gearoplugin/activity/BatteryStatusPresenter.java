/*
 * Presents the connected wearable's battery level, charging state and ultra power saving state to
 * a battery view. The constructor either stays detached or binds to the view, subscribes to
 * connection and UPS events and registers a receiver for battery-level broadcasts.
 * getBatteryStatus posts a task that asks the host for wearable info, and the reply arrives as a
 * broadcast that updates the view's icon. start adds a screen-on receiver that asks the view to
 * refresh. onDestroy undoes the registrations and stops further posts.
 */
package com.samsung.android.gearoplugin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.samsung.android.gearoplugin.ConnectionManager;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;

public class BatteryStatusPresenter implements BatteryStatus.Presenter {

    private static final String ACTION_GET_WEARABLE_BATTERY_LEVEL = "com.samsung.android.app.watchmanager.widget.getwearablebatterystatus.LEVEL";
    private static final String GEAR_LOCK_MODE = "lockstatusgear";
    private static final String TAG = BatteryStatusPresenter.class.getSimpleName();
    private String mBTAddress;
    private BatteryLevelReceiver mBatteryLevelReceiver;
    /**
     * On disconnect, a pending fetch task is cancelled before the view is told, so no stale
     * request goes out after the link drops.
     */
    ConnectionManager.IEvents mConnectionManager = new ConnectionManager.IEvents() {
        public void onReceived(Intent intent) {
        }

        public void onConnected() {
            BatteryStatusPresenter.this.mView.deviceConnected();
        }

        public void onDisconnected() {
            if (BatteryStatusPresenter.this.mHandler != null) {
                BatteryStatusPresenter.this.mHandler.removeCallbacks(BatteryStatusPresenter.this.mRunnable);
            }
            BatteryStatusPresenter.this.mView.deviceDisconnected();
        }
    };
    /**
     * Keeps its last parsed value, so a broadcast without a usable level redraws the icon with the
     * previous level, or 0 before any level has arrived.
     */
    private int currentBatteryLevel = 0;
    boolean isSupportBatteryUsage = false;
    /**
     * A cached value that changes only when the fetch task runs, so getUPSMode returns false until
     * the first fetch completes.
     */
    private boolean UPSMode = false;
    private Context mContext;
    private Handler mHandler;
    private HostManagerInterface mHostManagerInterface;
    private PowerButtonReceiver mPowerButtonReceiver;
    private BatteryStatus.View mView;
    /**
     * Runs on the handler's thread; it requests wearable info, whose answer comes back as a
     * broadcast handled by BatteryLevelReceiver, and reads the UPS state for the current device.
     */
    Runnable mRunnable = new Runnable() {
        public void run() {
            Log.d(BatteryStatusPresenter.TAG, "Trying to fetch battery information isSupportBatteryUsage: " + BatteryStatusPresenter.this.isSupportBatteryUsage);
            BatteryStatusPresenter.this.mHostManagerInterface.getWearableInfo();
            BatteryStatusPresenter.this.UPSMode = Utilities.isUltraPowerSavingMode(HostManagerUtils.getCurrentDeviceID(BatteryStatusPresenter.this.mContext));
        }
    };
    /**
     * Any UPS state change, on or off, only asks the view to redraw its connected UPS status; the
     * new state itself is not stored here.
     */
    private ConnectionManager.IUPSEvents mUPSEvents = new ConnectionManager.IUPSEvents() {
        public void onStateCanged(boolean bOn) {
            BatteryStatusPresenter.this.mView.showConnectedUPSStatus();
        }
    };

    /**
     * Parses the level and charging extras, both sent as strings, and pushes them to the view; the
     * lock-mode extra is only logged.
     */
    public class BatteryLevelReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            int isCharging = 0;
            String action = intent.getAction();
            Log.d(BatteryStatusPresenter.TAG, "BatteryLevelReceiver:" + action);
            if (BatteryStatusPresenter.ACTION_GET_WEARABLE_BATTERY_LEVEL.equals(intent.getAction())) {
                String currentBatteryLevelString = intent.getStringExtra("batterylevel");
                String isBatteryCharging = intent.getStringExtra("chargingmode");
                String isGearLocked = intent.getStringExtra(BatteryStatusPresenter.GEAR_LOCK_MODE);
                // An extra that is absent or holds the literal text "null" is skipped rather than
                // parsed.
                if (!(currentBatteryLevelString == null || currentBatteryLevelString.equals("null"))) {
                    BatteryStatusPresenter.this.currentBatteryLevel = Integer.parseInt(currentBatteryLevelString);
                }
                if (!(isBatteryCharging == null || isBatteryCharging.equals("null"))) {
                    // The charging value defaults to 0 when the extra is missing, so for example
                    // level "80" with no charging extra draws as 80 and not charging.
                    isCharging = Integer.parseInt(isBatteryCharging);
                }
                Log.d(BatteryStatusPresenter.TAG, "currentBatteryLevel " + BatteryStatusPresenter.this.currentBatteryLevel + " isCharging " + isCharging + " isGearLocked " + isGearLocked);
                BatteryStatusPresenter.this.mView.setBatteryIconImage(BatteryStatusPresenter.this.currentBatteryLevel, isCharging);
            }
        }
    }

    /**
     * Matches the same action string as Intent.ACTION_SCREEN_ON; on each screen wake it asks the
     * view to refresh its battery status.
     */
    class PowerButtonReceiver extends BroadcastReceiver {
        public PowerButtonReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
                Log.d(BatteryStatusPresenter.TAG, "ACTION_SCREEN_ON");
                BatteryStatusPresenter.this.mView.refreshBatteryStatus();
            }
        }
    }

    public BatteryStatusPresenter(@NonNull BatteryStatus.View batteryView, @NonNull Context context) {
        this.mContext = context;
        this.mBTAddress = HostManagerUtils.getCurrentDeviceID(this.mContext);
        this.isSupportBatteryUsage = Utilities.isSupportFeatureWearable(this.mBTAddress, "support.battery.cardinfo");
        Log.d(TAG, "isSupportBatteryUsage : " + this.isSupportBatteryUsage);
        // A no-argument Handler binds to the constructing thread's Looper, so the presenter must
        // be created on a thread that has one, usually the main thread.
        this.mHandler = new Handler();
        this.mView = batteryView;
        // When the host is available and the wearable supports battery card info, the presenter
        // stays detached: the view gets no presenter, and no listeners or level receiver are set up.
        if (HostManagerInterface.getInstance().IsAvailable() && this.isSupportBatteryUsage) {
            Log.d(TAG, "not going to create battery status presenter");
            return;
        }
        // From here on the presenter is bound: it becomes the view's presenter and subscribes to
        // connection and UPS events, which onDestroy later unsubscribes.
        this.mView.setPresenter(this);
        Log.d(TAG, "mBTAddress : " + this.mBTAddress);
        ConnectionManager.getInstance().subscribe(this.mConnectionManager);
        ConnectionManager.getInstance().subscribeupslistener(this.mUPSEvents);
        this.mHostManagerInterface = HostManagerInterface.getInstance();
        if (this.mHostManagerInterface != null) {
            try {
                this.mBatteryLevelReceiver = new BatteryLevelReceiver();
                IntentFilter batteryreceiver = new IntentFilter();
                batteryreceiver.addAction(ACTION_GET_WEARABLE_BATTERY_LEVEL);
                // From API 33 a dynamically registered receiver must declare whether it is
                // exported; this one only takes broadcasts from the app itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    this.mContext.registerReceiver(this.mBatteryLevelReceiver, batteryreceiver, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    this.mContext.registerReceiver(this.mBatteryLevelReceiver, batteryreceiver);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the view at once, then keeps it refreshed on each screen wake; each call registers
     * a new screen-on receiver object.
     */
    public void start() {
        this.mView.refreshBatteryStatus();
        registerPowerButton();
    }

    public void registerPowerButton() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        this.mPowerButtonReceiver = new PowerButtonReceiver();
        this.mContext.registerReceiver(this.mPowerButtonReceiver, filter);
    }

    public void getBatteryStatus() {
        // The host interface is fetched again here because the detached constructor path never
        // assigns it.
        this.mHostManagerInterface = HostManagerInterface.getInstance();
        Log.d(TAG, "getBatteryStatus isSupportBatteryUsage: " + this.isSupportBatteryUsage);
        if (this.mHostManagerInterface != null) {
            try {
                // Registers the level receiver lazily when the constructor skipped it, so replies
                // to the fetch below have somewhere to land.
                if (this.mBatteryLevelReceiver == null) {
                    Log.d(TAG, "getBatteryStatus mBatteryLevelReceiver is NULL so making it again and registering");
                    this.mBatteryLevelReceiver = new BatteryLevelReceiver();
                    IntentFilter batteryreceiver = new IntentFilter();
                    batteryreceiver.addAction(ACTION_GET_WEARABLE_BATTERY_LEVEL);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        this.mContext.registerReceiver(this.mBatteryLevelReceiver, batteryreceiver, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        this.mContext.registerReceiver(this.mBatteryLevelReceiver, batteryreceiver);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // Once onDestroy has cleared the handler, this method still registers the receiver but
        // posts no fetch.
        if (this.mHandler != null) {
            this.mHandler.post(this.mRunnable);
        }
    }

    public boolean getUPSMode() {
        return this.UPSMode;
    }

    /**
     * Reverses start and the constructor: both receivers are unregistered when they exist, and the
     * event subscriptions are dropped.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        if (!(this.mContext == null || this.mPowerButtonReceiver == null)) {
            this.mContext.unregisterReceiver(this.mPowerButtonReceiver);
        }
        ConnectionManager.getInstance().unsubscribe(this.mConnectionManager);
        ConnectionManager.getInstance().unsubscribeupslistener(this.mUPSEvents);
        if (this.mHandler != null) {
            this.mHandler.removeCallbacks(this.mRunnable);
            // Clearing the handler after cancelling its pending task blocks both new posts from
            // getBatteryStatus and cancellation on a later disconnect.
            this.mHandler = null;
        }
        if (this.mBatteryLevelReceiver != null && this.mContext != null) {
            this.mContext.unregisterReceiver(this.mBatteryLevelReceiver);
        }
    }

    public boolean getIsSupportBatteryUsage() {
        Log.d(TAG, "inside getIsSupportBatteryUsage() " + this.isSupportBatteryUsage);
        return this.isSupportBatteryUsage;
    }
}
