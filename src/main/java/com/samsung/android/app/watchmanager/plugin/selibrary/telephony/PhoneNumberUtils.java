/*
 * Supplies phone-number match lengths: a caller-ID matching digit count read from the CSC feature
 * store, and a contact match length from a reflective platform call.
 */
package com.samsung.android.app.watchmanager.plugin.selibrary.telephony;

import android.content.Context;

import com.samsung.android.app.watchmanager.plugin.libinterface.telephony.PhoneNumberUtilsInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil;
import com.samsung.android.feature.SemCscFeature;

public class PhoneNumberUtils implements PhoneNumberUtilsInterface {
    public static final String TAG_CSCFEATURE_RIL_CALLERIDMATCHINGDIGIT = "CscFeature_RIL_CallerIdMatchingDigit";
    static final int MIN_MATCH = 7;

    @Override
    public int getMinMatch() {
        SemCscFeature cscFeature = SemCscFeature.getInstance();
        // The feature is read once for the test and again for the value; a value of -1 falls back
        // to MIN_MATCH, so the result is then 7.
        return cscFeature.getInt(TAG_CSCFEATURE_RIL_CALLERIDMATCHINGDIGIT) == -1 ? MIN_MATCH : cscFeature.getInt(TAG_CSCFEATURE_RIL_CALLERIDMATCHINGDIGIT);
    }

    @Override
    public int getLTNContactsMatchLength(Context context) {
        Object retObj = ReflectUtil.callMethod(android.telephony.PhoneNumberUtils.class, "getLTNContactsMatchLength", context);
        // A null reflective result gives a match length of 0.
        return (null != retObj) ? (int) retObj : 0;
    }
}
