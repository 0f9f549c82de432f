/*
 * Keeps one shared copy of a watch face's parsed settings and reads it, changes it and writes it
 * back. parseXML must run first, because it sets the context, folder and package that the
 * result-file paths, makeResultXML and the send calls all use. Parsing clears the item list, the
 * preview info and the samplers. It then fills the items, parses the preview through
 * SettingsParser2 only when the preview's version matches, and overlays any saved result. Applying
 * a Result element, from a sampler or the saved file, always ends by setting the clock hand to
 * match the background. The public methods that read or change the parsed state are synchronized
 * on the single instance.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings;

import android.content.Context;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.activity.clocks.ClockUtils;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Background;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.ClockHands;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.aidl.ClocksSetup;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * The settings of the watch face being customised, shared by the watch face screens. parseXML
 * reads the face's "<package>_settings.xml" from the clock resource folder: its items (what the
 * user can change), its preview (what the preview draws) and its samplers (ready-made styles),
 * then applies the user's choices from "<package>_result.xml". makeResultXML writes the choices
 * back; the sendSetting* calls hand that result to the watch through the host manager (message
 * 1303 for a face being installed, 1304 for one being modified). Version 2.0 content is parsed by
 * SettingsParser2.
 */
public class SettingsParser {
    private static final String TAG = SettingsParser.class.getSimpleName();
    static final int MSG_SETTING_RESULT_FOR_INSTALL = 1303;
    static final int MSG_SETTING_RESULT_FOR_MODIFY = 1304;

    /**
     * Created on first use inside the class lock. Every screen gets this one object, so the parsed
     * state carries from one screen to the next.
     */
    private static SettingsParser sInstance;

    /** The package and display name of the face whose settings are open. */
    public static class SettingsAppInfo {
        private String mPackageName;
        private String mDisplayName;

        public void setPackageName(String packageName) {
            mPackageName = packageName;
        }

        public void setDisplayName(String displayName) {
            mDisplayName = displayName;
        }
    }

    private final SettingsClockPreviewInfo mSettingsClockPreviewInfo = new SettingsClockPreviewInfo();
    /**
     * SettingsParser2 is given the same preview-info object, so what it parses shows up in the
     * object that getSettingsClockPreviewInfo returns.
     */
    private final SettingsParser2 mParser2 = new SettingsParser2(mSettingsClockPreviewInfo);
    /**
     * This list object is reused, never replaced. Callers that keep the reference see it emptied
     * and refilled by each parseXML.
     */
    private final ArrayList<SettingsItemInfo> mSettingsItemInfoList = new ArrayList<>();
    private final SettingsAppInfo mSettingsAppInfo = new SettingsAppInfo();
    /** The Sampler elements of the settings file; each one is a ready-made result. */
    public NodeList samplerPreviewNL = null;
    /**
     * Context, folder and package stay null until a parseXML call gets past the null clocksSetup
     * check. makeResultXML and parseUserSamplerResultXML do nothing while the folder is null.
     */
    private Context mContext;
    private String mFolder;
    private String mPackageName;

    public static synchronized SettingsParser getInstance() {
        if (sInstance == null) {
            sInstance = new SettingsParser();
        }
        return sInstance;
    }

    public SettingsClockPreviewInfo getSettingsClockPreviewInfo() {
        return mSettingsClockPreviewInfo;
    }

    public ArrayList<SettingsItemInfo> getSettingsItemInfoList() {
        return mSettingsItemInfoList;
    }

    public SettingsAppInfo getSettingsAppInfo() {
        return mSettingsAppInfo;
    }

    private File getSettingsFile() {
        // For a package named face, this is the file face_settings.xml in the clock resource
        // folder; getResultFile uses face_result.xml the same way.
        return new File(mFolder, mPackageName + "_settings.xml");
    }

    private File getResultFile() {
        return new File(mFolder, mPackageName + "_result.xml");
    }

    private static Document parseFile(File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Entity references are not expanded. Parse errors reach the caller as exceptions, and
        // try-with-resources closes the stream even when parsing throws.
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        try (InputStream is = new FileInputStream(file)) {
            return builder.parse(is);
        }
    }

