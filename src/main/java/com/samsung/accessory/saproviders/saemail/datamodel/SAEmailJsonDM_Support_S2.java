/*
 * Defines two sequenced messages and their payloads: NotificationCheckedMessage
 * ("email-checked-ind") carries one NotificationCheckedParam with an application, item ids, a
 * notification id and delete and launch flags, and StateSyncMessage ("email-mail-state-ind")
 * carries a StateSyncMessageParam that groups seven MessageItemParam id lists by mail state. Each
 * message is either built from a param and a sequence id for sending, or filled by fromJSON from a
 * raw JSON string. fromJSON creates the nested param and passes it the "param" object.
 * Serialization nests the same way, with each level calling its child's toJSON.
 */
package com.samsung.accessory.saproviders.saemail.datamodel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAEmailJsonDM_Support_S2 {
    public static final class NotificationCheckedMessage implements SAEmailJsonDataModel.Accessory_AckMessage, SAEmailJsonDataModel.JsonSerializable {
        private static final String MSG_PARAM = "param";
        /**
         * Default id for outgoing messages; fromJSON overwrites it with the received value, or
         * with an empty string if msgId is absent.
         */
        String m_msgId = "email-checked-ind";
        NotificationCheckedParam m_msgCheckParam;
        /**
         * Written under "seqId" by toJSON and returned by getSeqId; fromJSON sets it to 0 when the
         * key is missing.
         */
        int m_seqId;

        /**
         * toJSON calls data.toJSON, so a message built here needs a non-null param before it is
         * serialized.
         */
        public NotificationCheckedMessage(NotificationCheckedParam data, int seqId) {
            m_msgCheckParam = data;
            m_seqId = seqId;
        }

        @Override
        public Object toJSON() throws JSONException {
            final JSONObject json = new JSONObject();
            json.put("msgId", m_msgId);
            json.put(MSG_PARAM, m_msgCheckParam.toJSON());
            json.put("seqId", m_seqId);
            return json;
        }

        @Override
        public void fromJSON(final Object in) throws JSONException {
            // Takes the whole message as a String; the nested "param" object is then handed to a
            // new NotificationCheckedParam.
            final JSONObject json = new JSONObject((String)in);
            m_msgId = json.optString("msgId", "");
            m_seqId = json.optInt("seqId");
            JSONObject jsonObj = json.optJSONObject(MSG_PARAM);
            m_msgCheckParam = new NotificationCheckedParam();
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
        @Override
        public int getSeqId() {
            return m_seqId;
        }
    }

    public static final class NotificationCheckedParam implements SAEmailJsonDataModel.JsonSerializable {
        private static final String PACKAGE = "application";
        private static final String ITEM_ID = "itemId";
        private static final String NOTIFICATION_ID = "notificationId";
        private static final String DELETE_ITEM = "deleteitem";
        private static final String IS_LAUNCHED = "islaunched";
        private int[] m_item_db_id;
        private int m_notification_id;
        private boolean m_delete_item;
        private boolean m_is_launched;
        private String m_package_name;

        public NotificationCheckedParam() {
        }

        /**
         * The itemId array is stored by reference, so later changes the caller makes to it show up
         * in toJSON output.
         */
        public NotificationCheckedParam(final String pkgName, final int[] itemId, final int notificationId, final boolean deleteItem, final boolean islanched) {
            this.m_package_name = pkgName;
            this.m_item_db_id = itemId;
            this.m_notification_id = notificationId;
            this.m_delete_item = deleteItem;
            this.m_is_launched = islanched;
        }

        @Override
        public Object toJSON() throws JSONException {
            final JSONObject json = new JSONObject();
            json.put(PACKAGE, m_package_name);
            final JSONArray idArray = new JSONArray();
            // Needs m_item_db_id to be set, either by the five-argument constructor or by
            // fromJSON; the no-argument constructor leaves it null.
            for (int ItemID: m_item_db_id) {
                idArray.put(ItemID);
            }
            json.put(ITEM_ID, idArray);
            json.put(NOTIFICATION_ID, m_notification_id);
            json.put(DELETE_ITEM, m_delete_item);
            json.put(IS_LAUNCHED, m_is_launched);
            return json;
        }

        @Override
        public void fromJSON(final Object in) throws JSONException {
            final JSONObject json = (JSONObject) in;
            m_package_name = json.optString(PACKAGE, "");
            final JSONArray jsonArray = json.optJSONArray(ITEM_ID);
            m_item_db_id = new int[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++)
                m_item_db_id[i] = (Integer) jsonArray.get(i);
            // Each of notificationId, deleteitem and islaunched is required: getInt and getBoolean
            // throw JSONException if the key is missing, and getBoolean also accepts the strings
            // "true" and "false".
            m_notification_id = json.getInt(NOTIFICATION_ID);
            m_delete_item = json.getBoolean(DELETE_ITEM);
            m_is_launched = json.getBoolean(IS_LAUNCHED);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }
    }

    public static final class StateSyncMessage implements SAEmailJsonDataModel.Accessory_AckMessage, SAEmailJsonDataModel.JsonSerializable {
        private static final String MSG_PARAM = "param";
        String m_msgId = "email-mail-state-ind";
        StateSyncMessageParam m_msgStateParam;
        int m_seqId;

        /**
         * data becomes m_msgStateParam, whose toJSON is called when this message is serialized, so
         * it must not be null.
         */
        public StateSyncMessage(StateSyncMessageParam data, int seqId) {
            m_msgStateParam = data;
            m_seqId = seqId;
        }

        @Override
        public Object toJSON() throws JSONException {
            final JSONObject json = new JSONObject();
            json.put("msgId", m_msgId);
            json.put("seqId", m_seqId);
            json.put(MSG_PARAM, m_msgStateParam.toJSON());
            return json;
        }

        @Override
        public void fromJSON(Object in) throws JSONException {
            // Like NotificationCheckedMessage, this reads the raw string, defaults seqId to 0 and
            // delegates "param" to a fresh StateSyncMessageParam.
            final JSONObject json = new JSONObject((String)in);
            m_msgId = json.optString("msgId", "");
            m_seqId = json.optInt("seqId");
            JSONObject jsonObj = json.optJSONObject(MSG_PARAM);
            m_msgStateParam = new StateSyncMessageParam();
            m_msgStateParam.fromJSON(jsonObj);
        }

        @Override
        public String getMsgId() {
            return m_msgId;
        }

        @Override
        public int getSeqId(){
            return m_seqId;
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }
    }

    /**
     * Groups seven item-id lists by state (read, unread, flag, unflag, complete, delete,
     * IRM-removed), and each key maps to an object of the form {"itemId":[...]}.
     */
    public static final class StateSyncMessageParam implements SAEmailJsonDataModel.JsonSerializable {
        private static final String READ_ITEMS = "readItems";
        private static final String UNREAD_ITEMS = "unreadItems";
        private static final String FLAG_ITEMS = "flagItems";
        private static final String UNFLAG_ITEMS = "unflagItems";
        private static final String COMPLETE_ITEMS = "completeItems";
        private static final String DELETE_ITEMS = "deleteItems";
        private static final String IRM_ITEMS = "irmRemovedItems";

        MessageItemParam m_read_items;
        MessageItemParam m_unread_items;
        MessageItemParam m_flag_items;
        MessageItemParam m_unflag_items;
        MessageItemParam m_complete_items;
        MessageItemParam m_delete_items;
        MessageItemParam m_irm_items;

        public StateSyncMessageParam() {

        }

        /**
         * toJSON calls toJSON on all seven arguments, so none of them may be null when the object
         * is serialized.
         */
        public StateSyncMessageParam(MessageItemParam m_read_items,
            MessageItemParam m_unread_items,
            MessageItemParam m_flag_items,
            MessageItemParam m_unflag_items,
            MessageItemParam m_complete_items,
            MessageItemParam m_delete_items,
            MessageItemParam m_irm_items) {
            this.m_read_items = m_read_items;
            this.m_unread_items = m_unread_items;
            this.m_flag_items = m_flag_items;
            this.m_unflag_items = m_unflag_items;
            this.m_complete_items = m_complete_items;
            this.m_delete_items = m_delete_items;
            this.m_irm_items = m_irm_items;
        }

        @Override
        public Object toJSON() throws JSONException {
            final JSONObject json = new JSONObject();
            // Produces, for example,
            // {"readItems":{"itemId":[1,2]},"unreadItems":{"itemId":[]},...} with all seven keys.
            json.put(READ_ITEMS, m_read_items.toJSON());
            json.put(UNREAD_ITEMS, m_unread_items.toJSON());
            json.put(FLAG_ITEMS, m_flag_items.toJSON());
            json.put(UNFLAG_ITEMS, m_unflag_items.toJSON());
            json.put(COMPLETE_ITEMS, m_complete_items.toJSON());
            json.put(DELETE_ITEMS, m_delete_items.toJSON());
            json.put(IRM_ITEMS, m_irm_items.toJSON());
            return json;
        }

        @Override
        public void fromJSON(final Object in) throws JSONException {
            final JSONObject json = (JSONObject) in;
            // The same pattern repeats for every section: optJSONObject fetches the section by
            // key, and a new MessageItemParam reads the itemId array inside it.
            JSONObject jsonObj = json.optJSONObject(READ_ITEMS);
            m_read_items = new MessageItemParam();
            m_read_items.fromJSON(jsonObj);
            jsonObj = json.optJSONObject(UNREAD_ITEMS);
            m_unread_items = new MessageItemParam();
            m_unread_items.fromJSON(jsonObj);
            jsonObj = json.optJSONObject(FLAG_ITEMS);
            m_flag_items = new MessageItemParam();
            m_flag_items.fromJSON(jsonObj);
            jsonObj = json.optJSONObject(UNFLAG_ITEMS);
            m_unflag_items = new MessageItemParam();
            m_unflag_items.fromJSON(jsonObj);
            jsonObj = json.optJSONObject(COMPLETE_ITEMS);
            m_complete_items = new MessageItemParam();
            m_complete_items.fromJSON(jsonObj);
            jsonObj = json.optJSONObject(DELETE_ITEMS);
            m_delete_items = new MessageItemParam();
            m_delete_items.fromJSON(jsonObj);
            jsonObj = json.optJSONObject(IRM_ITEMS);
            m_irm_items = new MessageItemParam();
            m_irm_items.fromJSON(jsonObj);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }
    }

    /**
     * Keeps the itemId JSONArray as it is, without converting its entries to ints as the
     * notification params do.
     */
    public static final class MessageItemParam implements SAEmailJsonDataModel.JsonSerializable{
        private static final String ITEM_ID="itemId";
        JSONArray m_item_id;

        public MessageItemParam() {
        }

        public MessageItemParam(JSONArray itemId) {
            // Stores the caller's JSONArray reference rather than a copy.
            this.m_item_id = itemId;
        }

        @Override
        public Object toJSON() throws JSONException {
            final JSONObject json = new JSONObject();
            // When m_item_id is null, JSONObject.put with a null value removes the key, so the
            // result is {}.
            json.put(ITEM_ID, m_item_id);
            return json;
        }

        @Override
        public void fromJSON(final Object in) throws JSONException {
            final JSONObject json = (JSONObject) in;
            // getJSONArray throws JSONException when itemId is absent or is not an array.
            m_item_id = json.getJSONArray(ITEM_ID);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }
    }
}
