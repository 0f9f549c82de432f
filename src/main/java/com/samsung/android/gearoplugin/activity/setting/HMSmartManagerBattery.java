/*
 * Shows a paired wearable's battery state in one of two layouts, picked in onCreateView from
 * device feature flags. Smart-manager mode has a score circle, a remaining-time estimate and
 * default/PSM radio items; battery-usage mode has a list header with a fill-level image. onStart
 * looks up views, registers handlers and receivers, then calls loadBatteryAppsList, which asks
 * HostManagerInterface for usage data. The reply reaches mBatteryUsageSetupHandler, which parses
 * level and charging state into shared fields, updates icons and times, and rebuilds the per-app
 * list through setListView. Level broadcasts refresh only the icon, and PSM taps send an on/off
 * request whose reply mPsmOnOFFResponseHandler reconciles using psmOnOffReq.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.samsung.android.gearoplugin.ConnectionManager;
import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.ActivityStackManager;
import com.samsung.android.gearoplugin.activity.ConnectionUtil;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.setting.circle.CircleContainer;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextWithRadioItem;
import com.samsung.android.gearoplugin.activity.watchapps.HMGearAppInfo;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.commonui.CustomDialog;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.gearoplugin.util.tUHMUtilities;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageAppInfo;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment that is both the action-bar listener (closeScreen on up) and the circle listener
 * (onRoundEnd after each ripple round). Its lifecycle order matters: onCreateView sets the mode
 * flags and rootView, and onStart relies on both.
 */
public class HMSmartManagerBattery extends BaseFragment implements ActionBarHelper.ActionBarListener, CircleContainer.CircleListener {
    private static final String TAG = HMSmartManagerBattery.class.getSimpleName();
    /**
     * Broadcast action matched by BatteryLevelReceiver. onStart registers the receiver for this
     * action only, and onStop unregisters it.
     */
    private static final String ACTION_GET_WEARABLE_BATTERY_LEVEL = "com.samsung.android.app.watchmanager.widget.getwearablebatterystatus.LEVEL";
    /**
     * Request code passed to the account login launch in showSALogInPopup and matched again in
     * onActivityResult.
     */
    private static int REQUEST_CODE_SA_SIGNIN = 1999;
    /**
     * Compared with resultCode in onActivityResult; -1 is the value Android uses for
     * Activity.RESULT_OK.
     */
    private static int RESULT_OK_SA_SIGNIN = -1;
    /**
     * Percent threshold for the bad state in smart-manager mode. The test is strictly below, so 14
     * draws red and 15 still draws the good state.
     */
    private static int LOW_BATTERY_LEVEL = 15;

    /**
     * Slot selectors for setBatteryRemainTime. 0 writes the large remaining-time text and the
     * default item's subtext; 1 writes only the PSM item's subtext.
     */
    private static int DEFAULT_REMAIN_TIME = 0;
    private static int PSM_REMAIN_TIME = 1;

    /**
     * Both flags come from wearable feature checks in onCreateView. When both are true,
     * smart-manager mode wins because every branch tests it first; when neither is true, no layout
     * is inflated and rootView stays null.
     */
    boolean isSupportBatteryUsage = false;
    boolean isSupportSmartManager = true;
    private TextView batteryUsageValue;
    private TextView batteryUsageNotiTextview;
    private TextView batteryUsageTextview;
    private ProgressBar batteryUsageCheckingImageview;
    private TextView batteryRemainTextview;
    private TextView estimatedBatteryTv;
    private ImageView batteryTopImage;
    private ImageView batteryCharging;
    private ImageView bluetoothImage;
    private ImageView screenLockImage;

    /***small sizeri batarya resimleri icin***/
    private ImageView batteryImage;
    private ImageView batteryFillImage;
    private ImageView batteryFillImagetop;
    private ImageView batteryChargingImage;
    private TextView batteryTextview;
    private TextView batteryTextview_sub;
    /**
     * Header view used only in battery-usage mode. It is inflated without a parent so onStart can
     * attach it to the list with addHeaderView.
     */
    private View mListHeader;
    private LinearLayout batteryMgmtLayout;
    private RelativeLayout mBatteryLoadingHolder;
    private RelativeLayout mBatteryPercentageHolder;

    private static final String PREF_ITEM_UNKNOWN_DIALOG_DO_NOT_AGAIN = "PrefUnknownAgain";
    private static final String PREF_SETTING_UNKNOWN = "PrefSettingsUnknown";
    private HostManagerInterface mHostManagerInterface;
    /**
     * Adapter for the per-app rows. It is rebuilt in onStart and on every setListView call rather
     * than updated in place.
     */
    private HMSmartManagerBatteryListAdapter mBatteryAppsListAdapter = null;
    /**
     * Null until the first usage reply arrives. After that it holds only the entries kept by
     * getDisplayBatteryAppList, and the item click listener reads it through getAppsList.
     */
    private ArrayList<WearableBatteryUsageAppInfo> mBatteryAppsList = null;
    /**
     * Score states passed to CircleContainer.setScore by setBatteryIconImage.
     */
    public static final int STATE_GOOD = 1;
    public static final int STATE_BAD = 3;
    /**
     * Status values consumed by setConnectionText. UNPAIRED is forced there whenever the registry
     * reports the device unpaired, whatever status was passed in.
     */
    public static final int DISCONNECTED = 0;
    public static final int CONNECTED = 1;
    public static final int UNPAIRED = -1;

    private DeviceInfo mDeviceInfo = null;
    private String mModel;
    private Context mContext;
    private CommonDialog disconnect_dialog = null;
    private CustomDialog go_to_setupwizard_dialog = null;
    private CustomDialog rename_dialog = null;
    private View rootView;
    private String mBTAddress;
    /**
     * Read by mCMHandler: while true, the next STATE_DISCONNECTED launches the setup wizard for
     * mBTAddress and clears the flag, so it fires once.
     */
    private boolean mIsDisconnectForSetupWizard = false;
    /**
     * Gate for mReceiver's Bluetooth handling. A state-change broadcast triggers a reconnect only
     * while this is true, and the receiver clears it before reconnecting.
     */
    private boolean isEnableBTbyPlugin = false;
    /**
     * Power-saving state, read in onResume and changed on a successful PSM reply. It picks which
     * radio item is checked, whether list rows are clickable, and which icon the usage header
     * shows.
     */
    private boolean mUPSMode = false;
    private boolean isBatteryStatusUnknown = true;
    private CommonDialog commonDialog = null;
    private CommonDialog psm_commonDialog = null;
    /**
     * Last parsed level and charging values. Both the usage reply and the level broadcast
     * overwrite them only for non-null values other than the text "null", so a missing field keeps
     * the previous reading.
     */
    private int currentBatteryLevel = 0;
    private int isCharging = 0;
    private ListView mBatteryAppsListView = null;
    private ScrollView mBatteryUsageScrollView = null;
    private SettingDoubleTextWithRadioItem batteryMgmtDefaultOn = null;
    private SettingDoubleTextWithRadioItem batteryMgmtPsmOn = null;
    private String mDeviceId;
    private String mDeviceName;

