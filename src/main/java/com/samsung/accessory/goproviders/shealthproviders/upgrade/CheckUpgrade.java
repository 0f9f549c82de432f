/*
 * Maps an update-check result code to itself when it is "0", "1" or "2", logging what each means,
 * and to "4" for any other code.
 */
package com.samsung.accessory.goproviders.shealthproviders.upgrade;

import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;

public class CheckUpgrade implements IUpgradeManager {
    private static final String TAG = "SHealth_Provider - " + CheckUpgrade.class.getSimpleName();

    @Override
    public String getResultUpdateCheck(String resultCode) {
        // Default for codes outside the switch; for example, "3" or "" returns "4". A null code
        // throws NullPointerException from the string switch.
        String ret = "4";
        switch (resultCode) {
            case "0":
                WLOG.i(TAG, "There is no application of the Application ID.");
                ret = "0";
                break;
            case "1":
                WLOG.i(TAG, "There is the application but it is not updatable.");
                ret = "1";
                break;
            case "2":
                WLOG.i(TAG, "There is updates of the application. You can update it!");
                ret = "2";
                break;
            default:
                WLOG.i(TAG, "Undefined response value");
                break;
        }
        return ret;
    }
}
