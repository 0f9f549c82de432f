package com.samsung.android.gearoplugin.service.Util;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.service.galaxyapps.AppStoreVersionManager;
import com.samsung.android.gearoplugin.service.galaxyapps.AppType;

/*
 * this class provides the string to be used in GearPay.
 * if some parts of strings are for Korea, we must define string by using wording dependency.
 * otherwise, we must define it as fixed string. 
 */
public class GearPayStringProvider {

    /*
     * this method returns open button string.
     * for KOREA, open Samsung Pay or open {k app name} string.
     * for others, open Samsung Pay string.
     */
    public static String getCardOpenButtonString(Context context) {
        // Korean watches prefer the full app, then the mini app, and otherwise use the generic
        // open string that every other region gets.
        boolean isKoreanGear = GearInfoProvider.getGearInfo(context).isKoreaGear();

        if(isKoreanGear){
            // Both app versions are refreshed up front, even if the full app alone settles the
            // result.
            AppStoreVersionManager.AppInfo fullAppInfo = AppStoreVersionManager.getInstance().refreshAppVersion(AppType.MP_FULL);
            AppStoreVersionManager.AppInfo miniAppInfo = AppStoreVersionManager.getInstance().refreshAppVersion(AppType.MP_MINI);

            // The full and mini branches both pass the chosen app name to this string as its
            // format argument.
            String string_full = context.getString(R.string.samsungpay_card_open_samsung_pay_kr);

            // A version code above zero counts as installed. The full app's name comes from a
            // resource, not from its AppInfo.
            if (fullAppInfo != null && fullAppInfo.getVersionCode() > 0) {
                String appName = context.getString(R.string.common_samsungpay);
                if (appName != null && !TextUtils.isEmpty(appName)) {
                    return String.format(string_full, appName);
                }
            }
            // Reached only when the full app is absent or its name is empty. The mini app supplies
            // its own name.
            if (miniAppInfo != null && miniAppInfo.getVersionCode() > 0) {
                String appName = miniAppInfo.getAppName();
                if (appName != null && !TextUtils.isEmpty(appName)) {
                    return String.format(string_full, appName);
                }
            }
        }

        return context.getString(R.string.samsungpay_card_open_samsung_pay);
    }

    /*
     * this method returns installing toast string formatted with the app name.
     */
    public static String getInstallingToastString(Context context) {
        // The name comes from getAppNameString, not from the full/mini choice used by the other
        // methods.
        String string = context.getString(R.string.installing_samsung_pay_kr);
        return String.format(string, getAppNameString(context));
    }

    /*
     * this method returns app name string.
     */
    public static String getAppNameString(Context context) {
        return context.getString(R.string.samsung_pay_app_name);
    }

    /**
     * Same order as getCardOpenButtonString, but returns the bare name. Without a Korean watch or
     * an installed app, the result is common_samsungpay.
     */
    public static String getAppPackageNameString(Context context) {
        String app_name = null;
        boolean isKoreanGear = GearInfoProvider.getGearInfo(context).isKoreaGear();
        if(isKoreanGear) {
            AppStoreVersionManager.AppInfo fullAppInfo = AppStoreVersionManager.getInstance().refreshAppVersion(AppType.MP_FULL);
            AppStoreVersionManager.AppInfo miniAppInfo = AppStoreVersionManager.getInstance().refreshAppVersion(AppType.MP_MINI);

            String strId_full = context.getString(R.string.samsungpay_card_open_samsung_pay_kr);
            if (fullAppInfo != null && fullAppInfo.getVersionCode() > 0) {
                app_name = context.getString(R.string.common_samsungpay);
                if (app_name != null && !TextUtils.isEmpty(app_name)) {
                    return app_name;
                }
            }
            if (miniAppInfo != null && miniAppInfo.getVersionCode() > 0) {
                app_name = miniAppInfo.getAppName();
                if (app_name != null && !TextUtils.isEmpty(app_name)) {
                    return app_name;
                }
            }
        }
        app_name = context.getString(R.string.common_samsungpay);
        return app_name;
    }
}
