/*
 * Defines the shared names and codes for setting-sync code. These are a preference file and key,
 * source codes, category names, XML file names with their element and attribute names, message
 * field keys, action type strings, integer action IDs, menu IDs and do-not-disturb keys. Every
 * member is implicitly public, static and final because it is declared in an interface. The
 * interface holds no state and runs no logic. Two sides match only when both use the same literal,
 * so changing a value changes it for every user of the constant.
 */
package com.samsung.android.hostmanager.constant;

/**
 * Declares no methods, only constants, so implementing it adds names to a class but no behaviour.
 */
public interface SettingConstant {

    //    constants for setting sync preference
        String PREF                                = "gear_setting_mirroring";
        /**
         * "lastModified" is a different string from the "lastModifiedTime" value of
         * ADVANCED_FEATURES_XML_TAG_DND_LASTMODIFIED_ATTRIBUTE, so the two keys cannot stand in
         * for each other.
         */
        String PREF_LAST_MODIFIED_KEY              = "lastModified";

        /**
        * from setting
        */
        int FROM_NONE                                                = -1;
        /**
         * With FROM_NONE at -1, the source codes run -1 to 3 with no repeats. The negative value
         * lies below the 0 to 3 range of the named sources, so a test such as value >= 0 separates
         * "none" from every named source.
         */
        int FROM_GM_SETTING                                        = 0;
        int FROM_GEAR_SETTING                                        = 1;
        int FROM_PHONE_SETTING                                        = 2;
        int FROM_GM_OOBE                                            = 3;


    //    constants for GM Setting Seting Activity
        String CATEGORY_TYPE_ALL                                    = "all";
        /**
         * Category values are matched as exact strings, and their case is mixed: "quickSetting"
         * has a capital S while "advancedfeatures" is all lower case. A case-sensitive comparison
         * must use these literals as written.
         */
        String CATEGORY_TYPE_SOUND                                    = "sound";
        String CATEGORY_TYPE_DISPLAY                                = "display";
        String CATEGORY_TYPE_ACCESSIBILITY                            = "accessibility";
        String CATEGORY_TYPE_QUICKSETTING                            = "quickSetting";
        String CATEGORY_TYPE_ADVANCED_FEATURES                        = "advancedfeatures";

        /**
         * Each settings group pairs a file name with a root element name that differs from it, for
         * example "sound_setting.xml" with root "soundSetting" and "display_setting.xml" with
         * "displaySetting".
         */
        String SOUND_SETTING_XML                                     = "sound_setting.xml";
        String SOUND_SETTING_XML_TAG_ROOT                             = "soundSetting";
        String SOUND_SETTING_XML_TAG_VOLUME                             = "volume";
        String SOUND_SETTING_XML_TAG_VOLUME_SYSTEM                     = "system";
        String SOUND_SETTING_XML_TAG_VOLUME_RINGTONE                 = "ringtone";
        String SOUND_SETTING_XML_TAG_VOLUME_NOTIFICATIONS             = "notification";
        String SOUND_SETTING_XML_TAG_VOLUME_MEDIA                     = "media";
        /**
         * The value is "voice", not the word in the constant's name, so a lookup with this
         * constant matches an element called voice.
         */
        String SOUND_SETTING_XML_TAG_VOLUME_ACCESSIBILITY             = "voice";
        String SOUND_SETTING_XML_TAG_NOTIFICATION_SOUND             = "notificationSound";
        String SOUND_SETTING_XML_TAG_NOTIFICATION_VIBRATION         = "notificationVibration";
        /**
         * "ringtoneList" is a different tag from the "ringtone" volume tag above. Its items use
         * the "item", "name" and "path" child names defined below.
         */
        String SOUND_SETTING_XML_TAG_RINGTONE                         = "ringtoneList";
        String SOUND_SETTING_XML_TAG_VIBRATION_INTENSITY             = "vibrationIntensity";
        String SOUND_SETTING_XML_TAG_LONG_VIBRATION                 = "longVibration";
        String SOUND_SETTING_XML_TAG_VIBRATE_WITH_SOUND                 = "vibrateWithSound";
        String SOUND_SETTING_XML_TAG_TOUCHSOUND                     = "touchSound";
        String SOUND_SETTING_XML_TAG_SOUNDMODE                         = "soundmode";
        String SOUND_SETTING_XML_TAG_RINGTONE_VIBRATION             = "ringtoneVibration";


