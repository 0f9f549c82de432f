/*
 * Static holder that starts the phone-side providers when init is handed the Application, and
 * keeps that application, its context and the cover open state for other code to read. init first
 * tries the cover SDK. Whether that succeeds decides how cover changes arrive: through a
 * ScoverManager listener into sIsSCoverOpened, or through a broadcast receiver into
 * sIsOldSCoverOpened. The same result is passed on to the message provider setup. That setup runs
 * at once when the user is unlocked, and otherwise waits for the user-unlocked broadcast.
 * terminate undoes the registrations and unbinds the notification check service.
 */
package com.samsung.accessory.saproviders;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.samsung.accessory.saproviders.saalarmsync.SAAlarmSyncJob;
import com.samsung.accessory.saproviders.sacalendar.SACalendarSyncJob;
import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.SATelephonyPermission;
import com.samsung.accessory.saproviders.samessage.sync.SASapNotificationCheckManager;
import com.samsung.accessory.saproviders.samessage.utils.SAMiniMsgUtils;
import com.samsung.accessory.saproviders.samessage.utils.SAPackageInfo;
import com.samsung.accessory.saproviders.samessage.utils.SATelephonyDbUtils;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.cover.Scover;
import com.samsung.android.sdk.cover.ScoverManager;
import com.samsung.android.sdk.cover.ScoverState;

