/*
 * Handles the IME messages exchanged with a connected wearable and moves keyboard data between the
 * phone and the device. onDataAvailable routes each message by id. An IME list message writes the
 * list, image, setting and result files into the device data folder and replies with success or
 * failure. A set request switches the idle IME and posts a handler message. A swift files request
 * starts or wakes a words-transfer service, and that service's copy-done broadcast is caught by
 * the receiver registered in onCreate, which copies dynamic.lm and learned.json from a content
 * provider into per-device-type storage and then asks the device to fetch dynamic.lm.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.jsoncontroller.JSONController.WorkType;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil.HMMessage;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.service.ServiceHelper;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Singleton that handles the four IME message ids registered in initMessageMap; onDataAvailable
 * chooses what each one does.
 */
public class IMEJSONReceiver extends JSONReceiver2 {
    private static final String TAG = IMEJSONReceiver.class.getSimpleName();
    /**
     * Declared as the base type, which is why getInstance casts it back.
     */
    private static JSONReceiver2 instance = null;
    private final String ACTION_EVT_WORDS_TRANSFER_REQUEST = "com.samsung.android.hostmanager.action.EVT_WORDS_TRANSFER_REQUEST";
    private final String ACTION_WORDS_COPY_DONE = "com.samsung.android.hostmanager.action.WORDS_COPY_DONE";

    /**
     * Authority of the content provider that dynamic.lm and learned.json are read from, under its
     * /swift/ path.
     */
    private static final String AUTHORITY_WORDSPROVIDER = "com.samsung.android.app.wordstransfer";

    private IMEJSONReceiver() {
    }

    /**
     * Creates the single instance on the first call; every later call returns that same object.
     */
    public static IMEJSONReceiver getInstance() {
        if (instance == null) {
            instance = new IMEJSONReceiver();
        }
        return (IMEJSONReceiver) instance;
    }

