/*
 * Represents one raw-contact row for transfer and converts database values into JSON-friendly
 * types. Starred and photo id become booleans, and the contact id becomes an int. The display and
 * image raw-contact ids are sent as numbers when they parse and as text otherwise. The id-only
 * constructor serves toDeleteJSON, which sends just the id.
 */
package com.samsung.accessory.goproviders.sacontact.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

public class SAContactB2RawContactRowModel implements SAContactB2JsonSerializable {

    private int mId;
    private int mContactId;
    private boolean mStarred = false;
    private boolean mIsEmergency = false;
    private String mDisplayName = "";
    private boolean mHasPicture = false;
    private String mDisplayRawContactId;
    private String mImageRawContactId;


    public SAContactB2RawContactRowModel(int _id) {

        mId = _id;
    }

    public SAContactB2RawContactRowModel(int _id, String contact_id, int starred, String displayName, boolean isEmergency, int photoId, String displayRawContactId, String imageRawContactId) {

        mId = _id;
        // Throws NumberFormatException when contact_id is null or is not a decimal int.
        mContactId =  Integer.valueOf(contact_id);
        // Any positive count marks the contact as a favorite, and zero or a negative count leaves
        // it false. photoId sets mHasPicture the same way.
        if (starred > 0)
            mStarred = true;
        mDisplayName = displayName;
        mIsEmergency = isEmergency;
        mDisplayRawContactId = displayRawContactId;
        mImageRawContactId = imageRawContactId;
        if(photoId > 0)
            mHasPicture = true;
    }

    public JSONObject toDeleteJSON()throws JSONException {

        JSONObject json = new JSONObject();
        json.put("id", mId);
        return json;
    }

    @Override
    public JSONObject toJSON() throws JSONException {

        JSONObject json = new JSONObject();
        json.put("id", mId);
        json.put("contact_id", mContactId);

        // Integer.valueOf also throws NumberFormatException on null, so a null id falls to the
        // catch too. For example, "42" is sent as 42 and "abc" as the string "abc".
        try {

            int disPlayRawContactId =  Integer.valueOf(mDisplayRawContactId);
            json.put("display_name_raw_contact_id", disPlayRawContactId);

        } catch (NumberFormatException ex) {
            json.put("display_name_raw_contact_id", mDisplayRawContactId);

        }

        // The image id is optional and is left out when it is null.
        if (mImageRawContactId != null){

            try {
                int imageRawContactId =  Integer.valueOf(mImageRawContactId);
                json.put("image_raw_contact_id", imageRawContactId);

            } catch (NumberFormatException ex) {
                json.put("image_raw_contact_id", mImageRawContactId);

            }
        }

        json.put("is_favorite", mStarred);
        json.put("display_name", mDisplayName);
        json.put("is_emergency", mIsEmergency);
        json.put("has_photo", mHasPicture);
        return json;
    }

    @Override
    public void fromJSON(JSONObject json) throws JSONException {

        mId = json.getInt("id");
        mContactId = json.getInt("contact_id");
        mStarred = json.getBoolean("is_favorite");
        mDisplayName = json.getString("display_name");
        mIsEmergency = json.getBoolean("is_emergency");
        mHasPicture = json.getBoolean("has_photo");
        // Ids come back as strings even when they were sent as numbers, because getString converts
        // numbers to text. A null or missing key becomes null.
        mDisplayRawContactId = json.isNull("display_name_raw_contact_id") ? null : json.getString("display_name_raw_contact_id");
        mImageRawContactId = json.isNull("image_raw_contact_id") ? null : json.getString("image_raw_contact_id");

    }
}
