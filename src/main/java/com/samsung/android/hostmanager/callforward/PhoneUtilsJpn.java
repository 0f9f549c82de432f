/*
 * Turns a received USSD string into a short call-forwarding status text. parseUSSD logs the input
 * and passes any non-null string to displayUSSDInfo. displayUSSDInfo accepts it only if the whole
 * string fits sPatternResponseUSSD, ends in "#" and starts with "120".
 * resultCallForwardingResponse then maps a few exact strings to a status. Every other input yields
 * null.
 */
package com.samsung.android.hostmanager.callforward;

import android.content.Context;

import com.samsung.android.hostmanager.utils.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtilsJpn {
    private static final String LOG_TAG = "HM_PhoneUtilsJpn";
    private static final String CF_USSD_CODE  = "120";

    private PhoneUtilsJpn() {
    };

    public static CharSequence parseUSSD(Context context, String receiveUssd) {
        CharSequence message = null;
        Log.d(LOG_TAG,
            "MMI code information - receivedUssd : "
                + receiveUssd);
        if (receiveUssd != null) {
            message = displayUSSDInfo(receiveUssd, context);
            if (message == null)
            {
                Log.d(LOG_TAG, "MMI result message: " + message );
            }
        }
        return message;
    }


    public static CharSequence displayUSSDInfo(CharSequence result, Context context) {
        CharSequence userMessage = null;

        Matcher m = sPatternResponseUSSD.matcher(result);
        if (m.matches() && result.toString().endsWith("#")) { // Response to call forward
            // The pattern requires at least two digits plus "#", so the string has at least three
            // characters and subSequence(0, 3) cannot go out of range.
            if (result.subSequence(0, 3).equals(CF_USSD_CODE)) {
                userMessage = resultCallForwardingResponse(result, context);
            }
        }
        return userMessage;
    }

    private static CharSequence resultCallForwardingResponse(CharSequence result, Context context) {
        CharSequence userMessage = null;
        // Only whole-string matches count. "120*1*7*1#" gives "activate success", "120*1*6*0#"
        // gives "deactivate success", and "120*1*5*0#" falls through to null.
        if (result.equals("120*1*7*1#") || result.equals("120*1*7*3#")) {
            userMessage = "activate success";
        } else if (result.equals("120*1*6*0#") || result.equals("120*1*6*2#") || result.equals("120*1*4*0#") || result.equals("120*1*4*2#")) {
            userMessage = "deactivate success";
        }
        return userMessage;
    }

    /**
     * Matches two or three leading digits, then up to seven "*"-separated fields that contain
     * neither "*" nor "#", then a final "#". Callers use matches(), so the pattern must cover the
     * entire input.
     */
    static Pattern sPatternResponseUSSD=Pattern.compile(
        "((\\d{2,3})(\\*([^*#]*)(\\*([^*#]*)(\\*([^*#]*)(\\*([^*#]*)(\\*([^*#]*)(\\*([^*#]*)(\\*([^*#]*))?)?)?)?)?)?)?#)");

}
