/*
 * Tracks whether a Gear VR headset is docked to and mounted on the phone, and decides whether to
 * prompt the user to download the com.samsung.vrremote app. Dock and mount broadcasts are received
 * only while the global setting vr_setupwizard_completed is nonzero, and a content observer
 * registers or unregisters the receivers as that setting changes. The prompt moves through a chain
 * of flags. checkDownloadNotiAndPrepare sets mNeedToCheckNoti while the stored notification count
 * is 0 or test mode is on, and onHMCConnected turns that into mShowDownloadNotiWhenMounted if the
 * app is missing. A mount then shows a short notification and increments the count, and the next
 * unmount replaces it with one that opens the store page.
 */
package com.samsung.accessory.saproviders.savrcontroller;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;

import com.samsung.accessory.saproviders.R;

public class GearVRStatusService extends Service {
    /**
     * Callbacks for a bound client: each dock or mount handler calls the matching method only
     * while a listener is set, and onOculusAppStatusChanged fires after every change of the
     * setup-wizard setting.
     */
    public interface IEventListener {
        void onVRDocked();
        void onVRUnDocked();
        void onVRMounted();
        void onVRUnMounted();
        void onOculusAppStatusChanged();
    }

    // variable for GearVR.
    private int mVRSetupWizardCompleted = 0;
    /**
     * Set by both receivers; isVRMounted also requires this, so a mount flag left over after
     * undocking is not reported as mounted.
     */
    private boolean mIsHmtDocked = false;
    private boolean mIsHmtMounted = false;

    private final IBinder mBinder = new GearVRStatusServiceBinder();
    /**
     * Handles the four live dock/mount actions; it is registered and unregistered together with
     * the sticky receiver, both guarded by mVRBroadcastReceiverRegistered.
     */
    private final BroadcastReceiver mBroadcaseReceiver = new VrBroadcastReceiver();
    private final BroadcastReceiver mStickyEventBroadcaseReceiver = new VrStickyEventBroadcastReceiver();

