/*
 * Holds the email provider's shared constants: carrier flags computed once from the CSC sales code
 * system property, intent action names under the com.android.email and com.samsung.android.email
 * prefixes, and short message type names such as email-send-req. It also defines mail state bit
 * values, peer search modes and the keys and values of the account sync on/off extras. Nothing
 * here has behavior beyond static initialization, which runs top to bottom when the class is first
 * loaded.
 */
package com.samsung.accessory.saproviders.saemail;

import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;

public class SAEmailConst {

    /**
     * Read only once, during class initialization, so a later change to the property is never seen
     * by the flags below. Each flag puts its literal first in equals, so a null property value
     * makes that flag false instead of throwing NullPointerException.
     */
    public static final String CSC_SALES_CODE = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");
    /**
     * The match is exact and case-sensitive: a sales code of "att" or " ATT" leaves this false.
     */
    public static final boolean IS_CARRIER_ATT = "ATT".equals(CSC_SALES_CODE);
    public static final boolean IS_CARRIER_VFJ = "VFJ".equals(CSC_SALES_CODE);
    public static final boolean IS_CARRIER_DCM = "DCM".equals(CSC_SALES_CODE);
    public static final boolean IS_CARRIER_KDI = "KDI".equals(CSC_SALES_CODE);
    public static final boolean IS_CARRIER_SBM = "SBM".equals(CSC_SALES_CODE);
    public static final boolean IS_CARRIER_XJP = "XJP".equals(CSC_SALES_CODE);
    public static final boolean IS_CARRIER_PNG = "PNG".equals(CSC_SALES_CODE);
    /**
     * True when any of the six codes above matched, for example a sales code of "KDI" or "PNG".
     * Static fields initialize in textual order, so this line has to stay below the six flags it
     * reads; placed above them, it would see their default false values and stay false.
     */
    public static final boolean IS_CARRIER_JPN = IS_CARRIER_DCM || IS_CARRIER_KDI || IS_CARRIER_SBM || IS_CARRIER_XJP || IS_CARRIER_PNG || IS_CARRIER_VFJ;

    // Setup Wizard related
    public static final String EMAIL_ACCOUNT_SETUP = "com.android.email.CREATE_ACCOUNT";

