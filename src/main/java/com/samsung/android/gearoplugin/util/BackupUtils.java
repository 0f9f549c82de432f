/*
 * Turns backup data from the wearable into what the backup screens show. JSON arrays become
 * BackupItem or DeviceItem lists, byte counts become size labels, and app names from the wearable
 * are lowercased and looked up in a static table of title, subtext, priority and icon resources.
 * initializeResourceIDs builds that table, and each lookup method builds it first if it is still
 * null, so the table reflects the device and region at that moment. Storage checks read, through
 * reflection, the bytes left before the low-storage point. Two helpers set a ListView's height to
 * the summed height of its rows.
 */
package com.samsung.android.gearoplugin.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.backuprestore.BackupItem;
import com.samsung.android.gearoplugin.activity.backuprestore.DeviceItem;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupUtils {

    public static final int STATE_CHECK_STATE_CHANGED = 1111;

    private static final String TAG = "BackupUtils";
    public static final int BYTES_PER_KB = 1024;
    public static final int BYTES_PER_MB = 1024 * 1024;
    /**
     * Maps lowercased app names to their display resources and stays null until
     * initializeResourceIDs runs; every lookup method below runs that first when it finds null.
     * Several keys are aliases that share one set of values.
     */
    public static HashMap<String, BNR_APP_DISPLAY> BNR_APP_DETAILS_IDS = null;
    /**
     * Set only by initializeResourceIDs, where it picks the Japan-specific health subtext.
     */
    private static boolean isJapanModel = false;

    /**
     * Parses a JSON array of backup items and sorts them by display priority.
     *
     * @param jsonStringToParse json string representation of List&lt;BackupItem&gt;
     * @return the parsed and sorted List of BackupItem
     */
    public static List<BackupItem> getBackupItemsFromJSON(String jsonStringToParse) {
        List<BackupItem> listBackup = new ArrayList<BackupItem>();
        // A JSONException, from a bad string or a bad element, ends parsing but keeps the items
        // read before it, so malformed input yields a partial or empty list rather than an error.
        try {
            JSONArray backupItemJson = new JSONArray(jsonStringToParse);
            for (int i = 0; i < backupItemJson.length(); i++) {
                BackupItem bckupItem = BackupItem.getBackupItem(
                        (JSONObject) backupItemJson.get(i));
                listBackup.add(bckupItem);
                Log.d(TAG, "BackupItem = " + bckupItem.converToJSON());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The list is sorted even when parsing stopped early; BNR_DISPLAY_COMPARATOR decides the
        // order.
        Collections.sort(listBackup, new BNR_DISPLAY_COMPARATOR());
        return listBackup;
    }

    /**
     * Builds one DeviceItem per object in the JSON array, in array order; unlike the backup item
     * parser it does not sort, and a JSONException returns whatever was built before it.
     */
    public static List<DeviceItem> getBackupDeviceListFromJSON(String metaData) {
        List<DeviceItem> bckupDeviceList = new ArrayList<DeviceItem>();
        try {
            JSONArray backupItemJson = new JSONArray(metaData);
            for (int i = 0; i < backupItemJson.length(); i++) {
                DeviceItem bckupItem = new DeviceItem((JSONObject) backupItemJson.get(i));
                bckupDeviceList.add(bckupItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bckupDeviceList;
    }

    /**
     * Formats a byte count with up to two decimals in the largest unit that fits, using the
     * default locale's separator: 1536 gives 1.5 KB, 1048576 gives 1 MB because trailing zeros are
     * dropped, and 1023 stays 1023 B.
     */
    public static String getBacupSizeString(long sizeInBytes) {
        String backupSizeString;

        DecimalFormat size = new DecimalFormat("#.##");

        // Units are checked from largest down, so a value of a megabyte or more is never shown in
        // KB.
        if (sizeInBytes >= BYTES_PER_MB) {
            // in MB
            backupSizeString = size.format(sizeInBytes / (BYTES_PER_MB * 1.0));
            backupSizeString = backupSizeString + " MB";
        } else if (sizeInBytes >= BYTES_PER_KB) {
            // in KB
            backupSizeString = size.format(sizeInBytes / (BYTES_PER_KB * 1.0));
            backupSizeString = backupSizeString + " KB";
        } else {
            // Bytes are printed as the raw integer, without the decimal format.
            backupSizeString = sizeInBytes + " B";
        }

        return backupSizeString;
    }

    /**
     * Uses the same thresholds as getBacupSizeString, but the format is pinned to Locale.US, so
     * the separator is always a dot: 1572864 bytes gives 1.5 MB whatever the device language.
     */
    public static String getBackupSizeStringWithLocale(long sizeInBytes) {
        String backupSizeString;
        Log.d(TAG, "sizeInBytes = " + sizeInBytes);
        NumberFormat pNumberFormat = NumberFormat.getNumberInstance(Locale.US);
        // The cast relies on getNumberInstance returning a DecimalFormat; applyPattern then
        // replaces the pattern and keeps the US symbols.
        DecimalFormat size = (DecimalFormat) pNumberFormat;
        size.applyPattern("#.##");

        if (sizeInBytes >= BYTES_PER_MB) {
            // in MB
            backupSizeString = size.format(sizeInBytes / (BYTES_PER_MB * 1.0));
            Log.d(TAG, "backupSizeString MB = " + backupSizeString);
            backupSizeString = backupSizeString + " MB";
        } else if (sizeInBytes >= BYTES_PER_KB) {
            // in KB
            backupSizeString = size.format(sizeInBytes / (BYTES_PER_KB * 1.0));
            Log.d(TAG, "backupSizeString KB = " + backupSizeString);
            backupSizeString = backupSizeString + " KB";
        } else {
            backupSizeString = sizeInBytes + " B";
        }

        return backupSizeString;
    }

    /**
     * Compares the bytes left before the low-storage point with the request, and the margin must
     * be strictly positive: 500 MB available against a 500 MB request returns false.
     */
    public static boolean hasEnoughStorage(Context context, long requiredBytes) {
        // Without a context the storage cannot be queried, so the check reports enough space.
        if (context == null) {
            return true;
        }
        long storageBytes = getStorageBytesUntilLow(context);
        String dbgMsg = "hasEnoughStorage() requiredStorage:" + requiredBytes + " availableStorage:"
                + storageBytes;
        Log.d(TAG, dbgMsg);
        return storageBytes - requiredBytes > 0;
    }

    /**
     * return the remained storage size after the StorageLowIntent is launched. if the function
     * doesn't work well, return default value 500MB
     */
    public static long getStorageBytesUntilLow(Context context) {
        Log.d(TAG, "getStorageBytesUntilLow()");
        StorageManager storageManager = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
        // The query is about the internal data partition.
        File path = Environment.getDataDirectory();
        // 500 * 1048576 = 524288000 bytes, still within int range.
        long defaultBytes = BYTES_PER_MB * 500;  // default is 500MB
        try {
            // The method is looked up by reflection at run time; if it is missing, inaccessible or
            // throws, the catch below returns the default.
            Method getStorageBytesUntilLow
                    = StorageManager.class.getMethod("getStorageBytesUntilLow",
                    File.class);
            Long ret = (Long) getStorageBytesUntilLow.invoke(storageManager, path);

            // A null result also maps to the default.
            if (ret == null) {
                return defaultBytes;
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultBytes;
    }

    /**
     * Rebuilds the table from scratch on each call, reading the current device's voice call
     * support and the Japan model flag; the lookups only call it while the table is null.
     */
    public static void initializeResourceIDs() {
        // A device without the voicecall feature is treated as Bluetooth-only.
        boolean isBtOnly = !Utilities.isSupportFeatureWearable(HostManagerUtils.getCurrentDeviceID(
                HostManagerApplication.getAppContext()), "voicecall");
        Log.d(TAG, "initializeResourceIDs isBtDevice : " + isBtOnly);
        BNR_APP_DETAILS_IDS = new HashMap<>();
        isJapanModel = HostManagerUtils.isJapanModel(HostManagerApplication.getAppContext());

        if (isBtOnly) {
            //Display Call settings instead of Phone
            BNR_APP_DETAILS_IDS.put("phone", new BNR_APP_DISPLAY(R.string.app_name_phone, R.string.app_detail_call_settings, 1,
                    R.drawable.gm_br_ic_phone));
            //Display Msg settings instead of Messages
            BNR_APP_DETAILS_IDS.put("messages", new BNR_APP_DISPLAY(R.string.app_name_messages, R.string.app_detail_msg_settings, 2,
                    R.drawable.gm_br_ic_messages));
        } else {
            BNR_APP_DETAILS_IDS.put("phone", new BNR_APP_DISPLAY(R.string.app_name_phone, R.string.app_details_phone, 1,
                    R.drawable.gm_br_ic_phone));
            BNR_APP_DETAILS_IDS.put("messages", new BNR_APP_DISPLAY(R.string.app_name_messages, R.string.app_detail_messages, 2,
                    R.drawable.gm_br_ic_messages));
        }
        // Both health keys share this subtext, which becomes the Japan string when the model check
        // passes.
        int strId = R.string.app_detail_shealth;
        if (isJapanModel) {
            Log.d(TAG, "initializeResourceIDs() japan model");
            strId = R.string.app_detail_shealth_jp;
        }
        BNR_APP_DETAILS_IDS.put("contacts", new BNR_APP_DISPLAY(R.string.app_name_contacts, R.string.app_detail_contacts, 3,
                R.drawable.gm_br_ic_contacts));
        BNR_APP_DETAILS_IDS.put("settings", new BNR_APP_DISPLAY(R.string.app_name_settings, R.string.app_detail_settings, 4,
                R.drawable.gm_br_ic_settings));
        BNR_APP_DETAILS_IDS.put("watch faces", new BNR_APP_DISPLAY(R.string.app_name_watchfaces, R.string.app_detail_watchfaces, 5,
                R.drawable.gm_br_ic_watch_faces));
        // Shares priority 5 with watch faces.
        BNR_APP_DETAILS_IDS.put("apps and watch faces", new BNR_APP_DISPLAY(R.string.app_and_watch_faces, R.string.app_and_watch_faces_detail_settings, 5,
                R.drawable.gm_br_ic_watch_faces));
        BNR_APP_DETAILS_IDS.put("widgets", new BNR_APP_DISPLAY(R.string.app_name_widgets, R.string.app_detail_widgets, 6,
                R.drawable.gm_br_ic_widget));
        // These three keys are aliases for one entry; lookups match only exact lowercased text, so
        // each accepted spelling needs its own key.
        BNR_APP_DETAILS_IDS.put("quicksettings", new BNR_APP_DISPLAY(R.string.app_name_quick_settings, R.string.app_detail_quick_settings, 7,
                R.drawable.gm_br_ic_quick_settings));
        BNR_APP_DETAILS_IDS.put("quick settings", new BNR_APP_DISPLAY(R.string.app_name_quick_settings, R.string.app_detail_quick_settings, 7,
                R.drawable.gm_br_ic_quick_settings));
        BNR_APP_DETAILS_IDS.put("moment bar", new BNR_APP_DISPLAY(R.string.app_name_quick_settings, R.string.app_detail_quick_settings, 7,
                R.drawable.gm_br_ic_quick_settings));
        BNR_APP_DETAILS_IDS.put("apps", new BNR_APP_DISPLAY(R.string.app_name_apps, R.string.app_detail_apps, 8,
                R.drawable.gm_br_ic_apps));
        BNR_APP_DETAILS_IDS.put("alarm", new BNR_APP_DISPLAY(R.string.app_name_alarm, R.string.app_detail_alarm, 9,
                R.drawable.gm_br_ic_alarm));
        BNR_APP_DETAILS_IDS.put("worldclock", new BNR_APP_DISPLAY(R.string.app_name_world_clock, R.string.app_detail_world_clock, 10,
                R.drawable.gm_br_ic_world_clock));
        BNR_APP_DETAILS_IDS.put("world clock", new BNR_APP_DISPLAY(R.string.app_name_world_clock, R.string.app_detail_world_clock, 10,
                R.drawable.gm_br_ic_world_clock));
        BNR_APP_DETAILS_IDS.put("weather", new BNR_APP_DISPLAY(R.string.app_name_weather, R.string.app_detail_weather, 11,
                R.drawable.gm_setting_ic_backup_wear));
        BNR_APP_DETAILS_IDS.put("reminder", new BNR_APP_DISPLAY(R.string.app_name_reminder, R.string.app_detail_reminder, 12,
                R.drawable.gm_br_ic_reminder));
        BNR_APP_DETAILS_IDS.put("samsunghealth", new BNR_APP_DISPLAY(R.string.app_name_shealth, strId, 13,
                R.drawable.gm_br_ic_samsung_health));
        BNR_APP_DETAILS_IDS.put("samsung health", new BNR_APP_DISPLAY(R.string.app_name_shealth, strId, 13,
                R.drawable.gm_br_ic_samsung_health));
        BNR_APP_DETAILS_IDS.put("alti-barometer", new BNR_APP_DISPLAY(R.string.app_name_alti_barometer, R.string.app_detail_alti_barometer, 14,
                R.drawable.gm_br_ic_alti_barometer));
        // A subtext of -1 means none, and getDisplaySubTextForApp turns it into an empty string;
        // priority 1 equals phone's.
        BNR_APP_DETAILS_IDS.put("settings, apps, and watch faces", new BNR_APP_DISPLAY(R.string.settings_app_and_watch_faces, -1, 1,
                R.drawable.gm_setting_ic_backup_wear));
    }

    /**
     * get resource id based on string names received from gear
     *
     * @param mContext - context
     * @param textFromGear - string name (not case-sensitive)
     * @return - localized string
     */
    public static String getDisplayString(Context mContext, String textFromGear) {
        // The name must not be null; lowercasing makes the match case-insensitive against the
        // lowercase keys.
        String tempStringToSearch = textFromGear.toLowerCase();
        Log.d(TAG, "getDisplayString Translated string for " + tempStringToSearch);

        if (BNR_APP_DETAILS_IDS == null) {
            initializeResourceIDs();
        }
        Log.d(TAG, "BNR_APP_DETAILS_IDS : " + BNR_APP_DETAILS_IDS);

        if (BNR_APP_DETAILS_IDS != null && BNR_APP_DETAILS_IDS.containsKey(tempStringToSearch)) {
            Log.d(TAG, "Translated string for " + tempStringToSearch);
            textFromGear = mContext.getResources().getString(BNR_APP_DETAILS_IDS.get(tempStringToSearch).mTitleID);
        } else {
            Log.d(TAG, "Will Return default Text");
        }
        // Unknown names come back unchanged in their original case, so "Gallery" stays "Gallery".
        return textFromGear;
    }

    /**
     * Returns the localized detail text for a known app, an empty string when its entry has no
     * subtext (-1), and the caller's sizeText unchanged for unknown names.
     */
    public static String getDisplaySubTextForApp(Context context, String appNameFromGear, String sizeText) {
        String tempStringToSearch = appNameFromGear.toLowerCase();
        if (BNR_APP_DETAILS_IDS == null) {
            initializeResourceIDs();
        }
        Log.d(TAG, "BNR_APP_DETAILS_IDS : " + BNR_APP_DETAILS_IDS);

        if (BNR_APP_DETAILS_IDS != null && BNR_APP_DETAILS_IDS.containsKey(tempStringToSearch)) {
            Log.d(TAG, "Translated string for " + tempStringToSearch);
            if (BNR_APP_DETAILS_IDS.get(tempStringToSearch).mSubTextID == -1) {
                sizeText = "";
            } else {
                sizeText = context.getResources().getString(BNR_APP_DETAILS_IDS.get(tempStringToSearch).mSubTextID);
            }
        } else {
            Log.d(TAG, "Will Return size Text");
        }
        return sizeText;
    }

    /**
     * Reads the ordering number from the table; unknown names get -1, which is lower than every
     * priority in it (1 to 14).
     */
    public static int getBackupItemDispPriority(String appNameFromGear) {
        String tempStringToSearch = appNameFromGear.toLowerCase();
        if (BNR_APP_DETAILS_IDS == null) {
            initializeResourceIDs();
        }
        Log.d(TAG, "BNR_APP_DETAILS_IDS : " + BNR_APP_DETAILS_IDS);
        int mDisplayPriority = -1;
        if (BNR_APP_DETAILS_IDS != null && BNR_APP_DETAILS_IDS.containsKey(tempStringToSearch)) {
            Log.d(TAG, "Translated string for " + tempStringToSearch);
            mDisplayPriority = BNR_APP_DETAILS_IDS.get(tempStringToSearch).mDisplayPriority;
        } else {
            Log.d(TAG, "Will Return -1");
        }
        return mDisplayPriority;
    }

    /**
     * get Icons based on string names received from gear
     *
     * @param mContext - context
     * @param textFromGear - string name (not case-sensitive)
     * @return - drawable resource id of the icon
     */
    public static int getItemIcon(Context mContext, String textFromGear) {
        String tempStringToSearch = textFromGear.toLowerCase();
        Log.d(TAG, "getItemIcon Translated string for " + tempStringToSearch);

        if (BNR_APP_DETAILS_IDS == null) {
            initializeResourceIDs();
        }
        Log.d(TAG, "getItemIcon BNR_APP_DETAILS_IDS : " + BNR_APP_DETAILS_IDS);

        int mIconID;
        if (BNR_APP_DETAILS_IDS != null && BNR_APP_DETAILS_IDS.containsKey(tempStringToSearch)) {
            Log.d(TAG, "Translated string for " + tempStringToSearch);
            mIconID = BNR_APP_DETAILS_IDS.get(tempStringToSearch).mIconID;
        } else {
            Log.d(TAG, "Will Return default Text");
            // Unknown names get the generic backup icon, the same one weather uses.
            mIconID = R.drawable.gm_setting_ic_backup_wear;
        }
        return mIconID;
    }

    /**
     * Sets the ListView's height to the sum of all rows' measured heights plus one divider between
     * each pair: three 100 px rows with 2 px dividers give 300 + 2 * 2 = 304, and an empty adapter
     * gives 0.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        Log.d(TAG, "listAdapter=" + listAdapter);
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // Mode UNSPECIFIED lets rows take their natural width, with the list's width only as a
        // hint.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row is passed back as the convert view, so a recycling adapter may
            // return the same object each time; only its height is kept.
            listItem = listAdapter.getView(i, listItem, listView);
            ViewGroup group = (ViewGroup) listItem;
            // Only the first row gets layout params with WRAP_CONTENT height; later rows keep
            // whatever params the adapter gave them.
            if (i == 0) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            int hight = listItem.getMeasuredHeight();
            Log.d(TAG, "at " + i + " hight=" + hight);
            totalHeight += hight;
        }

        // The list must already have layout params, since they are edited and set back to request
        // a new layout.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        Log.d(TAG, "hight=" + params.height);
        listView.setLayoutParams(params);
    }

    /**
     * Gives the same total as setListViewHeightBasedOnChildren, but each row, which must be a
     * ViewGroup, is measured by getMeasuredHeight, so wrapped text lines add height.
     */
    public static void setListViewHeightBasedOnChildren1(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        Log.d(TAG, "listAdapter=" + listAdapter);
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            listItem = listAdapter.getView(i, listItem, listView);
            int hight = getMeasuredHeight((ViewGroup) listItem);
            Log.d(TAG, "at " + i + " hight=" + hight);
            totalHeight += hight;
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        Log.d(TAG, "hight=" + params.height);
        listView.setLayoutParams(params);
    }

    /**
     * Measures the row with no constraints, then for each TextView inside adds one line height per
     * line beyond the first: a 3-line TextView with 40 px lines adds 80. Each TextView must
     * already have a text Layout from an earlier layout pass, since the line count is read from
     * it.
     */
    private static int getMeasuredHeight(ViewGroup layout) {
        // set unspecified
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = layout.getMeasuredHeight();
        // consider the text line feed
        List<TextView> allTextViews = findAllTextView(layout);
        for (TextView textView : allTextViews) {
            Log.d(TAG, "for" + textView.getText() + " lines are " + textView.getLayout().getLineCount());
            height += (textView.getLayout().getLineCount() - 1) * textView.getLineHeight();
        }
        return height;
    }

    /**
     * Collects TextViews depth first in child order; a TextView is added as found, any other
     * ViewGroup is searched recursively, and plain Views that are neither are skipped.
     */
    private static List<TextView> findAllTextView(ViewGroup layout) {
        List<TextView> allTextViews = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView) {
                allTextViews.add((TextView) child);
            } else if (child instanceof ViewGroup) {
                for (TextView tv : findAllTextView((ViewGroup) child)) {
                    allTextViews.add(tv);
                }
            }
        }
        return allTextViews;
    }
}
