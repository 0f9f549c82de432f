/*
 * Builds the settings card with three menu rows (notifications, apps and widgets) and keeps their
 * visibility in step with the connection state reported through the view callbacks. onCreateView
 * inflates the layout, reads the connected device's id, type and name, wires the click handlers
 * and applies the stored widgets capability. The apps and widgets rows open their screens only
 * once the host reports the app icons saved and, for widgets, the widget list filled. Otherwise a
 * waiting dialog is created and the requested screen is remembered in two flags. A broadcast that
 * registers in onResume then closes the dialog and opens that screen, and a handler lets the host
 * show or hide the widgets row.
 */
package com.samsung.android.gearoplugin.cards.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCard;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCardCollection;
import com.samsung.android.gearoplugin.activity.notification.NotificationListActivity;
import com.samsung.android.gearoplugin.activity.watchapps.HMWatchApps;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.activity.widgets.HMWidgetsLayout;
import com.samsung.android.gearoplugin.cards.CardsName;
import com.samsung.android.gearoplugin.cards.HostManagerConnectionInterface;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.MyWidgetsSetup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SettingsCard1 extends GearCardCollection implements SettingsCardInterface.View,HostManagerConnectionInterface{
    private static final String TAG = SettingsCard1.class.getSimpleName();
    /**
     * The single card this collection returns from onCreateView; it receives the inflated layout
     * as its view.
     */
    private final GearCard settingCard = new GearCard(CardsName.SETTING_CARD1, 2100);
    private LayoutInflater inflater;
    private Context mContext;
    private HostManagerInterface mHostManagerInterface;
    private SettingsCardInterface.Presenter mPresenter;
    private LinearLayout settingsView;
    private String mDeviceName, mDeviceId;
    private String device_type;
    private RelativeLayout mNotificationsMenu, mMyAppsMenu, mWidgetsMenu;
    private final WidgetVisibilityHandler mWidgetVisibilityHandler = new WidgetVisibilityHandler(this);
    /**
     * Remember which of the apps or widgets rows was tapped while icon or widget data was still
     * pending, so closeWaitingProgress knows which screen to open; at most one is true after a
     * click, and both are cleared when the waiting dialog is dismissed.
     */
    private boolean isAppsmenuClicked;
    private boolean isWidgetmenuClicked;
    private CommonDialog mWaitingProgressDialog = null;
    /**
     * Receives the host's notice that app icon resources are ready and closes the waiting dialog,
     * which in turn opens the screen the user had asked for.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("MGR_APPS_ICON_RES")) {
                Log.i(TAG, "broadcastMessage : MGR_APPS_ICON_RES intent");
                if (Utilities.DEBUGGABLE())
                    Toast.makeText(mContext, "broadcastMessage : MGR_APPS_ICON_RES intent", Toast.LENGTH_LONG).show();
                closeWaitingProgress();
            }
        }
    };

    @Override
    public Set<GearCard> onCreateView(Context context) {
        Log.d(TAG,"onCreateView: ");
        mContext = context;
        mPresenter = new SettingsCardPresenter(mContext,this);
        inflater = LayoutInflater.from(mContext);
        settingsView = (LinearLayout) inflater.inflate(getCardLayoutRes(),null);
        setCardName(CardsName.SETTING_CARD1);
        initConnectedDeviceInfo();
        initView();
        setOnClickListenerForViews();
        supportCapabilityCheck();
        settingCard.cardView = settingsView;
        // The returned set always holds just settingCard, built with an anonymous HashSet subclass
        // whose initializer adds it.
        return new HashSet<GearCard>(){
            {
                this.add(settingCard);
            }
        };
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        mPresenter.start();
        super.onResume();
        if(getmHostManagerInterface() != null) {
            mHostManagerInterface.setWidgetListener(mWidgetVisibilityHandler);
        }
        registerForBroadCast();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();
        // Drops pending show/hide messages so none reach the views after the card pauses.
        mWidgetVisibilityHandler.removeCallbacksAndMessages(null);
        if (getmHostManagerInterface() != null) {
            mHostManagerInterface.setWidgetListener(null);
        }
        // If registerForBroadCast failed in onResume, unregistering throws
        // IllegalArgumentException, so the exception is caught and only logged.
        try {
            mContext.unregisterReceiver(mBroadcastReceiver);
        } catch(Exception e) {
            Log.d(TAG, "onPause: Error while un-registering broadcast rec. Error: "+e);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
        mWidgetVisibilityHandler.removeCallbacksAndMessages(null);
        if (getmHostManagerInterface() != null) {
            mHostManagerInterface.setWidgetListener(null);
        }
        mPresenter.onDestroy();
    }

    /*
    On UPS mode end or device connect, menus must be displayed
     */
    @Override
    public void deviceConnected() {
        Log.d(TAG, "deviceConnected: ");
        updateMenuStatus(true,true,true);
        checkWidgetsLayoutVisibility();
    }

    /*
    On Device disconnect, menus must be displayed / hidden based on provided parameters
     */
    @Override
    public void deviceDisconnected() {
        Log.d(TAG, "deviceDisconnected: ");
        updateMenuStatus(
                Settings.NOTIFICATIONS.shouldDisplayWhenDisconnected(),
                Settings.APPS.shouldDisplayWhenDisconnected(),
                Settings.WIDGETS.shouldDisplayWhenDisconnected());
    }

    /*
    On UPS mode start, menus must be displayed / hidden based on provided parameters
     */
    @Override
    public void upsModeOn() {
        Log.d(TAG, "upsModeOn: ");
        updateMenuStatus(
                Settings.NOTIFICATIONS.shouldDisplayInUPSMode(),
                Settings.APPS.shouldDisplayInUPSMode(),
                Settings.WIDGETS.shouldDisplayInUPSMode());
    }

    /*
Turn on SCS mode. Menus must be displayed / hidden based on provided parameters
 */
    @Override
    public void scsModeOn() {
        Log.d(TAG, "scsModeOn: ");
        updateMenuStatus(
                Settings.NOTIFICATIONS.shouldDisplayWhenRemotelyConnected(),
                Settings.APPS.shouldDisplayWhenRemotelyConnected(),
                Settings.WIDGETS.shouldDisplayWhenRemotelyConnected());
    }

    @Override
    public void onBackendConnected() {
        // Restarts the presenter once the host backend becomes reachable, the same call made in
        // onResume.
        Log.d(TAG, "onBackendConnected: ");
        mPresenter.start();
    }

    private int getCardLayoutRes(){
        return R.layout.card_settings1;
    }

    /*
 Hide / Display menus based on parameters provided
  */
    private void updateMenuStatus(boolean displayNotificationsMenu, boolean displayMyAppsMenu, boolean displayWidgetsMenu) {
        SettingsCardHelper.updateMenuStatus(mNotificationsMenu, displayNotificationsMenu, Settings.NOTIFICATIONS,mContext);
        SettingsCardHelper.updateMenuStatus(mMyAppsMenu, displayMyAppsMenu, Settings.APPS,mContext);
        SettingsCardHelper.updateMenuStatus(mWidgetsMenu, displayWidgetsMenu, Settings.WIDGETS,mContext);
    }

    private void initConnectedDeviceInfo() {
        // device_type is read from stored settings with an empty default, so the logging branches
        // in the click handlers fall to their generic case when nothing is stored.
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        device_type = com.samsung.android.hostmanager.provider.Settings.System.getString(mContext, "last_connnected_device_type", "");
        mDeviceName = HostManagerUtils.getBTName(mDeviceId);

        Log.d(TAG, "device_id : " + mDeviceId);
        Log.d(TAG, "mDeviceName : " + mDeviceName);
        Log.d(TAG, "device_type : " + device_type);
    }

    private void initView()
    {
        mNotificationsMenu = (RelativeLayout) settingsView.findViewById(R.id.menu_notifications);
        mMyAppsMenu = (RelativeLayout) settingsView.findViewById(R.id.menu_myapps_layout);
        mWidgetsMenu = (RelativeLayout) settingsView.findViewById(R.id.menu_widgets_layout);
    }

    private void setOnClickListenerForViews()
    {
        // Called for its side effect: it fills mHostManagerInterface, which the click paths below
        // use directly without a null check.
        getmHostManagerInterface();
        mNotificationsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Settings Tab Menu :: onClick");
                SALogUtil.insertSALog("201", 2002L, "SET_Notifications");
                Context appContext = HostManagerApplication.getAppContext();
                // The device-type string picks the extra tag sent with the log event; unknown or
                // empty types use the plain tag.
                if ("Gear C".equals(device_type) || "Gear S3".equals(device_type)) {
                    new LoggerUtil.Builder(appContext, "G303").setExtra("S3/Notifications").buildAndSend();
                } else if ("Gear S2".equals(device_type)) {
                    new LoggerUtil.Builder(appContext, "G303").setExtra("S2/Notifications").buildAndSend();
                } else {
                    new LoggerUtil.Builder(appContext, "G303").setExtra("Notifications").buildAndSend();
                }
                Navigator.startSecondLvlFragment(getContext(), NotificationListActivity.class);
            }
        });

        mWidgetsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Settings Tab Widget Menu :: onClick");
                // Flags are set before the checks so that, if a waiting dialog appears,
                // closeWaitingProgress opens the widgets screen once icons arrive.
                isWidgetmenuClicked = true;
                isAppsmenuClicked = false;
                // The widgets screen opens only if both the icon status is done and the widget
                // list is present; either check may start the waiting dialog and request data
                // instead.
                if (isAppsIconResSaveCompleted()) {
                    isWidgetmenuClicked = true;
                    if(isWidgetsDataAvailable()){
                        launchWidgetsMenu(device_type);
                    }
                }
            }
        });
        mMyAppsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Settings Tab Apps Menu :: onClick");
                isAppsmenuClicked = true;
                isWidgetmenuClicked = false;
                // The apps screen opens at once only when icons are already saved; otherwise it is
                // opened later from closeWaitingProgress.
                if (isAppsIconResSaveCompleted()) {
                    launchMyAppsMenu(device_type);
                }
            }
        });
        // The label views inside each row are made non-focusable, leaving focus to the surrounding
        // clickable row.
        mNotificationsMenu.findViewById(R.id.menu_notifications_name).setFocusable(false);
        mMyAppsMenu.findViewById(R.id.menu_myapps_layout_name).setFocusable(false);
        mWidgetsMenu.findViewById(R.id.menu_widgets_layout_name).setFocusable(false);
    }

    private void supportCapabilityCheck()
    {
        checkWidgetsLayoutVisibility();
    }

    private Context getContext() {
        return mContext;
    }

    private Context getActivity() {
        return mContext;
    }

    private HostManagerInterface getmHostManagerInterface() {
        if(mHostManagerInterface == null) {
            mHostManagerInterface = HostManagerInterface.getInstance();
        }
        return mHostManagerInterface;
    }

    /**
     * Reads the host's icon status for the current device: done returns true with no dialog; none
     * starts the waiting dialog and asks the host for icons; any other non-null value starts the
     * dialog only; null returns false without a dialog. With no device id it returns true, so the
     * menu opens unchecked.
     */
    private boolean isAppsIconResSaveCompleted() {
        String deviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        if(TextUtils.isEmpty(deviceId)) {
            mHostManagerInterface.logging(TAG, "isAppsIconResSaveCompleted() deviceId is empty, can't receive the preference from HM");
            return true;
        }
        String isAppsIconSaved = mHostManagerInterface.getPreferenceWithFilename(deviceId,
                "pref_app_icon_msg", deviceId + "_status");
        Log.d(TAG, "isAppsIconSaved = "+isAppsIconSaved);
        if (isAppsIconSaved != null) {
            if (!isAppsIconSaved.equalsIgnoreCase("done")) {
                startWaitingProgress();
                if (isAppsIconSaved.equalsIgnoreCase("none")) {
                    mHostManagerInterface.requestAppsIcon(deviceId);
                }
            }
            return isAppsIconSaved.equalsIgnoreCase("done");
        }
        return false;
    }

    public void startWaitingProgress() {
        Log.i(TAG, "startWaitingProgress()");
        Context context = getContext();
        if (context != null) {
            // A fresh dialog replaces any earlier one in mWaitingProgressDialog;
            // closeWaitingProgress only acts on the one held here.
            mWaitingProgressDialog = new CommonDialog(context, 0, 4, 0);
            mWaitingProgressDialog.createDialog();
            mWaitingProgressDialog.setMessage(mContext.getString(R.string.progressdialog_please_wait));

            mWaitingProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.d(TAG, "mWaitingProgressDialog onDismissed");
                    isAppsmenuClicked = false;
                    isWidgetmenuClicked = false;
                }
            });
        } else {
            Log.e(TAG, "context is null!!!");
        }
    }

    private void launchMyAppsMenu(String device_type) {
        Context appContext = HostManagerApplication.getAppContext();
        SALogUtil.insertSALog("201", 2003L, "SET_Apps");
        if ("Gear C".equals(device_type) || "Gear S3".equals(device_type)) {
            new LoggerUtil.Builder(appContext, "G303").setExtra("S3/Applications").buildAndSend();
        } else if ("Gear S2".equals(device_type)) {
            new LoggerUtil.Builder(appContext, "G303").setExtra("S2Applications/").buildAndSend();
        } else {
            new LoggerUtil.Builder(appContext, "G303").setExtra("Applications").buildAndSend();
        }
        Navigator.startSecondLvlFragment(getContext(), HMWatchApps.class);
    }

    private void launchWidgetsMenu(String device_type) {
        String details = "SET_Widgets";
        SALogUtil.insertSALog("201", 2025L, details);
        Context appContext = HostManagerApplication.getAppContext();
        if ("Gear C".equals(device_type) || "Gear S3".equals(device_type)) {
            new LoggerUtil.Builder(appContext, "G303").setExtra("S3/Applications").buildAndSend();
        } else if ("Gear S2".equals(device_type)) {
            new LoggerUtil.Builder(appContext, "G303").setExtra("S2Applications/").buildAndSend();
        } else {
            new LoggerUtil.Builder(appContext, "G303").setExtra("Applications").buildAndSend();
        }
        Navigator.startSecondLvlFragment(getContext(), HMWidgetsLayout.class);
    }

    /**
     * Treats the widgets data as missing when the list is null, empty or its first entry has an
     * empty app name; then it starts the waiting dialog, asks the host to sync app info and
     * returns false. An empty device id returns true so the screen opens unchecked.
     */
    private boolean isWidgetsDataAvailable(){
        String deviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        if(TextUtils.isEmpty(deviceId)) {
            mHostManagerInterface.logging(TAG, "isAppsIconResSaveCompleted() deviceId is empty, can't receive the preference from HM");
            return true;
        }

        ArrayList<MyWidgetsSetup> widgetsSetupList =  mHostManagerInterface.getMyWidgetsSetup(mDeviceId);
        Log.d(TAG, "isWidgetsDataAvailable widgetsSetupList: "+widgetsSetupList);
        if(widgetsSetupList == null || widgetsSetupList.size() <=0 || TextUtils.isEmpty(widgetsSetupList.get(0).getmAppName())){
            startWaitingProgress();
            HostManagerInterface.getInstance().syncAppsInfoFromPlugin(deviceId, 3);
            return false;
        }
        return true;
    }

    private void showHideWidgetLayout(int status){
        mWidgetsMenu.setVisibility(status);
    }
    /**
     * Applies the stored widgets_reorder capability directly: true shows the row and false hides
     * it.
     */
    private void hideWidgetsLayout() {
        boolean showWidgetsValue = HostManagerUtils.getCapabilityPreference(mContext, "widgets_reorder");
        Log.d(TAG, "hideWidgetsLayout showWidgetsValue: " + showWidgetsValue);
        showHideWidgetLayout(showWidgetsValue ? View.VISIBLE : View.GONE);
    }

    private void checkWidgetsLayoutVisibility() {
        Log.d(TAG, "checkWidgetsLayoutVisibility() called");
        // This flag marks that the widgets capability must be read again from the wearable; it
        // defaults to false, so the re-read happens only after something sets it.
        boolean needToReadWidgetsCapability = getContext().getSharedPreferences(
                "widgets_pref_fota", Context.MODE_PRIVATE).getBoolean("widgets_fota_refresh", false);
        Boolean showWidgetsValue = HostManagerUtils.getCapabilityPreference(getContext(), "widgets_reorder");
        Log.d(TAG, "SupportCapabilityCheck needToReadWidgetsCapability: " + needToReadWidgetsCapability + " showWidgetsValue: " + showWidgetsValue);
        // The row is hidden only when the capability is stored as false; a missing key also reads
        // false but leaves the row as laid out.
        if (!showWidgetsValue && getContext().getSharedPreferences("capability_pref", Context.MODE_PRIVATE).contains("widgets_reorder")) {
            showHideWidgetLayout(View.GONE);
        }

        // When the host is reachable and a refresh is pending, the wearable's widgets feature is
        // re-queried, saved as the capability, applied to the row, and the refresh flag is cleared
        // so this runs once per request.
        if ((HostManagerInterface.getInstance().IsAvailable() && needToReadWidgetsCapability)) {
            Boolean showWidgetsLayout = Utilities.isSupportFeatureWearable(mDeviceId, "support.widgets");
            Log.d(TAG, "After fetching the value of widgets re-order showWidgetsLayout: " + showWidgetsLayout);
            HostManagerUtils.updateCapabilityPreference(getContext(), "widgets_reorder", showWidgetsLayout);
            hideWidgetsLayout();
            SharedPreferences sp = getContext().getSharedPreferences("widgets_pref_fota", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("widgets_fota_refresh", false);
            editor.apply();
        }
    }

    private void registerForBroadCast(){
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("MGR_APPS_ICON_RES");
            // Passing the permission string means only senders holding that permission can deliver
            // MGR_APPS_ICON_RES here; the null scheduler runs onReceive on the main thread.
            mContext.registerReceiver(mBroadcastReceiver, filter
                    , "com.samsung.accessory.permission.ACCESSORY_FRAMEWORK"
                    , null);
        } catch (Exception e) {
            Log.e(TAG, "Error while registering broadcast receiver! Error: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Acts only when a dialog exists and is showing: it dismisses and clears it, then opens the
     * apps screen if that row was tapped, else the widgets screen if that was tapped. A broadcast
     * with no showing dialog just logs.
     */
    private void closeWaitingProgress() {
        Log.i(TAG, "closeWaitingProgress()");
        if (mWaitingProgressDialog != null) {
            if (mWaitingProgressDialog.isShowing()) {
                mWaitingProgressDialog.dismiss();
                mWaitingProgressDialog = null;
                if (isAppsmenuClicked) {
                    launchMyAppsMenu(device_type);
                } else if (isWidgetmenuClicked) {
                    launchWidgetsMenu(device_type);
                }
            } else {
                Log.e(TAG, "closeWaitingProgress() - mWaitingProgressDialog is not showing!!!");
            }
        } else {
            Log.e(TAG, "closeWaitingProgress() - mWaitingProgressDialog is null!!!");
        }
    }

    /**
     * Holds the card through a weak reference so that queued messages do not keep a discarded card
     * alive; messages arriving after the card is gone or has no context are dropped.
     */
    private static class WidgetVisibilityHandler extends Handler{
        private final WeakReference<SettingsCard1> mActivity;
        public WidgetVisibilityHandler (SettingsCard1 activity){
            mActivity = new WeakReference<SettingsCard1>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SettingsCard1 activity = mActivity.get();
            if (activity == null || activity.getContext() == null) {
                Log.e(TAG, "WidgetVisibilityHandler handleMessage() activity is finishing...");
                return;
            }
            Log.i(TAG, "WidgetVisibilityHandler() - " + msg.what);
            // 0 hides the widgets menu, 1 shows it
            switch (msg.what) {
                case 0:
                    activity.showHideWidgetLayout(View.GONE);
                    break;

                case 1:
                    activity.showHideWidgetLayout(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }
    }
}
