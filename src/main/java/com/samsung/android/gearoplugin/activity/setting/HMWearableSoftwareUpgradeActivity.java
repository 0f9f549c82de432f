/*
 * Shows the watch software update screen, with one row that asks the update provider to start an
 * update and one that toggles automatic updates. onStart looks up both rows and fills their
 * subtexts from stored settings and the region check in isChinaModel. It also attaches click
 * handlers that send broadcasts and registers a receiver that closes the activity stack once an
 * update starts. onStop unregisters that receiver, so onStart and onStop must stay paired.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.ActivityStackManager;
import com.samsung.android.gearoplugin.activity.HMRootActivity;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextWithBadgeItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HMWearableSoftwareUpgradeActivity extends BaseFragment implements ActionBarHelper.ActionBarListener {
    /**
     * Integer setting key for the auto-update state: 1 means on and 0 means off. onStart reads a
     * missing value as 1.
     */
    public static final String FOTA_PROVIDER_POLLING_SETTINGS_STATE = "FOTAPROVIDER_UPDATE_AUTO_UPDATE";

    /**
     * String setting key for the last update check time, parsed as dd/MM/yyyy. The string None, or
     * a missing value, means no check is shown.
     */
    public static final String FOTA_PROVIDER_LAST_UPDATE_CHECK = "FOTAPROVIDER_LAST_UPDATE_CHECK";

    private static final String TAG = HMWearableSoftwareUpgradeActivity.class.getSimpleName();

    /**
     * Handles only the update-in-progress action registered in onStart. When it arrives, every
     * activity on the stack except the one named after HMRootActivity is finished, so no settings
     * screen stays open during the update.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            com.samsung.android.hostmanager.log.Log.d(TAG, "action = " + intent.getAction());
            String action = intent.getAction();
            if (action != null) {
                if(action.equals("com.samsung.android.hostmanager.FOTA_UPDATE_IN_PROGRESS")) {
                    com.samsung.android.gearoplugin.util.Log.d(TAG, "CM::FOTA is started. Finish setting activity.");
                    ActivityStackManager.getInstance().finishAllActivity(HMRootActivity.class.getSimpleName());
                }
            } else {
                com.samsung.android.gearoplugin.util.Log.d(TAG,"Invalid action.");
            }
        }
    };

    /**
     * Row views looked up in onStart from the host activity's layout. They are null until then.
     */
    private SettingDoubleTextWithBadgeItem layoutUpdate = null;
    private SettingDoubleTextWithSwitchItem layoutAutoUpdate = null;
    /**
     * Permission a sender must hold for mReceiver to get its broadcast; it is passed to
     * registerReceiver in onStart.
     */
    private static final String ACCESS_UNIFIED_HOST_MANAGER_PERM = "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER";
    private Context mContext = null;
    private String mUpdateNow_sub = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_wearable_software_update, container, false);
    }

    @Override
    public void onStart() {
        com.samsung.android.gearoplugin.util.Log.d(TAG, "onStart");
        super.onStart();
        // mContext is reset on each start and is read by both click handlers and by onStop when
        // unregistering.
        mContext = getActivity();
        layoutUpdate =
                (SettingDoubleTextWithBadgeItem) getActivity().findViewById(R.id.watch_info_software_layout_update);
        layoutAutoUpdate =
                (SettingDoubleTextWithSwitchItem) getActivity().findViewById(R.id.watch_info_software_layout_auto_update);

        layoutUpdate.setSubTextColor(getResources().getColor(R.color.settings_card_subtext_color));
        layoutAutoUpdate.setSubTextColor(getResources().getColor(R.color.settings_card_subtext_color));

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.hostmanager.FOTA_UPDATE_IN_PROGRESS");
        // Paired with unregisterReceiver in onStop.
        mContext.registerReceiver(mReceiver, filter, ACCESS_UNIFIED_HOST_MANAGER_PERM, null);

        String last_check_time = "None";

        // From API 23 the host manager's Settings wrapper is read with a default of None. Older
        // platforms read the platform setting, which returns null when the setting is unset, so
        // the check below tests for both null and None.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            last_check_time = Settings.System.getString(mContext,
                    FOTA_PROVIDER_LAST_UPDATE_CHECK,"None");
        } else {
            last_check_time = android.provider.Settings.System.getString(mContext.getContentResolver(),
                    FOTA_PROVIDER_LAST_UPDATE_CHECK);
        }

        // The stored text is parsed with a fixed US locale and reformatted as a SHORT date in the
        // user's primary locale. If parsing fails, the exception is printed and the raw stored
        // text is shown unchanged.
        if (last_check_time != null && !last_check_time.equalsIgnoreCase("None")) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            Locale current = null;
            // Configuration has a locale list only from API 24; its first entry is the primary
            // locale, while older versions expose a single locale field.
            if (android.os.Build.VERSION.SDK_INT >= 24 ) {
                current = mContext.getResources().getConfiguration().getLocales().get(0);
            } else {
                current = mContext.getResources().getConfiguration().locale;
            }

            try {
                Date lastCheckedOn = sdf.parse(last_check_time);
                DateFormat df = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT, current);
                last_check_time = df.format(lastCheckedOn);
                com.samsung.android.gearoplugin.util.Log.d(TAG, "Locale lastcheckedondate " + last_check_time);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every branch ends the subtext with a CRLF and a Wi-Fi advice line; only the advice
            // string resource differs by region.
            if (isChinaModel()){
                layoutUpdate.setSubText(mContext.getString(R.string.last_update_check) + " " + last_check_time +
                        "\r\n" + mContext.getString(R.string.use_wifi_network_to_avoid_extra_charges_chn));
            }else{
                layoutUpdate.setSubText(mContext.getString(R.string.last_update_check) + " " + last_check_time +
                        "\r\n" + mContext.getString(R.string.use_wifi_network_to_avoid_extra_charges));
            }
        } else {
            if (isChinaModel()){
                layoutUpdate.setSubText(mContext.getString(R.string.update_summary) +
                        "\r\n" + mContext.getString(R.string.use_wifi_network_to_avoid_extra_charges_chn));
            }else{
                layoutUpdate.setSubText(mContext.getString(R.string.update_summary) +
                        "\r\n" + mContext.getString(R.string.use_wifi_network_to_avoid_extra_charges));
            }
        }

        // A tap logs usage and broadcasts the software-update action with
        // FLAG_INCLUDE_STOPPED_PACKAGES, so receivers in stopped packages are also reached. It
        // then stores false under the recommendation tip preference for the current device.
        layoutUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new LoggerUtil.Builder(HMWearableSoftwareUpgradeActivity.this.getActivity().getApplicationContext(), "ING").buildAndSend();
                SALogUtil.insertSALog("700",7000, "Update now");

                Intent intentUpdateStart = new Intent();
                intentUpdateStart.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intentUpdateStart.setAction("sec.fotaprovider.action.SOFTWARE_UPDATE");
                BroadcastHelper.sendBroadcast(mContext, intentUpdateStart);
                HostManagerUtils.setPref(HostManagerUtils.getCurrentDeviceID(mContext),"gear_fota_recommendation_tip_show",false);
                com.samsung.android.gearoplugin.util.Log.d(TAG, "sendBroadcast : sec.fotaprovider.action.SOFTWARE_UPDATE" );
            }
        });

        // The default of 1 makes the switch start checked when the setting was never written.
        int autoupdate = Settings.System.getInt(mContext,
                FOTA_PROVIDER_POLLING_SETTINGS_STATE, 1);

        layoutAutoUpdate.setChecked(autoupdate == 1 ? true : false);

        if (isChinaModel()) {
            layoutAutoUpdate.setSubText(mContext.getString(R.string.auto_update_summary_chn));
        } else {
            layoutAutoUpdate.setSubText(mContext.getString(R.string.download_sw_update_automatically));
        }

        if(getActivity() != null && layoutAutoUpdate !=null) {
            // Reports the switch's starting state as 1 or 0 to the preference detail log.
            SALogUtil.registerPrefDetailSALog(getActivity(),"7002", layoutAutoUpdate.isChecked() ? "1" : "0");
        }

        layoutAutoUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.samsung.android.gearoplugin.util.Log.d(TAG, "onCheckedChanged : auto update");
                SALogUtil.insertSALog("700",7001, "Auto update");

                // The row click flips the switch by hand, then writes the new value to the setting
                // and sends it as the changed_data extra. For example, a checked switch becomes
                // unchecked, stores 0 and broadcasts 0.
                layoutAutoUpdate.setChecked(!layoutAutoUpdate.isChecked());
                int autoUpdate = layoutAutoUpdate.isChecked() ? 1 : 0;
                Settings.System.putInt(mContext, FOTA_PROVIDER_POLLING_SETTINGS_STATE, autoUpdate);
                Intent intentAutoUpdate = new Intent();
                intentAutoUpdate.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intentAutoUpdate.putExtra("changed_data", autoUpdate);
                intentAutoUpdate.setAction("sec.fotaprovider.intent.AUTOUPDATE");
                BroadcastHelper.sendBroadcast(mContext, intentAutoUpdate);
            }
        });

        // The badge on the update row is shown only while HostManagerUtils reports a FOTA update
        // as available.
        layoutUpdate.showbadge(HostManagerUtils.isAvailableFOTA(mContext));

        mActionBarHelper.setActionBarListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mContext.unregisterReceiver(mReceiver);
    }

    /**
     * On devices that pass the HostManagerUtils device check, the sales code system property is
     * compared with six fixed codes, and null or any other code gives false. On other devices, the
     * MCC from HostManagerUtils must equal one fixed value. The initial true is overwritten on
     * every path.
     */
    public boolean isChinaModel() {
        boolean isChina = true;
        if (HostManagerUtils.isSamsungDevice()) {
            String mcc = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");
            if (mcc == null)
                isChina = false;
            else if ("CHZ".equals(mcc))
                isChina = true;
            else if ("CHN".equals(mcc))
                isChina = true;
            else if ("CHM".equals(mcc))
                isChina = true;
            else if ("CHU".equals(mcc))
                isChina = true;
            else if ("CTC".equals(mcc))
                isChina = true;
            else if ("CHC".equals(mcc))
                isChina = true;
            else
                isChina = false;
        }else {
            String mcc = HostManagerUtils.getMCC(mContext);
            if ("460".equals(mcc))
                isChina = true;
            else
                isChina = false;
        }
        return isChina;
    }

    /**
     * Clears all action bar buttons, then sets the same title on the action bar and on the
     * activity.
     */
    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.info_watch_software_update);
        getActivity().setTitle(R.string.info_watch_software_update);
    }

    @Override
    public void closeScreen() {
        SALogUtil.insertSALog("700",1000, "Up button");
        getActivity().finish();
    }
}
