/*
 * Wraps a binder connection to a host-manager service in the same application package, and
 * forwards wearable-status, notification, number-sync, preference and eSIM calls to it through one
 * shared instance. init stores the context, starts the service and binds with BIND_AUTO_CREATE.
 * The ServiceConnection callbacks then set or clear the interface field, which the forwarding
 * methods read through getICHostManagerInterface. init must run before anything else, because
 * without a stored context no rebind is tried and calls fall back to defaults. Failures are logged
 * and turned into a fixed default return value instead of being thrown.
 */
package com.samsung.android.gearoplugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.gearoplugin.esim.android.EsimLog;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.aidl.ICHostManagerInterface;
import com.samsung.android.hostmanager.service.ServiceHelper;

public class ICHostManager {
	protected static final String TAG = ICHostManager.class.getSimpleName();

	/**
	 * Set by init and reused both for rebinding and for the device-ID and network lookups in the
	 * eSIM eligibility check; null until init runs.
	 */
	public Context mContext;

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking and always hands back
	 * this same object.
	 */
	private static final ICHostManager mICHostManager = new ICHostManager();

	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected. Null means no usable binder,
	 * which the wrappers handle either by catching the resulting NullPointerException or by
	 * checking first.
	 */
	private ICHostManagerInterface mICHostManagerInterface;

	public static ICHostManager getInstance() {
		return mICHostManager;
	}

	private ICHostManager() {

	}

	// Binds to the service again when no connection is held yet.
	private ICHostManagerInterface getICHostManagerInterface() {
		// bindService only schedules the connection. Right after a rebind the field is usually
		// still null and this call returns null; a later call gets the proxy once
		// onServiceConnected has run.
		if (mICHostManagerInterface == null && mContext != null) {
			init(mContext);
		}
		return mICHostManagerInterface;
	}