    /**
     * Actions come in pairs for the two package prefixes: those starting with com.android.email
     * match NOTIFICATION_EMAIL, and those starting with com.samsung.android.email match the
     * NOTIFICATION_NEWEMAIL names. Each background send or reply action has a _SENT counterpart
     * built by appending that suffix.
     */
    public static final String ACTION_EMAIL_SEND_BACKGROUND = "com.android.email.intent.action.SEND_BACKGROUND";
    public static final String ACTION_EMAIL_SEND_BACKGROUND_SENT = "com.android.email.intent.action.SEND_BACKGROUND_SENT";
    public static final String ACTION_EMAIL_REPLY_BACKGROUND = "com.android.email.intent.action.REPLY_BACKGROUND";
    public static final String ACTION_EMAIL_REPLY_BACKGROUND_SENT = "com.android.email.intent.action.REPLY_BACKGROUND_SENT";
    public static final String ACTION_NEW_EMAIL_SEND_BACKGROUND = "com.samsung.android.email.intent.action.SEND_BACKGROUND";
    public static final String ACTION_NEW_EMAIL_SEND_BACKGROUND_SENT = "com.samsung.android.email.intent.action.SEND_BACKGROUND_SENT";
    public static final String ACTION_NEW_EMAIL_REPLY_BACKGROUND = "com.samsung.android.email.intent.action.REPLY_BACKGROUND";
    public static final String ACTION_NEW_EMAIL_REPLY_BACKGROUND_SENT = "com.samsung.android.email.intent.action.REPLY_BACKGROUND_SENT";
    public static final String ACTION_NOTIFY_DOWNLOAD_ATTACHMENT_SUCCESS = "com.samsung.android.email.intent.action.NOTIFY_DOWNLOAD_ATTACHMENT_SUCCESS";
    public static final String ACTION_NOTIFY_DOWNLOAD_ATTACHMENT_FAILED = "com.samsung.android.email.intent.action.NOTIFY_DOWNLOAD_ATTACHMENT_FAILED";
    /**
     * The four _LEGACY actions carry the same suffixes as the four unsuffixed read, unread,
     * favorite and delete actions further down. Only the prefix differs: com.android.email here,
     * com.samsung.android.email there.
     */
    public static final String ACTION_READ_EMAIL_ITEM_FROM_OTHER_DEVICE_LEGACY = "com.android.email.intent.action.READ_EMAIL_ITEM_FROM_OHTER_DEVICE";
    public static final String ACTION_UNREAD_EMAIL_ITEM_FROM_OTHER_DEVICE_LEGACY = "com.android.email.intent.action.UNREAD_EMAIL_ITEM_FROM_OHTER_DEVICE";
    public static final String ACTION_FAVORITE_EMAIL_ITEM_FROM_OTHER_DEVICE_LEGACY = "com.android.email.intent.action.FAVORITE_EMAIL_ITEM_FROM_OHTER_DEVICE";
    public static final String ACTION_DELETE_EMAIL_ITEM_FROM_OTHER_DEVICE_LEGACY = "com.android.email.intent.action.DELETE_EMAIL_ITEM_FROM_OHTER_DEVICE";
    public static final String NEW_EMAIL_ACCOUNT_SETUP = "com.samsung.android.email.ui.CREATE_ACCOUNT";
    /**
     * Differs from NEW_EMAIL_ACCOUNT_SETUP only by the _AFTER_O_OS_FROM_GEAR suffix on the same
     * com.samsung.android.email.ui prefix.
     */
    public static final String NEW_EMAIL_ACCOUNT_SETUP_AFTER_O_OS_FROM_GEAR = "com.samsung.android.email.ui.CREATE_ACCOUNT_AFTER_O_OS_FROM_GEAR";
    public static final String ACTION_NEW_EMAIL_COME_IN = "com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM";
    public static final String ACTION_FAVORITE_EMAIL_ITEM_FROM_OTHER_DEVICE = "com.samsung.android.email.intent.action.FAVORITE_EMAIL_ITEM_FROM_OHTER_DEVICE";
    public static final String ACTION_READ_EMAIL_ITEM_FROM_OTHER_DEVICE = "com.samsung.android.email.intent.action.READ_EMAIL_ITEM_FROM_OHTER_DEVICE";
    public static final String ACTION_UNREAD_EMAIL_ITEM_FROM_OTHER_DEVICE = "com.samsung.android.email.intent.action.UNREAD_EMAIL_ITEM_FROM_OHTER_DEVICE";
    public static final String ACTION_DELETE_EMAIL_ITEM_FROM_OTHER_DEVICE  = "com.samsung.android.email.intent.action.DELETE_EMAIL_ITEM_FROM_OHTER_DEVICE";
    public static final String ACTION_DOWNLOAD_ATTACHMENT_FROM_OTHER_DEVICE = "com.samsung.android.email.intent.action.DOWNLOAD_ATTACHMENT_FROM_OTHER_DEVICE";
    public static final String ACTION_ACCOUNT_SYNC_ON_OFF_CHANGED = "com.samsung.android.email.intent.action.ACTION_ACCOUNT_SYNC_ON_OFF_CHANGED";
    public static final String ACTION_ACCESSORY_REMOTE_WIPE = "com.samsung.android.email.intent.action.ACTION_ACCESSORY_REMOTE_WIPE";
    public static final String ACTION_ACCESSORY_REMOTE_WIPE_WAS_SENT = "com.samsung.android.email.intent.action.ACTION_ACCESSORY_REMOTE_WIPE_WAS_SENT";
    public static final String PERMISSION_FOR_RETRY_ALGORITHM_ACTION = "com.samsung.accessory.saproviders.saemail.RETRY_ALGORITHM";

