/*
 * Holds one text template row (id, body, checked index, timestamp) and converts it to and from a
 * JSON object keyed by the provider's column names. Unlike the call-reject record, it writes the
 * body exactly as stored.
 */
package com.samsung.android.hostmanager.textinput.datamodel;

import com.samsung.android.hostmanager.textinput.SATextTemplateProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class SATextTemplateJSonRecordModel implements SAModel{
    private int mId;
    private String mBody;
    private int mCheckedIndex;
    private long mTimeStamp;

    public SATextTemplateJSonRecordModel(int id, String body, int checkedIndex, long time) {
        mId = id;
        mBody = body;
        mCheckedIndex = checkedIndex;
        mTimeStamp = time;
    }

    /**
     * Reads the keys in order and catches JSONException, so a bad key leaves that field and every
     * later one at 0 or null without signalling the caller.
     */
    public SATextTemplateJSonRecordModel(JSONObject obj) {
        try {
            mId = obj.getInt(SATextTemplateProvider.KEY_ID);
            mBody = obj.getString(SATextTemplateProvider.KEY_BODY);
            mCheckedIndex = obj.getInt(SATextTemplateProvider.KEY_CHECKED);
            mTimeStamp = obj.getLong(SATextTemplateProvider.KEY_TIMESTAMP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(SATextTemplateProvider.KEY_ID, mId);
        obj.put(SATextTemplateProvider.KEY_BODY, mBody);
        obj.put(SATextTemplateProvider.KEY_CHECKED, mCheckedIndex);
        obj.put(SATextTemplateProvider.KEY_TIMESTAMP, mTimeStamp);
        return obj;
    }

    /**
     * Throws instead, and fields set before the failing key keep their new values.
     */
    @Override
    public void fromJSON(String jsonString) throws JSONException {
        JSONObject obj = new JSONObject(jsonString);
        mId = obj.getInt(SATextTemplateProvider.KEY_ID);
        mBody = obj.getString(SATextTemplateProvider.KEY_BODY);
        mCheckedIndex = obj.getInt(SATextTemplateProvider.KEY_CHECKED);
        mTimeStamp = obj.getLong(SATextTemplateProvider.KEY_TIMESTAMP);
    }

    /**
     * Debug text only; toJSON produces the wire format.
     */
    @Override
    public String toString() {
        return "id:" + mId + "," + "body:" + mBody + "," + "checkedIdx:" + mCheckedIndex + "," + "time:" + mTimeStamp;
    }

    @Override
    public String getAction() {
        return "db_sync_record";
    }

}