    private ServiceConnection mHMServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "IC::onServiceDisconnected()");
            // Clearing the field makes the next call through getICHostManagerInterface start a
            // fresh bind rather than use a dead proxy.
            mICHostManagerInterface = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "IC::onServiceConnected()");
            // asInterface wraps the binder in the generated AIDL proxy, or returns the local
            // implementation when the service runs in this process.
            mICHostManagerInterface = ICHostManagerInterface.Stub.asInterface(service);
        }
    };

	public void init(Context context) {
		Log.i(TAG, "init()");
		mContext = context;

		Intent intent = new Intent("com.samsung.android.hostmanager.service.ICHostManager");
		// setPackage limits both intents to this app's own package, so only a service declared by
		// this application can match the action.
		intent.setPackage(context.getPackageName());
		ServiceHelper.startService(context,intent);

		Intent intent1 = new Intent("com.samsung.android.hostmanager.service.ICHostManager");
		intent1.setPackage(context.getPackageName());
		// BIND_AUTO_CREATE creates the service if it is not running. Each call to init binds again
		// with the same connection object.
		context.bindService(intent1, mHMServiceConn, Context.BIND_AUTO_CREATE);
	}

	public com.samsung.android.hostmanager.aidl.DeviceInfo getWearableStatus(String address) {
		com.samsung.android.hostmanager.aidl.DeviceInfo deviceInfo = null;
		try {
			// Null is returned both when no binder is held and when the remote call throws.
			deviceInfo = getICHostManagerInterface().getWearableStatus(address);
		} catch ( NullPointerException | RemoteException e) {
			e.printStackTrace();
		}
		return deviceInfo;
	}

	public com.samsung.android.hostmanager.aidl.NotificationSettings getNotificationSettings(String address) {
		com.samsung.android.hostmanager.aidl.NotificationSettings settings = null;
		try {
			settings = getICHostManagerInterface().getNotificationSettings(address);
		} catch (NullPointerException | RemoteException e) {
			e.printStackTrace();
		}
		return settings;
	}

	public boolean isNumbersyncActivated(String address) {
		boolean isActivated = false;
		try{
			isActivated =  getICHostManagerInterface().isNumbersyncActivated(address);
		} catch (NullPointerException  | RemoteException e) {
			e.printStackTrace();
		}
		return isActivated;
	}

	public boolean isNumbersyncOn(String address) {
		boolean isNumbersyncOn = false;
		try {
			isNumbersyncOn = getICHostManagerInterface().isNumbersyncOn(address);
		} catch (NullPointerException  | RemoteException e) {
			e.printStackTrace();
		}
		return isNumbersyncOn;
	}

    public String getPreferenceWithFilename(String deviceID, String prefFileName, String key){
        String retValue ="";
        // Checks for a binder up front rather than catching NullPointerException, so only
        // RemoteException needs handling. With no binder the initial value is returned unchanged.
        if(getICHostManagerInterface()!=null) {
            try {
                retValue=getICHostManagerInterface().getPreferenceWithFilename(deviceID,prefFileName,key);
            } catch (RemoteException e) {

                e.printStackTrace();
            }
        }
        return retValue;
    }

    public boolean getNotificationChannelSetting(String id){
		// Defaults to true, so with no binder or on a remote error the channel is reported as
		// enabled.
		boolean retValue = true;
		if(getICHostManagerInterface()!=null) {
			try {
				retValue = getICHostManagerInterface().getNotificationChannelSetting(id);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return retValue;
	}

	public void checkEsimSubscriptionEligibility(){
		// Steps run in this order: eSIM manager connection over the binder, then network
		// reachability, then the daily eligibility request. A failed first check logs and returns
		// early.
		if(!getEsimManagerConnected()) {
			Log.d(TAG, "checkEsimSubscriptionEligibility: eSIMManager not connected");
			return;
		} else {
			Log.d(TAG, "checkEsimSubscriptionEligibility: eSIMManager connected");
		}
		// The peer address sent to the service is the current device ID, looked up from the stored
		// context.
		String peerAgentAddress = HostManagerUtils.getCurrentDeviceID(mContext);
		// Needs either Wi-Fi or mobile data. With neither, no request is made and nothing is
		// logged.
		if (HostManagerUtils.isWiFiConnected(mContext) || HostManagerUtils.isDataNetworkAvailable(mContext)) {

			try {
				getICHostManagerInterface().requestCheckEligibilityDaily(peerAgentAddress);

			} catch (NullPointerException | RemoteException e) {
				EsimLog.e(TAG, "requestCheckEligibilityDaily() - error Occured : " + e);
				e.printStackTrace();
			}
		}
	}

	public boolean getEsimManagerConnected(){
		Log.d(TAG, "getEsimManagerConnected()");
		boolean isEsimManagerConnected = false;
		try {
			// A missing binder and a remote failure both become false, which makes
			// checkEsimSubscriptionEligibility skip its request.
			isEsimManagerConnected = getICHostManagerInterface().getEsimManagerConnected();
		} catch (NullPointerException | RemoteException e) {
			EsimLog.e(TAG, "getEsimManagerConnected() - error Occured : " + e);
			e.printStackTrace();
		}

		return isEsimManagerConnected;
	}

	public void setPhoneScenarioType(int scenarioType) {
		Log.d(TAG, "setPhoneScenarioType()");
		try {
			// Errors go only to the eSIM log, so callers of these void wrappers get no signal that
			// the call did not reach the service.
			getICHostManagerInterface().setPhoneScenarioType(scenarioType);
		} catch (NullPointerException | RemoteException e) {
			EsimLog.e(TAG, "setPhoneScenarioType() - error Occured : " + e);
			e.printStackTrace();
		}
	}

	public void requestOperatorInfo(String deviceId){
		Log.d(TAG, "requestOperatorInfo()");
		try{
			getICHostManagerInterface().requestOperatorInfo(deviceId);
		}catch(NullPointerException | RemoteException e){
			EsimLog.e(TAG, "requestOperatorInfo() - error Occured : " + e);
			e.printStackTrace();
		}
	}

	public void requestSubscription(String deviceID, String esAddress, String authCode, String acToken, String openIDState, String redirectURL) {
		Log.d(TAG, "requestSubscription()");
		try {
			getICHostManagerInterface().requestSubscription(deviceID,esAddress,authCode,acToken,openIDState,redirectURL);
		} catch (NullPointerException | RemoteException e) {
			EsimLog.e(TAG, "requestSubscription() - error Occured : " + e);
			e.printStackTrace();
		}
	}

	public void requestCancelSubscription() {
		Log.d(TAG, "requestCancelSubscription()");
		try {
			getICHostManagerInterface().requestCancelSubscription();
		} catch (NullPointerException | RemoteException e) {
			EsimLog.e(TAG, "requestCancelSubscription() - error Occured : " + e);
			e.printStackTrace();
		}
	}

	public void requestCancelBypassMode() {
		Log.d(TAG, "requestCancelBypassMode()");
		try {
			getICHostManagerInterface().requestCancelBypassMode();
		} catch (NullPointerException | RemoteException e) {
			EsimLog.e(TAG, "requestCancelBypassMode() - error Occured : " + e);
			e.printStackTrace();
		}
	}

	public void requestCheckServiceStatus(String deviceID,String type,String authCode,String acToken,String openIDState,String esAddress,String secondaryICCID,String redirectURL) {
		Log.d(TAG, "requestCheckServiceStatus()");
		try {
			getICHostManagerInterface().requestCheckServiceStatus(deviceID,type,authCode,acToken,openIDState,esAddress,secondaryICCID,redirectURL);
		} catch (NullPointerException | RemoteException e) {
			EsimLog.e(TAG, "requestCheckServiceStatus() - error Occured : " + e);
			e.printStackTrace();
		}
	}

	public void requestCheckEligibleOnly(String deviceID, String authCode, String acToken, String esAddress){
		Log.d(TAG, "requestCheckEligibleOnly()");
	}

	public com.samsung.android.hostmanager.aidl.GetOperatorInfoResponse eSimTestGetOperatorInfo() {
		Log.d(TAG, "inside eSIMTestFeature_GetOperatorInfo()");
		com.samsung.android.hostmanager.aidl.GetOperatorInfoResponse opError = null;
		try {
			// Null on failure, matching the other object-returning wrappers.
			opError = getICHostManagerInterface().eSIMTestFeature_GetOperatorInfo();
		} catch (NullPointerException | RemoteException e) {
			EsimLog.e(TAG, "eSimTestGetOperatorInfo() - error Occured : " + e);
			e.printStackTrace();
		}
		return opError;
	}

	public void updateImsiValueToPreference() {
		try{
			getICHostManagerInterface().updateImsiValueToPreference();
		}catch(NullPointerException | RemoteException e){
			EsimLog.e(TAG, "updateImsiValueToPreference() - error Occured : " + e);
			e.printStackTrace();
		}
	}

	public boolean getIsSimChanged() {
		boolean isSimchanged = false;
		try{
			isSimchanged = getICHostManagerInterface().getIsSimChanged();
		}catch(NullPointerException |RemoteException e){
			EsimLog.e(TAG, "getIsSimChanged() - error Occured : " + e);
			e.printStackTrace();
		}
		return isSimchanged;
	}

	public void updateSIMChangeValueToPreference(boolean status) {
		try{
			getICHostManagerInterface().updateSIMChangeValueToPreference(status);
		}catch(NullPointerException |RemoteException e){
			EsimLog.e(TAG, "updateSIMChangeValueToPreference() - error Occured : " + e);
			e.printStackTrace();
		}
	}

	public void requestChangeSubscription(String deviceId, String esAddress, String authCode, String acToken, String openIDState, String redirectURL, int manageSubscriptionType){
		try{
			getICHostManagerInterface().requestChangeSubscription(deviceId,esAddress,authCode,acToken,openIDState,redirectURL,manageSubscriptionType);
		}catch(NullPointerException |RemoteException e){
			EsimLog.e(TAG, "requestChangeSubscription() - error Occured : " + e);
			e.printStackTrace();
		}
	}

	public boolean isOperatorInfoAvailable(String deviceId){
		boolean isAvailable = false;
		try{
			isAvailable = getICHostManagerInterface().isOperatorInfoAvailable(deviceId);
		}catch(NullPointerException |RemoteException e){
			EsimLog.e(TAG, "isOperatorInfoAvailable() - error Occured : " + e);
			e.printStackTrace();
		}
		// Logged after the try, so the value is recorded whether it came from the service or from
		// the false default.
		EsimLog.d(TAG, "isOperatorInfoAvailable returning isAvailable: "+isAvailable);
		return isAvailable;
	}
}
