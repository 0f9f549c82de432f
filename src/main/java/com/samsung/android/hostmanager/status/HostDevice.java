/*
 * Builds a snapshot of the phone (host) for a paired wearable. requestGetHostStatus fills a
 * DeviceInfo with Bluetooth identity, build data, network codes, screen size, required-package
 * info and a string map of feature flags, saves it to HostStatus.xml and wraps it in a HostStatus.
 * The constructor looks up the status manager for the device ID once. getHostAppInfo uses that
 * manager's wearable status to report which packages the wearable's apps need on the host.
 * parseAppFeatureXMLFile separately fills a caller-supplied map from a features XML stream, using
 * the same nested-map layout.
 */
package com.samsung.android.hostmanager.status;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;

import com.samsung.android.hostmanager.aidl.AppInfo;
import com.samsung.android.hostmanager.aidl.CallForwardSetup;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.callforward.CallForwardParser;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class HostDevice {
    private static final String TAG = HostDevice.class.getSimpleName();
    private final Context mContext;
    private final String mDeviceId;
    /**
     * Stays null when the factory throws DeviceNotSupportedException; getHostAppInfo checks for
     * this and then returns an empty list.
     */
    private IStatusManager mStatusManager = null;
    /**
     * If this package is installed, the host is treated as a retail display unit, which forces
     * telephony and messaging to true.
     */
    private static final String RETAIL_MODE_APP = "kr.co.rightbrain.RetailModeB2Provider";
    private static final boolean FEATURE_HOSTSTATUS_APPINFO = false;

    /**
     * Resolves the status manager eagerly. An unsupported device leaves mStatusManager null
     * instead of failing construction.
     */
    public HostDevice(Context context, String id) {
        this.mContext = context;
        this.mDeviceId = id;

        try {
            this.mStatusManager = WearableDeviceFactory.getInstance().getDeviceManager(mDeviceId).getStatusManager();
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call recomputes every value from current system state and overwrites HostStatus.xml, so
     * nothing carries over between calls. The returned HostStatus wraps the same DeviceInfo that
     * was saved.
     */
    public HostStatus requestGetHostStatus() {
        Log.i(TAG, "ST::requestGetHostStatus()");

        DeviceInfo deviceinfo = new DeviceInfo();
        HostStatus hoststatus = new HostStatus();
        BluetoothAdapter btAdapt = BluetoothAdapter.getDefaultAdapter();

        // The device ID reported here is the local Bluetooth adapter address, not mDeviceId.
        String deviceID = btAdapt.getAddress();
        deviceinfo.setDeviceID(deviceID);

        String deviceName = btAdapt.getName();
        // A null adapter name is replaced by the literal none, so the name field is never left
        // null.
        if (deviceName == null) {
            deviceinfo.setDeviceName("none");
        } else {
            deviceinfo.setDeviceName(deviceName);
        }

        deviceinfo.setDevicePlatform("android");
        deviceinfo.setDevicePlatformVersion(Build.VERSION.RELEASE);
        deviceinfo.setModelNumber(Build.MODEL);
        deviceinfo.setSwVersion(Build.DISPLAY);
        deviceinfo.setSalesCode(CommonUtils.getSalesCode());
        deviceinfo.setCountryCode(StatusUtils.getCountryCode());
        // host type
        deviceinfo.setDeviceType("Host");

        // getHostAppInfo returns an empty list rather than null when there is no wearable status,
        // so an empty list is set in that case.
        ArrayList<AppInfo> appinfo = this.getHostAppInfo(this.mContext);
        if (appinfo != null) {
            deviceinfo.setAppInfoList(appinfo);
        }

        // get mcc mnc
        String mcc = CommonUtils.getMCC(mContext);
        Log.d(TAG, "ST::requestGetHostStatus::MCC=" + mcc);
        deviceinfo.setMCC(mcc);
        String mnc = CommonUtils.getMNC(mContext);
        Log.d(TAG, "ST::requestGetHostStatus::MNC=" + mnc);
        deviceinfo.setMNC(mnc);

        // get sdk_ver
        deviceinfo.setSDKVersion(String.valueOf(Build.VERSION.SDK_INT));

        // get resolution
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Point point = new Point();
            String resolution = null;
            // getRealSize gives the full display size in the current orientation.
            wm.getDefaultDisplay().getRealSize(point);
            int rot = wm.getDefaultDisplay().getRotation();
            // Resolution is always written as the portrait-oriented size. For example, a real size
            // of 2220x1080 while rotated 90 degrees goes to the else branch and becomes 1080x2220.
            if ((rot == Surface.ROTATION_0) || (rot == Surface.ROTATION_180)) { // Portrait or Portrait_upsidedown
                resolution = String.format("%dx%d", point.x, point.y);
            } else { // Landscape or Landscape_reverse
                resolution = String.format("%dx%d", point.y, point.x);
            }
            deviceinfo.setResolution(resolution);
            com.samsung.android.hostmanager.log.Log.e(TAG, "device resolution : " + resolution);
        } else {
            // error case
            com.samsung.android.hostmanager.log.Log.e(TAG, "fail to get WindowManager, Can't get Window Resolution");
        }

        // All feature values are strings; booleans become "true" or "false" by concatenation with
        // an empty string.
        HashMap<String, String> devicefeature = new HashMap<String, String>();
        // For LDU device, use 'true'
        if (CommonUtils.isInstalledApplication(mContext, RETAIL_MODE_APP)
                || CommonUtils.isInstalledApplication(mContext, CommonUtils.getRetailPackageName())
                || Build.MODEL.equals("SM-G900X")) {
            // On retail units, or the listed model, telephony and messaging are reported without
            // calling the StatusUtils checks.
            Log.i(TAG, "ST::requestGetHostStatus:: LDU Device found");
            devicefeature.put("telephony","true");
            devicefeature.put("messaging", "true");
        } else {
            devicefeature.put("telephony", StatusUtils.supportTelephony(mContext) + "");
            devicefeature.put("messaging", StatusUtils.supportMessaging(mContext) + "");
        }
        devicefeature.put("tablet", CommonUtils.isTablet(mContext) + "");
        devicefeature.put("vendor", getVendor());
        devicefeature.put("smartrelay", StatusUtils.supportSmartRelay(mContext) + "");
        devicefeature.put("safetyassistance", StatusUtils.supportSafetyAssistance(mContext) + "");

        if (CommonUtils.isSamsungDevice() &&
                CommonUtils.isAdminUser(mContext) &&
                !CommonUtils.isSmartLockSupport(mContext) &&
                !CommonUtils.isMassModel()) {
            // Autolock is offered only on a Samsung device, for the admin user, without Smart Lock
            // support and not a mass model; failing any one of these conditions gives false.
            devicefeature.put("autolock", "true");
            Log.d(TAG, "DEVICE_FEATURE_HOST_AUTOLOCK :: TRUE");
        } else {
            devicefeature.put("autolock", "false");
            Log.d(TAG, "DEVICE_FEATURE_HOST_AUTOLOCK :: FALSE");
        }
        // Both branches above set telephony, so the value read back here is not null. phonenumber
        // is added only when telephony is true and a number was found; otherwise the key is
        // absent.
        if(devicefeature.get("telephony").equalsIgnoreCase("true")) {
            String phoneNumber = StatusUtils.getPhoneNumber(mContext);
            if(phoneNumber != null) {
                devicefeature.put("phonenumber", phoneNumber);
                CommonUtils.printPhoneNumber(TAG, "ST::requestGetHostStatus:: success to get phonenumber of host", phoneNumber);
            } else {
                Log.e(TAG, "ST::requestGetHostStatus:: phoneNumber is null");
            }
        }

        devicefeature.put("support.ime.wordstransfer", String.valueOf(StatusUtils.supportSwiftKey(mContext)));

        // Check if the host supports call forwarding.
        CallForwardParser cp = CallForwardParser.getInstance();
        // The parser picks the call-forward setup for the current network from this stream, using
        // the MCC and MNC read earlier.
        InputStream in = CallForwardParser.getInstance().getInputStreamCF();
        CallForwardSetup callForwardSetup
            = cp.parseCallForwardSetupInfo(in, mcc, mnc);

        // When a setup is found, only Samsung devices pass on the multi-SIM, primary and
        // primary-number values; other hosts get false, false and none.
        if (callForwardSetup != null) {
            boolean supportCallForward = callForwardSetup.getCfSupport();
            boolean supportMultiSIM = callForwardSetup.getMultiSim();
            boolean supportPrimary = callForwardSetup.getSupportPrimary();
            String primaryNumber = callForwardSetup.getPrimaryNum();
            String carrier = callForwardSetup.getCarrier();
            // On a Samsung device whose parsed carrier is ATT in any case, the carrier sent is the
            // sales code instead.
            if (CommonUtils.isSamsungDevice() && "ATT".equalsIgnoreCase(carrier)) {
                carrier = CommonUtils.getSalesCode();
                Log.d(TAG, "It needs to change carrier for numbersync. - carrier : " + carrier);
            }
            Log.d(TAG, "ST::requestGetHostStatus::supportCallForward : " + supportCallForward);
            Log.d(TAG, "ST::requestGetHostStatus::supportMultiSIM : " + supportMultiSIM);
            Log.d(TAG, "ST::requestGetHostStatus::supportPrimary : " + supportPrimary);
            Log.d(TAG, "ST::requestGetHostStatus::carrier : " + carrier);
            Log.d(TAG, "ST::requestGetHostStatus::primaryNumber : " + primaryNumber);
            devicefeature.put("support.callforward", String.valueOf(supportCallForward));
            devicefeature.put("support.callforward.multisim", CommonUtils.isSamsungDevice() ? String.valueOf(supportMultiSIM) : "false");
            devicefeature.put("support.callforward.primary", CommonUtils.isSamsungDevice() ? String.valueOf(supportPrimary) : "false");
            devicefeature.put("support.callforward.carrier", carrier);
            devicefeature.put("support.callforward.primarynum", CommonUtils.isSamsungDevice() ? primaryNumber : "none");
        } else {
            // With no parsed setup, call forwarding is still reported as supported, with carrier
            // open and no multi-SIM or primary support.
            Log.d(TAG, "ST::requestGetHostStatus::callForwardSetup is null. default set");
            devicefeature.put("support.callforward", "true");
            devicefeature.put("support.callforward.multisim", "false");
            devicefeature.put("support.callforward.primary", "false");
            devicefeature.put("support.callforward.carrier", "open");
            devicefeature.put("support.callforward.primarynum", "none");
        }

        // These flags are fixed and do not depend on the host.
        devicefeature.put("support.doublepressing.lastapp", "true");

        // For all devices, use 'true'
        devicefeature.put("support.watchface.specialedition", "true");
        devicefeature.put("support.texttemplate.default.vp1", "true");
        devicefeature.put("support.health.socialnetworksharing", "true");
        devicefeature.put("support.app.nodisplay", "true");

        // Add email synchronisation here
        if (mDeviceId == null) {
            // With no device ID, email sync defaults to true; otherwise StatusUtils decides for
            // that device.
            Log.e(TAG, "ST::getHostAppInfo:: deviceID is null");
            devicefeature.put("support.email.sync", "true");
        } else {
            boolean isDevice = StatusUtils.supportEMailSync(mDeviceId);
            devicefeature.put("support.email.sync", isDevice ? "true" : "false");
        }

        // Release version information for Gear apps
        devicefeature.put("release.version", StatusUtils.checkGearReleaseVersion(mContext, mDeviceId));

        // Add E_SIM Activation Feature
        devicefeature.put("support.esim.activation", "true");

        // Add support.samsungpay
        devicefeature.put("support.samsungpay", "true");

        // Add support.push
        devicefeature.put("support.push", "true");

        // The map is attached only after every key is set, so the saved XML holds the full feature
        // set.
        deviceinfo.setDeviceFeature(devicefeature);
        StatusParser.SaveDeviceStatusToXML(mContext, deviceinfo, "HostStatus.xml");

        hoststatus.setHostStatus(deviceinfo);

        return hoststatus;
    }


    /**
     * Adds one AppInfo for each feature key that starts with requiredPackage or RequiredPackage,
     * across every app in the wearable's status. Each entry holds the required package name, its
     * host versionCode when it is installed, an Installed flag and the wearable package that
     * requires it. The list is empty if there is no status manager, no stored wearable status, no
     * device ID or no such key.
     */
    private ArrayList<AppInfo> getHostAppInfo(Context context) {
        Log.i(TAG, "ST::getHostAppInfo()");

        long ST = System.currentTimeMillis();
        long ET;

        // create variable
        ArrayList<AppInfo> mHostAppInfo = new ArrayList<AppInfo>();
        PackageManager pm = context.getPackageManager();
        AppInfo packageexistInfo;
        String localRequiredPackage = null;

        // check that the wearable status exists
        if (mStatusManager != null && mStatusManager.hasWearableStatus()) {
            if (mDeviceId == null) {
                Log.e(TAG, "ST::getHostAppInfo:: deviceID is null");
            } else {
                // get current status of wearable
                DeviceInfo wearablestatus = mStatusManager.getWearableStatus();

                // check required application
                Log.i(TAG, "ST::getHostAppInfo:: Checking RequiredPackage");

                if (wearablestatus == null) {
                    Log.e(TAG, "ST::getHostAppInfo:: wearablestatus is null");
                } else {
                    // The size is read once, so the loop assumes the wearable's app list does not
                    // change while it runs.
                    int wearablestatusGetAppInfoListSize = wearablestatus.getAppInfoList().size();

                    for(int i = 0; i < wearablestatusGetAppInfoListSize; i ++) {

                        java.util.Set<String> mFeatureKey = wearablestatus.getAppInfoList().get(i).getFeatures().keySet(); // feature
                        Iterator<String> it = mFeatureKey.iterator();

                        while(it.hasNext()) {
                            String mAppInfo = it.next();
                            // A new buffer per key collects one log line for each matching
                            // package.
                            StringBuffer logData = new StringBuffer();
                            logData.append("ST::getHostAppInfo::");

                            // startsWith also matches numbered keys such as requiredPackage2, so
                            // one wearable app can add several entries.
                            if (mAppInfo.startsWith("requiredPackage") || mAppInfo.startsWith("RequiredPackage")) {
                                // Each feature key maps to its own inner map. The package name is
                                // the value stored under that same key, which matches the layout
                                // parseAppFeatureXMLFile produces, where a node's text sits under
                                // its node name.
                                HashMap<String, String> item = wearablestatus.getAppInfoList().get(i).getFeatures().get(mAppInfo);
                                localRequiredPackage = item.get(mAppInfo);

                                packageexistInfo = new AppInfo();
                                packageexistInfo.setPackageName(localRequiredPackage);

                                logData.append(" [RequiredPackage]=[" + localRequiredPackage + "]");

                                PackageInfo PkgInfo;

                                // check version about required application
                                try {
                                    // For a missing package, NameNotFoundException is caught and
                                    // the version stays unset; the Installed flag below still
                                    // records the absence.
                                    PkgInfo = pm.getPackageInfo(localRequiredPackage, PackageManager.GET_PERMISSIONS);
                                    packageexistInfo.setVersion("" + PkgInfo.versionCode);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }

                                // check existance of application
                                boolean installed = CommonUtils.isInstalledApplication(context, localRequiredPackage);

                                // The inner map repeats its outer key, keeping the same nested
                                // layout as the parsed features.
                                HashMap<String, String> existensions = new HashMap<String, String>();
                                existensions.put("Installed", installed+"");

                                packageexistInfo.getFeatures().put("Installed", existensions);

                                logData.append(" [installed]=" + installed);

                                // set requiring package
                                HashMap<String, String> requiringPkg = new HashMap<String, String>();
                                // The requiring package is the wearable app whose feature listed
                                // this requirement.
                                requiringPkg.put("RequiringPackage", wearablestatus.getAppInfoList().get(i).getPackageName());
                                packageexistInfo.getFeatures().put("RequiringPackage", requiringPkg);

                                logData.append(" [RequiringPackage]=[" + wearablestatus.getAppInfoList().get(i).getPackageName() + "]");

                                String logRet = logData.toString();
                                Log.d(TAG, logRet);

                                // add application info to list.
                                mHostAppInfo.add(packageexistInfo);
                            }
                        } // end of while
                    } // end of for
                }
            }
        }

        ET = System.currentTimeMillis();
        // Start and end are in milliseconds and are logged as seconds; for example, 1500 ms
        // appears as 1.5.
        Log.d(TAG, "ST::getHostAppInfo:: done, Elapsed time ::" + ((ET-ST)/1000.0));
        return mHostAppInfo;
    }


    /**
     * Parses the stream and, for each child of the first features element, stores in DeviceFeature
     * under the child's node name a map of that name to the child's text, plus each attribute name
     * to its value. For example, a child gps with attribute mode="x" and text yes gives gps ->
     * {gps=yes, mode=x}. A later child with the same name replaces the earlier entry. The stream
     * is closed here on every path, so callers must not reuse it.
     */
    public void parseAppFeatureXMLFile(Context context, InputStream aFile
            , HashMap<String,HashMap<String,String>> DeviceFeature)
    {
        Log.i(TAG, "ST::parseAppFeatureXMLFile()");

        try {
            //Use a Factory that gives a DOM Document
            DocumentBuilderFactory dbf= DocumentBuilderFactory.newInstance();
            // do not resolve external entities
            try {
                // External entities are switched off where the parser supports it; if a feature is
                // not supported, the exception is ignored and parsing continues with the defaults.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // parser does not support these features
            }
            dbf.setExpandEntityReferences(false);

            //Use a Builder to parse the XML file and return a Document object
            DocumentBuilder db = dbf.newDocumentBuilder();
            // With a null system ID, relative references in the document have no base to resolve
            // against.
            Document doc = db.parse(aFile, null);

            String hfKey;
            String hfValue;
            if (doc!=null)
            {
                //FEATURE
                for(int i=0;i<doc.getElementsByTagName("features").item(0).getChildNodes().getLength();i++)
                {
                    // If no features element exists, item(0) is null and the resulting
                    // NullPointerException is caught by the RuntimeException handler below.
                    hfKey = doc.getElementsByTagName("features").item(0).getChildNodes().item(i).getNodeName();
                    hfValue = doc.getElementsByTagName("features").item(0).getChildNodes().item(i).getTextContent();
                    HashMap<String,String> hashMapfeature = new HashMap<String, String>();
                    hashMapfeature.put(hfKey,hfValue);
                    // feature attributes
                    Node FeatureNode = doc.getElementsByTagName("features").item(0).getChildNodes().item(i);
                    if(FeatureNode.hasAttributes()) {
                        NamedNodeMap FeatureAttr = FeatureNode.getAttributes();
                        int FeatureAttrCount = FeatureAttr.getLength();
                        for(int j = 0; j < FeatureAttrCount; j++) {
                            Attr FeatureAttribute = (Attr)FeatureAttr.item(j);
                            if(FeatureAttribute != null) {
                                hashMapfeature.put(FeatureAttribute.getName(), FeatureAttribute.getValue());
                            }
                        }
                    }
                    // Whitespace text nodes between elements are filtered out only here, after
                    // their map is built, so they never reach DeviceFeature.
                    if(!"#text".equals(hfKey)) {
                        DeviceFeature.put(hfKey, hashMapfeature);
                    }
                }
            }


        } catch(RuntimeException ex) {
            // Entries added before a failure remain in DeviceFeature; parse and IO errors go to
            // the general handler below instead.
            Log.e(TAG, "ST::parseAppFeatureXMLFile::RuntimeException");
            ex.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "ST::parseAppFeatureXMLFile::failed to remove uninstalled app's notification.");
        } finally {
            // Closing in finally releases the stream whether parsing succeeded or failed.
            if (aFile != null) {
                try {
                    aFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns samsungGED when the manufacturer is samsung and the brand is google, in any case.
     * Otherwise, a Samsung mass-model device gives samsungMass, or samsung when
     * StatusUtils.isNeedtoHandleATTMass holds for mDeviceId. Any other host returns
     * Build.MANUFACTURER unchanged.
     */
    private String getVendor() {
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        Log.d(TAG, "ST::getVendor() manufacturer=" + manufacturer + " brand=" + brand);

        if (manufacturer.equalsIgnoreCase("samsung") && brand.equalsIgnoreCase("google")) {
            manufacturer = "samsungGED";
        } else if (CommonUtils.isSamsungDevice() && CommonUtils.isMassModelforPlugin()) {
            if (StatusUtils.isNeedtoHandleATTMass(mDeviceId)) {
                manufacturer = "samsung";
            } else {
                manufacturer = "samsungMass";
            }
        }
        return manufacturer;
    }
}
