/*
 * Collects the values the call-forwarding and number-sync features decide on for a paired
 * wearable: per-device preference flags, SIM slot types, the wearable's stored number, and MCC/MNC
 * codes for the host SIMs and the wearable. Each MCC/MNC getter first asks getTestMCC/getTestMNC.
 * On debuggable builds these read a lazily created ReadValues, which loads the first two lines of
 * a text file on external storage. Only when that gives nothing does the getter fall back to host
 * telephony or the wearable's DeviceInfo. isNextNumberSync chains these lookups, resolving host
 * and wearable carriers through IUHostManager.getSIMCarrier and comparing both to ATT_CARRIER.
 */
package com.samsung.android.hostmanager.callforward;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class CallforwardingUtil {
    private final static String TAG = "HM:" + CallforwardingUtil.class.getSimpleName();

    public static final int CALLFORWARDING_STATE_NONE = -1;
    public static final int CALLFORWARDING_STATE_DISABLE = 0;
    public static final int CALLFORWARDING_STATE_ENABLE = 1;

    /**
     * Placeholder the slot getters return when their preference is missing or empty, so callers
     * never see null or "" for a slot type.
     */
    public static final String EMPTY_SLOT = "none";

    public static final String ATT_CARRIER = "ATT";

    public static final String POST_SETUP_ATT_WEBSITE = "https://m.att.com/myatt/#/login";

    /**
     * Zero-based slot indices, the form getActiveSubscriptionInfoForSimSlotIndex expects inside
     * getSimOperator.
     */
    private final static int SIM_SLOT1 = 0;
    private final static int SIM_SLOT2 = 1;

    /**
     * Created on the first getValueFromFile call and then reused, so the file is read once per
     * process in the ReadValues constructor; later edits to the file are not picked up.
     */
    private static ReadValues mReadValues = null;

    /**
     * Maps a ReadValues key to the cached value; any key other than MCC or MNC returns null, as
     * does a line that was missing from the file.
     */
    private static String getValueFromFile(final int key) {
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
     * False only when both slots equal EMPTY_SLOT, ignoring case. Because the slot getters
     * substitute EMPTY_SLOT for missing preferences, a device with no stored slot data gives
     * false, while one empty slot plus any other stored text in the other gives true.
     */
    public static boolean hasPhoneSIM(final Context context, final String deviceID) {
        return !(EMPTY_SLOT.equalsIgnoreCase(getPhoneTypeSlot1(context, deviceID)) &&
                EMPTY_SLOT.equalsIgnoreCase(getPhoneTypeSlot2(context, deviceID)));
    }
    
    /**
     * Reads phone_type_slot1 from the gear_number_pref file scoped to deviceID; null or empty
     * becomes EMPTY_SLOT.
     */
    public static String getPhoneTypeSlot1(Context context, String deviceID) {
    	String phoneTypeSlot1 = PrefUtils.getPreferenceWithFilename(context, deviceID, "gear_number_pref", "phone_type_slot1");
    	Log.d(TAG, "getPhoneTypeSlot1() - phoneTypeSlot1 : " + phoneTypeSlot1);
    	if (TextUtils.isEmpty(phoneTypeSlot1)) {
    		Log.e(TAG, "getPhoneTypeSlot1 is empty");
    		phoneTypeSlot1 = EMPTY_SLOT;
    	}
    	return phoneTypeSlot1;
    }
    
    /**
     * Same lookup as getPhoneTypeSlot1, but for the phone_type_slot2 key.
     */
    public static String getPhoneTypeSlot2(Context context, String deviceID) {
    	String phoneTypeSlot2 = PrefUtils.getPreferenceWithFilename(context, deviceID, "gear_number_pref", "phone_type_slot2");
    	Log.d(TAG, "getPhoneTypeSlot2() - phoneTypeSlot2 : " + phoneTypeSlot2);
    	if (TextUtils.isEmpty(phoneTypeSlot2)) {
    		Log.e(TAG, "PhoneTypeSlot2 is empty");
    		phoneTypeSlot2 = EMPTY_SLOT;
    	}
        return phoneTypeSlot2;
    }

    /**
     * Returns the file override only on debuggable builds; on other builds it always returns null,
     * so every caller takes its real lookup path.
     */
    public static String getTestMCC() {
        String testMCC = null;

        if (CommonUtils.DEBUGGABLE()) {
            testMCC = getValueFromFile(ReadValues.MCC);
        }

        Log.d(TAG, "testMCC : " + testMCC);

        return testMCC;
    }

    public static String getTestMNC() {
        String testMNC = null;

        if (CommonUtils.DEBUGGABLE()) {
            testMNC = getValueFromFile(ReadValues.MNC);
        }

        Log.d(TAG, "testMNC : " + testMNC);

        return testMNC;
    }

    /**
     * A test override takes precedence and is returned without being stored. A real lookup from
     * the host context is both returned and written into the host DeviceInfo through setMCCSim1.
     */
    public static String getMCCSim1() {
        Log.d(TAG, "getMCCSim1()");

        String mcc = getTestMCC();
        if (mcc == null || mcc.isEmpty()) {
            // No test value, so query the host device's MCC
            mcc = CommonUtils.getMCC(HMApplication.getAppContext());
            setMCCSim1(mcc);
        }

        return mcc;
    }

    /**
     * Mirrors getMCCSim1 for the MNC, storing a real lookup through setMNCSim1.
     */
    public static String getMNCSim1() {
        Log.d(TAG, "getMNCSim1()");

        String mnc = getTestMNC();
        if (mnc == null || mnc.isEmpty()) {
            // No test value, so query the host device's MNC
            mnc = CommonUtils.getMNC(HMApplication.getAppContext());
            setMNCSim1(mnc);
        }

        return mnc;
    }

    /**
     * Unlike the SIM1 getter, this derives the code from getSimOperator for SIM_SLOT2 and does not
     * store it anywhere. When getSimOperator cannot resolve the slot, it passes "" to
     * CommonUtils.getMCC.
     */
    public static String getMCCSim2() {
        Log.d(TAG, "getMCCSim2()");

        String mcc2 = getTestMCC();
        if (mcc2 == null || mcc2.isEmpty()) {
            // No test value, so query the MCC of the second SIM slot
            mcc2 = CommonUtils.getMCC(getSimOperator(HMApplication.getAppContext(), SIM_SLOT2));
            Log.d(TAG, "getMCCSim2() - mcc2 : " + mcc2);
        }

        return mcc2;
    }

    /**
     * Mirrors getMCCSim2 for the MNC of the second slot, again without storing the result.
     */
    public static String getMNCSim2() {
        Log.d(TAG, "getMNCSim2()");

        String mnc2 = getTestMNC();
        if (mnc2 == null || mnc2.isEmpty()) {
            // No test value, so query the MNC of the second SIM slot
            mnc2 = CommonUtils.getMNC(getSimOperator(HMApplication.getAppContext(), SIM_SLOT2));
            Log.d(TAG, "getMNCSim2() - mnc2 : " + mnc2);
        }

        return mnc2;
    }

    @SuppressWarnings("deprecation")
    private static String getSimOperator(Context context, int simId) {
        
        Log.d(TAG, "getSimOperator for [" + simId + "] slot");
        String simOperator = "";

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                SubscriptionManager subMgr = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

                SubscriptionInfo sub = subMgr.getActiveSubscriptionInfoForSimSlotIndex(simId);

                TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                // Rebinds the TelephonyManager to this slot's subscription so getSubscriberId
                // returns that SIM's IMSI rather than the default one.
                telMgr = telMgr.createForSubscriptionId(sub.getSubscriptionId());

                // The MNC in the IMSI is either 2 or 3 digits long
                String mncCandidate = telMgr.getSubscriberId().substring(3, 5);
                // Compares the two digits after the MCC with the subscription's MNC as integers.
                // For example, digits "45" against getMnc() 45 keep 5 characters (MCC plus 2-digit
                // MNC), while against 450 they keep 6. Parsing drops leading zeros, so "05"
                // matches an MNC of 5.
                if (Integer.parseInt(mncCandidate) == sub.getMnc()) {
                    simOperator = telMgr.getSubscriberId().substring(0, 5);
                } else {
                    simOperator = telMgr.getSubscriberId().substring(0, 6);
                }

                Log.d(TAG, "getSimOperator() : " + simOperator);

            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                simOperator = LMultiSimManager.getSimOperator(MultiSimCallForwardManager.SimState.SLOT2.value());

            } else {
                Log.d(TAG, "getSimOperator() : Do not support the dual sim under Android K ");
            }

        } catch (NullPointerException e) {
            Log.d(TAG, "getSimOperator() exception: " + e.toString());
            e.printStackTrace();
        }

        return simOperator;
    }

    /**
     * Stores the code on the DeviceInfo returned by IUHostManager.getHostStatus(); called only
     * after a real SIM1 lookup, never for a test override.
     */
    private static void setMCCSim1(final String mcc) {
        Log.d(TAG, "setMCCSim1()");
        DeviceInfo mDeviceInfo = IUHostManager.getInstance().getHostStatus();
        mDeviceInfo.setMCC(mcc);
    }

    private static void setMNCSim1(final String mnc) {
        Log.d(TAG, "setMNCSim1()");
        DeviceInfo mDeviceInfo = IUHostManager.getInstance().getHostStatus();
        mDeviceInfo.setMNC(mnc);
    }

    /**
     * Override first, otherwise the MCC from the wearable's DeviceInfo for deviceID; stays null
     * when no status exists for that device.
     */
    public static String getWearableMCC(final String deviceID) {
        Log.d(TAG, "getWearableMCC()");

        String wearableMCC = getTestMCC();
        if (wearableMCC == null || wearableMCC.isEmpty()) {
            DeviceInfo mDeviceInfo = IUHostManager.getInstance().getWearableStatus(deviceID);
            if (mDeviceInfo != null) {
                wearableMCC = mDeviceInfo.getMCC();
            }
            Log.d(TAG, "getWearableMCC() - wearableMCC : " + wearableMCC);
        }

        return wearableMCC;
    }

    /**
     * Same precedence as getWearableMCC, applied to the MNC.
     */
    public static String getWearableMNC(final String deviceID) {
        Log.d(TAG, "getWearableMNC()");

        String wearableMNC = getTestMNC();
        if (wearableMNC == null || wearableMNC.isEmpty()) {
            DeviceInfo mDeviceInfo = IUHostManager.getInstance().getWearableStatus(deviceID);
            if (mDeviceInfo != null) {
                wearableMNC = mDeviceInfo.getMNC();
            }
            Log.d(TAG, "getWearableMNC()- wearableMNC : " + wearableMNC);
        }

        return wearableMNC;
    }

    public static boolean checkCallforwardingFeature(final String deviceId) {
        // All four must hold, checked in order with short-circuiting: the host supports telephony
        // and call forwarding, the wearable supports voice calls, and the wearable does not report
        // esim2 activation support.
        return StatusUtils.isSupportFeatureHost(deviceId, "telephony") &&
                StatusUtils.isSupportFeatureHost(deviceId, "support.callforward") &&
                StatusUtils.isSupportFeatureWearable(deviceId, "voicecall") &&
                (!StatusUtils.isSupportFeatureWearable(deviceId, "support.esim2.activation"));
    }

    /**
     * Only the stored string "true", in any case, counts as supported; a missing value gives
     * false.
     */
    public static boolean isSupportedAutoCallforward(Context context, String deviceID) {
        String supoortAutoCF = PrefUtils.getPreferenceWithFilename(context, deviceID, "gear_number_pref", "auto_cf_pref");
        return "true".equalsIgnoreCase(supoortAutoCF);
    }

    /**
     * Returns the raw stored string, defaulting to "false" when absent, so callers can pass it
     * straight back to setCheckedAutoCallForward.
     */
    public static String getCheckedAutoCallForward(Context context, String deviceID) {
        String checkedAutoCF = PrefUtils.getPreferenceWithFilename(context, deviceID, "gear_number_pref", "auto_call_forward_pref");
        if (TextUtils.isEmpty(checkedAutoCF)) {
            checkedAutoCF = "false";
        }
        return checkedAutoCF;
    }

    /**
     * Exact, case-sensitive match with "true", unlike the case-insensitive check in
     * isSupportedAutoCallforward.
     */
    public static boolean isCheckedAutoCallForward(Context context, String deviceID) {
        String checkedAutoCF = getCheckedAutoCallForward(context, deviceID);
        Log.d(TAG, "isCheckedAutoCallForward() - checkedAutoCF : " + checkedAutoCF);
        return "true".equals(checkedAutoCF);
    }

    public static void setCheckedAutoCallForward(Context context, String deviceID, String checkedAutoCF) {
        Log.d(TAG, "setCheckedAutoCallForward() - checkedAutoCF : " + checkedAutoCF);
        PrefUtils.setPreferenceWithFilename(context, deviceID, "gear_number_pref", "auto_call_forward_pref", checkedAutoCF);
    }

    /**
     * A value stored in PrefSettings takes precedence over the wearable's reported feature, so a
     * stored "false" disables number sync even when the wearable reports support. The feature
     * status is consulted only when nothing is stored.
     */
    public static boolean hasNumberSyncFeature(Context context, String deviceID) {
        boolean feature = false;

        String state = PrefUtils.getPreferenceWithFilename(context, deviceID, "PrefSettings", "support.callforward.numbersync");

        if (!TextUtils.isEmpty(state)) {
            Log.d(TAG, "hasNumberSyncFeature() - state : " + state);
            feature = "true".equalsIgnoreCase(state);
        } else {
            feature = StatusUtils.isSupportFeatureWearable(deviceID, "support.callforward.numbersync");
            Log.d(TAG, "hasNumberSyncFeature() - feature : " + feature);
        }

        return feature;
    }

    /**
     * Returns true when both the host and the wearable device are on the ATT carrier
     * and "do not again" has not been set for the Numbersync.
     * If the host is on ATT but the Numbersync is not to be shown, a setup request
     * with false is sent to the wearable device.
     */
    @SuppressWarnings("deprecation")
    public static boolean isNextNumberSync(final String deviceID) {
        if (hasNumberSyncFeature(HMApplication.getAppContext(), deviceID)) {
            // Calling the SIM1 getters here also refreshes the host DeviceInfo MCC/MNC as a side
            // effect, unless a test override is active.
            String host_MCC = getMCCSim1();
            String host_MNC = getMNCSim1();

            String host_carrier = IUHostManager.getInstance().getSIMCarrier(deviceID, host_MCC, host_MNC);

            // On Samsung devices the sales code is used as carrier name
            if (CommonUtils.isSamsungDevice() && ATT_CARRIER.equalsIgnoreCase(host_carrier)) {
                host_carrier = CommonUtils.getSalesCode();
                Log.d(TAG, "It needs to change carrier for numbersync. - carrier : " + host_carrier);
            }

            Log.d(TAG, "host_MCC : " + host_MCC + ", host_MNC : " + host_MNC + ", host_carrier : " + host_carrier);

            // Check a host device supports the the Numbersync
            if (ATT_CARRIER.equals(host_carrier)) {
                Log.d(TAG, "isSupportNumberSync() - host device supports numbersync.");

                // Check a wearable device device supports the the Numbersync
                String wearable_MCC = getWearableMCC(deviceID);
                String wearable_MNC = getWearableMNC(deviceID);

                String wearable_carrier = IUHostManager.getInstance().getSIMCarrier(deviceID, wearable_MCC, wearable_MNC);

                Log.d(TAG, "wearable_MCC : " + wearable_MCC + ", wearable_MNC : " + wearable_MNC + ", wearable_carrier : " + wearable_carrier);

                if (ATT_CARRIER.equals(wearable_carrier)) {
                    Log.d(TAG, "isSupportNumberSync() - wearable device supports numbersync.");

                    // The "do not again" flag is read through IUHostManager from PrefSettings; any
                    // value other than "true", ignoring case, including null, allows number sync.
                    String isNumbersync = IUHostManager.getInstance().getPreferenceWithFilename(deviceID, "PrefSettings", "prefNumbersyncDoNotAgain");
                    Log.d(TAG, "isNumbersync : " + isNumbersync);

                    // if "do not again" is not set
                    if (!"true".equalsIgnoreCase(isNumbersync)) {
                        return true;
                    }
                }

                // Reached when the host is on ATT_CARRIER but either the wearable carrier differs
                // or "do not again" is set. The request is sent on every such call, and nothing is
                // sent when the host carrier does not match.
                sendNumberSyncSetupReq(deviceID);
            }
        }

        return false;
    }

    /**
     * Sends the literal string "false" as the payload with message id 6010.
     */
    private static void sendNumberSyncSetupReq(final String deviceID) {
        Log.d(TAG, "sendNumberSyncSetupReq() - isSetup : " + false);
        IUHostManager.getInstance().sendJSONDataFromApp(deviceID, 6010, String.valueOf(false));
    }

    /**
     * Reads through IUHostManager rather than PrefUtils; only the exact string "true" returns
     * true.
     */
    public static boolean getIsCheckedMultiSim(String deviceID) {
        String checkedMultisim = IUHostManager.getInstance().getPreferenceWithFilename(deviceID, "gear_number_pref",
                "multisim_select_pref");

        Log.d(TAG, "getIsCheckedMultiSim() - checkedMultisim : " + checkedMultisim);

        return "true".equals(checkedMultisim);
    }

    private static boolean isEmptyValue(String value) {
        return ((value == null) || value.isEmpty() || value.equals(""));
    }

    /**
     * Both values must be non-empty to match. Identical strings match without parsing; otherwise
     * they are compared as integers, so "05" and "5" match while "310" and "31" do not.
     */
    public static boolean compareValue(String v1, String v2) {
        boolean result = true;

        if ((isEmptyValue(v1) == true) || (isEmptyValue(v2) == true)) {
            result = false;
        } else {
            if (v1.equals(v2) == false) {
                int intV1 = Integer.parseInt(v1);
                int intV2 = Integer.parseInt(v2);

                if (intV1 != intV2) {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Prefers wearable_phoneNumber_pref and falls back to wearable_phoneNumber_init_pref. If both
     * are empty, it logs an error and returns that empty or null value rather than a default.
     */
    public static String getWearableNumber(String deviceID) {
    	Log.i(TAG, "getWearableNumber()");
    	String wearableNumber = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "gear_number_pref", "wearable_phoneNumber_pref");
    	CommonUtils.printPhoneNumber(TAG, "getWearableNumber()", wearableNumber);
    	
    	if (TextUtils.isEmpty(wearableNumber)) {
    		wearableNumber = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "gear_number_pref", "wearable_phoneNumber_init_pref");
    		CommonUtils.printPhoneNumber(TAG, "getWearableNumber()", wearableNumber);
    		
    		if (TextUtils.isEmpty(wearableNumber)) {
    			Log.e(TAG, "getWearableNumber() - gearNumber is null");
    		}
    	}
    	
    	return wearableNumber;
    }
    
    /*******************************************************************************************
    *
    * Read Values from file
    *
    ********************************************************************************************/
    public static class ReadValues {
        /**
         * Keys that getValueFromFile maps to getMCC and getMNC.
         */
        public static final int MCC = 0;
        public static final int MNC = 1;
        
        /**
         * Resolved per instance at construction, giving callforward/values.txt under the external
         * storage directory.
         */
        private final String mFileDir = Environment.getExternalStorageDirectory().getPath() + "/callforward";
        private final String mFileName = "values.txt";
        private final String mFilePath = mFileDir + "/" +mFileName;

        /**
         * Remain null unless the corresponding line exists in the file.
         */
        private String mMCC = null;
        private String mMNC = null;

        /**
         * Reads the file immediately, so a ReadValues instance is fully populated once
         * constructed. When storage is not readable, both values stay null.
         */
        public ReadValues() {
            if (isExternalStorageReadable()) {
                readValuesFromFile();
            } else {
                Log.d(TAG, "It could not read file.");
            }
        }

        /**
         * The first line becomes the MCC and the second the MNC; further lines are ignored and
         * lines are stored without trimming. An IOException is only logged, and any line read
         * before the failure is kept.
         */
        public void readValuesFromFile() {
            Log.d(TAG, "readValuesFromFile()");

            FileInputStream fis = null;
            BufferedReader bufferReader = null;

            if (isExistedFile() == true) {
                Log.d(TAG, "file is existed.");
                try {
                    fis = new FileInputStream(mFilePath);

                    bufferReader = new BufferedReader(new InputStreamReader(fis));

                    // First line holds the MCC, second line the MNC
                    String str = null;
                    str = bufferReader.readLine();
                    if (str != null) {
                        mMCC = str;
                    }

                    str = bufferReader.readLine();
                    if (str != null) {
                        mMNC = str;
                    }

                    Log.d(TAG, "MCC : " + mMCC + ", MNC : " + mMNC);

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Both closes share one try, so if closing the stream throws, the reader is
                    // not closed.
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

        public boolean isExternalStorageReadable() {
            boolean result = false;

            String state = Environment.getExternalStorageState();

            // Read-only media also counts, because the file is only ever read.
            if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                result = true;
            }

            return result;
        }

        /**
         * Checks only that the path exists; a directory at that path or an unreadable file passes
         * this check and fails later in readValuesFromFile.
         */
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
}
