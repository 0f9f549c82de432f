/*
 * Declares a fixed, stateless table of Msg constants for watch faces: listing, ordering, idle
 * selection, unique clocks, install, modify and uninstall. Most requests in one group have a
 * matching reply in the other, and a few response ids sit in the phone-to-watch group because the
 * phone is the one answering. Descriptor order is the argument order for sending, and the names
 * are the exact JSON keys, so spelling and case must stay as written.
 */
package com.samsung.android.hostmanager.message.modules;

import com.samsung.android.hostmanager.message.Msg;

/**
 * The watch-face messages exchanged with the watch: the message id ("msgId") and the parameters,
 * in the order MsgUtil.toJSON takes them, under the keys the handlers of the same messages read.
 * Messages the watch sends declare the device id and the keys their handlers read through MsgUtil.fromJSON.
 */
public final class Watchfaces {

    /**
     * Private so the class only holds constants.
     */
    private Watchfaces() {
    }

    // phone -> watch
    public static final Msg MGR_CLOCKSLIST_REQ = new Msg("mgr_clockslist_req", "String deviceid");
    /**
     * Both the order request and its response are sent by the phone; only the response carries the
     * order, as a String under data.
     */
    public static final Msg MGR_CLOCKS_ORDER_REQ = new Msg("mgr_clocks_order_req", "String deviceid");
    public static final Msg MGR_CLOCKS_ORDER_RES = new Msg("mgr_clocks_order_res", "String deviceid", "String data");
    /**
     * Asks the watch to change its ordering mode; the single flag is a real boolean.
     */
    public static final Msg MGR_CLOCKS_ORDER_TYPE_REQ = new Msg("mgr_clocks_order_type_req", "String deviceid",
            "boolean isRecentReorder");
    /**
     * The format, is24hour and time are all declared as Strings, so even the 24-hour flag travels
     * as text.
     */
    public static final Msg MGR_CLOCKS_GET_DATESTRING_REQ = new Msg("mgr_clocks_get_datestring_req", "String deviceid",
            "String format", "String is24hour", "String time");
    /**
     * The phone's answer to the watch's MGR_CLOCKS_LIST_REQ. It carries a text result plus an int
     * reason, whereas the install and modify responses below use a String reason.
     */
    public static final Msg MGR_CLOCKS_LIST_RES = new Msg("mgr_clocks_list_res", "String deviceid", "String result",
            "int reason");
    /**
     * The phone's answer to MGR_CREATE_CLOCKS_LIST_REQ, with the same result and int reason pair
     * as MGR_CLOCKS_LIST_RES.
     */
    public static final Msg MGR_CREATE_CLOCKS_LIST_RES = new Msg("mgr_create_clocks_list_res", "String deviceid",
            "String result", "int reason");
    public static final Msg MGR_CREATE_WATCHFACE_LIST_REQ = new Msg("mgr_create_watchface_list_req", "String deviceid");
    /**
     * The idle and unique-clock add/delete messages use packageName with a lowercase p. The
     * setting, install, modify and uninstall messages use PackageName. The two spellings are
     * different JSON keys.
     */
    public static final Msg MGR_CLOCK_SET_IDLE_REQ = new Msg("mgr_clock_set_idle_req", "String deviceid",
            "String packageName");
    public static final Msg MGR_UNIQUE_CLOCK_ADD_REQ = new Msg("mgr_unique_clock_add_req", "String deviceid",
            "String packageName");
    public static final Msg MGR_UNIQUE_CLOCK_DEL_REQ = new Msg("mgr_unique_clock_del_req", "String deviceid",
            "String packageName");
    /**
     * Sends a clock's label, XML settings and image data together in one message under four
     * separate keys.
     */
    public static final Msg MGR_UNIQUE_CLOCK_SETTING_REQ = new Msg("mgr_unique_clock_setting_req", "String deviceid",
            "String PackageName", "String label", "String xml_data", "String imagedata");
    public static final Msg MGR_WATCHFACE_ENTERED_DETAILSETTING_REQ = new Msg("mgr_watchface_entered_detailsetting_req",
            "String deviceid");
    /**
     * Install and modify share the same five parameters. Only the message id tells the watch
     * whether the face is new or changed.
     */
    public static final Msg MGR_WATCHFACE_INSTALL_REQ = new Msg("mgr_watchface_install_req", "String deviceid",
            "String PackageName", "String data", "String label", "String imagedata");
    /**
     * Phone-side answer whose reason is a String, unlike the int reason of the clock-list
     * responses.
     */
    public static final Msg MGR_WATCHFACE_INSTALL_RES = new Msg("mgr_watchface_install_res", "String deviceid",
            "String result", "String reason");
    public static final Msg MGR_WATCHFACE_MODIFY_REQ = new Msg("mgr_watchface_modify_req", "String deviceid",
            "String PackageName", "String data", "String label", "String imagedata");
    public static final Msg MGR_WATCHFACE_MODIFY_RES = new Msg("mgr_watchface_modify_res", "String deviceid",
            "String result", "String reason");
    /**
     * The watch answers with MGR_WATCHFACE_UNINSTALL_RES in the watch-to-phone group.
     */
    public static final Msg MGR_WATCHFACE_UNINSTALL_REQ = new Msg("mgr_watchface_uninstall_req", "String deviceid",
            "String PackageName");

    // watch -> phone
    public static final Msg MGR_CLOCKSLIST_RES = new Msg("mgr_clockslist_res", "String deviceid");
    public static final Msg MGR_CLOCKS_GET_DATESTRING_RES = new Msg("mgr_clocks_get_datestring_res", "String deviceid");
    /**
     * The watch's full clock list arrives as parallel JSON arrays of setting, image and result
     * names with their data. The setting-name key is spelled settinganmearray here and in
     * MGR_CREATE_CLOCKS_LIST_REQ, but settingnamearray in MGR_CREATE_WATCHFACE_LIST_RES. Each
     * spelling must match what that message carries.
     */
    public static final Msg MGR_CLOCKS_LIST_REQ = new Msg("mgr_clocks_list_req", "String deviceid",
            "String clocklist", "JSONArray settinganmearray", "JSONArray settingdataarray", "JSONArray imagenamearray",
            "JSONArray imagedataarray", "JSONArray resultnamearray", "JSONArray resultdataarray");
    public static final Msg MGR_CREATE_CLOCKS_LIST_REQ = new Msg("mgr_create_clocks_list_req", "String deviceid",
            "String clocklist", "JSONArray settinganmearray", "JSONArray settingdataarray");
    /**
     * The watch's reply to MGR_CREATE_WATCHFACE_LIST_REQ, with the clock list and a pair of
     * setting arrays.
     */
    public static final Msg MGR_CREATE_WATCHFACE_LIST_RES = new Msg("mgr_create_watchface_list_res", "String deviceid",
            "String clocklist", "JSONArray settingnamearray", "JSONArray settingdataarray");
    public static final Msg MGR_CLOCK_SET_IDLE_RES = new Msg("mgr_clock_set_idle_res", "String deviceid");
    /**
     * A watch-initiated request that declares only the device id.
     */
    public static final Msg MGR_CLOCK_SET_WIDGET_REQ = new Msg("mgr_clock_set_widget_req", "String deviceid");
    public static final Msg MGR_WATCHFACE_ICON_UPDATE_REQ = new Msg("mgr_watchface_icon_update_req", "String deviceid");
    public static final Msg MGR_WATCHFACE_UNINSTALL_RES = new Msg("mgr_watchface_uninstall_res", "String deviceid");
}
