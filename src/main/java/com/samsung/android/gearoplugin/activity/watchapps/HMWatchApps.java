/*
 * Shows the watch-apps page as a fragment that fetches the connected wearable's app, font and IME
 * setups from the HostManagerInterface singleton, filters them for display and hands them to an
 * HMWatchAppsListAdapter on a NonScrollListView. Lifecycle callbacks drive the flow: onStart loads
 * the list, onResume wires the auto-update settings rows and registers mMyAppsChangeHandler with
 * the host interface, and onPause unregisters it. Messages delivered to that handler rebuild or
 * refresh the list after reorder, locale change, data-set and uninstall events. The options menu
 * and the auto-update popup store choices as host preferences, send them to the watch as JSON
 * messages and open second-level pages through Navigator.
 */
package com.samsung.android.gearoplugin.activity.watchapps;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.setting.HMSmartManagerRAM;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.commonui.NonScrollListView;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.pm.GalaxyApps;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.FontsSetup;
import com.samsung.android.hostmanager.aidl.IMESetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.msgid.PMJSonMsg;
import com.samsung.android.uhm.framework.ui.actionbar.ActionBarButton;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment whose list fields are rebuilt by every load path (loadMyAppsList, myAppsHandler, the
 * locale-change branch of MyHandler) and released in onDestroy.
 */
public class HMWatchApps extends BaseFragment {
    /*-------------------------------------------------------------------------------
     * Variables
     *-------------------------------------------------------------------------------*/
    /**
     * TAG which is used for developer's debug using ADB shell.
     */
    private static String TAG = HMWatchApps.class.getSimpleName();

    /**
     * Comparator instance which is used to FontsSetup sort by Name alphabetically on ascending order.
     * User have to Collections.sort(....) using this after add all FontsSetup elements an FontsSetup list.
     */
    public final Comparator<FontsSetup> sortFontsSetupListIntoAlphabetComparator = new Comparator<FontsSetup>() {
        // Collator.getInstance() uses the default locale, so names compare by that locale's rules
        // rather than by raw char codes; one collator is created per comparator instance and
        // reused for every comparison.
        private final Collator collator = Collator.getInstance();
        @Override
        public int compare(FontsSetup font1, FontsSetup font2) {
            // A negative result puts font1 first, so Collections.sort with this comparator yields
            // ascending names, as the locale-change branch of MyHandler does with the downloaded
            // fonts.
            return collator.compare(font1.getName(), font2.getName());
        }
    };
	/**
	 * Selected auto-update option, matching the row order built in createAutoUpdateOptinsPopUp: 0
	 * the turn-off string, 1 the Wi-Fi/WLAN-only string, 2 the always string. It is read from the
	 * ConnectionOption preference, with 1 used when the stored value is empty.
	 */
	private int mAutoUpdateDefaultIndex;
    /**
     * Popup row labels, rebuilt from string resources each time the auto-update row is clicked.
     */
    private String[] mAutoUpdateOptins;
    /**
     * Recreated on every click of the auto-update row and dismissed by
     * AutoUpafteOptionsOnItemClickListener once a row is chosen.
     */
    private PopupWindow mAutoUpdateOptionsPopUpWindow;
    /**
     * Handler instance which is used to handle Messages from Setups,
     */
    private final MyHandler mMyAppsChangeHandler = new MyHandler(this);

    public HostManagerInterface mHostManagerInterface = null;

    /**
     * Adapter which is used to construct Watch Apps List of MyApps Activity.
     */
    private HMWatchAppsListAdapter mWatchAppsListAdapter = null;

    /**
     * List View which is used to display Watch Apps List on MyApps Activity.
     */
    private NonScrollListView mWatchAppsListView = null;

    /**
     * List of MyAppsSetup data we can get all property of Apps using this list.
     * Class type is HostManager.aidl.MyAppsSetup
     */
    private ArrayList<MyAppsSetup> mMyAppsSetupList = null;

    /**
     * List of FontsSetup data we can get all property of Fonts using this list.
     * Class type is HostManager.aidl.FontsSetup
     */
    private ArrayList<FontsSetup> mFontsDownloadedSetupList = null;

    /**
     * List of IMESetup data we can get all property of IMEs using this list.
     * Class type is HostManager.aidl.IMESetup
     */
    private ArrayList<IMESetup> mIMEDownloadedSetupList = null;

    /**
     * List of MyAppsSetup data - after set, it shows MyApps Uninstall Page.
     */
    private ArrayList<MyAppsSetup> mMyAppsUninstallList = null;

    /**
     * Bound in onResume through the activity's findViewById; its sub text shows the current
     * auto-update option.
     */
    private SettingDoubleTextItem mAutoUpdateSetting = null;

    /**
     * Checked state mirrors the AutoUpdateNotificationSetting preference;
     * updateAutoUpdateDescription disables this row when the option index is 2.
     */
    private SettingDoubleTextWithSwitchItem mAutoUpdateNotificationSetting = null;

    /**
     * Scroll state of the list, saved in onPause and restored in onResume only when the list view
     * exists.
     */
    private Parcelable mState = null;

    /**
     * device id has adapter name and connected device model name.
     * currently, the device ID can be identical with Bluetooth ID.
     */
    private String mDeviceId = null;

    /**
     * device name has nick name and connected device model name. currently, the device name can be identical with
     * Bluetooth name.
     */
    private String mDeviceName = null;

    /**
     * True when the fragment extra is non-empty; the remove action button is then not added and
     * apps without a usable settings file are filtered out in getWidgetOnlySupportMyAppList.
     */
    private boolean mIsLaunchFromSettingActivity = false;

    /**
     * Cleared when the reorder item opens HMWatchAppsLayout, so onPause keeps the MyApps setup
     * listener registered while that page is in front; loadMyAppsList sets it back to true.
     */
    private boolean mMyAppsSetupListener_flag = true;

    /**
     * Layout inflated in onCreateView, later passed with the list view to
     * HMSmartManagerRAM.setKeyListener.
     */
    private View rootView = null;

