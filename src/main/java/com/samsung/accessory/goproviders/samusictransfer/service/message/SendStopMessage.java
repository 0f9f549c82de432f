/*
 * Builds the indication that stops a transfer, carrying a reason such as
 * SendStopIndReason.COMPLETE and the success count. toJSON writes the fixed id, the reason and the
 * count, and always writes 0 for "fail". fromJSON reads reason, success and fail back as strings,
 * and any missing key throws JSONException.
 */
package com.samsung.accessory.goproviders.samusictransfer.service.message;

import org.json.JSONException;
import org.json.JSONObject;

public class SendStopMessage extends BaseMessage {
    private static final String REASON = "reason";
    private static final String SUCCESS = "success";
    private static final String FAIL = "fail";

    public interface SendStopIndReason {
        String COMPLETE = "complete";
    }

    private String mReason;
    private String mSuccessCount;
    private String mFailCount;

    /**
     * successCount is taken as a string and written unchanged.
     */
    public SendStopMessage(String reason, String successCount) {
        mMessageId = "musictransfer-send-stop-ind";
        mReason = reason;
        mSuccessCount = successCount;
    }

    @Override
    public Object toJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("msgId", mMessageId);
        object.put(REASON, mReason);
        object.put(SUCCESS, mSuccessCount);
        object.put(FAIL, 0);
        return object;
    }

    @Override
    public void fromJSON(Object jsonObject) throws JSONException {
        String jsonString = (String)jsonObject;
        JSONObject object = new JSONObject(jsonString);

        mReason = object.getString(REASON);
        mSuccessCount = object.getString(SUCCESS);
        mFailCount = object.getString(FAIL);
    }

}
