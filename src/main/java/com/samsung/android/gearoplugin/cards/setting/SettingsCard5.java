/*
 * Builds a settings card of shortcut rows that open companion apps for health, payments,
 * smart-home control and an app store, and shows an update-count badge on the app-store row.
 * onCreateView inflates the layout, reads the connected device info, wires click listeners, hides
 * or relabels rows based on installed packages and shared preferences, and returns one GearCard
 * holding the view. onResume starts the presenter, registers a broadcast receiver that
 * re-evaluates the pay row, and attaches mHandler to HostManagerInterface; onPause undoes the
 * receiver and the listener. Connection and mode callbacks set the mSmartThingsMenu row state and
 * refresh the badge through refreshAdapter, which also runs when the update-check listener reports
 * changed data.
 */
package com.samsung.android.gearoplugin.cards.setting;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.gearoplugin.ConnectionManager;
import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMSettingTab;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCard;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCardCollection;
import com.samsung.android.gearoplugin.activity.setting.items.SettingSingleTextItem;
import com.samsung.android.gearoplugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.cards.CardsName;
import com.samsung.android.gearoplugin.cards.HostManagerConnectionInterface;
import com.samsung.android.gearoplugin.pm.GalaxyApps;
import com.samsung.android.gearoplugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearoplugin.pm.appupdatecheck.UpdateCheckListener;
import com.samsung.android.gearoplugin.receiver.GearPayPluginReceiver;
import com.samsung.android.gearoplugin.service.GearPayPluginService;
import com.samsung.android.gearoplugin.service.GearPayUpdateUtils;
import com.samsung.android.gearoplugin.service.Util.ApkUtils;
import com.samsung.android.gearoplugin.service.Util.GearPayStringProvider;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Acts both as the view side of the settings-card presenter and as a receiver of host connection
 * events. Its state is the row views looked up once by initView and the device info read once by
 * initConnectedDeviceInfo.
 */
public class SettingsCard5 extends GearCardCollection implements SettingsCardInterface.View, HostManagerConnectionInterface {
    private static final String TAG = SettingsCard5.class.getSimpleName();
    /**
     * Set in onCreateView. Most methods use it without a null check, so nothing here may run
     * before onCreateView.
     */
    private Context mContext;
    /**
     * Created in onCreateView with this card as its view. It is started on resume and again on
     * backend connection, and released in onDestroy.
     */
    private SettingsCardInterface.Presenter mPresenter;
    private LayoutInflater inflater;

    /**
     * Inner layout of the app-store row, used only for its label and focus setting. Clicks are
     * handled by mSamsungGalaxyAppsMenuClick, the outer row.
     */
    private RelativeLayout mSamsungGalaxyAppsMenu;
    private RelativeLayout mSamsungPayMenu;
    private RelativeLayout mSamsungGalaxyAppsMenuClick;
    private RelativeLayout mBixbyMenu;
    private RelativeLayout mBixbyMenuDivider;
    private RelativeLayout mSmartThingsMenu;
    private RelativeLayout mSHealthMenu;
    /**
     * Badge container and its count text. refreshAdapter shows or hides the container and swaps
     * the text's click listener, and it null-checks both first.
     */
    private RelativeLayout mSamsungGalaxyAppsMenu_Badge;
    private TextView mSamsungGalaxyAppsMenu_Badge_Text;

    private LinearLayout settingsView;
    /**
     * Filled once by initConnectedDeviceInfo. The click handlers compare device_type against fixed
     * strings to choose the analytics extra; it is the empty string when the host setting is
     * absent.
     */
    private String mDeviceId;
    private String mDeviceName;
    private String device_type;
    /**
     * Filled lazily by getmHostManagerInterface. onResume and onPause read the field only after
     * calling that getter in their null checks.
     */
    private HostManagerInterface mHostManagerInterface;

    /**
     * The only card this collection returns. Its cardView is attached at the end of onCreateView.
     */
    private final GearCard settingCard = new GearCard(CardsName.SETTING_CARD5, 2000);