    @Override
    public void onCreate() {
        // Registers mReceiver for the copy-done action only; the words-transfer request action is
        // sent from this class, never received by it.
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_WORDS_COPY_DONE);
        // Uses the application context, and onDestroy unregisters from that same context, so
        // onCreate has to run before onDestroy or the unregister throws IllegalArgumentException.
        HMApplication.getAppContext().registerReceiver(mReceiver, filter);
    }

    @Override
    public ConcurrentHashMap<String, WorkType> initMessageMap() {
        mMessageMap.put(HMMessage.MGR_IME_LIST_REQ.getMsgId(), WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_IME_SWIFT_FILES_REQ.getMsgId(), WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_IME_JSON_FILE_RES.getMsgId(), WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_IME_SET_REQ.getMsgId(), WorkType.CURRENT_THREAD);
        return mMessageMap;
    }

    @Override
    public void onDataAvailable(String deviceID, String msgid, String from, JSONObject json) {
        Log.d(TAG, "onDataAvailable() starts... msgId : " + msgid);
        if (msgid.equals(HMMessage.MGR_IME_LIST_REQ.getMsgId())) {
            HandleIMEList(json, deviceID);
        } else if (msgid.equals(HMMessage.MGR_IME_SWIFT_FILES_REQ.getMsgId())) {
            sendWordsRequestIntent();
        } else if (msgid.equals(HMMessage.MGR_IME_JSON_FILE_RES.getMsgId())) {
            sendSwiftFilesRes(deviceID, "success", 0);
        } else {
            if (msgid.equals(HMMessage.MGR_IME_SET_REQ.getMsgId())) {
                // Parser, SAX, I/O and transformer errors from the set path are printed and
                // dropped, and the device gets no reply in either case.
                try {
                    HandleIMESetRequest(json, deviceID);
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (SAXException e2) {
                    e2.printStackTrace();
                } catch (IOException e3) {
                    e3.printStackTrace();
                } catch (TransformerFactoryConfigurationError e4) {
                    e4.printStackTrace();
                } catch (TransformerException e5) {
                    e5.printStackTrace();
                }
            }
        }
        Log.d(TAG, "onDataAvailable() end... msgId : " + msgid);
    }

    @Override
    public void onWearableConnected(String deviceID) {
    }

    @Override
    public void onWearableDisconnected(String deviceID, int transportType) {
    }

    @Override
    public void onDestroy() {
        HMApplication.getAppContext().unregisterReceiver(mReceiver);
    }

    /**
     * Receives the copy-done broadcast that follows a words-transfer request. Every failure before
     * the file request is reported to the device as MGR_IME_SWIFT_FILES_RES "failure" with reason
     * 1.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "action = " + intent.getAction());
            String action = intent.getAction();
            if (action == null) {
                Log.d(TAG, "onReceive() Invalid action.");
            } else {
                Log.d(TAG,"G1G2switch:: HMSAPProviderService receive action = "+action);
                if (action.equals(ACTION_WORDS_COPY_DONE)) {
                    // Both extras default to true, so a broadcast that carries neither flag is
                    // handled as if both files exist.
                    boolean isSIPLmFileExsts = intent.getBooleanExtra("isSIPLmFileExsts", true);
                    boolean isSIPJsonFileExists = intent.getBooleanExtra("isSIPJsonFileExists", true);
                    Log.i(TAG, "WordsTransfer::onReceive() " + ACTION_WORDS_COPY_DONE
                            + ". , isSIPLmFileExsts=" + isSIPLmFileExsts
                            + ", isSIPJsonFileExists=" + isSIPJsonFileExists);

                    if (isSIPLmFileExsts && isSIPJsonFileExists) {
                        // The target device is not taken from the broadcast but is looked up as
                        // the connected device of type "Gear".
                        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                        String deviceType = StatusUtils.getDeviceType(deviceId);
                        // The path is built as filesDir + "/" + deviceType + "/app_SwiftKey". For
                        // a deviceType "X" that is <filesDir>/X/app_SwiftKey. mkdir creates only
                        // the last level, so the deviceType folder must already exist. A failed
                        // creation is only logged, and the copy that follows then fails when it
                        // opens the destination.
                        String swiftHMStoragePath = FileEncryptionUtils.getEncryptionContext(context).getFilesDir().getAbsolutePath()+ "/"+deviceType+"/app_SwiftKey";
                        ContentResolver cr = context.getContentResolver();
                        File swiftFileDir = new File(swiftHMStoragePath);
                        if (!swiftFileDir.exists()) {
                            boolean isCreated = swiftFileDir.mkdir();
                            Log.d(TAG, "WordsTransfer::onReceive() " + swiftFileDir.getAbsolutePath() +" directory creation "+(isCreated ? "Success":"Failed"));
                        }

                        Uri lmUri = Uri.parse("content://" + AUTHORITY_WORDSPROVIDER + "/swift/dynamic.lm");
                        ParcelFileDescriptor lmPdf = null;
                        try {
                            lmPdf = cr.openFileDescriptor(lmUri, "r");
                        } catch (FileNotFoundException e2) {
                            e2.printStackTrace();
                        }
                        // A missing provider dynamic.lm, or a failed copy of it, is reported to the
                        // device as a failure and the flow stops there.
                        if (lmPdf != null) {
                            FileDescriptor lmFileDesc = lmPdf.getFileDescriptor();
                            // The descriptor is closed whether or not the copy succeeded, and only
                            // then is the result checked.
                            boolean lmCopied = copyFile(lmFileDesc, swiftHMStoragePath+"/dynamic.lm");
                            try {
                                lmPdf.close();
                            } catch (IOException e3) {
                                e3.printStackTrace();
                            }
                            if (!lmCopied) {
                                sendSwiftFilesRes(deviceId, "failure", 1);
                                return;
                            }
                            Log.i(TAG, "WordsTransfer::onReceive() dynamic.lm copy done To HM. "
                                    + swiftHMStoragePath+"/dynamic.lm"
                                    + " ========================");
                        } else {
                            Log.e(TAG, "WordsTransfer::onReceive() lmPdf is Null =====================");
                            sendSwiftFilesRes(deviceId, "failure", 1);
                            return;
                        }
                        // Repeats the directory check before learned.json is copied.
                        if (!swiftFileDir.exists()) {
                            boolean isCreated = swiftFileDir.mkdir();
                            Log.d(TAG, "WordsTransfer::onReceive() " + swiftFileDir.getAbsolutePath() +" directory creation "+(isCreated ? "Success":"Failed"));
                        }

                        Uri jsonUri = Uri.parse("content://" + AUTHORITY_WORDSPROVIDER + "/swift/learned.json");
                        ParcelFileDescriptor jsonPdf = null;
                        try {
                            jsonPdf = cr.openFileDescriptor(jsonUri, "r");
                        } catch (FileNotFoundException e4) {
                            e4.printStackTrace();
                        }
                        if (jsonPdf != null) {
                            FileDescriptor jsonFileDesc = jsonPdf.getFileDescriptor();
                            // Unlike dynamic.lm, the copy result is not checked. A missing or
                            // failed learned.json is only logged, and the flow still goes on to
                            // the file request.
                            copyFile(jsonFileDesc, swiftHMStoragePath+"/learned.json");
                            try {
                                jsonPdf.close();
                            } catch (IOException e5) {
                                e5.printStackTrace();
                            }
                            Log.i(TAG, "WordsTransfer::onReceive() " + "learned.json copy done in "
                                    + swiftHMStoragePath+"/learned.json"
                                    + " ========================");
                        } else {
                            Log.e(TAG, "WordsTransfer::onReceive() jsonPdf is Null  ========================");
                        }
                        // Only the dynamic.lm path is passed on, so the request names
                        // "dynamic.lm". The device id is looked up again rather than reusing
                        // deviceId.
                        sendIMEFileReqMessage(swiftHMStoragePath+"/dynamic.lm", WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear"));
                    } else {
                        // If either flag is false, the failure is reported without opening
                        // anything from the provider.
                        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                        sendSwiftFilesRes(deviceId, "failure", 1);
                    }
                } else {
                    Log.d(TAG, "onReceive() Unknown action: " + action);
                }
            }
        }
    };

    /**
     * Does nothing when json is null, and then no reply is sent. Otherwise it writes imelist.xml,
     * the images and optional setting files, and the result files, then replies with
     * MGR_IME_LIST_RES "success" or "failure", always with reason 0. The reply depends only on
     * imelist.xml and every listed image existing afterwards.
     */
    public void HandleIMEList(JSONObject json, String deviceID) {

        Log.d(TAG, "HandleIMEList data.length= " + (json != null ? json.length() : "Null"));
        SetupManager setupmgr;
        String IMEList = null;
        if (json != null) {

            IMEList = (String) JSONUtil.fromJSON(json, "imelist");
            Log.d(TAG, "HandleIMEList() IMElist = " + IMEList);

            String[] setting_name, setting_data, image_name, image_data, result_name, result_data ;

            // The keys are read exactly as spelled here, including "settinganmearray", so they
            // must match the sender's keys.
            setting_name = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(json, "settinganmearray"));
            setting_data = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(json, "settingdataarray"));
            image_name = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(json, "imagenamearray"));
            image_data = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(json, "imagedataarray"));
            result_name = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(json, "resultnamearray"));
            result_data = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(json, "resultdataarray"));

            // The logging loops index each data array by its name array's length, so each data
            // array must be at least as long as its name array.
            if(setting_name != null && setting_data != null){
                for (int i = 0; i < setting_name.length; i++)
                    Log.d(TAG, "HandleIMEList() setting_name[" + i + "] = " + setting_name[i] + " :: setting_data = " + setting_data[i]);
            }

            if(image_name != null && image_data != null){
                for (int i = 0; i < image_name.length; i++)
                    Log.d(TAG, "HandleIMEList() image_name[" + i + "] = " + image_name[i] + " :: image_data.length() = " + (image_data[i] != null ? image_data[i].length() : "Null"));
            }

            if(result_name != null && result_data != null){
                for (int i = 0; i < result_name.length; i++)
                    Log.d(TAG, "HandleIMEList() result_name[" + i + "] = " + result_name[i] + " :: result_data = " + result_data[i]);
            }
            // imelist.xml is written before any image or setting file, and the success check below
            // depends on it.
            setupmgr = ManagerUtils.getSetupMgr(deviceID);
            setupmgr.writeFileToDeviceDataFolder("imelist.xml", IMEList);

            // Images and settings are written only when both name arrays are present and of equal
            // length. Otherwise none are written, and any listed image that is not already on disk
            // makes the reply "failure".
            if (setting_name != null && image_name != null && setting_name.length == image_name.length) {

                Log.d(TAG, "setting_name.length = " + setting_name.length);

                int setting_name_count = setting_name.length;
                for (int i = 0; i < setting_name_count; i++) {
                    // A name rejected by isRelativeChildName skips both the image and the setting
                    // for that index.
                    if (!isRelativeChildName(image_name[i])) {
                        Log.e(TAG, "IME : invalid image file name " + image_name[i]);
                        continue;
                    }
                    // The literal string "null", not a JSON null, marks an entry that has no
                    // setting file, so only its image is written.
                    if (setting_name[i].equals("null")) {
                        Log.d(TAG, "IME : no setting file");
                        // image_data[i] is decoded with Base64.DEFAULT, and Base64.decode throws
                        // IllegalArgumentException on bad input. The image is stored as bytes,
                        // while setting and result data are stored as strings.
                        byte[] imageBuf = Base64.decode(image_data[i], Base64.DEFAULT);
                        setupmgr.writeFileToDeviceDataFolder(image_name[i], imageBuf);
                    } else {
                        Log.d(TAG, "IME : have setting file");
                        byte[] imageBuf = Base64.decode(image_data[i], Base64.DEFAULT);
                        // A setting file is written only when its data is present and its name
                        // passes the same relative-name check as the images.
                        if(setting_data != null && setting_data[i] != null){
                            if (isRelativeChildName(setting_name[i])) {
                                setupmgr.writeFileToDeviceDataFolder(setting_name[i], setting_data[i]);
                            } else {
                                Log.e(TAG, "IME : invalid setting file name " + setting_name[i]);
                            }
                        }
                        setupmgr.writeFileToDeviceDataFolder(image_name[i], imageBuf);
                    }
                }
            }

            if(result_name != null && result_data != null){
                Log.d(TAG, "result_name.length = " + result_name.length + ", result_data.length = " + result_data.length);
                // Result files are written only when both arrays are non-empty and equal in
                // length. Entries with a null name are skipped.
                if(result_name.length > 0 && result_data.length > 0 && result_name.length == result_data.length) {
                    int result_name_count = result_name.length;

                    for (int i = 0; i < result_name_count; i++) {
                        if (result_name[i] != null) {
                            Log.d(TAG, "result_name[" + i + "] = " + result_name[i]);
                            if (isRelativeChildName(result_name[i])) {
                                setupmgr.writeFileToDeviceDataFolder(result_name[i], result_data[i]);
                            } else {
                                Log.e(TAG, "IME : invalid result file name " + result_name[i]);
                            }
                        }
                    }
                }
            }else{
                Log.d(TAG, "result_name is NULL");
            }

            // Check IMElist & image File is exist
            boolean isIMEExists = setupmgr.isFileExists("imelist.xml");

            // imageFilechecker starts true, so when image_name is null the count is 0 and success
            // depends only on imelist.xml existing.
            boolean isImageExists, imageFilechecker = true;
            int image_name_count = 0 ;

            if(image_name != null)
            {
                image_name_count = image_name.length;
            }

            // Stops at the first image that is missing. For example, an image skipped above for a
            // bad name fails this check unless a file of that name already exists.
            for (int i = 0; i < image_name_count; i++) {
                isImageExists = setupmgr.isFileExists(image_name[i]);
                if (!isImageExists) {
                    imageFilechecker = false;
                    break;
                }
            }
            Log.d(TAG, "isIMEExists-" + isIMEExists + ", imageFilechecker-" + imageFilechecker);

            // Success requires both imelist.xml and every listed image to exist.
            if ((isIMEExists && imageFilechecker) || (isIMEExists && imageFilechecker)) {
                Log.d(TAG, "IME data received successfully");
                Log.d(TAG, "COPYING setting files to SD card..");

                JSONObject sendJson = JSONUtil.toJSON(HMMessage.MGR_IME_LIST_RES, deviceID,
                        "success", 0);
                JSONSender.getInstance().sendNotSecureMessage(sendJson.toString());
            } else {
                Log.d(TAG, "fail to receive IME data");
                JSONObject sendJson = JSONUtil.toJSON(HMMessage.MGR_IME_LIST_RES, deviceID,
                        "failure", 0);
                JSONSender.getInstance().sendNotSecureMessage(sendJson.toString());
            }
            Log.i(TAG, "requestIMEListXML...END");

        }
    }

    /**
     * Sends the words-transfer request. If the service is running, the intent is broadcast;
     * otherwise the same action-only intent is used to start the service.
     */
    void sendWordsRequestIntent() {
        Log.d(TAG, "WordsTransfer::sendWordsRequestIntent()");

            Intent intent = new Intent();
            intent.setAction(ACTION_EVT_WORDS_TRANSFER_REQUEST);
            // Whether the service is running is decided by its class name.
            boolean isRunning = CommonUtils.isServiceRunning(HMApplication.getAppContext(),
                    "com.samsung.android.app.wordstransfer.WordsTransferService");
            Log.d(TAG, "WordsTransfer::sendWordsRequestIntent() isRunning = " + isRunning);

            if (isRunning) {
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
            } else {
                ServiceHelper.startService(HMApplication.getAppContext(), intent);
            }

    }

    /**
     * Asks the device to fetch one IME file. Only the file name goes out, never the local path.
     */
    public void sendIMEFileReqMessage(String filePath, String deviceID) {
        Log.d(TAG, "WordsTransfer::sendIMEFileReqMessage(" + filePath +","+deviceID+ ")");

        // A null path or a missing file is logged and returns without sending anything, so in that
        // case the device gets no reply from here.
        if (filePath == null) {
            Log.e(TAG, "WordsTransfer::sendIMEFileReqMessage() filePath is Null !!");
            return;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            Log.e(TAG, "WordsTransfer::sendIMEFileReqMessage() " + filePath + " file not exits !!");
            return;
        }

        // The name is chosen by substring. Any path containing "dynamic.lm" sends "dynamic.lm" and
        // every other path sends "learned.json". For example, ".../app_SwiftKey/learned.json"
        // sends "learned.json".
        JSONObject json = JSONUtil.toJSON((HMMessage.MGR_IME_LM_FILE_REQ), deviceID, (filePath.contains("dynamic.lm") ? "dynamic.lm" : "learned.json"));
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * Callers in this class pair "success" with reason 0 and "failure" with reason 1.
     */
    public void sendSwiftFilesRes(String deviceid, String result, int reason) {
        JSONObject json = JSONUtil.toJSON(HMMessage.MGR_IME_SWIFT_FILES_RES, deviceid, result, reason);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    private void HandleIMESetRequest(JSONObject json, String deviceID)
            throws ParserConfigurationException, SAXException, IOException,
            TransformerFactoryConfigurationError,
            TransformerException {
        SetupManager setupmgr;
        // Reads "className" from the message as the new idle IME.
        String idleIMEClassName = (String) JSONUtil.fromJSON(json, "className");
        Log.d(TAG, "message.fromJSON OK");
        setupmgr = ManagerUtils.getSetupMgr(deviceID);
        // Changes the idle IME and calls manageSetupInfo(9) before message 4024 is posted, so the
        // handler runs after both steps.
        setupmgr.changeIdleIME(idleIMEClassName);
        setupmgr.manageSetupInfo(9);

        Message msg = HMSetupHandler.getInstance().obtainMessage(4024);
        HMSetupHandler.getInstance().sendMessage(msg);
    }

    public void sendIMESet(String imeClassName, String deviceID) {
        // While the SCS connection is active, the set request is only logged and nothing is sent
        // to the device.
        if (ICHostManager.getInstance().isSCSConnection(deviceID)) {
            Log.d(TAG, "SCS::sendFontSet::SAP:: now, SCS connected. transPortType = TRANSPORT_SCS");
        } else {
            // Otherwise MGR_IME_SET_REQ goes out carrying the class name, the same id that
            // HandleIMESetRequest handles on the receiving side.
            JSONObject sendJson = JSONUtil.toJSON(HMMessage.MGR_IME_SET_REQ, deviceID, imeClassName);
            JSONSender.getInstance().sendNotSecureMessage(sendJson.toString());
        }
    }

    /**
     * Accepts nested relative names such as "sub/file.png". It rejects null, empty and absolute
     * names, and any name that has a segment exactly equal to "..", with segments split on either
     * slash or backslash. For example, "a/../b" and "a\..\b" return false, "/x" returns false, and
     * "..x/b" returns true.
     */
    private static boolean isRelativeChildName(String name) {
        if (name == null || name.isEmpty() || new File(name).isAbsolute()) {
            return false;
        }
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true only when the copy completed. A failed copy removes the partial file at destFile
     * and returns false.
     */
    private boolean copyFile(FileDescriptor targetFileDescriptor, String destFile) {
        FileInputStream fis = null;
        FileOutputStream newfos = null;
        boolean result = false;
        Log.i(TAG, "WordsTransfer::copyFile() targetFileDescriptor = "+targetFileDescriptor+", destFile = "+destFile);
        // A null descriptor returns false without touching destFile, so the delete below does not
        // run in that case.
        if (targetFileDescriptor != null) {
            try {
                fis = new FileInputStream(targetFileDescriptor);
                // Opening FileOutputStream truncates an existing destFile, so each copy replaces
                // the one before it.
                newfos = new FileOutputStream(destFile);
                byte[] buffer = new byte[1024];
                if (fis != null) {
                    while (true) {
                        // Copies in 1024-byte chunks until read returns -1. Each write uses the
                        // actual count read, so a short final chunk is not padded.
                        int readcount = fis.read(buffer, 0, 1024);
                        if (readcount == -1) {
                            break;
                        }
                        newfos.write(buffer, 0, readcount);
                    }
                }
                newfos.close();
                 if (fis != null) {
                     fis.close();
                 }
                // result becomes true only after both streams have closed without an exception, so
                // an error while flushing or closing the output also counts as a failure.
                result = true;
            } catch (FileNotFoundException fnfe) {
                fnfe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes any stream left open when an exception skipped the normal closes above.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (newfos != null) {
                    try {
                        newfos.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
            // A failed copy leaves no partial file behind
            if (!result) {
                new File(destFile).delete();
            }
        }
        Log.i(TAG, "WordsTransfer::copyFile() result = " + result);
        return result;
    }
}