    /**
     * Prevents a double registration and prevents unregistering a receiver that was never
     * registered, which makes unregisterReceiver throw IllegalArgumentException.
     */
    private boolean mVRBroadcastReceiverRegistered = false;
    /**
     * The Handler is bound to the looper of the thread that constructs the service, so onChange is
     * delivered on the main thread alongside the broadcast callbacks.
     */
    private ContentObserver mVRSetupWizardObserver =
            new ContentObserver(new Handler()) {
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    onVRSetupWizardCompletedChanged();
                }
            };

    /**
     * Created lazily in checkDownloadNotiAndPrepare and released only in onDestroy; hmcConnected
     * mirrors its connect and disconnect callbacks and gates every query made on it.
     */
    private SAVrHostManagerConnection hmc = null;
    private IEventListener mEventListener;

    private boolean hmcConnected = false;
    /**
     * Set when the stored count allows another prompt; cleared once onHMCConnected has checked
     * whether the app is installed.
     */
    private boolean mNeedToCheckNoti = false;
    /**
     * Set when the app was found missing; the next mount consumes it.
     */
    private boolean mShowDownloadNotiWhenMounted = false;
    /**
     * Set after the short notification is shown on mount; the next unmount consumes it to swap in
     * the notification that has a store action.
     */
    private boolean mUpdateDownloadNotiWhenUnMounted = false;
    private EventNotification mDownloadNoti = null;

    private class VrBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Common.D("Receive intent: "+action);
            // Actions other than these four fall through with no effect.
            if ("com.samsung.intent.action.HMT_CONNECTED".equals(action)) {
                // GEAR VR is Docked
                onGearVRDocked();
            } else if ("com.samsung.intent.action.HMT_DISCONNECTED".equals(action)) {
                // GEAR VR is UnDocked
                onGearVRUnDocked();
            } else if ("com.samsung.intent.action.HMT_MOUNT".equals(action)) {
                // GEAR VR is Mounted
                onGearVRMounted();
            } else if ("com.samsung.intent.action.HMT_UNMOUNT".equals(action)) {
                // GEAR VR is UnMounted
                onGearVRUnMounted();
            }
        }
    }

    /**
     * Local binder: clients in the same process cast it and call getService to reach the service
     * object directly.
     */
    class GearVRStatusServiceBinder extends Binder {
        public GearVRStatusService getService() {
            return GearVRStatusService.this;
        }
    }

    /**
     * The setting is read before the observer is registered, so the first change can log the
     * previous and new values. Receivers are registered here only if the wizard has already
     * completed; otherwise the observer registers them later.
     */
    @Override
    public void onCreate() {
        Common.D("onCreate()");
        super.onCreate();

        // Check VRSetupWizardCompleted
        mVRSetupWizardCompleted = getVRSetupWizardStatus();
        Common.I("VRSetupWizardCompleted : "+ mVRSetupWizardCompleted);

        // add observer for getting the completed status of setup wizard in order to register broadcast receiver
        getContentResolver().registerContentObserver(
                Settings.Global.getUriFor("vr_setupwizard_completed"),
                        false,
                        mVRSetupWizardObserver);

        // Setup wizard is completed
        if (mVRSetupWizardCompleted != 0) {
            // register broadcast receiver for Gear VR
            registerVrEventReceiver();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Common.D("onStartCommand()");
        // False means the stored count is nonzero and test mode is off, so there is nothing left
        // to prompt for and the service stops without asking to be restarted; otherwise
        // START_STICKY keeps it alive to wait for dock and mount events.
        if (checkDownloadNotiAndPrepare() == false) {
            Common.D("stop service");
            stopSelf();
            return START_NOT_STICKY;
        }
        else {
            return START_STICKY;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Common.D("onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Common.D("onUnbind");
        // With the listener cleared, the dock and undock handlers take their listener-less branch,
        // where an undock may stop the service.
        mEventListener = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Common.D("onDestroy()");
        // Receivers and the observer are removed first, so no callback can reach the host-manager
        // connection after it is unbound and set to null.
        unregisterVrEventReceiver();
        getContentResolver().unregisterContentObserver(mVRSetupWizardObserver);
        if (hmc != null) {
            hmc.unBindHostManager(getApplicationContext());
            hmc = null;
            hmcConnected = false;
        }
        super.onDestroy();
    }

    public boolean isOculusAppInstalled() {
        return Utils.isOculusInstalled(getApplicationContext());
    }

    public int getVRSetupWizardStatus() {
        int setupWizardStatus = Settings.Global.getInt(
                getApplicationContext().getContentResolver(),
                "vr_setupwizard_completed",
                0);
        return setupWizardStatus;
    }

    public boolean isVRDocked() {
        return mIsHmtDocked;
    }

    public boolean isVRMounted() {
        return mIsHmtDocked && mIsHmtMounted;
    }

    public void setOnEventListener(IEventListener listener) {
        mEventListener = listener;
    }

    private void registerVrEventReceiver() {
        Common.D("registerVrEventReceiver()");

        if(!mVRBroadcastReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.samsung.intent.action.HMT_CONNECTED");
            intentFilter.addAction("com.samsung.intent.action.HMT_DISCONNECTED");
            intentFilter.addAction("com.samsung.intent.action.HMT_MOUNT");
            intentFilter.addAction("com.samsung.intent.action.HMT_UNMOUNT");
            registerReceiver(mBroadcaseReceiver, intentFilter);

            IntentFilter stickyIntentFilter = new IntentFilter();
            stickyIntentFilter.addAction("com.samsung.intent.action.HMT_DOCK_STICKY_EVENT");
            registerReceiver(mStickyEventBroadcaseReceiver, stickyIntentFilter);

            mVRBroadcastReceiverRegistered = true;
        }
    }

    private void unregisterVrEventReceiver() {

        Common.D("unregisterVrEventReceiver()");

        if(mVRBroadcastReceiverRegistered) {
            unregisterReceiver(mBroadcaseReceiver);
            unregisterReceiver(mStickyEventBroadcaseReceiver);
            mVRBroadcastReceiverRegistered = false;
        }
    }

    /**
     * A value of 0 means the wizard was reset: the service stops listening and resets the count to
     * 0, so the prompt can appear again after setup is redone. Any nonzero value starts listening
     * and reruns the check, but its return value is ignored on this path, so the service is not
     * stopped from here.
     */
    private void onVRSetupWizardCompletedChanged() {
        int prevSetupWizardStatus = mVRSetupWizardCompleted;
        mVRSetupWizardCompleted = getVRSetupWizardStatus();
        Common.I("VR SetupWizardCompleted ["
                + " " + prevSetupWizardStatus + " -> " + mVRSetupWizardCompleted + " ]");

        if (mVRSetupWizardCompleted == 0) {
            // unregister broadcast receiver for GearVR
            unregisterVrEventReceiver();
            Common.D("reset noti count");
            Utils.setPrefInt(getApplicationContext(), "DownloadGearAppNotiCount", 0);
        } else {
            // register broadcast receiver for GearVR
            registerVrEventReceiver();
            checkDownloadNotiAndPrepare();
        }
        if (mEventListener != null) {
            mEventListener.onOculusAppStatusChanged();
        }
    }

    /**
     * Returns true exactly when the count is 0 or test mode is on, whether or not the host manager
     * is connected yet. Example: with count 1 and test mode off, mNeedToCheckNoti stays false, the
     * method returns false, and onStartCommand stops the service.
     */
    private boolean checkDownloadNotiAndPrepare() {

        boolean needsToHandleEventFromGearVR = false;

        int downloadNotiCount = Utils.getPrefInt(
                getApplicationContext(),
                "DownloadGearAppNotiCount",
                0);
        Common.D("downloadNotiCount = " + downloadNotiCount);

        // Cleared first, so a nonzero count cancels any check still pending from an earlier call.
        mNeedToCheckNoti = false;
        if (downloadNotiCount == 0 || Utils.isTestEnabled()) {
            // need to check gear app status
            Common.D("check download notification when mounted");

            mNeedToCheckNoti = true;

            // There are three cases. If already connected, the check runs now. If no connection
            // exists, one is created and bound, and onConnected runs the check. If a connection
            // exists but is not yet connected, nothing happens here, because its pending
            // onConnected will find mNeedToCheckNoti already set.
            if (hmc != null && hmcConnected) {
                // for the next time
                onHMCConnected();
            } else if(hmc == null) {
                // for the first time
                hmc = new SAVrHostManagerConnection(getApplicationContext());
                hmc.setEventListener(new SAVrHostManagerConnection.IEventListener() {
                    @Override
                    public void onConnected() {
                        hmcConnected = true;
                        onHMCConnected();
                    }
                    @Override
                    public void onDisonnected() {
                        hmcConnected = false;
                    }
                });
                hmc.bindHostManager();
            }

            needsToHandleEventFromGearVR = true;
        }

        return needsToHandleEventFromGearVR;
    }

    private void onGearVRDocked() {
        mIsHmtDocked = true;

        if (mEventListener != null) {
            mEventListener.onVRDocked();
        } else {
            if (mNeedToCheckNoti || mShowDownloadNotiWhenMounted) {
                Common.D("mNeedToCheckNoti : " + mNeedToCheckNoti 
                                + ", mShowDownloadNotiWhenMounted : " + mShowDownloadNotiWhenMounted);
            }
        }
    }

    private void onGearVRUnDocked() {
        mIsHmtDocked = false;

        if (mEventListener != null) {
            mEventListener.onVRUnDocked();
        } else {
            // With no bound client, no pending app check and no pending mount prompt, an undock
            // leaves nothing to wait for, so the service stops itself.
            if (mNeedToCheckNoti == false && mShowDownloadNotiWhenMounted == false) {
                stopSelf();
            }
        }
    }

    private void onGearVRMounted() {
        mIsHmtMounted = true;

        if (mEventListener != null) {
            mEventListener.onVRMounted();
        }

        // The count is read again because it may have changed since the app check, for example
        // when the wizard observer reset it. The flag is cleared even when the count blocks the
        // prompt, so one app check yields at most one mount prompt.
        if (mShowDownloadNotiWhenMounted == true) {

            int downloadNotiCount = Utils.getPrefInt(
                    getApplicationContext(),
                    "DownloadGearAppNotiCount",
                    0);

            if (downloadNotiCount == 0 || Utils.isTestEnabled()) {
                if (mDownloadNoti == null) {
                    mDownloadNoti = new EventNotification(this.getApplicationContext());
                }
                mDownloadNoti.showGearS2ServiceMessage(
                        R.string.vrc_download_noti_title, R.string.vrc_download_noti_content_short);

                // need to update notification with action
                mUpdateDownloadNotiWhenUnMounted = true;

                // A nonzero stored count makes later checkDownloadNotiAndPrepare calls return
                // false unless test mode is on, until a wizard reset sets it back to 0.
                downloadNotiCount++;
                Utils.setPrefInt(
                        getApplicationContext(),
                        "DownloadGearAppNotiCount",
                        downloadNotiCount);
            }

            mShowDownloadNotiWhenMounted = false;
        }
    }

    private void onGearVRUnMounted() {
        mIsHmtMounted = false;

        if (mEventListener != null) {
            mEventListener.onVRUnMounted();
        }

        // Only the unmount that follows a prompted mount replaces the short notification with the
        // store-linked one.
        if (mUpdateDownloadNotiWhenUnMounted == true) {

            if (mDownloadNoti != null) {
                // remove the previous notification
                mDownloadNoti.removeEventNotification();
            }
            // show action notification
            showDownloadGearAppNotification();

            mUpdateDownloadNotiWhenUnMounted = false;
        }
    }

    /**
     * Runs either from the connection's onConnected callback or directly when already connected;
     * mNeedToCheckNoti is cleared whether or not the app is missing, so later reconnects do not
     * check again.
     */
    private void onHMCConnected() {

        Common.D("onHMCConnected (mNeedToCheckNoti = " + mNeedToCheckNoti + ")");

        if (mNeedToCheckNoti == true) {
            if (hmc.isAppInstalled("com.samsung.vrremote") == false) {
                Common.D("gear package is not installed");
                // check gear download notification when gear is mounted
                mShowDownloadNotiWhenMounted = true;
            }

            mNeedToCheckNoti = false;
        }
    }

    private void showDownloadGearAppNotification() {

        Common.D("Show Download Notification");

        if (mDownloadNoti == null) {
            mDownloadNoti = new EventNotification(this.getApplicationContext());
        }

        String fakeModel = null;
        String platformVersion = null;
        // Model and platform version are queried only while connected; either value may stay null,
        // and its extra is then left off the intent.
        if (hmc != null && hmcConnected) {
            fakeModel = hmc.getFakeModel();
            platformVersion = hmc.getGearPlatformVersion();
        }

        Common.D("fakeMode : " + fakeModel);
        Common.D("platformVersion : " + platformVersion);

        // go to the gear app page in the store
        Uri uri = Uri.parse("samsungapps://ProductDetail/com.samsung.vrremote");
        final Intent mainIntent = new Intent(Intent.ACTION_VIEW, uri);
        if (fakeModel != null) {
            mainIntent.putExtra("fakeModel", fakeModel);
        }
        if (platformVersion != null) {
            mainIntent.putExtra("GOSVERSION", platformVersion);
        }
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A request code taken from the truncated current time gives each PendingIntent its own
        // code; FLAG_UPDATE_CURRENT replaces the extras if a code repeats.
        PendingIntent contentIntent = PendingIntent.getActivity(
                getApplicationContext(), (int) System.currentTimeMillis(), mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Show download notification
        mDownloadNoti.showIntentNotification(
                R.string.vrc_download_noti_title, R.string.vrc_download_noti_content_full,
                R.string.vrc_download_noti_content_full, contentIntent);
    }

    // receive sticky broadcast to check initial status of GearVR
    private class VrStickyEventBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isInitialStickyBroadcast = isInitialStickyBroadcast();
            String action = intent.getAction();
            Common.D("Receive intent: " + action + ", Sticky: " + isInitialStickyBroadcast);

            // Registering for a sticky action delivers the last sticky intent at once. Only that
            // initial delivery is used to seed the dock state; later updates come from the four
            // live actions.
            if (!isInitialStickyBroadcast) return;

            if ("com.samsung.intent.action.HMT_DOCK_STICKY_EVENT".equals(action)) {
                int dockingStatus = intent.getIntExtra("com.samsung.intent.extra.HMT_DOCK_STATE", 0);
                Common.D("HMT_DOCK_STATE: " + dockingStatus);
                // Any other state, including a missing extra that defaults to 0, is treated as
                // undocked, which may stop the service when no client is bound and nothing is
                // pending.
                if (dockingStatus == 1) {
                    onGearVRDocked();
                } else {
                    onGearVRUnDocked();
                }
            }
        }
    };
}