        /**
         * Attribute and child names repeat across groups. This "index" is also the value of the
         * vibration intensity, font, screen timeout, speech rate, vibration watch type, reminder
         * interval and double press attribute constants, and "item" repeats the same way. The
         * string alone therefore does not tell which element it came from; the parent tag must be
         * known too.
         */
        String SOUND_SETTING_XML_TAG_RINGTONE_ATTRIBUTE             = "index";
        String SOUND_SETTING_XML_TAG_RINGTONE_LIST_ITEM             = "item";
        String SOUND_SETTING_XML_TAG_RINGTONE_LIST_ITEM_NAME         = "name";
        String SOUND_SETTING_XML_TAG_RINGTONE_LIST_ITEM_PATH         = "path";
        String SOUND_SETTING_XML_TAG_RINGTONE_LIST_ITEM_USERTONE     = "userTone";
        String SOUND_SETTING_XML_TAG_RINGTONE_HIGHLIGHTS_ONLY_ATTRIBUTE     = "highlightsOnly";
        String SOUND_SETTING_XML_TAG_VIBRATION_INTENSITY_ATTRIBUTE     = "index";
        String SOUND_SETTING_XML_TAG_VIBRATION_INTENSITY_ITEM         = "item";

        /**
         * Array position gives each mode an index: sound is 0, vibrate is 1 and mute is 2.
         * SOUNDMODE[1] therefore yields "vibrate", and an index outside 0 to 2 throws
         * ArrayIndexOutOfBoundsException.
         */
        String[]    SOUNDMODE                                       = {"sound", "vibrate", "mute"};

        String DISPLAY_SETTING_XML                                     = "display_setting.xml";
        String DISPLAY_SETTING_XML_TAG_ROOT                         = "displaySetting";
        String DISPLAY_SETTING_XML_TAG_FONT                         = "fontInfo";
        String DISPLAY_SETTING_XML_TAG_FONT_ITEM                     = "item";
        String DISPLAY_SETTING_XML_TAG_FONT_SIZE                     = "fontSize";
        String DISPLAY_SETTING_XML_TAG_FONT_ATTRIBUTE                 = "index";
        String DISPLAY_SETTING_XML_TAG_BRIGHTNESS                     = "brightness";
        String DISPLAY_SETTING_XML_TAG_BRIGHTNESS_OUTDOORMODE_ATTRIBUTE = "outdoorMode";
        String DISPLAY_SETTING_XML_TAG_SCREEN_TIMEOUT                 = "screenTimeout";
        String DISPLAY_SETTING_XML_TAG_SCREEN_TIMEOUT_ATTRIBUTE     = "index";
        String DISPLAY_SETTING_XML_TAG_SCREEN_TIMEOUT_ITEM             = "item";
        String DISPLAY_SETTING_XML_TAG_AUTO_LOW_BRIGHTNESS         = "autoLowBrightness";
        String DISPLAY_SETTING_XML_TAG_BEDSIDE_MODE                 = "bedsidemode";
        String DISPLAY_SETTING_XML_TAG_BACKGROUND_STYLE             = "backgroundStyle";
        String DISPLAY_SETTING_XML_TAG_SHOW_LAST_APP                 = "showLastApp";

