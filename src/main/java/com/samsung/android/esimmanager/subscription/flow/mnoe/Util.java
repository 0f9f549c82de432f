/*
 * Masks a string, optionally leaving its last four characters visible.
 */
package com.samsung.android.esimmanager.subscription.flow.mnoe;

import android.text.TextUtils;

public class Util {
    public static String conceal(final String data, boolean printWithLast4) {
        String concealData = data;

        if((data != null) && !TextUtils.isEmpty(data)) {
            if(printWithLast4 && data.length() > 4) {
                // Null or empty input comes back unchanged. With the flag, "1234567890" gives
                // "xxxxxx7890"; short input or no flag gives "xxxx".
                concealData = new String(new char[data.length() - 4]).replace("\0", "x") +
                        data.substring(data.length() - 4);
            } else {
                concealData = "xxxx";
            }
        }

        return concealData;
    }
}
