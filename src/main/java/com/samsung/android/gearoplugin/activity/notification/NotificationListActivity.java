/*
 * Shows and edits the notification settings of one connected wearable, keyed by mDeviceId.
 * onResume resolves the device id and waits for HostManagerInterface to connect. processOnResume
 * then reads NotificationSettings into the rows, applies the master switch and the power-saving
 * overrides, and registers the broadcast receiver and listeners. User input arrives through
 * onClick and CustomOnCheckedChangeListener. These dispatch to one method per setting, which
 * writes through NSHostManager or HostManagerInterface. Broadcasts and SettingsHandler messages
 * push outside changes back into the rows; onPause and onDestroy undo the registrations and
 * release references.
 */
package com.samsung.android.gearoplugin.activity.notification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.NSHostManager;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMKillableActivity;
import com.samsung.android.gearoplugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.notification.logging.NotificationLoggingInfo;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearoplugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.constant.NSUIConstants;
import com.samsung.android.gearoplugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lets the user manage the notification settings of the connected gear:
 * the master switch, the managed app list and the individual notification options.
 */
public class NotificationListActivity extends BaseFragment implements View.OnClickListener, ActionBarHelper.ActionBarListener {
    private static final String TAG = "NotificationListActivity";
    /**
     * Fetched again in each onResume and set to null in unRegisterListener. Used for connection
     * state, host features, JSON sends, the settings-setup store and the wearable-change handler.
     */
    private HostManagerInterface mHostManagerInterface;
    /**
     * Reads and writes notification settings per device id. It is set to null in onDestroy, so
     * most callers check it before use.
     */
    private NSHostManager mNSHostManagerInterface;
    private Context mContext;
    private Activity mParentActivity;
    private Switch mCustomSwitch;
    private TextView mOnOffTextView;
    private RelativeLayout mLinearSwitch;
    private SettingDoubleTextItem mGearNotificationManageLayout;
    private SettingDoubleTextWithSwitchItem mShowWhileWearingGearLayout;
    private SettingDoubleTextWithSwitchItem mGearSilentPhoneAlertsLayout;
    private SettingDoubleTextWithSwitchItem mGearViewDetailsByGestureLayout;
    private SettingDoubleTextWithSwitchItem mGearTurnScreenOnLayout;
    private SettingDoubleTextWithSwitchItem mGearSmartRelayLayout;
    private SettingDoubleTextWithSwitchItem mGearNotiIndicatorLayout;
    private SettingDoubleTextWithSwitchItem mShowWhileUsingPhoneLayout;
    /**
     * Both dialogs are kept in fields so clearView can dismiss one that is still showing when the
     * fragment is destroyed.
     */
    private CommonDialog mRetrieveDialog = null;
    private CommonDialog mShowWhileUsingPhoneDialog = null;
    /**
     * Each divider is hidden or shown together with its row when the feature is unsupported.
     */
    private View mGearSilentPhoneAlertDivider, mGearSmartRelayDivider;
    /**
     * Refreshed on every processOnResume. While true, most change handlers skip their writes and
     * displayUPSM pins the rows to fixed states.
     */
    private boolean mIsUpsm;
    /**
     * A new instance is created in each onCreateView. It counts on/off flips of four switches, and
     * sendSaLogOnDestroy writes those counts out.
     */
    private NotificationLoggingInfo mLoggingInfo;
    /**
     * Key for every settings read and write; it stays null until onResume sets it.
     */
    private String mDeviceId;

    /**
     * Caches the hosting activity as both mContext and mParentActivity. Every row is later looked
     * up through the activity with findViewById, not through the fragment's own view. The static
     * flag on HMSecondFragmentActivity is cleared before super.onCreate runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        HMSecondFragmentActivity.isReadLocally = false;
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mParentActivity = (Activity) mContext;
        mNSHostManagerInterface = NSHostManager.getInstance();
    }

    /**
     * Only inflates the layout, sets the title and installs the key listener on the scroll view.
     * Rows are not bound here; loadUi binds them after the host connection is known to be up.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SALogUtil.insertSALog("660");
        View mView = inflater.inflate(R.layout.notification_activity, container, false);
        mParentActivity.setTitle(mContext.getString(R.string.menu_notification));
        mLoggingInfo = new NotificationLoggingInfo();
        HMKillableActivity.setKeyListener(mView, R.id.notification_scrollview, getActivity());
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mActionBarHelper.setActionBarListener(this);
        Activity parentActivity = mParentActivity;
        mHostManagerInterface = HostManagerInterface.getInstance();
        Intent intent = null;
        // The parent activity's intent is only a fallback source of the device id below.
        if (parentActivity != null && parentActivity.getIntent() != null) {
            intent = parentActivity.getIntent();
        }

        // The current device id from HostManagerUtils takes priority. The intent's
        // "device_address" extra is used only when that id is null; if both are missing, mDeviceId
        // keeps its previous value.
        if (HostManagerUtils.getCurrentDeviceID(mContext) != null) {
            setDeviceId(HostManagerUtils.getCurrentDeviceID(mContext));
        } else if (intent != null) {
            setDeviceId(intent.getStringExtra("device_address"));
        }

        // When the interface is already available, the UI is filled at once. Otherwise
        // processOnResume runs later from the queued connection callback, so the rows stay unbound
        // until the connection comes up.
        if (mHostManagerInterface.IsAvailable()) {
            Log.d(TAG, "HostManagerInterface is available");
            processOnResume();
        } else {
            Log.w(TAG, "HostManagerInterface is not available. Waiting connection");
            mHostManagerInterface.addConnCallbackToQ(new BaseHostManagerInterface.OnConnectedCb() {
                @Override
                public void onConnected() {
                    Log.d(TAG, "onConnected HostManagerInterface");
                    processOnResume();
                }
            }, 0);
        }
    }

    /**
     * The order matters. loadUi must run first because every later step uses the row fields.
     * displayUPSM then overrides what isSwitchOn set, and manageMasterSwitch(false) syncs the
     * switch text and background. Listeners are registered last, so on the first resume the
     * setChecked calls above do not reach the change handlers.
     */
    private void processOnResume() {
        mIsUpsm = Utilities.isUltraPowerSavingMode(mDeviceId);
        loadUi();
        isSwitchOn(getNotificationSettings().isOn());
        if (mIsUpsm) {
            displayUPSM(getNotificationSettings().isOn());
        }
        manageMasterSwitch(false);
        setContentDescriptions();
        registerUpdateReceiver();
        registerListener();
    }

