/*
 * Static helpers for the phone side of watch eSIM handling. They read the watch's identifiers from
 * preferences and track the phone's own SIM serial to detect a SIM swap. They also pick which
 * phone SIM slot counts as selected and read carrier feature flags from a JSON string. The serial
 * is tracked twice: setImsiPrimaryDevice works on "esim_simchange"/"key_imsi" and may post a
 * notification, while updateIMSIPrimaryDevice keeps "key_imsi" and "key_sim_change_imsi" in
 * "esim_activation". getSIMOperatorName, isChinaOperator and isProfileSameCarrierWithPhone all go
 * through getSelectedSimSlot, which can rewrite the stored slot as a side effect. When preferences
 * are locked, work is queued as named tasks in "esim_fbe_status": each value is stored under its
 * task name, and the names are listed in the string set "tasks_after_unlocked".
 */
package com.samsung.android.hostmanager.eSimManager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.callforward.CallForwardManager;
import com.samsung.android.hostmanager.callforward.CallforwardingUtil;
import com.samsung.android.hostmanager.callforward.MultiSimCallForwardManager;
import com.samsung.android.hostmanager.constant.eSIMConstant;
import com.samsung.android.hostmanager.eSimManager.log.EsimLog;
import com.samsung.android.hostmanager.eSimManager.notification.EsimNotification;
import com.samsung.android.hostmanager.eSimManager.profile.ProfileInfo;
import com.samsung.android.hostmanager.eSimManager.profile.ProfileManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class EsimUtil {

    private static final String TAG = EsimUtil.class.getSimpleName();

    /**
     * get secondary device ICCIDs from the profile id list
     *
     * @return secondary device ICCID
     */
    public static ArrayList<String> getSecondaryICCID() {
        // Builds a new list on each call, so callers may change it without touching
        // ProfileManager's list.
        ArrayList<String> secondaryICCID = new ArrayList<>();
        ArrayList<String> profileIdList = ProfileManager.getInstance().getIdList();
        int n = profileIdList.size();
        for (int i = 0; i < n; i++) {
            String profileId = profileIdList.get(i);
            // Null and empty ids are dropped, while order and duplicates are kept; an empty id
            // list yields an empty list, never null.
            if (!TextUtils.isEmpty(profileId)) {
                secondaryICCID.add(profileId);
            }
        }

        return secondaryICCID;
    }

    /***
     * get secondary device IMEI
     * @param context
     * @param deviceID
     * @return Secondary Device IMEI
     */
    public static String getSecondaryDeviceIMEI(Context context, String deviceID) {
        EsimLog.d(TAG, "getSecondaryDeviceIMEI()");
        // Reads the stored string only and queries nothing on the watch, so the result is whatever
        // an earlier step saved under "esim_imei", or what PrefUtils returns for a missing key.
        return PrefUtils.getPreferenceStringFromCe(context, "esim_activation", "esim_imei");
    }

    /***
     * get secondary device EID
     * @param context
     * @param deviceID
     * @return Secondary Device EID
     */
    public static String getSecondaryDeviceEID(Context context, String deviceID) {
        EsimLog.d(TAG, "getSecondaryDeviceEID()");
        // Same pattern as the IMEI getter, using key "esim_eid" in the "esim_activation"
        // preferences.
        return PrefUtils.getPreferenceStringFromCe(context, "esim_activation", "esim_eid");
    }

    /**
     * get Primary Device IMSI. (SIM card ICCID)
     *
     * @param context
     * @return SIM serial number of the primary device, or null
     */
    public static String getPrimaryDeviceIMSI(Context context) {
        String IMSI = null;
        TelephonyManager tm = null;

        // The permission is checked before the service is fetched, so getSimSerialNumber is only
        // called when READ_PHONE_STATE is granted; otherwise tm stays null and null is returned.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        if (tm != null) {
            IMSI = tm.getSimSerialNumber();
        }

        return IMSI;
    }

    /**
     * Set Primary Device IMSI. (SIM card ICCID)
     *
     * @param context
     */
    @SuppressLint("MissingPermission")
    public static void setImsiPrimaryDevice(Context context) {
        EsimLog.i(TAG, "setImsiPrimaryDevice()");

        // While locked, the work is only queued under "task_set_imsi_primary". The value "NONE" is
        // non-null because addTaskAfterUnlocked refuses null; nothing is compared or stored now.
        if (isPreferenceLocked(context)) {
            EsimLog.d(TAG, "setImsiPrimaryDevice() - preference is locked. add task");
            addTaskAfterUnlocked(context, "task_set_imsi_primary", "NONE");
        } else {
            // Dropping the queued task before doing the work keeps a later unlock from running
            // this comparison a second time.
            removeTaskAfterUnlocked(context, "task_set_imsi_primary");
            String prefImsi;
            String iccid;
            prefImsi = getImsiPrimaryDevice(context);
            iccid = getPrimaryDeviceIMSI(context);

            CommonUtils.printPhoneNumber(TAG, "setImsiPrimaryDevice() - prefImsi : ", prefImsi);
            CommonUtils.printPhoneNumber(TAG, "setImsiPrimaryDevice() - iccid : ", iccid);

            // With no readable serial, nothing is stored and "key_sim_change" keeps its previous
            // value.
            if (!TextUtils.isEmpty(iccid)) {
                EsimLog.d(TAG, "updateImsiValueToPreference imsi: " + iccid);
                // Three outcomes. With no stored serial, the current one is saved and the flag
                // cleared, so a first run never counts as a change. With a different stored
                // serial, the new one is saved, the flag set and a notification may follow. With
                // an equal serial, only the flag is cleared.
                if (prefImsi != null && !prefImsi.equals("")) {
                    if (!prefImsi.equals(iccid)) {
                        PrefUtils.setPreferenceToCe(context, "esim_simchange", "key_imsi", iccid);
                        PrefUtils.setPreferenceToCe(context, "esim_simchange", "key_sim_change", true);
                        // Notifications are posted only when the stored "profile_count" is above
                        // zero; the serial and flag are saved either way.
                        if (EsimUtil.getESIMProfileCount() > 0) {
                            boolean esSupport = eSIMManagerInfo.getInstance().getESSupport();
                            String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                            EsimLog.d(TAG, "updateImsiValueToPreference esSupport: " + esSupport + ", deviceID : " + deviceID);
                            // Without ES support, a generic SIM_CHANGE notification is shown. With
                            // it, only the first profile that supports one number is looked at:
                            // CONNECT_NETWORK is shown only if that profile is disabled, and the
                            // loop stops at that profile either way.
                            if (!esSupport) {
                                EsimNotification.getInstance(EsimNotification.Type.SIM_CHANGE)
                                        .create(deviceID)
                                        .show();
                            } else {
                                ArrayList<ProfileInfo> profileList = ProfileManager.getInstance().getList();
                                if (profileList != null) {
                                    for (ProfileInfo profile : profileList) {
                                        if (profile.isOneNumberSupported()) {
                                            if (!profile.isEnabled()) {
                                                EsimNotification.getInstance(EsimNotification.Type.CONNECT_NETWORK)
                                                        .create(deviceID)
                                                        .setCarrier(profile.getCarrierName())
                                                        .putExtra("profile_id", profile.getProfileId())
                                                        .show();
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            EsimLog.d(TAG, "profile count is ZERO so not going to post the notification");
                        }
                    } else {
                        PrefUtils.setPreferenceToCe(context, "esim_simchange", "key_sim_change", false);
                    }
                } else {
                    PrefUtils.setPreferenceToCe(context, "esim_simchange", "key_imsi", iccid);
                    PrefUtils.setPreferenceToCe(context, "esim_simchange", "key_sim_change", false);
                }

            }
        }
    }

    /**
     * Parses the count stored as text. An empty value or the literal "null" gives 0, "2" gives 2,
     * and non-numeric text such as "x" throws NumberFormatException to the caller.
     */
    public static int getESIMProfileCount() {
        int profileCount = 0;
        String strProfileCount = PrefUtils.getPreferenceStringFromCe(HMApplication.getAppContext(), "esim_activation", "profile_count");

        if (!TextUtils.isEmpty(strProfileCount) && !"null".equals(strProfileCount)) {
            profileCount = Integer.valueOf(strProfileCount);
        }

        EsimLog.d(TAG, "getESIMProfileCount() - profileCount : " + profileCount);
        return profileCount;
    }

    /**
     * Reads "esim_simchange"/"key_imsi". It is separate from getIMSIPrimaryDevice, which reads
     * "esim_activation"/"key_imsi"; the two names differ only in letter case.
     */
    private static String getImsiPrimaryDevice(Context context) {
        return PrefUtils.getPreferenceStringFromCe(context, "esim_simchange", "key_imsi");
    }

    /**
     * The flag read here is written only by setImsiPrimaryDevice in this class.
     */
    public static boolean getIsSimChanged(Context context) {
        return PrefUtils.getPreferenceBooleanFromCe(context, "esim_simchange", "key_sim_change");
    }


    /**
     * Returns true only when the stored check date equals today's date. In addition, either no
     * profile is enabled, or the enabled profile's id equals the stored id, or its one-number
     * state isn't "ACTIVATED". For example, a check stored earlier today for another profile whose
     * state is "ACTIVATED" returns false, so the check is done again.
     */
    public static boolean isEligibilityCheckDone(Context context, String deviceID) {
        boolean isChecked = false;
        Date date = new Date();
        // The fixed pattern and locale make the stored and current strings comparable with a plain
        // equals, independent of the device locale.
        String todayDate = new SimpleDateFormat("dd-MM-yyyy", Locale.UK).format(date);
        String prefDate = PrefUtils.getPreferenceStringFromCe(context, "esim_operator_info", "check_eligibility_date");
        String prefProfileID = PrefUtils.getPreferenceStringFromCe(context, "esim_operator_info", "check_eligibility_profileid");
        ProfileInfo enbledProfileInfo = ProfileManager.getInstance().getEnabledProfile();
        EsimLog.d(TAG, "isEligibilityCheckDone : todayDate " + todayDate + " prefDate = " + prefDate + " prefProfileID " + prefProfileID
                + " enbledProfileInfo " + enbledProfileInfo);

        // The null test comes first, so getProfileId and getOneNumberState are only called on a
        // non-null profile.
        if (enbledProfileInfo == null || enbledProfileInfo.getProfileId().equals(prefProfileID)
                || !"ACTIVATED".equals(enbledProfileInfo.getOneNumberState())) {
            if (todayDate.equals(prefDate)) {
                isChecked = true;
            }
        }

        return isChecked;
    }

    /**
     * remove Http prefix from the device url and return
     *
     * @param oldDeviceUrl - device url
     * @return newDeviceAddress after removing all the url prefixes
     */
    public static String removeHttpPrefix(String oldDeviceUrl) {
        String httpPrefix = "http://";
        String httpsPrefix = "https://";
        String newDeviceAddress = oldDeviceUrl;

        if (null != newDeviceAddress && 0 != newDeviceAddress.length()) {
            // The length check before substring keeps inputs shorter than the prefix, such as
            // "http", from throwing.
            if (newDeviceAddress.length() >= httpPrefix.length() && newDeviceAddress.substring(0, httpPrefix.length()).equals(httpPrefix)) {
                newDeviceAddress = newDeviceAddress.substring(httpPrefix.length(), newDeviceAddress.length());
            } else if (newDeviceAddress.length() >= httpsPrefix.length() && newDeviceAddress.substring(0, httpsPrefix.length()).equals(httpsPrefix)) {
                newDeviceAddress = newDeviceAddress.substring(httpsPrefix.length(), newDeviceAddress.length());
            }

            if (newDeviceAddress.endsWith("/")) {
                newDeviceAddress = newDeviceAddress.substring(0, newDeviceAddress.length() - 1);
            }

        }
        return newDeviceAddress;
    }

    public static void setLastDownloadError(Context context, String deviceId, String data) {
        // Overwrites any earlier error text; the key is shared, not per device.
        PrefUtils.setPreferenceToCe(context, "esim_activation", "last_download_error", data);
    }

    @SuppressLint({ "MissingPermission", "HardwareIds" })
    public static boolean updateIMSIPrimaryDevice(Context context, String deviceID, boolean isFromSimChangeReceiver) {
        boolean result = false;

        String preIMSI = getIMSIPrimaryDevice(context, deviceID);
        String IMSI = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            EsimLog.d(TAG, "updateIMSIPrimaryDevice() - reading IMSI");
            // A SecurityException returns false at once without touching preferences; a null
            // manager falls through to the null-serial branch, which also returns false.
            try {
                IMSI = tm.getSimSerialNumber();
            } catch (SecurityException e) {
                e.printStackTrace();
                return result;
            }
        }
        if (IMSI == null) {
            EsimLog.d(TAG, "updateIMSIPrimaryDevice() - IMSI is null");
        } else {
            EsimLog.d(TAG, "updateIMSIPrimaryDevice() - preIMSI : " + preIMSI + " IMSI : " + IMSI + " isFromSimChangeReceiver: "
                    + isFromSimChangeReceiver);
            if (isFromSimChangeReceiver) {
                // isSimChangeIMSIPrimaryDevice may itself write both keys when nothing was stored
                // yet, even though it then returns false.
                if (isSimChangeIMSIPrimaryDevice(context, deviceID, IMSI)) {
                    setIMSIPrimaryDevice(context, deviceID, IMSI);
                    setLastSimChangeIMSIPrimaryDevice(context, deviceID, IMSI);
                    result = true;
                }
            } else if (TextUtils.isEmpty(preIMSI) || !preIMSI.equalsIgnoreCase(IMSI)) {
                setIMSIPrimaryDevice(context, deviceID, IMSI);
                result = true;
                String preSimChangeIMSI = getLastSimChangeIMSIPrimaryDevice(context, deviceID);
                // Seeding here means a later SIM-change check compares against this serial rather
                // than treating the first observation as a change.
                if(TextUtils.isEmpty(preSimChangeIMSI)) {
                    EsimLog.d(TAG, "updateIMSIPrimaryDevice() - updating preSimChangeIMSI: "+ IMSI);
                    setLastSimChangeIMSIPrimaryDevice(context, deviceID, IMSI);
                }
            }
        }

        return result;

    }

    /**
     * Below API 22 (LOLLIPOP_MR1), the single TelephonyManager serial is hashed and simSlot is
     * ignored. From API 22, simSlot is a position in the active subscription list, so with one
     * active subscription any simSlot other than 0 gives null.
     */
    public static String getSelectedPrimaryICCID(Context context, int simSlot) {
        EsimLog.d(TAG, "getSelectedPrimaryICCID() - simSlot : " + simSlot);

        String iccid = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    iccid = generateSHA256Hash(tm.getSimSerialNumber());
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        } else {
            SubscriptionManager sm = SubscriptionManager.from(context);
            @SuppressLint("MissingPermission") List<SubscriptionInfo> sis = sm.getActiveSubscriptionInfoList();
            // the list is null when no subscription is active
            int simSize = sis == null ? 0 : sis.size();
            EsimLog.d(TAG, "simSize : " + simSize);

            if(simSlot < simSize) {
                SubscriptionInfo si = sis.get(simSlot);
                // The ICCID is hashed so it can be compared with other values produced by
                // generateSHA256Hash.
                iccid = generateSHA256Hash(si.getIccId());
            }
        }

        return iccid;
    }

    /**
     * Returns one hashed ICCID per active subscription, in list order. The list is empty when none
     * are active, or below API 22 when reading the serial throws SecurityException.
     */
    static ArrayList<String> getPrimaryICCIDList(Context context){
        EsimLog.d(TAG, "getPrimaryICCIDList()");

        ArrayList<String> list = new ArrayList<>();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    list.add(generateSHA256Hash(tm.getSimSerialNumber()));
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        } else {

            SubscriptionManager sm = SubscriptionManager.from(context);
            @SuppressLint("MissingPermission") List<SubscriptionInfo> sis = sm.getActiveSubscriptionInfoList();
            // the list is null when no subscription is active
            int simSize = sis == null ? 0 : sis.size();
            EsimLog.d(TAG, "simSize : " + simSize);

            if (sis != null) {
                for(SubscriptionInfo si : sis) {
                    list.add(generateSHA256Hash(si.getIccId()));
                }
            }
        }

        return list;
    }

    /**
     * Returns the SHA-256 of the text's default-charset bytes as 64 lowercase hex digits. If
     * SHA-256 is unavailable, the input comes back unchanged.
     */
    private static String generateSHA256Hash(String data) {
        try {
            final byte[] buffer = data.getBytes(Charset.defaultCharset());

            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.reset();
            final byte[] digest = messageDigest.digest(buffer);

            final StringBuilder strBuilder = new StringBuilder();

            for (byte aDigest : digest) {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 to
                // keep a zero-padded pair. Byte 0x0a gives 266, then "10a", then "0a"; byte -1
                // gives 511, then "1ff", then "ff".
                strBuilder.append(Integer.toString((aDigest & 0xff) + 0x100, 16).substring(1));
            }

            data = strBuilder.toString();
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
        }

        return data;
    }

    /**
     * True only when both serials are non-empty and differ ignoring case. With no earlier
     * SIM-change serial, both keys are seeded with IMSI and false is returned, so the first
     * observation is not a change. An empty IMSI with a stored serial returns false and writes
     * nothing.
     */
    private static boolean isSimChangeIMSIPrimaryDevice(Context context, String deviceID, String IMSI) {
        boolean result = false;

        String preSimChangeIMSI = getLastSimChangeIMSIPrimaryDevice(context, deviceID);
        EsimLog.d(TAG, "isSimChangeIMSIPrimaryDevice() - preSimChangeIMSI : " + preSimChangeIMSI + " IMSI : " + IMSI);

        if (TextUtils.isEmpty(preSimChangeIMSI) || TextUtils.isEmpty(IMSI)) {
            if (TextUtils.isEmpty(preSimChangeIMSI)) {
                setIMSIPrimaryDevice(context, deviceID, IMSI);
                setLastSimChangeIMSIPrimaryDevice(context, deviceID, IMSI);
                result = false;
            }
        } else {
            if (!preSimChangeIMSI.equalsIgnoreCase(IMSI)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * These four accessors share the "esim_activation" preferences. "key_sim_change_imsi" holds
     * the serial last accepted on the SIM-change path, and "key_imsi" holds the serial last stored
     * by either path of updateIMSIPrimaryDevice.
     */
    private static void setLastSimChangeIMSIPrimaryDevice(Context context, String deviceID, String IMSI) {
        PrefUtils.setPreferenceToCe(context, "esim_activation", "key_sim_change_imsi", IMSI);
    }

    private static String getLastSimChangeIMSIPrimaryDevice(Context context, String deviceID) {
        return PrefUtils.getPreferenceStringFromCe(context, "esim_activation", "key_sim_change_imsi");
    }

    private static String getIMSIPrimaryDevice(Context context, String deviceID) {
        return PrefUtils.getPreferenceStringFromCe(context, "esim_activation", "key_imsi");
    }

    private static void setIMSIPrimaryDevice(Context context, String deviceID, String IMSI) {
        PrefUtils.setPreferenceToCe(context, "esim_activation", "key_imsi", IMSI);
    }

    /**
     * Clears every key in "esim_operator_info", not a chosen subset. apply() empties the in-memory
     * copy at once and writes to disk in the background.
     */
    public static void resetOperatorInfo(Context context) {
        EsimLog.d(TAG, "resetOperatorInfo()");

        SharedPreferences prefs = context.getSharedPreferences("esim_operator_info", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Same whole-file clear, applied to "esim_onenumber_status".
     */
    public static void resetOneNumberInfo(Context context) {
        EsimLog.d(TAG, "resetOneNumberInfo()");

        SharedPreferences prefs = context.getSharedPreferences("esim_onenumber_status", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Returns the stored slot (0 or 1) after checking it against the current SIM phone types,
     * where "none" means the slot is empty. Stored 0 with slot 1 "none" and slot 2 filled writes
     * "1" and returns 1. Stored 1 with both slots "none" writes "0" and returns 0. Unparseable
     * text returns 0 without writing.
     */
    public static int getSelectedSimSlot(Context context) {
        // A null context falls back to the application context, which is why isChinaOperator can
        // pass null.
        if (context == null) {
            context = HMApplication.getAppContext();
        }
        String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

        SharedPreferences sharedPreferences = context.getSharedPreferences("esim_activation", Context.MODE_PRIVATE);

        int value;
        try {
            value = Integer.parseInt(sharedPreferences.getString("esim_selected_sim_slot", "0"));

            EsimLog.d(TAG, "getSelectedSimSlot() - value : " + value);

            if (value == 0) {

                String PhoneType = "none";

                if (true == PhoneType.equalsIgnoreCase(CallforwardingUtil.getPhoneTypeSlot1(context, deviceID))) {
                    if (!PhoneType.equalsIgnoreCase(CallforwardingUtil.getPhoneTypeSlot2(context, deviceID))) {
                        EsimLog.d(TAG, "Sim slot-1 was selected earlier. But it is empty now. Slot-2 has a sim. So change it to slot-2");
                        PrefUtils.setPreferenceToCe(context, "esim_activation", "esim_selected_sim_slot", "1");
                        value = 1;
                    } else {
                        EsimLog.d(TAG, "Both Slots are empty. Reset to default");
                        PrefUtils.setPreferenceToCe(context, "esim_activation", "esim_selected_sim_slot", "0");
                    }
                } else {
                    EsimLog.d(TAG, "Sim exists in slot-1");
                }

            } else {

                String PhoneType = "none";
                if (true == PhoneType.equalsIgnoreCase(CallforwardingUtil.getPhoneTypeSlot2(context, deviceID))) {
                    if (!PhoneType.equalsIgnoreCase(CallforwardingUtil.getPhoneTypeSlot1(context, deviceID))) {
                        EsimLog.d(TAG, "Sim slot-2 was selected earlier. But it is empty now. Slot-1 has a sim. So change it to slot-1");
                        PrefUtils.setPreferenceToCe(context, "esim_activation", "esim_selected_sim_slot", "0");
                        value = 0;
                    } else {
                        EsimLog.d(TAG, "Both Slots are empty. Reset to default");
                        PrefUtils.setPreferenceToCe(context, "esim_activation", "esim_selected_sim_slot", "0");
                        value = 0;
                    }
                } else {
                    EsimLog.d(TAG, "Sim exists in slot-2");
                }
            }
        } catch (NumberFormatException e) {
            EsimLog.d(TAG, "getSelectedSimSlot() - parseException occured" + e);
            value = 0;
        }

        return value;
    }

    /**
     * Only 0 selects SIM 1; every other value, including negatives, selects SIM 2.
     */
    public static String getSelectedMcc(int selectedSlot) {
        if (selectedSlot == 0) {
            return CallforwardingUtil.getMCCSim1();
        } else {
            return CallforwardingUtil.getMCCSim2();
        }
    }

    /**
     * Same mapping as getSelectedMcc, applied to the MNC.
     */
    public static String getSelectedMnc(int selectedSlot) {
        if (selectedSlot == 0) {
            return CallforwardingUtil.getMNCSim1();
        } else {
            return CallforwardingUtil.getMNCSim2();
        }
    }

    /**
     * Returns false for a null profile or operator name, and true when the name equals the
     * profile's carrier name, without any MCC/MNC check. Otherwise all four codes must be non-null
     * and both pairs must match through compareValue. The slot lookup runs before the null checks,
     * so its stored-slot rewrite happens even when false follows.
     */
    static boolean isProfileSameCarrierWithPhone(Context context, String operatorName, ProfileInfo profile) {
        boolean result = true;
        int simSlot = EsimUtil.getSelectedSimSlot(context);
        String mcc = EsimUtil.getSelectedMcc(simSlot);
        String mnc = EsimUtil.getSelectedMnc(simSlot);
        EsimLog.d(TAG, "isProfileSameCarrierWithPhone() - mcc : " + mcc + ", mnc : " + mnc + " / " + operatorName + " / profile : " + profile);

        if (profile == null || operatorName == null) {
            result = false;
        } else {
            if (!operatorName.equals(profile.getCarrierName())) {
                if (mcc == null || mnc == null || profile.getMcc() == null || profile.getMnc() == null) {
                    result = false;
                } else {
                    if (!CallforwardingUtil.compareValue(mcc, profile.getMcc()) ||
                            !CallforwardingUtil.compareValue(mnc, profile.getMnc())) {
                        result = false;
                    }

                    EsimLog.d(TAG, "isProfileSameCarrierWithPhone() - result : " + result);
                }
            }
        }

        return result;
    }

    /**
     * The match is exact and case-sensitive; null gives false.
     */
    public static boolean isPhoneOperatorKT(String SIMName) {
        return "KT".equals(SIMName);
    }

    /**
     * Test mode "on" forces false and skips every lookup. Otherwise the result is true when the
     * selected slot's MCC matches "460" and its MNC matches one of the 13 listed values; the
     * carrier name is only logged.
     */
    public static boolean isChinaOperator(String deviceID) {
        boolean result = false;

        String testMode = PrefUtils.getPreferenceStringFromCe(HMApplication.getAppContext(),
                "esim_activation", "test_mode");
        if ("on".equals(testMode)) {
            Log.d(TAG, "isChinaOperatorCarrier() - Test mode : " + testMode);
        } else {
            int selectedSlot = EsimUtil.getSelectedSimSlot(null);
            String mcc = EsimUtil.getSelectedMcc(selectedSlot);
            String mnc = EsimUtil.getSelectedMnc(selectedSlot);
            String carrierName = CallForwardManager.getSIMCarrier(deviceID, mcc, mnc);

            Log.d(TAG, "carrier name: " + carrierName + " mcc: " + mcc + " mnc: " + mnc);

            if (CallforwardingUtil.compareValue(mcc, "460"))
            {
                if (CallforwardingUtil.compareValue(mnc, "00") ||
                        CallforwardingUtil.compareValue(mnc, "02") ||
                        CallforwardingUtil.compareValue(mnc, "07") ||
                        CallforwardingUtil.compareValue(mnc, "08"))
                {
                    Log.d(TAG, "China carrier found");
                    result = true;
                } else if (CallforwardingUtil.compareValue(mnc, "10") ||
                        CallforwardingUtil.compareValue(mnc, "20") ||
                        CallforwardingUtil.compareValue(mnc, "30"))
                {
                    Log.d(TAG, "China carrier found");
                    result = true;
                } else if (CallforwardingUtil.compareValue(mnc, "03") ||
                        CallforwardingUtil.compareValue(mnc, "11") ||
                        CallforwardingUtil.compareValue(mnc, "12"))
                {
                    Log.d(TAG, "China carrier found");
                    result = true;
                } else if (CallforwardingUtil.compareValue(mnc, "01") ||
                        CallforwardingUtil.compareValue(mnc, "06") ||
                        CallforwardingUtil.compareValue(mnc, "09"))
                {
                    Log.d(TAG, "China carrier found");
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Compares the text after the last "-" in profileName with the last four characters of
     * actualICCID, ignoring case. "Home-1234" with an ICCID ending "1234" gives true. Names
     * without a dash give false, and so does "Home-", because split drops trailing empty parts and
     * leaves one token.
     */
    public static boolean isICCIDAvailable(String profileName, String actualICCID) {
        boolean isICCIDExists = false;

        if (!TextUtils.isEmpty(profileName) && !TextUtils.isEmpty(actualICCID)) {
            String[] tokens = profileName.split("-");

            if (tokens.length > 1) {
                String tempICCID = tokens[tokens.length - 1];
                int lengthOfICCID = actualICCID.length();
                // actualICCID needs at least four characters, or substring throws
                // StringIndexOutOfBoundsException.
                if (tempICCID.equalsIgnoreCase(actualICCID.substring(lengthOfICCID - 4, lengthOfICCID))) {
                    isICCIDExists = true;
                }
            }

            EsimLog.d(TAG, "Returning from isICCIDPresent" + " profileName: " + profileName + " isICCIDExists: " + isICCIDExists);
        }
        return isICCIDExists;
    }

    /**
     * Returns true only when the JSON has "no_enabled" and its text is "true" in any case.
     * getString turns a JSON boolean true into "true", so both forms work. Invalid JSON or a
     * missing key gives false.
     */
    public static boolean getOperatorNoEnabled(String gmFeature) {
        EsimLog.d(TAG, "getOperatorNoEnabled() - gmFeature : " + gmFeature);

        boolean result = false;
        String noEnabled = null;

        if (!TextUtils.isEmpty(gmFeature)) {
            try {
                noEnabled = new JSONObject(gmFeature).getString("no_enabled");
            } catch (JSONException e) {
                EsimLog.d(TAG, "getOperatorNoEnabled() - have JSONException getting noEnabled : " + e);
                return result;
            }

            EsimLog.d(TAG, "getOperatorNoEnabled() - noEnabled : " + noEnabled);
            result = Boolean.valueOf(noEnabled);
        }

        return result;
    }

    /**
     * Same parsing rule as getOperatorNoEnabled, applied to key "one_number_only".
     */
    public static boolean getOperatorOneNumberOnly(String gmFeature) {
        EsimLog.d(TAG, "getOperatorOneNumberOnly() - gmFeature : " + gmFeature);

        boolean result = false;
        String oneNumberOnly = null;

        if (!TextUtils.isEmpty(gmFeature)) {
            try {
                oneNumberOnly = new JSONObject(gmFeature).getString("one_number_only");
            } catch (JSONException e) {
                EsimLog.d(TAG, "getOperatorOneNumberOnly() - have JSONException getting oneNumberOnly : " + e);
                return result;
            }

            EsimLog.d(TAG, "getOperatorOneNumberOnly() - oneNumberOnly : " + oneNumberOnly);
            result = Boolean.valueOf(oneNumberOnly);
        }

        return result;
    }

    /**
     * Same parsing rule, applied to key "enable_when_activated".
     */
    public static boolean getOperatorEnableWhenActivated(String gmFeature) {
        EsimLog.d(TAG, "getOperatorEnableWhenActivated() - gmFeature : " + gmFeature);

        boolean result = false;
        String enableWhenActivated = null;

        if (!TextUtils.isEmpty(gmFeature)) {
            try {
                enableWhenActivated = new JSONObject(gmFeature).getString("enable_when_activated");
            } catch (JSONException e) {
                EsimLog.d(TAG, "getOperatorEnableWhenActivated() - have JSONException getting enableWhenActivated : " + e);
                return result;
            }

            EsimLog.d(TAG, "getOperatorEnableWhenActivated() - enableWhenActivated : " + enableWhenActivated);
            result = Boolean.valueOf(enableWhenActivated);
        }

        return result;
    }

    /**
     * Same parsing rule, applied to key "disable_when_deactivated"; the local name says
     * "Activated", but the key read is the deactivated one.
     */
    public static boolean getOperatorDisableWhenDeactivated(String gmFeature) {
        EsimLog.d(TAG, "getOperatorDisableWhenDeactivated() - gmFeature : " + gmFeature);

        String disableWhenActivated = null;
        boolean result = false;

        if (!TextUtils.isEmpty(gmFeature)) {
            try {
                disableWhenActivated = new JSONObject(gmFeature).getString("disable_when_deactivated");
            } catch (JSONException e) {
                EsimLog.d(TAG, "getOperatorDisableWhenDeactivated() - have JSONException getting disableWhenActivated : " + e);
                return result;
            }

            EsimLog.d(TAG, "getOperatorDisableWhenDeactivated() - disableWhenActivated : " + disableWhenActivated);
            result = Boolean.valueOf(disableWhenActivated);
        }

        return result;
    }

    /**
     * Same parsing rule, but this key is written in camel case, "replaceOperatorName", unlike the
     * underscore keys above.
     */
    public static boolean getReplaceOperatorName(String gmFeature) {
        EsimLog.d(TAG, "getReplaceOperatorName() - gmFeature : " + gmFeature);

        String replaceOperatorName = null;
        boolean result = false;

        if (!TextUtils.isEmpty(gmFeature)) {
            try {
                replaceOperatorName = new JSONObject(gmFeature).getString("replaceOperatorName");
            } catch (JSONException e) {
                EsimLog.d(TAG, "getReplaceOperatorName() - have JSONException getting replaceOperatorName : " + e);
                return result;
            }

            EsimLog.d(TAG, "getReplaceOperatorName() - replaceOperatorName : " + replaceOperatorName);
            result = Boolean.valueOf(replaceOperatorName);
        }

        return result;
    }

    /**
     * Below API 22, this reads the registered network's operator name. From API 22, it reads the
     * carrier name of the subscription at the selected slot's list position, or null when that
     * position is past the end of the list.
     */
    @SuppressLint("MissingPermission")
    public static String getSIMOperatorName(Context context) {

        String operatorName = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                operatorName = tm.getNetworkOperatorName();
            }
        } else {

            SubscriptionManager sm = SubscriptionManager.from(context);
            @SuppressLint("MissingPermission") List<SubscriptionInfo> sis = sm.getActiveSubscriptionInfoList();
            // the list is null when no subscription is active
            int simSize = sis == null ? 0 : sis.size();
            int simSlot = EsimUtil.getSelectedSimSlot(context);
            EsimLog.d(TAG, "getOperatorName() - simSize : " + simSize + ", simSlot : " + simSlot);

            if (simSlot < simSize) {
                SubscriptionInfo si = sis.get(simSlot);
                // String.valueOf on a null CharSequence gives the text "null", not null.
                operatorName = String.valueOf(si.getCarrierName());
            }
        }

        EsimLog.d(TAG, "getOperatorName() - operatorName : " + operatorName);

        return operatorName;
    }

    /**
     * With an empty carrier name, profileName is returned, or "" when that is empty too. Otherwise
     * the result is the carrier name plus "-" plus the ICCID's last four characters, so "Op" with
     * an ICCID ending "1234" gives "Op-1234".
     */
    private static String updateCarrierNameWithICCID(String profileName, String carrierName, String ICCID) {
        String returnValue = profileName;

        if (TextUtils.isEmpty(carrierName)) {
            if (TextUtils.isEmpty(profileName)) {
                returnValue = "";
            }
        } else {
            String lastICCID = ICCID.substring(ICCID.length() - 4, ICCID.length());
            StringBuilder builder = new StringBuilder();
            returnValue = builder.append(!TextUtils.isEmpty(carrierName) ? carrierName : profileName)
                    .append("-").append(lastICCID).toString();

            EsimLog.d(TAG, "updateCarrierNameWithICCID returning carrierName: " + returnValue);
        }
        return returnValue;
    }

    /**
     * Returns "" unless all three inputs are non-empty. The host name is kept when it already ends
     * with "-" and the ICCID's last four characters. ("Home-1234", "Op", …1234) stays "Home-1234",
     * while ("Home", "Op", …1234) becomes "Op-1234".
     */
    public static String getDisplayName(String hostProfileName, String carrierName, String ICCID) {
        String profileName = "";
        if (!TextUtils.isEmpty(hostProfileName) && !TextUtils.isEmpty(carrierName) && !TextUtils.isEmpty(ICCID)) {
            profileName = hostProfileName;
            if (!isICCIDAvailable(hostProfileName, ICCID)) {
                profileName = updateCarrierNameWithICCID(hostProfileName, carrierName, ICCID);
            }
            EsimLog.d(TAG, "The Profile name which will be used : " + profileName);
        }
        return profileName;
    }

    public static boolean isOperatorInfoAvailable(String deviceID, Context context) {
        String raw_data = PrefUtils.getPreferenceStringFromCe(context, "esim_operator_info", "operator_info_raw_data");
        EsimLog.d(TAG, "isOperatorInfoAvailable() - raw_data : " + raw_data);
        // The raw data doubles as a marker: the literal
        // "operator_info_need_update_from_sim_changed" means the stored info is stale, so it
        // counts as not available.
        return !TextUtils.isEmpty(raw_data) && !"operator_info_need_update_from_sim_changed".equalsIgnoreCase(raw_data);
    }

    /**
     * Polls for connectivity for up to 30 s, with a tick about every 4 s, so about eight ticks.
     * Each connected tick schedules a recheck 3 s later; if still connected, operator info is
     * requested and the timer cancelled. The timer and Handler bind to the calling thread's
     * Looper, so the caller needs one.
     */
    public static void checkNetworkConnectionAfterSIMChange(final String deviceID) {

        EsimLog.d(TAG, "checkNetworkConnectionAfterSIMChange");

        final Context con = HMApplication.getAppContext();

        CountDownTimer networkConnectivityTimer = new CountDownTimer(30000, 4000) {
            @Override
            public void onTick(long millisUntilFinished) {
                EsimLog.d(TAG, "networkConnectivityTimer going to try");
                if (CommonUtils.isNetworkConnected(con)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (CommonUtils.isNetworkConnected(con)) {
                                HMeSIMManager.getInstance().requestOperatorInfo(deviceID);
                                cancel();
                            }
                        }
                    }, 3000);
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs only when the timer was never cancelled, so this log marks the
                // case where no delayed recheck saw a network.
                EsimLog.d(TAG, "finished all the countdowns but network was not available. Cannot fetch operator info.");
            }
        };

        networkConnectivityTimer.start();

    }

    /**
     * True only when the profile has a non-empty provisioning value other than "true" (in any
     * case) and a non-empty primary device IMSI. That IMSI must also equal one of the hashed
     * ICCIDs of the phone's active subscriptions, so the stored value must be in the same hex form
     * that generateSHA256Hash produces.
     */
    public static boolean isProvisioningNeededProfile(Context context, ProfileInfo profileInfo) {
        boolean result = false;

        if(profileInfo == null) {
            EsimLog.e(TAG, "isProvisioningNeededProfile() - profileInfo is null");
        } else if(TextUtils.isEmpty(profileInfo.getProvisioning())
                || TextUtils.isEmpty(profileInfo.getPrimaryDeviceIMSI())) {
            EsimLog.d(TAG, "isProvisioningNeededProfile() - no checking provisioning");
        } else if("true".equalsIgnoreCase(profileInfo.getProvisioning())) {
            EsimLog.d(TAG, "isProvisioningNeededProfile() - profile is provisioning.");
        } else {
            ArrayList<String> iccidList = getPrimaryICCIDList(context);
            for(String iccid : iccidList) {
                if(profileInfo.getPrimaryDeviceIMSI().equals(iccid)) {
                    result = true;
                    EsimLog.d(TAG, "isProvisioningNeededProfile() - find matching primary device IMSI.");
                    break;
                }
            }

            if(!result) {
                EsimLog.d(TAG, "isProvisioningNeededProfile() - no matching primary device IMSI");
            }
        }

        return result;
    }

    /**
     * Refreshes the stored SIM status: MultiSimCallForwardManager.clear() runs first, then the
     * dual-model flag and both phone types are written through StatusUtils. The stored serial is
     * updated last. Its boolean result is discarded, so callers can't tell whether the serial
     * changed.
     */
    public static void updatePhoneSimInfo(String deviceid, boolean isFromSimChangeReceiver) {

        EsimLog.d(TAG, "updatePhoneSimInfo start");

        // set sim status
        MultiSimCallForwardManager.clear();
        StatusUtils.updateDualModelPref(deviceid, MultiSimCallForwardManager.isDualModel());
        StatusUtils.updatePhoneTypeSim1Pref(deviceid, MultiSimCallForwardManager.getPhoneTypeSim1());
        StatusUtils.updatePhoneTypeSim2Pref(deviceid, MultiSimCallForwardManager.getPhoneTypeSim2());

        EsimUtil.updateIMSIPrimaryDevice(HMApplication.getAppContext(), deviceid, isFromSimChangeReceiver);

        EsimLog.d(TAG, "updatePhoneSimInfo end");
    }

    /**
     * Devices where isFBEDevice is false always report unlocked; otherwise the result is the
     * inverse of isUserUnlocked.
     */
    public static boolean isPreferenceLocked(Context context) {
        boolean locked = false;
        if(FileEncryptionUtils.isFBEDevice(context)) {
            locked = !FileEncryptionUtils.isUserUnlocked(context);
            EsimLog.i(TAG, "isPreferenceLocked() - locked : " + locked);
        } else {
            EsimLog.i(TAG, "isPreferenceLocked() - device isn't support FBE.");
        }

        return locked;
    }

    /**
     * Returns the queued task names in the set's iteration order, which is not the order they were
     * added. The array is empty when nothing is queued, and null only when the preferences can't
     * be opened.
     */
    public static String[] getTasksAfterUnlocked(Context context) {
        EsimLog.i(TAG, "getTasksAfterUnlocked()");

        String[] tasks = null;
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("esim_fbe_status", Context.MODE_PRIVATE);
        if (pref == null) {
            EsimLog.e(TAG, "getTasksAfterUnlocked() - preference is null");
        } else {
            Set<String> taskSets = pref.getStringSet("tasks_after_unlocked", new HashSet<String>());
            EsimLog.d(TAG, "getTasksAfterUnlocked() - tasks : " + taskSets);
            tasks = taskSets.toArray(new String[taskSets.size()]);
        }

        return tasks;
    }

    /**
     * Each task's value is stored under the task name itself as the key; null is returned when
     * that key is absent.
     */
    public static String getTaskValueAfterUnlocked(Context context, String task) {
        String value = null;
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("esim_fbe_status", Context.MODE_PRIVATE);
        if (pref == null) {
            EsimLog.e(TAG, "getTaskValueAfterUnlocked() - preference is null");
        } else {
            if(pref.contains(task)) {
                EsimLog.i(TAG, "getTaskValueAfterUnlocked() - task : " + task);
                value = pref.getString(task, null);
            } else {
                EsimLog.i(TAG, "getTaskValueAfterUnlocked() - task : " + task + " has no value");
            }
        }

        return value;
    }

    /**
     * Null is refused because modifyTaskAfterUnlocked treats a null value as removal.
     */
    public static void addTaskAfterUnlocked(Context context, String task, String value) {
        if(value == null) {
            EsimLog.e(TAG, "addTaskAfterUnlocked() - value is null");
        } else {
            modifyTaskAfterUnlocked(context, task, value);
        }
    }

    /**
     * Removes both the task's value and its name from the set; a task that was never queued leaves
     * the stored data unchanged.
     */
    public static void removeTaskAfterUnlocked(Context context, String task) {
        modifyTaskAfterUnlocked(context, task, null);
    }

    /**
     * Removes the name set and the value of each task listed in eSIMConstant.TASKS_AFTER_UNLOCKED;
     * a value stored under any other task name remains.
     */
    public static void clearTasksAfterUnlocked(Context context) {
        EsimLog.i(TAG, "clearTasksAfterUnlocked()");

        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("esim_fbe_status", Context.MODE_PRIVATE);
        if (pref == null) {
            EsimLog.e(TAG, "clearTasksAfterUnlocked() - preference is null");
        } else {
            SharedPreferences.Editor editor = pref.edit();
            if(editor == null) {
                EsimLog.e(TAG, "clearTasksAfterUnlocked() - preference editor is null");
            } else {
                if(pref.contains("tasks_after_unlocked")) {
                    editor.remove("tasks_after_unlocked");
                }

                for(String task : eSIMConstant.TASKS_AFTER_UNLOCKED) {
                    if(pref.contains(task)) {
                        editor.remove(task);
                    }
                }
                editor.apply();
                editor.commit();
            }
        }
    }

    /**
     * Shared by add and remove. Any old value and the name are dropped first, then the value and
     * name are written again when value is non-null. Adding "task_set_imsi_primary" twice keeps a
     * single name with the latest value; removing it deletes both the key and the name.
     */
    private static void modifyTaskAfterUnlocked(Context context, String task, String value) {
        EsimLog.i(TAG, "modifyTaskAfterUnlocked() - task : " + task + " value : " + value);

        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("esim_fbe_status", Context.MODE_PRIVATE);
        if (pref == null) {
            EsimLog.e(TAG, "modifyTaskAfterUnlocked() - preference is null");
        } else {
            SharedPreferences.Editor editor = pref.edit();
            if(editor == null) {
                EsimLog.e(TAG, "modifyTaskAfterUnlocked() - preference editor is null");
            } else {
                Set<String> taskSets = pref.getStringSet("tasks_after_unlocked", new HashSet<String>());

                if(pref.contains(task)) {
                    editor.remove(task);
                }
                if(taskSets.contains(task)) {
                    taskSets.remove(task);
                }
                if(pref.contains("tasks_after_unlocked")) {
                    editor.remove("tasks_after_unlocked");
                }

                if (value != null) {
                    editor.putString(task, value);
                    taskSets.add(task);
                }
                // The set is written back even after a removal, so an emptied set is stored as an
                // empty set rather than left out.
                editor.putStringSet("tasks_after_unlocked", taskSets);
                editor.apply();
                editor.commit();
            }

        }
    }
}
