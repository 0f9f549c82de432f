/*
 * Defines the JSON models for storing messages: text-style items, MMS-style items with slides and
 * attachments, per-item results and a send-id acknowledgement. Each nested class implements
 * SAModel through getAction, toJSON and fromJSON. toJSON writes the fields plus an "action" key
 * holding getAction(). fromJSON parses a string, fills the fields and throws JSONException when a
 * key read with a get call is absent. Nested arrays are parsed by turning each element back into a
 * string and passing it to the child type's fromJSON, so one malformed child fails the whole
 * parse. Most lists are created only in fromJSON, so toJSON on a freshly constructed container
 * needs fromJSON or a setter to run first.
 */
package com.samsung.accessory.saproviders.samessage.datamodel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; it only groups the static nested models, and each of them is created
 * and used on its own.
 */
public class SAMessageStoreItemModel {

    /**
     * Top-level container for text-style items: a type string, a send id and an ordered list of
     * StoreMessageItemList entries, with each entry parsed and written by its own class.
     */
    public static class StoreMessageItemModel implements SAModel {

        /**
         * These constants are the exact JSON key names on the wire, so changing any of them breaks
         * both reading and writing against the other side.
         */
        private static final String TYPE = "type";
        private static final String SEND_ID = "sendId";
        private static final String LIST = "list";

        private String m_type;
        private long m_sendId;
        /**
         * Assigned only in fromJSON; it stays null on a new instance, and no setter exists.
         */
        private List<StoreMessageItemList> m_msgItemList;

        public String getStoreItemMsgType() {
            return m_type;
        }

        public List<StoreMessageItemList> getStoreGearItemList() {
            return m_msgItemList;
        }

        public long getStoreItemSendId() {
            return m_sendId;
        }

