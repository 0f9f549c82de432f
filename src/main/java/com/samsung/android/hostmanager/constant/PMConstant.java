/*
 * Shared constants for app management: broadcast actions, package names of related apps, deep-link
 * URIs and paths that open store tabs, request codes, preference names and keys, and logging query
 * suffixes. The file holds only constants, so no code runs here. Values from different groups
 * overlap; for example, 0 means both disabled auto-update and enabled auto-update notifications.
 * Such values can only be read against the constant group they come from.
 */
package com.samsung.android.hostmanager.constant;

public interface PMConstant {
	public static final String APP_UPDATE_REQUEST_ACTION = "com.samsung.android.gearOplugin.APP_UPDATE_REQUEST";
	public static final String NOMARKETAPP_EXIST_INTENT = "com.samsung.android.gearOplugin.nomarketapp_exists";
	public static final String RETAILMODE_PACKAGENAME = "com.samsung.retailmodeplayer";
	public static final String RETAIL_MODE_3rd_PARTY_PACKAGENAME = "com.samsung.android.ecomanager";
	public static final String RETAILMODE_EXPERIENCE_PACKAGENAME = "com.samsung.experiencegalaxywatch";
	public static final String MOBILE_INATALL_WEBSTORE_ACTION = "com.samsung.android.gearOplugin.ACTION_INSTALL_FROM_WEBSTORE";
	public static final String INSTALL_RESPONSE_ACTION ="com.samsung.android.hostmanager.INSTALL_RESPONSE";
	public static final String APPS_CARD_BUTTON_LOGGING = "appsforyou";
	public static final String APPS_CARD_ITEM_LOGGING = "appsforyou_item";
	public static final String WATCH_CARD_BUTTON_LOGGING = "watchface";
	public static final String WATCH_CARD_ITEM_LOGGING = "watchface_item";
	public static final String USE_GEAR_AGAIN = "use_gear_again";

    /**
     * Three auto-update modes numbered 0 to 2, starting from disabled.
     */
    public static final int AUTO_UPDATE_DISABLED = 0;
    public static final int AUTO_UPDATE_WIFI_ONLY = 1;
    public static final int AUTO_UPDATE_ALWAYS = 2;
    /**
     * Equals AUTO_UPDATE_NOTIFICATION_ENABLED, so notifications are on by default.
     */
    public static final int AUTO_UPDATE_NOTIFICATION_DEFAULT_OPTION = 0;
    public static final int AUTO_UPDATE_NOTIFICATION_ENABLED = 0;
    public static final int AUTO_UPDATE_NOTIFICATION_DISABLED = 1;
    /**
     * Resolves to 1, so the default mode is Wi-Fi only.
     */
    public static final int AUTO_UPDATE_DEFAULT_OPTION = AUTO_UPDATE_WIFI_ONLY;	
    public static final String WEBAPIVERSION = "5.0";
    public static final int HTTP_PROTOCOL_TIMEOUT = 40000;    
    public static final String WEB_STORE_DOMAIN = "web_store_Domain";
    public static final String WEB_STORE_MCC = "web_store_mcc";
    public static final String SHOWN_UNKNOWN_SOURCES_POP_UP_FOR_APK = "com.samsung.android.gearOplugin.nomarketapp_exists_device";
    public static final String UNKNOWN_SOURCES_CHECK_RESULT_FOR_APK = "com.samsung.android.gearOplugin.nomarketapp_exists_device_result";
    /**
     * Request codes for which store page to open. They run from 1 to 13 in declaration order.
     */
    public static final int REQUEST_OPEN_MYAPPS_TAB = 1;
    public static final int REQUEST_OPEN_CATEGORY_TAB = 2;
    public static final int REQUEST_OPEN_BESTPCIK_TAB = 3;
    public static final int REQUEST_OPEN_TOP_TAB = 4;
    public static final int REQUEST_OPEN_FEATURED_TAB = 5;
    public static final int REQUEST_OPEN_TOP_FREE_TAB = 6;
    public static final int REQUEST_OPEN_TOP_PAID_TAB = 7;
    public static final int REQUEST_OPEN_MYUPDATE_TAB = 8;
    public static final int REQUEST_OPEN_WATCHFACE_TAB_FOR_ONLY_VOLT = 9;
    public static final int REQUEST_OPEN_ESSENTIAL_TAB_FOR_ONLY_VOLT = 10;
    public static final int REQUEST_OPEN_TOP_TAB_FOR_ONLY_VOLT = 11;
    public static final int REQUEST_OPEN_SAMSUNGAPPS_FOR_OLDER_VERSION = 12;
    public static final int REQUEST_OPEN_DETAIL_PAGE_USTING_APPID = 13;
	public static final int REQUEST_OPEN_TOP_CATEGORY_WATCH = 14;
	public static final int REQUEST_OPEN_GEAR_WATCH_TAB = 14;
	public static final int REQUEST_OPEN_GEAR_CATEGORY_TAB = 15;
    
    
    /**
     * Product detail URIs are formed by appending an identifier after the trailing slash.
     */
    public static final String SAMSUNG_APPS_SCHEME = "samsungapps://ProductDetail/";
    
