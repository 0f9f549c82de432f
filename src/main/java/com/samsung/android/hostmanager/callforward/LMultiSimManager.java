/*
 * Answers per-slot telephony questions for the call-forwarding code: slot count, SIM presence,
 * operator, call state, roaming, line number and phone type. The per-slot methods take a slot
 * index, 0 or 1 as passed from MultiSimCallForwardManager's SimState values. Each branches on
 * CommonUtils.isSamsungDevice(). On other devices it asks the default TelephonyManager and mostly
 * ignores the index. On Samsung devices it goes through MultiSimManagerFactory, mostly after
 * getMultiSimManagerSubId turns the index into a subscription id. No state is kept between calls.
 */
package com.samsung.android.hostmanager.callforward;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.samsung.android.app.watchmanager.plugin.libfactory.sim.MultiSimManagerFactory;
import com.samsung.android.app.watchmanager.plugin.libinterface.sim.MultiSimManagerInterface;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;

public class LMultiSimManager {

    private static final String TAG = LMultiSimManager.class.getSimpleName();

    /**
     * Reports whether the device has more than one SIM slot. Non-Samsung devices always get false;
     * otherwise the factory's slot count decides, so a count of 2 gives true and 1 or 0 gives
     * false.
     */
    public static boolean isDual() {
        if (!CommonUtils.isSamsungDevice()) {
            return false;
        }

        boolean res = false;

        TelephonyManager telMgr = (TelephonyManager) HMApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        int slotCount = MultiSimManagerFactory.get().getSimSlotCount(telMgr);
        Log.d(TAG, "isDual, slotCount [" + slotCount + "]");

        if (slotCount > 1) {
            res = true;
        }

        return res;
    }

    /**
     * Non-Samsung devices read the operator of the default SIM and ignore the slot index. On
     * Samsung devices the index is mapped to a subscription id and the operator is read for that
     * subscription through the factory's SubscriptionManager.
     */
    public static String getSimOperator(int simState) {
        Log.d(TAG, "getSimOperator for [" + simState + "] slot");

        String res = null;

        if (!CommonUtils.isSamsungDevice()) {
            TelephonyManager telMgr = (TelephonyManager) HMApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            res = telMgr.getSimOperator();
        } else {
            MultiSimManagerInterface msm = MultiSimManagerFactory.get();
            SubscriptionManager subman = msm.getSubscriptionManager(HMApplication.getAppContext());
            res = MultiSimManagerFactory.get().getSimOperator(subman, getMultiSimManagerSubId(HMApplication.getAppContext(), simState));

            Log.d(TAG, "getSimOperator result [" + res + "]");
        }

        return res;
    }

    public static boolean isSimExists(int simState) {
        Log.d(TAG, "isSimExists for [" + simState + "] slot");

        // Starts as present; each branch can only clear it.
        boolean res = true;
        TelephonyManager telMgr = (TelephonyManager) HMApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);

        // On non-Samsung devices the slot index is not used, and only ABSENT and UNKNOWN count as
        // missing, so states such as PIN-required or not-ready still return true.
        if (!CommonUtils.isSamsungDevice()) {
            int tmSimState = telMgr.getSimState();
            switch (tmSimState) {
                case TelephonyManager.SIM_STATE_ABSENT:
                case TelephonyManager.SIM_STATE_UNKNOWN:
                    res = false;

                default:
                    break;
            }
        } else {
            int tmMultiSimState = MultiSimManagerFactory.get().getSimState(telMgr, simState);

            Log.d(TAG, "simState for [" + simState + "] slot [" + tmMultiSimState + "]");

            // The Samsung branch is stricter: anything other than READY, including a locked or
            // loading SIM, counts as no SIM.
            if (tmMultiSimState != TelephonyManager.SIM_STATE_READY) {
                res = false;
            }

            Log.d(TAG, "isSimExists result [" + res + "]");
        }

