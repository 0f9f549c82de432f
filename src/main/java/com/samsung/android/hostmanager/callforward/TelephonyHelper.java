/*
 * Normalises and compares phone numbers with libphonenumber. Both methods take the default region
 * from the upper-cased network country ISO reported by TelephonyManager. normalizeNumber reduces a
 * number to its national significant number, adding a leading "0" in KR, and remembers changed
 * results in a shared static LRU cache. compare parses both numbers and treats exact, NSN and
 * short-NSN matches as equal.
 */
package com.samsung.android.hostmanager.callforward;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.LruCache;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.MatchType;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

public class TelephonyHelper {
    private TelephonyHelper() {
    }
    private static final int NORMALIZED_NUMBERS_CACHE_SIZE = 10;
    /**
     * The cache is shared by every caller, holds at most ten entries and evicts the least recently
     * used one. It is keyed by the raw input string, and LruCache rejects a null key, so number
     * must not be null.
     */
    private static final LruCache<String, String> sNormalizedCache = new LruCache<String, String>(NORMALIZED_NUMBERS_CACHE_SIZE);

    public static String normalizeNumber(Context context, String number) {
        String ret = sNormalizedCache.get(number);
        if (ret == null) {
            ret = number;
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The network ISO code is lowercase, such as "kr", and is upper-cased to form the
            // region code. With no network country, numbers written without "+country" fail to
            // parse and are returned unchanged.
            String userCountry = telMgr.getNetworkCountryIso().toUpperCase();

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                PhoneNumber nph = phoneUtil.parse(ret, userCountry);
                // With region KR, "+82 10-1234-5678" has the NSN "1012345678" and becomes
                // "01012345678". Elsewhere, "+1 650-253-0000" becomes "6502530000".
                if ("KR".equalsIgnoreCase(userCountry)) {
                    ret = "0" + phoneUtil.getNationalSignificantNumber(nph);
                } else {
                    ret = phoneUtil.getNationalSignificantNumber(nph);
                }
            } catch (NumberParseException e) {
            }
            // Only results that differ from the input are cached. Unparseable or
            // already-normalised numbers are therefore parsed again on every call.
            if (!ret.equals(number)) {
                sNormalizedCache.put(number, ret);
            }
        }
        return ret;
    }

    public static boolean compare(Context context, String phone1, String phone2) {
        boolean res = false;
        System.out.println("compare: [" + phone1 + "] and [" + phone2 + "]");
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String userCountry = telMgr.getNetworkCountryIso().toUpperCase();

            PhoneNumber n1 = phoneUtil.parse(phone1, userCountry);
            PhoneNumber n2 = phoneUtil.parse(phone2, userCountry);
            MatchType matchType = phoneUtil.isNumberMatch(n1, n2);
            System.out.println("comparing has result [" + matchType + "]");
            // NO_MATCH and NOT_A_NUMBER fall to default and give false. A parse failure of either
            // number also leaves res false.
            switch (matchType) {
            case NSN_MATCH: // not required country code
            case EXACT_MATCH: // country code is equal
            case SHORT_NSN_MATCH:
                res = true;
                break;
            default:
                res = false;
            }
        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }
        return res;
    }
}