        String ACCESSIBILITY_XML                                     = "accessibility.xml";
        String ACCESSIBILITY_BACKUP_XML                             = "accessibility_backup.xml";
        String ACCESSIBILITY_XML_TAG_ROOT                             = "accessibilitySetting";
        String ACCESSIBILITY_XML_TAG_TTSLANGUAGE                     = "ttsLanguage";
        String ACCESSIBILITY_XML_TAG_TTSLANGUAGE_NAME                 = "name";
        String ACCESSIBILITY_XML_TAG_TTSLANGUAGE_TYPE                 = "type";
        String ACCESSIBILITY_XML_TAG_USAGEHINTS                     = "usageHints";
        String ACCESSIBILITY_XML_TAG_VOLUME                         = "volume";
        String ACCESSIBILITY_XML_TAG_TTSSPEECHRATE                     = "ttsSpeechRate";
        String ACCESSIBILITY_XML_TAG_VIBRATION_WATCH                 = "vibrationWatch";
        String ACCESSIBILITY_XML_TAG_VIBRATION_WATCH_TYPE             = "vibrationWatchType";
        String ACCESSIBILITY_XML_TAG_NOTIFICATION_REMINDER_ENABLED     = "notificationReminderEnabled";
        String ACCESSIBILITY_XML_TAG_NOTIFICATION_REMINDER_INTERVAL = "notificationReminderInterval";
        String ACCESSIBILITY_XML_TAG_NOTIFICATION_REMINDER_VIBRATE     = "notificationReminderVibrate";
        String ACCESSIBILITY_XML_TAG_DARKSCREEN                     = "darkScreen";
        String ACCESSIBILITY_XML_TAG_TUTORIAL                         = "tutorial";
        String ACCESSIBILITY_XML_TAG_GREYSCALE                         = "greyscale";
        String ACCESSIBILITY_XML_TAG_NEGATIVE_COLORS                     = "negativeColors";
        String ACCESSIBILITY_XML_TAG_TTSSPEECHRATE_ATTRIBUTE             = "index";
        String ACCESSIBILITY_XML_TAG_TTSSPEECHRATE_ITEM                 = "item";
        String ACCESSIBILITY_XML_TAG_VIBRATION_WATCH_TYPE_ATTRIBUTE     = "index";
        String ACCESSIBILITY_XML_TAG_VIBRATION_WATCH_TYPE_ITEM         = "item";
        String ACCESSIBILITY_XML_TAG_NOTIFICATION_REMINDER_INTERVAL_ATTRIBUTE = "index";
        String ACCESSIBILITY_XML_TAG_NOTIFICATION_REMINDER_INTERVAL_ITEM    = "item";
        String ACCESSIBILITY_XML_TAG_VOICEASSISTANT                 = "voiceAssistant";
        String ACCESSIBILITY_XML_TAG_MONO_AUDIO                         = "monoAudio";
        String ACCESSIBILITY_XML_TAG_MUTE_ALL_SOUNDS                 = "muteAllSounds";
        String ACCESSIBILITY_XML_TAG_TWO_FINGER_TRIPLE_TAP             = "twoFingerTripleTap";
        String ACCESSIBILITY_XML_TAG_ZOOM                             = "zoom";
        /**
         * The two-finger triple tap children reuse the top-level accessibility strings.
         * "greyscale", "negativeColors", "darkScreen" and "voiceAssistant" equal
         * ACCESSIBILITY_XML_TAG_GREYSCALE, _NEGATIVE_COLORS, _DARKSCREEN and _VOICEASSISTANT, so a
         * search by tag name alone, without the parent, can hit either place.
         */
        String ACCESSIBILITY_XML_TAG_TWO_FINGER_TRIPLE_TAP_ACCESSIBILITY     = "accessibility";
        String ACCESSIBILITY_XML_TAG_TWO_FINGER_TRIPLE_TAP_ENABLED     = "enabled";
        String ACCESSIBILITY_XML_TAG_TWO_FINGER_TRIPLE_TAP_GREYSCALE     = "greyscale";
        String ACCESSIBILITY_XML_TAG_TWO_FINGER_TRIPLE_TAP_NEGATIVECOLORS     = "negativeColors";
        String ACCESSIBILITY_XML_TAG_TWO_FINGER_TRIPLE_TAP_DARKSCREEN     = "darkScreen";
        String ACCESSIBILITY_XML_TAG_TWO_FINGER_TRIPLE_TAP_VOICE_ASSISTANT     = "voiceAssistant";


