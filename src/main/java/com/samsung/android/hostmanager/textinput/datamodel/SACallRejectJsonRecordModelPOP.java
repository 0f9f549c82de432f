/*
 * Wraps a single template body as a JSON object with one "body" key. When serialized, an
 * "emoticon_smile" body is replaced by one emoji character, and the replacement is stored back
 * into the object.
 */
package com.samsung.android.hostmanager.textinput.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

public class SACallRejectJsonRecordModelPOP implements SAModel{
    private String mBody;

    public SACallRejectJsonRecordModelPOP(String body) {
        mBody = body;
    }

    /**
     * A missing "body" key prints the trace and leaves mBody null.
     */
    public SACallRejectJsonRecordModelPOP(JSONObject obj) {
        try {
            mBody = obj.getString("body");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        if  ("emoticon_smile".equals(mBody))
            mBody = getEmijoByUnicode();
        obj.put("body", mBody);
        return obj;
    }

    @Override
    public void fromJSON(String jsonString) throws JSONException {
        JSONObject obj = new JSONObject(jsonString);
        mBody = obj.getString("body");
    }

    @Override
    public String toString() {
        return mBody;
    }

    @Override
    public String getAction() {
        return "db_sync_record";
    }

    public String getEmijoByUnicode(){
        return new String(Character.toChars(0x1F603));
    }

}
