/*
 * Supplies the string constants that name the connection manager's controllers and the keys under
 * which command and event data are stored in Android Bundle objects. Sender and receiver must use
 * the same constant for a value to be found. The INT, STRING, BOOLEAN, BUNDLE and LIST parts of
 * each name state the value type to put and read. Nothing here enforces that type, and a Bundle
 * getter of the wrong type returns its default instead of the stored value.
 */
package com.samsung.android.hostmanager.connectionmanager.iface.message;

public class CMKey {
    public static final String CONNECTIONMANAGER = "CONNECTIONMANAGER";
    /**
     * The controller keys' values end in CONTROLLER rather than matching their constant names, so
     * comparisons must use the constants, not the names.
     */
    public static final String SERVICE = "SERVICECONTROLLER";
    public static final String CONNECTION = "CONNECTIONCONTROLLER";
    public static final String DISCOVERY = "DISCOVERYCONTROLLER";

    // Use for BundleKEY
    public static final String BUNDLE_PARCELABLE_BLUETOOTHDEVICE = "BUNDLE_PARCELABLE_BLUETOOTHDEVICE";
    public static final String BUNDLE_STRING_NAME = "BUNDLE_STRING_NAME";
    public static final String BUNDLE_STRING_ADDRESS = "BUNDLE_STRING_ADDRESS";
    /**
     * This key differs from BUNDLE_CMKEY_STRING_BONDSTATE further down, so a value stored under
     * one is not found under the other. The same holds for the two LINKFEATURE keys.
     */
    public static final String BUNDLE_STRING_BONDSTATE = "BUNDLE_STRING_BONDSTATE";
    public static final String BUNDLE_STRING_LINKFEATURE = "BUNDLE_STRING_LINKFEATURE";
    public static final String BUNDLE_INT_RSSI = "BUNDLE_INT_RSSI";
    public static final String BUNDLE_INT_COD = "BUNDLE_INT_COD";
    public static final String BUNDLE_INT_APPEARANCE = "BUNDLE_INT_APPEARANCE";
    public static final String BUNDLE_BOOLEAN_WEARABLECODE = "BUNDLE_BOOLEAN_WEARABLECODE";
    public static final String BUNDLE_BOOLEAN_FEATURE_EXCHANGE = "BUNDLE_BOOLEAN_FEATURE_EXCHANGE";




    /**
     * MCC and MNC are stored as ints, the remaining SCS account fields as strings and the two SCS
     * flags as booleans, as their names state.
     */
    public static final String BUNDLE_CMKEY_INT_SCS_MCC = "BUNDLE_CMKEY_INT_SCS_MCC";
    public static final String BUNDLE_CMKEY_INT_SCS_MNC = "BUNDLE_CMKEY_INT_SCS_MNC";
    public static final String BUNDLE_CMKEY_STRING_SCS_CC = "BUNDLE_CMKEY_STRING_SCS_CC";
    public static final String BUNDLE_CMKEY_STRING_SCS_EMAILID = "BUNDLE_CMKEY_STRING_SCS_EMAILID";
    public static final String BUNDLE_CMKEY_STRING_SCS_GUID = "BUNDLE_CMKEY_STRING_SCS_GUID";
    public static final String BUNDLE_CMKEY_STRING_SCS_APPID = "BUNDLE_CMKEY_STRING_SCS_APPID";
    public static final String BUNDLE_CMKEY_STRING_SCS_APPSECRET = "BUNDLE_CMKEY_STRING_SCS_APPSECRET";
    public static final String BUNDLE_CMKEY_STRING_SCS_TARGETAPPID = "BUNDLE_CMKEY_STRING_SCS_TARGETAPPID";
    public static final String BUNDLE_CMKEY_STRING_SCS_TOKEN = "BUNDLE_CMKEY_STRING_SCS_TOKEN";
    /**
     * Its value, BUNDLE_CMKEY_SES_TOKENSECRET, is the one bundle key whose string does not match
     * its constant name; code that writes key strings by hand must use that value.
     */
    public static final String BUNDLE_CMKEY_STRING_SCS_TOKENSECRET = "BUNDLE_CMKEY_SES_TOKENSECRET";
    public static final String BUNDLE_CMKEY_BOOLEAN_SCS_PREFERENCE = "BUNDLE_CMKEY_BOOLEAN_SCS_PREFERENCE";
    public static final String BUNDLE_CMKEY_BOOLEAN_SCS_DATANETWORK = "BUNDLE_CMKEY_BOOLEAN_SCS_DATANETWORK";


