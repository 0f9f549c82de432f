/*
 * Answers multi-SIM telephony queries. Lookups by slot or subscription go through
 * SubscriptionManager and through TelephonyManager.createForSubscriptionId. Vendor-specific
 * queries are made by reflection through ReflectUtil, using the method name, and the results are
 * turned into primitives; a null result becomes -1, false or "". The overloads that take only a
 * slot number return fixed values without asking the system. getSubscriberId first maps the slot
 * to a subscription id via getSubIdUsingProperty, then calls getSubscriberId reflectively; the
 * class keeps no mutable state between calls.
 */
package com.samsung.android.app.watchmanager.plugin.selibrary.sim;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libinterface.sim.MultiSimManagerInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil;

public class MultiSimManager implements MultiSimManagerInterface {
    private static final int DEFAULT_SUBSCRIPTION_ID = Integer.MAX_VALUE;

    @Override
    public int SIMSLOT1() {
        return 0;
    }

    @Override
    public int SIMSLOT1(SubscriptionManager subscriptionManager, int slotId) {
        // Reads the single element of the array from getSubscriptionId, so the result is the
        // active subscription id in slotId, or -1 when there is none.
        return getSubscriptionId(subscriptionManager, slotId)[0];
    }

    @Override
    public int SIMSLOT2() {
        return 1;
    }

    @Override
    public int SIMSLOT2(SubscriptionManager subscriptionManager, int slotId) {
        // Same lookup as the SIMSLOT1 overload: the id returned depends only on the slotId passed
        // in, not on which slot the method name refers to.
        return getSubscriptionId(subscriptionManager, slotId)[0];
    }

    @Override
    public int TYPE_DEFAULT() {
        return 0;
    }

    @Override
    public int TYPE_VOICE() {
        return 1;
    }

    @Override
    public int TYPE_SMS() {
        return 2;
    }

    @Override
    public int TYPE_DATA() {
        return 3;
    }

    @Override
    public TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public SubscriptionManager getSubscriptionManager(Context context) {
        return SubscriptionManager.from(context);
    }

    @Override
    public int getIndexSimProfile(int simSlot) {
        return -1;
    }

    @Override
    public int getCurrentPhoneType(int slot) {
        return TelephonyManager.PHONE_TYPE_NONE;
    }

    @Override
    public int getCurrentPhoneType(TelephonyManager tm, int subId) {
        // The query runs on a TelephonyManager scoped to subId rather than on tm itself, so the
        // answer is for that subscription and not the default one.
        return tm.createForSubscriptionId(subId).getPhoneType();
    }

    @Override
    public String getLine1Number(int slot) {
        return null;
    }

    @Override
    public String getLine1Number(TelephonyManager tm, int subId) {
        return tm.createForSubscriptionId(subId).getLine1Number();
    }

    @Override
    public boolean isNetworkRoaming(int slot) {
        return false;
    }

    @Override
    public boolean isNetworkRoaming(TelephonyManager tm, int subId) {
        return tm.createForSubscriptionId(subId).isNetworkRoaming();
    }

    @Override
    public int getCallState(int slot) {
        return TelephonyManager.CALL_STATE_IDLE;
    }

    @Override
    public int getCallState(TelephonyManager tm, int slot) {
        Object retObj = ReflectUtil.callMethod(tm, "semGetCallState", slot);
        // The reflective result is unboxed to int; a null result becomes -1, which callers can
        // tell apart from CALL_STATE_IDLE (0).
        return (null == retObj) ? -1 : (int) retObj;
    }

    @Override
    public int getSimState(TelephonyManager tm, int slot) {
        Object retObj = ReflectUtil.callMethod(tm, "semGetSimState", slot);
        // A null reflective result becomes -1 here too, instead of a SIM state value.
        return (null == retObj) ? -1 : (int) retObj;
    }

    @Override
    public String getSimOperator(int slot) {
        return null;
    }

