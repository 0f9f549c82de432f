/*
 * Models two file-transfer notices exchanged as JSON, each holding a transfer type string and an
 * array of message ids under the keys ftType and msgId. The ready notice is built from a type and
 * an id array and written out with toJSON. The other notice is parsed from text with fromJSON and
 * read back through its getters. Both parse and write the same two keys and differ only in the
 * action value they add.
 */
package com.samsung.accessory.saproviders.samessage.datamodel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAFileTransferModel {

    public static class NotificationFileTransferReady implements SAModel {
        private static final String MSG_TYPE = "ftType";
        private static final String GEAR_MSG_ID = "msgId";
        private String m_type;
        private long[] m_gearMsgId;

        /**
         * Keeps the caller's array itself, so changes made to it afterwards appear in the next
         * toJSON.
         */
        public NotificationFileTransferReady(String type, long[] gearIdList) {
            m_gearMsgId = gearIdList;
            m_type = type;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            JSONObject data = new JSONObject(jsonString);
            m_type = data.optString(MSG_TYPE, "");

            // msgId is required: getJSONArray throws JSONException when it is absent or not an
            // array, and by then m_type has already been replaced. Each element is read with
            // getLong, so [5, 7] becomes {5, 7}.
            JSONArray gearMsgIds = data.getJSONArray(GEAR_MSG_ID);
            int length = gearMsgIds.length();
            m_gearMsgId = new long[length];
            for(int i=0; i<length; i++){
                m_gearMsgId[i] = gearMsgIds.getLong(i);
            }
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject data = new JSONObject();
            // For type "mms" and ids {5, 7} the result is
            // {"action":"notification_file_transfer_ready","ftType":"mms","msgId":[5,7]}.
            data.put("action", getAction());
            data.put(MSG_TYPE, m_type);
            JSONArray gearIds = new JSONArray();
            for(long id : m_gearMsgId) {
                gearIds.put(id);
            }
            data.put(GEAR_MSG_ID, gearIds);
            return data;
        }

        @Override
        public String getAction() {
            return "notification_file_transfer_ready";
        }
    }


    /**
     * Has no constructor taking values, so both fields stay null until fromJSON fills them.
     */
    public static class NotificationFileTransfer implements SAModel {
        private static final String MSG_TYPE = "ftType";
        private static final String GEAR_MSG_ID = "msgId";
        private String m_type;
        private long[] m_gearMsgId;

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            JSONObject data = new JSONObject(jsonString);
            m_type = data.optString(MSG_TYPE, "");

            JSONArray gearMsgIds = data.getJSONArray(GEAR_MSG_ID);
            int length = gearMsgIds.length();
            m_gearMsgId = new long[length];
            for(int i=0; i<length; i++){
                m_gearMsgId[i] = gearMsgIds.getLong(i);
            }
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject data = new JSONObject();
            data.put("action", getAction());
            data.put(MSG_TYPE, m_type);
            JSONArray gearIds = new JSONArray();
            for(long id : m_gearMsgId) {
                gearIds.put(id);
            }
            data.put(GEAR_MSG_ID, gearIds);
            return data;
        }

        public long[] getMsgId() {
            return m_gearMsgId;
        }

        public String getType() {
            return m_type;
        }

        @Override
        public String getAction() {
            return "notification_file_transfer_noti";
        }
    }
}
