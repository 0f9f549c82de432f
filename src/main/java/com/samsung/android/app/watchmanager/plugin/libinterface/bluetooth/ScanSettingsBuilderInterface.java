package com.samsung.android.app.watchmanager.plugin.libinterface.bluetooth;

import android.bluetooth.le.ScanSettings;

/**
 * What the ScanSettingsBuilder factory hands out: implemented over the vendor calls (selibrary) and over
 * public or reflected platform calls (sdllibrary).
 */
public interface ScanSettingsBuilderInterface {
    void setCustomScanParams(ScanSettings.Builder builder, int scan_interval, int scan_window);

    ScanSettings.Builder setScanFilterRssiThreshold(ScanSettings.Builder builder, int rssi);
}
