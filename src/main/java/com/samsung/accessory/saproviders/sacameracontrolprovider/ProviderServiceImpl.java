/*
 * Accessory SDK agent that links a paired peer, reached over a Bluetooth-transport service
 * connection, to Wi-Fi display mirroring and to screen state. The constructor initializes the
 * accessory and file-transfer SDKs, then onCreate builds WifiDisplayCtrl and registers the screen
 * and Wi-Fi P2P receivers. Start commands drive peer discovery and, for START_MIRRORING, a
 * MAC-checked Wi-Fi display connection. SDK callbacks store the peer and the ServiceConnection
 * socket. The bind and connection callbacks keep peerAgent, serviceConnection, aidlStubBinder and
 * aidlCallbackList cross-linked in whichever order they arrive. Screen-on and unlock events end in
 * a "screen-unlocked" message to the consumer.
 */
package com.samsung.accessory.saproviders.sacameracontrolprovider;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAccessory;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.samsung.android.sdk.accessoryfiletransfer.SAft;

import java.util.List;

public class ProviderServiceImpl extends SAAgentV2{
    
    /**
     * Value sent under "error-code" when the START_MIRRORING address extra or the peer's MAC is
     * missing, or when the two differ.
     */
    private static final int PROVIDER_ERR_MAC_ADDRESS = 1;
    /**
     * Passed to the SDK as the socket class, which the cast to ServiceConnection in
     * onServiceConnectionResponse relies on.
     */
    private static final Class<ServiceConnection> SASOCKET_CLASS = ServiceConnection.class;
    private static String TAG = "CAMERA_CONTROL";
    private final String CAMERA_APP = "com.sec.android.app.camera";
    
    /**
     * Guards registerReceiver and unregisterReceiver, so each receiver is registered at most once
     * and is unregistered only while registered.
     */
    private boolean isRegistedReceiver = false;
    private boolean isConsumerLaunched = false;
    private ScreenOnOff screenOnOff = null;
    /**
     * Non-null only while an ACTION_USER_PRESENT receiver is registered, so it also serves as that
     * receiver's registration flag.
     */
    private ScreenUnlockReceiver screenUnlocked = null;
    /**
     * Set by discovery or by an incoming request and cleared by serviceConnectionLost; once it is
     * cleared, start commands trigger a new search.
     */
    private SAPeerAgent peerAgent = null;
    private WifiDisplayCtrl wifiDisplayCtrl = null;
    /**
     * Null until a connection succeeds and again after serviceConnectionLost; most start-command
     * branches check it first.
     */
    private ServiceConnection serviceConnection = null;
    private AidlStubBinder aidlStubBinder = null;
    private AidlCallbackList aidlCallbackList = null;
    
    private DisplayDeviceListReceiver displayDeviceListReceiver = null;
    
    private CameraStartedReceiver cameraStartedReceiver = null;    
    private RegisterAgentReceiver registerAgentReceiver = null;

