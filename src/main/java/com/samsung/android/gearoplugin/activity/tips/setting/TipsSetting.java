/*
 * Decides which tips the settings screen shows, in what order, and when each one may appear again.
 * createTips asks TipsFactory for one tip per priority slot and links the results into a chain
 * through setNext. canShow is the main yes/no check for each FROM_* tip ID and combines three
 * kinds of input: per-tip SharedPreferences flags, a cooldown time stored per file under NextTime,
 * and live device or host-manager queries. When the host manager is not available, several checks
 * fall back to values cached locally. initTips resets that shared state for a newly set up device.
 */
package com.samsung.android.gearoplugin.activity.tips.setting;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.ConnectionUtil;
import com.samsung.android.gearoplugin.activity.clocks.ClockUtils;
import com.samsung.android.gearoplugin.activity.setting.items.TipView;
import com.samsung.android.gearoplugin.activity.tips.TipInterface;
import com.samsung.android.gearoplugin.activity.tips.ui.ADTInstallTip;
import com.samsung.android.gearoplugin.activity.tips.ui.S1InstallTip;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.esim.android.eSIMUtil;
import com.samsung.android.gearoplugin.esim.android.multiprofile.ProfileInfo;
import com.samsung.android.gearoplugin.pm.activity.SamsungGearUpdatedPopUpActivity;
import com.samsung.android.gearoplugin.pm.appupdatecheck.UpdateCheckListener;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so the flag files, cooldown times and the listener list are shared
 * process-wide by every caller.
 */
public class TipsSetting {
    private static final String TAG = "PM:"+ TipsSetting.class.getSimpleName();
    private static final String TEST_FILE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Name of the preference file that getAppsForUpdate reads, both through the host manager and
     * from the encrypted local store, to get the count of apps with updates.
     */
    public static final String BNR_HM_SHARED_PREFERENCE = "bnr_hm_shared_preference";;
    public static final String APP_UPDATE_TIP_APPS_COUNT_SHOW = "app_update_tip_app_count_show";
    public static final String APP_UPDATE_TIP_SHOW = "app_update_tip_show";

//Tips - common
    public static final String TIPS_PREFERENCE = "tips_preference";
    /**
     * Key base for the first-sync flag. It is always stored per model through makePrefValueName,
     * so each watch model keeps its own value inside TIPS_PREFERENCE.
     */
    public static final String IS_FIRST_SYNC = "is_first_sync";
    /**
     * Key under which canCheckTips, changeCheckingTime and getRemainTime keep the next allowed
     * check time. The value is a String of epoch milliseconds, stored in whichever preference file
     * names the tip.
     */
    private static final String NEXT_CHECKING_TIME = "NextTime";
    /**
     * FLAG holds a tip's "may show" state and XBTNFLAG records that the user closed the tip with
     * its X button. Some tips store these keys bare and others prefix them with the model name.
     */
    private static final String FLAG = "flag";
    private static final String XBTNFLAG = "xflag";
    public static final String UPDATE_BADGE_FLAG = "update_badge_flag";

    /**
     * Number of priority slots that createTips walks, from 0 to TIPS_SIZE - 1. It matches the
     * fifteen TIPS_PRIORITY_* values below.
     */
    public static final int TIPS_SIZE = 15;
    public static final String APP_UPDATE_APP_NAME = "app_update_app_name";
//tip - priorities
    public static final int TIPS_PRIORITY_1 = 0;
    public static final int TIPS_PRIORITY_2 = 1;
    public static final int TIPS_PRIORITY_3 = 2;
    public static final int TIPS_PRIORITY_4 = 3;
    public static final int TIPS_PRIORITY_5 = 4;
    public static final int TIPS_PRIORITY_6 = 5;
    public static final int TIPS_PRIORITY_7 = 6;
    public static final int TIPS_PRIORITY_8 = 7;
    public static final int TIPS_PRIORITY_9 = 8;
    public static final int TIPS_PRIORITY_10 = 9;
    public static final int TIPS_PRIORITY_11 = 10;
    public static final int TIPS_PRIORITY_12 = 11;
    public static final int TIPS_PRIORITY_13 = 12;
    public static final int TIPS_PRIORITY_14 = 13;
    public static final int TIPS_PRIORITY_15 = 14;

    /**
     * Tip IDs that select a branch in canShow, getUpdatePeriod, setFlag, getFlag and the X-button
     * methods. They are matched by value, so each ID must stay unique.
     */
    public static final int FROM_APPUPDATE_TIP = 1;
    public static final int FROM_AUTOSWICH_TIP = 2;
    public static final int FROM_NOTIFICATION_TIP = 3;
    public static final int FROM_RESTORE_TIP = 4;
    public static final int FROM_S1ADT_TIP = 5;
    public static final int FROM_SAMSUNGACCOUNT_TIP = 6;
    public static final int FROM_SAMSUNGGEARUPDATE_TIP = 7;
    public static final int FROM_SENDTRACK_TIP = 10;
    public static final int FROM_LEARNMORE_TIP = 9;
    public static final int FROM_HOMESTRUCTURE_TIP = 11;
    public static final int FROM_RUNESTONE_TIP = 12;
    public static final int FROM_NO_ESIM_TIP = 13;
    public static final int FROM_SIM_CHANGE_TIP = 14;
    public static final int FROM_NETWORK_NOT_AVAILABLE_TIP = 15;
    private static final int DEFAUL_APPS_COUNT = 0;

//auto switch tip
    private static final String AUTO_SWITCH_TIP = "AUTO_SWITCH_TIP";
    /**
     * Listeners notified by notifyAllListener. The list is static, so a listener stays referenced
     * until removeUpdateListener removes it, and adding the same listener twice makes it get
     * called twice.
     */
    private static ArrayList<UpdateCheckListener> mUpdateCheckListeners = new ArrayList<UpdateCheckListener>();

//notification tip
    public static final String NOTIFICATION_TIP = "NOTIFICATION_TIP";
//restore tip
    private static final String RESTORE_TIP = "RESTORE_TIP";
//S1, ADT tips
    public static final String S1_OR_ADT_TIPS = "S1_OR_ADT_TIPS";
    private static final String PACKAGE_NAME_S1_SOLUTION = "kr.co.s1.safeservice.gearmobile.alarm";
//Samsung Account tip
    public static final String SAMSUNG_ACCOUNT_TIP = "SAMSUNG_ACCOUNT_TIP";
//samsung gear update tip
    private static final String SAMSUNG_GEAR_UPDATE_INFO_PREF = "samsung_gear_update_info_pref";
    /**
     * Keys in SAMSUNG_GEAR_UPDATE_INFO_PREF. ISINITIAL is also the flag that setFlag and getFlag
     * use for FROM_SAMSUNGGEARUPDATE_TIP, and ISUPDATED holds the result that getUpdateFlag
     * returns.
     */
    private static final String ISINITIAL = "isinitial";
    private static final String ISUPDATED = "isupdated";
//connected device id
    private static final String CURRENTLY_CONNECTED_DEVICE ="connectedDevice";
//learn more - US model
    private static final String LEARNMORE_TIP ="LEARNMORE_TIP";
//send tracks
    public static final String SENDTRACKS_TIP = "SENDTRACKS_TIP";
    public static final String SUPPORT_BEZEL = "support_bezel";
    public static final String HOMESTRUCTURE_TIP = "HOME_STRUCTURE_TIP";

//Runestone available
    public static final String RUNESTONE_TIP = "RUNESTONE_TIP";
    public static final String RUNESTONE_STATE = "STATE";

//no esim tip
    public static final String NO_ESIM_TIP = "NOESIM_TIP";

    /**
     * Return codes of isYouTubeExisted.
     */
    private static final int NOT_EXISTED = 0;
    public static final int EXISTED = 1;
    private static final int EXISTED_BUT_DISABLED = 2;
//Runestone tip launch key
    private static final int STATE_USER_NOT_CONSENT_TO_COLLECT_DATA = 2;
    private static final int STATE_USER_NOT_ENABLE_RUBIN_IN_DEVICE = 4;

//simChange tip
    private static final String SIM_CHANGE_TIP = "SIMCHANGE_TIP";

//Network Not Available tip
    private static final String NETWORK_NOT_AVAILABLE_TIP = "NETWORK_NOT_AVAILABLE_TIP";