    /**
     * The GearMain URIs differ only in their trailing index, from 0 to 7 across this group, and
     * each index is paired with one tab name.
     */
    public static final String SAMSUNG_RENEWAL_OPEN_WATCHFACE_TAB_FOR_ONLY_VOLT = "samsungapps://GearMain/3";
    
    
    public static final String SAMSUNG_RENEWAL_OPEN_FEATUERED_TAB = "samsungapps://GearMain/0";
    
    public static final String SAMSUNG_RENEWAL_OPEN_ESSENTIAL_TAB_FOR_ONLY_VOLT = "samsungapps://GearMain/4";
    public static final String SAMSUNG_RENEWAL_OPEN_TOP_TAB_FOR_ONLY_VOLT = "samsungapps://GearMain/5";
    
    public static final String SAMSUNG_RENEWAL_OPEN_TOP_FREE_TAB = "samsungapps://GearMain/1";
    public static final String SAMSUNG_RENEWAL_OPEN_TOP_PAID_TAB = "samsungapps://GearMain/2";

	public static final String SAMSUNG_RENEWAL_OPEN_GEAR_WATCH_TAB = "samsungapps://GearMain/6";

	public static final String SAMSUNG_RENEWAL_OPEN_GEAR_CATEGORY_TAB = "samsungapps://GearMain/7";
    
    /**
     * These URIs end in a slash, so an identifier or nothing can follow them directly.
     */
    public static final String SAMSUNG_RENEWAL_OPEN_MYAPPS_TAB = "samsungapps://GearMyApps/";
    public static final String SAMSUNG_RENEWAL_OPEN_MYUPDATE_TAB = "samsungapps://GearMyUpdates/";
    public static final String SAMSUNG_RENEWAL_OPEN_PRODUCT_DETAIL = "samsungapps://GearProductDetail/";
    public static final String SAMSUNG_RENEWAL_OPEN_PRODUCT_SET_LIST = "samsungapps://GearProductSetList/";
    
    public static final String SAMSUNG_OLDER_OPEN_MAIN_TAB = "samsungapps://MainCategoryList/";
    
    

    /**
     * Relative paths with no scheme, unlike the samsungapps URIs above; they must be joined to a
     * base by whatever uses them.
     */
    public static final String NONSAMSUNG_RENEWAL_OPEN_TOP_TAB = "main/top";
    public static final String NONSAMSUNG_RENEWAL_OPEN_TOP_TAB_FOR_ONLY_VOLT = "main/volt_top";
    public static final String NONSAMSUNG_RENEWAL_OPEN_WATCHFACE_TAB_FOR_ONLY_VOLT = "main/volt_watchface";
    public static final String NONSAMSUNG_RENEWAL_OPEN_ESSENTIAL_TAB_FOR_ONLY_VOLT = "main/volt_essential";
    
    public static final String NONSAMSUNG_RENEWAL_OPEN_CATEGORY_TAB = "main/category";
    public static final String NONSAMSUNG_RENEWAL_OPEN_BESTPCIK_TAB = "main/Bestpcik";
    public static final String NONSAMSUNG_RENEWAL_OPEN_MYAPPS_TAB = "myApps";

    

    /**
     * Integer thresholds in the same nine-digit form, from 400000000 for renewal up to 421000000.
     * MYAPPSALLAPI and GEARTRANSFERNOTI share that highest value.
     */
    public static final int EXPECTED_VERSION_FOR_USING_SAMSUNGMEMBERS = 420301110;
    public static final int EXPECTED_VERSION_FOR_USING_SUGGESTEDCATEGORY = 420000000;
    public static final int EXPECTED_VERSION_FOR_USING_MYAPPSALLAPI = 421000000;
    public static final int EXPECTED_VERSION_FOR_USING_SAMSUNGAPPSAPI = 420315000;
    
