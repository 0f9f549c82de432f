/*
 * Forwards phone notifications to the connected accessory device and keeps both sides in step.
 * forwardNotification(NotificationUnit) stores each notification through the DB provider and
 * records its actions, wearable actions and PendingIntent by window ID. It then either queues the
 * notification on ForwardScheduler as a SEND_NOTI task or leaves the row pending, and
 * syncPendingNotifications pushes pending rows later. Reads, dismissals and clears reported by the
 * device come back through receiveConfirmed, receivePendingSyncList and the forwardConfirmed
 * methods. These change row status, and forwardPendingSync turns rows in statuses 1, 2 and 5 into
 * SEND_SYNC components. DB sequences run under the single-permit __dbLock, which is not reentrant,
 * so code that already holds it calls helpers with bShouldLock false or releases it first.
 */
package com.samsung.accessory.goproviders.sanotificationservice.sap;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.annotation.NonNull;
import android.support.v4.app.RemoteInput;
import android.telephony.SmsManager;
import android.util.Base64;

import com.samsung.accessory.goproviders.sanotificationservice.SANotificationServiceRichProvider;
import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.define.Constants.NotificationSource;
import com.samsung.accessory.goproviders.sanotificationservice.define.Constants.NotificationSyncStatus;
import com.samsung.accessory.goproviders.sanotificationservice.define.Constants;
import com.samsung.accessory.goproviders.sanotificationservice.define.Constants.SchedulerTaskType;
import com.samsung.accessory.goproviders.sanotificationservice.define.NotificationAction;
import com.samsung.accessory.goproviders.sanotificationservice.define.PackageList;
import com.samsung.accessory.goproviders.sanotificationservice.eventhandler.NotificationListenerWrapper;
import com.samsung.accessory.goproviders.sanotificationservice.others.ActionHandler;
import com.samsung.accessory.goproviders.sanotificationservice.others.AppData;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotiComponent;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotiConstructor;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;
import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.HMinterface;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.accessory.goproviders.sanotificationservice.util.NotiUtil;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.aidl.NotificationInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.service.ServiceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every instance shares the static lock and the pending-intent map. The constructor gives each
 * instance its own NotiConstructor and ActionHandler. Mute counters, socket state and the DB
 * provider are read from the NotificationData object, not from fields of this class.
 */
public class ForwardManager {

    private static final String TAG = "ForwardManager";

    /**
     * Fair semaphore with a single permit that serializes DB read-modify-write sequences across
     * all instances. A java.util.concurrent.Semaphore has no owner thread, so a thread that
     * already holds the permit and calls acquire again blocks forever. Nested calls therefore pass
     * bShouldLock false, and forwardNotification releases the permit before calling
     * syncPendingNotifications.
     */
    private static final Semaphore __dbLock = new Semaphore(1, true);

    @SuppressLint("UseSparseArrays")
    private static HashMap<String, PendingIntent> pending_intent_list = new HashMap<>();
    /**
     * Monitor taken around the writes to pending_intent_list in Destroy and forwardNotification.
     */
    private static final Object sync = new Object();

    /**
     * Builds every NotiComponent this class queues on ForwardScheduler: notifications, syncs,
     * dismissals, acks and app data.
     */
    private NotiConstructor __notificationConstructor = null;
    private HMinterface mHMInterface = null;
    /**
     * Stores notification actions by window ID and later hands back their PendingIntents and
     * RemoteInputs for action requests from the device.
     */
    private ActionHandler __actionHandler = null;

    /**
     * Source of the DB provider, context, socket state, listener, wearable manager and the mute
     * and active counters that needPendingNoti reads and writes.
     */
    private NotificationData mNotiData = null;

    /**
     * Member names read from each element of the "results" array in the four-argument
     * executePanelNotiActionReq.
     */
    private static final String KEY = "key";
    private static final String VALUE = "value";

    /**
     * Alert type that needPendingNoti writes into silent notifications it handles.
     * forwardNotification compares against it so that sending a muted notification does not reset
     * the mute count.
     */
    private static final int MUTE_ALERT = 4;

    /**
     * Both helpers are created per instance, while the data and host-manager objects come from
     * getInstance calls.
     */
    public ForwardManager() {
        __notificationConstructor = new NotiConstructor();
        __actionHandler = new ActionHandler();

        mNotiData = NotificationData.getInstance();
        mHMInterface = HMinterface.getInstance();
    }

    /**
     * Empties the shared map and sets it to null under sync. Other state, such as actions in
     * ActionHandler or DB rows, is left untouched. A later forwardNotification that carries a
     * PendingIntent creates a new map.
     */
    public void Destroy() {
        synchronized (sync) {
            NSLog.d(TAG, "Destroy()");
            if (pending_intent_list != null) {
                pending_intent_list.clear();
                pending_intent_list = null;
            }
        }
    }

    /**
     * Callers treat a null or empty result as "no device connected" and either stop or mark
     * notifications pending.
     */
    private String getConnectedDevId() {
        return mHMInterface.getConnectedDeviceID();
    }

    /**
     * Queues one notification for the device named by notificationInfo.getDeviceId(). A stored
     * status below 3 is raised to NOTIFICATION_SENT before the component is built; statuses of 3
     * and above are kept, so a row already marked with a higher status is not downgraded on
     * re-send. It takes no lock itself, and each caller in this class holds __dbLock around the
     * call. pushScheduler only queues the task, so "sent" here means handed to ForwardScheduler.
     */
    private void forwardNotification(NotificationInfo notificationInfo, NotificationUnit sNotification, int notificationSequenceNumber) {
        NotiComponent component = null;

        if (__notificationConstructor != null) {
            if (sNotification.getStatus() < 3) {
                mNotiData.getDBProvider().updateNotificationStatus(notificationSequenceNumber, NotificationSyncStatus.NOTIFICATION_SENT);
            }
            component = __notificationConstructor.makeForwardNotificationComponent(notificationInfo, notificationSequenceNumber, sNotification);
            ForwardScheduler.getInstance().pushScheduler(SchedulerTaskType.SEND_NOTI, notificationInfo.getDeviceId(), sNotification, component, -1, -1, null);
        } else {
            NSLog.e(TAG, "__notificationConstructor == null");
        }
    }

    /**
     * Queues the rich-notification error toast component for notificationInfo's device. Unlike the
     * plain forward, it leaves the stored status unchanged.
     */
    private void forwardRichNotificationErrorToast(NotificationInfo notificationInfo, NotificationUnit sNotification, int notificationSequenceNumber) {

        NotiComponent component = null;

        if (__notificationConstructor != null) {
            component = __notificationConstructor.makeForwardRichNotificationErrorToastComponent(notificationInfo, notificationSequenceNumber, sNotification);
            ForwardScheduler.getInstance().pushScheduler(SchedulerTaskType.SEND_NOTI, notificationInfo.getDeviceId(), sNotification, component, -1, -1, null);
        } else {
            NSLog.e(TAG, "__notificationConstructor == null");
        }
    }

    public void initMuteCount() {
        if (mNotiData != null) {
            mNotiData.initMuteCount();
        }
    }

    /**
     * True allows silent notifications to go out without being held (isPendingMuteNoti returns
     * false while the flag is set) and queues a REQUEST_SET_ACTIVE_NOTI_FLAG task with
     * FLAG_ACTIVE_TIME. False clears the flag and also resets the mute count, so the next silent
     * notification is again counted as the first. needPendingNoti calls this with true for every
     * notification whose alert type is not 0.
     */
    public void requestSetActiveFlag(boolean isSetActive) {
        NSLog.d(TAG, "requestSetActiveFlag - " + isSetActive);

        if (mNotiData != null) {
            if (isSetActive) {
                mNotiData.setAvailableSentNoAlertNoti(true);
                ForwardScheduler.getInstance().pushScheduler(SchedulerTaskType.REQUEST_SET_ACTIVE_NOTI_FLAG, ForwardScheduler.FLAG_ACTIVE_TIME);
            } else {
                mNotiData.setAvailableSentNoAlertNoti(false);
                mNotiData.initMuteCount();
            }
        }
    }

    /**
     * Returns null when sending may proceed, otherwise a short reason text. The checks run in a
     * fixed order: socket, then the sync-without-check flag, which skips every remaining check,
     * then the DB provider, then phone activity, then whether the device is worn. Both show
     * settings default to true when mHMInterface is null. For example, with getShowWhileUsingPhone
     * false and the phone active, the result is "Device is Active" whether or not the device is
     * worn.
     */
    private String isSentAvailable() {
        String strPendingReason = null;
        if (!mNotiData.isSocketAvailable()) {
            /* No SAP Socket */
            strPendingReason = "No SAP Socket";
        } else {
            // executeActionReq sets this flag to true when the phone is active. While it is true,
            // this method reports only a missing socket as a reason.
            boolean syncWithoutCheck = mNotiData.isSyncWithoutCheck();
            NSLog.d(TAG, "isSentAvailable() - isSyncWithoutCheck: " + syncWithoutCheck);

            if (syncWithoutCheck == false) {
                if (mNotiData.getDBProvider() == null) {
                    /* No DBProvider */
                    strPendingReason = "No DBProvider";
                } else {
                    boolean bShowWhileWearingGear = true;
                    boolean bShowWhileUsingPhone = true;
                    if (mHMInterface != null) {
                        bShowWhileWearingGear = mHMInterface.getShowWhileWearingGear();
                        bShowWhileUsingPhone = mHMInterface.getShowWhileUsingPhone();
                    } else {
                        NSLog.d(TAG, "mHMInterface null");
                    }

                    boolean bIsDeviceActive = CommonUtil.isDeviceActive();
                    // The phone-activity test comes first, so when both conditions hold, its
                    // reason is the one returned.
                    if (bShowWhileUsingPhone == false && bIsDeviceActive == true) {
                        /* Device is Active */
                        strPendingReason = "Device is Active";
                    } else if (bShowWhileWearingGear == true && mNotiData.isGearOnHand() == false) {
                        /* Gear is not wearing now. */
                        strPendingReason = "Gear is not wearing now.";
                    }
                }
            }
        }

        return strPendingReason;
    }