    /**
     * These three actions are dotted intent names. EMAIL_ACCOUNT_INFO is instead a short
     * hyphenated name in the same style as the message type names that follow.
     */
    public static final String EMAIL_NOTI_UPDATE = "com.samsung.accessory.intent.action.UPDATE_NOTIFICATION_ITEM";
    public static final String EMAIL_NOTI_CHECK = "com.samsung.accessory.intent.action.CHECK_NOTIFICATION_ITEM";
    public static final String EMAIL_INITIAL_SYNC = "com.samsung.android.email.intent.action.ACCESSORY_INITIAL_SYNC";
    public static final String EMAIL_ACCOUNT_INFO = "email-account-info";

    public static final String EMAIL_SYNC_OFF_REQ = "email-sync-off-req";
    public static final String EMAIL_SYNC_OFF_RES = "email-sync-off-res";
    public static final String ACTION_EMAIL_SYNC_OFF_RES_FROM_GEAR = "com.samsung.android.email.intent.action.ACTION_EMAIL_SYNC_OFF_RES_FROM_GEAR";

    /**
     * Short message names end in -req, -res or -ind. Most -req names have a -res name with the
     * same stem, for example email-fetch-mails-req and email-fetch-mails-res. EMAIL_LAUNCH_RES
     * uses the -rsp spelling instead. EMAIL_MOREOVER_REQ and EMAIL_LAUNCH_COMPSER_REQ have no
     * partner here, and the -ind names stand alone.
     */
    public static final String EMAIL_RECEIVED_IND = "email-received-ind";
    public static final String EMAIL_SEND_REQ = "email-send-req";
    public static final String EMAIL_SEND_RES = "email-send-res";
    public static final String EMAIL_REPLY_REQ = "email-reply-req";
    public static final String EMAIL_REPLY_RES = "email-reply-res";
    public static final String EMAIL_FETCH_MAILS_REQ = "email-fetch-mails-req";
    public static final String EMAIL_FETCH_MAILS_RES = "email-fetch-mails-res";
    public static final String EMAIL_GETRECIPIENTS_REQ = "email-recipients-req";
    public static final String EMAIL_GETRECIPIENTS_RES = "email-recipients-res";
    public static final String EMAIL_MOREOVER_REQ = "email-moreover-req";
    public static final String EMAIL_MAIL_STATE_IND = "email-mail-state-ind";
    public static final String EMAIL_INIT_REQ = "email-init-req";
    public static final String EMAIL_INIT_RES = "email-init-req";
    public static final String EMAIL_LAUNCH_REQ = "email-launch-req";
    public static final String EMAIL_LAUNCH_COMPSER_REQ = "email-launch-composer-req";
    public static final String EMAIL_LAUNCH_RES = "email-launch-rsp";
    public static final String EMAIL_INIT_RES_FOR_SOLIS = "email-init-res";
    public static final String EMAIL_ATTACHMENT_CHECK_REQ = "email-attachment-check-req";
    public static final String EMAIL_ATTACHMENT_CHECK_RES = "email-attachment-check-res";
    public static final String EMAIL_ATTACHMENT_DOWNLOAD_REQ = "email-attachment-download-req";
    public static final String EMAIL_ATTACHMENT_DOWNLOAD_RES = "email-attachment-download-res";
    public static final String EMAIL_INLINE_IMAGE_DONWLOAD_REQ = "email-inline-image-download-req";
    public static final String EMAIL_INLINE_IMAGE_DOWNLOAD_RES = "email-inline-image-download-res";
    public static final String EMAIL_ORIGINALMSG_REQ = "email-originalmsg-req";
    public static final String EMAIL_ORIGINALMSG_RES = "email-originalmsg-res";
    public static final String EMAIL_SHOWONDEVICE_IND = "email-showondevice-ind";
    public static final String EMAIL_LATEST_TIME_STAMP_REQ = "email-latest-timestamp-req";
    public static final String EMAIL_LATEST_TIME_STAMP_RES = "email-latest-timestamp-res";


    public static final String EMAIL_ITPOLICY_IND = "email-itpolicy-ind";

