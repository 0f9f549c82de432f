package com.samsung.android.gearoplugin.activity.setting;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextWithRadioItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingSingleTextWithRadioItem;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.commonui.CustomDialog;
import com.samsung.android.gearoplugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;

public class HMSettingSendHelpMessage_Solis extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

	private static String TAG = HMSettingSendHelpMessage_Solis.class.getSimpleName();

	/**
	 * This static list is shared by all instances of this fragment. If it is non-empty after an
	 * agree, the rating count runs; if it is empty, the empty-contact flow runs instead.
	 */
	public static ArrayList<String> sContactName = new ArrayList<>();
	/**
	 * These static fields keep their values across instances of this fragment.
	 * safety_solution_install selects the branch at the end of loadSetting.
	 */
	private static String safety_install_app = "";
	private static int safety_solution_available = 0;
	private static int safety_solution_install = 0;
	private static Boolean mGetVoiceRecording = false;
	private CommonDialog mContactDialog;
	private TextView mSwitchText;
	private Activity mContext = null;
	private HostManagerInterface mHostManagerInterface = null;
	private Switch mSettingSwitch = null;
	private String mS1status = null;
	private String mSafetyAgree = null;
	private String mS1service = null;
	private String safety_silent_call = null;
	private SettingSingleTextWithRadioItem mS1partnerLayout = null;
	private SettingSingleTextWithRadioItem mSilentCall_None = null;
	private SettingDoubleTextWithRadioItem mSilentCall_On = null;
	private SettingDoubleTextWithSwitchItem mSilentCallLayout = null;
	private String deviceId = null;
	private CustomDialog mEmergencyContactDialog = null;
	private CommonDialog mSOS_SOLUTION_Dialog = null;
	private boolean mSwitchOnFlag = false;

	// Loads the saved safety and SOS settings and updates the screen and dialogs to match them.
	private void loadSetting() {
		Log.i(TAG, "loadSetting()");
		// The listener is detached so that the setChecked calls below only redraw the switch and
		// do not run onCheckedChanged on this fragment. It is attached again only after every
		// programmatic change to the switch in this method.
		mSettingSwitch.setOnCheckedChangeListener(null);
		deviceId = HostManagerUtils.getCurrentDeviceID(mContext);

		int mCheckSOS = HostManagerUtils.getDBInt(mContext, "safety_enable", 0);
		Log.d(TAG, "SendhelpActivity_message sharedprefer on/off : " + mCheckSOS);

		int getVoiceRecording = HostManagerUtils.getDBInt(mContext, "send_vocrec", 0);
		Log.d(TAG, "loadsetting getVoiceRecording : " + getVoiceRecording);
		// Any stored value other than 1 counts as off.
		mGetVoiceRecording = (getVoiceRecording == 1) ? true:false;

		int getSendPicture = HostManagerUtils.getDBInt(mContext, "send_dual_captured_image", 0);
		Log.d(TAG, "loadsetting getSendPicture : " + getSendPicture);
		// The stored value is inverted into safety_cam_disable: 1 becomes 0, and any other value,
		// including the default 0, becomes 1.
		if (getSendPicture == 1) {
			HostManagerUtils.putDBInt(mContext, "safety_cam_disable", 0);
		} else {
			HostManagerUtils.putDBInt(mContext, "safety_cam_disable", 1);
		}
		// This value is read back only for the log line, and its default of 1 matches the
		// "disabled" value.
		int forLog = HostManagerUtils.getDBInt(mContext, "safety_cam_disable", 1);
		Log.d(TAG, "Safety Disable on/off : " + forLog);

		checkSupportVoiceRecording();
		if (mCheckSOS == 1) {

			// SOS counts as on only when the stored flag is 1 and at least one emergency contact
			// exists. If there are no contacts, the flag is cleared on the host preference and in
			// the local DB, and the watch is sent "off".
			if(queryEmergencyContactSize(mContext) != 0){
				mSettingSwitch.setChecked(true);
				setVisibilityMenu(true);
				mSwitchText.setText(R.string.on_text);
				setStyle(true);
				// This is a one-shot step: the rating count and the G010 log entry are recorded
				// once per time mSwitchOnFlag is set, because the flag is cleared right after.
				if( mSwitchOnFlag ){
					Log.d(TAG, "AppRatingSettings1");
					AppRatingSettings.addCount( mContext, 2, true );
					LoggerUtil.insertLog(mContext, "G010", null, "1000");
					mSwitchOnFlag = false;
				}

				// The watch is sent "on" only from this path, where the stored flag is 1 and
				// contacts exist.
				sendSafetyOnOff(true, mGetVoiceRecording);
			}else{
				String deviceID = HostManagerUtils.getCurrentDeviceID(mContext);

				mHostManagerInterface.updatePreference(deviceID, "send_help_pref",
						String.valueOf(0));
				// The local flag is cleared as well, so the next load also takes the off path
				// unless contacts have been added.
				HostManagerUtils.putDBInt(mContext, "safety_enable", 0);
				sendSafetyOnOff(false, mGetVoiceRecording);
			}

		} else {

			// While the contact dialog is on screen, the switch shows on even though the stored
			// flag is 0, so the visible state does not jump back during selection. Menu visibility
			// is left unchanged in this case.
			if(mContactDialog != null && mContactDialog.isShowing()  ){
				mSettingSwitch.setChecked(true);
				mSwitchText.setText(R.string.on_text);
				setStyle(true);
			}else if( mSafetyAgree != null && mSafetyAgree.equalsIgnoreCase("yes")){
				mSettingSwitch.setChecked(true);
				mSwitchText.setText(R.string.on_text);
				setStyle(true);

				if(sContactName.size() > 0 ){
					Log.d(TAG, "AppRatingSettings2");
					AppRatingSettings.addCount( mContext, 2, true );
					LoggerUtil.insertLog(mContext, "G010", null, "1000");
					mSwitchOnFlag = false;

				}else{
					onClickSendhelpMessageWhenContactEmpty();
				}
			}else{
				mSettingSwitch.setChecked(false);
				setVisibilityMenu(false);
				mSwitchText.setText(R.string.off_text);
				setStyle(false);
			}
			// In every path of this branch the stored state stays 0 on both the host preference
			// and the local DB, and the watch is sent "off", whatever the switch now shows. The
			// dialog and agree cases above change only what is displayed.
			HostManagerInterface.getInstance().updatePreference(HostManagerUtils.getCurrentDeviceID(mContext), "send_help_pref",
					String.valueOf(0));
			HostManagerUtils.putDBInt(mContext, "safety_enable", 0);
			Log.d(TAG, "Call sendSafetyOnOff in loadSetting 2");
			sendSafetyOnOff(false, mGetVoiceRecording);
		}
		// The listener is attached again here, after the last programmatic setChecked on the
		// switch. Moving this line above any of those calls would make them run onCheckedChanged
		// as if the user had tapped the switch.
		mSettingSwitch.setOnCheckedChangeListener(this);
		// If the S1 package is installed and isKoreanSim returns true for the current device,
		// safety_solution_install is forced to 0, so the S1 branches below are taken instead of
		// the safety solution branch. The field is static, so the 0 remains for later instances of
		// this fragment.
		if (checkInstalledPackage("kr.co.s1.safeservice.gearmobile.alarm")
				&& (safety_solution_install == 1) ) {
			if(isKoreanSim(HostManagerUtils.getCurrentDeviceID(mContext)))
				safety_solution_install = 0;
		}

		// The pref has three cases: "none" (also used when the value is null), "silent", and any
		// other value. Each case sets both the checked state of the silent call row and its sub
		// text.
		safety_silent_call = HostManagerUtils.getDBString(mContext, "send_help_silent_call_pref", "none");
		if(safety_silent_call == null)
			safety_silent_call = "none";
		if(safety_silent_call.equalsIgnoreCase("none"))
		{
			// The SALog value is 0 for "none" and 1 for "silent". Other values are not logged.
			SALogUtil.registerPrefValueSALog(mContext, "3005", 0L);

			// While the emergency contact dialog is open, the silent call row and its On item are
			// shown as selected even though the stored pref is "none", so the pending choice stays
			// visible.
			if(mEmergencyContactDialog != null && mEmergencyContactDialog.isShowing() )
			{
				Log.d(TAG, "onStart :: mEmergencyContactDialog != null && mEmergencyContactDialog.isShowing()");
				mSilentCallLayout.setChecked(true);
				mSilentCall_On.setChecked(true);
				mSilentCall_None.setChecked(false);
			} else{
				mSilentCallLayout.setChecked(false);
			}
			mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
		}
		else if(safety_silent_call.equalsIgnoreCase("silent"))
		{
			SALogUtil.registerPrefValueSALog(mContext, "3005", 1L);
			mSilentCallLayout.setChecked(true);

			String safety_emergency_contact_name = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
			// A "silent" pref with no stored contact name is shown as off with the default sub
			// text.
			if(safety_emergency_contact_name == null)
				{mSilentCallLayout.setChecked(false);mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);}
			else
				mSilentCallLayout.setSubText(safety_emergency_contact_name);
		}else{
			if(mEmergencyContactDialog != null && mEmergencyContactDialog.isShowing() )
			{
				Log.d(TAG, "onStart :: mEmergencyContactDialog != null && mEmergencyContactDialog.isShowing()");
				mSilentCallLayout.setChecked(true);
				mSilentCall_On.setChecked(true);
				mSilentCall_None.setChecked(false);
			} else{
			mSilentCallLayout.setChecked(false);
			mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
			}
		}

		// Exactly one of three paths runs: the safety solution is installed; mS1status is
		// service_start or install_available; or everything else. When safety_solution_install is
		// not 1, mS1status must be non-null here, because equalsIgnoreCase is called on it.
		if (safety_solution_install == 1) {
			Log.d(TAG, "safety_solution_install : 1");
			if(safety_solution_available == 0)
			{
				Log.d(TAG, "safety_solution_available : 0");
				setVisibilitySOSStatus();
				setStatusSOSMenu();
				String sos_tips = "";
				// sos_tips stays empty when safety_install_app matches neither name. The empty
				// string is still stored.
				if ("adt".equalsIgnoreCase(safety_install_app)) {
					sos_tips = "show_adt";
				} else if ("Other app name".equalsIgnoreCase(safety_install_app)) {
					sos_tips = "show_ser";
				}
				HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "show_sos_solution_tips_pref", sos_tips);

				// The sign-up popup is one-time: the flag is written as 1 before the dialog is
				// built, so it is not offered again even if the user never acts on it.
				int show_adt_popup_sign_up = HostManagerUtils.getDBInt(mContext, "pref_show_sos_popup_sign_up", 0);
				Log.d(TAG, "show_adt_popup_sign_up : " + show_adt_popup_sign_up);
				if(show_adt_popup_sign_up == 0){
					HostManagerUtils.putDBInt(mContext, "pref_show_sos_popup_sign_up", 1);
					// This check avoids building a second dialog while one is already showing.
					if (mSOS_SOLUTION_Dialog == null || !mSOS_SOLUTION_Dialog.isShowing()) {

						mSOS_SOLUTION_Dialog = new CommonDialog(mContext, 0, 0, 3);
						mSOS_SOLUTION_Dialog.createDialog();
						// Because the dialog cannot be cancelled, it closes only through the OK
						// button, the Cancel button or the Back key handler below.
						mSOS_SOLUTION_Dialog.setCancelable(false);

						String message = "";
						if ("adt".equalsIgnoreCase(safety_install_app)) {
							// The same display name fills both placeholders of the sign-up string.
							message = String.format(mContext.getString(R.string.setting_safety_solution_signup), mContext.getString(R.string.setting_tt_adt), mContext.getString(R.string.setting_tt_adt));
						} else if ("Other app name".equalsIgnoreCase(safety_install_app)) {
							message = String.format(mContext.getString(R.string.setting_safety_solution_signup), "SER", "SER");
						}
						mSOS_SOLUTION_Dialog.setMessage(message);

						mSOS_SOLUTION_Dialog.setTextToOkBtn(mContext.getString(R.string.tt_sign_up));
						mSOS_SOLUTION_Dialog.setOkBtnListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent browserintent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://watch.adtcanopyportal.com"));
										// The browser starts in a new task. Any exception from
										// startActivity is only logged, and the dialog is
										// dismissed either way.
										browserintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										try {
											startActivity(browserintent);
										} catch (Exception e) {
											Log.d(TAG, "exception : " + e);
										}

										mSOS_SOLUTION_Dialog.dismiss();
									}
								});

						mSOS_SOLUTION_Dialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								// Back is consumed (returns true) and handled like Cancel: the
								// silent call pref is read again and the row is redrawn. Other
								// keys return false and pass through.
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									Log.d(TAG, "cancelling dialog");

									mSOS_SOLUTION_Dialog.dismiss();

									safety_silent_call = HostManagerUtils.getDBString(mContext, "send_help_silent_call_pref", "none");
									setVisibilitySOSStatus();
									if(safety_silent_call == null)
										safety_silent_call = "none";
									if(safety_silent_call.equalsIgnoreCase("none"))
									{
										Log.d(TAG, "mSilentCallLayout.setChecked(false);1111" );
										mSilentCallLayout.setChecked(false);
										mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
									}
									else if(safety_silent_call.equalsIgnoreCase("silent"))
									{
										mSilentCallLayout.setChecked(true);

										String safety_emergency_contact_name = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
										if(safety_emergency_contact_name == null)
										{
											Log.d(TAG, "mSilentCallLayout.setChecked(false);2222" );
											mSilentCallLayout.setChecked(false);
											mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
										}
										else
											mSilentCallLayout.setSubText(safety_emergency_contact_name);
									} else {
										Log.d(TAG, "mSilentCallLayout.setChecked(false);3333" );
										mSilentCallLayout.setChecked(false);
										mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
									}
									return true;
								}
								return false;
							}
						});
						// Cancel takes the same steps as the Back handler above: dismiss, show the
						// SOS status, and redraw the silent call row from the stored pref.
						mSOS_SOLUTION_Dialog.setCancelBtnListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										mSOS_SOLUTION_Dialog.dismiss();

										safety_silent_call = HostManagerUtils.getDBString(mContext, "send_help_silent_call_pref", "none");
										setVisibilitySOSStatus();
										if(safety_silent_call == null)
											safety_silent_call = "none";
										if(safety_silent_call.equalsIgnoreCase("none"))
										{
											Log.d(TAG, "mSilentCallLayout.setChecked(false);1111" );
											mSilentCallLayout.setChecked(false);
											mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
										}
										else if(safety_silent_call.equalsIgnoreCase("silent"))
										{
											mSilentCallLayout.setChecked(true);

											String safety_emergency_contact_name = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
											if(safety_emergency_contact_name == null)
											{
												Log.d(TAG, "mSilentCallLayout.setChecked(false);2222" );
												mSilentCallLayout.setChecked(false);
												mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
											}
											else
												mSilentCallLayout.setSubText(safety_emergency_contact_name);
										} else {
											Log.d(TAG, "mSilentCallLayout.setChecked(false);3333" );
											mSilentCallLayout.setChecked(false);
											mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
										}
									}
								});
					}
				}
			}else{
				Log.d(TAG, "safety_solution_available : 1");
				setVisibilityGearSOSStatus();
				HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "show_sos_solution_tips_pref", "off");
			}
			// All three top-level paths end by sending 5011 with an empty payload to the deviceId
			// read at the start of this method.
			mHostManagerInterface.sendJSONDataFromApp(deviceId, 5011, "");
		}  
		else if (mS1status.equalsIgnoreCase("service_start") || mS1status.equalsIgnoreCase("install_available")) {
			setVisibilityS1Status();
			safety_silent_call = HostManagerUtils.getDBString(mContext, "send_help_silent_call_pref", "none");
			String safety_emergency_contact_name = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
			if(safety_silent_call == null)
				safety_silent_call = "none";
			if (safety_silent_call.equalsIgnoreCase("none")) {
				mSilentCall_None.setChecked(true);
				Log.d(TAG,"3333");
				mSilentCall_On.setChecked(false);
				mS1partnerLayout.setChecked(false);

				// The S1 selection notice is guarded by the same one-time flag in every branch
				// that shows it. The flag is set to 1 before the dialog is built.
				if (HostManagerUtils.getDBInt(mContext, "pref_show_s1_popup_select_s1", 0) == 0) {
					HostManagerUtils.putDBInt(mContext, "pref_show_s1_popup_select_s1", 1);
					CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 1);
					commonDialog.createDialog();
					commonDialog.setCancelable(false);
					String notice = String.format(mContext.getString(R.string.samsung_apps_notice));
					commonDialog.setTitle(notice);
					String message = String.format(mContext.getString(R.string.setting_safety_solution_use_s1));
					commonDialog.setMessage(message);
					commonDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								Log.d(TAG, "cancelling dialog");

								commonDialog.dismiss();
								// Back and OK do the same work. They store "s1" both through the
								// host preference and in the local DB, then redraw the radio items
								// for that value.
								HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext), "bnr_hm_shared_preference",
										"send_help_silent_call_pref", "s1");

								HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref",
										"s1");
								String safety_emergency_contact_name = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
								safety_silent_call = "s1";
												setVisibilityS1Status();
								if (safety_silent_call.equalsIgnoreCase("none")) {
									mSilentCall_None.setChecked(true);
									Log.d(TAG,"11111");
									mSilentCall_On.setChecked(false);
									mS1partnerLayout.setChecked(false);
								} else if (safety_silent_call.equalsIgnoreCase("silent")) {
									if(safety_emergency_contact_name == null)
									{
										mSilentCall_None.setChecked(true);
										Log.d(TAG,"2222");
										mSilentCall_On.setChecked(false);
										mS1partnerLayout.setChecked(false);
									}
									else
									{
										mSilentCall_None.setChecked(false);
										mSilentCall_On.setChecked(true);
										mS1partnerLayout.setChecked(false);
										mSilentCallLayout.setSubText(safety_emergency_contact_name);

									}
								} else {
									mSilentCall_None.setChecked(false);
									mSilentCall_On.setChecked(false);
									mS1partnerLayout.setChecked(true);
								}
								return true;
							}
							return false;
						}
					});
					commonDialog.setOkBtnListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									commonDialog.dismiss();

									HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext), "bnr_hm_shared_preference",
											"send_help_silent_call_pref", "s1");

									HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref",
											"s1");
									String safety_emergency_contact_name = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
									safety_silent_call = "s1";
									setVisibilityS1Status();

									if (safety_silent_call.equalsIgnoreCase("none")) {
										mSilentCall_None.setChecked(true);
										
										Log.d(TAG,"11111");
										mSilentCall_On.setChecked(false);
										mS1partnerLayout.setChecked(false);
									} else if (safety_silent_call.equalsIgnoreCase("silent")) {
										if(safety_emergency_contact_name == null)
										{
											mSilentCall_None.setChecked(true);
											Log.d(TAG,"2222");
											mSilentCall_On.setChecked(false);
											mS1partnerLayout.setChecked(false);
										}
										else
										{
											mSilentCall_None.setChecked(false);
											mSilentCall_On.setChecked(true);
											mS1partnerLayout.setChecked(false);
											mSilentCallLayout.setSubText(safety_emergency_contact_name);
										}
									} else {
										mSilentCall_None.setChecked(false);
										mSilentCall_On.setChecked(false);
										mS1partnerLayout.setChecked(true);
									}
								}
							});

				}

			} else if (safety_silent_call.equalsIgnoreCase("silent")) {
				// A "silent" pref without a stored contact name falls back to the None item.
				if(safety_emergency_contact_name == null)
					{mSilentCall_None.setChecked(true);Log.d(TAG,"4444");mSilentCall_On.setChecked(false);mS1partnerLayout.setChecked(false);}
				else
				{
					mSilentCall_None.setChecked(false);
					mSilentCall_On.setChecked(true);
					mS1partnerLayout.setChecked(false);
					mSilentCallLayout.setSubText(safety_emergency_contact_name);
				}

				if (HostManagerUtils.getDBInt(mContext, "pref_show_s1_popup_select_s1", 0) == 0) {
					HostManagerUtils.putDBInt(mContext, "pref_show_s1_popup_select_s1", 1);
					CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 1);
					commonDialog.createDialog();
					commonDialog.setCancelable(false);
					String notice = String.format(mContext.getString(R.string.samsung_apps_notice));
					commonDialog.setTitle(notice);
					String message = String.format(mContext.getString(R.string.setting_safety_solution_use_s1));
					commonDialog.setMessage(message);
					commonDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								Log.d(TAG, "cancelling dialog");

								commonDialog.dismiss();

								HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext), "bnr_hm_shared_preference",
										"send_help_silent_call_pref", "s1");

								HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref",
										"s1");
								String safety_emergency_contact_name = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
								safety_silent_call = "s1";
												setVisibilityS1Status();
								if (safety_silent_call.equalsIgnoreCase("none")) {
									mSilentCall_None.setChecked(true);
									Log.d(TAG,"11111");
									mSilentCall_On.setChecked(false);
									mS1partnerLayout.setChecked(false);
								} else if (safety_silent_call.equalsIgnoreCase("silent")) {
									if(safety_emergency_contact_name == null)
									{
										mSilentCall_None.setChecked(true);
										Log.d(TAG,"2222");
										mSilentCall_On.setChecked(false);
										mS1partnerLayout.setChecked(false);
									}
									else
									{
										mSilentCall_None.setChecked(false);
										mSilentCall_On.setChecked(true);
										mS1partnerLayout.setChecked(false);
										mSilentCallLayout.setSubText(safety_emergency_contact_name);

									}
								} else {
									mSilentCall_None.setChecked(false);
									mSilentCall_On.setChecked(false);
									mS1partnerLayout.setChecked(true);
								}
								return true;
							}
							return false;
						}
					});
					commonDialog.setOkBtnListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									commonDialog.dismiss();

									HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext), "bnr_hm_shared_preference",
											"send_help_silent_call_pref", "s1");

									HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref",
											"s1");
									String safety_emergency_contact_name = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
									safety_silent_call = "s1";
									setVisibilityS1Status();

									if (safety_silent_call.equalsIgnoreCase("none")) {
										mSilentCall_None.setChecked(true);
										Log.d(TAG,"11111");
										mSilentCall_On.setChecked(false);
										mS1partnerLayout.setChecked(false);
									} else if (safety_silent_call.equalsIgnoreCase("silent")) {
										if(safety_emergency_contact_name == null)
										{
											mSilentCall_None.setChecked(true);
											Log.d(TAG,"2222");
											mSilentCall_On.setChecked(false);
											mS1partnerLayout.setChecked(false);
										}
										else
										{
											mSilentCall_None.setChecked(false);
											mSilentCall_On.setChecked(true);
											mS1partnerLayout.setChecked(false);
											mSilentCallLayout.setSubText(safety_emergency_contact_name);
										}
									} else {
										mSilentCall_None.setChecked(false);
										mSilentCall_On.setChecked(false);
										mS1partnerLayout.setChecked(true);
									}
								}
							});
				}
			} else {
				// Any value other than "none" or "silent", for example "s1", checks the S1 partner
				// item.
				mSilentCall_None.setChecked(false);
				mSilentCall_On.setChecked(false);
				mS1partnerLayout.setChecked(true);
			}
			mHostManagerInterface.sendJSONDataFromApp(deviceId, 5011, "");
		} else {

			// mS1status is cleared to an empty string so that a later load from this fragment does
			// not show the expiry notice again. That later load goes to the S1 package check
			// instead.
			if(mS1status.equalsIgnoreCase("service_stop") ){
				mS1status = "";
				CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 1);
				commonDialog.createDialog();
				commonDialog.setCancelable(false);
				String notice = String.format(mContext.getString(R.string.samsung_apps_notice));
				commonDialog.setTitle(notice);
				String message = String.format(mContext.getString(R.string.setting_safety_s1_expired));
				commonDialog.setMessage(message);

				commonDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							Log.d(TAG, "cancelling dialog");
							commonDialog.dismiss();
							// Back and OK make the same reset: the pref becomes "none" on the host
							// and locally, and sos_s1_service_available is stored as "0".
							HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext), "bnr_hm_shared_preference",
									"send_help_silent_call_pref", "none");
							HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "sos_s1_service_available", "0");
							HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref",
									"none");
							safety_silent_call = "none";
							setVisibilitySOSStatus();
							mSilentCallLayout.setChecked(false);
							mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
							return true;
						}
						return false;
					}
				});
				commonDialog.setOkBtnListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								commonDialog.dismiss();
								HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext), "bnr_hm_shared_preference",
										"send_help_silent_call_pref", "none");

								HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "sos_s1_service_available", "0");
								HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref",
										"none");
								safety_silent_call = "none";
								setVisibilitySOSStatus();
								mSilentCallLayout.setChecked(false);
								mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
							}
						});
				// The 5011 message is sent as soon as the expiry dialog is built, not after the
				// user answers it.
				mHostManagerInterface.sendJSONDataFromApp(deviceId, 5011, "");

			}else
			{
				if (checkInstalledPackage("kr.co.s1.safeservice.gearmobile.alarm")) {
					// A null value is treated as "0". Only "1" or "3" count as an active service;
					// any other value goes to the sign-up offer below.
					mS1service = HostManagerUtils.getDBString(mContext, "sos_s1_service_available", "0");
					if (mS1service == null)
						mS1service = "0";

					if (mS1service.equalsIgnoreCase("1") || mS1service.equalsIgnoreCase("3")) {
						setVisibilityS1Status();
						safety_silent_call = HostManagerUtils.getDBString(mContext, "send_help_silent_call_pref", "none");
						String safety_emergency_contact_name = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
						if(safety_silent_call == null)
							safety_silent_call = "none";
						if (safety_silent_call.equalsIgnoreCase("none")) {


							// While the emergency contact dialog is open, the silent call row is
							// forced on and both the On and None items are unchecked.
							if(mEmergencyContactDialog != null && mEmergencyContactDialog.isShowing() )
							{
								Log.d(TAG, "mEmergencyContactDialog != null && mEmergencyContactDialog.isShowing()");
							mSilentCallLayout.setChecked(true);
								mSilentCall_On.setChecked(false);
								mSilentCall_None.setChecked(false);
							} else{
							mSilentCall_None.setChecked(true);
							mSilentCall_On.setChecked(false);
							mS1partnerLayout.setChecked(false);
							}

							if (HostManagerUtils.getDBInt(mContext, "pref_show_s1_popup_select_s1", 0) == 0) {
								HostManagerUtils.putDBInt(mContext, "pref_show_s1_popup_select_s1", 1);
								CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 1);
								commonDialog.createDialog();
								commonDialog.setCancelable(false);
								String notice = String.format(mContext.getString(R.string.samsung_apps_notice));
								commonDialog.setTitle(notice);
								String message = String.format(mContext.getString(R.string.setting_safety_solution_use_s1));
								commonDialog.setMessage(message);
								commonDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

									@Override
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										if (keyCode == KeyEvent.KEYCODE_BACK) {
											Log.d(TAG, "cancelling dialog");

											commonDialog.dismiss();

											HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext), "bnr_hm_shared_preference",
													"send_help_silent_call_pref", "s1");

											HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref",
													"s1");
											String safety_emergency_contact_name = HostManagerUtils
													.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
											safety_silent_call = "s1";
											setVisibilityS1Status();
											if (safety_silent_call.equalsIgnoreCase("none")) {
												mSilentCall_None.setChecked(true);
												Log.d(TAG,"11111");
												mSilentCall_On.setChecked(false);
												mS1partnerLayout.setChecked(false);
											} else if (safety_silent_call.equalsIgnoreCase("silent")) {
												if(safety_emergency_contact_name == null)
												{
													mSilentCall_None.setChecked(true);
													Log.d(TAG,"2222");
													mSilentCall_On.setChecked(false);
													mS1partnerLayout.setChecked(false);
												}
												else
												{
													mSilentCall_None.setChecked(false);
													mSilentCall_On.setChecked(true);
													mS1partnerLayout.setChecked(false);
													mSilentCallLayout.setSubText(safety_emergency_contact_name);
												}
											} else {
												mSilentCall_None.setChecked(false);
												mSilentCall_On.setChecked(false);
												mS1partnerLayout.setChecked(true);
											}
											return true;
										}
										return false;
									}
								});
								commonDialog.setOkBtnListener(
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {

												commonDialog.dismiss();

												HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext),
														"bnr_hm_shared_preference", "send_help_silent_call_pref",
														"s1");

												HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref",
														"s1");
												String safety_emergency_contact_name = HostManagerUtils.getDBString(mContext,
														"send_help_emergency_contact_name_pref", null);
												safety_silent_call = "s1";
												setVisibilityS1Status();
												if (safety_silent_call.equalsIgnoreCase("none")) {
													mSilentCall_None.setChecked(true);
													Log.d(TAG,"11111");
													mSilentCall_On.setChecked(false);
													mS1partnerLayout.setChecked(false);
												} else if (safety_silent_call.equalsIgnoreCase("silent")) {
													if(safety_emergency_contact_name == null)
													{
														mSilentCall_None.setChecked(true);
														Log.d(TAG,"2222");
														mSilentCall_On.setChecked(false);
														mS1partnerLayout.setChecked(false);
													}
													else
													{
														mSilentCall_None.setChecked(false);
														mSilentCall_On.setChecked(true);
														mS1partnerLayout.setChecked(false);
														mSilentCallLayout.setSubText(safety_emergency_contact_name);
													}
												} else {
													mSilentCall_None.setChecked(false);
													mSilentCall_On.setChecked(false);
													mS1partnerLayout.setChecked(true);
												}
											}
										});
							}
						} else if (safety_silent_call.equalsIgnoreCase("silent")) {
							if(safety_emergency_contact_name == null)
								{mSilentCall_None.setChecked(true);Log.d(TAG,"6666");mSilentCall_On.setChecked(false);mS1partnerLayout.setChecked(false);}
							else
							{
								mSilentCall_None.setChecked(false);
								mSilentCall_On.setChecked(true);
								mS1partnerLayout.setChecked(false);
								mSilentCallLayout.setSubText(safety_emergency_contact_name);
							}

							if (HostManagerUtils.getDBInt(mContext, "pref_show_s1_popup_select_s1", 0) == 0) {
								HostManagerUtils.putDBInt(mContext, "pref_show_s1_popup_select_s1", 1);
								CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 1);
								commonDialog.createDialog();
								commonDialog.setCancelable(false);
								String notice = String.format(mContext.getString(R.string.samsung_apps_notice));
								commonDialog.setTitle(notice);
								String message = String.format(mContext.getString(R.string.setting_safety_solution_use_s1));
								commonDialog.setMessage(message);
								commonDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

									@Override
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										if (keyCode == KeyEvent.KEYCODE_BACK) {
											Log.d(TAG, "cancelling dialog");

											commonDialog.dismiss();

											HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext), "bnr_hm_shared_preference",
													"send_help_silent_call_pref", "s1");

											HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref",
													"s1");
											String safety_emergency_contact_name = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
											safety_silent_call = "s1";
											setVisibilityS1Status();
											if (safety_silent_call.equalsIgnoreCase("none")) {
												mSilentCall_None.setChecked(true);
												Log.d(TAG,"11111");
												mSilentCall_On.setChecked(false);
												mS1partnerLayout.setChecked(false);
											} else if (safety_silent_call.equalsIgnoreCase("silent")) {
												if(safety_emergency_contact_name == null)
												{
													mSilentCall_None.setChecked(true);
													Log.d(TAG,"2222");
													mSilentCall_On.setChecked(false);
													mS1partnerLayout.setChecked(false);
												}
												else
												{
													mSilentCall_None.setChecked(false);
													mSilentCall_On.setChecked(true);
													mS1partnerLayout.setChecked(false);
													mSilentCallLayout.setSubText(safety_emergency_contact_name);

												}
											} else {
												mSilentCall_None.setChecked(false);
												mSilentCall_On.setChecked(false);
												mS1partnerLayout.setChecked(true);
											}
											return true;
										}
										return false;
									}
								});
								commonDialog.setOkBtnListener(
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {

												commonDialog.dismiss();

												HostManagerInterface.getInstance().setPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext), "bnr_hm_shared_preference",
														"send_help_silent_call_pref", "s1");

												HostManagerUtils.putDBString(mContext, "bnr_hm_shared_preference", "send_help_silent_call_pref",
														"s1");
												String safety_emergency_contact_name = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
												safety_silent_call = "s1";
												setVisibilityS1Status();

												if (safety_silent_call.equalsIgnoreCase("none")) {
													mSilentCall_None.setChecked(true);
													Log.d(TAG,"11111");
													mSilentCall_On.setChecked(false);
													mS1partnerLayout.setChecked(false);
												} else if (safety_silent_call.equalsIgnoreCase("silent")) {
													if(safety_emergency_contact_name == null)
													{
														mSilentCall_None.setChecked(true);
														Log.d(TAG,"2222");
														mSilentCall_On.setChecked(false);
														mS1partnerLayout.setChecked(false);
													}
													else
													{
														mSilentCall_None.setChecked(false);
														mSilentCall_On.setChecked(true);
														mS1partnerLayout.setChecked(false);
														mSilentCallLayout.setSubText(safety_emergency_contact_name);

													}
												} else {
													mSilentCall_None.setChecked(false);
													mSilentCall_On.setChecked(false);
													mS1partnerLayout.setChecked(true);
												}
											}
										});
							}
						} else{
							mSilentCall_None.setChecked(false);
							mSilentCall_On.setChecked(false);
							mS1partnerLayout.setChecked(true);
						}
					} else {
						// The S1 app is installed but its service is not signed up yet: offer the sign-up once
						if (HostManagerUtils.getDBInt(mContext, "pref_show_s1_popup_sign_up", 0) == 0) {
							HostManagerUtils.putDBInt(mContext, "pref_show_s1_popup_sign_up", 1);
							CommonDialog commonDialog = new CommonDialog(mContext, 0, 0, 3);
							commonDialog.createDialog();
							commonDialog.setCancelable(false);
							String message = String.format(mContext.getString(R.string.setting_safety_solution_signup), mContext.getString(R.string.setting_tt_s1), mContext.getString(R.string.setting_tt_s1));
							commonDialog.setMessage(message);
							commonDialog.setTextToOkBtn(mContext.getString(R.string.tt_sign_up));
							commonDialog.setOkBtnListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											commonDialog.dismiss();
											// The S1 app's splash activity is started through an
											// explicit component, as a launcher MAIN intent with
											// NEW_TASK and CLEAR_TOP.
											ComponentName cn = new ComponentName("kr.co.s1.safeservice.gearmobile.alarm",
													"kr.co.s1.safeservice.gearmobile.alarm.act.SplashActivity");
											Intent intent = new Intent(Intent.ACTION_MAIN);
											intent.addCategory(Intent.CATEGORY_LAUNCHER);
											intent.setComponent(cn);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
										}
									});

							commonDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

								@Override
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									if (keyCode == KeyEvent.KEYCODE_BACK) {
										Log.d(TAG, "cancelling dialog");

										commonDialog.dismiss();

										// Back and Cancel take the same steps: read the pref
										// again, with null meaning "none", show the SOS status,
										// and redraw the silent call row.
										safety_silent_call = HostManagerUtils.getDBString(mContext, "send_help_silent_call_pref", "none");
										setVisibilitySOSStatus();
										if(safety_silent_call == null)
											safety_silent_call = "none";
										if(safety_silent_call.equalsIgnoreCase("none"))
										{
											Log.d(TAG, "mSilentCallLayout.setChecked(false);1111" );
											mSilentCallLayout.setChecked(false);
											mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
										}
										else if(safety_silent_call.equalsIgnoreCase("silent"))
										{
											mSilentCallLayout.setChecked(true);

											String safety_emergency_contact_name = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
											if(safety_emergency_contact_name == null)
											{
												Log.d(TAG, "mSilentCallLayout.setChecked(false);2222" );
												mSilentCallLayout.setChecked(false);
												mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
											}
											else
												mSilentCallLayout.setSubText(safety_emergency_contact_name);
										} else {
											Log.d(TAG, "mSilentCallLayout.setChecked(false);3333" );
											mSilentCallLayout.setChecked(false);
											mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
										}
										return true;
									}
									return false;
								}
							});
							commonDialog.setCancelBtnListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											commonDialog.dismiss();

											safety_silent_call = HostManagerUtils.getDBString(mContext, "send_help_silent_call_pref", "none");
											setVisibilitySOSStatus();
											if(safety_silent_call == null)
												safety_silent_call = "none";
											if(safety_silent_call.equalsIgnoreCase("none"))
											{
												Log.d(TAG, "mSilentCallLayout.setChecked(false);1111" );
												mSilentCallLayout.setChecked(false);
												mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
											}
											else if(safety_silent_call.equalsIgnoreCase("silent"))
											{
												mSilentCallLayout.setChecked(true);

												String safety_emergency_contact_name = HostManagerUtils.getDBString(mContext, "send_help_emergency_contact_name_pref", null);
												if(safety_emergency_contact_name == null)
												{
													Log.d(TAG, "mSilentCallLayout.setChecked(false);2222" );
													mSilentCallLayout.setChecked(false);
													mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
												}
												else
													mSilentCallLayout.setSubText(safety_emergency_contact_name);
											} else {
												Log.d(TAG, "mSilentCallLayout.setChecked(false);3333" );
												mSilentCallLayout.setChecked(false);
												mSilentCallLayout.setSubText(R.string.sos_silent_call_sub);
											}
										}
									});
						}
					}
				} else if (safety_solution_available == 0) {
					setStatusSOSMenu();
				}
				// This send covers both the installed and the not-installed S1 package cases of
				// the last path.
				mHostManagerInterface.sendJSONDataFromApp(deviceId, 5011, "");
			}
		}
	}

}
