/*
 * Setup-wizard screen that lets the user either send the phone's accessibility settings to the
 * watch ("auto") or customize them, then moves the wizard on. On view creation it builds paths for
 * an accessibility XML and its backup under a per-device-type folder. If the XML is missing, it
 * opens a wait dialog and schedules a full-sync request 10 seconds later. A main-looper handler
 * registered with HostManagerInterface closes the dialog and cancels that request once message
 * 9900 arrives and the file exists. Choosing Auto, or pressing the first bottom button, restores
 * the XML from its backup; setNextActivity then deletes the backup and picks the next wizard step.
 */
package com.samsung.android.gearoplugin.activity.setupwizard;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.samsung.android.app.watchmanager.plugin.libfactory.settings.SystemSettingsFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMLaunchActivity;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.fullsetting.accessibility.HMAccessilbilityFragment;
import com.samsung.android.gearoplugin.activity.setting.CallforwardingUtil;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.commonui.SetupwizardBottomLayout;
import com.samsung.android.gearoplugin.esim.android.eSIMUtil;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Must be attached to an HMLaunchActivity, because setNextActivity and launchCompleteActivity cast
 * mActivity to that type; onAttach has to run before either is called.
 */
public class SetupWizardAccessibilityFragment extends Fragment {
    private static final String TAG = SetupWizardAccessibilityFragment.class.getSimpleName();

    /**
     * Created by startWaitingProgress and set back to null only when closeWaitingProgress
     * dismisses it while it is showing.
     */
    private CommonDialog mWaitingProgressDialog = null;
    private static final int TIMEOUT = 10000;

    private RadioButton mRadioButtonAuto;
    private RadioButton mRadioButtonCustom;
    protected Activity mActivity;
    HostManagerInterface mHostManagerInterface;
    /**
     * Both paths are assigned in onCreateView and read by the click listeners, copyFile calls and
     * message 9900; they are null before the view is created.
     */
    String mAccessibilityBackupFilePath;
    String mAccessibilityFilePath;
    private SetupwizardBottomLayout mBottomButtonLayout;
    private Handler mSettingHandler = null;
    /**
     * mTimeoutHandler and mRunnable are set together by startTimeoutHandler and stay null when the
     * accessibility file already existed at view creation.
     */
    private Handler mTimeoutHandler = null;
    private Runnable mRunnable = null;
    /**
     * Comes from the launch intent and stays null if neither device extra is present; every device
     * lookup in this class receives it as given.
     */
    private String mDeviceId;
    private String mDeviceName = null;
    private Intent mLaunchIntent = null;
    /**
     * Holds the same activity as mActivity, but it is taken from getActivity() in onCreate,
     * whereas mActivity is set in onAttach.
     */
    private Activity mContext;
    private TextView mMoreTextCustom;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared interface is initialised here when it is not yet available, so the later
        // settingSync calls and handler registration have an instance to work with.
        if (!HostManagerInterface.getInstance().IsAvailable()) {
            HostManagerInterface.getInstance().init(HostManagerApplication.getAppContext());
        }
        mContext = getActivity();
        mLaunchIntent = getActivity().getIntent();
        mHostManagerInterface = HostManagerInterface.getInstance();
        // "device_address" takes precedence; "deviceid" is read only when that extra is absent.
        if (mLaunchIntent != null && mLaunchIntent.hasExtra("device_address")) {
            mDeviceId = mLaunchIntent.getStringExtra("device_address");
        } else if (mLaunchIntent != null && mLaunchIntent.hasExtra("deviceid")) {
            mDeviceId = mLaunchIntent.getStringExtra("deviceid");
        }
        if (mLaunchIntent != null) {
            mDeviceName = mLaunchIntent.getStringExtra("device_name");
        }
        // Falls back to a Bluetooth-name lookup when the intent carries no "device_name", even if
        // mDeviceId is still null.
        if (mDeviceName == null) {
            mDeviceName = HostManagerUtils.getBTName(mDeviceId);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_setupwizard_accessibility, container, false);

        mBottomButtonLayout = (SetupwizardBottomLayout) view.findViewById(R.id.layout_bottom_button);

