/*
 * Connects to and disconnects from a wearable through HostManagerInterface, and reports the
 * outcome as empty messages to handlers the caller passes in. connectDevice sends the connection
 * request and may show a ConnectDialog. It then stores the device ID, context and callback
 * handlers in static fields and registers mConnectHandler and mCMListener as listeners. All
 * handlers share these static fields, so only one connection attempt is tracked at a time. An
 * attempt ends in handleSuccess when the wearable reports ready-for-restore, or in handleCancel
 * after a user cancel, a disconnect or Bluetooth going off; finishConnect then clears the
 * listeners and the dialog. disconnectDevice follows its own path with a 10-second timeout, and
 * the other static methods read pairing state and names from the Bluetooth adapter, the device
 * registry and system settings.
 */
package com.samsung.android.gearoplugin.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothDeviceFactory;
import com.samsung.android.gearoplugin.ConnectionManager;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ConnectionUtil {
    private static String TAG = ConnectionUtil.class.getSimpleName();
    private static final long CONNECT_TIMEOUT_DELAY = 120000; // 120 sec;
    private static final long DISCONNECT_TIMEOUT_DELAY = 10000; // 10 sec;
    private static final int MSG_CONNECTION_TIMEOUT = 101;
    private static final int MSG_DISCONNECT_WITHOUT_CANCEL_DIALOG = 102;
    /**
     * handleCancelFromUser waits this long before MSG_DISCONNECT_WITHOUT_CANCEL_DIALOG runs
     * handleCancel; cancelConnectDevice cuts the wait short by removing that message and sending
     * it again at once.
     */
    private static final int CANCEL_CONNECTION_TIMEOUT = 1000 * 15; // 15 sec;
    /**
     * Public, unlike the other message codes; the connect dialog is given mConnectHandler, and
     * this code sends it to handleCancelFromUser.
     */
    public static final int MSG_USER_CANCEL_DIALOG_FROM_USER = 103;

    /**
     * Read by connectDevice and reset to true after every call, so setShowDialogFlag(false) skips
     * the dialog for the next connectDevice call only.
     */
    private static boolean mShowDialog = true;
    private static ConnectDialog connectDialog = null;
    private static Context mContext = null;
    private static Handler mConnCallbackHandler = null;
    private static Handler mDisconnCallbackHandler = null;
    private static Handler mCancelHandler = null;
    /**
     * Address of the device in the current attempt; mCMListener compares it with each state
     * change's BTAddress and ignores every other device. It is set only when connectDevice does
     * not get -1.
     */
    private static String mDeviceID;
    /**
     * Handles the disconnect path: message 1 is the timeout that disconnectDevice schedules and
     * message 3 is the disconnected event. Both end in finishDisconnect, which sends 1 for a
     * timeout or 0 for a real disconnect to mDisconnCallbackHandler.
     */
    private static Handler mDisconnectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    com.samsung.android.gearoplugin.util.Log.d(TAG, "CM::disconnection time out 10sec");
                    try {
                        if (Utilities.DEBUGGABLE())
                            Toast.makeText(mContext, "disconnection time out", Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        com.samsung.android.gearoplugin.util.Log.d(TAG, ex.toString());
                    }
                    finishDisconnect(1);
                    break;
                case 3:
                    com.samsung.android.gearoplugin.util.Log.d(TAG, "CMListener:: Device is disconnected ");
                    // Removing the pending timeout stops a later message 1 from sending a second
                    // result to the caller.
                    removeMessages(1);
                    finishDisconnect(0);
                    break;
            }
        }

        void finishDisconnect(int message) {
            // Unregisters from ConnectionManager first, so disconnect events that come after the
            // result has been reported are no longer delivered here.
            ConnectionManager.getInstance().removeCMHandler(this);
            if (mDisconnCallbackHandler != null) {
                mDisconnCallbackHandler.sendEmptyMessage(message);
            }
        }
    };
    /**
     * Registered as the connect setup listener and also given to the dialog, so it receives the
     * wearable's JSON message codes as well as this class's own codes 101 to 103. Code 101 is only
     * logged; an attempt ends through 103, 102 or the ready-for-restore response.
     */
    private static Handler mConnectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.v(TAG, "UHM::mConnectHandler msg.what = " + msg.what);
            switch (msg.what) {
                case MSG_CONNECTION_TIMEOUT:
                    HostManagerInterface.getInstance().logging(TAG, "CM::MSG_CONNECTION_TIMEOUT" +
                            "120 sec");
                    break;

                case MSG_USER_CANCEL_DIALOG_FROM_USER:
                    HostManagerInterface.getInstance().logging(TAG,
                            "CM::MSG_USER_CANCEL_DIALOG_FROM_USER");
                    handleCancelFromUser();
                    break;

                case MSG_DISCONNECT_WITHOUT_CANCEL_DIALOG:
                    Log.v(TAG, "CM::MSG_DISCONNECT_WITHOUT_CANCELDIALOG");
                    handleCancel();
                    break;

                // Messages from the wearable
                case GlobalConst.JSON_MESSAGE_FINISH_SETUP_WIZARD_FROM_WEARABLE:
                    Log.v(TAG, "CM:JSON_MESSAGE_FINISH_SETUP_WIZARD_FROM_WEARABLE");
                    // Not treated as completion; only the ready-for-restore response ends the
                    // attempt as a success.
                    Log.v(TAG, "CM:we should get readyforrestore msg when connected. ignore!!");
                    break;

                case GlobalConst.JSON_MESSAGE_RESPONSE_READY_FOR_RESTORE_FROM_WEARABLE:
                    HostManagerInterface.getInstance().logging(TAG,
                            "CM:JSON_MESSAGE_RESPONSE_READY_FOR_RESTORE_FROM_WEARABLE");
                    handleSuccess();
                    break;
            }
        }

        // Shared teardown for success and cancel. Clearing both listeners stops further wearable
        // and state-change messages from reaching mConnectHandler and mCMListener. connectDialog
        // is set to null in finally even if dismiss throws, so showConnectDialog does not turn
        // away the next attempt because of an old dialog.
        private void finishConnect() {
            Log.i(TAG, "finishConnect()");
            HostManagerInterface.getInstance().setConnectSetupListener(null);
            HostManagerInterface.getInstance().setCMBondStateChangedSetupListener2(null);
            try {
                if (connectDialog != null && connectDialog.isShowing()) {
                    connectDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                connectDialog = null;
            }

            if (mConnectHandler == null) {
                Log.i(TAG, "mConnectHandler is null!! return error case");
            } else {
                mConnectHandler.removeMessages(MSG_CONNECTION_TIMEOUT);
            }
        }

        // Reports success as what=1 to the connect callback and what=2 to the cancel handler, then
        // tears down. finishConnect only touches the listeners, the dialog and the timeout
        // message, so the stored callback handlers stay set.
        private void handleSuccess() {
            Log.i(TAG, "handleSuccess()");
            if (mConnCallbackHandler != null) {
                mConnCallbackHandler.sendEmptyMessage(1);
            }

            if (mCancelHandler != null) {
                mCancelHandler.sendEmptyMessage(2);
            }
            finishConnect();
        }

        // Sends the same manageConnectionInfo(…, 2) request that disconnectDevice uses, but
        // reports nothing yet. The caller hears the result only when
        // MSG_DISCONNECT_WITHOUT_CANCEL_DIALOG fires 15 s later, or sooner if cancelConnectDevice
        // sends it again after a disconnect event.
        private void handleCancelFromUser() {
            Log.i(TAG, "handleCancelFromUser()");
            HostManagerInterface.getInstance().
                    manageConnectionInfo(mDeviceID, 2);
            mConnectHandler.sendEmptyMessageDelayed(MSG_DISCONNECT_WITHOUT_CANCEL_DIALOG,
                    CANCEL_CONNECTION_TIMEOUT);
        }

        // Sends what=0 to the connect callback; unlike handleSuccess, it sends nothing to
        // mCancelHandler.
        private void handleCancel() {
            Log.i(TAG, "handleCancel()");
            if (mConnCallbackHandler != null) {
                mConnCallbackHandler.sendEmptyMessage(0);
            }
            finishConnect();
        }

        private void handleTimeout() {
            Log.i(TAG, "handleTimeout()");
            try {
                if (Utilities.DEBUGGABLE())
                    Toast.makeText(mContext, "connection time out", Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                com.samsung.android.gearoplugin.util.Log.d(TAG, ex.toString());
            }

            int transPortType = 2;
            if ((mDeviceID != null) && (transPortType != 16)) {
                HostManagerInterface.getInstance().
                        manageConnectionInfo(mDeviceID, 2);
                mConnCallbackHandler.sendEmptyMessage(-1);
                finishConnect();
            }
        }

    };


    /**
     * Registered as the bond-state listener during an attempt. It reads BTAddress, type and state
     * from the message bundle and acts only for mDeviceID. State 1 is only logged. State 3 or 4
     * cancels the attempt when type is 6, or when type is 5 and Bluetooth is off; for example,
     * state 4 with type 5 while Bluetooth is still on changes nothing.
     */
    private static final Handler mCMListener = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case Constant.CONNECT_STATE_CHANGED_MESSAGE:
                    String BTAddress = msg.getData().getString("BTAddress");
                    int type = msg.getData().getInt("type");
                    int state = msg.getData().getInt("state");
                    HostManagerInterface.getInstance().logging(TAG,"CMListener::CONNECT_STATE_CHANGED_MESSAGE BTAddress = "+BTAddress+"type = "+type+" state = "+state);
                    HostManagerInterface.getInstance().logging(TAG, "CMListener:: mDeviceID : " + mDeviceID);
                    // An empty or unset mDeviceID matches nothing, so events that arrive before
                    // any connectDevice call are ignored.
                    if (!TextUtils.isEmpty(mDeviceID) && TextUtils.equals(mDeviceID, BTAddress)) {
                        if (state == 1) {
                            if(type == 6 || type == 0) {
                                com.samsung.android.gearoplugin.util.Log.d(TAG, "CM::Listener:: Device is connected ");
                            }
                        }else if(state == 3||state == 4) {
                            if (type == 6) {
                                com.samsung.android.gearoplugin.util.Log.d(TAG, "CM::Listener:: Device is disconnected ");
                                cancelConnectDevice();
                            } else if (type == 5 && !HostManagerUtils.isBluetoothEnable()) {
                                com.samsung.android.gearoplugin.util.Log.d(TAG, "CM::Listener:: BT is off after connectDevice, connection should be cancelled");
                                cancelConnectDevice();
                            }
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Removes any pending 102 and 101 and sends 102 at once, so a cancel already waiting from
     * handleCancelFromUser reports right away and only once. The dialog is also dismissed and set
     * to null here. The 102 is taken from the handler's queue later, so handleCancel and its
     * callback run after this method returns.
     */
    public static void cancelConnectDevice() {
        HostManagerInterface.getInstance().logging(TAG, "cancelConnectDevice()");
        if(mConnectHandler != null) {
            Log.v(TAG,"cancelConnectDevice, mConnectHandler = " + mConnectHandler);
            mConnectHandler.removeMessages(MSG_DISCONNECT_WITHOUT_CANCEL_DIALOG);
            mConnectHandler.removeMessages(MSG_CONNECTION_TIMEOUT);
            mConnectHandler.sendEmptyMessage(MSG_DISCONNECT_WITHOUT_CANCEL_DIALOG);
        }
        try {
            if (connectDialog != null && connectDialog.isShowing()) {
                connectDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            connectDialog = null;
        }
    }

    /**
     * Sends request code 6 to manageConnectionInfo and maps its reply. 0 means the request went
     * out. 1 means already connected: ConnectionManager is marked connected and 1 is returned. Any
     * other code is only logged and shown as a debug toast, then 0 is returned. So -1 never comes
     * from here; for example, a reply of 5 gives 0.
     */
    private static int requestConnectionToCM(Context context, String deviceId){
        HostManagerInterface.getInstance().logging(TAG, "CM::connectDevice was called");
        int result = HostManagerInterface.getInstance().manageConnectionInfo(deviceId, 6);
        if (mConnectHandler != null) {
            Log.v(TAG, "CM::connectDevice remove all callback before new connect");
            // Clears a leftover timeout from an earlier attempt before this one starts.
            mConnectHandler.removeMessages(MSG_CONNECTION_TIMEOUT);
        }

        if (result == 0) { // connect success
        } else if (result == 1) {	// already connected
            Log.v(TAG, "CM::manageConnectionInfo(" + deviceId + ")) = ALREADY CONNECTED");
            ConnectionManager.getInstance().setConnectionStatus(true);
            try {
                if (Utilities.DEBUGGABLE())
                    Toast.makeText(context,
                            "mBtAddress is Already Connected", Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                com.samsung.android.gearoplugin.util.Log.d(TAG, ex.toString());
            }
            return result;
        } else {
            Log.v(TAG, "CM::manageConnectionInfo(" + deviceId +")) = connection FAIL by " + result);
            try {
                if (Utilities.DEBUGGABLE())
                    Toast.makeText(context,
                            "Can not connect" + " by fail code " + result, Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                com.samsung.android.gearoplugin.util.Log.d(TAG, ex.toString());
            }
        }

        return 0;
    }

    /**
     * Returns -1 without showing anything when a dialog is already up, which makes connectDevice
     * keep the previous attempt's state. Otherwise the dialog's names come from the registry's
     * fixed and user names, or, when there is no registry row, from the Bluetooth original name
     * and alias. The dialog is given mConnectHandler for its messages.
     */
    private static int showConnectDialog(Context context, String deviceId){
        if (connectDialog != null && connectDialog.isShowing()) {
            com.samsung.android.gearoplugin.util.Log.d(TAG, "return CM::Constant.CONNECT_RESULT_FAIL");
            return -1;
        }

        String deviceName = null;
        String deviceAliasName = null;

        // Getting deviceName by deviceId
        DeviceRegistryData deviceRegistryData = getDeviceRegistryDataByDeviceId(deviceId, context);

        if (deviceRegistryData == null) {
            //  take BTName and BTAlias
            deviceName = HostManagerUtils.getOriginalBTName(deviceId, context);
            deviceAliasName = HostManagerUtils.getAliasName(deviceId);
        } else {
            deviceName = deviceRegistryData.deviceFixedName;
            deviceAliasName = deviceRegistryData.deviceName;
        }

        connectDialog = new ConnectDialog(context, deviceName, deviceAliasName, deviceId,
                mConnectHandler);

        connectDialog.createDialog();
        connectDialog.show();
        return 0;
    }

    public static boolean getShowDialogFlag() {
        return mShowDialog;
    }

    public static void setShowDialogFlag(boolean flag) {
        mShowDialog = flag;
    }

    /**
     * The connection request is sent before the dialog check, so it goes out even when the call
     * returns -1. With the dialog on, the result is the dialog's 0 or -1 and the request's result
     * is dropped; with it off, the request's 0 or 1 is returned. Any result other than -1 stores
     * the context, handlers and device ID and registers the listeners, replacing those of an
     * earlier attempt. handler later gets 1 for success or 0 for cancel, and cxHandler gets 2 on
     * success.
     */
    public static int connectDevice(String deviceId, Handler handler, Context context, Handler cxHandler) {
        com.samsung.android.gearoplugin.util.Log.d(TAG, "CM::connectDevice() try to connectDevice");

        int result = requestConnectionToCM(context, deviceId);
        if (mShowDialog)
            result = showConnectDialog(context, deviceId);
        mShowDialog = true; // reset to the default value

        if (result != -1) {
            mContext = context;
            mConnCallbackHandler = handler;
            mCancelHandler = cxHandler;
            mDeviceID = deviceId;
            HostManagerInterface hmInterface = HostManagerInterface.getInstance();
            if (hmInterface != null) {
                hmInterface.setCMBondStateChangedSetupListener2(mCMListener);
                hmInterface.setConnectSetupListener(mConnectHandler);

            }

            com.samsung.android.gearoplugin.util.Log.d(TAG, "return CM::Constant.CONNECT_RESULT_SUCCESS");
        }
        return result;
    }

    /**
     * Sends request code 2 and returns at once. handler later receives 0 when mDisconnectHandler
     * sees message 3, or 1 when the 10 s timeout fires first. Unlike connectDevice, it always
     * overwrites mContext.
     */
    public static void disconnectDevice(String deviceId, Handler handler, Context context) {

        HostManagerInterface.getInstance().logging(TAG, "CM::disconnectDevice was called");

        HostManagerInterface.getInstance().manageConnectionInfo(deviceId, 2);

        mContext = context;
        mDisconnCallbackHandler = handler;

        mDisconnectHandler.sendEmptyMessageDelayed(1,
                DISCONNECT_TIMEOUT_DELAY);
        // Registered after the timeout is queued; finishDisconnect removes this registration
        // again.
        ConnectionManager.getInstance().addCMHandler(mDisconnectHandler);
    }

    /**
     * Check whether a Bluetooth adapter is available
     *
     * @return boolean
     */
    public static boolean isBTEnabled() {
        // Only tests whether a default adapter exists, so this returns true on a device with
        // Bluetooth hardware even when Bluetooth is switched off.
        boolean result = false;

        BluetoothAdapter BTAdapter = BluetoothAdapter.getDefaultAdapter();
        com.samsung.android.gearoplugin.util.Log.d(TAG, "BTAdapter = " + BTAdapter);
        if (BTAdapter != null) {
            result = true;
        }

        return result;

    }

    /**
     * Returns false when there is no adapter, and true whenever the adapter is off without looking
     * at the bond list. Only when Bluetooth is on is deviceID compared, case-sensitively, with
     * each bonded device's address.
     */
    public static boolean isPaired(String deviceID) {
        boolean result = false;
        BluetoothAdapter BTAdapter = BluetoothAdapter.getDefaultAdapter();
        com.samsung.android.gearoplugin.util.Log.d(TAG, "BTAdapter = " + BTAdapter);
        if (BTAdapter != null) {
            if (!BTAdapter.isEnabled()) {
                result = true;
            } else {
                com.samsung.android.gearoplugin.util.Log.d(TAG, "isPairder(), deviceID = " + deviceID);

                Set<BluetoothDevice> _devicesBT = null;
                _devicesBT = BTAdapter.getBondedDevices();

                if (_devicesBT != null && _devicesBT.size() > 0) {
                    Iterator<BluetoothDevice> mIterator = _devicesBT.iterator();
                    BluetoothDevice mArrayListBTDevice = null;
                    while (mIterator.hasNext()) {
                        mArrayListBTDevice = mIterator.next();
                        com.samsung.android.gearoplugin.util.Log.d(TAG, "isPairder(), founded deviceID = " + mArrayListBTDevice.getAddress());
                        if (mArrayListBTDevice.getAddress().equals(deviceID)) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;

    }

    /**
     * return deviceAliasName
     *
     * @return String name
     */
    public static String getDeviceAliasName(String deviceID) {
        // Walks the bonded devices looking for an exact address match and returns that device's
        // alias through BluetoothDeviceFactory. An empty bond list or no match returns the literal
        // No Name.
        BluetoothAdapter BTAdapter = BluetoothAdapter.getDefaultAdapter();
        com.samsung.android.gearoplugin.util.Log.d(TAG, "getDeviceAliasName()::deviceId = " + deviceID);
        com.samsung.android.gearoplugin.util.Log.d(TAG, "BTAdapter = " + BTAdapter);
        Set<BluetoothDevice> _devicesBT = null;
        _devicesBT = BTAdapter.getBondedDevices();

        if (_devicesBT != null && _devicesBT.size() > 0) {
            Iterator<BluetoothDevice> mIterator = _devicesBT.iterator();
            BluetoothDevice mArrayListBTDevice = null;
            while (mIterator.hasNext()) {
                mArrayListBTDevice = mIterator.next();
                com.samsung.android.gearoplugin.util.Log.d(TAG, "isPaired(), founded deviceID = " + mArrayListBTDevice.getAddress());
                if (mArrayListBTDevice.getAddress().equals(deviceID)) {
                    com.samsung.android.gearoplugin.util.Log.d(TAG, "isPaired(), founded deviceAliasName = "
                            + BluetoothDeviceFactory.get().getAliasName(mArrayListBTDevice));
                    return BluetoothDeviceFactory.get().getAliasName(mArrayListBTDevice);
                }
            }
        }
        return "No Name";
    }


    /**
     * Returns the registry's deviceName, not deviceFixedName, or null when the registry has no row
     * for deviceId.
     */
    public static String getDeviceNameByDeviceId(String deviceId, Context context) {
        DeviceRegistryData deviceRegistryData = getDeviceRegistryDataByDeviceId(deviceId, context);
        if (deviceRegistryData != null) {
            Log.i(TAG, "getDeviceNameByDeviceId(" + deviceId + ") return "
                    + deviceRegistryData.deviceName);
            return deviceRegistryData.deviceName;
        }
        return null;
    }

    /**
     * Takes the first row of the registry query and returns null when the result is empty; if
     * several rows share the ID, the rest are ignored.
     */
    public static DeviceRegistryData getDeviceRegistryDataByDeviceId(String deviceId, Context context) {
        Log.d(TAG, "getDeviceRegistryDataByDeviceId Id : " + deviceId);
        RegistryDbManagerWithProvider RegistryDb = new RegistryDbManagerWithProvider();
        List<DeviceRegistryData> devices = RegistryDb.queryDevicebyDeviceIdRegistryData(deviceId, context);
        if (devices.size() == 0) {
            Log.e(TAG, "getDeviceRegistryDataByDeviceId has 0 value");
            return null;
        }
        return devices.get(0);
    }

    /**
     * Writes only when a registry row exists and its name differs (TextUtils.equals treats two
     * nulls as equal), and returns the number of rows the provider updated; otherwise it returns
     * 0. For example, renaming a row that is already called Name returns 0 with no write.
     */
    public static int updateDeviceName(String deviceId, String Name, Context context) {
        DeviceRegistryData deviceRegistryData = getDeviceRegistryDataByDeviceId(deviceId, context);
        if (deviceRegistryData != null && !TextUtils.equals(deviceRegistryData.deviceName, Name)) {
            Log.d(TAG, "rename DeviceName from " + deviceRegistryData.deviceName + " to " + Name);
            deviceRegistryData.deviceName = Name;
            RegistryDbManagerWithProvider RegistryDb = new RegistryDbManagerWithProvider();
            int deviceNum = 0;
            deviceNum = RegistryDb.updateDeviceNameRegistryData(deviceRegistryData, context);
            Log.d(TAG, "renamed [" + deviceNum + "] entry");
            return deviceNum;
        }
        return 0;
    }

    /**
     * Reads the connected_wearable system setting. It uses the host manager Settings provider when
     * HostManagerUtils' vendor check is false and the API level is M or higher, and the platform
     * Settings.System otherwise. Any exception is printed and leaves the result null.
     */
    public static String getConnectedWearable(Context context) {
        String connectedDeviceID = null;
        try {
            if (!HostManagerUtils.isSamsungDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectedDeviceID = Settings.System.getString(context, "connected_wearable");
            } else {
                connectedDeviceID = android.provider.Settings.System.getString(context.getContentResolver(), "connected_wearable");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("CrossConnection", "getConnectedWearable : " + connectedDeviceID);

        return connectedDeviceID;
    }

    /**
     * Sets connectDialog to null in finally even when dismiss throws, so showConnectDialog accepts
     * a new dialog afterwards; pending messages and listeners are left alone.
     */
    public static void dismissConnectDialog() {
        try {
            if (connectDialog != null && connectDialog.isShowing()) {
                connectDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            connectDialog = null;
        }
    }

}
