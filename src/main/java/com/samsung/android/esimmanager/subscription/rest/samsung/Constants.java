package com.samsung.android.esimmanager.subscription.rest.samsung;

/**
 * Codes and names used by the REST layer. At runtime only the values exist, so a constant's name
 * can change freely but its value must stay exactly as written. That includes spaces, case and
 * spelling.
 */
public class Constants {
    // For CompanionDeviceService
    public static final String HPE_TEST_URL = "https://test-server.example:8182";
    public static final String DEFAULT_COMPANION_DEVICE_SERVICE = "SharedNumber";
    public static final String COMPANION_TERMINAL_VENDOR_SAMSUNG = "Samsung";

    // Operation types
    public static final int OPERATION_TYPE_SUBSCRIBE = 0x00;
    public static final int OPERATION_TYPE_UNSUBSCRIBE = 0x01;
    public static final int OPERATION_TYPE_CHANGE_SUBSCRIPTION = 0x02;
    public static final int OPERATION_TYPE_ACTIVATE_SERVICE_V1_11 = 0x03;
    /**
     * Activation has one code per protocol version. The 1.12 code is 0x0A (10), not the next
     * number after 0x03, so these codes do not form a contiguous range.
     */
    public static final int OPERATION_TYPE_ACTIVATE_SERVICE_V1_12 = 0x0A;
    public static final int OPERATION_TYPE_DEACTIVATE_SERVICE = 0x0B;
    /**
     * 0x14 is 20.
     */
    public static final int OPERATION_TYPE_SET_CALL_FORWARDING = 0x14;

    // Parameter names
    public static final String PARM_NAME_ICCID = "ICCID";
    public static final String PARM_NAME_SUBSCRIPTION_RESULT = "SubscriptionResult";
    public static final String PARM_NAME_SERVICE_RESULT = "ServiceResult";
    public static final String PARM_NAME_DOWNLOAD_INFO = "DownloadInfo";
    public static final String PARM_NAME_PROFILE_SMDP_ADDRESS = "ProfileSmdpAddress";
    public static final String PARM_NAME_PROFILE_ACTIVATION_CODE = "ProfileActivationCode";
    public static final String PARM_NAME_SUBSCRIPTION_SERVICE_URL = "SubscriptionServiceURL";
    public static final String PARM_NAME_SUBSCRIPTIOn_SERVICE_URL_PARAMS = "SubscriptionServiceURLParams";
    public static final String PARM_NAME_REGISTER_PUSH_STATUS = "RegisterPushStatus";
    public static final String PARM_NAME_PUSH_SENDER_ID = "PushSenderId";
    public static final String PARM_NAME_CALL_FWD_SUPPL_STATUS = "CallFwdSupplStatus";
    public static final String PARM_NAME_SERVICE_STATUS = "SerivceStatus";
    public static final String PARM_NAME_MSG_SYNC_STATUS = "MsgSyncStatus";
    public static final String PARM_NAME_COMPANION_DEVICE_STATUS = "CompanionDeviceStatus";
    public static final String PARM_NAME_CALL_FORK_STATUS = "CallForkStatus";
    public static final String PARM_NAME_LOG_SYNC_STATUS = "LogSyncStatus";
    public static final String PARM_NAME_COMPANION_CONFIGURATIONS = "CompanionConfigurations";
    public static final String PARM_NAME_OPERATION_RESULT = "OperationResult";
    public static final String PARM_NAME_SERVICE_EXPIRATION = "ServiceExpiration";
    /**
     * This value contains a space and a hyphen, unlike the other parameter names, and must be kept
     * verbatim.
     */
    public static final String PARM_NAME_CHALLENGE = "EAP-AKA Challenge";
    /**
     * These three names are lower case, unlike the parameter names above.
     */
    public static final String PARM_NAME_ACCESS_TOKEN = "access_token";
    public static final String PARM_NAME_TOKEN = "token";
    public static final String PARM_NAME_VALIDITY = "validity";
    public static final String PRAM_NAME_VERSION = "version";

    // Application ID
    public static final String APPID = "CompanionDevice";

    // Companion configuration and eligibility values
    public static final int COMPANION_CONFIG_SERVICE_STATUS_NOT_SUPPORTED = 0;
    public static final int COMPANION_CONFIG_SERVICE_STATUS_SUPPORTED = 1;
    public static final int COMPANION_DEVICE_STATUS_ENABLED = 1;
    public static final int COMPANION_DEVICE_STATUS_DISABLED = 2;
    /**
     * Call forwarding statuses run from 1 to 6. No 0 is defined, so 0 cannot be taken as a
     * default.
     */
    public static final int COMPANION_CONFIG_CALL_FWD_SS_STATUS_DEACTIVATE_CALL_FWD = 1;
    public static final int COMPANION_CONFIG_CALL_FWD_SS_STATUS_UNCONDITIONAL = 2;
    public static final int COMPANION_CONFIG_CALL_FWD_SS_STATUS_CONDITIONAL_ALL = 3;
    public static final int COMPANION_CONFIG_CALL_FWD_SS_STATUS_CONDITIONAL_UNANSWERED = 4;
    public static final int COMPANION_CONFIG_CALL_FWD_SS_STATUS_CONDITIONAL_BUSY = 5;
    public static final int COMPANION_CONFIG_CALL_FWD_SS_STATUS_CONDITIONAL_NOT_REACHABLE = 6;
    /**
     * Both DISABLED and INCOMPATIBLE disable the companion app. They differ only in whether
     * profiles are removed or kept.
     */
    public static final int COMPANION_APP_ELIGIBILITY_DISABLED = 0; //disable companion app and remove profiles
    public static final int COMPANION_APP_ELIGIBILITY_ENABLED = 1;
    public static final int COMPANION_APP_ELIGIBILITY_INCOMPATIBLE = 2; //disable companion app and keep profiles

