/*
 * Exchanges watch-face and clock messages with a connected wearable and keeps the phone's copies
 * of its clock list, per-clock settings and result XML files, and icons in step. onDataAvailable
 * routes each message id to a handler. The handler checks the package name, writes files through
 * the device's SetupManager, updates the clock list and posts a numbered message to
 * HMSetupHandler. Outgoing requests are built with MsgUtil and sent through JSONSender, and most
 * are skipped on SCS connections. A second group of methods parses a package's settings XML and
 * any stored result XML into item and preview models and writes a new result XML from them.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.os.Bundle;
import android.os.Message;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.message.Msg;
import com.samsung.android.hostmanager.message.MsgUtil;
import com.samsung.android.hostmanager.message.modules.Watchfaces;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.utils.ClockUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import android.text.TextUtils;
import android.util.Base64;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.hostmanager.wallpaper.WallpaperManager;
import java.io.FileOutputStream;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.utils.FileUtils;
import android.content.pm.PackageManager;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.wearablesettings.SettingsAppInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemCheckBox;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemSwitchBtn;
import java.util.Locale;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.NodeList;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ClockHand;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Color;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ComplicationBG;
import com.samsung.android.hostmanager.wearablesettings.datamodels.DateButton;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Dial;
import com.samsung.android.hostmanager.wearablesettings.datamodels.TimeImageInfo;
import com.samsung.android.hostmanager.wearablesettings.datamodels.TimeZone;
import com.samsung.android.hostmanager.wearablesettings.datamodels.TimeZoneInfo;
import java.io.FileNotFoundException;
import org.w3c.dom.Node;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemAppsClockListItem;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ClockExtraInfo;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ColorTables;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Complication;
import org.xml.sax.SAXException;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemDynamicFragment;
import com.samsung.android.hostmanager.br.BackupRestoreUtils;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Dials;
import java.util.Iterator;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Receives clock and watch face messages from the wearable and handles them.
 */
public class ClockSettingsJSONReceiver extends JSONReceiver2 {
	/** Class log tag */
	private static final String TAG = ClockSettingsJSONReceiver.class.getSimpleName();
    /**
     * Single shared receiver, created on first use by getInstance. It is held as the base type, so
     * getInstance casts it back to this class. Nothing in this class ever resets it, so the same
     * object serves every device for the life of the process.
     */
    private static JSONReceiver2 instance = null;

    /**
     * Selects which half of the date/time string exchange is in progress. False means the next
     * MGR_CLOCKS_GET_DATESTRING_RES carries the date string; true means it carries the time
     * string. onDataAvailable flips it after each response, and sendClockDateStringReq reads it to
     * choose the pattern, so the flag must change before the second request is built. Being
     * static, it is shared by every connected device.
     */
    private static boolean getTimeSting = false;

    /**
     * Marks that an MGR_CLOCK_SET_IDLE_RES is expected. handleClockSetWidgetRequest raises it and
     * a one-second timer clears it. reqSetIdleClock also raises it after an app-store request. In
     * this class it is only read for the log line when the response arrives; the response is
     * handled either way.
     */
    private static boolean mbWaitingClockSetIdleRes = false;

    private final long DURATION_CLOCK_SET_IDLE_RESPONSE_WAIT = 1000L;

    /**
     * Set through isAppStoreReq(boolean) and consumed by the next reqSetIdleClock that actually
     * sends. That call copies a true value into the waiting flag and then clears this field, so
     * one setting affects one sent request.
     */
    private boolean isAppStoreReq = false;
    /**
     * Package names whose results and icons are also saved as extra sampler copies:
     * <package>_result_user_sampler.xml and <package>_sampler.png. This happens only when
     * ClockUtils.isGalileo holds for the device. The constructor fills the list once, and it is
     * read by the modify and icon handlers.
     */
    private ArrayList<String> samplerList = new ArrayList<>();

    /**
     * Private, so getInstance is the only way to obtain the receiver. The sampler package list is
     * filled here once, before any message can be handled.
     */
    private ClockSettingsJSONReceiver() {
        samplerList.addAll(Arrays.asList(
                "com.samsung.watchface-galileo-e1",
                "com.samsung.watchface-galileo-r1",
                "com.samsung.watchface-galileo-r2",
                "com.samsung.watchface-galileo-r3",
                "com.samsung.watchface-galileo-f2"));
    }

    /**
     * Creates the receiver on the first call and returns that same object on every later call.
     * Callers throughout the program reach handlers and send helpers through it.
     */
    public static ClockSettingsJSONReceiver getInstance() {
        if (instance == null) {
            instance = new ClockSettingsJSONReceiver();
        }
        return (ClockSettingsJSONReceiver) instance;
    }

    /**
     * No clock-specific set-up is needed at creation; every handler looks up the device's setup
     * manager afresh for each message.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public ConcurrentHashMap<String, JSONController.WorkType> initMessageMap() {
        // Maps each handled message id to the same work type, CURRENT_THREAD, and returns the map.
        // The seventeen ids are the only keys onDataAvailable expects to be called with. Adding a
        // handler needs both an entry here and a branch there.
        JSONController.WorkType wt = JSONController.WorkType.CURRENT_THREAD;

        // Install, modify and uninstall are registered as both requests and responses because this
        // class handles each in both directions. The *_REQ handlers store what the watch sent
        // about its own change. The *_RES handlers react to answers to requests this class sent
        // with sendSettingResultXML_Install, sendSettingResultXML_Modify or uninstallWatchFace.
        this.mMessageMap.put(Watchfaces.MGR_WATCHFACE_INSTALL_REQ.getMsgId(), wt);
        this.mMessageMap.put(Watchfaces.MGR_WATCHFACE_INSTALL_RES.getMsgId(), wt);
        this.mMessageMap.put(Watchfaces.MGR_WATCHFACE_MODIFY_REQ.getMsgId(), wt);
        this.mMessageMap.put(Watchfaces.MGR_WATCHFACE_MODIFY_RES.getMsgId(), wt);
        this.mMessageMap.put(Watchfaces.MGR_WATCHFACE_UNINSTALL_REQ.getMsgId(), wt);
        this.mMessageMap.put(Watchfaces.MGR_WATCHFACE_UNINSTALL_RES.getMsgId(), wt);
        this.mMessageMap.put(Watchfaces.MGR_UNIQUE_CLOCK_ADD_REQ.getMsgId(), wt);
        this.mMessageMap.put(Watchfaces.MGR_UNIQUE_CLOCK_DEL_REQ.getMsgId(), wt);
        this.mMessageMap.put(Watchfaces.MGR_UNIQUE_CLOCK_SETTING_REQ.getMsgId(), wt);
        this.mMessageMap.put(Watchfaces.MGR_WATCHFACE_ICON_UPDATE_REQ.getMsgId(), wt);
        this.mMessageMap.put(Watchfaces.MGR_CLOCKSLIST_RES.getMsgId(), wt);
        this.mMessageMap.put(Watchfaces.MGR_WATCHFACE_ENTERED_DETAILSETTING_REQ.getMsgId(), wt);
        this.mMessageMap.put(Watchfaces.MGR_CLOCKS_ORDER_RES.getMsgId(), wt);
        this.mMessageMap.put(Watchfaces.MGR_CLOCKS_ORDER_TYPE_REQ.getMsgId(), wt);
        this.mMessageMap.put(Watchfaces.MGR_CLOCKS_GET_DATESTRING_RES.getMsgId(), wt);
        this.mMessageMap.put(Watchfaces.MGR_CLOCK_SET_WIDGET_REQ.getMsgId(), wt);
        // Registered so handleClockSetIdleRes can bring the phone's idle clock into line with the
        // package the watch reports.
        this.mMessageMap.put(Watchfaces.MGR_CLOCK_SET_IDLE_RES.getMsgId(), wt);

        // Returns the base class's own map, now holding these entries, not a copy.
        return mMessageMap;
    }

    @Override
    public void onDataAvailable(String connectedId, String key, String appName, JSONObject jsonData) {
        // Dispatches by key with a run of independent if statements rather than else-if, so every
        // comparison runs for every message. At most one branch matches unless one id ends with
        // another, because the icon-update and clock-list checks use endsWith instead of equals.
        if (key.equals(Watchfaces.MGR_WATCHFACE_INSTALL_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() - MGR_WATCHFACE_INSTALL_REQ");
            // The install request carries the package name, label, result XML and icon in one JSON
            // object; the handler uses all four.
            handleWatchFaceInstallReq(jsonData, connectedId);
        }

        if (key.equals(Watchfaces.MGR_WATCHFACE_INSTALL_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() - MGR_WATCHFACE_INSTALL_RES");
            // Answer to an install this class sent; it triggers the idle-clock request that makes
            // the new face current on the watch.
            handleWatchFaceInstallRes(jsonData, connectedId);
        }

        if (key.equals(Watchfaces.MGR_WATCHFACE_MODIFY_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() - MGR_WATCHFACE_MODIFY_REQ");
            handleWatchFaceModifyReq(jsonData, connectedId);
        }

        if (key.equals(Watchfaces.MGR_WATCHFACE_MODIFY_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() - MGR_WATCHFACE_MODIFY_RES");
            // The modify response handler needs no device id; it only notifies the registered
            // listener.
            handleWatchFaceModifyRes(jsonData);
        }

        if (key.equals(Watchfaces.MGR_WATCHFACE_UNINSTALL_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() - MGR_WATCHFACE_UNINSTALL_REQ");
            // The watch uninstalled a face on its own; the local copy is removed without any
            // request from here.
            handleUninstallWatchFaceReq(jsonData, connectedId);
        }

        if (key.equals(Watchfaces.MGR_WATCHFACE_UNINSTALL_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() - MGR_WATCHFACE_UNINSTALL_RES");
            // Answer to an uninstall sent by uninstallWatchFace; local removal depends on the
            // reason field.
            handleUninstallWatchFaceRes(jsonData, connectedId);
        }

        if (key.equals(Watchfaces.MGR_UNIQUE_CLOCK_ADD_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() - MGR_UNIQUE_CLOCK_ADD_REQ");
            // Unique clocks use their own add, delete and setting messages, with a lower-case
            // "packageName" field for add and delete.
            handleUniqueClockAddReq(jsonData, connectedId);
        }

        if (key.equals(Watchfaces.MGR_UNIQUE_CLOCK_DEL_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() - MGR_UNIQUE_CLOCK_DEL_REQ");
            handleUniqueClockDelReq(jsonData, connectedId);
        }

        if(key.equals(Watchfaces.MGR_UNIQUE_CLOCK_SETTING_REQ.getMsgId())){
            Log.i(TAG, "onDataAvailable() - MGR_UNIQUE_CLOCK_SETTING_REQ");
            handleUniqueClockSettingReq(jsonData, connectedId);
        }

        // Uses endsWith, so any key ending in this id also matches. This is the only caller that
        // passes true, which makes the icon handler post message 1004. The install, modify and
        // setting handlers pass false because they post 1002 themselves.
        if(key.endsWith(Watchfaces.MGR_WATCHFACE_ICON_UPDATE_REQ.getMsgId())){
            Log.i(TAG, "onDataAvailable() - MGR_WATCHFACE_ICON_UPDATE_REQ");
            handleWatchFaceIconUpdateReq(jsonData, connectedId, true);
        }

        // Also matched by suffix. The list sent by the watch replaces clocklist.xml, and the
        // device setup is reloaded from that file.
        if(key.endsWith(Watchfaces.MGR_CLOCKSLIST_RES.getMsgId())){
            Log.i(TAG, "onDataAvailable() - MGR_CLOCKSLIST_RES");
            handleClockListForRecover(jsonData, connectedId);
        }

        if(key.equals(Watchfaces.MGR_WATCHFACE_ENTERED_DETAILSETTING_REQ.getMsgId())){
            Log.i(TAG, "onDataAvailable() - MGR_WATCHFACE_ENTERED_DETAILSETTING_REQ");
            // Only the device id is forwarded; the JSON payload of this message is not read.
            handleNotifyWatchFaceSetting(connectedId);
        }

        if(key.equals(Watchfaces.MGR_CLOCKS_ORDER_RES.getMsgId())){
            Log.i(TAG, "onDataAvailable() - MGR_CLOCKS_ORDER_RES");
            // The order list is saved and reloaded before HMSetupHandler hears of it, so listeners
            // see the new order.
            handleClockOrderList(jsonData, connectedId);
        }

        if(key.equals(Watchfaces.MGR_CLOCKS_ORDER_TYPE_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() - MGR_CLOCKS_ORDER_TYPE_REQ");
            // Carries the watch's sort-by-recent flag, which is stored per device and forwarded.
            handleClockOrderTypeInfoData(jsonData, connectedId);
        }

        if(key.equals(Watchfaces.MGR_CLOCKS_GET_DATESTRING_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_CLOCKS_GET_DATESTRING_RES");
            // One exchange brings two responses in sequence. With the flag false, the date string
            // is stored, the flag is set, and a second request is sent. sendClockDateStringReq
            // then sees true and asks with pattern "a". The second response lands in the else
            // branch, which stores the time string and clears the flag for the next exchange. The
            // flag must be set before the second request because that request reads it.
            if (!getTimeSting) {
                handleClockDateString(jsonData);
                getTimeSting = true;
                sendClockDateStringReq(connectedId);
            } else {
                handleTimeString(jsonData);
                getTimeSting = false;
            }
        }

        if(key.equals(Watchfaces.MGR_CLOCK_SET_WIDGET_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_CLOCK_SET_WIDGET_REQ");
            // The watch picked a new idle clock from its widget; the phone follows and briefly
            // marks an idle response as expected.
            handleClockSetWidgetRequest(jsonData, connectedId);
        }

        if (key.equals(Watchfaces.MGR_CLOCK_SET_IDLE_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_CLOCK_SET_IDLE_RES - mbWaitingClockSetIdleRes : " + mbWaitingClockSetIdleRes);
            // The waiting flag is only logged above; the response is applied whether or not it was
            // expected.
            handleClockSetIdleRes(jsonData, connectedId);
        }
    }

    /**
     * Connection changes need no clock work here, because every handler looks up the device's
     * setup manager when its message arrives.
     */
    @Override
    public void onWearableConnected(String connectedId) {
    }

    @Override
    public void onWearableDisconnected(String connectedId, int selectedDisconnectType) {
    }

    /**
     * Single listener for modify results. A later register call replaces it, and registering null
     * removes it.
     */
    private WatchFaceModifyResultReceiver mWatchFaceModifyResultReceiver = null;

    /**
     * Callback fired by handleWatchFaceModifyRes when the watch answers a modify request; that
     * method describes what the item holds.
     */
    public interface WatchFaceModifyResultReceiver {
        void onWatchFaceModifyResultReceived(ClocksSetup item);
    }

    /**
     * Stores rec as the only listener, replacing any earlier one, and returns whether a listener
     * is now set. Passing null clears it and returns false.
     */
    public boolean registerWatchFaceModifyResultReceiver(WatchFaceModifyResultReceiver rec) {
        mWatchFaceModifyResultReceiver = rec;
        if (null == mWatchFaceModifyResultReceiver)
            return false;
        else
            return true;
    }