    /**
     * Base addresses that getUserManual picks by region. The model number and a platform suffix
     * are appended to them.
     */
    private static final String US_USER_MANUAL_URL = "http://manuals.example/m-manual/modus/";
    private static final String CANADA_USER_MANUAL_URL = "http://manuals.example/m-manual/modca/";
    private static final String DEFUALT_USER_MANUAL_URL = "http://manuals.example/m-manual/mod/";


    /**
     * Builds the tip chain and returns its head, or null when no slot produced a tip. Slots that
     * return null are skipped, so the chain holds only the tips that exist, kept in ascending
     * priority order. For example, if only slots 2, 5 and 9 return tips, then tip 2 links to 5, 5
     * links to 9, 9 has no next tip, and tip 2 is returned.
     */
    public static TipInterface createTips(Context context, TipView container){

        ArrayList<TipInterface> tipsList = new ArrayList<>();
        TipInterface tips ;
        TipInterface Tips=null;
        for(int priority = 0; priority<TIPS_SIZE; priority++){
            tips = TipsFactory.getTips(container, context, priority);
            if(tips != null){
                tipsList.add(tips);
            }
        }

        // Links each tip to the one after it. The last tip's next is left unset, which ends the
        // chain.
        for(int i =0; i< tipsList.size(); i++){
            if(i!=tipsList.size()-1){
                tipsList.get(i).setNext(tipsList.get(i+1));
            }
        }

        if(tipsList.size()>=1){
            Tips = tipsList.get(0);
        }

        return Tips;
    }

    /**
     * Returns true when the current tip's slot index is smaller, which means it ranks higher. For
     * example, current 1 against 3 gives true, and equal values give false.
     */
    public static boolean isShowingHigherPriority(int CurrentTipsPriority,int comparePriority){
        Log.d(TAG, "isShowingHigherPriority - CurrentTipsPriority : " + CurrentTipsPriority + ", comparePriority : " + comparePriority);
        return (CurrentTipsPriority<comparePriority);
    }

    /**
     * Cooldown length in milliseconds for changeCheckingTime. The app-update tip waits 4 h
     * (14,400,000) when res is true and 2 h (7,200,000) when it is false. The notification,
     * S1/ADT, account and send-tracks tips wait 2 days (172,800,000). Every other ID returns 0, so
     * its next check time becomes "now" and it can be checked again right after. The largest
     * product fits in an int.
     */
    private static long getUpdatePeriod(boolean res, int fromWhere){
        long time = 0;
        switch(fromWhere){
            case FROM_APPUPDATE_TIP:
                if(res){
                    time = 1000*60*60*4;
                } else {
                    time = 1000*60*60*2;
                }
                break;
            case FROM_AUTOSWICH_TIP: //auto switch tip
                break;
            case FROM_NOTIFICATION_TIP: //notification tip
                time = 1000*60*60*24*2;
                break;
            case FROM_RESTORE_TIP: //restore tip
                break;
            case FROM_S1ADT_TIP: //S1, ADT tip
                time = 1000*60*60*24*2;
                break;
            case FROM_SAMSUNGACCOUNT_TIP: //samsung account tip
                time =  1000*60*60*24*2;
                break;
            case FROM_SAMSUNGGEARUPDATE_TIP: //gear service update tip
                break;
            case FROM_SENDTRACK_TIP:
                time =  1000*60*60*24*2;
                break;
            default:
                break;

        }

        return time;
    }

