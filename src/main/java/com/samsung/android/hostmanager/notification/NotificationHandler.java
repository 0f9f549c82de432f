/*
 * Runs notification storage work on the Looper it is given, for one device type and device id.
 * handleMessage dispatches on msg.what and takes a type code from msg.arg1 and the payload from
 * msg.obj. That type and mDeviceType pick the XML file that XMLUtils builds, writes or reads.
 * Saving settings also broadcasts an intent afterwards, and a dump request is passed on to the
 * NotificationManager given at construction.
 */
package com.samsung.android.hostmanager.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.notification.util.NSLog;
import com.samsung.android.hostmanager.notification.util.TypeUtil;
import com.samsung.android.hostmanager.notification.util.XMLUtils;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Document;

public class NotificationHandler extends Handler {
    private static final String TAG = "NotificationHandler";
    private Context mContext;
    private String mDeviceId;
    private String mDeviceType;
    private NotificationManager mNotificationManager;

    public NotificationHandler(final Looper looper, final Context context, NotificationManager manager, String tmpDeviceType, String tmpDeviceId) {
        super(looper);
        mContext = context;
        mNotificationManager = manager;
        mDeviceType = tmpDeviceType;
        mDeviceId = tmpDeviceId;
        NSLog.d(TAG, "init NotificationHandler");
    }

    /**
     * Each case casts msg.obj to the payload it expects, so a sender must pair each what code with
     * the matching object type. The save and settings cases catch and log their exceptions, but
     * the read case does not.
     */
    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        if (msg == null) {
            NSLog.w(TAG, "msg is null");
            return;
        }

        // arg1 carries the type code, which goes into XMLUtils.getXmlFilePath with mDeviceType to
        // pick the file for every case except the dump.
        int type = msg.arg1;

