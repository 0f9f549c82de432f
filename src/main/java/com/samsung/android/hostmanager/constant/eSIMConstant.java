/*
 * Gathers the shared values of the eSIM flow in one interface: string keys for bundles, preference
 * files and JSON payloads, integer message and result codes, intent action strings, carrier and
 * network identifiers, and a few timeouts. Every field is implicitly public static final, and the
 * interface holds no state beyond these values. All fields except CU_ROOT_PATH and
 * TASKS_AFTER_UNLOCKED are compile-time constants, which javac copies into each class that reads
 * them, so every class that reads a changed value must be recompiled or it keeps the old value.
 * Several names share one value, so a value does not always map back to a single name.
 */
package com.samsung.android.hostmanager.constant;

import android.os.Environment;

public interface eSIMConstant {
    /**
     * AUTH_FAIL belongs with MOBILE_DATA_REQUIRED (3002) and ELIGIBILITY_FAIL (3010) further down,
     * which together make up the 3xxx result codes.
     */
    int AUTH_FAIL = 3001;
    String GET = "GET";
    String POST = "POST";
    String KEY_URL = "url";
    String KEY_METHOD_TYPE = "methodType";
    String KEY_HEADERS = "headers";
    String KEY_OBJECT = "object";
    String KEY_BODY = "body";
    String KEY_RESULT_CODE = "result_code";
    /**
     * KEY_RESULT holds the same text, "result", as JSON_RESULT, so a lookup under either name
     * reads the same entry.
     */
    String KEY_RESULT = "result";
    /**
     * A test key is not always "test_" plus its production key. For example,
     * KEY_TEST_EXTENDED_AUTH_SUPPORT is "test_extended_auth_support" while
     * KEY_EXTENDED_AUTH_SUPPORT is "extendedAuth_support", so each pair has to be written out
     * rather than built by prefixing.
     */
    String KEY_TEST_OPERATOR_NAME = "test_operator_name";
    String KEY_TEST_SMDP_ADDRESSES = "test_smdp_addresses";
    String KEY_TEST_ES_ADDRESSES = "test_es_addresses";
    String KEY_TEST_MODE = "test_mode";
    String KEY_TEST_ONLINE_SUPPORT = "test_online_support";
    String KEY_TEST_OFFLINE_SUPPORT = "test_offline_support";
    String KEY_TEST_QR_SUPPORT = "test_qr_support";
    String KEY_TEST_EXTENDED_AUTH_SUPPORT = "test_extended_auth_support";
    String KEY_TEST_DISABLE_VERSION_CONTROL = "test_disable_version_control";
    String KEY_TEST_CALLFORKING_SUPPORT = "test_callforking_support";
    String KEY_TEST_MANAGE_SUBSCRIPTION_SUPPORT = "test_manage_subscription_support";
    String KEY_TEST_GM_FEATURE = "test_gm_feature";
    String KEY_TEST_ES_SUPPORT = "test_es_support";
    String KEY_TEST_UNSUBSCRIBE_SUPPORT = "test_unsubscribe_support";
    String KEY_TEST_ONE_NUMBER_QUERY_ALLOWED = "test_one_number_query_allowed";
    String KEY_ONLINE_SUPPORT = "online_support";
    String KEY_OFFLINE_SUPPORT = "offline_support";
    String KEY_QR_SUPPORT = "qr_support";
    String KEY_EXTENDED_AUTH_SUPPORT = "extendedAuth_support";
    String KEY_UNSUBSCRIPTION_SUPPORT = "unsubscription_support";
    String KEY_CALLFORKING_SUPPORT = "callforking_support";
    /**
     * The value "manage_subscription" has no "_support" suffix, unlike
     * KEY_TEST_MANAGE_SUBSCRIPTION_SUPPORT and most neighbouring keys.
     */
    String KEY_MANAGE_SUBSCRIPTION_SUPPORT = "manage_subscription";
    String KEY_ES_SUPPORT = "es_support";
    String KEY_ES_ADDRESS = "es_address";
    String KEY_ES_ERR_CODE = "es_err_code";
    String KEY_GM_FEATURE = "gm_feature";
    String KEY_GM_FEATURE_SUPPORTED_GEAR = "supported_Gear";
    /**
     * This key has the same text, "esim_activation", as the preference file name
     * PREF_FILE_ESIM_ACTIVATION.
     */
    String KEY_ESIM_ACTIVATION = "esim_activation";
    String KEY_TASKS_AFTER_UNLOCKED = "tasks_after_unlocked";
    String KEY_CHECK_SERVICE_DATA = "check_service_data";
    String KEY_HIDDEN_RETRY = "hidden_retry";
    String KEY_NEXT_STEP = "next_UI_step";
    String KEY_ELIGIBILITY_STATUS_SHOWTIPS = "check_eligibility_status";
    String KEY_ELIGIBILITY_STATUS_SHOWTIPS_DISMISSED = "check_eligibility_status_dismissed";
    String KEY_OPERATOR_NAME = "operator_name";
    String KEY_SUPPORT_ESIM1 = "support_esim1";
    String KEY_SUPPORT_ESIM2 = "support_esim2";
    String KEY_CHECK_ELIGIBILITY_PROFILEID = "check_eligibility_profileid";
    String KEY_CHECK_ELIGIBILITY_URL = "check_eligibility_url";
    String KEY_CHECK_ELIGIBILITY_DATE = "check_eligibility_date";
    String KEY_OPENID_REQUIRED = "openid_required";
    String KEY_CONNECTION_TIME_OUT = "connection_timeout";
    String KEY_ACCESS_TOKEN = "access_token";
    String KEY_AUTHORIZATION_CODE = "authorization_code";
    String KEY_SHOW_ESIM_NOTIFICATION = "show_esim_notification";
    String KEY_IMSI = "key_imsi";
    String KEY_IMEI = "esim_imei";
    String KEY_NOTIFICATION_DELETE = "notification_delete";
    String KEY_NOTIFICATION_TYPE = "notification_type";
    String KEY_SIM_CHANGE = "key_sim_change";
    String KEY_PROFILE_COUNT = "profile_count";
    String KEY_PROFILE_LIST = "esim_profile_list";
    String KEY_PROFILE_ICCID = "profile_iccid";
    String KEY_PROFILE_ID = "profile_id";
    String KEY_ESIM_EID = "esim_eid";
    String KEY_SCENARIO_TYPE = "scenario_type";
    String KEY_PUSH_TYPE = "pushType";
    String KEY_PROFILE_DOWNLOAD_DATA = "profile_download_data";
    String KEY_PROFILE_DOWNLOAD_TYPE = "profile_download_type";
    String KEY_DEVICE_ID = "deviceid";
    String KEY_LAST_DOWNLOAD_ERROR = "last_download_error";
    String KEY_CALLFORK_STATUS = "result_callfork_status";
    String KEY_MSGSYNC_STATUS = "result_msgsync_status";
    String LOGSYNC_STATUS = "result_logsync_status";
    String KEY_SHOW_SIM_CHANGE_TIP = "show_sim_change_tip";
    /**
     * The value "key_state" differs from PREF_SIM_CHANGE_STATE ("pref_sim_change_state"), so the
     * two names refer to separate entries.
     */
    String KEY_SIM_CHANGE_STATE = "key_state";
    String KEY_CODE = "code";
    String KEY_STATE = "state";
    String KEY_PHONE_ICCID_1 = "phone_iccid_1";
    String KEY_PHONE_ICCID_2 = "phone_iccid_2";
    String KEY_SIM_CHANGE_IMSI = "key_sim_change_imsi";
    String KEY_OPERATOR_RAW_DATA = "operator_info_raw_data";
    /**
     * "error" is also the value of the lowercase constant error, so a comparison against either
     * one matches the same string.
     */
    String KEY_WEBVIEW_ERROR = "error";
    String KEY_WEBVIEW_CANCELLED_BY_USER = "cancelled_by_user";
    /**
     * The value is an underscore followed by JSON_WATCH_ONENUMBER's value, "watch_onenumber".
     * Changing one of the two does not change the other.
     */
    String KEY__WATCH_ONENUMBER = "_watch_onenumber";

