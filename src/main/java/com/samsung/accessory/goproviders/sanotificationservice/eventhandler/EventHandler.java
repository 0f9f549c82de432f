/*
 * Turns system and accessory broadcasts into messages that are processed on one background thread.
 * Three receivers are registered in initialize, each with its own action filter, and two of them
 * with a sender permission. Each receiver classifies an incoming Intent by action into an
 * EventHandlerType.Event ordinal and posts it, with the Intent attached, to a TaskHandler on the
 * "THR:NSEvent" looper. TaskHandler hands every message to notifyEvent, and initialize registers
 * one EventCallback per event type under that same ordinal, so the message's what value pairs it
 * with a handler. getInstance supplies one shared instance, and the Handler given there is passed
 * on to the normal-notification and HMSAP handlers.
 */
package com.samsung.accessory.goproviders.sanotificationservice.eventhandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.samsung.accessory.goproviders.sanotificationservice.define.Constants;
import com.samsung.accessory.goproviders.sanotificationservice.define.EventHandlerType;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;

import java.util.List;

public class EventHandler extends BaseEventHandler {
    private static final String TAG = "EventHandler";

    /**
     * Process-wide instance created lazily by getInstance; later calls return it and ignore their
     * arguments.
     */
    private static EventHandler mEventHandler = null;
    private Context mContext = null;

    private HandlerThread mEventThread = null;
    /**
     * Posts work onto mEventThread's looper; it is created first in initialize because every
     * receiver below sends to it.
     */
    private TaskHandler mHandler = null;

    private KnoxEventHandler mKnoxEventHandler = null;
    private MusicEventHandler mMusicEventHandler = null;
    private NormalEventHandler mNotificationEventHandler = null;
    private IntentNotiEventHandler mIntentNotiEventHandler = null;
    private HMSAPEventHandler mHMSAPEventHandler = null;
    private AccessoryEventHandler mAccessoryEventHandler = null;

    /**
     * Handler supplied by the caller and passed to NormalEventHandler and HMSAPEventHandler.
     */
    private Handler mNLSHandler = null;

    /**
     * Receives the unprotected filter built by BasicPermissionFilters. Groups are tried in the
     * order notification, KNOX_EVENT, accessory, then package-gated intent notifications, and the
     * first matching action wins, so an action listed in two groups goes only to the earlier one.
     */
    private BroadcastReceiver mCommonBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            Message msg = Message.obtain();
            msg.obj = intent;
            // Read before the action check because the last group is chosen by the sending
            // package, not by the action alone.
            String packageName = intent.getStringExtra("NOTIFICATION_PACKAGE_NAME");

            String action = intent.getAction();

            if (action == null) {
                NSLog.d(TAG, "intent action is null - return");
                return;
            }
            NSLog.d(TAG, "action : " + action);
            NSLog.d(TAG, "package name : " + packageName);

            for (String eventString : EventHandlerType.NOTIFICATION_EVENT) {
                if (action.equals(eventString)) {
                    msg.what = EventHandlerType.Event.NOTIFICATION.ordinal();
                    mHandler.sendMessage(msg);
                    return;
                }
            }
            for (String eventString : EventHandlerType.KNOX_EVENT) {
                if (action.equals(eventString)) {
                    msg.what = EventHandlerType.Event.KNOX.ordinal();
                    mHandler.sendMessage(msg);
                    return;
                }
            }

            for (String eventString : EventHandlerType.ACCESSORY_EVENT) {
                if (action.equals(eventString)) {
                    msg.what = EventHandlerType.Event.ACCESSORY.ordinal();
                    mHandler.sendMessage(msg);
                    return;
                }
            }

