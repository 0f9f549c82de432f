/*
 * Holds the constants for contact and call-log sync: content-provider URIs, request, response and
 * indication message names, JSON and broadcast keys, shared-preference file and key names,
 * call-log column names, MIME types and file-type tags. Every field is static final, so each URI
 * is built once, when the class loads; that includes the settings URI from
 * Settings.System.getUriFor. The single method, getFileType, maps a file path to one of the
 * file-type tags by substring match.
 */
package com.samsung.accessory.goproviders.sacontact.utils;

import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;

public class SAContactB2Constants {
    /**
     * Class Description : contains various constant required for sync
     *
     */

    private static final String TAG = "SAContactB2Constants";
    public static final Uri LOGS_URI = CallLog.Calls.CONTENT_URI;
    public static final Uri URI_RAW_CONTACTS = ContactsContract.RawContacts.CONTENT_URI;
    // for emergency contact
    public static final Uri URI_EMERGENCY_CONTACTS = Uri.parse("content://com.android.contacts/emergency");
    /**
     * Both of these URIs are parsed from fixed strings rather than taken from the ContactsContract
     * API. A query only resolves if the device's contacts provider serves that path.
     */
    public static final Uri URI_CACHE_DB_CONTACTS = Uri.parse("content://com.android.contacts/cache_db");

    /**
     * Settings.System.getUriFor returns the content URI of the named system setting. A URI like
     * this can be registered with a ContentObserver to learn when the setting changes.
     */
    public static final Uri SHOW_MESSAGE_LOGS_URI = Settings.System.getUriFor("show_message_logs");
    /**
     * This holds the same platform URI as URI_RAW_CONTACTS, so both names reach one table.
     */
    public static final Uri RAW_CONTACTS_URI = ContactsContract.RawContacts.CONTENT_URI;
    public static final Uri CONTACTS_URI = ContactsContract.Contacts.CONTENT_URI;

    /**
     * This is a fixed URI under the authority "logs", separate from LOGS_URI, which comes from the
     * platform CallLog API.
     */
    public static final Uri SAMSUNG_LOGS_URI = Uri.parse("content://logs/call");

    public static final String RAW_CONTACTS_ROW = "raw_contact";
    public static final String CREATION_TIME = "creation_time";
    public static final String DELETED = "deleted";
    public static final String LAST_UPDATED_TIME_CALL_LOGS = "lastUpdatedTimeCallLogs";
    public static final String ROWS = "rows";
    public static final String TABLE = "table";
    /**
     * Constants that are used for API JSON communication.
     */

    public static final String REQ_INITIAL_SYNC_CONTACTS = "Request_Initial_Sync_Contact";

    public static final String REQ_RESUME_SYNC_CONTACT = "Request_Resume_Sync_Contact";

    public static final String REQ_RESET_DATA = "Request_Reset_Data";

    public static final String RSP_FEATURE_LIST = "contacts-getfeature-rsp";

    public static final String PROFILE_CHANGED = "contacts-myprofilechanged-ind";
    public static final String PROFILE_DELTED = "contacts-myprofiledeleted-ind";

    public static final String NUMBER_OF_RAW_CONTACTS = "number_of_raw_contacts";

    /**
     * These Intent action strings carry the package name as a prefix, following the usual Android
     * convention.
     */
    public static final String ACTION_START_MOVE_CONTACTS = "com.samsung.accessory.goproviders.action.START_MOVE_CONTACTS";
    public static final String ACTION_FINISH_MOVE_CONTACTS = "com.samsung.accessory.goproviders.action.FINISH_MOVE_CONTACTS";

    public static final String ACTION_BR_REQUEST_BUDDY = "com.samsung.android.goprovider.BR_SHARE_BUDDY";

    public static final String CONTACT_LAST_UPDATED_TIMESTAMP = "contact_last_updated_timestamp";


    /**
     * Devices feature list related constant values, as part of contacts-getfeature-Rsp.
     */

    public static final String FEATURE_SUPPORT_LOG = "supportLog";

    public static final String RES_INITIAL_SYNC_CONTACTS = "Response_Initial_Sync_Contact";