    String KEY_SELECTED_SIM_SLOT = "esim_selected_sim_slot";
    int VZW_MVS_NOT_AVAILABLE_ERROR = 4002;
    /**
     * String.equals is case-sensitive, so JSON_SUCCESS ("success") never equals SUCCESS
     * ("SUCCESS"). JSON_FAILURE and FAILURE, on the other hand, both hold "failure".
     */
    String JSON_SUCCESS = "success";
    String JSON_FAILURE = "failure";
    /*****
     ** JSON Data Types **
     ******/
    int RETRY_ON_NEXT = 2001;
    /**
     * The three retry codes 2001, 2002 and 2003 are consecutive, and no other int in this
     * interface uses these values.
     */
    int RETRY_AFTER_TIME = 2002;
    int RETRY_SERVICE_CONFIG = 2003;
    String JSON_CARRIER = "carrier";
    String JSON_PROVIDER_NAME = "providerName";
    String JSON_DISPLAY_NAME = "displayName";
    /**
     * JSON_DOWNLOAD_DATA and JSON_SGCSERVER_DATA are both "data", and JSON_DOWNLOAD_TYPE and
     * JSON_MODIFY_PROFILE_TYPE are both "type", so these keys only differ by the payload they are
     * read from.
     */
    String JSON_DOWNLOAD_DATA = "data";
    String JSON_DOWNLOAD_TYPE = "type";
    String JSON_CONFIRMATION_CODE = "confirmationCode";
    String JSON_SGCSERVER_DATA = "data";
    String JSON_SGCSERVER_DATA_SHA256_KEY = "SHA256";
    String JSON_SGCSERVER_DATA_OPERATOR_NAME_KEY = "name";
    String JSON_SGCSERVER_DATA_GM_FEATURE_KEY = "gmFeature";
    String JSON_WATCH_ONENUMBER = "watch_onenumber";
    String JSON_IS_ONENUMBER_ACTIVATED = "is_onenumber_activated";
    String JSON_REASON = "reason";
    String JSON_RESULT = "result";
    String JSON_PROFILE_LIST_COUNT = "count";
    String JSON_PROFILE_LIST_LIST = "list";
    String JSON_PROFILE_NAME = "profileName";
    String JSON_PROFILE_PLMN = "plmn";
    String JSON_PROFILE_ENABLED = "enabled";
    String JSON_PROFILE_ID = "profileId";
    String JSON_PROFILE_PPR = "ppr";
    String JSON_PROFILE_STATUS_NETWORK_STATE = "networkServiceState";
    String JSON_PROFILE_STATUS_NETWORK_TYPE = "networkType";
    String JSON_PROFILE_STATUS_NETWORK_NAME = "networkName";
    String JSON_NETWORK_ACTIVATED_STATE = "state";
    String JSON_NETWORK_ACTIVATED = "activated";
    String JSON_NETWORK_DEACTIVATED = "deactivated";
    String JSON_EXTRA_REQUEST_TYPE = "extraRequestType";
    String JSON_MODIFY_PROFILE_TYPE = "type";
    String JSON_STEP_OOBE = "OOBE";
    /**
     * Most request and response codes in this block sit on adjacent values, for example 6110 and
     * 6111. A response code cannot always be derived by adding one, though, because the activate
     * pair uses 6123 and 6143.
     */
    int JSON_MSG_ESIM2_PROFILE_DOWNLOAD_REQ = 6110;
    int JSON_MSG_ESIM2_PROFILE_DOWNLOAD_RES = 6111;
    int JSON_MSG_ESIM2_MODIFY_PROFILE_REQ = 6112;
    int JSON_MSG_ESIM2_MODIFY_PROFILE_RES = 6113;
    int JSON_MSG_ESIM_ONENUMBER_INFO_SET_REQ = 6114;
    int JSON_MSG_ESIM_ONENUMBER_INFO_SET_RES = 6115;
    int JSON_MSG_ESIM2_FINISH_NETWORK_SETUP_REQ = 6116;
    int JSON_MSG_ESIM2_FINISH_NETWORK_SETUP_RES = 6117;
    int JSON_MSG_ESIM2_PROFILE_INFO_ALLOW_REQ = 6118;
    int JSON_MSG_ESIM2_PROFILE_INFO_ALLOW_RES = 6119;
    int JSON_MSG_ESIM2_PROFILE_STATUS_REQ = 6120;
    int JSON_MSG_ESIM2_PROFILE_STATUS_RES = 6121;
    int JSON_MSG_ESIM2_PROFILE_ACTIVATE_REQ = 6123;
    int JSON_MSG_ESIM2_PROFILE_LIST_REQ = 6124;
    int JSON_MSG_ESIM2_PROFILE_LIST_RES = 6125;
    int JSON_MSG_ESIM2_CHECK_ELIGIBLE = 6126;
    int JSON_MSG_ESIM_ONENUMBER_INFO_REQ = 6127;
    int JSON_MSG_ESIM_ONENUMBER_INFO_RES = 6128;
    int JSON_MSG_MGR_WATCH_BATTERY_REQ = 6130;
    int JSON_MSG_MGR_WATCH_BATTERY_RES = 6131;
    int JSON_MSG_ESIM2_NO_MATCHED_ONE_NUMBER = 6132;
    int JSON_MSG_ESIM2_MATCHED_ONE_NUMBER = 6133;
    int JSON_MSG_MGR_ESIM2_BACKGROUND_REQ = 6137;
    /**
     * This code shares the 61xx range with the MESSAGE_ codes and the JSON_MSG_ codes. None of the
     * 61xx values in this interface repeats, so all of them can serve as labels in one switch.
     */
    int OFFLINE_ONLY_CASE_PROCESS_STARTED = 6140;
    int JSON_MSG_ESIM2_PROFILE_ACTIVATE_RES = 6143;
    int JSON_MSG_ESIM2_REFRESH_TOKEN_RES = 6144;
    /*****
     ** error codes **
     ******/
    int MOBILE_NETWORKS_WAIT_MAX_TIME_FOR_WEBVIEW = 5000;
    /**
     * The wait value 5000 on the line above is the same number as NOT_VALID_REQUEST. Only context
     * tells a wait time apart from that result code.
     */
    int MOBILE_NETWORKS_WAIT_MAX_TIME_FOR_LOOKUP = 2000;
    /**
     * SUCCESS_CODE is 1000, and the statuses 1001 to 1006 that follow it are consecutive.
     */
    int SUCCESS_CODE = 1000;
    String SUPPORT = "SUPPORT";
    String NOT_SUPPORT = "NOT_SUPPORT";
    int OPENID_REQUIRED = 1001;
    int SECONDARY_DEVICE_ICCID_DEACTIVATED = 1002;
    int OPEN_SUBSCRIPTION_WEBVIEW = 1003;
    int SUBSCRIPTION_ALREADY_DONE = 1004;
    int SECONDARY_DEVICE_ICCID_ACTIVATED = 1005;
    int TC_REQUIRED = 1006;
    int SERVER_FAIL = 4001;
    /**
     * These two values, 7797 and 7798, are adjacent and sit apart from the 7000, 7001, 7400 and
     * 7401 codes.
     */
    int OPERATOR_INFO_DETAILS_AVAILABLE = 7797;
    int OPERATOR_INFO_UNAVAILABLE_BT_DISCONNECTED = 7798;
    int MOBILE_DATA_REQUIRED = 3002;
    int ELIGIBILITY_FAIL = 3010;
    int BT_DISCONNECT_ESIM = 7400;
    int ES_NO_RESPONSE = 7401;
    /**
     * 60 * 1000 is folded at compile time to 60000, and the line below gives 10000. Both are 60
     * and 10 seconds if read as milliseconds.
     */
    int PROFILE_SETUP_TIMEOUT_PERIOD = 60 * 1000;
    int OFFLINE_PROFILE_DOWNLOAD_TIMEOUT = 10 * 1000;
    /**
     * Although its name ends in TIMEOUT, 6138 is a code in the 61xx message block and not a
     * product like the two durations above it.
     */
    int PROFILE_SETUP_REQ_TIMEOUT = 6138;
    String STR_SERVICE_ACTIVATED = "SERVICE_ACTIVATED";
    String STR_ELIGIBILITY_CHANGED = "ELIGIBILITY_CHANGED";

