/*
 * Shows identifiers of the connected wearable on a settings screen. On each start it resolves the
 * device's Bluetooth address, asks the host manager interface for that device's status, and fills
 * double-text rows with IMEI, EID, ICCID, Wi-Fi MAC, Bluetooth address and serial number. The
 * IMEI, EID, ICCID and Wi-Fi rows are hidden along with their dividers when their value is null or
 * empty; the Bluetooth and serial rows are only left unfilled. Tapping the EID or IMEI row opens a
 * second-level fragment. Views are found through the hosting activity, so the inflated layout must
 * be attached before onStart runs.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.esim.android.eSIMUtil;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

public class HMSettingDeviceInformation extends BaseFragment {
    private static String TAG = HMSettingDeviceInformation.class.getSimpleName();
    private SettingDoubleTextItem mICCIDLayout;

    private SettingDoubleTextItem mEIDLayout;
    private SettingDoubleTextItem mIMEILayout;
    /**
     * Cached from getActivity() on the first start and reused on later starts, including for host
     * manager initialisation.
     */
    private Activity mContext = null;
    private SettingDoubleTextItem mWiFiAddressLayout;
    private SettingDoubleTextItem mBluetoothAddressLayout;
    private SettingDoubleTextItem mSerialNumberLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_setting_device_information, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null == mContext) {
            mContext = getActivity();
        }
        // The fragment's own context is tried first, and the cached activity is the fallback when
        // the device ID comes back null.
        String mBTAddress = HostManagerUtils.getCurrentDeviceID(getContext());
        if (mBTAddress == null) {
            mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);
        }
        Log.d(TAG, "mBTAddress : " +mBTAddress);
        // The interface is initialised with the activity before the status query, and the returned
        // DeviceInfo may be null, which the Wi-Fi and serial blocks below check for.
        HostManagerInterface hmi = HostManagerInterface.getInstance();
        hmi.init(mContext);
        DeviceInfo deviceInfo = hmi.getWearableStatus(mBTAddress);

        // Rows are looked up again on every start, so the fields always point at the current
        // activity's views.
        mIMEILayout = (SettingDoubleTextItem) getActivity().findViewById(R.id.imei);
        mEIDLayout = (SettingDoubleTextItem) getActivity().findViewById(R.id.eid);
        mICCIDLayout = (SettingDoubleTextItem) getActivity().findViewById(R.id.iccid);
        mWiFiAddressLayout = (SettingDoubleTextItem) getActivity().findViewById(R.id.wifiAddress);
        mBluetoothAddressLayout = (SettingDoubleTextItem) getActivity().findViewById(R.id.bluetoothAddress);
        mSerialNumberLayout = (SettingDoubleTextItem) getActivity().findViewById(R.id.serialNumber);

        // Each eSIM value is looked up by the Bluetooth address; hiding the divider with the row
        // avoids a stray separator line between the remaining rows.
        String mStr = eSIMUtil.getSecondaryDeviceIMEI(mBTAddress);
        if (mStr != null && !mStr.isEmpty()) {
            mIMEILayout.setSubText(mStr);
        } else {
            mIMEILayout.setVisibility(View.GONE);
            getActivity().findViewById(R.id.imeiDivider).setVisibility(View.GONE);
        }

        mStr = eSIMUtil.getSecondaryDeviceEID(mBTAddress);
        if (mStr != null && !mStr.isEmpty()) {
            mEIDLayout.setSubText(mStr);
        } else {
            mEIDLayout.setVisibility(View.GONE);
            getActivity().findViewById(R.id.eidDivider).setVisibility(View.GONE);
        }

        mStr = eSIMUtil.getEnabledProfileICCID(mBTAddress);
        if (mStr != null && !mStr.isEmpty()) {
            mICCIDLayout.setSubText(mStr);
        } else {
            mICCIDLayout.setVisibility(View.GONE);
            getActivity().findViewById(R.id.iccidDivider).setVisibility(View.GONE);
        }

        // The label is set before any value, so the Wi-Fi row keeps a correct title even when no
        // device status is available.
        if (Utilities.isChinaModel()) {
            mWiFiAddressLayout.setText(getActivity().getString(R.string.device_information_wlan_option_label));
        } else {
            mWiFiAddressLayout.setText(getActivity().getString(R.string.device_information_wifi_mac_address_option_label));
        }

        // With no device status, the Wi-Fi row stays visible with only its label and no value.
        if (deviceInfo != null) {
            String wifiMacAddress = deviceInfo.getConnectivity().get("wifiAddress");

            if (wifiMacAddress != null && !wifiMacAddress.isEmpty()) {
                mWiFiAddressLayout.setSubText(wifiMacAddress);
                Log.d(TAG, "wifiMacAddress: " + wifiMacAddress);
            } else {
                Log.d(TAG, "wifiMacAddress is null");
                mWiFiAddressLayout.setVisibility(View.GONE);
                getActivity().findViewById(R.id.wifiAddressDivider).setVisibility(View.GONE);
            }
        }

        // The row shows the same device ID used for every lookup above, and it is never hidden,
        // even when that ID is null or empty.
        String bluetoothAddress = mBTAddress;
        if (bluetoothAddress != null && !bluetoothAddress.isEmpty()) {
            mBluetoothAddressLayout.setSubText(bluetoothAddress);
        }

        if (deviceInfo != null) {
            String serialNumber = deviceInfo.getSerialNumber();
            if (serialNumber != null && !serialNumber.isEmpty()) {
                mSerialNumberLayout.setSubText(serialNumber);
            }
        }

        // Listeners are attached even when the row was hidden, but a hidden row cannot be tapped.
        mEIDLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                Navigator.startSecondLvlFragment(
                        getActivity(), HMEIDInformationFragment.class);
            }
        });

        mIMEILayout.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                Navigator.startSecondLvlFragment(
                        getActivity(), HMIMEIInformationFragment.class);
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is only logged here; the superclass call below does the actual handling for every
        // item.
        switch (item.getItemId()) {
        case android.R.id.home:
            Log.d(TAG,"onOptionsItemSelected home");
            break;

        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void customizeActionBar() {
        // Existing buttons are cleared first so none from a previous screen remain, then the same
        // title is set on both the action bar and the activity.
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.settings_device_information);
        getActivity().setTitle(R.string.settings_device_information);
    }

}
