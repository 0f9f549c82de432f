/*
 * Keeps the cached status of the host phone and of one wearable, for the device ID given to the
 * constructor. Host status comes from HostStatus.xml in the hmStatus folder of the encrypted files
 * directory, or from a lazily created HostDevice when that file is absent. Wearable status is
 * parsed from WearableStatus.xml in a subfolder named after the model name, filled with default
 * feature values, and cached for getWearableStatus to match by device or peer ID. The model name
 * must be known, either set directly or read from the hmStatus_deviceType preferences, before the
 * wearable file can be found. isChangedHostStatus compares the saved host data with the current
 * SIM values, phone number and app version.
 */
package com.samsung.android.hostmanager.status;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Holds state for a single device ID; the wearable cache, host status holder and HostDevice are
 * per-instance fields shared by the methods below.
 */
public abstract class StatusManager implements IStatusManager
{
    private static final String TAG = StatusManager.class.getSimpleName();
    /**
     * Feature values are kept as strings, so these two texts are the flag values stored in the
     * feature maps.
     */
    public static final String FALSE = "false";
    public static final String TRUE = "true";

    /**
     * Subfolder under the encrypted files directory that holds HostStatus.xml and one folder per
     * model name containing WearableStatus.xml.
     */
    private static final String PREFIX_FOLDER = "hmStatus";

    /**
     * Filled only by refreshWearableDevices, which clears it and then adds at most one parsed
     * entry; empty means not loaded yet, cleared, or the file was missing.
     */
    private ArrayList<DeviceInfo> mWearableDeviceStatus = new ArrayList<DeviceInfo>();
    /**
     * One holder reused by getHostStatus; each parse of the file overwrites its content, so
     * callers receive the same object every time.
     */
    private HostStatus mHostDeviceStatus = new HostStatus();
    /**
     * Created on first need by getHostStatus or getHostDevice, so both return or use one shared
     * instance.
     */
    private HostDevice mHostDevice = null;
    /**
     * Default feature values, built once in the constructor, that calibrateWearableStatus adds for
     * keys the parsed wearable lacks.
     */
    private HashMap<String,String> mFeaturesDefaultValWearable = new HashMap<String,String>();

    protected String mDeviceId;

    /**
     * Only read and written through the timestamp getter and setter; stays null until set.
     */
    private String mTimeStamp = null;
    /**
     * An empty name means the model is not known yet; refreshWearableDevices then falls back to
     * the preferences.
     */
    private String mModelName = "";

    public StatusManager(String deviceId){
        mDeviceId = deviceId;
        Log.i(TAG, "ST::============= Create StatusManager deviceId="+mDeviceId);

        // Defaults are prepared at construction so they are ready before any refresh calls
        // calibrateWearableStatus.
        prepareFeaturesDefaultValWearable();
    }

