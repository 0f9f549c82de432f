/*
 * Defines the JSON message models the device sends to the gear, each able to write itself with
 * toJSON, rebuild itself with fromJSON and give a log string. EmailAccountInfoMessage carries a
 * list of AccountInfo entries, and each entry may nest a PolicyDataSet; EmailVipListIndMessage
 * carries a list of EmailVipListIndMessageParam entries in the same way. EasRemoteWipeMessage and
 * EmailAckMessage carry only a message id and a sequence id. The list messages and the nested
 * types parse an already built JSONObject, while the remote wipe and ack messages parse a raw JSON
 * string. Log strings for accounts and VIP entries leave out names and addresses.
 */
package com.samsung.accessory.saproviders.saemail.datamodel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SAEmail uses Json for messages between accessory(phone) and mobile(gear).
 * This class creates json wrapper classes for messages sent from the device to the gear.
 *
 */
public class SAEmailJsonDM_DeviceToGear {
    /**
     * Holds twenty policy values, ints and booleans, each stored under its own constant JSON key;
     * fromJSON and toJSON map every key to exactly one field.
     */
    public static final class PolicyDataSet  implements SAEmailJsonDataModel.JsonSerializable {
        public static final String POLICY_ALLOW_BLUETOOTH = "allowBluetoothMode";
        public static final String POLICY_ALLOW_BROWSER = "allowBrowser";
        public static final String POLICY_ALLOW_CAMERA = "allowCamera";
        public static final String POLICY_ALLOW_DESKTOP_SYNC = "allowDesktopSync";
        public static final String POLICY_ALLOW_INTERNET_SHARING = "allowInternetSharing";
        public static final String POLICY_ALLOW_POPIMAP_EMAIL = "allowPOPIMAPEmail";
        public static final String POLICY_ALLOW_SIMPLE_PASSWORD = "allowSimplePassword";
        public static final String POLICY_ALLOW_STORAGE_CARD = "allowStorageCard";
        public static final String POLICY_ALLOW_TEXT_MESSAGING = "allowTextMessaging";
        public static final String POLICY_ALLOW_WIFI = "allowWifi";
        public static final String POLICY_DEVICE_PASSWORD_EXPIRATION = "devicePasswordExpiration";
        public static final String POLICY_DEVICE_PASSWORD_HISTORY = "devicePasswordHistory";
        public static final String POLICY_MAX_DEVICE_PASSWORD_FAILED_ATTEMPTS = "maxDevicePasswordFailedAttempts";
        public static final String POLICY_MAX_INACTIVITY_TIME = "maxInactivityTimeDeviceLock";
        public static final String POLICY_MIN_DEVICE_PASSWORD_LENGTH = "minDevicePasswordLength";
        public static final String POLICY_MIN_PASSWORD_COMPLEX_CHARS = "minDevicePasswordComplexCharacters";
        public static final String POLICY_PASSWORD_MODE = "PasswordMode";
        public static final String POLICY_PASSWORD_MODE_ENABLED = "devicePasswordEnabled";
        public static final String POLICY_PASSWORD_RECOVERY_ENABLED = "passwordRecoveryEnabled";
        public static final String POLICY_REQUIRE_DEVICE_ENCRYPTION = "requireDeviceEncryption";

        /**
         * Lists all twenty keys in a different order from the declarations. The trailing comma is
         * legal in a Java array initializer and adds no element.
         */
        private static final String[] POLICY_NAMES =
            new String[] {
                POLICY_PASSWORD_MODE_ENABLED ,
                POLICY_PASSWORD_MODE ,
                POLICY_ALLOW_SIMPLE_PASSWORD ,
                POLICY_MIN_PASSWORD_COMPLEX_CHARS ,
                POLICY_MIN_DEVICE_PASSWORD_LENGTH ,
                POLICY_MAX_DEVICE_PASSWORD_FAILED_ATTEMPTS ,
                POLICY_MAX_INACTIVITY_TIME ,
                POLICY_PASSWORD_RECOVERY_ENABLED,
                POLICY_DEVICE_PASSWORD_EXPIRATION ,
                POLICY_DEVICE_PASSWORD_HISTORY,
                POLICY_REQUIRE_DEVICE_ENCRYPTION,
                POLICY_ALLOW_BLUETOOTH,
                POLICY_ALLOW_BROWSER,
                POLICY_ALLOW_CAMERA,
                POLICY_ALLOW_POPIMAP_EMAIL ,
                POLICY_ALLOW_DESKTOP_SYNC,
                POLICY_ALLOW_INTERNET_SHARING,
                POLICY_ALLOW_STORAGE_CARD,
                POLICY_ALLOW_TEXT_MESSAGING,
                POLICY_ALLOW_WIFI,
            };