    /**
     * Converts dp to pixels with the density ratio densityDpi/160. For example, 70 dp at 480 dpi
     * gives 70 × 3 = 210 px. Any exception is printed and the method returns 0.
     */
    public static float getDpToPixel(Context context, int aDp){
        float pixel = 0f;
        try {
            DisplayMetrics d =context.getResources().getDisplayMetrics();
            pixel = aDp *(d.densityDpi / 160f);

        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        Log.d(TAG, "pixel = "+pixel);
        return pixel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");

        Activity activity = getActivity();
        mContext = activity;
        activity.setTitle(activity.getString(R.string.battery_text));
        mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);
        // The feature strings are checked against the device ID just read; both results are kept
        // in fields that every later branch in the class uses.
        isSupportSmartManager = Utilities.isSupportFeatureWearable(mBTAddress, "support.smartmanager");
        isSupportBatteryUsage = Utilities.isSupportFeatureWearable(mBTAddress, "support.battery.usage");
        Log.d(TAG, "onCreateView() isSupportBatteryUsage: " + isSupportBatteryUsage + " isSupportSmartManager: " + isSupportSmartManager);
        // Smart-manager layout first; the battery-usage layout and its separate header are
        // inflated only when smart-manager support is absent.
        if (isSupportSmartManager)
            rootView = inflater.inflate(R.layout.activity_gear_battery_usage_smartmanager, container, false);
        else if( isSupportBatteryUsage) {
            rootView = inflater.inflate(R.layout.activity_gear_battery_usage, container, false);
            mListHeader= inflater.inflate(R.layout.activity_gear_battery_usage_header,null,false);
        }
        // This registration is made on mContext and undone in onDestroy for smart-manager mode;
        // onStop drops it too and onStart registers it again. A configuration change then
        // finishes the activity (see mReceiver).
        if(isSupportSmartManager) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            mContext.registerReceiver(mReceiver, filter, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();

        // The device ID is looked up again on every start. If the fragment context gives null, the
        // activity context saved in onCreateView is tried.
        mBTAddress = HostManagerUtils.getCurrentDeviceID(getContext());
        if(mBTAddress == null)
        {
            mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);
        }
        Log.d(TAG, "mBTAddress : " + mBTAddress);

        mHostManagerInterface = HostManagerInterface.getInstance();
        if (mHostManagerInterface != null){
            try {
                // The same handler is registered under one of two listener slots depending on the
                // mode. onStop clears both slots, so the mode does not matter at teardown.
                if (isSupportSmartManager) {
                    mHostManagerInterface.setSmartManagerBatteryListener(mBatteryUsageSetupHandler);
                } else {
                    mHostManagerInterface.setBatteryUsageSetupListener(mBatteryUsageSetupHandler);
                }
                mHostManagerInterface.setMyAppsSetupListener(mAppsHandler);

                // The 3G setting is fetched here only for logging.
                boolean settingValue = mHostManagerInterface.getThreeGSettingValue(mBTAddress);
                Log.d(TAG, "settingValue : " + settingValue);
            } catch(NullPointerException e) {
                e.printStackTrace();
            }
        }

        // Both layouts are expected to contain a list with this id. It is looked up in the
        // activity, so the fragment view must already be attached.
        mBatteryAppsListView = (ListView) getActivity().findViewById(R.id.batteryapp_listview);
        HMSmartManagerRAM.setKeyListener(mBatteryAppsListView, rootView);

        if(isSupportSmartManager) {

            estimatedBatteryTv = (TextView)getActivity().findViewById(R.id.estimated_battery_tv);
            batteryUsageValue = (TextView)getActivity().findViewById(R.id.battery_value);
            batteryUsageTextview = (TextView)getActivity().findViewById(R.id.battery_usage_time);
            batteryUsageCheckingImageview = (ProgressBar)getActivity().findViewById(R.id.battery_usage_checking_image);
            batteryRemainTextview = (TextView)getActivity().findViewById(R.id.battery_reamin_time);
            batteryUsageNotiTextview = (TextView)getActivity().findViewById(R.id.battery_usage_noti);
            batteryUsageNotiTextview.setSelected(true);

            // The circle is cleared and sized to a 70 dp diameter with half that as radius.
            // mIsFirstScanning is set so onRoundEnd keeps restarting the ripple until the first
            // usage reply clears it.
            mCircleContainer = (CircleContainer) getActivity().findViewById(R.id.circle_container_battery);
            mCircleContainer.removeAllViews();
            mCircleContainer.setCircle((int)getDpToPixel(mContext, 70), ((int) getDpToPixel(mContext, 70)) / 2);
            mIsFirstScanning = true;
            mCircleContainer.setCircleListener(this);
            mCircleContainer.doRippleAnimation(1, true, true);

            batteryCharging = (ImageView)getActivity().findViewById(R.id.battery_charging);

            batteryMgmtLayout = (LinearLayout) rootView.findViewById(R.id.battery_mgmt_layout);
            batteryMgmtDefaultOn =  (SettingDoubleTextWithRadioItem) rootView.findViewById(R.id.battery_mgmt_default);
            batteryMgmtPsmOn =  (SettingDoubleTextWithRadioItem) rootView.findViewById(R.id.battery_mgmt_psm);
            // Without the PSM feature the whole management block is hidden and no click listeners
            // or PSM reply handler are set up.
            boolean isManagerPSMOffSupported = Utilities.isSupportFeatureWearable(HostManagerUtils.getCurrentDeviceID(getContext()), "support.psm");
            if (isManagerPSMOffSupported) {

                // Must run before the radio items get listeners, because the default item's click
                // posts work on mPsmOnOFFResponseHandler, which this call creates and registers.
                addPsmModeHandler();

                batteryMgmtPsmOn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "psmOnclicked");
                        // checked is the item's state before this tap. Only an unchecked PSM item
                        // opens the dialog, and only when no PSM dialog is already showing, so
                        // repeated taps do not stack dialogs.
                        boolean checked = ((SettingDoubleTextWithRadioItem) view).isChecked();
                        if(!checked && (mPSMDialog == null || (mPSMDialog !=null && !mPSMDialog.isShowing()))) {
                            mPSMDialog = new CustomDialog(getActivity(), 27);
                            mPSMDialog.setCanceledOnTouchOutside(false);
                            // The voice-call feature selects the LTE or Bluetooth variants of the
                            // explanation lines.
                            boolean isLTEModel = Utilities.isSupportFeatureWearable(HostManagerUtils.getCurrentDeviceID(mContext), "voicecall");
                            Log.d(TAG, "isLTEModel:" + isLTEModel );
                            // Builds the "more info" text as a first line followed by bulleted
                            // lines, each starting with a newline and a dash.
                            StringBuilder builder = new StringBuilder(mContext.getString(R.string.psm_bt_lte_text1));
                            builder.append("\n-").append(mContext.getString(R.string.psm_bt_lte_text2))
                                    .append("\n-").append(mContext.getString(isLTEModel ? R.string.psm_lte_text3 : R.string.psm_bt_text3)).append(" ").append(mContext.getString(isLTEModel ? R.string.psm_lte_text3_extented : R.string.psm_bt_text3_extented))
                                    .append("\n-").append(mContext.getString(isLTEModel ? R.string.psm_lte_text4 : R.string.psm_bt_text4))
                                    .append("\n-").append(mContext.getString(isLTEModel ? R.string.psm_bt_lte_text6 : R.string.psm_bt_lte_text6));

                            mPSMDialog.setMoreText(mContext.getString(R.string.more_info), builder.toString());
                            // Back cancels the dialog and clears the field, so the next tap on the
                            // PSM item builds a new dialog.
                            mPSMDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    boolean retVal = false;
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        mPSMDialog.cancel();
                                        mPSMDialog = null;
                                        retVal = true;
                                    }
                                    return retVal;
                                }
                            });
                            // OK sends the "on" request but leaves the radio items untouched;
                            // psmOnOffReq = 1 tells the reply handler whether to confirm PSM or
                            // fall back to the default item.
                            mPSMDialog.setOkHandler(new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    HostManagerInterface.getInstance().sendJSONDataFromApp(HostManagerUtils.getCurrentDeviceID(getContext()), GlobalConst.JSON_MESSAGE_SET_PSM_OFF_ON, "on");
                                    psmOnOffReq = 1;
                                    mPSMDialog.dismiss();
                                    mPSMDialog = null;
                                    // This progress dialog ignores back and outside touches. The
                                    // response handler dismisses it.
                                    psm_commonDialog = new CommonDialog(mContext, 0, 4, 0);
                                    psm_commonDialog.createDialog();
                                    psm_commonDialog.setMessage(mContext.getResources().getString(R.string.psm_in_progress));
                                    psm_commonDialog.setCanceledOnTouchOutside(false);
                                    psm_commonDialog.setCancelable(false);
                                    // Analytics event recording that PSM was chosen in battery
                                    // management.
                                    SALogUtil.insertSALog("308", 3032L, "Battery management", "PSM" );
                                }
                            });
                            mPSMDialog.show();
                        }
                    }

                });
                // Tapping the unchecked default item asks the wearable to leave PSM. psmOnOffReq =
                // 2 marks the request so a failure reply can re-check the PSM item.
                batteryMgmtDefaultOn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG,"psmOffclicked");
                        boolean checked = ((SettingDoubleTextWithRadioItem) view).isChecked();
                        if (!checked) {
                            psmOnOffReq = 2;
                            SALogUtil.insertSALog("308", 3032L, "Battery management", "Default" );
                            // The send and the progress dialog run as a posted task on the PSM
                            // reply handler rather than inside the click.
                            mPsmOnOFFResponseHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    HostManagerInterface.getInstance().sendJSONDataFromApp(HostManagerUtils.getCurrentDeviceID(getContext()), GlobalConst.JSON_MESSAGE_SET_PSM_OFF_ON, "off");
                                    psm_commonDialog = new CommonDialog(mContext, 0, 4, 0);
                                    psm_commonDialog.createDialog();
                                    psm_commonDialog.setMessage(mContext.getResources().getString(R.string.psm_in_progress));
                                    psm_commonDialog.setCanceledOnTouchOutside(false);
                                    psm_commonDialog.setCancelable(false);
                                }

                            });
                        }

                    }
                });
            }
            else
                batteryMgmtLayout.setVisibility(View.GONE);
        }
        else if (isSupportBatteryUsage) {

            // Header views are found in mListHeader, not the activity, because the header is not
            // part of the activity's view tree until it is added to the list.
            batteryFillImagetop = (ImageView) mListHeader.findViewById(R.id.bg2);
            batteryFillImage = (ImageView) mListHeader.findViewById(R.id.bg1);
            batteryChargingImage = (ImageView) mListHeader.findViewById(R.id.bolt);
            batteryImage = (ImageView) mListHeader.findViewById(R.id.name);
            batteryTextview = (TextView) mListHeader.findViewById(R.id.tv_battery);
            batteryTextview_sub = (TextView) mListHeader.findViewById(R.id.tv_sub_battery);
            batteryUsageTextview = (TextView)mListHeader.findViewById(R.id.battery_usage_time);
            batteryUsageCheckingImageview = (ProgressBar)mListHeader.findViewById(R.id.battery_usage_checking_image);

            // onStart runs again after every onStop. Checking the header count keeps the header
            // from being added a second time.
            if (mBatteryAppsListView != null && mBatteryAppsListView.getHeaderViewsCount() == 0) {
                Log.d(TAG, "Adding header as "+ mBatteryAppsListView.getHeaderViewsCount());
                mBatteryAppsListView.addHeaderView(mListHeader);
            }
            Log.d(TAG, "Setting adapter ");
        }
        // A new receiver instance is created on each start and unregistered in onStop. From API 33
        // it is registered as not exported, so only this app's own broadcasts reach it.
        mBatteryLevelReceiver = new BatteryLevelReceiver();
        IntentFilter batteryreceiver = new IntentFilter();
        batteryreceiver.addAction(ACTION_GET_WEARABLE_BATTERY_LEVEL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mBatteryLevelReceiver, batteryreceiver, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mBatteryLevelReceiver, batteryreceiver);
        }
        // The circle auto-connection action is always listened for; configuration changes are
        // added only in smart-manager mode, where mReceiver finishes the activity on them.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.hostmanager.action.CIRCLE_AUTOCONNECTION_POPUP");
        if (isSupportSmartManager) {
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        }
        // Only senders holding the host-manager permission can deliver these actions to mReceiver;
        // the system sends the Bluetooth state without it.
        getActivity().registerReceiver(mReceiver, filter,
                "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);
        getActivity().registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        // Built with whatever list is held now, which is null before the first reply.
        // loadBatteryAppsList then requests fresh data and shows the checking state.
        mBatteryAppsListAdapter = new HMSmartManagerBatteryListAdapter(getActivity().getApplicationContext(), R.layout.item_batteryapplist,
                mBatteryAppsList, mUPSMode);
        loadBatteryAppsList();
        // Enables onCreateOptionsMenu, which chooses between the push-mode menu and the refresh
        // button.
        setHasOptionsMenu(true);
        getActivity().getActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.daynight_dark_theme_background)));
    }

    /**
     * True only when the wearable reports the push feature and the push app appears in its
     * installed-apps list. It fills the interface and device ID fields lazily, since the menu can
     * be built before loadBatteryAppsList sets them.
     */
    private boolean isPushMode() {
        if(mHostManagerInterface == null) {
            mHostManagerInterface = HostManagerInterface.getInstance();
        }
        if (mDeviceId == null){
            mDeviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        }
        ArrayList<MyAppsSetup> wAppItemsList = mHostManagerInterface.getMyAppsSetup(mDeviceId);
        boolean isSupportPushMessages = Utilities.isSupportFeatureWearable(mDeviceId, "support.push");
        boolean pushAppInstalled = HostManagerUtils.isPushAppInstalled(wAppItemsList);
        return (isSupportPushMessages && pushAppInstalled);
    }
    @Override
    public void onRoundEnd() {
        Log.d(TAG, "mIsFirstScanning " + mIsFirstScanning);
        if (mIsFirstScanning) {
            mCircleContainer.doRippleAnimation(1, true, true);
        } else {
            Log.d(TAG,"OnRound else");
        }

    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        String btAliasName = HostManagerUtils.getAliasName(mBTAddress);
        Log.d(TAG, "Current AliasName : " + btAliasName);

        DeviceRegistryData devicesList = getDevicebyDeviceIdRegistryData(mBTAddress, getContext());

        // With Bluetooth off, the registry's stored device name is replaced by the current alias
        // when the two differ and an alias exists.
        if (!HostManagerUtils.isBluetoothEnable()
                && devicesList != null && !devicesList.deviceName.equals(btAliasName) && btAliasName != null) {
            Log.d(TAG, "Sync Names : " + devicesList.deviceName + " to " + btAliasName);
            ConnectionUtil.updateDeviceName(mBTAddress, btAliasName, getContext());
        }

        if (mActionBarHelper != null) {
            if (isSupportSmartManager) {
                mActionBarHelper.setActionBarTitle(R.string.battery_text);
            }
            else if(isSupportBatteryUsage) {
                mActionBarHelper.setActionBarTitle(R.string.info_gear_battery_usage);
            }
        }

        // PSM state is re-read on every resume, so the radio items match the wearable even if it
        // changed while the screen was hidden.
        mUPSMode = Utilities.isUltraPowerSavingMode(HostManagerUtils.getCurrentDeviceID(mContext));
        if (isSupportSmartManager) {
            if (mUPSMode) {
                psmTurnedONUI();
                SALogUtil.insertSALog("308", 3026L, "Battery_Status", "PSM" );
            }
            else {
                psmTurnedOFFUI();
                SALogUtil.insertSALog("308", 3026L, "Battery_Status", "Default" );
            }
        }
        Log.d(TAG,"mUPSMode = "+mUPSMode);

        // If Bluetooth is on per ConnectionUtil but HostManagerUtils reports it disabled, a device
        // last stored as unpaired sends the user to the new-device screen and closes all
        // activities.
        if(ConnectionUtil.isBTEnabled()) {
            if (!HostManagerUtils.isBluetoothEnable()) {
                SharedPreferences pairedStatePref = mContext.getSharedPreferences("pairedStatePref",
                        Context.MODE_PRIVATE);
                boolean lastPairdState = pairedStatePref.getBoolean(mBTAddress, false);
                if (!lastPairdState) {
                    tUHMUtilities.startNewDeviceActivity(getActivity(), ConnectionManager.getInstance().getConnectionStatus());
                    ActivityStackManager.getInstance().finishAllActivity();
                }
            }

            // The pairing state is stored after clearing the preference file, so the file holds
            // only the current device's entry. An unpaired device also leads to the new-device
            // screen.
            boolean isPaired = ConnectionUtil.isPaired(mBTAddress);
            Log.d(TAG, "deviceId = " + mBTAddress + ", isPaired = " + isPaired);
            SharedPreferences pairedStatePref = mContext.getSharedPreferences("pairedStatePref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pairedStatePref.edit();
            editor.clear();
            editor.putBoolean(mBTAddress, isPaired);
            editor.apply();

            if (!isPaired) {
                tUHMUtilities.startNewDeviceActivity(getActivity(), ConnectionManager.getInstance().getConnectionStatus());
                ActivityStackManager.getInstance().finishAllActivity();
            }
        }

        // Deferred by 200 ms on a handler of the calling thread, then sets the title width from
        // the action bar width.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mActionBarHelper != null) {
                    mActionBarHelper.setActionBarTitleWidth(mActionBarHelper.getActionBarWidth());
                }
            }
        }, 200);

        // The ripple restarts on every resume in smart-manager mode.
        if(isSupportSmartManager) {
            mCircleContainer.doRippleAnimation(1, true, true);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop()");
        super.onStop();
        // Undoes the two registrations made on the activity in onStart; onStart registers them
        // again on the next start.
        getActivity().unregisterReceiver(mBatteryLevelReceiver);
        getActivity().unregisterReceiver(mReceiver);

        // All four listener slots are cleared whichever mode is active, so no handler keeps
        // receiving replies while stopped.
        if (mHostManagerInterface != null){
            try {
                mHostManagerInterface.setSmartManagerBatteryListener(null);
                mHostManagerInterface.setBatteryUsageSetupListener(null);
                mHostManagerInterface.setUpsModeOnOffResponseListener(null);
                mHostManagerInterface.setMyAppsSetupListener(null);
            } catch (NullPointerException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestory");

        // In smart-manager mode, removes the configuration receiver registered on mContext in
        // onCreateView. The exception is caught because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        if(isSupportSmartManager) {
            try {
                if (mContext != null) {
                    mContext.unregisterReceiver(mReceiver);
                }
            } catch ( Exception e) {
                e.printStackTrace();
            }
            HostManagerInterface.getInstance().setPairedDeviceSetupListener(null);
            if(mHostManagerInterface != null) {
                mHostManagerInterface.setSmartManagerBatteryListener(null);
                mHostManagerInterface.setMyAppsSetupListener(null);
                mHostManagerInterface.setUpsModeOnOffResponseListener(null);
            }
        }
        else if (isSupportBatteryUsage) {
            HostManagerInterface.getInstance().setPairedDeviceSetupListener(null);
        }
        // Detaches mCMHandler from ConnectionManager and drops its pending connect and disconnect
        // messages before the field is cleared.
        ConnectionManager.getInstance().removeCMHandler(mCMHandler);
        // 1: connected, 3: disconnected
        mCMHandler.removeMessages(Constant.STATE_CONNECTED);
        mCMHandler.removeMessages(Constant.STATE_DISCONNECTED);
        mCMHandler = null;

        // The setup-wizard dialog is dismissed if showing and its handlers are cleared before the
        // field is dropped.
        if (go_to_setupwizard_dialog != null) {
            if (go_to_setupwizard_dialog.isShowing()) {
                go_to_setupwizard_dialog.dismiss();
            }
            go_to_setupwizard_dialog.setOkHandler(null);
            go_to_setupwizard_dialog.setCancelHandler(null);
            go_to_setupwizard_dialog = null;
        }

        // Nulling the interface makes the connection handlers return early if any message still
        // arrives after destruction.
        mHostManagerInterface = null;
        mIsFirstScanning = false;
        super.onDestroy();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu){
        // Battery-usage mode fetches the interface here because the menu can be prepared before
        // onStart runs.
        if (isSupportBatteryUsage && !isSupportSmartManager) {
            mHostManagerInterface = HostManagerInterface.getInstance();
        }
        if (mContext == null) {
            mContext = getActivity();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
        // Push mode inflates the battery-usage menu and recolors each title white with a span.
        // Otherwise the menu is replaced by a single refresh item with a custom action view.
        if (isPushMode()) {
            inflater.inflate(R.menu.menu_appsettings_batteryusage, menu);
            for (int i = 0; i < menu.size(); i++) {
                MenuItem items = menu.getItem(i);
                SpannableString spanString = new SpannableString(menu.getItem(i).getTitle().toString());
                spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spanString.length(), 0);
                items.setTitle(spanString);
            }
        }
        else {
            menu.clear();
            inflater.inflate(R.menu.menu_refresh, menu);
            // The refresh menu's first item gets the refresh layout, and its icon click goes to
            // actionBarButtonListener rather than onOptionsItemSelected.
            mMenuItem = menu.getItem(0);
            mMenuItem.setActionView(R.layout.refresh_actionbar);
            ImageView icon = (ImageView)
                    ((RelativeLayout)mMenuItem.getActionView()).findViewById(R.id.refresh_icon);
            icon.setImageDrawable(getActivity().getResources()
                    .getDrawable(R.drawable.gm_settings_ab_refresh));
            icon.setOnClickListener(actionBarButtonListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected() selected item : " + item.getTitle());
        switch (item.getItemId()) {
            // Refresh restarts the ripple in smart-manager mode. In battery-usage mode it clears
            // the adapter wrapped behind the header adapter, which exists because a header was
            // added in onStart. Either way a new request follows.
            case R.id.menu_refresh:
                Log.d(TAG, "onOptionsItemSelected() refresh app list");
                if (isSupportSmartManager) {
                    mCircleContainer.doRippleAnimation(1, true, true);
                    LoggerUtil.insertLog(mContext, "GB02");
                    SALogUtil.insertSALog("308", 3024L, "Refresh");
                }
                else if (isSupportBatteryUsage) {
                    HeaderViewListAdapter adapter = (HeaderViewListAdapter)mBatteryAppsListView.getAdapter();
                    HMSmartManagerBatteryListAdapter sampleAdapter = (HMSmartManagerBatteryListAdapter) adapter.getWrappedAdapter();
                    if (sampleAdapter != null) {
                        sampleAdapter.clearData();
                        sampleAdapter.notifyDataSetChanged();
                    }
                }
                loadBatteryAppsList();
                break;
            case R.id.menu_optimize_battery:
                Log.d(TAG, "onOptionsItemSelected() start optimize battery usage activity");
                Navigator.startSecondLvlFragment(mContext, HMBackgroundData.class);
                // falls through to the default handling
            default:
                return super.onOptionsItemSelected(item);
        }
        // Only the refresh case reaches this return; the other items return the base class result.
        return true;
    }

    /**
     * Stores the model number from the last wearable status, or "No Name" when no status was
     * fetched.
     */
    private void updatedDeviceInfo() {
        if(mDeviceInfo != null) {
            mModel = mDeviceInfo.getModelNumber();
        }
        else {
            mModel = "No Name";
        }
        Log.d(TAG, "updatedDeviceInfo model= " + mModel);
    }

    private void setConnectionText(int status) {
        // Returns early if the fragment is detached, because getString needs the fragment attached
        // to an activity.
        if (!isAdded()) {
            Log.d(TAG, "return getResource.");
            return;
        }
        Log.d(TAG, "setConnectionText status : " + status);
        int pairingStsRegi = HostManagerUtils.isPaired(mBTAddress);

        if (pairingStsRegi == HostManagerUtils.BT_UNPAIRED) {
            status = UNPAIRED;
        }

        // Only the connected case has effects: the transport text is saved for Bluetooth or remote
        // connections, and any other type saves null.
        if (status == CONNECTED) {
            String connectedDeviceName = null;
            int connType = HostManagerUtils.getConnectedType(mBTAddress);
            // 1: Bluetooth, 2: remote (SCS)
            if (connType == GlobalConst.CONNECT_TYPE_BT) {
                connectedDeviceName = getString(R.string.connected_by_trasport_BT);
            }

            if (connType == GlobalConst.CONNECT_TYPE_SCS) {
                connectedDeviceName = getString(R.string.connected_by_trasport_SCS);
            }
            saveConnectStatusText(connectedDeviceName);

            //Manager settings
            if (mHostManagerInterface == null) {
                mHostManagerInterface = HostManagerInterface.getInstance();
            }
        }
    }

    /**
     * Maps ConnectionManager's boolean to CONNECTED or DISCONNECTED for setConnectionText.
     */
    private int getConnectionStatus() {
        int status;
        if (ConnectionManager.getInstance().getConnectionStatus()) {
            Log.d(TAG, "CM::HMAboutDeviceActivity - isconnected is true");
            status = CONNECTED;
        }
        else {
            Log.d(TAG, "CM::HMAboutDeviceActivity - isconnected is false");
            status = DISCONNECTED;
        }
        return status;
    }

    /**
     * Handles ConnectionManager state messages. On connect it cancels pending connect attempts and
     * reloads the device info; every handled message ends by refreshing the connection text.
     */
    private Handler mCMHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mHostManagerInterface == null) {
                Log.d(TAG, "mHostManagerInterface is null. return this handler.");
                return;
            }
            switch (msg.what) {
                case Constant.STATE_CONNECTED:
                    Log.d(TAG, "mCMHandler STATE_CONNECTED");

                    ConnectionUtil.cancelConnectDevice();

                    if (mHostManagerInterface == null) {
                        mHostManagerInterface = HostManagerInterface.getInstance();
                    }
                    mDeviceInfo = mHostManagerInterface.getWearableStatus(mBTAddress);
                    updatedDeviceInfo();
                    break;
                case Constant.STATE_DISCONNECTED:
                    Log.d(TAG, "mCMHandler STATE_DISCONNECTED");
                    if (mIsDisconnectForSetupWizard) {
                        HostManagerUtils.startSetupwizardWithAddress(mContext, mBTAddress);
                        mIsDisconnectForSetupWizard = false;
                    }
                    break;
            }
            Log.d(TAG, "call setConnectionText from CMHandler");
            setConnectionText(getConnectionStatus());
        }
    };

    /**
     * Opens a disconnect confirmation only when none is showing. The message depends on the "scs"
     * feature, and the device name is prefixed with U+202A, the Unicode left-to-right embedding
     * character, so it keeps its direction inside right-to-left text.
     */
    private void show_disconnect_dialog(View.OnClickListener OKlistnener , String deviceName) {

        if(disconnect_dialog == null || (disconnect_dialog != null && !disconnect_dialog.isShowing())) {
            disconnect_dialog = new CommonDialog(mContext, 1, 0, 3);
            disconnect_dialog.createDialog();
            disconnect_dialog.setTitle(mContext.getResources().getString(R.string.title_alertdialog_disconnect_popup));
            if (mBTAddress == null) {
                mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);
            }
            if (isSupportSmartManager) {
                if (Utilities.isSupportFeatureWearable(mBTAddress, "scs")) {
                    disconnect_dialog.setMessage(mContext.getResources().getString(R.string.alertdialog_disconnect_popup_description));
                } else {
                    disconnect_dialog.setMessage(mContext.getResources().getString(R.string.alertdialog_disconnect_popup_new_device_content, "\u202a" + deviceName));
                }
            } else if (isSupportBatteryUsage) {
                if (Utilities.isSupportFeatureWearable(mBTAddress, "scs")) {
                    disconnect_dialog.setMessage(mContext.getResources().getString(R.string.alertdialog_disconnect_popup_description));
                } else {
                    disconnect_dialog.setMessage(mContext.getResources().getString(R.string.alertdialog_disconnect_popup_new_device_content, "\u202a" + deviceName));
                }
            }
            disconnect_dialog.setOkBtnListener(OKlistnener);
            disconnect_dialog.setCancelBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    disconnect_dialog.dismiss();
                }
            });
            disconnect_dialog.show();
        }

    }

    /**
     * Click handler for the refresh icon in the custom action view. It mirrors the refresh menu
     * case but does nothing while the interface is null.
     */
    View.OnClickListener actionBarButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick Refresh");
            if(mHostManagerInterface == null) {
                Log.e(TAG, "customizeActionBar() mHostManagerInterface is Null");
            }
            else {
                if (isSupportSmartManager) {
                    mCircleContainer.doRippleAnimation(1, true, true);
                    LoggerUtil.insertLog(mContext, "GB02");
                    SALogUtil.insertSALog("308", 3024L, "Refresh");
                }
                else if (isSupportBatteryUsage) {
                    HeaderViewListAdapter adapter = (HeaderViewListAdapter)mBatteryAppsListView.getAdapter();
                    HMSmartManagerBatteryListAdapter sampleAdapter = (HMSmartManagerBatteryListAdapter) adapter.getWrappedAdapter();
                    if (sampleAdapter != null) {
                        sampleAdapter.clearData();
                        sampleAdapter.notifyDataSetChanged();
                    }
                }
                loadBatteryAppsList();
            }
        }
    };

    @Override
    protected void customizeActionBar() {
        Log.d(TAG, "customizeActionBar()");
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.info_gear_battery_usage);
        if (isSupportSmartManager) {
            mActionBarHelper.setActionBarListener(this);
            mActionBarHelper.setActionBarTitle(R.string.battery_text);
        }
        else {
            mActionBarHelper.setActionBarTitle(R.string.info_gear_battery_usage);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SA_SIGNIN) {
            if(mHostManagerInterface == null) {
                mHostManagerInterface = HostManagerInterface.getInstance();
            }

            if (resultCode == RESULT_OK_SA_SIGNIN) {
                Log.v(TAG, "SCS::UI::REQUEST_CODE_SA_SIGNIN::onActivityResult() RESULT_OK");
                int code = SARequestAppInfo.requestModeToCode(SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL);
                mHostManagerInterface.requestToken(code, mBTAddress);
                runRemoteTurnOnDialog();

            } else {

                Log.v(TAG, "SCS::UI::REQUEST_CODE_SA_SIGNIN::onActivityResult() RESULT_FAIL");
                mHostManagerInterface.request3GConnectionSetting(false);
            }
        }
    }
