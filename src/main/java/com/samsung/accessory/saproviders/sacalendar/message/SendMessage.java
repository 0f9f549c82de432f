package com.samsung.accessory.saproviders.sacalendar.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message the phone sends to the watch's calendar: a JSON object carrying its "msgId".
 */
public abstract class SendMessage {
    private final String mMsgId;

    protected SendMessage(String msgId) {
        mMsgId = msgId;
    }

    public String getMsgId() {
        return mMsgId;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("msgId", mMsgId);
        fillJSON(obj);
        return obj;
    }

    /** Adds the message's own fields. */
    protected abstract void fillJSON(JSONObject obj) throws JSONException;
}