        /**
         * Returns the same static array on every call, so an element a caller writes into it is
         * seen by every later caller.
         */
        public static String[] getPolicyNames() {
            return POLICY_NAMES;
        }

        private  boolean  mAllowBluetoothMode;
        private  boolean  mAllowBrowser;
        private  boolean  mAllowCamera;
        private  boolean  mAllowDesktopSync;
        private  boolean  mAllowInternetSharing;
        private  boolean  mAllowPOPIMAPEmail;
        private  boolean  mAllowSimpleDevicePassword;
        private  boolean  mAllowStorageCard;
        private  boolean  mAllowTextMessaging;
        private  boolean  mAllowWifi;
        private  boolean  mDevicePasswordEnabled;
        private  int  mDevicePasswordExpiration;
        private  int  mDevicePasswordHistory;
        private  int  mMaxDevicePasswordFailedAttempts;
        private  int  mMaxInactivityTime;
        private  int  mMinDevicePasswordLength;
        private  int  mMinPasswordComplexCharacters;
        private  int  mPasswordMode;
        private  boolean  mPasswordRecoveryEnabled;
        private  boolean  mRequireDeviceEncryption; // encryption mode


        /**
        * Sets default values for the optional policies, which may not be
        * provided in the message
        */
        public void setDefaultValueForOptionals(){
            // Resets eight fields (three booleans, five ints). Password mode, inactivity time,
            // simple password and the allow flags are left unchanged. A fresh instance already
            // holds false and 0, so this matters mainly for an instance that was filled earlier.
            mDevicePasswordEnabled = false;
            mPasswordRecoveryEnabled = false;
            mRequireDeviceEncryption = false;

            mMinPasswordComplexCharacters = 0;
            mMinDevicePasswordLength = 0;
            mMaxDevicePasswordFailedAttempts = 0;
            mDevicePasswordExpiration = 0;
            mDevicePasswordHistory = 0;
        }

        /**
         * The setters assign as given with no range checks, so negative or out-of-range values
         * pass straight into toJSON.
         */
        public void setPolicyPasswordMode(int val)
        { this.mPasswordMode = val; }

        public void setPolicyMaxInactivityTime(int val)
        { this.mMaxInactivityTime = val; }

        public void setPolicyAllowSimpleDevicePassword(boolean val)
        { this.mAllowSimpleDevicePassword = val; }

        public void setPolicyAllowBluetooth(boolean val)
        { this.mAllowBluetoothMode = val; }

        public void setPolicyAllowBrowser(boolean val)
        { this.mAllowBrowser = val; }

        public void setPolicyAllowCamera(boolean val)
        { this.mAllowCamera= val; }

        public void setPolicyAllowPopimapEmail(boolean val)
        { this.mAllowPOPIMAPEmail= val; }

        public void setPolicyAllowDesktopSync(boolean val)
        { this.mAllowDesktopSync= val; }

        public void setPolicyAllowInternetSharing(boolean val)
        { this.mAllowInternetSharing= val; }

        public void setPolicyAllowStorageCard(boolean val)
        { this.mAllowStorageCard= val; }

        public void setPolicyAllowTextMessaging(boolean val)
        { this.mAllowTextMessaging= val; }

        public void setPolicyAllowWifi(boolean val)
        { this.mAllowWifi= val; }

        public void setPolicyDevicePasswordEnabled(boolean val)
        {  this.mDevicePasswordEnabled= val; }

        public void setPolicyPasswordRecoveryEnabled(boolean val)
        {  this.mPasswordRecoveryEnabled= val; }

        public void setPolicyRequireDeviceEncryption(boolean val)
        {   this.mRequireDeviceEncryption= val; }