        String QUICKSETTING_XML                                     = "quickSetting.xml";
        String QUICK_SETTING_XML_TAG_ROOT                             = "editQuickSettings";
        String QUICK_SETTING_XML_TAG_EDITQUICKSETTINGS_LISTICON     = "listIcon";
        String QUICK_SETTING_XML_TAG_EDITQUICKSETTINGS_QUICKSETTINGICON         = "quickSettingIcon";
        String QUICK_SETTING_XML_TAG_EDITQUICKSETTINGS_NAME         = "name";
        /**
         * "added" here is the same string as ACTION_TYPE_ADDED, so an equality test on a value
         * cannot tell this element name from that action type.
         */
        String QUICK_SETTING_XML_TAG_EDITQUICKSETTINGS_ADDED         = "added";
        String QUICK_SETTING_XML_TAG_EDITQUICKSETTINGS_ITEM         = "item";

        String ADVANCED_FEATURES_XML                                 = "advanced_features.xml";
        String ADVANCED_FEATURES_XML_TAG_DNDSCHEDULED                = "dndScheduled";
        /**
         * "enabled" and "endTime" each appear twice in this group, under the scheduled element and
         * under the turn-on-now element (DNDMODE_TURNONNOW_ENALBED and DNDMODE_TURNONNOW_ENDTIME).
         * The parent element decides which setting a value belongs to.
         */
        String ADVANCED_FEATURES_XML_TAG_DNDSCHEDULED_ENABLED        = "enabled";
        String ADVANCED_FEATURES_XML_TAG_DNDSCHEDULED_STARTTIME        = "startTime";
        String ADVANCED_FEATURES_XML_TAG_DNDSCHEDULED_ENDTIME        = "endTime";
        String ADVANCED_FEATURES_XML_TAG_DNDSCHEDULED_DAY            = "day";
        String ADVANCED_FEATURES_XML_TAG_DNDMODE_TURNONNOW            = "dndTurnOnNow";
        String ADVANCED_FEATURES_XML_TAG_DNDMODE_TURNONNOW_ENDTIME    = "endTime";
        String ADVANCED_FEATURES_XML_TAG_DNDMODE_TURNONNOW_ENDTIMEDISPLAY    = "endTimeDisplay";
        String ADVANCED_FEATURES_XML_TAG_DNDMODE_TURNONNOW_ENALBED    = "enabled";
        String ADVANCED_FEATURES_XML_TAG_WAKEUP_GESTURE             = "wakeUpGesture";
        /**
         * In this group the root tag comes after several child tags; in the other groups it
         * follows the file name directly.
         */
        String ADVANCED_FEATURES_XML_TAG_ROOT                         = "advancedFeatures";
        String ADVANCED_FEATURES_XML_TAG_DOUBLEPRESS                = "doublePress";
        String ADVANCED_FEATURES_XML_TAG_DOUBLEPRESS_ATTRIBUTE         = "index";
        String ADVANCED_FEATURES_XML_TAG_DOUBLEPRESS_ITEM            = "item";
        String ADVANCED_FEATURES_XML_TAG_BEZEL_WAKEUP                = "bezelWakeUp";
        String ADVANCED_FEATURES_XML_TAG_THEATERMODE                = "theaterMode";
        String ADVANCED_FEATURES_XML_TAG_WATERLOCK                    = "waterLockMode";
        String ADVANCED_FEATURES_XML_TAG_SCREENCAPTURE                = "screenCapture";
        String ADVANCED_FEATURES_XML_TAG_TOUCH_WAKEUP                = "touchWakeUp";
        String ADVANCED_FEATURES_XML_TAG_TOUCHSENSITIVITY             = "touchSensitivity";
        String ADVANCED_FEATURES_XML_TAG_DND_LASTMODIFIED_ATTRIBUTE    = "lastModifiedTime";
        String ADVANCED_FEATURES_XML_TAG_GOODNIGHTMODE                 = "goodNightMode";


