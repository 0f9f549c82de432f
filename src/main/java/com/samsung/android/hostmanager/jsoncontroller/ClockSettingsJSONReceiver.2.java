package com.samsung.android.hostmanager.jsoncontroller;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.message.MsgUtil;
import com.samsung.android.hostmanager.message.modules.Watchfaces;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.ClockUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.hostmanager.wallpaper.WallpaperManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ClockSettingsJSONReceiver extends JSONReceiver2 {
    private static final String TAG = ClockSettingsJSONReceiver.class.getSimpleName();
    private ArrayList<String> samplerList;

    private WatchFaceModifyResultReceiver mWatchFaceModifyResultReceiver;

    private void handleWatchFaceModifyReq(JSONObject data, String deviceId) {
        try {
            String PackageName = (String) JSONUtil.fromJSON(data, "PackageName");
            String label = (String) JSONUtil.fromJSON(data, "label");
            String settingsXmlData = (String) JSONUtil.fromJSON(data, "data");
            Log.i(TAG, "handleWatchFaceModifyReq() - PackageName : " + PackageName + " / label : " + label + " / settingsXmlData : " + settingsXmlData);
            if(hasPathSeparator(PackageName)) {
                Log.e(TAG, "handleWatchFaceModifyReq() - invalid PackageName!!!");
                return;
            }

            SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
            if(setupMgr != null) {
                String fileExtension = "_result.xml";
                boolean isStylizeEntered = PrefUtils.getPreBooleanWithFilename(HMApplication.getAppContext(), deviceId, "watchface_pref", "isWatchfaceEnteredStylize");
                if(isStylizeEntered) {
                    fileExtension = "_result_gear_temp.xml";
                }
                setupMgr.writeFileToDeviceDataFolder(PackageName + fileExtension, settingsXmlData);
                if(ClockUtils.isGalileo(deviceId) && samplerList.contains(PackageName)) {
                    setupMgr.writeFileToDeviceDataFolder(PackageName + "_result_user_sampler.xml", settingsXmlData);
                }
                ArrayList<ClocksSetup> clocksSetupList = setupMgr.getClockSetupList();
                if(clocksSetupList != null && !clocksSetupList.isEmpty()) {
                    boolean hasEqualPkg = false;
                    for (ClocksSetup clocksSetup : clocksSetupList) {
                        if (PackageName.equals(clocksSetup.getPackageName())) {
                            hasEqualPkg = true;
                            break;
                        }
                    }
                    if(!hasEqualPkg) {
                        Log.d(TAG, "handleWatchFaceModifyReq() - hasEqualPkg is false. create new clock!!!");
                        String dataFullPath = setupMgr.getDataFullPath();
                        String resultXmlFileFullPath = dataFullPath + PackageName + "_result.xml";
                        File resultFile = new File(resultXmlFileFullPath);
                        InputStream resultXML_IS = null;
                        try {
                            DocumentBuilderFactory resultXML_DBF = DocumentBuilderFactory.newInstance();
                            resultXML_DBF.setExpandEntityReferences(false);
                            DocumentBuilder resultXML_DB = resultXML_DBF.newDocumentBuilder();
                            resultXML_IS = new BufferedInputStream(new FileInputStream(resultFile));
                            Document resultXML_Doc = resultXML_DB.parse(resultXML_IS, null);
                            if(resultXML_Doc != null) {
                                Element resultXML_E =  resultXML_Doc.getDocumentElement();
                                String clockType = resultXML_E.getElementsByTagName("ClockType").item(0).getTextContent();
                                ClockUtils.copyFileFromXML(deviceId, "create_clock_settings_xml" + File.separator + clockType + "_settings.xml", PackageName + "_settings.xml");
                                // not yet selected state now
                                for (ClocksSetup clocksSetup : clocksSetupList) {
                                    clocksSetup.setShownState(false);
                                }
                                ClocksSetup clocksSetup = new ClocksSetup(label, PackageName, PackageName, PackageName + ".png", PackageName + "_settings.xml",
                                        false, "dummy", true, "WATCH_CLOCK", clockType, false, false);
                                clocksSetupList.add(clocksSetup);
                                ClockUtils.writeClocksListXML(dataFullPath + "clocklist.xml", clocksSetupList);
                            }
                            else {
                                Log.e(TAG, "resultXML_Doc is null!!!");
                                return;
                            }
                        }
                        catch (Exception e) {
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
            handleWatchFaceIconUpdateReq(data, deviceId, false);

            // notify HMSetupHandler
            Bundle notifyData = new Bundle();
            notifyData.putString("pkgName", PackageName);
            notifyData.putString("deviceId", deviceId);
            Message msg = HMSetupHandler.getInstance().obtainMessage(1002);
            msg.setData(notifyData);
            HMSetupHandler.getInstance().sendMessage(msg);

            JSONObject json = MsgUtil.toJSON(Watchfaces.MGR_WATCHFACE_MODIFY_RES, deviceId, PackageName, "1");
            String jsonStr = json.toString();
            JSONSender.getInstance().sendSecureMessage(jsonStr);

            WallpaperManager.getInstance().updateHomeBackgroundXML(deviceId, PackageName);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private void handleWatchFaceModifyRes(JSONObject data) {
        String packageName = (String) JSONUtil.fromJSON(data, "result");
        Log.i(TAG, "handleWatchFaceModifyRes() - packageName : " + packageName);
        if(mWatchFaceModifyResultReceiver != null) {
            // notify
            ClocksSetup restoredClockInfo = new ClocksSetup("dummy", "dummy", "dummy", "dummy", "dummy", false, "dummy", false, "dummy", "dummy", false, false);
            mWatchFaceModifyResultReceiver.onWatchFaceModifyResultReceived(restoredClockInfo);
        }
    }

    private void handleUninstallWatchFaceReq(JSONObject data, String deviceID) {
        String packageName = (String) JSONUtil.fromJSON(data, "PackageName");
        Log.i(TAG, "handleUninstallWatchFaceReq() - PackageName : " + packageName);
        removeClocksSetupFromList(packageName, deviceID);
        WallpaperManager.getInstance().removeHomeBackgroundXML(deviceID, packageName);

        Bundle notifyData = new Bundle();
        notifyData.putString("deviceId", deviceID);
        notifyData.putString("PackageName", packageName);
        Message msg = HMSetupHandler.getInstance().obtainMessage(1501);
        msg.setData(notifyData);
        msg.sendToTarget();
    }

    private void handleUninstallWatchFaceRes(JSONObject data, String deviceID) {
        int reason = (Integer) JSONUtil.fromJSON(data, "reason");
        String packageName = (String) JSONUtil.fromJSON(data, "result");
        Log.i(TAG, "handleUninstallWatchFaceRes() - reason : " + reason + " / packageName : " + packageName);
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
                    ArrayList<ClocksSetup> createClocksSetupList = ClockUtils.readClockListXML(dataFullPath + "create_clocklist.xml");
                    String className = null;
                    String clockName = null;
                    String settingsFileName = null;
                    String clockType = null;
                    boolean supportAOD = false;
                    if(createClocksSetupList != null) {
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

                    ClockUtils.copyFileFromXML(deviceId, "create_clock_settings_xml" + File.separator + packageName + "_settings.xml", packageName + "_settings.xml");
                    ClockUtils.copyToTargetPath(dataFullPath + "clock_preview" + File.separator + "Layout" + File.separator + "watchlist" + File.separator +
                            packageName + ".png", dataFullPath + packageName + ".png");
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

    private void handleUniqueClockSettingReq(JSONObject data, String deviceId) {
        String PackageName = (String) JSONUtil.fromJSON(data, "PackageName");
        String xml_data = (String) JSONUtil.fromJSON(data, "xml_data");
        Log.i(TAG, "handleUniqueClockSettingReq() - PackageName : " + PackageName + " / xml_data : " + xml_data);
        if(hasPathSeparator(PackageName)) {
            Log.e(TAG, "handleUniqueClockSettingReq() - invalid PackageName!!!");
            return;
        }

        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
        setupMgr.writeFileToDeviceDataFolder(PackageName + "_result.xml", xml_data);

        handleWatchFaceIconUpdateReq(data, deviceId, false);
        // notify HMSetupHandler
        Bundle notifyData = new Bundle();
        notifyData.putString("pkgName", PackageName);
        notifyData.putString("deviceId", deviceId);
        Message msg = HMSetupHandler.getInstance().obtainMessage(1002);
        msg.setData(notifyData);
        HMSetupHandler.getInstance().sendMessage(msg);
    }

    private void handleWatchFaceIconUpdateReq(JSONObject data, String deviceID, boolean sendMSG) {
        try {
            String PackageName = (String) JSONUtil.fromJSON(data, "PackageName");
            String imagedata = (String) JSONUtil.fromJSON(data,"imagedata");
            Log.i(TAG, "handleWatchFaceIconUpdateReq() - PackageName : " + PackageName);

            if(PackageName == null || imagedata == null || hasPathSeparator(PackageName)) {
                Log.e(TAG, "handleWatchFaceIconUpdateReq() - fromJSON() returnName parameter is wrong!!!");
                return;
            }
            Log.d(TAG, "handleWatchFaceIconUpdateReq()  message.fromJSON OK... PackageName = "+PackageName+", imagedata.length = "+imagedata.length());

            byte[] imageByte = Base64.decode(imagedata, Base64.DEFAULT);
            if (imageByte != null) {
                String dirPath = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), PackageName + ".png", deviceID);
                if(!TextUtils.isEmpty(dirPath)) {
                    File file = new File(dirPath);
                    try {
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
            if(file.exists() && file.length() > 0) {
                Log.d(TAG, "handleClockListForRecover() - file.exists() && file.length() > 0");
                setupMgr.getDeviceSetup().setSetupDataFromFile("clocklist.xml");
            }
            else {
                Log.e(TAG, "handleClockListForRecover() - !file.exists() || file.length() == 0");
            }
        }
    }

    private static boolean hasPathSeparator(String name) {
        return name != null && (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
                || name.indexOf(File.separatorChar) >= 0 || name.indexOf('\0') >= 0);
    }

    private void handleNotifyWatchFaceSetting(String deviceId) {
        Log.i(TAG, "handleNotifyWatchFaceSetting()");
        Bundle notifyData = new Bundle();
        notifyData.putString("deviceId", deviceId);
        Message msg = HMSetupHandler.getInstance().obtainMessage(1003);
        msg.setData(notifyData);
        HMSetupHandler.getInstance().sendMessage(msg);
    }
}
