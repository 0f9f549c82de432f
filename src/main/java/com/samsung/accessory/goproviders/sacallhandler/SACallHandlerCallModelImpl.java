/*
 * Groups message classes, each of which turns one kind of call-related message into a JSON object
 * and back. Every class except CallDataJson and PhoneInfoJson follows the same contract. Its
 * fromJSON takes a String of JSON text, parses it, and reads an "identifier" key plus its own
 * fields. Its toJSON builds and returns a JSONObject, not a string, whose "identifier" comes from
 * the object's message ID. CallInfoJson is the one composite: it nests a PhoneInfoJson and a
 * CallDataJson under "phone_info" and "call_data", and those two read from an already parsed
 * JSONObject rather than text.
 */
package com.samsung.accessory.goproviders.sacallhandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own and only serves as a namespace for the static message classes below.
 */
public class SACallHandlerCallModelImpl {
    /**
     * Carries a number to call, paired with the request-call identifier.
     */
    public static final class JsonRequestCall implements SACallHandlerModel.TAGRequestCall,
            SACallHandlerModel.JsonSerializable {
        /**
         * toJSON writes this as "identifier". fromJSON overwrites it with the incoming value, so a
         * parsed object echoes the sender's identifier rather than this default.
         */
        private String mMsgID = "identifier_request_call";
        private String number = "";

        public JsonRequestCall() {
        }

        public JsonRequestCall(String number) {
            this.number = number;
        }

        @Override
        public void fromJSON(Object json) throws JSONException {
            // The cast requires json to be a String of JSON text, so passing a JSONObject throws
            // ClassCastException. Malformed text or a missing key throws JSONException, and any
            // field read before that point has already been changed.
            JSONObject jobj = new JSONObject((String) json);
            mMsgID = jobj.getString("identifier");
            number = jobj.getString("request_call_number");
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jobj = new JSONObject();
            jobj.put("identifier", mMsgID);
            jobj.put("request_call_number", number);
            // Returns the JSONObject itself, so a caller that needs text must call toString on it.
            return jobj;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }

    /**
     * Reports a call state plus the related number. The state is meant to be one of the four
     * constants below, but nothing checks it, so any string passes through in both directions.
     */
    public static final class JsonCallStateChange implements SACallHandlerModel.TAGCallStateChange,
            SACallHandlerModel.JsonSerializable {
        public static final String CALL_STATE_IDLE = "idle";
        public static final String CALL_STATE_OFFHOOK = "offhook";
        public static final String CALL_STATE_RINGING = "ringing";
        public static final String CALL_STATE_WAITING = "waiting";
        private String mMsgID = "identifier_call_state_change";
        /**
         * A no-argument instance reports idle with an empty number.
         */
        private String callstate = CALL_STATE_IDLE;
        private String number = "";

        public JsonCallStateChange() {
        }

        public JsonCallStateChange(String callstate) {
            this.callstate = callstate;
        }

        public JsonCallStateChange(String callstate, String number) {
            this.callstate = callstate;
            this.number = number;
        }

        @Override
        public void fromJSON(Object json) throws JSONException {
            JSONObject jobj = new JSONObject((String) json);
            mMsgID = jobj.getString("identifier");
            callstate = jobj.getString("call_state_change");
            number = jobj.getString("call_state_change_number");
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jobj = new JSONObject();
            jobj.put("identifier", mMsgID);
            jobj.put("call_state_change", callstate);
            jobj.put("call_state_change_number", number);
            return jobj;
        }
    }

    /**
     * Carries the number of a call to reject, using the same identifier-plus-number layout as
     * JsonRequestCall.
     */
    public static final class JsonRejectCall implements SACallHandlerModel.TAGRejectCall,
            SACallHandlerModel.JsonSerializable {
        private String mMsgID = "identifier_reject_call";
        private String number = "";

        public JsonRejectCall() {
        }

        public JsonRejectCall(String number) {
            this.number = number;
        }

        @Override
        public void fromJSON(Object json) throws JSONException {
            JSONObject jobj = new JSONObject((String) json);
            mMsgID = jobj.getString("identifier");
            number = jobj.getString("reject_call_number");
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jobj = new JSONObject();
            jobj.put("identifier", mMsgID);
            jobj.put("reject_call_number", number);
            return jobj;
        }
    }

    /**
     * Holds three caller names, one for each call slot: incoming, active and background. An unset
     * instance writes all three keys as empty strings.
     */
    public static final class CnapJson implements SACallHandlerModel.CnapTAG,
            SACallHandlerModel.JsonSerializable {
        private String mMsgID = "cnap_response";
        private String mCnapIncoming = "";
        private String mCnapActive= "";
        private String mCnapBackground = "";

        @Override
        public void fromJSON(Object json) throws JSONException {
            JSONObject jobj = new JSONObject((String) json);
            mMsgID = jobj.getString("identifier");
            mCnapIncoming = jobj.getString("cnap_incoming");
            mCnapActive = jobj.getString("cnap_active");
            mCnapBackground = jobj.getString("cnap_background");

        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jobj = new JSONObject();
            jobj.put("identifier", mMsgID);
            jobj.put("cnap_incoming", mCnapIncoming);
            jobj.put("cnap_active", mCnapActive);
            jobj.put("cnap_background", mCnapBackground);
            return jobj;
        }

        /**
         * The setters only store the value. A null here makes toJSON drop that key, because
         * org.json's put removes a mapping whose value is null, and a later fromJSON of that
         * output then fails on the missing key.
         */
        public void setIncomingName(String name) {
            mCnapIncoming = name;
        }
        
        public void setActiveName(String name) {
            mCnapActive = name;
        }
        public void setBackgroundName(String name) {
            mCnapBackground = name;
        }
    }

    /**
     * Combines phone-wide info and one call's data into a single response. Both parts must be set
     * before toJSON; otherwise it throws NullPointerException.
     */
    public static final class CallInfoJson implements SACallHandlerModel.CallTAG,
            SACallHandlerModel.PhoneTAG,
            SACallHandlerModel.JsonSerializable {
        String mMsgID = "get_call_info_response";
        CallDataJson mCallDataJson;
        PhoneInfoJson mPhoneInfoJson;

        public PhoneInfoJson getPhoneInfoJson() {
            return mPhoneInfoJson;
        }

        public void setPhoneInfoJson(PhoneInfoJson pi) {
            mPhoneInfoJson = pi;
        }

        public CallDataJson getCallDataJson() {
            return mCallDataJson;
        }

        public void setCallDataJson(CallDataJson cdj) {
            mCallDataJson = cdj;
        }

        @Override
        public void fromJSON(Object json) throws JSONException {
            JSONObject jobj = new JSONObject((String) json);
            mMsgID = jobj.getString("identifier");

            // The nested sections are pulled out as JSONObject and handed to the children, whose
            // fromJSON expects an object, not text. Fresh child instances replace any that were
            // set earlier.
            JSONObject jsonPhoneObj = jobj.getJSONObject("phone_info");
            mPhoneInfoJson = new PhoneInfoJson();
            mPhoneInfoJson.fromJSON(jsonPhoneObj);

            JSONObject jsonCallObj = jobj.getJSONObject("call_data");
            mCallDataJson = new CallDataJson();
            mCallDataJson.fromJSON(jsonCallObj);

        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jobj = new JSONObject();
            jobj.put("identifier", mMsgID);
            // The children serialize to JSONObject, so the result nests objects rather than
            // embedded strings.
            jobj.put("phone_info", mPhoneInfoJson.toJSON());
            jobj.put("call_data", mCallDataJson.toJSON());
            return jobj;
        }
    }

    /**
     * Carries the list of preset reject messages together with a separately stored count, which is
     * written as reject_message_list_size.
     */
    public static final class RejectMessageListJson implements SACallHandlerModel.RejectMessageListTAG,
            SACallHandlerModel.JsonSerializable {
        String mMsgID = "reject_message_list";
        /**
         * Only the constructor and setList update mSize. Adding to the public mMessageList
         * directly leaves the count stale.
         */
        int mSize;
        public ArrayList<String> mMessageList = new ArrayList<>();

        /**
         * Field initializers run before this body, so the list is empty here and mSize starts at
         * 0.
         */
        public RejectMessageListJson() {
            if (mMessageList != null) {
                mSize = mMessageList.size();
            }
        }

        @Override
        public void fromJSON(Object json) throws JSONException {
            JSONObject jobj = new JSONObject((String) json);
            mMsgID = jobj.getString("identifier");
            // The count is taken from the JSON as sent, not counted from the array, so the two can
            // differ. For example, a size of 5 with a 3-item array leaves mSize at 5 with 3
            // entries.
            mSize = jobj.getInt("reject_message_list_size");
            JSONArray jsonArray = jobj.getJSONArray("reject_message_list");
            // Entries are appended to the current list instead of replacing it, so parsing twice
            // into the same object yields each message twice.
            for (int i = 0; i < jsonArray.length(); i++) {
                String msg = jsonArray.getString(i);
                mMessageList.add(msg);
            }
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jobj = new JSONObject();
            jobj.put("identifier", mMsgID);
            jobj.put("reject_message_list_size", mSize);
            JSONArray messageArray = new JSONArray();
            for (String msg : mMessageList) {
                messageArray.put(msg);
            }
            jobj.put("reject_message_list", messageArray);
            return jobj;
        }
        public ArrayList<String> getList() { return mMessageList; }
        /**
         * Keeps the caller's list object itself and sets mSize from its size, so a 3-message list
         * gives mSize 3. A null list is accepted, but mSize keeps its old value and toJSON then
         * throws NullPointerException when it iterates.
         */
        public void setList(ArrayList<String> messageList) {
            if (mMessageList != null) {
                mMessageList = null;
            }
            mMessageList = messageList;
            if (mMessageList != null) {
                mSize = mMessageList.size();
            }
        }
        public int getSize() {return mSize;}
    }

    /**
     * Describes voicemail by count, number and a long time value. fromJSON and toJSON use the same
     * four keys, just in a different order, which makes no difference to a JSON object.
     */
    public static final class VoicemailJson implements SACallHandlerModel.VoicemailTAG,
            SACallHandlerModel.JsonSerializable {
        private String mMsgID = "voicemail_request";
        private String mNumber = "";
        private int mCount = 0;
        private long mTime = 0;

        @Override
        public void fromJSON(Object json) throws JSONException {
            JSONObject jobj = new JSONObject((String) json);
            mMsgID = jobj.getString("identifier");
            mCount = jobj.getInt("voicemail_count");
            mTime = jobj.getLong("voicemail_time");
            mNumber = jobj.getString("voicemail_number");
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jobj = new JSONObject();
            jobj.put("identifier", mMsgID);
            jobj.put("voicemail_number", mNumber);
            jobj.put("voicemail_time", mTime);
            jobj.put("voicemail_count", mCount);
            return jobj;
        }

        public void setNumber(String number) {mNumber = number;}
        public String getNumber() {return mNumber;}
        public void setCount(int count) {mCount = count;}
        public int getCount() {return mCount;}
        public void setTime(long time) {mTime = time;}
        public long getTime() {return mTime;}
    }

    /**
     * Builds the missed-call summary: lists of addresses, names, times and IDs, plus a count, a
     * single time and a blocked flag. fromJSON reads back only the addresses, names, count and
     * time; the blocked flag, time list and ID list are only ever written.
     */
    public static final class MissedCallJson implements SACallHandlerModel.MissedCallLisstTAG,
            SACallHandlerModel.JsonSerializable {
        private String mMsgID = "missed_call_request";
        private int mSize = 0;
        private long mTime = 0;
        private ArrayList<String> mNameList;
        private boolean mBlocked = false;
        /**
         * Only the address list starts non-null. The name, time and ID lists stay null until set,
         * except that fromJSON creates the name list.
         */
        private ArrayList<String> mAddressList = new ArrayList<>();
        private ArrayList<Long> mTimeList;
        private ArrayList<Long> mIDList;

        /**
         * mAddressList is already an empty list here, so mSize starts at 0.
         */
        public MissedCallJson() {
            if (mAddressList != null) {
                mSize = mAddressList.size();
            }
        }

        @Override
        public void fromJSON(Object json) throws JSONException {
            JSONObject jobj = new JSONObject((String) json);
            mMsgID = jobj.getString("identifier");
            // As in RejectMessageListJson, the count comes from the JSON and is not checked
            // against the array length.
            mSize = jobj.getInt("missed_call_list_size");
            JSONArray jsonArray = jobj.getJSONArray("missed_call_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                String msg = jsonArray.getString(i);
                mAddressList.add(msg);
            }
            jsonArray = jobj.getJSONArray("missed_call_namelist");
            // The name list is created only when absent. As with addresses, parsed names are
            // appended to whatever the list already holds.
            if (mNameList == null) {
                mNameList = new ArrayList<>();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                String msg = jsonArray.getString(i);
                mNameList.add(msg);
            }
            mTime = jobj.getLong("missed_call_time");
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jobj = new JSONObject();
            jobj.put("identifier", mMsgID);
            jobj.put("missed_call_list_size", mSize);
            jobj.put("missed_call_time", mTime);
            JSONArray messageArray = new JSONArray();
            if (mAddressList != null) {
                for (String msg : mAddressList) {
                    messageArray.put(msg);
                }
            }
            jobj.put("missed_call_list", messageArray);

            JSONArray messageArray2 = new JSONArray();
            if (mNameList != null) {
                for (String msg : mNameList) {
                    // A null name is written as an empty string, so every entry is a string and
                    // keeps its index in the array.
                    if( msg == null ) {
                        msg = "";
                    }
                    messageArray2.put(msg);
                }
            }

            // A null time or ID list produces an empty array, so toJSON writes both keys on every
            // call.
            JSONArray messageArray3 = new JSONArray();
            if (mTimeList != null) {
                for (Long msg : mTimeList) {
                    messageArray3.put(msg);
                }
            }
            JSONArray messageArray4 = new JSONArray();
            if (mIDList != null) {
                for (Long msg : mIDList) {
                    messageArray4.put(msg);
                }
            }
            jobj.put("missed_call_namelist", messageArray2);
            // The blocked flag is sent as the string "true" or "false", not as a JSON boolean.
            jobj.put("missed_call_blocked", mBlocked? "true" : "false");
            jobj.put("missed_call_timelist", messageArray3);
            jobj.put("missed_call_idlist", messageArray4);
            return jobj;
        }
        public ArrayList<String> getList() {return mAddressList;}
        /**
         * Stores the given list and refreshes mSize only for non-null input, so null keeps the old
         * count. Unlike in RejectMessageListJson, a null address list here still serializes as an
         * empty array.
         */
        public void setList(ArrayList<String> messageList) {
            if (mAddressList != null) {
                mAddressList = null;
            }
            mAddressList = messageList;
            if (mAddressList != null) {
                mSize = mAddressList.size();
            }
        }
        public ArrayList<String> getNameList() {return mNameList;}
        /**
         * Stores the list as given and changes no count, so nothing checks the names against the
         * addresses.
         */
        public void setNameList(ArrayList<String> nameList) {
            if (mNameList != null) {
                mNameList = null;
            }
            mNameList = nameList;
        }
        public int getSize() {return mSize;}
        public void setTime(long time) {mTime = time;}
        public void setTimeList(ArrayList<Long> times) {mTimeList = times;}
        public void setIDList(ArrayList<Long> ids) {mIDList = ids;}
        public long getTime() {return mTime;}
        /**
         * The boxed Boolean is unboxed on assignment, so passing null throws NullPointerException.
         */
        public void setBlock(Boolean blocked) {mBlocked = blocked;}
    }

    /**
     * Carries a caller's image data with its width, height and an existence flag. Both directions
     * use the shared key constants, so the names cannot drift apart. Apart from fromJSON, the
     * class has no setters and is fixed after construction.
     */
    public static final class ImageStructureJson implements SACallHandlerModel.JsonSerializable {
        private String mMsgID = "get_caller_ID_response";
        private String mPhoneNumber;
        private int mWidth;
        private int mHeight;
        private String mData;
        private boolean mCallerImageExists;

        public static final String PHONE_NUMBER = "phone_number";
        public static final String WIDTH = "width";
        public static final String HEIGHT = "height";
        public static final String DATA = "data";
        public static final String CALLER_IMAGE_EXIST = "caller_image_exist";

        public ImageStructureJson() {
        }

        public ImageStructureJson(String phoneNumber, int width, int height, String data, boolean callerImageExists) {
            this.mPhoneNumber = phoneNumber;
            this.mWidth = width;
            this.mHeight = height;
            this.mData = data;
            this.mCallerImageExists = callerImageExists;
        }

        public String getMsgId() {
            return mMsgID;
        }

        public String getPhoneNumber() {
            return mPhoneNumber;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        public String getData() {
            return mData;
        }

        public boolean getCallerImageExists() {
            return mCallerImageExists;
        }

        @Override
        public void fromJSON(Object json) throws JSONException {
            JSONObject jobj = new JSONObject((String) json);
            mMsgID = jobj.getString("identifier");
            mPhoneNumber = jobj.getString(PHONE_NUMBER);
            mHeight = jobj.getInt(HEIGHT);
            mWidth = jobj.getInt(WIDTH);
            mData = jobj.getString(DATA);
            // toJSON writes caller_image_exist as a real JSON boolean, unlike MissedCallJson's
            // string flag.
            mCallerImageExists = jobj.getBoolean(CALLER_IMAGE_EXIST);
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jobj = new JSONObject();
            jobj.put("identifier", mMsgID);
            jobj.put(PHONE_NUMBER, mPhoneNumber);
            jobj.put(WIDTH, mWidth);
            jobj.put(HEIGHT, mHeight);
            jobj.put(DATA, mData);
            jobj.put(CALLER_IMAGE_EXIST, mCallerImageExists);
            return jobj;
        }

    }

    /**
     * Requests that a reject message text be sent to a number. Both fields start null, so toJSON
     * leaves out any that were never set.
     */
    public static final class RejectMessageDataJson implements SACallHandlerModel.RejectMessageTAG,
            SACallHandlerModel.JsonSerializable {
        String mMsgID = "send_reject_message_request";
        String mPhoneNumber;
        String mRejectMessage;

        public RejectMessageDataJson(){}

        @Override
        public void fromJSON(Object json) throws JSONException {
            JSONObject jobj = new JSONObject((String) json);
            mMsgID = jobj.getString("identifier");
            mPhoneNumber = jobj.getString("reject_message_number");
            mRejectMessage = jobj.getString("reject_message");
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jobj = new JSONObject();
            jobj.put("identifier", mMsgID);
            jobj.put("reject_message_number", mPhoneNumber);
            jobj.put("reject_message", mRejectMessage);
            return jobj;
        }

        public String getRejectNumber() {return mPhoneNumber;}
        public String getRejectMessage() {return mRejectMessage;}
        public void setRejectNumber(String number) {mPhoneNumber = number;}
        public void setRejectMessage(String data) {mRejectMessage = data;}


    }

    /**
     * Pairs a phone number with a contact name. As in the reject-message request, unset fields
     * start null and are left out of toJSON.
     */
    public static final class ContactNameJson implements SACallHandlerModel.ContactNameTAG,
            SACallHandlerModel.JsonSerializable {
        String mMsgID = "check_contact_name";
        String mPhoneNumber;
        String mContactName;

        public ContactNameJson(){}

        @Override
        public void fromJSON(Object json) throws JSONException {
            JSONObject jobj = new JSONObject((String) json);
            mMsgID = jobj.getString("identifier");
            mPhoneNumber = jobj.getString("contact_name_phone_number");
            mContactName = jobj.getString("contact_name");
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jobj = new JSONObject();
            jobj.put("identifier", mMsgID);
            jobj.put("contact_name_phone_number", mPhoneNumber);
            jobj.put("contact_name", mContactName);
            return jobj;
        }

        public String getNumber() {return mPhoneNumber;}
        public String getContactName() {return mContactName;}
        public void setNumber(String number) {mPhoneNumber = number;}
        public void setContactName(String data) {mContactName = data;}
    }

    /**
     * Carries a free-form command string with an extra argument. Neither value is checked, and
     * fromJSON treats both as required keys.
     */
    public static final class GeneralCommandJson implements SACallHandlerModel.GeneralCommandTAG,
SACallHandlerModel.JsonSerializable {
        String mMsgID = "general_command_id";
        String command;
        String extra;

        public GeneralCommandJson() {}

        @Override
        public void fromJSON(Object json) throws JSONException {
            JSONObject jobj = new JSONObject((String) json);
            mMsgID = jobj.getString("identifier");
            command = jobj.getString("general_command");
            extra = jobj.getString("general_command_extra");
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jobj = new JSONObject();
            jobj.put("identifier", mMsgID);
            jobj.put("general_command", command);
            jobj.put("general_command_extra", extra);
            return jobj;
        }
        public String getCommand() {return command;}
        public String getExtra() {return extra;}
        public void setCommand(String value) {command = value;}
        public void setExtra(String value) {extra = value;}
    }

    /**
     * Pairs a name with a number under the smart-call identifier. Both default to empty strings,
     * so an unset instance still writes both keys.
     */
    public static final class SmartCallItemJson implements SACallHandlerModel.TAGSmartCallItem,
            SACallHandlerModel.JsonSerializable {
        private String mMsgID = "identifier_smartcall_item";
        private String name = "";
        private String number = "";

        public SmartCallItemJson() {
        }

        public SmartCallItemJson(String name, String number) {
            this.name = name;
            this.number = number;
        }

        @Override
        public void fromJSON(Object json) throws JSONException {
            JSONObject jobj = new JSONObject((String) json);
            mMsgID = jobj.getString("identifier");
            name = jobj.getString("call_name");
            number = jobj.getString("call_number");
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jobj = new JSONObject();
            jobj.put("identifier", mMsgID);
            jobj.put("call_name", name);
            jobj.put("call_number", number);
            return jobj;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }

    /**
     * Carries a call control command plus a number. The command is meant to be ANSWER_CALL or
     * END_CALL, but it is not checked against them.
     */
    public static final class JsonCallControlCommand implements SACallHandlerModel.TAGCallControlCommand,
            SACallHandlerModel.JsonSerializable {
        public static final String ANSWER_CALL = "answer_call";
        public static final String END_CALL = "end_call";
        private String mMsgID = "identifier_call_control_command";
        private String command = "";
        private String number = "";

        public JsonCallControlCommand() {
        }

        public JsonCallControlCommand(String command, String number) {
            this.number = number;
            this.command = command;
        }

        @Override
        public void fromJSON(Object json) throws JSONException {
            JSONObject jobj = new JSONObject((String) json);
            mMsgID = jobj.getString("identifier");
            // Only the identifier and the command are read. number is not parsed, so after
            // fromJSON it keeps its prior value, which is the empty string for a no-argument
            // instance, even though toJSON writes call_control_command_number.
            command = jobj.getString("call_control_command");
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jobj = new JSONObject();
            jobj.put("identifier", mMsgID);
            jobj.put("call_control_command", command);
            jobj.put("call_control_command_number", number);
            return jobj;
        }

        public String getCommand() {
            return command;
        }

        public void setCommand(String command) {
            this.command = command;
        }
        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }

    /**
     * Describes one call inside CallInfoJson. It has no identifier of its own, and its public
     * fields are set directly.
     */
    public static final class CallDataJson implements SACallHandlerModel.CallTAG,
            SACallHandlerModel.JsonSerializable {
        public String mCallState;
        public String mCallType;
        public String mCallPosition;
        public boolean mIsConference;
        public String mNumber;

        public String mName;

        @Override
        public void fromJSON(Object jobj) throws JSONException {
            // The argument must already be a JSONObject, which is what CallInfoJson.fromJSON
            // supplies; a String here throws ClassCastException.
            JSONObject json = (JSONObject) jobj;
            mCallState = json.getString("call_state");
            mCallType = json.getString("call_type");
            mCallPosition = json.getString("call_position");
            mIsConference = json.getBoolean("call_is_conference");
            mNumber = json.getString("call_number");
            mName = json.getString("call_name");
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jobj = new JSONObject();
            jobj.put("call_state", mCallState);
            jobj.put("call_type", mCallType);
            jobj.put("call_position", mCallPosition);
            jobj.put("call_is_conference", mIsConference);
            jobj.put("call_number", mNumber);
            jobj.put("call_name", mName);
            return jobj;
        }
    }

    /**
     * Phone-wide type and state for CallInfoJson. Like CallDataJson, it reads from a JSONObject
     * and writes no identifier.
     */
    public static final class PhoneInfoJson implements SACallHandlerModel.PhoneTAG,
            SACallHandlerModel.JsonSerializable {
        String mPhoneType;
        String mPhoneState;

        @Override
        public void fromJSON(Object jobj) throws JSONException {
            JSONObject json = (JSONObject) jobj;
            mPhoneType = json.getString("phone_type");
            mPhoneState = json.getString("phone_state");

        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jobj = new JSONObject();
            jobj.put("phone_type", mPhoneType);
            jobj.put("phone_state", mPhoneState);
            return jobj;
        }

        public String getPhoneType(){
            return mPhoneType;
        }

        public String getPhoneState(){
            return mPhoneState;
        }

        public void setPhoneType(String type){
            mPhoneType = type;
        }

        public void setPhoneState(String state){
            mPhoneState = state;
        }
    }
}
