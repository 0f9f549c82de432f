/*
 * Groups the constants the notification service's event handling uses: an enum with one entry per
 * event source plus ALL, integer codes for Message-style events, and arrays of broadcast action
 * strings, one array per source category. The class only declares constants and holds no state.
 */
package com.samsung.accessory.goproviders.sanotificationservice.define;

public class EventHandlerType {

    public static enum Event {
        ALL,
        NOTIFICATION,
        SAP,
        MUSIC,
        KNOX,
        HMSAP,
        ACCESSORY,
        NOTIEVENT
    };

    /**
     * These codes are plain ints, so they fit the what field of an android.os.Message.
     */
    public static final int EVENT_GEAR_UPDATED = 1001;
    public static final int EVENT_REQUEST_DUMP = 1002;
    public static final int EVENT_REQUEST_RECOVER_NLS = 1010;

    public static final int EVENT_RECEIVE_INIT_DATA = 2001;

    /**
     * Each array lists the intent actions for the enum entry of the same name, and most hold
     * several actions.
     */
    public static final String[] KNOX_EVENT = {
            "samsung.knox.intent.action.NOTIFICATION_POLICY_CHANGED",
    };

    /**
     * Both entries match the two actions AccessoryEventHandler.onReceivedEvent compares against.
     * An action added here without a matching branch there reaches only its fallback log line.
     */
    public static final String[] ACCESSORY_EVENT = {
            "com.samsung.cover.OPEN",
            "android.intent.action.DOCK_EVENT",
    };

    public static final String[] HMSAP_EVENT = {
            "android.intent.action.GEAR_APP_BLOCKED_FROM_GM",
            "android.intent.action.GEAR_APP_UNBLOCKED_FROM_GM",
            "android.intent.action.GEAR_APP_BLOCKED_FROM_GEAR",
            "android.intent.hostmanager.action.GEAR_WEAR_ONOFF_SETTING_UPDATE",
            "com.sec.android.app.MGR_B_SETUPWIZARD_FINISHED_MESSAGAE_REQ",
            "android.intent.hostmanager.action.NOTIFICATION_APP_NAME_UPDATE",
    };

    public static final String[] NOTIFICATION_EVENT = {
            "android.intent.action.PACKAGE_ADDED",
            "android.intent.action.PACKAGE_REMOVED",
            "android.intent.action.SCREEN_ON",
            "android.intent.action.SCREEN_OFF",
            "android.intent.action.ACTION_SHUTDOWN",
            "android.intent.hostmanager.action.NOTIFICATION_SILENT_PHONE_ALERT_OPTION",
            "com.samsung.android.plugin.BACKUP_LOG",
            "com.samsung.android.hostmanager.service.START",
            "com.samsung.android.hostmanager.notification.ACTION_DUMP_NOTI",
            "android.app.action.INTERRUPTION_FILTER_CHANGED",
    };

    /**
     * These actions are handled apart from NOTIFICATION_EVENT, and one of them carries this
     * service's own package prefix.
     */
    public static final String[] INTENT_NOTI_EVENT = {
            "com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM",
            "com.samsung.accessory.intent.action.CHECK_NOTIFICATION_ITEM",
            "com.samsung.accessory.goproviders.sanotificationservice.ACTION_CLEAR_NOTIFICATION_FROM_GEAR",
    };

}
