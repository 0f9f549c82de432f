/*
 * Keeps one watch's setup lists in memory and on disk. setDeviceSetupFromXML, reached through
 * manageSetupInfo, DeviceSetup.setSetupDataFromFile or startRestoreAppSettings, parses an XML file
 * of the device folder into its list; the setChanged methods replace a list and write it back
 * through the save methods. The folder comes from getDataFullPath, which is worked out again on
 * every call from the device type. The idle face, font and keyboard and the synced settings live
 * in a per-device preference file, and loadSettings copies the settings into mSettingsSetup. The
 * getters return the live lists, so changes callers make to them are written by the next save.
 */
package com.samsung.android.hostmanager.setup;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.AppsOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.FontsSetup;
import com.samsung.android.hostmanager.aidl.HideAppsSetup;
import com.samsung.android.hostmanager.aidl.IMESetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.MyWidgetsSetup;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.aidl.TTSSetup;
import com.samsung.android.hostmanager.aidl.WidgetOrderList;
import com.samsung.android.hostmanager.manager.ISetupManager;
import com.samsung.android.hostmanager.message.MsgUtil;
import com.samsung.android.hostmanager.message.modules.Watchfaces;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.ClockUtils;
import com.samsung.android.hostmanager.utils.FileUtils;
import com.samsung.android.hostmanager.utils.Log;
import com.samsung.android.hostmanager.utils.WidgetUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * The setup data of one wearable: the lists the watch sends (watch faces, apps, widgets, fonts,
 * TTS engines, keyboards and their orders) kept as XML files in the device data folder
 * (files/&lt;device type&gt;/, see getDataFullPath), the parsed lists in memory, the idle
 * (current) watch face, font and keyboard, and the synced settings.
 *
 * Setup items (manageSetupInfo / setDeviceSetupFromXML): 1 watch faces with the idle face,
 * 2 apps, 3 hidden apps, 4 settings, 5 watch face settings files, 6 watch faces (idle face kept
 * as the watch set it), 7 apps order, 8 fonts, 9 keyboards (IMEJSONReceiver after a keyboard
 * change), 10 TTS engines, 11 watch face order, 12 widgets, 13 widget order, 17 recent apps order.
 */
public class SetupManager implements ISetupManager {
    private static final String TAG = "SetupManager";

    /**
     * These file names double as keys of FILE_ITEMS, which ties each file to the setup item that
     * parses it.
     */
    public static final String CLOCK_LIST = "clocklist.xml";
    public static final String CLOCK_ORDER_LIST = "clocklist_order.xml";
    public static final String WAPP_LIST = "wapplist.xml";
    public static final String APPS_ORDER = "apps_order.xml";
    public static final String APPS_ORDER_RECENT = "apps_order_recent.xml";
    public static final String WIDGET_LIST = "widgetlist.xml";
    public static final String WIDGET_ORDER_LIST = "widgetlist_order.xml";
    public static final String FONT_LIST = "fontlist.xml";
    public static final String TTS_LIST = "ttslist.xml";
    public static final String IME_LIST = "imelist.xml";
    /** Settings files of watch faces created on the watch are kept apart in this sub folder. */
    public static final String CREATE_CLOCK_SETTINGS_FOLDER = "create_clock_settings";
    /**
     * The preference file name is this prefix plus the device id, so each watch keeps its own idle
     * choices and settings.
     */
    private static final String PREF_PREFIX = "setup_";
    private static final String KEY_IDLE_CLOCK = "idle_clock";
    private static final String KEY_IDLE_FONT = "idle_font";
    private static final String KEY_IDLE_IME = "idle_ime";
    /**
     * Settings are stored under this prefix plus the lowercased tag name, e.g.
     * saveSetting("SmartRelay", "true") writes setting_smartrelay, the key loadSettings reads.
     */
    private static final String KEY_SETTING_PREFIX = "setting_";

    /**
     * Names the preference file and is the key for the device type lookup in getDataFullPath.
     */
    protected final String mDeviceID;
    /**
     * Used as the folder name only when StatusUtils has no type for the device id.
     */
    private String mDeviceType = null;
    private DeviceSetup mDeviceSetup = new DeviceSetup();

    private ArrayList<ClocksSetup> mClocksSetupList = new ArrayList<>();
    private ArrayList<ClocksOrderSetup> mClocksOrderSetupList = new ArrayList<>();
    private ArrayList<MyAppsSetup> mMyAppsSetupList = new ArrayList<>();
    private ArrayList<AppsOrderSetup> mAppsOrderSetupList = new ArrayList<>();
    /**
     * The order file that saveAppsOrderXML writes. Loading item 17 switches it to the recent order
     * file, and loading item 7 or calling setChangedAppsOrderSetup switches it back, so a save
     * right after loading 17 rewrites apps_order_recent.xml.
     */
    private String mAppsOrderFile = APPS_ORDER;
    private ArrayList<MyWidgetsSetup> mMyWidgetsSetupList = new ArrayList<>();
    private ArrayList<WidgetOrderList> mWidgetOrderList = new ArrayList<>();
    private ArrayList<FontsSetup> mFontsSetupList = new ArrayList<>();
    private ArrayList<TTSSetup> mTTSSetupList = new ArrayList<>();
    private ArrayList<IMESetup> mIMESetupList = new ArrayList<>();
    /**
     * Final and filled in place by loadSettings, so a reference obtained earlier sees later loads.
     */
    private final SettingsSetup mSettingsSetup = new SettingsSetup();

