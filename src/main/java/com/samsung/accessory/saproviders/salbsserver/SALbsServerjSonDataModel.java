/*
 * Defines the JSON messages of a location service as nested classes. Each class turns its fields
 * into an org.json JSONObject with toJSON, or into a JSONArray entry with toJSONArray, and fills
 * its fields back from JSON text with fromJSON or fromJSONArray. Every toJSON writes a fixed msgId
 * value and ignores the stored mMsgId, which only fromJSON fills, so a decoded message keeps the
 * msgId it arrived with. Key names come from the shared string constants here, and
 * SALbsServerModel.DEBUG_JSON switches logging of the built or parsed JSON. LocationInfoArray and
 * ExerciseInfoArray collect one object per add call into a JSONArray, which LocRsp and
 * ExerciseInfoRsp accept in their constructors and nest under one key.
 */
package com.samsung.accessory.saproviders.salbsserver;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SA LBS Provider App Library to use jSon data model
 * <ul>
 * <li>{@link com.samsung.accessory.saproviders.salbsserver.SALbsServerjSonDataModel.SwitchLocSettingReq}</li>
 * <li>{@link com.samsung.accessory.saproviders.salbsserver.SALbsServerjSonDataModel.SwitchLocSettingRsp}</li>
 * <li>{@link com.samsung.accessory.saproviders.salbsserver.SALbsServerjSonDataModel.LocSettingReq}</li>
 * <li>{@link com.samsung.accessory.saproviders.salbsserver.SALbsServerjSonDataModel.LocSettingRsp}</li>
 * <li>{@link com.samsung.accessory.saproviders.salbsserver.SALbsServerjSonDataModel.GpsPlusReq}</li>
 * <li>{@link com.samsung.accessory.saproviders.salbsserver.SALbsServerjSonDataModel.GpsPlusRsp}</li>
 * <li>{@link com.samsung.accessory.saproviders.salbsserver.SALbsServerjSonDataModel.HereMapReq}</li>
 * <li>{@link com.samsung.accessory.saproviders.salbsserver.SALbsServerjSonDataModel.HereMapRsp}</li>
 * <li>{@link com.samsung.accessory.saproviders.salbsserver.SALbsServerjSonDataModel.NtpReq}</li>
 * <li>{@link com.samsung.accessory.saproviders.salbsserver.SALbsServerjSonDataModel.NtpRsp}</li>
 * <li>{@link com.samsung.accessory.saproviders.salbsserver.SALbsServerjSonDataModel.LocReq}</li>
 * <li>{@link com.samsung.accessory.saproviders.salbsserver.SALbsServerjSonDataModel.LocRsp}</li>
 * <li>{@link com.samsung.accessory.saproviders.salbsserver.SALbsServerjSonDataModel.LocationInfoArray}</li>
 * <li>{@link com.samsung.accessory.saproviders.salbsserver.SALbsServerjSonDataModel.ExerciseInfoReq}</li>
 * <li>{@link com.samsung.accessory.saproviders.salbsserver.SALbsServerjSonDataModel.ExerciseInfoRsp}</li>
 * <li>{@link com.samsung.accessory.saproviders.salbsserver.SALbsServerjSonDataModel.ExerciseInfoArray}</li>
 * <li>{@link com.samsung.accessory.saproviders.salbsserver.SALbsServerjSonDataModel.PdcReq}</li>
 * <li>{@link com.samsung.accessory.saproviders.salbsserver.SALbsServerjSonDataModel.PdcRsp}</li>
 * </ul>
 */
public class SALbsServerjSonDataModel {

    /**
     * Key names shared by every message class for both writing and reading, so renaming one value
     * changes the wire format in both directions at once.
     */
    public static final String APP_ID = "appId";
    public static final String APP_CODE = "appCode";
    public static final String MAP_WIDTH = "width";
    /**
     * MAP_HEIGHT and HEIGHT below hold the same key text "height". HereMapReq uses MAP_HEIGHT and
     * ExerciseInfoReq uses HEIGHT, so the two never meet in one object.
     */
    public static final String MAP_HEIGHT = "height";
    public static final String CENTER_LATITUDE = "centerLatitude";
    public static final String CENTER_LONGITUDE = "centerLongitude";
    public static final String ZOOM_LEVEL = "zoomLevel";
    public static final String TIMEOUT = "timeout";

    /**
     * Keys from here on belong mostly to the NTP, tracking, exercise and PDC messages further
     * down.
     */
    public static final String NTP_TIME = "ntptime";
    public static final String UNCERTAINTY = "uncertainty";
    public static final String BASEPRESSURE = "basePressure";
    public static final String GPSSTATUS = "gpsStatus";
    public static final String ACCURACY = "accuracy";
    public static final String DURATIONTIME = "durationTime";
    public static final String MOVINGTIME = "movingTime";
    public static final String AUTOPAUSE_STATUS = "autoPauseStatus";
    public static final String AUTOPAUSE_ENABLED = "autoPauseEnabled";
    public static final String AUTOPAUSE_SPEED_THRESHOLD = "speedThreshold";
    public static final String PAUSE_WINDOW = "pauseWindow";
    public static final String RESUME_WINDOW = "resumeWindow";
    public static final String EXERCISEINFO = "exerciseInfo";
    public static final String LOCATIONINFO = "locationInfo";
    public static final String MSG_ID = "msgId";
    public static final String METHOD = "method";
    public static final String REASON = "reason";
    public static final String RESULT = "result";
    public static final String PSERVICETYPE = "pserviceType";
    public static final String BATCHING_INTERVAL = "batchingInterval";
    public static final String INTERVAL = "interval";
    public static final String CMD = "cmd";
    public static final String EXERCISETYPE = "exerciseType";
    public static final String COACHING_DISTANCE = "coachingDistance";
    public static final String COACHING_CALORIE = "coachingCalorie";
    public static final String COACHING_SPEED = "coachingSpeed";
    public static final String COACHING_DURATIONTIME = "coachingDurationTime";
    public static final String TIMESTAMP = "timestamp";
    public static final String GPSSETTINGS = "gpsSettings";
    public static final String WPSSETTINGS = "wpsSettings";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String ALTITUDE = "altitude";
    public static final String V_ACCURACY = "v_accuracy";
    public static final String H_ACCURACY = "h_accuracy";
    public static final String BEARING = "bearing";
    public static final String SPEED = "speed";
    public static final String TOTALDISTANCE = "totalDistance";
    public static final String FLATDISTANCE = "flatDistance";
    public static final String INCLINEDISTANCE = "inclineDistance";
    public static final String DECLINEDISTANCE = "declineDistance";
    public static final String FLATTIME = "flatTime";
    public static final String INCLINETIME = "inclineTime";
    public static final String DECLINETIME = "declineTime";
    public static final String MAXALTITUDE = "maxAltitude";
    public static final String MINALTITUDE = "minAltitude";
    public static final String MAXSPEED = "maxSpeed";
    public static final String MAXPACE = "maxPace";
    public static final String AVGSPEED = "averageSpeed";
    public static final String AVGPACE = "averagePace";
    public static final String CONSUMEDCALORIE = "consumedCalorie";
    public static final String STEPCOUNT = "stepCount";
    public static final String PACE = "pace";
    public static final String HEIGHT = "height";
    public static final String WEIGHT = "weight";
    public static final String USERGENDER = "userGender";
    public static final String USERAGE = "userAge";
    public static final String STEPCADENCE = "stepCadence";
    public static final String MAXSTEPCADENCE = "maxStepCadence";
    public static final String AVERAGESTEPCADENCE = "averageStepCadence";

    /**
     * Log tag used by every nested class. The nested classes can reach it even though it is
     * private because they are members of this outer class.
     */
    private static String TAG = "SALbsServerjSonDataModel";

    /**
     * Key names for the twenty PdcRsp values, in index order: SF[0] is "SF1" and SF[19] is "SF20".
     * PdcRsp loops over SF.length but allocates exactly 20 floats, so this array must keep exactly
     * 20 entries.
     */
    public static final String[] SF = {"SF1", "SF2", "SF3", "SF4", "SF5", "SF6", "SF7", "SF8", "SF9", "SF10",
            "SF11", "SF12", "SF13", "SF14", "SF15", "SF16", "SF17", "SF18", "SF19", "SF20"};


