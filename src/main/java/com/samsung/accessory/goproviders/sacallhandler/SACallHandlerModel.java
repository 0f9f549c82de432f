/*
 * Holds only string constants and one interface, with no logic: top-level message names such as
 * check_contact_name and the request and response strings, plus nested interfaces that group
 * related string values by subject (phone, call, contact name, general command, reject messages,
 * missed calls, voicemail, CNAP, call-state change, reject call, request call, call control,
 * smart-call item). Nothing is computed here, so each value matters only as an exact string.
 */
package com.samsung.accessory.goproviders.sacallhandler;

import org.json.JSONException;

public class SACallHandlerModel {
    public static final String CHECK_CONTACT_NAME = "check_contact_name";
    public static final String CALLER_ID_INFO_RESP = "get_caller_ID_response";
    public static final String CALL_INFO_RESP = "get_call_info_response";
    public static final String CNAP_RESP = "cnap_response";
    public static final String VOICEMAIL_RQST = "voicemail_request";
    public static final String MISSED_CALL_RQST = "missed_call_request";
    /**
     * Same string as RejectMessageListTAG.REJECT_MESSAGE_LIST, so the two constants cannot be told
     * apart by value.
     */
    public static final String REJECT_MESSAGE_LIST_RESP = "reject_message_list";
    public static final String SEND_REJECT_MESSAGE_RQST = "send_reject_message_request";

    /**
     * The value differs from the IDENTIFIER of each TAG interface below, which carry their own
     * strings starting with identifier_.
     */
    public static final String MSG_ID = "identifier";
    public static final String GENERAL_COMMAND_ID = "general_command_id";

    /**
     * Implementers convert to and from an untyped Object rather than a specific org.json class, so
     * callers must cast what toJSON returns; both directions may throw JSONException.
     */
    public interface JsonSerializable {
        void fromJSON(Object obj) throws JSONException;
        Object toJSON() throws JSONException;
    }

    /**
     * Fields declared in an interface are implicitly public, static and final, so each string here
     * is a compile-time constant the compiler copies into every class that reads it; changing a
     * value means rebuilding those classes too.
     */
    public interface PhoneTAG {
        String PHONE_TYPE = "phone_type";
        String PHONE_STATE = "phone_state";
        String PHONE_INFO = "phone_info";
    }

    /**
     * The static modifier is redundant because member interfaces are always implicitly static, so
     * this and the interfaces declared without it behave the same.
     */
    static public interface CallTAG {
        String CALL_DATA = "call_data";
        String CALL_TYPE = "call_type";
        String CALL_STATE = "call_state";
        String CALL_NUMBER = "call_number";
        String CALL_NAME = "call_name";
        String CALL_POSITION = "call_position";
        String CALL_IS_CONFERENCE = "call_is_conference";
    }

    static public interface ContactNameTAG {
        String CONTACT_NAME = "contact_name";
        String CONTACT_NAME_PHONE_NUMBER = "contact_name_phone_number";
    }

    public interface GeneralCommandTAG {
        String GENERAL_COMMAND = "general_command";
        String GENERAL_COMMAND_EXTRA = "general_command_extra";
    }

    public interface RejectMessageTAG {
        String REJECT_MESSAGE = "reject_message";
        String REJECT_MESSAGE_NUMBER = "reject_message_number";
    }

    public interface RejectMessageListTAG {
        String REJECT_MESSAGE_LIST = "reject_message_list";
        String REJECT_MESSAGE_LIST_SIZE = "reject_message_list_size";
    }

    public interface MissedCallLisstTAG {
        String MISSED_CALL_LIST = "missed_call_list";
        String MISSED_CALL_LIST_SIZE = "missed_call_list_size";
        String MISSED_CALL_IDLIST = "missed_call_idlist";
        String MISSED_CALL_NAMELIST = "missed_call_namelist";
        String MISSED_CALL_TIMELIST = "missed_call_timelist";
        String MISSED_CALL_BLOCKED = "missed_call_blocked";
        String MISSED_CALL_TIME = "missed_call_time";
    }

    public interface VoicemailTAG {
        String VOICEMAIL_COUNT = "voicemail_count";
        String VOICEMAIL_NUMBER = "voicemail_number";
        String VOICEMAIL_TIME = "voicemail_time";
    }

    public interface CnapTAG {
        String CNAP_INCOMING = "cnap_incoming";
        String CNAP_ACTIVE = "cnap_active";
        String CNAP_BACKGROUND = "cnap_background";
    }

    static public interface TAGCallStateChange {
        String IDENTIFIER = "identifier_call_state_change";
        String CALL_STATE_CHANGE = "call_state_change";
        String CALL_STATE_CHANGE_NUMBER = "call_state_change_number";
    }

    static public interface TAGRejectCall {
        String IDENTIFIER = "identifier_reject_call";
        String REJECT_CALL_NUMBER = "reject_call_number";
    }

    static public interface TAGRequestCall {
        String IDENTIFIER = "identifier_request_call";
        String REQUEST_CALL_NUMBER = "request_call_number";
    }

    static public interface TAGCallControlCommand {
        String IDENTIFIER = "identifier_call_control_command";
        String COMMAND = "call_control_command";
        String NUMBER = "call_control_command_number";
    }

    /**
     * CALL_NAME and CALL_NUMBER hold the same strings as the fields of those names in CallTAG;
     * only IDENTIFIER is specific to this group.
     */
    static public interface TAGSmartCallItem {
        String IDENTIFIER = "identifier_smartcall_item";
        String CALL_NAME = "call_name";
        String CALL_NUMBER = "call_number";
    }
}
