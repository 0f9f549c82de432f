/*
 * Builds and parses the cancel request for a music transfer. The two-argument constructor takes
 * one of the CancelRequestReason codes plus success and fail counts. toJSON writes these counts as
 * strings beside the fixed id. fromJSON reads back only the reason, so the counts keep whatever
 * the constructor set.
 */
package com.samsung.accessory.goproviders.samusictransfer.service.message;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelRequestMessage extends BaseMessage {
    private static final String REASON = "reason";
    private static final String SUCCESS = "success";
    private static final String FAIL = "fail";

    private String mReason;
    private String mSuccessCount;
    private String mFailCount;

    public interface CancelRequestReason {
        String NO_SPACE = "no-space";
        String COOLDOWN = "cooldown";
        String USER = "user-cancel";
        String ERROR = "sending-error";
        String CHARGING_END = "charging-end";
    }

    public CancelRequestMessage() {
        mMessageId = "musictransfer-cancel-req";
    }

    /**
     * successFailCount must hold at least two entries, with success at index 0 and fail at index
     * 1. A shorter array throws ArrayIndexOutOfBoundsException.
     */
    public CancelRequestMessage(String reason, String[] successFailCount) {
        mMessageId = "musictransfer-cancel-req";
        mReason = reason;
        mSuccessCount = successFailCount[0];
        mFailCount = successFailCount[1];
    }

    public String getReason() {
        return mReason;
    }

    @Override
    public Object toJSON() throws JSONException {
        JSONObject object = new JSONObject();

        object.put("msgId", mMessageId);
        object.put(REASON, mReason);
        object.put(SUCCESS, mSuccessCount);
        object.put(FAIL, mFailCount);
        return object;
    }

    @Override
    public void fromJSON(Object jsonObject) throws JSONException {
        String jsonString = (String)jsonObject;
        JSONObject object = new JSONObject(jsonString);

        mReason = object.getString(REASON);
    }

}