            // Intent-notification actions reach this receiver only when BasicPermissionFilters
            // added them. They are forwarded only if the NOTIFICATION_PACKAGE_NAME extra equals
            // one of DCM_PROVIDER_PACKAGENAME; otherwise the Intent is dropped without a message.
            for (String dcmPackageName : Constants.ExceptionPackage.DCM_PROVIDER_PACKAGENAME) {
                if (!dcmPackageName.equals(packageName)) {
                    continue;
                }

                NSLog.d(TAG, "Send notification because package is related docomo mail");

                for (String eventString : EventHandlerType.INTENT_NOTI_EVENT) {
                    if (action.equals(eventString)) {
                        msg.what = EventHandlerType.Event.NOTIEVENT.ordinal();
                        mHandler.sendMessage(msg);
                        return;
                    }
                }

            }
        }
    };

    /**
     * Handles HMSAP_EVENT actions; it is registered with a host-manager permission, so only
     * senders holding that permission can deliver here.
     */
    private BroadcastReceiver mHMPermissionBR = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            Message msg = Message.obtain();
            msg.obj = intent;
            String action = intent.getAction();

            if (action == null) {
                NSLog.d(TAG, "intent action is null - return");
                return;
            }
            NSLog.d(TAG, "mHMPermissionBR : " + action);

            for (String eventString : EventHandlerType.HMSAP_EVENT) {
                if (action.equals(eventString)) {
                    msg.what = EventHandlerType.Event.HMSAP.ordinal();
                    mHandler.sendMessage(msg);
                    return;
                }
            }
        }
    };

    /**
     * Permission-protected path for INTENT_NOTI_EVENT actions from any package, unlike the
     * package-gated path in mCommonBR.
     */
    private BroadcastReceiver mAlertCheckBR = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            Message msg = Message.obtain();
            msg.obj = intent;
            String action = intent.getAction();

            NSLog.d(TAG, "mAlertCheckBR : " + action);

            if (action == null) {
                NSLog.d(TAG, "intent action is null - return");
                return;
            }
            for (String eventString : EventHandlerType.INTENT_NOTI_EVENT) {
                if (action.equals(eventString)) {
                    msg.what = EventHandlerType.Event.NOTIEVENT.ordinal();
                    mHandler.sendMessage(msg);
                    return;
                }
            }

        }
    };

    /**
     * Registers receivers as a side effect, so each construction adds another set of
     * registrations; getInstance keeps it to one.
     */
    public EventHandler(Context context, Handler handler) {
        mContext = context;
        mNLSHandler = handler;

        initialize();
    }

    /**
     * Synchronized so two first callers cannot both construct and register receivers. Example:
     * getInstance(a, h1) followed by getInstance(b, h2) returns the object built with a and h1.
     */
    public static synchronized EventHandler getInstance(Context context, Handler handler) {
        NSLog.d(TAG, "getInstance");

        if (mEventHandler == null) {
            NSLog.d(TAG, "getInstance - no instance. create object");
            mEventHandler = new EventHandler(context, handler);
        }

        return mEventHandler;
    }

    /**
     * The looper and TaskHandler exist before any receiver is registered, since onReceive may run
     * as soon as registerReceiver returns.
     */
    private void initialize() {
        NSLog.d(TAG, "initialize");

        mHandler = new TaskHandler(getEventHandlerLooper());

        IntentFilter HMIntentFilter = getHMPermissionFilters();

        IntentFilter BasicIntentFilter = BasicPermissionFilters();

        IntentFilter NotiIntentFilter = IntentNotiEventFilters();

        // The permission argument limits which broadcasters can reach the receiver. The null
        // scheduler makes onReceive run on the main thread, where it only posts the message and
        // returns.
        mContext.registerReceiver(mHMPermissionBR, HMIntentFilter,
                "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);
        mContext.registerReceiver(mCommonBR, BasicIntentFilter);
        mContext.registerReceiver(mAlertCheckBR, NotiIntentFilter,
                "com.samsung.accessory.permission.TRANSPORTING_NOTIFICATION_ITEM", null);

        mKnoxEventHandler = new KnoxEventHandler();
        mMusicEventHandler = new MusicEventHandler(mContext);
        mNotificationEventHandler = new NormalEventHandler(mContext, mNLSHandler);
        mIntentNotiEventHandler = new IntentNotiEventHandler();
        mHMSAPEventHandler = new HMSAPEventHandler(mNLSHandler);
        mAccessoryEventHandler = new AccessoryEventHandler();

        // Each callback is keyed by its Event ordinal, the same value the receivers put in
        // msg.what.
        registerCallback(mKnoxEventHandler, EventHandlerType.Event.KNOX.ordinal());
        registerCallback(mMusicEventHandler, EventHandlerType.Event.MUSIC.ordinal());
        registerCallback(mNotificationEventHandler, EventHandlerType.Event.NOTIFICATION.ordinal());
        registerCallback(mIntentNotiEventHandler, EventHandlerType.Event.NOTIEVENT.ordinal());
        registerCallback(mHMSAPEventHandler, EventHandlerType.Event.HMSAP.ordinal());
        registerCallback(mAccessoryEventHandler, EventHandlerType.Event.ACCESSORY.ordinal());

    }

    private IntentFilter getHMPermissionFilters() {
        IntentFilter filter = new IntentFilter();

        for (String eventString : EventHandlerType.HMSAP_EVENT) {
            filter.addAction(eventString);
        }

        return filter;
    }

    /**
     * Builds the filter for mCommonBR, leaving some actions out depending on build type, API level
     * and installed packages.
     */
    private IntentFilter BasicPermissionFilters() {
        IntentFilter filter = new IntentFilter();

        for (String eventString : EventHandlerType.NOTIFICATION_EVENT) {
            // The dump action is added only on eng builds; every other notification action is
            // always added. On a user build, only the dump action is skipped.
            if (Build.TYPE.equalsIgnoreCase("eng")
                    || !"com.samsung.android.hostmanager.notification.ACTION_DUMP_NOTI".equalsIgnoreCase(eventString)) {
                filter.addAction(eventString);
            }
        }
        for (String eventString : EventHandlerType.KNOX_EVENT) {
            filter.addAction(eventString);
        }

        for (String eventString : EventHandlerType.ACCESSORY_EVENT) {
            // The cover OPEN action is listened for only below API level 19; on 19 or later it is
            // skipped.
            if ("com.samsung.cover.OPEN".equals(eventString)) {
                if (Build.VERSION.SDK_INT >= 19) {
                    continue;
                }
            }
            filter.addAction(eventString);
        }

        // for delivery intent based notification for only docomo mail.
        if (Build.VERSION.SDK_INT <= 26) {
            // On API level 26 or lower, the intent-notification actions join this unprotected
            // filter for each DCM package that is installed and passes isSignaturesMatched;
            // otherwise mCommonBR never sees them.
            for (String dcmPackageName : Constants.ExceptionPackage.DCM_PROVIDER_PACKAGENAME) {
                if (isPackageExisted(dcmPackageName) == true) {
                    if (isSignaturesMatched(dcmPackageName) == true) {
                        NSLog.d(TAG, "Add intent filter under O OS for docomo mail");
                        for (String eventString : EventHandlerType.INTENT_NOTI_EVENT) {
                            filter.addAction(eventString);
                        }
                    }
                }
            }
        }

        return filter;
    }

    /**
     * Linear scan of installed applications for an exact package-name match; it returns false when
     * mContext is null or nothing matches.
     */
    private boolean isPackageExisted(String target) {
        boolean ret = false;

        if (mContext != null) {
            final PackageManager pm = mContext.getPackageManager();
            //get a list of installed apps.
            List<ApplicationInfo> packages = pm.getInstalledApplications(0);

            for (ApplicationInfo packageInfo : packages) {
                if (packageInfo.packageName.equals(target)) {
                    NSLog.d(TAG, "Package is existed");
                    ret = true;
                    break;
                }
            }
        } else {
            NSLog.e(TAG, "context is null");
        }
        return ret;
    }

    /**
     * Returns true only when a fixed reference package and comparePackage are both installed, each
     * reports exactly one signing signature, and the two are equal. Zero or several signatures on
     * either side, or a missing package (NameNotFoundException), gives false.
     */
    private boolean isSignaturesMatched(String comparePackage) {
        boolean ret = false;
        if (mContext == null) {
            NSLog.e(TAG, "context is null");
            return ret;
        }
        PackageInfo pluginPI = null;
        Signature[] devicePluginSign = null;
        Signature[] compareSign = null;
        try {
            pluginPI = mContext.getPackageManager().getPackageInfo("com.samsung.android.gearpplugin",
                    PackageManager.GET_SIGNATURES);
            devicePluginSign = pluginPI.signatures;

            PackageInfo comparePI = mContext.getPackageManager().getPackageInfo(comparePackage,
                    PackageManager.GET_SIGNATURES);
            compareSign = comparePI.signatures;

            /**
             * only compare one signature.
             */
            if (compareSign != null && compareSign.length == 1) {
                if (devicePluginSign != null && devicePluginSign.length == 1) {
                    NSLog.d(TAG, "Plugin signature : " + devicePluginSign[0].toCharsString());
                    NSLog.d(TAG, "Compare package signature : " + compareSign[0].toCharsString());
                    if (devicePluginSign[0].equals(compareSign[0])) {
                        NSLog.d(TAG, "Signature is matched - samsung platform");
                        ret = true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            NSLog.d(TAG, "Package is not found");
        }
        return ret;
    }

    /**
     * Filter for mAlertCheckBR: every INTENT_NOTI_EVENT action, with no conditions.
     */
    private IntentFilter IntentNotiEventFilters() {
        IntentFilter filter = new IntentFilter();

        for (String eventString : EventHandlerType.INTENT_NOTI_EVENT) {
            filter.addAction(eventString);
        }

        return filter;
    }

    /**
     * Starts the background thread on first use; it is synchronized so only one thread is created.
     * HandlerThread.getLooper blocks until the started thread has prepared its looper.
     */
    private synchronized Looper getEventHandlerLooper() {
        if (mEventThread == null) {
            NSLog.d(TAG, "mLooperForCM looper - no instance. create object");
            mEventThread = new HandlerThread("THR:NSEvent");
            mEventThread.start();
        }
        return mEventThread.getLooper();
    }

    /**
     * Runs on the event thread, so callbacks are invoked one at a time in arrival order.
     */
    class TaskHandler extends Handler {
        public TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Hands the message to notifyEvent from BaseEventHandler, the counterpart of
            // registerCallback used in initialize.
            notifyEvent(msg);
        }
    }
}
