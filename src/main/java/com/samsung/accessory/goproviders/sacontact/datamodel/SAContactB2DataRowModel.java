/*
 * Converts one contact data row, described by a mimetype and the generic data columns, to and from
 * JSON. toJSON maps each known mimetype to a "type" tag plus a nested "data" object with named
 * fields. fromJSON goes the other way, but only for name, number, email, organization, photo and
 * esu rows. toPhotoJSON builds a photo-only object. Each constructor fills only the columns its
 * use needs, and the other columns stay null.
 */
package com.samsung.accessory.goproviders.sacontact.datamodel;

import android.text.TextUtils;
import android.util.Base64;

import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2JSONDBMapping;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SAContactB2DataRowModel implements SAContactB2JsonSerializable {

    private static final String TAG = "DataRowModel";

    private String mMimetype;
    private String mData1, mData2, mData3, mData4, mData5, mData6, mData7, mData8, mData9;
    private byte[] mData15;
    private String mRawContactId;
    /**
     * Stays false unless the full constructor sees both primary flags positive, or fromJSON reads
     * "is_default" as true.
     */
    private boolean mIsPrimary = false;
    /**
     * Only the five-argument constructor sets these two fields, so they are null otherwise.
     */
    private String mDataVersion, mDataId;

    /**
     * Marks the row primary only when both flags are positive. For example, is_primary 1 with
     * is_super_primary 0 leaves mIsPrimary false.
     */
    public SAContactB2DataRowModel(String mimetype, String raw_contact_id, int is_primary,
            int is_super_primary,
            String data1, String data2, String data3, String data4, String data5, String data6,
            String data7, String data8, String data9, byte[] data15) {
        mMimetype = mimetype;
        mRawContactId = raw_contact_id;
        if (is_primary > 0 && is_super_primary > 0) {
            mIsPrimary = true;
        }
        mData1 = data1;
        mData2 = data2;
        mData3 = data3;
        mData4 = data4;
        mData5 = data5;
        mData6 = data6;
        mData7 = data7;
        mData8 = data8;
        mData9 = data9;
        mData15 = data15;
    }

    /**
     * Photo-only row: every data column except mData15 stays null, and so do the id and the
     * version.
     */
    public SAContactB2DataRowModel(String raw_contact_id, String mimetype, byte[] data15) {
        mRawContactId = raw_contact_id;
        mMimetype = mimetype;
        mData15 = data15;

    }

    public SAContactB2DataRowModel(String raw_contact_id, String mimetype, byte[] data15,
            String dataId, String dataVersion) {
        mRawContactId = raw_contact_id;
        mMimetype = mimetype;
        mData15 = data15;
        mDataId = dataId;
        mDataVersion = dataVersion;
    }

    /**
     * Always tags the result "photo", whatever mMimetype holds. mData15 must be non-null here,
     * because, unlike toJSON, this method does not check it.
     */
    public JSONObject toPhotoJSON() throws JSONException {
        JSONObject j = new JSONObject();

        j.put("type", "photo");

        // Sends the id as a number when it parses and as the raw string otherwise. For example,
        // "42" becomes 42 and "abc" stays "abc". A null id also throws NumberFormatException and
        // lands in the catch.
        try {
            int id = Integer.valueOf(mRawContactId);
            j.put("raw_contact_id", id);
        } catch (NumberFormatException nfe) {
            j.put("raw_contact_id", mRawContactId);
        }

        // The id and the version are added only when the cache DB is supported. If the fields are
        // null, JSONObject.put with a null value leaves the key out.
        if (SAContactB2Utils.isSupportCacheDB()) {
            j.put("data_id", mDataId);
            j.put("version", mDataVersion);
        }

        JSONObject data = new JSONObject();
        // Flag 0 is Base64.DEFAULT, which wraps the encoded text with line breaks.
        data.put("photo", Base64.encodeToString(mData15, 0));

        j.put("data", data);

        return j;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject j = new JSONObject();
        JSONObject data = new JSONObject();

        try {
            int id = Integer.valueOf(mRawContactId);
            j.put("raw_contact_id", id);
        } catch (NumberFormatException nfe) {
            j.put("raw_contact_id", mRawContactId);
        }

        // A mimetype matching none of these branches produces only raw_contact_id and an empty
        // "data" object, with no "type" key.
        if ("vnd.android.cursor.item/name".equals(mMimetype)) {
            j.put("type", "name");
            data.put("first", mData2);
            data.put("last", mData3);
            data.put("prefix", mData4);
            data.put("middle", mData5);
            data.put("suffix", mData6);
            data.put("phonetic_first", mData7);
            data.put("phonetic_middle", mData8);
            data.put("phonetic_last", mData9);
        } else if ("vnd.android.cursor.item/phone_v2".equals(mMimetype)) {
            // Phone type comes from mData2. A null or non-numeric value leaves 0, which also turns
            // on the label branch. For example, "2" sends type 2 with no label, while "0" or "x"
            // sends type 0 with the label taken from mData3.
            int mimetype = 0;

            try {
                mimetype = Integer.valueOf(mData2);
            } catch (NumberFormatException nfe) {
                SAContactB1SecLog.e(TAG, "Number format exception while getting mime type "
                        + "for Phone number: " + nfe.getMessage());
            }

            j.put("type", "number");

            j.put("is_default", mIsPrimary);
            data.put("number", mData1);
            data.put("normalized_number", mData4);
            data.put("type", mimetype);
            if (mimetype == 0) {
                data.put("label", mData3);
            }
        } else if ("vnd.android.cursor.item/email_v2".equals(mMimetype)) {
            int mimetype = 0;
            try {
                mimetype = Integer.valueOf(mData2);
            } catch (NumberFormatException nfe) {
                SAContactB1SecLog.e(TAG, "Number format exception while getting mime type "
                        + "for Email type: " + nfe.getMessage());
            }

            j.put("type", "email");
            j.put("is_default", mIsPrimary);
            data.put("email", mData1);
            data.put("type", mimetype);
            if (mimetype == 0) {
                data.put("label", mData3);
            }
        } else if ("vnd.android.cursor.item/organization".equals(mMimetype)) {
            j.put("type", SAContactB2JSONDBMapping.ORGANIZATION_DATA);
            data.put("company", mData1);
            data.put("job_title", mData4);
        } else if ("vnd.android.cursor.item/photo".equals(mMimetype)) {
            // A photo row with null bytes gets no "type" key, only the empty data object.
            if (mData15 != null) {
                j.put("type", "photo");
                data.put("photo", Base64.encodeToString(mData15, 0));
            }
        } else if ("vnd.sec.cursor.item/samsung_easysignup".equals(mMimetype)) {
            j.put("type", "esu");
            // This parse is not guarded, so a null or non-numeric mData2 throws
            // NumberFormatException out of toJSON.
            data.put("service_id", Integer.valueOf(mData2));
        } else if ("vnd.sec.cursor.item/emergency_info".equals(mMimetype)) {
            j.put("type", SAContactB2JSONDBMapping.EMERGENCY_INFO_DATA);
            data.put("medical_conditions", mData1);
            data.put("allergies", mData2);
            data.put("current_medications", mData3);
            // blood_type is read from mData5 and "other" from mData4, not in column order.
            data.put("blood_type", mData5);
            data.put("other", mData4);
        } else if ("vnd.android.cursor.item/contact_event".equals(mMimetype)) {
            // An unparsable event type stays 0, so the row is left with no type and empty data.
            int eventMimeType = 0;
            try {
                eventMimeType = Integer.valueOf(mData2);
                SAContactB1SecLog.d(TAG, "profile json : Event. eventMimeType=" + eventMimeType);
            } catch (NumberFormatException nfe) {
                SAContactB1SecLog.e(TAG, "Number format exception while getting mime type "
                        + "for event type: " + nfe.getMessage());
            }

            // Only birthday events (event type 3) are sent
            if (eventMimeType == 3) {
                j.put("type", "event");
                data.put("date", mData1);

                // The lunar flag is the first character of mData15, decoded with the platform
                // charset. For example, bytes for "1abc" give "1". Null bytes leave the value
                // null, so the key is dropped, and an empty decoded string is sent as "".
                String lunarValue = null;
                if (mData15 != null) {
                    lunarValue = new String(mData15);
                    SAContactB1SecLog.d(TAG, "profile json : Event. mData15 = " + lunarValue);
                    if (!TextUtils.isEmpty(lunarValue)) {
                        lunarValue = lunarValue.substring(0, 1);
                    }
                } else {
                    SAContactB1SecLog.d(TAG, "profile json : Event. mData15 is Null");
                }
                SAContactB1SecLog.d(TAG, "profile json : Event. lunarValue=" + lunarValue);
                data.put("lunar", lunarValue);
            }
        }

        // "data" is attached even when it is empty.
        j.put("data", data);

        return j;
    }

    @Override
    public void fromJSON(JSONObject j) throws JSONException {
        // Accepts the id as a JSON number or a string, because String.valueOf stores either one as
        // text.
        mRawContactId = String.valueOf(j.get("raw_contact_id"));
        // get throws JSONException when a key is missing, and the casts throw ClassCastException
        // when the stored type differs. Rows tagged for emergency info or events match no branch
        // and leave mMimetype unchanged.
        JSONObject data = (JSONObject) j.get("data");

        String dataRowType = (String) j.get("type");
        if ("name".equals(dataRowType)) {
            mMimetype = "vnd.android.cursor.item/name";
            mData2 = (String) data.get("first");
            mData3 = (String) data.get("last");
            mData4 = (String) data.get("prefix");
            mData5 = (String) data.get("middle");
            mData6 = (String) data.get("suffix");
            mData7 = (String) data.get("phonetic_first");
            mData8 = (String) data.get("phonetic_middle");
            mData9 = (String) data.get("phonetic_last");
        } else if ("number".equals(dataRowType)) {
            mMimetype = "vnd.android.cursor.item/phone_v2";
            // Unboxing from Object requires an Integer. A number parsed as Long or Double would
            // throw ClassCastException.
            int mimetype = (int) data.get("type");
            mData2 = String.valueOf(mimetype);
            mData1 = (String) data.get("number");
            mIsPrimary = (boolean) j.get("is_default");
            if (mimetype == 0) {
                mData3 = (String) data.get("label");
            }
        } else if ("email".equals(dataRowType)) {
            mMimetype = "vnd.android.cursor.item/email_v2";
            int mimetype = (int) data.get("type");
            mData2 = String.valueOf(mimetype);
            mData1 = (String) data.get("email");
            mIsPrimary = (boolean) j.get("is_default");
            if (mimetype == 0) {
                mData3 = (String) data.get("label");
            }
        } else if (SAContactB2JSONDBMapping.ORGANIZATION_DATA.equals(dataRowType)) {
            mMimetype = "vnd.android.cursor.item/organization";
            mData1 = (String) data.get("company");
            mData4 = (String) data.get("job_title");
        } else if ("photo".equals(dataRowType)) {
            mMimetype = "vnd.android.cursor.item/photo";
            // Decoding with flag 0 accepts the line-wrapped text that encoding with flag 0
            // produces.
            mData15 = Base64.decode((String) data.get("photo"), 0);
        } else if ("esu".equals(dataRowType)) {
            mMimetype = "vnd.sec.cursor.item/samsung_easysignup";
            mData2 = String.valueOf(data.get("service_id"));
        }
    }
}
