/*
 * Collects shared constants: connection and Bluetooth service states, connect results, status
 * codes for update download and install, transport types, service interface names, broadcast
 * action strings, and backup and restore modes. It has no state and no methods. Numbers repeat
 * across groups; for example, 1 is BT_DISCONNECTED, GEAR_DISCONNECTED, STATE_CONNECTED and
 * TRANSPORT_WIFI, so a value is meaningful only within its own group.
 */
package com.samsung.android.hostmanager.aidl;

public class Constant {
    /* Connection status information list */
    public static final int BT_UNPAIRED = 0;
    /**
     * Together with BT_UNPAIRED these cover 0 to 2. The value 2 also equals WIFI_DISCONNECTED
     * below, so the kind of link has to be known before a value can be read.
     */
    public static final int BT_DISCONNECTED = 1;
    public static final int BT_CONNECTED = 2;

    public static final int WIFI_DISCONNECTED = 2;
    public static final int GEAR_DISCONNECTED = 1;

    /**
     * SERVICE_TYPE_NONE is -1, below every type value. The type values are 0, 1, 2, 4, 5 and 6,
     * which leaves 3 unassigned.
     */
    public static final int SERVICE_TYPE_NONE = -1;
    public static final int SCS_SERVICE_TYPE_ALL = 0;
    public static final int BLUETOOTH_SERVICE_TYPE_GATT = 1;
    public static final int BLUETOOTH_SERVICE_TYPE_PAN = 2;
    public static final int BLUETOOTH_SERVICE_TYPE_HFP = 4;
    public static final int BLUETOOTH_SERVICE_TYPE_SPP = 5;
    public static final int BLUETOOTH_SERVICE_TYPE_ALL = 6;

    /* HM failed reason*/
    public static final int CONNECT_RESULT_SUCCESS = 0;
    /**
     * Zero and positive results mean a connection exists, new or existing. Every failure is
     * negative, with -1 generic and -2 to -6 each tied to one named component.
     */
    public static final int CONNECT_RESULT_ALREADY_CONNECT = 1;
    public static final int CONNECT_RESULT_FAIL = -1;
    public static final int CONNECT_RESULT_FAIL_BY_DEVICEID = -2;
    public static final int CONNECT_RESULT_FAIL_BY_HOSTMANAGER = -3;
    public static final int CONNECT_RESULT_FAIL_BY_CM = -4;
    public static final int CONNECT_RESULT_FAIL_BY_SAP = -5;
    public static final int CONNECT_RESULT_FAIL_BY_SETUPMANAGER = -6;

    /* Connect State */
    public static final int STATE_CONNECTING = 0;
    /**
     * STATE_NONE, 4, follows the four transition states numbered 0 to 3.
     */
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_DISCONNECTING = 2;
    public static final int STATE_DISCONNECTED = 3;
    public static final int STATE_NONE = 4;

    /**
     * Two large numeric error codes that stand apart from the small values elsewhere in this
     * class.
     */
    public static final int NETWORK_ERROR = 33000;
    public static final int DORMANT_MODE_ERROR = 19012;

    public static final int CONNECT_STATE_CHANGED_MESSAGE = 100;

    /**
     * Message type strings whose values repeat the constant names in lower case.
     */
    public static final String CONNECTION_MANAGER_MESSAGE_TYPE_ONERROR = "connection_manager_message_type_onerror";
    public static final String CONNECTION_MANAGER_MESSAGE_TYPE_LINK_STATE_CHANGED = "connection_manager_message_type_link_state_changed";

    /**
     * Key names for notification size and attribute priority, one pair for BLE and one for BT.
     */
    public static final String DEVICE_BLE_NOTIFICATION_SIZE = "DeviceBLENotificationSize";
    public static final String DEVICE_BLE_NOTIFICATION_ATTRIBUTE_PRIORITY = "DeviceBLENotificationAttributePriority";
    public static final String DEVICE_BT_NOTIFICATION_SIZE = "DeviceBTNotificationSize";
    public static final String DEVICE_BT_NOTIFICATION_ATTRIBUTE_PRIORITY = "DeviceBTNotificationAttributePriority";

