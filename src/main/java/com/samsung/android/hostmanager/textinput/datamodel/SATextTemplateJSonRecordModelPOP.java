/*
 * Wraps one template body in a JSON object with a single "body" key and reads it back, passing the
 * text through unchanged.
 */
package com.samsung.android.hostmanager.textinput.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

public class SATextTemplateJSonRecordModelPOP implements SAModel{
    private String mBody;

    public SATextTemplateJSonRecordModelPOP(String body) {
        mBody = body;
    }

    /**
     * A missing "body" key prints the trace and leaves mBody null.
     */
    public SATextTemplateJSonRecordModelPOP(JSONObject obj) {
        try {
            mBody = obj.getString("body");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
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

}
