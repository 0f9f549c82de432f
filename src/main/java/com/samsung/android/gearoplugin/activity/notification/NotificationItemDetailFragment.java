/*
 * Builds the detail page for one of three notification options, picked from the hosting activity's
 * intent. The same type string chooses the title, the description, the settings value that seeds
 * the switch, and the setter that save uses. The switch is seeded from the watch's current
 * settings before its listener is attached. Every later change, including a tap on the whole row,
 * goes through save and is sent at once.
 */
package com.samsung.android.gearoplugin.activity.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.android.gearoplugin.NSHostManager;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

/**
 * Detail screen of one notification option, chosen by the "type" extra: "silent_phone_alerts",
 * "notification_indicator" or "smart_relay". It explains the option and holds its switch, which
 * is written to the watch's notification settings.
 */
public class NotificationItemDetailFragment extends BaseFragment {
    private static final String TAG = NotificationItemDetailFragment.class.getSimpleName();
    public static final String TYPE_SILENT_PHONE_ALERTS = "silent_phone_alerts";
    public static final String TYPE_NOTIFICATION_INDICATOR = "notification_indicator";
    public static final String TYPE_SMART_RELAY = "smart_relay";

    private String mType;
    private String mDeviceId;
    private Switch mSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.notification_item_detail, container, false);
        // The type comes from the activity's intent, not from fragment arguments; a null or
        // unknown type falls to the silent phone alerts branch below.
        mType = getActivity().getIntent().getStringExtra("type");
        mDeviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        Log.d(TAG, "onCreateView type " + mType);
        int title;
        int description;
        if (TYPE_NOTIFICATION_INDICATOR.equals(mType)) {
            title = R.string.notification_indicator_title;
            description = R.string.notification_indicator_description;
        } else if (TYPE_SMART_RELAY.equals(mType)) {
            title = R.string.notification_smart_relay_title;
            description = R.string.notification_smart_relay_description;
        } else {
            title = R.string.notification_silent_phone_alerts_title;
            description = R.string.notification_silent_phone_alerts_description;
        }
        getActivity().setTitle(title);
        ((TextView) root.findViewById(R.id.notification_detail_switch_text)).setText(title);
        ((TextView) root.findViewById(R.id.notification_detail_description)).setText(description);
        mSwitch = (Switch) root.findViewById(R.id.notification_detail_switch);
        // With no settings for this device, the switch keeps its layout default.
        NotificationSettings settings = NSHostManager.getInstance().getNotificationSettings(mDeviceId);
        if (settings != null) {
            // Same three-way choice as for the title, so the switch shows the value the page
            // describes.
            mSwitch.setChecked(TYPE_NOTIFICATION_INDICATOR.equals(mType) ? settings.getIndicationOnoff()
                    : TYPE_SMART_RELAY.equals(mType) ? settings.getSmartRelay() : settings.getSilentPhoneAlert());
        }
        // Attached after the initial setChecked, so seeding the switch does not write the value
        // back.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                save(isChecked);
            }
        });
        root.findViewById(R.id.notification_detail_switch_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the switch here fires the listener above, so a row tap saves exactly
                // like a direct toggle.
                mSwitch.setChecked(!mSwitch.isChecked());
            }
        });
        return root;
    }

    /**
     * The indicator has its own setter. The other two options are a read-modify-write of the whole
     * settings object: fetch it, change one field, store it back. If no settings are returned, the
     * change is not stored.
     */
    private void save(boolean isChecked) {
        NSHostManager nsHostManager = NSHostManager.getInstance();
        if (TYPE_NOTIFICATION_INDICATOR.equals(mType)) {
            nsHostManager.setNotiIndication(mDeviceId, isChecked);
            return;
        }
        NotificationSettings settings = nsHostManager.getNotificationSettings(mDeviceId);
        if (settings == null) {
            return;
        }
        if (TYPE_SMART_RELAY.equals(mType)) {
            settings.setSmartRelay(isChecked);
        } else {
            settings.setSilentPhoneAlert(isChecked);
        }
        nsHostManager.setNotificationSettings(mDeviceId, settings);
    }
}
