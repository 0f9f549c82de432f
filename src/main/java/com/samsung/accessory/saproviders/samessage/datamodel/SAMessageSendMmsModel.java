/*
 * Parses a request from the peer to send an MMS: body, ids, SIM slot, optional correlation, object
 * and creator fields, an attachment list of files, and either one recipient string or a list of
 * phone numbers. RequsestSendMmsModel.fromJSON drives the parse, handing the attachmentList object
 * to AttachmentList, which hands each fileList element to FileList, and handing each phoneNumber
 * element to PhoneNumberList. A group-MMS switch in SAAccessoryConfig, read at parse time, decides
 * which recipient form is expected. The toJSON methods write a subset of these fields back with
 * their own action values.
 */
package com.samsung.accessory.saproviders.samessage.datamodel;

import android.util.Log;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAMessageSendMmsModel {
    public static final class PhoneNumberList implements SAModel {

        private static final String TYPE = "type";
        private static final String NUMBER = "number";
        String m_number;
        String m_type;

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            JSONObject data = new JSONObject(jsonString);

            // Absent keys become empty strings rather than null.
            m_number = data.optString(NUMBER, "");
            m_type = data.optString(TYPE, "");
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject data = new JSONObject();

            data.put(NUMBER, m_number);
            data.put(TYPE, m_type);
            data.put("action", getAction());
            return data;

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
     * Describes one file in an attachment: type, name, size and the content as a string.
     */
    public static final class FileList implements SAModel {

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
            JSONObject data = new JSONObject(jsonString);

            m_type = data.optString(TYPE, "");
            m_fileName = data.optString(FILENAME, "");
            // optString without a default yields an empty string when data is missing. size is
            // required, and getInt throws JSONException if it is absent or not a number.
            m_data = data.optString(DATA);
            m_size = data.getInt(SIZE);
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject data = new JSONObject();

            data.put(TYPE, m_type);
            data.put(FILENAME, m_fileName);
            data.put(DATA, m_data);
            data.put(SIZE, m_size);
            data.put("action", getAction());
            return data;

        }

        @Override
        public String getAction() {
            // This action value is written even when the file is nested inside an attachment
            // object.
            return "FileListInSlide";
        }

        public String getFileType() {
            return m_type;
        }

        public String getFileData() { return m_data; }

        public String getFileName() {
            return m_fileName;
        }
    }


    public static final class AttachmentList implements SAModel {

        private static final String FILENUM = "fileNum";
        private static final String FILELIST = "fileList";
        private List<FileList> m_fileList;
        int m_fileNum;

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            JSONObject data = new JSONObject(jsonString);

            // fileNum is stored as sent and is not compared with the number of fileList entries,
            // so getFileNumber and getFileList().size() can differ.
            m_fileNum = data.getInt(FILENUM);

            JSONArray fileListArray = data.getJSONArray(FILELIST);

            // A new list is built on every call, so parsing twice replaces the files rather than
            // appending.
            m_fileList = new ArrayList<>();

            int length = fileListArray.length();
            for(int i=0; i<length; i++){
                JSONObject jsonObjct = fileListArray.getJSONObject(i);
                FileList filelist = new FileList();
                filelist.fromJSON(jsonObjct.toString());
                m_fileList.add(filelist);
            }

        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject data = new JSONObject();
            data.put(FILENUM, m_fileNum);
            // Before any fromJSON the list is null, and only fileNum (as 0) and action are
            // written.
            if(m_fileList != null) {
                JSONArray fileList = new JSONArray();
                for(FileList no: m_fileList) {
                    JSONObject obj = no.toJSON();
                    fileList.put(obj);
                }
                data.put(FILELIST, fileList);
            }
            data.put("action", getAction());
            return data;
        }

        @Override
        public String getAction() {
            return "attachment";
        }

        public List<FileList> getFileList() {
            return m_fileList;
        }

        public int getFileNumber() {
            return m_fileNum;
        }
    }


    /**
     * Holds one send request parsed from the peer; the getters return null for the optional
     * strings when their keys were absent.
     */
    public static class RequsestSendMmsModel implements SAModel {
        private static final String MSG_TYPE = "type";
        private static final String SEND_ID = "sendId";
        private static final String BODY = "body";
        private static final String MSG_ID = "msgid";
        private static final String SIM_ID = "simId";
        private static final String RECIPIENTS = "recipients"; // this is for single recipients mms.
        private static final String CREATOR = "creator";
        private static final String OBJECT_ID = "objectId";
        private static final String CORRELATION_TAG = "correlationTag";
        private static final String TAG = "GM/SAMsgSendMmsModel";


        // recipient list, used when group mms is enabled.
        private static final String PHONE_NUMBER = "phoneNumber";

        private static final String ATTACHMENT_LIST = "attachmentList";
        private String m_type;
        private String mBody;
        private int mMsgId;
        private int mSimId;
        private String mRecipient;
        private String m_correlationTag;
        private String m_objectId;
        private String m_creator;
        private long m_sendId;
        private List<PhoneNumberList> m_numberList;

        private AttachmentList m_attachmentList;


        @Override
        public JSONObject toJSON() throws JSONException {
            // Writes only type, sendId and the attachment list along with action; body, ids, SIM
            // and recipients are not included. A null attachment list drops the key, since
            // org.json removes a key that is put with null.
            JSONObject data = new JSONObject();

            data.put(MSG_TYPE, m_type);
            data.put(SEND_ID, m_sendId);
            data.put(ATTACHMENT_LIST, m_attachmentList != null ? m_attachmentList.toJSON() : null);
            data.put("action", getAction());

            return data;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            JSONObject data = new JSONObject(jsonString);

            m_type = data.optString(MSG_TYPE, "");
            // body, msgid, simId, sendId and attachmentList are required. Each get call throws
            // JSONException when its key is missing, and the fields set by earlier lines stay
            // changed.
            mBody = data.getString(BODY);
            mMsgId = data.getInt(MSG_ID);
            mSimId = data.getInt(SIM_ID);
            m_sendId = data.getLong(SEND_ID);
            // These three keys are optional and are logged and stored only when present.
            if(data.has(CORRELATION_TAG)){
                Log.d(TAG, "mms has correlation tag");
                m_correlationTag = data.getString(CORRELATION_TAG);
            }
            if(data.has(OBJECT_ID)) {
                Log.d(TAG, "mms has objectID");
                m_objectId = data.getString(OBJECT_ID);
            }
            if(data.has(CREATOR)){
                Log.d(TAG, "mms has creator");
                m_creator =  data.getString(CREATOR);

            }
            JSONObject attachmentList = data.getJSONObject(ATTACHMENT_LIST);
            m_attachmentList = new AttachmentList();
            m_attachmentList.fromJSON(attachmentList.toString());

            // With group MMS enabled the phoneNumber array is required and getRecipients stays
            // null; otherwise the single recipients string is required and getNumberList stays
            // null. For example, a request with phoneNumber [{"number":"123","type":"mobile"}] and
            // no recipients parses only when the switch is on.
            if (SAAccessoryConfig.getEnableSupportGroupMMS()) {
                JSONArray phoneNumberListArray = data.getJSONArray(PHONE_NUMBER);
                m_numberList = new ArrayList<>();
                int len = phoneNumberListArray.length();

                for (int i = 0; i < len; i++) {
                    JSONObject jsonObjct = phoneNumberListArray.getJSONObject(i);
                    PhoneNumberList numberlist = new PhoneNumberList();
                    numberlist.fromJSON(jsonObjct.toString());
                    m_numberList.add(numberlist);

                }
            }else {
                mRecipient = data.getString(RECIPIENTS);
            }
        }

        /**
         * Returns the internal list, so changes made by the caller affect this model.
         */
        public List<PhoneNumberList> getNumberList() {
            return m_numberList;
        }

        public String getRequestMsgType() {
            return m_type;
        }

        public long getSendId() {
            return m_sendId;
        }

        public String getRecipients(){
            return mRecipient;
        }

        public String getBody() {
            return mBody;
        }

        public int getMsgId() {
            return mMsgId;
        }

        public int getSimId() {
            return mSimId;
        }

        public String getCorrelationTag() {
            return m_correlationTag;
        }

        public String getObjectId(){
            return m_objectId;
        }

        public String getCreator(){
            return m_creator;
        }

        public AttachmentList getAttachmentList() {
            return m_attachmentList;
        }

        @Override
        public String getAction() {
            return "request_sendmms";
        }


    }


}