    /**
     * Response carrying one integer result. It is built through the package-private constructor
     * and sent with toJSON, or decoded from text with fromJSON.
     */
    public static final class SwitchLocSettingRsp implements SALbsServerModel.JsonSerializable {

        private String mMsgId;
        private int result;

        /**
         * Package-private, so only classes in this package can build the response. mMsgId stays
         * null until fromJSON runs.
         */
        SwitchLocSettingRsp(int result) {
            this.result = result;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jsonObj = new JSONObject();

            // The msgId is a literal rather than mMsgId, so a response built by the constructor
            // never needs a msgId set.
            jsonObj.put(SALbsServerjSonDataModel.MSG_ID, "lbs-switch-location-setting-rsp");
            jsonObj.put(SALbsServerjSonDataModel.RESULT, result);

            // DEBUG_JSON is read on every call, so logging follows the flag's current value.
            if (SALbsServerModel.DEBUG_JSON) {
                Log.d(TAG, "consoleDEBUG : " + jsonObj);
            }
            return jsonObj;
        }

        /**
         * Converts JSON data into the object
         *
         * @param data Object to be converted from
         */
        @Override
        public void fromJSON(Object data) throws JSONException {
            // data must be a String holding JSON object text. Any other type fails the cast with
            // ClassCastException, and malformed text makes the JSONObject constructor throw
            // JSONException before any field changes.
            JSONObject jsonObj = new JSONObject((String) data);
            // Fields are assigned one at a time. If msgId parses but result is missing, getInt
            // throws after mMsgId has already been replaced, so a failed decode can leave the
            // object half updated.
            mMsgId = jsonObj.getString(MSG_ID);
            result = jsonObj.getInt(RESULT);
        }


        public String getMsgId() {
            return mMsgId;
        }

        public int getResult() {
            return result;
        }
    }

    /**
     * Request with a single integer method. It has only the default constructor and no setter, so
     * method comes only from fromJSON and is 0 on a fresh object.
     */
    public static final class SwitchLocSettingReq implements SALbsServerModel.JsonSerializable {

        private String mMsgId;
        private int method;

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            // Writes the current method, which is 0 unless fromJSON ran first.
            jsonObj.put(SALbsServerjSonDataModel.MSG_ID, "lbs-switch-location-setting-req");
            jsonObj.put(SALbsServerjSonDataModel.METHOD, method);
            return jsonObj;
        }

        /**
         * Converts JSON data into the object
         *
         * @param data Object to be converted from
         */
        @Override
        public void fromJSON(Object data) throws JSONException {
            // Both msgId and method are required. A missing key makes the getter throw
            // JSONException, and mMsgId may already have been replaced.
            JSONObject jsonObj = new JSONObject((String) data);
            mMsgId = jsonObj.getString(MSG_ID);
            method = jsonObj.getInt(METHOD);
        }

        public String getmMsgId() {
            return mMsgId;
        }

