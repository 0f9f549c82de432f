/*
 * Holds the shared logic for one message type's sync events: picking provider queries, diffing
 * results against stored event rows and sending notification, read and delete payloads. The
 * constructor reads per-type selections and projections from the SAEventType tables, indexed by
 * mType. The query methods load SAMsgItem lists from the message provider or the accessory event
 * database. minus, findReadItem and findAddedItem compare those lists by mTokenId.
 * convertToNewMsgItem turns items into SANewMsgItem through the abstract hooks that subclasses
 * supply. sendAddedItem batches the converted items into AlertNotificationItemMessage payloads and
 * hands them to SASapServiceManager.
 */
package com.samsung.accessory.saproviders.samessage.event;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.saproviders.SAProvidersApp;
import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.SASyncStateManager;
import com.samsung.accessory.saproviders.samessage.SAUriImage;
import com.samsung.accessory.saproviders.samessage.data.SASendMessageInfo;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel.AlertNotificationItemList;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel.AlertNotificationItemMessage;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel.AttachmentList;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel.NotiDeleteUpdate;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel.NotificationCheckedMessage;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel.NotificationCheckedParam;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel.PhoneNumberList;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel.SlideList;
import com.samsung.accessory.saproviders.samessage.db.SAAccessoryDbHelper;
import com.samsung.accessory.saproviders.samessage.db.SAMsgDbHelper;
import com.samsung.accessory.saproviders.samessage.sync.SAAddressCache;
import com.samsung.accessory.saproviders.samessage.sync.SASapServiceManager;
import com.samsung.accessory.saproviders.samessage.utils.SAContact;
import com.samsung.accessory.saproviders.samessage.utils.SAMessageDefaultChecker;
import com.samsung.accessory.saproviders.samessage.utils.SAMessagePreference;
import com.samsung.accessory.saproviders.samessage.utils.SAMiniMsgUtils;
import com.samsung.accessory.saproviders.samessage.utils.SATelephonyDbUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses supply isSupport and the two getNewMsgItem hooks. Everything else uses the type index
 * given to the constructor, which must be a valid index into every SAEventType table it reads.
 */
public abstract class SAEvent
{
    private static final String TAG                = "GM/Event";

    /**
     * Event kinds passed to addTypeToId and convertToNewMsgItemByMDC to tag items with how they
     * were found.
     */
    public static final int     NEW_MSG            = 1;
    public static final int     READ_MSG           = 2;
    public static final int     SENT_MSG           = 3;

    /**
     * Batch sizes in sendAddedItem. The SMS path sends one batch of up to 300 items. The MMS path
     * sends batches of 10 and stops after 10 batches, so it sends at most 100 items per call.
     */
    public final static int     SMS_MAX_SYNC_LIMIT = 300;
    public final static int     MMS_MAX_SYNC_LIMIT = 10;
    public final static int     MMS_MAX_LOOP_LIMIT = 10;

    /**
     * Byte threshold for doImageResizing: 50 * 1024 = 51200. Larger images are resized and smaller
     * ones are sent as is.
     */
    private static final int    MAX_FILE_SIZE      = 50 * 1024;
    
    public static final long INTEGER_CHAT_OFFSET = 0x3FFFFFFFL;

    /**
     * Bit flags combined into the per-SIM notification status. Vibrate is bit 1 and sound is bit
     * 2, so both together give 3. MUTE (0) means neither flag is set, and NONE (-1) means
     * notifications are off.
     */
    private static final int    NOTI_STATUS_DEFAULT_VIBRATE = 1;
    private static final int    NOTI_STATUS_DEFAULT_SOUND = 2;
    private static final int    NOTI_STATUS_MUTE = 0;
    private static final int    NOTI_STATUS_NONE = -1;

    /**
     * Address text that getEachItemFromAddedList replaces with an empty number, compared
     * case-insensitively.
     */
    public static final String UNKNOWN_SENDER = "Unknown address";

    /**
     * mType indexes every SAEventType table. mTypeToken is compared with "chat/", "ft/", "mms/"
     * and "sms/" when choosing creator filters.
     */
    protected final int         mType;
    protected final String      mTypeToken;
    protected final Uri         mUri;
    /**
     * Type name that getEachItemFromAddedList compares with "chat", "ft", "mms" and "sms". It is
     * also the package field of every read and delete payload.
     */
    protected String            mPackage;

    /**
     * mSelection and mUnreadSelection are both the plain selection unless the
     * latest-received-message option is on; in that case they come from the SELECTION2 and
     * UNREAD_SELECTION tables.
     */
    protected final String      mSelection;
    protected final String      mUnreadSelection;
    protected final String      mReadSelection;
    /**
     * Base where-clauses for received and sent queries. getReceivedMsg and getSentMsg copy them
     * into a builder before appending filters, so these fields are never changed.
     */
    protected String            mRecvSelection;
    protected String            mSentSelection;
    /**
     * mIdProjection is the column list for every provider query here. mWholeProjection is the full
     * list, widened with the SIM columns when they exist.
     */
    protected final String[]    mIdProjection;
    protected String[]          mWholeProjection;

    protected final Context     mContext;

    public int getType()
    {
        return mType;
    }

    /**
     * Builds the per-type query state. The projection depends on which SIM columns the provider
     * table reports for this type.
     */
    public SAEvent(Context context, int type)
    {
        mContext = context;
        mType = type;
        mTypeToken = SAEventType.TOKEN[mType];
        mUri = SAEventType.URI[mType];
        // With the option on, getUnreadMsg adds a date bound and passes lastId. With it off, both
        // selections fall back to the same plain clause.
        if (SAAccessoryConfig.getEnableLastestReceivedMsg()) {
            mSelection = SAEventType.SELECTION2[mType];
            mUnreadSelection = SAEventType.UNREAD_SELECTION[mType];
        } else {
            mSelection = SAEventType.SELECTION[mType];
            mUnreadSelection = SAEventType.SELECTION[mType];
        }
        mReadSelection = SAEventType.READ_SELECTION[mType];
        mRecvSelection = SAEventType.RECEIVED_SELECTION[mType];
        mSentSelection = SAEventType.SENT_SELECTION[mType];
        mIdProjection = SAEventType.ID_PROJECTION[mType];
        // This fill call has to come before the two getExist checks below, because those checks
        // read what it records for this type.
        SAAccessoryConfig.fillExistSimSlotByMessageType(context, mType);
        // sim_slot and sim_imsi are added only when both columns exist. If only one exists, the
        // plain projection is used, so queries never name a missing column.
        if (SAAccessoryConfig.getExistSimSlotColumn(mType) &&
                SAAccessoryConfig.getExistSimImsiColumn(mType)) {
            List<String> listForMultiSim = new ArrayList<String>(Arrays.asList(SAEventType.WHOLE_PROJECTION[mType]));
            listForMultiSim.add("sim_slot");
            listForMultiSim.add("sim_imsi");
            mWholeProjection = listForMultiSim.toArray(new String[listForMultiSim.size()]);
        } else {
            mWholeProjection = SAEventType.WHOLE_PROJECTION[mType];
        }
        mPackage = SAEventType.NAME[mType];
    }

