/*
 * Holds one call-reject template row (id, body, checked index, timestamp) and converts it to and
 * from a JSON object keyed by the provider's column names. Rows arrive either from a cursor
 * through the field constructor or from JSON. On output, a body equal to "emoticon_smile" is
 * replaced by a single emoji character.
 */
package com.samsung.android.hostmanager.textinput.datamodel;

import com.samsung.android.hostmanager.textinput.SATextTemplateProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class SACallRejectJSonRecordModel implements SAModel{
    private int mId;
    private String mBody;
    private int mCheckedIndex;
    private long mTimeStamp;

    public SACallRejectJSonRecordModel(int id, String body, int checkedIndex, long time) {
        mId = id;
        mBody = body;
        mCheckedIndex = checkedIndex;
        mTimeStamp = time;
    }

    /**
     * Reads the fields in order. A missing or mistyped key stops reading and prints the trace
     * instead of throwing, leaving that field and every later one at 0 or null.
     */
    public SACallRejectJSonRecordModel(JSONObject obj) {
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
        // The replacement is written back into mBody, so after the first call the object keeps the
        // emoji, and toString shows it too.
        if  ("emoticon_smile".equals(mBody))
            mBody = getEmijoByUnicode();
        obj.put(SATextTemplateProvider.KEY_ID, mId);
        obj.put(SATextTemplateProvider.KEY_BODY, mBody);
        obj.put(SATextTemplateProvider.KEY_CHECKED, mCheckedIndex);
        obj.put(SATextTemplateProvider.KEY_TIMESTAMP, mTimeStamp);
        return obj;
    }

    /**
     * Unlike the JSONObject constructor, this lets a JSONException escape. Fields read before the
     * failing key keep their new values.
     */
    @Override
    public void fromJSON(String jsonString) throws JSONException {
        JSONObject obj = new JSONObject(jsonString);
        mId = obj.getInt(SATextTemplateProvider.KEY_ID);
        mBody = obj.getString(SATextTemplateProvider.KEY_BODY);
        mCheckedIndex = obj.getInt(SATextTemplateProvider.KEY_CHECKED);
        mTimeStamp = obj.getLong(SATextTemplateProvider.KEY_TIMESTAMP);
    }

    @Override
    public String toString() {
        return "id:" + mId + "," + "body:" + mBody + "," + "checkedIdx:" + mCheckedIndex + "," + "time:" + mTimeStamp;
    }

    @Override
    public String getAction() {
        return "db_sync_record";
    }

    /**
     * Character.toChars turns the supplementary code point into a surrogate pair, so the returned
     * string has length 2.
     */
    public String getEmijoByUnicode(){
        return new String(Character.toChars(0x1F603));
    }

}