        public int getMethod() {
            return method;
        }

    }

    /**
     * Response reporting two integer settings values, gpsSettings and wpsSettings, set through the
     * package-private constructor.
     */
    public static final class LocSettingRsp implements SALbsServerModel.JsonSerializable {

        private String mMsgId;
        private int mGpsSettings;
        private int mWpsSettings;

        /**
         * The arguments map straight onto the gpsSettings and wpsSettings keys in that order, so
         * swapping them swaps the two values on the wire.
         */
        LocSettingRsp(int gpsSettings, int wpsSettings) {
            mGpsSettings = gpsSettings;
            mWpsSettings = wpsSettings;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jsonObj = new JSONObject();

            // Fixed msgId naming the settings-check response. A fromJSON on the receiving side
            // reads it back into mMsgId.
            jsonObj.put(SALbsServerjSonDataModel.MSG_ID, "lbs-location-setting-check-rsp");
            jsonObj.put(SALbsServerjSonDataModel.GPSSETTINGS, mGpsSettings);
            jsonObj.put(SALbsServerjSonDataModel.WPSSETTINGS, mWpsSettings);

            if (SALbsServerModel.DEBUG_JSON) {
                Log.d(TAG, "consoleDEBUG : " + jsonObj);
            }
            return jsonObj;
        }

        /**
         * Converts JSON data into the object
         *
         * @param data Object to be converted from
         */
        @Override
        public void fromJSON(Object data) throws JSONException {
            // All three keys are required. They are read in the order msgId, gpsSettings,
            // wpsSettings, so a failure on a later key leaves the earlier fields updated.
            JSONObject jsonObj = new JSONObject((String) data);
            mMsgId = jsonObj.getString(MSG_ID);
            mGpsSettings = jsonObj.getInt(GPSSETTINGS);
            mWpsSettings = jsonObj.getInt(WPSSETTINGS);
        }

        public String getMsgId() {
            return mMsgId;
        }

        public int getGpsSettings() {
            return mGpsSettings;
        }

        public int getWpsSettings() {
            return mWpsSettings;
        }
    }

    /**
     * Request that carries nothing but its msgId. toJSON writes the fixed id and does not log.
     */
    public static final class LocSettingReq implements SALbsServerModel.JsonSerializable {

        private String mMsgId;

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put(SALbsServerjSonDataModel.MSG_ID, "lbs-location-setting-check-req");
            return jsonObj;
        }

        /**
         * Converts JSON data into the object
         *
         * @param data Object to be converted from
         */
        @Override
        public void fromJSON(Object data) throws JSONException {
            // Only the msgId key is read. Any other keys in the text are ignored.
            JSONObject jsonObj = new JSONObject((String) data);
            mMsgId = jsonObj.getString(MSG_ID);
        }

        public String getmMsgId() {
            return mMsgId;
        }
    }

    /**
     * Response with result, reason and method integers. The constructor takes them in the order
     * result, reason, method, unlike the order toJSON writes them.
     */
    public static final class GpsPlusRsp implements SALbsServerModel.JsonSerializable {

        private String mMsgId;
        private int mReason;
        private int mMethod;
        private int result;

        /**
         * Arguments go in as (result, reason, method). A caller passing them in toJSON's order
         * would swap result and method.
         */
        GpsPlusRsp(int result, int reason, int method) {
            mMethod = method;
            mReason = reason;
            this.result = result;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            // Keys are written as method, reason, result. Readers look values up by name, so the
            // order only shows in logged text.
            jsonObj.put(SALbsServerjSonDataModel.MSG_ID, "lbs-gps-plus-rsp");
            jsonObj.put(SALbsServerjSonDataModel.METHOD, mMethod);
            jsonObj.put(SALbsServerjSonDataModel.REASON, mReason);
            jsonObj.put(SALbsServerjSonDataModel.RESULT, result);

            if (SALbsServerModel.DEBUG_JSON) {
                Log.d(TAG, "consoleDEBUG : " + jsonObj);
            }
            return jsonObj;
        }


        @Override
        public void fromJSON(Object data) throws JSONException {
            // All four keys are required. A missing one throws JSONException after the keys before
            // it have been stored.
            JSONObject jsonObj = new JSONObject((String) data);
            mMsgId = jsonObj.getString(MSG_ID);
            mMethod = jsonObj.getInt(METHOD);
            mReason = jsonObj.getInt(REASON);
            result = jsonObj.getInt(RESULT);
        }

        public String getMsgId() {
            return mMsgId;
        }

        public int getMethod() {
            return mMethod;
        }

        public int getReason() {
            return mReason;
        }
    }

    /**
     * Request with a method and a timeout. Only fromJSON fills the fields, which gives timeout a
     * default when the key is absent.
     */
    public static final class GpsPlusReq implements SALbsServerModel.JsonSerializable {

        private String mMsgId;
        private int method;
        private int timeout;

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            // On a fresh object both method and timeout are 0, since nothing but fromJSON sets
            // them.
            jsonObj.put(SALbsServerjSonDataModel.MSG_ID, "lbs-gps-plus-req");
            jsonObj.put(SALbsServerjSonDataModel.METHOD, method);
            jsonObj.put(SALbsServerjSonDataModel.TIMEOUT, timeout);
            return jsonObj;
        }

        /**
         * Converts JSON data into the object
         *
         * @param data Object to be converted from
         */
        @Override
        public void fromJSON(Object data) throws JSONException {
            JSONObject jsonObj = new JSONObject((String) data);
            mMsgId = jsonObj.getString(MSG_ID);
            // method is required and has no default. A message without it throws before timeout is
            // looked at.
            method = jsonObj.getInt(METHOD);
            // An absent timeout becomes 60, so {"msgId":"x","method":1} yields timeout 60. A
            // timeout key that is present but not numeric makes getInt throw instead of falling
            // back.
            if (jsonObj.has(SALbsServerjSonDataModel.TIMEOUT)) {
                timeout = jsonObj.getInt(TIMEOUT);
            } else {
                timeout = 60;
            }
        }

        public String getmMsgId() {
            return mMsgId;
        }

        public int getMethod() {
            return method;
        }

        public int getTimeout() {
            return timeout;
        }
    }

    /**
     * Response with result and reason integers, built through the package-private constructor.
     */
    public static final class HereMapRsp implements SALbsServerModel.JsonSerializable {

        private String mMsgId;
        private int mReason;
        private int result;

        /**
         * Arguments are (result, reason), while the fields are assigned reason first. The order of
         * assignment has no effect.
         */
        HereMapRsp(int result, int reason) {
            mReason = reason;
            this.result = result;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put(SALbsServerjSonDataModel.MSG_ID, "lbs-here-map-rsp");
            jsonObj.put(SALbsServerjSonDataModel.REASON, mReason);
            jsonObj.put(SALbsServerjSonDataModel.RESULT, result);


            if (SALbsServerModel.DEBUG_JSON) {
                Log.d(TAG, "consoleDEBUG : " + jsonObj);
            }
            return jsonObj;
        }

        /**
         * Converts JSON data into the object
         *
         * @param data Object to be converted from
         */
        @Override
        public void fromJSON(Object data) throws JSONException {
            // msgId, reason and result are all required. They are stored in that order, so a later
            // missing key leaves the earlier fields changed.
            JSONObject jsonObj = new JSONObject((String) data);
            mMsgId = jsonObj.getString(MSG_ID);
            mReason = jsonObj.getInt(REASON);
            result = jsonObj.getInt(RESULT);
        }

        public String getMsgId() {
            return mMsgId;
        }

        public int getReason() {
            return mReason;
        }
    }

    /**
     * Request describing a map: two string identifiers, pixel size, centre coordinates, zoom and
     * timeout. The sender fills it with setHereMapReq before toJSON, and the receiver fills it
     * with fromJSON.
     */
    public static final class HereMapReq implements SALbsServerModel.JsonSerializable {

        private String mMsgId;
        private String mAppId;
        private String mAppCode;
        private int mMapWidth;
        private int mMapHeight;
        private double mCenterLatitude;
        private double mCenterLongitude;
        private float mZoomLevel;
        private int mTimeout;

        /**
         * Overwrites all eight payload fields at once. Call it before toJSON, because otherwise
         * the strings are null and the numbers are 0.
         */
        public void setHereMapReq(String appId, String appCode, int mapWidth, int mapHeight, double centerLatitude, double centerLongitude, float zoomLevel, int timeout) {
            mAppId = appId;
            mAppCode = appCode;
            mMapWidth = mapWidth;
            mMapHeight = mapHeight;
            mCenterLatitude = centerLatitude;
            mCenterLongitude = centerLongitude;
            mZoomLevel = zoomLevel;
            mTimeout = timeout;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jsonObj = new JSONObject();

            jsonObj.put(SALbsServerjSonDataModel.MSG_ID, "lbs-here-map-req");
            jsonObj.put(SALbsServerjSonDataModel.APP_ID, mAppId);
            jsonObj.put(SALbsServerjSonDataModel.APP_CODE, mAppCode);
            jsonObj.put(SALbsServerjSonDataModel.MAP_WIDTH, mMapWidth);
            jsonObj.put(SALbsServerjSonDataModel.MAP_HEIGHT, mMapHeight);
            // Centre coordinates are doubles and go out at full precision, so 37.5665 is written
            // as 37.5665.
            jsonObj.put(SALbsServerjSonDataModel.CENTER_LATITUDE, mCenterLatitude);
            jsonObj.put(SALbsServerjSonDataModel.CENTER_LONGITUDE, mCenterLongitude);
            // The float zoom is widened to double before it is stored, so 0.1f appears in the JSON
            // as 0.10000000149011612. fromJSON narrows it back to 0.1f exactly.
            jsonObj.put(SALbsServerjSonDataModel.ZOOM_LEVEL, mZoomLevel);
            jsonObj.put(SALbsServerjSonDataModel.TIMEOUT, mTimeout);
            return jsonObj;
        }

        /**
         * Converts JSON data into the object
         *
         * @param data Object to be converted from
         */
        @Override
        public void fromJSON(Object data) throws JSONException {
            // Every key written by toJSON is required here. Unlike GpsPlusReq there is no default
            // timeout, so a message without one throws JSONException.
            JSONObject jsonObj = new JSONObject((String) data);
            mMsgId = jsonObj.getString(MSG_ID);
            mAppId = jsonObj.getString(APP_ID);
            mAppCode = jsonObj.getString(APP_CODE);
            mMapWidth = jsonObj.getInt(MAP_WIDTH);
            mMapHeight = jsonObj.getInt(MAP_HEIGHT);
            mCenterLatitude = jsonObj.getDouble(CENTER_LATITUDE);
            mCenterLongitude = jsonObj.getDouble(CENTER_LONGITUDE);
            // getDouble followed by a cast to float reverses the widening in toJSON. A plain JSON
            // 12.5 becomes 12.5f.
            mZoomLevel = (float) jsonObj.getDouble(ZOOM_LEVEL);
            mTimeout = jsonObj.getInt(TIMEOUT);
        }

        public String getmMsgId() {
            return mMsgId;
        }

        public String getAppId() {
            return mAppId;
        }

        public String getAppCode() {
            return mAppCode;
        }

        public int getMapWidth() {
            return mMapWidth;
        }

        public int getMapHeight() {
            return mMapHeight;
        }

        public double getCenterLatitude() {
            return mCenterLatitude;
        }

        public double getCenterLongitude() {
            return mCenterLongitude;
        }

        public float getZoomLevel() {
            return mZoomLevel;
        }

        public int getTimeout() {
            return mTimeout;
        }
    }

    /**
     * Response with result, reason, method, an NTP time as a long and an integer uncertainty,
     * built through the package-private constructor.
     */
    public static final class NtpRsp implements SALbsServerModel.JsonSerializable {

        private String mMsgId;
        private int mResult;
        private int mReason;
        private int mMethod;
        private long mNtpTime;
        private int mUncertainty;

        /**
         * Arguments are (result, reason, method, time, uncertainty), and each is stored unchanged.
         */
        NtpRsp(int result, int reason, int method, long nTpTime, int uncertainty) {
            mResult = result;
            mReason = reason;
            mMethod = method;
            mNtpTime = nTpTime;
            mUncertainty = uncertainty;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put(SALbsServerjSonDataModel.MSG_ID, "lbs-ntp-time-rsp");
            jsonObj.put(SALbsServerjSonDataModel.RESULT, mResult);
            jsonObj.put(SALbsServerjSonDataModel.REASON, mReason);
            jsonObj.put(SALbsServerjSonDataModel.METHOD, mMethod);
            // The time goes out as a JSON integer of type long, so values above Integer.MAX_VALUE,
            // such as millisecond epoch times, keep every digit.
            jsonObj.put(SALbsServerjSonDataModel.NTP_TIME, mNtpTime);
            jsonObj.put(SALbsServerjSonDataModel.UNCERTAINTY, mUncertainty);

            if (SALbsServerModel.DEBUG_JSON) {
                Log.d(TAG, "consoleDEBUG : " + jsonObj);
            }
            return jsonObj;
        }


        /**
         * Converts JSON data into the object
         *
         * @param data Object to be converted from
         */
        @Override
        public void fromJSON(Object data) throws JSONException {
            // getLong on ntptime keeps all 64 bits. Reading it with getInt would truncate large
            // values. All six keys are required.
            JSONObject jsonObj = new JSONObject((String) data);
            mMsgId = jsonObj.getString(MSG_ID);
            mResult = jsonObj.getInt(RESULT);
            mReason = jsonObj.getInt(REASON);
            mMethod = jsonObj.getInt(METHOD);
            mNtpTime = jsonObj.getLong(NTP_TIME);
            mUncertainty = jsonObj.getInt(UNCERTAINTY);
        }

        public String getMsgId() {
            return mMsgId;
        }

        public int getResult() {
            return mResult;
        }

        public int getReason() {
            return mReason;
        }

        public int getMethod() {
            return mMethod;
        }

        public long getNtpTime() {
            return mNtpTime;
        }

        public int getUncertainty() {
            return mUncertainty;
        }
    }

    /**
     * Request with method and timeout, filled by setNtpReq on the sending side or by fromJSON on
     * the receiving side.
     */
    public static final class NtpReq implements SALbsServerModel.JsonSerializable {

        private String mMsgId;
        private int mMethod;
        private int mTimeout;


        /**
         * Sets both payload fields. toJSON writes whatever is stored here, 0 and 0 if this was
         * never called.
         */
        public void setNtpReq(int method, int timeout) {
            mMethod = method;
            mTimeout = timeout;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put(SALbsServerjSonDataModel.MSG_ID, "lbs-ntp-time-req");
            jsonObj.put(SALbsServerjSonDataModel.METHOD, mMethod);
            jsonObj.put(SALbsServerjSonDataModel.TIMEOUT, mTimeout);
            return jsonObj;
        }

        /**
         * Converts JSON data into the object
         *
         * @param data Object to be converted from
         */
        @Override
        public void fromJSON(Object data) throws JSONException {
            // msgId, method and timeout are all required. Unlike GpsPlusReq, an absent timeout
            // throws JSONException instead of taking a default.
            JSONObject jsonObj = new JSONObject((String) data);
            mMsgId = jsonObj.getString(MSG_ID);
            mMethod = jsonObj.getInt(METHOD);
            mTimeout = jsonObj.getInt(TIMEOUT);
        }

        public String getMsgId() {
            return mMsgId;
        }

        public int getMethod() {
            return mMethod;
        }

        public int getTimeout() {
            return mTimeout;
        }
    }

    /**
     * Tracking location response with two shapes sharing one msgId. One is a single fix of eleven
     * values, built by the 11-argument constructor and sent by toJSON. The other is a batch, built
     * by the 4-argument constructor with a JSONArray and sent by batchingToJSON.
     */
    public static final class LocRsp implements SALbsServerModel.JsonSerializable {

        private String mMsgId;
        /**
         * Package-private and empty by default. The 4-argument constructor replaces it with the
         * caller's array object itself, not a copy, so entries the caller appends later still show
         * up in batchingToJSON.
         */
        JSONArray jsonLocationInfoArr = new JSONArray();
        private int mResult;
        private int mReason;
        private int mMethod;

        private long mTimestamp;
        private double mLatitude;
        private double mLongitude;
        private double mAltitude;
        private double mSpeed;
        private double mBearing;
        private double mH_accuracy;
        private double mV_accuracy;

        /**
         * Empty instance meant to be filled by fromJSON. Every numeric field starts at 0 and the
         * array starts empty.
         */
        public LocRsp() {

        }

        /**
         * Single-fix shape. The location array stays empty, so a batchingToJSON call on this
         * object would send an empty locationInfo list.
         */
        public LocRsp(int result, int reason, int method, long timestamp, double latitude, double longitude, double altitude, double speed, double bearing, double h_accuracy, double v_accuracy) {
            mResult = result;
            mReason = reason;
            mMethod = method;
            mTimestamp = timestamp;
            mLatitude = latitude;
            mLongitude = longitude;
            mAltitude = altitude;
            mSpeed = speed;
            mBearing = bearing;
            mH_accuracy = h_accuracy;
            mV_accuracy = v_accuracy;
        }

        /**
         * Batch shape. timestamp, latitude and the other single-fix fields stay 0, so calling
         * toJSON on this object would send a fix of zeros.
         */
        public LocRsp(int result, int reason, int method, JSONArray locationInfoArray) {
            mResult = result;
            mReason = reason;
            mMethod = method;
            jsonLocationInfoArr = locationInfoArray;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            // Both toJSON and batchingToJSON write this same id, so a receiver must look for the
            // locationInfo key to tell the two shapes apart.
            jsonObj.put(SALbsServerjSonDataModel.MSG_ID, "lbs-tracking-location-rsp");
            jsonObj.put(SALbsServerjSonDataModel.RESULT, mResult);
            jsonObj.put(SALbsServerjSonDataModel.REASON, mReason);
            jsonObj.put(SALbsServerjSonDataModel.METHOD, mMethod);
            jsonObj.put(SALbsServerjSonDataModel.TIMESTAMP, mTimestamp);
            // JSONObject.put with a double throws JSONException for NaN or infinite values, so a
            // fix holding NaN speed or bearing makes the whole toJSON call fail.
            jsonObj.put(SALbsServerjSonDataModel.LATITUDE, mLatitude);
            jsonObj.put(SALbsServerjSonDataModel.LONGITUDE, mLongitude);
            jsonObj.put(SALbsServerjSonDataModel.ALTITUDE, mAltitude);
            jsonObj.put(SALbsServerjSonDataModel.SPEED, mSpeed);
            jsonObj.put(SALbsServerjSonDataModel.BEARING, mBearing);
            jsonObj.put(SALbsServerjSonDataModel.H_ACCURACY, mH_accuracy);
            jsonObj.put(SALbsServerjSonDataModel.V_ACCURACY, mV_accuracy);
            if (SALbsServerModel.DEBUG_JSON) {
                Log.d(TAG, "consoleDEBUG : " + jsonObj);
            }
            return jsonObj;
        }

        /**
         * Batch serializer: result, reason and method plus the collected entries nested as one
         * JSON array under locationInfo. It does not write the single-fix keys.
         */
        public Object batchingToJSON() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put(SALbsServerjSonDataModel.MSG_ID, "lbs-tracking-location-rsp");
            jsonObj.put(SALbsServerjSonDataModel.RESULT, mResult);
            jsonObj.put(SALbsServerjSonDataModel.REASON, mReason);
            jsonObj.put(SALbsServerjSonDataModel.METHOD, mMethod);
            // The JSONArray is stored as a nested value, not flattened, so
            // {"locationInfo":[{...},{...}]} carries one object per collected fix.
            jsonObj.put(SALbsServerjSonDataModel.LOCATIONINFO, jsonLocationInfoArr);
            if (SALbsServerModel.DEBUG_JSON) {
                Log.d(TAG, "consoleDEBUG : " + jsonObj);
            }
            return jsonObj;
        }

        /**
         * Converts JSON data into the object
         *
         * @param data Object to be converted from
         */
        @Override
        public void fromJSON(Object data) throws JSONException {
            // Reads only the single-fix shape. Each key toJSON writes must be present, and the
            // locationInfo array is not read, so the batch shape from batchingToJSON cannot be
            // decoded here.
            JSONObject jsonObj = new JSONObject((String) data);
            mMsgId = jsonObj.getString(MSG_ID);
            mResult = jsonObj.getInt(RESULT);
            mReason = jsonObj.getInt(REASON);
            mMethod = jsonObj.getInt(METHOD);
            mTimestamp = jsonObj.getLong(TIMESTAMP);
            mLatitude = jsonObj.getDouble(LATITUDE);
            mLongitude = jsonObj.getDouble(LONGITUDE);
            mAltitude = jsonObj.getDouble(ALTITUDE);
            mSpeed = jsonObj.getDouble(SPEED);
            mBearing = jsonObj.getDouble(BEARING);
            mH_accuracy = jsonObj.getDouble(H_ACCURACY);
            mV_accuracy = jsonObj.getDouble(V_ACCURACY);
        }

        /**
         * Counts the entries in the batch array: 0 for an object built by the empty or 11-argument
         * constructor, or after fromJSON.
         */
        public int getArrLength() {
            return jsonLocationInfoArr.length();
        }

        public double getV_accuracy() {
            return mV_accuracy;
        }

        public double getH_accuracy() {
            return mH_accuracy;
        }

        public double getBearing() {
            return mBearing;
        }

        public double getSpeed() {
            return mSpeed;
        }

        public double getAltitude() {
            return mAltitude;
        }

        public double getLongitue() {
            return mLongitude;
        }

        public double getLatitude() {
            return mLatitude;
        }

        public long getTimestamp() {
            return mTimestamp;
        }

        public int getMethod() {
            return mMethod;
        }

        public int getReason() {
            return mReason;
        }

        public int getResult() {
            return mResult;
        }

        public String getMsgId() {
            return mMsgId;
        }

    }


    /**
     * Tracking location request with method, interval, batching interval and cmd. fromJSON fills
     * interval and batching interval with defaults when they are absent.
     */
    public static final class LocReq implements SALbsServerModel.JsonSerializable {

        private String mMsgId;
        private int mMethod;
        private int mInterval;
        private int mBatchingInterval;
        private int mCmd;


        public LocReq() {
        }

        /**
         * Leaves batching interval and cmd at 0. toJSON still writes batchingInterval but never
         * writes cmd.
         */
        public LocReq(int method, int interval) {
            mMethod = method;
            mInterval = interval;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put(SALbsServerjSonDataModel.MSG_ID, "lbs-tracking-location-req");
            jsonObj.put(SALbsServerjSonDataModel.METHOD, mMethod);
            jsonObj.put(SALbsServerjSonDataModel.INTERVAL, mInterval);
            // batchingInterval is written even when it is 0, so the receiver never falls back to
            // its own default for this key.
            jsonObj.put(SALbsServerjSonDataModel.BATCHING_INTERVAL, mBatchingInterval);
            if (SALbsServerModel.DEBUG_JSON) {
                Log.d(TAG, "consoleDEBUG : " + jsonObj);
            }
            return jsonObj;
        }


        /**
         * Converts JSON data into the object
         *
         * @param data Object to be converted from
         */
        @Override
        public void fromJSON(Object data) throws JSONException {
            JSONObject jsonObj = new JSONObject((String) data);
            // The raw text is logged only after it has parsed as a JSON object, so malformed input
            // throws before anything is logged.
            if (SALbsServerModel.DEBUG_JSON) {
                Log.d(TAG, "consoleDEBUG : " + data);
            }
            mMsgId = jsonObj.getString(MSG_ID);
            mMethod = jsonObj.getInt(METHOD);

            // Missing interval: method 1 gives 5 and method 2 gives 20. Any other method leaves
            // mInterval unchanged, which is 0 on a fresh object or the previous value if the
            // object is reused. A present interval is taken as sent, so {"method":2,"interval":7}
            // gives 7.
            if (!jsonObj.has(INTERVAL)) {
                if (mMethod == 1) {
                    mInterval = 5;
                } else if (mMethod == 2) {
                    mInterval = 20;
                }
            } else {
                mInterval = jsonObj.getInt(INTERVAL);
            }


            // An absent batching interval is set to 0 explicitly rather than left as it was, so
            // reusing the object cannot carry an old value forward.
            if (!jsonObj.has(BATCHING_INTERVAL)) {
                mBatchingInterval = 0;
            } else {
                mBatchingInterval = jsonObj.getInt(BATCHING_INTERVAL);
            }

            // cmd is required and read last, so a message without it throws JSONException after
            // msgId, method and both intervals have already been stored.
            mCmd = jsonObj.getInt(CMD);
            // This summary line is logged on every decode, whatever DEBUG_JSON is set to. It
            // leaves out cmd.
            Log.d(TAG, "" + mMsgId + ", " + mMethod + ", " + mInterval + ", " + mBatchingInterval);
        }

        public String getMessageId() {
            return mMsgId;
        }

        public int getMethod() {
            return mMethod;
        }

        public int getInterval() {
            return mInterval;
        }

        public int getBatchingInterval() {
            return mBatchingInterval;
        }

        public int getCmd() {
            return mCmd;
        }
    }


    /**
     * Collects location fixes into a JSON array. Each addLocationInfo call stores the nine values
     * in fields and then appends one object built from them, so the fields always hold the most
     * recent fix.
     */
    public static final class LocationInfoArray implements SALbsServerModel.JsonArraySerializable {

        /**
         * Package-private so code in this package can pass the collected array to the LocRsp batch
         * constructor.
         */
        JSONArray jsonLocationInfoArr = new JSONArray();
        private int mMethod;
        private long mTimestamp;
        private double mLatitude;
        private double mLongitude;
        private double mAltitude;
        private double mSpeed;
        private double mBearing;
        private double mH_accuracy;
        private double mV_accuracy;

        /**
         * Overwrites every field and then appends. Three calls give an array of three objects, in
         * call order.
         */
        public void addLocationInfo(int method, long timestamp, double latitude,
                                    double longitude, double altitude, double speed,
                                    double bearing, double h_accuracy, double v_accuracy) {

            mMethod = method;
            mTimestamp = timestamp;
            mLatitude = latitude;
            mLongitude = longitude;
            mAltitude = altitude;
            mSpeed = speed;
            mBearing = bearing;
            mH_accuracy = h_accuracy;
            mV_accuracy = v_accuracy;

            // A JSONException, for example from a NaN coordinate, is only printed. The fields keep
            // the new values but no entry is appended, so the array is one shorter than the number
            // of add calls.
            try {
                toJSONArray();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public Object toJSONArray() throws JSONException {

            JSONObject jsonObj = new JSONObject();

            jsonObj.put(SALbsServerjSonDataModel.METHOD, mMethod);
            jsonObj.put(SALbsServerjSonDataModel.TIMESTAMP, mTimestamp);
            jsonObj.put(SALbsServerjSonDataModel.LATITUDE, mLatitude);
            jsonObj.put(SALbsServerjSonDataModel.LONGITUDE, mLongitude);
            jsonObj.put(SALbsServerjSonDataModel.ALTITUDE, mAltitude);
            jsonObj.put(SALbsServerjSonDataModel.SPEED, mSpeed);
            jsonObj.put(SALbsServerjSonDataModel.BEARING, mBearing);
            jsonObj.put(SALbsServerjSonDataModel.H_ACCURACY, mH_accuracy);
            jsonObj.put(SALbsServerjSonDataModel.V_ACCURACY, mV_accuracy);

            // The append comes after every put succeeds, so a put that throws leaves the array
            // unchanged.
            jsonLocationInfoArr.put(jsonObj);

            if (SALbsServerModel.DEBUG_JSON) {
                Log.d(TAG, "consoleDEBUG : " + jsonObj);
            }

            // Returns the single object just built, not the array. Callers wanting the whole list
            // use the array field.
            return jsonObj;
        }

        @Override
        public void fromJSONArray(Object data) throws JSONException {
            // Replaces the whole array with the parsed one and drops everything collected so far.
            // The nine scalar fields are not touched. Non-array text makes the JSONArray
            // constructor throw JSONException before the field is replaced.
            JSONArray jsonArray = new JSONArray((String) data);
            jsonLocationInfoArr = jsonArray;
        }

        /**
         * Number of collected or parsed entries, 0 for a fresh object.
         */
        public int getArrLength() {
            return jsonLocationInfoArr.length();
        }
    }

    /**
     * Exercise request carrying a cmd, body and user figures, and coaching and auto-pause
     * settings. fromJSON decodes it with a default for almost every optional key and a lower bound
     * on the auto-pause speed threshold.
     */
    public static final class ExerciseInfoReq implements SALbsServerModel.JsonSerializable {

        private String mMsgId;
        private int mCmd;
        private int mExerciseType;
        private float mHeight;
        private float mWeight;
        private int mPserviceType;
        private float mBasePressure;
        private int mInterval;
        private float mCoachingDistance;
        private float mCoachingCalorie;
        private float mCoachingSpeed;
        private int mCoachingDurationTime;
        private int mAutoPauseEnabled;
        private float mAutoPauseSpeedThreshold;
        private int mPauseWindow;
        private int mResumeWindow;
        private int mUserGender;
        private int mUserAge;

        public ExerciseInfoReq() {

        }

        /**
         * Stores all seventeen arguments unchanged. No defaults or bounds are applied on this
         * path, unlike fromJSON.
         */
        public ExerciseInfoReq(int cmd, int exerciseType, float height, float weight, int pserviceType,
                               float basePressure, int interval, float coachingDistance, float coachingCalorie, float coachingSpeed, int coachingDurationTime,
                               int autoPauseEnabled, float autoPauseSpeedThreshold, int pauseWindow, int resumeWindow, int userGender, int userAge) {

            mCmd = cmd;
            mExerciseType = exerciseType;
            mHeight = height;
            mWeight = weight;
            mPserviceType = pserviceType;
            mBasePressure = basePressure;
            mInterval = interval;
            mCoachingDistance = coachingDistance;
            mCoachingCalorie = coachingCalorie;
            mCoachingSpeed = coachingSpeed;
            mCoachingDurationTime = coachingDurationTime;
            mAutoPauseEnabled = autoPauseEnabled;
            mAutoPauseSpeedThreshold = autoPauseSpeedThreshold;
            mPauseWindow = pauseWindow;
            mResumeWindow = resumeWindow;
            mUserGender = userGender;
            mUserAge = userAge;

        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            // The msgId is written as the number 7, not as a string like the other requests.
            jsonObj.put(SALbsServerjSonDataModel.MSG_ID, 7);
            jsonObj.put(SALbsServerjSonDataModel.CMD, mCmd);
            jsonObj.put(SALbsServerjSonDataModel.EXERCISETYPE, mExerciseType);
            // Float fields are widened to double when stored, so a height of 170.1f appears as
            // 170.10000610351562 in the JSON text.
            jsonObj.put(SALbsServerjSonDataModel.HEIGHT, mHeight);
            jsonObj.put(SALbsServerjSonDataModel.WEIGHT, mWeight);
            jsonObj.put(SALbsServerjSonDataModel.PSERVICETYPE, mPserviceType);
            jsonObj.put(SALbsServerjSonDataModel.BASEPRESSURE, mBasePressure);
            jsonObj.put(SALbsServerjSonDataModel.INTERVAL, mInterval);
            jsonObj.put(SALbsServerjSonDataModel.COACHING_DISTANCE, mCoachingDistance);
            jsonObj.put(SALbsServerjSonDataModel.COACHING_CALORIE, mCoachingCalorie);
            jsonObj.put(SALbsServerjSonDataModel.COACHING_SPEED, mCoachingSpeed);
            jsonObj.put(SALbsServerjSonDataModel.COACHING_DURATIONTIME, mCoachingDurationTime);
            jsonObj.put(SALbsServerjSonDataModel.AUTOPAUSE_ENABLED, mAutoPauseEnabled);
            jsonObj.put(SALbsServerjSonDataModel.AUTOPAUSE_SPEED_THRESHOLD, mAutoPauseSpeedThreshold);
            jsonObj.put(SALbsServerjSonDataModel.PAUSE_WINDOW, mPauseWindow);
            jsonObj.put(SALbsServerjSonDataModel.RESUME_WINDOW, mResumeWindow);
            jsonObj.put(SALbsServerjSonDataModel.USERGENDER, mUserGender);
            jsonObj.put(SALbsServerjSonDataModel.USERAGE, mUserAge);
            if (SALbsServerModel.DEBUG_JSON) {
                Log.d(TAG, "consoleDEBUG : " + jsonObj);
            }

            return jsonObj;
        }

        /**
         * Converts JSON data into the object
         *
         * @param data Object to be converted from
         */
        @Override
        public void fromJSON(Object data) throws JSONException {
            // The raw text is logged only after it has parsed as a JSON object.
            JSONObject json = new JSONObject((String) data);

            if (SALbsServerModel.DEBUG_JSON) {
                Log.d(TAG, "consoleDEBUG : " + data);
            }

            // getString turns a numeric msgId into text, so the 7 written by toJSON is read back
            // as "7".
            mMsgId = json.getString(MSG_ID);
            mCmd = json.getInt(CMD);

            // cmd 8, 9 or 10 skips the five body fields, which keep their previous values (0 on a
            // fresh object). Any other cmd requires all five keys, and a missing one throws
            // JSONException.
            if ((mCmd != 8) && (mCmd != 9) && (mCmd != 10)) {
                mExerciseType = json.getInt(EXERCISETYPE);
                // The value is read as text and then parsed, so both "170.5" and 170.5 give
                // 170.5f. Text that is not a number throws NumberFormatException rather than
                // JSONException.
                mHeight = Float.parseFloat(json.getString(HEIGHT));
                mWeight = Float.parseFloat(json.getString(WEIGHT));
                mPserviceType = json.getInt(PSERVICETYPE);
                mBasePressure = Float.parseFloat(json.getString(BASEPRESSURE));
            }

            // Missing interval defaults to 1. A present value is taken as sent.
            if (!json.has(INTERVAL)) {
                mInterval = 1;
            } else {
                mInterval = json.getInt(INTERVAL);
            }

            // Each coaching key is optional and defaults to 0.
            if (!json.has(COACHING_DISTANCE)) {
                mCoachingDistance = 0;
            } else {
                // The value is read as a double and narrowed to float, so a coaching value of 2.5
                // is stored as 2.5f. The same holds for calorie and speed below.
                mCoachingDistance = (float) json.getDouble(COACHING_DISTANCE);
            }

            if (!json.has(COACHING_CALORIE)) {
                mCoachingCalorie = 0;
            } else {
                mCoachingCalorie = (float) json.getDouble(COACHING_CALORIE);
            }

            if (!json.has(COACHING_SPEED)) {
                mCoachingSpeed = 0;
            } else {
                mCoachingSpeed = (float) json.getDouble(COACHING_SPEED);
            }

            // The coaching duration is an int, unlike the three float coaching values above.
            if (!json.has(COACHING_DURATIONTIME)) {
                mCoachingDurationTime = 0;
            } else {
                mCoachingDurationTime = json.getInt(COACHING_DURATIONTIME);
            }

            // Missing auto-pause flag defaults to 0, and a present one is stored as sent.
            if (!json.has(AUTOPAUSE_ENABLED)) {
                mAutoPauseEnabled = 0;
            } else {
                mAutoPauseEnabled = json.getInt(AUTOPAUSE_ENABLED);
            }

            // The threshold is never below 0.556f after decoding. A missing key gives 0.556f, a
            // sent 0.3 is raised to 0.556f, and a sent 1.2 stays 1.2f.
            if (!json.has(AUTOPAUSE_SPEED_THRESHOLD)) {
                mAutoPauseSpeedThreshold = 0.556f;
            } else {
                mAutoPauseSpeedThreshold = (float) json.getDouble(AUTOPAUSE_SPEED_THRESHOLD);
                if (mAutoPauseSpeedThreshold < 0.556f) {
                    mAutoPauseSpeedThreshold = 0.556f;
                }
            }

            // Pause and resume windows each default to 3 when absent.
            if (!json.has(PAUSE_WINDOW)) {
                mPauseWindow = 3;
            } else {
                mPauseWindow = json.getInt(PAUSE_WINDOW);
            }

            if (!json.has(RESUME_WINDOW)) {
                mResumeWindow = 3;
            } else {
                mResumeWindow = json.getInt(RESUME_WINDOW);
            }

            // Missing gender defaults to 1 and missing age to 30. Values that are sent are stored
            // unchanged.
            if (!json.has(USERGENDER)) {
                mUserGender = 1;
            } else {
                mUserGender = json.getInt(USERGENDER);
            }

            if (!json.has(USERAGE)) {
                mUserAge = 30;
            } else {
                mUserAge = json.getInt(USERAGE);
            }

            // The decoded summary is logged only when DEBUG_JSON is on, unlike LocReq, which logs
            // its summary on every decode.
            if (SALbsServerModel.DEBUG_JSON) {
                Log.d(TAG, "" + mMsgId + ", " + mCmd + ", " + mExerciseType + ", " +
                        mHeight + ", " + mWeight + ", " + mPserviceType + ", " +
                        mBasePressure + ", " + mInterval + "," + mAutoPauseEnabled + "," + mUserGender + "," + mUserAge);
            }
        }

        public String getMessageId() {
            return mMsgId;
        }

        public int getCmd() {
            return mCmd;
        }

        public int getExerciseType() {
            return mExerciseType;
        }

        public float getHeight() {
            return mHeight;
        }

        public float getWeight() {
            return mWeight;
        }

        public int getPserviceType() {
            return mPserviceType;
        }

        public float getBasePressure() {
            return mBasePressure;
        }

        public int getInterval() {
            return mInterval;
        }


        public float getCoachingDistance() {
            return mCoachingDistance;
        }

        public float getCoachingCalorie() {
            return mCoachingCalorie;
        }

        public float getCoachingSpeed() {
            return mCoachingSpeed;
        }

        public int getCoachingDurationTime() {
            return mCoachingDurationTime;
        }

        public int getAutoPauseEnabled() {
            return mAutoPauseEnabled;
        }

        public float getAutoPauseSpeedThreshold() {
            return mAutoPauseSpeedThreshold;
        }

        public int getPauseWindow() {
            return mPauseWindow;
        }

        public int getResumeWindow() {
            return mResumeWindow;
        }

        public int getUserGender() {
            return mUserGender;
        }

        public int getUserAge() {
            return mUserAge;
        }

    }

    /**
     * Exercise response with result and reason plus a JSON array of exercise entries that toJSON
     * nests under exerciseInfo.
     */
    public static final class ExerciseInfoRsp implements SALbsServerModel.JsonSerializable {

        private String mMsgId;
        private int mResult;
        private int mReason;

        JSONArray jsonExerciseInfoArr = new JSONArray();


        /**
         * Empty instance meant for fromJSON. The entry array starts empty.
         */
        public ExerciseInfoRsp() {
        }


        /**
         * Keeps the caller's JSONArray object itself, not a copy, so entries added to it later
         * appear in toJSON.
         */
        public ExerciseInfoRsp(int result, int reason, JSONArray exerciseArr) throws JSONException {
            mResult = result;
            mReason = reason;
            jsonExerciseInfoArr = exerciseArr;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jsonObj = new JSONObject();

            jsonObj.put(SALbsServerjSonDataModel.MSG_ID, "lbs-exercise-info-rsp");
            jsonObj.put(SALbsServerjSonDataModel.RESULT, mResult);
            jsonObj.put(SALbsServerjSonDataModel.REASON, mReason);
            // The array is nested as one value, giving {"exerciseInfo":[{...},...]}, one object
            // per collected entry.
            jsonObj.put(SALbsServerjSonDataModel.EXERCISEINFO, jsonExerciseInfoArr);

            if (SALbsServerModel.DEBUG_JSON) {
                Log.d(TAG, "consoleDEBUG : " + jsonObj);
            }
            return jsonObj;
        }

        /**
         * Converts JSON data into the object
         *
         * @param data Object to be converted from
         */
        @Override
        public void fromJSON(Object data) throws JSONException {
            // Reads only msgId, result and reason. The exerciseInfo array is not parsed, so
            // getArrLength afterwards reports the array the object already held, 0 for an
            // empty-constructed one.
            JSONObject jsonObj = new JSONObject((String) data);
            mMsgId = jsonObj.getString(MSG_ID);
            mResult = jsonObj.getInt(RESULT);
            mReason = jsonObj.getInt(REASON);
        }

        public String getMsgId() {
            return mMsgId;
        }

        public int getResult() {
            return mResult;
        }

        public int getReason() {
            return mReason;
        }

        /**
         * Entry count of the held array, taken from the constructor's array or 0.
         */
        public int getArrLength() {
            return jsonExerciseInfoArr.length();
        }
    }

    /**
     * Collects exercise samples into a JSON array. Each addExerciseInfo call stores thirty values
     * in fields and appends one object built from them. It is the exercise counterpart of
     * LocationInfoArray.
     */
    public static final class ExerciseInfoArray implements SALbsServerModel.JsonArraySerializable {
        JSONArray jsonExerciseInfoArr = new JSONArray();

        private long mTimestamp;
        private double mLatitude;
        private double mLongitude;
        private float mTotalDistance;
        private float mInclineDistance;
        private float mDeclineDistance;
        private float mFlatDistance;
        private long mInclineTime;
        private long mDeclineTime;
        private long mFlatTime;
        private float mAltitude;
        private float mMaxAltitude;
        private float mMinAltitude;
        private float mSpeed;
        private float mMaxSpeed;
        private float mAvgSpeed;
        private float mPace;
        private float mMaxPace;
        private float mAvgPace;
        private float mConsumedCalorie;
        private int mStepCount;
        private float mBasePressure;
        private int mGpsStatus;
        private float mAccuracy;
        private float mDurationTime;
        private float mMovingTime;
        private int mAutoPauseStatus;
        private float mStepCadence;
        private float mMaxStepCadence;
        private float mAverageStepCadence;

        /**
         * Overwrites every field and appends one entry. The argument order is long and easy to
         * shift, and a misplaced float still compiles, so match it against the field assignments
         * below.
         */
        public void addExerciseInfo(long timestamp, double latitude, double longitude,
                                    float totalDistance, float inclineDistance, float declineDistance,
                                    float flatDistance, long inclineTime, long declineTime, long flatTime,
                                    float altitude, float maxAltitude, float minAltitude,
                                    float speed, float maxSpeed, float avgSpeed, float pace,
                                    float maxPace, float avgPace, float consumedCalorie,
                                    int stepCount, float basePressure, int gpsStatus, float accuracy,
                                    float durationTime, float movingTime, int autoPauseStatus, float stepCadence, float maxStepCadence,
                                    float averageStepCadence) {
            mTimestamp = timestamp;
            mLatitude = latitude;
            mLongitude = longitude;
            mTotalDistance = totalDistance;
            mInclineDistance = inclineDistance;
            mDeclineDistance = declineDistance;
            mFlatDistance = flatDistance;
            mInclineTime = inclineTime;
            mDeclineTime = declineTime;
            mFlatTime = flatTime;
            mAltitude = altitude;
            mMaxAltitude = maxAltitude;
            mMinAltitude = minAltitude;
            mSpeed = speed;
            mMaxSpeed = maxSpeed;
            mAvgSpeed = avgSpeed;
            mPace = pace;
            mMaxPace = maxPace;
            mAvgPace = avgPace;
            mConsumedCalorie = consumedCalorie;
            mStepCount = stepCount;
            mBasePressure = basePressure;
            mGpsStatus = gpsStatus;
            mAccuracy = accuracy;
            mDurationTime = durationTime;
            mMovingTime = movingTime;
            mAutoPauseStatus = autoPauseStatus;
            mStepCadence = stepCadence;
            mMaxStepCadence = maxStepCadence;
            mAverageStepCadence = averageStepCadence;

            // A JSONException, for example from a NaN or infinite value, is only printed. The
            // fields keep the new sample but nothing is appended.
            try {
                toJSONArray();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public Object toJSONArray() throws JSONException {

            JSONObject jsonObj = new JSONObject();

            // Latitude and longitude are doubles here while altitude and the distances are floats,
            // so only the coordinates keep full double precision.
            jsonObj.put(SALbsServerjSonDataModel.TIMESTAMP, mTimestamp);
            jsonObj.put(SALbsServerjSonDataModel.LATITUDE, mLatitude);
            jsonObj.put(SALbsServerjSonDataModel.LONGITUDE, mLongitude);
            jsonObj.put(SALbsServerjSonDataModel.TOTALDISTANCE, mTotalDistance);
            jsonObj.put(SALbsServerjSonDataModel.INCLINEDISTANCE, mInclineDistance);
            jsonObj.put(SALbsServerjSonDataModel.DECLINEDISTANCE, mDeclineDistance);
            jsonObj.put(SALbsServerjSonDataModel.FLATDISTANCE, mFlatDistance);
            // Incline, decline and flat times are longs and are written as JSON integers.
            jsonObj.put(SALbsServerjSonDataModel.INCLINETIME, mInclineTime);
            jsonObj.put(SALbsServerjSonDataModel.DECLINETIME, mDeclineTime);
            jsonObj.put(SALbsServerjSonDataModel.FLATTIME, mFlatTime);
            jsonObj.put(SALbsServerjSonDataModel.ALTITUDE, mAltitude);
            jsonObj.put(SALbsServerjSonDataModel.MAXALTITUDE, mMaxAltitude);
            jsonObj.put(SALbsServerjSonDataModel.MINALTITUDE, mMinAltitude);
            jsonObj.put(SALbsServerjSonDataModel.SPEED, mSpeed);
            jsonObj.put(SALbsServerjSonDataModel.MAXSPEED, mMaxSpeed);
            jsonObj.put(SALbsServerjSonDataModel.AVGSPEED, mAvgSpeed);
            jsonObj.put(SALbsServerjSonDataModel.PACE, mPace);
            jsonObj.put(SALbsServerjSonDataModel.MAXPACE, mMaxPace);
            jsonObj.put(SALbsServerjSonDataModel.AVGPACE, mAvgPace);
            jsonObj.put(SALbsServerjSonDataModel.CONSUMEDCALORIE, mConsumedCalorie);
            jsonObj.put(SALbsServerjSonDataModel.STEPCOUNT, mStepCount);
            jsonObj.put(SALbsServerjSonDataModel.BASEPRESSURE, mBasePressure);
            jsonObj.put(SALbsServerjSonDataModel.GPSSTATUS, mGpsStatus);
            jsonObj.put(SALbsServerjSonDataModel.ACCURACY, mAccuracy);
            jsonObj.put(SALbsServerjSonDataModel.DURATIONTIME, mDurationTime);
            jsonObj.put(SALbsServerjSonDataModel.MOVINGTIME, mMovingTime);
            jsonObj.put(SALbsServerjSonDataModel.AUTOPAUSE_STATUS, mAutoPauseStatus);
            jsonObj.put(SALbsServerjSonDataModel.STEPCADENCE, mStepCadence);
            jsonObj.put(SALbsServerjSonDataModel.MAXSTEPCADENCE, mMaxStepCadence);
            jsonObj.put(SALbsServerjSonDataModel.AVERAGESTEPCADENCE, mAverageStepCadence);


            // Appended only after all thirty puts succeed, so a failed put leaves the array as it
            // was.
            jsonExerciseInfoArr.put(jsonObj);

            if (SALbsServerModel.DEBUG_JSON) {
                Log.d(TAG, "consoleDEBUG : " + jsonObj);
            }

            return jsonObj;
        }
        
        @Override
        public void fromJSONArray(Object data) throws JSONException {
            // Replaces the collected array with the parsed one. The thirty fields keep their last
            // values.
            JSONArray jsonArray = new JSONArray((String) data);
            jsonExerciseInfoArr = jsonArray;
        }

        /**
         * Number of collected or parsed samples, 0 for a fresh object.
         */
        public int getArrLength() {
            return jsonExerciseInfoArr.length();
        }
    }

    /**
     * Request carrying one integer method, set by setPdcReq before toJSON or read by fromJSON.
     */
    public static final class PdcReq implements SALbsServerModel.JsonSerializable {

        private String mMsgId;
        private int mMethod;

        /**
         * The only way to set method before sending. Without it toJSON writes 0.
         */
        public void setPdcReq(int method) {
            mMethod = method;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put(SALbsServerjSonDataModel.MSG_ID, "lbs-pdc-info-req");
            jsonObj.put(SALbsServerjSonDataModel.METHOD, mMethod);

            if (SALbsServerModel.DEBUG_JSON) {
                Log.d(TAG, "consoleDEBUG : " + jsonObj);
            }
            return jsonObj;
        }

        /**
         * Converts JSON data into the object
         *
         * @param data Object to be converted
         */
        @Override
        public void fromJSON(Object data) throws JSONException {
            // Both msgId and method are required. The parsed object is logged only after both have
            // been read.
            JSONObject jsonObj = new JSONObject((String) data);
            mMsgId = jsonObj.getString(MSG_ID);
            mMethod = jsonObj.getInt(METHOD);

            if (SALbsServerModel.DEBUG_JSON) {
                Log.d(TAG, "consoleDEBUG : " + jsonObj);
            }
        }

        public String getMsgId() {
            return mMsgId;
        }

        public int getMethod() {
            return mMethod;
        }
    }

    /**
     * Response carrying result, reason and twenty float values that travel as integers scaled by
     * 1000 under the keys SF1 to SF20.
     */
    public static final class PdcRsp implements SALbsServerModel.JsonSerializable {

        private String mMsgId;
        private int mResult;
        private int mReason;
        /**
         * Always twenty slots, starting at 0.0f. Its length must match SF.length for the loops in
         * toJSON and fromJSON.
         */
        private float[] mSF = new float[20];

        public void setPdcRsp(int result, int reason, float[] sf) {
            mResult = result;
            mReason = reason;
            // Only a non-null array of exactly twenty values is taken, and it is cloned so later
            // changes by the caller do not reach this object. A null or wrongly sized array is
            // ignored and the previous values, zeros at first, stay.
            if (sf != null && sf.length == SF.length) {
                mSF = sf.clone();
            }
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jsonObj = new JSONObject();

            jsonObj.put(SALbsServerjSonDataModel.MSG_ID, "lbs-pdc-info-rsp");
            jsonObj.put(SALbsServerjSonDataModel.RESULT, mResult);
            jsonObj.put(SALbsServerjSonDataModel.REASON, mReason);
            for (int i = 0; i < SF.length; i++) {
                // Each value is multiplied by 1000 and cast to int, which truncates toward zero.
                // 1.25f goes out as 1250, 0.0009f as 0, and -0.0015f as -1, so anything below a
                // thousandth is lost.
                jsonObj.put(SF[i], (int) (mSF[i] * 1000));
            }

            if (SALbsServerModel.DEBUG_JSON) {
                Log.d(TAG, "consoleDEBUG : " + jsonObj);
            }
            return jsonObj;
        }

        /**
         * Converts JSON data into the object
         *
         * @param data Object to be converted
         */
        @Override
        public void fromJSON(Object data) throws JSONException {
            JSONObject jsonObj = new JSONObject((String) data);
            mMsgId = jsonObj.getString(MSG_ID);
            mResult = jsonObj.getInt(RESULT);
            mReason = jsonObj.getInt(REASON);
            // All twenty SF keys are required. A missing one throws JSONException after result,
            // reason and the earlier slots have been written.
            for (int i = 0; i < SF.length; i++) {
                // Undoes the scaling: 1250 becomes 1.25f and -1 becomes -0.001f. Dividing by
                // 1000.0f keeps the fraction, where integer division would drop it.
                mSF[i] = jsonObj.getInt(SF[i]) / 1000.0f;
            }

            if (SALbsServerModel.DEBUG_JSON) {
                Log.d(TAG, "consoleDEBUG : " + jsonObj);
            }
        }

        public String getMsgId() {
            return mMsgId;
        }

        public int getResult() {
            return mResult;
        }

        public int getReason() {
            return mReason;
        }

        /**
         * Returns a copy, so changes a caller makes to the returned array do not alter this
         * response.
         */
        public float[] getSF() {
            return mSF.clone();
        }


    }

}
