/*
 * Answers multi-SIM queries mostly by delegating to static per-slot methods of
 * com.samsung.android.telephony.MultiSimManager. The overloads that take a TelephonyManager or
 * SubscriptionManager ignore that argument, and most of them route to the same static query as the
 * slot-only form. Slot indexes and TYPE_* codes are fixed constants here, while
 * MultiSimManagerUnderL throws for the TYPE_* codes. Only getDefaultSmsSubId and getPhoneId use
 * reflection, choosing an int or long sub id by API level.
 */
package com.samsung.android.app.watchmanager.plugin.sdllibrary.sim;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.samsung.android.app.watchmanager.plugin.libinterface.sim.MultiSimManagerInterface;
import com.samsung.android.app.watchmanager.plugin.sdllibrary.reflectwrapper.ReflectUtil;

public class MultiSimManager implements MultiSimManagerInterface {

    /**
     * The manager and default value are unused; slot 1 maps to index 0.
     */
    @Override
    public int SIMSLOT1(SubscriptionManager subscriptionManager, int defaultValue) {
        return SIMSLOT1();
    }

    @Override
    public int SIMSLOT1() {
        return 0;
    }

    /**
     * Both arguments are ignored and index 1 is returned, as in SIMSLOT2().
     */
    @Override
    public int SIMSLOT2(SubscriptionManager subscriptionManager, int defaultValue) {
        return SIMSLOT2();
    }

    @Override
    public int SIMSLOT2() {
        return 1;
    }

    /**
     * Fixed codes: default 0, voice 1, SMS 2, data 3.
     */
    @Override
    public int TYPE_DATA() {
        return 3;
    }

    @Override
    public int TYPE_DEFAULT() {
        return 0;
    }

    @Override
    public int TYPE_SMS() {
        return 2;
    }

    @Override
    public int TYPE_VOICE() {
        return 1;
    }

