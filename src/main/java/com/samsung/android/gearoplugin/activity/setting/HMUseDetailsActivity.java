/*
 * Shows battery use details for one app on the connected watch, read from the hosting activity's
 * intent extras, and offers a follow-up action for two packages: the watch face package opens the
 * clock list and the notification package opens notification management. For watch faces, the
 * button first checks a stored file-loaded preference; if none is recorded, it asks the wearable
 * for watch face resources and shows a progress dialog that the main activity handler advances.
 * Preview success or failure broadcasts close that dialog. Only a success with a verified clock
 * list goes straight to ClockFragment; otherwise a waiting dialog holds until an icon response
 * broadcast or a 20-second timeout. The handler and receiver are attached in onStart and removed
 * in onStop.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.backuprestore.RestoreCommonDialog;
import com.samsung.android.gearoplugin.activity.clocks.ClockFragment;
import com.samsung.android.gearoplugin.activity.clocks.ClockUtils;
import com.samsung.android.gearoplugin.activity.notification.NotificationManageFragment;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

/**
 * Although it is named as an activity, it is a fragment built on BaseFragment, so its action bar
 * helper and lifecycle come from that base class.
 */
public class HMUseDetailsActivity extends BaseFragment{
    private static final String TAG = HMUseDetailsActivity.class.getSimpleName();
    private ImageView mAppiconCircle;
    private TextView mAppNameText;
    private SettingDoubleTextItem mBatteryLayout;
    private SettingDoubleTextItem mPowerUseLayout;
    private Button mUseDetailsButton;
    /**
     * Read from the "battery_ratio" extra, which defaults to 0 when absent, and formatted into the
     * battery row's subtext by initialize.
     */
    private int mBatteryRatio;
    private String mAppname;
    private String mAppIconName;
    /**
     * Decides which branch initialize takes, and must be non-null by then because equals is called
     * on it.
     */
    private String mAppPackageName;
    /**
     * Assigned in onCreateView to the hosting activity; the receiver, dialogs and navigation all
     * rely on it.
     */
    private Context mContext;
    /**
     * Null whenever no watch face progress dialog is open; the back key handler and closeWFDialog
     * both clear it after dismissing.
     */
    private RestoreCommonDialog mWatchfaceCommonDialog;
    /**
     * Stays false until the first progress update arrives and is never reset, so any dialog
     * prepared afterwards opens straight with the loading message instead of the indeterminate
     * wait.
     */
    private boolean mIndeterminateProgessState = false;
    public static final String CLASS_NAME_NOTIFICATIONS = "com.samsung.wnotification2";
    public static final String CLASS_NAME_WATCH_FACE = "com.samsung.watchface";
    /**
     * Holds STATE_FT_SUCCESS or STATE_FT_FAILED. It is set from the stored preference in
     * startWFLoading and by the preview broadcasts, and isWFLoaded compares against it.
     */
    private String isFileLoaded;
    private static final String STATE_FT_SUCCESS = "success";
    private static final String STATE_FT_FAILED = "failure";
    /**
     * Registered as the main activity setup listener in onStart and cleared in onStop.
     * Message 4044 carries an int "progress_value" that is forwarded to the watch face progress
     * dialog.
     */
    private final Handler mMainActivityHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d(TAG, "mMainActivityHandler ..");
            switch (msg.what) {
                case GlobalConst.JSON_MESSAGE_WATCH_FACE_PROGESS_UPDATE_FROM_WEARABLE: {
                    Bundle bundle = msg.getData();
                    int progress_value = bundle.getInt("progress_value");
                    Log.d(TAG, "JSON_MESSAGE_WATCH_FACE_PROGESS_UPDATE_FROM_WEARABLE - progress_value: "
                            + progress_value);
                    // The second argument is unused by onWFProgressUpdate, so null is passed.
                    onWFProgressUpdate(progress_value, null);
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    private BroadcastReceiver mWatchFaceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The GEARPAY action is registered in onStart but matches none of these branches, so
            // it is ignored here.
            String broadcastMessage = intent.getAction();
            if (broadcastMessage.equalsIgnoreCase("JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW_FROM_WEARABLE")) {
                Log.i(TAG, "broadcastMessage : JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW_FROM_WEARABLE");
                isFileLoaded = STATE_FT_SUCCESS;
                // Passing false means navigation follows only if the progress dialog was still
                // showing, so a result that arrives after a back-key cancel or after onPause is
                // dropped.
                closeWFProgressDialog(false);
            } else if (broadcastMessage
                    .equalsIgnoreCase("JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW_FROM_WEARABLE_FAILED")) {
                Log.i(TAG, "broadcastMessage : JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW_FROM_WEARABLE_FAILED");
                // Recording failure makes isWFLoaded false, so closeWFProgressDialog only
                // dismisses the dialog and opens nothing.
                isFileLoaded = STATE_FT_FAILED;
                closeWFProgressDialog(false);
            } else if (broadcastMessage.equalsIgnoreCase("MGR_APPS_ICON_RES")) {
                Log.i(TAG, "broadcastMessage : MGR_APPS_ICON_RES intent");
                if (Utilities.DEBUGGABLE()) {
                    Toast.makeText(mContext, "broadcastMessage : MGR_APPS_ICON_RES intent", Toast.LENGTH_LONG).show();
                }
                // Ends the waiting dialog that closeWFProgressDialog may have started and opens
                // the clock list.
                closeWaitingProgress();
            }
        }
    };
    
