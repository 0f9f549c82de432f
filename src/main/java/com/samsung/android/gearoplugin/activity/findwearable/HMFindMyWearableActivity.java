/*
 * Drives a screen for finding the connected wearable: it starts and stops an alert on the watch,
 * shows the device name, connection type and battery level, and offers location lookup, security
 * settings and the remote-connection switch. onStart binds the views and builds the helpers.
 * onResume registers the broadcast receivers, the phone-state listener and the host listeners, and
 * on a Bluetooth link opens a GATT connection whose RSSI readings set how fast the searching image
 * spins. A start click sends a delayed start message, takes a timed wake lock and starts the spin.
 * The stop paths in onClick, SetupHandler, FindMyWatchReceiver and CallListener clear
 * isStartButtonClickCheck and isStopAlertMenuCheck and restore the start layout.
 */
package com.samsung.android.gearoplugin.activity.findwearable;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearoplugin.ConnectionManager;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMKillableActivity;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.connection.SAWebViewActivity;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.commonui.LinkSpanTextView;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.LinkifyUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Fragment for the find-wearable screen; it is its own click listener for the start, stop, locate
 * and security controls and its own action bar listener.
 */
public class HMFindMyWearableActivity extends BaseFragment implements View.OnClickListener, ActionBarHelper.ActionBarListener {

    private static final String TAG = HMFindMyWearableActivity.class.getSimpleName();

    protected Context mContext;
    /**
     * True while a search started here is running. The start path of onClick sets it; every stop
     * path, onPause (on non-tablets) and onStop clear it. onResume, doBackPressed, onUserLeaveHint
     * and CallListener read it to decide whether an alert must be stopped.
     */
    private boolean isStartButtonClickCheck = false;
    private FindMyWearableLocation mFindMyWearableLocation;
    /**
     * The two widget actions and the menu stop action below reach FindMyWatchReceiver, which acts
     * on them only while isStopAlertMenuCheck is true.
     */
    private static final String ACTION_START_FIND_MY_GEAR_WEARABLE_WIDGET = "com.samsung.android.app.watchmanager.findmywatch.fromfindmywatchwidget.START";
    private static final String ACTION_STOP_FIND_MY_GEAR_WEARABLE_WIDGET = "com.samsung.android.app.watchmanager.findmywatch.fromfindmywatchwidget.STOP";
    private static final String ACTION_STOP_FIND_MY_GEAR_WEARABLE = "com.samsung.android.app.watchmanager.widget.fromfindmywatchmenu.STOP";

    /**
     * Carries battery level, charging mode and lock status extras; on API 33 and later its
     * receiver is registered as not exported.
     */
    private static final String ACTION_GET_WEARABLE_BATTERY_LEVEL = "com.samsung.android.app.watchmanager.widget.getwearablebatterystatus.LEVEL";

    private ImageView mImgFindMyWatchSearching;

    private AnimationDrawable mAnimFindMyWatch;
    private Button mLocateGearButton;
    private Button mSecurityButton;
    private SetupHandler mSetupHandler;
    private Handler mSamsungAccountHandler;
    private CallListener mCallListener;
    /**
     * Gate for the start and stop broadcasts in FindMyWatchReceiver; set when a search starts and
     * cleared by every path that ends it.
     */
    private boolean isStopAlertMenuCheck;
    private RelativeLayout mRelStart;
    private RelativeLayout mRelStop;
    private View mRootView;
    /**
     * Created in onStart but only acquired in sendRequestToStartFindMyGearAlert, with a timeout,
     * and released by removeWakeLock.
     */
    private PowerManager.WakeLock mWakeLock;
    private boolean mUPSMode = false;
    /**
     * Alert length in seconds kept as a string: it is parsed for the wake lock timeout (180 * 1000
     * = 180000 ms), embedded in the start payload and sent as the stop payload.
     */
    private static final String FIND_MY_WATCH_ALERT_TIME = "180";

    private ImageView mDisableButton;
    private ImageView mEnableButton;
    private CMListener mCMListener;
    /**
     * Tracks whether the start button was last put in the enabled state; SetupHandler checks it
     * before re-enabling the button after a successful start.
     */
    private boolean mEnableButtonState;
    /**
     * Delay in milliseconds between remote RSSI reads while the GATT connection is open.
     */
    private static final long READ_RSSI_PERIOD = 1000;
    /**
     * Milliseconds per full turn of the searching image; the default is used unless an RSSI read
     * is -5 or higher, which switches to STRONG_SIGNAL_ROTATION_DURATION.
     */
    private static final int DEFAULT_ROTATION_DURATION = 2500;
    private static final int STRONG_SIGNAL_ROTATION_DURATION = 1000;
    private ControlRemotelyStatusManager mControlRemotelyStatusManager;
    private TextView deviceNameTextview;
    private TextView batteryTextview;
    private TextView bluetoothText;
    private FindMyWatchReceiver mFindMyWatchReceiver;
    /**
     * Stays -1 until onStart reads the connection type; onResume reads it again because the link
     * can change while the screen is paused.
     */
    private int mConnectType = -1;
    /**
     * Last parsed battery values; they keep their previous value when a broadcast carries a
     * missing or "null" extra.
     */
    private int currentBatteryLevel = 0;
    private int isCharging = 0;
    private HostManagerInterface mHostManagerInterface;
    private String mBTAddress;
    /**
     * Set by a start request and cleared by a stop, so the delayed start runnable skips sending if
     * a stop came first.
     */
    private boolean isSendRequest = false;
    /**
     * Only used for the delayed start runnable, which lets sendRequestToStopFindMyGearAlert cancel
     * it with removeCallbacksAndMessages(null) without touching other handlers.
     */
    private Handler mHandler = new Handler();
    private BroadcastReceiver mReceiver;
    /** Cleared by a denial, so the resume that the request itself causes does not ask again. */
    private boolean mAskLocationPermission = true;
    private LinkSpanTextView mTurnOnTextView;
    /**
     * Runs the 250 ms delayed location lookup from the locate button.
     */
    private final Handler handler = new Handler();
    /**
     * Angle the next rotation starts from, so a speed change continues the spin instead of jumping
     * back to zero.
     */
    private float mLastAngle = 0;
    private int mRotateDuration = DEFAULT_ROTATION_DURATION;
    private LinearInterpolator linearInterpolator;
    /**
     * Carries both the self-reposting RSSI poll and the posts from the GATT callback that change
     * the spin speed; onPause removes everything queued on it.
     */
    private Handler mBlueToothHandler = new Handler();
    /**
     * Non-null only while RSSI monitoring is active; startMonitoringRSSI opens a connection only
     * when it is null and the poll loop stops once onPause nulls it.
     */
    private BluetoothGatt mBluetoothGatt;
    private CustomRotateAnimation mRotateAnimation;
    private TelephonyManager mTelePhonyMgr;