    /**
     * Builds one notification entry per added message and sends them in batches. It returns the
     * ids of the messages placed into a batch. The result is null when sync is blocked or the list
     * is null or empty. The two notification-status ints are computed once and reused for every
     * batch.
     */
    public ArrayList<Long> sendAddedItem(Context context, ArrayList<SANewMsgItem> addedMsgList, boolean acquainted,
        int syncReason, int DDMeventtype, int DDMeventvalue)
    {
        ArrayList<Long> rst = null;

        // While the sync-state manager blocks sync, nothing is sent and null is returned, the same
        // as for an empty list.
        if (SASyncStateManager.getBlockSyncUnderMdec()) {
            return rst;
        }

        if (addedMsgList == null || addedMsgList.size() <= 0)
            return rst;

        ArrayList<AlertNotificationItemList> newItem = new ArrayList<AlertNotificationItemList>();
        rst = new ArrayList<Long>();

        // Read only for the log lines below. The per-item retrieving flag is computed again inside
        // getEachItemFromAddedList.
        boolean autoRetreive = SAMessagePreference.getAutoRetreive(context);
        boolean notiStatus = true;
        boolean vibrateStatus = true;
        String ringtoneValue = "sound";
        int soundSimStatus = NOTI_STATUS_MUTE;
        int soundSim2Status = NOTI_STATUS_MUTE;

        // The defaults are notifications on, vibrate on and a non-empty ringtone, so the status
        // becomes 3 unless the default-app check passes and preferences say otherwise. Only a DDM
        // event on a device that passes the isOverPeaceDevice check reads the separate info
        // preferences.
        if (SAMessageDefaultChecker.getInstance(SAProvidersApp.getContext())
            .isSamsungMessageDefault()) {
            if (SAAccessoryConfig.isOverPeaceDevice() && (this instanceof SADdmEvent)) {
                notiStatus = SAMessagePreference.getInfoNotificationStatus(context);
                vibrateStatus = SAMessagePreference.getInfoVibrateStatus(context);
                ringtoneValue = SAMessagePreference.getInfoRingtoneValue(context);
            }
            else {
                notiStatus = SAMessagePreference.getNotificationStatus(context);
                vibrateStatus = SAMessagePreference.getVibrateStatus(context);
                ringtoneValue = SAMessagePreference.getRingtoneValue(context);
            }
        }

        // Example: with notifications on, ringtone "sound" and vibrate off, the status is 0 | 2 =
        // 2. With notifications off, it is -1 whatever the other settings are.
        if (notiStatus) {
            if (!TextUtils.isEmpty(ringtoneValue)) {
                soundSimStatus |= NOTI_STATUS_DEFAULT_SOUND;
            }

            if (vibrateStatus) {
                soundSimStatus |= NOTI_STATUS_DEFAULT_VIBRATE;
            }
        } else {
            soundSimStatus = NOTI_STATUS_NONE;
        }
        Log.d(TAG, "notification status = " + soundSimStatus);

        // The DDM branch copies the SIM1 status. A multi-SIM device computes SIM2 from its own
        // preferences. Any other case leaves SIM2 at MUTE (0).
        if (SAAccessoryConfig.isOverPeaceDevice() && (this instanceof SADdmEvent)) {
            soundSim2Status = soundSimStatus;
        }
        else if (SAAccessoryConfig.isMultiSimDevice()) {
            boolean notiSim2Status = notiStatus;
            // Below API level N there is no separate SIM2 notification switch, so SIM2 inherits
            // the SIM1 on/off value. Vibrate and ringtone are still read per SIM2.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                notiSim2Status = SAMessagePreference.getNotificationStatusSim2(context);
            }
            boolean vibrateSim2Status = SAMessagePreference.getVibrateStatusSim2(context);
            String ringtoneSim2Value = SAMessagePreference.getRingtoneValueSim2(context);

            if (notiSim2Status) {
                if (!TextUtils.isEmpty(ringtoneSim2Value)) {
                    soundSim2Status |= NOTI_STATUS_DEFAULT_SOUND;
                }
                if (vibrateSim2Status) {
                    soundSim2Status |= NOTI_STATUS_DEFAULT_VIBRATE;
                }
            } else {
                soundSim2Status = NOTI_STATUS_NONE;
            }

            Log.d(TAG, "notificationSim2 status = " + soundSim2Status);
        }

        // mms_loop_count counts batches already sent, which caps the MMS path at
        // MMS_MAX_LOOP_LIMIT batches.
        int mms_loop_count = 0;
        boolean enableGroupMMS = false;

