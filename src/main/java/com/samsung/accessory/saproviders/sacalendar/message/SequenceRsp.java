package com.samsung.accessory.saproviders.sacalendar.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sequence number of the event snapshot the watch last got.
 */
public class SequenceRsp extends SendMessage {
    private final long mSequence;

    public SequenceRsp(long sequence) {
        super("calendar-sequence-rsp");
        mSequence = sequence;
    }

    @Override
    protected void fillJSON(JSONObject obj) throws JSONException {
        obj.put("result", "success");
        obj.put("sequence", mSequence);
    }
}