        /**
        * for samsung sync
        */
        String SAMSUNG_DND_SCHEDULED_STRING_ID                    = "twschedule";
        /**
         * The value is the constant's own name spelled out, much like the SYNC_DND_PRIORITY_* keys
         * further down.
         */
        String SCHEDULED_DEFAULT_RULE                            = "SCHEDULED_DEFAULT_RULE";
        String FULL_SYNC_BACKGROUND                                = "fullsync_background";
        /**
         * These seven keys name message fields: category, parenttag, tag, action, msgId, value and
         * attribute. A reader must use these exact spellings, including the all-lower-case
         * "parenttag" and the camel-case "msgId".
         */
        String SENDING_DATA_CATEGORY                             = "category";
        String SENDING_DATA_PARENT_TAG                             = "parenttag";
        String SENDING_DATA_TAG                                    = "tag";
        String SENDING_DATA_ACTION                                 = "action";
        String SENDING_DATA_MSGID                                 = "msgId";
        String SENDING_DATA_VALUE                                 = "value";
        String SENDING_DATA_ATTRIBUTE                            = "attribute";
        String GEAR_SETTING_MIRRORING_SYNC_REQ                    = "gear_setting_mirroring_sync_req";

        /**
        * get action type
        */
        String ACTION_TYPE_ADDED                                = "added";
        String ACTION_TYPE_REMOVED                                = "removed";
        String ACTION_TYPE_CHANGED                                = "changed";
        String ACTION_TYPE_PRELISTEN                            = "prelisten";
        String ACTION_TYPE_EXECUTE                                = "execute";
        /**
         * "fullsync" is also the value of FULL_SYNC further down, so both constants match the same
         * input string.
         */
        String ACTION_TYPE_FULLSYNC                                = "fullsync";
        String ACTION_TYPE_SYNCDND                                = "syncdnd";
        /**
         * "syncdndoff" begins with "syncdnd", so a prefix test such as
         * startsWith(ACTION_TYPE_SYNCDND) also accepts the off action. Only an exact equals keeps
         * the two apart.
         */
        String ACTION_TYPE_SYNCDND_OFF                             = "syncdndoff";
        String ACTION_TYPE_RESTRICTED                            = "restricted";
        /**
        * intent
        */
        String START_ACTIVITY = "launch";
        /**
         * START_ACTIVITY and FINISH_ACTIVITY carry "launch" and "exit", while START and FINISH
         * below carry "start" and "finish". The two pairs are different strings and never match
         * each other.
         */
        String FINISH_ACTIVITY = "exit";
        /**
        * define status
        */
        String DURINGCALL = "duringcall";

        /**
        * define progresssbar Status
        */
        String START = "start";
        String FINISH = "finish";

