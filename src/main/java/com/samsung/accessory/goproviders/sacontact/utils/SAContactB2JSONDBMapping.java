/*
 * Defines the string keys and MIME-type values used for contact records. The class has no methods
 * and no state, so other code reads these public constants directly.
 */
package com.samsung.accessory.goproviders.sacontact.utils;

public class SAContactB2JSONDBMapping {

    public static final String CONTACT_ID = "contact_id";
    public static final String DISPLAYNAME_RAWCONTACTID = "display_name_raw_contact_id";
    /**
     * The key for this constant is "id". DATA_RAW_CONTACT_ID below uses "raw_contact_id", so the
     * two constants hold different keys.
     */
    public static final String RAW_CONTACT_ID = "id";
    public static final String IMAGE_RAWCONTACTID = "image_raw_contact_id";

    public static final String DATA_RAW_CONTACT_ID = "raw_contact_id";

    public static final String PHOTO_DATA = "photo";

    public static final String HAS_PHOTO = "has_photo";

    public static final String EVENT_DATA = "event";

    public static final String DISPLAY_NAME = "display_name";

    public static final String IS_FAVOURITE = "is_favorite";

    /**
     * Unlike the short keys around them, these two values are full vendor cursor-item MIME
     * strings.
     */
    public static final String EMERGENCY_INFO_MIMETYPE = "vnd.sec.cursor.item/emergency_info";
    public static final String ESAYSIGNUP_MINETYPE = "vnd.sec.cursor.item/samsung_easysignup";
    // NAME_DATA
    public static final String NAME_DATA_TYPE = "name";
    /**
     * The name part keys. The phonetic keys below repeat the same first, middle and last split
     * with a "phonetic_" prefix.
     */
    public static final String FIRST_NAME = "first";
    public static final String MIDDLE_NAME = "middle";
    public static final String LAST_NAME = "last";
    public static final String PREFIX_NAME = "prefix";
    public static final String SUFFIX_NAME = "suffix";
    public static final String PHONETIC_FIRST_NAME = "phonetic_first";
    public static final String PHONETIC_MIDDLE_NAME = "phonetic_middle";
    public static final String PHONETIC_LAST_NAME = "phonetic_last";

    // Phone type
    public static final String NORMALIZED_NUMBER = "normalized_number";
    public static final String PHONE_NUMBER = "number";
    /**
     * The value is the plain key "type". It is declared under the phone group but does not name
     * phone in its value.
     */
    public static final String DATA_TYPE = "type";
    public static final String IS_DEFAULT = "is_default";

    // Email type
    public static final String EMAIL_DATA = "email";

    // Organization
    public static final Object ORGANIZATION_DATA = "organization";
    public static final String JOB_TITLE = "job_title";
    public static final String COMPANY_NAME = "company";

    public static final String DATE = "date";
    public static final String LUNAR = "lunar";
    public static final String OTHER = "other";
    public static final Object EMERGENCY_INFO_DATA = "medical_information";

    /**
     * The keys for the fields of a medical information record.
     */
    public static final String IS_EMERGENCY = "is_emergency";
    public static final String BLOOD_TYPE = "blood_type";
    public static final String ALLERGIES = "allergies";
    public static final String CURRENT_MEDICATIONS = "current_medications";
    public static final String MEDICAL_CONDITIONS = "medical_conditions";
    public static final String ESAYSIGNUP_DATA = "esu";
    public static final String ESAYSIGNUP_SERVICEID = "service_id";

    /**
     * The key "label" holds the text label of a custom-typed entry.
     */
    public static final String CUSTOM_DATA_LABEL = "label";

}
