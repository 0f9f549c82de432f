/*
 * Routes home-screen messages from a connected wearable (gallery images, idle font, restore
 * readiness and locale sync) to the managers that act on them, and sends font changes back to the
 * wearable. initMessageMap registers seven message ids, each marked CURRENT_THREAD.
 * onDataAvailable matches the incoming id against those same seven. Each matched id goes to a
 * private handler that pulls fields out of the JSON and passes them to WallpaperManager,
 * SetupManager with HMSetupHandler, or ClockSettingsJSONReceiver. sendFontSet works in the
 * opposite direction, building an outgoing font request unless the device is on an SCS connection.
 * The receiver is a lazily created singleton.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.os.Bundle;
import android.os.Message;

import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.utils.Log;
import com.samsung.android.hostmanager.wallpaper.WallpaperManager;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class HomeScreenJSONReceiver extends JSONReceiver2 {
    private final static String TAG = HomeScreenJSONReceiver.class.getSimpleName();

    /**
     * Held as the base type and cast back to HomeScreenJSONReceiver in getInstance; it stays null
     * until the first getInstance call.
     */
    private static JSONReceiver2 instance = null;

    private HomeScreenJSONReceiver() {
    }

    /**
     * Creates the instance on the first call, and every later call returns that same object.
     */
    public static HomeScreenJSONReceiver getInstance() {
        if (instance == null) {
            instance = new HomeScreenJSONReceiver();
        }
        return (HomeScreenJSONReceiver) instance;
    }

    public void onCreate() {
        super.onCreate();
    }

    @Override
    public ConcurrentHashMap<String, JSONController.WorkType> initMessageMap() {
        mMessageMap.put(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES.getMsgId(),
                JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(JSONUtil.HMMessage.MGR_WATCH_GALLERY_ADD_REQ.getMsgId(),
                JSONController.WorkType.CURRENT_THREAD);

        mMessageMap.put(JSONUtil.HMMessage.MGR_WATCH_GALLERY_DEL_REQ.getMsgId(),
                JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(JSONUtil.HMMessage.MGR_WATCH_GALLERY_SYNC_REQ.getMsgId(),
                JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(JSONUtil.HMMessage.MGR_WATCH_GALLERY_IMG_SEND_RES.getMsgId(),
                JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(JSONUtil.HMMessage.MGR_FONT_SET_REQ.getMsgId(),
                JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(JSONUtil.HMMessage.MGR_UPDATE_APPINFO_AFTER_SYNC_LOCALE_REQ.getMsgId(),
                JSONController.WorkType.CURRENT_THREAD);

        return mMessageMap;
    }

    @Override
    public void onDataAvailable(String deviceId, String msgId, String msgFrom, JSONObject r) {
        Log.d(TAG, "onDataAvailable() starts... msgId : " + msgId);

        if (msgId.equals(JSONUtil.HMMessage.MGR_WATCH_GALLERY_ADD_REQ.getMsgId())) {
            getAddGalleryImageFromWMS(r, deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_WATCH_GALLERY_DEL_REQ.getMsgId())) {
            getDeletedGalleryImagesFromWMS(r, deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_WATCH_GALLERY_SYNC_REQ.getMsgId())) {
            getGalleryListFromWMS(r, deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_WATCH_GALLERY_IMG_SEND_RES.getMsgId())) {
            getReguestedGalleryImageFromWMS(r, deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_FONT_SET_REQ.getMsgId())) {
            // The font handler's checked XML and I/O exceptions, and the transformer configuration
            // error, are printed rather than thrown out of onDataAvailable. If one is raised, the
            // HMSetupHandler message at the end of the handler is never sent.
            try {
                HandleFontSetRequest(r, deviceId);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TransformerFactoryConfigurationError e) {
                e.printStackTrace();
            } catch (TransformerException e) {
                e.printStackTrace();
            }
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES.getMsgId())) {

            // The restore-ready response and the locale-sync request below both trigger the same
            // clock date string request for this device.
            ClockSettingsJSONReceiver.getInstance().sendClockDateStringReq(deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_UPDATE_APPINFO_AFTER_SYNC_LOCALE_REQ.getMsgId())) {

            ClockSettingsJSONReceiver.getInstance().sendClockDateStringReq(deviceId);
        }

        Log.d(TAG, "onDataAvailable() end... msgId : " + msgId);
    }

    @Override
    public void onWearableConnected(String deviceId) {
    }

    @Override
    public void onWearableDisconnected(String deviceId, int connectType) {
    }

    /**
     * Reads the clockname, filename and data strings and passes them on with the flag set to true.
     * getReguestedGalleryImageFromWMS makes the same call with false, and that flag is the only
     * difference between the two paths.
     */
    private void getAddGalleryImageFromWMS(JSONObject r, String deviceID) {
        Log.i(TAG, "getAddGalleryImageFromWMS()");

        String clockName = (String) JSONUtil.fromJSON(r, "clockname");
        String FileName = (String) JSONUtil.fromJSON(r, "filename");
        String imageData = (String) JSONUtil.fromJSON(r, "data");

        WallpaperManager.getInstance().getAddGalleryImageFromWMS(FileName, clockName, imageData, deviceID, true);
    }

    private void getDeletedGalleryImagesFromWMS(JSONObject r, String deviceID) {
        Log.i(TAG, "deleteGalleryImages()");

        String clockName = (String) JSONUtil.fromJSON(r, "clockname");
        // Here "filename" holds a JSON array of names rather than one string; any other value type
        // fails the cast with a ClassCastException.
        JSONArray array = (JSONArray) JSONUtil.fromJSON(r, "filename");
        String[] names = JSONUtil.getStringArray(array);

        WallpaperManager.getInstance().getDeletedGalleryImagesFromWMS(deviceID, clockName, names);
    }

    private void getGalleryListFromWMS(JSONObject r, String deviceID) {
        Log.i(TAG, "getGalleryListFromWMS() - It is success to get the file list of more images from WMS");

        String ClockName = (String) JSONUtil.fromJSON(r, "clockname");
        // In this message "data" carries the list of file names, whereas in the add and send
        // messages it carries the image data string.
        JSONArray array = (JSONArray) JSONUtil.fromJSON(r, "data");
        String[] files = JSONUtil.getStringArray(array);

        WallpaperManager.getInstance().getGalleryListFromWMS(ClockName, files, deviceID);
    }

    private void getReguestedGalleryImageFromWMS(JSONObject r, String deviceID) {
        Log.i(TAG, "getReguestedGalleryImageFromWMS()");

        String ClockName = (String) JSONUtil.fromJSON(r, "clockname");
        String FileName = (String) JSONUtil.fromJSON(r, "filename");
        String imageData = (String) JSONUtil.fromJSON(r, "data");

        WallpaperManager.getInstance().getAddGalleryImageFromWMS(FileName, ClockName, imageData, deviceID, false);
    }

    /**
     * On an SCS connection nothing is sent and only a log line is written. Otherwise the family
     * name is wrapped in a MGR_FONT_SET_REQ message and sent through JSONSender's non-secure path.
     */
    public void sendFontSet(String fontFamilyName, String deviceID) {

        if (ICHostManager.getInstance().isSCSConnection(deviceID)) {
            Log.d(TAG, "SCS::sendFontSet::SAP:: now, SCS connected. transPortType = TRANSPORT_SCS");
        } else {
            JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_FONT_SET_REQ, deviceID, fontFamilyName);
            JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
        }
    }

    /**
     * Applies a font family received from the wearable. It stores the name in that device's
     * SetupManager, calls manageSetupInfo with 8, and then posts message 4018 carrying the device
     * id to HMSetupHandler.
     */
    private void HandleFontSetRequest(JSONObject r, String deviceID)
             throws ParserConfigurationException, SAXException, IOException, TransformerFactoryConfigurationError,
             TransformerException {
        String idleFontFamilyname = (String) JSONUtil.fromJSON(r, "FamilyName");
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
        setupMgr.changeIdleFont(idleFontFamilyname);
        setupMgr.manageSetupInfo(8);

        Log.d(TAG, "HandleFontSetRequest() idleFontFamilyname = " + idleFontFamilyname);
        // obtainMessage targets the message at the same handler, so sendMessage queues it there.
        // The Bundle carries only the device id under the key "deviceId".
        Message msg = HMSetupHandler.getInstance().obtainMessage(4018);
        Bundle data = new Bundle();
        data.putString("deviceId", deviceID);
        msg.setData(data);
        HMSetupHandler.getInstance().sendMessage(msg);
    }
}
