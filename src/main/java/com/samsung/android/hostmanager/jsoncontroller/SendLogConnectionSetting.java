/*
 * Relays a wearable log-dump request from a broadcast to the connected watch and takes the
 * resulting file back onto the phone, and also forwards a TPK install request. mSendLogsReceiver
 * sets isIssueTrackerIntentReceived and sends MSG_SEND_LOG. The watch's MGR_SEND_LOG_RES reply
 * reaches onDataAvailable, which records the sender in mDeviceId. fileTransferListener then
 * accepts only requests made while that flag is set, stores the matching transaction id, and
 * broadcasts a wearablelogresult intent when that transaction completes or fails, clearing both
 * pieces of state. registerReceiver and registerTpkInstallReceiver must run before onDestroy,
 * which unregisters both receivers.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connection.HMSAPSASocket;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.service.SAPHolder;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SendLogConnectionSetting extends JSONReceiver2 {

    private static final String TAG = SendLogConnectionSetting.class.getSimpleName();
    /**
     * Held as the base type and cast back in getInstance; created lazily on first call.
     */
    private static JSONReceiver2 instance = null;

    private static final String RES_FILE_NAME_FOR_SAVE = "dump.gz";
    private static final String RES_FILE_NAME = "log_dump";
    private static final String RES_FILE_EXT = ".zip";
    /**
     * Evaluated once at class load from the external storage root and ends with a separator, so a
     * file name can be appended directly in initStart.
     */
    private static final String TEMP_DIR_FOLDER = Environment
            .getExternalStorageDirectory().getAbsolutePath() + File.separator
            + "log" + File.separator;
    public final static String WEARABLE_LOG_REQUEST = "com.samsung.android.issuetracker.wearablelogrequest";
    private static final String PERMISSION_STRING = "samsung.permission.wearablelogrequest";
    public static final String TPK_INSTALL_ACTION_STRING = "com.samsung.android.issuetracker.tpkinstall";

    /**
     * Shared by both static receivers and the transfer listener: set when a log request arrives
     * while a watch is connected, and cleared after a matching transfer completes or fails.
     */
    private static boolean isIssueTrackerIntentReceived = false;
    /**
     * Static and overwritten by registerReceiver, registerTpkInstallReceiver and each
     * MGR_SEND_LOG_RES reply; initStart uses it to look up the socket that receives the file.
     */
    private static String mDeviceId = null;

    private SendLogConnectionSetting() {
        super();

    }

    public static SendLogConnectionSetting getInstance() {
        if (instance == null) {
            instance = new SendLogConnectionSetting();
        }
        return (SendLogConnectionSetting)instance;
    }

    /**
     * Exposes the listener so the socket layer can report file requests and transfer progress for
     * the log dump.
     */
    public HMSAPSASocket.FileTransfer getFileTransferListener() {
        return this.fileTransferListener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

     /**
     * This function is to add message map
     *
     *
     * @return ConcurrentHashMap
     */
    @Override
    public ConcurrentHashMap<String, JSONController.WorkType> initMessageMap() {
        // Registers only MGR_SEND_LOG_RES, so onDataAvailable is dispatched for that single
        // message id with the CURRENT_THREAD work type.
        JSONController.WorkType type = JSONController.WorkType.CURRENT_THREAD;
        mMessageMap.put(JSONUtil.HMMessage.MGR_SEND_LOG_RES.getMsgId(), type);
        return mMessageMap;
    }


    /**
     * Handles the log dump response and remembers the sending device.
     *
     * @param deviceId
     * @param msgId
     * @param msgFrom
     * @param data
     */
    @Override
    public void onDataAvailable(String deviceId, String msgId, String msgFrom, JSONObject data) {
        Log.d(TAG, "onDataAvailable() starts ... msgId : " + msgId);

        if(msgId.equals(JSONUtil.HMMessage.MGR_SEND_LOG_RES.getMsgId())){
            // The filename value is only logged; the file actually accepted is decided later by
            // isValidName in initStart.
            String result = (String)JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_SEND_LOG_RES, data, "filename");
            Log.d(TAG , "MGR_SEND_LOG_RES onDataAvailable() result= " + result);
            // Remembering the replying device lets initStart pick the socket of the watch that
            // answered rather than the one captured at registration.
            mDeviceId = deviceId;
        }
        Log.d(TAG, "onDataAvailable() end ... msgId : " + msgId);
    }

    @Override
    public void onWearableConnected(String deviceId) {

    }

    @Override
    public void onWearableDisconnected(String deviceId, int connectType) {

    }

    /**
     * Accepts names of the form log_dump<suffix>.zip where the suffix has at least two characters:
     * "log_dump_1.zip" gives 14 - 8 - 4 = 2 and passes, while "log_dump1.zip" gives 1 and fails.
     */
    private boolean isValidName(String Filename){
        boolean isValid = false;
        if( Filename != null && !Filename.isEmpty() && Filename.startsWith(RES_FILE_NAME) &&
                Filename.endsWith(RES_FILE_EXT) &&
                (Filename.length()- RES_FILE_NAME.length() - RES_FILE_EXT.length())> 1 ){
            isValid = true;
        }
        Log.d(TAG, "isValid "+isValid);
        return isValid;
    }

    /**
     * Holds the transaction accepted in initStart; -1 means none, so callbacks for other
     * transactions are ignored.
     */
    private int mTransactionId = -1;

    private HMSAPSASocket.FileTransfer fileTransferListener = new HMSAPSASocket.FileTransfer() {
        @Override
        public void onTransferComplete(String serverConnId, int transactionId, String filePath,
                                       int errorCode) {
            // Both checks are needed: the id ties the callback to the accepted transfer, and the
            // flag ties it to an outstanding request.
            if (mTransactionId == transactionId && isIssueTrackerIntentReceived) {
                Log.d(TAG, "onTransferComplete " +
                        mTransactionId + " " +transactionId+" "+filePath+" "+errorCode);
                Intent intent = new Intent("com.samsung.android.samsunggear.wearablelogresult");
                intent.putExtra("result", "success");
                intent.putExtra("filepath", filePath);
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
                // After sending the result, reset the transaction id to -1
                mTransactionId = -1;
                Log.d(TAG, " Making isIssueTrackerIntentReceived = false ");
                isIssueTrackerIntentReceived = false;
            }
        }

        @Override
        public void onFileRequested(int transactionId, String filePath) {
            // Without a pending request from mSendLogsReceiver, the file request is only logged
            // and no receive is started.
            if (isIssueTrackerIntentReceived) {
                Log.d(TAG, " Request received from IssueTracker to process GearLOG ");
                initStart(transactionId, filePath);
            } else {
                Log.d(TAG, " Request NOT received from IssueTracker to process GearLOG ");
            }
        }

        @Override
        public void onFileTransferFailed(int transactionId, String reason) {
            // Unlike completion, failure is matched on the transaction id alone, then reported
            // with the reason and the state cleared.
            if(mTransactionId == transactionId) {
                Log.d(TAG,"File Transfer Failed - Reason: " + reason+" "+transactionId);
                Intent intent = new Intent("com.samsung.android.samsunggear.wearablelogresult");
                intent.putExtra("result", "fail");
                intent.putExtra("reason", reason);
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
                mTransactionId = -1;
                isIssueTrackerIntentReceived = false;
            }
        }

        @Override
        public void onProgressChanged(int transactionId, int progress) {
            if (mTransactionId == transactionId) {
                Log.d(TAG, "onProgressChanged ::progress received : " + progress +
                " for transaction : " + transactionId + "mTransactionId : " + mTransactionId);
            }
        }
        private void initStart(int transactionId, String filePath) {
            Log.d(TAG, "onFileRequested filePath  " + filePath);
            // Every accepted dump is saved under this fixed name in TEMP_DIR_FOLDER.
            String fileName = "gear_dump.zip";
            String localPath = TEMP_DIR_FOLDER;

            // Keeps only the last path segment; with no "/" lastIndexOf returns -1, so the whole
            // string is kept.
            filePath = filePath.substring(filePath.lastIndexOf("/") + 1);
            if (isValidName( filePath)) {
                File directory = new File(localPath);
                    // mkdirs also creates any missing parent folders; its result is only logged.
                    if(!directory.exists()){
                            // create folder since it does not exist
                            boolean op = directory.mkdirs();
                            Log.d(TAG, "Create temp folder " +
                                    directory.getPath() + " Created = " + op);
                    }

                localPath = localPath + fileName;
                Log.d(TAG,"onFileRequested Save as " +localPath);
                // Uses mDeviceId, so the transfer depends on a device id having been stored
                // earlier by registration, a reply or the receiver fallback.
                HMSAPSASocket mSocket = SAPHolder.getSocketByDeviceId(mDeviceId);
                if(mSocket != null){
                    // Set before receiveFile so that callbacks fired during the transfer already
                    // match this transaction.
                    mTransactionId = transactionId;
                    try{
                        Log.d(TAG, "receive Request");
                        mSocket.receiveFile(null, localPath,transactionId);
                    }catch(IllegalArgumentException e){
                        Log.d(TAG, "IllegalArgumentException - happens when Gear is disconnected");
                    }
                }
            } else {
                Log.d(TAG, "is not logfile");
            }
        }
    };

    /**
     * Any exception from CommonUtils.isGearConnected is logged and treated as not connected.
     */
    public static boolean isGearConnected(){
        boolean GEARConnected = false;
        try {
            GEARConnected =  CommonUtils.isGearConnected();
        }catch(Exception e){
            Log.e(TAG, "Exception while isGearConnected");
            e.printStackTrace();
        }
        return GEARConnected;
    }

    public static final BroadcastReceiver mSendLogsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG," mSendLogsReceiver onReceive method called ");
            // The action is compared case-insensitively even though the filter registers only this
            // one action.
            if (action.equalsIgnoreCase(WEARABLE_LOG_REQUEST)) {
                if (isGearConnected()) {
                    isIssueTrackerIntentReceived = true;
                    Log.d(TAG, " onReceive com.samsung.android.issuetracker.wearablelogrequest");
                    // Falls back to the currently connected device of type "Gear" when no id has
                    // been stored yet.
                    if(mDeviceId == null) {
                        mDeviceId = WearableDeviceFactory.getInstance()
                                .getConnectedDeviceIdByType("Gear");
                    }

                    JSONObject message = JSONUtil.toJSON(JSONUtil.HMMessage.MSG_SEND_LOG, mDeviceId);
                    // The request goes out through sendNotSecureMessage; the watch's reply and
                    // file request then drive onDataAvailable and fileTransferListener.
                    JSONSender.getInstance().sendNotSecureMessage(message.toString());
                } else{
                    Log.d(TAG, " GEAR not Connected - IssueTracker request cannot be processed. ");
                    // With no watch connected, the requester receives a fail result at once and
                    // the flag stays unset.
                    Intent intent1 = new Intent("com.samsung.android.samsunggear.wearablelogresult");
                    intent1.putExtra("result", "fail");
                    intent1.putExtra("reason", "GEAR not Connected");
                    BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent1);
                }
            }
        } // End of onReceive
    }; // end of BroadcastReceiver

    public static final BroadcastReceiver mTpkInstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG," onReceive com.samsung.android.issuetracker.tpkinstall");
            String action = intent.getAction();
            Bundle extras = intent.getExtras();
            Log.d(TAG,"action : " +action);
            if(action.equalsIgnoreCase(TPK_INSTALL_ACTION_STRING)) {
                if(isGearConnected()) {
                    Log.d(TAG,TPK_INSTALL_ACTION_STRING);
                    if(mDeviceId == null) {
                        mDeviceId = WearableDeviceFactory.getInstance()
                                .getConnectedDeviceIdByType("Gear");
                    }

                    String tpkPath = extras.getString("path");
                    String singleTaskId = extras.getString("id");
                    Log.d(TAG,"tpkPath : " +tpkPath);
                    // The task id is stored under SINGLE_ID in the "TPK_INSTALL_ACTION"
                    // preferences of the encryption context; apply writes asynchronously, before
                    // the install call below.
                    SharedPreferences sharedPref =FileEncryptionUtils.
                            getEncryptionContext(HMApplication.getAppContext()).
                            getSharedPreferences("TPK_INSTALL_ACTION", 0);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("SINGLE_ID", singleTaskId);
                    editor.apply();


                    try {
                        // A RemoteException from the install call is only logged, and no result
                        // intent is sent for it.
                        IUHostManager.getInstance().installTizenApp(tpkPath, 4);
                    } catch (RemoteException e) {
                        Log.d(TAG,"exception : " +e.getMessage());
                        e.printStackTrace();
                    }

                }else{
                    Log.d(TAG, " GEAR not Connected - IssueTracker request cannot be processed. ");
                    // Replies on the tpkinstall result action with the same fail extras used for
                    // log requests.
                    Intent intent1 = new Intent("com.samsung.android.samsunggear.result.tpkinstall");
                    intent1.putExtra("result", "fail");
                    intent1.putExtra("reason", "GEAR not Connected");
                    BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent1);
                }
            }
        }
    };

    public void registerReceiver(String deviceId){
        Log.d(TAG, " registerReceiver com.samsung.android.issuetracker.wearablelogrequest " +
                " deviceID = " + deviceId);
        mDeviceId = deviceId;
        IntentFilter SendLogFilter = new IntentFilter(WEARABLE_LOG_REQUEST);
        // Passing PERMISSION_STRING as broadcaster permission limits delivery to senders that hold
        // that permission.
        HMApplication.getAppContext().registerReceiver(mSendLogsReceiver, SendLogFilter, PERMISSION_STRING, null);
    }

    public void registerTpkInstallReceiver(String deviceId) {
        Log.d(TAG, " registerTpkInstallReceiver com.samsung.android.issuetracker.tpkinstall " +
                "deviceId = " + deviceId);
        mDeviceId = deviceId;
        IntentFilter tpkFilter = new IntentFilter(TPK_INSTALL_ACTION_STRING);
        HMApplication.getAppContext().registerReceiver(mTpkInstallReceiver, tpkFilter,
                PERMISSION_STRING, null);
    }


    @Override
    public void onDestroy() {
        Log.d(TAG, " TTEST onDestroy ");
        // Both receivers are unregistered here, so this relies on both register methods having
        // been called first.
        HMApplication.getAppContext().unregisterReceiver(mSendLogsReceiver);
        HMApplication.getAppContext().unregisterReceiver(mTpkInstallReceiver);
    }

}
