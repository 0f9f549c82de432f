/*
 * Keeps local XML copies of a connected wearable's sound, display, advanced-feature, accessibility
 * and quick-setting menus, applies edits to them, and mirrors changes both ways as JSON messages
 * sent through JSONSender. Incoming messages enter through update(), which either replaces a whole
 * file, deletes restricted files, or edits one node through updateXML(); phone-side edits also
 * enter through updateXML(). The advanced-features file also drives a two-way Do Not Disturb sync
 * with the phone's scheduled zen rule and its interruption filter and notification policy. All
 * file access goes through mDataFullPath, so a getter, writeXml or deleteXml must set it before
 * getFilePath-based edits run. UI handlers are told of results through numbered Handler messages.
 */
package com.samsung.android.hostmanager.setting;

import android.app.AutomaticZenRule;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.Accessibility;
import com.samsung.android.hostmanager.aidl.AdvancedFeatures;
import com.samsung.android.hostmanager.aidl.DisplaySetting;
import com.samsung.android.hostmanager.aidl.QuickSettingItem;
import com.samsung.android.hostmanager.aidl.SoundSetting;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.service.HMSettingHandler;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.setting.parser.SettingParser;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Process-wide singleton whose two fields, the data directory and the advanced-features snapshot,
 * are shared by every caller without locking, so results depend on which method last refreshed
 * them.
 */
public class SettingManager {
    private static final String TAG = SettingManager.class.getSimpleName();

    /**
     * Directory for the current device type's XML files, always ending in a separator so file
     * names are appended directly; stays null until setDeviceType runs.
     */
    private String mDataFullPath = null;
    private static SettingManager mSettingManager;
    /**
     * Snapshot parsed from advanced_features.xml; the DnD methods reload it before use, and the
     * OnWatch getters read whatever was loaded last.
     */
    private AdvancedFeatures mAdvancedFeatures;

    /**
     * Lazily creates the single instance, checking again inside the class lock so two threads
     * racing on the first call still end up sharing one object.
     */
    public static SettingManager getInstance() {
        if(mSettingManager == null) {
            synchronized (SettingManager.class) {
                if(mSettingManager == null || !(mSettingManager instanceof SettingManager)) {
                    mSettingManager = new SettingManager();
                }
            }
        }
        return mSettingManager;
    }

    /**
     * Builds the per-type directory under the app's files dir; for a device type "X" the result is
     * the files path followed by "/X/".
     */
    private void setDeviceType(String deviceType) {
        mDataFullPath = HMApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + deviceType + File.separator;
    }

    /**
     * Deletes all six setting files, including the accessibility backup, for the current device
     * type; used when a restricted message carries the category "all".
     */
    public void reset() {
        deleteXml("sound_setting.xml");
        deleteXml("display_setting.xml");
        deleteXml("advanced_features.xml");
        deleteXml("accessibility.xml");
        deleteXml("accessibility_backup.xml");
        deleteXml("quickSetting.xml");
    }

    /**
     * Replaces a setting file with the given XML text: the old file is deleted first, then the
     * string's bytes are written in the platform default charset.
     */
    public void writeXml(String filename, String data) {
        // Null or empty data returns before anything is touched, so an empty full-sync payload
        // leaves the old file in place.
        if (TextUtils.isEmpty(data)) {
            return;
        }

        // The directory is recomputed whenever a wearable is connected; with none connected the
        // last stored path is reused.
        String deivceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        if(deivceID != null) {
            String deviceType = StatusUtils.getDeviceType(deivceID);
            setDeviceType(deviceType);
        }
        data.replaceAll(" ", "");

        String fullPath = mDataFullPath;

        Log.d(TAG, "writeXml() - file full path : " + fullPath+filename + " / data : " + data);

        try {
            File file = new File(fullPath);
            // Creates the device-type directory on first write so the FileOutputStream below can
            // open the file.
            if(!file.exists()) {
                file.mkdirs();
            }
            String root = file.getAbsolutePath();
            final File thePath = new File(root+"/"+filename);

            /* delete the old one */
            if(thePath != null && thePath.exists()) {
                // Deleting first means a failed write leaves no file, not the old contents; the
                // result is only logged.
                boolean deleted = thePath.delete();
                Log.d(TAG, "writeXml() - deleted : " + deleted);
            }

            // Closing the buffered stream in the finally block flushes and closes this underlying
            // stream too, so the later close is a repeat.
            FileOutputStream fos=new FileOutputStream(thePath);
            OutputStream os = new BufferedOutputStream(fos);

            if(os!= null) {
                try {
                    os.write(data.getBytes());
                    os.flush();
                } finally {
                    if(os != null) {
                        os.close();
                    }
                }
            }
            if(fos != null) {
                fos.close();
            }
        } catch(IOException e) {
            // I/O failures are only logged; callers get no signal that the file was not written.
            e.printStackTrace();
        }
    }


    /**
     * Removes one setting file for the current device type; a missing file is ignored.
     */
    private void deleteXml(String fileName) {
        String deivceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        if(deivceID != null) {
            String deviceType = StatusUtils.getDeviceType(deivceID);
            setDeviceType(deviceType);
        }

        String fullPath = mDataFullPath;
        File file = new File(fullPath);
        // Creates the directory as a side effect even though the method only deletes.
        if(!file.exists()) {
            file.mkdirs();
        }
        String root = file.getAbsolutePath();
        final File thePath = new File(root+"/"+fileName);

        /* delete the old one */
        if(thePath != null && thePath.exists()) {
            boolean deleted = thePath.delete();
            Log.d(TAG, "deleteXml() - deleted : " + deleted);
        }
    }

    /**
     * Unlike writeXml, the path is set only when still null, so an already set directory is kept
     * even if another device type is now connected; the parsed result comes from SettingParser.
     */
    public SoundSetting getSoundSetting() {
        String deivceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

        if(mDataFullPath == null) {
            Log.d(TAG, "getSoundSetting - mDataFullPath is null!!!");
            String deviceType = StatusUtils.getDeviceType(deivceID);
            setDeviceType(deviceType);
        }

        return SettingParser.getInstance().getSoundSetting(mDataFullPath+"sound_setting.xml");
    }

    /**
     * Same path rule as getSoundSetting, reading display_setting.xml.
     */
    public DisplaySetting getDisplaySetting() {
        String deivceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

        if(mDataFullPath == null) {
            Log.d(TAG, "getDisplaySetting - mDataFullPath is null!!!");
            String deviceType = StatusUtils.getDeviceType(deivceID);
            setDeviceType(deviceType);
        }

        return SettingParser.getInstance().getDisplaySetting(mDataFullPath+"display_setting.xml");
    }

