/*
 * Holds the string constants that the watch face settings code uses to read and write markup
 * documents and to pick out clocks. There are no methods and no state besides these values. Every
 * field in an interface is implicitly public, static and final, so each one is a compile-time
 * constant. Callers that reference a constant get its value copied in when they compile, so
 * changing a value here only takes effect once those callers are recompiled too. The groups are
 * element tags, attribute names, setting type values, file name pieces, package names, clock type
 * markers, corner codes and view types.
 */
package com.samsung.android.hostmanager.constant;

/**
 * Contains WatchFaceConstant.
 */
public interface WatchfacesConstant
{

    /**
     * These three fields have no modifiers, but interface fields are public static final anyway,
     * so they can be reached the same way as the rest. The value ends in an open query parameter,
     * so an id appended directly completes it; for example, the value plus "x" ends in "appId=x"
     * with no extra separator needed.
     */
    static final String SAMSUNG_APPS_STORE_URL = "http://apps.samsung.com/gear/appDetail.as?appId=";
    /**
     * Written in dotted package form, like the name on the next line. A caller that compares with
     * equals needs the exact full string, while one that uses startsWith would also match longer
     * names under the same prefix.
     */
    static final String COMPLICATION_SHORTCUT = "com.samsung.shortcut";
    static final String SAMSUNG_HEALTH_CLASS_NAME = "com.samsung.shealth";

