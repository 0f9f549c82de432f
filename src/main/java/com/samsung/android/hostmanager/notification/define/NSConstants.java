/*
 * Gathers the shared constants of the notification code in one place: message codes, four numbered
 * markers, bit flags that pick notification lists, file names of the data and asset XML files, and
 * the string keys of each setting.
 */
package com.samsung.android.hostmanager.notification.define;

public class NSConstants {
    public static final int MSG_SAVE_APP_LIST = 100;
    public static final int MSG_READ_APP_LIST = 101;
    public static final int MSG_SET_SETTINGS = 102;
    public static final int MSG_DUMP = 110;

    /**
     * The markers run from 1 to 4 with no zero value, so 0 never matches any of them.
     */
    public static final int NS_MARKED_FROM_WHEARE_UI = 1;
    public static final int NS_MARKED_FROM_WHEARE_ADD = 2;
    public static final int NS_MARKED_FROM_WHEARE_CHANGED = 3;
    public static final int NS_MARKED_FROM_WHEARE_RECOVERY = 4;

    /**
     * Each list flag is a distinct bit, so flags can be OR-ed into a mask and tested with AND.
     */
    public static final int NOTI_ALERT = 0x01;          // 0000 0001
    public static final int NOTI_MORE = 0x02;           // 0000 0010
    public static final int NOTI_NORMAL = 0x04;         // 0000 0100
    public static final int NOTI_GEAR = 0x08;           // 0000 1000
    /**
     * 0x0f is 0x01|0x02|0x04|0x08, so it selects all four app lists but not NOTI_SETTINGS (0x10),
     * which stays a separate bit.
     */
    public static final int NOTI_LIST_ALL = 0x0f;       // 0000 1111
    public static final int NOTI_SETTINGS = 0x10;       // 0001 0000

    public static final String DATA_XML_ALERT = "notification_alertnotifications.xml";
    public static final String DATA_XML_MORE = "notification_morenotifications.xml";
    public static final String DATA_XML_NORMAL = "notification_normalnotifications.xml";
    public static final String DATA_XML_GEAR = "notification_gearnotifications.xml";
    public static final String DATA_XML_SETTINGS = "notification_settings.xml";
    
    /**
     * Asset files exist only for the alert and normal lists, each in a Samsung and a non-Samsung
     * variant.
     */
    public static final String ASSET_XML_ALERT_SAMSUNG = "noti_alert_samsung.xml";
    public static final String ASSET_XML_NORMAL_SAMSUNG = "noti_normal_samsung.xml";
    public static final String ASSET_XML_ALERT_NON_SAMSUNG = "noti_alert_non_samsung.xml";
    public static final String ASSET_XML_NORMAL_NON_SAMSUNG = "noti_normal_non_samsung.xml";

    public static final String SETTING_IS_ON = "IS_ENABLED";
    public static final String SETTING_SHOW_WHILE_WEARING_GEAR = "SHOW_WHILE_WEARING_GEAR";
    public static final String SETTING_SHOW_WHILE_USING_PHONE = "SHOW_WHILE_USING_PHONE";
    public static final String SETTING_SCREEN_ONOFF = "SCREEN_ONOFF";
    public static final String SETTING_NOTIFICATION_INDICATION = "NOTIFICATION_INDICATION";
    public static final String SETTING_DETAIL_GESTURE = "DETAIL_GESTURE";
    public static final String SETTING_LIMIT_NOTIFICATION = "LIMIT_NOTIFICATION";
    public static final String SETTING_SMART_RELAY = "SMART_RELAY";
    public static final String SETTING_SILENT_PHONE_ALERT = "SILENT_PHONE_ALERT";

    /**
     * The constructor is public and empty, so the class can still be instantiated although every
     * member is static.
     */
    public NSConstants(){
        
    }
}
