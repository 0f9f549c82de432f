/*
 * Receives Bluetooth, connectivity, shutdown, user-unlock and app-specific broadcast intents
 * wrapped in Messages, and turns each into a numbered event for a named controller. Callers
 * register the filters from getIntentFilter and getDiscoveryIntentFilter, then pass each received
 * Intent as msg.obj to sendMessage. mIntentHandler dispatches on the action string to one private
 * method per action. Most of these methods put the device, converted into a Bundle by
 * DeviceConverter, and state strings into a data Bundle, then call the inherited notifyEvent with
 * a controller name, an event id and the original intent. Between messages the only state kept is
 * IS_FIRST_CONN_FAILED, while the wearing-state update writes to the inherited mWearableState
 * instead of raising an event.
 */
package com.samsung.android.hostmanager.connectionmanager.eventhandler;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothDeviceFactory;
import com.samsung.android.hostmanager.connectionmanager.Event;
import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.hostmanager.utils.CommonUtils;

public class IntentEventHandler extends BaseEventHandler{
	
	private static String TAG = "IntentEventHandler";
	
	/**
	 * Action strings for the app's own control broadcasts; MSG_WAIT_FOR_CM_GATTSERVICE_BINDING is
	 * dispatched by the handler but is not added to either filter returned here.
	 */
	private final static String MSG_SET_AUTO_SWITCH_STATUS = "com.sec.android.service.connectionmanager.action.MSG_SET_AUTO_SWITCH_STATUS";
	private final static String MSG_SET_MANUAL_AUTO_LOCK_RSSI = "com.sec.android.service.connectionmanager.action.MSG_SET_MANUAL_AUTO_LOCK_RSSI";
	private final static String MSG_WAIT_FOR_CM_GATTSERVICE_BINDING = "com.sec.android.service.connectionmanager.action.MSG_WAIT_FOR_CM_GATTSERVICE_BINDING";
	
	/**
	 * Value of the link-type extra that marks an LE link; any other value, including the default 0
	 * when the extra is absent, takes the non-LE path in bluetoothDeviceActionAclDisconnected.
	 */
	private final static int LE_TYPE = 2;
    private static final int CONN_FAILED_TO_BE_EASTABLISHED = 62; /* Connection Failed to be established */
	
    /**
     * True until one LE connection-failure disconnect has been forwarded, and set back to true by
     * any other disconnect that reaches the filter; it is read and written only from methods
     * called by handleMessage.
     */
    private boolean IS_FIRST_CONN_FAILED = true;	

	public IntentEventHandler(){
		DLog.d_service(TAG, "initialize");
	}

