/*
 * Builds the folder paths of the watch data and of its local backup, and offers the file
 * operations and XML list handling that the backup and restore steps use. Every per-device path is
 * the encrypted files folder joined with the device type that StatusUtils derives from the
 * manager's device id, so a live path and its backup counterpart must come from the same manager.
 * The file helpers log failures instead of throwing, except copyDirectory, which turns a failed
 * copy into an IOException. The XML part reads item lists into FontsInfo and TTSAppsInfo objects
 * and writes a font list back in the same tag layout.
 */
package com.samsung.android.hostmanager.br;

import android.content.Context;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.homestyler.FontsInfo;
import com.samsung.android.hostmanager.homestyler.TTSAppsInfo;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Folders and file helpers of the local backup. Layout under the (encrypted) files folder:
 * &lt;deviceType&gt;/ holds the watch's data, backupNew/&lt;deviceType&gt;/ the backup of it with
 * files/, shared_prefs/, databases/ and wallpaper/ sub folders; backup/ is the folder of the
 * old single-device layout. Every folder path ends with a separator.
 */
public class BackupRestoreUtils {
    private static final String TAG = BackupRestoreUtils.class.getSimpleName();

    private static final String BACKUP_OLD = "backup";
    private static final String BACKUP_NEW = "backupNew";
    private static final String OLD_DATA_FOLDER = "Gear2";

    /**
     * Reads the manager's mDeviceId field directly on each call, so every path call recomputes the
     * type rather than caching it.
     */
    private static String deviceType(IBackupRestoreManager bnrManager) {
        return StatusUtils.getDeviceType(bnrManager.mDeviceId);
    }

    /** The (encrypted) files folder, without a trailing separator. */
    public static String getInternalFilePath(Context context) {
        return FileEncryptionUtils.getEncryptionContext(context).getFilesDir().getPath();
    }

    /**
     * The files folder plus a separator, the base most other paths build on: ".../files" becomes
     * ".../files/".
     */
    public static String getInternalPath(Context context) {
        return getInternalFilePath(context) + File.separator;
    }

    /**
     * Returns the parent of the files folder, so shared_prefs and databases below resolve to
     * siblings of files, not to folders inside it.
     */
    private static String getAppDataPath(Context context) {
        File filesDir = FileEncryptionUtils.getEncryptionContext(context).getFilesDir();
        return filesDir.getParent() + File.separator;
    }

    public static String getInternalPathForSharePref(Context context) {
        return getAppDataPath(context) + "shared_prefs" + File.separator;
    }

    public static String getInternalPathForDatabases(Context context) {
        return getAppDataPath(context) + "databases" + File.separator;
    }

    /**
     * For device type T this gives files/T/, the folder of the live watch data, and most other
     * live paths extend it.
     */
    public static String getInternalPathForDeviceType(Context context, IBackupRestoreManager bnrManager) {
        return getInternalPath(context) + deviceType(bnrManager) + File.separator;
    }

    public static String getInternalPathByFileName(Context context, String fileName, IBackupRestoreManager bnrManager) {
        return getInternalPathForDeviceType(context, bnrManager) + fileName;
    }

    /** The data folder of the old layout, renamed to the device type folder on migration. */
    public static String getInternalPath_OldPath(Context context) {
        return getInternalPath(context) + OLD_DATA_FOLDER + File.separator;
    }

    public static String getInternalPath_UpdatedPath(Context context, IBackupRestoreManager bnrManager) {
        return getInternalPathForDeviceType(context, bnrManager);
    }

    /**
     * The old backup folder, a sibling of backupNew that carries no device type.
     */
    public static String getIntCardPathForLocalBR_OldPath(Context context) {
        return getInternalPath(context) + BACKUP_OLD + File.separator;
    }

    public static String getInternalPathForDeviceTypeBackupNew(Context context) {
        return getInternalPath(context) + BACKUP_NEW + File.separator;
    }

    /**
     * Gives files/backupNew/T/. getIntCardPathForLocalBR returns exactly this, and the files,
     * shared_prefs, databases and wallpaper backup folders all sit below it.
     */
    public static String getInternalPathForDeviceTypeBackupSubFolder(Context context, IBackupRestoreManager bnrManager) {
        return getInternalPathForDeviceTypeBackupNew(context) + deviceType(bnrManager) + File.separator;
    }

    /** Root of the local backup of the connected watch. */
    public static String getIntCardPathForLocalBR(Context context, IBackupRestoreManager bnrManager) {
        return getInternalPathForDeviceTypeBackupSubFolder(context, bnrManager);
    }

    public static String getInternalPathForDeviceTypeBackup(Context context, IBackupRestoreManager bnrManager) {
        return getIntCardPathForLocalBR(context, bnrManager) + "files" + File.separator;
    }

    public static String getInternalPathForPrefTypeBackup(Context context, IBackupRestoreManager bnrManager) {
        return getIntCardPathForLocalBR(context, bnrManager) + "shared_prefs" + File.separator;
    }