    /*****
     ** packagename **
     ******/
    String PACKAGE_NAME_ESIM_MANAGER = "com.samsung.android.esimmanager.app";
    String ACTION_ESIM_MANAGER_SERVICE_START = "com.samsung.android.gearoplugin.esim.START";
    String DUMMY_PACKAGE_NAME_ESIM_MANAGER_DOWNLOAD = "com.samsung.android.gear1module";
    /**
     * This field is a second name for PACKAGE_NAME_ESIM_MANAGER. Both fold to the same interned
     * string, so even an == comparison between them is true.
     */
    String DUMMY_PACKAGE_NAME_ESIM_MANAGER_INSTALL = PACKAGE_NAME_ESIM_MANAGER;
    String ESIM_BT_DISCONNECT = "esim_bt_disconnect";
    String GEAR_BATTERY_LEVEL = "gear_battery_level";
    int LOW_BATTERY_VALUE = 15;

    /**
     * GEAR_SUPPORTED is the only non-negative value among these four, so a check of the form
     * "result < 0" catches all three other outcomes.
     */
    int GEAR_NOT_SUPPORTED = -1;
    int GEAR_SUPPORTED = 0;
    int GEAR_FOTA_NEEDED = -2;
    int GEAR_LOOKUP_FAIL = -3;