        public void setPolicyMinPasswordComplexChars(int val)
        {   this.mMinPasswordComplexCharacters= val; }

        public void setPolicyMinDevicePasswordLength(int val)
        {   this.mMinDevicePasswordLength= val; }

        public void setPolicyMaxDevicePasswordFailedAttempts(int val)
        {   this.mMaxDevicePasswordFailedAttempts= val; }

        public void setPolicyDevicePasswordExpiration(int val)
        {   this.mDevicePasswordExpiration= val; }

        public void setPolicyDevicePasswordHistory(int val)
        {   this.mDevicePasswordHistory= val; }
        public int getPolicyPasswordMode()
        { return mPasswordMode; }

        /***
         * throws exception when it encounters any problem during parsing JSONObject
         * may throw class cast exception i.e. RuntimeException and/or JSONException
         */
        @Override
        public void fromJSON(Object jsonObj) throws JSONException {
            JSONObject json = (JSONObject)jsonObj;
            // The opt getters never throw on a missing key: an absent int key gives 0 and an
            // absent boolean key gives false. For example, {"PasswordMode":2} sets mPasswordMode
            // to 2 and every other field to 0 or false, overwriting anything set earlier.
            mPasswordMode = json.optInt(POLICY_PASSWORD_MODE);
            mDevicePasswordEnabled = json.optBoolean(POLICY_PASSWORD_MODE_ENABLED);
            mAllowSimpleDevicePassword = json.optBoolean(POLICY_ALLOW_SIMPLE_PASSWORD);
            mMinPasswordComplexCharacters = json.optInt(POLICY_MIN_PASSWORD_COMPLEX_CHARS);
            mMinDevicePasswordLength = json.optInt(POLICY_MIN_DEVICE_PASSWORD_LENGTH);
            mMaxDevicePasswordFailedAttempts = json.optInt(POLICY_MAX_DEVICE_PASSWORD_FAILED_ATTEMPTS);
            mMaxInactivityTime = json.optInt(POLICY_MAX_INACTIVITY_TIME);
            mPasswordRecoveryEnabled = json.optBoolean(POLICY_PASSWORD_RECOVERY_ENABLED);
            mDevicePasswordExpiration = json.optInt(POLICY_DEVICE_PASSWORD_EXPIRATION);
            mDevicePasswordHistory  = json.optInt(POLICY_DEVICE_PASSWORD_HISTORY);
            mRequireDeviceEncryption  = json.optBoolean(POLICY_REQUIRE_DEVICE_ENCRYPTION);
            mAllowBluetoothMode  = json.optBoolean(POLICY_ALLOW_BLUETOOTH);
            mAllowBrowser = json.optBoolean(POLICY_ALLOW_BROWSER);
            mAllowCamera = json.optBoolean(POLICY_ALLOW_CAMERA);
            mAllowPOPIMAPEmail = json.optBoolean(POLICY_ALLOW_POPIMAP_EMAIL);
            mAllowDesktopSync = json.optBoolean(POLICY_ALLOW_DESKTOP_SYNC);
            mAllowInternetSharing = json.optBoolean(POLICY_ALLOW_INTERNET_SHARING);
            mAllowStorageCard = json.optBoolean(POLICY_ALLOW_STORAGE_CARD);
            mAllowTextMessaging = json.optBoolean(POLICY_ALLOW_TEXT_MESSAGING);
            mAllowWifi = json.optBoolean(POLICY_ALLOW_WIFI);
        }