    /**
     * Lets the window turn the screen on and show above the lock screen; the screen-off receiver
     * registered in onCreateView undoes both flags through clearScreen.
     */
    private void unlockScreen() {
        Log.i(TAG, "unlockScreen()");
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    private void clearScreen() {
        Log.i(TAG, "clearScreen");
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * The options menu is shown when voice calls are supported, or when both the remote-service
     * feature and lock reset are; && binds tighter than ||, so voicecall false, scs true and
     * lockreset false gives no menu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        mContext = getActivity();
        getActivity().setTitle(getActivity().getApplicationContext().getString(R.string.find_my_gear));
        mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);
        boolean isSupportVoiceCall = Utilities.isSupportFeatureWearable(mBTAddress, "voicecall");
        boolean isSupportSCS = Utilities.isSupportFeatureWearable(mBTAddress, "scs");
        boolean isSupportLockReset = Utilities.isSupportFeatureWearable(mBTAddress,
                "support.findmygear.lockreset");
        Log.d(TAG, " In oncreate :" + "VoiceCall = " + isSupportVoiceCall + " SCS = " + isSupportSCS + " LockReset = "
                + isSupportLockReset);
        if (isSupportVoiceCall || isSupportSCS && isSupportLockReset) {
            setHasOptionsMenu(true);
        } else {
            setHasOptionsMenu(false);
        }
        mCMListener = new CMListener();
        // The subscription lasts until onDestroy, which unsubscribes and nulls the listener.
        ConnectionManager.getInstance().subscribe(mCMListener);
        // Created once here and registered with the telephony service in every onResume and
        // unregistered in every onPause.
        mCallListener = new CallListener(this);
        linearInterpolator = new LinearInterpolator();
    }

    /**
     * Sends a lock-state request to the wearable, marks the window to show over the lock screen,
     * registers the screen-off receiver and inflates the layout that onStart later searches.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        mHostManagerInterface = HostManagerInterface.getInstance();

        // Builds a lock-device request for the current device with the "state" argument and sends
        // it at once, before the layout exists.
        JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_LOCK_DEVICE_REQ, mBTAddress, "state");
        HostManagerInterface.getInstance().sendJSONDataFromApp(mBTAddress, 0xfc0, jsonObject.toString());

        getActivity().getActionBar().setTitle(getString(R.string.find_my_gear));
        unlockScreen();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

        // A previous receiver is unregistered first, so creating the view again never leaves two
        // screen-off receivers registered.
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    Log.d(TAG, "Intent.ACTION_SCREEN_OFF");
                    clearScreen();
                    Log.d(TAG, "Intent.ACTION_SCREEN_OFF ends");
                }
            }
        };

        getActivity().registerReceiver(mReceiver, intentFilter);


        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.activity_watchfindmywatch, container, false);
        HMKillableActivity.setKeyListener(mRootView, R.id.mainScrollLayout, getActivity());
        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach()");
    }

    /**
     * Without a root view nothing can be bound, so the hosting activity is finished and the method
     * returns early. Otherwise all views are found through the activity and the helpers are
     * rebuilt on every start.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        if (mRootView == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        Utilities.enableStatusBarOpenByNotification(getActivity().getWindow());

        // Remote connection layout.
        mTurnOnTextView = (LinkSpanTextView) getActivity().findViewById(R.id.remote_turn_on_text);
        mTurnOnTextView.linkColor = getResources().getColor(R.color.setupwizard_sub_text_color);

        StringBuilder sb = new StringBuilder();
        String remote_turn_on_desc_text = getResources().getString(R.string.FMG_remote_turn_on_desc_text1);
        sb.append(remote_turn_on_desc_text);

        // The description text becomes a link whose click turns remote control on through
        // mControlRemotelyStatusManager, which is assigned further down in this method before any
        // click can arrive.
        LinkifyUtils.linkify(mTurnOnTextView, sb, new LinkSpanTextView.ClickListener() {
            @Override
            public void onClick() {
                Log.d(TAG, "OnClick Of TURN ON Text");
                mControlRemotelyStatusManager.controlRemotelyOn();
            }
        });
        mTurnOnTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mTurnOnTextView.setLongClickable(false);
        mTurnOnTextView.setLinksClickable(true);
        // A plain click on the text view also turns remote control on, but only while the
        // accessibility manager reports itself enabled; otherwise only the link span reacts.
        mTurnOnTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccessibilityManager am = (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (am.isEnabled()) {
                    Log.d(TAG, "Voice Assistant ON OnClick Of TURN ON Text");
                    mControlRemotelyStatusManager.controlRemotelyOn();
                }
            }
        });

        mLocateGearButton = (Button) getActivity().findViewById(R.id.locate_gear_button);
        mSecurityButton = (Button) getActivity().findViewById(R.id.security_button);

        // Both handlers must exist before ControlRemotelyStatusManager is built, since it receives
        // the account handler that later asks this fragment to launch sign-in or refresh the
        // remote layout.
        mSetupHandler = new SetupHandler();
        mSamsungAccountHandler = new launchSamsungAccountSignalHandler();

        mControlRemotelyStatusManager = new ControlRemotelyStatusManager(getActivity(), mSamsungAccountHandler);
        mControlRemotelyStatusManager.init();

        mEnableButton = (ImageView) getActivity().findViewById(R.id.newStartButton);
        mEnableButton.setContentDescription(getString(R.string.find_watch_btn_start));
        mDisableButton = (ImageView) getActivity().findViewById(R.id.newStopButton);
        mDisableButton.setContentDescription(getString(R.string.find_watch_btn_stop));

        TextView mStartButton = (TextView) getActivity().findViewById(R.id.tv_start_btn);
        TextView mStopButton = (TextView) getActivity().findViewById(R.id.tv_stop_btn);
        mImgFindMyWatchSearching = (ImageView) getActivity().findViewById(R.id.find_my_gear_searching);
        mRelStart = (RelativeLayout) getActivity().findViewById(R.id.rl_start);
        mRelStop = (RelativeLayout) getActivity().findViewById(R.id.rl_stop);
        bluetoothText = (TextView) getActivity().findViewById(R.id.tv_bt_or_scs);
        deviceNameTextview = (TextView) getActivity().findViewById(R.id.tv_device_name);
        batteryTextview = (TextView) getActivity().findViewById(R.id.tv_battery);
        TextView startText = (TextView) getActivity().findViewById(R.id.fmw_desc);
        TextView stopText = (TextView) getActivity().findViewById(R.id.fmw_desc2);

        mEnableButton.setOnClickListener(this);
        mDisableButton.setOnClickListener(this);
        mStartButton.setOnClickListener(this);
        mStopButton.setOnClickListener(this);
        mLocateGearButton.setOnClickListener(this);
        mSecurityButton.setOnClickListener(this);


        // The lock wakes the device when acquired; it is not acquired here.
        PowerManager mPowerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);

        mFindMyWearableLocation = new FindMyWearableLocation(mContext, mHostManagerInterface, mBTAddress, this);
        mConnectType = HostManagerUtils.getConnectedType(mBTAddress);
        Log.d(TAG, "Connect Type = " + mConnectType);
        // The connection label is set here and again in onResume, where the RSSI monitor is also
        // started for Bluetooth links.
        if (mConnectType == GlobalConst.CONNECT_TYPE_BT) {
            bluetoothText.setText(getResources().getString(R.string.comma) + " "
                    + getResources().getString(R.string.FMG_connected_using_bluetooth));
            bluetoothText.setContentDescription(
                    getResources().getString(R.string.FMG_connected_using_bluetooth));
        } else {
            bluetoothText.setText(getResources().getString(R.string.comma) + " "
                    + getResources().getString(R.string.tv_bt_scs_text));
            bluetoothText.setContentDescription(getResources().getString(R.string.tv_bt_scs_text));
        }

        // Devices with a speaker get one pair of start and stop descriptions, others another; each
        // text is reused as its own content description.
        boolean isGearSpeakerSupported = Utilities.isSupportFeatureWearable(HostManagerUtils.getCurrentDeviceID(mContext),
                "speaker");

        Log.d(TAG, "isGearSpeakerSupported " + isGearSpeakerSupported);
        if (isGearSpeakerSupported) {
            startText.setText(R.string.find_watch_off_bt);
            stopText.setText(R.string.find_watch_on_bt);
        } else {
            startText.setText(R.string.find_watch_off_bt_gearO);
            stopText.setText(R.string.find_watch_on_bt_gearO);
        }
        startText.setContentDescription(startText.getText());
        stopText.setContentDescription(stopText.getText());

        // With Bluetooth off the stored registry name is used if a row exists; in every other
        // case, including Bluetooth off with no row, the alias from HostManagerUtils is shown.
        DeviceRegistryData dataRegistryData = getDevicebyDeviceIdRegistryData(mBTAddress, getContext());

        if (!HostManagerUtils.isBluetoothEnable() && dataRegistryData != null) {
            deviceNameTextview.setText(getFormattedString(dataRegistryData.deviceName.trim()));
            deviceNameTextview.setContentDescription(dataRegistryData.deviceName);
        } else {
            deviceNameTextview.setText(getFormattedString(HostManagerUtils.getAliasName(mBTAddress).trim()));
            deviceNameTextview.setContentDescription(HostManagerUtils.getAliasName(mBTAddress));
        }
        String mDeviceModelNumber = HostManagerUtils.getGearModelName(mBTAddress);
        Log.d(TAG, "mDeviceModelNumber : " + mDeviceModelNumber);
        // The locate button is hidden for the two listed model numbers, or when the local feature
        // check reports no "gps" support, either live or from the cached preference.
        if ("SM-R720".equals(mDeviceModelNumber) || "SM-R732".equals(mDeviceModelNumber)
                || !isSupportFeatureWearable(HostManagerUtils.getCurrentDeviceID(mContext), "gps")) {
            mLocateGearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shortens a name to at most three space-separated words. For "A B C D" the regex reduces the
     * string to "A B" and the third word is appended with a space, giving "A B C"; for "A B (X1)
     * D" the third word starts with "(" and is appended without a space, giving "A B(X1)". Names
     * of one or two words are returned unchanged.
     */
    public String getFormattedString(String originalString) {
        Log.d(TAG + " Normal String = ", originalString);
        String[] slitString = originalString.split(" ");
        String formattedString = originalString;

        // Three words pass through unchanged: "A B C" becomes "A B" and then "A B C" again.
        if (slitString.length > 2) {
            originalString = originalString.replaceFirst(" (.*?) .*", " $1");

            if (slitString[2].startsWith("(")) {
                formattedString = originalString + slitString[2];
            } else {
                formattedString = originalString + " " + slitString[2];
            }

        }
        Log.d(TAG + " Formatted String = ", formattedString);
        return formattedString;
    }

