/*
 * Holds the shared constants of the VR controller package, such as broadcast actions, protocol
 * strings and preference keys. It also provides logging helpers that write to the "SAVRController"
 * tag. Each helper formats its message with buildLogMessage, which appends the calling class,
 * method, file and line, then sends the text to android.util.Log at the helper's level.
 */
package com.samsung.accessory.saproviders.savrcontroller;

import android.util.Log;

public class Common {

    protected static final boolean showStartAndEndLog = true;
    protected static final String TAG = "SAVRController";
    // status for Gear VR UI APP
    public static final String GEAR_STATUS_UI_APP_RESUME = "MP_AGENT_UI_APP_STATUS_RESUME";
    public static final String GEAR_STATUS_UI_APP_PAUSE = "MP_AGENT_UI_APP_STATUS_PAUSE";
    public static final String GEAR_STATUS_UI_APP_TERMINATE = "MP_AGENT_UI_APP_STATUS_TERMINATE";
    public static final String GEAR_STATUS_UI_APP_HOME_KEY_PRESSED = "MP_AGENT_UI_APP_STATUS_HOME_KEY_PRESSED";
    public static final String GEAR_STATUS_UI_APP_VOLUME_UP_PRESSED = "MP_AGENT_UI_APP_STATUS_VOLUME_UP_PRESSED";
    public static final String GEAR_STATUS_UI_APP_VOLUME_DOWN_PRESSED = "MP_AGENT_UI_APP_STATUS_VOLUME_DOWN_PRESSED";

    public static final String GEAR_VRC_PACKAGE_NAME = "com.samsung.vrremote";
    public static final String VR_SETUPWIZARD_COMPLETED = "vr_setupwizard_completed";
    public static final String VRC_GEAR_APP_DEEP_LINK = "samsungapps://ProductDetail/com.samsung.vrremote";

    // Protocols from VRC
    public static final String SAP_PROTOCOL_HMT_DOCKED_STATUS_UPDATE = "com.samsung.vrremote.CMD.HMT_DOCKED.STATUS_UPDATE";
    public static final String SAP_PROTOCOL_HMT_UNDOCKED_STATUS_UPDATE = "com.samsung.vrremote.CMD.HMT_UNDOCKED.STATUS_UPDATE";
    public static final String SAP_PROTOCOL_HMT_DOCKED = "com.samsung.vrremote.CMD.HMT_DOCKED";
    public static final String SAP_PROTOCOL_HMT_UNDOCKED = "com.samsung.vrremote.CMD.HMT_UNDOCKED";
    public static final String SAP_PROTOCOL_HMT_MOUNTED = "com.samsung.vrremote.CMD.HMT_MOUNTED";
    public static final String SAP_PROTOCOL_HMT_UNMOUNTED = "com.samsung.vrremote.CMD.HMT_UNMOUNTED";
    public static final String SAP_PROTOCOL_OCULUS_APP_INSTALLED = "com.samsung.vrremote.CMD.OCULUS_APP_INSTALLED";
    public static final String SAP_PROTOCOL_OCULUS_APP_NOT_INSTALLED = "com.samsung.vrremote.CMD.OCULUS_APP_NOT_INSTALLED";
    
    // Gear multi-language strings
    public static final String GEAR_MULTI_LANG_STR_00 = "STR_00";
    public static final String GEAR_MULTI_LANG_STR_01 = "STR_01";
    public static final String GEAR_MULTI_LANG_STR_02 = "STR_02";
    public static final String GEAR_MULTI_LANG_STR_03 = "STR_03";
    public static final String GEAR_MULTI_LANG_STR_04 = "STR_04";

    public static final String VRC_SHARED_PREFERENCES_NAME = "savrcontroller";
    public static final String KEY_DOWNLOAD_GEAR_APP_NOTI_COUNT = "DownloadGearAppNotiCount";
    
    /**
     * Read as a boolean extra: GearConnectionReceiver sets it to true when it starts
     * GearVRStatusService to check the download notification.
     */
    public static final String INTENT_KEY_CHECK_DOWNLOAD_NOTI = "__CHECK_DONWNLOAD_NOTI__";

    public static final String HMT_MOUNT = "com.samsung.intent.action.HMT_MOUNT";
    public static final String HMT_UNMOUNT = "com.samsung.intent.action.HMT_UNMOUNT";
    public static final String HMT_DISCONNECTED = "com.samsung.intent.action.HMT_DISCONNECTED";
    public static final String HMT_CONNECTED = "com.samsung.intent.action.HMT_CONNECTED";
    public static final String HMT_DOCK_STICKY_EVENT = "com.samsung.intent.action.HMT_DOCK_STICKY_EVENT";

    public static final int FIND_PEER_POLLING_SECONDS = 10;
    public static final int FIND_PEER_TIMEOUT_COUNT = 30;

    public static final String SA_VRC_VERSION = "1.0.0";
    public static final int VRC_JSON_PROTOCOL = 1;


    private static String buildLogMessage(String message, String header) {
        // Frame 4 is taken as the code that called FS, FE, D, I, W or E. This holds only when
        // buildLogMessage is reached through exactly one of those wrappers; any other call path
        // would report the wrong frame.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
        StringBuilder sb = new StringBuilder();
        if (header != null) {
            // A header, which only E passes, goes before the message and is followed by a space.
            sb.append(header).append(" ");
        }
        sb.append(message);
        sb.append(" @");
        String className = ste.getClassName();
        // lastIndexOf returns -1 for a class without a package, so substring(0) keeps the whole
        // name; otherwise only the simple name after the last dot is kept.
        int index = className.lastIndexOf('.');
        sb.append(className.substring(index + 1));
        sb.append(".");
        sb.append(ste.getMethodName());
        sb.append("() [");
        sb.append(ste.getFileName());
        sb.append(":");
        sb.append(ste.getLineNumber());
        sb.append("]");
        return sb.toString();
    }

    static public void FS() {
        String logMsg = buildLogMessage("START on", null);
        Log.i(TAG, logMsg);
    }

    static public void FE() {
        String logMsg = buildLogMessage("END on", null);
        Log.i(TAG, logMsg);
    }

    static public void D(String msg) {
        String logMsg = buildLogMessage(msg, null);
        Log.d(TAG, logMsg);
    }

    static public void I(String msg) {
        String logMsg = buildLogMessage(msg, null);
        Log.i(TAG, logMsg);
    }

    static public void W(String msg) {
        String logMsg = buildLogMessage(msg, null);
        Log.w(TAG, logMsg);
    }

    static public void E(String msg) {
        String logMsg = buildLogMessage(msg, "ERROR!!!");
        Log.e(TAG, logMsg);
    }
}