    /**
     * Names ending in -req, -rsp and -ind mark requests, responses and indications. Constants
     * sharing a stem belong together, as with REQ_GET_PHOTO_CONTACT and RES_GET_PHOTO_CONTACT.
     */
    public static final String REQ_SELECT_ACCOUNT_LOCATION = "contacts-selectlocation-req" ;
    public static final String RES_SELECT_ACCOUNT_LOCATION = "contacts-selectlocation-rsp" ;
    public static final String EXTRA_URI = "URI";
    public static final String REQ_LOG_ACTIVATE_SYNC = "logs-activatesync-req";
    public static final String RES_LOG_ACTIVATE_SYNC = "logs-activatesync-rsp";
    public static final String REQ_LOG_GET_ALL_LOG_ID = "logs-getalllogids-req";
    public static final String RES_LOG_GET_ALL_LOG_ID = "logs-getalllogids-rsp";
    public static final String REQ_SHOW_MESSAGE_LOG = "contacts-showmessagelogs-req";
    public static final String REQ_GET_MESSAGE_LOG_SETTING = "contacts-getmessagelogssetting-req";
    public static final String RES_GET_MESSAGE_LOG_SETTING = "contacts-getmessagelogssetting-rsp";
    public static final String REQ_GET_PHOTO_CONTACT = "contacts-getphoto-req";
    public static final String RES_GET_PHOTO_CONTACT = "contacts-getphoto-rsp";
    public static final String REQ_GET_PHOTO_MYPROFILE = "contacts-getmyprofilephoto-req";
    public static final String RES_GET_PHOTO_MYPROFILE = "contacts-getmyprofilephoto-rsp";
    public static final String REQ_GET_BUDDY_LIST = "contacts-getbuddy-req";
    public static final String RES_GET_BUDDY_LIST = "contacts-getbuddy-rsp";
    public static final String REQ_BUDDYLIST_LAUNCHAPPLICATION = "contacts-launchbuddy-req";
    public static final String RES_BUDDYLIST_LAUNCHAPPLICATION = "contacts-launchbuddy-rsp";
    public static final String REQ_CALLLOG_LAUNCHAPPLICATION = "calllog-launchapplication-req";
    public static final String CALLLOG_MARKASREAD_REQ = "calllog-markasread-req";
    public static final String CALLLOG_MARKASREAD_RSP = "calllog-markasread-rsp";
    public static final String REQ_ADD_GEAR_CONTACTS = "contacts-addcontacts-req";
    public static final String REQ_DELETE_GEAR_CONTACTS = "contacts-deletegearcontacts-req";
    public static final String REQ_GET_GEAR_CONTACTS = "contacts-getgearcontacts-req";
    public static final String RES_GET_GEAR_CONTACTS = "contacts-getgearcontacts-rsp";
    public static final String RES_ADD_GEAR_CONTACTS = "contacts-addcontacts-rsp";
    public static final String REQ_ADD_GET_GEAR_CONTACTS = "contacts-addcontactsonoobe-req";
    public static final String RES_ADD_GET_GEAR_CONTACTS = "contacts-addcontactsonoobe-rsp";
    public static final String REQ_CREATE_CONTACT = "contacts-createcontact-req";
    public static final String RSP_CREATE_CONTACT = "contacts-createcontact-rsp";
    public static final String REQ_FEATURE_LIST = "contacts-getfeature-req";
    public static final String IND_GET_GEAR_CONTACTS = "contacts-addcontactsonoobeready-ind";
    public static final String IND_DELETE_GEAR_CONTACTS = "contacts-deletegearcontactsonoobe-ind";
    /**
     * Unlike the hyphenated names above, these use underscores. Only the string values are ever
     * compared, never the Java names, so the values must stay exactly as written.
     */
    public static final String REQ_ENC_KEY = "Request_Encryption_Key";
    public static final String REQ_GET_ALL_CALL_LOG_IDS = "Request_get_all_log_ids";
    public static final String RES_GET_ALL_CALL_LOG_IDS = "Response_get_all_log_ids";
    public static final String REQ_GET_RECORDS_FOR_IDS = "Request_get_log_records_for_ids";
    public static final String REQ_INITIAL_SYNC_LOGS = "Initial_Sync_Logs";
    public static final String RES_INITIAL_SYNC_LOGS = "Response_Initial_Sync_Logs";
    public static final String RES_EMERGEGCY_SYNC_REUIRED = "Indicator_Emergency_Contact_Changed" ;
    public static final String REQ_INITIAL_SYNC_EMERGENCY_CONTACT = "Request_Sync_Emergency_Contact" ;
    public static final String RES_SYNC_EMERGENCY_CONTACT = "Response_Sync_Emergency_Contact" ;
    public static final String RES_SYNC_EMERGENCY_CONTACT_NO_CHANGE = "Response_Sync_Emergency_Contact_Not_Changed" ;
    public static final String RES_INITIAL_SYNC_REQUIRED_CONTACT = "Response_Initial_Sync_Required_Contact" ;
    public static final String STRING_MSGID = "msgId";

    public static final String RES_RESUME_SYNC_CONTACT = "Response_Resume_Sync_Contact";

