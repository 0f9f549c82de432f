/*
 * Shows the settings page for the current watch: its name, a software update entry, legal and
 * device information entries, an unknown-sources switch, and battery, storage and RAM summaries.
 * onStart finds the device address, binds every view through the host activity and picks one of
 * three battery layouts from the device's feature flags. It then registers with ConnectionManager,
 * the host manager interface and several broadcast receivers; onStop and onDestroy undo these
 * registrations. Connection events, Bluetooth state broadcasts and host handler messages drive
 * refreshUI and setConnectionText, which enable or hide rows by connection type. Fields such as
 * mBTAddress, connType, isCharging and currentBatteryLevel are shared between these callbacks and
 * the drawing helpers, so views must be bound in onStart before any callback draws.
 */
package com.samsung.android.gearoplugin.activity.setting;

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
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearoplugin.ConnectionManager;
import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.ActivityStackManager;
import com.samsung.android.gearoplugin.activity.ConnectionUtil;
import com.samsung.android.gearoplugin.activity.HMKillableActivity;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.backuprestore.DataConnectionDialog;
import com.samsung.android.gearoplugin.activity.setting.circle.CircleContainer;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingSingleTextItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingSingleTextWithBadgeItem;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.commonui.CustomDialog;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.gearoplugin.util.tUHMUtilities;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableSmartManagerInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Fragment shown as a second-level settings page. It implements the action bar listener so that
 * closeScreen can finish the host activity when the up button is pressed.
 */
public class HMAboutDeviceActivity extends BaseFragment implements ActionBarHelper.ActionBarListener {
	
    private static final String TAG = HMAboutDeviceActivity.class.getSimpleName();

    private static final String PREF_ITEM_LOGIN_TO_SAMSUNG_ACCOUNT_DIALOG_DO_NOT_AGAIN = "PrefLoginToSamsungAccountDoNotAgain";
	private static final int RESULT_OK_SA_SIGNIN = -1;
    /**
     * Preferences file and key read by showUnknownSourceDialog. When the key holds true, the
     * confirmation dialog is skipped and unknown sources are turned on directly.
     */
    private static final String PREF_ITEM_UNKNOWN_DIALOG_DO_NOT_AGAIN = "PrefUnknownAgain";
	private static final String PREF_SETTING_UNKNOWN = "PrefSettingsUnknown";
    /**
     * Status codes passed to setConnectionText. getConnectionStatus produces only CONNECTED or
     * DISCONNECTED; setConnectionText replaces either with UNPAIRED when the host reports the
     * address as unpaired.
     */
    public static final int DISCONNECTED = 0;
    public static final int CONNECTED = 1;
    public static final int UNPAIRED = -1;
    private static final String PREF_SETTING = "PrefSettings";
    /**
     * Action handled by BatteryLevelReceiver, which is registered only when the device supports
     * neither the smart manager nor the battery usage feature. Its extras carry the level and
     * charging mode as strings.
     */
    private static final String ACTION_GET_WEARABLE_BATTERY_LEVEL = "com.samsung.android.app.watchmanager.widget.getwearablebatterystatus.LEVEL";

	private Context mContext = null;
	private HostManagerInterface mHostManagerInterface;
	private CircleContainer mBatteryCircleContainer;
	private CircleContainer mStorageCircleContainer;
	private CircleContainer mRAMCircleContainer;
	private ImageView batteryImageAbout;
	private ImageView storageImageAbout;
	private ImageView ramImageAbout;
	private ImageView disBatteryImageAbout;
	private ImageView disStorageImageAbout;
	private ImageView disRamImageAbout;
	private ImageView batteryFillImagetop, batteryFillImage;
	private ImageView batteryTopImage, batteryChargingImage, batteryImage;
	private ImageView batteryLowImage ;
	private ImageView bluetoothImage, screenLockImage;
	
