/*
 * Builds and reads the JSON messages exchanged with a paired device, driven by the HMMessage table
 * at the bottom, where each constant holds a wire id and an ordered list of "Type name" parameter
 * specs. toJSON and toJSONForGeneral walk a constant's specs in order, always writing the id under
 * msgId, then using the name half of each spec as a key for the caller's argument at the same
 * position. fromJSON(HMMessage, JSONObject, String) goes the other way, using the type half of the
 * matching spec to pick a typed org.json getter, while the other fromJSON overloads return raw
 * values by key. getMsgId and isGeneralMessage let a receiver read the id first and decide whether
 * the payload is a wrapped message whose data field holds a second JSON message as a string.
 */
package com.samsung.android.hostmanager.jsonmodel;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
    /**
     * Log tag shared by every error and debug line in this class; it is the simple class name.
     */
    private static final String TAG = JSONUtil.class.getSimpleName();
    /**
     * Index of the type word in a spec split on a space: "long t1" splits to ["long", "t1"], so
     * index 0 gives "long".
     */
    private final static int MESSAGE_PARAM_TYPE = 0;
    /**
     * Index of the key word in the same split, so "long t1" gives "t1"; a spec with no space has
     * no index 1 and would throw ArrayIndexOutOfBoundsException in every method that splits it.
     */
    private final static int MESSAGE_PARAM_NAME = 1;
    /**
     * Key under which every built message stores its HMMessage id; getMsgId reads the same key, so
     * both sides depend on this one spelling.
     */
    public static final String MSG_ID = "msgId";
    /**
     * Key of the outer field in toJSONForGeneral that holds the inner message as a JSON string; it
     * is the same word as the "String data" spec of the four delivery constants, so the typed
     * reader fetches it with getString.
     */
    public static final String MSG_DATA = "data";
    public static final String MSG_JSON_ARRAY_DATA = "json_array_data";
    /** General message */
    public static final String MSG_FROM = "from";
    /**
     * Receiver key that toJSONForGeneral adds when a peer is given; it matches the "String to"
     * spec of MGR_APP_MESSAGE_DELIVERY_RES, just as the "from" key above matches the "String from"
     * spec of MGR_APP_MESSAGE_DELIVERY_REQ.
     */
    public static final String MSG_TO = "to";

    /**
     * Reads the id of an already parsed message; a missing msgId key makes getString throw
     * JSONException, which is printed and leaves the initial value in place, so the result is
     * never null.
     */
    public static String getMsgId(JSONObject jobj) {
        String msgId = "";

        try {
            msgId = jobj.getString(MSG_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msgId;
    }

    /**
     * Same lookup for raw text: the string is parsed first, so malformed JSON and a missing msgId
     * both land in the one catch and return the initial value. Each call parses the whole message,
     * so a caller that also needs other fields can parse once and use the JSONObject overload
     * instead.
     */
    public static String getMsgId(String msg) {
        String msgId = "";

        try {
            JSONObject jobj = new JSONObject(msg);
            msgId = jobj.getString(MSG_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msgId;
    }

    /**
     * True only for the four delivery ids, which mark a message whose data field wraps another
     * message. TextUtils.equals treats a null against a non-null as different, and every id in the
     * table is a non-null literal, so a null msgId returns false. Example:
     * "mgr_host_message_delivery_res" returns true, "mgr_time_req" returns false.
     */
    public static boolean isGeneralMessage(String msgId) {
        return (TextUtils.equals(msgId, HMMessage.MGR_APP_MESSAGE_DELIVERY_REQ.getMsgId()) ||
                TextUtils.equals(msgId, HMMessage.MGR_APP_MESSAGE_DELIVERY_RES.getMsgId()) ||
                TextUtils.equals(msgId, HMMessage.MGR_HOST_MESSAGE_DELIVERY_REQ.getMsgId()) ||
                TextUtils.equals(msgId, HMMessage.MGR_HOST_MESSAGE_DELIVERY_RES.getMsgId()));
    }

    /**
     * Builds a flat message for msg: msgId first, then one key per spec, pairing spec i with
     * param[i] by position. Example: MGR_HOST_STATUS_REQ with ("dev1", "full") yields
     * {"msgId":"mgr_host_status_req","deviceid":"dev1","type":"full"}. Values are stored as given
     * and the spec's type word is not checked here, so an Integer passed where the spec says
     * String still appears as a number in the JSON.
     */
    public static JSONObject toJSON(HMMessage msg, Object... param) {


        // A null msg fails this assert with junit's AssertionFailedError, an Error that the
        // JSONException catch below does not take, so it leaves the method.
        Assert.assertNotNull(msg);

        // The spec array belongs to the enum constant and is only read here.
        String[] parameter = msg.getParams();
        JSONObject jsonObject = new JSONObject();

        try {
            // The number of arguments must equal the number of specs: MGR_HOST_STATUS_REQ has two
            // specs, so three arguments fail here, and the failure escapes because it is an Error.
            // A constant with no specs, such as MGR_NEWS_RES, takes no arguments and yields only
            // the msgId key.
            Assert.assertEquals("Parameter length is not correct", parameter.length, param.length);
            jsonObject.put(MSG_ID, msg.getMsgId());
            for (int i = 0; i < parameter.length; i++) {
                // Only the name half becomes the key, split on a single space, so "boolean
                // S-Voice" gives the key "S-Voice" with its punctuation kept.
                String name = (parameter[i].split(" "))[MESSAGE_PARAM_NAME];
                // org.json's put with a null value removes the key instead of storing it, so a
                // null argument leaves that field out and a later typed read of it returns null. A
                // NaN or infinite Double makes put throw JSONException, which ends the loop early.
                jsonObject.put(name, param[i]);
            }
        } catch (JSONException e) {
            // The partly filled object is still returned, holding msgId and whatever keys were
            // stored before the failing one.
            Log.e(TAG, "Exception at prepareJSON [" + msg.getMsgId() + "]");
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Wraps one message inside another: msg supplies only the outer id, and data_msg with the
     * arguments builds the inner message, stored as a string rather than a nested object. Example:
     * outer MGR_APP_MESSAGE_DELIVERY_RES, inner MGR_WATCH_BATTERY_RES with ("dev1", 80) and peer
     * "p" give
     * {"msgId":"mgr_app_message_delivery_res","to":"p","data":"{\"msgId\":\"mgr_watchBattery_res\",\"deviceid\":\"dev1\",\"battery_level\":80}"}.
     * The outer constant's own specs are never consulted.
     */
    public static JSONObject toJSONForGeneral(HMMessage msg, HMMessage data_msg, String peerDevice, Object... param) {
        // Both constants must be non-null; a failed assert is an Error and is not caught below.
        Assert.assertNotNull(msg);
        Assert.assertNotNull(data_msg);

        // The argument count is checked against the inner constant's specs, not the outer one's.
        String[] parameter = data_msg.getParams();
        JSONObject jsonObject = new JSONObject();
        JSONObject data_json = new JSONObject();

        try {
            Assert.assertEquals("Parameter length is not correct", parameter.length, param.length);

            // outer general message: its id and the optional receiver
            jsonObject.put(MSG_ID, msg.getMsgId());
            // A null peer leaves the key out entirely rather than storing a JSON null.
            if (peerDevice != null) {
                jsonObject.put(MSG_TO, peerDevice);
            }

            // actual message, carried as a string in the data field
            data_json.put(MSG_ID, data_msg.getMsgId());
            // Same key derivation as toJSON: spec i of the inner constant names the key for
            // param[i].
            for (int i = 0; i < parameter.length; i++) {
                String name = (parameter[i].split(" "))[MESSAGE_PARAM_NAME];
                data_json.put(name, param[i]);
            }
            // Serialising with toString makes data a plain JSON string, so a receiver reads it
            // with the String overloads, for instance getMsgId(String) on the data value to learn
            // the inner id, or fromJSON(HMMessage, String, String) for typed fields. This put
            // comes last, so a JSONException in the loop above leaves the outer object without any
            // data key.
            jsonObject.put(MSG_DATA, data_json.toString());
        } catch (JSONException e) {
            // The log names the inner id, and the object is returned as built so far.
            Log.e(TAG, "Exception at prepareJSON [" + data_msg.getMsgId() + "]");
            e.printStackTrace();
        }
        // Logs the whole outer message only when CommonUtils.DEBUGGABLE() returns true; the
        // concatenation calls the object's toString.
        if (CommonUtils.DEBUGGABLE()) Log.d(TAG, "toJSONForGeneral() returns : " + jsonObject);
        return jsonObject;
    }

    /**
     * Untyped read by key from a parsed object: the value comes back as org.json stores it, such
     * as String, Integer, Boolean or JSONArray, and a missing key returns null. No spec is
     * consulted, so this works for any key, including ones no HMMessage lists, and callers must
     * check for null and cast.
     */
    public static Object fromJSON(JSONObject jsonData, String name) {
        Object result = null;
        try {
            // The asserts sit inside the try but throw AssertionFailedError, which the catch does
            // not take, so a null argument ends the call with that Error.
            Assert.assertNotNull(jsonData);
            Assert.assertNotNull(name);

            // Checking has first means absence gives null rather than the JSONException that get
            // throws for a missing key.
            if (jsonData.has(name)) {
                return jsonData.get(name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // Reached when the key is absent; result still holds its initial null.
        return result;
    }

    /**
     * Same untyped lookup on raw text; each call parses the whole string, so reading several keys
     * this way repeats the parse. Malformed text is caught and gives null, the same result as a
     * missing key, so the return value alone cannot tell the two apart.
     */
    public static Object fromJSON(String jsonData, String name) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            Assert.assertNotNull(jsonObject);
            // A null name fails here with an Error that the catch does not take.
            Assert.assertNotNull(name);
            if (jsonObject.has(name)) {
                return  jsonObject.get(name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Typed read from raw text: parses jsonData and hands the object to the spec-driven overload
     * below, so the result is typed by msg's spec for name. Only a parse failure is caught here;
     * the log then shows msg's id when msg is non-null and an empty id otherwise, and the result
     * stays null.
     */
    public static Object fromJSON(@Nullable HMMessage msg, String jsonData, String name) {
        Object result = null;
        try {
            result = fromJSON(msg, new JSONObject(jsonData), name);
        } catch (JSONException e) {
            e.printStackTrace();
            String msgID = "";
            if (msg != null) {
                msgID = msg.getMsgId();
            }
            Log.e(TAG, "Json [" + msgID + "] does not have [" + name + "] inside [" + jsonData + "]");
        }
        return result;
    }

    /**
     * Spec-driven typed read: finds the first spec of msg whose name half equals name and calls
     * the org.json getter for its type half, so "int battery_level" gives getInt and an Integer,
     * and "long t1" gives getLong and a Long. Example: MGR_WATCH_BATTERY_RES with
     * {"msgId":"mgr_watchBattery_res","deviceid":"dev1","battery_level":80} and name
     * "battery_level" returns 80 as an Integer. The return type is Object, so callers cast to the
     * boxed type matching the spec.
     */
    public static Object fromJSON(HMMessage msg, JSONObject json, String name) {
        Object result = null;
        try {

            Assert.assertNotNull(msg);
            Assert.assertNotNull(json);
            Assert.assertNotNull(name);

            // Linear scan over the specs; the first spec whose name matches decides the type, and
            // a name listed in no spec leaves result null and falls through to the log at the end.
            String[] parameter = msg.getParams();
            for (int i = 0; i < parameter.length; i++) {
                String hmMessageParam[] = parameter[i].split(" ");
                String param_name = hmMessageParam[MESSAGE_PARAM_NAME];
                // Names are compared with equals, so the match is case-sensitive: "deviceid" does
                // not match a spec named "deviceId".
                if (param_name.equals(name)) {
                    String param_type = hmMessageParam[MESSAGE_PARAM_TYPE];
                    // Type words are compared case-sensitively too, so only the six exact
                    // spellings String, int, boolean, long, double and JSONArray reach a getter.
                    if (param_type.equals("String")) {
                        // The typed getters throw JSONException when the key is missing or the
                        // value cannot be converted, and that exception lands in the catch below
                        // with result still null. Android's getters do coerce where they can, so a
                        // stored "80" read under an int spec comes back as 80.
                        result = json.getString(name);
                        break;
                    } else if (param_type.equals("int")) {
                        result = json.getInt(name);
                        break;
                    } else if (param_type.equals("boolean")) {
                        result = json.getBoolean(name);
                        break;
                    } else if (param_type.equals("long")) {
                        result = json.getLong(name);
                        break;
                    } else if (param_type.equals("double")) {
                        result = json.getDouble(name);
                        break;
                    } else if (param_type.equals("JSONArray")) {
                        result = json.getJSONArray(name);
                        break;
                    } else {
                        // Any other type word, such as the JSONObject spec of
                        // MGR_APP_NEW_USER_AGREEMENT_REQ, is not read: the error is logged and
                        // null returned at once, skipping the trailing log. The raw
                        // fromJSON(JSONObject, String) overload can still fetch such a value.
                        Log.e(TAG, "Json [" + msg.getMsgId() + "] does not have [" + name + "]");
                        return result;
                    }
                }
            }
        } catch (JSONException e) {
            // The catch reports the failing message id; the check below then logs a second line
            // for the same miss.
            Log.e(TAG, "Exception at fromJSON [" + msg.getMsgId() + "]");
            e.printStackTrace();
        }
        // Null here means either no spec had that name or the getter threw; an unsupported type
        // word has already returned above.
        if (result == null)
            Log.e(TAG, "Json [" + msg.getMsgId() + "] does not have [" + name + "]");
        return result;
    }

    /**
     * Copies the strings into a new JSONArray in the same order; an empty input gives an empty
     * array, and for non-null strings the result turns back into an equal array through
     * getStringArray below.
     */
    public static JSONArray getJSONArray(String[] str) {
        JSONArray jsonArray = new JSONArray();
        for (String aStr : str) {
            jsonArray.put(aStr);
        }
        return jsonArray;
    }

    /**
     * Inverse of getJSONArray: a null array returns null, otherwise the result has exactly
     * jsonArray.length() slots. Each element is cast to String, so every element must already be a
     * string; a number such as 5 fails the cast with ClassCastException, which is not caught. If
     * get throws JSONException the loop stops and the remaining slots stay null.
     */
    public static String[] getStringArray(JSONArray jsonArray) {
        String[] strings = null;
        if (jsonArray == null)
            return null;

        // The array is sized before the loop, so even a partial failure returns a full-length
        // array.
        strings = new String[jsonArray.length()];
        try {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                strings[i] = (String) jsonArray.get(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strings;
    }

    /**
     * Table of message kinds: each constant pairs the id sent under msgId with its ordered "Type
     * name" specs, and that order is the order toJSON expects its arguments in. Ids are not
     * unique: the four lock-device constants all send "mgr_lock_device_req" and the three
     * agreement request constants share "mgr_app_user_agreement_req", so the id on the wire does
     * not pick a constant by itself, and a reader has to choose the constant whose specs match the
     * fields it expects before calling the typed fromJSON.
     */
    public enum HMMessage {
        /**
         * Three String specs, so toJSON(MGR_WEARABLE_STATUS_REQ, a, b, c) stores a under deviceid,
         * b under type and c under timestamp.
         */
        MGR_WEARABLE_STATUS_REQ("mgr_wearable_status_req", "String deviceid", "String type", "String timestamp"),
        MGR_WEARABLE_STATUS_RES("mgr_wearable_status_res", "String deviceid", "String data", "String type"),
        MGR_HOST_STATUS_REQ("mgr_host_status_req", "String deviceid", "String type"),
        MGR_HOST_STATUS_RES("mgr_host_status_res", "String deviceid", "String data", "String type", "String preinstalled"),
        /**
         * Mixes types: dp_lastapp is read back with getInt while the other five fields use
         * getString.
         */
        MGR_WATCH_INFO_REQ("mgr_watch_info_req", "String deviceid", "String btMac", "String hmVer", "int dp_lastapp", "String locale", "String fbe_mode"),
        /**
         * One of the longest spec lists: toJSON for it needs every argument in exactly this order,
         * esimProfileList is read back as a JSONArray, and the boolean specs come back as Boolean
         * objects.
         */
        MGR_WATCH_INFO_RES("mgr_watch_info_res", "String deviceid", "String model_number", "String android_version",
                "String software_version", "String bt_mac_address", "String model_name", "String sales_code", "boolean is_initialed_watch", "String watchface",
                "String default_pd_classname", "String default_clock_pkgname", "String serial", "String peer_id", "String default_font_familyname", "String default_ime_classname", "boolean isReactivationlocked", "String accountReactivationlock",
                "boolean sim_attached", "boolean esim_activation", "int profile_count", "String eID", "JSONArray esimProfileList", "String imei",
                "int sync_required", "int device_contact_count", "int standalone_mode", "int battery_level") ,
        MGR_APPINFO_LIST_REQ("mgr_appinfo_list_req", "String deviceid", "String locale"),
        MGR_FORCE_APPINFO_LIST_REQ("mgr_force_appinfo_list_req", "String deviceid", "String locale"),
        /**
         * The count check cannot catch order mistakes: swapping two String arguments here still
         * passes and stores each value under the other's key.
         */
        MGR_SYNC_INIT_SETTING_REQ("mgr_sync_init_setting_req", "String deviceid",
                "String timezone", "String dateformat", "String date1224", "String datetime", "int autotimesync",
                "boolean isfrominitial", "String locale", "String tablet", "String datetimeepoch", "String safety",
                "String safety_cam", "String safety_voice", "String safety_declared", "String incomingCall", "String usingCamera", "int safetyVersion", "boolean dualModel",
                "String PhoneTypeSim1", "String PhoneTypeSim2", "String PhoneNumberSim1", "String PhoneNumberSim2",
                "int LastCallForwardingAction", "int LastCallForwardingActionSim2", "String hostcftype", "String showautocfd", "String isautocallforward", "boolean callfwduseragreement", "String gmt",
                "String editPhoneNumberSIM1", "String editPhoneNumberSIM2", "boolean screenOnOff", "boolean gestureDetail", "String smartreply",
                "boolean isRoaming","boolean show_noti_while_wearing_gear","int safety_delay","String safety_silent_call","String safety_silent_call_name",
                "String safety_silent_call_number","String hometimezone"),
        /**
         * The int specs such as noti_onoff come back as Integer from the typed reader, so a caller
         * casting them to Boolean would fail.
         */
        MGR_SYNC_INIT_SETTING_RES("mgr_sync_init_setting_res", "String deviceid", "boolean sim_attached",
                "int noti_onoff", "int wakeup", "int smart", "String powerkeydoublepressing", "String idle_clock", "String orderType",
                "String incomingcall", "String usingcamera", "String idle_font_familyname", "String shakeGesture", "String palmOver",
                "String swipeCapture", "int mobile_network", "int LastCallForwardingAction", "boolean callfwduseragreement", "int wear_onoff",
                "boolean numbersync_feature", "boolean numbersync_onoff",
                "boolean numbersync_registered", "boolean modem_state", "boolean noti_indicator", "int ups_status", "int call_service_enable",
                "boolean isSortByRecentsEnabled", "boolean isWatchSortByRecentsEnabled"),

        MGR_WEARABLE_READY_FOR_RESTORE_REQ("mgr_wearable_ready_for_restore_req", "String deviceid"),
        MGR_WEARABLE_READY_FOR_RESTORE_RES("mgr_wearable_ready_for_restore_res", "String deviceid"),
        /**
         * Two JSONArray specs; getJSONArray in this class builds such arrays from String[] and
         * getStringArray turns them back.
         */
        MGR_NS_PRIMARY_CONTACTLIST_REQ("mgr_ns_primary_contactlist_req", "String deviceid", "JSONArray pri_contact_list", "JSONArray pri_contact_name"),
        MGR_NS_PRIMARY_CONTACTLIST_RES("mgr_ns_primary_contactlist_res", "String deviceid", "JSONArray pri_contact_list"),

        MGR_WAPPSLIST_REQ("mgr_wappslist_req", "String deviceid"),
        /**
         * Keys are taken verbatim from the specs, so a reader asks for settinganmearray exactly as
         * written here.
         */
        MGR_WAPPSLIST_RES("mgr_wappslist_res", "String clocklist", "String wapplistname",
                "JSONArray settinganmearray", "JSONArray settingdataarray", "JSONArray imagenamearray", "JSONArray imagedataarray",
                "String appsxml", "String appsimagename", "String appsimagedata"),
        MGR_UPDATE_CHECKLIST_IND("mgr_update_checklist_ind", "String clocklist", "String wapplist", "String fontlist"),
        MGR_APPS_ORDER_REQ("mgr_apps_order_req", "String deviceid"),
        MGR_APPS_ORDER_RES("mgr_apps_order_res", "String deviceid", "String data"),
        MGR_HIDE_APPS_RES("mgr_hide_apps_res", "String data"),
        MGR_SETTING_APPS_ORDER_TYPE_REQ("mgr_setting_apps_order_type_req", "boolean isSortByRecentsEnabled"),
        MGR_WIDGETS_ORDER_REQ("mgr_widgets_order_req", "String deviceid"),
        MGR_WIDGETS_ORDER_RES("mgr_widgets_order_res", "String data"),
        /**
         * Only the id string goes on the wire, never the constant name, so the receiver matches on
         * "mgr_widget_install_req".
         */
        MGR_WIDGETS_INSTALL_REQ("mgr_widget_install_req", "int widgetCount", "JSONArray widgetInfo"),

        MGR_APPS_INFO_REQ("mgr_apps_info_req", "String deviceid", "String locale"),
        MGR_APPS_INFO_RES("mgr_apps_info_res", "String clocklist", "String wapplist", "String fontlist", "String imelist", "String widgetlist",
                "JSONArray settingnamearray", "JSONArray settingdataarray", "JSONArray resultnamearray", "JSONArray resultdataarray"),


        MGR_APPS_ICON_REQ("mgr_apps_icon_req", "String deviceid", "String sync"),
        MGR_APPS_ICON_RES("mgr_apps_icon_res", "JSONArray imagenamearray", "JSONArray imagedataarray"),


        MGR_CALLFORWARDING_SET_PRIMARY_REQ("mgr_callforwarding_set_primary_req", "String tshare_cfd_state", "String deviceid"),
        MGR_CALLFORWARDING_SET_PRIMARY_RES("mgr_callforwarding_set_primary_res", "String result", "String tshare_cfd_state", "String deviceid"),

        /**
         * forward_state and selected_sim are int specs among Strings; the typed reader uses getInt
         * for them and returns Integer objects.
         */
        MGR_SETTING_CALL_FORWARDING_REQ("mgr_setting_call_forward_req", "String deviceid", "int forward_state", "String phone_number", "int selected_sim", "String type"),
        MGR_SETTING_CALL_FORWARDING_RES("mgr_setting_call_forward_res", "String deviceid", "int result", "int result_sim2", "int forward_state", "String time", "int LastCallForwardingAction", "int LastCallForwardingActionSim2", "int reason"),

        MGR_WEARABLE_CALLFORWARDING_INFO_REQ("mgr_wearable_callforwarding_info_req", "String wearableMcc", "String wearableMnc", "String simChanged"),
        MGR_WEARABLE_CALLFORWARDING_INFO_RES("mgr_wearable_callforwarding_info_res", "String deviceid", "boolean cfwdSupport", "String cfwdType", "String cfwdOption", "String cfwdSetNum", "String cfwdDisableNum"),

        MGR_SETTING_CALL_FORWARDING_STATUS_REQ("mgr_setting_call_forward_status_req", "String deviceid"),
        MGR_SETTING_CALL_FORWARDING_STATUS_RES("mgr_setting_call_forward_status_res", "String deviceid", "int result", "int result_sim2", "String phone_number", "int LastCallForwardingAction", "int LastCallForwardingActionSim2"),

        MGR_SETTINGS_FWD_PHONETOGEAR_REQ("mgr_setting_fwd_phonetogear_req", "String deviceid", "String fwdphonetogear"),
        MGR_SETTINGS_FWD_PHONETOGEAR_RES("mgr_setting_fwd_phonetogear_res", "String deviceid"),

        MGR_SETTING_CFWD_MULTISIM_REQ("mgr_setting_cfwd_multisim_req", "String deviceid", "boolean isMultiSim", "int MultiSimCategory"),
        MGR_SETTING_AUTO_CALL_FORWARD_REQ("mgr_setting_auto_call_forward_req", "String deviceid", "String isautocallforward"),
        MGR_SETTING_AUTO_CALL_FORWARD_RES("mgr_setting_auto_call_forward_res", "String deviceid"),
        MGR_SETTING_CALLFWD_USER_AGREEMENT_REQ("mgr_auto_callfwd_user_agreement_req", "String deviceid", "String result"),
        MGR_SETTING_CALLFWD_USER_AGREEMENT_RES("mgr_auto_callfwd_user_agreement_res", "String deviceid"),

        MGR_WEARABLE_NUMBER_RES("mgr_wearable_number_res", "String deviceid", "String wearableNumber"),
        MGR_UPDATE_SIM_INFO_REQ("mgr_update_sim_info_req", "String deviceid", "String PhoneTypeSim1", "String PhoneTypeSim2", "String PhoneNumberSim1", "String PhoneNumberSim2", "boolean dualModel", "boolean isMultiSim"),
        MGR_UPDATE_SIM_INFO_RES("mgr_update_sim_info_res", "String deviceid", "String result", "int reason"),
        MGR_HANDLE_FACTORY_RESET_REQ("mgr_factory_reset_device_req", "String deviceid"),
        MGR_RESET_DEVICE_RES("mgr_factory_reset_device_res", "String deviceid"),
        MGR_LOCK_DEVICE_REQ_CONTACT_INFO("mgr_lock_device_req", "String deviceid", "String type", "String ownerInfo"),
        /**
         * Four constants share this id and differ only in their specs, so the argument count must
         * match the variant chosen: three arguments after the constant for
         * MGR_LOCK_DEVICE_REQ_CONTACT_INFO, four for this one.
         */
        MGR_LOCK_DEVICE_REQ_CONTACT_INFO_AND_PIN("mgr_lock_device_req", "String deviceid", "String type", "String ownerInfo", "String hash"),
        MGR_LOCK_DEVICE_REQ("mgr_lock_device_req", "String deviceid", "String type"),
        MGR_LOCK_DEVICE_REQ_WITH_PIN("mgr_lock_device_req", "String deviceid", "String type", "String hash"),
        MGR_LOCK_DEVICE_RES("mgr_lock_device_res", "String deviceid", "String result"),
        MGR_LOCK_RANDOM_REQ("mgr_lockRandom_req", "String deviceid"),
        MGR_LOCK_RANDOM_RES("mgr_lockRandom_res", "String deviceid", "String random"),

        MGR_SETTING_MOBILE_NETWORK_STATE_REQ("mgr_setting_mobile_network_state_req", "String deviceid", "int mobile_network"),
        MGR_SETTING_MOBILE_NETWORK_STATE_RES("mgr_setting_mobile_network_state_res", "String deviceid"),

        /**
         * Keys with punctuation such as "S-Voice" and "FMD&FMG" are legal JSON keys and are stored
         * and read verbatim.
         */
        MGR_APP_USER_AGREEMENT_REQ("mgr_app_user_agreement_req", "String deviceid", "boolean S-Voice", "boolean FMD&FMG", "boolean ErrorLog"),
        MGR_APP_NEW_USER_AGREEMENT_REQ("mgr_app_user_agreement_req", "String deviceid", "JSONObject data"),
        MGR_APP_USER_AGREEMENT_FMDFMG_REQ("mgr_app_user_agreement_req", "String deviceid", "boolean FMD&FMG"),
        MGR_APP_USER_AGREEMENT_RES("mgr_app_user_agreement_res", "String deviceid"),

        MGR_SHOW_ON_DEVICE_REQ("mgr_show_on_device_req", "String deviceid", "String data"),
        MGR_SHOW_ON_DEVICE_RES("mgr_show_on_device_res", "String deviceid", "String data", "String result", "String reason"),

        MGR_TTS_SETTING_SHOW_ON_DEVICE_REQ("mgr_tts_show_on_device_req", "String deviceid"),
        MGR_TTS_SETTING_SHOW_ON_DEVICE_RES("mgr_tts_show_on_device_res", "String deviceid", "String result"),

        /**
         * The only spec is an int, so this message carries no deviceid key at all.
         */
        MGR_LOCATION_SET_REQ("mgr_location_set_req", "int state"),
        MGR_LOCATION_SET_RES("mgr_location_set_res", "String deviceid", "String result"),

        MGR_WEARABLE_LOCATION_REQ("mgr_wearable_location_req", "String deviceid", "String reason"),
        MGR_WEARABLE_LOCATION_RES("mgr_wearable_location_res", "String result", "String latitude", "String longitude", "String time"),
        MGR_FIND_MY_WATCH_ACTIVITY_START_ALERT_RES("mgr-startactivityalert-res", "String result", "int reason"),
        MGR_SCREENLOCK_RSP("mgr_screenlock-rsp", "String result"),

        MGR_FIND_MY_WATCH_STOP_ALERT_REQ("mgr-stopalert-rsq", "int reason", "String deviceid"),
        MGR_FIND_MY_WATCH_START_ALERT_REQ("mgr-startalert-rsq", "String alertTime", "String callstate", "String deviceid"),
        MGR_FIND_MY_WATCH_START_ALERT_RES("mgr-startalert-res", "String callstate"),

        MGR_SETTING_SMARTREPLY_REQ("mgr_setting_smartreply_req", "String deviceid", "String value"),

        MGR_SMARTRELAY_REQ("mgr-smartrelay-req", "String value", "String deviceid"),
        MGR_SMARTRELAY_RES("mgr-smartrelay-res", "String deviceid", "String result", "int reason"),

        MGR_NEWS_REQ("mgr-news-req", "int status"),
        /**
         * A constant with no specs serialises to just {"msgId": id} and toJSON must be called with
         * no extra arguments.
         */
        MGR_NEWS_RES("mgr-news-res"),
        MGR_WEATHER_RES("mgr-weather-res"),
        MGR_NOTI_SCREEN_ONOFF_REQ("mgr_noti_screen_onoff_req", "String deviceid", "int value"),
        MGR_NOTI_SCREEN_ONOFF_RES("mgr_noti_screen_onoff_res", "String deviceid"),
        MGR_NOTI_DETAIL_GESTURE_REQ("mgr_noti_detail_gesture_req", "String deviceid", "int value"),
        MGR_NOTI_DETAIL_GESTURE_RES("mgr_noti_detail_gesture_res", "String deviceid"),
        MGR_NOTI_INDICATION_REQ("mgr_noti_indicator_req","String deviceid", "boolean state"),
        MGR_NOTI_INDICATION_RES("mgr_noti_indicator_res", "String deviceid", "boolean result"),
        MGR_NOTI_ONOFF_REQ("mgr_noti_onoff_req", "String deviceid", "int value"),
        MGR_NOTI_ONOFF_RES("mgr_noti_onoff_res", "String deviceid"),

        MGR_NOTI_MARKEDAPP_LIST("mgr_noti_markedapp_list", "String deviceid", "String packagelist"),
        MGR_NOTI_MARKEDAPP_STATUS("mgr_noti_markedapp_status", "String deviceid", "String applabel", "boolean state"),
        MGR_ONLY_SYNC_DATE_TIME_REQ("mgr_only_sync_date_time_req", "String deviceid", "String datetime", "String datetimeepoch"),
        MGR_ONLY_SYNC_LOCALE_REQ("mgr_only_sync_locale_req", "String deviceid", "String data"),
        MGR_AUTO_SYNC_DATE_TIME_REQ("mgr_auto_sync_date_time", "String deviceid", "String data"),

        MGR_TIME_REQ("mgr_time_req", "String deviceid", "long t1"),
        /**
         * Five long specs after deviceid: each comes back as a Long, and getLong also accepts a
         * value that was stored as an int.
         */
        MGR_TIME_RES("mgr_time_res", "String deviceid", "long t1", "long t2", "long t3", "long ntp_t2", "long ntp_t3"),

        MGR_SYSTEMTIME_REQ("mgr_systemtime_req", "String deviceid", "long t1"),
        MGR_SYSTEMTIME_RES("mgr_systemtime_res", "String deviceid", "long t1", "long t2", "long t3"),

        MGR_UPDATE_APPINFO_AFTER_SYNC_LOCALE_REQ("mgr_update_appinfo_after_sync_locale_req", "String deviceid",
                "JSONArray appinfolist", "JSONArray settingfilenamearray", "JSONArray settingfiledataarray", "String appsxml"),
        MGR_UPDATE_APPINFO_AFTER_SYNC_LOCALE_RES("mgr_update_appinfo_after_sync_locale_res", "String deviceid", "String locale"),
        MGR_SETUPWIZARD_EULA_FINISHED_RES("mgr_setupwizard_eula_finished_res", "String deviceid", "int isOld"),
        MGR_SYNC_TIME_1224_REQ("mgr_sync_time_1224_time", "String deviceid", "String data"),
        MSG_INITIAL_DONE("mgr_initial_done", "String deviceid"),

        MSG_RESTORE_START("mgr_restore_start", "String deviceid"),
        MGR_SYNC_TIME_ZONE_REQ("mgr_sync_time_zone_req", "String deviceid", "String data","String gmt","String hometimezone"),
        MSG_SEND_LOG("mgr_wearable_dumpfile_req", "String deviceid"),
        MGR_SEND_LOG_RES("mgr_wearable_dumpfile_res", "String filename", "String deviceid"),

        MGR_SAMSUNGMEMBERS_DUMPFILE_REQ("mgr_samsungmembers_dumpfile_req","String deviceid"),
        MGR_SAMSUNGMEMBERS_DUMPFILE_RES("mgr_samsungmembers_dumpfile_res","String filename","String returncode","int reason"),

        /**
         * Nine String specs in a fixed order; toJSON pairs them by position only, so the caller's
         * argument order is the only thing tying each value to its key.
         */
        MGR_SETTINGS_SAFETY_ONOFF_REQ("mgr_setting_safety_req", "String deviceid", "String safety", "String safety_cam", "String safety_voice",
                "String safety_location", "String safety_silent_call", "String safety_silent_call_number", "String safety_silent_call_appid", "String delay_timer"),
        MGR_SETTINGS_SAFETY_ONOFF_RES("mgr_setting_safety_res", "String deviceid"),
        MGR_SETTINGS_SAFETY_MESSAGE_REQ("mgr_setting_safety_message_req", "String deviceid","String cameraData","String voiceData"),
        MGR_SETTINGS_SAFETY_PARTNER_APP_INSTALL_REQ("mgr_setting_safety_partner_app_info_req", "String deviceid", "String app_name"),
        MGR_SETTINGS_SAFETY_PARTNER_APP_INSTALL_RES("mgr_setting_safety_partner_app_info_res", "String app_name", "String app_id", "int install", "int available"),
        MGR_FIRST_CONNECTION_RES("mgr_first_connection_res", "String deviceid", "boolean data"),
        MGR_SETTINGS_TIME_FORMAT_REQ("mgr_setting_time_format_req", "String deviceid", "String data"),
        MGR_SYNC_ALL_RES("mgr_sync_all_res", "String deviceid"),
        MGR_RESET_DEVICE_REQ("mgr_reset_device_req", "String deviceid"),
        MGR_SETUPWIZARD_EULA_FINISHED_REQ("mgr_setupwizard_eula_finished_req", "String deviceid", "int isOld", "String btMac"),
        MGR_CLOCKAPPS_LIST_SEND("mgr_clockapps_list_send","String deviceid", "String data"),
        MGR_WATCHAPPS_LIST_SEND("mgr_watchapps_list_send","String deviceid", "String data"),

        MGR_STATUS_EXCHANGE_DONE("mgr_status_exchange_done", "String deviceid", "String result", "String reason"),

        MGR_WATCH_GALLERY_ADD_REQ("mgr_watch_gallery_add_req", "String deviceid", "String clockname", "String filename", "String data"),
        MGR_WATCH_GALLERY_ADD_RES("mgr_watch_gallery_add_res", "String deviceid", "String result", "int reason"),

        /**
         * filename is a JSONArray here but a String in the add request above, so the same key is
         * read with different getters depending on the constant passed.
         */
        MGR_WATCH_GALLERY_DEL_REQ("mgr_watch_gallery_del_req", "String deviceid", "String clockname", "JSONArray filename"),
        MGR_WATCH_GALLERY_DEL_RES("mgr_watch_gallery_del_res", "String deviceid", "String result", "int reason"),

        MGR_WATCH_GALLERY_SYNC_REQ("mgr_watch_gallery_sync_req", "String deviceid", "String clockname", "JSONArray data"),
        MGR_WATCH_GALLERY_SYNC_RES("mgr_watch_gallery_sync_res", "String deviceid", "String clockname", "String result"),

        MGR_WATCH_GALLERY_IMG_SEND_REQ("mgr_watch_gallery_img_send_req", "String deviceid", "String clockname", "String filename"),
        MGR_WATCH_GALLERY_IMG_SEND_RES("mgr_watch_gallery_img_send_res", "String deviceid", "String clockname", "String filename", "String data", "String result", "int reason"),

        MGR_SETTING_VOICE_CONTROL_REQ("mgr_setting_voice_control_req", "String deviceid","String incomingCall","String usingCamera"),
        MGR_SETTING_VOICE_CONTROL_RES("mgr_setting_voice_control_res", "String deviceid"),

        MGR_3G_CONNECTION_SETTING_REQ("mgr_3g_connection_setting_req", "String deviceid",
                "boolean 3gConnectionEnabled",
                "String host_guid","String host_appid", "String host_email", "String host_AccessToken", "String host_cc", "String host_mcc", "String host_mnc", "String host_refresh_token", "String host_app_secret",
                "String wearable_guid", "String wearable_appid", "String wearable_email", "String wearable_AccessToken", "String wearable_cc", "String wearable_mcc",  "String wearable_refresh_token", "String wearable_app_secret", "String wearable_api_server_url", "String wearable_auth_server_url"),

        MGR_3G_CONNECTION_SETTING_RES("mgr_3g_connection_setting_res", "String deviceid", "String wearable_AccessToken"),

        MGR_GEAR_AUTHCODE_REQ("mgr_gear_authcode_req", "String deviceid"),
        MGR_GEAR_AUTHCODE_RES("mgr_gear_authcode_res", "String deviceid","String wearable_auth_code","String wearable_auth_server_url"),

        MGR_ACCOUNT_INFO_REQ("mgr_account_info_req", "String deviceid"),
        MGR_ACCOUNT_INFO_RES("mgr_account_info_res", "String result", "int errorcode", "String deviceid"),


        MGR_GENERIC_APPS_TOKEN_DELIVERY_REQ("mgr_generic_apps_token_deliver_req", "String deviceid","String cc","String access_token","String api_server_url",
                "String device_physical_address_text","String login_id", "String mcc", "String auth_server_url", "String user_id","String refresh_token","String app_id","String app_secret","String app_name"),
        MGR_SAFETY_DECLARED_STATUS_REQ("mgr_safety_declared_status_req", "String deviceid","int safety_declared"),

        MGR_SETTING_PALM_MOTION_REQ("mgr_setting_palm_motion_req", "String deviceid", "String palmOver", "String swipeCapture"),
        MGR_SETTING_PALM_MOTION_RES("mgr_setting_palm_motion_res", "String deviceid"),

        MGR_EULA_SCREEN_LAUNCHED_REQ("mgr_eula_screen_launched_req","String deviceid"),
        MGR_EULA_SCREEN_LAUNCHED_RES("mgr_eula_screen_launched_res","String deviceid"),

        MGR_WEARABLE_AUTO_PAIRING_REQ("mgr_wearable_auto_pairing_req", "String deviceid", "String deviceAddress", "String deviceName"),
        MGR_WEARABLE_AUTO_PAIRING_RES("mgr_wearable_auto_pairing_res", "String deviceid", "String result"),

        MGR_WEARABLE_DEVICE_STATUS_REQ("mgr_wearable_device_status_req", "String deviceid"),
        MGR_WEARABLE_DEVICE_STATUS_RES("mgr_wearable_device_status_res", "String deviceid", "String battery_level", "String charging_mode", "String lock_status", "String memory_remain", "String memory_total",
                "String external_memory_remain", "String external_memory_total", "String app_size", "String sys_size", "String image_size", "String video_size", "String audio_size", "String other_size", "String memory_used", "String cache_size"),

        MGR_WEARABLE_BATTERY_USAGE_REQ("mgr_battery_status_req", "String deviceid"),
        /**
         * apps is a JSONArray whose elements are whatever the sender put in; getStringArray works
         * on it only if every element is a string.
         */
        MGR_WEARABLE_BATTERY_USAGE_RES("mgr_battery_status_res", "String deviceid", "String batterylevel", "String chargingmode", "int remainingtime", "int usedtime", "String remainingtime_ups", "JSONArray apps"),

        MGR_WEARABLE_SMART_MANAGER_REQ("mgr_about_gear_battery_storage_ram_info_req", "String deviceid"),
        MGR_WEARABLE_SMART_MANAGER_RES("mgr_about_gear_battery_storage_ram_info_res", "String deviceid", "String battery_level", "int battery_charge", "int remaining_time",
                "String storage_total", "String storage_used", "String storage_remain", "int ram_total", "int ram_used", "int ram_remain"),

        MGR_WEARABLE_RAM_USAGE_REQ("mgr_ram_usage_info_req", "String deviceid"),
        MGR_WEARABLE_RAM_USAGE_RES("mgr_ram_usage_info_res", "String deviceid", "int ram_total", "int ram_reserved", "int ram_used", "int ram_remain", "JSONArray apps", "JSONArray services"),

        MGR_WEARABLE_CARD_BATTERY_REQ("mgr_battery_card_info_req", "String deviceid"),
        MGR_WEARABLE_CARD_BATTERY_RES("mgr_battery_card_info_res", "String deviceid","String battery_level", "int battery_charge", "int remaining_time"),

        MGR_WEARABLE_STORAGE_CAEAN_NOW_REQ("mgr_storage_clean_now_req", "String deviceid"),
        MGR_WEARABLE_STORAGE_CAEAN_NOW_RES("mgr_storage_clean_now_res", "String deviceid"),

        MGR_WEARABLE_RAM_CAEAN_NOW_REQ("mgr_ram_clean_now_req", "String deviceid", "JSONArray applist"),
        MGR_WEARABLE_RAM_CAEAN_NOW_RES("mgr_ram_clean_now_res", "String deviceid", "int cleaned"),

        MGR_WAPPS_LIST_REQ("mgr_wapps_list_req", "String deviceid", "String clocklist", "String wapplistname", "JSONArray settinganmearray",
                "JSONArray settingdataarray", "JSONArray imagenamearray", "JSONArray imagedataarray", "String appsxml",
                "String appsimagename", "String appsimagedata"),
        MGR_WAPPS_LIST_RES("mgr_wapps_list_res", "String deviceid", "String result", "String reason"),
        MGR_FONT_SET_REQ("mgr_font_set_req", "String deviceid", "String FamilyName"),
        MGR_UPS_MODE_IND("mgr_ups_mode_ind"),
        MGR_UPS_MODE_REQ("mgr_ups_mode_req","String deviceid", "String status"),
        MGR_UPS_MODE_RES("mgr_ups_mode_res", "String result", "String reason"),

        //modes message
        MGR_GPS_CHANGED_REQ("mgr_gps_changed_req", "String deviceid", "boolean gps"),
        MGR_GPS_CHANGED_RES("mgr_gps_changed_res", "String deviceid", "String result"),
        MGR_WPS_CHANGED_REQ("mgr_wps_changed_req", "String deviceid", "boolean wps"),
        MGR_WPS_CHANGED_RES("mgr_wps_changed_res", "String deviceid", "String result"),

        MGR_FONT_LIST_REQ("mgr_font_list_req", "String deviceid", "String fontlist", "String fontlistname", "JSONArray settinganmearray", "JSONArray settingdataarray", "JSONArray imagenamearray", "JSONArray imagedataarray", "JSONArray resultnamearray", "JSONArray resultdataarray"),
        MGR_FONT_LIST_RES("mgr_font_list_res", "String deviceid", "String result", "String reason"),

        MGR_TTS_LIST_REQ("mgr_tts_list_req", "String deviceid", "String ttslist", "String ttslistname", "JSONArray settinganmearray", "JSONArray settingdataarray", "JSONArray imagenamearray", "JSONArray imagedataarray", "JSONArray resultnamearray", "JSONArray resultdataarray"),
        MGR_TTS_LIST_RES("mgr_tts_list_res", "String deviceid", "String result", "String reason"),
        MGR_AUTOTIMESYNC_IND("mgr_autotimesync_ind", "String deviceid", "int autotimesync"),

        MGR_IME_LIST_REQ("mgr_ime_list_req", "String deviceid", "String imelist", "String imelistname", "JSONArray settinganmearray", "JSONArray settingdataarray", "JSONArray imagenamearray", "JSONArray imagedataarray", "JSONArray resultnamearray", "JSONArray resultdataarray"),
        MGR_IME_LIST_RES("mgr_ime_list_res", "String deviceid", "String result", "String reason"),
        MGR_IME_SET_REQ("mgr_ime_set_req", "String deviceid", "String className"),
        MGR_IME_SWIFT_FILES_REQ("mgr_ime_swift_files_req", "String deviceid"),
        MGR_IME_SWIFT_FILES_RES("mgr_ime_swift_files_res", "String deviceid", "String result","String reason"),
        MGR_IME_LM_FILE_REQ("mgr_ime_lm_file_req", "String deviceid", "String filename"),
        MGR_IME_LM_FILE_REQ_WMS_CONFIRM("mgr_ime_lm_file_req_wms_confirm", "String deviceid"),
        MGR_IME_LM_FILE_RES("mgr_ime_lm_file_res", "String deviceid"),
        MGR_IME_JSON_FILE_REQ_WMS_CONFIRM("mgr_ime_json_file_req_wms_confirm", "String deviceid"),
        MGR_IME_JSON_FILE_RES("mgr_ime_json_file_res", "String deviceid"),

        MGR_CIRCLE_STATE_INFO_MSG("mgr_circle_connected_state", "String deviceid","String circle_address", "boolean is_circle_connected"),
        MGR_CIRCLE_WEARING_STATE_INFO("mgr_circle_wearing_detection_state","String deviceid", "String circle_address", "int circle_wearing_state"),
        MGR_CIRCLE_AUTOCONNECTION_REQ("mgr_circle_autoconnection_req", "String deviceid", "String circle_address"),

        /* Message for Text Template - Start */
        /* Used for DB sync of TT Between Phone and Gear */
        MGR_DB_SYNC_TABLE_REQ("mgr_text_template_db_sync_req", "String deviceid", "JSONArray records", "JSONArray records_callreject"),

        /* Used for updating TT between Phone and Gear */
        MGR_TEXT_TEMPLATE_UPDATE_REQ_TO_GEAR("mgr_text_template_update_req", "String deviceid", "JSONArray quick_response", "JSONArray call_decline"),
        /**
         * Shares its id and specs with the entry above, so the two serialise identically and the
         * direction is known only from the constant the caller chose.
         */
        MGR_TEXT_TEMPLATE_UPDATE_REQ_FROM_GEAR("mgr_text_template_update_req", "String deviceid", "JSONArray quick_response", "JSONArray call_decline"),

        MGR_TEXT_TEMPLATE_IN_EDIT_MODE_REQ_TO_GEAR("mgr_text_template_in_edit_mode_req", "String deviceid"),
        MGR_TEXT_TEMPLATE_IN_EDIT_MODE_REQ_FROM_GEAR("mgr_text_template_in_edit_mode_req", "String deviceid"),
        MGR_TEXT_TEMPLATE_IN_EDIT_MODE("mgr_text_template_in_edit_ind", "String deviceid"),
        /* Message for Text Template - End */

        MGR_WATCH_FACE_RESOURCE_SEND_REQ("mgr_watch_face_resource_send_req", "String deviceid", "String filePath"),
        MGR_WATCH_FACE_RESOURCE_SEND_RES("mgr_watch_face_resource_send_res", "String deviceid", "String result"),
        MGR_WATCH_FACE_RESOURCE_SEND_RECOVERY_NOTIFY("mgr_watch_face_resource_send_recovery_notify", "String deviceid", "String result"),

        MGR_WATCHFACE_PACKAGE_RESOURCE_REQ("mgr_watchface_package_resource_req", "String deviceid", "String packagename"),
        MGR_WATCHFACE_PACKAGE_RESOURCE_RES("mgr_watchface_package_resource_res", "String deviceid", "String result"),

        MGR_WATCHFACE_BEZEL_REQ("mgr_watchfaceBezel_req", "String deviceid", "String type"),
        MGR_WATCHFACE_BEZEL_RES("mgr_watchfaceBezel_res", "String deviceid", "String bezel_type"),

        MGR_DATANETWORK_MONITOR_REQ("mgr_datanetwork_monitor_req", "String deviceid", "int data"),
        MGR_DATANETWORK_MONITOR_RES("mgr_datanetwork_monitor_res", "String deviceid", "String result", "int reason"),

        MGR_DATANETWORK_IND("mgr_datanetwork_ind", "String deviceid" , "int data"),
        MGR_DATANETWORK_REQ("mgr_datanetwork_req", "String deviceid"),
        MGR_DATANETWORK_RES("mgr_datanetwork_res", "String deviceid","int data"),

        MGR_STARTACTIVITY_REQ("mgr_startactivity_req","String deviceid","String package","String class","String extra","String value"),
        MGR_STARTACTIVITY_RES("mgr_startactivity_res","String deviceid", "String result","int reason"),

        MGR_WIFI_NETWORKS_INFO_IND("mgr_wifi_networks_info_ind", "String deviceid", "String WifiData"),
        MGR_REACTIVATION_LOCK_SET_REQ("mgr_reactivationlock_set_req", "String deviceid", "String authcode", "String authURL", "boolean is_samsung_device"),
        MGR_REACTIVATION_LOCK_SET_RES("mgr_reactivationlock_set_res", "String deviceid", "String result", "int reason"),

        MGR_REACTIVATION_LOCK_UNLOCK_REQ("mgr_reactivationlock_unlock_req", "String deviceid" , "String authcode", "String authURL", "boolean keep_setting", "boolean is_samsung_device"),
        MGR_REACTIVATION_LOCK_UNLOCK_RES("mgr_reactivationlock_unlock_res", "String deviceid", "String result", "int reason"),

        /**
         * Shares "mgr_reactivationlock_set_req" with MGR_REACTIVATION_LOCK_SET_REQ but with a
         * different spec list and no deviceid, so the sender's choice of constant decides which
         * keys appear.
         */
        MGR_NEW_GEAR_SA_RL_SET_REQ("mgr_reactivationlock_set_req", "String authcode", "String authURL", "String apiURL", "String dsc", "String userid"),
        MGR_NEW_GEAR_SA_RL_SET_RES("mgr_reactivationlock_set_res", "String result", "String reason"),

        /**
         * keep_setting is a String here and a boolean in MGR_REACTIVATION_LOCK_UNLOCK_REQ, so the
         * typed reader returns a different class for the same key depending on the constant
         * passed.
         */
        MGR_NEW_GEAR_SA_RL_UNLOCK_REQ("mgr_reactivationlock_unlock_req", "String authcode", "String authURL", "String keep_setting", "String apiURL", "String dsc", "String userid"),
        MGR_NEW_GEAR_SA_RL_UNLOCK_RES("mgr_reactivationlock_unlock_res", "String result", "String reason"),

        MGR_GEAR_WEAR_ONOFF_REQ("mgr_gear_wear_onoff_req", "String deviceid", "int value"),
        MGR_GEAR_WEAR_ONOFF_RES("mgr_gear_wear_onoff_res", "String deviceid", "String result"),

        MGR_NUMBERSYNC_SETUP_REQ("mgr_numbersync_setup_req", "String deviceid", "boolean is_setup"),
        MGR_NUMBERSYNC_SETUP_RES("mgr_numbersync_setup_res", "String deviceid", "String result", "int reason"),
        MGR_NUMBERSYNC_REGISTER_RES("mgr_numbersync_register_res", "string deviceid", "boolean state"),
        MGR_NUMBERSYNC_STATE_RES("mgr_numbersync_state_res","string deviceid", "boolean state"),
        MGR_NUMBERSYNC_POST_SETUP_REQ("mgr_numbersync_post_setup_req", "String deviceid", "String deeplink"),
        MGR_NUMBERSYNC_POST_SETUP_RES("mgr_numbersync_post_setup_res", "string deviceid", "String result", "int reason"),
        MGR_NUMBERSYNC_REGISTER_RESULT_REQ("mgr_numbersync_register_result_req", "String deviceid", "String result", "int reason"),
        MGR_NUMBERSYNC_REGISTER_RESULT_RES("mgr_numbersync_register_result_res", "String deviceid", "String result", "int reason"),
        MGR_NUMBERSYNC_READY_REQ("mgr_numbersync_ready_req", "String deviceid"),
        MGR_NUMBERSYNC_READY_RES("mgr_numbersync_ready_res", "string deviceid", "String result", "int reason"),

        MGR_GEAR_MODEM_STATE_REQ("mgr_gear_modem_state_req", "String deviceid",  "boolean state"),

        MGR_ESIM_ACTIVATION_REQ("mgr_esim_activation_req",  "String deviceid", "String result"),
        MGR_ESIM_ACTIVATION_RES("mgr_esim_activation_res", "String deviceid", "String result", "int reason"),
        MGR_ESIM_ACTIVATION_STATUS_IND("mgr_esim_activation_status_ind", "String status", "int profile_count"),

        // Push service
        MGR_PUSH_SERVICE_TYPE_REQ("mgr_push_service_type_req", "String deviceid", "int pushServiceType", "String gmCredentialId"),
        MGR_PUSH_GM_REG_ID_REQ("mgr_push_gm_reg_id_req", "String deviceid", "String gmRegistrationId"),
        MGR_PUSH_GM_REG_ID_RES("mgr_push_gm_reg_id_res", "string deviceid", "String result"),
        MGR_PUSH_SPP_GPG_SERVER_REQ("mgr_push_spp_gpg_server_req", "String deviceid", "String spp_gpg_server"),
        MGR_PUSH_GEAR_SPPC_TOKEN_REQ("mgr_push_gear_sppc_token_req", "String deviceid", "String gearSPPCDeviceToken"),
        MGR_PUSH_MESSAGE_TIMESTAMP_REQ("mgr_push_message_timestamp_req", "String deviceid", "String pushTimestamp"),
        MGR_SHOW_ON_GEAR_REQ("mgr_show_on_gear_req", "String deviceid", "String data"),

        MGR_PUSH_APPS_LIST_REQ("mgr_push_apps_list_req", "String deviceid"),
        MGR_PUSH_APPS_LIST_RES("mgr_push_apps_list_res", "String deviceid", "String pushAppsList"),
        MGR_PUSH_APPS_LIST_DISABLED_REQ("mgr_push_apps_list_disabled_req", "String deviceid", "String pushAppsListDisabled"),

        // Auto switch connection
        MGR_AUTO_SWITCH_CONNECTION_REQ("mgr_auto_switch_connection_req", "String deviceid", "boolean value"),

        // Android Intent
        MGR_ANDROID_INTENT_REQ("mgr_android_intent_req", "String deviceid", "String remote_app_id", "String host_package_name", "String host_class_name", "String extra_data", "boolean reply_requested", "String request_type"),
        MGR_ANDROID_INTENT_RES("mgr_android_intent_res", "String deviceid", "String remote_app_id", "String remote_extra_data", "String result", "int error_code"),
        MGR_ANDROID_LAUNCH_REMOTE_BROWSER_REQ("mgr_launch_remote_browser_req", "String deviceid", "String url"),

        MGR_SETTING_ROAMING_REQ("mgr_setting_roaming_req", "String deviceid", "boolean isRoaming"),
        MGR_SETTING_ROAMING_RES("mgr_setting_roaming_res", "String deviceid", "String result", "int reason"),
        MGR_CALL_FORWARDING_SERVICE_ENABLE_IND("mgr_call_forwarding_service_enable_ind", "String deviceid", "int value"),

        // Notification Delete/Restore Apps
        MGR_NOTIFICATION_GEAR_APP_BLOCK_REQ("mgr_notification_gear_app_block_req","String package_name" ),
        MGR_NOTIFICATION_GEAR_APP_BLOCK_RES("mgr_notification_gear_app_block_res", "String package_name", "int result" ),
        MGR_NOTIFICATION_GEAR_APP_UNBLOCK_REQ("mgr_notification_gear_app_unblock_req","String package_name"),
        MGR_NOTIFICATION_GEAR_APP_UNBLOCK_RES("mgr_notification_gear_app_unblock_res","String package_name","int result"),

        // Show noti while wearing the wearable device
        MGR_NOTIFICATION_SHOW_WHILE_WEARING_GEAR_REQ("mgr_show_noti_while_wearing_gear_req","String deviceid", "boolean value"),
        MGR_NOTIFICATION_SHOW_WHILE_WEARING_GEAR_RES("mgr_show_noti_while_wearing_gear_res","int wear_status"),

        // General - messages sending to an application by GM framework
        MGR_APP_MESSAGE_DELIVERY_REQ("mgr_app_message_delivery_req", "String from", "String data"),
        /**
         * Its to spec is the key toJSONForGeneral writes when it is given a non-null peer.
         */
        MGR_APP_MESSAGE_DELIVERY_RES("mgr_app_message_delivery_res", "String to", "String data"),
        /**
         * Carries only data, so a wrapper built on this id has a to key only if toJSONForGeneral
         * is given a peer anyway.
         */
        MGR_HOST_MESSAGE_DELIVERY_REQ("mgr_host_message_delivery_req", "String data"),
        MGR_HOST_MESSAGE_DELIVERY_RES("mgr_host_message_delivery_res", "String data"),

        MGR_HOST_BATTERY_LEVEL_REQ("mgr_host_battery_level_req", "String deviceid"),
        MGR_HOST_BATTERY_LEVEL_RES("mgr_host_battery_level_res", "String deviceid" , "int battery_level" ),

        MGR_SAMSUNG_ACCOUNT_LOGIN_REQ("mgr_samsung_account_login_req", "String authcode", "String authURL", "String apiURL", "String dsc", "String userid"),
        MGR_SAMSUNG_ACCOUNT_LOGIN_RES("mgr_samsung_account_login_res", "String result", "String reason"),

        MGR_GENERAL_MESSAGE_SAMSUNG_ACCOUNT_LOGIN("samsung_account_login", "String dsc", "boolean check_mobile_account_exist"),
        MGR_GENERAL_MESSAGE_SAMSUNG_ACCOUNT_LOGIN_INFO("samsung_account_login_info", "String userid"),
        MGR_GENERAL_MESSAGE_SAMSUNG_ACCOUNT_LOGOUT("samsung_account_logout"),
        MGR_GENERAL_MESSAGE_SAMSUNG_CONNECT_EULA_STATE_REQ("samsung_connect_eula_state_req"),
        MGR_GENERAL_MESSAGE_SAMSUNG_CONNECT_EULA_STATE_RES("samsung_connect_eula_state_res", "int result"),

        MGR_ESIM2SGCSERVER_REQ("mgr_esim2SGCServer_req", "String deviceid", "int sim_slot","String host_mcc","String host_mnc"),
        MGR_ESIM2SGCSERVER_RES("mgr_esim2SGCServer_res", "String data"),

        /* Used to send China CTC profile information to the Gear */
        MGR_ESIM2SGCSERVER_CHINA_CTC_RES("mgr_esim2SGCServer_res", "String china_ctc_string"),

        MGR_ESIM2_PROFILE_DOWNLOAD_REQ("mgr_esim2ProfileDownload_req", "String deviceid", "String type", "JSONArray data"),
        MGR_ESIM2_PROFILE_DOWNLOAD_RES("mgr_esim2ProfileDownload_res", "String deviceid", "String result", "int reason", "String profileId"),
        MGR_ESIM2_PROFILE_INFO_ALLOW_REQ("mgr_esim2ProfileInfoAllow_req", "String deviceid", "String carrier", "int extraRequestType"),
        MGR_ESIM2_PROFILE_INFO_ALLOW_RES("mgr_esim2ProfileInfoAllow_res", "String deviceid", "String result", "String confirmationCode", "boolean isOOBE"),
        MGR_ESIM2_MODIFY_PROFILE_REQ("mgr_esim2ModifyProfile_req", "String deviceid", "String profileId", "String type", "boolean isOOBE"),
        MGR_ESIM2_MODIFY_PROFILE_RES("mgr_esim2ModifyProfile_res", "String deviceid", "String result", "String type", "String profileId", "String profileName", "String plmn", "String enabled", "String providerName", "int ppr"),
        MGR_ESIM2_PROFILE_STATUS_REQ("mgr_esim2ProfileStatus_req", "String deviceid", "String profileId"),
        MGR_ESIM2_PROFILE_STATUS_RES("mgr_esim2ProfileStatus_res", "String deviceid", "String result", "String networkName", "String networkType", "String networkServiceState"),

        //OneNumber
        MGR_ESIM_ONENUMBER_INFO_SET_REQ("mgr_onenumberInfoSet_req", "String deviceid", "boolean is_onenumber_activated", "String profileId"),
        MGR_ESIM_ONENUMBER_INFO_SET_RES("mgr_onenumberInfoSet_res", "String deviceid","String result","int reason", "boolean watch_onenumber"),
        MGR_ESIM_ONENUMBER_INFO_REQ("mgr_onenumberInfo_req", "String deviceid", "String profileId"),
        MGR_ESIM_ONENUMBER_INFO_RES("mgr_onenumberInfo_res", "String deviceid", "boolean is_onenumber_activated"),
        MGR_ESIM2_ACTIVATE_PROFILE_REQ("mgr_esim2ActivateProfile_req", "String deviceid", "String profileId", "String state"),
        MGR_ESIM2_ACTIVATE_PROFILE_RES("mgr_esim2ActivateProfile_res", "String deviceid", "String result", "int reason"),
        MGR_ESIM2_FINISH_NETWORK_SETUP_REQ("mgr_esim2FinishNetworkSetup_req", "String deviceid", "String result"),
        MGR_ESIM2_FINISH_NETWORK_SETUP_RES("mgr_esim2FinishNetworkSetup_res", "String deviceid"),
        MGR_ESIM2_PROFILE_LIST_REQ("mgr_esim2ProfileList_req", "String deviceid"),
        /**
         * count is sent as its own int field next to list and is not derived from the array's
         * length here.
         */
        MGR_ESIM2_PROFILE_LIST_RES("mgr_esim2ProfileList_res", "String deviceid", "int count", "JSONArray list"),
        MGR_ESIM2_BACKGROUND_REQ("mgr_esim2Background_req", "String deviceid"),
        MGR_WATCH_BATTERY_REQ("mgr_watchBattery_req", "String deviceid"),
        MGR_WATCH_BATTERY_RES("mgr_watchBattery_res", "String deviceid", "int battery_level"),
        MGR_ESIM2_NICKNAME_SET_REQ("mgr_esim2NicknameSet_req", "String deviceid", "String profileId", "String nickname"),

        // eSIM check service status
        MGR_ESIM2_ES_CHECK_SERVICE_STATUS_REQ("mgr_esim2ESCheckServiceStatus_req", "String deviceid", "int version", "JSONArray GMFeature", "String result", "int resultCode", "JSONArray CheckServiceData", "int phoneScenario"),
        MGR_ESIM2_ES_CHECK_SERVICE_STATUS_RES("mgr_esim2ESCheckServiceStatus_res", "String deviceid", "String result", "int reason"),

        //gear as thing
        MGR_GENERAL_MESSAGE_GEAR_AS_THING_REQ("iot-gearAsThing-req", "String value"),
        /**
         * Shares its id with the request above, so a receiver can tell the two apart only by the
         * fields present, such as result and errorcode.
         */
        MGR_GENERAL_MESSAGE_GEAR_AS_THING_RES("iot-gearAsThing-req","String result", "int errorcode"),

        //App Control
        MGR_APPCONTROL_IND("mgr_appControl_ind", "String className", "String data"),

        //Tracker
        MGR_GENERAL_MESSAGE_TRACKER_ACTIVATE_REQ("geofinder-activate-req", "String value"),
        MGR_GENERAL_MESSAGE_TRACKER_ACTIVATE_RES("geofinder-activate-res", "String result"),

        MGR_WIFI_NETWORK_MONITOR_REQ("mgr_wifi_network_monitor_req", "String deviceid", "boolean is_request"),
        MGR_WIFI_NETWORK_MONITOR_RES("mgr_wifi_network_monitor_res", "String deviceid", "boolean res"),

        MGR_SIM_STATE_CHANGED_IND("mgr_sim_state_changed_ind", "String deviceid", "String mnc", "String mcc", "String csc"),

        /**
         * Two boolean specs and a JSONArray among Strings and ints; each is read back with its own
         * getter.
         */
        MGR_INITIAL_CONFIG_JSON_RES("mgr_initial_config_json_res", "String deviceid", "String model_number", "String model_name", "String serial", "boolean eSIMSupport", "int profile_count", "String eID", "JSONArray esimProfileList", "String imei", "boolean isSplitDownloadSupport", "String sw_version"),

        MGR_DIRECT_BOOT_MODE("mgr_DirectBootMode_ind","String request"),
        MGR_PHONE_BATTERY_STATE_IND("mgr_phone_battery_state_ind","int state"),

        /**
         * remaining_time is a long here but an int in MGR_WEARABLE_CARD_BATTERY_RES, so the two
         * read back as Long and Integer.
         */
        MGR_WEARABLE_BATTERY_STATE_IND("mgr_wearable_battery_state_ind","int state", "int level", "long remaining_time"),

        //D2D
        MGR_D2D_SYNC_REQ("mgr_d2d_sync_req", "int count", "JSONArray data"),
        MGR_D2D_SYNC_RES("mgr_d2d_sync_res", "int result", "String reason"),

        MGR_SAMSUNG_ACCOUNT_LINK_REQ("mgr_samsung_account_link_req"),
        MGR_SAMSUNG_ACCOUNT_LINK_RES("mgr_samsung_account_link_res"),

        /**
         * The lone semicolon ends the constant list so the fields and constructor below can
         * follow.
         */
        ;
        /**
         * The wire id, fixed at construction.
         */
        private final String mMsg;
        /**
         * Spec strings in declaration order; each must be a type word and a name separated by one
         * space.
         */
        private String[] params;

        /**
         * Varargs collect the specs, so a constant with only an id gets an empty array rather than
         * null, and toJSON then expects zero arguments.
         */
        HMMessage(String Msg, String... params) {
            mMsg = Msg;
            this.params = params;
        }

        /**
         * Returns the id written under msgId; isGeneralMessage compares against it.
         */
        public String getMsgId() {
            return mMsg;
        }

        /**
         * Returns the constant's own array, not a copy, so a caller that writes into it changes
         * the specs that every later toJSON and fromJSON call sees for that constant.
         */
        public String[] getParams() {
            return params;
        }
    }
}
