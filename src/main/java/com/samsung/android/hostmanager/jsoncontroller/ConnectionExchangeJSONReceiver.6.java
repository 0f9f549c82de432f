package com.samsung.android.hostmanager.jsoncontroller;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.utils.Log;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class ConnectionExchangeJSONReceiver extends JSONReceiver2 {
    private final static String TAG = ConnectionExchangeJSONReceiver.class.getSimpleName();
    SharedPreferences sp = null;

    /* Builds a timestamp for the device, keeps the stored one on re-connection,
     * resets it when the saved WearableStatus.xml is missing or unreadable,
     * and then requests the wearable status from the device.
     */
    public void requestGetWearableStatus(final String type,final String deviceId){
        Log.i(TAG,"ST::requestGetWearableStatus():: type: "+type);
        if(deviceId == null){
            Log.e(TAG, "ST::deviceId is null. we can not sync status.");
            return;
        }
        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(deviceId);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        if(statusManager == null){
            Log.e(TAG, "ST::requestGetWearableStatus::statusManager is null");
            return;
        }
        String strDeviceID="";
        int i;
        String tempaddress = deviceId.replace(":", "");
        tempaddress.toUpperCase();
        StringBuilder strBuilder = new StringBuilder();
        int tempAddressLength=tempaddress.length();
        // Each address character is shifted by 10 to form the device part of the timestamp
        for(i=0; i <tempAddressLength ;i++) {
            try {
                strDeviceID = strBuilder.append((char)((int)tempaddress.charAt(i) + 10)).toString();
            }  catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        String timeStamp = Long.toString(System.currentTimeMillis()) + strDeviceID;
        statusManager.setTimeStamp(timeStamp);
        if(type.equals("connect")){
            if(statusManager.isChangedHostStatus()){
                StatusUtils.putTimeStampFromPref(deviceId, "HostStatus is changed");
            }
            String timeStampFromPref = getTimeStampFromPref(deviceId);
            if(timeStampFromPref!=null){
                if(timeStampFromPref.equals(timeStamp)){
                    Log.d(TAG, "ST::this is first connection. renew timestamp!");
                }else if(timeStampFromPref.contains(strDeviceID)) {
                    SharedPreferences preference= FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_deviceinfo", 0);
                    int sync_required = preference.getInt("sync_required", -1);
                    if (sync_required != 2){
                        Log.d(TAG, "ST::this is re-connection. keep this timestamp!");
                        timeStamp = timeStampFromPref;
                    }
                    statusManager.setTimeStamp(timeStamp);
                }else{
                    Log.d(TAG, "ST::device is changed. renew timestamp");
                }
            }else{
                Log.e(TAG, "ST::timeStampFromPref is null");
            }
        }

        InputStream xmlData  = null;
        SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("hmStatus_deviceType", 0);
        String modelName = sp.getString(deviceId, null);
        String rootPath = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath() + File.separator + "hmStatus" + File.separator + modelName;
        File loadfile = new File(rootPath + File.separator + "WearableStatus.xml");
        if (loadfile != null && loadfile.exists()) {
            try {
                xmlData = new BufferedInputStream(new FileInputStream(loadfile));
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = dbf.newDocumentBuilder();
                builder.parse(xmlData, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e(TAG,"ST::WearableStatus.xml file is wrong.. timestamp reset..");
                timeStamp =Long.toString(System.currentTimeMillis()) + strDeviceID;
                statusManager.setTimeStamp(timeStamp);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                Log.e(TAG,"ST::WearableStatus.xml file is wrong.. timestamp reset..");
                timeStamp =Long.toString(System.currentTimeMillis()) + strDeviceID;
                statusManager.setTimeStamp(timeStamp);
            } catch (SAXException e) {
                e.printStackTrace();
                Log.e(TAG,"ST::WearableStatus.xml file is wrong.. timestamp reset..");
                timeStamp =Long.toString(System.currentTimeMillis()) + strDeviceID;
                statusManager.setTimeStamp(timeStamp);
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG,"ST::WearableStatus.xml file is wrong.. timestamp reset..");
                timeStamp =Long.toString(System.currentTimeMillis()) + strDeviceID;
                statusManager.setTimeStamp(timeStamp);

            } finally {
                if(xmlData != null){
                    try {
                        xmlData.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else{
            Log.d(TAG,"ST::WearableStatus.xml is not found. timestamp reset..");
            timeStamp =Long.toString(System.currentTimeMillis()) + strDeviceID;
            statusManager.setTimeStamp(timeStamp);
        }

        File _file = HMApplication.getAppContext().getFileStreamPath("WearableStatus.xml");

        if(_file.exists()){
            Log.d(TAG, "ST::old WearableStatus.xml deleting...");

            boolean result = _file.delete();
            Log.d(TAG, "ST::file delete result=" + result);
        }

        Log.d(TAG, "ST::requestGetWearableStatus::"+type+"::" + timeStamp);
        (JSONSender.getInstance()).sendNotSecureMessage(
                JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_STATUS_REQ, deviceId, type, timeStamp).toString());
    }
    private static boolean isInsideFolder(File baseFolder, File target) {
        try {
            String basePath = baseFolder.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
    private String getTimeStampFromPref(String deviceID) {
        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(deviceID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("hmStatus_timestamp", 0);
        String timeStampfromStatusManager = null;

        if(statusManager!=null){
            timeStampfromStatusManager = statusManager.getTimeStamp();
        }
        SharedPreferences tempSp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("hmStatus_deviceType", 0);
        String modelName = tempSp.getString(deviceID, null);
        if (modelName != null) {
            timeStampfromStatusManager = sp.getString(modelName + "_timestamp", timeStampfromStatusManager);
        } else {
            Log.d(TAG, "ST:: getTimeStampFromPref modelName is not ready");
        }
        return timeStampfromStatusManager;
    }
    private void HandleResponseGetWearableStatus(JSONObject data,String deviceId) {
        Log.i(TAG, "ST::HandleResponseGetWearableStatus() starts..");
        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(deviceId);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        /* The status data sent by the wearable is saved as WearableStatus.xml
         * in a folder named after the wearable's model number. */
        String statusData = (String)JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_STATUS_RES, data, "data");

        String modelName = null;
        if(!TextUtils.isEmpty(statusData)){
            String startTag = "<modelNumber>";
            int startIndex = statusData.indexOf(startTag);
            int length=startTag.length();
            String endTag = "</modelNumber>";
            int endIndex = statusData.indexOf(endTag);
            modelName = statusData.substring(startIndex + length, endIndex);
            Log.d(TAG,"ST::moldelName::" + modelName);
            String basePath = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath() + File.separator + "hmStatus";
            String rootPath = basePath + File.separator + modelName;
            if (!isInsideFolder(new File(basePath), new File(rootPath))) {
                Log.e(TAG, "ST::HandleResponseGetWearableStatus::invalid model name, status is not saved");
            } else {
                SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("hmStatus_deviceType", 0);
                String _modelName = sp.getString(deviceId, null);

                if(_modelName == null){
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString(deviceId, modelName);
                    edit.apply();
                }
                if(statusManager !=null){
                    statusManager.setModelName(modelName);
                }
                File rootFolder = new File(rootPath);

                if (!rootFolder.exists()) {
                    if (rootFolder.mkdir()) {
                        Log.d(TAG, "ST::HandleResponseGetWearableStatus::folder is created::" + rootFolder.getAbsolutePath());
                    }
                    else {
                        Log.d(TAG, "ST::HandleResponseGetWearableStatus::folder creating failure");
                    }
                }
                File file = new File(rootFolder + File.separator + "WearableStatus.xml");

                File parentFile = file.getParentFile();
                if (parentFile != null) {
                    boolean result = parentFile.mkdirs();
                    Log.d(TAG, "ST::HandleResponseGetWearableStatus::mkdirs result=" + result);
                }
                FileOutputStream fos = null;
                OutputStream fileOut = null;
                try {
                    fos = new FileOutputStream(file);
                    fileOut = new BufferedOutputStream(fos);
                    Log.d(TAG, "writeFileToDeviceDataFolder() fos = " + fileOut);
                    fileOut.write(statusData.getBytes());
                    fileOut.flush();
                }catch (IOException e) {
                    e.printStackTrace();
                }catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }catch (NullPointerException e) {
                    e.printStackTrace();
                }finally {
                    if (fileOut != null) {
                        try {
                            fileOut.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        if(statusManager !=null){
            statusManager.refreshWearableDevices();
            statusManager.syncWearableStatus();
        }

        String type = (String)JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_STATUS_RES, data, "type");
        if("sync".equalsIgnoreCase(type)){
            final SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
            if (setupmgr != null) {
                setupmgr.manageSetupInfo(2);
            }
        }
    }
}
