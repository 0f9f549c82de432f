/*
 * Reaches two static helpers on the platform phone-number utility class by reflection and returns
 * their integer results.
 */
package com.samsung.android.app.watchmanager.plugin.sdllibrary.telephony;

import android.content.Context;

import com.samsung.android.app.watchmanager.plugin.libinterface.telephony.PhoneNumberUtilsInterface;
import com.samsung.android.app.watchmanager.plugin.sdllibrary.reflectwrapper.ReflectUtil;

public class PhoneNumberUtils implements PhoneNumberUtilsInterface {

    @Override
    public int getMinMatch() {
        return (int) ReflectUtil.callMethod(android.telephony.PhoneNumberUtils.class, "getMinMatch");
    }

    @Override
    public int getLTNContactsMatchLength(Context context) {
        Object retObj = ReflectUtil.callMethod(android.telephony.PhoneNumberUtils.class, "getLTNContactsMatchLength", new Object[] {context});
        // A null reflective result becomes a match length of 0 instead of being unboxed.
        return (retObj != null ? (Integer) retObj : 0);
    }
}
