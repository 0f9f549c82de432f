/*
 * Pairs an outgoing request holding only the message id with a parsed reply. The reply's
 * "freeSpace" long is exposed through getFreeSpace.
 */
package com.samsung.accessory.goproviders.samusictransfer.service.message;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeSpaceMessage extends BaseMessage {
    private static final String FREE_SPACE = "freeSpace";

    /**
     * 64 * 1024 * 1024 = 67,108,864, which is returned until a reply is parsed.
     */
    private long mFreeSpace = 64 * 1024 * 1024;

    public FreeSpaceMessage(String msgId) {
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
        // fromJSON expects the raw JSON text; passing anything but a String throws
        // ClassCastException.
        String jsonString = (String)jsonObject;
        JSONObject object = new JSONObject(jsonString);

        mFreeSpace = object.getLong(FREE_SPACE);
    }
}