    public static String getInternalPathForDatabaseTypeBackup(Context context, IBackupRestoreManager bnrManager) {
        return getIntCardPathForLocalBR(context, bnrManager) + "databases" + File.separator;
    }

    // Gallery (history) backgrounds of the watch faces, see WallpaperManager.getHistoryBGPath

    private static String getGalleryPath(Context context, IBackupRestoreManager bnrManager) {
        // Gallery sits under the live device-type folder, while its backup lives under the backup
        // root. A restore therefore maps Gallery/digital/ to wallpaper/digital/, and likewise
        // myphoto and u1.
        return getInternalPathForDeviceType(context, bnrManager) + "Gallery" + File.separator;
    }

    private static String getWallpaperBackupPath(Context context, IBackupRestoreManager bnrManager) {
        return getIntCardPathForLocalBR(context, bnrManager) + "wallpaper" + File.separator;
    }

    /**
     * The background list lives directly in the device-type folder, with no sub folder, while its
     * backup goes into the wallpaper folder.
     */
    public static String getInternalPathForBGList(Context context, IBackupRestoreManager bnrManager) {
        return getInternalPathForDeviceType(context, bnrManager);
    }

    public static String getInternalPathForBGListBackup(Context context, IBackupRestoreManager bnrManager) {
        return getWallpaperBackupPath(context, bnrManager);
    }

    public static String getInternalPathForDigitalBG(Context context, IBackupRestoreManager bnrManager) {
        return getGalleryPath(context, bnrManager) + "digital" + File.separator;
    }

    public static String getInternalPathForDigitalBGBackup(Context context, IBackupRestoreManager bnrManager) {
        return getWallpaperBackupPath(context, bnrManager) + "digital" + File.separator;
    }

    public static String getInternalPathForMyPhotoBG(Context context, IBackupRestoreManager bnrManager) {
        return getGalleryPath(context, bnrManager) + "myphoto" + File.separator;
    }

    public static String getInternalPathForMyPhotoBGBackup(Context context, IBackupRestoreManager bnrManager) {
        return getWallpaperBackupPath(context, bnrManager) + "myphoto" + File.separator;
    }

    public static String getInternalPathForU1BG(Context context, IBackupRestoreManager bnrManager) {
        return getGalleryPath(context, bnrManager) + "u1" + File.separator;
    }

    public static String getInternalPathForU1BGBackup(Context context, IBackupRestoreManager bnrManager) {
        return getWallpaperBackupPath(context, bnrManager) + "u1" + File.separator;
    }

    // Files