    /**
     * The scenario values run from 0 to 8 without gaps or repeats, with PHONE_SCENARIO_NONE at 0.
     */
    int PHONE_SCENARIO_NONE = 0;
    int PHONE_SCENARIO_ESIM_ACTIVATION = 1;
    int PHONE_SCENARIO_SIM_CHANGED = 2;
    int PHONE_SCENARIO_OOBE_CHECK_SERVICE_STATUS = 3;
    int PHONE_SCENARIO_PUSH_NOTIFICATION = 4;
    int PHONE_SCENARIO_RECONNECT_UNKNOWN_CHECK_SERVICE_STATUS = 5;
    int PHONE_SCENARIO_ELIGIBILITY_CHECK = 6;
    int PHONE_SCENARIO_MANAGE_SUBSCRIPTION = 7;
    int PHONE_SCENARIO_POLLING = 8;
    /*****
     ** Action **
     ******/
    String ACTION_ESIM_RETRY_ACTIVATION = "com.samsung.android.hostmanager.eSimManager.notification.EsimNotification.RETRY_ACTIVATION";
    String ACTION_ESIM_GO_MOBILE_NETWORK = "com.samsung.android.hostmanager.eSimManager.notification.EsimNotification.GO_MOBILE_NETWORK";
    String ACTION_ESIM_TURN_ON_NETWORK = "com.samsung.android.hostmanager.eSimManager.notification.EsimNotification.TURN_ON_NETWORK";
    String ACTION_ESIM_SIM_CHANGED = "com.samsung.android.hostmanager.eSimManager.notification.EsimNotification.SIM_CHANGED";
    String ACTION_ESIM_SHOW_PROFILES = "com.samsung.android.hostmanager.eSimManager.notification.EsimNotification.SHOW_PROFILES";
    /**
     * Unlike most of the other actions here, this value does not start with the hostmanager
     * package prefix.
     */
    String ACTION_ESIM_PUSH_NOTIFICATION = "com.samsung.android.geargplugin.esim.push";
    String ACTION_ESIM_SHOW_ACTIVATING_MESSAGE = "com.samsung.android.hostmanager.eSimManager.notification.EsimNotification.SHOW_ACTIVATING_MESSAGE";
    String ACTION_ESIM_REGISTER_ESIM_CHINA_APP = "com.samsung.android.hostmanager.eSimManager.notification.EsimNotification.REGISTER_ESIM_CHINA_APP";
    String ACTION_ALL_PUSH_TOKEN_REFRESH = "com.samsung.android.hostmanager.ALL_PUSH_TOKEN_REFRESH";
    String ACTION_FORCE_REFRESH_PUSH_TOKEN = "com.samsung.android.hostmanager.action.FORCE_REFRESH_PUSH_TOKEN";