    /**
     * Unlike the other bundle keys, this name has no BUNDLE_ prefix or type part, so the stored
     * type is not stated here.
     */
    public static final String RECOVERY_CASE = "RECOVERY_CASE";
    public static final String BUNDLE_CMKEY_STRING_LINKSTATE = "BUNDLE_CMKEY_STRING_LINKSTATE";
    public static final String BUNDLE_CMKEY_STRING_SERVICETYPE = "BUNDLE_CMKEY_STRING_SERVICETYPE";
    public static final String BUNDLE_CMKEY_STRING_SERVICESTATE = "BUNDLE_CMKEY_STRING_SERVICESTATE";
    /**
     * Carries the state before the change, so a receiver can compare it with
     * BUNDLE_CMKEY_STRING_SERVICESTATE.
     */
    public static final String BUNDLE_CMKEY_STRING_PREVIOUS_SERVICESTATE = "BUNDLE_CMKEY_STRING_PREVIOUS_SERVICESTATE";
    public static final String BUNDLE_CMKEY_STRING_BONDSTATE = "BUNDLE_CMKEY_STRING_BONDSTATE";
    public static final String BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE = "BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE";
    public static final String BUNDLE_CMKEY_BUNDLE_REMOVEDELAYMESSAGE = "BUNDLE_CMKEY_BUNDLE_REMOVEDELAYMESSAGE";
    public static final String BUNDLE_CMKEY_BUNDLELIST_WEARABLEDEVICELIST = "BUNDLE_CMKEY_BUNDLELIST_WEARABLEDEVICELIST";
    /**
     * An error code can travel as an int or as a string under two separate keys; a reader must
     * query the key the sender used.
     */
    public static final String BUNDLE_CMKEY_INT_ERRORCODE = "BUNDLE_CMKEY_INT_ERRORCODE";
    public static final String BUNDLE_CMKEY_STRING_ERRORCODE = "BUNDLE_CMKEY_STRING_ERRORCODE";
    public static final String BUNDLE_CMKEY_STRING_ERRORTYPE = "BUNDLE_CMKEY_STRING_ERRORTYPE";
    public static final String BUNDLE_CMKEY_STRING_CONNECTIONSTATE = "BUNDLE_CMKEY_STRING_CONNECTIONSTATE";
    public static final String BUNDLE_CMKEY_STRING_CM_STATE = "BUNDLE_CMKEY_STRING_CM_STATE";
    public static final String BUNDLE_CMKEY_STRING_LINKFEATURE = "BUNDLE_CMKEY_STRING_LINKFEATURE";

    public static final String BUNDLE_CMKEY_STRINGLIST_SERVICETYPELIST = "BUNDLE_CMKEY_STRINGLIST_SERVICETYPELIST";
    public static final String BUNDLE_CMKEY_STRING_SAACCESSORY_ERROR_REASON = "BUNDLE_CMKEY_STRING_SAACCESSORY_ERROR_REASON";
    public static final String BUNDLE_CMKEY_STRING_SAACCESSORY_DISCONNECT_REASON = "BUNDLE_CMKEY_STRING_SAACCESSORY_DISCONNECT_REASON";
    public static final String BUNDLE_CMKEY_INT_BLUETOOTHADAPTER_STATE = "BUNDLE_CMKEY_INT_BLUETOOTHADAPTER_STATE";
    public static final String BUNDLE_CMKEY_STRING_CALLER = "BUNDLE_CMKEY_STRING_CALLER";

    public static final String BUNDLE_CMKEY_INT_SCS_SETACCOUNT_RESULT = "BUNDLE_CMKEY_INT_SCS_SETACCOUNT_RESULT";

    public static final String BUNDLE_CMKEY_BOOLEAN_IS_ACMODE = "BUNDLE_CMKEY_BOOLEAN_IS_ACMODE";

    public static final String BUNDLE_CMKEY_BOOLEAN_IS_AUTOSWITCH = "BUNDLE_CMKEY_BOOLEAN_IS_AUTOSWITCH";

    public static final String  BUNDLE_CMKEY_STRING_WIFIP2P_MAC_ADDRESS = "BUNDLE_CMKEY_STRING_WIFIP2P_MAC_ADDRESS";

    /**
     * The keys below drop the BUNDLE_ prefix but still mark their value type (STRING, BOOL, INT)
     * in the name.
     */
    public static final String RECONNECTION_STRING_STEP = "RECONNECTION_STRING_STEP";
    public static final String AUTO_CONNECTION_STRING_STEP = "AUTO_CONNECTION_STRING_STEP";
    public static final String AUTO_CONNECTION_BOOL_CHANGE_AC_HANDLER = "AUTO_CONNECTION_BOOL_CHANGE_AC_HANDLER";
    public static final String AUTO_CONNECTION_INT_MONITOR_RSSI = "AUTO_CONNECTION_INT_MONITOR_RSSI";
    public static final String AUTO_CONNECTION_INT_GATT_STATE = "AUTO_CONNECTION_INT_GATT_STATE";
    public static final String AUTO_CONNECTION_INT_GATT_NEWSTATE = "AUTO_CONNECTION_INT_GATT_NEWSTATE";


}
