/*
 * Groups compile-time constants used across the weather code: package names, wind direction codes,
 * status and error codes, screen pixel counts, request codes and some CMA strings. Being static
 * final primitives and strings, they are inlined into each class that reads them, so a changed
 * value reaches callers only when those are recompiled. Several groups reuse the same numbers, so
 * a code means something only together with the group it came from.
 */
package com.samsung.android.weather.common;

public class Constants {
    /**
     * 999 is also the value of NOT_ENOUGH_SPACE_ERR, PERMISSION_POPUP and the CMA no-value
     * markers, so an int equal to 999 cannot by itself tell these apart.
     */
    public static final int DEFAULT_TEMP = 999;
    public static final String GEAR_O_PACKAGE_NAME = "com.samsung.android.gearoplugin";
    public static final String GEAR_G_PACKAGE_NAME = "com.samsung.android.geargplugin";
    public static final String GEAR_P_PACKAGE_NAME = "com.samsung.android.gearpplugin";
    public static final String GEAR_FIT_PACKAGE_NAME = "com.samsung.android.gearfit2plugin";
    public static final String GEAR_MODEN_PACKAGE_NAME = "com.samsung.android.modenplugin";
    /**
     * Same string as DAEMON_PACKAGE_NAME, so both names match the same package.
     */
    public static final String WIDGET_PACKAGE_NAME = "com.sec.android.daemonapp";
    public static final String GEAR_2S_NOTIFICATION_PACKAGE_NAME = "com.samsung.accessory.goproviders";
    public static final String GEAR_WEATHER_PACKAGE_NAME = "com.samsung.accessory.saweather.test";
    public static final String DAEMON_PACKAGE_NAME = "com.sec.android.daemonapp";
    public static final String UNIT_TESTER_PACKAGE_NAME = "test.sec.android.commontestlauncher";


    // Wind direction definitions
    public static final String WIND_DIRECTION_N  = "N";
    public static final String WIND_DIRECTION_S  = "S";
    public static final String WIND_DIRECTION_E  = "E";
    public static final String WIND_DIRECTION_W  = "W";
    public static final String WIND_DIRECTION_NE = "NE";
    public static final String WIND_DIRECTION_SE = "SE";
    public static final String WIND_DIRECTION_NW = "NW";
    public static final String WIND_DIRECTION_SW = "SW";
    /**
     * These two codes are not compass points and carry no bearing.
     */
    public static final String WIND_DIRECTION_WHIRL_WIND = "WHIRL";
    public static final String WIND_DIRECTION_NO_WIND = "NO";

    // Temperature Scale definition
    public static final int TEMP_SCALE_FAHRENHEIT = 0;
    /**
     * Fahrenheit is 0 and centigrade 1, so a default-initialized int reads as Fahrenheit.
     */
    public static final int TEMP_SCALE_CENTIGRADE = 1;

    // Network Connection Defines
    public static final int CONN_NONE   = 0; //  No data connection
    public static final int CONN_MOBILE = 1; //  Cellular data connection
    public static final int CONN_WLAN   = 2; //  wi-fi data connection

    // DB Process Defines
    public static final int DB_PROCESS_NONE    = 0;
    public static final int DB_PROCESS_SUCCESS = 1;

    // DB Error Defines
    public static final int DB_ERROR_NONE        =   0;
    /**
     * Error codes are negative, with zero for no error; DB_PROCESS_NONE shares that zero.
     */
    public static final int DB_FULL_EXCEPTION_ERR = -1;
    public static final int DB_ERROR_MEMORY_FULL = -90;
    public static final int DB_ERROR_LOCKED      = -91;
    public static final int DB_ERROR_UNKNOWN     = -99;

    public static final int NOT_ENOUGH_SPACE_ERR = 999;
    public static final int MAX_CITIES = 10;
    public static final int PERMISSION_POPUP = 999;

    public static final String WEATHER_PACKAGE_NAME = "com.samsung.android.weather";
    public static final String WEATHER_CHINA_PERMISSION = "com.samsung.android.permission.CHINA_PERMISSION";

    // get current location definitions
    public static final int GET_CURRENT_LOCATION_OK               = 200;
    /**
     * Location result codes run from 200 to 211 with 203 unused; 200 and 204 equal
     * HTTP_STATUS_CODE_OK and HTTP_STATUS_CODE_NO_CONTENT, so a switch mixing both groups would
     * not compile because of duplicate case labels.
     */
    public static final int GET_CURRENT_LOCATION_PROVIDER_ERR     = 201;
    public static final int GET_CURRENT_LOCATION_ERROR            = 202;
    public static final int GET_NETWORK_CP_ERROR                  = 204;
    public static final int GET_NETWORK_CONNECT_ERROR             = 205;

    public static final int GET_NOCITY_TO_UPDATE_ERROR     = 206;
    public static final int GET_NOCITY_PERMISSION_ERROR     = 207;
    public static final int GET_CURRENT_LOCATION_SETTING_ERROR    = 208;
    public static final int GET_CURRENT_LOCATION_NO_PERMISSION_ERROR    = 209;
    public static final int GET_CURRENT_LOCATION_UNKNOWN_ERROR    = 210;
    public static final int GET_DAEMON_BUSY_ERROR = 211;

