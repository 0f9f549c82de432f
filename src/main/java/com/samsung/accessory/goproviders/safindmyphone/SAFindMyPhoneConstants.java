/*
 * Shared constants for the find-my-phone code: msgId strings for JSON payloads, Bundle keys and
 * values for location messages, and the index layout of the location-details array.
 */
package com.samsung.accessory.goproviders.safindmyphone;

public interface SAFindMyPhoneConstants {
    String FMP_FOUNDDEVICE_REQ = "fmp-founddevice-req";
    String MGR_HOST_NUMBER_RESPONSE = "mgr_fmd_host_number_res";
    String MGR_LOCATION_SETTING_GET_RES = "mgr_location_setting_get_res";
    String MGR_LOCATION_SETTING_SET_RES = "mgr_location_setting_set_res";
    String MGR_HOST_LOCATION_RESPONSE = "mgr_host_location_res";
    String MGR_LOCATION_GET_RESPONSE = "mgr_location_share_setting_res";

    int RESULT_SUCCESS = 0;
    int RESULT_FAIL = 1;
    /**
     * Same value as RESULT_FAIL, so a receiver cannot tell the two apart by value alone.
     */
    int RESULT_INCOMING_CALL = 1;

    String MSG_HM_LOCSETTING = "msgHMLocSetting";
    String MSG_PHONE_LOCSETTING = "msgPhoneLocSetting";
    String MSG_LATITUDE = "latitude";
    String MSG_LONGITUDE = "logitude";
    String MSG_ADDRESS = "address";
    String MSG_CITY = "city";
    String MSG_COUNTRY = "country";
    String MSG_TIMESTAMP = "time";
    String MSG_RESULT = "msgResult";

    /**
     * Positions in the 3-element array from getLocationDetails; values must stay within 0 to 2.
     */
    int MSG_LOC_DETAILS_ADDRESS = 0;
    int MSG_LOC_DETAILS_CITY = 1;
    int MSG_LOC_DETAILS_COUNTRY = 2;

    static final int VALUE_INVALID = -1;
    static final int VALUE_ON = 1;
    static final int VALUE_OFF = 0;

    // SView Tablet Cover
    static final int SVIEWMINI_COVER_WIDTH = 1002;
    static final int SVIEWMINI_COVER_HEIGHT = 426;
}