        return res;
    }

    /**
     * Returns true only when the call state is CALL_STATE_IDLE, so ringing or off-hook return
     * false. Non-Samsung devices check the default line; Samsung devices check the subscription
     * mapped from the slot index.
     */
    public static boolean isIdleCallState(int simState) {
        Log.d(TAG, "isIdleCallState for [" + simState + "] slot");

        boolean res = true;

        if (!CommonUtils.isSamsungDevice()) {
            TelephonyManager telMgr = (TelephonyManager) HMApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telMgr.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                res = false;
            }
        } else {
            int tmMultiSimCallState = MultiSimManagerFactory.get().getCallState(getMultiSimManagerSubId(HMApplication.getAppContext(), simState));

            Log.d(TAG, "isIdleCallState for [" + simState + "] slot [" + tmMultiSimCallState + "]");

            if (tmMultiSimCallState != TelephonyManager.CALL_STATE_IDLE) {
                res = false;
            }

            Log.d(TAG, "isIdleCallState result [" + res + "]");
        }

        return res;
    }

    /**
     * Non-Samsung devices report roaming for the default line whatever the index; Samsung devices
     * ask the factory for the subscription mapped from the slot index.
     */
    public static boolean isNetworkRoaming(int simState) {
        Log.d(TAG, "isNetworkRoaming for [" + simState + "] slot");

        TelephonyManager telMgr = (TelephonyManager) HMApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);

        boolean res = false;
        if (!CommonUtils.isSamsungDevice()) {
            res = telMgr.isNetworkRoaming();
        } else {
            res = MultiSimManagerFactory.get().isNetworkRoaming(telMgr,
                    getMultiSimManagerSubId(HMApplication.getAppContext(), simState));

            Log.d(TAG, "isNetworkRoaming for [" + simState + "] slot [" + res + "]");
        }

        return res;
    }

    /**
     * The lookup result is returned unchanged, null included. The Samsung branch logs it through
     * CommonUtils.printPhoneNumber instead of Log.d.
     */
    public static String getPhoneNumber(int simState) {
        Log.d(TAG, "getPhoneNumber for [" + simState + "] slot");

        String res = null;

        TelephonyManager telMgr = (TelephonyManager) HMApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);

        if (!CommonUtils.isSamsungDevice()) {
            res = telMgr.getLine1Number();
        } else {
            res = MultiSimManagerFactory.get().getLine1Number(telMgr,
                    getMultiSimManagerSubId(HMApplication.getAppContext(), simState));

            CommonUtils.printPhoneNumber(TAG, "getPhoneNumber for [" + simState + "]", res);
        }

        return res;
    }

    /**
     * Maps the platform phone-type constant to "GSM", "CDMA" or "SIP". It returns "none" when
     * isSimExists says the slot has no SIM, or when the type is anything else, such as
     * PHONE_TYPE_NONE.
     */
    public static String getPhoneType(int simState) {
        Log.d(TAG, "getPhoneType for [" + simState + "] slot");

        String res = "none";

        // A non-Samsung device with a SIM first tries the default TelephonyManager's type and
        // returns at once on a match. An unmatched type falls through to the factory lookup below,
        // which calls isSimExists a second time.
        if (!CommonUtils.isSamsungDevice() && LMultiSimManager.isSimExists(simState)) {
            TelephonyManager telMgr = (TelephonyManager) HMApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            switch (telMgr.getPhoneType()) {
                case TelephonyManager.PHONE_TYPE_GSM:
                    return "GSM";
                case TelephonyManager.PHONE_TYPE_CDMA:
                    return "CDMA";
                case TelephonyManager.PHONE_TYPE_SIP:
                    return "SIP";
                default:
                    break;
            }
        }

        // Reached by Samsung devices, and by non-Samsung devices whose first lookup matched
        // nothing. It reads the current phone type for the subscription mapped from the slot
        // index.
        if (LMultiSimManager.isSimExists(simState)) {
            TelephonyManager telMgr = (TelephonyManager) HMApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            int phonetype = MultiSimManagerFactory.get().getCurrentPhoneType(telMgr,
                    getMultiSimManagerSubId(HMApplication.getAppContext(), simState));

            Log.d(TAG, "getPhoneType, networkTypeInt [" + phonetype + "]");

            switch (phonetype) {
                case TelephonyManager.PHONE_TYPE_GSM:
                    res = "GSM";
                    break;
                case TelephonyManager.PHONE_TYPE_CDMA:
                    res = "CDMA";
                    break;
                case TelephonyManager.PHONE_TYPE_SIP:
                    res = "SIP";
                    break;
                default:
                    break;
            }
        }

        Log.d(TAG, "getPhoneType result [" + res + "]");

        return res;
    }

    /**
     * Turns a slot index into the id used by the factory's per-subscription calls. On Samsung
     * devices index 1 goes through SIMSLOT2. Every other case (index 0, any other value, or a
     * non-Samsung device) goes through SIMSLOT1, and both are given the same index. The -1 is only
     * a starting value and is always overwritten.
     */
    private static int getMultiSimManagerSubId(Context context, int state) {
        Log.d(TAG, "getMultiSimManagerSubId() - simId : "+ state);

        MultiSimManagerInterface msm = MultiSimManagerFactory.get();
        SubscriptionManager subman = msm.getSubscriptionManager(context);
        int subId = -1;
        if (CommonUtils.isSamsungDevice() && state == 1) {
            subId = MultiSimManagerFactory.get().SIMSLOT2(subman, state);
        } else {
            subId = MultiSimManagerFactory.get().SIMSLOT1(subman, state);
        }
        Log.d(TAG, "getMultiSimManagerSubId() - subId : "+ subId);
        return subId;
    }

}
