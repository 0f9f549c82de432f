/*
 * JSON data model for the messages and nested records sent during an email full sync. Each
 * top-level message class implements the ack-message and JSON-serializable interfaces, carries a
 * msgId and seqId, and builds a JSONObject in toJSON; its fromJSON parses raw JSON text given as a
 * String. Nested value types (EmailItem, PhoneNumberList, AttachDataList, ImageDataList,
 * EmailState) convert to and from JSONObject directly, and their containing message serializes
 * them element by element into a JSONArray. getLoggingString returns JSON text, and in some
 * classes it drops or masks fields that toJSON still sends.
 */
package com.samsung.accessory.saproviders.saemail.datamodel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static nested classes and has no state of its own, so each nested type is used on its
 * own.
 */
public class SAEmailJsonDM_FullSync {

    /**
     * Base for request messages that carry only msgId, seqId and accountId; the constructor leaves
     * m_msgId unset, so every subclass assigns it before toJSON is called.
     */
    public static class BasicRequestMessage implements SAEmailJsonDataModel.Accessory_AckMessage,
            SAEmailJsonDataModel.JsonSerializable {

        /**
         * Protected so LatestTimeStmapRequestMessage.fromJSON can read the same key it parses
         * itself.
         */
        protected static final String MSG_ACCID = "accountId";

        /**
         * Stays null after construction until a subclass constructor or fromJSON assigns it.
         */
        protected String m_msgId;
        protected int m_seqId;
        protected int m_accId;

        public BasicRequestMessage(int seqId, int accountId) {
            m_seqId = seqId;
            m_accId = accountId;
        }

        /**
         * Writes exactly three keys; subclasses call this first and then add their own keys to the
         * returned object, so it must keep returning a JSONObject.
         */
        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("msgId", m_msgId);
            json.put("seqId", m_seqId);
            json.put(MSG_ACCID, m_accId);

            return json;
        }