    /**
     * Returns the data registry for a device ID.
     *
     * @param deviceId Device ID
     * @param context  Application context
     * @return Data registry for the device
     */
    private DeviceRegistryData getDevicebyDeviceIdRegistryData(final String deviceId, final Context context) {

        // A null id returns null without querying; otherwise the first row of the registry query
        // is used, or null when the query gives nothing.
        DeviceRegistryData dataRegistryData = null;
        if (null != deviceId) {
            List<DeviceRegistryData> executeList = new RegistryDbManagerWithProvider().queryDevicebyDeviceIdRegistryData(deviceId, context);
            if (null != executeList && executeList.size() > 0) {
                dataRegistryData = executeList.get(0);
            }
        }

        Log.d(TAG, "getDevicebyDeviceIdRegistryData, deviceId [" + deviceId + "], data [" + dataRegistryData + "]");
        return dataRegistryData;
    }


    /**
     * Registers everything that onPause undoes: the call listener, both FindMyWatchReceiver
     * filters and, on Bluetooth links, the GATT RSSI monitor. It also resumes or resets the search
     * state, refreshes the remote-connection layout and asks for fine location when it is still
     * missing and not yet denied.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");

        mTelePhonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mTelePhonyMgr.listen(mCallListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Ultra power saving state is read on each resume from the current device's status.
        mUPSMode = Utilities.isUltraPowerSavingMode(HostManagerUtils.getCurrentDeviceID(mContext));
        Log.d(TAG, "mUPSMode = " + mUPSMode);
        // The setup listener is installed before getWearableInfo is called, so replies to that
        // request reach SetupHandler.
        HostManagerInterface.getInstance().setFindMyWearableSetupListener(mSetupHandler);
        HostManagerInterface.getInstance().getWearableInfo();


        // An ongoing search restarts its frame animation; otherwise the start button is re-enabled
        // and any running frame animation is stopped.
        if (isStartButtonClickCheck) {
            if (mAnimFindMyWatch != null) {
                mAnimFindMyWatch.start();
            }
        } else {
            mEnableButton.setEnabled(true);
            mEnableButtonState = true;
            if (mAnimFindMyWatch != null && mAnimFindMyWatch.isRunning()) {
                mAnimFindMyWatch.stop();
            }
        }
        IntentFilter stopAlertIntentFilter = new IntentFilter(ACTION_STOP_FIND_MY_GEAR_WEARABLE_WIDGET);
        stopAlertIntentFilter.addAction(ACTION_STOP_FIND_MY_GEAR_WEARABLE);
        stopAlertIntentFilter.addAction(ACTION_START_FIND_MY_GEAR_WEARABLE_WIDGET);
        // A new receiver object is created on each resume; it is registered with the battery
        // filter and the alert filter, and onPause makes a single unregisterReceiver call for it.
        mFindMyWatchReceiver = new FindMyWatchReceiver();
        IntentFilter batteryreceiver = new IntentFilter();
        batteryreceiver.addAction(ACTION_GET_WEARABLE_BATTERY_LEVEL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mFindMyWatchReceiver, batteryreceiver, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mFindMyWatchReceiver, batteryreceiver);
        }
        getActivity().registerReceiver(mFindMyWatchReceiver, stopAlertIntentFilter);


        mConnectType = HostManagerUtils.getConnectedType(mBTAddress);
        Log.d(TAG, "Connect Type = " + mConnectType);
        if (mConnectType == GlobalConst.CONNECT_TYPE_BT) {
            bluetoothText.setText(getResources().getString(R.string.comma) + " "
                    + getResources().getString(R.string.FMG_connected_using_bluetooth));
            bluetoothText.setContentDescription(
                    getResources().getString(R.string.FMG_connected_using_bluetooth));

            // RSSI polling is only attempted on a Bluetooth link and only when the address maps to
            // a BluetoothDevice.
            BluetoothDevice bluetoothDevice = DeviceConverter.getBluetoothDevice(mBTAddress);
            if (bluetoothDevice != null) {
                startMonitoringRSSI(bluetoothDevice);
            } else {
                android.util.Log.d(TAG, "onResume: bluetoothDevice is null");
            }
        } else {
            bluetoothText.setText(getResources().getString(R.string.comma) + " "
                    + getResources().getString(R.string.tv_bt_scs_text));
            bluetoothText.setContentDescription(getResources().getString(R.string.tv_bt_scs_text));
        }
        HostManagerInterface.getInstance().setControlRemotelyFMGSetupListener(mSetupHandler);
        prepareRemoteControlLayout();
        // mAskLocationPermission stops a new request after a denial. When the system suggests a
        // rationale the custom dialog is shown first; either way request code 130 is what
        // onRequestPermissionsResult matches.
        if (mAskLocationPermission && mContext.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "android.Manifest.permission_group.LOCATION not granted.Lets request");
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                showLocationPermissionDialog(130);
            } else {
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        130);
            }
        }
    }

    /**
     * An empty result array, as delivered when the request is interrupted, counts as a denial just
     * like an explicit refusal.
     */
    @Override
    public void onRequestPermissionsResult(int request, String[] permissions, int[] grantResult) {
        if (request == 130 && (grantResult.length == 0 || grantResult[0] != PackageManager.PERMISSION_GRANTED)) {
            mAskLocationPermission = false;
        }
    }

