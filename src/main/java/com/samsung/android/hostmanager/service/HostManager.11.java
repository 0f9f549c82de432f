package com.samsung.android.hostmanager.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.aidl.Accessibility;
import com.samsung.android.hostmanager.aidl.AdvancedFeatures;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.DisplaySetting;
import com.samsung.android.hostmanager.aidl.HideAppsSetup;
import com.samsung.android.hostmanager.aidl.QuickSettingItem;
import com.samsung.android.hostmanager.aidl.SoundSetting;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connection.WearableConnectionManager;
import com.samsung.android.hostmanager.jsoncontroller.ConnectionExchangeJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.SAJSONReceiver;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.applicationtip.GearFotaUpdateTipSettings;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountController;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountData;
import com.samsung.android.hostmanager.setting.SettingManager;
import com.samsung.android.hostmanager.setting.SettingObserver;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.ClockUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.json.JSONException;
import org.json.JSONObject;

public class HostManager extends Service {
    private static final String TAG = HostManager.class.getSimpleName();
    private IUHostManager mIUHostManager;
    private Context mContext;
    private SettingObserver mSettingObserver;

    public void updateFOTABadgecount(int Count) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "updateFOTABadgecount");
        // The tip shows only for a positive count; zero or a negative count hides it.
        GearFotaUpdateTipSettings.setShow(HMApplication.getAppContext(), Count > 0 ? true : false);
        mIUHostManager.onUpdateFOTABadgeCount(Count);
    }

    public void shownUnknownSourcePopupForApk(String filePath, String packageName, String appName) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "intent : com.samsung.android.gearOplugin.nomarketapp_exists_device");

        Intent intent = new Intent("com.samsung.android.gearOplugin.nomarketapp_exists_device");
        intent.putExtra("filePath", filePath);
        intent.putExtra("packageName", packageName);
        intent.putExtra("appName", appName);
        BroadcastHelper.sendBroadcast(mContext, intent);
    }

    public void setNextWatchface(String packageName, String deviceId)
    {
        SetupManager setupManager = ManagerUtils.getSetupMgr(deviceId);
        if (setupManager == null) {
            com.samsung.android.hostmanager.utils.Log.e(TAG, "setupManager is null!!!");
            return;
        }

        String filePath = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "clocklist.xml", deviceId);
        try {
            ArrayList<ClocksSetup> clocksSetupList = ClockUtils.readClockListXML(filePath);
            if (clocksSetupList == null) {
                com.samsung.android.hostmanager.utils.Log.e(TAG, "clocksSetupList is null!!!");
                return;
            }
            else {
                Iterator<ClocksSetup> iterator = clocksSetupList.iterator();
                while (iterator.hasNext()) {
                    ClocksSetup clocksSetup = iterator.next();

                    // Only the first entry with this package is handled, and the method returns
                    // right after it whether or not the idle clock moved. An unknown package
                    // leaves everything unchanged.
                    if (clocksSetup.getPackageName().equals(packageName)) {
                        // For WC1 devices a match is left as it is, but the method still returns
                        // below.
                        if (ClockUtils.isWC1(deviceId)) {
                          // WC1
                        } else {
                            // Only the currently shown clock needs a successor; a match that is
                            // not shown falls through to the return with nothing changed.
                            if (clocksSetup.getShownState()) {
                                com.samsung.android.hostmanager.utils.Log.d(TAG, "setNextWatchface() - Idle clock is removing!!!");
                                // Stays 0 when the package is missing from the order list, so the
                                // clock is then treated as the first entry.
                                int idleClockIndex = 0;
                                ArrayList<ClocksOrderSetup> clocksOrderSetupList = setupManager.getClockOrderSetupList();
                                if (clocksOrderSetupList == null) {
                                    com.samsung.android.hostmanager.utils.Log.e(TAG, "clocksOrderSetupList is null!!!");
                                    return;
                                }
                                else {
                                    int clocksOrderSetupList_size = clocksOrderSetupList.size();
                                    for (int index = 0; index < clocksOrderSetupList_size; index++) {
                                        if (clocksOrderSetupList.get(index).getPackageName().equals(packageName)) {
                                            idleClockIndex = index;
                                            com.samsung.android.hostmanager.utils.Log.d(TAG, "setNextWatchface() - Idle clock index : " + idleClockIndex);
                                            break;
                                        }
                                    }
                                    // [ Set new idle clock ]
                                    boolean isRecentReorder = PrefUtils.getPreBooleanWithFilename(HMApplication.getAppContext(),deviceId, "SM-R600_watchface_order_type_pref", "isWatchSortByRecentsEnabled");
                                    com.samsung.android.hostmanager.utils.Log.i(TAG, "addClocksOrderSetup() - isRecentReorder : " + isRecentReorder);
                                    if (isRecentReorder) {
                                        // With ordering by recents, the next entry in the order list becomes the idle clock
                                        String newIdleClockPkgName = clocksOrderSetupList.get(idleClockIndex + 1).getPackageName();
                                        com.samsung.android.hostmanager.utils.Log.d(TAG, "setNextWatchface() - newIdleClockPkgName : " + newIdleClockPkgName);
                                        for (ClocksSetup newIdleClocksSetup : clocksSetupList) {
                                            if (newIdleClocksSetup.getPackageName().equals(newIdleClockPkgName)) {
                                                // This only marks the list read from clocklist.xml
                                                // in this method, which is not written back here;
                                                // the idle change the rest of the app sees comes
                                                // from changeIdleClock.
                                                newIdleClocksSetup.setShownState(true);
                                                com.samsung.android.hostmanager.utils.Log.d(TAG, "setNextWatchface() - Set new idle clock to [" + newIdleClockPkgName + "]");
                                                break;
                                            }
                                        }
                                        setupManager.changeIdleClock(newIdleClockPkgName, true);
                                    } else {
                                        // Index 0 has no earlier entry, so in default order
                                        // removing the first clock leaves the idle clock as it is.
                                        // For example, removing the clock at index 3 hands the
                                        // idle role to the clock at index 2.
                                        if (idleClockIndex != 0) {
                                            String newIdleClockPkgName = clocksOrderSetupList.get(idleClockIndex - 1).getPackageName();
                                            com.samsung.android.hostmanager.utils.Log.d(TAG, "setNextWatchface() - newIdleClockPkgName : " + newIdleClockPkgName);
                                            for (ClocksSetup newIdleClocksSetup : clocksSetupList) {
                                                if (newIdleClocksSetup.getPackageName().equals(newIdleClockPkgName)) {
                                                    newIdleClocksSetup.setShownState(true);
                                                    com.samsung.android.hostmanager.utils.Log.d(TAG, "setNextWatchface() - Set new idle clock to [" + newIdleClockPkgName + "]");
                                                    break;
                                                }
                                            }
                                            setupManager.changeIdleClock(newIdleClockPkgName, true);
                                        }
                                    }
                                }
                            }
                        }
                        return;
                    }
                }
            }
        }
        catch(Exception e)
        {
            // Any failure while reading the XML or walking the lists is only printed; the caller
            // gets no signal and nothing past the failing step is applied.
            e.printStackTrace();
        }
    }

    public String checkInstalledGearAppVersion(String packageName) {
        String updateVersion = null;

        // The id is looked up on every call, so this acts only on the device of this type that is
        // connected right now.
        String deviceID =  WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        IPackageManager packageManager = getPackageManager(deviceID);
        if (packageManager != null) {
            updateVersion = packageManager.getWGTOnlyVersion(packageName);
        } else {
            // Used only when no package manager exists for the device; the preference file name is
            // built from the stored model name.
            String model = PrefUtils.getPreferenceWithFilename(mContext, deviceID, "bnr_wearableinfoforsamsungapps",
                    "MODELNAME");
            SharedPreferences intallAppListPref =
                    FileEncryptionUtils.getEncryptionContext(mContext)
                                       .getSharedPreferences(model + "_bnr_installed_wgt_only_app", 0);

            updateVersion = intallAppListPref.getString(packageName + "_appUpdateVersion", null);
            String appVersion = intallAppListPref.getString(packageName + "appVersion", null);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "checkInstalledGearAppVersion(" + packageName + ") : updateVersion -" + updateVersion + " // appVersion -" + appVersion);
            // Prefers the pending update version and falls back to the installed version. Returns
            // null when neither key is present. The key spellings must match whatever writes this
            // file.
            if(updateVersion == null) updateVersion = appVersion;
        }

        return updateVersion;
    }

    public void clearPreference(String PrefName) {
        final SharedPreferences updateListPref = FileEncryptionUtils.getEncryptionContext(mContext)
                                                                    .getSharedPreferences(PrefName, 0);
        if (updateListPref != null) {
            // apply() updates the in-memory map at once and writes to disk later, so getAll()
            // right after it already reports 0 entries.
            updateListPref.edit().clear().apply();
            Map<String,?> keys = updateListPref.getAll();
            com.samsung.android.hostmanager.utils.Log.d(TAG, "clearPreference ," + " update list file app size : " + keys.size());
        } else {
             com.samsung.android.hostmanager.utils.Log.d(TAG, "clearPreference :"+ PrefName + "is null");
        }
    }

    public void clearPreferenceFromCe(String PrefName) {
        // Same clearing as clearPreference, but on the file opened from mContext directly rather
        // than through FileEncryptionUtils.getEncryptionContext, so the two methods clear
        // different files for the same name.
        final SharedPreferences updateListPref = mContext.getSharedPreferences(PrefName, 0);
        if (updateListPref != null) {
            updateListPref.edit().clear().apply();
            // As in clearPreference, the size read after apply() reflects the cleared in-memory
            // state, normally 0.
            Map<String,?> keys = updateListPref.getAll();
            com.samsung.android.hostmanager.utils.Log.d(TAG, "clearPreferenceFromCe ," + " update list file app size : " + keys.size());
        } else {
             com.samsung.android.hostmanager.utils.Log.d(TAG, "clearPreferenceFromCe :"+ PrefName + "is null");
        }
    }

    public boolean isRemovable(String packageName) {
        boolean isRemovable = false;

        String deviceID =  WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        IPackageManager packageManager = getPackageManager(deviceID);
        if (packageManager != null) {
            isRemovable = packageManager.isRemovable(deviceID, packageName);
        }
        return isRemovable;
    }

    public void executeApp(String packageName) {
        String deviceID =  WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        IPackageManager packageManager = getPackageManager(deviceID);
        // Bound to the main looper so the Toasts can be shown whatever thread calls executeApp. -1
        // selects the connect_via_bluetooth text and 1 the check_your_gear text; other values show
        // nothing.
        Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what== -1){
                    Toast.makeText(HMApplication.getAppContext(), getString(R.string.connect_via_bluetooth), Toast.LENGTH_LONG).show();
                }
                else if(msg.what== 1){
                    Toast.makeText(HMApplication.getAppContext(), getString(R.string.check_your_gear), Toast.LENGTH_LONG).show();
                }
            }
        };

        // Connect type 2 means the device is connected
        if(2 != SAPHolder.getCMConnectType(deviceID)){
            com.samsung.android.hostmanager.utils.Log.d(TAG, "executeApp called ,"+"but It is not Connected.");
            mHandler.sendEmptyMessage(-1);
        } else {
            // The check_your_gear toast is queued before the launch request and is shown even when
            // packageManager is null.
            mHandler.sendEmptyMessage(1);
            if (packageManager != null) {
                packageManager.executeApp(packageName);
            }
        }
    }

    public void settingFullSync(String deviceId) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "settingFullSync()");
    }

    public boolean settingSync(int prefIndex, String fileName, String item, String value) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "settingSync()");
        return SettingManager.getInstance().updateXML(mContext, prefIndex, fileName, item, null, value, 0);
    }

    public boolean settingSyncWithAttribute(int prefIndex, String fileName, String item, String attribute, String value) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "settingSyncWithAttribute()");
        return SettingManager.getInstance().updateXML(mContext, prefIndex, fileName, item, attribute, value, 0);
    }

    public boolean settingSync(int prefIndex, String fileName, String item, ArrayList<String> value) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "settingSync()");
        return SettingManager.getInstance().updateXML(prefIndex, fileName, item, value);
    }

    public SoundSetting getSoundSetting() {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getSoundSetting()");
        return SettingManager.getInstance().getSoundSetting();
    }

    public DisplaySetting getDisplaySetting() {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getDisplaySetting()");
        return SettingManager.getInstance().getDisplaySetting();
    }

    public List<QuickSettingItem> getQuickSetting() {
        return SettingManager.getInstance().getQuickSetting();
    }

    public AdvancedFeatures getAdvancedFeatures() {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getAdvancedFeatures()");
        return SettingManager.getInstance().getAdvancedFeatures();
    }

    public Accessibility getAccessibility() {
        return SettingManager.getInstance().getAccessibility();
    }

    public void startSetHideAppsInMyAppSetup(String deviceID, ArrayList<HideAppsSetup> myHideAppsList) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "startSetHideAppsSetup() HostManager Side myHideApps (From App) deviceID = " + deviceID);
        // Requires a device id and at least one entry, so an empty list never reaches the setup
        // manager.
        if  (deviceID != null && myHideAppsList != null && myHideAppsList.size() >= 1) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "startSetHideAppsSetup() HostManager Side myAppsOrderList(From App) size = " + myHideAppsList.size() + ", deviceID = "+ deviceID);
            boolean isUpdated;
            SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "startSetHideAppsSetup() setupmgr = " + setupmgr + ", deviceID = " + deviceID);
            try {
                // Order matters: wapplist.xml is updated from the given list first. The
                // apps_order.xml step takes no list, so it works from the state the first call
                // left. Both results are only logged.
                isUpdated = setupmgr.setHideAppsInMyAppSetupAndXML(myHideAppsList);
                com.samsung.android.hostmanager.utils.Log.d(TAG, "wapplist.xml is updated : " + isUpdated);
                isUpdated = setupmgr.setHideAppsInMyAppOrderSetupAndXML();
                com.samsung.android.hostmanager.utils.Log.d(TAG, "apps_order.xml is updated : " + isUpdated);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            com.samsung.android.hostmanager.utils.Log.e(TAG, "startSetHideAppsSetup() didn't run. returned!!");
        }
    }

    public void startRequestAppsIcon(String deviceId) {
        Log.d(TAG, "SCS::startRequestAppsIcon() starts...");
        if(!TextUtils.isEmpty(deviceId)) {
            ConnectionExchangeJSONReceiver.getInstance().requestAppsIconRequest(deviceId, ConnectionExchangeJSONReceiver.AppsIconReqType.REQUEST_FROM_PLUGIN); //request icons to gear
        } else {
            Log.d(TAG, "SCS::startRequestAppsIcon() deviceId is empty, can't requeset icons to gear");
        }
    }

    void stopSystemRestore(String deviceID) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "stopSystemRestore deviceID: [[ " + deviceID + " ]]");
        IBackupRestoreManager bnrManager = getBnRManager(deviceID);
        if (bnrManager != null) {
            bnrManager.stopSystemRestore();
        } else {
            com.samsung.android.hostmanager.utils.Log.e(TAG, "stopSystemRestore BnR Manager NULL !!!!");
        }
    }

    public void startCmdSATokenTestMode(String deviceId, int cmd) {
        com.samsung.android.hostmanager.utils.Log.d(TAG,"startCmdSATokenTestMode() starts... cmd : " + cmd);

        // cmd 2 turns test mode off. Every other value turns it on first, even values with no case
        // below, so for example 7 only sets the flag.
        if(cmd == 2) {
            SamsungAccountController.getInstance().setTestModeFlag(false);
        } else {
            SamsungAccountController.getInstance().setTestModeFlag(true);

            switch(cmd) {
                case 0: { // invalid token..
                    String testInvalidToken = "000000000000000000000000";
                    char randChar = 0;
                    Random rand = new Random();
                    if (rand.nextInt(2) == 0) {
                        // Appends one random character. 48 plus 0..9 gives '0'..'9', 97 plus 0..25
                        // gives 'a'..'z', and 65 plus 0..25 gives 'A'..'Z'. A digit is picked half
                        // the time and each letter case a quarter of the time, so the token
                        // differs between runs.
                        randChar = (char)(rand.nextInt(10) + 48);
                    } else {
                        if (rand.nextInt(2) == 0) {
                            randChar = (char)(rand.nextInt(26) + 97);
                        } else {
                            randChar = (char)(rand.nextInt(26) + 65);
                        }
                    }
                    testInvalidToken += randChar;
                    SamsungAccountController.getInstance().sendTestModeLog("set invalid token : " + testInvalidToken);
                    SamsungAccountData.updateDataToPreference(SARequestAppInfo.SERVICE_ID.HM, SamsungAccountData.PrefKeyList.ACCESS_TOKEN, testInvalidToken);
                    SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                                                              .getSharedPreferences("scs_pref_HM", 0);
                    SharedPreferences.Editor edit = sp.edit();
                    // Sets the failure flag in scs_pref_HM, the same file name used for the HM
                    // service, before the token is forced out below.
                    edit.putBoolean("scs_account_fail", true);
                    edit.apply();

                    SamsungAccountController.getInstance().forceSendTokenToSAPnWMSnCM(true, false, false);
                }
                break;
                case 1: { // trigger SAP token err callback...
                    SamsungAccountController.getInstance().sendTestModeLog("call SAP TOKEN ERR handling routine...");
                    ((WearableConnectionManager)HMApplication.getWearableConnectionMgr()).handleSATokenInvalidFromSAP(deviceId);
                }
                break;
                case 3: { // clear SA token preference.
                    SamsungAccountController.getInstance().sendTestModeLog("clear token preference...");
                    SamsungAccountController.getInstance().clearSCSPref();
                }
                break;
                case 4: { // kill HM process.
                    SamsungAccountController.getInstance().sendTestModeLog("try to kill prcess...");
                    // Ends this process at once, so the break after this block is never reached.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                break;
                case 5: { // get token
                    SamsungAccountController.getInstance().sendTestModeLog("start to getting token...");
                    int code = SARequestAppInfo.requestModeToCode(SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS);
                    startRequestToken(code, deviceId);
                }
                break;
                case 6: {
                    // Feeds a link request into the receiver as if it came from the device, with
                    // an empty payload and no extra data.
                    SAJSONReceiver.getInstance().onDataAvailable(deviceId, "mgr_samsung_account_link_req", "", null);
                }
                break;
            }
        }
    }

    public void registerContentObserver() {
        // The same SDK and device checks guard unregisterContentObserver, so a register and
        // unregister on the same device always pair up.
        if (mContext != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                CommonUtils.isSamsungDevice()) {
            ContentResolver resolver = mContext.getContentResolver();
            Uri etagUri = Settings.Global.getUriFor("zen_mode_config_etag");
            // One observer is created and then reused across register and unregister cycles.
            if (mSettingObserver == null) {
                mSettingObserver = new SettingObserver(mContext);
            }
            // notifyForDescendants is false, so only this exact etag URI triggers the observer.
            resolver.registerContentObserver(etagUri, false, mSettingObserver);
        }
    }

    public void unregisterContentObserver() {
        if (mContext != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                CommonUtils.isSamsungDevice()) {
            ContentResolver resolver = mContext.getContentResolver();
            if (mSettingObserver != null) {
                // The observer reference is kept after unregistering, so a later register reuses
                // the same instance.
                resolver.unregisterContentObserver(mSettingObserver);
            }
        }
    }

    public String getSmartManagerCardInfoFromSP(String key) {
        SharedPreferences sp = mContext.getSharedPreferences("smart_manager_pref", Context.MODE_PRIVATE);
        // Only "smcdata" and "time" are recognised. Any other key, or a JSON failure, returns
        // null.
        if (key.equals("smcdata")) {
            try {
                JSONObject SMCInfo = new JSONObject();
                // Each getter type must match how the value was stored, or SharedPreferences
                // throws ClassCastException: battery, charging and storage are strings, remtime
                // and ram are ints, and time is a long. Missing values default to -1, except
                // charging "0" and storagetotal "-2".
                SMCInfo.put("battery", sp.getString("battery", "-1"));
                SMCInfo.put("charging", sp.getString("charging", "0"));
                SMCInfo.put("remtime", sp.getInt("remtime",-1));
                SMCInfo.put("ramused", sp.getInt("ramused", -1));
                SMCInfo.put("ramfree", sp.getInt("ramfree", -1));
                SMCInfo.put("ramtotal", sp.getInt("ramtotal", -1));
                SMCInfo.put("storageused", sp.getString("storageused", "-1"));
                SMCInfo.put("storagefree", sp.getString("storagefree", "-1"));
                SMCInfo.put("storagetotal", sp.getString("storagetotal", "-2"));
                SMCInfo.put("time", sp.getLong("time", -1));
                return SMCInfo.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (key.equals("time")) {
            try {
                JSONObject SMCInfo = new JSONObject();
                SMCInfo.put("time", sp.getLong("time", -1));
                return SMCInfo.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
