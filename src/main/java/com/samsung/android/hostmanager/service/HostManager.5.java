package com.samsung.android.hostmanager.service;

import android.app.Service;
import com.samsung.android.hostmanager.aidl.AppsOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.FontsSetup;
import com.samsung.android.hostmanager.aidl.IMESetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.TTSSetup;
import com.samsung.android.hostmanager.aidl.WidgetOrderList;
import com.samsung.android.hostmanager.jsoncontroller.AppsDataJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.ClockSettingsJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.HomeScreenJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.SettingsJSONReceiver;
import com.samsung.android.hostmanager.utils.Log;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.utils.ClockUtils;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Each entry point looks up the SetupManager for the given deviceID and works on that device's
 * setup data.
 */
public class HostManager extends Service {

	private static final String TAG = HostManager.class.getSimpleName();

	public ArrayList<TTSSetup> startGetTTSSetup(String deviceID) {
		SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
		Log.d(TAG, "startGetTTSSetup() setupmgr = " + setupmgr+", deviceID = "+deviceID);
		SetupManager.DeviceSetup devicesetup = setupmgr.getDeviceSetup();
		// A null DeviceSetup triggers manageSetupInfo for categories 2 to 13 before the list is
		// read. The TTS list is returned whether or not the refill filled it.
		if (devicesetup == null) {
			Log.e(TAG, "startGetTTSSetup() setupmgr.getDeviceSetup() is Null!. start Re-fill DeviceSetup data....");
			// refill every setup category except category 1
			for (int category = 1; category < 14; category++) {
				if (category != 1) {
					setupmgr.manageSetupInfo(category);
				}
			}
			Log.e(TAG, "startGetTTSSetup() setupmgr.getDeviceSetup() is Null!. end Re-fill Done. setupmgr.getDeviceSetup() is "+setupmgr.getDeviceSetup());
		}
		return setupmgr.getTTSSetupList();
	}

	public ArrayList<IMESetup> startGetIMESetup(String deviceID) {
		SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
		Log.d(TAG, "startGetIMESetup() setupmgr = " + setupmgr+", deviceID = "+deviceID);
		SetupManager.DeviceSetup devicesetup = setupmgr.getDeviceSetup();
		// Same refill as in startGetTTSSetup, covering categories 2 to 13, before the IME list is
		// returned.
		if (devicesetup == null) {
			Log.e(TAG, "startGetIMESetup() setupmgr.getDeviceSetup() is Null!. start Re-fill DeviceSetup data....");
			// refill every setup category except category 1
			for (int category = 1; category < 14; category++) {
				if (category != 1) {
					setupmgr.manageSetupInfo(category);
				}
			}
			Log.e(TAG, "startGetIMESetup() setupmgr.getDeviceSetup() is Null!. end Re-fill Done. setupmgr.getDeviceSetup() is "+setupmgr.getDeviceSetup());
		}
		return setupmgr.getIMESetupList();
	}

	public ArrayList<AppsOrderSetup> startGetAppsOrderSetup(String deviceID) {
		SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
		Log.d(TAG, "startGetAppsOrderSetup() setupmgr = " + setupmgr+", deviceID = "+deviceID);
		// 7: apps order setup category
		startManageSetupInfo(7, deviceID);
		// The list is read after category 7 was handled above, so it reflects that pass.
		return setupmgr.getAppsOrderSetupList();
	}

	public void startSetClocksSetup(String deviceID, ArrayList<ClocksSetup> clocksSetupList, String idleClockPkgName) {
		Log.i(TAG, "startSetClocksSetup() - deviceID : " + deviceID+" / idleClockPkgName : "+idleClockPkgName);
		Log.d(TAG, "startSetClocksSetup clocksSetupList:"+clocksSetupList);
		
		SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
		if(setupMgr!=null){
			setupMgr.setChangedClockSetup(clocksSetupList);
			try {
	            // The file name is appended with no separator, so getDataFullPath() must already
	            // end in one; "dir/" gives "dir/clocklist.xml". The in-memory change above is kept
	            // even if writing fails, since both exceptions are only printed.
	            ClockUtils.writeClocksListXML(setupMgr.getDataFullPath()+"clocklist.xml", clocksSetupList);
            } catch (ParserConfigurationException e) {
	            e.printStackTrace();
            } catch (TransformerException e) {
	            e.printStackTrace();
            }
		}else{
			Log.e(TAG, "setupMgr is null!!!");
		}
	}