    /**
     * Order matters here. The layout must be inflated before initView looks up rows, and initView
     * must run before listeners are attached and before supportCapabilityCheck hides or relabels
     * rows. The device info must also be read before any click handler compares device_type.
     */
    @Override
    public Set<GearCard> onCreateView(Context context) {
        Log.d(TAG, "onCreateView: ");
        mContext = context;
        mPresenter = new SettingsCardPresenter(mContext, this);
        inflater = LayoutInflater.from(mContext);
        settingsView = (LinearLayout) inflater.inflate(getCardLayoutRes(), null);
        setCardName(CardsName.SETTING_CARD5);
        initConnectedDeviceInfo();
        initView();
        setOnClickListenerForViews();
        supportCapabilityCheck();
        // Attaching the view last means the returned card already carries every visibility and
        // label change made above.
        settingCard.cardView = settingsView;
        // Each call returns a new set holding only settingCard, built with an anonymous HashSet
        // subclass initializer.
        return new HashSet<GearCard>() {
            {
                add(settingCard);
            }
        };
    }

    /**
     * What is registered here is undone in onPause, so the receiver and the main-page listener are
     * active only between resume and pause.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        mPresenter.start();
        registerForBroadCast();
        // The getter fetches the singleton if needed. If it is still unavailable, no listener is
        // attached and mHandler receives no messages during this resume.
        if (getmHostManagerInterface() != null) {
            mHostManagerInterface.setMainPageListener(mHandler);
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();
        // Unregistering throws if the receiver was never registered, for example when
        // registerForBroadCast failed. The exception is logged and ignored so the pause always
        // completes.
        try {
            mContext.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            Log.d(TAG, "onPause: Error while un-registering broadcast rec. Error: "+e);
        }
        if (getmHostManagerInterface() != null) {
            mHostManagerInterface.setMainPageListener(null);
        }
    }

    /**
     * Removes the update-check listener added in supportCapabilityCheck before releasing the
     * presenter, so TipsSetting no longer calls refreshAdapter on this card.
     */
    @Override
    public void onDestroy(){
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
        TipsSetting.removeUpdateListener(listener);
        mPresenter.onDestroy();
    }

    /**
     * Passes the connection state straight to updateMenuStatus for the mSmartThingsMenu row, then
     * re-evaluates the badge, which is shown only while connected.
     */
    @Override
    public void deviceConnected(){
        Log.d(TAG, "deviceConnected: ");
        updateMenuStatus(true);
        refreshAdapter();
    }

    @Override
    public void deviceDisconnected() {
        Log.d(TAG, "deviceDisconnected: ");
        updateMenuStatus(false);
        refreshAdapter();
    }

    /**
     * In this mode the row state comes from the Settings.SMART_THINGS rule for that mode, not from
     * the connection state. The badge is refreshed first.
     */
    @Override
    public void upsModeOn() {
        Log.d(TAG, "upsModeOn: ");
        refreshAdapter();
        updateMenuStatus(Settings.SMART_THINGS.shouldDisplayInUPSMode());
    }

    /**
     * Same as upsModeOn, except the row state comes from the rule for remote connection.
     */
    @Override
    public void scsModeOn() {
        Log.d(TAG, "scsModeOn: ");
        refreshAdapter();
        updateMenuStatus(Settings.SMART_THINGS.shouldDisplayWhenRemotelyConnected());
    }

    /**
     * Starts the presenter again once the backend connects, in addition to the start in onResume.
     */
    @Override
    public void onBackendConnected() {
        Log.d(TAG, "onBackendConnected: ");
        mPresenter.start();
    }


    private int getCardLayoutRes(){
        return R.layout.card_settings5;
    }

    /**
     * The flag is whatever the caller decides: the connection state or a mode rule's result.
     * SettingsCardHelper applies it only to mSmartThingsMenu.
     */
    private void updateMenuStatus(boolean connected) {
        SettingsCardHelper.updateMenuStatus(mSmartThingsMenu,connected, Settings.SMART_THINGS,mContext);
    }

    /**
     * Reads the current device ID, the last connected device type from the host settings (empty
     * string if unset), and the Bluetooth name for that ID. getBTName therefore depends on the ID
     * being read first.
     */
    private void initConnectedDeviceInfo() {
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        device_type = com.samsung.android.hostmanager.provider.Settings.System.getString(mContext,
                "last_connnected_device_type", "");
        mDeviceName = HostManagerUtils.getBTName(mDeviceId);
        Log.d(TAG, "device_id : " + mDeviceId);
        Log.d(TAG, "mDeviceName : " + mDeviceName);
        Log.d(TAG, "device_type : " + device_type);
    }