        if (this instanceof SAMmsEvent) {
            if (SAAccessoryConfig.getEnableSupportGroupMMS()) {
                enableGroupMMS = SAMessagePreference.getGroupMMSStatus(context);
                Log.d(TAG, "sendAddedItem enableGroupMMS : " + enableGroupMMS);
            }

            // Example with 25 items: batches of 10 are sent at items 10 and 20. At item 25 the
            // batch holds 5, which matches neither the list size nor the limit, so the loop ends
            // and the remaining block after it sends those 5. With 7 items, the batch size equals
            // the list size at item 7 and is sent here.
            for (SANewMsgItem addedItem : addedMsgList) {
                final AlertNotificationItemList newItemName
                    = getEachItemFromAddedList(context, addedItem, DDMeventtype, DDMeventvalue);
                newItem.add(newItemName);
                rst.add(addedItem.mMsgId);

                Log.d(TAG, "sendAddedItem : type = " + mTypeToken + " id = " + addedItem.mMsgId + " acquainted = "
                    + acquainted + " autoretreive = " + autoRetreive + " protocol = " + addedItem.mProtocol);

                // Send when all items are collected or the batch limit is reached
                if (addedMsgList.size() != newItem.size() && newItem.size() != MMS_MAX_SYNC_LIMIT)
                    continue;

                Log.d(TAG, "notiStatus = " + soundSimStatus + " vibrateOn = " + vibrateStatus + " ringToneValue = "
                        + ringtoneValue);
                AlertNotificationItemMessage mmsMsg;
                // Each MMS batch waits one second before it is sent, and the wait also covers the
                // first batch. An interrupt is only printed and sending goes on.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The batch list object itself is passed in and cleared right after sendData
                // returns. This relies on the message using the list contents before clear runs.
                mmsMsg = new AlertNotificationItemMessage(newItem.size(), newItem,
                        acquainted, syncReason, soundSimStatus, soundSim2Status);
                if (SAAccessoryConfig.getEnableSupportGroupMMS()) {
                    mmsMsg.setGroupMmsEnable(enableGroupMMS);
                }
                SASapServiceManager.getInstance().sendData(mmsMsg);

                newItem.clear();
                mms_loop_count++;
                Log.d(TAG, "loop count = " + mms_loop_count);

                // After 10 batches (100 items) the loop stops. Items past that point are neither
                // sent nor added to rst, and the batch was just cleared, so the remaining block
                // below does not fire.
                if (mms_loop_count >= MMS_MAX_LOOP_LIMIT) {
                    Log.e(TAG, "break the loop");
                    break;
                }
            }
        } else {
            // The SMS path sends exactly once. It sends either when the batch reaches the list
            // size or at 300 items, whichever comes first, and then breaks. For 500 items, only
            // the first 300 are sent and returned in rst.
            for (SANewMsgItem addedItem : addedMsgList) {
                final AlertNotificationItemList newItemName
                    = getEachItemFromAddedList(context, addedItem, DDMeventtype, DDMeventvalue);
                newItem.add(newItemName);
                rst.add(addedItem.mMsgId);

                Log.d(TAG, "sendAddedItem : type = " + mTypeToken + " id = " + addedItem.mMsgId + " acquainted = "
                    + acquainted + " autoretreive = " + autoRetreive + " protocol = " + addedItem.mProtocol);

                // If no more data to be sent OR sync count reaches MAX limit,
                // send Message
                if (addedMsgList.size() != newItem.size() && newItem.size() != SMS_MAX_SYNC_LIMIT)
                        continue;

                Log.d(TAG, "notiStatus = " + soundSimStatus + " vibrateOn = " + vibrateStatus + " ringToneValue = "
                        + ringtoneValue);

                SASapServiceManager.getInstance().sendData(
                    new AlertNotificationItemMessage(newItem.size(), newItem, acquainted, syncReason, soundSimStatus,
                        soundSim2Status));
                newItem.clear();
                // newItem is cleared before this break, so the remaining block below never fires
                // for the SMS path.
                break;
            }
        }

        // Only the MMS path can reach this point with items still pending: the tail left when the
        // list size is not a multiple of 10. It also waits one second and carries the same
        // group-MMS flag.
        if (newItem.size() > 0) {
            Log.d(TAG, "send remain items");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            AlertNotificationItemMessage remainMsg = new AlertNotificationItemMessage(newItem.size(), newItem,
                    acquainted, syncReason, soundSimStatus, soundSim2Status);
            if (SAAccessoryConfig.getEnableSupportGroupMMS()) {
                remainMsg.setGroupMmsEnable(enableGroupMMS);
            }
            SASapServiceManager.getInstance().sendData(remainMsg);
            newItem.clear();
        }

