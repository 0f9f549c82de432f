/*
 * Persists notification app lists and notification settings as XML and seeds them from bundled
 * assets. getXmlFilePath maps a list type to a relative path. prepareDocForAppList and
 * prepareDocForNotiSettings build DOM trees that saveDocToXMLFile or updateGearApps serialize
 * through writeDoc, and readXML and getNotificationSettings parse them back with a default for
 * each attribute. copyFileFromAsset, saveDocToXMLFile and getNotificationSettings resolve their
 * path under context.getFilesDir(), while readXML, deleteFile and updateGearApps use the File or
 * path exactly as given. All members are static with no mutable state; read errors become false or
 * defaults, and the document builders and saveDocToXMLFile throw.
 */
package com.samsung.android.hostmanager.notification.util;

import android.content.Context;

import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.hostmanager.notification.define.NSConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Reads and writes the notification app lists and settings as XML files under
 * files/&lt;deviceType&gt;/. An app list is &lt;applications&gt; with one &lt;application&gt; element per
 * app; the settings file is &lt;settings&gt; with one &lt;setting name value&gt; per NSConstants.SETTING_*.
 */
public class XMLUtils {
    private static final String TAG = "XMLUtils";

    private static final String TAG_APPLICATIONS = "applications";
    private static final String TAG_APPLICATION = "application";
    private static final String TAG_SETTINGS = "settings";
    private static final String TAG_SETTING = "setting";

    /**
     * Builds deviceType, the platform separator and the type's file name, e.g. NOTI_GEAR gives
     * deviceType + "/" + DATA_XML_GEAR on Android. An unknown type returns null instead of
     * throwing, and a null deviceType is concatenated as the text "null".
     */
    public static String getXmlFilePath(int type, String deviceType) {
        String fileName;
        switch (type) {
            case NSConstants.NOTI_ALERT:
                fileName = NSConstants.DATA_XML_ALERT;
                break;
            case NSConstants.NOTI_MORE:
                fileName = NSConstants.DATA_XML_MORE;
                break;
            case NSConstants.NOTI_NORMAL:
                fileName = NSConstants.DATA_XML_NORMAL;
                break;
            case NSConstants.NOTI_GEAR:
                fileName = NSConstants.DATA_XML_GEAR;
                break;
            case NSConstants.NOTI_SETTINGS:
                fileName = NSConstants.DATA_XML_SETTINGS;
                break;
            default:
                return null;
        }
        return deviceType + File.separator + fileName;
    }

    /**
     * Chooses between the two alert asset names by Utils.isSamsungDevice(); getNormalAssetXML
     * below does the same for the normal list.
     */
    public static String getAlertAssetXML() {
        return Utils.isSamsungDevice() ? NSConstants.ASSET_XML_ALERT_SAMSUNG : NSConstants.ASSET_XML_ALERT_NON_SAMSUNG;
    }

    public static String getNormalAssetXML() {
        return Utils.isSamsungDevice() ? NSConstants.ASSET_XML_NORMAL_SAMSUNG : NSConstants.ASSET_XML_NORMAL_NON_SAMSUNG;
    }