    /**
     * The confirm types cover 0 to 8, each value once, but they are declared out of numeric order
     * (1 comes after 2). Code should compare them by name rather than by their position in the
     * list.
     */
    int CONFIRM_TYPE_NONE = 0;
    int CONFIRM_TYPE_NO_PPR_WITH_REQUEST_CC = 2;
    int CONFIRM_TYPE_PPR_NOT_ALLOWED = 1;
    int CONFIRM_TYPE_PPR1_WITH_NO_CC = 3;
    int CONFIRM_TYPE_PPR2_WITH_NO_CC = 4;
    int CONFIRM_TYPE_PPR1_PPR2_WITH_NO_CC = 7;
    int CONFIRM_TYPE_PPR1_WITH_REQUEST_CC = 5;
    int CONFIRM_TYPE_PPR2_WITH_REQUEST_CC = 6;
    int CONFIRM_TYPE_PPR1_PPR2_WITH_REQUEST_CC = 8;

    /***
     Network list
     **/
    String CARRIER_ATT = "AT&T";
    String CARRIER_VERIZON = "Verizon";
    String CARRIER_VZW = "VZW";
    String CARRIER_SPRINT = "Sprint";
    String CARRIER_DT = "DT";
    String CARRIER_SKT = "SKT";
    String CARRIER_KT = "KT";
    String CARRIER_LGT = "LGT";
    String PROVIDER_NAME_ATT = "ATT";
    String PROVIDER_NAME_TMO = "T-Mobile";