    /**
     * Every value is text, including numbers; since this is a HashMap, the order of the puts has
     * no effect on the result.
     */
    private void prepareFeaturesDefaultValWearable(){
        mFeaturesDefaultValWearable.put("camera", FALSE);
        mFeaturesDefaultValWearable.put("support.backuprestore", TRUE);
        mFeaturesDefaultValWearable.put("support.packagemanager", TRUE);
        mFeaturesDefaultValWearable.put("support.notification", TRUE);
        mFeaturesDefaultValWearable.put("scs", FALSE);
        mFeaturesDefaultValWearable.put("voicecall", FALSE);
        mFeaturesDefaultValWearable.put("gps", FALSE);
        mFeaturesDefaultValWearable.put("wps", FALSE);
        mFeaturesDefaultValWearable.put("wifidirect", FALSE);
        // Numeric features are stored as text as well, so a wearable reporting no screen size ends
        // up with width "320" and height "320".
        mFeaturesDefaultValWearable.put("screen.width", "320");
        mFeaturesDefaultValWearable.put("screen.height", "320");

        mFeaturesDefaultValWearable.put("sensor.barometer", FALSE);
        mFeaturesDefaultValWearable.put("sensor.magnetometer", FALSE);
        mFeaturesDefaultValWearable.put("sensor.photometer", FALSE);
        mFeaturesDefaultValWearable.put("sensor.heartrate", TRUE);
        mFeaturesDefaultValWearable.put("sensor.ultraviolet", FALSE);
        mFeaturesDefaultValWearable.put("sensor.irled", TRUE);

        mFeaturesDefaultValWearable.put("support.font", FALSE);
        mFeaturesDefaultValWearable.put("support.tts", FALSE);
        mFeaturesDefaultValWearable.put("support.ime", FALSE);

        mFeaturesDefaultValWearable.put("support.moreimages.num", "1");
        mFeaturesDefaultValWearable.put("support.devicestatus", FALSE);

        mFeaturesDefaultValWearable.put("support.gesture.palmmotion", FALSE);

        mFeaturesDefaultValWearable.put("support.connection.auto.necklet", FALSE);
        mFeaturesDefaultValWearable.put("support.findmygear.lockreset", FALSE);
        mFeaturesDefaultValWearable.put("support.privacypolicy.reportdiagnostic", FALSE);
        mFeaturesDefaultValWearable.put("speaker", FALSE);
        mFeaturesDefaultValWearable.put("install.music", TRUE);
        mFeaturesDefaultValWearable.put("install.svoice", TRUE) ;
        mFeaturesDefaultValWearable.put("support.oncircle", TRUE) ;
        mFeaturesDefaultValWearable.put("support.callforward.numbersync", FALSE) ;

        mFeaturesDefaultValWearable.put("support.doublepressing.lastapp", FALSE);
        mFeaturesDefaultValWearable.put("support.notification.indicator", FALSE);
        mFeaturesDefaultValWearable.put("support.privacypolicy.newsbriefing", FALSE);
        mFeaturesDefaultValWearable.put("support.fmg.remoteunlock", FALSE);
        mFeaturesDefaultValWearable.put("support.fmg.remotepinunlock", FALSE);
        mFeaturesDefaultValWearable.put("support.fmg.ownerinfo", FALSE);

        mFeaturesDefaultValWearable.put("support.esim.activation", FALSE);
        mFeaturesDefaultValWearable.put("support.mass", FALSE);

        mFeaturesDefaultValWearable.put("support.fmg.ups", FALSE);
        mFeaturesDefaultValWearable.put("support.push", FALSE);
        mFeaturesDefaultValWearable.put("support.texttemplate.default.vp1", FALSE);

        mFeaturesDefaultValWearable.put("support.connection.autoconnection", FALSE);

        mFeaturesDefaultValWearable.put("support.battery.usage", FALSE);

        mFeaturesDefaultValWearable.put("support.health.socialnetworksharing", FALSE);
        mFeaturesDefaultValWearable.put("support.scloudbackup.phase1", FALSE);
        mFeaturesDefaultValWearable.put("support.scloudbackup.phase2", FALSE);
        mFeaturesDefaultValWearable.put("support.smartmanager", FALSE);
        mFeaturesDefaultValWearable.put("support.safety.solis", FALSE);
        mFeaturesDefaultValWearable.put("support.safety.glympse", FALSE);
        // The release version defaults to the text unknown rather than to a true or false flag.
        mFeaturesDefaultValWearable.put("release.version", "unknown");
        mFeaturesDefaultValWearable.put("support.battery.cardinfo", FALSE);
        mFeaturesDefaultValWearable.put("support.safety.response", FALSE);
        mFeaturesDefaultValWearable.put("support.quickmessage.sync", FALSE);
        mFeaturesDefaultValWearable.put("support.sortbyrecents", FALSE);
        mFeaturesDefaultValWearable.put("support.widgets", FALSE);
        mFeaturesDefaultValWearable.put("support.hide.apps", FALSE);
        mFeaturesDefaultValWearable.put("support.esim2.activation", FALSE);
        mFeaturesDefaultValWearable.put("support.wearonoff.always", FALSE);

    }

    /**
     * Builds the HostStatus.xml path from the encrypted context's files directory, then picks the
     * source of the host status from whether that file exists.
     */
    @Override
    public DeviceInfo getHostStatus() {
        Log.i(TAG, "ST::getHostStatus()");

        String dirPath = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath();
        String fileChk = dirPath + File.separator + PREFIX_FOLDER + File.separator + "HostStatus.xml";
        File file = new File(fileChk);
        Log.d(TAG, "ST::getHostStatus::fileChk=" + fileChk+" "+file.exists());
        // Without the file, the result comes from the HostDevice request instead of from parsing.
        if (!file.exists()) {
            if(mHostDevice == null){
                mHostDevice = new HostDevice(HMApplication.getAppContext(), mDeviceId);
            }
            return mHostDevice.requestGetHostStatus();
        }else {
            DeviceInfo deviceinfo = new DeviceInfo();
            // The parser fills deviceinfo in place; the result is then copied into the shared
            // holder.
            StatusParser.ParseDeviceStatusFromXML(HMApplication.getAppContext(), deviceinfo, fileChk);

            mHostDeviceStatus.setHostStatus(deviceinfo);
            return  mHostDeviceStatus;
        }
    }