    /**
     * Main visibility check for one tip ID. For FROM_APPUPDATE_TIP and FROM_S1ADT_TIP it returns
     * false, because those tips are decided elsewhere; S1/ADT goes through setS1orADTTips.
     * Branches that use "return" skip the final PMlogging line, while those that use "break" log
     * the result. Several branches call getRemainTime only so that the remaining cooldown is
     * logged, and its return value is ignored.
     */
    public static boolean canShow(Context context, int fromWhere){
        SharedPreferences pref;

        boolean res = false;
        switch(fromWhere){
            case FROM_APPUPDATE_TIP:
                break;
            case FROM_AUTOSWICH_TIP:
                // Auto-switch is shown only if its flag is still true (getFlag defaults to true)
                // and decideAutoSwitch finds more than one usable device.
                if(getFlag(context, FROM_AUTOSWICH_TIP)){
                    res = decideAutoSwitch(context);
                }
                break;
            case FROM_NOTIFICATION_TIP:
                // The notification tip keys its FLAG and XBTNFLAG per model. Closing it with X
                // hides it for good, until initTips clears the X flag.
                pref = context.getSharedPreferences(NOTIFICATION_TIP, 0);
                if(getXBtnFlag(context, FROM_NOTIFICATION_TIP) == true) {
                    return false;
                }

                // An unset flag counts as true, so a model that has never been seen is eligible.
                // After that, it still needs the cooldown in the NOTIFICATION_TIP file to have
                // expired.
                res = pref.getBoolean(makePrefValueName(context, FLAG), true);
                if (res) {
                    if (canCheckTips(context, HostManagerUtils.getCurrentDeviceID(context), NOTIFICATION_TIP)) {
                        res = true;
                    } else {
                        getRemainTime(context, HostManagerUtils.getCurrentDeviceID(context), NOTIFICATION_TIP);
                        res = false;
                    }
                }
                break;
            case FROM_RESTORE_TIP:
                // Restore needs both a signed-in account and a model-specific flag that defaults
                // to false. It is therefore hidden until something sets the flag to true.
                pref = context.getSharedPreferences(RESTORE_TIP, 0);
                if(isSignedIn(context)
                        && pref.getBoolean(makePrefValueName(context, FLAG), false)) {
                    res = true;
                }
                else {
                    res = false;
                }
                break;
            case FROM_S1ADT_TIP:
                break;
            case FROM_SAMSUNGACCOUNT_TIP:
                // Unlike the notification tip, the account tip stores FLAG and XBTNFLAG without
                // the model prefix, so all models share one value.
                pref = context.getSharedPreferences(SAMSUNG_ACCOUNT_TIP, 0);
                if(getXBtnFlag(context, FROM_SAMSUNGACCOUNT_TIP) == true) {
                    return false;
                }
                // The tip applies only when no account is signed in. Being signed in turns res to
                // false before the cooldown is checked.
                res = pref.getBoolean(FLAG, true);
                if(res) {
                    if(!isSignedIn(context)) {
                        res = true;
                    }
                    else {
                        res = false;
                    }
                }

                if(res) {
                    if (canCheckTips(context, HostManagerUtils.getCurrentDeviceID(context), SAMSUNG_ACCOUNT_TIP)) {
                        res = true;
                    } else {
                        getRemainTime(context, HostManagerUtils.getCurrentDeviceID(context), SAMSUNG_ACCOUNT_TIP);
                        res = false;
                    }
                }
                break;
            case FROM_SAMSUNGGEARUPDATE_TIP:
                res = getUpdateFlag(context);
                break;
            case FROM_SENDTRACK_TIP:
                BaseHostManagerInterface baseHostManagerInterface;
                String deviceId_SENDTRACKS= HostManagerUtils.getCurrentDeviceID(context);
                // Send-tracks first needs its cooldown to have expired. Without a live host
                // manager it returns the locally cached "canshow" value right away; otherwise it
                // reads the same key from the host manager's preference file for the current
                // device.
                if(canCheckTips(context, deviceId_SENDTRACKS,SENDTRACKS_TIP)) {
                    baseHostManagerInterface = BaseHostManagerInterface.getObject();
                    if (baseHostManagerInterface == null || !baseHostManagerInterface.IsAvailable()) {
                        pref = context.getSharedPreferences(TIPS_PREFERENCE, 0);
                        res = pref.getBoolean("canshow", false);
                        return res;
                    }
                    else {
                        res = HostManagerInterface.getInstance().getPreBooleanWithFilename(deviceId_SENDTRACKS, SENDTRACKS_TIP, "canshow");
                    }
                } else{
                    getRemainTime(context, deviceId_SENDTRACKS,SENDTRACKS_TIP);
                }
                break;
            case FROM_LEARNMORE_TIP:
                pref = context.getSharedPreferences(LEARNMORE_TIP, 0);
                // Learn-more needs all three conditions: one of the two watch types checked here,
                // a sales code accepted by isUSAGearSalesCode, and a per-model flag that defaults
                // to false.
                if ((ClockUtils.isSolis(context) ||
                        ClockUtils.isGearSport(context)) &&
                        isUSAGearSalesCode(context) &&
                        pref.getBoolean(makePrefValueName(context, FLAG), false)) {
                    res = true;
                }
                break;
            case FROM_HOMESTRUCTURE_TIP:
                res = getFlag(context, FROM_HOMESTRUCTURE_TIP);
                break;
            case FROM_RUNESTONE_TIP:
                // Both checks use short-circuit evaluation, so the provider query in
                // isAvailableRunestone runs only while the flag is true and isSamsungDevice
                // passes.
                if (getFlag(context, FROM_RUNESTONE_TIP) && HostManagerUtils.isSamsungDevice() && isAvailableRunestone(context)) {
                    res = true;
                }else{
                    res = false;
                }

                // A negative result turns the flag off. Later calls then stop at getFlag without
                // querying the provider again, until setFlag(true, FROM_RUNESTONE_TIP) turns it
                // back on.
                if(res == false){
                    setFlag(context, false, FROM_RUNESTONE_TIP);
                }
                break;
            case FROM_NO_ESIM_TIP:
                String deviceIdESIM= HostManagerUtils.getCurrentDeviceID(context);
                baseHostManagerInterface = BaseHostManagerInterface.getObject();
                boolean isSupportESIM2Activation = false;
                // When the host manager is live, the eSIM support result is cached in the
                // NO_ESIM_TIP file. That lets this branch and FROM_SIM_CHANGE_TIP still answer
                // from the last known value while the host manager is unavailable.
                if(baseHostManagerInterface == null || !baseHostManagerInterface.IsAvailable()){
                    pref = context.getSharedPreferences(NO_ESIM_TIP, 0);
                    isSupportESIM2Activation = pref.getBoolean("isSupportESIM2Activation", false);
                }else {
                    isSupportESIM2Activation = eSIMUtil.isSupportESIM2Activation(deviceIdESIM);
                    pref = context.getSharedPreferences(NO_ESIM_TIP, 0);
                    SharedPreferences.Editor ed = pref.edit();
                    ed.putBoolean("isSupportESIM2Activation", isSupportESIM2Activation);
                    ed.apply();
                }
                if(isSupportESIM2Activation){
                    android.util.Log.e(TAG, "canShow: FROM_NO_ESIM_TIP - eSIMUtil.isSupportESIM2Activation(deviceId)");
                    pref = context.getSharedPreferences(NO_ESIM_TIP, 0);
                    if(getXBtnFlag(context, FROM_NO_ESIM_TIP) == true) {
                        android.util.Log.e(TAG, "canShow: FROM_NO_ESIM_TIP - getXBtnFlag(context, FROM_NO_ESIM_TIP)");
                        return false;
                    }
                    // With support confirmed and no X dismissal, the tip is shown only while FLAG
                    // (default true) holds and the device reports zero or fewer eSIM profiles. For
                    // example, a profile count of 0 gives true and a count of 1 gives false.
                    if (pref.getBoolean(FLAG, true)) {
                        int profileCount = eSIMUtil.getESIMProfileCount(deviceIdESIM);
                        res = (profileCount <= 0) ? true : false;
                        android.util.Log.e(TAG, "canShow: FROM_NO_ESIM_TIP - pref.getBoolean(FLAG, true)");
                    } else {
                        android.util.Log.e(TAG, "canShow: FROM_NO_ESIM_TIP - else inner");
                        res = false;
                    }
                }else {
                    android.util.Log.e(TAG, "canShow: FROM_NO_ESIM_TIP - else outer");
                    res = false;
                }
                break;
            case FROM_SIM_CHANGE_TIP:
                res = false;
                String deviceId= HostManagerUtils.getCurrentDeviceID(context);
                baseHostManagerInterface = BaseHostManagerInterface.getObject();
                boolean isSupportESIM2Activation2 = false;
                // Uses the same support check and cache as the no-eSIM branch. res is set to false
                // at the start, so every path that does not reach the one-shot trigger below
                // returns false.
                if(baseHostManagerInterface == null || !baseHostManagerInterface.IsAvailable()){
                    pref = context.getSharedPreferences(NO_ESIM_TIP, 0);
                    isSupportESIM2Activation2 = pref.getBoolean("isSupportESIM2Activation", false);
                }else {
                    isSupportESIM2Activation2 = eSIMUtil.isSupportESIM2Activation(deviceId);
                    pref = context.getSharedPreferences(NO_ESIM_TIP, 0);
                    SharedPreferences.Editor ed = pref.edit();
                    ed.putBoolean("isSupportESIM2Activation", isSupportESIM2Activation2);
                    ed.apply();
                }
                if(isSupportESIM2Activation2) {
                    Log.d(TAG, "FROM_SIM_CHANGE_TIP isSupportESIM2Activation - true");
                    boolean showTipsForSimChange = false;
                    baseHostManagerInterface = BaseHostManagerInterface.getObject();
                    if(baseHostManagerInterface == null || !baseHostManagerInterface.IsAvailable()){
                        pref = context.getSharedPreferences(TIPS_PREFERENCE, 0);
                        showTipsForSimChange = pref.getBoolean("show_sim_change_tip", false);
                    }else {
                        // The trigger is read from the host manager's "esim_simchange" file when
                        // it is live, and otherwise from a local mirror in TIPS_PREFERENCE.
                        showTipsForSimChange = HostManagerInterface.getInstance().getPreferenceBooleanFromCe("esim_simchange", "show_sim_change_tip");
                    }

                    if (showTipsForSimChange) {
                        Log.d(TAG, "FROM_SIM_CHANGE_TIP showTipsForSimChange - true");
                        res = true;
                        //set false after showing the sim change tip
                        HostManagerInterface.getInstance().setPreferenceBooleanToCe("esim_simchange", "show_sim_change_tip", false);
                        // The trigger is consumed as soon as it is read: both the host-manager
                        // copy and the local mirror are reset to false. One trigger therefore
                        // makes canShow return true only once.
                        pref = context.getSharedPreferences(TIPS_PREFERENCE, 0);
                        SharedPreferences.Editor ed = pref.edit();
                        ed.putBoolean("show_sim_change_tip", false);
                        ed.apply();
                    }
                }
                break;
            case FROM_NETWORK_NOT_AVAILABLE_TIP:
                android.util.Log.e(TAG,"canShow: FROM_NETWORK_NOT_AVAILABLE_TIP");
                SharedPreferences prefs;
                // An X dismissal wins. Otherwise the tip needs the eligibility-status flag, read
                // from the host manager or from the local fallback in TIPS_PREFERENCE.
                if(getXBtnFlag(context, FROM_NETWORK_NOT_AVAILABLE_TIP) == true) {
                    android.util.Log.e(TAG,"canShow: FROM_NETWORK_NOT_AVAILABLE_TIP - getXBtnFlag(context, FROM_NETWORK_NOT_AVAILABLE_TIP)");
                    res = false;
                } else {
                    String deviceIdNetwokSetting = HostManagerUtils.getCurrentDeviceID(context);
                    baseHostManagerInterface = BaseHostManagerInterface.getObject();
                    if (baseHostManagerInterface == null || !baseHostManagerInterface.IsAvailable()) {
                        prefs = context.getSharedPreferences(TIPS_PREFERENCE, 0);
                        res = prefs.getBoolean("check_eligibility_status", false);
                    } else {
                        if (HostManagerInterface.getInstance() != null &&
                                HostManagerInterface.getInstance().getPreferenceBooleanFromCe("esim_operator_info", "check_eligibility_status")) {
                            res = true;
                        } else {
                            res = false;
                        }
                    }
                    // Even when the eligibility status is set, the tip applies only if the
                    // currently enabled eSIM profile's ID equals the profile ID stored with that
                    // request. No enabled profile means false.
                    if (res) {
                        ProfileInfo profileInfo = eSIMUtil.getEnabledProfileInfo(deviceIdNetwokSetting);
                        String reqProfileid = HostManagerInterface.getInstance().getPreferenceStringFromCe("esim_operator_info", "check_eligibility_profileid");
                        if (profileInfo != null && profileInfo.getProfileId().equals(reqProfileid)) {
                            res = true;
                        } else {
                            res = false;
                        }
                    }
                }
                // A separate dismissal mark in the NOTIFICATION_TIP file hides the tip while its
                // condition still holds. Once the condition is gone, the mark is cleared, so a
                // later eligibility failure can show the tip again.
                prefs = context.getSharedPreferences(NOTIFICATION_TIP, 0);
                if (prefs.getBoolean("check_eligibility_status_dismissed", false)) {
                    if (!res) {
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putBoolean("check_eligibility_status_dismissed", false);
                        edit.apply();
                    }
                    res = false;
                }
                break;
            default:
                break;

        }
        HostManagerInterface.getInstance().PMlogging(TAG, "canShow, res ["+res+"], fromWhere ["+fromWhere+"]");
        return res;

    }