	/**
	 * ACTION_USER_UNLOCKED is added only on API 24 (N) and later, where the constant exists.
	 */
	public IntentFilter getIntentFilter() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		intentFilter.addAction(Intent.ACTION_SHUTDOWN);
		intentFilter.addAction(MSG_SET_MANUAL_AUTO_LOCK_RSSI);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);		
		intentFilter.addAction("com.samsung.android.plugin.BACKUP_LOG");
		intentFilter.addAction("android.intent.hostmanager.action.GEAR_WEAR_ONOFF_SETTING_UPDATE");
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			intentFilter.addAction(Intent.ACTION_USER_UNLOCKED);
		}
		intentFilter.addAction(MSG_SET_AUTO_SWITCH_STATUS);
		return intentFilter;
	}

	/**
	 * Discovery results are kept in a filter of their own; both actions go through the same
	 * handler and end up at DISCOVERYCONTROLLER.
	 */
	public IntentFilter getDiscoveryIntentFilter(){
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		return intentFilter;
	}
	
	/**
	 * msg.obj must hold the Intent, and the message is processed later on the handler's looper
	 * rather than in the caller; the null branch only logs and drops it.
	 */
	public void sendMessage(Message msg){

		if(mIntentHandler == null){
			DLog.w_service(TAG, "sendMessage - mIntentHandler is null!!");
		}else{
			mIntentHandler.sendMessage(msg);
		}
	}

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that constructs this
	 * object, so all intents are handled there one at a time in arrival order.
	 */
	private final Handler mIntentHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			DLog.v_service(TAG,"EventHandler : Received intent");

			// A non-Intent obj would throw ClassCastException here; a null obj is only logged.
			Intent intent = (Intent) msg.obj;

			if (intent == null) {
				DLog.w_service(TAG,"Intent is null");
			} else {
				// An action that matches no branch is ignored without any log.
				String action = intent.getAction();

				if (action == null) {
					DLog.w_service(TAG,"Intent action is null");
				} else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
					bluetoothDeviceActionAclConnected(intent);
				} else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
					bluetoothDeviceActionAclDisconnected(intent);
				} else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
					bluetoothDeviceActionBondStateChanged(intent);
				} else if (action.equals(BluetoothDevice.ACTION_UUID)) {
					bluetoothDeviceActionUuid(intent);
				}else if(action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)){
					bluetoothAdapterActionConnectionStateChanged(intent);					
				}else if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
					bluetoothAdapterActionStateChanged(intent);
				}else if(action.equals(MSG_WAIT_FOR_CM_GATTSERVICE_BINDING)){
					msgWaitForGattserviceBinding(intent);
				}else if(action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)){
					bluetoothHeadsetActionConnectionStateChanged(intent);
				}else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
					networkConnectivityActionChanged(intent);
				}else if(action.equals(MSG_SET_MANUAL_AUTO_LOCK_RSSI)){
					processSetAutoLockRSSIEvent(intent);
				}else if (action.equals(MSG_SET_AUTO_SWITCH_STATUS)) {
					processSetAutoSwtichStatus(intent);
				}else if(action.equals(Intent.ACTION_SHUTDOWN) ||
						 action.equals("com.samsung.android.plugin.BACKUP_LOG") ){
					saveLogbeforeShutdown(intent);
				}else if (action.equals(BluetoothDevice.ACTION_FOUND)){
					bluetoothDeviceActionFound(intent);
				}else if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)){
					bluetoothDeviceActionDiscoveryFinished(intent);
				}else if(action.equals("android.intent.hostmanager.action.GEAR_WEAR_ONOFF_SETTING_UPDATE")){
					updateGearWearingState(intent);
				}
				else if(action.equals(Intent.ACTION_USER_UNLOCKED)){
					restartAutoConnection(intent);
				}
			}
		}
	};

	/**
	 * Reports an HFP profile state change with both the previous and new state named by
	 * getConnectionState; a missing state extra reads as 0, which maps to DISCONNECTED.
	 */
	private void bluetoothHeadsetActionConnectionStateChanged(
			Intent intent) {
		DLog.v_service(TAG, "[INTENT] action : BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED");
		Bundle data = new Bundle();
		int prevState = 0;
		int state = 0;
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

		if(device == null){
			DLog.w_service(TAG, "bluetoothHeadsetActionConnectionStateChanged: BluetoothDevice is null");
			return; 
		}

		prevState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, 0);
		state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
		Bundle deviceOBJ = DeviceConverter.convertToItemBundle(device);
		data.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceOBJ);
		data.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", Event.ServiceType.HFP.name());
		data.putString("BUNDLE_CMKEY_STRING_PREVIOUS_SERVICESTATE", getConnectionState(prevState));
		data.putString("BUNDLE_CMKEY_STRING_SERVICESTATE", getConnectionState(state));

		DLog.d_service(TAG, "[INTENT] BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED : " +
				device.getAddress()+", " + getConnectionState(state) ) ;
		// Unlike the ACL and bond events, this one goes to SERVICECONTROLLER.
		notifyEvent("SERVICECONTROLLER", 533, data, intent);	
	}

    /**
     * Returns null when there is no adapter or it is off; otherwise it looks the device up by
     * address, which throws IllegalArgumentException for a malformed address, and asks the plugin
     * factory for its alias.
     */
    private String getConnectedBTAliasName(String BTAddress) {

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            return null;
        } else {
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(BTAddress);
            return BluetoothDeviceFactory.get().getAliasName(device);
        }
    }
    
    private void msgWaitForGattserviceBinding(Intent intent){

    	DLog.d_service(TAG, "[INTENT] action : MSG_WAIT_FOR_CM_GATTSERVICE_BINDING");
    	notifyEvent("CONNECTIONCONTROLLER", 536, null, intent);
    }			
    
    /**
     * Forwarded only on engineering builds; on other builds the intent is dropped without a log.
     */
    private void processSetAutoLockRSSIEvent(Intent intent) {

        if (CommonUtils.isEngBuild()) {

            DLog.v_service(TAG, "[INTETN] action : MSG_SET_MANUAL_AUTO_LOCK_RSSI");
            notifyEvent("SERVICECONTROLLER", 580, null, intent);
        }
    }
    
    private void processSetAutoSwtichStatus(Intent intent) {
        DLog.v_service(TAG, "[INTENT] action :MSG_SET_AUTO_SWITCH_STATUS");
        notifyEvent("SERVICECONTROLLER", 581, null, intent);
    }
    
    private void bluetoothAdapterActionStateChanged(Intent intent){
    	
    	DLog.d_service(TAG, "[INTENT] action : BluetoothAdapter.ACTION_STATE_CHANGED");
    	notifyEvent("CONNECTIONCONTROLLER", 537, null, intent);
    }
    
    private void networkConnectivityActionChanged(Intent intent){
        DLog.v_service(TAG, "[INTENT] action : ConnectivityManager.CONNECTIVITY_ACTION");
        notifyEvent("CONNECTIONCONTROLLER", 560, null, intent);
    }
    
    private void bluetoothAdapterActionConnectionStateChanged(Intent intent){
    	
    	DLog.d_service(TAG, "[INTENT] action : BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED");
    	notifyEvent("CONNECTIONCONTROLLER", 544, null, intent);    	
    }

    /**
     * The bond state defaults to BluetoothDevice.ERROR when missing; ERROR and unknown values
     * leave BUNDLE_CMKEY_STRING_BONDSTATE unset, but event 534 is still sent with the device.
     */
    private void bluetoothDeviceActionBondStateChanged(Intent intent){

		DLog.v_service(TAG, "[INTENT] action : BluetoothDevice.ACTION_BOND_STATE_CHANGED");
		Bundle data = new Bundle();
		int bondState;
		bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		
		if(device == null){
			DLog.w_service(TAG, "bluetoothDeviceActionBondStateChanged: BluetoothDevice is null");
			return; 
		}

		Bundle deviceOBJ = DeviceConverter.convertToItemBundle(device);		
		data.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceOBJ);

		switch (bondState){
		case BluetoothDevice.BOND_BONDED:
			DLog.k_service(TAG, "[INTENT] BOND_STATE_CHANGED: BOND_BONDED");
			data.putString("BUNDLE_CMKEY_STRING_BONDSTATE", "BONDED");
			break;
		case BluetoothDevice.BOND_BONDING:
			DLog.k_service(TAG, "[INTENT] BOND_STATE_CHANGED: BOND_BONDING");
			data.putString("BUNDLE_CMKEY_STRING_BONDSTATE", "BONDING");
			break;
		case BluetoothDevice.BOND_NONE:
			DLog.k_service(TAG, "[INTENT] BOND_STATE_CHANGED: BOND_NONE");
			data.putString("BUNDLE_CMKEY_STRING_BONDSTATE", "NONE");
			break;
		case BluetoothDevice.ERROR:
			break;
		default:
		}
		notifyEvent("CONNECTIONCONTROLLER", 534, data, intent);	
	}


	/**
	 * Only the device goes into the Bundle; the UUID extras remain available to the receiver
	 * through the passed intent.
	 */
	private void bluetoothDeviceActionUuid(Intent intent){

		DLog.v_service(TAG, "[INTENT] action : BluetoothDevice.ACTION_UUID");
		Bundle data = new Bundle();

		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		
		if(device == null){
			DLog.w_service(TAG, " bluetoothDeviceActionUuid: BluetoothDevice is null");
			return; 
		}

		Bundle deviceOBJ = DeviceConverter.convertToItemBundle(device);	
		data.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceOBJ);

		notifyEvent("CONNECTIONCONTROLLER", 549, data, intent);	

	}

	/**
	 * Reports a link loss as event 531 after two filters: LE disconnects for a device still
	 * connected on some service are dropped, and repeated LE connection failures are collapsed to
	 * the first.
	 */
	private void bluetoothDeviceActionAclDisconnected(Intent intent){

		DLog.v_service(TAG, "[INTETN] action : BluetoothDevice.ACTION_ACL_DISCONNECTED");
		Bundle data = new Bundle();
		
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		
		if(device == null){
			DLog.w_service(TAG, "bluetoothDeviceActionAclDisconnected: BluetoothDevice is null");
			return; 
		}
		
        // Both extra names come from the plugin factory, and a missing extra reads as 0.
        int linkType = intent.getIntExtra(BluetoothDeviceFactory.get().getExtraLinkType(), 0);
        int reason = intent.getIntExtra(BluetoothDeviceFactory.get().getExtraDisconnectionReason(), 0);

        // For LE links the device is swapped for its BR counterpart through mWearableState, and
        // the event is dropped while that device is connected on any service; these early returns
        // leave IS_FIRST_CONN_FAILED unchanged.
        if(linkType == LE_TYPE){
            if(mWearableState == null){
                DLog.w_service(TAG, "mWearableState is null");
                return; 
            }
            device = mWearableState.convertBRdeviceFromLEdevice(device);

            if(mWearableState.isConnected(device, Event.ServiceType.ALL)){
                DLog.w_service(TAG, "SAP already connected. ignore this event.");
                return; 
            }  
        }

		Bundle deviceOBJ = DeviceConverter.convertToItemBundle(device);	
		data.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceOBJ);
		// Connect and disconnect share event 531, so the receiver tells them apart by this
		// LINKSTATE string.
		data.putString("BUNDLE_CMKEY_STRING_LINKSTATE", "DISCONNECTED");

        DLog.k_service(TAG, "[INTENT] ACL_DISCONNECTED reason : " + reason
                + ", linktype : " + linkType);

		// Only the first of consecutive LE "connection failed to be established" disconnects is forwarded
		if(CONN_FAILED_TO_BE_EASTABLISHED == reason && LE_TYPE == linkType){
			// Example for reason 62 on LE three times in a row: the first is forwarded and clears
			// the flag, the second and third are dropped; a later disconnect with another reason
			// or link type is forwarded and sets the flag again, so the next 62 on LE goes
			// through.
			if(!IS_FIRST_CONN_FAILED){
				DLog.i_service(TAG, "running ACTION_ACL_DISCONNECTED 62,2 filter");
				return;
			}
			else{
				DLog.i_service(TAG, "not running ACTION_ACL_DISCONNECTED 62,2 filter");
				IS_FIRST_CONN_FAILED = false;	
			}
		}
		else{
			IS_FIRST_CONN_FAILED = true;
		}

		notifyEvent("CONNECTIONCONTROLLER", 531, data, intent);	
    }



	/**
	 * No link-type check or LE-to-BR conversion here, and IS_FIRST_CONN_FAILED is not touched, so
	 * a reconnect alone does not re-arm the connection-failure filter.
	 */
	private void bluetoothDeviceActionAclConnected(Intent intent){


		DLog.v_service(TAG, "[INTENT] action : BluetoothDevice.ACTION_ACL_CONNECTED");
		Bundle data = new Bundle();
		

		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		if(device == null){
			DLog.w_service(TAG, "BluetoothDevice.ACTION_ACL_CONNECTED: BluetoothDevice is null");
			return; 
		}
		DLog.k_service(TAG, "[INTENT] BluetoothDevice.ACTION_ACL_CONNECTED: "+device.getAddress());
		
		Bundle deviceOBJ = DeviceConverter.convertToItemBundle(device);	
		data.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceOBJ);
		data.putString("BUNDLE_CMKEY_STRING_LINKSTATE", "CONNECTED");

		notifyEvent("CONNECTIONCONTROLLER", 531, data, intent);	
	}

    /**
     * Each found device is sent on its own as event 529 to DISCOVERYCONTROLLER, without an action
     * log line.
     */
    private void bluetoothDeviceActionFound(Intent intent){

		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

		if(device == null){
			DLog.w_service(TAG, "bluetoothDeviceActionFound : BluetoothDevice is null");
			return; 
		}
		
		Bundle data = new Bundle();	
		Bundle deviceOBJ = DeviceConverter.convertToItemBundle(device);
		data.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceOBJ);

		notifyEvent("DISCOVERYCONTROLLER", 529, data, intent);	
	}

	private void bluetoothDeviceActionDiscoveryFinished(Intent intent){

		DLog.v_service(TAG, "[INTENT] action : BluetoothDevice.ACTION_DISCOVERY_FINISHED");
		Bundle data = new Bundle();
		// An empty Bundle, not null, is sent as data.
		notifyEvent("DISCOVERYCONTROLLER", 530, data, intent);
	}

	private void saveLogbeforeShutdown(Intent intent){

		DLog.k_service(TAG, "[INTENT] action : ACTION_SHUTDOWN");
		notifyEvent("CONNECTIONCONTROLLER", 768, null, intent);
	}

	/**
	 * The BluetoothProfile states from the headset intent use the same values as these
	 * BluetoothAdapter constants, so both map here; any unrecognized value falls back to
	 * DISCONNECTED.
	 */
	private String getConnectionState(int bluetoothState){

		String connectionState;
		switch(bluetoothState){
		case BluetoothAdapter.STATE_DISCONNECTED:
			connectionState = Event.ServiceState.DISCONNECTED.name();
			break;

		case BluetoothAdapter.STATE_CONNECTING:
			connectionState = Event.ServiceState.CONNECTING.name();			
			break;

		case BluetoothAdapter.STATE_CONNECTED:
			connectionState = Event.ServiceState.CONNECTED.name();		
			break;

		case BluetoothAdapter.STATE_DISCONNECTING:
			connectionState = Event.ServiceState.DISCONNECTING.name();
			break;

		default:
			connectionState = Event.ServiceState.DISCONNECTED.name();	
			break;
		}

		return connectionState;
	}

	/**
	 * Extra value 0 or 1, including a missing extra read as 0, sets the wearing state to true; any
	 * other value, for example 2, sets false. No event is raised, and the update is skipped when
	 * mWearableState is null.
	 */
	private void updateGearWearingState(Intent intent){

		DLog.d_service(TAG, "updateGearWearingState - action : ACTION_GEAR_WEAR_ONOFF_SETTING_UPDATE");

        boolean gearWearingState = false;
		int value = intent.getIntExtra("value", 0);

		if((value == 0) || (value == 1)){
			gearWearingState = true;
		}

		DLog.d_service(TAG, "gearWearingState : " + gearWearingState);

		if(mWearableState != null)
			mWearableState.setGearWearingState(gearWearingState);		
	}

	/**
	 * After the user unlocks the device, event 769 goes to CONNECTIONCONTROLLER.
	 */
	private void restartAutoConnection(Intent intent){

		DLog.k_service(TAG, "[INTENT] action : ACTION_USER_UNLOCKED");
		notifyEvent("CONNECTIONCONTROLLER", 769, null, intent);
	}
}
