/*
 * Identifiers for analytics logging on the notification settings screens: screen IDs as strings,
 * and event and status IDs as longs. A small helper formats on/off toggle counts into a readable
 * string for such log entries.
 */
package com.samsung.android.gearoplugin.constant;

public class NSUIConstants {
    /**
     * Screen IDs are String values, while every event and status ID below is a long; callers must
     * pass the type their logging call expects.
     */
    public static final String SA_LOGGING_SCREEN_SMART_RELAY = "664";
    public static final String SA_LOGGING_SCREEN_MUTE_CONNECTED_PHONE = "663";
    public static final String SA_LOGGING_SCREEN_NOTIFICATION_INDICATOR = "662";
    public static final String SA_LOGGING_SCREEN_MANAGE_APPS  = "661";
    public static final String SA_LOGGING_SCREEN_NOTIFICATION_SETTINGS  = "660";


    /**
     * Event IDs are not listed in numeric order and do not form a continuous range, so no code
     * should derive one ID from another by arithmetic.
     */
    public static final long SA_LOGGING_EVENT_ALL_APPS = 6602L;
    public static final long SA_LOGGING_EVENT_NOTIFICATION_ONOFF = 6601L;
    public static final long SA_LOGGING_EVENT_MANAGE_NOTIFICATIONS = 6600L;
    public static final long SA_LOGGING_EVENT_NOTIFICATION_INDICATOR_DETAILS = 6606L;
    public static final long SA_LOGGING_EVENT_NOTIFICATION_INDICATOR_SWITCH = 6607L;
    public static final long SA_LOGGING_EVENT_UP_BUTTON = 1000L;
    public static final long SA_LOGGING_EVENT_MUTE_PHONE_DETAILS = 6610L;
    public static final long SA_LOGGING_EVENT_MUTE_PHONE_SWITCH = 6611L;
    public static final long SA_LOGGING_EVENT_SMART_RELAY_DETAILS = 6612L;
    public static final long SA_LOGGING_EVENT_SMART_RELAY_SWITCH = 6613L;

    public static final long SA_LOGGING_EVENT_MUTE_PHONE_VIEW_SWITCH = 6622L;
    public static final long SA_LOGGING_EVENT_SMART_RELAY_VIEW_SWITCH = 6623L;
    public static final long SA_LOGGING_EVENT_NOTIFICATION_INDICATOR_VIEW_SWITCH = 6621L;


    public static final long SA_LOGGING_STATUS_SMART_RELAY = 6620L;
    public static final long SA_LOGGING_STATUS_MUTE_CONNECTED_PHONE = 6619L;
    public static final long SA_LOGGING_STATUS_SHOW_WHILE_PHONE  = 6618L;
    public static final long SA_LOGGING_STATUS_TURN_ON_SCREEN  = 6617L;
    public static final long SA_LOGGING_STATUS_NOTIFICATION_INDICATOR  = 6616L;
    public static final long SA_LOGGING_STATUS_AUTO_SHOW_DETAILS  = 6615L;
    public static final long SA_LOGGING_STATUS_SHOW_WHILE_GEAR  = 6614L;

    public static final long SA_LOGGING_STATUS_SELECT_APP  = 6605L;
    public static final long SA_LOGGING_STATUS_ALL_APPS  = 6604L;
    public static final long SA_LOGGING_STATUS_NOTIFICATION_SWITCH  = 6603L;

    /**
     * Builds "On->Off: <onOffCount>, Off->On: <offOnCount>" in argument order; for example (3, 1)
     * gives "On->Off: 3, Off->On: 1". Swapping the arguments swaps the labels, and negative counts
     * are printed unchanged.
     */
    public static String getOnOffCountStirng(int onOffCount, int offOnCount) {
        StringBuilder countString = new StringBuilder();
        countString.append("On->Off: ");
        countString.append(onOffCount);
        countString.append(", Off->On: ");
        countString.append(offOnCount);
        return countString.toString();
    }
}