    /**
     * A single acknowledgement name, with no -req or -res suffix.
     */
    public static final String EMAIL_ACK = "email-ack";
    public static final String EMAIL_EXIST_STATE_IND = "email-exist-state-ind";
    public static final String EMAIL_VIPLIST_IND = "email-viplist-ind";
    public static final String EMAIL_MULTI_REQ = "email-multi-req";
    public static final String EMAIL_MULTI_RES = "email-multi-res";
    public static final String EAS_REMOTE_WIPE = "eas-remote-wipe";
    public static final String EMAIL_IRM_REQ = "email-irm-req";
    public static final String EMAIL_IRM_RES = "email-irm-res";
    public static final String EMAIL_CHECKED_IND = "email-checked-ind";

    public static final String EMAIL_NOTI_IND = "email-noti-ind";
    public static final String NOTIFICATION_UPDATE_REQ = "email-update-ind";
    public static final String EMAIL_POLICY_STATUS_IND = "email-policy-status-ind";


    public static final String EMAIL_HOSTMANAGER_CONNECT = "com.samsung.android.hostmanager.DEVICEINFO_CONNECTED";
    public static final String EMAIL_HOSTMANAGER_DISCONNECTED = "android.accessory.device.action.DETACHED";
    public static final String GEAR_WEAR_ONOFF_SETTING_UPDATE = "android.intent.hostmanager.action.GEAR_WEAR_ONOFF_SETTING_UPDATE";
    public static final int NO_VALUE = -1;
    public static final int MAX_FOR_ONCE = 50;

    /**
     * The com.android.email name and the four com.samsung.android.email.* names give the package
     * prefixes used by the action strings above. NOTIFICATION_ACCOUNT_INFO_INTENT is different: it
     * is Android's standard LOGIN_ACCOUNTS_CHANGED broadcast, sent when the device's account list
     * changes.
     */
    public static final String NOTIFICATION_EMAIL = "com.android.email";
    public static final String NOTIFICATION_NEWEMAIL_PROVIDER = "com.samsung.android.email.provider";
    public static final String NOTIFICATION_NEWEMAIL_SYNC = "com.samsung.android.email.sync";
    public static final String NOTIFICATION_NEWEMAIL_UI = "com.samsung.android.email.ui";
    public static final String NOTIFICATION_NEWEMAIL_COMPOSER = "com.samsung.android.email.composer";
    public static final String NOTIFICATION_ACCOUNT_INFO_INTENT = "android.accounts.LOGIN_ACCOUNTS_CHANGED";

    /**
     * Declared as long, unlike the int NO_VALUE, so it can be passed where a long is taken without
     * a cast.
     */
    public static final long CLEAR_ALL = -1;

    // The flag of Email
    public static final int EMAIL_STATE_UNREAD = 1;
    /**
     * The values 1, 2, 4, 8, 16 and 32 are each a single distinct bit, so they can be combined
     * with | and tested with &. For example, READ | STAR = 2 | 8 = 10, and 10 & 8 is nonzero.
     * EMAIL_STATE_STAR and EMAIL_STATE_FLAG share the value 8, so testing either one tests the
     * same bit.
     */
    public static final int EMAIL_STATE_READ = 2;
    public static final int EMAIL_STATE_FLAG = 8;
    public static final int EMAIL_STATE_NORMAL = 4;
    public static final int EMAIL_STATE_COMPLETE = 16;
    public static final int EMAIL_STATE_STAR = 8;
    public static final int EMAIL_STATE_IRM = 32;

    public static final int FIND_PEER_REQUEST_MODE_WIFI = 1;
    public static final int FIND_PEER_REQUEST_MODE_BT = 2;

    // ALLOWED_BLUETOOTH_PAIRING
    public static final int ALLOW_BLUETOOTH_MODE_VALUE_ALLOW = 2;

    /** account matching, syncOnOff **/
    public static final String INTENT_EXTRA_ACCOUNT_ID = "accountId";
    /**
     * Following the heading above, the value carried under this key is compared with SYNC_OFF (0)
     * and SYNC_ON (1).
     */
    public static final String INTENT_EXTRA_SYNC_ON_OFF = "sync_on_off";
    public static final int SYNC_OFF = 0;
    public static final int SYNC_ON = 1;

}
