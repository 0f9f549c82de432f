package com.samsung.android.gearoplugin;

import android.os.Handler;
import android.os.RemoteException;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.aidl.AppsOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.FontsSetup;
import com.samsung.android.hostmanager.aidl.HideAppsSetup;
import com.samsung.android.hostmanager.aidl.IMESetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.MyWidgetsSetup;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.aidl.TTSSetup;
import com.samsung.android.hostmanager.aidl.WidgetOrderList;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps calls to the host manager service and holds the listener handlers that the UI registers.
 */
public class HostManagerInterface extends BaseHostManagerInterface {
	private static final String TAG = HostManagerInterface.class.getSimpleName();

	/**
	 * One handler per kind. Each setter replaces the previous one, and passing null clears it.
	 */
	private Handler mConnectSetupListener;
	private Handler mConnectListener;
	private Handler mMyAppsXMLSetupListener;
	private Handler mLocaleChangedSetupListener;
	private Handler mSetDateStringListener;
	private Handler mClockSetupListener;
	private Handler mClockPreviewUpdateListener;
	private Handler mMyAppsSetupListener;
	private Handler mListUpdateListener;
	private Handler mWatchFaceUninstallListener;
	private Handler mMainPageListener;
	private Handler mAppsPageListener;
	private Handler mFontsSetupListener;
	private Handler mIMESetupListener;
	private Handler mCallForwardingListener;


	public static HostManagerInterface getInstance() {
		// The shared field is inherited from the base class and may hold an instance of another
		// subclass. In that case it is replaced, so the cast on return never fails. The check is
		// repeated inside the lock so two racing threads create only one instance.
		if (mHostManagerInterface == null || !(mHostManagerInterface instanceof HostManagerInterface)) {
			synchronized (HostManagerInterface.class) {
				if (mHostManagerInterface == null || !(mHostManagerInterface instanceof HostManagerInterface)) {
					mHostManagerInterface = new HostManagerInterface();
				}
			}
		}
		return (HostManagerInterface) mHostManagerInterface;
	}