        String DEVICE_FEATURE_SYNC_DND_MODE = "support.dnd.sync";
        String DEVICE_FEATURE_SYNC_ACCESSIBILITY = "support.accessibility.sync";
        /**
         * IDs are grouped by tens per category: sound 0 to 6, display 10 to 15, advanced features
         * 20 to 26, activity lifecycle 30 and 31, accessibility 40 to 50, full-data sends 61 to 65
         * and quick setting 70. No two constants share a value, so a new ID must use an unassigned
         * number to stay unambiguous.
         */
        int ACTION_ID_SOUND_SETTING = 0;
        int ACTION_ID_SOUND_SETTING_ELEMENT_CHANGED = 1;
        int ACTION_ID_SOUND_SETTING_ELEMENT_REMOVED = 2;
        int ACTION_ID_SOUND_SETTING_ELEMENT_ADDED = 3;
        int ACTION_ID_SOUND_SETTING_ATTRIBUTE_CHANGED = 4;
        int ACTION_ID_SOUND_SETTING_PRELISTEN = 5;
        int ACTION_ID_SOUND_SETTING_LIFECYCLE_CHANGED = 6;
        int ACTION_ID_DISPLAY_SETTING = 10;
        /**
         * Within each group the offset from the base repeats: +1 element changed, +2 removed, +3
         * added and +4 attribute changed. For display, 10 + 1 gives ELEMENT_CHANGED = 11 and 10 +
         * 4 gives ATTRIBUTE_CHANGED = 14. The lifecycle offset is not uniform: it is +6 for sound
         * but +5 for display, advanced features and accessibility.
         */
        int ACTION_ID_DISPLAY_SETTING_ELEMENT_CHANGED = 11;
        int ACTION_ID_DISPLAY_SETTING_ELEMENT_REMOVED = 12;
        int ACTION_ID_DISPLAY_SETTING_ELEMENT_ADDED = 13;
        int ACTION_ID_DISPLAY_SETTING_ATTRIBUTE_CHANGED = 14;
        int ACTION_ID_DISPLAY_SETTING_LIFECYCLE_CHANGED = 15;
        int ACTION_ID_ADVANCED_FEATURES = 20;
        int ACTION_ID_ADVANCED_FEATURES_ELEMENT_CHANGED = 21;
        int ACTION_ID_ADVANCED_FEATURES_ELEMENT_REMOVED = 22;
        int ACTION_ID_ADVANCED_FEATURES_ELEMENT_ADDED = 23;
        int ACTION_ID_ADVANCED_FEATURES_ATTRIBUTE_CHANGED = 24;
        int ACTION_ID_ADVANCED_FEATURES_LIFECYCLE_CHANGED = 25;
        /**
         * 26 follows the lifecycle value 25 and has no counterpart in the sound, display or
         * accessibility groups.
         */
        int ACTION_ID_ADVANCED_FEATURES_SYNC_DND_TURN_OFF = 26;
        int ACTION_ID_SETTING_ACTIVITY_LIFECYCLE_ON_FINISH = 30;
        int ACTION_ID_SETTING_ACTIVITY_LIFECYCLE_ON_START = 31;
        int ACTION_ID_ACCESSIBILITY = 40;
        int  ACTION_ID_ACCESSIBILITY_ELEMENT_CHANGED = 41;
        int ACTION_ID_ACCESSIBILITY_ELEMENT_REMOVED = 42;
        int ACTION_ID_ACCESSIBILITY_ELEMENT_ADDED = 43;
        int ACTION_ID_ACCESSIBILITY_ATTRIBUTE_CHANGED = 44;
        int ACTION_ID_ACCESSIBILITY_LIFECYCLE_CHANGED = 45;
        /**
         * The OOBE variants repeat 41 to 45 shifted up by five. Element changed goes from 41 to
         * 46, and lifecycle changed goes from 45 to 50.
         */
        int ACTION_ID_ACCESSIBILITY_ELEMENT_CHANGED_FROM_OOBE = 46;
        int ACTION_ID_ACCESSIBILITY_ELEMENT_REMOVED_FROM_OOBE = 47;
        int ACTION_ID_ACCESSIBILITY_ELEMENT_ADDED_FROM_OOBE = 48;
        int ACTION_ID_ACCESSIBILITY_ATTRIBUTE_CHANGED_FROM_OOBE = 49;
        int ACTION_ID_ACCESSIBILITY_LIFECYCLE_CHANGED_FROM_OOBE = 50;
        /**
         * 70 is declared before the 61 to 65 block but is numerically above it, so declaration
         * order does not follow value order.
         */
        int ACTION_ID_QUICKSETTING= 70;
        /**
         * The full-data send IDs run 61 to 65 in the order sound, display, advanced features,
         * accessibility, quick setting. This matches the order of the category bases 0, 10, 20, 40
         * and 70.
         */
        int ACTION_ID_SEND_SOUND_SETTING_FULLDATA = 61;
        int ACTION_ID_SEND_DISPLAY_SETTING_FULLDATA = 62;
        int ACTION_ID_SEND_ADVANCED_FEATURES_FULLDATA = 63;
        int ACTION_ID_SEND_ACCESSIBILITY_FULLDATA = 64;
        int ACTION_ID_SEND_QUICKSETTING_FULLDATA = 65;

