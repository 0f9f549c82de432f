/*
 * Gathers the watch's setting values for one device and turns each into a LoggerUtil.Builder entry
 * keyed by a short code. init, or the three-argument constructor, supplies the context, device id
 * and connection flag that every collector reads. startStatusGSIMLogger refreshes the app id and
 * then runs the collectors in a fixed order. Most collectors queue their entries with saveBuilder,
 * and sendBuilderList is called once at the end to send the queued entries. The apps collector is
 * the exception: it sends its entries at once with buildAndSend.
 */
package com.samsung.android.hostmanager.log;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.callforward.CallforwardingUtil;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountController;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.utils.LoggerUtil;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.SettingsDBProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import java.util.List;

public class GSIMLogger {

    public static final String TAG = GSIMLogger.class.getSimpleName();

    /**
     * These three fields are filled by init. mContext can also be filled later by
     * startStatusGSIMLogger from the application context.
     */
    Context mContext = null;
    String mDeviceId = null;
    boolean mIsConnected = false;

    /**
     * Leaves every field unset. If init is not called, startStatusGSIMLogger still finds a
     * context, but mDeviceId stays null for every preference and manager lookup.
     */
    public GSIMLogger() {
    }
    public GSIMLogger(Context context, String deviceId, boolean isConnected){
        init(context, deviceId, isConnected);
    }

    public void init(Context context, String deviceId, boolean isConnected) {
        mContext = context;
        mDeviceId = deviceId;
        mIsConnected = isConnected;
    }

    public void startStatusGSIMLogger() {
        // A null context falls back to the application context. If that is also null, the method
        // returns before any entry is built or sent.
        if (mContext == null) {
            mContext = HMApplication.getAppContext();
            if (mContext == null) {
                return;
            }
        } 
        // make sure the app id has been filled beforehand
        new LoggerUtil.Builder(mContext).setAppId(); //always updates it to be latest

        // Every collector runs between setAppId and sendBuilderList, so the entries they save all
        // go out together in the one flush below.
        sendlogForHM();
        sendlogForPM();
        sendlogForNS();
        sendlogForSetting();
        sendlogForGeneral();
        sendlogForAutoBackup();
        sendlofForApps();

        new LoggerUtil.Builder(mContext).sendBuilderList();
    }
    /**
     * Reports the auto-update state as PM11 and the auto-update notification state as PM07, both
     * sent immediately rather than queued. The values come from the "ConnectionOption" and
     * "AutoUpdateNotificationSetting" preferences.
     */
    private void sendlofForApps() {
        /*
         * PM11
         * PM07
         */
        String autoUpdateAppStr = PrefUtils.getPreference(
                HMApplication.getAppContext(), mDeviceId,
                "ConnectionOption");
        String autoUpdateNotiStr = PrefUtils.getPreference(
                HMApplication.getAppContext(), mDeviceId,
                "AutoUpdateNotificationSetting");
        // An empty or missing preference counts as index 1, which reports PM11 on. A stored index
        // other than 0, 1 or 2 sends no PM11 at all. A non-numeric string makes Integer.valueOf
        // throw NumberFormatException, and this method does not catch it.
        int autoUpdateDefaultIndex = 1;
        if(TextUtils.isEmpty(autoUpdateAppStr)){
            autoUpdateDefaultIndex = 1;
        }else{
            autoUpdateDefaultIndex = Integer.valueOf(autoUpdateAppStr);
        }
        if (autoUpdateDefaultIndex == 0) {
            new LoggerUtil.Builder(mContext, "PM11").setOnOffValue(false)
                    .buildAndSend();
        } else if (autoUpdateDefaultIndex == 1||autoUpdateDefaultIndex == 2) {
            //default autoupdate value setting shall set on ,null init case also here
            new LoggerUtil.Builder(mContext, "PM11").setOnOffValue(true)
                    .buildAndSend();
        }
        int autoUpdateNotification = 0;
        if(TextUtils.isEmpty(autoUpdateNotiStr)){
            autoUpdateNotification = 0;
        }else{
            autoUpdateNotification = Integer.valueOf(autoUpdateNotiStr);
        }
        // PM07 is off when the notification setting is 1. Otherwise it is on only when auto-update
        // is 0. For example, ConnectionOption "2" with the notification setting "0" sends no PM07.
        if (autoUpdateNotification == 1) {
            new LoggerUtil.Builder(mContext, "PM07")
                    .setOnOffValue(false).buildAndSend();
        } else if (autoUpdateDefaultIndex == 0) {
            new LoggerUtil.Builder(mContext, "PM07")
                    .setOnOffValue(true).buildAndSend();
        }

    }
    /**
     * Queues the connection flag as C003, the remote connection setting as S009, reactivation lock
     * as H002, auto switch as H010, and the list of registered device names as G006.
     */
    public void sendlogForHM() {
        boolean remoteConn =  SamsungAccountController.getInstance().getThreeGSettingValue();
        // Reactivation lock and auto switch are stored as strings. Boolean.valueOf gives true only
        // for "true", ignoring case, and the default "false" covers a missing value.
        boolean reactivationLock = Boolean.valueOf(FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences("scs_pref_RL", Context.MODE_PRIVATE).getString("reactivation_lock_setting_value", "false"));
        boolean autoSwitch = Boolean.valueOf(SettingsDBProvider.Helper.getString(FileEncryptionUtils.getEncryptionContext(mContext).getContentResolver(), "auto_switch", "false"));
        com.samsung.android.hostmanager.utils.Log.d(TAG, "sendlogForHM() remoteConn : " + remoteConn + " reactivationLock : " + reactivationLock + " autoSwitch : " +autoSwitch);

        new LoggerUtil.Builder(mContext,"C003").setOnOffValue(mIsConnected).saveBuilder();
        new LoggerUtil.Builder(mContext,"S009").setOnOffValue(remoteConn).saveBuilder();
        new LoggerUtil.Builder(mContext,"H002").setOnOffValue(reactivationLock).saveBuilder();
        new LoggerUtil.Builder(mContext,"H010").setOnOffValue(autoSwitch).saveBuilder();
        // Names are joined with " + ", so devices named A and B give "A + B". A null or empty
        // registry result sends an empty G006 extra.
        String connectedDeviceList = "";

        List<DeviceRegistryData> allDeviceData = new RegistryDbManagerWithProvider().queryAllDeviceRegistryData(mContext);
        if(allDeviceData != null){
            for(DeviceRegistryData device : allDeviceData){
                if("".equals(connectedDeviceList)){
                    connectedDeviceList = device.deviceFixedName;
                }else{
                    connectedDeviceList += " + " +device.deviceFixedName;
                }
            }
        } 

        new LoggerUtil.Builder(mContext, "G006").setExtra(connectedDeviceList).saveBuilder();
    }

