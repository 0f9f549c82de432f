/*
 * Handles broadcasts about an external safety service and emergency contacts. It opens
 * HMRootActivity or another package's launcher activity, stores availability flags in system
 * settings, and answers information requests with broadcasts through BroadcastHelper. Each
 * settings read or write picks one of two APIs by platform version: the host manager Settings
 * provider on M and later, and android.provider.Settings.System below M. Contact requests rebuild
 * three static lists from a private preference file, drop ids that no longer resolve, and
 * broadcast the remaining numbers and names. openGearManager is shared by the package-added path
 * and the install-notification path.
 */
package com.samsung.android.gearoplugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.activity.HMRootActivity;
import com.samsung.android.gearoplugin.activity.setting.SOSUtil;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.provider.Settings;

import java.util.ArrayList;
import java.util.Map;

public class SafetyReceiver extends BroadcastReceiver {
    private static final String TAG = SafetyReceiver.class.getSimpleName();
    /**
     * The three lists are static, so they outlive the receiver instance; they are cleared and
     * refilled on each contact-info request, and entries at the same index belong to the same
     * contact.
     */
    public static ArrayList<String> sContactName = new ArrayList<>();
    public static ArrayList<String> sContactNumber = new ArrayList<>();
    public static ArrayList<String> sContactId = new ArrayList<>();
    private static final String PREF_EMERGENCY_CALL_NUMBER = "send_help_emergency_contact_number_pref";
    private HostManagerInterface mHostManagerInterface = null;

