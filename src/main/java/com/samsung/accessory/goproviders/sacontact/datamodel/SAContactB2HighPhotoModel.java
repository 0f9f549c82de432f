/*
 * Carries one high-resolution photo exchange for a contact. fromJSON reads a request's message id,
 * contact id, request id and optional photo size, and callers read the contact id and size through
 * the getters. setMsgId and setResult fill the reply fields that toJSON writes, while toSendFile
 * wraps raw photo bytes in a nested update document. toJSON leaves out the photo size, and
 * toSendFile uses none of the stored fields.
 */
package com.samsung.accessory.goproviders.sacontact.datamodel;

import android.util.Base64;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAContactB2HighPhotoModel implements SAContactB2JsonSerializable {

    private static final String MSG_ID = "msgId";
    private static final String CONTACT_ID = "contactId";
    private static final String REQUEST_ID = "requestId";
    private static final String PHOTOSIZE = "photoSize";
    private static final String RESULT = "result";

    private String mMsgId;
    private long mContactId;
    private int mRequestId;
    private int mPhotoSize;
    /**
     * Fallback size used when the request has no photoSize or carries it as JSON null.
     */
    private int mDefaultSize = 96;
    private String mResult;

    /**
     * Builds {update:{number_of_raw_contacts:1, raw_contact_list:[{data_list:[{type:"photo",
     * raw_contact_id, data:{photo, size}}]}]}} for exactly one raw contact. The photo is Base64
     * text, which Base64.DEFAULT breaks into lines.
     */
    public JSONObject toSendFile(byte[] bytePhoto, int photosize, long raw_contact_id) throws JSONException {

        String photo = Base64.encodeToString(bytePhoto, Base64.DEFAULT);

        JSONObject raw_data = new JSONObject();
        raw_data.put("photo", photo);
        raw_data.put("size", photosize);

        JSONObject object2 = new JSONObject();
        object2.put("type", "photo");
        object2.put("raw_contact_id", raw_contact_id);
        object2.put("data", raw_data);

        JSONArray data_list_object = new JSONArray();
        data_list_object.put(object2);

        JSONObject data_list = new JSONObject();
        data_list.put("data_list", data_list_object);

        JSONArray raw_contact_list = new JSONArray();
        raw_contact_list.put(data_list);

        JSONObject update_object = new JSONObject();
        update_object.put("number_of_raw_contacts", 1);
        update_object.put("raw_contact_list", raw_contact_list);

        JSONObject update = new JSONObject();
        update.put("update", update_object);

        return update;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(MSG_ID, mMsgId);
        json.put(CONTACT_ID, mContactId);
        json.put(REQUEST_ID, mRequestId);
        json.put(RESULT, mResult);
        return json;
    }

    @Override
    public void fromJSON(JSONObject jsonObj) throws JSONException {
        // The message id is stored lowercased. A missing msgId, contactId or requestId throws
        // JSONException, and any fields read before it stay overwritten.
        mMsgId = getMessage(jsonObj.getString(MSG_ID));
        mContactId = jsonObj.getLong(CONTACT_ID);
        mRequestId = jsonObj.getInt(REQUEST_ID);
        // isNull is true both for a missing key and for an explicit null, so either case falls
        // back to mDefaultSize.
        if (!jsonObj.isNull(PHOTOSIZE))
            mPhotoSize = jsonObj.getInt(PHOTOSIZE);
        else
            mPhotoSize = mDefaultSize;
    }

    public void setMsgId(String msgId) {
        mMsgId = msgId;
    }

    /**
     * The boolean is stored as the text success or failure for the reply's result field.
     */
    public void setResult(boolean result) {
        if (result) {
            mResult = "success";
        } else {
            mResult = "failure";
        }

    }

    public long getContactId() {
        return mContactId;
    }
    public int getPhotoSize() {
        return mPhotoSize;
    }

    /**
     * Upper-casing and then lower-casing in Locale.US gives the lowercase form whatever the device
     * locale is. A null input passes through as null.
     */
    private String getMessage(String msg) {
        return msg != null ? msg.toUpperCase(Locale.US).toLowerCase(Locale.US) : null;
    }

}
