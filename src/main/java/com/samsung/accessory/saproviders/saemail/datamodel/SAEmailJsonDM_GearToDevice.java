/*
 * Models an email update indication that arrives as JSON, with a "param" object holding an
 * application name, an array of item ids and a notification id. The outer message's fromJSON
 * parses a raw JSON string and hands the nested object to a new NotificationUpdateParam to read.
 * Serializing runs the other way: the outer toJSON embeds the param's toJSON output under "param".
 * Both classes build getLoggingString from toJSON.
 */
package com.samsung.accessory.saproviders.saemail.datamodel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAEmailJsonDM_GearToDevice {
    public static final class EmailUpdateIndMessage implements SAEmailJsonDataModel.Accessory_Message, SAEmailJsonDataModel.JsonSerializable {
        private static final String MSG_PARAM = "param";
        private String m_msgId;
        private NotificationUpdateParam m_msgCheckParam;
        public EmailUpdateIndMessage(){
        }
        
       
        @Override
        public Object toJSON() throws JSONException {
            final JSONObject json = new JSONObject();
            json.put("msgId",m_msgId);
            // m_msgCheckParam is only assigned by fromJSON, so serializing an instance assumes
            // fromJSON has already run.
            json.put(MSG_PARAM, m_msgCheckParam.toJSON());
            return json;
        }

		@Override
		public void fromJSON(Object in) throws JSONException {
             // Unlike the param classes, which take an already parsed JSONObject, this expects the
             // whole message as a String, and a missing msgId becomes an empty string.
             final JSONObject json = new JSONObject((String)in);
             m_msgId = json.optString("msgId", "");
             // The nested object, or null if "param" is absent or is not an object, is read by a
             // freshly created param rather than by one that already exists.
             JSONObject jsonObj = json.optJSONObject(MSG_PARAM);
             m_msgCheckParam = new NotificationUpdateParam();
             m_msgCheckParam.fromJSON(jsonObj);			
		}

        @Override
        public String getMsgId() {
            return m_msgId;
        }

		@Override
		public String getLoggingString() throws JSONException {
			return toJSON().toString();
		}

        /**
         * Returns the param typed as Object, so callers must cast it to NotificationUpdateParam.
         */
        public Object getMsgNotiUpdateParam() {
            return m_msgCheckParam;
        }
    }

    public static final class NotificationUpdateParam implements SAEmailJsonDataModel.JsonSerializable {
        private static final String PACKAGE = "application";
        private static final String ITEM_ID = "itemId";
        private static final String NOTIFICATION_ID = "notificationId";
        private int[] m_item_db_id;
        private int m_notification_id;
        private String m_package_name;

        public int[] getItemID() {
            return m_item_db_id;
        }

        public int getNotificationID() {
            return m_notification_id;
        }

        public String getPkgName() {
            return m_package_name;
        }

        @Override
        public Object toJSON() throws JSONException {
            final JSONObject json = new JSONObject();
            json.put(PACKAGE, m_package_name);
            final JSONArray idArray = new JSONArray();
            // Ids are written in array order, so an array {3, 7} becomes "itemId":[3,7].
            for (int ItemID: m_item_db_id) {
                idArray.put(ItemID);
            }
            json.put(ITEM_ID, idArray);
            json.put(NOTIFICATION_ID, m_notification_id);
            return json;
        }

        @Override
        public void fromJSON(final Object in) throws JSONException {
            final JSONObject json = (JSONObject) in;
            m_package_name = json.optString(PACKAGE, "");
            final JSONArray jsonArray = json.optJSONArray(ITEM_ID);
            // The JSON array length sizes the int array, and optInt turns any entry that cannot be
            // read as a number into 0, so ["x", 4] gives {0, 4}.
            m_item_db_id = new int[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++)
                m_item_db_id[i] = jsonArray.optInt(i);
            // getInt throws JSONException when notificationId is missing, whereas a missing
            // application only defaults to an empty string.
            m_notification_id = json.getInt(NOTIFICATION_ID);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }
    }
}