    public void sendlogForPM(){
    }

    /**
     * Every flag starts false and the app count starts at 0, and those defaults are reported
     * whenever a value cannot be read. The smart relay value comes from the setup manager. The
     * remaining flags and the marked-app count come from the notification manager.
     */
    public void sendlogForNS() {

        boolean masterSwitch = false;
        boolean gestureDetail = false;
        boolean showWhileWearingGear = false;
        boolean smartRelayValue = false;
        boolean showWhileUsingPhone = false;
        boolean screenOnOff = false;
        boolean notiIndication = false;
        int activeAppCount = 0;

        SetupManager setupmgr = ManagerUtils.getSetupMgr(mDeviceId);
        if (setupmgr != null) {
            SettingsSetup settingSetup = setupmgr
                    .getSettingsSetup();
                if (settingSetup != null) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "settingSetup is not null");
                    smartRelayValue = settingSetup.getSmart();
                }
        }
        com.samsung.android.hostmanager.utils.Log.d(TAG, "smartRelayValue "+smartRelayValue);
        // Any exception thrown here stops the remaining reads but still lets all nine entries
        // below be saved. If the settings read succeeds and getMarkedAppsCount throws, the flags
        // are reported but ENAB stays 0.
        try {
            NotificationSettings settings = ManagerUtils
                    .getNotificationManager(mDeviceId).getNotificationSettings();

            if(settings != null){
                showWhileUsingPhone = settings.getShowWhileUsingPhone();
                screenOnOff = settings.getScreenOnoff(); 
                notiIndication = settings.getIndicationOnoff();
                masterSwitch = settings.isOn();
                gestureDetail = settings.getDetailByGesture();
                showWhileWearingGear = settings.getShowWhileWearingGear();
            }
            activeAppCount = ManagerUtils.getNotificationManager(
                mDeviceId).getMarkedAppsCount();
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        com.samsung.android.hostmanager.utils.Log.d(TAG, "masterSwitch "+masterSwitch);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "gestureDetail "+gestureDetail);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "showWhileUsingPhone "+showWhileUsingPhone);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "showWhileWearingGear "+showWhileWearingGear);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "screenOnOff "+screenOnOff);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "notiIndication "+notiIndication);

        new LoggerUtil.Builder(mContext,"N005").setOnOffValue(smartRelayValue).saveBuilder();
        new LoggerUtil.Builder(mContext,"N006").setOnOffValue(showWhileUsingPhone).saveBuilder();
        new LoggerUtil.Builder(mContext,"N007").setOnOffValue(screenOnOff).saveBuilder();
        new LoggerUtil.Builder(mContext,"N008").setOnOffValue(notiIndication).saveBuilder();
        new LoggerUtil.Builder(mContext,"N009").setOnOffValue(masterSwitch).saveBuilder();
        new LoggerUtil.Builder(mContext,"N010").setOnOffValue(gestureDetail).saveBuilder();
        new LoggerUtil.Builder(mContext,"N011").setOnOffValue(showWhileWearingGear).saveBuilder();
        // ALLN repeats the master switch already saved as N009.
        new LoggerUtil.Builder(mContext,"ALLN").setOnOffValue(masterSwitch).saveBuilder();
        new LoggerUtil.Builder(mContext,"ENAB").setValue(activeAppCount).saveBuilder();

    }

    public void sendlogForSetting(){
        // Queues the auto call-forward checkbox state as S007.
        boolean checkedAutoCF = CallforwardingUtil.isCheckedAutoCallForward(HMApplication.getAppContext(), mDeviceId);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "checkedAutoCF : " + checkedAutoCF);
        new LoggerUtil.Builder(mContext,"S007").setOnOffValue(checkedAutoCF).saveBuilder();

    }
    /**
     * Queues several general settings: find-my-device remote control, owner contact info, remote
     * screen lock, the two text-template counts, the connected device name and state, unknown
     * sources, and FOTA auto update.
     */
    public void sendlogForGeneral() {
        boolean findMyDeviceControlRemotelyPref = FileEncryptionUtils
                .getEncryptionContext(mContext).getSharedPreferences(
                "findMyDeviceControlRemotelyPref",
                Context.MODE_PRIVATE).getBoolean(
                        "findMyDeviceControlRemotelyPref",
                false);

        String flag_remotelock_string = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(),
                mDeviceId, "screenlock", "screenlock_key");
        boolean flag_gearLock = false;
        // Only the exact string "gearLock" counts as on. A missing or any other value reports C026
        // as off.
        if ("gearLock".equals(flag_remotelock_string)) {
            flag_gearLock = true;
        }

        try {
            new LoggerUtil.Builder(mContext,"C010").setOnOffValue(findMyDeviceControlRemotelyPref).saveBuilder();
            // C025 is on when any owner contact text is stored. A missing key reads as "" and
            // reports off.
            if(FileEncryptionUtils.getEncryptionContext(mContext)
                    .getSharedPreferences("bnr_FMG_OWNER_CONTACT_INFO", Context.MODE_PRIVATE)
                    .getString("contactInfo", "").equals("")){
                new LoggerUtil.Builder(mContext,"C025").setOnOffValue(false).saveBuilder();
            }else{
                new LoggerUtil.Builder(mContext,"C025").setOnOffValue(true).saveBuilder();
            }

            if (flag_gearLock) {
                new LoggerUtil.Builder(mContext, "C026").setOnOffValue(true)
                        .saveBuilder();
            } else {
                new LoggerUtil.Builder(mContext, "C026").setOnOffValue(false)
                        .saveBuilder();
            }


            // Each count is saved under two keys: quickResponseCount as G027 and S026, and
            // callRejectCount as G003 and S025.
            int quickResponseCount = IUHostManager.getInstance()
                    .getTextupdateCount(mDeviceId, 1);
            int callRejectCount = IUHostManager.getInstance()
                    .getTextupdateCount(mDeviceId, 2);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "quickResponseCount :" + quickResponseCount +  " callRejectCount :" + callRejectCount);
            new LoggerUtil.Builder(mContext, "G027")
                    .setValue(quickResponseCount).saveBuilder();
            new LoggerUtil.Builder(mContext, "G003")
                    .setValue(callRejectCount).saveBuilder();
            new LoggerUtil.Builder(mContext, "S025")
                    .setValue(callRejectCount).saveBuilder();
            new LoggerUtil.Builder(mContext, "S026")
                    .setValue(quickResponseCount).saveBuilder();
            String deviceName = IUHostManager.getInstance()
                    .getConnectedDeviceInfo(mDeviceId,
                            "wearable_device_name");
            // 2 and 4 are the connected states
            int isconnected = ICHostManager.getInstance().getConnectedByDeviceID(mDeviceId);
            // The G007 entry carries the device name as its extra and a value of 1000 when
            // connected, otherwise 0.
            if (isconnected == 2 || isconnected == 4) {
                new LoggerUtil.Builder(mContext, "G007")
                        .setExtra(deviceName).setValue(1000L).saveBuilder();
            } else {
                new LoggerUtil.Builder(mContext, "G007")
                        .setExtra(deviceName).setValue(0L).saveBuilder();
            }
            // parseBoolean returns false for null or any text other than "true", ignoring case, so
            // an unset preference reports PM10 off.
            boolean unknownString = Boolean.parseBoolean(IUHostManager
                    .getInstance().getPreference(mDeviceId, "unknown_sources"));
            new LoggerUtil.Builder(mContext, "PM10")
                    .setOnOffValue(unknownString).saveBuilder();

            // When the setting is absent the default of 1 applies, and S711 is reported on.
            int fotaAutoUpdate = Settings.System.getInt(mContext, "FOTAPROVIDER_UPDATE_AUTO_UPDATE",1);
            new LoggerUtil.Builder(mContext, "S711") .setOnOffValue(fotaAutoUpdate == 1 ? true : false).saveBuilder();


        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the "auto_cloud_backup" preference as G025. Anything other than "true", including a
     * missing value, reports off.
     */
    public void sendlogForAutoBackup() {
        String isAutoCloudBackup = PrefUtils.getPreference(mContext, mDeviceId,
                "auto_cloud_backup");
        boolean autoCloudBackup = Boolean.parseBoolean(isAutoCloudBackup);

        new LoggerUtil.Builder(mContext,"G025").setOnOffValue(autoCloudBackup).saveBuilder();

    }
}
