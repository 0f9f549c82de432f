/*
 * Coordinates per-device connection of SPP, HFP, SCS and WIFIP2P for wearable devices. Command
 * messages are turned into profile-handler requests, and incoming service-state events are turned
 * into notifications to subscribers. Commands arrive as CVMessage objects that
 * ServiceControlWorker runs on ConnectionManager.excutor. State events arrive through
 * onReceivedEvent and the DataExchangeController listener and are dispatched by service type.
 * Per-address state is shared between mWearableState and this class's maps of waiting types,
 * notify tasks, retry tasks and response flags, and requestWaitingConnection re-drives the fixed
 * order of SPP, find peer, feature exchange, then HFP after each event.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothDeviceFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.CommonUtilFactory;
import com.samsung.android.hostmanager.connectionmanager.Event.ServiceState;
import com.samsung.android.hostmanager.connectionmanager.Event.ServiceType;
import com.samsung.android.hostmanager.connectionmanager.WearableState.ConnectionStep;
import com.samsung.android.hostmanager.connectionmanager.autoswitch.AutoSwitchManager;
import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.iface.CVMessage;
import com.samsung.android.hostmanager.connectionmanager.receiver.ConnectionManagerNotifier;
import com.samsung.android.hostmanager.connectionmanager.recovery.AutoConnectSet;
import com.samsung.android.hostmanager.connectionmanager.recovery.RecoveryHandler;
import com.samsung.android.hostmanager.connectionmanager.recovery.StandardAutoConnectHandler;
import com.samsung.android.hostmanager.connectionmanager.util.BluetoothUtil;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.hostmanager.connectionmanager.util.LoggerUtil;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.sdk.accessorymanager.SamAccessoryManager;
import com.samsung.android.sdk.accessorymanager.SamDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Extends ControlMessageHandler, whose createWorker hook supplies ServiceControlWorker for
 * commands, and receives events through the overridden onReceivedEvent once the constructor has
 * registered it with the EventHandler under "SERVICECONTROLLER".
 */
public class ServiceController extends ControlMessageHandler implements ControlCallback {
    private static String TAG = "ServiceController";

    private EventHandler mEventHandler = null;
    /**
     * Delay in milliseconds before SPPConnectionRetryTask runs after SPP drops while HFP stays
     * connected.
     */
    private static final int SAP_CONNECTION_RECOVERY_WAITING_TIME = 10000;
    /**
     * Delay in milliseconds before HFPConnectionRetryTask runs after an HFP drop that did not come
     * from Settings.
     */
    private static final int HFP_CONNECTION_RECOVERY_WAITING_TIME = 3000;
    private static final int MULTIPLY_DOUBLE = 2;

    /**
     * Back-off for SCS find-peer retries: retryFindPeer multiplies this one-minute base by twice
     * the retry counter while the counter is at most SCS_FIND_PEER_MAX_RETRY_CNT, and uses the
     * 16-minute maximum after that.
     */
    private static final long SCS_FIND_PEER_DELAY_TIME = 1000 * (60);	//msec
    private static final long SCS_FIND_PEER_MAX_DELAY_TIME = 1000 * (60 * 16);	//msec
    private static final int SCS_FIND_PEER_MAX_RETRY_CNT = 3;
    /**
     * isNeedToPutCOD treats these two class-of-device values, like a missing class, as needing a
     * forced static class.
     */
    private static final int COD_UNCATEGORIZED = 7936;
    private static final int COD_NETWORK_RESET = 0;
    /**
     * Lowest getSemPlatformVersion value for which static class and manufacturer data are written
     * directly instead of starting discovery.
     */
    private static final int SEM_PLATFORM_VERSION_81 = 80100;
    /**
     * Package whose presence changes how isHFPDisconnectedFromSettings judges an HFP disconnect
     * that carries no caller package.
     */
    private static final String PACKAGE_ANDROID_AUTO = "com.google.android.projection.gearhead";

    /**
     * Every Handler below is bound to the connection manager's main looper, so delayed notify,
     * retry and find-peer tasks run one at a time on that thread rather than on the executor that
     * runs commands.
     */
    private Handler mDelayedNotifyHandler = null;
    private Handler mSPPReconnectHandler = null;
    private Handler mSPPDisconnectHandler = null;
    private Handler mSPPConnectHandler = null;
    private Handler mHFPReconnectHandler = null;
    private Handler mSCSFindPeerHandler = null;
    private Handler mSPPFindPeerHandler = null;
    private AutoSwitchManager mAutoSwitchManager = null;

    /**
     * Filled by initProfileHandler with SPP, HFP, SCS and WIFIP2P handlers and read by
     * getProfileHandler, so it stays empty until initialize runs.
     */
    private HashMap<Event.ServiceType, ProfileHandler> mProfileHandlers = null;

    /**
     * One reusable NotifyEvent per device address, so reposting the same Runnable replaces a
     * pending notification instead of queueing a second one.
     */
    private HashMap<String, NotifyEvent> mNotifyEventTask = null;
    /**
     * Per-address retry Runnables are kept and reused so removeCallbacks can cancel the pending
     * instance before it is posted again.
     */
    private HashMap<String, SPPConnectionRetryTask> mSPPConnRetryTask = null;
    /**
     * Number of SCS find-peer retries scheduled per address; clearRetryFindPeerTask removes the
     * entry, so the next back-off starts again at zero delay.
     */
    private HashMap<String, Integer> mRetryFindPeerCounterMap = null;

    private HashMap<String, FindPeerTask> mSCSFindPeerRetryTaskMap = null;
    private HashMap<String, HFPConnectionRetryTask> mHFPConnRetryTask = null;
    /**
     * Set to true once an HFP retry has been scheduled for an address; handleHFPDisconnected uses
     * it to allow one retry per drop sequence.
     */
    private HashMap<String, Boolean> mHFPRetryPerformed = new HashMap<String, Boolean>();

    /**
     * Per-address flag set when HM asked for a connect or disconnect; NotifyEvent lets a repeated
     * DISCONNECTED through while it is set and clears it after notifying DISCONNECTED.
     */
    private HashMap<String, Boolean> mIsNeedResponse2HM = new HashMap<String, Boolean>();
    /**
     * Per-address flag set when a connect is accepted with the adapter on and cleared after an ALL
     * DISCONNECTED notify; read only through isConnectResponse.
     */
    private HashMap<String, Boolean> mConnectResponse = new HashMap<String, Boolean>();
    //  =====================================  Waiting Connection ===========================================
    private HashMap<String,String> mWaitingConnectionInfoMap = new HashMap<String,String>();   // Waiting Device List - BT profile(SPP/HFP)
    /**
     * Guards both mWaitingConnectionInfoMap and mSCSWaitingConnectionInfoMap; the SPP waiting map
     * has its own mutex.
     */
    private Object mWaitingConnectionInfoMutex = new Object();

