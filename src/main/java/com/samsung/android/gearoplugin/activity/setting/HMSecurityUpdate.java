/*
 * Shows the security update settings: a row that starts a manual update through a
 * permission-restricted broadcast, and two checkbox rows for automatic updates and Wi-Fi-only
 * downloads, each stored as 1 or 0 in Settings.System. On each onStart it looks up the rows in the
 * host activity, reads the stored values (defaulting to 1, checked), and attaches click listeners.
 * China sales codes get different Wi-Fi row text. The Wi-Fi row and its divider are hidden on
 * Wi-Fi-only devices or when SMLDM_BEARER is 1.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextWithCheckboxItem;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

public class HMSecurityUpdate extends BaseFragment {
    private static final String TAG = HMSecurityUpdate.class.getSimpleName();

    public static final String AEGIS_ACTION_MANUAL_UPDATE = "msaw.action.MANUAL_UPDATE";
    public static final String AEGIS_PERMISSION_DIAG = "msaw.permission.DIAG";
    public static final String AEGIS_PROVIDER_AUTO_UPDATE = "msaw_auto_update";
    public static final String AEGIS_PROVIDER_NETWORK_SETTINGS_STATE = "msaw_pref_network";
    public static final String FOTA_PROVIDER_EULA_SETTINGS_STATE = "wmanager_eula_agree";

    private SettingDoubleTextItem layoutUpdate = null;
    private SettingDoubleTextWithCheckboxItem layoutAutoUpdate = null;
    private SettingDoubleTextWithCheckboxItem layoutWifiOnly = null;
    private Context mContext = null;

    /**
     * Reads the ro.csc.sales_code property. It returns true only for one of the six listed codes;
     * null or any other code gives false.
     */
    public static boolean isChinaModel(){
        String salesCode = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");

        if (null != salesCode
                && ("CHZ".equals(salesCode) || "CHN".equals(salesCode) || "CHM".equals(salesCode)
                || "CHU".equals(salesCode) || "CTC".equals(salesCode) || "CHC".equals(salesCode))) {
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_security_update, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The rows are found through the host activity, not the fragment's own view, so this
        // relies on the inflated layout being attached by onStart. The listeners are set again on
        // every start.
        mContext = getActivity();
        layoutUpdate = (SettingDoubleTextItem) getActivity().findViewById(R.id.watch_info_software_layout_update);
        layoutAutoUpdate = (SettingDoubleTextWithCheckboxItem) getActivity().findViewById(R.id.watch_info_software_layout_auto_update);
        layoutWifiOnly = (SettingDoubleTextWithCheckboxItem) getActivity().findViewById(R.id.watch_info_software_layout_wifi);

        if (isChinaModel()) {
            layoutWifiOnly.setText(R.string.wifi_only_chn);
            layoutWifiOnly.setSubText(R.string.wifi_only_summary_chn);
        }

        layoutUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent updateIntent = new Intent();
                // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in stopped
                // packages. The permission argument limits delivery to receivers that hold it.
                updateIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                updateIntent.setAction(AEGIS_ACTION_MANUAL_UPDATE);
                BroadcastHelper.sendBroadcast(mContext, updateIntent, AEGIS_PERMISSION_DIAG);
                Log.d(TAG, "sendBroadcast : " + AEGIS_ACTION_MANUAL_UPDATE);
            }
        });

        // A missing key reads as 1, so both boxes start checked when nothing has been stored yet.
        int autoUpdate = Settings.System.getInt(mContext, HMSecurityUpdate.AEGIS_PROVIDER_AUTO_UPDATE, 1);
        int wifiOnly = Settings.System.getInt(mContext, HMSecurityUpdate.AEGIS_PROVIDER_NETWORK_SETTINGS_STATE, 1);

        layoutAutoUpdate.setChecked(autoUpdate == 1 ? true : false);
        layoutWifiOnly.setChecked(wifiOnly == 1 ? true : false);

        layoutAutoUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onCheckedChanged : auto update");
                // The box is flipped first and its new state is written afterwards, so the stored
                // value follows what is shown. For example, checked to unchecked writes 0.
                layoutAutoUpdate.setChecked(!layoutAutoUpdate.isChecked());
                Settings.System.putInt(mContext, AEGIS_PROVIDER_AUTO_UPDATE, layoutAutoUpdate.isChecked() ? 1 : 0);
            }
        });

        layoutWifiOnly.setFocusable(true);
        layoutWifiOnly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onCheckedChanged : wifi only");
                // Same toggle-then-store order as the auto update row, using the network
                // preference key.
                layoutWifiOnly.setChecked(!layoutWifiOnly.isChecked());
                Settings.System.putInt(mContext, AEGIS_PROVIDER_NETWORK_SETTINGS_STATE, layoutWifiOnly.isChecked() ? 1 : 0);
            }
        });

        // Either condition hides both the Wi-Fi row and the line3 divider. The stored Wi-Fi-only
        // value is left as it is.
        if (HostManagerUtils.isWifiOnly(mContext) || Settings.System.getInt(mContext, "SMLDM_BEARER", 0) == 1) {
            ((LinearLayout) getActivity().findViewById(R.id.watch_info_software_layout_wifi)).setVisibility(View.GONE);
            getActivity().findViewById(R.id.line3).setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.settings_security_update);
    }

}