    /**
     * Dispatches on the action string, compared case-insensitively. The package-added check is a
     * separate if, not part of the else-if chain below, so an added package runs that check and
     * then falls through the chain without matching.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive()");

        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        Log.d(TAG, "action : " + action);
        Log.d(TAG, "extras : " + extras);
        if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
            Uri intentData = intent.getData();
            if (intentData != null) {
                // For ACTION_PACKAGE_ADDED the data URI has the form package:<name>, so the
                // scheme-specific part is the bare package name.
                String addedPackage = intentData.getSchemeSpecificPart();
                Log.d(TAG, "ACTION_PACKAGE_ADDED = " + addedPackage);
                if (addedPackage
                        .equalsIgnoreCase("kr.co.s1.safeservice.gearmobile.alarm")) {
                    openGearManager(context);
                }
            }
        }

        if (action.equalsIgnoreCase("UHM.ACTION_SHOW_S1_SERVICE_START")) {
            Log.d(TAG, "s1 is abailable");

            // The start, stop and open requests differ only in the fromSafetyReceiver extra
            // ("start", "stop", "open"), which HMRootActivity receives. NEW_TASK is required
            // because a receiver context has no activity task.
            Intent intentCall = new Intent(context.getApplicationContext(), HMRootActivity.class);
            intentCall.putExtra("fromSafetyReceiver", "start");
            intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intentCall);
        } else if (action.equalsIgnoreCase("UHM.ACTION_SHOW_S1_SERVICE_STOP")) {
            Log.d(TAG, "s1 is not abailable");

            Intent intentCall = new Intent(context.getApplicationContext(), HMRootActivity.class);
            intentCall.putExtra("fromSafetyReceiver", "stop");
            intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intentCall);
        } else if (action.equalsIgnoreCase("UHM.ACTION_ENABLE_S1_SERVICE_START")) {
            // The start and stop enable actions only record "1" or "0" under
            // sos_s1_service_available; openGearManager later reads this key to choose its branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.putString(context, "sos_s1_service_available", "1");
            } else {
                android.provider.Settings.System.putString(context.getContentResolver(), "sos_s1_service_available", "1");
            }
        } else if (action.equalsIgnoreCase("UHM.ACTION_ENABLE_S1_SERVICE_STOP")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.putString(context, "sos_s1_service_available", "0");
            } else {
                android.provider.Settings.System.putString(context.getContentResolver(), "sos_s1_service_available", "0");
            }
        } else if (action.equalsIgnoreCase("UHM.ACTION_SHOW_S1_INSTALL_NOTIFICATION")) {
            openGearManager(context);

        } else if (action.equalsIgnoreCase("UHM.ACTION_SEND_S1_CONTACT_INFO")) {
            Log.d(TAG, "request contact info from S1");
            // All three lists are cleared first so that a repeated request does not append
            // duplicates of earlier results.
            sContactNumber.clear();
            sContactName.clear();
            sContactId.clear();

            Map<String, ?> keys;
            // Each key in this preference file is a contact id; the stored value is only logged.
            SharedPreferences prefs = context.getSharedPreferences("bnr_EMERGENCY_CONTACT_ID", Context.MODE_PRIVATE);

            keys = prefs.getAll();

            if (keys != null) {
                for (Map.Entry<String, ?> entry : keys.entrySet()) {
                    Log.d(TAG, "_id : " + entry.getKey() + " contactID: " + entry.getValue().toString());

                    String _id = entry.getKey();
                    SOSUtil.SoSRawContact contact = new com.samsung.android.gearoplugin.activity.setting.SOSUtil.SoSRawContact();
                    // getUpdatedDataFromContact fills the given contact object and returns whether
                    // the id still resolves; only then are its name and number appended.
                    boolean isContactExist = SOSUtil.getUpdatedDataFromContact(_id, context, contact);
                    if (isContactExist) {
                        Log.d(TAG, "Contact exists, add to SOS list : " + _id + " , " + contact._name + ", " + contact._number);
                        sContactName.add(contact._name);
                        sContactNumber.add(contact._number);
                        sContactId.add(_id);
                    } else {
                        // Ids that no longer resolve are removed from the preference file, so
                        // later requests skip them without another lookup.
                        prefs.edit().remove(entry.getKey()).apply();
                    }
                }
            }
            // setAction replaces the action given to the constructor, so the broadcast carries the
            // contact-list response action.
            Intent contactListIntent = new Intent("com.android.samsung.gearmanager.safety.sendto");
            contactListIntent.setAction("kr.co.s1.safeservice.sos.contactlist.response");
            // Only numbers and names are sent; the ids stay in sContactId. If every id failed to
            // resolve, both lists go out empty.
            contactListIntent.putStringArrayListExtra("contactlist_num", sContactNumber);
            contactListIntent.putStringArrayListExtra("contactlist_name", sContactName);
            BroadcastHelper.sendBroadcast(context, contactListIntent);

        } else if (action.equalsIgnoreCase("UHM.ACTION_SEND_S1_SETTING_INFO")) {
            Log.d(TAG, "request setting info from S1");
            String safety_silent_call;
            Intent sos_intent = new Intent("com.android.samsung.gearmanager.safety.sendto");
            sos_intent.setAction("kr.co.s1.safeservice.sos.settinginfo.response");
            int mCheckSOS;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // safety_enable defaults to 0 when unset on M and later; below M the platform call
                // takes the same default.
                mCheckSOS = Settings.System.getInt(context, "safety_enable", 0);
            } else {
                mCheckSOS = android.provider.Settings.System.getInt(context.getContentResolver(), "safety_enable", 0);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                safety_silent_call = Settings.System.getString(context, "send_help_silent_call_pref", "none");
            } else {
                // Below M this overload has no default and returns null for an unset key, while
                // the M branch returns "none"; the extra can therefore be null on older platforms.
                safety_silent_call = android.provider.Settings.System.getString(context.getContentResolver(), "send_help_silent_call_pref");
            }
            sos_intent.putExtra("isEnableSOS", mCheckSOS);
            sos_intent.putExtra("isEnableS1", safety_silent_call);
            BroadcastHelper.sendBroadcast(context, sos_intent);
        } else if (action.equalsIgnoreCase("UHM.ACTION_SHOW_SOS_PAGE")) {
            Log.d(TAG, "request open sos page from S1");
            Intent intentCall = new Intent(context.getApplicationContext(), HMRootActivity.class);
            intentCall.putExtra("fromSafetyReceiver", "open");
            intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intentCall);
        } else if (action.equalsIgnoreCase("UHM.ACTION_SHOW_ADT_INSTALL_NOTIFICATION")) {
            String safety_adt_mode;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                safety_adt_mode = Settings.System.getString(context, "sos_adt_service_available", "0");
            } else {
                safety_adt_mode = android.provider.Settings.System.getString(context.getContentResolver(), "sos_adt_service_available");
            }
            // Both popup flags are reset to 0 before the mode check, so they are cleared whether
            // or not an activity is launched.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.putInt(context, "pref_show_sos_popup_sign_up", 0);
            } else {
                android.provider.Settings.System.putInt(context.getContentResolver(), "pref_show_sos_popup_sign_up", 0);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.putInt(context, "pref_show_adt_popup_select_adt", 0);
            } else {
                android.provider.Settings.System.putInt(context.getContentResolver(), "pref_show_adt_popup_select_adt", 0);
            }
            Log.d(TAG, "safety_adt_mode :: " + safety_adt_mode);
            // Null from the pre-M read is treated as "0", which makes an unset key take the launch
            // branch below.
            if (null == safety_adt_mode) {
                safety_adt_mode = "0";
            }
            // Only a mode of "0" launches anything; any other value, such as "1", leaves just the
            // two reset flags.
            if (safety_adt_mode.equalsIgnoreCase("0")) {
                Log.d(TAG, "adt is not abailable");
                PackageManager pm = context.getPackageManager();
                // Opens the launcher activity of the package named by getTuhmPackageName. The
                // show_adt value is written to show_sos_solution_tips_pref before startActivity,
                // so the launched screen can read it.
                Intent launchIntent = pm.getLaunchIntentForPackage(HostManagerApplication.getTuhmPackageName());
                Intent gearManagerIntent = new Intent();
                gearManagerIntent.setComponent(launchIntent.getComponent());
                gearManagerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Log.d(TAG, "SHOW_ADT_TIPS_PREF");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Settings.System.putString(context, "show_sos_solution_tips_pref", "show_adt");
                } else {
                    android.provider.Settings.System.putString(context.getContentResolver(), "show_sos_solution_tips_pref", "show_adt");
                }
                context.startActivity(gearManagerIntent);
            }

        }
    }

    /**
     * Resets two popup flags, then picks a screen from sos_s1_service_available and finally
     * broadcasts this plugin's package name. For example, "2" stores show_s1 and opens the other
     * package's launcher, "3" opens HMRootActivity with fromSafetyReceiver=install, and "5"
     * launches nothing.
     */
    private void openGearManager(Context context) {
        String safety_s1_mode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            safety_s1_mode = Settings.System.getString(context, "sos_s1_service_available", "0");
        } else {
            safety_s1_mode = android.provider.Settings.System.getString(context.getContentResolver(), "sos_s1_service_available");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.System.putInt(context, "pref_show_s1_popup_sign_up", 0);
        } else {
            android.provider.Settings.System.putInt(context.getContentResolver(), "pref_show_s1_popup_sign_up", 0);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.System.putInt(context, "pref_show_s1_popup_select_s1", 0);
        } else {
            android.provider.Settings.System.putInt(context.getContentResolver(), "pref_show_s1_popup_select_s1", 0);
        }

