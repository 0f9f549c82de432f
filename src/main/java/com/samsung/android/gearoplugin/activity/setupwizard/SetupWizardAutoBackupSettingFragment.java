/*
 * Setup-wizard step that shows an account name and lets the user toggle automatic backup for the
 * paired device before moving on. onCreate resolves the device id and name from the host
 * activity's intent. onCreateView inflates the layout, finds the account name and wires the Next
 * button. onResume attaches the toggle handler to the backup row. Each tap flips a local flag,
 * sends an on or off JSON message to the device and stores the new value. Next hands a bundle of
 * feature flags to the hosting activity, which must be an HMLaunchActivity because it is cast to
 * one.
 */
package com.samsung.android.gearoplugin.activity.setupwizard;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMLaunchActivity;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.commonui.SetupwizardBottomLayout;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.SALogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SetupWizardAutoBackupSettingFragment extends Fragment {
	private static final String TAG = SetupWizardAutoBackupSettingFragment.class.getSimpleName();
	private String mDeviceId;
	private String mDeviceName = null;
	private Intent mLaunchIntent = null;
	private TextView samsungAccount;
	private RelativeLayout mAutoBackupLayout;
    private SetupwizardBottomLayout mBottomLayout;
	private Switch mAutoBackupSwitch;
	private String mBtAddress = "";
	private String mAutobackupStateDescrtiption = "";
	/**
	 * This starts false each time the fragment is created and is the only source of the switch
	 * state. It is flipped on each row tap rather than read back from the switch.
	 */
	private boolean isAutoBackupChecked = false;
	String SALoginId = null;
	private Activity mContext;
	private HostManagerInterface mHostManagerInterface;
	
	@Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

         mLaunchIntent = getActivity().getIntent();
          // device_address takes precedence over deviceid. If neither extra exists, mDeviceId
          // stays null.
          if (mLaunchIntent != null && mLaunchIntent.hasExtra("device_address")) {
            mDeviceId = mLaunchIntent.getStringExtra("device_address");
          } else if (mLaunchIntent != null && mLaunchIntent.hasExtra("deviceid")) {
            mDeviceId = mLaunchIntent.getStringExtra("deviceid");
          }
          if (mLaunchIntent != null)
            mDeviceName = mLaunchIntent.getStringExtra("device_name");

        // When the intent lacks device_name, the name falls back to HostManagerUtils.getBTName for
        // this device id.
        if (mDeviceName == null) {
        mDeviceName = HostManagerUtils.getBTName(mDeviceId);
    }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.activity_setupwizard_autobackup_setting_fragment, container, false);
        mBottomLayout = (SetupwizardBottomLayout) view.findViewById(R.id.layout_bottom_button);
		mAutoBackupLayout = (RelativeLayout) view.findViewById(R.id.auto_backup_layout);
		mAutoBackupSwitch = (Switch) view.findViewById(R.id.switch_autobackup);
		samsungAccount = (TextView) view.findViewById(R.id.samsungAccount);
		mHostManagerInterface = HostManagerInterface.getInstance();
		
		// When the device check passes, the name comes from the first AccountManager account of
		// the given type. Otherwise it comes from the login_id entry of the scs_pref_HM preference
		// file for this device.
		if(HostManagerUtils.isSamsungDevice()) {
			 Account[] accounts = null;
			 try {
					accounts = AccountManager.get(mContext).getAccountsByType("com.osp.app.signin");
	            }catch (IllegalArgumentException e) {
					e.printStackTrace();
	            }
	            if (accounts != null && accounts.length > 0) {
	            	SALoginId= accounts[0].name;
	            }
		} else {
			if(mHostManagerInterface != null) {
				SALoginId = mHostManagerInterface.getPreferenceWithFilename(mDeviceId, "scs_pref_HM","login_id");
			}
		}
		
		// A null SALoginId leaves the text view empty.
		samsungAccount.setText(SALoginId);
		
        // Button index 1 of the bottom layout is wired as Next, which logs the tap and advances
        // the wizard.
        mBottomLayout.setOnClickButtonListener(1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SALogUtil.insertSALog("716", 7015L, "Next");
                Log.d(TAG,"click next - "+mDeviceId);
                launchNextActivity();
            }
        });

		return view;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * This is set in onAttach and later cast in launchNextActivity.
	 */
	protected Activity mActivity;
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }
	 
	@Override
	public void onResume() {
				mHostManagerInterface = HostManagerInterface.getInstance();
			    	// The listener is set again on every resume and replaces the previous one.
			    	// Because isAutoBackupChecked is a field, the toggle state survives a pause
			    	// and resume within the same fragment instance.
			    	mAutoBackupLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							JSONObject msgid = new JSONObject();
							// The flag is flipped first so the message sent and the preference
							// written both reflect the new state. For example, false becomes true,
							// the switch shows on, and bnr_auto_backup_set_on is sent.
							isAutoBackupChecked = !isAutoBackupChecked;
							mAutoBackupSwitch.setChecked(isAutoBackupChecked);
							try {
								if (isAutoBackupChecked) {							
									msgid.put("msgId","bnr_auto_backup_set_on");
									mHostManagerInterface.sendJSONDataFromApp(
										GlobalConst.BNR_AUTO_BACKUP_SET_ON, mDeviceId,
										8001, msgid.toString());
								} else {
									msgid.put("msgId","bnr_auto_backup_set_off");
									mHostManagerInterface.sendJSONDataFromApp(
										GlobalConst.BNR_AUTO_BACKUP_SET_OFF, mDeviceId,
										8001, msgid.toString());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The state is stored as the string "true" or "false" under
							// auto_cloud_backup for this device, then mirrored to the host
							// interface.
							mHostManagerInterface.updatePreference(mDeviceId,"auto_cloud_backup",String.valueOf(isAutoBackupChecked));
							HostManagerInterface.getInstance().setCloudBNRAutobackup(isAutoBackupChecked);							
							mAutobackupStateDescrtiption = (isAutoBackupChecked) ? getString(
									R.string.on_text).toString() : getString(R.string.off_text)
											.toString();
							// The accessibility description reads as the backup label, then the
							// on/off word, then the switch hint, separated by commas.
							mAutoBackupLayout.setContentDescription(getString(
									R.string.cloud_backup_restore_backup_now) + ", "
									+ mAutobackupStateDescrtiption + ", "
									+ getString(R.string.text_switch_tts)); 
						}
					});
        super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		android.util.Log.d(TAG,"inside onPause()");
	}
	
	@Override
    public void onDestroy() {
        android.util.Log.d(TAG,"onDestory() starts");
        super.onDestroy();
    }
	
    /**
     * The cast means this fragment works only inside HMLaunchActivity. The two booleans report
     * whether the device lists the phase1 and phase2 backup features, and updateFragment receives
     * 2006 together with the bundle.
     */
    private void launchNextActivity() {
        HMLaunchActivity myActivity = (HMLaunchActivity) mActivity;
        Bundle args = new Bundle();
        args.putString("deviceId", mDeviceId);
        args.putBoolean("mSCloudBNRPHS1Supported", Utilities.isSupportFeatureWearable(mDeviceId, "support.scloudbackup.phase1"));
        args.putBoolean("mSCloudBNRPHS2Supported", Utilities.isSupportFeatureWearable(mDeviceId, "support.scloudbackup.phase2"));
        myActivity.updateFragment(2006, args);
   }
}
