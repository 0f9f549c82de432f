/*
 * Builds and drives the two lists of a side navigation drawer: one of registered wearable devices
 * ending with an entry for pairing a new one, and one of options such as connect or disconnect,
 * auto switch, notification settings, help, user manual and contact us. The host calls
 * initDeviceDrawerMenu and initOptionDrawerMenu to bind adapters over the mDeviceItems and
 * optionItems lists, then calls updateDeviceDrawerMenu whenever the device registry changes.
 * Connection events from ConnectionManager rewrite the first option row. A click either switches
 * to another device's plugin, changes the connection or opens another screen through
 * startActivityWithSwipe, and then closes the drawer through closeDrawer. destroy must be called
 * to end the subscription made by the constructor.
 */
package com.samsung.android.gearoplugin.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.samsung.android.gearoplugin.ConnectionManager;
import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.clocks.ClockUtils;
import com.samsung.android.gearoplugin.activity.connection.AutoSwitchSettingActivity;
import com.samsung.android.gearoplugin.activity.notification.NotificationChannelSettingActivity;
import com.samsung.android.gearoplugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.commonui.DrawerAdapter;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.gearoplugin.util.SamsungMemberAppUtil;
import com.samsung.android.gearoplugin.util.tUHMUtilities;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.SettingsDBProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainMenuDrawer {
	public static final String TAG = MainMenuDrawer.class.getSimpleName();

	/**
	 * These option ids are stored in each DrawerItem's mId. mOptItemClickListener switches on the
	 * id rather than on the list position, so hidden items do not change what a click does.
	 */
	public static final int MENU_OPTION_CONNECT = 0;
	public static final int MENU_OPTION_DISCONNECT = 1;
	public static final int MENU_OPTION_AUTOSWITCH= 2;
	public static final int MENU_OPTION_HELP = 3;
	public static final int MENU_OPTION_MANUAL = 4;
	public static final int MENU_OPTION_CONTACTUS = 5;
	public static final int MENU_OPTION_NOTIFICATION_SETTING = 6;
	/**
	 * This settings key also marks whether auto switch has been set up. decideAutoSwitchVisibility
	 * reads a missing key as "empty" and treats that as first use.
	 */
	private static final String MENU_TITLE_AUTO_SWITCH = "auto_switch";

	private Context mContext;
	private DrawerLayout mDrawerLayout;
	private ListView mDeviceListView;
	private ListView mOptionListView;

	/**
	 * Both lists are owned here and handed to the adapters by reference. They are edited in place,
	 * and then the adapter is notified.
	 */
	private ArrayList<DrawerAdapter.DrawerItem> mDeviceItems = new ArrayList<DrawerAdapter.DrawerItem>();
	private ArrayList<DrawerAdapter.DrawerItem> optionItems = new ArrayList<DrawerAdapter.DrawerItem>();

	private DrawerAdapter mDeviceAdapter;
	private DrawerAdapter mOptionAdapter;

	private String mDeviceId;	// current connected device id.

	private ConnectionPresenter mConnPresenter;

	/**
	 * @param connDeviceId   Current connected device id
	 */
	public MainMenuDrawer(Context context, String connDeviceId, ConnectionPresenter connPresenter, DrawerLayout drawerLayout,
							  ListView lvDev, ListView lvOpt) {

		// The constructor subscribes mConnectionEvents at once, so updateOptionDrawerMenu may run
		// on any connection change from this point. initOptionDrawerMenu should run before such an
		// event, and destroy must be called to unsubscribe.
		mContext = context;
		mDrawerLayout = drawerLayout;
		mConnPresenter = connPresenter;
		mDeviceListView = lvDev;
		mOptionListView = lvOpt;
		mDeviceId = connDeviceId;

		// Subscription for receiving connection events
		ConnectionManager.getInstance().subscribe(mConnectionEvents);
	}

	/**
	 * Changes the id that selectDeviceDrawerItem compares clicks against. It is also the id
	 * startOtherDevicePlugin passes as the previous device and the one startUserManual looks up.
	 */
	public void setDeviceId(String deviceId) {
		mDeviceId = deviceId;
	}

	public void destroy() {
		ConnectionManager.getInstance().unsubscribe(mConnectionEvents);
	}

	/**
	 * Must run before updateDeviceDrawerMenu, which relies on mDeviceAdapter being set. The
	 * adapter reads mDeviceItems directly.
	 */
	public void initDeviceDrawerMenu() {
		mDeviceAdapter = new DrawerAdapter(DrawerAdapter.Type.ITEM_DEVICE, mDeviceItems);

		mDeviceListView.setAdapter(mDeviceAdapter);
		mDeviceListView.setOnItemClickListener(mDevItemClickListener);
    }

	public void updateDeviceDrawerMenu(ArrayList<DeviceRegistryData> listOfAllInstalledPlugins, String connDeviceId) {
		Log.d(TAG, "updateDeviceDrawerMenu() called");

		// The list is rebuilt from scratch each time, so no entry from an earlier registry list
		// survives.
		mDeviceItems.clear();

		// findDeviceRegDataByDeviceId returns 0 when the id is empty or not found, so the first
		// registry entry then stays first.
		int foundIndex = findDeviceRegDataByDeviceId(listOfAllInstalledPlugins, connDeviceId);

		// arrangeDeviceItems reorders the passed registry list itself, moving the connected device
		// to position 0, and then produces one drawer item per device.
		arrangeDeviceItems(listOfAllInstalledPlugins, mDeviceItems, foundIndex);

		Log.d(TAG, "updateDeviceDrawerMenu(), mDeviceItems : " + mDeviceItems.size());

		// This entry is appended last on purpose, because mDevItemClickListener treats the final
		// position as the pairing entry. It carries a null device id.
		mDeviceItems.add( new DrawerAdapter.DeviceDrawerItem(R.drawable.oobe_drawer_ic_add,
				mContext.getString(R.string.popupmenu_connect_new_gear),null));

		mDeviceAdapter.notifyDataSetChanged();
		mDeviceListView.invalidateViews();
		mDeviceListView.refreshDrawableState();
	}

	/**
	 * Swaps only row 0, which initOptionDrawerMenu always fills. Called before that method, this
	 * would find an empty list and no adapter.
	 */
	public void updateOptionDrawerMenu() {

		boolean isConnected = mConnPresenter.getConnectionStatus();
		Log.d(TAG, "updateDeviceDrawerMenu() isConnected : " + isConnected);

		// if it's connected, we need to show disconnect menu
		// if disconnect, we need to show connect menu
		optionItems.remove(0);

		if (isConnected) {
			optionItems.add(0, new DrawerAdapter.DrawerItem(-1, mContext.getString(R.string.popupmenu_disconnect), MENU_OPTION_DISCONNECT));
		} else {
			optionItems.add(0, new DrawerAdapter.DrawerItem(-1, mContext.getString(R.string.popupmenu_connect), MENU_OPTION_CONNECT));
		}

		mOptionAdapter.notifyDataSetChanged();
		mOptionListView.invalidateViews();
		mOptionListView.refreshDrawableState();
	}

	public void initOptionDrawerMenu() {

		// Rows are added in display order: the connect or disconnect slot, auto switch when
		// allowed, notification settings, Help unless Contact us is shown, the user manual when
		// allowed, and Contact us last. Disconnect here is only the starting value of row 0, which
		// updateOptionDrawerMenu replaces to match the connection state.
		optionItems.clear();
		// add Disconnect menu first
		optionItems.add(new DrawerAdapter.DrawerItem(-1, mContext.getString(R.string.popupmenu_disconnect), MENU_OPTION_DISCONNECT ));

		// Second, Auto Switch and Notification setting
		boolean hasAutoSwitch = decideAutoSwitchVisibility();

		if (hasAutoSwitch) {
			optionItems.add(new DrawerAdapter.DrawerItem(-1, mContext.getString(R.string.auto_switch_title), MENU_OPTION_AUTOSWITCH));
		}
		optionItems.add(new DrawerAdapter.DrawerItem(-1, mContext.getString(R.string.popupmenu_notification_setting), MENU_OPTION_NOTIFICATION_SETTING));

		// Third, Help, User Manual and Contact us menu
		boolean hasContactUs = decideContacUsVisibility();

		// Help and Contact us exclude each other, since the same visibility decision chooses
		// between them.
		if(!hasContactUs) {
			optionItems.add(new DrawerAdapter.DrawerItem(-1, mContext.getString(R.string.menu_help), MENU_OPTION_HELP));
		}

		boolean hasUserManual = decideUserManualVisibility();

		if (hasUserManual){
			optionItems.add(new DrawerAdapter.DrawerItem(-1, mContext.getString(R.string.popupmenu_user_manual), MENU_OPTION_MANUAL));
		}

		if(hasContactUs) {
			optionItems.add(new DrawerAdapter.DrawerItem(-1, mContext.getString(R.string.muse_contact_us), MENU_OPTION_CONTACTUS));
		}

		// The adapter is built only after the list is filled. The click listener reads items back
		// through this adapter.
		mOptionAdapter = new DrawerAdapter(DrawerAdapter.Type.ITEM_OPTION, optionItems);
		mOptionListView.setAdapter(mOptionAdapter);
		mOptionListView.setOnItemClickListener(mOptItemClickListener);
	}

	/**
	 * Clicking the device already in use just closes the drawer at once. Any other device hands
	 * control to that device's plugin and closes the drawer after a delay.
	 */
	private void selectDeviceDrawerItem(String deviceName, String deviceId) {
		if (!TextUtils.equals(mDeviceId, deviceId)) {
			HostManagerInterface.getInstance().logging(TAG, "CM::currentDeviceId = " + mDeviceId + ", deviceId = " + deviceId);

			// When the current device is still linked over Bluetooth, its registry connection
			// state is set to the value 2 before the switch starts.
			if(HostManagerInterface.getInstance().isConnectedWithBT(mDeviceId)){
				HostManagerInterface.getInstance().logging(TAG, "CM::other gear is connecting(" + mDeviceId + ")...change DB value...");

				RegistryDbManagerWithProvider.updateDeviceRegistryConnectionState(mContext, mDeviceId, 2);
			}

			LoggerUtil.insertLog(mContext, "H001");
			startOtherDevicePlugin(deviceName, deviceId);
			closeDrawer(true);
		} else {
			closeDrawer(false);
		}
	}

	/**
	 * Positions follow the mDeviceItems order laid out by updateDeviceDrawerMenu.
	 */
	AdapterView.OnItemClickListener mDevItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long l) {
			Log.d(TAG, "mSpinnerItemSelectedListener.onItemSelected() spinnerItem is clicked = " + itemPosition);

			// The last item is "connect new gear"
			if (itemPosition == mDeviceAdapter.getCount() - 1) {
				Log.d(TAG, "onClicked popupmenu add new device");
				LoggerUtil.insertLog(mContext, "G032", "Manage device");
				SALogUtil.insertSALog("201", 1026L, "Connect new Gear");

				tUHMUtilities.startNewDeviceActivity(mContext, mConnPresenter.getConnectionStatus());
				if (mContext instanceof Activity) {
					((Activity)mContext).overridePendingTransition(R.anim.activity_right_to_left_in,
							R.anim.activity_right_to_left_out);
				}

				// This runs only after the new-device activity has been requested, so the tracked
				// activities are finished after that launch.
				ActivityStackManager.getInstance().finishAllActivity();

				ActivityStackManager.getInstance().removeTaskHistory(mContext, mContext.getPackageName());
			} else {
				// The cast holds because every row before the last is built as a DeviceDrawerItem
				// in arrangeDeviceItems.
				DrawerAdapter.DeviceDrawerItem deviceDrawerItem = (DrawerAdapter.DeviceDrawerItem) mDeviceAdapter.getItem(itemPosition);
				if (deviceDrawerItem != null) {
					Log.d(TAG, "mSpinnerItemSelectedListener.onItemSelected() spinnerItem name : " + deviceDrawerItem.mDesc);

					selectDeviceDrawerItem(deviceDrawerItem.mDesc, deviceDrawerItem.mDeviceId);
				}
			}
		}
	};

	AdapterView.OnItemClickListener mOptItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Log.d(TAG, "onItemClick() parent : " + parent + " view : " + view + " position : " + position + " id " + id );
			// The row is looked up by position and then dispatched on its mId.
			DrawerAdapter.DrawerItem item = (DrawerAdapter.DrawerItem) mOptionAdapter.getItem(position);
			Log.d(TAG, "onItemClick() item : " + item);

			switch (item.mId) {
				case MENU_OPTION_CONNECT: {
					SALogUtil.insertSALog("201", 1029L, "Connect");
					mConnPresenter.connect(0);

					// Disable the menu so the connection is requested only once
					view.setEnabled(false);
					// The connection change itself comes back through mConnectionEvents, which
					// then rewrites row 0.
					closeDrawer(false);
					break;
				}
				case MENU_OPTION_DISCONNECT: {
					SALogUtil.insertSALog("201", 1025L, "Disconnect");
					mConnPresenter.disconnect(0);
					closeDrawer(false);
					break;
				}
				case MENU_OPTION_AUTOSWITCH: {
					Log.d(TAG, "onClicked popupmenu auto switch");
					LoggerUtil.insertLog(mContext, "H011");
					SALogUtil.insertSALog("201", 1031L, "Auto switch");

					Intent autoSwitch = new Intent(mContext, HMSecondFragmentActivity.class);
					autoSwitch.putExtra("class", AutoSwitchSettingActivity.class.getName());
					startActivityWithSwipe(autoSwitch);

					// Branches that open a new screen close the drawer after the delay rather than
					// at once.
					closeDrawer(true);
					break;
				}
				case MENU_OPTION_NOTIFICATION_SETTING: {
					Intent it;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
						// Android versions before Oreo use the in-app notification setting screen
						it = new Intent(mContext, HMSecondFragmentActivity.class);
						it.putExtra("class", NotificationChannelSettingActivity.class.getName());

					} else {
						// From Oreo on, the system's per-app notification settings screen is
						// opened. The package is passed under the "app_package" and "app_uid"
						// extras and under the standard package extra key.
						it = new Intent();
						it.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
						it.putExtra("app_package", mContext.getPackageName());
						it.putExtra("app_uid", mContext.getApplicationInfo().uid);
						it.putExtra("android.provider.extra.APP_PACKAGE", mContext.getPackageName());
					}

					startActivityWithSwipe(it);
					closeDrawer(true);
					break;
				}
				case MENU_OPTION_HELP: {
					Log.d(TAG, "onClicked popupmenu user help");
					new LoggerUtil.Builder(mContext, "M403").buildAndSend();
					SALogUtil.insertSALog("201", 1028L, "Help");
					Intent userhelp = Navigator.getSecondLvlIntent(mContext, MuseHelpFragmentActivity.class, null);
					startActivityWithSwipe(userhelp);

					closeDrawer(true);
					break;
				}
				case MENU_OPTION_MANUAL: {
					Log.d(TAG, "onClicked popupmenu user manual");
					new LoggerUtil.Builder(mContext, "M401").buildAndSend();
					SALogUtil.insertSALog("201", 1027L, "User manual");
					startUserManual();
					closeDrawer(true);
					break;
				}
				case MENU_OPTION_CONTACTUS: {
					Log.d(TAG, "onClicked popupmenu contact_us");
					LoggerUtil.insertLog(mContext, "M402");
					SALogUtil.insertSALog("201", 1030L, "Contact us");
					// Samsung phones go through the Samsung Members contact screen. Other phones
					// use the host app's own contact-us activity.
					if (HostManagerUtils.isSamsungDevice()) {
						startSamsungMembers();
					} else {
						startTuhmContactUs();
					}
					closeDrawer(true);
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * Builds the device drawer items from the registered device list.
	 * The device at foundIndex is moved to the top.
	 */
	private void arrangeDeviceItems(ArrayList<DeviceRegistryData> deviceList, ArrayList<DrawerAdapter.DrawerItem> items, int foundIndex){
		Log.d(TAG, "refactorSpinnerItemList()");
		if(deviceList == null){
			return;
		}

		if(deviceList.isEmpty()){
			return;
		}
		//Position 0 is current device

		if(foundIndex >= 0){
			//push to top at position 0
			DeviceRegistryData obj = deviceList.get(foundIndex);
			// For example, with [A, B, C] and foundIndex 2, adding C at 0 gives [C, A, B, C], and
			// removing index 3 gives [C, A, B]. With foundIndex 0 the list ends unchanged. The
			// caller's list is changed.
			deviceList.add(0, obj);
			deviceList.remove(foundIndex + 1);	//delete previous org. device
		}

		// There are three structures: fixed and simple names per device by index, plus a count of
		// how many devices share each simple name.
		ArrayList<String> fixedNameList = new ArrayList<>();

		ArrayList<String> simpleNameList = new ArrayList<>();
		HashMap<String, Integer> simpleNameMap = new HashMap<>();

		// preloading names
		for (DeviceRegistryData item: deviceList) {

			String devId = item.deviceBtID;
			// The name reported for the Bluetooth address is used first. The fixed name stored in
			// the registry is the fallback.
			String fixedName = HostManagerUtils.getOriginalBTName(devId, mContext);

			if(TextUtils.isEmpty(fixedName)){
				fixedName = item.deviceFixedName;
			}

			String simpleName = HostManagerUtils.getSimpleBTName(fixedName);
			simpleNameList.add(simpleName == null? "": simpleName);
			fixedNameList.add(fixedName == null? "": fixedName);

			// For example, if two devices reduce to the same simple name, its count becomes 2.
			Integer value = simpleNameMap.get(simpleName);
			if (value == null) {
				simpleNameMap.put(simpleName, 1);
			} else {
				value += 1;
				simpleNameMap.put(simpleName, value);
			}
		}

		// main looping
		for(int i = 0, listSize = deviceList.size(); i < listSize; i++){
			String devId = deviceList.get(i).deviceBtID;
			String aliasName = HostManagerUtils.getAliasName(devId);
			String fixedName = fixedNameList.get(i);

			if(TextUtils.isEmpty(aliasName)){
				Log.d(TAG, "refactorSpinnerItemList() can't get the alias name from BT list, use db data");
				aliasName = deviceList.get(i).deviceName;
			}

			boolean isAliasNameEmpty = TextUtils.isEmpty(aliasName);
			boolean isFixedNameEmpty = TextUtils.isEmpty(fixedName);

			Log.d(TAG, "refactorSpinnerItemList() Is aliasName empty? " + isAliasNameEmpty + " Is fixedName empty? " + isFixedNameEmpty);

			if(!isAliasNameEmpty && ! isFixedNameEmpty){

				// Control and format characters are removed from the alias only before comparing,
				// and both sides are lowercased and trimmed.
				String aliasCompare = aliasName.toLowerCase().trim().replaceAll("\\p{C}", "");

				String fixedCompare = fixedName.toLowerCase().trim();

				if (TextUtils.equals(aliasCompare, fixedCompare)) {
					String simpleName = simpleNameList.get(i);
					int value = simpleNameMap.get(simpleName);
					// For example, two devices whose aliases equal their fixed names but share one
					// simple name keep their full names, so the two rows do not show the same
					// label.
					if (value == 1) {
						Log.d(TAG, "refactorSpinnerItemList()::mSpinnerItemList(" + i + "), apply simpleName");
						aliasName = simpleName;
					}
				} else {
					Log.d(TAG, "refactorSpinnerItemList()::mSpinnerItemList(" + i + "), apply aliasName because it is different aliasName and fixedName");
				}
			}

			String deviceId = deviceList.get(i).deviceBtID;
			// The icon is chosen from the fixed name, not from the displayed name.
			items.add(new DrawerAdapter.DeviceDrawerItem(getDeviceDrawerIcon(fixedName), aliasName, deviceId));
		}
	}

	/**
	 * Returns true only when more than one auto-switch-capable device counts as available.
	 */
	private boolean decideAutoSwitchVisibility(){
		List<DeviceRegistryData> list = HostManagerUtils.getSupportAutoSwitchDevice(mContext);
		if (list == null) {
			return false;
		}

		int listConut = 0;

		// With Bluetooth on, a device counts when it is paired. With Bluetooth off, the registry's
		// isConnected flag is used instead.
		if (ConnectionUtil.isBTEnabled()) {
			int listSize = list.size();
			for (int i = 0; i < listSize; i++){
				if (ConnectionUtil.isPaired(list.get(i).deviceBtID)) {
					listConut++;
				}
			}
		} else {
			int listSize = list.size();
			for (int i = 0; i < listSize; i++){
				if(list.get(i).isConnected != 0) {
					listConut++;
				}
			}
		}

		// For example, two paired capable devices give a count of 2 and show the menu, while one
		// gives 1 and hides it.
		if (listConut > 1) {
			//check for initialization
			String initialValue = SettingsDBProvider.Helper.getString(mContext.getContentResolver(), MENU_TITLE_AUTO_SWITCH , "empty");
			// The first time the menu becomes visible, the setting is stored as "true" and auto
			// switch is turned on. Later calls find a stored value and leave the setting alone.
			if("empty".equals(initialValue)){
				SettingsDBProvider.Helper.putString(mContext.getContentResolver(), MENU_TITLE_AUTO_SWITCH , String.valueOf(true));
				//Just init On
				HostManagerInterface.getInstance().setAutoSwitchOffOn(null, true);
			}
			return true;
		} else {
			return false;
		}
	}

	private boolean decideUserManualVisibility(){

		// && binds tighter than ||. So the manual shows when the watch is neither of the two
		// ClockUtils models, or when the phone is neither a US model nor on a US sales code.
		boolean isVisibility = !ClockUtils.isWC1(mContext) && !ClockUtils.isSolis(mContext)
				|| !Utilities.isUSModel() && !TipsSetting.isUSAGearSalesCode(mContext);

		return isVisibility;
	}

	private boolean decideContacUsVisibility() {

		boolean hasSamsungMembers = SamsungMemberAppUtil.isInstalled(mContext);
		boolean hasSuitablVersion = SamsungMemberAppUtil.isSupportedVersion(mContext);

		// The same precedence applies: true for a non-Samsung phone that is not a US model, or
		// whenever a supported Samsung Members version is installed.
		boolean isVisibility = !HostManagerUtils.isSamsungDevice() && !Utilities.isUSModel()
                || (hasSamsungMembers && hasSuitablVersion);

		return isVisibility;
	}

	//Contact us via Samsung Members
	private void startSamsungMembers(){
		// The Members contact screen is reached through a view intent on the voc scheme, with
		// package, app id, app name and FAQ address as extras.
		String packageName = HostManagerApplication.getTuhmPackageName();
		String appId = "YOUR_APP_ID";
		String appName = "Samsung Gear";
		MuseHelpFragmentActivity.getInstance();
		String faqUrl = MuseHelpFragmentActivity.makeMUSEUri("/faq/searchFaq.do");

		String url = "voc://view/contactUs";
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		it.putExtra("packageName", packageName);
		it.putExtra("appId", appId);
		it.putExtra("appName", appName);
		it.putExtra("faqUrl", faqUrl);

		startActivityWithSwipe(it);
	}

	private void startTuhmContactUs(){
		// Targets the contact-us activity inside the host app package explicitly, by component and
		// by package.
		Intent _intent = new Intent("com.samsung.uhm.action.CONTACT_US");
		_intent.setComponent(new ComponentName(HostManagerApplication.getTuhmPackageName(),
                HostManagerApplication.getTuhmPackageName() + ".setupwizard.contactus.ContactUsActivity"));
		_intent.setPackage(HostManagerApplication.getTuhmPackageName());
		_intent.putExtra("pluginName", "Gear S Plugin");
		_intent.putExtra("isFromPlugin", true);

		_intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// startActivityWithSwipe returns false when the activity cannot be started, which leads to
		// the logged fallback branch.
		if(!startActivityWithSwipe(_intent)){
			Log.e(TAG, "can not find activity, ContactUsActivity in tuhm");
			MuseHelpFragmentActivity.makeUri("/ticket/createQuestionTicket.do");
		}
	}

	/**
	 * Nothing happens when no status is known for mDeviceId. With no network, a dialog is shown
	 * instead of the browser.
	 */
	public void startUserManual () {
		Log.i(TAG, "startUserManual");
		DeviceInfo mDeviceInfo = HostManagerInterface.getInstance().getWearableStatus(mDeviceId);
		if (mDeviceInfo != null) {
			String deviceModelNumber = mDeviceInfo.getModelNumber();
			String tizenplatform = mDeviceInfo.getDevicePlatformVersion();
			Log.d(TAG, "device model number :: "+deviceModelNumber+" platform :: "+tizenplatform);
			boolean isNetworkAvailable = HostManagerUtils.getConnectivityStatus(mContext);
			if(isNetworkAvailable) {
				String URLstr;
				// The manual path differs for US, Canadian and other models, and ends with the
				// wearable's model number.
				if (Utilities.isUSModel()) {
					URLstr = "http://www.samsung.com/m-manual/modus/" + deviceModelNumber;
				} else if (Utilities.isCanadaModel()) {
					URLstr = "http://www.samsung.com/m-manual/modca/" + deviceModelNumber;
				} else {
					URLstr = "http://www.samsung.com/m-manual/mod/" + deviceModelNumber;
				}

				// Only the first two dot-separated parts of the platform version are kept. For
				// example, "4.0.1" adds "/tizen4.0".
				if (tizenplatform != null) {
					String versionSplit[] = tizenplatform.split("\\.");
					URLstr = URLstr + "/tizen" + versionSplit[0] + "." + versionSplit[1];
				}

				Log.d(TAG, "Online Manual Access Success");
				Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLstr));

				startActivityWithSwipe(webIntent);
			}else{
				showNoNetworkDialog();
			}
		}
	}

	private void startOtherDevicePlugin(String deviceName, String deviceId){
		Log.d(TAG, "startOtherDevicePlugin() starts...");

		// These preferences are cleared before handing over to the other device.
		mContext.getSharedPreferences("smart_manager_card_pref", Context.MODE_PRIVATE).edit().clear().commit();

		Intent intent = new Intent();
		intent.setPackage(HostManagerApplication.getTuhmPackageName());
		intent.putExtra("isFromPlugin", true);
		intent.putExtra("deviceid", deviceId);
		intent.putExtra("bt_addr", deviceId);
		intent.putExtra("prev_deviceid", mDeviceId);
		intent.putExtra("switching", true);
		intent.putExtra("is_auto_switch", "false");
		intent.putExtra("DEVICE_MODEL", deviceName);
		intent.putExtra("launch_mode", 1006);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// After the launch, the current screen is finished by casting mContext to HMRootActivity,
		// so this path needs that activity as its context.
		startActivityWithSwipe(intent);

		((HMRootActivity) mContext).finishActivityByUser();
	}

	/**
	 * Linear search by Bluetooth address. The list must not be null, since its size is read first.
	 * It returns 0 both for a match at index 0 and for no match, so callers cannot tell the two
	 * apart.
	 */
	private int findDeviceRegDataByDeviceId(ArrayList<DeviceRegistryData> data, String connDeviceId) {

		//find a device from DB list
		//when connected device id is empty, return 0;
		//just return data's index

		int listSize = data.size();
		if (!TextUtils.isEmpty(connDeviceId)) {
			for (int i = 0; i < listSize; i++) {
				DeviceRegistryData obj = data.get(i);
				if (TextUtils.equals(obj.deviceBtID, connDeviceId)) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Returns true once startActivity returns without throwing. The slide transition is applied
	 * only when mContext is an Activity.
	 */
	public boolean startActivityWithSwipe(Intent intent) {
		boolean result = false;
		try {
			mContext.startActivity(intent);

			if (mContext instanceof Activity) {
				((Activity)mContext).overridePendingTransition(R.anim.activity_right_to_left_in,
						R.anim.activity_right_to_left_out);
			}
			result = true;
		} catch (android.content.ActivityNotFoundException | NullPointerException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Passing true delays the close by 1000 ms through a Handler created on the calling thread, so
	 * that thread needs a looper, as the UI thread has.
	 */
	public void closeDrawer(boolean isDelay) {
		Log.d(TAG, "closeDrawer() start ... delayed : " + isDelay );
		if (isDelay) {

			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "closeDrawer() delayed drawer close started...");
					if (mDrawerLayout != null)
						mDrawerLayout.closeDrawer(Gravity.START);
				}
			}, 1000);
		} else {
			mDrawerLayout.closeDrawer(Gravity.START);
		}
	}

	/**
	 * Only connect and disconnect are handled, and both rebuild row 0 of the option list.
	 */
	private ConnectionManager.IEvents mConnectionEvents = new ConnectionManager.IEvents() {

		@Override
		public void onConnected() {
			updateOptionDrawerMenu();
		}

		@Override
		public void onDisconnected() {
			updateOptionDrawerMenu();
		}

		@Override
		public void onReceived(Intent intent) {

		}
	};

	/**
	 * The watch icon is the default. "Fit2" and names accepted by HostManagerUtils.isModen or
	 * isModenLite get the band icon, and "IconX" or "Buds" get the bud icon. The checks run in
	 * order, so the first match wins.
	 */
	private int getDeviceDrawerIcon(String deviceName){
		int iconId = R.drawable.oobe_drawer_ic_watch;
		if (!TextUtils.isEmpty(deviceName)) {
			if (deviceName.contains("Fit2")) {
				iconId = R.drawable.oobe_drawer_ic_band;

			} else if (deviceName.contains("IconX") || deviceName.contains("Buds")) {
				iconId = R.drawable.oobe_drawer_ic_bud;

			} else if (HostManagerUtils.isModen(deviceName) || HostManagerUtils.isModenLite(deviceName)) {
				iconId = R.drawable.oobe_drawer_ic_band;
			}
		}

		return iconId;
	}

    /**
     * The message differs for China models, and the OK button dismisses the dialog.
     */
    private void showNoNetworkDialog() {
        final CommonDialog no_network_connect = new CommonDialog(mContext, 1, 7, 1);
        no_network_connect.createDialog();
        no_network_connect.setTitle(mContext.getString(R.string.ss_no_network_connection));
        if(Utilities.isChinaModel()) {
			no_network_connect.setMessage(mContext.getString(R.string.ss_mobile_data_is_disabled));
		}else {
			no_network_connect.setMessage(mContext.getString(R.string.ss_mobile_data_is_disabled2));
		}
		no_network_connect.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                no_network_connect.dismiss();
				no_network_connect.cancel();

            }
        });
        no_network_connect.show();
    }
}
