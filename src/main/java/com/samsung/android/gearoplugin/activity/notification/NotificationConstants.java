/*
 * Holds the package's shared constants: handler message codes, retrieve-state codes, intent key
 * strings, and two enums. Category maps integer codes to enum constants in both directions through
 * forValue and value(). Settings carries a string identifier that toString returns in place of the
 * constant name.
 */
package com.samsung.android.gearoplugin.activity.notification;

public class NotificationConstants {
    /**
     * Message codes 0 to 2, kept distinct from the retrieve-state codes 102 to 104.
     */
    static final int MSG_RETRIEVE_CHANGE_STATE = 0;

    static final int MSG_LIST_REFRESH = 1;

    static final int MSG_SELECT_ALL_SWITCH_STATE = 2;

    static final int RETRIEVE_STATE_ENABLEPAUSED = 102;
    static final int RETRIEVE_STATE_ENABLERESUMED = 103;
    static final int RETRIEVE_STATE_UPDATELIST = 104;

    static final String INTENT_NOTI_INDICATOR = "notification_indicator";
    static final String INTENT_SMART_RELAY = "smart_relay";
    /**
     * The only public constant here, a broadcast action string; the rest of the top-level
     * constants are package-private or private.
     */
    public static final String ACTION_GEAR_DISCONNECTED = "com.samsung.android.app.watchmanager.widget.SAPDISCONNECT";
     static final String INTENT_SILENT_PHONE_ALERTS = "silent_phone_alerts";
    /**
     * Private codes backing Category. The constructor and forValue use the same names, so value()
     * and forValue stay consistent.
     */
    private static final int ALERT = 0;
    private static final int NORMAL = 1;
    private static final int MORE = 2;
    private static final int BLOCKED = 3;
    private static final int GEAR = 4;

    public enum Category {

        CATEGORY_ALERT(ALERT),
        CATEGORY_NORMAL(NORMAL),
        CATEGORY_MORE(MORE),
        CATEGORY_BLOCKED(BLOCKED),
        CATEGORY_GEAR(GEAR);
        private final int value;

        private Category(int value) {
            this.value = value;
        }

        /**
         * For every constant c, forValue(c.value()) returns c. Any other code, e.g. 7 or -1, falls
         * back to CATEGORY_BLOCKED instead of throwing.
         */
        public static Category forValue(int value) {
            switch (value) {
                case ALERT:
                    return CATEGORY_ALERT;
                case NORMAL:
                    return CATEGORY_NORMAL;
                case MORE:
                    return CATEGORY_MORE;
                case BLOCKED:
                    return CATEGORY_BLOCKED;
                case GEAR:
                    return CATEGORY_GEAR;
                default:
                    return CATEGORY_BLOCKED;
            }
        }

        public int value() {
            return value;
        }
    }

    /**
     * toString returns the prefixed identifier while name() keeps the constant name:
     * ON_OFF.toString() is "SETTINGS_ON_OFF" but ON_OFF.name() is "ON_OFF".
     */
    public enum Settings {
        ON_OFF("SETTINGS_ON_OFF"),
        WEARING_GEAR("SETTINGS_WEARING_GEAR"),
        SILENT_PHONE("SETTINGS_SILENT_PHONE"),
        VIEW_DETAIL("SETTINGS_VIEW_DETAIL"),
        INDICATOR("SETTINGS_INDICATOR"),
        GEAR_SCREEN_ON("SETTINGS_GEAR_SCREEN_ON"),
        USING_PHONE("SETTINGS_USING_PHONE"),
        SMART_RELAY("SETTINGS_SMART_RELAY");

         private String description;

        Settings(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return description;
        }
    }
}
