package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.message.MsgUtil;
import com.samsung.android.hostmanager.message.modules.Watchfaces;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.utils.ClockUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConnectionExchangeJSONReceiver extends JSONReceiver2 {
    private static final String TAG = ConnectionExchangeJSONReceiver.class.getSimpleName();

    /**
     * This records why icons were requested. handleAppsIcon uses it to choose the follow-up step
     * once the icons arrive.
     */
    public static enum AppsIconReqType {
        INTIAL_CONNECTION,
        NORMAL_FULL_SYNC,
        RE_SYNC_AFTER_OOBE_FAILED,
        REQUEST_FROM_PLUGIN;
    }

    /**
     * Volatile, so a value written on one thread is seen by reads on another.
     */
    private volatile boolean mIsInitialedGear = false;
    private volatile AppsIconReqType mIconReqType;

    public void handleWidgetOrderResponse(JSONObject data, String deviceId) {
        com.samsung.android.hostmanager.utils.Log.i(TAG, "handleWidgetOrderResponse() starts...");
        JSONUtil.HMMessage mgr = JSONUtil.HMMessage.MGR_WIDGETS_ORDER_RES;
        if (mgr != null) {
            String widgetsOrder = (String) JSONUtil.fromJSON(mgr, data, "data");
            SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
            if (setupmgr != null && widgetsOrder != null) {
                // The file is written before message 4007 is sent, so the setup handler finds the
                // new order.
                setupmgr.writeFileToDeviceDataFolder("widgetlist_order.xml", widgetsOrder);
                // Let the setup handler process the stored widget order
                Message msg = HMSetupHandler.getInstance().obtainMessage(4007);
                Bundle bundle = new Bundle();
                bundle.putString("deviceId", deviceId);
                msg.setData(bundle);
                msg.sendToTarget();
            }
        }
    }

    private void saveNonPreloadAppInfo(File file) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "saveNonPreloadAppInfo() ");
        InputStream fis = null;
        try {
            fis = new BufferedInputStream(new FileInputStream(file));
            DocumentBuilderFactory docfactory = DocumentBuilderFactory.newInstance();
            try {
                // Disallowing DOCTYPE keeps entity declarations out of the parsed file. A parser
                // without this feature throws ParserConfigurationException here. That is ignored,
                // and parsing goes on with only the entity-expansion setting below.
                docfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // Parser does not support the feature
            }
            docfactory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder = docfactory.newDocumentBuilder();
            Document doc = docBuilder.parse(fis);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "InputStream :: fis =  " + fis);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "Document :: doc =  " + doc);
            NodeList nodelist = doc.getElementsByTagName("item");
            int nodeListLength = nodelist.getLength();
            com.samsung.android.hostmanager.utils.Log.d(TAG, "nodelist :: nodeListLength =  " + nodeListLength);
            for (int i = 0; i < nodeListLength; i++) {
                Element iteminfo = (Element) nodelist.item(i);
                android.util.Log.d(TAG, "Element :: iteminfo =  " + iteminfo);
                // If an item has no PreLoad child, item(0) is null and getTextContent throws. The
                // broad catch below then ends the loop, and later items are not read.
                String preLoad = iteminfo.getElementsByTagName("PreLoad").item(0).getTextContent();
                android.util.Log.d(TAG, "String :: preLoad =  " + preLoad);
                // The match ignores case, so "FALSE" also marks a non-preload app.
                if ("false".equalsIgnoreCase(preLoad)) {
                    String packageName = iteminfo.getElementsByTagName("PackageName").item(0).getTextContent();
                    android.util.Log.d(TAG, "non-preload app package name = " + packageName);
                }
            }
        } catch (ParserConfigurationException e) {
            com.samsung.android.hostmanager.utils.Log.e(TAG, "ParserConfigurationException e = " + e);
        } catch (Exception e) {
            com.samsung.android.hostmanager.utils.Log.e(TAG, "Exception e = " + e);
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void handleAppsInfoList(JSONObject data, String deviceId) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "handleAppsInfoList() starts...");

        int sync_required = -1;
        // The value is -1 when the key was never written. 3 stores the widget data only and stops.
        // 1 requests icons. 2 requests icons and also completes initial setup. Any other value
        // skips both.
        sync_required = FileEncryptionUtils.getEncryptionContext((HMApplication.getAppContext())).
                getSharedPreferences("bnr_deviceinfo", 0).getInt("sync_required", -1);
        com.samsung.android.hostmanager.utils.Log.d(TAG,"handleAppsInfoList() sync_required: " +sync_required);
        JSONUtil.HMMessage mgr = JSONUtil.HMMessage.MGR_APPS_INFO_RES;
        if (mgr != null) {

            // The widget data is saved before the sync_required == 3 return, so it is stored in
            // every sync mode.
            saveWidgetDataIntoFile(deviceId, data);

            if (sync_required == 3) {
                // This broadcasts the icon response without asking the watch for icons. Listeners
                // continue as if icons had arrived, and the clock request at the end is skipped
                // too.
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), new Intent("MGR_APPS_ICON_RES"));
                return;
            }

            JSONArray settingnamejsonarray = (JSONArray) JSONUtil.fromJSON(mgr, data, "settingnamearray");
            String[] setting_xml_name = JSONUtil.getStringArray(settingnamejsonarray);
            JSONArray settingdataarray = (JSONArray) JSONUtil.fromJSON(mgr, data, "settingdataarray");
            String[] setting_xml_data = JSONUtil.getStringArray(settingdataarray);
            JSONArray resultnamejsonarray = (JSONArray) JSONUtil.fromJSON(mgr, data, "resultnamearray");
            String[] result_xml_name = JSONUtil.getStringArray(resultnamejsonarray);
            JSONArray resultdataarray = (JSONArray) JSONUtil.fromJSON(mgr, data, "resultdataarray");
            String[] result_xml_data = JSONUtil.getStringArray(resultdataarray);
            String clocklist = (String) JSONUtil.fromJSON(mgr, data, "clocklist");
            String wapplist = (String) JSONUtil.fromJSON(mgr, data, "wapplist");
            String fontlist = (String) JSONUtil.fromJSON(mgr, data, "fontlist");
            String imelist = (String) JSONUtil.fromJSON(mgr, data, "imelist");

            com.samsung.android.hostmanager.utils.Log.d(TAG, "handleAppsInfoList() Apps list transferred by the watch: " +wapplist);

            SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
            // Returning here also skips the icon request and the clock list request below.
            if (setupmgr == null){
                com.samsung.android.hostmanager.utils.Log.e(TAG,"handleAppsInfoList() setupmgr is null!!!");
                return;
            }

            if (clocklist != null) {
                setupmgr.writeFileToDeviceDataFolder("clocklist.xml", clocklist);
            }
            if (wapplist != null) {
                setupmgr.writeFileToDeviceDataFolder("wapplist.xml", wapplist);
            }
            if (fontlist != null) {
                setupmgr.writeFileToDeviceDataFolder("fontlist.xml", fontlist);
            }
            if (imelist != null) {
                setupmgr.writeFileToDeviceDataFolder("imelist.xml", imelist);
            }

            if(setting_xml_name != null && setting_xml_data != null) {
                int setting_name_count = setting_xml_name.length;
                for(int i = 0; i < setting_name_count; i++) {
                    // The watch sends the literal string "null" to mark a missing file. This is
                    // not a Java null.
                    if(setting_xml_name[i].equals("null")) {
                        com.samsung.android.hostmanager.utils.Log.d(TAG,"handleAppsInfoList() settings.xml : no setting file");
                    } else if (!isRelativeChildPath(setting_xml_name[i])) {
                        com.samsung.android.hostmanager.utils.Log.e(TAG,"handleAppsInfoList() invalid setting file name : " + setting_xml_name[i]);
                    } else {
                        android.util.Log.d(TAG,"handleAppsInfoList() settings.xml : have setting file");
                        try {
                            // Names and contents are paired by index. Each write is caught on its
                            // own, so one bad entry, including an index past the end of the data
                            // array, does not stop the rest.
                            setupmgr.writeFileToDeviceDataFolder(setting_xml_name[i], setting_xml_data[i]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                com.samsung.android.hostmanager.utils.Log.d(TAG,"handleAppsInfoList() setting_xml_name == null");
            }

            if(result_xml_name != null && result_xml_data != null) {
                int result_xml_name_count = result_xml_name.length;
                for(int i = 0; i < result_xml_name_count; i++) {
                    if(result_xml_name[i].equals("null")) {
                        com.samsung.android.hostmanager.utils.Log.d(TAG,"handleAppsInfoList() settings.xml : no setting file");
                    } else if (!isRelativeChildPath(result_xml_name[i])) {
                        com.samsung.android.hostmanager.utils.Log.e(TAG,"handleAppsInfoList() invalid result file name : " + result_xml_name[i]);
                    } else {
                        android.util.Log.d(TAG,"handleAppsInfoList() result.xml : have setting file");
                        try {
                            setupmgr.writeFileToDeviceDataFolder(result_xml_name[i], result_xml_data[i]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                com.samsung.android.hostmanager.utils.Log.d(TAG,"handleAppsInfoList() result_xml_name == null");
            }
        }

        if (sync_required == 1) {
            // Icons are not requested over an SCS connection. For mode 2, initial setup is still
            // completed below.
            if (!ICHostManager.getInstance().isSCSConnection(deviceId)) {
                requestAppsIconRequest(deviceId, AppsIconReqType.NORMAL_FULL_SYNC);
            }
        } else if (sync_required == 2) {
            if (!ICHostManager.getInstance().isSCSConnection(deviceId)) {
                requestAppsIconRequest(deviceId, AppsIconReqType.NORMAL_FULL_SYNC);
            }
            callInitialDoneInternally(deviceId);
        }

        // WC1 devices are asked for a watchface list. All others are asked for the clock order.
        if (ClockUtils.isWC1(deviceId)) {
            JSONSender.getInstance().sendNotSecureMessage(
                    MsgUtil.toJSON(Watchfaces.MGR_CREATE_WATCHFACE_LIST_REQ, deviceId).toString());
        } else {
            JSONSender.getInstance().sendNotSecureMessage(
                    MsgUtil.toJSON(Watchfaces.MGR_CLOCKS_ORDER_REQ, deviceId).toString());
        }
    }

    /**
     * Accepts only names that cannot climb out of a relative base. It rejects null, absolute paths
     * and any name with a ".." segment. For example "icons/a.png" passes, while "/data/a.png" and
     * "a/../../b" fail.
     */
    private static boolean isRelativeChildPath(String name) {
        if (name == null || new File(name).isAbsolute()) {
            return false;
        }
        // The split uses both '/' and '\\' as separators, so "a\..\b" is rejected as well as
        // "a/../b". A segment such as "..x" is not "..", so it passes.
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return false;
            }
        }
        return true;
    }

    private void saveWidgetDataIntoFile(String deviceId, JSONObject data) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "saveWidgetDataIntoFile");

        // Save Widget list into widgetlist.xml(file)
        String widgetlist = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_APPS_INFO_RES, data, "widgetlist");
        com.samsung.android.hostmanager.utils.Log.d(TAG, "handleAppsInfoList() widget list transferred by the watch: " +widgetlist);

        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
        if (setupmgr != null) {
            if (widgetlist != null) {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "handleAppsInfoList() XML_WIDGETLIST data: " + widgetlist);
                setupmgr.writeFileToDeviceDataFolder("widgetlist.xml", widgetlist);
                SetupManager.DeviceSetup setup = setupmgr.getDeviceSetup();
                com.samsung.android.hostmanager.utils.Log.d(TAG, "handleAppsInfoList() DeviceSetup: " + setup);
                // The setup data is reloaded from the file just written, so DeviceSetup reflects
                // the new widget list.
                setup.setSetupDataFromFile("widgetlist.xml");
            }
        } else {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "SetupManager is NULL!!");
        }
    }


    public void handleAppsIcon(JSONObject data,String deviceId) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "handleAppsIcon() starts...");
        // This is true as soon as both arrays and the setup manager exist. It does not mean every
        // icon was written, and it is only logged.
        boolean isSuccess = false;
        JSONUtil.HMMessage mgr = JSONUtil.HMMessage.MGR_APPS_ICON_RES;
        JSONArray imagenamejsonarray = (JSONArray) JSONUtil.fromJSON(mgr, data, "imagenamearray");
        String[] image_name = JSONUtil.getStringArray(imagenamejsonarray);
        JSONArray imagedataarray = (JSONArray) JSONUtil.fromJSON(mgr, data, "imagedataarray");
        String[] image_data = JSONUtil.getStringArray(imagedataarray);
        com.samsung.android.hostmanager.utils.Log.d(TAG,"handleAppsIcon() image_name.length " +image_name.length + " image_data.length " +image_data.length);
        if(image_name != null && image_data != null){
            SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
            if(setupmgr !=null){
                isSuccess = true;
                int image_name_count = image_name.length;
                for(int i=0; i<image_name_count; i++){
                    // Entries with null data are skipped. A bad name skips only that icon.
                    if(image_data[i] != null){
                        if (!isRelativeChildPath(image_name[i])) {
                            com.samsung.android.hostmanager.utils.Log.e(TAG, "handleAppsIcon() invalid image name : " + image_name[i]);
                            continue;
                        }
                        // Flag 0 is Base64.DEFAULT.
                        byte[] bytes = Base64.decode(image_data[i],0);
                        setupmgr.writeFileToDeviceDataFolder(image_name[i], bytes);
                    }
                }
            }else {
                com.samsung.android.hostmanager.utils.Log.e(TAG, "handleAppsIcon() setupmgr is null!!!");
            }
        }
        com.samsung.android.hostmanager.utils.Log.d(TAG,"handleAppsIcon() isSuccess ? " +isSuccess);
        // The flag is stored as the text "true" or "false" in the per-device "pref_app_icon_msg"
        // file.
        PrefUtils.setPreferenceWithFilename(
                HMApplication.getAppContext(),
                deviceId, "pref_app_icon_msg",
                "need_to_show_esim",
                String.valueOf(mIsInitialedGear));
        // Both broadcasts and the "done" status are sent whether or not any icon was saved.
        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), new Intent("MGR_APPS_ICON_RES"));
        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(),
                new Intent("JSON_MESSAGE_RECEIVE_CLOCK_IMAGES_FROM_WEARABLE"));
        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(),
                deviceId, "pref_app_icon_msg",
                deviceId + "_status",
                "done");
        boolean isInitialed;
        // sync_required and isInitialed are only logged here. The next step depends on
        // mIconReqType alone.
        int sync_required = -1;
        sync_required = FileEncryptionUtils.getEncryptionContext((HMApplication.getAppContext())).
                getSharedPreferences("bnr_deviceinfo", 0).getInt("sync_required", -1);
        isInitialed = ICHostManager.getInstance().isGearInitialed(deviceId);

        com.samsung.android.hostmanager.utils.Log.d(TAG, "handleAppsIcon() sync_required : " + sync_required + " initialed : " + isInitialed
                + " iconType : " + mIconReqType.toString());

        // NORMAL_FULL_SYNC completes initial setup. RE_SYNC_AFTER_OOBE_FAILED asks the watch to
        // get ready for restore. The other types end here.
        switch (mIconReqType) {
            case NORMAL_FULL_SYNC:
                callInitialDoneInternally(deviceId);
                break;
            case RE_SYNC_AFTER_OOBE_FAILED:
                JSONSender.getInstance().sendNotSecureMessage(JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_REQ, deviceId).toString());
                break;

            case INTIAL_CONNECTION:
            case REQUEST_FROM_PLUGIN:
            default:
                break;
        }
    }


    public void handleUpdateAppList(JSONObject data,String deviceId) {
        Log.i(TAG, "handleUpdateAppList() starts...");
        JSONUtil.HMMessage mgr = JSONUtil.HMMessage.MGR_UPDATE_CHECKLIST_IND;
        if(mgr != null){
            String clocklist = (String) JSONUtil.fromJSON(mgr, data, "clocklist");
            String wapplist = (String) JSONUtil.fromJSON(mgr, data, "wapplist");
            String fontlist = (String) JSONUtil.fromJSON(mgr, data, "fontlist");
            com.samsung.android.hostmanager.utils.Log.e(TAG,"handleUpdateAppList() clocklist is empty ? " +TextUtils.isEmpty(clocklist)
                    + " wapplist is empty? " +TextUtils.isEmpty(wapplist)
                    + " fontlist is empty? " + TextUtils.isEmpty(fontlist));
            SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
            if(setupmgr !=null){
                // Unlike handleAppsInfoList, empty strings are skipped too. An empty list in an
                // update therefore leaves the stored file unchanged.
                if (!TextUtils.isEmpty(clocklist)) {
                    setupmgr.writeFileToDeviceDataFolder("clocklist.xml", clocklist);
                }

                if (!TextUtils.isEmpty(wapplist)) {
                    setupmgr.writeFileToDeviceDataFolder("wapplist.xml", wapplist);
                }

                if (!TextUtils.isEmpty(fontlist)) {
                    setupmgr.writeFileToDeviceDataFolder("fontlist.xml", fontlist);
                }
            } else {
                com.samsung.android.hostmanager.utils.Log.e(TAG,"handleUpdateAppList() setupmgr is null!!!");
            }
        }
    }
}