        @Override
        public Object toJSON() throws JSONException {
            // Writes all twenty keys every time, so a fromJSON then toJSON round trip turns a key
            // missing from the input into an explicit 0 or false.
            JSONObject json = new JSONObject();
            json.put(POLICY_PASSWORD_MODE, mPasswordMode);
            json.put(POLICY_ALLOW_BLUETOOTH, mAllowBluetoothMode);
            json.put(POLICY_ALLOW_BROWSER, mAllowBrowser);
            json.put(POLICY_ALLOW_CAMERA, mAllowCamera);
            json.put(POLICY_ALLOW_POPIMAP_EMAIL, mAllowPOPIMAPEmail);
            json.put(POLICY_ALLOW_DESKTOP_SYNC, mAllowDesktopSync);
            json.put(POLICY_ALLOW_INTERNET_SHARING, mAllowInternetSharing);
            json.put(POLICY_ALLOW_STORAGE_CARD, mAllowStorageCard);
            json.put(POLICY_ALLOW_TEXT_MESSAGING, mAllowTextMessaging);
            json.put(POLICY_ALLOW_WIFI, mAllowWifi);
            json.put(POLICY_PASSWORD_MODE_ENABLED, mDevicePasswordEnabled);
            json.put(POLICY_ALLOW_SIMPLE_PASSWORD, mAllowSimpleDevicePassword);
            json.put(POLICY_MIN_PASSWORD_COMPLEX_CHARS, mMinPasswordComplexCharacters);
            json.put(POLICY_MIN_DEVICE_PASSWORD_LENGTH, mMinDevicePasswordLength);
            json.put(POLICY_MAX_DEVICE_PASSWORD_FAILED_ATTEMPTS, mMaxDevicePasswordFailedAttempts);
            json.put(POLICY_MAX_INACTIVITY_TIME, mMaxInactivityTime);
            json.put(POLICY_PASSWORD_RECOVERY_ENABLED, mPasswordRecoveryEnabled);
            json.put(POLICY_DEVICE_PASSWORD_EXPIRATION, mDevicePasswordExpiration);
            json.put(POLICY_DEVICE_PASSWORD_HISTORY, mDevicePasswordHistory);
            json.put(POLICY_REQUIRE_DEVICE_ENCRYPTION, mRequireDeviceEncryption);

            return json;
        }
        @Override
        public String getLoggingString() throws JSONException {
            // The log string is the full policy JSON, since none of these values are names or
            // addresses.
            return toJSON().toString();
        }
    }

    /**
     * Built in one of two ways: through Builder on the sending side, or through the no-arg
     * constructor followed by fromJSON when parsing.
     */
    public static final class AccountInfo implements SAEmailJsonDataModel.JsonSerializable {
        private static final String ID = "id";
        private static final String DISPLAY_NAME = "displayName";
        private static final String ACCOUNT_NAME = "accountName";
        private static final String POLICY_DATA_SET = "policySet";
        private static final String ACCOUNT_COLOR = "accountColor";
        private static final String IS_EAS_ACCOUNT = "isEASAccount";

        private int m_id;
        private String m_display_name;
        private String m_account_name;
        private int m_account_color;
        private PolicyDataSet m_policy_set;
        /**
         * Boxed Boolean: an instance made through Builder always gets a non-null value, but one
         * made with the no-arg constructor holds null until fromJSON runs.
         */
        private Boolean m_is_eas_account;

        /**
         * Set only by the Builder constructor. It stays null for parsed instances, and fromJSON
         * does not update it, so getBuilder never reflects parsed values.
         */
        private Builder mBuilder;

        public Builder getBuilder()
        { return mBuilder; }
        /**
         * Copies the builder's values once, so later builder calls do not change this instance.
         * The PolicyDataSet reference itself is shared with the builder, not copied.
         */
        public AccountInfo(Builder builder) {

            mBuilder = builder;

            m_id = builder.mId;
            m_display_name = builder.mDisplayName;
            m_account_name = builder.mAccName;
            m_account_color = builder.mAccColor;
            m_policy_set = builder.mPolicyDataSet;
            m_is_eas_account = builder.mIsEas;
        }
        /**
         * Id and display name are required by the constructor. Defaults are an empty account name,
         * color -1, no policy set and isEas false; each setter returns the builder so calls can be
         * chained.
         */
        public static class Builder {
            int mId;
            String mDisplayName;
            String mAccName = "";
            int mAccColor = -1;
            PolicyDataSet mPolicyDataSet = null;
            Boolean mIsEas = false;

            public Builder(int id, String displayName) {
                this.mId = id;
                this.mDisplayName = displayName;
            }
            public Builder accName(String accName) {
                this.mAccName = accName;
                return this;
            }
            public Builder accColor(int color) {
                this.mAccColor= color;
                return this;
            }
            public Builder policyDataSet(PolicyDataSet policy) {
                this.mPolicyDataSet= policy;
                return this;
            }
            public Builder isEas(boolean isEas) {
                this.mIsEas= isEas;
                return this;
            }
            /**
             * Each call makes a new AccountInfo that points back to this same builder.
             */
            public AccountInfo build() {
                return new AccountInfo(this);
            }
        }


