/*
 * Keeps the phone-side copy of a watch's gallery backgrounds in step with the watch. Images live
 * under a per-device folder plus "/Gallery/<clockName>/", built by getHistoryBGPath. Changes made
 * on the phone (add, delete) are applied to that folder and then sent as unsecured JSON messages
 * through JSONSender. Requests arriving from the watch have their paths checked by
 * isInGalleryFolder before disk is touched, and are answered with result messages. A per-device
 * HomeBackground_Gallery.xml records which clock package uses which backgrounds; it is updated
 * when the clock changes and merged during restore, where a backed-up app list decides whether the
 * preloaded digital photo clock's entry is kept.
 */
package com.samsung.android.hostmanager.wallpaper;

import android.util.Base64;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.br.BackupRestoreUtils;
import com.samsung.android.hostmanager.br.WatchAppsInfo;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.utils.ClockUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.FileUtils;
import com.samsung.android.hostmanager.utils.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WallpaperManager {
    private static final String TAG = WallpaperManager.class.getSimpleName();

    /**
     * Lazily created single instance; getInstance creates it on the first call and returns the
     * same object afterwards.
     */
    private static WallpaperManager instance = null;

    private WallpaperManager() {

    }

    public static WallpaperManager getInstance() {
        if (instance == null) {
            instance = new WallpaperManager();
        }
        return instance;
    }

    /**
     * Reads an image already stored in the clock's local gallery folder and sends it again to the
     * watch as a Base64 add request. Returns true once the message has been handed to JSONSender.
     * Any exception while reading or encoding, for example a missing file, returns false and
     * nothing is sent.
     */
    public boolean restoreHistoryBGToWMS(String deviceId, String clockName, String fileName) {
        Log.d(TAG, "restoreHistoryBGToWMS() - clockName : " + clockName + ", fileName : " + fileName);

        String imageFilePath = getHistoryBGPath(deviceId, clockName);
        File file = new File(imageFilePath + fileName);
        byte[] byteArrayImg;
        try {
            byteArrayImg = FileUtils.getBytesFromFile(file);
            // Base64.DEFAULT wraps the output with line breaks.
            String data = Base64.encodeToString(byteArrayImg, Base64.DEFAULT);

            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_ADD_REQ, deviceId, clockName, fileName, data);
            JSONSender.getInstance().sendNotSecureMessage(json.toString());

            return true;
        } catch (IOException e) {
            Log.d(TAG, "IOException");
            e.printStackTrace();
        } catch (Exception e) {
            Log.d(TAG, "Exception");
            e.printStackTrace();
        }
        return false;
    }

    public String getHomeBGImagePath(String deviceId) {
        Log.d(TAG, "getHomeBGImagePath()");
        return ClockUtils.getGMDeviceFolderFullPath(HMApplication.getAppContext(), deviceId);
    }

    /**
     * Builds "<device folder>/Gallery/<clockName>/" with a trailing separator so callers can
     * append a file name directly; for example, clockName "photo" gives ".../Gallery/photo/".
     * clockName is appended as given, so handlers for watch requests pass the resulting paths
     * through isInGalleryFolder before writing or deleting.
     */
    public String getHistoryBGPath(String deviceId, String clockName) {
        return new StringBuilder().append(ClockUtils.getGMDeviceFolderFullPath(HMApplication.getAppContext(), deviceId))
                .append("/Gallery/").append(clockName).append(File.separator)
                .toString();
    }

    /**
     * subPath is appended to the device folder with no separator added, so it must begin with one,
     * for example "/Gallery/photo".
     */
    public String[] getHomeBGImageNames(String deviceId, String subPath) {
        Log.d(TAG, "getHomeBGImageNames() - subPath : " + subPath);

        String fileDir = ClockUtils.getGMDeviceFolderFullPath(HMApplication.getAppContext(), deviceId)
                + subPath;

        return FileUtils.getFileNameList(fileDir);
    }

    /**
     * Copies an image picked on the phone into the clock's gallery folder and then sends it to the
     * watch. If reading fails or yields null bytes, data stays null, nothing is saved, and the add
     * request is still sent with null data.
     */
    public void setAddGalleryImage(String deviceId, String clockName, String fileName,
            String imagePath) {
        Log.d(TAG, "setAddGalleryImage() - clockName : " + clockName + ", fileName : " + fileName
                + ", imagePath : " + imagePath);

        String data = null;
        String imageFilePath = getHistoryBGPath(deviceId, clockName);
        String imageFileName = imageFilePath + fileName;
        Log.d(TAG, "setAddGalleryImage() - imageFilePath : " + imageFilePath
                + ", imageFileName : " + imageFileName);

        byte[] byteArrayImg = null;

        try {
            byteArrayImg = FileUtils.getBytesFromFile(new File(imagePath));

            if (byteArrayImg != null) {
                // The local copy is written by decoding the bytes to a bitmap and saving that
                // bitmap. The Base64 payload sent below carries the original file bytes, not the
                // re-saved file.
                CommonUtils.saveImageFile(CommonUtils.getBitmapFromBytearray(byteArrayImg),
                        imageFileName, 2);

                data = Base64.encodeToString(byteArrayImg, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        printFileList(imageFilePath);

        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_ADD_REQ, deviceId, clockName, fileName, data);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * Decodes the Base64 text and writes it as an image file. Malformed Base64 throws
     * IllegalArgumentException, which is caught and returns false. Otherwise the result is
     * whatever saveImageFile reports.
     */
    private boolean saveGalleryImg(String filePath, String data) {
        boolean isSuccess = false;

        Log.d(TAG, "saveGalleryImg() - filePath : " + filePath);
        byte[] byteArrayImg;
        try {
            byteArrayImg = Base64.decode(data, Base64.DEFAULT);
            isSuccess = CommonUtils.saveImageFile(
                    CommonUtils.getBitmapFromBytearray(byteArrayImg), filePath,
                    2);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Handles an image sent by the watch and has three outcomes. Null data gives failure code 1. A
     * rejected path or a failed save gives failure code 2. A saved image gives success code 0.
     * Each result message is sent only when isNeedResultMessage is true; the file is saved either
     * way.
     */
    public void getAddGalleryImageFromWMS(String fileName, String clockName, String data,
            String deviceId, boolean isNeedResultMessage) {
        Log.d(TAG, "getAddGalleryImageFromWMS() - clockName : " + clockName + ", fileName : " + fileName);

        String filePath = getHistoryBGPath(deviceId, clockName) + fileName;
        JSONObject json;
        if (data == null) {
            Log.d(TAG, "data is null");
            if (isNeedResultMessage) {
                json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_ADD_RES, deviceId, "failure", 1);
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
            }
        } else {
            // The && short-circuits, so saveGalleryImg runs only when the canonical target stays
            // inside Gallery. For example, fileName "../../x.png" under Gallery/photo/ resolves to
            // the device folder itself, outside Gallery, and is refused with code 2.
            boolean isSuccess = isInGalleryFolder(deviceId, filePath) && saveGalleryImg(filePath, data);

            if (isSuccess) {
                Log.d(TAG, "saveGalleryImage is success");
                if (isNeedResultMessage) {
                    json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_ADD_RES, deviceId, "success", 0);
                    JSONSender.getInstance().sendNotSecureMessage(json.toString());
                }
            } else {
                Log.d(TAG, "saveGalleryImage is failure");
                if (isNeedResultMessage) {
                    json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_ADD_RES, deviceId, "failure", 2);
                    JSONSender.getInstance().sendNotSecureMessage(json.toString());
                }
            }

            // Here the argument is a file path rather than a directory, so listFiles returns null
            // and only the path itself is logged.
            printFileList(filePath);
        }
    }

    /**
     * Both paths are canonicalized, which resolves ".." segments and symbolic links, before
     * comparing them. The target is accepted only if it is the Gallery folder itself or lies below
     * "base + separator". The separator suffix keeps a sibling such as "Gallery2" from matching
     * the "Gallery" prefix. If canonicalization throws, the path is rejected.
     */
    private boolean isInGalleryFolder(String deviceId, String path) {
        try {
            String base = new File(ClockUtils.getGMDeviceFolderFullPath(HMApplication.getAppContext(), deviceId)
                    + "/Gallery/").getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            Log.d(TAG, "IOException");
            return false;
        }
    }

    /**
     * Logging only. listFiles returns null for a missing path or a non-directory, and then nothing
     * is listed.
     */
    private void printFileList(String fileDir) {
        Log.d(TAG, "printFileList() - fileDir : " + fileDir);
        File[] listFiles = new File(fileDir).listFiles();
        if ((listFiles != null) && (listFiles.length > 0)) {
            for (File file : listFiles) {
                Log.d(TAG, "fileName : " + file.getName());
            }
        }
    }

    /**
     * Deletes each named file from the clock's folder, then sends one delete request listing all
     * the names. A null list does nothing. An empty list still sends a request with an empty
     * array. Names here come from phone-side callers such as deleteAllHistoryBG and are not passed
     * through isInGalleryFolder.
     */
    public void setDeleteGalleryImage(String deviceId, String clockName, List<String> data) {
        Log.d(TAG, "setDeleteGalleryImage() - clockName : " + clockName);

        String fileDir = getHistoryBGPath(deviceId, clockName);
        if (data != null) {
            int dataSize = data.size();
            // The names are also copied into an array because JSONUtil.getJSONArray is called with
            // an array.
            String fileNames[] = new String[dataSize];
            for (int i = 0; i < dataSize; i++) {
                Log.d(TAG, "data[" + i + "] = " + data.get(i));
                FileUtils.deleteFileInFolder(fileDir, data.get(i));
                fileNames[i] = data.get(i);
            }

            JSONObject json = JSONUtil.toJSON(
                    JSONUtil.HMMessage.MGR_WATCH_GALLERY_DEL_REQ, deviceId, clockName,
                    JSONUtil.getJSONArray(fileNames));
            JSONSender.getInstance().sendNotSecureMessage(json.toString());

            printFileList(fileDir);
        }
    }

    /**
     * Handles a delete request from the watch. Each file that is rejected or fails to delete sends
     * failure code 1 at once. After the loop, one more message is sent: success 0 if isSuccess is
     * true, otherwise failure -1. isSuccess holds only the last file's outcome. For example,
     * ["a.png","b.png"] where a fails and b succeeds sends failure 1 and then success 0. Null or
     * empty data sends only failure -1.
     */
    public void getDeletedGalleryImagesFromWMS(String deviceId, String clockName, String[] data) {
        Log.d(TAG, "getDeletedGalleryImagesFromWMS() - clockName : " + clockName);

        boolean isSuccess = false;
        String fileDir = getHistoryBGPath(deviceId, clockName);
        if (data != null) {
            for (String fileName : data) {
                // The path check runs first, so deleteFileInFolder is reached only for names that
                // resolve inside Gallery.
                isSuccess = isInGalleryFolder(deviceId, fileDir + fileName)
                        && FileUtils.deleteFileInFolder(fileDir, fileName);
                if (!isSuccess) {
                    JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_DEL_RES, deviceId, "failure", 1);
                    JSONSender.getInstance().sendNotSecureMessage(json.toString());
                }
            }
        }

        JSONObject json;
        if (isSuccess) {
            json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_DEL_RES, deviceId, "success", 0);
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
        } else {
            json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_DEL_RES, deviceId, "failure", -1);
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
        }

        printFileList(fileDir);
    }

    /**
     * Handles the watch's gallery list. It acknowledges with success first, then clears this
     * clock's local .png files and the shared gallery XML, and finally asks the watch for every
     * listed image. A null list skips the requests but still clears local data.
     */
    public void getGalleryListFromWMS(String clockName, String[] fileList, String deviceId) {
        Log.d(TAG, "getGalleryListFromWMS() - clockName : " + clockName);

        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_SYNC_RES, clockName, deviceId, "success");
        JSONSender.getInstance().sendNotSecureMessage(json.toString());

        Log.d(TAG, "delete HistoryBG about " + clockName);
        String fileDir = getHistoryBGPath(deviceId, clockName);
        // The whole clock directory is checked before the bulk .png delete, so a clockName that
        // resolves outside Gallery deletes nothing there.
        if (isInGalleryFolder(deviceId, fileDir)) {
            FileUtils.deleteFileExtensionInFolder(fileDir, ".png");
        }

        Log.d(TAG, "delete HistoryBG list for digital");
        // The gallery XML is deleted for the device whichever clock the list belongs to.
        FileUtils.deleteFileInFolder(ClockUtils.getGMDeviceFolderFullPath(
                HMApplication.getAppContext(), deviceId) + "/Gallery/",
                "HomeBackground_Gallery.xml");

        if (fileList == null) {
            Log.d(TAG, clockName + " has no HistoryBG.");
        } else {
            requestGalleryImage(clockName, fileList, deviceId);
        }

        printFileList(fileDir);
    }

    /**
     * Sends one image-send request per name, in list order. An empty array sends nothing.
     */
    private void requestGalleryImage(String clockName, String[] fileList, String deviceId) {
        Log.d(TAG, "requestGalleryImage() - clockName : " + clockName);

        for (String fileName : fileList) {
            JSONObject json = JSONUtil
                    .toJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_IMG_SEND_REQ, deviceId, clockName,
                            fileName);
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
        }
    }

    /**
     * filePath is relative to the device folder and is concatenated without adding a separator.
     */
    public boolean isExistedFile(String deviceId, String filePath) {
        Log.d(TAG, "isExistedFile() - filePath : " + filePath);
        String fileDir = ClockUtils.getGMDeviceFolderFullPath(HMApplication.getAppContext(),
                deviceId) + filePath;
        return FileUtils.isExistedFile(fileDir);
    }

    /**
     * Clears the "digital", "photo" and "u1" gallery folders in that order, then deletes the
     * gallery XML. When isNeedFileDelete is true, the files go through setDeleteGalleryImage,
     * which deletes them and notifies the watch. When it is false, they are deleted locally with
     * no message.
     */
    public void clearAllHistoryBGFolder(String deviceId, boolean isNeedFileDelete) {
        Log.d(TAG, "clearAllHistoryBGFolder()");

        String historyBGPath = getHistoryBGPath(deviceId, "digital");
        deleteAllHistoryBG(deviceId, "digital", historyBGPath, isNeedFileDelete);

        historyBGPath = getHistoryBGPath(deviceId, "photo");
        deleteAllHistoryBG(deviceId, "photo", historyBGPath, isNeedFileDelete);

        historyBGPath = getHistoryBGPath(deviceId, "u1");
        deleteAllHistoryBG(deviceId, "u1", historyBGPath, isNeedFileDelete);

        FileUtils.deleteFileInFolder(ClockUtils.getGMDeviceFolderFullPath(
                HMApplication.getAppContext(), deviceId)
                + "/Gallery/",
                "HomeBackground_Gallery.xml");
    }

    /**
     * Lists every entry in dir, including subdirectories, by name. With isNeedFileDelete false,
     * each entry is deleted here and no message is sent. With it true, nothing is deleted in this
     * loop; the collected names are passed to setDeleteGalleryImage, which deletes them and sends
     * the watch a single delete request.
     */
    public void deleteAllHistoryBG(String deviceId, String clockName, String dir,
            boolean isNeedFileDelete) {
        Log.d(TAG, "deleteAllHistoryBG() - historyBGPath : " + dir + ", sendGear : " + isNeedFileDelete);

        File[] listFiles = new File(dir).listFiles();
        ArrayList<String> removeFile = new ArrayList<String>();
        if ((listFiles != null) && (listFiles.length > 0)) {
            for (File file : listFiles) {
                Log.d(TAG, "fileName : " + file.getName());
                removeFile.add(file.getName());
                if (!isNeedFileDelete) {
                    file.delete();
                }
            }
        }

        // Only a non-empty list is forwarded, so an empty or missing folder sends no delete
        // request.
        if ((isNeedFileDelete) && (!removeFile.isEmpty()) && (removeFile.size() > 0)) {
            setDeleteGalleryImage(deviceId, clockName, removeFile);
        }
    }

    /**
     * Acts only for clock types that support a gallery; other clock types leave the XML untouched.
     * If the first background name contains "extended_wallpaper_", that package's backgrounds are
     * written to the gallery XML. Otherwise the package's entry is removed.
     */
    public void updateHomeBackgroundXML(String deviceId, String packageName) {
        String clockName = ClockUtils.getClockType(deviceId, packageName);
        Log.d(TAG, "updateHomeBackgroundXML() - clockType : " + clockName);

        if (ClockUtils.isSupportedGallery(clockName)) {
            ArrayList<String> backgroundName = ClockUtils.getBackgroundName(deviceId, packageName);
            if (backgroundName != null && backgroundName.get(0).contains("extended_wallpaper_")) {
                HMHomeBackgroundXML homeBackgroundXML =
                        new HMHomeBackgroundXML(new StringBuffer()
                                .append(ClockUtils.getGMDeviceFolderFullPath(
                                        HMApplication.getAppContext(), deviceId))
                                .append(ClockUtils.GALLERY_FOLDER)
                                .append("HomeBackground_Gallery.xml")
                                .toString());
                homeBackgroundXML.updateBackground(packageName, backgroundName);
                homeBackgroundXML.writeBackgroundXML();
            } else {
                removeHomeBackgroundXML(deviceId, packageName);
            }
        }
    }

    /**
     * Loads the device's gallery XML, drops the entry for packageName and writes the file back.
     */
    public void removeHomeBackgroundXML(String deviceId, String packageName) {
        HMHomeBackgroundXML homeBackgroundXML =
                new HMHomeBackgroundXML(new StringBuffer()
                        .append(ClockUtils.getGMDeviceFolderFullPath(
                                HMApplication.getAppContext(), deviceId))
                        .append(ClockUtils.GALLERY_FOLDER)
                        .append("HomeBackground_Gallery.xml")
                        .toString());
        homeBackgroundXML.removeBackground(packageName);
        homeBackgroundXML.writeBackgroundXML();
    }

    /**
     * Copies the gallery backgrounds listed in the backup XML at {@code to} into the XML at
     * {@code from}. The preloaded digital photo clock keeps its entry only if it is in the
     * restored app list.
     */
    public void restoreBackgroudXML(String from, String to, IBackupRestoreManager bnrManager) {
        Log.d(TAG, "restoreBackgroudXML()");
        HMHomeBackgroundXML fromXML = new HMHomeBackgroundXML(from);
        HMHomeBackgroundXML toXML = new HMHomeBackgroundXML(to);

        int toXMLCount = toXML.getClockCount();
        Log.d(TAG, "backupXMLCount : " + toXMLCount);

        // Every clock in the backup XML overwrites its own entry in the target XML. The only
        // exception is the preloaded digital photo clock, whose entry is removed when it is not in
        // the restored app list.
        for (int i=0; i<toXMLCount; i++) {
            // preloaded digital clock
            if (ClockUtils.isDigitalPhotoClock(toXML.getPackageName(i))) {
                Log.d(TAG, "preloaded digital clock");
                // checkPreloadDigitalClock re-reads the backed-up app list each time a digital
                // photo clock entry is met.
                if (checkPreloadDigitalClock(bnrManager)) {
                    Log.d(TAG, "preloaded digital clock is existed.");
                    fromXML.updateBackground(toXML.getPackageName(i), toXML.getGalleryName(i));
                } else {
                    Log.d(TAG, "preloaded digital clock is deleted.");
                    fromXML.removeBackground(toXML.getPackageName(i));
                }
            } else {
                fromXML.updateBackground(toXML.getPackageName(i), toXML.getGalleryName(i));
            }
        }
        // The merged result is written once, after all entries have been applied.
        fromXML.writeBackgroundXML();
    }

    /**
     * Reads wapplist.xml from the backup's internal path and returns true only if some entry has
     * the package name com.samsung.watch-face-editor-digital-photo. A missing file or a parse
     * failure leaves the list empty or partly filled, and the search covers only the entries read.
     */
    private boolean checkPreloadDigitalClock(IBackupRestoreManager bnrManager) {
        Log.d(TAG, "checkPreloadDigitalClock()");
        String fileName = "wapplist.xml";
        String filePath = new StringBuilder()
                .append(BackupRestoreUtils.getInternalPathForDeviceType(HMApplication.getAppContext(), bnrManager))
                .append(File.separator)
                .append(fileName)
                .toString();

        ArrayList<WatchAppsInfo> restoreWAppList = new ArrayList<WatchAppsInfo>();
        // readWappListXML catches parse errors itself; only an IOException from closing the stream
        // reaches this catch.
        try {
            readWappListXML(filePath, restoreWAppList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final int restoreWAppList_count = restoreWAppList.size();
        Log.d(TAG, "FileName: " + fileName + " filePath: " + filePath + " count:" + restoreWAppList_count);

        for (int i = 0; i < restoreWAppList_count; i++) {
            if ("com.samsung.watch-face-editor-digital-photo".equals(restoreWAppList.get(i).getPackageName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Appends one WatchAppsInfo per "item" element to wAppList. A missing file leaves the list
     * unchanged. AppName, ClassName, PackageName, ImageFileName, SettingFileName, PreLoad,
     * Version, IsAppWidget and IsRemovable must be present. If one is missing, item(0) is null,
     * the NullPointerException is caught below, the loop stops, and items added earlier are kept.
     */
    private void readWappListXML(String filePath, ArrayList<WatchAppsInfo> wAppList) throws Exception {
        File file = new File(filePath);
        Log.d(TAG, "readXML file = " + file);

        InputStream is = null;

        if (file.exists()) {
            try {
                is = new BufferedInputStream(new FileInputStream(file));
                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                // Reject DOCTYPE declarations so the file cannot pull in external entities
                try {
                    docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                    Log.d(TAG, "disallow-doctype-decl is not supported");
                }
                DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                Document doc = docBuilder.parse(is);
                NodeList nodelist = doc.getElementsByTagName("item");

                Log.d(TAG, "nodelist size = " + nodelist.getLength());
                final int nodelist_count = nodelist.getLength();

                for (int i = 0; i < nodelist_count; i++) {
                    Element Appwidget = (Element) nodelist.item(i);

                    String appname = Appwidget.getElementsByTagName("AppName").item(0).getTextContent();
                    String className = Appwidget.getElementsByTagName("ClassName").item(0).getTextContent();
                    String packageName = Appwidget.getElementsByTagName("PackageName").item(0).getTextContent();
                    String imageFileName = Appwidget.getElementsByTagName("ImageFileName").item(0).getTextContent();
                    String settingFileName = Appwidget.getElementsByTagName("SettingFileName").item(0).getTextContent();
                    String preLoad = Appwidget.getElementsByTagName("PreLoad").item(0).getTextContent();
                    String version = Appwidget.getElementsByTagName("Version").item(0).getTextContent();

                    // Flags are true only for the text "true" in any letter case; any other text
                    // gives false.
                    boolean isPreload = preLoad.equalsIgnoreCase("true");
                    String AppWidgetcheck = Appwidget.getElementsByTagName("IsAppWidget").item(0).getTextContent();
                    boolean isAppWidget = AppWidgetcheck.equalsIgnoreCase("true");

                    // PreCheckSettingsCondition is optional and defaults to false when absent.
                    boolean preCheckSettingConditionState = false;
                    NodeList preCheck = Appwidget.getElementsByTagName("PreCheckSettingsCondition");
                    if (preCheck.getLength() > 0) {
                        String preCheckSettingCondition = preCheck.item(0).getTextContent();
                        preCheckSettingConditionState = "true".equalsIgnoreCase(preCheckSettingCondition);
                        Log.d(TAG, "preCheckSettingConditionState" + preCheckSettingConditionState);
                    }

                    // AppCategory is optional and defaults to "unused" when absent.
                    String appCategory = "unused";
                    NodeList appCategoryList = Appwidget.getElementsByTagName("AppCategory");
                    if (appCategoryList != null && appCategoryList.getLength() > 0 && appCategoryList.item(0) != null) {
                        appCategory = Appwidget.getElementsByTagName("AppCategory").item(0).getTextContent();
                    }

                    String removable = Appwidget.getElementsByTagName("IsRemovable").item(0).getTextContent();
                    boolean IsRemovable = removable.equalsIgnoreCase("true");

                    WatchAppsInfo app = new WatchAppsInfo(appname, packageName, className, imageFileName, settingFileName,
                            isAppWidget, isPreload, preCheckSettingConditionState, version, appCategory, IsRemovable);
                    wAppList.add(app);
                }
                Log.d(TAG, "readXML() installedClockList size = " + wAppList.size());
            } catch (ParserConfigurationException e) {
                Log.e(TAG, "ParserConfigurationException e = " + e);
            } catch (Exception e) {
                Log.e(TAG, "Exception e = " + e);
            } finally  {
                if (is != null) {
                    is.close();
                }
            }
        }
    }
}