    public static final String STRING_REQUESTID = "requestId";
    public static final String STRING_BUDDYLIST = "buddyList";
    public static final String STRING_RAWCONTATS = "rawContacts";
    public static final String RAW_CONTACTS_LIST = "raw_contact_list";
    public static final String RAW_CONTACTS_LIST_SP = "raw_contact_list_sp";

    /**
     * SAContactDBSyncManager uses this key in the SKIPPED_CONTACTS_PREFERENCE file to store its
     * raw-contact-id-to-timestamp map as Gson JSON. Because the map is wrapped in MapWrapper, the
     * JSON takes the form {"myMap":{"12":5000}}.
     */
    public static final String RAW_CONTACTS_LIST_SP_ON_CONTACTSDB = "raw_contact_list_sp_on_contactsdb";
    /**
     * This key holds a long timestamp. SAContactSyncTask reads it with a default of 0.
     * SAContactDBSyncManager writes the current time when no raw contacts changed; otherwise it
     * writes the creation time of the first changed raw contact.
     */
    public static final String LAST_UPDATED_TIME_IN_CONTACTDB = "lastUpdatedTime_contacts_db";
    public static final String LAST_UPDATED_TIME_PROFILE = "lastUpdatedTime_profile";
    public static final String FILE_INDEX = "file_index";
    /**
     * This has the same value as SKIPPED_CONTACTS_PREFERENCE, so both names open one preferences
     * file.
     */
    public static final String SKIPPED_CONTACT_IDS_PREF = "skipped_contacts_preference";
    public static final String VERSION = "version";

    public static final String NUMBER_OF_EMERGENCY_CONTACTS = "number_of_emergency_contacts" ;
    public static final String EMERGENCY_CONTACTS_LIST = "emergency_contact_list" ;

    public static final String CANCEL_OPERATION = "cancel";
    public static final String LAST_UPDATED_TIME = "lastUpdatedTime";
    public static final String SEND_LOG_COUNT = "send-logfile-count";

    /**
     * This is an int, unlike the string constants around it.
     */
    public static final int DEFAULT_MAX_LOG_COUNT = 500;
    /**
     * Line status is kept as the text "0" or "1", so comparisons must be against these strings,
     * not against ints.
     */
    public static final String LINESTATUS_OFF = "0";
    public static final String LINESTATUS_ON = "1";
    public static final String CONSUMBER_VERSION = "consumer_version";
    public static final String SIM_ID = "sim_id";
    public static final String SERVICE_TYPE = "service_type";

    public static final String META_DATA = "meta_data";
    public static final String DATA_LIST = "data_list";
    public static final String SYNC_LOG_ENABLED = "sync_log_enabled";
    public static final String DEVICE_NAME = "device_name";
    public static final String LOGS_ID_LIST = "logs_id_list";

    /**
     * The insert and delete values here are identical to LOG_TYPE_INSERT and LOG_TYPE_DELETE, so a
     * string comparison cannot tell a contact change from a log change.
     */
    public static final String CHANGE_TYPE_INSERT = "insert";
    public static final String CHANGE_TYPE_UPDATE = "update";
    public static final String CHANGE_TYPE_DELETE = "delete";

    public static final String LOG_TYPE_INSERT = "insert";
    public static final String LOG_TYPE_DELETE = "delete";

    /**
     * getFileType recognises only FILE_TYPE_CONTACTS and FILE_TYPE_LOGS. A path carrying any other
     * tag here maps to FILE_TYPE_UNKNOWN.
     */
    public static final String FILE_TYPE_CONTACTS = "SAContactJSONFile";
    public static final String FILE_TYPE_PROFILE = "SAProfileJSONFile";
    public static final String FILE_TYPE_LOGS = "SALogsJSONFile";
    public static final String FILE_TYPE_USER_LOGS = "SAContactsProviderLogs";
    public static final String FILE_TYPE_PROVIDER_LOGS = "SAProviderLogsFile";
    public static final String FILE_TYPE_UNKNOWN = "unknown";

    public static final String DATA_TYPE = "type";
    public static final String SUCCESS = "success";
    public static final String FAILURE = "failure";
    public static final String CONTENT_TYPE_PHOTO = "photo";
    public static final String CONTENT_TYPE_EMERGENCY = "emergency_contacts";

    public static final String BR_EXTRA_ACCOUNT_NAME = "account_name";
    public static final String BR_EXTRA_ACCOUNT_TYPE = "account_type";
    public static final String BR_EXTRA_BUDDY_DATA = "buddy_data";
    public static final String DEFAULT_EMERGENCY = "default_emergency";