    /**
     * Same path rule as getSoundSetting; the DnD sync code calls this to refresh
     * mAdvancedFeatures.
     */
    public AdvancedFeatures getAdvancedFeatures() {
        String deivceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

        if(mDataFullPath == null) {
            Log.d(TAG, "getAdvancedFeatures - mDataFullPath is null!!!");
            String deviceType = StatusUtils.getDeviceType(deivceID);
            setDeviceType(deviceType);
        }

        return SettingParser.getInstance().getAdvancedFeatures(mDataFullPath+"advanced_features.xml");
    }

    /**
     * Same path rule as getSoundSetting, reading accessibility.xml.
     */
    public Accessibility getAccessibility() {
        String deivceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

        if(mDataFullPath == null) {
            Log.d(TAG, "getAccessibility - mDataFullPath is null!!!");
            String deviceType = StatusUtils.getDeviceType(deivceID);
            setDeviceType(deviceType);
        }

        return SettingParser.getInstance().getAccessibility(mDataFullPath+"accessibility.xml");
    }

    /**
     * Same path rule as getSoundSetting, reading quickSetting.xml into a list of items.
     */
    public List<QuickSettingItem> getQuickSetting() {
        String deivceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

        if(mDataFullPath == null) {
            Log.d(TAG, "getAccessibility - mDataFullPath is null!!!");
            String deviceType = StatusUtils.getDeviceType(deivceID);
            setDeviceType(deviceType);
        }

        return SettingParser.getInstance().getQuickSetting(mDataFullPath+"quickSetting.xml");
    }

    /**
     * Dispatches a numeric action code: per category, the first code edits element text (1, 11,
     * 21, 41), the next edits an attribute (4, 14, 24, 44), and the rest only send messages. Codes
     * 46 and 49 edit accessibility with fromWhere 3, which matches no send branch below, so
     * nothing goes out. Any other code, such as 70, returns false without touching files.
     */
    public boolean updateXML(Context context, int action, String item, String tag, String attr, String value, int fromWhere) {
        boolean isUpdated = false;
        switch (action) {
            case 1:
                isUpdated = updateElement(context, "soundSetting", "changed", item, tag, value, fromWhere);
                break;
            case 4:
                isUpdated = updateAttribute("soundSetting", "changed", item, tag, attr, value, fromWhere);
                break;
            case 5:
                // A prelisten request is forwarded with the category name and the action
                // "prelisten"; no file is changed.
                sendSettingDataToGear(getCategroy("soundSetting"), "prelisten",  item, tag, null, value);
                isUpdated = true;
                break;
            case 6:
                sendSettingDataToGear("sound", value, null, null, null, null);
                isUpdated = true;
                break;
            case 11:
                isUpdated = updateElement(context, "displaySetting", "changed", item, tag, value, fromWhere);
                break;
            case 14:
                isUpdated = updateAttribute("displaySetting", "changed", item, tag, attr, value, fromWhere);
                break;
            case 15:
                sendSettingDataToGear("display", value, null, null, null, null);
                isUpdated = true;
                break;
            case 21:
                isUpdated = updateElement(context, "advancedFeatures", "changed", item, tag, value, fromWhere);
                break;
            case 24:
                isUpdated = updateAttribute("advancedFeatures", "changed", item, tag, attr, value, fromWhere);
                break;
            case 25:
                sendSettingDataToGear("advancedfeatures", value, null, null, null, null);
                isUpdated = true;
                break;
            case 26:
                sendSettingDataToGear("advancedfeatures", value, null, null, null, null);
                isUpdated = true;
                break;
            case 41:
                isUpdated = updateElement(context, "accessibilitySetting", "changed", item, tag, value, fromWhere);
                break;
            case 44:
                isUpdated = updateAttribute("accessibilitySetting", "changed", item, tag, attr, value, fromWhere);
                break;
            case 45:
                sendSettingDataToGear("accessibility", value, null, null, null, null);
                isUpdated = true;
                break;
            case 46:
                // Forcing fromWhere 3 skips every send and DnD branch in updateElement, so the
                // change stays local.
                isUpdated = updateElement(context, "accessibilitySetting", "changed", item, tag, value, 3);
                break;
            case 49:
                isUpdated = updateAttribute("accessibilitySetting", "changed", item, tag, attr, value, 3);
                break;
            case 64:
                // Sends the whole accessibility file text as the message value, read fresh from
                // disk.
                sendSettingDataToGear("accessibility", value, null, null, null, readXml("accessibilitySetting"));
                isUpdated = true;
                break;
            case 65:
                // Same as 64 for quick settings, reading quickSetting.xml through the
                // "editQuickSettings" key.
                sendSettingDataToGear("quickSetting", value, null, null, null, readXml("editQuickSettings"));
                isUpdated = true;
                break;
            case 30:
                // A null category is left out of the JSON by makeData, so the message carries only
                // msgId and the action.
                sendSettingDataToGear(null, value, null, null, null, null);
                isUpdated = true;
                break;
            case 31:
                sendSettingDataToGear("all", value, null, null, null, null);
                isUpdated = true;
                break;
        }
        return isUpdated;
    }

    /**
     * Reorders list-style settings: for codes 1, 11, 21 and 41, the ordered values replace the
     * children of the matching element; other codes return false.
     */
    public boolean updateXML(int action, String item, String tag, ArrayList<String> order) {
        boolean isUpdated = false;
        switch (action) {
            case 1:
                isUpdated = updateList("soundSetting", item, tag, order);
                break;
            case 11:
                isUpdated = updateList("displaySetting", item, tag, order);
                break;
            case 21:
                isUpdated = updateList("advancedFeatures", item, tag, order);
                break;
            case 41:
                isUpdated = updateList("accessibilitySetting", item, tag, order);
                break;
        }

        return isUpdated;
    }

    /**
     * Two-way DnD sync, active only when the wearable supports it and the user has not switched it
     * off; fromWhere 1 copies the watch schedule into the phone rule, fromWhere 2 copies the phone
     * state into the watch file.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void syncDoNotDisturb(Context context, int fromWhere) {
        // Both checks run first so a disabled sync never touches the phone's zen rules.
        if(isSupportSyncDoNotDisturb() && isSyncDoNotDisturbOn(context)) {
            Log.d(TAG, "syncDoNotDisturb : " + fromWhere);
            switch (fromWhere) {
                // Watch to phone: overwrites the phone's scheduled rule from
                // advanced_features.xml.
                case 1:
                    /* from Wearable to Mobile */
                    setDnDScheduleModeOnPhone(context);
                    break;
                case 2:
                    /* from Mobile to Wearable */
                    boolean isTurnOnNowEnabledOnPhoneForGear = isTurnOnNowEnabledOnPhone(context);
                    // The phone values are read and converted to the watch formats first so each
                    // hasDiff compares like with like, for example "7.5" becomes "07:05" before it
                    // is compared.
                    boolean isDnDScheduleEnabledOnPhoneForGear = isDnDScheduleEnabledOnPhone(context);
                    String phoneDayForGear = convertPhoneDayToGearDay(getDnDScheduleDayOnPhone(context));
                    String phoneStartTimeForGear = convertPhoneTimeToGearTime(getDnDScheduleStartTimeOnPhone(context));
                    String phoneEndTimeForGear = convertPhoneTimeToGearTime(getDnDScheduleEndTimeOnPhone(context));

