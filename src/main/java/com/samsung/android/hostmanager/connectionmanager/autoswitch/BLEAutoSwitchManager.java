/*
 * Builds BLE scan filters from the device registry and runs a low-power scan whose results go to
 * the callback supplied by the caller. Each startLEScan rebuilds the filters: it reads all
 * registered devices and, for each one flagged for auto-switch with reserved_a equal to "BLE",
 * adds one filter by address and one by name. Both filters also require the same manufacturer
 * data. A scan starts only when the adapter is enabled, offloaded filtering is supported, at least
 * one filter exists, and settings and callback are set. mIsRunning records whether this object
 * started the scan.
 */
package com.samsung.android.hostmanager.connectionmanager.autoswitch;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;

import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BLEAutoSwitchManager {

    private static final String TAG = "BLEAutoSwitchManager";
    private static final int SUPPORT_AUTO_SWITCH = 1;

    private final int COMPANY_ID = 117;         // 0x75, manufacturer company identifier
    /**
     * Each mask byte is -1 (0xFF), so all seven data bytes must match exactly under COMPANY_ID for
     * an advertisement to pass.
     */
    private static final byte[] MANUFACTURE_DATA = {1, 0, 2, 0, 1, 4, 0};
    private static final byte[] MANUFACTURE_MASK = {-1, -1, -1, -1, -1, -1, -1};

    private ScanCallback mScanCallback = null;
    private List<ScanFilter> mScanFilters = null;
    private ScanSettings mScanSettings = null;
    private BluetoothLeScanner mLeScanner = null;
    
    private Context mContext = null;
    /**
     * Only startLEScan and stopLEScan change this flag. AutoSwitchManager reads it to decide
     * whether to stop a scan before starting another.
     */
    private boolean mIsRunning = false;

    public BLEAutoSwitchManager(Context context, ScanCallback scan_callback) {
        mScanCallback = scan_callback;
        mScanFilters = new ArrayList<ScanFilter>();
        mContext = context;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void clearFilter() {
        DLog.d_service(TAG, "clearFilter");
        if (mScanFilters == null) {
            DLog.w_service(TAG, "clearFilter : mScanFilters is NULL");
        } else {
            mScanFilters.clear();
        }
    }
    
    /**
     * The registry is queried on every scan start, and the old filters are cleared before new ones
     * are added, so the list reflects the registry at that moment. For example, two qualifying
     * devices give four filters, and none gives an empty list, which blocks scanning.
     */
    private void checkAndAddFilters() {
        final RegistryDbManagerWithProvider registryDB = new RegistryDbManagerWithProvider();

        List<DeviceRegistryData> regDevices = registryDB.queryAllDeviceRegistryData(mContext);
        clearFilter();

        if (regDevices == null || regDevices.isEmpty()) {
        } else {
        	Iterator<DeviceRegistryData> device_list = regDevices.iterator();
        	while (device_list.hasNext()) {
        		DeviceRegistryData regdata = device_list.next();
                
        		DLog.v_service(TAG, "checkAndAddFilters : " + regdata.deviceFixedName);
        		
        		// Both fields are checked for null first, because the equals call below is made on
        		// reserved_a and the address feeds the filter.
        		if ((regdata.deviceBtID != null) && (regdata.reserved_a != null)) {
        		
                    if ((regdata.deviceFeatureAutoSwitch == SUPPORT_AUTO_SWITCH) && (regdata.reserved_a.equals("BLE"))){
                		addFilters(regdata.deviceBtID, regdata.deviceFixedName);
	                }
        		}
        	}
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void addFilters(String nearly_btaddr, String device_name) {
        DLog.d_service(TAG, "addFilters : " + device_name);
        if (mScanFilters == null) {
            DLog.w_service(TAG, "addFilters : mScanFilters is NULL");
        } else {
            ScanFilter.Builder btaddr_filter = new ScanFilter.Builder();
            btaddr_filter.setDeviceAddress(nearly_btaddr);
            btaddr_filter.setManufacturerData(COMPANY_ID, MANUFACTURE_DATA, MANUFACTURE_MASK);
            
            ScanFilter.Builder fixedname_filter = new ScanFilter.Builder();
            fixedname_filter.setDeviceName(device_name);
            fixedname_filter.setManufacturerData(COMPANY_ID, MANUFACTURE_DATA, MANUFACTURE_MASK);
            
            mScanFilters.add(btaddr_filter.build());
            mScanFilters.add(fixedname_filter.build());
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setScanSettings() {
    	DLog.d_service(TAG, "setScanSettings");
        ScanSettings.Builder settingbuilder = new ScanSettings.Builder();
        // Low-power mode is used because the scan runs continuously while the manager is
        // listening.
        settingbuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
        mScanSettings = settingbuilder.build();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public synchronized void startLEScan() {
    	DLog.d_service(TAG, "startLEScan was called");
        
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // This returns silently when Bluetooth is off, leaving mIsRunning unchanged.
        if (!btAdapter.isEnabled()){
        	return;
        }
        
    	// Without hardware filter offload no scan is started, so on such devices only the RFCOMM
    	// accept path can trigger a switch.
    	if (!btAdapter.isOffloadedFilteringSupported()) {
    		DLog.w_service(TAG, "startLEScan : This device does not support offloading" + 
    			"filtering.");
            return;
    	} 
    	
    	mLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
    	
        if (mScanFilters == null) {
            DLog.w_service(TAG, "startLEScan : mScanFilters is NULL");
        } else {
            checkAndAddFilters();

            if (mScanFilters.isEmpty()) {
                DLog.w_service(TAG, "startLEScan : mScanFilters.isEmpty()");
            } else if (mScanSettings == null) {
                DLog.w_service(TAG, "startLEScan : mScanSettings is NULL");
            } else if (mScanCallback == null) {
                DLog.w_service(TAG, "startLEScan : mScanCallback is NULL");
            } else if (mLeScanner != null) {
            	// The flag is set before startScan, so it reads true even if the platform later
            	// reports the scan as failed through onScanFailed.
            	setLEScanRunning(true);
            	mLeScanner.startScan(mScanFilters, mScanSettings, mScanCallback);
            	DLog.d_service(TAG, "Run startLEScan");
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public synchronized void stopLEScan() {
    	DLog.d_service(TAG, "stopLEScan was called");
        // This does nothing unless startLEScan got a scanner. The same callback passed to
        // startScan is used to identify which scan to stop.
        if (mLeScanner != null) {
        	setLEScanRunning(false);
            mLeScanner.stopScan(mScanCallback);
            DLog.d_service(TAG, "Run stopLEScan");
        }
    }

    public boolean isLEScanRunning (){
    	return mIsRunning;
    }

    private void setLEScanRunning (boolean isRunning){
        mIsRunning = isRunning;
    }
}