    /**
     * SIM_ID above has the same value as CALL_LOGS_COLUMN_SIM_ID.
     */
    public static final String CALL_LOGS_COLUMN_SIM_ID = "sim_id";
    public static final String CALL_LOGS_COLUMN_SIMNUM = "simnum";
    public static final String CALL_LOGS_COLUMN_CNAP_NAME = "cnap_name";
    public static final String CALL_LOGS_COLUMN_FNAME = "fname";
    public static final String CALL_LOGS_COLUMN_LNAME = "lname";
    public static final String CALL_LOGS_COLUMN_BNAME = "bname";
    public static final String CALL_LOGS_COLUMN_SUBSCRIPTION = "subscription_component_name";
    public static final String CALL_LOGS_COLUMN_CORRELATIONTAG = "correlation_tag";
    /**
     * This has the same value as CALL_LOGS_COLUMN_CORRELATIONTAG, so both name one column.
     */
    public static final String MDC_LOGS_COLUMN_CORRELATION = "correlation_tag";
    public static final String CALL_LOGS_COLUMN_LINESTATUS = "sec_line_status";


    public static final String VERSION_PREFERENCE = "contact_version_preference";
    /**
     * SAContactDBSyncManager and SAContactSyncTask open this file for both the synced-id map and
     * the last-updated timestamp.
     */
    public static final String SKIPPED_CONTACTS_PREFERENCE = "skipped_contacts_preference";
    public static final String PREF_KEY_GEAR_OS_VERSION = "pref_gear_os_version";

    public static final String SKIPPED_CONTACT_ID_SET = "contact_id";

    public static final String PHOTO_SIZE = "size";

    /**
     * These values equal the platform's ContactsContract Phone and Email CONTENT_ITEM_TYPE
     * strings, which mark a data row's kind in the mimetype column.
     */
    public static final String PHONE_MIME_TYPE = "vnd.android.cursor.item/phone_v2";
    public static final String EMAIL_MIME_TYPE = "vnd.android.cursor.item/email_v2";

    /**
     * Return the file type based on the filepath
     */
    public static String getFileType(String aFilePath) {
        // The default covers null, empty and unmatched paths. For example,
        // "/tmp/SAContactsProviderLogs.txt" contains "SAContact" but not "SAContactJSONFile", so
        // it stays unknown.
        String lFileType = FILE_TYPE_UNKNOWN;
        if (!TextUtils.isEmpty(aFilePath)) {
            // Contacts is tested before logs, so a path containing both tags returns
            // FILE_TYPE_CONTACTS. A path such as "/data/SALogsJSONFile_2.json" fails this test and
            // then matches FILE_TYPE_LOGS.
            if (aFilePath.contains(FILE_TYPE_CONTACTS)) {
                lFileType = FILE_TYPE_CONTACTS;
            } else if (aFilePath.contains(FILE_TYPE_LOGS)) {
                lFileType = FILE_TYPE_LOGS;
            }
        }
        // The result is logged on every call, including the unknown case.
        SAContactB1SecLog.i(TAG, "getFileType--->" + lFileType);
        return lFileType;
    }

    public static final String NUMBER = "number";
    public static final String DISPLAY_NAME = "display_name";
    public static final String DISPLAY_NAME_ALT = "display_name_alt";
    public static final String _ID = "_id";
    /**
     * This is the contacts data table's generic "data1" column, given here a number-specific name.
     */
    public static final String NUMBER_DATA1 = "data1";
    // selects contacts that have at least one email data row
    public static final String HAS_EMAIL_TYPE = "_id in (select contact_id from raw_contacts where "
            + "_id in (select raw_contact_id from data where mimetype_id = 1))";
    /**
     * DATA_TABLE and LOGS_TABLE are raw table names, meant for SQL fragments such as
     * HAS_EMAIL_TYPE, not provider URIs.
     */
    public static final String DATA_TABLE = "data";
    public static final String LOGS_TABLE = "logs";
    public static final String TOTAL_NUMBER_OF_INSERT_CONTACTS = "total_number_of_contacts";
    /**
     * This is the SQL keyword for descending order, meant to be appended to a sort column.
     */
    public static final String DESC = "DESC";

    /**
     * getFileType never tests for this tag, so an emergency file path maps to FILE_TYPE_UNKNOWN.
     */
    public static final String FILE_TYPE_EMERGENCY = "SAEmergencyJSONFile";
    public static final String NUMBER_PRESENTATION = "presentation";
    public static final String MIME_TYPE = "mimetype";
    public static final String HAS_PHONE_NUMBER = "has_phone_number";

    public static final String FEATURE = "feature";

}