    /**
     * The files the watch last sent, by name. setSetupDataFromFile reloads the list a file holds.
     */
    public class DeviceSetup {
        public boolean setSetupDataFromFile(String fileName) {
            // e.g. fontlist.xml maps to 8 and reloads the font list; clocklist.xml maps to 6, so
            // the idle face is not moved to the front as it would be for item 1.
            Integer item = FILE_ITEMS.get(fileName);
            if (item == null) {
                Log.w(TAG, "setSetupDataFromFile() unknown file " + fileName);
                // Files not in the map, such as watch face setting files, are not parsed, and the
                // call gives false.
                return false;
            }
            setDeviceSetupFromXML(item);
            return true;
        }
    }

    private static final Map<String, Integer> FILE_ITEMS = new HashMap<>();

    static {
        FILE_ITEMS.put(CLOCK_LIST, 6);
        FILE_ITEMS.put(WAPP_LIST, 2);
        FILE_ITEMS.put(APPS_ORDER, 7);
        FILE_ITEMS.put(FONT_LIST, 8);
        FILE_ITEMS.put(TTS_LIST, 10);
        FILE_ITEMS.put(IME_LIST, 9);
        FILE_ITEMS.put(CLOCK_ORDER_LIST, 11);
        FILE_ITEMS.put(WIDGET_LIST, 12);
        FILE_ITEMS.put(WIDGET_ORDER_LIST, 13);
        FILE_ITEMS.put(APPS_ORDER_RECENT, 17);
    }

    /**
     * Nothing is read here; every list stays empty until setDeviceSetupFromXML or a setChanged
     * method fills it.
     */
    public SetupManager(String deviceID) {
        mDeviceID = deviceID;
    }

