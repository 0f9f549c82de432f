/*
 * Exposes settings key names through methods instead of constants, so each implementation can
 * supply the strings its platform uses. The keys cover accessibility, motion, font size,
 * notification reminders, notification listeners and a dormant schedule with start and end times,
 * an allow list and what it disables.
 */
package com.samsung.android.app.watchmanager.plugin.libinterface.settings;

public interface SystemSettingsInterface {
        public String SEM_ACCESSIBILITY_DISPLAY_MAGNIFICATION_ENABLED();
        public String SEM_TIME_KEY();
        public String SEM_DIRECT_ACCESS_SWITCH();
        public String MASTER_MOTION();
        public String MOTION_ENGINE();
        public String EASY_INTERACTION();
        public String FONT_SIZE();
        public String DORMANT_SWITCH_ONOFF();
        public String DORMANT_ALWAYS();
        public String SEM_NOTIFICATION_REMINDER_VIBRATE();
        public String DORMANT_START_HOUR();
        public String DORMANT_START_MIN();
        public String DORMANT_END_HOUR();
        public String DORMANT_END_MIN();
        public String DORMANT_DISABLE_ALARM_AND_TIMER();
        public String DORMANT_DISABLE_INCOMING_CALLS();
        public String DORMANT_DISABLE_NOTIFICATIONS();
        public String DORMANT_ALLOW_LIST();
        public String ENABLED_NOTIFICATION_LISTENERS();
        /**
         * Unlike every other member here, this returns an int rather than a key string.
         */
        public int isProductShip();
        public String SEM_HIGH_CONTRAST();
        public String SEM_GREYSCALE_MODE();
        public String SEM_NOTIFICATION_REMINDER_SELECTABLE();
}
