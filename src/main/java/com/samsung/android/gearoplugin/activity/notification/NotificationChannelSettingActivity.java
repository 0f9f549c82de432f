/*
 * Shows a master switch and six channel switches, and stores each as the string "true" or "false"
 * through the HostManagerInterface preferences in the file "notification_settings_channel", keyed
 * by the current device ID. onCreateView resolves the context and the device ID, then inflates the
 * layout. onViewCreated binds the items, attaches the listeners and then applies the stored state,
 * in that order. The master switch only enables or disables the six items; it never changes their
 * checked state. Because listeners are attached first, a master setChecked that changes state
 * during setInitialState runs the master listener, which rewrites key_master and updates the
 * label.
 */
package com.samsung.android.gearoplugin.activity.notification;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.items.SettingSingleTextWithSwitchItem;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

public class NotificationChannelSettingActivity extends BaseFragment {
    public static final String TAG = NotificationChannelSettingActivity.class.getSimpleName();
    /**
     * Assigned again in onCreateView; before the fragment is attached getActivity() has no
     * activity to return, so the value from onCreateView is the one the other methods see.
     */
    private Context mContext = getActivity();
    /**
     * Set once per view creation; every preference read and write in this class uses it as the
     * device key.
     */
    private String mDeviceId;
    private HostManagerInterface mHostManagerInterface = HostManagerInterface.getInstance();
    /**
     * The Switch inside mMasterSwitchItem. Its checked-change listener updates the label, gates
     * the six items and persists key_master.
     */
    private Switch mMasterSwitch;
    private SettingSingleTextWithSwitchItem mMasterSwitchItem;
    /**
     * Tapping this container, rather than only the switch, toggles the master.
     */
    private RelativeLayout mMasterSwitchLayout;
    private SettingSingleTextWithSwitchItem mGeneralNotificationItem;
    private SettingSingleTextWithSwitchItem mSoftwareUpdateItem;
    private SettingSingleTextWithSwitchItem mContentTranferredItem;
    private SettingSingleTextWithSwitchItem mDeviceConnectedItem;
    private SettingSingleTextWithSwitchItem mBackupAndRestoreItem;
    private SettingSingleTextWithSwitchItem mNotificationDelaysItem;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        mContext = getActivity();
        // The device ID is read before inflation, so it is ready when onViewCreated reads
        // preferences.
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        return inflater.inflate(R.layout.activity_notification_channel_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All items must be bound before setListener and setInitialState, because both use these
        // fields without null checks.
        mMasterSwitchItem = (SettingSingleTextWithSwitchItem) view.findViewById(R.id.master_switch);
        mMasterSwitchLayout = (RelativeLayout) view.findViewById(R.id.switch_container);
        mMasterSwitch = mMasterSwitchItem.getSwitch();
        mGeneralNotificationItem = (SettingSingleTextWithSwitchItem) view.findViewById(R.id.general_notification);
        mSoftwareUpdateItem = (SettingSingleTextWithSwitchItem) view.findViewById(R.id.software_update);
        mContentTranferredItem = (SettingSingleTextWithSwitchItem) view.findViewById(R.id.content_transferred);
        mDeviceConnectedItem = (SettingSingleTextWithSwitchItem) view.findViewById(R.id.device_connected);
        mBackupAndRestoreItem = (SettingSingleTextWithSwitchItem) view.findViewById(R.id.backup_and_restore);
        mNotificationDelaysItem = (SettingSingleTextWithSwitchItem) view.findViewById(R.id.notification_delays);
        // Listeners go on before the initial state is applied, so the master checked-change
        // listener also reacts to the state loaded from preferences.
        setListener();
        setInitialState();
    }