    String CARRIER_CHINA_CMCC = "CMCC";
    String CARRIER_CHINA_CTC = "CTC";
    String CARRIER_CHINA_CU = "ChinaUnicom";
    /**
     * MCC and MNC are kept as strings so that leading zeros survive. As integers, "00" and "01"
     * would lose their width and could not be matched against a two-digit string.
     */
    String MAINLAND_CHINA_MCC_460 = "460";
    /**
     * CMCC has seven MNCs, and CU and CTC have three each. No MNC below is listed under two
     * carriers.
     */
    String MAINLAND_CHINA_CMCC_MNC_00 = "00";
    String MAINLAND_CHINA_CMCC_MNC_02 = "02";
    String MAINLAND_CHINA_CMCC_MNC_07 = "07";
    String MAINLAND_CHINA_CMCC_MNC_08 = "08";
    String MAINLAND_CHINA_CMCC_MNC_10 = "10";
    String MAINLAND_CHINA_CMCC_MNC_20 = "20";
    String MAINLAND_CHINA_CMCC_MNC_30 = "30";
    String MAINLAND_CHINA_CU_MNC_01 = "01";
    String MAINLAND_CHINA_CU_MNC_06 = "06";
    String MAINLAND_CHINA_CU_MNC_09 = "09";
    String MAINLAND_CHINA_CTC_MNC_03 = "03";
    String MAINLAND_CHINA_CTC_MNC_11 = "11";
    String MAINLAND_CHINA_CTC_MNC_12 = "12";

