/*
 * Wraps the platform TelephonyManager for one SIM slot and gives the subscription code device and
 * SIM identifiers, SIM state, and SIM challenge-response authentication. The constructor picks a
 * TelephonyManager bound to the slot's subscription, or falls back to the default one, and the
 * query methods read through that shared instance. Where the public API differs by Android
 * release, methods branch on the SDK level and reach hidden TelephonyManager methods by reflection
 * on older releases. getImsiEap joins the subscriber id with a realm built from the primary
 * MCC/MNC that FlowManager's info manager reports, forming an EAP identity.
 */
package com.samsung.android.esimmanager.subscription;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.samsung.android.esimmanager.subscription.auth.exception.SimAuthResponseException;
import com.samsung.android.esimmanager.subscription.flow.FlowManager;
import com.samsung.android.esimmanager.subscription.util.StrUtils;
import com.samsung.android.esimmanager.subscription.util.SubsLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TelephonyManagerWrapper implements ITelephonyManagerWrapper {

    /**
     * Argument passed to the reflective getSubscriberIdDm call below Android O.
     */
    private static final int LTE_TYPE = 1;
    /**
     * IMSI prefix that triggers the per-app-type subscriber id lookup in getSubscriberId.
     */
    private static final String IMSI_TO_CHECK = "310000";

    public static final int SINGLE_SLOT = 0;
    /**
     * Only this slot value gets a subscription-specific TelephonyManager; any other value uses the
     * default one.
     */
    public static final int DUAL_SLOT = 1;
    private SubscriptionManager mSubscriptionManager;
    private TelephonyManager mTelephonyManager;
    /**
     * Kept as given even when slot setup fails, so getDeviceId still asks for this slot's IMEI
     * through the fallback manager.
     */
    private int mSimSlotId;
    private Context mContext;

    /**
     * mContext must be assigned before setTelephonyManagerWithSlotIndex runs, because that method
     * reads it.
     */
    public TelephonyManagerWrapper(Context context, int slotIndex) {
        mContext = context;
        mSimSlotId = slotIndex;
        try {
            // For DUAL_SLOT this throws when the device is below Android N or the slot has no
            // active subscription; the catch then uses the default TelephonyManager.
            setTelephonyManagerWithSlotIndex(slotIndex);
        } catch (Exception e) {
            SubsLog.d("TelephonyManager Setup exception occured : " + e.getMessage());
            mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
    }

    @Override
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getDeviceId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The slot index selects which modem's IMEI is returned on multi-SIM devices.
            return mTelephonyManager.getImei(mSimSlotId);
        } else {
            return mTelephonyManager.getDeviceId(mSimSlotId);
        }
    }

    @Override
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getSubscriberId() {
        String subscriberID = mTelephonyManager.getSubscriberId();
        // A null subscriber id skips the lookup and is returned as null.
        if (subscriberID != null && subscriberID.startsWith(IMSI_TO_CHECK)) {
            // for this IMSI prefix, try the hidden per-app-type lookups instead
            String tempSubscriberId = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    Method getSubIdMethod = mTelephonyManager.getClass().getMethod("getSubscriberIdForUiccAppType", int.class);
                    // Asks for the USIM application's IMSI; a reflection failure is only logged,
                    // so the plain subscriber id is kept.
                    tempSubscriberId = (String) getSubIdMethod.invoke(mTelephonyManager, TelephonyManager.APPTYPE_USIM);
                    SubsLog.d("subscriberId obtained from getSubscriberIdForUiccAppType : " + tempSubscriberId);
                } catch (Exception e) {
                    SubsLog.d("getSubscriberIdForUiccAppType cannot be executed : " + e.toString());
                }
            } else {
                try {
                    Method getSubIdMethod = mTelephonyManager.getClass().getMethod("getSubscriberIdDm", int.class);
                    tempSubscriberId = (String) getSubIdMethod.invoke(mTelephonyManager, LTE_TYPE);
                    SubsLog.d("subscriberId obtained from getSubscriberIdDm : " + tempSubscriberId);
                } catch (Exception e) {
                    SubsLog.d("getSubscriberIdDm cannot be executed");
                }
            }

            // If the alternative lookup failed or returned null, the original subscriber id is
            // returned unchanged.
            if (tempSubscriberId != null) {
                subscriberID = tempSubscriberId;
            }
        }
        return subscriberID;
    }

    @Override
    public void setTelephonyManagerWithSlotIndex(int slotIndex) {
        if (slotIndex == DUAL_SLOT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mSubscriptionManager = (SubscriptionManager) mContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                SubscriptionInfo subscriptionInfo = mSubscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slotIndex);
                if (subscriptionInfo != null) {
                    TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    // createForSubscriptionId needs Android N, which is why older releases throw
                    // for the dual slot.
                    mTelephonyManager = telephonyManager.createForSubscriptionId(subscriptionInfo.getSubscriptionId());
                    SubsLog.d("created telephonyManager. slotIndex : " + slotIndex + "subscriptionId : " + subscriptionInfo.getSubscriptionId());
                } else {
                    throw new IllegalArgumentException("There is no TelephonyManager of slot[" + slotIndex + "]");
                }
            } else {
                throw new IllegalArgumentException("Do not support the dual sim under Android N");
            }

        } else {
            // any other slot index uses the default TelephonyManager
            mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        }
    }

    /**
     * Takes the challenge as a hex string and returns the response as hex; the platform calls
     * exchange base64, so both ends are converted.
     */
    @Override
    public String getIccAuthentication(int appType, String data) {
        String authResponse;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android N and later use the public EAP-AKA authentication call.
            String base64authResponse =
                mTelephonyManager.getIccAuthentication(appType, TelephonyManager.AUTHTYPE_EAP_AKA, StrUtils.hexStringToBase64(data));
            authResponse = StrUtils.base64ToHexString(base64authResponse);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop to Marshmallow use hidden methods found by reflection.
            authResponse = getIccSimChallengeResponse(appType, data);
        } else {
            throw new UnsupportedOperationException("getIccAuthentication is not supported under API Level 24.");
        }
        return authResponse;
    }

    @Override
    public int getSimState() {
        return mTelephonyManager.getSimState();
    }

    @Override
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getIccid() {
        return mTelephonyManager.getSimSerialNumber();
    }

    /**
     * Each reflection failure is wrapped in SimAuthResponseException, so callers catch one type
     * for a missing or failing hidden method.
     */
    private String getIccSimChallengeResponse(int authType, String data) {
        String authResponse;
        switch (authType) {
        case TelephonyManager.APPTYPE_USIM:
            SubsLog.d("Authentication API for USIM is called under Android_N");
            try {
                Method method = mTelephonyManager.getClass().getMethod("getIccSimChallengeResponse", int.class, String.class);
                // The app type is passed as the hidden method's first argument along with the
                // base64 challenge.
                String base64AuthResponse = (String) method.invoke(mTelephonyManager, authType, StrUtils.hexStringToBase64(data));
                authResponse = StrUtils.base64ToHexString(base64AuthResponse);
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException e) {
                throw new SimAuthResponseException(e);
            }
            break;
        case TelephonyManager.APPTYPE_ISIM:
            SubsLog.d("Authentication API for ISIM is called under Android_N");
            try {
                Method method = mTelephonyManager.getClass().getMethod("getIsimChallengeResponse", String.class);
                // As in the USIM branch, the challenge and the response are converted between hex
                // and base64.
                String base64AuthResponse = (String) method.invoke(mTelephonyManager, StrUtils.hexStringToBase64(data));
                authResponse = StrUtils.base64ToHexString(base64AuthResponse);
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException e) {
                throw new SimAuthResponseException(e);
            }
            break;
        default:
            // Only USIM and ISIM app types are supported; any other value throws.
            throw new IllegalArgumentException("Do not support appType : " + authType);
        }

        return authResponse;
    }

    @SuppressLint({"MissingPermission", "NewApi"})
    @Override
    public String getGroupIdLevel1() {
        return mTelephonyManager.getGroupIdLevel1();
    }


    @Override
    public String getImsiEap() {
        String mccmnc = FlowManager.getsInfoManager().getPrimaryMccMnc();
        if (mccmnc == null) {
            return null;
        }
        String realm = getRealm(mccmnc);
        String imsi = getSubscriberId();
        if (imsi == null) {
            return null;
        }
        // The leading "0" marks an EAP-AKA permanent identity.
        String imsiEap = "0" + imsi + "@" + realm;
        SubsLog.s("imsiEap : " + imsiEap);
        return imsiEap;
    }

    /**
     * The first three characters are the MCC and the rest the MNC; input shorter than three
     * characters makes substring throw.
     */
    private String getRealm(String operator) {
        StringBuilder mnc = new StringBuilder(operator.substring(3));
        // Two-digit MNCs get a leading zero so the realm always holds three MNC digits, e.g. "15"
        // becomes "015".
        if (mnc.length() == 2) {
            mnc.insert(0, "0");
        }

        // When the info manager reports its test-server flag, the MNC is replaced with a fixed
        // value whatever the operator.
        if (FlowManager.getsInfoManager().isEricssonTestServer()) {
            mnc = new StringBuilder("077");
        }
        String mcc = operator.substring(0, 3);
        String realm = "nai.epc.mnc" + mnc + ".mcc" + mcc + ".3gppnetwork.org";
        SubsLog.s("realm : " + realm);
        return realm;
    }
}
