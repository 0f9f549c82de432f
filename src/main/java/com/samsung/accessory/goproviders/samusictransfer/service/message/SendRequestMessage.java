/*
 * Parses a send request carrying a batch of tracks and the transfer state around it. fromJSON
 * requires the "list" array. Every other field is optional: when it is missing or of the wrong
 * type, it is logged and given a default. So {"list":[]} parses with total 0, index 0, result
 * "success", exceed flag "false" and delay 0. The getters rely on fromJSON having run, since it is
 * what sets the fields. toJSON writes the id and the stored tracks back out.
 */
package com.samsung.accessory.goproviders.samusictransfer.service.message;

import com.samsung.accessory.goproviders.samusictransfer.utils.MessageUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendRequestMessage extends BaseMessage {

    private static final String TAG = SendRequestMessage.class.getSimpleName();

    private static final String TOTAL_COUNT = "totalCount";
    private static final String SEND_INDEX = "sendIndex";
    private static final String LIST = "list";
    private static final String UNIQUE_ID = "uniqueId";
    private static final String RESULT = "result";
    public static final String RESULT_RETRY = "retry";
    private static final String RESULT_SUCCESS = "success";
    private static final String FAILED_COUNT = "failedCount";
    private static final String EXCEED_STORAGE_LIMIT = "exceedStorageLimit";
    public static final String SEND_DELAY = "sendDelay";

    private List<MessageUtils.JSONTrack> mTrackList;
    private long mUniqueId;
    private int mFailedCount;
    private int mTotalCount;
    private int mSendIndex;
    private String mResult;
    private String mExceedStorageLimit;
    private long mSendDelayMillis;

    public SendRequestMessage() {
        mMessageId = "musictransfer-send-req";
    }

    public SendRequestMessage(String msgId) {
        mMessageId = msgId;
    }

    @Override
    public Object toJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("msgId", mMessageId);

        JSONArray array = new JSONArray();
        // Iterates the list built by fromJSON; the constructors alone leave it unset.
        for (MessageUtils.JSONTrack track: mTrackList) {
            Object trackJson = track.toJSON();
            array.put(trackJson);
        }

        object.put(LIST, array);
        return object;
    }

    @Override
    public void fromJSON(Object jsonObject) throws JSONException {
        String jsonString = (String)jsonObject;
        JSONObject object = new JSONObject(jsonString);
        JSONArray array = object.getJSONArray(LIST);
        mTrackList = new ArrayList<MessageUtils.JSONTrack>();
        for (int i=0; i<array.length(); i++) {
            MessageUtils.JSONTrack track = new MessageUtils.JSONTrack();
            JSONObject item = array.getJSONObject(i);
            track.fromJSON(item);
            mTrackList.add(track);
        }

        try {
            mTotalCount = object.getInt(TOTAL_COUNT);
        } catch (JSONException e) {
            iLog.e(TAG, "mTotal exception");
            // Without "totalCount", the batch size stands in: a list of 3 tracks gives a total of
            // 3.
            mTotalCount = array.length();
        }

        try {
            mSendIndex = object.getInt(SEND_INDEX);
        } catch (JSONException e) {
            iLog.e(TAG, "mSendIndex exception");
            mSendIndex = 0;
        }

        try {
            mUniqueId = object.getLong(UNIQUE_ID);
        } catch (JSONException e) {
            iLog.e(TAG, "mUniqueId exception");
            mUniqueId = 0;
        }

        try {
            mResult = object.getString(RESULT);
        } catch (JSONException e) {
            iLog.e(TAG, "mResult exception");
            // Defaults to "success", so a message without "result" still counts as sendable in
            // isSendable.
            mResult = RESULT_SUCCESS;
        }

        try {
            mFailedCount = object.getInt(FAILED_COUNT);
        } catch (JSONException e) {
            iLog.e(TAG, "mFailedCount exception");
            mFailedCount = 0;
        }

        try {
            mExceedStorageLimit = object.getString(EXCEED_STORAGE_LIMIT);
        } catch (JSONException e) {
            iLog.e(TAG, "mExceedStorageLimit exception");
            mExceedStorageLimit = "false";
        }

        try {
            // A missing delay becomes 0 milliseconds, unlike the 4000 used by ManualStartMessage.
            mSendDelayMillis = object.getInt(SEND_DELAY);
        } catch (JSONException e) {
            iLog.e(TAG, "mSendDelay exception");
            mSendDelayMillis = 0;
        }
    }

    public long getUniqueId() {
        return mUniqueId;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public int getSendIndex() {
        return mSendIndex;
    }

    /**
     * Returns the internal list itself, so changes made by callers affect this message.
     */
    public List<MessageUtils.JSONTrack> getList() {
        return mTrackList;
    }

    public String getResult() {
        return mResult;
    }

    /**
     * True only for "success" or "retry", compared case-sensitively; any other result, such as
     * "fail", returns false.
     */
    public boolean isSendable() {
        return mResult.equals(RESULT_SUCCESS) || mResult.equals(RESULT_RETRY);
    }

    public int getFailedCount() {
        return mFailedCount;
    }

    public boolean getExceedStorageLimit() {
        // Only the exact string "true" yields true; the default "false" or "TRUE" gives false.
        return mExceedStorageLimit.equals("true");
    }

    public long getSendDelayMillis() {
        return mSendDelayMillis;
    }
}
