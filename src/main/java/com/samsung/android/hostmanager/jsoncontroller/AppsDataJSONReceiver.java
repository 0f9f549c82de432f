/*
 * Handles app-list, app-order, widget and locale-update messages that arrive as JSON from a
 * connected device, storing their payloads as per-device XML files and updating the SetupManager's
 * in-memory app and widget lists. onDataAvailable dispatches on the message id. Most branches
 * write a file under the device's data directory, reorder or edit a setup list, rewrite
 * wapplist.xml through myAppsSaveChangedToFile, then post a numbered message to HMSetupHandler or
 * send a follow-up request through JSONSender. The files apps_order.xml and apps_order_recent.xml
 * are shared between the receive path, orderMyAppsSetupData and sendAppsOrderFile, and the stored
 * isRecentsOptionSelected preference picks which of them drives ordering. Locale updates rewrite
 * names inside several stored XML lists before asking SetupManager to reload them.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.AppsOrderSetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.MyWidgetsSetup;
import com.samsung.android.hostmanager.br.BackupRestoreUtils;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.message.MsgUtil;
import com.samsung.android.hostmanager.message.modules.PMMessage;
import com.samsung.android.hostmanager.message.modules.Watchfaces;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.ClockUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.hostmanager.utils.WidgetUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds no per-device state of its own: every handler looks up the SetupManager and file paths
 * from the deviceId it is given, so one instance serves all connected devices.
 */
public class AppsDataJSONReceiver extends JSONReceiver2 {
    private static final String TAG = AppsDataJSONReceiver.class.getSimpleName();

    /**
     * Typed as the base class JSONReceiver2, so getInstance casts it back; the cast holds because
     * the only assignment stores an AppsDataJSONReceiver.
     */
    private static JSONReceiver2 instance = null;