    private void setListener() {
        mMasterSwitchLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The new state is the inverse of the current one, so a checked master (true)
                // becomes false.
                boolean mSwitchState = !mMasterSwitch.isChecked();
                // The state changes here, so the checked-change listener also fires. It repeats
                // setAllSwitch and the key_master write with the same value and updates the on/off
                // label.
                mMasterSwitch.setChecked(mSwitchState);
                setAllSwitch(mSwitchState);
                mHostManagerInterface.setPreferenceWithFilename(mDeviceId, "notification_settings_channel", "key_master", String.valueOf(mSwitchState));
            }
        });
        // Each child item click inverts its own switch and stores the result under its own key.
        // The remaining five handlers differ only in the item and the key.
        mGeneralNotificationItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean mSwitchState = !mGeneralNotificationItem.getSwitch().isChecked();
                // The state is set on the item rather than on its inner switch, and the value is
                // persisted right after.
                mGeneralNotificationItem.setChecked(mSwitchState);
                mHostManagerInterface.setPreferenceWithFilename(mDeviceId, "notification_settings_channel", "key_general_notifications", String.valueOf(mSwitchState));
            }
        });
        mSoftwareUpdateItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean mSwitchState = !mSoftwareUpdateItem.getSwitch().isChecked();
                mSoftwareUpdateItem.setChecked(mSwitchState);
                mHostManagerInterface.setPreferenceWithFilename(mDeviceId, "notification_settings_channel", "key_software_updates", String.valueOf(mSwitchState));
            }
        });
        mContentTranferredItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean mSwitchState = !mContentTranferredItem.getSwitch().isChecked();
                mContentTranferredItem.setChecked(mSwitchState);
                mHostManagerInterface.setPreferenceWithFilename(mDeviceId, "notification_settings_channel", "key_content_transferred", String.valueOf(mSwitchState));
            }
        });
        mDeviceConnectedItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean mSwitchState = !mDeviceConnectedItem.getSwitch().isChecked();
                mDeviceConnectedItem.setChecked(mSwitchState);
                mHostManagerInterface.setPreferenceWithFilename(mDeviceId, "notification_settings_channel", "key_device_connected", String.valueOf(mSwitchState));
            }
        });
        mBackupAndRestoreItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean mSwitchState = !mBackupAndRestoreItem.getSwitch().isChecked();
                mBackupAndRestoreItem.setChecked(mSwitchState);
                mHostManagerInterface.setPreferenceWithFilename(mDeviceId, "notification_settings_channel", "key_backup_and_restore", String.valueOf(mSwitchState));
            }
        });
        mNotificationDelaysItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean mSwitchState = !mNotificationDelaysItem.getSwitch().isChecked();
                mNotificationDelaysItem.setChecked(mSwitchState);
                mHostManagerInterface.setPreferenceWithFilename(mDeviceId, "notification_settings_channel", "key_notification_delays", String.valueOf(mSwitchState));
            }
        });
        // Set Master Switch Listener
        mMasterSwitch.setClickable(true);
        // Fires on any change of checked state, whether from a direct tap, the container click or
        // setInitialState. Calling setChecked with the value the switch already has does not
        // invoke it.
        mMasterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "AutoSwitch::onCheckedChanged = " + isChecked);
                // The label follows the switch, e.g. true shows R.string.on_text.
                if (isChecked) {
                    mMasterSwitchItem.setText(R.string.on_text);
                } else {
                    mMasterSwitchItem.setText(R.string.off_text);
                }
                // Only enables or disables the six items; their checked values and stored keys
                // stay as they are.
                setAllSwitch(isChecked);
                mHostManagerInterface.setPreferenceWithFilename(mDeviceId, "notification_settings_channel", "key_master", String.valueOf(isChecked));
            }
        });
    }

    private void setInitialState() {
        // All seven keys are read from the same file for the same device before any widget is
        // touched.
        String master_value = mHostManagerInterface.getPreferenceWithFilename(mDeviceId, "notification_settings_channel", "key_master");
        String general_value = mHostManagerInterface.getPreferenceWithFilename(mDeviceId, "notification_settings_channel", "key_general_notifications");
        String update_value = mHostManagerInterface.getPreferenceWithFilename(mDeviceId, "notification_settings_channel", "key_software_updates");
        String content_value = mHostManagerInterface.getPreferenceWithFilename(mDeviceId, "notification_settings_channel", "key_content_transferred");
        String connected_value = mHostManagerInterface.getPreferenceWithFilename(mDeviceId, "notification_settings_channel", "key_device_connected");
        String backup_restore_value = mHostManagerInterface.getPreferenceWithFilename(mDeviceId, "notification_settings_channel", "key_backup_and_restore");
        String delays_value = mHostManagerInterface.getPreferenceWithFilename(mDeviceId, "notification_settings_channel", "key_notification_delays");
        Log.d(TAG, "setInitialState()::master = " + master_value);
        Log.d(TAG, "setInitialState()::general = " + general_value);
        Log.d(TAG, "setInitialState()::update = " + update_value);
        Log.d(TAG, "setInitialState()::content = " + content_value);
        Log.d(TAG, "setInitialState()::connected = " + connected_value);
        Log.d(TAG, "setInitialState()::backup_restore = " + backup_restore_value);
        Log.d(TAG, "setInitialState()::delays = " + delays_value);
        // An empty stored value counts as on, so an unset key defaults to enabled. Boolean.valueOf
        // accepts "true" in any case and treats anything else as false: "" gives true, "TRUE"
        // gives true, "false" gives false, "abc" gives false, and null gives false.
        boolean master = ("".equals(master_value) || Boolean.valueOf(master_value)) ? true : false;
        boolean general = ("".equals(general_value) || Boolean.valueOf(general_value)) ? true : false;
        boolean update = ("".equals(update_value) || Boolean.valueOf(update_value)) ? true : false;
        boolean content = ("".equals(content_value) || Boolean.valueOf(content_value)) ? true : false;
        boolean connected = ("".equals(connected_value) || Boolean.valueOf(connected_value)) ? true : false;
        boolean backup_restore = ("".equals(backup_restore_value) || Boolean.valueOf(backup_restore_value)) ? true : false;
        boolean delays = ("".equals(delays_value) || Boolean.valueOf(delays_value)) ? true : false;
        // If this changes the switch's state, the checked-change listener runs and writes
        // key_master back with the same value.
        mMasterSwitch.setChecked(master);
        mGeneralNotificationItem.setChecked(general);
        mSoftwareUpdateItem.setChecked(update);
        mContentTranferredItem.setChecked(content);
        mDeviceConnectedItem.setChecked(connected);
        mBackupAndRestoreItem.setChecked(backup_restore);
        mNotificationDelaysItem.setChecked(delays);
        // Called explicitly because setChecked above may leave the state unchanged, in which case
        // the listener does not fire and the items would not be gated.
        setAllSwitch(master);
    }

    /**
     * Enabling only, never checking, so turning the master off and on again brings back the
     * previous per-channel choices.
     */
    private void setAllSwitch(boolean enabled) {
        mGeneralNotificationItem.setEnabled(enabled);
        mSoftwareUpdateItem.setEnabled(enabled);
        mContentTranferredItem.setEnabled(enabled);
        mDeviceConnectedItem.setEnabled(enabled);
        mBackupAndRestoreItem.setEnabled(enabled);
        mNotificationDelaysItem.setEnabled(enabled);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() : release the listeners");
        super.onDestroy();
    }

    @Override
    protected void customizeActionBar() {
        super.customizeActionBar();
        // Buttons are cleared before the title is set, so only the title remains in the action
        // bar.
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(getActivity().getString(R.string.popupmenu_notification_setting));
    }
}