    /**
     * Only status 130 gets a message and button listeners; any other status leaves the message
     * null and no listeners set. OK dismisses the dialog and requests the permission with code
     * 130; cancel leaves the screen through the activity's back handling.
     */
    private void showLocationPermissionDialog(final int status) {
        Log.d(TAG, "showLocationPermissionDialog() status:" + status);
        final CommonDialog commonDialog;
        commonDialog = new CommonDialog(mContext, 1, 0, 3);
        commonDialog.createDialog();
        commonDialog.setTitle("Permission");
        commonDialog.setCancelable(false);
        String message = null;
        switch (status) {
            case 130: // location permission request
                message = "Need Location permission for working functionality";
                break;
            default:
                break;
        }

        commonDialog.setMessage(message);
        switch (status) {
            case 130: // location permission request
                commonDialog.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonDialog.dismiss();
                        requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                130);

                    }
                });
                commonDialog.setCancelBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mContext != null) {
                            Log.d(TAG, "Clicked cancel on permission dialog");
                            getActivity().onBackPressed();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Opens a direct GATT connection (autoConnect false) and schedules a read every
     * READ_RSSI_PERIOD ms. The runnable reposts itself only while mBluetoothGatt is non-null, so
     * onPause ends the loop by nulling the field and clearing the handler. An exception during
     * setup is logged and monitoring is not started.
     */
    private void startMonitoringRSSI(BluetoothDevice device) {
        if (mBluetoothGatt == null) {
            try {
                mBluetoothGatt = device.connectGatt(mContext, false, mBluetoothGattCallback);
                mBlueToothHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mBluetoothGatt != null) {
                            mBluetoothGatt.readRemoteRssi();
                            mBlueToothHandler.postDelayed(this, READ_RSSI_PERIOD);
                        }
                    }
                }, READ_RSSI_PERIOD);
            } catch (Exception e) {
                Log.d(TAG, "startMonitoringRSSI " + "Exception " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * On phones an active search is stopped and the start layout restored when the screen is left;
     * on tablets the alert keeps running. Then the call listener, the receivers and the GATT
     * connection set up in onResume are released.
     */
    @Override
    public void onPause() {
        Log.e(TAG, "onPause:: isStartButtonClickCheck :: " + isStartButtonClickCheck);
        super.onPause();
        if (!Utilities.isTablet() && isStartButtonClickCheck) {
            sendRequestToStopFindMyGearAlert();
            mEnableButton.setEnabled(true);
            mEnableButtonState = true;
            isStartButtonClickCheck = false;
            if (mAnimFindMyWatch != null && mAnimFindMyWatch.isRunning()) {
                mAnimFindMyWatch.stop();
            }

            mRelStart.setVisibility(View.VISIBLE);
            mRelStop.setVisibility(View.GONE);
        }
        mTelePhonyMgr.listen(mCallListener, PhoneStateListener.LISTEN_NONE);
        if (mFindMyWatchReceiver != null) {
            getActivity().unregisterReceiver(mFindMyWatchReceiver);
        }
        // Disconnect and close free the GATT client; nulling the field lets the next onResume open
        // a new one and ends the poll runnable's check.
        if (mBluetoothGatt != null && mBlueToothHandler != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            mBlueToothHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Clearing the flag here means the next onResume treats the screen as idle even if a tablet
     * left the alert running in onPause.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "on stop");
        isStartButtonClickCheck = false;
    }

    /**
     * Releases the wake lock, drops the connection subscription, tells the location helper to show
     * its scanning popup with true, clears the listeners set on the host interface and unregisters
     * the screen-off receiver. An IllegalArgumentException from unregistering a receiver that is
     * no longer registered is caught and logged.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        removeWakeLock();
        if (mEnableButton != null) {
            mEnableButton.setOnClickListener(null);
            mEnableButton = null;
        }
        if (mCMListener != null) {
            ConnectionManager.getInstance().unsubscribe(mCMListener);
            mCMListener = null;
        }
        if (mFindMyWearableLocation != null) {
            mFindMyWearableLocation.showGearLocationScanningPopup(true);
            mFindMyWearableLocation = null;
        }

        HostManagerInterface.getInstance().setControlRemotelyFMGSetupListener(null);
        if (mImgFindMyWatchSearching != null) {
            mImgFindMyWatchSearching.setImageDrawable(null);
            mImgFindMyWatchSearching.setBackground(null);
            mImgFindMyWatchSearching = null;
        }
        if (mAnimFindMyWatch != null) {
            if (mAnimFindMyWatch.isRunning()) {
                mAnimFindMyWatch.stop();
            }
            mAnimFindMyWatch = null;
        }
        if (mSetupHandler != null) {
            mSetupHandler = null;
        }

        mCallListener = null;
        mContext = null;
        mRootView = null;
        HostManagerInterface.getInstance().setFindMyWearableSetupListener(null);
        try {
            if (mReceiver != null) {
                Log.d(TAG, "inside onDestroy() unregister the receiver");
                getActivity().unregisterReceiver(mReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "catching IllegalArgumentException in onDestroy()");
            e.printStackTrace();
        }

    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.find_my_gear);
    }

    /**
     * Tearing down the view goes through doBackPressed, so an active alert is stopped before the
     * view goes away.
     */
    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        doBackPressed();
        super.onDestroyView();
    }

    /**
     * Both start controls leave the switch by break and fall through to the shared start code
     * below; every other case returns inside the switch. The options menu is invalidated first on
     * every click.
     */
    @Override
    public void onClick(View v) {

        Log.d(TAG, "inside onclick" + v.getId());
        boolean gSIMLoggedStartButton = false;
        getActivity().invalidateOptionsMenu();
        switch (v.getId()) {
            case R.id.newStartButton:
                break;
            // The text start button logs its own start event and sets gSIMLoggedStartButton, so
            // the generic start event below is not logged twice.
            case R.id.tv_start_btn:
                gSIMLoggedStartButton = true;
                if (mConnectType == GlobalConst.CONNECT_TYPE_BT) {
                    LoggerUtil.insertLog(mContext, "C015", "Find My Gear Start Button BT Connection");
                    SALogUtil.insertSALog("301", 3010L, "Find mywatch Start", "BT");
                } else {
                    LoggerUtil.insertLog(mContext, "C015", "Find My Gear Start Button SCS Connection");
                    SALogUtil.insertSALog("301", 3010L, "Find mywatch Start", "SCS");
                }
                break;
            // The stop path stops the alert without regard to the call state; checkCallState is
            // still called, which shows the in-call toast when a call is active.
            case R.id.newStopButton:
            case R.id.tv_stop_btn:
                isStartButtonClickCheck = false;
                if (mAnimFindMyWatch != null && mAnimFindMyWatch.isRunning()) {
                    mAnimFindMyWatch.stop();
                }
                boolean checkState = checkCallState();
                Log.d(TAG, "checkState = " + checkState);
                sendRequestToStopFindMyGearAlert();
                mRelStart.setVisibility(View.VISIBLE);
                mRelStop.setVisibility(View.GONE);
                return;
            // The button is disabled at once and re-enabled 250 ms later, after the address lookup
            // and scanning popup have been started, which blocks repeated taps meanwhile.
            case R.id.locate_gear_button:
                Log.d(TAG, "OnClick Of LOCATE GEAR Button");
                mLocateGearButton.setEnabled(false);
                LoggerUtil.insertLog(mContext, "C011", "Locate Gear");
                SALogUtil.insertSALog("301", 3011L, "Locate watch");
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mFindMyWearableLocation.addressLookupTask();
                        mFindMyWearableLocation.showGearLocationScanningPopup(false);
                        mLocateGearButton.setEnabled(true);
                    }
                }, 250);
                return;
            case R.id.security_button:
                Log.d(TAG, "OnClick Of SECURITY Button");
                SALogUtil.insertSALog("301", 3012L, "Security");
                Navigator.startSecondLvlFragment(mContext, HMSecurityActivity.class);
                return;
            default:
                return;
        }

        // Start of the search, reached from either start control.
        if (!gSIMLoggedStartButton) {
            if (mConnectType == GlobalConst.CONNECT_TYPE_BT) {
                LoggerUtil.insertLog(mContext, "C012", "Find My Gear Magnifier Search Button BT Connection");
                SALogUtil.insertSALog("301", 3010L, "Find mywatch Start", "BT");
            } else {
                LoggerUtil.insertLog(mContext, "C012", "Find My Gear Magnifier Search Button SCS Connection");
                SALogUtil.insertSALog("301", 3010L, "Find mywatch Start", "SCS");
            }
        }

        // A ringing or off-hook phone shows a toast and aborts the start. Otherwise both flags are
        // set, the start layout is swapped for the stop layout with the searching image shown, and
        // the start request is sent.
        if (!checkCallState()) {
            isStartButtonClickCheck = true;
            isStopAlertMenuCheck = true;
            mEnableButtonState = false;
            mRelStart.setVisibility(View.GONE);
            mImgFindMyWatchSearching.setBackgroundResource(R.drawable.gm_fmg_circle);
            mImgFindMyWatchSearching.setVisibility(View.VISIBLE);
            mRelStop.setVisibility(View.VISIBLE);
            sendRequestToStartFindMyGearAlert();
            if (mAnimFindMyWatch != null) {
                mAnimFindMyWatch.stop();
                mAnimFindMyWatch.start();
                Log.d(TAG, " mAnimFindMyWatch.isRunning() : " + mAnimFindMyWatch.isRunning());
            }
        }
    }

    /**
     * Releases only a held lock and then nulls it, which makes sendRequestToStartFindMyGearAlert
     * build a new one next time; a lock that is no longer held stays referenced and is reused.
     * Failures while releasing are logged and swallowed.
     */
    private void removeWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            try {
                mWakeLock.release();
                mWakeLock = null;
            } catch (Throwable th) {
                Log.d(TAG, "Exception " + th.toString());
            }
        }
    }

    /**
     * Does nothing once onDestroy has nulled mEnableButton; otherwise it re-enables the start
     * button, stops an active alert and logs the up-button event.
     */
    private void doBackPressed() {
        Log.d(TAG, "doBackPressed");
        if (mEnableButton != null) {
            mEnableButton.setEnabled(true);
            if (isStartButtonClickCheck) {
                sendRequestToStopFindMyGearAlert();
            }

            SALogUtil.insertSALog("301", 1000L, "Up button");
        }
    }

    /**
     * Re-enables the start button and stops the alert if one is running; mEnableButton must not be
     * null when this runs.
     */
    protected void onUserLeaveHint() {
        Log.d(TAG, "onUserLeaveHint");
        mEnableButton.setEnabled(true);
        if (isStartButtonClickCheck) {
            sendRequestToStopFindMyGearAlert();
        }
    }

    /**
     * Returns true, with a toast, when the phone is off-hook or ringing; an idle phone or a
     * missing telephony service returns false.
     */
    private boolean checkCallState() {
        boolean isCallState = false;
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            switch (telephonyManager.getCallState()) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    Toast.makeText(mContext, getResources().getString(R.string.cant_find_fmg_during_calls),
                            Toast.LENGTH_SHORT).show();
                    isCallState = true;
                    break;
                default:
                    break;
            }
        }
        return isCallState;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged......");
    }

    /**
     * The start message is sent after 1000 ms, and only if no stop has cleared isSendRequest in
     * between. The payload is plain text: "alertTime :180", with "callState : true" appended
     * directly when voice calls are supported, giving "alertTime :180callState : true". The wake
     * lock is taken for 180000 ms so it lapses by itself if no stop arrives, and the spin starts
     * at once.
     */
    private void sendRequestToStartFindMyGearAlert() {
        Log.d(TAG, "sendRequestToStartFindMyGearAlert");
        isSendRequest = true;
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isSendRequest) {
                    String data = "alertTime :" + FIND_MY_WATCH_ALERT_TIME;

                    boolean isSupportCall = Utilities.isSupportFeatureWearable(mBTAddress,
                            "voicecall");
                    if (isSupportCall) {
                        data = data + "callState : " + true;
                    }

                    // 5007: start the alert on the wearable
                    HostManagerInterface.getInstance().sendJSONDataFromApp(
                            HostManagerUtils.getCurrentDeviceID(mContext),
                            5007,
                            data);
                }
            }
        }, 1000);


        // When removeWakeLock has nulled the lock, a new one with the same flags is built before
        // acquiring.
        if (mWakeLock != null) {
            mWakeLock.acquire(Long.parseLong(FIND_MY_WATCH_ALERT_TIME) * 1000);
        } else {
            PowerManager mPowerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
            mWakeLock.acquire(Long.parseLong(FIND_MY_WATCH_ALERT_TIME) * 1000);
        }
        startFindMyGearAnimation();


    }

    /**
     * Cancels a pending start and sends the stop message even if the start was never sent, for
     * example when stop follows start within the 1000 ms delay. It also counts the use for app
     * rating, clears the search flags, hides and stops the spinning image and releases the wake
     * lock. The start and stop layouts are left to the callers.
     */
    private void sendRequestToStopFindMyGearAlert() {
        Log.d(TAG, "sendRequestToStopFindMyGearAlert");
        isSendRequest = false;
        AppRatingSettings.addCount(mContext, 2, false);//Count
        mHandler.removeCallbacksAndMessages(null);
        String deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        // 5008: stop the alert on the wearable
        HostManagerInterface.getInstance().sendJSONDataFromApp(deviceId,
                5008, FIND_MY_WATCH_ALERT_TIME);

        isStartButtonClickCheck = false;
        isStopAlertMenuCheck = false;
        mEnableButtonState = false;

        mImgFindMyWatchSearching.setVisibility(View.GONE);
        mImgFindMyWatchSearching.clearAnimation();
        removeWakeLock();
    }

    /**
     * Spins the image one full turn per mRotateDuration ms, starting at mLastAngle and repeating
     * forever at a constant rate. The pivot at 1.0 of width and height is the image's bottom-right
     * corner. mRotateDuration keeps the last speed set from RSSI, so a new search starts at that
     * speed.
     */
    private void startFindMyGearAnimation() {
        Log.d(TAG, "startFindMyGearAnimation");
        if (mImgFindMyWatchSearching != null) {
            mRotateAnimation = new CustomRotateAnimation(
                    mLastAngle,
                    mLastAngle + 360,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            mRotateAnimation.setFillAfter(true);
            mRotateAnimation.setDuration(mRotateDuration);
            mRotateAnimation.setRepeatCount(Animation.INFINITE);
            mRotateAnimation.setInterpolator(linearInterpolator);
            mImgFindMyWatchSearching.startAnimation(mRotateAnimation);
        }
    }

    /**
     * GATT callbacks arrive off the main thread, so the speed change is posted to
     * mBlueToothHandler before anything is touched.
     */
    private void postAnimationSpeed(final int rotationDuration) {
        mBlueToothHandler.post(new Runnable() {
            @Override
            public void run() {
                updateAnimationSpeed(rotationDuration);
            }
        });
    }

    /**
     * Acts only when the duration changes, so repeated reads with the same verdict leave the
     * running animation alone. The new animation starts at the angle last drawn: if the old spin
     * stood at 90 degrees when switching from 2500 to 1000 ms, the new one turns from 90 to 450
     * degrees in 1000 ms.
     */
    private void updateAnimationSpeed(int rotationDuration) {
        if (rotationDuration != mRotateDuration) {
            Log.d(TAG, "updateAnimationSpeed : rotationDuration : " + rotationDuration);
            mRotateDuration = rotationDuration;
            mLastAngle = (mRotateAnimation != null) ? mRotateAnimation.getLastDegree() : 0.f;
            mRotateAnimation = new CustomRotateAnimation(
                    mLastAngle,
                    mLastAngle + 360,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            mRotateAnimation.setFillAfter(true);
            mRotateAnimation.setDuration(mRotateDuration);
            mRotateAnimation.setRepeatCount(Animation.INFINITE);
            mRotateAnimation.setInterpolator(linearInterpolator);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mImgFindMyWatchSearching.startAnimation(mRotateAnimation);
                }
            });
        }
    }

    /**
     * The action bar back button only logs an event here; stopping an active alert happens in
     * onDestroyView through doBackPressed.
     */
    @Override
    public void closeScreen() {
        Log.d(TAG, "FMW Actionbar back button clicked");
        SALogUtil.insertSALog("301", 1000L, "Up button");
    }


    /**
     * Receives requests from ControlRemotelyStatusManager: launch account sign-in, launch the
     * sign-in web view, or refresh the remote-connection layout. Both launches report back through
     * onActivityResult under their own request codes.
     */
    private class launchSamsungAccountSignalHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GlobalConst.SCS_LAUNCH_SAMSUNG_ACCOUNT:
                    Log.d(TAG, "SCS::Handler::trigger launch SA");
                    // The popup sign-in intent is tried first; any exception while starting it
                    // falls back to the plain account intent with the same request code.
                    try {
                        startActivityForResult(HostManagerUtils.getSamsungAccountIntentPopupInterface(),
                                GlobalConst.SCS_REQUEST_CODE_SA_SIGNIN);
                    } catch (Exception e) {
                        startActivityForResult(HostManagerUtils.getSamsungAccountIntent(),
                                GlobalConst.SCS_REQUEST_CODE_SA_SIGNIN);
                    }

                    break;
                case GlobalConst.SCS_LAUNCH_SAMSUNG_ACCOUNT_WEBVIEW:
                    Log.d(TAG, "SCS::Handler::trigger launch SAWebView");
                    String UUID = Settings.Secure.getString(getActivity().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    Log.d(TAG, "SCS::Redirect to SCS for other devices...uid : " + UUID);
                    Intent intent = new Intent(getActivity(), SAWebViewActivity.class);
                    intent.putExtra("requestMode", SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS);
                    startActivityForResult(intent, GlobalConst.SCS_REQUEST_CODE_SA_SIGNIN_WEBVIEW);
                    break;
                case GlobalConst.SCS_REMOTE_CONNECTION_UPDATE_UI:
                    Log.d(TAG, "GlobalConst.SCS_REMOTE_CONNECTION_UPDATE_UI:");
                    prepareRemoteControlLayout();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Installed on the host interface both as the find-wearable listener and as the remote-control
     * listener, so it sees alert replies from the wearable and remote-connection setting results.
     * Most cases reset the screen to its idle state the same way the stop paths do.
     */
    private class SetupHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case GlobalConst.JSON_MESSAGE_REQUEST_STOP_FIND_MY_WEARABLE_DEVICE_FROM_WEARABLE: // stop requested from the wearable
                    Log.d(TAG, "STOP_FIND_MY_WEARABLE_DEVICE_FROM_WEARABLE " + isVisible());
                    // The reset runs only while the fragment is visible; when hidden, the flags
                    // stay set until onPause, onStop or another stop clears them.
                    if (isVisible()) {
                        if (mAnimFindMyWatch != null && mAnimFindMyWatch.isRunning()) {
                            mAnimFindMyWatch.stop();
                        }
                        mRelStart.setVisibility(View.VISIBLE);
                        mRelStop.setVisibility(View.GONE);
                        getActivity().invalidateOptionsMenu();
                        AppRatingSettings.addCount(mContext, 2, false);//Count
                        mImgFindMyWatchSearching.setVisibility(View.GONE);
                        mImgFindMyWatchSearching.clearAnimation();
                        removeWakeLock();
                        isStartButtonClickCheck = false;
                        isStopAlertMenuCheck = false;
                    }
                    break;

                case GlobalConst.JSON_MESSAGE_RESPONSE_FIND_MY_WEARABLE_DEVICE_ACTIVITY_STARTED_FROM_WEARABLE: // alert started on the wearable
                    Log.d(TAG, "FIND_MY_WEARABLE_DEVICE_ACTIVITY_STARTED_FROM_WEARABLE " + isVisible());
                    String result = msg.getData().getString("RESULT");
                    Log.d(TAG, "result: " + result);
                    if (isVisible()) {
                        Handler handler = new Handler();
                        // On success the start button is re-enabled 500 ms later, but only if it
                        // is still marked disabled and the start layout is still hidden, so a stop
                        // during the delay is not undone. On failure the screen is reset at once.
                        if ("success".equals(result)) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!mEnableButtonState && mEnableButton != null && mRelStart.getVisibility() == View.GONE) {
                                        mEnableButton.setEnabled(true);
                                        mEnableButtonState = true;
                                    }
                                }
                            }, 500);
                        } else if ("failure".equals(result)) {
                            if (mAnimFindMyWatch != null && mAnimFindMyWatch.isRunning()) {
                                mAnimFindMyWatch.stop();
                            }
                            mImgFindMyWatchSearching.setVisibility(View.GONE);
                            mImgFindMyWatchSearching.clearAnimation();
                            removeWakeLock();
                            mRelStart.setVisibility(View.VISIBLE);
                            mRelStop.setVisibility(View.GONE);
                            getActivity().invalidateOptionsMenu();
                            isStartButtonClickCheck = false;
                            isStopAlertMenuCheck = false;
                        }
                    }

                    break;

                case GlobalConst.JSON_MESSAGE_RESPONSE_FIND_MY_WEARABLE_ALERTSTART_FROM_WEARABLE: // alert start response carrying the wearable's call state
                    // The wearable's call state is only checked when it supports voice calls; a
                    // ringing or off-hook watch gets the same toast and reset as a call on the
                    // phone.
                    if (Utilities.isSupportFeatureWearable(HostManagerUtils.getCurrentDeviceID(mContext), "voicecall")) {
                        int callStateGear = msg.getData().getInt("callState");
                        Log.d(TAG, "JSON_MESSAGE_RESPONSE_FIND_MY_WEARABLE_ALERTSTART_FROM_WEARABLE. "
                                + "callStateGear  " + callStateGear);
                        if (TelephonyManager.CALL_STATE_OFFHOOK == callStateGear
                                || TelephonyManager.CALL_STATE_RINGING == callStateGear) {
                            Toast.makeText(getActivity(),
                                    getResources().getString(R.string.cant_find_fmg_during_calls),
                                    Toast.LENGTH_SHORT).show();
                            if (mAnimFindMyWatch != null && mAnimFindMyWatch.isRunning()) {
                                mAnimFindMyWatch.stop();
                            }
                            mImgFindMyWatchSearching.setVisibility(View.GONE);
                            mImgFindMyWatchSearching.clearAnimation();
                            removeWakeLock();
                            mRelStart.setVisibility(View.VISIBLE);
                            mRelStop.setVisibility(View.GONE);
                            getActivity().invalidateOptionsMenu();
                            isStartButtonClickCheck = false;
                            isStopAlertMenuCheck = false;
                        }
                    }
                    break;

                case GlobalConst.JSON_MESSAGE_3G_CONNECTION_VALUE_SET_FROM_WEARABLE: // remote connection setting result
                    Log.d(TAG, "ConnectionsGroupListener::dismiss remote dialog");
                    Bundle data = msg.getData();
                    // Boolean.valueOf returns false for a missing or non-"true" value, so the
                    // progress dialog stays open unless the wearable sends "true".
                    boolean endProgress = Boolean.valueOf(data.getString("end_progress"));
                    String errorCode = data.getString("error_code");
                    mControlRemotelyStatusManager.updateRemoteControlSetting();
                    mControlRemotelyStatusManager.showSAErrorPopup(errorCode);
                    if (endProgress) {
                        mControlRemotelyStatusManager.dismissRemoteTurnOnDialog(isAdded(), isRemoving());
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Reads the stored remote-control flag, false when never saved, and applies it only while the
     * fragment is attached, because the layout lookup goes through getActivity().
     */
    private void prepareRemoteControlLayout() {
        SharedPreferences sp = mContext.getSharedPreferences("findMyDeviceControlRemotelyPref",
                Context.MODE_PRIVATE);
        boolean findMyDeviceControlRemotelyPref = sp.getBoolean("findMyDeviceControlRemotelyPref",
                false);
        Log.d(TAG, "findMyDeviceControlRemotelyPref : " + findMyDeviceControlRemotelyPref);
        if (isAdded()) {
            setUIForControlRemotelyLayout(findMyDeviceControlRemotelyPref);
        }
    }

    /**
     * Shows either the turn-on prompt or the remote options, never both, and writes the value back
     * to the same preference file and key that prepareRemoteControlLayout reads.
     */
    private void setUIForControlRemotelyLayout(boolean remoteStatus) {
        if (remoteStatus) {
            getActivity().findViewById(R.id.layout_turn_on_remote_connection).setVisibility(View.GONE);
            getActivity().findViewById(R.id.layout_remote_connection_options).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.layout_turn_on_remote_connection).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.layout_remote_connection_options).setVisibility(View.GONE);
        }

        SharedPreferences pref = mContext.getSharedPreferences("findMyDeviceControlRemotelyPref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("findMyDeviceControlRemotelyPref", remoteStatus);
        editor.apply();
    }

    /**
     * For plain sign-in, a successful result asks for the remote-service token and notifies the
     * status manager; any other result turns the remote connection setting off. For web-view
     * sign-in, a network error code shows an error dialog and success notifies the status manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "SCS::requestCode : " + requestCode + ", resultCode : " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GlobalConst.SCS_REQUEST_CODE_SA_SIGNIN) {
            if (mHostManagerInterface == null) {
                mHostManagerInterface = HostManagerInterface.getInstance();
            }
            boolean settingValue = true;
            if (resultCode != Activity.RESULT_OK) {
                settingValue = false;
            }

            if (settingValue) {
                int code = SARequestAppInfo.requestModeToCode(SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS);
                mHostManagerInterface.requestToken(code, mBTAddress);
            } else {
                mHostManagerInterface.request3GConnectionSetting(false);
            }
            if (resultCode == Activity.RESULT_OK) {
                mControlRemotelyStatusManager.fromSignedInActivityResult();
            }
        } else if (requestCode == GlobalConst.SCS_REQUEST_CODE_SA_SIGNIN_WEBVIEW) {
            if (resultCode == GlobalConst.SCS_WEBVIEW_NETWORK_ERROR) {
                final CommonDialog errorDialog = new CommonDialog(mContext,
                        1, 0, 1);
                errorDialog.createDialog();
                errorDialog.setTitle(getResources().getString(R.string.title_dialog_pm_error));
                errorDialog.setMessage(getResources().getString(R.string.sa_network_error_text));
                errorDialog.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorDialog.dismiss();
                    }
                });
                errorDialog.show();
            } else if (resultCode == Activity.RESULT_OK) {
                if (mControlRemotelyStatusManager != null) {
                    mControlRemotelyStatusManager.fromSignedInActivityResult();
                }
            }
        }
    }

    /**
     * The live feature map from the host service wins and its answer is cached in a preference
     * file under the feature name; when the map or entry is missing, the cached answer is used,
     * defaulting to false. A null device id always returns false. Example: "gps" mapped to "TRUE"
     * gives true, because the comparison ignores case, and caches true.
     */
    private boolean isSupportFeatureWearable(String deviceID, final String feature) {
        boolean isSupported = false;
        Log.i(TAG, "isSupportFeatureWearable() deviceID="+"["+deviceID+"]"+" feature=["+feature+"]");
        SharedPreferences prefs = mContext.getSharedPreferences("findMyDeviceSupportFeaturePref",Context.MODE_PRIVATE);
        if(deviceID != null){
            HostManagerInterface hostManagerInterface = HostManagerInterface.getInstance();
            String value = null;
            DeviceInfo deviceInfo = null;
            if(hostManagerInterface != null){
                deviceInfo = hostManagerInterface.getWearableStatus(deviceID);
                value = getSupportFeatureByDeviceInfo(deviceInfo,feature);
            }

            if(value == null){
                isSupported = prefs.getBoolean(feature,false);
                Log.d(TAG,"isSupportFeatureWearable: readingFrom sharedPreference as DeviceInfo is null");
            }
            else{
                isSupported = "true".equalsIgnoreCase(value);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putBoolean(feature, isSupported);
                prefsEditor.apply();
            }
            Log.d(TAG,"isSupportFeatureWearable::"+"feature=["+feature+"]"+" value=["+isSupported+"]");
        }
        return isSupported;
    }

    /**
     * Returns null when the device info, its feature map or the requested key is missing; callers
     * treat null as "unknown" rather than "unsupported".
     */
    private String getSupportFeatureByDeviceInfo(DeviceInfo deviceInfo,String feature){
        String value = null;
        HashMap<String, String> wearableDeviceFeatures = null;
        if(deviceInfo != null){
            wearableDeviceFeatures = deviceInfo.getDeviceFeature();
            if(wearableDeviceFeatures != null){
                value = wearableDeviceFeatures.get(feature);
            }
        }else{
            Log.e(TAG, "ST::getSupportFeatureByDeviceInfo deviceInfo is null");
        }
        return value;
    }

    /**
     * Only disconnection is handled, by a toast whose text depends on which link changed last.
     */
    class CMListener implements ConnectionManager.IEvents {

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected() {
            Log.d(TAG, "Gear is disconnected");
            // 6: last change was on the Bluetooth connection
            if(ConnectionManager.getInstance().getLastChangedType() == 6) {
                Toast.makeText(mContext, R.string.tpop_bluetooth_disconnected, Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(mContext, R.string.tpop_gear_disconnected, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onReceived(Intent intent) {
        }

    }

    /**
     * Registered in onResume and unregistered in onPause. The battery action updates the battery
     * text and keeps the stored screen-lock mode in step with the lock status the wearable
     * reports. Start and stop actions are only honoured while isStopAlertMenuCheck is true.
     */
    public class FindMyWatchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "FindMyWatchReceiver:"+action +" isStopAlertMenuCheck: "+isStopAlertMenuCheck);
            if (ACTION_GET_WEARABLE_BATTERY_LEVEL.equals(intent.getAction())) {
                String currentBatteryLevelString = intent.getStringExtra("batterylevel");
                String isBatteryCharging = intent.getStringExtra("chargingmode");
                String isGearLocked = intent.getStringExtra("lockstatusgear");
                // Missing extras and the literal "null" keep the previous value; any other
                // non-numeric text makes Integer.parseInt throw NumberFormatException.
                if (currentBatteryLevelString != null && !currentBatteryLevelString.equals("null")) {
                    currentBatteryLevel = Integer.parseInt(currentBatteryLevelString);
                }
                if (isBatteryCharging != null && !isBatteryCharging.equals("null")) {
                    isCharging = Integer.parseInt(isBatteryCharging);
                }

                String flag_remotelock_string = mHostManagerInterface.getPreferenceWithFilename(mBTAddress,
                        "screenlock",
                        "screenlock_key");
                Log.d(TAG, "flag_remotelock_string "+flag_remotelock_string);
                boolean flag_remotelock = "gearLock".equals(flag_remotelock_string);
                boolean flag_currentPinLockStatus = "true".equals(isGearLocked);
                boolean flag_pinLock = "pinLock".equals(flag_remotelock_string);

                Log.d(TAG, "flag_remotelock "+flag_remotelock);
                // A stored mode other than "gearLock" with the wearable reporting locked becomes
                // "pinLock"; a stored "pinLock" with the wearable unlocked becomes "noLock". A
                // stored "gearLock" is never changed here.
                if (!flag_remotelock && flag_currentPinLockStatus) {
                    Log.d(TAG, "setting pinLock flag_currentPinLockStatus" + flag_currentPinLockStatus);
                    mHostManagerInterface.setPreferenceWithFilename(mBTAddress,
                            "screenlock",
                            "screenlock_key",
                            "pinLock");
                } else if (flag_pinLock && !flag_currentPinLockStatus) {
                    Log.d(TAG, "setting noLock flag_currentPinLockStatus" + flag_currentPinLockStatus +" flag_pinLock" + flag_pinLock);
                    mHostManagerInterface.setPreferenceWithFilename(mBTAddress,
                            "screenlock",
                            "screenlock_key",
                            "noLock");
                }
                Log.d(TAG, "currentBatteryLevel "+currentBatteryLevel+" isCharging "+isCharging+" isGearLocked "+isGearLocked);
                String batteryText = getResources().getString(R.string.battery_card_battery_text) + " " +currentBatteryLevel +"%";
                String langStr = Locale.getDefault().getDisplayLanguage();
                Locale currentLocale = mContext.getResources().getConfiguration().locale;
                Log.d(TAG, "langStr :: "+langStr+" :: "+currentLocale.getLanguage());
                // The percent sign goes before the number when the layout is right-to-left and the
                // language is not "iw", or when the language is "tr" (&& binds tighter than ||).
                // Level 45 gives "<label> 45%" normally and "<label> %45" in those cases.
                if(ViewCompat.getLayoutDirection(mRootView) == ViewCompat.LAYOUT_DIRECTION_RTL
                        && !(currentLocale.getLanguage().equals("iw")) || currentLocale.getLanguage().equals("tr")) {
                    batteryText = getResources().getString(R.string.battery_card_battery_text) + " " + "%"+currentBatteryLevel ;
                }
                Log.d(TAG, "batteryText :: "+batteryText);
                batteryTextview.setText(batteryText);
                batteryTextview.setContentDescription(batteryText);
            }
            // Widget start and stop only flip the button and the start flag without changing the
            // layouts; the menu stop also resets the layouts, animation and wake lock, but only
            // while the fragment is visible.
            if (isStopAlertMenuCheck) {
                if (ACTION_STOP_FIND_MY_GEAR_WEARABLE_WIDGET.equals(intent.getAction())) {
                    mEnableButton.setEnabled(true);
                    mEnableButtonState = true;
                    isStartButtonClickCheck = false;
                } else if (ACTION_START_FIND_MY_GEAR_WEARABLE_WIDGET.equals(intent.getAction())) {
                    mEnableButton.setEnabled(false);
                    mEnableButtonState = false;
                    isStartButtonClickCheck = true;
                } else if (ACTION_STOP_FIND_MY_GEAR_WEARABLE.equals(intent.getAction()) && isVisible()) {
                    if (mAnimFindMyWatch != null && mAnimFindMyWatch.isRunning()) {
                        mAnimFindMyWatch.stop();
                    }
                    mRelStart.setVisibility(View.VISIBLE);
                    mRelStop.setVisibility(View.GONE);
                    getActivity().invalidateOptionsMenu();
                    mImgFindMyWatchSearching.setVisibility(View.GONE);
                    mImgFindMyWatchSearching.clearAnimation();
                    removeWakeLock();
                    isStartButtonClickCheck = false;
                    isStopAlertMenuCheck = false;
                }
            }
        }
    }

    /**
     * Holds the fragment through a WeakReference so the telephony service's hold on this listener
     * does not keep a destroyed fragment alive.
     */
    private static class CallListener extends PhoneStateListener {
        WeakReference<HMFindMyWearableActivity> fragment;
        CallListener(HMFindMyWearableActivity fr) {
            this.fragment = new WeakReference<>(fr);
        }
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                // A ringing or off-hook phone during a search triggers the same path as tapping
                // stop, by calling onClick with the stop button.
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (fragment.get() != null) {
                        HMFindMyWearableActivity fr = fragment.get();
                        if (fr.isStartButtonClickCheck) {
                            fr.onClick(fr.mDisableButton);
                        }
                    } else {
                        Log.d(TAG, "onCallStateChanged :: fragment already destroyed");
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * A rotation that remembers the last angle it drew, so updateAnimationSpeed can start the next
     * rotation from there.
     */
    private static class CustomRotateAnimation extends RotateAnimation {

        private float lastSetDegree;
        private float fromDegrees, toDegrees;
        CustomRotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue,
                              int pivotYType, float pivotYValue) {

            super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
            this.fromDegrees = fromDegrees;
            this.toDegrees = toDegrees;
            lastSetDegree = this.fromDegrees;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Recomputes the drawn angle by linear interpolation: from 90 to 450 at time 0.5 gives
            // 270. With the infinite repeat the time restarts at 0 on each cycle, so the value
            // stays between fromDegrees and toDegrees.
            lastSetDegree = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        }

        float getLastDegree() {
            return lastSetDegree;
        }
    }

    /**
     * Only RSSI results are used; connection state changes are ignored, and polling keeps calling
     * readRemoteRssi whether or not the connection succeeded.
     */
    private BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // Failed reads are ignored. A reading of -5 dBm or higher gives the 1000 ms spin,
            // anything lower the 2500 ms default; for example -3 spins fast and -60 slow.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                android.util.Log.d(TAG, "onReadRemoteRssi: rssi :" + rssi);
                if (rssi >= -5) {
                    postAnimationSpeed(STRONG_SIGNAL_ROTATION_DURATION);
                } else {
                    postAnimationSpeed(DEFAULT_ROTATION_DURATION);
                }
            }
        }
    };
}