        /**
        * from GM Setting Activity
        */
        String FULL_SYNC = "fullsync";
        String FROM_SETTING = "settings";
        String FROMBEGINNING = "fromBeginning";
        /**
         * "highlightsOnly" is also the value of
         * SOUND_SETTING_XML_TAG_RINGTONE_HIGHLIGHTS_ONLY_ATTRIBUTE, so both constants match the
         * same string.
         */
        String HIGHLIGHTSONLY = "highlightsOnly";
        String OOBE_SYNC = "oobesync";
        String SYNC_DO_NOT_DISTURB_VALUE = "sync_do_not_disturb_value";
        String WATER_LOCK_DO_NOT_SHOW_AGAIN = "water_lock_do_not_show_again";

        /**
         * The menu IDs are 0 to 7 plus 9, all distinct. No constant here has the value 8, so a
         * switch over these constants has no case for 8.
         */
        int MENU_SOUNDMODE = 0;
        int MENU_VIBINTENSITY = 1;
        int MENU_NOTIFICATIONVIBRATION = 2;
        int MENU_RINTONEVIBRATION  = 3;
        int MENU_NOTIFICATIONSOUND = 4;
        int MENU_RINGTONE = 5;
        int MENU_SCREEN_TIMEOUT = 6;
        int MENU_SHOW_LAST_APP = 7;
        int MENU_DOUBLE_PRESS_HOME_KEY = 9;


        /**
         * All eight values start with "PRIORITY_CATEGORY_". The alarms constant's name lacks
         * CATEGORY, but its value "PRIORITY_CATEGORY_ALARMS" has it, so match on the value rather
         * than the name.
         */
        String SYNC_DND_PRIORITY_ALARMS = "PRIORITY_CATEGORY_ALARMS";
        String SYNC_DND_PRIORITY_CATEGORY_CALLS = "PRIORITY_CATEGORY_CALLS";
        String SYNC_DND_PRIORITY_CATEGORY_EVENTS = "PRIORITY_CATEGORY_EVENTS";
        String SYNC_DND_PRIORITY_CATEGORY_MEDIA = "PRIORITY_CATEGORY_MEDIA";
        String SYNC_DND_PRIORITY_CATEGORY_MESSAGES = "PRIORITY_CATEGORY_MESSAGES";
        String SYNC_DND_PRIORITY_CATEGORY_REMINDERS = "PRIORITY_CATEGORY_REMINDERS";
        String SYNC_DND_PRIORITY_CATEGORY_REPEAT_CALLERS = "PRIORITY_CATEGORY_REPEAT_CALLERS";
        String SYNC_DND_PRIORITY_CATEGORY_SYSTEM = "PRIORITY_CATEGORY_SYSTEM";

        /**
         * The two codes are 0 and 1. Since 0 is also the default of an int field that is never
         * assigned, such a field reads as CHANGED_DND_SETTING_DURING_DEVICE_DISCONNECTED.
         */
        int CHANGED_DND_SETTING_DURING_DEVICE_DISCONNECTED = 0;
        int CLEAR_DND_SETTING_WHEN_DEVICE_DISCONNECTED = 1;

}