    public void onCreate(Bundle savedInstanceState){
        Log.d(TAG, "onCreate()");
        // The hosting activity must be started with extras; if getExtras returns null, the reads
        // below throw, and missing strings come back null.
        Intent intent = getActivity().getIntent();
        Bundle data = intent.getExtras();
        mBatteryRatio = data.getInt("battery_ratio");
        mAppname = data.getString("app_name");
        mAppIconName = data.getString("app_icon");
        mAppPackageName = data.getString("app_package_name");
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        Log.i(TAG, "onCreateView()");
        View v = inflater.inflate(R.layout.activity_use_details_smartmanager, container, false);
        // Must be set here, before onStart registers the receiver and initialize reads resources
        // through it.
        mContext = getActivity();
        mAppiconCircle = v.findViewById(R.id.appicon_circle);
        mAppNameText = v.findViewById(R.id.appname_text);
        mBatteryLayout = v.findViewById(R.id.battery_layout);
        mPowerUseLayout = v.findViewById(R.id.power_use_layout);
        mUseDetailsButton = v.findViewById(R.id.button_use_details_smart_manager);

        mBatteryLayout.setSubTextColor(getResources().getColor(R.color.settings_card_subtext_color));
        mPowerUseLayout.setSubTextColor(getResources().getColor(R.color.settings_card_subtext_color));

        Log.d(TAG, "CM::HMUseDetailsActivity onCreateView");
        return v;
    }
    
    public void onStart(){
        Log.i(TAG, "onStart()");
        super.onStart();
        // Routes wearable progress messages to mMainActivityHandler; onStop replaces it with null.
        HostManagerInterface.getInstance().setMainActivitySetupListener(mMainActivityHandler);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW_FROM_WEARABLE");
        intentFilter.addAction("JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW_FROM_WEARABLE_FAILED");
        intentFilter.addAction("com.samsung.android.gearplugin.GEARPAY_CHANGED_ENABLE");
        intentFilter.addAction("MGR_APPS_ICON_RES");

        // Only senders that hold this permission can deliver these actions to the receiver.
        mContext.registerReceiver(mWatchFaceBroadcastReceiver, intentFilter,
                "com.samsung.accessory.permission.ACCESSORY_FRAMEWORK", null);
        // Runs on every start, so texts and button listeners are rebound each time the fragment
        // returns from another screen.
        initialize();
    }
    
