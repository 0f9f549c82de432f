package com.samsung.android.app.watchmanager.plugin.libinterface.bluetooth;

import android.os.ParcelUuid;

/**
 * What the BluetoothUuid factory hands out: implemented over the vendor calls (selibrary) and over
 * public or reflected platform calls (sdllibrary).
 */
public interface BluetoothUuidInterface {
    ParcelUuid getHandFree();

    boolean isUuidPresent(ParcelUuid[] uuidArray, ParcelUuid uuid);
}
