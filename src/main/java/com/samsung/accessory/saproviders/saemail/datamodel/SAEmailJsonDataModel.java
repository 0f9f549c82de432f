package com.samsung.accessory.saproviders.saemail.datamodel;

import org.json.JSONException;

/**
 * Shapes shared by the email messages exchanged with the watch, and the holders that carry a
 * message through the provider's handlers.
 */
public class SAEmailJsonDataModel {

    /** A message that turns into JSON (a JSONObject or JSONArray) and back. */
    public interface JsonSerializable {
        Object toJSON() throws JSONException;

        void fromJSON(Object obj) throws JSONException;

        /** The JSON text as logged. */
        String getLoggingString() throws JSONException;
    }

    /** A top-level message, named by its msgId. */
    public interface Accessory_Message {
        String getMsgId();
    }

    /** A message the watch acknowledges by its sequence id. */
    public interface Accessory_AckMessage extends Accessory_Message {
        int getSeqId();
    }

    /** Told whether a write reached the watch. */
    public interface SendFinishedListener {
        void onFinished(boolean success);
    }

    /** A message received from the watch, queued for the message handler. */
    public static class MessageStruct {
        public final String mConnectedPeerId;
        public final long mChannelId;
        public final String mData;

        public MessageStruct(String connectedPeerId, long channelId, String data) {
            mConnectedPeerId = connectedPeerId;
            mChannelId = channelId;
            mData = data;
        }
    }

    /** A message to write to the watch, queued for the send handler. */
    public static class SendMessageStruct extends MessageStruct {
        public final SendFinishedListener mSendFinishedListener;

        public SendMessageStruct(String connectedPeerId, long channelId, String data,
                                 SendFinishedListener listener) {
            super(connectedPeerId, channelId, data);
            mSendFinishedListener = listener;
        }
    }
}