    /**
     * Returns true when the app version or the SIM data differ from what was saved; returns false
     * when the file is missing, the parse fails, or nothing differs.
     */
    @Override
    public boolean isChangedHostStatus() {
        Log.i(TAG, "ST::isChangedHostStatus()");

        String dirPath = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath();
        String fileChk = dirPath + File.separator + PREFIX_FOLDER + File.separator + "HostStatus.xml";
        File file = new File(fileChk);
        DeviceInfo deviceinfo = new DeviceInfo();

        Log.d(TAG, "ST::isChangedHostStatus::fileChk=" + fileChk+" "+file.exists());

        if (!file.exists()) {
            Log.d(TAG, "ST::isChangedHostStatus::HostStatus.xml not exist");
            return false;
        }else {
            StatusParser.ParseDeviceStatusFromXML(HMApplication.getAppContext(), deviceinfo, fileChk);
            // An empty device ID after parsing is treated as a failed parse and reported as no
            // change, not as a change.
            if (TextUtils.isEmpty(deviceinfo.getDeviceID())) {
                Log.e(TAG, "ST::isChangedHostStatus::HostStatus parse failed");
                return false;
            }else{
                // Each saved and current value turns null into an empty string, so the equals
                // calls below cannot throw and an absent value matches an absent one; a null saved
                // MCC and a null current MCC both become "" and compare equal.
                String savedMCC;
                {
                    String temp = deviceinfo.getMCC();
                    savedMCC = (temp != null ?temp :"") ;
                }

                String savedMNC;
                {
                    String temp = deviceinfo.getMNC();
                    savedMNC = (temp != null ? temp: "");
                }

                String savedPhoneNUmber;
                {
                    String temp = null;
                    if(deviceinfo.getDeviceFeature() != null){
                        temp = deviceinfo.getDeviceFeature().get("phonenumber");
                    }
                    savedPhoneNUmber = (temp != null ?temp :"") ;
                }

                String savedGMVer;
                {
                    // The saved version comes from preferences keyed by device ID, not from the
                    // XML file.
                    String temp = StatusUtils.getGMVerPref(mDeviceId);
                    savedGMVer = (temp != null? temp :"");
                }

                String currentMCC;
                {
                    String temp = CommonUtils.getMCC(HMApplication.getAppContext());
                    currentMCC = (temp != null ? temp : "");
                }

                String currentMNC;
                {
                    String temp = CommonUtils.getMNC(HMApplication.getAppContext());
                    currentMNC = (temp != null ?temp :"");
                }

                String currentPhoneNumber;
                {
                    String temp = StatusUtils.getPhoneNumber(HMApplication.getAppContext());
                    currentPhoneNumber = (temp != null ?temp :"");
                }

                String currentGMVer;
                {
                    String temp = CommonUtils.getHMVersion();
                    currentGMVer = (temp != null ? temp :"");
                }

                // The phone numbers are printed only on debuggable builds; on other builds they
                // are masked with underscores.
                if(CommonUtils.DEBUGGABLE())
                	Log.d(TAG, "ST::isChangedHostStatus::savedMCC=[" + savedMCC + "]"
                			+ " currentMCC=["+currentMCC+"]"
                			+ " savedMNC=[" + savedMNC + "]"
                			+ " currentMNC=["+currentMNC+"]"
                			+ " savedPhoneNUmber=[" + savedPhoneNUmber+"]"
                			+ " currentPhoneNumber=["+currentPhoneNumber+"]");
                else
                	Log.d(TAG, "ST::isChangedHostStatus::savedMCC=[" + savedMCC + "]"
                			+ " currentMCC=["+currentMCC+"]"
                			+ " savedMNC=[" + savedMNC + "]"
                			+ " currentMNC=["+currentMNC+"]"
                			+ " savedPhoneNUmber=[_____]"
                			+ " currentPhoneNumber=[_____]");

                // The version check runs first and is the only branch that writes: it stores the
                // current version, so the next call no longer sees a version change. For example,
                // saved "" and current "2.2.1" store "2.2.1" and return true, and the SIM values
                // are not compared on that call.
                if (!savedGMVer.equals(currentGMVer)) {
                    Log.d(TAG, "ST::isChangedHostStatus::GM Version is changed from ["+savedGMVer+"] to ["+currentGMVer+"]");
                    StatusUtils.putGMVerPref(mDeviceId, currentGMVer);
                    return true;
                } else if (!savedMCC.equals(currentMCC)
                        || !savedMNC.equals(currentMNC)
                        || !savedPhoneNUmber.equals(currentPhoneNumber)) {
                    Log.d(TAG, "ST::isChangedHostStatus::SIM info is changed");
                    return true;
                }else{
                    Log.d(TAG, "ST::isChangedHostStatus::nothing changed");
                    return false ;
                }
            }
        }
    }

