/*
 * Gathers static helpers for the phone side of eSIM setup on a paired wearable, where each
 * wearable is identified by a device id string. Most state lives in HostManagerInterface
 * preference stores: a profile count and a JSON profile list in esim_activation, operator data in
 * esim_operator_info, and per-profile states in esim_activated_status and esim_onenumber_status.
 * Reads parse that data into ProfileInfo and SimInfo objects, which the routing methods use to
 * choose a screen, a dialog or a skip message. Send methods wrap small JSON payloads and pass them
 * to HostManagerInterface with a fixed message code, and one static dialog field is shared by both
 * SIM selection dialogs.
 */
package com.samsung.android.gearoplugin.esim.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.ICHostManager;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.setting.CallforwardingUtil;
import com.samsung.android.gearoplugin.activity.setupwizard.SetupWizardCompleteActivity;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.esim.android.multiprofile.ProfileInfo;
import com.samsung.android.gearoplugin.esim.android.multisim.SimInfo;
import com.samsung.android.gearoplugin.esim.android.multisim.SimListViewAdapter;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.eSIMConstant;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state: every member is static, so the one dialog reference below is shared by
 * every caller and every context that uses this class.
 */
public class eSIMUtil {
    private static final String TAG = eSIMUtil.class.getSimpleName();
    /**
     * Holds the SIM selection dialog built by createSimSlot1SelectDialog or
     * createDualSimSelectDialog. Every cancel path, the back key and each selection set it back to
     * null, so the next call builds a fresh dialog for its own context. While a held dialog is
     * still showing, a new call keeps that instance instead of creating a second one.
     */
    private static AlertDialog dualSimDialog = null;

    /**
     * Maps a host SIM carrier name, as returned by getSIMCarrier, to the wearable sales codes
     * accepted for it. isMatchedKoreanOperatorWithSIMCarrier looks the carrier up here and
     * compares the wearable's code with each array entry. A carrier name missing from the map
     * gives null, which counts as no match. The map is filled once by an instance initializer
     * block.
     */
    private static final Map<String, String[]> GEAR_CSC = new HashMap<String, String[]>() {
        {
            put("SKT", new String[]{"SKC", "SKO"});
            put("KT", new String[]{"KTC", "KTO"});
            put("LGT", new String[]{"LUC", "LUO"});
        }
    };

    /**
     * Each isSupport check in this group asks Utilities whether the wearable with this id reports
     * one fixed feature key, so the answer comes from the wearable's feature data and not from the
     * phone.
     */
    public static boolean isSupportESIMActivation(String deviceId) {
        return Utilities.isSupportFeatureWearable(deviceId, "support.esim.activation");
    }

    public static boolean isSupportESIM2Activation(String deviceId) {
        return Utilities.isSupportFeatureWearable(deviceId, "support.esim2.activation");
    }

    public static boolean isSupportSplitDownload(String deviceId) {
        return Utilities.isSupportFeatureWearable(deviceId, "support.esim2.split.download.profile");
    }

    public static boolean isSupportNoRebootEnable(String deviceId) {
        return Utilities.isSupportFeatureWearable(deviceId, "support.esim2.noreboot.enable.profile");
    }