    /**
     * Reacts to the results of the find-peer (eventType 1) and feature-exchange (eventType 2)
     * exchanges started by requestFindPeer and requestFeatureExchange. Success moves the
     * connection step forward and calls requestWaitingConnection, failure mostly cancels all
     * profiles through command 36, and eventType 256 only logs the error code.
     */
    private DataExchangeController.IDataExchangeEventListener mDataExchangeEventListener = new DataExchangeController.IDataExchangeEventListener() {
        @Override
        public void onEvent(int eventType, Bundle bundle) {

            DLog.v_service(TAG, "onEvent() eventType: " + eventType);
            // Events of type 1, 2 and 256 must carry BUNDLE_CMKEY_STRING_ERRORTYPE, because result
            // is dereferenced without a null check in those branches.
            String result = bundle.getString("BUNDLE_CMKEY_STRING_ERRORTYPE");
            Bundle deviceBundle = (Bundle)bundle.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
            BluetoothDevice device = DeviceConverter.convertToBluetoothDevice(deviceBundle);
            // =======================  for Find peer ====================================
            if (eventType == 1) {
                if (result.equals("SUCCESS")) {
                    DLog.d_service(TAG, "3.Request Connection after Find Peer completed");
                    if(device != null){
                        // Marked complete before the SPP check, so an SCS-only device also records
                        // find peer as done, which stops handleSCSConnected and handleSCSLoggedIn
                        // from starting it again.
                        mWearableState.setFindPeerComplete(device.getAddress(), true);
                        /*Continue the waiting connection only in case SPP is connected*/
                        if(mWearableState.isConnected(device, ServiceType.SPP)){
                            // With find peer now complete, requestWaitingConnection moves on to
                            // feature exchange or to the next profile.
                            mWearableState.updateConnectionStep(device, ConnectionStep.FIND_PEER_COMPLETE);
                            requestWaitingConnection(bundle);
                        }
                        // Cancels any pending SCS retry and resets the counter, so a later failure
                        // backs off from zero delay again.
                        clearRetryFindPeerTask(device);
                    }
                } else if (result.equals("FAIL")) {
                    // Create Find Peer Retry Task for SCS
                    DLog.w_service(TAG, "FIND PEER Failed. Check the Reason with SAP");
                    if(device != null){
                        DLog.v_service(TAG, "FIND PEER Failed");
                        // Failure branches are tried in order: with SPP up the whole device is
                        // cancelled, with only SCS up find peer is rescheduled through
                        // retryFindPeer, and with SCS down only the retry state is cleared.
                        if(mWearableState.isConnected(device, ServiceType.SPP)){
                            DLog.d_service(TAG,"SPP Connected. request CANCEL ALL profile for device"+device.getAddress()+" as FIND PEER failed.");
                            Bundle cancelDeviceBundle = DeviceConverter.convertToItemBundle(device.getAddress());
                            // Command 36 is what this class's worker handles in cancelAction; with
                            // type ALL it removes the waiting entry, stops auto connection,
                            // disconnects SCS and runs disconnectAll.
                            requestCommandWithBundleAndString(36, cancelDeviceBundle, "BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.ALL.name());
                        }else if(mWearableState.isConnected(device, ServiceType.SCS)){
                            DLog.d_service(TAG,"SCS is Connected. find peer failed. Retry find peer for "+device.getAddress());
                            retryFindPeer(device);
                        }else if(!mWearableState.isConnected(device, ServiceType.SCS)){
                            DLog.d_service(TAG,"SCS disConnected. init retry find peer counter to zero");
                            LoggerUtil.insertLog(ConnectionManager.getContext(), "G049", "CM_FIND_PEER_FAIL");
                            clearRetryFindPeerTask(device);
                        }
                    }
                }
            } // ===========================  for Feature Exchange ===================================================
            else if(eventType == 2){
                DLog.v_service(TAG, "ServiceController, onEvent() result: " + result);

                if (result.equals("SUCCESS")) {
                    DLog.d_service(TAG, "7.Request Connection after Feature Exchange completed");
                    if(device != null){
                        // The check-passed value and step are reset before
                        // requestWaitingConnection, which then either asks for the remaining
                        // profiles through command 21 or, with everything up, sends the auto-lock
                        // intent and drops the waiting entry.
                        mWearableState.updateCheckPassed(device, 0);
                        mWearableState.updateConnectionStep(device, ConnectionStep.CURRENT_STATUS_INIT);
                        mWearableState.setFeatureExchangeItemValid(device.getAddress(), true);
                        requestWaitingConnection(bundle);
                    }
                } else if (result.equals("FAIL")) {
                    DLog.w_service(TAG, "EVENT_FEATURE_EXCHANGE Failed. Check the Reason with SAP");
                    if (device != null) {
                        DLog.d_service(TAG,"FE Failed. request CANCEL ALL profile for device"+device.getAddress()+" as FE failed.");

                        DLog.d_service(TAG, "mCurrentStatus set into CURRENT_STATUS_INIT/PASSED_STATUS_INIT(0) because of FE failed");
                        // Resetting check-passed to 0 before the cancel lets a later CMD_CONNECT
                        // pass the SPP_REQUEST_ING guard in connectAllAction, which compares
                        // against this value.
                        mWearableState.updateCheckPassed(device, 0);
                        mWearableState.updateConnectionStep(device,ConnectionStep.CURRENT_STATUS_INIT);
                        Bundle cancelDeviceBundle = DeviceConverter.convertToItemBundle(device.getAddress());
                        // The failure goes to LoggerUtil only when SCS is not connected, while the
                        // cancel below is sent in both cases.
                        if(!mWearableState.isConnected(device, ServiceType.SCS)){
                            LoggerUtil.insertLog(ConnectionManager.getContext(), "G049", "CM_FEATURE_EXCHANGE_FAIL");
                        }
                        requestCommandWithBundleAndString(36, cancelDeviceBundle, "BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.ALL.name());
                    }
                }
            }else if(eventType == 256){
                if(result.equals("FAIL")){
                    // The error code is only logged; no recovery starts for this event type.
                    int errorCode = bundle.getInt("BUNDLE_CMKEY_INT_ERRORCODE");
                    DLog.w_service(TAG, "onEvent(), errorCode = " + errorCode);
                }
            }
        }
    };

    /**
     * Guards mSppWaitingConnectionInfoMap only.
     */
    private Object mSppWaitingConnectionInfoMutex = new Object();
    /**
     * Holds, per address, the last ALL or SWITCH disconnect message seen by disconnectAction, so
     * manualDisconnectAction can later pass it to disconnectAll.
     */
    private HashMap<String, CVMessage> mWaitingDisconnectionInfoMap = new HashMap<String, CVMessage>();
    private HashMap<String,String> mSCSWaitingConnectionInfoMap = new HashMap<String,String>();   // Waiting Device List - SCS service
    private HashMap<String,String> mSppWaitingConnectionInfoMap = new HashMap<String,String>(); // Waiting Device List - SPP service

    /**
     * Registers for events and data-exchange results and creates all maps and looper handlers, but
     * leaves mProfileHandlers empty until initialize. The EventHandler and DataExchangeController
     * must already exist in the passed ConnectionManager.
     */
    public ServiceController(ConnectionManager connectionManager) {
        super(connectionManager);

        mEventHandler = getConnectionManager().getEventHandler();
        mEventHandler.registerCallback(this, "SERVICECONTROLLER");
        DataExchangeController de = getConnectionManager().getDataExchangeController();
        de.addEventListener(mDataExchangeEventListener);
        mProfileHandlers = new HashMap<Event.ServiceType, ProfileHandler>();
        mDelayedNotifyHandler = new Handler(ConnectionManager.getCMMainLooper());
        mNotifyEventTask = new HashMap<String, NotifyEvent>();
        mSPPConnRetryTask = new HashMap<String, SPPConnectionRetryTask>();
        mHFPConnRetryTask = new HashMap<String, HFPConnectionRetryTask>();
        mSCSFindPeerRetryTaskMap = new HashMap<String, FindPeerTask>();
        mRetryFindPeerCounterMap = new HashMap<String, Integer>();
        mSPPReconnectHandler = new Handler(ConnectionManager.getCMMainLooper());
        mSPPDisconnectHandler = new Handler(ConnectionManager.getCMMainLooper());
        mSPPConnectHandler = new Handler(ConnectionManager.getCMMainLooper());
        mHFPReconnectHandler = new Handler(ConnectionManager.getCMMainLooper());
        mSCSFindPeerHandler = new Handler(ConnectionManager.getCMMainLooper());
        mSPPFindPeerHandler = new Handler(ConnectionManager.getCMMainLooper());
        mAutoSwitchManager = new AutoSwitchManager(connectionManager.getApplicationContext());
    }

    /**
     * Fills the profile-handler map first, then starts SAPInitializationTask on its own thread to
     * restore devices the accessory manager already reports as connected.
     */
    public void initialize(){
        DLog.d_service(TAG, "initialize");
        initProfileHandler();
        updateSPPConnectedDevices(getConnectionManager().getEventHandler().getAccessoryManager());
    }

    /**
     * Terminates every profile handler and empties the map, so getProfileHandler returns null
     * until initProfileHandler runs again.
     */
    public void terminate(){
        terminateProfileHandler();
    }

    /**
     * Both handlers are constructed, but only the one chosen by BluetoothUtil.isSupportBLEDevice()
     * is initialized and stored under HFP.
     */
    private void initHFPHandler() {
        HFPHandlerForSAMSUNG hfpHandlerForSAMSUNG = new HFPHandlerForSAMSUNG(getConnectionManager());
        HFPHandlerForOC hfpHandlerForOC = new HFPHandlerForOC(getConnectionManager());
        if (BluetoothUtil.isSupportBLEDevice()) {
            hfpHandlerForSAMSUNG.initialize();
            mProfileHandlers.put(ServiceType.HFP,hfpHandlerForSAMSUNG);
            DLog.v_service(TAG, "it is samsung device so use HFPHandlerForSAMSUNG handler");
        } else {
            hfpHandlerForOC.initialize();
            mProfileHandlers.put(ServiceType.HFP,hfpHandlerForOC);
            DLog.v_service(TAG, "it is not samsung device so use HFPHandlerForOC");
        }
    }

    /**
     * Creates and initializes one handler per service; each put replaces any earlier handler of
     * that type, so a second call leaves only the new handlers in the map.
     */
    public void initProfileHandler(){

        SPPHandler sppHandler = new SPPHandler(getConnectionManager());
        SCSHandler scsHandler = new SCSHandler(getConnectionManager());
        WifiP2pHandler wifiP2pHandler = new WifiP2pHandler(getConnectionManager());
        sppHandler.initialize();
        scsHandler.initialize();
        wifiP2pHandler.initialize();
        initHFPHandler();

        mProfileHandlers.put(ServiceType.SPP,sppHandler);
        mProfileHandlers.put(ServiceType.SCS,scsHandler);
        mProfileHandlers.put(ServiceType.WIFIP2P,wifiP2pHandler);
    }

    public void terminateProfileHandler() {

        Collection<ProfileHandler> handlers = mProfileHandlers.values();
        for (ProfileHandler handler : handlers) {
            handler.terminate();
        }
        // Clearing the values view removes every entry from mProfileHandlers itself, because
        // HashMap.values() is backed by the map.
        handlers.clear();
    }


    /**
     * Always overwrites the stored type, unlike the SCS and SPP setters, which keep the first one.
     * connectAction stores the requested type and handleSPPConnected stores ALL, and
     * requestWaitingConnection later reads that type back.
     */
    public void setWaitingConnectionInfo(String address, String type){
        synchronized (mWaitingConnectionInfoMutex) {
            if(!mWaitingConnectionInfoMap.containsKey(address)){
                DLog.v_service(TAG, "set Waiting Connection Info ("+address+" / "+type+")");
            }else {
                DLog.v_service(TAG, "update Waiting Connection Info ("+address+" / "+type+")");
            }
            mWaitingConnectionInfoMap.put(address, type);
        }
    }

    /**
     * Removes the address whatever type is stored; a null address only logs a warning.
     */
    public void removeWaitingConnectionInfo(String address){
        if(address == null){
            DLog.w_service(TAG, "removeWaitingConnectionInfo - invalid request (address is null)");
        }else if(mWaitingConnectionInfoMap == null) {
            DLog.w_service(TAG, "removeWaitingConnectionInfo - mWaitingConnectionInfoMap is null");
        }else{
            synchronized (mWaitingConnectionInfoMutex) {
                DLog.d_service(TAG, "remove Waiting Connection Info ("+address+")");
                if(mWaitingConnectionInfoMap.containsKey(address)){
                    mWaitingConnectionInfoMap.remove(address);
                }
            }
        }
    }

    /**
     * Removes the entry only when the stored type equals type. For example, with HFP stored, a
     * call with "SPP" keeps the HFP entry and logs a warning. type must not be null when the
     * address is present.
     */
    public void removeWaitingConnectionInfo(String address, String type){
        if(address == null){
            DLog.w_service(TAG, "removeWaitingConnectionInfo - invalid request (address is null)");
        }else if(mWaitingConnectionInfoMap == null) {
            DLog.w_service(TAG, "removeWaitingConnectionInfo - mWaitingConnectionInfoMap is null");
        }else{
            synchronized (mWaitingConnectionInfoMutex) {
                if(mWaitingConnectionInfoMap.containsKey(address)){
                    if(type.equals(mWaitingConnectionInfoMap.get(address))){
                        DLog.v_service(TAG, "remove Waiting Connection Info ("+address+" type :"+type+")");
                        mWaitingConnectionInfoMap.remove(address);
                    }else{
                        DLog.w_service(TAG, "remove Waiting Connection Info failed as not same type ("+address+" type :"+type+"), Waiting type :"+mWaitingConnectionInfoMap.get(address) +")");
                    }
                }
            }
        }
    }

    /**
     * Empties only the general waiting map; the SCS and SPP waiting maps keep their entries.
     */
    public void clearWaitingConnectionInfo(){
        synchronized (mWaitingConnectionInfoMutex) {
            mWaitingConnectionInfoMap.clear();
        }
    }

    /**
     * Returns the live map rather than a copy, so the lock covers only the return and callers see
     * every later change.
     */
    public HashMap<String, String> getWaitingConnectionInfo(){
        synchronized (mWaitingConnectionInfoMutex) {
            DLog.v_service(TAG, "get Waiting Connection Info");
            return mWaitingConnectionInfoMap;
        }
    }

    /**
     * Adds only when the address is absent, so the first type stored stays until
     * removeSCSWaitingConnectionInfo removes it.
     */
    public void setSCSWaitingConnectionInfo(String address, String type){
        synchronized (mWaitingConnectionInfoMutex) {
            if(!mSCSWaitingConnectionInfoMap.containsKey(address)){
                DLog.v_service(TAG, "set SCS Waiting Connection Info ("+address+" / "+type+")");
                mSCSWaitingConnectionInfoMap.put(address, type);
            }
        }
    }

    public void removeSCSWaitingConnectionInfo(String address){
        if(address == null){
            DLog.v_service(TAG, "removeSCSWaitingConnectionInfo - invalid request (address is null)");
        }else {
            synchronized (mWaitingConnectionInfoMutex) {
                if(mSCSWaitingConnectionInfoMap == null) {
                    DLog.v_service(TAG, "mSCSWaitingConnectionInfoMap is null");
                }else{
                    DLog.v_service(TAG, "remove SCS Waiting Connection Info ("+address+")");
                    if(mSCSWaitingConnectionInfoMap.containsKey(address)){
                        mSCSWaitingConnectionInfoMap.remove(address);
                    }
                }
            }
        }
    }

    /**
     * Returns the live SCS map by reference, like getWaitingConnectionInfo.
     */
    public HashMap<String, String> getSCSWaitingConnectionInfo(){
        synchronized (mWaitingConnectionInfoMutex) {
            DLog.v_service(TAG, "get SCS Waiting Connection Info");
            return mSCSWaitingConnectionInfoMap;
        }
    }

    /**
     * Keeps the first type stored for an address; this runs under the SPP mutex, not the general
     * one.
     */
    public void setSPPSWaitingConnectionInfo(String address, String type){
        synchronized (mSppWaitingConnectionInfoMutex) {
            if(!mSppWaitingConnectionInfoMap.containsKey(address)){
                DLog.v_service(TAG, "set SPP Waiting Connection Info ("+address+" / "+type+")");
                mSppWaitingConnectionInfoMap.put(address, type);
            }
        }
    }

    public void removeSPPWaitingConnectionInfo(String address){
        if(address == null){
            DLog.v_service(TAG, "removeSSPPWaitingConnectionInfo - invalid request (address is null)");
        }else {
            synchronized (mSppWaitingConnectionInfoMutex) {
                if(mSppWaitingConnectionInfoMap == null) {
                    DLog.v_service(TAG, "mSppWaitingConnectionInfoMap is null");
                }else{
                    DLog.v_service(TAG, "remove SPP Waiting Connection Info ("+address+")");
                    if(mSppWaitingConnectionInfoMap.containsKey(address)){
                        mSppWaitingConnectionInfoMap.remove(address);
                    }
                }
            }
        }
    }

    public HashMap<String, String> getSPPWaitingConnectionInfo(){
        synchronized (mSppWaitingConnectionInfoMutex) {
            DLog.v_service(TAG, "get SPP Waiting Connection Info");
            return mSppWaitingConnectionInfoMap;
        }
    }


    /**
     * Adds the address to the requested-device list once. onReceivedEvent drops events for devices
     * outside that list, so this must happen before events for a newly requested device are
     * expected.
     */
    private void setConnectionRequestedDevice(BluetoothDevice device) {
        DLog.d_service(TAG, "setConnectionRequestedDevice");
        if (! mWearableState.isRequestedDeviceList(device.getAddress())) {
            if (! mWearableState.putRequestedDeviceList(device.getAddress())) {
                DLog.w_service(TAG, "FAIL: putRequestedDeviceList: " + device.getAddress());
            } else {
                DLog.d_service(TAG, "SUCCESS: putRequestedDeviceList: " + device.getAddress());
            }
        } else {
            DLog.v_service(TAG, "Already set !! ");
        }
    }

    @Override
    protected Worker createWorker() {
        return new ServiceControlWorker();
    }

    /**
     * Maps a type name to its handler. An unknown name makes valueOf throw, which leaves ALL and
     * falls into the default branch returning null. Only SPP, HFP, SCS and WIFIP2P are put into
     * mProfileHandlers by this class, so PAN, GATT and SWITCH also yield null.
     */
    public ProfileHandler getProfileHandler(String type){
        ProfileHandler profileHandler  = null;
        ServiceType eServiceType = Event.ServiceType.ALL;

        try{
            eServiceType = Event.ServiceType.valueOf(type);
        }catch (Exception e) {
            DLog.d_service(TAG, "Catched *"+e.getMessage());
        }

        switch(eServiceType){
            case SPP:
            case HFP:
            case PAN:
            case GATT:
            case SCS:
            case WIFIP2P:
            case SWITCH:
                profileHandler = mProfileHandlers.get(eServiceType);
                break;
            default:
                DLog.w_service(TAG, "getProfileHandler: Invalid service type! Should NOT enter here.");
                break;
        }

        return profileHandler;
    }

    /**
     * Used for devices outside the requested list, so the HFP handler still sees their HFP state
     * changes.
     */
    private void notifyEvent2HFPHandlers(BluetoothDevice device, Bundle bundle) {
        String service = bundle.getString("BUNDLE_CMKEY_STRING_SERVICETYPE");
        if (ServiceType.HFP.name().equals(service)) {
            ProfileHandler profileHandler = getProfileHandler(service);
            if (profileHandler != null) {
                profileHandler.onConnectionEventReceived(device, bundle);
            }
        }
    }

    /**
     * Events whose RECONNECTION_STRING_STEP is MSG_SAACCESSORY_ERROR are kept from the profile
     * handlers; handleReconnectEvent still processes them.
     */
    private void notifyEvent2ProfileHandlers(String service, BluetoothDevice device, Bundle bundle){

        String status = bundle.getString("RECONNECTION_STRING_STEP");
        if(status != null && status.equals("MSG_SAACCESSORY_ERROR")){
            DLog.w_service(TAG, "Error Event is not notified to service handlers");
            return;
        }
        ProfileHandler profileHandler = getProfileHandler(service);
        if (profileHandler != null){
            profileHandler.onConnectionEventReceived(device, bundle); // notify each profile handler.
        }
    }

    /**
     * Reasons for which an SPP error in handleReconnectEvent also posts a NotifyEvent with the
     * event's status; any other reason only goes on to command 24.
     */
    private boolean isError(String reason){
        DLog.d_service(TAG, "SAP Error reason: "+reason);
        return "SOCKET_CLOSE_FAILED".equals(reason)
                ||"SOCKET_CREATION_FAILED".equals(reason)
                ||"SOCKET_READ_WRITE_FAILED".equals(reason)
                ||"ACCESSORY_ALREADY_CONNECTED".equals(reason)
                ||"ACCESSORY_NOT_PAIRED".equals(reason)
                ||"ACCESSORY_FRAMEWORK_INCOMPATIBLE".equals(reason)
                ||"ERROR_FATAL".equals(reason)
                ||"ANOTHER_TRANSPORT_IS_ACTIVE".equals(reason);
    }

    /**
     * Called from connectAllAction when the adapter is already on, before any connect is
     * attempted.
     */
    public void restartAutoSwitch() {
        mAutoSwitchManager.restart();
    }

    /**
     * Sends every SAP disconnect or error step on to command 24 with the original bundle. For an
     * SPP error whose reason isError accepts, it first posts a NotifyEvent with status, so
     * subscribers get an ALL-level update. Events without RECONNECTION_STRING_STEP do nothing
     * here.
     */
    private void handleReconnectEvent(String status, Bundle bundle,
            BluetoothDevice device, Bundle deviceBundle) {
        // 1. Disconnect : Let ConnectionController handle this
        String serviceType = bundle.getString("BUNDLE_CMKEY_STRING_SERVICETYPE");
        String reason = bundle.getString("BUNDLE_CMKEY_STRING_ERRORCODE");
        String recoveryStatus = bundle.getString("RECONNECTION_STRING_STEP");


        if (recoveryStatus != null) {
            DLog.k_service(TAG, "handleReconnectEvent - Status : " + recoveryStatus);
            if(recoveryStatus.equals("MSG_SAACCESSORY_DISCONNECT")) {
                //#1. Normal disconnected case.
                getConnectionManager().requestCommand(24, bundle);
            }
            // 2. Error : ReConnection
            else if (recoveryStatus.equals("MSG_SAACCESSORY_ERROR") ) {
                //#2. Profile error

                if(Event.ServiceType.SPP.name().equals(serviceType) && isError(reason)){
                    DLog.w_service(TAG, "SPP error : " + reason +"do notify disconect_all");
                    //going to disconnected because notify "disconnect_all" to HOST
                    triggerNotifyEvent(device.getAddress(), deviceBundle, status);

                }else{
                    DLog.w_service(TAG, "SCS error : " + reason + " and service type : " + serviceType);
                }
                getConnectionManager().requestCommand(24, bundle);
            }
        }
    }

    /**
     * Only CONNECTED and DISCONNECTED have HFP handlers; other states are ignored.
     */
    private void handleHFPEvent(String status, Bundle bundle,BluetoothDevice device,Intent intent) {
        DLog.d_service(TAG, "handleHFPEvent - Status : " + status);
        if(Event.ServiceState.CONNECTED.name().equals(status)) { handleHFPConnected(status, bundle, device, intent); }
        else if(Event.ServiceState.DISCONNECTED.name().equals(status)){ handleHFPDisconnected(status, bundle, device, intent); }
    }

    /**
     * Only CONNECTED and DISCONNECTED have SPP handlers; other states are ignored.
     */
    private void handleSPPEvent(String status, Bundle bundle,BluetoothDevice device, Bundle deviceBundle, int event) {
        DLog.k_service(TAG, "handleSPPEvent - Status : " + status);

        if(Event.ServiceState.CONNECTED.name().equals(status)) { handleSPPConnected(status, bundle, device, deviceBundle,event); }
        else if(Event.ServiceState.DISCONNECTED.name().equals(status)){ handleSPPDisconnected(status, bundle, device, deviceBundle,event); }
    }

    /**
     * SCS also has handlers for LOGGED_IN and LOGGED_OUT; CONNECTING and DISCONNECTING are
     * ignored.
     */
    private void handleSCSEvent(String status, Bundle bundle,BluetoothDevice device) {
        DLog.v_service(TAG, "handleSCSEvent - Status : " + status);
        if(Event.ServiceState.CONNECTED.name().equals(status)) { handleSCSConnected(status, bundle, device); }
        else if(Event.ServiceState.DISCONNECTED.name().equals(status)){ handleSCSDisconnected(status, bundle, device); }
        else if(Event.ServiceState.LOGGED_OUT.name().equals(status)){ handleSCSLoggedOut(status, bundle, device); }
        else if(Event.ServiceState.LOGGED_IN.name().equals(status)){ handleSCSLoggedIn(status, bundle, device); }
    }

    /**
     * Handles event 533, and does nothing if no device can be built from the nested
     * wearable-device bundle. Profile handlers are told first. SCS events then go to
     * handleSCSEvent and handleReconnectEvent. SPP and HFP events first post a NotifyEvent and
     * then run their own handler.
     */
    private void handleEventStateChange(int event, Bundle bundle, Intent intent) {

        DLog.d_service(TAG, "handleEventStateChange");

        Bundle deviceBundle = null;
        BluetoothDevice device = null;
        if (bundle != null) {
            deviceBundle = (Bundle) bundle
                    .getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
        }
        if (deviceBundle != null) {
            device = DeviceConverter.convertToBluetoothDevice(deviceBundle);
        }
        if (device != null) {
            String status = bundle
                    .getString("BUNDLE_CMKEY_STRING_SERVICESTATE");
            String serviceType = bundle
                    .getString("BUNDLE_CMKEY_STRING_SERVICETYPE");

            if (ServiceState.CONNECTED.name().equals(status)) {

                DLog.d_service(TAG, "" + serviceType + "" + status);
                // Any CONNECTED state clears the BR/EDR connecting flag that
                // singleCommand4Profiles or connectAll set when the request went out.
                mWearableState.setBREDRConnectingFlag(device, false);


                // Only an SPP connect on SDK N or later with a platform version of at least
                // SEM_PLATFORM_VERSION_81 forces the class of device and manufacturer data. Each
                // is forced only when isNeedToPutCOD or isNeedtoPutManufacturerData reports it is
                // missing, and a NoSuchMethodException from the factory is printed while handling
                // goes on.
                if(serviceType.equals(ServiceType.SPP.name()) && status.equals("CONNECTED")){
                    DLog.d_service(TAG, "need to check the status of Manufacturer data after sap connected");

                    int sepVersion = CommonUtilFactory.get().getSemPlatformVersion();
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && sepVersion >= SEM_PLATFORM_VERSION_81){
                        DLog.d_service(TAG, "set force static value upper N OS and SEP 8.1 : "+sepVersion);
                        if(isNeedToPutCOD(device)){
                            try{
                                boolean result = BluetoothDeviceFactory.get().setBluetoothClass(device,BluetoothUtil.getStaticGearCodValue());
                                if(result){
                                    DLog.d_service(TAG, "setBluetoothClass");
                                }
                            }catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            }
                        }

                        if(isNeedtoPutManufacturerData(device)){
                            try{
                                boolean result =BluetoothDeviceFactory.get().setManufacturerData(device, BluetoothUtil.getStaticManufactureData());
                                if(result){
                                    DLog.d_service(TAG, "setManufacturerData");
                                }
                            }catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }

            // Returns before the profile handlers see the event, so on such devices an HFP change
            // arriving here reaches no handler, no NotifyEvent and no HFP handling in this class.
            if(!BluetoothUtil.isSupportBLEDevice() &&
                    ServiceType.HFP.name().equals(serviceType)) {
                DLog.w_service(TAG, "HFP should ignore in OC devices - ignore event");
                return;
            }

            notifyEvent2ProfileHandlers(serviceType, device, bundle);

            if (ServiceType.SCS.name().equals(serviceType)) {
                handleSCSEvent(status, bundle, device);
                handleReconnectEvent(status, bundle, device, deviceBundle);
            } else {
                DLog.d_service(TAG, "Notify event for BT connection.");
                // The NotifyEvent is only posted here; it reads mWearableState when it runs, not
                // at posting time.
                triggerNotifyEvent(device.getAddress(), deviceBundle, status);
                if(ServiceType.SPP.name().equals(serviceType)){
                    handleSPPEvent(status, bundle, device, deviceBundle, event);
                    handleReconnectEvent(status, bundle, device, deviceBundle);
                }else if(ServiceType.HFP.name().equals(serviceType)){
                    handleHFPEvent(status, bundle, device,intent);
                }
                else{
                    DLog.w_service(TAG, "service name was UNKNOWN. must not enter here ");
                }
            }
        } else {
            DLog.w_service(TAG, "Device is null");
        }

    }

    /**
     * Wearable state is updated first, for every event with a bundle, even when the event is then
     * dropped. A device outside the requested list ends the method early; only event 533 is still
     * passed to the HFP handler, and only when BluetoothUtil.isSupportBLEDevice() is false. For a
     * requested device the raw event is published to subscribers before the switch.
     */
    @Override
    public void onReceivedEvent(int event, Bundle bundle, Intent intent) {
        DLog.d_service(TAG, "onReceivedEvent()");
        updateWearableState(event, bundle);
        BluetoothDevice device = null;
        Bundle deviceBundle = null;
        String status = "UNKNOWN";
        String serviceType = "UNKNOWN";
        if(bundle != null){
            deviceBundle = (Bundle) bundle.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
            status = bundle.getString("BUNDLE_CMKEY_STRING_SERVICESTATE");
            serviceType = bundle
                    .getString("BUNDLE_CMKEY_STRING_SERVICETYPE");

        }

        if (deviceBundle != null) {
            device = DeviceConverter.convertToBluetoothDevice(deviceBundle);
        }
        if (device != null) {
            if(!mWearableState.isRequestedDeviceList(device.getAddress())){
                DLog.w_service(TAG, "(Unknown device) Not notified to subscriber");
                if(!BluetoothUtil.isSupportBLEDevice() && event == 533){
                    notifyEvent2HFPHandlers(device, bundle);
                }
                return;
            }

            DLog.k_service(TAG, "NOTIFY EVENT ("+serviceType+") "+status +" : "+ device.getAddress());
            notify2Subscriber(event, bundle);
        }
        // Also reached when device is null; events 580 and 581 take their data from the intent,
        // not the bundle.
        switch (event) {
        case 533: // service state changed
            handleEventStateChange(event, bundle, intent);
            break;
        case 550: // auto lock: out of range
            if(device != null && mWearableState.isRequestedDeviceList(device.getAddress())){
                AutoLockManager.SendOutOfRangeAlert(getConnectionManager(), device);
            }
            break;
        case 551: // auto lock: in range
            // Unlike event 550, the device is passed on even when it is null.
            AutoLockManager.SendInRangeAlert(device);
            break;
        case 580: // set manual auto lock RSSI
            handleSetManualAutoLockRSSI(intent);
            break;
        case 581: // set auto switch status
            handleSetAutoSwtichStatus(intent);
            break;
        default:
            DLog.w_service(TAG, "onReceivedEvent: Invalid event! Should NOT enter here.");
            break;
        }
    }

    /**
     * Advances a device by one step of the connection sequence. With a waiting entry it requests
     * the stored type through command 21 while not all profiles are up, otherwise find peer,
     * otherwise feature exchange, otherwise it sends the auto-lock intent and drops the entry.
     * Without a waiting entry it resets the device set's check-passed value to 0 and its step to
     * CURRENT_STATUS_INIT.
     */
    public void requestWaitingConnection(Bundle bundle) {
        DLog.d_service(TAG, "Request Waiting Connection");
        if(bundle == null) {
            DLog.w_service(TAG, "RequestWaitingConnection - bundle is null");
            return;
        }
        Bundle deviceBundle = (Bundle)bundle.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
        if(deviceBundle == null) {
            DLog.w_service(TAG, "RequestWaitingConnection - deviceBundle is null");
            return;
        }
        BluetoothDevice device = DeviceConverter.convertToBluetoothDevice(deviceBundle);
        if(device == null) {
            DLog.w_service(TAG, "RequestWaitingConnection - device is null");
            return;
        }

        String address = device.getAddress();
        HashMap<String,String> WaitingConnectionMap = getWaitingConnectionInfo();
        if(WaitingConnectionMap.containsKey(address)) {
            String serviceType = WaitingConnectionMap.get(address);
            DLog.v_service(TAG, "Waiting Connection Info ("+address+" / "+serviceType+")");
            // A null type is only possible if the address was stored with a null value.
            if(serviceType == null) {
                DLog.w_service(TAG, "RequestWaitingConnection - no waiting connection request");
            } else if(!mWearableState.isConnected(device, ServiceType.ALL)) {
                DLog.d_service(TAG, "Request Waiting Connection");
                // The worker handles command 21 in connectAction with the stored type; for ALL
                // that goes through connectAll again, which picks the next missing step.
                requestCommandWithBundleAndString(21, deviceBundle, "BUNDLE_CMKEY_STRING_SERVICETYPE", serviceType);
            } else if(!mWearableState.isFindPeerComplete(device.getAddress())) {
                DLog.d_service(TAG, "find peer is still not completed. call the find peer!!");
                requestFindPeer(device);
            } else if(!mWearableState.isFeatureExchangeItemValid(device.getAddress())) {
                DLog.d_service(TAG, "feature exchange is still not completed. call the feature exchange!!");
                requestFeatureExchange(device);
            } else {
                DLog.d_service(TAG, "Request Waiting Connection: Already ALL connected!!");
                boolean autoLockService = mWearableState.getAutoLockService(address);
                AutoLockManager.SendAutoLockServiceIntent(getConnectionManager(), device, autoLockService);
                // Reached only when all profiles, find peer and feature exchange are done;
                // removing the entry stops later events from starting another step.
                removeWaitingConnectionInfo(address);
            }
        } else {
            AutoConnectSet deviceSet = mWearableState.getACDeviceSet(device.getAddress());
            if(deviceSet == null) {
                DLog.w_service(TAG, "connectAll : deviceSet is null.");
            } else {
                DLog.d_service(TAG, "There is no waiting connection. and need to set mCurrentStatus as INIT.");
                deviceSet.setCheckPassed(0);
                mWearableState.updateConnectionStep(device, ConnectionStep.CURRENT_STATUS_INIT);
            }
        }
    }

    /**
     * Cancels a pending notification for the address but keeps the task object for reuse.
     */
    protected void clearNotifyEventTask(String address) {
        if(mNotifyEventTask.get(address) != null) {
            NotifyEvent task = mNotifyEventTask.get(address);
            mDelayedNotifyHandler.removeCallbacks(task);
        }
    }

    /**
     * Creates the task on first use; SAPInitializationTask calls this to seed the last notified
     * state of a restored device.
     */
    public NotifyEvent getNotifyEventTask(BluetoothDevice device) {
        if(mNotifyEventTask.get(device.getAddress()) == null) {
            NotifyEvent temp = new NotifyEvent();
            mNotifyEventTask.put(device.getAddress(), temp);
        }
        return mNotifyEventTask.get(device.getAddress());
    }

    /**
     * Reuses one task per address: new data overwrites the old, and removeCallbacks before post
     * replaces a notification that has not run yet instead of doubling it. For example, CONNECTED
     * then DISCONNECTED posted before the first runs gives a single run with DISCONNECTED.
     */
    public void triggerNotifyEvent(String address, Bundle deviceBundle, String status) {
        DLog.d_service(TAG, "triggerNotifyEvent");
        if(mNotifyEventTask.get(address) == null) {
            DLog.d_service(TAG, "triggerNotifyEvent - null");
            NotifyEvent temp = new NotifyEvent();
            temp.setEventData(deviceBundle, status);
            mNotifyEventTask.put(address, temp);
        }
        DLog.d_service(TAG, "triggerNotifyEvent - update & do");
        NotifyEvent task = mNotifyEventTask.get(address);
        task.setEventData(deviceBundle, status);
        mDelayedNotifyHandler.removeCallbacks(task);
        mDelayedNotifyHandler.post(task);
    }

    /**
     * The step changes to FIND_PEER_ING only for an SPP-connected device, so an SCS-only find peer
     * leaves it alone. Command 33 carries the device item bundle.
     */
    private void requestFindPeer(BluetoothDevice device) {
        if(device == null) {
            DLog.d_service(TAG, "device is null.");
            return;
        }
        if(mWearableState.isConnected(device, ServiceType.SPP)) {
            mWearableState.updateConnectionStep(device, ConnectionStep.FIND_PEER_ING);
        }
        Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
        requestCommandWithBundle(33, itemBundle);
    }

    /**
     * Command 34 is sent with BUNDLE_BOOLEAN_FEATURE_EXCHANGE set to true; the step changes to
     * FEATURE_EXCHANGE_ING only when SPP is connected.
     */
    private void requestFeatureExchange(BluetoothDevice device) {
        if(device == null) {
            DLog.d_service(TAG, "device is null.");
            return;
        }
        if(mWearableState.isConnected(device, ServiceType.SPP)) {
            mWearableState.updateConnectionStep(device, ConnectionStep.FEATURE_EXCHANGE_ING);
        }
        Bundle reqBundle = new Bundle();
        Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
        reqBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
        reqBundle.putBoolean("BUNDLE_BOOLEAN_FEATURE_EXCHANGE", true);
        getConnectionManager().requestCommand(34, reqBundle);
    }

    /**
     * Returns -1 when no SCS handler is registered or the registered one is not an SCSHandler;
     * otherwise returns the SCSHandler result, which callSetAccount maps to an error type.
     */
    private int setAccount(String guid, String appId, String targetAppId, String token, String cc, String email,
            String appSecret, boolean dataNetwork, int mcc, int mnc, String tokenSecret) {
        ProfileHandler profileHandler = getProfileHandler(ServiceType.SCS.name());
        if(profileHandler == null) {
            DLog.w_service(TAG, "scs profile handler is not exist!");
            return -1;
        }
        if(!(profileHandler instanceof SCSHandler)) {
            DLog.w_service(TAG, "not instance of scs profile handler!");
            return -1;
        }
        SCSHandler scsHandler = (SCSHandler) profileHandler;
        return scsHandler.setAccount(guid, appId, targetAppId, token, cc, email, appSecret, dataNetwork, mcc, mnc, tokenSecret);
    }

    /**
     * Reads all account fields from the request; missing strings become null and missing numbers
     * become 0 or false. A result of 0 maps to SUCCESS, 1 to FAIL, and any other value, including
     * -1 from setAccount, to ERROR_SCS_ACCOUNT_INVALID_PARAMS.
     */
    private Bundle callSetAccount(Bundle bundle) {
        String guid = bundle.getString("BUNDLE_CMKEY_STRING_SCS_GUID");
        String appId = bundle.getString("BUNDLE_CMKEY_STRING_SCS_APPID");
        String targetAppId = bundle.getString("BUNDLE_CMKEY_STRING_SCS_TARGETAPPID");
        String token = bundle.getString("BUNDLE_CMKEY_STRING_SCS_TOKEN");
        String cc = bundle.getString("BUNDLE_CMKEY_STRING_SCS_CC");
        String email = bundle.getString("BUNDLE_CMKEY_STRING_SCS_EMAILID");
        String appSecret = bundle.getString("BUNDLE_CMKEY_STRING_SCS_APPSECRET");
        String tokenSecret = bundle.getString("BUNDLE_CMKEY_SES_TOKENSECRET");
        boolean dataNetwork = bundle.getBoolean("BUNDLE_CMKEY_BOOLEAN_SCS_DATANETWORK");
        int mcc = bundle.getInt("BUNDLE_CMKEY_INT_SCS_MCC");
        int mnc = bundle.getInt("BUNDLE_CMKEY_INT_SCS_MNC");
        int res = setAccount(guid, appId, targetAppId, token, cc, email, appSecret, dataNetwork, mcc, mnc, tokenSecret);

        Bundle resBundle = new Bundle();
        if(res == 0) {
            resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "SUCCESS");
        } else if(res == 1) {
            resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "FAIL");
        } else {
            resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "ERROR_SCS_ACCOUNT_INVALID_PARAMS");
        }
        return resBundle;
    }