    /**
     * UNKNOWN_ERROR shares its value, -1, with CONNECT_RESULT_FAIL, SERVICE_TYPE_NONE and
     * NO_SAVED_STATE.
     */
    public static final int UNKNOWN_ERROR = -1;

    /**
     * Boolean aliases: SUCCESS is simply true and FAIL is false.
     */
    public static final boolean SUCCESS = true;
    public static final boolean FAIL = false;

    public static final int NO_ERROR = 0;

    /**
     * -1 serves as the marker for the absence of a saved state.
     */
    public static final int NO_SAVED_STATE = -1;

    /**
     * Preference keys whose values equal their own names.
     */
    public static final String INCOMING_CALL_PREF = "INCOMING_CALL_PREF";
    public static final String LAST_BACKUP_TIME = "LAST_BACKUP_TIME";
    public static final String LAST_RESTORE_TIME = "LAST_RESTORE_TIME";

    /**
     * Origin markers numbered 1 to 4; 0 is not among them.
     */
    public static final int NS_MARKED_FROM_WHEARE_UI = 1;
    public static final int NS_MARKED_FROM_WHEARE_ADD = 2;
    public static final int NS_MARKED_FROM_WHEARE_CHANGED = 3;
    public static final int NS_MARKED_FROM_WHEARE_RECOVERY = 4;

    public static final String STATUS = "status";
    public static final String PROGRESS = "progress";

    /**
     * Status codes run from 1 to 16 with no gaps: 1 to 3 update check, 4 to 6 update download, 7
     * to 9 essential download, 10 progress, 11 no network, 12 to 14 URL or need checks, and 15 and
     * 16 install result.
     */
    public static final int STATUS_UPDATE_CHECK_START = 1;
    public static final int STATUS_UPDATE_CHECK_FAILED = 2;
    public static final int STATUS_UPDATE_NOT_AVAILABLE = 3;

    public static final int STATUS_UPDATE_DOWNLOAD_START = 4;
    public static final int STATUS_UPDATE_DOWNLOAD_FAILED = 5;
    public static final int STATUS_UPDATE_DOWNLOAD_SUCCESS = 6;

    public static final int STATUS_ESSENTIAL_DOWNLOAD_START = 7;
    public static final int STATUS_ESSENTIAL_DOWNLOAD_FAILED = 8;
    public static final int STATUS_ESSENTIAL_DOWNLOAD_SUCCESS = 9;

    public static final int STATUS_DOWNLOAD_PROGRESS = 10;

    public static final int STATUS_NO_NETWORK = 11;

    public static final int STATUS_UPDATE_DOWNLOAD_URL_NOT_AVAILABLE = 12;
    public static final int STATUS_ESSENIAL_DOWNLOAD_URL_NOT_AVAILABLE = 13;
    public static final int STATUS_DOWNLOAD_NOT_REQUIRED = 14;
    public static final int STATUS_INSTALL_SUCCEED = 15;
    public static final int STATUS_INSTALL_FAILED = 16;

    /* Transport Type */
    public static final int TRANSPORT_WIFI = 1;
    /**
     * WIFI, BT, BLE and USB take the distinct bits 1, 2, 4 and 8. TRANSPORT_SCS and
     * TRANSPORT_MOBILE both equal 16, so a test against either one also matches the other.
     */
    public static final int TRANSPORT_BT = 2;
    public static final int TRANSPORT_SCS = 16;
    public static final int TRANSPORT_BLE = 4;
    public static final int TRANSPORT_USB = 8;
    public static final int TRANSPORT_MOBILE = 16;

    /**
     * Fully qualified class names of service interfaces, held as strings.
     */
    public static final String INTERFACE_APPGEARMEDIATOR = "com.samsung.android.hostmanager.service.AppGearMediator";
    public static final String INTERFACE_NSHOSTMANAGER = "com.samsung.android.hostmanager.service.NSHostManager";
    public static final String INTERFACE_IUHOSTMANAGER = "com.samsung.android.hostmanager.service.IUHostManager";
    public static final String INTERFACE_ICHOSTMANAGER = "com.samsung.android.hostmanager.service.ICHostManager";

