/*
 * Builds the notification reminder screen with two switches: one for whether the reminder is on
 * and one for whether it vibrates. Each toggle is sent at once through settingSync under
 * accessibilitySetting. updateSettingValue fetches the Accessibility object from
 * HostManagerInterface, then either fills both switches through updateUI or finishes the activity
 * when no object comes back.
 */
package com.samsung.android.gearoplugin.activity.fullsetting.accessibility;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.fullsetting.common.GearSettingFragment;
import com.samsung.android.hostmanager.aidl.Accessibility;

/**
 * Notification reminder of the watch: on or off, and whether it vibrates.
 */
public class HMNotificationReminder extends GearSettingFragment {
    private static final String TAG = HMNotificationReminder.class.getSimpleName();
    private Accessibility mSetting;
    private Switch mNotificationReminderEnabledSwitch;
    private Switch mNotificationReminderVibrateSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateRowList(inflater, container, R.string.gear_notification_reminder_title);
        // The first switch reuses the screen title string as its label. Its key,
        // notificationReminderEnabled, is read back by getNotificationReminderEnabled in updateUI.
        mNotificationReminderEnabledSwitch = addSwitchRow(R.string.gear_notification_reminder_title, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HostManagerInterface.getInstance().settingSync(41, "notificationReminderEnabled", "accessibilitySetting", String.valueOf(isChecked));
            }
        });
        // The vibrate switch sends notificationReminderVibrate, which updateUI reads back through
        // getNotificationReminderVibrate.
        mNotificationReminderVibrateSwitch = addSwitchRow(R.string.gear_notification_reminder_vibrate_title, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HostManagerInterface.getInstance().settingSync(41, "notificationReminderVibrate", "accessibilitySetting", String.valueOf(isChecked));
            }
        });
        return root;
    }

    @Override
    protected String getSettingCategory() {
        return "accessibility";
    }

    @Override
    protected void updateSettingValue() {
        mSetting = HostManagerInterface.getInstance().getAccessibility();
        // When the activity is gone neither branch runs, so a fetched object is stored but not
        // shown.
        if (mSetting != null && getActivity() != null) {
            updateUI();
        } else if (mSetting == null && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected void updateUI() {
        // Both getters read the same mSetting, so it must be non-null when this runs.
        setSwitchFromWatch(mNotificationReminderEnabledSwitch, mSetting.getNotificationReminderEnabled());
        setSwitchFromWatch(mNotificationReminderVibrateSwitch, mSetting.getNotificationReminderVibrate());
    }
}
