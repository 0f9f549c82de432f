/*
 * Answers multi-SIM queries through reflection on two telephony classes loaded by name. A static
 * initializer loads a MultiSimManager class for device-wide queries and a MultiSimTelephonyManager
 * class for per-slot queries. getMethod and invoke call methods on the first class directly, while
 * getTelephonyMethod and invokeTelephony first fetch the slot's instance through getDefault(int)
 * and call the method on that instance. The reflective queries look their method up on every call,
 * and when a class or method is missing or the call raises a reflection exception they return a
 * per-method fallback such as 0, false, null or "". The TYPE_* codes throw, and the manager
 * accessors and sub id methods return null, -1 or an empty array.
 */
package com.samsung.android.app.watchmanager.plugin.sdllibrary.sim;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libinterface.sim.MultiSimManagerInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MultiSimManagerUnderL implements MultiSimManagerInterface {

    @Override
    public int SIMSLOT1(SubscriptionManager subscriptionManager, int defaultValue) {
        return SIMSLOT1();
    }

    @Override
    public int SIMSLOT1() {
        return 0;
    }

    @Override
    public int SIMSLOT2(SubscriptionManager subscriptionManager, int defaultValue) {
        return SIMSLOT2();
    }

    @Override
    public int SIMSLOT2() {
        return 1;
    }

    /**
     * No type codes exist in this implementation; each TYPE_* method throws
     * UnsupportedOperationException, so callers must not request them here.
     */
    @Override
    public int TYPE_DATA() {
        throw new UnsupportedOperationException("TYPE_DATA");
    }

    @Override
    public int TYPE_DEFAULT() {
        throw new UnsupportedOperationException("TYPE_DEFAULT");
    }

    @Override
    public int TYPE_SMS() {
        throw new UnsupportedOperationException("TYPE_SMS");
    }

    @Override
    public int TYPE_VOICE() {
        throw new UnsupportedOperationException("TYPE_VOICE");
    }

    /**
     * Returns null rather than a system service; every overload here that takes a TelephonyManager
     * ignores it, so passing this null back is harmless.
     */
    @Override
    public TelephonyManager getTelephonyManager(Context context) {
        return null;
    }

    @Override
    public SubscriptionManager getSubscriptionManager(Context context) {
        return null;
    }

    /**
     * Looks up getIndexSimProfile(int) on the MultiSimManager class; -1 when the class or method
     * is absent or the call raises a reflection exception.
     */
    @Override
    public int getIndexSimProfile(int simSlot) {
        Method method = getMethod("getIndexSimProfile", int.class);
        if (method != null) {
            return (int) invoke(method, -1, simSlot);
        }
        return -1;
    }

    @Override
    public int getCurrentPhoneType(int slot) {
        // Starting at 0 covers a missing method, and the null check after the call covers a method
        // that returns null.
        Integer ret = 0;
        Method method = getTelephonyMethod("getCurrentPhoneType");
        if (method != null) {
            ret = (Integer) invokeTelephony(method, 0, slot);
        }
        return (ret != null) ? (int) ret : 0;
    }

    /**
     * This overload does no lookup and answers 0, unlike getCurrentPhoneType(int).
     */
    @Override
    public int getCurrentPhoneType(TelephonyManager telephonyManager, int slot) {
        return 0;
    }

    @Override
    public String getLine1Number(int slot) {
        String ret = null;
        Method method = getTelephonyMethod("getLine1Number");
        if (method != null) {
            ret = (String) invokeTelephony(method, null, slot);
        }
        return ret;
    }

    /**
     * Returns null without querying; only the slot-only overload reads the number.
     */
    @Override
    public String getLine1Number(TelephonyManager telephonyManager, int slot) {
        return null;
    }

    @Override
    public boolean isNetworkRoaming(int slot) {
        Boolean ret = false;
        Method method = getTelephonyMethod("isNetworkRoaming");
        if (method != null) {
            ret = (Boolean) invokeTelephony(method, false, slot);
        }
        return (ret != null) ? ret : false;
    }

    @Override
    public boolean isNetworkRoaming(TelephonyManager telephonyManager, int slot) {
        return false;
    }

    @Override
    public int getCallState(int slot) {
        Integer ret = 0;
        Method method = getTelephonyMethod("getCallState");
        if (method != null) {
            ret = (Integer) invokeTelephony(method, 0, slot);
        }
        return (ret != null) ? (int) ret : 0;
    }

    /**
     * Unlike the other TelephonyManager overloads of this kind, this one delegates to the
     * reflective slot query.
     */
    @Override
    public int getCallState(TelephonyManager telephonyManager, int slot) {
        return getCallState(slot);
    }

    @Override
    public int getSimState(TelephonyManager telephonyManager, int slot) {
        Integer ret = 0;
        Method method = getTelephonyMethod("getSimState");
        if (method != null) {
            ret = (Integer) invokeTelephony(method, 0, slot);
        }
        return (ret != null) ? (int) ret : 0;
    }

    @Override
    public String getSimOperator(int slot) {
        String ret = "";
        Method method = getTelephonyMethod("getSimOperator");
        if (method != null) {
            ret = (String) invokeTelephony(method, "", slot);
        }
        return ret;
    }

    /**
     * Same lookup as getSimOperator(int); the SubscriptionManager is ignored, and "" is returned
     * when the method is missing or the call fails.
     */
    @Override
    public String getSimOperator(SubscriptionManager subscriptionManager, int slot) {
        String ret = "";
        Method method = getTelephonyMethod("getSimOperator");
        if (method != null) {
            ret = (String) invokeTelephony(method, "", slot);
        }
        return ret;
    }

    /**
     * Looks up a no-argument getSimSlotCount; 0 stands both for no slots and for an unavailable
     * method.
     */
    @Override
    public int getSimSlotCount() {
        Integer ret = null;
        Method method = getMethod("getSimSlotCount");
        if (method != null) {
            ret = (Integer) invoke(method, 0);
        }
        return (ret != null) ? (int) ret : 0;
    }

    @Override
    public int getDataState(TelephonyManager telephonyManager, int slot) {
        Integer ret = 0;
        Method method = getTelephonyMethod("getDataState");
        if (method != null) {
            ret = (Integer) invokeTelephony(method, 0, slot);
        }
        return (ret != null) ? (int) ret : 0;
    }

    /**
     * No sub id lookup is done here, so null is returned; getPhoneId likewise gives -1 for any
     * argument.
     */
    @Override
    public Object getDefaultSmsSubId() {
        return null;
    }

    @Override
    public int getPhoneId(Object subId) {
        return -1;
    }

    /**
     * Only an actual true from the platform method counts; null, a missing method or a failed call
     * all give false.
     */
    @Override
    public boolean isInsertedSimSlot(int simSlot) {
        Boolean ret = null;
        Method method = getMethod("isInsertedSimSlot", int.class);
        if (method != null) {
            ret = (Boolean) invoke(method, false, simSlot);
        }
        return ret != null && ret;
    }

    @Override
    public boolean isMultiSimSlot(TelephonyManager telephonyManager) {
        Boolean ret = null;
        Method method = getMethod("isMultiSimSlot");
        if (method != null) {
            ret = (Boolean) invoke(method, false);
        }
        return (ret != null) ? ret : false;
    }

    @Override
    public int getSimSlotCount(TelephonyManager telephonyManager) {
        Integer ret = null;
        Method method = getMethod("getSimSlotCount");
        if (method != null) {
            ret = (Integer) invoke(method, 0);
        }
        return (ret != null) ? (int) ret : 0;
    }

    @Override
    public int getInsertedSimNum(SubscriptionManager subscriptionManager) {
        Integer ret = null;
        Method method = getMethod("getInsertedSimNum");
        if (method != null) {
            ret = (Integer) invoke(method, 0);
        }
        return (ret != null) ? (int) ret : 0;
    }

    @Override
    public boolean hasIccCard(TelephonyManager telephonyManager, int slot) {
        Boolean ret = false;
        Method method = getTelephonyMethod("hasIccCard");
        if (method != null) {
            ret = (Boolean) invokeTelephony(method, false, slot);
        }
        return (ret != null) ? ret : false;
    }

    @Override
    public String getSubscriberId(TelephonyManager telephonyManager, int slot) {
        String ret = null;
        Method method = getTelephonyMethod("getSubscriberId");
        if (method != null) {
            ret = (String) invokeTelephony(method, null, slot);
        }
        return ret;
    }

    /**
     * invokeTelephony takes the slot once to select the instance and then the three method
     * arguments, so slot appears twice: name "x", slot 1 and default "d" call
     * getDefault(1).getTelephonyProperty("x", 1, "d"). A null result from that method is returned
     * as null, not as defaultValue.
     */
    @Override
    public String getTelephonyProperty(String name, int slot, String defaultValue) {
        String ret = defaultValue;
        Method method = getTelephonyMethod("getTelephonyProperty", String.class, int.class, String.class);
        if (method != null) {
            ret = (String) invokeTelephony(method, defaultValue, slot, name, slot, defaultValue);
        }
        return ret;
    }

    /**
     * An empty array rather than null, so callers can iterate the result without a null check.
     */
    @Override
    public int[] getSubscriptionId(SubscriptionManager subscriptionManager, int slot) {
        return new int[0];
    }

    /**
     * Null when the static initializer could not load the class; getMethod then returns null for
     * every name.
     */
    private static Class<?> sMultiSimManagerClass = null;

    /**
     * Null on load failure, which makes getTelephonyMethod return null and every per-slot query
     * fall back to its default.
     */
    private static Class<?> sMultiSimTelephonyManagerClass = null;

    static {
        // Both loads share one try: if the first class is missing the second is never attempted
        // and both stay null; if only the second is missing, the device-wide queries still work.
        try {
            sMultiSimManagerClass = Class.forName("com.android.internal.telephony.MultiSimManager");
            sMultiSimTelephonyManagerClass = Class.forName("android.telephony.MultiSimTelephonyManager");
        } catch (ClassNotFoundException ex) {
            Log.d("GM/MultiSimManager", "MultiSimManager init failed");
        }
    }

    /**
     * Returns null when the class is not loaded or no public method with this name and these
     * parameter types exists.
     * Callers pass no types for no-argument methods.
     */
    private static Method getMethod(String methodName, Class<?>... types) {
        if (sMultiSimManagerClass == null) {
            return null;
        }
        try {
            return sMultiSimManagerClass.getMethod(methodName, types);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * For a static method, Method.invoke ignores the receiver, so the Class object passed here has
     * no effect on such calls. A reflection exception yields defaultValue; otherwise the result is
     * returned as is, including null.
     */
    private static Object invoke(Method method, Object defaultValue, Object... args) {
        try {
            return method.invoke(sMultiSimManagerClass, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            return defaultValue;
        }
    }

    /**
     * Same lookup as getMethod but on the per-slot class; invokeTelephony also uses it to find
     * getDefault(int).
     */
    private static Method getTelephonyMethod(String methodName, Class<?>... types) {
        if (sMultiSimTelephonyManagerClass == null) {
            return null;
        }
        try {
            return sMultiSimTelephonyManagerClass.getMethod(methodName, types);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    // Calls the method on the per-slot MultiSimTelephonyManager instance
    private static Object invokeTelephony(Method method, Object defaultValue, int slot, Object... args) {
        try {

            // getDefault(int) is looked up again on every call and invoked with the slot to get
            // that slot's instance; a missing getDefault or a null instance falls through to
            // defaultValue.
            Method getDefault = getTelephonyMethod("getDefault", int.class);
            if (getDefault != null) {
                Object obj = getDefault.invoke(sMultiSimTelephonyManagerClass, slot);
                if (obj != null) {
                    // args holds only the target method's own parameters, since the slot was used
                    // just to pick the instance; getLine1Number, for example, passes none.
                    return method.invoke(obj, args);
                }
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Reflection exceptions from either getDefault or the target method end here.
            return defaultValue;
        }

        return defaultValue;
    }
}