    /**
     * Element tag names follow, in PascalCase. Markup element names are case-sensitive, so
     * "settings" would not match TAG_SETTINGS when compared with equals.
     */
    public static final String TAG_SETTINGS = "Settings";
    public static final String TAG_ITEM = "Item";
    public static final String TAG_DESCRIPTION = "Description";
    public static final String TAG_STYLE = "Style";
    public static final String TAG_SHOW_DATE = "ShowDate";
    public static final String TAG_SEC = "Sec";
    public static final String TAG_TICK_SOUND = "TickSound";
    public static final String TAG_SCREEN_NAME = "ScreenName";
    public static final String TAG_CLOCK_PREVIEW_TYPE = "ClockPreviewType";
    public static final String TAG_PACKAGE_NAME = "PackageName";
    public static final String TAG_HIDE_LOCATIONS = "HideLocations";
    public static final String TAG_HIDE_LOCATION = "HideLocation";
    /**
     * A dial, its titles, its preview and its colour table are named by separate tags. A reader
     * that builds objects from them has to look each one up by its exact spelling here.
     */
    public static final String TAG_DIAL = "Dial";
    public static final String TAG_TITLE = "Title";
    public static final String TAG_SUBTITLE = "SubTitle";
    public static final String TAG_PREVIEW = "Preview";
    public static final String TAG_COLOR_TABLE = "ColorTable";
    public static final String TAG_COLOR = "Color";
    public static final String TAG_FONT_COLOR = "FontColor";
    public static final String TAG_COMPLICATION = "Complication";
    public static final String TAG_ATTRIBUTE = "Attribute";
    public static final String TAG_EXTRA = "Extra";
    public static final String TAG_TARGET = "Target";
    public static final String TAG_DISPLAY_NAME = "DisplayName";
    public static final String TAG_DISPLAY_INFORMATION = "DisplayInformation";
    public static final String TAG_PKG_ID = "PkgId";
    public static final String TAG_IMAGE_FILE_NAME = "ImageFileName";
    public static final String TAG_BACKGROUNDS = "Backgrounds";
    public static final String TAG_BACKGROUND = "Background";
    public static final String TAG_SELECTION = "Selection";
    public static final String TAG_COMPLICATION_BG = "ComplicationBG";
    public static final String TAG_TIME_ZONE = "TimeZone";
    public static final String TAG_TIME_ZONE_SET = "TimeZoneSet";
    public static final String TAG_TIME_ZONE_INFO = "TimeZoneInfo";
    public static final String TAG_DATE_INFO = "DateInfo";
    public static final String TAG_TIME_NOTATION_POS = "TimeNotationPos";
    public static final String TAG_TIME_MARK_INFO = "TimeMarkInfo";
    public static final String TAG_HOUR = "Hour";
    public static final String TAG_MIN = "Min";
    public static final String TAG_ARC = "Arc";
    public static final String TAG_DAY_INFO = "DayInfo";
    public static final String TAG_DIGIT_INFO = "DigitInfo";
    public static final String TAG_COMPLICATION_INFO = "ComplicationInfo";
    public static final String TAG_CLOCK_HAND_INFO = "ClockHandInfo";
    public static final String TAG_COMPLICATION_BAR_INFO = "ComplicationBarInfo";
    public static final String TAG_DATE_BUTTON_IMG_INFO = "DateButtonImgInfo";
    public static final String TAG_DUALCLOCK = "DualClock";
    public static final String TAG_DATE_BUTTON = "DateButton";
    public static final String TAG_SWITCH_BUTTON = "SwitchButton";
    public static final String TAG_TIME_IMAGE_INFO = "TimeImageInfo";
    public static final String TAG_TIME_IMAGES = "TimeImages";
    public static final String TAG_FONT = "Font";
    public static final String TAG_DATE = "Date";
    public static final String TAG_FRAGMENT = "Fragment";
    public static final String TAG_CLOCK_TYPE = "ClockType";
    public static final String TAG_ALL_LIST = "AllList";
    public static final String TAG_SELECTED_LIST = "SelectedList";
    public static final String TAG_RESULT = "Result";
    public static final String TAG_COMPLICATION_POS = "ComplicationPos";
    public static final String TAG_COMPLICATION_IMAGES = "ComplicationImages";
    public static final String TAG_COMPLICATION_IMAGE = "ComplicationImage";
    public static final String TAG_COMPLICATION_BAR_IMAGES = "ComplicationBarImages";
    public static final String TAG_EXTRA_HAND_IMAGE = "ExtraHandImage";
    public static final String TAG_TIME_MARK_IMAGES = "TimeMarkImages";
    public static final String TAG_DAY_IMG = "DayImage";
    public static final String TAG_NUMBER_IMG = "NumberImage";
    public static final String TAG_MONTH_IMG = "MonthImage";
    public static final String TAG_TIME_NOTATION_IMAGES = "TimeNotationImages";
    public static final String TAG_CLOCKHANDS = "ClockHands";
    public static final String TAG_CLOCKHAND = "ClockHand";
    public static final String TAG_CLOCK_HAND_POS = "ClockHandPos";
    public static final String TAG_CLOCK_HAND_ORDER = "ClockHandOrder";
    public static final String TAG_CLOCK_SEC_HAND_COLOR = "ClockSecHandColor";
    public static final String TAG_SAMPLER = "Sampler";
    public static final String TAG_BACKGROUND_INFO = "BackgroundInfo";
    public static final String TAG_MAIN_TEXTURE = "MainTexture";
    public static final String TAG_SHADOW_TEXTURE = "ShadowTexture";
    public static final String TAG_BAR_TEXTURE = "BarTexture";
    public static final String TAG_IMAGE_LAYER = "ImageLayer";
    public static final String TAG_IMAGE_SELECTION = "ImageSelection";
    /**
     * Contains a hyphen, which markup element names allow but Java identifiers do not, which is
     * why the constant name uses an underscore instead.
     */
    public static final String TAG_D_DAY = "D-Day";
    public static final String TAG_VIEW = "View";
    public static final String TAG_VIEW_ITEM = "ViewItem";
    public static final String TAG_SHORTCUT = "Shortcut";
    public static final String TAG_APPLICATION = "Application";
    public static final String TAG_SCREEN = "Screen";
    /**
     * The plural and singular gallery tags differ only by a trailing "s". A check with
     * startsWith(TAG_GALLERY_INFO) would therefore also accept TAG_GALLERY_INFOS, so exact
     * comparison is needed to tell them apart.
     */
    public static final String TAG_GALLERY_INFOS = "GalleryInfos";
    public static final String TAG_GALLERY_INFO = "GalleryInfo";
    public static final String TAG_GALLERY_IMAGES = "GalleryImages";
    public static final String TAG_GALLERY_IMAGE = "GalleryImage";
    /**
     * TAG_GALLERYIMAGES and TAG_GALLERYIMAGE hold the same values as TAG_GALLERY_IMAGES and
     * TAG_GALLERY_IMAGE. Either name matches the same element, but editing one value leaves the
     * other unchanged.
     */
    public static final String TAG_GALLERYIMAGES = "GalleryImages";
    public static final String TAG_GALLERYIMAGE = "GalleryImage";