        return rst;
    }

    /**
     * Turns one SANewMsgItem into a notification entry. It gathers attachments, slides and a
     * participant list whose layout depends on mPackage and box type, then fills group, session
     * and sticker fields. It also writes the SIM slot back into the item passed in.
     */
    private AlertNotificationItemList getEachItemFromAddedList(Context context, SANewMsgItem addedItem,
        int DDMeventtype, int DDMeventvalue)
    {
        boolean autoRetreive = SAMessagePreference.getAutoRetreive(context);

        ArrayList<AttachmentList> attachmentSeq = new ArrayList<AttachmentList>();
        // When mFilePathDetails is non-null it must hold at least mAttachedCount entries, because
        // it is indexed by the count. Null entries are skipped, so attachmentSeq can be shorter
        // than the count.
        for (int i = 0; i < addedItem.mAttachedCount; i++) {
            if (addedItem.mFilePathDetails != null) {
                FilePathDetails filedetail = addedItem.mFilePathDetails.get(i);
                if (filedetail != null) {
                    attachmentSeq.add(new AttachmentList(filedetail.getFileName(), filedetail.getFilePath(),
                        filedetail.getSlideNumber(), filedetail.getContentType(), addedItem.mMsgId, addedItem.mType));
                }
            }
        }
        // Each SlideDeatils is wrapped one to one as a SlideList, in the same order.
        ArrayList<SlideList> slidedetails = new ArrayList<SlideList>();
        if (addedItem.mSlideDetails != null) {
            for (SlideDeatils detail : addedItem.mSlideDetails) {
                slidedetails.add(new SlideList(detail));
            }
        }

        boolean isGroup = false;
        ArrayList<PhoneNumberList> phoneNumber = new ArrayList<PhoneNumberList>();
        String session_id = null;
        String sticker_id = "";

        // For chat and file-transfer types, the participant list holds the senders first, then the
        // thread's cached addresses, minus any that SAContact.compare matches to a sender.
        if (mPackage.equals("chat") || mPackage.equals("ft")) {
            isGroup = SASapServiceManager.isGroupChat(context, addedItem.mThreadId);

            List<String> senderList = new ArrayList<String>();

            // For box type 2, senders are not taken from mAddress, so only cached thread addresses
            // are listed.
            if (addedItem.mBoxType != 2) {
                if (!TextUtils.isEmpty(addedItem.mAddress)) {
                    // The address string may hold several senders joined by ';', ',' or a space.
                    // Example: "a;b c" gives three sender entries.
                    String[] senders = addedItem.mAddress.split(";|,| ");
                    for (String sender : senders) {
                        senderList.add(sender);
                        PhoneNumberList pnlist = new PhoneNumberList(sender, "sender");
                        phoneNumber.add(pnlist);
                    }
                }
            }

            // If the cache has no addresses for the thread, the item is forced to non-group and
            // gets a single empty "number" entry, whatever isGroupChat returned.
            List<String> addresses = SAAddressCache.get(addedItem.mThreadId);
            if (addresses != null) {
                List<PhoneNumberList> numbers = SASapServiceManager.convertAddressesToNumberList(addresses);
                for (int i = 0; i < numbers.size(); i++) {
                    String number = numbers.get(i).getMsgNumber();
                    boolean duplicated = false;
                    for (String mNumber : senderList) {
                        // Dedup uses SAContact.compare instead of plain equals, so a cached number
                        // is dropped whenever compare pairs it with any sender.
                        if (SAContact.compare(number, mNumber)) {
                            duplicated = true;
                            break;
                        }
                    }
                    if (duplicated == false) {
                        phoneNumber.add(numbers.get(i));
                    }
                }
            } else {
                isGroup = false;
                PhoneNumberList pnlist = new PhoneNumberList("", "number");
                phoneNumber.add(pnlist);
            }

            // The session id is looked up only for group threads with the free-message option on;
            // otherwise it stays null. The sticker id defaults to "" for every non-chat type.
            if (SAAccessoryConfig.getEnableFreeMessage(context) && isGroup == true) {
                session_id = SAMiniMsgUtils.getSessionIdByThreadId(context, addedItem.mThreadId);
            }

            if (SAAccessoryConfig.getSupportFreeMessage()) {
                sticker_id = SAMiniMsgUtils.getStickerId(context, addedItem.mMsgId);
            } else {
                sticker_id = SAMiniMsgUtils.getRcsStickerId(context, addedItem.mMsgId);
            }
        }
        else if (SAAccessoryConfig.getEnableSupportGroupMMS() && addedItem.mBoxType == 1
                 && mPackage.equals("mms")) {
            // Group-MMS layout: the sender comes first as "sender", then every recipient as
            // "number". Empty sender text is left out.
            if (!TextUtils.isEmpty(addedItem.mAddress)) {
                PhoneNumberList sender = new PhoneNumberList(addedItem.mAddress, "sender");
                phoneNumber.add(sender);
            }

            if (addedItem.mAddresses != null) {
                for (String number : addedItem.mAddresses) {
                    PhoneNumberList value = new PhoneNumberList(number, "number");
                    phoneNumber.add(value);
                }
            }
        }
        else if (mPackage.equals("mms")
            || (addedItem.mBoxType == 2 && mPackage.equals("sms"))) {
            // With more than one address, each is listed as "number". With one or none, only
            // mAddress is used, and UNKNOWN_SENDER becomes an empty number.
            if (addedItem.mAddresses != null && addedItem.mAddresses.size() > 1) {
                for (String number : addedItem.mAddresses) {
                    PhoneNumberList value = new PhoneNumberList(number, "number");
                    phoneNumber.add(value);
                }
            }
            else {
                isGroup = false;
                // The sentinel address is sent as "" so the receiver gets no number. Any other
                // address, including null, is passed through as is.
                if (UNKNOWN_SENDER.equalsIgnoreCase(addedItem.mAddress)) {
                    PhoneNumberList value = new PhoneNumberList("", "number");
                    phoneNumber.add(value);
                }
                else {
                    PhoneNumberList value = new PhoneNumberList(addedItem.mAddress, "number");
                    phoneNumber.add(value);
                }
            }
        }
        else {
            isGroup = false;
            // Any other type or box falls back to a single entry for mAddress, with the same
            // UNKNOWN_SENDER handling.
            if (UNKNOWN_SENDER.equalsIgnoreCase(addedItem.mAddress)) {
                PhoneNumberList value = new PhoneNumberList("", "number");
                phoneNumber.add(value);
            }
            else {
                PhoneNumberList value = new PhoneNumberList(addedItem.mAddress, "number");
                phoneNumber.add(value);
            }
        }

        if (addedItem.mMmsType > 0 && addedItem.mMmsType < 8
                && addedItem.mMmsType != 3) {
        }
        // retrieving is true only when the auto-retrieve preference is on and mMmsType is exactly
        // 130.
        boolean retrieving = autoRetreive
            && addedItem.mMmsType == 130;
        // A DDM event type of 0 forces its value to 0, so a stale value never goes out without a
        // type.
        if (DDMeventtype == 0) {
            DDMeventvalue = 0;
        }
        // On a non-CTC multi-SIM device that has its one SIM card in slot 2, slot 0 is rewritten
        // to 1. This changes the caller's addedItem, not a copy.
        if (SAAccessoryConfig.isMultiSimDevice() && !SAAccessoryConfig.isCTCDevice() &&
            SAAccessoryConfig.isOneSIMcardsInsertedInSlot2() && addedItem.mSimSlot == 0) {
            Log.d(TAG, "Change simSlot information to SIMSLOT2, " +
                    "isOneSIMcardsInsertedInSlot2() as true");
            addedItem.mSimSlot = 1;
        }
        // The entry carries mPackage as its type name, and the item itself supplies the remaining
        // message fields.
        AlertNotificationItemList newItemName = new AlertNotificationItemList(mPackage, addedItem,
                DDMeventtype, DDMeventvalue, retrieving, phoneNumber, attachmentSeq, slidedetails,
        isGroup, session_id, sticker_id);

        return newItemName;
    }

    /**
     * Returns image bytes for the media at uri: resized output when the measured size is over
     * 51200 bytes, otherwise the original data. Any exception is logged and gives null. The path
     * argument is only logged.
     */
    private byte[] doImageResizing(String path, Uri uri)
    {
        byte[] image = null;

        Log.d(TAG, "uri = " + uri + " path = " + path);

        try {
            SAUriImage imageResize = new SAUriImage(mContext, uri);
            int byteCnt = imageResize.initMediaSize(uri);
            Log.d(TAG, "size = " + byteCnt);

            // Resizing targets 320x320 with a 100 * 1024 byte limit. Example: 80000 bytes exceeds
            // 51200 and is resized, while 40000 is sent unchanged.
            if (byteCnt > MAX_FILE_SIZE) {
                image = imageResize.getResizedImageData(320, 320, 100 * 1024, uri, mContext);
            } else {
                Log.d(TAG, "send original image.");
                image = imageResize.getOriginalImageData(mContext, uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "****resizing failed****");
        }

        return image;
    }

    /**
     * Sends one read payload with the ids of every item. Because of the guard,
     * convertMsgListToLong here always gets a non-empty list and never returns null.
     */
    public void sendReadItem(ArrayList<SAMsgItem> readMsgList, boolean acquainted, int syncReason)
    {
        if (readMsgList == null || readMsgList.size() <= 0)
            return;

        Log.d(TAG, "sendReadItem, " + mTypeToken + " acquainted = " + acquainted + " size = " + readMsgList.size());

        NotificationCheckedParam param = new NotificationCheckedParam(mPackage, convertMsgListToLong(readMsgList));
        SASapServiceManager.getInstance().sendData(new NotificationCheckedMessage(param, acquainted, syncReason));

    }

    /**
     * Sends one delete payload for all the ids. Only the first id is logged.
     */
    public void sendDeletedItem(ArrayList<SAMsgItem> msgIds, boolean acquainted, int syncReason)
    {
        if (msgIds == null || msgIds.size() <= 0)
            return;

        Log.d(TAG, "sendDeletedItem,  id = " + msgIds.get(0).mMsgId + " acquainted = " + acquainted);
        SASapServiceManager.getInstance().sendData(
            new NotiDeleteUpdate(mPackage, convertMsgListToLong(msgIds), acquainted, syncReason));
    }

    /**
     * Loads unread ids from the provider and tags them NEW_MSG. It returns null when the type has
     * no URI or mType is 5.
     */
    public ArrayList<SAMsgItem> getUnreadMsg(Context context, long lastId, long lastTime)
    {
        ArrayList<SAMsgItem> rst = null;

        if (mUri == null || mType == 5) {
            return rst;
        }

        Cursor cursor = null;
        try {
            String selection = null;
            // With the latest-received option on, rows must also be newer than lastTime, and
            // lastId goes to the helper. With it off, both lastId and lastTime are ignored.
            if (SAAccessoryConfig.getEnableLastestReceivedMsg()) {
                selection = mUnreadSelection +" AND date > "+ lastTime;
                cursor = SAMsgDbHelper.getUnreadCursors(context, mUri, mIdProjection, selection, lastId);
            } else {
                cursor = SAMsgDbHelper.getUnreadCursors(context, mUri, mIdProjection, mSelection);
            }
            rst = SAMsgDbHelper.addTypeToId(cursor, mType, NEW_MSG);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rst;
    }

    /**
     * Loads received ids newer than lastTime, tagged NEW_MSG. Exceptions are logged and swallowed,
     * so a failed query returns null, the same as a missing URI.
     */
    public ArrayList<SAMsgItem> getReceivedMsg(Context context, long lastId, long lastTime)
    {
        ArrayList<SAMsgItem> rst = null;

        if (mUri == null) {
            return rst;
        }

        Cursor cursor = null;
        Log.d(TAG, "getReceivedMsg id : " + lastId);
        try {
            String selection = null;
            StringBuilder builder = new StringBuilder(mRecvSelection);
            // The creator filter is added only on a device that passes isSecDevice, for chat/ft on
            // API level O or later and for mms/sms on API level 22 or later. Other types or older
            // levels query without it.
            if (SAAccessoryConfig.isSecDevice()) {
                boolean checkCreatorSupported = false;
                if (("chat/".equalsIgnoreCase(mTypeToken) || "ft/"
                    .equalsIgnoreCase(mTypeToken)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    checkCreatorSupported = true;
                }
                else if (("mms/".equalsIgnoreCase(mTypeToken) || "sms/"
                    .equalsIgnoreCase(mTypeToken)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    checkCreatorSupported = true;
                }
                if (checkCreatorSupported) {
                    // Under SQL rules, NULL NOT IN (...) is not true, so this received filter also
                    // drops rows whose creator is NULL, unlike the sent filter below.
                    builder.append(" AND creator NOT IN (\"com.wssnps\",\"com.samsung.android.scloud\",\"com.sec.android.app.DataCreate\",\"com.sec.android.easyMover\")");
                }
            }

            // The time bound goes into the SQL text, while lastId is passed separately to
            // getRecvCursors.
            builder.append(" AND date > "+ lastTime);
            selection = builder.toString();
            cursor = SAMsgDbHelper.getRecvCursors(context, mUri, mType, mIdProjection, selection, lastId);
            rst = SAMsgDbHelper.addTypeToId(cursor, mType, NEW_MSG);
        } catch (Exception e) {
            Log.d(TAG, "getReceivedMsg e = " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rst;
    }

    /**
     * Loads sent ids for this type, tagged with kind 2. Unlike getReceivedMsg, both lastId and
     * lastTime go to the helper instead of being added to the text. Exceptions are not caught
     * here.
     */
    public ArrayList<SAMsgItem> getSentMsg(Context context, long lastId, long lastTime)
    {
        ArrayList<SAMsgItem> rst = null;

        if (mUri == null) {
            return rst;
        }

        Cursor cursor = null;
        try {
            String fianlSelection = null;
            StringBuilder selection = new StringBuilder(mSentSelection);
            if (SAAccessoryConfig.isSecDevice()) {
                boolean checkCreatorSupported = false;
                if (("chat/".equalsIgnoreCase(mTypeToken) || "ft/"
                    .equalsIgnoreCase(mTypeToken)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    checkCreatorSupported = true;
                }
                else if (("mms/".equalsIgnoreCase(mTypeToken) || "sms/"
                    .equalsIgnoreCase(mTypeToken)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    checkCreatorSupported = true;
                }
                if (checkCreatorSupported) {
                    // The OR creator IS NULL part keeps sent rows that have no creator value.
                    selection.append(" AND (creator NOT IN (\"com.wssnps\",\"com.samsung.android.scloud\",\"com.sec.android.app.DataCreate\",\"com.sec.android.easyMover\") OR creator IS NULL)");	
                }
            }
            fianlSelection = selection.toString();
            cursor = SAMsgDbHelper.getSentCursors(context, mUri, mType, mIdProjection, fianlSelection, lastId, lastTime);
            rst = SAMsgDbHelper.addTypeToId(cursor, mType, 2);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rst;
    }

    /**
     * Queries this type's URI for sent group messages with group_type 2 through a fixed clause. It
     * returns null unless the device passes isSecDevice. The two placeholders come in the order
     * _id, then date.
     */
    public ArrayList<SAMsgItem> getSentSMSGroupMsg(Context context, long lastId, long lastTime)
    {
        ArrayList<SAMsgItem> rst = null;

        if (mUri == null || !SAAccessoryConfig.isSecDevice()) {
            return rst;
        }

        Cursor cursor = null;
        try {
            String fianlSelection = null;
            String tempSelection = "(group_type = 2 AND thread_id NOT NULL AND _id>? AND date>? AND app_id!=-1 AND app_id!=1 AND hidden=0)";
            StringBuilder selection = new StringBuilder(tempSelection);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                selection.append(" AND (creator NOT IN (\"com.wssnps\",\"com.samsung.android.scloud\",\"com.sec.android.app.DataCreate\",\"com.sec.android.easyMover\") OR creator IS NULL)");
            }
            fianlSelection = selection.toString();

            cursor = SAMsgDbHelper.getSentCursors(context, mUri, mType, mIdProjection, fianlSelection, lastId, lastTime);
            rst = SAMsgDbHelper.addTypeToId(cursor, mType, 2);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rst;
    }


    /**
     * Loads sent messages matching the caller's selection and MDC arguments, then converts only
     * those whose id has an entry in map. It returns null for a missing URI, and for a null map
     * through the conversion step.
     */
    public ArrayList<SANewMsgItem> getSentMsgByMDC(Context context, String selection, String[] mdcInfoArray,
        HashMap<Long, SASendMessageInfo> map)
    {
        ArrayList<SANewMsgItem> rst = null;

        if (mUri == null) {
            return rst;
        }

        Cursor cursor = null;
        try {
            cursor = SAMsgDbHelper.getSentMsgByMDC(context, mUri, mType, mIdProjection, selection, mdcInfoArray);
            ArrayList<SAMsgItem> sentList = SAMsgDbHelper.addTypeToId(cursor, mType, 2);
            rst = convertToNewMsgItemByMDC(sentList, SENT_MSG, map);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rst;
    }

    /**
     * Only for mType 0. It returns the items whose mMmsType is 130. The result is null for other
     * types or for null or empty input, but an empty list when nothing matches.
     */
    public ArrayList<SAMsgItem> getMmsNoti(ArrayList<SAMsgItem> msgIds)
    {
        ArrayList<SAMsgItem> idArray = null;

        if (mType == 0) {
            if (msgIds != null && msgIds.size() > 0) {
                idArray = new ArrayList<SAMsgItem>();

                for (int i = 0; i < msgIds.size(); i++) {
                    if (msgIds.get(i).mMmsType == 130)
                        idArray.add(msgIds.get(i));

                    Log.v(TAG, "getDeletedMmsNoti : MmsType = " + msgIds.get(i).mMmsType + " id = " + msgIds.get(i).mMsgId);
                }
            }
        }

        return idArray;
    }

    /**
     * Only for mType 8. It keeps every item whose mMmsType is not 3, with the same null and empty
     * rules as getMmsNoti.
     */
    public ArrayList<SAMsgItem> getFtNoti(ArrayList<SAMsgItem> ftIds)
    {
        ArrayList<SAMsgItem> idArray = null;

        if (mType == 8) {
            if (ftIds != null && ftIds.size() > 0) {
                idArray = new ArrayList<SAMsgItem>();

                for (int i = 0; i < ftIds.size(); i++) {
                    if (ftIds.get(i).mMmsType != 3) {
                        idArray.add(ftIds.get(i));
                    }
                    Log.v(TAG, "getFtNoti : MmsType = " + ftIds.get(i).mMmsType + " id = " + ftIds.get(i).mMsgId);
                }
            }
        }

        return idArray;
    }

    /**
     * Like getMmsNoti, but an item is kept only if isDeletedMsg also reports its raw id as deleted
     * from this type's URI. This makes one provider query per matching item.
     */
    public ArrayList<SAMsgItem> getDeletedMmsNoti(ArrayList<SAMsgItem> msgIds)
    {
        ArrayList<SAMsgItem> idArray = null;

        if (mType == 0) {
            if (msgIds != null && msgIds.size() > 0) {
                idArray = new ArrayList<SAMsgItem>();

                for (int i = 0; i < msgIds.size(); i++) {
                    if (msgIds.get(i).mMmsType == 130 &&
                        isDeletedMsg(mContext,msgIds.get(i).mMsgId)) {
                        idArray.add(msgIds.get(i));
                        Log.v(TAG, "getDeletedMmsNoti : deleted item = " + msgIds.get(i).mMsgId);
                    } else {
                        Log.v(TAG, "getDeletedMmsNoti : undeleted item MmsType = " + msgIds.get(i).mMmsType + " id = " + msgIds.get(i).mMsgId);
                    }
                }
            }
        }
        return idArray;
    }

    /**
     * For mType 8, items with mMmsType other than 3 are checked for deletion.
     */
    public ArrayList<SAMsgItem> getDeletedFtNoti(ArrayList<SAMsgItem> msgIds)
    {
        ArrayList<SAMsgItem> idArray = null;

        if (mType == 8) {
            if (msgIds != null && msgIds.size() > 0) {
                idArray = new ArrayList<SAMsgItem>();

                for (int i = 0; i < msgIds.size(); i++) {
                    // The lookup uses the converted id, but the original item with its unconverted
                    // id goes into the result.
                    long ftMsgId = SATelephonyDbUtils.convertMsgIdIfNeeded(msgIds.get(i).mMsgId);
                    if (msgIds.get(i).mMmsType != 3 &&
                            isDeletedMsg(mContext, ftMsgId)) {
                        idArray.add(msgIds.get(i));
                        Log.v(TAG, "getDeletedFtNoti : deleted item = " + msgIds.get(i).mMsgId);
                    } else {
                        Log.v(TAG, "getDeletedFtNoti : undeleted item MmsType = " + msgIds.get(i).mMmsType
                                + " id = " + msgIds.get(i).mMsgId);
                    }
                }
            }
        }
        return idArray;
    }

    /**
     * Tests deletion against this type's URI by _id, so the id must be in that table's id space.
     */
    public boolean isDeletedMsg(Context context, long id)
    {
        return SAMsgDbHelper.isDeletedMsg(context, mUri, new String[] {BaseColumns._ID}, id);
    }

    /**
     * Reads the stored read-event rows from the accessory database. Unlike the other event
     * getters, it does not depend on mUri.
     */
    public ArrayList<SAMsgItem> getReadNotiEvent(Context context)
    {
        ArrayList<SAMsgItem> rst = null;

        Cursor cursor = null;
        try {
            cursor = SAAccessoryDbHelper.getReadEventCursors(context);
            rst = SAAccessoryDbHelper.cursorToMsgItemList(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rst;
    }

    /**
     * Returns the items whose message is no longer unread, checked one by one with a provider
     * query each. It returns null for null or empty input.
     */
    public ArrayList<SAMsgItem> getReadItem(ArrayList<SAMsgItem> msgIds)
    {
        ArrayList<SAMsgItem> fianlDeletedidArray = null;

        if (msgIds != null && msgIds.size() > 0) {
            fianlDeletedidArray = new ArrayList<SAMsgItem>();

            for (int i = 0; i < msgIds.size(); i++) {
                // The unread check uses the converted id, while the result keeps the original
                // item.
                long msgId = SATelephonyDbUtils.convertMsgIdIfNeeded(msgIds.get(i).mMsgId);
                if (!isUnreadMsg(mContext,msgId)) {
                    fianlDeletedidArray.add(msgIds.get(i));
                    Log.v(TAG, "getReadItem : read item = " + msgIds.get(i).mMsgId);
                } else {
                    Log.v(TAG, "getReadItem : unread item = " + msgIds.get(i).mMsgId);
                }
            }
        }
        return fianlDeletedidArray;
    }

    public boolean isUnreadMsg(Context context, long id)
    {
        return SAMsgDbHelper.isUnreadMsg(context, mUri, new String[] {BaseColumns._ID}, id);
    }

    /**
     * Reads the stored event rows for this type from the accessory database, with allEvent passed
     * through as the filter. It returns null when the type has no URI.
     */
    public ArrayList<SAMsgItem> getEvent(Context context, int allEvent)
    {
        ArrayList<SAMsgItem> rst = null;

        if (mUri == null) {
            return rst;
        }

        Cursor cursor = null;
        try {
            cursor = SAAccessoryDbHelper.getEventCursors(context, mType, allEvent);
            rst = SAAccessoryDbHelper.cursorToMsgItemList(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rst;
    }

    public ArrayList<SAMsgItem> getUnsyncedReadEvent(Context context)
    {
        ArrayList<SAMsgItem> rst = null;

        if (mUri == null) {
            return rst;
        }

        Cursor cursor = null;
        try {
            cursor = SAAccessoryDbHelper.getUnsyncedReadEventCursors(context, mType);
            rst = SAAccessoryDbHelper.cursorToMsgItemList(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rst;
    }

    public ArrayList<SAMsgItem> getUnreadEvent(Context context, int includeRcs)
    {
        ArrayList<SAMsgItem> rst = null;

        if (mUri == null) {
            return rst;
        }

        Cursor cursor = null;
        try {
            cursor = SAAccessoryDbHelper.getUnreadEventCursors(context, mType, includeRcs);
            rst = SAAccessoryDbHelper.cursorToMsgItemList(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rst;
    }

    public ArrayList<SAMsgItem> getSyncedReadEvent(Context context)
    {
        ArrayList<SAMsgItem> rst = null;

        if (mUri == null) {
            return rst;
        }

        Cursor cursor = null;
        try {
            cursor = SAAccessoryDbHelper.getSyncedReadEventCursors(context, mType);
            rst = SAAccessoryDbHelper.cursorToMsgItemList(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rst;
    }


    /**
     * Returns a copy of all with one matching entry removed per event, compared by mTokenId.
     * Example: all = [a, b, a] and events = [a] gives [b, a]. If all is null the result is null.
     * If events is null the result is an unchanged copy.
     */
    public ArrayList<SAMsgItem> minus(ArrayList<SAMsgItem> all, ArrayList<SAMsgItem> events)
    {
        // The copy is made before the null checks, so a null events list still returns a new list
        // and never all itself.
        ArrayList<SAMsgItem> rst = makeClone(all);
        String addedID = null;

        if (all == null || events == null) {
            return rst;
        }

        for (int i = 0; i < events.size(); i++) {
            addedID = events.get(i).mTokenId;
            for (int j = 0; j < rst.size(); j++) {
                // Every item in all must have a non-null mTokenId, since equals is called on it.
                if (rst.get(j).mTokenId.equals(addedID)) {
                    rst.remove(j);
                    break;
                }
            }
        }

        return rst;
    }

    /**
     * The reverse of findAddedItem: it returns the stored events whose token no longer appears
     * among allMsg, removing at most one event per message.
     */
    public ArrayList<SAMsgItem> findReadItem(ArrayList<SAMsgItem> allMsg, ArrayList<SAMsgItem> allEvents)
    {
        ArrayList<SAMsgItem> rst = makeClone(allEvents);
        String addedID = null;

        if (allEvents == null || allMsg == null)
            return rst;

        for (int i = 0; i < allMsg.size(); i++) {
            addedID = allMsg.get(i).mTokenId;
            for (int j = 0; j < rst.size(); j++) {
                if (rst.get(j).mTokenId.equals(addedID)) {
                    rst.remove(j);
                    break;
                }
            }
        }
        return rst;
    }

    /**
     * Returns a copy of allMsg without the entries that already have an event with the same token.
     * There is one exception: for type 1 items with a non-zero protocol, a match is removed only
     * when mDateTime is equal. Example: the item has date 100 and the event has date 90, so it
     * stays as added.
     */
    public ArrayList<SAMsgItem> findAddedItem(ArrayList<SAMsgItem> allMsg, ArrayList<SAMsgItem> allEvents)
    {
        ArrayList<SAMsgItem> rst = makeClone(allMsg);
        String addedID = null;

        if (allEvents == null || allMsg == null) {
            return rst;
        }

        for (int i = 0; i < allEvents.size(); i++) {
            addedID = allEvents.get(i).mTokenId;
            for (int j = 0; j < rst.size(); j++) {
                if (rst.get(j).mTokenId.equals(addedID)) {
                    // Type 1 items with a non-zero protocol stay unless their date is unchanged
                    if (rst.get(j).mType != 1
                            || rst.get(j).mProtocol == 0) {
                        rst.remove(j);
                    } else if (rst.get(j).mDateTime == allEvents.get(i).mDateTime) {
                        rst.remove(j);
                    }
                    break;
                }
            }
        }
        return rst;
    }

    /**
     * ArrayList.clone is shallow, so callers get a new list that shares the same SAMsgItem
     * objects. Changing an item's fields shows in both lists.
     */
    private ArrayList<SAMsgItem> makeClone(ArrayList<SAMsgItem> all)
    {
        ArrayList<SAMsgItem> rst = null;

        if (all == null)
            return rst;

        rst = (ArrayList<SAMsgItem>)all.clone();
        return rst;
    }

    /**
     * The write helpers below forward to the accessory database with this event's mType, so rows
     * are always stored under the caller's type.
     */
    public void deleteEvents(Context context, ArrayList<SAMsgItem> msgIdArray)
    {
        SAAccessoryDbHelper.deleteEvents(context, mType, msgIdArray);
    }

    public void insertEvents(Context context, ArrayList<SANewMsgItem> msgItemArray, boolean isRead)
    {
        SAAccessoryDbHelper.insertEvents(context, mType, msgItemArray, isRead);
    }

    public void updateEvent(Context context, ArrayList<SANewMsgItem> msgItemArray, boolean isRead)
    {
        SAAccessoryDbHelper.updateEvents(context, mType, msgItemArray, isRead);
    }

    public void updateEvent(Context context, ArrayList<SAMsgItem> msgItemArray, boolean isRead, boolean isReadByHfp)
    {
        SAAccessoryDbHelper.updateEvents(context, mType, msgItemArray, isRead, isReadByHfp);
    }

    public void updateEvent(Context context, ArrayList<SAMsgItem> msgItemArray, int result)
    {
        SAAccessoryDbHelper.updateEvents(context, mType, msgItemArray, result);
    }

    public abstract boolean isSupport();

    public abstract SANewMsgItem getNewMsgItem(SAMsgItem msgItem, int type);

    public abstract SANewMsgItem getNewMsgItemByMDC(SAMsgItem msgItem, int type, String correlationId, String objId);

    /**
     * Converts each item through the subclass hook. Items the hook turns into null count as
     * deleted. Those have their stored events removed unless deleted-message sync is on. Null
     * input gives null.
     */
    public ArrayList<SANewMsgItem> convertToNewMsgItem(ArrayList<SAMsgItem> msgIdArray, int type)
    {
        ArrayList<SANewMsgItem> newItem = null;
        ArrayList<SAMsgItem> deletedItem = null;
        SANewMsgItem tempItem = null;

        if (msgIdArray == null) {
            return newItem;
        }

        newItem = new ArrayList<SANewMsgItem>();
        deletedItem = new ArrayList<SAMsgItem>();

        for (SAMsgItem msg : msgIdArray) {
            tempItem = getNewMsgItem(msg, type);
            if (tempItem != null) {
                newItem.add(tempItem);
            } else {
                deletedItem.add(msg);
            }
        }

        // Removing the event rows here means those ids are not compared against stored events on a
        // later pass while deleted-message sync is off.
        if (!SAAccessoryConfig.getEnableDeletedMsgSync() && deletedItem.size() > 0) {
            deleteEvents(mContext, deletedItem);
        }

        return newItem;
    }

    /**
     * Converts only the items whose mMsgId has an entry in map, passing that entry's correlation
     * and object ids to the hook. Items without an entry or with a null result are dropped, and no
     * events are deleted.
     */
    public ArrayList<SANewMsgItem> convertToNewMsgItemByMDC(ArrayList<SAMsgItem> msgIdArray, int type,
        HashMap<Long, SASendMessageInfo> map)
    {
        ArrayList<SANewMsgItem> newItem = null;
        SANewMsgItem tempItem = null;

        if (msgIdArray == null || map == null) {
            return newItem;
        }

        newItem = new ArrayList<SANewMsgItem>();

        for (SAMsgItem msg : msgIdArray) {
            SASendMessageInfo info = map.get(msg.mMsgId);
            if (info != null) {
                tempItem = getNewMsgItemByMDC(msg, type, info.getCorrelationId(), info.getobjectId());
                if (tempItem != null) {
                    newItem.add(tempItem);
                }
            }
        }

        return newItem;
    }

    /**
     * Copies mMsgId values in list order. It returns null, not an empty array, for null or empty
     * input.
     */
    public static long[] convertMsgListToLong(ArrayList<SAMsgItem> msgList)
    {
        long[] msgIds = null;

        if (msgList != null && msgList.size() > 0) {
            msgIds = new long[msgList.size()];
            for (int i = 0; i < msgList.size(); i++) {
                msgIds[i] = msgList.get(i).mMsgId;
            }
        }

        return msgIds;
    }

    /**
     * Per-slide data that getEachItemFromAddedList wraps into SlideList entries. Its fields are
     * package-visible and filled through the setters after the number and layout are given to the
     * constructor.
     */
    public static class SlideDeatils
    {
        int    mSlideNumber;
        int    mLayoutType;

        String mFileName;
        String mAudioName;
        String mText;
        String mType;
        String mDataString;
        int    mDataSize;

        public SlideDeatils(int num, int layoutType)
        {
            mSlideNumber = num;
            mLayoutType = layoutType;
        }

        public void setFileNameAndType(String value, String type)
        {
            mFileName = value;
            mType = type;
        }

        public void setAudioName(String value)
        {
            mAudioName = value;
        }

        public void setText(String value)
        {
            mText = value;
        }

        public void setData(String value, int dataSize)
        {
            mDataString = value;
            mDataSize = dataSize;
        }

        public String getFileName()
        {
            return mFileName;
        }

        public String getAudioName()
        {
            return mAudioName;
        }

        public String getText()
        {
            return mText;
        }

        public String getType()
        {
            return mType;
        }

        public int getSlideNumber()
        {
            return mSlideNumber;
        }

        public String getData()
        {
            return mDataString;
        }

        public int getDataSize()
        {
            return mDataSize;
        }

        public int getLayoutType()
        {
            return mLayoutType;
        }

    }

    /**
     * One attachment's name, path, slide number and content type. getEachItemFromAddedList reads
     * these together with the message id and type to build each AttachmentList entry.
     */
    public static class FilePathDetails
    {
        String mFileName;
        String mFilePath;
        int    mSlideNumber;
        String mContentType;

        public FilePathDetails(String fileName, String filePath, int slideNumb, String contentType)
        {
            mFileName = fileName;
            mFilePath = filePath;
            mSlideNumber = slideNumb;
            mContentType = contentType;
        }

        public String getFileName()
        {
            return mFileName;
        }

        public String getFilePath()
        {
            return mFilePath;
        }

        public int getSlideNumber()
        {
            return mSlideNumber;
        }

        public String getContentType()
        {
            return mContentType;
        }

    }
}