    // get data definitions
    public static final int GET_DATA_OK            = 1011;
    /**
     * Values are not ordered by outcome: success 1011 sits between the error codes 1010 and 1012,
     * so compare against each constant rather than a range.
     */
    public static final int GET_DATA_NETWORK_ERROR = 1010;
    public static final int GET_DATA_ERROR         = 1012;
    public static final int GET_DATA_REQUEST_ERROR = 1404;
    public static final int GET_DATA_NO_EXPIRE_TIME = 1020;

    public static final int HTTP_STATUS_CODE_OK = 200;
    public static final int HTTP_STATUS_CODE_NO_CONTENT = 204;
    public static final int HTTP_STATUS_CODE_NOT_FOUND = 404;
    public static final int HTTP_STATUS_CODE_CONFLICT = 409;
    public static final int HTTP_STATUS_CODE_BAD_GATEWAY = 502;
    public static final int HTTP_STATUS_CODE_GATEWAY_TIMEOUT = 504;
    /**
     * 605 lies outside the 1xx–5xx classes of standard HTTP statuses, so it cannot clash with a
     * status from a server that keeps to them.
     */
    public static final int HTTP_STATUS_CODE_IO_EXCEPTION = 605;

    public static final String ACTION_SEND_LOCATION_SA_LOGGING = "com.sec.android.widgetapp.ap.accuweatherdaemon.action.SEND_TAKEN_TIME_FOR_GET_LOCATION";

    public static final int POPUP_NONE = 0;
    public static final int POPUP_SKIPPED = 1;
    public static final int POPUP_CHECKED = 2;

    // Auto-Update Values
    public static final int AUTO_REFRESH_NONE = 0;
    /**
     * These are option indexes 0 to 5, not hour counts: AUTO_REFRESH_6HOUR is 3 and
     * AUTO_REFRESH_24HOUR is 5, so a value must be mapped before it is used as an interval.
     */
    public static final int AUTO_REFRESH_1HOUR = 1;
    public static final int AUTO_REFRESH_3HOUR = 2;
    public static final int AUTO_REFRESH_6HOUR = 3;
    public static final int AUTO_REFRESH_12HOUR = 4;
    public static final int AUTO_REFRESH_24HOUR = 5;


    public static final String ERROR_CODE = "Error_Code";



    /**
     * Each value is a pixel count, width times height, meant to be compared with a display's width
     * × height; for example HD is 720*1280 = 921600 and FULL_HD is 1080*1920 = 2073600. Some
     * entries are written as plain totals rather than products.
     */
    public static final int QVGA	= 240*320;
    public static final int	HVGA	= 320*480;
    public static final int	WVGA    = 480*800;
    public static final int	WXGA	= 640*1600;
    public static final int	WXGA_1280_768	= 768*1280;
    public static final int	QHD	= 540*960;
    public static final int	QHD2 = 518940;
    public static final int	HD = 720*1280;
    public static final int	FULL_HD = 1080*1920;
    public static final int	WQHD = 1440*2560;
    public static final int	HD_CAMERA_HOR = 861120;
    public static final int	HD_CAMERA_VAR = 1280*666;
    public static final int	WSVGA_HOR = 1024*552;
    public static final int	WSVGA_VAR = 585600;
    public static final int WSVGA_HARDKEY = 1024*600;

    // Location Setting Monitor
    public static final int LOCATION_READY = 3000;
    /**
     * Codes run from 3000 to 3010 with 3005 and 3007 unused.
     */
    public static final int NETWORK_UNAVAILABLE = 3001;
    public static final int DISABLE_CURRENT_LOCATION = 3002;
    public static final int DISABLE_LOCATION_SERVICES = 3003;
    public static final int DISABLE_LOCATION_NETWORK_SERVICES = 3004;
    public static final int ENABLE_LOCATION_SERVICES = 3006;
    public static final int LOCATION_SERVICE_GPS_ONLY = 3008;
    public static final int ENABLE_FACTORY_MODE = 3009;
    public static final int LOCATION_PERMISSION_DENIED = 3010;

    public static final int SET_DISABLE = 0;
    public static final int SET_ENABLE = 1;

    /* Permission */
    public static final int ACTIVITY_FLAG_REQUEST_PERMISSION_RESULT_CODE = 27000;
    /**
     * Consecutive request codes 27000 to 27002, apart from the other code ranges here, so each
     * request's result can be told apart.
     */
    public static final int ACTIVITY_FLAG_REQUEST_PERMISSION_SETTING_RESULT_CODE = 27001;
    public static final int ACTIVITY_FLAG_REQUEST_PERMISSION_ACTIVITY_RESULT_CODE = 27002;

    /** Current location pop up */
    public static final int CURRENT_LOCATION_POPUP_RESULT = 4000;
    public static final int CURRENT_LOCATION_CANCEL_POPUP_RESULT = 5000;

    public static final String CITYID_CURRENT_LOCATION = "cityId:current";
    public static final String WEATHER_DATA_SERVICE_PERMISSION = "com.samsung.android.weather.DATA_SERVICE";


    // CMA values
    public static final String CMA_COUNTRY_CHINA = "\u4E2D\u56FD"; // China
    /**
     * String and float forms of the same 999 marker, so both raw string fields and parsed numbers
     * can be tested against it.
     */
    public static final String CMA_TEMP_NO_VALUE_STR = "999";
    public static final float  CMA_TEMP_NO_VALUE     = 999f;
    public static final String CMA_TEMP_NO_DISPLAY   = "-";
    public static final String CMA_NO                = "\u5426";    // No
    public static final String CMA_YES               = "\u662F";    // Yes

}