                    // Loads the watch snapshot once; the comparisons below all read this snapshot,
                    // not the file as rewritten by the calls in between.
                    mAdvancedFeatures = getAdvancedFeatures();
                    if(hasDiff(isTurnOnNowEnabledOnWatch(), isTurnOnNowEnabledOnPhoneForGear)) {
                        // Passing fromWhere 2 makes updateElement send the change to the wearable
                        // without calling syncDoNotDisturb(…, 1), which would push the values
                        // straight back to the phone.
                        updateXML(context, 21, "enabled", "dndTurnOnNow", null, String.valueOf(isTurnOnNowEnabledOnPhoneForGear), fromWhere);
                    }
                    if(hasDiff(isDnDScheduleEnabledOnWatch(), isDnDScheduleEnabledOnPhoneForGear)) {
                        updateXML(context, 21, "enabled", "dndScheduled", null, String.valueOf(isDnDScheduleEnabledOnPhoneForGear), fromWhere);
                    }
                    if(hasDiff(getDnDScheduleDayOnWatch(), phoneDayForGear)) {
                        updateXML(context, 21, "day", "dndScheduled", null, phoneDayForGear, fromWhere);
                    }
                    if(hasDiff(getDnDScheduleStartTimeOnWatch(), phoneStartTimeForGear)) {
                        updateXML(context, 21, "startTime", "dndScheduled", null, phoneStartTimeForGear, fromWhere);
                    }
                    if(hasDiff(getDnDScheduleEndTimeOnWatch(), phoneEndTimeForGear)) {
                        updateXML(context, 21, "endTime", "dndScheduled", null, phoneEndTimeForGear, fromWhere);
                    }
                    // After the schedule fields, the phone's notification policy is also
                    // forwarded, one second later on the main thread.
                    sendPolicyData(context);
                    break;
            }
        }
    }

    /**
     * These five getters read mAdvancedFeatures, so it must be loaded before they run; the two
     * flags parse "true" case-insensitively and treat any other text or null as false.
     */
    private boolean isTurnOnNowEnabledOnWatch() {
        return Boolean.valueOf(mAdvancedFeatures.getIsTurnOnNowEnabled());
    }

    private boolean isDnDScheduleEnabledOnWatch() {
        return Boolean.valueOf(mAdvancedFeatures.getIsDndScheduledEnabled());
    }

    private String getDnDScheduleDayOnWatch() {
         return mAdvancedFeatures.getDnDDate();
    }

    private String getDnDScheduleStartTimeOnWatch() {
        return mAdvancedFeatures.getDnDStartTime();
    }

    private String getDnDScheduleEndTimeOnWatch() {
        return mAdvancedFeatures.getDnDEndTime();
    }

    /**
     * Any filter other than INTERRUPTION_FILTER_ALL (priority, alarms or none) counts as Do Not
     * Disturb being on now.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean isTurnOnNowEnabledOnPhone(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int filter = nm.getCurrentInterruptionFilter();
        Log.d(TAG, "isTurnOnNowEnabledOnPhone :" + filter );
        return filter != NotificationManager.INTERRUPTION_FILTER_ALL;
    }

    /**
     * Reads the enabled flag of the zen rule stored under the id "SCHEDULED_DEFAULT_RULE".
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private boolean isDnDScheduleEnabledOnPhone(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean enabled = nm.getAutomaticZenRules().get("SCHEDULED_DEFAULT_RULE").isEnabled();
        Log.d(TAG, "isDnDScheduleEnabledOnPhone :" + enabled);
        return enabled;
    }

    /**
     * The days come from the "days" query parameter of that rule's condition Uri, a dot-separated
     * list such as "1.3.7".
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private String getDnDScheduleDayOnPhone(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri conditionID = nm.getAutomaticZenRules().get("SCHEDULED_DEFAULT_RULE").getConditionId();
        String days = conditionID.getQueryParameter("days");
        Log.d(TAG, "getDnDScheduleDayOnPhone :" + days );
        return days;
    }

    /**
     * Start time from the "start" parameter, in the dot form that convertPhoneTimeToGearTime
     * splits.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private String getDnDScheduleStartTimeOnPhone(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri conditionID = nm.getAutomaticZenRules().get("SCHEDULED_DEFAULT_RULE").getConditionId();
        String starttime = conditionID.getQueryParameter("start");
        Log.d(TAG, "getDnDScheduleStartTimeOnPhone :" + starttime );
        return starttime;
    }

    /**
     * End time from the "end" parameter of the same condition Uri.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private String getDnDScheduleEndTimeOnPhone(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri conditionID = nm.getAutomaticZenRules().get("SCHEDULED_DEFAULT_RULE").getConditionId();
        String endtime = conditionID.getQueryParameter("end");
        Log.d(TAG, "getDnDScheduleStartTimeOnPhone :" + endtime );
        return endtime;
    }

    /**
     * Rebuilds the scheduled rule with its current name, owner and interruption filter, but with
     * days, start, end and the enabled flag taken from the watch file.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void setDnDScheduleModeOnPhone(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, AutomaticZenRule> automaticZenRuleMap = nm.getAutomaticZenRules();
        mAdvancedFeatures = getAdvancedFeatures();
        String name = automaticZenRuleMap.get("SCHEDULED_DEFAULT_RULE").getName();
        ComponentName cn = automaticZenRuleMap.get("SCHEDULED_DEFAULT_RULE").getOwner();
        Uri conditionId = automaticZenRuleMap.get("SCHEDULED_DEFAULT_RULE").getConditionId();
        int interruptionFilter = automaticZenRuleMap.get("SCHEDULED_DEFAULT_RULE").getInterruptionFilter();
        // Each watch value is converted back to the phone's dot format before replacing the
        // matching query parameter.
        conditionId = replaceUriParameter(conditionId, "days", convertGearDayToPhoneDay(mAdvancedFeatures.getDnDDate()));
        conditionId = replaceUriParameter(conditionId, "start", convertGearTimeToPhoneTime(mAdvancedFeatures.getDnDStartTime()));
        conditionId = replaceUriParameter(conditionId, "end", convertGearTimeToPhoneTime(mAdvancedFeatures.getDnDEndTime()));
        Log.d(TAG, "conditionId = " + conditionId);
        boolean isEnabled = Boolean.valueOf(mAdvancedFeatures.getIsDndScheduledEnabled());

        // The rule is replaced under the same id, so the phone keeps one scheduled rule.
        AutomaticZenRule az = new AutomaticZenRule(name, cn, conditionId, interruptionFilter, isEnabled);
        nm.updateAutomaticZenRule("SCHEDULED_DEFAULT_RULE", az);
    }

    /**
     * Mirrors the watch's "turn on now" flag onto the phone's current interruption filter, behind
     * the same support and user switch checks as syncDoNotDisturb.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void setDnDTurnOnNowOnPhone(Context context) {
        if(isSupportSyncDoNotDisturb() && isSyncDoNotDisturbOn(context)) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mAdvancedFeatures = getAdvancedFeatures();
            if (Boolean.valueOf(mAdvancedFeatures.getIsTurnOnNowEnabled())) {
                Log.d(TAG, "setDnDModeOnPhone : " + mAdvancedFeatures.getIsTurnOnNowEnabled());
                // SDK 28 and later get the priority filter, older releases the alarms-only filter;
                // turning it off always restores INTERRUPTION_FILTER_ALL.
                nm.setInterruptionFilter(Build.VERSION.SDK_INT>=28?NotificationManager.INTERRUPTION_FILTER_PRIORITY:NotificationManager.INTERRUPTION_FILTER_ALARMS);
            } else {
                Log.d(TAG, "setDnDModeOnPhone : " + mAdvancedFeatures.getIsTurnOnNowEnabled());
                nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
            }
        }
    }

    /**
     * Rebuilds the query in its original parameter order, swapping only the value for key; for
     * "?days=1.2&start=22.0" with key "start" and value "23.30" the result is
     * "?days=1.2&start=23.30". A key not already present is not added.
     */
    private Uri replaceUriParameter(Uri uri, String key, String newValue) {
        final Set<String> params = uri.getQueryParameterNames();
        final Uri.Builder newUri = uri.buildUpon().clearQuery();
        for (String param : params) {
            newUri.appendQueryParameter(param, param.equals(key) ? newValue : uri.getQueryParameter(param));
        }
        return newUri.build();
    }

    /* From Phone to Watch */
    private String convertPhoneDayToGearDay(String day) {
        // Phone days are dot-separated numbers 1 to 7, watch days are comma-separated numbers 0 to
        // 6; "1.3.7" becomes "0,2,6". Null input gives an empty string.
        String realDay = "";

        if(day != null) {
            String[] tempDay = day.split("\\.");
            int[] dayInfo = new int[]{-1,-1,-1,-1,-1,-1,-1};

            StringBuilder requestDay = new StringBuilder();

            for (String value : tempDay) {
                // Each value indexes the seven-slot array at value minus one, so values outside 1
                // to 7 throw; a repeated day only fills its slot again.
                int format = Integer.parseInt(value);
                dayInfo[format - 1] = format - 1;
            }

            // Output follows slot order, so the result is ascending whatever order the phone
            // listed the days in.
            for (int i : dayInfo) {
                if (i != -1) {
                    requestDay.append(i).append(",");
                }
            }

            // Drops the trailing comma; if no day was set the result stays empty.
            if (requestDay.toString().length() > 0) {
                realDay = requestDay.toString().substring(0, requestDay.toString().length() - 1);
                Log.d(TAG, "convertPhoneDayToGearDay : " + realDay);
            }
        }
        return realDay;
    }

    /**
     * Turns the phone's "hour.minute" form into zero-padded 24-hour text: "7.5" gives "07:05" and
     * "22.30" gives "22:30". Only the first two parts are read.
     */
    private String convertPhoneTimeToGearTime(String time) {
        String realTime = "";

        if(time != null) {
            String[] tempTime = time.split("\\.");
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tempTime[0]));
            cal.set(Calendar.MINUTE, Integer.parseInt(tempTime[1]));
            // Only hour and minute are set on today's Calendar, and this pattern prints only
            // those, so the date part has no effect.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            realTime = sdf.format(cal.getTime());
            Log.d(TAG, "convertPhoneTimeToGearTime - " + realTime);
        }
        return realTime;
    }

    /* From Watch to Phone */
    private String convertGearDayToPhoneDay(String day) {
        // Watch day 0 goes to the last slot as phone day 1, and watch day n goes to slot n-1 as
        // phone day n+1. For "0,2,6": 0 fills slot 6 with 1, 2 fills slot 1 with 3, 6 fills slot 5
        // with 7, giving "3.7.1".
        String realDay = "";

        if(day != null) {
            String[] tempDay = day.split(",");
            int[] dayInfo = new int[]{-1,-1,-1,-1,-1,-1,-1};
            StringBuilder requestDay = new StringBuilder();

            for(String value : tempDay) {
                int format = Integer.parseInt(value);
                // Watch day 0 is placed last, so the phone value 1 is always written at the end of
                // the list.
                if(format == 0) {
                    /* Sunday */
                    dayInfo[dayInfo.length-1] = 1;
                } else {
                    dayInfo[format-1] = format + 1;
                }
            }

            // Joins the set slots with dots in slot order, then the trailing dot is dropped below.
            for(int i : dayInfo) {
                if(i != -1) {
                    requestDay.append(i).append(".");
                }
            }

            if(requestDay.toString().length() > 0) {
                realDay = requestDay.toString().substring(0, requestDay.toString().length() - 1);
                Log.d(TAG, "convertGearDayToPhoneDay : " + realDay);
            }
        }
        return realDay;
    }

    /**
     * Strips zero padding: "07:05" becomes "7.5" and "22:30" becomes "22.30"; null gives an empty
     * string.
     */
    private String convertGearTimeToPhoneTime(String time) {
        String realTime = "";
        if(time != null) {
            String[] tempTime = time.split(":");
            StringBuilder requestTime = new StringBuilder();
            // Integer.parseInt drops leading zeros, which gives the phone's unpadded form.
            requestTime.append(Integer.parseInt(tempTime[0])).append(".").append(Integer.parseInt(tempTime[1]));
            Log.d(TAG, "convertGearTimeToPhoneTime - " + requestTime.toString());
            realTime = requestTime.toString();
        }
        return realTime;
    }

    /**
     * watchData must not be null; two equal strings, or null phone data against a non-null watch
     * value, decide the result through String.equals.
     */
    private boolean hasDiff(String watchData, String phoneData) {
        Log.d(TAG, "hasDiff gearData : " + watchData + " // phoneData :" + phoneData);
        return !watchData.equals(phoneData);
    }

    /**
     * True when the two flags differ; the log line records both values.
     */
    private boolean hasDiff(boolean watchData, boolean phoneData) {
        Log.d(TAG, "hasDiff gearData : " + watchData + " // phoneData :" + phoneData);
        return !(watchData == phoneData);
    }

    /**
     * Per-device preference that defaults to true, so sync is on until the user stores false for
     * the connected device.
     */
    private boolean isSyncDoNotDisturbOn(Context context){
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        boolean isOn = PrefUtils.getHMPrefBoolean(context, deviceId, "sync_do_not_disturb_value", true);
        Log.d(TAG, "isSyncDoNotDisturbOn() - " + isOn);
        return isOn;
    }

    /**
     * Maps an item key to its file under mDataFullPath; "editQuickSettings" selects the
     * quick-setting file, and any unknown key gives null.
     */
    private String getFilePath(String item) {

        String filePath = item.equals("soundSetting")? mDataFullPath + "sound_setting.xml" :
                item.equals("displaySetting")? mDataFullPath + "display_setting.xml" :
                        item.equals("advancedFeatures")? mDataFullPath + "advanced_features.xml" :
                                item.equals("accessibilitySetting")? mDataFullPath +"accessibility.xml" :
                                        item.equals("editQuickSettings")? mDataFullPath +"quickSetting.xml" : null;
        return filePath;
    }

    /**
     * Sets the text of every element named element whose parent node is named tag, writes the
     * whole document back, then follows up by fromWhere: 0 sends and syncs DnD, 2 only sends, 1
     * only syncs DnD, anything else does neither.
     */
    private boolean updateElement(Context context, String item, String action, String element, String tag, String value, int fromWhere) {
        File file = new File(getFilePath(item));
        BufferedInputStream fi = null;
        boolean updated = false;
        // With no file the method returns true and sends nothing, since there is nothing to edit.
        if (file.exists()) {
            try {
                fi = new BufferedInputStream(new FileInputStream(file));
                DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc = docBuilder.parse(fi);

                // The parent check keeps same-named elements apart: element "enabled" with tag
                // "dndScheduled" changes only the enabled inside dndScheduled, not the one inside
                // dndTurnOnNow.
                NodeList setting = doc.getElementsByTagName(element);
                for(int i = 0; i < setting.getLength(); i++) {
                    Element item2 = (Element) setting.item(i);
                    if(tag.equals(item2.getParentNode().getNodeName())) {
                        item2.setTextContent(value);
                    }
                }
                // The DOM is serialised back over the same file, so an unmatched tag still
                // rewrites it unchanged.
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                DOMSource domSource = new DOMSource(doc);
                StreamResult streamResult = new StreamResult(file);
                transformer.transform(domSource, streamResult);
                updated = true;

            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                // Returning here still runs the finally block, but with updated false no message
                // is sent.
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (fi != null) {
                    try {
                        fi.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // A change made on the phone is mirrored to the wearable, and schedule fields also
                // update the phone's zen rule.
                if(updated && fromWhere == 0) {
                    sendSettingDataToGear(getCategroy(item), action,  element, tag, null, value);
                    // Schedule fields (day, enabled, startTime, endTime) under any
                    // advanced-features tag except dndTurnOnNow update the phone rule, while the
                    // dndTurnOnNow flag sets the interruption filter on API 23 and later.
                    if(item.equals("advancedFeatures") && (!tag.equals("dndTurnOnNow") && (element.equals("day") || element.equals("enabled") || element.equals("startTime") || element.equals("endTime")))) {
                        syncDoNotDisturb(context, 1);
                    } else if(tag.equals("dndTurnOnNow") && element.equals("enabled") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        setDnDTurnOnNowOnPhone(context);
                    }
                } else if (updated && fromWhere == 2) {
                    // Used by syncDoNotDisturb's phone-to-watch path: the wearable is told, but
                    // the phone is not updated again.
                    sendSettingDataToGear(getCategroy(item), action,  element, tag, null, value);
                } else if(updated && fromWhere == 1) {
                    // A change that came from the wearable is not echoed back; only the phone side
                    // is updated.
                    if(item.equals("advancedFeatures") && (!tag.equals("dndTurnOnNow") && (element.equals("day") || element.equals("enabled") || element.equals("startTime") || element.equals("endTime")))) {
                        syncDoNotDisturb(context, 1);
                    } else if(tag.equals("dndTurnOnNow") && element.equals("enabled") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        setDnDTurnOnNowOnPhone(context);
                    }
                }
            }
            // True whenever the file existed and parsing succeeded, whether or not any node
            // matched.
            return true;
        } else {
            return true;
        }
    }

    /**
     * Same match and write-back as updateElement but sets one attribute on each matching element;
     * only fromWhere 0 sends, and no DnD sync is done.
     */
    private boolean updateAttribute(String item, String action, String element, String tag, String attribute, String value, int fromWhere) {
        File file = new File(getFilePath(item));
        BufferedInputStream fi = null;
        boolean updated = false;
        if (file.exists()) {
            try {
                fi = new BufferedInputStream(new FileInputStream(file));
                DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc = docBuilder.parse(fi);

                NodeList setting = doc.getElementsByTagName(element);
                for(int i = 0; i < setting.getLength(); i++) {
                    Element item2 = (Element) setting.item(i);
                    // setAttribute adds the attribute when absent and overwrites it otherwise.
                    if(tag.equals(item2.getParentNode().getNodeName())) {
                        item2.setAttribute(attribute, value);
                    }
                }
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                DOMSource domSource = new DOMSource(doc);
                StreamResult streamResult = new StreamResult(file);
                transformer.transform(domSource, streamResult);
                updated = true;

            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (fi != null) {
                    try {
                        fi.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The message carries the attribute name so the wearable can apply the same edit.
                if(updated && fromWhere == 0) {
                    sendSettingDataToGear(getCategroy(item), action, element, tag, attribute, value);
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Replaces the element children of each matching node, in document order, with the list
     * entries; text and other non-element nodes are skipped when counting.
     */
    private boolean updateList(String item, String element, String tag, ArrayList<String> value) {
        File file = new File(getFilePath(item));
        BufferedInputStream fi = null;
        if (file.exists()) {
            try {
                fi = new BufferedInputStream(new FileInputStream(file));
                DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc = docBuilder.parse(fi);

                NodeList setting = doc.getElementsByTagName(element);

                for(int i = 0; i < setting.getLength(); i++) {
                    Element item2 = (Element) setting.item(i);
                    if(tag.equals(item2.getParentNode().getNodeName())) {
                        NodeList kList = item2.getChildNodes();
                        // The index restarts for every matching node, so each match gets the list
                        // from its first entry; fewer entries than children throws, which is
                        // caught below and returns false.
                        int j = 0;
                        for (int k = 0; k < kList.getLength(); k++) {
                            if(kList.item(k).getNodeType() == Node.ELEMENT_NODE) {
                                // Child k takes the j-th list value, so the list order becomes the
                                // new order of the child values.
                                kList.item(k).setTextContent(value.get(j));
                                j++;
                            }
                        }
                    }
                }
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                DOMSource domSource = new DOMSource(doc);
                StreamResult streamResult = new StreamResult(file);
                transformer.transform(domSource, streamResult);

            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (fi != null) {
                    try {
                        fi.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // In the finally block, so once the file exists the full file is sent even when
                // the edit failed, and the wearable gets what is on disk.
                sendSettingFullDataToGear(item);
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Wraps the fields from makeData as a host delivery request and sends it unsecured through
     * JSONSender.
     */
    public void sendSettingDataToGear(String category, String action, String tag, String parenttag, String attr, String value) {
        String data = makeData(category, action, tag, parenttag, attr, value);

        JSONObject data2Wear = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_HOST_MESSAGE_DELIVERY_REQ, data);
        JSONSender.getInstance().sendNotSecureMessage(data2Wear.toString());
    }

    /**
     * Sends the whole file for one item with action "fullsync"; the category name comes from
     * getCategroy, which has no entry for quick settings.
     */
    private void sendSettingFullDataToGear(String category) {
        JSONObject jsonObject3 = new JSONObject();
        try {
            jsonObject3.put("msgId", "gear_setting_mirroring_sync_req");
            jsonObject3.put("category", getCategroy(category));
            jsonObject3.put("action", "fullsync");
            jsonObject3.put("value", readXml(category));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject data2Gear = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_HOST_MESSAGE_DELIVERY_REQ, jsonObject3.toString());
        JSONSender.getInstance().sendNotSecureMessage(data2Gear.toString());
    }

    /**
     * Every message uses the msgId "gear_setting_mirroring_sync_req"; null fields are left out, so
     * the wearable sees only the keys that were set.
     */
    private String makeData(String category, String action, String tag, String parenttag, String attr, String value) {
        JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject2.put("msgId", "gear_setting_mirroring_sync_req");

            if(category!= null)
                jsonObject2.put("category", category);
            if(action!= null)
                jsonObject2.put("action", action);
            if(tag!= null)
                jsonObject2.put("tag", tag);
            if(parenttag!= null)
                jsonObject2.put("parenttag", parenttag);
            if(attr!= null)
                jsonObject2.put("attribute", attr);
            if(value!= null)
                jsonObject2.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject2.toString();
    }

    /**
     * Maps an item key to the category name used in messages; any other key, including
     * "editQuickSettings", gives null.
     */
    private String getCategroy(String item) {
        String category = item.equals("soundSetting")? "sound" :
                item.equals("displaySetting")? "display" :
                        item.equals("advancedFeatures")? "advancedfeatures" :
                                item.equals("accessibilitySetting")? "accessibility" : null;
        return category;
    }

    /**
     * Returns the file's text with each line ending in '\n'; if the file cannot be opened or read,
     * what was read so far, possibly an empty string, is returned after the error is logged.
     */
    public String readXml(String item) {
        BufferedReader br = null;
        StringBuilder sb =new StringBuilder();
        String line;
        try {
            File file = new File(getFilePath(item));
            br = new BufferedReader(new FileReader(file));
            // readLine strips line endings, so the appended '\n' normalises any CRLF to LF.
            while ((line = br.readLine()) != null){
                sb.append(line);
                sb.append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, "readXml ::" + sb.toString());
        return sb.toString();
    }

    /**
     * Entry point for a message from the wearable: the category picks the file and action code,
     * then the action selects full replace, restriction, a during-call notice or a single-node
     * edit; the UI is told last.
     */
    public void update(Context context, JSONObject json, int fromWhere) {
        String category = (String) JSONUtil.fromJSON(json, "category");
        String action = (String) JSONUtil.fromJSON(json, "action");
        String tag = (String) JSONUtil.fromJSON(json, "tag");
        String parenttag = (String) JSONUtil.fromJSON(json, "parenttag");
        String attribute = (String) JSONUtil.fromJSON(json, "attribute");
        String value = (String) JSONUtil.fromJSON(json, "value");

        int msgAction = -1;

        String filename = null;
        // A message without a category does nothing and sends no UI result.
        if(category != null) {
            switch (category) {
                case "sound":
                    filename = "sound_setting.xml";
                    // An empty or missing attribute selects the element-text code, anything else
                    // the attribute code; quickSetting gets 70, which updateXML treats as unknown.
                    msgAction = TextUtils.isEmpty(attribute)? 1 : 4;
                    break;
                case "display":
                    filename = "display_setting.xml";
                    msgAction = TextUtils.isEmpty(attribute)? 11 : 14;
                    break;
                case "advancedfeatures":
                    filename = "advanced_features.xml";
                    msgAction = TextUtils.isEmpty(attribute)? 21 : 24;
                    break;
                case "accessibility":
                    filename = "accessibility.xml";
                    msgAction = TextUtils.isEmpty(attribute)? 41 : 44;
                    break;
                case "quickSetting":
                    filename = "quickSetting.xml";
                    msgAction = 70;
                    break;
            }

            // The value holds the complete XML file, which replaces the local copy before the
            // menu-visibility handler is told.
            if("fullsync".equals(action)) {
                writeXml(filename, value);
                sendResultForMenuVisibility();
                // Reads the new quick-setting file back through the parser; the returned list is
                // not kept here.
                if(msgAction == 70) {
                    getQuickSetting();
                }

                if(category != null) {
                    switch (category) {
                        case "advancedfeatures":
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // The newer timestamp wins: 1 means the watch copy is newer, so it
                                // is pushed to the phone rule and filter; otherwise the phone
                                // state is pushed to the watch.
                                if(checkLastModified(context) == 1) {
                                    syncDoNotDisturb(context, 1);
                                    setDnDTurnOnNowOnPhone(context);
                                } else {
                                    syncDoNotDisturb(context, 2);
                                }
                            }
                            break;
                        case "accessibility":
                            // Keeps a copy of the newly received accessibility file next to it as
                            // accessibility_backup.xml.
                            fileBackup(mDataFullPath + "accessibility.xml", mDataFullPath + "accessibility_backup.xml");
                            break;
                    }
                }

            } else if("restricted".equals(action)){
                // A restricted category has its files deleted, so its menu has no data to show.
                if(category != null) {
                    switch (category) {
                        case "sound":
                            deleteXml("sound_setting.xml");
                            break;
                        case "display":
                            deleteXml("display_setting.xml");
                            break;
                        case "advancedfeatures":
                            deleteXml("advanced_features.xml");
                            break;
                        case "accessibility":
                            deleteXml("accessibility.xml");
                            deleteXml("accessibility_backup.xml");
                            break;
                        case "quickSetting":
                            deleteXml("quickSetting.xml");
                            break;
                        // "all" clears every setting file, including the backup.
                        case "all":
                            reset();
                            break;
                    }
                }

                // Handlers hear about menu visibility first, then get the restricted category
                // itself.
                sendResultForMenuVisibility();
                sendRestrictedAction(category);

            } else if("prelisten".equals(action) && "duringcall".equals(value)) {
                // Only a prelisten whose value is "duringcall" takes this path; other prelisten
                // messages fall through to updateXML.
                sendCannotPlayDuringCallMessage();

            } else {
                // Here tag is the element name and parenttag the parent's node name, matching what
                // makeData sent out.
                updateXML(context, msgAction, tag, parenttag, attribute, value, fromWhere);
            }

            // Quick settings report through their own message code; every other category,
            // including unknown ones that changed nothing, reports through 9900.
            if(!"quickSetting".equals(category)) {
                sendResultForUIUpdate();
            } else {
                sendQuickSetitngResult();
            }
        }
    }

    /**
     * Posts message 9900 to HMSettingHandler with result "true" and the connected device id.
     */
    private void sendResultForUIUpdate() {
        Log.d(TAG, "JSON_MESSAGE_CHANGED_SETTING_VALUE_FROM_WEARABLE");
        Message msg = HMSettingHandler.getInstance().obtainMessage(9900);
        String deviceId = WearableDeviceFactory.getInstance()
                .getConnectedDeviceIdByType("Gear");
        Bundle data = new Bundle();
        String retValue = "true" ;
        data.putString("result", retValue);
        data.putString("deviceId", deviceId);
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * Posts message 9904 with the same bundle layout as sendResultForUIUpdate.
     */
    private void sendQuickSetitngResult() {
        Log.d(TAG, "JSON_MESSAGE_QUICK_SETTING_CHANGED");
        Message msg = HMSettingHandler.getInstance().obtainMessage(9904);
        String deviceId = WearableDeviceFactory.getInstance()
                .getConnectedDeviceIdByType("Gear");
        Bundle data = new Bundle();
        String retValue = "true" ;
        data.putString("result", retValue);
        data.putString("deviceId", deviceId);
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * Posts message 9903 whose result is the restricted category name, which can be "all".
     */
    private void sendRestrictedAction(String category) {
        Log.d(TAG, "JSON_MESSAGE_RESTRICTED_MENU_FOR_KNOX_POLICY");
        Message msg = HMSettingHandler.getInstance().obtainMessage(9903);
        String deviceId = WearableDeviceFactory.getInstance()
                .getConnectedDeviceIdByType("Gear");
        Bundle data = new Bundle();
        String retValue = category;
        data.putString("result", retValue);
        data.putString("deviceId", deviceId);
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * Posts message 9902 with no data.
     */
    private void sendCannotPlayDuringCallMessage() {
        Log.d(TAG, "JSON_MESSAGE_CANNOT_PLAY_DURING_CALL");
        Message msg = HMSettingHandler.getInstance().obtainMessage(9902);
        msg.sendToTarget();
    }

    /**
     * Posts message 9901 to HMSetupHandler, not HMSettingHandler, with result "true" and the
     * device id.
     */
    private void sendResultForMenuVisibility() {
        Message msg = HMSetupHandler.getInstance().obtainMessage(9901);
        String deviceId = WearableDeviceFactory.getInstance()
                .getConnectedDeviceIdByType("Gear");
        Bundle data = new Bundle();
        String retValue = "true" ;
        data.putString("result", retValue);
        data.putString("deviceId", deviceId);
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * All three must hold: the vendor check in CommonUtils, SDK 28 or later, and the wearable
     * reporting the "support.dnd.sync" feature.
     */
    public boolean isSupportSyncDoNotDisturb() {
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        return CommonUtils.isSamsungDevice() && Build.VERSION.SDK_INT >= 28 && StatusUtils.isSupportFeatureWearable(deviceId, "support.dnd.sync");
    }

    /*
     * return 1 : Data from Gear for sync to phone
     * return 2 : Data from Phone for sync to Gear
     * */
    public int checkLastModified(Context context) {
        // The phone's timestamp is a string in the "bnr_hm_shared_preference" file;
        // saveLastModified writes it in seconds.
        String strPhoneTime = PrefUtils.getPreferenceWithFilename(context, null, "bnr_hm_shared_preference", "lastModified");
        Log.d(TAG, "checkLastModified() - Phone lastModified Time" + " :" + strPhoneTime);
        // Defaults to 2, so a missing phone or watch timestamp, or equal ones, sends the phone
        // state to the watch.
        int syncControl = 2;
        mAdvancedFeatures = getAdvancedFeatures();

        if(!TextUtils.isEmpty(strPhoneTime)) {
            if(!TextUtils.isEmpty(mAdvancedFeatures.getDnDLastModified())) {
                Log.d(TAG, "checkLastModified() - Watch lastModified Time" + " :" + mAdvancedFeatures.getDnDLastModified());
                // Both sides are compared as numbers: phone 100 against watch 200 gives 1, phone
                // 300 against watch 200 gives 2.
                if(Long.valueOf(strPhoneTime) > Long.valueOf(mAdvancedFeatures.getDnDLastModified())) {
                    syncControl = 2;
                } else if(Long.valueOf(strPhoneTime) < Long.valueOf(mAdvancedFeatures.getDnDLastModified())) {
                    syncControl = 1;
                }
            }
            Log.d(TAG, "checkLastModified() - fromWhere" + " :" + syncControl);
        }
        return syncControl;
    }

    /**
     * Runs one second later on the main thread, reads the phone's notification policy, and sends
     * it to the wearable only when it differs from the copy saved by the last send.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void sendPolicyData(final Context context) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "sendPolicyData()");
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The categories are found by searching the policy's text form for each category
                // name, not by testing bits.
                String notificationPolicy = nm.getNotificationPolicy().toString();
                Log.d(TAG, "policy :" + notificationPolicy);
                // Sender levels come straight from the policy; when calls or messages are not a
                // priority category the level is set to 3, the same default getPolicyIntValue
                // returns.
                int callCategory = nm.getNotificationPolicy().priorityCallSenders;
                int messageCategory = nm.getNotificationPolicy().priorityMessageSenders;
                if(notificationPolicy != null) {
                    boolean category_alarm_f = false;
                    boolean category_media_f = false;
                    boolean category_system_f = false;
                    boolean priorityRepeat_f = false;
                    boolean category_event_f = false;
                    boolean category_reminder_f = false;

                    if (notificationPolicy.contains("PRIORITY_CATEGORY_ALARMS")) {
                        category_alarm_f = true;
                    }
                    if (notificationPolicy.contains("PRIORITY_CATEGORY_MEDIA")) {
                        category_media_f = true;
                    }
                    if (notificationPolicy.contains("PRIORITY_CATEGORY_SYSTEM")) {
                        category_system_f = true;
                    }
                    if (notificationPolicy.contains("PRIORITY_CATEGORY_REPEAT_CALLERS")) {
                        priorityRepeat_f = true;
                    }
                    if (notificationPolicy.contains("PRIORITY_CATEGORY_EVENTS")) {
                        category_event_f = true;
                    }
                    if (notificationPolicy.contains("PRIORITY_CATEGORY_REMINDERS")) {
                        category_reminder_f = true;
                    }
                    // The value 3 stands in for calls not being a priority category, so it
                    // compares equal to an unsaved preference.
                    if (!notificationPolicy.contains("PRIORITY_CATEGORY_CALLS")) {
                        callCategory = 3;
                    }
                    if (!notificationPolicy.contains("PRIORITY_CATEGORY_MESSAGES")) {
                        messageCategory = 3;
                    }

                    // All six flags and both sender levels must match the saved values to skip
                    // sending; a first run with nothing saved compares against false and 3.
                    if (category_alarm_f == getPolicyBooleanValue(context, "alarmPriority")
                            && category_media_f == getPolicyBooleanValue(context, "mediaPriority")
                            && category_system_f == getPolicyBooleanValue(context, "systemPriority")
                            && priorityRepeat_f == getPolicyBooleanValue(context, "repeatCallersPriority")
                            && category_event_f == getPolicyBooleanValue(context, "eventsPriority")
                            && category_reminder_f == getPolicyBooleanValue(context, "reminderPriority")
                            && callCategory == getPolicyIntValue(context, "priorityCallSenders")
                            && messageCategory == getPolicyIntValue(context, "priorityMessageSenders")) {
                        Log.d(TAG, "sendPolicyData() - policy is no changed. do not send message to gear.");
                    } else {
                        Log.d(TAG, "sendPolicyData() - policy is changed. send message to gear.");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("alarmPriority", category_alarm_f);
                            // Each value is saved as it is added, so the next run compares against
                            // what was sent.
                            savePolicyPref(context, "alarmPriority", category_alarm_f);
                            jsonObject.put("mediaPriority", category_media_f);
                            savePolicyPref(context, "mediaPriority", category_media_f);
                            jsonObject.put("systemPriority", category_system_f);
                            savePolicyPref(context, "systemPriority", category_system_f);
                            jsonObject.put("priorityCallSenders", callCategory);
                            savePolicyPref(context, "priorityCallSenders", callCategory);
                            jsonObject.put("priorityMessageSenders", messageCategory);
                            savePolicyPref(context, "priorityMessageSenders", messageCategory);
                            jsonObject.put("repeatCallersPriority", priorityRepeat_f);
                            savePolicyPref(context, "repeatCallersPriority", priorityRepeat_f);
                            jsonObject.put("eventsPriority", category_event_f);
                            savePolicyPref(context, "eventsPriority", category_event_f);
                            jsonObject.put("reminderPriority", category_reminder_f);
                            savePolicyPref(context, "reminderPriority", category_reminder_f);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Sent under category "advancedfeatures" with action "syncdnd", the policy
                        // JSON carried as a string value.
                        String data = makeData("advancedfeatures", "syncdnd", null, null, null, jsonObject.toString());
                        JSONObject data2Gear = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_HOST_MESSAGE_DELIVERY_REQ, data);
                        JSONSender.getInstance().sendNotSecureMessage(data2Gear.toString());
                    }
                } else {
                    Log.d(TAG, "policy is null.");
                }
            }
        };
        // The delay lets the policy read come after the zen-rule changes made just before this
        // call.
        handler.postDelayed(task, 1000);
    }

    /**
     * Action 0 stamps the current time in seconds as the phone's last DnD change; action 1 copies
     * the watch's stored timestamp, when present, into the phone preference.
     */
    public void saveLastModified(Context context, int action) {
        long savedLastModified;
        switch (action){
            case 0:
                // Stored in seconds, so it compares directly with the watch value in
                // checkLastModified.
                savedLastModified = System.currentTimeMillis()/1000;
                Log.d(TAG, "saveLastModified() - CHANGED_DND_SETTING_DURING_DEVICE_DISCONNECTED : " + savedLastModified);
                PrefUtils.setPreferenceWithFilename(context, null, "bnr_hm_shared_preference", "lastModified", String.valueOf(savedLastModified));
                break;
            case 1:
                mAdvancedFeatures = getAdvancedFeatures();
                // Nothing is written when the watch file or its timestamp is missing, leaving the
                // old phone value in place.
                if(mAdvancedFeatures != null && mAdvancedFeatures.getDnDLastModified() != null) {
                    Log.d(TAG, "saveLastModified() - CLEAR_DND_SETTING_WHEN_DEVICE_DISCONNECTED : " + mAdvancedFeatures.getDnDLastModified());
                    PrefUtils.setPreferenceWithFilename(context, null, "bnr_hm_shared_preference", "lastModified", mAdvancedFeatures.getDnDLastModified());
                }
                break;
        }
    }

    /**
     * Writes to the same preference file as the other policy values, opened through
     * FileEncryptionUtils's context; apply() saves asynchronously.
     */
    private void savePolicyPref(Context context, String key, int value) {
        SharedPreferences.Editor ed = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE)
                .edit();
        ed.putInt(key, value);
        ed.apply();
    }

    /**
     * Boolean twin of the int writer above, also using apply().
     */
    private void savePolicyPref(Context context, String key, boolean value) {
        SharedPreferences.Editor ed = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE)
                .edit();
        ed.putBoolean(key, value);
        ed.apply();
    }

    /**
     * Unsaved keys read as false, the value a category flag has when absent from the policy.
     */
    private boolean getPolicyBooleanValue(Context context, String key) {
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
        return pref.getBoolean(key, false);
    }

    /**
     * Unsaved keys read as 3, matching the level sendPolicyData uses for a non-priority category.
     */
    private int getPolicyIntValue(Context context, String key) {
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
        return pref.getInt(key, 3);
    }

    /**
     * Copies oldPath to newPath byte for byte, overwriting any earlier backup; a missing source is
     * logged and leaves the target untouched.
     */
    private void fileBackup(String oldPath, String newPath) {
        InputStream in = null;
        OutputStream out = null;

        try {
            File originofile =new File(oldPath);
            File backupfile=new File(newPath);

            in = new FileInputStream(originofile);
            out = new FileOutputStream(backupfile);

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; each chunk is at most 1024
            // bytes.
            while((len = in.read(buf)) > 0){
                out.write(buf, 0, len);
            }
        }catch(FileNotFoundException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }finally{
            try{
                if(in != null)
                    in.close();
                if(out != null)
                    out.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
    }
}