    private Context mContext = null;
    public ProviderServiceImpl(Context context) {
        super(TAG, context, SASOCKET_CLASS);
        Debug.logd(new Exception(), "version:20181107001");
        mContext = context;
        isConsumerLaunched = false;
        SA accessory = new SA();

        try{
            accessory.initialize(context);
            Debug.logd(new Exception(), "accessory is initialized.");
        }catch(SsdkUnsupportedException e){
            // processUnsupportedException returns true for every type except
            // LIBRARY_UPDATE_IS_RECOMMENDED. In all other cases the constructor stops here, so
            // SAft initialization and onCreate never run and no receivers are registered.
            if(processUnsupportedException(e) == true){
                Debug.loge(new Exception(), "processUnsupportedException is occured.");
                return;
            }
        }catch(Exception e1){
            // Other failures are logged and construction continues; stopServiceBySelf only logs.
            e1.printStackTrace();
            stopServiceBySelf();
        }

        // The result only selects which line is logged; construction continues either way.
        if(accessory.isFeatureEnabled(0)){
            Debug.logd(new Exception(), "SA of feature is successfully enabled.");
        }
        else{
            Debug.loge(new Exception(), "SA of feature is NOT enabled.");
        }
        
        SAft saft = new SAft();

        // Unlike the accessory SDK failures above, file-transfer SDK failures are only logged and
        // do not stop construction.
        try {
            saft.initialize(context);
            Debug.logd(new Exception(), "saft is initialized.");
        } catch (SsdkUnsupportedException e) {
            // try to handle SsdkUnsupportedException
            if (e.getType() == SsdkUnsupportedException.DEVICE_NOT_SUPPORTED) {
                Debug.loge(new Exception(), "Device of saft is not supported.");
            } else if (e.getType() == SsdkUnsupportedException.LIBRARY_NOT_INSTALLED) {
                Debug.loge(new Exception(), "Device of saft is not installed.");
            } else {
                Debug.loge(new Exception(), "saft is not initialized.");
            }
        } catch (Exception e) {
            Debug.loge(new Exception(), "" + e.toString());
        }

        if(saft.isFeatureEnabled(0)){
            Debug.logd(new Exception(), "SAft of feature is successfully enabled.");
        }
        else{
            Debug.loge(new Exception(), "SAft of feature is NOT enabled.");
        }
        
        
        // Called directly as the last constructor step, after both SDKs have been initialized.
        onCreate();
    }
    
    
    public void onCreate() {
        Debug.logd(new Exception(), "Start Provider Service.version:2018112301");
        // These receivers must exist before registerReceiver below, which registers these same
        // objects.
        screenOnOff = new ScreenOnOff();
        displayDeviceListReceiver = new DisplayDeviceListReceiver();        
        wifiDisplayCtrl = new WifiDisplayCtrl(getApplicationContext());

        registerReceiver();
    }

    @Override
    public void releaseAgent() {
        // After the SDK releases the agent, the broadcast receivers and any pending unlock
        // receiver are removed so none of them can call back into this instance.
        super.releaseAgent();
        Debug.logd(new Exception(), "");        
        unregisterReceiver();
        receiveScreenOffEvent();
    }

