package com.samsung.accessory.goproviders.samusictransfer.service.message;

import org.json.JSONException;

/** A music transfer message exchanged with the watch, identified by its msgId. */
public abstract class BaseMessage {
    protected String mMessageId;

    public abstract Object toJSON() throws JSONException;

    public abstract void fromJSON(Object jsonObject) throws JSONException;
}
