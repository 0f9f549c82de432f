/*
 * Runs the main screen of the companion app for one wearable. onCreate first resolves a device id
 * from launch extras or from HostManagerUtils' DB lookups. It then binds a ConnectionPresenter to
 * the connection status fragment, builds a three-page ViewPager tied to a TabLayout and a
 * navigation drawer, and passes the launch extras to parseIntent. parseIntent opens second-level
 * screens through Navigator. Each page keeps a fixed holder id (1 info, 2 watch faces, 3
 * discover), and that id is what HMTabsSubscriber receives on connect, select and unselect, while
 * tab positions are mirrored for right-to-left layouts. onNewIntent re-runs parseIntent, and an
 * auto-switch broadcast swaps the device id and makes the next onResume connect to it.
 */
package com.samsung.android.gearoplugin.activity;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ScrollView;
import android.widget.TextView;

import com.samsung.android.app.watchmanager.plugin.libfactory.settings.SystemSettingsFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager.WindowManagerFactory;
import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.ICHostManager;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.backuprestore.HMBackupRestoreCloudFragment;
import com.samsung.android.gearoplugin.activity.clocks.ClockFragment;
import com.samsung.android.gearoplugin.activity.clocks.ClockListFragment;
import com.samsung.android.gearoplugin.activity.clocks.ClockUtils;
import com.samsung.android.gearoplugin.activity.findwearable.HMFindMyWearableActivity;
import com.samsung.android.gearoplugin.activity.notification.NotificationListActivity;
import com.samsung.android.gearoplugin.activity.setting.ApplicationUpdateSubscriber;
import com.samsung.android.gearoplugin.activity.setting.HMAboutDeviceActivity;
import com.samsung.android.gearoplugin.activity.setting.HMAboutSamsungGear;
import com.samsung.android.gearoplugin.activity.setting.HMCallforwardingActivity;
import com.samsung.android.gearoplugin.activity.setting.HMSettingSendHelpMessage_Solis;
import com.samsung.android.gearoplugin.activity.setting.SOSUtil;
import com.samsung.android.gearoplugin.activity.setting.textinput.SAQuickMessageListActivity;
import com.samsung.android.gearoplugin.activity.watchapps.HMWatchApps;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.esim.android.eSIMUtil;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.PermissionHelper;
import com.samsung.android.gearoplugin.util.PermissionInterface;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.gearoplugin.util.TabRepository;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.hostmanager.constant.eSIMConstant;
import com.samsung.android.hostmanager.notification.util.Utils;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * onConnected is this activity's OnConnectedCb callback. permissionGranted and permissionDenied
 * are the PermissionInterface callbacks that the PermissionHelper made in onResume reports to.
 */
public class HMRootActivity extends HMKillableActivity implements BaseHostManagerInterface.OnConnectedCb, PermissionInterface {
    private static final String TAG = "GearOPlugin::" + HMRootActivity.class.getSimpleName();
    /**
     * isServiceEnabled looks for this component string as a plain substring of the
     * enabled-listeners setting, so any longer entry that contains it also counts as a match.
     */
    private static final String NOTIFICATION_LISTENER_NAME = "com.samsung.android.gearpplugin/com.samsung.accessory.goproviders.sanotificationservice.eventhandler.NotificationListener";
    /**
     * Posts the delayed notifySelected call from onTabSelected. Each selection first clears every
     * pending callback, so of several selections within 350 ms only the last one is reported.
     */
    private final Handler handler = new Handler();
    /**
     * Stays false while init adds the tabs, so any selection TabLayout makes during addTab skips
     * the logging branch of onTabSelected. init sets it true just before it selects the stored
     * tab.
     */
    private boolean flag = false;
    /**
     * Runs the legal-dialog runnable built in openFMDFMGScreen, either at once or after 250 ms.
     */
    private Handler fmgHandler = new Handler();
    /**
     * Set once in onCreate from isAppUpdated. When true, onCreate may show the notification access
     * dialog and every onConnected call runs SOSUtil.migrationData.
     */
    private boolean mIsUpdated = false;
    /**
     * Set by mAutoSwitchReceiver and consumed by onResume, which then asks the presenter to
     * connect the switched device. A timer clears it two minutes after the broadcast, so a later
     * resume does not connect.
     */
    private boolean mIsAutoSwitchTrigger = false;
    private static final String ACTION_NOTIFY_AUTO_SWITCH = "com.samsung.android.gearoplugin.NOTIFY_AUTO_SWITCH";
    /**
     * SharedPreferences key under which isAppUpdated stores the last version string it saw;
     * SHARED_PREF_NAME names that preferences file.
     */
    private static String SHARED_PREF_VERSION_KEY = "appversion";
    private static String SHARED_PREF_NAME = "HMRootActivity_appversion";
    /**
     * Always carries the ViewPagerAdapter from setupViewPager. onConnected and the tab listeners
     * cast the adapter back to map a page position to its holder id.
     */
    private NonSwipeableViewPager mViewPager;
    private BroadcastReceiver mReceiver;
    /**
     * Holds the last intent that carried isBackupOrRestore, so the anonymous IntentHandler in
     * parseIntent can copy its extras into the backup/restore screen intent.
     */
    private Intent BNRNotiIntent;
    /**
     * Watch-face page. The tab listeners call into it on select and unselect, and onBackPressed
     * uses it while delete mode is on.
     */
    private ClockFragment mWatchFaceFragment;
    /**
     * Info page. openFMDFMGScreen shows the legal dialog through it and reads it only when the
     * posted runnable runs.
     */
    private HMInfoTab mInfoTab;
    private HMDiscoverTab mDiscoverTab;
    /**
     * init reads the stored position from it before it rebuilds the tabs; onTabSelected writes
     * back every selected position.
     */
    private TabRepository mTabRepository;

    private PermissionHelper permissionHelper;
    /**
     * True from onCreate until the first logged left or right tab selection or reselection. That
     * first event logs M011, and later ones log M012.
     */
    private boolean homeLaunch = false;
    /**
     * This flag and fromTabSelection tell swipes from tab taps when logging. On a tap to the left
     * or right tab, onTabSelected sets fromTabSelection, and the page change it causes clears it
     * again. On a swipe, onPageSelected sets fromViewPager, and the tab selection that follows
     * logs "swipe" and clears it.
     */
    private boolean fromViewPager = false;
    private boolean fromTabSelection = false;
    /**
     * Becomes true once a targetPage or target_page extra is seen, or when saved state holds
     * targetPage_used. It is never reset, and onSaveInstanceState keeps it across recreation.
     */
    private boolean mTargetLaunched;
    /**
     * Fetched lazily from HostManagerInterface.getInstance() by parseIntent and
     * checkESIMSubscriptionEligibility; openFMDFMGScreen expects it to be set already.
     */
    private HostManagerInterface mHostManagerInterface = null;
    private MainMenuDrawer mMainMenuDrawer;
    private ConnectionPresenter mConnectionPresenter;
    private Runnable dialogRunnable;
    /**
     * Set by onNewIntent and never cleared. The legal-dialog runnable passes its negation as the
     * first argument of showFMGLegalDialog.
     */
    private boolean mIsOnNewIntentCalled = false;
    /**
     * init reassigns all three position fields. LTR keeps 0, 1, 2, while RTL uses left 2, mid 1
     * and right 0, so each field always points at the same content tab.
     */
    private int leftTabPosition = 0; // Default is INFO tab
    private int midTabPosition = 1;
    private int rightTabPosition = 2; // Default is SETTINGS tab
    private ICHostManager mICHostManagerInterface = ICHostManager.getInstance();
    /**
     * The activity itself, used as the Context for the dialog and for the dp-to-px conversion of
     * tab margins.
     */
    private Context mContext = this;
    /**
     * Built lazily by createEnableMoreNotiDialog. Cancel resets it to null so the next call builds
     * a new dialog, while OK only dismisses it and keeps the instance.
     */
    private CommonDialog enableMoreNotiDialog = null;
    /**
     * Registered with the host manager interface only when the eSIM manager is not yet connected;
     * see checkESIMSubscriptionEligibility.
     */
    private final EsimMangerServiceListenerHandler mEsimMangerServiceListenerHandler = new EsimMangerServiceListenerHandler();
    /**
     * wakeUpScreen registers this receiver while the screen is off. On the first ACTION_SCREEN_ON
     * it dismisses the keyguard and unregisters itself, so every wake-up needs a new registration.
     * Because it is static, it refers to no activity instance.
     */
    private static final BroadcastReceiver mScreenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                dismissKeyguard(context);
                try {
                    // The receiver removes itself through the context it receives. Any exception
                    // from that call is logged rather than thrown out of onReceive.
                    context.unregisterReceiver(this);
                    Log.e(TAG, "screenon receiver Unreg");
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    };