        /**
         * Leaves id at 0, the strings, policy set and EAS flag null.
         * EmailAccountInfoMessage.fromJSON creates entries this way before parsing into them.
         */
        public AccountInfo() {
        }

        /***
         * throws exception when it encounters any problem during parsing JSONObject
         * may throw class cast exception i.e. RuntimeException and/or JSONException
         */
        @Override
        public void fromJSON(Object jsonObj) throws JSONException {
            JSONObject json = (JSONObject)jsonObj;
            // A missing id becomes -1 and a missing name becomes an empty string, so parsed
            // strings are never null.
            m_id = json.optInt(ID, -1);
            m_display_name = json.optString(DISPLAY_NAME, "");
            m_account_name = json.optString(ACCOUNT_NAME, "");
            // The policy set is optional. If it is absent or not an object, m_policy_set keeps its
            // previous value, which is null on a fresh instance.
            JSONObject Obj = json.optJSONObject(POLICY_DATA_SET);
            if (Obj != null) {
                m_policy_set = new PolicyDataSet();
                m_policy_set.fromJSON(Obj);
            }
            // No default is given here, so a missing color parses as 0, while the builder default
            // is -1.
            m_account_color = json.optInt(ACCOUNT_COLOR);
            // optBoolean returns a primitive false when the key is missing, which is then
            // autoboxed, so the field is non-null after parsing.
            m_is_eas_account = json.optBoolean(IS_EAS_ACCOUNT);
        }

        @Override
        public String getLoggingString() throws JSONException {
            // Logs only id, policy set, color and EAS flag; display name and account name are left
            // out.
            JSONObject json = new JSONObject();
            json.put(ID, m_id);

            if (m_policy_set != null)
                json.put(POLICY_DATA_SET, m_policy_set.toJSON());

            json.put(ACCOUNT_COLOR, m_account_color);
            // If the flag is still null, org.json's put removes the key instead of storing null,
            // so isEASAccount is then absent from the output.
            json.put(IS_EAS_ACCOUNT, m_is_eas_account);

            return json.toString();
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();

            json.put(ID, m_id);
            // A null display name or account name, possible through the Builder, is likewise
            // dropped from the output rather than written as null.
            json.put(DISPLAY_NAME, m_display_name);
            json.put(ACCOUNT_NAME, m_account_name);
            if (m_policy_set != null)
                json.put(POLICY_DATA_SET, m_policy_set.toJSON());
            json.put(ACCOUNT_COLOR, m_account_color);
            json.put(IS_EAS_ACCOUNT, m_is_eas_account);
            return json;
        }

        /**
         * Returns -1 for an entry parsed from JSON that had no id.
         */
        public int getAccountId() {
            return m_id;
        }
    }

    /**
     * The message id starts as "email-account-info"; the sequence id comes from the constructor or
     * from parsing.
     */
    public static final class EmailAccountInfoMessage implements SAEmailJsonDataModel.Accessory_AckMessage, SAEmailJsonDataModel.JsonSerializable {
        private String m_msgId = "email-account-info";
        private int m_seqId;

        private static final String ACCOUNT_ID = "accountId";
        private List<AccountInfo> m_accountId;

        /**
         * Stores the caller's list reference directly, so later changes to that list show up in
         * toJSON. There is no no-arg constructor, so parsing runs on an instance built here.
         */
        public EmailAccountInfoMessage(List<AccountInfo> id, int seqId) {
            m_accountId = id;
            m_seqId = seqId;
        }