    //ESIM Interface
    int MISSED_CONFIRMATION_CODE_ERROR = 111;
    int INVALID_CONFIRMATION_CODE_ERROR = 112;
    int WRONG_CONFIRMATION_CODE_ERROR = 113;
    int TOO_MANY_WRONG_CONFIRMATION_CODE_TRIAL_ERROR = 114;
    int OFFLINE_NO_PROFILE_OR_INVALID_PROFILE_ERROR = 109;
    /**
     * ESIM_PROFILE_NOT_PREPARED_ERROR and PROVISIONING_FAIL both equal 4010, so a test against one
     * also matches the other. A switch cannot list both as separate case labels, because duplicate
     * case constants do not compile.
     */
    int ESIM_PROFILE_NOT_PREPARED_ERROR = 4010;
    int ESIM_NETWORK_FIREWALL_ERROR = 4011;
    /**
     * 8400 is the only code in the 8xxx range in this interface.
     */
    int NO_CONNECT_NETWORK = 8400;
    int QRCODE_NOT_VALID_ERROR = 117;
    int PROFILE_ALREADY_USED_IN_ANOTHER_DEVICE_ERROR = 103;
    int PROVISIONING_FAIL = 4010;
    int EID_NOT_MATCHED_WITH_WATCH_ERROR = 118;
    /**
     * The MESSAGE_ codes 6100 to 6109 come directly before the JSON_MSG_ESIM2 block, which starts
     * at 6110.
     */
    int MESSAGE_ON_SERVICE_CONNECTED = 6100;
    int MESSAGE_GET_OPERATOR_INFO = 6101;
    int MESSAGE_GET_DOWNLOAD_INFO = 6102;
    int MESSAGE_GET_WEBVIEW_INFO = 6103;
    int MESSAGE_SUBSCRIPTION_FAILED = 6104;
    int MESSAGE_SERVICE_STATUS_INFO = 6105;
    int MESSAGE_JSON_PROFILE_ENABLE_RES = 6106;
    int MESSAGE_JSON_PROFILE_DISABLE_RES = 6107;
    int MESSAGE_JSON_PROFILE_DELETE_RES = 6108;
    int MESSAGE_JSON_PROFILE_RESET_RES = 6109;
    int MESSAGE_CHECK_SERVICE_FAILED = 6134;
    int MESSAGE_DEVICE_ICCID_ALREADY_ACTIVATED = 6136;
    int MESSAGE_CHECK_SERVICE_CANNOT_QUERY_ALLOWED = 6145;
    int MESSAGE_SIM_CHANGED_STATE = 6129;
    int MESSAGE_MOBILE_DATA_REQUIRED = 6139;
    /**
     * Unlike the other strings, this one is not a compile-time constant. It is computed when the
     * interface is initialized, by joining the path of Environment.getExternalStorageDirectory()
     * with "/com.cu.rsp/", the eSIM manager package name and ".txt".
     */
    String CU_ROOT_PATH = Environment.getExternalStorageDirectory() + "/com.cu.rsp/" + PACKAGE_NAME_ESIM_MANAGER + ".txt";

    /***
     Strings
     **/
    String TEST_MODE_VALUE_ON = "on";
    String TEST_MODE_VALUE_OFF = "off";

    String APPLY_ALL_SALESCODE = "ALL_SALES";
    String SERVICE_CONFIG = "SERVICE_CONFIG";
    String SERVICE_CONFIG_OFFLINE = "SERVICE_CONFIG_OFFLINE";
    String GM_FEATURE_REPLACE_OPERATOR_NAME = "replaceOperatorName";
    String GM_FEATURE_APPROVED_VERSIONS = "approved_versions";
    String GM_FEATURE_FOTA_CHECK_VERSIONS = "fota_check_versions";
    String GM_FEATURE_NO_ENABLED = "no_enabled";
    /**
     * PROFILE_INFO_ENABLED holds the same "enabled" as JSON_PROFILE_ENABLED.
     */
    String PROFILE_INFO_ENABLED = "enabled";
    String PROFILE_INFO_DISABLED = "disabled";
    String TYPE_ACTIVATION_CODE = "activation_code";
    String NONE = "NONE";
    String UNKNOWN = "UNKNOWN";
    String NOT_USED = "NOT_USED";
    String NO_DATA = "NO_DATA";
    String ABSENT = "ABSENT";
    /**
     * SUCCESS is uppercase while FAILURE on the next line is lowercase "failure". Code comparing a
     * status with equals must use the exact field.
     */
    String SUCCESS = "SUCCESS";
    String FAILURE = "failure";
    String CHECK_ONE_NUMBER = "CHECK_ONE_NUMBER";
    String QR_CODE = "QR_CODE";
    String TYPE_SMDP_ADDRESS = "smdp_address";
    String TYPE_DATA_FROM_ES = "data_from_ES";
    String LOADED = "LOADED";
    String ACTIVATING = "ACTIVATING";
    String FAIL = "FAIL";
    String ACTIVATED = "ACTIVATED";
    String DEACTIVATED = "DEACTIVATED";
    String ALREADY_SUBSCRIBED = "ALREADY_SUBSCRIBED";
    String NEED_TO_SUBSCRIBE = "NEED_TO_SUBSCRIBE";
    String NOT_SUBSCRIBED = "NOT_SUBSCRIBED";
    String SKIP = "skip";
    int PREV_PROFILE_ACTIVE = 6000;
    String NEED_UPDATE_FROM_SIM_CHANGED = "operator_info_need_update_from_sim_changed";
    String PREF_FILE_PROVISIONING_STATUS = "esim_provisioning_status";
    String PREF_FILE_PRIMARY_DEVICE_IMSI = "esim_primary_device_IMSI";
    String PREF_FILE_ACTIVATED_STATUS = "esim_activated_status";
    String PREF_FILE_ESIM_ACTIVATION = "esim_activation";
    String PREF_FILE_ONENUMBER_STATUS = "esim_onenumber_status";
    String PREF_FILE_ESIM_TEST_MANUAL_LOOKUP_SETTING = "esim_test_manual_lookup_setting";
    String PREF_FILE_OPERATOR_INFO = "esim_operator_info";
    String PREF_SIM_CHANGE_ESIM = "esim_simchange";
    String PREF_ESIM_FBE_STATUS = "esim_fbe_status";
    /**
     * This preference file name differs from KEY_SIM_CHANGE_STATE ("key_state"), even though both
     * names mention the SIM change state.
     */
    String PREF_SIM_CHANGE_STATE = "pref_sim_change_state";
    String NO_REUSE = "NO_REUSE";
    String setting = "setting";
    String oobe = "oobe";
    String tips = "tips";
    String debug = "debug";
    String info = "info";
    String error = "error";
    String oobe_manageprofile = "oobe_manageprofile";
    String showondevice = "showondevice";
    int VERSION_COMPARE_LENGTH = 4;