    /**
     * Looks up the system KeyguardManager and hands it to the WindowManagerFactory implementation,
     * which performs the dismissal.
     */
    private static void dismissKeyguard(Context context) {
      Log.d(TAG, "dismissKeyguard Called");
      KeyguardManager keyguardManager =
          (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
      WindowManagerFactory.get().dismissKeyguard(keyguardManager);
    }

    /**
     * Below Android O the two window flags let the activity turn the screen on and show over the
     * lock screen. On O and above, wakeUpScreen is used with the application context. clearScreen
     * removes the flags again when the screen goes off.
     */
    private void unlockScreen() {
        Log.i(TAG, "unlockScreen()");
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            Log.d("", "dismissKeyguard under oreo");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else
            wakeUpScreen(getApplicationContext());
    }

    /**
     * API 21 and above use isInteractive, and older releases use isScreenOn. It is static, so
     * callers need only a PowerManager.
     */
    public static boolean isScreenOn(PowerManager powerManager) {
        if (android.os.Build.VERSION.SDK_INT < 21/*android.os.Build.VERSION_CODES.LOLLIPOP*/) {
            return powerManager.isScreenOn();
        } else {
            return powerManager.isInteractive();
        }
    }

    /**
     * With the screen on, the keyguard is dismissed at once. Otherwise the screen-on receiver is
     * registered first, and only then does a full wake lock with ACQUIRE_CAUSES_WAKEUP wake the
     * screen. Registering first means the ACTION_SCREEN_ON broadcast arrives while the receiver is
     * already listening. A null PowerManager only logs.
     */
    private void wakeUpScreen(Context context) {
        Log.d(TAG, "wakeUpScreen!!");
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (pm != null) {
            boolean screen_on = isScreenOn(pm);
            if (screen_on) {
                dismissKeyguard(context);
            } else {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_ON);
                context.registerReceiver(mScreenOnReceiver, filter);
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
                // Released automatically after the timeout.
              wl.acquire(5000);
              Log.d(TAG, "wakelocked. Now calling dismiss()");
            }
        }
        else {
          Log.d(TAG, "PowerManager instance is null");
        }
    }

    /**
     * Undoes the window flags that unlockScreen adds below Android O; on O and above they were
     * never added, so clearing them has no effect.
     */
    private void clearScreen() {
        Log.i(TAG, "clearScreen");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * The order of steps matters. The device id is resolved and set before super.onCreate. The
     * presenter, tab repository, view pager, tabs and drawer are set up after it, and only then
     * are the update check and capability preferences handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate() starts, bundle [" + savedInstanceState + "]");
        homeLaunch = true;
        HostManagerUtils.setHomeLaunch();
        Intent intent = getIntent();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NOTIFY_AUTO_SWITCH);
        // Only senders holding the named permission can deliver the auto-switch broadcast.
        // onDestroy unregisters this receiver.
        registerReceiver(mAutoSwitchReceiver, filter, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);

        String deviceIdFromDB = HostManagerUtils.getLastDisconnectedDeviceIDFromDB(this, getPackageName());

        // When launch_mode is 1006, device_address, or failing that deviceid, replaces the id read
        // from the DB. For example, launch_mode 1006 with deviceid "X" gives "X" even when the DB
        // has an id.
        if (intent.hasExtra("launch_mode") && intent.getIntExtra("launch_mode", 0) == 1006) {
            if (intent.hasExtra("device_address")) {
                deviceIdFromDB = intent.getStringExtra("device_address");
                Log.d(TAG, "LAUNCH_MODE_DRAWER::setDeviceID from Intent extra 'device_address' : " + deviceIdFromDB);
            }
            else if (intent.hasExtra("deviceid")) {
                deviceIdFromDB = intent.getStringExtra("deviceid");
                Log.d(TAG, "LAUNCH_MODE_DRAWER::setDeviceID from Intent extra 'deviceid' : " + deviceIdFromDB);
            }
        }

        Log.d(TAG, "AutoSwitch::setDeviceID(deviceIdFromDB) = " + deviceIdFromDB);

        // Without an id so far, the same two extras are tried, and then the single-argument DB
        // lookup. The result may still be null and reaches setDeviceId unchanged.
        if (deviceIdFromDB == null) {
            if (intent.hasExtra("device_address")) {
                deviceIdFromDB = intent.getStringExtra("device_address");
                Log.d(TAG, "AutoSwitch::setDeviceID from Intent extra 'device_address' : " + deviceIdFromDB);
            }
            else if (intent.hasExtra("deviceid")) {
                deviceIdFromDB = intent.getStringExtra("deviceid");
                Log.d(TAG, "AutoSwitch::setDeviceID from Intent extra 'deviceid' : " + deviceIdFromDB);
            }
            else {
                deviceIdFromDB = HostManagerUtils.getLastDisconnectedDeviceIDFromDB(this);
                Log.e(TAG, "Plugin was launch without deviceId, could not go ahead...deviceid from DB = " + deviceIdFromDB);
            }
        }