    /** Returns false when the face has no settings file or it cannot be read. */
    public synchronized boolean parseXML(Context context, ClocksSetup clocksSetup) {
        mContext = context;
        // The reset comes before the null check, so a failed call leaves no items, cleared preview
        // info and no samplers, and isStyleable then returns false.
        mSettingsItemInfoList.clear();
        mSettingsClockPreviewInfo.clearAllInfoData();
        samplerPreviewNL = null;
        if (clocksSetup == null) {
            return false;
        }
        // Package and folder are recorded before the file check, so even when false is returned,
        // later result-file paths point at this face.
        mPackageName = clocksSetup.getPackageName();
        mFolder = ClockUtils.getClockRscFolderFullPath(context);
        mSettingsAppInfo.setPackageName(mPackageName);
        mSettingsAppInfo.setDisplayName(clocksSetup.getClockName());
        File file = getSettingsFile();
        Log.i(TAG, "parseXML() " + file);
        if (mFolder == null || !file.exists()) {
            return false;
        }
        try {
            Document doc = parseFile(file);
            boolean version2 = false;
            NodeList previews = doc.getElementsByTagName("Preview");
            // Only the first Preview that is not inside a Sampler counts. The loop breaks after it
            // whether or not its version matches, and version2 then decides whether each item gets
            // the detailed version 2 parsing.
            for (int i = 0; i < previews.getLength(); i++) {
                Element preview = (Element) previews.item(i);
                // Preview elements inside samplers belong to them.
                if (isInside(preview, "Sampler")) {
                    continue;
                }
                if (SettingsParser2.matchVersion(preview.getAttribute("version"))) {
                    mParser2.parsePreviewTag(preview);
                    version2 = true;
                }
                break;
            }
            // getElementsByTagName returns every Item under the root in document order, including
            // nested ones. Any Item with a Result ancestor is skipped.
            NodeList items = doc.getElementsByTagName("Item");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                if (isInside(item, "Result")) {
                    continue;
                }
                SettingsItemInfo info = new SettingsItemInfo();
                // A missing attribute gives an empty string, not null, so each item always gets
                // non-null id, name, title and type values.
                info.setID(item.getAttribute("id"));
                info.setName(item.getAttribute("name"));
                info.setTitle(item.getAttribute("title"));
                info.setSettingType(item.getAttribute("type"));
                if (version2) {
                    mParser2.parseSettingsItem(info, item);
                }
                mSettingsItemInfoList.add(info);
            }
            // A live list tied to the parsed document, which stays reachable through it. Samplers
            // nested at any depth are included.
            samplerPreviewNL = doc.getElementsByTagName("Sampler");
        } catch (Exception e) {
            Log.e(TAG, "parseXML() " + e);
            return false;
        }
        // Saved choices are applied only after a successful parse, so they overlay the item
        // definitions just read.
        parseUserSamplerResultXML();
        return true;
    }

    private static boolean isInside(Node node, String tag) {
        // Walks every ancestor, not just the direct parent. For example, an Item under Sampler,
        // then Result, is inside both. The walk ends at the Document, which is not an Element and
        // has no parent.
        for (Node parent = node.getParentNode(); parent != null; parent = parent.getParentNode()) {
            if (parent instanceof Element && tag.equals(((Element) parent).getTagName())) {
                return true;
            }
        }
        return false;
    }

    public boolean isStyleable() {
        return !mSettingsItemInfoList.isEmpty();
    }

    public boolean isSupportSampler() {
        return samplerPreviewNL != null && samplerPreviewNL.getLength() > 0;
    }

    /**
     * Returns 0 before any parse and after a failed one.
     */
    public int getSamplerLength() {
        return samplerPreviewNL == null ? 0 : samplerPreviewNL.getLength();
    }

    /** The preview image of each sampler, in the face's resource folder. */
    public ArrayList<String> getSamplerPreviewImagePath() {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < getSamplerLength(); i++) {
            String image = ((Element) samplerPreviewNL.item(i)).getAttribute("preview");
            paths.add(new File(mFolder, image).getAbsolutePath());
        }
        return paths;
    }

    /** Applies a sampler (or any element holding a Result) as the current choices. */
    public synchronized void PreviewTagParsing_ResultFile(Element element) {
        // Every Result under element, at any depth, is handed to SettingsParser2 in document
        // order. The clock hand is then re-synced, because the chosen background can fix which
        // hand is used.
        NodeList results = element.getElementsByTagName("Result");
        for (int i = 0; i < results.getLength(); i++) {
            mParser2.parseResultFile(mSettingsItemInfoList, (Element) results.item(i));
        }
        checkChangeableClockHand();
    }

    /** Applies the user's saved choices, when there are any. */
    public synchronized void parseUserSamplerResultXML() {
        if (mFolder == null) {
            return;
        }
        File file = getResultFile();
        // A missing or empty file means there are no saved choices, so the items keep the values
        // set while parsing.
        if (!file.exists() || file.length() == 0) {
            return;
        }
        try {
            PreviewTagParsing_ResultFile(parseFile(file).getDocumentElement());
        } catch (Exception e) {
            // Errors are only logged; the caller gets no signal, and the items keep whatever was
            // applied before the error.
            Log.e(TAG, "parseUserSamplerResultXML() " + e);
        }
    }

    /** Writes the current choices to "<package>_result.xml". */
    public synchronized void makeResultXML() {
        if (mFolder == null || mPackageName == null) {
            Log.e(TAG, "makeResultXML() - nothing parsed");
            return;
        }
        try {
            // Builds a new document with a Settings root, has SettingsParser2 fill it from the
            // current items, and writes it over any existing result file.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("Settings");
            doc.appendChild(root);
            mParser2.makeResultFile(mSettingsItemInfoList, doc, root);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(doc), new StreamResult(getResultFile()));
        } catch (Exception e) {
            Log.e(TAG, "makeResultXML() " + e);
        }
    }

    /**
     * When the background decides the clock hand, the selected hand follows the background's.
     */
    public synchronized void checkChangeableClockHand() {
        Background background = mSettingsClockPreviewInfo.getBGInfo();
        ClockHands clockHands = mSettingsClockPreviewInfo.getClockHandsInfo();
        // Does nothing unless both infos exist and the background says it decides the hand. If the
        // background's hand id matches no group, the current selection stays.
        if (background == null || clockHands == null || !background.isChangeableClockHand()) {
            return;
        }
        String group = clockHands.findClockHandGroupById(background.getSelectedClockHandId());
        if (group != null) {
            clockHands.setSelectedGroup(group);
        }
    }

    private void sendResult(int messageId, String clockType) {
        // The device id comes from the context saved by parseXML. Only the bare result file name
        // is sent, not its folder.
        String deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        String label = mSettingsAppInfo.mDisplayName;
        // Only 1303 takes the install call; any other id goes to the modify call.
        if (messageId == MSG_SETTING_RESULT_FOR_INSTALL) {
            HostManagerInterface.getInstance().sendSettingResultJSONDataFromAppForInstall(deviceId, messageId,
                    clockType, mPackageName, label, mPackageName + "_result.xml");
        } else {
            HostManagerInterface.getInstance().sendSettingResultJSONDataFromAppForModify(deviceId, messageId,
                    clockType, mPackageName, label, mPackageName + "_result.xml");
        }
    }

    public void sendSettingResultInfoForInstall(String clockType) {
        sendResult(MSG_SETTING_RESULT_FOR_INSTALL, clockType);
    }

    public void sendSettingResultInfoForModify(String clockType) {
        sendResult(MSG_SETTING_RESULT_FOR_MODIFY, clockType);
    }

    /** Saves the current choices and sends them for the face on the watch. */
    public void sendSettingResultForModify(String clockType) {
        // The file is written first, so the name sent refers to the current choices. If writing
        // fails, the error is only logged and the send still happens.
        makeResultXML();
        sendSettingResultInfoForModify(clockType);
    }
}