    private Context context() {
        // Both the data folder and the preference file come from this context.
        return FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext());
    }

    private SharedPreferences prefs() {
        return context().getSharedPreferences(PREF_PREFIX + mDeviceID, Context.MODE_PRIVATE);
    }

    public void setDeviceType(String deviceType) {
        Log.d(TAG, "setDeviceType() " + deviceType);
        mDeviceType = deviceType;
    }

    /** files/&lt;device type&gt;/ with a trailing separator; the folder is created when missing. */
    public String getDataFullPath() {
        // The type is looked up on every call, so the folder follows StatusUtils once it knows the
        // device type.
        String type = StatusUtils.getDeviceType(mDeviceID);
        if (TextUtils.isEmpty(type)) {
            type = mDeviceType;
        }
        // e.g. a type of watch gives the files folder path followed by /watch/, and callers append
        // file names to it directly.
        String path = context().getFilesDir().getAbsolutePath() + File.separator + type + File.separator;
        File dir = new File(path);
        // A failed mkdirs is only logged; the path is still returned, and later reads or writes
        // there fail on their own.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "getDataFullPath() cannot create " + path);
        }
        return path;
    }

    public DeviceSetup getDeviceSetup() {
        return mDeviceSetup;
    }

    // ---- files ----

    public boolean isFileExists(String fileName) {
        // A null name gives false without touching the disk.
        return fileName != null && new File(getDataFullPath() + fileName).exists();
    }

    /** The name must stay inside the folder (no absolute path, no ".."). */
    private static File fileIn(String folder, String name) throws IOException {
        File base = new File(folder).getCanonicalFile();
        File file = new File(folder, name).getCanonicalFile();
        // Both paths are canonical, so ../x or an absolute name resolves elsewhere and is refused,
        // while sub/a.xml passes; the name . resolves to the folder itself and is refused too,
        // because the trailing separator is required.
        if (!file.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("outside of the data folder: " + name);
        }
        return file;
    }

    private boolean writeFile(String folder, String name, byte[] data) {
        if (name == null || data == null) {
            return false;
        }
        try {
            File file = fileIn(folder, name);
            File parent = file.getParentFile();
            // Creates any sub folders the name brings, e.g. the create_clock_settings folder on
            // its first write.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // The stream is closed by try-with-resources; any IOException, including a refused
            // name, ends in false.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "writeFile() " + name + " : " + e);
            return false;
        }
    }

    public boolean writeFileToDeviceDataFolder(String fileName, byte[] data) {
        return writeFile(getDataFullPath(), fileName, data);
    }

    public boolean writeFileToDeviceDataFolder(String fileName, String data) {
        // Text is stored as UTF-8 bytes; a null string writes nothing and returns false.
        return data != null && writeFile(getDataFullPath(), fileName, data.getBytes(StandardCharsets.UTF_8));
    }

    public boolean writeFileToCreateClockSettingsXmlFolder(String fileName, String data) {
        return data != null && writeFile(getDataFullPath() + CREATE_CLOCK_SETTINGS_FOLDER + File.separator,
                fileName, data.getBytes(StandardCharsets.UTF_8));
    }

    /** The setting file a watch app or face brought, as text; null when missing. */
    public String getAppSettingString(String settingFileName) {
        // Reads through getImageByteArray, so the same folder check applies and a missing file
        // gives null.
        byte[] bytes = getImageByteArray(settingFileName);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** Writes the result file of an app or face setting screen next to its setting file. */
    public void pushResultFileToHM(String settingFileName, String data) {
        if (settingFileName == null) {
            return;
        }
        // e.g. face_set.xml becomes face_set_result.xml, and a name without .xml such as face_set
        // also becomes face_set_result.xml.
        String resultName = settingFileName.endsWith(".xml")
                ? settingFileName.substring(0, settingFileName.length() - 4) + "_result.xml"
                : settingFileName + "_result.xml";
        // writeFile only logs a failure; the caller gets no result.
        writeFileToDeviceDataFolder(resultName, data);
    }

    public byte[] getImageByteArray(String fileName) {
        if (fileName == null) {
            return null;
        }
        try {
            File file = fileIn(getDataFullPath(), fileName);
            // A refused name or a read failure is logged and gives null, the same as a missing
            // file.
            return file.exists() ? FileUtils.getBytesFromFile(file) : null;
        } catch (IOException e) {
            Log.e(TAG, "getImageByteArray() " + e);
            return null;
        }
    }

    /** The names of the files in the device data folder. */
    public String[] getAppsData() {
        return FileUtils.getFileNameList(getDataFullPath());
    }

    // ---- setup items ----

    /** Reloads the setup item from its file (see the class comment for the numbers). */
    public void manageSetupInfo(int item) {
        Log.d(TAG, "manageSetupInfo() " + item);
        if (item == 1) {
            // Item 1 reads the same file as item 6 and then puts the idle face stored by
            // changeIdleClock first in the face list and in the in-memory order list; neither file
            // is rewritten here.
            setDeviceSetupFromXML(6);
            String idle = prefs().getString(KEY_IDLE_CLOCK, null);
            if (idle != null) {
                moveClockToFront(idle);
            }
        } else {
            setDeviceSetupFromXML(item);
        }
    }

    /** Loads one setup item from its XML file; a missing file leaves an empty list. */
    public void setDeviceSetupFromXML(int item) {
        if (mDeviceSetup == null) {
            mDeviceSetup = new DeviceSetup();
        }
        // The folder is resolved once, and each case appends its own file name.
        String path = getDataFullPath();
        try {
            switch (item) {
                case 1:
                case 6:
                    mClocksSetupList = ClockUtils.readClockListXML(path + CLOCK_LIST);
                    break;
                case 2:
                case 3:
                    // Apps and hidden apps share wapplist.xml; the hidden state is one of each
                    // item's fields.
                    mMyAppsSetupList = readMyApps(path + WAPP_LIST);
                    break;
                case 4:
                    // Settings are read from the preferences, not from an XML file.
                    loadSettings();
                    break;
                case 5:
                    // No file is parsed for watch face setting files; they are read one at a time
                    // through getAppSettingString.
                    break;
                case 7:
                case 17:
                    // Items 7 and 17 share one list: whichever was loaded last fills
                    // mAppsOrderSetupList and decides where the next save goes.
                    String orderFile = item == 7 ? APPS_ORDER : APPS_ORDER_RECENT;
                    mAppsOrderSetupList = readAppsOrder(path + orderFile);
                    mAppsOrderFile = orderFile;
                    break;
                case 8:
                    mFontsSetupList = readFonts(path + FONT_LIST);
                    break;
                case 9:
                    mIMESetupList = readIME(path + IME_LIST);
                    break;
                case 10:
                    mTTSSetupList = readTTS(path + TTS_LIST);
                    break;
                case 11:
                    mClocksOrderSetupList = readClockOrder(path + CLOCK_ORDER_LIST);
                    break;
                case 12:
                    mMyWidgetsSetupList = readWidgets(path + WIDGET_LIST);
                    break;
                case 13:
                    mWidgetOrderList = readWidgetOrder(path + WIDGET_ORDER_LIST);
                    break;
                default:
                    Log.w(TAG, "setDeviceSetupFromXML() unknown item " + item);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "setDeviceSetupFromXML(" + item + ") " + e);
        }
    }

    // ---- XML ----

    private static List<Element> items(String fullPath, String tag) throws Exception {
        List<Element> list = new ArrayList<>();
        File file = new File(fullPath);
        // A missing file gives an empty list, not an error, so reloading an item whose file is
        // absent empties that list.
        if (!file.exists()) {
            return list;
        }
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        // Matches are collected at any depth in document order, so the readers do not depend on
        // the root tag's name.
        NodeList nodes = doc.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    /** The text of the first child element named tag (either case of the first letter). */
    private static String text(Element item, String tag) {
        NodeList nodes = item.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            // e.g. PackageName with no such element retries packageName, and appName retries
            // AppName; no other spellings are tried.
            String other = Character.isUpperCase(tag.charAt(0))
                    ? Character.toLowerCase(tag.charAt(0)) + tag.substring(1)
                    : Character.toUpperCase(tag.charAt(0)) + tag.substring(1);
            nodes = item.getElementsByTagName(other);
        }
        Node node = nodes.getLength() > 0 ? nodes.item(0) : null;
        // getTextContent also joins the text of nested elements; with no matching element the
        // result is null.
        return node != null ? node.getTextContent() : null;
    }

    private static boolean flag(Element item, String tag) {
        // Only the text true, in any case, counts; a missing element or any other text is false.
        return "true".equalsIgnoreCase(text(item, tag));
    }

    private static ArrayList<MyAppsSetup> readMyApps(String fullPath) throws Exception {
        ArrayList<MyAppsSetup> list = new ArrayList<>();
        for (Element e : items(fullPath, "item")) {
            // The arguments follow the tags saveMyAppsXML writes, so a saved list reads back field
            // for field; a missing field is null, or false for a flag.
            list.add(new MyAppsSetup(text(e, MyAppsSetup.TAG_APP_NAME), text(e, MyAppsSetup.TAG_PACKAGE_NAME),
                    text(e, MyAppsSetup.TAG_CLASS_NAME), text(e, MyAppsSetup.TAG_IMAGE_FILE_NAME),
                    text(e, MyAppsSetup.TAG_SETTING_FILE_NAME), flag(e, MyAppsSetup.TAG_IS_APPWIDGET),
                    flag(e, MyAppsSetup.TAG_PRELOAD), flag(e, MyAppsSetup.TAG_PRECHECKSETTINGSCONDITION),
                    text(e, MyAppsSetup.TAG_VERSION), text(e, MyAppsSetup.TAG_APPCATEGORY),
                    flag(e, MyAppsSetup.TAG_IS_REMOVABLE), flag(e, MyAppsSetup.TAG_PUSH_PRIVILEGE),
                    flag(e, MyAppsSetup.TAG_NOTI_PRIVILEGE), flag(e, MyAppsSetup.TAG_NO_DISPLAY),
                    flag(e, MyAppsSetup.TAG_IS_HIDDEN)));
        }
        return list;
    }

    private static ArrayList<AppsOrderSetup> readAppsOrder(String fullPath) throws Exception {
        ArrayList<AppsOrderSetup> list = new ArrayList<>();
        for (Element e : items(fullPath, "item")) {
            // Asks for the lowercase tags saveAppsOrderXML writes; through the fallback in text,
            // PackageName and ClassName are accepted too.
            list.add(new AppsOrderSetup(text(e, "packageName"), text(e, "className")));
        }
        return list;
    }

    private static ArrayList<ClocksOrderSetup> readClockOrder(String fullPath) throws Exception {
        ArrayList<ClocksOrderSetup> list = new ArrayList<>();
        for (Element e : items(fullPath, "item")) {
            // Asks for PackageName, the tag saveClocksOrderXML writes; packageName is accepted
            // through the fallback.
            list.add(new ClocksOrderSetup(text(e, "PackageName")));
        }
        return list;
    }

    private static ArrayList<MyWidgetsSetup> readWidgets(String fullPath) throws Exception {
        ArrayList<MyWidgetsSetup> list = new ArrayList<>();
        for (Element e : items(fullPath, "item")) {
            int maxCount = 0;
            try {
                // A missing or non-numeric max count becomes 0: text gives null for a missing tag,
                // and the parse rejects it.
                maxCount = Integer.parseInt(text(e, MyWidgetsSetup.TAG_MAX_COUNT));
            } catch (NumberFormatException | NullPointerException ex) {
                maxCount = 0;
            }
            list.add(new MyWidgetsSetup(text(e, MyWidgetsSetup.TAG_WIDGET_NAME), text(e, MyWidgetsSetup.TAG_APP_NAME),
                    text(e, MyWidgetsSetup.TAG_PACKAGE_NAME), text(e, MyWidgetsSetup.TAG_CLASS_NAME),
                    text(e, MyWidgetsSetup.TAG_IMAGE_FILE_NAME), maxCount));
        }
        return list;
    }

    private static ArrayList<WidgetOrderList> readWidgetOrder(String fullPath) throws Exception {
        ArrayList<WidgetOrderList> list = new ArrayList<>();
        int order = 0;
        for (Element e : items(fullPath, "item")) {
            // Positions are numbered from 1 in file order, and every item read gets loaded flag 1,
            // so saveWidgetsOrderXML writes all of them back.
            list.add(new WidgetOrderList(text(e, "PackageName"), text(e, "WidgetID"), text(e, "UID"), ++order, 1));
        }
        return list;
    }

    private static ArrayList<FontsSetup> readFonts(String fullPath) throws Exception {
        ArrayList<FontsSetup> list = new ArrayList<>();
        for (Element e : items(fullPath, "item")) {
            list.add(new FontsSetup(text(e, FontsSetup.TAG_APP_NAME), text(e, FontsSetup.TAG_PACKAGE_NAME),
                    text(e, FontsSetup.TAG_FAMILY_NAME), text(e, FontsSetup.TAG_IMAGE_FILE_NAME),
                    text(e, FontsSetup.TAG_VERSION), flag(e, FontsSetup.TAG_PRELOAD), flag(e, FontsSetup.TAG_IS_SHOWN)));
        }
        return list;
    }

    private static ArrayList<TTSSetup> readTTS(String fullPath) throws Exception {
        ArrayList<TTSSetup> list = new ArrayList<>();
        for (Element e : items(fullPath, "item")) {
            list.add(new TTSSetup(text(e, "AppName"), text(e, "PackageName"), text(e, "ClassName"),
                    text(e, "Version"), text(e, "ImageFileName"), flag(e, "PreLoad")));
        }
        return list;
    }

    private static ArrayList<IMESetup> readIME(String fullPath) throws Exception {
        ArrayList<IMESetup> list = new ArrayList<>();
        for (Element e : items(fullPath, "item")) {
            list.add(new IMESetup(text(e, "AppName"), text(e, "PackageName"), text(e, "ClassName"),
                    text(e, "Version"), text(e, "ImageFileName"), text(e, "SettingFileName"),
                    flag(e, "IsShown"), text(e, "AppCategory"), flag(e, "PreLoad")));
        }
        return list;
    }

    private boolean writeXML(String fileName, String rootTag, String itemTag, List<String[][]> rows) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement(rootTag);
            doc.appendChild(root);
            // Each row is one item, and each pair inside it is {tag, text}; e.g. {{"PackageName",
            // "a"}} becomes an item element holding PackageName with text a, under the root tag.
            for (String[][] row : rows) {
                Element item = doc.createElement(itemTag);
                root.appendChild(item);
                for (String[] field : row) {
                    Element element = doc.createElement(field[0]);
                    // A null value is written as empty text, so after a round trip text() gives an
                    // empty string rather than null for that field.
                    element.setTextContent(field[1] != null ? field[1] : "");
                    item.appendChild(element);
                }
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // The whole file in the data folder is replaced; any exception while building or
            // writing is logged and returns false.
            transformer.transform(new DOMSource(doc), new StreamResult(new File(getDataFullPath() + fileName)));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "writeXML() " + fileName + " : " + e);
            return false;
        }
    }

    private static String bool(boolean b) {
        return b ? "true" : "false";
    }

    // ---- watch faces ----

    public ArrayList<ClocksSetup> getClockSetupList() {
        return mClocksSetupList;
    }

    public ArrayList<ClocksOrderSetup> getClockOrderSetupList() {
        return mClocksOrderSetupList;
    }

    public void setChangedClockSetup(ArrayList<ClocksSetup> list) {
        if (list == null) {
            return;
        }
        // The list is taken over before the write, so memory is updated even when the write fails;
        // the file is created first, and its format is left to ClockUtils.
        mClocksSetupList = list;
        try {
            File file = new File(getDataFullPath() + CLOCK_LIST);
            if (!file.exists()) {
                file.createNewFile();
            }
            ClockUtils.writeClocksListXML(file.getPath(), list);
        } catch (Exception e) {
            Log.e(TAG, "setChangedClockSetup() " + e);
        }
    }

    public void setChangedClocksOrderSetup(ArrayList<ClocksOrderSetup> list) {
        // A null list is ignored; otherwise the given list becomes the field as is and is written
        // at once.
        if (list != null) {
            mClocksOrderSetupList = list;
            saveClocksOrderXML();
        }
    }

    public boolean saveClocksOrderXML() {
        List<String[][]> rows = new ArrayList<>();
        for (ClocksOrderSetup c : mClocksOrderSetupList) {
            rows.add(new String[][] {{"PackageName", c.getPackageName()}});
        }
        // Root Clock with one PackageName per item, the shape readClockOrder parses.
        return writeXML(CLOCK_ORDER_LIST, "Clock", "item", rows);
    }

    public void addClocksOrderSetup(String packageName) {
        // A package already listed is ignored without a save; otherwise it is appended at the end
        // and the file is rewritten.
        for (ClocksOrderSetup c : mClocksOrderSetupList) {
            if (c.getPackageName() != null && c.getPackageName().equals(packageName)) {
                return;
            }
        }
        mClocksOrderSetupList.add(new ClocksOrderSetup(packageName));
        saveClocksOrderXML();
    }

    public void removeClocksOrderSetup(String packageName) {
        // Walks backwards so removing index i does not shift the entries still to be checked;
        // every match is removed, and the file is rewritten even when nothing matched.
        for (int i = mClocksOrderSetupList.size() - 1; i >= 0; i--) {
            if (packageName != null && packageName.equals(mClocksOrderSetupList.get(i).getPackageName())) {
                mClocksOrderSetupList.remove(i);
            }
        }
        saveClocksOrderXML();
    }

    /** The idle face is remembered; with saveOrder it also moves to the front of the order. */
    public void changeIdleClock(String packageName, boolean saveOrder) {
        Log.d(TAG, "changeIdleClock() " + packageName);
        if (packageName == null) {
            return;
        }
        // The idle face is kept in the device preferences; without saveOrder the in-memory lists
        // are not touched.
        prefs().edit().putString(KEY_IDLE_CLOCK, packageName).apply();
        if (saveOrder) {
            moveClockToFront(packageName);
            // Only the order file is written; the face list is reordered in memory, but
            // clocklist.xml is not rewritten here.
            saveClocksOrderXML();
        }
    }

    public String getIdleClock() {
        return prefs().getString(KEY_IDLE_CLOCK, null);
    }

    private void moveClockToFront(String packageName) {
        for (int i = 0; i < mClocksSetupList.size(); i++) {
            // e.g. [A, B, C] with C idle becomes [C, A, B]; only the first match moves, and an
            // unknown package leaves the list unchanged.
            if (packageName.equals(mClocksSetupList.get(i).getPackageName())) {
                mClocksSetupList.add(0, mClocksSetupList.remove(i));
                break;
            }
        }
        for (int i = 0; i < mClocksOrderSetupList.size(); i++) {
            if (packageName.equals(mClocksOrderSetupList.get(i).getPackageName())) {
                mClocksOrderSetupList.add(0, mClocksOrderSetupList.remove(i));
                break;
            }
        }
    }

    // ---- apps ----

    public ArrayList<MyAppsSetup> getMyAppsSetupList() {
        return mMyAppsSetupList;
    }

    public void setChangedMyAppSetup(ArrayList<MyAppsSetup> list) {
        if (list != null) {
            mMyAppsSetupList = list;
            saveMyAppsXML();
        }
    }

    public boolean saveMyAppsXML() {
        List<String[][]> rows = new ArrayList<>();
        for (MyAppsSetup a : mMyAppsSetupList) {
            rows.add(new String[][] {
                    {MyAppsSetup.TAG_APP_NAME, a.getName()},
                    {MyAppsSetup.TAG_PACKAGE_NAME, a.getPackageName()},
                    {MyAppsSetup.TAG_CLASS_NAME, a.getClassName()},
                    {MyAppsSetup.TAG_IMAGE_FILE_NAME, a.getImageName()},
                    {MyAppsSetup.TAG_SETTING_FILE_NAME, a.getSettingFileName()},
                    {MyAppsSetup.TAG_IS_APPWIDGET, bool(a.getAppType())},
                    {MyAppsSetup.TAG_PRELOAD, bool(a.getPreloadState())},
                    {MyAppsSetup.TAG_PRECHECKSETTINGSCONDITION, bool(a.getPreCheckSettingCondition())},
                    {MyAppsSetup.TAG_VERSION, a.getVersion()},
                    {MyAppsSetup.TAG_APPCATEGORY, a.getAppCategory()},
                    {MyAppsSetup.TAG_IS_REMOVABLE, bool(a.isRemovable())},
                    {MyAppsSetup.TAG_PUSH_PRIVILEGE, bool(a.getPushPrivilege())},
                    {MyAppsSetup.TAG_NOTI_PRIVILEGE, bool(a.getNotiPrivilege())},
                    {MyAppsSetup.TAG_NO_DISPLAY, bool(a.isNotDisplayable())},
                    {MyAppsSetup.TAG_IS_HIDDEN, bool(a.getHideState())}});
        }
        // Root Wapp; booleans are written as true or false, which flag() reads back.
        return writeXML(WAPP_LIST, "Wapp", "item", rows);
    }

    /** The class name of the app listed under the given app name, or null. */
    public String getWappListPackageName(String appName) {
        for (MyAppsSetup a : mMyAppsSetupList) {
            // The first entry whose app name matches supplies the result; a null name matches
            // nothing.
            if (appName != null && appName.equals(a.getName())) {
                return a.getClassName();
            }
        }
        return null;
    }

    public boolean setHideAppsInMyAppSetupAndXML(ArrayList<HideAppsSetup> hideApps) {
        if (hideApps == null) {
            return false;
        }
        boolean updated = false;
        for (HideAppsSetup h : hideApps) {
            for (MyAppsSetup a : mMyAppsSetupList) {
                // Entries match on package, and on class only when the hide entry has one; e.g. a
                // null class applies the state to every entry of that package, and entries already
                // in that state are not counted.
                if (h.getPackageName() != null && h.getPackageName().equals(a.getPackageName())
                        && (h.getClassName() == null || h.getClassName().equals(a.getClassName()))
                        && a.getHideState() != h.getHideState()) {
                    a.setHideState(h.getHideState());
                    updated = true;
                }
            }
        }
        // The file is rewritten only if at least one state changed, and the result reports whether
        // one did.
        if (updated) {
            saveMyAppsXML();
        }
        return updated;
    }

    /** Writes the hidden state kept in the app list back to the apps order files. */
    public boolean setHideAppsInMyAppOrderSetupAndXML() {
        // The order file is written only after the app list has been saved; both writes must
        // succeed for true.
        return saveMyAppsXML() && saveAppsOrderXML();
    }

    public ArrayList<AppsOrderSetup> getAppsOrderSetupList() {
        return mAppsOrderSetupList;
    }

    public void setChangedAppsOrderSetup(ArrayList<AppsOrderSetup> list) {
        if (list != null) {
            mAppsOrderSetupList = list;
            // A list set here always goes to apps_order.xml, even when the recent order was the
            // last one loaded.
            mAppsOrderFile = APPS_ORDER;
            saveAppsOrderXML();
        }
    }

    public boolean saveAppsOrderXML() {
        List<String[][]> rows = new ArrayList<>();
        for (AppsOrderSetup o : mAppsOrderSetupList) {
            // Lowercase tags, the spelling readAppsOrder asks for first.
            rows.add(new String[][] {{"packageName", o.getPackageName()}, {"className", o.getClassName()}});
        }
        return writeXML(mAppsOrderFile, "AllList", "item", rows);
    }

    // ---- widgets ----

    public ArrayList<MyWidgetsSetup> getMyWidgetsSetupList() {
        return mMyWidgetsSetupList;
    }

    public ArrayList<WidgetOrderList> getWidgetOrderList() {
        return mWidgetOrderList;
    }

    public void setChangedWidgetsOrderSetup(ArrayList<WidgetOrderList> list) {
        if (list != null) {
            mWidgetOrderList = list;
            saveWidgetsOrderXML();
        }
    }

    public boolean saveWidgetsOrderXML() {
        List<String[][]> rows = new ArrayList<>();
        for (WidgetOrderList w : mWidgetOrderList) {
            // Entries whose loaded flag is not 1 are left out of the file.
            if (w.getIsLoaded() == 1) {
                rows.add(new String[][] {{"PackageName", w.getPackageName()}, {"WidgetID", w.getWidgetID()},
                        {"UID", w.getUID()}});
            }
        }
        writeXML(WIDGET_ORDER_LIST, "widget", "item", rows);
        // The result comes from whether the file exists after writing, not from writeXML's own
        // result.
        return new File(getDataFullPath() + WIDGET_ORDER_LIST).exists();
    }

    public void saveWidgetsXML() {
        try {
            File file = new File(getDataFullPath() + WIDGET_LIST);
            if (!file.exists()) {
                file.createNewFile();
            }
            // WidgetUtils decides the widget file's format; the file is created first when
            // missing.
            WidgetUtils.writeWidgetsListToXML(file.getPath(), mMyWidgetsSetupList);
        } catch (Exception e) {
            Log.e(TAG, "saveWidgetsXML() " + e);
        }
    }

    // ---- fonts, TTS, keyboards ----

    public ArrayList<FontsSetup> getFontsSetupList() {
        return mFontsSetupList;
    }

    public void setChangedFontSetup(ArrayList<FontsSetup> list) {
        if (list != null) {
            mFontsSetupList = list;
            saveFontXML();
        }
    }

    public boolean saveFontXML() {
        List<String[][]> rows = new ArrayList<>();
        for (FontsSetup f : mFontsSetupList) {
            rows.add(new String[][] {{FontsSetup.TAG_APP_NAME, f.getName()}, {FontsSetup.TAG_PACKAGE_NAME, f.getPackageName()},
                    {FontsSetup.TAG_FAMILY_NAME, f.getFamilyName()}, {FontsSetup.TAG_IMAGE_FILE_NAME, f.getImageName()},
                    {FontsSetup.TAG_VERSION, f.getVersion()}, {FontsSetup.TAG_PRELOAD, bool(f.getPreloadState())},
                    {FontsSetup.TAG_IS_SHOWN, bool(f.getShownState())}});
        }
        // Root Font, with the same tags that readFonts reads.
        return writeXML(FONT_LIST, "Font", "item", rows);
    }

    public void changeIdleFont(String familyName) {
        // Only stored in the device preferences; the font list and its file are unchanged.
        prefs().edit().putString(KEY_IDLE_FONT, familyName).apply();
    }

    public ArrayList<TTSSetup> getTTSSetupList() {
        return mTTSSetupList;
    }

    public void setChangedTTSSetup(ArrayList<TTSSetup> list) {
        if (list != null) {
            mTTSSetupList = list;
            saveTTSXML();
        }
    }

    public boolean saveTTSXML() {
        List<String[][]> rows = new ArrayList<>();
        for (TTSSetup t : mTTSSetupList) {
            rows.add(new String[][] {{"AppName", t.getName()}, {"PackageName", t.getPackageName()},
                    {"ClassName", t.getClassName()}, {"Version", t.getVersion()},
                    {"ImageFileName", t.getImageFileName()}, {"PreLoad", bool(t.getPreloadState())}});
        }
        // The tag spellings match readTTS exactly, so the list reads back field for field.
        return writeXML(TTS_LIST, "TTS", "item", rows);
    }

    public ArrayList<IMESetup> getIMESetupList() {
        return mIMESetupList;
    }

    public void setChangedIMESetup(ArrayList<IMESetup> list) {
        if (list != null) {
            mIMESetupList = list;
            saveIMEXML();
        }
    }

    public boolean saveIMEXML() {
        List<String[][]> rows = new ArrayList<>();
        for (IMESetup i : mIMESetupList) {
            rows.add(new String[][] {{"AppName", i.getName()}, {"PackageName", i.getPackageName()},
                    {"ClassName", i.getClassName()}, {"Version", i.getVersion()},
                    {"ImageFileName", i.getImageFileName()}, {"SettingFileName", i.getSettingFileName()},
                    {"IsShown", bool(i.getShownState())}, {"AppCategory", i.getAppCategory()},
                    {"PreLoad", bool(i.getPreloadState())}});
        }
        // Root IME, with the nine fields readIME reads, under the same names.
        return writeXML(IME_LIST, "IME", "item", rows);
    }

    public void changeIdleIME(String className) {
        // Stored like the idle font; no list or file changes.
        prefs().edit().putString(KEY_IDLE_IME, className).apply();
    }

    // ---- settings ----

    public SettingsSetup getSettingsSetup() {
        // Reloads from the preferences on every call and returns the same object each time.
        loadSettings();
        return mSettingsSetup;
    }

    /** The first sync after pairing: only smart relay is known at that point. */
    public void createInitialSyncSettings(String smartRelay) {
        // Stores smart relay and refreshes mSettingsSetup; the other settings keep their defaults
        // until they are set.
        saveSetting("smartrelay", smartRelay);
        loadSettings();
    }

    public void saveSetting(String key, String value) {
        if (key != null) {
            // The key is lowercased to match loadSettings; a null value passed to Editor.putString
            // removes the key, so it then reads back as its default.
            prefs().edit().putString(KEY_SETTING_PREFIX + key.toLowerCase(), value).apply();
        }
    }

    public void setChangedSettingsSetup(String tagName, String tagValue) {
        saveSetting(tagName, tagValue);
        loadSettings();
    }

    private void loadSettings() {
        SharedPreferences p = prefs();
        // A missing boolean defaults to false; only the text true, in any case, gives true.
        mSettingsSetup.setSmart("true".equalsIgnoreCase(p.getString(KEY_SETTING_PREFIX + "smartrelay", "false")));
        mSettingsSetup.setAlwayscOnClock("true".equalsIgnoreCase(p.getString(KEY_SETTING_PREFIX + "alwaysonclock", "false")));
        mSettingsSetup.setMusicController("true".equalsIgnoreCase(p.getString(KEY_SETTING_PREFIX + "musiccontroller", "false")));
        mSettingsSetup.setContacts("true".equalsIgnoreCase(p.getString(KEY_SETTING_PREFIX + "contacts", "false")));
        mSettingsSetup.setLogs("true".equalsIgnoreCase(p.getString(KEY_SETTING_PREFIX + "logs", "false")));
        mSettingsSetup.setSafety("true".equalsIgnoreCase(p.getString(KEY_SETTING_PREFIX + "safety", "false")));
        try {
            // Both numbers share one try, so if clockcolor is not a number, gearwearonoff is not
            // updated either and keeps its earlier value.
            mSettingsSetup.setClockColor(Integer.parseInt(p.getString(KEY_SETTING_PREFIX + "clockcolor", "0")));
            mSettingsSetup.setGearWearOnOff(Integer.parseInt(p.getString(KEY_SETTING_PREFIX + "gearwearonoff", "0")));
        } catch (NumberFormatException e) {
            Log.w(TAG, "loadSettings() " + e);
        }
    }

    @Override
    public int restoreClockSettingsForPreType(String deviceId, String appName, String packageName,
            String settingFileName, String clockType) {
        String setting = getAppSettingString(settingFileName);
        // Returns 1 when the setting file is missing or empty, and 0 once the modify request has
        // been sent; the message is addressed with the deviceId argument, not mDeviceID.
        if (TextUtils.isEmpty(setting)) {
            Log.d(TAG, "restoreClockSettingsForPreType() no settings for " + packageName);
            return 1;
        }
        JSONSender.getInstance().sendSecureMessage(MsgUtil.toJSON(Watchfaces.MGR_WATCHFACE_MODIFY_REQ, deviceId,
                packageName, setting, appName, "").toString());
        return 0;
    }

    /** After a restore the saved settings are loaded again for the device. */
    public void startRestoreAppSettings(String deviceID) {
        Log.d(TAG, "startRestoreAppSettings() " + deviceID);
        loadSettings();
        // Items 1 to 13 are reloaded, with 1 mapped to 6 so the idle face is not moved. As a
        // result 6 is read twice, 4 reloads the settings again, 5 does nothing, 7 resets the order
        // file to apps_order.xml, and the recent order (17) is not reloaded.
        for (int item = 1; item <= 13; item++) {
            setDeviceSetupFromXML(item == 1 ? 6 : item);
        }
    }
}