        setDeviceId(deviceIdFromDB);

        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because it uses getWindow; onNewIntent calls it again for each
        // new launch.
        unlockScreen();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Reacts only to ACTION_SCREEN_OFF by clearing the window flags, so the next screen-on
        // does not bring this activity over the lock screen again. onDestroy unregisters it.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    Log.d(TAG, "Intent.ACTION_SCREEN_OFF");
                    clearScreen();
                    Log.d(TAG, "Intent.ACTION_SCREEN_OFF ends");
                }
            }
        };
        registerReceiver(mReceiver, intentFilter);

        mViewPager = findViewById(R.id.pager);

        // The presenter already attached to the connection status fragment is reused. If there is
        // none, a new one is made for mDeviceId, and either way init binds it to that fragment.
        HMConnectionStatusTab connectionView = (HMConnectionStatusTab)getFM().findFragmentById(R.id.connection_status);
        mConnectionPresenter = (ConnectionPresenter) connectionView.getPresenter();
        Log.d(TAG, "mConnectionPresenter [" + mConnectionPresenter + "]");
        mConnectionPresenter = mConnectionPresenter == null ? new ConnectionPresenter(mDeviceId) : mConnectionPresenter;
        mConnectionPresenter.init(connectionView);
        // Paired with ApplicationUpdateSubscriber.destroy in onDestroy.
        ApplicationUpdateSubscriber.getInstance().init(this, intent);

        // Runs before the tabs exist. If it reaches openFMDFMGScreen here, mInfoTab is still null,
        // so the dialog runnable is posted with a 250 ms delay and reads mInfoTab after onCreate
        // has assigned it.
        parseIntent(intent, savedInstanceState, true);
        // Must exist before init, which reads the stored tab position from it.
        mTabRepository = new TabRepository(this);
        init();
        updateDeviceDB();

        // Gets the same id that setDeviceId received, so the drawer and the activity start on the
        // same device.
        initDrawer(deviceIdFromDB);

        // isAppUpdated saves the new version at once, so this is true only on the first creation
        // after the stored value changes.
        mIsUpdated = isAppUpdated();
        Log.d(TAG, "isUpdated : " + mIsUpdated);

        if (mIsUpdated) {
            Log.d(TAG, "isSamsungDevice " + Utils.isSamsungDevice() + " getNotificationSettings: " + getNotificationSettings().isOn());
            // The dialog appears only after an update, when Utils.isSamsungDevice() is false and
            // the device's notification settings report on. getNotificationSettings never returns
            // null.
            if (!Utils.isSamsungDevice() && getNotificationSettings().isOn()) {
                showEnableMoreNotiDialog();
            }
        }

        // The capability preferences are written only while the host manager interface is
        // available; otherwise the stored values stay as they are.
        if (HostManagerInterface.getInstance().IsAvailable()) {
            Boolean showWidgetsLayout = Utilities.isSupportFeatureWearable(mDeviceId, "support.widgets");
            Log.d(TAG, "After fetching the value of widgets re-order showWidgetsLayout: " + showWidgetsLayout);
            HostManagerUtils.updateCapabilityPreference(this, "widgets_reorder", showWidgetsLayout);
        }

        if (HostManagerInterface.getInstance().IsAvailable()) {
            Boolean pmsOffCapability = Utilities.isSupportFeatureWearable(mDeviceId, "support.psm");
            Log.d(TAG, "After fetching the value of PSM off capability: " + pmsOffCapability);
            HostManagerUtils.updateCapabilityPreference(this, "pms_off_capability", pmsOffCapability);
        }

        Log.d(TAG, "onCreate() ends");
    }

    /**
     * True only with two or more registered devices, so 2 gives true and 1 or 0 gives false.
     */
    private boolean shouldShowDrawer() {
        return getNumOfRegisteredDevices() > 1;
    }

    /**
     * The stored version string is compared, ignoring case, with the one hard-coded here. An empty
     * or different stored value counts as an update and is replaced through apply, so a second
     * call returns false. A fresh install, which has no stored value, also reports true.
     */
    private boolean isAppUpdated() {
        boolean isUpdated = false;
        SharedPreferences sp = getApplicationContext().getSharedPreferences(SHARED_PREF_NAME, 0);
        String verionFromPref = sp.getString(SHARED_PREF_VERSION_KEY, "");
        Log.d(TAG, "versionFromPref : " + verionFromPref + "   Current App Version Name: " + "2.2.03.18032661");
        if (!verionFromPref.equalsIgnoreCase("2.2.03.18032661")) {
            isUpdated = true;
        }
        if (isUpdated) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putString(SHARED_PREF_VERSION_KEY, "2.2.03.18032661");
            edit.apply();
        }
        return isUpdated;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Next it leaves watch-face delete mode through the
        // fragment. Only when neither applies does the default back behaviour run.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (HMConnectionStatusTab.getIsWatchfaceTabSelected() && ClockUtils.isWatchfaceDeleteMode()) {
            mWatchFaceFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only the four listed request codes are forwarded to the connection status fragment; this
     * override ignores results for any other code.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d(TAG, "onActivityResult() requestCode : " + requestCode + " resultCode : " + resultCode);
        switch (requestCode) {
            case 111:
            case 113:
            case 1998:
            case 1999:
                HMConnectionStatusTab connectionView = (HMConnectionStatusTab)getFM().findFragmentById(R.id.connection_status);
                connectionView.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "onResume()::mIsAutoSwitchTrigger = " + mIsAutoSwitchTrigger);

        // A new helper is made on every resume. Its permission results come back through
        // onRequestPermissionsResult, and a denial finishes the activity.
        permissionHelper = new PermissionHelper(this, this);
        permissionHelper.checkForPermission();

        // A pending auto switch is consumed once and cleared here, so only the first resume after
        // the broadcast connects.
        if (mIsAutoSwitchTrigger) {
            mConnectionPresenter.connectAutoSwitchDevice();
            mIsAutoSwitchTrigger = false;
        }
        // The inherited afterDBUpdate flag makes the toolbar handler refresh the drawer menus and
        // the action bar title on each resume while it is set.
        if (afterDBUpdate) {
            mToolbarUpdateHandler.sendEmptyMessage(0);
        }
    }

    /**
     * The first call only builds and configures the dialog without showing it. A later call shows
     * an existing hidden dialog. showEnableMoreNotiDialog calls show itself right after, so both
     * paths end with the dialog visible.
     */
    void createEnableMoreNotiDialog() {
        if (enableMoreNotiDialog == null) {
            enableMoreNotiDialog = new CommonDialog(mContext, 1, 0, 3);
            enableMoreNotiDialog.createDialog();
            enableMoreNotiDialog.setTitle(mContext.getString(R.string.enable_notification_access, mContext.getString(R.string.samsung_gear)));
            enableMoreNotiDialog.setMessage(mContext.getString(R.string.enable_notification_access_desc, mContext.getString(R.string.samsung_gear)));
            enableMoreNotiDialog.setTextToOkBtn(mContext.getString(R.string.enable_notification_access_ok).toUpperCase());
            enableMoreNotiDialog.setCanceledOnTouchOutside(false);
            enableMoreNotiDialog.setOkBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "Enable More Notification Dialog is chosen ENABLE, so close Popup and show List");
                    enableMoreNotiDialog.dismiss();
                    // Opens the system notification-listener settings in a new task. If no
                    // activity handles that action, the stack trace is printed and nothing opens.
                    try {
                        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                }
            });
            enableMoreNotiDialog.setCancelBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "Enable More Notification Dialog is chosen CANCEL, so close it");
                    enableMoreNotiDialog.dismiss();
                    enableMoreNotiDialog = null;
                }
            });
            enableMoreNotiDialog.setCancelable(false);
        } else if (!enableMoreNotiDialog.isShowing()){
            enableMoreNotiDialog.show();
        }
    }

    /**
     * A NullPointerException while reading the setting leaves flat empty, and a null or empty
     * value counts as not enabled. For example, a value of two colon-separated components, one
     * equal to NOTIFICATION_LISTENER_NAME, returns true.
     */
    boolean isServiceEnabled() {
        String flat = "";
        try {
            flat = Settings.Secure.getString(getContentResolver(), SystemSettingsFactory.get().ENABLED_NOTIFICATION_LISTENERS());
        } catch (NullPointerException ne) {
            Log.d(TAG, "isServiceEnabled() - A NullPointerException occurred, message : " + ne);
        }
        boolean isEnabled = false;
        if (flat != null && flat.contains(NOTIFICATION_LISTENER_NAME)) {
            Log.d(TAG, NOTIFICATION_LISTENER_NAME + " is enabled for Notification Listening");
            isEnabled = true;
        } else {
            Log.d(TAG, NOTIFICATION_LISTENER_NAME + " is NOT enabled for Notification Listening");
        }
        return isEnabled;
    }

    /**
     * When access is already enabled, this also dismisses a dialog that is still showing.
     */
    void showEnableMoreNotiDialog() {
        if (!isServiceEnabled()) {
            createEnableMoreNotiDialog();
            enableMoreNotiDialog.show();
        } else if (enableMoreNotiDialog != null && enableMoreNotiDialog.isShowing()) {
            enableMoreNotiDialog.dismiss();
        }
    }

    /**
     * Falls back to a default NotificationSettings when the interface or its result is null, so
     * callers can call isOn() without a null check.
     */
    private NotificationSettings getNotificationSettings() {
        NotificationSettings notificationSettings = null;
        if (mICHostManagerInterface != null) {
            notificationSettings = mICHostManagerInterface.getNotificationSettings(mDeviceId);
        }
        if (notificationSettings == null) {
            notificationSettings = new NotificationSettings();
        }
        return notificationSettings;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult requestCode: " + requestCode);
        for (String info : permissions) {
            Log.i(TAG, "onRequestPermissionsResult info: " + info);
        }
        for (int res : grantResults) {
            Log.i(TAG, "onRequestPermissionsResult res: " + res);
        }

        // Forwards to the helper made in the latest onResume, which then calls permissionGranted
        // or permissionDenied.
        permissionHelper.onPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent [" + intent + "]");
        // setIntent must come before parseIntent, which reads several extras through getIntent().
        // The flag is set first so a legal-dialog runnable built here sees the new-intent case.
        super.onNewIntent(intent);
        unlockScreen();
        setIntent(intent);
        mIsOnNewIntentCalled = true;
        parseIntent(intent, null, false);
    }

    /**
     * Pairs a page fragment with a fixed holder id that does not change with page position or
     * layout direction.
     */
    private static class FragmentHolder {
        Fragment mFragment;
        int mId;
        FragmentHolder(Fragment fragment, int id) {
            mFragment = fragment;
            mId = id;
        }
    }

    private FragmentManager getFM() {
        return getSupportFragmentManager();
    }

    /**
     * Serves pages in insertion order. FragmentPagerAdapter tags the fragments it creates by
     * position, so the list order decides which fragment each position shows.
     */
    public static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<FragmentHolder> mFragmentList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position).mFragment;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(FragmentHolder holder) {
            mFragmentList.add(holder);
        }

        /**
         * Backed by ArrayList.get, so a position outside 0..2 throws IndexOutOfBoundsException.
         */
        public FragmentHolder getHolder(int position) {
            return mFragmentList.get(position);
        }

    }

    private void setupViewPager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getFM());

        // The InfoPresenter and DiscoverPresenter objects are not stored here. Each receives the
        // shared connection presenter, its tab and the device id.
        mInfoTab = HMInfoTab.newInstance();
        new InfoPresenter(mConnectionPresenter, mInfoTab, mDeviceId);

        mWatchFaceFragment = new ClockFragment();

        mDiscoverTab = HMDiscoverTab.newInstance();
        new DiscoverPresenter(mConnectionPresenter, mDiscoverTab, mDeviceId);

        // Holder ids: 1 = info, 2 = watch faces, 3 = discover
        Configuration config = getResources().getConfiguration();
        // RTL reverses the page order but not the ids. For example, in RTL position 0 holds
        // discover (id 3) and position 2 holds info (id 1).
        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            adapter.addFragment(new FragmentHolder(mDiscoverTab, 3));
            adapter.addFragment(new FragmentHolder(mWatchFaceFragment, 2));
            adapter.addFragment(new FragmentHolder(mInfoTab, 1));
        } else {
            adapter.addFragment(new FragmentHolder(mInfoTab, 1));
            adapter.addFragment(new FragmentHolder(mWatchFaceFragment, 2));
            adapter.addFragment(new FragmentHolder(mDiscoverTab, 3));
        }

        // With three pages, a limit of 2 keeps every page within reach of the current one, so all
        // three fragments stay alive.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, " onPageSelected position: " + position);
                // A tap has already set fromTabSelection in onTabSelected, so this page change
                // only clears it. Without a tap, the change came from a swipe and fromViewPager is
                // set for the tab listener to log.
                if (!fromTabSelection) {
                    fromViewPager = true;
                }
                if (fromTabSelection) {
                    fromTabSelection = false;
                }
            }
        });
    }

    @Override
    public void setDeviceId(String deviceID) {

        // Stores the id through HostManagerUtils before the superclass takes it, so
        // getCurrentDeviceID in parseIntent returns the same id. Called from onCreate and from the
        // auto-switch receiver.
        HostManagerUtils.setCurrentDeviceID(deviceID);

        super.setDeviceId(deviceID);

    }

    @Override
    public void onConnected() {
        Log.d(TAG, "onConnected");

        Log.d(TAG, "mViewPager: " + mViewPager + " mViewPager.getCurrentItem(): " + mViewPager.getCurrentItem());

        if (mViewPager != null) {
            // Reports the holder id of the visible page, not its position. For example, LTR
            // position 1 reports id 2, and RTL position 0 reports id 3.
            HMTabsSubscriber.getInstance().notifyConnected(((ViewPagerAdapter) mViewPager.getAdapter())
                    .getHolder(mViewPager.getCurrentItem()).mId);
        } else {
            Log.d(TAG, "mViewPager is NULL !!!");
        }

        // Runs on every onConnected call while mIsUpdated is true, not only the first.
        if (mIsUpdated) {
            Log.d(TAG, "get HMInterface's object & update case. try migrationData");
            SOSUtil.migrationData(getApplicationContext(), "bnr_EMERGENCY_CONTACT_ID");
        }

        try {
            ((ViewGroup) mTabLayout.getChildAt(0)).getChildAt(mViewPager.getCurrentItem()).requestFocus();
            mTabLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        } catch (Exception e) {
            Log.e(TAG, "onConnected: error while requesting foucs. Error: " + e);
        }

        // For devices supporting eSIM activation, the China-operator case writes package info to a
        // file. Otherwise eligibility is checked only with at least one profile and ES support.
        if (eSIMUtil.isSupportESIM2Activation(mDeviceId)) {
            if (eSIMUtil.isChinaOperatorCarrier(mContext, mDeviceId)) {
                eSIMUtil.writeEMPackageInfoToFile(mContext);
            } else if (eSIMUtil.getESIMProfileCount(mDeviceId) > 0 && eSIMUtil.isSupportedES(mDeviceId)) {

                checkESIMSubscriptionEligibility();
            }
        }
    }

    private void init() {
        Log.d(TAG, " inside init going to make view pager !!!! ");
        // The pager and adapter must exist before tabs are added, because onTabSelected calls
        // setCurrentItem and getHolder on that adapter. The TabLayoutOnPageChangeListener keeps
        // the selected tab in step with swipes.
        setupViewPager();
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.setTabTextColors(getResources().getColor(R.color.tab_unselected_text_color), getResources().getColor(R.color.gm_color_primary));
        mTabLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d(TAG, "onTabSelected [" + tab.getPosition() + "]");
                // Logging runs only after init has set flag. The left and right branches share one
                // pattern, in which the first event after launch logs M011 and later ones log M012
                // plus swipe or tab. Selecting the middle tab also marks the watch-face tab
                // selected and refreshes its contents.
                if (flag) {
                    if (tab.getPosition() == leftTabPosition) {
                        Log.d(TAG, "tab.getPosition() == 0");
                        SALogUtil.insertSALog("100", 1001L, "Info tab");
                        if (homeLaunch) {
                            homeLaunch = false;
                            new LoggerUtil.Builder(getApplicationContext(), "M011").setExtra("INFO").buildAndSend();
                        } else {
                            new LoggerUtil.Builder(getApplicationContext(), "M012").setExtra("INFO").buildAndSend();
                            if (fromViewPager) {
                                fromViewPager = false;
                                new LoggerUtil.Builder(getApplicationContext(), "M010").setExtra("swipe").buildAndSend();
                                SALogUtil.insertSALog("101", 1024L, "Move to next tab");
                            } else {
                                fromTabSelection = true;
                                new LoggerUtil.Builder(getApplicationContext(), "M010").setExtra("tab").buildAndSend();
                            }
                        }
                    } else if (tab.getPosition() == midTabPosition) {
                        Log.d(TAG, "tab.getPosition() == 1");
                        SALogUtil.insertSALog("100", 1064L, "Watch faces tab");
                        HMConnectionStatusTab.setWatchfaceTabSelected(true);
                        mWatchFaceFragment.updateContents();
                        mWatchFaceFragment.updateUIonWatchTab(true);
                    } else if (tab.getPosition() == rightTabPosition) {
                        Log.d(TAG, "tab.getPosition() == 2");
                        SALogUtil.insertSALog("100", 1002L, "Settings tab");
                        if (homeLaunch) {
                            homeLaunch = false;
                            new LoggerUtil.Builder(getApplicationContext(), "M011").setExtra("SETTINGS").buildAndSend();
                        } else {
                            new LoggerUtil.Builder(getApplicationContext(), "M012").setExtra("SETTINGS").buildAndSend();
                            if (fromViewPager) {
                                fromViewPager = false;
                                new LoggerUtil.Builder(getApplicationContext(), "M010").setExtra("swipe").buildAndSend();
                                SALogUtil.insertSALog("101", 1023L, "Move to previous tab");
                            } else {
                                fromTabSelection = true;
                                new LoggerUtil.Builder(getApplicationContext(), "M010").setExtra("tab").buildAndSend();
                            }
                        }
                    }
                }
                // Switches the page without a smooth scroll. notifySelected then goes out 350 ms
                // later with the position and adapter captured now, and any earlier pending notify
                // is dropped.
                mViewPager.setCurrentItem(tab.getPosition(), false);
                mTabLayout.invalidate();
                final int tabPosition = tab.getPosition();
                final ViewPagerAdapter adapter = (ViewPagerAdapter) mViewPager.getAdapter();
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HMTabsSubscriber.getInstance().notifySelected(adapter.getHolder(tabPosition).mId);
                    }
                }, 350);
                // Stores the raw position rather than the holder id. invalidateOptionsMenu then
                // makes onCreateOptionsMenu decide again whether the watch-face menu is shown.
                mTabRepository.setTab(tab.getPosition());
                invalidateOptionsMenu();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.d(TAG, "onTabUnselected");
                // Leaving the middle tab clears the watch-face flag and lets the fragment settle
                // its delete state. Leaving the right tab calls HostManagerUtils.setHomeLaunch.
                // The unselected holder id is always reported at once, without the select delay.
                if (tab.getPosition() == leftTabPosition) {
                    Log.d(TAG, "tab.getPosition() == 0");
                } else if (tab.getPosition() == midTabPosition) {
                    Log.d(TAG, "tab.getPosition() == 1");
                    HMConnectionStatusTab.setWatchfaceTabSelected(false);
                    mWatchFaceFragment.checkDeleteState();
                    mWatchFaceFragment.updateUIonWatchTab(false);
                } else if (tab.getPosition() == rightTabPosition) {
                    Log.d(TAG, "tab.getPosition() == 2");
                    HostManagerUtils.setHomeLaunch();
                }
                ViewPagerAdapter adapter = (ViewPagerAdapter) mViewPager.getAdapter();
                HMTabsSubscriber.getInstance().notifyUnSelected(adapter.getHolder(tab.getPosition()).mId);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.d(TAG, "onTabReselected");
                // Reselection only logs M011, once, while homeLaunch is still set; reselecting the
                // middle tab logs nothing.
                if (homeLaunch) {
                    homeLaunch = false;
                    if (tab.getPosition() == leftTabPosition) {
                        new LoggerUtil.Builder(getApplicationContext(), "M011").setExtra("INFO").buildAndSend();
                    } else if (tab.getPosition() == rightTabPosition) {
                        new LoggerUtil.Builder(getApplicationContext(), "M011").setExtra("SETTINGS").buildAndSend();
                    }
                }
            }
        });
        int intSelecteddTab;
        String show_sos_tips;
        // On M and above, the host manager provider is read with "off" as the default. Below M,
        // the system setting is read, which is null when absent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            show_sos_tips = com.samsung.android.hostmanager.provider.Settings.System.getString(getApplicationContext(), "show_sos_solution_tips_pref", "off");
        } else
            show_sos_tips = Settings.System.getString(getApplicationContext().getContentResolver(), "show_sos_solution_tips_pref");

        Log.d(TAG, "show_sos_tips : " + show_sos_tips);
        boolean selectedTab = mTabRepository.getTabPosition() == 0;
        // The stored position is read before removeAllTabs and addTab run. Adding the first tab
        // makes TabLayout select it, and onTabSelected then stores that position in the
        // repository.
        intSelecteddTab = mTabRepository.getTabPosition();
        if (show_sos_tips != null && !show_sos_tips.equalsIgnoreCase("off")) {
            selectedTab = true;
        }
        Log.d(TAG, "selectedTab [" + selectedTab + "]");
        // Clearing the tabs first lets init rebuild them; on the first call the layout is already
        // empty.
        mTabLayout.removeAllTabs();
        Configuration config = getResources().getConfiguration();

        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {

            // The second createTab argument is the holder id and becomes the accessibility
            // ordinal. Each tab therefore announces the same "n of 3" in both directions, and the
            // position fields are then set to match the new order.
            mTabLayout.addTab(createTab(R.string.main_tab_discover, 3));
            mTabLayout.addTab(createTab(R.string.header_watchfaces, 2));
            mTabLayout.addTab(createTab(R.string.main_tab_home, 1));
            leftTabPosition = 2;
            midTabPosition = 1;
            rightTabPosition = 0;
        } else {
            mTabLayout.addTab(createTab(R.string.main_tab_home, 1));
            mTabLayout.addTab(createTab(R.string.header_watchfaces, 2));
            mTabLayout.addTab(createTab(R.string.main_tab_discover, 3));
            leftTabPosition = 0;
            midTabPosition = 1;
            rightTabPosition = 2;
        }
        // Gives each tab view in the strip an 8 dp margin on the left and right, converted to
        // pixels.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            ViewGroup vg = (ViewGroup) mTabLayout.getChildAt(0);
            View tab = vg.getChildAt(i);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
            p.setMargins(HostManagerUtils.convertDpToPx(mContext,8), 0, HostManagerUtils.convertDpToPx(mContext,8), 0);
            tab.requestLayout();
        }

        flag = true;

        // The stored raw position selects left or mid when it matches, and any other value, even
        // one outside 0..2, selects the right tab. For example, a stored 0 from LTR under RTL
        // fails both checks and selects position 0, the discover tab. If the chosen tab is already
        // selected, TabLayout calls onTabReselected instead.
        if (intSelecteddTab == leftTabPosition) {
            mTabLayout.getTabAt(leftTabPosition).select();
        } else if (intSelecteddTab == midTabPosition)  {
            mTabLayout.getTabAt(midTabPosition).select();
        } else {
            mTabLayout.getTabAt(rightTabPosition).select();
        }
    }


    /**
     * The tab argument is a string resource id and pos is the holder id. The content description
     * is the label followed by the formatted "pos of 3" text. A marquee repeat limit of -1 makes a
     * long label scroll without end.
     */
    @NonNull
    private TabLayout.Tab createTab(int tab, int pos) {
        final TabLayout.Tab rightTabLayout = mTabLayout.newTab();
        rightTabLayout.setText(tab);

        String tabAccessibiltyString = String.format(getResources().getString(R.string.tab_n_of_n), pos, 3);
        rightTabLayout.setContentDescription(getResources().getString(tab) + tabAccessibiltyString);
        // The tab's own text view is not reachable through the support library's Tab, so the tab
        // gets a text view of its own (android.R.id.text1, which TabLayout treats as the tab text).
        TextView tabTextView = new TextView(this);
        tabTextView.setId(android.R.id.text1);
        rightTabLayout.setCustomView(tabTextView);
        tabTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tabTextView.setMarqueeRepeatLimit(-1);
        tabTextView.setHorizontallyScrolling(true);
        return rightTabLayout;
    }

    /**
     * The drawer is unlocked, and the nav icon opens it from the START edge. MainMenuDrawer
     * receives the device id and the shared connection presenter, and builds its option and device
     * menus before the listener is added.
     */
    private void initDrawer(String deviceID) {
        mDrawerLayout.setContentView(mContent);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        mDrawerNavIcon.setVisibility(View.VISIBLE);
        mDrawerNavIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }
                });

        mMainMenuDrawer = new MainMenuDrawer(this, deviceID, mConnectionPresenter, mDrawerLayout, mDeviceListView, mOptionListView);
        mMainMenuDrawer.initOptionDrawerMenu();
        mMainMenuDrawer.initDeviceDrawerMenu();

        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                Log.d(TAG, "mDrawerLayout.onDrawerOpened() starts");
                Intent intent = new Intent();
                // Opening the drawer broadcasts isStopScroll true to the banner cards, and closing
                // it broadcasts false, so auto-scrolling pauses only while the drawer is open.
                intent.setAction("com.samsung.gear_cards_sdk.fragments.BANNERCARD_AUTOSCROLL");
                intent.putExtra("isStopScroll", true);
                sendBroadcast(intent);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                Intent intent = new Intent();
                intent.setAction("com.samsung.gear_cards_sdk.fragments.BANNERCARD_AUTOSCROLL");
                intent.putExtra("isStopScroll", false);
                sendBroadcast(intent);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    public void finishActivityByUser() {
        // The inherited flag is set before finish, so it already holds when the finishing
        // lifecycle callbacks run.
        isFinishedByUser = true;
        finish();
    }

    @Override
    protected void disconnect(Handler hostManagerInterfaceHandler) {
    }

    /**
     * Always reports status 0; disconnect above does nothing.
     */
    @Override
    public int getDeviceStatus() {
        return 0;
    }

    @Override
    protected Drawable getSelectedAppIcon() {
        return getResources().getDrawable(R.drawable.gearmanager_watch);
    }

    @Override
    protected Drawable getNormalAppIcon() {
        // The same watch drawable as the selected icon, so the icon looks the same in both states.
        return getSelectedAppIcon();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Undoes what onCreate registered: the screen-off receiver, the auto-switch receiver, the
        // update subscriber and the drawer. Only the first unregister is guarded against
        // IllegalArgumentException.
        super.onDestroy();

        try {
            if (mReceiver != null) {
                Log.d(TAG, "inside onDestroy() unregister the receiver");
                unregisterReceiver(mReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "catching IllegalArgumentException in onDestroy()");
            e.printStackTrace();
        }

        unregisterReceiver(mAutoSwitchReceiver);

        ApplicationUpdateSubscriber.getInstance().destroy(this);
        mMainMenuDrawer.destroy();

    }

    @Override
    public void permissionGranted() {
        Log.d(TAG, "permissionGranted normal behaviour");
    }

    @Override
    public void permissionDenied() {
        Log.d(TAG, "permissionDenied not a normal behaviour finishing the activity");
        // Any permission denial reported by the helper closes this activity.
        finish();
    }

    private void parseIntent(Intent intent, Bundle savedInstance, boolean create) {

        // Both callers have made getIntent() and the intent argument the same object, since
        // onNewIntent calls setIntent first. Safety-receiver values are matched ignoring case:
        // install and start set sos_s1_service_available to "1", stop sets it to "0" and sets the
        // tips pref, open only navigates, and tips does nothing.
        String fromSafetyReceiver = getIntent().getStringExtra("fromSafetyReceiver");
        Log.d(TAG, "fromSafetyReceiver :: " + fromSafetyReceiver);
        if (fromSafetyReceiver != null) {
            if (fromSafetyReceiver.equalsIgnoreCase("install")) {
                Log.d(TAG, "onCreate()::HMSettingSendHelpMessage_Solis");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    com.samsung.android.hostmanager.provider.Settings.System.putString(getApplicationContext(), "sos_s1_service_available", "1");
                else
                    Settings.System.putString(getApplicationContext().getContentResolver(), "sos_s1_service_available", "1");

                // The application context is not an activity, so each launch built from it adds
                // FLAG_ACTIVITY_NEW_TASK, which Android requires to start an activity from such a
                // context.
                Navigator.startSecondLvlFragment(getApplicationContext(), HMSettingSendHelpMessage_Solis.class,
                        new Navigator.IntentHandler() {
                            @Override
                            public void addDataToIntent(Intent intent) {
                                intent.putExtra("S1status","install_available");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                        });

            } else if (fromSafetyReceiver.equalsIgnoreCase("start")) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    com.samsung.android.hostmanager.provider.Settings.System.putString(getApplicationContext(), "sos_s1_service_available", "1");
                else
                    Settings.System.putString(getApplicationContext().getContentResolver(), "sos_s1_service_available", "1");

                Navigator.startSecondLvlFragment(getApplicationContext(), HMSettingSendHelpMessage_Solis.class,
                        new Navigator.IntentHandler() {
                            @Override
                            public void addDataToIntent(Intent intent) {
                                intent.putExtra("S1status","service_start");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                        });

            } else if (fromSafetyReceiver.equalsIgnoreCase("stop")) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    com.samsung.android.hostmanager.provider.Settings.System.putString(getApplicationContext(), "sos_s1_service_available", "0");
                } else {
                    Settings.System.putString(getApplicationContext().getContentResolver(), "sos_s1_service_available", "0");
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    com.samsung.android.hostmanager.provider.Settings.System.putString(getApplicationContext(), "show_sos_solution_tips_pref", "show_s1");
                } else {
                    Settings.System.putString(getApplicationContext().getContentResolver(), "show_sos_solution_tips_pref", "show_s1");
                }

                Navigator.startSecondLvlFragment(getApplicationContext(), HMSettingSendHelpMessage_Solis.class,
                        new Navigator.IntentHandler() {
                            @Override
                            public void addDataToIntent(Intent intent) {
                                intent.putExtra("S1status","service_stop");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                        });

            } else if (fromSafetyReceiver.equalsIgnoreCase("open")) {
                Log.d(TAG, "onCreate()::HMSettingSendHelpMessage_Solis");

                Navigator.startSecondLvlFragment(getApplicationContext(), HMSettingSendHelpMessage_Solis.class,
                        new Navigator.IntentHandler() {
                            @Override
                            public void addDataToIntent(Intent intent) {
                                intent.putExtra("S1status","request_open");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                        });

            } else if (fromSafetyReceiver.equalsIgnoreCase("tips")) {
            }
        }

        // The checks below are independent, so one intent carrying several of these extras opens
        // several screens in a row.
        String fromNotificationList = getIntent().getStringExtra("fromNotificationListLauncherReceiver");
        if (fromNotificationList != null && !fromNotificationList.isEmpty()) {
            Log.d(TAG, "onCreate()::No Notification pressed");
            Navigator.startSecondLvlFragment(this, NotificationListActivity.class,
                    new Navigator.IntentHandler() {
                        @Override
                        public void addDataToIntent(Intent intent) {
                            intent.putExtra("android.intent.action.NO_NOTIFIATION", "true");
                        }
                    });
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("fromTextTemplateLauncherReceiver"))) {
            Navigator.startSecondLvlFragment(this, SAQuickMessageListActivity.class,
                    new Navigator.IntentHandler() {
                        @Override
                        public void addDataToIntent(Intent intent) {
                            intent.putExtra("quickMessageType", "text_template");
                        }
                    });
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("fromCallrejectionLauncherReceiver"))) {
            Navigator.startSecondLvlFragment(this, SAQuickMessageListActivity.class,
                    new Navigator.IntentHandler() {
                        @Override
                        public void addDataToIntent(Intent intent) {
                            intent.putExtra("quickMessageType", "call_reject");
                        }
                    });
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("fromUpdateGMLauncherReceiver"))) {
            Navigator.startSecondLvlFragment(this, HMAboutSamsungGear.class);
        }
        if (intent.hasExtra("isFromNotWearing") && intent.getBooleanExtra("isFromNotWearing", false)) {
            Log.d(TAG, "isFromNotWearing is exist as true");
            Navigator.startSecondLvlFragment(this, HMAboutDeviceActivity.class);
        }

        String showFragmentInSetting = intent.getStringExtra("showFragmentInSetting");
        if (!TextUtils.isEmpty(showFragmentInSetting)) {
            try {
                // Only a settings screen is opened; the named class is looked up without being initialized.
                Class<?> settingFragment = Class.forName(showFragmentInSetting, false, getClassLoader());
                // A class that is not a BaseFragment subclass is ignored without a log; an unknown
                // name is logged.
                if (BaseFragment.class.isAssignableFrom(settingFragment)) {
                    Navigator.startSecondLvlFragment(this, settingFragment);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                Log.d(TAG, "can't show fragment in Setting");
            }
        }
        // When the host manager is not yet available, the screen opens from the connection
        // callback queued in connectHostManager; otherwise it opens now.
        if (!TextUtils.isEmpty(intent.getStringExtra("fromFindmygearLauncherReceiver"))) {
            if (mHostManagerInterface == null) {
                mHostManagerInterface = HostManagerInterface.getInstance();
            }
            if (!mHostManagerInterface.IsAvailable()) {
                connectHostManager();
            } else {
                openFMDFMGScreen();
            }
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("fromWeatherProviderLauncherReceiver"))) {
            Log.d(TAG, "parseIntent()  fromWeatherProviderLauncherReceiver ");
            Navigator.startSecondLvlFragment(this, HMWatchApps.class,
                    new Navigator.IntentHandler() {
                        @Override
                        public void addDataToIntent(Intent intent) {
                            intent.putExtra("launchWeatherProviderSetting", true);
                        }
                    });
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("fromCFNotifyDialog"))) {
            Log.d(TAG, "parseIntent() - fromCFNotifyDialog");
            Navigator.startSecondLvlFragment(this, HMCallforwardingActivity.class);
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("fromMobileNetworkReceiver"))) {
            // Uses the id that setDeviceId stored through HostManagerUtils. insertedSIM defaults
            // to false.
            String mBTAddress = HostManagerUtils.getCurrentDeviceID(this);
            eSIMUtil.checkLaunchMobileNetworkActivity(this, mBTAddress, intent.getBooleanExtra("insertedSIM", false));
        }
        // The legalagreed extra defaults to true and is written on every parse, so an intent
        // without it resets the stored value to true.
        boolean fromWidgetLegalNotAgreed = intent.getBooleanExtra("legalagreed", true);
        Context mcontext = getApplicationContext();
        SharedPreferences pref = mcontext.getSharedPreferences("fromwidgetlegalagreed", 0);
        SharedPreferences.Editor mEditor = pref.edit();
        mEditor.putBoolean("fromwidgetlegalagreed", fromWidgetLegalNotAgreed);
        mEditor.apply();

        if (intent.hasExtra("isBackupOrRestore")) {
            BNRNotiIntent = intent;
            Log.d(TAG, "init(), extra value: " + intent.getExtras().getString("isBackupOrRestore"));
            Navigator.startSecondLvlFragment(this, HMBackupRestoreCloudFragment.class,
                    new Navigator.IntentHandler() {
                        @Override
                        public void addDataToIntent(Intent intent) {
                            intent.putExtras(BNRNotiIntent.getExtras());
                        }
                    });
        }
        // Both targetPage and target_page are checked, in that order. Only the mTargetLaunched
        // flag is recorded here.
        if (savedInstance != null && savedInstance.getBoolean("targetPage_used", false)) {
            mTargetLaunched = true;
        }

        String targetPage = getIntent().getStringExtra("targetPage");

        if (targetPage == null) {
            targetPage = getIntent().getStringExtra("target_page");
        }
        Log.d(TAG, "init(), targetPage: " + targetPage);

        if (!mTargetLaunched) {
            if (targetPage != null && !targetPage.isEmpty()) {
                mTargetLaunched = true;
            }
        }
    }

    /**
     * Any preference value other than null or "true" shows the legal dialog through the info tab.
     * For example, "false" shows the dialog, while null or "true" opens the find-my-wearable
     * screen directly.
     */
    private void openFMDFMGScreen() {
        String isFmgAgreementAccepted = mHostManagerInterface.getPreference(mDeviceId, "FMD&FMG");
        Log.d(TAG, "isFmgAgreementAccepted = " + isFmgAgreementAccepted);
        if (isFmgAgreementAccepted != null && !"true".equals(isFmgAgreementAccepted)) {
            Log.d(TAG, "mIsOnNewIntentCalled is " + mIsOnNewIntentCalled);
            dialogRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!mIsOnNewIntentCalled) {
                        mInfoTab.showFMGLegalDialog(true, HMRootActivity.this);
                    } else {
                        mInfoTab.showFMGLegalDialog(false, HMRootActivity.this);
                    }
                }
            };
            if (mInfoTab != null) {
                Log.d(TAG, "mSettingFragment not equal to null " + mInfoTab + " context :::" + this);
                fmgHandler.post(dialogRunnable);
            } else {
                Log.d(TAG, "mSettingFragment equal to null executes after postdelayes" + mInfoTab + "context :::" + this);
                fmgHandler.postDelayed(dialogRunnable, 250);
            }
        } else {
            Navigator.startSecondLvlFragment(this, HMFindMyWearableActivity.class);
        }

    }


    private void connectHostManager() {
        Log.d(TAG, "connectHostManager()");
        // The callback is queued before init is called, so openFMDFMGScreen runs once the
        // connection reports in. openFMDFMGScreen reads mHostManagerInterface, which parseIntent
        // has already set.
        mHostManagerInterface.addConnCallbackToQ(new BaseHostManagerInterface.OnConnectedCb() {
            @Override
            public void onConnected() {
                Log.d(TAG, "HostManagerInterface: onConnected()");
                openFMDFMGScreen();

            }
        }, 0);

        mHostManagerInterface.init(HostManagerApplication.getAppContext());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Page up and page down scroll the view by one page, and home and end scroll it to the top
        // or bottom, each posted to the scroll view. These keys are consumed even when no view
        // with that id exists, so they never reach super.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_PAGE_UP: {
                Log.d(TAG, "gearfit2plugin KEYCODE_MOVE_END");
                final ScrollView scrollView = (ScrollView) findViewById(R.id.bmanagerScrollView);
                if (scrollView != null) {
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.pageScroll(View.FOCUS_UP);
                        }
                    });
                }
                return true;
            }
            case KeyEvent.KEYCODE_PAGE_DOWN: {
                Log.d(TAG, "gearfit2plugin KEYCODE_MOVE_END");
                final ScrollView scrollView = (ScrollView) findViewById(R.id.bmanagerScrollView);
                if (scrollView != null) {
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.pageScroll(View.FOCUS_DOWN);
                        }
                    });
                }
                return true;
            }
            case KeyEvent.KEYCODE_MOVE_HOME: {
                final ScrollView scrollView = (ScrollView) findViewById(R.id.bmanagerScrollView);
                if (scrollView != null) {
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_UP);
                        }
                    });
                }
                return true;
            }
            case KeyEvent.KEYCODE_MOVE_END: {
                Log.d(TAG, "gearfit2plugin KEYCODE_MOVE_END");
                final ScrollView scrollView = (ScrollView) findViewById(R.id.bmanagerScrollView);
                if (scrollView != null) {
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets parseIntent restore mTargetLaunched from the saved bundle when the activity is
        // recreated.
        outState.putBoolean("targetPage_used", mTargetLaunched);
    }

    /**
     * When the eSIM manager is already connected, eligibility is checked at once. Otherwise the
     * handler is registered and a connection is requested, and the handler runs the check on
     * MESSAGE_ON_SERVICE_CONNECTED.
     */
    private void checkESIMSubscriptionEligibility() {
        Log.d(TAG, "checkESIMSubscriptionEligibility() ");
        if (mHostManagerInterface == null) {
            mHostManagerInterface = HostManagerInterface.getInstance();
        }
        if (ICHostManager.getInstance().getEsimManagerConnected()) {
            ICHostManager.getInstance().checkEsimSubscriptionEligibility();
        } else {
            mHostManagerInterface.setESimActivationSetupListener(mEsimMangerServiceListenerHandler);
            eSIMUtil.sendEsimManagerConnected(this);
        }

    }

    /**
     * Being a static nested class, it refers to no activity. It is created with the activity on
     * the main thread, so it handles messages on the main looper.
     */
    private static class EsimMangerServiceListenerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "EsimMangerServiceListenerHandler() - " + msg.what);
            switch (msg.what) {
                case eSIMConstant.MESSAGE_ON_SERVICE_CONNECTED:
                    ICHostManager.getInstance().checkEsimSubscriptionEligibility();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu exists only while the watch-face tab is selected and
        // ClockListFragment.isWFTabEnabled is set. Returning false shows no menu, and
        // onTabSelected forces this to be evaluated again.
        if (HMConnectionStatusTab.getIsWatchfaceTabSelected() && ClockListFragment.isWFTabEnabled) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.actionbar_more_menu, menu);
            return true;
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu() !!!");

        // Menu preparation is passed to the static ClockListFragment instance; without that
        // instance, the inflated menu stays as it was.
        if (HMConnectionStatusTab.getIsWatchfaceTabSelected() && ClockListFragment.isWFTabEnabled) {
            if (ClockListFragment.mClockListFragment != null) {
                ClockListFragment.mClockListFragment.onPrepareOptionsMenu(menu);
            } else {
                Log.d(TAG, "ClockListFragment.mClockListFragment is null!!");
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected() selected item : " + item.getTitle());
        // Every item is forwarded to the clock list fragment whatever tab is selected. The item
        // counts as handled whenever that instance exists.
        if (ClockListFragment.mClockListFragment != null) {
            ClockListFragment.mClockListFragment.onOptionsItemSelected(item);
            return true;
        }else {
            Log.d(TAG, "ClockListFragment.mClockListFragment is null!!");
        }
        return false;
    }


    /**
     * Any message refreshes both drawer menus from the cached device data for mDeviceId, then the
     * action bar title. onResume sends message 0 while afterDBUpdate is set.
     */
    private final Handler mToolbarUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ArrayList<DeviceRegistryData> data = getCachedAllDeviceData();
            mMainMenuDrawer.updateDeviceDrawerMenu(data,mDeviceId);
            mMainMenuDrawer.updateOptionDrawerMenu();
            initializeActionbarTitle();
        }
    };

    private final BroadcastReceiver mAutoSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String deviceIdFromIntent = intent.getStringExtra("device_address");
            Log.d(TAG, "CM::mAutoSwitchReceiver.onReceive() change the deviceId that will be switched  : " + deviceIdFromIntent);
            // An empty or missing device_address is ignored. Otherwise the id goes to the
            // activity, the presenter and the drawer. The trigger flag is armed for 2 * 60 * 1000
            // = 120000 ms, after which the posted runnable clears it.
            if (!TextUtils.isEmpty(deviceIdFromIntent)) {
                mDeviceId = deviceIdFromIntent;
                setDeviceId(mDeviceId);
                mConnectionPresenter.setDeviceId(mDeviceId);
                mMainMenuDrawer.setDeviceId(mDeviceId);
                mIsAutoSwitchTrigger = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsAutoSwitchTrigger = false;
                    }
                }, 2 * 60 * 1000);
            }
        }
    };
}
