/*
 * Settings screen for moving step data from a paired wearable to a health app. onCreate picks a
 * layout and its wiring from the wearable type code. The user can toggle automatic transfer, which
 * is stored in shared preferences and backed by an alarm, or start a manual "transfer now". A
 * manual transfer sets transferNowClicked, shows a progress dialog, sends a start intent and posts
 * mNowSyncFail as a timeout on the transfer-now row. Whichever of the local receiver
 * mNowSyncResponse or that timeout acts first clears the flag and dismisses the dialog. Leaving
 * through back or the options home item runs startAutoTransfer, which is guarded by the static
 * transferred flag.
 */
package com.samsung.accessory.goproviders.shealthproviders.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.IntentDataConnection;
import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.SocketDataConnection;
import com.samsung.accessory.goproviders.shealthproviders.util.BrandNameUtils;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.GearTypeFinder;
import com.samsung.accessory.goproviders.shealthproviders.util.PedometerUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.SHealthProvidersPreferenceManager;
import com.samsung.accessory.goproviders.shealthproviders.util.SharedPreferencesHelper;
import com.samsung.accessory.goproviders.shealthproviders.util.ShealthProvidersSettingVariables;
import com.samsung.accessory.goproviders.shealthproviders.util.TimerManager;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.wearableconnection.HealthSAgent;
import com.samsung.accessory.goproviders.shealthproviders.wearableconnection.HealthSAgentManager;

public class GMShealthProvidersSettingActivity extends BaseActivity {
	public static final String TAG = "SHealth_Provider - GMShealthProvidersSettingActivity";
	private TextView tv_data_transfer;
	private TextView autoSync_staus_text;
	private TextView setting_text;
	private CheckBox autoSyncCheckBox;
	private LinearLayout mAutoTransfer_Layout;
	private LinearLayout mTransferNow_Layout;
	private RelativeLayout mAutoTransfer_Switch_Layout;

	/**
	 * Progress dialog of a pending manual transfer; every dismiss path also sets it to null, so a
	 * non-null value means one was shown and not yet closed by this class.
	 */
	protected AlertDialog mProgressDialog;

