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

/**
 * Receives clock and watch face messages from the wearable and handles them.
 */
public class ClockSettingsJSONReceiver extends JSONReceiver2 {

    private static final String TAG = ClockSettingsJSONReceiver.class.getSimpleName();
    private static JSONReceiver2 instance = null;
    private static boolean getTimeSting = false;
    private static boolean mbWaitingClockSetIdleRes = false;

    private final long DURATION_CLOCK_SET_IDLE_RESPONSE_WAIT = 1000L;
    private boolean isAppStoreReq = false;
    private ArrayList<String> samplerList = new ArrayList<>();

    private ClockSettingsJSONReceiver() {
        samplerList.addAll(Arrays.asList(
                "com.samsung.watchface-galileo-e1",
                "com.samsung.watchface-galileo-r1",
                "com.samsung.watchface-galileo-r2",
                "com.samsung.watchface-galileo-r3",
                "com.samsung.watchface-galileo-f2"));
    }

    public static ClockSettingsJSONReceiver getInstance() {
        if (instance == null) {
            instance = new ClockSettingsJSONReceiver();
        }
        return (ClockSettingsJSONReceiver) instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public ConcurrentHashMap<String, JSONController.WorkType> initMessageMap() {
        JSONController.WorkType wt = JSONController.WorkType.CURRENT_THREAD;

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
        this.mMessageMap.put(Watchfaces.MGR_CLOCK_SET_IDLE_RES.getMsgId(), wt);

        return mMessageMap;
    }

    @Override
    public void onDataAvailable(String connectedId, String key, String appName, JSONObject jsonData) {
        if (key.equals(Watchfaces.MGR_WATCHFACE_INSTALL_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() - MGR_WATCHFACE_INSTALL_REQ");
            handleWatchFaceInstallReq(jsonData, connectedId);
        }

        if (key.equals(Watchfaces.MGR_WATCHFACE_INSTALL_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() - MGR_WATCHFACE_INSTALL_RES");
            handleWatchFaceInstallRes(jsonData, connectedId);
        }

        if (key.equals(Watchfaces.MGR_WATCHFACE_MODIFY_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() - MGR_WATCHFACE_MODIFY_REQ");
            handleWatchFaceModifyReq(jsonData, connectedId);
        }

        if (key.equals(Watchfaces.MGR_WATCHFACE_MODIFY_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() - MGR_WATCHFACE_MODIFY_RES");
            handleWatchFaceModifyRes(jsonData);
        }

        if (key.equals(Watchfaces.MGR_WATCHFACE_UNINSTALL_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() - MGR_WATCHFACE_UNINSTALL_REQ");
            handleUninstallWatchFaceReq(jsonData, connectedId);
        }

        if (key.equals(Watchfaces.MGR_WATCHFACE_UNINSTALL_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() - MGR_WATCHFACE_UNINSTALL_RES");
            handleUninstallWatchFaceRes(jsonData, connectedId);
        }

        if (key.equals(Watchfaces.MGR_UNIQUE_CLOCK_ADD_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() - MGR_UNIQUE_CLOCK_ADD_REQ");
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

        if(key.endsWith(Watchfaces.MGR_WATCHFACE_ICON_UPDATE_REQ.getMsgId())){
            Log.i(TAG, "onDataAvailable() - MGR_WATCHFACE_ICON_UPDATE_REQ");
            handleWatchFaceIconUpdateReq(jsonData, connectedId, true);
        }

        if(key.endsWith(Watchfaces.MGR_CLOCKSLIST_RES.getMsgId())){
            Log.i(TAG, "onDataAvailable() - MGR_CLOCKSLIST_RES");
            handleClockListForRecover(jsonData, connectedId);
        }

        if(key.equals(Watchfaces.MGR_WATCHFACE_ENTERED_DETAILSETTING_REQ.getMsgId())){
            Log.i(TAG, "onDataAvailable() - MGR_WATCHFACE_ENTERED_DETAILSETTING_REQ");
            handleNotifyWatchFaceSetting(connectedId);
        }

        if(key.equals(Watchfaces.MGR_CLOCKS_ORDER_RES.getMsgId())){
            Log.i(TAG, "onDataAvailable() - MGR_CLOCKS_ORDER_RES");
            handleClockOrderList(jsonData, connectedId);
        }

        if(key.equals(Watchfaces.MGR_CLOCKS_ORDER_TYPE_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() - MGR_CLOCKS_ORDER_TYPE_REQ");
            handleClockOrderTypeInfoData(jsonData, connectedId);
        }

        if(key.equals(Watchfaces.MGR_CLOCKS_GET_DATESTRING_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_CLOCKS_GET_DATESTRING_RES");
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
            handleClockSetWidgetRequest(jsonData, connectedId);
        }

        if (key.equals(Watchfaces.MGR_CLOCK_SET_IDLE_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_CLOCK_SET_IDLE_RES - mbWaitingClockSetIdleRes : " + mbWaitingClockSetIdleRes);
            handleClockSetIdleRes(jsonData, connectedId);
        }
    }

    @Override
    public void onWearableConnected(String connectedId) {
    }

    @Override
    public void onWearableDisconnected(String connectedId, int selectedDisconnectType) {
    }

    private WatchFaceModifyResultReceiver mWatchFaceModifyResultReceiver = null;

    public interface WatchFaceModifyResultReceiver {
        void onWatchFaceModifyResultReceived(ClocksSetup item);
    }

    public boolean registerWatchFaceModifyResultReceiver(WatchFaceModifyResultReceiver rec) {
        mWatchFaceModifyResultReceiver = rec;
        if (null == mWatchFaceModifyResultReceiver)
            return false;
        else
            return true;
    }

    private void handleWatchFaceInstallReq(JSONObject jsonObject, final String connectedId) {
        try {
            String PackageName = (String) JSONUtil.fromJSON(jsonObject, "PackageName");
            String label = (String) JSONUtil.fromJSON(jsonObject, "label");
            String resultXML_data = (String) JSONUtil.fromJSON(jsonObject, "data");
            String resultXML_FileName = PackageName + "_result.xml";
            String clocklist_FileName = "clocklist.xml";

            Log.i(TAG, "handleWatchFaceInstallReq() - PackageName : " + PackageName + " / label : " + label + " / resultData : " + resultXML_data);

            SetupManager setupMgr = ManagerUtils.getSetupMgr(connectedId);
            if (setupMgr == null) {
                Log.e(TAG, "setupMgr is null!!!");
            }
            else {
                // check already added
                boolean isAlreadyAdded = false;
                ArrayList<ClocksSetup> clocksSetupList = setupMgr.getClockSetupList();
                if (clocksSetupList == null || clocksSetupList.isEmpty()) {
                    Log.e(TAG, "clocksSetupList is null or empty!!!");
                }
                else {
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
                    if (!isWithinFolder(dataPath, resultXML_FileName) || !isWithinFolder(dataPath, PackageName + "_settings.xml")) {
                        Log.e(TAG, "invalid package name : " + PackageName);
                        return;
                    }
                    setupMgr.writeFileToDeviceDataFolder(resultXML_FileName, resultXML_data);
                    InputStream is = null;

                    String resultXmlFullPathName = dataPath + resultXML_FileName;

                    File resultXmlFile = new File(resultXmlFullPathName);
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        is = new BufferedInputStream(new FileInputStream(resultXmlFile));

                        Document resultXML_Doc = db.parse(is, null);
                        if (resultXML_Doc != null) {
                            Element resultXML_Tree = resultXML_Doc.getDocumentElement();
                            String clockType = resultXML_Tree.getElementsByTagName("ClockType").item(0).getTextContent();

                            // copy default setting xml file to data folder
                            String settingXml_FileName = "create_clock_settings_xml" + File.separator + clockType + "_settings.xml";
                            String saveTo_FileName = PackageName + "_settings.xml";
                            ClockUtils.copyFileFromXML(connectedId, settingXml_FileName, saveTo_FileName);

                            // add clockinfo to list
                            ClocksSetup addedClockSetup;
                            addedClockSetup = new ClocksSetup(label, PackageName, PackageName, PackageName + ".png", saveTo_FileName, false, "dummy", false, "WATCH_CLOCK", "pre-watchface", false, false);
                            clocksSetupList.add(addedClockSetup);

                            // update clock list
                            String clocklist_XmlFullPathName = dataPath + clocklist_FileName;
                            ClockUtils.writeClocksListXML(clocklist_XmlFullPathName, clocksSetupList);
                        }
                        else {
                            Log.e(TAG,"resultXML_Doc is null!!!");
                            return;
                        }
                    }
                    catch (Exception e) {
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

            handleWatchFaceIconUpdateReq(jsonObject, connectedId, false);

            Bundle b = new Bundle();
            b.putString("pkgName", PackageName);
            b.putString("deviceId", connectedId);

            Message msg = HMSetupHandler.getInstance().obtainMessage(1002);
            msg.setData(b);
            HMSetupHandler.getInstance().sendMessageDelayed(msg, 200);

            // send install result
            JSONObject jsonRes = MsgUtil.toJSON(Watchfaces.MGR_WATCHFACE_INSTALL_RES,connectedId,PackageName,"1");
            JSONSender.getInstance().sendSecureMessage(jsonRes.toString());
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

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

    private void handleWatchFaceInstallRes(JSONObject jsonObject, final String deviceID) {
        Msg msg = Watchfaces.MGR_WATCHFACE_INSTALL_RES;
        String packageName = (String) JSONUtil.fromJSON(jsonObject,"result");
        Log.i(TAG, "handleWatchFaceInstallRes() - packageName : " + packageName);
        reqSetIdleClock(packageName, deviceID);
    }

}