    /**
     * Wraps the item bundle under BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE, the key from which this
     * class's worker reads the device.
     */
    private void requestCommandWithBundle(int cmd, Bundle itemBundle) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
        getConnectionManager().requestCommand(cmd, bundle);
    }

    /**
     * Same wrapping plus one string extra, used here for a service type, a reconnection step or an
     * auto-connection step.
     */
    private void requestCommandWithBundleAndString(int cmd, Bundle itemBundle, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
        bundle.putString(key, value);
        getConnectionManager().requestCommand(cmd, bundle);
    }

    /**
     * Clears the one-retry flag. If SPP is down and the device was used before, SPP is brought up.
     * While BLE auto connect runs and SCS is active, the remote flag is set and SCS is
     * disconnected, leaving handleSCSDisconnected to reconnect the BT profiles. Otherwise
     * SppConnectTask is posted at once. With SPP already up, the next waiting step is requested.
     */
    private void handleHFPConnected(String status, Bundle bundle,BluetoothDevice device, Intent intent) {

        DLog.v_service(TAG, "HFP Connected, So Set flag to false");
        setHFPRetryPerformed(device.getAddress(), false);
        boolean isLastConnected = mWearableState.isUsedDevice(device.getAddress());
        boolean isSPPConnected = mWearableState.isConnected(device, ServiceType.SPP);

        if(!isSPPConnected && isLastConnected) {
            boolean bOnRemoteFlag = false;
            if(getConnectionManager().getConnectionController().isRunningBleAutoConnectService()){
                DLog.d_service(TAG, "isRunningBleAutoConnectService is true, Request SCS Disconnect");
                if(isEnableSCSServiceState(device)){
                    AutoConnectSet deviceSet  = mWearableState.getACDeviceSet(device.getAddress());
                    if(deviceSet != null) {
                        DLog.w_service(TAG, "deviceSet is not null, setting remote flag to true");
                        deviceSet.setRemoteFlag(true);
                        mWearableState.updateACdeviceSet(device.getAddress(), deviceSet);
                        bOnRemoteFlag = true;
                    }
                    disconnectSCS(device);
                }
            }
            if(!bOnRemoteFlag){
                DLog.d_service(TAG, "remote flag is false, Connect SPP *** Gear HFP initiate scenario");
                SppConnectTask task = new SppConnectTask(device);
                mSPPConnectHandler.post(task);
            }
        } else {
            DLog.w_service(TAG, "SPP already connected for Old Auto Connection(HFP)...");
            requestWaitingConnection(bundle);
        }
    }

    // return true if the Settings is request to disconnect
    private boolean isHFPDisconnectedFromSettings(BluetoothDevice device,Intent intent) {
        // The result defaults to true. With a caller package, it is whether
        // BluetoothUtil.isHFPWhiteListPackage accepts that package. Without one, it stays true if
        // PACKAGE_ANDROID_AUTO is not installed or the adapter is connectable and discoverable,
        // and otherwise becomes false only when the HFP handler reports priority on. Any exception
        // leaves the value set so far.
        boolean bSamsungDevice = true;
        try {
            String callerName = intent.getStringExtra("com.samsung.bt.hfp.intent.extra.DISCONNECT_CALLING_PACKAGE_NAME");

            DLog.d_service(TAG, "isHFPDisconnectedFromSettings - caller name : " + callerName);
            if (callerName == null) {
                /* Android Auto head units may disconnect HFP without a caller name;
                 * in that case the disconnection is not treated as coming from Settings.
                 */
                DLog.d_service(TAG,"isHFPDisconnectedFromSettings - caller name is null. sdk : " + Build.VERSION.SDK_INT);
                if (!CommonUtils.isExistPackage(ConnectionManager.getContext(), PACKAGE_ANDROID_AUTO)) {
                    DLog.d_service(TAG, "isHFPDisconnectedFromSettings - not exist Android Auto");
                } else {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    if (adapter != null) {
                        int eScanMode = adapter.getScanMode();

                        DLog.d_service(TAG, "isHFPDisconnectedFromSettings - getScanMode : " + eScanMode);
                        if (eScanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE ) {
                            DLog.d_service(TAG, "isHFPDisconnectedFromSettings - getScanMode : DISCOVERABLE");
                            return bSamsungDevice;
                        }
                    }

                    HFPHandlerForSAMSUNG hfpHandler = (HFPHandlerForSAMSUNG)getProfileHandler(ServiceType.HFP.name());
                    boolean bIsPriorityOn = false;
                    if (hfpHandler != null) {
                        bIsPriorityOn = hfpHandler.isPriorityOn(device);
                    }
                    if (! bIsPriorityOn ){
                        DLog.d_service(TAG, "isHFPDisconnectedFromSettings - isPriorityOn : false");
                    } else {
                        DLog.d_service(TAG, "[VOC] isHFPDisconnectedFromSettings - 3rd party app made disconntion");
                        bSamsungDevice = false;
                    }
                }
            } else {
                bSamsungDevice = BluetoothUtil.isHFPWhiteListPackage(callerName);
            }
        } catch (Exception e) {
            DLog.d_service(TAG, "Catched *"+e.getMessage());
        }
        return bSamsungDevice;
    }

    /**
     * States come from the intent and default to Integer.MIN_VALUE. A DISCONNECTING to
     * DISCONNECTED change from Settings schedules an SPP disconnect after 2000 ms. Any other drop
     * retries HFP once after HFP_CONNECTION_RECOVERY_WAITING_TIME while SPP is up. For example,
     * the first drop sets the flag and schedules; the second finds the flag set, clears it and
     * gives up; a third would retry again.
     */
    private void handleHFPDisconnected(String status, Bundle bundle,BluetoothDevice device, Intent intent) {
        DLog.v_service(TAG, "HFP Disconnected");
        int prev_staus = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, Integer.MIN_VALUE);
        int current_status = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, Integer.MIN_VALUE);
        DLog.v_service(TAG, "HFP status : "+prev_staus+" -> "+current_status);
        if(current_status == BluetoothProfile.STATE_DISCONNECTED){
            if(prev_staus == BluetoothProfile.STATE_DISCONNECTING  && isHFPDisconnectedFromSettings(device,intent)){
                DLog.k_service(TAG, "SPP Disconnect *** HFP Disconnected from Settings scenario");
                SppDisconnectTask task = new SppDisconnectTask(device);
                mSPPDisconnectHandler.postDelayed(task, 2000);
                setHFPRetryPerformed(device.getAddress(), false);

            }else{
                boolean isSPPConnected = mWearableState.isConnected(device, ServiceType.SPP);
                DLog.w_service(TAG, "HFP Disconnected abnormally!");
                // Retry HFP connection only once while SPP is connected
                if(isSPPConnected && !isHFPRetryperformed(device.getAddress())  ){
                    setHFPRetryPerformed(device.getAddress(), true);
                    DLog.v_service(TAG, "Schedule HFP connection Again");
                    if(mHFPConnRetryTask.get(device.getAddress()) == null){
                        HFPConnectionRetryTask temp = new HFPConnectionRetryTask(device);
                        mHFPConnRetryTask.put(device.getAddress(), temp);
                    }
                    HFPConnectionRetryTask task = mHFPConnRetryTask.get(device.getAddress());
                    mHFPReconnectHandler.removeCallbacks(task);
                    mHFPReconnectHandler.postDelayed(task,HFP_CONNECTION_RECOVERY_WAITING_TIME);

                }else{
                    if(isSPPConnected){
                        DLog.w_service(TAG, "HFP connection already retried. Unset BR/EDR flag.");
                        mWearableState.setBREDRConnectingFlag(device, false);
                    }
                    setHFPRetryPerformed(device.getAddress(), false);
                    DLog.w_service(TAG, "Either SPP is already disconnected or HFP connection already retried. Ignore this time");
                }
            }


            // A drop straight from CONNECTING ends a failed connect. If auto connection was
            // flagged, the flag is cleared and command 23 receives the bundle with
            // HFP_CONNECTION_FAIL. This check runs on the same event after the retry logic above.
            if(prev_staus == BluetoothProfile.STATE_CONNECTING ){
                AutoConnectSet deviceSet = mWearableState.getACDeviceSet(device.getAddress());
                if(deviceSet != null){
                    DLog.d_service(TAG, "Received HFP State (connecting->disconnected), AC Flag is "+deviceSet.getAutoConnectionFlag());
                    if(deviceSet.getAutoConnectionFlag()){
                        deviceSet.setAutoConnectionFlag(false);
                        mWearableState.updateACdeviceSet(device.getAddress(), deviceSet);
                        // Writes into the incoming event bundle itself before passing it on.
                        bundle.putString("AUTO_CONNECTION_STRING_STEP", "HFP_CONNECTION_FAIL");
                        getConnectionManager().requestCommand(23, bundle);
                    }
                }else{
                    DLog.w_service(TAG, "STATE_CONNECTING -> STATE_DISCONNECTED : deviceSet is null..");
                }
            }
        } else {
            // Any final state other than DISCONNECTED only resets the retry flag.
            DLog.v_service(TAG, "Disconnected as AC condition");
            setHFPRetryPerformed(device.getAddress(), false);
        }
    }

    /**
     * Stores ALL as the waiting type first, so the requestWaitingConnection at the end continues
     * into find peer and feature exchange. It then resets standard auto-connect bookkeeping,
     * records the address for data exchange, forces SCS to DISCONNECTED, and, if HFP is already
     * up, records HFP as CONNECTED and posts a notify.
     */
    private void handleSPPConnected(String status, Bundle bundle,BluetoothDevice device, Bundle deviceBundle, int event) {
        DLog.v_service(TAG, "Setting Waiting Connection Info for connectAll routine");
        setWaitingConnectionInfo(device.getAddress(), ServiceType.ALL.name());

        if(mWearableState == null){
            DLog.w_service(TAG, "handleSPPConnected - mWearableState is null. return this routine");
            return;
        }

        AutoConnectSet deviceSet = mWearableState.getACDeviceSet(device.getAddress());
        if (deviceSet != null) {
            RecoveryHandler recoveryHandler = deviceSet.getAutoConnector();

            // With the standard auto-connect handler, data-exchanger details are cleared so the
            // coming find peer starts fresh, and the auto-connection flag is turned off.
            if (recoveryHandler != null && recoveryHandler instanceof StandardAutoConnectHandler) {
                DLog.d_service(TAG, "use StandardAutoConnectHandler");
                //After SPP connected, Clear details so that FIND_PEER will be successful.
                DLog.d_service(TAG, "Clearing DataExchanger details so that FIND_PEER is successfull.");
                DLog.v_service(TAG, "Currently SPP & SCS are simultaneously getting connected.");
                getConnectionManager().getDataExchangeController().clearDataExhangerDetails(device.getAddress());
                deviceSet.setAutoConnectionFlag(false);
                mWearableState.updateACdeviceSet(device.getAddress(), deviceSet);
            }
        }

        DLog.v_service(TAG, "SPP connected. set address to DataExchangeController");

        Set<String> hmDeviceList = mWearableState.getRequestedDeviceList();
        // Only requested devices become the data-exchange target here.
        if(hmDeviceList.contains(device.getAddress())) {
            getConnectionManager().getDataExchangeController().setAddress(device.getAddress());
        }

        DLog.v_service(TAG, "write address in Settings");
        // On SDK 23 and lower, and only when CommonUtils.isSamsungDevice() is true, the address is
        // written to Settings.System under its key; any exception is logged and ignored.
        if(Build.VERSION.SDK_INT <= 23) {
            try{
                if(CommonUtils.isSamsungDevice()) {
                    DLog.d_service(TAG, "write address in Settings on M OS(only samsung device).");
                    Settings.System.putString(ConnectionManager.getContext().getContentResolver(), "samsung_gear", device.getAddress());
                }
            }catch(Exception e){
                DLog.d_service(TAG, "Exception on writting the address in Setting.");
            }
        }


        // SCS can not stay connected while SPP is connected
        Event.ServiceState SCSState = mWearableState.getServiceState(device, ServiceType.SCS);
        if(!Event.ServiceState.DISCONNECTED.equals(SCSState)){
            DLog.d_service(TAG, "SPP Connected. So, SCS state must be Disconnected");
            mWearableState.setConnectedState(device, ServiceType.SCS, ServiceState.DISCONNECTED);
            if(getConnectionManager().getConnectionController().isRemoteflagEnable(device)){
                DLog.v_service(TAG, "So, Set remote flag to false");
                getConnectionManager().getConnectionController().setRemoteflag(device, false);
            }
        }

        // HFP/SPP Both connected -> update HFP state and notify
        ProfileHandler profileHandler = getProfileHandler(ServiceType.HFP.name());
        if(profileHandler != null){
            // The new HFP CONNECTED bundle goes through updateWearableState before the notify is
            // posted, so NotifyEvent can find all profiles up.
            if( ((HFPHandler)profileHandler).isHfpConnected(device) ) {
                DLog.d_service(TAG, "Both SPP and HFP are connected");
                Bundle resbundleHfp = new Bundle();
                resbundleHfp.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);
                resbundleHfp.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.HFP.name());
                resbundleHfp.putString("BUNDLE_CMKEY_STRING_SERVICESTATE", ServiceState.CONNECTED.name());
                updateWearableState(event, resbundleHfp);
                triggerNotifyEvent(device.getAddress(), deviceBundle, status);
            }
            // requestWaitingConnection is reached only when an HFP handler is registered.
            DLog.d_service(TAG, "Request Connection after SERVICE CONNECTED");
            requestWaitingConnection(bundle);

        }
    }

    /**
     * Find peer must be redone on the next connect. An SCS state left at DISCONNECTING or UNKNOWN
     * is settled as DISCONNECTED and the remote flag is cleared. If HFP is still connected,
     * SPPConnectionRetryTask is scheduled after SAP_CONNECTION_RECOVERY_WAITING_TIME, replacing
     * any pending one.
     */
    private void handleSPPDisconnected(String status, Bundle bundle,BluetoothDevice device, Bundle deviceBundle, int event) {

        DLog.v_service(TAG, "setFindPeerComplete: false");
        mWearableState.setFindPeerComplete(device.getAddress(), false);
        Event.ServiceState SCSState = mWearableState.getServiceState(device, ServiceType.SCS);
        if(Event.ServiceState.DISCONNECTING.equals(SCSState) || Event.ServiceState.UNKNOWN.equals(SCSState)){
            DLog.v_service(TAG, "So, SCS state can not be in unknown or Disconnecting");
            mWearableState.setConnectedState(device, ServiceType.SCS, ServiceState.DISCONNECTED);
            if(getConnectionManager().getConnectionController().isRemoteflagEnable(device)){
                DLog.v_service(TAG, "So, Set remote flag to false");
                getConnectionManager().getConnectionController().setRemoteflag(device, false);
            }
        }

        ServiceState state_HFP = mWearableState.getServiceState(device, ServiceType.HFP);
        if (state_HFP == ServiceState.CONNECTED) {
            DLog.d_service(TAG, "HFP connected - Schedule SPP connection");

            if(mSPPConnRetryTask.get(device.getAddress()) == null){
                SPPConnectionRetryTask temp = new SPPConnectionRetryTask(device);
                mSPPConnRetryTask.put(device.getAddress(), temp);
            }
            SPPConnectionRetryTask task = mSPPConnRetryTask.get(device.getAddress());
            mSPPReconnectHandler.removeCallbacks(task);
            mSPPReconnectHandler.postDelayed(task,SAP_CONNECTION_RECOVERY_WAITING_TIME);
        }
    }

    /**
     * An SCS connect sets the data-exchange address and starts find peer at once, unless find peer
     * already completed.
     */
    private void handleSCSConnected(String status, Bundle bundle,BluetoothDevice device) {
        if(!mWearableState.isFindPeerComplete(device.getAddress())){
            DLog.d_service(TAG, "Request Find Peer after SCS connection.");
            getConnectionManager().getDataExchangeController().setAddress(device.getAddress());
            requestFindPeer(device);
        }
    }

    /**
     * Clears find-peer state and retries. Unless scsConnectionErrorHandler reports one of its
     * fatal reasons, the remote flag hands the device back to Bluetooth: connectAllBTProfile runs
     * when auto connection is not already running, and the remote flag on the device set is then
     * cleared.
     */
    private void handleSCSDisconnected(String status, Bundle bundle,BluetoothDevice device) {

        mWearableState.setFindPeerComplete(device.getAddress(), false);
        DLog.d_service(TAG, "SCS DISCONNECTED, Reset FindPeer Task ");
        clearRetryFindPeerTask(device);

        if (!scsConnectionErrorHandler(bundle, device)) {
            if (getConnectionManager().getConnectionController().
                            isRemoteflagEnable(device)) {
                if(!getConnectionManager().getConnectionController().isAutoConnectionRunning(device)){
                    DLog.d_service(TAG, "AutoConnection not running, trigger BT Connection");
                    getConnectionManager().getConnectionController().connectAllBTProfile(device);
                }
                AutoConnectSet deviceSet = mWearableState.getACDeviceSet(device.getAddress());
                if(deviceSet == null){
                    DLog.w_service(TAG, "deviceSet is null");
                }else{
                    deviceSet.setRemoteFlag(false);
                    mWearableState.updateACdeviceSet(device.getAddress(), deviceSet);
                }
            }
        } else {
            DLog.w_service(TAG, "Handle SCS Errors in reconnectHandler...");
        }
    }

    /**
     * Records LOGGED_OUT directly in wearable state and stops find-peer retries.
     */
    private void handleSCSLoggedOut(String status, Bundle bundle,BluetoothDevice device) {
        mWearableState.setConnectedState(device, ServiceType.SCS, ServiceState.LOGGED_OUT);
        DLog.d_service(TAG, "SCS LOGGED_OUT, Remove FindPeer task ");
        clearRetryFindPeerTask(device);
    }

    /**
     * Records CONNECTED; find peer then goes through retryFindPeer, whose first call uses zero
     * delay because counter 0 gives delay 0.
     */
    private void handleSCSLoggedIn(String status, Bundle bundle,BluetoothDevice device) {
        mWearableState.setConnectedState(device, ServiceType.SCS, ServiceState.CONNECTED);
        if(!mWearableState.isFindPeerComplete(device.getAddress())) {
            DLog.d_service(TAG, "Request Find Peer after SCS connection.");
            retryFindPeer(device);
        }
    }

    /**
     * Both IN_RANGE and MID_RANGE must parse as integers, or the method returns with nothing
     * changed. Each device connected on ALL profiles gets the values through
     * AutoLockManager.setManualRssi, and the loop stops at the first check that finds Bluetooth
     * off.
     */
    private void handleSetManualAutoLockRSSI(Intent intent) {

        if(intent != null){

            String min_rssi_string = intent.getStringExtra("IN_RANGE");
            String mid_rssi_string = intent.getStringExtra("MID_RANGE");
            int min_rssi;
            try{
                min_rssi = Integer.parseInt(min_rssi_string);
            }catch (Exception e) {
                DLog.w_service(TAG, "MSG_SET_MANUAL_AUTO_LOCK_RSSI - min_rssi exception : "+e.toString());
                return;
            }

            int mid_rssi;
            try{
                mid_rssi = Integer.parseInt(mid_rssi_string);
            }catch (Exception e) {
                DLog.w_service(TAG, "MSG_SET_MANUAL_AUTO_LOCK_RSSI - mid_rssi exception : "+e.toString());
                return;
            }

            DLog.d_service(TAG, "MSG_SET_MANUAL_AUTO_LOCK_RSSI : RSSI Values :"+min_rssi + " and "+mid_rssi);
            CopyOnWriteArrayList<BluetoothDevice> wearableDevices = mWearableState.getConnectedDevices(ServiceType.ALL );
            for(BluetoothDevice bt : wearableDevices){
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if(!adapter.isEnabled()){
                    DLog.w_service(TAG, "MSG_SET_MANUAL_AUTO_LOCK_RSSI - BT not enabled");
                    break;
                }
                BluetoothDevice device = adapter.getRemoteDevice(bt.getAddress());

                if(device != null){
                    DLog.d_service(TAG, "Call setRSSI for device address :"+device.getAddress());
                    AutoLockManager.setManualRssi(getConnectionManager(), device, min_rssi, mid_rssi);
                }

            }
        }else{
            DLog.w_service(TAG, "MSG_SET_MANUAL_AUTO_LOCK_RSSI - intent is null");
        }
    }

    /**
     * Starts or stops AutoSwitchManager; a missing status extra counts as off.
     */
    private void handleSetAutoSwtichStatus(Intent intent) {
        boolean isSwitchON = intent.getBooleanExtra("status", false);
        changeAutoSwitchMode(isSwitchON);
    }

    private void changeAutoSwitchMode(boolean isSwitchON) {
        DLog.d_service(TAG, "handleSetAutoSwtichStatus - isSwitchON : "+isSwitchON);
        if(isSwitchON){
            mAutoSwitchManager.start();
        }else{
            mAutoSwitchManager.stop();
        }
    }

    /**
     * Runs each command message on ConnectionManager.excutor, off the caller's thread. Every
     * command except 38 and 40 needs a device from the message bundle and gets FAIL at once
     * without one. The inner helpers read the captured message, so they always act on the command
     * being run.
     */
    private class ServiceControlWorker extends Worker {
        /**
         * Case 38 falls into default, which only breaks, so both 38 and 40 return false.
         */
        private boolean isNeedDeviceObjectCMD(int cmdID) {
            boolean bIsNeed = true;
            switch(cmdID) {
            case 38: // SCS set account
            case 40: // set auto switch off/on
                bIsNeed = false;
            default:
                break;
            }
            return bIsNeed;
        }

        @Override
        public void work(final CVMessage message) {
            ConnectionManager.excutor.execute((new Runnable() {

                @Override
                public void run() {
                    Bundle bundle = message.getBundle();
                    int cmdID = message.getCmdID();
                    Bundle itemBundle = (Bundle)bundle.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
                    // A missing service type is read as ALL.
                    String sType = bundle.getString("BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.ALL.name());
                    BluetoothDevice device = DeviceConverter.convertToBluetoothDevice(itemBundle);
                    if (device == null && isNeedDeviceObjectCMD(cmdID)) {
                        DLog.w_service(TAG, "Bluetooth device is null!!");
                        Bundle resBundle = new Bundle();
                        resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "FAIL");
                        response(resBundle);
                        return ;
                    }
                    switch (cmdID) {
                    case 21:
                        connectAction(device);
                        break;
                    case 25:
                        DLog.k_service(TAG, "[HM] REQUESTED : CMD_CONNECT - " + sType);
                        connectAllAction(device, sType);
                        break;
                    // Falls through into case 22 after possibly setting the response flag, so
                    // CMD_DISCONNECT also runs disconnectAction.
                    case 32:
                        DLog.k_service(TAG, "[HM] REQUESTED : CMD_DISCONNECT - " + sType);
                        disconnectAllAction(device);
                        DLog.k_service(TAG, "must call CMD_DISCONNECT also");
                    case 22:
                        disconnectAction(device);
                        break;
                    case 36:
                        cancelAction(device);
                        break;
                    case 35:
                        manualDisconnectAction(device);
                        break;
                    case 38:
                        DLog.k_service(TAG, "[HM] REQUESTED : CMD_SCS_SETACCOUNT");
                        setScsSetAccountAction(device, bundle);
                        break;
                    case 39:
                        DLog.k_service(TAG, "[HM] REQUESTED : CMD_SET_AUTO_CONNECT_MODE");
                        setAutoConnectAction(device, bundle);
                        break;
                    case 40:
                        DLog.k_service(TAG, "[HM] REQUESTED : CMD_SET_AUTO_SWITCH_OFF_ON");
                        setAutoSwitchAction(device, bundle);
                        break;
                    default:
                        DLog.w_service(TAG, "Invalid service type! Should NOT enter here.");
                        break;
                    }
                }
                // Turning auto-connect mode off while no profile is connected stops auto
                // connection, disconnects an active SCS and removes the address from the
                // auto-connect list. Turning it on changes nothing here. The answer is always
                // SUCCESS with the device bundle.
                private void setAutoConnectAction(BluetoothDevice device, Bundle bundle) {
                    DLog.d_service(TAG, "setAutoConnectAction");
                    boolean bIsAutoMode = bundle.getBoolean("BUNDLE_CMKEY_BOOLEAN_IS_ACMODE");
                    if (! bIsAutoMode) {
                        if(!mWearableState.isConnected(device, ServiceType.ALL)) {
                            //when DisConnect WearableDevice, ConnectionController must stop AC mode.
                            DLog.w_service(TAG, "CMD_SET_AUTO_CONNECT_MODE - Stop AC mode!!");
                            getConnectionManager().getConnectionController().stopAutoConnection(device);
                            if (disconnectSCS(device)) {
                                DLog.d_service(TAG, "CMD_SET_AUTO_CONNECT_MODE - stop SCS");
                            }

                            getConnectionManager().getConnectionController().removeACAddress(device.getAddress());
                            DLog.d_service(TAG, "CMD_SET_AUTO_CONNECT_MODE - Remove AC address : "+device.getAddress());
                        }
                    }
                    Bundle deviceBundle = DeviceConverter.convertToItemBundle(device);
                    Bundle resBundle = new Bundle();
                    resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "SUCCESS");
                    resBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);
                    DLog.v_service(TAG, "CMD_SET_AUTO_CONNECT_MODE complete.");
                    response(resBundle);
                }

                // Needs no device; the SCSHandler result is mapped by callSetAccount into the
                // response.
                private void setScsSetAccountAction(BluetoothDevice device, Bundle bundle) {
                    DLog.d_service(TAG, "setScsSetAccountAction");
                    Bundle resBundle = callSetAccount(bundle);
                    response(resBundle);
                }

                // Always answers SUCCESS after changing the auto-switch mode; a missing extra
                // means off.
                private void setAutoSwitchAction(BluetoothDevice device, Bundle bundle) {
                    DLog.d_service(TAG, "setAutoSwitchAction");
                    boolean isAutoSwitchMode = bundle.getBoolean("BUNDLE_CMKEY_BOOLEAN_IS_AUTOSWITCH");
                    DLog.d_service(TAG, "CMD_SET_AUTO_SWITCH_OFF_ON : " + isAutoSwitchMode);
                    changeAutoSwitchMode(isAutoSwitchMode);

                    Bundle resBundle = new Bundle();
                    resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "SUCCESS");

                    DLog.v_service(TAG, "CMD_SET_AUTO_SWITCH_OFF_ON complete.");
                    response(resBundle);
                }

                // Sends one profile's request to its handler and answers with the device, a
                // one-item type list and an error type. SPP and HFP first set the BR/EDR
                // connecting flag, which is cleared again on failure. A null supportable-service
                // list returns before any response is sent. An existing waiting entry has its type
                // replaced by this type, except for SCS and WIFIP2P.
                private void singleCommand4Profiles(BluetoothDevice device, String type) {
                    if(device != null) {

                        DLog.k_service(TAG, " singleCommand4Profiles : " + message.getCmdID() + ", " + device.getAddress() + ", " + type);
                        if (type.equals(ServiceType.SPP.name()) || type.equals(ServiceType.HFP.name())){
                            DLog.d_service(TAG, "set BR/EDR Connecting Flag to true ");
                            mWearableState.setBREDRConnectingFlag(device, true);
                        }

                        Bundle resBundle = new Bundle();
                        Bundle deviceBundle = DeviceConverter.convertToItemBundle(device);
                        resBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);
                        ArrayList<String> typeStrList = new ArrayList<String>();
                        typeStrList.add(type);
                        resBundle.putStringArrayList("BUNDLE_CMKEY_STRINGLIST_SERVICETYPELIST", typeStrList);

                        ArrayList<String> supportableServiceList = mWearableState.getSupportableServices(device.getAddress());
                        ProfileHandler profileHandler = getProfileHandler(type);

                        if (supportableServiceList == null) {
                            DLog.w_service(TAG, "singleCommand4Profiles : supportableServiceList is Null");
                            return;
                        }

                        // Without a handler, or with a type that is not in the supportable list
                        // and is not PAN or SCS, the response carries no
                        // BUNDLE_CMKEY_STRING_ERRORTYPE.
                        if (profileHandler != null) {
                            if (supportableServiceList.contains(type)) {
                                if(profileHandler.requestMessage(message)){

                                    if(type.equals(ServiceType.SPP.name())){
                                        mWearableState.updateConnectionStep(device, ConnectionStep.SPP_REQUEST_ING);
                                    }
                                    resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "SUCCESS");
                                } else {
                                    resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "FAIL");
                                    DLog.w_service(TAG, "Request message FAIL: unset BR/EDR Connecting Flag");
                                    mWearableState.setBREDRConnectingFlag(device, false);
                                }
                            }
                            // PAN and SCS are sent to their handler here whether or not the
                            // supportable list has them, and they clear the BR/EDR flag rather
                            // than set it.
                            if (type.equals(ServiceType.PAN.name()) || type.equals(ServiceType.SCS.name())) { //Different state handle
                                mWearableState.setBREDRConnectingFlag(device, false);
                                if(profileHandler.requestMessage(message)) {
                                    resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "SUCCESS");
                                } else {
                                    resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "FAIL");
                                }
                            }
                        }
                        response(resBundle);

                        if (! type.equals(ServiceType.SCS.name())&&  ! type.equals(ServiceType.WIFIP2P.name()) ){
                            if (mWaitingConnectionInfoMap.containsKey(device.getAddress())) {
                                setWaitingConnectionInfo(device.getAddress(), type);
                            }
                        }
                    }
                }


                /**
                 * disconnectAll
                 */
                private void disconnectAll(BluetoothDevice device, CVMessage msg) {
                    // Sends the disconnect message to the SPP and HFP handlers for supported
                    // services. A skipped or missing handler counts as success, so the response is
                    // FAIL only when a request was made and returned false. Afterwards the general
                    // and SCS waiting entries are removed.
                    if(device == null) {
                        DLog.w_service(TAG, "disconnectAll : Device Null");
                        return;
                    }

                    DLog.k_service(TAG, "disconnectAll : " + msg.getCmdID() + ", " + device.getAddress());

                    boolean SppResult = true;
                    boolean HfpResult = true;

                    ArrayList<String> supportableServiceList = mWearableState.getSupportableServices(device.getAddress());
                    // SPP disconnect
                    ProfileHandler sppHandler = getProfileHandler(ServiceType.SPP.name());
                    if (sppHandler != null) {
                        if (supportableServiceList.contains(ServiceType.SPP.name())) {
                            SppResult = sppHandler.requestMessage(msg);
                            if (SppResult) {
                                DLog.k_service(TAG, "request SPP disconnection command : SUCCESS");
                            } else {
                                DLog.v_service(TAG, "request SPP disconnection command : FAIL");
                            }
                        } else {
                            DLog.w_service(TAG, "Skip SPP disconnection (SPP not Supported)");
                        }
                    }
                    // HFP disconnect
                    ProfileHandler hfpHandler = getProfileHandler(ServiceType.HFP.name());
                    if (hfpHandler != null) {
                        if (supportableServiceList.contains(ServiceType.HFP.name())) {
                            HfpResult = hfpHandler.requestMessage(msg);
                            if (HfpResult) {
                                DLog.k_service(TAG, "request HFP disconnection command : SUCCESS");
                            } else {
                                DLog.v_service(TAG, "request HFP disconnection command : FAIL");
                            }
                        } else {
                            DLog.w_service(TAG, "Skip HFP disconnection (HFP not Supported)");
                        }
                    }

                    Bundle resBundle = new Bundle();
                    Bundle deviceBundle = DeviceConverter.convertToItemBundle(device);
                    resBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);
                    ArrayList<String> typeStrList = new ArrayList<String>();
                    typeStrList.add(ServiceType.ALL.name());
                    resBundle.putStringArrayList("BUNDLE_CMKEY_STRINGLIST_SERVICETYPELIST", typeStrList);
                    if (SppResult && HfpResult) {
                        resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "SUCCESS");
                        DLog.v_service(TAG, "multi connection response : SUCCESS");
                    } else {
                        resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "FAIL");
                        DLog.v_service(TAG, "multi connection response : FAIL");
                    }
                    response(resBundle);
                    // Remove waiting info, if it exists.
                    if(mWaitingConnectionInfoMap.containsKey(device.getAddress())){
                        removeWaitingConnectionInfo(device.getAddress());
                    }
                    removeSCSWaitingConnectionInfo(device.getAddress());

                    // When ALL and SCS already read as disconnected, a DISCONNECTED notify is
                    // posted here so HM gets a disconnect or cancel answer; NotifyEvent sends it
                    // only if the state changed or isNeedResponse2HM is set.
                    if (mWearableState.isDisconnected(device, ServiceType.ALL) && mWearableState.isDisconnected(device, ServiceType.SCS)){
                        DLog.d_service(TAG, "call notify event task to notify to HM about disconnect/cancel response");
                        final String notifyAddress = device.getAddress();
                        final Bundle notifyDeviceBundle = deviceBundle;
                        // triggerNotifyEvent itself then runs on the main looper rather than on
                        // the executor.
                        mDelayedNotifyHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                triggerNotifyEvent(notifyAddress, notifyDeviceBundle, Event.ServiceState.DISCONNECTED.name());
                            }
                        });
                    }
                }


                /**
                 * connectAll
                 */
                private void connectAll(BluetoothDevice device, CVMessage msg) {

                    // Runs one step of an ALL connect. Old SDKs connect only HFP. With SPP
                    // disconnected, SPP is requested and the step raised to SPP_REQUEST_ING. With
                    // SPP connected, the next missing step runs: find peer, then feature exchange,
                    // then HFP. Any other SPP state leads to the answering branch only if
                    // isConnected(ALL) is true.
                    if(device == null) {
                        DLog.w_service(TAG, "connectAll : device is null");
                        return;
                    }
                    DLog.k_service(TAG, "connectAll : " + msg.getCmdID() + ", " + device.getAddress());

                    ArrayList<String> supportableServiceList = mWearableState.getSupportableServices(device.getAddress());
                    // If the API level is lower than 19, connect HFP instead of SPP.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                            mWearableState.isHFPSupported(device.getAddress()) && mWearableState.isDisconnected(device, ServiceType.HFP)) {
                        mWearableState.putUsedDeviceList(device.getAddress());
                        DLog.v_service(TAG, "stop LE connection under android 4.3 device");
                        DLog.d_service(TAG, "HFP connect (under 4.3): " + device.getAddress());
                        // The used-device list is updated first; the HFP connect goes through
                        // singleCommand4Profiles, which answers the request.
                        singleCommand4Profiles(device, ServiceType.HFP.name());
                        return;
                    }

                    if (mWearableState.isDisconnected(device,ServiceType.SPP)) {
                        DLog.v_service(TAG, "set BR/EDR Connecting Flag to true - Reqeust SPP connection");
                        // SPP Connection. Step 0. None SPP Connected yet, Disconnected yet.
                        mWearableState.setBREDRConnectingFlag(device, true);
                        ProfileHandler sppHandler = getProfileHandler(ServiceType.SPP.name());
                        if (sppHandler != null) {
                            if (supportableServiceList.contains(ServiceType.SPP.name())) {
                                if(sppHandler.requestMessage(msg)){
                                    AutoConnectSet deviceSet  = mWearableState.getACDeviceSet(device.getAddress());
                                    // A successful SPP request with no device set returns with no
                                    // step change or toast.
                                    if(deviceSet == null){
                                        DLog.w_service(TAG, "connectAll : deviceSet is null.");
                                        return;
                                    }
                                    // getCurrentStatus is compared with the ordinal of
                                    // SPP_REQUEST_ING, so a device already at a later step is not
                                    // moved back.
                                    if(deviceSet.getCurrentStatus() < ConnectionStep.SPP_REQUEST_ING.ordinal()){
                                        mWearableState.updateConnectionStep(device, ConnectionStep.SPP_REQUEST_ING);
                                    }
                                    DLog.v_service(TAG, "request SPP connection");
                                    DLog.k_service(TAG, "SPP Connection Request: SUCCESS");
                                    getConnectionManager().getConnectionController().showToast("SPP Connection Requested(SUCCESS)");
                                } else {
                                    DLog.w_service(TAG, "SPP Connection Request: FAIL");
                                    DLog.v_service(TAG, "unset BR/EDR Connecting Flag - SPP Fail");
                                    getConnectionManager().getConnectionController().showToast("SPP Connection Requested(FAIL)");
                                    mWearableState.setBREDRConnectingFlag(device, false);
                                }
                            } else {
                                DLog.w_service(TAG, "Skip SPP Connection (SPP not Supported)");
                            }
                        }
                    } else {
                        if(mWearableState.isConnected(device,ServiceType.SPP)  ){
                            if(!mWearableState.isFindPeerComplete(device.getAddress())){
                                // SPP Connection. Step 1. SPP Connected but Find Peer yet.
                                DLog.k_service(TAG, "1.findPeer needed");
                                requestFindPeer(device);
                            }else if(!mWearableState.isFeatureExchangeItemValid(device.getAddress())){
                                // SPP Connection. Step 2. SPP/FindPeer Completed But No Feature Exchange yet.
                                DLog.k_service(TAG, "4.feature exchange needed");
                                requestFeatureExchange(device);
                            }else{
                                DLog.k_service(TAG, "8.request HFP connection");
                                DLog.v_service(TAG, "set BR/EDR Connecting Flag to true - Request HFP connection");
                                mWearableState.setBREDRConnectingFlag(device, true);
                                ProfileHandler hfpHandler = getProfileHandler(ServiceType.HFP.name());
                                if (hfpHandler != null) {
                                    if (supportableServiceList.contains(ServiceType.HFP.name())) {
                                        if(hfpHandler.requestMessage(msg)){
                                            DLog.k_service(TAG, "HFP Connection Request: SUCCESS");
                                            getConnectionManager().getConnectionController().showToast("HFP Connection Requested(SUCCESS)");
                                        } else {
                                            DLog.w_service(TAG, "HFP Connection Request: FAIL");
                                            DLog.v_service(TAG, "unset BR/EDR Connecting Flag - HFP Fail");
                                            getConnectionManager().getConnectionController().showToast("HFP Connection Requested(FAIL)");
                                            mWearableState.setBREDRConnectingFlag(device, false);
                                        }
                                    } else {
                                        DLog.w_service(TAG, "Skip HFP Connection (HFP not Supported)");
                                    }
                                }
                            }
                        } else if (mWearableState.isConnected(device,ServiceType.ALL )) {
                            // Both Connected yet
                            Bundle resBundle = new Bundle();
                            Bundle deviceBundle = DeviceConverter.convertToItemBundle(device);
                            resBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);
                            ArrayList<String> typeStrList = new ArrayList<String>();
                            typeStrList.add(ServiceType.ALL.name());
                            resBundle.putStringArrayList("BUNDLE_CMKEY_STRINGLIST_SERVICETYPELIST", typeStrList);

                            resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "SUCCESS");

                            DLog.v_service(TAG, "multi connection response : SUCCESS");
                            response(resBundle);

                            if(mWaitingConnectionInfoMap.containsKey(device.getAddress())){
                                removeWaitingConnectionInfo(device.getAddress());
                            }
                            // Find peer is marked incomplete after answering, so the next
                            // connection of this device repeats it.
                            mWearableState.setFindPeerComplete(device.getAddress(),false);

                        }
                    }

                }

                // Handles CMD_CONNECT. The response flag is set first, even when sType is null.
                // SCS goes straight to connectAction. With the adapter off, it only records the
                // manual address and enables Bluetooth, and no connect starts from here. With the
                // adapter on, it may start discovery instead or force static device data, then
                // makes sure a device set exists before connectAction.
                private void connectAllAction(BluetoothDevice device, String sType) {
                    DLog.d_service(TAG, "connectAllAction");
                    DLog.d_service(TAG, "need to set force state for sending the Notify Event.");
                    setNeedResponse2HM(device.getAddress(), true);

                    if (sType == null) {
                        DLog.w_service(TAG, "connectAllAction : sType is null.");
                        return ;
                    } else if (sType.equals(ServiceType.SCS.name())) {
                        DLog.d_service(TAG, "connectAllAction : It must be requested SCS connection");
                        connectAction(device);
                        return ;
                    }

                    // Case 1. BT Disable From Now
                    BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (btAdapter!= null && !btAdapter.isEnabled()) {
                        DLog.d_service(TAG, "When BT turn on by Manual Connect, set setManualConnectionAddr :  "+device.getAddress());
                        mWearableState.setManualConnectionAddr(device.getAddress());
                        boolean resultBT = btAdapter.enable();
                        DLog.v_service(TAG, "BT enable is " + resultBT);

                    } else { //BT already enabled
                        setConnectResponse(device.getAddress(), true);
                        restartAutoSwitch();
                        // This path needs CommonUtils.isSamsungDevice(), an ALL request and a
                        // missing class of device. Below SDK N or platform version
                        // SEM_PLATFORM_VERSION_81, discovery replaces the connect and the method
                        // returns.
                        if (CommonUtils.isSamsungDevice() && ((sType.equals(ServiceType.ALL.name()))) && isNeedToPutCOD(device)){
                            int sepVersion = CommonUtilFactory.get().getSemPlatformVersion();
                            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N || sepVersion < SEM_PLATFORM_VERSION_81){
                                DLog.d_service(TAG, "[COD] do discovery below M OS or SEP 8.0");
                                startDiscovery(device);
                                return;
                            }else{
                                DLog.d_service(TAG, "[COD] set force static value upper N OS and SEP 8.1 : "+sepVersion);
                                try{
                                    boolean result = BluetoothDeviceFactory.get().setManufacturerData(device, BluetoothUtil.getStaticManufactureData());
                                    if(result){
                                        DLog.d_service(TAG, "setManufacturerData");
                                    }
                                    result = BluetoothDeviceFactory.get().setBluetoothClass(device,BluetoothUtil.getStaticGearCodValue());
                                    if(result){
                                        DLog.d_service(TAG, "setBluetoothClass");
                                    }
                                }catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        //if Device Set is not exist. So, Create a Device Set and init AC Mode.
                        if(!mWearableState.isContainDeviceSet(device.getAddress())){
                            DLog.d_service(TAG, "putDeviceMacForACDeviceSet for CMD_CONNECTALL");
                            mWearableState.putDeviceMacForACDeviceSet(device.getAddress());
                        }
                        AutoConnectSet deviceSet  = mWearableState.getACDeviceSet(device.getAddress());
                        if(deviceSet == null){
                            DLog.w_service(TAG, "connectAllAction : deviceSet is null.");
                            return;
                        } else if(device.getBondState() == BluetoothDevice.BOND_NONE) { // When Bond state is None
                            DLog.d_service(TAG, "Bond State is BOND_NONE. need to update mCurrentStatus.");
                            deviceSet.setCheckPassed(0);
                            mWearableState.updateConnectionStep(device, ConnectionStep.CURRENT_STATUS_INIT);

                        }
                        // Guards against a repeated request. A check-passed value from
                        // SPP_REQUEST_ING's ordinal up to 99 is raised to 100 and this request
                        // ends, while 100 or more lets the request through. For example, starting
                        // at that ordinal, the first CMD_CONNECT returns and the second reaches
                        // connectAction.
                        if (deviceSet.getCheckPassed() >= ConnectionStep.SPP_REQUEST_ING.ordinal()) {
                            if (deviceSet.getCheckPassed() < 100) {
                                DLog.d_service(TAG, "mCurrentStatus set SPP_REQUEST_ING. Already request SPP connection, so return.");
                                deviceSet.setCheckPassed(100);
                                return;
                            } else {
                                DLog.d_service(TAG, "mCurrentStatus set into SPP_REQUEST_ING again. Once passed by HM Connection.");
                            }
                        }

                        connectAction(device);
                    }
                }

                /**
                 * disconnectAllAction
                 */
                private void disconnectAllAction(BluetoothDevice device) {
                    // Only sets the response flag, and only when SCS is not connected; case 32
                    // then falls into disconnectAction, which does the disconnect.
                    DLog.d_service(TAG, "disconnectAllAction");
                    if(!mWearableState.isConnected(device,ServiceType.SCS)) {
                        //Need to response to HM when all Disconnected
                        DLog.d_service(TAG, "we need to set force state for Bluetooth Disconnection");
                        setNeedResponse2HM(device.getAddress(), true);
                    }
                }

                /**
                 * connectAction
                 */
                private void connectAction(BluetoothDevice device) {
                    // For non-SCS types, Bluetooth off goes to adapterDisabledAction. Otherwise
                    // ALL marks the device as requested, disconnect timers are cancelled unless a
                    // waiting entry exists, the waiting type is stored, and unbonded devices go to
                    // command 19 instead of connecting. Bonded devices get service discovery if
                    // needed. ALL then disconnects other last-connected devices and runs
                    // connectAll; single types go to singleCommand4Profiles.
                    DLog.d_service(TAG, "connectAction");
                    Bundle bundle = message.getBundle();
                    int cmdID = message.getCmdID();

                    Bundle itemBundle = (Bundle)bundle.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
                    String sType = bundle.getString("BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.ALL.name());


                    // BT profiles only (not SCS)
                    if (!sType.equals(ServiceType.SCS.name())){
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        if(!adapter.isEnabled()){
                            //error response -- sType's service state should be DISCONNECTED.
                            adapterDisabledAction(sType, cmdID, device);
                            return;
                        }

                        if(sType.equals(ServiceType.ALL.name())) {
                            setConnectionRequestedDevice(device);
                        }

                        HashMap<String,String> WaitingConnectionMap = getWaitingConnectionInfo();
                        // Checked before setWaitingConnectionInfo below, so timers are removed
                        // only when no earlier request for the address is still waiting.
                        if(!WaitingConnectionMap.containsKey(device.getAddress())){
                            DLog.v_service(TAG, "remove DisconnectTask timers.");

                            getConnectionManager().getDataExchangeController().removeDisconnectTask(device.getAddress(), device);
                        }

                        setWaitingConnectionInfo(device.getAddress(), sType);
                        //Before connect, Service Discovery running
                        boolean isBonded = mWearableState.isBonded(device);
                        if(!isBonded){
                            // Command 19 gets the message's item bundle; the connect stops here
                            // and this method sends no response.
                            requestCommandWithBundle(19, itemBundle);
                            return;
                        } else{
                            setServiceDiscovery(device);
                        }
                    }

                    if(sType.equals(ServiceType.ALL.name())) {
                        // Other last-connected devices are disconnected before this device's ALL
                        // connect starts.
                        DisconnectALLforOtherDevices(device);
                        mWearableState.setDeviceType(device);
                        connectAll(device, message);
                    } else {
                        singleCommand4Profiles(device, sType);
                    }
                }

                /**
                 * disconnectAction
                 */
                private void disconnectAction(BluetoothDevice device) {
                    // For ALL and SWITCH, it tells the peer through DataExchangeController, with
                    // isSwitch true only for SWITCH. It then drops the waiting entry, stops auto
                    // connection, removes the auto-connect address and keeps the message. Other
                    // types go to their profile handler with no peer message.
                    DLog.k_service(TAG, "disconnectAction");
                    Bundle bundle = message.getBundle();
                    String sType = bundle.getString("BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.ALL.name());

                    if (sType.equals(ServiceType.ALL.name())) {
                        sendDisconnectNotification(device, false);
                    } else if(sType.equals(ServiceType.SWITCH.name())) {
                        sendDisconnectNotification(device, true);
                    } else {
                        DLog.d_service(TAG, "do not need to send msg to Gear!!");
                        singleCommand4Profiles(device, sType);
                        return;
                    }
                    removeWaitingConnectionInfo(device.getAddress());

                    //Stop Auto Connection manual Disconnect
                    DLog.w_service(TAG, "if Auto Connection is working...request to disconnect LE");
                    getConnectionManager().getConnectionController().stopAutoConnection(device);

                    DLog.v_service(TAG, "Remove Auto Conneciton List for Local Disconnect");
                    getConnectionManager().getConnectionController().removeACAddress(device.getAddress());
                    // Stored last so manualDisconnectAction, on a later command 35, can run
                    // disconnectAll with this message.
                    mWaitingDisconnectionInfoMap.put(device.getAddress(), message);
                }


                // The data-exchange address is set first whenever any profile or SCS is still up,
                // so the notification targets this device.
                private void sendDisconnectNotification(BluetoothDevice device, boolean isSwitch) {
                    if (! mWearableState.isDisconnected(device, ServiceType.ALL)
                            || ! mWearableState.isDisconnected(device, ServiceType.SCS)) {
                        DLog.d_service(TAG, "setAddress getDataExchangeController");
                        getConnectionManager().getDataExchangeController().setAddress(device.getAddress());
                    }

                    DLog.k_service(TAG, "manual disconnect with isSwitch " + isSwitch);
                    getConnectionManager()
                            .getDataExchangeController()
                            .sendDisconnectedNotification(
                                    device.getAddress(), device, isSwitch);
                }

                /**
                 * manualDisconnectAction
                 */
                private void manualDisconnectAction(BluetoothDevice device) {
                    // For ALL and SWITCH, it disconnects an active SCS and, if disconnectAction
                    // stored a message for the address, replays it through disconnectAll. The
                    // address then leaves the auto-connect list, and the SCS recovery count is
                    // reset through command 24 when ConnectionController reports SCS retries.
                    // Other types go to singleCommand4Profiles.
                    DLog.k_service(TAG, "manualDisconnectAction");
                    Bundle bundle = message.getBundle();

                    String sType = bundle.getString("BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.ALL.name());

                    if(sType.equals(ServiceType.ALL.name()) || sType.equals(ServiceType.SWITCH.name())) {

                        CVMessage msg = mWaitingDisconnectionInfoMap.get(device.getAddress());
                        DLog.v_service(TAG, "check whether SCS service to Disconnect is exist");
                        disconnectSCS(device);

                        if(msg!=null){
                            disconnectAll(device, msg);
                        }
                        DLog.v_service(TAG, "Remove Auto Conneciton List for Local Disconnect");
                        getConnectionManager().getConnectionController().removeACAddress(device.getAddress());
                        if(getConnectionManager().getConnectionController().isScsRetryRecoveried(device.getAddress())){
                            Bundle itemBundle = DeviceConverter.convertToItemBundle(device.getAddress());
                            requestCommandWithBundleAndString(24, itemBundle, "RECONNECTION_STRING_STEP", "INIT_RECOVERY_RETRY_CNT_SCS");
                        }
                    } else {
                        DLog.d_service(TAG, "single profile control");
                        singleCommand4Profiles(device, sType);
                    }
                }

                /**
                 * cancelAction
                 */
                private void cancelAction(BluetoothDevice device) {
                    // Cancelling ALL or SWITCH drops the waiting entry, stops auto connection with
                    // false as the second argument and disconnects an active SCS. It then runs
                    // disconnectAll with this message, which sends the response, and resets the
                    // SCS recovery count if needed.
                    DLog.d_service(TAG, "cancelAction");
                    Bundle bundle = message.getBundle();

                    String sType = bundle.getString("BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.ALL.name());

                    if(sType.equals(ServiceType.ALL.name()) || sType.equals(ServiceType.SWITCH.name())) {

                        // Remove Waiting Connection List
                        removeWaitingConnectionInfo(device.getAddress());
                        // remove AC Handler
                        DLog.d_service(TAG, "if Auto Connection is working...request to disconnect LE");
                        getConnectionManager().getConnectionController().stopAutoConnection(device, false);

                        disconnectSCS(device);

                        // Remove Connected Devices List
                        disconnectAll(device, message);
                        if(getConnectionManager().getConnectionController().isScsRetryRecoveried(device.getAddress())){
                            Bundle itemBundle = DeviceConverter.convertToItemBundle(device.getAddress());
                            requestCommandWithBundleAndString(24, itemBundle, "RECONNECTION_STRING_STEP", "INIT_RECOVERY_RETRY_CNT_SCS");
                        }
                    } else {
                        DLog.d_service(TAG, "single profile control");
                        singleCommand4Profiles(device, sType);
                    }
                }

                // Because && binds tighter than ||, command 21 always gets a FAIL response here,
                // while command 22 gets one only when SCS is not connected; an ALL request under
                // command 22 also leaves the auto-connect list. A WIFIP2P request additionally
                // publishes event 578 with WIFIP2P_CONNECT_ERROR.
                private void adapterDisabledAction(String sType, int cmdID, BluetoothDevice device){

                    boolean isSCSConnected = mWearableState.isConnected(device, ServiceType.SCS);
                    if (cmdID == 21 || cmdID == 22 && !isSCSConnected) {
                        DLog.w_service(TAG, "CMCommand : " + cmdID + " isSCSConnected : " + isSCSConnected);
                        DLog.w_service(TAG, "service type : " + sType + "invaild state!!!");

                        // Invalid State - Not Changed.(DisConnect WearableDevice!!
                        Bundle resBundle = new Bundle();
                        Bundle itemBundle = DeviceConverter.convertToItemBundle(device.getAddress());
                        resBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
                        resBundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", "FAIL");
                        response(resBundle);

                        if(cmdID == 22 && sType.equals(ServiceType.ALL.name())){
                            DLog.v_service(TAG, "BT off. so just remove AC list!!");
                            getConnectionManager().getConnectionController().removeACAddress(device.getAddress());
                        }
                    }

                    if(sType.equals(ServiceType.WIFIP2P.name())) {
                        Bundle wifibundle = new Bundle();
                        Bundle deviceBundle = DeviceConverter.convertToItemBundle(device);
                        wifibundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);
                        wifibundle.putString("BUNDLE_CMKEY_STRING_ERRORCODE", "WIFIP2P_CONNECT_ERROR");
                        getConnectionManager().publishEvent(578, wifibundle);
                    }
                }

                // Acts only when no supportable services are known. It calls getUuids and has
                // mWearableState rebuild the list; if the list is still empty, the force-pairing
                // flag is set and command 20 is sent, while the caller goes on connecting.
                private void setServiceDiscovery(BluetoothDevice device) {
                    ArrayList<String> ServiceList = mWearableState.getSupportableServices(device.getAddress());
                    if(ServiceList == null || ServiceList.isEmpty()){
                        DLog.v_service(TAG, "get UUIDs");
                        device.getUuids();
                        mWearableState.setServiceDiscovery(device);
                        ArrayList<String> UuidList = mWearableState.getSupportableServices(device.getAddress());
                        if(UuidList == null || UuidList.isEmpty() ){
                            getConnectionManager().getConnectionController().setForcePairingFlag(device.getAddress());
                            Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
                            requestCommandWithBundle(20, itemBundle);
                        }
                    }
                }
            }));
        }
    }


    /**
     * Scheduled by retryFindPeer; it sends find peer only if SCS is still connected when it fires,
     * so a retry after SCS drops does nothing.
     */
    class FindPeerTask implements Runnable{
        private BluetoothDevice mFindPeerDevice = null;

        public FindPeerTask(BluetoothDevice device){
            mFindPeerDevice = device;
            DLog.v_service(TAG, "FindPeerTask for device "+mFindPeerDevice.getAddress());
        }

        @Override
        public void run() {
            if(mWearableState.isConnected(mFindPeerDevice, ServiceType.SCS)){
                DLog.d_service(TAG, "Send Find Peer for SCS Connected Device "+mFindPeerDevice.getAddress());
                requestFindPeer(mFindPeerDevice);
            }
        }
    }

    /**
     * Posted 500 ms after SAP initialization restores an SPP-connected device; it requests find
     * peer only if SPP is still connected at that time.
     */
    class SPPFindPeerTask implements Runnable {
        private BluetoothDevice mFindPeerDevice = null;

        public SPPFindPeerTask(BluetoothDevice device) {
            mFindPeerDevice = device;
            DLog.v_service(TAG, "FindPeerTask for device "
                    + mFindPeerDevice.getAddress());
        }

        @Override
        public void run() {
            if (mWearableState.isConnected(mFindPeerDevice, ServiceType.SPP)) {
                DLog.d_service(TAG, "Send Find Peer for SPP Connected Device "
                        + mFindPeerDevice.getAddress());
                requestFindPeer(mFindPeerDevice);
            }
        }
    }

    /**
     * Resets the back-off counter and cancels a pending SCS retry; the task object stays in its
     * map for reuse.
     */
    protected void clearRetryFindPeerTask(BluetoothDevice device){
        if(mRetryFindPeerCounterMap.get(device.getAddress()) != null){
            mRetryFindPeerCounterMap.remove(device.getAddress());
        }
        if(mSCSFindPeerRetryTaskMap.get(device.getAddress()) != null) {
            FindPeerTask task = mSCSFindPeerRetryTaskMap.get(device.getAddress());
            mSCSFindPeerHandler.removeCallbacks(task);
        }
    }

    /**
     * Counter values 0, 1, 2 and 3 are each stored incremented, reaching 4. From then on each call
     * waits SCS_FIND_PEER_MAX_DELAY_TIME, 16 minutes, without raising the counter further. A
     * pending retry for the address is replaced, not added.
     */
    private void retryFindPeer(BluetoothDevice device){
        int counter = 0;
        long delay = 0;

        if(mRetryFindPeerCounterMap.get(device.getAddress()) != null) {
            counter = mRetryFindPeerCounterMap.get(device.getAddress());
        }
        DLog.d_service(TAG, "FindPeerTask counter value "+counter);

        // back off: 0, 2, 4, 6 minutes, then the maximum delay
        if(counter <= SCS_FIND_PEER_MAX_RETRY_CNT ) {
            delay = SCS_FIND_PEER_DELAY_TIME * (counter*2);
            mRetryFindPeerCounterMap.put(device.getAddress(), ++counter);
        } else {
            delay = SCS_FIND_PEER_MAX_DELAY_TIME;
        }

        if(mSCSFindPeerRetryTaskMap.get(device.getAddress()) == null){
            FindPeerTask temp = new FindPeerTask(device);
            mSCSFindPeerRetryTaskMap.put(device.getAddress(), temp);
        }
        DLog.d_service(TAG, " retryFindPeer, postDelay findPeer for SCS after delay "+delay);
        FindPeerTask task = mSCSFindPeerRetryTaskMap.get(device.getAddress());
        mSCSFindPeerHandler.removeCallbacks(task);
        mSCSFindPeerHandler.postDelayed(task, delay);
    }
    /**
     * Fires HFP_CONNECTION_RECOVERY_WAITING_TIME after an HFP drop; it asks for HFP through
     * command 21 only if SPP is still connected and HFP is not.
     */
    class HFPConnectionRetryTask implements Runnable{
        private BluetoothDevice mDevice = null;
        public HFPConnectionRetryTask(BluetoothDevice device){
            mDevice = device;
            DLog.v_service(TAG, "HFPConnectionRetryTask for device "+mDevice.getAddress());
        }
        @Override
        public void run() {
            BluetoothDevice localDevice = mDevice;
            DLog.d_service(TAG, "Retry HFP Connection for "+localDevice.getAddress());

            boolean isSPPConnecteded = mWearableState.isConnected(localDevice, ServiceType.SPP);

            if(!isSPPConnecteded){
                DLog.w_service(TAG, "SPP is also Disconnected. Dont Retry HFP Connection for "+localDevice.getAddress());
            } else {
                boolean isHFPConnected = mWearableState.isConnected(localDevice, ServiceType.HFP);
                if (!isHFPConnected) {

                    Bundle itemBundle = DeviceConverter.convertToItemBundle(localDevice.getAddress());

                    DLog.d_service(TAG, "Request HFP connection!");
                    requestCommandWithBundleAndString(21, itemBundle, "BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.HFP.name());

                } else {
                    DLog.w_service(TAG, "HFP already connected");
                }
            }
        }
    }
    /**
     * Fires SAP_CONNECTION_RECOVERY_WAITING_TIME after SPP drops with HFP up; it requests an ALL
     * connect through command 21 only if HFP is still connected and SPP is not.
     */
    class SPPConnectionRetryTask implements Runnable{
        private BluetoothDevice mDevice = null;
        public SPPConnectionRetryTask(BluetoothDevice device){
            mDevice = device;
            DLog.v_service(TAG, "SPPConnectionRetryTask for device "+device.getAddress());
        }
        @Override
        public void run() {

            DLog.d_service(TAG, "Retry SPP Connection for "+mDevice.getAddress());
            Bundle itemBundle = DeviceConverter.convertToItemBundle(mDevice.getAddress());
            Event.ServiceState HFPState = mWearableState.getServiceState(mDevice, ServiceType.HFP);
            if (HFPState.equals(ServiceState.CONNECTED)) {
                DLog.v_service(TAG, "SPP Reconnection after remote fail");
                boolean isSPPConnected = mWearableState.isConnected(mDevice, ServiceType.SPP);
                boolean isHFPConncted = mWearableState.isConnected(mDevice, ServiceType.HFP);
                if(!isSPPConnected && isHFPConncted) {
                    DLog.d_service(TAG, "Request SPP connection!");
                    requestCommandWithBundleAndString(21, itemBundle, "BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.ALL.name());
                } else {
                    DLog.w_service(TAG, "SPP already connected or HFP already disconnected, do not retry SPPConnection");
                }
            }
        }
    }
    /**
     * Posted without delay when HFP connects before SPP; the ALL connect request through command
     * 21 carries the RECOVERY_CASE marker.
     */
    class SppConnectTask implements Runnable{
        private BluetoothDevice mDevice = null;
        public SppConnectTask(BluetoothDevice device){
            mDevice = device;
            DLog.d_service(TAG, "SppConnectTask for device "+device.getAddress());
        }
        @Override
        public void run(){
            Bundle bundleOldAC = new Bundle();
            Bundle itemBundle = DeviceConverter.convertToItemBundle(mDevice);
            bundleOldAC.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
            bundleOldAC.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.ALL.name());
            bundleOldAC.putString("RECOVERY_CASE", "RECOVERY_CASE");
            DLog.d_service(TAG, "Request SPP Connectoin for Old Auto Connection(HFP)...");
            getConnectionManager().requestCommand(21, bundleOldAC);
        }
    }
    /**
     * Posted 2000 ms after HFP is disconnected from Settings; it sends command 22 for ALL only if
     * SPP is still connected then.
     */
    class SppDisconnectTask implements Runnable{
        private BluetoothDevice mDevice = null;
        public SppDisconnectTask(BluetoothDevice device){
            mDevice = device;
            DLog.d_service(TAG, "SppDisconnectTask for device "+device.getAddress());
        }
        @Override
        public void run(){
            if (mDevice != null && mWearableState.isConnected(mDevice, ServiceType.SPP)){
                DLog.w_service(TAG, "Request SPP Disconnection as HFP Disconnected");
                Bundle itemBundle = DeviceConverter.convertToItemBundle(mDevice);
                requestCommandWithBundleAndString(22, itemBundle, "BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.ALL.name());
            }
        }
    }

    public void setHFPRetryPerformed(String address, boolean bPerformed){
        mHFPRetryPerformed.put(address, bPerformed );
    }

    /**
     * A missing entry, or an empty map, reads as false.
     */
    public boolean isHFPRetryperformed(String address){
        boolean hfpRetryPerformed = false;
        if(!mHFPRetryPerformed.isEmpty()){
            if(mHFPRetryPerformed.get(address) == null){
                DLog.w_service(TAG, "mHFPRetryPerformed.get is null ");
            } else {
                hfpRetryPerformed = mHFPRetryPerformed.get(address).booleanValue();
            }
        }
        return hfpRetryPerformed;
    }

    /**
     * Sends command 22 for ALL to each bonded last-connected device other than CurDevice;
     * connectAction calls this before connectAll.
     */
    private void DisconnectALLforOtherDevices(BluetoothDevice CurDevice){
        Set<String> addrSet = mWearableState.getLastConnectedDeviceAddr();
        Iterator<String> AddrIter = addrSet.iterator();
        if(AddrIter != null){
            while(AddrIter.hasNext()){
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice device = adapter.getRemoteDevice(AddrIter.next());
                if(device != null && device.getBondState() == BluetoothDevice.BOND_BONDED  && !CurDevice.getAddress().equals(device.getAddress())){
                    DLog.d_service(TAG, "disconnect ALL for other devices.....");
                    Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
                    requestCommandWithBundleAndString(22, itemBundle, "BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.ALL.name());
                }
            }
        }
    }

    /**
     * Returns true at the first bonded requested device other than CurDevice whose SPP or HFP
     * state is CONNECTING or CONNECTED; states are compared by name.
     */
    public boolean IsConnectionInProgressOtherDevices(BluetoothDevice CurDevice) {
        Set<String> addrSet = mWearableState.getRequestedDeviceList();
        Iterator<String> AddrIter = addrSet.iterator();
        if (AddrIter != null) {
            while(AddrIter.hasNext()) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice device = adapter.getRemoteDevice(AddrIter.next());
                if(device != null && device.getBondState() == BluetoothDevice.BOND_BONDED  && !CurDevice.getAddress().equals(device.getAddress())){
                    DLog.v_service(TAG, "check connection is in progress for other device");
                    if(device != null ){
                        ServiceState curSPPState = mWearableState.getServiceState(device, ServiceType.SPP);
                        ServiceState curHFPState = mWearableState.getServiceState(device, ServiceType.HFP);
                        if (curSPPState.name().equals(ServiceState.CONNECTING.name()) ||
                            curSPPState.name().equals(ServiceState.CONNECTED.name()) ||
                            curHFPState.name().equals(ServiceState.CONNECTING.name()) ||
                            curHFPState.name().equals(ServiceState.CONNECTED.name())) {
                            DLog.d_service(TAG, "device: " + device.getAddress() + " is not in disconnected state");
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    /**
     * Sends command 22 for ALL to each bonded requested device other than CurDevice whose SPP or
     * HFP is not reported disconnected.
     */
    public void DisconnectALLforOtherReqDevices(BluetoothDevice CurDevice) {
        Set<String> addrSet = mWearableState.getRequestedDeviceList();
        Iterator<String> AddrIter = addrSet.iterator();
        if(AddrIter != null){
            while(AddrIter.hasNext()){
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice device = adapter.getRemoteDevice(AddrIter.next());
                if(device != null && device.getBondState() == BluetoothDevice.BOND_BONDED  && !CurDevice.getAddress().equals(device.getAddress())){
                    DLog.v_service(TAG, "check connection is in progress for other device");
                    if(device != null ){
                        if(!mWearableState.isDisconnected(device, ServiceType.SPP) || !mWearableState.isDisconnected(device, ServiceType.HFP) ){ // device is not in disconnected state
                            DLog.d_service(TAG, "disconnect ALL for HM requested devices....." + device.getAddress());
                            Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
                            requestCommandWithBundleAndString(22, itemBundle, "BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.ALL.name());
                        }
                    }
                }
            }
        }
    }
    /**
     * Sends command 22 for ALL to every bonded last-connected device, with no device excluded.
     */
    public void DisconnectAllForLastConnectedDevices(){
        DLog.v_service(TAG, "disconnect ALL for last connected device...");
        Set<String> addrSet = mWearableState.getLastConnectedDeviceAddr();
        Iterator<String> AddrIter = addrSet.iterator();
        if(AddrIter != null){
            while(AddrIter.hasNext()){
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice device = adapter.getRemoteDevice(AddrIter.next());
                if(device != null && device.getBondState() == BluetoothDevice.BOND_BONDED){
                    DLog.d_service(TAG, "disconnect ALL for last connected device: "+device.getAddress());
                    Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
                    requestCommandWithBundleAndString(22, itemBundle, "BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.ALL.name());
                }
            }
        }
    }

    /**
     * For other bonded requested devices with the auto-connection flag set, it sends command 23
     * with STOP_AUTO_CONNECTION. For CurDevice, it stops running auto connection the same way
     * unless the device's handler is a StandardAutoConnectHandler.
     */
    public void stopAutoConnectionForOtherDevices(BluetoothDevice CurDevice){
        Set<String> addrSet = mWearableState.getRequestedDeviceList();
        Iterator<String> AddrIter = addrSet.iterator();
        if(AddrIter != null){
            while(AddrIter.hasNext()){
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice device = adapter.getRemoteDevice(AddrIter.next());
                if(device != null && device.getBondState() == BluetoothDevice.BOND_BONDED){
                    if(!CurDevice.getAddress().equals(device.getAddress())){
                        DLog.v_service(TAG, "check auto connection is in progress for other device");
                        if(device != null ){
                            AutoConnectSet deviceSet = mWearableState.getACDeviceSet(device.getAddress());
                            if(deviceSet!= null && deviceSet.getAutoConnectionFlag()){
                                DLog.d_service(TAG, "stop auto connection for devices....."+device.getAddress());
                                Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
                                requestCommandWithBundleAndString(23, itemBundle, "AUTO_CONNECTION_STRING_STEP", "STOP_AUTO_CONNECTION");

                            }
                        }
                    }else{
                        if(getConnectionManager().getConnectionController().isAutoConnectionRunning(device)){
                            AutoConnectSet deviceSet = mWearableState.getACDeviceSet(device.getAddress());
                            if(deviceSet!= null) {
                                RecoveryHandler recoveryHandler  = deviceSet.getAutoConnector();

                                if(recoveryHandler != null && recoveryHandler instanceof StandardAutoConnectHandler ){
                                    DLog.d_service(TAG, "using Standard, no need to stop auto connection for device: "+device.getAddress());
                                    continue;
                                }

                            }
                            DLog.d_service(TAG, "Samsung device, stop auto connection for device: "+device.getAddress());
                            Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
                            requestCommandWithBundleAndString(23, itemBundle, "AUTO_CONNECTION_STRING_STEP", "STOP_AUTO_CONNECTION");
                        }
                    }

                }
            }
        }
    }

    /**
     * An SCS state that isEnableSCSServiceState accepts leads to command 36 with type SCS, which
     * cancelAction passes to the SCS profile handler.
     */
    private boolean disconnectSCS(BluetoothDevice device) { // return true when an SCS disconnection was requested
        boolean it_is = false;
        if(device == null) {
            DLog.w_service(TAG, "disconnect SCS device is null");
        } else if (isEnableSCSServiceState(device)){
            Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
            DLog.d_service(TAG, "disconnection with SCS");
            requestCommandWithBundleAndString(36, itemBundle,
                "BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.SCS.name());
            it_is = true;
        }
        return it_is;
    }
    /**
     * LOGGED_IN is not among the accepted states, so it returns false for that state.
     */
    private boolean isEnableSCSServiceState(BluetoothDevice device) {
        ServiceState state = mWearableState.getServiceState(device, ServiceType.SCS);
        boolean result = false;
        if(state.equals(ServiceState.CONNECTED) || state.equals(ServiceState.CONNECTING) ||
                state.equals(ServiceState.LOGGED_OUT)){
            DLog.d_service(TAG, "SCS Service State is "+ state);
            result = true;
        }

        return result;
    }
    /**
     * Reads the disconnect reason as an int, defaulting to 0. For the four listed codes it
     * publishes an SCS DISCONNECTED event and returns true, which makes handleSCSDisconnected skip
     * the remote-flag path. Any other code, including a missing one, returns false.
     */
    public boolean scsConnectionErrorHandler(Bundle bundle, BluetoothDevice device){
        int error = bundle.getInt("BUNDLE_CMKEY_STRING_SAACCESSORY_DISCONNECT_REASON", 0);
        boolean isFatal = false;
        if((error == 258)
            ||(error == -1342177279)
            ||(error == -1342177274)
            ||(error == -1342177273)){
            DLog.w_service(TAG, "Notify event for 3G connection:SAP Error.");
            notifyScsConnectionEvent((Bundle) bundle.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE"), ServiceState.DISCONNECTED.name());
            isFatal = true;
        }
        return isFatal;
    }

    /**
     * Publishes an SCS-only event 533 for requested devices; unlike NotifyEvent, it does no
     * duplicate check.
     */
    private void notifyScsConnectionEvent(Bundle deviceBundle, String status){
        BluetoothDevice device = DeviceConverter.convertToBluetoothDevice(deviceBundle);
        if(device != null ){
            Bundle resBundle = new Bundle();
            resBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);

            resBundle.putString("CM_DEVICE_ADDRESS", device.getAddress());
            resBundle.putString("CM_DEVICE_NAME", device.getName());
            resBundle.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.SCS.name());
            resBundle.putString("BUNDLE_CMKEY_STRING_SERVICESTATE", status);
            boolean isRequestedDevice = mWearableState.isRequestedDeviceList(device.getAddress());
            if(!isRequestedDevice){
                DLog.w_service(TAG, "this device is not requested through HM..skip CM Service : " + device.getAddress());
            }else {
                DLog.v_service(TAG, "Connection scs event notify : " + status + " : " + device.getAddress());
                notify2Subscriber(533, resBundle);
            }
        }
    }
    /**
     * Per-address Runnable that turns profile changes into one ALL-level CONNECTED or DISCONNECTED
     * event. Its fields hold the latest data from setEventData, and StateMap holds the last state
     * actually notified, which is how repeats are filtered.
     */
    class NotifyEvent implements Runnable {
        //Device Information
        private BluetoothDevice device = null;
        private String state = null;
        private Bundle deviceBundle;

        //last notified state per address
        private HashMap<String, String> StateMap = null;

        //mutex
        private Object lastStateMutex = new Object();

        /**
         * Starts with UNKNOWN state and an empty last-state map.
         */
        public NotifyEvent() {
            StateMap = new HashMap<String, String>();
            state = ServiceState.UNKNOWN.name();
        }

        public void setEventData(Bundle deviceBundle, String state) {
            this.deviceBundle = deviceBundle;
            this.device = DeviceConverter.convertToBluetoothDevice(deviceBundle);
            this.state = state;
        }

        /**
         * Called after a notify is sent, and by SAPInitializationTask to seed CONNECTED for a
         * restored device.
         */
        public void setState2Map(String address, String lastState){
            synchronized (lastStateMutex) {
                StateMap.put(address, lastState);
            }
        }

        /**
         * A missing last state counts as changed, except for DISCONNECTED, which is stored and
         * reported as unchanged. So the first DISCONNECTED for an address is suppressed unless HM
         * asked for it.
         */
        private boolean isStateChanged(String address, String state){
            boolean isChanged = false;
            synchronized (lastStateMutex) {
                String laststate = StateMap.get(address);
                if(laststate == null){
                    if(state.equals(ServiceState.DISCONNECTED.name())){
                        DLog.w_service(TAG, "last state is null, current state is disconnected, ignore notify & update laststate to DISCONNECTED");
                        setState2Map(address, ServiceState.DISCONNECTED.name());
                    }else{
                        isChanged = true;
                    }
                }else if(!(laststate.equals(state))){
                    isChanged = true;
                }
                return isChanged;
            }
        }

        /**
         * CONNECTING and DISCONNECTING are never notified. A repeated CONNECTED is always dropped;
         * a repeated DISCONNECTED is dropped unless isNeedResponse2HM is set. Notifying also needs
         * mWearableState to report ALL connected or ALL disconnected, so SPP CONNECTED with HFP
         * still down sends nothing.
         */
        @Override
        public void run() {

            if (device == null) {
                DLog.d_service(TAG, "NotifyEvent device is null");
            } else if (state.equals(ServiceState.CONNECTING.name())
                    || state.equals(ServiceState.DISCONNECTING.name())) {
                DLog.d_service(TAG, "NotifyEvent state: " + state);
            } else {

                boolean isConnected = false;
                boolean isDisconnected = false;

                if (ServiceState.CONNECTED.name().equals(state)) {
                    isConnected = mWearableState.isConnected(device,
                            ServiceType.ALL);
                } else if (ServiceState.DISCONNECTED.name().equals(state)) {
                    isDisconnected = mWearableState.isDisconnected(device,
                            ServiceType.ALL);
                }

                boolean isHMRequest = isNeedResponse2HM(device.getAddress());
                DLog.d_service(TAG, "isHMRequest:  " + isHMRequest);
                if (!isStateChanged(device.getAddress(), state)
                        && (ServiceState.CONNECTED.name().equals(state) ||
                                (ServiceState.DISCONNECTED.name().equals(state) && !isHMRequest))) {
                    DLog.w_service(TAG, "Connection all event duplicated("
                            + state + ") : " + device.getAddress());
                } else {

                    if (isConnected) {
                        String _address = device.getAddress();
                        boolean wifiOrcellularNetworkType = mWearableState
                                .isScsSupported(_address);
                        DLog.d_service(TAG, "3G/WIFI supportable: ( "
                                + wifiOrcellularNetworkType + " )");
                    }

                    // isStateChanged is asked again; for a DISCONNECTED let through only by the HM
                    // flag it returns false, so the auto-lock stop intent is sent only on a real
                    // change.
                    if (isDisconnected && isStateChanged(device.getAddress(), state) ) {

                        boolean isRequestedDevice = mWearableState.isRequestedDeviceList(device.getAddress());
                        if (isRequestedDevice) {
                            DLog.v_service(TAG, "ServiceController, isDisconnected : "
                                            + device.getAddress());
                            String address = device.getAddress();
                            boolean autoLockService = mWearableState.getAutoLockService(address);
                            if (autoLockService) {
                                DLog.d_service(TAG,	"10.disconnected, send ACTION_AUTO_LOCK_SERVICE (false)");
                                AutoLockManager.SendAutoLockServiceIntent(getConnectionManager(), device, false);
                            }
                        }
                    }

                    if (isConnected || isDisconnected) {
                        handleConnectedOrDisconnected();
                    }

                    if (isConnected) {
                        ConnectionManagerNotifier.notifyConnectionDeviceInfo(ConnectionManager.getContext(),
                                device.getAddress(), device.getName());
                    }

                }
            }
        }

        /**
         * Builds an ALL event with address and name. Nothing is sent for devices outside the
         * requested list. Otherwise the event is published unless an SPP retry is continuing,
         * auto-connect lists are updated, and the state is stored as last notified. On
         * DISCONNECTED the HM and connect-response flags are also cleared.
         */
        private void handleConnectedOrDisconnected() {
            Bundle resBundle = new Bundle();
            resBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);

            resBundle.putString("CM_DEVICE_ADDRESS", device.getAddress());
            resBundle.putString("CM_DEVICE_NAME", device.getName());
            resBundle.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", "ALL");
            resBundle.putString("BUNDLE_CMKEY_STRING_SERVICESTATE", state);

            boolean isRequestedDevice = mWearableState.isRequestedDeviceList(device.getAddress());
            if(!isRequestedDevice){
                DLog.w_service(TAG, "this device is not requested through HM..skip CM Service : " + device.getAddress());
            }else if(mWearableState.getContinuingSPPRetry()==true){
                DLog.d_service(TAG, "On trying to retry SPP. so don't send noti to HM.");
            }else{
                DLog.k_service(TAG, "[HM] NOTIFY EVENT (BT_ALL) "+state +" : "+ device.getAddress());
                notify2Subscriber(533, resBundle);
                DLog.v_service(TAG, "this device is requested throgh HM : " + device.getAddress() + ", "+ isRequestedDevice);
                setAutoConnectionDeviceList(device.getAddress(), state);
                setState2Map(device.getAddress(), state);
                if(state.equals(ServiceState.CONNECTED.name())){
                    getConnectionManager().getConnectionController().showToast("ALL Profile Connected ");
                }else if(state.equals(ServiceState.DISCONNECTED.name())){
                    getConnectionManager().getConnectionController().showToast("ALL Profile Disconnected");
                    setNeedResponse2HM(device.getAddress(), false);
                    setConnectResponse(device.getAddress(), false);
                }
            }
        }
    }
    /**
     * Both raw events and ALL-level events go out through publishEvent.
     */
    private void notify2Subscriber(int event, Bundle resultBundle) {
        DLog.d_service(TAG, "Notify2Subscriber for service connection event...");
        getConnectionManager().publishEvent(event, resultBundle);
    }

    /**
     * Runs on a new named thread rather than on the looper, so restored state is written from that
     * thread.
     */
    public void updateSPPConnectedDevices(SamAccessoryManager accessoryManager){
        DLog.d_service(TAG, "init Wearable State (SAP)");
        SAPInitializationTask task = new SAPInitializationTask(accessoryManager);
        Thread thread = new Thread(task, "THR:ServiceController");
        thread.start();
    }

    /**
     * Restores state for accessories the SAP manager reports as connected, keeping only product
     * ids that BluetoothUtil.isSupportedModel accepts.
     */
    class SAPInitializationTask implements Runnable {

        SamAccessoryManager accessoryManager = null;

        public SAPInitializationTask(SamAccessoryManager manager) {
            accessoryManager = manager;
        }

        @Override
        public void run() {
            if(accessoryManager == null) {
                DLog.w_service(TAG, "accessoryManager is null!");
                return;
            }

            DLog.v_service(TAG, "Run SAP Connected Device Task");
            List<SamDevice> devicelist = accessoryManager.getConnectedAccessories();
            if(devicelist == null || devicelist.isEmpty()){
                DLog.w_service(TAG, "No SAP connected device");
                return ;
            }

            DLog.d_service(TAG, "get AC device list for SAP");
            for (SamDevice device : devicelist) {

                String strDeviceName= device.getProductId();
                DLog.d_service(TAG, "Device Name : " + strDeviceName);
                if(BluetoothUtil.isSupportedModel(device.getProductId())){
                    recoveryConnectedSAPDevice(device);
                }
            }
        }

        /**
         * Adds the device to the last-connected, requested and used lists and makes it the
         * data-exchange target. Transport 2 marks SPP connected and SCS disconnected, seeds
         * CONNECTED when all profiles are up so the next CONNECTED is treated as a repeat, and
         * schedules find peer after 500 ms if needed. Transport 16 sets SCS to CONNECTED or
         * LOGGED_OUT by network availability.
         */
        private void recoveryConnectedSAPDevice(SamDevice device) {
            DLog.d_service(TAG, "recoveryConnectedSAPDevice address: " + device.getAddress());
            DLog.d_service(TAG, "recoveryConnectedSAPDevice type: " + device.getTransportType());
            DLog.d_service(TAG, "recoveryConnectedSAPDevice productID: "+device.getProductId());

            BluetoothDevice btDevice = DeviceConverter.getBluetoothDevice(device.getAddress());

            if(btDevice != null){
                DLog.d_service(TAG, "SAP connected device. update the device list");
                mWearableState.putLastConnectedDeviceAddr(btDevice.getAddress());
                mWearableState.putRequestedDeviceList(btDevice.getAddress());
                mWearableState.putUsedDeviceList(btDevice.getAddress());

                DLog.d_service(TAG, "SPP or SCS is connected. set address to DataExchanger");
                getConnectionManager().getDataExchangeController().setAddress(btDevice.getAddress());

                if(device.getTransportType() == 2){ // BT transport
                    doBTAction(btDevice);

                    boolean isConnected = mWearableState.isConnected(btDevice, ServiceType.ALL);
                    if(isConnected){
                        DLog.d_service(TAG, "All profiles are connected, update state map to CONNECTED");
                        getConnectionManager().getServiceController().getNotifyEventTask(btDevice).setState2Map(btDevice.getAddress(), ServiceState.CONNECTED.name());
                    }

                    boolean isFindPeerComplete = mWearableState.isFindPeerComplete(btDevice.getAddress());
                    if (!isFindPeerComplete) {
                        DLog.d_service(TAG, "findPeer is needed, requesting findPeer");
                        long delay = 500;
                        SPPFindPeerTask task = new SPPFindPeerTask(btDevice);
                        mSPPFindPeerHandler.removeCallbacks(task);
                        mSPPFindPeerHandler.postDelayed(task, delay);
                    }
                }else if(device.getTransportType() == 16){ // SCS transport
                    doSCSAction(btDevice);
                }
            }

        }
        private void doSCSAction(BluetoothDevice device) {
            DLog.d_service(TAG, "SAP connected for SCS profile device address: " + device.getAddress());
            boolean isWifi3GEnabled = getConnectionManager().isWifiOr3GConnected();
            if (!isWifi3GEnabled) {
                DLog.d_service(TAG, " isWifi3GEnabled is false, SCS is Logged out");
                mWearableState.setConnectedState(device, ServiceType.SCS, ServiceState.LOGGED_OUT);
            } else {
                DLog.d_service(TAG, " isWifi3GEnabled is true, SCS is Connected");
                mWearableState.setConnectedState(device, ServiceType.SCS, ServiceState.CONNECTED);
            }
        }


        private void doBTAction(BluetoothDevice device) {
            DLog.v_service(TAG, "Set already SPP connected device to Wearable State : " + device.getAddress());
            mWearableState.setConnectedState(device, ServiceType.SPP, ServiceState.CONNECTED);
            mWearableState.setConnectedState(device, ServiceType.SCS, ServiceState.DISCONNECTED);
        }
    }

    /**
     * Maps the four connection states by name; null, LOGGED_IN, LOGGED_OUT and any other value
     * become UNKNOWN.
     */
    private Event.ServiceState convertStringToServiceState (String state) {
        Event.ServiceState stateEvt = Event.ServiceState.UNKNOWN;

        if(state == null) {
            DLog.w_service(TAG, "Error - convertStringToServiceState: state is null");
        } else if ( state.equals(Event.ServiceState.CONNECTED.name())) {
            stateEvt = Event.ServiceState.CONNECTED ;
        } else if ( state.equals(Event.ServiceState.CONNECTING.name())) {
            stateEvt = Event.ServiceState.CONNECTING ;
        } else if ( state.equals(Event.ServiceState.DISCONNECTED.name())) {
            stateEvt = Event.ServiceState.DISCONNECTED ;
        } else if ( state.equals(Event.ServiceState.DISCONNECTING.name())) {
            stateEvt =  Event.ServiceState.DISCONNECTING ;
        }

        return stateEvt;
    }

    /**
     * Unlike the state conversion, a null or unlisted type, such as WIFIP2P, SWITCH or ALL, falls
     * back to SPP.
     */
    private Event.ServiceType convertStringToServiceType (String service) {

        Event.ServiceType typeEvt = Event.ServiceType.SPP;
        if(service == null) {
            DLog.w_service(TAG, "Error - convertStringToServiceType: type is null");
        } else if ( service.equals(Event.ServiceType.SPP.name())) {
            typeEvt = Event.ServiceType.SPP ;
        } else if ( service.equals(Event.ServiceType.HFP.name())) {
            typeEvt = Event.ServiceType.HFP ;
        } else if ( service.equals(Event.ServiceType.PAN.name())) {
            typeEvt = Event.ServiceType.PAN ;
        } else if ( service.equals(Event.ServiceType.GATT.name())) {
            typeEvt =  Event.ServiceType.GATT ;
        } else if ( service.equals(Event.ServiceType.SCS.name())) {
            typeEvt =  Event.ServiceType.SCS ;
        }

        return typeEvt;
    }

    /**
     * Records the event's state for its device and service using the conversions above. For
     * example, an SCS LOGGED_OUT event is first stored as UNKNOWN, and handleSCSLoggedOut then
     * overwrites it with LOGGED_OUT.
     */
    private void updateWearableState(int event, Bundle bundle) {

        DLog.v_service(TAG, "update WearableState...");
        // DeviceStatus
        if(bundle != null) {
            if(mWearableState != null){
                String strState = bundle.getString("BUNDLE_CMKEY_STRING_SERVICESTATE");
                Event.ServiceState state = convertStringToServiceState(strState);
                String strService = bundle.getString("BUNDLE_CMKEY_STRING_SERVICETYPE");
                Event.ServiceType service = convertStringToServiceType(strService);
                //bundle -> convert BluetoothDevice
                Bundle bundleDevice = (Bundle)bundle.getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
                BluetoothDevice bluetoothDevice = DeviceConverter.convertToBluetoothDevice(bundleDevice);

                mWearableState.setConnectedState(bluetoothDevice, service, state);
                mWearableState.showState();
            }else{
                DLog.w_service(TAG, "wearableState is NULL !!!");
            }
        }
    }

    /**
     * The response-flag accessors synchronize on this object, because commands run on the executor
     * while notifications run on the looper.
     */
    public synchronized void setNeedResponse2HM(String address, boolean bIsNeedResponse) {
        mIsNeedResponse2HM.put(address, bIsNeedResponse);
    }
    /**
     * A missing entry, or an empty map, reads as false.
     */
    public synchronized boolean isNeedResponse2HM(String address) {
        boolean isNeedResponse = false;
        if(!mIsNeedResponse2HM.isEmpty()){
            if(mIsNeedResponse2HM.get(address) == null){
                DLog.d_service(TAG, "mIsNeedResponse2HM.get is null ");
            } else {
                isNeedResponse = mIsNeedResponse2HM.get(address).booleanValue();
            }
        }
        return isNeedResponse;
    }

    public synchronized void setConnectResponse(String address, boolean isSuccess) {
        mConnectResponse.put(address, isSuccess);
    }

    /**
     * Returns true when the class of device is missing or its hash code equals COD_UNCATEGORIZED
     * or COD_NETWORK_RESET. A null BluetoothClass throws a NullPointerException that is caught
     * here, so a missing class also counts as needing one.
     */
    private boolean isNeedToPutCOD(BluetoothDevice device){
        boolean isNeed = true;
        int BtCOD = COD_UNCATEGORIZED;

        try{
            BtCOD = device.getBluetoothClass().hashCode();
            DLog.d_service(TAG, "isNeedToPutCod() - COD : "+Integer.toHexString(BtCOD));
        } catch (NullPointerException e){
            e.printStackTrace();
            DLog.d_service(TAG, "isNeedToPutCod() - in case of NULL");
            return isNeed;
        }

        if(BtCOD == COD_UNCATEGORIZED){
            DLog.d_service(TAG, "isNeedToPutCod() - in case of UNCATEGORIZED");
        }else if(BtCOD == COD_NETWORK_RESET){
            DLog.d_service(TAG, "isNeedToPutCod() - in case of NETWORK RESET");
        }else{
            isNeed = false;
        }

        return isNeed;
    }

    /**
     * True only when the factory returns null manufacturer data; a NoSuchMethodException leaves it
     * false, so nothing is forced.
     */
    private boolean isNeedtoPutManufacturerData(BluetoothDevice device){
        boolean isNeed = false;
        DLog.d_service(TAG, "isNeedtoPutManufacturerData");
        try{
            byte[] bytes = BluetoothDeviceFactory.get().getManufacturerData(device);
            if(bytes == null){
                DLog.d_service(TAG, "getManufacturerData is null. so need to set");
                isNeed = true;
            }else{
                DLog.d_service(TAG, "getManufacturerData is not null.");
            }
        }catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return isNeed;
    }

    public synchronized boolean isConnectResponse(String address) {
        boolean isSuccess = false;

        if(!mConnectResponse.isEmpty()){
            if(mConnectResponse.get(address) == null){
                DLog.d_service(TAG, "mConnectResponse.get is null ");
            } else {
                isSuccess = mConnectResponse.get(address).booleanValue();
            }
        }
        return isSuccess;
    }

    /**
     * Command 17 is sent with the device item bundle; connectAllAction returns after this instead
     * of connecting.
     */
    private void startDiscovery(BluetoothDevice device) {
        DLog.d_service(TAG, "startDiscovery()");
        if(device == null) {
            DLog.w_service(TAG, "startDiscovery : BluetoothDevice is null");
            return;
        }

        Bundle bundle = new Bundle();
        Bundle deviceBundle = DeviceConverter.convertToItemBundle(device);
        bundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);
        getConnectionManager().requestCommand(17, bundle);
    }

    // Set the device list for AutoConnection
    private void setAutoConnectionDeviceList(String strAddress, String status) {
        // Acts only for CONNECTED. It records the address as last connected and used, creates or
        // re-initializes its auto-connect set and removes its auto connecter. It then resets
        // recovery counters through command 24: the SPP and SCS ones only when
        // ConnectionController reports retries, the GSIM SPP one always. status must not be null
        // for a non-null address.
        if(strAddress == null) {
            DLog.w_service(TAG, "setAutoConnectionDeviceList - address is null..");
            return;
        } else if(status.equals("CONNECTED")){
            DLog.v_service(TAG, "putLastConnectedDeviceAddr & putDeviceMacForACDeviceSet");
            if (! mWearableState.putLastConnectedDeviceAddr(strAddress)) {
                DLog.w_service(TAG, "FAIL: putLastConnectedDeviceAddr: " + strAddress);
            }
            if (! mWearableState.isContainDeviceSet(strAddress)) {
                DLog.d_service(TAG, "putDeviceMacForACDeviceSet..");
                mWearableState.putDeviceMacForACDeviceSet(strAddress);
            } else{
                mWearableState.initDeviceSetForAC(strAddress);
            }
            DLog.v_service(TAG, "putLastConnectedDeviceAddr bleAcs when both Connected ..");
            if(!mWearableState.putUsedDeviceList(strAddress)) {
                DLog.w_service(TAG, "FAIL: putUsedDeviceList: "+strAddress);
            }
            DLog.d_service(TAG, "SPP & HFP is connected...");
            BluetoothDevice device = DeviceConverter.getBluetoothDevice(strAddress);
            getConnectionManager().getConnectionController().removeAutoConnecter(device);


            Bundle itemBundle = DeviceConverter.convertToItemBundle(strAddress);


            if(getConnectionManager().getConnectionController().isSppRetryRecoveried(strAddress)) {
                requestCommandWithBundleAndString(24, itemBundle, "RECONNECTION_STRING_STEP", "INIT_RECOVERY_RETRY_CNT_SPP");
            }

            if(getConnectionManager().getConnectionController().isScsRetryRecoveried(strAddress)) {
                requestCommandWithBundleAndString(24, itemBundle, "RECONNECTION_STRING_STEP", "INIT_RECOVERY_RETRY_CNT_SCS");
            }

            requestCommandWithBundleAndString(24, itemBundle, "RECONNECTION_STRING_STEP", "INIT_RECOVERY_RETRY_CNT_GSIM_SPP");
        }
    }

}
