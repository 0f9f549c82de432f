/*
 * Setup-wizard step that shows the wearable's phone number and asks the user to agree to or skip
 * automatic call forwarding. onCreate resolves the device id from the host activity's intent and
 * registers a permission-guarded receiver that opens a welcome screen when a disconnect action
 * arrives. onDestroy unregisters that receiver, so the two calls must stay paired. Both buttons
 * end by asking the hosting HMLaunchActivity to launch its completion screen. Agree first sends
 * the agreement and enables forwarding.
 */
package com.samsung.android.gearoplugin.activity.setupwizard;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMLaunchActivity;
import com.samsung.android.gearoplugin.activity.setting.CallforwardingUtil;
import com.samsung.android.gearoplugin.commonui.SetupwizardBottomLayout;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;

public class SetupWizardAutoCallforwardingFragment extends Fragment {
	
	private static final String TAG = SetupWizardAutoCallforwardingFragment.class.getSimpleName();
	
	private Intent mLaunchIntent = null;
	
	private String mDeviceId;
	protected Activity mActivity;
	private Activity mContext;
	/**
	 * The action is compared even though the filter admits only this one. On a match, the receiver
	 * starts the welcome activity for the current device id.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String eventType = intent.getAction();
            Log.d(TAG, "onReceive() - action : " + eventType);
            if ("com.samsung.android.app.watchmanager.widget.SAPDISCONNECT".equals(eventType)) {
                HostManagerUtils.startTUHMWelcomeActivity(mContext, mDeviceId);
            }
        }
    };
	
	@Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        
        mLaunchIntent = getActivity().getIntent();
        // device_address wins over deviceid. With neither extra, mDeviceId stays null and is
        // passed as null to the number lookup and the forwarding calls.
        if (mLaunchIntent != null && mLaunchIntent.hasExtra("device_address")) {
            mDeviceId = mLaunchIntent.getStringExtra("device_address");
        } else if (mLaunchIntent != null && mLaunchIntent.hasExtra("deviceid")) {
        	mDeviceId = mLaunchIntent.getStringExtra("deviceid");
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.app.watchmanager.widget.SAPDISCONNECT");
        // Only senders holding the named permission can deliver to this receiver. The null
        // scheduler makes onReceive run on the main thread.
        mContext.registerReceiver(mReceiver, filter, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);
    }

    private void launchCompleteActivity() {
        Log.d(TAG, "launchCompleteActivity()");
        HMLaunchActivity myActivity = (HMLaunchActivity) mActivity;
        myActivity.launchCompleteActivity();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.activity_setupwizard_auto_call_forwarding_fragment, container, false);

        // A failure while adjusting the logo margin is printed and ignored, so the rest of the
        // view is still built.
        try {
            HostManagerUtils.adjustLogoMargin(view.findViewById(R.id.app_logo));
        } catch (Exception e) {
            e.printStackTrace();
        }
		initView(view);
	        		       
        // Lets the layout extend under the status bar while keeping insets stable, and this
        // applies to the whole window of the hosting activity.
        mContext.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		
		return view;
	}
	
	private void initView(View view) {
        Log.d(TAG, "initView()");
        // Device Information
        TextView msgTextView = (TextView) view.findViewById(R.id.body_message_textview_first);
        // The text is the label, then a newline and a colon, then the number as formatted by
        // CallforwardingUtil for this context.
        msgTextView.setText(getResources().getString(R.string.gear_phone_number)
                + "\n: "
                + CallforwardingUtil.getFormatGearPhoneNumber(mContext,
                        CallforwardingUtil.getWearableNumber(mDeviceId)));
        
		// Set Button Layout
        SetupwizardBottomLayout bottomLayout = (SetupwizardBottomLayout) view.findViewById(R.id.layout_bottom_button);
        // Set Button  
        bottomLayout.setOnClickButtonListener(1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "click agree button");
                LoggerUtil.insertLog(mContext, "G002", "AGREE");
                SALogUtil.insertSALog("600", 6001L, "Agree");
                CallforwardingUtil.sendCallForwardAgree(mDeviceId);
				CallforwardingUtil.sendAutoCallForward(mContext, mDeviceId, true);
				launchCompleteActivity();
            }
        });

        // Index 0 is Skip. It logs the tap and finishes the wizard without sending any forwarding
        // setting.
        bottomLayout.setOnClickButtonListener(0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "click skip button");
                LoggerUtil.insertLog(mContext, "G002", "SKIP");
                SALogUtil.insertSALog("600", 6000L, "Skip");
                launchCompleteActivity();
            }
        });
	}

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG,"inside onPause()");
	}
	
	@Override
    public void onDestroy() {
        Log.d(TAG,"onDestory() starts");
        super.onDestroy();
        // Unregisters with the same activity context used in onCreate. Unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        mContext.unregisterReceiver(mReceiver);
    }

}