    /**
     * Private so that the only way to obtain the receiver is getInstance.
     */
    private AppsDataJSONReceiver() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AppsDataJSONReceiver getInstance() {
        if (instance == null) {
            instance = new AppsDataJSONReceiver();
        }

        return (AppsDataJSONReceiver) instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Adds the ten message ids this receiver reacts to into the inherited mMessageMap, each with
     * WorkType.CURRENT_THREAD, and returns that same map object. Every id added here needs a
     * matching branch in onDataAvailable; an id without one falls through all branches and only
     * the start and end log lines run.
     */
    @Override
    public ConcurrentHashMap<String, JSONController.WorkType> initMessageMap() {
        mMessageMap.put(JSONUtil.HMMessage.MGR_HIDE_APPS_RES.getMsgId(), JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(JSONUtil.HMMessage.MGR_APPS_ORDER_RES.getMsgId(), JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(JSONUtil.HMMessage.MGR_APPS_ORDER_REQ.getMsgId(), JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(JSONUtil.HMMessage.MGR_WAPPSLIST_RES.getMsgId(), JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(PMMessage.MGR_WAPPS_UNINSTALL_RES.getMsgId(), JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(JSONUtil.HMMessage.MGR_WIDGETS_INSTALL_REQ.getMsgId(), JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(JSONUtil.HMMessage.MGR_SETTINGS_SAFETY_PARTNER_APP_INSTALL_RES.getMsgId(), JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(JSONUtil.HMMessage.MGR_WATCHAPPS_LIST_SEND.getMsgId(), JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(JSONUtil.HMMessage.MGR_CLOCKAPPS_LIST_SEND.getMsgId(), JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(JSONUtil.HMMessage.MGR_UPDATE_APPINFO_AFTER_SYNC_LOCALE_REQ.getMsgId(), JSONController.WorkType.CURRENT_THREAD);
        return mMessageMap;
    }

    /**
     * The branches are separate if statements rather than one else-if chain, so msgId is compared
     * against each handled id in turn and every block whose id matches runs. data is the parsed
     * payload of the message and deviceId selects the SetupManager, the per-device data directory
     * and the preferences used by the handlers.
     */
    @Override
    public void onDataAvailable(String deviceId, String msgId, String msgFrom, JSONObject data) {
        Log.d(TAG,"onDataAvailable() starts... msgId : "+msgId);

        // The device asks for the stored order, so the current contents of apps_order.xml are sent
        // back as an order response; nothing is sent when that file does not exist.
        if (msgId.equals(JSONUtil.HMMessage.MGR_APPS_ORDER_REQ.getMsgId())) {
            sendAppsOrderFile(deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_WAPPSLIST_RES.getMsgId())) {
            try {
                Log.d(TAG, "onDataAvailable() MGR_WAPPSLIST_RES_try");
                // HandleWappList stores the list file, setting files and images;
                // watchAppsXMLFromGear then overwrites wapplist.xml with the payload's data
                // string, and the device setup is reloaded from that file only when a SetupManager
                // exists for the device.
                HandleWappList(data, deviceId);
                watchAppsXMLFromGear(data, deviceId);
                SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
                if (setupmgr != null) {
                    setupmgr.getDeviceSetup().setSetupDataFromFile("wapplist.xml");
                }
                // Request to Gear to order the apps order
                JSONObject jsonRequestAppOrder = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APPS_ORDER_REQ, deviceId);
                JSONSender.getInstance().sendNotSecureMessage(jsonRequestAppOrder.toString());
            } catch (Exception e) {
                Log.d(TAG, "onDataAvailable() MGR_WAPPSLIST_RES_catch");
                // Request to Gear to order the apps order
                JSONObject jsonRequestAppOrder = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APPS_ORDER_REQ, deviceId);
                JSONSender.getInstance().sendNotSecureMessage(jsonRequestAppOrder.toString());
                e.printStackTrace();
            }
            // Sits outside the try, so it runs whether or not the list handling above threw.
            IPackageManager pm = CommonUtils.getPackageManager(deviceId);
            if (pm != null) {
                pm.addEntriesInInstalledWgtOnly(false);
            }
        }

        // Stores the received order XML. When the device supports support.sortbyrecents, the file
        // matching the user's current choice is rewritten and the other one is written only if
        // missing, so after the first response both files exist. Example: recents selected and no
        // apps_order.xml yet gives apps_order_recent.xml and apps_order.xml holding the same
        // payload. Devices without the feature keep only apps_order.xml.
        if (msgId.equals(JSONUtil.HMMessage.MGR_APPS_ORDER_RES.getMsgId())) {
            try {
                if (StatusUtils.isSupportFeatureWearable(deviceId, "support.sortbyrecents")) {
                    Log.d(TAG, "Create XML_APPS_ORDER_RECENT");
                    try {
                        boolean isSortByRecentsEnabled = PrefUtils.getPreBooleanWithFilename(HMApplication.getAppContext(), deviceId, "isRecentsOptionSelected", "isRecentsOptionSelected_key");
                        Log.d(TAG, "OnDataAvailable() isSortByRecentsEnabled :::::" + isSortByRecentsEnabled);
                        if(isSortByRecentsEnabled){
                            saveAppsOrderRecent(data,deviceId);
                            File file = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(),"apps_order.xml",deviceId));
                            if(!file.exists()) {
                                saveAppsOrder(data, deviceId);
                            }
                        } else {
                            // Recents not selected: apps_order.xml is refreshed and the recent
                            // file is seeded from the same payload only the first time.
                            saveAppsOrder(data, deviceId);
                            File file = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(),"apps_order_recent.xml",deviceId));
                            if(!file.exists()) {
                                saveAppsOrderRecent(data,deviceId);
                            }
                        }
                    } catch (Exception e) {
                        // A failure while saving either file is only logged, so the reordering
                        // below still runs against whatever order file is on disk.
                        e.printStackTrace();
                    }
                } else {
                    saveAppsOrder(data,deviceId);
                }
                // With this value the appsOrderXml branch is taken, and the in-memory list is
                // reordered from the file chosen by getSortByRecentValue, the same preference test
                // used above to pick which file to save.
                String appsOrderType = "appsOrderXml";
                Log.i(TAG, "appsOrderType : "+ appsOrderType);
                if(appsOrderType != null) {
                    if (appsOrderType.equals("alphabet")) {
                        Log.i(TAG, "StatusUtils.getSupportFeatureWearable() - GlobalConst.DEVICE_FEATURE_WEARABLE_MYAPPS_ORDER == GlobalConst.MYAPPS_ORDER_TYPE_ALPHABET");
                    } else if (appsOrderType.equals("appsOrderXml")) {
                        Log.i(TAG, "StatusUtils.getSupportFeatureWearable() - GlobalConst.DEVICE_FEATURE_WEARABLE_MYAPPS_ORDER == GlobalConst.MYAPPS_ORDER_TYPE_APPS_ORDER_XML");
                        orderMyAppsSetupData(deviceId,getSortByRecentValue(deviceId));
                    }
                }

                // After reordering, wapplist.xml is rewritten from the manager's list; without a
                // SetupManager for the device the order is requested again instead of saving.
                SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
                if(setupmgr != null){
                    try {
                        myAppsSaveChangedToFile(setupmgr.getMyAppsSetupList(), deviceId);
                    } catch (TransformerException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "request again :: MGR_APPS_ORDER_REQ1");
                    JSONObject jsonRequestAppOrder = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APPS_ORDER_REQ, deviceId);
                    JSONSender.getInstance().sendNotSecureMessage(jsonRequestAppOrder.toString());
                }
                // Message 4007 carrying the device id is posted whenever the steps above did not
                // throw IOException, ParserConfigurationException or SAXException, including the
                // path where no SetupManager was found.
                Message msg = HMSetupHandler.getInstance().obtainMessage(4007);
                Bundle bundle = new Bundle();
                bundle.putString("deviceId", deviceId);
                msg.setData(bundle);
                msg.sendToTarget();
            } catch (IOException e) {
                // Failures thrown out of orderMyAppsSetupData land in these catches and skip the
                // 4007 message.
                e.printStackTrace();
                Log.e(TAG,"--- MGR_APPS_ORDER_RES  IOException while closeing inputstream " + e);
            }catch (javax.xml.parsers.ParserConfigurationException e) {
                e.printStackTrace();
                Log.e(TAG,"--- MGR_APPS_ORDER_RES  ParserConfigurationException while document parser operation " + e);
            }catch (SAXException e) {
                e.printStackTrace();
                Log.e(TAG,"--- MGR_APPS_ORDER_RES  SAXException while closeing inputstream " + e);
            }
        }

        // Applies hide flags from the payload's data array to the in-memory app list, matching on
        // both package and class name, then rewrites wapplist.xml so the flags are kept on disk.
        // Without a SetupManager the message is dropped.
        if (msgId.equals(JSONUtil.HMMessage.MGR_HIDE_APPS_RES.getMsgId())) {
            SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
            if (setupmgr == null) {
                Log.d(TAG, "setupmgr is null");
                return;
            }
            try{
                // A JSONException anywhere in the loop stops the remaining entries, but the save
                // below still runs with the flags already applied.
                JSONArray hideAppList = data.getJSONArray("data");
                ArrayList<MyAppsSetup> currentMyAppsSetupList = setupmgr.getMyAppsSetupList();

                for (int i = 0; i < hideAppList.length(); i++) {
                    JSONObject jObject = (JSONObject) hideAppList.get(i);
                    String packagename_r = jObject.getString("packageName");
                    String classname_r = jObject.getString("className");
                    // Any value other than the string "0" counts as hidden, so "1", "true" or an
                    // empty string all hide the app.
                    boolean isHidden = (jObject.getString("isHidden").equals("0"))? false : true;
                    Log.i(TAG, "JSON hidden attribute:"+jObject.getString("isHidden") + "classname_r : "+ classname_r + "isHidden : "+ isHidden);

                    // Stops at the first entry with the same package and class, so a later
                    // duplicate in the list keeps its old hide state.
                    for (int j = 0;  j< currentMyAppsSetupList.size(); j++) {
                        String packageName = currentMyAppsSetupList.get(j).getPackageName();
                        String className = currentMyAppsSetupList.get(j).getClassName();
                        if (packagename_r.equals(packageName) && classname_r.equals(className)) {
                            // Entries whose getAppType() is true are matched but their hide state
                            // is left unchanged.
                            if (!currentMyAppsSetupList.get(j).getAppType()) {
                                currentMyAppsSetupList.get(j).setHideState(isHidden);
                                Log.i(TAG, "classname_r:"+ classname_r  + "isHidden : "+  currentMyAppsSetupList.get(j).getHideState());
                            }
                            break;
                        }
                    }
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
            // Runs even when the JSON loop threw, writing the list with whatever flags were set
            // before the failure.
            try {
                myAppsSaveChangedToFile(setupmgr.getMyAppsSetupList(), deviceId);
            } catch (ParserConfigurationException| TransformerException e) {
                e.printStackTrace();
            }
        }

        // Any exception from the uninstall handling is logged and swallowed, so the remaining
        // branches and the end log still run.
        if (msgId.equals(PMMessage.MGR_WAPPS_UNINSTALL_RES.getMsgId())) {
            try {
                HandleWidgetUninstallResultResponse(data, deviceId);
            } catch (Exception e) {
                Log.d(TAG, "consumer app uninstall response couldn't be handled.");
                e.printStackTrace();
            }
        }

        // Builds one MyWidgetsSetup from the first element of widgetInfo only; widgetCount is
        // checked just for zero, so a count of 3 still adds a single widget.
        if (msgId.equals(JSONUtil.HMMessage.MGR_WIDGETS_INSTALL_REQ.getMsgId())) {
            MyWidgetsSetup installedWidget = null;
            // fromJSON results are cast directly, so widgetCount has to be present and numeric for
            // the Integer unboxing to succeed.
            JSONArray installed_widget = (JSONArray) JSONUtil.fromJSON(data, "widgetInfo");
            int installedCount = (Integer) JSONUtil.fromJSON(data, "widgetCount");
            String imageFileData = null;
            // A zero count leaves installedWidget null, which sends control to the log in the else
            // branch below.
            if(installedCount == 0) {
                Log.d(TAG,"Count of the installed widgets are zero so returning the control");
            } else if (installed_widget != null && installed_widget.length() > 0) {
                installedWidget = new MyWidgetsSetup();
                JSONObject jsonObject;
                try {
                    // isNull is true for a missing key as well as a JSON null, so absent fields
                    // simply stay unset on the new widget; a JSONException stops filling the rest
                    // but keeps the partly filled widget.
                    jsonObject = (JSONObject) installed_widget.get(0);
                    if (!jsonObject.isNull("widgetName")) {
                        installedWidget.setmWidgetName(jsonObject.getString("widgetName"));
                    }
                    if (!jsonObject.isNull("appName")) {
                        installedWidget.setmAppName(jsonObject.getString("appName"));
                    }
                    if (!jsonObject.isNull("packageName")) {
                        installedWidget.setmPackageName(jsonObject.getString("packageName"));
                    }
                    if (!jsonObject.isNull("className")) {
                        installedWidget.setmClassName(jsonObject.getString("className"));
                    }
                    if (!jsonObject.isNull("maxCount")) {
                        installedWidget.setmMaxCount(jsonObject.getInt("maxCount"));
                    }
                    if (!jsonObject.isNull("imageFileName")) {
                        installedWidget.setmImageFileName(jsonObject.getString("imageFileName"));
                    }
                    if (!jsonObject.isNull("imageFileData")) {
                        imageFileData = jsonObject.getString("imageFileData");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // The new widget is appended to the manager's list and the whole list is written to
            // widgetlist.xml under getDataFullPath(), so the file holds every widget, not just the
            // new one.
            if(installedWidget != null) {
                SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
                ArrayList<MyWidgetsSetup> widgetList = setupmgr.getMyWidgetsSetupList();

                // The append and file write are skipped when the manager has no widget list, but
                // the image save and order request below still run.
                if (widgetList != null) {
                    Log.d(TAG, "Old widget list is not null, going to append the newly installed widget to the list.");
                    widgetList.add(installedWidget);
                    String filePath = setupmgr.getDataFullPath() + "widgetlist.xml";
                    try {
                        WidgetUtils.writeWidgetsListToXML(filePath, widgetList);
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    } catch (TransformerException e) {
                        e.printStackTrace();
                    }
                }
                // Hands the image file name and the raw imageFileData string to WidgetUtils;
                // imageFileData stays null when the payload omitted it.
                WidgetUtils.saveWdgetsImage(deviceId, installedWidget.getmImageFileName(), imageFileData);
                // if there is a change in the widget list, then widget arrangement request will be sent to Gear.
                JSONObject jsonRequestWidgetOrder = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WIDGETS_ORDER_REQ, deviceId);
                JSONSender.getInstance().sendNotSecureMessage(jsonRequestWidgetOrder.toString());
            } else {
                Log.d(TAG, "installedWidget is null!!");
            }
        }

        // The safety partner app install result is passed on to checkSOSSolutionFromGear.
        if (msgId.equals(JSONUtil.HMMessage.MGR_SETTINGS_SAFETY_PARTNER_APP_INSTALL_RES.getMsgId())) {
            checkSOSSolutionFromGear(data, deviceId);
        }

        // Stores the list payload as wapplist.xml without reloading any setup data.
        if (msgId.equals(JSONUtil.HMMessage.MGR_WATCHAPPS_LIST_SEND.getMsgId())) {
            watchAppsXMLFromGear(data, deviceId);
        }

        // Stores the payload as clocklist.xml, which the locale update later rewrites in place.
        if (msgId.equals(JSONUtil.HMMessage.MGR_CLOCKAPPS_LIST_SEND.getMsgId())) {
            clockAppsXMLFromGear(data, deviceId);
        }

        // Names, images and setting files are refreshed for the new locale, then message 4007 is
        // posted as after an order response.
        if (msgId.equals(JSONUtil.HMMessage.MGR_UPDATE_APPINFO_AFTER_SYNC_LOCALE_REQ.getMsgId())) {
            handleUpdateAppInfoAfterLocale(data, deviceId);
            Log.d(TAG, "sendToTarget - MGR_UPDATE_APPINFO_AFTER_SYNC_LOCALE_REQ");
            Message msg = HMSetupHandler.getInstance().obtainMessage(4007);
            Bundle bundle = new Bundle();
            bundle.putString("deviceId", deviceId);
            msg.setData(bundle);
            msg.sendToTarget();
        }

        Log.d(TAG,"onDataAvailable() end ... msgId : "+msgId);
    }

    @Override
    public void onWearableConnected(String deviceId) {
    }

    @Override
    public void onWearableDisconnected(String deviceId, int connectType) {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Reorders the in-memory list from the chosen order file, rewrites wapplist.xml, posts 4007
     * and finally sends apps_order.xml to the device. SAX, IO and transform errors are only logged
     * and the next step still runs; a ParserConfigurationException skips the save and the message,
     * and sendAppsOrderFile runs in every case.
     */
    public void appOrderRestoreSync(String deviceID) {
        Log.e(TAG, "appOrderRestoreSync()");
        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);

        try {
            // orderMyAppsSetupData already rewrites wapplist.xml when it finishes, so the explicit
            // save below writes the same list a second time.
            try {    // order apps and save apps order.
                orderMyAppsSetupData(deviceID,getSortByRecentValue(deviceID));    // order MyAppsList
            } catch (SAXException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                // setupmgr is dereferenced here without a null test, so the device needs a
                // SetupManager for this call.
                myAppsSaveChangedToFile(setupmgr.getMyAppsSetupList(),deviceID);
            } catch (TransformerException e1) {
                e1.printStackTrace();
            }
            // Posts message 4007 with the device id, the same message the order-response branch
            // posts.
            Message msg = HMSetupHandler.getInstance().obtainMessage(4007);
            Bundle bundle = new Bundle();
            bundle.putString("deviceId", deviceID);
            msg.setData(bundle);
            msg.sendToTarget();

        } catch (javax.xml.parsers.ParserConfigurationException e1) {
            e1.printStackTrace();
            Log.e(TAG,"--- MGR_APPS_ORDER_RES  ParserConfigurationException while document parser operation " + e1);
        }
        // Sits outside the try, so the stored order is sent even when reordering failed.
        sendAppsOrderFile(deviceID);
    }


    /**
     * Reorders the in-memory list and then sends apps_order.xml to the device; it posts no 4007
     * message, and the save of wapplist.xml comes only from inside orderMyAppsSetupData.
     */
    public void myAppsReorderSaveAndSend(String deviceID) {
        Log.e(TAG, "myAppsReorderSaveAndSend()");
        try {
            // order apps and send apps order.
            orderMyAppsSetupData(deviceID,getSortByRecentValue(deviceID));    // order MyAppsList

        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
        } catch (SAXException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Always reached, because all three checked exceptions from the reorder are caught above.
        sendAppsOrderFile(deviceID);
    }

    /**
     * Reads widgetlist_order.xml whole into a string and sends it as MGR_WIDGETS_ORDER_RES;
     * nothing is sent when the path is null, the file is missing or it exceeds the size limit.
     */
    public void sendWidgetsOrderFile(String deviceID) {
        Log.d(TAG, "sendWidgetsOrderFile()");
        String fileFullName = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "widgetlist_order.xml",deviceID);
        Log.d(TAG, "fileFullName :: " + fileFullName);
        File file = new File(fileFullName);
        StringBuilder sb = null;

        // A null path or missing file ends the call before any stream is opened.
        if(fileFullName == null || !file.exists()) {
            Log.e(TAG,fileFullName + " doesn't exists!!! ");
            return;
        } else {
            InputStream is = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                is = new BufferedInputStream(fis);
                // available() on a fresh stream over a local file reports its remaining length, so
                // the buffer below is sized to hold the file in one read.
                int isSize =0;
                if(is!=null) {
                    isSize = is.available();
                }

                // Files above 10,000,000 bytes are refused; the early return still closes both
                // streams in the finally block.
                if(isSize > 10000000) {
                    Log.e(TAG,"sendWidgetsOrderFile() InputStream too large !!!!!! Failed to send widgets order... isSize = " + isSize);
                    return;

                } else {
                    sb = new StringBuilder();
                    // An empty file gives a zero-length buffer; read then returns 0, the loop ends
                    // at once and an empty string is sent.
                    byte[] readBuf = new byte[isSize];

                    if (is != null) {
                        int len = 0;
                        // Each chunk is decoded with the platform default charset and appended
                        // until read returns 0 or -1.
                        while ((len = is.read(readBuf)) > 0) {
                            sb.append(new String(readBuf,0,len));
                        }
                    }
                    // Closing and nulling both streams here makes the finally block skip them; on
                    // an early return or exception the finally block closes them instead.
                    if (is != null)    {    is.close();    is = null;    }
                    if (fis != null)    {    fis.close();    fis = null;    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Both streams wrap the same FileInputStream, so closing is attempted on each
                    // but only one real close reaches the file.
                    if (is != null)    {    is.close();    is = null;    }
                    if (fis != null)    {    fis.close();    fis = null;    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // sb is still null when opening the file threw, so nothing is sent; once sb exists,
            // whatever was appended before an error is sent.
            if(sb != null) {
                Log.d(TAG, "sendWidgetsOrderFile sb: " +sb.toString());
                JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WIDGETS_ORDER_RES, sb.toString());
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
            }
        }
    }

    /**
     * Same read-and-send pattern as sendWidgetsOrderFile, for apps_order.xml, replying with
     * MGR_APPS_ORDER_RES; called for MGR_APPS_ORDER_REQ and after local reorders.
     */
    private void sendAppsOrderFile(String deviceID) {
        StringBuilder sb = null;
        Log.d(TAG, "sendAppsOrderFile()");
        // apps_order.xml is sent even when the recents option is active, so the recent file never
        // leaves the phone through this method.
        String fileFullName = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(),"apps_order.xml",deviceID);
        Log.d(TAG, "fileFullName :: " + fileFullName);
        File file = new File(fileFullName);

        if(fileFullName == null) {
            Log.e(TAG,fileFullName + " doesn't exists!!! ");
            return;
        } else {
            if(!file.exists()) {
                Log.e(TAG,fileFullName + " doesn't exists!!! ");
                return;
            }

            InputStream is = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                is = new BufferedInputStream(fis);
                // The buffer is sized from available() exactly as in sendWidgetsOrderFile,
                // including the empty-file case that sends an empty string.
                int isSize = 0;
                if(is!=null) {
                    isSize = is.available();
                }

                if(isSize > 10000000) {
                    Log.e(TAG,"sendAppsOrderFile() InputStream too large !!!!!! Failed to send apps order... isSize = " + isSize);
                    return;
                } else {
                    // Reached only for files within the limit; the StringBuilder created here is
                    // what marks that a message should be sent.
                    sb = new StringBuilder();
                    byte[] readBuf = new byte[isSize];

                    if (is != null) {
                        int len = 0;
                        while ((len = is.read(readBuf)) > 0) {
                            sb.append(new String(readBuf,0,len));
                        }
                    }
                    if (is != null)    {    is.close();    is = null;    }
                    if (fis != null)    {    fis.close();    fis = null;    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null)    {    is.close();    is = null;    }
                    if (fis != null)    {    fis.close();    fis = null;    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Unlike the widget order reply, this message also carries the device id.
            if(sb != null) {
                JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APPS_ORDER_RES, deviceID, sb.toString());
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
            }
        }
    }

    /**
     * Replaces apps_order_recent.xml with the payload's data string, encoded with the platform
     * default charset. The old file is deleted first, and write failures are only logged, so a
     * failed write can leave no recent file at all.
     */
    private void saveAppsOrderRecent(JSONObject data,String deviceID) {
        OutputStream outputStream = null;
        String filename = "apps_order_recent.xml";
        String receivedString = (String) JSONUtil.fromJSON(data, "data");
        boolean result;

        // The per-device path comes from StatusUtils.getDataFileDirAsType, the same lookup
        // orderMyAppsSetupData uses to read this file back.
        File file = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(),filename,deviceID));
        if(file.exists()) {
            result = file.delete();
            Log.d(TAG,"file delete result = " + result);
        }
        Log.d(TAG, "saveAppsOrderRecent().. to recent xml file  receivedString length: " + receivedString.length()  + ", receivedString = " + receivedString);

        try {
            // Closing here flushes the BufferedOutputStream; without a close the buffered bytes
            // might never reach the file.
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            outputStream.write(receivedString.getBytes());
            outputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if(outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Replaces apps_order.xml with the payload's data string; this is the file sendAppsOrderFile
     * sends and the one orderMyAppsSetupData reads when recents sorting is off.
     */
    private void saveAppsOrder(JSONObject data, String deviceID) {
        OutputStream outputStream = null;
        String filename = "apps_order.xml";
        String receivedString = (String) JSONUtil.fromJSON(data, "data");
        boolean result;

        // Deleting first means a write failure leaves no apps_order.xml, which makes
        // sendAppsOrderFile skip sending.
        File file = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(),filename,deviceID));
        if(file.exists()) {
            result = file.delete();
            Log.d(TAG,"file delete result = " + result);
        }

        Log.d(TAG, "saveAppsOrder()..  receivedString length: " + receivedString.length()  + ", receivedString = " + receivedString);

        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            outputStream.write(receivedString.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Rebuilds the manager's app list in the order of the item elements in the order file. The
     * first pass takes, for each file entry, the first matching non-widget app; the second pass
     * appends apps the file does not name, in their current order. Example: current [A, B, C] and
     * file [C, A] give [C, A, B]. Widgets named in the file are dropped, unnamed widgets are
     * appended, and an app listed twice in the file appears twice.
     */
    public void orderMyAppsSetupData(String deviceID, boolean isSortByRecentsEnabled) throws ParserConfigurationException, SAXException, IOException {
        Log.d(TAG, "orderMyAppsSetupData() deviceID = " + deviceID);
        // A missing SetupManager returns before any file is opened, so nothing is reordered or
        // saved.
        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
        InputStream apps_order_fis = null;

        ArrayList<AppsOrderSetup> appsOrderList = new ArrayList<AppsOrderSetup>();

        if (setupmgr == null) {
            Log.d(TAG, "setupmgr is null");
            return;
        }

        ArrayList<MyAppsSetup> currentMyAppsSetupList = setupmgr.getMyAppsSetupList();
        ArrayList<MyAppsSetup> orderedMyAppsSetupList = new ArrayList<MyAppsSetup>();

        // apps_order.xml by default; the recents flag passed in switches to apps_order_recent.xml.
        File orderfile = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(),"apps_order.xml",deviceID));
        if(isSortByRecentsEnabled) {
            orderfile = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(),"apps_order_recent.xml",deviceID));
        }

        Log.d(TAG, "orderMyAppsSetupData() orderfile =" + orderfile);
        // Only IOException is caught here; SAXException from parsing and
        // ParserConfigurationException propagate to the caller after the finally block closes the
        // stream.
        try {
            // A missing order file throws FileNotFoundException, caught below as an IOException,
            // so the list keeps its order yet setup is still reloaded and wapplist.xml rewritten.
            apps_order_fis = new BufferedInputStream(new FileInputStream(orderfile));

            DocumentBuilderFactory docBuilderFactory_r = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder_r = docBuilderFactory_r.newDocumentBuilder();
            Document doc_r = docBuilder_r.parse(apps_order_fis);

            // The order file uses item elements with lower-case packageName and className
            // children, unlike the capitalised tags myAppsSaveChangedToFile writes.
            NodeList Nodelist_r = doc_r.getElementsByTagName("item");
            int nodelist_r_count = Nodelist_r.getLength();

            if (currentMyAppsSetupList != null) {

                int curMyAppsCount = currentMyAppsSetupList.size();
                Log.d(TAG, "favoritelist_reorder.xml app count = " + nodelist_r_count + ", curMyAppsCount = " + curMyAppsCount);

                // Copies the file's order into appsOrderList first, so both passes below compare
                // against a plain list instead of the DOM.
                for (int j = 0; j < nodelist_r_count; j++) {
                    Element favoriteinfo_r = (Element) Nodelist_r.item(j);
                    // Each item needs both packageName and className children; a missing one makes
                    // item(0) return null and getTextContent throws out of this method.
                    String packagename_r = favoriteinfo_r.getElementsByTagName("packageName").item(0).getTextContent();
                    String classname_r = favoriteinfo_r.getElementsByTagName("className").item(0).getTextContent();

                    AppsOrderSetup appsItem = new AppsOrderSetup(packagename_r, classname_r);
                    appsOrderList.add(appsItem);
                    Log.d(TAG, "orderMyAppsSetupData() make appsOrderList.. packagename_r : " + packagename_r + ", classname_r : " + classname_r);
                }

                Log.d(TAG, "orderMyAppsSetupData() mgr_apps_order_res skip sort by screen and cell id");

                // order each app according to the apps order list
                String packagename_r, classname_r;
                boolean bAppTypeWidget = false;
                String packageName, className;
                String packagename_cur, classname_cur, appname;
                int appsOrderListSize = appsOrderList.size();
                int cur_position = -1;

                // First pass: walks the order list and, for each entry, scans the current list for
                // the first app with the same package and class.
                for (int j = 0; j < appsOrderListSize; j++) {
                    packagename_r = appsOrderList.get(j).getPackageName();
                    classname_r = appsOrderList.get(j).getClassName();
                    cur_position = -1;

                    // A widget match still breaks the scan, so a normal app with the same names
                    // later in the list is not taken.
                    for (MyAppsSetup myAppsSetupItem : currentMyAppsSetupList) {
                        cur_position++;
                        packageName = myAppsSetupItem.getPackageName();
                        className = myAppsSetupItem.getClassName();
                        if (packagename_r.equals(packageName)
                                && classname_r.equals(className) ) {
                            bAppTypeWidget = myAppsSetupItem.getAppType();
                            // appWidgets are skipped, only normal app icons are added.
                            if (!bAppTypeWidget) {
                                orderedMyAppsSetupList.add(myAppsSetupItem);
                            }
                            break;
                        }
                    }
                } // first for
                // Second pass: keeps apps that the order file does not mention so that none are
                // lost from the list.
                for (MyAppsSetup curMyAppsSetupItem : currentMyAppsSetupList) {

                    packagename_cur = curMyAppsSetupItem.getPackageName();
                    classname_cur = curMyAppsSetupItem.getClassName();
                    appname = curMyAppsSetupItem.getName();

                    // appsOrderListSize equals nodelist_r_count, because every item node added
                    // exactly one entry above.
                    appsOrderListSize = appsOrderList.size();
                    for (int j = 0; j < appsOrderListSize; j++) {
                        packagename_r = appsOrderList.get(j).getPackageName();
                        classname_r = appsOrderList.get(j).getClassName();
                        if (packagename_r.equals(packagename_cur) && classname_r.equals(classname_cur))
                            break;
                        // j reaches nodelist_r_count-1 only when no earlier entry matched, since a
                        // match breaks first; the app is then absent from the file and appended at
                        // the end. With an empty order file the loop never runs, nothing is
                        // appended and the empty result is discarded below.
                        if (j == nodelist_r_count-1) {
                            orderedMyAppsSetupList.add(curMyAppsSetupItem);
                            Log.e(TAG, "orderMyAppsSetupData() MUST NOT COME HERE >> NONE reordered package exists!! [appname] " + appname + ", [packagename_cur] " + packagename_cur + " added to orderedMyAppsSetupList");
                        }
                    }
                }

                Log.d(TAG, "orderMyAppsSetupData() orderedMyAppsSetupList size : " + orderedMyAppsSetupList.size());
                cur_position = -1;
                for (MyAppsSetup myAppsSetupItem : orderedMyAppsSetupList) {
                    cur_position++;
                    packageName = myAppsSetupItem.getPackageName();
                    Log.d(TAG, "orderMyAppsSetupData() final orderedMyAppsSetupList packagename_r : " + packageName);
                }

                // An empty result leaves the manager's list as it was; any other result replaces
                // it through setChangedMyAppSetup.
                if (orderedMyAppsSetupList == null || orderedMyAppsSetupList.size() <= 0) {
                }
                else {
                    setupmgr.setChangedMyAppSetup(orderedMyAppsSetupList);
                }
            } else {
                return;
            }
        } catch (IOException e) {
            Log.e(TAG, "--- orderMyAppsSetupData Exception e = " + e);
        } finally {
            if(apps_order_fis != null) { apps_order_fis.close(); }
        }

        // Reloads device setup from whichever order file was used and rewrites wapplist.xml from
        // the manager's now-current list.
        if (setupmgr == null) {
            Log.d(TAG, "setupmgr is null!");
            return;
        } else if(setupmgr != null){
            Log.d(TAG, "but now setupmgr is not null!");
            try {
                // Uses the same flag that chose orderfile above, so the file read for ordering and
                // the one reloaded here match.
                if(isSortByRecentsEnabled) {
                    setupmgr.getDeviceSetup().setSetupDataFromFile("apps_order_recent.xml");
                }
                else {
                    setupmgr.getDeviceSetup().setSetupDataFromFile("apps_order.xml");
                }
                myAppsSaveChangedToFile(setupmgr.getMyAppsSetupList(), deviceID);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (TransformerException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * True only when the device supports support.sortbyrecents and the stored
     * isRecentsOptionSelected preference is true; a device without the feature gives false and
     * always orders from apps_order.xml.
     */
    private boolean getSortByRecentValue(String deviceID){
        return StatusUtils.isSupportFeatureWearable(deviceID, "support.sortbyrecents") ? PrefUtils.getPreBooleanWithFilename(HMApplication.getAppContext(), deviceID, "isRecentsOptionSelected", "isRecentsOptionSelected_key") : false;
    }

    /**
     * Writes the given list to wapplist.xml as a Wapp root with one item per app, holding names,
     * file names, Version and eight true/false flags. The argument is what gets written, which
     * need not be the manager's own list. A null or empty list writes nothing and instead asks the
     * device for its app list again.
     */
    public void myAppsSaveChangedToFile(ArrayList<MyAppsSetup> orderedMyAppsList, String deviceID) throws ParserConfigurationException, TransformerException {

        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
        // ManagerUtils.getSetupMgr must return a manager here, since it is used as the lock below.
        File file = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(),"wapplist.xml",deviceID));
        Log.d(TAG, "myAppsSaveChangedToFile() file = " + file);

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

        // root elements
        Document doc = docBuilder.newDocument();
        // These element names are the ones updateAppNameInfoAfterLocaleChanged and
        // saveNonPreloadAppInfo later look up in wapplist.xml, such as ClassName, AppName,
        // PackageName and PreLoad.
        Element root = doc.createElement("Wapp");
        doc.appendChild(root);

        int i = 0;
        // The document is built while holding the SetupManager's monitor, so other code that
        // synchronizes on the same manager waits while the list is read.
        synchronized (setupmgr) {
            // The null and empty checks run inside the lock, so the list is examined under the
            // same monitor used for copying it.
            if (orderedMyAppsList == null || orderedMyAppsList.size() == 0) {
                if (orderedMyAppsList == null)
                    Log.d(TAG, "orderedMyAppsList is null");
                else if (orderedMyAppsList.size() == 0)
                    Log.d(TAG, "orderedMyAppsList.size() is zero");
                // Returns before the transform, leaving the existing wapplist.xml as it was.
                Log.d(TAG, "request again :: MGR_WAPPSLIST_REQ2");
                JSONObject jsonRequestAppList = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WAPPSLIST_REQ, deviceID);
                JSONSender.getInstance().sendNotSecureMessage(jsonRequestAppList.toString());
                return;
            }

            // Walks the list in order, so the item order in the file is the display order of the
            // list passed in.
            int favoritelist_count = orderedMyAppsList.size();
            for (i = 0; i < favoritelist_count ; i++) {
                Element tagItem = doc.createElement("item");
                root.appendChild(tagItem);

                Element tagAppName = doc.createElement("AppName");
                tagAppName.setTextContent(orderedMyAppsList.get(i).getName());
                tagItem.appendChild(tagAppName);

                Element tagPackageName = doc.createElement("PackageName");
                tagPackageName.setTextContent(orderedMyAppsList.get(i).getPackageName());
                tagItem.appendChild(tagPackageName);

                Element tagClassName = doc.createElement("ClassName");
                tagClassName.setTextContent(orderedMyAppsList.get(i).getClassName());
                tagItem.appendChild(tagClassName);

                Element tagImageFileName = doc.createElement("ImageFileName");
                tagImageFileName.setTextContent(orderedMyAppsList.get(i).getImageName());
                tagItem.appendChild(tagImageFileName);

                Element tagSettingFileName = doc.createElement("SettingFileName");
                tagSettingFileName.setTextContent(orderedMyAppsList.get(i).getSettingFileName());
                tagItem.appendChild(tagSettingFileName);


                // Booleans are written as the literal strings true and false, matching the PreLoad
                // comparison done with equalsIgnoreCase in saveNonPreloadAppInfo.
                Element tagIsAppWidget = doc.createElement("IsAppWidget");
                if(orderedMyAppsList.get(i).getAppType())    tagIsAppWidget.setTextContent("true");
                else        							tagIsAppWidget.setTextContent("false");
                tagItem.appendChild(tagIsAppWidget);

                Element tagPreload = doc.createElement("PreLoad");
                if(orderedMyAppsList.get(i).getPreloadState())    tagPreload.setTextContent("true");
                else     									tagPreload.setTextContent("false");
                tagItem.appendChild(tagPreload);

                Element tagPreCheck = doc.createElement("PreCheckSettingsCondition");
                if(orderedMyAppsList.get(i).getPreCheckSettingCondition())
                    tagPreCheck.setTextContent("true");
                else
                    tagPreCheck.setTextContent("false");
                tagItem.appendChild(tagPreCheck);

                Element tagVersion = doc.createElement("Version");
                tagVersion.setTextContent(orderedMyAppsList.get(i).getVersion());
                tagItem.appendChild(tagVersion);

                Element tagIsRemovable = doc.createElement("IsRemovable");
                if(orderedMyAppsList.get(i).isRemovable())
                    tagIsRemovable.setTextContent("true");
                else
                    tagIsRemovable.setTextContent("false");
                tagItem.appendChild(tagIsRemovable);

                Element tagPushPrivilege = doc.createElement("PushPrivilege");
                boolean pushPrivilege = orderedMyAppsList.get(i).getPushPrivilege();
                tagPushPrivilege.setTextContent(pushPrivilege?"true":"false");
                tagItem.appendChild(tagPushPrivilege);


                Element tagNotiPrivilege = doc.createElement("NotiPrivilege");
                boolean notiPrivilege = orderedMyAppsList.get(i).getNotiPrivilege();
                tagNotiPrivilege.setTextContent(notiPrivilege ? "true" : "false");
                tagItem.appendChild(tagNotiPrivilege);

                Element tagNoDisplay = doc.createElement("NoDisplay");
                boolean noDisplay = orderedMyAppsList.get(i).isNotDisplayable();
                tagNoDisplay.setTextContent(noDisplay?"true":"false");
                tagItem.appendChild(tagNoDisplay);

                Element tagIsHidden = doc.createElement("IsHidden");
                boolean isHidden = orderedMyAppsList.get(i).getHideState();
                tagIsHidden.setTextContent(isHidden?"true":"false");
                tagItem.appendChild(tagIsHidden);

            }

        }

        // write content into xml file
        TransformerFactory fransformerFactory = TransformerFactory.newInstance();
        // The transform runs outside the lock and replaces the whole file with the built document.
        Transformer tansformer = fransformerFactory.newTransformer();
        DOMSource source = new DOMSource(doc);
        StreamResult result = new StreamResult(file);
        tansformer.transform(source, result);
    }

    /**
     * Overwrites wapplist.xml with the payload's data string as is, replacing whatever
     * myAppsSaveChangedToFile last wrote.
     */
    private void watchAppsXMLFromGear(JSONObject data, String deviceId) {
        Log.d(TAG, "watchAppsXMLFromGear entered.");
        File fileName = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(),"wapplist.xml",deviceId));

        FileOutputStream fos = null;
        try {
            // The data value is cast to String and encoded with the platform default charset; a
            // missing value fails here with an unchecked exception, which this method does not
            // catch.
            byte[] bytes = ((String) JSONUtil.fromJSON(data, "data")).getBytes();
            fos = new FileOutputStream(fileName);
            fos.write(bytes);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An install value of 2 broadcasts the install-notification intent; any other value forwards
     * the app name, app id, install and available values to ICHostManager.
     */
    private void checkSOSSolutionFromGear(JSONObject data, String deviceId) {
        Log.d(TAG, "checkSOSSolutionFromGear entered.");
        String mCheck_SOS_Solution = (String) JSONUtil.fromJSON(data, "app_name");
        String mCheck_SOS_App_Id= (String) JSONUtil.fromJSON(data, "app_id");
        // install and available are unboxed from Integer, so both keys have to be present with
        // numeric values.
        int mCheck_SOS_Solution_install = (Integer)JSONUtil.fromJSON(data, "install");
        int mCheck_ADT_available = (Integer)JSONUtil.fromJSON(data, "available");

        Log.d(TAG, "mCheck_SOS_Solution_install :: " + mCheck_SOS_Solution_install);

        // Only the value 2 takes the broadcast path; 0, 1 and every other value take the
        // ICHostManager path.
        if (mCheck_SOS_Solution_install == 2) {
            //show ADT notification..
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(),
                    new Intent("UHM.ACTION_SHOW_ADT_INSTALL_NOTIFICATION"));
        } else {
            ICHostManager.getInstance().getSOSSolutionInstallstate(mCheck_SOS_Solution, mCheck_SOS_App_Id, mCheck_SOS_Solution_install, mCheck_ADT_available);
        }
    }

    /**
     * Same write as watchAppsXMLFromGear, for clocklist.xml, the first file the locale update
     * rewrites.
     */
    private void clockAppsXMLFromGear(JSONObject data, String deviceId) {
        Log.d(TAG, "clockAppsXMLFromGear entered.");
        File fileName = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(),"clocklist.xml",deviceId));

        FileOutputStream fos = null;
        try {
            byte[] bytes = ((String) JSONUtil.fromJSON(data, "data")).getBytes();
            fos = new FileOutputStream(fileName);
            fos.write(bytes);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the widget is uninstalled, we receive received response msg from the consumer app that how it went
     */
    @SuppressWarnings("unchecked")
    public void HandleWidgetUninstallResultResponse(JSONObject data, String deviceId) {
        // The reason value is only logged, so the widget is removed from the list whatever it
        // reports.
        Log.d(TAG, "HandleWidgetUninstallResultResponse deviceId: " + deviceId);
        int returnCode = 0;

        String packageName;

        // reason supplies the return code and result the package name; both are cast directly, so
        // reason has to be numeric.
        returnCode = (Integer) JSONUtil.fromJSON(data, "reason");
        packageName = (String) JSONUtil.fromJSON(data, "result");
        Log.d(TAG, "HandleWidgetUninstallResultResponse returnCode: " + returnCode + " packageName: " + packageName);
        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);

        // widgetList is the manager's own list, so removing from it changes the in-memory setup as
        // well as the file written below.
        ArrayList<MyWidgetsSetup> widgetList = setupmgr.getMyWidgetsSetupList();
        setupmgr.getWidgetOrderList();
        int counter = 0;

        // find the uninstalled widget from the list
        String fileName = null;
        // counter ends as the index of the first widget whose package matches, or as the list size
        // when none does. Example: packages [a, b, c] and result b give counter 1, so b is removed
        // and its image file name kept.
        for(MyWidgetsSetup item: widgetList) {
            // package name should be unique.
            if((item.getmPackageName() != null) && (item.getmPackageName().equals(packageName))) {
                Log.d(TAG, "MyWidgetsSetup Package name matched");
                fileName = item.getmImageFileName();
                break;
            } else {
                counter++;
            }
        }

        // counter equal to the size means no match, and then nothing is removed.
        if(counter < widgetList.size()) {
            widgetList.remove(counter);
        } else {
            Log.d(TAG, "could not find the package in the widget list counter: " + counter);
        }
        // The list is rewritten and a widget order request sent even when nothing matched.
        String filePath = setupmgr.getDataFullPath() + "widgetlist.xml";
        try {
            WidgetUtils.writeWidgetsListToXML(filePath, widgetList);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        // if there is a change in the widget list, then widget arrangement request will be sent to Gear.
        JSONObject jsonRequestWidgetOrder = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WIDGETS_ORDER_REQ, deviceId);
        // Sent after the file write, so the device's follow-up works against the updated
        // widgetlist.xml.
        JSONSender.getInstance().sendNotSecureMessage(jsonRequestWidgetOrder.toString());

        // Delete the image file of the widget if present
        if(fileName != null) {
            // The image lives beside widgetlist.xml under getDataFullPath(); fileName is set only
            // when a widget matched.
            filePath = setupmgr.getDataFullPath() + fileName;
            Log.d(TAG, "deleting image file for widget: " + filePath);
            File file = new File(filePath);

            if(file.exists()) {
                boolean result = file.delete();
                Log.d(TAG,"Is file deleted: " + result);
            }
        }
    }

    /**
     * Holds one appinfolist entry. handleUpdateAppInfoAfterLocale fills every field, using empty
     * string for missing category, family and widget names and null for missing app name, class
     * name and image data.
     */
    public static class LocaleRelatedAppInfo {
        private String mAppName;
        private String mClassName;
        private String mImageData;
        private String mAppCategory;
        private String mFamilyName;
        private String mWidgetName;

        public String getAppName() {
            return mAppName;
        }

        public String getClassName() {
            return mClassName;
        }

        public String getImageData() {
            return mImageData;
        }

        public String getAppCategory() {
            return mAppCategory;
        }

        public String getFamilyName() {
            return mFamilyName;
        }

        public String getWidgetName() {
            return mWidgetName;
        }

        public void setAppName(String name) {
            mAppName = name;
        }

        public void setClassName(String classname) {
            mClassName = classname;
        }

        public void setImageData(String image_data) {
            mImageData = image_data;
        }

        public void setAppCategory(String app_category) {
            mAppCategory = app_category;
        }

        public void setFamilyName(String family_name) {
            mFamilyName = family_name;
        }

        public void setWidgetName(String widget_name){
            mWidgetName = widget_name;
        }
    }

    /**
     * Applies a locale change: parses appinfolist into LocaleRelatedAppInfo entries, rewrites
     * names in the stored XML lists, writes setting files and icon images into the backup and
     * restore folder, asks SetupManager to reload, and then notifies the handler, the peer device
     * and local broadcast receivers. A missing or empty appinfolist ends the call before anything
     * is written.
     */
    public void handleUpdateAppInfoAfterLocale (JSONObject data, String deviceId) {
        Log.i(TAG, "handleUpdateAppInfoAfterLocale() - payload.length() : " + data.toString().length());
        long start = System.currentTimeMillis();

        // fromJSON result is cast to JSONArray, so a missing key gives null and the early return
        // below.
        JSONArray array = (JSONArray) JSONUtil.fromJSON(data, "appinfolist");
        if(array == null) {
            Log.e(TAG, "array is null!!!");
            return;
        }

        // Every parsed entry is kept, even one whose fields all failed, so the array length
        // matches appinfolist.
        ArrayList<LocaleRelatedAppInfo> appInfoArray = new ArrayList<LocaleRelatedAppInfo>();
        String appName, className, imagedata, appCategory, familyName, widgetName;

        int appInfoSize = array.length();
        for(int i=0; i<appInfoSize; i++) {
            // A failed get leaves this empty JSONObject, so appname, classname and imagedata then
            // fall back to null through their caught exceptions and the optional fields to empty
            // string.
            JSONObject appInfoJson = new JSONObject();
            try {
                appInfoJson = (JSONObject) array.get(i);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // Required fields use getString, which throws when the key is missing; the catch keeps
            // null in that case.
            appName = null;
            try {
                appName = appInfoJson.getString("appname");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            className = null;
            try {
                className = appInfoJson.getString("classname");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            imagedata =null;
            try {
                imagedata = appInfoJson.getString("imagedata");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // isNull is true for an absent key or JSON null, so optional fields default to empty
            // string without raising; the FONT filter below relies on appCategory never being
            // null.
            appCategory = "";
            try {
                if(!appInfoJson.isNull("appcategory")) {
                    appCategory = appInfoJson.getString("appcategory");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            familyName = "";
            try {
                if(!appInfoJson.isNull("familyname")) {
                    familyName = appInfoJson.getString("familyname");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // widgetName feeds the WidgetName element in widgetlist.xml; an empty string there
            // clears the element's text.
            widgetName = "";
            try {
                if(!appInfoJson.isNull("widgetname")) {
                    widgetName = appInfoJson.getString("widgetname");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            LocaleRelatedAppInfo appInfo = new LocaleRelatedAppInfo();
            appInfo.setAppName(appName);
            appInfo.setClassName(className);
            appInfo.setImageData(imagedata);
            appInfo.setAppCategory(appCategory);
            appInfo.setFamilyName(familyName);
            appInfo.setWidgetName(widgetName);

            // Each entry is a fresh LocaleRelatedAppInfo, so later edits to one cannot affect
            // another.
            appInfoArray.add(appInfo);
        }

        // appInfoArray is never null here; an empty list means appinfolist had no elements.
        if(appInfoArray == null || appInfoArray.size() == 0) {
            Log.e(TAG, "handleUpdateAppInfoAfterLocale() - appInfoArray from WMS is null..!!!!");
            return;
        }

        FileOutputStream fos = null;
        if(appInfoArray != null) {
            appInfoSize = appInfoArray.size();
            for(int i=0; i<appInfoSize; i++) {
                Log.d(TAG, "handleUpdateAppInfoAfterLocale() - appInfoArray["+i+"] appName : "+appInfoArray.get(i).mAppName + " app category: "+appInfoArray.get(i).mAppCategory);
            }
        }

        // When either array comes back null its size stays -1. Two null arrays therefore pass the
        // equal-size check below, and the loop then runs zero times.
        String[] settingFileNameArray = JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(data, "settingfilenamearray"));
        String[] settingFileDataArray = JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(data, "settingfiledataarray"));

        // The -1 starting values mark a missing array and let the size comparison below treat two
        // missing arrays as equal.
        int appInfoArraySize = -1;
        int settingFileNameArraySize = -1;
        int settingFileDataArraySize = -1;

        if(appInfoArray != null)
            appInfoArraySize = appInfoArray.size();
        if(settingFileNameArray != null)
            settingFileNameArraySize = settingFileNameArray.length;
        if(settingFileDataArray != null){
            settingFileDataArraySize = settingFileDataArray.length;
            Log.d(TAG, "handleUpdateAppInfoAfterLocale() - appInfoArraySize : " + appInfoArraySize + " / settingFileNameArraySize : " + settingFileNameArraySize + " / settingFileDataArraySize : " + settingFileDataArraySize);
            for(int i = 0 ; i < settingFileNameArraySize ; i++){
                Log.d(TAG, "handleUpdateAppInfoAfterLocale() - settingFileNameArray[" + i + "] : " + settingFileNameArray[i] + " / settingFileDataArray[" + i + "] : " + settingFileDataArray[i]);
            }
        }
        /* update app name in clocklist */
        updateAppNameInfoAfterLocaleChanged(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "clocklist.xml", deviceId), appInfoArray);
        /* update app name in wapplist */
        updateAppNameInfoAfterLocaleChanged(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "wapplist.xml", deviceId), appInfoArray);

        /* update widget name in widgetlist */
        if(StatusUtils.isSupportFeatureWearable(deviceId, "support.widgets")){
            Log.d(TAG, "DEVICE_FEATURE_SUPPORT_WIDGETS is supported going to update widget XML file");
            updateWidgetNameInfoAfterLocaleChanged(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "widgetlist.xml", deviceId), appInfoArray);
        }

        /* update app name in ttslist */
        if(StatusUtils.isSupportFeatureWearable(deviceId, "support.tts")){
            Log.d(TAG, "handleUpdateAppInfoAfterLocale() - TTS supported");
            updateAppNameInfoAfterLocaleChanged(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "ttslist.xml", deviceId), appInfoArray);
        }

        /* update font info in fontlist */
        ArrayList<LocaleRelatedAppInfo> fontInfoArray = new ArrayList<LocaleRelatedAppInfo>();
        // Only entries whose category is exactly FONT, matched case-sensitively, go into the font
        // list.
        if(StatusUtils.isSupportFeatureWearable(deviceId, "support.font")){
            Log.d(TAG, "handleUpdateAppInfoAfterLocale() - font supported");

            // filtering font info from appInfoArray
            for(LocaleRelatedAppInfo fontInfo : appInfoArray){
                // appCategory was defaulted to empty string, so this equals call always has a
                // non-null receiver.
                if(fontInfo.getAppCategory().equals("FONT"))
                    fontInfoArray.add(fontInfo);
            }
            updateFontNameInfoAfterLocaleChanged(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "fontlist.xml", deviceId), fontInfoArray);
        }

        // Setting files are written only when names and data have the same count; each name is
        // checked by isInsideFolder and skipped with a log if it resolves outside the backup and
        // restore folder.
        if(settingFileNameArraySize == settingFileDataArraySize){
            for(int i = 0; i < settingFileNameArraySize; i++){
                fos = null;
                try {
                    // The manager is looked up again for every file; a DeviceNotSupportedException
                    // leaves it null and skips that file.
                    IBackupRestoreManager bnrManager = null;
                    try {
                        bnrManager = ManagerUtils.getBackupRestoreManager(deviceId);
                    } catch (DeviceNotSupportedException e) {
                        e.printStackTrace();
                    }
                    if (bnrManager != null) {
                        String settingFolder = BackupRestoreUtils.getInternalPathForDeviceType(HMApplication.getAppContext(), bnrManager);
                        // Names such as a relative path that climbs out of the folder are refused
                        // before any stream is opened.
                        if (isInsideFolder(settingFolder, settingFileNameArray[i])) {
                            fos = new FileOutputStream(settingFolder + settingFileNameArray[i]);
                        } else {
                            Log.e(TAG, "handleUpdateAppInfoAfterLocale() - invalid setting file name : " + settingFileNameArray[i]);
                        }
                    }
                    // fos is reset to null at the top of each iteration, so a skipped file never
                    // reuses the previous stream.
                    if(fos != null){
                        byte[] settingFileData = settingFileDataArray[i].getBytes();
                        try {
                            fos.write(settingFileData);
                            fos.flush();
                        }finally {
                            if(fos!=null) fos.close();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.e(TAG, "handleUpdateAppInfoAfterLocale() - setting file name/data count missmatch");
        }

        // Writes each entry's image as className.png into the same folder; entries whose imagedata
        // is null or shorter than 5 characters are skipped, so "abcd" is skipped and "abcde" is
        // written.
        for(int i = 0; i < appInfoArraySize; i++){
            String imageData = appInfoArray.get(i).getImageData();
            // The length test sits before any lookup, so skipped entries cost no folder
            // resolution.
            if(imageData == null || imageData.length() < 5){
                continue;
            }

            try{
                IBackupRestoreManager bnrManager = null;
                try {
                    bnrManager = ManagerUtils.getBackupRestoreManager(deviceId);
                } catch (DeviceNotSupportedException e) {
                    e.printStackTrace();
                }
                if(bnrManager != null) {
                    String imageFolder = BackupRestoreUtils.getInternalPathForDeviceType(HMApplication.getAppContext(), bnrManager);
                    // The icon file is named after the class name, so two entries with the same
                    // class name write the same file and the later one wins.
                    String imageFileName = appInfoArray.get(i).getClassName() + ".png";
                    if (isInsideFolder(imageFolder, imageFileName)) {
                        fos = new FileOutputStream(imageFolder + imageFileName);
                    } else {
                        fos = null;
                        Log.e(TAG, "handleUpdateAppInfoAfterLocale() - invalid image file name : " + imageFileName);
                    }
                }
                else
                    Log.e(TAG,"getBackupRestoreManager() is null");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                fos = null;
                e.printStackTrace();
            }

            // Flag 0 is Base64.DEFAULT, the same decoding HandleWappList uses for its images.
            byte[] bytes = Base64.decode(imageData, 0);

            try {
                if(fos != null) {
                    fos.write(bytes);
                }else{
                    Log.e(TAG, "handleUpdateAppInfoAfterLocale() - fos is null.. cannot update file!!");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(fos!=null){
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Reload requests go to SetupManager in a fixed order: 6 and 2 always, 12 with widget
        // support, 8 with font support, then 7 and 17 always.
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
        setupMgr.manageSetupInfo(6);
        setupMgr.manageSetupInfo(2);

        if(StatusUtils.isSupportFeatureWearable(deviceId, "support.widgets")){
            Log.d(TAG, "DEVICE_FEATURE_SUPPORT_WIDGETS is supported going to update Widget Setup list");
            setupMgr.manageSetupInfo(12);
        }

        if(StatusUtils.isSupportFeatureWearable(deviceId, "support.font")){
            Log.e(TAG, "handleUpdateAppInfoAfterLocale() Font support");
            setupMgr.manageSetupInfo(8);
        }

        setupMgr.manageSetupInfo(7);

        Log.e(TAG, "handleUpdateAppInfoAfterLocale() APPS_ORDER_RECENT_SETUP");
        setupMgr.manageSetupInfo(17);

        long end = System.currentTimeMillis();
        Log.d(TAG, "handleUpdateAppInfoAfterLocale() done, Elapsed time ::" + (end - start) / 1000.0);


        // Message 4028 goes to HMSetupHandler first, then message 1002 with an empty pkgName, both
        // carrying the device id.
        Message msg = HMSetupHandler.getInstance().obtainMessage(4028);
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        msg.setData(bundle);
        HMSetupHandler.getInstance().sendMessage(msg);

        // The locale reported back is the app's current configuration locale after
        // CommonUtils.handleUnsupportableLocaleUpdate maps it.
        String currentLocale = CommonUtils.handleUnsupportableLocaleUpdate(HMApplication.getAppContext().getResources().getConfiguration().locale).toString();
        Log.d(TAG, "handleUpdateAppInfoAfterLocale() - currentLocale : " + currentLocale + " / deviceId : " + deviceId);
        Bundle data2 = new Bundle();
        data2.putString("pkgName", "");
        data2.putString("deviceId", deviceId);
        // pkgName is deliberately set to an empty string rather than omitted, so the receiver of
        // message 1002 always finds the key.
        Message clockMessage = HMSetupHandler.getInstance().obtainMessage(1002);
        clockMessage.setData(data2);
        HMSetupHandler.getInstance().sendMessage(clockMessage);

        // The response carries the device id and the mapped locale string, followed by a local
        // broadcast announcing that the locale update finished.
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_UPDATE_APPINFO_AFTER_SYNC_LOCALE_RES, deviceId, currentLocale);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
        // Sent after the response, so listeners are told only once names, images and reloads above
        // have completed.
        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), new Intent("android.intent.watchmanager.wapplist_locale_update_finished"));

        // NEXT_CONNECTION_FULLSYNC is cleared in bnr_hm_shared_preference under the encryption
        // context; apply writes it asynchronously.
        Context mContext = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext());
        SharedPreferences sharedConfig = mContext.getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedConfig.edit();
        editor.putBoolean("NEXT_CONNECTION_FULLSYNC", false);
        editor.apply();
        Log.d(TAG, "handleUpdateAppInfoAfterLocale()  pref value NEXT_CONNECTION_FULLSYNC set to false. ");

        // Only when ClockUtils.isWC1 holds for the device is a watchface list request sent as
        // well.
        if (ClockUtils.isWC1(deviceId)) {
            JSONSender.getInstance().sendNotSecureMessage(MsgUtil.toJSON(Watchfaces.MGR_CREATE_WATCHFACE_LIST_REQ, deviceId).toString());
        }
    }

    /**
     * Canonicalizes both paths and accepts fileName only when it resolves below folder. base is
     * the parent of folder plus "_", so folder "/data/x/" gives base "/data/x"; "a.xml" resolves
     * to "/data/x/a.xml" and passes, while "../y" resolves to "/data/y" and is refused. folder is
     * expected to end with a separator; without one base becomes folder's parent.
     */
    private static boolean isInsideFolder(String folder, String fileName) throws IOException {
        // Appending "_" and taking the parent turns a trailing separator into the folder itself
        // without depending on whether the folder exists.
        String base = new File(folder + "_").getAbsoluteFile().getParentFile().getCanonicalPath();
        // getCanonicalPath resolves "." and ".." segments and symbolic links, and throws
        // IOException when resolution fails.
        String target = new File(folder + fileName).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    /**
     * Rewrites AppName and WidgetName of each widgetlist.xml item whose ClassName equals an
     * entry's class name, first match winning. Each item needs ClassName, AppName and WidgetName
     * children. Synchronized on the receiver, shared with updateAppNameInfoAfterLocaleChanged.
     */
    private synchronized void updateWidgetNameInfoAfterLocaleChanged(String path, ArrayList<LocaleRelatedAppInfo> appInfoArray) {
        Log.d(TAG, "updateWidgetNameInfoAfterLocaleChanged");
        File file = null;
        InputStream fis = null;
        DocumentBuilderFactory dbFactory;
        DocumentBuilder dBuilder;
        Document doc;
        int appInfoArraySize = appInfoArray.size();
        String appName = null;
        try{
            file = new File(path);
            fis = new BufferedInputStream(new FileInputStream(file));
            dbFactory = DocumentBuilderFactory.newInstance();
            dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(fis);

            // Items with no matching entry keep their old names; the whole document is still
            // written back.
            NodeList nodeList = doc.getElementsByTagName("item");
            int nodeListLength = nodeList.getLength();
            Log.d(TAG, "updateWidgetNameInfoAfterLocaleChanged() - nodeListLength : "+nodeListLength);
            for(int i=0 ; i<nodeListLength ; i++){
                Element appInfo = (Element) nodeList.item(i);
                // A missing ClassName child makes item(0) return null and getTextContent throw,
                // which none of the catches below handle.
                String className = appInfo.getElementsByTagName("ClassName").item(0).getTextContent();
                for(int j=0 ; j<appInfoArraySize ; j++){
                    // Comparison is exact and case-sensitive, and it requires the entry's class
                    // name to be non-null.
                    if(appInfoArray.get(j).getClassName().equals(className)){
                        appName = appInfoArray.get(j).getAppName();
                        String widgetName = appInfoArray.get(j).getWidgetName();
                        Log.d(TAG, "updateWidgetNameInfoAfterLocaleChanged() - change appName to : "+appName+"("+className+")");
                        appInfo.getElementsByTagName("AppName").item(0).setTextContent(appName);
                        appInfo.getElementsByTagName("WidgetName").item(0).setTextContent(widgetName);
                        break;
                    }
                }
            }

            // The modified DOM is written back over the same file it was read from, while the
            // input stream is still open; the finally block closes it afterwards.
            TransformerFactory fransformerFactory = TransformerFactory.newInstance();
            Transformer tansformer = fransformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(file);
            tansformer.transform(source, result);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                    fis = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewrites only AppName of each item whose ClassName matches an entry; used for clocklist.xml,
     * wapplist.xml and ttslist.xml, so every one of those lists needs ClassName and AppName
     * children. Read and write errors are logged and leave the file either as it was or as written
     * so far.
     */
    private synchronized void updateAppNameInfoAfterLocaleChanged(String path, ArrayList<LocaleRelatedAppInfo> appInfoArray) {
        File file = null;
        InputStream fis = null;
        DocumentBuilderFactory dbFactory;
        DocumentBuilder dBuilder;
        Document doc;
        int appInfoArraySize = appInfoArray.size();
        String appName = null;
        try{
            file = new File(path);
            fis = new BufferedInputStream(new FileInputStream(file));
            dbFactory = DocumentBuilderFactory.newInstance();
            dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(fis);

            NodeList nodeList = doc.getElementsByTagName("item");
            int nodeListLength = nodeList.getLength();
            Log.d(TAG, "updateAppNameInfoAfterLocaleChanged() - nodeListLength : "+nodeListLength);
            for(int i=0 ; i<nodeListLength ; i++){
                Element appInfo = (Element) nodeList.item(i);
                // The same first-match lookup as in the widget version, without touching any other
                // element.
                String className = appInfo.getElementsByTagName("ClassName").item(0).getTextContent();
                for(int j=0 ; j<appInfoArraySize ; j++){
                    if(appInfoArray.get(j).getClassName().equals(className)){
                        appName = appInfoArray.get(j).getAppName();
                        Log.d(TAG, "updateAppNameInfoAfterLocaleChanged() - change appName to : "+appName+"("+className+")");
                        appInfo.getElementsByTagName("AppName").item(0).setTextContent(appName);
                        break;
                    }
                }
            }

            TransformerFactory fransformerFactory = TransformerFactory.newInstance();
            Transformer tansformer = fransformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(file);
            tansformer.transform(source, result);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                    fis = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewrites FamilyName of each fontlist.xml item whose ClassName matches an entry in the
     * pre-filtered FONT list. Unlike the two name updaters this method is not synchronized.
     */
    private void updateFontNameInfoAfterLocaleChanged(String path, ArrayList<LocaleRelatedAppInfo> fontInfoArray) {
        File file = null;
        InputStream fis = null;
        DocumentBuilderFactory dbFactory;
        DocumentBuilder dBuilder;
        Document doc;
        int fontInfoArraySize = fontInfoArray.size();
        int i = 0;
        int nodeListLength = 0;
        String familyName = null;

        try{
            file = new File(path);
            fis = new BufferedInputStream(new FileInputStream(file));
            dbFactory = DocumentBuilderFactory.newInstance();
            dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(fis);

            // Items whose class name has no FONT entry keep their existing family name.
            NodeList nodelist = doc.getElementsByTagName("item");
            nodeListLength = nodelist.getLength();
            Log.d(TAG, "updateFontNameInfoAfterLocaleChanged() - nodeListLength : "+nodeListLength);
            for(i=0 ; i<nodeListLength ; i++){
                Element fontInfo = (Element) nodelist.item(i);
                String className = fontInfo.getElementsByTagName("ClassName").item(0).getTextContent();
                for(int j=0 ; j<fontInfoArraySize ; j++){
                    // familyName defaults to empty string when the payload lacked familyname,
                    // which then clears the element's text.
                    if(fontInfoArray.get(j).getClassName().equals(className)){
                        familyName = fontInfoArray.get(j).getFamilyName();
                        Log.d(TAG, "updateFontNameInfoAfterLocaleChanged() - change familyName to : "+familyName);
                        fontInfo.getElementsByTagName("FamilyName").item(0).setTextContent(familyName);
                        break;
                    }
                }
            }

            TransformerFactory fransformerFactory = TransformerFactory.newInstance();
            Transformer tansformer = fransformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(file);
            tansformer.transform(source, result);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                    fis = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Stores a full app-list payload: the list XML under the name given by wapplistname, with
     * content taken from the clocklist key, then each app's setting file and image. It reloads the
     * app list when wapplist.xml exists, and sends a failure response when wapplist.xml or any
     * listed image file is missing. Message 5041 is posted whenever data is non-null.
     */
    @SuppressWarnings("unchecked")
    public void HandleWappList(JSONObject data, String deviceId) {
        if(data != null) Log.d(TAG, "HandleWappList data.length() = " + data.length());
        else {
            Log.e(TAG, "data is null!!!");
            return;
        }
        // Every field starts null, and each remains null when its key is absent from the payload.
        String wapplist 		= null;
        String wapplistName 	= null;
        String[] setting_name 	= null;
        String[] setting_data = null;
        String[] image_name = null;
        String[] image_data = null;

        // The list content and its file name come from separate keys and are written together
        // below.
        wapplist = (String) JSONUtil.fromJSON(data, "clocklist");
        wapplistName = (String) JSONUtil.fromJSON(data, "wapplistname");

        // The four arrays are read in parallel by index, so position i in each refers to the same
        // app.
        setting_name 	= JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(data, "settinganmearray"));
        setting_data = JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(data, "settingdataarray"));
        image_name = JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(data, "imagenamearray"));
        image_data = JSONUtil.getStringArray((JSONArray)JSONUtil.fromJSON(data, "imagedataarray"));

        Log.d(TAG, "HandleWappList() wapplist = " + wapplistName + " :: " + wapplist);
        // The debug loop reads setting_data[i] for every setting name, so setting_data must be at
        // least as long as setting_name.
        if (null != setting_name) {
            for (int i = 0; i < setting_name.length; i++)
                android.util.Log.d(TAG, "HandleWappList() setting_name[" + i + "] = " + setting_name[i] + " :: setting_data = " + setting_data[i]);
        }
        if (null != image_name) {
            for (int i = 0; i < image_name.length; i++)
                android.util.Log.d(TAG, "HandleWappList() image_name[" + i + "] = " + image_name[i] + " :: image_data.length() = " + (image_data[i] !=null? image_data[i].length(): "Null"));
        }
        // The SetupManager is used without a null test, so a manager must already exist for the
        // device.
        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);

        // Written under whatever name the payload gives, so the list is stored even when that name
        // differs from wapplist.xml, which is the file checked below.
        setupmgr.writeFileToDeviceDataFolder(wapplistName,wapplist);

        // ### setting xml file and image file should be matched. this is very important. ###
        if((setting_name != null) && (image_name != null) && (setting_data != null)) {
            // Nothing is written unless the name arrays have equal length; with 3 setting names
            // and 2 image names all setting and image files are skipped.
            if(setting_name.length == image_name.length) {
                Log.d(TAG, "setting_name.length in");
                byte[] bytes;
                int setting_name_count = setting_name.length;
                // The string "null" as a setting name marks an app without a setting file, and
                // only its image is written.
                for(int i = 0; i < setting_name_count; i++){
                    // ### setting xml file should be saved before image file
                    if(setting_name[i].equals("null")) {
                        Log.d(TAG, "wapps : no setting file");
                        bytes = Base64.decode(image_data[i], Base64.DEFAULT);
                        setupmgr.writeFileToDeviceDataFolder(image_name[i],bytes);
                    } else {
                        android.util.Log.d(TAG, "wapps : have setting file");

                        bytes = Base64.decode(image_data[i], Base64.DEFAULT);
                        setupmgr.writeFileToDeviceDataFolder(setting_name[i],setting_data[i]);
                        setupmgr.writeFileToDeviceDataFolder(image_name[i],bytes);
                    }
                }
            } else Log.d(TAG,"setting_name.length != image_name.length");
        }else Log.d(TAG,"setting_name == null or image_name == null");

        // The success test uses the file wapplist.xml, not wapplistName, so a payload naming
        // another file still fails here unless wapplist.xml already exists.
        boolean isWAppListExits = setupmgr.isFileExists("wapplist.xml");
        boolean imageFilechecker = true;

        // With no image names the count stays -1, the loop does not run and imageFilechecker stays
        // true.
        int image_name_count = -1;
        if(image_name != null)    image_name_count = image_name.length;
        // Stops at the first missing image, so a single absent file marks the whole transfer as
        // failed.
        for(int i = 0; i < image_name_count; i++){
            boolean isImageListExits = setupmgr.isFileExists(image_name[i]);
            if(!isImageListExits){
                imageFilechecker = false;
                break;
            }
        }

        // Fetched before the reload only to log the list size before and after.
        ArrayList<MyAppsSetup> tempAppslist = setupmgr.getMyAppsSetupList();

        int nsize = 0;

        if(tempAppslist != null){
            nsize = tempAppslist.size();
            Log.d(TAG, "HandleWappList - before size : "+nsize);
        }

        // setDeviceSetupFromXML(2) reloads the manager's list from the files written above,
        // whether or not every image arrived.
        if(isWAppListExits){
            setupmgr.setDeviceSetupFromXML(2);
            tempAppslist = setupmgr.getMyAppsSetupList();
            if(tempAppslist != null){
                nsize = tempAppslist.size();
                Log.d(TAG, "HandleWappList - after size : "+nsize);
            }else{
                Log.d(TAG, "HandleWappList tempAppslist is null!!");
            }
        }

        // On success the non-preloaded apps in wapplist.xml are only logged; on failure a failure
        // response is sent back to the device.
        if(isWAppListExits && imageFilechecker){
            Log.d(TAG, "wapps data received successfully");
            Log.d(TAG, "HandleWappList() isInitialedGear = false");
            {
                File wappfile = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(),"wapplist.xml",deviceId));
                Log.d(TAG, "file :: wappfile = " + wappfile);
                saveNonPreloadAppInfo(wappfile);
            }

        }else{
            // Reached when wapplist.xml or any listed image file is missing.
            Log.d(TAG, "fail to receive wapps data");

            // The failure response carries the device id, the string failure and the value 0.
            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WAPPS_LIST_RES, deviceId, "failure", 0);
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
        }

        Log.i(TAG, "requestWappsListXML...END");

        // Posted on both the success and failure paths, after the reload.
        Message msg = HMSetupHandler.getInstance().obtainMessage(5041);
        Log.d(TAG, "Message :: msg = " + msg);
        HMSetupHandler.getInstance().sendMessage(msg);
    }

    /**
     * Parses the given wapplist.xml and logs the PackageName of each item whose PreLoad text is
     * false, ignoring case; it stores nothing.
     */
    private void saveNonPreloadAppInfo(File file) {
        InputStream fis=null;
        DocumentBuilderFactory docfactory;
        DocumentBuilder docBuilder;
        Document doc;
        Log.d(TAG, "saveNonPreloadAppInfo() ");

        try {
            fis = new BufferedInputStream(new FileInputStream(file));
            docfactory = DocumentBuilderFactory.newInstance();
            docBuilder = docfactory.newDocumentBuilder();
            doc = docBuilder.parse(fis);
            Log.d(TAG,"InputStream :: fis =  " + fis);
            Log.d(TAG,"Document :: doc =  " + doc);

            NodeList nodelist = doc.getElementsByTagName("item");
            int nodeListLength = nodelist.getLength();
            Log.d(TAG,"nodelist :: nodeListLength =  " + nodeListLength);
            for(int i=0 ; i<nodeListLength ; i++){
                Element iteminfo = (Element) nodelist.item(i);
                android.util.Log.d(TAG,"Element :: iteminfo =  " + iteminfo);
                // A missing PreLoad or PackageName child throws here and ends the scan through the
                // generic catch below.
                String preLoad = iteminfo.getElementsByTagName("PreLoad").item(0).getTextContent();
                android.util.Log.d(TAG,"String :: preLoad =  " + preLoad);
                // equalsIgnoreCase matches both the lower-case strings myAppsSaveChangedToFile
                // writes and any differently cased value in a received file.
                if("false".equalsIgnoreCase(preLoad)){
                    String packageName = iteminfo.getElementsByTagName("PackageName").item(0).getTextContent();
                    android.util.Log.d(TAG,"non-preload app package name = " + packageName);
                }
            }
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "ParserConfigurationException e = " + e);
        } catch (Exception e) {
            // Catches everything else, including parse and IO errors and a missing child element,
            // and only logs it.
            Log.e(TAG, "Exception e = " + e);
            e.printStackTrace();
        } finally {
            try {
                if(fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
