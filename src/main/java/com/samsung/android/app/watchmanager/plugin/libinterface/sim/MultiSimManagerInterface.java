/*
 * Abstracts telephony queries across SIM slots so callers can ask about one slot at a time. Slot
 * numbers and subscription types come from methods rather than constants. Several queries come in
 * two forms: one takes only a phoneId, and the other also takes a TelephonyManager or
 * SubscriptionManager. Callers first obtain those managers from a Context through
 * getTelephonyManager or getSubscriptionManager and then pass them along with a slot index.
 */
package com.samsung.android.app.watchmanager.plugin.libinterface.sim;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

public interface MultiSimManagerInterface{

    public TelephonyManager getTelephonyManager(Context context);

    public SubscriptionManager getSubscriptionManager(Context context);

    public int SIMSLOT1();

    public int SIMSLOT2();

    /**
     * Returns an array for a single subId rather than one value, so callers must handle zero or
     * several entries.
     */
    public int[] getSubscriptionId(SubscriptionManager subMgr, int subId);

    public int SIMSLOT1(SubscriptionManager subMgr, int subId);

    public int SIMSLOT2(SubscriptionManager subMgr, int subId);

    public int TYPE_VOICE();

    public int TYPE_SMS();

    public int TYPE_DATA();

    public int TYPE_DEFAULT();

    /**
     * Takes an untyped Object, so the caller must pass the multi-SIM info type the implementation
     * expects.
     */
    public int getPhoneId(Object multiSimInfoObj);

    public String getSimOperator(int phoneId);

    public String getSimOperator(SubscriptionManager subMgr, int subId);

    public int getSimState(TelephonyManager telMgr, int phoneId);

    public boolean isNetworkRoaming(int phoneId);

    public String getLine1Number(int phoneId);

    public String getSubscriberId(TelephonyManager telMgr, int phoneId);

    public int getSimSlotCount();

    public int getSimSlotCount(TelephonyManager telMgr);

    public int getInsertedSimNum(SubscriptionManager mgr);

    public int getIndexSimProfile(int phoneId);

    public boolean isMultiSimSlot(TelephonyManager telMgr);

    /**
     * Returns Object rather than int, so callers must cast the result to the type the
     * implementation supplies.
     */
    public Object getDefaultSmsSubId();

    public boolean isInsertedSimSlot(int phoneId);

    public int getCurrentPhoneType(int phoneId);

    public int getCurrentPhoneType(TelephonyManager telMgr, int phoneId);

    public boolean isNetworkRoaming(TelephonyManager telMgr, int phoneId);

    public String getLine1Number(TelephonyManager telMgr, int phoneId);

    public int getDataState(TelephonyManager telMgr, int phoneId);

    public int getCallState(TelephonyManager telMgr, int phoneId);

    public int getCallState(int phoneId);

    public boolean hasIccCard(TelephonyManager telMgr, int phoneId);

    public String getTelephonyProperty(String property, int index, String defaultVal);


}