    /**
     * Also rerun by the NOTIFICATION_LIST_COMPLETE broadcast. loadShowWhileUsingPhoneUi must come
     * before loadGearSmartRelayUi, because the smart relay step can restyle the using-phone row.
     */
    private void loadUi() {
        mLinearSwitch = (RelativeLayout) mParentActivity.findViewById(R.id.switch_container);
        mOnOffTextView = (TextView) mParentActivity.findViewById(R.id.switch_text);
        mCustomSwitch = (Switch) mParentActivity.findViewById(R.id.switch_btn);
        loadGearNotificationManageUi();
        loadShowWhileWearingGearUi();
        loadGearSilentPhoneAlertsUi();
        loadGearViewDetailsByGestureUi();
        loadNotiIndicatorUi();
        loadGearTurnScreenOnUi();
        loadShowWhileUsingPhoneUi();
        loadGearSmartRelayUi();
    }

    private void loadGearNotificationManageUi() {
        mGearNotificationManageLayout = (SettingDoubleTextItem) mParentActivity.findViewById(R.id.ManageLinear);
        // When the activity was started with the "OOBE" extra and the app list is not prepared
        // yet, the row shows a please-wait text and returns. The LIST_COMPLETE broadcast later
        // reruns loadUi, which fills in the real count.
        if (mParentActivity.getIntent() != null && mParentActivity.getIntent().hasExtra("OOBE")) {
            Log.d(TAG, "isDonePrepareAppList: " + mNSHostManagerInterface.isDonePrepareAppList(mDeviceId));
            if (mNSHostManagerInterface != null && !mNSHostManagerInterface.isDonePrepareAppList(mDeviceId)) {
                mGearNotificationManageLayout.setSubText(R.string.progressdialog_please_wait);
                return;
            }
        }
        setNotificationManageSubText();
    }

    /**
     * Picks the sub text from the marked-app count. For example, 0 gives none_selected and 1 gives
     * one_app_selected. A count of 5 goes to the plural resource, with 5 used both to choose the
     * plural form and as its format argument.
     */
    private void setNotificationManageSubText() {
        int selectedCount = getSelectedAppCount();
        if (selectedCount == 0) {
            mGearNotificationManageLayout.setSubText(R.string.none_selected);
        } else if (selectedCount == 1) {
            mGearNotificationManageLayout.setSubText(R.string.one_app_selected);
        } else {
            String strSelectedCount = getResources().getQuantityString(R.plurals.selected_app_count,
                    selectedCount, selectedCount);
            mGearNotificationManageLayout.setSubText(strSelectedCount);
        }
    }

    private void loadShowWhileWearingGearUi() {
        Log.d(TAG, "loadShowWhileWearingGearUi");
        mShowWhileWearingGearLayout = (SettingDoubleTextWithSwitchItem) mParentActivity.findViewById(R.id.ShowWhileWearingGearLinear);
        mShowWhileWearingGearLayout.setSwitchFocusable(false);
        mShowWhileWearingGearLayout.setChecked(getNotificationSettings().getShowWhileWearingGear());
    }