    /**
     * Set in onStart from the support.hide.apps feature before loadMyAppsList, because
     * getDisplayAppList, getHiddenMyAppList and the options menu all branch on it.
     */
    private boolean mIsGearSupportHideApps = false;
    /*-------------------------------------------------------------------------------
     * onCreate(), onResume(), onPause(), onDestroy()
     *-------------------------------------------------------------------------------*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");

        // Without this the framework does not call onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(true);

        // Any non-empty extra counts as a launch from a settings screen; its content is not
        // inspected.
        String mFragmentExtra = getExtra();

        if (mFragmentExtra != null && mFragmentExtra.length() > 0) {
            mIsLaunchFromSettingActivity = true;
        }

        mHostManagerInterface = HostManagerInterface.getInstance();

        getActivity().setTitle(R.string.settings_tab_apps);
        getActivity().getActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.daynight_dark_theme_background)));

        // Reflection sets the hidden static ViewConfiguration field sHasPermanentMenuKey to false,
        // so the action bar shows an overflow button for the options menu even on devices with a
        // hardware menu key; if the field is absent, the exception is only printed.
        try{
            ViewConfiguration config = ViewConfiguration.get(getActivity().getApplicationContext());

            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            Log.d(TAG, "onCreateView() menuKeyField : " + menuKeyField);

            if(menuKeyField != null)
            {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.activity_watchapp, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");

        super.onStart();
        Log.i(TAG, "Call :: loadMyAppsList() :: onStart");
        // When the wearable supports sorting by recents, the stored choice is read and the host
        // reorders its app data first, so the list fetched by loadMyAppsList already follows that
        // order.
        if (Utilities.isSupportFeatureWearable(mDeviceId, "support.sortbyrecents")) {
        	boolean isRecentsOptionSelected = mHostManagerInterface.getPreBooleanWithFilename(
                    mDeviceId, "isRecentsOptionSelected", "isRecentsOptionSelected_key");
        	Log.d(TAG, "onStart() isRecentsOptionSelected  ::: "+isRecentsOptionSelected);
        	mHostManagerInterface.orderMyAppsSetupData(mDeviceId, isRecentsOptionSelected);
        }
        // Must be computed before loadMyAppsList, which picks the display filter from this flag.
        mIsGearSupportHideApps = Utilities.isSupportFeatureWearable(mDeviceId, "support.hide.apps");
        loadMyAppsList();
    }

    @Override
    protected void customizeActionBar() {
        Log.i(TAG, "customizeActionBar()");

        // Clearing first keeps repeated calls from stacking duplicate remove buttons.
        mActionBarHelper.removeAllActionBarButtons();

        // Device id and Bluetooth name are resolved here and resolved again in loadMyAppsList.
        mDeviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        mDeviceName = HostManagerUtils.getBTName(mDeviceId);
        Log.d(TAG, "mDeviceName : " + mDeviceName);

        if (!Utilities.isTablet()) {
            mActionBarHelper.setActionBarTitle(R.string.settings_tab_apps);
        }

        // Remove-button handler: it returns while the fragment is detached or being removed,
        // otherwise refills mMyAppsUninstallList with every app whose preload state is false, in
        // list order, and opens HMWatchAppsUninstall with that list and the downloaded fonts as
        // parcelable extras.
        View.OnClickListener actionBarButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded() == false || isRemoving() == true) {
                    return;
                }

                // mMyAppsUninstallList stays null until loadMyAppsList creates it; in that case
                // the rebuild is skipped and the intent carries null under
                // watch_app_uninstall_list.
                if (mMyAppsUninstallList != null) {
                    mMyAppsUninstallList.clear();
                    int MyAppsSetupListSize = mMyAppsSetupList.size();
                    int uninstMyappallCnt = 0;
                    for (int i = 0; i < MyAppsSetupListSize; i++) {
                        if (!mMyAppsSetupList.get(i).getPreloadState()) {
                            // Inserting at the running count is the same as appending, so the list
                            // keeps the source order.
                            mMyAppsUninstallList.add(uninstMyappallCnt,mMyAppsSetupList.get(i));
                            uninstMyappallCnt++;
                        }
                    }
                }

                Navigator.startSecondLvlFragment(getActivity(), HMWatchAppsUninstall.class,
                        new Navigator.IntentHandler() {
                    @Override
                    public void addDataToIntent(Intent intent) {
                        intent.putParcelableArrayListExtra("watch_app_uninstall_list", mMyAppsUninstallList);
                        intent.putParcelableArrayListExtra("font_app_uninstall_list", mFontsDownloadedSetupList);
                    }
                });

            }
        };

        // The button is added only when not launched from settings, and index 0 is disabled at
        // once; checkUninstallState, run after each list load, removes the action bar buttons
        // again.
        if(!mIsLaunchFromSettingActivity){
            ActionBarButton actionButton0 = new ActionBarButton(R.drawable.manager_action_bar_icon_delete, 0,
                    R.string.menu_actionbar_remove, actionBarButtonListener);
            mActionBarHelper.addActionButton(actionButton0);
            mActionBarHelper.disableActionBarButton(0);
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");

        super.onResume();

        // The singleton is fetched again on each resume; every step below runs only when it is
        // non-null.
        mHostManagerInterface = HostManagerInterface.getInstance();

        if (mHostManagerInterface == null) {
            Log.e(TAG, "onResume() mHostManagerInterface is Null");
        } else {

            mHostManagerInterface.setAppsPageListener(mMyAppsChangeHandler);

            // FOCUS_BEFORE_DESCENDANTS lets the ScrollView take focus ahead of its children, and
            // focusable-in-touch-mode lets it hold that focus under touch.
            ScrollView scroll = (ScrollView) getActivity().findViewById(R.id.watchapp_scorllView);
            scroll.setFocusableInTouchMode(true);
            scroll.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
            // Gated by the HostManagerUtils device check; twSetGoToTopEnabled also catches the
            // case where the reflected method does not exist.
            if(HostManagerUtils.isSamsungDevice()){
            	twSetGoToTopEnabled(true, scroll);
            }

            
            mAutoUpdateSetting = (SettingDoubleTextItem) getActivity().findViewById(
                     R.id.AutoUpdateSetting_myApps);
            mAutoUpdateNotificationSetting = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(
                    R.id.AutoUpdateNotificationSetting_myApps);
            
            View autoUpdateSettingDivider = getActivity().findViewById(
                    R.id.AutoUpdateSettingDivider_myApps);
            View autoUpdateNotificationSettingDivider = getActivity().findViewById(
                    R.id.AutoUpdateNotificationSettingDivider_myApps);
            
            // When the HostManagerUtils version check passes for the threshold 400000000, both
            // auto-update rows and their dividers are hidden, but their listeners below are still
            // attached.
            if (HostManagerUtils.isAvailableSamsungAppsVersion(getActivity(), 400000000)) {
                mAutoUpdateSetting.setVisibility(View.GONE);
                mAutoUpdateNotificationSetting.setVisibility(View.GONE);
                autoUpdateSettingDivider.setVisibility(View.GONE);
                autoUpdateNotificationSettingDivider.setVisibility(View.GONE);
            }
            
            // The popup is rebuilt on each click so its rows highlight the current
            // mAutoUpdateDefaultIndex; the offsets go through dpToPx, e.g. 14 and -60.
            mAutoUpdateSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        createAutoUpdateOptinsPopUp();
                        mAutoUpdateOptionsPopUpWindow.showAsDropDown(v,dpToPx(14),dpToPx(-60));
                 }
              });
            mAutoUpdateSetting.setSubTextColor(getResources().getColor(R.color.choosed_subtext_orange));
            
            // Empty or missing preference gives index 1; a non-numeric stored value makes
            // Integer.valueOf throw out of onResume.
            String indexStr = HostManagerInterface.getInstance().getPreference(HostManagerUtils.getCurrentDeviceID(getActivity()),"ConnectionOption");
    		
            mAutoUpdateDefaultIndex = TextUtils.isEmpty(indexStr) ? 1 : Integer.valueOf(indexStr);
           
            // Each known index sends a PM11 event with the index itself and an SA status string of
            // index plus one, e.g. index 2 sends value 2 and status "3"; any other index logs
            // nothing.
            if (mAutoUpdateDefaultIndex == 0){
            	new LoggerUtil.Builder(getActivity().getApplicationContext(), "PM11")
                .setValue(0L).buildAndSend();
            	SALogUtil.insertSALog("202", 2059L, "Auto update apps_Status", "1");
            } else if (mAutoUpdateDefaultIndex == 1){
            	new LoggerUtil.Builder(getActivity().getApplicationContext(), "PM11")
                .setValue(1L).buildAndSend();
            	SALogUtil.insertSALog("202", 2059L, "Auto update apps_Status", "2");
            } else if (mAutoUpdateDefaultIndex == 2) {
            	new LoggerUtil.Builder(getActivity().getApplicationContext(), "PM11")
                .setValue(2L).buildAndSend();
            	SALogUtil.insertSALog("202", 2059L, "Auto update apps_Status", "3");
            }

            // Description and notification row must be set after the index is known, because the
            // description also enables or disables the notification row.
            updateAutoUpdateDescription(mAutoUpdateSetting, mAutoUpdateDefaultIndex);
            updateAutoUpdateNotificationStatus();
 
            // Any exception from the toggle is logged rather than thrown out of the click.
            mAutoUpdateNotificationSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                    	onClickAutoUpdateNotificationSetting();
                    } catch (Exception e) {
                        Log.e(TAG, "Exception e = "+e);
                    }
                }
            });

            // Restores the position saved in onPause; on the first resume mState is null and
            // nothing is restored.
            if (mState != null && mWatchAppsListView != null) {
                mWatchAppsListView.onRestoreInstanceState(mState);
            }
                        
            // The four registrations share one try, so an exception from any one skips those after
            // it; each is undone in onPause.
            try {
                mHostManagerInterface.setMyAppsSetupListener(mMyAppsChangeHandler);
                mHostManagerInterface.setLocaleChagnedSetupListener(mMyAppsChangeHandler);
                mHostManagerInterface.setMyAppsXMLSetupListener(mMyAppsChangeHandler);
                mHostManagerInterface.setUninstallHandler(mMyAppsChangeHandler);
            } catch (Exception e) {
                Log.d(TAG, "mHostManagerInterface SetupListener Error");
                Log.e(TAG, "Exception e = "+e);
            }
        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");

        if (mWatchAppsListView != null) {
            // Saved before the listeners go away so onResume can restore the same scroll position.
            mState = mWatchAppsListView.onSaveInstanceState();
        }

        // While reorder is open the flag is false and this listener stays registered, so reorder
        // updates still reach the handler.
        if (mMyAppsSetupListener_flag == true) {
            mHostManagerInterface.setMyAppsSetupListener(null);
        }

        mHostManagerInterface.setLocaleChagnedSetupListener(null);
        mHostManagerInterface.setMyAppsXMLSetupListener(null);
        mHostManagerInterface.setAppsPageListener(null);
        mHostManagerInterface.setUninstallHandler(null);

        // The listeners are cleared before super.onPause so no host message reaches the handler
        // after the fragment pauses.
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop()");

        super.onStop();

        // Clears the four window flags that unlockScreen adds after a locale change, so they do
        // not outlast the visible page.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");

        // The adapter is told to release its resources and the list view is detached before the
        // references are dropped.
        if (mWatchAppsListAdapter != null) {
            mWatchAppsListAdapter.destroyAdapter();
            mWatchAppsListAdapter = null;
        }

        if (mWatchAppsListView != null) {
            mWatchAppsListView.setAdapter(null);
            mWatchAppsListView.setOnKeyListener(null);
            mWatchAppsListView = null;
        }

        if (mMyAppsSetupList != null) {
            mMyAppsSetupList.clear();
            mMyAppsSetupList = null;
        }
        
        if (mMyAppsUninstallList != null) {
            mMyAppsUninstallList.clear();
            mMyAppsUninstallList = null;
        }

        super.onDestroy();
        // Only requests a garbage collection after the lists and views have been released; the
        // runtime may ignore it.
        System.gc();
    }
    
    /**
     * Turns the ScrollView go-to-top control on or off by looking up semSetGoToTopEnabled through
     * reflection; on any failure, such as the method not existing on this platform build, the
     * exception is printed and the view is left unchanged.
     */
    public void twSetGoToTopEnabled(boolean enable, ScrollView scrollView) {
		Class<?> twAbsListViewClass;
		try {
			// getMethod finds only public methods, and a missing one throws NoSuchMethodException,
			// which the catch below absorbs.
			twAbsListViewClass = Class.forName("android.widget.ScrollView");
			
			// From SDK 28 the two-argument form is used, with 1 passed in night mode and 0
			// otherwise; older builds use the one-argument form.
			if(Build.VERSION.SDK_INT >= 28) {
				Method semEnableGoToTop;
				semEnableGoToTop = twAbsListViewClass.getMethod("semSetGoToTopEnabled", boolean.class, int.class);
				boolean isNight = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
	            if (isNight) {
	            	semEnableGoToTop.invoke(scrollView, enable, 1);
	            } else {
	            	semEnableGoToTop.invoke(scrollView, enable, 0);
	            }
			} else {
				Method semEnableGoToTop;
				semEnableGoToTop = twAbsListViewClass.getMethod("semSetGoToTopEnabled", boolean.class);
				semEnableGoToTop.invoke(scrollView, enable);
			}
			
			Log.d(TAG, "twSetGoToTopEnabled() = " + enable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /*-------------------------------------------------------------------------------
     * MyAppsHandler Message Handling Method
     *-------------------------------------------------------------------------------*/
    private void myAppsHandler() {
        // Handles a reorder coming from the wearable: it fetches the app setups again, keeps the
        // displayable ones, applies the hide or settings filter and hands the result to the
        // existing adapter.
        Log.i(TAG, "myAppsHandler()");
        // A fresh fetch replaces mMyAppsSetupList, so later calls such as getHiddenMyAppList see
        // the reordered data.
        mMyAppsSetupList = this.mHostManagerInterface.getMyAppsSetup(mDeviceId);
        ArrayList<MyAppsSetup> mMyAppsDisplayList = new ArrayList<MyAppsSetup>();
        mMyAppsDisplayList.clear();
        int MyappDisplayCnt = 0;

        // Non-displayable apps are dropped here before getDisplayAppList filters further.
        for (int i = 0; i < mMyAppsSetupList.size(); i++) {
            if(mMyAppsSetupList.get(i).isNotDisplayable() == false) {
                Log.d(TAG, "mMyAppsSetupList.get(i).getName() :: "+mMyAppsSetupList.get(i).getName() + "   mMyAppsSetupList.get(i).isNotDisplayable() :: "+mMyAppsSetupList.get(i).isNotDisplayable() + "   mMyAppsSetupList.get(i).getPackageName() :: "+mMyAppsSetupList.get(i).getPackageName());
                mMyAppsDisplayList.add(MyappDisplayCnt,mMyAppsSetupList.get(i));
                MyappDisplayCnt++;
            }
        }
        mMyAppsDisplayList = getDisplayAppList(mMyAppsDisplayList);

        // Sorts the full mMyAppsSetupList in place; the display list was copied out before this
        // call and keeps the order the host returned.
        sortMyAppsSetupListOnAppsOrderState();

        // With no adapter yet, the fetched data is kept but nothing on screen changes.
        if (mWatchAppsListAdapter != null) {
            mWatchAppsListAdapter.setMyAppsList(mMyAppsDisplayList);
            mWatchAppsListAdapter.notifyDataSetChanged();
        }
    }
    /**
     * With hide support, hidden and non-displayable apps are removed; otherwise only the
     * settings-file filter applies.
     */
    private ArrayList<MyAppsSetup> getDisplayAppList(ArrayList<MyAppsSetup> mMyAppsDisplayList) {
    	return mIsGearSupportHideApps ? getUnHiddenMyAppList(mMyAppsDisplayList)
    			: getWidgetOnlySupportMyAppList(mMyAppsDisplayList);
    }

    /**
     * On tablets removeActionBarButtons is used, elsewhere removeAllActionBarButtons, so the
     * remove button added in customizeActionBar is taken away after each load.
     */
    private void checkUninstallState(){
        Log.i(TAG, "checkUninstallState()");

        if (Utilities.isTablet()) {
            mActionBarHelper.removeActionBarButtons();
        } else {
            mActionBarHelper.removeAllActionBarButtons();
        }
    }
    /**
     * Applies the settings-file filter, then keeps each app that is neither hidden nor
     * non-displayable; null entries are skipped, and the input list is left unchanged.
     */
    private ArrayList<MyAppsSetup> getUnHiddenMyAppList(ArrayList<MyAppsSetup> hiddenIncludingMyAppsList) {
    	Log.i(TAG, "getUnHiddenMyAppList()");
    	ArrayList<MyAppsSetup>  widgetOnlySupportMyAppList = getWidgetOnlySupportMyAppList(hiddenIncludingMyAppsList);
    	ArrayList<MyAppsSetup> unHiddenMyAppsListMyAppsList = new ArrayList<MyAppsSetup>();
    	for (MyAppsSetup myApp : widgetOnlySupportMyAppList) {
    		if ( myApp != null) {
    			if ( myApp.getHideState()) {
    				Log.i(TAG, myApp.getName() + " is Hidden");
    				// remove hidden App from the list.
                } else if (myApp.isNotDisplayable() == false) {
                    unHiddenMyAppsListMyAppsList.add(myApp);
                }
    		}
    	}

    	return unHiddenMyAppsListMyAppsList;
    }
    
    /**
     * Returns an empty list when the wearable lacks hide support; otherwise returns the hidden,
     * displayable apps that pass the settings-file filter, in input order.
     */
    private ArrayList<MyAppsSetup> getHiddenMyAppList(ArrayList<MyAppsSetup> hiddenIncludingMyAppsList) {
    	Log.i(TAG, "getHiddenMyAppList()");
    	ArrayList<MyAppsSetup> hiddenMyAppsListMyAppsList = new ArrayList<MyAppsSetup>();
    	if (mIsGearSupportHideApps) {
    		ArrayList<MyAppsSetup>  widgetOnlySupportMyAppList = getWidgetOnlySupportMyAppList(hiddenIncludingMyAppsList);
        	for (MyAppsSetup myApp : widgetOnlySupportMyAppList) {
        		if ( myApp != null) {
        			if ( myApp.getHideState()) {
        				if (myApp.isNotDisplayable() == false) {
                            hiddenMyAppsListMyAppsList.add(myApp);
                        }
        			} else {
        				Log.i(TAG, myApp.getName() + " is not Hidden");
        			}
        		}
        	}	
    	}
    	
    	return hiddenMyAppsListMyAppsList;
    }

    /**
     * Copies non-null apps into a new list; when launched from settings, apps whose settings file
     * name is null, the string "null", or one of the two named settings files are left out.
     * Example: outside settings every non-null app is kept.
     */
    private ArrayList<MyAppsSetup> getWidgetOnlySupportMyAppList(ArrayList<MyAppsSetup> widgetIncludingMyAppsList) {
    	Log.i(TAG, "getWidgetOnlySupportMyAppList()");
    	ArrayList<MyAppsSetup> widgetOnlySupportMyAppsList = new ArrayList<MyAppsSetup>();
    	for (MyAppsSetup myApp : widgetIncludingMyAppsList) {
    		if ( myApp != null) {
    			if (mIsLaunchFromSettingActivity
                        && (myApp.getSettingFileName() == null
                        || myApp.getSettingFileName().equals("null")
                        || myApp.getSettingFileName().equals("com.samsung.w-music-player_settings.xml")
                        || myApp.getSettingFileName().equals("com.samsung.w-gallery_settings.xml"))) {
    				// remove App does not support setting from the list.
				} else {
					widgetOnlySupportMyAppsList.add(myApp); 
				}
        	}
        }
    	return widgetOnlySupportMyAppsList;
    }
    
    public void sortMyAppsSetupListOnAppsOrderState(){

        // appsOrderType is fixed to "alphabet", so every call sorts mMyAppsSetupList with
        // HostManagerUtils' comparator and the appsOrderXml branch only logs.
        final String appsOrderType = "alphabet";

        Log.i(TAG, "appsOrderType : "+appsOrderType);

        if(appsOrderType.equals("alphabet")){
            Log.i(TAG, "Utilities.getSupportFeatureWearable() - GlobalConst.DEVICE_FEATURE_WEARABLE_MYAPPS_ORDER == GlobalConst.MYAPPS_ORDER_TYPE_ALPHABET");
            Collections.sort(mMyAppsSetupList, HostManagerUtils.sortMyAppsSetupListIntoAlphabetComparator);
        }else if(appsOrderType.equals("appsOrderXml")){
            Log.i(TAG, "Utilities.getSupportFeatureWearable() - GlobalConst.DEVICE_FEATURE_WEARABLE_MYAPPS_ORDER == GlobalConst.MYAPPS_ORDER_TYPE_APPS_ORDER_XML");
        }
    }

    /*-------------------------------------------------------------------------------
     * Apps List Loading Method
     *-------------------------------------------------------------------------------*/
    public void loadMyAppsList() {
        // Full reload used by onStart and by the data-set and uninstall-success messages: it
        // resolves the device, fetches the app setups, builds the display list, fetches fonts and
        // IMEs for supported features and installs a new adapter on the list view.
        Log.i(TAG, "loadMyAppsList()");

        // Restores normal unregistration in onPause after a return from the reorder page.
        mMyAppsSetupListener_flag = true;

        mHostManagerInterface = HostManagerInterface.getInstance();

        mDeviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        mDeviceName = HostManagerUtils.getBTName(mDeviceId);
        Log.d(TAG, "mDeviceName : " + mDeviceName);

        // Without the host interface the page cannot show anything, so the hosting activity is
        // finished.
        if (mHostManagerInterface == null) {
            Log.e(TAG, "onStart() mHostManagerInterface is Null");
            getActivity().finish();
        } else {
            /*----------------------------------------------------------------------------------------------------------
             * Catch the message when Apps page is launched
             *----------------------------------------------------------------------------------------------------------*/
            mMyAppsSetupList = mHostManagerInterface.getMyAppsSetup(mDeviceId);
            // An empty app list is treated like a missing one: the activity is finished.
            if (mMyAppsSetupList == null || mMyAppsSetupList.size() == 0) {
                Log.e(TAG, "onStart() mMyAppsSetupList is null");
                getActivity().finish();
            } else {
                if (mMyAppsSetupList != null) {
                    Log.d(TAG, "*** mMyAppsSetupList ***");
                    for (MyAppsSetup myAppsSetup : mMyAppsSetupList) {
                        Log.d(TAG, "getName : "+myAppsSetup.getName());
                    }
                } else {
                    Log.e(TAG, "mMyAppsSetupList is null!!!");
                }

                Log.d(TAG, "onStart() mMyAppsSetupList.size() = " + mMyAppsSetupList.size());
                // Displayable apps in host order; the full list is kept in mMyAppsSetupList for
                // the hidden-list and hide-apps paths.
                ArrayList<MyAppsSetup> mMyAppsDisplayList = new ArrayList<MyAppsSetup>();
                int MyappDisplayCnt = 0;

                for (int i = 0; i < mMyAppsSetupList.size(); i++) {
                    if(mMyAppsSetupList.get(i).isNotDisplayable() == false) {
                        Log.d(TAG, "AppName: " + mMyAppsSetupList.get(i).getName() + " isNotDisplayable: " + mMyAppsSetupList.get(i).isNotDisplayable() + " PackageName: " + mMyAppsSetupList.get(i).getPackageName());
                        mMyAppsDisplayList.add(MyappDisplayCnt,mMyAppsSetupList.get(i));
                        MyappDisplayCnt++;
                    } else {
                        Log.d(TAG, mMyAppsSetupList.get(i).getName() + " isNotDisplayable() :: "+mMyAppsSetupList.get(i).isNotDisplayable());
                    }
                }

                Log.d(TAG, "onStart() mMyAppsDisplayList.size() = " + mMyAppsDisplayList.size());
                // The display list is filtered before the sort, so it keeps host order, while
                // getHiddenMyAppList below receives the full list after sorting and yields hidden
                // apps alphabetically.
                mMyAppsDisplayList = getDisplayAppList(mMyAppsDisplayList);
                sortMyAppsSetupListOnAppsOrderState();

                // A new empty list for the remove button; the remove handler fills it on click.
                mMyAppsUninstallList = new ArrayList<MyAppsSetup>();

                try {
                    // Empty defaults mean the adapter receives lists, not null, when a font or IME
                    // feature is unsupported.
                    mFontsDownloadedSetupList = new ArrayList<FontsSetup>();
                    mIMEDownloadedSetupList  = new ArrayList<IMESetup>();
                    Log.d(TAG, "DEVICE_FEATURE_WEARABLE_FONT "+ Utilities.isSupportFeatureWearable(mDeviceId, "support.font"));
                    Log.d(TAG, "DEVICE_FEATURE_WEARABLE_IME "+ Utilities.isSupportFeatureWearable(mDeviceId, "support.ime"));

                    // Get currently downloaded Fonts
                    if (Utilities.isSupportFeatureWearable(mDeviceId, "support.font")) {
                        Log.d(TAG, "Fonts supported : Initializing fonts..");
                        mFontsDownloadedSetupList = mHostManagerInterface.getFontsSetup(mDeviceId);
                    }
                    // Get currently downloaded IME
                    if (Utilities.isSupportFeatureWearable(mDeviceId, "support.ime")) {
                        Log.d(TAG, "IME supported : Initializing IME..");
                        mIMEDownloadedSetupList = mHostManagerInterface.getIMESetup(mDeviceId);
                    }

                    // A new adapter replaces any earlier one on every reload; the hidden list is
                    // computed from the freshly sorted full list.
                    mWatchAppsListView = (NonScrollListView) getActivity().findViewById(R.id.watchapp_listview);
                    mWatchAppsListAdapter = new HMWatchAppsListAdapter(getActivity(), R.layout.item_watchapplist,
                            mMyAppsDisplayList, getHiddenMyAppList(mMyAppsSetupList), mFontsDownloadedSetupList,mIMEDownloadedSetupList);
                    HMSmartManagerRAM.setKeyListener(mWatchAppsListView, rootView);

                    if (mWatchAppsListView != null) {
                        mWatchAppsListView.setAdapter(mWatchAppsListAdapter);
                        mWatchAppsListView.setVerticalScrollBarEnabled(false);
                        mWatchAppsListView.setItemsCanFocus(true);
                    }

                    // Removes the action bar buttons after the list is in place.
                    checkUninstallState();
                } catch (Exception e) {
                    // Any exception while building fonts, IMEs or the adapter is logged and the
                    // load goes on to the intent check.
                    e.printStackTrace();
                    Log.e(TAG, "Exception e = "+e);
                }

                // The launchWeatherProviderSetting extra is only read and then reset to false, so
                // later reloads of this activity do not see it as set again.
                Intent activityIntent = getActivity().getIntent();
                if (activityIntent != null) {
                    boolean launchWeatherProviderSetting = activityIntent.getBooleanExtra(
                            "launchWeatherProviderSetting", false);
                    Log.d(TAG, "launchWeatherProviderSetting :::::  " + launchWeatherProviderSetting);
                    if (launchWeatherProviderSetting) {
                        /*
                         * reset the flag.
                         */
                        activityIntent.putExtra("launchWeatherProviderSetting", false);
                    }
                }
            }
        }
    }

    /**
     * Adds four window flags so the activity can show over the keyguard, dismiss it, turn the
     * screen on and keep it on; called after a locale-change rebuild and undone in onStop.
     */
    private void unlockScreen()
    {
        Log.d(TAG, "unlockScreen()");
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        inflater.inflate(R.menu.applications_more_menu, menu);
        // The hide-apps item is hidden when the wearable lacks hide support, which
        // mIsGearSupportHideApps records from onStart.
        MenuItem item = menu.findItem(R.id.menu_hideapps_i);

        Log.d(TAG, "onCreateOptionsMenu" + mIsGearSupportHideApps);
        if (mIsGearSupportHideApps == false) {
        	item.setVisible(false);
        } 
        
        // Each title is wrapped in a span that colours the whole text white, since the menu item
        // titles carry no colour of their own.
        for(int i = 0; i < menu.size(); i++){
			MenuItem items = menu.getItem(i);
			SpannableString spanString = new SpannableString(menu.getItem(i).getTitle().toString());
			spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spanString.length(), 0);
			items.setTitle(spanString);
	    }
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected() selected item : " + item.getTitle());
        // Every handled item sends an SA log and an A303 event before acting and returns true;
        // other ids go to the superclass.
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.menu_uninstall_i: {
                Log.d(TAG, "enter applications menu :: onClick");
                SALogUtil.insertSALog("202", 2054L,
                        "Uninstall");
                new LoggerUtil.Builder(getActivity().getApplicationContext(), "A303")
                        .setExtra("Uninstall").buildAndSend();
                openUninstallListPage();
                return true;
            }

            case R.id.menu_reorder_i: {
                Log.d(TAG, "enter applications menu :: onClick");
                SALogUtil.insertSALog("202", 2055L, "Reorder");
                new LoggerUtil.Builder(getActivity().getApplicationContext(), "A303")
                        .setExtra("Reorder").buildAndSend();
                // Leaves the MyApps listener registered across onPause while the reorder page is
                // shown.
                mMyAppsSetupListener_flag = false;
                Log.d(TAG, "reorder :: onClick");
                Navigator.startSecondLvlFragment(getActivity(), HMWatchAppsLayout.class);
                return true;
            }

            case R.id.menu_hideapps_i: {
                Log.d(TAG, "enter applications menu :: onClick");
                SALogUtil.insertSALog("202", 2056L, "Hide");
                new LoggerUtil.Builder(getActivity().getApplicationContext(), "A303")
                        .setExtra("Hide Apps").buildAndSend();
                Log.d(TAG, "hide apps :: onClick" +mMyAppsSetupList.size());
                for (MyAppsSetup myAppsSetup : mMyAppsSetupList) {
                    Log.d(TAG, "getName : "+myAppsSetup.getName());
                }
                // Display-filtered apps first, then hidden apps appended, both drawn from the full
                // list, so the hide page receives every candidate once.
                final ArrayList<MyAppsSetup> copy = getDisplayAppList(mMyAppsSetupList);
                copy.addAll(getHiddenMyAppList(mMyAppsSetupList));
                if (copy != null) {
                    Navigator.startSecondLvlFragment(getActivity(), HMHideAppsLayout.class,
                            new Navigator.IntentHandler() {
                                @Override
                                public void addDataToIntent(Intent intent) {
                                    intent.putParcelableArrayListExtra("watch_app_hide_list", copy);
                                }
                            });
                }
                return true;
            }
            case R.id.menu_download_history_gear: {
                Log.d(TAG, "enter applications menu :: onClick");
                SALogUtil.insertSALog("202", 2058L,
                        "Download history");
                new LoggerUtil.Builder(getActivity().getApplicationContext(), "A303")
                        .setExtra("Downloaded history").buildAndSend();
                // Download history is handled by constructing the helper with the activity and the
                // value 1.
                new GalaxyApps(getActivity(), 1);
                return true;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }
    private void openUninstallListPage() {
    	Log.d(TAG, "uninstall_app selected");
		// Leaves without navigating only when the fragment is both detached and being removed.
		if (isAdded() == false && isRemoving() == true) {
		    return;
		}

		ArrayList<MyAppsSetup> myAppsUninstallSetupList = null;

		mHostManagerInterface = HostManagerInterface.getInstance();
		mDeviceId = HostManagerUtils.getCurrentDeviceID(getActivity());

		if (mHostManagerInterface == null) {
		    Log.e(TAG, "onOptionsItemSelected() mHostManagerInterface is Null");
		} else {
		    // A fresh fetch is used here, not mMyAppsSetupList, so the uninstall page reflects the
		    // host's current data.
		    myAppsUninstallSetupList = mHostManagerInterface.getMyAppsSetup(mDeviceId);
		}

		if (myAppsUninstallSetupList == null) {
		    Log.e(TAG, "onOptionsItemSelected() myAppsUninstallSetupList is null");
		}

		int MyAppsSetupListSize = 0;
		ArrayList<MyAppsSetup> myAppsUninstallList = new ArrayList<MyAppsSetup>();
		int uninstMyappallCnt = 0;

		// A null fetch counts as zero apps, so the uninstall page still opens with an empty list.
		if (myAppsUninstallSetupList == null) {
		    MyAppsSetupListSize = 0;
		} else {
		    MyAppsSetupListSize = myAppsUninstallSetupList.size();
		}
		for (int i = 0; i < MyAppsSetupListSize; i++) {
			// Only apps that are both displayable and removable are offered for uninstall.
			if (!myAppsUninstallSetupList.get(i).isNotDisplayable() 
		    && myAppsUninstallSetupList.get(i).isRemovable()) {
		        myAppsUninstallList.add(uninstMyappallCnt,myAppsUninstallSetupList.get(i));
		        uninstMyappallCnt++;
		    }
		}
		myAppsUninstallList = sortMyAppsUninstallListOnAppsOrderState(myAppsUninstallList);
		if (myAppsUninstallList != null) {
		    Log.d(TAG, "*** myAppsUninstallList After Sorting***");
		    for (MyAppsSetup myAppsSetup : myAppsUninstallList) {
		        Log.d(TAG, "onOptionsItemSelected()Deleteable app getName : " + myAppsSetup.getName());
		        Log.d(TAG, "onOptionsItemSelected()Deleteable app getClassName : " + myAppsSetup.getClassName());
		        Log.d(TAG, "onOptionsItemSelected()Deleteable app getImageName : " + myAppsSetup.getImageName());
		        Log.d(TAG, "===========================================");
		    }
		} else {
		    Log.e(TAG, "onOptionsItemSelected() myAppsUninstallList is null!!!");
		}
		if (myAppsUninstallList != null) {
		    // The copy goes into the intent handler because the original list is cleared right
		    // after the call to startSecondLvlFragment.
		    final ArrayList<MyAppsSetup> copy = new ArrayList<MyAppsSetup>(myAppsUninstallList);
		    Navigator.startSecondLvlFragment(getActivity(), HMWatchAppsUninstall.class,
		            new Navigator.IntentHandler() {
		                @Override
		                public void addDataToIntent(Intent intent) {
		                    intent.putParcelableArrayListExtra("watch_app_uninstall_list", copy);
		                }
		            });
		    myAppsUninstallList.clear();
		}
    }

    /**
     * appsOrderType is fixed to "alphabet", so the list is always sorted in place and the same
     * object is returned.
     */
    private ArrayList<MyAppsSetup> sortMyAppsUninstallListOnAppsOrderState(ArrayList<MyAppsSetup> myAppsUninstallList){

        final String appsOrderType = "alphabet";

        Log.i(TAG, "appsOrderType : "+appsOrderType);

        if(appsOrderType.equals("alphabet")){
            Collections.sort(myAppsUninstallList,HostManagerUtils.sortMyAppsSetupListIntoAlphabetComparator);
        }

        return myAppsUninstallList;
    }
    /**
     * Builds the popup rows in index order: turn-off, Wi-Fi or WLAN only, always; row positions
     * are the values stored in ConnectionOption.
     */
    private void createAutoUpdateOptinsPopUp() {

        List<String> autoUpdateOptions = new ArrayList<String>();

        autoUpdateOptions.add(getString(R.string.settings_autoupdate_turn_off));
        // The WLAN wording is used when isChinaModel returns true.
        autoUpdateOptions.add(getString(isChinaModel() ? R.string.settings_autoupdate_wlan_only : R.string.settings_autoupdate_wifi_only));
        autoUpdateOptions.add(getString(R.string.settings_autoupdate_always));

        mAutoUpdateOptins = new String[autoUpdateOptions.size()];

        autoUpdateOptions.toArray(mAutoUpdateOptins);

        mAutoUpdateOptionsPopUpWindow = autoUpateOptionsPopUpWindow();

    }
    /**
     * True when the HostManagerUtils device check passes and the ro.csc.sales_code property equals
     * one of the six listed codes, or when that check fails and getMCC returns "460"; otherwise
     * false, including a null sales code.
     */
    public boolean isChinaModel() {
    	boolean isChinaModel = false;

    	if (HostManagerUtils.isSamsungDevice()) {
    		String salesCode = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");

    		if (salesCode != null) {
    			if (("CHZ".equals(salesCode)) || ("CHN".equals(salesCode)) || ("CHM".equals(salesCode))
    					|| ("CHU".equals(salesCode)) || ("CTC".equals(salesCode))
    					|| ("CHC".equals(salesCode))) {
    				isChinaModel = true;
    			}
    		}
    	} else if ("460".equals(HostManagerUtils.getMCC(getActivity()))) {
    		isChinaModel = true;
    	}

    	return isChinaModel;
    }

    private void updateAutoUpdateNotificationStatus() {
       	String autoUpdateNotificationStr = HostManagerInterface.getInstance().getPreference(
    			HostManagerUtils.getCurrentDeviceID(getActivity()),
    			"AutoUpdateNotificationSetting");
       	
    	Log.d(TAG, "updateAutoUpdateNotificationStatus [" + autoUpdateNotificationStr + "]");


        // The stored value "0" or an empty value means checked; any other number, e.g. "1", means
        // unchecked. A non-numeric value makes Integer.valueOf throw.
        int status = TextUtils.isEmpty(autoUpdateNotificationStr) ? 0 : Integer.valueOf(autoUpdateNotificationStr);
       	
       	mAutoUpdateNotificationSetting.setChecked(status == 0);
    	// Logs the raw preference string, which may be empty or null.
    	SALogUtil.insertSALog("202", 2060L, "App update notifications_Status", autoUpdateNotificationStr);
    }
    /**
     * Builds a focusable popup that closes on outside touch, whose content is a divider-less
     * ListView of the option rows.
     */
    private PopupWindow autoUpateOptionsPopUpWindow() {
        Log.d(TAG, "autoUpateOptionsPopUpWindow");
        PopupWindow popupWindow = new PopupWindow(getActivity());

        ListView listViewautoUpdateOptions = new ListView(getActivity());

        ArrayAdapter<String> autoUpdateAdapter = autoUpdateOptionsAdapter(mAutoUpdateOptins);
        listViewautoUpdateOptions.setAdapter(autoUpdateAdapter);
        listViewautoUpdateOptions.setDivider(null);
        listViewautoUpdateOptions.setOnItemClickListener(new AutoUpafteOptionsOnItemClickListener());

        // Width is measured from the rows themselves; e.g. a widest row of 300 px and a background
        // minimum width of 40 px gives 300 + 20 = 320 px.
        int width = getWidestView(getActivity(), autoUpdateAdapter);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        Drawable drawable = getActivity().getResources().getDrawable(R.drawable.popup_background);

        popupWindow.setBackgroundDrawable(drawable);
        popupWindow.setWidth(width + (drawable.getMinimumWidth() / 2));
        popupWindow.setContentView(listViewautoUpdateOptions);
        return popupWindow;
    }

    /**
     * getView inflates popup_menu_item on every call and ignores convertView, so each row is built
     * from scratch.
     */
    private ArrayAdapter<String> autoUpdateOptionsAdapter(String[] autoUpdateOptionsArray) {
        return new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, autoUpdateOptionsArray) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Log.d(TAG, "getView" + " position:" + position);
                Log.d(TAG, "getView" + " mAutoUpdateDefaultIndex:" + mAutoUpdateDefaultIndex);

                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_menu_item, null);
                TextView title = (TextView) convertView.findViewById(R.id.title);
                TextView subTitle = (TextView) convertView.findViewById(R.id.sub_title);
                String item = getItem(position);
                title.setText(item);

                // The row at mAutoUpdateDefaultIndex gets a fixed orange title; all other rows use
                // the normal text colour.
                if (position == mAutoUpdateDefaultIndex) {
                    title.setTextColor(Color.parseColor("#e09721"));
                } else {
                    title.setTextColor(getResources().getColor(R.color.normal_text_color));
                }
                // Only the always row (position 2) shows a subtitle, so its padding is split
                // between title and subtitle to keep the row's outer padding at 40.
                if (position == 2) {
                    subTitle.setText(R.string.settings_autoupdate_always_subtitle);
                    subTitle.setVisibility(View.VISIBLE);
                    title.setPadding(40,40,40,0);
                    subTitle.setPadding(40,0,40,40);

                } else {
                    title.setPadding(40,40,40,40);
                }
                return convertView;
            }
        };
    }
    
    /**
     * Indexes 0 and 1 select their own strings; any other value, not only 2, falls through to the
     * always string.
     */
    private void updateAutoUpdateDescription(SettingDoubleTextItem AutoUpdateSetting,int index) {
    	int resource;
    	
    	if (index == 0)
    		resource = R.string.settings_autoupdate_turn_off;
    	else if (index == 1)
        	resource = isChinaModel() ? R.string.settings_autoupdate_wlan_only : R.string.settings_autoupdate_wifi_only;
    	else
    		resource = R.string.settings_autoupdate_always;
    	AutoUpdateSetting.setSubText(resource);
    	// Notifications can only be toggled when auto-update is not set to always (index 2).
    	mAutoUpdateNotificationSetting.setEnabled(index != 2);
    }
    /**
     * Measures each row with UNSPECIFIED specs, so every row reports its natural width, and
     * returns the largest; an empty adapter gives 0. The fake FrameLayout only serves as a parent
     * for inflation.
     */
    private int getWidestView(Context context, ArrayAdapter<String> adapter) {
    	int maxWidth = 0;
    	View view = null;
    	FrameLayout  fakeParent = new  FrameLayout(context);
    	int count = adapter.getCount();

    	for (int i = 0; i < count; i++) {
    	view = adapter.getView(i, view, fakeParent);
    	view.measure( View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    	int width = view.getMeasuredWidth();
    	if (width > maxWidth) {
    	maxWidth = width;
    		}
    	}
    	return maxWidth;
    }
    private int dpToPx(int dp)
    {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        // Scales by the horizontal physical dpi over DENSITY_DEFAULT (160); e.g. with xdpi 480, 14
        // gives 42 px and -60 gives -180 px.
        int px = Math.round(dp*(displayMetrics.xdpi/DisplayMetrics.DENSITY_DEFAULT));
        return px;
    } 
    
    /**
     * Flips the switch and stores the new state as "1" for off and "0" for on, matching the
     * reading in updateAutoUpdateNotificationStatus, then logs the change.
     */
    private void onClickAutoUpdateNotificationSetting() {
       	Log.d(TAG, "onClickAutoUpdateNotificationSetting()");
       	String value;
       	if (mAutoUpdateNotificationSetting.isChecked()) {
       		mAutoUpdateNotificationSetting.setChecked(false);
       		value = String.valueOf(1);
       		SALogUtil.insertSALog("202", 2051L,
       				"App update notifications", "On->Off");
       		new LoggerUtil.Builder(getActivity().getApplicationContext(), "PM07")
       				.setOnOffValue(false).buildAndSend();
       	} else {
       		mAutoUpdateNotificationSetting.setChecked(true);
       		value = String.valueOf(0);
       		SALogUtil.insertSALog("202", 2051L,
       				"App update notifications", " Off->On");
       		new LoggerUtil.Builder(getActivity().getApplicationContext(), "PM07")
       				.setOnOffValue(true).buildAndSend();
       	}

       	// The preference is written before the same value is sent to the watch with message id
       	// 5046, so a reload reads what was sent.
       	HostManagerInterface.getInstance().updatePreference(HostManagerUtils.getCurrentDeviceID(getActivity()),
    			"AutoUpdateNotificationSetting",
    			value);
       	mHostManagerInterface.sendJSONDataFromApp(mDeviceId,
                5046,value);
    }

    /**
     * Handles a tap on an auto-update popup row; the row position becomes the new option index.
     */
    private class AutoUpafteOptionsOnItemClickListener implements AdapterView.OnItemClickListener {
    	/**
    	 * This TAG hides the outer TAG inside the listener.
    	 */
    	String TAG = "DogsDropdownOnItemClickListener.java";

    	@Override
    	public void onItemClick (AdapterView<?> parent, View v, int newIndex, long id) {
    		Log.d(TAG, "AutoUpafteOptionsOnItemClickListener onItemClick" + " newIndex:" + newIndex);
    		// The new index is stored as a string under ConnectionOption, the key onResume reads.
    		HostManagerInterface.getInstance().updatePreference(HostManagerUtils.getCurrentDeviceID(getActivity()),
    				"ConnectionOption",
					String.valueOf(newIndex));

    		updateAutoUpdateDescription(mAutoUpdateSetting,newIndex);
    		// The event pattern matches onResume: PM06 carries the index, the SA string carries
    		// index plus one.
    		if(newIndex == 0){
    			SALogUtil.insertSALog("202", 2050L,
    					"Auto update apps", "1");
    			new LoggerUtil.Builder(getActivity().getApplicationContext(), "PM06")
    			.setValue(0L).buildAndSend();
    		} else if (newIndex == 1){
				SALogUtil.insertSALog("202", 2050L,
						"Auto update apps", "2");
				new LoggerUtil.Builder(getActivity().getApplicationContext(), "PM06")
				.setValue(1L).buildAndSend();
    		} else if (newIndex == 2){
    			SALogUtil.insertSALog("202", 2050L,
    					"Auto update apps", "3");
    			new LoggerUtil.Builder(getActivity().getApplicationContext(), "PM06")
    			.setValue(2L).buildAndSend();
    		}

    		// The watch is told the new index with message id 5045 before the popup closes.
    		mHostManagerInterface.sendJSONDataFromApp(mDeviceId,
    				5045,String.valueOf(newIndex));
    		mAutoUpdateOptionsPopUpWindow.dismiss();

			// Re-reading the preference brings mAutoUpdateDefaultIndex up to date, so the next
			// popup highlights the new row.
			String indexStr = HostManagerInterface.getInstance().getPreference(HostManagerUtils.getCurrentDeviceID(getActivity()),"ConnectionOption");

			mAutoUpdateDefaultIndex = TextUtils.isEmpty(indexStr) ? 1 : Integer.valueOf(indexStr);

    	}
    }

    /**
     * This MyHandler class is used to handle Message from Setup classes via MyApps Setup Classes.
     */

    private class MyHandler extends Handler {

        /**
         * {@link HMWatchApps} instance for handling callBack on MyHandler.
         */
        private final WeakReference<HMWatchApps> mActivity;

        /**
         * Constructor for MyHandler class, create MyHandler instance with parameter fragment.
         * 
         * @param activity
         *            Constructor parameter.
         */
        public MyHandler(HMWatchApps activity) {
            // A weak reference lets the fragment be collected while messages are still queued.
            mActivity = new WeakReference<HMWatchApps>(activity);
        }

        /**
         * override handleMessage method to process Message from MyApps Setup class.
         * 
         * @param msg
         *            the Message object to handle.
         */
        @Override
        public void handleMessage(Message msg) {
            // Dispatches on msg.what; the host interface delivers these messages through the
            // listeners registered in onResume.
            Log.e(TAG, "mMyAppsChangeHandler() handleMessage");
            int messageId = msg.what;

            // Messages that arrive after the fragment is detached are dropped before any view is
            // touched.
            if (!isAdded()) {
                Log.d(TAG, "return");
                return;
            }

            // The reference from the weak reference is used only by the reorder branch; the other
            // branches call the enclosing fragment directly.
            HMWatchApps activity = mActivity.get();
            if (messageId == GlobalConst.JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE) {
                Log.i(TAG, "JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE");
                activity.myAppsHandler();
            } else if (messageId == GlobalConst.JSON_MESSAGE_SET_MYAPSS_DATA_FROM_APPSIDE) {
                Log.i(TAG, "GlobalConst.JSON_MESSAGE_SET_MYAPSS_DATA_FROM_APPSIDE");
                // A new data set from the app side triggers a full reload, the same path onStart
                // uses.
                loadMyAppsList();
            } else if (messageId == GlobalConst.JSON_MESSAGE_LOCALE_CHANGED_FROM_WEARABLE) {
                Log.i(TAG, "GlobalConst.JSON_MESSAGE_LOCALE_CHANGED_FROM_WEARABLE");
                // Locale change: the lists are rebuilt so app names follow the new locale, with
                // the interface fetched again if needed.
                if (mHostManagerInterface == null)
                    mHostManagerInterface = HostManagerInterface.getInstance();
                // initialize variable
                mMyAppsSetupList = mHostManagerInterface.getMyAppsSetup(mDeviceId);
                if (mMyAppsSetupList == null) {
                    Log.e(TAG, "mMyAppsSetupList is Null");
                } else {
                    Log.d(TAG, "Size of apps list = " + mMyAppsSetupList.size());

                    ArrayList<MyAppsSetup> mMyAppsDisplayList = new ArrayList<MyAppsSetup>();
                    int MyappDisplayCnt = 0;

                    for (int i = 0; i < mMyAppsSetupList.size(); i++) {
                        Log.d(TAG, "mMyAppsSetupList.get(i).getName() :: "+mMyAppsSetupList.get(i).getName() + "   mMyAppsSetupList.get(i).isNotDisplayable() :: "+mMyAppsSetupList.get(i).isNotDisplayable() + "   mMyAppsSetupList.get(i).getPackageName() :: "+mMyAppsSetupList.get(i).getPackageName());
                        if(mMyAppsSetupList.get(i).isNotDisplayable() == false) {
                            mMyAppsDisplayList.add(MyappDisplayCnt,mMyAppsSetupList.get(i));
                            MyappDisplayCnt++;
                        }
                    }
                    mMyAppsDisplayList = getDisplayAppList(mMyAppsDisplayList);
                    sortMyAppsSetupListOnAppsOrderState();

                    // The remove handler starts from an empty list after the rebuild.
                    mMyAppsUninstallList = new ArrayList<MyAppsSetup>();

                    // Listeners are registered again here because the rebuild may run outside the
                    // onResume registration.
                    mHostManagerInterface.setMyAppsSetupListener(mMyAppsChangeHandler);
                    mHostManagerInterface.setLocaleChagnedSetupListener(mMyAppsChangeHandler);

                    // Fonts are refreshed only outside the settings launch and only when the
                    // wearable supports fonts; otherwise the earlier font list stays.
                    if (mIsLaunchFromSettingActivity) {
                        Log.d(TAG, "onStart()  Do not show Font list.  mIsLaunchFromSettingActivity = true");
                    } else {
                        if (Utilities.isSupportFeatureWearable(mDeviceId, "support.font")) {
                            ArrayList<FontsSetup> mFontsSetupList = mHostManagerInterface.getFontsSetup(mDeviceId);
                            mFontsDownloadedSetupList = new ArrayList<FontsSetup>();
                            // Only fonts whose preload state is false count as downloaded; null
                            // entries are skipped.
                            for (FontsSetup font : mFontsSetupList) {
                                if (font != null && font.getPreloadState() == false)
                                {
                                    mFontsDownloadedSetupList.add(font);
                                    Log.d(TAG,"mMyAppsChangeHandler() font name = " + font.getName());
                                }
                            }

                            // The font divider and font list are shown only when at least one
                            // downloaded font remains.
                            if (mFontsDownloadedSetupList != null && mFontsDownloadedSetupList.size() > 0) {
                                getActivity().findViewById(R.id.fontDivider).setVisibility(View.VISIBLE);
                                getActivity().findViewById(R.id.myapps_font_listview).setVisibility(View.VISIBLE);
                            } else {
                                getActivity().findViewById(R.id.fontDivider).setVisibility(View.GONE);
                                getActivity().findViewById(R.id.myapps_font_listview).setVisibility(View.GONE);
                            }

                            if (mFontsDownloadedSetupList != null) {

                                // Sorted by name with the collator comparator before being passed
                                // to the adapter.
                                Collections.sort(mFontsDownloadedSetupList, sortFontsSetupListIntoAlphabetComparator);

                                Log.d(TAG, "mMyAppsChangeHandler() mFontsDownloadedSetupList.size() = "
                                        + mFontsDownloadedSetupList.size());
                            }
                        }
                    }
                    mWatchAppsListView = (NonScrollListView) getActivity().findViewById(R.id.watchapp_listview);
                    // The IME list from the last loadMyAppsList is reused, since this branch does
                    // not fetch IMEs.
                    mWatchAppsListAdapter = new HMWatchAppsListAdapter(getActivity(), R.layout.item_watchapplist,
                            mMyAppsDisplayList, getHiddenMyAppList(mMyAppsSetupList), mFontsDownloadedSetupList,
                          mIMEDownloadedSetupList);

                    HMSmartManagerRAM.setKeyListener(mWatchAppsListView, rootView);

                    if (mWatchAppsListView != null) {
                        mWatchAppsListView.setAdapter(mWatchAppsListAdapter);
                        mWatchAppsListView.setVerticalScrollBarEnabled(false);
                        mWatchAppsListView.setItemsCanFocus(true);
                    }

                    checkUninstallState();
                    // Adds the window flags that onStop later clears.
                    unlockScreen();
                }
            } else if (messageId == PMJSonMsg.JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_APPPAGE) {
                Log.i(TAG, "mMyAppsChangeHandler() GlobalConst.JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_APPPAGE");
                // Install or uninstall responses only redraw the existing adapter; no data is
                // fetched again.
                if (mWatchAppsListAdapter != null) {
                    mWatchAppsListAdapter.notifyDataSetChanged();
                }
            } else if (messageId == GlobalConst.MSG_WAPP_UNINSTALL_SUCCEEDED || messageId == GlobalConst.MSG_FONT_UNINSTALL_SUCCEEDED || messageId == GlobalConst.MSG_IME_UNINSTALL_SUCCEEDED) {
            	// uninstall succeeded
            	Log.d(TAG, "handleWappsUninstallResult() Uninstall success update UI Remove PackageName");
            	
            	// On any successful uninstall of an app, font or IME, a toast is shown and the
            	// whole list is reloaded; exceptions, e.g. from a missing activity, are printed.
            	try {
                	Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.clocks_uninstalled), Toast.LENGTH_LONG).show();
                	loadMyAppsList();
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            	
            } else if (messageId == GlobalConst.MSG_WAPP_UNINSTALL_FAILED || messageId == GlobalConst.MSG_FONT_UNINSTALL_FAILED || messageId == GlobalConst.MSG_IME_UNINSTALL_FAILED) {
            	// uninstall failed
            	Log.d(TAG, "handleWappsUninstallResult() Unistall failed");
            	
            	try {
                	// On failure only a toast is shown; the list is left as it was.
                	Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.clocks_uninstallation_failed), Toast.LENGTH_LONG).show();
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            	
            }
        }
    }
}