    /**
     * Attribute names follow, mostly lowercase with underscores. A few are camelCase instead
     * (handType, isShown, imageId, screenId, startHour, endHour), and each must be matched exactly
     * as written.
     */
    public static final String ATTRIBUTE_NAME_ATTRIBUTE = "attribute";
    public static final String ATTRIBUTE_NAME_NAME = "name";
    public static final String ATTRIBUTE_NAME_ID = "id";
    public static final String ATTRIBUTE_NAME_LOCATION = "location";
    public static final String ATTRIBUTE_NAME_GROUP = "group";
    public static final String ATTRIBUTE_NAME_VIEW_TYPE = "view_type";
    public static final String ATTRIBUTE_NAME_LIST_TYPE = "list_type";
    public static final String ATTRIBUTE_NAME_LANGUAGE = "language";
    /**
     * Coordinates are read from the single-letter attributes x and y on the same element.
     */
    public static final String ATTRIBUTE_NAME_COORD_X = "x";
    public static final String ATTRIBUTE_NAME_COORD_Y = "y";
    public static final String ATTRIBUTE_NAME_COLOR_NAME = "color_name";
    public static final String ATTRIBUTE_NAME_COLOR = "color";
    public static final String ATTRIBUTE_NAME_HEIGHT = "height";
    public static final String ATTRIBUTE_NAME_TOP = "top";
    /**
     * The value "width" is shared by ATTRIBUTE_NAME_WIDTH, ATTRIBUTE_NAME_ARC_WIDTH and
     * ATTRIBUTE_NAME_IMG_WIDTH. Any of the three reads the same attribute, so an arc element and
     * an image element both use plain "width".
     */
    public static final String ATTRIBUTE_NAME_WIDTH = "width";
    public static final String ATTRIBUTE_NAME_LEFT = "left";
    public static final String ATTRIBUTE_NAME_TYPE = "type";
    public static final String ATTRIBUTE_NAME_ORDER = "order";
    public static final String ATTRIBUTE_NAME_VERSION = "version";
    public static final String ATTRIBUTE_NAME_ICON_COLOR = "icon_color";
    public static final String ATTRIBUTE_NAME_ICON_IMG = "icon_img";
    public static final String ATTRIBUTE_NAME_FORMAT = "format";
    public static final String ATTRIBUTE_NAME_PREVIEW = "preview";
    public static final String ATTRIBUTE_NAME_SELECTED_DIAL = "selected_dial";
    public static final String ATTRIBUTE_NAME_BG_COLOR = "bg_color";
    public static final String ATTRIBUTE_NAME_SELECTED_COLOR_TABLE = "selected_color_table";
    /**
     * Same string as ATTRIBUTE_NAME_WIDTH; only the constant name differs.
     */
    public static final String ATTRIBUTE_NAME_ARC_WIDTH = "width";
    public static final String ATTRIBUTE_NAME_START_ANGLE = "start_angle";
    public static final String ATTRIBUTE_NAME_SCALE = "scale";
    public static final String ATTRIBUTE_NAME_RADIUS = "radius";
    /**
     * camelCase, unlike its snake_case neighbours, so "hand_type" would not match.
     */
    public static final String ATTRIBUTE_NAME_HAND_TYPE = "handType";
    /**
     * The four colour channels are separate single-letter attributes, r, g, b and a, rather than
     * one packed value. A reader needs all four to rebuild one colour.
     */
    public static final String ATTRIBUTE_NAME_COLOR_R = "r";
    public static final String ATTRIBUTE_NAME_COLOR_G = "g";
    public static final String ATTRIBUTE_NAME_COLOR_B = "b";
    public static final String ATTRIBUTE_NAME_COLOR_A = "a";
    public static final String ATTRIBUTE_NAME_ADD = "add";
    public static final String ATTRIBUTE_NAME_AXIS = "axis";
    /**
     * The selected_ names below record which option is currently chosen for a part of the face.
     * The changeable_ names further down flag which parts can be swapped.
     */
    public static final String ATTRIBUTE_NAME_SELECTED_COMPLICATION_BG_ID = "selected_complication_bg_id";
    public static final String ATTRIBUTE_NAME_SELECTED_TIME_ZONE_INFO =  "selected_time_zone_info";
    public static final String ATTRIBUTE_NAME_SELECTED_DATE_BUTTON_ID = "selected_date_button_id";
    public static final String ATTRIBUTE_NAME_SELECTED_CLOCK_HANDS = "selected_clock_hands";
    public static final String ATTRIBUTE_NAME_SELECTED_FONT = "selected_font";
    public static final String ATTRIBUTE_NAME_SELECTED_BG = "selected_bg";
    public static final String ATTRIBUTE_NAME_CHANGEABLE_COMPLICATION_BG = "changeable_complication_bg";
    public static final String ATTRIBUTE_NAME_SELECTED_HAND_ID = "selected_hand_id";
    public static final String ATTRIBUTE_NAME_SWITCH_CHECKED = "switch_checked";
    /**
     * camelCase with a leading "is". A value compared against YES or NO below would need those
     * exact lowercase words.
     */
    public static final String ATTRIBUTE_NAME_ISSHOWN = "isShown";
    public static final String ATTRIBUTE_NAME_NUMBER = "number";
    public static final String ATTRIBUTE_NAME_GALLERY_MENU = "gallery_menu";
    public static final String ATTRIBUTE_NAME_CHANGEABLE_CLOCK_HAND = "changeable_clock_hand";
    public static final String ATTRIBUTE_NAME_CHANGEABLE_BG_COMPLICATION = "changeable_bg_complication";
    public static final String ATTRIBUTE_NAME_CHANGEABLE_DATE_BUTTON = "changeable_date_button";
    public static final String ATTRIBUTE_NAME_CHANGEABLE_FILENAME = "changeable_filename";
    public static final String ATTRIBUTE_NAME_D_PARAM = "d_param";
    public static final String ATTRIBUTE_NAME_IMG = "img";
    /**
     * ATTRIBUTE_NAME_IMG_TOP, IMG_LEFT, IMG_WIDTH and IMG_HEIGHT repeat the values of TOP, LEFT,
     * WIDTH and HEIGHT. An image element is therefore read with the same attribute names as any
     * other box.
     */
    public static final String ATTRIBUTE_NAME_IMG_TOP = "top";
    public static final String ATTRIBUTE_NAME_IMG_LEFT = "left";
    public static final String ATTRIBUTE_NAME_IMG_WIDTH = "width";
    public static final String ATTRIBUTE_NAME_IMG_HEIGHT = "height";
    public static final String ATTRIBUTE_NAME_OPACITY = "opacity";
    public static final String ATTRIBUTE_NAME_TARGET_BG = "target_bg";
    public static final String ATTRIBUTE_NAME_TARGET_LOCATION = "target_location";
    public static final String ATTRIBUTE_NAME_OVERLAP = "overlap";
    public static final String ATTRIBUTE_NAME_EXTRACT = "extract";
    public static final String ATTRIBUTE_NAME_IMAGE_ID = "imageId";
    public static final String ATTRIBUTE_NAME_SCREEN_ID = "screenId";
    public static final String ATTRIBUTE_NAME_INTERVAL = "interval";
    public static final String ATTRIBUTE_NAME_SELECTED = "selected";
    public static final String ATTRIBUTE_NAME_REVERSE = "reverse";
    /**
     * "default" is a Java keyword, which is why the constant name carries it only as a suffix.
     */
    public static final String ATTRIBUTE_NAME_DEFAULT = "default";
    public static final String ATTRIBUTE_NAME_START_HOUR = "startHour";
    public static final String ATTRIBUTE_NAME_END_HOUR = "endHour";