    /**
     * Looks up every row view once. The views are reused by listeners, visibility updates and
     * refreshAdapter for the life of the card.
     */
    private void initView() {
        // menu_galaxy_apps
        mSamsungGalaxyAppsMenu = (RelativeLayout) settingsView.findViewById(R.id.galaxy_apps_inner_layout);
        mSamsungGalaxyAppsMenuClick = (RelativeLayout) settingsView.findViewById(R.id.menu_samsungapps);
        mSamsungGalaxyAppsMenu_Badge = (RelativeLayout) settingsView.findViewById(R.id.Update_Badge_Count_Rel_fragment);
        mSamsungGalaxyAppsMenu_Badge_Text = (TextView) settingsView.findViewById(R.id.Update_Badge_Count_fragment);
        ((SettingSingleTextItem)mSamsungGalaxyAppsMenu.findViewById(R.id.menu_samsungapps_name)).setText(getGalaxyAppsAppName());
        mSHealthMenu = (RelativeLayout) settingsView.findViewById(R.id.menu_shealth);
        mSamsungPayMenu = (RelativeLayout) settingsView.findViewById(R.id.menu_samsungpay);
        mBixbyMenu = (RelativeLayout) settingsView.findViewById(R.id.menu_bixby);
        mBixbyMenuDivider = (RelativeLayout) settingsView.findViewById(R.id.bixbyDivider);
        mSmartThingsMenu = (RelativeLayout) settingsView.findViewById(R.id.menu_smartthings);
    }

    /**
     * Registers the update listener and asks GearPayPluginService to run its enable check, then
     * sets each row from what is known now. The pay row can change later, when mBroadcastReceiver
     * gets GEARPAY_CHANGED_ENABLE and calls UpdateSamsungPay.
     */
    private void supportCapabilityCheck() {
        TipsSetting.setUpdateCheckListener(listener);
        startCheckSPayEnabler(mContext, false);
        updateSHealth();
        UpdateSamsungPay();
        updateBixby();
        updateSmartThings();
    }

