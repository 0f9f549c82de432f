/*
 * Caches one GearInfo for the process, built from the saved device-info preferences and a country
 * lookup on the sale code. Both methods are synchronized on the class, so a rebuild and a clear
 * never overlap.
 */
package com.samsung.android.gearoplugin.service.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.samsung.android.gearoplugin.service.GearPayPluginService;

import java.io.IOException;

public class GearInfoProvider {
    private static final String TAG = "GearInfoProvider";

    private static GearInfo sGearInfo;

    public static synchronized void clearGearInfo() {
        sGearInfo = null;
    }

    public static synchronized GearInfo getGearInfo(Context context) {
        // The cache is reused only once it has a country code; until then every call rebuilds it
        // and retries the lookup, e.g. when the sale code was empty or the lookup failed.
        if (sGearInfo != null && !TextUtils.isEmpty(sGearInfo.getCountryCode())) {
            return sGearInfo;
        }

        sGearInfo = new GearInfo();
        // Missing keys read as empty strings.
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);
        sGearInfo.setModel(pref.getString("MODEL",""));
        sGearInfo.setSaleCode(pref.getString("SALES_CODE", ""));
        sGearInfo.setModelName(pref.getString("MODEL_NAME",""));
        sGearInfo.setSoftwareVersion(pref.getString("SOFTWARE_VERSION", ""));

        String csc = sGearInfo.getSaleCode();
        if (!TextUtils.isEmpty(csc)) {
            try {
                GearPayPluginService.CountryInfo countryInfo = GearPayPluginService.buildCscIsoMap(context, csc);
                sGearInfo.setCountryCode(countryInfo.ISO);
                sGearInfo.setMcc(countryInfo.MCC);
                sGearInfo.setMnc(countryInfo.MNC);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sGearInfo;
    }

}
