/*
 * Chooses which app-name string resource to show and caches the chosen id in a static field, so
 * the region check runs once per process. The Japanese name is used on Samsung devices newer than
 * Android M with a Japanese sales code, or when a ready SIM reports Japan as its country.
 */
package com.samsung.accessory.goproviders.shealthproviders.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.util.Arrays;
import java.util.List;

public class BrandNameUtils {


    private final static List<String> JAPANESE_SALES_CODES = Arrays.asList("DCM", "KDI", "SBM", "XJP");
    /**
     * -1 marks that no name has been chosen yet.
     */
    private static int sAppNameStringId = -1;

    private BrandNameUtils() {
    }

    public static String getAppName() {
        // Later calls reuse the cached id, so a SIM inserted afterwards does not change the name.
        if (sAppNameStringId != -1) {
            return ShealthProvidersApplication.getAppContext().getString(sAppNameStringId);
        }
        if (isJapaneseRequired()) {
            sAppNameStringId = R.string.actionbar_title_shealth;
        } else {
            sAppNameStringId = R.string.samsung_health_app_name;
        }
        return ShealthProvidersApplication.getAppContext().getString(sAppNameStringId);
    }

    public static boolean isJapaneseRequired() {
        boolean result = false;
        // The sales code is uppercased before matching, so "dcm" matches "DCM". The SDK level must
        // be strictly above M.
        if (isSamsungDevice() && JAPANESE_SALES_CODES.contains(CommonUtils.getSalesCode().toUpperCase()) && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            result = true;
        } else {
            // find with sim card info
            TelephonyManager telMgr = (TelephonyManager) ShealthProvidersApplication.getAppContext().
                    getSystemService(Context.TELEPHONY_SERVICE);
            // The SIM is consulted only when the device check fails and the SIM is ready. Two- and
            // three-letter country forms are both accepted, case-insensitively.
            if (null != telMgr && TelephonyManager.SIM_STATE_READY == telMgr.getSimState()) {
                String countryCode = telMgr.getSimCountryIso();
                if ("JP".equalsIgnoreCase(countryCode) || "JPN".equalsIgnoreCase(countryCode)) {
                    result = true;
                }
            }
        }

        return result;
    }

    public static boolean isSamsungDevice() {
        String manufacturer = Build.MANUFACTURER;
        // A null manufacturer counts as not Samsung. The match is a case-insensitive substring
        // test.
        return manufacturer != null ? manufacturer.toLowerCase().contains("samsung") : false;

    }
}
