/*
 * Message classes for the alarm exchange with the consumer; each writes its fields into a
 * JSONObject through toJSON and fills them back from a JSON string through fromJSON. Every toJSON
 * stamps a fixed msgId value. Every fromJSON casts its argument to String, so any other type
 * throws ClassCastException. Malformed text, or a required key that is missing or cannot be
 * converted, throws JSONException. Fields read before the failing key keep their new values.
 */
package com.samsung.accessory.saproviders.saalarm;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SAAlarmjSonDataModel {
    /**
     * Log tag, used only by the AlarmAlertNotification constructor.
     */
    private static String sTag = "SAAlarmjSonDataModel";

    /**
     * One JSON Data Class to Consumer
     *
     *
     */

    public static final class AlarmModelJson implements SAAlarmModel.JsonSerializable {

        /**
         * Full alarm record sent as alarm-data-rsp; toJSON and fromJSON use the same key
         * constants, so a record written by toJSON can be read back by fromJSON.
         */
        public static final String MSG_ID = "msgId";

        public static final String RESULT = "result";
        public static final String REASON = "reason";
        public static final String ALARM_ID = "id";
        public static final String ALARM_NAME = "alarmName";
        public static final String ALARM_TIME = "alarmTime";
        public static final String ENABLE = "active";
        public static final String SNZ_VAL = "snz";
        public static final String ALERT_TIME = "alertTime";
        public static final String SNZ_DUR = "snzDuration";
        public static final String SNZ_REPEAT = "snzRepeat";
        public static final String SNZ_COUNT = "snzCount";
        public static final String CUR_TIME = "currentTime";
        public static final String ALARM_SOUNDTYPE = "alarmSoundType";
        /**
         * Package-private, so classes in this package can read them directly; mAlarmId has no
         * getter.
         */
        String mAlarmName;
        int mAlarmTime;
        int mAlarmId;
        int mEnable;
        int mSnz;
        long mAlertTime;
        int mSnzDuration;
        int mSnzRepeat;
        int mSnzCount;
        int mAlarmSoundType;
        long mCurTime;


        public String getAlarmName() {
            return mAlarmName;
        }

        public int getAlarmTime() {
            return mAlarmTime;
        }

        public long getAlertTime() {
            return mAlertTime;
        }

        public int getEnable() {
            return mEnable;
        }

        public int getSnz() {
            return mSnz;
        }

        public int getSnzDuration() {
            return mSnzDuration;
        }

        public int getSnzRepeat() {
            return mSnzRepeat;
        }

        public int getSnzCount() {
            return mSnzCount;
        }

        public int getAlarmSoundType() {
            return mAlarmSoundType;
        }

        public long getCurrentTime() {
            return mCurTime;
        }


        /**
         * Arguments map by position, with tick stored as mAlertTime and curtime as mCurTime; no
         * value is checked.
         */
        public AlarmModelJson(String name, int time, int id, int enable, int snz, long tick, int snzdur,
                              int snzrpt, int snzcount, int alarmsountype,long curtime) {
            mAlarmName = name;
            mAlarmTime = time;
            mAlarmId = id;
            mEnable = enable;
            mSnz = snz;
            mAlertTime = tick;
            mSnzDuration = snzdur;
            mSnzRepeat = snzrpt;
            mSnzCount = snzcount;
            mAlarmSoundType = alarmsountype;
            mCurTime = curtime;

        }

        @Override
        public void fromJSON(Object jsonObj) throws JSONException {
            // All eleven data keys are required here, while msgId, result and reason are not read.
            JSONObject object = new JSONObject((String) jsonObj);

            mAlarmId = object.getInt(ALARM_ID);
            mAlarmName = object.getString(ALARM_NAME);
            mAlarmTime = object.getInt(ALARM_TIME);
            mEnable = object.getInt(ENABLE);
            mSnz = object.getInt(SNZ_VAL);
            mAlertTime = object.getLong(ALERT_TIME);
            mSnzDuration = object.getInt(SNZ_DUR);
            mSnzRepeat = object.getInt(SNZ_REPEAT);
            mSnzCount = object.getInt(SNZ_COUNT);
            mAlarmSoundType = object.getInt(ALARM_SOUNDTYPE);
            mCurTime = object.getLong(CUR_TIME);

        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject outObj = new JSONObject();

            // result and reason are fixed, so every record goes out as success with reason 0; a
            // null mAlarmName is left out, because JSONObject.put with null removes the key.
            outObj.put(MSG_ID, "alarm-data-rsp");
            outObj.put(RESULT, "success");
            outObj.put(REASON, 0);
            outObj.put(ALARM_ID, mAlarmId);
            outObj.put(ALARM_NAME, mAlarmName);
            outObj.put(ALARM_TIME, mAlarmTime);
            outObj.put(ENABLE, mEnable);
            outObj.put(SNZ_VAL, mSnz);

            outObj.put(ALERT_TIME, mAlertTime);
            outObj.put(SNZ_DUR, mSnzDuration);
            outObj.put(SNZ_REPEAT, mSnzRepeat);
            outObj.put(SNZ_COUNT, mSnzCount);
            outObj.put(ALARM_SOUNDTYPE, mAlarmSoundType);
            outObj.put(CUR_TIME, mCurTime);

            return outObj;
        }
    }

    /**
     * One JSON Data Class from Consumer
     *
     *
     */
    public static final class AlarmActionReqMsgArgs implements SAAlarmModel.JsonSerializable {

        /**
         * Request from the consumer naming an alarm id and an action string.
         */
        public static final String MSG_ID = "msgId";
        public static final String ACTION = "action";

        public static final String ALARMS_ID = "id";
        int mAlarmId;
        String mAction;

        @Override
        public Object toJSON() throws JSONException {
            final JSONObject outObj = new JSONObject();

            // Only msgId and id are written here, and getActionVal returns null on an object that
            // fromJSON never filled.
            outObj.put(MSG_ID, "alarm-action-req");
            outObj.put(ALARMS_ID, mAlarmId);
            return outObj;
        }

        @Override
        public void fromJSON(Object json) throws JSONException {
            final JSONObject inObj = new JSONObject((String) json);

            // Both keys are required; if action is missing, JSONException is thrown after mAlarmId
            // has already been overwritten.
            mAlarmId = inObj.getInt(ALARMS_ID);
            mAction = inObj.getString(ACTION);
        }

        public int getId() {
            return mAlarmId;
        }
        public String getActionVal() {
            return mAction;
        }

    } // AlarmActionReqMsgArgs End


    /**
     * One JSON Data Class to Consumer
     *
     *
     */
    public static final class AlarmActionRespMsgArgs implements SAAlarmModel.JsonSerializable {

        /**
         * Reply carrying only the alarm id; the no-argument constructor leaves it at 0 until
         * fromJSON sets it.
         */
        public static final String MSG_ID = "msgId";
        public static final String ALARM_ID = "id";

        int mAlarmId;
        /**
         * Constructor
         */
        public AlarmActionRespMsgArgs() {
        }

        public AlarmActionRespMsgArgs(int id, String action, boolean verbosePrint, String filter, int amount) {
            mAlarmId = id;
        }

        @Override
        public Object toJSON() throws JSONException {
            final JSONObject outObj = new JSONObject();

            outObj.put(MSG_ID, "alarm-action-rsp");
            outObj.put(ALARM_ID, mAlarmId);
            return outObj;
        }

        @Override
        public void fromJSON(Object json) throws JSONException {
            final JSONObject inObj = new JSONObject((String) json);

            // msgId is not read; id is required.
            mAlarmId = inObj.getInt(ALARM_ID);
        }

    } // AlarmActionRespMsgArgs End



    /**
     * One JSON Data Class to Consumer
     *
     *
     */
    public static final class AlarmNotificationOnOffRes implements SAAlarmModel.JsonSerializable {

        /**
         * Reply to the notification on/off request, carrying a result string and the provider
         * version under the key version.
         */
        public static final String MSG_ID = "msgId";
        public static final String RESULT = "result";
        public static final String PROVIDER_VERSION = "version";

        String mResult;
        int mProviderVer;

        public AlarmNotificationOnOffRes(String result, int ver) {
            // Stored as given; a null result makes toJSON leave the result key out.
            mResult = result;
            mProviderVer = ver;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject outObj = new JSONObject();

            outObj.put(MSG_ID, "alarm-notification-rsp");
            outObj.put(RESULT, mResult);
            outObj.put(PROVIDER_VERSION, mProviderVer);
            return outObj;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject object = new JSONObject((String) obj);
            // Both result and version are required; msgId is not read.
            mResult = object.getString(RESULT);
            mProviderVer = object.getInt(PROVIDER_VERSION);
        }
    } // AlarmNotificationOnOffRes End


    /**
     * One JSON Data Class from Consumer
     *
     *
     */
    public static final class AlarmNotificationOnOffReq implements SAAlarmModel.JsonSerializable {

        /**
         * On/off request from the consumer; msgId and notiState are required and version is
         * optional.
         */
        public static final String MSG_ID = "msgId";
        public static final String NOTI_STATE = "notiState";
        public static final String VERSION = "version";

        String mMsgId;
        String mNotiOnoff;
        int mConsumerVersion;

        @Override
        public Object toJSON() throws JSONException {
            JSONObject outObj = new JSONObject();

            outObj.put(MSG_ID, "alarm-notification-req");
            outObj.put(NOTI_STATE, mNotiOnoff);
            return outObj;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject object = new JSONObject((String) obj);
            mMsgId = object.getString(MSG_ID);
            mNotiOnoff = object.getString(NOTI_STATE);
            // When version is absent, mConsumerVersion keeps its old value, 0 for a fresh object.
            // For example, {"msgId":"alarm-notification-req","notiState":"on"} gives getOnOff()
            // "on" and getConsumerVersion() 0.
            if(object.has(VERSION)){
                mConsumerVersion = object.getInt(VERSION);
            }
        }

        public String getOnOff() {
            return mNotiOnoff;
        }
        public int getConsumerVersion() {
            return mConsumerVersion;
        }
    } // AlarmNotificationOnOffReq End

    /**
     * One JSON Data Class to Consumer
     *
     *
     */
    public static final class AlarmAlertNotification implements SAAlarmModel.JsonSerializable {

        /**
         * Alert indication for an alarm: a value string and an id, plus a copy of a full
         * AlarmModelJson record and unlimitedSnooze. It shares msgId alarm-alert-ind with
         * AlarmAlertStopNotification, which always sends value off.
         */
        public static final String MSG_ID = "msgId";
        public static final String ID = "id";
        public static final String ALARM_NAME = "alarmName";
        public static final String ALARM_TIME = "alarmTime";
        public static final String ENABLE = "active";
        public static final String SNZ_VAL = "snz";
        public static final String VALUE = "value";
        public static final String ALERT_TIME = "alertTime";
        public static final String SNZ_DUR = "snzDuration";
        public static final String SNZ_REPEAT = "snzRepeat";
        public static final String SNZ_COUNT = "snzCount";
        public static final String CUR_TIME = "currentTime";
        public static final String ALARM_SOUNDTYPE = "alarmSoundType";
        public static final String UNLIMITED_SNOOZE = "unlimitedSnooze";

        String mValue;
        int mAlarmId;
        String mAlarmName;
        int mAlarmTime;
        int mEnable;
        int mSnz;
        long mAlertTime;
        int mSnzDuration;
        int mSnzRepeat;
        int mSnzCount;
        long mCurTime;
        int mAlarmSoundType;

        /**
         * Holds unlim_snooze from the constructor when mSnz is nonzero, and -1 when mSnz is 0.
         */
        int mUnlimitedSnooze;

        /**
         * Constructor
         */
        public AlarmAlertNotification() {
        }

        /**
         * Copies every record field except the record's own id, which the id argument replaces. A
         * null fullInfo throws NullPointerException at the first getter; it is caught and printed,
         * leaving mValue and mAlarmId set and the other fields at their defaults.
         */
        public AlarmAlertNotification(String value, int id, AlarmModelJson fullInfo,int unlim_snooze) {
            try {
                mValue = value;
                mAlarmId = id;
                mAlarmName = fullInfo.getAlarmName();
                mAlarmTime = fullInfo.getAlarmTime();
                mEnable = fullInfo.getEnable();
                mSnz = fullInfo.getSnz();
                mAlertTime = fullInfo.getAlertTime();
                mSnzDuration = fullInfo.getSnzDuration();
                mSnzRepeat = fullInfo.getSnzRepeat();
                mSnzCount = fullInfo.getSnzCount();
                mCurTime = fullInfo.getCurrentTime();
                mAlarmSoundType = fullInfo.getAlarmSoundType();

                // Example: snz 0 gives -1 whatever unlim_snooze is, while snz 2 with unlim_snooze
                // 1 gives 1.
                if(mSnz!=0){
                    mUnlimitedSnooze = unlim_snooze;
                }else if(mSnz ==0 ) {
                    mUnlimitedSnooze = -1;
                }

                Log.d(sTag, "AlarmAlertNotification-mUnlimitedSnooze:" + mUnlimitedSnooze);

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject outObj = new JSONObject();

            outObj.put(MSG_ID, "alarm-alert-ind");
            outObj.put(VALUE, mValue);
            outObj.put(ID, mAlarmId);
            outObj.put(ALARM_NAME, mAlarmName);
            outObj.put(ALARM_TIME, mAlarmTime);
            outObj.put(ENABLE, mEnable);
            outObj.put(SNZ_VAL, mSnz);
            outObj.put(ALERT_TIME, mAlertTime);
            outObj.put(SNZ_DUR, mSnzDuration);
            outObj.put(SNZ_REPEAT, mSnzRepeat);
            outObj.put(SNZ_COUNT, mSnzCount);
            outObj.put(CUR_TIME, mCurTime);
            outObj.put(ALARM_SOUNDTYPE,mAlarmSoundType);
            outObj.put(UNLIMITED_SNOOZE,mUnlimitedSnooze);

            return outObj;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            // Thirteen keys are required, unlimitedSnooze among them; msgId is not read.
            JSONObject jsonObject = new JSONObject((String) obj);
            mValue = jsonObject.getString(VALUE);
            mAlarmId = jsonObject.getInt(ID);
            mAlarmName = jsonObject.getString(ALARM_NAME);
            mAlarmTime = jsonObject.getInt(ALARM_TIME);
            mEnable = jsonObject.getInt(ENABLE);
            mSnz = jsonObject.getInt(SNZ_VAL);
            mAlertTime = jsonObject.getLong(ALERT_TIME);
            mSnzDuration = jsonObject.getInt(SNZ_DUR);
            mSnzRepeat = jsonObject.getInt(SNZ_REPEAT);
            mSnzCount = jsonObject.getInt(SNZ_COUNT);
            mAlarmSoundType = jsonObject.getInt(ALARM_SOUNDTYPE);
            mCurTime = jsonObject.getLong(CUR_TIME);
            mUnlimitedSnooze = jsonObject.getInt(UNLIMITED_SNOOZE);
        }

        public long getCurrentTime() {
            return mCurTime;
        }

    } // AlarmAlertNotification End

    /**
     * One JSON Data Class to Consumer
     *
     *
     */
    public static final class AlarmAlertStopNotification implements SAAlarmModel.JsonSerializable {

        /**
         * Ends an alert: same msgId as AlarmAlertNotification, with value always off and only the
         * id as payload.
         */
        public static final String MSG_ID = "msgId";
        public static final String VALUE = "value";
        public static final String ID = "id";


        int mAlarmId;


        /**
         * Constructor
         */
        public AlarmAlertStopNotification() {
        }

        public AlarmAlertStopNotification(int id) {

            mAlarmId = id;

        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject outObj = new JSONObject();

            outObj.put(MSG_ID, "alarm-alert-ind");
            outObj.put(VALUE, "off");
            outObj.put(ID, mAlarmId);

            return outObj;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject jsonObject = new JSONObject((String) obj);
            // Only id is read; value and msgId are ignored.
            mAlarmId = jsonObject.getInt(ID);

        }


    } // AlarmAlertStopNotification End


    /**
     * One JSON Data Class to Consumer
     */
    public static final class PalmFlipMotionNotification implements SAAlarmModel.JsonSerializable {

        /**
         * Message whose only content is msgId: toJSON always writes mute-alarm-req, while fromJSON
         * requires msgId and stores whatever string it holds.
         */
        public static final String MSG_ID = "msgId";

        String mMsgId;

        @Override
        public Object toJSON() throws JSONException {
            JSONObject outObj = new JSONObject();

            outObj.put(MSG_ID, "mute-alarm-req");
            return outObj;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject object = new JSONObject((String) obj);
            mMsgId = object.getString(MSG_ID);
        }

        /**
         * null until fromJSON has run, since toJSON never sets mMsgId.
         */
        public String getMessageId() {
            return mMsgId;
        }

    } // PalmFlipMotionNotification End

}
