package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.status.StatusUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PMJSONReceiver extends JSONReceiver2 {
    private static final String TAG = PMJSONReceiver.class.getSimpleName();


    /* FOTA specific functions */
    private boolean isWearableUpgradedByFOTA(String currentConnectedDeviceId) {
        // Returns true only when a stored MAC exists for this device type, the backed-up
        // bnr_deviceinfo.xml yields a non-empty SOFTWARE_VERSION, and that version differs,
        // ignoring case, from the current one. Every other path returns false.
        Log.d(TAG, "isWearableUpgradedByFOTA(" + currentConnectedDeviceId + ")");
        boolean fotaUpgrade = false;
        String deviceModelType = StatusUtils.getDeviceType(currentConnectedDeviceId);
        String recentConnectedBtMacByDeviceType = "";

        if(!TextUtils.isEmpty(deviceModelType)) {
            final SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                    "connectedDevicesByType", Context.MODE_PRIVATE);
            // An empty string here means no MAC was ever stored for this device type, and the
            // check below relies on that default.
            recentConnectedBtMacByDeviceType = sp.getString(deviceModelType, "");
        }

        Log.d(TAG, "isWearableUpgradedByFOTA(), deviceModelType = " + deviceModelType + ", deviceId = "
                + currentConnectedDeviceId + ", recentConnectedBtMacByDeviceType = " + recentConnectedBtMacByDeviceType);

        if("".equals(recentConnectedBtMacByDeviceType)) {
            /* This is the case of first entry of any gear to the device, as no data is available yet
               in Host Manager. */
            Log.d(TAG, "First connection of gear or, internal data of HostManager got cleared.");
        } else {
            String internalPathForDeviceBackup = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getPath()
                    + File.separator + "hmBackup" + File.separator + deviceModelType
                    + File.separator + "shared_prefs"+ File.separator;
            Log.d(TAG, "isWearableUpgradedByFOTA(), Internal Path for deviceType[" + deviceModelType + "] is " + internalPathForDeviceBackup);

            // listFiles() returns null when the folder is missing or is not a directory, and that
            // is handled separately from an empty folder.
            final File shared_pref_file_list[] = new File(internalPathForDeviceBackup).listFiles();
            String previousGearVersion = null;
            String currentGearVersion = null;
            if(shared_pref_file_list != null) {
                int len = shared_pref_file_list.length;

                // Only the first file named bnr_deviceinfo.xml is read. If none is present,
                // previousGearVersion stays null and the result is false.
                for (int i = 0; i < len; i++) {
                    String filename = shared_pref_file_list[i].getName();
                    if("bnr_deviceinfo.xml".equals(filename)) {
                        Log.d(TAG, "isWearableUpgradedByFOTA(), fetching previous Software Version: " + filename);
                        /* Get previous build version */
                        previousGearVersion = getPreviousGearSoftwareVersion(shared_pref_file_list[i]);
                        break;
                    }
                }

                // If the setting is missing, currentGearVersion stays null.
                try {
                    currentGearVersion = Settings.System.getString(HMApplication.getAppContext(), "wmanager_connected_gear_version");
                } catch (android.provider.Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }

                Log.d(TAG, "isWearableUpgradedByFOTA(), previousGearVersion: " + previousGearVersion
                        + ", currentGearVersion: " + currentGearVersion);

                // equalsIgnoreCase(null) is false, so a missing current version with a known
                // previous version counts as an upgrade. For example, "A1" against "a1" is not an
                // upgrade, but "A1" against "A2" is.
                if (!TextUtils.isEmpty(previousGearVersion) && !previousGearVersion.equalsIgnoreCase(currentGearVersion)) {
                    fotaUpgrade = true;
                } else {
                    fotaUpgrade = false;
                }
            } else {
                Log.d(TAG, "isWearableUpgradedByFOTA(), shared prefs backup folder is empty for device[" + deviceModelType + "]");
            }
        }

        return fotaUpgrade;
    }

    /**
     * Returns the text of the first <string> entry under the first <map> element whose name is
     * SOFTWARE_VERSION, ignoring case. Returns null when the file is absent, the entry is not
     * found, or parsing fails.
     */
    private String getPreviousGearSoftwareVersion(File xml_file) {
        Log.d(TAG, "getPreviousGearSoftwareVersion(" + xml_file + ")");
        String softwareVersion = null;

        if (xml_file != null && xml_file.exists()) {
            InputStream is = null;
            try {
                is = new BufferedInputStream(new FileInputStream(xml_file));
                DocumentBuilderFactory docfactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = docfactory.newDocumentBuilder();
                Document doc = docBuilder.parse(is);

                NodeList nodelist = doc.getElementsByTagName("map");
                // Only the first <map> element is searched.
                Element mapElem_string = (Element) nodelist.item(0);

                NodeList nodelist_string = mapElem_string.getElementsByTagName("string");
                int string_entries_count = nodelist_string.getLength();

                Log.d(TAG, "getPreviousGearSoftwareVersion(), String entries count = " + string_entries_count);
                // getElementsByTagName matches descendants at any depth, in document order.
                for (int i = 0; i < string_entries_count; i++) {
                    Element appInfo = (Element) nodelist_string.item(i);
                    if ("SOFTWARE_VERSION".equalsIgnoreCase(appInfo.getAttribute("name"))) {
                        softwareVersion = appInfo.getTextContent();
                        Log.d(TAG, "getPreviousGearSoftwareVersion(), softwareVersion: " + softwareVersion);

                        break;
                    }
                }
            } catch (ParserConfigurationException | DOMException | SAXException | IllegalArgumentException | IOException e) {
                Log.e(TAG, "getPreviousGearSoftwareVersion(), " + e.getMessage());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e(TAG, "getPreviousGearSoftwareVersion(), " + e.getMessage());
                    }
                }
            }
        } else {
            Log.d(TAG, "getPreviousGearSoftwareVersion(), " + ((xml_file == null)?"file is null" : xml_file.getAbsolutePath() + " is invalid input source."));
        }

        return softwareVersion;
    }

    /**
     * Fills the caller's maps from a shared-preferences XML file. Entries are added to the maps
     * and never removed. A later entry with the same name replaces an earlier one. If parsing
     * fails partway, the maps keep whatever was added before the failure.
     */
    private void parseSharedPrefXML(File xml_file, Map<String, String> str_data, Map<String, Integer> int_data, Map<String, Boolean> boolean_data) {
        Log.d(TAG,"parseSharedPrefXML(" + xml_file + ")");

        if (xml_file != null && xml_file.exists()) {
            InputStream is = null;
            try {
                is = new BufferedInputStream(new FileInputStream(xml_file));
                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                Document doc = docBuilder.parse(is);

                NodeList nodelist = doc.getElementsByTagName("map");
                Element mapElem_string = (Element) nodelist.item(0);

                NodeList nodelist_string = mapElem_string.getElementsByTagName("string");
                NodeList nodelist_int = mapElem_string.getElementsByTagName("int");
                NodeList nodelist_boolean = mapElem_string.getElementsByTagName("boolean");

                int string_entries_count = nodelist_string.getLength();
                int int_entries_count = nodelist_int.getLength();
                int boolean_entries_count = nodelist_boolean.getLength();

                Log.d(TAG, "parseSharedPrefXML(), String entries count = " + string_entries_count);
                for (int i = 0; i < string_entries_count; i++) {
                    Element appInfo = (Element) nodelist_string.item(i);
                    String appname = appInfo.getAttribute("name");
                    String stringName = appInfo.getTextContent();
                    Log.d(TAG, "parseSharedPrefXML(), appname: " + appname + ", StringName: " + stringName);
                    /* Backup bookkeeping entries are not copied into the shared preference maps. */
                    if(!appname.equals("last_backup_time") && !appname.equals("backup_was_done")) {
                        str_data.put(appname, stringName);
                    }
                }

                Log.d(TAG, "parseSharedPrefXML(), Integer entries count = " + int_entries_count);
                for (int i = 0; i < int_entries_count; i++) {
                    Element appInfo = (Element) nodelist_int.item(i);
                    String appname = appInfo.getAttribute("name");
                    try {
                        // The integer is read from the value attribute, not from the text content.
                        // A bad number skips only this entry and the loop continues.
                        int value = Integer.parseInt(appInfo.getAttribute("value"));
                        Log.d(TAG, "parseSharedPrefXML(), appname: " + appname + ", value: " + value);
                        if(!appname.equals("last_backup_time") && !appname.equals("backup_was_done")) {
                            int_data.put(appname, value);
                        }
                    } catch (NumberFormatException nfe){
                                nfe.printStackTrace();
                    }
                }

                Log.d(TAG, "parseSharedPrefXML(), Boolean entries count = " + boolean_entries_count);
                for (int i = 0; i < boolean_entries_count; i++) {
                    Element appInfo = (Element) nodelist_boolean.item(i);
                    String appname = appInfo.getAttribute("name");
                    // parseBoolean yields false for anything other than "true" in any case,
                    // including a missing attribute.
                    boolean value = Boolean.parseBoolean(appInfo.getAttribute("value"));
                    Log.d(TAG, "parseSharedPrefXML(), appname: " + appname + ", value: "+value);
                    // The same backup bookkeeping names are excluded from every type.
                    if(!appname.equals("last_backup_time") && !appname.equals("backup_was_done")) {
                        boolean_data.put(appname, value);
                    }
                }
            } catch (ParserConfigurationException | DOMException | SAXException | IllegalArgumentException | IOException e) {
                Log.e(TAG, "parseSharedPrefXML(), " + e.getMessage());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e(TAG, "parseSharedPrefXML(), " + e.getMessage());
                    }
                }
            }
        } else {
            Log.d(TAG, "parseSharedPrefXML(), " + ((xml_file == null)?"file is null" : xml_file.getAbsolutePath() + " is invalid input source."));
        }
    }

    /**
     * Adds the given entries to the named preferences without clearing existing keys. The maps are
     * written in order: strings, then ints, then booleans. If a key appears in more than one map,
     * the value put last is the one kept.
     */
    private void saveSharedPreference(String prefName, Map<String, String> str_data, Map<String, Integer> int_data, Map<String, Boolean> boolean_data) {
        Log.d(TAG, "saveSharedPreference(" + prefName + ")");
        final SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();

        for (Map.Entry<String, String> entry : str_data.entrySet()) {
            spe.putString(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, Integer> entry : int_data.entrySet()) {
            spe.putInt(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, Boolean> entry : boolean_data.entrySet()) {
            spe.putBoolean(entry.getKey(), entry.getValue());
        }
        // apply() commits to memory at once and writes to disk asynchronously, so a read right
        // after this sees the new values.
        spe.apply();
    }

    /**
     * Returns true when the hmBackup subdirectory with the newest lastModified time has the same
     * name as deviceType, ignoring case. For example, with S at 1000 ms and T at 2000 ms, only "t"
     * or "T" matches.
     */
    private boolean isPreviousGearConsecutiveConnection(final String deviceType) {
        Log.d(TAG, "isPreviousGearConsecutiveConnection(" + deviceType + ")");
        String modelName = "";
        String tempModelName;
        long tempLastModifiedTime;
        long milli_secs_max = 0;
        String internalPathForDeviceBackup = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getPath()
                + File.separator + "hmBackup";

        final File model_names[] = new File(internalPathForDeviceBackup).listFiles();
        if(model_names != null) {
            int len = model_names.length;

            // A strict greater-than keeps the first of several equal times. listFiles() order is
            // unspecified, so ties are decided arbitrarily. A time of 0 is never picked.
            for(int i = 0; i < len; i++) {
                if(model_names[i].isDirectory()) {
                    tempModelName = model_names[i].getName();
                    tempLastModifiedTime = model_names[i].lastModified();

                    Log.d(TAG, "isPreviousGearConsecutiveConnection(), For model name = " + tempModelName + ", Modified time (in milli seconds) = "+ tempLastModifiedTime);

                    if(tempLastModifiedTime > milli_secs_max) {
                        milli_secs_max = tempLastModifiedTime;
                        modelName = tempModelName;
                    }
                }
            }
        } else {
            Log.d(TAG, "isPreviousGearConsecutiveConnection(), no backup directory found.");
        }

        // When no directory was picked, modelName stays empty, so a non-empty deviceType never
        // matches.
        return modelName.equalsIgnoreCase(deviceType);
    }
}