    /**
     * Snake_case ids for two settings, and below them the two lowercase flag values. Comparing
     * with equals means "Yes" or "YES" would not match YES.
     */
    public static final String ID_TICKING_SOUND = "ticking_sound";
    public static final String ID_SHOW_DATE = "show_date";
    public static final String NO = "no";
    public static final String YES = "yes";

    /**
     * The attribute name comes first, followed by the values it can hold. Each value selects a
     * kind of settings control, and a switch over these strings needs the exact lowercase forms.
     */
    public static final String SETTINGS_TYPE_ATTRIBUTE = "setting_type";
    public static final String SETTINGS_TYPE_ATTRIBUTE_CATEGORY = "category";
    public static final String SETTINGS_TYPE_ATTRIBUTE_CHECKBOX = "checkbox";
    public static final String SETTINGS_TYPE_ATTRIBUTE_INPUTBOX = "inputbox";
    public static final String SETTINGS_TYPE_ATTRIBUTE_LAYER_TEXTLIST = "layer_textlist";
    public static final String SETTINGS_TYPE_ATTRIBUTE_LAYER_BIGICON = "layer_bigicon";
    public static final String SETTINGS_TYPE_ATTRIBUTE_LAYER_SMALLICON_TEXT = "layer_smallicon_text";
    public static final String SETTINGS_TYPE_ATTRIBUTE_LAYER_COLORICON = "layer_coloricon";
    public static final String SETTINGS_TYPE_ATTRIBUTE_LISTBOX = "listbox";
    public static final String SETTINGS_TYPE_ATTRIBUTE_SWITCH = "switch";
    public static final String SETTINGS_TYPE_ATTRIBUTE_CLOCK_FONT = "clock_font";
    public static final String SETTINGS_TYPE_ATTRIBUTE_CLOCK_DIAL = "clock_dial";
    public static final String SETTINGS_TYPE_ATTRIBUTE_CLOCK_HAND = "clock_hand";
    public static final String SETTINGS_TYPE_ATTRIBUTE_BACKGROUND = "background";
    public static final String SETTINGS_TYPE_ATTRIBUTE_CLOCK_TABLE_COLOR = "clock_table_color";
    /**
     * The constant is named CLOCK_SAMPLER but its value is just "sampler", so it matches that
     * plain word.
     */
    public static final String SETTINGS_TYPE_ATTRIBUTE_CLOCK_SAMPLER = "sampler";