    private void loadGearSilentPhoneAlertsUi() {
        Log.d(TAG, "loadGearSilentPhoneAlertsUi");
        mGearSilentPhoneAlertDivider = mParentActivity.findViewById(R.id.GearSilentPhoneDivider);
        mGearSilentPhoneAlertsLayout = (SettingDoubleTextWithSwitchItem) mParentActivity.findViewById(R.id.GearSilentPhoneLinear);
        // The silent-phone row exists only on Android N and later. Its switch is clickable
        // directly, and the row is enabled only while show-while-wearing is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.d(TAG, "SilentPhoneAlert support from N os.");
            mGearSilentPhoneAlertDivider.setVisibility(View.VISIBLE);
            mGearSilentPhoneAlertsLayout.setVisibility(View.VISIBLE);
            mGearSilentPhoneAlertsLayout.setDividerVisibility(View.VISIBLE);
            mGearSilentPhoneAlertsLayout.setSwitchClickable(true);
            mGearSilentPhoneAlertsLayout.setChecked(getNotificationSettings().getSilentPhoneAlert());
            mGearSilentPhoneAlertsLayout.setEnabled(getNotificationSettings().getShowWhileWearingGear());
        } else {
            Log.d(TAG, "SilentPhoneAlert is not Supported, so Hide it");
            mGearSilentPhoneAlertDivider.setVisibility(View.GONE);
            mGearSilentPhoneAlertsLayout.setVisibility(View.GONE);
        }
    }

    private void loadGearViewDetailsByGestureUi() {
        Log.d(TAG, "loadGearViewDetailsByGestureUi");
        mGearViewDetailsByGestureLayout = (SettingDoubleTextWithSwitchItem) mParentActivity.findViewById(R.id.GearViewDetailsByGestureLinear);
        mGearViewDetailsByGestureLayout.setSwitchFocusable(false);
        mGearViewDetailsByGestureLayout.setChecked(getNotificationSettings().getDetailByGesture());
    }

    private void loadNotiIndicatorUi() {
        Log.d(TAG, "loadNotiIndicatorUi");
        // The indicator divider and row are always shown. The row's switch is clickable directly,
        // because tapping the row itself opens a detail screen.
        View view = mParentActivity.findViewById(R.id.GearNotiIndicatorDivider);
        view.setVisibility(View.VISIBLE);
        mGearNotiIndicatorLayout = (SettingDoubleTextWithSwitchItem) mParentActivity.findViewById(R.id.GearNotiIndicatorLinear);
        mGearNotiIndicatorLayout.setDividerVisibility(View.VISIBLE);
        mGearNotiIndicatorLayout.setSwitchClickable(true);
        mGearNotiIndicatorLayout.setChecked(getNotificationSettings().getIndicationOnoff());
    }

    private void loadGearTurnScreenOnUi() {
        Log.d(TAG, "loadGearTurnScreenOnUi");
        mGearTurnScreenOnLayout = (SettingDoubleTextWithSwitchItem) mParentActivity.findViewById(R.id.GearTurnScreenOnLinear);
        mGearTurnScreenOnLayout.setSwitchFocusable(false);
        mGearTurnScreenOnLayout.setChecked(getNotificationSettings().getScreenOnoff());
    }

    private void loadShowWhileUsingPhoneUi() {
        Log.d(TAG, "loadShowWhileUsingPhoneUi");
        mShowWhileUsingPhoneLayout = (SettingDoubleTextWithSwitchItem) mParentActivity.findViewById(R.id.ShowWhileUsingPhoneLinear);
        mShowWhileUsingPhoneLayout.setSwitchFocusable(false);
        // With no lock screen set and the stored value off, the row is forced on and true is saved
        // back. For example, lock none plus stored false gives a checked row and a saved true.
        // Either way, the row is only touched while it is enabled.
        if (NotificationUtil.isLockNone(mContext) && !getNotificationSettings().getShowWhileUsingPhone()) {
            if (mShowWhileUsingPhoneLayout.isEnabled()) {
                mShowWhileUsingPhoneLayout.setChecked(true);
                if (null != mNSHostManagerInterface) {
                    NotificationSettings settings = getNotificationSettings();
                    settings.setShowWhileUsingPhone(true);
                    mNSHostManagerInterface.setNotificationSettings(mDeviceId, settings);
                }
            }
        } else {
            if (mShowWhileUsingPhoneLayout.isEnabled()) {
                mShowWhileUsingPhoneLayout.setChecked(getNotificationSettings().getShowWhileUsingPhone());
            }
        }
    }

    private void loadGearSmartRelayUi() {
        Log.d(TAG, "loadGearSmartRelayUi");
        mGearSmartRelayDivider = mParentActivity.findViewById(R.id.GearSmartRelayDivider);
        mGearSmartRelayLayout = (SettingDoubleTextWithSwitchItem) mParentActivity.findViewById(R.id.GearSmartRelayLinear);
        // features stays null when there is no interface or host status;
        // NotificationUtil.isSmartRelaySupported then decides with that null map.
        HashMap<String, String> features = null;
        if (null != mHostManagerInterface && null != mHostManagerInterface.getHostStatus()) {
            features = mHostManagerInterface.getHostStatus().getDeviceFeature();
        }
        if (NotificationUtil.isSmartRelaySupported(mContext, features)) {
            Log.d(TAG, "checkSmartRelay is Supported, so Show it");
            mGearSmartRelayDivider.setVisibility(View.VISIBLE);
            mGearSmartRelayLayout.setVisibility(View.VISIBLE);
            mGearSmartRelayLayout.setDividerVisibility(View.VISIBLE);
            mGearSmartRelayLayout.setSwitchClickable(true);
            // Only the label differs between the two texts; the switch always reads getSmartRelay.
            if (NotificationUtil.isSmartTossNeeded()) {
                mGearSmartRelayLayout.setText(R.string.setting_smart_toss);
            } else {
                mGearSmartRelayLayout.setText(R.string.setting_smart_relay);
            }
            mGearSmartRelayLayout.setChecked(getNotificationSettings().getSmartRelay());
        } else {
            Log.d(TAG, "checkSmartRelay is not Supported, so Hide it");
            mGearSmartRelayDivider.setVisibility(View.GONE);
            mGearSmartRelayLayout.setVisibility(View.GONE);
            // With the smart relay row hidden, 2 is passed to setBackgroundWithRoundedCorner on
            // the using-phone row, which loadUi has already bound.
            if (null != mShowWhileUsingPhoneLayout) {
                mShowWhileUsingPhoneLayout.setBackgroundWithRoundedCorner(2);
            }
        }
    }

    /**
     * Uses each row's current checked state, so it must run after loadUi and the UPSM overrides.
     */
    private void setContentDescriptions() {
        setContentDescriptionsForSettingsLayout(mShowWhileWearingGearLayout,
                mShowWhileWearingGearLayout.isChecked());
        setContentDescriptionsForSettingsLayout(mGearSilentPhoneAlertsLayout,
                mGearSilentPhoneAlertsLayout.isChecked());
        setContentDescriptionsForSettingsLayout(mGearViewDetailsByGestureLayout,
                mGearViewDetailsByGestureLayout.isChecked());
        setContentDescriptionsForSettingsLayout(mGearNotiIndicatorLayout,
                mGearNotiIndicatorLayout.isChecked());
        setContentDescriptionsForSettingsLayout(mGearTurnScreenOnLayout,
                mGearTurnScreenOnLayout.isChecked());
        setContentDescriptionsForSettingsLayout(mShowWhileUsingPhoneLayout,
                mShowWhileUsingPhoneLayout.isChecked());
        setContentDescriptionsForSettingsLayout(mGearSmartRelayLayout,
                mGearSmartRelayLayout.isChecked());
    }

    /**
     * Builds text, sub text and switch state into one accessibility string. For example, a checked
     * row with text "Turn on screen" and sub text "S" becomes "Turn on screen, S, onswitch".
     */
    private void setContentDescriptionsForSettingsLayout(
            SettingDoubleTextWithSwitchItem settingsLayout, boolean isChecked) {
        String contentDescription = settingsLayout.getTextString() + ", "
                + settingsLayout.getSubText();
        if (isChecked) {
            contentDescription += ", " + "onswitch";
        } else {
            contentDescription += ", " + "offswitch";
        }
        settingsLayout.setContentDescription(contentDescription);
    }

    /**
     * Only the receiver is removed here. Click and switch listeners and the settings handler stay
     * attached until onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        unRegisterReceiver();
    }

    /**
     * The counters are flushed first, while mLoggingInfo still holds this session's counts.
     * unRegisterReceiver runs again even after onPause has removed the receiver; that second call
     * is absorbed by its IllegalArgumentException catch. mUpdateReceiver is set to null only after
     * it has been unregistered.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        sendSaLogOnDestroy();
        unRegisterListener();
        unRegisterReceiver();
        clearView();
        mDeviceId = null;
        mSettingsHandler = null;
        mUpdateReceiver = null;
        mNSHostManagerInterface = null;
        mContext = null;
        if (Utilities.isTablet()) {
            Log.d(TAG, "onDestroy takes this model is a TABLET");
        }
        System.gc();
        super.onDestroy();
        Log.i(TAG, "onDestroy ends");
    }

    /**
     * Sends on-to-off and off-to-on counts only for the four switches whose listener branches
     * increase mLoggingInfo: master, indicator, silent phone and smart relay.
     */
    private void sendSaLogOnDestroy() {
        SALogUtil.insertSALog("660", 6601L, "Notification switch", NSUIConstants.getOnOffCountStirng(mLoggingInfo.getNotiAll().getOnOff(), mLoggingInfo.getNotiAll().getOffOn()));
        SALogUtil.insertSALog("660", 6607L, "Notification indicator_Switch", NSUIConstants.getOnOffCountStirng(mLoggingInfo.getNotiIndicator().getOnOff(), mLoggingInfo.getNotiIndicator().getOffOn()));
        SALogUtil.insertSALog("660", 6611L, "Mute connected phone_Switch", NSUIConstants.getOnOffCountStirng(mLoggingInfo.getSilentPhoneAlert().getOnOff(), mLoggingInfo.getSilentPhoneAlert().getOffOn()));
        SALogUtil.insertSALog("660", 6613L, "Smart relay_Switch", NSUIConstants.getOnOffCountStirng(mLoggingInfo.getSmartRelay().getOnOff(), mLoggingInfo.getSmartRelay().getOffOn()));
    }

    /**
     * Registers the two actions that mUpdateReceiver handles. The receiver is registered on every
     * processOnResume and removed on every onPause.
     */
    private void registerUpdateReceiver() {
        Log.d(TAG, "registerUpdateReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.hostmanager.action.NOTIFICATION_SETTTING_UPDATE");
        filter.addAction("android.intent.hostmanager.action.NOTIFICATION_LIST_COMPLETE");
        mParentActivity.registerReceiver(mUpdateReceiver, filter);
    }

    private void unRegisterReceiver() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // That happens when onDestroy follows onPause, or when the host never connected, so the
        // exception is logged and ignored.
        try {
            if (null != mUpdateReceiver) {
                mParentActivity.unregisterReceiver(mUpdateReceiver);
            }
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "Receiver not registered");
            ex.printStackTrace();
        }
    }

    private void registerListener() {
        // mSettingsHandler receives setting changes made on the wearable. Each row gets a click
        // listener, and each switch gets its own CustomOnCheckedChangeListener tagged with the
        // setting it controls.
        mHostManagerInterface.setSettingsSetupListener(mSettingsHandler);
        mLinearSwitch.setOnClickListener(this);
        mGearNotificationManageLayout.setOnClickListener(this);
        mShowWhileWearingGearLayout.setOnClickListener(this);
        mGearSilentPhoneAlertsLayout.setOnClickListener(this);
        mGearViewDetailsByGestureLayout.setOnClickListener(this);
        mGearNotiIndicatorLayout.setOnClickListener(this);
        mGearTurnScreenOnLayout.setOnClickListener(this);
        mShowWhileUsingPhoneLayout.setOnClickListener(this);
        mGearSmartRelayLayout.setOnClickListener(this);
        mCustomSwitch.setOnCheckedChangeListener(new CustomOnCheckedChangeListener(NotificationConstants.Settings.ON_OFF));
        mShowWhileWearingGearLayout.setSwitchCheckedChangeListener(new CustomOnCheckedChangeListener(NotificationConstants.Settings.WEARING_GEAR));
        mGearSilentPhoneAlertsLayout.setSwitchCheckedChangeListener(new CustomOnCheckedChangeListener(NotificationConstants.Settings.SILENT_PHONE));
        mGearViewDetailsByGestureLayout.setSwitchCheckedChangeListener(new CustomOnCheckedChangeListener(NotificationConstants.Settings.VIEW_DETAIL));
        mGearNotiIndicatorLayout.setSwitchCheckedChangeListener(new CustomOnCheckedChangeListener(NotificationConstants.Settings.INDICATOR));
        mGearTurnScreenOnLayout.setSwitchCheckedChangeListener(new CustomOnCheckedChangeListener(NotificationConstants.Settings.GEAR_SCREEN_ON));
        mShowWhileUsingPhoneLayout.setSwitchCheckedChangeListener(new CustomOnCheckedChangeListener(NotificationConstants.Settings.USING_PHONE));
        mGearSmartRelayLayout.setSwitchCheckedChangeListener(new CustomOnCheckedChangeListener(NotificationConstants.Settings.SMART_RELAY));
    }

    private void unRegisterListener() {
        // Each field is checked for null because processOnResume may never have run, for example
        // when the host never connected. Every row is set to null after its click listener is
        // cleared.
        if (null != mHostManagerInterface) {
            mHostManagerInterface.setSettingsSetupListener(null);
            mHostManagerInterface = null;
        }
        if (null != mLinearSwitch) {
            mLinearSwitch.setOnClickListener(null);
            mLinearSwitch = null;
        }

        if (null != mGearNotificationManageLayout) {
            mGearNotificationManageLayout.setOnClickListener(null);
            mGearNotificationManageLayout = null;
        }

        if (null != mShowWhileWearingGearLayout) {
            mShowWhileWearingGearLayout.setOnClickListener(null);
            mShowWhileWearingGearLayout = null;
        }
        if (null != mGearSilentPhoneAlertsLayout) {
            mGearSilentPhoneAlertsLayout.setOnClickListener(null);
            mGearSilentPhoneAlertsLayout = null;
        }
        if (null != mGearViewDetailsByGestureLayout) {
            mGearViewDetailsByGestureLayout.setOnClickListener(null);
            mGearViewDetailsByGestureLayout = null;
        }
        if (null != mGearNotiIndicatorLayout) {
            mGearNotiIndicatorLayout.setOnClickListener(null);
            mGearNotiIndicatorLayout = null;
        }
        if (null != mGearTurnScreenOnLayout) {
            mGearTurnScreenOnLayout.setOnClickListener(null);
            mGearTurnScreenOnLayout = null;
        }
        if (null != mShowWhileUsingPhoneLayout) {
            mShowWhileUsingPhoneLayout.setOnClickListener(null);
            mShowWhileUsingPhoneLayout = null;
        }
        if (null != mGearSmartRelayLayout) {
            mGearSmartRelayLayout.setOnClickListener(null);
            mGearSmartRelayLayout = null;
        }
    }

    private void clearView() {
        // Dismisses any dialog still on screen before dropping the reference. Some fields cleared
        // here were already set to null by unRegisterListener; clearing them again is harmless.
        if (null != mRetrieveDialog && mRetrieveDialog.isShowing()) {
            mRetrieveDialog.dismiss();
        }
        mRetrieveDialog = null;
        if (null != mShowWhileUsingPhoneDialog && mShowWhileUsingPhoneDialog.isShowing()) mShowWhileUsingPhoneDialog.dismiss();
        mShowWhileUsingPhoneDialog = null;
        mGearSmartRelayLayout = null;
        mGearSmartRelayDivider = null;
        mGearSilentPhoneAlertsLayout = null;
        mGearSilentPhoneAlertDivider = null;
        mGearNotificationManageLayout = null;
    }

    /**
     * Never returns null. It falls back to a default NotificationSettings when the interface has
     * been released or has nothing stored for mDeviceId. Callers that change a value pass the
     * object back through setNotificationSettings.
     */
    private NotificationSettings getNotificationSettings() {
        NotificationSettings oSettings = null;
        if (null != mNSHostManagerInterface) {
            oSettings = mNSHostManagerInterface.getNotificationSettings(mDeviceId);
        }

        if (null == oSettings) {
            Log.i(TAG, "getNotificationSettings - Make NotificationSettings object");
            oSettings = new NotificationSettings();
        }

        return oSettings;
    }

    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A switch on a null String throws NullPointerException. Mapping a null action to an
            // empty string sends it to the default branch instead.
            String action = NotificationUtil.emptyIfNull(intent.getAction());
            Log.d(TAG, "BroadcastReceiver - action: " + action);
            switch (action) {
                case "android.intent.hostmanager.action.NOTIFICATION_LIST_COMPLETE":
                    // Rebinds every row, which also replaces the please-wait sub text shown during
                    // the OOBE wait.
                    loadUi();
                    break;
                case "android.intent.hostmanager.action.NOTIFICATION_SETTTING_UPDATE":
                    // isOn is only logged; manageMasterSwitch(false) reads the settings again
                    // itself.
                    boolean isOn = getNotificationSettings().isOn();
                    Log.d(TAG, "Notification setting changed isOn : " + isOn);
                    manageMasterSwitch(false);
                    break;
                default:
                    Log.e(TAG, "Undefined action: " + action);
            }
        }
    };

    private void setDeviceId(String id) {
        mDeviceId = id;
        Log.d(TAG, "deviceId: " + mDeviceId);
    }


    private int getSelectedAppCount() {
        int count = 0;
        // The arguments 15 and false are passed through unchanged. Only entries with getMark()
        // true are counted, and a null list gives 0. For example, 3 marked entries among 10 give
        // 3.
        ArrayList<NotificationApp> totalList = (ArrayList<NotificationApp>) mNSHostManagerInterface.getNotificationList(mDeviceId, 15, false);
        if (totalList != null) {
            for (NotificationApp info : totalList) {
                if (info.getMark()) {
                    count++;
                }
            }
        }
        Log.d(TAG, "getSelectedAppCount - " + count);
        return count;
    }


    private void showWhileUsingPhoneDialog() {
        // Any dialog already showing is replaced, so at most one is kept in the field. The OK
        // button only dismisses it and changes no setting.
        if (null != mShowWhileUsingPhoneDialog && mShowWhileUsingPhoneDialog.isShowing()) {
            mShowWhileUsingPhoneDialog.dismiss();
        }

        mShowWhileUsingPhoneDialog = new CommonDialog(mContext, 1, 0, 1);
        mShowWhileUsingPhoneDialog.createDialog();
        mShowWhileUsingPhoneDialog.setTitle(getString(R.string.show_while_using_phone_dialog));
        mShowWhileUsingPhoneDialog.setMessage(getString(R.string.show_while_using_phone_dialog_desc));
        mShowWhileUsingPhoneDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mShowWhileUsingPhoneDialog.dismiss();
            }
        });
        mShowWhileUsingPhoneDialog.show();
    }

    /**
     * Enables or disables the dependent rows along with the master state. The silent-phone row
     * also needs show-while-wearing: master on with wearing off leaves it disabled. If any row is
     * null, the NullPointerException is caught and printed, and the calls after it are skipped.
     */
    private void isSwitchOn(boolean isChecked) {
        try {
            mCustomSwitch.setChecked(isChecked);
            mShowWhileUsingPhoneLayout.setEnabled(isChecked);
            mGearSmartRelayLayout.setEnabled(isChecked);
            mGearTurnScreenOnLayout.setEnabled(isChecked);
            mGearViewDetailsByGestureLayout.setEnabled(isChecked);
            mGearNotificationManageLayout.setEnabled(isChecked);
            mGearNotiIndicatorLayout.setEnabled(isChecked);
            mShowWhileWearingGearLayout.setEnabled(isChecked);
            if (isChecked) {
                mOnOffTextView.setText(R.string.on_text);
                mGearNotificationManageLayout.setSubTextColor(getResources().getColor(R.color.manage_notification_subtext_color));
                mGearSilentPhoneAlertsLayout.setEnabled(mShowWhileWearingGearLayout.isChecked());
            } else {
                mOnOffTextView.setText(R.string.off_text);
                mGearSilentPhoneAlertsLayout.setEnabled(false);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pins the rows for the power-saving mode. Show-while-wearing is forced on, and everything
     * else is forced off and disabled. The indicator row keeps its state and follows only the
     * master switch.
     */
    private void displayUPSM(boolean IsMasterSwitchEnable) {
        try {
            mShowWhileWearingGearLayout.setChecked(true);
            mShowWhileWearingGearLayout.setEnabled(false);
            mShowWhileUsingPhoneLayout.setChecked(false);
            mShowWhileUsingPhoneLayout.setEnabled(false);
            mGearTurnScreenOnLayout.setChecked(false);
            mGearTurnScreenOnLayout.setEnabled(false);
            mGearViewDetailsByGestureLayout.setChecked(false);
            mGearViewDetailsByGestureLayout.setEnabled(false);
            mGearNotiIndicatorLayout.setEnabled(IsMasterSwitchEnable);
            mGearSilentPhoneAlertsLayout.setChecked(false);
            mGearSilentPhoneAlertsLayout.setEnabled(false);
            mGearSmartRelayLayout.setChecked(false);
            mGearSmartRelayLayout.setEnabled(false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Can run before loadUi has bound the switch; manageMasterSwitch checks for that case.
     */
    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.menu_notification);
        manageMasterSwitch(false);
    }

    /**
     * With false, the switch, text and background are synced from stored settings. With true, from
     * a tap on the switch container, the current state is flipped, the rows are updated and the
     * new value is saved, mirroring notificationOnOff apart from the rating count. Once
     * registerListener has run, a changed switch state also reaches the ON_OFF listener.
     */
    private void manageMasterSwitch(boolean isSwitchClicked) {
        if (null != mCustomSwitch) {
            if (!isSwitchClicked) {
                mCustomSwitch.setChecked(getNotificationSettings().isOn());
                if (mCustomSwitch.isChecked()) {
                    setStyle(true);
                    mOnOffTextView.setText(R.string.on_text);
                } else {
                    mOnOffTextView.setText(R.string.off_text);
                    setStyle(false);
                }
            } else {
                if (mCustomSwitch.isChecked()) {
                    mOnOffTextView.setText(R.string.off_text);
                    setStyle(false);
                    mCustomSwitch.setChecked(false);
                } else {
                    mOnOffTextView.setText(R.string.on_text);
                    setStyle(true);
                    mCustomSwitch.setChecked(true);
                }

                isSwitchOn(mCustomSwitch.isChecked());
                if (null != mNSHostManagerInterface) {
                    mNSHostManagerInterface.setNotificationOnOff(mDeviceId, mCustomSwitch.isChecked());
                }

                if (mIsUpsm) {
                    displayUPSM(mCustomSwitch.isChecked());
                }
            }
        }
    }

    /**
     * Picks the enabled or the plain rounded ripple background for the master switch container.
     * The container is checked for null because this can run before loadUi.
     */
    @SuppressWarnings("deprecation")
    public void setStyle(boolean isOn) {
        if (mLinearSwitch != null) {
            mLinearSwitch.setBackground(isOn ?
                    getResources().getDrawable(R.drawable.rounded_corner_ripple_effect_enabled) :
                    getResources().getDrawable(R.drawable.rounded_corner_ripple_effect));
        }
    }

    /**
     * Bound to the main looper so handleMessage can update views directly. It is registered in
     * registerListener and cleared in unRegisterListener.
     */
    private SettingsHandler mSettingsHandler = new SettingsHandler(Looper.getMainLooper());

    private class SettingsHandler extends Handler {
        SettingsHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = null;
            int intData = 0;
            Log.d(TAG, "SettingsHandler - message: " + msg.what);
            switch (msg.what) {
                case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_SMART_RELAY_FROM_WEARABLE:
                    // A "smartrelayvalue" of 1 checks the row, and any other value unchecks it.
                    // When the row has been released, the method returns without calling super.
                    if (mGearSmartRelayLayout != null) {
                        data = msg.getData();
                        intData = data.getInt("smartrelayvalue");
                        Log.d(TAG, "SmartRelayHandler : " + intData);
                        mGearSmartRelayLayout.setChecked(intData == 1);
                    } else {
                        return;
                    }
                    break;
                case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_NOTI_INDICATOR_FROM_WEARABLE:
                    // The same rule applies to the "state" value: 1 checks the indicator row and
                    // anything else unchecks it.
                    if (mGearNotiIndicatorLayout != null) {
                        data = msg.getData();
                        intData = data.getInt("state");
                        Log.d(TAG, "Noti Indicator : " + intData);
                        mGearNotiIndicatorLayout.setChecked(intData == 1);
                    } else {
                        return;
                    }
                    break;
                default:
                    Log.e(TAG, "Undefined message: " + msg.what);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Opens NotificationItemDetailFragment, passing the setting name in the "type" extra. onClick
     * uses "silent_phone_alerts", "notification_indicator" and "smart_relay".
     */
    void launchDetailFragment(final String type) {
        Navigator.startSecondLvlFragment(mContext, NotificationItemDetailFragment.class, new Navigator.IntentHandler() {
            @Override
            public void addDataToIntent(Intent intent) {
                intent.putExtra("type", type);
            }
        });
    }


    /**
     * With warning true, the tips flag is set; only notificationOnOff passes false here. The
     * rating count goes up only when the switch is turned on and upsmDisabled is true. For
     * example, silentPhoneAlerts passes false, so turning it on never adds to the count.
     */
    private void setAppRatingAndTipsSettings(boolean isChecked, boolean warning, boolean upsmDisabled) {
        if (warning) {
            TipsSetting.setFlag(mContext, false, 3);
        }

        if (isChecked && upsmDisabled) {
            AppRatingSettings.addCount(mContext, 1, false);
        }
    }

    /**
     * Handles the master switch change from the listener. It updates the label and rows, saves the
     * new state, and reapplies the power-saving pins so they win over what isSwitchOn just
     * enabled.
     */
    private void notificationOnOff(boolean isChecked) {
        if (!isChecked) {
            mOnOffTextView.setText(R.string.off_text);
        } else {
            mOnOffTextView.setText(R.string.on_text);
        }

        setAppRatingAndTipsSettings(isChecked, false, true);
        isSwitchOn(isChecked);
        if (null != mNSHostManagerInterface) {
            mNSHostManagerInterface.setNotificationOnOff(mDeviceId, isChecked);
        }
        if (mIsUpsm) {
            displayUPSM(isChecked);
        }
    }

    private void showWhileWearingGear(boolean isChecked) {
        // Skipped entirely in power-saving mode, where displayUPSM keeps this row pinned on.
        if (!mIsUpsm) {
            setAppRatingAndTipsSettings(isChecked, true, true);
            mShowWhileWearingGearLayout.setChecked(isChecked);
            if (null != mNSHostManagerInterface) {
                NotificationSettings settings = getNotificationSettings();
                boolean ischecked = mShowWhileWearingGearLayout.isChecked();
                Log.d(TAG, "settings.getShowWhileWearingGear():" + settings.getShowWhileWearingGear() + " showWhileWearingGearState:" + ischecked);
                settings.setShowWhileWearingGear(ischecked);
                // The new value is sent to the wearable as the string "true" or "false" and also
                // stored in the notification settings.
                mHostManagerInterface.sendJSONDataFromApp(mDeviceId, 6013, Boolean.toString(ischecked));
                mNSHostManagerInterface.setNotificationSettings(mDeviceId, settings);
            }
            // Changing this row always clears silent-phone alerts. The silent-phone row stays
            // enabled only while this setting is on.
            mGearSilentPhoneAlertsLayout.setChecked(false);
            mGearSilentPhoneAlertsLayout.setEnabled(isChecked);
        }
    }

    private void showWhileUsingPhone(boolean isChecked) {
        if (!mIsUpsm) {
            setAppRatingAndTipsSettings(isChecked, true, true);
            // Turning the row off while no lock screen is set is refused. The dialog is shown, the
            // row is checked again, and because the saved value is read from the row, true is
            // stored.
            if (!isChecked && NotificationUtil.isLockNone(mContext)) {
                Log.d(TAG, " LockScreen mode none : All notifications are pushed to gear regardless of the phone screen state");
                showWhileUsingPhoneDialog();
                mShowWhileUsingPhoneLayout.setChecked(true);
            } else {
                mShowWhileUsingPhoneLayout.setChecked(isChecked);
            }

            if (null != mNSHostManagerInterface) {
                NotificationSettings settings = getNotificationSettings();
                settings.setShowWhileUsingPhone(mShowWhileUsingPhoneLayout.isChecked());
                mNSHostManagerInterface.setNotificationSettings(mDeviceId, settings);
            }
        }
    }

    private void gearScreenOn(boolean isChecked) {
        if (!mIsUpsm) {
            setAppRatingAndTipsSettings(isChecked, true, true);
            // The change is written through the dedicated screen-on call, not through
            // setNotificationSettings.
            mNSHostManagerInterface.setNotificationScreenOnoff(mDeviceId, isChecked);
            NotificationSettings settings = getNotificationSettings();
            settings.setDetailByGesture(!isChecked);
            mGearTurnScreenOnLayout.setChecked(isChecked);
        }
    }

    private void gearViewDetailsByGesture(boolean isChecked) {
        if (!mIsUpsm) {
            setAppRatingAndTipsSettings(isChecked, true, true);
            // The change is written through the dedicated setDetailByGesture call on the host
            // interface.
            mNSHostManagerInterface.setDetailByGesture(mDeviceId, isChecked);
            NotificationSettings settings = getNotificationSettings();
            settings.setDetailByGesture(!isChecked);
            mGearViewDetailsByGestureLayout.setChecked(isChecked);
        }
    }

    private void indicatorOnGear(boolean isChecked) {
        // Unlike its siblings, this has no power-saving guard; that matches displayUPSM leaving
        // the indicator row enabled.
        setAppRatingAndTipsSettings(isChecked, true, true);
        mNSHostManagerInterface.setNotiIndication(mDeviceId, isChecked);
        NotificationSettings settings = getNotificationSettings();
        settings.setIndicationOnoff(isChecked);
        mGearNotiIndicatorLayout.setChecked(isChecked);
    }

    private void silentPhoneAlerts(boolean isChecked) {
        if (!mIsUpsm) {
            // upsmDisabled is false here, so this switch never adds to the app rating count.
            setAppRatingAndTipsSettings(isChecked, true, false);
            mGearSilentPhoneAlertsLayout.setChecked(isChecked);
            if (null != mNSHostManagerInterface) {
                NotificationSettings settings = getNotificationSettings();
                settings.setSilentPhoneAlert(mGearSilentPhoneAlertsLayout.isChecked());
                mNSHostManagerInterface.setNotificationSettings(mDeviceId, settings);
            }
        }
    }

    private void smartRelay(boolean isChecked) {
        if (!mIsUpsm) {
            setAppRatingAndTipsSettings(isChecked, true, true);
            mGearSmartRelayLayout.setChecked(isChecked);
            if (null != mNSHostManagerInterface) {
                NotificationSettings settings = getNotificationSettings();
                settings.setSmartRelay(mGearSmartRelayLayout.isChecked());
                mNSHostManagerInterface.setNotificationSettings(mDeviceId, settings);
                // Smart relay is stored in two places: the notification settings above and the
                // settings-setup store.
                setSmartRelayToSettingsSetup(isChecked);
            }
        }
    }

    private void setSmartRelayToSettingsSetup(Boolean isSmartRelayOn) {
        // Updates the cached settings-setup object, then sends the "smartrelay" key with the
        // string "true" or "false". It does nothing when the interface or the setup object for
        // mDeviceId is missing.
        if (null != mHostManagerInterface && null != mHostManagerInterface.getSettingsSetup(mDeviceId)) {
            mHostManagerInterface.getSettingsSetup(mDeviceId).setSmart(isSmartRelayOn);
            mHostManagerInterface.setSettingsSetup(mDeviceId, "smartrelay", isSmartRelayOn ? "true" : "false");
        }
    }

    /**
     * One instance is created per switch; mId picks the branch in onCheckedChanged.
     */
    private class CustomOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private NotificationConstants.Settings mId;

        CustomOnCheckedChangeListener(NotificationConstants.Settings id) {
            this.mId = id;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.d(TAG, "onCheckedChanged id: " + mId.toString() + ", isChecked: " + isChecked);
            switch (mId) {
                case ON_OFF:
                    mLoggingInfo.getNotiAll().increase(isChecked);
                    SALogUtil.insertSALog("660", 6603L, "Notification switch_Status", isChecked ? "1" : "0");
                    notificationOnOff(isChecked);
                    break;
                case WEARING_GEAR:
                    SALogUtil.insertSALog("660", 6614L, "Show only while wear_Status", isChecked ? "1" : "0");
                    setContentDescriptionsForSettingsLayout(mShowWhileWearingGearLayout, isChecked);
                    showWhileWearingGear(isChecked);
                    break;
                case USING_PHONE:
                    SALogUtil.insertSALog("660", 6618L, "Showwhile using phone_Status", isChecked ? "1" : "0");
                    setContentDescriptionsForSettingsLayout(mShowWhileUsingPhoneLayout, isChecked);
                    showWhileUsingPhone(isChecked);
                    break;
                case GEAR_SCREEN_ON:
                    SALogUtil.insertSALog("660", 6617L, "Turn on screen_Status", isChecked ? "1" : "0");
                    setContentDescriptionsForSettingsLayout(mGearTurnScreenOnLayout, isChecked);
                    gearScreenOn(isChecked);
                    break;
                case VIEW_DETAIL:
                    SALogUtil.insertSALog("660", 6615L, "Auto show details_Status", isChecked ? "1" : "0");
                    setContentDescriptionsForSettingsLayout(mGearViewDetailsByGestureLayout, isChecked);
                    gearViewDetailsByGesture(isChecked);
                    break;
                case INDICATOR:
                    mLoggingInfo.getNotiIndicator().increase(isChecked);
                    SALogUtil.insertSALog("660", 6616L, "Notification indicator_Status", isChecked ? "1" : "0");
                    setContentDescriptionsForSettingsLayout(mGearNotiIndicatorLayout, isChecked);
                    indicatorOnGear(isChecked);
                    break;
                case SILENT_PHONE:
                    mLoggingInfo.getSilentPhoneAlert().increase(isChecked);
                    SALogUtil.insertSALog("660", 6619L, "Mute connected phone_Status", isChecked ? "1" : "0");
                    setContentDescriptionsForSettingsLayout(mGearSilentPhoneAlertsLayout, isChecked);
                    silentPhoneAlerts(isChecked);
                    break;
                case SMART_RELAY:
                    mLoggingInfo.getSmartRelay().increase(isChecked);
                    SALogUtil.insertSALog("660", 6620L, "Smartrelay_Status", isChecked ? "1" : "0");
                    setContentDescriptionsForSettingsLayout(mGearSmartRelayLayout, isChecked);
                    smartRelay(isChecked);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap anywhere on the master container flips the switch through
            // manageMasterSwitch(true).
            case R.id.switch_container:
                Log.d(TAG, "manageMasterSwitch onClick()");
                manageMasterSwitch(true);
                break;
            case R.id.ManageLinear:
                Log.d(TAG, "notificationManage onClick()");
                SALogUtil.insertSALog("660", 6600L, "Manage notifications");
                Navigator.startSecondLvlFragment(getActivity(), NotificationManageFragment.class);
                break;
            case R.id.ShowWhileWearingGearLinear:
                Log.d(TAG, "showWhileWearingGearLayout onClick()");
                // This only toggles the row; saving the setting is left to the row's switch
                // listener set in registerListener.
                mShowWhileWearingGearLayout.toggle();
                break;
            // Rows with a detail screen open it on tap; their switches were made directly
            // clickable when the rows were loaded.
            case R.id.GearSilentPhoneLinear:
                Log.d(TAG, "gearSilentPhoneAlertsLayout onClick()");
                SALogUtil.insertSALog("660", 6610L, "Mute connected phone_Detail");
                launchDetailFragment("silent_phone_alerts");
                break;
            case R.id.GearViewDetailsByGestureLinear:
                Log.d(TAG, "gearViewDetailsByGestureLayout onClick()");
                mGearViewDetailsByGestureLayout.toggle();
                break;
            case R.id.GearNotiIndicatorLinear:
                Log.d(TAG, "gearNotiIndicatorLinear onClick()");
                SALogUtil.insertSALog("660", 6606L, "Notification indicator_Detail");
                launchDetailFragment("notification_indicator");
                break;
            case R.id.GearTurnScreenOnLinear:
                Log.d(TAG, "gearTurnScreenOnLayout onClick()");
                mGearTurnScreenOnLayout.toggle();
                break;
            case R.id.ShowWhileUsingPhoneLinear:
                Log.d(TAG, " showWhileUsingPhoneLayout onClick()");
                mShowWhileUsingPhoneLayout.toggle();
                break;
            case R.id.GearSmartRelayLinear:
                Log.d(TAG, "gearSmartRelayLayout onClick()");
                SALogUtil.insertSALog("660", 6612L, "Smart relay_Detail");
                launchDetailFragment("smart_relay");
                break;
            default:
                break;
        }
    }

    /**
     * The action bar close button finishes the whole host activity, not only this fragment.
     */
    @Override
    public void closeScreen() {
        Log.d(TAG, "closeScreen");
        SALogUtil.insertSALog("660", 1000L, "");
        mParentActivity.finish();
    }
}