    /**
     * Returns true only when WearableStatus.xml for the current model exists and one parsed,
     * calibrated entry was cached.
     */
    @Override
    public boolean refreshWearableDevices(){
        Log.i(TAG, "ST::refreshWearableDevices() mModelName="+getModelName()+ " deviceID=" + mDeviceId);
        // With no model name, it reads the name stored under the device ID in hmStatus_deviceType;
        // if that is also empty, it returns false before clearing, so an earlier cached entry
        // remains.
        if(getModelName().equalsIgnoreCase("")){
            Log.d(TAG, "ST::refreshWearableDevices:: mModelName is not ready.");
            String prefModelName = "";
            Context cont = HMApplication.getAppContext();
            if(cont !=null){
                SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(cont).getSharedPreferences("hmStatus_deviceType", 0);
                prefModelName = sp.getString(mDeviceId, "");
            }else{
                Log.e(TAG, "ST::refreshWearableDevices:: HMApplication.getAppContext() is NULL");
            }
            if(prefModelName.equalsIgnoreCase("")){
                return false;
            }else{
                Log.d(TAG, "ST::refreshWearableDevices:: Getting ModelName from Pref");
                setModelName(prefModelName);
            }
        }
        // Clearing happens only after the model name is known; if the file is then missing, the
        // cache stays empty and false is returned.
        mWearableDeviceStatus.clear();

        boolean ret = false;

        String dirPath = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath();
        // The model name picks the folder, giving a path of the form
        // filesDir/hmStatus/model/WearableStatus.xml.
        String rootPath = dirPath + File.separator + PREFIX_FOLDER + File.separator + mModelName;
        String fileName = rootPath  + File.separator + "WearableStatus.xml";
        File file = new File(fileName);
        if ( !file.exists() ) {
            Log.e(TAG, "ST::refreshWearableDevices::WearableStatus.xml not exists!!");
            ret = false ;
        }else{
            Log.d(TAG, "ST::refreshWearableDevices::WearableStatus.xml exists!!");
            DeviceInfo wearableInfo = new DeviceInfo();
            StatusParser.ParseDeviceStatusFromXML(HMApplication.getAppContext(), wearableInfo, fileName);
            // Defaults are merged before the entry is cached, so readers of the cache get the
            // filled-in feature map.
            mWearableDeviceStatus.add(calibrateWearableStatus(wearableInfo));
            ret = true;
        }
        return ret;
    }

    /**
     * Synchronized on this instance; it loads the cache once when empty, then returns the first
     * entry matching the device ID, or null if there is none.
     */
    @Override
    public synchronized DeviceInfo getWearableStatus() {

        if ( mWearableDeviceStatus.size() == 0 ) {
            refreshWearableDevices();
            Log.d(TAG, "ST::getWearableStatus:: tried to refresh status, current size = " + mWearableDeviceStatus.size());
        }

        // Iterates over an array copy of the list, so changes to the list during the loop do not
        // affect which entries are checked.
        for (DeviceInfo deviceItem : mWearableDeviceStatus.toArray(new DeviceInfo[mWearableDeviceStatus.size()])) {
            // a device matches either by its device ID or by its connectivity peer ID
            if(deviceItem != null ){

                String peerID = null ;
                if(deviceItem.getConnectivity() != null && deviceItem.getConnectivity().get("peerID")!= null){
                    peerID = deviceItem.getConnectivity().get("peerID");
                }
                // mDeviceId is the receiver of equals, so a null device ID or missing peerID on
                // the entry just fails to match instead of throwing.
                if ( mDeviceId.equals(deviceItem.getDeviceID()) || mDeviceId.equals(peerID)) {
                    return deviceItem;
                }else{
                    Log.e(TAG, "ST::getWearableStatus::deviceId no match. mDeviceId = " + mDeviceId + " / deviceItem.getDeviceID() = "+deviceItem.getDeviceID());
                }
            }
        }

        return null;
    }