    /**
     * Saves a watch face installed on the watch. The "data" XML is written as
     * <package>_result.xml, and its ClockType selects a default settings file, copied as
     * <package>_settings.xml. A "pre-watchface" entry is then appended to clocklist.xml.
     * Afterwards the icon is stored, message 1002 is posted after 200 ms, and
     * MGR_WATCHFACE_INSTALL_RES "1" is sent. A missing setup manager or an empty clock list skips
     * only the file work. A duplicate, an unsafe name or a null document returns with no reply.
     */
    private void handleWatchFaceInstallReq(JSONObject jsonObject, final String connectedId) {
        try {
            String PackageName = (String) JSONUtil.fromJSON(jsonObject, "PackageName");
            String label = (String) JSONUtil.fromJSON(jsonObject, "label");
            String resultXML_data = (String) JSONUtil.fromJSON(jsonObject, "data");
            // For package "p" the files are "p_result.xml" and, further on, "p_settings.xml" in
            // the device data folder; clocklist.xml is the one shared list file for the device.
            String resultXML_FileName = PackageName + "_result.xml";
            String clocklist_FileName = "clocklist.xml";

            Log.i(TAG, "handleWatchFaceInstallReq() - PackageName : " + PackageName + " / label : " + label + " / resultData : " + resultXML_data);

            // Without a setup manager the file and list work is skipped, but the icon, the 1002
            // message and the reply below still go out.
            SetupManager setupMgr = ManagerUtils.getSetupMgr(connectedId);
            if (setupMgr == null) {
                Log.e(TAG, "setupMgr is null!!!");
            }
            else {
                // check already added
                boolean isAlreadyAdded = false;
                // The live list held by the setup manager. The entry added below changes it in
                // place before the whole list is written to clocklist.xml.
                ArrayList<ClocksSetup> clocksSetupList = setupMgr.getClockSetupList();
                if (clocksSetupList == null || clocksSetupList.isEmpty()) {
                    Log.e(TAG, "clocksSetupList is null or empty!!!");
                }
                else {
                    // Only an existing entry of type "pre-watchface-single" with the same package
                    // blocks the install. An entry with the same package and any other type does
                    // not, including the "pre-watchface" entries this method adds.
                    for (ClocksSetup clocksSetup : clocksSetupList) {
                        if (clocksSetup.getPackageName().equals(PackageName) && clocksSetup.getClockType().equals("pre-watchface-single")) {
                            isAlreadyAdded = true;
                            break;
                        }
                    }

                    if (isAlreadyAdded) {
                        Log.e(TAG, PackageName + " is pre-watchface-single type and it was already added!!!");
                        return;
                    }

                    // add result xml to data folder and get clock type from result xml
                    String dataPath = setupMgr.getDataFullPath();
                    // Rejects a package name that would put either file outside dataPath, such as
                    // one containing "../". isWithinFolder resolves both names through canonical
                    // paths. Nothing is written and no reply is sent in that case.
                    if (!isWithinFolder(dataPath, resultXML_FileName) || !isWithinFolder(dataPath, PackageName + "_settings.xml")) {
                        Log.e(TAG, "invalid package name : " + PackageName);
                        return;
                    }
                    // The result must be on disk before parsing, since the parser reads it back
                    // from the file rather than from the string.
                    setupMgr.writeFileToDeviceDataFolder(resultXML_FileName, resultXML_data);
                    InputStream is = null;

                    String resultXmlFullPathName = dataPath + resultXML_FileName;

                    File resultXmlFile = new File(resultXmlFullPathName);
                    try {
                        // Built by newEntitySafeFactory because the XML comes from the watch.
                        DocumentBuilderFactory dbf = newEntitySafeFactory();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        is = new BufferedInputStream(new FileInputStream(resultXmlFile));

                        Document resultXML_Doc = db.parse(is, null);
                        if (resultXML_Doc != null) {
                            Element resultXML_Tree = resultXML_Doc.getDocumentElement();
                            // Takes the first ClockType element. If there is none, item(0) is null
                            // and the exception is caught below; the clock list then stays
                            // unchanged while the icon, message and reply still follow.
                            String clockType = resultXML_Tree.getElementsByTagName("ClockType").item(0).getTextContent();

                            // copy default setting xml file to data folder
                            String settingXml_FileName = "create_clock_settings_xml" + File.separator + clockType + "_settings.xml";
                            String saveTo_FileName = PackageName + "_settings.xml";
                            ClockUtils.copyFileFromXML(connectedId, settingXml_FileName, saveTo_FileName);

                            // add clockinfo to list
                            ClocksSetup addedClockSetup;
                            // Class name and image name are derived from the package name, and the
                            // settings file is the copy just made. The type is "pre-watchface",
                            // not "pre-watchface-single", so the duplicate check above does not
                            // stop a later install of the same package.
                            addedClockSetup = new ClocksSetup(label, PackageName, PackageName, PackageName + ".png", saveTo_FileName, false, "dummy", false, "WATCH_CLOCK", "pre-watchface", false, false);
                            clocksSetupList.add(addedClockSetup);

                            // update clock list
                            String clocklist_XmlFullPathName = dataPath + clocklist_FileName;
                            // Rewrites the whole list file from memory, the new entry included.
                            ClockUtils.writeClocksListXML(clocklist_XmlFullPathName, clocksSetupList);
                        }
                        else {
                            // Returning here skips the icon, the 1002 message and the install
                            // reply.
                            Log.e(TAG,"resultXML_Doc is null!!!");
                            return;
                        }
                    }
                    catch (Exception e) {
                        // Parse, copy and write failures are only printed; control falls through
                        // to the icon update and the reply.
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Passes false so no 1004 message is posted, because the 1002 message below already
            // reports this change. The same JSON object carries PackageName and imagedata for the
            // icon.
            handleWatchFaceIconUpdateReq(jsonObject, connectedId, false);

            Bundle b = new Bundle();
            b.putString("pkgName", PackageName);
            b.putString("deviceId", connectedId);

            // Delayed by 200 ms; the modify and unique-clock paths post the same message at once.
            Message msg = HMSetupHandler.getInstance().obtainMessage(1002);
            msg.setData(b);
            HMSetupHandler.getInstance().sendMessageDelayed(msg, 200);

            // send install result
            JSONObject jsonRes = MsgUtil.toJSON(Watchfaces.MGR_WATCHFACE_INSTALL_RES,connectedId,PackageName,"1");
            JSONSender.getInstance().sendSecureMessage(jsonRes.toString());
        } catch (Throwable thrown) {
            // Any throwable, checked or not, leaves the method unchanged through rethrow$.
            throw rethrow$(thrown);
        }
    }

    /**
     * Returns true when folder + fileName resolves, after canonicalisation, to a place under
     * folder. It walks the canonical parent chain upward until it meets the canonical folder or
     * runs out. Example: folder "/d/x/" and name "p_result.xml" give parent "/d/x", a match. Name
     * "../p_result.xml" gives "/d", then "/", then null, so false. The two are joined with no
     * separator, so folder must end with one. Any IOException gives false.
     */
    private static boolean isWithinFolder(String folder, String fileName) {
        try {
            File base = new File(folder).getCanonicalFile();
            File parent = new File(folder + fileName).getCanonicalFile().getParentFile();
            while (parent != null) {
                if (parent.equals(base)) {
                    return true;
                }
                parent = parent.getParentFile();
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Handles the watch's answer to an install sent by sendSettingResultXML_Install. The "result"
     * field holds the package name, which is then asked to become the watch's idle clock.
     */
    private void handleWatchFaceInstallRes(JSONObject jsonObject, final String deviceID) {
        Msg msg = Watchfaces.MGR_WATCHFACE_INSTALL_RES;
        String packageName = (String) JSONUtil.fromJSON(jsonObject,"result");
        Log.i(TAG, "handleWatchFaceInstallRes() - packageName : " + packageName);
        reqSetIdleClock(packageName, deviceID);
    }

    /**
     * Saves settings changed on the watch. The "data" XML is written as the package's result file,
     * under a temporary name while the stylize flag is set. If the package is not in the clock
     * list yet, a new entry is built from its result file. Then the icon is stored, 1002 is posted
     * at once, MGR_WATCHFACE_MODIFY_RES "1" is sent and the home background XML is refreshed.
     * Names with a path separator are rejected before any file is touched.
     */
    private void handleWatchFaceModifyReq(JSONObject data, String deviceId) {
        try {
            String PackageName = (String) JSONUtil.fromJSON(data, "PackageName");
            String label = (String) JSONUtil.fromJSON(data, "label");
            String settingsXmlData = (String) JSONUtil.fromJSON(data, "data");
            Log.i(TAG, "handleWatchFaceModifyReq() - PackageName : " + PackageName + " / label : " + label + " / settingsXmlData : " + settingsXmlData);
            // Package names become file names below, so any separator or NUL ends the request with
            // no reply.
            if(hasPathSeparator(PackageName)) {
                Log.e(TAG, "handleWatchFaceModifyReq() - invalid PackageName!!!");
                return;
            }

            SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
            if(setupMgr != null) {
                String fileExtension = "_result.xml";
                // Read from the per-device "watchface_pref" file. When true, the watch's XML goes
                // to <package>_result_gear_temp.xml, so <package>_result.xml keeps its current
                // content.
                boolean isStylizeEntered = PrefUtils.getPreBooleanWithFilename(HMApplication.getAppContext(), deviceId, "watchface_pref", "isWatchfaceEnteredStylize");
                if(isStylizeEntered) {
                    fileExtension = "_result_gear_temp.xml";
                }
                setupMgr.writeFileToDeviceDataFolder(PackageName + fileExtension, settingsXmlData);
                // Sampler packages on matching devices also get <package>_result_user_sampler.xml
                // with the same XML.
                if(ClockUtils.isGalileo(deviceId) && samplerList.contains(PackageName)) {
                    setupMgr.writeFileToDeviceDataFolder(PackageName + "_result_user_sampler.xml", settingsXmlData);
                }
                ArrayList<ClocksSetup> clocksSetupList = setupMgr.getClockSetupList();
                if(clocksSetupList != null && !clocksSetupList.isEmpty()) {
                    boolean hasEqualPkg = false;
                    // Any entry with the same package name counts, whatever its type; in that case
                    // only the result file is updated.
                    for (ClocksSetup clocksSetup : clocksSetupList) {
                        if (PackageName.equals(clocksSetup.getPackageName())) {
                            hasEqualPkg = true;
                            break;
                        }
                    }
                    if(!hasEqualPkg) {
                        Log.d(TAG, "handleWatchFaceModifyReq() - hasEqualPkg is false. create new clock!!!");
                        // Builds the new clock from <package>_result.xml in the data folder, the
                        // same way the install path does.
                        String dataFullPath = setupMgr.getDataFullPath();
                        String resultXmlFileFullPath = dataFullPath + PackageName + "_result.xml";
                        File resultFile = new File(resultXmlFileFullPath);
                        InputStream resultXML_IS = null;
                        try {
                            DocumentBuilderFactory resultXML_DBF = newEntitySafeFactory();
                            DocumentBuilder resultXML_DB = resultXML_DBF.newDocumentBuilder();
                            resultXML_IS = new BufferedInputStream(new FileInputStream(resultFile));
                            Document resultXML_Doc = resultXML_DB.parse(resultXML_IS, null);
                            if(resultXML_Doc != null) {
                                Element resultXML_E =  resultXML_Doc.getDocumentElement();
                                String clockType = resultXML_E.getElementsByTagName("ClockType").item(0).getTextContent();
                                // As in the install path, the default settings file is chosen by
                                // ClockType and copied as <package>_settings.xml.
                                ClockUtils.copyFileFromXML(deviceId, "create_clock_settings_xml" + File.separator + clockType + "_settings.xml", PackageName + "_settings.xml");
                                // not yet selected state now
                                for (ClocksSetup clocksSetup : clocksSetupList) {
                                    clocksSetup.setShownState(false);
                                }
                                // Unlike the install path, the new entry's type is the ClockType
                                // read from the result file rather than a fixed "pre-watchface".
                                ClocksSetup clocksSetup = new ClocksSetup(label, PackageName, PackageName, PackageName + ".png", PackageName + "_settings.xml",
                                        false, "dummy", true, "WATCH_CLOCK", clockType, false, false);
                                clocksSetupList.add(clocksSetup);
                                ClockUtils.writeClocksListXML(dataFullPath + "clocklist.xml", clocksSetupList);
                            }
                            else {
                                // A null document returns before the icon, the message and the
                                // reply.
                                Log.e(TAG, "resultXML_Doc is null!!!");
                                return;
                            }
                        }
                        catch (Exception e) {
                            // Failures are printed, and the icon, message, reply and background
                            // update still run.
                            e.printStackTrace();
                        }
                        finally {
                            if (resultXML_IS != null) {
                                try {
                                    resultXML_IS.close();
                                }
                                catch (IOException ioe) {
                                    ioe.printStackTrace();
                                }
                            }
                        }
                    }
                    else {
                        Log.d(TAG, "handleWatchFaceModifyReq() - hasEqualPkg is true. just update result.xml!!!");
                    }
                }
                else {
                    Log.e(TAG, "clocksSetupList is null or empty!!!");
                }
            }
            else {
                Log.e(TAG, "setupMgr is null!!!");
            }
            // Stores the icon without its own notification; the 1002 message below is the only one
            // for this request.
            handleWatchFaceIconUpdateReq(data, deviceId, false);

            // notify HMSetupHandler
            Bundle notifyData = new Bundle();
            notifyData.putString("pkgName", PackageName);
            notifyData.putString("deviceId", deviceId);
            Message msg = HMSetupHandler.getInstance().obtainMessage(1002);
            msg.setData(notifyData);
            // Posted immediately; the install path posts the same message after 200 ms.
            HMSetupHandler.getInstance().sendMessage(msg);

            // The reply always carries "1", including when the setup manager or clock list was
            // missing.
            JSONObject json = MsgUtil.toJSON(Watchfaces.MGR_WATCHFACE_MODIFY_RES, deviceId, PackageName, "1");
            String jsonStr = json.toString();
            JSONSender.getInstance().sendSecureMessage(jsonStr);

            // Runs after the reply, so the home background XML for the package is refreshed even
            // though the watch already has its answer.
            WallpaperManager.getInstance().updateHomeBackgroundXML(deviceId, PackageName);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Handles the watch's answer to a modify request. The package name is only logged. The
     * listener, if registered, receives a ClocksSetup built from constant strings, so it learns
     * that a result arrived but not for which clock.
     */
    private void handleWatchFaceModifyRes(JSONObject data) {
        String packageName = (String) JSONUtil.fromJSON(data, "result");
        Log.i(TAG, "handleWatchFaceModifyRes() - packageName : " + packageName);
        if(mWatchFaceModifyResultReceiver != null) {
            // notify
            ClocksSetup restoredClockInfo = new ClocksSetup("dummy", "dummy", "dummy", "dummy", "dummy", false, "dummy", false, "dummy", "dummy", false, false);
            mWatchFaceModifyResultReceiver.onWatchFaceModifyResultReceived(restoredClockInfo);
        }
    }

    /**
     * The watch removed a watch face. Its clock-list entry, icon, settings and result files, and
     * home background entry are dropped. Then message 1501 carries the device id and package. The
     * bundle has no reason, unlike the response path.
     */
    private void handleUninstallWatchFaceReq(JSONObject data, String deviceID) {
        String packageName = (String) JSONUtil.fromJSON(data, "PackageName");
        Log.i(TAG, "handleUninstallWatchFaceReq() - PackageName : " + packageName);
        removeClocksSetupFromList(packageName, deviceID);
        // Removes the home background entry even if no clock-list entry matched the package.
        WallpaperManager.getInstance().removeHomeBackgroundXML(deviceID, packageName);

        Bundle notifyData = new Bundle();
        notifyData.putString("deviceId", deviceID);
        notifyData.putString("PackageName", packageName);
        Message msg = HMSetupHandler.getInstance().obtainMessage(1501);
        msg.setData(notifyData);
        // sendToTarget delivers the message to HMSetupHandler, the handler it was obtained from.
        msg.sendToTarget();
    }

    /**
     * Answer to an uninstall sent by uninstallWatchFace. Only reason 1 removes local data; any
     * other value leaves it. HMSetupHandler gets 1501 with the reason either way, so it can tell
     * the cases apart.
     */
    private void handleUninstallWatchFaceRes(JSONObject data, String deviceID) {
        int reason = (Integer) JSONUtil.fromJSON(data, "reason");
        String packageName = (String) JSONUtil.fromJSON(data, "result");
        Log.i(TAG, "handleUninstallWatchFaceRes() - reason : " + reason + " / packageName : " + packageName);
        // The reason field must be present as an integer; the cast above unboxes it.
        if(reason == 1) {
            removeClocksSetupFromList(packageName, deviceID);
            WallpaperManager.getInstance().removeHomeBackgroundXML(deviceID, packageName);
        }
        Bundle notifyData = new Bundle();
        notifyData.putString("deviceId", deviceID);
        notifyData.putString("PackageName", packageName);
        notifyData.putInt("reason", reason);
        Message msg = HMSetupHandler.getInstance().obtainMessage(1501);
        msg.setData(notifyData);
        msg.sendToTarget();
    }

    /**
     * Adds a unique clock the watch reports, with details taken from the template list
     * create_clocklist.xml. The default settings and the watchlist preview image are copied into
     * the data folder, and clocklist.xml is rewritten. Message 1002 is posted even when this work
     * fails, but not when the name is rejected or a "pre-unique" entry for the package already
     * exists.
     */
    private void handleUniqueClockAddReq(JSONObject data, String deviceId) {
        String packageName = (String) JSONUtil.fromJSON(data, "packageName");
        Log.i(TAG, "handleUniqueClockAddReq() - packageName : " + packageName);
        if(hasPathSeparator(packageName)) {
            Log.e(TAG, "handleUniqueClockAddReq() - invalid packageName!!!");
            return;
        }
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
        if(setupMgr != null) {
            ArrayList<ClocksSetup> clocksSetupList  = setupMgr.getClockSetupList();
            if(clocksSetupList != null && !clocksSetupList.isEmpty()) {
                // Only an existing entry with the same package and type "pre-unique" stops the
                // add.
                for (ClocksSetup clocksSetup : clocksSetupList) {
                    if (clocksSetup.getPackageName().equals(packageName)) {
                        if((clocksSetup.getClockType()).equals("pre-unique")) {
                            Log.e(TAG, packageName + " is pre-unique type and it was already added!!!");
                            return;
                        }
                    }
                }
                String dataFullPath = setupMgr.getDataFullPath();
                try {
                    // The template list sits in the device data folder next to clocklist.xml.
                    ArrayList<ClocksSetup> createClocksSetupList = ClockUtils.readClockListXML(dataFullPath + "create_clocklist.xml");
                    String className = null;
                    String clockName = null;
                    String settingsFileName = null;
                    String clockType = null;
                    boolean supportAOD = false;
                    if(createClocksSetupList != null) {
                        // There is no break, so if several template entries share the package, the
                        // last one's values are used. If none matches, the fields stay null and
                        // false and the entry is built from them.
                        for (ClocksSetup createClocksSetup : createClocksSetupList) {
                            if (createClocksSetup.getPackageName().equals(packageName)) {
                                className = createClocksSetup.getClassName();
                                clockName = createClocksSetup.getClockName();
                                settingsFileName = createClocksSetup.getSettingFileName();
                                clockType = createClocksSetup.getClockType();
                                supportAOD = createClocksSetup.isSupportAOD();
                            }
                        }
                    }
                    else {
                        Log.e(TAG, "createClocksSetupList is null!!!");
                    }

                    // Unlike watch faces, the default settings are chosen by package name:
                    // create_clock_settings_xml/<package>_settings.xml.
                    ClockUtils.copyFileFromXML(deviceId, "create_clock_settings_xml" + File.separator + packageName + "_settings.xml", packageName + "_settings.xml");
                    // Copies clock_preview/Layout/watchlist/<package>.png to <package>.png
                    // directly in the data folder.
                    ClockUtils.copyToTargetPath(dataFullPath + "clock_preview" + File.separator + "Layout" + File.separator + "watchlist" + File.separator +
                            packageName + ".png", dataFullPath + packageName + ".png");
                    // Clock name, class, settings file, type and the AOD flag come from the
                    // template entry; the image name is built from the class name.
                    ClocksSetup clocksSetup = new ClocksSetup(clockName, packageName, className, className + ".png", settingsFileName,
                            false, "dummy", false, "WATCH_CLOCK", clockType, false, supportAOD);
                    clocksSetupList.add(clocksSetup);
                    ClockUtils.writeClocksListXML(dataFullPath + "clocklist.xml", clocksSetupList);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                Log.e(TAG, "clocksSetupList is null or empty!!!");
            }
        }
        else {
            Log.e(TAG, "setupMgr is null!!!");
        }

        Bundle notifyData = new Bundle();
        notifyData.putString("pkgName", packageName);
        notifyData.putString("deviceId", deviceId);
        Message msg = HMSetupHandler.getInstance().obtainMessage(1002);
        msg.setData(notifyData);
        HMSetupHandler.getInstance().sendMessage(msg);
    }

    /**
     * Same local removal and 1501 notification as handleUninstallWatchFaceReq, keyed by the
     * lower-case "packageName" field of the unique-clock messages.
     */
    private void handleUniqueClockDelReq(JSONObject data, String deviceID) {
        String packageName = (String) JSONUtil.fromJSON(data, "packageName");
        Log.i(TAG, "handleUniqueClockDelReq() - packageName : " + packageName);
        removeClocksSetupFromList(packageName, deviceID);
        WallpaperManager.getInstance().removeHomeBackgroundXML(deviceID, packageName);

        Bundle notifyData = new Bundle();
        notifyData.putString("deviceId", deviceID);
        notifyData.putString("PackageName", packageName);
        Message msg = HMSetupHandler.getInstance().obtainMessage(1501);
        msg.setData(notifyData);
        msg.sendToTarget();
    }

    /**
     * Stores the result for a unique clock. The "xml_data" field becomes <package>_result.xml, the
     * icon is saved and 1002 is posted. Only names without a separator are accepted.
     */
    private void handleUniqueClockSettingReq(JSONObject data, String deviceId) {
        String PackageName = (String) JSONUtil.fromJSON(data, "PackageName");
        String xml_data = (String) JSONUtil.fromJSON(data, "xml_data");
        Log.i(TAG, "handleUniqueClockSettingReq() - PackageName : " + PackageName + " / xml_data : " + xml_data);
        if(hasPathSeparator(PackageName)) {
            Log.e(TAG, "handleUniqueClockSettingReq() - invalid PackageName!!!");
            return;
        }

        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
        if (setupMgr != null) {
            // A missing setup manager skips only this write; the icon and message still follow.
            setupMgr.writeFileToDeviceDataFolder(PackageName + "_result.xml", xml_data);
        } else {
            Log.e(TAG, "setupMgr is null!!!");
        }

        handleWatchFaceIconUpdateReq(data, deviceId, false);
        // notify HMSetupHandler
        Bundle notifyData = new Bundle();
        notifyData.putString("pkgName", PackageName);
        notifyData.putString("deviceId", deviceId);
        Message msg = HMSetupHandler.getInstance().obtainMessage(1002);
        msg.setData(notifyData);
        HMSetupHandler.getInstance().sendMessage(msg);
    }

    /**
     * Decodes the Base64 "imagedata" field and writes it as <package>.png at the path StatusUtils
     * gives for the device. Sampler packages on matching devices also get <package>_sampler.png.
     * When sendMSG is true, 1004 is posted after the writes. A missing field or a name with a
     * separator ends the method before anything is written.
     */
    private void handleWatchFaceIconUpdateReq(JSONObject data, String deviceID, boolean sendMSG) {
        try {
            String PackageName = (String) JSONUtil.fromJSON(data, "PackageName");
            String imagedata = (String) JSONUtil.fromJSON(data,"imagedata");
            Log.i(TAG, "handleWatchFaceIconUpdateReq() - PackageName : " + PackageName);

            // Checked before decoding, since the package name becomes part of both file names.
            if(PackageName == null || imagedata == null || hasPathSeparator(PackageName)) {
                Log.e(TAG, "handleWatchFaceIconUpdateReq() - fromJSON() returnName parameter is wrong!!!");
                return;
            }
            Log.d(TAG, "handleWatchFaceIconUpdateReq()  message.fromJSON OK... PackageName = "+PackageName+", imagedata.length = "+imagedata.length());

            // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which the outer
            // catch rethrows to the caller.
            byte[] imageByte = Base64.decode(imagedata, Base64.DEFAULT);
            if (imageByte != null) {
                // An empty path means no data folder is known for the device; the icon is then
                // dropped and no message is posted.
                String dirPath = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), PackageName + ".png", deviceID);
                if(!TextUtils.isEmpty(dirPath)) {
                    File file = new File(dirPath);
                    try {
                        // createNewFile returns false for an existing file. The exists check still
                        // passes and FileOutputStream truncates it, so an older icon is
                        // overwritten.
                        file.createNewFile();
                        if (file.exists()) {
                            FileOutputStream out = null;
                            try {
                                out = new FileOutputStream(file);
                                out.write(imageByte);
                                out.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (out != null) {
                                try {
                                        out.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        else {
                            Log.e(TAG,"file is null!!!");
                        }
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    if(ClockUtils.isGalileo(deviceID) && samplerList.contains(PackageName)) {
                        String path = ClockUtils.getGMDeviceFolderFullPath(HMApplication.getAppContext(), deviceID);
                        // The sampler copy goes into the device folder from ClockUtils, with the
                        // same bytes as the main icon.
                        path = path + PackageName + "_sampler.png";
                        Log.d(TAG, "handleWatchFaceIconUpdateReq() - PackageName : Path:" + path);
                        File samplerFile = new File(path);
                        try {
                            samplerFile.createNewFile();
                            if (samplerFile.exists()) {
                                FileOutputStream out = null;
                                try {
                                    out = new FileOutputStream(samplerFile);
                                    out.write(imageByte);
                                    out.flush();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (out != null) {
                                        try {
                                            out.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                Log.e(TAG, "file is null!!!");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // True only for the direct icon-update message; the install, modify and
                    // setting callers post 1002 instead.
                    if(sendMSG) {
                        Bundle notifyData = new Bundle();
                        notifyData.putString("deviceId", deviceID);
                        Message msg = HMSetupHandler.getInstance().obtainMessage(1004);
                        msg.setData(notifyData);
                        HMSetupHandler.getInstance().sendMessage(msg);
                    }
                }
                else {
                    Log.d(TAG, "dirPath is empty or null, can't update normally");
                }
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Replaces clocklist.xml with the list the watch sent and reloads the setup from it. If the
     * file is missing or empty after the write, the current setup stays loaded. Nothing is posted
     * to HMSetupHandler.
     */
    private void handleClockListForRecover(JSONObject data, String deviceId) {
        Log.i(TAG, "handleClockListForRecover()");
        if(data == null) {
            Log.e(TAG, "data is null!!!");
            return;
        }
        String clocklist = (String) JSONUtil.fromJSON(data, "clocklist");
        Log.i(TAG, "handleClockListForRecover() - data.length : " + data.length()+ " / clocklist : " + clocklist);
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
        if(setupMgr != null) {
            setupMgr.writeFileToDeviceDataFolder("clocklist.xml",clocklist);
            String filePath = setupMgr.getDataFullPath() + "clocklist.xml";
            File file = new File(filePath);
            // The reload runs only from a non-empty file, so an empty write does not become the
            // loaded list.
            if(file.exists() && file.length() > 0) {
                Log.d(TAG, "handleClockListForRecover() - file.exists() && file.length() > 0");
                setupMgr.getDeviceSetup().setSetupDataFromFile("clocklist.xml");
            }
            else {
                Log.e(TAG, "handleClockListForRecover() - !file.exists() || file.length() == 0");
            }
        }
    }

    /** A factory that neither loads external entities nor expands entity references. */
    private static DocumentBuilderFactory newEntitySafeFactory() {
        // Both features are set in one try, so if the parser rejects the first, the second is not
        // attempted. Entity reference expansion is turned off either way.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException pce) {
            Log.d(TAG, "external entity features not supported");
        }
        dbf.setExpandEntityReferences(false);
        return dbf;
    }

    private static boolean hasPathSeparator(String name) {
        // True when name contains '/', a backslash, the platform separator or a NUL character.
        // Null gives false, so callers that need a value check null on their own. Example:
        // "com.a.b" gives false and "../x" gives true.
        return name != null && (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
                || name.indexOf(File.separatorChar) >= 0 || name.indexOf('\0') >= 0);
    }

    /**
     * Tells HMSetupHandler, with message 1003, that the watch opened a face's detail settings;
     * only the device id is sent.
     */
    private void handleNotifyWatchFaceSetting(String deviceId) {
        Log.i(TAG, "handleNotifyWatchFaceSetting()");
        Bundle notifyData = new Bundle();
        notifyData.putString("deviceId", deviceId);
        Message msg = HMSetupHandler.getInstance().obtainMessage(1003);
        msg.setData(notifyData);
        HMSetupHandler.getInstance().sendMessage(msg);
    }

    /**
     * Stores the "data" field as clocklist_order.xml and reloads the setup from it, then posts
     * 1007. The message is posted even when no setup manager exists.
     */
    private void handleClockOrderList(JSONObject json, String deviceID) {
        if (json == null) {
            Log.e(TAG, "data is null!!!");
            return;
        }
        Log.d(TAG,"handleClockOrderList() - data.length : " + json.length());

        String clockOrderList = (String) JSONUtil.fromJSON(json, "data");

        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        if (setupMgr != null) {
            // The write must come first, because setSetupDataFromFile reads the named file back
            // from the data folder.
            setupMgr.writeFileToDeviceDataFolder("clocklist_order.xml", clockOrderList);
            setupMgr.getDeviceSetup().setSetupDataFromFile("clocklist_order.xml");
        }

        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceID);
        Message msg_clock = HMSetupHandler.getInstance().obtainMessage(1007);
        msg_clock.setData(bundle);
        HMSetupHandler.getInstance().sendMessage(msg_clock);
    }

    /**
     * Saves the watch's sort-by-recent flag in the per-device order-type preferences and forwards
     * it with message 1008. The cast to boolean needs the field to be present as a Boolean.
     */
    private void handleClockOrderTypeInfoData(JSONObject json, String deviceID) {
        if (json == null) {
            Log.e(TAG, "data is null!!!");
            return;
        }
        Log.d(TAG,"handleClockOrderTypeInfoData() - data.length : " + json.length());

        Msg msg = Watchfaces.MGR_CLOCKS_ORDER_TYPE_REQ;
        int msgID = 1008;
        Log.i(TAG,"handleClockOrderTypeInfoData() - messageId: " + msgID + ", msg:" + msg.getMsgId());

        boolean isRecentReorder = (boolean) JSONUtil.fromJSON(json, "isWatchSortByRecentsEnabled");
        Log.i(TAG,"handleClockOrderTypeInfoData() - isRecentReorder: " + isRecentReorder);

        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "SM-R600_watchface_order_type_pref", "isWatchSortByRecentsEnabled", isRecentReorder);

        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceID);
        bundle.putBoolean("isWatchSortByRecentsEnabled", isRecentReorder);
        Message msg_clock = HMSetupHandler.getInstance().obtainMessage(msgID);
        msg_clock.setData(bundle);
        HMSetupHandler.getInstance().sendMessage(msg_clock);
    }

    /**
     * Handles the sync-init response. The flag is read as a boxed Boolean, so a missing value
     * stores false and posts nothing. A present value is stored and forwarded with message 1009.
     */
    public void handleClockOrderSyncInitRes(JSONObject json, String deviceID) {
        if (json == null) {
            Log.e(TAG, "data is null!!!");
            return;
        }
        Log.d(TAG,"handleClockOrderSyncInitRes() - data.length : " + json.length());

        JSONUtil.HMMessage msg = JSONUtil.HMMessage.MGR_SYNC_INIT_SETTING_RES;
        int msgID = 1009;

        // Same preference file and key as handleClockOrderTypeInfoData and reqClocksOrderTypeInfo.
        Boolean isWatchSortByRecentsEnabled = (Boolean) JSONUtil.fromJSON(json, "isWatchSortByRecentsEnabled");
        Log.d(TAG,"handleClockOrderSyncInitRes() - isWatchSortByRecentsEnabled: " + isWatchSortByRecentsEnabled);

        if (isWatchSortByRecentsEnabled != null) {
            Log.i(TAG,"handleClockOrderSyncInitRes() - messageId: " + msgID + ", msg:" + msg.getMsgId());

            PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "SM-R600_watchface_order_type_pref", "isWatchSortByRecentsEnabled", isWatchSortByRecentsEnabled.booleanValue());

            Bundle bundle = new Bundle();
            bundle.putString("deviceId", deviceID);
            bundle.putBoolean("isWatchSortByRecentsEnabled", isWatchSortByRecentsEnabled);
            Message msg_clock = HMSetupHandler.getInstance().obtainMessage(msgID);
            msg_clock.setData(bundle);
            HMSetupHandler.getInstance().sendMessage(msg_clock);
        } else {
            PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "SM-R600_watchface_order_type_pref", "isWatchSortByRecentsEnabled", false);
        }
    }

    /**
     * Stores the watch's formatted date string in the encrypted date-string preferences under
     * digital_date_str. A null value removes that key, since putString with null acts as remove.
     * Message 1001 is posted only for a non-null string.
     */
    private void handleClockDateString(JSONObject json) {
        String formattedstring = (String) JSONUtil.fromJSON(json, "formattedstring");
        Log.i(TAG,"handleClockDateString() - formattedstring : " + formattedstring);
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences("com.samsung.android.gearoplugin.digitaldatestring", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("digital_date_str", formattedstring);
        // apply writes to disk in the background; readers of the same preferences see the new
        // value at once.
        edit.apply();

        if (formattedstring != null) {
            Bundle bundle = new Bundle();
            bundle.putString("formattedstring", formattedstring);
            Message msg_clock = HMSetupHandler.getInstance().obtainMessage(1001);
            msg_clock.setData(bundle);
            HMSetupHandler.getInstance().sendMessage(msg_clock);
        }
    }

    /**
     * Second half of the exchange: the same preferences file under key digital_time_str, and
     * message 1010 for a non-null string.
     */
    private void handleTimeString(JSONObject json) {
        String formattedstring = (String) JSONUtil.fromJSON(json, "formattedstring");
        Log.i(TAG,"handleTimeString() - formattedstring : " + formattedstring);
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences("com.samsung.android.gearoplugin.digitaldatestring", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("digital_time_str", formattedstring);
        edit.apply();

        if (formattedstring != null) {
            Bundle bundle = new Bundle();
            bundle.putString("formattedstring", formattedstring);
            Message msg_clock = HMSetupHandler.getInstance().obtainMessage(1010);
            msg_clock.setData(bundle);
            HMSetupHandler.getInstance().sendMessage(msg_clock);
        }
    }

    /**
     * The watch chose a new idle clock. The phone's setup switches to it, message 1005 is posted
     * after 200 ms, and the waiting flag is raised for about one second.
     */
    private void handleClockSetWidgetRequest(JSONObject json, String deviceID) {

        String idleClockPackageName = (String) JSONUtil.fromJSON(json, "pkgName");
        Log.i(TAG,"handleClockSetWidgetRequest() - idleClockPackageName : " + idleClockPackageName);

        ManagerUtils.getSetupMgr(deviceID).changeIdleClock(idleClockPackageName, false);


        Message msg_clock = HMSetupHandler.getInstance().obtainMessage(1005);
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceID);

        msg_clock.setData(bundle);
        HMSetupHandler.getInstance().sendMessageDelayed(msg_clock, 200);

        // Raised after the message is queued, so the flag is already set when 1005 runs 200 ms
        // later.
        mbWaitingClockSetIdleRes = true;

        // Clear the waiting flag after one second
        new CountDownTimer(1000, 1000) {
            public void onTick(long millisUnitFinished) {
            }

            public void onFinish() {
                mbWaitingClockSetIdleRes = false;
            }
        }.start();

    }

    /**
     * Applies the package the watch reports as idle to the phone's setup and posts 1006 with that
     * package, so the phone follows the watch's final choice.
     */
    private void handleClockSetIdleRes(JSONObject json, String deviceID) {

        String resIdleClockPackageName = (String) JSONUtil.fromJSON(json, "pkgName");
        Log.i(TAG,"handleClockSetIdleRes() - resIdleClockPackageName : " + resIdleClockPackageName + " / payload : " + json.toString());

        ManagerUtils.getSetupMgr(deviceID).changeIdleClock(resIdleClockPackageName, false);

        Message msg_clock = HMSetupHandler.getInstance().obtainMessage(1006);
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceID);
        bundle.putString("pkgName", resIdleClockPackageName);

        msg_clock.setData(bundle);
        HMSetupHandler.getInstance().sendMessage(msg_clock);
    }

    /**
     * Removes the first list entry for the package, writes the list back with the shown clock as
     * idle, and deletes the package's icon, settings and result files. The list is read and
     * written through IUHostManager; a RemoteException is only printed. If no entry is shown after
     * the removal, the list is not written back.
     */
    private void removeClocksSetupFromList(String clockProviderPackage, String deviceID) {
        String myPhotoClockPkgName = "com.samsung.watch-face-editor-digital-my-photo";
        Log.i(TAG, "removeClocksSetupFromList() : " + clockProviderPackage);

        ArrayList<ClocksSetup> clocksSetupList = null;
        try {
            clocksSetupList = IUHostManager.getInstance().getClocksSetup(deviceID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (clocksSetupList != null) {
            for (ClocksSetup clocksSetup : clocksSetupList) {
                if (clocksSetup.getPackageName().equals(clockProviderPackage)) {
                    // My Photo Clock Only - Wallpaper History을 초기화함
                    if (clockProviderPackage.equals(myPhotoClockPkgName)) {
                        Log.d(TAG,"removeClocksSetupFromList() - My Photo Clock");
                        WallpaperManager.getInstance().deleteAllHistoryBG(deviceID, "photo", WallpaperManager.getInstance().getHistoryBGPath(deviceID, "photo"), false);
                    }
                    // The break right after this is required: continuing a for-each over an
                    // ArrayList after remove throws ConcurrentModificationException.
                    clocksSetupList.remove(clocksSetup);
                    Log.d(TAG, "[" + clockProviderPackage + "] watchface removed");
                    break;
                }
            }
        }

        ClocksSetup idleClock = null;
        // The shown entry becomes the idle clock passed to setClocksSetup. If the removed entry
        // was the only shown one, none remains and nothing is written.
        if (clocksSetupList != null) {
            for (ClocksSetup clocksSetup : clocksSetupList) {
                if (clocksSetup.getShownState()) {
                    Log.d(TAG, "idleClock is " + clocksSetup.getPackageName());
                    idleClock = clocksSetup;
                    break;
                }
            }
        }

        if (idleClock != null) {
            try {
                IUHostManager.getInstance().setClocksSetup(deviceID, clocksSetupList, idleClock.getPackageName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "could not re-write clock.xml");
        }

        // The name check guards only the file deletes; the list edits and background clean-up
        // above have already run.
        if (hasPathSeparator(clockProviderPackage)) {
            Log.e(TAG, "removeClocksSetupFromList() - invalid package name!!!");
            return;
        }
        // Files live under <encrypted files dir>/<device type>/. For package "p" the three deletes
        // target p.png, p_settings.xml and p_result.xml; a missing file is only logged.
        String filesRootPath = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir() + File.separator + StatusUtils.getDeviceType(deviceID) + File.separator + clockProviderPackage;
        deleteFile(filesRootPath + ".png");
        deleteFile(filesRootPath + "_settings.xml");
        deleteFile(filesRootPath + "_result.xml");

    }

    /**
     * Starts an install from the phone. A "pre-unique" clock is announced with
     * MGR_UNIQUE_CLOCK_ADD_REQ and set idle at once. Any other type sends the contents of fileName
     * with the label and the Base64 icon in MGR_WATCHFACE_INSTALL_REQ. Its idle request follows
     * later from handleWatchFaceInstallRes. A missing or unreadable file sends nothing.
     */
    public void sendSettingResultXML_Install(String clockType, String packageName, String label, String fileName, String deviceID) {
        Log.i(TAG,"sendSettingResultXML_Install() - clockType : " + clockType + " / packageName : " + packageName + " / label : " + label + " / fileName : " + fileName + " / deviceID : " + deviceID);
        // Unique clocks send only their package; the watch needs no XML or icon for them.
        if (clockType.equals("pre-unique")) {
            JSONObject jobj = MsgUtil.toJSON( Watchfaces.MGR_UNIQUE_CLOCK_ADD_REQ,  deviceID, packageName);
            JSONSender.getInstance().sendNotSecureMessage(jobj.toString());
            reqSetIdleClock(packageName, deviceID);
        } else {
            FileInputStream ysSettings = null;
            StringBuilder stringBuilder = null;
            InputStream is = null;
            try {
                // fileName is resolved in the device's data folder by StatusUtils.
                File file = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), fileName, deviceID));
                if (file.exists()) {
                    ysSettings = new FileInputStream(file);
                    is = new BufferedInputStream(ysSettings);
                    // Read the BufferedInputStream
                    int isSize = is.available();
                    if (isSize > 10000000) {
                        Log.e(TAG,"sendSettingResultXML_Install() InputStream too large !!!!!! Failed to send sendSettingResultXML_Install... isSize = " + isSize);
                        is.close();
                        ysSettings.close();
                        return;
                    }
                    byte[] buffer = new byte[isSize];
                    stringBuilder = new StringBuilder();
                    while (is.read(buffer) > 0) {
                        stringBuilder.append(new String(buffer, "UTF-8"));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null)
                        is.close();
                    if (ysSettings != null)
                        ysSettings.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // stringBuilder stays null unless the file existed and was read, and that decides
            // whether anything is sent.
            if (stringBuilder != null) {
                // A missing icon gives null here; the message is still sent with it.
                String encodeImage = encodeImage(packageName, deviceID);
                JSONObject jobj = MsgUtil.toJSON(Watchfaces.MGR_WATCHFACE_INSTALL_REQ, deviceID, packageName, stringBuilder.toString(), label, encodeImage);
                JSONSender.getInstance().sendNotSecureMessage(jobj.toString());
            }
        }
    }

    /**
     * Reads fileName now and sends one second later on the main thread. Unique clocks use
     * MGR_UNIQUE_CLOCK_SETTING_REQ with the label before the XML. Others use
     * MGR_WATCHFACE_MODIFY_REQ with the XML before the label. The icon is encoded when the delayed
     * task runs, so a PNG written during that second is the one sent.
     */
    public void sendSettingResultXML_Modify(final String clockType, final String packageName, final String label, String fileName, final String deviceID) {
        Log.i(TAG,"sendSettingResultXML_Modify() - clockType : " + clockType + " / packageName : " + packageName + " / label : " + label + " / fileName : " + fileName + " / deviceID : " + deviceID);
        FileInputStream ysSettings = null;
        StringBuilder stringBuilder = null;
        InputStream is = null;
        try {
            File file = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), fileName, deviceID));
            if (file.exists()) {
                ysSettings = new FileInputStream(file);
                is = new BufferedInputStream(ysSettings);
                // Read the BufferedInputStream
                int isSize = is.available();
                // Same 10,000,000-byte limit as the install path; over it, nothing is scheduled.
                if (isSize > 10000000) {
                    Log.e(TAG,"sendSettingResultXML_Modify() InputStream too large !!!!!! Failed to send sendSettingResultXML_Modify... isSize = " + isSize);
                    is.close();
                    ysSettings.close();
                    return;
                }
                byte[] buffer = new byte[isSize];
                stringBuilder = new StringBuilder();
                while (is.read(buffer) > 0) {
                    stringBuilder.append(new String(buffer, "UTF-8"));
                }
            } else {
                Log.e(TAG, "file is null!!!");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
                if (ysSettings != null)
                    ysSettings.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A final copy is needed for the anonymous Runnable; a null copy means the task sends
        // nothing.
        final StringBuilder finalSb = stringBuilder;

        // Posted to the main looper, so the send runs on the UI thread whatever thread called this
        // method.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String encodeImage = encodeImage(packageName, deviceID);
                if(finalSb != null) {
                    if (clockType.equals("pre-unique")) {
                        JSONObject jobj = MsgUtil.toJSON(Watchfaces.MGR_UNIQUE_CLOCK_SETTING_REQ, deviceID, packageName, label, finalSb.toString(), encodeImage);
                        JSONSender.getInstance().sendNotSecureMessage(jobj.toString());
                    } else {
                        JSONObject jobj = MsgUtil.toJSON(Watchfaces.MGR_WATCHFACE_MODIFY_REQ, deviceID, packageName, finalSb.toString(), label, encodeImage);
                        JSONSender.getInstance().sendNotSecureMessage(jobj.toString());
                    }
                }
            }
        }, 1000);
    }

    /**
     * Returns the Base64 text of <package>.png from the device data folder. It returns null when
     * the file yields no bytes or cannot be read. DEFAULT flags wrap the output into lines of 76
     * characters.
     */
    private String encodeImage(String packageName, String deviceID) {
        Log.i(TAG,"encodeImage()");
        String encodedDataImage = null;
        File image = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), packageName+".png", deviceID));
        try {
            byte[] ba = FileUtils.getBytesFromFile(image);
            if (ba != null) {
                encodedDataImage = Base64.encodeToString(ba, Base64.DEFAULT); // encoded image
            }else{
                Log.e(TAG,"byte array is null!!!, image path is " + image);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return encodedDataImage;
    }

    /**
     * Sends clocklist_order.xml to the watch as MGR_CLOCKS_ORDER_RES. A missing file, a read error
     * or a size over 10,000,000 bytes sends nothing.
     */
    public void sendClockOrderXml(String deviceID) {
        Log.i(TAG, "sendClockOrderXml() - deviceID : " + deviceID);
        FileInputStream fis = null;
        InputStream is = null;
        StringBuilder sb = null;
        try {
            // Reads the same file handleClockOrderList writes when the watch sends its order.
            File sendFile =  new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "clocklist_order.xml", deviceID)) ;
            if(sendFile.exists()) {
            	fis = new FileInputStream(sendFile);
                is = new BufferedInputStream(fis);
                if(is != null) {
                    int isSize = is.available();
                    if(isSize > 10000000) {
                    	Log.e(TAG, "sendClockOrderXml() InputStream too large !!!!!! Failed to send sendSettingResultXML_Install... isSize = " + isSize);
                    	is.close();
                        fis.close();
                    	return;
                    }
                    byte[] Data = new byte[isSize];
                    sb = new StringBuilder();
                    while(is.read(Data) > 0) {
                        sb.append(new String(Data, "UTF-8"));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(is !=null )
                    is.close();
                if(fis!=null)
                    fis.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if(sb != null) {
            JSONObject jsonObject = MsgUtil.toJSON(Watchfaces.MGR_CLOCKS_ORDER_RES,deviceID, sb.toString());
            JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
        }
    }

    /**
     * Asks the watch to make PackageName its idle clock. On an SCS connection nothing is sent and
     * the app-store flag is left unchanged. Otherwise the request goes out, a pending app-store
     * flag turns into the waiting flag, and the app-store flag is cleared.
     */
    public void reqSetIdleClock(String PackageName, String deviceID) {
        Log.i(TAG, "reqSetIdleClock()");
	if (ICHostManager.getInstance().isSCSConnection((deviceID))) {
            Log.d(TAG, "SCS::reqSetIdleClock::SAP:: now, SCS connected. transPortType = TRANSPORT_SCS");
        } else {
            JSONObject jsonObject = MsgUtil.toJSON(Watchfaces.MGR_CLOCK_SET_IDLE_REQ, deviceID, PackageName);
            JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
	    if (isAppStoreReq) {
	    	mbWaitingClockSetIdleRes = true;
	    }
            isAppStoreReq = false;
	}
    }

    /**
     * Setter for the field of the same name; only the next reqSetIdleClock that sends reads it.
     */
    public void isAppStoreReq(boolean appStoreReq) {
        Log.d(TAG, "isAppStoreReq : appStoreReq: " + appStoreReq);
	isAppStoreReq = appStoreReq;
    }

    /**
     * Requests the clock order from the watch; on SCS connections nothing is sent.
     */
    public void reqClocksOrderInfo(String deviceID) {
        JSONObject jsonObject;
        Log.i(TAG, "reqClocksOrderInfo()");
	if (ICHostManager.getInstance().isSCSConnection((deviceID))) {
	    Log.d(TAG, "SCS::reqSetIdleClock::SAP:: now, SCS connected. transPortType = TRANSPORT_SCS");
	} else {
            jsonObject = MsgUtil.toJSON(Watchfaces.MGR_CLOCKS_ORDER_REQ, deviceID);
	    JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
	}
    }

    /**
     * Sends the sort-by-recent flag from the per-device order-type preferences, the key that
     * handleClockOrderTypeInfoData and handleClockOrderSyncInitRes write. Skipped on SCS
     * connections.
     */
    public void reqClocksOrderTypeInfo(String deviceID) {
        JSONObject jsonObject;
        Log.i(TAG, "reqClocksOrderTypeInfo()");
	if (ICHostManager.getInstance().isSCSConnection((deviceID))) {
	    Log.d(TAG, "SCS::reqSetIdleClock::SAP:: now, SCS connected. transPortType = TRANSPORT_SCS");
	} else {
            boolean isRecentReorder = PrefUtils.getPreBooleanWithFilename(HMApplication.getAppContext(), deviceID, "SM-R600_watchface_order_type_pref", "isWatchSortByRecentsEnabled");
            Log.i(TAG, "reqClocksOrderTypeInfo() isRecentReorder: " + isRecentReorder);
            jsonObject = MsgUtil.toJSON(Watchfaces.MGR_CLOCKS_ORDER_TYPE_REQ, deviceID, isRecentReorder);
	    JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
	}
    }

    /**
     * Builds the date-string request for whichever half getTimeSting selects. It uses "EEE, MMMM
     * d" while the flag is false and "a" once the date half has arrived, each with "true" and the
     * current time in milliseconds. It is called from elsewhere to start an exchange and from
     * onDataAvailable for the second half.
     */
    public void sendClockDateStringReq(String deviceID) {
        JSONObject jsonObject;
        Log.i(TAG, "sendClockDateStringReq()");
	if (ICHostManager.getInstance().isSCSConnection((deviceID))) {
	    Log.d(TAG, "SCS::sendClockDateString::SAP:: now, SCS connected. transPortType = TRANSPORT_SCS");
	} else {
            if(!getTimeSting) {
                jsonObject = MsgUtil.toJSON(Watchfaces.MGR_CLOCKS_GET_DATESTRING_REQ, deviceID, "EEE, MMMM d", "true", String.valueOf(System.currentTimeMillis()));
            } else {
                jsonObject = MsgUtil.toJSON(Watchfaces.MGR_CLOCKS_GET_DATESTRING_REQ, deviceID, "a", "true", String.valueOf(System.currentTimeMillis()));
            }
	    JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
	}
    }

    /**
     * Deletes the file if present and logs whether the delete succeeded; a missing file is only
     * logged.
     */
    private void deleteFile(String filePath) {
        Log.i(TAG, "deleteFile() - filePath : " + filePath);
        File file = new File(filePath);
        if (file.exists()) {
            boolean result = file.delete();
            Log.d(TAG,"file [" + file.getAbsolutePath()+ "] deleted [" + result + "]");

        } else {
            Log.e(TAG,"file does not exists!!!");
        }
    }

    /**
     * Starts an uninstall from the phone. "pre-unique" clocks send the delete request, are removed
     * locally at once, and 1501 is posted with reason 1. "pre-watchface" and
     * "pre-watchface-single" send only the request; local removal waits for
     * MGR_WATCHFACE_UNINSTALL_RES with reason 1. Any other type is only logged. The method always
     * returns true.
     */
    public boolean uninstallWatchFace(String deviceID, String packageName, String clockType) {
        Log.i(TAG, "uninstallWatchFace() - packageName : " + packageName + " / clockType : " + clockType);
        JSONObject jsonObject;
        boolean bResult = true;

        if (clockType.equals("pre-unique")) {
            jsonObject = MsgUtil.toJSON(Watchfaces.MGR_UNIQUE_CLOCK_DEL_REQ, deviceID, packageName);
            JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
            removeClocksSetupFromList(packageName,deviceID);

            WallpaperManager.getInstance().removeHomeBackgroundXML(deviceID, packageName);

            Bundle bundle = new Bundle();
            bundle.putString("deviceId", deviceID);
            bundle.putString("PackageName", packageName);
            // Reason 1 matches what handleUninstallWatchFaceRes reports for a completed removal,
            // so HMSetupHandler treats both paths alike.
            bundle.putInt("reason", 1);

            Message msg = HMSetupHandler.getInstance().obtainMessage(1501);
            msg.setData(bundle);
            msg.sendToTarget();
        } else if (clockType.equals("pre-watchface") || clockType.equals("pre-watchface-single")) {
            jsonObject = MsgUtil.toJSON(Watchfaces.MGR_WATCHFACE_UNINSTALL_REQ, deviceID, packageName);
            JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
        } else {
            Log.e(TAG, "Ignore 3rd party watchface restore.");
        }
        return bResult;
    }

    /**
     * Builds <package>_result.xml for a settings screen without preview data. The steps share one
     * item list and must run in this order. SettingUIParsing creates the items from
     * <package>_settings.xml. setSettingsItemInfoValue re-reads that file to update their values
     * and records the app type. SettingResultMakeXML writes them out.
     */
    public void createResultFromSettingsXml(String pkgName, String deviceID) {
        Log.i(TAG, "createResultFromSettingsXml()");
        String deviceType = StatusUtils.getDeviceType(deviceID);
        SettingsAppInfo settingsAppInfo = new SettingsAppInfo();
        ArrayList<SettingsItemInfo> settingsItemInfoList = new ArrayList<SettingsItemInfo>();

        SettingUIParsing(settingsItemInfoList, deviceType, pkgName);

//////////////////////////////////////////////////////////////////////// Result
        setSettingsItemInfoValue(settingsItemInfoList, deviceType, pkgName, settingsAppInfo);

        SettingResultMakeXML(settingsItemInfoList, pkgName, deviceID); //no-preview case

        Log.i(TAG, "createResultFromSettingsXml() " + pkgName + "_result.xml creation done!!!!");
    }

    /**
     * Builds <package>_result.xml for a clock with a preview. The settings file gives the items,
     * app info and preview model. An existing result file then overrides item values and preview
     * choices, and makeResultXML writes the merged state. Result parsing must come after settings
     * parsing, because it finds items by id in the list the first step filled.
     */
    public void createClockResultFromSettingsXml(String pkgName, String deviceID) {
        Log.i(TAG, "createClockResultFromSettingsXml()");
        String deviceType = StatusUtils.getDeviceType(deviceID);
        SettingsAppInfo settingsAppInfo = new SettingsAppInfo();
        ArrayList<SettingsItemInfo> settingsItemInfoList = new ArrayList<SettingsItemInfo>();
        SettingsClockPreviewInfo settingsClockPreviewInfo = new SettingsClockPreviewInfo();

////////////////////////////////////////////////// settings
        SettingsTagParsing_SettingsFile(settingsItemInfoList, settingsClockPreviewInfo, deviceType, pkgName, settingsAppInfo);

        // The device type goes into the parameter named result; it names the folder under the
        // files directory.
        PreviewTagParsing_SettingsFile(settingsClockPreviewInfo, deviceType, pkgName, deviceID);

//////////////////////////////////////////////////////////////////////// Result

        ResultTagParsing_ResultFile(settingsItemInfoList, settingsClockPreviewInfo, deviceType, pkgName);


///////////////////// preview part ////////////////////////
        PreviewTagParsing_ResultFile(settingsItemInfoList, settingsClockPreviewInfo, deviceType, pkgName, deviceID);

        // Written to the backup-restore manager's internal path; without a manager for the device,
        // no file is written.
        makeResultXML(settingsItemInfoList, settingsClockPreviewInfo, pkgName, settingsAppInfo, deviceID);

        Log.i(TAG, "createClockResultFromSettingsXml() " + pkgName + "_result.xml creation done!!!!");
    }

    /**
     * Reads <package>_settings.xml in the device-type folder and appends one SettingsItemInfo per
     * chosen Item element. A MotherCondition of type "RequiredMother" picks the Items under onTrue
     * or onFalse by installed package version. Without a MotherCondition, every Item in the file
     * is used. A missing required element throws NullPointerException, which shows a toast and
     * keeps the items added so far.
     */
    private void SettingUIParsing(ArrayList<SettingsItemInfo> settingsItemInfoList,
			String deviceType, String pkgName) {
        File xmlFile = new File(getDataFileDir(deviceType, pkgName+"_settings.xml"));
        InputStream is = null;
        DocumentBuilderFactory factory = null;
        DocumentBuilder builder = null;
        try {
            is = new BufferedInputStream(new FileInputStream(xmlFile));
            factory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities where the parser supports turning them off
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException pce) {
                Log.d(TAG, "external entity features not supported");
            }
            factory.setExpandEntityReferences(false);
            builder = factory.newDocumentBuilder();
            Document document = builder.parse(is, null);

            Element mElement = null;
            NodeList InfomationNode = document.getElementsByTagName("Application");

            boolean bOnTrue = true;
            try {
                // With no MotherCondition, item(0) is null and the getAttribute call below throws.
                // The NullPointerException catch then falls back to all Item elements.
                Element MotherCondition_element = (Element) document.getElementsByTagName("MotherCondition").item(0);
                String condition_type = MotherCondition_element.getAttribute("type");
                String condition_packageName = MotherCondition_element.getAttribute("packageName");
                String condition_minVersionCode = MotherCondition_element.getAttribute("minVersionCode");

                Log.d(TAG,"condition_type:" + condition_type
                        + "    , condition_packageName:" + condition_packageName
                        + "   , condition_minVersionCode:" + condition_minVersionCode);

                if (condition_type.equals("RequiredMother")) {
                    // Versions compare as doubles. Example: minVersionCode "300" with installed
                    // versionCode 250 gives 300 <= 250, false, so onFalse. A package that is not
                    // installed keeps -1 and also takes onFalse.
                    double minVersionCode_requiredPackag = Double.valueOf(condition_minVersionCode);
                    double versionCode_installed_requiredPackag = -1;

                    boolean installedPackage = true;
                    try {
                        // getApplicationInfo only tests presence, using the lower-cased name; the
                        // version comes from getPackageInfo with the name as written.
                        HMApplication.getAppContext().getPackageManager().getApplicationInfo(condition_packageName.toLowerCase(Locale.US), PackageManager.GET_META_DATA);
                        versionCode_installed_requiredPackag = HMApplication.getAppContext().getPackageManager().getPackageInfo(condition_packageName, PackageManager.GET_META_DATA).versionCode;
                    } catch(PackageManager.NameNotFoundException e) {
                        Log.d(TAG, "RequiredMother >> NameNotFoundException not installed the requiredPackage");
                        installedPackage = false;
                    }

                    if (installedPackage && (minVersionCode_requiredPackag <= versionCode_installed_requiredPackag)) {
                        bOnTrue = true;
                    } else {
                        bOnTrue = false;
                    }

                    if(bOnTrue) {
                        Log.d(TAG, "__ onTrue __");
                        Element onTrue_element = (Element) MotherCondition_element.getElementsByTagName("onTrue").item(0);
                        InfomationNode = onTrue_element.getElementsByTagName("Item");

                    } else {
                        Log.d(TAG, "__ onFalse __");
                        Element onFalse_element = (Element) MotherCondition_element.getElementsByTagName("onFalse").item(0);
                        InfomationNode = onFalse_element.getElementsByTagName("Item");

                    }
                }
            } catch(NullPointerException e) {
                Log.d(TAG, "Not exist MotherCondition !!");
                InfomationNode = document.getElementsByTagName("Item");
            }

            int InfomationNode_count = InfomationNode.getLength();
            Log.d(TAG,"InfomationNode_count : " + InfomationNode_count);
            String tTitle = null, tSubTitle = null;

            for(int i = 0; i < InfomationNode_count; i++) {
                // Each selected node must be an Element with a Title child; a missing Title throws
                // and ends the loop.
                mElement = (Element) InfomationNode.item(i);
                String aid = mElement.getAttribute("id");
                String atitle_type = mElement.getAttribute("title_type");
                String asetting_type = mElement.getAttribute("setting_type");

                Element mElement2 = (Element) mElement.getElementsByTagName("Title").item(0);
                tTitle = mElement2.getTextContent();

                SettingsItemInfo listItem = new SettingsItemInfo();
                listItem.setID(aid);
                listItem.setTitleType(atitle_type);
                listItem.setSettingType(asetting_type);
                listItem.setTitle(tTitle);

                // Title-type items hold one control. Checkbox and switch read only their checked
                // state, inputbox reads its SubTitle text, and other setting types keep just the
                // common fields.
                if(atitle_type.compareTo("title")==0) {
                    if(asetting_type.compareTo("checkbox")== 0) {
                        SettingsItemCheckBox iCheckBox = new SettingsItemCheckBox();
                        Element mElement_checkbox = (Element) mElement.getElementsByTagName("CheckBox").item(0);
                        String achecked = mElement_checkbox.getAttribute("checked");
                        iCheckBox.setChecked(achecked);
                        listItem.setCheckBox(iCheckBox);

                    } else if(asetting_type.compareTo("switch")== 0) {
                        SettingsItemSwitchBtn iSwitchBtn = new SettingsItemSwitchBtn();
                        Element mElement_switchbtn = (Element) mElement.getElementsByTagName("SwitchButton").item(0);
                        String achecked = mElement_switchbtn.getAttribute("switch_checked");
                        iSwitchBtn.setSwitchChecked(achecked);
                        listItem.setSwitchBtn(iSwitchBtn);

                    } else if(asetting_type.compareTo("inputbox")== 0) {
                        Element mElement2_subtitle = (Element) mElement.getElementsByTagName("SubTitle").item(0);
                        tSubTitle = mElement2_subtitle.getTextContent();
                        listItem.setSubTitle(tSubTitle);
                    }

                } else {
                    // Non-title items must have a SubTitle. It is read before the control and set
                    // after it.
                    Element mElement2_subtitle = (Element) mElement.getElementsByTagName("SubTitle").item(0);
                    tSubTitle = mElement2_subtitle.getTextContent();
                    if(asetting_type.compareTo("checkbox")== 0) {
                        SettingsItemCheckBox iCheckBox = new SettingsItemCheckBox();
                        Element mElement_checkbox = (Element) mElement.getElementsByTagName("CheckBox").item(0);
                        String chkboxid = mElement_checkbox.getAttribute("id");
                        String achecked = mElement_checkbox.getAttribute("checked");
                        // getAttribute returns "" for a missing attribute, so an absent id leaves
                        // the checkbox id unset.
                        if(chkboxid.compareTo("")!=0) {
                            iCheckBox.setId(chkboxid);
                        }
                        iCheckBox.setChecked(achecked);

                        // CheckBoxItem texts are kept in document order; the value pass later
                        // swaps the subtitle between the first two of them.
                        NodeList checkboxItemNode = mElement.getElementsByTagName("CheckBoxItem");
                        int arrayLength = checkboxItemNode.getLength();
                        String []chkItem = new String [arrayLength];

                        for(int k=0; k<arrayLength; k++) {
                            Element itemElement = (Element) checkboxItemNode.item(k);
                            String inStr = itemElement.getTextContent();
                            chkItem[k] = inStr;
                        }
                        iCheckBox.setItem(chkItem);
                        listItem.setCheckBox(iCheckBox);

                    } else if(asetting_type.compareTo("switch")== 0) {
                        SettingsItemSwitchBtn iSwitchBtn = new SettingsItemSwitchBtn();
                        Element mElement_switchbtn = (Element) mElement.getElementsByTagName("SwitchButton").item(0);
                        String switchid = mElement_switchbtn.getAttribute("id");
                        String achecked = mElement_switchbtn.getAttribute("switch_checked");
                        if(switchid.compareTo("")!=0) {
                            iSwitchBtn.setId(switchid);
                        }
                        iSwitchBtn.setSwitchChecked(achecked);

                        NodeList switchItemNode = mElement.getElementsByTagName("SwitchItem");
                        int arrayLength = switchItemNode.getLength();
                        String []chkItem = new String [arrayLength];

                        for(int k=0; k<arrayLength; k++) {
                            Element itemElement = (Element) switchItemNode.item(k);
                            String inStr = itemElement.getTextContent();
                            chkItem[k] = inStr;
                        }
                        iSwitchBtn.setItem(chkItem);
                        listItem.setSwitchBtn(iSwitchBtn);
                    }
                    listItem.setSubTitle(tSubTitle);
                }
                settingsItemInfoList.add(listItem);
            }

        } catch(NullPointerException npe) {
            // Covers any element missing above; the user sees a toast naming the file, and the
            // items added so far remain.
            npe.printStackTrace();
            CommonUtils.showToast("Error while parsing " + pkgName + "_settings.xml");

        } catch(Exception e) {
            e.printStackTrace();

        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Fills the preview model from the first Preview element of <package>_settings.xml. Sections
     * run in this order: backgrounds, date buttons, complication backgrounds, dials, clock hands,
     * date images, font, digital time images, complication images and colour table. Each section
     * clears its part of the model first. Any exception stops parsing at that point, and sections
     * already read stay in the model.
     */
    private void PreviewTagParsing_SettingsFile(SettingsClockPreviewInfo settingsClockPreviewInfo, String result, String pkgName, String deviceID) {
        Log.i(TAG, "PreviewTagParsing_SettingsFile() - START");

        DocumentBuilderFactory Factory_Settings = null;
        DocumentBuilder documentBuilder_Settings = null;
        Document settingRoot = null;
        NodeList Settings_Preview_NL = null;

        Element Settings_Preview_Element;
        Element Settings_Background_Element;
        NodeList Settings_Background_NL;

        Element Settings_Dial_Element;
        NodeList Settings_Dial_NL;
        //
        Element Settings_ClockHand_Element;
        NodeList Settings_ClockHand_NL;
        NodeList Settings_ClockHands_Hour_NL;
        NodeList Settings_ClockHands_Min_NL;
        NodeList Settings_ClockHands_Sec_NL;
        //
        Element Settings_Font_Element;
        NodeList Settings_Font_Style_NL;

        BufferedInputStream bis = null;

        // The parameter named result holds the device-type folder.
        File file = new File(getDataFileDir(result, pkgName + "_" + "settings.xml"));

        try {
            bis = new BufferedInputStream(new FileInputStream(file));

            Factory_Settings = DocumentBuilderFactory.newInstance();
            // the settings file needs no external entities
            try {
                Factory_Settings.setFeature("http://xml.org/sax/features/external-general-entities", false);
                Factory_Settings.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // parser does not support these features
            }

            documentBuilder_Settings = Factory_Settings.newDocumentBuilder();
            settingRoot = documentBuilder_Settings.parse(bis, null);

            // Only the first Preview element is used; without one, the getAttribute below throws
            // and nothing is parsed.
            Settings_Preview_NL = settingRoot.getElementsByTagName("Preview");
            Settings_Preview_Element = (Element) Settings_Preview_NL.item(0);

            settingsClockPreviewInfo.clearBGInfo();
            String sBGNum = Settings_Preview_Element.getAttribute("selected_bg");
            int selectedBG_Num = -1;
            // selected_bg is a 1-based position among the ImageFileName children. An empty or
            // absent value leaves -1, which selects none.
            if( sBGNum!=null && !sBGNum.isEmpty() ) selectedBG_Num = Integer.parseInt(sBGNum);

            Settings_Background_Element = ((Element) Settings_Preview_Element.getElementsByTagName("Background").item(0));
            settingsClockPreviewInfo.getBGInfo().setClockHandChangeableState(Settings_Background_Element.getAttribute("changeable_clock_hand"));
            settingsClockPreviewInfo.getBGInfo().setDateButtonChangeableState(Settings_Background_Element.getAttribute("changeable_date_button"));
            settingsClockPreviewInfo.getBGInfo().setComplicationBGChangeableState(Settings_Background_Element.getAttribute("changeable_complication_bg"));
            settingsClockPreviewInfo.getBGInfo().setImageFilenameChangeableState(Settings_Background_Element.getAttribute("changeable_filename"));
            settingsClockPreviewInfo.getBGInfo().setBGColor(Settings_Background_Element.getAttribute("bg_color"));


            Settings_Background_NL = Settings_Background_Element.getElementsByTagName("ImageFileName");
            int bgItemLength = Settings_Background_NL.getLength();
            Log.d(TAG, "bgItemLength : "+bgItemLength);
            for (int i = 0; i < bgItemLength; i++) {
                Element Settings_Background_ImageFileName = (Element) Settings_Background_NL.item(i);
                String imageFileName = Settings_Background_ImageFileName.getTextContent();

                Log.d(TAG, "getAllBGList().add(Settings_Background_NL.item("+i+").getTextContent()) : "+Settings_Background_ImageFileName.getTextContent());
                // For backgrounds whose file names change, a name missing from the clock resource
                // folder is replaced by ClockUtils.getBackgroundImageFileName with
                // "_com_off_vi_off". The replacement goes into the full list.
                if(settingsClockPreviewInfo.getBGInfo().isChangeableImageFileName()) {
                    String bgImagePath = ClockUtils.getClockRscFolderFullPath(HMApplication.getAppContext(), deviceID) + imageFileName;
                    if(!FileUtils.isExistedFile(bgImagePath)){
                        imageFileName = ClockUtils.getBackgroundImageFileName(HMApplication.getAppContext(), deviceID, imageFileName, "_com_off_vi_off");
                    }
                }
                settingsClockPreviewInfo.getBGInfo().getAllBGList().add(imageFileName);
                Log.d(TAG, "imageFileName : "+imageFileName);
                // The id list and the hand, date-button and complication-background id lists grow
                // in step with the full list, so index i names the same background in each. The
                // last three grow only when their changeable flag is set.
                settingsClockPreviewInfo.getBGInfo().getIdList().add(Settings_Background_ImageFileName.getAttribute("id"));
                Log.d(TAG, "getIdList().add(Settings_Background_NL.item("+i+").getAttribute(WatchfacesConstant.ATTRIBUTE_NAME_ID)) : "+Settings_Background_ImageFileName.getAttribute("id"));
                if(settingsClockPreviewInfo.getBGInfo().isChangeableClockHand()) {
                    settingsClockPreviewInfo.getBGInfo().getClockHandIdList().add(Settings_Background_ImageFileName.getAttribute("selected_hand_id"));
                    Log.d(TAG, "getClockHandIdList().add(Settings_Background_NL.item("+i+").getAttribute(WatchfacesConstant.ATTRIBUTE_NAME_SELECTED_HAND_ID)) : "+Settings_Background_ImageFileName.getAttribute("selected_hand_id"));
                }
                if(settingsClockPreviewInfo.getBGInfo().isChangeableDateButton()) {
                    settingsClockPreviewInfo.getBGInfo().getDateButtonIdList().add(Settings_Background_ImageFileName.getAttribute("selected_date_button_id"));
                    Log.d(TAG, "getDateButtonIdList().add(Settings_Background_NL.item("+i+").getAttribute(WatchfacesConstant.ATTRIBUTE_NAME_SELECTED_DATE_BUTTON_ID)) : "+Settings_Background_ImageFileName.getAttribute("selected_date_button_id"));
                }
                if(settingsClockPreviewInfo.getBGInfo().isChangeableComplicationBG()) {
                    settingsClockPreviewInfo.getBGInfo().getComplicationBGIdList().add(Settings_Background_ImageFileName.getAttribute("selected_complication_bg_id"));
                    Log.d(TAG, "getComplicationBGIdList().add(Settings_Background_NL.item("+i+").getAttribute(WatchfacesConstant.ATTRIBUTE_NAME_SELECTED_COMPLICATION_BG_ID)) : "+Settings_Background_ImageFileName.getAttribute("selected_complication_bg_id"));
                }

                // Example: selected_bg="2" matches at i = 1, the second image. It is added to the
                // selected list and sets the selected wallpaper id.
                if( selectedBG_Num!=-1 ) {
                    if(selectedBG_Num == i+1) {
                        settingsClockPreviewInfo.getBGInfo().getSelectedBGList().add(Settings_Background_NL.item(i).getTextContent());
                        Log.i(TAG, "getSelectedBGList().add(Settings_Background_NL.item("+i+").getTextContent()) : "+Settings_Background_NL.item(i).getTextContent());
                        settingsClockPreviewInfo.getBGInfo().setSelectedWallPaperId();
                    }
                }
            }

            // Optional background colour, taken from the first Color under Background.
            Element Settings_Background_Color_Element = (Element) Settings_Background_Element.getElementsByTagName("Color").item(0);
            if(Settings_Background_Color_Element!=null) {
                settingsClockPreviewInfo.getBGInfo().getColor().setColor(Settings_Background_Color_Element.getAttribute("r"),
                        Settings_Background_Color_Element.getAttribute("g"),
                        Settings_Background_Color_Element.getAttribute("b"),
                        Settings_Background_Color_Element.getAttribute("a"));
            }

            //gallery group info
            NodeList galleryInfos_NL = Settings_Preview_Element.getElementsByTagName("GalleryInfos");
            // getElementsByTagName returns an empty list rather than null, so the length check
            // decides; only the first GalleryInfos is read.
            if (galleryInfos_NL != null) {
                if (galleryInfos_NL.getLength() > 0) {
                    Element galleryInfos_Element = (Element) galleryInfos_NL.item(0);
                    String group = galleryInfos_Element.getAttribute("group");
                    Log.d(TAG, "Gallery Infos - group : " + group);
                    settingsClockPreviewInfo.getBGInfo().setGalleryGroup(group);
                }
            }

            settingsClockPreviewInfo.clearDateButtonsInfo();
            NodeList dateButton_NL = Settings_Preview_Element.getElementsByTagName("DateButton");
            NodeList dateButton_ImageFileName_NL;

            int dateButtonItemLength = dateButton_NL.getLength();
            Log.d(TAG, "dateButtonItemLength : "+dateButtonItemLength);
            for (int i = 0; i < dateButtonItemLength; i++) {
                Element dateButton_Element = (Element) dateButton_NL.item(i);
                dateButton_ImageFileName_NL = dateButton_Element.getElementsByTagName("ImageFileName");

                String id = dateButton_Element.getAttribute("id");
                String font_color_r = dateButton_Element.getAttribute("font_color_r");
                String font_color_g = dateButton_Element.getAttribute("font_color_g");
                String font_color_b = dateButton_Element.getAttribute("font_color_b");
                // Each DateButton needs an ImageFileName child; its font colour takes a fixed
                // alpha of "255".
                String imageFileName = dateButton_ImageFileName_NL.item(0).getTextContent();

                settingsClockPreviewInfo.getDateButtonsInfo().getDateButtonList().add(new DateButton(id, new Color(font_color_r, font_color_g, font_color_b, "255"), imageFileName));
                Log.d(TAG, "DateButton("+i+") : " +
                        "id : "+id+", " +
                        "font_color_r : "+font_color_r+", " +
                        "font_color_g : "+font_color_g+", " +
                        "font_color_b : "+font_color_b+", " +
                        "imageFileName : "+imageFileName);
            }

            settingsClockPreviewInfo.clearComplicationBGsInfo();
            // ComplicationBG entries are read only when the background says they change. A missing
            // ComplicationBG element then throws and ends parsing.
            if(settingsClockPreviewInfo.getBGInfo().isChangeableComplicationBG()) {
                NodeList complicationBG_NL = Settings_Preview_Element.getElementsByTagName("ComplicationBG");
                Element complicationBG_Element = (Element) complicationBG_NL.item(0);
                NodeList complicationBG_ImageFileName_NL = complicationBG_Element.getElementsByTagName("ImageFileName");

                int complicationBGImageFileNameItemLength = complicationBG_ImageFileName_NL.getLength();
                Log.d(TAG, "complicationBGImageFileNameItemLength : "+complicationBGImageFileNameItemLength);
                for (int i = 0; i < complicationBGImageFileNameItemLength; i++) {
                    Element complicationBG_ImageFileName_Element = (Element) complicationBG_ImageFileName_NL.item(i);

                    String id = complicationBG_ImageFileName_Element.getAttribute("id");
                    String imageFileName = complicationBG_ImageFileName_Element.getTextContent();

                    settingsClockPreviewInfo.getComplicationBGsInfo().getComplicationBGsList().add(new ComplicationBG(id, imageFileName));
                    Log.d(TAG, "ComplicationBG("+i+") : " +
                            "id : "+id+", " +
                            "imageFileName : "+imageFileName);
                }
            }

            settingsClockPreviewInfo.clearDialsInfo();
            String dialGroupName = Settings_Preview_Element.getAttribute("selected_dial");
            // getAttribute returns an empty string, not null, for a missing attribute, so the
            // isEmpty test is the one that decides. The same holds for later checks of this form.
            if( dialGroupName!=null ) {
                if( !dialGroupName.isEmpty() ) {

                    settingsClockPreviewInfo.getDialsInfo().setSelectedGroup(dialGroupName);
                    Log.d(TAG, "selected_dial : "+dialGroupName);
                    Settings_Dial_NL = Settings_Preview_Element.getElementsByTagName("Dial");
                    Element clockDialColorTable = (Element) Settings_Preview_Element.getElementsByTagName("ColorTable").item(0);

                    int dialItemLength = Settings_Dial_NL.getLength();
                    Log.d(TAG, "dialItemLength : "+dialItemLength);
                    for (int i = 0; i < dialItemLength; i++) {
                        Dial clockDialInfo = new Dial();

                        Settings_Dial_Element = (Element) Settings_Dial_NL.item(i);
                        clockDialInfo.setGroup(Settings_Dial_Element.getAttribute("group"));

                        // Dial i takes the colour at position i of the first ColorTable, so that
                        // table must have at least as many Color entries as there are Dial
                        // elements.
                        if(clockDialColorTable!=null) {
                            NodeList Settings_Color_NL = clockDialColorTable.getElementsByTagName("Color");
                            Element Settings_Color_Element = (Element) Settings_Color_NL.item(i);
                            clockDialInfo.getColor().setColor(Settings_Color_Element.getAttribute("r"),
                                    Settings_Color_Element.getAttribute("g"),
                                    Settings_Color_Element.getAttribute("b"),
                                    Settings_Color_Element.getAttribute("a"));
                        }

                        settingsClockPreviewInfo.getDialsInfo().getDialList().add(clockDialInfo);
                    }
                } else {
                    Log.e(TAG, "No dial!!!");
                }
            } else {
                Log.e(TAG, "No dial!!!");
            }

            settingsClockPreviewInfo.clearClockHandsInfo();
            String clockHandsGroupName = Settings_Preview_Element.getAttribute("selected_clock_hands");
            NodeList Settings_ClockHands_NL;
            String setId, group, preview, interval;

            if( clockHandsGroupName!=null ) {
                if( !clockHandsGroupName.isEmpty() ) {

                    settingsClockPreviewInfo.getClockHandsInfo().setSelectedGroup(clockHandsGroupName);
                    Log.d(TAG, "selected_clock_hands : "+clockHandsGroupName);
                    Settings_ClockHands_NL = Settings_Preview_Element.getElementsByTagName("ClockHands");
                    Element Settings_ClockHands_Element = (Element) Settings_ClockHands_NL.item(0);

                    interval = Settings_ClockHands_Element.getAttribute("interval");
                    // An empty interval means 0; a non-numeric one throws and ends parsing.
                    if(interval!=null && !interval.isEmpty()) settingsClockPreviewInfo.getClockHandsInfo().setInterval(Integer.parseInt(interval));
                    else settingsClockPreviewInfo.getClockHandsInfo().setInterval(0);

                    Settings_ClockHand_NL = Settings_Preview_Element.getElementsByTagName("ClockHand");
                    int clockHandItemLength = Settings_ClockHand_NL.getLength();
                    Log.d(TAG, "clockHandItemLength : "+clockHandItemLength);
                    for (int i = 0; i < clockHandItemLength; i++) {
                        // Looks the i-th ClockHand up again from Preview; it is the same element
                        // as in the list above.
                        Settings_ClockHand_Element = (Element) Settings_Preview_Element.getElementsByTagName("ClockHand").item(i);
                        setId = Settings_ClockHand_Element.getAttribute("id");

                        group = Settings_ClockHand_Element.getAttribute("group");

                        preview = Settings_ClockHand_Element.getAttribute("preview");

                        ClockHand clockHandInfo = new ClockHand();
                        clockHandInfo.setId(setId);
                        clockHandInfo.setGroup(group);
                        clockHandInfo.setPreview(preview);

                        // Hour
                        Element Settings_ClockHands_Hour_Element = ( (Element) Settings_ClockHand_Element.getElementsByTagName("Hour").item(0));
                        Settings_ClockHands_Hour_NL = Settings_ClockHands_Hour_Element.getElementsByTagName("ImageFileName");
                        int hourItemLength = Settings_ClockHands_Hour_NL.getLength();
                        Log.d(TAG,"hourItemLength : "+hourItemLength);
                        for (int h=0;h < hourItemLength;h++) {

                            Element Settings_ClockHands_Hour_ImageFileName = (Element) Settings_ClockHands_Hour_NL.item(h);
                            String texture_type = Settings_ClockHands_Hour_ImageFileName.getAttribute("id");

                            if (texture_type.equals("MainTexture"))
                                clockHandInfo.getHourTexture().setMainTexture(Settings_ClockHands_Hour_ImageFileName.getTextContent());
                            else if (texture_type.equals("ShadowTexture"))
                                clockHandInfo.getHourTexture().setShadowTexture(Settings_ClockHands_Hour_ImageFileName.getTextContent());
                            else if (texture_type.equals("BarTexture"))
                                clockHandInfo.getHourTexture().setBarTexture(Settings_ClockHands_Hour_ImageFileName.getTextContent());

                            Log.d(TAG, "Settings_ClockHands_Hour_NL.item("+h+").getTextContent() : "+Settings_ClockHands_Hour_ImageFileName.getTextContent());
                        }

                        // Min
                        Element Settings_ClockHands_Min_Element = (Element) Settings_ClockHand_Element.getElementsByTagName("Min").item(0);
                        Settings_ClockHands_Min_NL = Settings_ClockHands_Min_Element.getElementsByTagName("ImageFileName");
                        int minItemLength = Settings_ClockHands_Min_NL.getLength();
                        for (int m=0;m < minItemLength;m++) {

                            Element Settings_ClockHands_Min_ImageFileName = (Element) Settings_ClockHands_Min_NL.item(m);
                            String texture_type = Settings_ClockHands_Min_ImageFileName.getAttribute("id");

                            if (texture_type.equals("MainTexture"))
                                clockHandInfo.getMinTexture().setMainTexture(Settings_ClockHands_Min_ImageFileName.getTextContent());
                            else if (texture_type.equals("ShadowTexture"))
                                clockHandInfo.getMinTexture().setShadowTexture(Settings_ClockHands_Min_ImageFileName.getTextContent());
                            else if (texture_type.equals("BarTexture"))
                                clockHandInfo.getMinTexture().setBarTexture(Settings_ClockHands_Min_ImageFileName.getTextContent());

                            Log.d(TAG, "Settings_ClockHands_Min_NL.item("+m+").getTextContent() : "+Settings_ClockHands_Min_ImageFileName.getTextContent());
                        }

                        // Sec
                        Element Settings_ClockHands_Sec_Element = (Element) Settings_ClockHand_Element.getElementsByTagName("Sec").item(0);
                        Settings_ClockHands_Sec_NL = Settings_ClockHands_Sec_Element.getElementsByTagName("ImageFileName");
                        int secItemLength = Settings_ClockHands_Sec_NL.getLength();
                        for (int s=0;s < secItemLength;s++) {

                            Element Settings_ClockHands_Sec_ImageFileName = (Element) Settings_ClockHands_Sec_NL.item(s);
                            String texture_type = Settings_ClockHands_Sec_ImageFileName.getAttribute("id");

                            if (texture_type.equals("MainTexture"))
                                clockHandInfo.getSecTexture().setMainTexture(Settings_ClockHands_Sec_ImageFileName.getTextContent());
                            else if (texture_type.equals("ShadowTexture"))
                                clockHandInfo.getSecTexture().setShadowTexture(Settings_ClockHands_Sec_ImageFileName.getTextContent());
                            else if (texture_type.equals("BarTexture"))
                                clockHandInfo.getSecTexture().setBarTexture(Settings_ClockHands_Sec_ImageFileName.getTextContent());

                            Log.d(TAG, "Settings_ClockHands_Sec_NL.item("+s+").getTextContent() : "+Settings_ClockHands_Sec_ImageFileName.getTextContent());
                        }

                        settingsClockPreviewInfo.getClockHandsInfo().getClockHandList().add(clockHandInfo);

                    }

                    String clockHandPosType = "", clockHandPosId = "", clockHandPosLeft = "", clockHandPosTop = "";
                    NodeList tagClockHandInfo_NL = Settings_Preview_Element.getElementsByTagName("ClockHandInfo");
                    if (tagClockHandInfo_NL != null) {
                        if (tagClockHandInfo_NL.getLength() > 0) {
                            Log.d(TAG,"ClockHandInfo Node!!!");
                            int complicationImages_NL_Length = tagClockHandInfo_NL.getLength();
                            for (int i = 0; i < complicationImages_NL_Length; i++) {
                                Element clockHandInfo_Element = (Element) tagClockHandInfo_NL.item(i);
                                clockHandPosType = clockHandInfo_Element.getAttribute("type");
                                // Each ClockHandInfo block's type is stored on the hands model and
                                // used as the key for that block's positions and image files.
                                settingsClockPreviewInfo.getClockHandsInfo().setClockHandInfoType(clockHandPosType);


                                // Clock Hand Position
                                NodeList clockHandPos_NL = clockHandInfo_Element.getElementsByTagName("ClockHandPos");
                                int clockHandPos_NL_Length = clockHandPos_NL.getLength();

                                for (int j = 0; j < clockHandPos_NL_Length; j++) {
                                    Element clockHandPos_Element = (Element)clockHandPos_NL.item(j);

                                    clockHandPosId = clockHandPos_Element.getAttribute("id");
                                    clockHandPosLeft = clockHandPos_Element.getAttribute("left");
                                    clockHandPosTop = clockHandPos_Element.getAttribute("top");
                                    // id, left and top must be integers, or parsing ends here.
                                    settingsClockPreviewInfo.getClockHandsInfo().setClockHandPos(clockHandPosType, Integer.parseInt(clockHandPosId), Integer.parseInt(clockHandPosLeft), Integer.parseInt(clockHandPosTop));

                                    Log.d(TAG, "clockHandPos - type : "+clockHandPosType+", left : "+clockHandPosLeft+", top : "+clockHandPosTop);
                                }

                                // Clock Hand Image File
                                NodeList clockHandImageFile_NL = clockHandInfo_Element.getElementsByTagName("ImageFileName");
                                int clockHandImageFile_Lengh = clockHandImageFile_NL.getLength();

                                for (int j = 0; j < clockHandImageFile_Lengh; j++) {
                                    Element ClockHandImageFiles_Element = (Element)clockHandImageFile_NL.item(j);

                                    clockHandPosId = ClockHandImageFiles_Element.getAttribute("id");
                                    String clockHandImageFileName = ClockHandImageFiles_Element.getTextContent();

                                    settingsClockPreviewInfo.getClockHandsInfo().setClockHandImageFiles(clockHandPosType, clockHandPosId, clockHandImageFileName);

                                    Log.d(TAG, "SecHandColor - id : "+clockHandPosId+", fileName : "+clockHandImageFileName);
                                }

                                //ClockHandOrder
                                NodeList clockHandOrder_NL = clockHandInfo_Element.getElementsByTagName("ClockHandOrder");
                                int clockHandOrder_Length = clockHandOrder_NL.getLength();
                                for (int j = 0; j < clockHandOrder_Length; j++) {
                                    Element clockHandOrder_Element = (Element) clockHandOrder_NL.item(j);
                                    clockHandPosId = clockHandOrder_Element.getAttribute("id");
                                    // The order attribute travels in the variable also used for
                                    // left and is stored as a string pair with the id.
                                    clockHandPosLeft = clockHandOrder_Element.getAttribute("order");

                                    settingsClockPreviewInfo.getClockHandsInfo().addClockHandOrder(clockHandPosId, clockHandPosLeft);
                                    Log.d(TAG, "ClockHandOrder - id : "+clockHandPosId+", order : "+clockHandPosLeft);
                                }
                            }
                        }
                    }

                } else {
                    Log.e(TAG, "No hands!!!");
                }
            } else {
                Log.e(TAG, "No hands!!!");
            }

            settingsClockPreviewInfo.clearDateButtonImgInfo();
            //subtags--isShown
            NodeList dateButtonImgInfo_NL = Settings_Preview_Element.getElementsByTagName("DateButtonImgInfo");
            if (dateButtonImgInfo_NL != null) {
                if (dateButtonImgInfo_NL.getLength() > 0) {

                    Element dateButtonImgInfo_Element = (Element) dateButtonImgInfo_NL.item(0);
                    String isShown = dateButtonImgInfo_Element.getAttribute("isShown");
                    String axis = dateButtonImgInfo_Element.getAttribute("axis");
                    // isShown is compared with "TRUE" ignoring case, so any other value, empty
                    // included, gives false. An empty axis means 0.
                    settingsClockPreviewInfo.getDateButtonImgInfo().setIsShown("TRUE".equalsIgnoreCase(isShown));
                    if(!axis.isEmpty() && !axis.equals("")) settingsClockPreviewInfo.getDateButtonImgInfo().setAxis(Integer.parseInt(axis));
                    else settingsClockPreviewInfo.getDateButtonImgInfo().setAxis(0);

                    //subtags--backgroundInfo
                    NodeList backgroundInfo_NL = Settings_Preview_Element.getElementsByTagName("BackgroundInfo");
                    if (backgroundInfo_NL != null) {
                        if (backgroundInfo_NL.getLength() > 0) {

                            Element backgroundInfo_Element = (Element) backgroundInfo_NL.item(0);
                            String left = backgroundInfo_Element.getAttribute("left");
                            String top = backgroundInfo_Element.getAttribute("top");
                            // BackgroundInfo, DateInfo and DayInfo need integer coordinates, and
                            // only the first of each is read.
                            settingsClockPreviewInfo.getDateButtonImgInfo().setBackgroundInfo(Integer.parseInt(left), Integer.parseInt(top));
                            Log.d(TAG, "backgroundInfo = left : " + left + ", top : " + top);
                        }
                    }

                    //subtags--dateInfo
                    NodeList dateFontImgInfo_NL = Settings_Preview_Element.getElementsByTagName("DateInfo");
                    if (dateFontImgInfo_NL != null) {
                        if (dateFontImgInfo_NL.getLength() > 0) {

                            Element dateFontImgInfo_Element = (Element) dateFontImgInfo_NL.item(0);
                            String left = dateFontImgInfo_Element.getAttribute("left");
                            String top = dateFontImgInfo_Element.getAttribute("top");
                            String widthArea = dateFontImgInfo_Element.getAttribute("width");
                            String heightArea = dateFontImgInfo_Element.getAttribute("height");
                            settingsClockPreviewInfo.getDateButtonImgInfo().setDateInfo(Integer.parseInt(left), Integer.parseInt(top), Integer.parseInt(widthArea), Integer.parseInt(heightArea));
                            Log.d(TAG, "dateInfo = left : " + left + ", top : " + top + ", widthArea : " + widthArea + ", heightArea : " + heightArea);
                        }
                    }

                    //subtags--dayInfo
                    NodeList dayFontImgInfo_NL = Settings_Preview_Element.getElementsByTagName("DayInfo");
                    if (dayFontImgInfo_NL != null) {
                        if (dayFontImgInfo_NL.getLength() > 0) {

                            Element dayFontImgInfo_Element = (Element) dayFontImgInfo_NL.item(0);
                            String left = dayFontImgInfo_Element.getAttribute("left");
                            String top = dayFontImgInfo_Element.getAttribute("top");
                            settingsClockPreviewInfo.getDateButtonImgInfo().setDayInfo(Integer.parseInt(left), Integer.parseInt(top));
                            Log.d(TAG, "dayInfo = left : " + left + ", top : " + top);
                        }
                    }

                    //subtags-- numberImage
                    NodeList numberImage_NL = Settings_Preview_Element.getElementsByTagName("NumberImage");
                    // NumberImage, DayImage and MonthImage are read from every match under
                    // Preview. Each ImageFileName is stored under its parent's id together with
                    // its own id.
                    if (numberImage_NL != null) {
                        int numberImageLength = numberImage_NL.getLength();
                        for (int i = 0; i < numberImageLength; i++) {
                            Element numberImage_Element = (Element) numberImage_NL.item(i);
                            String numberId = numberImage_Element.getAttribute("id");

                            NodeList imageFileName_NL = numberImage_Element.getElementsByTagName("ImageFileName");
                            int imageFileNameLength = imageFileName_NL.getLength();
                            for (int j = 0; j < imageFileNameLength; j++) {
                                Element imageFileName_Element = (Element) imageFileName_NL.item(j);
                                String id = imageFileName_Element.getAttribute("id");
                                String fileName = imageFileName_Element.getTextContent();
                                Log.d(TAG, "number images = numberId : " + numberId + ", id : " + id + ", fileName : " + fileName);
                                settingsClockPreviewInfo.getDateButtonImgInfo().addNumberImage(numberId, id, fileName);
                            }
                        }
                    }

                    //subtags--dayImage
                    NodeList dayImage_NL = Settings_Preview_Element.getElementsByTagName("DayImage");
                    if (dayImage_NL != null) {
                        int dayImageLength = dayImage_NL.getLength();
                        for (int i = 0; i < dayImageLength; i++) {
                            Element dayImage_Element = (Element) dayImage_NL.item(i);
                            String dayId = dayImage_Element.getAttribute("id");

                            NodeList imageFileName_NL = dayImage_Element.getElementsByTagName("ImageFileName");
                            int imageFileNameLength = imageFileName_NL.getLength();
                            for (int j = 0; j < imageFileNameLength; j++) {
                                Element imageFileName_Element = (Element) imageFileName_NL.item(j);
                                String id = imageFileName_Element.getAttribute("id");
                                String fileName = imageFileName_Element.getTextContent();
                                Log.d(TAG, "day images = dayId : " + dayId + ", id : " + id + ", fileName : " + fileName);
                                settingsClockPreviewInfo.getDateButtonImgInfo().addDayImage(dayId, id, fileName);
                            }
                        }
                    }

                    //subtags--monthImage
                    NodeList monthImage_NL = Settings_Preview_Element.getElementsByTagName("MonthImage");
                    if (monthImage_NL != null) {
                        int monthImageLength = monthImage_NL.getLength();
                        for (int i = 0; i < monthImageLength; i++) {
                            Element monthImage_Element = (Element) monthImage_NL.item(i);
                            String monthId = monthImage_Element.getAttribute("id");

                            NodeList imageFileName_NL = monthImage_Element.getElementsByTagName("ImageFileName");
                            int imageFileNameLength = imageFileName_NL.getLength();
                            for (int j = 0; j < imageFileNameLength; j++) {
                                Element imageFileName_Element = (Element) imageFileName_NL.item(j);
                                String id = imageFileName_Element.getAttribute("id");
                                String fileName = imageFileName_Element.getTextContent();
                                Log.d(TAG, "month images = monthId : " + monthId + ", id : " + id + ", fileName : " + fileName);
                                settingsClockPreviewInfo.getDateButtonImgInfo().addMonthImage(monthId, id, fileName);
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "No Date button Info!!");
                }
            } else {
                Log.e(TAG, "No Date button Info!!");
            }


            settingsClockPreviewInfo.clearFontInfo();
            String fontStyleNum = Settings_Preview_Element.getAttribute("selected_font");
            // Font is read only when selected_font is non-empty, and then a Font element must
            // exist.
            if( fontStyleNum!=null && !fontStyleNum.isEmpty() ) {
                settingsClockPreviewInfo.getFontInfo().setSelectedFontStyleNum(fontStyleNum);

                Settings_Font_Element = (Element) Settings_Preview_Element.getElementsByTagName("Font").item(0);
                Settings_Font_Style_NL = Settings_Font_Element.getElementsByTagName("Style");
                int fontItemLength = Settings_Font_Style_NL.getLength();
                Log.d(TAG, "fontItemLength : "+fontItemLength);
                for (int i = 0; i < fontItemLength; i++) {
                    settingsClockPreviewInfo.getFontInfo().getFontStyleList().add(Settings_Font_Style_NL.item(i).getTextContent());
                    Log.d(TAG, "Settings_Font_Style_NL.item("+i+").getTextContent() : "+Settings_Font_Style_NL.item(i).getTextContent());
                }
                Element Settings_Font_Color_Element = (Element) Settings_Font_Element.getElementsByTagName("Color").item(0);
                if((Settings_Font_Color_Element!=null)){
                    settingsClockPreviewInfo.getFontInfo().getColor().setColor(Settings_Font_Color_Element.getAttribute("r"),
                            Settings_Font_Color_Element.getAttribute("g"),
                            Settings_Font_Color_Element.getAttribute("b"),
                            Settings_Font_Color_Element.getAttribute("a"));
                }
            }
            else {
                Log.e(TAG, "No font!!!");
            }

            settingsClockPreviewInfo.clearDigitalClockPreviewInfo();
            //subtags-- timeZoneSet
            NodeList timeZoneSet_NL = Settings_Preview_Element.getElementsByTagName("TimeZoneSet");
            if (timeZoneSet_NL != null) {
                if (timeZoneSet_NL.getLength() > 0) {
                    Log.d(TAG, "TimeZoneSet Node!!!");
                    Element timeZoneSet_Element = (Element) timeZoneSet_NL.item(0);
                    interval = timeZoneSet_Element.getAttribute("interval");
                    // This interval has no empty check, unlike the hands interval; it must be a
                    // number.
                    settingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeZoneSet().setInterval(Integer.parseInt(interval));

                    NodeList timeZone_NL = timeZoneSet_Element.getElementsByTagName("TimeZone");
                    int timeZone_NL_Length = timeZone_NL.getLength();
                    for (int i = 0; i < timeZone_NL_Length; i++) {
                        Element timeZone_Element = (Element) timeZone_NL.item(i);
                        String timeZone_id = timeZone_Element.getAttribute("id");
                        String startHour = timeZone_Element.getAttribute("startHour");
                        String endHour = timeZone_Element.getAttribute("endHour");
                        String selectedTimeZoneInfo = timeZone_Element.getAttribute("selected_time_zone_info");
                        // Each TimeZone keeps its hour range and selected info id. Its
                        // TimeZoneInfo children add an image, where the last ImageFileName wins,
                        // and colour sets with an integer opacity.
                        TimeZone timeZoneObject = new TimeZone(timeZone_id, startHour, endHour, selectedTimeZoneInfo);

                        //subtags--timeZoneInfo
                        NodeList timeZoneInfo_NL = timeZone_Element.getElementsByTagName("TimeZoneInfo");
                        int timeZoneInfo_NL_Length = timeZoneInfo_NL.getLength();
                        for (int j = 0; j < timeZoneInfo_NL_Length; j++) {
                            Element timeZoneInfo_Element = (Element) timeZoneInfo_NL.item(j);
                            String timeZoneInfo_id = timeZoneInfo_Element.getAttribute("id");
                            TimeZoneInfo timeZoneInfoObject = new TimeZoneInfo(timeZoneInfo_id);

                            //subtags-- image file
                            NodeList imageFileName_NL = timeZoneInfo_Element.getElementsByTagName("ImageFileName");
                            int imageFileName_NL_Length = imageFileName_NL.getLength();
                            for (int k = 0; k < imageFileName_NL_Length; k++) {
                                Element imageFileName_Element = (Element) imageFileName_NL.item(k);
                                String fileName = imageFileName_Element.getTextContent();
                                timeZoneInfoObject.setImageFileName(fileName);
                            }

                            //subtags-- color
                            NodeList color_NL = timeZoneInfo_Element.getElementsByTagName("Color");
                            int color_NL_length = color_NL.getLength();
                            for (int k = 0; k < color_NL_length; k++) {
                                Element color_Element = (Element) color_NL.item(k);
                                String colorId = color_Element.getAttribute("id");
                                String opacity = color_Element.getAttribute("opacity");
                                String color_r = color_Element.getAttribute("r");
                                String color_g = color_Element.getAttribute("g");
                                String color_b = color_Element.getAttribute("b");
                                String color_a = color_Element.getAttribute("a");

                                timeZoneInfoObject.addColorSet(colorId, Integer.parseInt(opacity), color_r, color_g, color_b, color_a);
                            }
                            timeZoneObject.addTimeZoneInfoList(timeZoneInfoObject);
                        }
                        settingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeZoneSet().addTimeZone(timeZoneObject);
                    }
                } else {
                    Log.e(TAG, "Time Zone is not supported.");
                }
            } else {
                Log.e(TAG, "Time Zone is not supported.");
            }

            //subtags-- timeImages
            NodeList timeImages_NL = Settings_Preview_Element.getElementsByTagName("TimeImages");
            if (timeImages_NL != null) {
                if (timeImages_NL.getLength() > 0) {
                    Log.d(TAG, "TimeImages Node!!!");
                    Element timeImages_Element = (Element) timeImages_NL.item(0);

                    //subtags--timeImageInfo
                    NodeList timeImageInfo_NL = timeImages_Element.getElementsByTagName("TimeImageInfo");
                    int timeImageInfo_NLLength = timeImageInfo_NL.getLength();
                    for (int i = 0; i < timeImageInfo_NLLength; i++) {
                        Element timeImageInfo_Element = (Element) timeImageInfo_NL.item(i);
                        String type = timeImageInfo_Element.getAttribute("type");
                        String imageId = timeImageInfo_Element.getAttribute("imageId");
                        // Each TimeImageInfo holds digit positions keyed by an integer id.
                        TimeImageInfo timeImageInfo = new TimeImageInfo(type, imageId);

                        //subtags--digitInfo
                        NodeList digitInfo_NL = timeImageInfo_Element.getElementsByTagName("DigitInfo");
                        int digitInfo_NLLength = digitInfo_NL.getLength();
                        for (int j = 0; j < digitInfo_NLLength; j++) {
                            Element digitInfo_Element = (Element) digitInfo_NL.item(j);
                            String id = digitInfo_Element.getAttribute("id");
                            String left = digitInfo_Element.getAttribute("left");
                            String top = digitInfo_Element.getAttribute("top");
                            timeImageInfo.setDigitInfo(Integer.parseInt(id), Integer.parseInt(left), Integer.parseInt(top));
                        }
                        settingsClockPreviewInfo.getDigitalClockPreviewInfo().addTimeImageInfo(timeImageInfo);

                    }

                    //subtags-- numberImage
                    NodeList numberImage_NL = timeImages_Element.getElementsByTagName("NumberImage");
                    if (numberImage_NL != null) {
                        Log.d(TAG, "NumberImages Node!!!");
                        int numberImageLength = numberImage_NL.getLength();
                        for (int i = 0; i < numberImageLength; i++) {
                            Element numberImage_Element = (Element) numberImage_NL.item(i);
                            String numberId = numberImage_Element.getAttribute("id");

                            NodeList imageFileName_NL = numberImage_Element.getElementsByTagName("ImageFileName");
                            int imageFileNameLength = imageFileName_NL.getLength();
                            for (int j = 0; j < imageFileNameLength; j++) {
                                Element imageFileName_Element = (Element) imageFileName_NL.item(j);
                                String id = imageFileName_Element.getAttribute("id");
                                String fileName = imageFileName_Element.getTextContent();
                                Log.d(TAG, "number images = numberId : " + numberId + ", id : " + id + ", fileName : " + fileName);
                                settingsClockPreviewInfo.getDigitalClockPreviewInfo().addNumberImage(numberId, id, fileName);
                            }
                        }
                    }

                    //subtags-- TimeNotationImages
                    NodeList timeNotationImages_NL = timeImages_Element.getElementsByTagName("TimeNotationImages");
                    if (timeNotationImages_NL != null) {
                        if (timeNotationImages_NL.getLength() > 0) {
                            Log.d(TAG, "TimeNotationImages Node!!!");
                            Element timeNotationImages_Element = (Element) timeNotationImages_NL.item(0);

                            //subtags-- TimeNotationPos
                            NodeList timeNotationPos_NL = timeNotationImages_Element.getElementsByTagName("TimeNotationPos");
                            int timeNotationPosLength = timeNotationPos_NL.getLength();
                            for (int i = 0; i < timeNotationPosLength; i++) {
                                Element timeNotationPos_Element = (Element) timeNotationPos_NL.item(i);
                                String language = timeNotationPos_Element.getAttribute("language");
                                String left = timeNotationPos_Element.getAttribute("left");
                                String top = timeNotationPos_Element.getAttribute("top");
                                Log.d(TAG, "time notation pos = language : " + language);
                                settingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeNotation().addTimeNotationPos(language, Integer.parseInt(left), Integer.parseInt(top));
                            }

                            //subtags-- TimeNotation file
                            NodeList imagefileName_NL = timeNotationImages_Element.getElementsByTagName("ImageFileName");
                            int imagefileName_NLLength = imagefileName_NL.getLength();
                            for (int i = 0; i < imagefileName_NLLength; i++) {
                                Element imagefileName_Element = (Element) imagefileName_NL.item(i);
                                String id = imagefileName_Element.getAttribute("id");
                                String fileName = imagefileName_Element.getTextContent();
                                Log.d(TAG, "time notation image = id : " + id + ", fileName : " + fileName);
                                settingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeNotation().setImageFileName(id, fileName);
                            }
                        }
                    }

                    //subtags-- TimeMarkImages
                    NodeList timeMarkImages_NL = timeImages_Element.getElementsByTagName("TimeMarkImages");
                    if (timeMarkImages_NL != null) {
                        if (timeMarkImages_NL.getLength() > 0) {
                            Log.d(TAG, "TimeMarkImages Node!!!");
                            Element timeMarkImages_Element = (Element) timeMarkImages_NL.item(0);

                            //subtags--timeMarkInfo
                            NodeList timeMarkInfo_NL = timeMarkImages_Element.getElementsByTagName("TimeMarkInfo");
                            int timeMarkInfo_NLLength = timeMarkInfo_NL.getLength();
                            for (int i = 0; i < timeMarkInfo_NLLength; i++) {
                                Element timeMarkInfo_Element = (Element) timeMarkInfo_NL.item(i);
                                String type = timeMarkInfo_Element.getAttribute("type");
                                String imageId = timeMarkInfo_Element.getAttribute("imageId");
                                String left = timeMarkInfo_Element.getAttribute("left");
                                String top = timeMarkInfo_Element.getAttribute("top");
                                Log.d(TAG, "time mark info = type : " + type + ", imageId : " + imageId + ", left : " + left + ", top : " + top);
                                // A TimeMarkInfo's left and top are only logged; the model keeps
                                // its type and image id.
                                settingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeMark().addComponentImageInfo(type, imageId);
                            }

                            //subtags-- time mark file
                            NodeList imagefileName_NL = timeMarkImages_Element.getElementsByTagName("ImageFileName");
                            int imagefileName_NLLength = imagefileName_NL.getLength();
                            for (int i = 0; i < imagefileName_NLLength; i++) {
                                Element imagefileName_Element = (Element) imagefileName_NL.item(i);
                                String id = imagefileName_Element.getAttribute("id");
                                String fileName = imagefileName_Element.getTextContent();
                                Log.d(TAG, "time mark image = id : " + id + ", fileName : " + fileName);
                                settingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeMark().addImageFile(id, fileName);
                            }
                        }
                    }

                    //subtags--dayImage
                    NodeList dayImage_NL = Settings_Preview_Element.getElementsByTagName("DayImage");
                    if (dayImage_NL != null) {
                        int dayImageLength = dayImage_NL.getLength();
                        for (int i = 0; i < dayImageLength; i++) {
                            Element dayImage_Element = (Element) dayImage_NL.item(i);
                            String dayId = dayImage_Element.getAttribute("id");

                            NodeList imageFileName_NL = dayImage_Element.getElementsByTagName("ImageFileName");
                            int imageFileNameLength = imageFileName_NL.getLength();
                            for (int j = 0; j < imageFileNameLength; j++) {
                                Element imageFileName_Element = (Element) imageFileName_NL.item(j);
                                String id = imageFileName_Element.getAttribute("id");
                                String fileName = imageFileName_Element.getTextContent();
                                Log.d(TAG, "day images = dayId : " + dayId + ", id : " + id + ", fileName : " + fileName);
                                settingsClockPreviewInfo.getDigitalClockPreviewInfo().addDayImage(dayId, id, fileName);
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "No TimeImages!!");
                }
            } else {
                Log.e(TAG, "No TimeImages!!");
            }

            settingsClockPreviewInfo.clearComplicationImages();
            NodeList complicationImages_NL = Settings_Preview_Element.getElementsByTagName("ComplicationImages");
            if (complicationImages_NL != null) {
                if (complicationImages_NL.getLength() > 0) {
                    Log.d(TAG, "ComplicationImages Node!!!");
                    Element complicationImages_Element = (Element) complicationImages_NL.item(0);

                    String location = complicationImages_Element.getAttribute("location");
                    String extract = complicationImages_Element.getAttribute("extract");
                    Log.d(TAG, "location : " + location + ", extract : " + extract);
                    settingsClockPreviewInfo.getComplicationImages().setLocation(location);
                    // location is stored as given. A non-empty extract attribute turns extraction
                    // on, with that value as the postfix to strip.
                    if (extract != null && !extract.isEmpty()) {
                        settingsClockPreviewInfo.getComplicationImages().setExtract(true, extract);
                    } else {
                        settingsClockPreviewInfo.getComplicationImages().setExtract(false, "");
                    }

                    //ComplicationPos
                    NodeList complicationPos_NL = complicationImages_Element.getElementsByTagName("ComplicationPos");
                    int complicationPos_NLLength = complicationPos_NL.getLength();
                    for (int i = 0; i < complicationPos_NLLength; i++) {
                        Element complicationPos_Element = (Element) complicationPos_NL.item(i);
                        String screenId = complicationPos_Element.getAttribute("screenId");
                        String left = complicationPos_Element.getAttribute("left");
                        String top = complicationPos_Element.getAttribute("top");
                        Log.d(TAG, "complication pos = screenId : " + screenId + ", left : " + left + ", top : " + top);
                        settingsClockPreviewInfo.getComplicationImages().addComplicationPos(screenId, Integer.parseInt(left), Integer.parseInt(top));
                    }

                    NodeList complicationImage_NL = complicationImages_Element.getElementsByTagName("ComplicationImage");
                    String complicationId, id, fileName, color, top, left, addPostFix;

                    int complicationImagesLength = complicationImage_NL.getLength();
                    for (int i = 0; i < complicationImagesLength; i++) {
                        Element complicationImage_Element = (Element) complicationImage_NL.item(i);
                        complicationId = complicationImage_Element.getAttribute("id");
                        left = complicationImage_Element.getAttribute("left");
                        top = complicationImage_Element.getAttribute("top");
                        addPostFix = complicationImage_Element.getAttribute("add");
                        // left and top are stored on the complication-images model as a whole, so
                        // each ComplicationImage overwrites those of the one before. Empty means
                        // 0.
                        if (left != null && !left.isEmpty()) {
                            settingsClockPreviewInfo.getComplicationImages().setLeft(Integer.parseInt(left));
                        } else {
                            settingsClockPreviewInfo.getComplicationImages().setLeft(0);
                        }
                        if (top != null && !top.isEmpty()) {
                            settingsClockPreviewInfo.getComplicationImages().setTop(Integer.parseInt(top));
                        } else {
                            settingsClockPreviewInfo.getComplicationImages().setTop(0);
                        }

                        NodeList imageFileName_NL = complicationImage_Element.getElementsByTagName("ImageFileName");
                        int imageFileNameLength = imageFileName_NL.getLength();
                        for (int j = 0; j < imageFileNameLength; j++) {
                            Element imageFileName_Element = (Element) imageFileName_NL.item(j);
                            id = imageFileName_Element.getAttribute("id");
                            fileName = imageFileName_Element.getTextContent();
                            color = imageFileName_Element.getAttribute("color");
                            // A missing colour is stored as "no".
                            if(color==null || color.isEmpty()) color = "no";
                            Log.d(TAG, "complication images = complicationId : " + complicationId + ", id : " + id + ", fileName : " + fileName + ", addPostFix : " + addPostFix + ", color : " + color);
                            settingsClockPreviewInfo.getComplicationImages().addComplicationImage(complicationId, id, fileName, color);

                            if (addPostFix != null && !addPostFix.isEmpty()) {
                                settingsClockPreviewInfo.getComplicationImages().setAddPostFix(complicationId, true, addPostFix);
                            } else {
                                settingsClockPreviewInfo.getComplicationImages().setAddPostFix(complicationId, false, "");
                            }

                            // With extraction on, ClockUtils.removePostFix strips the postfix from
                            // each file name. The result is recorded as an extract image unless it
                            // is null.
                            if (settingsClockPreviewInfo.getComplicationImages().getExtractState()) {
                                String extractId = id;
                                String extractImageFileName = ClockUtils.removePostFix(fileName, settingsClockPreviewInfo.getComplicationImages().getExtractPostFix());
                                if (extractImageFileName != null)
                                    settingsClockPreviewInfo.getComplicationImages().addExtractComplicationImage(complicationId, extractId, extractImageFileName);
                                Log.d(TAG, "extract complication images = complicationId : " + complicationId + ", id : " + extractId + ", extractImageFileName : " + extractImageFileName);
                            }
                        }

                        NodeList complicationInfo_NL = complicationImage_Element.getElementsByTagName("ComplicationInfo");
                        if (complicationInfo_NL != null) {
                            if (complicationInfo_NL.getLength() > 0) {
                                Element complicationInfo_Element = (Element) complicationInfo_NL.item(0);
                                String scale = complicationInfo_Element.getAttribute("scale");
                                String axis = complicationInfo_Element.getAttribute("axis");
                                String type = complicationInfo_Element.getAttribute("type");
                                Log.d(TAG, "scale : " + scale + ", axis : " + axis + ", type : " + type);
                                // Scale, axis and type are set only when present; scale parses as
                                // a double and axis as an integer.
                                if (scale != null && !scale.isEmpty()) {
                                    settingsClockPreviewInfo.getComplicationImages().setScale(complicationId, Double.parseDouble(scale));
                                }
                                if (axis != null && !axis.isEmpty()) {
                                    settingsClockPreviewInfo.getComplicationImages().setAxis(complicationId, Integer.parseInt(axis));
                                }
                                if (type != null && !type.isEmpty()) {
                                    settingsClockPreviewInfo.getComplicationImages().setType(complicationId, type);
                                }
                            }
                        }


                    }

                    //subtags-- ComplicationBar
                    NodeList complicationbarImages_NL = complicationImages_Element.getElementsByTagName("ComplicationBarImages");
                    if (complicationbarImages_NL != null) {
                        if (complicationbarImages_NL.getLength() > 0) {
                            Log.d(TAG, "ComplicationBarImages Node!!!");
                            Element complicationBarImages_Element = (Element) complicationbarImages_NL.item(0);

                            //subtags-- ComplicationBarInfo
                            NodeList complicationBarInfo_NL = complicationBarImages_Element.getElementsByTagName("ComplicationBarInfo");
                            int complicationBarInfo_NLLength = complicationBarInfo_NL.getLength();
                            for (int i = 0; i < complicationBarInfo_NLLength; i++) {
                                Element complicationBarInfo_Element = (Element) complicationBarInfo_NL.item(i);
                                String screenId = complicationBarInfo_Element.getAttribute("screenId");
                                String imageId = complicationBarInfo_Element.getAttribute("imageId");
                                left = complicationBarInfo_Element.getAttribute("left");
                                top = complicationBarInfo_Element.getAttribute("top");
                                Log.d(TAG, "complication bar info = screenId : " + screenId + ", imageId : " + imageId + ", left : " + left + ", top : " + top);
                                // A ComplicationBarInfo's left and top are only logged; the bar
                                // keeps screen id and image id.
                                settingsClockPreviewInfo.getComplicationImages().getComplicationBar().addComponentImageInfo(screenId, imageId);
                            }

                            //subtags-- ComplicationBar file
                            NodeList imagefileName_NL = complicationBarImages_Element.getElementsByTagName("ImageFileName");
                            int imagefileName_NLLength = imagefileName_NL.getLength();
                            for (int i = 0; i < imagefileName_NLLength; i++) {
                                Element imagefileName_Element = (Element) imagefileName_NL.item(i);
                                id = imagefileName_Element.getAttribute("id");
                                fileName = imagefileName_Element.getTextContent();
                                Log.d(TAG, "complication bar image = id : " + id + ", fileName : " + fileName);
                                settingsClockPreviewInfo.getComplicationImages().getComplicationBar().addImageFile(id, fileName);
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "No complication images!!");
                }
            } else {
                Log.e(TAG, "No complication images!!");
            }


            settingsClockPreviewInfo.clearColorTable();
            String selected_color_table = Settings_Preview_Element.getAttribute("selected_color_table");
            if( selected_color_table!=null && !selected_color_table.isEmpty() ) {
                // selected_color_table must be an integer when present.
                settingsClockPreviewInfo.getColorTable().setSelectedColorTableId(Integer.parseInt(selected_color_table));
                Log.d(TAG, "selected_color_table : "+selected_color_table);

                NodeList colorTable_NL = Settings_Preview_Element.getElementsByTagName("ColorTable");
                if (colorTable_NL != null) {
                    if(colorTable_NL.getLength() > 0) {

                        Log.d(TAG, "colorFont:colorTable Node!!!");

                        Element colorTable_Element = (Element) colorTable_NL.item(0);
                        String type = colorTable_Element.getAttribute("type");
                        settingsClockPreviewInfo.getColorTable().setType(type);

                        //subtags--colorTable
                        NodeList color_NL = colorTable_Element.getElementsByTagName("Color");
                        String colorId, color_r, color_g, color_b, color_a;
                        int color_NL_length = color_NL.getLength();
                        for (int i = 0; i < color_NL_length; i++) {
                            Element color_Element = (Element) color_NL.item(i);
                            colorId = color_Element.getTextContent();

                            color_r = color_Element.getAttribute("r");
                            color_g = color_Element.getAttribute("g");
                            color_b = color_Element.getAttribute("b");
                            color_a = color_Element.getAttribute("a");
                            // Colour-table entries are numbered from 1 in document order. Each one
                            // uses its Color's text as its id and its r, g, b, a attributes as
                            // given.
                            settingsClockPreviewInfo.getColorTable().addColorTable((i+1), colorId, color_r, color_g, color_b, color_a);
                        }
                    }
                }
            }
            else {
                Log.e(TAG, "No Textimage color!!!");
            }
        } catch(Exception e) {
            // Any failure is printed; the stream is closed in finally.
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.i(TAG, "PreviewTagParsing_SettingsFile() - END");
    }

    /**
     * Second pass over <package>_settings.xml. It updates items already in ainfo_array by id and
     * records the Application type in ainfo. For non-title checkboxes and switches whose stored
     * state differs, the subtitle swaps between the first two option texts. A missing file is
     * caught as FileNotFoundException and changes nothing.
     */
    private void setSettingsItemInfoValue(
           ArrayList<SettingsItemInfo> ainfo_array,
           String ainfo_type,
           String ainfo_package,
           SettingsAppInfo ainfo)
    {
        File settingsXmlFile = new File(getDataFileDir(ainfo_type,
                ainfo_package + "_settings.xml"));
        Log.d(TAG, "createResultFromSettingsXml settingsXmlFile = " + settingsXmlFile);

        FileInputStream fis = null;
        InputStream is = null;

        try {
            Document doc = null;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // keep external entities out of the parsed settings file where the parser allows it
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // parser does not support these features
            }
            DocumentBuilder db;
            db = dbf.newDocumentBuilder();

            // Opening the stream throws FileNotFoundException for a missing file before the exists
            // check, so that catch handles absence.
            fis = new FileInputStream(settingsXmlFile);
            if (settingsXmlFile.exists()) {
              is = new BufferedInputStream(fis);
              try {
                 doc = db.parse(is);
                 NodeList informationNode = doc.getElementsByTagName("Application");
                 Element informationElement = (Element)informationNode.item(0);

                 ainfo.setType(informationElement.getAttribute("type"));

                 NodeList itemNode = doc.getElementsByTagName("Item");
                 Log.d(TAG, "informationNode.getLength():" + itemNode.getLength());

                 int j;
                 int findindex = 0;

                 for (int i = 0; i < itemNode.getLength(); i++) {
                    Element elmnt = (Element)itemNode.item(i);

                    // locate the list entry whose id matches this item
                    String amain_id = elmnt.getAttribute("id");
                    // Linear search by id; a match sets findindex to its position.
                    for (j=0; j < ainfo_array.size(); j++) {
                       if (ainfo_array.get(j).getID().compareTo(amain_id) == 0) {
                           Log.d(TAG,"i:" + i);
                           findindex = j;
                           break;
                       }
                    }

                    String atitle_type = elmnt.getAttribute("title_type");
                    String asetting_type = elmnt.getAttribute("setting_type");

                    if (atitle_type.compareTo("title") == 0) {
                        if (asetting_type.compareTo("checkbox") == 0) {
                              NodeList chkboxNode = elmnt.getElementsByTagName("CheckBox");
                              Element element = (Element)chkboxNode.item(0);
                              String achecked = element.getAttribute("checked");
                              ainfo_array.get(findindex).getCheckBox().setChecked(achecked);
                        }else if (asetting_type.compareTo("switch") == 0){
                              NodeList switchbtnNode = elmnt.getElementsByTagName("SwitchButton");
                              Element element = (Element)switchbtnNode.item(0);
                              String achecked = element.getAttribute("switch_checked");
                              ainfo_array.get(findindex).getSwitchBtn().setSwitchChecked(achecked);
                        }
                    }else{
                        if (asetting_type.compareTo("checkbox") == 0) {
                              NodeList chkboxNode = elmnt.getElementsByTagName("CheckBox");
                              Element element = (Element)chkboxNode.item(0);
                              String achecked = element.getAttribute("checked");
                              if (ainfo_array.get(findindex).getCheckBox().getChecked().compareTo(achecked) != 0) {
                                 ainfo_array.get(findindex).getCheckBox().setChecked(achecked);

                                 String[] CHKItem = ainfo_array.get(findindex).getCheckBox().getItem();
                                 String asub_title = ainfo_array.get(findindex).getSubTitle();

                                 // Example: options ["Off","On"], subtitle "Off" and a changed
                                 // checked value make the subtitle "On"; any other subtitle
                                 // becomes "Off".
                                 if (CHKItem.length > 0) {
                                    if (CHKItem[0].compareTo(asub_title) == 0) {
                                       ainfo_array.get(findindex).setSubTitle(CHKItem[1]);
                                    }else{
                                       ainfo_array.get(findindex).setSubTitle(CHKItem[0]);
                                    }
                                 }
                              }
                        }else if (asetting_type.compareTo("dual_clock") == 0) {
                              // dual_clock and inputbox take the SubTitle text as it is.
                              NodeList subtitleNode = elmnt.getElementsByTagName("SubTitle");
                              Node element = subtitleNode.item(0);
                              String asub_title = element.getTextContent();
                              ainfo_array.get(findindex).setSubTitle(asub_title);
                        }else if (asetting_type.compareTo("switch") == 0){
                              NodeList switchbtnNode = elmnt.getElementsByTagName("SwitchButton");
                              Element element = (Element)switchbtnNode.item(0);
                              String achecked = element.getAttribute("switch_checked");
                              if (ainfo_array.get(findindex).getSwitchBtn().getSwitchChecked().compareTo(achecked) != 0) {
                                 ainfo_array.get(findindex).getSwitchBtn().setSwitchChecked(achecked);

                                 String[] SWitchItem = ainfo_array.get(findindex).getSwitchBtn().getItem();
                                 String asub_title = ainfo_array.get(findindex).getSubTitle();

                                 if (SWitchItem.length > 0) {
                                    if (SWitchItem[0].compareTo(asub_title) == 0) {
                                       ainfo_array.get(findindex).setSubTitle(SWitchItem[1]);
                                    }else{
                                       ainfo_array.get(findindex).setSubTitle(SWitchItem[0]);
                                    }
                                 }
                              }
                        }else if (asetting_type.compareTo("inputbox") == 0) {
                              NodeList subtitleNode = elmnt.getElementsByTagName("SubTitle");
                              Element element = (Element)subtitleNode.item(0);
                              String asub_title = element.getTextContent();
                              ainfo_array.get(findindex).setSubTitle(asub_title);
                        }
                    }
                 }
              }catch(Exception es) {
                 es.printStackTrace();
              }
            }
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (ParserConfigurationException e) {
            e.printStackTrace();
        }finally {
            try {
                if (fis != null) fis.close();
            }catch (IOException e) {
               e.printStackTrace();
            }
            try {
                if (is != null) is.close();
            }catch (IOException e) {
               e.printStackTrace();
            }
        }
    }

    /**
     * Applies a saved <package>_result.xml on top of the model built from the settings file. It
     * covers the background, the date or tick-sound switch value, dial, clock hands, font, colour
     * tables and complications. modelName holds the device-type folder and resultName the package
     * name. A missing or empty file leaves the model as the settings pass built it.
     */
    public void PreviewTagParsing_ResultFile(ArrayList<SettingsItemInfo> settingsItemInfoList,
                                        SettingsClockPreviewInfo _previewinfo, String modelName, String resultName, String deviceID) {
        Log.i(TAG, "PreviewTagParsing_ResultFile() - START");
        FileInputStream fi = null;
        InputStream is = null;

        File preRunXmlFile = new File(getDataFileDir(modelName, resultName + "_result.xml"));
        Log.d(TAG, "PreviewTagParsing_ResultFile() - resultXmlFile : " + preRunXmlFile);

        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            // Keep external entities of the result file from being resolved, where the parser allows it
            try {
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                Log.d(TAG, "external entity features are not supported");
            }
            DocumentBuilder db = dbFactory.newDocumentBuilder();
            if (preRunXmlFile.exists() == true) {
                if (preRunXmlFile.length() > 0L) {

                    fi = new FileInputStream(preRunXmlFile);
                    is = new BufferedInputStream(fi);
                    Document resultRoot;
                    if (is != null) {

                        //------- [START] : parsing for background --------
                        resultRoot = db.parse(is);
                        try {
                            if (resultRoot != null) {

                                NodeList Result_Backgrounds_NL = resultRoot
                                        .getElementsByTagName("Backgrounds");
                                Element Result_Backgrounds_EL = (Element) Result_Backgrounds_NL
                                        .item(0);
                                if (Result_Backgrounds_EL != null) {
                                    NodeList Result_BG_Image_NL = Result_Backgrounds_EL
                                            .getElementsByTagName("Background");
                                    if (Result_BG_Image_NL != null
                                            && Result_BG_Image_NL.getLength() != 0) {
                                        Log.e(TAG,
                                                "Result_BG_Image_NL != null && Result_BG_Image_NL.getLength() != 0");
                                        // Only the first Background is used. For renaming
                                        // backgrounds it is converted with "_com_off_vi_off" and
                                        // selected. The wallpaper id is set from the stored name
                                        // only if that exact file exists in the clock resource
                                        // folder.
                                        String backgroundImage = Result_BG_Image_NL
                                                .item(0).getTextContent();
                                        ArrayList<String> selectedBGList = new ArrayList<String>();

                                        if(_previewinfo.getBGInfo().isChangeableImageFileName()) {
                                            String newBackgroundImage = ClockUtils.getBackgroundImageFileName(HMApplication.getAppContext(), deviceID, backgroundImage, "_com_off_vi_off");
                                            selectedBGList.add(newBackgroundImage);
                                            _previewinfo.getBGInfo().setSelectedBGList(selectedBGList, _previewinfo);
                                            if (FileUtils.isExistedFile(ClockUtils.getClockRscFolderFullPath(HMApplication.getAppContext(), deviceID) + backgroundImage)) {
                                                _previewinfo.getBGInfo().setSelectedWallPaperId(backgroundImage);
                                            }
                                        }else{
                                            selectedBGList.add(backgroundImage);
                                            _previewinfo.getBGInfo().setSelectedBGList(selectedBGList, _previewinfo);
                                        }
                                    }
                                }

                                NodeList Result_ShowDate_NL2 = resultRoot
                                        .getElementsByTagName("ShowDate");
                                // ShowDate is preferred and TickSound is the fallback, since
                                // makeResultXML writes one or the other for each switch item.
                                if (Result_ShowDate_NL2 == null
                                        || Result_ShowDate_NL2.getLength() <= 0) {
                                    Result_ShowDate_NL2 = resultRoot
                                            .getElementsByTagName("TickSound");
                                }
                                Element Result_ShowDate_EL = (Element) Result_ShowDate_NL2
                                        .item(0);
                                if (Result_ShowDate_EL != null) {
                                    String datevalue = Result_ShowDate_EL
                                            .getTextContent();

                                    SettingsItemSwitchBtn DateSwitchBtn = null;
                                    // The value is applied to every item that has a switch button,
                                    // not only one with a matching id.
                                    for (int i = 0; i < settingsItemInfoList
                                            .size(); i++) {
                                        SettingsItemInfo SettingsItemInfo = settingsItemInfoList
                                                .get(i);
                                        DateSwitchBtn = SettingsItemInfo
                                                .getSwitchBtn();
                                        if (DateSwitchBtn != null) {
                                            DateSwitchBtn
                                                    .setSwitchChecked(datevalue);
                                        }
                                    }
                                }

                                NodeList Result_Dial_NL = resultRoot
                                        .getElementsByTagName("Dial");
                                Element Result_DialItem_EL = (Element) Result_Dial_NL
                                        .item(0);
                                if (Result_DialItem_EL != null) {
                                    NodeList styleNode = Result_DialItem_EL
                                            .getElementsByTagName("Style");
                                    Element styleElement = (Element) styleNode
                                            .item(0);
                                    // The dial's Style text becomes the selected dial group.
                                    _previewinfo
                                            .getDialsInfo()
                                            .setSelectedGroup(
                                                    styleElement.getTextContent());
                                }

                                NodeList Result_ClockHands_NL = resultRoot
                                        .getElementsByTagName("ClockHands");
                                Element Result_ClockHandsItem_EL = (Element) Result_ClockHands_NL
                                        .item(0);
                                if (Result_ClockHandsItem_EL != null) {
                                    _previewinfo
                                            .getClockHandsInfo()
                                            .setSelectedGroup(Result_ClockHandsItem_EL.getTextContent());
                                }

                                NodeList Result_Font_NL = resultRoot
                                        .getElementsByTagName("Font");
                                Element Result_Font_EL = (Element) Result_Font_NL
                                        .item(0);
                                if (Result_Font_EL != null) {
                                    NodeList fontNode = Result_Font_EL
                                            .getElementsByTagName("Style");
                                    String fontStyle = fontNode.item(0)
                                            .getTextContent();
                                    _previewinfo.getFontInfo().setSelectedFontStyle(
                                            fontStyle);

                                    NodeList fontColorNode = Result_Font_EL
                                            .getElementsByTagName("Color");
                                    Element fontColorElement = (Element) fontColorNode.item(0);
                                    if (fontColorElement != null) {
                                        String fontColor_R = fontColorElement.getAttribute("r");
                                        String fontColor_G = fontColorElement.getAttribute("g");
                                        String fontColor_B = fontColorElement.getAttribute("b");
                                        // Font colour alpha is fixed at "255". The colour table is
                                        // pointed at the same colour, and its selected id is set
                                        // again from its own value after that change.
                                        String fontColor_A = "255";

                                    _previewinfo.getFontInfo().getColor()
                                                .setColor(fontColor_R, fontColor_G, fontColor_B, fontColor_A);

                                        ColorTables colorTable = _previewinfo.getColorTable();
                                        if(colorTable != null) {
                                            colorTable.setCurColorTable(fontColor_R, fontColor_G, fontColor_B, fontColor_A);
                                            int selectedFontColor_Index = colorTable.getSelectedColorTableId();
                                            colorTable.setSelectedColorTableId(selectedFontColor_Index);
                                        }
                                    }
                                }

                                NodeList Result_clockSecHandColor_NL = resultRoot
                                        .getElementsByTagName("ClockSecHandColor");
                                if (Result_clockSecHandColor_NL != null
                                        && Result_clockSecHandColor_NL.getLength() > 0) {
                                    Element Result_clockSecHandColor_EL = (Element) Result_clockSecHandColor_NL.item(0);
                                    Element color = (Element) Result_clockSecHandColor_EL.getElementsByTagName("Color").item(0);
                                    String color_R = color.getAttribute("r");
                                    String color_G = color.getAttribute("g");
                                    String color_B = color.getAttribute("b");
                                    String color_A = color.getAttribute("a");
                                    // Sec-hand and font colours take alpha from the file and
                                    // update the colour table the same way. When both are present,
                                    // FontColor is applied last.
                                    _previewinfo.getColorTable().setCurColorTable(color_R, color_G, color_B, color_A);
                                    int selectedSeccolor_Index = _previewinfo.getColorTable().getSelectedColorTableId();
                                    _previewinfo.getColorTable().setSelectedColorTableId(selectedSeccolor_Index);
                                }

                                NodeList Result_fontColor_NL = resultRoot.getElementsByTagName("FontColor");
                                if (Result_fontColor_NL != null && Result_fontColor_NL.getLength() > 0) {
                                    Element Result_fontColor_EL = (Element) Result_fontColor_NL.item(0);
                                    Element color = (Element) Result_fontColor_EL.getElementsByTagName("Color").item(0);
                                    String color_R = color.getAttribute("r");
                                    String color_G = color.getAttribute("g");
                                    String color_B = color.getAttribute("b");
                                    String color_A = color.getAttribute("a");
                                    _previewinfo.getColorTable().setCurColorTable(color_R, color_G, color_B, color_A);
                                    int selectedSeccolor_Index = _previewinfo.getColorTable().getSelectedColorTableId();
                                    _previewinfo.getColorTable().setSelectedColorTableId(selectedSeccolor_Index);
                                }
                                //------- [START] : parsing for complication --------
                                int complicationItemLength = 0;
                                NodeList Result_Complication_NL = resultRoot
                                        .getElementsByTagName("Complication");
                                if (Result_Complication_NL != null) {
                                    complicationItemLength = Result_Complication_NL
                                            .getLength();
                                    Log.d(TAG,
                                            "complicationItemLength : "
                                                    + complicationItemLength);
                                }
                                Element Result_ComplicationItem_EL;
                                SettingsItemInfo SettingsItemInfo = null;
                                SettingsItemAppsClockListItem AppsClockItem;
                                String itemID;
                                String itemLocation;
                                ArrayList<ClockExtraInfo> extraInfoList = _previewinfo.getClockExtraInfoList();
                                for (int l = 0; l < complicationItemLength; l++) {
                                    Result_ComplicationItem_EL = (Element) Result_Complication_NL
                                            .item(l);
                                    // The Complication's full text content, including any nested
                                    // Shortcut text, is the raw id.
                                    itemID = Result_ComplicationItem_EL
                                            .getTextContent();

                                    String shortcutPackageName = null;

                                    Element Result_ShortcutItem_EL = (Element) Result_ComplicationItem_EL.getElementsByTagName("Shortcut").item(0);
                                    if(Result_ShortcutItem_EL != null) {
                                         shortcutPackageName = Result_ShortcutItem_EL.getElementsByTagName("PkgId").item(0).getTextContent();
                                    } else {
                                        Log.e(TAG,  "shortcut is null!!!");
                                    }

                                    itemLocation = Result_ComplicationItem_EL
                                            .getAttribute("location");
                                    Log.d(TAG, "id = " + itemID + ", location = " + itemLocation);
                                    // Shortcut ids are cut to the part before the first newline,
                                    // then to the part before the package name. Example:
                                    // "shortcut_a\ncom.x.y" becomes "shortcut_a", and
                                    // "shortcut_acom.x.y" with PkgId "com.x.y" also becomes
                                    // "shortcut_a". removeSpace is applied after that.
                                    if(itemID != null && itemID.contains("shortcut")) {
                                        Log.d(TAG, "id.contains(\"shortcut\")");
                                        if(itemID.contains("\n")) {
                                            Log.d(TAG, "id.contains(\"\\n\")");
                                            String[] split = itemID.split("\n");
                                            itemID = split[0];
                                        }
                                        if(shortcutPackageName != null) {
                                            if(itemID.contains(shortcutPackageName)) {
                                                Log.d(TAG, "id.contains(pkgId)");
                                                String[] split = itemID.split(shortcutPackageName);
                                                itemID = split[0];
                                            }
                                        }else{
                                            Log.e(TAG,  "pkgId is null!!!");
                                        }
                                        Log.e(TAG, "id = " + itemID + ", location = " + itemLocation);
                                    }
                                    itemID = ClockUtils.removeSpace(itemID);

                                    // The model's complication at this location, if any, takes the
                                    // id and the shortcut package.
                                    Complication complication = _previewinfo.getCurrentComplication(itemLocation);
                                    if(complication != null){
                                        complication.setID(itemID);
                                        if(Result_ShortcutItem_EL != null) {
                                            if(shortcutPackageName != null) {
                                                complication.setShortcutAppClassName(shortcutPackageName);
                                            }else{
                                                Log.e(TAG,  "pkgId is null!!!");
                                            }
                                        }else{
                                            Log.e(TAG,  "shortcut is null!!!");
                                        }
                                    }

                                    for (int i = 0; i < settingsItemInfoList
                                            .size(); i++) {
                                        SettingsItemInfo = settingsItemInfoList
                                                .get(i);
                                        AppsClockItem = SettingsItemInfo
                                                .getAppsClockListItem();
                                        // Apps clock items at the same location take the id, plus
                                        // the package and display names of the first extra-info
                                        // entry with that id.
                                        if (AppsClockItem != null
                                                && AppsClockItem.getLocation()
                                                .equals(itemLocation)) {
                                            AppsClockItem.setID(itemID);
                                            for(ClockExtraInfo extraInfo : extraInfoList){
                                                if(extraInfo.getID().equals(itemID)){
                                                    AppsClockItem.setPackageName(extraInfo.getPackageName());
                                                    AppsClockItem.setDisplayName(extraInfo.getDisplayName());
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    if(_previewinfo.getBGInfo() != null) {
                                        // For renaming backgrounds, any complication other than
                                        // "none" switches the selected background to its
                                        // "_com_on_vi_off" variant.
                                        if (_previewinfo.getBGInfo().isChangeableImageFileName() && complication != null && !complication.getID().equals("none")) {
                                            Log.d(TAG, "None complication, change background image");
                                            ArrayList<String> selectedBGList = _previewinfo.getBGInfo().getSelectedBGList();
                                            if (selectedBGList != null && !selectedBGList.isEmpty()) {
                                                String bgName = selectedBGList.get(0);
                                                ArrayList<String> newSelectedBGList = new ArrayList<String>();
                                                bgName = ClockUtils.getBackgroundImageFileName(HMApplication.getAppContext(), deviceID, bgName, "_com_on_vi_off");
                                                newSelectedBGList.add(bgName);
                                                _previewinfo.getBGInfo().setSelectedBGList(newSelectedBGList, _previewinfo);
                                            }else{
                                                Log.e(TAG, "bgImageList is null or empty.");
                                            }
                                        } else {
                                            Log.e(TAG, "BGInfo is null");
                                        }
                                    }
                                }
                                //------- [END] : parsing for complication --------
                            } else {
                                Log.e(TAG, "resultRoot is null!!!");
                                Log.e(TAG, "result.xml does not exist!!!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } finally {
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.i(TAG, "PreviewTagParsing_ResultFile - END");
    }

	/**
	 * Reads a package's settings XML file and fills the settings item list, the clock preview
	 * information and the application information.
	 */
	private void SettingsTagParsing_SettingsFile(ArrayList<SettingsItemInfo> settingsItemInfoList, SettingsClockPreviewInfo settingsClockPreviewInfo, String deviceType, String pkgName, SettingsAppInfo settingsAppInfo) {
	  // Throwables not caught by the inner catches are rethrown unchanged through rethrow$.
	  try {
        Log.i(TAG, "SettingsTagParsing_SettingsFile() - START");
        File sdcard;

		// get the package setting file
		sdcard = new File(getDataFileDir(deviceType, pkgName + "_settings.xml"));

		BufferedInputStream xmlStream = null;
		try {
				xmlStream = new BufferedInputStream(new FileInputStream(sdcard));
		    
		    /* Start Read XML file */
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities where the parser supports turning them off
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				Log.d(TAG, "external entity features not supported");
			}
			DocumentBuilder builder;

			builder = factory.newDocumentBuilder();
			Document settingRoot = builder.parse(xmlStream, null);

			NodeList informationNode  = settingRoot.getElementsByTagName("Application");
			
			Element settingInfo = (Element) informationNode.item(0);
        	// The Application element, PackageName, DisplayName and ClockType are all required. A
        	// missing one throws NullPointerException, which shows a toast.
        	String type = settingInfo.getAttribute("type");

        	// get package name, display name, clock type
    		String settingFile_PackageName = settingRoot.getElementsByTagName("PackageName").item(0).getTextContent();
    		String settingFile_DisplayName = settingRoot.getElementsByTagName("DisplayName").item(0).getTextContent();
    		String settingFile_ClockType = settingRoot.getElementsByTagName("ClockType").item(0).getTextContent();
            Log.d(TAG, "settingFile_PackageName : " + settingFile_PackageName);
            Log.d(TAG, "settingFile_DisplayName : " + settingFile_DisplayName);
            Log.d(TAG, "settingFile_ClockType : " + settingFile_ClockType);
			settingsAppInfo.setType(type);
			settingsAppInfo.setPackageName(settingFile_PackageName);
			settingsAppInfo.setDisplayName(settingFile_DisplayName);
			// An empty ClockType leaves the model's selected type unchanged.
			if ((settingFile_ClockType != null) && !(settingFile_ClockType.isEmpty())) {
				settingsClockPreviewInfo.setSelectedClockType(settingFile_ClockType);
                Log.d(TAG, "settingFile_ClockType : " + settingFile_ClockType);
			}

			try {
			    Element motherCondition  = (Element) settingRoot.getElementsByTagName("MotherCondition").item(0);
			    String condition_type = motherCondition.getAttribute("type");
	            String condition_packageName = motherCondition.getAttribute("packageName");
	            // Accepts the package attribute in either casing, lower-case first.
	            if (condition_packageName.isEmpty()) {
	                condition_packageName = motherCondition.getAttribute("PackageName");
	            }
	            String condition_minVersionCode = motherCondition.getAttribute("minVersionCode");
	
	            Log.d(TAG, "condition_type: " + condition_type + 
	                    ", condition_packageName: " + condition_packageName + 
	                    ", condition_minVersionCode: " + condition_minVersionCode);
	            
	            if(condition_type.equals("RequiredMother")) {
	                boolean isInstalledPackage = true;
	                double minVerCode = Double.valueOf(condition_minVersionCode);
	                
	                double verCodeInstalledPackage;
	                try {
	                    HMApplication.getAppContext().getPackageManager().getApplicationInfo(condition_packageName.toLowerCase(Locale.US), PackageManager.GET_META_DATA);
	                    // 128 is PackageManager.GET_META_DATA, the same flag as the presence
	                    // check.
	                    verCodeInstalledPackage = HMApplication.getAppContext().getPackageManager().getPackageInfo(condition_packageName, 128).versionCode;
	                } catch (PackageManager.NameNotFoundException e) {
	                    Log.d(TAG, "RequiredMother >> NameNotFoundException not installed the requiredPackage");
	                    isInstalledPackage = false;
	                    verCodeInstalledPackage = -1;
	                }
	                
	                if(isInstalledPackage && minVerCode <=  verCodeInstalledPackage) {
	                    Log.d(TAG, "__ onTrue __");
	                    Element onTrueTag  = (Element) motherCondition.getElementsByTagName("onTrue").item(0);
	                    informationNode  = onTrueTag.getElementsByTagName("Item");
	                } else {
	                    Log.d(TAG, "__ onFalse __");
	                    Element onFalseTag  = (Element) motherCondition.getElementsByTagName("onFalse").item(0);
	                    informationNode  = onFalseTag.getElementsByTagName("Item");
	                }
	            }
			} catch (Exception e) {
			    // Any failure here, a missing MotherCondition included, falls back to all Item
			    // elements.
			    Log.d(TAG, "Not exist MotherCondition !!");
			    informationNode = settingRoot.getElementsByTagName("Item");
			}
			
			
	        // Complications are rebuilt from the listbox entries below.
	        settingsClockPreviewInfo.clearComplicationList();
	        
			if(informationNode == null) {
				Log.e(TAG, "InformationNode is null!!!");
				return;
			}
			int informationNode_count = informationNode.getLength();
			Log.d(TAG, "InformationNode_count : " + informationNode_count);
			
			for(int i=0; i < informationNode_count; i++) {
			    Element settingItem = (Element)informationNode.item(i);
        		
			    String id = settingItem.getAttribute("id");
				String title_type = settingItem.getAttribute("title_type");
				String setting_type = settingItem.getAttribute("setting_type");
		    	String show_type = settingItem.getAttribute("show_type");
		    	String title = settingItem.getElementsByTagName("Title").item(0).getTextContent();

		    	SettingsItemInfo settingsItemInfo = new SettingsItemInfo();
				settingsItemInfo.setID(id);
				settingsItemInfo.setTitleType(title_type);
				settingsItemInfo.setSettingType(setting_type);
				settingsItemInfo.setTitle(title);
				settingsItemInfo.setShowType(show_type);
				
				if (title_type.equals("title")) {
                    
                    ArrayList<SettingsItemDynamicFragment> settingsItemDynamicFragmentList;
					switch (setting_type) {
					case "checkbox":
				        SettingsItemCheckBox iCheckBox = new SettingsItemCheckBox();
	    		        Element chkbox = (Element) settingItem.getElementsByTagName("CheckBox").item(0);
	    		        String checked = chkbox.getAttribute("checked");
	    		        iCheckBox.setChecked(checked);
				        settingsItemInfo.setCheckBox(iCheckBox);
                        break;
					case "inputbox":
				        String tSubTitle = settingItem.getElementsByTagName("SubTitle").item(0).getTextContent();
					    settingsItemInfo.setSubTitle(tSubTitle);
					    
				        break;
					case "switch":
                        Log.i(TAG, "WatchfacesConstant.SETTINGS_TYPE_ATTRIBUTE_SWITCH");
			            SettingsItemSwitchBtn settingsItemSwitchBtn = new SettingsItemSwitchBtn();
                        Element switchBtn = (Element) settingItem.getElementsByTagName("SwitchButton").item(0);
                        String switch_checked = switchBtn.getAttribute("switch_checked");
                        settingsItemSwitchBtn.setSwitchChecked(switch_checked);
                        settingsItemInfo.setSwitchBtn(settingsItemSwitchBtn);
		                break;
	                case "clock_font":
	                case "clock_dial":
	                case "clock_hand":
	                case "clock_table_color":
	                    {
	                        // Fragment items need a Fragment element whose View children give a
	                        // view type, an integer selected index and ViewItem texts.
	                        Element list  = (Element) settingItem.getElementsByTagName("Fragment").item(0);
	                        NodeList listNode = list.getElementsByTagName("View");
	                        int arrayLength = listNode.getLength();
	                        
	                        settingsItemDynamicFragmentList = new ArrayList<SettingsItemDynamicFragment>();
	                        for(int j = 0; j<arrayLength; j++){
	                            Element eachItem  = (Element) listNode.item(j);
	                            String viewType = eachItem.getAttribute("view_type");
	                            // A missing or non-numeric selected attribute throws
	                            // NumberFormatException and stops parsing.
	                            int selected = Integer.valueOf(eachItem.getAttribute("selected"));
	                            
	                            ArrayList<String> viewItemList = new ArrayList<String>();
	                                
	                                NodeList TAG_ViewItem_NL = eachItem.getElementsByTagName("ViewItem");
	                                if(TAG_ViewItem_NL != null) {
	                                    int viewItemLength = TAG_ViewItem_NL.getLength();
	                                    
	                                    for(int k = 0; k < viewItemLength; k++) {
	                                        viewItemList.add(TAG_ViewItem_NL.item(k).getTextContent());
	                                    }
	                                }
	                            settingsItemDynamicFragmentList.add(new SettingsItemDynamicFragment(viewType, selected, viewItemList));
	                        }
	                        settingsItemInfo.setDynamicFragmentItemList(settingsItemDynamicFragmentList);
	                    }
	                    break;
					default:
						break;
					}
				}
				else {
			    	String subTitle = settingItem.getElementsByTagName("SubTitle").item(0).getTextContent();
			    	
					switch (setting_type) {
					case "listbox":
					{
				        String imageFileName = null;
				        // AllList's list_type names the child tag to collect, so the file decides
				        // which elements count as entries.
				        Element allListElement = (Element) settingItem.getElementsByTagName("AllList").item(0);
				        String allList_type = allListElement.getAttribute("list_type");
	                
	                    NodeList allListChild_NL = allListElement.getElementsByTagName(allList_type);
	                    int allListLength = allListChild_NL.getLength();
	                
	                    settingsClockPreviewInfo.clearClockExtraInfoList();
	                    for(int j=0; j<allListLength; j++) {
	                        Element eachItem = (Element)allListChild_NL.item(j);
				                
		                    String itemId = eachItem.getAttribute("id");
		                    String packageName = eachItem.getElementsByTagName("PackageName").item(0).getTextContent();
		                    String displayName = eachItem.getElementsByTagName("DisplayName").item(0).getTextContent();
            	    		String attr_d_param = ((Element) eachItem.getElementsByTagName("DisplayName").item(0)).getAttribute("d_param");
            	    		if(attr_d_param != null && !attr_d_param.isEmpty()) {
            	    		    Log.d(TAG, "attr_d_param : " + attr_d_param);
            	    		    int d_param = Integer.parseInt(attr_d_param);
            	    		    // d_param is inserted with String.format. Example: "%d min" with
            	    		    // d_param "5" gives "5 min".
            	    		    displayName = String.format(displayName, d_param);
            	    		}
            	    		
            	    		if( eachItem.getElementsByTagName("ImageFileName") != null && eachItem.getElementsByTagName("ImageFileName").getLength() > 0 ) {
            	    		    imageFileName = eachItem.getElementsByTagName("ImageFileName").item(0).getTextContent();
            	    		}
            	    		
		                    // Each AllList entry becomes an extra-info record, used later to
		                    // resolve complication ids to package and display names.
		                    settingsClockPreviewInfo.addClockExtraInfo(itemId, packageName,displayName, imageFileName);
	                    }
	                
					    Element selectedListElement = (Element) settingItem.getElementsByTagName("SelectedList").item(0);
	                	String selectedList_type = selectedListElement.getAttribute("list_type");
	                
	                    NodeList selectedListChild_NL = selectedListElement.getElementsByTagName(selectedList_type);
	                    int selectedListLength = selectedListChild_NL.getLength();
	                
	                    SettingsItemAppsClockListItem[] listItem = new SettingsItemAppsClockListItem[selectedListLength];
				                
	                    // Cleared again so only the SelectedList entries remain, keyed by
	                    // location.
	                    settingsClockPreviewInfo.clearComplicationList();
	                    for(int j=0; j<selectedListLength; j++) {
	                        Element eachItem = (Element)selectedListChild_NL.item(j);
				                
		                    String itemId = eachItem.getAttribute("id");
		                    String location = eachItem.getAttribute("location");
		                    String packageName = eachItem.getElementsByTagName("PackageName").item(0).getTextContent();
		                    String displayName = eachItem.getElementsByTagName("DisplayName").item(0).getTextContent();
            	    		String attr_d_param = ((Element) eachItem.getElementsByTagName("DisplayName").item(0)).getAttribute("d_param");
            	    		if(attr_d_param != null && !attr_d_param.isEmpty()) {
            	    		    Log.d(TAG, "attr_d_param : " + attr_d_param);
            	    		    int d_param = Integer.parseInt(attr_d_param);
            	    		    displayName = String.format(displayName, d_param);
            	    		}
            	    		String screen = eachItem.getElementsByTagName("Screen").item(0).getTextContent();
		                    
		                    listItem[j] = new SettingsItemAppsClockListItem(itemId, location,packageName, displayName, screen);
		                    
		                    settingsClockPreviewInfo.addComplication(location, itemId);
	                    }
	                
				        // One item per selected entry. The first N-1 are copies appended here; the
				        // original takes the last entry and is appended after the switch, so all N
				        // sit side by side in order. Example: three entries give copies for 0 and
				        // 1, then the original for 2.
				        SettingsItemInfo[] temp_settingsItemInfoList = new SettingsItemInfo[selectedListLength - 1];
	                    for(int j=0; j<selectedListLength - 1; j++) {
	                        temp_settingsItemInfoList[j] = new SettingsItemInfo(settingsItemInfo);
	                        temp_settingsItemInfoList[j].setAppsClockListItem(listItem[j]);
	                        temp_settingsItemInfoList[j].setSubTitle(subTitle);
	                        settingsItemInfoList.add(temp_settingsItemInfoList[j]);
	                    }
				                
	                    settingsItemInfo.setAppsClockListItem(listItem[selectedListLength - 1]);
					}
			            break;
					case "checkbox":
			            SettingsItemCheckBox iCheckBox = new SettingsItemCheckBox();
						Element chkbox = (Element) settingItem.getElementsByTagName("CheckBox").item(0);
						String chkboxid = chkbox.getAttribute("id");
						String checked = chkbox.getAttribute("checked");
						
						if (!chkboxid.isEmpty()) {
						    iCheckBox.setId(chkboxid);
	    				}
			            iCheckBox.setChecked(checked);
			            
			            NodeList chkboxNode = settingItem.getElementsByTagName("CheckBoxItem");
			            int arrayLength = chkboxNode.getLength();
			            String chkItem[] = new String[arrayLength];
			            
			            for (int j = 0 ; j < arrayLength ; j++) {
			            	Element item = (Element)chkboxNode.item(j);
			            	String inStr = item.getTextContent();
			            	chkItem[j] = inStr;
			            }
			            iCheckBox.setItem(chkItem);
			            
					    settingsItemInfo.setCheckBox(iCheckBox);
			            break;
					case "switch":
			            SettingsItemSwitchBtn iSwitchBtn = new SettingsItemSwitchBtn();
						Element switchBtn = (Element) settingItem.getElementsByTagName("SwitchButton").item(0);
						String switchId = switchBtn.getAttribute("id");
						String switch_checked = switchBtn.getAttribute("switch_checked");
						if (!switchId.isEmpty()) {
							iSwitchBtn.setId(switchId);
	    				}
						iSwitchBtn.setSwitchChecked(switch_checked);
			            
			            NodeList switchNode = settingItem.getElementsByTagName("SwitchItem");
			            int switchItem_arrayLength = switchNode.getLength();
			            String switchItem[] = new String[switchItem_arrayLength];
			            
			            for (int j = 0 ; j < switchItem_arrayLength ; j++) {
			            	Element item = (Element)switchNode.item(j);
			            	String inStr = item.getTextContent();
			            	switchItem[j] = inStr;
			            }
			            iSwitchBtn.setItem(switchItem);
			            
					    settingsItemInfo.setSwitchBtn(iSwitchBtn);
						break;
					default:
						break;
					}
			        // Non-title items get the SubTitle after their control is built; the listbox
			        // copies already got it above.
			        settingsItemInfo.setSubTitle(subTitle);
				}
				settingsItemInfoList.add(settingsItemInfo);
			}
			/* End Read XML file */
		} catch (NullPointerException e) {
			e.printStackTrace();
			CommonUtils.showToast("Error while parsing " + pkgName +"_settings.xml");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		    if (xmlStream != null) {
		       try {
		           xmlStream.close();
		       }catch (IOException e) {
		           e.printStackTrace();
		       }
		    }
		}
	  } catch (Throwable undeclared$) {
		throw rethrow$(undeclared$);
	  }
	}

    /**
     * Copies stored values from <package>_result.xml into the items the settings pass produced,
     * matched by Item id. The parser refuses DOCTYPE declarations where it supports that. A
     * missing or empty result file returns at once.
     */
    private void ResultTagParsing_ResultFile(ArrayList<SettingsItemInfo> settingsItemInfoList,
                                             SettingsClockPreviewInfo settingsClockPreviewInfo, String dataDivide, String packageName){
        Log.i(TAG, "ResultTagParsing_ResultFile() - START");
        File resultXmlFile = new File(getDataFileDir(dataDivide, packageName + "_result.xml"));
        FileInputStream fi_resultXml = null;
        InputStream is_resultXml = null;
        Log.i(TAG, "ResultTagParsing_ResultFile resultXmlFile = " + resultXmlFile);
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Keep external entities out of the parsed files where the parser allows it
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // feature not supported by this parser
            }
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document resultRoot = null;
            int findIndex = 0;
            if(resultXmlFile.exists() && resultXmlFile.length() > 0) {
                fi_resultXml = new FileInputStream(resultXmlFile);
                is_resultXml = new BufferedInputStream(fi_resultXml);
            }else{
                // Returning here leaves the items and preview exactly as the settings pass built
                // them.
                return;
            }
            try{
                resultRoot = builder.parse(is_resultXml);
                NodeList resultXmlNodeList = resultRoot.getElementsByTagName("Item");
                int resultXmlNodeList_count = resultXmlNodeList.getLength();
                Log.d(TAG, "resultXmlNodeList.getLength() : " + resultXmlNodeList.getLength());
                for(int i = 0; i < resultXmlNodeList_count; i++) {
                    Element settingItem = (Element) resultXmlNodeList.item(i);
                    String string_id = settingItem.getAttribute("id");
                    Log.d(TAG, "string_id : " + string_id);
                    int settingsItemInfoList_count = settingsItemInfoList.size();
                    Log.d(TAG, "settingsItemInfoList_count : " + settingsItemInfoList_count);
                    for(int j = 0; j < settingsItemInfoList_count; j++)
                    {
                        String results_id = settingsItemInfoList.get(j).getID();
                        if(results_id.equals(string_id))
                        {
                            findIndex = j;
                            break;
                        }
                    }
                    Log.i(TAG, "findIndex : " + findIndex);
                    String title_type = settingItem.getAttribute("title_type");
                    String setting_type = settingItem.getAttribute("setting_type");
                    if(title_type.equals("title")){
                        switch (setting_type){
                            case "checkbox":
                                Element chkbox_Function = (Element) settingItem.getElementsByTagName("CheckBox").item(0);
                                String CHKChecked = chkbox_Function.getAttribute("checked");
                                settingsItemInfoList.get(findIndex).getCheckBox().setChecked(CHKChecked);
                                break;
                            case "switch":
                                Element switch_Function = (Element) settingItem.getElementsByTagName("SwitchButton").item(0);
                                String SWChecked = switch_Function.getAttribute("switch_checked");
                                SettingsItemInfo tempItem = settingsItemInfoList.get(findIndex);
                                if(tempItem.getSwitchBtn() != null){
                                    tempItem.getSwitchBtn().setSwitchChecked(SWChecked);
                                }
                                break;
                            case "category":
                                break;
                        }
                    }else{
                        switch (setting_type){
                            case "checkbox":
                                Element chkbox_Function = (Element) settingItem.getElementsByTagName("CheckBox").item(0);
                                String CHKChecked = chkbox_Function.getAttribute("checked");
                                // Same subtitle swap as in setSettingsItemInfoValue when the
                                // stored checked state differs.
                                if(!settingsItemInfoList.get(findIndex).getCheckBox().getChecked().equals(CHKChecked)){
                                    settingsItemInfoList.get(findIndex).getCheckBox().setChecked(CHKChecked);
                                    String[] CHKItem = settingsItemInfoList.get(findIndex).getCheckBox().getItem();
                                    String CHKSubTitle = settingsItemInfoList.get(findIndex).getSubTitle();
                                    if(CHKItem.length>0) {
                                        if (CHKItem[0].equals(CHKSubTitle)) {
                                            settingsItemInfoList.get(findIndex).setSubTitle(CHKItem[1]);
                                        } else {
                                            settingsItemInfoList.get(findIndex).setSubTitle(CHKItem[0]);
                                        }
                                    }
                                }
                                break;
                            case "switch":
                                Element switch_Function = (Element) settingItem.getElementsByTagName("SwitchButton").item(0);
                                String SWChecked = switch_Function.getAttribute("switch_checked");
                                SettingsItemInfo tempInfo = settingsItemInfoList.get(findIndex);
                                if(!tempInfo.getSwitchBtn().getSwitchChecked().equals(SWChecked)){
                                    tempInfo.getSwitchBtn().setSwitchChecked(SWChecked);
                                    String[] SWItem = tempInfo.getSwitchBtn().getItem();
                                    String SWSubTitle = tempInfo.getSubTitle();
                                    if(SWItem.length>0) {
                                        if (SWItem[0].equals(SWSubTitle)) {
                                            tempInfo.setSubTitle(SWItem[1]);
                                        } else {
                                            tempInfo.setSubTitle(SWItem[0]);
                                        }
                                    }
                                }
                                break;
                            case "inputbox":
                                Element inputBoxElement = (Element) settingItem.getElementsByTagName("SubTitle").item(0);
                                String InputText = inputBoxElement.getTextContent();
                                settingsItemInfoList.get(findIndex).setSubTitle(InputText);
                                break;
                            case "listbox":
                                // The listbox case parses the settings file again with the same
                                // builder, to map each stored DisplayInformation id to its display
                                // name.
                                File settingsXmlFile = new File(getDataFileDir(dataDivide, packageName + "_settings.xml"));
                                InputStream is_settingsXml = null;
                                Log.i(TAG, "ResultTagParsing_ResultFile settingsXmlFile = " + settingsXmlFile);
                                FileInputStream fi_settingsXml = new FileInputStream(settingsXmlFile);
                                Document settingsRoot = null;
                                if(settingsXmlFile.exists()){
                                    is_settingsXml = new BufferedInputStream(fi_settingsXml);
                                    try {
                                        settingsRoot = builder.parse(is_settingsXml);
                                    } catch (Exception e) {
                                        fi_settingsXml.close();
                                        throw e;
                                    }
                                }
                                if(settingsRoot != null) {
                                    Element allListElement = (Element) settingsRoot.getElementsByTagName("AllList").item(0);
                                    String list_type = allListElement.getAttribute("list_type");
                                    NodeList ListItemNodeList = allListElement.getElementsByTagName(list_type);
                                    NodeList favorites = settingItem.getElementsByTagName("DisplayInformation");
                                    String location = null;
                                    Element result_displayElement;
                                    settingsClockPreviewInfo.clearComplicationList();
                                    for (int j = 0; j < favorites.getLength(); j++) {
                                        Element settings_displayNameElement;
                                        Element settings_packageNameElement = null;
                                        Element resultElement = (Element) favorites.item(j);
                                        String id = resultElement.getAttribute("id");
                                        String displayName = null;
                                        location = resultElement.getAttribute("location");
                                        String settings_id = null;
                                        for (int k = 0; k < ListItemNodeList.getLength(); k++) {
                                            Element settingsElement = (Element) ListItemNodeList.item(k);
                                            settings_id = settingsElement.getAttribute("id");
                                            settings_displayNameElement = (Element) settingsElement.getElementsByTagName("DisplayName").item(0);
                                            settings_packageNameElement = (Element) settingsElement.getElementsByTagName("PackageName").item(0);
                                            Log.i(TAG, "result_id : " + id);
                                            Log.i(TAG, "settings_id : " + settings_id);
                                            Log.i(TAG, "settings_displayElement : " + settings_displayNameElement.getTextContent());
                                            Log.i(TAG, "settings_packageNameElement : " + settings_packageNameElement.getTextContent());
                                            // On a match the loop stops, so the package-name
                                            // element is the matching entry's. Without a match the
                                            // display name stays null.
                                            if (settings_id.equals(id)) {
                                                Log.i(TAG, "settings_id equal to result_id!!!");
                                                Log.i(TAG, "set settings_diplayName to result_displayName.");
                                                result_displayElement = settings_displayNameElement;
                                                displayName = result_displayElement.getTextContent();
                                                break;
                                            }
                                        }
                                        SettingsItemAppsClockListItem infoClock = settingsItemInfoList.get(findIndex).getAppsClockListItem();
                                        if (infoClock != null) {
                                            infoClock.setID(id);
                                            if (settings_packageNameElement != null) {
                                                infoClock.setPackageName(settings_packageNameElement.getTextContent());
                                            }
                                            infoClock.setDisplayName(displayName);
                                            infoClock.setLocation(location);
                                        } else {
                                            Log.e(TAG, "settingsItemAppsClockListItem is null!!!");
                                        }
                                        settingsItemInfoList.get(findIndex).setSubTitle(displayName);
                                        settingsClockPreviewInfo.addComplication(location, id);
                                        // Advancing findIndex makes each later DisplayInformation
                                        // fill the next item. This relies on the listbox items
                                        // sitting side by side, as SettingsTagParsing_SettingsFile
                                        // lays them out.
                                        findIndex++;
                                    }
                                }
                                try {
                                    fi_settingsXml.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (is_settingsXml != null){
                                    try {
                                        is_settingsXml.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                        }
                    }
                }
            }catch(Exception e1){
                e1.printStackTrace();
            }
        } catch(FileNotFoundException e){
            e.printStackTrace();
        } catch(ParserConfigurationException e){
            e.printStackTrace();
        } finally {
            if(fi_resultXml != null) {
                try {
                    fi_resultXml.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is_resultXml != null){
                try {
                    is_resultXml.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes <package>_result.xml from the merged model. The Application root holds PackageName,
     * DisplayName, a Preview with clock type, backgrounds, complications and style choices, and a
     * Result with one Item per setting. The tag names match what PreviewTagParsing_ResultFile and
     * ResultTagParsing_ResultFile read back.
     */
    private void makeResultXML(ArrayList<SettingsItemInfo> settingsItemInfoList, SettingsClockPreviewInfo settingsClockPreviewInfo,
                               String pkgName, SettingsAppInfo settingsAppInfo, String deviceID) {
        Log.d(TAG, "makeResultXML() pkgName = " + pkgName);
        String packageName;
        String displayName;
        Element packageNameInfo;
        Element displayNameInfo;
        Element Preview;
        Element ClockType;
        Element Result;

        DocumentBuilderFactory docFactory;
        DocumentBuilder docBuilder;
        Document doc;

        FileOutputStream fos = null;

        Element rootElement;
        Element Backgrounds = null;

        try {
            docFactory = DocumentBuilderFactory.newInstance();
            docBuilder = docFactory.newDocumentBuilder();
            doc = docBuilder.newDocument();

            packageName = settingsAppInfo.getPackageName();
            displayName = settingsAppInfo.getDisplayName();
            String selectedClockType = settingsClockPreviewInfo.getSelectedClockType();

            rootElement = doc.createElement("Application");
            doc.appendChild(rootElement);
            rootElement.setAttribute("type", settingsAppInfo.getType());

            packageNameInfo = doc.createElement("PackageName");
            packageNameInfo.setTextContent(packageName);
            rootElement.appendChild(packageNameInfo);

            displayNameInfo = doc.createElement("DisplayName");
            displayNameInfo.setTextContent(displayName);
            rootElement.appendChild(displayNameInfo);

            Preview = doc.createElement("Preview");
            rootElement.appendChild(Preview);

            ClockType = doc.createElement("ClockType");
            ClockType.setTextContent(selectedClockType);
            Preview.appendChild(ClockType);

            Backgrounds = doc.createElement("Backgrounds");
            Preview.appendChild(Backgrounds);

            // The three large digital types add the background colour to Backgrounds, and the
            // three analog editor types listed add the selected clock-hand group. Other types add
            // neither here.
            switch(selectedClockType) {
                case "com.samsung.watch-face-editor-digital-large":
                case "com.samsung.watchface-solis-u6":
                case "com.samsung.watchface-pop-u6":
                    Log.i(TAG, "selectedClockType : Large watchface");
                    Element Color = doc.createElement("Color");
                    Color.setAttribute("r", settingsClockPreviewInfo.getBGInfo().getColor().getR());
                    Color.setAttribute("g", settingsClockPreviewInfo.getBGInfo().getColor().getG());
                    Color.setAttribute("b", settingsClockPreviewInfo.getBGInfo().getColor().getB());
                    Color.setAttribute("a", settingsClockPreviewInfo.getBGInfo().getColor().getA());
                    Backgrounds.appendChild(Color);
                    break;
                case "com.samsung.watch-face-editor-analog-luxury":
                case "com.samsung.watch-face-editor-simple-a":
                case "com.samsung.watch-face-editor-special":
                    Log.i(TAG, "selectedClockType.equals(WatchfacesConstant.CLOCK_PACKAGE_NAME_ANALOG_LUXURY) " +
                            "||selectedClockType.contains(WatchfacesConstant.CLOCK_PACKAGE_NAME_SIMPLE_A) " +
                            "||selectedClockType.contains(WatchfacesConstant.CLOCK_PACKAGE_NAME_SPECIAL_EDITION)");
                    Element clockHandsInfo = doc.createElement("ClockHands");
                    clockHandsInfo.setTextContent(settingsClockPreviewInfo.getClockHandsInfo().getSelectedGroup());
                    Preview.appendChild(clockHandsInfo);
                    break;
            }

            // The background-colour flag adds another Color under Backgrounds, so a large type can
            // end up with two.
            if(settingsClockPreviewInfo.getBGInfo().isBGColor()) {
                Element ColorBgInfo = doc.createElement("Color");
                ColorBgInfo.setAttribute("r", settingsClockPreviewInfo.getBGInfo().getColor().getR());
                ColorBgInfo.setAttribute("g", settingsClockPreviewInfo.getBGInfo().getColor().getG());
                ColorBgInfo.setAttribute("b", settingsClockPreviewInfo.getBGInfo().getColor().getB());
                ColorBgInfo.setAttribute("a", settingsClockPreviewInfo.getBGInfo().getColor().getA());
                Backgrounds.appendChild(ColorBgInfo);
            }

            // The special edition maps its selected background file to a calendar complication id.
            // A file not listed leaves the element without text.
            if(selectedClockType.contains("com.samsung.watch-face-editor-special")) {
                Element complication = doc.createElement("Complication");
                if("Special/premium_01_bg_01.png".equalsIgnoreCase(settingsClockPreviewInfo.getBGInfo().getSelectedBGList().get(0))) {
                    complication.setTextContent("special_calendar_01");
                } else if("Special/premium_01_bg_02.png".equalsIgnoreCase(settingsClockPreviewInfo.getBGInfo().getSelectedBGList().get(0))) {
                    complication.setTextContent("special_calendar_02");
                } else if("Special/premium_02_bg_01.png".equalsIgnoreCase(settingsClockPreviewInfo.getBGInfo().getSelectedBGList().get(0))) {
                    complication.setTextContent("special_calendar_03");
                } else if("Special/premium_02_bg_02.png".equalsIgnoreCase(settingsClockPreviewInfo.getBGInfo().getSelectedBGList().get(0))) {
                    complication.setTextContent("special_calendar_04");
                }

                complication.setAttribute("location", "center");
                Preview.appendChild(complication);
            }

            Result = doc.createElement("Result");
            rootElement.appendChild(Result);

            int size = settingsItemInfoList.size();

            for(int position = 0; position < size; position++) {
                String setting_type = settingsItemInfoList.get(position).getSettingType();

                SettingsItemInfo settingsItemInfo = settingsItemInfoList.get(position);

                Element Item = doc.createElement("Item");

                // listbox items are appended later, unless an Item with the same id already exists
                if(setting_type.equals("listbox")) {

                } else {
                    Result.appendChild(Item);
                }

                Item.setAttribute("id", settingsItemInfo.getID());
                Item.setAttribute("title_type", settingsItemInfo.getTitleType());
                Item.setAttribute("setting_type", settingsItemInfo.getSettingType());

                if(setting_type.equals("checkbox")) {
                    Element CheckBox = doc.createElement("CheckBox");

                    String sCheckBoxId = settingsItemInfo.getCheckBox().getId();
                    String sCheckBoxChecked =  settingsItemInfo.getCheckBox().getChecked();

                    if(sCheckBoxId != null)
                        CheckBox.setAttribute("id", sCheckBoxId);
                    CheckBox.setAttribute("checked", sCheckBoxChecked);

                    Item.appendChild(CheckBox);
                } else if(setting_type.equals("switch")) {
                    Element SwitchButton = doc.createElement("SwitchButton");
                    String sSwitchBtnId = settingsItemInfo.getSwitchBtn().getId();
                    String sSwitchBtnCheched = settingsItemInfo.getSwitchBtn().getSwitchChecked();

                    if(sSwitchBtnId != null)
                        SwitchButton.setAttribute("id", sSwitchBtnId);

                    SwitchButton.setAttribute("switch_checked", sSwitchBtnCheched);

                    Item.appendChild(SwitchButton);

                    Element option;
                    // Each switch also copies its value into Preview: as ShowDate for the item
                    // with id "show_date", as TickSound for any other.
                    if(settingsItemInfo.getID().equals("show_date"))
                        option = doc.createElement("ShowDate");
                    else
                        option = doc.createElement("TickSound");

                    option.setTextContent(sSwitchBtnCheched);

                    Preview.appendChild(option);

                } else if(setting_type.equals("inputbox")) {
                    if(settingsItemInfo.getSubTitle() != null &&  settingsItemInfo.getSubTitle().length() > 0) {
                        Element SubTitle = doc.createElement("SubTitle");
                        SubTitle.setTextContent(settingsItemInfo.getSubTitle()); //Item에 SubTitle가 있음.
                        Item.appendChild(SubTitle);
                    }

                } else if(setting_type.equals("listbox")) {

                    // The new Item is not in the document yet, so this search finds only an Item
                    // appended by an earlier listbox entry with the same id; if found, its
                    // DisplayInformation goes there.
                    NodeList itemList = doc.getElementsByTagName("Item");
                    boolean flag = false;

                    for(int i=0; i < itemList.getLength(); i++) {
                        Element element = (Element) itemList.item(i);
                        if(Item.getAttribute("id").equals(element.getAttribute("id")) && !flag) {
                            flag = true;
                            Item = element;
                            break;
                        }
                    }

                    SettingsItemAppsClockListItem settingsItemAppsClockListItem = settingsItemInfo.getAppsClockListItem();

                    if(settingsItemAppsClockListItem != null) {
                        Element DisplayInformation = doc.createElement("DisplayInformation");
                        DisplayInformation.setAttribute("id", settingsItemAppsClockListItem.getID());
                        DisplayInformation.setAttribute("location", settingsItemAppsClockListItem.getLocation());

                        Element AppsClockPackageNameInfo = doc.createElement("PackageName");
                        AppsClockPackageNameInfo.setTextContent(settingsItemAppsClockListItem.getPackageName());

                        Log.d(TAG, "settingsItemAppsClockListItem.getPackageName() : " + settingsItemAppsClockListItem.getPackageName());

                        DisplayInformation.appendChild(AppsClockPackageNameInfo);

                        Element AppsClockDisplayNameInfo = doc.createElement("DisplayName");
                        AppsClockDisplayNameInfo.setTextContent(settingsItemAppsClockListItem.getDisplayName());

                        Log.d(TAG, "settingsItemAppsClockListItem.getDisplayName() : " + settingsItemAppsClockListItem.getDisplayName());

                        DisplayInformation.appendChild(AppsClockDisplayNameInfo);
                        Item.appendChild(DisplayInformation);
                        if(!flag)
                            Result.appendChild(Item);

                        Element complication = doc.createElement("Complication");

                        String complicationID = settingsItemAppsClockListItem.getID();
                        String complicationName = settingsItemAppsClockListItem.getPackageName();
                        String complicationLocation = settingsItemAppsClockListItem.getLocation();

                        complication.setTextContent(complicationID);
                        complication.setAttribute("location", complicationLocation);
                        Preview.appendChild(complication);

                        Complication currentComplication = settingsClockPreviewInfo.getCurrentComplication(complicationLocation);

                        // A shortcut complication carries the shortcut's class name as PkgId,
                        // which PreviewTagParsing_ResultFile reads back.
                        if(currentComplication != null && complicationName.equals("com.samsung.shortcut")) {
                            Element Shortcut = doc.createElement("Shortcut");
                            Element PkgId = doc.createElement("PkgId");
                            PkgId.setTextContent(currentComplication.getShortcutAppClassName());
                            Shortcut.appendChild(PkgId);
                            complication.appendChild(Shortcut);
                        }

                    }
                } else if(setting_type.equals("background")) {
                    Element Background = doc.createElement("Background");

                    String imagefile_name = settingsClockPreviewInfo.getBGInfo().getSelectedBGList().get(0);
                    if(settingsClockPreviewInfo.getBGInfo().isChangeableImageFileName()) {
                        // Renaming backgrounds are stored by their base name: the postfix is
                        // removed and ".png" appended.
                        imagefile_name = ClockUtils.removeBackgroundPostFix(imagefile_name) + ".png";
                    }
                    Background.setTextContent(imagefile_name);
                    Backgrounds.appendChild(Background);

                    // Photo clocks and photo gallery groups also list their cropped images; a null
                    // list adds nothing.
                    if(selectedClockType.equals("com.samsung.watch-face-editor-digital-my-photo")
                            ||selectedClockType.equals("com.samsung.watch-face-editor-digital-photo")
                            ||settingsClockPreviewInfo.getBGInfo().isPhotoGroup()) {
                        Log.i(TAG, "selectedClockType.equals(WatchfacesConstant.CLOCK_PACKAGE_NAME_DIGITAL_MYPHOTO) " +
                                "||selectedClockType.equals(WatchfacesConstant.CLOCK_PACKAGE_NAME_DIGITAL_PHOTO) " +
                                "||settingsClockPreviewInfo.getBGInfo().isPhotoGroup()");
                        Element GalleryImages = doc.createElement("GalleryImages");
                        ArrayList<String> croppedList =  settingsClockPreviewInfo.getBGInfo().getCroppedBGList();

                        if(croppedList != null) {
                            Iterator<String> iterator = croppedList.iterator();
                            while(iterator.hasNext()){
                                Element GalleryImages_item = doc.createElement("GalleryImage");
                                GalleryImages_item.setTextContent(iterator.next());
                                GalleryImages.appendChild(GalleryImages_item);
                            }
                            Backgrounds.appendChild(GalleryImages);
                        }
                    }
                } else if(setting_type.equals("clock_dial")) {
                    Element Dial = doc.createElement("Dial");
                    Element Style = doc.createElement("Style");

                    Dials dials = settingsClockPreviewInfo.getDialsInfo();

                    if(dials != null) {
                        Style.setTextContent(dials.getSelectedGroup());
                        Dial.appendChild(Style);
                        // Only the neo type stores the selected dial's colour.
                        if (selectedClockType.equals("com.samsung.watch-face-editor-neo")) {
                            Log.i(TAG, "selectedClockType.equals(WatchfacesConstant.CLOCK_PACKAGE_NAME_NEO)");
                            Dial selectedDial = dials.getSelectedDial();
                            if(selectedDial != null) {
                                Element Color = doc.createElement("Color");
                                Color.setAttribute("r", selectedDial.getColor().getR());
                                Color.setAttribute("g", selectedDial.getColor().getG());
                                Color.setAttribute("b", selectedDial.getColor().getB());
                                Color.setAttribute("a", selectedDial.getColor().getA());
                                Dial.appendChild(Color);
                            }
                        }
                        Preview.appendChild(Dial);
                   }
                } else if(setting_type.equals("clock_hand")) {
                    Element ClockHands = doc.createElement("ClockHands");
                    ClockHands.setTextContent(settingsClockPreviewInfo.getClockHandsInfo().getSelectedGroup());
                    Preview.appendChild(ClockHands);
                } else if(setting_type.equals("clock_font")){
                    Element Font = doc.createElement("Font");
                    Element Style = doc.createElement("Style");
                    Style.setTextContent(settingsClockPreviewInfo.getFontInfo().getSelectedFontStyle());
                    Font.appendChild(Style);
                    Element Color_font = doc.createElement("Color");
                    Color_font.setAttribute("r", settingsClockPreviewInfo.getFontInfo().getColor().getR());
                    Color_font.setAttribute("g", settingsClockPreviewInfo.getFontInfo().getColor().getG());
                    Color_font.setAttribute("b", settingsClockPreviewInfo.getFontInfo().getColor().getB());
                    Color_font.setAttribute("a", settingsClockPreviewInfo.getFontInfo().getColor().getA());
                    // The font Color also carries the colour table's current value as its text.
                    if (settingsClockPreviewInfo.getColorTable() != null) {
                        Log.d(TAG, "mSettingsClockPreviewInfo.getColorTable().getCurColorValue() : " + settingsClockPreviewInfo.getColorTable().getCurColorValue());
                        Color_font.setTextContent(settingsClockPreviewInfo.getColorTable().getCurColorValue());
                    }

                    Font.appendChild(Color_font);
                    Preview.appendChild(Font);
                } else if(setting_type.equals("clock_table_color")) {
                    Element Color = doc.createElement("Color");
                    com.samsung.android.hostmanager.wearablesettings.datamodels.Color curColor = settingsClockPreviewInfo.getColorTable().getCurColorTable();
                    if (curColor != null) {
                        Color.setAttribute("r", curColor.getR());
                        Color.setAttribute("g", curColor.getG());
                        Color.setAttribute("b", curColor.getB());
                        Color.setAttribute("a", curColor.getA());
                        Color.setTextContent( settingsClockPreviewInfo.getColorTable().getCurColorValue());
                    }

                    String type = settingsClockPreviewInfo.getColorTable().getType();
                    // Type "sec" writes the colour with the sec-hand image for the selected table
                    // id; any other type writes it under FontColor.
                    if("sec".equals(type)) {
                        Log.d(TAG,"clock table type is sec");
                        Element SecHandsColor = doc.createElement("ClockSecHandColor");
                        Element ImageFile = doc.createElement("ImageFileName");

                        int currentliteColorID = settingsClockPreviewInfo.getColorTable().getSelectedColorTableId();
                        ImageFile.setTextContent(settingsClockPreviewInfo.getClockHandsInfo().getClockHandImageFiles(type, String.valueOf(currentliteColorID)));

                        SecHandsColor.appendChild(Color);
                        SecHandsColor.appendChild(ImageFile);

                        Preview.appendChild(SecHandsColor);
                    } else {
                        Element FontColor = doc.createElement("FontColor");
                        FontColor.appendChild(Color);
                        Preview.appendChild(FontColor);
                    }
                }
            }

            //Output file write
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            DOMSource source = new DOMSource(doc);

            IBackupRestoreManager bnrManager = null;
            try {
                bnrManager = ManagerUtils.getBackupRestoreManager(deviceID);
            } catch (DeviceNotSupportedException e) {
                e.printStackTrace();
            }

            // Without a backup-restore manager the document is built but not written.
            if(bnrManager == null) {
                Log.e(TAG,"bnrManager is null!!!");
                return;
            }

            String resultXmlFileFullPath = BackupRestoreUtils.getInternalPathForDeviceType(HMApplication.getAppContext(), bnrManager) + pkgName + "_result.xml";
            File destinationFile = new File(resultXmlFileFullPath);
            fos = new FileOutputStream(destinationFile);

            if(fos != null) {
                StreamResult result = new StreamResult(fos);
                transformer.transform(source, result);
                Log.d(TAG,"File saved!");
            }
        } catch(TransformerException e) {
            e.printStackTrace();
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } finally {
            if(fos != null) {
                try {
                    fos.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes <package>_result.xml for the non-preview path. The Application root holds a
     * lower-case packageName element and a SettingsResult list. Items of type listbox, apps_clock
     * and style_clock are built but not attached, so they do not appear in the file. watchFaceType
     * holds the package name and device the device id.
     */
    private void SettingResultMakeXML(ArrayList<SettingsItemInfo> clocksSettings, String watchFaceType, String device) {
        Log.d(TAG, "SettingResultMakeXML() pkgName=" + watchFaceType);

        FileOutputStream fileOutputStream = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder dvc = dbf.newDocumentBuilder();

            Document document = dvc.newDocument();
            Element root = document.createElement("Application");
            document.appendChild(root);
            Element packageName = document.createElement("packageName");
            packageName.appendChild(document.createTextNode(watchFaceType));
            root.appendChild(packageName);
            Element settingsResult = document.createElement("SettingsResult");
            root.appendChild(settingsResult);

            int clocksSettingSize = clocksSettings.size();
            for (int i = 0; i < clocksSettingSize; i++) {
                Element item = document.createElement("Item");

                // listbox, apps_clock and style_clock items are not written to the result
                if (!clocksSettings.get(i).getSettingType().equals("listbox") && !clocksSettings.get(i).getSettingType().equals("apps_clock")
                        && !clocksSettings.get(i).getSettingType().equals("style_clock"))
                    settingsResult.appendChild(item);

                item.setAttribute("id", clocksSettings.get(i).getID());
                item.setAttribute("title_type", clocksSettings.get(i).getTitleType());
                item.setAttribute("setting_type", clocksSettings.get(i).getSettingType());

                if (clocksSettings.get(i).getSettingType().compareTo("checkbox") == 0) {
                    Element checkBox = document.createElement("CheckBox");
                    String id = clocksSettings.get(i).getCheckBox().getId();
                    String checked = clocksSettings.get(i).getCheckBox().getChecked();

                    if (id != null) {
                        checkBox.setAttribute("id", id);
                    }

                    checkBox.setAttribute("checked", checked);
                    item.appendChild(checkBox);
                } else if (clocksSettings.get(i).getSettingType().compareTo("dual_clock") == 0) {
                    // dual_clock and inputbox write a SubTitle only when it is non-empty.
                    if ((clocksSettings.get(i).getSubTitle() != null) && clocksSettings.get(i).getSubTitle().length() > 0) {
                        Element subTitle = document.createElement("SubTitle");
                        subTitle.setTextContent(clocksSettings.get(i).getSubTitle());
                        item.appendChild(subTitle);
                        Log.d(TAG, "settingsItemInfoList.get(position).getSubTitle() : " + clocksSettings.get(i).getSubTitle());
                    }
                } else if (clocksSettings.get(i).getSettingType().compareTo("switch") == 0) {
                    Element switchbtn = document.createElement("SwitchButton");
                    String id = clocksSettings.get(i).getSwitchBtn().getId();
                    String checked = clocksSettings.get(i).getSwitchBtn().getSwitchChecked();

                    if (id != null) {
                        switchbtn.setAttribute("id", id);
                    }

                    switchbtn.setAttribute("switch_checked", checked);
                    item.appendChild(switchbtn);
                } else if (clocksSettings.get(i).getSettingType().compareTo("inputbox") == 0) {
                    if ((clocksSettings.get(i).getSubTitle() != null) && clocksSettings.get(i).getSubTitle().length() > 0) {
                        Element subTitle = document.createElement("SubTitle");
                        subTitle.setTextContent(clocksSettings.get(i).getSubTitle());
                        item.appendChild(subTitle);
                    }
                }
            }
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            DOMSource source = new DOMSource(document);

            IBackupRestoreManager bnrManager = null;
            try {
                bnrManager = ManagerUtils.getBackupRestoreManager(device);
            } catch (DeviceNotSupportedException e) {
                e.printStackTrace();
            }
            File outputFile = null;
            // Same target folder as makeResultXML; without a manager nothing is written.
            if (bnrManager != null) {
                String path = BackupRestoreUtils.getInternalPathForDeviceType(HMApplication.getAppContext(), bnrManager);
                outputFile = new File(path + watchFaceType + "_result" + ".xml");
            } else {
                Log.e(TAG, "getBackupRestoreManager() is null");
            }

            if (outputFile != null) {
                fileOutputStream = new FileOutputStream(outputFile);
                StreamResult result = new StreamResult(fileOutputStream);
                transformer.transform(source, result);

                Log.d(TAG, "File saved!!!! :: " + watchFaceType + "_result" + ".xml");
            }

        } catch (TransformerException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Joins the encrypted context's files directory, a folder and a file name. Example: dir "D"
     * and file "p_settings.xml" give <filesDir>/D/p_settings.xml.
     */
    private String getDataFileDir(String dir, String fileName) {
        return FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath()
                + File.separator + dir + File.separator + fileName;
    }

    /**
     * Rethrows a caught throwable unchanged, checked or not (the form lombok's SneakyThrows gives),
     * so the "throw rethrow$(t)" statements keep the original exception.
     */
    private static RuntimeException rethrow$(Throwable t) {
        throw lombok.Lombok.sneakyThrow(t);
    }
}
