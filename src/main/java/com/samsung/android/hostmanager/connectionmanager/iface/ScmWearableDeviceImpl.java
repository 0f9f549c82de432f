/*
 * Keeps every property in a Bundle and reads it on each call, returning fixed defaults when the
 * bundle is null. Link feature and bond state are stored as enum constant names and parsed back
 * into numbers. Equality and hashing depend only on the address.
 */
package com.samsung.android.hostmanager.connectionmanager.iface;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

final class ScmWearableDeviceImpl extends ScmWearableDevice {

    private Bundle mBundle = null;

    ScmWearableDeviceImpl(Bundle bundle) {
        mBundle = bundle;
    }

    public Bundle getDeviceBundle() {
        return mBundle;
    }

    @Override
    public String getBTName() {
        // The empty string appears only for a null bundle; a bundle lacking the key gives null.
        return (mBundle == null)?"":mBundle.getString("BUNDLE_STRING_NAME");
    }

    @Override
    public String getBTAddress() {
        return (mBundle == null)?"":mBundle.getString("BUNDLE_STRING_ADDRESS");
    }

    @Override
    public int getBTLinkFeature() {
        int ret = 0;
        if(mBundle == null)
        {
            ret = ScmController.LinkFeature.LINK_EDR.value();
        }
        else
        {
            // The bundle holds the enum constant's name, so "LINK_LE" parses to 2. A missing key
            // makes valueOf throw, and that case, like any unknown name, yields LINK_EDR (1), not
            // LINK_UNKNOWN.
            String name = mBundle.getString("BUNDLE_STRING_LINKFEATURE");
            try
            {
                ScmController.LinkFeature feature = ScmController.LinkFeature.valueOf(name);
                ret = feature.value();
            }
            catch (final Exception e)
            {
                ret = ScmController.LinkFeature.LINK_EDR.value();
            }
        }
        return ret;
    }

    @Override
    public boolean equals(final Object object)
    {
        boolean bState = false;
        if(this == object)
        {
            bState = true;
        }
        else if((object != null) && (object instanceof ScmWearableDeviceImpl))
        {
            // Two distinct devices with null addresses never compare equal; equals and hashCode
            // both derive from the address, so equal devices hash alike.
            if(getBTAddress() != null)
            {
                bState = getBTAddress().equals(((ScmWearableDeviceImpl)object).getBTAddress());
            }
        }
        return bState;
    }

    @Override
    public int hashCode()
    {
        String address = getBTAddress();
        return (address == null) ? 0 : address.hashCode();
    }

    @Override
    public BluetoothDevice getBTDevice() {
        return (mBundle == null)?null:(BluetoothDevice)mBundle.getParcelable("BUNDLE_PARCELABLE_BLUETOOTHDEVICE");
    }

    @Override
    public int getBTBondState() {
    	int ret = 0;
        if(mBundle == null)
        {
        	ret = ScmController.BondState.NONE.value();
        }
        else
        {
            // Parsed like the link feature: "BONDED" gives 2, while a missing or unknown name
            // gives NONE (0).
            String state = mBundle.getString("BUNDLE_STRING_BONDSTATE");
            try
            {
                ScmController.BondState bstate = ScmController.BondState.valueOf(state);
                ret = bstate.value();
            }
            catch (final Exception e)
            {
            	ret = ScmController.BondState.NONE.value();
            }
        }
        return ret;
    }

    @Override
    public int getBTRSSI() {
        // A missing key also reads as 0, so it cannot be told apart from a null bundle.
        return (mBundle == null)?0:mBundle.getInt("BUNDLE_INT_RSSI");
    }

    @Override
    public int getBTCOD() {
        return (mBundle == null)?0:mBundle.getInt("BUNDLE_INT_COD");
    }
}