        /***
         * throws exception when it encounters any problem during parsing JSONObject
         * may throw class cast exception i.e. RuntimeException and/or JSONException
         */
        @Override
        public void fromJSON(Object jsonObj) throws JSONException {

            JSONObject json = (JSONObject)jsonObj;

            // Parsing overwrites the preset message id; a missing msgId becomes an empty string,
            // not "email-account-info".
            m_msgId = json.optString("msgId", "");
            m_seqId = json.optInt("seqId");
            // Unlike the opt calls, getJSONArray throws JSONException when "accountId" is missing
            // or is not an array. Despite its name, the key holds full account objects, not ids.
            JSONArray jsonArray = json.getJSONArray(ACCOUNT_ID);
            // The list is replaced before the loop, so an exception from a non-object element or a
            // bad entry leaves only the entries parsed so far.
            m_accountId = new ArrayList<AccountInfo>();

            for (int i = 0; i < jsonArray.length() ; i++)
            {
                JSONObject jsonObjct = jsonArray.getJSONObject(i);
                AccountInfo numberlist = new AccountInfo();
                numberlist.fromJSON(jsonObjct);
                m_accountId.add(numberlist);
            }
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();

            json.put("msgId", m_msgId);
            json.put("seqId", m_seqId);
            JSONArray listArray = new JSONArray();

            // Requires a non-null list: with the constructor given null and no parse, the loop
            // throws NullPointerException.
            for ( AccountInfo i : m_accountId ) {
                Object obj = i.toJSON();
                listArray.put(obj);
            }

            json.put(ACCOUNT_ID, listArray);
            return json;
        }

        @Override
        public String getLoggingString() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("msgId", m_msgId);
            json.put("seqId", m_seqId);
            JSONArray listArray = new JSONArray();
            for ( AccountInfo i : m_accountId ) {
                // Each account's log string is parsed back into a JSONObject so it is nested as an
                // object and not as an escaped string; this costs one serialize and one parse per
                // entry.
                listArray.put(new JSONObject(i.getLoggingString()));
            }
            json.put(ACCOUNT_ID, listArray);
            return json.toString();
        }

        @Override
        public String getMsgId() {
            return m_msgId;
        }