    public static final int EXPECTED_VERSION_FOR_RENEWAL = 400000000;
    public static final int EXPECTED_VERSION_FOR_USING_GEARTRANSFERNOTI = 421000000;
	/**
	 * A dotted feature key, different in form from the numeric thresholds above it.
	 */
	public static final String DEVICE_FEATURE_SUPPORT_COMPANIONAPPLIST_SYNCALL = "support.companionapplist.syncall";
    
    
    public static final String NO_THANKS_FLAG = "no_thanks_flag";
    
    
    /**
     * Three distinct states whose values do not follow the order of declaration. The disabled
     * state is 0 and lies between the other two in meaning, so callers must compare for equality
     * rather than by order.
     */
    public static final int SAMSUNGAPPS_EXISTED = 1;
    public static final int SAMSUNGAPPS_EXISTED_BUT_DISABLED = 0;
    public static final int SAMSUNGAPPS_NOT_EXISTED = 2;
    
    public static final String APP_CRASH_FLAG = "app_crash_flag";
    
    public static final String TEMP_COMPANION_APP_APK_FILE_PATH_INFO = "tempFileForGearCompanionApp";
    
    public static final String UPDATE_AVAILABLE_APP_LIST_TEMP_FILE = "updateAppList_tempfile";
    
    /**
     * The old and new package names of the email app; code that needs it may have to check both.
     */
    public static final String OLD_EMAIL_PACKAGENAME = "com.android.email";
    public static final String NEW_EMAIL_PACKAGENAME = "com.samsung.android.email.provider";
    
    public static final String USE_GEAR_AGAIN_ACTION = "com.samsung.gearplugin.action.ALARM_CHANGED";
    
    //PPMT
    public static final String PPMT_APPLICATION_ID = "PPMT_APPLICATION_ID_PLACEHOLDER";
    
    //SendTracks
    public static final String SENDTRACKS_TIP_FLAG_KEY = "canshow";
    /**
     * Preference name for the tip, while SENDTRACKS_TIP_FLAG_KEY is the key read inside it.
     */
    public static final String SENDTRACKS_TIP = "SENDTRACKS_TIP";
    
    //App Rating Pop UP
    
    public static final String SHOWN_APP_RATING_POP_UP = "com.samsung.android.gearOplugin.APP_RATING_POP_UP";
    /**
     * Keys used for the app rating prompt: a flag, a count and its preference file, the rating
     * preference file, the date of the last count and an action value.
     */
    public static final String APP_RATING_FLAG = "app_rating_flag";
    public static final String APP_RATING_COUNT = "app_rating_count";
    public static final String APP_RATING_COUNT_PREFERENCE = "app_rating_count_pref";
    public static final String APP_RATING_PREFERENCE = "app_rating_pref";
    public static final String APP_RATING_LAST_COUNTING_DATE = "app_rating_last_counting_date";
    public static final String APP_RATING_IMPACT_ACTION_VALUE = "impact_action_value";
    
    public static final String SAMSUNG_APPS_PACKAGENAME = "com.sec.android.app.samsungapps";
    
    /**
     * Name of this module's SharedPreferences file; DO_NOT_SHOW_AGAIN is a key within it.
     */
    public static final String PM_SHARED_PREFERENCE = "pmsharedprefernece";
    public static final String DO_NOT_SHOW_AGAIN = "do_not_show_again";
    
    		/* for Marketing APK*/
    public static final String MARKETING_AGREE = "marketing_agree";
    
    /**
     * Separate preferences file holding the marketing agreement and check flags declared nearby.
     */
    public static final String PPMT_PREF = "ppmt_pref";
    
    public static final String ISCHECK = "ischeck";
    public static final String ISVOLTMODEL = "N";
    public static final String isVoltDevice = "false";
    
    /**
     * Each value starts with "?source=", the form of a URI query string. Appending one to a URI
     * that has no query yet gives a URI with a source parameter, for example the normal or banner
     * source.
     */
    public static final String SAMSUNG_APPS_LOGGING_NORMAL = "?source=gmapps";
    public static final String SAMSUNG_APPS_LOGGING_BANNER = "?source=gmbanner";
    public static final String SAMSUNG_APPS_LOGGING_MYAPPSCARD_MORE = "?source=gmfromappscard";
    public static final String SAMSUNG_APPS_LOGGING_MYAPPSCARD_ITEM = "?source=gmfromappscard_item";
    public static final String SAMSUNG_APPS_LOGGING_WATCHFACE_MORE = "?source=gmfromwatchcard";
    public static final String SAMSUNG_APPS_LOGGING_WATCHFACE_ITEM = "?source=gmfromwatchcard_item";
    
}