//Remote turn on dialog
    private Dialog mRemoteConnTurnOnDialog = null;

    /**
     * Reuses one dialog instance while it is not null and replaces its content on each call. The
     * window is transparent, the dialog cannot be cancelled, and the spinner image runs the rotate
     * animation.
     */
    private void runRemoteTurnOnDialog() {
        Log.d(TAG, "runRemoteTurnOnDialog()");

        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.progress_circle, null);
        if(mRemoteConnTurnOnDialog == null) {
            mRemoteConnTurnOnDialog = new Dialog(getActivity(),R.style.DataReceiveProgressDialog);
        }

        mRemoteConnTurnOnDialog.setContentView(v);
        mRemoteConnTurnOnDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mRemoteConnTurnOnDialog.setCancelable(false);
        mRemoteConnTurnOnDialog.setCanceledOnTouchOutside(false);
        if (mRemoteConnTurnOnDialog != null) {
            mRemoteConnTurnOnDialog.show();
            ImageView tweenRotate = (ImageView) mRemoteConnTurnOnDialog.findViewById(R.id.loadingdatacheck);
            Animation animation = AnimationUtils.loadAnimation(mRemoteConnTurnOnDialog.getContext(), R.anim.rotate);
            if (tweenRotate != null && animation != null) {
                animation.setFillAfter(true);
                animation.setRepeatMode(Animation.RESTART);
                tweenRotate.startAnimation(animation);
                animation.setRepeatCount(Animation.INFINITE);
            }
        }
    }

    /**
     * Acts only while the dialog shows and the fragment is attached and not being removed.
     * Dismissal waits 1000 ms and checks again, then clears the field so the next run builds a new
     * dialog.
     */
    private void dismissRemoteTurnOnDialog() {
        if ((mRemoteConnTurnOnDialog != null) && (mRemoteConnTurnOnDialog.isShowing() && isAdded() && !isRemoving())) {
            Log.d(TAG, "SCS::UI::dismissManager()");
            Handler dismissManager = new Handler();
            dismissManager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "SCS::UI::disableManager run()");
                    if ((mRemoteConnTurnOnDialog != null) && (mRemoteConnTurnOnDialog.isShowing())) {
                        mRemoteConnTurnOnDialog.dismiss();
                        mRemoteConnTurnOnDialog = null;
                    }
                }
            }, 1000);
        }
    }

    /**
     * Login prompt: OK starts the account login with REQUEST_CODE_SA_SIGNIN so the result comes
     * back to onActivityResult; cancel turns the 3G connection setting off.
     */
    private void showSALogInPopup() {
        Log.i(TAG, "SCS::UI::showSALogInPopup()");
        final CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 3);
        commonDialog.createDialog();
        commonDialog.setTitle(getString(R.string.login_to_samsung_account));
        commonDialog.setMessage(getString(R.string.login_to_samsung_account_full_desc));
        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HostManagerUtils.launchSamsungAccountLogin(HMSmartManagerBattery.this.getActivity(), REQUEST_CODE_SA_SIGNIN);
                commonDialog.dismiss();

            }
        });
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mHostManagerInterface == null)
                    mHostManagerInterface = HostManagerInterface.getInstance();
                mHostManagerInterface.request3GConnectionSetting(false);
                commonDialog.cancel();
            }
        });
    }

    /**
     * Shows the given title and body; OK only dismisses, while cancel also turns the 3G connection
     * setting off.
     */
    private void showErrorStringPopup(String title, String body) {
        Log.i(TAG, "SCS::UI::showErrorStringPopup()");
        final CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 3);
        commonDialog.createDialog();
        commonDialog.setTitle(title);
        commonDialog.setMessage(body);
        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mHostManagerInterface == null)
                    mHostManagerInterface = HostManagerInterface.getInstance();
                mHostManagerInterface.request3GConnectionSetting(false);
                commonDialog.cancel();
            }
        });
    }

    /**
     * Stores the connection transport text under a fixed key in its own preference file,
     * overwriting the previous value.
     */
    private void saveConnectStatusText(String aliasName) {
        SharedPreferences pref = getActivity().getSharedPreferences("ConnectStatusAliasName", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("AliasName", aliasName);
        edit.apply();
    }

    private String getConnectStatusText() {
        SharedPreferences pref = getActivity().getSharedPreferences("ConnectStatusAliasName", Context.MODE_PRIVATE);
        return pref.getString("AliasName", "");
    }

    /**
     * Value written to the "circle_autoconnection_popup" preference. Once that preference reads
     * "true", showCircleAutoConnectionPopup returns without showing anything.
     */
    private boolean circlePopupChecked = false;

    private void showCircleAutoConnectionPopup() {
        Log.d(TAG, "CA::showCircleAutoConnectionPopup()");
        // The stored preference is compared as the text "true".
        if("true".equals(mHostManagerInterface.getPreference(HostManagerUtils.getCurrentDeviceID(HostManagerApplication.getAppContext()), "circle_autoconnection_popup"))) {
            Log.d(TAG, "CA::Never show again is checked. Not to show popup.");
            return;
        }

        Log.d(TAG, "CA::showPopup::" + mHostManagerInterface.getPreference(HostManagerUtils.getCurrentDeviceID(mContext), "needToShowAutoConnectionPopup"));

        // The pending-popup flag is cleared before the dialog is shown, whichever button is later
        // pressed.
        mHostManagerInterface.updatePreference(HostManagerUtils.getCurrentDeviceID(HostManagerApplication.getAppContext()), "needToShowAutoConnectionPopup", "false");
        final CommonDialog triConnectDialog = new CommonDialog(mContext, 1, 1, 3);
        triConnectDialog.createDialog();
        triConnectDialog.setTitle("Title");
        triConnectDialog.setMessage("Message");
        // OK stores true and broadcasts the connectable-change request, so the popup is not shown
        // again.
        triConnectDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "CA::showCircleAutoConnectionPopup()::OK clicked");
                circlePopupChecked = true;
                mHostManagerInterface.updatePreference(HostManagerUtils.getCurrentDeviceID(HostManagerApplication.getAppContext()), "circle_autoconnection_popup", String.valueOf(circlePopupChecked));
                Intent intent = new Intent();
                intent.setAction("com.samsung.android.hostmanager.action.CHANGE_CIRCLE_CONNECTABLE_REQUEST");
                Log.d(TAG, "sendCircleAutoConnectionRequestBR()::com.samsung.android.hostmanager.action.CHANGE_CIRCLE_CONNECTABLE_REQUEST");
                BroadcastHelper.sendBroadcast(mContext, intent);
                triConnectDialog.dismiss();
            }
        });

        // Cancel stores whatever the checkbox listener last set.
        triConnectDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "CA::showCircleAutoConnectionPopup()::Cancel clicked");
                mHostManagerInterface.updatePreference(HostManagerUtils.getCurrentDeviceID(HostManagerApplication.getAppContext()), "circle_autoconnection_popup", String.valueOf(circlePopupChecked));
                triConnectDialog.cancel();
            }
        });

        // The flag is set to the opposite of the checkbox state read before setCheckCB is called.
        triConnectDialog.setCheckBoxListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (triConnectDialog.isCheckedCB()) {
                    circlePopupChecked = false;
                    triConnectDialog.setCheckCB();
                } else {
                    circlePopupChecked = true;
                    triConnectDialog.setCheckCB();
                }
            }
        });
        triConnectDialog.setCancelable(false);
        triConnectDialog.show();
    }

    /**
     * Shows the checking text and spinner while a request is pending. Smart-manager mode hides the
     * list but keeps its space; battery-usage mode detaches the adapter. Exceptions are logged,
     * which covers views that do not exist in the current layout.
     */
    private void setBatteryUsageChecking() {
        try {
            Log.d(TAG, "setBatteryUsageChecking");
            batteryUsageTextview.setText(String.format(getString(R.string.info_gear_battery_usage_checking)));
            batteryUsageCheckingImageview.setVisibility(View.VISIBLE);
            if (isSupportSmartManager) {
                mBatteryAppsListView.setVisibility(View.INVISIBLE);
            } else if (isSupportBatteryUsage) {
                mBatteryAppsListView.setAdapter(null);
                Log.d(TAG, "setAdapter null");
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception e = " + e);
        }
    }

    /**
     * remainTime is in minutes: 1440 per day, 60 per hour. For 1575 the result is 1 day, 135 / 60
     * = 2 hours and 135 % 60 = 15 minutes, shown with the day, hour and minute string. A negative
     * value shows the learning-usage text instead.
     */
    private void setBatteryRemainTime(int remainTime, int remainTimeType) {
        Log.d(TAG, "setBatteryRemainTime:remainTime = " + remainTime);

        if(remainTime >= 0) {
            int day = remainTime / 1440;
            int hour = (remainTime % 1440) / 60;
            int min = (remainTime % 1440) % 60;
            Log.d(TAG, "day = " + day +" hour = " + hour + " min = " + min);
            try {
                String displayTime;
                if (day > 0) {
                    displayTime = String.format(getString(R.string.info_gear_battery_remain_time_dhm), day, hour, min);
                } else if (hour > 0) {
                    displayTime = String.format(getString(R.string.info_gear_battery_remain_time_hm), hour, min);
                } else {
                    displayTime = String.format(getString(R.string.info_gear_battery_remain_time_m), min);
                }
                // The default slot also shows the large remaining-time text at 30 dip; the PSM
                // slot updates only its radio item's subtext.
                if (remainTimeType == DEFAULT_REMAIN_TIME) {
                    batteryRemainTextview.setVisibility(View.VISIBLE);
                    batteryMgmtDefaultOn.setSubText(displayTime);
                    batteryRemainTextview.setText(displayTime);
                    batteryRemainTextview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30.0f);
                } else {
                    batteryMgmtPsmOn.setSubText(displayTime);
                }

            } catch (Exception e) {
                Log.e(TAG, "Exception e = " + e);
            }
        }
        else {
            // The learning text is drawn at 14 dip in the large view, smaller than the 30 dip used
            // for a time.
            if(remainTimeType == DEFAULT_REMAIN_TIME) {
                batteryMgmtDefaultOn.setSubText(getString(R.string.Learning_usage_patterns));
                batteryRemainTextview.setText(getString(R.string.Learning_usage_patterns));
                batteryRemainTextview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            }
            else
                batteryMgmtPsmOn.setSubText(getString(R.string.Learning_usage_patterns));
        }
    }

    /**
     * usageTime is in seconds. For 90061 the result is 1 day, 3661 / 3600 = 1 hour, 61 / 60 = 1
     * minute and 1 second. The largest nonzero unit picks the format, and the singular string is
     * used only when the total is exactly one second.
     */
    private void setBatteryUsageTime(int usageTime) {
        int day = usageTime / 86400;
        int hour = (usageTime % 86400) / 3600;
        int min = ((usageTime % 86400) % 3600) / 60;
        int sec = ((usageTime % 86400) % 3600) % 60;
        Log.d(TAG, "day = " + day + " hour = " + hour + " min = " + min + " sec= " + sec);
        try {
            String displayTime;
            if (day > 0) {
                displayTime = String.format(getString(R.string.info_gear_battery_usage_noti3), day, hour, min, sec);
            } else if (hour > 0) {
                displayTime = String.format(getString(R.string.info_gear_battery_usage_noti4), hour, min, sec);
            } else if (min > 0) {
                displayTime = String.format(getString(R.string.info_gear_battery_usage_noti5), min, sec);
            } else if (sec == 1) {
                displayTime = getString(R.string.info_gear_battery_usage_noti7);
            } else {
                displayTime = String.format(getString(R.string.info_gear_battery_usage_noti6), sec);
            }

            // The chosen duration is placed into the outer sentence, the spinner is hidden, and in
            // smart-manager mode the list hidden by setBatteryUsageChecking is shown again.
            batteryUsageTextview.setText(String.format(getString(R.string.info_gear_battery_usage_noti2), displayTime));
            batteryUsageCheckingImageview.setVisibility(View.INVISIBLE);
            if (isSupportSmartManager) {
                mBatteryAppsListView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception e = " + e);
        }
    }
//batarya ile ilgili iconlarin gosterilmesi icin kullaniliyor
    private void setBatteryIconImage(int level, int isCharging) {
        // Smart-manager mode tests currentBatteryLevel against the low threshold; every shown
        // caller passes that same field as level. Below 15 the text, charging icon, circle score
        // and styled percentage switch to the bad style.
        try {
            if (isSupportSmartManager) {
                SpannableString styledString;
                if (currentBatteryLevel < LOW_BATTERY_LEVEL) {
                    Log.d(TAG, "Battery level below ");
                    batteryRemainTextview.setTextColor(ContextCompat.getColor(mContext, R.color.score_state_bad_color));
                    batteryCharging.setImageResource(R.drawable.gear_manager_battery_charging_r);
                    mCircleContainer.setScore(level, STATE_BAD, true, 1000);
                    styledString = CommonUtils.getBatteryStyledString(mContext, level, R.style.batteryValue_stateBad_style2, R.style.batteryPercent_stateBad_style2);
                } else {
                    styledString = CommonUtils.getBatteryStyledString(mContext, level, R.style.batteryValue_style2, R.style.batteryPercent_style2);
                    batteryCharging.setImageResource(R.drawable.gear_manager_battery_charging);
                    mCircleContainer.setScore(level, STATE_GOOD, true, 1000);
                }
                batteryUsageValue.setText(styledString);
                if (mUPSMode) {
                }
            } else if (isSupportBatteryUsage) {
                // The level is formatted with the current locale's digits before it is shown.
                Locale current = getActivity().getResources().getConfiguration().locale;
                final NumberFormat nf = NumberFormat.getNumberInstance(current);
                String batLev = nf.format(level);
                batteryTextview.setText(batLev);
                batteryTextview.setVisibility(View.VISIBLE);
                batteryTextview_sub.setVisibility(View.VISIBLE);
                // Fill height is 0.68 dp per percent, truncated to whole dp and then converted to
                // pixels. Level 50 gives 34 dp, which is 102 px at density 3; level 100 gives 68
                // dp.
                double fillRatio = 0.68 * level;
                float scale = getActivity().getResources().getDisplayMetrics().density;
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int) fillRatio, getResources().getDisplayMetrics());
                Log.d(TAG, "height" + height + " scale" + scale + " isCharging " + isCharging);
                android.view.ViewGroup.LayoutParams layoutParams = batteryFillImage.getLayoutParams();
                layoutParams.height = height;
                batteryFillImage.setLayoutParams(layoutParams);
                batteryFillImage.setVisibility(View.VISIBLE);
                // Any nonzero charging value shows the bolt.
                if (isCharging != 0)
                    batteryChargingImage.setVisibility(View.VISIBLE);
                else
                    batteryChargingImage.setVisibility(View.INVISIBLE);
                // In power-saving mode the fill and bolt are hidden and the outline becomes the
                // power-saving image, overriding the values just set.
                if (mUPSMode) {
                    batteryFillImagetop.setVisibility(View.INVISIBLE);
                    batteryFillImage.setVisibility(View.INVISIBLE);
                    batteryChargingImage.setVisibility(View.INVISIBLE);
                    batteryImage.setImageDrawable(getResources().getDrawable(R.drawable.gm_settings_gear_battery_powersaving));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception e = " + e);
        }
    }

    /**
     * Sends the asynchronous usage request and shows the checking state; the reply arrives later
     * in mBatteryUsageSetupHandler. If a list is already held, it is logged and bound again so
     * rows stay visible until fresh data arrives.
     */
    public void loadBatteryAppsList() {
        Log.i(TAG, "loadBatteryAppsList()");
        mHostManagerInterface = HostManagerInterface.getInstance();
        mDeviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        if(mHostManagerInterface == null) {
            Log.e(TAG, "loadBatteryAppsList() mHostManagerInterface is Null");
        }
        else {
            mHostManagerInterface.getWearableBatteryUsageInfo();
            setBatteryUsageChecking();

            if (mBatteryAppsList == null) {
                Log.e(TAG, "loadBatteryAppsList() mBatteryAppsList is null");
            } else {

                if (mBatteryAppsList == null) {
                    Log.e(TAG, "mBatteryAppsList is null!!!");
                } else {
                    Log.d(TAG, "*** mBatteryAppsList ***");
                    for (WearableBatteryUsageAppInfo myBatteryAppsSetup : mBatteryAppsList) {
                        Log.d(TAG, "getAppName : " + myBatteryAppsSetup.getAppName());
                        Log.d(TAG, "getAppIcon : " + myBatteryAppsSetup.getAppIcon());
                        Log.d(TAG, "getAppRatio : " + myBatteryAppsSetup.getAppRatio());
                        Log.d(TAG, "===========================================");
                    }
                }
                Log.d(TAG, "loadBatteryAppsList() mBatteryAppsList.size() = " + mBatteryAppsList.size());

                setListView(mBatteryAppsList);
            }
        }
    }

    /**
     * Keeps only entries whose icon file name is set and whose image bytes the interface can
     * return, in their original order. index always equals the output size, so each add appends. A
     * null input gives an empty list, and each named icon costs one image lookup.
     */
    private ArrayList<WearableBatteryUsageAppInfo> getDisplayBatteryAppList(ArrayList<WearableBatteryUsageAppInfo> batteryAppList){
        Log.i(TAG, "getDisplayBatteryAppList()");
        ArrayList<WearableBatteryUsageAppInfo> displayBatteryAppList = new ArrayList<WearableBatteryUsageAppInfo>();
        int count;
        int index = 0;

        if (batteryAppList != null) {
            count = batteryAppList.size();
            Log.d(TAG, "getDisplayBatteryAppList() batteryAppList count = " + count);

            for (int i = 0; i < count; i++) {
                String imgFileName = batteryAppList.get(i).getAppIcon();
                Log.d(TAG, "getDisplayBatteryAppList() batteryAppList size = " + displayBatteryAppList.size() + " :: imgFileName :: " + imgFileName);
                if (imgFileName != null) {
                    Log.d(TAG, "getDisplayBatteryAppList() count = " + count + " :: index = " + i);
                    byte[] imgData = HostManagerInterface.getInstance().getImageByteArray(HostManagerUtils.getCurrentDeviceID(mContext), imgFileName);
                    if (imgData != null) {
                        Log.d(TAG, "getDisplayBatteryAppList() imgData is not null i = " + i + " :: index = " + index);
                        displayBatteryAppList.add(index, batteryAppList.get(i));
                        index++;
                    } else {
                        Log.d(TAG, "getDisplayBatteryAppList() imgData is null i = " + i + " :: index = " + index);
                    }
                }
            }
        }
        return  displayBatteryAppList;
    }

    /**
     * Read at click time, so the click listener always indexes the most recently stored list.
     */
    private ArrayList<WearableBatteryUsageAppInfo> getAppsList() {
        return mBatteryAppsList;
    }

    /**
     * A reorder notice from the wearable rebuilds the action bar; other messages are ignored.
     */
    private Handler mAppsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "Motion StartHandler");
            switch (msg.what) {
                case GlobalConst.JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE:
                    Log.d(TAG, "mAppsHandler case JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE");
                    customizeActionBar();
                    break;
            }
        }
    };

    /**
     * Main reply path for a usage request. It updates the remaining time, level, charging state,
     * usage time and list in that order; any exception, such as a non-numeric level, is printed
     * and skips the rest of the handling.
     */
    private Handler mBatteryUsageSetupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "mBatteryUsageSetupHandler");
            try {
                switch (msg.what) {
                    case GlobalConst.JSON_MESSAGE_SETTING_GEAR_BATTERY_USAGE_RESPONSE:
                        Bundle bundle = new Bundle();
                        WearableBatteryUsageInfo batteryInfo = msg.getData().getParcelable("WearableBatteryUsageInfo");

                        int psmRemainTime = batteryInfo.getPsmRemainTime();

                        Log.d(TAG, "BatteryLevel = " + batteryInfo.getBatteryLevel());
                        Log.d(TAG, "ChargingMode = " + batteryInfo.getChargingMode());
                        Log.d(TAG, "RemainTime = " + batteryInfo.getRemainTime());
                        Log.d(TAG, "psmRemain Time = " + psmRemainTime);
                        Log.d(TAG, "UsageTime = " + batteryInfo.getUsageTime());
                        Log.d(TAG, "NumOfApp = " + batteryInfo.getNumOfApp());

                        if (getActivity() != null && getActivity().isDestroyed()) {
                        }
                        // Clearing this ends the ripple loop at the next onRoundEnd.
                        if (mIsFirstScanning) {
                            mIsFirstScanning = false;
                        }

                        String currentBatteryLevelString = batteryInfo.getBatteryLevel();
                        String isBatteryCharging = batteryInfo.getChargingMode();
                        int usageTime = batteryInfo.getUsageTime();
                        if(isSupportSmartManager) {
                            int remainTime = batteryInfo.getRemainTime();
                            setBatteryRemainTime(remainTime, DEFAULT_REMAIN_TIME);
                        }

                        // Values are parsed only when present and not the text "null"; otherwise
                        // the previous reading is kept and redrawn.
                        if (currentBatteryLevelString != null && (!currentBatteryLevelString.equals("null"))) {
                            currentBatteryLevel = Integer.parseInt(currentBatteryLevelString);
                        }
                        if (isBatteryCharging != null && (!isBatteryCharging.equals("null"))) {
                            isCharging = Integer.parseInt(isBatteryCharging);
                        }
                        Log.d(TAG, "currentBatteryLevel " + currentBatteryLevel + " isCharging " + isCharging + " usageTime " + usageTime);

                        setBatteryIconImage(currentBatteryLevel, isCharging);
                        if(isSupportSmartManager) {
                            // Charging at 100 percent is shown like not charging: bolt hidden and
                            // the battery-life label. Charging below 100 shows the bolt and the
                            // charging-time label.
                            if (isCharging == 1 && currentBatteryLevel == 100) {
                                batteryCharging.setVisibility(View.GONE);
                                estimatedBatteryTv.setText(R.string.estimated_battery_life);
                            }
                            else if (isCharging == 1) {
                                batteryCharging.setVisibility(View.VISIBLE);
                                estimatedBatteryTv.setText(R.string.estimated_charging_time);
                            } else {
                                batteryCharging.setVisibility(View.GONE);
                                estimatedBatteryTv.setText(R.string.estimated_battery_life);
                            }
                        }
                        setBatteryUsageTime(usageTime);

                        if(isSupportSmartManager) {
                            setBatteryRemainTime(psmRemainTime, PSM_REMAIN_TIME);
                        }
                        // Adds one to the app-rating counter when the screen was opened from the
                        // info tab.
                        if( HostManagerUtils.isOpenedFromInfoTab(getActivity()))
                            AppRatingSettings.addCount(mContext, 1, false);

                        // The raw app list is replaced by its filtered copy before binding, so the
                        // click listener and the adapter see the same entries.
                        mBatteryAppsList = batteryInfo.getAppInfo();
                        mBatteryAppsList = getDisplayBatteryAppList(mBatteryAppsList);
                        setListView(mBatteryAppsList);
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Null until addPsmModeHandler runs, which happens only in smart-manager mode with PSM
     * support.
     */
    private Handler mPsmOnOFFResponseHandler = null;
    private int psmOnOffReq = -1; //1 psmon, 2 psm off
    /**
     * Each onStart builds and registers a new reply handler, replacing the one cleared in onStop.
     * A failure re-checks the item the user left; a success stores the new mode and checks the
     * requested item. Any UPS reply resets psmOnOffReq to -1, so a later stray reply changes
     * nothing.
     */
    private void addPsmModeHandler() {

        mPsmOnOFFResponseHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GlobalConst.JSON_MESSAGE_UPS_MODE_RESPONSE_FROM_WEARABLE: {
                        String result = msg.getData().getString("result");
                        Log.d(TAG, "psm on/off result:" + result);
                        // Either outcome closes the non-cancelable progress dialog, because it
                        // cannot be closed by the user.
                        if ("failure".equals(result)) {
                            if (psm_commonDialog != null) {
                                psm_commonDialog.dismiss();
                                psm_commonDialog = null;
                            }
                            if (psmOnOffReq == 2)
                                psmTurnedONUI();
                            else if (psmOnOffReq == 1)
                                psmTurnedOFFUI();
                        } else if ("success".equals(result)) {
                            if (psm_commonDialog != null) {
                                psm_commonDialog.dismiss();
                                psm_commonDialog = null;
                            }
                            if (psmOnOffReq == 2) {
                                mUPSMode = false;
                                psmTurnedOFFUI();
                            } else if (psmOnOffReq == 1) {
                                mUPSMode = true;
                                psmTurnedONUI();
                            }
                        }
                        psmOnOffReq = -1;
                    }
                    break;
                }
            }
        };
        HostManagerInterface.getInstance().setUpsModeOnOffResponseListener(mPsmOnOFFResponseHandler);
    }

    /**
     * The two radio items are set together so exactly one is checked.
     */
    private void psmTurnedONUI() {
        batteryMgmtDefaultOn.setChecked(false);
        batteryMgmtPsmOn.setChecked(true);
    }

    private void psmTurnedOFFUI() {
        batteryMgmtDefaultOn.setChecked(true);
        batteryMgmtPsmOn.setChecked(false);
    }
    @Override
    public void closeScreen(){
        Log.d(TAG, "closeScreen");
        if(HostManagerUtils.isOpenedFromInfoTab(getActivity())) {
            Navigator.startSecondLvlFragment(getContext(), HMAboutDeviceActivity.class);
        }
        if(isSupportSmartManager) {
            if (mUPSMode)
                SALogUtil.insertSALog("308", 1000L, "Up button", "PSM");
            else
                SALogUtil.insertSALog("308", 1000L, "Up button", "Default");
        }else
            SALogUtil.insertSALog("309", 1000L, "Up button");
        getActivity().finish();
    }

    private CircleContainer mCircleContainer;
    /**
     * True from onStart until the first usage reply or onDestroy, and read by onRoundEnd.
     */
    private boolean mIsFirstScanning;
    private BatteryLevelReceiver mBatteryLevelReceiver;
    /**
     * Holds the PSM confirmation dialog while it is open; cleared on back or OK so a new one is
     * built next time.
     */
    private CustomDialog mPSMDialog;
    private MenuItem mMenuItem;

    /**
     * Updates only the icon between full usage replies. If the level parses but the charging value
     * does not, the new level is kept and the icon is not redrawn. The lock status is only logged.
     */
    public class BatteryLevelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "BatteryLevelReceiver:" + action);
            if (ACTION_GET_WEARABLE_BATTERY_LEVEL.equals(intent.getAction())) {
                String currentBatteryLevelString = intent.getStringExtra("batterylevel");
                String isBatteryCharging = intent.getStringExtra("chargingmode");
                String isGearLocked = intent.getStringExtra("lockstatusgear");

                try {
                    if (currentBatteryLevelString != null && (!currentBatteryLevelString.equals("null"))) {
                        currentBatteryLevel = Integer.parseInt(currentBatteryLevelString);
                    }

                    if (isBatteryCharging != null && (!isBatteryCharging.equals("null"))) {
                        isCharging = Integer.parseInt(isBatteryCharging);
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, "BatteryLevelReceiver invalid value: " + e);
                    return;
                }
                Log.d(TAG, "currentBatteryLevel " + currentBatteryLevel + " isCharging " + isCharging + " isGearLocked " + isGearLocked);
                setBatteryIconImage(currentBatteryLevel, isCharging);

            }
        }
    }
    /**
     * Handles three actions. A Bluetooth state change reconnects only when Bluetooth is enabled
     * and isEnableBTbyPlugin is set; the circle action shows the auto-connection popup; a
     * configuration change finishes the activity.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction()) && HostManagerUtils.isBluetoothEnable() && isEnableBTbyPlugin) {
                Log.d(TAG, "onReceive()::action = " + intent.getAction());
                if (HostManagerUtils.isBluetoothEnable()) {
                    isEnableBTbyPlugin = false;
                    try {
                        // Waits 500 ms before connecting. onReceive runs on the main thread, so
                        // the screen does not respond during this wait.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The reply handler drops results once the interface is null after onDestroy.
                    // Success reloads the device info and status; failure shows the disconnected
                    // status.
                    ConnectionUtil.connectDevice(mBTAddress, new Handler() {
                        public void handleMessage(Message msg) {
                            if (mHostManagerInterface == null) {
                                Log.d(TAG, "mHostManagerInterface is null. return this handler.");
                                return;
                            }
                            // 0: connect failed, 1: connected
                            switch (msg.what) {
                                case 1:
                                    Log.d(TAG, "success to connect");
                                    mDeviceInfo = mHostManagerInterface.getWearableStatus(mBTAddress);
                                    updatedDeviceInfo();
                                    Log.d(TAG, "call setConnectionText from connect success");
                                    setConnectionText(getConnectionStatus());
                                    break;
                                case 0:
                                    Log.d(TAG, "call setConnectionText from connect fail");
                                    setConnectionText(DISCONNECTED);
                                    break;
                            }
                        }
                    }, mContext, null);
                }
            } else if ("com.samsung.android.hostmanager.action.CIRCLE_AUTOCONNECTION_POPUP".equals(intent.getAction())) {
                showCircleAutoConnectionPopup();
            }
            else if(intent.getAction() != null && intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED))
            {
                Log.e(TAG, "mReceiver - message : " + Intent.ACTION_CONFIGURATION_CHANGED);
                getActivity().finish();
            }
        }
    };

    /**
     * Returns the first registry row for the device, or null when the query returns no rows or
     * null.
     */
    private DeviceRegistryData getDevicebyDeviceIdRegistryData(final String deviceId, Context context) {
        DeviceRegistryData data = null;
        List<DeviceRegistryData> devices = new RegistryDbManagerWithProvider().queryDevicebyDeviceIdRegistryData(deviceId, context);
        if(devices != null && devices.size()>0){
            data = devices.get(0);
        }
        Log.d(TAG, "getDevicebyDeviceIdRegistryData, deviceId ["+deviceId+"], data ["+data+"]");
        return data;
    }
    /**
     * Calls the platform's semSetGoToTopEnabled(boolean) on the list through reflection. Where the
     * method is absent, the lookup throws and the exception is only printed. setListView calls
     * this only on Samsung devices.
     */
    public void twSetGoToTopEnabled(boolean enabled, ListView view) {
        Log.d(TAG, "twSetGoToTopEnabled() = " + enabled);
        try {
            Class<?> twAbsListViewClass = Class.forName("android.widget.ListView");
            Method semEnableGoToTop = twAbsListViewClass.getMethod("semSetGoToTopEnabled",
                    new Class[]{boolean.class});
            semEnableGoToTop.invoke(view, enabled);
            Log.d(TAG, "twSetGoToTopEnabled() = " + enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * Smart-manager mode builds a new adapter from the given list. The scroll state is saved
     * before setAdapter and, outside power-saving mode, restored afterwards so a refresh keeps the
     * position. In power-saving mode rows get no click listener.
     */
    private void setListView(ArrayList<WearableBatteryUsageAppInfo> list){
        if (isSupportSmartManager) {
            if (mBatteryAppsListView == null) {
                mBatteryAppsListView = (ListView) getActivity().findViewById(R.id.batteryapp_listview);
                HMSmartManagerRAM.setKeyListener(mBatteryAppsListView, rootView);
            }
            if (HostManagerUtils.isSamsungDevice()) {
                twSetGoToTopEnabled(true, mBatteryAppsListView);
            }

            mBatteryAppsListAdapter = new HMSmartManagerBatteryListAdapter(getActivity().getApplicationContext(), R.layout.item_batteryapplist,
                    list, mUPSMode);
            if (mBatteryAppsListView != null) {
                Parcelable mState = mBatteryAppsListView.onSaveInstanceState();
                mBatteryAppsListView.setAdapter(mBatteryAppsListAdapter);
                Log.d(TAG, "setListView  mUPSMode: "+ mUPSMode);
                if (mUPSMode) {
                    mBatteryAppsListView.setOnItemClickListener(null);
                } else {
                    mBatteryAppsListView.setItemsCanFocus(true);
                    mBatteryAppsListView.onRestoreInstanceState(mState);
                    mBatteryAppsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            // The row position indexes the stored list at click time. Notification
                            // and watch-face packages open the use-details screen with ratio,
                            // name, icon and package; any other package opens the app-info screen
                            // with package and ratio.
                            final ArrayList<WearableBatteryUsageAppInfo> list = getAppsList();
                            final int pos = position;

                            Log.i(TAG, "getView() - onclick : " + pos + " appname = " + list.get(pos).getAppName());
                            String appPackageName = list.get(pos).getPackageName();
                            String appName = list.get(pos).getAppName();
                            LoggerUtil.insertLog(mContext, "GB03", appName);
                            SALogUtil.insertSALog("308", 3025L, "Check use details by app");
                            Log.i(TAG, "getView() - appName = " + appName + " , appPackageName = " + appPackageName);

                            if ("com.samsung.wnotification2".equals(appPackageName) || "com.samsung.watchface".equals(appPackageName)) {
                                Navigator.startSecondLvlFragment(mContext, HMUseDetailsActivity.class, new Navigator.IntentHandler() {
                                    @Override
                                    public void addDataToIntent(Intent intent) {
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("battery_ratio", list.get(pos).getAppRatio());
                                        intent.putExtra("app_name", list.get(pos).getAppName());
                                        intent.putExtra("app_icon", list.get(pos).getAppIcon());
                                        intent.putExtra("app_package_name", list.get(pos).getPackageName());
                                    }
                                });
                            } else {
                                Navigator.startSecondLvlFragment(mContext, HMGearAppInfo.class, new Navigator.IntentHandler() {
                                    @Override
                                    public void addDataToIntent(Intent intent) {
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("packagename", list.get(pos).getPackageName());
                                        intent.putExtra("BatteryRatio", list.get(pos).getAppRatio());
                                    }
                                });
                            }
                        }
                    });
                }
            }
        } else if (isSupportBatteryUsage) {
            // Battery-usage mode binds the stored field rather than the parameter; every shown
            // caller passes that same field.
            mBatteryAppsListAdapter = new HMSmartManagerBatteryListAdapter(getActivity(), R.layout.item_batteryapplist, mBatteryAppsList, mUPSMode);
            if (mBatteryAppsListView != null) {
                mBatteryAppsListView.setAdapter(mBatteryAppsListAdapter);
                Log.d(TAG, "setadapter");
            }
        }
    }
}
