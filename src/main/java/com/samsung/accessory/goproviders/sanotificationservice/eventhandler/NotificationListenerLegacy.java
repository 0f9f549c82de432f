/*
 * Forwards status-bar notifications that pass a filter to a separately obtained agent service
 * through a Messenger, and reports removals to that agent, to a wearable manager and by broadcast.
 * onCreate wires the shared singletons and requests the agent asynchronously. The Messenger is
 * built lazily by checkService on the first post or removal after the agent arrives, and building
 * it triggers a full resync of the active notifications. Events from EventHandler arrive on
 * mHandler4Event, which resyncs on init data or gear updates and retries the listener permission
 * on recovery requests. isSendableNoti is the filter for both live posts and resyncs.
 */
package com.samsung.accessory.goproviders.sanotificationservice.eventhandler;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RemoteController;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.define.Constants.ListenerMessageTypes;
import com.samsung.accessory.goproviders.sanotificationservice.define.EventHandlerType;
import com.samsung.accessory.goproviders.sanotificationservice.define.PackageList;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotiPermissionManager;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;
import com.samsung.accessory.goproviders.sanotificationservice.service.NotiSAPService;
import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.HMinterface;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.sdk.accessory.SAAgentV2;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class NotificationListenerLegacy extends NotificationListenerWrapper {
    /**
     * Tag value that makes one of this app's own notifications forwarded instead of skipped.
     */
    private static final String NEED_TO_FWD_GEAR = "gear_needed";
    /**
     * Paired with the package org.telegram.messenger, notifications carrying this tag are not
     * forwarded.
     */
    private static final String ANDROID_AUTO = "android_auto";

    private static final String TAG = NotificationListenerLegacy.class.getSimpleName();
    /**
     * Replaced in onCreate by the actual package name, then compared with the posting package to
     * recognise this app's own notifications.
     */
    private static String THIS_PACKAGE_NAME = "com.samsung.accessory.goproviders";
    /**
     * Name of the preferences file, opened in the encryption context, that holds the
     * listener_installed flag used to silence resent notifications after the first sync.
     */
    private static final String PREF_FIRST_LISTENER_INSTALLED = "first_listener_installed";

    /**
     * Wraps the agent's binder. It stays null until checkService or a sync builds it after the
     * agent arrives, and onDestroy resets it to null.
     */
    private Messenger mService = null;
    /**
     * Set by the agent request callback, and cleared on error or in onDestroy.
     */
    private NotiSAPService mNotiSAPService;

    private EventHandler mEventHandler = null;
    private NotificationData mNotiData = null;
    private NotiPermissionManager mNotiPermissionManager = null;

    private RemoteController mRemoteController;

    /**
     * Passed to EventHandler in onCreate, so event messages are processed on the looper of the
     * thread that constructs the service.
     */
    private Handler mHandler4Event = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg != null) {
                NSLog.d(TAG, "mHandler4Event - handleMessage : " + msg.what);

                switch (msg.what) {
                    // Both init data and gear updates resend every currently active sendable
                    // notification.
                    case EventHandlerType.EVENT_RECEIVE_INIT_DATA: {
                        syncCurrentNotiAfterEvent();
                        break;
                    }
                    case EventHandlerType.EVENT_GEAR_UPDATED: {
                        syncCurrentNotiAfterEvent();
                        break;
                    }
                    // Nothing is done here, because dump() delegates to the agent directly.
                    case EventHandlerType.EVENT_REQUEST_DUMP: {
                        break;
                    }
                    case EventHandlerType.EVENT_REQUEST_RECOVER_NLS: {
                        // Only a FAIL result schedules a retry, 5000 ms later, through the
                        // permission manager. SUCCESS only logs, and any other result does
                        // neither.
                        int isSuccess = mNotiPermissionManager.requestNLSAccessPermission();
                        if (isSuccess == NotiPermissionManager.REQUEST_ON_GOING_NOTI_TYPE_SUCCESS) {
                            NSLog.c(TAG, "EVENT_REQUEST_RECOVER_NLS - success");
                        } else if (isSuccess == NotiPermissionManager.REQUEST_ON_GOING_NOTI_TYPE_FAIL) {
                            NSLog.c(TAG, "EVENT_REQUEST_RECOVER_NLS - fail");
                            mNotiPermissionManager.sendMessage4Permission(NotiPermissionManager.MSG_CREATE_ON_GOING_NOTI, 5000);
                        }
                        break;
                    }
                    default: {
                        NSLog.d(TAG, "onServiceConnected - to NotiSAPService");
                        break;
                    }
                }
                super.handleMessage(msg);
            }

        }
    };

    @Override
    public void sendReceivedInitData(Object initData) {
        NSLog.d(TAG, "sendReceivedInitData");

        if (mHandler4Event != null) {
            mHandler4Event.sendEmptyMessage(EventHandlerType.EVENT_RECEIVE_INIT_DATA);
            Message msg = Message.obtain(mHandler4Event, EventHandlerType.EVENT_RECEIVE_INIT_DATA, initData);
            mHandler4Event.sendMessage(msg);
        }
    }

    @Override
    public void onCreate() {
        // The package name and singletons are set up before the agent is requested, so later
        // callbacks find them initialised. setNotificationListener hands this listener to the
        // shared NotificationData.
        super.onCreate();
        NSLog.i(TAG, "onCreate");

        Context appContext = getApplicationContext();
        THIS_PACKAGE_NAME = appContext.getPackageName();
        mNotiData = NotificationData.getInstance();
        mNotiData.setContext(appContext);
        mEventHandler = EventHandler.getInstance(appContext, mHandler4Event);
        mNotiPermissionManager = NotiPermissionManager.getInstance(appContext);

        FeatureUtil.init(appContext);

        mNotiData.setNotificationListener(this);

        // The request is asynchronous, so mNotiSAPService stays null until onAgentAvailable.
        // Notifications posted before then are not forwarded.
        bindToNotiSAPService();
    }

    /**
     * Builds the Messenger at most once per agent. The first build resyncs all active
     * notifications, which covers the post that triggered it. If the agent has not arrived,
     * nothing changes and callers still see a null mService.
     */
    private void checkService() {
        if (mService == null) {
            if (mNotiSAPService != null) {
                mService = new Messenger(mNotiSAPService.onBind());

                syncCurrentNotiAfterEvent();
            } else {
                Log.d(TAG, "Localbinder is null!!");
            }
        }
    }

    /**
     * Only stores or clears the agent. The Messenger is built later by checkService or a sync.
     */
    SAAgentV2.RequestAgentCallback mConnectionCallback = new SAAgentV2.RequestAgentCallback() {
        @Override
        public void onAgentAvailable(SAAgentV2 agent) {
            mNotiSAPService = (NotiSAPService) agent;
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            Log.d(TAG, "onError");
            // An already built mService is not reset here, so it keeps its earlier binder.
            mNotiSAPService = null;
        }
    };

    private void bindToNotiSAPService() {
        NSLog.d(TAG, "bindToNotiSAPService");
        // The request uses the HMApplication context, not this service's context.
        SAAgentV2.requestAgent(HMApplication.getAppContext(), NotiSAPService.class.getName(), mConnectionCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NSLog.i(TAG, "NotificationListener onDestroy");

        // Releases the agent and drops both references so the listener no longer points at them,
        // then unregisters itself from NotificationData.
        if (mNotiSAPService != null) {
            mNotiSAPService.releaseAgent();
        }
        mNotiSAPService = null;

        mService = null;
        if (mNotiData != null) {
            mNotiData.setNotificationListener(null);
        }
    }


    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // A null notification is logged. A non-sendable notification is dropped without a message.
        if (sbn == null) {
            NSLog.e(TAG, "onNotificationPosted(NULL)");
        } else if (isSendableNoti(sbn)) {
            NSLog.i(TAG,
                    "onNotificationPosted(" + sbn.getPackageName()
                            + "), UserID : " + sbn.getUserId() + " tag : " + sbn.getTag());

            Message msg = Message.obtain(null, ListenerMessageTypes.MSG_NOTIFICATION_43_FORWARD, 0, 0, sbn);
            try {
                // Posts create mService here if the agent has arrived.
                boolean wasUnbuilt = mService == null;
                checkService();
                // When this call has just built the Messenger, checkService's resync has already
                // sent this notification with the other active ones, so it is not sent a second
                // time.
                if (mService != null && wasUnbuilt) {
                    NSLog.i(TAG, "onNotificationPosted - sent by initial sync");
                } else if (mService != null) {
                    mService.send(msg);
                } else {
                    NSLog.i(TAG, "onNotificationPosted - mService is null");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (sbn == null) {
            NSLog.e(TAG, "onNotificationRemoved(NULL)");

        } else {
            NotificationUnit sNotification = null;

            NSLog.i(TAG, "onNotificationRemoved(" + sbn.getPackageName() + ")");
            // Ignored packages are not reported anywhere: not to the agent, the wearable manager,
            // or by broadcast.
            if (CommonUtil.isContainPackage(sbn.getPackageName(), PackageList.IGNORE_PACKAGES)) { // ignore
                NSLog.i(TAG, "This is an ignored package : " + sbn.getPackageName());
            } else {
                Notification notification = sbn.getNotification();
                // The high-priority flag is true only for PRIORITY_HIGH.
                sNotification = new NotificationUnit(sbn.getPackageName(), 0, -1L, sbn.getId(), sbn.getTag(),
                        (notification.priority == Notification.PRIORITY_HIGH), null);
                if (sNotification.getTag() == null) {
                    // Uses the same sentinel that clearNotificationFromPanel maps back to "no tag"
                    // when it cancels.
                    sNotification.setTag("#%_VALUE_NULL_%#");
                }
                // This window ID is the value that clearNotificationFromPanel(int,
                // NotificationUnit) later passes to cancelNotification as the key on API 21 and
                // above.
                sNotification.setWindowID(sbn);

                // what 3 marks a removal. It is dropped if the agent is not available yet.
                Message msg = Message.obtain(null, ListenerMessageTypes.MSG_NOTIFICATION_SYNC, 0, 0, sNotification);
                try {
                    checkService();
                    if (mService != null) {
                        mService.send(msg);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                // Without a wearable manager, only the agent and the broadcast are told about the
                // removal.
                if (mNotiData.getWearableManager() != null) {
                    mNotiData.getWearableManager().remove(sNotification.getWindowID());
                }

                Intent removeIntent = new Intent("com.samsung.accessory.goproviders.sanotificationservice.ACTION_REMOVED_NOTIFICATION");
                removeIntent.putExtra("packageName", sbn.getPackageName());
                removeIntent.putExtra("notificationId", sbn.getId());

                // Only receivers holding the unified host manager permission get this broadcast.
                BroadcastHelper.sendBroadcast(this, removeIntent,
                        "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");
            }
        }
    }

    private boolean isSendableNoti(StatusBarNotification sbn) {
        // Ongoing notifications are never sent. The per-device check runs only when HMinterface
        // exists and the last connected device ID is neither empty nor "NULL". Otherwise the other
        // filters decide on their own. After that, checks run in order: media style, own package,
        // ignore list, local only, then the Telegram android_auto tag. Anything that passes them
        // all is sendable.
        boolean isSendable = false;

        if (sbn.isOngoing()) {
            NSLog.i(TAG, "On-Going,[" + sbn.getPackageName() + "]");
        } else {
            if (HMinterface.getInstance() != null) {
                String deviceID = mNotiData.getLastConnectedDevice();
                if (!deviceID.isEmpty() && !"NULL".equals(deviceID)) {
                    boolean isEnabled = HMinterface.getInstance().isNotificationEnabled(deviceID, sbn.getUserId(), sbn.getPackageName(), 2);

                    if (!isEnabled) {
                        NSLog.d(TAG, "Blocked or not MoreApp - " + sbn.getUserId() + " / " + sbn.getPackageName());
                        return false;
                    }
                } else {
                    NSLog.d(TAG, "Never Connected");
                }
            }

            // Media style is checked first, so even a gear_needed notification from this app is
            // skipped if it is media style.
            if (CommonUtil.isMediaStyle(sbn.getNotification())) {
                NSLog.i(TAG, "This Notification is MediaStyle, let's skip it [ " + sbn.getPackageName() + "]");
            } else if (THIS_PACKAGE_NAME.equals(sbn.getPackageName())) { // for plugin noti
                if ((sbn.getTag() != null) && sbn.getTag().equals(NEED_TO_FWD_GEAR)) { // Need to forward Gear
                    NSLog.i(TAG, "This is NEED_TO_FWD_GEAR noti should be sent");
                    isSendable = true;
                } else {
                    NSLog.i(TAG, "This Notification is plugin noti, let's skip it");
                }
            } else if (CommonUtil.isContainPackage(sbn.getPackageName(), PackageList.IGNORE_PACKAGES)) { // ignore
                NSLog.i(TAG, "This is an ignored package : " + sbn.getPackageName());
            } else if (NotificationCompat.getLocalOnly(sbn.getNotification())
                    && CommonUtil.isContainPackage(sbn.getPackageName(), PackageList.LOCAL_ONLY_PACKAGES)) { // local noti if it has local noti bit
                NSLog.i(TAG, "This Notification is local only, let's skip it [ " + sbn.getPackageName() + "]");
            } else if (sbn.getTag() != null && ANDROID_AUTO.equals(sbn.getTag())
                    && "org.telegram.messenger".equals(sbn.getPackageName())) { // telegram for android auto
                NSLog.i(TAG, "This Notification is android_auto, let's skip it [ " + sbn.getPackageName() + "]");
            } else {
                isSendable = true;
            }
        }
        return isSendable;
    }

    @Override
    public void clearNotificationFromPanel(int notificationId, String packageName, String tag) {
        // On API 21 and above, cancelling needs a key, so the active notifications are scanned for
        // a matching id, package and tag. Below that, the package/tag/id form is used, with the
        // sentinel mapped to null. For example, id 5, package p and tag "#%_VALUE_NULL_%#" cancel
        // the active notification from p with id 5 and no tag.
        if (Build.VERSION.SDK_INT >= 21) {
            NSLog.i(TAG, " Lollipop clearNotificationFromPanel(ID : " + notificationId + ", PackageName : " + packageName + ", Tag : " + (tag == null ? "(NULL)" : tag) + ")");
            StatusBarNotification[] sbn = getActiveNotifications();
            if (sbn == null) {
                NSLog.i(TAG, "sbn null");
            } else {
                for (StatusBarNotification mBarNotification : sbn) {
                    // Only the first match is cancelled. A posted notification with no tag matches
                    // only a null or "#%_VALUE_NULL_%#" tag.
                    if (mBarNotification.getId() == notificationId) {
                        if (mBarNotification.getPackageName().equals(packageName)) {
                            if ((mBarNotification.getTag() == null && (tag == null || tag.equals("#%_VALUE_NULL_%#")))
                                    || (mBarNotification.getTag() != null && mBarNotification.getTag().equals(tag))) {
                                cancelNotification(mBarNotification.getKey());
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            NSLog.i(TAG, " clearNotificationFromPanel(ID : " + notificationId + ", PackageName : " + packageName + ", Tag : " + (tag == null ? "(NULL)" : tag) + ")");
            if (tag == null || tag.equals("#%_VALUE_NULL_%#")) {
                cancelNotification(packageName, null, notificationId);
            } else {
                cancelNotification(packageName, tag, notificationId);
            }
        }
    }

    @Override
    public void clearNotificationFromPanel(int notificationId, @NonNull NotificationUnit notificationUnit) {
        if (notificationUnit == null) {
            NSLog.i(TAG, "clearNotificationFromPanel(ID : " + notificationId + ") notificationUnit is null!");
        } else {
            NSLog.i(TAG, "clearNotificationFromPanel(ID : " + notificationId + ", PackageName : " + notificationUnit.getPackage()
                    + ", Tag : " + (notificationUnit.getTag() == null ? "(NULL)" : notificationUnit.getTag()) + ")");
            // On API 21 and above, the unit's window ID is used as the key and notificationId is
            // ignored. Below that, notificationId is used with the unit's package and tag.
            if (Build.VERSION.SDK_INT >= 21) {
                cancelNotification(notificationUnit.getWindowID());
            } else {
                if (notificationUnit.getTag() == null || notificationUnit.getTag().equals("#%_VALUE_NULL_%#")) {
                    cancelNotification(notificationUnit.getPackage(), null, notificationId);
                } else {
                    cancelNotification(notificationUnit.getPackage(), notificationUnit.getTag(), notificationId);
                }
            }
        }
    }

    @Override
    public void clearNotificationFromPanel(StatusBarNotification sbn) {
        NSLog.i(TAG, "clearNotificationFromPanel() sbn : " + sbn);
        // The tag is passed as it is, with no sentinel mapping, since it comes straight from the
        // StatusBarNotification.
        if (Build.VERSION.SDK_INT >= 21) {
            cancelNotification(sbn.getKey());
        } else {
            cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
        }
    }

    /**
     * Sends every sendable active notification to the agent, then sets the listener_installed flag
     * so that later syncs strip sound and vibration. The flag is written only when
     * getActiveNotifications returns an array. Any exception is caught and printed, so a failure
     * leaves the remaining notifications unsent and can leave the flag unset.
     */
    private void syncCurrentNotiAfterEvent() {
        try {
            StatusBarNotification[] sbns = getActiveNotifications();
            Context encContext = FileEncryptionUtils.getEncryptionContext(this);

            Context appContext = getApplicationContext();
            SharedPreferences pref = encContext.getSharedPreferences(PREF_FIRST_LISTENER_INSTALLED, Context.MODE_PRIVATE);

            NSLog.d(TAG, "onServiceConnected - to NotiSAPService");
            if (sbns != null) {
                for (StatusBarNotification sbn : sbns) {
                    if (isSendableNoti(sbn)) {
                        NSLog.i(TAG, "Initially getting SBN(" + sbn.getPackageName()
                                + "), UserID : " + sbn.getUserId() + " tag : " + sbn.getTag());
                        // After the first sync, resent notifications should not ring or vibrate again
                        if ("ListenerInstalled".equals(pref.getString("listener_installed", "No"))) {
                            // This changes the Notification objects in the returned array before
                            // forwarding them. Setting defaults to 0 also clears the default
                            // sound, vibrate and lights bits.
                            sbn.getNotification().sound = null;
                            sbn.getNotification().vibrate = null;
                            sbn.getNotification().defaults = 0;
                        }
                        Message msg = Message.obtain(null, ListenerMessageTypes.MSG_NOTIFICATION_43_FORWARD, 0, 0, sbn);
                        try {
                            // Builds the Messenger inline rather than through checkService, which
                            // would start another full sync from inside this loop.
                            if (mService == null && mNotiSAPService != null) {
                                mService = new Messenger(mNotiSAPService.onBind());
                            }
                            if (mService != null) {
                                mService.send(msg);
                            }
                        } catch (RemoteException e) {
                            // Handle dead remote service
                            e.printStackTrace();
                        }
                    }
                }
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("listener_installed", "ListenerInstalled");
                // commit writes the flag synchronously before the method returns.
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter printWriter, String[] args) {
        if (mNotiSAPService != null) {
            mNotiSAPService.dumpFromOurService(fd, printWriter, args);
        }
    }
}