    /** Copies a bundled asset to files/destPath. A missing asset is logged and nothing is written. */
    public static void copyFileFromAsset(Context context, String srcFile, String destPath) {
        // FileOutputStream truncates, so an existing destination file is overwritten.
        File dest = new File(context.getFilesDir(), destPath);
        // The asset is opened before any folder is made, so a missing asset throws here and leaves
        // the file system untouched.
        try (InputStream in = context.getAssets().open(srcFile)) {
            File parent = dest.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (Exception e) {
            // Failures while copying are also only logged, so the caller gets no signal that the
            // copy did not complete.
            NSLog.w(TAG, "copyFileFromAsset() " + srcFile + " : " + e);
        }
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        // A missing file is ignored silently; a delete that fails is only logged.
        if (file.exists() && !file.delete()) {
            NSLog.w(TAG, "deleteFile() failed : " + path);
        }
    }

    /**
     * A new factory and builder are made on each call, so no builder instance is shared between
     * callers.
     */
    private static Document newDocument() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    private static Document parse(File file) throws Exception {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        return builder.parse(file);
    }

    /**
     * Each app becomes one application element with ten attributes, null strings written as empty.
     * readXML treats empty as absent: empty packagename skips the entry, empty label is looked up
     * again, empty lastupdatetime becomes null and empty imagefilename leaves the icon unset. A
     * null appList throws NullPointerException from the loop.
     */
    public static Document prepareDocForAppList(ArrayList<NotificationApp> appList) throws Exception {
        Document doc = newDocument();
        Element root = doc.createElement(TAG_APPLICATIONS);
        doc.appendChild(root);
        for (NotificationApp app : appList) {
            Element element = doc.createElement(TAG_APPLICATION);
            element.setAttribute("packagename", Utils.emptyIfNull(app.getPackageName()));
            element.setAttribute("label", Utils.emptyIfNull(app.getLabel()));
            element.setAttribute("appid", String.valueOf(app.getAppId()));
            element.setAttribute("userid", String.valueOf(app.getUserId()));
            element.setAttribute("maxbyte", String.valueOf(app.getMaxByte()));
            element.setAttribute("mark", String.valueOf(app.getMark()));
            element.setAttribute("greyout", String.valueOf(app.getGreyOut()));
            element.setAttribute("isdefault", String.valueOf(app.getIsDefault()));
            element.setAttribute("lastupdatetime", Utils.emptyIfNull(app.getLastUpdateTime()));
            element.setAttribute("imagefilename", Utils.emptyIfNull(app.getGearIconImageFileName()));
            root.appendChild(element);
        }
        return doc;
    }

    /**
     * Writes exactly eight setting elements in a fixed order, the same eight names that
     * getNotificationSettings recognizes.
     */
    public static Document prepareDocForNotiSettings(NotificationSettings settings) throws Exception {
        Document doc = newDocument();
        Element root = doc.createElement(TAG_SETTINGS);
        doc.appendChild(root);
        addSetting(doc, root, NSConstants.SETTING_IS_ON, settings.isOn());
        addSetting(doc, root, NSConstants.SETTING_SHOW_WHILE_WEARING_GEAR, settings.getShowWhileWearingGear());
        addSetting(doc, root, NSConstants.SETTING_SHOW_WHILE_USING_PHONE, settings.getShowWhileUsingPhone());
        addSetting(doc, root, NSConstants.SETTING_SCREEN_ONOFF, settings.getScreenOnoff());
        addSetting(doc, root, NSConstants.SETTING_NOTIFICATION_INDICATION, settings.getIndicationOnoff());
        addSetting(doc, root, NSConstants.SETTING_DETAIL_GESTURE, settings.getDetailByGesture());
        addSetting(doc, root, NSConstants.SETTING_SMART_RELAY, settings.getSmartRelay());
        addSetting(doc, root, NSConstants.SETTING_SILENT_PHONE_ALERT, settings.getSilentPhoneAlert());
        return doc;
    }

    /**
     * String.valueOf stores "true" or "false"; the reader checks only for "true".
     */
    private static void addSetting(Document doc, Element root, String name, boolean value) {
        Element element = doc.createElement(TAG_SETTING);
        element.setAttribute("name", name);
        element.setAttribute("value", String.valueOf(value));
        root.appendChild(element);
    }

    /** Writes doc to files/path (path as from getXmlFilePath), creating the folder. */
    public static void saveDocToXMLFile(Context context, Document doc, String path) throws Exception {
        // Creating the parent lets the first save for a device type succeed; the mkdirs result is
        // ignored, so a failure surfaces as the FileOutputStream exception in writeDoc.
        File file = new File(context.getFilesDir(), path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        writeDoc(doc, file);
    }

    private static void writeDoc(Document doc, File file) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // UTF-8 output keeps non-ASCII labels intact, and try-with-resources closes the stream
        // even when transform throws.
        try (OutputStream out = new FileOutputStream(file)) {
            transformer.transform(new DOMSource(doc), new StreamResult(out));
        }
    }

    /** Adds the apps of loadFile to appList. False when the file is missing or unreadable. */
    public static boolean readXML(Context context, String deviceId, int type, File loadFile, ArrayList<NotificationApp> appList) {
        // These checks return false without touching appList. Apps are appended rather than
        // replacing the contents, so a reload into the same list must clear it first.
        if (loadFile == null || !loadFile.exists() || appList == null) {
            return false;
        }
        try {
            // getElementsByTagName matches application elements at any depth, in document order.
            NodeList nodes = parse(loadFile).getElementsByTagName(TAG_APPLICATION);
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                String packageName = element.getAttribute("packagename");
                String label = element.getAttribute("label");
                // getAttribute returns "" for a missing attribute, so entries without packagename
                // are skipped as well.
                if (packageName.isEmpty()) {
                    continue;
                }
                if (label.isEmpty()) {
                    // An empty label is filled with the locale label of the installed package.
                    label = Utils.getLocaleApplicationLabel(context, packageName);
                }
                String lastUpdateTime = element.getAttribute("lastupdatetime");
                // userid falls back to 0 and maxbyte to DEFAULT_MAX_BYTE when missing or not
                // numeric. mark is true unless it is exactly "false", so a missing mark means
                // marked, while greyout and isdefault below are false unless exactly "true".
                NotificationApp app = new NotificationApp(parseInt(element.getAttribute("userid"), 0), packageName, label,
                        lastUpdateTime.isEmpty() ? null : lastUpdateTime, parseInt(element.getAttribute("maxbyte"), NotificationApp.DEFAULT_MAX_BYTE),
                        !"false".equals(element.getAttribute("mark")));
                // An appid that is present but unparsable falls back to the predefined id, exactly
                // as when it is absent.
                if (element.hasAttribute("appid")) {
                    app.setAppId(parseInt(element.getAttribute("appid"), Utils.getPredefinedAppId(packageName)));
                } else {
                    app.setAppId(Utils.getPredefinedAppId(packageName));
                }
                app.setGreyOut("true".equals(element.getAttribute("greyout")));
                app.setDefault("true".equals(element.getAttribute("isdefault")));
                String image = element.getAttribute("imagefilename");
                if (!image.isEmpty()) {
                    app.setGearIconImageFileName(image);
                }
                appList.add(app);
            }
            return true;
        } catch (Exception e) {
            // Apps added before the exception stay in appList even though false is returned.
            NSLog.e(TAG, "readXML() " + TypeUtil.getString(type) + " : " + e);
            return false;
        }
    }

