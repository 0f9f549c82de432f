/*
 * Syncs the device's message store with a connected accessory. A SASyncMsg built from a Context
 * keeps one SAEvent per supported message kind. dbSync (incremental) and dbReSync (full resend,
 * gated by the sync state) walk each event to find messages that were newly read, added, sent or
 * deleted, then send them and record them in the accessory database. Between runs, the highest
 * synced message id per type and a first-launch date are kept in the "AccessoryPreferences" shared
 * preferences and passed back into the event queries. Both entry points are synchronized on the
 * instance, and the static sDbSyncDone flag, shared by every instance, decides when dbReSync
 * reports completion.
 */
package com.samsung.accessory.saproviders.samessage;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.samsung.accessory.saproviders.SAProvidersApp;
import com.samsung.accessory.saproviders.samessage.data.SAMessageData;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel;
import com.samsung.accessory.saproviders.samessage.db.SAAccessoryDbHelper;
import com.samsung.accessory.saproviders.samessage.db.SAMsgDbHelper;
import com.samsung.accessory.saproviders.samessage.event.SACbEvent;
import com.samsung.accessory.saproviders.samessage.event.SAChatEvent;
import com.samsung.accessory.saproviders.samessage.event.SACmasEvent;
import com.samsung.accessory.saproviders.samessage.event.SADdmEvent;
import com.samsung.accessory.saproviders.samessage.event.SAEvent;
import com.samsung.accessory.saproviders.samessage.event.SAEventType;
import com.samsung.accessory.saproviders.samessage.event.SAFtEvent;
import com.samsung.accessory.saproviders.samessage.event.SAMmsEvent;
import com.samsung.accessory.saproviders.samessage.event.SAMsgItem;
import com.samsung.accessory.saproviders.samessage.event.SANewMsgItem;
import com.samsung.accessory.saproviders.samessage.event.SASmsEvent;
import com.samsung.accessory.saproviders.samessage.event.SAWapEvent;
import com.samsung.accessory.saproviders.samessage.sync.SASapNotificationCheckManager;
import com.samsung.accessory.saproviders.samessage.sync.SASapServiceManager;
import com.samsung.accessory.saproviders.samessage.utils.SAMessageDefaultChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class SASyncMsg {
    /**
     * Name of the SharedPreferences file that holds every per-type id and the first-launch date
     * read and written below; all of it is opened in MODE_PRIVATE.
     */
    private static final String ACCESSORY_PREFERENCES = "AccessoryPreferences";

    /**
     * Every event whose isSupport() returned true at construction; both dbSync and dbReSync
     * iterate it in the order the constructor added the events.
     */
    ArrayList<SAEvent> mEventList;
    /**
     * Subset of mEventList holding only the SMS, MMS, chat and FT events; dbSync uses it for the
     * sent-message pass, and getLastSyncedId and updateId only distinguish these four kinds.
     */
    ArrayList<SAEvent> mSentEventList;

    private Context mContext;
    private static final String TAG = "GM/SyncMsg";

    /**
     * Static, so it is shared by all instances; it starts false, which makes the first successful
     * dbReSync in the process always send NotifyReSyncDone.
     */
    private static boolean sDbSyncDone = false;

    /**
     * Builds the event lists once; an event whose isSupport() is false is dropped here and never
     * synced by this instance. WAP, CMAS, CB and DDM events go only into mEventList, so they take
     * part in read and new-item sync but never in sent-message sync.
     */
    public SASyncMsg(Context context) {
        mContext = context;
        mEventList = new ArrayList<SAEvent>();
        mSentEventList = new ArrayList<SAEvent>();

        SASmsEvent smsEvent = new SASmsEvent(context, 1);
        if (smsEvent.isSupport()) {
            mEventList.add(smsEvent);
            mSentEventList.add(smsEvent);
        }

        SAMmsEvent mmsEvent = new SAMmsEvent(context, 0);
        if (mmsEvent.isSupport()) {
            mEventList.add(mmsEvent);
            mSentEventList.add(mmsEvent);
        }

        SAWapEvent wapEvent = new SAWapEvent(context, 2);
        if (wapEvent.isSupport()) {
            mEventList.add(wapEvent);
        }

        SACmasEvent cmasEvent = new SACmasEvent(context, 3);
        if (cmasEvent.isSupport()) {
            mEventList.add(cmasEvent);
        }

        SACbEvent cbEvent = new SACbEvent(context, 4);
        if (cbEvent.isSupport()) {
            mEventList.add(cbEvent);
        }

        SADdmEvent ddmEvent = new SADdmEvent(context, 5);
        if (ddmEvent.isSupport()) {
            mEventList.add(ddmEvent);
        }

        SAChatEvent chatEvent = new SAChatEvent(context, 7);
        if (chatEvent.isSupport()) {
            mEventList.add(chatEvent);
            mSentEventList.add(chatEvent);
        }

        SAFtEvent ftEvent = new SAFtEvent(context, 8);
        if (ftEvent.isSupport()) {
            mEventList.add(ftEvent);
            mSentEventList.add(ftEvent);
        }
    }

    private boolean isEnableReadDeleteSync() {
        // Transport type 0 always allows read and delete sync; any other transport allows it only
        // while the one-number service is on.
        if (SAAccessoryConfig.getTransportType() == 0) {
            return true;
        } else {
            return SASyncStateManager.isOneNumberServiceOn();
        }
    }

    // Returns false when the message store and the accessory db disagree on the given item.
    private boolean compareMessageData(SAMessageData msg, SAMessageData acc, int msgType) {
        // Types 0, 7 and 8 are the values passed to the MMS, chat and FT constructors; for them
        // only the message ids are compared, and if either id is null the pair is treated as
        // matching.
        if (msgType == 0 || msgType == 7 || msgType == 8) {
            if (msg.getMessageId() != null && acc.getMessageId() != null) {
                return msg.getMessageId().equals(acc.getMessageId());
            }
        } else if (msgType == 1) {
            // For type 1 (the value passed to the SMS constructor), box types must be equal. The
            // addresses must then match, unless the store's address is null. Dates are compared
            // only when the box type is 1. Example: both box 1, same address, dates 1000 and 1001
            // gives false.
            return (msg.getBoxType() != acc.getBoxType()) ? false
                    : ((msg.getAddress() == null) ? true : msg.getAddress().equals(acc.getAddress()))
                            && ((msg.getBoxType() != 1) ? true
                                    : msg.getDate() == acc.getDate());
        }

        // Every other type, and types 0/7/8 with a missing id, counts as unchanged.
        return true;
    }

    // Checks the newest and, if needed, the oldest synced item of each type for a mismatch.
    private boolean isMsgDatabaseChanged(Context context) {
        boolean isChanged = false;
        SAMessageData msgDb;
        SAMessageData accDb;

        // Scans types 0 to 8 but only checks 0, 1, 7 and 8; the first mismatch found stops the
        // whole scan, so later types are not looked at.
        for (int msgType = 0; msgType < 9; msgType++) {
            if (msgType == 1 || msgType == 0
                    || msgType == 7 || msgType == 8) {
                long itemId = 0L;
                long maxId = 0L;
                long minId = 0L;

                minId = SAAccessoryDbHelper.getMinMessageId(context, msgType);
                maxId = SAAccessoryDbHelper.getMaxMessageId(context, msgType);

                // An empty accessory table (min or max id of 0 or less) means nothing has been
                // synced for this type, so there is nothing to compare.
                if (minId <= 0 || maxId <= 0) {
                    continue;
                }

                // Walks down from the newest synced id to the first id present in both stores and
                // compares only that one pair. itemId is left at the last id tried, which is minId
                // if no common id was found.
                for (long i = maxId; i >= minId; i--) {
                    itemId = i;

                    msgDb = SAMsgDbHelper.getMessageDataById(context, msgType, itemId);
                    if (msgDb == null) {
                        continue;
                    }

                    accDb = SAAccessoryDbHelper
                            .getMessageDataByItemId(context, msgType, itemId);
                    if (accDb == null) {
                        continue;
                    }

                    isChanged = !compareMessageData(msgDb, accDb, msgType);
                    break;
                }

                if (isChanged) {
                    Log.d(TAG, "do reset db, msgType : " + msgType + " itemId : " + itemId);
                    break;
                }

                // Runs the oldest-item check only when the downward scan stopped above minId (or
                // never ran). Example: min 5, max 9 and a match at 8 gives itemId 8 > 5, so ids 5
                // to 8 are scanned upward for the oldest common item. If the scan reached 5, the
                // oldest item was already checked.
                if (itemId == 0 || itemId > minId) {
                    for (long i = minId; i < maxId; i++) {
                        itemId = i;
                        msgDb = SAMsgDbHelper.getMessageDataById(context, msgType, itemId);
                        if (msgDb == null) {
                            continue;
                        }

                        accDb = SAAccessoryDbHelper.getMessageDataByItemId(context, msgType,
                                itemId);
                        if (accDb == null) {
                            continue;
                        }

                        isChanged = !compareMessageData(msgDb, accDb, msgType);
                        break;
                    }

                    if (isChanged) {
                        Log.d(TAG, "do reset db, msgType : " + msgType + " itemId : " + itemId);
                        break;
                    }
                } else {
                    Log.d(TAG, " itemId : " + itemId + ", maxId : " + maxId + ", isChanged : "
                            + isChanged);
                }
            }
        }

        return isChanged;
    }

    /**
     * Reason codes passed to dbSync and dbReSync; dbReSync checks for a reset only for reasons at
     * or above REASON_ATTACH (2, 5 and 6), never for 0 or 1.
     */
    public static final int REASON_DATACHANGED = 0;
    public static final int REASON_SCREEN_OFF = 1;
    public static final int REASON_ATTACH = 2;
    public static final int REASON_MSSI_CHANNEL_CHANGED = 5;
    public static final int REASON_GEAR_WEAR_ON = 6;

    /**
     * Incremental sync, run under the instance lock so it never overlaps dbReSync or another
     * dbSync on the same object. For each event it first handles newly read messages, then newly
     * added ones; after the loop it runs the sent, group SMS, deletion and reset passes in that
     * order.
     */
    public synchronized void dbSync(Context context, boolean bIsRead, int reason) {
        ArrayList<SANewMsgItem> newMsgItem;
        SAEvent event;
        int msgType;

        Log.d(TAG, "dbSync using Device = " + SASyncStateManager.isUsingDevice(context));

        boolean isAttached = SASyncStateManager.getAttachedState();
        // In latest-received mode, nothing at all is synced while the accessory is detached, not
        // even the local bookkeeping.
        if (!isAttached && (SAAccessoryConfig.getEnableLastestReceivedMsg())) {
            Log.d(TAG, "dbSync isAttached : " + isAttached);
            return;
        }

        // forceSync is false here, so whether data may be sent depends only on the stored sync
        // state and the reason.
        boolean dataChanged = SASyncStateManager.getSyncState(context, reason, false);
        int enableSync = SASyncStateManager.getEnableMessageNotification();
        boolean isHostAttached = SASyncStateManager.getAttachedState();
        boolean defaultApp = SAMessageDefaultChecker.getInstance(SAProvidersApp.getContext())
                .isDefaultSmsApp();

        // Accessories that report protocol version 3 also get unsynced read events, sent messages
        // and group SMS.
        boolean bIsWC1 = SASapNotificationCheckManager.getInstance()
                .isSupport("Messaging/ProtocolVer", 3);

        boolean enableSyncOption = false;
        boolean enableStatusSync = false;
        int enableMssiStatus = SASyncStateManager.MssiChannel.getMssiStatus();

        boolean alwaysMsgSync = SAAccessoryConfig.getEnableNewNotiSyncConcpet();

        boolean isBlockSync = SASyncStateManager.getBlockSyncUnderMdec();

        // Read-status sync needs an attached host, no block under MDEC and an MSSI status other
        // than MSSI_DISABLESYNC; it can send reads even when dataChanged is false.
        if ((isHostAttached) && (!isBlockSync)
                && (enableMssiStatus != SASyncStateManager.MssiChannel.MSSI_DISABLESYNC)) {
            enableStatusSync = true;
        }

        for (Iterator<SAEvent> it = mEventList.iterator(); it.hasNext();) {
            event = it.next();
            long lastReceivedId = -1;
            // lastReceivedId stays -1 unless latest-received mode is on, in which case the stored
            // per-type received id is passed to the queries.
            if (SAAccessoryConfig.getEnableLastestReceivedMsg()) {
                lastReceivedId = getLastSyncedRecvId(event);
            }
            long firstLaunchDate = getFirstLaunchDate(event);

            ArrayList<SAMsgItem> allUnreadMsg = event.getUnreadMsg(context, lastReceivedId,
                    firstLaunchDate);
            ArrayList<SAMsgItem> allUnreadEvents = event.getUnreadEvent(context, 0);
            ArrayList<SAMsgItem> unsyncedMsgEvents = event.getEvent(context, 2);

            ArrayList<SAMsgItem> readMsg;
            if (SAAccessoryConfig.getEnableLastestReceivedMsg()) {
                // In latest-received mode the found items are used directly; otherwise they pass
                // through getReadItem as a further filter.
                readMsg = event.findReadItem(allUnreadMsg, allUnreadEvents);
            } else {
                ArrayList<SAMsgItem> readMsgCandidate = event.findReadItem(allUnreadMsg,
                        allUnreadEvents);
                readMsg = event.getReadItem(readMsgCandidate);
            }

            // Items still listed as unsynced are left out of what is sent as read, but the full
            // readMsg is still marked read locally below.
            ArrayList<SAMsgItem> needSyncReadMsg = event.minus(readMsg, unsyncedMsgEvents);

            if ((readMsg != null) && (readMsg.size() > 0)) {
                if (dataChanged || enableStatusSync) {
                    updateReadItem(context, bIsRead, reason, event, needSyncReadMsg);
                }
                // Local read marking happens whenever read/delete sync is allowed, independent of
                // dataChanged and enableStatusSync.
                if (isEnableReadDeleteSync()) {
                    updateReadUnsyncedItem(context, event, readMsg, 1);
                }
            }

            if (defaultApp) {
                // enableSync and alwaysMsgSync do not change inside the loop, so this gives the
                // same value for every event; after the loop it equals defaultApp && (enableSync
                // == 0 || alwaysMsgSync), as long as mEventList is not empty.
                enableSyncOption = (enableSync == 0) || alwaysMsgSync;

                if (!enableSyncOption) {
                    Log.d(TAG, "do not save any new event on message noti off");
                    continue;
                }

                ArrayList<SAMsgItem> allMsgEvents = event.getEvent(context, 0);

                // Latest-received mode compares all received messages past the stored id, then
                // advances that id. updateRecvId sorts newMsgItem in place by descending id, so
                // the items below are sent newest first.
                if (SAAccessoryConfig.getEnableLastestReceivedMsg()) {
                    Log.d(TAG, "dbSync getLastSyncedRecvId = " + lastReceivedId);
                    ArrayList<SAMsgItem> allRecvMsg = event.getReceivedMsg(context,
                            lastReceivedId, firstLaunchDate);
                    ArrayList<SAMsgItem> addedMsg = event.findAddedItem(allRecvMsg, allMsgEvents);
                    newMsgItem = event.convertToNewMsgItem(addedMsg, 1);
                    updateRecvId(event, newMsgItem);
                } else {
                    ArrayList<SAMsgItem> addedMsg = event.findAddedItem(allUnreadMsg, allMsgEvents);
                    newMsgItem = event.convertToNewMsgItem(addedMsg, 1);
                }

                if ((newMsgItem != null) && (newMsgItem.size() > 0)) {
                    if (dataChanged) {
                        if (enableSyncOption) {
                            updateNewItem(context, event, newMsgItem, reason, bIsRead, true, 1);

                            // Unsynced read events are sent as item type 2 with bIsInsert false,
                            // so they are updated rather than inserted. They are then purged for
                            // DDM, or whenever deleted-message sync is off.
                            if (bIsWC1) {
                                ArrayList<SAMsgItem> unsyncedReadEvent = event
                                        .getUnsyncedReadEvent(context);
                                ArrayList<SANewMsgItem> unsyncedNewMsgItem = event
                                        .convertToNewMsgItem(unsyncedReadEvent, 2);
                                updateNewItem(context, event, unsyncedNewMsgItem, reason, true,
                                        false, 2);
                                if (event instanceof SADdmEvent
                                        || !SAAccessoryConfig.getEnableDeletedMsgSync()) {
                                    event.deleteEvents(context,
                                            unsyncedReadEvent);
                                }
                            }
                        } else {
                            updateNewItemDuringNotiOff(context, isHostAttached, event, newMsgItem);
                        }
                    } else if (enableSyncOption) {
                        updateNewItemDuringUnableToSync(context, reason, event, newMsgItem);
                    } else {
                        updateNewItemDuringNotiOff(context, isHostAttached, event, newMsgItem);
                    }
                }
            } else {
                Log.e(TAG, "ignore sync by default application settings.");
            }
        }

        // Sent messages are synced only for protocol version 3, with data changed and
        // notifications allowed; the id stored after each event is used as the starting point on
        // the next run.
        if ((bIsWC1) && (dataChanged) && (enableSyncOption)) {
            for (Iterator<SAEvent> it = mSentEventList.iterator(); it.hasNext();) {
                event = it.next();
                ArrayList<SAMsgItem> allSentMsg = event.getSentMsg(context, getLastSyncedId(event),
                        getFirstLaunchDate(event));
                ArrayList<SANewMsgItem> allSentNewMsgItem = event.convertToNewMsgItem(
                        allSentMsg, 3);
                updateNewItem(context, event, allSentNewMsgItem, reason, true, false, 3);
                updateId(event, allSentNewMsgItem);
            }

            syncGroupSMS(context, reason);
        }

        // Deletion sync reports and removes events whose messages are gone. Then deleteOldEvent
        // runs for every type from 0 to 8, including type 5, which syncDeletedMsg skips.
        if ((enableStatusSync) && (isEnableReadDeleteSync())
                && (SAAccessoryConfig.getEnableDeletedMsgSync())) {
            syncDeletedMsg(context);

            for (msgType = 0; msgType < 9; msgType++) {
                SAAccessoryDbHelper.deleteOldEvent(context, msgType);
            }
        }

        // After everything is sent, a mismatch between the stores makes the accessory receive a
        // ResetMsgReq.
        if (SAAccessoryConfig.getEnableResetMsg()) {
            boolean isChanged = isMsgDatabaseChanged(mContext);
            if (isChanged) {
                SASapServiceManager.getInstance().sendData(
                        new SAMessageNotiSyncModel.ResetMsgReq(true));
            }
        }
    }

    /**
     * Group SMS has its own stored id ("group_sms_id"), separate from "sms_id", and uses a fresh
     * SASmsEvent even when SMS was not supported at construction. Items are sent as type 3 and the
     * stored id advances to the highest id sent.
     */
    private void syncGroupSMS(Context context, int reason) {
        long lastSyncedId = getGroupSmsMsgId();

        SASmsEvent smsEvent = new SASmsEvent(context, 1);
        ArrayList<SAMsgItem> sentMsg = smsEvent.getSentSMSGroupMsg(context, lastSyncedId,
                getFirstLaunchDate(smsEvent));
        ArrayList<SANewMsgItem> sentNewMsgItem = smsEvent.convertToNewMsgItem(sentMsg, 3);
        updateNewItem(context, smsEvent, sentNewMsgItem, reason, true, false, 3);
        updateGroupSmsMsgId(sentNewMsgItem);
    }

    /**
     * Full resend run under the instance lock. Unlike dbSync, it stops early unless the sync state
     * (with forceSync) allows it, and it resends unsynced and sent items whatever the notification
     * setting. It sends NotifyReSyncDone when a run finishes for attach, for an MSSI channel
     * change, or for the first time since the last failed attach.
     */
    public synchronized void dbReSync(Context context, boolean bIsRead, int reason,
            boolean forceSync) {
        ArrayList<SANewMsgItem> newMsgItem;
        SAEvent event;

        Log.d(TAG, "dbReSync");

        boolean dataChanged = SASyncStateManager
                .getSyncState(context, reason, forceSync);
        if (!dataChanged) {
            Log.e(TAG, "dbReSync : not sync status ignore Re-Sync");
            // A refused attach clears sDbSyncDone, so the next successful dbReSync for any reason
            // sends NotifyReSyncDone.
            if (REASON_ATTACH == reason) {
                sDbSyncDone = false;
            }
            return;
        }

        boolean defaultApp = SAMessageDefaultChecker.getInstance(SAProvidersApp.getContext())
                .isDefaultSmsApp();
        int enableSync = SASyncStateManager.getEnableMessageNotification();

        boolean bIsWC1 = SASapNotificationCheckManager.getInstance()
                .isSupport("Messaging/ProtocolVer", 3);

        boolean alwaysMsgSync = SAAccessoryConfig.getEnableNewNotiSyncConcpet();

        for (Iterator<SAEvent> it = mEventList.iterator(); it.hasNext();) {
            event = it.next();
            long last_date = getFirstLaunchDate(event);

            // Unsynced read events go out first, before the read and new-item passes, and are
            // purged for DDM or when deleted-message sync is off.
            if (bIsWC1) {
                ArrayList<SAMsgItem> unsyncedReadEvent = event.getUnsyncedReadEvent(context);
                ArrayList<SANewMsgItem> unsyncedNewMsgItem = event.convertToNewMsgItem(
                        unsyncedReadEvent, 2);
                updateNewItem(context, event, unsyncedNewMsgItem, reason, true, false, 2);
                if (event instanceof SADdmEvent
                        || !SAAccessoryConfig.getEnableDeletedMsgSync()) {
                    event.deleteEvents(context, unsyncedReadEvent);
                }
            }

            long lastReceivedId = -1;
            if (SAAccessoryConfig.getEnableLastestReceivedMsg()) {
                lastReceivedId = getLastSyncedRecvId(event);
            }

            ArrayList<SAMsgItem> allUnreadMsg = event.getUnreadMsg(context, lastReceivedId,
                    last_date);
            ArrayList<SAMsgItem> allUnreadEvents = event.getUnreadEvent(context, 1);

            ArrayList<SAMsgItem> readMsg;
            if (SAAccessoryConfig.getEnableLastestReceivedMsg()) {
                readMsg = event.findReadItem(allUnreadMsg, allUnreadEvents);
            } else {
                ArrayList<SAMsgItem> readMsgCandidate = event.findReadItem(allUnreadMsg,
                        allUnreadEvents);
                readMsg = event.getReadItem(readMsgCandidate);
            }

            // The full readMsg list is sent here, without the unsynced-item exclusion and status
            // gates dbSync applies; updateReadItem still applies its own reason checks.
            updateReadItem(context, bIsRead, reason, event, readMsg);
            updateReadUnsyncedItem(context, event, readMsg, 1);

            // Events recorded but never delivered are resent with bIsInsert false, so the existing
            // records are updated rather than duplicated.
            ArrayList<SAMsgItem> unsyncMsg = event.getEvent(context, 2);
            newMsgItem = event.convertToNewMsgItem(unsyncMsg, 1);
            updateNewItem(context, event, newMsgItem, reason, bIsRead, false, 1);

            if (bIsWC1) {
                // Sent-message sync is limited to the four kinds that have a stored sent id; the
                // stored id then moves to the highest id sent.
                if ((event instanceof SASmsEvent) || (event instanceof SAMmsEvent)
                        || (event instanceof SAChatEvent) || (event instanceof SAFtEvent)) {
                    ArrayList<SAMsgItem> allSentMsg = event.getSentMsg(context,
                            getLastSyncedId(event), last_date);
                    ArrayList<SANewMsgItem> allSentNewMsgItem = event.convertToNewMsgItem(
                            allSentMsg, 3);
                    updateNewItem(context, event, allSentNewMsgItem, reason, true, false, 3);
                    updateId(event, allSentNewMsgItem);
                }

                if (event instanceof SASmsEvent) {
                    syncGroupSMS(context, reason);
                }
            }

            if (defaultApp) {
                ArrayList<SAMsgItem> allMsgEvents = event.getEvent(context, 0);

                ArrayList<SANewMsgItem> newAddedMsgItem;
                if (SAAccessoryConfig.getEnableLastestReceivedMsg()) {
                    ArrayList<SAMsgItem> allRecvMsg = event.getReceivedMsg(context,
                            lastReceivedId, last_date);
                    ArrayList<SAMsgItem> addedMsg = event.findAddedItem(allRecvMsg,
                            allMsgEvents);
                    newAddedMsgItem = event.convertToNewMsgItem(addedMsg, 1);
                    // The stored received id advances here even when the notification check below
                    // keeps the items from being sent.
                    updateRecvId(event, newAddedMsgItem);
                } else {
                    ArrayList<SAMsgItem> addedMsg = event.findAddedItem(allUnreadMsg,
                            allMsgEvents);
                    newAddedMsgItem = event.convertToNewMsgItem(addedMsg, 1);
                }

                // New items are sent with bIsRead false and inserted only while notifications are
                // on (enableSync == 0) or alwaysMsgSync is set.
                if ((enableSync == 0) || alwaysMsgSync) {
                    updateNewItem(context, event, newAddedMsgItem, reason, false, true, 1);
                }
            }

            // Without deleted-message sync, events already synced as read are no longer needed and
            // are purged for each event.
            if ((bIsWC1) && (!SAAccessoryConfig.getEnableDeletedMsgSync())) {
                ArrayList<SAMsgItem> toDeleteMsg = event.getSyncedReadEvent(context);
                event.deleteEvents(context, toDeleteMsg);
            }
        }

        if ((SAAccessoryConfig.getEnableDeletedMsgSync()) && (isEnableReadDeleteSync())) {
            syncDeletedMsg(context);

            for (int msgType = 0; msgType < 9; msgType++) {
                SAAccessoryDbHelper.deleteOldEvent(context, msgType);
            }
        }

        if ((REASON_ATTACH == reason) || (REASON_MSSI_CHANNEL_CHANGED == reason)
                || (!sDbSyncDone)) {
            sDbSyncDone = true;
            SASapServiceManager.getInstance().sendData(new SAMessageNotiSyncModel.NotifyReSyncDone(true));
        }

        // Only reasons 2, 5 and 6 trigger the reset check; the data-changed and screen-off reasons
        // skip it.
        if (SAAccessoryConfig.getEnableResetMsg() && (reason >= REASON_ATTACH)) {
            boolean isChanged = isMsgDatabaseChanged(mContext);
            if (isChanged) {
                SASapServiceManager.getInstance().sendData(
                        new SAMessageNotiSyncModel.ResetMsgReq(true));
            }
        }
    }

    /**
     * Builds one DeletedMessageListInd for all types and sends it once at the end, and only if it
     * holds at least one list. Type 5 (the value passed to the DDM constructor) is never checked.
     */
    private void syncDeletedMsg(Context context) {
        ArrayList<Long> allMsgEventsIds;
        ArrayList<Long> allMsgIds;
        SAMessageNotiSyncModel.DeletedMessageListInd deletedListInd = new SAMessageNotiSyncModel.DeletedMessageListInd();

        for (int msgType = 0; msgType < 9; msgType++) {
            if (msgType == 5) {
                continue;
            }

            allMsgEventsIds = SAAccessoryDbHelper.getAllEvent(context, msgType);
            if (allMsgEventsIds == null || allMsgEventsIds.size() <= 0) {
                continue;
            }

            // Asks the message store which of the recorded ids still exist; the difference gives
            // the deleted ids.
            allMsgIds = SAMsgDbHelper.getAllMsgByIds(context, msgType, allMsgEventsIds);
            ArrayList<Long> deletedIds = findDeletedItem(msgType, allMsgIds,
                    allMsgEventsIds);

            if ((deletedIds == null) || (deletedIds.size() <= 0)) {
                continue;
            }

            Log.d(TAG, "msgType : " + msgType + ", deleteIds size : " + deletedIds.size());

            long[] longValues = new long[deletedIds.size()];
            for (int i = 0; i < deletedIds.size(); i++) {
                longValues[i] = deletedIds.get(i).longValue();
            }

            // Each list is tagged with SAEventType.NAME[msgType]. The matching accessory events
            // are removed right away, so the same ids are not reported again on the next run.
            SAMessageNotiSyncModel.DeletedList list = new SAMessageNotiSyncModel.DeletedList(SAEventType.NAME[msgType],
                    longValues);
            deletedListInd.setDeletedMessageList(list);
            SAAccessoryDbHelper.deleteEventByMsgId(context, msgType, deletedIds);
        }

        int cnt = deletedListInd.getDeleteMessageListSize();
        if (cnt > 0) {
            deletedListInd.setDeletedListCnt(cnt);
            SASapServiceManager.getInstance()
                    .sendData(deletedListInd);
        }
    }

    // Returns the event ids that no longer exist in the message store.
    public ArrayList<Long> findDeletedItem(int msgType, ArrayList<Long> allMsg,
            ArrayList<Long> allEvents) {
        // If allMsg is null, the whole allEvents list is returned, so every recorded id counts as
        // deleted. If allEvents is null while allMsg is not, the result is null.
        ArrayList<Long> deletedItem = allEvents;

        if (allMsg != null) {
            if (allEvents == null) {
                deletedItem = null;
            } else {
                // Equal sizes are treated as "nothing deleted" without comparing the contents.
                if (allMsg.size() == allEvents.size()) {
                    Log.v(TAG, "findDeletedItem same count, msgType : " + msgType);
                    deletedItem = null;
                } else {
                    // Works on a clone so the caller's allEvents is not changed, then removes the
                    // first match of each id still in the store. Example: events [10, 11, 12] and
                    // messages [10, 12] leave [11].
                    deletedItem = (ArrayList<Long>) allEvents.clone();
                    for (int i = 0; i < allMsg.size(); i++) {
                        long id = allMsg.get(i);

                        for (int j = 0; j < deletedItem.size(); j++) {
                            if (deletedItem.get(j) == id) {
                                deletedItem.remove(j);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return deletedItem;
    }

    private void updateNewItemDuringUnableToSync(Context context, int reason,
            SAEvent event, ArrayList<SANewMsgItem> newMsgItem) {
        if ((newMsgItem != null) && (newMsgItem.size() > 0)) {
            Log.d(TAG, "updateNewItemDuringUnableToSync count = " + newMsgItem.size());

            // While attached, DDM items are only sent, and only if the gear-wear state is true,
            // never stored. CMAS items are stored with the flag true and sent. Everything else,
            // including anything arriving while detached, is only stored with the flag false.
            if ((SASyncStateManager.getAttachedState()) && (event instanceof SADdmEvent)) {
                if (SASyncStateManager.getGearWearState(context)) {
                    event.sendAddedItem(context, newMsgItem, false, reason, 0, 0);
                } else {
                    Log.d(TAG, "updateNewItemDuringUnableToSync() gearWear is false");
                }
            } else if ((SASyncStateManager.getAttachedState()) && (event instanceof SACmasEvent)) {
                event.insertEvents(context, newMsgItem, true);
                event.sendAddedItem(context, newMsgItem, false, reason, -1, -1);
            } else {
                event.insertEvents(context, newMsgItem, false);
            }
        }
    }

    private void updateReadUnsyncedItem(Context context, SAEvent event,
            ArrayList<SAMsgItem> msgItem, int read) {
        if ((msgItem != null) && (msgItem.size() > 0)) {
            // The read argument is passed straight to the event's updateEvent; empty or null lists
            // cause no call.
            event.updateEvent(context, msgItem, read);
        }
    }

    private void updateNewItemDuringNotiOff(Context context, boolean isAttached, SAEvent event,
            ArrayList<SANewMsgItem> newMsgItem) {
        if ((newMsgItem != null) && (newMsgItem.size() > 0)) {
            boolean isDisconnected = SASyncStateManager.isDisconnected(context);
            Log.d(TAG, "updateNewItemDuringNotiOff - attachState = " + isAttached
                    + " isDisconnected = " + isDisconnected);
            // Items are stored with the flag true only while attached and not disconnected; in
            // every other case the flag is false.
            if (isAttached) {
                if (isDisconnected) {
                    event.insertEvents(context, newMsgItem, false);
                } else {
                    event.insertEvents(context, newMsgItem, true);
                }
            } else {
                event.insertEvents(context, newMsgItem, false);
            }
        }
    }

    private void updateReadItem(Context context, boolean bIsRead, int reason,
            SAEvent event, ArrayList<SAMsgItem> readMsg) {
        if ((readMsg != null) && (readMsg.size() > 0)) {
            // MMS and FT have their own handling because their notifications can be deleted before
            // being read. Other kinds send the read list only for attach, for an MSSI channel
            // change, or while read/delete sync is allowed.
            if (event instanceof SAMmsEvent) {
                checkMmsNotiMsg(context, bIsRead, reason, event, readMsg);
            } else if (event instanceof SAFtEvent) {
                checkFtMsg(context, bIsRead, reason, event, readMsg);
            } else {
                if ((reason == REASON_ATTACH)
                        || (reason == REASON_MSSI_CHANNEL_CHANGED)
                        || (isEnableReadDeleteSync())) {
                    event.sendReadItem(readMsg, bIsRead, reason);
                    // Read events are kept while deleted-message sync is on and purged otherwise.
                    if (!SAAccessoryConfig.getEnableDeletedMsgSync()) {
                        event.deleteEvents(context, readMsg);
                    }
                }
            }
        }
    }

    private void sendImage(ArrayList<SANewMsgItem> newMsgItem) {
        // Each item with an image URI gets its own background resize task; null items and items
        // without a URI are skipped with a log line.
        if (newMsgItem != null) {
            Iterator<SANewMsgItem> msgItems = newMsgItem.iterator();
            while (msgItems.hasNext()) {
                SANewMsgItem msgItem = msgItems.next();
                if (msgItem == null) {
                    Log.d(TAG, "sendImage() msgItem is null");
                    continue;
                }
                if (msgItem.mImageUri != null) {
                    doResizingAndSendPicture(msgItem.mMsgId, msgItem.mImageName, msgItem.mImageUri);
                } else {
                    Log.d(TAG, "sendImage() msgItem.mImageUri is null");
                }
            }
        }
    }

    private void checkMmsNotiMsg(Context context, boolean bIsRead, int reason,
            SAEvent event, ArrayList<SAMsgItem> readMsg) {
        ArrayList<SAMsgItem> mmsNoti, deletedNoti;
        ArrayList<SAMsgItem> mustDeleteItem;
        ArrayList<SAMsgItem> readMmsNoti;
        ArrayList<SAMsgItem> readId;

        // The MMS notifications in readMsg are split into deleted ones, which are reported through
        // sendDeletedItem whatever the reason, and the rest. The read list sent excludes the
        // deleted notifications.
        mmsNoti = event.getMmsNoti(readMsg);
        deletedNoti = event.getDeletedMmsNoti(mmsNoti);

        readMmsNoti = event.minus(mmsNoti, deletedNoti);

        readId = event.minus(readMsg, deletedNoti);

        if ((reason == REASON_ATTACH) || (reason == REASON_MSSI_CHANNEL_CHANGED)
                || (isEnableReadDeleteSync())) {
            event.sendReadItem(readId, bIsRead, reason);
        }

        event.sendDeletedItem(deletedNoti, bIsRead, reason);

        // The items whose events are purged are readMsg without the surviving read notifications;
        // those notifications are instead updated in place by updateEvent.
        mustDeleteItem = event.minus(readMsg, readMmsNoti);

        if ((reason == REASON_ATTACH) || (reason == REASON_MSSI_CHANNEL_CHANGED)
                || (isEnableReadDeleteSync())) {
            event.updateEvent(context, readMmsNoti, true, true);

            if (!SAAccessoryConfig.getEnableDeletedMsgSync()) {
                event.deleteEvents(context, mustDeleteItem);
            }
        }
    }

    private void checkFtMsg(Context context, boolean bIsRead, int reason,
            SAEvent event, ArrayList<SAMsgItem> readMsg) {
        ArrayList<SAMsgItem> ftNoti, deletedNoti;
        ArrayList<SAMsgItem> mustDeleteItem;
        ArrayList<SAMsgItem> readFtNoti, alreadyReadNoti, notAlreadyRead;
        ArrayList<SAMsgItem> readId;

        // Same split as checkMmsNotiMsg, but FT reads and deletions are sent for every reason.
        // Notifications already recorded as read by getReadNotiEvent are not sent as read again.
        ftNoti = event.getFtNoti(readMsg);

        deletedNoti = event.getDeletedFtNoti(ftNoti);
        readFtNoti = event.minus(ftNoti, deletedNoti);
        readId = event.minus(readMsg, deletedNoti);

        alreadyReadNoti = event.getReadNotiEvent(context);
        notAlreadyRead = event.minus(readId, alreadyReadNoti);
        event.sendReadItem(notAlreadyRead, bIsRead, reason);

        event.sendDeletedItem(deletedNoti, bIsRead, reason);

        mustDeleteItem = event.minus(readMsg, readFtNoti);

        event.updateEvent(context, readFtNoti, true, true);

        if (!SAAccessoryConfig.getEnableDeletedMsgSync()) {
            event.deleteEvents(context, mustDeleteItem);
        }
    }

    /**
     * DDM items are always sent with bIsRead false and 0, 0 and are never recorded locally. Other
     * items are sent first and then recorded: inserted when bIsInsert is true, updated otherwise.
     * Item type 3, used in this file for sent messages, is inserted only when deleted-message sync
     * is on.
     */
    private void updateNewItem(Context context, SAEvent event,
            ArrayList<SANewMsgItem> newMsgItem, int reason, boolean bIsRead,
            boolean bIsInsert, int msgItemType) {
        if ((newMsgItem != null) && (newMsgItem.size() > 0)) {
            boolean bIsPonte = SASapNotificationCheckManager.getInstance()
                    .isSupport("Messaging/ProtocolVer", 2);
            Log.d(TAG, "bIsPonte = " + bIsPonte);

            if (event instanceof SADdmEvent) {
                event.sendAddedItem(context, newMsgItem, false, reason, 0, 0);
            } else {
                event.sendAddedItem(context, newMsgItem, bIsRead, reason, -1, -1);
                if (msgItemType != 3) {
                    if (bIsInsert) {
                        event.insertEvents(context, newMsgItem, true);
                    } else {
                        event.updateEvent(context, newMsgItem, true);
                    }
                } else if (SAAccessoryConfig.getEnableDeletedMsgSync()) {
                    event.insertEvents(context, newMsgItem, true);
                }
                // MMS images are pushed separately only to accessories that do not report protocol
                // version 2.
                if ((!bIsPonte) && (event instanceof SAMmsEvent)) {
                    sendImage(newMsgItem);
                }
            }
        }
    }

    /**
     * The resize runs as a task queued on SATaskStack, not on the caller's thread.
     */
    private void doResizingAndSendPicture(final long msgId, final String name, final Uri uri) {
        SATaskStack taskStack = SATaskStack.getInstance();
        taskStack.addTask(new Runnable() {

            @Override
            public void run() {
                byte[] image = null;
                int size = 0;
                SAUriImage uriImage;

                Log.d(TAG, "uri = " + uri + " path = " + name);

                try {
                    uriImage = new SAUriImage(mContext, uri);
                    size = uriImage.initMediaSize(uri);
                    Log.d(TAG, "size = " + size);
                    Log.d(TAG, "*****processing resizing async task*****");
                    // Passes 320, 320 and 100 * 1024 = 102400 to the resizer; a null result
                    // returns without sending anything.
                    image = uriImage.getResizedImageData(320, 320, 100 * 1024, uri, mContext);
                    if (image == null) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "****resizing failed****");
                    // If resizing throws, a syncResizedImage with the same id and name but null
                    // data is sent.
                    SASapServiceManager.getInstance()
                            .sendData(new SAMessageNotiSyncModel.syncResizedImage(msgId, name, null));
                    return;
                }
                SASapServiceManager.getInstance()
                        .sendData(new SAMessageNotiSyncModel.syncResizedImage(msgId, name, image));
            }
        });
    }

    /**
     * Each kind has its own received-id key, defaulting to 0; DDM and any other kind always get 0.
     */
    private long getLastSyncedRecvId(SAEvent event) {
        Context context = mContext.getApplicationContext();
        SharedPreferences sPref = context.getSharedPreferences(ACCESSORY_PREFERENCES,
                Context.MODE_PRIVATE);

        long id = 0;

        if (event instanceof SASmsEvent) {
            id = sPref.getLong("recv_sms_id", 0);
        } else if (event instanceof SAMmsEvent) {
            id = sPref.getLong("recv_mms_id", 0);
        } else if (event instanceof SAWapEvent) {
            id = sPref.getLong("recv_wap_id", 0);
        } else if (event instanceof SACmasEvent) {
            id = sPref.getLong("recv_cmas_id", 0);
        } else if (event instanceof SACbEvent) {
            id = sPref.getLong("recv_cb_id", 0);
        } else if (event instanceof SAChatEvent) {
            id = sPref.getLong("recv_chat_id", 0);
        } else if (event instanceof SAFtEvent) {
            id = sPref.getLong("recv_ft_id", 0);
        } else {
            Log.d(TAG, "pass getLastSyncedRecvId");
        }

        Log.d(TAG, "type = " + SAEventType.NAME[event.getType()] + " Last synced received Id = "
                + id);

        return id;
    }

    private long getLastSyncedId(SAEvent event) {
        Context context = mContext.getApplicationContext();
        SharedPreferences sPref = context.getSharedPreferences(ACCESSORY_PREFERENCES,
                Context.MODE_PRIVATE);

        long id;

        // Any event other than SMS, MMS or chat reads "ft_id", which matches the four kinds in
        // mSentEventList.
        if (event instanceof SASmsEvent) {
            id = sPref.getLong("sms_id", 0);
        } else if (event instanceof SAMmsEvent) {
            id = sPref.getLong("mms_id", 0);
        } else if (event instanceof SAChatEvent) {
            id = sPref.getLong("chat_id", 0);
        } else {
            id = sPref.getLong("ft_id", 0);
        }

        Log.d(TAG, "type = " + SAEventType.NAME[event.getType()] + " Last synced Id = " + id);

        return id;
    }

    private long getFirstLaunchDate(SAEvent event) {
        long date;

        Context context = mContext.getApplicationContext();
        SharedPreferences sPref = context.getSharedPreferences(ACCESSORY_PREFERENCES,
                Context.MODE_PRIVATE);

        // Every kind reads the same "sms_date" value, defaulting to 0.
        date = sPref.getLong("sms_date", 0);

        // MMS dates are kept in seconds
        if (event instanceof SAMmsEvent) {
            // Example: a stored 5000 becomes 5 for MMS and stays 5000 for other kinds.
            date /= 1000;
        }

        Log.d(TAG, "type = " + SAEventType.NAME[event.getType()] + " first launch date = " + date);

        return date;
    }

    /**
     * Sorts by mMsgId in descending order, so after sorting, element 0 holds the highest id.
     * Example: 3, 7, 5 becomes 7, 5, 3.
     */
    private static Comparator<SANewMsgItem> sMsgIdComparatorDESC = new Comparator<SANewMsgItem>() {
        @Override
        public int compare(SANewMsgItem item1, SANewMsgItem item2) {
            return Long.compare(item2.mMsgId, item1.mMsgId);
        }
    };

    private void updateId(SAEvent event, ArrayList<SANewMsgItem> items) {
        if ((items != null) && (items.size() != 0)) {
            Context context = mContext.getApplicationContext();
            SharedPreferences sPref = context.getSharedPreferences(ACCESSORY_PREFERENCES,
                    Context.MODE_PRIVATE);

            // Sorts the caller's list in place, so its order stays changed after this returns; the
            // highest id becomes the new stored sent id.
            Collections.sort(items, sMsgIdComparatorDESC);

            long id = items.get(0).mMsgId;

            Log.d(TAG, "type = " + SAEventType.NAME[event.getType()] + " updateId id = " + id);

            SharedPreferences.Editor editor = sPref.edit();

            if (event instanceof SASmsEvent) {
                editor.putLong("sms_id", id);
            } else if (event instanceof SAMmsEvent) {
                editor.putLong("mms_id", id);
            } else if (event instanceof SAChatEvent) {
                editor.putLong("chat_id", id);
            } else {
                editor.putLong("ft_id", id);
            }
            // commit writes synchronously, so the next run reads the new id even if the process
            // stops soon after.
            editor.commit();
        } else {
            Log.d(TAG, "type = " + SAEventType.NAME[event.getType()]
                    + " ignore updateDate, item size is 0");
        }
    }

    private void updateRecvId(SAEvent event, ArrayList<SANewMsgItem> items) {
        if ((items != null) && (items.size() != 0)) {
            Context context = mContext.getApplicationContext();
            SharedPreferences sPref = context.getSharedPreferences(ACCESSORY_PREFERENCES,
                    Context.MODE_PRIVATE);

            // Keeps the highest id in the batch as the new received id for the event's kind; DDM
            // and other kinds still get the list sorted, but nothing is stored before commit.
            Collections.sort(items, sMsgIdComparatorDESC);

            long id = items.get(0).mMsgId;

            Log.d(TAG, "type = " + SAEventType.NAME[event.getType()] + " updateRecvId id = " + id);

            SharedPreferences.Editor editor = sPref.edit();

            if (event instanceof SASmsEvent) {
                editor.putLong("recv_sms_id", id);
            } else if (event instanceof SAMmsEvent) {
                editor.putLong("recv_mms_id", id);
            } else if (event instanceof SAWapEvent) {
                editor.putLong("recv_wap_id", id);
            } else if (event instanceof SACmasEvent) {
                editor.putLong("recv_cmas_id", id);
            } else if (event instanceof SACbEvent) {
                editor.putLong("recv_cb_id", id);
            } else if (event instanceof SAChatEvent) {
                editor.putLong("recv_chat_id", id);
            } else if (event instanceof SAFtEvent) {
                editor.putLong("recv_ft_id", id);
            } else {
                Log.d(TAG, "pass update PREF_RECV ID");
            }
            editor.commit();
        } else {
            Log.d(TAG, "type = " + SAEventType.NAME[event.getType()]
                    + " ignore updateRecvId, item size is 0");
        }
    }

    private long getGroupSmsMsgId() {
        Context context = mContext.getApplicationContext();
        SharedPreferences sPref = context.getSharedPreferences(ACCESSORY_PREFERENCES,
                Context.MODE_PRIVATE);

        // Defaults to 0 when no group SMS has been synced yet.
        long id = sPref.getLong("group_sms_id", 0);

        Log.d(TAG, "getGroupSmsMsgId = " + id);

        return id;
    }

    private void updateGroupSmsMsgId(ArrayList<SANewMsgItem> items) {
        if ((items != null) && (items.size() != 0)) {
            Context context = mContext.getApplicationContext();
            SharedPreferences sPref = context.getSharedPreferences(ACCESSORY_PREFERENCES,
                    Context.MODE_PRIVATE);

            // Stores the highest id among the group messages just sent; an empty or null list
            // leaves the stored id as it was.
            Collections.sort(items, sMsgIdComparatorDESC);
            long id = items.get(0).mMsgId;

            Log.d(TAG, "updateGroupSmsMsgId updateId id = " + id);

            SharedPreferences.Editor editor = sPref.edit();
            editor.putLong("group_sms_id", id);
            editor.commit();
        } else {
            Log.d(TAG, "updateGroupSmsMsgId ignore updateDate, item size is 0");
        }
    }
}