    /**
     * Attribute name and value pairs: SHOW_TYPE_ATTRIBUTE takes SHOW_TYPE_ATTRIBUTE_LIST, and
     * TITLE_TYPE_ATTRIBUTE takes TITLE_TYPE_ATTRIBUTE_TITLE.
     */
    public static final String SHOW_TYPE_ATTRIBUTE = "show_type";
    public static final String SHOW_TYPE_ATTRIBUTE_LIST = "list";
    public static final String TITLE_TYPE_ATTRIBUTE = "title_type";
    public static final String TITLE_TYPE_ATTRIBUTE_TITLE = "title";
    public static final String CLOCK_PREVIEW_CACHE_FOLDER_NAME = "cache";
    /**
     * These pieces start with an underscore and end in ".xml", so they form a file name when
     * appended to a base name. For example, "abc" plus TOKEN_SETTINGS_XML gives
     * "abc_settings.xml", and "abc" plus TOKEN_TEMP_XML gives "abc_temp.xml".
     */
    public static final String TOKEN_SETTINGS_XML = "_settings.xml";
    public static final String TOKEN_TEMP_XML = "_temp.xml";
    /**
     * Unlike its neighbours, USER_SAMPLER has no extension, while USER_SAMPLER_RESULTFILE carries
     * one. "abc" plus USER_SAMPLER_RESULTFILE gives "abc_result_user_sampler.xml".
     */
    public static final String USER_SAMPLER = "_sampler";
    public static final String USER_SAMPLER_RESULTFILE = "_result_user_sampler.xml";
    /**
     * Plain words rather than tags, so they can be compared with other string values.
     * NO_COMPLICATION is camelCase.
     */
    public static final String DUMMY = "dummy";
    public static final String NO_COMPLICATION = "noComplication";