    /**
     * Selection values are 0/1, but 0 here means the user cancelled, not an unset value.
     */
    public static final int SELECTION_CANCELLED = 0; //User cancelled the subscription process.
    public static final int SELECTION_CONFIRMED = 1; // User confirmed the eligibility market message.

    /**
     * Subscription results start at 1 and define no 0.
     */
    public static final int SUBSCRIPTION_RESULT_USER_TO_SUBSCRIBE = 1; //User subscription is needed.
    public static final int SUBSCRIPTION_RESULT_DOWNLOAD_PROFILE = 2; //Provisioning is completed and subscription is subscribed automatically, UE needs to download profile
    /**
     * Both 3 and 4 mean the profile is deleted. Only 4 also forbids reusing it.
     */
    public static final int SERVICE_RESULT_ACTIVATED = 1;
    public static final int SERVICE_RESULT_ACTIVATING = 2; //Service activation has been started and it is in progress
    public static final int SERVICE_RESULT_DEACTIVATED = 3; //Service has been deactivated and it is in progress. Profile on UE will be deleted.
    public static final int SERVICE_RESULT_DEACTIVATED_NO_REUSE = 4; // Service has been deactivated and profile on UE needs to be deleted. Profile cannot be reused.

    // SubscriptionWiz notification events.
    public static final int NOTIF_EVENT_AGREEMENT_COMPLETED = 0x00;  // Agreement between SS and UE has been completed.
    public static final int NOTIF_EVENT_PLAN_SELECTION_COMPLETED = 0x01;  // Subscription Service completed plan selection on behalf of user.
    public static final int NOTIF_EVENT_SERVICE_ACTIVATED = 0x02;  // Service has been activated. Profile will be downloaded.
    public static final int NOTIF_EVENT_SERVICE_DEACTIVATED = 0x03;  // Service has been deactivated. Profile will be deleted.
    public static final int NOTIF_EVENT_CONFIG_CHANGED = 0x04;  //Settings for companion device has been changed.
    public static final int NOTIF_EVENT_SUBSCRIPTION_UNSUBSCRIBED = 0x05;  // Subscription has been unsubscribed. Service needs to be deactivated.
    public static final int NOTIF_EVENT_SUBSCRIPTION_EXPIRED = 0x06;  // Subscription has been expired. Service needs to be deactivated.
    public static final int NOTIF_EVENT_ELIGIBILITY_CHANGED = 0x07;  // Eligibility of companion device has been changed.

    /**
     * The result codes jump from 0x03 (3) to 0x64 (100). The values 4 to 99 are undefined.
     */
    public static final int OPERATION_RESULT_SUCCESS = 0x01;
    public static final int OPERATION_RESULT_ERROR = 0x02;
    public static final int OPERATION_RESULT_DUPLICATE_PUSH_TOKEN_ERROR = 0x03;
    public static final int OPERATION_RESULT_INVALID_APPLICATION = 0x64; //100
    public static final int OPERATION_RESULT_INVALID_OPERATION = 0X65; // 101
    public static final int OPERATION_RESULT_INVALID_PRIMARY_TERMINAL_ID = 0X66; //102
    public static final int OPERATION_RESULT_INVALID_COMPANION_TERMINAL_ID = 0X67; //103

    /**
     * GCM is 1 and FCM is 2. No 0 is defined.
     */
    public static final int REGISTER_GCM = 0x01;
    public static final int REGISTER_FCM = 0x02;

    // Push registration result codes
    public static final int REGISTER_NOTIF_SUCCESS = 0x01;
    public static final int REGISTER_NOTIF_INVALID_TOKEN = 0x02;
    public static final int REGISTER_NOTIF_DUPLICATE_TOKEN = 0x03;


    public static final int DEFAULT_ES_PROTOCOL_VERSION = 1;

    // Userdata delimiter for RESTapi
    public static final String SUBSCRIPTION_SERVICE_USERDATA_PREFIX = "encodedValue";
    public static final String USERDATA_DELIMITER = "=";
    /**
     * These constants name the identifier kind. NOT_USED is its own value rather than an empty
     * string.
     */
    public static final String SUBSCRIPTION_ID_ICCID = "ICCID";
    public static final String SUBSCRIPTION_ID_IMSI = "IMSI";
    public static final String SUBSCRIPTION_ID_NOT_USED = "NOT_USED";

    // Notification intent parameters.
    public static final String NOTIF_CLIENT = "com.samsung.android.subscriptionManager";

    public static final String KEY_NAME_DATA = "data";
    public static final String KEY_NAME_DATA_TIMESTAMP = "timestamp";
    public static final String KEY_NAME_DATA_APP = "app";
    public static final String KEY_NAME_DATA_NOTIFEVENT = "notifEvent";

    /**
     * If each of the 3 tries waits the full 30 seconds, a retried exchange can take about 90
     * seconds.
     */
    public static final int RETRY_TIME = 3;
    public static final int RETRY_TIMEOUT_SECONDS = 30;

    /**
     * These string operation names are separate from the numeric OPERATION_TYPE_* codes above. The
     * two sets do not map onto each other by value.
     */
    public static final String OPERATION_CHECK_ELIGIBILITY = "CheckEligibility";
    public static final String OPERATION_CHECK_MANAGE_SUBSCRIPTION = "ManageSubscription";
    public static final String OPERATION_CHECK_MANAGE_SERVICE = "ManageService";
    public static final String OPERATION_CHECK_ACQUIRE_CONFIGURATION = "AcquireConfiguration";
    public static final String OPERATION_CHECK_MANAGE_SUPPLEMENTARY_SERVICES = "ManageSupplementaryServices";
}
