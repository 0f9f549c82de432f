/*
 * Routes backup, restore and delete messages from the wearable to the cloud backup manager. When
 * the wearable reports it is ready for restore, it moves an old local backup folder and refreshes
 * per-device backup and restore time preferences. initMessageMap pairs each handled message id
 * with a JSONController.WorkType. onDataAvailable then takes the "json_array_data" array and
 * either wraps it in a Bundle inside a Message with what-code 8002 (backup side) or 8004 (restore
 * and delete side), or passes the raw string to dataFromGear for auto-backup ids. Disconnection
 * tells both cloud managers to stop their work.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.br.BackupRestoreUtils;
import com.samsung.android.hostmanager.br.scloud.SCloudBNRManager;
import com.samsung.android.hostmanager.br.scloud.SCloudBNRManagerThroughGear;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.Log;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BnRJSONReceiver extends JSONReceiver2{
    /**
     * Held as the base type and cast back in getInstance; created on the first getInstance call
     * and reused afterwards.
     */
    private static JSONReceiver2 instance;
    private static final String TAG = BnRJSONReceiver.class.getSimpleName();
    
    /**
     * Message ids compared against the message argument in onDataAvailable; each of them is also
     * registered in initMessageMap.
     */
    public static final String MGR_GENERAL_BNR_BACKUP_GET_ITEMS = "bnr_backup_get_items";
    public static final String MGR_GENERAL_BNR_BACKUP_START ="bnr_backup_start";
    public static final String MGR_GENERAL_BNR_BACKUP_CANCEL = "bnr_backup_cancel";
    public static final String MGR_GENERAL_BNR_AUTO_BACKUP_STATUS = "bnr_auto_backup_status";
    public static final String MGR_GENERAL_BNR_AUTO_BACKUP_SET_OFF = "bnr_auto_backup_set_off";
    public static final String MGR_GENERAL_BNR_AUTO_BACKUP_SET_ON = "bnr_auto_backup_set_on";
    public static final String MGR_GENERAL_BNR_AUTO_BACKUP_READY = "bnr_auto_backup_ready";
    public static final String MGR_GENERAL_BNR_AUTO_BACKUP_START = "bnr_auto_backup_start";
    
    public static final String MGR_GENERAL_BNR_RESTORE_GET_DEVICES_LIST_INFO = "bnr_restore_get_devices_list_info";
    public static final String MGR_GENERAL_BNR_RESTORE_START = "bnr_restore_start";
    public static final String MGR_GENERAL_BNR_RESTORE_CANCEL = "bnr_restore_cancel";
    public static final String MGR_GENERAL_BNR_DELETE_DEVICE = "bnr_delete_device";
    public static final String MGR_GENERAL_BNR_DELETE_CANCEL="bnr_delete_cancel";
    
    public static final String MGR_GENERAL_BNR_BACKUP_PROGRESS = "bnr_backup_progress"; 
    /**
     * The cancel-from-gear id goes to dataFromGear in its own branch, while the cancel-from-GM id
     * shares the auto-backup branch, which also calls dataFromGear.
     */
    public static final String MGR_GENERAL_BNR_AUTO_BACKUP_CANCEL_FROM_GEAR = "bnr_auto_backup_cancel_from_gear";
    public static final String MGR_GENERAL_BNR_AUTO_BACKUP_CANCEL_FROM_GM = "bnr_auto_backup_cancel_from_gm";
    
    public static final String MGR_GENERAL_BNR_RESTORE_PROGRESS = "bnr_restore_progress"; 
    
    public static final String MGR_GENERAL_BNR_DELETE_PROGRESS = "bnr_delete_progress"; 
    
    public static final String MGR_GENERAL_BNR_BACKUP_PAUSE = "bnr_backup_pause";
    public static final String MGR_GENERAL_BNR_BACKUP_RESUME = "bnr_backup_resume";

    public static final String MGR_GENERAL_BNR_RESTORE_PAUSE = "bnr_restore_pause";
    public static final String MGR_GENERAL_BNR_RESTORE_RESUME = "bnr_restore_resume";
    
    /**
     * Private so that instances come only from getInstance.
     */
    private BnRJSONReceiver(){
    }
    
    /**
     * Return instance.
     * @return the instance {@link BnRJSONReceiver}
     */
    public static BnRJSONReceiver getInstance() {
        if(instance == null)
            instance = new BnRJSONReceiver();
        // The cast holds because the only assignment to instance shown here stores a
        // BnRJSONReceiver.
        return (BnRJSONReceiver) instance;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public ConcurrentHashMap<String, JSONController.WorkType> initMessageMap() {
        // The ready-for-restore response is the only id set to CURRENT_THREAD; every other id here
        // uses SUB_THREAD.
        mMessageMap.put(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES.getMsgId(),   JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(MGR_GENERAL_BNR_BACKUP_GET_ITEMS, JSONController.WorkType.SUB_THREAD);
        mMessageMap.put(MGR_GENERAL_BNR_BACKUP_START, JSONController.WorkType.SUB_THREAD);
        mMessageMap.put(MGR_GENERAL_BNR_BACKUP_CANCEL, JSONController.WorkType.SUB_THREAD);
        mMessageMap.put(MGR_GENERAL_BNR_AUTO_BACKUP_STATUS, JSONController.WorkType.SUB_THREAD);
        mMessageMap.put(MGR_GENERAL_BNR_AUTO_BACKUP_SET_OFF, JSONController.WorkType.SUB_THREAD);
        mMessageMap.put(MGR_GENERAL_BNR_AUTO_BACKUP_SET_ON, JSONController.WorkType.SUB_THREAD);
        
        mMessageMap.put(MGR_GENERAL_BNR_BACKUP_PAUSE, JSONController.WorkType.SUB_THREAD);
        mMessageMap.put(MGR_GENERAL_BNR_BACKUP_RESUME, JSONController.WorkType.SUB_THREAD);
        
        mMessageMap.put(MGR_GENERAL_BNR_AUTO_BACKUP_READY, JSONController.WorkType.SUB_THREAD);
        mMessageMap.put(MGR_GENERAL_BNR_AUTO_BACKUP_START, JSONController.WorkType.SUB_THREAD);
        mMessageMap.put(MGR_GENERAL_BNR_AUTO_BACKUP_CANCEL_FROM_GM, JSONController.WorkType.SUB_THREAD);
        
        mMessageMap.put(MGR_GENERAL_BNR_RESTORE_GET_DEVICES_LIST_INFO, JSONController.WorkType.SUB_THREAD);
        mMessageMap.put(MGR_GENERAL_BNR_RESTORE_START, JSONController.WorkType.SUB_THREAD);
        mMessageMap.put(MGR_GENERAL_BNR_RESTORE_CANCEL, JSONController.WorkType.SUB_THREAD);
        mMessageMap.put(MGR_GENERAL_BNR_DELETE_DEVICE, JSONController.WorkType.SUB_THREAD);
        mMessageMap.put(MGR_GENERAL_BNR_DELETE_CANCEL, JSONController.WorkType.SUB_THREAD);
        
        mMessageMap.put(MGR_GENERAL_BNR_RESTORE_PAUSE, JSONController.WorkType.SUB_THREAD);
        mMessageMap.put(MGR_GENERAL_BNR_RESTORE_RESUME, JSONController.WorkType.SUB_THREAD);
        
        mMessageMap.put(MGR_GENERAL_BNR_BACKUP_PROGRESS, JSONController.WorkType.SUB_THREAD);
        mMessageMap.put(MGR_GENERAL_BNR_AUTO_BACKUP_CANCEL_FROM_GEAR, JSONController.WorkType.SUB_THREAD);
        
        mMessageMap.put(MGR_GENERAL_BNR_RESTORE_PROGRESS, JSONController.WorkType.SUB_THREAD);
        
        mMessageMap.put(MGR_GENERAL_BNR_DELETE_PROGRESS, JSONController.WorkType.SUB_THREAD);
        // Returns the inherited map after filling it in place, so the caller sees the same object
        // it already holds.
        return mMessageMap;
    }

    @Override
    public void onDataAvailable(String connectedDeviceID, String message, String fromGear, JSONObject data) {
        Log.d(TAG, "onDataAvailable() starts... msgId : " + message);
        // This id skips the payload entirely, so its data need not carry "json_array_data"; every
        // other id reads data, which must then be non-null.
        if(message.equals(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES.getMsgId())){
            Log.d(TAG, "onDataAvailable() MGR_WEARABLE_READY_FOR_RESTORE_RES");
            handleReadyForRestore(connectedDeviceID);
        } else {
            JSONArray generalData = null;
            // If the key is missing or is not an array, generalData stays null and the message is
            // only logged, with nothing forwarded.
            if(data.has("json_array_data")){
                try {
                    generalData = data.getJSONArray("json_array_data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(generalData != null) {
       
            // The array is turned back into text; for example a payload holding [{"a":1}] yields
            // the string [{"a":1}], which is what the managers receive.
            String jsondata = generalData.toString();
            Bundle bdl = new Bundle();

            // Backup-side requests: the JSON goes under the Bundle key "backup_items" in a Message
            // whose what is 8002.
            if (MGR_GENERAL_BNR_BACKUP_GET_ITEMS.equals(message)
                    || MGR_GENERAL_BNR_BACKUP_START.equals(message)
                    || MGR_GENERAL_BNR_BACKUP_CANCEL.equals(message)
                    || MGR_GENERAL_BNR_AUTO_BACKUP_STATUS.equals(message)
                    || MGR_GENERAL_BNR_AUTO_BACKUP_SET_OFF.equals(message)
                    || MGR_GENERAL_BNR_AUTO_BACKUP_SET_ON.equals(message)
                    || MGR_GENERAL_BNR_BACKUP_PAUSE.equals(message)
                    || MGR_GENERAL_BNR_BACKUP_RESUME.equals(message)) {
                com.samsung.android.hostmanager.log.Log.d(TAG,"backup msgid");
                // Because jsondata is never null here, concatenating with "" gives back the same
                // string.
                bdl.putString("backup_items", "" + jsondata);
                // The handler is used only to obtain a Message carrying what 8002; the Message is
                // passed straight to HostMGRResponse rather than sent through the handler.
                Message msg = HMSetupHandler.getInstance().obtainMessage(8002);
                msg.setData(bdl);
                SCloudBNRManagerThroughGear.getInstance().HostMGRResponse(msg);
            } else if (MGR_GENERAL_BNR_AUTO_BACKUP_READY.equals(message)
                    || MGR_GENERAL_BNR_AUTO_BACKUP_START.equals(message)
                    || MGR_GENERAL_BNR_AUTO_BACKUP_CANCEL_FROM_GM.equals(message)) {
                com.samsung.android.hostmanager.log.Log.d(TAG,"autobackup msgid");
                // Auto-backup ids skip the Bundle and Message and pass the raw JSON string to
                // dataFromGear.
                SCloudBNRManagerThroughGear.getInstance().dataFromGear(jsondata);
            } else if (MGR_GENERAL_BNR_RESTORE_GET_DEVICES_LIST_INFO
                    .equals(message)
                    || MGR_GENERAL_BNR_RESTORE_START.equals(message)
                    || MGR_GENERAL_BNR_RESTORE_CANCEL.equals(message)
                    || MGR_GENERAL_BNR_DELETE_DEVICE.equals(message)
                    || MGR_GENERAL_BNR_DELETE_CANCEL.equals(message)
                    || MGR_GENERAL_BNR_RESTORE_PAUSE.equals(message)
                    || MGR_GENERAL_BNR_RESTORE_RESUME.equals(message) ) {
                com.samsung.android.hostmanager.log.Log.d(TAG,"restore msgid");
                // Restore and delete requests use the key "restore_items" and what 8004, so the
                // manager can tell them apart from backup replies.
                bdl.putString("restore_items", "" + jsondata);
                Message msg = HMSetupHandler.getInstance().obtainMessage(8004);
                msg.setData(bdl);
                Message msg1 = HMSetupHandler.getInstance().obtainMessage(8004);
                msg1.setData(bdl);
                SCloudBNRManagerThroughGear.getInstance().HostMGRResponse(msg1);
            } else if (MGR_GENERAL_BNR_BACKUP_PROGRESS.equals(message) ){ 
                bdl.putString("backup_items", "" + jsondata);
                
                Message msg = HMSetupHandler.getInstance().obtainMessage(8002);
                msg.setData(bdl);
                SCloudBNRManagerThroughGear.getInstance().HostMGRResponse(msg);
            }else if(MGR_GENERAL_BNR_AUTO_BACKUP_CANCEL_FROM_GEAR.equals(message)){
                // Same route as the auto-backup branch: raw JSON to dataFromGear.
                SCloudBNRManagerThroughGear.getInstance().dataFromGear(jsondata);
            } else if (MGR_GENERAL_BNR_RESTORE_PROGRESS.equals(message) || MGR_GENERAL_BNR_DELETE_PROGRESS.equals(message)) {
                bdl.putString("restore_items", ""+jsondata);
                
                Message msg = HMSetupHandler.getInstance().obtainMessage(8004);
                msg.setData(bdl);
                
                Message msg1 = HMSetupHandler.getInstance().obtainMessage(8004);
                msg1.setData(bdl);
                
                SCloudBNRManagerThroughGear.getInstance().HostMGRResponse(msg1);
            } 
            }
        }
        Log.d(TAG, "onDataAvailable() end... msgId : " + message);
    }

    @Override
    public void onWearableConnected(String connectedDeviceID) {
      
    }

    /**
     * Reacts the same way whatever the device id or caller: both managers are told to stop, the
     * second with code 1 and a reason string.
     */
    @Override
    public void onWearableDisconnected(String uniqueDeviceID, int caller) {
        // Each manager is checked for null before use, so a missing one is skipped and the other
        // is still notified.
        if(SCloudBNRManagerThroughGear.getInstance()!=null) {
            SCloudBNRManagerThroughGear instance = SCloudBNRManagerThroughGear.getInstance();
            instance.handleGearDisconnectionForRestore();
        }
        
        if (SCloudBNRManager.getInstance() != null) {
            SCloudBNRManager.getInstance().stopSCloudBNRManagerOperations(
                    1, "Gear Disconnected");
        } 
    }
    
    /**
     * Runs in three stages: if an old-path backup folder exists and a backup is available, its
     * contents move into the device-type sub folder. Then last_backup_time and backup_was_done are
     * set for the device. Last, last_restore_time is set or cleared.
     */
    private void handleReadyForRestore(String uniqueDeviceID){
        IBackupRestoreManager bnrManager = null;
        
        // On DeviceNotSupportedException bnrManager stays null: the move is skipped and no stored
        // backup or restore time is read.
        try {
            bnrManager = ManagerUtils.getBackupRestoreManager(uniqueDeviceID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        
        if(bnrManager!=null)
            bnrManager.setDeviceModelNumber(StatusUtils.getDeviceType(uniqueDeviceID));
        else
            Log.e(TAG,"getBackupRestoreManager() is null");
        
        
        File backupOldFolder = new File(BackupRestoreUtils.getIntCardPathForLocalBR_OldPath(HMApplication.getAppContext()));

        long lastAutoBackupTime = -1;
        String b_time = null;
        Log.i(TAG, " backupOldFolder:"+backupOldFolder.getAbsolutePath());
        // isDirectory is already false for a path that does not exist, so the exists check adds no
        // case.
        if (backupOldFolder.isDirectory() && backupOldFolder.exists()) {

            Log.i(TAG, " backup Gear2 Folder Exist && Dir");

            if (bnrManager != null && bnrManager.isBackupAvailable()) {
                Log.i(TAG, " isBackupAvailable: TRUE ");

                // Read before the copy and recursive delete below, because the source folder is
                // removed after that and its time would be lost.
                lastAutoBackupTime = backupOldFolder.lastModified();
                Log.i(TAG, " taken the lastAutoBackupTime:: "+lastAutoBackupTime);

                File backupgear2Folder = new File(BackupRestoreUtils.getInternalPath_OldPath(HMApplication.getAppContext()));
                File renameToGear2Folder = new File(BackupRestoreUtils.getInternalPath_UpdatedPath(HMApplication.getAppContext(), bnrManager));

                // A failed rename is only logged; the steps after it still run.
                if (backupgear2Folder.renameTo(renameToGear2Folder)) {
                    Log.i(TAG, " backupgear2Folder.renameTo(renameToGear2Folder): TRUE ");
                } else {
                    Log.i(TAG, " backupgear2Folder.renameTo(renameToGear2Folder): FALSE ");
                }

                // Made first in case the sub folder lies beneath it, since File.mkdir creates only
                // the last path element and returns false when a parent is missing.
                File hmBackupNew = new File(BackupRestoreUtils.getInternalPathForDeviceTypeBackupNew(HMApplication.getAppContext()));
                if (!hmBackupNew.exists()) {
                    boolean resMkDir;

                    resMkDir = hmBackupNew.mkdir();
                    Log.d(TAG, BackupRestoreUtils.getInternalPathForDeviceTypeBackupNew(HMApplication.getAppContext()) + "BackupNew resMkDir = " + resMkDir);

                }
                File hmBackupSubFolder = new File(
                        BackupRestoreUtils.getInternalPathForDeviceTypeBackupSubFolder(HMApplication.getAppContext(), bnrManager));
                if (!hmBackupSubFolder.exists()) {
                    boolean resMkDir = hmBackupSubFolder.mkdir();
                    Log.d(TAG, BackupRestoreUtils.getInternalPathForDeviceTypeBackupSubFolder(HMApplication.getAppContext(), bnrManager) + "BackupSubFolder"
                            + "resMkDir = " + resMkDir);
                }

                // move the old backup contents into the device type sub folder
                try {
                    File src = new File(BackupRestoreUtils.getIntCardPathForLocalBR_OldPath(HMApplication.getAppContext()));
                    File dest = new File(BackupRestoreUtils.getInternalPathForDeviceTypeBackupSubFolder(HMApplication.getAppContext(), bnrManager));
                    // Copy first, then delete the source. If the copy throws, the delete is
                    // skipped and the old folder is kept; either exception is only printed.
                    BackupRestoreUtils.copyDirectory(src, dest);
                    BackupRestoreUtils.recursiveDelete(src, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // bnrManager is non-null here thanks to the isBackupAvailable guard, and the
                // backup time preference is re-read after the files move.
                bnrManager.readBackupTimePref();
            }
        }
        // getBackupTime returns "" rather than null when nothing is stored, so b_time stays null
        // only when bnrManager is null.
        if(bnrManager!=null)
            b_time = getBackupTime(bnrManager);
        // Order of precedence: the old folder's time, then the stored b_time, then the sub
        // folder's time. For example, lastAutoBackupTime 5000 writes last_backup_time "5000" and
        // backup_was_done "true".
        if (lastAutoBackupTime != -1) {
            // There is an LastBackupTime available
           
            Log.i(TAG, " There is LastBackupTime available ");
            // File.lastModified returns 0 when the time cannot be read, so 0 writes no time but
            // still marks the backup as done.
            if (lastAutoBackupTime > 0) {
                
                  PrefUtils.updatePreference(HMApplication.getAppContext(),
                          uniqueDeviceID, "last_backup_time",
                          lastAutoBackupTime + "");
               
            }

            PrefUtils.updatePreference(HMApplication.getAppContext(),
                    uniqueDeviceID, "backup_was_done", "true");

        } else {

            // An empty string, the default from getBackupTime, falls through to the folder check
            // below.
            if ((b_time != null) && b_time.length() > 0) {
               Log.d(TAG,"entered b_time != null & b_time.length() > 0");
               
                  PrefUtils.updatePreference(HMApplication.getAppContext(),
                          uniqueDeviceID, "last_backup_time",
                          b_time);
                 
                PrefUtils.updatePreference(HMApplication.getAppContext(),
                        uniqueDeviceID, "backup_was_done", "true");

            } else {
               Log.d(TAG,"else part of b_time != null & b_time.length() > 0");
                final Context encryptedContext = FileEncryptionUtils
                        .getEncryptionContext(HMApplication.getAppContext());

                // Clears the time in the shared "bnr_hm_shared_preference" file, not the
                // per-device PrefUtils entry; apply writes it in the background.
                SharedPreferences.Editor backupEditor = encryptedContext
                        .getSharedPreferences("bnr_hm_shared_preference",
                                Context.MODE_PRIVATE).edit();
                backupEditor.remove("last_backup_time");
                backupEditor.apply();
                
                
                
                File dest = new File(
                        BackupRestoreUtils.getInternalPathForDeviceTypeBackupSubFolder(HMApplication.getAppContext(), bnrManager));
                // With no sub folder, no backup time is written and backup_was_done becomes
                // "false".
                if (!dest.exists()) {
                  Log.d(TAG,"Destination dosent exists");
                    PrefUtils.updatePreference(HMApplication.getAppContext(),
                            uniqueDeviceID, "backup_was_done",
                            "false");
                }else{
                    long lastModified = dest.lastModified();
                    Log.d(TAG,"last modified date for the backup folder is :: "+lastModified);
                    
                    // As above, a 0 time means it could not be read, so only backup_was_done is
                    // set.
                    if (lastModified > 0) {
                     
                          PrefUtils.updatePreference(
                                  HMApplication.getAppContext(),
                                  uniqueDeviceID, "last_backup_time",
                                  lastModified + "");
                       
                    }
                    PrefUtils.updatePreference(HMApplication.getAppContext(),
                            uniqueDeviceID, "backup_was_done",
                            "true");
                }
            }
        }
       
        
        // Restore Time
        String r_time = null;
        if(bnrManager!=null)
            r_time = getRestoreTime(bnrManager);
      
        // A stored restore time is copied to the per-device preference; an empty or null one
        // removes last_restore_time from the shared file instead.
        if(r_time!=null && r_time.length() > 0){
            PrefUtils.updatePreference(HMApplication.getAppContext(),
                    uniqueDeviceID,
                    "last_restore_time", r_time);
        } else {
            final Context encryptedContext = FileEncryptionUtils
                    .getEncryptionContext(HMApplication.getAppContext());

            SharedPreferences.Editor backupEditor = encryptedContext
                    .getSharedPreferences("bnr_hm_shared_preference",
                            Context.MODE_PRIVATE).edit();
            backupEditor.remove("last_restore_time");
            backupEditor.apply();
        }
    }
    
    /**
     * Builds the key from the device type: if getConnectedDeviceType returns T, the key is
     * "T_backup_time" in the "bnr_backuprestorebackup_time" file. Returns "" when the key is
     * absent.
     */
    private String getBackupTime(IBackupRestoreManager bnrManager){
        
        String key = ""+bnrManager.getConnectedDeviceType()+"_backup_time";
        final Context encryptedContext = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext());
        String value = encryptedContext.getSharedPreferences("bnr_backuprestorebackup_time",
                Context.MODE_PRIVATE).getString(key, "");
        Log.d(TAG,"getBackupTime="+key + " value="+value);
        return value;
    } 
    
    /**
     * Same lookup as getBackupTime, but with the "_restore_time" suffix and the
     * "backuprestoreRestore_time" file; returns "" when the key is absent.
     */
    private String getRestoreTime(IBackupRestoreManager bnrManager){
        String key = ""+bnrManager.getConnectedDeviceType()+"_restore_time";
        final Context encryptedContext = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext());
        String value = encryptedContext.getSharedPreferences("backuprestoreRestore_time",
                Context.MODE_PRIVATE).getString(key, "");
        
        Log.d(TAG,"getRestoreTime="+key + " value="+value); 
        return value;
    }
}
