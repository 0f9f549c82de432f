/*
 * Gathers the call forwarding and number sync helpers for the companion settings screens. Most
 * checks read string preferences for a device ID through HostManagerInterface and compare them
 * with "true", and state changes go to the wearable through sendJSONDataFromApp. MCC and MNC
 * lookups first try a debug override file, read once through ReadValues and cached in a static
 * field, and then fall back to host, wearable or SIM data. The class also formats wearable phone
 * numbers and request times, masks numbers in logs, and reads operator codes and line numbers per
 * SIM slot.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.sim.MultiSimManagerFactory;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.esim.android.eSIMUtil;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CallforwardingUtil {
    private static final String TAG = "GM:" + CallforwardingUtil.class.getSimpleName();

    /**
     * Stands for a slot with no phone type; getPhoneTypeSlot1 and getPhoneTypeSlot2 return it when
     * the stored preference is empty, and it is compared ignoring case.
     */
    public static final String EMPTY_SLOT = "none";

    public static final int CALLFORWARDING_STATE_DISABLE = 0;
    public static final int CALLFORWARDING_STATE_ENABLE = 1;
    /**
     * Use -1 for the NONE state so it cannot be mistaken for DISABLE (0) or ENABLE (1).
     */
    public static final int CALLFORWARDING_STATE_NONE = -1;
    /**
     * MOBILE_AUTO is also what getMobileNetworkState returns when no preference is stored.
     */
    public static final int MOBILE_AUTO = 0;
    public static final int MOBILE_OFF = 2;

    /**
     * Slot indexes start at 0; getSimOperator and getSimLineNumber receive them as slot indexes.
     */
    private static final int SIM_SLOT1 = 0;
    private static final int SIM_SLOT2 = 1;
    /**
     * Created on the first getValueFromFile call and then reused, so the override file is read
     * only once per process and later edits to it are not seen.
     */
    private static ReadValues mReadValues = null;

    /**
     * Reads debug MCC and MNC overrides from a text file on external storage: line one is the MCC
     * and line two the MNC. A missing line leaves that value null.
     */
    public static class ReadValues {
        /**
         * MCC and MNC are the keys that getValueFromFile accepts; any other key yields null.
         */
        public static final int MCC = 0;
        public static final int MNC = 1;

        private final String mFileDir = Environment.getExternalStorageDirectory().getPath() + "/callforward";
        private final String mFileName = "values.txt";
        private final String mFilePath = mFileDir + "/" + mFileName;

        private String mMCC = null;
        private String mMNC = null;

        /**
         * Reading happens in the constructor, so the getters only return what was loaded at that
         * moment and never touch the file again.
         */
        public ReadValues() {
            if (isExternalStorageReadable()) {
                readValuesFromFile();
            } else {
                Log.d(TAG, "It could not read file.");
            }
        }

        public void readValuesFromFile() {
            Log.d(TAG, "readValuesFromFile()");

            FileInputStream fis = null;
            BufferedReader bufferReader = null;
            // If the file is missing, both values stay null and callers fall back to real device
            // data.
            if (isExistedFile()) {
                Log.d(TAG, "file is existed.");
                try {
                    fis = new FileInputStream(mFilePath);
                    bufferReader = new BufferedReader(new InputStreamReader(fis));

                    String mcc;
                    // Only the first two lines matter and later lines are ignored. A line that is
                    // present but empty is stored as "", and callers treat "" the same as null.
                    if ((mcc = bufferReader.readLine()) != null) {
                        mMCC = mcc;
                    }

                    String mnc;
                    if ((mnc = bufferReader.readLine()) != null) {
                        mMNC = mnc;
                    }

                    Log.d(TAG, "MCC : " + mMCC + ", MNC : " + mMNC);

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                        if (bufferReader != null) {
                            bufferReader.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.d(TAG, "file it not existed.");
            }
        }

        /**
         * Treats a read-only mount as readable, because the file is only read.
         */
        public boolean isExternalStorageReadable() {
            String state = Environment.getExternalStorageState();
            return Environment.MEDIA_MOUNTED.equals(state) ||
                    Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        }

        public boolean isExistedFile() {
            File file = new File(mFilePath);
            return file.exists();
        }

        public String getMCC() {
            return mMCC;
        }

        public String getMNC() {
            return mMNC;
        }
    }

    /**
     * Creates the cached ReadValues on first use, then picks the MCC or MNC by key.
     */
    private static String getValueFromFile(int key) {
        String values = null;

        if (mReadValues == null) {
            mReadValues = new ReadValues();
        }

        switch (key) {
            case ReadValues.MCC:
                values = mReadValues.getMCC();
                break;
            case ReadValues.MNC:
                values = mReadValues.getMNC();
                break;
            default:
                break;
        }
        return values;
    }

    /**
     * Overrides apply only when Utilities.DEBUGGABLE() is true. Otherwise this returns null
     * without creating ReadValues, so the file is never read.
     */
    public static String getTestMCC() {
        String testMCC = null;
        if (Utilities.DEBUGGABLE()) {
            testMCC = getValueFromFile(ReadValues.MCC);
        }
        Log.d(TAG, "testMCC : " + testMCC);
        return testMCC;
    }

    public static String getTestMNC() {
        String testMNC = null;
        if (Utilities.DEBUGGABLE()) {
            testMNC = getValueFromFile(ReadValues.MNC);
        }
        Log.d(TAG, "testMNC : " + testMNC);
        return testMNC;
    }

    /**
     * A non-empty debug override wins. Otherwise the host status from HostManagerInterface
     * supplies the MCC, and the result stays null or empty if that status is null.
     */
    public static String getMCC() {
        Log.d(TAG, "getMCC()");
        String mcc;

        mcc = getTestMCC();
        if (mcc == null || mcc.isEmpty()) {
            DeviceInfo mDeviceInfo = HostManagerInterface.getInstance().getHostStatus();
            if (mDeviceInfo != null) {
                mcc = mDeviceInfo.getMCC();
            }
        }
        return mcc;
    }

    /**
     * Same order as getMCC: debug override first, then the MNC from the host status.
     */
    public static String getMNC() {
        Log.d(TAG, "getMNC()");
        String mnc;

        mnc = getTestMNC();
        if (mnc == null || mnc.isEmpty()) {
            DeviceInfo mDeviceInfo = HostManagerInterface.getInstance().getHostStatus();
            if (mDeviceInfo != null) {
                mnc = mDeviceInfo.getMNC();
            }
        }
        return mnc;
    }

    /**
     * The same debug override also covers the wearable. So on a debuggable build, a set override
     * makes host and wearable report the same MCC.
     */
    public static String getWearableMCC(String deviceID) {
        Log.d(TAG, "getWearableMCC()");
        String wearableMCC;

        wearableMCC = getTestMCC();
        if (wearableMCC == null || wearableMCC.isEmpty()) {
            DeviceInfo mDeviceInfo = HostManagerInterface.getInstance().getWearableStatus(deviceID);
            if (mDeviceInfo != null) {
                wearableMCC = mDeviceInfo.getMCC();
            }
            Log.d(TAG, "getWearableMCC()- wearableMCC : " + wearableMCC);
        }

        return wearableMCC;
    }

    /**
     * Mirrors getWearableMCC for the MNC, using the wearable status for deviceID.
     */
    public static String getWearableMNC(String deviceID) {
        Log.d(TAG, "getWearableMNC()");
        String wearableMNC;

        wearableMNC = getTestMNC();
        if (wearableMNC == null || wearableMNC.isEmpty()) {
            DeviceInfo mDeviceInfo = HostManagerInterface.getInstance().getWearableStatus(deviceID);

            if (mDeviceInfo != null) {
                wearableMNC = mDeviceInfo.getMNC();
            }
            Log.d(TAG, "getWearableMNC()- wearableMNC : " + wearableMNC);
        }

        return wearableMNC;
    }

    private static boolean isEmptyValue(String value) {
        if (value == null || value.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Null or empty input always compares unequal, even when both sides are empty. Equal strings
     * match directly. Otherwise both are parsed as integers, so "001" and "1" match, while "01a"
     * and "1" fail to parse and compare unequal.
     */
    public static boolean compareValue(String v1, String v2) {
        boolean isSame = true;
        if (isEmptyValue(v1) || isEmptyValue(v2)) {
            /* Either of v1 or v2 is null or empty */
            isSame = false;

            return isSame;
        }

        if (!v1.equals(v2)) {
            try {
                int int_v1 = Integer.parseInt(v1);
                int int_v2 = Integer.parseInt(v2);
                if (int_v1 != int_v2) {
                    isSame = false;
                }
            } catch (NumberFormatException e) {
                Log.d(TAG, "compareValue() - v1, v2 has wrong number format : " + v1 + " / " + v2);
                isSame = false;
            }
        }

        return isSame;
    }

    /**
     * The host must report telephony first. After that, all three must hold: the host supports
     * call forwarding, the wearable supports voice calls, and eSIM phase-2 activation is not
     * supported for this device.
     */
    public static boolean checkCallforwardingFeature(String deviceId) {
        if (!Utilities.isSupportFeatureHost("telephony")) {
            return false;
        }

        boolean isSupportFeature = Utilities.isSupportFeatureHost("support.callforward")
                && Utilities.isSupportFeatureWearable(deviceId, "voicecall")
                && !eSIMUtil.isSupportESIM2Activation(deviceId);

        return isSupportFeature;
    }

    /**
     * A missing or empty preference means MOBILE_AUTO. Any other stored text goes through
     * Integer.valueOf, which throws NumberFormatException if it is not a number.
     */
    public static int getMobileNetworkState(String deviceId) {
        String mobileNetwork = HostManagerInterface.getInstance()
                .getPreferenceWithFilename(deviceId, "gear_number_pref", "mobile_network_select_pref");
        Log.d(TAG, "getMobileNetworkState() - mobileNetwork : " + mobileNetwork);

        return TextUtils.isEmpty(mobileNetwork) ? MOBILE_AUTO : Integer.valueOf(mobileNetwork);
    }

    /**
     * A stored PrefSettings value takes precedence and is matched ignoring case. Only when it is
     * empty does the wearable's advertised feature decide, and that match is case-sensitive.
     */
    public static boolean hasNumberSyncFeature(String deviceID) {
        boolean hasFeature;

        String state = HostManagerInterface.getInstance()
                .getPreferenceWithFilename(deviceID, "PrefSettings", "support.callforward.numbersync");
        if (!TextUtils.isEmpty(state)) {
            Log.d(TAG, "hasNumberSyncFeature() - state : " + state);
            hasFeature = "true".equalsIgnoreCase(state);
        } else {
            // fall back to the wearable's supported feature
            String feature = Utilities.getSupportFeatureWearable(deviceID
                    , "support.callforward.numbersync");
            Log.d(TAG, "hasNumberSyncFeature() - feature : " + feature);
            hasFeature = "true".equals(feature);
        }

        return hasFeature;
    }

    /**
     * Returns true only when number sync is supported, both host and wearable SIMs map to
     * ATT_CARRIER, and the user has not chosen "do not show again". If the host carrier matches
     * but any later condition fails, a setup request with false is sent before returning false.
     */
    public static boolean isNextNumberSync(String deviceID) {
        boolean isNumberSync = false;
        if (hasNumberSyncFeature(deviceID)) {
            String host_MCC = getMCC();
            String host_MNC = getMNC();
            String host_carrier = HostManagerInterface.getInstance()
                    .getSIMCarrier(deviceID, host_MCC, host_MNC);

            // On devices for which CommonUtils.isSamsungDevice() is true, a carrier that equals
            // ATT_CARRIER ignoring case is replaced by the sales code. The next check is
            // case-sensitive, so number sync continues only if that sales code matches exactly.
            if (CommonUtils.isSamsungDevice() && ATT_CARRIER.equalsIgnoreCase(host_carrier)) {
                host_carrier = CommonUtils.getSalesCode();
                Log.d(TAG, "It needs to change carrier for numbersync. - carrier : " + host_carrier);
            }
            Log.d(TAG, "host_MCC : " + host_MCC + ", host_MNC : " + host_MNC + ", host_carrier : " + host_carrier);
            if (ATT_CARRIER.equals(host_carrier)) {
                Log.d(TAG, "isSupportNumberSync() - host device supports numbersync.");
                DeviceInfo mDeviceInfo = HostManagerInterface.getInstance().getWearableStatus(deviceID);
                if (mDeviceInfo != null) {
                    String wearable_MCC = mDeviceInfo.getMCC();
                    String wearable_MNC = mDeviceInfo.getMNC();
                    String wearable_carrier = HostManagerInterface.getInstance().getSIMCarrier(deviceID, wearable_MCC, wearable_MNC);
                    Log.d(TAG, "wearable_MCC : " + wearable_MCC + ", wearable_MNC : " + wearable_MNC
                            + ", wearable_carrier : " + wearable_carrier);

                    if (ATT_CARRIER.equals(wearable_carrier)) {
                        Log.d(TAG, "isSupportNumberSync() - wearable device supports numbersync.");
                        String isNumbersync = HostManagerInterface.getInstance()
                                .getPreferenceWithFilename(deviceID, "PrefSettings", "prefNumbersyncDoNotAgain");
                        Log.d(TAG, "isNumbersync : " + isNumbersync);

                        if (!"true".equalsIgnoreCase(isNumbersync)) {
                            isNumberSync = true;
                            return isNumberSync;
                        }
                    }
                }
                // Reached when the wearable status is null, the wearable carrier differs, or the
                // do-not-again flag is true; the wearable is told that number sync setup is off.
                sendNumberSyncSetupReq(deviceID, false);
            }
        }

        return isNumberSync;
    }

    /**
     * Sends the flag as the text "true" or "false" in a JSON message to the given device.
     */
    public static void sendNumberSyncSetupReq(String deviceID, boolean isSetup) {
        Log.d(TAG, "sendNumberSyncSetupReq() - isSetup : " + isSetup);

        HostManagerInterface.getInstance()
                .sendJSONDataFromApp(deviceID, GlobalConst.JSON_MESSAGE_SEND_REQUEST_NUMBERSYNC_SETUP_FROM_APPSIDE, String.valueOf(isSetup));
    }

    /**
     * Reads the state for the current device from the context rather than taking a device ID, and
     * only an exact, lower-case "true" counts.
     */
    public static boolean isEnableNumberSync(Context context) {
        String numbersyncState = HostManagerInterface.getInstance()
                .getPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(context), "PrefSettings", "number_sync_state");
        Log.d(TAG, "isEnableNumberSync() - numbersyncState : " + numbersyncState);

        return "true".equals(numbersyncState);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity. Uri.parse
     * does not check the deep link, so an unresolvable link fails when startActivity runs.
     */
    public static void openNumberSyncBrowser(Context context, String deepLink) {
        Log.d(TAG, "openNumberSyncBrowser()");

        Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(newIntent);
    }

    public static boolean getCallForwardingAgreeState(String deviceID) {
        String callForwardingAgree = HostManagerInterface.getInstance()
                .getPreferenceWithFilename(deviceID, "gear_number_pref", "callforward_agree_pref");
        Log.d(TAG, "getCallForwardingAgreePref() - callForwardingAgree : " + callForwardingAgree);

        return "true".equals(callForwardingAgree);
    }

    /**
     * Sends only the agreed case ("true"); there is no matching call here to withdraw agreement.
     */
    public static void sendCallForwardAgree(String deviceID) {
        HostManagerInterface.getInstance().sendJSONDataFromApp(deviceID, GlobalConst.JSON_MESSAGE_CHANGE_CALLFORWARD_AGREE_FROM_APPSIDE, "true");
    }

    /**
     * Returns true only when all of these hold: eSIM phase 2 is not supported, auto forwarding is
     * supported, an account is signed in, a phone SIM exists and the wearable SIM is attached, the
     * wearable has a number, and auto forwarding has not been agreed yet. Any missing condition
     * returns false.
     */
    public static boolean isNextAutoCallforwarding(Context context, String deviceID) {
        Log.d(TAG, "isNextAutoCallforwarding()");
        boolean isAttachedSIM = false;
        boolean supportAuto;
        boolean isLoginedSamsungAccount;

        if (eSIMUtil.isSupportESIM2Activation(deviceID)) {
            Log.d(TAG, "isNextAutoCallforwarding() - eSIM phase2 is supported.");
            return false;
        }

        supportAuto = isSupportAutoCallForward(deviceID);
        isLoginedSamsungAccount = HostManagerUtils.isSignedIn(context);

        // The attached-SIM flag is read only when at least one slot has a phone type; otherwise it
        // stays false.
        if (hasPhoneSIM(deviceID)) {
            isAttachedSIM = getIsAttachedGearSim(context);
        }

        Log.d(TAG, "isAttachedSIM : " + isAttachedSIM + ", supportAuto : " + supportAuto
                + ", isLoginedSamsungAccount : " + isLoginedSamsungAccount);

        if (isAttachedSIM && supportAuto && isLoginedSamsungAccount) {
            String mWearablePhoneNumber = getWearableNumber(deviceID);
            if (hasDeviceNumber(mWearablePhoneNumber)) {
                // The agreement is read for the current device from the context, not for deviceID,
                // so the two IDs are expected to refer to the same wearable.
                String agreeAuto = HostManagerInterface.getInstance()
                        .getPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(context),
                                "gear_number_pref", "callforward_agree_pref");
                Log.d(TAG, "agreeAuto : " + agreeAuto);

                if (!"true".equalsIgnoreCase(agreeAuto)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True when either slot holds something other than EMPTY_SLOT; a missing preference counts as
     * empty.
     */
    public static boolean hasPhoneSIM(String deviceID) {
        return (!EMPTY_SLOT.equalsIgnoreCase(getPhoneTypeSlot1(deviceID))
                || !EMPTY_SLOT.equalsIgnoreCase(getPhoneTypeSlot2(deviceID)));
    }

    public static boolean hasPhoneSimInSlot1(String deviceID) {
        return (!EMPTY_SLOT.equalsIgnoreCase(getPhoneTypeSlot1(deviceID)));
    }

    public static boolean getIsAttachedGearSim(Context context) {
        String sim_attached = HostManagerInterface.getInstance()
                .getPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(context),
                        "gear_number_pref", "sim_attached_pref");

        boolean simAttached = "true".equalsIgnoreCase(sim_attached);
        Log.d(TAG, "getIsAttachedGearSim() - simAttached : " + simAttached);

        return simAttached;
    }

    /**
     * Only an exact, lower-case "true" counts as checked, unlike getIsAttachedGearSim, which
     * ignores case.
     */
    public static boolean getIsCheckedMultiSim(String deviceID) {
        String checkedMultisim = HostManagerInterface.getInstance()
                .getPreferenceWithFilename(deviceID, "gear_number_pref", "multisim_select_pref");
        Log.d(TAG, "getIsCheckedMultiSim() - checkedMultisim : " + checkedMultisim);

        return "true".equals(checkedMultisim);
    }

    public static boolean isSkippedMultiSimPopup(String deviceID) {
        String isSkipped = HostManagerInterface.getInstance()
                .getPreferenceWithFilename(deviceID, "PrefSettings", "PrefMultiSimDoNotAgain");
        Log.d(TAG, "isSkippedMultiSimPopup() - isSkip : "  + isSkipped);

        return "true".equals(isSkipped);
    }

    /**
     * Stores "true", so isSkippedMultiSimPopup returns true from then on; nothing here clears it.
     */
    public static void setSkipMultiSimPopup(String deviceID) {
        Log.d(TAG, "setSkipMultiSimPopup()");
        HostManagerInterface.getInstance()
                .setPreferenceWithFilename(deviceID, "PrefSettings", "PrefMultiSimDoNotAgain", "true");
    }

    public static void sendMultiSimState(String deviceID, boolean isEnable) {
        Log.d(TAG, "sendMultiSimState() - isEnable : " + isEnable);
        HostManagerInterface.getInstance()
                .sendJSONDataFromApp(deviceID, GlobalConst.JSON_MESSAGE_CHANGE_SETTING_MULTISIM_FROM_APPSIDE, String.valueOf(isEnable));
    }

    public static boolean isDualModel(String deviceID) {
        String dual = HostManagerInterface.getInstance()
                .getPreferenceWithFilename(deviceID, "gear_number_pref", "host_dual_model");
        // Boolean.valueOf returns true only for "true" in any case, so any other non-empty text
        // gives false.
        return TextUtils.isEmpty(dual) ? false : Boolean.valueOf(dual);
    }

    public static String getPhoneTypeSlot1(String deviceID) {
        String phoneTypeSlot1 = HostManagerInterface.getInstance()
                .getPreferenceWithFilename(deviceID,
                        "gear_number_pref", "phone_type_slot1");
        Log.d(TAG, "getPhoneTypeSlot1() - phoneTypeSlot1 : " + phoneTypeSlot1);

        if (TextUtils.isEmpty(phoneTypeSlot1)) {
            Log.e(TAG,"getPhoneTypeSlot1 is empty");
            phoneTypeSlot1 = EMPTY_SLOT;
        }

        return phoneTypeSlot1;
    }

    public static String getPhoneTypeSlot2(String deviceID) {
        String phoneTypeSlot2 = HostManagerInterface.getInstance()
                .getPreferenceWithFilename(deviceID, "gear_number_pref", "phone_type_slot2");
        Log.d(TAG, "getPhoneTypeSlot2() - phoneTypeSlot2 : " + phoneTypeSlot2);
        
        if (TextUtils.isEmpty(phoneTypeSlot2)) {
            Log.e(TAG, "PhoneTypeSlot2 is empty");
            phoneTypeSlot2 = EMPTY_SLOT;
        }

        return phoneTypeSlot2;
    }

    /**
     * Rejects empty input and the text "NULL" in any case, which stands for a missing number.
     */
    public static boolean hasDeviceNumber(String number) {
        return (!TextUtils.isEmpty(number) && !"NULL".equalsIgnoreCase(number));
    }

    /**
     * Every "+82" in the stored number becomes "0", so "+8210…" becomes "010…". A null or empty
     * value is logged and returned unchanged.
     */
    public static String getWearableNumber(String deviceID) {
        String phoneNumber = HostManagerInterface.getInstance()
                .getPreferenceWithFilename(deviceID, "gear_number_pref", "wearable_phoneNumber_pref");
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            Log.e(TAG, "getWearableNumber() - phone number is null or empty");
        } else {
            if (phoneNumber.contains("+82")) {
                phoneNumber = phoneNumber.replace("+82", "0");
            }
        }
        return phoneNumber;
    }

    /**
     * A number that passes hasDeviceNumber is formatted for the default locale's country and kept
     * unchanged if formatting returns null. Otherwise the "no gear number" string resource is
     * returned, so this never returns null.
     */
    public static String getFormatGearPhoneNumber(Context context, String number) {
        Log.d(TAG, "getFormatGearPhoneNumber()");
        printPhoneNumber(number);

        if (hasDeviceNumber(number)) {
            String formattedNumber = PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry());
            if (formattedNumber != null) {
                number = formattedNumber;
            }
        } else {
            number = context.getResources().getString(R.string.call_no_gear_number);
        }
        return number;
    }

    /**
     * Gives up and returns "" only when all three permissions are denied; any one granted
     * permission lets getLine1Number run. Its result may be null, which is returned as is.
     */
    public static String getPhoneNumber(Context context) {
        String phoneNumber = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "telephonyManager permission not granted");
                return phoneNumber;
            }

            phoneNumber = telephonyManager.getLine1Number();
        } else {
            Log.e(TAG, "telephonyManager is null");
        }

        return phoneNumber;
    }

    /**
     * The label depends only on whether auto call forwarding is supported for the device.
     */
    public static String getCallForwardMenuName(Context context, String deviceID) {
        String name;

        if (isSupportAutoCallForward(deviceID)) {
            name = (String) context.getResources().getText(R.string.auto_call_forwarding);
        } else {
            name = (String) context.getResources().getText(R.string.call_forwarding);
        }

        Log.d(TAG, "getCallForwardMenuName() - name : " + name);

        return name;
    }

    /**
     * Times on today's calendar date show only the clock time, in 24-hour or 12-hour form, while
     * other dates show month and day. For example, a time from yesterday formats as "MM/dd", such
     * as "03/14", whatever the hour setting. Korean locales put the AM/PM marker first ("a h:mm").
     */
    public static String getRequestedTime(long time, boolean is24HourFormat) {
        Date date = new Date(time);
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);

        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTimeInMillis(System.currentTimeMillis());

        String timeFormat;

        Locale currentLocale = Locale.getDefault();
        if (compareSameDay(dateCalendar, todayCalendar)) {
            if (is24HourFormat) {
                timeFormat = "HH:mm";
            } else {
                if (currentLocale.getLanguage().equalsIgnoreCase("ko") ||
                        currentLocale.getLanguage().equalsIgnoreCase("ko_kr")) {
                    timeFormat = "a h:mm";
                } else {
                    timeFormat = "h:mm a";
                }
            }
        } else {
            timeFormat = "MM/dd";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat, currentLocale);
        return sdf.format(date);
    }

    /**
     * Compares year, month and day of month in each calendar's own time zone; both come from
     * Calendar.getInstance, so they share the default zone.
     */
    private static boolean compareSameDay(Calendar dateCalendar, Calendar nowCalendar) {
        return (dateCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) &&
                (dateCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH)) &&
                (dateCalendar.get(Calendar.DAY_OF_MONTH) == nowCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Whether auto call forwarding is available, matched ignoring case. isCheckedAutoCallForward
     * separately tells whether the user turned it on.
     */
    public static boolean isSupportAutoCallForward(String deviceID) {
        String supportAutoCallforwarding = HostManagerInterface.getInstance()
                .getPreferenceWithFilename(deviceID, "gear_number_pref", "auto_cf_pref");
        Log.d(TAG, "isSupportAutoCallForward() - supportAutoCallforwarding : " + supportAutoCallforwarding);

        return "true".equalsIgnoreCase(supportAutoCallforwarding);
    }

    public static boolean isCheckedAutoCallForward(String deviceID) {
        String checkedAutoCF = HostManagerInterface.getInstance()
                .getPreferenceWithFilename(deviceID, "gear_number_pref", "auto_call_forward_pref");
        Log.d(TAG, "isCheckedAutoCallForward() - checkedAutoCF : " + checkedAutoCF);

        return "true".equals(checkedAutoCF);
    }

    /**
     * Stores the choice under deviceID first, then sends message 5031 to the device ID taken from
     * the context; the two IDs may differ if the caller passes another device.
     */
    public static void sendAutoCallForward(Context context, String deviceID, boolean isEnable) {
        Log.d(TAG, "sendAutoCallForward() - isEnable : " + isEnable);
        String strIsEnable = String.valueOf(isEnable);
        HostManagerInterface.getInstance()
                .setPreferenceWithFilename(deviceID, "gear_number_pref", "auto_call_forward_pref", strIsEnable);
        HostManagerInterface.getInstance()
                .sendJSONDataFromApp(HostManagerUtils.getCurrentDeviceID(context),
                        5031, strIsEnable);
    }

    public static void launchCallforwardingLayout(Context context) {
        Log.i(TAG, "launchCallforwardingLayout()");
        Navigator.startSecondLvlFragment(context, HMCallforwardingActivity.class);
    }

    public static void launchAgreeCallforwardingLayout(Context context) {
        Log.i(TAG, "launchAgreeCallforwardingLayout()");
        Navigator.startSecondLvlFragment(context, HMAgreeCallforwarding.class);
    }

    // For the number sync activator
    private static final String ATT_CARRIER = "ATT";
    /**
     * Public deep-link target; nothing in this class reads it.
     */
    public static final String ATT_WEBSITE = "http://m.att.com/myatt/#/passthrough/manageNumberSync";

    /**
     * On non-debuggable builds each character is shifted so that '0' maps to 'a', '1' to 'b' and
     * so on, and the shifted form is logged. For example, "012" is logged as "abc". Characters
     * that are not digits, such as '+', shift by the same offset. Debuggable builds log the number
     * unchanged.
     */
    public static void printPhoneNumber(String phone) {
        String result = phone;

        if (!Utilities.DEBUGGABLE()) {
            if ((TextUtils.isEmpty(phone))) {
                Log.e(TAG, "can not convert phone because it's empty");
            } else {
                StringBuilder buffer = new StringBuilder();
                char charRes;
                for (char ch : phone.toCharArray()) {
                    charRes = (char) (ch - '0' + 'a');
                    buffer.append(charRes);
                }

                result = buffer.toString();
            }
        }

        Log.d(TAG, "phone [" + result + "]");
    }

    /**
     * Always false when Utilities.isSKTModel() is false. Otherwise the stored login state must
     * equal 1, and a missing value counts as 0. From M onward the hostmanager Settings wrapper is
     * read, and before M the platform system settings.
     */
    public static boolean isEnableTshare(Context context) {
        boolean isEnable;

        if (!Utilities.isSKTModel()) {
            return false;
        }

        int loginState;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            loginState = Settings.System.getInt(context, "tshare_login_state", 0);
        } else {
            loginState = android.provider.Settings.System.getInt(context.getContentResolver(),
                    "tshare_login_state", 0);
        }
        Log.d(TAG, "loginState : " + loginState);

        isEnable = (loginState == 1);

        return isEnable;
    }

    /**
     * The broadcast requires a receiver permission, so only apps holding it receive the state.
     */
    public static void sendLoginStateToTshare(Context context, int state) {
        Log.d(TAG, "sendLoginStateToTshare() - state : " + state);
        // send login state to tShare
        Intent tshareIntent = new Intent("com.android.gear.tshare.forward.setloginstate");
        tshareIntent.putExtra("login_state", state);
        BroadcastHelper.sendBroadcast(context, tshareIntent, "com.sk.vas.tshare.permission.SELECT_DIVICE");
    }

    /**
     * The state parameter is only logged; the message sent to the device has an empty payload.
     */
    public static void sendLoginStateToGear(Context context, int state) {
        Log.d(TAG, "sendLoginStateToGear() - state : " + state);
        // send login state to Gear
        HostManagerInterface.getInstance().sendJSONDataFromApp(HostManagerUtils.getCurrentDeviceID(context), GlobalConst.JSON_MESSAGE_LOGIN_STATE_TO_TSHARE, "");
    }

    /**
     * Read with getPreBooleanWithFilename, unlike the string-based checks in this class.
     */
    public static boolean isHiddenCallforwarding(String deviceID) {
        boolean hiddenMenu = HostManagerInterface.getInstance()
                .getPreBooleanWithFilename(deviceID, "PrefSettings", "call_forwarding_menu_hidden");
        Log.d(TAG, "isHiddenCallforwarding() - hiddenMenu : " + hiddenMenu);
        return hiddenMenu;
    }

    /**
     * Debug override first. Otherwise the MCC is taken by CommonUtils from the slot 1 operator
     * code, which is "" when that lookup fails.
     */
    public static String getMCCSim1(Context context) {
        Log.d(TAG, "getMCCSim1()");
        String mcc = getTestMCC();

        if ((mcc == null) || (mcc.isEmpty())) {
            mcc = CommonUtils.getMCC(getSimOperator(context, SIM_SLOT1));
            Log.d(TAG, "getMCCSim1() - mcc : " + mcc);
        }

        return mcc;
    }

    public static String getMNCSim1(Context context) {
        Log.d(TAG, "getMNCSim1()");
        String mnc = getTestMNC();

        if ((mnc == null) || (mnc.isEmpty())) {
            mnc = CommonUtils.getMNC(getSimOperator(context, SIM_SLOT1));
            Log.d(TAG, "getMNCSim1() - mnc : " + mnc);
        }

        return mnc;
    }

    /**
     * From N onward the operator code comes from the subscriber ID: its first three digits are the
     * MCC, and digits 3–4 are compared with the subscription's MNC. For example, with ID "310260…"
     * the candidate "26" matching MNC 26 gives "31026", or else six digits give "310260". Before
     * N, after KitKat, the default TelephonyManager operator is used. Any exception, such as no
     * active subscription in the slot, is caught and "" is returned.
     */
    private static String getSimOperator(Context context, int simId) {
        Log.d(TAG, "getSimOperator for [" + simId + "] slot");
        String simOperator = "";

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                SubscriptionManager subMgr = (SubscriptionManager)context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                SubscriptionInfo sub = subMgr.getActiveSubscriptionInfoForSimSlotIndex(simId);

                TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                telMgr = telMgr.createForSubscriptionId(sub.getSubscriptionId());

                String mncCandidate = telMgr.getSubscriberId().substring(3,5);
                if (Integer.parseInt(mncCandidate) == sub.getMnc()) {
                    simOperator = telMgr.getSubscriberId().substring(0,5);
                } else {
                    simOperator = telMgr.getSubscriberId().substring(0,6);
                }
                Log.d(TAG,"getSimOperator() : "+ simOperator);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
              TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
              simOperator = telephony.getSimOperator();
              Log.d(TAG, "getSimOperator result [" + simOperator + "]");
            }else {
                Log.d(TAG,"getSimOperator() : Do not support the dual sim under Android K ");
            }
        } catch (Exception e) {
            Log.d(TAG, "getSimOperator() exception: " + e.toString());
            e.printStackTrace();
        }

        return simOperator;
    }

    public static String getLineNumberSIM1() {
        Log.d(TAG, "getLineNumberSIM1()");
        String number = "";

        // At or below KitKat the result stays "". A null or empty line number also gives "", and
        // only a non-empty number goes to CommonUtils.getMNC.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            number = getSimLineNumber(SIM_SLOT1);
            if ((number == null) || (number.isEmpty())) {
                number = "";
            } else {
                number = CommonUtils.getMNC(number);
            }
        }

        Log.d(TAG, "getLineNumberSIM1() - number : " + number);

        return number;
    }

    public static String getLineNumberSIM2() {
        Log.d(TAG, "getLineNumberSIM2()");
        String number = "";

        // Unlike SIM1, the slot 2 result goes to CommonUtils.getMNC without a null or empty check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            number = CommonUtils.getMNC(getSimLineNumber(SIM_SLOT2));
        }

        Log.d(TAG, "getLineNumberSIM2() - number : " + number);

        return number;
    }

    /**
     * The lookup is delegated to the multi-SIM manager from MultiSimManagerFactory, by slot index.
     */
    private static String getSimLineNumber(int simId) {
        Log.d(TAG, "getSimLineNumber for [" + simId + "] slot");
        String simNumber = MultiSimManagerFactory.get().getLine1Number(simId);
        Log.d(TAG, "getSimLineNumber result [" + simNumber + "]");
        return simNumber;
    }
}