    /** Creates the file and its folders if missing. */
    public static void createFile(File file) {
        // Creates missing parents first, because createNewFile throws IOException when the folder
        // does not exist. Nothing is returned and failures are only logged, so a caller that needs
        // the file must check exists() itself.
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                Log.d(TAG, "createFile() mkdirs failed : " + parent);
            }
            if (!file.exists() && !file.createNewFile()) {
                Log.d(TAG, "createFile() failed : " + file);
            }
        } catch (IOException e) {
            Log.e(TAG, "createFile() " + file + " : " + e);
        }
    }

    /** Copies src over dest; type ("files", "preferences", ...) only goes to the log. */
    public static boolean copyFileToDestination(File src, File dest, String type) {
        // FileOutputStream truncates an existing dest, so the copy replaces it rather than
        // appending. Both streams close through try-with-resources, even when the copy fails.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of stream, which ends the loop. Each pass writes exactly the
            // count read, so a short last block is not padded.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyFileToDestination(" + type + ") " + src.getName() + " : " + e);
            return false;
        }
    }

    /**
     * Walks src depth first, creating each folder in dest before its children and copying each
     * file with createFile and copyFileToDestination. The first folder that cannot be made, or
     * file that cannot be copied, throws and ends the walk; whatever was already copied stays in
     * place.
     */
    public static void copyDirectory(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            if (!dest.exists() && !dest.mkdirs()) {
                throw new IOException("Cannot create " + dest);
            }
            String[] children = src.list();
            // list() returns null on an I/O error, and then this folder's children are skipped
            // without an error.
            if (children != null) {
                for (String child : children) {
                    copyDirectory(new File(src, child), new File(dest, child));
                }
            }
        } else {
            createFile(dest);
            if (!copyFileToDestination(src, dest, "directory")) {
                throw new IOException("Cannot copy " + src);
            }
        }
    }

    /** Deletes the contents of file and, when deleteSelf, file itself. */
    public static void recursiveDelete(File file, boolean deleteSelf) {
        // Children are always removed with deleteSelf true, so deleteSelf false keeps only the top
        // folder, emptied. A failed delete is only logged and the walk goes on; a folder that
        // still holds an undeletable child then fails its own delete.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    recursiveDelete(child, true);
                }
            }
        }
        if (deleteSelf && file.exists() && !file.delete()) {
            Log.d(TAG, "recursiveDelete() failed : " + file);
        }
    }

    // Lists of the watch (fontlist.xml, ttslist.xml): one <item> per package

    private static Element[] readItems(String filePath) {
        // Returns every item element at any depth, in document order. A missing file and any parse
        // error both give an empty array, so callers see no difference between the two.
        File file = new File(filePath);
        if (!file.exists()) {
            return new Element[0];
        }
        try (InputStream in = new FileInputStream(file)) {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            NodeList nodes = doc.getElementsByTagName("item");
            Element[] items = new Element[nodes.getLength()];
            for (int i = 0; i < items.length; i++) {
                items[i] = (Element) nodes.item(i);
            }
            return items;
        } catch (Exception e) {
            Log.e(TAG, "readItems() " + filePath + " : " + e);
            return new Element[0];
        }
    }

    private static String text(Element item, String tag) {
        NodeList list = item.getElementsByTagName(tag);
        // Returns "" when the tag is absent, so callers never get null. Only the first matching
        // descendant counts, even one nested deeper.
        if (list.getLength() == 0 || list.item(0) == null) {
            return "";
        }
        return list.item(0).getTextContent();
    }

    private static boolean flag(Element item, String tag) {
        // Only the text "true", in any case, counts as true; an absent tag or any other text gives
        // false.
        return "true".equalsIgnoreCase(text(item, tag));
    }

    public static List<FontsInfo> parseFontList(String filePath) {
        List<FontsInfo> list = new ArrayList<FontsInfo>();
        for (Element item : readItems(filePath)) {
            // Argument order follows the FontsInfo constructor, with Version after PreLoad.
            // IsShown defaults to shown: it is false only for the text "false", so a missing tag
            // gives "" and therefore true, while a missing PreLoad gives false.
            FontsInfo info = new FontsInfo(text(item, "AppName"), text(item, "PackageName"), text(item, "ClassName"),
                    text(item, "ImageFileName"), text(item, "SettingFileName"), flag(item, "PreLoad"),
                    text(item, "Version"), !"false".equalsIgnoreCase(text(item, "IsShown")), text(item, "FamilyName"));
            info.setAppCategory(text(item, "AppCategory"));
            list.add(info);
        }
        return list;
    }

    public static List<TTSAppsInfo> parseTTSAPPList(String filePath) {
        List<TTSAppsInfo> list = new ArrayList<TTSAppsInfo>();
        for (Element item : readItems(filePath)) {
            // TTSAppsInfo takes Version right after ClassName, unlike FontsInfo. IsInstalled and
            // PreLoad are false unless their text is "true".
            TTSAppsInfo info = new TTSAppsInfo(text(item, "AppName"), text(item, "PackageName"), text(item, "ClassName"),
                    text(item, "Version"), text(item, "ImageFileName"), text(item, "SettingFileName"),
                    flag(item, "IsInstalled"), flag(item, "PreLoad"), text(item, "VoiceType"));
            info.setAppCategory(text(item, "AppCategory"));
            list.add(info);
        }
        return list;
    }

    /** Writes the font list back as fontlist.xml items. */
    public static void updateFontAppsFile(List<FontsInfo> fontAppList, String filePath) {
        try {
            // Builds a fresh document from the list alone, so the file's earlier contents are
            // fully replaced. The tag names match those parseFontList reads, and booleans are
            // written as "true" or "false", so the written file parses back.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("items");
            doc.appendChild(root);
            for (FontsInfo info : fontAppList) {
                Element item = doc.createElement("item");
                addText(doc, item, "AppName", info.getName());
                addText(doc, item, "PackageName", info.getPackageName());
                addText(doc, item, "ClassName", info.getClassName());
                addText(doc, item, "Version", info.getVersion());
                addText(doc, item, "ImageFileName", info.getImageName());
                addText(doc, item, "SettingFileName", info.getSettingFileName());
                addText(doc, item, "PreLoad", String.valueOf(info.getPreloadState()));
                addText(doc, item, "IsShown", String.valueOf(info.getShownState()));
                addText(doc, item, "AppCategory", info.getAppCategory());
                addText(doc, item, "FamilyName", info.getFamilyName());
                root.appendChild(item);
            }
            File file = new File(filePath);
            // createFile makes the folder, and the FileOutputStream that follows truncates any old
            // file before the transform writes into it.
            createFile(file);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            try (OutputStream out = new FileOutputStream(file)) {
                transformer.transform(new DOMSource(doc), new StreamResult(out));
            }
        } catch (Exception e) {
            // Any failure, from building the document to writing it, is only logged; the caller
            // gets no result.
            Log.e(TAG, "updateFontAppsFile() : " + e);
        }
    }

    private static void addText(Document doc, Element parent, String tag, String value) {
        Element element = doc.createElement(tag);
        // A null value becomes an empty element, which parseFontList reads back as "".
        element.setTextContent(value == null ? "" : value);
        parent.appendChild(element);
    }
}