    /**
     * Decides whether a silent notification should be held back. While isAvailableSentNoAlertNoti
     * is true, the answer is always false. Otherwise a mute count above 10 always holds, and below
     * that only the same package within 1000 ms of the last muted one passes. Example with last
     * mute "A" at 5000 ms: "A" at 5600 gives a gap of 600, so it is not held; "B" at 5700 is held;
     * "A" at 6200 gives 1200, so it is held. Math.abs makes a timestamp slightly earlier than the
     * stored one count the same way.
     */
    private boolean isPendingMuteNoti(String currentPkgName, long currentTime) {
        boolean result = false;

        if (mNotiData.isAvailableSentNoAlertNoti() == false) {
            // needPendingNoti calls this only when its incremented count is 2 or more. From a
            // count of 11 upward, every silent notification of an eligible package is held,
            // whatever its package or time.
            if (mNotiData.getMuteCount() > 10) {
                /* too many Mute Notis */
                result = true;
            } else {
                NSLog.d(TAG, "isPendingMuteNoti - " + Math.abs(currentTime - mNotiData.getLastMuteTime()));

                // Same package within a second of the last mute noti is not pending.
                if (currentPkgName != null && currentPkgName.equals(mNotiData.getLastMutePkgName()) && Math.abs(currentTime - mNotiData.getLastMuteTime()) < 1000) {
                    NSLog.d(TAG, "isPendingMuteNoti - " + currentPkgName);
                } else {
                    /* not equal time or pkgName */
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * True when currentPkgName equals the package of the last alerting notification and the two
     * times are less than 1000 ms apart in either direction. Example: last active "A" at 3000,
     * then silent "A" at 3400 gives true, while silent "A" at 4100 gives false. currentPkgName is
     * dereferenced, so callers must pass a non-null package.
     */
    private boolean isInTimeNoti(String currentPkgName, long currentTime) {
        boolean result = false;

        long diffTime = Math.abs(currentTime - mNotiData.getLastActiveTime());
        NSLog.d(TAG, "isInTimeNoti - " + diffTime);

        if (diffTime < 1000 && currentPkgName.equals(mNotiData.getLastActivePkgName())) {
            result = true;
        }
        return result;
    }

    /**
     * Main entry for a new notification. It waits for the host-manager list, resolves the app's
     * notification settings, inserts the row under __dbLock and registers its actions and intent.
     * It then chooses between sending now and leaving the row pending, logging the reason. When
     * the row goes out and the mute feature is on, older pending rows are flushed after it. Every
     * exception is logged and swallowed, so a row may already be in the DB when a later step
     * fails.
     */
    @SuppressLint("UseSparseArrays")
    public void forwardNotification(NotificationUnit notificationUnit) {
        // Tracks whether this thread holds the permit, so the finally block releases it exactly
        // once. This covers the early returns and the release and re-acquire around
        // syncPendingNotifications.
        boolean bLocked = false;

        try {

            NSLog.d(TAG, "forwardNotification(" + notificationUnit.getPackage( )+"), Source = "+notificationUnit.getSource());

            // The device ID is read once and reused for the sending decision below, so a
            // connection change during this call is not seen.
            String connectedDevice = getConnectedDevId();
            if(connectedDevice != null && connectedDevice.length() > 0) {
                // Polls up to 51 times: cnt is tested at 50, 49, … 0, and the loop breaks on the
                // test at 0. With 500 ms sleeps, that is about 25.5 seconds at most before going
                // on, whether or not the list exists yet.
                int cnt = 50;
                while ((mHMInterface.isListCreated(connectedDevice) == false)) {
                    SystemClock.sleep(500);
                    NSLog.v(TAG, "Waiting for HM list created " + cnt);
                    if (cnt-- == 0) { // Add count to avoid infinite loop. Anyway it's not fatal error even if it skips here.
                        break;
                    }
                }
            } else {
                NSLog.v(TAG, "device not connected - can't wait list creation");
            }

            List<NotificationInfo> _notiList = null;
            if(mHMInterface != null) {
                // The gear-manager source type and user ID select which settings entries apply.
                // Only the first entry of the result is used below.
                _notiList = mHMInterface.getAppNotificationLevel(notificationUnit.getNotificationUserId(), notificationUnit.getPackage(), notificationUnit.getGearManagerSourceType());
            }
            NotificationInfo notificationInfo;

            if(_notiList == null || _notiList.isEmpty()){
                // Under the direct-boot check, the lookup is retried with the package "messages"
                // and type 4. Any other package with no settings is dropped before anything is
                // written to the DB.
                if (NotiUtil.isMessageSupport4DirectBoot(notificationUnit.getPackage(), mNotiData.getContext())) {
                    _notiList = mHMInterface.getAppNotificationLevel(notificationUnit.getNotificationUserId(), "messages", 4);
                    NSLog.d(TAG, "[FBE] Package name of message change");
                }else{
                    NSLog.d(TAG, "Noti rejected since appInfo is not available.");
                    return;
                }
            }

            NSLog.d(TAG, "info list size = " + _notiList.size());

            // The first entry decides the target device, the show-while-using-phone setting and
            // the worn state for this notification.
            notificationInfo = _notiList.get(0);

            // Insert notification in Database
            __dbLock.acquire();
            bLocked = true;

            NSLog.v(TAG, "Lock acquired");

            // Stays 0 when there is no DB provider. In that case nothing is stored, and the later
            // branch records "getDBProvider is null" as the pending reason.
            int notificationSequenceNumber = 0;
            if(mNotiData.getDBProvider() != null) {

                // Only panel-source notifications are checked for duplicates. The return still
                // passes through finally, which releases the permit because bLocked is already
                // true.
                if(notificationUnit.getSource() == NotificationSource.NOTIFICATION_SOURCE_43_PANEL &&  mNotiData.getDBProvider().checkDuplicationNotification(notificationUnit) == true) {

                    // the lock is released in finally
                    NSLog.d(TAG, "Lock ReleasedDuplicate Message Discarded");
                    return;

                }

                // The sequence number from the insert is written back to the unit. Later steps key
                // off it: image caching, the V2 window ID suffix and all status updates.
                notificationSequenceNumber = mNotiData.getDBProvider().addNotification(notificationUnit);
                notificationUnit.setSequenceNumber(notificationSequenceNumber);
                mNotiData.setLastNotificationTime(notificationUnit.getTime());

                // Appending "#" and the sequence number gives each V2 row its own key. For
                // example, window ID "w1" with sequence 42 becomes "w1#42". This happens before
                // the actions, wearable actions and PendingIntent are stored, so all of them use
                // the suffixed ID that later lookups read back from the row.
                if(notificationUnit.getSource() == NotificationSource.NOTIFICATION_SOURCE_V2_SDK) {
                    notificationUnit.setWindowID(notificationUnit.getWindowID()+"#" + notificationSequenceNumber);
                }

                if ( notificationUnit.getSource() == NotificationSource.NOTIFICATION_SOURCE_43_PANEL ) {
                    // Runs after the insert because it rewrites the stored JSON by sequence
                    // number. A JSONException thrown from it skips everything below, leaving the
                    // row stored but not sent.
                    saveTempImagesToCache(notificationUnit, notificationInfo);
                }

                if(notificationUnit.getWearExtender() != null && notificationUnit.getWearExtender().length() > 0) {
                    mNotiData.getWearableManager().mapSeqNumberToWearableActions(notificationUnit.getWindowID(), notificationUnit.getWearExtender());
                }

                List<NotificationAction> actions = notificationUnit.getActions();
                if(actions != null && actions.size() > 0) {
                    if(__actionHandler.addActions(actions, notificationUnit.getWindowID())) {
                        NSLog.v(TAG, "actions added successfully");
                    } else {
                        NSLog.d(TAG, "Fail to add actions");
                    }
                } else {
                    NSLog.v(TAG, "actions not found");
                }

                // Registered by window ID so showOnDevice and the re-send paths can find it. The
                // map is rebuilt here if Destroy set it to null.
                if(notificationUnit.getPendingIntent() != null) {
                    synchronized (sync) {
                        if (pending_intent_list == null) {
                            NSLog.e(TAG, "pending_intent_list is null");
                            pending_intent_list = new HashMap<String, PendingIntent>();
                        }

                        pending_intent_list.put(notificationUnit.getWindowID(), notificationUnit.getPendingIntent());
                    }
                    NSLog.d(TAG, "setting pending intent," + notificationUnit.getPendingIntent().getCreatorPackage());
                }
                NSLog.d(TAG, "Forward() pushed to DB nID =  " + notificationUnit.getNotificationID() + ", seq ID = " + notificationSequenceNumber);

            } else {
                NSLog.e(TAG, "DB Provider == null");
            }

            // An empty reason means the notification was queued; any non-empty reason means the
            // row stays in the DB to be sent by a later sync.
            String strPendingReason = "";
            boolean bSupportMutePendingNoti = false;

            // Send Notification if active Device is available

            bSupportMutePendingNoti = CommonUtil.isEnablePendingMuteFeature();

            if(mNotiData.getDBProvider() != null) {

                if(connectedDevice != null && connectedDevice.length() > 0) {
                    NSLog.v(TAG, "Connected." +" forwarding notification = "+notificationUnit.getSequenceNumber()+" to device "+connectedDevice);

                    boolean bShowWhileUsingPhone = notificationInfo.getShowWhileUsingPhone();
                    boolean bIsDeviceActive = CommonUtil.isDeviceActive();

                    boolean needPendingMuteNoti = false;
                    // needPendingNoti runs before the DND and phone-activity checks. Its side
                    // effects therefore happen even when one of those reasons keeps the
                    // notification pending: alert type set to MUTE_ALERT, mute count and last-mute
                    // data updated, or the active flag raised.
                    if (bSupportMutePendingNoti) {
                        needPendingMuteNoti = needPendingNoti(notificationUnit);
                    }

                    NSLog.d(TAG,"[HM_STATUS] bShowWhileUsingPhone - " + bShowWhileUsingPhone + " / bIsDeviceActive - " + bIsDeviceActive);

                    boolean isDNDEnabled = NotiUtil.isDNDEnabled(mNotiData.getContext());
                    NSLog.d(TAG, "isDNDEnabled " + isDNDEnabled);

                    // The first matching condition wins, in this order: DND, phone active while
                    // show-while-using-phone is off, mute hold, socket, and finally the worn
                    // check.
                    if (isDNDEnabled) { // If DND enabled, no need to forward noti to Gear.
                        strPendingReason = "Do Not Disturb mode is active";
                    } else if (!bShowWhileUsingPhone && bIsDeviceActive) {
                        strPendingReason = "Phone Device is activating now.";
                    } else if (bSupportMutePendingNoti && needPendingMuteNoti) {
                        // The total count is raised only when a notification is held for being
                        // muted.
                        mNotiData.increaseTotalCount();
                        strPendingReason = "AlertType is Mute";
                        NSLog.d(TAG, strPendingReason);
                    } else if (mNotiData.isSocketAvailable() == true) {
                        boolean bShowWhileWearingGear = true;

                        if (mHMInterface != null) {
                            bShowWhileWearingGear = mHMInterface.getShowWhileWearingGear();
                            NSLog.d(TAG, "[HM_STATUS] showWhileWearingGear - " + bShowWhileWearingGear);
                        } else {
                            NSLog.d(TAG, "mHMInterface null : failed to retrieve showWhileWearingGear");
                        }

                        // The worn state comes from this app's settings entry, while
                        // showWhileWearingGear is the global setting and defaults to true. With
                        // mHMInterface null, a device that is not worn therefore keeps the
                        // notification pending.
                        if (!notificationInfo.getIsGearOnHand() && bShowWhileWearingGear) {
                            strPendingReason = "Gear is not wearing now.";
                        } else {
                            forwardNotification(notificationInfo, notificationUnit, notificationSequenceNumber);

                            // This runs after forwardNotification has set NOTIFICATION_SENT, so a
                            // popup notification ends with NOTIFICATION_SENT_WITH_POPUP.
                            // receiveAdditionalInfoRequest later reads that status to restore the
                            // popup flag.
                            if (notificationUnit.getIsPopUp()) {
                                NSLog.d(TAG, "NOTIFICATION_SENT_WITH_POPUP is true");
                                mNotiData.getDBProvider().updateNotificationStatus(notificationSequenceNumber, NotificationSyncStatus.NOTIFICATION_SENT_WITH_POPUP);
                            }
                            if (bSupportMutePendingNoti) {
                                NSLog.d(TAG, "need to call forwardNotification");
                                // syncPendingNotifications acquires __dbLock itself, and the
                                // semaphore is not reentrant, so the permit must be given back
                                // first. bLocked is cleared before the release, so an interrupted
                                // re-acquire leaves finally with nothing to release. Passing this
                                // notification's time limits the flush to pending rows older than
                                // it.
                                bLocked = false;
                                __dbLock.release();
                                syncPendingNotifications(connectedDevice, notificationUnit.getTime());
                                __dbLock.acquire();
                                bLocked = true;
                            }
                        }
                    } else {
                        strPendingReason = "SAP socket is not available";
                    }
                } else {
                    // With no device connected, the row stays pending unless the DB holds more
                    // than 1000 rows. In that case this just-inserted row is deleted; for example,
                    // a count of 1001 removes it, while 1000 keeps it.
                    strPendingReason = "No connected device";

                    int countOfNotiInDB = mNotiData.getDBProvider().getNotificationsCount();

                    if(countOfNotiInDB > 1000) {
                        // too many pending: drop this notification
                        NSLog.d(TAG, "Current Count of Noti = "+countOfNotiInDB + "Noti rejected since too many is pending.");
                        mNotiData.getDBProvider().deleteNotificationbySequenceNumber(notificationSequenceNumber);
                    }
                }

                _notiList.clear();
            } else {
                strPendingReason = "getDBProvider is null";
            }

            // To check Whether Noti is Sent or Pending (included MPN(MutePendingNoti))
            if (!strPendingReason.isEmpty()) {
                NSLog.m(TAG, "[Pending] " + notificationUnit.getPackage( ) + " - " + strPendingReason);
            } else {
                NSLog.d(TAG, "[Sent] " + notificationUnit.getPackage( ));
                // Only a notification that went out and is not muted resets the mute count. That
                // covers alerting ones, and silent ones that needPendingNoti judged "in time" and
                // left at alert type 0. A muted notification that was sent keeps the count
                // growing.
                if (bSupportMutePendingNoti && notificationUnit.getAlertType() != MUTE_ALERT) {
                    initMuteCount();
                }
            }

        } catch(InterruptedException e) {
            // Reached when acquire is interrupted before bLocked is set, so finally releases
            // nothing.
            NSLog.e(TAG, "InterruptedException : " + e.getMessage());
        } catch(Exception ex) {
            NSLog.e(TAG, "Exception" + ex.getMessage());
        } finally {
            if (bLocked) {
                __dbLock.release();
            }

            NSLog.d2(TAG, "Lock released");
        }

    }

    /**
     * True unless the package is in PackageList.MUTE_PENDING_EXCEPTION_PACKAGES. Excluded packages
     * are never counted, muted or held.
     */
    boolean isEnableMPNPackage(String packageName) {
        return !CommonUtil.isContainPackage(packageName, PackageList.MUTE_PENDING_EXCEPTION_PACKAGES);
    }

    /**
     * Returns true only when a silent notification should be held. It also changes state as it
     * goes. A non-zero alert type raises the active flag and, for eligible packages, records the
     * last active package and time. A silent one from an eligible package increments the mute
     * count and usually gets alert type MUTE_ALERT. Trace from count 0 with no active flag: silent
     * "A" at 5000 makes count 1 and becomes the last mute reference, sent muted; "A" at 5600 makes
     * count 2, which is within 1000 ms, so it is sent muted; "B" at 5700 makes count 3 and is
     * held.
     */
    boolean needPendingNoti(NotificationUnit notificationUnit) {
        boolean result = false;
        boolean isPendingPackage = isEnableMPNPackage(notificationUnit.getPackage( ));

        // Any non-zero alert type takes the alerting branch, and this method then returns false.
        if (notificationUnit.getAlertType() != 0) {
            // An alerting noti allows sending following notis without alert
            requestSetActiveFlag(true);

            // Only eligible packages become the "last active" reference that isInTimeNoti compares
            // against.
            if (isPendingPackage) {
                mNotiData.setLastActivePkgName(notificationUnit.getPackage( ));
                mNotiData.setLastActiveTime(notificationUnit.getTime());
            }
        } else {
            if (isPendingPackage) {
                // The count is incremented before it is tested, so a result of 1 means this is the
                // first silent notification since the last reset.
                int nMuteCount = mNotiData.increaseMuteCount();

                if (nMuteCount == 1) {
                    // A silent notification right after an alerting one from the same package
                    // resets the count and keeps its alert type unchanged. The next silent
                    // notification is then handled as a first one again.
                    if (isInTimeNoti(notificationUnit.getPackage( ), notificationUnit.getTime())) {
                        //same group and InTime Noti. Just ignore.
                        NSLog.d(TAG, "Mute but inTime - might be same group noti");
                        mNotiData.initMuteCount ( );
                    } else {
                        // The first silent notification that is not in time becomes the package
                        // and time reference used by isPendingMuteNoti for later ones.
                        mNotiData.setLastMutePkgName(notificationUnit.getPackage( ));
                        mNotiData.setLastMuteTime(notificationUnit.getTime());
                        NSLog.d(TAG, "LastMuteNoti - send");
                        notificationUnit.setAlertType(MUTE_ALERT);
                    }
                } else if (isPendingMuteNoti(notificationUnit.getPackage( ), notificationUnit.getTime())) {
                    notificationUnit.setAlertType(MUTE_ALERT);
                    result = true;
                } else {
                    //Send MuteNoti if it is in time of last MuteNoti
                    notificationUnit.setAlertType(MUTE_ALERT);
                    NSLog.d(TAG, "in time MuteNoti - send");
                }
                NSLog.d(TAG, "mMuteCount : " + nMuteCount);
            }
        }
        return result;
    }

    /**
     * Called only for panel-source rows and after the insert, since it saves by sequence number.
     * Each image present on the unit (small icon, large icon, big large icon, big picture) gets a
     * cache URI through setIconUriByCacheDb, with slot numbers 1 to 4 and the app ID. That URI is
     * then written into the JSON under its key. The JSON is stored back to the unit and the DB
     * only when at least one write reported a change. A JSONException propagates to the caller.
     */
    private void saveTempImagesToCache(NotificationUnit notificationUnit, NotificationInfo notificationInfo) throws JSONException {
        NSLog.FUNC_START(TAG, "saveTempImagesToCache");
        String jsonStr = notificationUnit.getJsonString();
        JSONObject jsonObj = new JSONObject(jsonStr);
        // Combined with |= so the flag stays true once any one key changes.
        boolean bUpdateBundle = false;

        if (notificationUnit.getSmallIcon() != null) {
            notificationUnit.setIconUriByCacheDb(1, notificationInfo.getAppId());
            bUpdateBundle |= notificationUnit.updateStringToJsonObject(jsonObj, "SMALL_ICON_URI", notificationUnit.getsmallIconURL());
        }

        if (notificationUnit.getLargeIcon() != null) {
            notificationUnit.setIconUriByCacheDb(2, notificationInfo.getAppId());
            bUpdateBundle |= notificationUnit.updateStringToJsonObject(jsonObj, "LARGE_ICON_URI", notificationUnit.getlargeIconURL());
        }

        if (notificationUnit.getBigLargeIcon() != null) {
            notificationUnit.setIconUriByCacheDb(3, notificationInfo.getAppId());
            bUpdateBundle |= notificationUnit.updateStringToJsonObject(jsonObj, "BIG_LARGE_ICON_URI", notificationUnit.getbigLargeIconURL());
        }

        if (notificationUnit.getBigpicture() != null) {
            notificationUnit.setIconUriByCacheDb(4, notificationInfo.getAppId());
            bUpdateBundle |= notificationUnit.updateStringToJsonObject(jsonObj, "BIG_PICTURE_URI", notificationUnit.getBigPictureURL());
        }

        if (bUpdateBundle) {
            notificationUnit.setJsonString(jsonObj.toString());
            mNotiData.getDBProvider().updateNotificationJsonString(notificationUnit.getSequenceNumber(), jsonObj.toString());
        }

        NSLog.FUNC_END_NO_DUMP(TAG, "saveTempImagesToCache");
    }

    /**
     * Looks up the first stored row for the unit's UUID and package; with no such row, nothing is
     * sent. It then scans the app's settings entries and queues the error toast only for those
     * whose device ID equals the connected device, and only while the socket is available. Nothing
     * is stored for a later retry when the socket is missing.
     */
    public void forwardRichNotificationErrorToast(NotificationUnit notificationUnit)
    {
        try
        {
            NSLog.d(TAG, "forwardRichNotificationErrorToast(" + notificationUnit.getPackage( )+"), Source = "+notificationUnit.getSource());

            __dbLock.acquire();

            NSLog.v(TAG, "Lock acquired");

            if(mNotiData.getDBProvider() != null) {

                List<Integer> notificationSentList = mNotiData.getDBProvider().getDBIDByUUIDAndPackage(notificationUnit.getUuid().toString(), notificationUnit.getPackage( ));

                boolean isSentNoti =false;

                if(notificationSentList != null && notificationSentList.size() > 0)
                {
                    isSentNoti = true;
                }

                if(isSentNoti == true)
                {
                    NSLog.d(TAG, "notificationSentList size : " + notificationSentList.size());

                    // Only the first matching row's sequence number is used for the toast
                    // component.
                    int notificationSequenceNumber = notificationSentList.get (0);

                    if ( mHMInterface != null && mNotiData.getDBProvider() != null )
                    {
                        String connectedDevice = getConnectedDevId();

                        NSLog.v(TAG, "device ID - " + connectedDevice );

                        List<NotificationInfo> _notiList = mHMInterface.getAppNotificationLevel(notificationUnit.getNotificationUserId(), notificationUnit.getPackage(), notificationUnit.getGearManagerSourceType());

                        if (_notiList != null && _notiList.size() > 0)
                        {
                            NSLog.d(TAG, "info list size = " + _notiList.size());

                            for(int i = 0; i < _notiList.size(); i++)
                            {
                                NotificationInfo notiInformation = _notiList.get(i);

                                // The equals call is made on the entry's device ID, so a null
                                // connected device simply matches nothing.
                                if(notiInformation.getDeviceId().equals(connectedDevice) == true)
                                {
                                    NSLog.d(TAG, "forwarding notification = " + notificationUnit.getUuid().toString() + " to device " + connectedDevice);
                                    if (mNotiData.isSocketAvailable() == true)
                                    {
                                        forwardRichNotificationErrorToast(notiInformation, notificationUnit, notificationSequenceNumber);
                                    }
                                    else
                                    {
                                        NSLog.d(TAG, "eSAP socket not available. So noti will be pending.");
                                    }
                                }
                            }
                            _notiList.clear();
                        }
                        else
                        {
                            NSLog.d(TAG, "Noti list is null or count is 0");
                        }
                    }
                }
            }
            else
            {
                NSLog.e(TAG, "DB Provider == null");
            }

        }
        catch(InterruptedException e)
        {
            NSLog.e(TAG, "InterruptedException : " + e.getMessage());
        }
        catch(Exception ex)
        {
            NSLog.e(TAG, "Exception" + ex.getMessage());
            ex.printStackTrace();
        }
        finally
        {
            __dbLock.release();
            NSLog.d(TAG, "Lock released");
        }
    }
    /**
     * After the same guards and wait as forwardPendingNotificationsToNewDevice, this hands every
     * stored row, of any status, to the listener's sendReceivedInitData. It does this without
     * taking __dbLock. It returns early without a host-manager interface, without a DB provider,
     * without a connected device, or while CommonUtil.gIsInitDone is false.
     */
    public void forwardActiveNotification2Gear(){
        String wDeviceId = "";
        try {
            NSLog.d(TAG, "forwardActiveNotification2Gear");

            if (mHMInterface == null) {
                NSLog.e(TAG, "mHMInterface is null!");
                // Host Manager should be initialized before this method.
                return;
            } else if (mNotiData.getDBProvider() == null) {
                NSLog.e(TAG, "gDbProvider is null!");
                return;
            }

            wDeviceId = getConnectedDevId();
            if(wDeviceId == null || wDeviceId.length() == 0) {
                NSLog.e(TAG, "No Device Connected");
                return;
            }

            // Same bounded wait as in forwardNotification: at most 51 sleeps of 500 ms before
            // continuing.
            int cnt = 50;
            while ((mHMInterface.isListCreated(wDeviceId) == false)) {
                // Wait until Host Manager has created the list.
                SystemClock.sleep(500);
                NSLog.e(TAG, "Waiting for HM list created");
                if (cnt-- == 0) {
                    break;
                }
            }

            // Checked after the wait, so the method may spend up to the whole wait and then still
            // return without sending.
            if( CommonUtil.gIsInitDone == false ){
                NSLog.d(TAG,"gIsInitDone is false.");
                return;
            }

            NotificationListenerWrapper nls = mNotiData.getNotificationListener();
            if(nls != null) {
                NSLog.d(TAG, "forwardPendingNotificationsToNewDevice - sendReceivedInitData");
                List<NotificationUnit> dblist = mNotiData.getDBProvider().getAllNotifications();
                nls.sendReceivedInitData(dblist);
            }

        }catch (Exception ex){
            NSLog.d(TAG, ex.getMessage());
            ex.printStackTrace();
        }

    }

    /**
     * Entry point used to push held rows once a device is present. After the same guards and wait,
     * it calls syncPendingNotifications with time -1, so every status-0 row is considered.
     */
    public void forwardPendingNotificationsToNewDevice() {
        String wDeviceId = "";
        try {

            NSLog.d(TAG, "forwardPendingNotificationsToNewDevice()");

            if (mHMInterface == null) {
                NSLog.e(TAG, "mHMInterface is null!");
                // Host Manager should be initialized before this method.
                return;
            } else if (mNotiData.getDBProvider() == null) {
                NSLog.e(TAG, "gDbProvider is null!");
                return;
            }

            wDeviceId = getConnectedDevId();
            if(wDeviceId == null || wDeviceId.length() == 0) {
                NSLog.e(TAG, "No Device Connected");
                return;
            }

            int cnt = 50;
            while ((mHMInterface.isListCreated(wDeviceId) == false)) {
                // Wait until Host Manager has created the list.
                SystemClock.sleep(500);

                NSLog.e(TAG, "Waiting for HM list created");
                if (cnt-- == 0) {
                    break;
                }
            }

            if( CommonUtil.gIsInitDone == false ){
                NSLog.d(TAG,"gIsInitDone is false.");
                return;
            }

            syncPendingNotifications(wDeviceId);

        }catch (Exception ex) {
            NSLog.d(TAG, ex.getMessage());
            ex.printStackTrace();
        }

    }

    /**
     * Acquires __dbLock itself, so callers must not hold it. currentTime -1 takes every status-0
     * row; any other value takes only rows whose time is strictly earlier. With currentTime 9000,
     * a row at 8000 is processed and a row at 9000 is skipped. A row whose settings entry for this
     * device is missing is deleted. A row blocked by phone activity or the worn check stays at
     * status 0 for the next call.
     */
    private void syncPendingNotifications(String wDeviceId, long currentTime) {
        try
        {
            // Lock DB
            __dbLock.acquire();

            NSLog.v(TAG, "Lock acquired");

            // Check pending notification
            List<NotificationUnit> pendingNotificationsList = mNotiData.getDBProvider().getNotificationsByStatus(0);
            int size = pendingNotificationsList.size();
            NSLog.d(TAG, "syncPendingNotifications : " + size);

            for(int index = 0;index < size;index++)
            {
                // Load notification JSON string from local DB
                NotificationUnit sNotification = pendingNotificationsList.get(index);
                // Rows come back with the JSON string only, so the unit's fields are rebuilt from
                // it before use.
                NotificationUnit.updateSNotiFromJson(sNotification);

                if (currentTime == -1 || sNotification.getTime() < currentTime) {
                    // The PendingIntent is reattached from pending_intent_list, under the window
                    // ID that forwardNotification stored it with.
                    PendingIntent pIntent = pending_intent_list.get(sNotification.getWindowID());

                    if (pIntent != null) {
                        sNotification.setPendingIntent(pIntent);
                    }

                    NSLog.d(TAG, "sending pending noti, seq = " + sNotification.getSequenceNumber());

                    // Ask host manager for the notification settings of this package on the device
                    NotificationInfo _notiInfo = mHMInterface.getDeviceNotificationLevel(wDeviceId, sNotification.getNotificationUserId(), sNotification.getPackage(), sNotification.getGearManagerSourceType());

                    if (_notiInfo != null) {
                        // Only the phone-activity and worn checks are repeated here; the DND and
                        // mute-hold checks of forwardNotification are not consulted on this path.
                        if (!_notiInfo.getShowWhileUsingPhone() && CommonUtil.isDeviceActive()) {
                            NSLog.d(TAG, "no SAP or Noti limited");
                        } else {
                            boolean showWhileWearingGear = true;

                            if (mHMInterface != null) {
                                showWhileWearingGear = mHMInterface.getShowWhileWearingGear();
                            } else {
                                NSLog.d(TAG, "mHMInterface null : failed to retrieve showWhileWearingGear");
                            }

                            NSLog.d(TAG, "[show] isGearOnHand : " + _notiInfo.getIsGearOnHand());
                            if (_notiInfo.getIsGearOnHand() != true && showWhileWearingGear == true) {
                                NSLog.d(TAG, "Show While Wearing Gear && Gear not on hand, noti pending");
                            } else {
                                forwardNotification(_notiInfo, sNotification, sNotification.getSequenceNumber());
                            }
                        }
                    } else {
                        NSLog.d(TAG, "No noti_info returned by HM for devID = " + wDeviceId + " and package " + sNotification.getPackage( ) + " Remove this notification from DB.");
                        mNotiData.getDBProvider().deleteNotificationbySequenceNumber(sNotification.getSequenceNumber());
                    }
                } else {
                    NSLog.d(TAG, "syncPendingNotifications : time is more");
                }
            }

            pendingNotificationsList.clear();

        }
        catch(InterruptedException e)
        {
            NSLog.d(TAG, e.getMessage());
        }
        catch(Exception ex)
        {
            NSLog.d(TAG, ex.getMessage());
            ex.printStackTrace();
        }
        finally
        {
            __dbLock.release();
            NSLog.v(TAG, "Lock released");
        }

    }

    /**
     * Sends all pending rows regardless of their time.
     */
    private void syncPendingNotifications(String wDeviceId) {
        syncPendingNotifications(wDeviceId, -1);
    }

    /**
     * blockApp runs before the delete because it looks up the app's stored rows to find matching
     * panel entries. Deleting first would leave nothing to match. Nothing happens without a DB
     * provider.
     */
    public void handleBlockApps(ArrayList<Integer> block_app_list) {
        if(mNotiData.getDBProvider() != null) {
            if(block_app_list != null) {
                for(int appId : block_app_list) {
                    blockApp(appId);
                    mNotiData.getDBProvider().deleteNotificationbyAppId(appId);
                }
            } else {
                NSLog.e(TAG, "handleBlockApps() block_app_list is null!");
            }
        }
    }

    /**
     * Returns whatever mHMInterface.blockApp reported. Only on success does it clear the app's
     * notifications from the status bar panel. Each active StatusBarNotification is compared with
     * each stored row of the app, and a panel entry is cleared when package, user ID and
     * notification ID match and its tag is null or equal to the row's tag.
     */
    private boolean blockApp(int appId) {
        boolean bRet = mHMInterface.blockApp(appId);
        if(bRet == true) {
            if(mNotiData.getNotificationListener() == null) {
                NSLog.v(TAG, "blockApp - getNotificationListener is null. return;");
                return bRet;
            }
            StatusBarNotification[] activeNotifications = mNotiData.getNotificationListener().getActiveNotifications();
            NotificationApp notificationApp = mHMInterface.getNotificationAppByAppId(appId);
            if(notificationApp != null) {
                List<NotificationUnit> notifications;
                notifications = mNotiData.getDBProvider().getNotificationsByPackageName(notificationApp.getPackageName(), notificationApp.getUserId());
                if(mNotiData.getNotificationListener() == null) {
                    return bRet;
                }
                if(activeNotifications != null) {
                    for(NotificationUnit unit : notifications) {
                        for(StatusBarNotification sbn : activeNotifications) {
                            // A panel entry with a null tag matches a stored row whatever that
                            // row's tag is.
                            if (sbn.getPackageName().equals(unit.getPackage()) && sbn.getUserId() == unit.getNotificationUserId()
                                    && (sbn.getId() == unit.getNotificationID() && (sbn.getTag() == null || sbn.getTag().equals(unit.getTag())))) {
                                mNotiData.getNotificationListener().clearNotificationFromPanel(sbn);
                            }
                        }
                    }
                }
            }
        }
        return bRet;
    }

    /**
     * Marks every row of the user with status 2, then runs forwardPendingSync, which takes the
     * lock itself. That sends dismiss components for those rows and deletes them.
     */
    public void forwardRemovedbyUserId(int userId) {
        NSLog.i(TAG, "forwardRemovedbyUserId(UserId " + userId + ")");
        List<NotificationUnit> unitList = mNotiData.getDBProvider().getNotificationByUserId(userId);
        if (unitList != null) {
            for(NotificationUnit unit : unitList) {
                mNotiData.getDBProvider().updateNotificationStatus(unit.getSequenceNumber(), 2);
            }
        }
        forwardPendingSync(true);
    }

    /**
     * Does nothing, and leaves every row in place, when no socket is available. Otherwise it
     * collects rows of status 1, 2 and 5 in turn and hands each group to sendSyncs, which deletes
     * the rows and queues their components. Pass false only while already holding __dbLock. For
     * example, seq 7 in status 2 produces a dismiss component and seq 8 in status 1 a sync
     * component, and both rows are deleted.
     */
    public void forwardPendingSync(boolean bShouldLock) {
        NotificationUnit sNoti = new NotificationUnit();
        // A placeholder unit with the package "NA" accompanies every SEND_SYNC task queued by this
        // call.
        sNoti.setPackageName("NA");

        if (mNotiData.isSocketAvailable() == false) {
            NSLog.d(TAG, "There is no socket available. So it will remain pending again.");
            return;
        }

        try
        {
            NSLog.d(TAG, "forwardPendingSync() - Start   bShouldLock : " + bShouldLock);
            if ( bShouldLock == true ) {
                __dbLock.acquire();
            }
            NSLog.v(TAG, "Lock acquired");

            // -------------------- Sync pending for read / clear action -----------------------------------------------------
            String wDeviceId = getConnectedDevId();
            HashMap<Integer, String> seqno_windowid_pair;
            // One list is reused for the three statuses; sendSyncs clears it at the end, so each
            // status sends only its own keys.
            List<Integer> list_of_seq_ids = new ArrayList<Integer>();
            int status[] = {1, 2, 5};

            if(mNotiData.getDBProvider() != null && wDeviceId != null && wDeviceId.length() > 0) {

                for(int st : status) {
                    seqno_windowid_pair = mNotiData.getDBProvider().getSequencesByStatusForSync(st);
                    if(seqno_windowid_pair != null) {
                        Iterator<Integer> itr = seqno_windowid_pair.keySet().iterator();

                        while(itr.hasNext()) {
                            Integer key = itr.next();
                            list_of_seq_ids.add(key);
                        }
                        sendSyncs(sNoti, seqno_windowid_pair, wDeviceId, list_of_seq_ids, st);
                    }
                }
            }
        }
        catch (InterruptedException e)
        {
            NSLog.d(TAG, e.getMessage());
        }
        catch (Exception ex)
        {
            NSLog.d(TAG, ex.getMessage());
            ex.printStackTrace();
        }
        finally
        {
            if ( bShouldLock == true ) {
                __dbLock.release();
            }
            NSLog.v(TAG, "Lock released");
        }
    }

    /**
     * Each row is deleted from the DB as its component is queued, so the next pending sync does
     * not pick it up again. Status 2 produces a dismiss component and any other status a sync
     * component; both carry the window ID from the map for that sequence number. A null list sends
     * nothing.
     */
    private void sendSyncs(NotificationUnit sNoti, HashMap<Integer, String> seqno_windowid_pair, String wDeviceId, List<Integer> list_of_seq_ids, int status) {
        if(list_of_seq_ids != null) {
            NSLog.d(TAG, "Pending " + Constants.NotificationSyncStatus.toString(status) + " Sync # : " + list_of_seq_ids.size());

            for(int index = 0; index < list_of_seq_ids.size(); index++) {
                if(__notificationConstructor != null) {
                    NotiComponent component = null;

                    NSLog.d(TAG, "Forward pending sync. seq = " + String.valueOf(list_of_seq_ids.get(index)));
                    mNotiData.getDBProvider().deleteNotificationbySequenceNumber(list_of_seq_ids.get(index));
                    if(status == 2) {
                        component = __notificationConstructor.makeDismissNotificationComponent(list_of_seq_ids.get(index), seqno_windowid_pair.get(list_of_seq_ids.get(index)));
                    } else {
                        component = __notificationConstructor.makeSyncNotificationComponent(list_of_seq_ids.get(index), seqno_windowid_pair.get(list_of_seq_ids.get(index)));
                    }
                    ForwardScheduler.getInstance().pushScheduler(SchedulerTaskType.SEND_SYNC, wDeviceId, sNoti, component, -1, -1, null);
                } else {
                    NSLog.e(TAG, "__notificationConstructor == null");
                }
            }
            list_of_seq_ids.clear();
        }
    }

    /**
     * Runs under __dbLock. It finds the first stored row by notification ID and package and
     * confirms it as read only when its source value is below 5. The inner forwardConfirmed gets
     * false because the permit is already held. An empty package name or a missing row only logs.
     */
    public void forwardAlertConfirmd(NotificationUnit unit) {

        try {
            __dbLock.acquire();

            NSLog.v(TAG, "Lock acquired");

            String packageName = unit.getPackage();
            int nID = unit.getNotificationID();

            if(packageName != null && packageName.length() > 0) {
                List<Integer> _list = mNotiData.getDBProvider().getDBIDByNotificationIDAndPackage(nID, packageName);
                if(_list != null && _list.size() > 0) {

                    NotificationUnit sNoti = mNotiData.getDBProvider().getNotificationByDBID(_list.get(0));
                    if(sNoti != null && sNoti.getSource() < 5) {
                        forwardConfirmed(sNoti, false);
                    }

                } else {
                    NSLog.d(TAG, "no noti present for nID = " + nID + " and package " + packageName);
                }
            } else {
                NSLog.d(TAG, "failed to get params for receiveConfirm");
            }
        } catch (Exception e) {
            NSLog.e(TAG, "Exception forwardAlertConfirm " + e.getMessage());
            e.printStackTrace();
        } finally {
            __dbLock.release();
            NSLog.v(TAG, "Lock released");
        }

    }

    /**
     * Confirms, under one lock, the stored row that shares the window ID of syncNoti and every
     * rich notification associated with syncNoti's ID, package and tag. Each inner call passes
     * false because the permit is held, and each also runs forwardPendingSync.
     */
    public void forwardConfirmed(NotificationUnit syncNoti){

        NSLog.d(TAG, "In forwardConfirmed(syncNoti) for Noti ID: " + syncNoti.getNotificationID()+ " and Package Name: " + syncNoti.getPackage());
        try
        {
            __dbLock.acquire();

            NSLog.v(TAG, "Lock acquired in forwardConfirmed");

            if(mNotiData.getDBProvider() != null) {
                // Confirm the notification stored with the same window ID.
                NotificationUnit unit = mNotiData.getDBProvider().getNotificationbyWindowId(syncNoti.getWindowID());
                if (unit != null) {
                    forwardConfirmed(unit, false);
                }

                // Rich notifications associated with this notification
                List<NotificationUnit> richNotiList = mNotiData.getDBProvider().getRichNotiByAssociatedNotiIDPackageAndTag(syncNoti.getNotificationID(), syncNoti.getPackage(), syncNoti.getTag());

                if (richNotiList != null && richNotiList.size() > 0) {
                    NSLog.d(TAG, "richNotiList != null");
                    for (int index = 0; index < richNotiList.size(); index++) {
                        forwardConfirmed(richNotiList.get(index), false);
                        NSLog.d(TAG, "richNoti deleted: seq# "+richNotiList.get(index).getSequenceNumber());
                    }
                }
                else
                {
                    NSLog.d(TAG, "richNotiList == null");
                }
            }

        }
        catch(InterruptedException ex)
        {
            NSLog.d(TAG, "InterruptedException forwardConfirmed(syncNoti) " + ex.getMessage());
        }
        catch(Exception e)
        {
            NSLog.d(TAG, "Exception forwardConfirmed(syncNoti) " + e.getMessage());
        }
        finally
        {
            __dbLock.release();
            NSLog.v(TAG, "Lock released in forwardConfirmed");
        }
    }

    /**
     * Marks the unit's group members read (panel source on API 19 and below only), drops its
     * PendingIntent, actions and wearable actions by window ID, and marks its own row read.
     * forwardPendingSync then sends and deletes whatever rows now hold status 1, 2 or 5.
     * bShouldLock is passed through unchanged, and every caller in this class passes false while
     * holding __dbLock.
     */
    void forwardConfirmed(@NonNull NotificationUnit unit, boolean bShouldLock) {
        NSLog.i(TAG, "forwardConfirmed(seqNum : " + unit.getSequenceNumber() + ", lock =" + bShouldLock + ")");
        int seqNum = unit.getSequenceNumber();
        try {
            if (bShouldLock) {
                __dbLock.acquire();
                NSLog.v(TAG, "Lock acquired");
            }

            List<Integer> groupNotificationSeqNums = getGroupNotificationSeqNums(unit);

            for (Integer aSeqNum : groupNotificationSeqNums) {
                mNotiData.getDBProvider().updateNotificationStatus(aSeqNum, NotificationSyncStatus.NOTIFICATION_READ);
            }


            clearPendingIntents(unit);

            mNotiData.getDBProvider().updateNotificationStatus(seqNum, NotificationSyncStatus.NOTIFICATION_READ);

            forwardPendingSync(bShouldLock);

        }catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bShouldLock) {
                __dbLock.release();
                NSLog.v(TAG, "Lock released");
            }
        }
    }

    /**
     * Removes the three per-window-ID registrations. Only the map is checked for null.
     */
    private void clearPendingIntents(@NonNull NotificationUnit unit) {
        if(pending_intent_list != null) {
            pending_intent_list.remove(unit.getWindowID());
        }
        __actionHandler.deleteActionsByWindowId(unit.getWindowID());
        mNotiData.getWearableManager().remove(unit.getWindowID());
    }

    /**
     * Never returns null: anything other than a panel-source unit on API 19 and below yields an
     * empty list. Otherwise it reads NOTI_GROUP_KEY from the unit's JSON (default "") and collects
     * each stored row of the same package and user with an equal, non-empty key, without
     * duplicates. For example, key "g1" against rows 10 "g1", 11 "g2" and 12 "g1" gives [10, 12].
     * Rows whose JSON lacks the key throw in getString, end up null and are skipped.
     */
    @NonNull
    private List<Integer> getGroupNotificationSeqNums(NotificationUnit unit) {
        List<Integer> list_of_seq_ids = new ArrayList<Integer>();

        if( unit.getSource() == NotificationSource.NOTIFICATION_SOURCE_43_PANEL && Build.VERSION.SDK_INT <= 19 )
        {
            String groupKeySynced = null;
            try {
                groupKeySynced = NotificationUnit.getStringFromJsonObject(new JSONObject(unit.getJsonString()), "NOTI_GROUP_KEY", "");
            } catch (JSONException e) {
                NSLog.d(TAG, "error getting string" + e.toString());
            }
            if(groupKeySynced != null && groupKeySynced.isEmpty() == false) {
                NSLog.i(TAG, "notification already removed from DB or sent by sidechannel. Search by groupkey.");
                List<NotificationUnit> notifications = mNotiData.getDBProvider().getNotificationsByPackageName(unit.getPackage(), unit.getNotificationUserId());
                if (notifications != null) {
                    for (NotificationUnit notiToBeCompared: notifications) {
                        String groupKeyToBeCompared = null;
                        try {
                            groupKeyToBeCompared =  new JSONObject(notiToBeCompared.getJsonString()).getString("NOTI_GROUP_KEY");
                        } catch (JSONException e) {
                            NSLog.d(TAG, "error getting string" + e.toString());
                        }
                        NSLog.i(TAG, "SeqID : " + notiToBeCompared.getSequenceNumber() + " GroupKey : " + groupKeyToBeCompared + " groupKeySynced : "+groupKeySynced);
                        if(groupKeyToBeCompared != null && groupKeyToBeCompared.isEmpty() == false && groupKeyToBeCompared.equals(groupKeySynced)) {
                            if(list_of_seq_ids.contains(notiToBeCompared.getSequenceNumber()) == false) {
                                list_of_seq_ids.add(notiToBeCompared.getSequenceNumber());
                            }
                        }
                    }
                }
            }
        }
        return list_of_seq_ids;
    }

    /**
     * Marks the row with status 2, then runs forwardPendingSync to send the dismiss. If the row is
     * already gone, the sync still runs for any other rows. The DB provider is used without a null
     * check.
     */
    public void forwardRemoved(int seqNumber, boolean bShouldLock) {
        NSLog.i(TAG, "forwardRemoved(seqNum : " + seqNumber + ", lock =" + bShouldLock + ")");

        NotificationUnit unit = mNotiData.getDBProvider().getNotificationByDBID(seqNumber);

        if(unit != null)
        {
            mNotiData.getDBProvider().updateNotificationStatus(unit.getSequenceNumber(), 2);
        }

        forwardPendingSync(bShouldLock);

    }

    public void receiveNotification(NotificationUnit sNotification) {

        NotificationManager __notiManager = (NotificationManager)mNotiData.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification.Builder builder = new Notification.Builder(mNotiData.getContext());

        builder.setContentTitle(sNotification.getLine1());
        builder.setContentText(sNotification.getLine2());
        builder.setWhen(sNotification.getTime());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "a.GENERAL_NOTIFICATION_CHANNEL_ID";
            builder.setChannelId(channelId);
        }

        if(sNotification.getThumbnail() != null) {
            builder.setLargeIcon(CommonUtil.byteArrayToBitmap(sNotification.getThumbnail()));
        }

        final Notification notification = builder.build();
        __notiManager.notify(0, notification);
    }

    /**
     * Handles the device's request for full data on a stored notification and sends it again under
     * __dbLock. The package goes through the same direct-boot substitution as forwardNotification.
     * A missing row, provider, interface or settings entry only logs.
     */
    public void receiveAdditionalInfoRequest(int sequenceNumber) {

        try {
            __dbLock.acquire();

            NSLog.v(TAG, "Lock acquired");

            if(mNotiData.getDBProvider() != null) {
                NotificationUnit responseNotification = mNotiData.getDBProvider().getNotificationByDBID(sequenceNumber);
                if(responseNotification != null) {
                    NotificationUnit.updateSNotiFromJson(responseNotification);

                    if (mHMInterface != null) {
                        String wDeviceSrc = getConnectedDevId();
                        NSLog.e(TAG, "receiveAdditionalInfoRequest(" + sequenceNumber + ", " + wDeviceSrc + ")");

                        NSLog.d(TAG, "receiveAdditionalInfoRequest color : " + responseNotification.getColor()+"("+Integer.toHexString(responseNotification.getColor())+")");

                        NotificationInfo notiInfo;

                        if (NotiUtil.isMessageSupport4DirectBoot(responseNotification.getPackage(), mNotiData.getContext())){
                            notiInfo = mHMInterface.getDeviceNotificationLevel(wDeviceSrc, responseNotification.getNotificationUserId(), "messages", 4);
                            NSLog.d(TAG, "receiveAdditionalInfoRequest [FBE] Package name of message change");

                        }else{
                            notiInfo = mHMInterface.getDeviceNotificationLevel(wDeviceSrc, responseNotification.getNotificationUserId(), responseNotification.getPackage(), responseNotification.getGearManagerSourceType());
                        }

                        if (notiInfo != null) {
                            // For non-V2 rows, the app's stored app data for this device is
                            // deleted and setSendAllImage is set, so all icons go out again. V2
                            // rows instead get their rich images packed into a byte packet by
                            // makeImageAttributeData.
                            if (responseNotification.getSource() != NotificationSource.NOTIFICATION_SOURCE_V2_SDK) {
                                // Send all notification icon info again.
                                clearAppData(wDeviceSrc, Integer.toString(notiInfo.getAppId()));
                                responseNotification.setSendAllImage(true);
                            } else {
                                responseNotification = makeImageAttributeData(responseNotification, true);
                            }

                            // The popup flag is not stored separately; it is restored from
                            // NOTIFICATION_SENT_WITH_POPUP so the re-send keeps it.
                            if(responseNotification.getStatus() == NotificationSyncStatus.NOTIFICATION_SENT_WITH_POPUP) {
                                NSLog.d(TAG, "Type = 1 status found");
                                responseNotification.setIsPopUp(true);
                            }

                            PendingIntent pIntent = pending_intent_list.get(responseNotification.getWindowID());

                            if(pIntent != null) {
                                responseNotification.setPendingIntent(pIntent);
                            }

                            /* To set MuteAlertFlag */
                            needPendingNoti(responseNotification);
                            // The return value of needPendingNoti is ignored here, so the
                            // notification is always re-sent. Its alert-type, mute-count and
                            // active-flag updates still happen.
                            NSLog.d(TAG, "receiveAdditionalInfoRequest : alert - " + responseNotification.getAlertType());

                            if (Build.VERSION.SDK_INT >= 21) {
                                NSLog.d(TAG, "receiveAdditionalInfoRequest : category - " + responseNotification.getCategory());
                            }

                            // Uses the requested sequence number as is; a stored status below 3 is
                            // raised to NOTIFICATION_SENT by the helper.
                            forwardNotification(notiInfo, responseNotification, sequenceNumber);
                        } else {
                            NSLog.e(TAG, "notiInfo == null");
                        }
                    } else {
                        NSLog.e(TAG, "mHMInterface == null");
                    }
                } else {
                    NSLog.e(TAG, "responseNotification == null");
                }
            } else {
                NSLog.e(TAG, "mNotiData.getDBProvider() == null");
            }
        }
        catch (InterruptedException e)
        {
            NSLog.d(TAG, e.getMessage());
        }
        catch (Exception ex)
        {
            NSLog.d(TAG, ex.getMessage());
            ex.printStackTrace();
        }
        finally
        {
            __dbLock.release();
            NSLog.d(TAG, "Lock released");
        }

    }

    /**
     * Applies one sync from the device. The row is deleted when it was sent and either its source
     * is not V2 or syncType is not 2. For example, V2 with syncType 2 is kept, V2 with syncType 1
     * is deleted, and non-V2 with any type is deleted. The in-memory unit is then still used:
     * panel entries are cleared, a delete broadcast goes out for sources below 5, the associated
     * panel notification is cleared, and V2 rows get a sync broadcast. Pass false only while
     * already holding __dbLock, as syncAll does.
     */
    public void receiveConfirmed(int sequenceNumber, boolean bShouldLock, int syncType) {

        NSLog.d(TAG, "receiveConfirmed(" + sequenceNumber + ", " + syncType + ")");
        try {
            if(bShouldLock) {
                __dbLock.acquire();

                NSLog.v(TAG, "Lock acquired");
            }
            if(mNotiData.getDBProvider() != null) {
                NotificationUnit noti = mNotiData.getDBProvider().getNotificationByDBID(sequenceNumber);
                if(noti != null) {
                    NotificationUnit.updateSNotiFromJson(noti);

                    // 3P notifications are kept on a read sync
                    if ((noti.getSource() != NotificationSource.NOTIFICATION_SOURCE_V2_SDK || syncType != 2) && mNotiData.getDBProvider().getSentInfoExists(noti)) {
                        NSLog.d(TAG, "receiveConfirmed(SyncInfoDeleted) : source = " + noti.getSource());
                        mNotiData.getDBProvider().deleteNotificationbySequenceNumber(sequenceNumber);

                        if (mNotiData.getNotificationListener() != null) {
                            if (noti.getSource() == NotificationSource.NOTIFICATION_SOURCE_43_PANEL) {
                                NSLog.d(TAG, "noti.getSource() == NotificationSource.NOTIFICATION_SOURCE_43_PANEL ");
                                mNotiData.getNotificationListener().clearNotificationFromPanel(noti.getNotificationID(), noti);
                            }
                        }

                        /* Send broadcast for noti info : reason (Dismiss) */
                        if ((mNotiData.getContext() != null) && (noti.getSource() < 5)) {
                            // Type 2 makes sendBroadcastInfo send UPDATE_NOTIFICATION_ITEM.
                            sendBroadcastInfo(noti, 2);  // 2 : NOTI_DELETE
                        }
                    }
                    /* Get associatedNotiID from JsonString */
                    JSONObject notiJsonObj = new JSONObject(noti.getJsonString());
                    /* If there is associatedNotification Info. dismiss : deliver SyncInfoDeleted.  */
                    if((notiJsonObj != null) && (notiJsonObj.has("ASSOCIATED_NOTI_ID") == true)) {
                        if(mNotiData.getNotificationListener() != null) {
                            mNotiData.getNotificationListener().clearNotificationFromPanel(noti.getAssociatedNotiID(),noti.getPackage(),noti.getAssociatedNotiTag());
                        }
                    }
                    /* Send broadcast for SYNC_EVENT */
                    if((noti.getSource() == NotificationSource.NOTIFICATION_SOURCE_V2_SDK)) {
                        sendBroadcastSync(noti, syncType);
                    }
                } else {
                    NSLog.d(TAG, "receiveConfirmed, already synced");
                }
            } else {
                NSLog.e(TAG, "mNotiData.getDBProvider() == null");
            }
        } catch (InterruptedException e) {
            NSLog.d(TAG, "interrupted receiveConfirmed " + e.getMessage());
        } catch (Exception ex) {
            NSLog.d(TAG, "exception receiveConfirmed " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (bShouldLock) {
                __dbLock.release();

                NSLog.d(TAG, "Lock released");
            }
        }

    }

    /**
     * Marks rows as NOTIFICATION_PENDING and appends their sequence numbers to lst. currentLst is
     * the same list object, so the caller sees the appended values. The first pass uses
     * getNotificationsLargerThan(-1, last_seq_num). The second pass uses 5 and last_qp_seq_num,
     * and runs only when last_qp_seq_num is at least 229377. The permit is released inside try
     * with bLocked cleared first, so the finally block releases only when an exception skipped
     * that step.
     */
    public void handleLastForward(ArrayList<Integer> lst, int last_seq_num, int last_qp_seq_num) {
        NSLog.d(TAG, "handleLastForward list size = " + lst.size() +" and last_seq_num : "+last_seq_num);
        boolean bLocked = false;
        try
        {
            __dbLock.acquire();
            bLocked = true;

            NSLog.v(TAG, "Lock acquired");

            if(mNotiData.getDBProvider() != null) {
                int currentSeqNum = 0, size, i;

                List<NotificationUnit> notifications;
                List<Integer> currentLst = lst;
                notifications = mNotiData.getDBProvider().getNotificationsLargerThan(-1, last_seq_num);

                size = notifications.size();
                for(i = 0; i < size; i++) {
                    currentSeqNum = notifications.get(i).getSequenceNumber();
                    mNotiData.getDBProvider().updateNotificationStatus(currentSeqNum, NotificationSyncStatus.NOTIFICATION_PENDING);
                    currentLst.add(currentSeqNum);
                }

                if(last_qp_seq_num >= 229377) {
                    notifications = mNotiData.getDBProvider().getNotificationsLargerThan(5, last_qp_seq_num);

                    size = notifications.size();
                    for(i = 0; i < size; i++) {
                        currentSeqNum = notifications.get(i).getSequenceNumber();
                        mNotiData.getDBProvider().updateNotificationStatus(currentSeqNum, NotificationSyncStatus.NOTIFICATION_PENDING);
                        currentLst.add(currentSeqNum);
                    }
                }
            }
            bLocked = false;
            __dbLock.release();
        }
        catch(Exception e)
        {
            NSLog.d(TAG, e.getMessage());
        }
        finally {
            if(bLocked) {
                __dbLock.release();
                NSLog.v(TAG, "lock released");
            }
        }
    }

    /**
     * Caller must hold __dbLock, since every inner forwardConfirmed passes false. Panel rows are
     * confirmed and cleared from the panel only when the package's highest stored sequence number
     * is positive and does not exceed lastSequenceNumber; otherwise only this row is deleted. Rows
     * with source below 5 are confirmed and get a delete broadcast. V2 rows are confirmed, have
     * their associated panel notification cleared and get sync type 1, which maps to actiontype 1.
     */
    private void processNotificationDelete(NotificationUnit sNotification, int lastSequenceNumber) {
        int sequenceNumber = sNotification.getSequenceNumber();

        NSLog.d(TAG, "processNotificationDelete(" + sequenceNumber+") : source = " + sNotification.getSource());

        if(mNotiData.getNotificationListener() != null)
        {
            if(sNotification.getSource() == NotificationSource.NOTIFICATION_SOURCE_43_PANEL)
            {
                int maxSeq = mNotiData.getDBProvider().getMaxDbIdByPackageName(sNotification.getPackage());
                NSLog.d(TAG, "maxSeq = " + maxSeq + ", lastSequenceNumber = " + lastSequenceNumber);
                // Example with lastSequenceNumber 120: a package maximum of 118 confirms the row
                // and removes it from the panel. A maximum of 130 only deletes the row and leaves
                // the panel entry. A maximum of 0 or less also only deletes it.
                if(maxSeq > 0 && maxSeq <= lastSequenceNumber) {
                    forwardConfirmed(sNotification, false);
                    NSLog.v(TAG, "noti.getSource() == NotificationSource.NOTIFICATION_SOURCE_43_PANEL ");
                    mNotiData.getNotificationListener().clearNotificationFromPanel(sNotification.getNotificationID(), sNotification);
                } else {
                    mNotiData.getDBProvider().deleteNotificationbySequenceNumber(sequenceNumber);
                }
            }
        }

        if(mNotiData.getContext() != null && (sNotification.getSource() < 5))
        {
            forwardConfirmed(sNotification, false);
            sendBroadcastInfo(sNotification, 2);  // 2 : NOTI_DELETE
        }

        if((sNotification.getSource() == NotificationSource.NOTIFICATION_SOURCE_V2_SDK))
        {

            forwardConfirmed(sNotification, false);

            JSONObject notiJsonObj = null;

            try {
                notiJsonObj = new JSONObject(sNotification.getJsonString());
            } catch (JSONException e) {
                NSLog.d(TAG, "error creating object" + e.toString());
            }

            /* If there is associatedNotification Info. dismiss : deliver SyncInfoDeleted.  */
            if((notiJsonObj != null) && (notiJsonObj.has("ASSOCIATED_NOTI_ID") == true))
            {
                NSLog.d(TAG, "noti.getAssociatedNotiID() = " + sNotification.getAssociatedNotiID());
                if(mNotiData.getNotificationListener() != null)
                {
                    mNotiData.getNotificationListener().clearNotificationFromPanel(sNotification.getAssociatedNotiID(), sNotification.getPackage(), sNotification.getAssociatedNotiTag());
                }
            }

            sendBroadcastSync(sNotification, 1);

        }
    }

    /**
     * Applies the device's report of what it still holds. With bClearAll true, every sent row goes
     * through processNotificationDelete. Otherwise, in order: rows of listed packages are cleared,
     * rows in clearNotiList that were sent are cleared, unread sequence numbers missing from the
     * DB get a forced sync, and non-panel sent rows absent from lstUnread are treated as read on
     * the device. The device ID is read before the lock and is used only for logs and the forced
     * sync target.
     */
    public void receivePendingSyncList(@NonNull ArrayList<Integer> lstUnread, ArrayList<Integer> clearNotiList, ArrayList<String> packageNameList, boolean bClearAll, int lastSequenceNumber) {

        NSLog.d(TAG, "receivePendingSyncList( list size = " + lstUnread.size()  + ")");
        try
        {
            String deviceId = "";

            if (mHMInterface != null) {
                deviceId = getConnectedDevId();
            }

            __dbLock.acquire();

            NSLog.v(TAG, "Lock acquired");

            if(mNotiData.getDBProvider() == null) {
                return;
            }

            NSLog.v(TAG, "clear all start");

            if(bClearAll == false)
            {

                NSLog.v(TAG, "Clear category start");
                if(packageNameList != null && packageNameList.size() > 0)
                {
                    // Every sent row whose package is in the list goes through the same delete
                    // path, and lastSequenceNumber again decides how panel rows are handled.
                    List<NotificationUnit> sentNotifications = mNotiData.getDBProvider().getSentNotifications();
                    for(NotificationUnit sentNoti : sentNotifications) {
                        NSLog.d(TAG, "sentNoti.getPackage() = " + sentNoti.getPackage());
                        if (packageNameList.contains(sentNoti.getPackage())) {
                            NotificationUnit.updateSNotiFromJson(sentNoti);
                            processNotificationDelete(sentNoti, lastSequenceNumber);
                        }
                    }
                }

                if(clearNotiList != null && clearNotiList.size() > 0)
                {
                    NSLog.d(TAG, "clear noti list start, size : " + clearNotiList.size());
                    for(int sequenceNum : clearNotiList)
                    {
                        NSLog.d(TAG, "seq no : " + sequenceNum);

                        NotificationUnit sNotiTemp = mNotiData.getDBProvider().getNotificationByDBID(sequenceNum);
                        if(sNotiTemp != null) {
                            // Rows never sent to the device are skipped, so a clear request cannot
                            // remove a row the device never had.
                            if (mNotiData.getDBProvider().getSentInfoExists(sNotiTemp)) {
                                NotificationUnit.updateSNotiFromJson(sNotiTemp);
                                processNotificationDelete(sNotiTemp, lastSequenceNumber);
                            } else {
                                NSLog.d(TAG, "seq = " + sequenceNum + " was never sent to deviceID = " + deviceId);
                            }
                        }
                    }
                }
                else
                {
                    NSLog.d(TAG, "clear noti list empty, size : 0 or null");
                }

                /** Send a forced sync for unread notifications that are no longer in the DB */
                ForwardScheduler forwardScheduler = ForwardScheduler.getInstance();
                // Skipped entirely in companion mode. The sync component carries only the sequence
                // number and is queued with a null unit.
                if(forwardScheduler.isCompanionMode( ) != true) {

                    for (int sq_no : lstUnread) {
                        NotificationUnit sNoti = mNotiData.getDBProvider().getNotificationByDBID(sq_no);
                        if (sNoti == null) {
                            NSLog.d(TAG, "Sending Forced Sync (probably due to SAP timing issue), seq_id = " + sq_no);
                            NotiComponent component = __notificationConstructor.makeSyncNotificationComponent(sq_no);
                            forwardScheduler.pushScheduler(SchedulerTaskType.SEND_SYNC, deviceId, null, component, -1, -1, null);
                        } else {
                            NSLog.d(TAG, "sNoti != null");
                        }
                    }
                }
                List<NotificationUnit> sentNotifications = mNotiData.getDBProvider().getSentNotifications();
                NSLog.d(TAG, "#sentNotifications = " + sentNotifications.size());
                // Such rows are not deleted or changed here. Only their associated panel
                // notification is cleared, and V2 rows get sync type 2, which maps to actiontype
                // 0.
                for (NotificationUnit sentNotification: sentNotifications) {
                    if (sentNotification.getSource() != NotificationSource.NOTIFICATION_SOURCE_43_PANEL) {
                        int sequenceNumber = sentNotification.getSequenceNumber();

                        if (lstUnread.contains(sequenceNumber) == false) {
                            NotificationUnit.updateSNotiFromJson(sentNotification);
                            /* Get associatedNotiID from JsonString */
                            JSONObject notiJsonObj = null;
                            try {
                                notiJsonObj = new JSONObject(sentNotification.getJsonString());
                            } catch (JSONException e) {
                                NSLog.d(TAG, "error creating object" + e.toString());
                            }
                            /* If there is associatedNotification Info. dismiss : deliver SyncInfoDeleted.  */
                            if ((notiJsonObj != null) && (notiJsonObj.has("ASSOCIATED_NOTI_ID") == true)) {
                                NSLog.d(TAG, "noti.getAssociatedNotiID() = " + sentNotification.getAssociatedNotiID());
                                if (mNotiData.getNotificationListener() != null) {
                                    mNotiData.getNotificationListener().clearNotificationFromPanel(sentNotification.getAssociatedNotiID(), sentNotification.getPackage(), sentNotification.getAssociatedNotiTag());
                                }
                            }
                            if ((sentNotification.getSource() == NotificationSource.NOTIFICATION_SOURCE_V2_SDK)) {
                                /* Send broadcast for SYNC_EVENT */
                                sendBroadcastSync(sentNotification, 2);
                            }
                        }
                    }
                }
                // Ends the partial-clear path; finally still releases the permit.
                return;
            }


            List<NotificationUnit> sentNotifications = mNotiData.getDBProvider().getSentNotifications();

            for(NotificationUnit sNotification : sentNotifications)
            {
                NotificationUnit.updateSNotiFromJson(sNotification);
                processNotificationDelete(sNotification, lastSequenceNumber);
            }
        }
        catch (InterruptedException e)
        {
            NSLog.d(TAG, "interrupted receivePendingSyncList " + e.getMessage());
        }
        catch (Exception ex)
        {
            NSLog.d(TAG, "exception receivePendingSyncList " + ex.getMessage());
            ex.printStackTrace();
        }
        finally
        {
            __dbLock.release();
            NSLog.v(TAG, "finally Lock released");
        }
    }

    /**
     * Broadcasts the package and UUID with an action type. Sync types 1 and 9 map to 1, types 2
     * and 8 map to 0, and any other type sends the broadcast without the action-type extra. The
     * UUID is dereferenced, so the unit must have one.
     */
    void sendBroadcastSync(NotificationUnit noti, int syncType) {

        Intent intent = null;
        NSLog.d(TAG, "sendBroadcastSync(" + syncType + ")");
        intent = new Intent("com.samsung.notifications.rich.ACTION_RICH_NOTIFICATION_BACKWARD");
        intent.putExtra("notification.sdk.packagename",noti.getPackage());
        intent.putExtra("uuid", noti.getUuid().toString());
        NSLog.d(TAG, "package name : " + noti.getPackage() + ")uuid : "+ noti.getUuid().toString()+")");
        switch (syncType) {
            case 1:
            case 9:
                NSLog.d(TAG, "Action Type : NOTIFICATION_DELETED");
                intent.putExtra("notification.sdk.actiontype", 1);
                break;
            case 2:
            case 8:
                NSLog.d(TAG, "Action Type : NOTIFICATION_READ");
                intent.putExtra("notification.sdk.actiontype", 0);
                break;
        }
        mNotiData.getContext().sendBroadcast(intent);
    }

    /**
     * Confirms every stored row when packageName is null or empty, otherwise only rows with that
     * exact package. receiveConfirmed gets false because this method holds the permit. The first
     * exception ends the loop for the remaining rows.
     */
    public void syncAll(String packageName, int syncType) {
        String pName = (packageName != null) ? packageName: "NULL";
        NSLog.d(TAG, "syncAll(" + pName +")");
        try {
            __dbLock.acquire();
            NSLog.d(TAG, "Lock acquired");

            List<NotificationUnit> notiList = mNotiData.getDBProvider().getAllNotifications();

            if (notiList != null) {
                for (int i = 0; i < notiList.size(); i++) {
                    NotificationUnit sNoti = notiList.get(i);
                    if (packageName == null || packageName.length() <= 0 || packageName.equals(sNoti.getPackage())) {
                        receiveConfirmed(sNoti.getSequenceNumber(), false, syncType);
                    }
                }
                notiList.clear();
            }
        } catch (InterruptedException e) {
            NSLog.d(TAG, "interrupted syncAll " + e.getMessage());
        } catch (Exception ex) {
            NSLog.d(TAG, "exception syncAll " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            __dbLock.release();
            NSLog.d(TAG, "Lock released");
        }
    }

    /**
     * Handles "open on phone" from the device without taking __dbLock. Packages in
     * COVER_CONDITION_PACKAGES do nothing while the cover is closed. If the row's stored
     * PendingIntent launches, the app-launch fallback is skipped; otherwise the app is started by
     * package name. Matching entries are cleared from the panel whenever the row exists, whether
     * or not anything launched. A negative sequence number skips the intent and panel steps.
     */
    public void showOnDevice(int appID, int sequenceNumber) {
        NSLog.d(TAG, "showOnDevice(" + appID + ", " + sequenceNumber + ")");
        boolean bPendingLaunched = false;
        try {
            if (mHMInterface != null) {
                String packageName = mHMInterface.getPackageNameFromAppID(appID);
                PendingIntent pIntent = null;

                if (packageName != null && packageName.length() > 0) {

                    boolean isCoverClosed = Arrays.asList(PackageList.COVER_CONDITION_PACKAGES).contains(packageName);
                    if(isCoverClosed) {
                        if(mNotiData.isCoverOpen() == false) {
                            NSLog.i(TAG, "Cover state : Closed");
                            return;
                        }
                    }

                    // This package gets only a launch broadcast carrying its package name, built
                    // on a fresh unit; the launch steps below still run for it.
                    if("com.sec.spp.push".equals(packageName)) {
                       NotificationUnit sNotification = new NotificationUnit();
                        sNotification.setPackageName(packageName);
                        if (mNotiData.getContext() != null) {
                            sendBroadcastInfo(sNotification, 4); // 4: NOTI_LAUNCH
                        }
                    }

                }

                if (sequenceNumber >= 0) {
                    NotificationUnit sNotification = mNotiData.getDBProvider().getNotificationByDBID(sequenceNumber);

                    if (sNotification != null) {
                        pIntent = pending_intent_list.get(sNotification.getWindowID());
                    }

                    // The screen is woken before the intent is sent. bPendingLaunched records
                    // whether CommonUtil reported success.
                    if (pIntent != null) {
                        NSLog.d(TAG, "Launching pending intent, creator package = " + pIntent.getCreatorPackage());
                        CommonUtil.wakeUpScreen();
                        bPendingLaunched = CommonUtil.launchPendingIntent(pIntent);
                    }

                    if (sNotification != null) {
                        StatusBarNotification[] activeNotifications = mNotiData.getNotificationListener() != null ? mNotiData.getNotificationListener().getActiveNotifications() : null;
                        if (mNotiData.getNotificationListener() != null) {
                            if (activeNotifications != null) {
                                for (StatusBarNotification sbn : activeNotifications) {
                                    if (sbn.getPackageName().equals(sNotification.getPackage()) &&
                                            sbn.getUserId() == sNotification.getNotificationUserId() &&
                                            sbn.getId() == sNotification.getNotificationID() &&
                                            (sbn.getTag() == null || sbn.getTag().equals(sNotification.getTag()))) {
                                        mNotiData.getNotificationListener().clearNotificationFromPanel(sbn);
                                    }
                                }
                            }
                        }
                    }
                }

                if (bPendingLaunched == false) {
                    if (packageName != null && packageName.length() > 0) {
                        NSLog.d(TAG, "LaunchAppFromPackageName, package = " + packageName);
                        CommonUtil.LaunchAppFromPackageName(packageName);
                    } else {
                        NSLog.d(TAG, "PackageName is NULL");
                    }
                }
            } else {
                NSLog.d(TAG, "Service API is null");
            }
        } catch (Exception e) {
            NSLog.d(TAG, "exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Launches the unit's launch application unless it equals "NO_LAUNCH"; in that case the screen
     * is only woken. Either way, a launch broadcast (type 4) follows when a context exists. A null
     * launch application throws at equals and ends in the catch.
     */
    public void showOnDevice(NotificationUnit sNotification) {
        NSLog.d(TAG, "showOnDevice");

        if (sNotification != null) {
            String packageName = sNotification.getLaunchApplication();
            try {
                if (!packageName.equals("NO_LAUNCH")) {
                    CommonUtil.LaunchAppFromPackageName(packageName);
                    NSLog.d(TAG, "LaunchAppFromPackageName, package = " + packageName);
                } else {
                    CommonUtil.wakeUpScreen();
                }

                if (mNotiData.getContext() != null) {
                    sendBroadcastInfo(sNotification, 4);  // 4: NOTI_LAUNCH
                }
            } catch (Exception e) {
                NSLog.d(TAG, "exception " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs an action chosen on the device. When the phone is active, the sync-without-check flag
     * is set first, even if the request is then rejected as empty. Category 0 handles action type
     * 17 as a panel action and any other type through the wearable manager, then queues an ACK
     * with the result. Category 18 goes to executeRichNotiActionReq, and other categories do
     * nothing more. A JSONException, for example a missing "action_id" on the wearable path,
     * propagates to the caller.
     */
    public void executeActionReq(@NonNull NotificationUnit sNoti, int categoryID, @NonNull Bundle request) throws JSONException {

        if(sNoti == null) {
            NSLog.d(TAG, "!!! sNoti is NULL");
            return ;
        }

        if (request == null) {
            NSLog.d(TAG, "!!! request is NULL");
            return;
        }

        boolean bIsDeviceActive = CommonUtil.isDeviceActive();

        if (bIsDeviceActive) {
            mNotiData.setSyncWithoutCheck(true);
        }

        String requestString = request.getString("request_string");
        int actionType = request.getInt("request_action_type");

        if (requestString == null || requestString.isEmpty()) {
            NSLog.d(TAG, "!!! requestString is null or empty");
            return ;
        }

        NSLog.d(TAG, "executeActionReq() requestString : " + requestString + "  actionType : " + actionType);
        boolean ack = false;

        if(categoryID == 0) {
            int actionId;
            // A request such as {"action_id":2,"results":[…]} uses the stored row's window ID.
            // When the row is missing, a "window_id" in the request is used instead, for example
            // {"action_id":1,"window_id":"w1#42"}. With neither, ack stays false and the ACK still
            // goes out.
            if(actionType == 17) {

                JSONObject actionReq  =(JSONObject)new JSONTokener(requestString).nextValue();
                NSLog.d(TAG, "actionReq : "+actionReq+" / "+ sNoti.getSequenceNumber());
                NotificationUnit notification;

                notification = mNotiData.getDBProvider().getNotificationByDBID(sNoti.getSequenceNumber());

                actionId = actionReq.optInt("action_id", -1);

                // Remote inputs are looked up only when the row exists. Without them, the action's
                // PendingIntent is launched with no results attached.
                RemoteInput[] remoteInputs = notification != null ? __actionHandler.getRemoteInputs(actionId, notification.getWindowID()) : null;

                if (remoteInputs != null) {
                    NSLog.d(TAG, "remoteInputs size  " + remoteInputs.length);
                }

                if (actionId > -1 && notification != null) {
                    if (remoteInputs != null) {
                        ack = executePanelNotiActionReq(notification.getWindowID(), actionId, remoteInputs, requestString);
                    } else {
                        ack = executePanelNotiActionReq(notification.getWindowID(), actionId, null);
                    }
                } else {
                    String windowId = actionReq.optString ("window_id", "");
                    if (actionId > -1 && !"".equals(windowId)) {
                        ack = executePanelNotiActionReq(windowId, actionId, null);
                    } else {
                        NSLog.d(TAG, "Action ID or windw id is not valid");
                    }
                }
            } else {
                JSONObject json = new JSONObject(requestString);
                NSLog.d(TAG, "Extender execute : " + json.toString());
                ack = mNotiData.getWearableManager().execute(json.toString());

                // The same request is parsed again to read action_id for the ACK. getInt throws
                // when the key is missing, which skips the ACK.
                JSONObject results = new JSONObject(json.toString());
                actionId = results.getInt ("action_id");
            }

            // The ACK goes out with an empty device ID and 0 as the sequence argument, carrying
            // the row's sequence number and action ID inside the component.
            ForwardScheduler.getInstance().pushScheduler(SchedulerTaskType.SEND_ACK, "", null,
                    __notificationConstructor.makeAckComponent(ack, sNoti.getSequenceNumber(), actionId), 0, -1, null);

        } else if(categoryID == 18) {

            sNoti.setStringActionFromRemote(requestString);
            executeRichNotiActionReq(sNoti);

        }
    }
    /**
     * Sends the action's PendingIntent with a fill-in intent carrying remote-input results. Each
     * element of the "results" array, such as {"key":"reply","value":"On my way"}, becomes a
     * CharSequence under its key. A remote input without a result is only logged. Returns true
     * once send returns without an exception; a null window ID, a missing "results" array or any
     * other exception gives false.
     */
    boolean executePanelNotiActionReq(String windowId, int action_Id, RemoteInput[] remoteInputs, String requestString) {
        NSLog.d(TAG, "jordan executePanelNotiActionReq");
        try {
            Intent resultIntent = new Intent();

            if(windowId != null) {
                PendingIntent pIntent = __actionHandler.getIntentByActionIdAndWindowId(action_Id, windowId);
                Bundle results = new Bundle();
                JSONObject reqString = new JSONObject(requestString);
                JSONArray resultArray = reqString.getJSONArray("results");

                for(int i = 0 ; i < resultArray.length() ;i ++){
                    JSONObject object = resultArray.getJSONObject(i);
                    String key = object.getString(KEY);
                    String value = object.getString(VALUE);
                    NSLog.i(TAG, String.format("%s : %s, %s : %s", KEY, key, VALUE, value));
                    results.putCharSequence(object.getString(KEY),object.getString(VALUE));
                }


                for(RemoteInput aRemoteInput : remoteInputs) {
                    if(!results.containsKey(aRemoteInput.getResultKey())) {
                        NSLog.e(TAG, "no results for key '" + aRemoteInput.getResultKey() + "'.");
                    }
                }
                RemoteInput.addResultsToIntent(remoteInputs, resultIntent, results);
                pIntent.send(mNotiData.getContext(), 0, resultIntent);
                NSLog.d(TAG, "pending intent sent successfully");
                return true;
            }
        } catch (Exception e) {
            NSLog.d(TAG, "exception " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The request JSON must contain "action_id", "data", "uri" and "error", or getString and
     * getInt throw to the caller; the error code is only logged. An "sms:" URI sends data as a
     * text message, then the URI is cleared. SDK version 2 or below rebuilds an Intent from the
     * Base64 URI and starts it; newer versions launch the stored action's PendingIntent with data
     * as extras.
     */
    void executeRichNotiActionReq(NotificationUnit sNoti) throws JSONException {

        int sdk_version = mNotiData.getDBProvider().getVersionCode(sNoti.getSequenceNumber());
        NSLog.d(TAG, "SDK version---" +sdk_version);

        JSONObject json = new JSONObject(sNoti.getStringActionFromRemote());
        String action_id = json.getString("action_id");
        String data = json.getString("data");
        String actionIntentRawData = json.getString("uri");
        int err_code = json.getInt("error");

        String requestString = sNoti.getStringActionFromRemote();
        boolean ack = false;
        NSLog.d(TAG, "json : " + json + "action_id : " + action_id + "data : " + data
                + "error : " + err_code + "intent raw data : " + actionIntentRawData);
        if (!actionIntentRawData.isEmpty()) {
            if (actionIntentRawData.startsWith("sms:")) {
                    SmsManager smsMgr = SmsManager.getDefault();
                    // The destination is the second colon-separated field, so "sms:abc:def" sends
                    // to "abc".
                    smsMgr.sendTextMessage(actionIntentRawData.split(":")[1], null, data, null, null);
                    actionIntentRawData = "";
            }
        }
        // The Base64 text is unmarshalled into a Parcel and read back as an Intent. The data is
        // added as "extra_action_data". The callback type extra is read and then removed, so the
        // target does not receive it. The selector is cleared, and the four URI-grant flags are
        // masked off so the started intent carries none of them.
        if (sdk_version <= 2) {
            Parcel parcel = Parcel.obtain();
            byte[] byteArray = Base64.decode(actionIntentRawData, Base64.NO_WRAP);
            parcel.unmarshall(byteArray, 0, byteArray.length);
            parcel.setDataPosition(0);
            NSLog.d(TAG, "byet array size : " + byteArray.length);
            Intent actionIntent = new Intent();
            actionIntent.readFromParcel(parcel);
            actionIntent.putExtra("extra_action_data", data);
            Bundle extraBundle = actionIntent.getExtras();
            String intentType = extraBundle.getString("RICH_NOTIFICATION_CALLBACK_INTENT_TYPE");
            actionIntent.removeExtra("RICH_NOTIFICATION_CALLBACK_INTENT_TYPE");
            actionIntent.setSelector(null);
            actionIntent.setFlags(actionIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            parcel.recycle();
            NotificationUnit storedNoti = mNotiData.getDBProvider().getNotificationByDBID(sNoti.getSequenceNumber());
            // The package of the stored row is preferred, and the package from the request is used
            // only when the row is gone.
            String ownerPackage = storedNoti != null ? storedNoti.getPackage() : sNoti.getPackage();
            NSLog.d(TAG, "data : " + data + "intent : " + actionIntent + "intentType : " + intentType + "extraBundle : " + actionIntent.getExtras().toString());
            try {
                // When the target lies outside ownerPackage, nothing is started and no ACK is
                // queued.
                if (!isTargetInPackage(actionIntent, ownerPackage)) {
                    NSLog.e(TAG, "action intent target is outside the notification package : " + ownerPackage);
                    return;
                }
                // "a" starts an activity in a new task, "b" broadcasts and "s" starts a service.
                // Any other type starts nothing, but the ACK below is still queued as true.
                if ("a".equals(intentType)) {
                    NSLog.d(TAG, "startActivity()");
                    actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mNotiData.getContext().startActivity(actionIntent);
                } else if ("b".equals(intentType)) {
                    NSLog.d(TAG, "sendBroadcast()");
                    BroadcastHelper.sendBroadcast(mNotiData.getContext(), actionIntent);
                } else if ("s".equals(intentType)) {
                    NSLog.d(TAG, "startService()");
                    ServiceHelper.startService(mNotiData.getContext(), actionIntent);
                }
                ForwardScheduler.getInstance().pushScheduler(SchedulerTaskType.SEND_ACK, "", null,
                        __notificationConstructor.makeAckComponent(true, sNoti.getSequenceNumber(), Integer.parseInt(action_id)) ,0, -1, null);

            } catch (Exception e) {
                NSLog.e(TAG, "Exception start action : " + e.getMessage(), e);
            }
        } else {
            // The same request string is parsed again to read the numeric action_id and an
            // optional window_id. ack stays false when neither the stored row nor the request
            // gives a usable window ID.
            JSONObject actionReq = (JSONObject) new JSONTokener(requestString).nextValue();
            NSLog.d(TAG, "actionReq : " + actionReq + " / " + sNoti.getSequenceNumber());
            NotificationUnit notification = mNotiData.getDBProvider().getNotificationByDBID(sNoti.getSequenceNumber());
            int actionId = actionReq.optInt("action_id", -1);
            NSLog.d(TAG, "actionReq : id:" + actionReq.optInt("ID", -1) + "---action_id:" + actionReq.optInt("action_id", -1));
            if (actionId > -1 && notification != null) {
                ack = executePanelNotiActionReq(notification.getWindowID(), actionId, data);
            } else {
                String windowId = actionReq.optString("window_id", "");
                if (actionId > -1 && !"".equals(windowId)) {
                    ack = executePanelNotiActionReq(windowId, actionId, data);
                } else {
                    NSLog.d(TAG, "Action ID or windw id is not valid");
                }
            }
            ForwardScheduler.getInstance().pushScheduler(SchedulerTaskType.SEND_ACK, "", null,
                    __notificationConstructor.makeAckComponent(ack, sNoti.getSequenceNumber(), Integer.parseInt(action_id)), 0, -1, null);
        }
    }
    /**
     * Returns whether the intent may be started on behalf of ownerPackage. The target is the
     * explicit component's package, or the intent's package when there is no component. With no
     * target at all, the intent is pinned to ownerPackage by setPackage, and the result is true
     * only if ownerPackage is not null. Example with owner "com.x": a component in "com.x" gives
     * true, "com.y" gives false, and no target gives true, with the package set to "com.x".
     */
    private boolean isTargetInPackage(Intent intent, String ownerPackage) {
        ComponentName component = intent.getComponent();
        String targetPackage = component != null ? component.getPackageName() : intent.getPackage();
        if (targetPackage == null) {
            intent.setPackage(ownerPackage);
            return ownerPackage != null;
        }
        return ownerPackage != null && ownerPackage.equals(targetPackage);
    }

        /**
         * Looks up the action's PendingIntent by action ID and window ID, wakes the screen and
         * launches it through CommonUtil, passing data as extras when it is not null. Returns true
         * only when that launch reports success; a missing intent or null window ID gives false.
         */
        boolean executePanelNotiActionReq(String windowId, int action_Id, String data) {
            NSLog.d(TAG, "executePanelNotiActionReq()  windowId : " + windowId + " action_Id : " + action_Id);
            try {
                if (windowId != null) {
                    PendingIntent pIntent = __actionHandler.getIntentByActionIdAndWindowId(action_Id, windowId);

                    if(pIntent != null) {
                        NSLog.v(TAG, "Launching pending intent, creator package = " + pIntent.getCreatorPackage());
                        CommonUtil.wakeUpScreen();
                        if (data == null){
                            if (CommonUtil.launchPendingIntent(pIntent)) {
                                NSLog.d(TAG, "successfully launched pending intent");
                                return true;
                            }else{
                                NSLog.d(TAG, "Failed to launch pending intent");
                            }
                        }else {
                            if (CommonUtil.launchPendingIntentWithExtras(pIntent, data)) {
                                NSLog.d(TAG, "successfully launched pending intent with extras");
                                return true;
                            } else {
                                NSLog.d(TAG, "Failed to launch pending intent with extras");
                            }
                        }
                    } else {
                        NSLog.e(TAG, "pIntent is NULL");
                    }
                }
            } catch (Exception e) {
                NSLog.d(TAG, "exception " + e.getMessage());
                e.printStackTrace();
            }
            return false;
    }

       /**
        * Blocks the app and always queues an ACK carrying the blockApp result, whether it
        * succeeded or not. The sequence number goes both into the component and as the fifth
        * pushScheduler argument.
        */
       public void executeBlockApp(int sequenceNum, int appId) {
        boolean ret = blockApp(appId);
        ForwardScheduler.getInstance().pushScheduler(SchedulerTaskType.SEND_ACK, "", null,
                __notificationConstructor.makeAckComponent(14, ret, sequenceNum, 0, appId), sequenceNum, -1, null);
    }

    /**
     * With both IDs non-empty, only the stored app data for that device and app pair is deleted.
     * Otherwise nothing is deleted. Instead, every stored app-data row is resent as a
     * SEND_APP_DATA task to that row's own device, and rows whose package cannot be resolved are
     * skipped. App IDs are parsed as integers, so a non-numeric one throws. Neither string is
     * checked for null.
     */
    public void clearAppData(String wDeviceId, String appID) {
        if(wDeviceId.length() > 0 && appID.length() > 0) {
            mNotiData.getDBProvider().deleteAppDatabyDeviceIDAndAppID(wDeviceId, appID);
        } else {
            NSLog.d(TAG, "wDeviceId.length() <= 0 || appID.length() <= 0");
            List<AppData> appDataList = mNotiData.getDBProvider().getAllAppData();
            for(int i = 0; appDataList != null && i < appDataList.size(); i++) {
                String package_name = null;
                NSLog.d(TAG, "i == " + i);
                AppData appData = appDataList.get(i);
                NotificationUnit sNoti = new NotificationUnit();
                if(mHMInterface != null) {
                    package_name = mHMInterface.getPackageNameFromAppID(Integer.parseInt(appData.getAppId()));
                    NSLog.d(TAG, "App. ID : " + (appData.getAppId() == null ? "null" : appData.getAppId()) + ", package name : " + (package_name == null ? "null" : package_name));
                } else {
                    NSLog.e(TAG, "mHMInterface == null");
                }

                if(package_name != null && package_name.length() > 0) {
                    if(__notificationConstructor != null) {
                        sNoti.setPackageName(package_name);
                        NotiComponent nComp = __notificationConstructor.makeAppDataComponent(Integer.parseInt(appData.getAppId()));
                        ForwardScheduler.getInstance().pushScheduler(SchedulerTaskType.SEND_APP_DATA, appData.getDeviceID(), sNoti, nComp, -1, -1, null);
                    } else {
                        NSLog.e(TAG, "__notificationConstructor == null");
                    }
                }
            }

            if(appDataList != null && appDataList.size() > 0) {
                appDataList.clear();
            }
        }
    }

    public void clearAppDataByPackageName(String packageName) {
        mNotiData.getDBProvider().deleteAppDatabyPackageName(packageName);
        NSLog.d(TAG, " data cleared for package = " + packageName);
    }

    public void clearAppDataForConnectedDevice() {
        String devID = getConnectedDevId();
        if(devID != null && devID.length() > 0) {
            mNotiData.getDBProvider().deleteAppDatabyDeviceID(devID);
            NSLog.d(TAG, "data cleared for device = " + devID);
        }
    }


    /**
     * Packs the images named in the rich JSON into one byte array stored on the unit. Byte 0 holds
     * the image count. Each image then adds a two-byte URI length, the encoded URI, and the image
     * bytes with no length prefix. Images that cannot be read, or whose URI encodes to more than
     * 65535 bytes, are skipped. Example: one image with a 20-byte URI and 100 bytes of data gives
     * 1 + 2 + 20 + 100 = 123 bytes. Invalid JSON yields just the single count byte, 0.
     */
    public NotificationUnit makeImageAttributeData(NotificationUnit sNoti, boolean isRequestFromB3) {
        NSLog.i(TAG, "makeImageAttributeData");

        String jsonStr = sNoti.getRichjson();

        // Starts at 1 for the count byte. Each accepted image adds 2 bytes, plus its URI length,
        // plus its image length.
        int packageLength = 1; // At least one byte (imageNumber) is needed

        LinkedList<byte[]> imageUriBytes = new LinkedList<byte[]>();
        int totalAddedImageCount = 0;

        try {
            // The argument 100 is only the list's starting capacity and does not limit the number
            // of images.
            List<Uri> imageUris = new ArrayList<Uri>(100);
            JSONObject jsonObj = new JSONObject(jsonStr);

            SANotificationServiceRichProvider.retrieveImageUris(jsonObj, imageUris, isRequestFromB3);

            NSLog.v(TAG, "Uri count : " + imageUris.size());

            for(Uri uri : imageUris) {
                NSLog.v(TAG, "Uri : " + uri);
                try {
                    byte[] imageData = mNotiData.getDBProvider().getRichNotificationImage(uri);
                    if (imageData == null) {
                        // skip images that could not be read
                        NSLog.w(TAG, "Query image result is null.");
                        continue;
                    } else {
                        byte[] encodedUri = CommonUtil.stringToByte(uri.toString());

                        // Uri length is sent in two bytes
                        if(encodedUri.length > 65535) {
                            NSLog.e(TAG, "encoded uri length is too long : " + encodedUri.length);
                            continue;
                        }
                        packageLength += 2;
                        packageLength += encodedUri.length;
                        packageLength += imageData.length;

                        // The length, URI and image data are added in that order, because the copy
                        // loop below writes the list entries back to back.
                        imageUriBytes.add(CommonUtil.shortToByte((short)encodedUri.length)); // Uri Size
                        imageUriBytes.add(encodedUri); // Uri
                        imageUriBytes.add(imageData); // Image Data

                        totalAddedImageCount++;
                    }
                } catch (Exception e) {
                    NSLog.w(TAG, "Query image failed for " + uri, e);
                }
            }
        } catch (JSONException e) {
            NSLog.w(TAG, e.getMessage(), e);
        }
        NSLog.d(TAG, "Sending image count : "+totalAddedImageCount);
        byte[] packet = new byte[packageLength];

        int curr_it = 1;
        // The count is cast to a single byte, and the sections follow from offset 1 in the order
        // they were added.
        packet[0] = (byte)totalAddedImageCount;
        for(int i = 0; i < imageUriBytes.size(); i++) {
            byte[] data = imageUriBytes.get(i);
            System.arraycopy(data, 0, packet, curr_it, data.length);
            curr_it += data.length;
        }

        sNoti.setRichImageUriResponse(packet);

        return sNoti;
    }

    /**
     * Type 2 broadcasts UPDATE_NOTIFICATION_ITEM and type 4 broadcasts LAUNCH_NOTIFICATION_ITEM;
     * any other type sends nothing. A notification ID of -999 also sends nothing. Optional extras
     * are added only when non-empty. An exception while building the intent returns without
     * broadcasting.
     */
    public void sendBroadcastInfo(NotificationUnit sNotification, int notiType) {
        Intent intent = null;

        switch(notiType) {
            case 2:
                try {
                    if(sNotification.getNotificationID() != -999) {
                        intent = new Intent("com.samsung.accessory.intent.action.UPDATE_NOTIFICATION_ITEM");
                        if (sNotification.getPackage() != null && sNotification.getPackage().length() > 0) {
                            intent.putExtra("NOTIFICATION_PACKAGE_NAME", sNotification.getPackage());
                        }
                        intent.putExtra("NOTIFICATION_ID", sNotification.getNotificationID());
                        intent.putExtra("NOTIFICATION_ITEM_IDENTIFIER", sNotification.getAppliedItemDBID());

                        if (sNotification.getCustomField1() != null && sNotification.getCustomField1().length() > 0) {
                            intent.putExtra("NOTIFICATION_CUSTOM_FIELD1", sNotification.getCustomField1());
                        }

                        if (sNotification.getCustomField2() != null && sNotification.getCustomField2().length() > 0) {
                            intent.putExtra("NOTIFICATION_CUSTOM_FIELD2", sNotification.getCustomField2());
                        }
                        NSLog.d(TAG ,"Sync Broadcast param(packageName = " + sNotification.getPackage( ) + ", notiID = " + sNotification.getNotificationID() + ")");
                    }
                } catch (Exception e) {
                    NSLog.d(TAG, e.getMessage());
                    e.printStackTrace();
                    return;
                }

                break;
            case 4:
                try {
                    if(sNotification.getNotificationID() != -999) {
                        intent = new Intent("com.samsung.accessory.intent.action.LAUNCH_NOTIFICATION_ITEM");
                        if (sNotification.getLaunchApplication() != null && sNotification.getLaunchApplication().length() > 0) {
                            intent.putExtra("NOTIFICATION_LAUNCH_INTENT", sNotification.getLaunchApplication());
                        }

                        if (sNotification.getPackage() != null && sNotification.getPackage().length() > 0) {
                            intent.putExtra("NOTIFICATION_PACKAGE_NAME", sNotification.getPackage());
                            NSLog.d(TAG ,"Launch Broadcast param(launchIntent = " + sNotification.getLaunchAccApplication() + ", packageName = " + sNotification.getPackage( ) + ")");
                        } else{
                            // Without a package name, the launch application value is sent as the
                            // package name extra.
                            intent.putExtra("NOTIFICATION_PACKAGE_NAME", sNotification.getLaunchApplication());
                            NSLog.d(TAG ,"Launch Broadcast param(launchIntent / packageName = " + sNotification.getLaunchAccApplication() + ")");
                        }
                        intent.putExtra("NOTIFICATION_ID", sNotification.getNotificationID());
                        intent.putExtra("NOTIFICATION_ITEM_IDENTIFIER", sNotification.getAppliedItemDBID());

                        if (sNotification.getCustomField1() != null && sNotification.getCustomField1().length() > 0) {
                            intent.putExtra("NOTIFICATION_CUSTOM_FIELD1", sNotification.getCustomField1());
                        }

                        if (sNotification.getCustomField2() != null && sNotification.getCustomField2().length() > 0) {
                            intent.putExtra("NOTIFICATION_CUSTOM_FIELD2", sNotification.getCustomField2());
                        }
                    }
                } catch (Exception e) {
                    NSLog.d(TAG, e.getMessage());
                    e.printStackTrace();
                    return;
                }

                break;
        }

        if(intent == null) {
            return;
        }

        try {
            CommonUtil.sendBroadcast(intent);
        } catch (Exception e) {
            NSLog.d(TAG, e.getMessage());
            e.printStackTrace();
        }
    }
}