    /**
     * Any text Integer.parseInt rejects, such as "", " 5" or "12a", yields defaultValue; a null
     * value also throws NumberFormatException and gets the default.
     */
    private static int parseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Reads files/path; without a file the defaults apply (all on, except that a default-off CSC
     * starts with notifications off).
     */
    public static NotificationSettings getNotificationSettings(Context context, String gearCscCode, String path) {
        NotificationSettings settings = new NotificationSettings();
        // The CSC-based on state is set before the file check, so it holds both without a file and
        // when the file has no SETTING_IS_ON entry; the other fields keep the constructor
        // defaults.
        settings.setOn(!Utils.isDefaultOff(gearCscCode));
        File file = new File(context.getFilesDir(), path);
        if (!file.exists()) {
            return settings;
        }
        try {
            NodeList nodes = parse(file).getElementsByTagName(TAG_SETTING);
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                // Anything but exactly "true", including a missing value attribute, counts as
                // false.
                boolean value = "true".equals(element.getAttribute("value"));
                switch (element.getAttribute("name")) {
                    case NSConstants.SETTING_IS_ON:
                        settings.setOn(value);
                        break;
                    case NSConstants.SETTING_SHOW_WHILE_WEARING_GEAR:
                        settings.setShowWhileWearingGear(value);
                        break;
                    case NSConstants.SETTING_SHOW_WHILE_USING_PHONE:
                        settings.setShowWhileUsingPhone(value);
                        break;
                    case NSConstants.SETTING_SCREEN_ONOFF:
                        settings.setScreenOnoff(value);
                        break;
                    case NSConstants.SETTING_NOTIFICATION_INDICATION:
                        settings.setIndicationOnoff(value);
                        break;
                    case NSConstants.SETTING_DETAIL_GESTURE:
                        settings.setDetailByGesture(value);
                        break;
                    case NSConstants.SETTING_SMART_RELAY:
                        settings.setSmartRelay(value);
                        break;
                    case NSConstants.SETTING_SILENT_PHONE_ALERT:
                        settings.setSilentPhoneAlert(value);
                        break;
                    // Unknown setting names are ignored, so extra entries in the file do no harm.
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // The returned object holds whatever was set before the failure, or only the defaults
            // if parsing itself failed.
            NSLog.e(TAG, "getNotificationSettings() : " + e);
        }
        return settings;
    }

    /**
     * After the watch app names changed (locale), renames the watch apps in gearList and rewrites
     * the gear list file at filePath.
     */
    public static void updateGearApps(String filePath, ArrayList<MyAppsSetup> setups, ArrayList<NotificationApp> gearList) {
        // Any null argument returns without renaming or writing.
        if (filePath == null || setups == null || gearList == null) {
            return;
        }
        for (MyAppsSetup setup : setups) {
            if (setup == null) {
                continue;
            }
            for (NotificationApp app : gearList) {
                // Matching is by exact package name, so every gearList entry with that package is
                // renamed, and a later setup for the same package overrides an earlier one; setups
                // with a null package never match.
                if (setup.getPackageName() != null && setup.getPackageName().equals(app.getPackageName())) {
                    app.setLabel(setup.getName());
                }
            }
        }
        try {
            // filePath is used as given and is not resolved under the files directory, unlike
            // saveDocToXMLFile.
            File file = new File(filePath);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // The whole gearList is rewritten even if no label changed. If the write fails it is
            // only logged, and the in-memory labels remain renamed.
            writeDoc(prepareDocForAppList(gearList), file);
        } catch (Exception e) {
            NSLog.e(TAG, "updateGearApps() : " + e);
        }
    }
}