        @Override
        public int getSeqId() {
            return m_seqId;
        }
    }

    /**
     * Carries only the preset message id and a sequence id; toJSON writes just those two keys.
     */
    public static final class EasRemoteWipeMessage implements SAEmailJsonDataModel.Accessory_AckMessage, SAEmailJsonDataModel.JsonSerializable {
        private String m_msgId = "eas-remote-wipe";
        private int m_seqId;

        public EasRemoteWipeMessage(int seqId) {
            m_seqId = seqId;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();

            json.put("msgId", m_msgId);
            json.put("seqId", m_seqId);

            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {

            // Unlike the list messages, this expects raw JSON text: a JSONObject argument throws
            // ClassCastException, and malformed text throws JSONException.
            JSONObject json = new JSONObject((String)obj);

            m_msgId = json.optString("msgId", "");
            // A missing seqId parses as 0 here, while EmailAckMessage uses -1.
            m_seqId = json.optInt("seqId");

        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();

        }

        @Override
        public String getMsgId() {
            return m_msgId;
        }

        @Override
        public int getSeqId() {
            return m_seqId;
        }

    }

    /**
     * The int constructor presets "email-ack". The no-arg constructor leaves msgId null and seqId
     * 0 for later parsing.
     */
    public static final class EmailAckMessage implements SAEmailJsonDataModel.Accessory_AckMessage, SAEmailJsonDataModel.JsonSerializable {
        private String m_msgId;
        private int m_seqId;

        public EmailAckMessage() {
        }

        public EmailAckMessage(int seqId) {
            m_msgId = "email-ack";
            m_seqId = seqId;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();

            // If msgId is still null, org.json's put drops the key, so the output then holds only
            // seqId.
            json.put("msgId", m_msgId);
            json.put("seqId", m_seqId);

            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {

            // Also parses a raw JSON string rather than a JSONObject, like EasRemoteWipeMessage.
            JSONObject json = new JSONObject((String)obj);

            m_msgId = json.optString("msgId", "");
            // Uses -1 so that a missing sequence id can be told apart from a real 0.
            m_seqId = json.optInt("seqId", -1);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();

        }

        @Override
        public String getMsgId() {
            return m_msgId;
        }

        @Override
        public int getSeqId() {
            return m_seqId;
        }
    }

    /**
     * One VIP entry with an id, an account address and a display name, nested inside
     * EmailVipListIndMessage.
     */
    public static final class EmailVipListIndMessageParam implements SAEmailJsonDataModel.JsonSerializable {

        private static final String ID = "id";
        private static final String ACCOUNT_ADDRESS = "accountAddress";
        private static final String DISPLAY_NAME = "displayName";

        private int m_id;
        private String m_account_address;
        private String m_display_name;

        public EmailVipListIndMessageParam() {
        }

        public EmailVipListIndMessageParam(int id, String accountAddress, String displayName) {
            m_id = id;
            m_account_address = accountAddress;
            m_display_name = displayName;
        }

        /***
         * throws exception when it encounters any problem during parsing JSONObject
         * may throw class cast exception i.e. RuntimeException and/or JSONException
         */
        @Override
        public void fromJSON(Object jsonObj) throws JSONException {

            JSONObject json = (JSONObject)jsonObj;

            // Missing fields become -1 or an empty string, so parsed strings are never null.
            m_id = json.optInt(ID, -1);
            m_account_address = json.optString(ACCOUNT_ADDRESS, "");
            m_display_name = json.optString(DISPLAY_NAME, "");
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();

            json.put(ID, m_id);
            json.put(ACCOUNT_ADDRESS, m_account_address);
            json.put(DISPLAY_NAME, m_display_name);

            return json;
        }

        @Override
        public String getLoggingString() throws JSONException {
            // Logs only the id, leaving out address and display name.
            JSONObject json = new JSONObject();
            json.put(ID, m_id);
            return json.toString();

        }

    }

    /**
     * Same pattern as EmailAccountInfoMessage: the message id starts as "email-viplist-ind" and
     * the entries sit under "vipList".
     */
    public static final class EmailVipListIndMessage implements SAEmailJsonDataModel.Accessory_AckMessage, SAEmailJsonDataModel.JsonSerializable {
        private String m_msgId = "email-viplist-ind";
        private int m_seqId;

        private static final String VIP_LIST = "vipList";
        private List<EmailVipListIndMessageParam> m_vip_list;

        /**
         * Keeps the caller's list by reference; toJSON reads whatever it holds when called.
         */
        public EmailVipListIndMessage(List<EmailVipListIndMessageParam> list, int seqId) {
            m_vip_list = list;
            m_seqId = seqId;
        }

        @Override
        public void fromJSON(Object jsonObj) throws JSONException {
            JSONObject json = (JSONObject)jsonObj;

            m_msgId = json.optString("msgId", "");
            m_seqId = json.optInt("seqId");
            // getJSONArray throws JSONException if "vipList" is missing or is not an array, and
            // the loop throws on any element that is not an object.
            JSONArray jsonArray = json.getJSONArray(VIP_LIST);
            // The old list is dropped before the loop, so a failure part way leaves only the
            // entries read up to that point.
            m_vip_list = new ArrayList<EmailVipListIndMessageParam>();

            for (int i = 0; i < jsonArray.length() ; i++)
            {
                JSONObject jsonObjct = jsonArray.getJSONObject(i);
                EmailVipListIndMessageParam viplist = new EmailVipListIndMessageParam();
                viplist.fromJSON(jsonObjct);
                m_vip_list.add(viplist);
            }

        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();

            json.put("msgId", m_msgId);
            json.put("seqId", m_seqId);
            JSONArray listArray = new JSONArray();

            // Writes each entry's full object, address and display name included; a null list
            // throws NullPointerException.
            for ( EmailVipListIndMessageParam i : m_vip_list ) {
                Object obj = i.toJSON();
                listArray.put(obj);
            }

            json.put(VIP_LIST, listArray);

            return json;
        }

        @Override
        public String getLoggingString() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("msgId", m_msgId);
            json.put("seqId", m_seqId);
            JSONArray listArray = new JSONArray();
            for ( EmailVipListIndMessageParam i : m_vip_list ) {
                // Each entry's id-only log string is parsed back into an object so the logged
                // array nests objects, not quoted strings.
                listArray.put(new JSONObject(i.getLoggingString()));
            }
            json.put(VIP_LIST, listArray);
            return json.toString();

        }

        @Override
        public String getMsgId() {
            return m_msgId;
        }

        @Override
        public int getSeqId() {
            return m_seqId;
        }
    }
}
