/*
 * Forwards two ScanSettings.Builder extensions by name through ReflectUtil to the builder passed
 * in.
 */
package com.samsung.android.app.watchmanager.plugin.selibrary.bluetooth;

import com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil;

import android.bluetooth.le.ScanSettings;

import com.samsung.android.app.watchmanager.plugin.libinterface.bluetooth.ScanSettingsBuilderInterface;

public class ScanSettingsBuilderManager implements ScanSettingsBuilderInterface {

    @Override
    public void setCustomScanParams (ScanSettings.Builder builder, int scan_interval, int scan_window) {
        // Any return value is dropped, so the caller keeps using its own builder reference.
        ReflectUtil.callMethod(builder, "semSetCustomScanParams", scan_interval, scan_window);
    }

    @Override
    public ScanSettings.Builder setScanFilterRssiThreshold (ScanSettings.Builder builder, int rssi) {
        // Whatever the reflective call yields is cast to Builder and handed back to the caller.
        return (ScanSettings.Builder) ReflectUtil.callMethod(builder, "semSetScanFilterRssiThreshold", rssi);
    }
}
