/*
 * Holds the JSON messages exchanged to send a text message, to retry a send and to report a send's
 * status. Each is a nested SAModel that is either built from a received JSON string or built in
 * code and serialized with toJSON. The string constructors call fromJSON and print any
 * JSONException instead of passing it on. The SIM id is written out only when the device is
 * multi-SIM and SASapNotificationCheckManager reports "Messaging/ProtocolVer" support at level 2.
 */
package com.samsung.accessory.saproviders.samessage.datamodel;

import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.sync.SASapNotificationCheckManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SAMessageTransactionDataModel {

    /**
     * Request to send a message. mSimId holds 0 or 1 only for an inserted slot on a multi-SIM
     * device, and -1 in every other case the parser reaches.
     */
    public static class SendMessageRequestModel implements SAModel {
        private static final String TAG = "GM/" + SendMessageRequestModel.class.getSimpleName();

        private static final String KEY_RECIPIENTS = "recipients";
        private static final String KEY_BODY_TEXT = "body";
        private static final String MSG_ID = "msgid";
        private static final String SEND_ID = "sendId";
        private static final String SIM_ID = "simId";
        private static final String KEY_THREAD_ID = "threadId";
        private static final String KEY_SESSION_ID = "sessionId";
        private static final String KEY_CORRELATION_TAG = "correlationTag";
        private static final String KEY_OBJECT_ID = "objectId";
        private static final String KEY_CREATOR = "creator";
        private String mRecipient;
        private String mBody;
        private int mMsgId;
        private long mSendId;
        private int mSimId;
        private long mThreadId;
        private String mSessionId;
        private String mCorrelationTag;
        private String mObjectId;
        private String mCreator;

        /**
         * All fields up to mSimId are assigned together after every read that can throw. So a
         * failed parse leaves them at Java defaults, with mSimId at 0 rather than -1.
         */
        public SendMessageRequestModel(String jsonString) {
            try {
                fromJSON(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            // bIsPonte gates the simId key together with the multi-SIM check, and it is evaluated
            // again on every call.
            boolean bIsPonte = SASapNotificationCheckManager.getInstance().isSupport(
                    "Messaging/ProtocolVer", 2) ? true : false;
            JSONObject json = new JSONObject();
            json.put(KEY_ACTION, getAction());
            // Only action, recipients, body, msgid and sendId are written, plus simId when gated.
            // Thread, session, correlation tag, object id and creator are read in fromJSON but are
            // not serialized here.
            json.put(KEY_RECIPIENTS, mRecipient);
            json.put(KEY_BODY_TEXT, mBody);
            json.put(MSG_ID, mMsgId);
            json.put(SEND_ID, mSendId);

            if (SAAccessoryConfig.isMultiSimDevice() && bIsPonte)
                json.put(SIM_ID, mSimId);

            return json;
        }

        @Override
        public void fromJSON(String jsonStr) throws JSONException {
            JSONObject json = new JSONObject(jsonStr);
            // recipients and body are required. getString throws JSONException if either is
            // missing, and nothing has been stored at that point.
            String recipient = json.getString(KEY_RECIPIENTS);
            String message = json.getString(KEY_BODY_TEXT);
            int id = 0;

            long sendId = 0L;
            int simId = -1; // -1 means no specific SIM slot

            // msgid and sendId are optional and default to 0.
            if (json.has(MSG_ID))
                id = json.getInt(MSG_ID);
            if (json.has(SEND_ID))
                sendId = json.getLong(SEND_ID);

// in case of dual sim
            if (json.has(SIM_ID)) {
                // A given simId survives only if the device is multi-SIM, the value is 0 or 1, and
                // that slot has a SIM inserted; otherwise it becomes -1. For example, simId 1 with
                // slot 1 empty is logged and yields -1, and simId 2 yields -1 without any slot
                // check.
                simId = json.getInt(SIM_ID);
                if (SAAccessoryConfig.isMultiSimDevice() && (simId == 0 || simId == 1)) {
                    if (SAAccessoryConfig.getSimSlotInserted(simId) == false) {
                        Log.d(TAG, "simId = " + simId + " is not inserted");
                        simId = -1;
                    }
                } else
                    simId = -1;
            }
            mRecipient = recipient;
            mBody = message;
            mSendId = sendId;
            mMsgId = id;
            mSimId = simId;
            // threadId falls back to -1 and sessionId to null when absent. setThreadId and
            // setSessionId let callers fill these in after parsing.
            mThreadId = json.optLong(KEY_THREAD_ID, -1);
            mSessionId = json.optString(KEY_SESSION_ID, null);

            // These three keys are copied only when present, so a missing key leaves the field as
            // it was, which is null for a fresh object.
            if (json.has(KEY_CORRELATION_TAG)) {
                Log.d(TAG, "send sms has correlationTag");
                mCorrelationTag = json.optString(KEY_CORRELATION_TAG, null);
            }
            if (json.has(KEY_OBJECT_ID)) {
                Log.d(TAG, "send sms has objectId");
                mObjectId = json.optString(KEY_OBJECT_ID, null);
            }
            if (json.has(KEY_CREATOR)) {
                Log.d(TAG, "send sms has creator");
                mCreator = json.optString(KEY_CREATOR, null);
            }

        }

        @Override
        public String getAction() {
            return ACTION_SEND_MESSAGE;
        }

        public String getRecipient() {
            return mRecipient;
        }

        public String getMessage() {
            return mBody;
        }

        public long getSendId() {
            return mSendId;
        }

        public int getMsgId() {
            return mMsgId;
        }

        public int getSimId() {
            return mSimId;
        }

        public long getThreadId() {
            return mThreadId;
        }

        public void setThreadId(long threadId) {
            this.mThreadId = threadId;
        }

        public String getSessionId() {
            return mSessionId;
        }

        public void setSessionId(String sessionId) {
            this.mSessionId = sessionId;
        }

        public String getCorrelationTag() {
            return mCorrelationTag;
        }

        public String getObjectId() {
            return mObjectId;
        }

        public String getCreator() {
            return mCreator;
        }

    }

    /**
     * Retry request naming an earlier message by id. The id key is required, and a failed parse
     * leaves mId at 0.
     */
    public static class SendRetryMessageRequestModel implements SAModel {

        public static final String KEY_ID = "id";

        int mId;

        public SendRetryMessageRequestModel(String jsonString) {
            try {
                fromJSON(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(KEY_ACTION, getAction());
            json.put(KEY_ID, mId);
            return json;
        }

        @Override
        public void fromJSON(String jsonStr) throws JSONException {
            JSONObject json = new JSONObject(jsonStr);
            int id = json.getInt(KEY_ID);

            mId = id;
        }

        @Override
        public String getAction() {
            return ACTION_SEND_RETRY_MESSAGE;
        }

        public int getId() {
            return mId;
        }

    }

    /**
     * Status report for a sent message. Each programmatic constructor stamps m_sendId with
     * System.nanoTime(), so two reports built for the same id still carry different sendIds.
     */
    public static class RespondMessageStatusModel implements SAModel {
        public static final String KEY_ID = "id";
        public static final String KEY_STATUS = "status";
        public static final String KEY_BODY_TEXT = "body";
        public static final String KEY_ITEM_ID = "itemId";
        public static final String KEY_APPLICATION = "application";
        private static final String KEY_SEND_ID = "sendId";
        private static final String KEY_DATE_TIME = "dateTime";
        private static final String KEY_SIM_ID = "simId";
        private static final String KEY_THREAD_ID = "threadId";
        private static final String KEY_SESSION_ID = "sessionId";
        private static final String APPLICATION_MSG_TYPE_CHAT = "chat";
        private static final String KEY_IS_CHAT_AVAILABLE = "chatAvailable";
        private static final String KEY_MMS_M_ID = "message_id";
        private static final String KEY_MMS_TRANSACTION_ID = "tr_id";
        private boolean mIsChatAvailable;
        private String mMsgType;
        private String mBody;
        private String mSessionId;
        private int mId;
        private long m_sendId;
        private int mStatus;
        private long mItemId;
        private long mThreadId;
        private long mDateTime;
        private int mSimId;
        private String mMessage_Id;
        private String mTransactionId;

        public RespondMessageStatusModel(String jsonString) {
            try {
                fromJSON(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Constructor carrying MMS identifiers. mBody stays null, so toJSON leaves out the body
         * key, because org.json's put with a null value removes the key.
         */
        public RespondMessageStatusModel(int id, long itemId, int status, String application, int simSlotId, long date,
                String message_id, String transaction_id) {
            mId = id;
            mItemId = itemId;
            m_sendId = System.nanoTime();
            mStatus = status;
            mMsgType = application;
            mSimId = simSlotId;
            mDateTime = date;
            mMessage_Id = message_id;
            mTransactionId = transaction_id;
        }

        public RespondMessageStatusModel(int id, int status, String body, long itemId, String application, long date) {
            mId = id;
            m_sendId = System.nanoTime();
            mStatus = status;
            mBody = body;
            mItemId = itemId;
            mMsgType = application;
            mDateTime = date;
        }

        public RespondMessageStatusModel(int id, int status, String body, long itemId, String application, long date,
                int simId) {
            mId = id;
            m_sendId = System.nanoTime();
            mStatus = status;
            mBody = body;
            mItemId = itemId;
            mMsgType = application;
            mDateTime = date;
            mSimId = simId;
        }

        /**
         * Chat constructor. mDateTime and mSimId stay 0; toJSON writes no dateTime for the chat
         * application, but still writes simId 0 when the SIM gate passes.
         */
        public RespondMessageStatusModel(int id, int status, String body, long itemId, String application,
                long threadId, String sessionId, boolean isChatAvailable) {
            mId = id;
            m_sendId = System.nanoTime();
            mStatus = status;
            mBody = body;
            mItemId = itemId;
            mMsgType = application;
            mThreadId = threadId;
            mSessionId = sessionId;
            mIsChatAvailable = isChatAvailable;
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            boolean bIsPonte = SASapNotificationCheckManager.getInstance().isSupport(
                    "Messaging/ProtocolVer", 2) ? true : false;
            JSONObject json = new JSONObject();
            json.put(KEY_ACTION, getAction());
            json.put(KEY_ID, mId);
            json.put(KEY_SEND_ID, m_sendId);
            json.put(KEY_STATUS, mStatus);
            json.put(KEY_BODY_TEXT, mBody);
            json.put(KEY_ITEM_ID, mItemId);
            json.put(KEY_APPLICATION, mMsgType);
            // Chat reports carry threadId, sessionId and chatAvailable instead of dateTime. Any
            // other application value, including null, takes the dateTime branch.
            if (APPLICATION_MSG_TYPE_CHAT.equals(mMsgType)) {
                json.put(KEY_THREAD_ID, mThreadId);
                json.put(KEY_SESSION_ID, mSessionId);
                json.put(KEY_IS_CHAT_AVAILABLE, mIsChatAvailable);
            } else {
                json.put(KEY_DATE_TIME, mDateTime);
            }

            // mSimId is 0 for the constructors that take no SIM id, so 0 is sent whenever this
            // gate passes for them.
            if (SAAccessoryConfig.isMultiSimDevice() && bIsPonte)
                json.put(KEY_SIM_ID, mSimId);

            // MMS ids are added only when non-empty, so only the MMS constructor can produce
            // message_id and tr_id.
            if (!TextUtils.isEmpty(mMessage_Id))
                json.put(KEY_MMS_M_ID, mMessage_Id);
            if (!TextUtils.isEmpty(mTransactionId))
                json.put(KEY_MMS_TRANSACTION_ID, mTransactionId);
            return json;
        }

        @Override
        public void fromJSON(String jsonStr) throws JSONException {
            JSONObject json = new JSONObject(jsonStr);
            // id, status, body and sendId are required. Only these and an optional simId (default
            // -1) are read, so an object built from JSON has itemId 0 and getMsgType returns null.
            int id = json.getInt(KEY_ID);
            int status = json.getInt(KEY_STATUS);
            String body = json.getString(KEY_BODY_TEXT);
            long sendId = json.getLong(KEY_SEND_ID);
            int simSlotId = -1;

            if (json.has(KEY_SIM_ID))
                simSlotId = json.getInt(KEY_SIM_ID);

            mId = id;
            mStatus = status;
            mBody = body;
            m_sendId = sendId;
            mSimId = simSlotId;
        }

        @Override
        public String getAction() {
            return ACTION_RESPOND_MESSAGE_STATUS;
        }

        public int getId() {
            return mId;
        }

        public long getSendId() {
            return m_sendId;
        }

        public int getStatus() {
            return mStatus;
        }

        public long getItemId() {
            return mItemId;
        }

        public String getMsgType() {
            return mMsgType;
        }
    }

}
