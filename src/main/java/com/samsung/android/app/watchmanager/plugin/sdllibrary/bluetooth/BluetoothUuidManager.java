/*
 * Supplies a fixed ParcelUuid constant and a membership test for ParcelUuid arrays.
 */
package com.samsung.android.app.watchmanager.plugin.sdllibrary.bluetooth;

import android.os.ParcelUuid;

import com.samsung.android.app.watchmanager.plugin.libinterface.bluetooth.BluetoothUuidInterface;

public class BluetoothUuidManager implements BluetoothUuidInterface {
    public static final ParcelUuid Handsfree    = ParcelUuid
            .fromString("0000111E-0000-1000-8000-00805F9B34FB");

	@Override
	public ParcelUuid getHandFree() {
		return Handsfree;
	}

    @Override
    public boolean isUuidPresent(ParcelUuid[] uuidArray, ParcelUuid uuid) {
        // A null or empty array matches only a null uuid. For example, an empty array with a
        // non-null uuid skips the loop and returns false.
        if ((uuidArray == null || uuidArray.length == 0) && uuid == null)
            return true;

        if (uuidArray == null)
            return false;

        for (ParcelUuid element: uuidArray) {
            // Compares with element.equals(uuid), so for the array [A, B] and uuid B the loop
            // returns true on the second element.
            if (element.equals(uuid)) return true;
        }

        return false;
    }

}