	private TextView batteryTextview,batteryTextview_sub;
	private SettingSingleTextItem mLegalInformationLayout;
	private SettingSingleTextItem mDeviceInformationLayout;
	private SettingSingleTextWithBadgeItem mSwUpgrade;
	/**
	 * Finishes the host activity on a configuration change broadcast instead of updating the
	 * screen in place. It is registered in onCreateView and unregistered in onDestroy.
	 */
	private final BroadcastReceiver mConfigChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() != null
					&& intent.getAction().equals(
							Intent.ACTION_CONFIGURATION_CHANGED)) {
				Log.e(TAG, "mConfigChangedReceiver - message : "
						+ Intent.ACTION_CONFIGURATION_CHANGED);
				// getActivity() is null once the fragment is detached, so this depends on the
				// receiver being unregistered before detach.
				getActivity().finish();
			}
		}
	};
	
	private LinearLayout  mToggleMenu;
    private String mDeviceName;
    private SettingSingleTextItem mGearStorage;
    private RelativeLayout mGearStorageNew;
    private SettingSingleTextItem mGearBatteryUsage;
    private RelativeLayout mBatteryLayoutNew;
    private RelativeLayout mRAMLayoutNew;
    private SettingDoubleTextWithSwitchItem mUnknownLayout;
    private RelativeLayout mBatteryLoadingHolder;
    private TextView batteryRemainTextview;
    private TextView storageUsedTextview;
    private TextView ramUsedTextview;
    private LinearLayout mBatteryInfo;
    private TextView mBatteryText;
    private LinearLayout mNewLayoutTop;
    /**
     * Both flags are set from the device's feature list in onStart. isSupportSmartManager gates
     * every refreshUI call made from onResume, from the connection callbacks and from the
     * reconnect handler.
     */
    boolean isSupportBatteryUsage = false;
	boolean isSupportSmartManager =  true;
    private String mBTAddress;
    private String mModel;
    private DeviceInfo mDeviceInfo = null;
    
    private SharedPreferences prefHM = null;
    
    private View mRenameDivider = null;
    private View mUpdateDivider = null;
    private SettingDoubleTextItem mRenamelayout;
    private Switch mUnknownSwitch = null ;
    /**
     * Unknown-sources value read from the host preference in onStart. parseBoolean turns null, or
     * any text other than "true" in any case, into false.
     */
    private boolean mGetUnknownSourceMSG;
    // dialog
    private CommonDialog disconnect_dialog = null;
    private CustomDialog go_to_setupwizard_dialog = null;
    private CustomDialog rename_dialog = null;
    /**
     * When true, the next disconnect event starts the setup wizard for this address and then
     * resets the flag, so only one wizard start follows.
     */
    private boolean mIsDisconnectForSetupWizard = false;
    /**
     * A Bluetooth state broadcast triggers a reconnect only while this flag is true. mReceiver
     * clears it before connecting, so one enable causes at most one connect attempt.
     */
    private boolean isEnableBTbyPlugin = false;
    private RelativeLayout mBatteryPercentageHolder;
    /**
     * Power saving state read in onResume. setBatteryIconImage hides the fill, low and charging
     * images and swaps in the power saving battery drawable while it is set.
     */
    private boolean mUPSMode = false; 
    /**
     * Latest battery level and charging flag, where non-zero means charging. BatteryLevelReceiver
     * and both handlers write them; setBatteryRemainTime and setBatteryIconImage read them.
     */
    private int currentBatteryLevel = 0;
    private int isCharging = 0;
    /**
     * Connection type of mBTAddress. onStart recomputes it, and refreshUI recomputes it on every
     * call.
     */
    private int connType = 0;
    private boolean isBatteryStatusUnknown = true;
    
	private View mBatteryDivider = null;
    /**
     * Unknown-sources confirmation dialog. A dialog that is still showing is reused rather than
     * stacked, and the field is reset to null when either button is pressed.
     */
    private CommonDialog commonDialog = null ;
    
	/**
	 * Remote-connection progress dialog, created and reused by runRemoteTurnOnDialog and cleared
	 * by the delayed task in dismissRemoteTurnOnDialog.
	 */
	private Dialog mRemoteConnTurnOnDialog = null ;
	private DataConnectionDialog mDataConnectionDialog = null;

    /**
     * Subscribed in onStart and unsubscribed in onDestroy. Each callback re-reads state and then
     * refreshes the rows, so the page follows connection changes while it is alive.
     */
    private ConnectionManager.IEvents mConnectionListener = new ConnectionManager.IEvents() {
        @Override
        public void onConnected() {
            Log.d(TAG, "STATE_CONNECTED");
            // The link is already up, so any pending connect attempt is cancelled.
            ConnectionUtil.cancelConnectDevice();
			if (mHostManagerInterface == null) {
				mHostManagerInterface = HostManagerInterface.getInstance();
			}
			// Reloads the device status after connecting; updatedDeviceInfo then takes the model
			// number from it.
			mDeviceInfo = mHostManagerInterface.getWearableStatus(mBTAddress);
            updatedDeviceInfo();
            if(isSupportSmartManager ) {
            	refreshUI();
            }
            // getConnectionStatus reads ConnectionManager again, so the text matches the manager's
            // current flag rather than the event alone.
            setConnectionText(getConnectionStatus());
        }
		@Override
        public void onDisconnected() {
            Log.d(TAG, "STATE_DISCONNECTED");
            // The setup wizard starts only after the disconnect has completed, and the flag is
            // reset so later disconnects do not start it again.
            if (mIsDisconnectForSetupWizard) {
                HostManagerUtils.startSetupwizardWithAddress(mContext, mBTAddress);
                mIsDisconnectForSetupWizard = false;
            }
            if(isSupportSmartManager ) {
            	refreshUI();
            }
            setConnectionText(getConnectionStatus());
        }
        @Override
        public void onReceived(Intent data) { }
    };
   
    /**
     * Shared formatter for the GB and MB figures: at most one decimal digit and no trailing zero,
     * so 3.0 prints as "3" and 1.26 as "1.3".
     */
    private static final  DecimalFormat FORMAT = new DecimalFormat("#.#");
	/**
	 * Inflates the layout and registers the configuration receiver. Views are not bound here but
	 * in onStart, through the host activity, which by then holds this layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView()");
        
        View v = inflater.inflate(R.layout.activity_about_device,
                container, false);
        // The host activity serves as the context for the receivers, dialogs, preferences and
        // resource lookups in the rest of the fragment.
        mContext = getActivity();
        getActivity().setTitle(getActivity().getApplicationContext().getString(R.string.tt_about_watch));
        Log.d(TAG, "BTaddress1: "+mBTAddress);	
		Log.d(TAG, "CM::HMAboutDeviceActivity onCreateView");
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		// The permission restricts delivery to senders that hold it; onDestroy unregisters the
		// receiver.
		mContext.registerReceiver(mConfigChangedReceiver, filter,
				"com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);

        HMKillableActivity.setKeyListener(v, R.id.aboutactivity_scrollview, getActivity());
        return v;
	}

	@Override
	public void onStart() {
		Log.i(TAG, "onStart()");
		super.onStart();
        
		// Asks the host for fresh smart manager data. The answer arrives later as a message to
		// mSmartManagerSetupHandler, which is registered below.
		if (mHostManagerInterface == null) {
			mHostManagerInterface = HostManagerInterface.getInstance();
		}
		if (mHostManagerInterface != null) {
			mHostManagerInterface.getWearableSmartManagerInfo();
		}

        // Address of the current watch. Every host query, preference, registry lookup and
        // connection check on this page is keyed by it.
        mBTAddress= HostManagerUtils.getCurrentDeviceID(mContext);
        if (mBTAddress == null) {
        	mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);
        }
        Log.d(TAG, "mBTAddress : " + mBTAddress);
		if (mHostManagerInterface != null) {
			mDeviceInfo = mHostManagerInterface.getWearableStatus(mBTAddress);
			// These handlers receive the smart manager and battery usage responses; onDestroy
			// removes both.
			mHostManagerInterface.setSmartManagerSetupListener(mSmartManagerSetupHandler);
			mHostManagerInterface.setSmartManagerBatteryDetailListener(mBatteryUsageSetupHandler) ;
		}

		if (mHostManagerInterface != null) {
			boolean settingValue = mHostManagerInterface.getThreeGSettingValue(mBTAddress);
			Log.d(TAG, "settingValue : " + settingValue);
		}

        // Views are found through the activity rather than the fragment's root, so this requires
        // the layout from onCreateView to be attached.
        mBatteryCircleContainer = (CircleContainer) getActivity().findViewById(R.id.circle_container_battery);
        mStorageCircleContainer = (CircleContainer) getActivity().findViewById(R.id.circle_container_storage);
        mRAMCircleContainer = (CircleContainer) getActivity().findViewById(R.id.circle_container_ram);

        // The second argument is half the first. At 480 dpi, getDpToPixel turns 70 dp into 210.0,
        // so the call passes 210 and 105.
        mBatteryCircleContainer.setCircle((int)getDpToPixel(mContext, 70), (int)getDpToPixel(mContext, 70)/2);
        mBatteryCircleContainer.setCircleColor(4);       
        mStorageCircleContainer.setCircle((int)getDpToPixel(mContext, 70), (int)getDpToPixel(mContext, 70)/2);
        mStorageCircleContainer.setCircleColor(4);
        mRAMCircleContainer.setCircle((int)getDpToPixel(mContext, 70), (int)getDpToPixel(mContext, 70)/2);
        mRAMCircleContainer.setCircleColor(4);
        // All three circles start from a score of zero.
        mBatteryCircleContainer.setScore(0, 4, true, 1000);
        mStorageCircleContainer.setScore(0,4, true, 1000);
        mRAMCircleContainer.setScore(0,4, true, 1000);
		
		batteryImageAbout= (ImageView) getActivity().findViewById(R.id.battery_img);
		storageImageAbout= (ImageView) getActivity().findViewById(R.id.storage_img);
		ramImageAbout = (ImageView) getActivity().findViewById(R.id.ram_img);
		disBatteryImageAbout = (ImageView) getActivity().findViewById(R.id.battery_img_disconnected);
		disStorageImageAbout = (ImageView) getActivity().findViewById(R.id.storage_img_disconnected);
		disRamImageAbout = (ImageView) getActivity().findViewById(R.id.ram_img_disconnected);
		// The page starts in the disconnected look: the *_disconnected images show and the normal
		// images stay hidden until refreshUI finds a connection.
		batteryImageAbout.setVisibility(View.GONE);
		ramImageAbout.setVisibility(View.GONE);
		storageImageAbout.setVisibility(View.GONE);
		disBatteryImageAbout .setVisibility(View.VISIBLE);
		disRamImageAbout.setVisibility(View.VISIBLE);
		disStorageImageAbout.setVisibility(View.VISIBLE);
		
		batteryFillImagetop = (ImageView) getActivity().findViewById(R.id.bg2);
		batteryFillImage = (ImageView) getActivity().findViewById(R.id.bg1);
		batteryChargingImage = (ImageView) getActivity().findViewById(R.id.bolt);
		batteryImage= (ImageView) getActivity().findViewById(R.id.name);
		batteryLowImage= (ImageView) getActivity().findViewById(R.id.low_battery_image2);
		batteryTextview = (TextView) getActivity().findViewById(R.id.tv_battery);
		batteryTextview_sub = (TextView) getActivity().findViewById(R.id.tv_sub_battery);
		

		
		mLegalInformationLayout = (SettingSingleTextItem) getActivity().findViewById(
				R.id.settingLegalInformationLinear);
		// Analytics are logged before navigation. The try block catches any exception from logging
		// or navigation and logs it, so a click cannot crash the page.
		mLegalInformationLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SALogUtil.insertSALog("239",2210L,"Legal information");
				try{
				LoggerUtil.insertLog(mContext, "H004");
				onClickLegalInformation(v); 
				}catch(Exception e){
					Log.e(TAG,"Exception e = "+e);
				}
			}
		});

		mDeviceInformationLayout = (SettingSingleTextItem) getActivity().findViewById(
				R.id.deviceInformationLinear);
		mDeviceInformationLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SALogUtil.insertSALog("239",2254L,"Device information");
				try{
				LoggerUtil.insertLog(mContext, "H003");
				onClickDeviceInformation(v);
				}catch(Exception e){
					Log.e(TAG,"Exception e = "+e);
				}
			}
		});

		// Rename row and its divider. They are hidden on hosts where isSamsungDevice is false, and
		// enabled only for a live Bluetooth link.
		mRenamelayout = (SettingDoubleTextItem) getActivity().findViewById(R.id.device_rename_layout);
		mRenameDivider = getActivity().findViewById(R.id.RenameDivider);
        // When Bluetooth is off and the registry has a record, the stored registry name is shown;
        // otherwise the Bluetooth alias is shown. onResume and onClickRename use the same rule.
        DeviceRegistryData deviceIDFromRegistry = getDevicebyDeviceIdRegistryData(mBTAddress, getContext());
		mActionBarHelper.setActionBarTitle(getActivity().getResources().getString(R.string.tt_about_watch));
		if(!HostManagerUtils.isBluetoothEnable() && deviceIDFromRegistry != null){
            mRenamelayout.setSubText(deviceIDFromRegistry.deviceName);
		}else{
    		mRenamelayout.setSubText(HostManagerUtils.getAliasName(mBTAddress));
        }
        
        mRenamelayout.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			SALogUtil.insertSALog("239",2214L,"Device name");
    			// The row is made unclickable until the dialog's Cancel handler, or an OK with a
    			// non-empty name, makes it clickable again, so repeated taps do not open more
    			// dialogs.
    			mRenamelayout.setClickable(false);
                onClickRename(v);
    		}
    		
    	});
    	// Rename and device information are enabled only when the ConnectionManager reports a
    	// connection and the type is Bluetooth. A remote link or no link leaves both disabled.
    	int connectType = HostManagerUtils.getConnectedType(mBTAddress);
		boolean isconnect = ConnectionManager.getInstance().getConnectionStatus();
		if(isconnect && (connectType == GlobalConst.CONNECT_TYPE_BT)){
    		setEnabledRenameLayout(true);
    		mDeviceInformationLayout.setEnabled(true);
    	}else{
    		setEnabledRenameLayout(false);
    		mDeviceInformationLayout.setEnabled(false);
    	}
        
        // When isSamsungDevice is false, the rename row and its divider are hidden, and the device
        // information row takes rounded-corner style 3.
        if(!HostManagerUtils.isSamsungDevice()){
            Log.d(TAG,"NonSamsung : rename disabled");
            mRenamelayout.setVisibility(View.GONE);
            mRenameDivider.setVisibility(View.GONE);
            mDeviceInformationLayout.setBackgroundWithRoundedCorner(3);
        }
        
        mToggleMenu = (LinearLayout) getActivity().findViewById(R.id.paired_toggle_menu);
		mBatteryInfo = (LinearLayout) getActivity().findViewById(R.id.batteryinfo);

		mBatteryText= (TextView) getActivity().findViewById(R.id.batterytext);
		mNewLayoutTop = (LinearLayout) getActivity().findViewById(R.id.endLayout);

		batteryRemainTextview = (TextView) getActivity().findViewById(R.id.battery_tv2);
		storageUsedTextview= (TextView) getActivity().findViewById(R.id.storage_tv2);
		ramUsedTextview= (TextView) getActivity().findViewById(R.id.ram_tv2);
		
		// Software update row. It is enabled or disabled below, and again by refreshUI and
		// setConnectionText as the connection changes.
		mSwUpgrade = (SettingSingleTextWithBadgeItem) getActivity().findViewById(R.id.watch_information_btn_01);
		mUpdateDivider = getActivity().findViewById(R.id.UpdatDivider);
		Log.d(TAG,"mSwUpgrademSwUpgrademSwUpgrademSwUpgrade");
        mDeviceName = HostManagerUtils.getBTName(mBTAddress);
		Log.d(TAG, "mDeviceName : " + mDeviceName);
		mSwUpgrade.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SALogUtil.insertSALog("239",2208L,"Update Gear software");
				new LoggerUtil.Builder(mContext, "S702").buildAndSend();
				Navigator.startSecondLvlFragment(mContext, HMWearableSoftwareUpgradeActivity.class);
			}
        });
        
        // Battery usage row, shown only in the battery-usage-only layout chosen below.
        // setConnectionText hides it on disconnect.
        mGearBatteryUsage = (SettingSingleTextItem) getActivity().findViewById(R.id.watch_battery_usage);
        mBatteryDivider = getActivity().findViewById(R.id.BatteryDivider);
        mGearBatteryUsage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "onclick gearbatteryusage");
				Navigator.startSecondLvlFragment(mContext, HMSmartManagerBattery.class);
			}
        });
        mBatteryLayoutNew = (RelativeLayout) getActivity().findViewById(R.id.block_battery);
        
        mGearStorage = (SettingSingleTextItem) getActivity().findViewById(R.id.watch_storage_information);
        mGearStorage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SALogUtil.insertSALog("239",2206L,"Storage");
				Log.d(TAG,"About Gear_Storage :: onClick");
				new LoggerUtil.Builder(mContext, "G302").buildAndSend();
				Navigator.startSecondLvlFragment(mContext, HMGearStorage.class);
			}
        });
        // The three summary blocks get their click listeners through setBlockClickListeners.
        // refreshUI removes them again when the link is remote or absent.
        mGearStorageNew  = (RelativeLayout) getActivity().findViewById(R.id.block_storage);
        
        mRAMLayoutNew  = (RelativeLayout) getActivity().findViewById(R.id.block_ram);
        setBlockClickListeners();
        
        // When the host reports no connection, the status is fetched again and the registry's
        // isConnected flag is mapped onto connType: a value of 1 gives -1, and any other value
        // gives 1.
        connType = HostManagerUtils.getConnectedType(mBTAddress);
        if (connType == GlobalConst.CONNECT_TYPE_NONE && mHostManagerInterface != null) {
            Log.d(TAG,"connect type none : retry to get it");
            mDeviceInfo = mHostManagerInterface.getWearableStatus(mBTAddress);
            if(deviceIDFromRegistry != null){
            	
    			DeviceRegistryData deviceData = getDevicebyDeviceIdRegistryData(mBTAddress, getContext());
    			if (deviceData != null) {
                    connType = deviceData.isConnected == 1 ? -1 : 1;
    			}
    		}
        }
        // A remote link or no link disables update and hides the storage row. Otherwise power
        // saving still disables update, and only without power saving are update, rename and
        // storage enabled.
        if (connType == GlobalConst.CONNECT_TYPE_SCS || connType == GlobalConst.CONNECT_TYPE_NONE) {
			mSwUpgrade.setEnabled(false);	
			mGearStorage.setVisibility(View.GONE);
		} else {
			if (Utilities.isUltraPowerSavingMode(mBTAddress)){
				mSwUpgrade.setEnabled(false);
			}else{
				mSwUpgrade.setEnabled(true);
				setEnabledRenameLayout(true);
				mGearStorage.setVisibility(View.VISIBLE);
			}
		}

		// Three layouts follow. With the smart manager, the battery, storage and RAM blocks
		// replace the old rows and refreshUI runs at once. With only battery usage, the battery
		// usage row and its divider appear. With neither, the level comes from a broadcast
		// receiver registered here, which onStop unregisters.
		isSupportSmartManager = Utilities.isSupportFeatureWearable(mBTAddress, "support.smartmanager");
        isSupportBatteryUsage = Utilities.isSupportFeatureWearable(mBTAddress, "support.battery.usage");
        Log.d(TAG, "isSupportSmartManager : "+isSupportSmartManager + " isSupportBatteryUsage : "+isSupportBatteryUsage);
		if(isSupportSmartManager) {
			mBatteryInfo.setVisibility(View.GONE);
			mBatteryText.setVisibility(View.GONE);
			mNewLayoutTop.setVisibility(View.VISIBLE);
			refreshUI();
			mGearStorage.setVisibility(View.GONE);
			mGearStorageNew.setVisibility(View.VISIBLE);
        } else if(isSupportBatteryUsage) {
			mGearBatteryUsage.setVisibility(View.VISIBLE);
			mBatteryDivider.setVisibility(View.VISIBLE);
			mBatteryInfo.setVisibility(View.GONE);
			mBatteryText.setVisibility(View.GONE);
        } else {
			Log.d(TAG, "Neither supported-registering receiver");
			mBatteryLevelReceiver = new BatteryLevelReceiver();
			IntentFilter batteryreceiver = new IntentFilter();
			batteryreceiver.addAction(ACTION_GET_WEARABLE_BATTERY_LEVEL);
			// From API 33 the exported state can be passed when registering. RECEIVER_NOT_EXPORTED
			// stops other apps from delivering the level broadcast.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				getActivity().registerReceiver(mBatteryLevelReceiver, batteryreceiver, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getActivity().registerReceiver(mBatteryLevelReceiver, batteryreceiver);
			}
        }
        
		// Subscribed on each start; onDestroy removes the subscription.
		ConnectionManager.getInstance().subscribe(mConnectionListener);
		
		// Sets mModel from the status fetched above, or "No Name" when there is none.
		updatedDeviceInfo();
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.samsung.android.hostmanager.action.CIRCLE_AUTOCONNECTION_POPUP");
            // Registered with the host manager permission, so only broadcasters holding it are
            // delivered; the system sends the Bluetooth state without it. onStop unregisters both.
            getActivity().registerReceiver(mReceiver, filter,
                    "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);
            // Bluetooth adapter state changes come from the system, so this registration carries
            // no permission. mReceiver handles both this filter and the one above.
            getActivity().registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
		// Unknown-sources row. Its click listener, not the switch, decides what happens through
		// onClickUnknown.
		mUnknownLayout = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(
				R.id.WatchSettingsUnkownSources);
		mUnknownLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SALogUtil.insertSALog("239",2211L,"Unknown sources");
				try {
				    onClickUnknown();
				}catch (Exception e) {
				    e.printStackTrace();
				}
			}
		});
		
        // The checked-change listener is cleared so that setting the initial state below triggers
        // nothing.
        mUnknownSwitch = mUnknownLayout.getSwitch();
        mUnknownSwitch.setOnCheckedChangeListener(null);
        
        // Falls back to "false" when the host interface is missing, which leaves the switch off.
        String mUnknownSourceString = Boolean.toString(false);
        if (mHostManagerInterface != null) {
        	mUnknownSourceString = mHostManagerInterface.getPreference (mBTAddress,"unknown_sources");
        }
        mGetUnknownSourceMSG = Boolean	.parseBoolean(mUnknownSourceString);
        mUnknownSwitch.setChecked(mGetUnknownSourceMSG);
        if(mGetUnknownSourceMSG)
        	mUnknownLayout.setSubText(R.string.settings_unknown_sources_subtitle);
        else{
        	String UnknwonSourcef = getResources().getString(R.string.settings_unknown_sources_subtitle);
        	mUnknownLayout.setSubText(UnknwonSourcef);
        }
        
        Log.d(TAG, "onStart mConnectionStatus : "+ getConnectionStatus());
        Log.d(TAG, "call setConnectionText from onStart");
        // Runs after every row is bound, because setConnectionText enables, disables or hides
        // several of them.
        setConnectionText(getConnectionStatus());
	}
	/**
	 * Enables or disables the rename row and recolours both texts to match, so the row looks
	 * disabled as well as ignoring taps.
	 */
	public void setEnabledRenameLayout(boolean enabled){
		mRenamelayout.setEnabled(enabled);
		if(enabled){
			mRenamelayout.setMainTextColor(getResources().getColor(R.color.normal_text_color));
			mRenamelayout.setSubTextColor(getResources().getColor(R.color.choosed_subtext_orange));
		}else{
			mRenamelayout.setMainTextColor(getResources().getColor(R.color.list_text_disabled));
			mRenamelayout.setSubTextColor(getResources().getColor(R.color.gm_color_primary_selection));			
		}
	}

	/**
	 * Converts dp to pixels as dp multiplied by densityDpi divided by 160 (DENSITY_DEFAULT). At
	 * 320 dpi, 70 dp gives 140.0. Any exception during the lookup yields 0.
	 */
	public static float getDpToPixel(Context context, int dp) {
		float pixel = 0;
		try {
			final float scale = context.getResources().getDisplayMetrics().densityDpi;
			pixel = (dp * (scale / DisplayMetrics.DENSITY_DEFAULT));
		} catch (Exception e){
			pixel = 0;
		}
		android.util.Log.d(TAG, "pixel = " + pixel );
		return pixel;
	}

	
	
	@Override
	public void onResume() {
		
		Log.i(TAG, "onResume()");
	    // Refreshes the summary blocks on every resume, since the connection may have changed
	    // while the page was in the background.
	    if(isSupportSmartManager ) {
	    	Log.d(TAG, "onResume() - SupportSmartManager");
			refreshUI();
	    }
		String btAliasName = HostManagerUtils.getAliasName(mBTAddress);
		Log.d(TAG,"Current AliasName : "+btAliasName);
		
		// Same name rule as onStart: the registry name while Bluetooth is off, otherwise the
		// alias. When the alias is non-null and differs from the registry name, the registry is
		// updated to the alias.
		DeviceRegistryData deviceIDFromRegistry = getDevicebyDeviceIdRegistryData(mBTAddress, getContext());
		if(!HostManagerUtils.isBluetoothEnable() && deviceIDFromRegistry != null){
				if(mActionBarHelper != null && mRenamelayout != null){
					mActionBarHelper.setActionBarTitle(R.string.tt_about_watch);
					mRenamelayout.setSubText(deviceIDFromRegistry.deviceName);
				}
		}else{
			if(mActionBarHelper != null && mRenamelayout != null){
				mActionBarHelper.setActionBarTitle(R.string.tt_about_watch);
				mRenamelayout.setSubText(btAliasName);
			}
			if(deviceIDFromRegistry != null){
				if(!deviceIDFromRegistry.deviceName.equals(btAliasName) && btAliasName!=null){
					Log.d(TAG,"Sync Names : "+deviceIDFromRegistry.deviceName+" to "+btAliasName);
					ConnectionUtil.updateDeviceName(mBTAddress,btAliasName, getContext());
				}
			}
		}
		
        
        if(!HostManagerUtils.isSamsungDevice() && mRenamelayout != null){
            Log.d(TAG,"NonSamsung : rename disabled");
            mRenamelayout.setVisibility(View.GONE);
            mRenameDivider.setVisibility(View.GONE);
            mDeviceInformationLayout.setBackgroundWithRoundedCorner(3);
        }
		
		// Read for the current device ID; setBatteryIconImage uses it on the next battery update.
		mUPSMode = Utilities.isUltraPowerSavingMode(HostManagerUtils.getCurrentDeviceID(mContext));
		Log.d(TAG, "mUPSMode = "+mUPSMode);
		// While Bluetooth is on, a watch that is no longer paired sends the user to the new device
		// flow and finishes every activity on the stack.
		if (ConnectionUtil.isBTEnabled()) {
			boolean newDeviceStarted = false;
			// When the host reports Bluetooth as off, the last saved paired state decides. A
			// missing or false entry starts the new device flow at once, and the check further
			// down is skipped.
			if(!HostManagerUtils.isBluetoothEnable())
			{
				SharedPreferences pairedStatePref = mContext.getSharedPreferences("pairedStatePref", Context.MODE_PRIVATE);
				boolean lastPairdState = pairedStatePref.getBoolean(mBTAddress,false);
				if(!lastPairdState){
					tUHMUtilities.startNewDeviceActivity(getActivity(), ConnectionManager.getInstance().getConnectionStatus());
					ActivityStackManager.getInstance().finishAllActivity();
					newDeviceStarted = true;
				}
			}

			boolean isPaired = ConnectionUtil.isPaired(mBTAddress);
			Log.d(TAG,"deviceId = "+mBTAddress+", isPaired = "+isPaired);
			// Only one entry is kept: clear removes entries for other addresses before this
			// address's current paired state is stored for the next resume.
			SharedPreferences pairedStatePref = mContext.getSharedPreferences("pairedStatePref", Context.MODE_PRIVATE);
			SharedPreferences.Editor  editor= pairedStatePref.edit();
			editor.clear();//Remove old entry
			editor.putBoolean(mBTAddress,isPaired);
			editor.apply();

			// newDeviceStarted prevents the new device flow from being started twice in a single
			// resume.
			if(!isPaired && !newDeviceStarted){
				tUHMUtilities.startNewDeviceActivity(getActivity(), ConnectionManager.getInstance().getConnectionStatus());
				ActivityStackManager.getInstance().finishAllActivity();
			}

		}

		// The title width is reset 200 ms later. The null check matters because the helper may be
		// gone by the time the task runs.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
                if (mActionBarHelper != null) {
                    mActionBarHelper.setActionBarTitleWidth(mActionBarHelper.getActionBarWidth());
                }
			}
		}, 200);
		super.onResume();
		// The update badge shows only when connected, outside power saving, and when
		// isAvailableFOTA reports an update; in every other case it is hidden.
		if (HostManagerUtils.isBTConnected(mContext) && !Utilities.isUltraPowerSavingMode(mBTAddress))
			mSwUpgrade.showbadge(HostManagerUtils.isAvailableFOTA(mContext));
		else
			mSwUpgrade.showbadge(false);
	}

	
	@Override
	public void onPause() {
		Log.i(TAG, "onPause()");
		super.onPause();
	}

	/**
	 * Unregisters the receivers that onStart registered. The try block catches the exception
	 * thrown when a receiver was not registered, so the fragment still stops.
	 */
	@Override
	public void onStop() {
		Log.i(TAG, "onStop()");
		super.onStop();
		try {
		    if ( mBatteryLevelReceiver != null)
		        getActivity().unregisterReceiver(mBatteryLevelReceiver);
			getActivity().unregisterReceiver(mReceiver);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Undoes the registrations made in onCreateView and onStart, dismisses open dialogs and drops
	 * view references. mHostManagerInterface is nulled near the end; the connect handler in
	 * mReceiver checks for that before using it.
	 */
	@Override
	public void onDestroy() {
		Log.d(TAG, "CM::HMPairedWearableActivity onDestory");
		try
		{
		getActivity().unregisterReceiver(mConfigChangedReceiver);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		ConnectionManager.getInstance().unsubscribe(mConnectionListener);
		// The interface is fetched again if needed so that the listener removals have a target; a
		// NullPointerException during removal is caught and logged.
		if (mHostManagerInterface == null) {
			mHostManagerInterface = HostManagerInterface.getInstance();
		}
		try {
			mHostManagerInterface.removeSmartManagerSetupListener(mSmartManagerSetupHandler);
			mHostManagerInterface.removeSmartManagerBatteryDetailListener(mBatteryUsageSetupHandler);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
        if (mRenamelayout != null) {
            mRenamelayout.setOnClickListener(null);
            mRenamelayout = null;
        }
		mToggleMenu = null;

        if (mSwUpgrade != null) {
            mSwUpgrade.setOnClickListener(null);
            mSwUpgrade = null;
        }
        // Each dialog is dismissed if it is showing, and its button handlers are cleared so they
        // stop referring to this fragment.
        if(disconnect_dialog!=null)
        {
        if (disconnect_dialog.isShowing()) {
            disconnect_dialog.dismiss();
        }
        disconnect_dialog.setOkBtnListener(null);
        disconnect_dialog.setCancelBtnListener(null);
        disconnect_dialog = null;
        }
        if(rename_dialog!=null)
        {
        if (rename_dialog.isShowing()) {
            rename_dialog.dismiss();
        }
        rename_dialog.setOkHandler(null);
        rename_dialog.setCancelHandler(null);
        rename_dialog = null;
        }
        if(go_to_setupwizard_dialog!=null)
        {
        if (go_to_setupwizard_dialog.isShowing()) {
            go_to_setupwizard_dialog.dismiss();
        }
        go_to_setupwizard_dialog.setOkHandler(null);
        go_to_setupwizard_dialog.setCancelHandler(null);
        go_to_setupwizard_dialog = null;
        }
		HostManagerInterface.getInstance().setPairedDeviceSetupListener(null);
		if(mLegalInformationLayout != null){
			mLegalInformationLayout.setOnClickListener(null);
			mLegalInformationLayout = null;
		}
		if(mUnknownLayout != null){
			mUnknownLayout.setOnClickListener(null);
			mUnknownLayout = null;
		}
		if(mDataConnectionDialog != null){
			mDataConnectionDialog.dismiss();
			mDataConnectionDialog = null;
		}
		// From here on, the reconnect handler in mReceiver returns early without touching the
		// page.
		mHostManagerInterface = null;
		super.onDestroy();
	}

    private void refreshUI() {
    	// Branch order matters. A remote connection (type 2) wins over power saving, and power
    	// saving applies only when some connection exists (type not -1). The remote and
    	// disconnected branches remove the click listeners of the three blocks; onStart and the
    	// connected and power saving branches set them again.
    	connType = HostManagerUtils.getConnectedType(mBTAddress);
        Log.d(TAG, "refreshUI "+connType);
        if(connType == GlobalConst.CONNECT_TYPE_SCS){
        	Log.d(TAG, "refreshUI- Remote connection");
			mSwUpgrade.setEnabled(false);
			setEnabledRenameLayout(false);
			batteryRemainTextview.setVisibility(View.GONE);
			storageUsedTextview.setVisibility(View.GONE);
			ramUsedTextview.setVisibility(View.GONE);
			
			mBatteryLayoutNew.setOnClickListener(null);
	        mGearStorageNew.setOnClickListener(null);
	        mRAMLayoutNew.setOnClickListener(null);
			
			batteryImageAbout.setVisibility(View.GONE);
			ramImageAbout.setVisibility(View.GONE);
			storageImageAbout.setVisibility(View.GONE);
			disBatteryImageAbout .setVisibility(View.VISIBLE);
			disRamImageAbout.setVisibility(View.VISIBLE);
			disStorageImageAbout.setVisibility(View.VISIBLE);
        } else if (Utilities.isUltraPowerSavingMode(mBTAddress) && connType != GlobalConst.CONNECT_TYPE_NONE) {
        	Log.d(TAG, "refreshUI- Power saving mode");
			mSwUpgrade.setEnabled(false);
			batteryRemainTextview.setVisibility(View.VISIBLE);
			storageUsedTextview.setVisibility(View.VISIBLE);
			ramUsedTextview.setVisibility(View.VISIBLE);
			batteryImageAbout.setVisibility(View.VISIBLE);
			ramImageAbout.setVisibility(View.VISIBLE);
			storageImageAbout.setVisibility(View.VISIBLE);
			disBatteryImageAbout .setVisibility(View.GONE);
			disRamImageAbout.setVisibility(View.GONE);
			disStorageImageAbout.setVisibility(View.GONE);
			setBlockClickListeners();
        }else if (connType == GlobalConst.CONNECT_TYPE_NONE) {
        	Log.d(TAG, "refreshUI- disconnected");
			batteryRemainTextview.setVisibility(View.GONE);
			storageUsedTextview.setVisibility(View.GONE);
			ramUsedTextview.setVisibility(View.GONE);
			
			mBatteryLayoutNew.setOnClickListener(null);
	        mGearStorageNew.setOnClickListener(null);
	        mRAMLayoutNew.setOnClickListener(null);
			
			batteryImageAbout.setVisibility(View.GONE);
			ramImageAbout.setVisibility(View.GONE);
			storageImageAbout.setVisibility(View.GONE);
			disBatteryImageAbout .setVisibility(View.VISIBLE);
			disRamImageAbout.setVisibility(View.VISIBLE);
			disStorageImageAbout.setVisibility(View.VISIBLE); 
			setEnabledRenameLayout(false);
			mSwUpgrade.setEnabled(false);
        }else {
			// Any other connection type counts as connected: update and rename are enabled, the
			// normal images show and the block listeners are installed.
			batteryRemainTextview.setVisibility(View.VISIBLE);
			storageUsedTextview.setVisibility(View.VISIBLE);
			ramUsedTextview.setVisibility(View.VISIBLE);
			Log.d(TAG, "refreshUI- connected");
			batteryImageAbout.setVisibility(View.VISIBLE);
			ramImageAbout.setVisibility(View.VISIBLE);
			storageImageAbout.setVisibility(View.VISIBLE);
			disBatteryImageAbout .setVisibility(View.GONE);
			disRamImageAbout.setVisibility(View.GONE);
			disStorageImageAbout.setVisibility(View.GONE);
			mSwUpgrade.setEnabled(true);
			setEnabledRenameLayout(true);
			setBlockClickListeners();
		}
    }
    /**
     * Installs new listeners on the three summary blocks on every call. refreshUI removes them for
     * remote or absent links, so the blocks respond only in the connected and power saving states.
     */
    private void setBlockClickListeners() {
        mBatteryLayoutNew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SALogUtil.insertSALog("239",2205L,"Batteryusage");
				Log.d(TAG, "mBatteryLayoutNew gearbatteryusage");
				LoggerUtil.insertLog(mContext, "GB01");
				Navigator.startSecondLvlFragment(mContext, HMSmartManagerBattery.class);
			}
        });
        mGearStorageNew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SALogUtil.insertSALog("239",2206L,"Storage");
				LoggerUtil.insertLog(mContext, "GS00");
				Navigator.startSecondLvlFragment(mContext, HMSmartManagerStorage.class);
			}
        });
        mRAMLayoutNew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SALogUtil.insertSALog("239",2207L,"RAM");
				LoggerUtil.insertLog(mContext, "GR00");
				Navigator.startSecondLvlFragment(mContext, HMSmartManagerRAM.class);
			}
        });
    }
    /**
     * Opens the rename dialog filled with the current name. The OK handler checks the input and
     * updates the page at once, and mRenameOKRunnable applies the rename 200 ms later.
     */
    public void onClickRename(View v) {
		Log.d(TAG, "onClickRename");
        rename_dialog = new CustomDialog(getActivity(), 6);
		String aliasName;
        DeviceRegistryData deviceIDFromRegistry = getDevicebyDeviceIdRegistryData(mBTAddress, getContext());
		if(!HostManagerUtils.isBluetoothEnable() && deviceIDFromRegistry != null){
            aliasName = deviceIDFromRegistry.deviceName;
			
		}else{
			aliasName = HostManagerUtils.getAliasName(mBTAddress);
		}
        // Names longer than 32 characters are shortened by truncString with a limit of 32 before
        // they are placed in the dialog.
        if(aliasName.length() > 32) {
            aliasName = HostManagerUtils.truncString(aliasName, 32);
        }
        
        rename_dialog.setTitleText(mContext.getResources().getString(R.string.tt_devie_name));
        rename_dialog.setMessageText(aliasName);
        rename_dialog.setCanceledOnTouchOutside(false);
        rename_dialog.setOkHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Kept in a field because mRenameOKRunnable reads it after the delay.
                mRenamedDevice = rename_dialog.getMessageText();
                // An empty name shows a toast and leaves the dialog open and the row unclickable
                // until a non-empty name is entered or the dialog is cancelled.
                if(TextUtils.isEmpty(mRenamedDevice)) {
                	Toast.makeText(mContext, R.string.error_enter_device_name, Toast.LENGTH_SHORT).show();
                }else {
	                mRenamelayout.setSubText(mRenamedDevice);
					if(mActionBarHelper!=null){
						// The title is reset to full width here; mRenameOKRunnable sets it back to
						// the action bar width afterwards.
						mActionBarHelper.setActionBarTitleWidth(ViewGroup.LayoutParams.MATCH_PARENT);
						mActionBarHelper.setActionBarTitle(R.string.tt_about_watch);
					}
	                // The row text and title change now, while the alias, registry name and saved
	                // status text are written when the runnable runs.
	                new android.os.Handler().postDelayed(
	                        mRenameOKRunnable,
	                        200);
	                rename_dialog.dismiss();
	                mRenamelayout.setClickable(true);
                }
            }
        });
        
        rename_dialog.setCancelHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	mRenamelayout.setClickable(true);
                rename_dialog.dismiss();
            }
        });
		rename_dialog.show();
    }
	public void onClickLegalInformation(View view) {
		Navigator.startSecondLvlFragment(getActivity(), HMSettingLegalInformation.class);
	}

	public void onClickDeviceInformation(View view) {
		Navigator.startSecondLvlFragment(getActivity(), HMSettingDeviceInformation.class);
	}

	/**
	 * Takes the model number from the latest status, or "No Name" when no status was returned.
	 */
	private void updatedDeviceInfo() {
		if(mDeviceInfo != null) {
			mModel = mDeviceInfo.getModelNumber();
		} else {
			mModel = "No Name";
		}
        
        Log.d(TAG, "updatedDeviceInfo model= "+mModel);
	}

	/**
	 * Maps the ConnectionManager flag onto CONNECTED or DISCONNECTED; it does not return UNPAIRED.
	 */
	private int getConnectionStatus() {
        int i = 0;
        if (ConnectionManager.getInstance().getConnectionStatus()) {
            Log.d(TAG, "CM::HMPairedWearableActivity - isconnected is true");
            i = HMAboutDeviceActivity.CONNECTED;
        } else {
            Log.d(TAG, "CM::HMPairedWearableActivity - isconnected is false");
			i = HMAboutDeviceActivity.DISCONNECTED;
        }
		return i;
	}

	@Override
	protected void customizeActionBar() {
		mActionBarHelper.removeAllActionBarButtons();

		mActionBarHelper.setActionBarTitle(R.string.tt_about_watch);
	}
	private String mRenamedDevice = null;
	/**
	 * Returns early when the fragment is not attached, because getString and getResources need an
	 * attached fragment.
	 */
	private void setConnectionText(int status) {
        if (!isAdded()) {
            Log.d(TAG, "return getResource.");
            return;
        }
		// onDestroy nulls mSwUpgrade, so the view is looked up again before use.
		if ( mSwUpgrade == null ) {
			mSwUpgrade = (SettingSingleTextWithBadgeItem) getActivity().findViewById(R.id.watch_information_btn_01);
		}
		Log.d(TAG, "setConnectionText status : " + status);
		// Unpaired overrides the given status. In that case only the toggle menu is hidden.
		if (HostManagerUtils.isPaired(mBTAddress) == HostManagerUtils.BT_UNPAIRED) {
			status = UNPAIRED;
		}
		Log.d(TAG, "after isUnpaired(mBTAddress) setConnectionText status : " + status);

        if (status == CONNECTED) {
            String connectedDeviceName = null;
			// This local shadows the field. Only Bluetooth and remote links get a label, so any
			// other type saves a null text.
			int connType = HostManagerUtils.getConnectedType(mBTAddress);
            if (connType == GlobalConst.CONNECT_TYPE_BT) {
                connectedDeviceName = getString(R.string.connected_by_trasport_BT);
            } else if(connType == GlobalConst.CONNECT_TYPE_SCS){
                connectedDeviceName = getString(R.string.connected_by_trasport_SCS);
            }
            saveConnectStatusText(connectedDeviceName);

			if (mHostManagerInterface == null) {
				mHostManagerInterface = HostManagerInterface.getInstance();
			}
			if (HostManagerUtils.getConnectedType(mBTAddress) == GlobalConst.CONNECT_TYPE_SCS) {
		    }
            Log.d(TAG, "connected device Name - " + connectedDeviceName);
            mToggleMenu.setVisibility(View.VISIBLE);
			// A remote link leaves rename and update as they are; only other link types enable
			// them here.
			if(connType != GlobalConst.CONNECT_TYPE_SCS){
				mRenamelayout.setEnabled(true);
				mRenamelayout.setSubTextColor(getResources().getColor(R.color.choosed_subtext_orange));				
				mSwUpgrade.setEnabled(true);
			}
		} else if (status == DISCONNECTED){
			mSwUpgrade.setEnabled(false);
			mGearStorage.setVisibility(View.GONE);
			mGearBatteryUsage.setVisibility(View.GONE);
			mBatteryDivider.setVisibility(View.GONE);
		} else {
        	mToggleMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the text under one key in a private preferences file; getConnectStatusText reads it
     * back with an empty default.
     */
    private void saveConnectStatusText(String aliasName) {
        SharedPreferences pref = getActivity().getSharedPreferences("ConnectStatusAliasName", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("AliasName", aliasName);
        edit.apply();
    }

    private String getConnectStatusText() {
        SharedPreferences pref = getActivity().getSharedPreferences("ConnectStatusAliasName", Context.MODE_PRIVATE);
        String aliasName = pref.getString("AliasName", "");
        return aliasName;
    }
   
    /**
     * Builds a one-button dialog whose OK button dismisses it.
     */
    private void showErrorDialog(String title, String body) {
        Log.d(TAG, "showErrorDialog = " + body);
		CommonDialog commonDialog = new CommonDialog(mContext, 1, 0,1);
		commonDialog.createDialog();
        commonDialog.setTitle(title);
        commonDialog.setMessage(body);
        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				commonDialog.dismiss();
            }
        });
    }
    
    /**
     * Prepares a non-cancelable dialog with a transparent background and an endlessly rotating
     * spinner, and shows it. An existing dialog is reused, with its content view replaced;
     * dismissRemoteTurnOnDialog closes it.
     */
    private void runRemoteTurnOnDialog(){
        Log.d(TAG, "SCS::UI::runRemoteTurnOnDialog()");
        View v = ((LayoutInflater) getActivity().getSystemService(
            Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.progress_circle, null);
        if(mRemoteConnTurnOnDialog==null)
            mRemoteConnTurnOnDialog = new Dialog(getActivity(), R.style.DataReceiveProgressDialog);
        mRemoteConnTurnOnDialog.setContentView(v);
        mRemoteConnTurnOnDialog.getWindow().setBackgroundDrawable(
            new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mRemoteConnTurnOnDialog.setCancelable(false);
		mRemoteConnTurnOnDialog.setCanceledOnTouchOutside(false);

        if(mRemoteConnTurnOnDialog!=null) {
            mRemoteConnTurnOnDialog.show() ;
            final ImageView tweenRotate = (ImageView)mRemoteConnTurnOnDialog.findViewById(R.id.loadingdatacheck);
            final Animation animation = AnimationUtils.loadAnimation(mRemoteConnTurnOnDialog.getContext(), R.anim.rotate);
            // The animation is started only when both the image and the animation were found.
            if (tweenRotate!= null && animation!=null) {
                    animation.setFillAfter(true);
                    animation.setRepeatMode(Animation.RESTART);
                    tweenRotate.startAnimation(animation);
                    animation.setRepeatCount(Animation.INFINITE);
            }
        }
    }

    /**
     * Closes the dialog one second later, but only while the fragment is attached and not being
     * removed. The delayed task checks again, since the dialog may have closed in the meantime,
     * and then drops the reference.
     */
    private void dismissRemoteTurnOnDialog(){
        if(mRemoteConnTurnOnDialog!=null && mRemoteConnTurnOnDialog.isShowing()){
            if(isAdded() && !isRemoving()) {
                Log.d(TAG,"SCS::UI::dismissManager()");
            final Handler dismissManager = new Handler();

                dismissManager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG,"SCS::UI::disableManager run()");
                        if(mRemoteConnTurnOnDialog!=null && mRemoteConnTurnOnDialog.isShowing()){
                        mRemoteConnTurnOnDialog.dismiss();
                            mRemoteConnTurnOnDialog = null;
                        }
                    }
                }, 1000);
            }
        }
    }
    /**
     * Two-button dialog: OK only dismisses it, while Cancel also asks the host to turn the 3G
     * connection setting off.
     */
    private void showErrorStringPopup(String title, String body){
    	Log.i(TAG, "SCS::UI::showErrorStringPopup()");
    	CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 3);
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
            	if (mHostManagerInterface == null) {
                    mHostManagerInterface = HostManagerInterface.getInstance();
                }
            	mHostManagerInterface.request3GConnectionSetting(false);
            	commonDialog.cancel();
            }
        });

    }



	/**
	 * Created and registered in onStart only in the layout with neither feature; onStop
	 * unregisters it when it is set.
	 */
	private BatteryLevelReceiver mBatteryLevelReceiver;

    /**
     * Reads the level and charging mode from string extras. A missing extra or the text "null"
     * keeps the previous value. A non-numeric value is logged, but a field parsed before it stays
     * updated. The icon is then redrawn from the fields.
     */
    public class BatteryLevelReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "BatteryLevelReceiver:" + action);
			if ( ACTION_GET_WEARABLE_BATTERY_LEVEL.equals(intent.getAction() )) {
			    String currentBatteryLevelString = intent.getStringExtra("batterylevel");
			    String isBatteryCharging = intent.getStringExtra("chargingmode");
			    String isGearLocked = intent.getStringExtra("lockstatusgear");
			    try {
			    if (currentBatteryLevelString !=null && !currentBatteryLevelString.equals("null"))
			        currentBatteryLevel = Integer.parseInt(currentBatteryLevelString);
			    if (isBatteryCharging !=null && !isBatteryCharging.equals("null"))
			        isCharging = Integer.parseInt(isBatteryCharging);					
			    } catch (NumberFormatException e) {
			        Log.e(TAG, "Exception e = " + e);
			    }
			    Log.d(TAG, "currentBatteryLevel " + currentBatteryLevel + " isCharging " + isCharging + " isGearLocked " + isGearLocked);
			    setBatteryIconImage(currentBatteryLevel, isCharging);					
			}
		}
		   
	}
	
	/**
	 * Applies the rename after the dialog's delay: it saves the status text, sets the Bluetooth
	 * alias, updates the registry name and restores the title width.
	 */
	private final Runnable mRenameOKRunnable = new Runnable(){
        @Override
        public void run() {
            Log.d(TAG, ("mRenameOKRunnable() starts"));
            saveConnectStatusText(mRenamedDevice);
            HostManagerUtils.setBluetoothAlias(mRenamedDevice, mBTAddress, mContext);
            ConnectionUtil.updateDeviceName(mBTAddress,mRenamedDevice, getContext());
			if(mActionBarHelper != null){
				mActionBarHelper.setActionBarTitleWidth(mActionBarHelper.getActionBarWidth());
			}
        }      
    };
    
    /**
     * Handles Bluetooth state changes and the auto-connection popup request. onStart registers it
     * and onStop unregisters it.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // Reconnects only when Bluetooth is now on and the flag is set. The flag is
                // cleared first, so repeated state broadcasts do not start a second connect.
                if (HostManagerUtils.isBluetoothEnable() && isEnableBTbyPlugin) {
                	Log.d(TAG,"onReceive()::action = " + intent.getAction());
                	isEnableBTbyPlugin = false;
                	try{
                		// Waits 500 ms on the thread that receives the broadcast before starting
                		// the connect.
                		Thread.sleep(500);
                	}catch(InterruptedException e) { 
                		e.printStackTrace();
                	}
                	ConnectionUtil.connectDevice(mBTAddress, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
							// mHostManagerInterface is null after onDestroy, so results that
							// arrive after that are ignored.
							if (mHostManagerInterface == null) {
								Log.d(TAG, "mHostManagerInterface is null. return this handler.");
								return;
							}
                            // A what of 1 means the connect succeeded: status and model are
                            // reloaded and the rows refreshed. A what of 0 means it failed, and
                            // the page is drawn as disconnected.
                            switch(msg.what) {
                            case 1:
                                Log.d(TAG, "success to connect");
								mDeviceInfo = mHostManagerInterface.getWearableStatus(mBTAddress);
                                updatedDeviceInfo();
                                Log.d(TAG, "call setConnectionText from connect success");
                                setConnectionText(getConnectionStatus());
                                if(isSupportSmartManager ) {
                                	refreshUI();
                                }
                                break;
                            case 0:
                                Log.d(TAG, "call setConnectionText from connect fail");
                                setConnectionText(DISCONNECTED);
                                if(isSupportSmartManager ) {
                                	refreshUI();
                                }
                                break;
                            }
                        }
                    }, mContext,null);
                }
            } else if ("com.samsung.android.hostmanager.action.CIRCLE_AUTOCONNECTION_POPUP".equals(intent.getAction())) {
                // Shows the auto-connection dialog unless the per-device preference says it was
                // already accepted.
                showCircleAutoConnectionPopup();
            } else if (intent.getAction() != null
                    && intent.getAction().equals(
                            Intent.ACTION_CONFIGURATION_CHANGED)) {
                Log.e(TAG, "mReceiver - message : "
                        + Intent.ACTION_CONFIGURATION_CHANGED);
                getActivity().finish();
            }
        }
    };

	/**
	 * Last remaining battery time, in minutes, passed to setBatteryRemainTime.
	 */
	private int mCurBatteryRemainTime = 0;
    /**
     * Handles smart manager responses only while the link is Bluetooth. The parcel's battery,
     * storage and RAM figures are passed to the three text helpers.
     */
    private Handler	mSmartManagerSetupHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{

			Log.d(TAG, "mSmartManagerSetupHandler" );
			switch(msg.what){
				case GlobalConst.JSON_MESSAGE_SETTING_GEAR_SMART_MANAGER_RESPONSE:
					if(HostManagerUtils.getConnectedType(mBTAddress) == GlobalConst.CONNECT_TYPE_BT){
				    	WearableSmartManagerInfo info = (WearableSmartManagerInfo)msg.getData().getParcelable("WearableSmartManagerInfo");
				    	String BatteryLevel = info.getBatteryLevel();
				    	int RemainTime = info.getRemainTime();
				    	// isCharging is written before setBatteryRemainTime runs, because that
				    	// method reads it to choose the charging text.
				    	isCharging = info.getChargingMode();
				    	String StorageTotal = info.getStorageTotal();
				    	String StorageUsed = info.getStorageUsed();
				    	int RamTotal = info.getRamTotal();
				    	int RamUsed = info.getRamUsed();
				    	int RamRemain = info.getRamRemain();
				    	Log.d(TAG, "BatteryLevel = " + BatteryLevel);
				    	Log.d(TAG, "RemainTime = " + RemainTime);
				    	Log.d(TAG, "isCharging = " + isCharging);
				    	Log.d(TAG, "StorageTotal = " + StorageTotal);
				    	Log.d(TAG, "StorageUsed = " + StorageUsed);
				    	Log.d(TAG, "RamTotal = " + RamTotal);
				    	Log.d(TAG, "RamUsed = " + RamUsed);
				    	Log.d(TAG, "RamRemain = " + RamRemain);
				    	setBatteryRemainTime(RemainTime, Integer.parseInt(BatteryLevel));
				    	// Free storage is total minus used, both parsed from strings. For example,
				    	// 8 GiB total with 3 GiB used passes 5 GiB free and 8 GiB total.
				    	setStorageFree(Long.parseLong(StorageTotal) - Long.parseLong(StorageUsed), Long.parseLong(StorageTotal));
				    	setRamFree(RamRemain,RamTotal);
					}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Handles battery usage responses only while the link is Bluetooth. A null parcel returns
	 * before the base handler runs.
	 */
	private Handler	mBatteryUsageSetupHandler = new Handler() {
		
	public void handleMessage(Message msg) {

		Log.d(TAG, "mBatteryUsageSetupHandler" );
		switch(msg.what){
		case GlobalConst.JSON_MESSAGE_SETTING_GEAR_BATTERY_USAGE_RESPONSE:
			if(HostManagerUtils.getConnectedType(mBTAddress) == GlobalConst.CONNECT_TYPE_BT)
			{
				Log.d(TAG, "mBatteryUsageSetupHandler CONNECT_TYPE_BT" );
		    	WearableBatteryUsageInfo info = (WearableBatteryUsageInfo)msg.getData().getParcelable("WearableBatteryUsageInfo");
		    	if(info!=null) {
			    	Log.d(TAG, "BatteryLevel = " + info.getBatteryLevel());
			    	Log.d(TAG, "ChargingMode = " + info.getChargingMode());
			    	Log.d(TAG, "RemainTime = " + info.getRemainTime());
		            // The fields are updated before setBatteryRemainTime and setBatteryIconImage
		            // run, since both read them.
		            isCharging = Integer.parseInt(info.getChargingMode());
			        currentBatteryLevel = Integer.parseInt(info.getBatteryLevel());
			    	int RemainTime = info.getRemainTime();
			    	setBatteryRemainTime(RemainTime, Integer.parseInt(info.getBatteryLevel()));
					setBatteryIconImage(currentBatteryLevel, isCharging);
					// Removes any queued responses of the same kind, so only this one is drawn.
					mBatteryUsageSetupHandler.removeMessages(GlobalConst.JSON_MESSAGE_SETTING_GEAR_BATTERY_USAGE_RESPONSE);
		    	} else {
		    		return;
		    	}
			}
			break;
		}
        super.handleMessage(msg);
	
		}
	};

    /**
     * Shows nothing when this device's "circle_autoconnection_popup" preference is "true".
     * Otherwise it sets needToShowAutoConnectionPopup to "false" and shows a non-cancelable dialog
     * with OK, Cancel and a checkbox.
     */
    private void showCircleAutoConnectionPopup() {
        Log.d(TAG, "CA::showCircleAutoConnectionPopup()");
        if("true".equals(mHostManagerInterface.getPreference(HostManagerUtils.getCurrentDeviceID(HostManagerApplication.getAppContext()), "circle_autoconnection_popup"))) {
            Log.d(TAG, "CA::Never show again is checked. Not to show popup.");
        } else {
            Log.d(TAG, "CA::showPopup::" + mHostManagerInterface.getPreference(HostManagerUtils.getCurrentDeviceID(mContext), "needToShowAutoConnectionPopup"));
            mHostManagerInterface.updatePreference(HostManagerUtils.getCurrentDeviceID(HostManagerApplication.getAppContext()), "needToShowAutoConnectionPopup", "false");
            CommonDialog triConnectDialog = new CommonDialog(mContext, 1, 1, 3);
    		triConnectDialog.createDialog();
            triConnectDialog.setTitle("Title");
            triConnectDialog.setMessage("Message");
            triConnectDialog.setOkBtnListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "CA::showCircleAutoConnectionPopup()::OK clicked");
                    // OK stores true regardless of the checkbox, so the check above suppresses the
                    // popup from then on, and it broadcasts a request to change circle
                    // connectability.
                    circlePopupChecked = true;
                    mHostManagerInterface.updatePreference(HostManagerUtils.getCurrentDeviceID(HostManagerApplication.getAppContext()),
                            "circle_autoconnection_popup", String.valueOf(circlePopupChecked));
                    Intent intent = new Intent();
                    intent.setAction("com.samsung.android.hostmanager.action.CHANGE_CIRCLE_CONNECTABLE_REQUEST");
                    Log.d(TAG, "sendCircleAutoConnectionRequestBR()::com.samsung.android.hostmanager.action.CHANGE_CIRCLE_CONNECTABLE_REQUEST" );
                    BroadcastHelper.sendBroadcast(mContext, intent);
                    triConnectDialog.dismiss();
                }
            });
            triConnectDialog.setCancelBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "CA::showCircleAutoConnectionPopup()::Cancel clicked");
                    // Cancel stores whatever circlePopupChecked holds at that moment.
                    mHostManagerInterface.updatePreference(HostManagerUtils.getCurrentDeviceID(HostManagerApplication.getAppContext()),
                                "circle_autoconnection_popup", String.valueOf(circlePopupChecked));
                    triConnectDialog.cancel();
                }
            });
            triConnectDialog.setCheckBoxListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The field is set to the opposite of the box's reported state, and setCheckCB
                    // is called in both branches.
                    if(triConnectDialog.isCheckedCB()){
                        circlePopupChecked = false;
                        triConnectDialog.setCheckCB();
                    }
                    else{
                        circlePopupChecked = true;
                        triConnectDialog.setCheckCB();
                    }
                }
            });
        
            triConnectDialog.setCancelable(false);
            triConnectDialog.show();
        }
    }

    /**
     * Shared by the popup's listeners and stored as the popup preference when OK or Cancel is
     * pressed.
     */
    private boolean circlePopupChecked = false;
    
	/**
	 * Uses the largest binary unit that gives a non-zero whole count: GB from 2^30 bytes up,
	 * otherwise MB from the remainder, then KB, then bytes. For example, 1,610,612,736 bytes shows
	 * as 1.5 GB and 5,242,880 as 5 MB. Zero or negative shows the no-space text.
	 */
	private void setStorageFree(long storageFree, long storageTotal) {
		Log.d(TAG, "setStorageUsed:storageUsed = " +  storageFree);
		try {
			String displayStorageUsed;
			String storageUnit = "B";
			if(storageFree > 0) {
				if (storageFree / 1073741824 > 0) {
					double GB = storageFree / 1073741824F;
					Log.d(TAG, "setStorageUsed: " + GB + "GB");
					String size = FORMAT.format(GB);
					storageUnit = mContext.getResources().getString(R.string.common_gb);
					displayStorageUsed = mContext.getResources().getString(
							R.string.size_free_text, size,storageUnit);
				} else if (storageFree % 1073741824 / 1048576 > 0) {
					double MB = (storageFree % 1073741824F) / 1048576F;
					Log.d(TAG, "setStorageUsed: " + MB + "MB");
					String size = FORMAT.format(MB);
					storageUnit = mContext.getResources().getString(R.string.common_mb);
					displayStorageUsed = mContext.getResources().getString(
							R.string.size_free_text, size,storageUnit);
				} else if ((((storageFree % 1073741824) % 1048576) / 1024) > 0) {
					double KB = (((storageFree % 1073741824F) % 1048576F)) / 1024F;
					storageUnit = mContext.getResources().getString(R.string.common_kb);
					Log.d(TAG, "setStorageUsed: " + KB + "KB");
					displayStorageUsed = mContext.getResources().getString(
							R.string.size_free_text, (int) KB,storageUnit);
				} else {
					double B = (((storageFree % 1073741824F) % 1048576F) % 1024F);
					Log.d(TAG, "setStorageUsed: " + B + "B");
					displayStorageUsed = mContext.getResources().getString(
							R.string.size_free_text, (int) B,storageUnit);
				}
			} else {
				Log.d(TAG, "No space available");
				displayStorageUsed = mContext.getResources().getString(R.string.no_space);
			}
			// The free share of the total sets the colour. Up to 5% uses the bad colour and the _r
			// icon, 6 to 15% the warning colour and the _y icon, and anything higher the normal
			// ones. 1 GB free of 16 GB gives 6, so the warning colour. A zero total throws
			// ArithmeticException, which the catch logs, and the text is left unchanged.
			int storagePercent=(int)((storageFree*100)/storageTotal);
			Log.d(TAG, "Storage warning colour set "+storagePercent);
			if(storagePercent<=5)
			{
				storageUsedTextview.setTextColor(ContextCompat.getColor(mContext, R.color.score_state_bad_color));
				storageImageAbout.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.gm_settings_about_storage_r));
			}
			else if(storagePercent<=15&&storagePercent>5)
			{
				storageUsedTextview.setTextColor(ContextCompat.getColor(mContext, R.color.score_state_warning_color));
				storageImageAbout.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.gm_settings_about_storage_y));
			}
			else{
				storageUsedTextview.setTextColor(ContextCompat.getColor(mContext, R.color.smartcard_text));
				storageImageAbout.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.gm_settings_about_storage));
			}
			Log.d(TAG, "setStorageUsed: displayStorageUsed = " + displayStorageUsed);
			storageUsedTextview.setText(displayStorageUsed);
		} catch (Exception e) {
			Log.e(TAG,"Exception e = "+e);
		}
	}
	

	/**
	 * The divisors treat the input as kilobytes: 1,048,576 make one GB and 1024 one MB. So
	 * 3,145,728 shows as 3 GB, 512,000 as 500 MB, and anything below 1024 as whole KB. Zero or
	 * negative shows the no-RAM text.
	 */
	private void setRamFree(int ramFree, int ramTotal) {
		Log.d(TAG,"setRamFree:ramUsed = " + ramFree+"ramTotal = " +  ramTotal);
		String ramUnit = mContext.getResources().getString(R.string.common_gb);
		try {
		String displayRamFree;
		if(ramFree>0){
			if (ramFree / 1048576 > 0) {
				float GB = ramFree / 1048576F;
				Log.d(TAG, "setRamUsed: " + GB + "GB");
				String size = FORMAT.format((double) GB);
				displayRamFree = mContext.getResources().getString(
					R.string.size_free_text, size, ramUnit);
			} else if (ramFree % 1048576 / 1024 > 0) {
				float MB = (ramFree % 1048576F) / 1024F;
				Log.d(TAG, "setRamUsed: " + MB + "MB");
				String size = FORMAT.format(MB);
                ramUnit = mContext.getResources().getString(R.string.common_mb);
				displayRamFree = mContext.getResources().getString(
					R.string.size_free_text, size, ramUnit);
			} else {
				float KB = ((ramFree % 1048576F) % 1024F);
				Log.d(TAG, "setRamUsed: " + KB + "KB");
                ramUnit = mContext.getResources().getString(R.string.common_kb);
				displayRamFree = mContext.getResources().getString(
					R.string.size_free_text, (int) KB,ramUnit);
			}
		} else {
			Log.d(TAG, "No RAM available");
			displayRamFree = mContext.getResources().getString(R.string.no_ram_available);			
		}
		// Same 5% and 15% thresholds as storage, in integer arithmetic. A zero total throws, and
		// the catch logs it without setting the text.
		int ramPercent=(ramFree*100)/ramTotal;		
		Log.d(TAG, "set RAM usage warning " + ramPercent);
		if(ramPercent<=5)
			{
				ramUsedTextview.setTextColor(ContextCompat.getColor(mContext,R.color.score_state_bad_color));
				ramImageAbout.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.gm_settings_about_ram_r));
			}
			else if(ramPercent<=15&&ramPercent>5)
			{
				ramUsedTextview.setTextColor(ContextCompat.getColor(mContext,R.color.score_state_warning_color));
				ramImageAbout.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.gm_settings_about_ram_y));
			}
			else
			{
				ramUsedTextview.setTextColor(ContextCompat.getColor(mContext,R.color.smartcard_text));
				ramImageAbout.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.gm_settings_about_ram));
			}
		Log.d(TAG, "setRamUsed: displayRamFree = " + displayRamFree);
		ramUsedTextview.setText(displayRamFree);
		} catch (Exception e) {
			Log.e(TAG,"Exception e = "+e);
		}
	}
	
	
	/**
	 * remainTime is in minutes, with 1440 per day and 60 per hour: 1,565 minutes gives 1 day 2
	 * hours 5 minutes and uses the day format. Charging replaces the time with the charging text,
	 * and a negative time shows the learning-usage text.
	 */
	private void setBatteryRemainTime(int remainTime, int batteryLevel) {
		Log.d(TAG, "setBatteryRemainTime:remainTime = " + remainTime+" , isCharging = "+isCharging);
		mCurBatteryRemainTime = remainTime;
		if(isCharging==1)
		{
			batteryRemainTextview.setText(mContext.getResources().getString(R.string.battery_charing_text));
		}
		else if (remainTime >= 0) {
			int day = remainTime / 1440;
			int hour = (remainTime % 1440) / 60;
			int min = (remainTime % 1440) % 60;
			Log.d(TAG, "day = " + day + " hour = " + hour + " min = " + min);
			try{
			String displayTime;
			if (day > 0) {
				displayTime = String.format(mContext.getResources()
						.getString(R.string.info_gear_battery_remain_time_dhm), day, hour,
						min);
			} else if (hour > 0) {
				displayTime = String.format(mContext.getResources()
						.getString(R.string.info_gear_battery_remain_time_hm), hour,
						min);
			} else {
				displayTime = String.format(mContext.getResources()
						.getString(R.string.info_gear_battery_remain_time_m), min);
			}
				batteryRemainTextview.setText(displayTime);
			} catch (Exception e) {
        		Log.e(TAG,"Exception e = "+e);
			}
		} else {
			batteryRemainTextview.setText(mContext.getResources().getString(R.string.Learning_usage_patterns));
		}
		Log.d(TAG, " Battery level warning "+batteryLevel);
		// The colour and icon follow the level with the same 5 and 15 thresholds as storage and
		// RAM, even while charging.
		if(batteryLevel<=5)
		{
			batteryRemainTextview.setTextColor(ContextCompat.getColor(mContext, R.color.score_state_bad_color));
			batteryImageAbout.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.gm_settings_about_battery_r));
		}
		else if(batteryLevel<=15&&batteryLevel>5)
		{
			batteryRemainTextview.setTextColor(ContextCompat.getColor(mContext, R.color.score_state_warning_color));
			batteryImageAbout.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.gm_settings_about_battery_y));
		}
		else {	
			batteryRemainTextview.setTextColor(ContextCompat.getColor(mContext, R.color.smartcard_text));
			batteryImageAbout.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.gm_settings_about_battery));
		}
		
	}

	/**
	 * Unless the do-not-ask preference is set, prepares a confirmation dialog whose OK turns the
	 * switch and the host preference on and whose Cancel writes false. With the preference set,
	 * the switch and host preference are turned on at once.
	 */
	private void showUnknownSourceDialog() {

		SharedPreferences mUnknownSettingPref = mContext.getSharedPreferences(PREF_SETTING_UNKNOWN, Context.MODE_PRIVATE);
		Boolean isUnknownAgain = mUnknownSettingPref.getBoolean(PREF_ITEM_UNKNOWN_DIALOG_DO_NOT_AGAIN, false);
		if (isUnknownAgain == false) {

			// A dialog that is still showing is reused; a missing or closed one is replaced by a
			// new one.
			if (commonDialog == null) {
				commonDialog = new CommonDialog(mContext,
						1, 0, 3);
				commonDialog.createDialog();
			} else if(!commonDialog.isShowing()) {
				commonDialog = new CommonDialog(mContext, 1, 0, 3);
				commonDialog.createDialog();
			}
			commonDialog.setTitle(getString(R.string.unknown_sources_title));
			commonDialog.setMessage(getString(R.string.gear_unknown_sources_dialog));
            commonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning false leaves key handling, including back, to the dialog's default
                    // behaviour.
                    return false;
                }
                
            });
           	commonDialog.setFocusToButtons();
           	commonDialog.setCanceledOnTouchOutside(true);
			commonDialog.setOkBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mUnknownLayout.setChecked(true);
					mUnknownLayout.setSubText(R.string.settings_unknown_sources_subtitle);
					mHostManagerInterface.updatePreference(mBTAddress,	"unknown_sources", String.valueOf(true));
			        new LoggerUtil.Builder(mContext, "P001")
                    .setOnOffValue(true).buildAndSend();
			        commonDialog.dismiss();
					commonDialog=null;
				}
			});
			commonDialog.setCancelBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHostManagerInterface.updatePreference(mBTAddress, "unknown_sources", String.valueOf(false));
			        new LoggerUtil.Builder(mContext, "P001").setOnOffValue(false).buildAndSend();
			        commonDialog.cancel();
					commonDialog=null;
				}
			});
		} else {
			mUnknownLayout.setChecked(true);
			mHostManagerInterface.updatePreference(mBTAddress, "unknown_sources", String.valueOf(true));
		}
	}
    /**
     * Turning the switch off happens directly and writes false to the host. Turning it on goes
     * through showUnknownSourceDialog for confirmation.
     */
    public void onClickUnknown() {
		Log.d(TAG, "onClickUnknown:isChecked="+mUnknownSwitch.isChecked());
		if (mUnknownLayout.isChecked()) {
			SALogUtil.insertSALog("239", 2215L,"Unknown sources_Status","0");
	    	String UnknwonSourcef = getResources().getString(R.string.settings_unknown_sources_subtitle);
			mHostManagerInterface.updatePreference(mBTAddress,	"unknown_sources", String.valueOf(false));
			mUnknownLayout.setSubText(UnknwonSourcef);
			mUnknownLayout.setChecked(false);
			new LoggerUtil.Builder(mContext,
                    "P001").setOnOffValue(false).buildAndSend();
		}else{
			SALogUtil.insertSALog("239", 2215L,"Unknown sources_Status","1");
			showUnknownSourceDialog();
		}
	}
	/**
	 * Shows the level as a number formatted for the current locale and sets the fill height to
	 * 0.68 dp per level unit: a level of 50 gives 34 dp, which is then converted to pixels. The
	 * whole method runs inside a try block, so a failure only logs a stack trace.
	 */
	private void setBatteryIconImage(int level, int isCharging) {

		try {
		    Locale current;
			// The locale list is available from API 24; older versions use the single locale
			// field.
			if (Build.VERSION.SDK_INT >= 24) {
		    	current = mContext.getResources().getConfiguration().getLocales().get(0);
			} else {
		    	current = mContext.getResources().getConfiguration().locale;
			}
			NumberFormat nf = NumberFormat.getNumberInstance(current);
			String batLev = nf.format(level);
			
			batteryTextview.setText(batLev);
            
            batteryTextview.setVisibility(View.VISIBLE);
            batteryTextview_sub.setVisibility(View.VISIBLE);
            double j =(0.68*level);
			float scale = getActivity().getResources().getDisplayMetrics().density;
			// The dp value is truncated to an int first: a level of 15 gives 10.2, so 10 dp is
			// used.
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(int)j, getResources().getDisplayMetrics());

			Log.d(TAG, "height"+height+"scale"+scale+" isCharging "+isCharging);
			ViewGroup.LayoutParams layoutParams;
			layoutParams = batteryFillImage.getLayoutParams();
			layoutParams.height = height;
			batteryFillImage.setLayoutParams(layoutParams);
			batteryFillImage.setVisibility(View.VISIBLE);
			if(isCharging!=0)
			{
				batteryChargingImage.setVisibility(View.VISIBLE);
			}
			else
			{
				batteryChargingImage.setVisibility(View.GONE);
			}
			
			// A level of 15 or less without charging hides the fill and shows the low-battery
			// image; otherwise the fill is shown and the low image hidden.
			if (level <=15&&isCharging==0) {
				Log.d(TAG, "loowww battery");
			batteryLowImage.setVisibility(View.VISIBLE);
			batteryFillImage.setVisibility(View.INVISIBLE);
			batteryFillImagetop.setVisibility(View.VISIBLE);
			batteryFillImagetop.setBackgroundColor(Color.parseColor("#eec1a9"));
			} else {
				Log.d(TAG, " not loowww battery");
				 batteryLowImage.setVisibility(View.INVISIBLE);
				 batteryFillImage.setVisibility(View.VISIBLE);
				 batteryFillImagetop.setVisibility(View.VISIBLE);
                 batteryFillImagetop.setBackgroundColor(Color.parseColor("#d3dcdd"));
			}
			// Power saving is applied last, so it overrides the charging and low-battery choices
			// above.
			if (mUPSMode) {
				batteryFillImagetop.setVisibility(View.INVISIBLE);
				batteryFillImage.setVisibility(View.INVISIBLE);
				batteryLowImage.setVisibility(View.INVISIBLE);
				batteryChargingImage.setVisibility(View.INVISIBLE);

				batteryImage.setImageDrawable(getResources().getDrawable(R.drawable.gm_settings_gear_battery_powersaving));
            }
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	/**
	 * Returns the first registry record for the address, or null when the address is null or there
	 * is no match.
	 */
	private DeviceRegistryData	getDevicebyDeviceIdRegistryData(String deviceId, Context context)
	{
        DeviceRegistryData data = null;
		if (deviceId != null) {
			List<DeviceRegistryData> devices = new RegistryDbManagerWithProvider().queryDevicebyDeviceIdRegistryData(deviceId, context);
			if (devices != null && devices.size() > 0) {
                data = devices.get(0);
			}
		}
		Log.d(TAG,"getDevicebyDeviceIdRegistryData, deviceId ["+deviceId+"], data ["+data+"]");
		return (data);
	}
	
	/**
	 * Up button handler: logs the event and finishes the host activity if the fragment is still
	 * attached.
	 */
	@Override
    public void closeScreen() {
		SALogUtil.insertSALog("239", 1000L,"Up button");
		if (getActivity() != null) {
			getActivity().finish();
		}
    }
}