	/**
	 * True while a manual transfer waits for a result. The timeout runnable and most receiver
	 * branches act only when it is set, and each of them clears it, so whichever ends the transfer
	 * turns the other into a no-op.
	 */
	private volatile boolean transferNowClicked = false;
	/**
	 * Written by onResume from the sync status; it is the enabled state applied to every control
	 * that exists.
	 */
	boolean isShow = false;
	/**
	 * Static, so it survives recreation of the activity; startTransfer and startAutoTransfer set
	 * it, and only switching auto transfer on clears it, which allows one more automatic start on
	 * exit.
	 */
	private static boolean transferred = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WLOG.i(TAG, " onCreate()");
		// The receiver is registered before any layout work, so it is registered even when the
		// app-name check below returns early; onDestroy unregisters it.
		registerNowSyncResponse();
		int deviceFlag = GearTypeFinder.getInstance().getWearableType();
		// A type code of 0 would match no branch and leave the activity with no content view, so
		// it is treated as 1002.
		if (deviceFlag == 0){
			WLOG.w(TAG, "onCreate() : Set default value for preventing white screen issue");
			deviceFlag = 1002;
		}
		// Type 1000 gets its own layout, a period picker instead of the on/off checkbox, and the
		// agent service is started as soon as the screen opens.
		if (deviceFlag == 1000) {
			WLOG.d(TAG, "onCreate() : Gear1");
			setTheme(R.style.GOWManagerActionBarTheme);
			setContentView(R.layout.activity_gmpedo_setting_g1);
			getActionBar().setTitle(R.string.pedometer);
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setDisplayShowTitleEnabled(true);
			getActionBar().setDisplayShowHomeEnabled(true);
			getActionBar().setIcon(R.drawable.b_wmanager_actionbar_clock);

			Intent intentSAP = new Intent(getApplicationContext(), HealthSAgent.class);
			HealthSAgentManager.getInstance().startSAPServiceV2(System.currentTimeMillis(), intentSAP);

			mAutoTransfer_Layout = (LinearLayout) findViewById(R.id.pedoautoLayout);
			// Shows the stored period label; when no period is stored this also seeds period 3 and
			// arms the alarm.
			setTextSubAuto();
			mAutoTransfer_Layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setPedoPeriodG1();
				}
			});

			// In this branch a tap sends a settings-sync broadcast with a 7 s timeout instead of
			// the progress-dialog flow.
			mTransferNow_Layout = (LinearLayout) findViewById(R.id.pedoTranslayout);
			mTransferNow_Layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startTransferGear1(v);
				}
			});
		} else if (deviceFlag == 1001 || deviceFlag == 1004 || deviceFlag == 1002) {
			WLOG.d(TAG, "onCreate() : Gear2, Gear S");
			setTheme(R.style.Theme_Pedometer_Default_NoIndicator);
			setContentView(R.layout.activity_gmpedo_setting);

			initActionTitleView();

			tv_data_transfer = (TextView)findViewById(R.id.tv_data_transfer);
			String str = getString(R.string.data_transfer);
			str = str.toUpperCase();
			tv_data_transfer.setText(str);

			setting_text = (TextView) findViewById(R.id.setting_text);

			String name = BrandNameUtils.getAppName();
			// Returning here skips the checkbox and transfer-now wiring and the glow tint, so
			// those fields stay null; onResume and startAutoTransfer check for that.
			if(name == null) {
				WLOG.e(TAG,"App name is null");
				return;
			}else {
				int text = 0;
				if (name.equals(getResources().getString(R.string.actionbar_title_shealth))) {
					text = R.string.pedometer_setting_text_new;
				} else {
					text = R.string.pedometer_setting_text_new_samsung_health;
				}
				// The chosen format string is filled with a fixed label and the number 24.
				setting_text.setText(String.format(getString(text), "Gear", 24));
			}
			// initAutoSyncTask below writes the on/off text into the same sub_title_text view, so
			// what this call leaves behind is mainly its seeding of period 3 when none is stored.
			setTextSubAuto();

			mAutoTransfer_Switch_Layout = (RelativeLayout) findViewById(R.id.pedoautoLayout_auto);
			mAutoTransfer_Switch_Layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping anywhere on the row flips the checkbox, which runs listener just as
					// a tap on the box itself would.
					if (autoSyncCheckBox.isChecked()) {
			    		autoSyncCheckBox.setChecked(false);
			    	} else {
			    		autoSyncCheckBox.setChecked(true);
			    	}
				}
			});

			// Must run after setContentView; it assigns autoSyncCheckBox, which the row's click
			// listener above dereferences.
			initAutoSyncTask();

			mTransferNow_Layout = (LinearLayout) findViewById(R.id.pedoTranslayout);
			mTransferNow_Layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WLOG.i(TAG, " onClick Transfer Now button (2/S) ");
					// Disabling the row blocks repeat taps until dismissProgressDialog, the cancel
					// button or mNowSyncFail enables it again.
					mTransferNow_Layout.setEnabled(false);
					transferNowClicked = true;
					startTransfer(false, false);
				}
			});
			FunctionUtil.printProviderVersion();
		}else if (deviceFlag == 1003 || deviceFlag == 1005 || deviceFlag == 1006) {
				WLOG.d(TAG, "onCreate() : Gear S2, Gear Fit2, Gear SOLIS");
				setTheme(R.style.Theme_Pedometer_Default_NoIndicator);
				setContentView(R.layout.activity_gmpedo_setting);
				initActionTitleView();
				tv_data_transfer = (TextView)findViewById(R.id.tv_data_transfer);
				String str = getString(R.string.data_transfer);
				str = str.toUpperCase();
				tv_data_transfer.setText(str);

				setting_text = (TextView) findViewById(R.id.setting_text);
				String name = BrandNameUtils.getAppName();
				if(name == null) {
					WLOG.e(TAG,"App name is null");
					return;
				}else {
					int text = 0;
					if (name.equals(getResources().getString(R.string.actionbar_title_shealth))) {
						text = R.string.pedometer_setting_text_new;
					} else {
						text = R.string.pedometer_setting_text_new_samsung_health;
					}
					setting_text.setText(String.format(getString(text), "Gear", 24));
				}
				mAutoTransfer_Switch_Layout = (RelativeLayout) findViewById(R.id.pedoautoLayout_auto);
				mAutoTransfer_Switch_Layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (autoSyncCheckBox.isChecked()) {
				    		autoSyncCheckBox.setChecked(false);
				    	} else {
				    		autoSyncCheckBox.setChecked(true);
				    	}
					}
				});
				initAutoSyncTask();
				mTransferNow_Layout = (LinearLayout) findViewById(R.id.pedoTranslayout);
				mTransferNow_Layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WLOG.i(TAG, " onClick Transfer Now button (S2) ");
						mTransferNow_Layout.setEnabled(false);
						transferNowClicked = true;
						startTransfer(false, false);
					}
				});
		}
			// Runs after whichever branch ran, so for 1001, 1004 and 1002 the version is printed
			// twice.
			FunctionUtil.printProviderVersion();

			// Opaque tint (alpha 255) applied to the platform overscroll glow drawables.
			brandGlowEffect(this, Color.argb(255, 255, 238, 194));
	}

	/**
	 * The custom home view calls finish directly, so unlike back and the options home item it does
	 * not run startAutoTransfer.
	 */
	private void initActionTitleView() {
		View customView = getLayoutInflater().inflate(R.layout.custom_actionbar_pedo, null);
		TextView titleView = (TextView) customView.findViewById(R.id.title);
		titleView.setText(BrandNameUtils.getAppName());
		customView.findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Show the home-as-up icon.
		customView.findViewById(R.id.home_as_up).setVisibility(View.VISIBLE);

		getActionBar().setCustomView(customView);
	}

	/**
	 * Used only by startTransfer, where both switch branches build the same builders, so the value
	 * does not change dialog styling.
	 */
	private int getDeviceDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int density = dm.densityDpi;
		if (density == 0) {

			density = dm.densityDpi;
		}
		return density;
	}

	void initAutoSyncTask() {
		WLOG.i(TAG, "initAutoSyncTask() is called.. ");
		mAutoTransfer_Switch_Layout = (RelativeLayout) findViewById(R.id.pedoautoLayout_auto);
		autoSync_staus_text= (TextView) findViewById(R.id.sub_title_text);
		autoSyncCheckBox = (CheckBox) findViewById(R.id.show_checkbox);

		// The saved state is applied before the listener is attached at the next step, so
		// restoring it does not re-arm the alarm or clear transferred.
		autoSyncCheckBox.setChecked(SharedPreferencesHelper.getSharedHelper().getG3AutoTransferCheck());

		WLOG.i(TAG, "setChecked :: " + SharedPreferencesHelper.getSharedHelper().getG3AutoTransferCheck());
		WLOG.i(TAG, "autoSyncSwitch.isChecked() :: " + autoSyncCheckBox.isChecked());
		autoSyncCheckBox.setOnCheckedChangeListener(listener);
		// The status text is set here by hand because the listener was not attached when the
		// checkbox state was restored.
		if(autoSyncCheckBox.isChecked()){
			autoSync_staus_text.setText(R.string.sap_signature_on);
		}else{
			autoSync_staus_text.setText(R.string.sap_signature_off);
		}

	}

	/**
	 * Both branches set data-sync-allowed to false. Turning on stores the flag, arms the alarm
	 * with period index 3, stores period 3 and clears transferred. Turning off stores the flag and
	 * cancels the alarm only if one is active.
	 */
	private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				WLOG.i(TAG,"onCheckedChanged() :: isChecked = " + isChecked);
				SHealthProvidersPreferenceManager.setDataSyncAllowed(false);
				autoSync_staus_text.setText(R.string.sap_signature_on);
				SharedPreferencesHelper.getSharedHelper().SetG3AutoTransferCheck(true);
				PedometerUtil.getInstance().setAlarm(getApplicationContext(), 3);
				WLOG.i(TAG,"onCheckedChanged() :: setAlarm()");
				SharedPreferencesHelper.getSharedHelper().SetAutoPeriod(3);
				// Clearing this lets the next back or home exit send one automatic start through
				// startAutoTransfer.
				transferred = false;
			}else{
				WLOG.i(TAG,"onCheckedChanged() :: isChecked = " + isChecked);
				SHealthProvidersPreferenceManager.setDataSyncAllowed(false);
				autoSync_staus_text.setText(R.string.sap_signature_off);
				SharedPreferencesHelper.getSharedHelper().SetG3AutoTransferCheck(false);

				if (PedometerUtil.getInstance().isAlarmActivated(getApplicationContext())) {
					PedometerUtil.getInstance().cancelAlarm(getApplicationContext());
					WLOG.i(TAG,"onCheckedChanged() :: cancelAlarm()");
				}
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The automatic start is sent before finishing; super is still called for every item.
		case android.R.id.home:
			startAutoTransfer();
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		WLOG.d(TAG, "GMPedosetting onResume()");

		// A sync status of 1 disables the controls; any other value enables them.
		if(1 == FunctionUtil.isShealthSyncStatusForGear()) {
			isShow = false;
		}else {
			isShow = true;
		}

		// Each control is null-checked because the 1000 branch never assigns the checkbox or the
		// switch row, the other branches never assign mAutoTransfer_Layout, and the early return
		// leaves more unset.
		if (mAutoTransfer_Layout != null) {
			mAutoTransfer_Layout.setEnabled(isShow);
		} else {
			WLOG.d(TAG," mAutoTransfer is null");
		}

		if (mTransferNow_Layout != null) {
			mTransferNow_Layout.setEnabled(isShow);
		} else {
			WLOG.d(TAG," mTransferNow is null");
		}

		if (mAutoTransfer_Switch_Layout != null) {
			mAutoTransfer_Switch_Layout.setEnabled(isShow);
		} else {
			WLOG.d(TAG," mAutoTransfer_Switch is null");
		}

		if (autoSyncCheckBox!= null) {
			autoSyncCheckBox.setEnabled(isShow);
		} else {
			WLOG.d(TAG," autoSyncSwitch is null");
		}
	}

	private void startTransferGear1(View v) {
		transferNowClicked = true;
		// Above API 23 the newer action string is sent, otherwise the legacy one; the same choice
		// appears in startTransfer and setPedoPeriodG1.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			IntentDataConnection.sendDataToSHealth("com.samsung.android.intent.action.PEDOMETER_SETTING_SYNC");
		}
		else {
			IntentDataConnection.sendDataToSHealth("android.intent.action.PEDOMETER_SETTING_SYNC");
		}
		v.setEnabled(false);
		// v is mTransferNow_Layout, so dismissProgressDialog's removeCallbacks cancels this 7 s
		// timeout when a response arrives first.
		v.postDelayed(mNowSyncFail, 7 * 1000);
	}

	/**
	 * Picks one of four outcomes: update required (checked first, overriding both flags), profile
	 * not set, transfer failed, or a new transfer with progress dialog and timeout. Setting
	 * transferred means leaving the screen afterwards sends no extra automatic start.
	 */
	private void startTransfer(boolean isFailed, boolean isProfileFail) {
		WLOG.d(TAG, " startTransfer isFailed : " + isFailed + " isProfileFail : " + isProfileFail);
		transferred = true;

		AlertDialog.Builder lDialog;
		AlertDialog.Builder lProgressDialog;

		switch (getDeviceDensity()) {
		case DisplayMetrics.DENSITY_XXHIGH:
			lDialog = new AlertDialog.Builder(this,R.style.Theme_Dialog_sappedosetting);
			lProgressDialog = new AlertDialog.Builder(this, R.style.Theme_Dialog_sappedosetting);
			break;

		default:
			lDialog = new AlertDialog.Builder(this, R.style.Theme_Dialog_sappedosetting);
			lProgressDialog = new AlertDialog.Builder(this, R.style.Theme_Dialog_sappedosetting);
			break;
		}
		LayoutInflater inflater = getLayoutInflater();
		// This view backs every result dialog; the progress path inflates its own contentProgress,
		// so the two never share widgets.
		View view = inflater.inflate(R.layout.alert_dialog, null);
		((TextView) view.findViewById(R.id.title)).setText(R.string.transfer_now);
		Button cancelButtonView = (Button) view.findViewById(R.id.cancel_button);
		// Result dialogs show only the OK button; the spinner image and the cancel button are
		// hidden.
		cancelButtonView.setVisibility(View.GONE);
		ImageView progressimageView = (ImageView) view.findViewById(R.id.progress_img);
		progressimageView.setVisibility(View.GONE);
		TextView dialogContent = (TextView) view.findViewById(R.id.alert_text);
		dialogContent.setPadding(0, 0, 24, 0);
		lDialog.setView(view);

		// Only the progress path uses lProgressDialog, and it swaps this view for contentProgress
		// before showing.
		lProgressDialog.setView(view);

		View contentProgress = getLayoutInflater().inflate(R.layout.alert_dialog, null);
		if (FunctionUtil.isShealthUpdateRequired()) {
			((TextView)view.findViewById(R.id.alert_text)).setText(R.string.update_shealth_required);
			((TextView)view.findViewById(R.id.title)).setText(R.string.failed);
			customizeAlertDialog(lDialog, view);
		} else if (!isProfileFail) {
			if (!isFailed) {
				((TextView) contentProgress.findViewById(R.id.title)).setText(R.string.sap_transfer_now);
				((TextView) contentProgress.findViewById(R.id.alert_text)).setText(R.string.now_sync_transfering);

				ImageView progressImage = (ImageView) contentProgress.findViewById(R.id.progress_img);
				progressImage.setAnimation(AnimationUtils.loadAnimation(this, R.anim.progressbar_spin));
				Button okButton = (Button)contentProgress.findViewById(R.id.ok_button);
				// With OK hidden, Cancel is the only way out of the progress dialog apart from a
				// response or the timeout.
				okButton.setVisibility(View.GONE);
				lProgressDialog.setView(contentProgress);
				Button cancelButton = (Button) contentProgress.findViewById(R.id.cancel_button);
				// Cancel reports error code 4 and enables the row again; cleanup happens only if
				// the transfer is still pending, because a response may already have cleared it.
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mTransferNow_Layout.setEnabled(true);
						stopHealthServiceTimerinSyncError(4);
						if (transferNowClicked) {
							transferNowClicked = false;
							mTransferNow_Layout.setEnabled(true);
							mTransferNow_Layout.removeCallbacks(mNowSyncFail);
							if(mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
							}
						}
					}
				});
				// The dialog cannot be dismissed by back or an outside tap, so it always closes
				// through a path that also clears transferNowClicked and removes the timeout.
				mProgressDialog = lProgressDialog.show();
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setCancelable(false);
				transferNowClicked = true;

				// The agent service is started before the start request is sent for every type
				// code.
				startSAPService();

				double protocolVersion;
				int wearableType = GearTypeFinder.getInstance().getWearableType();
				WLOG.d(TAG,"[WEARABLE_FLOW] startTransfer() : [2] Click Transfer now");

				// Types 1003 and 1005 skip the send when the looked-up protocol version is 0; 1006
				// has no case and sends nothing. In those cases only the timeout ends the wait.
				switch (wearableType) {
					case 1000:
						WLOG.d(TAG, "startTransfer() : Send Gear1 Request");
						if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
							IntentDataConnection.sendDataToSHealth("com.samsung.android.intent.action.PEDOMETER_SETTING_SYNC");
						}
						else {
							IntentDataConnection.sendDataToSHealth("android.intent.action.PEDOMETER_SETTING_SYNC");
						}
						break;
					case 1001:
					case 1004:
						WLOG.d(TAG, "startTransfer() : Send Gear2 Request");
						IntentDataConnection.sendDataToSHealth("com.samsung.android.shealth.GEAR2.START_SERVICE");
						break;
					case 1002:
						WLOG.d(TAG, "startTransfer() : Send Gear S Request");
						// In performance-test mode the sync index is set to 2 and a time gap is
						// logged before sending.
						if (ShealthProvidersSettingVariables.Performtest) {
							ShealthProvidersSettingVariables.syncIndex = 2;
							FunctionUtil.showTimeGap();
						}
						IntentDataConnection.sendDataToSHealth("com.samsung.android.shealth.GEAR_START_SERVICE", "Gear S", 3.01);
						break;
					case 1003:
						WLOG.d(TAG, "startTransfer() : Send Gear S2 Request");
						protocolVersion = FunctionUtil.getProtocolVersion(1003);
						if (protocolVersion != 0)
							IntentDataConnection.sendDataToSHealth("com.samsung.android.shealth.GEAR_START_SERVICE", "Gear S2", protocolVersion, 10032);
						break;
					case 1005:
						WLOG.d(TAG, "startTransfer() : Send Gear Fit2 Request");
						protocolVersion = FunctionUtil.getProtocolVersion(1005);
						if (protocolVersion != 0)
							IntentDataConnection.sendDataToSHealth("com.samsung.android.shealth.GEAR_START_SERVICE", "Gear Fit2", protocolVersion, 10035);
						break;
				}

				// Timeout is 40 min in performance-test mode, otherwise 5 × 1000 × 60 = 300000 ms.
				if(ShealthProvidersSettingVariables.Performtest) {
					mTransferNow_Layout.postDelayed(mNowSyncFail, 40 * 1000 * 60);
				}else {
					mTransferNow_Layout.postDelayed(mNowSyncFail, 5 * 1000 * 60);
				}

			} else {
				((TextView) view.findViewById(R.id.alert_text)).setText(R.string.now_sync_transfer_failed);
				((TextView) view.findViewById(R.id.title)).setText(R.string.failed);
				customizeAlertDialog(lDialog, view);
			}
		} else {
			((TextView) view.findViewById(R.id.alert_text)).setText(R.string.profile_not_set);
			((TextView) view.findViewById(R.id.title)).setText(R.string.failed);
			customizeAlertDialog(lDialog, view);
		}
	}

	private void customizeAlertDialog(AlertDialog.Builder lDialog, View content) {

		// A null builder shows nothing; otherwise the dialog is shown first and OK is wired
		// afterwards, which still works because the tap comes later.
		if (lDialog != null) {
			lDialog.setView(content);
			Button okButton = (Button) content.findViewById(R.id.ok_button);
			final AlertDialog lAlertDialog = lDialog.create();
			lAlertDialog.show();
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lAlertDialog.dismiss();
				}
			});
		}
    }

	/**
	 * Uses the application context, so the service start does not depend on this activity
	 * instance.
	 */
	private void startSAPService() {
		Intent intent = new Intent(ShealthProvidersApplication.getAppContext(), HealthSAgent.class);
		HealthSAgentManager.getInstance().startSAPServiceV2(System.currentTimeMillis(), intent);
	}

	int mPosition = 0;

	/**
	 * Shows the stored period index preselected; a stored -1 leaves no row checked. Choosing
	 * another index cancels any active alarm, re-arms it with that index, sends a settings-sync
	 * broadcast, stores the index and refreshes the label. Choosing the same index only closes the
	 * dialog.
	 */
	public void setPedoPeriodG1() {
    	String[] items = getResources().getStringArray(R.array.transfer_period);
    	AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
    	mDialog.setTitle(getString(R.string.auto_transfer_interval));
		// A failure while reading the period is caught, and the dialog is still shown with its
		// Cancel button.
		try {
	    	mPosition = SharedPreferencesHelper.getSharedHelper().getAutoPeriod();
	    	mDialog.setSingleChoiceItems(items, mPosition, new DialogInterface.OnClickListener() {
	    		@Override
		        public void onClick(DialogInterface dialog, int m_index) {
	    			// mPosition keeps the last chosen index until the dialog is reopened and
	    			// re-reads the stored value.
	    			if (m_index != mPosition) {
	    				mPosition = m_index;

	    				if (PedometerUtil.getInstance().isAlarmActivated(getApplicationContext())) {
	    					SHealthProvidersPreferenceManager.setDataSyncAllowed(false);
	    					PedometerUtil.getInstance().cancelAlarm(getApplicationContext());
	    				}
	    				SHealthProvidersPreferenceManager.setDataSyncAllowed(true);
	    				PedometerUtil.getInstance().setAlarm(getApplicationContext(), m_index);

	    				WLOG.d(TAG,"Sent Gear 1 request");

	    				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
							IntentDataConnection.sendDataToSHealth("com.samsung.android.intent.action.PEDOMETER_SETTING_SYNC");
	    				}
						else {
							IntentDataConnection.sendDataToSHealth("android.intent.action.PEDOMETER_SETTING_SYNC");
	    				}

	    				SharedPreferencesHelper.getSharedHelper().SetAutoPeriod(m_index);

	    				setTextSubAuto();
	    			}
		            dialog.dismiss();
	            }
	        });
        	} catch (Exception e) {
				e.printStackTrace();
			}
    	mDialog.setNegativeButton(R.string.cancel, null);
    	mDialog.show();
	}

	/**
	 * The stored index is used directly to pick a transfer_period entry; if reading it throws,
	 * index 0 is used.
	 */
	public void setTextSubAuto() {

		int period_index = 0;
			try {
				period_index = SharedPreferencesHelper.getSharedHelper().getAutoPeriod();
			} catch (Exception e) {
				e.printStackTrace();
			}

		// -1 means no period is stored: for example, a first visit stores 3, arms the alarm with 3
		// and shows items[3].
		if (period_index == -1) {
			SharedPreferencesHelper.getSharedHelper().SetAutoPeriod(3);
			PedometerUtil.getInstance().setAlarm(getApplicationContext(), 3);
			WLOG.i(TAG,"setTextSubAuto() :: setAlarm()");
			period_index = 3;
		}
		String[] items = getResources().getStringArray(R.array.transfer_period);
		TextView tv = (TextView) findViewById(R.id.sub_title_text);
		if (tv != null)
			tv.setText(items[period_index]);
	}

	@Override
	protected void onPause() {
		super.onPause();
		WLOG.d(TAG, "GMPedosetting onPause()");
	}

	@Override
	protected void onDestroy() {
		WLOG.d(TAG, "GMPedosetting onDestory()");
		// The receiver is unregistered first so a late broadcast cannot reach a destroyed screen;
		// then the pending flag, the timeout and the dialog are cleared before super.
		unregisterNowSyncResponse();
		transferNowClicked = false;
		if (mTransferNow_Layout != null) {
			mTransferNow_Layout.removeCallbacks(mNowSyncFail);
		}
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Timeout for a manual transfer. If still pending, it reports error code 3, enables the row
	 * and closes the progress dialog. When the resource flag is set, types 1001 to 1005 except
	 * 1000 then show the failed dialog; 1000 and unlisted codes such as 1006 only log.
	 */
	Runnable mNowSyncFail = new Runnable() {
		@Override
		public void run() {
			if (transferNowClicked) {
				stopHealthServiceTimerinSyncError(3);
				transferNowClicked = false;
				mTransferNow_Layout.setEnabled(true);
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}

				if (getResources().getBoolean(R.bool.show_transfernow_response_toast)) {
					switch (GearTypeFinder.getInstance().getWearableType()) {
						case 1000:
							WLOG.d(TAG, "mNowSyncFail.run() : Gear1 fail message");
							break;
						case 1001:
						case 1004:
							WLOG.d(TAG, "mNowSyncFail.run() : Gear2 fail message");
							startTransfer(true, false);
							break;
						case 1002:
							WLOG.d(TAG, "mNowSyncFail.run() : Gear S fail message");
							startTransfer(true, false);
							break;
						case 1003:
							WLOG.d(TAG, "mNowSyncFail.run() : Gear S2 fail message");
							startTransfer(true, false);
							break;
						case 1005:
							WLOG.d(TAG, "mNowSyncFail.run() : Gear Fit2 fail message");
							startTransfer(true, false);
							break;
						default:
							WLOG.w(TAG, "mNowSyncFail.run() : No matching Device");
							break;
					}
				}
			}
		}
	};


	BroadcastReceiver mNowSyncResponse = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The main branch needs a pending transfer and any action other than disconnect;
			// disconnect and health-sync-error are handled by the outer else-if branches.
			if (transferNowClicked && !"com.samsung.android.hostmanager.action.GEAR_DEVICE_DISCONNECTED_INTERNAL".equals(intent.getAction())) {

				String action = intent.getAction();
				WLOG.i(TAG, "nowSyncResponse action : " + action);

				if (intent.getAction() != null && intent.getAction().equals("com.samsung.android.shealth.GEAR_SERVICE_STATUS_INTERNAL")) {

					int wearableType = GearTypeFinder.getInstance().getWearableType();
					int error_case = intent.getExtras().getInt("EXTRA_ERROR");
					WLOG.d(TAG, " nowSyncResponse wearableType : " + wearableType);
					WLOG.d(TAG, " error case : " + error_case);
					// Only these type codes act on this status action. Every nonzero error code
					// just closes the dialog, a true EXTRA_RESULT leaves the transfer waiting, and
					// anything else shows the profile-not-set dialog.
					if((wearableType == 1002) ||
							(wearableType == 1003) ||
							(wearableType == 1005) ||
							(wearableType == 1006)){
						try {
							if (intent.getExtras() != null && error_case != 0) {
								WLOG.d(TAG, " ## Check Error case ########");
								switch (error_case) {
									case -1:
									case 1:
									case 2:
									case 3:
										dismissProgressDialog();
										break;
									default:
										dismissProgressDialog();
										break;
								}

							}else if( intent.getExtras() != null && intent.getExtras().getBoolean("EXTRA_RESULT")) {
								WLOG.d(TAG, " ## PROFILE SET IN SHEALTH ########");
							} else {
								WLOG.d(TAG, " ## NO PROFILE SET IN SHEALTH ########");
								// The profile dialog is built with a separate builder and never
								// stored in mProgressDialog, so the dismiss that follows closes
								// only the progress dialog.
								startTransfer(false, true);
								dismissProgressDialog();
							}
						}catch(Exception e) {
							WLOG.e(TAG, " ## NO PROFILE SET IN SHEALTH ######## eror");
							startTransfer(false, true);
							dismissProgressDialog();
						}
					}
				}
				else if (intent.getAction() != null && intent.getAction().equals("com.samsung.android.shealth.SERVICE_STATUS_INTERNAL")) {

					int device_type = GearTypeFinder.getInstance().getWearableType();
					int error_case = intent.getExtras().getInt("EXTRA_ERROR");
					WLOG.d(TAG, "nowSyncResponse device_type : " + device_type);
					WLOG.d(TAG, " error case(OOBE) : " + error_case);
					// Same handling as the status action above, for types 1001 and 1004, using the
					// boolean extra "param" as the profile result.
					if((device_type == 1001) ||
							(device_type == 1004)) {
						try {
							if (intent.getExtras() != null && error_case != 0) {

								switch (error_case) {
									case -1:
									case 1:
									case 2:
									case 3:
										dismissProgressDialog();
										break;
									default:
										dismissProgressDialog();
										break;
								}
							} else if (intent.getExtras() == null || !intent.getExtras().getBoolean("param")) {
								startTransfer(false, true);
								dismissProgressDialog();
                            }
                        }catch(Exception e) {
							WLOG.e(TAG, " ## NO PROFILE SET IN SHEALTH ######## eror");
							startTransfer(false, true);
							dismissProgressDialog();
                        }
                    }
			    }
				else if (intent.getAction() != null && intent.getAction().equals("com.samsung.android.shealth.ACTION_SYNC_FAILURE_AFTER_RETRY_INTERNAL")) {
                    // Failure after retries closes progress first, then shows the failed dialog.
                    dismissProgressDialog();
                    startTransfer(true, false);
                }

				// for success
				else {
					dismissProgressDialog();
					if (getResources().getBoolean(R.bool.show_transfernow_response_toast)) {
						if (action.equals("ACTION_SYNC_DONE_INTERNAL")) {
							WLOG.i(TAG, "SYNC_DONE_INTERNAL(setting activity)");
							String resultString = getString(R.string.now_sync_transfer_success);

							Toast.makeText(GMShealthProvidersSettingActivity.this, resultString, Toast.LENGTH_SHORT).show();
						} else if (action.equals("com.sec.android.app.shealth.RSP_SYNC_internal")) {
							Toast.makeText(GMShealthProvidersSettingActivity.this, getString(R.string.now_sync_transfer_success), Toast.LENGTH_SHORT ).show();
						}
					}
				}
			} else if (intent.getAction() != null && intent.getAction().equals("com.samsung.android.hostmanager.action.GEAR_DEVICE_DISCONNECTED_INTERNAL")) {
				WLOG.d(TAG, " RECEIVER_ACTION_GEAR_DISCONNECTED : " + transferNowClicked);
				// The timer is stopped only when a transfer was pending; the cached wearable type
				// is reset on every disconnect.
				if (transferNowClicked) {
					TimerManager.getInstance().stopTimer();
					dismissProgressDialog();
				}
				GearTypeFinder.getInstance().resetConnectedGearType();
			}
			else if(intent.getAction() != null && intent.getAction().equals("com.samsung.android.shealth.HEALTH_SYNC_ERROR_INTERNAL")) {
				int errorCode = intent.getExtras().getInt("EXTRA_ERROR_CODE");
				WLOG.d(TAG, " Sync Error from S Health code : " + errorCode);
				// Reached only when no transfer is pending; a nonzero code opens the failed
				// dialog.
				if(errorCode != 0) {
					startTransfer(true, false);
				}
			}
		}
	};

	/**
	 * The code is only logged and forwarded with the error intent: 3 comes from the timeout and 4
	 * from Cancel. The timer is stopped and the socket connection closed in both cases.
	 */
	private void stopHealthServiceTimerinSyncError(int errorCodeLogging) {
		WLOG.i(TAG, " stopHealthServiceTimerinSyncError code(logging) : " + errorCodeLogging);

		TimerManager.getInstance().stopTimer();
		IntentDataConnection.sendErrorMsgToSHealth("com.samsung.android.shealth.GEAR_SYNC_ERROR", errorCodeLogging);
		SocketDataConnection.getInstance().closeConnection(1);
	}

	private void registerNowSyncResponse() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_SYNC_DONE_INTERNAL");
		filter.addAction("com.sec.android.app.shealth.RSP_SYNC_internal");
		filter.addAction("com.samsung.android.shealth.SERVICE_STATUS_INTERNAL");
		filter.addAction("com.samsung.android.shealth.ACTION_SYNC_FAILURE_AFTER_RETRY_INTERNAL");
		filter.addAction("com.samsung.android.hostmanager.action.GEAR_DEVICE_DISCONNECTED_INTERNAL");
		filter.addAction("com.samsung.android.shealth.GEAR_SERVICE_STATUS_INTERNAL");
		filter.addAction("com.samsung.android.shealth.HEALTH_SYNC_ERROR_INTERNAL");
		// LocalBroadcastManager delivers only broadcasts sent inside this app's process.
		LocalBroadcastManager.getInstance(this).registerReceiver(mNowSyncResponse, filter);
	}

	private void unregisterNowSyncResponse() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mNowSyncResponse);
	}

	/**
	 * Ends a pending manual transfer: clears the flag, removes the timeout and enables the row;
	 * the dialog is dismissed only if it is showing.
	 */
	private void dismissProgressDialog() {
		WLOG.i(TAG, " dismissProgressDialog1 ");
		transferNowClicked = false;
		mTransferNow_Layout.removeCallbacks(mNowSyncFail);
		mTransferNow_Layout.setEnabled(true);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public static void brandGlowEffect(Context context, int brandColor) {
        try {
            // Looks up platform drawables by name; an id of 0 means the platform lacks them, and
            // that tint step is skipped.
            int glowDrawableId = context.getResources().getIdentifier("overscroll_glow", "drawable", "android");
            if (glowDrawableId != 0) {
                Drawable androidGlow = context.getResources().getDrawable(glowDrawableId);
                // SRC_IN keeps the glow's shape and replaces its color with brandColor.
                androidGlow.setColorFilter(brandColor, PorterDuff.Mode.SRC_IN);
            }
            int edgeDrawableId = context.getResources().getIdentifier("overscroll_edge", "drawable", "android");
            if (edgeDrawableId != 0) {
                Drawable androidEdge = context.getResources().getDrawable(edgeDrawableId);
                androidEdge.setColorFilter(brandColor, PorterDuff.Mode.SRC_IN);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

	@Override
	public void onBackPressed() {
		WLOG.d(TAG, "GMPedosetting onBackPressed()");
		// The automatic start is sent before the default back handling finishes the activity.
		startAutoTransfer();
		super.onBackPressed();
	}

	/**
	 * Sends at most one start per clear of transferred, and only when the checkbox exists and is
	 * checked. transferred is set before sending, so 1000, 1006 and any unlisted code also mark it
	 * without a request, though the agent service is still started.
	 */
	private void startAutoTransfer() {

		WLOG.i(TAG, "startAutoTransfer() : transferred = " + transferred);

		if (autoSyncCheckBox == null) {
			WLOG.e(TAG, "startAutoTransfer() : autoSyncCheckBox is Null");
		} else if (!autoSyncCheckBox.isChecked()) {
			WLOG.e(TAG, "startAutoTransfer() : autoSyncCheckBox is Not Checked");
		} else if (!transferred) {
			transferred = true;
			SHealthProvidersPreferenceManager.setDataSyncAllowed(true);

			startSAPService();

			switch (GearTypeFinder.getInstance().getWearableType()) {
				case 1001:
				case 1004:
					IntentDataConnection.sendDataToSHealth("com.samsung.android.shealth.GEAR2.START_SERVICE");
					break;
				case 1002:
					IntentDataConnection.sendDataToSHealth("com.samsung.android.shealth.GEAR_START_SERVICE", "Gear S", 3.01);
					break;
				case 1003:
					// This path uses a fixed version of 4.01 for 1003, while 1005 looks its
					// version up and sends it even when that version is 0.
					IntentDataConnection.sendDataToSHealth("com.samsung.android.shealth.GEAR_START_SERVICE", "Gear S2", 4.01, 10032);
					break;
				case 1005:
					IntentDataConnection.sendDataToSHealth("com.samsung.android.shealth.GEAR_START_SERVICE", "Gear Fit2", FunctionUtil.getProtocolVersion(1005), 10035);
					break;
			}
		}
	}
}
