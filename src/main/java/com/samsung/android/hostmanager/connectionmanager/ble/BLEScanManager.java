/*
 * Holds the filters for the next scan, starts the scan in the chosen mode and stops it, keeping
 * mScanning as the record of whether a scan is running. setFilters must come before startLEScan
 * for its filters to apply.
 */
package com.samsung.android.hostmanager.connectionmanager.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import com.samsung.android.hostmanager.connectionmanager.eventhandler.GearScanCallback;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the LE scan that looks for one wearable (by its LE address, or by name when asked) and
 * reports to the given scan callback.
 */
public class BLEScanManager {

    private static final String TAG = "BLEScanManager";

    private final GearScanCallback mScanCallback;
    private final List<ScanFilter> mFilters = new ArrayList<>();
    private volatile boolean mScanning = false;

    public BLEScanManager(GearScanCallback scanCallback) {
        mScanCallback = scanCallback;
    }

    /** Filters the next scan on the address, and also on the name when useName is set. */
    public void setFilters(String address, String name, boolean useName) {
        mFilters.clear();
        // checkBluetoothAddress accepts only the colon-separated form with upper-case hex, so a
        // lower-case or malformed address adds no address filter.
        if (address != null && BluetoothAdapter.checkBluetoothAddress(address)) {
            mFilters.add(new ScanFilter.Builder().setDeviceAddress(address).build());
        }
        if (useName && name != null) {
            mFilters.add(new ScanFilter.Builder().setDeviceName(name).build());
        }
    }

    /** lowLatency selects the fast scan mode; otherwise the balanced one. */
    public void startLEScan(boolean lowLatency) {
        BluetoothLeScanner scanner = getScanner();
        if (scanner == null || mScanCallback == null) {
            DLog.w_service(TAG, "startLEScan - no scanner");
            return;
        }
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(lowLatency ? ScanSettings.SCAN_MODE_LOW_LATENCY : ScanSettings.SCAN_MODE_BALANCED)
                .build();
        try {
            // An empty filter list becomes null, which scans without filters. A filled list is
            // passed as a copy, and a scan with both filters reports devices matching either of
            // them.
            scanner.startScan(mFilters.isEmpty() ? null : new ArrayList<>(mFilters), settings, mScanCallback);
            // Set only when startScan did not throw, so a failed start does not mark a scan as
            // running.
            mScanning = true;
        } catch (SecurityException | IllegalStateException e) {
            DLog.w_service(TAG, "startLEScan " + e);
        }
    }

    public void stopLEScan() {
        BluetoothLeScanner scanner = getScanner();
        // stopScan is skipped when no scan was recorded. The flag is cleared either way, including
        // when Bluetooth is off and no scanner is available.
        if (scanner != null && mScanCallback != null && mScanning) {
            try {
                scanner.stopScan(mScanCallback);
            } catch (SecurityException | IllegalStateException e) {
                DLog.w_service(TAG, "stopLEScan " + e);
            }
        }
        mScanning = false;
    }

    public boolean isLEScanRunning() {
        return mScanning;
    }

    private static BluetoothLeScanner getScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
    }
}