	public void startSetClocksOrderSetup(String deviceID, ArrayList<ClocksOrderSetup> clocksOrderList) {
		Log.i(TAG, "startSetClocksOrderSetup() - deviceID : " + deviceID);
		SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceID);
		if(setupMgr!=null){
			// The order is updated in memory first. A failed save is only printed, so memory and
			// the saved file can differ afterwards.
			setupMgr.setChangedClocksOrderSetup(clocksOrderList);
			try {
				setupMgr.saveClocksOrderXML();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Log.e(TAG, "setupMgr is null!!!");
		}
	}
	
	public void getClockDateString(String deviceID)
	{
		Log.d(TAG, "HostManager Side getClockDateString(From App)");
		// This only sends a request for deviceID; nothing is returned to the caller here.
		ClockSettingsJSONReceiver.getInstance().sendClockDateStringReq(deviceID);
	}

	public void startSetMyAppsSetup(String deviceID, ArrayList<MyAppsSetup> myAppsList) {
		Log.d(TAG, "startSetMyAppsSetup() HostManager Side myAppsList(From App) deviceID = "+deviceID);
		// A null id, a null list or an empty list returns before anything changes, so an empty
		// list can never clear the saved apps.
		if(deviceID==null || myAppsList == null || myAppsList.size() <1){
			Log.e(TAG, "startSetMyAppsSetup() didn't run. returned!!");
			return;
		}
		Log.d(TAG, "startSetMyAppsSetup() HostManager Side myAppsList(From App) size = "+myAppsList.size()+", deviceID = "+deviceID);
		SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
		Log.d(TAG, "startSetMyAppsSetup() setupmgr = " + setupmgr+", deviceID = "+deviceID);
		try {
			setupmgr.setChangedMyAppSetup(myAppsList);
			boolean isGenerated = setupmgr.saveMyAppsXML();
			Log.d(TAG, "wapplist.xml is generated : " + isGenerated);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void startSetAppsOrderSetup(String deviceID, ArrayList<AppsOrderSetup> myAppsOrderList) {
		Log.d(TAG, "startSetAppsOrderSetup() HostManager Side myAppsOrderList(From App) deviceID = "+deviceID);
		// Same guard as startSetMyAppsSetup: an empty order list leaves the saved order untouched.
		if(deviceID==null || myAppsOrderList == null || myAppsOrderList.size() <1){
			Log.e(TAG, "startSetAppsOrderSetup() didn't run. returned!!");
			return;
		}
		Log.d(TAG, "startSetAppsOrderSetup() HostManager Side myAppsOrderList(From App) size = "+myAppsOrderList.size()+", deviceID = "+deviceID);
		SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
		Log.d(TAG, "startSetAppsOrderSetup() setupmgr = " + setupmgr+", deviceID = "+deviceID);
		try {
			setupmgr.setChangedAppsOrderSetup(myAppsOrderList);
			boolean isGenerated = setupmgr.saveAppsOrderXML();
			Log.d(TAG, "apps_order.xml is generated : " + isGenerated);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void startOrderMyAppsSetupData(String deviceID, boolean isSortByRecentsEnabled) {
		Log.d(TAG, "startOrderMyAppsSetupData() HostManager Side (From App) deviceID = "+deviceID);
		try {
			AppsDataJSONReceiver.getInstance().orderMyAppsSetupData(deviceID, isSortByRecentsEnabled);
			Log.d(TAG, "changed the order in wapplist.xml : ");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void startSetWidgetsOrderSetup(String deviceID, ArrayList<WidgetOrderList> myWidgetOrderList) {
		Log.d(TAG, "startSetWidgetsOrderSetup() HostManager Side startSetWidgetsOrderSetup(From App) deviceID = "+deviceID);
		// Same guard: null or empty widget order lists are ignored.
		if(deviceID==null || myWidgetOrderList == null || myWidgetOrderList.size() <1){
			Log.e(TAG, "startSetWidgetsOrderSetup() didn't run. returned!!");
			return;
		}
		Log.d(TAG, "startSetWidgetsOrderSetup() HostManager Side myWidgetOrderList(From App) size = "+myWidgetOrderList.size()+", deviceID = "+deviceID);
		SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
		Log.d(TAG, "startSetAppsOrderSetup() setupmgr = " + setupmgr+", deviceID = "+deviceID);
		try {
			setupmgr.setChangedWidgetsOrderSetup(myWidgetOrderList);
			boolean isGenerated = setupmgr.saveWidgetsOrderXML();
			Log.d(TAG, "apps_order.xml is generated : " + isGenerated);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startSetFontsSetup(String deviceID, ArrayList<FontsSetup> fontsList) {
		SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
		Log.d(TAG, "startSetFontsSetup() setupmgr = " + setupmgr+", deviceID = "+deviceID);
		try {
			setupmgr.setChangedFontSetup(fontsList);
			boolean isGenerated = setupmgr.saveFontXML();
			Log.d(TAG, "startSetFontsSetup() fontlist.xml is generated : " + isGenerated);
			// The device is told about a font only when fontlist.xml was generated.
			if (isGenerated) {
				// The list is read back from the manager after saving rather than taken from
				// fontsList, so the family name comes from the stored state.
				ArrayList<FontsSetup> fontSetupList = setupmgr.getFontsSetupList();
				String idleFontFamilyname = null;
				Iterator fontsetup_itr = fontSetupList.iterator();
				while (true) {
					// Both variables hold the same iterator, so each pass advances it exactly once
					// and the reassignment at the end of the loop changes nothing.
					Iterator fontsetup_itr_val = fontsetup_itr;
					if (fontsetup_itr.hasNext() == false) {
						break;
					}
					FontsSetup fontSetupVal = (FontsSetup)fontsetup_itr_val.next();
					// The first non-null entry marked shown wins. Null entries are skipped, and if
					// no entry is shown, nothing is sent to the device.
					if (fontSetupVal != null && fontSetupVal.getShownState()) {
						idleFontFamilyname = fontSetupVal.getFamilyName();
						break;
					}
					fontsetup_itr = fontsetup_itr_val;
				}
				Log.d(TAG, "startSetFontsSetup() idleFontFamilyname is "+idleFontFamilyname);
				if (idleFontFamilyname != null) {
					HomeScreenJSONReceiver.getInstance().sendFontSet(idleFontFamilyname, deviceID);
				}
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	public void startSetTTSSetup(String deviceID, ArrayList<TTSSetup> ttsList) {
		SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
		Log.d(TAG, "startSetTTSSetup() setupmgr = " + setupmgr+", deviceID = "+deviceID);
		try {
			setupmgr.setChangedTTSSetup(ttsList);
			boolean isGenerated = setupmgr.saveTTSXML();
			Log.d(TAG, "startSetTTSSetup() ttslist.xml is generated : " + isGenerated);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startSetIMESetup(String deviceID, ArrayList<IMESetup> imeList) {
		SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
		Log.d(TAG, "startSetTTSSetup() setupmgr = " + setupmgr+", deviceID = "+deviceID);
		try {
			setupmgr.setChangedIMESetup(imeList);
			boolean isGenerated = setupmgr.saveIMEXML();
			Log.d(TAG, "startSetIMESetup() imelist.xml is generated : " + isGenerated);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void requestChangeSettings(String deviceId, String settingsParam, String settingsUpdateValue) {
		Log.d(TAG, "requestChangeSettings()");
		// Only "smartrelay" is handled, matched ignoring case. A null or any other settingsParam
		// is ignored without a log.
		if("smartrelay".equalsIgnoreCase(settingsParam))
		{
			SettingsJSONReceiver.getInstance().updateSmartRelay(deviceId, settingsUpdateValue);
		}
	}
	
	public void onSystemBackupRequest(String deviceId, int productType) {
		getBnRManager(deviceId).onSystemBackupRequest(productType);
	}
}
