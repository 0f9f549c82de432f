/*
 * Forwards system notification events to NotiSAPService and keeps its stored notification list in
 * step with the status bar. onCreate sets up the shared NotificationData singleton, the
 * EventHandler, the permission manager and an asynchronous agent request. The agent arrives later
 * through mConnectionCallback, and checkService wraps its local binder in a Messenger on the first
 * send. Posted and removed notifications are filtered by isSendableNoti and sent as messages,
 * while events delivered through mHandler4Event run full or incremental syncs of the active
 * notifications. Below SDK 21 a RemoteController also relays playback state and metadata to the
 * music event of EventHandler.
 */
package com.samsung.accessory.goproviders.sanotificationservice.eventhandler;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RemoteController;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.service.notification.NotificationListenerService;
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
import com.samsung.accessory.goproviders.sanotificationservice.util.NotiUtil;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.notification.util.Utils;
import com.samsung.android.hostmanager.service.ServiceHelper;
import com.samsung.android.sdk.accessory.SAAgentV2;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class NotificationListener extends NotificationListenerWrapper implements RemoteController.OnClientUpdateListener {
    private static final String TAG = "NotificationListener";
    /**
     * SharedPreferences file read in syncCurrentNotiAfterEvent; its "listener_installed" key
     * records that at least one full sync pass over a non-null active list has completed.
     */
    private static final String PREF_FIRST_LISTENER_INSTALLED = "first_listener_installed";
    /**
     * Tag value that lets a notification from the plugin package through isSendableNoti; any other
     * tag from that package is skipped.
     */
    private static final String NEED_TO_FWD_GEAR = "gear_needed";
    /**
     * Tag that makes isSendableNoti drop a notification, but only when it comes from the reminder
     * package.
     */
    private static final String NO_NEED_TO_FWD_GEAR = "gm_ignore";
    /**
     * Tag that isSendableNoti skips only in combination with the one messenger package named
     * there.
     */
    private final static String ANDROID_AUTO = "android_auto";
    /**
     * Delay in milliseconds before the recovery message queued in onDestroy is handled.
     */
    private static final int NLS_RECOVERY_DELAYED_TIME = 3000;
    /**
     * Assigned only by mConnectionCallback, so it stays null until the agent request completes,
     * and again after onError or onDestroy; while null, checkService cannot build mService and
     * sends are dropped with a log.
     */
    private NotiSAPService mNotiSAPService;
    private RemoteController mRemoteController;

    /**
     * Messenger over the agent's local binder, built lazily by checkService and cleared in
     * onDestroy.
     */
    private Messenger mService = null;
    private EventHandler mEventHandler = null;
    private NotificationData mNotiData = null;
    private NotiPermissionManager mNotiPermissionManager = null;
    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that constructs
     * this service; every sync it triggers runs there, one message at a time.
     */
    private Handler mHandler4Event = new Handler() {
        public void handleMessage(Message msg) {
            if(msg != null) {
                NSLog.d(TAG, "mHandler4Event - handleMessage : " + msg.what);
                switch(msg.what) {
                case EventHandlerType.EVENT_GEAR_UPDATED: // sync current notifications
                    syncCurrentNotiAfterEvent();
                    break;


                case EventHandlerType.EVENT_REQUEST_RECOVER_NLS: // recover notification listener access
                    // Only the two known results are acted on: success is just logged, and failure
                    // asks the permission manager to post MSG_CREATE_ON_GOING_NOTI after 5000 ms;
                    // any other value falls through silently.
                    int isSuccess = mNotiPermissionManager.requestNLSAccessPermission();
                    if(isSuccess == NotiPermissionManager.REQUEST_ON_GOING_NOTI_TYPE_SUCCESS) {
                        NSLog.c(TAG, "EVENT_REQUEST_RECOVER_NLS - success");
                    } else if(isSuccess == NotiPermissionManager.REQUEST_ON_GOING_NOTI_TYPE_FAIL) {
                        NSLog.c(TAG, "EVENT_REQUEST_RECOVER_NLS - fail");
                        mNotiPermissionManager.sendMessage4Permission(NotiPermissionManager.MSG_CREATE_ON_GOING_NOTI, 5000);
                    }
                    break;



                // msg.obj is whatever sendReceivedInitData received; removeNonexistentDBNoti later
                // casts it to List<NotificationUnit>.
                case EventHandlerType.EVENT_RECEIVE_INIT_DATA: // sync after connection with received init data
                    syncNoNotificationAfterConnected(msg.obj);
                    break;

                // Dump requests are consumed without action here; dump() below delegates to the
                // agent directly.
                case EventHandlerType.EVENT_REQUEST_DUMP:
                    break;

                default:
                    NSLog.d(TAG, "onServiceConnected - to NotiSAPService");
                    break;
                }
                // Runs after the switch for every message, known or not.
                super.handleMessage(msg);
            }
        }
    };
    @Override
    public void sendReceivedInitData(Object obj) {
        NSLog.FUNC_START(TAG, "sendReceivedInitData");
        if(mHandler4Event != null) {
            Message msgToSend = Message.obtain(mHandler4Event, EventHandlerType.EVENT_RECEIVE_INIT_DATA, obj);
            mHandler4Event.sendMessage(msgToSend);
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        NSLog.c(TAG, "onCreate");
        Context context = getApplicationContext();

        // Registers this listener in the shared singleton; onDestroy sets it back to null.
        mNotiData = NotificationData.getInstance();
        mNotiData.setContext(context);
        mEventHandler = EventHandler.getInstance(context, mHandler4Event);
        mNotiPermissionManager = NotiPermissionManager.getInstance(context);

        // Registration happens only below SDK 21, matching the unregister in onDestroy under the
        // same check, so the two always stay paired.
        if (Build.VERSION.SDK_INT < 21) {
            remoteControllerInit();
        }
        // Stops the foreground service while this listener is alive; onDestroy starts it again.
        ServiceHelper.stopGearForegroundService(getApplicationContext());
        FeatureUtil.init(context);
        mNotiData.setNotificationListener(this);

        // The request is asynchronous: until onAgentAvailable runs, mNotiSAPService is null and
        // any forwarded message is dropped in sendMsgToNotiSAPService.
        bindToNotiSAPService();



    }

    /**
     * Does work only while mService is null and the agent exists. mService is assigned before the
     * MSG_NLS_STARTED send and the full sync, so the nested checkService calls inside those sends
     * return at once instead of recursing.
     */
    private void checkService() {
        if(mService == null) {
            if(mNotiSAPService != null) {
                IBinder localBinder = mNotiSAPService.onBind();
                mService = new Messenger(localBinder);
                Message msg = Message.obtain(null, ListenerMessageTypes.MSG_NLS_STARTED, 0, 0, 0);
                sendMsgToNotiSAPService(msg);
                syncCurrentNotiAfterEvent();
            } else {
                Log.d(TAG, "Local binder is null");
            }
        }
    }

    private void bindToNotiSAPService() {
        NSLog.FUNC_START(TAG, "bindToNotiSAPService");
        SAAgentV2.requestAgent(HMApplication.getAppContext(), NotiSAPService.class.getName(), mConnectionCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NSLog.c(TAG, "onDestroy");
        // Both references are nulled so that any send after destruction finds no service and only
        // logs.
        if (mNotiSAPService != null) {
            mNotiSAPService.releaseAgent();
        }
        mNotiSAPService = null;
        mService = null;
        ServiceHelper.startGearForegroundService(getApplicationContext());
        if(mNotiData != null) mNotiData.setNotificationListener(null);
        if (Build.VERSION.SDK_INT < 21) {
            remoteControllerDestory();
        }
        // When Utils.isSamsungDevice() is true, queues a listener-access recovery after
        // NLS_RECOVERY_DELAYED_TIME (3000 ms); removing pending copies first keeps at most one
        // recovery queued.
        if(Utils.isSamsungDevice() && (mHandler4Event != null)) {
            NSLog.c(TAG, "onDestroy - recovery NLS");
            mHandler4Event.removeMessages(EventHandlerType.EVENT_REQUEST_RECOVER_NLS);
            mHandler4Event.sendEmptyMessageDelayed(EventHandlerType.EVENT_REQUEST_RECOVER_NLS, NLS_RECOVERY_DELAYED_TIME);
        }
    }


    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The socket check comes first, so with no socket nothing is forwarded, not even the music
        // relay below.
        if(mNotiData == null || !mNotiData.isSocketAvailable()) {
            NSLog.w(TAG, "onNotificationPosted : isSocketAvailable - false");
            return;
        }

        if(sbn == null) {
            NSLog.e(TAG, "onNotificationPosted(NULL)");
            return;
        }
        // Notifications whose package name contains this string also feed their extras to the
        // music event handler, whether or not they are later judged sendable.
        if (sbn.getPackageName().contains("com.sonyericsson.music")) {



            sonyMusicController(sbn);
        }
        NSLog.i(TAG, "onNotificationPosted - " + sbn.getPackageName() + "[" + sbn.getUserId() + "/" + sbn.getId() + "] : "+sbn.getTag());

        if(isSendableNoti(sbn)) {
            // Alert type defaults to 0; with channel support it is read from this notification's
            // current Ranking and travels in arg1 of the forward message.
            int nChannelAlertType =0;
            if(NotiUtil.isSupportChannelFeature()) {
                NotificationListenerService.Ranking ranking = new NotificationListenerService.Ranking();
                getCurrentRanking().getRanking(sbn.getKey(), ranking);
                nChannelAlertType = NotiUtil.getAlertTypeFromChannel(ranking);
                NSLog.d(TAG, "nChannelAlertType : " + nChannelAlertType);
            }
            Message msg = Message.obtain(null, ListenerMessageTypes.MSG_NOTIFICATION_43_FORWARD, nChannelAlertType, 0, sbn);
            sendMsgToNotiSAPService(msg);
        }


    }

    /**
     * Broadcasts the removed notification's package and id, limited to receivers holding the given
     * permission, only when Utils.isSamsungDevice() is true.
     */
    private void sendIntent4ProviderApps(StatusBarNotification sbn) {
        if(Utils.isSamsungDevice() == true) {
            final Intent intent = new Intent("com.samsung.accessory.goproviders.sanotificationservice.ACTION_REMOVED_NOTIFICATION");
            intent.putExtra("packageName", sbn.getPackageName());
            intent.putExtra("notificationId", sbn.getId());
            BroadcastHelper.sendBroadcast(this, intent, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if(sbn == null) {
            NSLog.e(TAG, "onNotificationRemoved(NULL)");
            return;
        }
        NSLog.i(TAG, "onNotificationRemoved(" + sbn.getPackageName() + ")");
        // Same ignore rule as isSendableNoti: packages in IGNORE_PACKAGES are dropped unless the
        // tag is "low_battery".
        if (CommonUtil.isContainPackage(sbn.getPackageName(), PackageList.IGNORE_PACKAGES) && !"low_battery".equals(sbn.getTag())) {
            NSLog.i(TAG, "This is an ignored package : " + sbn.getPackageName());
            return;
        }
        // Runs before the socket check, so provider apps hear about the removal even when nothing
        // can be sent to the service.
        sendIntent4ProviderApps(sbn);
        if(mNotiData == null || !mNotiData.isSocketAvailable()) {
            NSLog.w(TAG, "onNotificationRemoved : isSocketAvailable - false");
            return;
        }

        // The high-priority flag is true only for PRIORITY_HIGH; a PRIORITY_MAX notification gives
        // false.
        NotificationUnit sNotification = new NotificationUnit(sbn.getPackageName(), 0, -1, sbn.getId(), sbn.getTag()
                , (sbn.getNotification().priority == Notification.PRIORITY_HIGH) ? true : false
                , null);
        // A null tag is replaced by this sentinel string; both clearNotificationFromPanel variants
        // map the sentinel back to a null tag before cancelling below SDK 21.
        if (sNotification.getTag() == null) sNotification.setTag("#%_VALUE_NULL_%#");
        sNotification.setWindowID(sbn);

        removeNotificationAndSendStatus2Gear(sNotification);

    }

    /**
     * Shared by onNotificationRemoved and removeNonexistentDBNoti: sends MSG_NOTIFICATION_SYNC for
     * the unit, then removes its window ID from the wearable manager if one is set.
     */
    void removeNotificationAndSendStatus2Gear(NotificationUnit sNotification) {
        NSLog.w(TAG, "removeNotificationAndSendStatus2Gear");
        Message msg = Message.obtain(null, ListenerMessageTypes.MSG_NOTIFICATION_SYNC, 0, 0, sNotification);
        sendMsgToNotiSAPService(msg);
        if (mNotiData.getWearableManager() != null) mNotiData.getWearableManager().remove(sNotification.getWindowID());
    }

    /**
     * Decision order: ongoing notifications are never sent; the plugin package is sent only with
     * NEED_TO_FWD_GEAR; otherwise, when HMinterface exists, a last-connected device, a created
     * list and per-app enablement are required, with a direct-boot message exception; finally the
     * filter chain below rejects on its first match and anything left returns true. With no
     * HMinterface instance the enablement checks are skipped entirely.
     */
    private boolean isSendableNoti(StatusBarNotification sbn) {
        if (sbn.isOngoing()) {
            NSLog.i(TAG, "On-Going,[" + sbn.getPackageName() + "]");
        } else if ("com.samsung.android.gearpplugin".equals(sbn.getPackageName())) {
            if (NEED_TO_FWD_GEAR.equals(sbn.getTag())) {
                NSLog.i(TAG, "This is NEED_TO_FWD_GEAR noti should be sent");
                return true;
            } else {
                NSLog.i(TAG, "This Notification is plugin noti, let's skip it");
            }
        } else {
            if(HMinterface.getInstance() != null) {
                String deviceID = mNotiData.getLastConnectedDevice();
                // An empty id or the literal "NULL" means no device has connected since the plugin
                // started.
                if(deviceID.isEmpty() || "NULL".equals(deviceID)) {
                    /* It means that Plug-in started only */
                    NSLog.d(TAG, "since plugin started, never connected ");
                    return false;
                } else {
                    if(!HMinterface.getInstance().isListCreated(deviceID)) {
                        NSLog.d(TAG, "list not created, returning before isNotificationEnabled() check");
                        return false;
                    }
                }
                boolean isEnabled = HMinterface.getInstance().isNotificationEnabled(deviceID, sbn.getUserId(), sbn.getPackageName(), 2);
                if (!isEnabled) {
                    // A disabled app can still be sent when NotiUtil reports it as a message app
                    // supported during direct boot.
                    if (NotiUtil.isMessageSupport4DirectBoot(sbn.getPackageName(), mNotiData.getContext())) {
                        NSLog.d(TAG, "[FBE] Message must be send to watch");
                        return true;
                    } else {
                        NSLog.d(TAG, "Blocked or not MoreApp - " + sbn.getUserId() + " / " + sbn.getPackageName());
                        // The blocked-app alert needs both the feature and an open socket; either
                        // way the notification itself is not sent.
                        if (mNotiData.isSupportBlockedAppNoti() && mNotiData.isSocketAvailable()) {
                            Message msg = Message.obtain(null, ListenerMessageTypes.MSG_MAKE_ALERT_FOR_BLOCKED_APP, 0, 0, sbn);
                            sendMsgToNotiSAPService(msg);
                        }
                        return false;
                    }
                }
            }
            if (CommonUtil.isMediaStyle(sbn.getNotification())) {
                NSLog.i(TAG, "This Notification is MediaStyle, let's skip it" + " [ " + sbn.getPackageName() + "]");
            } else if ("com.samsung.android.app.reminder".equals(sbn.getPackageName()) && NO_NEED_TO_FWD_GEAR.equals(sbn.getTag())) {
                NSLog.i(TAG, "NO_NEED_TO_FWD_GEAR noti should be ignored");
            } else if (CommonUtil.isContainPackage(sbn.getPackageName(), PackageList.IGNORE_PACKAGES) && !"low_battery".equals(sbn.getTag())) {
                NSLog.i(TAG, "This is an ignored package : " + sbn.getPackageName());
            } else if (NotificationCompat.getLocalOnly(sbn.getNotification())
                    && CommonUtil.isContainPackage(sbn.getPackageName(), PackageList.LOCAL_ONLY_PACKAGES)) {
                NSLog.i(TAG, "This Notification is local only, let's skip it" + " [ " + sbn.getPackageName() + "]");
            } else if ((sbn.getTag() != null) && ANDROID_AUTO.equals(sbn.getTag()) && "org.telegram.messenger".equals(sbn.getPackageName())) {
                NSLog.i(TAG, "This Notification is android_auto, let's skip it" + " [ " + sbn.getPackageName() + "]");
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * checkService runs first so the very first send creates mService. A null mService drops the
     * message with a log, and every exception is printed and swallowed, so callers never learn
     * whether delivery failed.
     */
    private void sendMsgToNotiSAPService(Message msg) {
        try {
            checkService();
            if(mService != null) mService.send(msg);
            else NSLog.d(TAG, "mService is null");
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearNotificationFromPanel(int ID, String packageName, String tag) {


        if (Build.VERSION.SDK_INT >= 21) {
            NSLog.i(TAG, " Lollipop clearNotificationFromPanel(ID : " + ID + ", PackageName : " + packageName + ", Tag : " + (tag == null ? "(NULL)" : tag) + ")");
            /** Lollipop patch */
            StatusBarNotification[] sbn = this.getActiveNotifications();
            if (sbn == null) {
                NSLog.i(TAG, "sbn null");
            } else {
                for (StatusBarNotification mBarNotification : sbn) {
                    if (mBarNotification.getId() == ID && mBarNotification.getPackageName().equals(packageName)) {
                        this.cancelNotification(mBarNotification.getKey());
                        return;
                    }
                }
            }
        } else {
            NSLog.i(TAG, " clearNotificationFromPanel(ID : " + ID + ", PackageName : " + packageName + ", Tag : " + (tag == null ? "(NULL)" : tag) + ")");
            if ((tag != null) && (!tag.equals("#%_VALUE_NULL_%#"))) {
                this.cancelNotification(packageName, tag, ID);
            } else {
                this.cancelNotification(packageName, null, ID);
            }
        }
    }


    @Override
    public void clearNotificationFromPanel(int ID, @NonNull NotificationUnit notificationUnit) {
        if (notificationUnit == null) {
            NSLog.i(TAG, "clearNotificationFromPanel(ID : " + ID + ") notificationUnit is null!");
            return;
        }
        NSLog.i(TAG, "clearNotificationFromPanel" + "(ID : " + ID + ", PackageName : " + notificationUnit.getPackage() + ", Tag : " + (notificationUnit.getTag() == null ? "(NULL)" : notificationUnit.getTag()) + ")");
        if (Build.VERSION.SDK_INT >= 21) {
            this.cancelNotification(notificationUnit.getWindowID());
        } else {
            if ((notificationUnit.getTag() != null) && (!notificationUnit.getTag().equals("#%_VALUE_NULL_%#"))) {
                this.cancelNotification(notificationUnit.getPackage(), notificationUnit.getTag(), ID);
            } else {
                this.cancelNotification(notificationUnit.getPackage(), null, ID);
            }
        }
    }

    @Override
    public void clearNotificationFromPanel(StatusBarNotification sbn) {
        NSLog.i(TAG, "clearNotificationFromPanel() sbn : " + sbn);
        if (Build.VERSION.SDK_INT >= 21) {
            this.cancelNotification(sbn.getKey());
        } else {
            this.cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
        }

    }


    private void remoteControllerInit() {
        // Asks for artwork scaled to 1024 by 1024; once registered with AudioManager, playback
        // callbacks arrive in the onClient methods below.
        mRemoteController = new RemoteController(getApplicationContext(), this);
        mRemoteController.setArtworkConfiguration(1024, 1024);




        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.registerRemoteController(mRemoteController);
    }

    private void remoteControllerDestory() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.unregisterRemoteController(mRemoteController);
    }

    /**
     * Hands the notification extras to EventHandler as a music event with the metadata-update
     * subtype reserved for this package.
     */
    private void sonyMusicController(StatusBarNotification sbn) {
        Notification noti = sbn.getNotification();
        mEventHandler.notifyEvent(EventHandlerType.Event.MUSIC.ordinal(), noti.extras,
                MusicEventHandler.MUSIC_EVENT_META_DATA_UPDATE_SONY, 0);
    }

    /**
     * No-op; client changes are not relayed.
     */
    @Override
    @TargetApi(19)
    public void onClientChange(boolean clearing) {

    }

    /**
     * No-op; transport control flags are not relayed.
     */
    @Override
    @TargetApi(19)
    public void onClientTransportControlUpdate(int transportControlFlags) {

    }

    @Override
    @TargetApi(19)
    public void onClientPlaybackStateUpdate(int state) {
        NSLog.d(TAG, "onClientPlaybackStateUpdate state : " + state);
        mEventHandler.notifyEvent(EventHandlerType.Event.MUSIC.ordinal(), state,
                MusicEventHandler.MUSIC_EVENT_STATE_UPDATE, 0);

    }

    @Override
    @TargetApi(19)
    public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
        NSLog.d(TAG, "onClientPlaybackStateUpdate state : " + state);
        mEventHandler.notifyEvent(EventHandlerType.Event.MUSIC.ordinal(), state,
                MusicEventHandler.MUSIC_EVENT_STATE_UPDATE, 0);

    }

    @Override
    @TargetApi(19)
    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
        NSLog.FUNC_START(TAG, "onClientMetadataUpdate");




        // The editor object is passed through unchanged for the music handler to read.
        mEventHandler.notifyEvent(EventHandlerType.Event.MUSIC.ordinal(), metadataEditor,
                MusicEventHandler.MUSIC_EVENT_META_DATA_UPDATE, 0);

    }

    /**
     * For each stored unit, scans the active notifications and keeps it if
     * CommonUtil.isExistOrUpdatedNoti matches one. Active notifications from disabled apps, other
     * than the plugin package, are skipped, so a unit whose only live counterpart belongs to a
     * now-disabled app is removed. Without an HMinterface instance every notification counts as
     * enabled.
     */
    private void removeNonexistentDBNoti(StatusBarNotification[] sbn, Object obj) {
        NSLog.FUNC_START(TAG, "removeNonexistentDBNoti");
        @SuppressWarnings("unchecked")
        List<NotificationUnit> dblist = (List<NotificationUnit>) obj;
        if (dblist == null) {
            NSLog.d(TAG, "removeNonexistentDBNoti - db list is null");
        } else {
            NotificationUnit item;
            // The list is only read; removals go out as sync messages through
            // removeNotificationAndSendStatus2Gear rather than through the iterator.
            for (Iterator<NotificationUnit> iterator = dblist.iterator(); iterator.hasNext(); ) {
                item = iterator.next();
                NSLog.d(TAG, "removeNonexistentDBNoti cheking : " + item.getWindowID() + " - " + item.getTime());
                boolean noti_exist = false;
                boolean isEnabled = true;
                for (StatusBarNotification status : sbn) {
                    isEnabled = HMinterface.getInstance() == null || HMinterface.getInstance().isNotificationEnabled(mNotiData.getLastConnectedDevice(), status.getUserId(), status.getPackageName(), 2);
                    if(!isEnabled) {
                        if ("com.samsung.android.gearpplugin".equals(status.getPackageName())) {
                            NSLog.d(TAG, "removeNonexistentDBNoti : com.samsung.android.gearpplugin");
                        } else {
                            continue;
                        }
                    }
                    if (CommonUtil.isExistOrUpdatedNoti(status, item)) {
                        noti_exist = true;
                        NSLog.w(TAG, "removeNonexistentDBNoti - isExistOrUpdatedNoti : " + item.getWindowID() + " - " + item.getTime());
                        break;
                    }
                }
                if (!noti_exist) {
                    NSLog.e(TAG, "removeNonexistentDBNoti - Removed : " + item.getWindowID() + " - " + item.getTime());
                    removeNotificationAndSendStatus2Gear(item);
                }
            }
        }
    }
    /**
     * Forwards sendable notifications posted after getLastNotificationTime, strictly later: with a
     * last time of 1000, a notification with when 1500 is sent and one with exactly 1000 is not.
     */
    private void sendAddedNoti(StatusBarNotification[] sbn) {
        NSLog.FUNC_START(TAG, "sendAddedNoti");
        for (StatusBarNotification status : sbn) {
            if (!isSendableNoti(status)) continue;
            Notification notification = status.getNotification();
            if (notification == null) {
                NSLog.w(TAG, "sendAddedNoti : sbn.getNotification() - null");
                return;
            }
            if(notification.when > mNotiData.getLastNotificationTime()) {
                NSLog.i(TAG, "Initially getting SBN(" + status.getPackageName() + "), UserID : " + status.getUserId() + " tag : "+status.getTag());
                // Clears sound, vibration and default flags on the live Notification object before
                // forwarding, so the forwarded copy carries no alerting settings.
                status.getNotification().sound = null;
                status.getNotification().vibrate = null;
                status.getNotification().defaults &= 0;
                Message msg = Message.obtain(null, ListenerMessageTypes.MSG_NOTIFICATION_43_FORWARD, 0 , 0 , status);
                sendMsgToNotiSAPService(msg);
            }
        }
    }
    /**
     * Removes stale stored entries before sending new ones. MSG_FINISH_HANDLE_ACTIVE_NOTIFICATIONS
     * is sent even when the active list is null.
     */
    private void syncNoNotificationAfterConnected(Object obj) {
        NSLog.i(TAG, "syncNoNotificationAfterConnected");
        StatusBarNotification[] sbn = this.getActiveNotifications();
        if (sbn != null) {
            removeNonexistentDBNoti(sbn, obj);

            sendAddedNoti(sbn);
        }
        Message msg = Message.obtain(null, ListenerMessageTypes.MSG_FINISH_HANDLE_ACTIVE_NOTIFICATIONS, 0, 0, null);
        sendMsgToNotiSAPService(msg);
    }
    /**
     * Resends every sendable active notification regardless of its time. Alert settings are
     * stripped only once the preference holds "ListenerInstalled", which is written after the
     * first pass over a non-null active list, so the first pass keeps sounds and later ones do
     * not. Any exception ends the pass and is only printed.
     */
    private void syncCurrentNotiAfterEvent() {
        try {
            NSLog.FUNC_START(TAG, "syncCurrentNotiAfterEvent");
            StatusBarNotification[] sbn = this.getActiveNotifications();






            Context encryptionContext = FileEncryptionUtils.getEncryptionContext(this);
            Context appContext = this.getApplicationContext();

            // The preferences come from the context returned by
            // FileEncryptionUtils.getEncryptionContext, not from the application context.
            SharedPreferences encryptionFirstInstallPref = encryptionContext.getSharedPreferences(PREF_FIRST_LISTENER_INSTALLED, 0);
            Message msg;
            if (sbn != null) {
                for (StatusBarNotification status : sbn) {
                    if (!isSendableNoti(status)) continue;
                    NSLog.i(TAG, "Initially getting SBN(" + status.getPackageName() + "), UserID : " + status.getUserId() + " tag : "+status.getTag());

                    String defaultValue = "No";
                    String listenerInstalled = encryptionFirstInstallPref.getString("listener_installed", defaultValue);

                    if ("ListenerInstalled".equals(listenerInstalled)) {
                        status.getNotification().sound = null;
                        status.getNotification().vibrate = null;
                        status.getNotification().defaults &= 0;
                    }

                    msg = Message.obtain(null, ListenerMessageTypes.MSG_NOTIFICATION_43_FORWARD, 0 , 0 , status);
                    sendMsgToNotiSAPService(msg);
                }
                // The marker is written after the loop even if nothing was sendable; commit writes
                // synchronously on this thread.
                SharedPreferences.Editor editor = encryptionFirstInstallPref.edit();
                editor.putString("listener_installed", "ListenerInstalled");
                editor.commit();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The only writer of mNotiSAPService: success stores the agent, and any error clears it, after
     * which sends are dropped.
     */
    SAAgentV2.RequestAgentCallback mConnectionCallback = new SAAgentV2.RequestAgentCallback() {
        @Override
        public void onAgentAvailable(SAAgentV2 agent) {
            mNotiSAPService = (NotiSAPService) agent;
        }

        @Override
        public void onError(int errorCode, String message) {
            Log.d(TAG, "onError");
            mNotiSAPService = null;
        }
    };

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        if (mNotiSAPService != null) {
            mNotiSAPService.dumpFromOurService(fd, writer, args);
        }
    }
}