        /**
         * Expects obj to be a String of JSON text, and a JSONObject argument fails the cast. Every
         * key is optional: the text {"seqId":5} gives msgId "", seqId 5 and accountId 0.
         */
        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = new JSONObject((String) obj);
            m_msgId = json.optString("msgId", "");
            m_seqId = json.optInt("seqId");
            m_accId = json.optInt(MSG_ACCID);
        }

        /**
         * Logs the full wire form with nothing masked, because these messages hold only ids and
         * counters.
         */
        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }

        @Override
        public String getMsgId() {
            return m_msgId;
        }

        @Override
        public int getSeqId() {
            return m_seqId;
        }
    }

    /**
     * Request for the latest timestamp with two flags; the msgId is fixed, so callers supply only
     * the sequence, the account and the flags.
     */
    public static class LatestTimeStmapRequestMessage extends BasicRequestMessage implements
            SAEmailJsonDataModel.Accessory_AckMessage, SAEmailJsonDataModel.JsonSerializable {

        private static final String MSG_IS_SCREEN_OFF = "isScreenOff";
        private static final String MSG_IS_INITIAL_SYNC = "isInitialSync";

        private boolean m_isScreenOff;
        private boolean m_isInitialSync;

        public LatestTimeStmapRequestMessage(int seqId, int accountId, boolean isScreenOff,
                                             boolean isInitialSync) {
            super(seqId, accountId);

            m_msgId = "email-latest-timestamp-req";
            m_isScreenOff = isScreenOff;
            m_isInitialSync = isInitialSync;
        }

        @Override
        public Object toJSON() throws JSONException {
            // Casts the base result back to JSONObject and appends the flags. For seqId 3, account
            // 7, screen off and not initial, the output holds msgId, seqId 3, accountId 7,
            // isScreenOff true and isInitialSync false.
            JSONObject json = (JSONObject) super.toJSON();
            json.put(MSG_IS_SCREEN_OFF, m_isScreenOff);
            json.put(MSG_IS_INITIAL_SYNC, m_isInitialSync);

            return json;
        }

        /**
         * Parses the text once and repeats the base field reads instead of calling super.fromJSON,
         * so a change to the base keys has to be made here as well. Missing flags read as false.
         */
        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = new JSONObject((String) obj);
            m_msgId = json.optString("msgId", "");
            m_seqId = json.optInt("seqId");
            m_accId = json.optInt(MSG_ACCID);
            m_isScreenOff = json.optBoolean(MSG_IS_SCREEN_OFF);
            m_isInitialSync = json.optBoolean(MSG_IS_INITIAL_SYNC);
        }
    }

    /**
     * Adds no fields; the msgId comes from the caller, so this one shape serves whatever id is
     * passed, with base toJSON and fromJSON unchanged.
     */
    public static class EmailSyncOffMessage extends BasicRequestMessage implements
            SAEmailJsonDataModel.Accessory_AckMessage, SAEmailJsonDataModel.JsonSerializable {

        public EmailSyncOffMessage(int seqId, int accountId, String msgId) {
            super(seqId, accountId);

            m_msgId = msgId;
        }
    }

    /**
     * Message that carries a list of EmailItem records plus a notification-enabled flag, under a
     * msgId chosen by the caller.
     */
    public static class EmailReceivedIndAndFetchedMailsResMessage implements
            SAEmailJsonDataModel.Accessory_AckMessage,
            SAEmailJsonDataModel.JsonSerializable {

        private static final String PENDING_LIST = "list";
        private static final String MSG_NOTI_ENABLED = "notiEnabled";

        private String m_msgId;
        private int m_seqId;
        /**
         * Owned by this message: the constructor fills a new list, and fromJSON replaces it.
         */
        private List<EmailItem> m_email_full_sync_item_list;
        private boolean m_notiEnabled;

        /**
         * Copies the caller's list into a new ArrayList, so adding or removing entries afterwards
         * does not change this message, but the EmailItem objects themselves are shared. A null
         * list makes addAll throw NullPointerException.
         */
        public EmailReceivedIndAndFetchedMailsResMessage(String msgId, ArrayList<EmailItem> list,
                                                         int seqId, boolean notiEnabled) {
            m_msgId = msgId;
            m_seqId = seqId;
            m_email_full_sync_item_list = new ArrayList<EmailItem>();
            m_email_full_sync_item_list.addAll(list);
            m_notiEnabled = notiEnabled;
        }

        @Override
        public Object toJSON() throws JSONException {

            JSONObject json = new JSONObject();
            json.put("msgId", m_msgId);
            json.put("seqId", m_seqId);
            JSONArray listArray = new JSONArray();

            // Keeps list order in the array; each EmailItem.toJSON needs its phone number, image
            // and attachment lists to be non-null.
            for (EmailItem i : m_email_full_sync_item_list) {
                Object obj = i.toJSON();
                listArray.put(obj);
            }
            json.put(PENDING_LIST, listArray);
            json.put(MSG_NOTI_ENABLED, m_notiEnabled);

            return json;
        }

        /**
         * Stricter than the base request parsing: seqId and the "list" array are read with getInt
         * and getJSONArray, so a missing key throws JSONException. msgId and notiEnabled fall back
         * to "" and false.
         */
        @Override
        public void fromJSON(Object obj) throws JSONException {

            JSONObject json = new JSONObject((String) obj);
            m_msgId = json.optString("msgId", "");
            m_seqId = json.getInt("seqId");
            JSONArray jsonArray = json.getJSONArray(PENDING_LIST);
            // Replaced before the loop, so items from an earlier parse or the constructor are
            // dropped.
            m_email_full_sync_item_list = new ArrayList<EmailItem>();

            // Each element must be a JSON object, which is passed as a JSONObject, not a String,
            // to EmailItem.fromJSON.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjct = jsonArray.getJSONObject(i);
                EmailItem msgAlertList = new EmailItem();
                msgAlertList.fromJSON(jsonObjct);
                m_email_full_sync_item_list.add(msgAlertList);
            }

            m_notiEnabled = json.optBoolean(MSG_NOTI_ENABLED);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }

        @Override
        public String getMsgId() {
            return m_msgId;
        }

        @Override
        public int getSeqId() {
            return m_seqId;
        }
    }

    /**
     * Indication listing the ids of messages that were notified, plus whether the receiver should
     * alert; msgId is fixed.
     */
    public static final class EmailNotiIndMessage implements SAEmailJsonDataModel.Accessory_AckMessage,
            SAEmailJsonDataModel.JsonSerializable {

        private static final String MSG_NOTIFIED_MSG_IDS = "notifiedMessageIds";
        private static final String DO_ALERT = "doAlert";

        private int m_seqId;
        private String m_msgId;
        private ArrayList<Integer> m_notifiedMsgIdList;
        private boolean m_doAlert;

        /**
         * Stores the caller's list reference without copying, so changes the caller makes before
         * toJSON appear in the output.
         */
        public EmailNotiIndMessage(int seqId, ArrayList<Integer> notifiedMsgIdList, boolean doAlert) {

            m_msgId = "email-noti-ind";
            m_seqId = seqId;
            m_notifiedMsgIdList = notifiedMsgIdList;
            m_doAlert = doAlert;
        }

        @Override
        public Object toJSON() throws JSONException {

            JSONObject json = new JSONObject();
            json.put("msgId", m_msgId);
            json.put("seqId", m_seqId);

            JSONArray notifiedMsgIdsArray = new JSONArray();
            // Unboxes each Integer, so a null element throws NullPointerException.
            for (int id : m_notifiedMsgIdList) {
                notifiedMsgIdsArray.put(id);
            }

            json.put(MSG_NOTIFIED_MSG_IDS, notifiedMsgIdsArray);
            json.put(DO_ALERT, m_doAlert);

            return json;
        }

        /**
         * The parsed ids are added to the list already held in m_notifiedMsgIdList instead of a
         * new one, so ids from the constructor or an earlier call stay in front of them.
         */
        @Override
        public void fromJSON(Object obj) throws JSONException {

            int id;
            JSONObject json = new JSONObject((String) obj);
            m_msgId = json.optString("msgId", "");
            m_seqId = json.optInt("seqId");

            JSONArray notifiedMsgIdsArray = json.optJSONArray(MSG_NOTIFIED_MSG_IDS);
            for (int i = 0; i < notifiedMsgIdsArray.length(); i++) {
                id = notifiedMsgIdsArray.getInt(i);
                m_notifiedMsgIdList.add(id);
            }

            // A missing doAlert reads as false.
            m_doAlert = json.optBoolean(DO_ALERT);
        }

        @Override
        public String getLoggingString() throws JSONException {

            return toJSON().toString();
        }

        @Override
        public String getMsgId() {

            return m_msgId;
        }

        @Override
        public int getSeqId() {

            return m_seqId;
        }
    }

    /**
     * Indication carrying the state of each listed mail in one account, with a timestamp; msgId is
     * fixed.
     */
    public static final class EmailExistStateIndMessage implements SAEmailJsonDataModel.Accessory_AckMessage,
            SAEmailJsonDataModel.JsonSerializable {

        private static final String ACCOUNT_ID = "accountId";
        private static final String MSG_STATES = "items";
        private static final String LATEST_TIMESTAMP = "timestamp";

        private String m_msgId;
        private int m_seqId;
        private List<EmailState> m_stateList; // the states of searched mails in this account
        private int m_accountId;
        private long m_timestamp;

        /**
         * The state list is kept by reference, as in EmailNotiIndMessage, not copied as in
         * EmailReceivedIndAndFetchedMailsResMessage.
         */
        public EmailExistStateIndMessage(int seqId, ArrayList<EmailState> stateList,
                                         long timestamp, int accountId) {
            m_msgId = "email-exist-state-ind";
            m_seqId = seqId;
            m_stateList = stateList;
            m_timestamp = timestamp;
            m_accountId = accountId;
        }

        /**
         * For seqId 2, account 4, timestamp 1000 and one state (itemId 9, state 1), the output
         * holds msgId, seqId 2, accountId 4, timestamp 1000 and items [{itemId 9, state 1}].
         */
        @Override
        public Object toJSON() throws JSONException {

            JSONObject json = new JSONObject();
            json.put("msgId", m_msgId);
            json.put("seqId", m_seqId);
            json.put(ACCOUNT_ID, m_accountId);
            json.put(LATEST_TIMESTAMP, m_timestamp);
            JSONArray stateArray = new JSONArray();

            for (EmailState state : m_stateList) {
                Object obj = state.toJSON();
                stateArray.put(obj);
            }
            json.put(MSG_STATES, stateArray);

            return json;
        }

        /**
         * The scalar keys are optional and default to "" or 0. The state list is rebuilt from the
         * "items" array, replacing the one given to the constructor.
         */
        @Override
        public void fromJSON(Object obj) throws JSONException {

            JSONObject json = new JSONObject((String) obj);
            m_msgId = json.optString("msgId", "");
            m_seqId = json.optInt("seqId");
            m_accountId = json.optInt(ACCOUNT_ID);
            m_timestamp = json.optLong(LATEST_TIMESTAMP);

            JSONArray stateArray = json.optJSONArray(MSG_STATES);
            m_stateList = new ArrayList<EmailState>();

            // Each element is handed to EmailState.fromJSON as a JSONObject, in array order.
            for (int i = 0; i < stateArray.length(); i++) {
                JSONObject jsonObj = stateArray.getJSONObject(i);
                EmailState state = new EmailState();
                state.fromJSON(jsonObj);

                m_stateList.add(state);
            }
        }

        @Override
        public String getLoggingString() throws JSONException {

            return toJSON().toString();
        }

        @Override
        public String getMsgId() {

            return m_msgId;
        }

        @Override
        public int getSeqId() {

            return m_seqId;
        }
    }

    /**
     * Attachment metadata with an integer id under "id", unlike ImageDataList, which keeps a
     * String under "cid".
     */
    public static final class AttachDataList implements SAEmailJsonDataModel.JsonSerializable {

        private static final String CONTENT_ID = "id";
        private static final String CONTENT_TYPE = "contentType";
        private static final String CONTENT_NAME = "name";
        private static final String CONTENT_SIZE = "size";

        private int m_id;
        private String m_type;
        private String m_name;
        private int m_size;

        /**
         * Nested record: receives a JSONObject already taken from the parent's array, not JSON
         * text. Missing keys give 0 or "".
         */
        @Override
        public void fromJSON(Object jsonObj) throws JSONException {

            JSONObject json = (JSONObject) jsonObj;
            m_id = json.optInt(CONTENT_ID);
            m_type = json.optString(CONTENT_TYPE, "");
            m_name = json.optString(CONTENT_NAME, "");
            m_size = json.optInt(CONTENT_SIZE);
        }

        @Override
        public Object toJSON() throws JSONException {

            JSONObject json = new JSONObject();
            json.put(CONTENT_ID, m_id);
            json.put(CONTENT_TYPE, m_type);
            json.put(CONTENT_NAME, m_name);
            json.put(CONTENT_SIZE, m_size);

            return json;
        }

        @Override
        public String getLoggingString() throws JSONException {

            return toJSON().toString();
        }

        public void setContentId(int id) {
            m_id = id;
        }

        public void setContentType(String type) {
            m_type = type;
        }

        public void setContentName(String name) {
            m_name = name;
        }

        public void setContentSize(int size) {
            m_size = size;
        }
    }

    /**
     * A phone number with its type, sent as part of an EmailItem's "phoneNumber" array.
     */
    public static final class PhoneNumberList implements SAEmailJsonDataModel.JsonSerializable {

        private static final String NUMBER = "number";
        private static final String TYPE = "type";

        private String m_number;
        private String m_type;

        @Override
        public void fromJSON(Object jsonObj) throws JSONException {

            JSONObject json = (JSONObject) jsonObj;
            m_number = json.optString(NUMBER, "");
            m_type = json.optString(TYPE, "");
        }

        /**
         * Writes "**" in place of the number so log output shows only the type, while toJSON still
         * sends the real number.
         */
        @Override
        public String getLoggingString() throws JSONException {

            JSONObject json = new JSONObject();
            json.put(NUMBER, "**");
            json.put(TYPE, m_type);

            return json.toString();
        }

        @Override
        public Object toJSON() throws JSONException {

            JSONObject json = new JSONObject();
            json.put(NUMBER, m_number);
            json.put(TYPE, m_type);

            return json;
        }

        public void setMsgNumber(String MsgNumber) {
            m_number = MsgNumber;
        }

        public void setMsgType(String type) {
            m_type = type;
        }
    }

    /**
     * One mail entry: ids, time, texts, account flags, recipients and nested phone number, image
     * and attachment lists. Its public fields are set directly by callers before toJSON.
     */
    public static final class EmailItem implements SAEmailJsonDataModel.JsonSerializable {

        private static final String PACKAGE = "application";
        private static final String ITEM_DB_ID = "itemId";
        private static final String NOTIFICATION_ID = "notificationId";
        private static final String DATE_TIME = "dateTime";
        private static final String NUMBER_LIST = "phoneNumber";
        private static final String MAIN_TEXT = "mainText";
        private static final String URL = "url";
        private static final String TEXT_MESSAGE = "textMessage";
        private static final String EMAIL_ADDRESS = "emailAddress";
        private static final String ATTACHED_NUM = "attachedNum";
        private static final String ATTACH_INFO = "attachInfo";
        private static final String PHOTO = "photo";
        private static final String DEVICE_LAUNCH = "deviceLaunch";
        private static final String ACCESSORY_LAUNCH = "accessoryLaunch";
        private static final String CONTACT_NAME = "contactName";
        private static final String HASIMAGE = "hasImage";
        private static final String TYPE_DISTINGUISH = "typeDistinguish";
        private static final String ACCOUNT_ID = "accountId";
        private static final String IS_EAS_ACCOUNT = "isEASAccount";
        private static final String IS_ITPOLICY_ACCOUNT = "isITPolicyAccount";
        private static final String ACCOUNT_NAME = "accountName";
        private static final String DISPLAY_NAME = "displayName";
        private static final String IMAGE_DATA = "ImageData";
        private static final String IS_SMS = "isSMS";
        private static final String ALERT_TYPE = "alertType";
        private static final String IS_READ = "isRead";
        private static final String IS_FAVORITE = "isFavorite";
        private static final String TO_LIST_ARRAY = "toList";
        private static final String CC_LIST_ARRAY = "ccList";
        private static final String IS_MULTIPLE_RECIPIENTS = "isMultipleRecipients";
        private static final String IRM = "irm";

        public String m_package_name;
        /**
         * Boxed types let a field stay null until it is set; org.json's put drops the key for a
         * null value, so such fields are left out of toJSON output.
         */
        public Integer m_item_db_id;
        public Integer m_notification_id;
        public Long m_date_time;
        public String m_contact_name;
        public String m_main_text;
        public String m_text_message;
        public String m_url;
        public String m_email_address;
        public int m_alert_type;
        public Boolean m_is_read;
        public Boolean m_is_sms;
        public int m_favorite;
        /**
         * The to and cc recipient arrays are held as JSONArray and written as they are, without
         * conversion.
         */
        public JSONArray m_to_list_array;
        public JSONArray m_cc_list_array;
        public Boolean m_is_multiple_recipients;

        public Boolean m_type_distinguish;
        public List<PhoneNumberList> m_numberlist;

        public String m_photo;
        public String m_device_launch;
        public String m_accessory_launch;

        public int m_account_id;
        public Boolean m_is_eas;
        public Boolean m_is_itpolicy;
        public String m_account_name;
        public String m_display_name;

        public int m_irm;

        public Integer m_attached_num;

        /**
         * body_position, html_text, plain_text, toList and ccList are not read by fromJSON and not
         * written by toJSON or getLoggingString, so they hold data only within this process.
         */
        public int body_position;
        public Boolean m_has_image;
        public List<AttachDataList> m_attachslist;
        public List<ImageDataList> m_imagelist;

        public String html_text;
        public String plain_text;
        public String toList;
        public String ccList;

        /**
         * Iterates m_numberlist, m_imagelist and m_attachslist, so all three must be non-null
         * before this call; an empty list is written as an empty array.
         */
        @Override
        public Object toJSON() throws JSONException {

            JSONObject json = new JSONObject();

            json.put(PACKAGE, m_package_name);
            json.put(ITEM_DB_ID, m_item_db_id);
            json.put(NOTIFICATION_ID, m_notification_id);
            json.put(DATE_TIME, m_date_time);
            json.put(CONTACT_NAME, m_contact_name);
            json.put(MAIN_TEXT, m_main_text);

            // Each phone number is serialized with its full number, in list order.
            JSONArray numarray = new JSONArray();
            for (PhoneNumberList no : m_numberlist) {
                Object obj = no.toJSON();
                numarray.put(obj);
            }
            json.put(NUMBER_LIST, numarray);

            json.put(TEXT_MESSAGE, m_text_message);
            json.put(URL, m_url);
            json.put(EMAIL_ADDRESS, m_email_address);

            json.put(ATTACHED_NUM, m_attached_num);

            json.put(PHOTO, m_photo);
            json.put(DEVICE_LAUNCH, m_device_launch);
            json.put(ACCESSORY_LAUNCH, m_accessory_launch);
            json.put(HASIMAGE, m_has_image);
            json.put(TYPE_DISTINGUISH, m_type_distinguish);
            // Written as an int while m_is_eas and similar flags are boxed Booleans.
            json.put(ACCOUNT_ID, m_account_id);
            json.put(IS_EAS_ACCOUNT, m_is_eas);
            json.put(IS_ITPOLICY_ACCOUNT, m_is_itpolicy);
            json.put(ACCOUNT_NAME, m_account_name);
            json.put(IS_MULTIPLE_RECIPIENTS, m_is_multiple_recipients);

            json.put(DISPLAY_NAME, m_display_name);
            json.put(IS_SMS, m_is_sms);
            json.put(ALERT_TYPE, m_alert_type);
            json.put(IS_READ, m_is_read);
            // The int m_favorite goes under the "isFavorite" key and is read back with getInt, so
            // both directions treat it as a number.
            json.put(IS_FAVORITE, m_favorite);
            json.put(IRM, m_irm);

            JSONArray imagearray = new JSONArray();
            for (ImageDataList no : m_imagelist) {
                Object obj = no.toJSON();
                imagearray.put(obj);
            }
            json.put(IMAGE_DATA, imagearray);

            JSONArray attacharray = new JSONArray();
            for (AttachDataList no : m_attachslist) {
                Object obj = no.toJSON();
                attacharray.put(obj);
            }
            json.put(ATTACH_INFO, attacharray);

            json.put(TO_LIST_ARRAY, m_to_list_array);
            json.put(CC_LIST_ARRAY, m_cc_list_array);

            return json;
        }

        /**
         * Mixes optional reads (optString) with required ones (getInt, getBoolean, getJSONArray)
         * that throw JSONException at the first missing or mistyped key. Fields assigned before
         * that point keep their new values: if "irm" is missing, the ids, texts and flags are
         * already updated while the image and attachment lists still hold what they held before.
         */
        @Override
        public void fromJSON(Object jsonObj) throws JSONException {

            JSONObject json = (JSONObject) jsonObj;
            m_package_name = json.optString(PACKAGE, "");
            m_item_db_id = json.getInt(ITEM_DB_ID);
            m_notification_id = json.getInt(NOTIFICATION_ID);
            m_date_time = json.getLong(DATE_TIME);
            // Uses the library's optString default instead of an explicit fallback like the other
            // string reads.
            m_contact_name = json.optString(CONTACT_NAME);
            m_main_text = json.optString(MAIN_TEXT, "");
            // The phone number array is required, and each element becomes a new PhoneNumberList
            // in array order.
            JSONArray jsonArray = json.getJSONArray(NUMBER_LIST);
            m_numberlist = new ArrayList<PhoneNumberList>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjct = jsonArray.getJSONObject(i);
                PhoneNumberList numberlist = new PhoneNumberList();
                numberlist.fromJSON(jsonObjct);
                m_numberlist.add(numberlist);
            }

            m_text_message = json.optString(TEXT_MESSAGE, "");
            m_url = json.optString(URL, "");
            m_email_address = json.optString(EMAIL_ADDRESS, "");
            // Read as its own required integer; nothing here compares it with the length of the
            // attachInfo array.
            m_attached_num = json.getInt(ATTACHED_NUM);

            m_photo = json.optString(PHOTO, "");
            m_device_launch = json.optString(DEVICE_LAUNCH, "");
            m_accessory_launch = json.optString(ACCESSORY_LAUNCH, "");
            m_has_image = json.getBoolean(HASIMAGE);
            m_type_distinguish = json.getBoolean(TYPE_DISTINGUISH);
            m_account_id = json.getInt(ACCOUNT_ID);
            m_is_eas = json.getBoolean(IS_EAS_ACCOUNT);
            m_is_itpolicy = json.getBoolean(IS_ITPOLICY_ACCOUNT);
            m_account_name = json.optString(ACCOUNT_NAME, "");
            m_is_multiple_recipients = json.getBoolean(IS_MULTIPLE_RECIPIENTS);

            m_display_name = json.optString(DISPLAY_NAME, "");
            m_is_sms = json.getBoolean(IS_SMS);
            m_alert_type = json.getInt(ALERT_TYPE);
            m_is_read = json.getBoolean(IS_READ);
            m_favorite = json.getInt(IS_FAVORITE);
            m_irm = json.getInt(IRM);

            // The image and attachment lists are rebuilt from required arrays, replacing any
            // previous lists.
            JSONArray imageJsonArray = json.getJSONArray(IMAGE_DATA);
            m_imagelist = new ArrayList<ImageDataList>();

            for (int i = 0; i < imageJsonArray.length(); i++) {
                JSONObject jsonObjct = imageJsonArray.getJSONObject(i);
                ImageDataList imageList = new ImageDataList();
                imageList.fromJSON(jsonObjct);
                m_imagelist.add(imageList);
            }

            JSONArray attachJsonArray = json.getJSONArray(ATTACH_INFO);
            m_attachslist = new ArrayList<AttachDataList>();

            for (int i = 0; i < attachJsonArray.length(); i++) {
                JSONObject jsonObjct = attachJsonArray.getJSONObject(i);
                AttachDataList attachList = new AttachDataList();
                attachList.fromJSON(jsonObjct);
                m_attachslist.add(attachList);
            }

            // Keeps the parsed JSONArray objects themselves as the recipient lists; they are not
            // copied into Java collections.
            m_to_list_array = json.getJSONArray(TO_LIST_ARRAY);
            m_cc_list_array = json.getJSONArray(CC_LIST_ARRAY);
        }

        /**
         * Logs ids, flags and image metadata only: names, texts, addresses, url, photo, phone
         * numbers, attachments and recipient lists are left out.
         */
        @Override
        public String getLoggingString() throws JSONException {

            JSONObject json = new JSONObject();

            json.put(PACKAGE, m_package_name);
            json.put(ITEM_DB_ID, m_item_db_id);
            json.put(NOTIFICATION_ID, m_notification_id);
            json.put(DATE_TIME, m_date_time);
            json.put(ATTACHED_NUM, m_attached_num);
            json.put(HASIMAGE, m_has_image);
            json.put(ACCOUNT_ID, m_account_id);
            json.put(IS_EAS_ACCOUNT, m_is_eas);
            json.put(IS_ITPOLICY_ACCOUNT, m_is_itpolicy);
            json.put(IS_MULTIPLE_RECIPIENTS, m_is_multiple_recipients);
            json.put(IS_SMS, m_is_sms);
            json.put(ALERT_TYPE, m_alert_type);
            json.put(IS_READ, m_is_read);
            json.put(IS_FAVORITE, m_favorite);
            json.put(IRM, m_irm);

            JSONArray imagearray = new JSONArray();
            for (ImageDataList no : m_imagelist) {
                // Each image's logging string is parsed back into a JSONObject so it nests as an
                // object rather than as a quoted string.
                Object obj = new JSONObject(no.getLoggingString());
                imagearray.put(obj);
            }
            json.put(IMAGE_DATA, imagearray);

            return json.toString();
        }
    }

    /**
     * Inline image with a String content id under "cid", its metadata, and its content in a "data"
     * string.
     */
    public static final class ImageDataList implements SAEmailJsonDataModel.JsonSerializable {

        private static final String CONTENT_ID = "cid";
        private static final String CONTENT_TYPE = "contentType";
        private static final String CONTENT_NAME = "name";
        private static final String CONTENT_SIZE = "size";
        private static final String CONTENT_DATA = "data";

        private String m_cid;
        private String m_type;
        private String m_name;
        private int m_size;
        private String m_data;

        /**
         * Nested record read from a JSONObject; missing keys give "" or 0.
         */
        @Override
        public void fromJSON(Object jsonObj) throws JSONException {

            JSONObject json = (JSONObject) jsonObj;
            m_cid = json.optString(CONTENT_ID, "");
            m_type = json.optString(CONTENT_TYPE, "");
            m_name = json.optString(CONTENT_NAME, "");
            m_size = json.optInt(CONTENT_SIZE);
            m_data = json.optString(CONTENT_DATA, "");
        }

        @Override
        public Object toJSON() throws JSONException {

            JSONObject json = new JSONObject();
            json.put(CONTENT_ID, m_cid);
            json.put(CONTENT_TYPE, m_type);
            json.put(CONTENT_NAME, m_name);
            json.put(CONTENT_SIZE, m_size);
            json.put(CONTENT_DATA, m_data);

            return json;
        }

        /**
         * Leaves out name and data, so the logs carry only the cid, type and size of each image.
         */
        @Override
        public String getLoggingString() throws JSONException {

            JSONObject json = new JSONObject();
            json.put(CONTENT_ID, m_cid);
            json.put(CONTENT_TYPE, m_type);
            json.put(CONTENT_SIZE, m_size);

            return json.toString();
        }

        public void setContentId(String cid) {
            m_cid = cid;
        }

        public void setContentType(String type) {
            m_type = type;
        }

        public void setContentName(String name) {
            m_name = name;
        }

        public void setContentSize(int size) {
            m_size = size;
        }

        public void setContentData(String data) {
            m_data = data;
        }
    }

    /**
     * Pairs a mail item id with an integer state, for EmailExistStateIndMessage's "items" array.
     */
    public static final class EmailState implements SAEmailJsonDataModel.JsonSerializable {

        private static final String ITEM_ID = "itemId";
        private static final String STATE = "state";

        private int m_itemId;
        private int m_state;

        /**
         * Used by fromJSON callers, which fill the fields afterwards.
         */
        public EmailState() {
        }

        public EmailState(int itemId, int state) {
            m_itemId = itemId;
            m_state = state;
        }

        /**
         * Missing keys read as 0, so {"itemId":9} gives state 0.
         */
        @Override
        public void fromJSON(Object jsonObj) throws JSONException {

            JSONObject json = (JSONObject) jsonObj;
            m_itemId = json.optInt(ITEM_ID);
            m_state = json.optInt(STATE);
        }

        @Override
        public Object toJSON() throws JSONException {

            JSONObject json = new JSONObject();
            json.put(ITEM_ID, m_itemId);
            json.put(STATE, m_state);

            return json;
        }

        @Override
        public String getLoggingString() throws JSONException {

            return toJSON().toString();
        }
    }

}
