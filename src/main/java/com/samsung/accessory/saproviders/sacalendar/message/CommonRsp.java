/*
 * Builds the generic reply to a watch request, echoing the caller's msgId and adding a result text
 * and a numeric reason.
 */
package com.samsung.accessory.saproviders.sacalendar.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain answer: {"msgId":..., "result":"success"|"failure", "reason":n}.
 */
public class CommonRsp extends SendMessage {
    private final String mResult;
    private final int mReason;

    public CommonRsp(String msgId, String result, int reason) {
        super(msgId);
        mResult = result;
        mReason = reason;
    }

    @Override
    protected void fillJSON(JSONObject obj) throws JSONException {
        // Added after msgId, which SendMessage.toJSON writes first.
        obj.put("result", mResult);
        obj.put("reason", mReason);
    }
}