    /**
     * NOT_VALID_REQUEST shares the value 5000 with MOBILE_NETWORKS_WAIT_MAX_TIME_FOR_WEBVIEW.
     * NO_RECORD follows at 5001.
     */
    int NOT_VALID_REQUEST = 5000;
    int NO_RECORD = 5001;
    int SIM_CHANGED = 7001;
    int BUSY = 7000;
    String OPERATOR_NAME_KT = "KT";

    String ERROR_CODE = "error_code";
    String CARRIER_ORANGE = "Orange";
    String CARRIER_TELENOR = "Telenor";
    String CARRIER_TELIA_NORWAY = "Telia_Norway";
    String CARRIER_TELIA_ESTONIA = "Telia_Estonia";
    String CARRIER_ORANGE_SPAIN = "Orange_Spain";
    String CARRIER_VODAFONE_GERMANY = "Vodafone_Germany";
    /**
     * The array repeats the three TASK_ strings declared below as separate literals, so a rename
     * has to be made in both places. Because final fixes only the array reference, any code can
     * still replace its elements.
     */
    String[] TASKS_AFTER_UNLOCKED = {"task_reconnect_process", "task_set_imsi_primary", "task_sim_changed"};
    /**
     * This is a SimpleDateFormat pattern with a two-digit day, a two-digit month (MM, whereas mm
     * would mean minutes) and a four-digit year, joined by dashes. Because the day comes first,
     * sorting these strings as text does not sort them by date.
     */
    String DATEFORMAT = "dd-MM-yyyy";

    String GM_FEATURE_ONE_NUMBER_ONLY = "one_number_only";
    String GM_FEATURE_DISABLE_WHEN_DEACTIVATED = "disable_when_deactivated";
    String GM_FEATURE_ENABLE_WHEN_ACTIVATED = "enable_when_activated";

    /**
     * The modify-profile types are lowercase words that are sent under the
     * JSON_MODIFY_PROFILE_TYPE key, "type".
     */
    String MODIFY_PROFILE_TYPE_RESET = "reset";
    String MODIFY_PROFILE_TYPE_DELETE = "delete";
    String MODIFY_PROFILE_TYPE_DISABLE = "disable";
    String MODIFY_PROFILE_TYPE_ENABLE = "enable";

    /**
     * These three values match the elements of TASKS_AFTER_UNLOCKED in the same order, so a check
     * against the array and a check against these names agree only while both are kept equal.
     */
    String TASK_RECONNECT_PROCESS = "task_reconnect_process";
    String TASK_SET_IMSI_PRIMARY = "task_set_imsi_primary";
    String TASK_SIM_CHANGED = "task_sim_changed";

    String READY = "READY";
    String COMPLETE = "complete";

    /**
     * ON_DEVICE and OFFLINE are uppercase, unlike the lowercase keys such as "offline_support", so
     * they do not match those keys by equality.
     */
    String ON_DEVICE = "ON_DEVICE";
    String OFFLINE = "OFFLINE";
} //eSIMConstant