    /**
     * Intent action strings, which are matched as exact text. Editing one breaks the pairing with
     * any component that still sends or listens for the old text.
     */
    public static final String ACTION_WATCHMANAGER_BACKUP = "android.intent.watchmanager.action.BACKUP";
    public static final String ACTION_APP_BACKUP_COMPLETE = "com.samsung.android.app.watchmanager_BACKUP_COMPLETE";
    public static final String ACTION_SYSTEM_BACKUP_COMPLETE = "com.samsung.android.hostmanager.SYSTEM_BACKUP_COMPLETE";
    public static final String ACTION_SYSTEM_RESTORE_COMPLETE = "com.samsung.android.hostmanager.SYSTEM_RESTORE_COMPLETE";
    public static final String ACTION_SYSTEM_RESET_COMPLETE = "com.samsung.android.hostmanager.SYSTEM_RESET_COMPLETE";
    public static final String ACTION_SYSTEM_SCLOUD_BACKUP_THROUGH_GEAR = "com.samsung.android.hostmanager.SYSTEM_SCLOUD_BACKUP_THROUGH_GEAR";
    public static final String ACTION_SYSTEM_SCLOUD_RESTORE_THROUGH_GEAR = "com.samsung.android.hostmanager.SYSTEM_SCLOUD_RESTORE_THROUGH_GEAR";
    public static final String ACTION_SYSTEM_SCLOUD_GM_BACKUP_COMPLETE = "com.samsung.android.hostmanager.SYSTEM_SCLOUD_GM_BACKUP_COMPLETE";
    public static final String ACTION_SYSTEM_BACKUP_FOR_SCLOUD_COMPLETE = "com.samsung.android.hostmanager.SYSTEM_BACKUP_FOR_SCLOUD_COMPLETE";
    public static final String ACTION_SYSTEM_RESTORE_FOR_SCLOUD_COMPLETE = "com.samsung.android.hostmanager.SYSTEM_RESTORE_FOR_SCLOUD_COMPLETE";

    /**
     * Modes numbered 1 to 7 with no gaps; RESTORE_AFTER_RESET, at 99, lies outside that range.
     */
    public static final int SYSTEM_BACKUP_CLOUD = 1;
    public static final int SYSTEM_BACKUP_LOCAL = 2;
    public static final int SYSTEM_BACKUP_SCLOUD = 3;
    public static final int SYSTEM_BACKUP_SCLOUD_GM = 4;
    public static final int SYSTEM_RESTORE_SCLOUD_GM = 5;
    public static final int SYSTEM_RESTORE_AFTER_RESET_SCLOUD_GM = 6;
    public static final int SYSTEM_RESTORE_LOCAL_GM = 7;
    public static final String EXTRAS_SYSTEM_BACKUP_LOCATION = "EXTRAS_SYSTEM_BACKUP_LOCATION";
    public static final int RESTORE_AFTER_RESET = 99;
    /**
     * An action string plus two extra-key strings, each compared as exact text wherever it is
     * used.
     */
    public static final String ACTION_OPEN_BACKUP_RESTORE_PAGE_THROUGH_NOTIFICATION = "com.samsung.android.hostmanager.OPEN_BACKUP_RESTORE_PAGE_THROUGH_NOTI";
    public static final String BACKUP_RESTORE_PAGE_THROUGH_NOTIFICATION_EXTRA = "isBackupOrRestore";
    public static final String BACKUP_TYPE="BACKUP_LOCAL_OR_CLOUD";

    /**
     * Case codes 1001 to 1004 sit far above the other small codes in this class, so they cannot
     * collide with them.
     */
    public static final int CASE_BACKUP_THROUGH_GEAR = 1001;
    public static final int CASE_RESTORE_THROUGH_GEAR = 1002;
    public static final int CASE_SENDING_RESTORE_PROGRESS_FROM_PLUGIN = 1003;
    public static final int CASE_SENDING_RESTORE_ITEMS_FROM_PLUGIN = 1004;
}