        switch (msg.what) {
        case 100:
            NSLog.d(TAG, "MSG_SAVE_APP_LIST - " + TypeUtil.getString(type));
            // Unchecked cast: a payload of another type fails here, outside the try block below.
            ArrayList<NotificationApp> appList = (ArrayList<NotificationApp>) msg.obj;
            try {
                saveAppMarkedList(type, appList);
            } catch (Exception e) {
                NSLog.e(TAG, "Exception while saving app list");
                e.printStackTrace();
            }
            break;

        case 101:
            NSLog.d(TAG, "MSG_READ_APP_LIST - "+ TypeUtil.getString(type));
            // The boolean that readXML returns is dropped here, so a failed read shows up only in
            // the log.
            ArrayList<NotificationApp> appList2 = (ArrayList<NotificationApp>) msg.obj;
            readXML(type, appList2);
            break;

        case 102:
            NSLog.d(TAG, "MSG_SET_SETTINGS");
            NotificationSettings setting = (NotificationSettings) msg.obj;
            try {
                setNotificationSettings(type, setting);
            } catch (Exception e) {
                NSLog.e(TAG, "Exception while set notification settings");
                e.printStackTrace();
            }
            break;

        // Needs no payload or type; the work is done entirely by the NotificationManager passed to
        // the constructor.
        case 110:
            dumpNotification();

            break;

        default:
            NSLog.e(TAG, "never enter here. this is not defined MSG : " + msg.what);
            break;
        }
    }

    private void dumpNotification() {
        mNotificationManager.dumpNotificationFile2GearLog();
    }

    /**
     * Only types 1 and 4 have a bundled default asset; for any other type nothing is copied and
     * the later read gets whatever exists at that path.
     */
    private void copyFileFromAsset(int type) {
        NSLog.d(TAG, "copyFileFromAsset()");
        if (type == 1) {
            String srcFile = XMLUtils.getAlertAssetXML();
            XMLUtils.copyFileFromAsset(mContext, srcFile, XMLUtils.getXmlFilePath(type, mDeviceType));
            NSLog.d(TAG, "copyFileFromAsset() ALERT complete.");
        } else if (type == 4) {
            String srcFile = XMLUtils.getNormalAssetXML();
            XMLUtils.copyFileFromAsset(mContext, srcFile, XMLUtils.getXmlFilePath(type, mDeviceType));
            NSLog.d(TAG, "copyFileFromAsset() NORMAL complete.");
        }
    }

    /**
     * A null appList throws on size() before anything is written, and handleMessage logs that
     * exception. The document is built fully before the save, so a failure while building it
     * leaves the existing file as it was.
     */
    private void saveAppMarkedList(int type, ArrayList<NotificationApp> appList) throws Exception {
        NSLog.i(TAG, "saveAppMarkedList() type is " + type + ". size = " + appList.size());

        Document feedXML = XMLUtils.prepareDocForAppList(appList);
        XMLUtils.saveDocToXMLFile(mContext, feedXML, XMLUtils.getXmlFilePath(type, mDeviceType));
    }

    /**
     * loadFile is built before any copy is made, so XMLUtils.readXML receives the same path
     * whether the file already existed or was just created from the asset. The caller's list from
     * msg.obj is passed straight through.
     */
    private boolean readXML(int type, ArrayList<NotificationApp> appList) {
        boolean res = false;

        File loadFile = getXmlFile(type);
        if ((loadFile == null) || !loadFile.exists()) {
            NSLog.w(TAG, "loadFile is null or not exists finished. create xml");
            copyFileFromAsset(type);
        }
        res = XMLUtils.readXML(mContext, mDeviceId, type, loadFile, appList);
        NSLog.d(TAG, "readXML() - " + type + " finished. Result = " + res);
        return res;
    }

    /**
     * Builds the absolute path under the app's internal files directory from the same relative
     * path that the save methods pass to XMLUtils along with mContext.
     */
    private File getXmlFile(int type) {
        String preFix = mContext.getFilesDir().getPath() + File.separator;

        File xmlFile = new File(preFix + XMLUtils.getXmlFilePath(type, mDeviceType));
        NSLog.d(TAG, "getXmlFile() : file exists? " + xmlFile.exists());
        return xmlFile;
    }

    /**
     * The steps run in order: write, broadcast, log. If building or saving the document throws, no
     * broadcast is sent, and the exception goes back to handleMessage.
     */
    private void setNotificationSettings(int type, NotificationSettings settings) throws Exception {
        NSLog.i(TAG, "setNotificationSettings");
        Document feedXML = XMLUtils.prepareDocForNotiSettings(settings);
        XMLUtils.saveDocToXMLFile(mContext, feedXML, XMLUtils.getXmlFilePath(type, mDeviceType));

        sendSilentPhoneAlert();

        printNotificationSetting(settings);
    }

    /**
     * Sent after every settings save, whatever changed, so receivers learn of the new state only
     * once it has been written.
     */
    private void sendSilentPhoneAlert() {
        NSLog.d(TAG, "setSilentPhoneAlert : ACTION_NOTIFICATION_SILENT_PHONE_ALERT_OPTION");
        Intent intent = new Intent("android.intent.hostmanager.action.NOTIFICATION_SILENT_PHONE_ALERT_OPTION");
        BroadcastHelper.sendBroadcast(mContext, intent);
    }

    /**
     * A null settings object writes only the header line.
     */
    private void printNotificationSetting(NotificationSettings notificaionSetting) {
        NSLog.i(TAG, "Current Notification Settings");
        if (notificaionSetting != null) {
            NSLog.i(TAG, "Notification on/off = " + notificaionSetting.isOn());
            NSLog.i(TAG, "Show while using phone = " + notificaionSetting.getShowWhileUsingPhone());
            NSLog.i(TAG, "Detail by gesture = " + notificaionSetting.getDetailByGesture());
            NSLog.i(TAG, "Screen on/off = " + notificaionSetting.getScreenOnoff());
            NSLog.i(TAG, "Indication on/off = " + notificaionSetting.getIndicationOnoff());
            NSLog.i(TAG, "Show while wearing gear = " + notificaionSetting.getShowWhileWearingGear());
            NSLog.i(TAG, "Silent phone alert() = " + notificaionSetting.getSilentPhoneAlert());
            NSLog.i(TAG, "Smart Relay = " + notificaionSetting.getSmartRelay());
        }
    }
}