    /**
     * Full package names of individual clocks. The name on each constant does not always echo its
     * value; for example, FRONTIER maps to a name ending "galileo-e1", so look at the value before
     * using it in a lookup.
     */
    public static final String CLOCK_PACKAGE_NAME_NEO = "com.samsung.watch-face-editor-neo";
    public static final String CLOCK_PACKAGE_NAME_SIMPLE_A = "com.samsung.watch-face-editor-simple-a";
    public static final String CLOCK_PACKAGE_NAME_SIMPLE_B = "com.samsung.watch-face-editor-simple-b";
    public static final String CLOCK_PACKAGE_NAME_DIGITAL_LARGE = "com.samsung.watch-face-editor-digital-large";
    public static final String CLOCK_PACKAGE_NAME_FRONTIER = "com.samsung.watchface-galileo-e1";
    public static final String CLOCK_PACKAGE_NAME_ACTIVITY_RACER = "com.samsung.clock-activityracer";
    public static final String CLOCK_PACKAGE_NAME_POP3D = "com.samsung.watchface-galileo-f3";
    public static final String CLOCK_PACKAGE_NAME_SPORTY_CLASSIC = "com.samsung.watchface-galileo-r3";
    public static final String CLOCK_PACKAGE_NAME_UNI_CLASSIC = "com.samsung.watchface-galileo-r2";
    public static final String CLOCK_PACKAGE_NAME_DIGITAL_PHOTO = "com.samsung.watch-face-editor-digital-photo";
    public static final String CLOCK_PACKAGE_NAME_DIGITAL_MYPHOTO = "com.samsung.watch-face-editor-digital-my-photo";
    public static final String CLOCK_PACKAGE_NAME_SPECIAL_EDITION = "com.samsung.watch-face-editor-special";
    public static final String CLOCK_PACKAGE_NAME_INCREDIBLE = "com.samsung.watchface-galileo-r1";
    public static final String CLOCK_PACKAGE_NAME_INCREDIBLE_3D = "com.samsung.watchface-galileo-r1-3d";
    public static final String CLOCK_PACKAGE_NAME_FITNESS_CENTER = "com.samsung.watchface-galileo-f2";
    public static final String CLOCK_PACKAGE_NAME_ANALOG_LUXURY = "com.samsung.watch-face-editor-analog-luxury";
    public static final String CLOCK_PACKAGE_NAME_ANALOG_UTILITY = "com.samsung.watchface-galileo-n1";
    public static final String CLOCK_PACKAGE_NAME_WORLDTIME = "com.samsung.w-watch-world";
    public static final String CLOCK_PACKAGE_NAME_ONTIME = "com.samsung.watchface-galileo-ontime";
    /**
     * Three of these names end in "-u3" (POP_U3, SOLIS_U3 and GALILEO_U3). A test with
     * endsWith(CLOCK_TYPE_U3) would pick out all three, and no name ending in "-u6" would match.
     */
    public static final String CLOCK_PACKAGE_NAME_POP_U3 = "com.samsung.watchface-pop-u3";
    public static final String CLOCK_PACKAGE_NAME_SOLIS_U3 = "com.samsung.watchface-solis-u3";
    public static final String CLOCK_PACKAGE_NAME_POP_U6 = "com.samsung.watchface-pop-u6";
    public static final String CLOCK_PACKAGE_NAME_SOLIS_U6 = "com.samsung.watchface-solis-u6";
    public static final String CLOCK_PACKAGE_NAME_GALILEO_U3 = "com.samsung.watchface-galileo-u3";
    /**
     * The constant is named LARGE but its value ends in "galileo-u6". It does not contain
     * CLOCK_TYPE_LARGE, "largeclock", so a contains test on that marker would not match it.
     */
    public static final String CLOCK_PACKAGE_NAME_LARGE = "com.samsung.watchface-galileo-u6";
    public static final String CLOCK_PACKAGE_NAME_B2 = "com.samsung.watchface-pop-b2";
    public static final String CLOCK_PACKAGE_NAME_B3 = "com.samsung.watchface-pop-b3";
    public static final String CLOCK_PACKAGE_NAME_F1 = "com.samsung.watchface-pop-f1";
    /**
     * The constant is named U7, but its value has no "u7" in it.
     */
    public static final String CLOCK_PACKAGE_NAME_U7 = "com.samsung.clock-fitsummary";


