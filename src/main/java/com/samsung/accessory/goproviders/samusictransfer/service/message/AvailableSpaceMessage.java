/*
 * Carries a free-space query. toJSON sends only the message id, and fromJSON reads the "freeSpace"
 * long from the reply.
 */
package com.samsung.accessory.goproviders.samusictransfer.service.message;

import org.json.JSONException;
import org.json.JSONObject;

public class AvailableSpaceMessage extends BaseMessage {
    private static final String FREESPACE = "freeSpace";

    /**
     * Holds 67,108,864 until fromJSON replaces it with the received value.
     */
    private long mFreeSpace = 64 * 1024 * 1024;

    public AvailableSpaceMessage(String msgId) {
        mMessageId = msgId;
    }

    public long getFreeSpace() {
        return mFreeSpace;
    }

    @Override
    public Object toJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("msgId", mMessageId);
        return object;
    }

    @Override
    public void fromJSON(Object jsonObject) throws JSONException {
        String jsonString = (String)jsonObject;
        JSONObject object = new JSONObject(jsonString);

        // If "freeSpace" is missing or not a number, this throws JSONException and the previous
        // value stays.
        mFreeSpace = object.getLong(FREESPACE);
    }
}