	/**
	 * Returns false when the remote call fails. A null mIUHostManager is not checked or caught, so
	 * the NullPointerException reaches the caller.
	 */
	public boolean backupWearable(String deviceId, String title, int type) {
		boolean result = false;
		try {
			result = mIUHostManager.backupWearable(deviceId, title, type);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean installApp(String requestId, String apppath, int from) {
		Log.d(TAG, ": installApp()" + requestId + " ,apppath:" + apppath);
		try {
			if(mIUHostManager != null){
				mIUHostManager.installApp(requestId, apppath, from);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Always true, even when the service is null or the remote call throws. The result says
		// nothing about whether the install was sent.
		return true;
	}

	/**
	 * Always returns true. A null mIUHostManager is not caught here and throws out of this method.
	 */
	public boolean uninstallApp(String requestId, String appId, int from) {
		Log.d(TAG, ": uninstallApp()" + requestId + " ,packageName" + appId + ", from="+from);
		try {
			mIUHostManager.uninstallApp(requestId, appId, from);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * False when the service is null or the request fails, otherwise the service's own answer.
	 */
	public boolean reinstallApp(int configType, String keyName) {
		Log.d(TAG, ": reinstallApp()");
		boolean result = false;
		try {
			if(mIUHostManager != null){
				result = mIUHostManager.reinstallApp(configType, keyName);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			Log.d(TAG, "Reinstall request coundn't be sent to HostManager");
		}

		return result;
	}

	public boolean uninstallWatchFace(String requestId, String uuid, String widgetId) {
		Log.d(TAG, ": uninstallWatchFace() : " + requestId + " ,packageName : " + uuid + " ,clockType : " + widgetId);
		try {
			mIUHostManager.uninstallWatchFace(requestId, uuid, widgetId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Always true, even if the remote call fails. A null service throws NullPointerException
		// to the caller.
		return true;
	}

	/**
	 * A null service is not caught here and throws to the caller.
	 */
	public void removeInstallingTizenApp(String id) {
		Log.d(TAG, ": removeInstallingTizenApp()");
		try {
			mIUHostManager.removeInstallingTizenApp(id);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns 0 when the remote call fails. 0 cannot be told apart from a real stored value of 0.
	 * A null service throws.
	 */
	public long getInstallingTizenTimeStamp(String id) {
		Log.d(TAG, ": getInstallingTizenTimeStamp()");
		long timeStamp = 0L;
		try {
			timeStamp = mIUHostManager.getInstallingTizenTimeStamp(id);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return timeStamp;
	}
	/**
	 * A null service is not caught here and throws to the caller.
	 */
	public void installTizenAppWithId(String id, String appPath, int from) {
		Log.d(TAG, ": installTizenApp() : wgtFilePath : " + appPath + " ,from : " + from);
		try {
			mIUHostManager.installTizenAppWithId(id, appPath, from);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null means either the service is not bound or the call failed. Callers cannot tell which.
	 */
	public DeviceInfo getHostStatus() {
		Log.i(TAG, "ST::getHostStatus()");
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getHostStatus();
			} else {
				Log.e(TAG, "ST::getHostStatus::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public DeviceInfo getWearableStatus(String deviceId) {
		Log.i(TAG, "ST::getWearableStatus()::deviceID=" + deviceId);
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getWearableStatus(deviceId);
			} else {
				Log.e(TAG, "ST::getWearableStatus::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Null here is not the same as an empty list. It means the service was missing or the call
	 * failed.
	 */
	public List<DeviceInfo> getAllWearableStatus() {
		Log.i(TAG, "ST::getAllWearableStatus()");
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getAllWearableStatus();
			} else {
				Log.e(TAG, "ST::getAllWearableStatus::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * False covers "no", "not bound" and "call failed" alike. The same holds for the boolean
	 * getters and clean-now requests below.
	 */
	public boolean getSOSInfo (String deviceID, String packageName) {
		Log.i(TAG, "ST::getSOSInfo()");
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getSOSInfo(deviceID, packageName);
			} else {
				Log.e(TAG, "ST::getSOSInfo::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean getWearableInfo() {
		Log.i(TAG, "ST::getWearableInfo()");
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getWearableInfo();
			} else {
				Log.e(TAG, "ST::getWearableInfo::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean getBatteryInfoForCard(String peerId) {
		Log.d(TAG, " inside getbatteryInfoForCard()" );
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getBatteryInfoForCard(peerId);
			} else {
				Log.e(TAG, "ST::getBatteryInfoForCard::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean getWearableBatteryUsageInfo() {
		Log.i(TAG, "ST::getWearableBatteryUsageInfo()");
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getWearableBatteryUsageInfo();
			} else {
				Log.e(TAG, "ST::getWearableBatteryUsageInfo::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}
	public boolean getWearableRamUsageInfo() {
		Log.i(TAG, "ST::getWearableRamUsageInfo()");
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getWearableRamUsageInfo();
			} else {
				Log.e(TAG, "ST::getWearableRamUsageInfo::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean getWearableSmartManagerInfo() {
		Log.i(TAG, "ST::getWearableSmartManagerInfo()");
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getWearableSmartManagerInfo();
			} else {
				Log.e(TAG, "ST::getWearableSmartManagerInfo::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean sendWearableStorageCleanNow() {
		Log.i(TAG, "ST::sendWearableStorageCleanNow()");
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.sendWearableStorageCleanNow();
			} else {
				Log.e(TAG, "ST::sendWearableStorageCleanNow::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The list is passed through unchanged. A null or empty list is left to the service to handle.
	 */
	public boolean sendWearableRamCleanNow(List<String> packageList) {
		Log.i(TAG, "ST::sendWearableRamCleanNow()");
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.sendWearableRamCleanNow(packageList);
			} else {
				Log.e(TAG, "ST::sendWearableRamCleanNow::mIUHostManager is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}

	public SettingsSetup getSettingsSetup(String deviceID) {
		try {
			if (mIUHostManager != null) {
				return mIUHostManager.getSettingsSetup(deviceID);
			}else{
				Log.d(TAG, "mIUHostManager is null");
				// Only this getter calls init when the service is null. This call still returns
				// null either way.
				init(HostManagerApplication.getAppContext());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	public ArrayList<ClocksSetup> getClocksSetup(String deviceID) {
		try {
			if (mIUHostManager != null) {
				// The cast assumes the service hands back an ArrayList. Any other List type throws
				// ClassCastException, which is not caught here. The same holds for every ArrayList
				// getter below.
				return (ArrayList<ClocksSetup>) mIUHostManager.getClocksSetup(deviceID);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	public ArrayList<ClocksOrderSetup> getClocksOrderSetup(String deviceID) {
		try {
			if (mIUHostManager != null) {
				return (ArrayList<ClocksOrderSetup>) mIUHostManager.getClocksOrderSetup(deviceID);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Does nothing when the service is null. Failures are only printed.
	 */
	public void recoveryClocksSetupList(String deviceID) {
		try {
			if (mIUHostManager != null) {
				mIUHostManager.recoveryClocksSetupList(deviceID);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * No explicit null check. A null service ends in the NullPointerException catch and returns
	 * null.
	 */
	public String getDefaultClockPkgName(String deviceID) {
		try {
			return mIUHostManager.getDefaultClockPkgName(deviceID);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getDefaultPDgClassName() {
		try {
			return mIUHostManager.getDefaultPDClassName();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * With no service, the NullPointerException is caught and the setting is dropped without any
	 * signal to the caller.
	 */
	public void setSettingsSetup(String deviceID, String settingName, String settingValue) {
		try {
			mIUHostManager.setSettingsSetup(deviceID, settingName, settingValue);
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<MyWidgetsSetup> getMyWidgetsSetup(String deviceID) {
		Log.d(TAG, "getMyWidgetsSetup deviceID: " + deviceID);

		try {
			if (mIUHostManager != null) {
				return (ArrayList<MyWidgetsSetup>) mIUHostManager.getMyWidgetsSetup(
						deviceID);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	public ArrayList<WidgetOrderList> getMyWidgetOrder(String deviceID) {
		try {
			if (mIUHostManager != null) {
				return (ArrayList<WidgetOrderList>) mIUHostManager.getMyWidgetOrder(deviceID);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	public ArrayList<MyAppsSetup> getMyAppsSetup(String deviceID) {
		try {
			if (mIUHostManager != null) {
				return (ArrayList<MyAppsSetup>) mIUHostManager.getMyAppsSetup(deviceID);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	public ArrayList<FontsSetup> getFontsSetup(String deviceID){
		try {
			if (mIUHostManager != null) {
				return (ArrayList<FontsSetup>) mIUHostManager.getFontsSetup(deviceID);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	public ArrayList<TTSSetup> getTTSSetup(String deviceID){
		try {
			if (mIUHostManager != null) {
				return (ArrayList<TTSSetup>) mIUHostManager.getTTSSetup(deviceID);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	public ArrayList<IMESetup> getIMESetup(String deviceID){
		try {
			if (mIUHostManager != null) {
				return (ArrayList<IMESetup>) mIUHostManager.getIMESetup(deviceID);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	public ArrayList<AppsOrderSetup> getAppsOrderSetup(String deviceID){
		try {
			if (mIUHostManager != null) {
				return (ArrayList<AppsOrderSetup>) mIUHostManager.getAppsOrderSetup(deviceID);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends 1301 with a null payload through sendJSONDataFromApp. Nothing comes back through this
	 * method.
	 */
	public void getClockDateString(String deviceID) {
		Log.d(TAG, "(App)HostManagerInterface.java::getClockDateString()");
		sendJSONDataFromApp(deviceID, 1301, null);
	}

	/**
	 * The clock setup goes to the service first. 1302 with the package name is sent only when
	 * updateXMLPart is false. If the remote call throws, or the service is null, nothing is sent.
	 */
	public void setClocksSetup(String deviceID, ArrayList<ClocksSetup> setups, String packageName, boolean updateXMLPart) {
		try {
			Log.d(TAG, "(App)HostManagerInterface.java::setClocksSetup()");
			mIUHostManager.setClocksSetup(deviceID, setups, packageName);
			if (!updateXMLPart) {
				sendJSONDataFromApp(deviceID, 1302, packageName);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void setClocksOrderSetup(String deviceID, ArrayList<ClocksOrderSetup> setups) {
		try {
			Log.d(TAG, "(App)HostManagerInterface.java::setClocksOrderSetup()");
			mIUHostManager.setClocksOrderSetup(deviceID, setups);
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Like the other setters here, a null service or remote failure is swallowed, and the caller
	 * gets no result.
	 */
	public void setMyAppsSetup(String deviceID, ArrayList<MyAppsSetup> setups){
		try {
			Log.d(TAG, "(App)HostManagerInterface.java::setMyAppsSetup()");
			mIUHostManager.setMyAppsSetup(deviceID, setups);
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void setAppsOrderSetup(String deviceID, ArrayList<AppsOrderSetup> setups){
		try {
			Log.d(TAG, "(App)HostManagerInterface.java::setAppsOrderSetup()");
			mIUHostManager.setAppsOrderSetup(deviceID, setups);
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void setHideAppsInMyAppSetup(String deviceID, ArrayList<HideAppsSetup> setups) {
		try {
			Log.d(TAG, "(App)HostManagerInterface.java::setHideAppsInMyAppSetup()");
			mIUHostManager.setHideAppsInMyAppSetup(deviceID, setups);
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void orderMyAppsSetupData(String deviceID, boolean isSortByRecentsEnabled) {
		try {
			Log.d(TAG, "(App)HostManagerInterface.java::orderMyAppsSetupData()");
			mIUHostManager.orderMyAppsSetupData(deviceID, isSortByRecentsEnabled);
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void setWidgetsOrderSetup(String deviceID, ArrayList<WidgetOrderList> setups){
		try {
			Log.d(TAG, "(App)HostManagerInterface.java::setWidgetsOrderSetup()");
			mIUHostManager.setWidgetsOrderSetup(deviceID, setups);
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void setFontsSetup(String deviceID, ArrayList<FontsSetup> setups){
		try {
			Log.d(TAG, "(App)HostManagerInterface.java::setFontsSetup()");
			mIUHostManager.setFontsSetup(deviceID, setups);
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void setIMESetup(String deviceID, ArrayList<IMESetup> setups){
		try {
			Log.d(TAG, "(App)HostManagerInterface.java::setIMESetup()");
			mIUHostManager.setIMESetup(deviceID, setups);
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces any handler set before. The log text names a different field than the one assigned.
	 */
	public void setConnectSetupListener(Handler handler) {
		Log.d(TAG, "mMainSetupListener");
		this.mConnectSetupListener = handler;
	}

	/**
	 * Replaces the previous connect handler. Null is stored as is.
	 */
	public void setConnectListener(Handler listener) {
		Log.d(TAG, "mConnectListener = " + listener);
		mConnectListener = listener;
	}

	public void setMyAppsXMLSetupListener(Handler handler) {
		Log.d(TAG, "mMyAppsXMLSetupListener = " + handler);
		this.mMyAppsXMLSetupListener = handler;
	}

	/**
	 * Replaces the previous locale handler. Null is stored as is.
	 */
	public void setLocaleChagnedSetupListener(Handler handler) {
		Log.d(TAG, "mLocaleChangedSetupListener = " + handler);
		this.mLocaleChangedSetupListener = handler;
	}

	public void setDateStringListener(Handler listener) {
		Log.d(TAG, "setDateStringListener = " + listener);
		mSetDateStringListener = listener;
	}

	public void setWatchFaceUninstallListener(Handler listener) {
		Log.d(TAG, "setWatchFaceUninstallListener = " + listener);
		mWatchFaceUninstallListener = listener;
	}


	public void setClockSetupListener(Handler handler) {
		Log.d(TAG, "mClockSetupListener = " + handler);
		this.mClockSetupListener = handler;
	}

	public void setClockPreviewUpdateListener(Handler listener) {
		Log.d(TAG, "mClockPreviewUpdateListener = " + listener);
		this.mClockPreviewUpdateListener = listener;
	}

	public void setMyAppsSetupListener(Handler handler) {
		Log.d(TAG, "mMyAppsSetupListener = " + handler);
		this.mMyAppsSetupListener = handler;
	}

	/**
	 * Stores into mListUpdateListener, which is a different name from the one in the log text.
	 */
	public void setUpListUpdateListener(Handler handler) {
		Log.d(TAG, "mListUpdateHandler = " + handler);
		this.mListUpdateListener = handler;
	}

	public void setMainPageListener(Handler handler){
		Log.d(TAG, "setMainPageListener = " + handler);
		this.mMainPageListener = handler;
	}

	public void setAppsPageListener(Handler handler){
		Log.d(TAG, "setAppsPageListener = " + handler);
		this.mAppsPageListener = handler;
	}

	public void setFontsSetupListener(Handler handler) {
		Log.d(TAG, "mFontsSetupListener = " + handler);
		this.mFontsSetupListener = handler;
	}

	public void setIMESetupListener(Handler handler) {
		Log.d(TAG, "mIMESetupListener = " + handler);
		this.mIMESetupListener = handler;
	}

	public void setCallForwardingListener(Handler handler) {
		Log.d(TAG, "mCallForwardingListener = " + handler);
		this.mCallForwardingListener = handler;
	}
}
