/*
 * Shows a screen for turning remote control of the connected wearable on or off and, while it is
 * on, for locating, locking or resetting the wearable. onStart binds the views, hides the locate
 * row for some devices, and builds a ControlRemotelyStatusManager that reports back through
 * launchSamsungAccountSignalHandler. onResume registers SetupHandler with HostManagerInterface,
 * redraws the rows from stored preferences and asks for location permission. Switching off only
 * writes the preference, while switching on is handed to the manager, which may ask this fragment
 * to start a sign-in whose result returns through onActivityResult. Replies from the wearable
 * arrive in SetupHandler, and onDestroy removes that listener.
 */
package com.samsung.android.gearoplugin.activity.findwearable;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.connection.SAWebViewActivity;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

public class HMRemoteContolActivity extends BaseFragment implements View.OnClickListener {
    private static String TAG = HMRemoteContolActivity.class.getSimpleName();
    /**
     * Runs the delayed locate action; it uses the looper of the thread that constructs the
     * fragment.
     */
    private final Handler handler = new Handler();
    /**
     * Built in onStart with this fragment passed in; it runs the address lookup and shows the
     * scanning popup for the locate row.
     */
    private FindMyWearableLocation mFindMyWearableLocation;
    private String mBTAddress;
    private HostManagerInterface mHostManagerInterface = null;
    /**
     * Host activity, taken on the first onStart and kept across later restarts of the fragment.
     */
    private Activity mContext = null;
    private RelativeLayout locateLayout;
    /**
     * Row whose sub text shows On or Off for the wearable's screen lock, set in
     * prepareRemoteControlActivity.
     */
    private SettingDoubleTextItem lockLayout = null;
    private RelativeLayout resetLayout;
    private TextView locateTv;
    private TextView resetTv;
    private String mDeviceId;
    /**
     * Recreated on every onStart; onResume registers whichever instance is current.
     */
    private SetupHandler mSetupHandler;
    private Handler mSamsungAccountHandler;
    private Switch mRemoteOnOffSwitch;
    private TextView mRemoteDescriptionText;
    private TextView mOnOffTextView;
    private RelativeLayout mRemoteOnOffLayout;
    private ControlRemotelyStatusManager mControlRemotelyStatusManager;
    /**
     * Static, so every instance of this fragment shares one flag and it outlives a single instance
     * until onCreateView resets it.
     */
    private static boolean mIsLocationPersmissionSet = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_fmg_remote_control, container, false);
        // Each opening of the screen may ask once more; a denial stops the asking until then.
        mIsLocationPersmissionSet = true;
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
        if (mContext == null) {
            mContext = getActivity();
        }
        // A new handler each start means a listener registered earlier is replaced at the next
        // onResume.
        mSetupHandler = new SetupHandler();
        // Views are looked up through the host activity rather than the inflated view, so the
        // layout must already be attached to the activity by onStart.
        locateLayout = (RelativeLayout) getActivity().findViewById(R.id.remote_control_locate_gear);
        lockLayout = (SettingDoubleTextItem) getActivity().findViewById(R.id.remote_control_lock_gear);
        resetLayout = (RelativeLayout) getActivity().findViewById(R.id.remote_control_reset_gear);
        locateTv = (TextView) getActivity().findViewById(R.id.tv_locate_gear);
        resetTv = (TextView) getActivity().findViewById(R.id.tv_reset_gear);
        View mLocateDivider = getActivity().findViewById(R.id.divider_locate_gear);
        mRemoteDescriptionText = (TextView) getActivity().findViewById(R.id.control_remotely_text);
        mRemoteOnOffLayout = (RelativeLayout) getActivity().findViewById(R.id.switch_container);
        mRemoteOnOffSwitch = (Switch) getActivity().findViewById(R.id.switch_btn);
        mOnOffTextView = (TextView) getActivity().findViewById(R.id.switch_text);
        mSamsungAccountHandler = new launchSamsungAccountSignalHandler();
        // The manager gets the sign-in signal handler so that it can ask this fragment to refresh
        // the rows or open a sign-in screen.
        mControlRemotelyStatusManager = new ControlRemotelyStatusManager(getActivity(), mSamsungAccountHandler);
        mControlRemotelyStatusManager.init();
        mRemoteOnOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from the toggle is printed and swallowed, so a failure leaves the
                // switch as it was.
                try {
                    onClickRemoteConnectionOnOff();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        String mDeviceName = HostManagerUtils.getBTName(mDeviceId);
        Log.d(TAG, "mDeviceName : " + mDeviceName);
        mHostManagerInterface = HostManagerInterface.getInstance();
        String mDeviceModelNumber = HostManagerUtils.getGearModelName(mDeviceId);
        Log.d(TAG, "mDeviceModelNumber : " + mDeviceModelNumber);
        // The locate row and its divider are hidden for either of the two listed model numbers, or
        // when the wearable does not report the "gps" feature.
        if ("SM-R720".equals(mDeviceModelNumber) || "SM-R732".equals(mDeviceModelNumber)
                || !(Utilities.isSupportFeatureWearable(HostManagerUtils.getCurrentDeviceID(mContext),
                "gps"))) {

            locateLayout.setVisibility(View.GONE);
            mLocateDivider.setVisibility(View.GONE);
        }
        // Listeners are attached even to a hidden locate row; a row with GONE visibility cannot be
        // tapped.
        locateLayout.setOnClickListener(this);
        lockLayout.setOnClickListener(this);
        resetLayout.setOnClickListener(this);
        // Same call as for mDeviceId, so both fields hold the same device id.
        mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);
        mFindMyWearableLocation = new FindMyWearableLocation(mContext, mHostManagerInterface, mBTAddress, this);
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");

        // Registered on each resume and cleared only in onDestroy, so replies still reach
        // SetupHandler while the screen is paused.
        HostManagerInterface.getInstance().setControlRemotelyFMGSetupListener(mSetupHandler);
        // Redraws the switch and rows from the stored values each time the screen comes back.
        prepareRemoteControlActivity();

        // Checked on every resume, but requested only while not denied since the screen opened.
        // The rationale dialog's OK asks again with the same code 130, and its cancel leaves the
        // screen via back press.
        if (mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            mIsLocationPersmissionSet = true;
        }
        // Example: on first open without permission the flag is true, so a request is made; after
        // a denial the flag is false and later resumes skip the request; if the user then grants
        // it in system settings, the check above sets the flag back to true.
        if(mIsLocationPersmissionSet && mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "android.Manifest.permission_group.LOCATION not granted.Lets request");
            // When the system says a rationale should be shown, the custom dialog is shown before
            // the system prompt.
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                showAlertDialog(130);
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        130);
            }
        }
    }

    /**
     * Drives every row from one boolean: the description and switch texts, the switch, and whether
     * locate, lock and reset respond.
     */
    private void setUIForControlRemotelyLayout(boolean remoteStatus){
        if(remoteStatus){
            mRemoteDescriptionText.setText(R.string.control_remotely_on_text);
            mOnOffTextView.setText(R.string.on_text);
        }else{
            mRemoteDescriptionText.setText(R.string.control_remotely_off_text);
            mOnOffTextView.setText(R.string.off_text);
        }
        // onClickRemoteConnectionOnOff reads isChecked to decide the direction, so the switch must
        // match the stored value set here.
        mRemoteOnOffSwitch.setChecked(remoteStatus);

        // When off, locate and reset are disabled, not focusable and not clickable, so onClick
        // gets no clicks from them.
        locateLayout.setEnabled(remoteStatus);
        locateLayout.setFocusable(remoteStatus);
        locateLayout.setClickable(remoteStatus);

        resetLayout.setEnabled(remoteStatus);
        resetLayout.setFocusable(remoteStatus);
        resetLayout.setClickable(remoteStatus);

        locateTv.setTextColor(remoteStatus?getResources().
                getColor(R.color.normal_text_color):getResources().
                getColor(R.color.list_text_disabled));

        // The lock row is only enabled or disabled here; its sub text colour is set only in the on
        // case.
        lockLayout.setEnabled(remoteStatus);
        if(remoteStatus){
            lockLayout.setSubTextColor(getResources().getColor(R.color.choosed_subtext_orange));
        }

        resetTv.setTextColor(remoteStatus?getResources().
                getColor(R.color.normal_text_color):getResources().
                getColor(R.color.list_text_disabled));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remote_control_locate_gear:
                // Disabled for the 250 ms delay so repeated taps do not start several lookups; the
                // runnable enables it again in both branches.
                locateLayout.setEnabled(false);
                LoggerUtil.insertLog(mContext, "C011",
                        "Locate Gear");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the shared permission flag when the runnable runs, not when the
                        // row was tapped.
                        if(!mIsLocationPersmissionSet) {
                            Toast.makeText(mContext, "Location Permission is disabled ", Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            Log.d(TAG, "onClicked popupmenu item1");
                            // Starts the lookup before showing the popup; the same popup method is
                            // called with true in onDestroy.
                            mFindMyWearableLocation.addressLookupTask();
                            mFindMyWearableLocation.showGearLocationScanningPopup(false);
                        }
                        locateLayout.setEnabled(true);
                    }
                }, 250L);
                break;
            case R.id.remote_control_lock_gear:
                Log.d(TAG, "onClicked popupmenu item3 lock gear");
                LoggerUtil.insertLog(mContext, "C016",
                        "Lock Gear Tab");
                // Lock and reset open second-level fragments instead of acting here.
                Navigator.startSecondLvlFragment(getActivity(), HMLockGearFromFMG.class);
                break;
            case R.id.remote_control_reset_gear:
                Log.d(TAG, "onClicked popupmenu item4");
                Navigator.startSecondLvlFragment(getActivity(), HMResetGearFromFMG.class);
                break;

        }
    }

    private void onClickRemoteConnectionOnOff() {
        Log.d(TAG, "onClickRemoteConnectionOnOff");
        // A checked switch means remote control is on and this tap turns it off locally: only the
        // preference and the rows change, and nothing is sent to the wearable here.
        if (mRemoteOnOffSwitch.isChecked()) {
            Log.d(TAG, "onClickRemoteConnectionOnOff :: isChecked " + mRemoteOnOffSwitch.isChecked());
            updatePreferenceForControlRemotely(false);
            setUIForControlRemotelyLayout(false);
        } else {
            Log.d(TAG, "onClickRemoteConnectionOnOff :: isChecked " + mRemoteOnOffSwitch.isChecked());
            // Turning on is left to the manager, which may need a sign-in first; the rows update
            // later through SCS_REMOTE_CONNECTION_UPDATE_UI or SetupHandler.
            mControlRemotelyStatusManager.controlRemotelyOn();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "SCS::requestCode : " + requestCode + ", resultCode : " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        boolean settingValue = true;
        // Result of the sign-in screen started by launchSamsungAccountSignalHandler, whether
        // through the popup intent or the fallback intent.
        if (requestCode == GlobalConst.SCS_REQUEST_CODE_SA_SIGNIN) {
            if (mHostManagerInterface == null) {
                mHostManagerInterface = HostManagerInterface.getInstance();
            }
            // True only for RESULT_OK; cancel or any other code gives false.
            settingValue = (resultCode != Activity.RESULT_OK)? false:true;
            if (settingValue) {
                int code = SARequestAppInfo
                        .requestModeToCode(SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS);
                // On success a token is requested for this device with the mode code; on failure
                // the 3G connection setting is requested off.
                mHostManagerInterface.requestToken(code, mBTAddress);
            } else {
                mHostManagerInterface.request3GConnectionSetting(false);
            }

            if(resultCode == Activity.RESULT_OK) {
                // The manager is told only on success, so it can carry on turning remote control
                // on.
                mControlRemotelyStatusManager.fromSignedInActivityResult();
            }
        } else if (requestCode == GlobalConst.SCS_REQUEST_CODE_SA_SIGNIN_WEBVIEW) {
            if (resultCode == GlobalConst.SCS_WEBVIEW_NETWORK_ERROR) {
                // One-button error dialog whose OK only dismisses it.
                final CommonDialog errorDialog = new CommonDialog(mContext, 1,
                        0, 1);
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
                if(mControlRemotelyStatusManager != null) {
                    mControlRemotelyStatusManager.fromSignedInActivityResult();
                }
            }
        }
    }


    /**
     * The file name and the key are the same string; mode 0 is MODE_PRIVATE, and
     * prepareRemoteControlActivity reads this key back with a default of false.
     */
    private void updatePreferenceForControlRemotely(Boolean value) {
        SharedPreferences pref;
        pref = mContext.getSharedPreferences("findMyDeviceControlRemotelyPref", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("findMyDeviceControlRemotelyPref", value);
        // apply writes in the background, but the in-memory value is updated at once, so a read
        // right after sees the new value.
        editor.apply();

    }

    /**
     * Only status 130 has a message and button listeners; any other value leaves the message null
     * and the buttons without listeners.
     */
    private void showAlertDialog(int status) {
        Log.d(TAG, "showAlertDialog() status:" + status);
        final CommonDialog commonDialog = new CommonDialog(mContext, 1, 0,
                3);
        commonDialog.createDialog();

        String alertTittle = "Permission";

        commonDialog.setTitle(alertTittle);
        // Not cancelable, so the user has to pick OK or cancel.
        commonDialog.setCancelable(false);

        String dialogText = null;

        switch (status) {

            case 130:
                dialogText = "Need Location permission for working functionality";
                break;
        }
        commonDialog.setMessage(dialogText);

        switch (status) {
            case 130:
                // OK dismisses first and then starts the same system request onResume would make,
                // so onRequestPermissionsResult handles both paths.
                commonDialog.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonDialog.dismiss();
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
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
        }
    }

    @Override
    public void onRequestPermissionsResult(int request, String[] permissions, int[] grantResult) {

        // Other request codes are ignored and leave the flag unchanged.
        if (request == 130) {
            // The grant array can be empty when the request is interrupted, hence the length
            // check. The outcome is logged and kept in the permission flag.
            if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "onRequestPermissionsResult() STATUS_REQUEST_PERMISSION_GRANTED: granted");
                mIsLocationPersmissionSet = true;
            }else{
                Log.d(TAG, "onRequestPermissionsResult() STATUS_REQUEST_PERMISSION_LOCATION: denied");
                mIsLocationPersmissionSet = false;
            }

        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG,"onDestroy");
        super.onDestroy();
        if (mSetupHandler != null) {
            mSetupHandler = null;
        }
        if (mFindMyWearableLocation != null) {
            // Called with true on teardown, the opposite of the false used when locating starts.
            mFindMyWearableLocation.showGearLocationScanningPopup(true);
        }
        // Clears the listener so HostManagerInterface no longer delivers wearable replies to this
        // fragment.
        HostManagerInterface.getInstance().setControlRemotelyFMGSetupListener(null);

    }

    private void prepareRemoteControlActivity() {
        // The lock sub text is set only when the wearable reports this feature; otherwise it keeps
        // whatever the layout gives it.
        if(Utilities.isSupportFeatureWearable(mDeviceId, "support.fmg.remoteunlock")){
            String flag_remotelock_string = mHostManagerInterface.
                    getPreferenceWithFilename(mBTAddress, "screenlock", "screenlock_key");
            // Only the exact string "gearLock" means on; any other value, null included, shows
            // Off.
            boolean flag_remotelock = "gearLock".equals(flag_remotelock_string) ? true : false;
            Log.d(TAG, "flag_remotelock" + flag_remotelock);
            // Also called from launchSamsungAccountSignalHandler, whose message can arrive after
            // the fragment is detached, so views and resources are touched only while it is added.
            if (isAdded()) {
                if (flag_remotelock) {
                    lockLayout.setSubText(R.string.on_text);
                } else {
                    lockLayout.setSubText(R.string.off_text);
                }
            }
        }

        SharedPreferences pref;
        pref = mContext.getSharedPreferences("findMyDeviceControlRemotelyPref", 0);
        // Defaults to false, so before the first toggle the screen shows remote control as off
        // with locate and reset disabled.
        boolean findMyDeviceControlRemotelyPref = pref.getBoolean("findMyDeviceControlRemotelyPref", false);
        Log.d(TAG, "findMyDeviceControlRemotelyPref : " + findMyDeviceControlRemotelyPref);

        if (isAdded()) {
            setUIForControlRemotelyLayout(findMyDeviceControlRemotelyPref);
        }
    }

    /**
     * Initializes the custom action bar ui.
     */
    @Override
    protected void customizeActionBar() {
        // Buttons are cleared before the title is set, so only the title is shown on this screen.
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.remote_control);
    }

    /**
     * Handles only the message sent when the wearable reports its 3G connection value; other
     * message codes are ignored.
     */
    private class SetupHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case GlobalConst.JSON_MESSAGE_3G_CONNECTION_VALUE_SET_FROM_WEARABLE:
                    Log.d(TAG, "ConnectionsGroupListener::dismiss remote dialog");
                    Bundle data = msg.getData();
                    // Bundle values arrive as strings; Boolean.valueOf gives true only for "true"
                    // in any case, so a missing value reads as false.
                    boolean settingValue = Boolean.valueOf(data.getString("setting_value"));

                    boolean endProgress = Boolean.valueOf(data.getString("end_progress"));
                    String errorCode = data.getString("error_code");
                    Log.d(TAG, "mConnectionsGroupListener.handleMessage() settingValue : " + settingValue +
                            " endProgress : " + endProgress + " errorCode : " + errorCode);
                    // The manager refreshes its setting and is given the error code, which may be
                    // null, before the progress dialog is considered.
                    mControlRemotelyStatusManager.updateRemoteControlSetting();
                    mControlRemotelyStatusManager.showSAErrorPopup(errorCode);
                    // The progress dialog is closed only when the wearable marks the end of
                    // progress; the fragment's added and removing states are passed along.
                    if (endProgress) {
                        mControlRemotelyStatusManager.dismissRemoteTurnOnDialog(isAdded(), isRemoving());
                    }
                    break;
            }
        }
    }

    /**
     * Receives signals from ControlRemotelyStatusManager: refresh the rows, open the sign-in
     * popup, or open the web view sign-in.
     */
    private class launchSamsungAccountSignalHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case GlobalConst.SCS_REMOTE_CONNECTION_UPDATE_UI:
                    //Update UI for Control Remotely
                    Log.d(TAG, "GlobalConst.SCS_REMOTE_CONNECTION_UPDATE_UI:");
                    prepareRemoteControlActivity();
                    break;
                case GlobalConst.SCS_LAUNCH_SAMSUNG_ACCOUNT:
                    //launch SA popup
                    Log.d(TAG, "SCS::Handler::trigger launch SA");
                    // The popup intent is tried first and any exception falls back to the plain
                    // intent; both use the same request code, so onActivityResult treats them
                    // alike.
                    try {
                        startActivityForResult(HostManagerUtils
                                .getSamsungAccountIntentPopupInterface(), GlobalConst.SCS_REQUEST_CODE_SA_SIGNIN);
                    } catch (Exception e) {
                        startActivityForResult(HostManagerUtils.getSamsungAccountIntent(),
                                GlobalConst.SCS_REQUEST_CODE_SA_SIGNIN);
                    }
                    break;
                case GlobalConst.SCS_LAUNCH_SAMSUNG_ACCOUNT_WEBVIEW:
                    //launch SA webview
                    Log.d(TAG, "SCS::Handler::trigger launch SAWebView");
                    // The device's ANDROID_ID is read only to be logged here.
                    final String UUID = Settings.Secure
                            .getString(getActivity().getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                    Log.d(TAG, "SCS::Redirect to SCS for other devices...uid : " + UUID);
                    // The web view activity gets the token request mode, and its result returns
                    // under the web view request code.
                    Intent intent = new Intent(getActivity(), SAWebViewActivity.class);
                    intent.putExtra("requestMode", SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS);
                    startActivityForResult(intent, GlobalConst.SCS_REQUEST_CODE_SA_SIGNIN_WEBVIEW);
                    break;
            }
        }
    }
}