    /**
     * Each handler logs analytics, with an extra picked by comparing device_type against fixed
     * strings, and then launches the matching app. The first two type strings share one extra, the
     * third gets another, and any other value, including the empty default, gets the plain name.
     */
    private void setOnClickListenerForViews() {
        // Called only so that mHostManagerInterface is cached; the returned value is not used
        // here.
        getmHostManagerInterface();

        mSHealthMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Settings Tab Menu :: onClick");
                SALogUtil.insertSALog("201", 2011L, "SET_Health");

                Context context = HostManagerApplication.getAppContext();
                new LoggerUtil.Builder(context, "G303").setExtra("Samsung Health").buildAndSend();
                if ("Gear C".equals(device_type) ||
                        "Gear S3".equals(device_type)) {
                    new LoggerUtil.Builder(context, "G303").setExtra("S3/Samsung Health").buildAndSend();
                } else if ("Gear S2".equals(device_type)) {
                    new LoggerUtil.Builder(context, "G303").setExtra("S2/Samsung Health").buildAndSend();
                } else {
                    new LoggerUtil.Builder(context, "G303").setExtra("Samsung Health").buildAndSend();
                }
                new LoggerUtil.Builder(context, "G303").setExtra("Samsung Health").buildAndSend();
                // Counts this click toward the app-rating prompt.
                AppRatingSettings.addCount(getActivity(), 1, false);

                // These arguments tell the health app which caller, device and screen to open:
                // this plugin's package, the settings tab class name, the current device ID, and a
                // view action for the dashboard.
                String packageName = getContext().getPackageName();
                String componentName = HMSettingTab.class.getSimpleName();
                String serviceControllerId = "app.main";
                String deviceId = HostManagerUtils.getCurrentDeviceID(getContext());
                String action = "view";
                String destinationMenu = "dashboard";

                Log.d(TAG, "packageName: " + packageName + " componentName: " + componentName + " deviceId: " + deviceId);
                // Any exception from the launch is printed and swallowed, so a click never crashes
                // the card.
                try {
                    FunctionUtil.launchShealth(getContext(), packageName, componentName, serviceControllerId, deviceId, action, destinationMenu);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        mSamsungPayMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Settings Tab Menu :: onClick");
                Context context = HostManagerApplication.getAppContext();
                new LoggerUtil.Builder(context, "G303").setExtra("Samsung Pay").buildAndSend();

                SALogUtil.insertSALog("201", 2012L, "SET_Pay");
                if ("Gear C".equals(device_type)||
                        "Gear S3".equals(device_type)) {
                    new LoggerUtil.Builder(context, "G303").setExtra("S3/Samsung Pay").buildAndSend();
                } else if ("Gear S2".equals(device_type)) {
                    new LoggerUtil.Builder(context, "G303").setExtra("S2/Samsung Pay").buildAndSend();
                } else {
                    new LoggerUtil.Builder(context, "G303").setExtra("Samsung Pay").buildAndSend();
                }
                new LoggerUtil.Builder(context, "G303").setExtra("Samsung Pay").buildAndSend();
                AppRatingSettings.addCount(getActivity(), 1, false);

                // The installed version code of the wearable pay package; an empty string means
                // the package was not found.
                String appVersion = Utilities.getpackageVersionCode(context, "com.samsung.android.samsungpay.gear");
                // The companion app is opened directly only when the package is installed, is not
                // blocked by version, needs no server version check, and ApkUtils.startSamsungPay
                // succeeds. Otherwise ACTION_LAUNCHGEARPAY is broadcast for GearPayPluginReceiver.
                // Because || short-circuits, startSamsungPay is tried only after the first three
                // checks pass; for example, an empty appVersion goes straight to the broadcast.
                if ("".equals(appVersion) ||
                        GearPayPluginService.blockedByWrongVersion ||
                        GearPayPluginService.needServerVersionCheck(context, appVersion) ||
                        !ApkUtils.startSamsungPay(context)) {
                    Intent samsungpayIntent = new Intent(GearPayPluginReceiver.ACTION_LAUNCHGEARPAY);
                    BroadcastHelper.sendBroadcast(getContext(), samsungpayIntent);
                } else {
                    Log.d(TAG, "Open Companion App!");
                }
            }
        });

        mSHealthMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Settings Tab Menu :: onClick");
                SALogUtil.insertSALog("201", 2011L, "SET_Health");

                Context context = HostManagerApplication.getAppContext();
                new LoggerUtil.Builder(context, "G303").setExtra("Samsung Health").buildAndSend();
                if ("Gear C".equals(device_type) ||
                        "Gear S3".equals(device_type)) {
                    new LoggerUtil.Builder(context, "G303").setExtra("S3/Samsung Health").buildAndSend();
                } else if ("Gear S2".equals(device_type)) {
                    new LoggerUtil.Builder(context, "G303").setExtra("S2/Samsung Health").buildAndSend();
                } else {
                    new LoggerUtil.Builder(context, "G303").setExtra("Samsung Health").buildAndSend();
                }
                new LoggerUtil.Builder(context, "G303").setExtra("Samsung Health").buildAndSend();
                AppRatingSettings.addCount(getActivity(), 1, false);

                String packageName = getContext().getPackageName();
                String componentName = HMSettingTab.class.getSimpleName();
                String serviceControllerId = "app.main";
                String deviceId = HostManagerUtils.getCurrentDeviceID(getContext());
                String action = "view";
                String destinationMenu = "dashboard";

                Log.d(TAG, "packageName: " + packageName + " componentName: " + componentName + " deviceId: " + deviceId);
                try {
                    FunctionUtil.launchShealth(getContext(),packageName,componentName,serviceControllerId,deviceId,action,destinationMenu);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Opens the activity by explicit component in a new task, so the start works even when
        // mContext is not an Activity. updateSmartThings hides this row unless that component
        // resolves, and any start failure is printed and ignored.
        mSmartThingsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Settings Tab SmartThings Menu :: onClick");
                SALogUtil.insertSALog("201", 2029L, "SET_SmartThings");
                final Intent intent = new Intent();
                intent.setComponent(new ComponentName(
                        "com.samsung.android.oneconnect",
                        "com.samsung.android.oneconnect.ui.SCMainActivity"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    mContext.startActivity(intent);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The outer row takes the click; the inner layout only supplies the label.
        mSamsungGalaxyAppsMenuClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Settings Tab Menu :: onClick");
                SALogUtil.insertSALog("201", 2009L, "SET_GalaxyApps");

                Context context = HostManagerApplication.getAppContext();

                if ("Gear C".equals(device_type)||
                        ("Gear S3".equals(device_type))) {
                    new LoggerUtil.Builder(context, "G303").setExtra("S3/Samsung Galaxy Apps").buildAndSend();
                } else if ("Gear S2".equals(device_type)) {
                    new LoggerUtil.Builder(context, "G303").setExtra("S2/Samsung Galaxy Apps").buildAndSend();
                } else {
                    new LoggerUtil.Builder(context, "G303").setExtra("Samsung Galaxy Apps").buildAndSend();
                }

                SALogUtil.insertSALog("201", 2009L, "SET_Galaxy Apps");
                new LoggerUtil.Builder(mContext, "G303").setExtra("Samsung Galaxy Apps").buildAndSend();
                // GalaxyApps is created only for its constructor's effect. This row passes 5,
                // while the badge click in refreshAdapter passes 8.
                new GalaxyApps(mContext, 5);

            }
        });

        // Label views inside each row are made non-focusable so that focus lands on the row rather
        // than on its label.
        mSHealthMenu.findViewById(R.id.menu_shealth_name).setFocusable(false);
        mSamsungPayMenu.findViewById(R.id.menu_samsungpay_name).setFocusable(false);
        mSmartThingsMenu.findViewById(R.id.menu_smartthings_name).setFocusable(false);
        mSamsungGalaxyAppsMenu.findViewById(R.id.menu_samsungapps_name).setFocusable(false);
    }

    /**
     * getContext and getActivity both return mContext, so a null check on either one tests the
     * same field.
     */
    private Context getContext() {
        return mContext;
    }

    private Context getActivity() {
        return mContext;
    }

    /**
     * Caches the singleton on the first lookup that succeeds. If getInstance returns null, the
     * next call tries again.
     */
    private HostManagerInterface getmHostManagerInterface() {
        if (null == mHostManagerInterface) {
            mHostManagerInterface = HostManagerInterface.getInstance();
        }
        return mHostManagerInterface;
    }

    /**
     * Hides the row and its divider only when the health package is reported as uninstalled. Any
     * other status leaves the layout's default visibility untouched.
     */
    private void updateSHealth(){
        FunctionUtil.ShealthPackageStatus status = FunctionUtil.getShealthPackageStatus(getContext());
        if(FunctionUtil.ShealthPackageStatus.UNINSTALLED == status){
            mSHealthMenu.setVisibility(View.GONE);
            settingsView.findViewById(R.id.shealthDivider).setVisibility(View.GONE);
        }
    }

    /**
     * Reads the enable flag and forceMenuVisible from the PrefSamsungPay preferences;
     * MODE_MULTI_PROCESS makes the read reload the file if another process changed it. The row is
     * shown when either flag is true. When both are false nothing is hidden here, so a row that is
     * already showing stays visible.
     */
    private void UpdateSamsungPay(){
        Context c = getActivity();

        String text = null;
        Drawable icon = null;
        SharedPreferences pref = c.getSharedPreferences("PrefSamsungPay", Context.MODE_MULTI_PROCESS);
        boolean isSupportSamsungpay = pref.getBoolean("enable", false);
        boolean forceMenuVisible = pref.getBoolean("forceMenuVisible", false);

        Log.d(TAG, "UpdateSamsungPay " + isSupportSamsungpay);

        if (forceMenuVisible || isSupportSamsungpay) {
            // text and icon are always null on this path, so showSamsungPay uses the default label
            // and the resource icons.
            showSamsungPay(text,icon);
        }
    }

    /**
     * Rereads the same preferences, so the branch that hides the row runs only if they changed
     * after the caller checked them. The label comes from text when given; otherwise it is the
     * resource string, replaced by the provider's string when the stored country is kr.
     */
    private void showSamsungPay(String text,Drawable icon){
        Log.d(TAG, "showSamsungPay " + text + " " + icon);

        SharedPreferences pref = getContext().getSharedPreferences("PrefSamsungPay", Context.MODE_MULTI_PROCESS);
        boolean isSupportSamsungpay = pref.getBoolean("enable", false);
        boolean forceMenuVisible = pref.getBoolean("forceMenuVisible", false);
        String countryISO = pref.getString("countryISO", "");

        Context c = getActivity();

        if (c!=null) {
            if (forceMenuVisible || isSupportSamsungpay) {
                settingsView.findViewById(R.id.SamsungPayDivider).setVisibility(View.VISIBLE);
                mSamsungPayMenu.setVisibility(View.VISIBLE);
                if (text != null) ((TextView)mSamsungPayMenu.findViewById(R.id.menu_samsungpay_name)).setText(text);
                else {
                    String appName = getContext().getString(R.string.common_samsungpay);
                    // Lowercasing with the default locale lets stored values such as KR still
                    // match.
                    if("kr".equals(countryISO.toLowerCase(Locale.getDefault()))){
                        appName = GearPayStringProvider.getAppPackageNameString(getContext());
                    }
                    ((TextView)mSamsungPayMenu.findViewById(R.id.menu_samsungpay_name)).setText(appName);
                }

                if (icon != null) {
                    ((ImageView)mSamsungPayMenu.findViewById(R.id.menu_samsungpay_icon)).setImageDrawable(icon);
                    // Converts 9 units to pixels using the screen's xdpi. At 320 dpi this gives 9
                    // × (320 / 160) = 18 px of padding on every side of a custom icon.
                    float phoneDensity = c.getResources().getDisplayMetrics().xdpi;
                    int px = Math.round(9 * (phoneDensity / 160));
                    mSamsungPayMenu.findViewById(R.id.menu_samsungpay_icon).setPadding(px, px, px, px);
                } else {
                    // imgType picks the resource icon. It is 0 (default) unless the country is kr:
                    // then it is 1 when the full pay app is installed and the sales code maps to
                    // kr, and 2 when only the lite app is installed and the host phone has a KR
                    // SIM.
                    int imgType = 0;
                    if("kr".equals(countryISO.toLowerCase(Locale.getDefault()))) {
                        ArrayList<String> appList = GearPayUpdateUtils.getExistMobileApps(getContext());
                        if(appList.contains("com.samsung.android.spay")){
                            String countryIso = "";
                            try {
                                // Reads the sales-code system property, defaulting to ETC, and
                                // maps it to an ISO code. An IOException leaves countryIso empty,
                                // which fails the kr test and gives imgType 0.
                                String cscCode = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code", "ETC");
                                GearPayPluginService.CountryInfo cInfo = GearPayPluginService.buildCscIsoMap(getContext(), cscCode);
                                countryIso = cInfo.ISO;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if(!"kr".equals(countryIso.toLowerCase(Locale.getDefault()))) {
                                imgType = 0;
                            } else {
                                imgType = 1;
                            }
                        } else if(appList.contains("com.samsung.android.spaylite")) {
                            if(GearPayPluginService.hasHostDeviceKRSim(getContext())) {
                                imgType = 2;
                            }
                        }
                    }
                    switch (imgType) {
                        case 2:
                            ((ImageView)mSamsungPayMenu.findViewById(R.id.menu_samsungpay_icon)).setImageResource(R.drawable.gm_settings_list_ic_pay_mini);
                            break;
                        case 1:
                            ((ImageView)mSamsungPayMenu.findViewById(R.id.menu_samsungpay_icon)).setImageResource(R.drawable.gm_settings_list_ic_pay_kr);
                            break;
                        default:
                            ((ImageView)mSamsungPayMenu.findViewById(R.id.menu_samsungpay_icon)).setImageResource(R.drawable.gm_settings_list_ic_pay);
                            break;
                    }
                    // Resource icons get zero padding, which removes padding left by an earlier
                    // custom icon.
                    mSamsungPayMenu.findViewById(R.id.menu_samsungpay_icon).setPadding(0, 0, 0, 0);
                }
            } else {
                settingsView.findViewById(R.id.SamsungPayDivider).setVisibility(View.GONE);
                mSamsungPayMenu.setVisibility(View.GONE);
            }
        } else {
            Log.d(TAG, "activity is null");
        }
    }

    private void updateBixby(){
    }

    /**
     * Sets the bixby row and its divider to the same visibility, so the divider always matches the
     * row.
     */
    private void showHideBixbySetting(boolean show){
        if (show) {
            mBixbyMenuDivider.setVisibility(View.VISIBLE);
            mBixbyMenu.setVisibility(View.VISIBLE);
        } else {
            mBixbyMenuDivider.setVisibility(View.GONE);
            mBixbyMenu.setVisibility(View.GONE);
        }
    }

    /**
     * First relabels the row with the installed app's label and keeps the layout label if the
     * package is not found. Then the row is shown only when HostManagerUtils.isSamsungDevice is
     * true and the explicit activity used by the click handler resolves.
     */
    private void updateSmartThings() {
        Context context = getActivity();
        if(context != null) {
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo ai = pm.getApplicationInfo("com.samsung.android.oneconnect", PackageManager.GET_META_DATA);
                final String newName = ai.loadLabel(pm).toString();
                ((SettingSingleTextItem)mSmartThingsMenu.findViewById(R.id.menu_smartthings_name)).setText(newName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        boolean isSamsungDevice = HostManagerUtils.isSamsungDevice();
        boolean isCallable = false;
        boolean existST = false;
        if (mContext != null) {
            final Intent intent = new Intent();
            intent.setComponent(new ComponentName(
                    "com.samsung.android.oneconnect",
                    "com.samsung.android.oneconnect.ui.SCMainActivity"));
            existST = HostManagerUtils.isExistPackage(mContext, "com.samsung.android.oneconnect");
            PackageManager pm = mContext.getPackageManager();
            if(pm != null) {
                // A non-empty match list means the click handler's explicit intent will find an
                // activity. If pm is null, isCallable stays false and the row is hidden.
                if(pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                    isCallable = true;
                } else {
                    isCallable = false;
                }
            }

            Log.d(TAG, "updateSmartThings() package exists : " + existST + " callable : " + isCallable);
        }

        showSmartThings((isSamsungDevice && isCallable) ? true : false);
    }

    /**
     * Shows or hides the row and its divider together. With a null context nothing changes.
     */
    private void showSmartThings(boolean canShow) {
        Context activity = getActivity();
        if(activity != null) {
            if (canShow) {
                settingsView.findViewById(R.id.smartThingsDivider).setVisibility(View.VISIBLE);
                mSmartThingsMenu.setVisibility(View.VISIBLE);
            } else {
                settingsView.findViewById(R.id.smartThingsDivider).setVisibility(View.GONE);
                mSmartThingsMenu.setVisibility(View.GONE);
            }
        } else {
            Log.d(TAG, "activity is null");
        }
    }

    /**
     * Starts GearPayPluginService with the enable-check action; FLAG_INCLUDE_STOPPED_PACKAGES lets
     * the intent reach packages in the stopped state. mBroadcastReceiver reacts to
     * GEARPAY_CHANGED_ENABLE by re-evaluating the pay row.
     */
    private void startCheckSPayEnabler (Context context, boolean needDownload) {
        Intent samsungpayIntent = new Intent(context, GearPayPluginService.class);
        samsungpayIntent.setAction("ACTION_SAMSUNGPAY_ENABLE_CHECK");
        samsungpayIntent.putExtra("needDownload", false);
        samsungpayIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        GearPayPluginService.startService(mContext, samsungpayIntent);
    }

    /**
     * Only GEARPAY_CHANGED_ENABLE, compared case-insensitively, triggers work; any other action it
     * receives is ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equalsIgnoreCase("com.samsung.android.gearplugin.GEARPAY_CHANGED_ENABLE")) {
                Log.d(TAG, "receive GEARPAY_CHANGED_ENABLE intent");
                UpdateSamsungPay();
            }
        }
    };

    /**
     * Senders must hold the accessory framework permission for their broadcasts to be delivered
     * here. A registration failure is only logged; the later unregister in onPause then throws and
     * is caught there.
     */
    private void registerForBroadCast(){
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("MGR_APPS_ICON_RES");
            intentFilter.addAction("com.samsung.android.gearplugin.GEARPAY_CHANGED_ENABLE");
            mContext.registerReceiver(mBroadcastReceiver, intentFilter, "com.samsung.accessory.permission.ACCESSORY_FRAMEWORK", null);
        } catch (Exception e) {
            Log.e(TAG, "Error while registering broadcast receiver! Error: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Starts from the built-in string and replaces it with the installed store app's label. An
     * empty string is returned only when there is no context.
     */
    private String getGalaxyAppsAppName(){
        String appName = "";

        if (getActivity() != null) {
            appName = getActivity().getResources().getString(R.string.samsungapps_new_name);
            PackageManager packageManager = getActivity().getPackageManager();
            if(packageManager != null) {
                try {
                    ApplicationInfo ai =
                            packageManager.getApplicationInfo("com.sec.android.app.samsungapps", 0);
                    // The null check covers getApplicationInfo returning null. A missing package
                    // throws instead, and the exception is ignored so the built-in string is kept.
                    final String newName = (String) ((ai != null) ? packageManager.getApplicationLabel(ai) : appName);
                    appName = newName;
                } catch (final PackageManager.NameNotFoundException ignored) {
                }
            }
        }

        return appName;
    }

    /**
     * Registered with TipsSetting in supportCapabilityCheck and removed in onDestroy. Every
     * callback re-evaluates the badge, whatever its flag.
     */
    private UpdateCheckListener listener = new UpdateCheckListener() {
        @Override
        public void onDataChanged(boolean dataChanged) {
            Log.d(TAG, "onDataChanged()");
            refreshAdapter();
        }
    };

    /**
     * The badge is shown only when connected, the connection type equals 1, at least one app has
     * an update and the badge flag is set. Otherwise it is hidden and its click listener cleared.
     * Once a context exists, notifyCardSizeChanged runs on every path, since showing or hiding the
     * badge can change the card's height.
     */
    private void refreshAdapter(){
        Log.d(TAG, "refreshAdapter()");
        if (mContext == null) {
            return;
        }
        int count = TipsSetting.getAppsForUpdate(mContext);
        boolean res = TipsSetting.getUpdateBadgeFlag(mContext);
        boolean isconnect = ConnectionManager.getInstance().getConnectionStatus();
        int connectType = HostManagerUtils.getConnectedType(HostManagerUtils.getCurrentDeviceID(mContext));
        if (mSamsungGalaxyAppsMenu_Badge != null && mSamsungGalaxyAppsMenu_Badge_Text != null) {
            if (isconnect && connectType == 1) {
                if (count == 0 || res == false) {
                    Log.d(TAG, "set update Badge to invisible.");
                    mSamsungGalaxyAppsMenu_Badge.setVisibility(View.GONE);
                    mSamsungGalaxyAppsMenu_Badge_Text.setOnClickListener(null);
                } else {
                    mSamsungGalaxyAppsMenu_Badge.setVisibility(View.VISIBLE);
                    Log.d(TAG, "count = " + count);
                    // One update uses the singular string. Any higher count fills the plural
                    // format; for example, 3 gives the multi string with 3 substituted.
                    if (count == 1) {
                        mSamsungGalaxyAppsMenu_Badge_Text.setText(R.string.update_noti_badge_single);
                    } else {
                        mSamsungGalaxyAppsMenu_Badge_Text.setText(String.format(
                                mContext.getString(R.string.update_noti_badge_multi), count));
                    }

                    mSamsungGalaxyAppsMenu_Badge_Text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "Badge Click!");
                            SALogUtil.insertSALog("201", 2010L, "SET_GalaxyApps_Update");
                            // Clearing the badge flag and the tip entries makes the next
                            // refreshAdapter hide the badge. commit writes synchronously, and the
                            // store opens and listeners are notified whether or not the write
                            // succeeds.
                            SharedPreferences prefs = mContext.getSharedPreferences("pmsharedprefernece", 0);
                            SharedPreferences.Editor prefEdit = prefs.edit();
                            prefEdit.putBoolean("update_badge_flag", false);
                            prefEdit.putBoolean("app_update_tip_show", false);
                            prefEdit.putString("app_update_app_name", null);
                            if(prefEdit.commit()) {
                                Log.d(TAG, "Badge Click and success commit.");
                            }
                            new GalaxyApps(mContext, 8);
                            TipsSetting.notifyAllListener(true);
                        }
                    });
                }
            } else {
                mSamsungGalaxyAppsMenu_Badge.setVisibility(View.GONE);
                mSamsungGalaxyAppsMenu_Badge_Text.setOnClickListener(null);
            }
        }
        notifyCardSizeChanged();
    }

    /**
     * Static, so it holds no reference to the card. Message 9001 becomes a TipsSetting
     * notification; other codes are only logged.
     */
    private static class AppInfoChangedHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "AppInfoChangedHandler() - " + msg.what);
            switch (msg.what) {
                case 9001:
                    TipsSetting.notifyAllListener(true);
                    break;
            }
        }
    }

    /**
     * Created with the Looper of the thread that constructs the card. It is set as the host
     * main-page listener between onResume and onPause.
     */
    private Handler mHandler = new AppInfoChangedHandler();

}
