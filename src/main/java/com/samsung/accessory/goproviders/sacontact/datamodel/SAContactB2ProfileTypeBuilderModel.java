/*
 * Builds the profile section of a transfer. It pairs a profile object, holding the display name,
 * its id and the photo id taken from a ProfileData, with a data_list array of contact rows that
 * the caller passes in.
 */
package com.samsung.accessory.goproviders.sacontact.datamodel;

import com.samsung.accessory.goproviders.sacontact.sdk.datamodel.ProfileData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAContactB2ProfileTypeBuilderModel implements SAContactB2JsonSerializable {

    /**
     * Keys are written exactly as spelled here, so any reader must use the same spellings.
     */
    private final String DISPLAY_NAME = "display_name";
    private final String DISPLAY_NAME_ID = "diaplay_name_id";
    private final String DISPLAY_PHOTO_ID = "display_photo_id";
    private final String DATA_LIST = "data_list";
    private final String PROFILE = "profile";

    private String mDisplayName;
    private String mDisplayId;
    private String mDisplayPhotoId;
    private JSONArray mContactListJSONArray;

    /**
     * strDisplayData must not be null, because its getters are called directly.
     */
    public SAContactB2ProfileTypeBuilderModel(ProfileData strDisplayData, JSONArray contactListJSONArray) {

        mDisplayName = strDisplayData.getDisplayName();
        mDisplayId = strDisplayData.getDisplayName_id();
        mDisplayPhotoId = strDisplayData.getDisplayPhoto_id();
        mContactListJSONArray = contactListJSONArray;
    }

    @Override
    public JSONObject toJSON() throws JSONException {

        JSONObject jsonProfile = new JSONObject();
        jsonProfile.put(DISPLAY_NAME, mDisplayName);
        jsonProfile.put(DISPLAY_NAME_ID, mDisplayId);
        jsonProfile.put(DISPLAY_PHOTO_ID, mDisplayPhotoId);

        JSONObject json = new JSONObject();
        json.put(PROFILE, jsonProfile);
        json.put(DATA_LIST, mContactListJSONArray);
        return json;

    }

    @Override
    public void fromJSON(JSONObject json) throws JSONException {

        // Only the display name and the data list are read back. The name id and photo id keep
        // their earlier values.
        JSONObject profile = json.getJSONObject(PROFILE);
        mDisplayName = profile.getString(DISPLAY_NAME);
        mContactListJSONArray = json.getJSONArray(DATA_LIST);
    }
}