    public void onResume(){
        Log.i(TAG, "onResume()");
        // Reapplies the title width 200 ms after resume, and only if the base class has provided
        // an action bar helper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mActionBarHelper != null)
                    mActionBarHelper.setActionBarTitleWidth(mActionBarHelper.getActionBarWidth());
            }
        }, 200);
        super.onResume();
    }

    public void onPause() {
        Log.d(TAG, "onPause()");
        super.onPause();
        // Dismisses any open watch face progress dialog, so a later preview broadcast finds no
        // dialog and does not navigate.
        closeWFDialog();
    }

    public void onStop() {
        Log.d(TAG, "onStop()");
        super.onStop();
        // Detaches the handler so progress messages stop reaching this fragment while it is
        // stopped.
        HostManagerInterface.getInstance().setMainActivitySetupListener(null);
        try {
            if (mWatchFaceBroadcastReceiver != null) {
                // Unregistering a receiver that is not registered throws IllegalArgumentException;
                // any exception here is swallowed.
                mContext.unregisterReceiver(mWatchFaceBroadcastReceiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears buttons and sets the same title that initialize sets from the string resource.
     */
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.use_details_activity);
    }
    
    void initialize(){
        mActionBarHelper.setActionBarTitle(mContext.getResources().getString(R.string.use_details_activity));
        mAppNameText.setText(mAppname);
        // For example, a ratio of 37 is substituted into the last_used_text_battery format string.
        mBatteryLayout.setSubText(getString(R.string.last_used_text_battery, mBatteryRatio));
        
        // Any package other than these two leaves the icon, the power-use subtext and the button's
        // click handling unset.
        if (mAppPackageName.equals(CLASS_NAME_WATCH_FACE)){
            Drawable appIcon;
            // Context.getDrawable exists only from API 21; older versions use the deprecated
            // Resources call.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                appIcon = mContext.getDrawable(R.drawable.gear_manager_watchface);
            } else {
                appIcon = mContext.getResources().getDrawable(R.drawable.gear_manager_watchface);
            }
            if (appIcon != null) {
                mAppiconCircle.setImageDrawable(appIcon);
            }
            mPowerUseLayout.setSubText(getString(R.string.second_subtext_watchface_battery_tip2));
            mUseDetailsButton.setText(getString(R.string.menu_home_screen));
            mUseDetailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startWFLoading();
                }
            });
        } else if (mAppPackageName.equals(CLASS_NAME_NOTIFICATIONS)){
            // The icon comes from image bytes stored for the current device, and the default image
            // stays when none is found.
            BitmapDrawable appIcon = getIconDrawable(mAppIconName);
            if (appIcon != null) {
                mAppiconCircle.setImageDrawable(appIcon);
            }
            mPowerUseLayout.setSubText(getString(R.string.second_subtext_notifications_battery_tip));
            mUseDetailsButton.setText(getString(R.string.manage_notifications));
            mUseDetailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.startSecondLvlFragment(mContext, NotificationManageFragment.class, new Navigator.IntentHandler() {
                        @Override
                        public void addDataToIntent(Intent intent) {
                            // NEW_TASK is set on the intent that Navigator builds for the
                            // notification management screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                    });

                }
            });
        }
    }
    
    @SuppressWarnings("deprecation")
    BitmapDrawable getIconDrawable(String appIconName) {
        BitmapDrawable bitmapDrawable = null;

        // A null name returns null, and the caller keeps the layout's default icon.
        if (appIconName == null) {
            Log.e(TAG, "getIconDrawable appIconName is null.");
        } else {
            byte[] appImage = HostManagerInterface.getInstance().getImageByteArray(
                    HostManagerUtils.getCurrentDeviceID(mContext), appIconName);
    
            if (appImage != null) {
                // The bytes are copied to an app image file before decoding, so the file exists
                // even if decoding fails.
                HostManagerUtils.copyAppImageFile(mContext, appIconName, appImage);
                // BitmapFactory.decodeByteArray returns null for undecodable data, and the
                // drawable then wraps a null bitmap.
                Bitmap iconBitmap = BitmapFactory.decodeByteArray(appImage, 0, appImage.length);
                bitmapDrawable = new BitmapDrawable(mContext.getResources(), iconBitmap);
            }
        }
    
        return bitmapDrawable;
    }

    private void startWFLoading() {
        String deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        String deviceType = HostManagerUtils.getDeviceType(deviceId);

        // The preference file is "FileLoadedStatus", and the key is the device type plus
        // "_isFileLoaded", so a type T reads "T_isFileLoaded".
        String loadedFileVersion = HostManagerInterface.getInstance().getPreferenceWithFilename(deviceId,
                "FileLoadedStatus", deviceType + "_isFileLoaded");
        // Only emptiness is checked: any non-empty stored value counts as already loaded.
        isFileLoaded = ((loadedFileVersion == null) || loadedFileVersion.isEmpty()) ? STATE_FT_FAILED : STATE_FT_SUCCESS;
        Log.d(TAG, "isFileLoaded " + isFileLoaded + " loadedFileVersion " + loadedFileVersion);

        if (STATE_FT_FAILED.equalsIgnoreCase(isFileLoaded) || TextUtils.isEmpty(isFileLoaded)) {
            Log.d(TAG, "isFileLoaded " + isFileLoaded + "Sending watch req to gear");
            // The results come back asynchronously, as progress messages to mMainActivityHandler
            // and as preview success or failure broadcasts.
            HostManagerInterface.getInstance().sendJSONDataFromApp(deviceId, GlobalConst.JSON_MESSAGE_SEND_REQUEST_WATCHFACE_RESOURCE_FROM_APPSIDE, null);
            showWFProgressDialog();
        } else {
            // Passing true skips the open-dialog requirement, so a previously loaded state goes
            // straight to the clock file checks.
            closeWFProgressDialog(true);
        }
    }

    private void showWFProgressDialog() {
        Log.d(TAG, "showWFProgressDialog");
        // prepareWFDialog reuses an existing dialog, so repeated taps do not stack dialogs.
        mWatchfaceCommonDialog = prepareWFDialog();
        if (mWatchfaceCommonDialog.isShowing() == false) {
            mWatchfaceCommonDialog.show();
        }
    }

    private void onWFProgressUpdate(int progress, String strings) {
        Log.d(TAG, "onWFProgressUpdate [" + progress + "]");

        if (mWatchfaceCommonDialog != null) {
            // The first update switches the dialog from indeterminate waiting to a determinate bar
            // with the loading message.
            if (mIndeterminateProgessState == false) {
                Log.d(TAG, "Removing the IndeterminateProgessState");
                if (mWatchfaceCommonDialog != null) {
                    mWatchfaceCommonDialog.setIndeterminate(false);
                    mWatchfaceCommonDialog.setMessage(mContext.getString(R.string.popup_loading_watchface));
                }
                mIndeterminateProgessState = true;
            }
            // Progress only moves forward: if the bar shows 40, an update of 35 is ignored and 60
            // is applied.
            if (mWatchfaceCommonDialog.getProgress() < progress) {
                mWatchfaceCommonDialog.updateProgressOnProgressBar(progress);
                mWatchfaceCommonDialog.updateProgressOnTextView(progress);
            }
        }
    }

    private void closeWFProgressDialog(boolean isLoaded) {
        Log.d(TAG, "closeWFProgressDialog");
        // closeWFDialog is evaluated first, so a showing dialog is always dismissed, even when
        // isLoaded is already true.
        if (closeWFDialog() || isLoaded) {
            if (isWFLoaded()) {
                if (mContext != null) {
                    // Entering the clock list requires both the list file and verified clock data;
                    // if either is missing, the fragment waits for the icon response.
                    boolean isClockListExisted = HostManagerUtils.isExistedFile(ClockUtils.getClockListFilePath(mContext));
                    boolean isClockFilesVerified = ClockUtils.verifyClocksData(mContext);
                    if(isClockListExisted && isClockFilesVerified){
                        Navigator.startSecondLvlFragment(mContext, ClockFragment.class);
                    } else {
                        if (Utilities.DEBUGGABLE()) {
                            if (!isClockListExisted) {
                                Toast.makeText(mContext, "No clocklist.xml!!!", Toast.LENGTH_LONG).show();
                            }
                            if (!isClockFilesVerified){
                                Toast.makeText(mContext, "No all image files!!!", Toast.LENGTH_LONG).show();
                            }
                        }
                        Log.e(TAG, "Failed to enter watchface menu!!!");
                        // The waiting dialog is resolved either by MGR_APPS_ICON_RES through
                        // closeWaitingProgress or by the 20-second timeout.
                        startWaitingProgress();
                    }
                }
            }
        }
    }

    private boolean isWFLoaded() {
        return STATE_FT_SUCCESS.equals(isFileLoaded);
    }

    private RestoreCommonDialog prepareWFDialog() {
        // Built only when no dialog exists; the message depends on whether progress updates have
        // already started.
        if (mWatchfaceCommonDialog == null) {
            mWatchfaceCommonDialog = new RestoreCommonDialog(mContext);
            mWatchfaceCommonDialog.createDialog();
            if (mIndeterminateProgessState == false) {
                mWatchfaceCommonDialog.setIndeterminate(true);
                mWatchfaceCommonDialog.setMessage(mContext.getString(R.string.progressdialog_please_wait));
            } else {
                mWatchfaceCommonDialog.setMessage(mContext.getString(R.string.popup_loading_watchface));
            }
            mWatchfaceCommonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean returnValue = false;
                    switch (keyCode) {
                        // Back dismisses and clears the dialog and consumes the key, so a later
                        // preview result does not navigate; other keys return false and keep their
                        // default handling.
                        case KeyEvent.KEYCODE_BACK:
                            Log.d(TAG, "cancelling dialog");
                            mWatchfaceCommonDialog.dismiss();
                            mWatchfaceCommonDialog = null;
                            returnValue = true;
                            break;
                    }
                    return returnValue;
                }
            });
            mWatchfaceCommonDialog.setTitle(mContext.getString(R.string.menu_home_screen));
        }
        return mWatchfaceCommonDialog;
    }

    /**
     * Returns true only when a dialog existed and was showing, and dismisses and clears it in that
     * case; a dialog that exists but is hidden is left alone.
     */
    private boolean closeWFDialog() {
        boolean retValue = false;
        if (mWatchfaceCommonDialog != null) {
            if (mWatchfaceCommonDialog.isShowing()) {
                retValue = true;
            }
        }

        Log.d(TAG, "dismissing dialog [" + retValue + "]");
        if (retValue) {
            mWatchfaceCommonDialog.dismiss();
            mWatchfaceCommonDialog = null;
        }
        return retValue;
    }

    /**
     * Static, so one waiting dialog reference is shared by every instance of this fragment.
     */
    private static CommonDialog mWaitingProgressDialog = null;

    private void startWaitingProgress() {
        Log.i(TAG, "startWaitingProgress()");

        if (mContext != null) {
            mWaitingProgressDialog = new CommonDialog(mContext, 0, 4, 0);
            mWaitingProgressDialog.createDialog();
            mWaitingProgressDialog.setMessage(getString(R.string.progressdialog_please_wait));
        } else
            Log.e(TAG, "context is null!!!");

        // If no icon response arrives in time, open the clock list anyway
        Handler checkboxEnabler = new Handler();
        // After 20 000 ms, the clock list opens only if the dialog is still showing; if
        // closeWaitingProgress already dismissed it, isShowing is false and nothing happens.
        checkboxEnabler.postDelayed(new Runnable() {
            public void run() {
                if (mWaitingProgressDialog != null && mWaitingProgressDialog.isShowing()) {
                    mWaitingProgressDialog.dismiss();
                    mWaitingProgressDialog = null;
                    if (mContext != null) {
                        Navigator.startSecondLvlFragment(mContext, ClockFragment.class);
                    } else {
                        Log.e(TAG, "context is null!!!");
                    }
                }
            }
        }, 20 * 1000);
    }

    private void closeWaitingProgress() {
        Log.i(TAG, "closeWaitingProgress()");
        // The field is not cleared after dismissing, so the pending timeout later sees a dialog
        // that is not showing and skips its own navigation.
        if (mWaitingProgressDialog != null) {
            if (mWaitingProgressDialog.isShowing()) {
                mWaitingProgressDialog.dismiss();

                if (mContext != null) {
                    Navigator.startSecondLvlFragment(mContext, ClockFragment.class);
                } else {
                    Log.e(TAG, "context is null!!!");
                }
            } else {
                Log.e(TAG, "closeWaitingProgress() - mWaitingProgressDialog is not showing!!!");
            }
        } else {
            Log.e(TAG, "closeWaitingProgress() - mWaitingProgressDialog is null!!!");
        }
    }
}