    @Override
    public TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * SubscriptionManager.from exists only from API 22 (LOLLIPOP_MR1), so earlier releases get
     * null and callers must check before use.
     */
    @Override
    public SubscriptionManager getSubscriptionManager(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return SubscriptionManager.from(context);
        } else {
            return null;
        }
    }

    /**
     * No profile index is looked up here; -1 comes back for every slot.
     */
    @Override
    public int getIndexSimProfile(int simSlot) {
        return -1;
    }

    @Override
    public int getCurrentPhoneType(int slot) {
        return com.samsung.android.telephony.MultiSimManager.getCurrentPhoneType(slot);
    }

    /**
     * The TelephonyManager argument is ignored; the result comes from the static per-slot query.
     */
    @Override
    public int getCurrentPhoneType(TelephonyManager telephonyManager, int slot) {
        return com.samsung.android.telephony.MultiSimManager.getCurrentPhoneType(slot);
    }

    @Override
    public String getLine1Number(int slot) {
        return com.samsung.android.telephony.MultiSimManager.getLine1Number(slot);
    }

    @Override
    public String getLine1Number(TelephonyManager telephonyManager, int slot) {
        return getLine1Number(slot);
    }

    @Override
    public boolean isNetworkRoaming(int slot) {
        return com.samsung.android.telephony.MultiSimManager.isNetworkRoaming(slot);
    }

    @Override
    public boolean isNetworkRoaming(TelephonyManager telephonyManager, int slot) {
        return isNetworkRoaming(slot);
    }

    @Override
    public int getCallState(int slot) {
        return com.samsung.android.telephony.MultiSimManager.getCallState(slot);
    }

    @Override
    public int getCallState(TelephonyManager telephonyManager, int slot) {
        return getCallState(slot);
    }

    @Override
    public int getSimState(TelephonyManager telephonyManager, int slot) {
        return com.samsung.android.telephony.MultiSimManager.getSimState(slot);
    }

    @Override
    public String getSimOperator(int slot) {
        return com.samsung.android.telephony.MultiSimManager.getSimOperator(slot);
    }

    /**
     * Unlike getSimOperator(int), this overload returns null without querying, so the answer
     * depends on which form a caller uses.
     */
    @Override
    public String getSimOperator(SubscriptionManager subscriptionManager, int slot) {
        return null;
    }

    @Override
    public int getSimSlotCount() {
        return com.samsung.android.telephony.MultiSimManager.getSimSlotCount();
    }

    @Override
    public int getDataState(TelephonyManager telephonyManager, int slot) {
        return com.samsung.android.telephony.MultiSimManager.getDataState(slot);
    }

    @Override
    public Object getDefaultSmsSubId() {
        // The sub id is an int from API 22 on and a long before
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // A null result from ReflectUtil becomes -1; otherwise the value is unboxed as an int
            // and returned boxed as an Integer.
            Object ret = ReflectUtil.callMethod(SubscriptionManager.class, "getDefaultSmsSubId", new Object[0]);
            return (ret == null) ? -1 : (int) ret;
        } else {
            Object ret = ReflectUtil.callMethod(SubscriptionManager.class, "getDefaultSmsSubId", new Object[0]);
            // The fallback is -1L so the returned Object stays a Long, matching the long sub id of
            // this API level.
            return (ret == null) ? -1L : (long) ret;
        }
    }

    /**
     * subId must match the parameter type picked for this API level, an Integer on API 22 and
     * later or a Long before, which is the type getDefaultSmsSubId returns. A null reflection
     * result leaves -1.
     */
    @Override
    public int getPhoneId(Object subId) {
        int ret = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            final Object object = ReflectUtil.callMethod("android.telephony.SubscriptionManager", "getPhoneId", int.class, new Object[]{subId});
            ret = (object != null) ? (int) object : ret;
        } else {
            final Object object = ReflectUtil.callMethod("android.telephony.SubscriptionManager", "getPhoneId", long.class, new Object[]{subId});
            // The result is unboxed as an int in both branches; only the declared parameter type
            // differs.
            ret = (object != null) ? (int) object : ret;
        }
        return ret;
    }

    /**
     * No inserted-slot check is made here; every slot reports false.
     */
    @Override
    public boolean isInsertedSimSlot(int simSlot) {
        return false;
    }

    /**
     * True only when the static query reports two or more slots; the TelephonyManager is unused.
     */
    @Override
    public boolean isMultiSimSlot(TelephonyManager telephonyManager) {
        return com.samsung.android.telephony.MultiSimManager.getSimSlotCount() > 1;
    }

    @Override
    public int getSimSlotCount(TelephonyManager telephonyManager) {
        return com.samsung.android.telephony.MultiSimManager.getSimSlotCount();
    }

    /**
     * The SubscriptionManager is unused; the count comes from the static inserted-SIM query.
     */
    @Override
    public int getInsertedSimNum(SubscriptionManager subscriptionManager) {
        return com.samsung.android.telephony.MultiSimManager.getInsertedSimCount();
    }

    @Override
    public boolean hasIccCard(TelephonyManager telephonyManager, int slot) {
        return com.samsung.android.telephony.MultiSimManager.hasIccCard(slot);
    }

    @Override
    public String getSubscriberId(TelephonyManager telephonyManager, int slot) {
        return com.samsung.android.telephony.MultiSimManager.getSubscriberId(slot);
    }

    @Override
    public String getTelephonyProperty(String name, int slot, String defaultValue) {
        return com.samsung.android.telephony.MultiSimManager.getTelephonyProperty(name, slot, defaultValue);
    }

    /**
     * Returns the array of subscription ids for the slot from the static query; the manager
     * argument is unused.
     */
    @Override
    public int[] getSubscriptionId(SubscriptionManager subscriptionManager, int slot) {
        return com.samsung.android.telephony.MultiSimManager.getSubscriptionId(slot);
    }

}
