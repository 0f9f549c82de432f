/*
 * Decides whether a carrier's USSD reply confirms the requested setting. USSD_RESPONCE_MAP lists
 * the accepted reply texts for each carrier name, and isExistKey lets callers check that a carrier
 * is covered before parsing. parseUSSD drops null replies and otherwise goes through
 * displayUSSDInfo to resultCallForwardingResponse. That method returns "activate success" when the
 * reply equals one of the carrier's texts, ignoring case, and null otherwise.
 */
package com.samsung.android.hostmanager.callforward;

import android.content.Context;

import com.samsung.android.hostmanager.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class PrimaryUSSDResponceParserUtils {
    private static final String LOG_TAG = "HM_PrimaryUSSDResponceParserUtils";
    /**
     * Double-brace initialisation builds an anonymous HashMap subclass. Keys are matched exactly
     * and case-sensitively, so "singtel" would not find the SingTel entry. Repeating the same text
     * inside one array, as for StarHub, does not change the result.
     */
    private static final Map<String, String[]> USSD_RESPONCE_MAP = new HashMap<String, String[]>() {
        {
            put("SingTel", new String[] { "YOU HAVE SELECTED THIS AS YOUR PREFERRED SIM CARD TO RECEIVE SMS/MMS/CALLS." });
            put("StarHub", new String[] { "PRIORITY: 1.", "PRIORITY: 1."});
            put("M1", new String[] { "SET AS PHONE:1", "SET AS PHONE:1."});
            put("Maxis", new String[] { "Handset activated successfully.", "Handset is already active."});
        }
    };

    private PrimaryUSSDResponceParserUtils() {
    };

    /**
     * This is a plain containsKey on the HashMap, so a null carrier name returns false rather than
     * throwing.
     */
    public static boolean isExistKey(String carrierName	) {
        return USSD_RESPONCE_MAP.containsKey(carrierName);
    }

    public static CharSequence parseUSSD(Context context, String receiveUssd, String carrierName) {
        CharSequence message = null;
        Log.d(LOG_TAG,
            "MMI code information - receivedUssd : [" + receiveUssd + "], carrier [" + carrierName + "]");
        if (receiveUssd != null) {
            message = displayUSSDInfo(receiveUssd, context, carrierName);
            if (message == null)
            {
                Log.d(LOG_TAG, "MMI result message: " + message );
            }
        }
        return message;
    }


    /**
     * The result must not be null when the carrier is in the map, because equalsIgnoreCase is
     * called on it. parseUSSD guarantees this, but direct callers must check themselves.
     */
    public static CharSequence displayUSSDInfo(String result, Context context, String carrierName) {
        Log.d(LOG_TAG, "displayUSSDInfo starts");
        CharSequence userMessage = null;
        userMessage = resultCallForwardingResponse(result, context, carrierName);
        Log.d(LOG_TAG, "displayUSSDInfo ends [" + userMessage + "]");
        return userMessage;
    }

    private static CharSequence resultCallForwardingResponse(String result, Context context, String carrierName) {
        Log.d(LOG_TAG, "resultCallForwardingResponse starts");
        CharSequence userMessage = null;
        // An unknown or null carrier gives a null array, and the method returns null without
        // comparing anything.
        String[] possibleResponces = USSD_RESPONCE_MAP.get(carrierName);
        if (possibleResponces != null) {
            for (String responce : possibleResponces) {
                // The comparison is on the whole reply, ignoring case. For StarHub, "priority: 1."
                // matches, but "PRIORITY: 1" without the dot does not.
                if (result.equalsIgnoreCase(responce)) {
                    userMessage = "activate success";
                    break;
                }
            }
        } else {
            Log.d(LOG_TAG, "possibleResponces not exist");
        }
        Log.d(LOG_TAG, "resultCallForwardingResponse ends [" + userMessage + "]");
        return userMessage;
    }
}