        @Override
        public String getAction() {
            // StoreMMSMessageItemModel returns the same action string, so the action alone does
            // not tell the two container types apart.
            return "StoreGearItemMessage";
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(TYPE, m_type);
            json.put(SEND_ID, m_sendId);
            JSONArray listArray = new JSONArray();
            for (StoreMessageItemList i : m_msgItemList) {
                JSONObject obj = i.toJSON();
                listArray.put(obj);
            }
            json.put(LIST, listArray);
            json.put("action", getAction());
            return json;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            JSONObject json = new JSONObject(jsonString);
            // type is optional and falls back to "", while sendId and list are required: getLong
            // and getJSONArray throw JSONException when those keys are missing.
            m_type = json.optString(TYPE, "");
            m_sendId = json.getLong(SEND_ID);
            // An empty array produces an empty, non-null list, which toJSON then writes back as
            // [].
            JSONArray jsonArray = json.getJSONArray(LIST);
            m_msgItemList = new ArrayList<>();
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                JSONObject jsonObjct = jsonArray.getJSONObject(i);
                StoreMessageItemList msgItemList = new StoreMessageItemList();
                // Each element is turned back into text and parsed again by the child, so a
                // missing required key in any one item aborts the whole parse.
                msgItemList.fromJSON(jsonObjct.toString());
                m_msgItemList.add(msgItemList);
            }
        }
    }

    /**
     * A single text-style item: ids, timestamp, contact, read flag, subject, a numeric type, body
     * text and its phone numbers.
     */
    public static class StoreMessageItemList implements SAModel {

        private static final String GEAR_MSG_ID = "msgId";
        private static final String DATE_TIME = "dateTime";
        private static final String CONTACT_NAME = "contactName";
        private static final String READ = "read";
        private static final String SUBJECT = "subject";
        /**
         * The wire key is literally "m_type", not "type", so this object does not share the TYPE
         * key used by the container.
         */
        private static final String M_TYPE = "m_type";
        private static final String TEXT = "text";
        private static final String PHONE_NUMBER = "phoneNumber";

        /**
         * Boxed Long rather than long, so both ids are null until fromJSON sets them. getGearMsgId
         * unboxes m_gearMsgId and therefore needs fromJSON to have run first.
         */
        private Long m_gearMsgId;
        private Long m_dateTime;
        private String m_contactName;
        private boolean m_read;
        private String m_subject;
        private int m_mType;
        private String m_textMessage;
        private List<PhoneNumberList> m_numberList;

        @Override
        public String getAction() {
            return "StoreGearItemList";
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            // Key order in the resulting object has no meaning; only the key names must match what
            // fromJSON reads.
            json.put(GEAR_MSG_ID, m_gearMsgId);
            json.put(DATE_TIME, m_dateTime);
            json.put(CONTACT_NAME, m_contactName);
            json.put(READ, m_read);
            json.put(SUBJECT, m_subject);
            json.put(M_TYPE, m_mType);
            json.put(TEXT, m_textMessage);

            JSONArray numarray = new JSONArray();
            for (PhoneNumberList no : m_numberList) {
                JSONObject obj = no.toJSON();
                numarray.put(obj);
            }
            json.put(PHONE_NUMBER, numarray);
            json.put("action", getAction());
            return json;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            JSONObject json = new JSONObject(jsonString);
            // msgId, dateTime, read, m_type and phoneNumber are required. contactName, subject and
            // text are optional and become "" when absent.
            m_gearMsgId = json.getLong(GEAR_MSG_ID);
            m_dateTime = json.getLong(DATE_TIME);
            m_contactName = json.optString(CONTACT_NAME, "");
            m_read = json.getBoolean(READ);
            // The one-argument optString also yields "" for a missing key, so subject behaves like
            // the defaulted reads around it.
            m_subject = json.optString(SUBJECT);
            m_mType = json.getInt(M_TYPE);
            m_textMessage = json.optString(TEXT, "");

            // This literal is the same key as PHONE_NUMBER, so editing the constant alone would
            // leave reading and writing out of step.
            JSONArray numberListArray = json.getJSONArray("phoneNumber");
            m_numberList = new ArrayList<>();
            for (int i = 0, length = numberListArray.length(); i < length; i++) {
                JSONObject jsonObjct = numberListArray.getJSONObject(i);
                PhoneNumberList numberlist = new PhoneNumberList();
                numberlist.fromJSON(jsonObjct.toString());
                m_numberList.add(numberlist);
            }
        }

        public long getGearMsgId() {
            return m_gearMsgId;
        }

        public String getSubject() {
            return m_subject;
        }

        public String getBodyText() {
            return m_textMessage;
        }

        public List<PhoneNumberList> getNumberList() {
            return m_numberList;
        }
    }

    /**
     * MMS counterpart of StoreMessageItemModel. It carries no sendId, and toJSON writes only type,
     * list and action.
     */
    public static class StoreMMSMessageItemModel implements SAModel {

        private static final String TYPE = "type";
        private static final String LIST = "list";

        private String m_type;
        private List<StoreMMSMessageItemList> m_msgItemList;

        public List<StoreMMSMessageItemList> getStoreGearItemList() {
            return m_msgItemList;
        }

        @Override
        public String getAction() {
            return "StoreGearItemMessage";
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(TYPE, m_type);

            JSONArray listArray = new JSONArray();
            for (StoreMMSMessageItemList i : m_msgItemList) {
                JSONObject obj = i.toJSON();
                listArray.put(obj);
            }
            json.put(LIST, listArray);
            json.put("action", getAction());
            return json;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            JSONObject json = new JSONObject(jsonString);
            m_type = json.optString(TYPE, "");
            JSONArray jsonArray = json.getJSONArray(LIST);
            m_msgItemList = new ArrayList<>();
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                JSONObject jsonObjct = jsonArray.getJSONObject(i);
                StoreMMSMessageItemList msgItemList = new StoreMMSMessageItemList();
                // Passes the JSONObject directly to the overload, so the element is not turned
                // into text and parsed a second time as it is in the text-style container.
                msgItemList.fromJSON(jsonObjct);
                m_msgItemList.add(msgItemList);
            }
        }
    }

    /**
     * A single MMS-style item: ids, timestamps, read flag, subject, content-type string, layout
     * and slide counters, phone numbers, one attachment list and the ordered slides.
     */
    public static class StoreMMSMessageItemList implements SAModel {

        private static final String GEAR_MSG_ID = "msgId";
        private static final String DATE_TIME = "dateTime";
        private static final String EXPIRES = "expires";
        private static final String READ = "read";
        private static final String SUBJECT = "subject";
        private static final String M_TYPE = "m_type";
        private static final String PHONE_NUMBER = "phoneNumber";
        private static final String CT_T = "ct_t";
        private static final String LAYOUT_ORDER = "layoutOrder";
        private static final String SLIDE_NUM = "slideNum";
        private static final String ATTACHMENTLIST = "attachmentList";
        /**
         * The key starts with a capital S ("SlideList"), unlike the other keys here, and it must
         * stay that way to match the peer.
         */
        private static final String SLIDELIST = "SlideList";

        private long m_gearMsgId;
        private long m_dateTime;
        /**
         * Read from and written to the "expires" key. Like dateTime it is a long, and it is
         * required on parse.
         */
        private long m_expiry;
        private boolean m_read;
        private String m_subject;
        private int m_mType;
        private List<PhoneNumberList> m_numberList;
        private String m_ct_t;
        private int m_layoutOrder;
        private int m_slideNum;
        private AttachmentList m_attachmentList;
        private List<Slide> m_slideList;

        /**
         * Same parse as fromJSON(String) but takes an already parsed object. Any key added to one
         * of the two must be added to the other, or the two entry points will read different
         * fields.
         */
        public void fromJSON(JSONObject json) throws JSONException {
            m_gearMsgId = json.getLong(GEAR_MSG_ID);
            m_dateTime = json.getLong(DATE_TIME);
            m_expiry = json.getLong(EXPIRES);
            m_read = json.getBoolean(READ);
            m_subject = json.optString(SUBJECT);
            m_ct_t = json.optString(CT_T,"");
            m_mType = json.getInt(M_TYPE);
            m_layoutOrder = json.getInt(LAYOUT_ORDER);
            m_slideNum = json.getInt(SLIDE_NUM);
            JSONArray numberListArray = json.getJSONArray(PHONE_NUMBER);
            m_numberList = new ArrayList<>();
            for (int i = 0, length = numberListArray.length(); i < length; i++) {
                JSONObject jsonObjct = numberListArray.getJSONObject(i);
                PhoneNumberList numberlist = new PhoneNumberList();
                numberlist.fromJSON(jsonObjct.toString());
                m_numberList.add(numberlist);
            }

            // attachmentList must be present as a JSON object, or getJSONObject throws. Its text
            // form is then parsed by AttachmentList.
            JSONObject attachment = json.getJSONObject(ATTACHMENTLIST);
            m_attachmentList = new AttachmentList();
            m_attachmentList.fromJSON(attachment.toString());

            JSONArray slidearray = json.getJSONArray(SLIDELIST);
            m_slideList = new ArrayList<>();
            for (int i = 0, length = slidearray.length(); i < length; i++) {
                JSONObject jsonObjct = slidearray.getJSONObject(i);
                Slide slidelist = new Slide();
                slidelist.fromJSON(jsonObjct.toString());
                m_slideList.add(slidelist);
            }
        }

        @Override
        public String getAction() {
            return "StoreGearItemList";
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(GEAR_MSG_ID, m_gearMsgId);
            json.put(DATE_TIME, m_dateTime);
            json.put(EXPIRES, m_expiry);
            json.put(READ, m_read);
            json.put(SUBJECT, m_subject);
            json.put(CT_T, m_ct_t);
            json.put(M_TYPE, m_mType);
            json.put(LAYOUT_ORDER, m_layoutOrder);
            json.put(SLIDE_NUM, m_slideNum);

            JSONArray numarray = new JSONArray();
            for (PhoneNumberList no : m_numberList) {
                JSONObject obj = no.toJSON();
                numarray.put(obj);
            }
            json.put(PHONE_NUMBER, numarray);

            // With a null attachment list, org.json's put removes the key instead of writing null,
            // so the key is then absent from the output.
            json.put(ATTACHMENTLIST, m_attachmentList != null ? m_attachmentList.toJSON() : null);
            // The slide list is written only when non-null; fromJSON always sets it, so after a
            // successful parse the key is always written.
            if (m_slideList != null) {
                JSONArray slidearray = new JSONArray();
                for (Slide no : m_slideList) {
                    JSONObject obj = no.toJSON();
                    slidearray.put(obj);
                }
                json.put(SLIDELIST, slidearray);
            }
            json.put("action", getAction());
            return json;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            // Same steps as the JSONObject overload, after parsing the text first; a malformed
            // string throws JSONException before any field changes.
            JSONObject json = new JSONObject(jsonString);
            m_gearMsgId = json.getLong(GEAR_MSG_ID);
            m_dateTime = json.getLong(DATE_TIME);
            m_expiry = json.getLong(EXPIRES);
            m_read = json.getBoolean(READ);
            m_subject = json.optString(SUBJECT);
            m_ct_t = json.optString(CT_T, "");
            m_mType = json.getInt(M_TYPE);
            m_layoutOrder = json.getInt(LAYOUT_ORDER);
            m_slideNum = json.getInt(SLIDE_NUM);

            JSONArray numberListArray = json.getJSONArray(PHONE_NUMBER);
            m_numberList = new ArrayList<>();
            for (int i = 0, length = numberListArray.length(); i < length; i++) {
                JSONObject jsonObjct = numberListArray.getJSONObject(i);
                PhoneNumberList numberlist = new PhoneNumberList();
                numberlist.fromJSON(jsonObjct.toString());
                m_numberList.add(numberlist);
            }

            JSONObject attachment = json.getJSONObject(ATTACHMENTLIST);
            m_attachmentList = new AttachmentList();
            m_attachmentList.fromJSON(attachment.toString());

            JSONArray slidearray = json.getJSONArray(SLIDELIST);
            m_slideList = new ArrayList<>();
            for (int i = 0, length = slidearray.length(); i < length; i++) {
                JSONObject jsonObjct = slidearray.getJSONObject(i);
                Slide slidelist = new Slide();
                slidelist.fromJSON(jsonObjct.toString());
                m_slideList.add(slidelist);
            }
        }

        public long getGearMsgId() {
            return m_gearMsgId;
        }

        public String getSubject() {
            return m_subject;
        }

        public List<PhoneNumberList> getNumberList() {
            return m_numberList;
        }

        public AttachmentList getAttachmentList() {
            return m_attachmentList;
        }

        public List<Slide> getSlideList() {
            return m_slideList;
        }

        public int getSlideNum() {
            return m_slideNum;
        }

        public int getLayoutOrder() {
            return m_layoutOrder;
        }
    }

    /**
     * A phone number with its type string, both optional and defaulting to "". These entries are
     * shared by the text-style and MMS-style items.
     */
    public static final class PhoneNumberList implements SAModel {

        private static final String NUMBER = "number";
        private static final String TYPE = "type";

        /**
         * Package-private rather than private, so other classes in this package can read or set
         * them directly; only the number has a getter.
         */
        String m_number;
        String m_type;

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            JSONObject json = new JSONObject(jsonString);
            m_number = json.optString(NUMBER, "");
            m_type = json.optString(TYPE, "");
        }

        @Override
        public String getAction() {
            return "PhoneNumberList";
        }

        @Override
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


    }

    /**
     * The MMS attachment block: a declared file count and the list of files, each parsed by
     * FileListInSlide.
     */
    public static final class AttachmentList implements SAModel {

        private static final String FILENUM = "fileNum";
        private static final String FILELIST = "fileList";

        int m_fileNum;
        private List<FileListInSlide> m_fileList;

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            JSONObject json = new JSONObject(jsonString);
            // fileNum is taken as given and is not compared with fileList's length. A payload with
            // fileNum 3 and two files parses without error, and getFileNumber then returns 3.
            m_fileNum = json.getInt(FILENUM);
            JSONArray listarray = json.getJSONArray(FILELIST);
            m_fileList = new ArrayList<>();
            for (int i = 0, length = listarray.length(); i < length; i++) {
                JSONObject jsonObjct = listarray.getJSONObject(i);
                FileListInSlide filelist = new FileListInSlide();
                filelist.fromJSON(jsonObjct.toString());
                m_fileList.add(filelist);
            }
        }

        @Override
        public String getAction() {
            return "attachment";
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(FILENUM, m_fileNum);
            // Unlike most of the other containers, toJSON here tolerates a never-parsed instance
            // and simply leaves fileList out.
            if (m_fileList != null) {
                JSONArray filelist = new JSONArray();
                for (FileListInSlide no : m_fileList) {
                    JSONObject obj = no.toJSON();
                    filelist.put(obj);
                }
                json.put(FILELIST, filelist);
            }
            json.put("action", getAction());
            return json;
        }

        public List<FileListInSlide> getFileList() {
            return m_fileList;
        }

        public int getFileNumber() {
            return m_fileNum;
        }

    }

    /**
     * One slide of an MMS item: page index, duration, optional text, a declared file count and the
     * files shown on that slide.
     */
    public static final class Slide implements SAModel {

        private static final String PAGE = "page";
        private static final String DURATION = "duration";
        private static final String TEXT = "text";
        private static final String FILENUM = "fileNum";
        private static final String FILELIST = "fileList";

        private int m_page;
        private int m_duration;
        private String m_text;
        private int m_fileNum;
        private List<FileListInSlide> m_fileList;

        @Override
        public void fromJSON(String jsonString) throws JSONException {

            JSONObject json = new JSONObject(jsonString);
            // page, duration, fileNum and fileList are required and throw when absent. text falls
            // back to "".
            m_page = json.getInt(PAGE);
            m_duration = json.getInt(DURATION);
            m_text = json.optString(TEXT, "");
            m_fileNum = json.getInt(FILENUM);
            JSONArray listarray = json.getJSONArray(FILELIST);
            m_fileList = new ArrayList<>();
            for (int i = 0, length = listarray.length(); i < length; i++) {
                JSONObject jsonObjct = listarray.getJSONObject(i);
                FileListInSlide filelist = new FileListInSlide();
                filelist.fromJSON(jsonObjct.toString());
                m_fileList.add(filelist);
            }
        }

        @Override
        public String getAction() {
            return "slide";
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(PAGE, m_page);
            json.put(DURATION, m_duration);
            json.put(TEXT, m_text);
            json.put(FILENUM, m_fileNum);
            if (m_fileList != null) {
                JSONArray filelist = new JSONArray();
                for (FileListInSlide no : m_fileList) {
                    JSONObject obj = no.toJSON();
                    filelist.put(obj);
                }
                json.put(FILELIST, filelist);
            }
            json.put("action", getAction());
            return json;
        }

        public String getText() {
            return m_text;
        }

        public List<FileListInSlide> getFileListInSlide() {
            return m_fileList;
        }

        public int getFileNum() {
            return m_fileNum;
        }

        public int getDuration() {
            return m_duration;
        }
    }

    /**
     * One file entry, used in both slides and attachment lists: type, name and content as a
     * string, plus an integer size.
     */
    public static final class FileListInSlide implements SAModel {

        private static final String TYPE = "type";
        private static final String FILENAME = "filename";
        private static final String DATA = "data";
        private static final String SIZE = "size";

        String m_type;
        String m_fileName;
        String m_data;
        int m_size;

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            JSONObject json = new JSONObject(jsonString);
            m_type = json.optString(TYPE, "");
            m_fileName = json.optString(FILENAME, "");
            // data is kept as a string exactly as it arrives and becomes "" when absent. size,
            // read next, is required and throws if missing.
            m_data = json.optString(DATA);
            m_size = json.getInt(SIZE);
        }

        @Override
        public String getAction() {
            return "FileListInSlide";
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(TYPE, m_type);
            json.put(FILENAME, m_fileName);
            json.put(DATA, m_data);
            json.put(SIZE, m_size);
            json.put("action", getAction());
            return json;
        }

        public String getFileType() {
            return m_type;
        }

        public String getFileData() {
            return m_data;
        }

        public String getFileName() {
            return m_fileName;
        }

    }

    /**
     * Outgoing status for a store request: a send id and a list of per-item results written under
     * the "result" key.
     */
    public static class RespondStoreMessageItem implements SAModel {

        private static final String SEND_ID = "sendId";
        private static final String RESULT = "result";

        private List<ResultRespondList> m_resultList;
        /**
         * Starts as the System.nanoTime() value taken when the object is built. fromJSON
         * overwrites it, and otherwise there is no setter, so a new instance carries that value.
         */
        private long m_sendId = System.nanoTime();


        public long getSendId() {
            return m_sendId;
        }


        /**
         * Every call replaces the stored list with a new empty one and returns it. The caller
         * fills the returned list; calling this again throws away anything added before.
         */
        public List<ResultRespondList> getResultStoreMessageItemList() {
            m_resultList = new ArrayList<ResultRespondList>();
            return m_resultList;
        }

        /**
         * Keeps the passed reference, so later changes the caller makes to that list appear in
         * toJSON. A null list makes toJSON fail on iteration.
         */
        public void setResultStoreMessageItemList(List<ResultRespondList> numberList) {
            m_resultList = numberList;
        }

        @Override
        public String getAction() {
            return "respond_store_message_status";
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(SEND_ID, m_sendId);
            json.put("action", getAction());
            JSONArray resultArray = new JSONArray();
            // Requires m_resultList to be set through the getter or the setter beforehand; a new
            // instance has it null.
            for (ResultRespondList no : m_resultList) {
                JSONObject obj = no.toJSON();
                resultArray.put(obj);
            }
            json.put(RESULT, resultArray);
            return json;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            JSONObject json = new JSONObject(jsonString);
            // sendId and result are both required. Each result element is parsed separately by
            // ResultRespondList.
            m_sendId = json.getLong(SEND_ID);
            JSONArray numberListArray = json.getJSONArray(RESULT);
            m_resultList = new ArrayList<>();
            for (int i = 0, length = numberListArray.length(); i < length; i++) {
                JSONObject jsonObjct = numberListArray.getJSONObject(i);
                ResultRespondList ressultList = new ResultRespondList();
                ressultList.fromJSON(jsonObjct.toString());
                m_resultList.add(ressultList);
            }
        }

    }

    /**
     * The result for one stored item: the item's own msgId, the id it received when stored, a
     * status code and an application string.
     */
    public static class ResultRespondList implements SAModel {

        private static final String GEAR_MSG_ID = "msgId";
        private static final String ITEM_ID = "itemId";
        private static final String STATUS = "status";
        private static final String APPLICATION = "application";

        /**
         * 0 is the default; the constructor sets 1 under the rule noted there, and fromJSON copies
         * whatever the payload holds.
         */
        private int m_status = 0;

        private String m_application;

        private long m_msgId;
        private long m_gearMsgId;

        public ResultRespondList() {
        }

        /**
         * Example: (7, 42, app) keeps status 0, while (7, 0, app) or (7, -1, app) gives status 1.
         * The no-argument constructor above skips this rule and leaves status 0.
         */
        public ResultRespondList(long gearMsdId, long msgId, String application) {
            m_gearMsgId = gearMsdId;
            m_msgId = msgId;
            m_application = application;

            // A non-positive message id means the item was not stored
            if (m_msgId <= 0) {
                m_status = 1;
            }
        }

        @Override
        public String getAction() {
            return "store_message_result";
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();

            json.put(GEAR_MSG_ID, m_gearMsgId);
            // The two ids are easy to swap: m_gearMsgId goes out under "msgId", and m_msgId goes
            // out under "itemId".
            json.put(ITEM_ID, m_msgId);
            json.put(STATUS, m_status);
            json.put(APPLICATION, m_application);
            json.put("action", getAction());
            return json;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            JSONObject json = new JSONObject(jsonString);

            m_gearMsgId = json.getLong(GEAR_MSG_ID);
            m_msgId = json.getLong(ITEM_ID);
            // status is read as sent and is not derived again from itemId, so a parsed object can
            // hold any status paired with any itemId.
            m_status = json.getInt(STATUS);
            m_application = json.optString(APPLICATION, "");
        }
    }

    /**
     * Acknowledgement carrying only a send id, under the action "notification_ack_status".
     */
    public static class NotiStoreMessageItemAck implements SAModel {

        private static final String SEND_ID = "sendId";
        private long m_sendId;

        /**
         * There is no no-argument constructor, so an instance always starts from a given send id,
         * which fromJSON can then replace.
         */
        public NotiStoreMessageItemAck(long sendId) {
            m_sendId = sendId;
        }

        @Override
        public String getAction() {
            return "notification_ack_status";
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("action", getAction());
            json.put(SEND_ID, m_sendId);

            return json;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            // sendId is required; a missing or non-numeric value throws JSONException, and
            // m_sendId keeps its earlier value.
            JSONObject json = new JSONObject(jsonString);
            m_sendId = json.getLong(SEND_ID);
        }

    }

}