    /**
     * Returns true only for the two provider states that the user can act on, and stores which of
     * them was found. Every other path returns false: the package is missing, its versionCode is
     * at or below RUNESTONE_VERSION, the provider call returns null, the state is null, or the
     * state is any other value, including an unknown string.
     */
    private static boolean isAvailableRunestone(Context context) {
        final String RUNESTONE_PACKAGE = "com.samsung.android.rubin.app";
        final String AUTHORITY = "com.samsung.android.rubin.state";
        final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

        try {
            final String METHOD_GET_RUBIN_STATE = "getRubinState";
            final String BUNDLE_CURRENT_RUBIN_STATE = "currentRubinState";

            final String RUNSTONE_STATE_ACCOUNT_NOT_SIGNED_IN = "ACCOUNT_NOT_SIGNED_IN";
            final String RUNSTONE_STATE_USER_NOT_CONSENT_TO_COLLECT_DATA = "USER_NOT_CONSENT_TO_COLLECT_DATA";
            final String RUNSTONE_STATE_USER_NOT_ENABLE_RUBIN_IN_DEVICE = "USER_NOT_ENABLE_RUBIN_IN_DEVICE";
            final String RUNSTONE_STATE_CRITICAL_UPDATE_NEEDED = "CRITICAL_UPDATE_NEEDED";
            final String RUNSTONE_STATE_OK = "OK";

            final int RUNESTONE_VERSION = 220000000;

            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(RUNESTONE_PACKAGE, 0);

            if (info == null) {
                Log.d(TAG, "isAvailableRunestone() info == null");
            } else {
                Log.d(TAG, "isAvailableRunestone() versionCode :" + info.versionCode);
                if (info.versionCode <= RUNESTONE_VERSION) {
                    return false;
                } else {
                    // Asks the state provider through ContentResolver.call with the method name
                    // "getRubinState" and reads the state string out of the returned Bundle.
                    Bundle rubinState = context.getContentResolver().call(AUTHORITY_URI, METHOD_GET_RUBIN_STATE, null, null);
                    if (rubinState != null) {
                        String state = rubinState.getString(BUNDLE_CURRENT_RUBIN_STATE);
                        SharedPreferences.Editor ed = context.getSharedPreferences(RUNESTONE_TIP, Context.MODE_PRIVATE).edit();

                        if (state == null) {
                            Log.d(TAG, "isAvailableRunestone() state is null.");
                            return false;
                        } else if (state.equals(RUNSTONE_STATE_ACCOUNT_NOT_SIGNED_IN)) {
                            Log.d(TAG, "isAvailableRunestone() Samsung Account is not signed in");
                            return false;
                        } else if (state.equals(RUNSTONE_STATE_USER_NOT_CONSENT_TO_COLLECT_DATA)) {
                            Log.d(TAG, "isAvailableRunestone() User didn't agree on Ruenstone T&C (Terms & Conditions)");
                            ed.putInt(RUNESTONE_STATE, STATE_USER_NOT_CONSENT_TO_COLLECT_DATA);
                            ed.apply();
                            return true;
                        } else if (state.equals(RUNSTONE_STATE_USER_NOT_ENABLE_RUBIN_IN_DEVICE)) {
                            Log.d(TAG, "isAvailableRunestone() Runestone running state is PAUSE");
                            ed.putInt(RUNESTONE_STATE, STATE_USER_NOT_ENABLE_RUBIN_IN_DEVICE);
                            ed.apply();
                            return true;
                        } else if (state.equals(RUNSTONE_STATE_CRITICAL_UPDATE_NEEDED)) {
                            Log.d(TAG, "isAvailableRunestone() Runestone needs to be updated with critical issue");
                            return false;
                        } else if (state.equals(RUNSTONE_STATE_OK)) {
                            Log.d(TAG, "isAvailableRunestone() Runestone is working fine");
                            return false;
                        } else {
                            Log.d(TAG, "isAvailableRunestone().");
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // getPackageInfo throws NameNotFoundException when the package is not installed, and
            // that is treated as "not available".
            e.printStackTrace();
            Log.d(TAG, "isAvailableRunestone() Runestone is not installed");
            return false;
        }
        return false;
    }

    /**
     * Returns true when no next-check time has been stored in fileName yet, or when the current
     * time is strictly later than the stored one. A null deviceID always gives false. For example,
     * stored "1000" with the clock at 2000 gives true, and with the clock at exactly 1000 gives
     * false.
     */
    public static boolean canCheckTips(Context context, String deviceID, String fileName){
        Log.d(TAG, "canCheckTips");

        boolean res = false;
        if(deviceID != null) {
            SharedPreferences pref = context.getSharedPreferences(fileName, 0);
            String pref_1 = pref.getString(NEXT_CHECKING_TIME, null);
            // A missing or empty value means the tip has never been deferred, so it may be checked
            // right away.
            res = TextUtils.isEmpty(pref_1);
            Log.d(TAG, "pref_1 :" +pref_1);


            if(!res){
                Log.d(TAG, "current time : "+System.currentTimeMillis());
                Log.d(TAG, "pref time : "+Long.valueOf(pref_1));
                if(System.currentTimeMillis()>Long.valueOf(pref_1)){
                    res = true;
                } else {
                    res = false;
                }
            } else {
                Log.d(TAG, "pref time is empty.");
            }

        } else {
            Log.e(TAG, "deviceID is null");
        }
        HostManagerInterface.getInstance().PMlogging(TAG, "canCheckTips, res ["+res+"], fileName ["+fileName+"]");

        return res;
    }

    /**
     * Starts a new cooldown by storing now + getUpdatePeriod(res, fromWhere) as a String under
     * NextTime in fileName. canCheckTips and getRemainTime later read that value. For example,
     * FROM_NOTIFICATION_TIP at time T stores T + 172,800,000. The log line calls currentTimeMillis
     * again, so the logged time can differ slightly from the stored one.
     */
    public static void changeCheckingTime(Context context, String deviceID, boolean res, String fileName, int fromWhere){
        if(deviceID != null) {
            SharedPreferences pref = context.getSharedPreferences(fileName, 0);
            pref.edit().putString(NEXT_CHECKING_TIME, String.valueOf(System.currentTimeMillis() + getUpdatePeriod(res, fromWhere))).apply();

        } else {
            Log.e(TAG, "deviceID is null");
        }
        HostManagerInterface.getInstance().PMlogging(TAG, "changeCheckingTime, time ["+String.valueOf(System.currentTimeMillis() + getUpdatePeriod(res, fromWhere))+"], fileName ["+fileName+"]");
    }

    /**
     * Milliseconds left until the stored next-check time. It returns -1 when no time is stored or
     * deviceID is null, and a negative value when the time has already passed. For example, stored
     * 5000 at clock 3000 gives 2000.
     */
    public static long getRemainTime(Context context, String deviceID, String fileName){
        long time = -1;
        if(deviceID != null) {
            SharedPreferences pref = context.getSharedPreferences(fileName, 0);
            String pref_1 = pref.getString(NEXT_CHECKING_TIME, null);
            if(!TextUtils.isEmpty(pref_1)){
                time = (Long.valueOf(pref_1)-System.currentTimeMillis());
            }
        } else {
            Log.d(TAG, "deviceId is null");
        }
        HostManagerInterface.getInstance().PMlogging(TAG, "getRemainTime, remainTime ["+time+"], fileName ["+fileName+"]");
        return time;
    }

    /**
     * Clears the whole preference file, not just the NextTime key, so any flags kept in the same
     * file are lost too.
     */
    public static void clearCheckingTime(Context context, String fileName){
        Log.d(TAG, "clearCheckingTime fileName : " + fileName);
        SharedPreferences pref = context.getSharedPreferences(fileName, 0);
        pref.edit().clear().apply();
    }

    /**
     * Tips may continue when HostManagerUtils.isSamsungDevice() is false, or when
     * isAvailableSamsungAppsVersion passes for the version argument given. isSamsungDevice is
     * evaluated first, even when the version check alone would decide the result.
     */
    public static boolean canProceedWithTip(Context context){
        Log.d(TAG, "canProceedWithTip, context ["+context+"]");
        boolean res = false;
        boolean samsungModel = HostManagerUtils.isSamsungDevice();
        res = HostManagerUtils.isAvailableSamsungAppsVersion(context, 400000000) || !samsungModel;
        HostManagerInterface.getInstance().logging(TAG, "canProceedWithTip, res [" + res + "]");
        return res;
    }

    /**
     * Count of apps with updates, used by the app-update tip. The value comes from the host
     * manager's BNR_HM_SHARED_PREFERENCE file for the current device. If that is null or empty, it
     * comes from the same key in the encrypted local store, which defaults to "0". The result is 0
     * when context is null or canProceedWithTip fails.
     */
    public static int getAppsForUpdate(Context context){
        Log.d(TAG,"getAppsForUpdate, context ["+context+"]");
        int res = 0;
          String deviceId = HostManagerUtils.getCurrentDeviceID(context);
        if(context!=null && canProceedWithTip(context)){
            String data = HostManagerInterface.getInstance().getPreferenceWithFilename(deviceId, BNR_HM_SHARED_PREFERENCE, APP_UPDATE_TIP_APPS_COUNT_SHOW);
            if(data == null || data.equals("")){
                SharedPreferences encryptionContext = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences(BNR_HM_SHARED_PREFERENCE, 0);
                data = encryptionContext.getString(APP_UPDATE_TIP_APPS_COUNT_SHOW, "0");
            }
            // Integer.parseInt throws NumberFormatException if the stored string is not a number,
            // and nothing here catches it.
            res = Integer.parseInt(data);
        }
        HostManagerInterface.getInstance().PMlogging(TAG, "getAppsForUpdate, res ["+res+"]");
        return res;
    }

    /**
     * Read from the "pmsharedprefernece" file, defaulting to false, so the flag stays off until
     * something writes it there. clearAppUpdatePref resets it along with everything else in that
     * file.
     */
    public static boolean getUpdateBadgeFlag(Context context){
        SharedPreferences pref = context.getSharedPreferences("pmsharedprefernece", 0);
        boolean res = pref.getBoolean(UPDATE_BADGE_FLAG, false);
        HostManagerInterface.getInstance().PMlogging(TAG, "getUpdateBadgeFlag, res ["+res+"]");
        return res;
    }

    public static boolean getAppUpdateTipShowFlag(Context context){
        SharedPreferences pref = context.getSharedPreferences("pmsharedprefernece", 0);
        boolean res = pref.getBoolean(APP_UPDATE_TIP_SHOW, false);
        HostManagerInterface.getInstance().PMlogging(TAG, "getUpdateBadgeFlag, res ["+res+"]");
        return res;
    }

    public static void createUpdateInfoDialog(Context context){
        Intent launchIntent = new Intent(context, SamsungGearUpdatedPopUpActivity.class);
        context.startActivity(launchIntent);
    }

    /**
     * Uses commit rather than apply, so both files are cleared on disk before the method returns.
     * This also removes the stored connected device ID, so after this call isDeviceChanged reports
     * a change for any non-null ID.
     */
    public static void clearAppUpdatePref(Context context){
        SharedPreferences preferences = context.getSharedPreferences("pmsharedprefernece", 0);
        if(preferences.edit().clear().commit()){
            Log.d(TAG,"commit success.  PM_SHARED_PREFERENCE clear.");
        }
        preferences = context.getSharedPreferences("updateAppList_tempfile", 0);
        if(preferences.edit().clear().commit()){
            Log.d(TAG,"commit success.  UPDATE_AVAILABLE_APP_LIST_TEMP_FILE clear.");
        }
    }

    /**
     * Stores the ID synchronously with commit and returns whether the write succeeded. A null ID
     * is not stored and gives false.
     */
    public static boolean setDeviceId(Context context, String deviceId){
        boolean result = false;
        if(deviceId != null) {
            SharedPreferences preferences = context.getSharedPreferences("pmsharedprefernece", 0);
            if(preferences.edit().putString(CURRENTLY_CONNECTED_DEVICE, deviceId).commit()) {
                Log.d(TAG, "commit success. setDeviceId deviceId :"+ deviceId);
                result = true;
            } else {
                Log.d(TAG, "fail. setDeviceId :");
            }
        } else {
            Log.e(TAG, "deviceID is null");
        }
        return result;
    }

    /**
     * Compares the given ID with the stored one, ignoring case. When nothing is stored the
     * comparison is against null and the result is true. A null current_Device gives false.
     */
    public static boolean isDeviceChanged(Context context, String current_Device){
        boolean result = false;

        if(current_Device != null) {
            SharedPreferences preferences = context.getSharedPreferences("pmsharedprefernece", 0);
            String preDeviceId = preferences.getString(CURRENTLY_CONNECTED_DEVICE, null);
            Log.d(TAG, "commit success. isDeviceChanged pre-deviceId :" + preDeviceId +", currently-device :"+ current_Device);
            if (!current_Device.equalsIgnoreCase(preDeviceId)) {
                result = true;
            }
        } else {
            Log.e(TAG, "deviceID is null");
        }

        return result;
    }

    /**
     * The null check recreates the list if it has been set to null. The listener is appended even
     * if it is already in the list.
     */
    public static void setUpdateCheckListener(UpdateCheckListener listener) {
        if(mUpdateCheckListeners == null)
            mUpdateCheckListeners = new ArrayList<UpdateCheckListener>();

        mUpdateCheckListeners.add(listener);
    }

    /**
     * Calls onDataChanged(canShow) on every registered listener on the main thread, 500 ms after
     * this call. The list is read when the Runnable runs, not when it is posted, so listeners
     * added or removed during the delay are taken into account.
     */
    public static void notifyAllListener(final boolean canShow) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
            @Override
            public void run(){
                if(mUpdateCheckListeners != null){
                    for(int i = 0; i< mUpdateCheckListeners.size(); i++){
                        mUpdateCheckListeners.get(i).onDataChanged(canShow);
                    }

                }
            }
        }, 500);
    }

    public static void removeUpdateListener(UpdateCheckListener listener){
        if(mUpdateCheckListeners!=null)
            mUpdateCheckListeners.remove(listener);
    }

    /**
     * Maps a tip ID to a preference file and key, then writes the flag asynchronously with apply.
     * The notification, restore and learn-more keys carry the model prefix from makePrefValueName,
     * while the others are bare. For FROM_SAMSUNGGEARUPDATE_TIP the key is ISINITIAL, which also
     * drives isIsinitailConnection.
     */
    public static void setFlag(Context context, boolean flag, int fromWhere) {
        String file_name = "";
        String flag_name = "";
        switch(fromWhere) {
            case FROM_APPUPDATE_TIP:
                break;
            case FROM_AUTOSWICH_TIP:
                file_name = AUTO_SWITCH_TIP;
                flag_name = FLAG;
                break;
            case FROM_NOTIFICATION_TIP:
                file_name = NOTIFICATION_TIP;
                flag_name = makePrefValueName(context, FLAG);
                break;
            case FROM_RESTORE_TIP:
                file_name = RESTORE_TIP;
                flag_name = makePrefValueName(context, FLAG);
                break;
            case FROM_S1ADT_TIP:
                break;
            case FROM_SAMSUNGACCOUNT_TIP:
                file_name = SAMSUNG_ACCOUNT_TIP;
                flag_name = FLAG;
                break;
            case FROM_SAMSUNGGEARUPDATE_TIP:
                file_name = SAMSUNG_GEAR_UPDATE_INFO_PREF;
                flag_name = ISINITIAL;
                break;
            case FROM_HOMESTRUCTURE_TIP:
                file_name = HOMESTRUCTURE_TIP;
                flag_name = FLAG;
                break;
            case FROM_RUNESTONE_TIP:
                file_name = RUNESTONE_TIP;
                flag_name = FLAG;
                break;
            case FROM_NO_ESIM_TIP:
                file_name = NO_ESIM_TIP;
                flag_name = FLAG;
                break;
            case FROM_SIM_CHANGE_TIP:
                file_name = SIM_CHANGE_TIP;
                flag_name = FLAG;
                break;
            case FROM_NETWORK_NOT_AVAILABLE_TIP:
                file_name = NETWORK_NOT_AVAILABLE_TIP;
                flag_name = FLAG;
                break;
            case FROM_LEARNMORE_TIP:
                file_name = LEARNMORE_TIP;
                flag_name = makePrefValueName(context, FLAG);
                break;
            default:
                break;
        }

        SharedPreferences pref = context.getSharedPreferences(file_name, 0);
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean(flag_name, flag);
        ed.apply();

        HostManagerInterface.getInstance().PMlogging(TAG, "setFlag fileName : " +file_name +", flag : "+flag);
    }


    /**
     * Reads the flag from the same file and key that setFlag uses, defaulting to true. A tip that
     * has never been written therefore counts as enabled. This switch has no cases for
     * FROM_NETWORK_NOT_AVAILABLE_TIP or FROM_LEARNMORE_TIP.
     */
    public static boolean getFlag(Context context, int fromWhere) {
        String file_name = "";
        String flag_name = "";
        switch(fromWhere) {
            case FROM_APPUPDATE_TIP:
                break;
            case FROM_AUTOSWICH_TIP:
                file_name = AUTO_SWITCH_TIP;
                flag_name = FLAG;
                break;
            case FROM_NOTIFICATION_TIP:
                file_name = NOTIFICATION_TIP;
                flag_name = makePrefValueName(context, FLAG);
                break;
            case FROM_RESTORE_TIP:
                file_name = RESTORE_TIP;
                flag_name = makePrefValueName(context, FLAG);
                break;
            case FROM_S1ADT_TIP:
                break;
            case FROM_SAMSUNGACCOUNT_TIP:
                file_name = SAMSUNG_ACCOUNT_TIP;
                flag_name = FLAG;
                break;
            case FROM_SAMSUNGGEARUPDATE_TIP:
                file_name = SAMSUNG_GEAR_UPDATE_INFO_PREF;
                flag_name = ISINITIAL;
                break;
            case FROM_HOMESTRUCTURE_TIP:
                file_name = HOMESTRUCTURE_TIP;
                flag_name = FLAG;
                break;
            case FROM_RUNESTONE_TIP:
                file_name = RUNESTONE_TIP;
                flag_name = FLAG;
                break;
            case FROM_NO_ESIM_TIP:
                file_name = NO_ESIM_TIP;
                flag_name = FLAG;
                break;
            case FROM_SIM_CHANGE_TIP:
                file_name = SIM_CHANGE_TIP;
                flag_name = FLAG;
                break;
            default:
                break;
        }
        SharedPreferences pref = context.getSharedPreferences(file_name, 0);
        return pref.getBoolean(flag_name, true);
    }

    /**
     * Records that the user closed a tip with its X button. Only the notification, account,
     * no-eSIM and network-not-available tips have a file here, and of those only the notification
     * key is per model.
     */
    public static void setXBtnFlag(Context context, boolean flag, int fromWhere) {
        String file_name = "";
        String flag_name = "";
        switch(fromWhere) {
            case FROM_APPUPDATE_TIP:
                break;
            case FROM_AUTOSWICH_TIP:
                break;
            case FROM_NOTIFICATION_TIP:
                file_name = NOTIFICATION_TIP;
                flag_name = makePrefValueName(context, XBTNFLAG);
                break;
            case FROM_RESTORE_TIP:
                break;
            case FROM_S1ADT_TIP:
                break;
            case FROM_SAMSUNGACCOUNT_TIP:
                file_name = SAMSUNG_ACCOUNT_TIP;
                flag_name = XBTNFLAG;
                break;
            case FROM_SAMSUNGGEARUPDATE_TIP:
                break;
            case FROM_NO_ESIM_TIP:
                file_name = NO_ESIM_TIP;
                flag_name = XBTNFLAG;
                break;
            case FROM_NETWORK_NOT_AVAILABLE_TIP:
                file_name = NETWORK_NOT_AVAILABLE_TIP;
                flag_name = XBTNFLAG;
                break;
            default:
                break;
        }

        SharedPreferences pref = context.getSharedPreferences(file_name, 0);
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean(flag_name, flag);
        ed.apply();
        HostManagerInterface.getInstance().PMlogging(TAG, "setXBtnFlag : [" + flag + "]. fileName[" + file_name + "]");
    }

    /**
     * Reads the X-button flag from the same file and key as setXBtnFlag, defaulting to false, so a
     * tip counts as not closed until it is explicitly dismissed.
     */
    public static boolean getXBtnFlag(Context context, int fromWhere) {
        String file_name = "";
        String flag_name = "";
        switch(fromWhere) {
            case FROM_APPUPDATE_TIP:
                break;
            case FROM_AUTOSWICH_TIP:
                break;
            case FROM_NOTIFICATION_TIP:
                file_name = NOTIFICATION_TIP;
                flag_name = makePrefValueName(context, XBTNFLAG);
                break;
            case FROM_RESTORE_TIP:
                break;
            case FROM_S1ADT_TIP:
                break;
            case FROM_SAMSUNGACCOUNT_TIP:
                file_name = SAMSUNG_ACCOUNT_TIP;
                flag_name = XBTNFLAG;
                break;
            case FROM_SAMSUNGGEARUPDATE_TIP:
                break;
            case FROM_NO_ESIM_TIP:
                file_name = NO_ESIM_TIP;
                flag_name = XBTNFLAG;
                break;
            case FROM_NETWORK_NOT_AVAILABLE_TIP:
                file_name = NETWORK_NOT_AVAILABLE_TIP;
                flag_name = XBTNFLAG;
                break;
            default:
                break;
        }
        SharedPreferences pref = context.getSharedPreferences(file_name, 0);
        return pref.getBoolean(flag_name, false);
    }


    /**
     * Counts usable devices from the auto-switch capable list and returns true only when there are
     * at least two. With Bluetooth on, a device counts if its Bluetooth ID is paired; with
     * Bluetooth off, it counts if isConnected is non-zero. For example, three listed devices with
     * two paired gives true, and one paired gives false. A null list gives false.
     */
    public static boolean decideAutoSwitch(Context context) {
        boolean res = false;
        List<DeviceRegistryData> connectedDevices = HostManagerUtils.getSupportAutoSwitchDevice(context);
        if (connectedDevices != null) {
            int listConut = 0;

            if (ConnectionUtil.isBTEnabled()) {
                for (int index = 0; index < connectedDevices.size(); index++) {
                    if ( ConnectionUtil.isPaired(connectedDevices.get(index).deviceBtID) ) {
                        listConut++;
                    }
                }
            } else {
                for (int index = 0; index < connectedDevices.size(); index++) {
                    if (connectedDevices.get(index).isConnected != 0) {
                        listConut++;
                    }
                }
            }

            if (listConut > 1) {
                res = true;
            }
        }
        return res;
    }

    /**
     * Shows a one-button dialog whose message depends on Utilities.isChinaModel(). Pressing OK
     * both dismisses and cancels the dialog.
     */
    public static void showNoNetworkDialog(final Context context) {
        final CommonDialog no_network_connect = new CommonDialog(context, 1, 7, 1);
        no_network_connect.createDialog();
        no_network_connect.setTitle(context.getString(R.string.ss_no_network_connection));
        no_network_connect.setMessage((Utilities.isChinaModel() ? context.getString(R.string.ss_mobile_data_is_disabled) : context.getString(R.string.ss_mobile_data_is_disabled2)));
        no_network_connect.setOkBtnListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                no_network_connect.dismiss();
                no_network_connect.cancel();
            }});
        no_network_connect.show();
    }

    /**
     * Returns NOT_EXISTED when getApplicationEnabledSetting throws, for example
     * IllegalArgumentException for a package that is not installed. It returns
     * EXISTED_BUT_DISABLED for either disabled state, and EXISTED for every other state, including
     * the default one.
     */
    public static int isYouTubeExisted(Context context) {
        int isDisabled;
        int existence = NOT_EXISTED;
        try {
            String youtubePackageName = "com.google.android.youtube";
            isDisabled = context.getPackageManager().getApplicationEnabledSetting(youtubePackageName);
        } catch (IllegalArgumentException | ActivityNotFoundException e) {
            return existence;
        }

        Log.d(TAG, "onItemClick Learn more tips, isDisabled-->"+isDisabled);
        if (isDisabled == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                || isDisabled == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            existence = EXISTED_BUT_DISABLED;
        } else {
            existence = EXISTED;
        }
        return existence;
    }

    /**
     * True only when the host manager instance exists, the current device's status is available,
     * and its sales code equals one of the five codes listed. A null device status leaves
     * salesCode null, which matches none of them.
     */
    public static boolean isUSAGearSalesCode(Context context) {
        boolean ret = false;
        String salesCode = null;
        DeviceInfo deviceInfo;
        if(HostManagerInterface.getInstance() != null) {
            deviceInfo = HostManagerInterface.getInstance().getWearableStatus(HostManagerUtils.getCurrentDeviceID(context));
            if(deviceInfo != null) {
                salesCode = deviceInfo.getSalesCode();
                Log.d(TAG, "isUSAGearSalesCode()::mSalesCode=" + salesCode);
            } else {
                Log.e(TAG,"isUSAGearSalesCode()::deviceInfo is null");
            }
            HostManagerInterface.getInstance().PMlogging(TAG, "Sales code = " + salesCode);
            if ("ATT".equals(salesCode) || "TMB".equals(salesCode) || "VZW".equals(salesCode) || "XAR".equals(salesCode) || "XAC".equals(salesCode)
                    ) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Builds a per-model key in the form "<model>_<flag>". For example, model "ABC" with FLAG
     * gives "ABC_flag". The model comes from the connected device's model name. If that is empty,
     * it comes from MODELNAME in the encrypted store, and while Bluetooth is connected a differing
     * non-null "gearModelName" in TIPS_PREFERENCE replaces it. If every source is null, the key
     * becomes "null_<flag>".
     */
    public static String makePrefValueName(Context context, String flag){
        String gearModelName = HostManagerUtils.getGearModelName(HostManagerUtils.getCurrentDeviceID(context));
        String modelName;
        if (TextUtils.isEmpty(gearModelName) || gearModelName == null){
            Log.d(TAG, "makePrefValueName : " +flag);
            SharedPreferences encryptionContext = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("bnr_wearableinfoforsamsungapps", 0);
            if(encryptionContext != null) {
                modelName = encryptionContext.getString("MODELNAME", null);
            } else {
                modelName = null;
            }
            Log.d(TAG, "modelName is null. makePrefValueName : " + modelName + "_" + flag);

            // The TIPS_PREFERENCE override is consulted only while Bluetooth is connected.
            // clearPref removes it, because it lives in the file that clearPref wipes.
            if(HostManagerUtils.isBTConnected(context)) {
                String temp = context.getSharedPreferences(TIPS_PREFERENCE,0).getString("gearModelName", null);
                if(temp != null && !temp.equals(modelName)) {
                    modelName = temp;
                    Log.d(TAG, "modelName is different. makePrefValueName : " + modelName + "_" + flag);
                }
            }
            return modelName +"_"+flag;
        } else {
            Log.d(TAG, "makePrefValueName : " +gearModelName+"_"+flag);
            modelName = gearModelName;
        }
        return modelName +"_"+flag;
    }

    /**
     * Returns an S1 or ADT install tip for the given slot, or null. It returns null while the
     * S1_OR_ADT_TIPS cooldown is running, when the service setting is "1" or "3", when the tip
     * preference is "off" or missing, or when "show_s1" is requested but the package is not
     * installed.
     */
    public static TipInterface setS1orADTTips(TipView container, Context context, int priority){

        Log.d(TAG, "setS1orADTTips");
        TipInterface Tips = null;
        boolean install_S1 = true;

        String deviceId_S1ADT= HostManagerUtils.getCurrentDeviceID(context);
        if(canCheckTips(context, deviceId_S1ADT, S1_OR_ADT_TIPS)) {

            try {
                // Checks only whether the package exists. If it does not, the stored service
                // setting is forced to "0" first, so the check below proceeds to the tip decision.
                context.getPackageManager().getApplicationInfo(PACKAGE_NAME_S1_SOLUTION, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                install_S1 = false;
                Log.d(TAG, "Cannot find a package name " + PACKAGE_NAME_S1_SOLUTION);
                // From Android M onward the host-manager Settings provider is used, which takes a
                // default value. Below M, the platform Settings.System is read, and it can return
                // null, which is why the null checks follow.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Settings.System.putString(context, "sos_s1_service_available", "0");
                } else {
                    android.provider.Settings.System.putString(context.getContentResolver(),
                            "sos_s1_service_available", "0");
                }

            }
            Log.d(TAG, "install_S1 :: " + install_S1);
            String mS1service;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mS1service = Settings.System.getString(context, "sos_s1_service_available", "0");
            } else {
                mS1service = android.provider.Settings.System.getString(context.getContentResolver(),
                        "sos_s1_service_available");
            }
            if (mS1service == null) {
                mS1service = "0";
            }
            Log.d(TAG, "mS1service :: " + mS1service);
            if (!mS1service.equalsIgnoreCase("1") && !mS1service.equalsIgnoreCase("3")) {
                /**
                 Values 1 and 3 mean the S1 Solution service is in use or being set up;
                 the tip is only considered otherwise.
                 **/
                String show_sos_tips;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    show_sos_tips = Settings.System.getString(context, "show_sos_solution_tips_pref", "off");
                } else {
                    show_sos_tips = android.provider.Settings.System.getString(context.getContentResolver(),
                            "show_sos_solution_tips_pref");
                }
                Log.d(TAG, "show_sos_tips :: " + show_sos_tips);


                if (show_sos_tips == null) {
                    show_sos_tips = "off";
                }

                if (!show_sos_tips.equalsIgnoreCase("off")) {
                    Log.d(TAG, "SHOW TIPS");
                    // "show_s1" also needs the package to be installed, while "show_adt" has no
                    // such condition. Any other value returns null.
                    if (show_sos_tips.equalsIgnoreCase("show_s1") && install_S1) {
                        Log.d(TAG, "set show_s1");
                        Tips = new S1InstallTip(container, priority);
                    } else if(show_sos_tips.equalsIgnoreCase("show_adt")) {
                        Log.d(TAG, "set show_adt");
                        Tips = new ADTInstallTip(container, priority);
                    }

                }
            }
        } else {
            getRemainTime(context, deviceId_S1ADT, S1_OR_ADT_TIPS);
        }
        return Tips;
    }

    /**
     * Compares the versionName stored as "gm_version" with this app's current one and stores the
     * current one. On the first run, marked by the "empty" default, the result is false while
     * ISINITIAL is set. On a version change, or on a first run without ISINITIAL, the result is
     * true unless isEmergencyUpdated, and it is saved as ISUPDATED. When the version is unchanged,
     * ISUPDATED is left as it was.
     */
    private static boolean isGearManagerUpdated(Context context) {

        boolean GMresult = false;
        SharedPreferences prefsVersionInfo = context.getSharedPreferences(SAMSUNG_GEAR_UPDATE_INFO_PREF, Context.MODE_PRIVATE);
        String previousGMVersion = prefsVersionInfo.getString("gm_version", "empty");
        String CurrentlyGMVersion = "";
        // If the lookup fails, CurrentlyGMVersion stays "", and that empty string is what gets
        // stored and compared.
        try {
            PackageInfo GM = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            CurrentlyGMVersion = GM.versionName;

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        if ("empty".equals(previousGMVersion) == false) {
            if (previousGMVersion.equals(CurrentlyGMVersion) == false) {
                SharedPreferences.Editor ed = prefsVersionInfo.edit();
                ed.putString("gm_version", CurrentlyGMVersion);
                ed.apply();

                Log.d(TAG, "isGearManagerUpdated() GM-" + CurrentlyGMVersion+", "+ true);
                if (isEmergencyUpdated(context)) {
                    GMresult = false;
                } else {
                    GMresult = true;
                }
                setUpdateFlag(context, GMresult);
            }
        } else {
            Log.d(TAG, "isGearManagerUpdated() first installed - GM");
            SharedPreferences.Editor ed = prefsVersionInfo.edit();
            ed.putString("gm_version", CurrentlyGMVersion);
            ed.apply();
            if (isIsinitailConnection(context)) {
                GMresult = false;
            } else {
                if (isEmergencyUpdated(context)) {
                    GMresult = false;
                } else {
                    GMresult = true;
                }
                setUpdateFlag(context, GMresult);
            }
        }

        // Always clears ISINITIAL at the end. Only the first check after initTips can take the
        // "initial connection" path that suppresses the tip.
        setFlag(context, false, FROM_SAMSUNGGEARUPDATE_TIP);
        HostManagerInterface.getInstance().PMlogging(TAG, "isGearManagerUpdated() GMresult : " + GMresult);

        return GMresult;
    }

    /**
     * Takes the last two digits of this app's versionCode and returns true when they fall between
     * 51 and 59. For example, a code ending in 55 gives true, and codes ending in 50 or 60 give
     * false. A versionCode with fewer than two digits makes substring throw, and the general catch
     * turns that into false.
     */
    public static boolean isEmergencyUpdated(Context context) {
        try {
            PackageInfo GM = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = String.valueOf(GM.versionCode);
            String versionInfo = version.substring(version.length() - 2);
            int versionCheck = Integer.parseInt(versionInfo);
            Log.d(TAG, "isEmergencyUpdated(), version info : " + versionCheck);
            // Emergency build
            if (50 < versionCheck && versionCheck < 60) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes ISUPDATED, which getUpdateFlag returns. Once set to true it stays true until
     * something writes false here.
     */
    public static void setUpdateFlag(Context context, boolean flag) {
        SharedPreferences pref = context.getSharedPreferences(SAMSUNG_GEAR_UPDATE_INFO_PREF, 0);
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean(ISUPDATED, flag);
        ed.apply();
        Log.d(TAG, "setFlag :" +flag);
    }
    /**
     * Runs isGearManagerUpdated first so that a version change is detected and saved, then ignores
     * its return value and reads the stored ISUPDATED value.
     */
    private static boolean getUpdateFlag(Context context) {
        isGearManagerUpdated(context);
        SharedPreferences pref = context.getSharedPreferences(SAMSUNG_GEAR_UPDATE_INFO_PREF, 0);
        Log.d(TAG, "getUpdateFlag :" +pref.getBoolean(ISUPDATED, false));

        return pref.getBoolean(ISUPDATED, false);
    }
    /**
     * True only between setFlag(true, FROM_SAMSUNGGEARUPDATE_TIP), which initTips calls, and the
     * next isGearManagerUpdated call.
     */
    private static boolean isIsinitailConnection(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SAMSUNG_GEAR_UPDATE_INFO_PREF, 0);
        return pref.getBoolean(ISINITIAL, false);
    }

    /**
     * Resets tip state for the device: it re-enables flags, clears X dismissals and clears
     * cooldowns for several tips. It also clears the app-update files, setting
     * "gear_fota_recommendation_tip_show" to false for currentDeviceID.
     */
    public static void initTips(Context context, String currentDeviceID) {
        HostManagerInterface.getInstance().PMlogging(TAG, "initTips");
        setFlag(context, true, FROM_LEARNMORE_TIP);

        HostManagerUtils.setPref(currentDeviceID, "gear_fota_recommendation_tip_show", false);

        setFlag(context, true, FROM_SAMSUNGACCOUNT_TIP);
        setXBtnFlag(context, false, FROM_SAMSUNGACCOUNT_TIP);

        setFlag(context, true, FROM_SAMSUNGGEARUPDATE_TIP);

        // Clears the cooldown that was stored in "pmsharedprefernece". clearAppUpdatePref then
        // wipes the same file again, along with the temporary update list.
        clearCheckingTime(context, "pmsharedprefernece");
        clearAppUpdatePref(context);

        setFlag(context, true, FROM_NOTIFICATION_TIP);
        setXBtnFlag(context, false, FROM_NOTIFICATION_TIP);
        clearCheckingTime(context, NOTIFICATION_TIP);

        setFlag(context, true, FROM_HOMESTRUCTURE_TIP);

        setFlag(context, true, FROM_NO_ESIM_TIP);
        setXBtnFlag(context, false, FROM_NO_ESIM_TIP);

        setFlag(context, true, FROM_SIM_CHANGE_TIP);

        // clearPref must run before setFirstSync, because it wipes TIPS_PREFERENCE and would
        // otherwise erase the first-sync flag just written. It also removes the local fallbacks
        // cached in that file, such as "canshow", "login_condition" and "gearModelName".
        clearPref(context);
        setFirstSync(context, true);

    }

    /**
     * When isSamsungDevice is true, the platform sign-in check from HostManagerUtils is used.
     * Otherwise "login_condition" is read from the host manager's "scs_pref_HM" file for the
     * current device. If the host manager is not live, the copy cached in TIPS_PREFERENCE is used,
     * defaulting to false.
     */
    public static boolean isSignedIn(Context context) {
        boolean res = false;
        if(HostManagerUtils.isSamsungDevice()) {
            res = HostManagerUtils.isSignedIn(context);
        }else{
            BaseHostManagerInterface baseHostManagerInterface = BaseHostManagerInterface.getObject();
            if(baseHostManagerInterface == null || !baseHostManagerInterface.IsAvailable()){
                res = context.getSharedPreferences(TIPS_PREFERENCE, 0).getBoolean("login_condition", false);
            }else {
                if (HostManagerInterface.getInstance() != null &&
                        HostManagerInterface.getInstance().getPreBooleanWithFilename(HostManagerUtils.getCurrentDeviceID(context), "scs_pref_HM", "login_condition"))
                    res = true;
                else
                    res = false;
            }
        }
        return res;
    }

    public static String getUserManual(String deviceID){
        Log.i(TAG, "getUserManual");

        String URLstr = "http://manuals.example/m-manual/mod/";
        DeviceInfo mDeviceInfo = HostManagerInterface.getInstance().getWearableStatus(deviceID);
        if (mDeviceInfo == null) {
            return URLstr;
        } else {
            String deviceModelNumber = mDeviceInfo.getModelNumber();
            String tizenplatform = mDeviceInfo.getDevicePlatformVersion();
            Log.d(TAG, "device model number :: " + deviceModelNumber + " platform :: " + tizenplatform);
            if(Utilities.isUSModel()) {
                URLstr = US_USER_MANUAL_URL +deviceModelNumber;
            } else if(Utilities.isCanadaModel()) {
                URLstr = CANADA_USER_MANUAL_URL +deviceModelNumber;
            } else {
                URLstr = DEFUALT_USER_MANUAL_URL +deviceModelNumber;
            }
            if (tizenplatform != null) {
                String[] versionSplit = tizenplatform.split("\\.");
                URLstr = URLstr + "/tizen" + versionSplit[0] +'.'+ versionSplit[1];
            }
            Log.d(TAG, "Online Manual Access Success");
        }

        return URLstr;
    }

    /**
     * Uses the connected Bluetooth name, or the name stored for the current device when that is
     * null. Four fixed names always count as having a bezel. Any other name depends on the device
     * reporting the "support.rotate.bezel" feature.
     */
    public static boolean isSupportBezel(Context context) {
        final String deviceId = HostManagerUtils.getCurrentDeviceID(context);

        String btname = HostManagerUtils.getBTName(context);
        if(btname == null)
            btname = HostManagerUtils.getBTNameOnDisconnectedCase(context, deviceId);

        boolean result;
        if("Gear S2".equals(btname) || "Gear Sport".equals(btname) || "Gear S3".equals(btname) || "Galaxy Watch".equals(btname)) {
            result = true;
        } else {
            result = Utilities.isSupportFeatureWearable(deviceId, "support.rotate.bezel");
            Log.d(TAG, "isSupportBezel() - result : " + result);
        }

        return result;
    }


    /**
     * Returns the per-model first-sync flag from TIPS_PREFERENCE, defaulting to true.
     * setFirstSync(true) is called from initTips after clearPref.
     */
    public static boolean isFirstSync(Context context){
        SharedPreferences pref = context.getSharedPreferences(TIPS_PREFERENCE, 0);
        Log.d(TAG, "isFirstSync : " + pref.getBoolean(IS_FIRST_SYNC, true));
        return pref.getBoolean(makePrefValueName(context, IS_FIRST_SYNC), true);
    }

    /**
     * Writes the flag under the per-model key, so the model resolved at write time decides which
     * key is set.
     */
    public static void setFirstSync(Context context, boolean flag){
        Log.d(TAG,"setFirstSync - "+flag);
        SharedPreferences pref = context.getSharedPreferences(TIPS_PREFERENCE, 0);
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean(makePrefValueName(context,IS_FIRST_SYNC), flag);
        ed.apply();
    }

    /**
     * Deletes every key in TIPS_PREFERENCE. That includes the first-sync flags and the cached
     * fallbacks that canShow, isSignedIn and makePrefValueName read.
     */
    public static void clearPref(Context context){
        SharedPreferences pref = context.getSharedPreferences(TIPS_PREFERENCE, 0);
        pref.edit().clear().apply();
    }

    /**
     * Returns "" when no last device ID is stored, for example right after clearPref.
     */
    public static String getLastConnectedDeviceId(Context context){
        SharedPreferences pref = context.getSharedPreferences(TIPS_PREFERENCE, 0);
        Log.d(TAG, "getLastConnectedDeviceId : " + pref.getString("lastDeviceId", ""));
        return pref.getString("lastDeviceId","");
    }
}
