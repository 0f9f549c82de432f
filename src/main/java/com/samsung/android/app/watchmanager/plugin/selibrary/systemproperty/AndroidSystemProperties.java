/*
 * Reads system properties through the vendor SemSystemProperties class, which is looked up by name
 * and invoked reflectively on every call, and reports voice capability from TelephonyManager. If
 * the class is missing or the call gives null, the string getters return "" and getInt returns -1.
 */
package com.samsung.android.app.watchmanager.plugin.selibrary.systemproperty;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.samsung.android.app.watchmanager.plugin.libinterface.systemproperty.AndroidSystemInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil;

public class AndroidSystemProperties implements AndroidSystemInterface {

    @Override
    public String get(String property) {
        Object retObj = null;
        Class SemSystemProperties = ReflectUtil.getClass("android.os.SemSystemProperties");
        if (SemSystemProperties != null) {
            retObj = ReflectUtil.callMethod(SemSystemProperties, "get", property);
        }
        // A null result becomes "", so callers cannot tell a missing class or failed call from a
        // property that is empty.
        return (null == retObj) ? "" : (String) retObj;
    }

    @Override
    public String get(String property, String value) {
        Object retObj = null;
        Class SemSystemProperties = ReflectUtil.getClass("android.os.SemSystemProperties");
        if (SemSystemProperties != null) {
            retObj = ReflectUtil.callMethod(SemSystemProperties, "get", property, value);
        }
        // The default is passed to the property call, but if the call itself gives null the result
        // is "" rather than that default.
        return (null == retObj) ? "" : (String) retObj;
    }

    @Override
    public int getInt(String property, int defValue) {
        Object retObj = null;
        Class SemSystemProperties = ReflectUtil.getClass("android.os.SemSystemProperties");
        if (SemSystemProperties != null) {
            retObj = ReflectUtil.callMethod(SemSystemProperties, "getInt", property, defValue);
        }
        // Here the fallback is -1, not defValue, so with defValue 0 a missing class still yields
        // -1.
        return (null == retObj) ? -1 : (int) retObj;
    }

    @Override
    public boolean isVoiceCapable(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.isVoiceCapable();
    }
}