    public int onStartCommand(Intent intent, int flags, int startId){
        Debug.logd(new Exception(), "");
        // A null intent returns START_STICKY, while every non-null intent, handled or not, ends
        // with START_NOT_STICKY below.
        if(intent == null){
            Debug.logd(new Exception(), "intent == null");
            return Service.START_STICKY;
        }else{
            String strIntentAction = intent.getAction();
            Debug.logd(new Exception(), "intent.getAction() : " + strIntentAction);
            if(intent.getAction() != null){
                // Actions are compared case-insensitively. A connection request needs no work here
                // because the SDK delivers it through onServiceConnectionRequested.
                if(intent.getAction().equalsIgnoreCase("com.samsung.accessory.action.SERVICE_CONNECTION_REQUESTED")){
                    Debug.logd(new Exception(), "Service connection is requested. SAP connection will be connected.");
                }
                else if(intent.getAction().equalsIgnoreCase("com.samsung.accessory.saproviders.sacameracontrolprovider.START_MIRRORING")){
                    // Mirroring needs a peer and a live connection first. With no peer this only
                    // starts discovery; the mirroring request itself is not kept, so it must be
                    // sent again once a connection exists.
                    if(peerAgent == null){
                        Debug.logd(new Exception(), "Finding peer... (- 1)");
                        findPeerAgents();
                    }else if(serviceConnection == null){
                        Debug.logw(new Exception(), "serviceConnection == null");
                    }else{
                        String strDeviceName = intent.getStringExtra("device-name");
                        String strDeviceAddress = intent.getStringExtra("device-address");
                        String strMacAddressOfPeer = serviceConnection.getMacAddressOfPeer();
                        Debug.logd(new Exception(), "Device Address: " + strDeviceAddress + ", Device name: "+ strDeviceName);
                        Debug.logd(new Exception(), "Mac Address of Peer: " + strMacAddressOfPeer);
                        // Identical address strings connect, while a missing extra or a null peer
                        // MAC sends error-code 1 to the consumer. The comparison below is
                        // case-sensitive, so the same address in different letter case counts as a
                        // mismatch.
                        if(strDeviceAddress == null || strMacAddressOfPeer == null){
                            serviceConnection.sendMessageToConsumer("error-code", PROVIDER_ERR_MAC_ADDRESS);
                            Debug.logw(new Exception(), "error-code:PROVIDER_ERR_MAC_ADDRESS");
                        }else if(strDeviceAddress.equals(strMacAddressOfPeer)){
                            Debug.logw(new Exception(), "=========connecting");
                            // An attempt already in progress is left alone rather than restarted;
                            // otherwise the device search is stopped before connecting to the
                            // peer's MAC.
                            if (!wifiDisplayCtrl.isConnecting()) {
                                Debug.logw(new Exception(), "connect with mac address : " + strDeviceAddress);
                                serviceConnection.setRemoteDeviceName(strDeviceName);
                                wifiDisplayCtrl.stopSearchWifiDisplayDevice();
                                wifiDisplayCtrl.connectWifiDisplay(strMacAddressOfPeer);
                            }else{
                                Debug.logw(new Exception(), "wifi display is already connecting.");
                            }
                        }else{
                            serviceConnection.sendMessageToConsumer("error-code", PROVIDER_ERR_MAC_ADDRESS);
                            Debug.logw(new Exception(), "error-code:PROVIDER_ERR_MAC_ADDRESS");
                        }
                    }
                }
                else if(intent.getAction().equalsIgnoreCase("com.samsung.accessory.saproviders.sacameracontrolprovider.CAMERA_STARTED"))
                {
                    Debug.logd(new Exception(), "Camera app is started. If peer agent is null, this process will find peer agent.");
                    // Discovery starts only when no peer is held, so repeated camera starts do not
                    // search again while a peer is known.
                    if(peerAgent == null){
                        Debug.logd(new Exception(), "Finding peer... (-2)");
                        findPeerAgents();
                    }
                }
                else if(intent.getAction().equalsIgnoreCase("com.samsung.accessory.saproviders.sacameracontrolprovider.WFD_DISCONNECTED")){
                    Debug.logd(new Exception(), "wfd disconnected");
                }
                else{
                    Debug.logw(new Exception(), "Intent Action - [" + intent.getAction() + "]");
                }
            }else{
                Debug.logw(new Exception(), "Action of intent is not existed.");
            }
        }
        return Service.START_NOT_STICKY;
    }

    public IBinder onBind(Intent intent){
        Debug.logd(new Exception(), "");
        // Both AIDL objects are created lazily and reused across binds. The stub is built with the
        // current serviceConnection, which may still be null and is then supplied later by
        // onServiceConnectionResponse.
        if(aidlStubBinder == null){
            Debug.logd(new Exception(), "aidlStubBinder is null.");
            aidlStubBinder = new AidlStubBinder(serviceConnection);
        }else{
            Debug.logd(new Exception(), "aidlStubBinder is not null.");
        }

        if(aidlCallbackList == null){
            Debug.logd(new Exception(), "aidlCallbackList is null.");
            // The callback list wraps the stub's own list, so it must be created after the stub.
            aidlCallbackList = new AidlCallbackList(aidlStubBinder.getCallbackList());
        }else{
            Debug.logd(new Exception(), "aidlCallbackList is not null.");
        }

        if(serviceConnection != null){
            // Lets the connection notify bound clients. If no connection exists yet,
            // onServiceConnectionResponse hands the list over when one arrives.
            serviceConnection.setAidlCallbackList(aidlCallbackList);
        }else{
            Debug.logd(new Exception(), "serviceConnection is not existed.");
        }
        return aidlStubBinder;
    }

    public void onRebind(Intent intent) {
        // Same lazy setup as onBind, repeated here because onUnbind discards both objects.
        if(aidlStubBinder == null){
            Debug.logd(new Exception(), "aidlStubBinder is null.");
            aidlStubBinder = new AidlStubBinder(serviceConnection);
        }else{
            Debug.logd(new Exception(), "aidlStubBinder is not null.");
        }

        if(aidlCallbackList == null){
            Debug.logd(new Exception(), "aidlCallbackList is null.");
            aidlCallbackList = new AidlCallbackList(aidlStubBinder.getCallbackList());
        }else{
            Debug.logd(new Exception(), "aidlCallbackList is not null.");
        }

        if(serviceConnection != null){
            serviceConnection.setAidlCallbackList(aidlCallbackList);
        }else{
            Debug.logd(new Exception(), "serviceConnection is not existed.");
        }
    }

