/*
 * Base for watch requests: fromJSON parses the text, keeps the msgId and hands the object to the
 * subclass's read.
 */
package com.samsung.accessory.saproviders.sacalendar.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request from the watch's calendar; fromJSON reads its fields.
 */
abstract class ReceiveMessage {
    protected String mMsgId;

    public void fromJSON(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        // A missing msgId becomes an empty string rather than an error.
        mMsgId = obj.optString("msgId");
        read(obj);
    }

    public String getMsgId() {
        return mMsgId;
    }

    protected abstract void read(JSONObject obj) throws JSONException;
}
