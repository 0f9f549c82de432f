package com.samsung.android.hostmanager.jsoncontroller;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.CallForwardSetup;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.hostmanager.callforward.CallForwardParser;
import com.samsung.android.hostmanager.callforward.CallforwardingUtil;
import com.samsung.android.hostmanager.callforward.MultiSimCallForwardManager;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import org.json.JSONObject;

/**
 * Builds the connection-exchange messages sent to a wearable: initial settings sync and app info
 * requests.
 */
public class ConnectionExchangeJSONReceiver extends JSONReceiver2 {
    private static final String TAG = ConnectionExchangeJSONReceiver.class
            .getSimpleName();

    /**
     * Holds the built init-sync payload until the delayed send runs. The send clears it back to
     * null, so a payload goes out at most once.
     */
    private volatile JSONObject initSyncJson = null;

    public void jsonSendInitSyncSettingValue(boolean from, final String deviceid) {
        final String mTimezone;
        String mDateFormat;
        final String mDate1224;
        final String mDateTime;
        final int autodateTime;
        final String mLocale;
        final String mDateTimeEpoch;

        TimeZone tz = TimeZone.getDefault();
        mTimezone = tz.getID();

        mDateFormat = CommonUtils.getCurrentDATEFORMAT(HMApplication.getAppContext());
        // Only the three patterns listed are passed on. A null or any other pattern, such as
        // "yyyy/MM/dd", is replaced by "dd-MM-yyyy".
        if (mDateFormat == null) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "Settings.System.DATE_FORMAT is null.");
            mDateFormat = "dd-MM-yyyy";
        } else if ((mDateFormat.equals("MM-dd-yyyy") || mDateFormat.equals("dd-MM-yyyy") || mDateFormat.equals("yyyy-MM-dd"))) {

        } else{
            com.samsung.android.hostmanager.utils.Log.e(TAG, "jsonSendInitSyncSettingValue()   strange mDateFormat!!! " + mDateFormat);
            mDateFormat = "dd-MM-yyyy";
        }

        if (android.text.format.DateFormat.is24HourFormat(HMApplication.getAppContext().getApplicationContext())) {
            mDate1224 = "24";
        } else {
            mDate1224 = "12";
        }

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy MM dd HH mm ss");
        mDateTime = df.format(calendar.getTime());
        // Same instant as mDateTime, in epoch milliseconds.
        mDateTimeEpoch = Long.toString(calendar.getTimeInMillis());

        // 1 means automatic time is on. An unset key reads as 0.
        autodateTime = android.provider.Settings.System.getInt(HMApplication.getAppContext().getApplicationContext().getContentResolver(),
                "auto_time", 0);

        Locale mInitlocale = HMApplication.getAppContext().getResources().getConfiguration().locale;
        // Locale.toString gives the language_COUNTRY form, for example "en_US".
        mInitlocale = CommonUtils.handleUnsupportableLocaleUpdate(mInitlocale);
        mLocale = mInitlocale.toString();

        Log.d(TAG,"gw:: InitSyncSettingValue() Finally!  mTimezone = " + mTimezone + " DateFormat = " + mDateFormat +
                " mDate1224 = " + mDate1224 + " mDateTime = " + mDateTime + " autodateTime = " + autodateTime + " mLocale = " + mLocale + " mDateTimeEpoch = " + mDateTimeEpoch);

        // sendHelpMessage
        String usingCamera = "false";

        final Boolean cameraFeature = StatusUtils.isSupportFeatureWearable(deviceid, "camera");
        String safety_str;
        String safety_cam_str;
        String safety_voice_str;
        String safety_declared;
        String incomingcall_value;

        // For a freshly initialised wearable, the stored safety, incoming-call, unknown-source and
        // location preferences are reset to off. apply() writes them asynchronously. The values
        // sent are the locals, not a re-read of the preferences.
        if(ICHostManager.getInstance().isGearInitialed(deviceid)){
            com.samsung.android.hostmanager.utils.Log.d(TAG,"sendHelpMessage initialed gear initial value  sendhelp_value : false");

            safety_str = "false";
            incomingcall_value = "false";

            SharedPreferences.Editor editorsafety = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_hm_shared_preference", 0).edit();
            editorsafety.putString("send_help_pref", "0");

            com.samsung.android.hostmanager.utils.Log.d(TAG,"initialed gear initial value  unknownsource, incoming call value to false");
            editorsafety.putString("INCOMING_CALL_PREF", incomingcall_value);
            editorsafety.putString("unknown_sources", "false");
            editorsafety.putString("share_location_pref", "false");

            editorsafety.apply();
        }else{
            int mCheckSOS;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mCheckSOS= Settings.System.getInt(HMApplication.getAppContext(),
                        "safety_enable", 0);
            } else {
                mCheckSOS= android.provider.Settings.System.getInt(HMApplication.getAppContext().getContentResolver(),
                        "safety_enable", 0);
            }

            final SharedPreferences shrpref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("bnr_hm_shared_preference", 0);

            if(mCheckSOS == 1) {
                safety_str = "true";
            } else {
                safety_str = "false";
            }

            com.samsung.android.hostmanager.utils.Log.d(TAG,"sendHelpMessage initial shrpref_onoff - safety_str : " + safety_str);
            // Missing preference defaults to "false".
            incomingcall_value = shrpref.getString("INCOMING_CALL_PREF", "false");

            com.samsung.android.hostmanager.utils.Log.d(TAG,"incomingCall initial shrpref - incomingcall_value : " + incomingcall_value);

        }

        com.samsung.android.hostmanager.utils.Log.d(TAG,"sendHelpMessage initial onoff - safety_str : " + safety_str);
        com.samsung.android.hostmanager.utils.Log.d(TAG,"incomingCall Send initial - incomingcall_value : " + incomingcall_value);

        int nSafety;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            nSafety= Settings.System.getInt(HMApplication.getAppContext(),
                    "safety_enable", 0);
        } else {
            nSafety= android.provider.Settings.System.getInt(HMApplication.getAppContext().getContentResolver(),
                    "safety_enable", 0);
        }
        if(nSafety == 1) {
            safety_str = "true";
        } else {
            safety_str = "false";
        }

        int nSafety_cam;
        // Without a camera on the wearable the value is fixed at 1, the same as safety_cam_disable
        // being set.
        if(cameraFeature == false) {
            nSafety_cam = 1;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                nSafety_cam = Settings.System.getInt(HMApplication.getAppContext(),
                        "safety_cam_disable", 0);
            } else {
                nSafety_cam = android.provider.Settings.System.getInt(HMApplication.getAppContext().getContentResolver(),
                        "safety_cam_disable", 0);
            }
        }
        safety_cam_str = Integer.toString(nSafety_cam);

        com.samsung.android.hostmanager.utils.Log.d(TAG,"sendHelpMessage initial getDB - safety_cam_str : " + safety_cam_str);

        int nSafety_voice;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            nSafety_voice= Settings.System.getInt(HMApplication.getAppContext().getApplicationContext(),
                    "send_vocrec", 0);
        } else {
            nSafety_voice= android.provider.Settings.System.getInt(HMApplication.getAppContext().getApplicationContext().getContentResolver(),
                    "send_vocrec", 0);
        }

        Boolean isSupportVoiceRecorder =
                StatusUtils.isSupportAppPackageWearable(deviceid, "com.samsung.voicememo-c1");

        com.samsung.android.hostmanager.utils.Log.d(TAG,"sendHelpMessage initial getDB - nSafety_voice : " + nSafety_voice);
        com.samsung.android.hostmanager.utils.Log.d(TAG,"isSupportVoiceRecorder : " + isSupportVoiceRecorder);

        // The flag is inverted. It is "0" only when send_vocrec is 1 and the wearable has the
        // voice memo package. In every other case it is "1".
        if(nSafety_voice == 1 && isSupportVoiceRecorder == true) {
            safety_voice_str = "0";
        } else {
            safety_voice_str = "1";
        }

        com.samsung.android.hostmanager.utils.Log.d(TAG,"sendHelpMessage initial onoff - safety_voice_str : " + safety_voice_str);

        int nSafetyDeclared = android.provider.Settings.System.getInt(HMApplication.getAppContext().
                        getApplicationContext().getContentResolver(),
                "block_emergency_message", 0);

        safety_declared = Integer.toString(nSafetyDeclared);

        com.samsung.android.hostmanager.utils.Log.d(TAG,"sendHelpMessage initial onoff - nSafetyDeclared : " + nSafetyDeclared);

        int safetyVersionCode = getSafetyAssurancehVersionCode();
        // CALL FORWARD

        String phoneTypeSIM1 = null;
        String phoneTypeSIM2 = null;
        String phoneNumberSIM1_ = null;
        String phoneNumberSIM2_ = null;
        String mCfwdtype = "SS";
        // Call-forward states stay -1 when the host lacks support.callforward or the wearable
        // supports support.esim2.activation. Both values come from Integer.toString, so the
        // parseInt calls in the message always succeed.
        String cfStatusSim1 = Integer.toString(-1);
        String cfStatusSim2 = Integer.toString(-1);
        boolean isDual = false;
        String supportAutoCallforwarding = "false";
        String AutoCFDSetting = "false";
        boolean isCallForwardAgree = false;
        String phoneNumberSIM1 = null;
        String phoneNumberSIM2 = null;
        boolean isRoaming = false;

        // The call-forward type keeps its "SS" default unless the wearable supports voicecall and
        // a SIM1 setup exists.
        boolean cfWearableFeature = StatusUtils.isSupportFeatureWearable(deviceid, "voicecall");
        if (cfWearableFeature) {
            CallForwardSetup callForwardSetup = CallForwardParser.getInstance(). getCallForwardSetupSim1();
            if (callForwardSetup != null) {
                mCfwdtype = callForwardSetup.getCfType();
            } else {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "callForwardSetup is null. default set");
            }
        } else {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "cfWearableFeature is false");
        }

        // The raw offset is in milliseconds and excludes daylight saving. For example, UTC+05:30
        // gives "19800000" all year.
        final String gmt_offset = Long.toString(tz.getRawOffset());
        boolean cfHostFeature = StatusUtils.isSupportFeatureHost(deviceid, "support.callforward");
        if(cfHostFeature){
            isDual = MultiSimCallForwardManager.isDualModel();
            phoneTypeSIM1 = MultiSimCallForwardManager.getPhoneTypeSim1();
            phoneTypeSIM2 = MultiSimCallForwardManager.getPhoneTypeSim2();

            phoneNumberSIM1_ = MultiSimCallForwardManager.getPhoneNumberSim1();
            phoneNumberSIM2_ = MultiSimCallForwardManager.getPhoneNumberSim2();

            boolean enablesim2activationWearableFeature =
                    StatusUtils.isSupportFeatureWearable(deviceid, "support.esim2.activation");
            if (!enablesim2activationWearableFeature) {
                cfStatusSim1 = Integer.toString(StatusUtils.getCallForwardingStateSim1(HMApplication.getAppContext(), deviceid));
                cfStatusSim2 = Integer.toString(StatusUtils.getCallForwardingStateSim2(HMApplication.getAppContext(), deviceid));
            }

            supportAutoCallforwarding = StatusUtils.getSupportAutoCallforward(HMApplication.getAppContext(), deviceid);
            AutoCFDSetting = CallforwardingUtil.getCheckedAutoCallForward(HMApplication.getAppContext(), deviceid);
            isCallForwardAgree = StatusUtils.isCallForwardAgree(HMApplication.getAppContext(), deviceid);

            // Cached per-device numbers take priority. Only a null cache is filled from the live
            // SIM value and written back. The live numbers are also sent separately as
            // phoneNumberSIM1_ and phoneNumberSIM2_.
            phoneNumberSIM1 = StatusUtils.getPhoneNumberSim1Pref(deviceid);
            phoneNumberSIM2 = StatusUtils.getPhoneNumberSim2Pref(deviceid);

            if (phoneNumberSIM1 == null) {
                phoneNumberSIM1 = MultiSimCallForwardManager.getPhoneNumberSim1();
                StatusUtils.updatePhoneNumberSim1Pref(deviceid, phoneNumberSIM1);
            }

            if (phoneNumberSIM2 == null) {
                phoneNumberSIM2 = MultiSimCallForwardManager.getPhoneNumberSim2();
                StatusUtils.updatePhoneNumberSim2Pref(deviceid, phoneNumberSIM2);
            }
            CFJSONReceiver.getInstance();
            isRoaming = CFJSONReceiver.getPhoneRoamingState(HMApplication.getAppContext(), deviceid);
        }

        int screenOnOff = 0;
        int gestureDetail = 0;
        boolean show_while_wearing_gear = true;

        // Notification values keep their defaults (0, 0, true) when the settings object is null or
        // the device is not supported.
        try {
            NotificationSettings notificationSetting = ManagerUtils.getNotificationManager(deviceid).getNotificationSettings();
            if (notificationSetting != null) {
                if (notificationSetting.getScreenOnoff()) {
                    screenOnOff = 1;
                } else {
                    screenOnOff = 0;
                }
                if (notificationSetting.getDetailByGesture()) {
                    gestureDetail = 1;
                } else {
                    gestureDetail = 0;
                }
                show_while_wearing_gear = notificationSetting.getShowWhileWearingGear();
            }

        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        String smartreply = PrefUtils.getPreference(HMApplication.getAppContext(), deviceid, "setting_smart_reply_pref");
        // Null or empty preference is sent as "true".
        if (TextUtils.isEmpty(smartreply)) {
            smartreply = "true";
        }

        final SharedPreferences shrpref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences("bnr_hm_shared_preference", 0);


        String SafetyDelayOnOff = shrpref.getString("send_help_delay_timer_pref", "0");
        int mSafetyDelayOnOff =  0;

        // The system setting is written only when the stored value is "1". Any other value leaves
        // the system setting as it was, but still sends 0.
        if(SafetyDelayOnOff.equals("1")) {
            com.samsung.android.hostmanager.utils.Log.d(TAG,"SafetyDelayOnOff" + SafetyDelayOnOff);
            mSafetyDelayOnOff = 1;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.putInt(HMApplication.getAppContext(), "send_help_delay_timer_pref", 1);
            } else {
                android.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(),
                        "send_help_delay_timer_pref", 1);
            }
        }

        // Copied to system settings on every call, defaulting to "0" when the preference is
        // absent.
        String SafetySilentOnOff = shrpref.getString("send_help_silent_call_pref", "0");
        com.samsung.android.hostmanager.utils.Log.d(TAG,"SafetySilentOnOff" + SafetySilentOnOff);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.System.putString(HMApplication.getAppContext(), "send_help_silent_call_pref", SafetySilentOnOff);
        } else {
            android.provider.Settings.System.putString(HMApplication.getAppContext().getContentResolver(),
                    "send_help_silent_call_pref", SafetySilentOnOff);
        }

        String SafetySilentNameOnOff = shrpref.getString("send_help_emergency_contact_name_pref", "0");
        String SafetySilentNumberOnOff = shrpref.getString("send_help_emergency_contact_number_pref", "0");

        // The contact name and number are copied to system settings only when the silent-call
        // value equals "silent", ignoring case. They are sent in the message in every case.
        if(SafetySilentOnOff.equalsIgnoreCase("silent")) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.putString(HMApplication.getAppContext(), "send_help_emergency_contact_name_pref", SafetySilentNameOnOff);
            } else {
                android.provider.Settings.System.putString(HMApplication.getAppContext().getContentResolver(),
                        "send_help_emergency_contact_name_pref", SafetySilentNameOnOff);
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.putString(HMApplication.getAppContext(), "send_help_emergency_contact_number_pref", SafetySilentNumberOnOff);
            } else {
                android.provider.Settings.System.putString(HMApplication.getAppContext().getContentResolver(),
                        "send_help_emergency_contact_number_pref", SafetySilentNumberOnOff);
            }
        }

        // Empty on non-Samsung devices. On Samsung devices, getString returns null when the key is
        // unset.
        String homeTimeZone= "";

        if( CommonUtils.isSamsungDevice()) {
            homeTimeZone = android.provider.Settings.System.getString(HMApplication
                    .getAppContext().getContentResolver(),
                    "homecity_timezone");
        }

        // The arguments are positional. Inserting, removing or reordering one shifts every field
        // after it in the MGR_SYNC_INIT_SETTING_REQ message.
        initSyncJson = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SYNC_INIT_SETTING_REQ, deviceid //Device ID (String)
                , mTimezone //Time zone ID (String)
                , mDateFormat //Date format (MM-dd-yyyy, dd-MM-yyyy or yyyy-MM-dd)
                , mDate1224 //1224 (12/24) format (12 or 24)
                , mDateTime //Date and time (yyyy MM dd HH mm ss)
                , autodateTime //automatic date and time
                , from
                , mLocale
                , "true"
                , mDateTimeEpoch
                , safety_str //safety assurance
                , safety_cam_str
                , safety_voice_str //safety assurance voice recording field
                , safety_declared
                , incomingcall_value
                , usingCamera
                , safetyVersionCode //safety assurance version
                , isDual //is dual or not
                , phoneTypeSIM1 //Phone type of SIM1
                , phoneTypeSIM2 //Phone type of SIM2
                , phoneNumberSIM1_ //Phone number of SIM1
                , phoneNumberSIM2_
                , Integer.parseInt(cfStatusSim1) //Call forwarding state SIM1
                , Integer.parseInt(cfStatusSim2) //Call forwarding state SIM2
                , mCfwdtype // Call forward type
                , supportAutoCallforwarding
                , AutoCFDSetting
                , isCallForwardAgree
                , gmt_offset
                , phoneNumberSIM1
                , phoneNumberSIM2
                , screenOnOff
                , gestureDetail
                , smartreply
                , isRoaming
                , show_while_wearing_gear
                , mSafetyDelayOnOff
                , SafetySilentOnOff
                , SafetySilentNameOnOff
                , SafetySilentNumberOnOff
                , homeTimeZone
        );

        // The runnable reads the field when it runs, not when it is posted. If this method runs
        // again within 300 ms, the newer payload replaces the older one. The first runnable to run
        // then sends that newest payload and clears the field, so the later runnable sends
        // nothing.
        Runnable sendMsgRunnable = new Runnable() {
            @Override
            public void run() {
                if (initSyncJson != null) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "CM::jsonSendInitSyncSettingValue()::send after 300ms...");
                    JSONSender.getInstance().sendSecureMessage(initSyncJson.toString());
                    initSyncJson = null;
                }
            }
        };

        // new Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread that has one, or the constructor throws.
        Handler handler = new Handler();
        handler.postDelayed(sendMsgRunnable, 300);
    }



    /**
     * Returns the installed versionCode of the safety assurance package, or 0 when it is not
     * installed.
     */
    private int getSafetyAssurancehVersionCode() {
        int versionCode = 0;

        PackageManager pm = HMApplication.getAppContext().getPackageManager();

        try {
            PackageInfo packageInfo = pm.getPackageInfo("com.sec.android.app.safetyassurance", 0);

            com.samsung.android.hostmanager.utils.Log.i(TAG, "SafetyAssurance application versionCode : " +
                    String.valueOf(packageInfo.versionCode) + " versionName : " + packageInfo.versionName);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }  catch (NullPointerException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * A sync_required value of -1 requests the app info list. Any other value requests apps info.
     * Both are sent unencrypted with the current locale.
     */
    public void sendGetInitialDataRequest(final String deviceId, int sync_required) {

        Locale locale = HMApplication.getAppContext().getResources().getConfiguration().locale;
        locale = CommonUtils.handleUnsupportableLocaleUpdate(locale);
        final String localInfo = locale.toString();
        JSONObject appsInfoPacket;

        if (sync_required == -1) {

            appsInfoPacket = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APPINFO_LIST_REQ, deviceId, localInfo);
        } else {
            appsInfoPacket = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APPS_INFO_REQ, deviceId, localInfo);
        }

        JSONSender.getInstance().sendNotSecureMessage(appsInfoPacket.toString());
        Log.d(TAG, "sendGetInitialDataRequest start");

    }

    /**
     * Always requests the forced app info list, sent unencrypted with the current locale.
     */
    public void sendForceGetInitialDataRequest(final String deviceId) {
        Locale locale = HMApplication.getAppContext().getResources().getConfiguration().locale;
        locale = CommonUtils.handleUnsupportableLocaleUpdate(locale);
        final String localInfo = locale.toString();

        JSONObject appsInfoPacket = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_FORCE_APPINFO_LIST_REQ, deviceId, localInfo);

        JSONSender.getInstance().sendNotSecureMessage(appsInfoPacket.toString());
        Log.d(TAG, "sendForceGetInitialDataRequest start");
    }
}
