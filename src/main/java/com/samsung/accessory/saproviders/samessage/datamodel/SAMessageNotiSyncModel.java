/*
 * These nested model classes turn messaging notification state into JSON objects, and most of them
 * can also read received JSON back into their fields. Each one implements SAModel with toJSON,
 * fromJSON and getAction, and most toJSON methods write getAction's string under an "action" key.
 * Outer messages nest inner models by calling each child's toJSON and gathering the results into a
 * JSONArray. fromJSON does the reverse by turning each array element back into a string and
 * parsing it with a new child instance. Several messages stamp a sendId from System.nanoTime()
 * when they are built, and optional keys are written only when SAAccessoryConfig flags allow.
 * Because of that, a reader must see the same flag values as the writer, or getInt and getBoolean
 * throw on the missing keys.
 */
package com.samsung.accessory.saproviders.samessage.datamodel;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.samsung.accessory.saproviders.SAProvidersApp;
import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.SASyncStateManager;
import com.samsung.accessory.saproviders.samessage.event.SAEvent;
import com.samsung.accessory.saproviders.samessage.event.SAEventType;
import com.samsung.accessory.saproviders.samessage.event.SANewMsgItem;
import com.samsung.accessory.saproviders.samessage.sync.SASapNotificationCheckManager;
import com.samsung.accessory.saproviders.samessage.utils.SATelephonyDbUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAMessageNotiSyncModel {
    /**
     * Log tag used by every nested class except syncResizedImage, which declares its own TAG and
     * so hides this one inside its body.
     */
    private static final String TAG = "GM/SAMessageNotiSyncModel";

    /**
     * Shared "msgId" key used by the checked, update, alert and updated-list envelopes.
     * FileTransferRequest hides it with its own constant of the same text, and ShowOnDeviceRequest
     * uses the lowercase "msgid" instead.
     */
    public static final String MSG_ID = "msgId";

    /**
     * Reports the SIM slot layout: a send id, the slot count, the number of inserted SIMs and one
     * entry per inserted slot. The counts are captured when the object is built, while the
     * per-slot inserted flags and IMSI list are read again inside toJSON.
     */
    public static final class SendMultiSimInfo implements SAModel{
        private static final String SEND_ID = "sendId";
        private static final String SIMSLOT_COUNT = "simSlotCount";
        private static final String INSERTED_SIMNUM = "insertedSimNum";
        private static final String MULTISIM_INFO_LIST = "multisimInfoList";

        /**
         * Taken once when the object is built, so repeated toJSON calls on one instance all carry
         * the same id, which getSendId returns.
         */
        private long mSendId = System.nanoTime();
        /**
         * Overwritten for every slot during toJSON. After the loop it holds the entry for the last
         * slot, whether or not that slot was inserted.
         */
        MultiSimInfoList mMultiSimInfo;
        /**
         * These two values are read from SAAccessoryConfig when the object is built. toJSON writes
         * those snapshots, while the inserted flags and IMSI list come from the config at the time
         * toJSON runs.
         */
        int mSimSlotCount = SAAccessoryConfig.getSimSlotCount();
        int mInsertedSimNum = SAAccessoryConfig.getInsertedSimNum();

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(SEND_ID, mSendId);
            json.put("action", getAction());
            json.put(SIMSLOT_COUNT, mSimSlotCount);
            json.put(INSERTED_SIMNUM, mInsertedSimNum);
            JSONArray multiSimInfoList = new JSONArray();

            // Both config lists must be non-null, otherwise no multisimInfoList key is written,
            // though the two counts still are. The loop indexes both lists by slot 0 up to
            // mSimSlotCount - 1, so each list needs at least that many entries.
            if(SAAccessoryConfig.getSimSlotInserted() != null && SAAccessoryConfig.getSimSlotImsi() != null){
                for (int simSlot = 0; simSlot < mSimSlotCount; simSlot++) {
                    mMultiSimInfo = new MultiSimInfoList(SAAccessoryConfig.getSimSlotImsi().get(simSlot), simSlot);
                    // Only slots flagged as inserted are added. For example, with a slot count of
                    // 2, slot 0 empty and slot 1 inserted, the array holds one object with simId
                    // 1.
                    if(SAAccessoryConfig.getSimSlotInserted().get(simSlot)) {
                        JSONObject obj = mMultiSimInfo.toJSON();
                        multiSimInfoList.put(obj);
                    }
                }
                // With zero inserted SIMs the key is left out entirely rather than sent as an
                // empty array.
                if (mInsertedSimNum > 0) {
                    json.put(MULTISIM_INFO_LIST, multiSimInfoList);
                }
            }
            Log.d(TAG,"SendMultiSimInfo json.toString() = " + json.toString());
            return json;
        }

        @Override
        public void fromJSON(String jsonStr) throws JSONException {
            JSONObject json = new JSONObject(jsonStr);
        }

        @Override
        public String getAction() {
            return "send_multisim_info";
        }

        public long getSendId() {
            return mSendId;
        }
    }

    /**
     * One slot entry inside SendMultiSimInfo's list. It holds the slot index as simId and the IMSI
     * string given to the constructor, and it writes no action key.
     */
    public static final class MultiSimInfoList implements SAModel {
        private static final String SIM_ID = "simId";
        private static final String SIM_IMSI = "simImsi";
        private int mSimId;
        private String mSimImsi;

        public MultiSimInfoList(String imsi, int simId){
            mSimId = simId;
            mSimImsi = imsi;
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(SIM_ID, mSimId);
            // The simImsi key is always present. It carries the real value only when the config
            // allows sending IMSI info, and an empty string otherwise.
            if (SAAccessoryConfig.getEnableSendImsiInfo()) {
                json.put(SIM_IMSI, mSimImsi);
            } else {
                json.put(SIM_IMSI, "");
            }
            return json;
        }

        @Override
        public void fromJSON(String jsonStr) throws JSONException {
            JSONObject json = new JSONObject(jsonStr);
        }

        @Override
        public String getAction() {
            return "MultiSimInfoList";
        }
    }

    /**
     * Holds a single type string and is used as an element of CurrentNotiList's array. getAction
     * returns null, and toJSON writes no action key.
     */
    public static final class NotiList implements SAModel {
        private static final String TYPE = "type";
        String m_type;

        public NotiList(String type) {
            m_type = type;
        }

        public void fromJSON(String jsonStr) throws JSONException {
            JSONObject json = new JSONObject(jsonStr);
            // An absent type key becomes an empty string rather than null.
            m_type = json.optString(TYPE, "");
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(TYPE, m_type);
            return json;
        }

        @Override
        public String getAction() {
            return null;
        }
    }

    /**
     * Wraps a list of NotiList entries under "notiList". An empty list produces an empty array,
     * and a null list fails in the loop.
     */
    public static final class CurrentNotiList implements SAModel {
        private static final String NOTI_TYPE = "type";
        private static final String NOTI_LIST = "notiList";
        private List<NotiList> m_notiList;

        /**
         * Keeps the caller's list object itself, so entries added to it later still appear in the
         * next toJSON.
         */
        public CurrentNotiList(List<NotiList> NotiList) {
            m_notiList = NotiList;
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            JSONArray paramArray = new JSONArray();

            // Each entry is serialized in list order. NotiList entries carry only their "type"
            // key.
            for(NotiList Noti : m_notiList){
                JSONObject obj = Noti.toJSON();
                paramArray.put(obj);
            }
            json.put(NOTI_LIST, paramArray);
            json.put("action", getAction());
            return json;
        }

        public void fromJSON(String jsonStr) throws JSONException {
            JSONObject json = new JSONObject(jsonStr);
            json.put("action", getAction());
        }

        @Override
        public String getAction() {
            return "CurrentNotiList";
        }
    }

    /**
     * Carries a package name under "application" and an array of item ids under "itemId". It is
     * nested as "param" inside NotificationCheckedMessage.
     */
    public static final class NotificationCheckedParam implements SAModel {
        private static final String PACKAGE = "application";
        private static final String ITEM_ID = "itemId";

        private String m_package_name;
        private long[] m_item_db_id;

        /**
         * Leaves the id array null, so an instance made this way needs fromJSON before toJSON can
         * iterate the ids.
         */
        public NotificationCheckedParam() {

        }

        public NotificationCheckedParam(String Pkg, long[] Id) {
            m_package_name = Pkg;
            m_item_db_id = Id;
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(PACKAGE, m_package_name);
            JSONArray idArray = new JSONArray();
            // Each long id becomes one array element, in array order, so ids {7, 9} become [7,9].
            for (long i : m_item_db_id) {
                idArray.put(i);
            }
            json.put(ITEM_ID, idArray);
            json.put("action", getAction());
            return json;
        }

        public void fromJSON(String jsonStr) throws JSONException {
            JSONObject json = new JSONObject(jsonStr);
            m_package_name = json.optString(PACKAGE, "");
            // The itemId array must be present in the input, because optJSONArray returns null
            // when the key is missing and length() is called on the result straight away.
            JSONArray jsonArray = json.optJSONArray(ITEM_ID);
            int length = jsonArray.length();
            m_item_db_id = new long[length];
            for (int i = 0; i < m_item_db_id.length; i++) {
                m_item_db_id[i] = (int) jsonArray.get(i);
            }
        }

        @Override
        public String getAction() {
            return "NotificationCheckedParam";
        }
    }

    /**
     * Sends a read notice with msgId "noti-checked-ind": the nested param, the acquainted flag and
     * the sync reason, plus a sendId when read/delete acknowledgements are supported.
     */
    public static final class NotificationCheckedMessage implements SAModel {
        private static final String MSG_PARAM = "param";
        private static final String SEND_ID = "sendId";
        private static final String SYNC_REASON = "sync_reason";
        private static final String ACQUAINTED = "acquainted";

        /**
         * Default id used when sending. fromJSON replaces it with the received value, or with an
         * empty string if the key is absent.
         */
        String mMsgId = "noti-checked-ind";
        NotificationCheckedParam mMsgCheckParam;
        private Integer mSyncReason;
        private Boolean mAcquainted;
        private long mSendId;

        public NotificationCheckedMessage(NotificationCheckedParam param, boolean acquainted, int syncReason) {
            mMsgCheckParam = param;
            mAcquainted = acquainted;
            mSyncReason = syncReason;
            // Without acknowledgement support mSendId stays 0. toJSON checks the flag again, so
            // the key is written only while support is on.
            if (SAAccessoryConfig.getSupportReadDeleteACK()) {
                mSendId = System.nanoTime();
            }
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(MSG_ID, mMsgId);
            // The param must be set, which the constructor does and fromJSON does by building a
            // fresh NotificationCheckedParam.
            json.put(MSG_PARAM, mMsgCheckParam.toJSON());
            json.put(ACQUAINTED, mAcquainted);
            json.put(SYNC_REASON, mSyncReason);
            if (SAAccessoryConfig.getSupportReadDeleteACK()) {
                json.put(SEND_ID, mSendId);
            }
            json.put("action", getAction());
            return json;
        }

        public void fromJSON(String jsonStr) throws JSONException {
            JSONObject json = new JSONObject(jsonStr);
            mMsgId = json.optString(MSG_ID, "");
            // Unlike msgId, these two keys are required: getBoolean and getInt throw JSONException
            // when they are absent.
            mAcquainted = json.getBoolean(ACQUAINTED);
            mSyncReason = json.getInt(SYNC_REASON);
            // The param object must be present. It is parsed by turning it back into a string and
            // handing that to NotificationCheckedParam.fromJSON.
            JSONObject jsonObj = json.optJSONObject(MSG_PARAM);
            mMsgCheckParam = new NotificationCheckedParam();
            mMsgCheckParam.fromJSON(jsonObj.toString());
            // The has check makes sendId optional on read, in line with the writer, which adds it
            // only when acknowledgement support is on.
            if (json.has(SEND_ID)) {
                mSendId = json.getLong(SEND_ID);
            }
        }

        public long getSendId() {
            return mSendId;
        }

        @Override
        public String getAction() {
            return "NotificationCheckedMessage";
        }
    }

    /**
     * One updated item set (package, item ids, notification id) inside
     * NotificationUpdatedListMessageRequest. It matches NotificationUpdateParam except that it
     * writes no action key.
     */
    public static final class NotificationUpdatedList implements SAModel {
        private static final String NOTIFICATION_ID = "notificationId";
        private static final String PACKAGE = "application";
        private static final String ITEM_ID = "itemId";

        private String m_package_name;
        private long[] m_item_db_id;
        private int m_notification_id;

        /**
         * The id array stays null until fromJSON fills it, so toJSON on a fresh instance cannot
         * iterate the ids.
         */
        public NotificationUpdatedList() {

        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(PACKAGE, m_package_name);
            JSONArray idArray = new JSONArray();
            for (long i : m_item_db_id) {
                idArray.put(i);
            }
            json.put(ITEM_ID, idArray);
            // The notification id is written even when it was never set, in which case it is 0.
            json.put(NOTIFICATION_ID, m_notification_id);
            return json;
        }

        public void fromJSON(String jsonStr) throws JSONException {
            JSONObject json = new JSONObject(jsonStr);
            m_package_name = json.optString(PACKAGE, "");
            JSONArray jsonArray = json.optJSONArray(ITEM_ID);
            m_item_db_id = new long[jsonArray.length()];
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                m_item_db_id[i] = (int) jsonArray.get(i);
            }
            // notificationId is optional on read and stays 0 when absent.
            if (json.has(NOTIFICATION_ID)) {
                m_notification_id = json.getInt(NOTIFICATION_ID);
            }
        }

        public String getPkgName() {
            return m_package_name;
        }

        /**
         * Returns the internal array itself, so changes a caller makes to it show up in later
         * toJSON output.
         */
        public long[] getItemID() {
            return m_item_db_id;
        }

        @Override
        public String getAction() {
            return "NotificationUpdatedList";
        }
    }

    /**
     * The param nested inside NotificationUpdateMessage. It has the same fields and reading rules
     * as NotificationUpdatedList, but its toJSON adds the action key.
     */
    public static final class NotificationUpdateParam implements SAModel {
        private static final String NOTIFICATION_ID = "notificationId";
        private static final String PACKAGE = "application";
        private static final String ITEM_ID = "itemId";

        private String m_package_name;
        private long[] m_item_db_id;
        private int m_notification_id;

        /**
         * Fields stay unset until fromJSON runs. toJSON needs the id array, so it is only usable
         * after a successful fromJSON.
         */
        public NotificationUpdateParam() {

        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(PACKAGE, m_package_name);
            JSONArray idArray = new JSONArray();
            for (long i : m_item_db_id) {
                idArray.put(i);
            }
            json.put(ITEM_ID, idArray);
            json.put(NOTIFICATION_ID, m_notification_id);
            json.put("action", getAction());
            return json;
        }

        public void fromJSON(String jsonStr) throws JSONException {
            JSONObject json = new JSONObject(jsonStr);
            m_package_name = json.optString(PACKAGE, "");
            JSONArray jsonArray = json.optJSONArray(ITEM_ID);
            m_item_db_id = new long[jsonArray.length()];
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                m_item_db_id[i] = (int) jsonArray.get(i);
            }
            if (json.has(NOTIFICATION_ID)) {
                m_notification_id = json.getInt(NOTIFICATION_ID);
            }
        }

        public String getPkgName() {
            return m_package_name;
        }

        public long[] getItemID() {
            return m_item_db_id;
        }

        @Override
        public String getAction() {
            return "NotificationUpdateParam";
        }
    }

    /**
     * Envelope that pairs a msgId with a NotificationUpdateParam under "param". Both fields are
     * set only through fromJSON.
     */
    public static final class NotificationUpdateMessage implements SAModel {
        private static final String MSG_PARAM = "param";

        String m_msgId;
        NotificationUpdateParam m_msgCheckParam;

        public NotificationUpdateMessage() {

        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();

            json.put(MSG_ID, m_msgId);
            json.put(MSG_PARAM, m_msgCheckParam.toJSON());
            json.put("action", getAction());

            return json;
        }

        public void fromJSON(String jsonStr) throws JSONException {
            JSONObject json = new JSONObject(jsonStr);
            m_msgId = json.optString(MSG_ID, "");
            // The param object must be present, since optJSONObject returns null for a missing key
            // and toString is called on it next.
            JSONObject jsonObj = json.optJSONObject(MSG_PARAM);
            m_msgCheckParam = new NotificationUpdateParam();
            m_msgCheckParam.fromJSON(jsonObj.toString());
        }

        /**
         * Returned as Object, so callers must cast it to NotificationUpdateParam to reach the
         * package name and ids.
         */
        public Object getMsgNotiUpdateParam() {
            return m_msgCheckParam;
        }

        @Override
        public String getAction() {
            return "NotificationUpdateMessage";
        }
    }
    /**
     * Describes one received message for the notification payload. The message constructor copies
     * it from an SANewMsgItem together with its phone numbers, attachments and slides, and toJSON
     * writes the scalars first and then the three nested arrays.
     */
    public static final class AlertNotificationItemList implements SAModel {
        private static final String ITEM_DB_ID = "itemId";
        private static final String DATE_TIME = "dateTime";
        private static final String CONTACT_NAME = "contactName";
        private static final String MAIN_TEXT = "mainText";
        private static final String TEXT_MESSAGE = "textMessage";
        private static final String ATTACHED_NUM = "attachedNum";
        private static final String DDM_TYPE = "ddmType";
        private static final String DDM_STATUS = "ddmStatus";
        private static final String RETRIEVING_NOTI = "retrieving_noti";
        private static final String NUMBER_LIST = "phoneNumber";
        private static final String ATTACHMENT_LIST = "attachmentList";
        private static final String SLIDE_LIST = "slideList";
        private static final String PROTOCOL = "protocol";
        private static final String SERVICE_CATEGORY = "service_category";
        private static final String EXPIRES = "expires";
        private static final String SIM_ID = "simId";
        private static final String SIM_IMSI = "simImsi";
        private static final String CALLBACK_NUMBER = "callbackNumber";
        private static final String PACKAGE = "application";
        private static final String FOLDER_TYPE = "folderType";
        private static final String READ = "read";
        private static final String THREAD_ID = "threadId";
        private static final String IS_GROUP_CHAT = "isGroupChat";
        private static final String KEY_SESSION_ID = "sessionId";
        private static final String MMSTYPE = "mms_type";
        private static final String MESSAGEID = "message_id";
        private static final String TRANSACTION_ID = "tr_id";
        private static final String CONTENT_LOCATION = "contentLocation";
        private static final String THREAD_MUTE = "ThreadMute";
        private static final String STICKER = "sticker";
        private static final String DISPLAY_NOTISTATUS = "dnStatus";
        private static final String IMDN_MESSAGE_ID = "imdnMessageId";
        private static final String GROUP_ID = "group_id";
        private static final String HIDDEN = "hidden";
        private static final String CORRELATION_TAG = "correlationTag";
        private static final String OBJECT_ID = "objectId";

        private Long m_item_db_id;
        private Long m_date_time;
        private String m_contact_name;
        private String m_main_text;
        private String m_text_message;
        private String m_package_name;
        private Integer m_attached_num;
        private Integer m_ddm_type;
        private Integer m_ddm_status;
        private Boolean m_retrieving_noti;
        private List<PhoneNumberList> m_numberlist;
        private List<AttachmentList> m_attachmentList;
        private List<SlideList> mSlideList;
        private Integer m_protocol;
        private Integer m_service_category;
        private Long m_expires;
        private String m_callback_number;
        private int m_sim_id;
        private String m_sim_imsi;
        private int m_folder_type;
        private boolean m_read;
        /**
         * Starts at -1 and keeps that value until the message constructor copies the item's thread
         * id.
         */
        private long m_threadId = -1;
        private boolean m_isGroupChat = false;
        private String mSessionId;
        private long mGroupId = -1;
        private boolean mHidden = false;
        private int mMmsType;
        private String mTransactionId;
        private String mMessageId = null;
        private String mContentLocation;
        private Boolean mThreadMute;
        private String m_stickerId;
        private int m_dnStatus = 0;
        private String mImdnId;
        private String mCorrelationTag;
        private String mObjectId;

        public AlertNotificationItemList() {
        }

        /**
         * The three lists are stored as the caller's own objects, and the scalars are copied from
         * the SANewMsgItem's public fields.
         */
        public AlertNotificationItemList(String package_name, SANewMsgItem msgItem,
                                         int ddmType, int ddmStatus, boolean retrieving_noti,
                                         List<PhoneNumberList> number_list,List<AttachmentList> attachmentList,
                                         List<SlideList> slideList, boolean isGroupChat, String sessionId, String stickerId) {
            m_package_name = package_name;
            m_ddm_type = ddmType;
            m_ddm_status = ddmStatus;
            m_retrieving_noti = retrieving_noti;
            m_numberlist = number_list;
            m_attachmentList = attachmentList;
            mSlideList = slideList;
            m_isGroupChat = isGroupChat;
            mSessionId = sessionId;
            m_stickerId = stickerId;
            m_item_db_id = msgItem.mMsgId;
            m_date_time = msgItem.mDateTime;
            m_contact_name = msgItem.mContactName;
            m_main_text = msgItem.mSubject;
            m_text_message = msgItem.mText;
            m_attached_num = msgItem.mAttachedCount;
            m_protocol = msgItem.mProtocol;
            m_service_category = msgItem.mServiceCategory;
            m_expires = msgItem.mExpires;
            m_callback_number = msgItem.mCallbackNumber;
            m_sim_id = msgItem.mSimSlot;
            m_sim_imsi = msgItem.mSimImsi;
            m_folder_type = msgItem.mBoxType;
            // Only a stored value of exactly 1 counts as read; 0, 2 or any other value gives
            // false.
            m_read = msgItem.mRead==1?true:false;
            m_threadId = msgItem.mThreadId;
            mGroupId = msgItem.mGroupId;
            mHidden = msgItem.mHidden;
            mMessageId = msgItem.mMessageId;
            mMmsType = msgItem.mMmsType;
            mTransactionId = msgItem.mTransactionId;
            mContentLocation = msgItem.mContentLocation;
            // Mute state is looked up once in the telephony database with the app context. The
            // value sent therefore reflects the thread's state when the item was built, not when
            // it is serialized.
            mThreadMute = SATelephonyDbUtils.isMuteThread(SAProvidersApp.getContext(),
                    msgItem.mThreadId);
            m_dnStatus  = msgItem.mDNStatus;
            mImdnId = msgItem.mImdnId;
            mCorrelationTag = msgItem.mCorrelationTag;
            mObjectId = msgItem.mObjectId;
        }

        public JSONObject toJSON() throws JSONException {
            // Checked again on every call, and used together with isMultiSimDevice to decide
            // whether the SIM keys are written.
            boolean bIsPonte = SASapNotificationCheckManager.getInstance()
                    .isSupport("Messaging/ProtocolVer", 2);

            JSONObject json = new JSONObject();
            Log.d(TAG,"ACTION : " + getAction());
            Log.d(TAG,"FOLDER_TYPE = " + m_folder_type + " READ = " + m_read );
            Log.d(TAG,"GROUP_ID = " + mGroupId + " HIDDEN = " + mHidden );
            Log.d(TAG,"PACKAGE = " + m_package_name + " ITEM_DB_ID = " + m_item_db_id );
            Log.d(TAG,"DATE_TIME = " + m_date_time + " ATTACHED_NUM = " + m_attached_num + " DDM_TYPE = " + m_ddm_type);
            Log.d(TAG,"DDM_STATUS = " + m_ddm_status + " RETRIEVING_NOTI = " + m_retrieving_noti);
            Log.d(TAG,"PROTOCOL = " + m_protocol + " SERVICE_CATEGORY = " + m_service_category);
            Log.d(TAG,"EXPIRES = " + m_expires + " SIM_ID = " + m_sim_id);
            Log.d(TAG,"THREADID = " + m_threadId + " GROUPCHAT = " + m_isGroupChat + " sessionId = " +mSessionId
                    + " stickerId = " + m_stickerId);
            Log.d(TAG,"Mms Message ID = " + mMessageId + " Mms Type = " + mMmsType);
            Log.d(TAG,"TRANSACTION ID = " + mTransactionId);


            // Boxed and string fields go through put(String, Object). On Android, putting null
            // removes the key, so a null contact name, for example, leaves no contactName key in
            // the output.
            json.put(PACKAGE, m_package_name);
            json.put(ITEM_DB_ID, m_item_db_id);
            json.put(DATE_TIME, m_date_time);
            json.put(CONTACT_NAME, m_contact_name);
            json.put(MAIN_TEXT, m_main_text);
            json.put(TEXT_MESSAGE, m_text_message);
            json.put(ATTACHED_NUM, m_attached_num);
            json.put(DDM_TYPE, m_ddm_type);
            json.put(DDM_STATUS, m_ddm_status);
            json.put(RETRIEVING_NOTI, m_retrieving_noti);
            json.put(PROTOCOL, m_protocol);
            json.put(SERVICE_CATEGORY, m_service_category);
            json.put(EXPIRES, m_expires);
            json.put(CALLBACK_NUMBER, m_callback_number);
            json.put(FOLDER_TYPE, m_folder_type);
            json.put(READ, m_read);
            json.put(MMSTYPE, mMmsType);
            json.put(TRANSACTION_ID, mTransactionId);
            // The message id is added only when non-null. The content location and IMDN id are
            // added only when TextUtils.isEmpty is false, so both null and "" leave those keys
            // out.
            if (mMessageId != null) {
                json.put(MESSAGEID, mMessageId);
            }
            if (!TextUtils.isEmpty(mContentLocation)) {
                json.put(CONTENT_LOCATION, mContentLocation);
            }
            if (!TextUtils.isEmpty(mImdnId)) {
                json.put(IMDN_MESSAGE_ID, mImdnId);
            }
            // The SIM keys appear only on a multi-SIM device when bIsPonte is true. When they
            // appear, the IMSI is replaced by an empty string unless the config allows sending it.
            if (SAAccessoryConfig.isMultiSimDevice() && bIsPonte) {
                json.put(SIM_ID, m_sim_id);
                if (SAAccessoryConfig.getEnableSendImsiInfo()) {
                    json.put(SIM_IMSI, m_sim_imsi);
                } else {
                    json.put(SIM_IMSI, "");
                }
            }
            json.put(THREAD_ID, m_threadId);
            json.put(THREAD_MUTE, mThreadMute);
            json.put(DISPLAY_NOTISTATUS, m_dnStatus);
            json.put(IS_GROUP_CHAT, m_isGroupChat);
            // The session id is sent only for group chats, while the isGroupChat flag itself is
            // always written.
            if (m_isGroupChat) {
                json.put(KEY_SESSION_ID, mSessionId);
            }
            json.put(STICKER, m_stickerId);
            json.put(GROUP_ID, mGroupId);
            json.put(HIDDEN, mHidden);
            if (!TextUtils.isEmpty(mCorrelationTag)) {
                json.put(CORRELATION_TAG, mCorrelationTag);
            }
            if (!TextUtils.isEmpty(mObjectId)) {
                json.put(OBJECT_ID, mObjectId);
            }
            json.put("action", getAction());

            // All three lists must be non-null here. Each list becomes an array of its elements'
            // toJSON output, in list order.
            JSONArray slideArray = new JSONArray();
            for (SlideList no : mSlideList) {
                JSONObject obj = no.toJSON();
                slideArray.put(obj);
            }
            json.put(SLIDE_LIST, slideArray);

            JSONArray numarray = new JSONArray();
            for (PhoneNumberList no : m_numberlist) {
                JSONObject obj = no.toJSON();
                numarray.put(obj);
            }
            json.put(NUMBER_LIST, numarray);

            JSONArray Patharray = new JSONArray();
            for (AttachmentList no : m_attachmentList) {
                JSONObject obj = no.toJSON();
                Patharray.put(obj);
            }
            json.put(ATTACHMENT_LIST, Patharray);

            return json;
        }

        /**
         * Required scalars use get* and throw JSONException when missing. Strings use optString
         * and default to "", and the later has checks cover the optional keys.
         */
        public void fromJSON(String jsonStr) throws JSONException {
            boolean bIsPonte = SASapNotificationCheckManager.getInstance()
                    .isSupport("Messaging/ProtocolVer", 2);
            JSONObject json = new JSONObject(jsonStr);
            m_package_name = json.optString(PACKAGE, "");
            // ITEM_DB_ID through GROUP_ID must all be present, so a payload written with a null
            // boxed field, whose key was removed, fails here.
            m_item_db_id = json.getLong(ITEM_DB_ID);
            m_date_time = json.getLong(DATE_TIME);
            m_contact_name = json.optString(CONTACT_NAME, "");
            m_main_text = json.optString(MAIN_TEXT, "");
            m_text_message = json.optString(TEXT_MESSAGE, "");
            m_attached_num = json.getInt(ATTACHED_NUM);
            m_ddm_type = json.getInt(DDM_TYPE);
            m_ddm_status = json.getInt(DDM_STATUS);
            m_retrieving_noti = json.getBoolean(RETRIEVING_NOTI);
            m_protocol = json.getInt(PROTOCOL);
            m_service_category = json.getInt(SERVICE_CATEGORY);
            m_expires = json.getLong(EXPIRES);
            m_callback_number = json.optString(CALLBACK_NUMBER, "");
            m_folder_type = json.getInt(FOLDER_TYPE);
            m_read = json.getBoolean(READ);
            mHidden = json.getBoolean(HIDDEN);
            mThreadMute = json.getBoolean(THREAD_MUTE);
            m_dnStatus = json.getInt(DISPLAY_NOTISTATUS);
            mGroupId = json.getLong(GROUP_ID);
            // This must use the same condition as toJSON. If the reader passes the check but the
            // writer did not write simId, getInt throws.
            if (SAAccessoryConfig.isMultiSimDevice() && bIsPonte) {
                m_sim_id = json.getInt(SIM_ID);
                m_sim_imsi = json.optString(SIM_IMSI,"");
            }
            // These four keys are optional and keep their null defaults when absent.
            if(json.has(CONTENT_LOCATION)){
                mContentLocation = json.getString(CONTENT_LOCATION);
            }
            if(json.has(IMDN_MESSAGE_ID)){
                mImdnId = json.getString(IMDN_MESSAGE_ID);
            }
            if(json.has(CORRELATION_TAG)){
                mCorrelationTag = json.getString(CORRELATION_TAG);
            }
            if(json.has(OBJECT_ID)){
                mObjectId = json.getString(OBJECT_ID);
            }
            json.put("action", getAction());

            // The number and attachment lists are rebuilt element by element through each child's
            // fromJSON. Both arrays must be present, or getJSONArray throws.
            JSONArray numberListArray = json.getJSONArray(NUMBER_LIST);
            m_numberlist = new ArrayList<PhoneNumberList>();
            for (int i = 0, length = numberListArray.length(); i < length; i++) {
                JSONObject jsonObjct = numberListArray.getJSONObject(i);
                PhoneNumberList numberlist = new PhoneNumberList();
                numberlist.fromJSON(jsonObjct.toString());
                m_numberlist.add(numberlist);
            }
            JSONArray attachmentListArray = json.getJSONArray(ATTACHMENT_LIST);
            m_attachmentList = new ArrayList<AttachmentList>();
            for (int i = 0, length = attachmentListArray.length(); i < length; i++) {
                JSONObject jsonObjct = attachmentListArray.getJSONObject(i);
                AttachmentList attachSeq = new AttachmentList();
                attachSeq.fromJSON(jsonObjct.toString());
                m_attachmentList.add(attachSeq);
            }

        }

        /**
         * Gives 0 when no id has been set, as on a no-arg instance before fromJSON, instead of
         * returning null.
         */
        public Long getItem_DB_ID() {
            return m_item_db_id != null ? m_item_db_id : 0;
        }

        @Override
        public String getAction() {
            return "AlertNotificationItemList";
        }
    }

    /**
     * The envelope for received-message notifications, with msgId "noti-received-ind". It carries
     * the item list, a count, the acquainted flag, the sync reason, a nanoTime sendId and the
     * notification status and enable values, some of them gated by SAAccessoryConfig flags.
     */
    public static final class AlertNotificationItemMessage implements SAModel {
        private static final String MSG_ALERT_ITEMLIST = "list";
        private static final String MSG_COUNT = "count";
        private static final String SYNC_REASON = "sync_reason";
        private static final String ACQUAINTED = "acquainted";
        private static final String SEND_ID = "sendId";
        private static final String NOTIFICATION_STATUS = "notification_status";
        private static final String NOTIFICATION_STATUS_SIM2 = "notification_status_sim2";
        private static final String NOTIFICATION_ENABLE = "noti_enable";
        private static final String GROUP_MESSAGE_ENABLE = "group_message_enable";
        /**
         * Named status values. Only MUTE and DEFAULT_SOUND are used below, as field defaults that
         * the message constructor or fromJSON overwrite.
         */
        private static final int NOTI_STATUS_NONE = -1;
        private static final int NOTI_STATUS_MUTE = 0;
        private static final int NOTI_STATUS_DEFAULT_VIBRATE = 1;
        private static final int NOTI_STATUS_DEFAULT_SOUND = 2;
        /**
         * These defaults apply to an instance made with the no-arg constructor until fromJSON
         * runs. The second status stays MUTE on a device that is not multi-SIM.
         */
        private int m_notification_status = NOTI_STATUS_MUTE;
        private int m_notification_status_sim2 = NOTI_STATUS_MUTE;
        private int m_notification_enable = NOTI_STATUS_DEFAULT_SOUND;
        private boolean m_groupMmsEnable = false;

        private String m_msgId;
        private int m_msgCount;

        private Boolean m_acquainted;
        private Integer m_sync_reason;
        private long m_sendId;

        private List<AlertNotificationItemList> m_msgalertList;

        public AlertNotificationItemMessage() {

        }

        /**
         * The count is stored as given and not taken from the list size. A count of 5 with two
         * items sends "count":5 and a two-element list.
         */
        public AlertNotificationItemMessage(int count, List<AlertNotificationItemList> list, boolean acquainted,
                                            int sync_reason, int notiStatus, int notiStatusSim2) {
            m_msgId = "noti-received-ind";
            m_msgCount = count;
            // Copies the entries into a new list, so later changes to the caller's list do not
            // change this message. The item objects themselves are shared.
            m_msgalertList = new ArrayList<AlertNotificationItemList>();
            m_msgalertList.addAll(list);
            m_acquainted = acquainted;
            m_sync_reason = sync_reason;
            m_sendId = System.nanoTime();
            m_notification_status = notiStatus;
            Log.d(TAG, "notification status = " + m_notification_status);
            // notiStatusSim2 is ignored unless the device is multi-SIM.
            if (SAAccessoryConfig.isMultiSimDevice()) {
                m_notification_status_sim2 = notiStatusSim2;
            }
            // The enable value is read from SASyncStateManager at construction, replacing the
            // DEFAULT_SOUND default.
            m_notification_enable = SASyncStateManager.getEnableMessageNotification();
            Log.d(TAG, "notification enable = " + m_notification_enable);
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(MSG_ID, m_msgId);
            json.put(MSG_COUNT, m_msgCount);
            json.put(ACQUAINTED, m_acquainted);
            json.put(SYNC_REASON, m_sync_reason);
            json.put(SEND_ID, m_sendId);
            json.put("action", getAction());
            json.put(NOTIFICATION_STATUS, m_notification_status);
            // toJSON checks the flags again, so a key is written only if its flag is on at send
            // time.
            if(SAAccessoryConfig.isMultiSimDevice()) {
                json.put(NOTIFICATION_STATUS_SIM2, m_notification_status_sim2);
            }
            json.put(NOTIFICATION_ENABLE, m_notification_enable);
            // The group flag is written only when group MMS support is enabled. Its value defaults
            // to false unless setGroupMmsEnable was called before toJSON.
            if(SAAccessoryConfig.getEnableSupportGroupMMS()){
                json.put(GROUP_MESSAGE_ENABLE, m_groupMmsEnable);
            }

            JSONArray listArray = new JSONArray();
            for (AlertNotificationItemList i : m_msgalertList) {
                JSONObject obj = i.toJSON();
                listArray.put(obj);
            }
            json.put(MSG_ALERT_ITEMLIST, listArray);
            return json;
        }

        /**
         * sendId, count, acquainted, sync reason, the status and the enable value are all
         * required. The second status and the group flag are required only under the same flags
         * the writer used.
         */
        public void fromJSON(String jsonStr) throws JSONException {
            JSONObject json = new JSONObject(jsonStr);

            m_msgId = json.optString(MSG_ID, "");
            m_msgCount = json.getInt(MSG_COUNT);
            m_acquainted = json.getBoolean(ACQUAINTED);
            m_sync_reason = json.getInt(SYNC_REASON);
            m_sendId = json.getLong(SEND_ID);
            m_notification_status = json.getInt(NOTIFICATION_STATUS);
            // If the writer was not multi-SIM but this reader is, the missing
            // notification_status_sim2 key makes getInt throw.
            if(SAAccessoryConfig.isMultiSimDevice()) {
                m_notification_status_sim2 = json.getInt(NOTIFICATION_STATUS_SIM2);
            }
            m_notification_enable = json.getInt(NOTIFICATION_ENABLE);
            if(SAAccessoryConfig.getEnableSupportGroupMMS()){
                m_groupMmsEnable = json.getBoolean(GROUP_MESSAGE_ENABLE);
            }
            JSONArray jsonArray = json.getJSONArray(MSG_ALERT_ITEMLIST);
            m_msgalertList = new ArrayList<AlertNotificationItemList>();
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                JSONObject jsonObjct = jsonArray.getJSONObject(i);
                AlertNotificationItemList msgAlertList = new AlertNotificationItemList();
                msgAlertList.fromJSON(jsonObjct.toString());
                m_msgalertList.add(msgAlertList);
            }
        }

        /**
         * Must be called before toJSON for the value to be sent; it has no effect when group MMS
         * support is off.
         */
        public void setGroupMmsEnable(boolean set){
            m_groupMmsEnable = set;
        }

        public String getMsgId() {
            return m_msgId;
        }

        public int getMsgCount() {
            return m_msgCount;
        }

        public int getSyncReason() {
            return m_sync_reason;
        }

        public boolean getAcquainted() {
            return m_acquainted;
        }

        public List<AlertNotificationItemList> getMsgAlertList() {
            return m_msgalertList;
        }

        @Override
        public String getAction() {
            return "AlertNotificationItemMessage";
        }

        public long getSendId() {
            return m_sendId;
        }

        public int getNotificationStatus() {
            return m_notification_status;
        }
    }

    /**
     * Carries a msgId, a count and a list of NotificationUpdatedList entries. On read it also
     * accepts an optional sendId, which toJSON never writes.
     */
    public static final class NotificationUpdatedListMessageRequest implements SAModel {
        private static final String MSG_COUNT = "count";
        private static final String MSG_UPDATEDLIST = "updatedList";
        private static final String SEND_ID = "sendId";

        String mMsgId;
        int mMsgCount;
        long mSendId;

        private List<NotificationUpdatedList> m_msgUpdatedgList;

        public NotificationUpdatedListMessageRequest() {

        }

        /**
         * The list is set only by fromJSON, so toJSON works only on an instance that has been
         * filled by fromJSON.
         */
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(MSG_ID, mMsgId);
            json.put(MSG_COUNT, mMsgCount);

            JSONArray paramArray = new JSONArray();
            for (NotificationUpdatedList log : m_msgUpdatedgList) {
                JSONObject obj = log.toJSON();
                paramArray.put(obj);
            }
            json.put(MSG_UPDATEDLIST, paramArray);
            json.put("action", getAction());
            return json;
        }

        public void fromJSON(String jsonStr) throws JSONException {
            JSONObject json = new JSONObject(jsonStr);

            // The updatedList array is read before any other field. When it is missing,
            // getJSONArray throws and no field is changed.
            JSONArray jsonArray = json.getJSONArray(MSG_UPDATEDLIST);
            int length = jsonArray.length();

            mMsgId = json.optString(MSG_ID, "");
            mMsgCount = json.getInt(MSG_COUNT);
            m_msgUpdatedgList = new ArrayList<NotificationUpdatedList>();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObjct = jsonArray.getJSONObject(i);
                NotificationUpdatedList msgUpdatedList = new NotificationUpdatedList();
                msgUpdatedList.fromJSON(jsonObjct.toString());
                m_msgUpdatedgList.add(msgUpdatedList);
            }
            // sendId stays 0 when the key is absent.
            if (json.has(SEND_ID)) {
                mSendId = json.getLong(SEND_ID);
            }
        }

        public int getMsgCount() {
            return mMsgCount;
        }

        public List<NotificationUpdatedList> getMsgUpdatedList() {
            return m_msgUpdatedgList;
        }

        public long getSendId() {
            return mSendId;
        }

        @Override
        public String getAction() {
            return "NotificationUpdatedListMessageRequest";
        }
    }
    /**
     * A number/type string pair used inside alert items and group chat recipient lists. toJSON
     * adds an action key.
     */
    public static final class PhoneNumberList implements SAModel {
        private static final String NUMBER = "number";
        private static final String TYPE = "type";

        String m_number;
        String m_type;

        public PhoneNumberList() {
        }

        public PhoneNumberList(String number, String type) {
            // Logs only the number's length, "0" for null, so the number itself never appears in
            // the log.
            Log.d(TAG, "number size = "
                    + (number == null ? "0" : (Integer.toString(number.length()))));
            m_number = number;
            m_type = type;
        }

        public void fromJSON(String jsonStr) throws JSONException {
            JSONObject json = new JSONObject(jsonStr);
            // Missing keys give empty strings, so a round trip turns a null number into "".
            m_number = json.optString(NUMBER, "");
            m_type = json.optString(TYPE, "");
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(NUMBER, m_number);
            json.put(TYPE, m_type);
            json.put("action", getAction());
            return json;
        }

        public String getMsgNumber() {
            return m_number;
        }

        @Override
        public String getAction() {
            return "PhoneNumberList";
        }
    }

    /**
     * Describes one attachment: its name, source path, copy destination, slide index and content
     * type. toJSON writes no action key.
     */
    public static final class AttachmentList implements SAModel {
        private static final String NAME = "name";
        private static final String PATH = "filePath";
        private static final String COPY_PATH = "copiedPath";
        private static final String SLIDEINDEX = "slideIndex";
        private static final String CONTENT_TYPE = "contenttype";
        private String mFileName;
        private String mFilePath;
        private String mCopiedPath;
        int mSlideIndex;
        protected String mContentType;


        public AttachmentList() {

        }

        /**
         * The copy path is built under the external storage root in "SAProviders/FileTransfer".
         * boxtype must be a valid index into SAEventType.NAME whenever msgId is not -1.
         */
        public AttachmentList(String name, String filePath, int sideIndex, String contentType, long msgId, int boxtype){
            String commonDir = Environment.getExternalStorageDirectory().getAbsolutePath() +"/SAProviders";
            mFileName = name;
            mFilePath = filePath;
            // The flat default path, root/SAProviders/FileTransfer/name, is used when msgId is -1.
            mCopiedPath = commonDir + File.separatorChar + "FileTransfer"
                    + File.separatorChar +mFileName;
            // For any other id the file goes into a subfolder per box name and message. For msgId
            // 42 and name "a.jpg" the path is
            // root/SAProviders/FileTransfer/NAME[boxtype]/42/a.jpg.
            if (msgId != -1) {
                mCopiedPath = commonDir + File.separatorChar + "FileTransfer"
                        + File.separatorChar + SAEventType.NAME[boxtype] + File.separatorChar
                        + msgId + File.separatorChar + mFileName;
            }
            mSlideIndex = sideIndex;
            mContentType = contentType;
            Log.d(TAG, "copiedPath = " + mCopiedPath);
        }

        /**
         * Only the name, path and slideIndex are restored; slideIndex is required and throws when
         * absent.
         */
        public void fromJSON(String jsonStr) throws JSONException {
            JSONObject json = new JSONObject(jsonStr);
            mFileName = json.optString(NAME, "");
            mFilePath = json.optString(PATH, "");
            mSlideIndex = json.getInt(SLIDEINDEX);
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            Log.d(TAG,"ACTION : " + getAction());
            Log.d(TAG,"NAME = " + mFileName + " PATH = " + mFilePath + " COPY_PATH = "
                    + mCopiedPath + " SLIDEINDEX = " + mSlideIndex + " CONTENT_TYPE = " + mContentType);

            json.put(NAME, mFileName);
            json.put(PATH, mFilePath);
            json.put(COPY_PATH, mCopiedPath);
            json.put(SLIDEINDEX, mSlideIndex);
            json.put(CONTENT_TYPE, mContentType);
            return json;
        }

        @Override
        public String getAction() {
            return "notification_attach_info";
        }
    }

    /**
     * One slide's details copied from SAEvent.SlideDeatils when the object is built. toJSON writes
     * them under fixed keys without an action key, and any null strings drop their keys.
     */
    public static final class SlideList implements SAModel {
        private static final String SLIDE_NUM = "slide_number";
        private static final String LAYOUT = "layout";
        private static final String TEXT = "text";
        private static final String DATA = "data";
        private static final String SIZE = "size";
        private static final String NAME = "name";
        private static final String TYPE = "type";
        private static final String AUDIO_NAME = "audio_name";
        private int mSlideNumber;
        private int mLayoutType;
        private String mText;
        private String mDataString;
        private int mDataSize;
        private String mType;
        private String mName;
        private String mAudioName;

        /**
         * Every value is copied once here, so later changes to the source details are not
         * reflected.
         */
        public SlideList(SAEvent.SlideDeatils sd){
            mName = sd.getFileName();
            mAudioName = sd.getAudioName();
            mType = sd.getType();
            mDataString = sd.getData();
            mDataSize = sd.getDataSize();
            mLayoutType = sd.getLayoutType();
            mText = sd.getText();
            mSlideNumber = sd.getSlideNumber();
        }

        public void fromJSON(String jsonStr) throws JSONException {

        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();

            json.put(SLIDE_NUM, mSlideNumber);
            json.put(LAYOUT, mLayoutType);
            json.put(TEXT, mText);
            json.put(TYPE, mType);
            json.put(NAME, mName);
            json.put(AUDIO_NAME, mAudioName);
            json.put(SIZE, mDataSize);
            json.put(DATA, mDataString);
            return json;
        }

        @Override
        public String getAction() {
            return "slide_details";
        }
    }

    /**
     * Requests one file: a message id, a path and an optional name. Its MSG_ID constant hides the
     * outer one with the same "msgId" text.
     */
    public static final class FileTransferRequest implements SAModel {
        private static final String MSG_ID = "msgId";
        private static final String FPATH = "path";
        private static final String NAME = "name";
        long msgId;
        String mFilePath;
        String mFileName;

        public FileTransferRequest() {

        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("action", getAction());
            json.put(MSG_ID, msgId);
            json.put(FPATH, mFilePath);
            json.put(NAME, mFileName);

            return json;
        }

        public void fromJSON(String jsonStr) throws JSONException {
            JSONObject json = new JSONObject(jsonStr);
            // The id and path are required. The name is optional and stays null when absent, so
            // toJSON then leaves out the name key.
            msgId = json.getLong(MSG_ID);
            mFilePath = json.getString(FPATH);
            if (json.has(NAME)) {
                mFileName = json.getString(NAME);
            }
        }

        public long getMsgId() {
            return msgId;
        }

        public String getFilePath() {
            return mFilePath;
        }

        public String getFileName() {
            return mFileName;
        }

        @Override
        public String getAction() {
            return "notification_file_transfer_req";
        }
    }

    /**
     * A request naming a message by id, type and number. It uses lowercase "msgid" and "msgtype"
     * keys instead of the outer "msgId".
     */
    public static final class ShowOnDeviceRequest implements SAModel {
        /**
         * This local constant hides the outer MSG_ID, so this class reads and writes "msgid", not
         * "msgId".
         */
        private static final String MSG_ID = "msgid";
        private static final String MSG_TYPE = "msgtype";
        private static final String NUMBER = "number";
        long messageId;
        String msgType;
        String number;

        public ShowOnDeviceRequest() {

        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();

            json.put("action", getAction());
            json.put(MSG_ID, messageId);
            json.put(MSG_TYPE, msgType);
            json.put(NUMBER, number);

            return json;
        }

        public void fromJSON(String jsonStr) throws JSONException {
            JSONObject json = new JSONObject(jsonStr);
            messageId = json.getLong(MSG_ID);
            msgType = json.getString(MSG_TYPE);
            // The message id and type throw when missing, but any failure reading the number is
            // caught and turned into an empty string.
            try {
                number = json.getString(NUMBER);
            } catch (Exception e) {
                number = "";
            }
        }

        public long getShowOnDeviceMessgeId() {
            return messageId;
        }

        public String getShowOnDeviceMessageType() {
            return msgType;
        }

        public String getShowOnDeviceNumber() {
            return number;
        }

        @Override
        public String getAction() {
            return "show_on_device_request";
        }
    }

    /**
     * A list of deleted item groups with a separate count and an optional sendId. Callers build it
     * with setDeletedMessageList and setDeletedListCnt before toJSON.
     */
    public static final class DeletedMessageListInd implements SAModel {
        private static final String DELETED_LIST = "deletedList";
        private static final String SEND_ID = "sendId";
        private static final String COUNT = "count";

        private long mSendId;
        private int mCount;
        /**
         * Created up front so appends work on a new instance. fromJSON replaces it with a freshly
         * parsed list.
         */
        private ArrayList<DeletedList> mDeletedList = new ArrayList<DeletedList>();

        public DeletedMessageListInd() {
            // mSendId stays 0 without read/delete acknowledgement support. toJSON writes the key
            // only while that support is on.
            if (SAAccessoryConfig.getSupportReadDeleteACK()) {
                mSendId = System.nanoTime();
            }
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            JSONArray paramArray = new JSONArray();
            for (DeletedList log : mDeletedList) {
                JSONObject obj = log.toJSON();
                paramArray.put(obj);
            }
            json.put(DELETED_LIST, paramArray);
            json.put(COUNT, mCount);
            if (SAAccessoryConfig.getSupportReadDeleteACK()) {
                json.put(SEND_ID, mSendId);
            }
            json.put("action", getAction());
            return json;
        }

        public void fromJSON(String jsonStr) throws JSONException {
            JSONObject json = new JSONObject(jsonStr);
            JSONArray jsonArray = json.getJSONArray(DELETED_LIST);
            mDeletedList = new ArrayList<DeletedList>();
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                JSONObject jsonObjct = jsonArray.getJSONObject(i);
                DeletedList deletedList = new DeletedList();
                deletedList.fromJSON(jsonObjct.toString());
                mDeletedList.add(deletedList);
            }
            // count is required and independent of the list length. sendId is optional and stays
            // at its current value when absent.
            mCount = json.getInt(COUNT);
            if (json.has(SEND_ID)) {
                mSendId = json.getLong(SEND_ID);
            }
            json.put("action", getAction());
        }

        /**
         * Appends rather than replaces, so adding the same DeletedList twice puts two entries in
         * the output.
         */
        public void setDeletedMessageList(DeletedList DDMList) {
            mDeletedList.add(DDMList);
        }

        /**
         * Sets the count written to JSON. It is not checked against the list size, which
         * getDeleteMessageListSize reports separately.
         */
        public void setDeletedListCnt(int count) {
            mCount = count;
        }

        public ArrayList<DeletedList> getDeleteMessageList() {
            return mDeletedList;
        }

        public int getDeleteMessageListSize() {
            return mDeletedList == null ? 0 : mDeletedList.size();
        }

        public int getDeletedListCnt() {
            return mCount;
        }

        public long getSendId() {
            return mSendId;
        }

        @Override
        public String getAction() {
            return "DeletedMessageListInd";
        }
    }

    /**
     * Acknowledges a send by echoing its sendId. It shares the "notification_ack_status" action
     * with NotiReceiveAck.
     */
    public static final class SmsSendAck implements SAModel {
        private static final String SEND_ID = "sendId";
        private static final String TYPE = "type";

        long mSendId;
        String mType;

        public SmsSendAck(long sendId) {
            mSendId = sendId;
        }

        public SmsSendAck(long sendId, String type) {
            mSendId = sendId;
            mType = type;
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("action", getAction());
            json.put(SEND_ID, mSendId);
            // The type is written only with acknowledgement support on. An instance built with the
            // one-argument constructor has a null type, which put drops, so even then no type key
            // appears.
            if (SAAccessoryConfig.getSupportReadDeleteACK()) {
                json.put(TYPE, mType);
            }
            return json;
        }

        public void fromJSON(String jsonStr) throws JSONException {
            JSONObject json = new JSONObject(jsonStr);
            // Only the sendId is read back, and it is required.
            mSendId = json.getLong(SEND_ID);
        }

        @Override
        public String getAction() {
            return "notification_ack_status";
        }
    }

    /**
     * One application's deleted item ids inside DeletedMessageListInd. getAction returns null, and
     * toJSON writes no action key.
     */
    public static final class DeletedList implements SAModel {
        private static final String APPLICATION = "application";
        private static final String ITEM_ID = "itemId";

        String m_application;
        long[] m_itemIds;

        /**
         * The id array stays null until fromJSON, so toJSON on a fresh instance cannot iterate it.
         */
        public DeletedList() {

        }

        public DeletedList(String application, long[] itemIds) {
            m_application = application;
            m_itemIds = itemIds;
        }

        public void fromJSON(String jsonStr) throws JSONException {
            JSONObject json = new JSONObject(jsonStr);
            m_application = json.optString(APPLICATION, "");
            JSONArray jsonArray = json.optJSONArray(ITEM_ID);
            // The itemId array must be present, since optJSONArray gives null for a missing key
            // and length() is called on the result.
            m_itemIds = new long[jsonArray.length()];
            for (int i = 0; i < m_itemIds.length; i++) {
                m_itemIds[i] = (int) jsonArray.get(i);
            }
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();

            json.put(APPLICATION, m_application);
            JSONArray idArray = new JSONArray();
            for (long i : m_itemIds) {
                idArray.put(i);
            }
            json.put(ITEM_ID, idArray);
            return json;
        }

        public String getApplication() {
            return m_application;
        }

        public long[] getDeletedItemId() {
            return m_itemIds;
        }

        @Override
        public String getAction() {
            return null;
        }
    }

    /**
     * Reports deleted item ids for a package along with the acquainted flag and sync reason. The
     * constructor's array must be non-null for toJSON.
     */
    public static final class NotiDeleteUpdate implements SAModel {
        private static final String PACKAGE = "application";
        private static final String ITEM_ID = "itemId";
        private static final String ACQUAINTED = "acquainted";
        private static final String SYNC_REASON = "sync_reason";
        private String m_package_name;
        private long[] m_item_db_id;
        private Boolean m_acquainted;
        private Integer m_sync_reason;

        public NotiDeleteUpdate(String packageName, long[] msgId, boolean acquainted, int syncReason) {
            m_package_name = packageName;
            m_item_db_id = msgId;
            m_acquainted = acquainted;
            m_sync_reason = syncReason;
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("action", getAction());

            json.put(PACKAGE, m_package_name);
            json.put(ACQUAINTED, m_acquainted);
            json.put(SYNC_REASON, m_sync_reason);
            JSONArray idArray = new JSONArray();
            for (long i : m_item_db_id) {
                idArray.put(i);
            }
            json.put(ITEM_ID, idArray);
            return json;
        }

        public void fromJSON(String jsonStr) throws JSONException {
            JSONObject json = new JSONObject(jsonStr);

            // The itemId array must be present. acquainted and sync_reason are then required and
            // throw when absent.
            JSONArray jsonArray = json.optJSONArray(ITEM_ID);
            m_item_db_id = new long[jsonArray.length()];
            for (int i = 0; i < m_item_db_id.length; i++) {
                m_item_db_id[i] = (int) jsonArray.get(i);
            }
            m_acquainted = json.getBoolean(ACQUAINTED);
            m_sync_reason = json.getInt(SYNC_REASON);
        }

        @Override
        public String getAction() {
            return "noti_delete_update";
        }
    }

    /**
     * A single done flag sent under "status" with the "notify_db_sync_done" action. On read the
     * flag is required.
     */
    public static final class NotifyReSyncDone implements SAModel {
        private static final String STATUS = "status";
        boolean mIsDone;

        public NotifyReSyncDone(boolean done) {
            mIsDone = done;
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("action", getAction());
            json.put(STATUS, mIsDone);
            return json;
        }

        public void fromJSON(String jsonStr) throws JSONException {
            JSONObject json = new JSONObject(jsonStr);
            mIsDone = json.getBoolean(STATUS);
        }

        @Override
        public String getAction() {
            return "notify_db_sync_done";
        }
    }

    /**
     * Sends image bytes for one message as Base64 text along with the message id and path. When
     * the bytes are null, only the id, path and zeroed location and size go out.
     */
    public static final class syncResizedImage implements SAModel {
        private static final String TAG = "GM/MessageNotiSyncModel/syncResizedImage";
        private static final String ID = "msgId";
        private static final String PATH = "path";
        private static final String DATA = "data";
        private static final String CONTENT_TYPE = "contenttype";
        private static final String LOCATION = "slide_location";
        private static final String SIZE = "size";
        long mMsgId;
        String mPath = null;
        String mData = null;
        int mSlideLocation = 0;
        String mContentType = null;
        int mFilesize =0;


        public syncResizedImage(long msgId, String path, byte[] data) {
            mMsgId = msgId;
            mPath = path;
            if (data != null) {
                // NO_WRAP puts the whole encoding on one line. Encoded length is 4 * ceil(n / 3),
                // so 3000 bytes give a 4000-character string, while size stays 3000.
                mData = Base64.encodeToString(data, Base64.NO_WRAP);
                mFilesize = data.length;
                // The content type is fixed to image/jpeg no matter what the bytes contain.
                mContentType = "image/jpeg";
                mSlideLocation = 0;
                Log.d(TAG,"image data base 64 length = "+mData.length());
                Log.d(TAG,"mFilesize = "+mFilesize);
            } else {
                // With no data, mContentType and mData stay null and put removes those keys, so
                // the JSON carries only action, msgId, path, slide_location 0 and size 0.
                Log.d(TAG,"data is null. send only id and path");
            }
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("action", getAction());
            json.put(ID, mMsgId);
            json.put(PATH, mPath);
            json.put(CONTENT_TYPE, mContentType);
            json.put(DATA, mData);
            json.put(LOCATION, mSlideLocation);
            json.put(SIZE, mFilesize);

            return json;
        }

        public void fromJSON(String jsonStr) throws JSONException {
        }

        @Override
        public String getAction() {
            return "resize_image_update";
        }
    }

    /**
     * Answers a group chat recipient query with the thread id, the recipient numbers, their count
     * and an availability flag. One of the setNumberList overloads must be called before toJSON.
     */
    public static final class SyncGroupChatInfo implements SAModel {
        private static final String THREAD_ID = "threadId";
        private static final String RECIPIENT_COUNT = "count";
        private static final String NUMBER_LIST = "phoneNumber";
        private static final String CHAT_AVAILABLE = "chatAvailable";

        long mThreadId = -1;
        boolean mChatAvailable = false;

        private List<PhoneNumberList> mNumberList;

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("action", getAction());
            json.put(THREAD_ID, mThreadId);
            JSONArray numberArray = new JSONArray();
            for (PhoneNumberList no : mNumberList) {
                JSONObject obj = no.toJSON();
                numberArray.put(obj);
            }
            json.put(NUMBER_LIST, numberArray);
            // The count is derived from the list size, so three numbers give "count":3.
            json.put(RECIPIENT_COUNT, mNumberList.size());
            // An empty recipient list always sends chatAvailable false, whatever setChatAvailable
            // stored. With at least one number the stored flag is sent.
            if (mNumberList.size() == 0) {
                json.put(CHAT_AVAILABLE, false);
            } else {
                json.put(CHAT_AVAILABLE, mChatAvailable);
            }
            return json;
        }

        /**
         * Only the thread id is read, and it is required. The number list and flag are filled in
         * by the setters afterwards.
         */
        public void fromJSON(String jsonStr) throws JSONException {
            JSONObject json = new JSONObject(jsonStr);
            mThreadId = json.getLong(THREAD_ID);
        }

        @Override
        public String getAction() {
            return "ResponseGroupChatRecipients";
        }

        public long getThreadId() {
            return mThreadId;
        }

        public void setThreadId(long threadId) {
            mThreadId = threadId;
        }

        /**
         * Installs an empty list, which makes toJSON send count 0 and chatAvailable false.
         */
        public void setNumberList() {
            mNumberList = new ArrayList<PhoneNumberList>();
        }

        public void setNumberList(List<PhoneNumberList>  numberList) {
            mNumberList = numberList;
        }

        public void setChatAvailable(boolean isAvailable) {
            mChatAvailable = isAvailable;
        }


    }

    /**
     * A reset request carrying a status flag and a nanoTime sendId. The no-arg constructor leaves
     * the status false.
     */
    public static final class ResetMsgReq implements SAModel {
        private static final String STATUS = "status";
        private static final String SEND_ID = "sendId";
        private long m_sendId;
        private boolean m_status;

        public ResetMsgReq() {
            m_sendId = System.nanoTime();
        }

        public ResetMsgReq(boolean status) {
            m_status = status;
            m_sendId = System.nanoTime();
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(STATUS, m_status);
            json.put(SEND_ID, m_sendId);
            json.put("action", getAction());
            return json;
        }

        /**
         * Replaces the construction-time sendId with the received one; the status flag is not
         * read.
         */
        public void fromJSON(String jsonStr) throws JSONException {
            JSONObject json = new JSONObject(jsonStr);
            m_sendId = json.getLong(SEND_ID);
        }

        public long getSendId() {
            return m_sendId;
        }

        @Override
        public String getAction() {
            return "ResetMsgReq";
        }
    }

    /**
     * A reset response carrying only a sendId. It is stamped from nanoTime when built and replaced
     * by the received value in fromJSON.
     */
    public static final class ResetMsgRsp implements SAModel {
        private static final String SEND_ID = "sendId";
        private long m_sendId;

        public ResetMsgRsp() {
            m_sendId = System.nanoTime();
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(SEND_ID, m_sendId);
            json.put("action", getAction());
            return json;
        }

        /**
         * The sendId is required and throws when absent.
         */
        public void fromJSON(String jsonStr) throws JSONException {
            JSONObject json = new JSONObject(jsonStr);
            m_sendId = json.getLong(SEND_ID);
        }

        public long getSendId() {
            return m_sendId;
        }

        @Override
        public String getAction() {
            return "ResetMsgRsp";
        }
    }

    /**
     * An acknowledgement holding a sendId and an optional type, sent with the same
     * "notification_ack_status" action as SmsSendAck.
     */
    public static final class NotiReceiveAck implements SAModel {
        private static final String SEND_ID = "sendId";
        private static final String TYPE = "type";
        private static final String ACTION = "action";

        long mSendId;
        String mType;
        String mAction;

        public NotiReceiveAck() {

        }
        public NotiReceiveAck(long sendid, String type) {
            mSendId = sendid;
            mType = type;
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(ACTION, getAction());
            json.put(SEND_ID, mSendId);
            json.put(TYPE, mType);
            return json;
        }

        public void fromJSON(String jsonStr) throws JSONException {
            JSONObject json = new JSONObject(jsonStr);
            mSendId = json.getLong(SEND_ID);
            // type and action are optional on read and stay null when absent; only sendId is
            // required.
            if (json.has(TYPE)) {
                mType = json.getString(TYPE);
            }
            if (json.has(ACTION)) {
                mAction = json.getString(ACTION);
            }
        }

        public long getNotiAckSendId() {
            return mSendId;
        }

        /**
         * Returns the received type string, or null when none was sent, not the action value
         * stored alongside it.
         */
        public String getModelAction() {
            return mType;
        }

        @Override
        public String getAction() {
            return "notification_ack_status";
        }
    }

    /**
     * Signals a clear with a status flag and an optional type. A null type is left out of the JSON
     * because put removes null values.
     */
    public static final class NotiClearUpdate implements SAModel {
        private static final String STATUS = "status";
        private static final String TYPE = "type";

        boolean mIsClear;
        String mClearType;

        public NotiClearUpdate() {

        }

        public NotiClearUpdate(boolean clear) {
            mIsClear = clear;
        }

        public NotiClearUpdate(boolean clear, String type) {
            mIsClear = clear;
            mClearType = type;
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("action", getAction());
            json.put(STATUS, mIsClear);
            // A null type, as from the one-argument constructor, produces no type key.
            json.put(TYPE, mClearType);
            return json;
        }

        public void fromJSON(String jsonStr) throws JSONException {
            JSONObject json = new JSONObject(jsonStr);
            // Both keys are optional on read. A missing status keeps the current flag, which is
            // false on a no-arg instance.
            if (json.has(STATUS)) {
                mIsClear = json.getBoolean(STATUS);
            }
            if (json.has(TYPE)) {
                mClearType = json.getString(TYPE);
            }
        }
        public String getNotiClearType() {
            return mClearType;
        }
        @Override
        public String getAction() {
            return "noti_clear_update";
        }
    }

}