        mBottomButtonLayout = (SetupwizardBottomLayout) view.findViewById(R.id.layout_bottom_button);
        mRadioButtonAuto = (RadioButton) view.findViewById(R.id.radio_button_1);
        mRadioButtonCustom = (RadioButton) view.findViewById(R.id.radio_button_2);
        mMoreTextCustom = (TextView) view.findViewById(R.id.textView2_2);
        // Adds underlining to the link text while keeping the paint flags it already has.
        mMoreTextCustom.setPaintFlags(mMoreTextCustom.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // On first inflate the custom link is greyed out at 40% opacity unless the custom button
        // starts checked, and Next is enabled only if one of the two buttons is already checked.
        if (!mRadioButtonCustom.isChecked()) {
            mMoreTextCustom.setEnabled(false);
            mMoreTextCustom.setAlpha(0.4f);
        }
        if (mRadioButtonAuto.isChecked() || mRadioButtonCustom.isChecked()) {
            mBottomButtonLayout.setNextButtonEnabled(true);
        } else {
            mBottomButtonLayout.setNextButtonEnabled(false);
        }

        // Both files live in one folder named by getDevieType, e.g. device type "X" gives <files
        // dir>/X/accessibility.xml, while an empty type gives <files dir>//accessibility.xml.
        mAccessibilityFilePath = FileEncryptionUtils.getEncryptionContext(mContext).getFilesDir().getAbsolutePath()
                + File.separator + getDevieType()  + File.separator + "accessibility.xml";
        mAccessibilityBackupFilePath = FileEncryptionUtils.getEncryptionContext(mContext).getFilesDir().getAbsolutePath()
                + File.separator + getDevieType()  + File.separator +  "accessibility_backup.xml";
        // A missing file opens the wait dialog and arms the delayed sync; message 9900 closes the
        // dialog once the file appears.
        File file = new File(mAccessibilityFilePath);
        if (!file.exists()) {
            startWaitingProgress();
            startTimeoutHandler();
        }
        // Runs after the paths are set, because the listeners and the message handler read them.
        setListener();
        addSettingHandler();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Builds the wait dialog with a "please wait" message and outside touches that do not cancel
     * it; with no activity it only logs.
     */
    public void startWaitingProgress() {
        Log.i(TAG, "startWaitingProgress()");
        if (mContext != null) {
            mWaitingProgressDialog = new CommonDialog(mContext, 0, 4, 0);
            mWaitingProgressDialog.createDialog();
            mWaitingProgressDialog.setMessage(getString(R.string.progressdialog_please_wait));
            mWaitingProgressDialog.setCanceledOnTouchOutside(false);
            mWaitingProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    android.util.Log.d(TAG, "mWaitingProgressDialog onDismissed");
                }
            });
        } else {
            android.util.Log.d(TAG, "context is null!!!");
        }
    }

    /**
     * A dialog that exists but is not showing keeps its reference, so a later call still finds it.
     */
    public void closeWaitingProgress() {
        android.util.Log.d(TAG, "closeWaitingProgress()");
        if (mWaitingProgressDialog != null) {
            if (mWaitingProgressDialog.isShowing()) {
                mWaitingProgressDialog.dismiss();
                mWaitingProgressDialog = null;
            } else {
                android.util.Log.d(TAG, "closeWaitingProgress() - mWaitingProgressDialog is not showing!!!");
            }
        } else {
            android.util.Log.d(TAG, "closeWaitingProgress() - mWaitingProgressDialog is null!!!");
        }
    }

    private void setListener() {

        // Opens the accessibility detail screen with "isOOBE" set to true.
        mMoreTextCustom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                android.util.Log.d(TAG, "mMoreTextCustom");
                Navigator.startSecondLvlFragment(getActivity(), HMAccessilbilityFragment.class,
                        new Navigator.IntentHandler() {
                            @Override
                            public void addDataToIntent(Intent intent) {
                                intent.putExtra("isOOBE", true);
                            }
                });
            }
        });
        // Button 0 (logged as PREV) restores the XML from the backup, discarding custom edits,
        // then runs the same step selection as Next, with no settings sync.
        mBottomButtonLayout.setOnClickButtonListener(0, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                android.util.Log.d(TAG, "mBottomButtonLayout::PREV");
                copyFile(mAccessibilityBackupFilePath, mAccessibilityFilePath);
                setNextActivity();
            }
        });

        // Next sends the phone's values only when Auto is checked; the type-64 full sync is
        // requested in both cases, after any setAuto calls have been sent or queued.
        mBottomButtonLayout.setOnClickButtonListener(1, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                android.util.Log.d(TAG, "mBottomButtonLayout::NEXT...");
                if (mRadioButtonAuto.isChecked()) {
                    setAuto();
                }
                HostManagerInterface.getInstance().settingSync(64, null, null, "fullsync");
                setNextActivity();
            }
        });

        // The two radio buttons are handled separately, so each listener unchecks the other one by
        // hand.
        mRadioButtonAuto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mRadioButtonCustom.setChecked(false);
                mMoreTextCustom.setEnabled(false);
                mMoreTextCustom.setAlpha(0.4f);
                mBottomButtonLayout.setNextButtonEnabled(true);
                // Choosing Auto also puts the backed-up XML back over the current one.
                copyFile(mAccessibilityBackupFilePath,mAccessibilityFilePath);
            }
        });

        // Custom only enables the link and Next; it leaves both files untouched.
        mRadioButtonCustom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mRadioButtonAuto.setChecked(false);
                mMoreTextCustom.setEnabled(true);
                mMoreTextCustom.setAlpha(1f);
                mBottomButtonLayout.setNextButtonEnabled(true);
            }
        });
    }

    /**
     * Deletes the backup, then picks the next step in a fixed order: contacts screen (2005), eSIM
     * activity (ends this activity), number sync (2009), auto call forwarding (2008),
     * battery-optimization screen (2007), and finally the completion screen.
     */
    private void setNextActivity() {
        HMLaunchActivity mainActivity = (HMLaunchActivity) mActivity;
        Bundle mBundle = new Bundle();

        int number_of_contacts = mHostManagerInterface.getNumberOfContacts(mDeviceId);
        mHostManagerInterface.logging(TAG, "setNextActivity()::number_of_contacts = " + number_of_contacts);
        // Once the backup is deleted, a later copyFile from it fails with a caught
        // FileNotFoundException, and the XML is left as it is.
        File fileBackUp = new File(mAccessibilityBackupFilePath);
        if (fileBackUp.exists()) {
            fileBackUp.delete();
        }

        // Any contact count above zero wins over every other branch, and the device id and count
        // are passed on in the bundle.
        if( number_of_contacts > 0 ) {
            mBundle.putString("deviceId", mDeviceId);
            mBundle.putInt("number_of_contacts", number_of_contacts);
            mainActivity.updateFragment(2005, mBundle);
        } else if (eSIMUtil.launchOOBEEsimActivity(mContext, mDeviceId)) {
            getActivity().finish();
        } else if (CallforwardingUtil.isNextNumberSync(mDeviceId)) {
            Log.d(TAG, "support Numbersync");
            mainActivity.updateFragment(2009, null);
        } else if (!CallforwardingUtil.isHiddenCallforwarding(mDeviceId) && CallforwardingUtil.isNextAutoCallforwarding(mContext, mDeviceId)) {
            Log.d(TAG, "launch activity - SetupWizardAutoCallforwarding");
            mainActivity.updateFragment(2008, null);
        } else {
            // Below Android M this check is skipped and the flow goes straight to the completion
            // screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                // Without a battery-optimization exemption for that package, the user is sent to
                // screen 2007 first; the early return skips the completion screen.
                boolean isBatteryWhiteListing = powerManager.isIgnoringBatteryOptimizations("com.samsung.accessory");
                if (!isBatteryWhiteListing) {
                    mainActivity.updateFragment(2007, null);
                    return;
                }
            }
            Log.d(TAG, "launch activity - Gear Manager");
            launchCompleteActivity();
        }
    }

    private void launchCompleteActivity() {
        HMLaunchActivity mainActivity = (HMLaunchActivity) mActivity;
        mainActivity.launchCompleteActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        android.util.Log.d(TAG, "inside onPause()");
    }

    /**
     * Cancels the pending delayed sync so it cannot run after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        android.util.Log.d(TAG, "onDestory() starts");
        super.onDestroy();
        if (mTimeoutHandler != null && mRunnable != null) {
            mTimeoutHandler.removeCallbacks(mRunnable);
        }
        mTimeoutHandler = null;
        mSettingHandler = null;
    }

    /**
     * Each value becomes "true" only when its setting reads exactly "1", so a missing setting
     * (null) or any other value yields "false".
     */
    private void setAuto() {
        String directAccessEnabled,hcmEnabled,grayScale,accessibilityDisplayEnabled;
        // Direct access, high contrast and greyscale are read from system settings, and
        // magnification from secure settings.
        if("1".equals(Settings.System.getString(mContext.getContentResolver(), SystemSettingsFactory.get().SEM_DIRECT_ACCESS_SWITCH()))){
            directAccessEnabled = "true";
        }else{
            directAccessEnabled = "false";
        }
        if("1".equals(Settings.System.getString(mContext.getContentResolver(), SystemSettingsFactory.get().SEM_HIGH_CONTRAST()))){
            hcmEnabled ="true";
        }else{
            hcmEnabled ="false";
        }
        if("1".equals(Settings.System.getString(mContext.getContentResolver(), SystemSettingsFactory.get().SEM_GREYSCALE_MODE()))){
            grayScale ="true";
        }else{
            grayScale ="false";
        }
        if("1".equals(Settings.Secure.getString(mContext.getContentResolver(), SystemSettingsFactory.get().SEM_ACCESSIBILITY_DISPLAY_MAGNIFICATION_ENABLED()))){
            accessibilityDisplayEnabled ="true";
        }else{
            accessibilityDisplayEnabled ="false";
        }

        android.util.Log.d(TAG,"directAccessSwitch :"+directAccessEnabled);
        android.util.Log.d(TAG,"highContrast :" + hcmEnabled);
        android.util.Log.d(TAG,"greyscale :" + grayScale);
        android.util.Log.d(TAG,"accessibilityDisplayEnabled :" + accessibilityDisplayEnabled);

        // When a connection exists, the four values are sent at once; otherwise the same four
        // type-46 syncs run from the connection callback.
        BaseHostManagerInterface baseHostManagerInterface = BaseHostManagerInterface.getObject();
        if (baseHostManagerInterface == null || !baseHostManagerInterface.IsAvailable()) {
            // Not connected yet: queue the sync until the connection is up
            HostManagerInterface.getInstance().addConnCallbackToQ(new BaseHostManagerInterface.OnConnectedCb() {

                @Override
                public void onConnected() {
                    HostManagerInterface.getInstance().settingSync(46,
                             "negativeColors",
                             "accessibilitySetting", hcmEnabled);
                    HostManagerInterface.getInstance().settingSync(46,
                            "greyscale",
                            "accessibilitySetting", grayScale);
                    HostManagerInterface.getInstance().settingSync(46,
                            "enabled",
                            "twoFingerTripleTap", directAccessEnabled);
                    HostManagerInterface.getInstance().settingSync(46,
                            "zoom",
                            "accessibilitySetting", accessibilityDisplayEnabled);
                }
            }, 0);
            // init is called after the callback is queued, so the callback is already in place
            // when the connection comes up.
            HostManagerInterface.getInstance().init(getActivity());
        } else {
                  HostManagerInterface.getInstance().settingSync(46,
                          "negativeColors",
                          "accessibilitySetting", hcmEnabled);
                  HostManagerInterface.getInstance().settingSync(46,
                          "greyscale",
                          "accessibilitySetting", grayScale);
                  HostManagerInterface.getInstance().settingSync(46,
                          "enabled",
                          "twoFingerTripleTap", directAccessEnabled);
                  HostManagerInterface.getInstance().settingSync(46,
                          "zoom",
                          "accessibilitySetting", accessibilityDisplayEnabled);
        }
    }

    /**
     * Copies the first path onto the second and overwrites it. If the source is missing, the
     * exception is raised before the destination stream opens, so the destination is left
     * unchanged. For example, a 2500-byte file is written in chunks of 1024, 1024 and 452 bytes.
     */
    private void copyFile(String filePath,String directoryPath){
        FileInputStream in = null;
        FileOutputStream out = null;

        try {
            File inputDir = new File(filePath);
            File outputDir = new File(directoryPath);

            in = new FileInputStream(inputDir);
            out = new FileOutputStream(outputDir);

            byte[] buf = new byte[1024];
            int len = 0;
            while((len = in.read(buf)) > 0) {
                out.write(buf,0,len);
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                // Each stream is closed only if it was opened; a close failure is printed, not
                // thrown.
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the watch model name for mDeviceId, else the "MODEL" entry saved in the
     * "bnr_deviceinfo" preferences, else an empty string, so the result is never null.
     */
    public String getDevieType(){
        String deviceType = HostManagerUtils.getGearModelName(mDeviceId);
        android.util.Log.d(TAG, "getInstalledAppInfo deviceType" + deviceType);
        if (TextUtils.isEmpty(deviceType)) {
            final String BNR_PREFERENCES = "bnr_deviceinfo";
            deviceType  =  mContext.getSharedPreferences(BNR_PREFERENCES, Context.MODE_PRIVATE).getString("MODEL", null);
            android.util.Log.d(TAG, "getInstalledAppInfo deviceType" + deviceType);
        }
        if (deviceType == null) {
            deviceType = "";
        }
        return deviceType;
    }

    private void startTimeoutHandler() {
        // The handler is bound to the looper of the calling thread; here that is the main thread,
        // because the call comes from onCreateView.
        mTimeoutHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // The delayed task only requests a type-45 full sync; it does not close the wait
                // dialog, which still waits for message 9900.
                HostManagerInterface.getInstance().settingSync(45,
                        null, null, "fullsync");
            }
        };
        mTimeoutHandler.postDelayed(mRunnable, 10000);
    }

    private void addSettingHandler() {
        // Built on the main looper so dismissing the dialog happens on the UI thread, whichever
        // thread the interface posts from.
        mSettingHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    // Message 9900 acts only when the accessibility file exists; otherwise it is
                    // ignored, and the dialog and the delayed sync stay in place.
                    case 9900: {
                        File file = new File(mAccessibilityFilePath);
                        if (file.exists()) {
                            closeWaitingProgress();
                            if (mTimeoutHandler != null && mRunnable != null) {
                                mTimeoutHandler.removeCallbacks(mRunnable);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        // Registers this handler with the shared interface, which is how message 9900 reaches this
        // fragment.
        HostManagerInterface.getInstance().setSettingHandler(mSettingHandler);
    }

 }
