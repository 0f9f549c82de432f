/*
 * Holds one call-log row and converts it to and from JSON for transfer. The full constructor marks
 * the row as coming from a Samsung device, and it may fill a caller-name label for two fixed
 * numbers. The short constructor marks the row otherwise and fixes the log type to CALL_TYPE. The
 * id-only constructor serves delete messages through toDeleteJSON. Only the constructors set
 * isSamsungDevice, and that flag decides whether toJSON and fromJSON include the extended fields,
 * so fromJSON on an id-only instance reads just the base fields.
 */
package com.samsung.accessory.goproviders.sacontact.datamodel;

import android.text.TextUtils;

import com.samsung.accessory.goproviders.sacontact.backend.SAContactB2LogsModelLoader;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SAContactB2LogRowModel implements SAContactB2JsonSerializable {

    /**
     * Log type given to rows built by the short constructor, and to every row in fromJSON before
     * any extended fields are read.
     */
    public final static String CALL_TYPE = "100";
    public static final String NUM_LGT_ROAMING_CUSTOMER_CENTER = "+82234167010";
    public static final String NUM_T_ROAMING_CUSTOMER_CENTER = "+82263439000";
    public static final String NUM_MOFAT_CALL_CENTER = "+82232100404";

    private String mId;
    private String mDate;
    private String mType;
    private String mNumber;
    private String mCachedName;
    private String mLogType;
    private String mDuration;
    private String mContactId;
    private String mRawContactId;
    private String mLookupUri;
    private String mIsEmergency;
    private String mCnapName;
    private String mFName;
    private String mLName;
    private String mBName;
    private String mSimId;
    /**
     * Set true only by the full constructor. The short constructor sets it false, and the id-only
     * constructor leaves it at its default of false.
     */
    private boolean isSamsungDevice;
    private String mPresentation;
    private String mLineStatus;
    private String mCorrelationTag;
    private String mNew;



    public SAContactB2LogRowModel(String id, String date, String type, String number, String cachedName,
                                  String logtype, String duration, String contactid, String rawContactId,
                                  String lookupUri, String isEmergency, String CnapName, String FName, String LName,
                                  String BName, String simId, String presentation, String lineStatus,
                                  String correlationTag, String newCall) {


        mId = id;
        mDate = date;
        mType = type;
        mNumber = number;
        mCachedName = cachedName;
        mLogType = logtype;
        mDuration = duration;
        mContactId = contactid;
        mRawContactId = rawContactId;
        mLookupUri = lookupUri;
        mIsEmergency = isEmergency;
        mCnapName = CnapName;
        mFName = FName;
        mLName = LName;
        mBName = BName;
        mSimId = simId;
        isSamsungDevice = true;
        mPresentation = presentation;
        mLineStatus = lineStatus;
        mCorrelationTag = correlationTag;
        mNew = newCall;

        // Compares language codes only, so any Korean-language locale matches regardless of its
        // country.
        boolean useKorean = Locale.KOREAN.getLanguage().equals(Locale.getDefault().getLanguage());
        // Matches the number in international form or with +82 replaced by a leading 0, so
        // +82263439000 also matches 0263439000. A non-empty CNAP name from the caller is never
        // replaced.
        if (TextUtils.isEmpty(mCnapName) &&
                useKorean &&
                (NUM_T_ROAMING_CUSTOMER_CENTER.equals(mNumber)
                        || NUM_T_ROAMING_CUSTOMER_CENTER.replace("+82", "0").equals(mNumber))) {
            mCnapName = "T 로밍고객센터";
            // Presentation is forced to 6 only when the label is substituted. Otherwise the
            // caller's value is kept.
            mPresentation = "6";
        } else if (TextUtils.isEmpty(mCnapName) &&
                useKorean &&
                (NUM_MOFAT_CALL_CENTER.equals(mNumber)
                        || NUM_MOFAT_CALL_CENTER.replace("+82", "0").equals(mNumber))) {
            mCnapName = "외교통상부 콜센터";
            mPresentation = "6";
        }

    }

    /**
     * Rows built here leave the contact, name-part, SIM and line fields null, and they are
     * serialized without those fields.
     */
    public SAContactB2LogRowModel(String id, String date, String type, String number, String cachedName,  String duration, String isEmergency, String presentation, String newCall) {

        mId = id;
        mDate = date;
        mType = type;
        mNumber = number;
        mCachedName = cachedName;
        mDuration = duration;
        mLogType = CALL_TYPE;
        mIsEmergency = isEmergency;
        isSamsungDevice = false;
        mPresentation = presentation;
        mNew = newCall;
    }

    public SAContactB2LogRowModel(String id) {

        mId = id;
    }

    /**
     * A delete needs only the id, so this works on an instance from any constructor.
     */
    public JSONObject toDeleteJSON()throws JSONException {

        JSONObject json = new JSONObject();
        json.put("_id", mId);
        return json;
    }

    @Override
    public JSONObject toJSON() throws JSONException {

        JSONObject json = new JSONObject();
        json.put("_id", mId);
        json.put("date", mDate);
        json.put("type", mType);
        json.put("number", mNumber);
        json.put("name", mCachedName);
        json.put("duration", mDuration);
        json.put("logtype", mLogType);
        json.put("is_emergency", mIsEmergency);
        json.put("presentation", mPresentation);
        json.put("new", mNew);


        // Extended fields are written only for rows from the full constructor. correlation_tag is
        // added only when it is non-null.
        if (isSamsungDevice) {
            json.put("contactid", mContactId);
            json.put("raw_contact_id", mRawContactId);
            json.put("lookup_uri", mLookupUri);
            json.put("cnap_name", mCnapName);
            json.put("fname", mFName);
            json.put("lname", mLName);
            json.put("bname", mBName);
            json.put("sim_id", mSimId);
            json.put("sec_line_status", mLineStatus);
            if (mCorrelationTag!=null){
                json.put("correlation_tag", mCorrelationTag);
            }

        }
        return json;
    }

    @Override
    public void fromJSON(JSONObject json) throws JSONException {

        // Each base key is required. getString throws JSONException when one is missing, and
        // fields read before it stay overwritten.
        mId = json.getString("_id");
        mDate = json.getString("date");
        mType = json.getString("type");
        mNumber = json.getString("number");
        mCachedName = json.getString("name");
        mDuration = json.getString("duration");
        // These are the defaults for rows without extended data. The log type becomes CALL_TYPE,
        // and the emergency flag is recomputed from the number by the loader rather than read from
        // the JSON.
        mLogType = CALL_TYPE;
        mIsEmergency = SAContactB2LogsModelLoader.getEmergencyNumber(mNumber);
        mPresentation = json.getString("presentation");
        mNew = json.getString("new");

        // For full-constructor rows, both defaults are replaced by the sent logtype and
        // is_emergency. correlation_tag stays optional, and all other extended keys are required.
        if (isSamsungDevice) {
            mLogType = json.getString("logtype");
            mContactId = json.getString("contactid");
            mRawContactId = json.getString("raw_contact_id");
            mLookupUri = json.getString("lookup_uri");
            mIsEmergency = json.getString("is_emergency");
            mCnapName = json.getString("cnap_name");
            mFName = json.getString("fname");
            mLName = json.getString("lname");
            mBName = json.getString("bname");
            mSimId = json.getString("sim_id");
            mLineStatus = json.getString("sec_line_status");
            if (json.has("correlation_tag")){
            mCorrelationTag = json.getString("correlation_tag");
            }
        }
    }
}