    /**
     * Further file name pieces in the same form as TOKEN_SETTINGS_XML. For example, "abc" plus
     * TOKEN_RESULT_XML gives "abc_result.xml".
     */
    public static final String TOKEN_GEAR_TEMP_XML = "_gear_temp.xml";
    public static final String TOKEN_RESULT_XML = "_result.xml";
    /**
     * A folder name with no path separator, meant to be joined under a parent directory.
     */
    public static final String CREATE_CLOCK_SETTINGS_XML_FOLDER_NAME = "create_clock_settings_xml";
    public static final String GALLERY = "Gallery";

    /**
     * Clock type markers. "pre-watchface" is a prefix of "pre-watchface-single", so a startsWith
     * or contains check for CLOCK_TYPE_PRE_WATCHFACE also matches the single variant. Compare the
     * longer marker first to tell them apart.
     */
    public static final String CLOCK_TYPE_PRE_UNIQUE = "pre-unique";
    public static final String CLOCK_TYPE_PRE_WATCHFACE = "pre-watchface";
    public static final String CLOCK_TYPE_PRE_WATCHFACE_SINGLE = "pre-watchface-single";
    /**
     * Begins with a hyphen, so it fits a name suffix such as "pop-u3", but it does not match a
     * bare "u3".
     */
    public static final String CLOCK_TYPE_U3 = "-u3";
    public static final String CLOCK_TYPE_ONTIME = "ontime";
    /**
     * "2nd" and "3rd" start with digits, so a parse as an identifier or number would not take them
     * as they are.
     */
    public static final String CLOCK_TYPE_DUAL = "dualclock";
    public static final String CLOCK_TYPE_2ND = "2nd";
    public static final String CLOCK_TYPE_3RD = "3rd";
    public static final String CLOCK_TYPE_LARGE = "largeclock";

    /**
     * Two-letter corner codes, each made of a side letter followed by a top or bottom letter.
     */
    public static final String RIGHT_TOP = "rt";
    public static final String LEFT_TOP = "lt";
    public static final String RIGHT_BOTTOM = "rb";
    public static final String LEFT_BOTTOM = "lb";

    /**
     * Two view type values, both lowercase with no separator between the words.
     */
    public static final String TYPE_LISTVIEW = "listview";
    public static final String TYPE_GRIDVIEW = "gridview";

    /**
     * A full file name, extension included, unlike the underscore pieces above. The folder name
     * below it has no extension.
     */
    public static final String XML_CREATE_CLOCKLIST = "create_clocklist.xml";
    public static final String CLOCK_PREVIEW_RESOURCE_FOLDER_NAME = "clock_preview";
}
