/*
 * Declares a fixed, stateless table of Msg constants, one per watch-app message, split into a
 * phone-to-watch group and a watch-to-phone group. Each constant pairs a lowercase wire id with
 * parameter descriptors written as "type name". Senders supply values by position in that declared
 * order, so reordering or renaming a descriptor changes which JSON key a value is written under or
 * read from.
 */
package com.samsung.android.hostmanager.message.modules;

import com.samsung.android.hostmanager.message.Msg;

/**
 * The watch-app (package manager) messages exchanged with the watch: the message id ("msgId") and
 * the parameters, in the order MsgUtil.toJSON takes them. Messages the watch sends declare the
 * device id and the keys their handlers read through MsgUtil.fromJSON.
 */
public final class PMMessage {

    /**
     * Private so the class only holds constants and is never instantiated.
     */
    private PMMessage() {
    }

    // phone -> watch
    public static final Msg MGR_GEARSTORE_PRIVILEGE_STRING_RES = new Msg("mgr_gearstore_privilege_string_res",
            "String deviceid", "String type", "JSONArray privileges");
    /**
     * Carries only the device id; the message itself is the whole signal.
     */
    public static final Msg MGR_GEAR_AWAKE_PING_IND = new Msg("mgr_gear_awake_ping_ind", "String deviceid");
    /**
     * This single-app form declares preloaded as a boolean, while the _ALL form below declares it
     * as a String. A value prepared for one form does not fit the other unchanged.
     */
    public static final Msg MGR_GEAR_PACKAGE_UPDATE_REQ = new Msg("mgr_gear_package_update_req", "String deviceid",
            "String appName", "String packageName", "String version", "String minVersion", "String status",
            "boolean preloaded");
    /** type "update" carries one app, "sync" the whole list as parallel arrays under the same keys. */
    public static final Msg MGR_GEAR_PACKAGE_UPDATE_REQ_ALL = new Msg("mgr_gear_package_update_req_all",
            "String deviceid", "String type", "String appName", "String packageName", "String version",
            "String minVersion", "String status", "String preloaded");
    /**
     * Answer to MGR_INSTALL_HOST_APP_REQ from the watch group; the outcome travels as text under
     * result.
     */
    public static final Msg MGR_INSTALL_HOST_APP_RES = new Msg("mgr_install_host_app_res", "String deviceid",
            "String result");
    /**
     * Answer to MGR_MASTER_APP_DEEPLINK_REQ; like the install answer, it reports a String result.
     */
    public static final Msg MGR_MASTER_APP_DEEPLINK_RES = new Msg("mgr_master_app_deeplink_res", "String deviceid",
            "String result");
    /**
     * The only message here with no parameters at all, not even the device id. Its counterpart
     * MGR_SAP_LOG_RES returns the text under logdata.
     */
    public static final Msg MGR_SAP_LOG_REQ = new Msg("mgr_sap_log_req");
    /**
     * Answer to MGR_VALIDATE_HOST_PACKAGE_REQ. The request names the package under lowercase
     * packagename, while this reply uses packageName. Keys are matched case-sensitively, so each
     * spelling belongs to its own message.
     */
    public static final Msg MGR_VALIDATE_HOST_PACKAGE_RES = new Msg("mgr_validate_host_package_res", "String deviceid",
            "boolean installed", "int versionCode", "String packageName");
    /**
     * Uninstall and execute requests name both the package and the class, so they target one
     * component rather than a whole package.
     */
    public static final Msg MGR_WAPPS_UNINSTALL_REQ = new Msg("mgr_wapps_uninstall_req", "String deviceid",
            "String packageName", "String className");
    public static final Msg MGR_WEARABLE_EXEC_APP_REQ = new Msg("mgr_wearable_exec_app_req", "String deviceid",
            "String packageName", "String className");
    /**
     * The install request adds the source (from), a path and a requestId to the package and class
     * of the other app requests.
     */
    public static final Msg MGR_WEARABLE_INSTALL_APP_REQ = new Msg("mgr_wearable_install_app_req", "String deviceid",
            "String packageName", "String className", "String from", "String path", "String requestId");
    /**
     * Carries the phone's locale with the privilege array; the watch answers with
     * PRIVILEGE_INFO_LIST_RES.
     */
    public static final Msg PRIVILEGE_INFO_LIST_REQ = new Msg("privilege_info_list_req", "String deviceid",
            "String locale", "JSONArray privileges");

    // watch -> phone
    public static final Msg MGR_COMPANION_APK_DOWNLOAD_REQ = new Msg("mgr_companion_apk_download_req", "String deviceid",
            "String download_url", "String host_package_name", "String host_app_name", "boolean forcedState");
    /**
     * The watch asks for privilege strings; the phone answers with
     * MGR_GEARSTORE_PRIVILEGE_STRING_RES, which carries type and privileges.
     */
    public static final Msg MGR_GEARSTORE_PRIVILEGE_STRING_REQ = new Msg("mgr_gearstore_privilege_string_req",
            "String deviceid");
    /**
     * Replies to the two package-update requests above. Only deviceid is declared for
     * MsgUtil.fromJSON to extract.
     */
    public static final Msg MGR_GEAR_PACKAGE_UPDATE_RES = new Msg("mgr_gear_package_update_res", "String deviceid");
    public static final Msg MGR_INSTALL_HOST_APP_REQ = new Msg("mgr_install_host_app_req", "String deviceid");
    public static final Msg MGR_MASTER_APP_DEEPLINK_REQ = new Msg("mgr_master_app_deeplink_req", "String deviceid");
    public static final Msg MGR_SAP_LOG_RES = new Msg("mgr_sap_log_res", "String deviceid", "String logdata");
    /**
     * The package to check arrives under the lowercase key packagename.
     */
    public static final Msg MGR_VALIDATE_HOST_PACKAGE_REQ = new Msg("mgr_validate_host_package_req", "String deviceid",
            "String packagename");
    public static final Msg MGR_WAPPS_INSTALL_DATA_REQ = new Msg("mgr_wapps_install_data_req", "String deviceid");
    public static final Msg MGR_WAPPS_INSTALL_RES = new Msg("mgr_wapps_install_res", "String deviceid");
    public static final Msg MGR_WAPPS_UNINSTALL_RES = new Msg("mgr_wapps_uninstall_res", "String deviceid");
    public static final Msg PRIVILEGE_INFO_LIST_RES = new Msg("privilege_info_list_res", "String deviceid");
}