    @Override
    public String getSimOperator(SubscriptionManager subscriptionManager, int subId) {
        SubscriptionInfo subInfo = subscriptionManager.getActiveSubscriptionInfo(subId);
        // An inactive or unknown subId gives no info, and the operator is then an empty string,
        // whereas the slot-only overload returns null.
        if (subInfo == null) {
            return "";
        }
        // The MCC and MNC are joined as text, e.g. "310" and "260" give "310260".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q the string getters are used; either part may be null and is then
            // dropped, so a missing MNC yields just the MCC, e.g. "310".
            String mccStr = subInfo.getMccString();
            String mncStr = subInfo.getMncString();
            return (mccStr == null ? "" : mccStr) + (mncStr == null ? "" : mncStr);
        }
        // Before Q only the integer getters are used, so leading zeros are lost: an MNC of 05
        // becomes "5", and "310" + "5" gives "3105".
        String mcc = String.valueOf(subInfo.getMcc());
        String mnc = String.valueOf(subInfo.getMnc());
        return mcc + mnc;
    }

    @Override
    public int getDataState(TelephonyManager tm, int slotId) {
        Object retObj = ReflectUtil.callMethod(tm, "semGetDataState", slotId);
        return (null == retObj) ? -1 : (int) retObj;
    }

    @Override
    public Object getDefaultSmsSubId() {
        // The static method is invoked on the SubscriptionManager class by reflection; the int
        // result is returned boxed as an Object, and a null result becomes -1.
        Object retObj = ReflectUtil.callMethod(SubscriptionManager.class, "getDefaultSmsSubscriptionId");
        return (null == retObj) ? -1 : (int) retObj;
    }

    @Override
    public int getPhoneId(Object subId) {
        // The class is named as a string, and int.class is given alongside subId to match a
        // getPhoneId(int) signature; a null result gives -1.
        Object retObj = ReflectUtil.callMethod("android.telephony.SubscriptionManager", "getPhoneId", int.class, subId);
        return (null == retObj) ? -1 : (int) retObj;
    }

    @Override
    public boolean isInsertedSimSlot(int simSlot) {
        return false;
    }

    @Override
    public boolean isMultiSimSlot(TelephonyManager tm) {
        // True only when the device reports more than one phone slot, e.g. 2 on a dual-SIM device;
        // a count of 1 gives false.
        return (tm.getPhoneCount() > 1);
    }

    @Override
    public int getSimSlotCount() {
        return 0;
    }

    @Override
    public int getSimSlotCount(TelephonyManager tm) {
        return tm.getPhoneCount();
    }

    @Override
    public int getInsertedSimNum(SubscriptionManager subscriptionManager) {
        int simCount = 0;
        try {
            // Counts active subscriptions, not physical slots; any exception is logged under the
            // tag GM/MultiSimManager and the count stays 0.
            simCount = subscriptionManager.getActiveSubscriptionInfoCount();
        } catch (Exception e) {
            Log.d("GM/MultiSimManager", " getInsertedSimNume : " + e.getMessage());
        }
        return simCount;
    }

    @Override
    public boolean hasIccCard(TelephonyManager tm, int slotId) {
        Object retObj = ReflectUtil.callMethod(tm, "semHasIccCard", slotId);
        // A null reflective result is reported as no card.
        return (null != retObj) ? (boolean) retObj : false;
    }

    @Override
    public String getSubscriberId(TelephonyManager tm, int slotId) {
        // The slot is first mapped to a subscription id through the ril.subinfo property; if that
        // fails, the id is Integer.MAX_VALUE, which is still passed on to the call below.
        int subId = getSubIdUsingProperty(slotId);
        Object retObj = ReflectUtil.callMethod(tm, "getSubscriberId", subId);
        // A null result becomes an empty string.
        return (null == retObj) ? "" : (String) retObj;
    }

    @Override
    public String getTelephonyProperty(String property, int slotId, String defaultVal) {
        // The static call takes slotId, property and defaultVal in that order; a null result gives
        // "" rather than defaultVal.
        Object retObj = ReflectUtil.callMethod(TelephonyManager.class, "semGetTelephonyProperty", slotId, property, defaultVal);
        return (null == retObj) ? "" : (String) retObj;
    }

    @Override
    public int[] getSubscriptionId(SubscriptionManager subscriptionManager, int slotId) {
        // The id stays -1 when there is no manager or no active subscription in slotId.
        int subId = -1;
        if (subscriptionManager != null) {
            SubscriptionInfo subInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slotId);
            subId = (subInfo != null) ? subInfo.getSubscriptionId() : -1;
        }
        // The id is wrapped in a one-element array, and callers read index 0.
        return new int[]{subId};
    }

    // Reads the subscription id of the slot from the "ril.subinfo" system property
    private int getSubIdUsingProperty(int slotId) {
        String prop = null;
        String propVal = null;
        String[] values;
        String[] retStr;
        // Integer.MAX_VALUE is returned when the property is absent or empty, slotId is out of
        // range, the slot's entry is empty, or the entry has no second field.
        int subId = Integer.MAX_VALUE;
        Object retObj = null;
        // SemSystemProperties is looked up by name; if the class is absent, retObj stays null and
        // the default id is returned.
        Class SemSystemProperties = ReflectUtil.getClass("android.os.SemSystemProperties");
        if (SemSystemProperties != null) {
            retObj = ReflectUtil.callMethod(SemSystemProperties, "get", "ril.subinfo", "");
        }
        prop = (retObj == null) ? null : (String) retObj;
        if (prop != null && prop.length() > 0) {
            // The value holds one comma-separated entry per slot index; e.g. "A:5,B:6" with slotId
            // 1 selects "B:6".
            values = prop.split(",");
            if (slotId >= 0 && slotId < values.length && !TextUtils.isEmpty(values[slotId])) {
                propVal = values[slotId];
            }
        }
        if (propVal != null && propVal.length() > 0) {
            // The entry is split on ':' and its second field is parsed, so "B:6" gives 6; a
            // non-numeric field makes Integer.parseInt throw NumberFormatException, which is not
            // caught here.
            retStr = propVal.split(":");
            if (retStr.length > 1 && !TextUtils.isEmpty(retStr[1])) {
                subId = Integer.parseInt(retStr[1]);
            }
        }
        return subId;
    }
}
