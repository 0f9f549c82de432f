/*
 * Rejects a null request or an empty or missing caller package, then applies per-command field
 * checks. It returns a JSON error from Config.makeResult to block the request, or null to let it
 * run.
 */
package com.samsung.accessory.saproviders.saskmsagentproxy;

import android.content.Context;

import com.skms.android.agent.SKMSProxyData;

/**
 * Checks a request before the proxy runs it: returns null when it may run, else the error result.
 */
public class SKMSDataValidator {

    public static String validate(Context context, SKMSProxyData data, String packageName) {
        if (data == null || packageName == null || packageName.isEmpty()) {
            return Config.makeResult(context, "10300000");
        }
        // Commands other than 101, 501 and 502 pass without any field checks.
        switch (data.mCmd) {
            case 101:
                if (data.mServiceId == null || data.mFCId == null) {
                    return Config.makeResult(context, "10300000");
                }
                break;
            case 501:
            case 502:
                // Command 501 needs at least two entries in mTempString; 502 needs at least one.
                if (data.mTempString == null || data.mTempString.length < (data.mCmd == 501 ? 2 : 1)) {
                    return Config.makeResult(context, "10300000");
                }
                break;
            default:
                break;
        }
        return null;
    }
}