        // Normalising null here lets an unset key on older platforms follow the "0" branch instead
        // of failing equalsIgnoreCase.
        if (null == safety_s1_mode) {
            safety_s1_mode = "0";
        }
        Log.d(TAG, "safety_s1_mode :: " + safety_s1_mode);
        if (safety_s1_mode.equalsIgnoreCase("0") ||
                safety_s1_mode.equalsIgnoreCase("2")) {
            Log.d(TAG, "s1 is not abailable");
            // The tips preference is stored before the other package's launcher starts, so the
            // launched screen can find it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.putString(context, "show_sos_solution_tips_pref", "show_s1");
            } else {
                android.provider.Settings.System.putString(context.getContentResolver(), "show_sos_solution_tips_pref", "show_s1");
            }
            PackageManager pm = context.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(HostManagerApplication.getTuhmPackageName());
            Intent gearManagerIntent = new Intent();
            gearManagerIntent.setComponent(launchIntent.getComponent());
            gearManagerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Log.d(TAG, "SHOW_S1_TIPS_PREF");
            context.startActivity(gearManagerIntent);
        } else if (safety_s1_mode.equalsIgnoreCase("1") ||
                safety_s1_mode.equalsIgnoreCase("3")) {
            // Values "1" and "3" open HMRootActivity instead, marked with the install extra.
            Log.d(TAG, "s1 is abailable");

            Intent intentCall = new Intent(context.getApplicationContext(), HMRootActivity.class);
            intentCall.putExtra("fromSafetyReceiver", "install");
            intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intentCall);
        }

        // The package-name broadcast goes out after every mode, including values that match
        // neither branch, and reuses the contact-list response action.
        String mPackageName = context.getPackageName().toString();
        Intent intent_packagename = new Intent("com.android.samsung.gearmanager.safety.sendto");
        intent_packagename.setAction("kr.co.s1.safeservice.sos.contactlist.response");
        intent_packagename.putExtra("plugin_packagename", mPackageName);
        BroadcastHelper.sendBroadcast(context, intent_packagename);
    }
}
