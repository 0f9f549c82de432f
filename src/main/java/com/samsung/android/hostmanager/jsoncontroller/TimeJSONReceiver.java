/*
 * Handles time-related messages from a connected wearable and pushes the phone's clock settings to
 * it as JSON messages through JSONSender. onDataAvailable branches on the message id. An auto-sync
 * request sends the time zone and then the date-time. A system-time request replies at once with
 * the phone's receive and send timestamps. A time request starts a daemon thread that queries an
 * NTP server before replying. The public send methods can also be called directly, and every one
 * except sendTimeResult and onlySendLocale sends nothing when ICHostManager reports an SCS
 * connection for the device.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;
import com.samsung.android.hostmanager.utils.SntpClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class TimeJSONReceiver extends JSONReceiver2 {
    private static final String TAG = TimeJSONReceiver.class.getSimpleName();

    /**
     * Host name handed to SntpClient.requestTime; the limit below is passed as that call's second
     * argument.
     */
    private static final String NTP_SERVER = "pool.ntp.org";
    private static final int NTP_LIMIT_TIME = 5000;
    /**
     * Held as the base type and cast back in getInstance; created on the first getInstance call
     * and reused afterwards.
     */
    private static JSONReceiver2 instance = null;
    /**
     * Default time zone ID, captured in onCreate and refreshed when MSG_INITIAL_DONE arrives.
     */
    private String mTimezone;

    private TimeJSONReceiver() {
    }

    public static TimeJSONReceiver getInstance() {
        if (instance == null) {
            instance = new TimeJSONReceiver();
        }

        return (TimeJSONReceiver) instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TimeZone tz = TimeZone.getDefault();
        mTimezone = tz.getID();
    }

    @Override
    public ConcurrentHashMap<String, JSONController.WorkType> initMessageMap() {
        // All five registered ids share the same CURRENT_THREAD work type.
        JSONController.WorkType type = JSONController.WorkType.CURRENT_THREAD;
        // Wearable -> Host
        mMessageMap.put(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MSG_INITIAL_DONE.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_AUTO_SYNC_DATE_TIME_REQ.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_TIME_REQ.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_SYSTEMTIME_REQ.getMsgId(), type);
        return mMessageMap;
    }


    @Override
    public void onWearableConnected(String deviceId) {

    }

    @Override
    public void onWearableDisconnected(String deviceId, int connectType) {

    }

    @Override
    public void onDataAvailable(String deviceId, String msgId, String msgFrom, JSONObject data) {
        Log.d(TAG, "onDataAvailable() start ... msgId : " + msgId);

        // Time zone goes out before the date-time, and each call does its own SCS check.
        if (msgId.equals(JSONUtil.HMMessage.MGR_AUTO_SYNC_DATE_TIME_REQ.getMsgId())) {
            sendTimeZone(deviceId);
            onlySendDateTime(deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_TIME_REQ.getMsgId())) {
            // t1 is the wearable's timestamp from the request; t2 is taken here, before the thread
            // starts, so thread start-up does not delay the phone's receive time.
            long t1 = (long) JSONUtil.fromJSON(data, "t1");
            long t2 = System.currentTimeMillis();
            NTPTimeThread mNTPTimeThread = new NTPTimeThread(deviceId, t1, t2);
            mNTPTimeThread.start();
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_SYSTEMTIME_REQ.getMsgId())) {
            // t2 and t3 bracket the parsing of t1, giving the phone's receive and send times on
            // its own clock; this reply skips the SCS check.
            long t2 = System.currentTimeMillis();
            Log.d(TAG, "MGR_SYSTEMTIME_REQ t2 " + t2);
            long t1 = (long) JSONUtil.fromJSON(data, "t1");
            long t3 = System.currentTimeMillis();
            Log.d(TAG, "MGR_SYSTEMTIME_REQ t3 " + t3);
            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SYSTEMTIME_RES, deviceId, t1, t2, t3);
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES.getMsgId())) {
            // Read here only for the log; the sent zone is read again inside sendTimeZone.
            TimeZone tz = TimeZone.getDefault();
            com.samsung.android.hostmanager.log.Log.d(TAG, "onDataAvailable() MGR_WEARABLE_READY_FOR_RESTORE_RES timezone" + tz.getID());
            sendTimeZone(deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MSG_INITIAL_DONE.getMsgId())) {
            TimeZone tz = TimeZone.getDefault();
            mTimezone = tz.getID();
            com.samsung.android.hostmanager.log.Log.d(TAG, "onDataAvailable() MSG_INITIAL_DONE timezone" + mTimezone);
        }

        Log.d(TAG, "onDataAvailable() end ... msgId : " + msgId);
    }

    @Override
    public void onDestroy() {

    }

    public void onlySendDateTime(String deviceId) {
        if (ICHostManager.getInstance().isSCSConnection(deviceId)) {
            Log.i(TAG, "SCS::onlySendDateTime() SCS connected. Don't Send_Json - mgr_only_sync_date_time_req,  deviceId=" + deviceId);

        } else {
            // The default-zone Calendar and formatter give six space-separated fields, year first
            // with a 24-hour clock; Locale.US keeps the digits ASCII whatever the device locale
            // is.
            Calendar calendar = Calendar.getInstance(); // Gets the current date and time
            SimpleDateFormat df = new SimpleDateFormat("yyyy MM dd HH mm ss", Locale.US);
            String formattedDate = df.format(calendar.getTime());
            // Milliseconds since the epoch as a decimal string; it names the same instant in any
            // zone.
            String dateTimeEpoch = Long.toString(calendar.getTimeInMillis());
            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_ONLY_SYNC_DATE_TIME_REQ, deviceId, formattedDate, dateTimeEpoch);
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
        }
    }


    /*
     * Send the Locale to the Wearable
     */
    public void onlySendLocale(String deviceID) {
        Log.i(TAG, "onlySendLocale()");
        // The configuration locale first passes through the CommonUtils helper, and its toString
        // form (language_COUNTRY) is what gets sent.
        Locale current = CommonUtils.handleUnsupportableLocaleUpdate(HMApplication.getAppContext().getResources().getConfiguration().locale);
        String mLocale = current.toString();
        Log.d(TAG, "current locale = " + mLocale);
        // The Filipino locale code is rewritten to the Tagalog code before sending; every other
        // locale passes unchanged.
        if (mLocale.equals("fil_PH")) {
            mLocale = "tl_PH";
        }
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_ONLY_SYNC_LOCALE_REQ, deviceID, mLocale);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());

        // After the locale is sent, NEXT_CONNECTION_FULLSYNC is set in preferences from the
        // encryption context; apply writes asynchronously.
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("NEXT_CONNECTION_FULLSYNC", true);
        edit.apply();
        Log.d(TAG, "onlySendLocale()  pref value NEXT_CONNECTION_FULLSYNC set to true. ");
    }


    public void sendTimeZone(String deviceid) {
        if (ICHostManager.getInstance().isSCSConnection(deviceid)) {
            Log.i(TAG, "SCS::sendTimeZone() SCS connected. Don't Send_Json - mgr_sync_time_zone_req,  deviceid=" + deviceid);

        } else {
            TimeZone tz = TimeZone.getDefault();
            String mId = tz.getID();
            // Raw offset in milliseconds, without daylight saving; a zone at UTC+9 gives
            // "32400000" (9 × 3,600,000).
            String gmt_offset = Long.toString(tz.getRawOffset());
            com.samsung.android.hostmanager.log.Log.d(TAG, "sendTimeZone mId " + mId);
            // Stays the empty string on non-Samsung devices; Settings.System.getString returns
            // null when the key is unset.
            String homeTimeZone = "";
            if (CommonUtils.isSamsungDevice()) {
                homeTimeZone = Settings.System.getString(HMApplication.getAppContext().getContentResolver(), "homecity_timezone");
            }
            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SYNC_TIME_ZONE_REQ, deviceid, mId, gmt_offset, homeTimeZone);
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
        }
    }

    public void sendTimeZone(String deviceid, String timezone) {
        if (ICHostManager.getInstance().isSCSConnection(deviceid)) {
            Log.i(TAG, "SCS::sendTimeZone() SCS connected. Don't Send_Json - mgr_sync_time_zone_req,  deviceid=" + deviceid);

        } else {
            com.samsung.android.hostmanager.log.Log.d(TAG, "sendTimeZone with timezone " + timezone);
            // TimeZone.getTimeZone returns GMT for an unknown ID, so an unrecognised string is
            // sent as "GMT" with offset "0".
            String gmt_offset = Long.toString(TimeZone.getTimeZone(timezone).getRawOffset());
            String homeTimeZone = "";
            if (CommonUtils.isSamsungDevice()) {
                homeTimeZone = Settings.System.getString(HMApplication.getAppContext().getContentResolver(), "homecity_timezone");
            }
            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SYNC_TIME_ZONE_REQ, deviceid, TimeZone.getTimeZone(timezone).getID(), gmt_offset, homeTimeZone);
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
        }
    }

    public void onlySendDateTime(String deviceId, String timezone) {
        if (ICHostManager.getInstance().isSCSConnection(deviceId)) {
            Log.i(TAG, "SCS::onlySendDateTime() SCS connected. Don't Send_Json - mgr_only_sync_date_time_req,  deviceId=" + deviceId);

        } else {
            com.samsung.android.hostmanager.log.Log.d(TAG, "onlySendDateTime with timezone " + timezone);
            // The epoch value matches the default-zone overload; only the formatted fields shift,
            // for example the hour field reads 9 higher for a UTC+9 zone than for UTC.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timezone)); // Gets the current date and time
            SimpleDateFormat df = new SimpleDateFormat("yyyy MM dd HH mm ss", Locale.US);
            // Format in the requested time zone rather than the device default
            df.setTimeZone(calendar.getTimeZone());
            String formattedDate = df.format(calendar.getTime());
            String dateTimeEpoch = Long.toString(calendar.getTimeInMillis());
            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_ONLY_SYNC_DATE_TIME_REQ, deviceId, formattedDate, dateTimeEpoch);
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
        }
    }

    public void sendTime1224(String deviceid) {
        if (ICHostManager.getInstance().isSCSConnection(deviceid)) {
            Log.i(TAG, "SCS::sendTime1224() SCS connected. Don't Send_Json - mgr_sync_time_1224_time,  deviceid=" + deviceid);

        } else {
            //Time 1224 settings
            String mId = "12";
            // Sends "24" when the system uses the 24-hour clock, otherwise the default "12".
            if (DateFormat.is24HourFormat(HMApplication.getAppContext())) {
                mId = "24";
            }

            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SYNC_TIME_1224_REQ, deviceid, mId);
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
        }
    }

    /*
     * Send the DateFormat to the Wearable
     *
     */
    public void sendDateFormat(String deviceID) {
        if (ICHostManager.getInstance().isSCSConnection(deviceID)) {
            Log.i(TAG, "SCS::sendDateFormat() SCS connected. Don't Send_Json - mgr_setting_time_format_req,  deviceID=" + deviceID);

        } else {
            // Only three patterns are passed through; null or any other value, such as
            // "yyyy/MM/dd", is replaced by "dd-MM-yyyy".
            String mFormat = CommonUtils.getCurrentDATEFORMAT(HMApplication.getAppContext());
            if (mFormat == null) {
                Log.d(TAG, "Settings.System.DATE_FORMAT is null.");
                mFormat = "dd-MM-yyyy"; //If the value is null, use the default value.
            } else if (!mFormat.equals("MM-dd-yyyy") && !mFormat.equals("dd-MM-yyyy") && !mFormat.equals("yyyy-MM-dd")) {
                Log.e(TAG, "sendDateFormat()   strange mFormat!!! " + mFormat);
                mFormat = "dd-MM-yyyy";
            }

            Log.i(TAG, "sendDateFormat mFormat  " + mFormat);
            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SETTINGS_TIME_FORMAT_REQ, deviceID, mFormat); //Send the DateFormat
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
        }
    }

    /**
     * Sends the wearable's t1, the phone's t2 and t3, and the two NTP-based values without an SCS
     * check; the NTP values are 0 when the query failed.
     */
    public void sendTimeResult(String deviceID, long t1, long t2, long t3, long ntp_t2, long ntp_t3) {
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_TIME_RES, deviceID, t1, t2, t3, ntp_t2, ntp_t3);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * One thread is started per MGR_TIME_REQ and carries the wearable's t1 and the phone's receive
     * time t2; as a daemon it does not keep the process alive.
     */
    class NTPTimeThread extends Thread {
        private String mDeviceID;
        private long mT1;
        private long mT2;
        public NTPTimeThread(String deviceId, long t1, long t2) {
            super("THR:NTPTimeThread");
            Log.d(TAG, "NTPTimeThread::deviceId = " + deviceId + ", tl = " + t1 + ", t2 = " + t2);
            this.mT1 = t1;
            this.mT2 = t2;
            this.mDeviceID = deviceId;
            this.setDaemon(true);
        }

        @Override
        public void run() {
            Log.i(TAG, "NTPTimeThread Start...");
            SntpClient client = new SntpClient();
            if (client.requestTime(NTP_SERVER, NTP_LIMIT_TIME)) {
                // These divided values are only logged.
                long networktime = client.getNtpTime() / 1000;
                long recvElapsedTime = client.getNtpTimeReference() / 1000;
                Log.d(TAG, "calling getNTPTime() networktime " + networktime + "recvElapsedTime " + recvElapsedTime);

                // Adds the elapsedRealtime ticks since the NTP reference point to the NTP time;
                // with an NTP time of 1,000,000, a reference of 500 and elapsedRealtime of 800,
                // now is 1,000,300.
                long now = client.getNtpTime() + SystemClock.elapsedRealtime() - client.getNtpTimeReference();
                Log.d(TAG, "calling onNetworkStateChanged() now " + now);

                // t3 is the phone's wall-clock send time, compared with now to measure how far the
                // system clock is from NTP time.
                long t3 = System.currentTimeMillis();
                // Shifts the receive time by that offset; with t2 = 10,000, t3 = 10,050 and now =
                // 10,350 the offset is 300, so ntp_t2 = 10,300.
                long ntp_t2 = mT2 + (now - t3);

                sendTimeResult(mDeviceID, mT1, mT2, t3, ntp_t2, now);
            } else {
                // When the NTP query fails, zeros fill both NTP fields, and t3 is still the
                // phone's send time.
                long t3 = System.currentTimeMillis();
                Log.d(TAG, "NTP time could not checked. system time is " + t3);
                sendTimeResult(mDeviceID, mT1, mT2, t3, 0, 0);
            }
        }
    }
}
