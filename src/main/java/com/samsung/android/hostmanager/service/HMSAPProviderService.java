package com.samsung.android.hostmanager.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connection.HMSAPSASocket;
import com.samsung.android.hostmanager.connection.IWSocketManager;
import com.samsung.android.hostmanager.connectionmanager.iface.ScmWearableDevice;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.exception.InvalidBTAddressException;
import com.samsung.android.hostmanager.jsoncontroller.JSONController;
import com.samsung.android.hostmanager.jsoncontroller.PMJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.SendLogConnectionSetting;
import com.samsung.android.hostmanager.jsoncontroller.WatchFaceJSONReceiver;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.DeviceManager;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.GearTransferNoti;
import com.samsung.android.hostmanager.pm.PMLogFileManager;
import com.samsung.android.hostmanager.service.samsungaccount.ISamsungAccountListener;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountController;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.samsung.android.sdk.accessoryfiletransfer.SAft;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Serves as both the socket listener and the data reader for the sockets it accepts.
 * processServiceConnectionResponse passes this instance to setDataReader and
 * setServiceConnectionInd, and onDataAvailable and onConnectionLost then receive calls keyed by
 * device id.
 */
public class HMSAPProviderService extends SAAgentV2 implements HMSAPSASocket.SAPSocketListener,
                                                                 HMSAPSASocket.SAPDataReader {
    private static final String TAG = HMSAPProviderService.class.getSimpleName();

    /**
     * Static, so every instance shares it, and each constructor call overwrites it. The callbacks
     * assume the constructor has already set it.
     */
    private static IWSocketManager mConnectionManager;
    /**
     * Passed to the SDK superclass as the socket class, which is why onServiceConnectionResponse
     * and processServiceConnectionResponse can cast each SASocket to HMSAPSASocket.
     */
    private static final Class<HMSAPSASocket> SASOCKET_CLASS = HMSAPSASocket.class;
    private final IBinder mBinder = new LocalBinder();
    private Context mContext;

    /**
     * Holds the most recent successfully opened socket, stored even when the peer later fails
     * validation. closeConnection is the only place that clears it.
     */
    private HMSAPSASocket mConnectionHandler = null;

    /**
     * Holds the most recently armed timer; each device's timer is also kept in handlers. Every
     * send_Timer call replaces this reference, and resetReadyForRestoreTimer() drops whatever
     * handler it points to.
     */
    private static MyHandler handler=null;
    /**
     * One pending readiness timer per device id. send_Timer inserts into it, and
     * resetReadyForRestoreTimer(deviceId) removes the entry and cancels its message.
     */
    private static final Map<String, MyHandler> handlers = new HashMap<String, MyHandler>();
    /**
     * Delay in milliseconds for the System.gc post made after a device finishes its
     * ready-for-restore exchange.
     */
    private static final long CONNECTION_CLEANUP_DELAY_DURATION = 5000;
    /**
     * Delay in milliseconds for the System.gc post that onCreate schedules.
     */
    private static final long BOOTUP_CLEANUP_DELAY_DURATION = 30000;

    /**
     * Timeout handler bound to one device address. send_Timer posts a single delayed message to
     * it, and the message fires only if the ready-for-restore response has not cancelled it first.
     */
    static class MyHandler extends Handler {
        private static final int MESSAGE = 4114;
        private String btAddress=null;
        MyHandler(String address) {
            btAddress=address;
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d( TAG ,"CM::Initial Json Data Exchange fail...time out(180s)");
            SAPHolder.getSocketByDeviceId(btAddress).isConnecting = false;

        }
    }

    // introduce for samsung account
    private ISamsungAccountListener samsungAccountListener = new ISamsungAccountListener() {

        // Looks up the connected device of type "Gear" and hands its address, wrapped in an
        // ScmWearableDevice, to the connection manager together with the flag. If no such device
        // exists it logs and returns; if the connection manager is null nothing is sent.
        public void onSetScsPreference(boolean is3GConnectionEnalbed) {
            ScmWearableDevice.Builder builder = new ScmWearableDevice.Builder();
            String btAddress = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            if(btAddress == null){
                Log.e(TAG, "SCS::forceSendTokenToSAPnWMSnCM() toCM FAILED TO SEND: btaddress = null");
                return;
            }
            builder.setBTAddress(btAddress);
            ScmWearableDevice device = builder.build();
            Log.i(TAG, "SCS::=> toCM forceSendTokenToSAPnWMSnCM(): device = "+device+", is3GConnectionEnalbed="+is3GConnectionEnalbed);
            if (mConnectionManager != null) {
                if (device != null) {
                    mConnectionManager.setScsPreference(device, is3GConnectionEnalbed);
                } else {
                    Log.e(TAG,"SCS::forceSendTokenToSAPnWMSnCM() toCM FAILED TO SEND: proxy device = "+device);
                }
            }
        }

        // Reports the Bluetooth address of the first socket flagged as sending user info. It
        // returns null when no socket is flagged or when that socket has no address.
        public String onGetSendingUserDataSocket() {
            Log.d(TAG, "onGetSendingUserDataSocket starts");
            String address = null;
            HMSAPSASocket socket = getSendingUserDataSocket();
            if (socket != null) {
                address = socket.getDeviceBTAddress();
            }
            Log.d(TAG, "onGetSendingUserDataSocket, address [" + address +"]");

            return address;
        }
        // Sets the sending-user-info flag on the socket for deviceID. It does nothing, apart from
        // logging, when no socket is registered for that id.
        public void onSetSendingUserDataSocket(String deviceID, boolean value) {
            Log.d(TAG, "onSetSendingUserDataSocket deviceID [" + deviceID +"], value [" + value + "]");
            setSendingUserDataSocket(deviceID, value);
            Log.d(TAG, "onSetSendingUserDataSocket ends");
        }
        // Walks every registered socket. It skips sockets already sending user info and sockets
        // without an address, then calls sendUserData for the first remaining device not covered
        // by the two early exits below.
        public void onSAReady() {
            Set<HMSAPSASocket> sockets = SAPHolder.getAllSockets();
            for (HMSAPSASocket socket : sockets) {
                if(socket.isSendingUserInfo()) {
                    Log.d(TAG, "user:: android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED() device is sending " + socket.getDeviceBTAddress());
                    continue;
                }

                String deviceID = socket.getDeviceBTAddress();
                if (deviceID == null) {
                    continue;
                }

                Log.d(TAG, "user::onreceive android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED():: "  + deviceID);

                // SCS supported devices can Get UserID Directly
                if(StatusUtils.isSupportFeatureWearable(deviceID, "scs")) {
                    Log.d(TAG, "user::[" + deviceID + "] is supportable for SCS. skip this action.");
                    // Leaves the whole loop, not just this device, so sockets later in the set are
                    // never considered once an SCS-capable device is met.
                    break;
                }

                // check pref
                SharedPreferences Pref = mContext.getSharedPreferences("user_data_setting_value", 0);
                if(Pref != null) {
                    // The preference is keyed by device address and defaults to false, so a device
                    // with no entry is treated as not yet sent.
                    boolean isSentData = Pref.getBoolean(deviceID, false);
                    if(isSentData) {
                        Log.d(TAG, "user:: android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED() "
                                    + deviceID + " is already sent userdata");
                        // Returns from the whole callback, so any remaining sockets are not
                        // processed either.
                        return;
                    }
                }

                Log.d(TAG, "user:: android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED() sendUserData()");
                SamsungAccountController.getInstance().sendUserData(deviceID);
            }
        }
    };

    /**
     * Closes and forgets mConnectionHandler. It returns true only if a socket was held, so a
     * second call in a row returns false.
     */
    public boolean closeConnection() {
        boolean ret = false;
        if (mConnectionHandler != null) {
            mConnectionHandler.close();
            mConnectionHandler = null;
            ret = true;
        }
        return ret;
    }

    /**
     * Prints the stack trace and classifies the failure type. It returns false only for
     * LIBRARY_UPDATE_IS_RECOMMENDED, meaning the SDK can still be used; every other type returns
     * true.
     */
    private boolean processUnsupportedException(SsdkUnsupportedException e) {
        boolean ret = true;
        e.printStackTrace();
        int type = e.getType();
        if (type == SsdkUnsupportedException.DEVICE_NOT_SUPPORTED) {
            /*
             * Your device does not support Samsung Accessory SDK.
             * Your application can not use Samsung Accessory SDK. You application should work smoothly without using this SDK, or you may tell clearly users that this application cannot work on their devices.
             */
        } else if (type == SsdkUnsupportedException.LIBRARY_NOT_INSTALLED) {
            Log.e(TAG, "You need to install Samsung Accessory SDK to use this application.");
        } else if (type == SsdkUnsupportedException.LIBRARY_UPDATE_IS_REQUIRED) {
            Log.e(TAG, "You need to update Samsung Accessory SDK to use this application.");
        } else if (type == SsdkUnsupportedException.LIBRARY_UPDATE_IS_RECOMMENDED) {
            Log.e(TAG, "We recommend that you update your Samsung Accessory SDK before using this application.");
            ret = false;
        }
        return ret;
    }

    /**
     * Cancels every pending message on the most recently armed handler and drops the reference. It
     * is used only when no device id is given.
     */
    private static void resetReadyForRestoreTimer() {
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
    }
    /**
     * With a device id, removes and cancels that device's entry in handlers; with null, falls back
     * to the shared handler field. In both cases a registered socket for the id then has
     * isConnecting cleared.
     */
    public static void resetReadyForRestoreTimer(String deviceId) {
        Log.d(TAG, "CM::resetReadyForRestoreTimer() deviceID = " + deviceId);
        if (deviceId == null) {
            resetReadyForRestoreTimer();
        } else {
            MyHandler deviceHandler = handlers.remove(deviceId);
            if (deviceHandler != null) {
                deviceHandler.removeCallbacksAndMessages(null);
            }
        }
        // Clearing isConnecting matters because startSendingJson sends the ready-for-restore reply
        // directly only when the flag is false.
        if(deviceId != null){
            if(SAPHolder.getSocketByDeviceId(deviceId)!=null)
            SAPHolder.getSocketByDeviceId(deviceId).isConnecting = false;
        }
    }

    /**
     * Returned by onBind so that in-process clients can reach this exact instance through
     * getService.
     */
    public class LocalBinder extends Binder{

        public HMSAPProviderService getService() {
            return HMSAPProviderService.this;
        }
    }

    /**
     * mContext must be set before onCreate runs, because onCreate initialises file transfer and
     * the account controller with it. SA initialisation runs afterwards, and its failures are only
     * logged; the object is still built.
     */
    public HMSAPProviderService(Context context) {
        super(TAG,context,SASOCKET_CLASS);
        Log.d(TAG,"HMSAPProviderService() constructor");
        mContext = context;

        mConnectionManager = (IWSocketManager) HMApplication.getWearableConnectionMgr();
        // Called by hand here, so the file-transfer set-up, the account listener registration and
        // the boot cleanup timer all happen during construction.
        onCreate();

        SA mAccessory = new SA();

        try {
            mAccessory.initialize(context);
        } catch (SsdkUnsupportedException e) {
            // try to handle SsdkUnsupportedException
            if (processUnsupportedException(e) == true) {
                return;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            /*
             * Your application can not use Samsung Accessory SDK. You application should work smoothly without using this SDK, or you may detect in runtime
             * that the device does not support Samsung Accessory SDK, and tell clearly users that this application cannot work their devices.
             */
        }
    }

    /**
     * Hands out the LocalBinder created with the instance, so every bind returns the same binder.
     */
    public IBinder onBind() {
        Log.d(TAG,"onBind");
        return mBinder;
    }

    /**
     * Initialises SAft with the stored context. On any failure it shows a toast and returns before
     * the account controller is initialised and before the boot cleanup timer is posted, so both
     * steps depend on file transfer coming up.
     */
    public void onCreate()
    {
        Log.d(TAG, "G1G2Switch::IU:: HMSAPProviderService is onCreate()");
        SAft SAftPkg = new SAft();
        try {
            SAftPkg.initialize(mContext);
        } catch (SsdkUnsupportedException e) {
            // try to handle SsdkUnsupportedException
            if (e.getType() == SsdkUnsupportedException.DEVICE_NOT_SUPPORTED) {
                // DEVICE_NOT_SUPPORTED
                CommonUtils.showToast("Cannot initialize, DEVICE_NOT_SUPPORTED");
            } else if (e.getType() == SsdkUnsupportedException.LIBRARY_NOT_INSTALLED) {
                // LIBRARY_NOT_INSTALLED
                CommonUtils.showToast("Cannot initialize, LIBRARY_NOT_INSTALLED.");
            } else {
                CommonUtils.showToast("Cannot initialize, unknown.");
            }
            e.printStackTrace();
            return;
        } catch (Exception e1) {
            CommonUtils.showToast("Cannot initialize, SAFileTransfer.");
            e1.printStackTrace();
            return;
        }

        //========================= SAMSUNGACCOUNT  =======================================
        SamsungAccountController.getInstance().init(samsungAccountListener);
        //=================================================================================

        //Start a Timer to clean up memory at boot up
        sendBootCleanupMsg(BOOTUP_CLEANUP_DELAY_DURATION);
    }
    /**
     * Creates a Handler on the calling thread's Looper and posts a System.gc call after delay
     * milliseconds. Even a delay of 0 runs later on that looper, not inside this call.
     */
    private void sendBootCleanupMsg(long delay) {
        Log.d(TAG, "sendBootCleanupMsg() for " + delay);
        android.os.Handler h = new Handler();
        h.postDelayed(new java.lang.Runnable() {
            public void run() {
                Log.d(TAG, "Inside sendBootCleanupMsg case");
                System.gc();
          }
        }, delay);
    }
    /**
     * On result 0, logs each peer; a peer whose transport type is 1 is attached to the socket of
     * the device PMJSONReceiver last used, and the pending file is resent. Other transports are
     * only logged. Non-zero results are only logged, and codes other than the three listed are
     * ignored.
     */
    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result)
    {
        Log.i(TAG, "onFindPeerAgentResponse  result = " + result);
        if (result == 0) {
            for(SAPeerAgent peerAgent : peerAgents){
                if(null != peerAgent){
                    printPeerInfo(peerAgent);

                    // transport type 1: Wi-Fi
                    if(peerAgent.getAccessory().getTransportType() == 1){
                        // If no last device id exists, or no socket is registered for it, the
                        // Wi-Fi peer is dropped and no file is sent.
                        String devId = PMJSONReceiver.getInstance().getLastDeviceId();
                        Log.e(TAG, "SAP::onFindPeerAgentResponse : devId [" + devId + "]");
                        HMSAPSASocket wifiSocket = devId != null ? SAPHolder.getSocketByDeviceId(devId) : null;
                        if (wifiSocket != null) {
                            wifiSocket.setWifiPeerAgent(peerAgent);
                            PMJSONReceiver.getInstance().sendLastFileToRemotePeer();
                        }
                    }
                }else{
                    Log.e(TAG, "SAP::onFindPeerAgentResponse : peerAgent is null !!!!");
                }
            }
        } else if (result == 1793) {
            Log.e(TAG, "SAP::onFindPeerAgentResponse : FINDPEER_DEVICE_NOT_CONNECTED");
        } else if (result == 1794) {
            Log.e(TAG, "SAP::onFindPeerAgentResponse : FINDPEER_SERVICE_NOT_FOUND");
        } else if (result == 3085) {
            Log.e(TAG, "SAP::onFindPeerAgentResponse : FINDPEER_DUPLICATE_REQUEST");
        }
    }

    /**
     * Accepts every incoming request without checking it; filtering by transport and name happens
     * later, in onServiceConnectionResponse.
     */
    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        Log.d(TAG,"CM::onServiceConnectionRequested");

        printPeerInfo(peerAgent);

        acceptServiceConnectionRequest(peerAgent);
    }

    /**
     * Forwards to onServiceConnectionResponse only when the socket, its peer agent and that
     * agent's accessory are all present; otherwise it logs the device id and stops.
     */
    public void onServiceConnectionResponseForLogin(SAPeerAgent agent, SASocket uSocket, int result, String deviceid){
        Log.d(TAG,"SCS::CM::onServiceConnectionResponseForLogin result = " + result);
        if(uSocket != null && uSocket.getConnectedPeerAgent() != null 
            && uSocket.getConnectedPeerAgent().getAccessory() != null){
            onServiceConnectionResponse(agent, uSocket, result);
        } else {
            Log.d(TAG,"SCS::Socket is null. deviceID = "+deviceid);
        }
        
    }


    /**
     * Only peers with transport type 2 are checked; any other transport is accepted. A Bluetooth
     * peer passes only if its name, compared in lower case, contains one of the listed model
     * strings, so a null name or, for example, "MyWatch" makes it false.
     */
    private boolean isValidForSAPConnection(SAPeerAgent mAgent, String address)
    {
        boolean ret = true;
        // transport type 2: Bluetooth
        if (mAgent.getAccessory().getTransportType() == 2) {
            String btName = CommonUtils.getBTName(address);
            if (    (btName == null || !btName.toLowerCase().contains("Gear S2".toLowerCase())) &&
                    (btName == null || !btName.toLowerCase().contains("Gear S3".toLowerCase())) &&
                    (btName == null || !btName.toLowerCase().contains("Gear C".toLowerCase())) &&
                    (btName == null || !btName.toLowerCase().contains("Gear POP".toLowerCase())) &&
                    (btName == null || !btName.toLowerCase().contains("Gear Sport".toLowerCase())) &&
                    (btName == null || !btName.toLowerCase().contains("Gear S4".toLowerCase())) &&
                    (btName == null || !btName.toLowerCase().contains("Galileo".toLowerCase())) &&
                    (btName == null || !btName.toLowerCase().contains("Galaxy Watch".toLowerCase())) &&
                    (btName == null || !btName.toLowerCase().contains("Galaxy Pulse".toLowerCase())) &&
                    (btName == null || !btName.toLowerCase().contains("Galaxy Watch Active".toLowerCase()))){
                Log.d( TAG,"CM::isValidForSAPConnection (" + btName +") is not supportable at this plugin.");
                ret = false;
            }
        }
        return ret;
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent mAgent,  SASocket uSocket, int mResult){
        Log.d( TAG ,  getClass().getSimpleName() + " - onServiceConnectionResponse");
        Log.d( TAG ,  "CM::onServiceConnectionResponse result = "+ mResult);
        if (mResult == 0) {
            CommonUtils.showToast("SAP CONNECTED");
            Log.d( TAG ,  "SAP connected");
            if(uSocket != null){
                // Kept before validation, so closeConnection can close even a socket whose peer is
                // then rejected below.
                mConnectionHandler = (HMSAPSASocket) uSocket;
                //======  get agent
                SAPeerAgent agent = uSocket.getConnectedPeerAgent();
                if(agent != null && agent.getAccessory()!= null){
                    Log.d( TAG , "CM:: mAgent.getAccessory().getTransportType() == " + SAPHolder.getConnectedType(agent.getAccessory().getTransportType()));
                    printPeerInfo(agent);
                    // A rejected peer's address goes to IUHostManager.manageConnectionInfo; the
                    // socket itself is not registered anywhere.
                    if(!isValidForSAPConnection(agent, agent.getAccessory().getAddress())) {
                        try {
                            IUHostManager.getInstance().manageConnectionInfo(agent.getAccessory().getAddress(), 2);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else{
                        // transport type 1: Wi-Fi
                        if(agent.getAccessory().getTransportType() != 1) {
                            // Only non-Wi-Fi sockets are registered here. Wi-Fi peers are attached
                            // to an existing socket in onFindPeerAgentsResponse instead.
                            processServiceConnectionResponse(agent, uSocket);
                        }
                    }
                }else{
                    Log.d( TAG ,  "CM:: mAgent or Accessory is null.");
                }
            }
        }
        else if (mResult == 1029) {
            // Each failure code here is only logged and shown as a toast. No socket is stored and
            // no retry is scheduled, and unlisted codes are ignored.
            Log.e( TAG ,  "SAP::onServiceConnectionResponse CONNECTION_ALREADY_EXIST");
            CommonUtils.showToast("CONNECTION_ALREADY_EXIST");
        }
        else if(mResult == 1028) {
            Log.e( TAG ,  "SAP::onServiceConnectionResponse CONNECTION_FAILURE_DEVICE_UNREACHABLE");
            CommonUtils.showToast("CONNECTION_FAILURE_DEVICE_UNREACHABLE");
        }
        else if (mResult == 1280) {
            Log.e( TAG ,  "SAP::onServiceConnectionResponse CONNECTION_FAILURE_NETWORK");
            CommonUtils.showToast("CONNECTION_FAILURE_NETWORK");
        }
        else if (mResult == 1030) {
            Log.e( TAG ,  "SAP::onServiceConnectionResponse CONNECTION_FAILURE_PEER_AGENT_NO_RESPONSE");
            CommonUtils.showToast("CONNECTION_FAILURE_PEER_AGENT_NO_RESPONSE");
        }
        else if (mResult == 1031) {
            Log.e( TAG ,  "SAP::onServiceConnectionResponse CONNECTION_FAILURE_PEER_AGENT_REJECTED");
            CommonUtils.showToast("CONNECTION_FAILURE_PEER_AGENT_REJECTED");
        }
        else if (mResult == 1037) {
            Log.e( TAG ,  "SAP::onServiceConnectionResponse CONNECTION_FAILURE_SERVICE_LIMIT_REACHED");
            CommonUtils.showToast("CONNECTION_FAILURE_SERVICE_LIMIT_REACHED");
        }
    }
    /**
     * Registers an accepted socket under its normalised Bluetooth address and wires up listeners,
     * then starts the first exchange. The socket is added to the connection manager before
     * startSendingJson, which reads it back through mConnectionManager.getSASocket.
     */
    private void processServiceConnectionResponse(SAPeerAgent mAgent,  SASocket uSocket) {
        String btAddrFromSap = mAgent.getAccessory().getAddress();
        // If the SAP address does not validate, the accessory id is converted and used as the
        // device address instead.
        String btAddress = CommonUtils.changeAddressToBTaddress(btAddrFromSap);
        if (!CommonUtils.validateBTAddress(btAddrFromSap)) {
            btAddress = CommonUtils.changeAddressToBTaddress(mAgent.getAccessory().getAccessoryId());
        }
        Log.d(TAG, "CM::onServiceConnectionResponse btAddress = " + btAddress);
        HMSAPSASocket socket = (HMSAPSASocket) uSocket;

        String deviceName = CommonUtils.getBTName(btAddress);

        // If Bluetooth has no name for the address, the model name saved in the "bnr_deviceinfo"
        // preferences is used, or "" when none is stored.
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = mContext.getSharedPreferences("bnr_deviceinfo", 0).getString("MODEL_NAME", "");

            Log.d(TAG, "CM::onServiceConnectionResponse mDeviceName from Pref = " + deviceName);
        }

        socket.mDeviceName = deviceName;
        // The simple name derived here is what WearableDeviceFactory.addDevice receives to pick
        // the device type.
        socket.mDeviceSimpleName = CommonUtils.getSimpleBTName(deviceName);

        try {
            socket.setDataReader(this);
            // Stays false until onDataAvailable sees MGR_WEARABLE_READY_FOR_RESTORE_RES for this
            // device.
            socket.isConnected = false;
            mConnectionManager.addWearableSocket(btAddress, socket);

            JSONSender.getInstance().add(btAddress, this, socket);

            try {
                // An unsupported device is only logged, and set-up continues with the remaining
                // registration steps.
                WearableDeviceFactory.getInstance().addDevice(btAddress, socket.mDeviceSimpleName);
            } catch (DeviceNotSupportedException e) {
                Log.e(TAG, "CM::onServiceConnectionResponse addDevice Failed DeviceNotSupportedException!!!!");
            }

            JSONController.getInstance().onCreate();

            // The timeout is armed before the exchange starts, so a reply arriving quickly can
            // still cancel it.
            send_Timer(btAddress);
            mConnectionManager.broadcastSAPConnectionStatus(btAddress, 1);
            socket.isInitialedGear = false;
            socket.setConnectType(mAgent.getAccessory().getTransportType());
            socket.setDeviceBTAddress(btAddress);
            socket.setServiceConnectionInd(this);
            // Five file-transfer listeners are registered on the same socket, one per receiver.
            socket.setFileTransfer(this, PMLogFileManager.getInstance().getFileTransferListener());
            socket.setFileTransfer(this, GearTransferNoti.getInstance().getFileTransferListener());
            socket.setFileTransfer(this, PMJSONReceiver.getInstance().getFileTransferListener());
            socket.setFileTransfer(this, WatchFaceJSONReceiver.getInstance().getFileTransferListener());
            socket.setFileTransfer(this, SendLogConnectionSetting.getInstance().getFileTransferListener());
            // An InvalidBTAddressException skips the rest of this block; the device name has
            // already been looked up and set above.
            startSendingJson(btAddress);
        } catch (InvalidBTAddressException e) {
            e.printStackTrace();
        }

        printWearableConnectionManager();
        WearableDeviceFactory.getInstance().print(btAddress);
    }

    /**
     * A socket already in real state 4 that is not mid-exchange gets a ready-for-restore response
     * made up locally and fed straight into onDataAvailable. Any other socket is marked connecting
     * and JSONController starts the exchange, leaving the 180-second timer to clear the flag if no
     * reply comes.
     */
    private void startSendingJson(String deviceId) {
        // real state 4: logged in
        if (mConnectionManager.getSASocket(deviceId).getRealState() == 4
            && !mConnectionManager.getSASocket(deviceId).isConnecting) {

            Log.d(TAG, "CM::realstate is logged in : send ready_for_restore event directly.");
            // Routes the made-up response through the normal receive path, so the timer reset, the
            // flag updates and the status broadcast are not repeated here.
            onDataAvailable(103, JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES, deviceId).toString(), deviceId);
        } else {
            mConnectionManager.getSASocket(deviceId).isConnecting = true;
            Log.d(TAG, "CM::realstate is not logged in");
            JSONController.getInstance().onWearableConnected(deviceId);
        }
    }
    /**
     * Starts an SDK peer search; its outcome arrives asynchronously in onFindPeerAgentsResponse.
     */
    public void findPeers(){
        Log.i(TAG, "CM::findPeers");
        findPeerAgents();
    }
    /**
     * Extracts the message id, logs the payload, resolves the device id and forwards the data to
     * JSONController. Two message ids get extra handling after that: ready-for-restore completes
     * the connection, and screen-lock refreshes wearable info.
     */
    @Override
    public void onDataAvailable(int channelID, String data, String deviceid) {
        String msgID = null;

        if (data != null) {
            msgID = JSONUtil.getMsgId(data);

            // These payload logs are written only when DEBUGGABLE() is false; debuggable builds
            // skip logging the data here.
            if (!CommonUtils.DEBUGGABLE()) {
                boolean isSecureData = false;

                if (JSONUtil.HMMessage.MGR_WATCH_INFO_RES.getMsgId().equals(msgID) ||
                    JSONUtil.HMMessage.MGR_WEARABLE_STATUS_RES.getMsgId().equals(msgID)) {
                    String mData = data;
                    // With "serial" starting at index 10, characters 19 to 25 are taken, that is
                    // the 7 characters after the 6-letter key plus 3 characters of JSON
                    // punctuation. Every occurrence of that text in the copy is replaced by
                    // "#######".
                    int posStart = data.indexOf("serial");
                    if (posStart > 0) {
                        String temp = data.substring(posStart + 9, posStart + 16);
                        mData = data.replace(temp, "#######");
                    }
                    Log.i(TAG,"onDataAvailable() channelId=" + channelID +
                          ", data ["+ mData + "], deviceId = "+ deviceid);
                } else {
                    // Payloads of these four push messages are logged as *SECURED JSON* instead of
                    // their content.
                    if (JSONUtil.HMMessage.MGR_PUSH_GEAR_SPPC_TOKEN_REQ.getMsgId().equals(msgID) ||
                        JSONUtil.HMMessage.MGR_PUSH_SPP_GPG_SERVER_REQ.getMsgId().equals(msgID) ||
                        JSONUtil.HMMessage.MGR_PUSH_SERVICE_TYPE_REQ.getMsgId().equals(msgID) ||
                        JSONUtil.HMMessage.MGR_PUSH_GM_REG_ID_REQ.getMsgId().equals(msgID)) {
                        isSecureData = true;
                    }
                    // Payloads longer than 5000 characters are cut to their first 5000 in the log;
                    // the data forwarded below is not shortened.
                    if (data.length() > 5000) {
                        try {
                            Log.i(TAG,"onDataAvailable() channelId=" + channelID +
                                  ", data ["+ (isSecureData ? "*SECURED JSON*" : data.substring(0, 5000)) +
                                  "], deviceId = "+ deviceid);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.i(TAG,"onDataAvailable() channelId=" + channelID +
                              ", data ["+ (isSecureData ? "*SECURED JSON*" : data) +
                              "], deviceId = "+ deviceid);
                    }
                }
            }
        }
        // With no device id supplied, the connected device of type "Gear" is assumed; if there is
        // none, the message is dropped.
        if (deviceid == null) {
            deviceid = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        }
        if(deviceid == null) {
            Log.e(TAG,"onDataAvailable() deviceid is null...");
        } else if (data != null) {
           Log.i(TAG,"CM::RECEIVE_JSON_msgId ["+msgID+ "], deviceId = "+deviceid);
           // Every message is forwarded before any special handling, so JSONController sees the
           // ready-for-restore response before the flags below change.
           JSONController.getInstance().onDataAvailable(deviceid, data);
           if(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES.getMsgId().equals(msgID)){
             Log.i(TAG, "SCS::CM::Received MGR_WEARABLE_READY_FOR_RESTORE_RES");
             // Cancels this device's timeout so it cannot later clear isConnecting, then marks the
             // socket as no longer connecting and as connected.
             resetReadyForRestoreTimer(deviceid);//Remove Timer Message
             SAPHolder.getSocketByDeviceId(deviceid).isConnecting = false;
             SAPHolder.getSocketByDeviceId(deviceid).isConnected = true;

             // isLogOutState is a one-shot flag: it suppresses the notification refresh once and
             // is reset here.
             if (SAPHolder.isLogOutState) {
                 SAPHolder.isLogOutState=false;
                 Log.d(TAG,"SCS::Logout Temporary. not to change noti.");
             } else {
                 // for host noti
                 GearNotificationIconManager.getInstance().initDeviceNameForNoti(deviceid);
                 GearNotificationIconManager.getInstance().updateConnectionInfo(deviceid);
                 GearNotificationIconManager.getInstance().cancellAllNotifications();
             }

             DeviceManager deviceManager = null;
             try {
                deviceManager = WearableDeviceFactory.getInstance().getDeviceManager(deviceid);
                Log.d(TAG, "MGR_WEARABLE_READY_FOR_RESTORE_RES deviceManager = "+deviceManager);
             } catch (DeviceNotSupportedException e) {
                e.printStackTrace();
             }
             // The connection broadcast is sent only when a device manager exists. Model number
             // and software version are added only when a status manager and its DeviceInfo are
             // available.
             if(deviceManager!=null){
                 Intent connectIntent = new Intent("com.samsung.android.hostmanager.CONNECTION_STATUS_CHANGED");
                 Bundle bun = new Bundle();
                 bun.putInt("connectStatus", 2);
                 bun.putString("deviceAddress", deviceid);
                 bun.putString("deviceName", CommonUtils.getBTName(deviceid));
                 bun.putInt("connectType", SAPHolder.getCMConnectType(deviceid));
                 IStatusManager mgr = deviceManager.getStatusManager();
                 if(mgr != null) {
                     DeviceInfo info = mgr.getWearableStatus();
                     if(info != null) {
                         bun.putString("deviceNumber", info.getModelNumber());
                         bun.putString("OSversion", info.getSwVersion());
                     }
                 }
                 connectIntent.putExtras(bun);
                 BroadcastHelper.sendBroadcast(mContext, connectIntent);
                 Log.d(TAG, "send connect status changed broadcast Connect!"+deviceid);
            }

            // Posts a System.gc call 5 seconds after each completed connection.
            sendBootCleanupMsg(CONNECTION_CLEANUP_DELAY_DURATION);
           } else if(JSONUtil.HMMessage.MGR_SCREENLOCK_RSP.getMsgId().equals(msgID)){
              Log.i(TAG,"SCS::CM::Received MGR_WEARABLE_READY_FOR_RESTORE_RES");
              try {
                  // A screen-lock response triggers a new wearable info request through
                  // IUHostManager.
                  IUHostManager.getInstance().getWearableInfo();
              } catch (RemoteException e) {
                  e.printStackTrace();
              }
           }
        }
    }
    /**
     * Logs the agent's identity and accessory details. Only a null agent is guarded; the accessory
     * is assumed present.
     */
    private void printPeerInfo(SAPeerAgent peerAgent){
        if(peerAgent== null){
            Log.e(TAG, "can not print SAPeerAgent");
            return;
        }
        Log.i(TAG,"printPeerInfo  AccessoryId: "    + peerAgent.getAccessoryId());
        Log.i(TAG,"printPeerInfo  AppName: "        + peerAgent.getAppName());
        Log.i(TAG,"printPeerInfo  ProfileVersion: " + peerAgent.getProfileVersion());
        Log.i(TAG,"printPeerInfo  PeerId: "         + peerAgent.getPeerId());
        Log.i(TAG,"printPeerInfo  DeviceName: "     + peerAgent.getAccessory().getName());
        Log.i(TAG,"printPeerInfo  ProductId: "      + peerAgent.getAccessory().getProductId());
        Log.i(TAG,"printPeerInfo  VendorId: "       + peerAgent.getAccessory().getVendorId());
        Log.i(TAG,"printPeerInfo  TransportType: "  + peerAgent.getAccessory().getTransportType());
      }

          /**
           * Cancels the device's readiness timer first, logs the known loss codes, stops the JSON
           * sender, tells JSONController and clears the device's status manager. A device with no
           * status manager is only logged.
           */
          @Override
          public void onConnectionLost(int errorCode, String deviceid) {
              Log.d(TAG,"CM::onConnectionLost : " + errorCode + ", deviceId = "+deviceid);
              resetReadyForRestoreTimer(deviceid);

              switch(errorCode) {
                  case 521 :
                      Log.e(TAG, "SAP::CONNECTION_LOST_DEVICE_DETACHED");
                      break;
                  case 513 :
                      Log.e(TAG, "SAP::CONNECTION_LOST_PEER_DISCONNECTED");
                      break;
                  case 522 :
                      Log.e(TAG, "SAP::CONNECTION_LOST_RETRANSMISSION_FAILED");
                      break;
                  case 512 :
                      Log.e(TAG, "SAP::CONNECTION_LOST_UNKNOWN_REASON");
                      break;
                  case 2048 :
                      Log.e(TAG, "SAP::ERROR_FATAL");
                      break;
                  default:
                      break;
              }
              // Sending stops before JSONController is told, so nothing more is queued to the lost
              // socket during the disconnect handling.
              JSONSender.getInstance().stopSending(deviceid);
              JSONController.getInstance().onWearableDisconnected(deviceid, errorCode);
              IStatusManager statusManager = null;
              try {
                  statusManager = ManagerUtils.getStatusManager(deviceid);
              } catch (DeviceNotSupportedException e) {
                  e.printStackTrace();
              }

              if(statusManager != null) {
                  statusManager.clear();
              } else {
                  Log.e(TAG, "onConnectionLost::statusManager is null");
              }
    }
    /**
     * Shuts down JSONController and posts a System.gc with zero delay, which runs on a later turn
     * of the calling thread's looper.
     */
    public void onDestroy(){
        Log.d(TAG, "G1G2Switch::IU:: HMSAPProviderService is onDestroy()");
        CommonUtils.showToast("HM:SAP killed");
        JSONController.getInstance().onDestroy();
        sendBootCleanupMsg(0);//Execute cleanup immediately at teardown
    }
    /**
     * Arms the 180-second timeout (180 × 1000 = 180000 ms) unless the device's connect type is 16.
     * It also replaces any earlier timer for the same device and cancels that timer's pending
     * message, so each device has at most one live timeout.
     */
    private void send_Timer(String deviceID){
        Log.d( TAG , "CM::send_Timer() !!");
       if(SAPHolder.getCMConnectType(deviceID) != 16) {
           Log.d( TAG , "CM::send_Timer() 180 seconds for BT!!");
           handler = new MyHandler(deviceID);
           MyHandler previous = handlers.put(deviceID, handler);
           if (previous != null) {
               previous.removeCallbacksAndMessages(null);
           }
           Message msg=Message.obtain(handler, MyHandler.MESSAGE);
           handler.sendMessageDelayed(msg,180*1000);//180 sec
       }
    }
    /**
     * Sets the sending-user-info flag on the device's socket. It returns true when a socket was
     * found and false otherwise.
     */
    private boolean setSendingUserDataSocket(String deviceID, boolean value) {
        boolean result = false;
        HMSAPSASocket socket = SAPHolder.getSocketByDeviceId(deviceID);
        if(socket != null){
            socket.setSendingUserInfo(value);
            result = true;
        }
        Log.d(TAG, "user::setSendingUserDataSocket():: result [" + result + "]");
        return result;
    }
        /**
         * Returns the first socket, in the set's iteration order, whose sending-user-info flag is
         * set, or null when none is.
         */
        private HMSAPSASocket getSendingUserDataSocket() {
                HMSAPSASocket socket = null;
                Log.d(TAG, "user::getSendingUserDataSocket()");
                Set<HMSAPSASocket> sockets = SAPHolder.getAllSockets();
                Iterator<HMSAPSASocket> iterator = sockets.iterator();
                while (iterator.hasNext()) {
                    socket = iterator.next();
                    if(socket.isSendingUserInfo()) {
                    Log.d(TAG, "user::getSendingUserDataSocket():: " + socket.getDeviceBTAddress());
                    return socket;
                    }
                }
                return null;
        }
        private void printWearableConnectionManager() {
                Set<HMSAPSASocket> sockets = SAPHolder.getAllSockets();
                Iterator<HMSAPSASocket> iterator = sockets.iterator();
                while (iterator.hasNext()) {
                    HMSAPSASocket socket = iterator.next();
                }
        }
}