public class SAProvidersApp {
    /**
     * API level of Android P; the alarm sync job is registered only at or above this level.
     */
    public static final int P = 28;
    private static final String TAG = "GM/SAProvidersApp";
    private static ScoverManager.StateListener sCoverStateListener;
    /**
     * Created once in the static block and reused; init registers it only when the cover SDK could
     * not be initialized.
     */
    private static final BroadcastReceiver sCoverReceiver;
    private static Application sSAProvidersApp = null;
    private static Context sContext = null;
    private static Scover sScover;
    private static ScoverManager sCoverManager;
    private static ScoverState sScoverState;
    /**
     * Set by init: true only when Scover.initialize returned without throwing.
     */
    private static boolean sIsSupportScover = false;
    /**
     * Both open flags start true, so callers see an open cover until the first state report
     * arrives.
     */
    private static boolean sIsSCoverOpened = true;
    private static final String ACTION_CLEAR_COVER_ON = "com.samsung.cover.OPEN";
    private static final String EXTRA_COVER_OPEN = "coverOpen";
    private static boolean sIsOldSCoverOpened = true;
    /**
     * Registered only when the user was still locked at init; on the unlock broadcast it runs the
     * message provider setup that init skipped.
     */
    private static BroadcastReceiver sFbeUserUnlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "FbeUserUnlockReceiver onReceive() - " + intent.getAction());

            initMessageProvider();
            Log.d(TAG, "FbeUserUnlockReceiver initMessageProvider() - end!");
        }
    };

    static {
        sCoverReceiver = new CoverStateBroadcastReceiver();
        sSAProvidersApp = null;
        sContext = null;
        sIsSupportScover = false;
        sIsSCoverOpened = true;
        sIsOldSCoverOpened = true;
    }

    /**
     * Until this runs, getApplication and getContext return null. The order of steps matters:
     * sIsSupportScover is settled by the cover try block before initMessageProvider reads it, and
     * initScoverState must create the listener before registerListener is given it.
     */
    public static void init(Application app) {
        Log.d(TAG, "init()");
        sSAProvidersApp = app;
        sContext = sSAProvidersApp.getApplicationContext();
        Log.d(TAG, "onCreate sSAProvidersApp = " + sSAProvidersApp);
        Log.d(TAG, "onCreate sContext = " + sContext);

        SAPackageInfo.updateMessagePackageName(sContext);

        // SCover
        try {
            sScover = new Scover();
            sScover.initialize(sSAProvidersApp);
            sIsSupportScover = true;
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "IllegalArgumentException occur!!! just return!!!!");
            sIsSupportScover = false;
        } catch (SsdkUnsupportedException e) {
            Log.w(TAG, "This device does not support S cover feature!!! just return!!!!");
            sIsSupportScover = false;
        } catch (Exception exception) {
            Log.w(TAG, "This device does not support S cover feature!!! just return!!!!");
            sIsSupportScover = false;
        }

        // Under file-based encryption the message database cannot be set up before first unlock,
        // so at that point only the unlock receiver is registered.
        if (!FileEncryptionUtils.isUserUnlocked(sContext)) {
            Log.d(TAG, "Device is locked");
            registerUserUnlock();
        } else {
            initMessageProvider();
        }

        if (sIsSupportScover) {
            initScoverState();
            sCoverManager.registerListener(sCoverStateListener);
        } else {
            registerCoverReceiver();
        }

        // The calendar sync job needs API 24 or above; on older releases nothing is scheduled.
        if(Build.VERSION.SDK_INT >= 24) {
            SACalendarSyncJob.register(sContext);
        }

        if(Build.VERSION.SDK_INT >= P) {
            Log.i("SAPAlarmSync", "register for :" + Build.VERSION.SDK_INT);
            SAAlarmSyncJob.register(sContext);
        } else {
            Log.i("SAPAlarmSync", "AlarmSync not supported for : " + Build.VERSION.SDK_INT);
        }
    }

    public synchronized static Application getApplication() {
        return sSAProvidersApp;
    }

    /**
     * All unregister calls share one try block. If one unregisterReceiver call throws
     * IllegalArgumentException because the receiver was never registered, the calls after it are
     * skipped. The service unbind after the block still runs. The unlock receiver field is never
     * null, so it is unregistered even when init never registered it, and that case lands in the
     * catch.
     */
    public static void terminate(Application application) {
        try {
            Log.v(TAG, "onTerminate");
            if (sCoverManager != null) {
                sCoverManager.unregisterListener(sCoverStateListener);
            }
            if (sCoverReceiver != null && !sIsSupportScover) {
                application.unregisterReceiver(sCoverReceiver);
            }
            if (sFbeUserUnlockReceiver != null) {
                application.unregisterReceiver(sFbeUserUnlockReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "mMsgClearCoverReceiver is not registered");
        }
        SASapNotificationCheckManager.getInstance().doUnbindService();
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Fed by the SDK listener; stays true on devices where the cover SDK is unsupported.
     */
    public static boolean isCoverOpened() {
        return sIsSCoverOpened;
    }

    /**
     * Fed by the cover broadcast; stays true when the SDK listener path is used instead.
     */
    public static boolean isOldCoverOpened() {
        return sIsOldSCoverOpened;
    }

    /**
     * Creates the manager and a listener that copies getSwitchState into sIsSCoverOpened, with
     * true meaning open, and keeps the last ScoverState. The listener has no effect until init
     * registers it.
     */
    private static void initScoverState() {
        sCoverManager = new ScoverManager(sSAProvidersApp);
        sCoverStateListener = new ScoverManager.StateListener() {
            @Override
            public void onCoverStateChanged(ScoverState scoverState) {
                sScoverState = scoverState;
                if (sScoverState.getSwitchState()) {
                    Log.d(TAG, "sCoverStateListener sIsSCoverOpened true");
                    sIsSCoverOpened = true;
                } else {
                    Log.d(TAG, "sCoverStateListener sIsSCoverOpened false");
                    sIsSCoverOpened = false;
                }
            }
        };
    }

    /**
     * Called from init and from the unlock receiver, so it may run long after init has returned.
     * SAAccessoryConfig.init is called first and receives the cover-support flag. The telephony
     * monitor and its main-looper Handler observer are set up only when isSecDevice is true.
     */
    private static void initMessageProvider() {

        SAAccessoryConfig.init(sContext, sIsSupportScover);


        if (SAAccessoryConfig.isSecDevice()) {
            SATelephonyPermission.getInstance(sContext).startOperationModeMonitor(
                    sContext);
            SATelephonyPermission.getInstance(sContext).setObserver(
                    new Handler(sContext.getMainLooper()));
        }

        if (SAAccessoryConfig.isSecDevice()) {
            SATelephonyPermission.getInstance(sContext).startOperationModeMonitor(
                    sContext);
            SATelephonyPermission.getInstance(sContext).setObserver(
                    new Handler(sContext.getMainLooper()));
        }
        SATelephonyDbUtils.initializeMessageDb(sContext);

        SASapNotificationCheckManager.getInstance().doBindService();

        SAMiniMsgUtils.getUnsyncResponseAndSend(sContext);
    }

    /**
     * Filters only the cover open action; public, but init calls it only when the cover SDK is
     * unavailable.
     */
    public static void registerCoverReceiver() {
        Log.d(TAG, "onCreate : registerPhoneReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CLEAR_COVER_ON);

        sSAProvidersApp.registerReceiver(sCoverReceiver, new IntentFilter(filter));
    }

    private static void registerUserUnlock() {
        IntentFilter unlockEventReceiverFilter = new IntentFilter();
        unlockEventReceiverFilter.addAction(Intent.ACTION_USER_UNLOCKED);
        sSAProvidersApp.registerReceiver(sFbeUserUnlockReceiver, unlockEventReceiverFilter);
    }

    private static class CoverStateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d(TAG, "onReceive - action : " + action);
            if (ACTION_CLEAR_COVER_ON.equals(action)) {
                // A missing coverOpen extra reads as false, that is closed; any other action
                // leaves the flag unchanged.
                sIsOldSCoverOpened = intent.getBooleanExtra(EXTRA_COVER_OPEN, false);
            }

            Log.d(TAG, "sIsOldSCoverOpened = " + sIsOldSCoverOpened);
        }
    }
}