    /**
     * Returns the number of profiles the wearable can hold. When the feature value is absent, a
     * wearable with first-phase activation counts as 1 and any other wearable as 0. When the value
     * is present it is parsed as an int: "5" gives 5, while a non-numeric value such as "two"
     * fails the parse, is logged, and leaves 0.
     */
    public static int getMaxProfileCount(String deviceId) {
        int maxProfileCnt = 0;
        String maxprofile = Utilities.getSupportFeatureWearable(deviceId, "support.esim2.max.profile");
        if (maxprofile == null) {
            if (isSupportESIMActivation(deviceId)) {
                maxProfileCnt = 1;
            }
        } else {
            try {
                maxProfileCnt = Integer.parseInt(maxprofile);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return maxProfileCnt;
    }

    /**
     * Returns true only when it opened a setup screen, so the caller knows the eSIM flow has taken
     * over. Every skip path returns false. A missing phone SIM is checked first and skips. A
     * second-phase wearable then goes straight to the mobile network screen when either battery is
     * low, and to SIM selection otherwise. A first-phase wearable opens the first activation
     * screen only while no profile is stored yet.
     */
    public static boolean launchOOBEEsimActivity(Context context, String deviceId) {
        boolean controlEsimActivation = false;

        if (!CallforwardingUtil.hasPhoneSIM(deviceId)) {
            EsimLog.d(TAG, "launchOOBEEsimActivity() - SIM not present case.");
            skipESIMActivation(deviceId);
        } else {
            if (isSupportESIM2Activation(deviceId)) {
                // The phone check runs first and the wearable check is skipped when it is already
                // true. Low battery on either side bypasses SIM selection, and for this OOBE
                // origin the mobile network screen finishes the calling activity first.
                if (isDeviceBatteryLow(context) || isGearBatteryLow(deviceId)) {
                    EsimLog.d(TAG, "launchOOBEEsimActivity() - low battery case.");
                    launchMobileNetworkActivity(context, deviceId, "oobe");
                    controlEsimActivation = true;
                } else {
                    launchSelectMobileNetworkActivity(context, deviceId, "oobe");
                    controlEsimActivation = true;
                }
            } else if (isSupportESIMActivation(deviceId) && getESIMProfileCount(deviceId) < 1) {
                launchESIMFirstActivity(context, deviceId, "oobe");
                controlEsimActivation = true;
            } else {
                skipESIMActivation(deviceId);
            }
        }

        return controlEsimActivation;
    }

    /**
     * Returns the last wearable battery level saved in the bnr_deviceinfo store, or -1 when the
     * stored string is null or not an integer. Both parse failures are caught and logged. The
     * method reads only stored data; it sends no request of its own.
     */
    public static int getGearBatteryLevel(String deviceId) {
        Log.d(TAG, "isGearBatteryLow()");
        int battery_level = -1;
        String strBatteryLevel = HostManagerInterface.getInstance().getPreferenceWithFilename(deviceId, "bnr_deviceinfo", "gear_battery_level");
        try {
            battery_level = Integer.parseInt(strBatteryLevel);
        } catch (NullPointerException | NumberFormatException e) {
            Log.d(TAG, "isGearBatteryLow() - battery level");
            e.printStackTrace();
        }

        return battery_level;
    }

    /**
     * The threshold is 15, checked as strictly less than. A missing level gives -1 and so counts
     * as low, which means a wearable with an unknown battery level is treated as below the
     * threshold.
     */
    public static boolean isGearBatteryLow(String deviceId) {
        int battery_level = getGearBatteryLevel(deviceId);
        return battery_level < 15;
    }

    /**
     * Reads the sticky battery broadcast without registering a receiver and computes the charge
     * fraction as level divided by scale. For example, level 14 with scale 100 gives 0.14; times
     * 100 and truncated this is 14, which is below 15, so the result is true. A level of 15 gives
     * exactly 15 and returns false.
     */
    public static boolean isDeviceBatteryLow(Context context) {
        boolean isBatteryLow = false;

        // Grab the last sticky broadcast -- ACTION_BATTERY_CHANGED is sticky, so
        // we'll get the most recently broadcast intent
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // Most registerReceiver() calls require a receiver; as we only want to
        // grab the sticky broadcast we pass in null for the receiver
        Intent batteryStatus = context.registerReceiver(null, filter);

        batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

        // Using the BatteryManager we can get back more detailed information such as the battery percentage
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The float cast keeps the division from truncating; integer division of 14 by 100 would
        // give 0 and make every level below full count as low.
        float batteryPct = (level / (float) scale);
        EsimLog.d(TAG, "isBatteryLow " + batteryPct);
        // The cast to int truncates instead of rounding, so a fraction of 0.149 becomes 14 and
        // counts as low.
        if ((int) (batteryPct * 100) < 15) {
            isBatteryLow = true;
        }

        return isBatteryLow;
    }

    /**
     * Sends a request with an empty payload. This method neither waits for nor reads any reply;
     * getGearBatteryLevel only sees whatever value has already been stored.
     */
    public static void sendGearBatteryLevelRequest(String deviceId) {
        EsimLog.d(TAG, "sendGearBatteryLevelRequest()");
        HostManagerInterface.getInstance().sendJSONDataFromApp(deviceId, 6130, null);
    }

    /**
     * setPackage limits delivery to receivers inside this app's own package, so other apps never
     * receive this START action.
     */
    public static void sendEsimManagerConnected(Context context) {
        Log.d(TAG, "sendEsimManagerConnected()");

        Intent intent = new Intent("com.samsung.android.gearoplugin.esim.START");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        BroadcastHelper.sendBroadcast(context, intent);
    }

    /**
     * Passes the caller origin, such as "oobe", and the device id as the "from" and "deviceid"
     * extras, the same keys the other launch helpers in this class use.
     */
    public static void launchESIMFirstActivity(Context context, String deviceId, String from) {
        EsimLog.d(TAG, "launchESIMFirstActivity()");

        Intent intent = new Intent(context, ActivationFirstActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("deviceid", deviceId);
        context.startActivity(intent);
    }

    /**
     * Returns whether the caller should stop its own handling. The result is false only when
     * profiles exist but operator info is not yet available, which leaves the next step to the
     * caller. Every other path shows a dialog or opens a screen itself and returns true. With no
     * stored profiles (a count of 0 or an unreadable list), a phone without a SIM gets the no-SIM
     * dialog, and a phone with one goes to SIM selection.
     */
    public static boolean checkLaunchMobileNetworkActivity(Context context, String deviceId, boolean hasPhoneSIM) {
        boolean blockAction = true;
        EsimLog.d(TAG, "checkLaunchMobileNetworkActivity() - hasPhoneSIM : " + hasPhoneSIM);
        int profileCount = getESIMProfileCount(deviceId);
        ArrayList<ProfileInfo> profileList = getEsimProfileList(deviceId);
        // Both conditions are needed: the list can be null even when the count is positive, for
        // example when the stored JSON is missing or does not parse.
        if (profileCount == 0 || profileList == null) {
            // No Profile
            if (!hasPhoneSIM) {
                showNoSimDialog(context);
            } else {
                launchSelectMobileNetworkActivity(context, deviceId, "setting");
            }
        } else {
            // Operator info has to be available before checkLaunchProfileExistsActivity runs,
            // because that method reads the operator feature flags and the operator name from the
            // same store.
            boolean isOperatorInfoAvailable = ICHostManager.getInstance().isOperatorInfoAvailable(deviceId);
            if (!isOperatorInfoAvailable) {
                blockAction = false;
            } else {
                checkLaunchProfileExistsActivity(context, deviceId);
            }
        }
        return blockAction;
    }

    /**
     * Chooses the screen to open when profiles already exist. Entry is blocked with a dialog when
     * the operator has the disable-when-deactivated feature and some enabled profile is
     * deactivated. Next, a retry of the mobile network flow wins when there is room for another
     * profile, the operator has the no_enabled feature, and some profile still needs provisioning.
     * After that an enabled profile leads to profile management, or to the SIM-changed screen when
     * the SIM changed; with no enabled profile the SIM-changed screen opens in its non-changed
     * mode.
     */
    public static void checkLaunchProfileExistsActivity(Context context, String deviceId) {
        EsimLog.d(TAG, "checkLaunchProfileExistsActivity()");
        if (eSIMUtil.isOperatorForDisableWhenDeactivatedFeature(deviceId) && eSIMUtil.areDeactivatedProfiles(deviceId) == true) {
            showCannotEnterMobileNetworkDialog(context, getPhoneOperatorName(deviceId));
        } else {
            // Worked case: with 1 stored profile, a maximum of 2, no_enabled set to true, and a
            // profile for which isProvisioningProfile returns false, all three checks pass and the
            // retry branch runs. With 2 stored profiles and a maximum of 2, the first check
            // already fails and control moves on to the enabled-profile test.
            if (getESIMProfileCount(deviceId) < eSIMUtil.getMaxProfileCount(deviceId) && eSIMUtil.isOperatorForNoEnabled(deviceId) && eSIMUtil.getProvisioningNeededProfileId(context, deviceId) != null) {
                EsimLog.d(TAG, "checkLaunchProfileExistsActivity() - retry case");
                launchMobileNetworkActivity(context, deviceId, "setting", true);
            } else if (getEnabledProfileInfo(deviceId) != null) {
                // Among phones that already have an enabled profile, only a SIM change sends the
                // user to the SIM-changed screen; otherwise the usual management screen opens.
                if (ICHostManager.getInstance().getIsSimChanged()) {
                    launchMultiProfileSimChangeActivity(context, deviceId, "setting", true);
                } else {
                    launchManageProfile(context, deviceId);
                }
            } else {
                launchMultiProfileSimChangeActivity(context, deviceId, "setting", false);
            }
        }
    }

    /**
     * Returns true when at least one stored profile has the state "DEACTIVATED" in the
     * esim_activated_status store and is also marked enabled. A deactivated profile that is
     * disabled does not count. The loop stops at the first hit, and an empty or missing list gives
     * false.
     */
    private static boolean areDeactivatedProfiles(String deviceId) {
        boolean areDeactivatedProfiles = false;

        EsimLog.d(TAG, "areDeactivatedProfiles()");
        String state = null;

        ArrayList<ProfileInfo> profileList = eSIMUtil.getEsimProfileList(deviceId);

        if (profileList == null || profileList.isEmpty()) {
        } else {
            for (ProfileInfo profileInfo : profileList) {
                state = getNetworkActivated(deviceId, profileInfo.getProfileId());
                EsimLog.d(TAG, "areDeactivatedProfiles() - state : " + state);

                // The comparison is exact and case-sensitive, and a null state never matches
                // because equals is called on the constant.
                if ("DEACTIVATED".equals(state)) {
                    if (profileInfo.isEnabled()) {
                        areDeactivatedProfiles = true;
                        EsimLog.d(TAG, "areDeactivatedProfiles() - It needs to disable profile on Gear");
                        break;
                    }
                }
            }
        }

        return areDeactivatedProfiles;
    }

    /**
     * Returns the id of the first profile, in stored order, for which isProvisioningProfile
     * returns false, or null when no profile qualifies or no list is stored. From that method's
     * rules, a qualifying profile has a stored status other than "true" and a stored value that
     * equals one of the phone's hashed ICCIDs.
     */
    public static String getProvisioningNeededProfileId(Context context, String deviceId) {
        String profileId = null;

        ArrayList<ProfileInfo> profileList = eSIMUtil.getEsimProfileList(deviceId);

        if (profileList != null) {
            for (ProfileInfo info : profileList) {
                if (!isProvisioningProfile(context, deviceId, info.getProfileId())) {
                    EsimLog.d(TAG, "getProvisioningProfileId() - find profileid : " + info.getProfileId());
                    profileId = info.getProfileId();
                    break;
                }
            }

            if (profileId == null) {
                EsimLog.d(TAG, "getProvisioningProfileId() - not find matched id");
            }
        } else {
            EsimLog.d(TAG, "getProvisioningProfileId() - profileList is null");
        }

        return profileId;
    }

    /**
     * Starts from true and returns false in exactly one case: both the provisioning status and the
     * primary device value are stored for this profile, the status is anything other than "true"
     * (ignoring case), and the stored value equals one of the phone's hashed ICCIDs. A missing
     * status or value, a "true" status, or no matching hash all give true.
     */
    public static boolean isProvisioningProfile(Context context, String deviceId, String profileId) {
        boolean provisiongProfile = true;

        // Check whether profile is provisioning
        String isProvisioning = HostManagerInterface.getInstance()
                .getPreferenceStringFromCe("esim_provisioning_status", profileId);

        String primaryDeviceIMSI = HostManagerInterface.getInstance()
                .getPreferenceStringFromCe("esim_primary_device_IMSI", profileId);

        // Either value missing or empty skips all checking and keeps the default of true.
        if (TextUtils.isEmpty(isProvisioning) || TextUtils.isEmpty(primaryDeviceIMSI)) {
            EsimLog.d(TAG, "isProvisioningProfile() - no checking provisioning");

        } else {
            // provisioning case
            if (!"true".equalsIgnoreCase(isProvisioning)) {
                // These are hashes from generateSHA256Hash. The stored esim_primary_device_IMSI
                // value must be in the same hashed form to ever match.
                ArrayList<String> iccids = getPhoneICCID(context);
                for (String iccid : iccids) {
                    // The comparison is exact, so a stored value written in uppercase hex never
                    // matches the lowercase hex strings that generateSHA256Hash produces.
                    if (primaryDeviceIMSI.equals(iccid)) {
                        provisiongProfile = false;
                        EsimLog.d(TAG, "isProvisioningProfile() - find matching primary device IMSI.");
                        break;
                    }
                }

                if (provisiongProfile) {
                    EsimLog.d(TAG, "isProvisioningProfile() - no matching primary device IMSI");
                }

            } else {
                EsimLog.d(TAG, "isProvisioningProfile() - profile is provisioning.");
            }
        }

        return provisiongProfile;
    }

    /**
     * Opens the single-profile info screen in standalone mode when exactly one profile is stored,
     * and the multi-profile list otherwise. With no stored list it logs and opens nothing. A list
     * that was parsed but is empty also goes to the multi-profile screen, because only a size of
     * exactly 1 takes the first branch.
     */
    public static void launchManageProfile(Context context, String deviceId) {
        ArrayList<ProfileInfo> profileList = getEsimProfileList(deviceId);
        if (profileList == null) {
            EsimLog.d(TAG, "launchManageProfile() - profileList is null");
            return;
        }

        EsimLog.d(TAG, "launchManageProfile() - profileList.size() : " + profileList.size());
        if (profileList.size() == 1) {
            String profileId = profileList.get(0).getProfileId();
            launchProfileInfoActivity(context, deviceId, "setting", profileId, ProfileInfoActivity.Mode.STANDALONE);
        } else {
            launchMultiProfileActivity(context, deviceId, "setting");
        }
    }

    /**
     * Routes by Android version and by the number of phone SIMs. On 5.1 and later, no SIM only
     * logs; one SIM is saved as the selected slot and opens the mobile network screen directly;
     * two or more open a selection activity for OOBE and the dual-SIM dialog for other origins.
     * Below 5.1, OOBE always opens the selection activity, while other origins get the
     * no-SIM-in-slot-1 dialog or the single-slot confirmation dialog.
     */
    public static void launchSelectMobileNetworkActivity(Context context, String deviceId, String from) {
        ArrayList<SimInfo> simInfoList = getPhoneSimList(context, deviceId);
        EsimLog.d(TAG, "launchSelectMobileNetworkActivity() api :" + Build.VERSION.SDK_INT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (simInfoList == null || simInfoList.isEmpty()) {
                Log.d(TAG, "launchSelectMobileNetworkActivity: no sim case");
            } else if (simInfoList.size() == 1) {
                //no dialog in single sim case
                String selectedSimSlotID = simInfoList.get(0).getSimId();
                Log.d(TAG, "launchSelectMobileNetworkActivity: single-sim case slotId : " + selectedSimSlotID);
                // Saves the slot under the esim_selected_sim_slot key, which getSelectedPhoneSim,
                // createDualSimSelectDialog and the SIM selection dialogs all read and write.
                HostManagerInterface.getInstance().setPreferenceStringToCe("esim_activation", "esim_selected_sim_slot", selectedSimSlotID);
                launchMobileNetworkActivity(context, deviceId, from);
            } else {
                Log.d(TAG, "launchSelectMobileNetworkActivity: dual-sim case");
                // During OOBE, a full selection activity replaces the dialog used for other
                // origins; this method shows no dialog during OOBE.
                if ("oobe".equals(from)) {
                    Intent intent = new Intent(context, MobileNetworkSimSelectActivity.class);
                    intent.putExtra("deviceid", deviceId);
                    intent.putExtra("from", from);
                    context.startActivity(intent);
                } else {
                    createDualSimSelectDialog(context, deviceId, from, simInfoList);
                }
            }
        } else {
            // Below Android 5.1
            if ("oobe".equals(from)) {
                Intent intent = new Intent(context, MobileNetworkSimSelectActivity.class);
                intent.putExtra("deviceid", deviceId);
                intent.putExtra("from", from);
                context.startActivity(intent);
            } else {
                // The below-5.1 branch reads at most the slot 1 SIM (see getPhoneSimList), so a
                // non-empty list here holds a single entry, which is what
                // createSimSlot1SelectDialog accepts.
                if (simInfoList == null || simInfoList.isEmpty()) {
                    Log.d(TAG, "launchSelectMobileNetworkActivity: no sim case");
                    showNoSimSlot1Dialog(context);
                } else {
                    createSimSlot1SelectDialog(context, deviceId, from, simInfoList);
                }
            }
        }
    }

    /**
     * Returns the only phone SIM when there is exactly one, ignoring the stored slot. With more
     * SIMs it returns the one whose id equals the stored slot id, or null when no slot is stored
     * or no SIM matches. For example, SIMs with ids "0" and "1" and a stored "1" return the second
     * entry. With no SIMs at all the result is null as well.
     */
    public static SimInfo getSelectedPhoneSim(Context context, String deviceId) {
        String simId = HostManagerInterface.getInstance().getPreferenceStringFromCe("esim_activation", "esim_selected_sim_slot");

        SimInfo simInfo = null;
        ArrayList<SimInfo> phoneSimList = getPhoneSimList(context, deviceId);

        if (phoneSimList.size() == 1) {
            EsimLog.d(TAG, "getSelectedPhoneSim() - Phone has only one SIM.");
            simInfo = phoneSimList.get(0);

        } else {
            // An empty stored slot skips the search entirely, so a phone with two SIMs and no
            // earlier choice gets null.
            if (!TextUtils.isEmpty(simId)) {
                for (SimInfo info : phoneSimList) {
                    String id = info.getSimId();
                    if (simId.equals(id)) {
                        simInfo = info;
                        EsimLog.d(TAG, "getSelectedPhoneSim() - find Sim Info. mcc : " + simInfo.getMcc() + " / mnc : " + simInfo.getMnc());
                        break;
                    }
                }
            }

            if (simInfo == null) {
                EsimLog.d(TAG, "getSelectedPhoneSim() - cannot find simId : " + simId);
            }
        }

        return simInfo;
    }

    /**
     * Shows a confirmation dialog for exactly one SIM. Any other list size cancels and clears a
     * held dialog, then returns without showing anything. OK clears the dialog, stores that SIM's
     * id as the selected slot and opens the mobile network screen without retry. Cancel and the
     * back key only clear the dialog.
     */
    public static void createSimSlot1SelectDialog(final Context context, final String deviceId, final String from, final  ArrayList<SimInfo> simInfoList) {
        EsimLog.d(TAG, "createSimSlot1SelectDialog");
        LayoutInflater inflater = LayoutInflater.from(context);
        final View layout = inflater.inflate(R.layout.dialog_sim_slot1_selection, null);

        // The layout is inflated before this check but is discarded when the check fails, so
        // nothing from it reaches the screen.
        if (simInfoList == null || simInfoList.size() != 1) {
            Log.d(TAG, "setupSimSelectionList simInfoList is NULl OR simInfoList.size() > 1");

            if (null != dualSimDialog) {
                dualSimDialog.cancel();
                dualSimDialog = null;
            }
            return;
        }

        ListView simListView = (ListView) layout.findViewById(R.id.sim_list);

        simListView.setVisibility(View.VISIBLE);
        SimListViewAdapter simListViewAdapter = new SimListViewAdapter(simInfoList);
        simListView.setAdapter(simListViewAdapter);
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setView(layout);
        // A held dialog that is still showing is kept and not replaced. A held dialog that is no
        // longer showing is replaced by one built from this layout, just like when nothing is
        // held.
        if (dualSimDialog == null) {
            dualSimDialog = alert.create();
            dualSimDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dualSimDialog.show();
        } else if (!dualSimDialog.isShowing()) {
            dualSimDialog = alert.create();
            Log.d(TAG, "isShowing not true");
            dualSimDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dualSimDialog.show();
        }
        // The layout provides its own ok and cancel views, so the dialog's standard positive
        // button is hidden.
        Button btn = dualSimDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setVisibility(View.GONE);

        layout.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dualSimDialog.cancel();
                dualSimDialog = null;
            }
        });

        // The dialog is cleared before the new slot is stored and the next screen opens, so a
        // later call starts from an empty dialog field.
        layout.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dualSimDialog.cancel();
                dualSimDialog = null;

                // Index 0 is always valid here, since the method returned earlier unless the list
                // had exactly one entry.
                String selectedSimSlotID = simInfoList.get(0).getSimId();
                Log.d(TAG, "single-sim case slotId : " + selectedSimSlotID);
                HostManagerInterface.getInstance().setPreferenceStringToCe("esim_activation", "esim_selected_sim_slot", selectedSimSlotID);
                launchMobileNetworkActivity(context, deviceId, from, false);
            }
        });

        // Back cancels the dialog and clears the static field so the next call builds a new
        // dialog. event.isCanceled filters out key events the system marked as canceled, and
        // returning true consumes the key.
        dualSimDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && !event.isCanceled()) {
                    dialog.cancel();
                    dualSimDialog = null;
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds a list dialog of phone SIMs. With at most one SIM it opens the mobile network screen
     * and cancels a held dialog. With exactly one stored profile it first filters the list: when
     * that profile has one-number active, the previously selected slot is removed; otherwise, when
     * the operator lacks ES support, SIMs whose MCC and MNC match an active one-number profile are
     * removed. Tapping a SIM stores it as the selected slot and continues.
     */
    private static void createDualSimSelectDialog(final Context context, final String deviceId, final String from, final ArrayList<SimInfo> simInfoList) {
        EsimLog.d(TAG, "createDualSimSelectDialog()");

        LayoutInflater inflater = LayoutInflater.from(context);
        final View layout = inflater.inflate(R.layout.dialog_dual_sim_selection, null);

        if (simInfoList == null || simInfoList.size() <= 1) {
            Log.d(TAG, "setupSimSelectionList simInfoList.size() <= 1");
            launchMobileNetworkActivity(context, deviceId, from);
            if (null != dualSimDialog) {
                dualSimDialog.cancel();
                dualSimDialog = null;
            }
        } else {
            ListView simListView = (ListView) layout.findViewById(R.id.sim_list);
            simListView.setVisibility(View.VISIBLE);

            // When installing One Number profile, block one number SIM option in dual sim selection
            if (1 == getESIMProfileCount(deviceId)) {
                ArrayList<ProfileInfo> profileList = eSIMUtil.getEsimProfileList(deviceId);
                ProfileInfo profileInfo = profileList.get(0);
                boolean esSupport = eSIMUtil.isSupportedES(deviceId);
                boolean isOnenumber = isOneNumberActivated(context, deviceId, profileInfo.getProfileId());
                EsimLog.d(TAG, "createDualSimSelectDialog() - esSupport : " + esSupport + ", isOnenumber : " + isOnenumber);

                // The one-number check takes priority; the ES-based filter runs only when the
                // one-number state of the single profile is false.
                if (isOnenumber) {
                    String simSelectedId = HostManagerInterface.getInstance().getPreferenceStringFromCe("esim_activation", "esim_selected_sim_slot");
                    EsimLog.d(TAG, "createDualSimSelectDialog() - remove " + simSelectedId);
                    // The loop walks from the end so that removing an entry does not shift the
                    // indexes still to be visited. For example, with three SIMs where entries 2
                    // and 0 match, removing 2 and then 0 leaves the original entry 1 at index 0.
                    for (int i = simInfoList.size() - 1; i >= 0; i--) {
                        if (TextUtils.equals(simSelectedId, simInfoList.get(i).getSimId())) {
                            simInfoList.remove(i);
                        }
                    }

                } else if (esSupport == false) {
                    // Remove SIMs that match a One Number profile
                    for (int i = simInfoList.size() - 1; i >= 0; i--) {
                        SimInfo siminfo = simInfoList.get(i);
                        String mcc = siminfo.getMcc();
                        String mnc = siminfo.getMnc();

                        if (eSIMUtil.isOneNumberActivatedMatchWithSim(context, deviceId, profileInfo.getProfileId(), mcc, mnc)) {
                            EsimLog.d(TAG, "Removing sim which has a matching one number profile");
                            simInfoList.remove(i);
                        }
                    }
                }

                // An emptied list returns before any dialog is built, so the user sees nothing and
                // a held dialog is left as it was.
                if (simInfoList.size() == 0) {
                    EsimLog.e(TAG, "createDualSimSelectDialog() - simInfoList is empty.");
                    return;
                }
            }

            SimListViewAdapter simListViewAdapter = new SimListViewAdapter(simInfoList);
            simListView.setAdapter(simListViewAdapter);
            simListViewAdapter.setOnSimClickListener(new SimListViewAdapter.SimClickListener() {
                @Override
                public void onSimClick(SimInfo selectedSim) {
                    EsimLog.i(TAG, "setupSimSelectionList:onSimClick():" + selectedSim.getSimName());
                    // The tapped SIM's id is stored before the dialog is cleared and the mobile
                    // network flow starts, so getSelectedPhoneSim reads the new choice.
                    HostManagerInterface.getInstance().setPreferenceStringToCe("esim_activation", "esim_selected_sim_slot", selectedSim.getSimId());

                    if (null != dualSimDialog) {
                        dualSimDialog.cancel();
                        dualSimDialog = null;
                    }
                    launchMobileNetworkActivity(context, deviceId, from);
                }
            });
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setView(layout);
        if (dualSimDialog == null) {
            dualSimDialog = alert.create();
            dualSimDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dualSimDialog.show();
        } else if (!dualSimDialog.isShowing()) {
            dualSimDialog = alert.create();
            Log.d(TAG, "isShowing not true");
            dualSimDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dualSimDialog.show();
        }
        // A transparent background, color value 0, lets the layout draw its own background instead
        // of the default dialog frame.
        dualSimDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        Button btn = dualSimDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setVisibility(View.GONE);

        layout.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dualSimDialog.cancel();
                dualSimDialog = null;
            }
        });

        dualSimDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && !event.isCanceled()) {
                    dialog.cancel();
                    dualSimDialog = null;
                    return true;
                }
                return false;
            }
        });
        EsimLog.d(TAG, "createDualSimSelectDialog done");
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows this start from a context that is not an activity.
     */
    private static void launchMobileNetworkMnoAppActivity(Context context, String deviceId, String from) {
        Intent intent = new Intent(context, MobileNetworkMnoAppHandleActivity.class);
        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("deviceid", deviceId);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    public static void launchEligiblityWebviewActivity(Context context, String url) {
        EsimLog.d(TAG, "launchEligiblityWebviewActivity - url : " + url);

        Intent intent = new Intent(context, EligiblityWebviewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * For an OOBE origin the context must be an Activity, because it is cast and finished before
     * anything else runs. A selected phone SIM that matches the listed China operator codes leaves
     * the normal setup screen: during OOBE it writes the package info file, clears operator and
     * one-number data, reports completion to the wearable and opens the complete screen; for other
     * origins it opens the operator-app screen. Every other case starts the setup screen with the
     * retry flag and, when given, the profile id.
     */
    public static void launchMobileNetworkActivity(Context context, String deviceId, String from, boolean retry, String provisioningNeededProfileId) {
        EsimLog.d(TAG, "launchMobileNetworkActivity - from : " + from + " / retry : " + retry + " / provisioningProfileId : " + provisioningNeededProfileId);

        if ("oobe".equals(from)) {
            ((Activity) context).finish();
        }

        // This check reads the selected phone SIM, so the slot has to be stored beforehand, as the
        // SIM selection paths do.
        if (eSIMUtil.isChinaOperatorCarrier(context, deviceId) == true) {
            if ("oobe".equals(from)) {
                writeEMPackageInfoToFile(context);
                eSIMUtil.resetOperatorInfo();
                eSIMUtil.resetOneNumberInfo();
                sendFinishNetworkSetup(deviceId, "complete");
                launchCompleteActivity((Activity) context, deviceId);
            } else {
                launchMobileNetworkMnoAppActivity(context, deviceId, from);
            }
        } else {
            Intent intent = new Intent(context, SetupWizardMobileNetworkSetupActivity.class);
            intent.putExtra("deviceid", deviceId);
            intent.putExtra("from", from);
            intent.putExtra("retry", retry);
            // The profile id extra is added only when it is non-null, so the setup screen can tell
            // a retry without a target profile from one that has a target profile.
            if (provisioningNeededProfileId != null) {
                intent.putExtra("provisioning_needed_profile_id", provisioningNeededProfileId);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Shortcut without a provisioning profile id; the 3-argument form below also sets retry to
     * false.
     */
    public static void launchMobileNetworkActivity(Context context, String deviceId, String from, boolean retry) {
        launchMobileNetworkActivity(context, deviceId, from, retry, null);
    }

    public static void launchMobileNetworkActivity(Context context, String deviceId, String from) {
        launchMobileNetworkActivity(context, deviceId, from, false, null);
    }

    /**
     * Navigator receives a callback that adds the device id and origin to the intent it builds for
     * the second-level screen.
     */
    public static void launchMultiProfileActivity(final Context context, final String deviceId, final String from) {
        EsimLog.d(TAG, "launchMultiProfileActivity");

        Navigator.startSecondLvlFragment(context, MultipleProfileActivity.class, new Navigator.IntentHandler() {
            @Override
            public void addDataToIntent(Intent intent) {
                intent.putExtra("deviceid", deviceId);
                intent.putExtra("from", from);
            }
        });
    }

    /**
     * isSimChangedScenario tells the screen why it opened: it is true when
     * checkLaunchProfileExistsActivity saw a SIM change with an enabled profile, and false when no
     * profile is enabled.
     */
    public static void launchMultiProfileSimChangeActivity(final Context context, final String deviceId, final String from, final boolean isSimChangedScenario) {
        EsimLog.d(TAG, "launchMultiProfileSimChangeActivity");

        Navigator.startSecondLvlFragment(context, MultipleProfileSimChangedActivity.class, new Navigator.IntentHandler() {
            @Override
            public void addDataToIntent(Intent intent) {
                intent.putExtra("deviceid", deviceId);
                intent.putExtra("from", from);
                intent.putExtra("issimchangedscenario", isSimChangedScenario);
            }
        });
    }

    /**
     * Puts mode.key in the intent rather than the enum itself, so the screen receives a plain
     * value.
     */
    public static void launchProfileInfoActivity(Context context, final String deviceId, final String from, final String profileId, final ProfileInfoActivity.Mode mode) {
        EsimLog.d(TAG, "launchProfileInfoActivity() - mode : " + mode.key);
        Navigator.startSecondLvlFragment(context, ProfileInfoActivity.class, new Navigator.IntentHandler() {
            @Override
            public void addDataToIntent(Intent intent) {
                intent.putExtra("profile_id", profileId);
                intent.putExtra("intent_mode", mode.key);
                intent.putExtra("deviceid", deviceId);
                intent.putExtra("from", from);
            }
        });
    }

    /**
     * Sends the button label, such as "skip", as the raw payload without wrapping it in JSON.
     */
    public static void sendSelectedButton(String deviceId, String button) {
        HostManagerInterface.getInstance().sendJSONDataFromUHM(deviceId, 7006, button);
    }

    /**
     * First-phase support is checked first, so a wearable reporting both features receives only
     * the button message. A wearable reporting neither receives nothing.
     */
    public static void skipESIMActivation(String deviceId) {
        if (eSIMUtil.isSupportESIMActivation(deviceId)) {
            sendSelectedButton(deviceId, "skip");
        } else if (eSIMUtil.isSupportESIM2Activation(deviceId)) {
            sendFinishNetworkSetup(deviceId, "skip");
        }
    }

    /**
     * Sends result as a raw payload; the callers in this class pass "skip" or "complete".
     */
    public static void sendFinishNetworkSetup(String deviceId, String result) {
        EsimLog.d(TAG, "sendFinishNetworkSetup() - result : " + result);

        HostManagerInterface.getInstance().sendJSONDataFromUHM(deviceId, 6116, result);
    }

    /**
     * Resends the download request stored earlier. Nothing is sent when no type was stored. When
     * data is null the request is still sent, but JSONObject.put with a null value removes the
     * key, so the payload then carries only "type".
     */
    public static void retrySendProfileDownload(String deviceId) {
        String type = HostManagerInterface.getInstance().getPreferenceStringFromCe("esim_activation", "profile_download_type");
        String data = HostManagerInterface.getInstance().getPreferenceStringFromCe("esim_activation", "profile_download_data");

        EsimLog.d(TAG, "retrySendProfileDownload() - type : " + type + " / data : " + data);

        if (type != null) {
            sendProfileDownload(deviceId, type, data);
        }
    }

    /**
     * Wraps type and data in one JSON object and sends its string form. On a JSONException it logs
     * and returns without sending anything.
     */
    public static void sendProfileDownload(String deviceId, String type, String data) {
        EsimLog.d(TAG, "sendProfileDownload - type : " + type);
        String dataStr = null;
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("type", type);
            jsonData.put("data", data);
            dataStr = jsonData.toString();
        } catch (JSONException e) {
            EsimLog.e(TAG, "sendProfileDownload() - Failed to put data");
            e.printStackTrace();
            return;
        }

        HostManagerInterface.getInstance().sendJSONDataFromApp(deviceId, 6110, dataStr);
    }

    /**
     * agree becomes "allow" or "deny" under "result". A null confirmation code drops the
     * "confirmationCode" key, because JSONObject.put removes a key whose value is null.
     */
    public static void sendProfileAllowResponse(String deviceId, boolean agree, String confirmationCode, boolean isOOBE) {
        EsimLog.d(TAG, "sendProfileAllowResponse() - agree : " + agree + ", confirmationCode : " + confirmationCode + ", isOOBE : " + isOOBE);
        String dataStr = null;
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("result", agree ? "allow" : "deny");
            jsonData.put("confirmationCode", confirmationCode);
            jsonData.put("OOBE", isOOBE);
            dataStr = jsonData.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        HostManagerInterface.getInstance().sendJSONDataFromApp(deviceId, 6119, dataStr);
    }

    /**
     * Shared body for enable, disable, delete and reset. sendResetProfileRequest passes a null id,
     * which JSONObject.put drops, so the reset payload carries only "type" and "OOBE".
     */
    private static void sendModifyProfileRequest(String deviceId, String profileId, String modifyType, boolean isOOBE) {
        String dataStr = null;
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("profileId", profileId);
            jsonData.put("type", modifyType);
            jsonData.put("OOBE", isOOBE);
            dataStr = jsonData.toString();
        } catch (JSONException e) {
            EsimLog.d(TAG, "sendModifyProfileRequest()" +
                    " - putting profileId : " + profileId +
                    " / modifyType : " + modifyType +
                    " / isOOBE : " + isOOBE +
                    " occurs exception.");
            e.printStackTrace();
            return;
        }

        EsimLog.d(TAG, "sendModifyProfileRequest() - modifyType : " + modifyType + ", isOOBE : " + isOOBE);
        HostManagerInterface.getInstance().sendJSONDataFromUHM(deviceId, 6112, dataStr);
    }

    /**
     * A null id returns before anything is sent; disable and delete below use the same guard,
     * while reset takes no id at all.
     */
    public static void sendEnableProfileRequest(String deviceId, String profileId, boolean isOOBE) {
        if (profileId == null) {
            EsimLog.d(TAG, "sendEnableProfileRequest() - profileId is null");
            return;
        }
        sendModifyProfileRequest(deviceId, profileId, "enable", isOOBE);
    }

    public static void sendDisableProfileRequest(String deviceId, String profileId, boolean isOOBE) {
        if (profileId == null) {
            EsimLog.d(TAG, "sendDisableProfileRequest() - profileId is null");
            return;
        }
        sendModifyProfileRequest(deviceId, profileId, "disable", isOOBE);
    }

    public static void sendDeleteProfileRequest(String deviceId, String profileId, boolean isOOBE) {
        if (profileId == null) {
            EsimLog.d(TAG, "sendDeleteProfileRequest() - profileId is null");
            return;
        }
        sendModifyProfileRequest(deviceId, profileId, "delete", isOOBE);
    }

    public static void sendResetProfileRequest(String deviceId, boolean isOOBE) {
        sendModifyProfileRequest(deviceId, null, "reset", isOOBE);
    }

    /**
     * Sends profileId as the raw payload, not wrapped in JSON.
     */
    public static void sendProfileStatusRequest(String deviceId, String profileId) {
        HostManagerInterface.getInstance().sendJSONDataFromUHM(deviceId, 6120, profileId);
    }

    /**
     * Reads the stored profile count. An empty value, null or the literal string "null" gives 0,
     * and a non-numeric value makes Integer.valueOf throw to the caller. Because
     * getEsimProfileList checks this count first, a count of 0 hides any stored list.
     */
    public static int getESIMProfileCount(String deviceId) {
        int profileCount = 0;
        String strProfileCount = HostManagerInterface.getInstance()
                .getPreferenceStringFromCe("esim_activation", "profile_count");
        if (!TextUtils.isEmpty(strProfileCount) && !"null".equals(strProfileCount)) {
            profileCount = Integer.valueOf(strProfileCount);
        }
        EsimLog.d(TAG, "getESIMProfileCount() - profileCount : " + profileCount);
        return profileCount;
    }

    /**
     * Fills the fields in a fixed order. The first missing or mistyped key stops the filling, and
     * the partly filled object is still returned, with later fields left as the constructor set
     * them. For example, JSON without "plmn" keeps the id, names and carrier but leaves the
     * enabled flag and ppr unset. The returned object is never null.
     */
    private static ProfileInfo loadProfile(JSONObject j) {
        ProfileInfo profile = new ProfileInfo();
        try {
            profile.setProfileId(j.getString("profileId"));
            profile.setProfileName(j.getString("profileName"));
            profile.setCarrierName(j.getString("providerName"));
            profile.setDisplayName(j.getString("displayName"));
            profile.setPlmn(j.getString("plmn"));
            profile.setEnabled(j.getString("enabled"));
            profile.setPprType(j.getInt("ppr"));
        } catch (JSONException e) {
            EsimLog.d(TAG, "loadProfile() - Failed to get JSON : " + j);
            e.printStackTrace();
        }
        EsimLog.d(TAG, "loadProfile() - success");
        return profile;
    }

    /**
     * Returns null when nothing is stored or the stored string does not parse as a JSON array; the
     * parse failure is logged.
     */
    private static JSONArray getEsimProfileListJsonArray(String deviceId) {
        JSONArray ja = null;

        String profileListString = HostManagerInterface.getInstance()
                .getPreferenceStringFromCe("esim_activation", "esim_profile_list");
        if (profileListString == null) {
            EsimLog.d(TAG, "getEsimProfileListJsonArray() - no saved profile list");
            return ja;
        }

        try {
            ja = new JSONArray(profileListString);
        } catch (JSONException e) {
            EsimLog.d(TAG, "getEsimProfileListJsonArray() - JSONArray has wrong value : " + profileListString);
            e.printStackTrace();
        }
        return ja;
    }

    public static String getSecondaryDeviceIMEI(String deviceId) {
        EsimLog.d(TAG, "getSecondaryDeviceIMEI()");
        String imei = HostManagerInterface.getInstance()
                .getPreferenceStringFromCe("esim_activation", "esim_imei");
        return imei;
    }

    public static String getSecondaryDeviceEID(String deviceId) {
        EsimLog.d(TAG, "getSecondaryDeviceEID()");
        String eid = HostManagerInterface.getInstance()
                .getPreferenceStringFromCe("esim_activation", "esim_eid");
        return eid;
    }


    /**
     * Returns null when the stored count is 0 or less, or when the stored list is missing or does
     * not parse; otherwise it returns one ProfileInfo per JSON object in the array. The count only
     * gates the read, and the size comes from the array, so a count of 2 with a three-element
     * array gives three profiles. Array entries that are not objects are skipped.
     */
    public static ArrayList<ProfileInfo> getEsimProfileList(String deviceId) {

        ArrayList<ProfileInfo> profileList = null;

        int profileCount = getESIMProfileCount(deviceId);

        if (profileCount <= 0) {
            EsimLog.d(TAG, "getEsimProfileList() - No Profile List");
            return profileList;
        }

        profileList = new ArrayList<ProfileInfo>();
        JSONArray ja = getEsimProfileListJsonArray(deviceId);
        // A missing array returns null rather than the empty list just created, so callers see the
        // same null as with no profiles.
        if (ja == null) {
            profileList = null;
            return profileList;
        }

        int len = ja.length();
        for (int i = 0; i < len; i++) {
            try {
                ProfileInfo info = loadProfile(ja.getJSONObject(i));
                if (info != null) {
                    profileList.add(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        EsimLog.d(TAG, "getEsimProfileList() - Getting ProfileList completed : " + profileList.size());

        return profileList;
    }

    /**
     * Returns the first profile in stored order whose enabled flag is set, or null when none is
     * enabled or no list is stored. Null entries are skipped.
     */
    public static ProfileInfo getEnabledProfileInfo(String deviceId) {
        EsimLog.d(TAG, "getEnabledProfileInfo()");
        ArrayList<ProfileInfo> profileList = getEsimProfileList(deviceId);
        if (profileList != null) {
            int size = profileList.size();
            for (int i = 0; i < size; i++) {
                ProfileInfo info = profileList.get(i);
                if (info == null) continue;

                if (info.isEnabled()) {
                    return info;
                }
            }
        } else {
            return null;
        }

        return null;
    }

    /**
     * Returns the id of the first non-null profile, whatever its enabled state. It returns null
     * when no list is stored or the list holds no profiles.
     */
    public static String getProfileICCID(String deviceId) {
        EsimLog.d(TAG, "getProfileICCID()");
        ArrayList<ProfileInfo> profileList = getEsimProfileList(deviceId);
        if (profileList != null) {
            int size = profileList.size();
            for (int i = 0; i < size; i++) {
                ProfileInfo info = profileList.get(i);
                if (info == null) continue;
                return info.getProfileId();
            }
        } else {
            return null;
        }
        return null;
    }

    public static String getEnabledProfileICCID(String deviceId) {
        ProfileInfo info = getEnabledProfileInfo(deviceId);
        return info != null ? info.getProfileId() : null;
    }

    /**
     * Returns the first profile whose id equals profileId. A null id or the literal string "null"
     * returns null, and so does a missing list, which is checked before the id.
     */
    public static ProfileInfo getProfile(String deviceId, String profileId) {
        ArrayList<ProfileInfo> profileList = getEsimProfileList(deviceId);
        if (profileList != null) {
            if (profileId == null || "null".equals(profileId)) {
                EsimLog.d(TAG, "getProfile() - null value : " + profileId);
                return null;
            }

            for (ProfileInfo info : profileList) {
                if (profileId.equals(info.getProfileId())) {
                    return info;
                }
            }
        } else {
            EsimLog.d(TAG, "getProfile() - null value : " + profileId);
            return null;
        }
        EsimLog.d(TAG, "getProfile() - cannot find matched profile : " + profileId);

        return null;
    }

    public static String removeHttpPrefix(String toHandle) {
        String httpPrefix = "http://";
        String httpsPrefix = "https://";
        String resultStr = toHandle;

        if (resultStr.startsWith(httpPrefix)) {
            resultStr = resultStr.substring(httpPrefix.length(), resultStr.length());
        } else if (resultStr.startsWith(httpsPrefix)) {
            resultStr = resultStr.substring(httpsPrefix.length(), resultStr.length());
        }
        if (resultStr.endsWith("/")) {
            resultStr = resultStr.substring(0, resultStr.length() - 1);
        }
        return resultStr;
    }

    /**
     * Returns the SHA-256 digest of the input, encoded in the platform default charset, as
     * lowercase hex. When the algorithm is not available, the input is returned unhashed.
     */
    private static String generateSHA256Hash(String input) {
        try {
            byte[] buffer = input.getBytes(Charset.defaultCharset());
            // The digest used is SHA-256, so 32 bytes come out.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            byte[] hash = digest.digest(buffer);
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : hash) {
                // Adding 0x100 forces a three-digit hex string, and substring(1) drops the leading
                // 1, so every byte becomes exactly two characters. For example, 0x0a gives "10a"
                // and then "0a", and 0xff gives "1ff" and then "ff"; the full digest is 64
                // characters.
                stringBuilder.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return input;
    }

    /**
     * Returns hashed ICCIDs: one per active subscription on 5.1 and later, or the single SIM
     * serial below 5.1, where a SecurityException leaves the list empty. These hashes are what
     * isProvisioningProfile compares against and what updatePhoneICCID stores.
     */
    private static ArrayList<String> getPhoneICCID(Context context) {
        EsimLog.d(TAG, "getPhoneICCID()");
        ArrayList<String> iccidList = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
            if (tm != null) {
                try {
                    String iccid = tm.getSimSerialNumber();
                    iccidList.add(generateSHA256Hash(iccid));
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        } else {
            SubscriptionManager sm = SubscriptionManager.from(context);
            @SuppressWarnings("deprecation")
            List<SubscriptionInfo> sis = sm.getActiveSubscriptionInfoList();
            // A null subscription list is treated as zero SIMs, so the method then returns an
            // empty list.
            int simSize = sis != null ? sis.size() : 0;
            EsimLog.d(TAG, "simSize : " + simSize);
            for (int i = 0; i < simSize; i++) {
                SubscriptionInfo si = sis.get(i);
                String iccid = si.getIccId();
                iccidList.add(generateSHA256Hash(iccid));
            }
        }
        return iccidList;
    }

    /**
     * Stores the first hash as phone_iccid_1 and, when present, the second as phone_iccid_2. The
     * list must be non-empty, because get(0) is called unconditionally.
     */
    public static void updatePhoneICCID(Context context, String deviceId) {
        ArrayList<String> iccidList = getPhoneICCID(context);
        int iccidListSize = iccidList.size();
        EsimLog.d(TAG, "updatePhoneICCID() - iccidListSize : " + iccidListSize);
        HostManagerInterface.getInstance().setPreferenceStringToCe("esim_activation", "phone_iccid_1", iccidList.get(0));
        if (iccidListSize > 1) { // At most two SIMs are stored.
            HostManagerInterface.getInstance().setPreferenceStringToCe("esim_activation", "phone_iccid_2", iccidList.get(1));
        }
    }

    /**
     * Maps each known result code to a fixed label; any other code, 0 included, gives "Unknown
     * Error".
     */
    public static String getSubscriptionErrorString(int resultCode) {
        EsimLog.d(TAG, "getSubscriptionErrorString resultCode: " + resultCode);
        String result = "Unknown Error";
        switch (resultCode) {
            case 2001:
                result = "Retry On Next";
                break;
            case 2002:
                result = "Retry after time";
                break;
            case 3001:
                result = "AUTH FAIL";
                break;
            case 3010:
                result = "Eligibility Fail";
                break;
            case 4001:
                result = "Server fail";
                break;
            case 5000:
                result = "Not valie request";
                break;
        }

        return result;
    }

    /**
     * Finishes the given activity before starting the complete screen, so that screen replaces the
     * current one rather than stacking on it.
     */
    public static void launchCompleteActivity(Activity activity, String deviceId) {
        EsimLog.d(TAG, "launchCompleteActivity()");
        activity.finish();
        Intent intent = new Intent();
        intent.putExtra("deviceid", deviceId);
        intent.setClass(activity, SetupWizardCompleteActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Stores "SUPPORT" or "NOT_SUPPORT" under the profile id. isOneNumberActivated accepts
     * "SUPPORT" in any case as true, and treats any other stored value as false.
     */
    public static void updateOneNumberState(String deviceId, String profileId, boolean isActivated) {
        if (isActivated) {
            HostManagerInterface.getInstance().setPreferenceStringToCe("esim_onenumber_status", profileId, "SUPPORT");
        } else {
            HostManagerInterface.getInstance().setPreferenceStringToCe("esim_onenumber_status", profileId, "NOT_SUPPORT");
        }
    }

    /**
     * Sends activated as the string "true" or "false" under "is_onenumber_activated", not as a
     * JSON boolean.
     */
    public static void sendOneNumberStateToGear(String deviceId, String profileId, boolean activated) {
        EsimLog.d(TAG, "sendOneNumberStateToGear() - state : " + activated);
        String dataStr = null;
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("profileId", profileId);
            jsonData.put("is_onenumber_activated", Boolean.toString(activated));
            dataStr = jsonData.toString();
        } catch (JSONException e) {
            EsimLog.d(TAG, "sendOneNumberStateToGear()" +
                    " - putting activated : " + activated + " occurs exception.");
            e.printStackTrace();
            return;
        }

        HostManagerInterface.getInstance().sendJSONDataFromApp(deviceId, 6114, dataStr);
    }

    /**
     * Passes state through unchanged next to the profile id.
     */
    public static void sendProfileActivateToGear(String deviceId, String profileId, String state) {
        EsimLog.d(TAG, "sendProfileActivateToGear() - state : " + state);
        String dataStr = null;
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("profileId", profileId);
            jsonData.put("state", state);
            dataStr = jsonData.toString();
        } catch (JSONException e) {
            EsimLog.d(TAG, "sendProfileActivateToGear()" +
                    " - putting activated : " + state + " occurs exception.");
            e.printStackTrace();
            return;
        }

        HostManagerInterface.getInstance().sendJSONDataFromApp(deviceId, 6123, dataStr);
    }

    /**
     * Returns the raw stored state for this profile, or whatever the store returns when nothing is
     * set; areDeactivatedProfiles compares it against "DEACTIVATED".
     */
    public static String getNetworkActivated(String deviceId, String profileId) {
        String state = HostManagerInterface.getInstance()
                .getPreferenceStringFromCe("esim_activated_status", profileId);
        EsimLog.d(TAG, "getNetworkActivateStatus() - state : " + state);
        return state;
    }

    public static String getOneNumberActivated(String deviceId, String profileId) {
        String state = HostManagerInterface.getInstance()
                .getPreferenceStringFromCe("esim_onenumber_status", profileId);
        EsimLog.d(TAG, "getOneNumberActivated() - state : " + state);
        return state;
    }

    /**
     * Prefers the stored per-profile state: "SUPPORT" in any case gives true, and any other
     * non-empty value gives false. With nothing stored, it compares the MCC and MNC of SIM 1 with
     * the profile's, and only when both match does it return the operator's callforking_support
     * flag. Boolean.valueOf gives true only for "true", ignoring case, and false for null.
     */
    public static boolean isOneNumberActivated(Context context, String deviceId, String profileId) {
        boolean isOneNumberActivated = false;

        String state = getOneNumberActivated(deviceId, profileId);

        if (TextUtils.isEmpty(state)) {//get value from operator
            EsimLog.d(TAG, "isOneNumberActivated() - state is null. get value from operator info");

            String phoneMcc = CallforwardingUtil.getMCCSim1(context);
            String phoneMnc = CallforwardingUtil.getMNCSim1(context);

            ProfileInfo profileInfo = getProfile(deviceId, profileId);
            if (profileInfo == null) {
                EsimLog.d(TAG, "isOneNumberActivated() - wrong profile : " + profileId);

            } else {
                // Either a different MCC or a different MNC ends the fallback with false, without
                // reading the operator flag.
                if (!CallforwardingUtil.compareValue(phoneMcc, profileInfo.getMcc()) ||
                        !CallforwardingUtil.compareValue(phoneMnc, profileInfo.getMnc())) {
                    EsimLog.d(TAG, "isOneNumberActivated() - different operator from phone.");
                } else {
                    String callforkSupport = HostManagerInterface.getInstance()
                            .getPreferenceStringFromCe("esim_operator_info", "callforking_support");

                    EsimLog.d(TAG, "isOneNumberActivated() - same operator. return from operator callforkSupport value : " + callforkSupport);
                    isOneNumberActivated = Boolean.valueOf(callforkSupport);
                }
            }
        } else {
            EsimLog.d(TAG, "isOneNumberActivated() - state : " + state);

            isOneNumberActivated = "SUPPORT".equalsIgnoreCase(state);
        }

        return isOneNumberActivated;
    }

    /**
     * Works like isOneNumberActivated, but compares with the MCC and MNC passed in instead of SIM
     * 1, and also treats a stored "UNKNOWN" in any case as no state, falling back to operator
     * data.
     */
    public static boolean isOneNumberActivatedMatchWithSim(Context context, String deviceId, String profileId, String sim_mcc, String sim_mnc) {
        boolean isOneNumberActivated = false;
        String state = HostManagerInterface.getInstance().getPreferenceStringFromCe("esim_onenumber_status", profileId);
        if (TextUtils.isEmpty(state) || "UNKNOWN".equalsIgnoreCase(state)) {//get value from operator
            EsimLog.d(TAG, "isOneNumberActivated() - state is null. get value from operator info");
            ProfileInfo profileInfo = getProfile(deviceId, profileId);
            if (profileInfo == null) {
                EsimLog.d(TAG, "isOneNumberActivated() - wrong profile : " + profileId);
            } else if (!CallforwardingUtil.compareValue(sim_mcc, profileInfo.getMcc()) ||
                    !CallforwardingUtil.compareValue(sim_mnc, profileInfo.getMnc())) {
                EsimLog.d(TAG, "isOneNumberActivatedMatchWithSim() - different operator from phone.");
            } else {
                String callforkSupport = HostManagerInterface.getInstance()
                        .getPreferenceStringFromCe("esim_operator_info", "callforking_support");
                EsimLog.d(TAG, "isOneNumberActivatedMatchWithSim() - same operator. return from operator callforkSupport value : " + callforkSupport);
                isOneNumberActivated = Boolean.valueOf(callforkSupport);
            }
        } else {
            EsimLog.d(TAG, "isOneNumberActivatedMatchWithSim() - state : " + state);
            isOneNumberActivated = "SUPPORT".equalsIgnoreCase(state);
        }

        return isOneNumberActivated;
    }


    /**
     * The context must be an Activity, since it is cast to check isFinishing; an activity that is
     * finishing gets no dialog.
     */
    public static void showNoConnectivityDialog(Context context) {
        EsimLog.d(TAG, "showNoConnectivityDialog()");
        if (!((Activity) context).isFinishing()) {
            final CommonDialog errorDialog = new CommonDialog(context, 0, 0, 1);
            errorDialog.createDialog();
            errorDialog.setMessage(context.getResources().getString(R.string.esim_network_error_dialog_text));
            errorDialog.setOkBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        }
    }

    /**
     * Returns true only for one fixed carrier name, matched exactly and case-sensitively; a null
     * profile gives false.
     */
    public static boolean needInstallOnlyOneProfile(ProfileInfo profileInfo) {
        if (profileInfo == null) return false;
        EsimLog.d(TAG, "needInstallOnlyOneProfile() - carrierName : " + profileInfo.getCarrierName());
        return "T-Mobile".equals(profileInfo.getCarrierName());
    }

    /**
     * A null list is replaced by the stored list. The result is true if any profile matches
     * needInstallOnlyOneProfile. The loop does not stop early, which leaves the result unchanged.
     */
    public static boolean isOnlyInstalledOneProfile(String deviceId, ArrayList<ProfileInfo> profileInfoList) {
        boolean result = false;
        if (profileInfoList == null) {
            profileInfoList = getEsimProfileList(deviceId);
        }

        if (profileInfoList != null && !profileInfoList.isEmpty()) {
            for (ProfileInfo profileInfo : profileInfoList) {
                if (needInstallOnlyOneProfile(profileInfo)) {
                    result = true;
                }
            }
        }

        EsimLog.d(TAG, "isOnlyInstalledOneProfile() - result : " + result);
        return result;
    }

    /**
     * Looks up the carrier name for the selected phone SIM's MCC and MNC and compares it, ignoring
     * case, with one fixed name. No selected SIM or a null carrier name gives false.
     */
    public static boolean isOrangeOperatorCarrier(Context context, String deviceId) {

        String carrierName = null;
        boolean isOrangeCarrier = false;
        SimInfo simInfo = getSelectedPhoneSim(context, deviceId);

        if (simInfo == null) {
            EsimLog.d(TAG, "isProfileFromSameCarrier SimInfo is NULL");
            return false;
        }

        String mcc = simInfo.getMcc();
        String mnc = simInfo.getMnc();

        carrierName = HostManagerInterface.getInstance().getSIMCarrier(deviceId, mcc, mnc);

        EsimLog.d(TAG, "isOrangeOperatorCarrier() - carrier name: " + carrierName + " mcc: " + mcc + " mnc: " + mnc);

        if (carrierName != null && carrierName.equalsIgnoreCase("Orange")) {
            isOrangeCarrier = true;
        }

        return isOrangeCarrier;
    }

    /**
     * Reads the wearable's sales code from the bnr_deviceinfo store and compares it with a fixed
     * code, ignoring case; null gives false.
     */
    public static boolean isVerizonSalescode(String deviceId) {
        String saleCode = HostManagerInterface.getInstance()
                .getPreferenceWithFilename(deviceId, "bnr_deviceinfo", "SALES_CODE");

        EsimLog.d(TAG, "isVerizonSalescode() - Salescode : " + saleCode);

        return "VZW".equalsIgnoreCase(saleCode);
    }

    /**
     * This and the next two checks each compare an operator name with one fixed string, ignoring
     * case; a null name gives false because equalsIgnoreCase is called on the constant.
     */
    public static boolean isVerizonOperatorCarrier(String operatorName) {
        EsimLog.d(TAG, "isVerizonOperatorCarrier() - operatorName : " + operatorName);
        return "Verizon".equalsIgnoreCase(operatorName);
    }

    public static boolean isATTOperatorCarrier(String operatorName) {
        EsimLog.d(TAG, "isATTOperatorCarrier() - operatorName : " + operatorName);
        return "ATT".equalsIgnoreCase(operatorName);
    }

    public static boolean isKTOperatorCarrier(String operatorName) {
        EsimLog.d(TAG, "isKTOperatorCarrier() - operatorName : " + operatorName);
        return "KT".equalsIgnoreCase(operatorName);
    }

    /**
     * Creates missing parent folders, then the file, then overwrites its contents with the
     * string's bytes in the platform default charset. Failures inside the body are printed and
     * swallowed; only an IOException from close reaches the caller.
     */
    private static void writeFile(String toSaveString, String filePath) throws IOException {
        EsimLog.d(TAG, "writeFile");
        FileOutputStream outStream = null;
        try {
            File saveFile = new File(filePath);
            if (!saveFile.exists()) {
                File dir = new File(saveFile.getParent());
                boolean isCreateDirSuccess = dir.mkdirs();

                EsimLog.d(TAG, "create dir:" + isCreateDirSuccess);
            }
            boolean isCreateSuccess = false;
            try {
                isCreateSuccess = saveFile.createNewFile();
                EsimLog.d(TAG, "create file:" + isCreateSuccess);
            } catch (IOException e) {
                e.printStackTrace();
            }
            outStream = new FileOutputStream(saveFile);
            // FileOutputStream opened without the append flag truncates an existing file, so each
            // call replaces the previous contents.
            outStream.write(toSaveString.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                outStream.close();
            }
            outStream = null;
        }
    }

    /**
     * Writes a small JSON descriptor to a fixed path, but only when external-storage write
     * permission is granted and external storage is mounted; otherwise it only logs.
     */
    public static void writeEMPackageInfoToFile(Context context) {
        EsimLog.d(TAG, "writeEMPackageInfoToFile");

        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "WRITE_EXTERNAL_STORAGE permission not granted !!!");
        } else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String filePath = eSIMConstant.CU_ROOT_PATH;
            EsimLog.d(TAG, "path:" + filePath);
            try {
                JSONObject jo = new JSONObject();
                jo.put("packageName", "com.samsung.android.esimmanager.app");
                jo.put("interface-version", "1.0");
                jo.put("oem-name", "Samsung");
                writeFile(jo.toString(), filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            EsimLog.d(TAG, "not mount success");
        }
    }

    /**
     * A test_mode value of "on" forces false. Otherwise the result is true only when the selected
     * phone SIM has MCC 460 and one of the listed MNC values, each compared through
     * CallforwardingUtil.compareValue. The carrier name is looked up and logged but does not
     * affect the result.
     */
    public static boolean isChinaOperatorCarrier(Context context, String deviceId) {
        String carrierName = null;
        boolean isChinaCarrier = false;

        String testmode = HostManagerInterface.getInstance().getPreferenceStringFromCe("esim_activation", "test_mode");
        if ("on".equals(testmode)) {
            EsimLog.d(TAG, "isChinaOperatorCarrier() - Test mode : " + testmode);
        } else {
            SimInfo simInfo = getSelectedPhoneSim(context, deviceId);
            if (simInfo == null) {
                EsimLog.d(TAG, "getSelectedPhoneSim SimInfo is NULL");
            } else {
                String mcc = simInfo.getMcc();
                String mnc = simInfo.getMnc();

                carrierName = HostManagerInterface.getInstance().getSIMCarrier(deviceId, mcc, mnc);
                EsimLog.d(TAG, "carrier name: " + carrierName + " mcc: " + mcc + " mnc: " + mnc);

                if (CallforwardingUtil.compareValue(mcc, "460")) {
                    if (CallforwardingUtil.compareValue(mnc, "00") ||
                            CallforwardingUtil.compareValue(mnc, "02") ||
                            CallforwardingUtil.compareValue(mnc, "07") ||
                            CallforwardingUtil.compareValue(mnc, "08") ||
                            CallforwardingUtil.compareValue(mnc, "10") ||
                            CallforwardingUtil.compareValue(mnc, "20") ||
                            CallforwardingUtil.compareValue(mnc, "30") ||

                            CallforwardingUtil.compareValue(mnc, "03") ||
                            CallforwardingUtil.compareValue(mnc, "11") ||
                            CallforwardingUtil.compareValue(mnc, "12") ||

                            CallforwardingUtil.compareValue(mnc, "01") ||
                            CallforwardingUtil.compareValue(mnc, "06") ||
                            CallforwardingUtil.compareValue(mnc, "09")) {
                        isChinaCarrier = true;
                    }
                }
            }
        }

        return isChinaCarrier;
    }

    /**
     * Returns true only when the selected SIM's MCC string is exactly "450"; unlike the checks
     * that use compareValue, this one uses plain equals.
     */
    public static boolean isOperatorKorea(Context context, String deviceId) {
        SimInfo simInfo = getSelectedPhoneSim(context, deviceId);

        if (simInfo == null) {
            EsimLog.d(TAG, "isOperatorKorea() - SimInfo is NULL");
            return false;
        }

        String mcc = simInfo.getMcc();

        return "450".equals(mcc);
    }

    /**
     * Returns the operator name from the shared operator store; checkLaunchProfileExistsActivity
     * puts it into a dialog title, and getIsCarrierException and isProfileFromSameCarrier compare
     * against it.
     */
    public static String getPhoneOperatorName(String deviceId) {
        String operatorName = HostManagerInterface.getInstance().getPreferenceStringFromCe("esim_operator_info", "operator_name");
        EsimLog.d(TAG, "getOperatorName() - operatorName : " + operatorName);
        return operatorName;
    }

    /**
     * Reads es_support through getPreferenceWithFilename for this device, unlike the other
     * operator lookups that use the shared esim_operator_info store. Only "true", ignoring case,
     * gives true.
     */
    public static boolean isSupportedES(String deviceId) {
        String esSupport = HostManagerInterface.getInstance()
                .getPreferenceWithFilename(deviceId, "esim_operator_info", "es_support");
        return "true".equalsIgnoreCase(esSupport);
    }

    /**
     * First compares both MCC and MNC of the profile with the selected phone SIM. If either
     * differs, it falls back to comparing the profile's carrier name with the stored operator
     * name, ignoring case. A null profile or no selected SIM gives false.
     */
    public static boolean isProfileFromSameCarrier(Context context, String deviceId, ProfileInfo profileInfo) {
        boolean isSameCarrier = false;
        if (profileInfo == null) {
            EsimLog.d(TAG, "isProfileFromSameCarrier ProfileInfo is NULL");
            return false;
        }

        SimInfo simInfo = getSelectedPhoneSim(context, deviceId);

        if (simInfo == null) {
            EsimLog.d(TAG, "isProfileFromSameCarrier SimInfo is NULL");
            return false;
        }

        if ((CallforwardingUtil.compareValue(profileInfo.getMcc(), simInfo.getMcc())) &&
                (CallforwardingUtil.compareValue(profileInfo.getMnc(), simInfo.getMnc()))) {
            EsimLog.d(TAG, "isProfileFromSameCarrier() - MCC / MNC is same");
            isSameCarrier = true;
        } else {
            String phoneOperator = getPhoneOperatorName(deviceId);
            if (profileInfo.getCarrierName() != null && profileInfo.getCarrierName().equalsIgnoreCase(phoneOperator)) {
                EsimLog.d(TAG, "isProfileFromSameCarrier() - carrierName is Same : " + profileInfo.getCarrierName());
                isSameCarrier = true;
            } else {
                EsimLog.d(TAG, "isProfileFromSameCarrier() - not same profile carrier : " + profileInfo.getCarrierName() + " / phone carrier : " + phoneOperator);
            }
        }

        return isSameCarrier;
    }

    /**
     * Returns true when the stored operator name equals, ignoring case, any entry of the
     * esim_carrier_exception resource array; a null name matches nothing.
     */
    public static boolean getIsCarrierException(Context context, String deviceId) {
        boolean isCarrierException = false;
        String[] carrierExceptionArray = context.getResources().getStringArray(R.array.esim_carrier_exception);
        String carrierName = getPhoneOperatorName(deviceId);
        EsimLog.d(TAG, "getIsCarrierException new carrierName: "+carrierName);
        for(String carrierException : carrierExceptionArray) {
           if(carrierException.equalsIgnoreCase(carrierName)) {
               isCarrierException = true;
           }
        }

        Log.d(TAG, "getIsCarrierException returning: "+isCarrierException);
        return isCarrierException;
    }

    public static void sendESIMBackground(String deviceId) {
        HostManagerInterface.getInstance().sendJSONDataFromApp(deviceId, 6137, null);
    }

    /**
     * Never returns null. When both a test MCC and test MNC are set, they replace the real SIMs
     * with one synthetic entry in slot "0". On 5.1 and later each active subscription becomes an
     * entry; on 5.0 only a SIM in slot 1 is read, and on earlier versions the list stays empty.
     */
    public static ArrayList<SimInfo> getPhoneSimList(Context context, String deviceId) {
        ArrayList<SimInfo> simList = new ArrayList<SimInfo>();
        int simSize = 0;
        String testMCC = CallforwardingUtil.getTestMCC();
        String testMNC = CallforwardingUtil.getTestMNC();

        if (testMCC != null && !testMCC.isEmpty() && testMNC != null && !testMNC.isEmpty()) {
            EsimLog.d(TAG, "Test MCC & MNC found. mcc = " + testMCC + " mnc = " + testMNC);
            // For testing purpose.
            SimInfo simInfo = new SimInfo("0", "Test SIM", "1234567890", testMCC, testMNC, null);
            simList.add(simInfo);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager sm = SubscriptionManager.from(context);

            @SuppressWarnings("deprecation")
            List<SubscriptionInfo> sis = sm.getActiveSubscriptionInfoList();
            if (sis != null) {
                simSize = sis.size();
                EsimLog.d(TAG, "simSize : " + simSize);
                for (int i = 0; i < simSize; i++) {
                    SubscriptionInfo si = sis.get(i);
                    if (si != null) {
                        String simSlotIndex = String.valueOf(si.getSimSlotIndex());
                        String simName = null;
                        // Slot index 0 gets the SIM 1 name and every other index the SIM 2 name,
                        // so a phone with three slots would show two entries with the SIM 2 name.
                        if (Integer.parseInt(simSlotIndex) == 0) {
                            simName = context.getResources().getString(R.string.esim_sim_1_name);
                        } else {
                            simName = context.getResources().getString(R.string.esim_sim_2_name);
                        }
                        String simNumber = si.getNumber();
                        String simMCC = String.valueOf(si.getMcc());
                        // getMcc and getMnc return ints, so String.valueOf drops leading zeros: an
                        // MNC of 05 becomes "5".
                        String simMNC = String.valueOf(si.getMnc());
                        Bitmap simIcon = si.createIconBitmap(context);
                        // A blank phone number is replaced by the carrier name, so each list row
                        // has a label to show.
                        if (simNumber == null || simNumber.trim().isEmpty()) {
                            simNumber = String.valueOf(si.getCarrierName());
                        }
                        EsimLog.d(TAG, "simName : " + simName + " simNumber : " + simNumber);

                        SimInfo simInfo = new SimInfo(simSlotIndex, simName, simNumber, simMCC, simMNC, simIcon);
                        simList.add(simInfo);
                    } else {
                        EsimLog.d(TAG, "Subscription info not available");
                    }
                }
            }
        } else if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)) {
            // Only the SIM in slot 1 can be read on these versions
            if ( CallforwardingUtil.hasPhoneSimInSlot1(deviceId) ) {
                String simSlotIndex = "0";
                String simNumber = CallforwardingUtil.getPhoneNumber(context);
                String simName = context.getResources().getString(R.string.esim_sim_1_name);
                String simMCC = CallforwardingUtil.getMCCSim1(context);
                String simMNC = CallforwardingUtil.getMNCSim1(context);
                EsimLog.d(TAG, "sim found in slot-1. simNumber = " + simNumber + " mcc = " + simMCC + " mnc = " + simMNC);

                SimInfo simInfo = new SimInfo(simSlotIndex, simName, simNumber, simMCC, simMNC, null);
                simList.add(simInfo);
            }
        } else {
            EsimLog.d(TAG, "SIM info read not supported in lower Android Version");
        }

        return simList;
    }

    /**
     * This check and the three that follow parse the same gm_feature JSON string and each read one
     * key. Empty storage, invalid JSON or a missing key give false. getString also turns a JSON
     * boolean into text, and Boolean.valueOf then gives true only for "true" in any case, so both
     * {"no_enabled":true} and {"no_enabled":"TRUE"} give true.
     */
    public static boolean isOperatorForNoEnabled(String deviceId) {
        boolean noEnabled = false;
        String gmFeature = HostManagerInterface.getInstance().getPreferenceStringFromCe("esim_operator_info", "gm_feature");
        EsimLog.d(TAG, "isOperatorForNoEnabled() - gmFeature : " + gmFeature);

        if (TextUtils.isEmpty(gmFeature)) {

        } else {
            try {
                JSONObject jsonFeature = new JSONObject(gmFeature);
                String strResult = jsonFeature.getString("no_enabled");
                EsimLog.d(TAG, "isOperatorForNoEnabled() - noEnabled : " + strResult);
                noEnabled = Boolean.valueOf(strResult);
            } catch (JSONException e) {
                EsimLog.d(TAG, "isOperatorForNoEnabled() - have JSONException getting noEnabled : " + e);
            }
        }
        return noEnabled;
    }

    public static boolean isOperatorForOneNumberOnly(String deviceId) {
        boolean oneNumberOnly = false;
        String gmFeature = HostManagerInterface.getInstance().getPreferenceStringFromCe("esim_operator_info", "gm_feature");
        EsimLog.d(TAG, "isOperatorForOneNumberOnly() - gmFeature : " + gmFeature);

        if (TextUtils.isEmpty(gmFeature)) {

        } else {
            try {
                JSONObject jsonFeature = new JSONObject(gmFeature);
                String strResult = jsonFeature.getString("one_number_only");
                EsimLog.d(TAG, "isOperatorForOneNumberOnly() - oneNumberOnly : " + strResult);
                oneNumberOnly = Boolean.valueOf(strResult);
            } catch (JSONException e) {
                EsimLog.d(TAG, "isOperatorForOneNumberOnly() - have JSONException getting oneNumberOnly : " + e);
            }
        }
        return oneNumberOnly;
    }

    public static boolean isOperatorForEnableWhenActivatedFeature(String deviceId) {
        boolean enableWhenActivated = false;
        String gmFeature = HostManagerInterface.getInstance().getPreferenceStringFromCe("esim_operator_info", "gm_feature");
        EsimLog.d(TAG, "isOperatorForEnableWhenActivatedFeature() - gmFeature : " + gmFeature);

        if (TextUtils.isEmpty(gmFeature)) {

        } else {
            try {
                JSONObject jsonFeature = new JSONObject(gmFeature);
                String strResult = jsonFeature.getString("enable_when_activated");
                EsimLog.d(TAG, "isOperatorForEnableWhenActivatedFeature() - enableWhenActivated : " + strResult);
                enableWhenActivated = Boolean.valueOf(strResult);
            } catch (JSONException e) {
                EsimLog.d(TAG, "isOperatorForEnableWhenActivatedFeature() - have JSONException getting enableWhenActivated : " + e);
            }
        }
        return enableWhenActivated;
    }

    public static boolean isOperatorForDisableWhenDeactivatedFeature(String deviceId) {
        boolean disableWhenDeactivated = false;
        String gmFeature = HostManagerInterface.getInstance().getPreferenceStringFromCe("esim_operator_info", "gm_feature");
        EsimLog.d(TAG, "isOperatorForDisableWhenDeactivatedFeature() - gmFeature : " + gmFeature);

        if (TextUtils.isEmpty(gmFeature)) {

        } else {
            try {
                JSONObject jsonFeature = new JSONObject(gmFeature);
                String strResult = jsonFeature.getString("disable_when_deactivated");
                EsimLog.d(TAG, "isOperatorForDisableWhenDeactivatedFeature() - disableWhenDeactivated : " + strResult);
                disableWhenDeactivated = Boolean.valueOf(strResult);
            } catch (JSONException e) {
                EsimLog.d(TAG, "isOperatorForDisableWhenDeactivatedFeature() - have JSONException getting disableWhenDeactivated : " + e);
            }
        }
        return disableWhenDeactivated;
    }

    /**
     * Clears the whole operator store, so afterwards the gm_feature checks return false and the
     * operator name lookup finds nothing until the store is filled again.
     */
    public static void resetOperatorInfo() {
        EsimLog.d(TAG, "resetOperatorInfo()");
        HostManagerInterface.getInstance().clearPreferenceFromCe("esim_operator_info");

    }

    /**
     * Clears every stored one-number state, so isOneNumberActivated falls back to comparing MCC
     * and MNC with operator data for every profile.
     */
    public static void resetOneNumberInfo() {
        EsimLog.d(TAG, "resetOneNumberInfo()");
        HostManagerInterface.getInstance().clearPreferenceFromCe("esim_onenumber_status");
    }

    /**
     * MCC must be exactly "450", and MNC must be one of four strings in both their two-digit and
     * three-digit forms, because no padding is normalized here.
     */
    public static boolean isProfileFromKoreanOperator(ProfileInfo info) {
        boolean isKoreanOperator = false;

        if (info == null) {
            EsimLog.d(TAG, "isProfileFromKoreanOperator() - profile info is null");
            return false;
        }

        String mcc = info.getMcc();
        String mnc = info.getMnc();


        if ("450".equals(mcc)) {
            if ("05".equals(mnc) || "06".equals(mnc) || "005".equals(mnc) || "006".equals(mnc)) {
                isKoreanOperator = true;
            }
        }

        EsimLog.d(TAG, "Korean Operator = " + isKoreanOperator + " mcc: " + mcc + " mnc: " + mnc);

        return isKoreanOperator;
    }

    /**
     * Applies the same MCC 460 and MNC list as isChinaOperatorCarrier, but to the profile's own
     * MCC and MNC instead of the phone SIM.
     */
    public static boolean isProfileFromChinaOperator(ProfileInfo info) {
        boolean isChinaCarrier = false;

        if (info == null) {
            EsimLog.d(TAG, "isProfileFromChinaOperator() - profile info is null");
            return false;
        }

        String mcc = info.getMcc();
        String mnc = info.getMnc();

        if (CallforwardingUtil.compareValue(mcc, "460")) {
            if (CallforwardingUtil.compareValue(mnc, "00") ||
                    CallforwardingUtil.compareValue(mnc, "02") ||
                    CallforwardingUtil.compareValue(mnc, "07") ||
                    CallforwardingUtil.compareValue(mnc, "08") ||
                    CallforwardingUtil.compareValue(mnc, "10") ||
                    CallforwardingUtil.compareValue(mnc, "20") ||
                    CallforwardingUtil.compareValue(mnc, "30") ||

                    CallforwardingUtil.compareValue(mnc, "03") ||
                    CallforwardingUtil.compareValue(mnc, "11") ||
                    CallforwardingUtil.compareValue(mnc, "12") ||

                    CallforwardingUtil.compareValue(mnc, "01") ||
                    CallforwardingUtil.compareValue(mnc, "06") ||
                    CallforwardingUtil.compareValue(mnc, "09")) {
                isChinaCarrier = true;
            }
        }

        EsimLog.d(TAG, "China Operator = " + isChinaCarrier + " mcc: " + mcc + " mnc: " + mnc);

        return isChinaCarrier;
    }

    /**
     * Returns true when the profile belongs to either operator group checked above, and false for
     * a null profile, which both checks reject.
     */
    public static boolean shouldHideRemovingProfile(Context context, String deviceId, ProfileInfo info) {
        if (isProfileFromKoreanOperator(info)) {
            EsimLog.d(TAG, "shouldHideRemovingProfile() - Korean profile");
        } else if (isProfileFromChinaOperator(info)) {
            EsimLog.d(TAG, "shouldHideRemovingProfile() - China profile");
        } else {
            EsimLog.d(TAG, "shouldHideRemovingProfile() - false");
            return false;
        }

        return true;
    }

    /**
     * Matches the profile's carrier name, ignoring case, against six fixed names; a null name
     * gives false.
     */
    public static boolean isProfileFromNorthAmericaOperator(ProfileInfo profileInfo) {
        boolean isNorthAmericaOperator = false;

        if (profileInfo == null) {
            EsimLog.d(TAG, "isProfileFromNorthAmerica ProfileInfo is NULL");
            return false;
        }
        EsimLog.d(TAG, "isProfileFromNorthAmericaOperator() - profileInfo.getCarrierName() " + profileInfo.getCarrierName());
        if (profileInfo.getCarrierName() != null &&
                ("T-Mobile".equalsIgnoreCase(profileInfo.getCarrierName()) ||
                        "Verizon".equalsIgnoreCase(profileInfo.getCarrierName())||
                        "VZW".equalsIgnoreCase(profileInfo.getCarrierName())||
                        "Sprint".equalsIgnoreCase(profileInfo.getCarrierName())||
                        "AT&T".equalsIgnoreCase(profileInfo.getCarrierName()) ||
                        "ATT".equalsIgnoreCase(profileInfo.getCarrierName()))) {
            isNorthAmericaOperator = true;
        }

        return isNorthAmericaOperator;
    }

    /**
     * Builds the dialog with an OK action that dismisses it and returns it so the caller can keep
     * or dismiss it.
     */
    public static CommonDialog showNoSimDialog(Context context) {
        final CommonDialog cd = new CommonDialog(context, 0, 0, 1);
        cd.createDialog();
        cd.setMessage(context.getResources().getString(R.string.esim_no_sim_dialog_message));
        cd.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cd.dismiss();
            }
        });
        return cd;
    }

    public static CommonDialog showNoSimSlot1Dialog(Context context) {
        final CommonDialog cd = new CommonDialog(context, 0, 0, 1);
        cd.createDialog();
        cd.setMessage(context.getResources().getString(R.string.esim_no_sim_slot1_dialog_message));
        cd.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cd.dismiss();
            }
        });
        return cd;
    }

    /**
     * Redirects the given intent to the transparent dialog activity while keeping its extras.
     * setFlags replaces any flags already set on the intent.
     */
    public static void launchPopupActivity(Context context, Intent i) {
        i.setClass(context, TransparentBackgroundDialogActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(i);
    }

    /**
     * A null context returns quietly. The message joins two strings with a newline. OK dismisses
     * the dialog, and the listener, when given, runs on dismissal.
     */
    public static void showActivatingPopup(final Context context, DialogInterface.OnDismissListener listener) {
        if (context == null) {
            EsimLog.e(TAG, "showActivatingPopup() - context is null");
            return;
        }

        EsimLog.d(TAG, "showActivatingPopup()");

        final CommonDialog commonDialog = new CommonDialog(context, 0, 0, 1);
        commonDialog.createDialog();
        commonDialog.setMessage(context.getString(R.string.esim_dialog_content_setting_up_network_service_for_your_watch) + "\n" + context.getString(R.string.please_wait_until_done));
        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });
        commonDialog.setOnDismissListener(listener);
    }

    public static void showActivatingPopup(Context context) {
        showActivatingPopup(context, null);
    }


    /**
     * A null context returns quietly; the carrier name is formatted into the title and OK
     * dismisses the dialog.
     */
    public static void showCantConnectPopup(Context context, String carrier) {
        if (context == null) {
            EsimLog.e(TAG, "showCantConnectPopup() - context is null");
            return;
        }

        EsimLog.d(TAG, "showCantConnectPopup() - carrier : " + carrier);

        final CommonDialog commonDialog = new CommonDialog(context, 1, 0, 1);
        commonDialog.createDialog();
        commonDialog.setTitle(context.getString(R.string.esim_network_not_supported_dialog_title, carrier));
        commonDialog.setMessage(context.getString(R.string.esim_network_not_supported_dialog_text));
        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });
    }

    /**
     * This overload and the next two fill the missing arguments with null and forward to the full
     * form below.
     */
    public static void showTurnOnNetworkPopup(Context context, String deviceId, String profileId) {
        showTurnOnNetworkPopup(context, deviceId, profileId, (Runnable) null, null);
    }

    public static void showTurnOnNetworkPopup(Context context, String deviceId, String profileId, Runnable extraWorkAfterOkClicked) {
        showTurnOnNetworkPopup(context, deviceId, profileId, extraWorkAfterOkClicked, null);
    }

    public static void showTurnOnNetworkPopup(Context context, String deviceId, String profileId, DialogInterface.OnDismissListener onDismissListener) {
        showTurnOnNetworkPopup(context, deviceId, profileId, null, onDismissListener);
    }

    /**
     * Needs an Activity context and a stored profile with this id; otherwise it returns without a
     * dialog. OK, once the host manager is connected, sends an enable request, then recomputes the
     * one-number state and sends it, then runs the optional extra work. Cancel cancels the dialog,
     * and the dismiss listener covers both outcomes.
     */
    public static void showTurnOnNetworkPopup(final Context context, final String deviceId, final String profileId, final Runnable extraWorkOkClicked, DialogInterface.OnDismissListener onDismissListener) {
        if (context == null || !(context instanceof Activity)) {
            EsimLog.d(TAG, "showTurnOnNetworkPopup() - wrong context : " + context);
            return;
        }

        EsimLog.d(TAG, "showTurnOnNetworkPopup() - context : " + context + ", profileID : " + profileId);

        final ProfileInfo profileInfo = getProfile(deviceId, profileId);
        if (profileInfo == null) {
            EsimLog.e(TAG, "showTurnOnNetworkPopup() - failed to get profileId : " + profileId);
            return;
        }

        final CommonDialog commonDialog = new CommonDialog(context, 1, 0, 3);
        commonDialog.createDialog();
        commonDialog.setTitle(context.getString(R.string.enable_network_popup_title, profileInfo.getCarrierName()));
        commonDialog.setMessage(context.getString(R.string.enable_network_popup_msg));
        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EsimLog.d(TAG, "showTurnOnNetworkPopup()::OkBtn_Click - enable profile : " + profileId);
                // The enable request, the one-number update and the extra work run in that order
                // inside one task, so the extra work sees both messages already sent.
                runWithHostManagerConnected(context, new Runnable() {
                    @Override
                    public void run() {
                        EsimLog.d(TAG, "showTurnOnNetworkPopup() - HostManagerInterface: onConnected()");

                        sendEnableProfileRequest(deviceId, profileInfo.getProfileId(), false);
                        boolean onenumberState = isOneNumberActivated(context, deviceId, profileInfo.getProfileId());
                        sendOneNumberStateToGear(deviceId, profileInfo.getProfileId(), onenumberState);

                        if (extraWorkOkClicked != null) {
                            extraWorkOkClicked.run();
                        }
                    }
                }
                );
                // The dialog closes right away and does not wait for the queued task, which may
                // run after a reconnect.
                commonDialog.dismiss();
            }
        });
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EsimLog.d(TAG, "showTurnOnNetworkPopup()::CancelBtn_Click");
                commonDialog.cancel();
            }
        });
        commonDialog.setOnDismissListener(onDismissListener);
    }

    /**
     * Runs r at once when the interface is available. Otherwise it queues r for the next
     * connection and starts init, so r may run after this method returns and the caller must not
     * expect it to be done yet.
     */
    public static void runWithHostManagerConnected(Context context, final Runnable r) {
        if (HostManagerInterface.getInstance().IsAvailable()) {
            r.run();
        } else {
            Log.d(TAG, "runWithHostManagerConnected() - HostManager is not connected. try reconnect");
            HostManagerInterface.getInstance().addConnCallbackToQ(new BaseHostManagerInterface.OnConnectedCb() {
                @Override
                public void onConnected() {
                    Log.d(TAG, "runWithHostManagerConnected() - reconnect completed. run the task");
                    r.run();
                }
            }, 0);
            HostManagerInterface.getInstance().init(context);
        }
    }


    /**
     * Compares each stored profile's carrier name with operatorName, ignoring case, and stops at
     * the first match; no list or an empty list gives false.
     */
    public static boolean isOperatorProfileAlreadyExist(String deviceId, String operatorName) {
        EsimLog.d(TAG, "isOperatorProfileAlreadyExist  operatorName" + operatorName);
        boolean sameOperatorProfileExists = false;
        ArrayList<ProfileInfo> profileList = eSIMUtil.getEsimProfileList(deviceId);

        if (profileList != null && !profileList.isEmpty()) {
            for (ProfileInfo profileInfo : profileList) {
                String carrier = profileInfo.getCarrierName();
                EsimLog.d(TAG, "isOperatorProfileAlreadyExist  carrierName" + carrier);
                if (carrier.equalsIgnoreCase(operatorName)) {
                    sameOperatorProfileExists = true;
                    break;
                }
            }
        }
        EsimLog.d(TAG, "isOperatorProfileAlreadyExist  sameOperatorProfileExists" + sameOperatorProfileExists);
        return sameOperatorProfileExists;

    }


    /**
     * Puts the carrier name into the shared not-supported title; OK dismisses the dialog.
     */
    public static void showCannotEnableDialog(Context context, String carrierName) {
        EsimLog.d(TAG, "showCannotEnableDialog()");
        final CommonDialog cannotEnableDialog = new CommonDialog(context, 1, 0, 1);
        cannotEnableDialog.createDialog();
        cannotEnableDialog.setTitle(context.getResources().getString(R.string.esim_network_not_supported_dialog_title, carrierName));
        cannotEnableDialog.setMessage(context.getResources().getString(R.string.esim_can_not_enable_dialog_msg));
        cannotEnableDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cannotEnableDialog.dismiss();
            }
        });
    }

    /**
     * Applies only to phones whose selected SIM has MCC 450. It looks up the carrier name for that
     * SIM, gets the accepted wearable codes from GEAR_CSC and checks the wearable's code against
     * each. For example, a carrier mapped to two codes matches when the wearable's code equals
     * either one; an unmapped carrier gives false.
     */
    public static boolean isMatchedKoreanOperatorWithSIMCarrier(Context context, String deviceId) {
        boolean isMatchedKoreanOperatorWithSIM = false;
        if (isOperatorKorea(context, deviceId)) {
            String gearCSC = HostManagerUtils.getGearCSC(context, deviceId);
            SimInfo simInfo = getSelectedPhoneSim(context, deviceId);
            String host_carrier = HostManagerInterface.getInstance().getSIMCarrier(deviceId, simInfo.getMcc(), simInfo.getMnc());
            EsimLog.d(TAG, "isMatchedKoreanOperatorWithSIMCarrier() - gearCSC : " + gearCSC + "host_carrier : " + host_carrier);

            String[] cscInfo = GEAR_CSC.get(host_carrier);

            if (cscInfo != null) {
                for (String csc : cscInfo) {
                    if (csc.equals(gearCSC)) {
                        isMatchedKoreanOperatorWithSIM = true;
                        break;
                    }
                }
            }
        }

        return isMatchedKoreanOperatorWithSIM;
    }

    /**
     * Puts the carrier name into the shared not-supported title. checkLaunchProfileExistsActivity
     * shows this dialog instead of opening any screen.
     */
    private static void showCannotEnterMobileNetworkDialog(final Context context, String carrierName) {
        EsimLog.d(TAG, "showCannotEnterMobileNetworkDialog()");
        final CommonDialog cannotEnterMobileNetwork = new CommonDialog(context, 1, 0, 1);
        cannotEnterMobileNetwork.createDialog();
        cannotEnterMobileNetwork.setTitle(context.getResources().getString(R.string.esim_network_not_supported_dialog_title, carrierName));
        cannotEnterMobileNetwork.setMessage(context.getResources().getString(R.string.esim_can_not_enter_mobile_network));
        cannotEnterMobileNetwork.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cannotEnterMobileNetwork.dismiss();
            }
        });
    }

    /**
     * Records which activation phase the wearable supports, in the app's private esim_activation
     * file under the device id followed by a fixed suffix. Second phase wins when both are
     * reported. This method only ever writes true and removes nothing.
     */
    public static void updateSupporteSIMPhase(Context context, String deviceid) {
        EsimLog.d(TAG, "updateSupporteSIMPhase()");
        SharedPreferences pref = context.getSharedPreferences("esim_activation", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        if (isSupportESIM2Activation(deviceid)) {
            EsimLog.d(TAG, "updateSupporteSIMPhase-2");
            // apply writes asynchronously; the in-memory preferences already hold the value, so
            // getSupportEsim2 sees it immediately.
            ed.putBoolean(deviceid + "support_esim2", true).apply();
        } else if (isSupportESIMActivation(deviceid)) {
            EsimLog.d(TAG, "updateSupporteSIMPhase-1");
            ed.putBoolean(deviceid + "support_esim1", true).apply();
        } else {
            EsimLog.d(TAG, "eSIMPhase-1 & eSIMPhase-2 both are false");
        }
    }

    /**
     * A missing key gives false, the same result getBoolean with a false default would give.
     */
    public static boolean getSupportEsim1(Context context, String deviceid) {
        SharedPreferences pref = context.getSharedPreferences("esim_activation", Context.MODE_PRIVATE);
        return pref.contains(deviceid + "support_esim1") ? pref.getBoolean(deviceid + "support_esim1", false) : false;
    }

    public static boolean getSupportEsim2(Context context, String deviceid) {
        SharedPreferences pref = context.getSharedPreferences("esim_activation", Context.MODE_PRIVATE);
        return pref.contains(deviceid + "support_esim2") ? pref.getBoolean(deviceid + "support_esim2", false) : false;
    }
}