    @Override
    public boolean syncWearableStatus() {
        Log.i(TAG, "ST::syncWearableStatus()");
        return false;
    }

    /**
     * Changes the given object in place and returns it: it sets the device type from the model
     * number when one exists, logs the features, and then adds the defaults.
     */
    private DeviceInfo calibrateWearableStatus(DeviceInfo deviceItem){
        Log.i(TAG, "ST::calibrateWearableStatus()");
        {
            String modelNumber = deviceItem.getModelNumber();
            if (modelNumber != null)
                deviceItem.setDeviceType(modelNumber);
        }

        StringBuffer logData;
        HashMap<String,String> wearableDeviceFeatures = deviceItem.getDeviceFeature();

        // Logs every feature as a bracketed key followed by its value, with slashes between pairs.
        if(wearableDeviceFeatures != null){
            Set<Map.Entry<String,String>> debugSet = wearableDeviceFeatures.entrySet();
            Iterator<Map.Entry<String,String>> debugIt = debugSet.iterator();
            logData = new StringBuffer();
            while(debugIt.hasNext()){
                Map.Entry<String,String> e = debugIt.next();
                logData.append("[").append(e.getKey()).append("]=").append(e.getValue()).append(" / ");
            }
            String logRet = logData.toString();
            Log.d(TAG, "ST::calibrateWearableStatus::WearableDeviceFeature : " + logRet);
        }else{
            Log.d(TAG, "ST::calibrateWearableStatus::WearableDeviceFeature is null");
        }

        // fill in default values for features the wearable did not report
        Set<Map.Entry<String,String>> defaultSet = mFeaturesDefaultValWearable.entrySet();
        Iterator<Map.Entry<String,String>> defaultIt = defaultSet.iterator();
        while(defaultIt.hasNext()){
            Map.Entry<String,String> e = defaultIt.next();
            String key = null;
            String defaultVal = null;
            if(e != null ){
                key = e.getKey();
                defaultVal = e.getValue();
            }

            // Reported keys are never overwritten; a reported camera=true stays true while a
            // missing gps becomes false. If the parsed item has no feature map, no defaults are
            // added at all.
            if(wearableDeviceFeatures != null && !wearableDeviceFeatures.containsKey(key)){
                Log.d(TAG, "ST::calibrateWearableStatus:: key=["+key+"] does not exist. DefaultVal=["+defaultVal+"] added");
                deviceItem.getDeviceFeature().put(key,defaultVal);
            }
        }
        return deviceItem;
    }

    /**
     * Empties only the wearable cache; the model name, host data and timestamp stay, and the next
     * getWearableStatus re-reads the file.
     */
    @Override
    public void clear() {
        mWearableDeviceStatus.clear();
    }

    /**
     * True after a successful refresh until clear is called or a later refresh finds no file.
     */
    @Override
    public boolean hasWearableStatus() {
        return mWearableDeviceStatus.size() > 0;
    }

    @Override
    public HostDevice getHostDevice() {
        if (mHostDevice == null)
            mHostDevice = new HostDevice(HMApplication.getAppContext(), mDeviceId);
        return mHostDevice;
    }

    public String getModelName(){
        return mModelName;
    }

    /**
     * A new name changes the folder that the next refresh reads; the entry already cached stays
     * until a refresh or clear.
     */
    @Override
    public void setModelName(String str){
        mModelName = str;
    }

    @Override
    public String getTimeStamp(){
        return mTimeStamp;
    }

    @Override
    public void setTimeStamp(String timeStamp){
        mTimeStamp = timeStamp;
    }
}