    public boolean onUnbind(Intent intent){
        Debug.logd(new Exception(), "");
        // Dropping both objects makes the next onBind or onRebind build fresh ones; the
        // ServiceConnection keeps whatever list it was last given.
        if(aidlStubBinder != null){
            aidlStubBinder = null;
        }
        if(aidlCallbackList != null){
            aidlCallbackList = null;
        }
        return true;
    }

    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result){
        Debug.logd(new Exception(), "onFindPeerAgentResponse : result ="+result);              
        if((peerAgents != null)){
            // Only a PEER_AGENT_FOUND result is acted on; other results with a non-null array are
            // ignored without a log.
            if(result== SAAgentV2.PEER_AGENT_FOUND){
                for(int i=0; i<peerAgents.length; i++){
                    SAPeerAgent peerAgent = peerAgents[i];
                    SAAccessory saAccessory = peerAgent.getAccessory();
                    int type = saAccessory.getTransportType();
                    Debug.logd(new Exception(), "peerAgent : type =" + type);
                    // Every Bluetooth-transport peer in the array gets a connection request, and
                    // peerAgent ends up holding the last one; peers on other transports are
                    // skipped.
                    if (type == SAAccessory.TRANSPORT_BT){
                        this.peerAgent = peerAgent;
                        Debug.logi(new Exception(), "Peer AppName: [" + peerAgent.getAppName() + "]\nPeer ProfileVersion: [" + peerAgent.getProfileVersion() + "]\nPeer Id: [" + peerAgent.getPeerId() + "]");
                        requestServiceConnection(peerAgent);
                    }
                }
            }
        }
        else{
            Debug.loge(new Exception(), "PeerAgents is null.");
        }
    }

    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent){
        Debug.logd(new Exception(), "");             
        if(peerAgent != null){
            // The toast appears for every accepted request, and the request is accepted before the
            // peer is stored.
            Toast.makeText(mContext, "camera controller", Toast.LENGTH_SHORT).show();
            acceptServiceConnectionRequest(peerAgent);
            Debug.logd(new Exception(), "acceptServiceConnectionRequest()");
            this.peerAgent = peerAgent;
        }
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result){
        Debug.logd(new Exception(), "result : "+result);
        
        if(result == SAAgentV2.CONNECTION_SUCCESS){
            if(socket != null){
                Debug.logd(new Exception(), "SAAgentV2.CONNECTION_SUCCESS");
                // The connection is initialized before anything else uses it. The callback list
                // may still be null here if no client has bound yet, in which case onBind supplies
                // it later.
                serviceConnection = (ServiceConnection)socket;
                serviceConnection.initialization(this, wifiDisplayCtrl);
                serviceConnection.setAidlCallbackList(aidlCallbackList);
                
                // If no client has bound, onBind creates the stub later and passes this connection
                // to its constructor instead.
                if(aidlStubBinder != null){
                    aidlStubBinder.setServiceConnection(serviceConnection);
                }else{
                    Debug.logd(new Exception(), "aidlStubBinder is not existed, So, Setting service connection will be failed.");
                }
            }
        }else if(result == SAAgentV2.CONNECTION_ALREADY_EXIST){
            Debug.logd(new Exception(), "CONNECTION_ALREADY_EXIST");
        }else{
            Debug.loge(new Exception(), "Nothing. It needs to check.");
        }
    }
    
    @Override
    protected void onError(SAPeerAgent peerAgent, String errorMessage, int errorCode) {
        Debug.logd(new Exception(), "");
    }    
    
    private boolean processUnsupportedException(SsdkUnsupportedException e) {
        // Returns true when the constructor should stop. Only LIBRARY_UPDATE_IS_RECOMMENDED
        // returns false, so initialization continues with an SDK that has an update available.
        boolean isProcessed = true;
        e.printStackTrace();
        int nErrType = e.getType();
        
        switch(nErrType){
            case SsdkUnsupportedException.VENDOR_NOT_SUPPORTED:
            case SsdkUnsupportedException.DEVICE_NOT_SUPPORTED:
                Debug.logd(new Exception(), "VENDOR_NOT_SUPPORTED or DEVICE_NOT_SUPPORTED.");
                // This runs from the constructor before onCreate, so the receiver removal inside
                // releaseAgent finds nothing registered.
                releaseAgent();
                break;
            case SsdkUnsupportedException.LIBRARY_NOT_INSTALLED:
                Debug.logd(new Exception(), "You need to install Samsung Accessory SDK to use this application.");
                break;
            case SsdkUnsupportedException.LIBRARY_UPDATE_IS_REQUIRED:
                Debug.logd(new Exception(), "You need to update Samsung Accessory SDK to use this application.");
                break;
            case SsdkUnsupportedException.LIBRARY_UPDATE_IS_RECOMMENDED:
                Debug.logd(new Exception(), "We recommend that you update your Samsung Accessory SDK before using this application.");
                isProcessed = false;
                break;
            default:
                break;
        }
        return isProcessed;
    }
    
    /**
     * Clearing peerAgent and serviceConnection makes the next START_MIRRORING or CAMERA_STARTED
     * command search for peers again. The stub is detached so it stops using the lost connection.
     */
    public void serviceConnectionLost(){
        Debug.logd(new Exception(), "Service connection is lost.");
        if(aidlStubBinder != null){
            aidlStubBinder.unsetServiceConnection();
        }
        peerAgent = null;
        serviceConnection = null;
    }

    public SAPeerAgent getPeerAgent(){
        if(peerAgent == null){
            Debug.logd(new Exception(), "Handle of peerAgent is not existed.");
            return null;
        }
        Debug.logd(new Exception(), "");
        return peerAgent;
    }
    
    public boolean isScreenOn()
    {
        boolean bScreenOn = false;
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // isInteractive reports whether the device is ready for user interaction, which this
        // method treats as the screen being on.
        if(pm.isInteractive())
        {
            Debug.logd(new Exception(), "Screen on");
            bScreenOn = true;
        }
        else
        {
            Debug.logd(new Exception(), "Screen off");
            bScreenOn = false;
        }
        
        return bScreenOn;
    }
    
    public void wakeUpScreen(){
        Debug.logd(new Exception(), "wakeUpScreen!!");
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            if(!pm.isScreenOn()) {
                // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and the
                // 5000 ms timeout releases the lock automatically, so no release call follows.
                PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
                wakeLock.acquire(5000);//5 seconds
                Debug.logd(new Exception(), "wakelocked. Now calling dismiss()");
            }
        } else {
            Debug.logd(new Exception(), "PowerManager instance is null");
        }
    }  
           
    /**
     * Reports whether the top activity of the most recent running task belongs to CAMERA_APP,
     * using getRunningTasks(1); returns false when mContext is null.
     */
    public boolean isCameraForegroundApp()
    {
        boolean bCameraForeground = false;
        if(mContext != null)
        {
			ActivityManager activityapp = (ActivityManager) mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> task = activityapp.getRunningTasks(1);
            ComponentName topActivity = task.get(0).topActivity;
            String strPackage = topActivity.getPackageName();
            
            if(CAMERA_APP.equals(strPackage))
            {
                Debug.logd(new Exception(), "isForegroundApp strPackage - " + strPackage);
                bCameraForeground = true;
            }
            else
            {
                Debug.logd(new Exception(), "isForegroundApp strPackage - " + strPackage + ", PackageName : " + mContext.getPackageName());
                bCameraForeground = false;
            }
        }
        return bCameraForeground;
    }
    
    /**
     * One-way flag: nothing here sets it back to false.
     */
    public void setConsumerLaunched(){
        if(isConsumerLaunched == false){
            Debug.logd(new Exception(), "set isConsumerLaunched to be true");
            isConsumerLaunched = true;
        }
    }

    public boolean isScreenLocked()
    {
        // Starts as locked and becomes false only when the keyguard is not restricting input.
        boolean bScreenLock = true;
        KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        if(km.inKeyguardRestrictedInputMode())
        {
            Debug.logd(new Exception(), "Screen locked");
        }
        else
        {
            Debug.logd(new Exception(), "Screen unlocked");
            bScreenLock = false;
        }
    
        return bScreenLock;
    }
    
    public void receiveScreenOnEvent()
    {        
        Debug.logd(new Exception(), "");
        // While the screen is locked, the consumer is told only after unlock, through an
        // ACTION_USER_PRESENT receiver; the null check keeps a second screen-on from registering
        // another one. When the screen is already unlocked, the message is sent at once.
        if(isScreenLocked()){            
            if(screenUnlocked == null){
                screenUnlocked = new ScreenUnlockReceiver();
                IntentFilter intentScreenUnlockedFilter = new IntentFilter();
                intentScreenUnlockedFilter.addAction(Intent.ACTION_USER_PRESENT);
                try{
                    mContext.registerReceiver(screenUnlocked, intentScreenUnlockedFilter);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }else{
            if(serviceConnection == null){
                Debug.logw(new Exception(), "serviceConnection == null");
            }else{
                serviceConnection.sendMessageToConsumer("screen-unlocked", null);
            }            
        }
    }

    public void receiveScreenOffEvent()
    {
        if(serviceConnection == null){
            Debug.logw(new Exception(), "serviceConnection == null");
        }
        Debug.logd(new Exception(), "");
        // Removing the pending unlock receiver on screen off or shutdown, and nulling it, lets the
        // next locked screen-on register a fresh one. Unregister failures are swallowed.
        if(screenUnlocked != null){
            try{            
                mContext.unregisterReceiver(screenUnlocked);
            }catch(Exception e){
                e.printStackTrace();
            }
            screenUnlocked = null;
        }
    }

    public void receiveScreenUnlockedEvent(){
        Debug.logd(new Exception(), "");
        // The unlock receiver is one-shot: it is removed before the consumer is notified, and a
        // new one is registered only on the next locked screen-on.
        if(screenUnlocked != null){
            try{            
                mContext.unregisterReceiver(screenUnlocked);
            }catch(Exception e){
                e.printStackTrace();
            }
            screenUnlocked = null;
        }
        if(serviceConnection == null){
            Debug.logw(new Exception(), "serviceConnection == null");
        }else{
            serviceConnection.sendMessageToConsumer("screen-unlocked", null);
        }
    }

    public void stopServiceBySelf(){
        Debug.logd(new Exception(), "");
    }

    public Context getContextfromProvider() {
        return mContext;
    }

    private void unregisterReceiver()
    {
        Debug.logd(new Exception(), "");
        // The flag check avoids unregistering receivers that were never registered, which the
        // framework rejects with an exception.
        if(isRegistedReceiver)
        {
            mContext.unregisterReceiver(screenOnOff);
            
            mContext.unregisterReceiver(displayDeviceListReceiver);
            isRegistedReceiver = false;
        }
    }
    
    private void registerReceiver()
    {
        Debug.logd(new Exception(), "");
        if(isRegistedReceiver == false)
        {
            IntentFilter intentDisplayDeviceListFilter = new IntentFilter();
            // Wi-Fi P2P peer, state and connection changes go to displayDeviceListReceiver.
            intentDisplayDeviceListFilter.addAction("android.net.wifi.p2p.PEERS_CHANGED");
            intentDisplayDeviceListFilter.addAction("android.net.wifi.p2p.STATE_CHANGED");
            intentDisplayDeviceListFilter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
            mContext.registerReceiver(displayDeviceListReceiver, intentDisplayDeviceListFilter);
            
            IntentFilter intentScreenOnOffFilter = new IntentFilter();
            // Screen on, screen off and shutdown go to screenOnOff, which forwards them to the
            // receive-event methods of the shared ProviderServiceImpl.
            intentScreenOnOffFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentScreenOnOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentScreenOnOffFilter.addAction(Intent.ACTION_SHUTDOWN);
            mContext.registerReceiver(screenOnOff, intentScreenOnOffFilter);
            
            isRegistedReceiver = true;
        }
    }

}
