/*
 * A safety consent screen, shown as a fragment, that keeps its OK button disabled until the user
 * ticks two consent boxes, then records the agreement and opens the send-help-message settings.
 * onCreateView inflates the layout, and onStart stores the activity and runs init(), which wires
 * the buttons, rows and checkboxes and fills the legal text. The legal text gets a separate set of
 * strings when isSupportPP() matches the phone's country against GDPR_LIST. Checkbox changes go
 * through onCheckedChanged and the row click handlers into updateFinishButton(). OnClickButtonNext
 * and OnClickCancelBtn write opposite values to the same agreement settings before navigating.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class HMSettingSafetyArgeement extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private static String TAG = HMSettingSafetyArgeement.class.getSimpleName();

    /**
     * Written in two places: as a boolean in the per-device PREF_SETTING preference file, and as 1
     * or 0 in the system settings provider. OK and Cancel write opposite values to both.
     */
    private static final String PREF_ITEM_SAFETY_AGREEMENT_DIALOG_DO_NOT_AGAIN = "PrefSafetyAgreementsDoNotAgain";
    private static final String PREF_SETTING = "PrefSettings";
    /**
     * This key and USER_AGREE_TO_USE_LOCATION_SERVICE are only ever set to 1, on OK; Cancel leaves
     * them unchanged.
     */
    private static final String SEND_B_EMERGENCY_MESSAGE = "send_b_emergency_message";
    private static final String USER_AGREE_TO_USE_LOCATION_SERVICE = "user_agree_to_use_location_service";
    private static final String PREF_SOS_AGREE = "PrefSOSAgree";

    /**
     * Set in onStart before init() runs, because init() uses it to reach the window manager,
     * resources and string lookups.
     */
    private Activity mContext = null;
    private HostManagerInterface mHostManagerInterface = null;

    private CheckBox mCheckBox1 = null;
    /**
     * Mirrors checkBox1's state. onCheckedChanged updates it, and init() applies it to the view
     * again on each onStart.
     */
    private boolean mChecked1 = false;

    private CheckBox mCheckBox4 = null;
    /**
     * Mirrors checkBox2's state. It is written by onCheckedChanged, by the checkBoxView2 row
     * handler and, through the listener, by the forced check when Glympse is unsupported.
     */
    private boolean mChecked4 = false;

    private Button mOkBtn = null;
    private Button mCancelBtn = null;
    private TextView mText1 = null;
    private RelativeLayout mLocationAgree = null;
    private RelativeLayout mNextLayout = null;
    private LinearLayout checkBoxView1 = null;
    private LinearLayout checkBoxView2 = null;
    private LinearLayout mButtonLayout = null;
    private LinearLayout mTNCLayout = null;
    private LinearLayout mGLILayout = null;
    private ImageView mGlympseImage = null;

    /**
     * Re-read from HostManagerUtils in init(), OnClickButtonNext and OnClickCancelBtn rather than
     * cached once.
     */
    private String mDeviceId = null;
    private String mDeviceName = null;

    /**
     * Two-letter country codes compared case-insensitively with the TelephonyManager ISO country
     * in isSupportPP(). Double-brace initialization makes this an anonymous ArrayList subclass, so
     * the list itself stays mutable.
     */
    private static final List<String> GDPR_LIST = new ArrayList<String>() {
        {
            add("GR");
            add("NL");
            add("DK");
            add("DE");
            add("LV");
            add("RO");
            add("LU");
            add("LT");
            add("MT");
            add("BE");
            add("BG");
            add("SE");
            add("ES");
            add("SK");
            add("SI");
            add("IE");
            add("EE");
            add("GB");
            add("AT");
            add("IT");
            add("CZ");
            add("HR");
            add("CY");
            add("PT");
            add("PL");
            add("FR");
            add("FI");
            add("HU");
            add("IS");
            add("LI");
            add("NO");
            add("CH");
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        // Inflated without attaching to the container. init() later finds the views through
        // getActivity().findViewById, which only works once this view is part of the activity's
        // hierarchy, as it is by onStart.
        View v = inflater.inflate(R.layout.activity_safety_agreement_glympse, container, false);
        getActivity().setTitle(R.string.setting_safety_list);
        getActivity().getActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.daynight_dark_theme_background)));
        return v;
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();
        // Must come before init(), which dereferences mContext. init() runs on every onStart, so
        // views are looked up again and listeners re-attached each time the fragment becomes
        // visible.
        mContext = getActivity();
        mHostManagerInterface = HostManagerInterface.getInstance();
        init();
    }

    private void init() {
        Log.i(TAG, "init()");
        mOkBtn = (Button) getActivity().findViewById(R.id.buttonright);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onBtnNext");
                OnClickButtonNext(v);
            }
        });
        mCancelBtn = (Button) getActivity().findViewById(R.id.buttonleft);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onBtnCancel");
                OnClickCancelBtn(v);
            }
        });
        // This check uses the box references left by an earlier init(). On the first call both are
        // still null and the block is skipped, so the OK state is settled only by the listener
        // calls below.
        if (mCheckBox1 != null && mCheckBox4 != null) {
            if (true == mCheckBox1.isChecked() && true == mCheckBox4.isChecked()) {
                mOkBtn.setEnabled(true);
                mOkBtn.setAlpha(1.0f);
            } else {
                mOkBtn.setEnabled(false);
                mOkBtn.setAlpha(0.5f);
            }
        }
        mCheckBox1 = (CheckBox) getActivity().findViewById(R.id.checkBox1);
        // The listener is attached before setChecked so that a restored state which differs from
        // the view's current one fires onCheckedChanged and refreshes the OK button. setChecked
        // with an unchanged value fires nothing.
        mCheckBox1.setOnCheckedChangeListener(this);
        Log.d(TAG, "INIT!!! mChecked1 : " + mChecked1);
        // On the first run this fires while mCheckBox4 is still unassigned, which is why
        // updateFinishButton() guards against null boxes.
        mCheckBox1.setChecked(mChecked1);

        mCheckBox4 = (CheckBox) getActivity().findViewById(R.id.checkBox2);
        mCheckBox4.setOnCheckedChangeListener(this);
        Log.d(TAG, "INIT!!! mChecked1 : " + mChecked4);
        mCheckBox4.setChecked(mChecked4);

        checkBoxView1 = (LinearLayout) getActivity().findViewById(R.id.checkBoxView1);
        checkBoxView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "checkBoxView1");
                // setChecked fires onCheckedChanged, which already updates mChecked1 and calls
                // updateFinishButton(), so the explicit call below runs the same check a second
                // time.
                if (mCheckBox1.isChecked()) {
                    mCheckBox1.setChecked(false);
                } else {
                    mCheckBox1.setChecked(true);
                }
                updateFinishButton();
            }
        });

        checkBoxView2 = (LinearLayout) getActivity().findViewById(R.id.checkBoxView2);
        checkBoxView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "checkBoxView2");
                // The row toggles the box and records the state itself; onCheckedChanged also
                // tracks checkBox2.
                if (mCheckBox4.isChecked()) {
                    mCheckBox4.setChecked(false);
                    mChecked4 = false;
                } else {
                    mCheckBox4.setChecked(true);
                    mChecked4 = true;
                }
                updateFinishButton();
            }
        });

        mNextLayout = (RelativeLayout) getActivity().findViewById(R.id.buttonRightRelative);
        mNextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onBtnNext");
                // The surrounding row mirrors the disabled OK button: a tap on it does nothing
                // until both consents are checked.
                if (mOkBtn.isEnabled()) {
                    OnClickButtonNext(v);
                }
            }
        });
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics reports the full physical display height, including system bars, and the
        // height split below is based on that value.
        display.getRealMetrics(displayMetrics);
        Log.d(TAG, "displayMetrics.heightPixels :: " + displayMetrics.heightPixels);

        mGlympseImage = (ImageView) getActivity().findViewById(R.id.glympseimg);
        mButtonLayout = (LinearLayout) getActivity().findViewById(R.id.buttonlayout);
        mTNCLayout = (LinearLayout) getActivity().findViewById(R.id.TNC);
        mGLILayout = (LinearLayout) getActivity().findViewById(R.id.GLI);

        mDeviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        // The device ID is resolved fresh here. Whether the connected wearable reports the Glympse
        // feature decides whether the second consent section is shown at all.
        boolean isGearGlympseSupported = Utilities.isSupportFeatureWearableGlympse(mDeviceId, "support.glympse");
        if (isGearGlympseSupported) {
            mGLILayout.setVisibility(View.VISIBLE);
        } else {
            // Without Glympse support the second consent is hidden and pre-checked, so OK depends
            // on checkBox1 alone. The listener set above fires here and refreshes the button.
            // The listener also records mChecked4 for this call.
            mCheckBox4.setChecked(true);
            mGLILayout.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams G_layoutParams = mGlympseImage.getLayoutParams();
        ViewGroup.LayoutParams B_layoutParams = mButtonLayout.getLayoutParams();
        Log.d(TAG, "mGlympseImage.getHeight() :: " + G_layoutParams.height);
        Log.d(TAG, "mButtonLayout.getHeight() :: " + B_layoutParams.height);

        ViewGroup.LayoutParams layoutParams = mTNCLayout.getLayoutParams();
        // Both text areas get half of the height left after subtracting twice the image height
        // plus twice the button-bar height. With heightPixels 2220, image 300 and buttons 150:
        // (2220 − 2×450)/2 = 660. The heights are the raw layout-param values, so a non-pixel size
        // constant would enter the sum as is.
        layoutParams.height = (displayMetrics.heightPixels - ((G_layoutParams.height + B_layoutParams.height) * 2)) / 2;
        mTNCLayout.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams2 = mGLILayout.getLayoutParams();
        // The GLI section gets the same height as the terms section, even when it is hidden with
        // GONE.
        layoutParams2.height = (displayMetrics.heightPixels - ((G_layoutParams.height + B_layoutParams.height) * 2)) / 2;
        mGLILayout.setLayoutParams(layoutParams2);

        // Only the language part of the locale is used. A Chinese UI gets the EULA_24 closing
        // paragraph, and every other language gets EULA_23.
        String phoneLng = mContext.getResources().getConfiguration().locale.getLanguage();
        Log.d(TAG, "phoneLng :: " + phoneLng);

        String mRegalText = "";
        if (phoneLng.equalsIgnoreCase("zh") || phoneLng.equalsIgnoreCase("zh_CN") || phoneLng.equalsIgnoreCase("zh_HK") || phoneLng.equalsIgnoreCase("zh_TW")) {
            mRegalText = String.format(mContext.getString(R.string.setting_safety_EULA_24));
        } else {
            mRegalText = String.format(mContext.getString(R.string.setting_safety_EULA_23));
        }

        mText1 = (TextView) getActivity().findViewById(R.id.textView1);

        String eula_text = "";
        // In a matched country the text uses the _gdpr variants from item 13 onward, leaves out
        // EULA_12 and ends with EULA_23_gdpr. Otherwise it uses the plain strings and ends with
        // the language-dependent mRegalText. Items are joined with a space or a newline as
        // written.
        if (isSupportPP()) {
            eula_text = String.format(mContext.getString(R.string.setting_safety_EULA_1)) + " "
                    + String.format(mContext.getString(R.string.setting_safety_EULA_2)) + "\n"
                    + String.format(mContext.getString(R.string.setting_safety_EULA_3)) + " "
                    + String.format(mContext.getString(R.string.setting_safety_EULA_4)) + "\n"
                    + String.format(mContext.getString(R.string.setting_safety_EULA_5)) + " "
                    + String.format(mContext.getString(R.string.setting_safety_EULA_6)) + "\n"
                    + String.format(mContext.getString(R.string.setting_safety_EULA_7)) + "\n"
                    + String.format(mContext.getString(R.string.setting_safety_EULA_8)) + " "
                    + String.format(mContext.getString(R.string.setting_safety_EULA_9)) + "\n"
                    + String.format(mContext.getString(R.string.setting_safety_EULA_10)) + "\n"
                    + String.format(mContext.getString(R.string.setting_safety_EULA_11)) + "\n"
                    + String.format(mContext.getString(R.string.setting_safety_EULA_13_gdpr)) + "\n"
                    + String.format(mContext.getString(R.string.setting_safety_EULA_14_gdpr)) + "\n"
                    + String.format(mContext.getString(R.string.setting_safety_EULA_15_gdpr)) + "\n"
                    + String.format(mContext.getString(R.string.setting_safety_EULA_16_gdpr)) + " "
                    + String.format(mContext.getString(R.string.setting_safety_EULA_17)) + "\n"
                    + String.format(mContext.getString(R.string.setting_safety_EULA_18_gdpr)) + " "
                    + String.format(mContext.getString(R.string.setting_safety_EULA_19)) + " "
                    + String.format(mContext.getString(R.string.setting_safety_EULA_20_gdpr)) + "\n"
                    + String.format(mContext.getString(R.string.setting_safety_EULA_21_gdpr)) + "\n"
                    + String.format(mContext.getString(R.string.setting_safety_EULA_22_gdpr)) + "\n"
                    + String.format(mContext.getString(R.string.setting_safety_EULA_23_gdpr));
        } else {
            eula_text = String.format(mContext.getString(R.string.setting_safety_EULA_1)) + " "
                    + String.format(mContext.getString(R.string.setting_safety_EULA_2)) + "\n"
                    + String.format(mContext.getString(R.string.setting_safety_EULA_3)) + " "
                    + String.format(mContext.getString(R.string.setting_safety_EULA_4)) + "\n"
                    + String.format(mContext.getString(R.string.setting_safety_EULA_5)) + " "
                    + String.format(mContext.getString(R.string.setting_safety_EULA_6)) + "\n"
                    + String.format(mContext.getString(R.string.setting_safety_EULA_7)) + "\n"
                    + String.format(mContext.getString(R.string.setting_safety_EULA_8)) + " "
                    + String.format(mContext.getString(R.string.setting_safety_EULA_9)) + "\n"
                    + String.format(mContext.getString(R.string.setting_safety_EULA_10)) + "\n"
                    + String.format(mContext.getString(R.string.setting_safety_EULA_11)) + "\n"
                    + String.format(mContext.getString(R.string.setting_safety_EULA_12)) + "\n"
                    + String.format(mContext.getString(R.string.setting_safety_EULA_13)) + "\n"
                    + String.format(mContext.getString(R.string.setting_safety_EULA_14)) + "\n"
                    + String.format(mContext.getString(R.string.setting_safety_EULA_15)) + "\n"
                    + String.format(mContext.getString(R.string.setting_safety_EULA_16)) + " "
                    + String.format(mContext.getString(R.string.setting_safety_EULA_17)) + "\n"
                    + String.format(mContext.getString(R.string.setting_safety_EULA_18)) + " "
                    + String.format(mContext.getString(R.string.setting_safety_EULA_19)) + " "
                    + String.format(mContext.getString(R.string.setting_safety_EULA_20)) + "\n"
                    + String.format(mContext.getString(R.string.setting_safety_EULA_21)) + "\n"
                    + String.format(mContext.getString(R.string.setting_safety_EULA_22)) + "\n"
                    + mRegalText;
        }
        // Both consents share this single text view. Only the checkboxes and OK button below it
        // carry state.
        mText1.setText(eula_text);
    }

    public void OnClickButtonNext(View v) {
        Log.i(TAG, "OnClickButtonNext()");
        // From Marshmallow on, the values go through the host manager's Settings wrapper, which
        // takes a Context. Older releases write directly through the platform Settings.System with
        // a ContentResolver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.System.putInt(mContext, USER_AGREE_TO_USE_LOCATION_SERVICE, 1);
            Settings.System.putInt(getActivity(), SEND_B_EMERGENCY_MESSAGE, 1);
        } else {
            android.provider.Settings.System.putInt(mContext.getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 1);
            android.provider.Settings.System.putInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, 1);
        }

        // Stored per device: the preference is keyed by the current device ID, so switching
        // wearables does not carry the agreement over.
        mHostManagerInterface.setPreferenceBooleanWithFilename(
                HostManagerUtils.getCurrentDeviceID(mContext), PREF_SETTING,
                PREF_ITEM_SAFETY_AGREEMENT_DIALOG_DO_NOT_AGAIN, true);
        // Unlike the two keys above, this one is always written through the host manager wrapper,
        // whatever the SDK level.
        Settings.System.putInt(mContext, PREF_ITEM_SAFETY_AGREEMENT_DIALOG_DO_NOT_AGAIN, 1);
        // Send-help is switched on only when at least one emergency contact exists; with zero
        // contacts the preference is left as it was.
        if (0 != HMSettingSafetyAssistance.queryEmergencyContactSize(mContext)) {
            HostManagerInterface.getInstance().updatePreference(HostManagerUtils.getCurrentDeviceID(mContext), "send_help_pref", String.valueOf(1));
        }

        mDeviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        mDeviceName = HostManagerUtils.getBTName(mDeviceId);
        // The target screen depends on the wearable's release.version feature string, compared
        // case-insensitively. Both variants receive the SafetyAgree extra set to "yes".
        if (HostManagerUtils.getSupportFeatureWearable(mDeviceId,
                "release.version").equalsIgnoreCase("solis")) {
            Navigator.startSecondLvlFragment(getContext(), HMSettingSendHelpMessage_Solis.class,
                    new Navigator.IntentHandler() {
                @Override
                public void addDataToIntent(Intent intent) {
                    intent.putExtra("SafetyAgree", "yes");
                }
            });
        } else {
            Navigator.startSecondLvlFragment(getContext(), HMSettingSendHelpMessage.class,
                    new Navigator.IntentHandler() {
                @Override
                public void addDataToIntent(Intent intent) {
                    intent.putExtra("SafetyAgree", "yes");
                }
            });
        }
        // The activity closes after starting the next screen, so Back does not return to the
        // consent form.
        getActivity().finish();
    }

    public void OnClickCancelBtn(View v) {
        Log.i(TAG, "OnClickCancelBtn()");
        // Cancel turns send-help off and clears the do-not-ask flag in both stores, so the
        // agreement will be asked for again.
        mHostManagerInterface.updatePreference(HostManagerUtils.getCurrentDeviceID(mContext), "send_help_pref", String.valueOf(0));
        mHostManagerInterface.setPreferenceBooleanWithFilename(
                HostManagerUtils.getCurrentDeviceID(mContext), PREF_SETTING,
                PREF_ITEM_SAFETY_AGREEMENT_DIALOG_DO_NOT_AGAIN, false);
        Settings.System.putInt(mContext, PREF_ITEM_SAFETY_AGREEMENT_DIALOG_DO_NOT_AGAIN, 0);
        mDeviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        mDeviceName = HostManagerUtils.getBTName(mDeviceId);
        // The release-version lookup is wrapped here so that any exception falls back to choosing
        // the screen by the Bluetooth device name. Unlike OK, Cancel does not finish the activity;
        // it relies on FLAG_ACTIVITY_CLEAR_TOP on the new intent.
        try {
            if (HostManagerUtils.getSupportFeatureWearable(mDeviceId,
                    "release.version").equalsIgnoreCase("solis")) {
                Navigator.startSecondLvlFragment(getActivity(), HMSettingSendHelpMessage_Solis.class,
                        new Navigator.IntentHandler() {
                    @Override
                    public void addDataToIntent(Intent intent) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                });
            } else {
                Navigator.startSecondLvlFragment(getActivity(), HMSettingSendHelpMessage.class,
                        new Navigator.IntentHandler() {
                    @Override
                    public void addDataToIntent(Intent intent) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                });
            }
        } catch (Exception e) {
            // The fallback picks the Solis variant only when the Bluetooth name equals a fixed
            // model name, ignoring case, and a null name goes to the default screen.
            if (mDeviceName != null && mDeviceName.equalsIgnoreCase("Gear S3")) {
                Navigator.startSecondLvlFragment(getActivity(), HMSettingSendHelpMessage_Solis.class,
                        new Navigator.IntentHandler() {
                    @Override
                    public void addDataToIntent(Intent intent) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                });
            } else {
                Navigator.startSecondLvlFragment(getActivity(), HMSettingSendHelpMessage.class,
                        new Navigator.IntentHandler() {
                    @Override
                    public void addDataToIntent(Intent intent) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    protected void customizeActionBar() {
        Log.i(TAG, "customizeActionBar()");
        // The helper comes from BaseFragment. Removing every button leaves only the title, which
        // repeats the title set in onCreateView.
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.setting_safety_list);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.i(TAG, "onCheckedChanged() : " + isChecked);
        // Maps the changed view by ID onto its mirror field. A change from any other view only
        // triggers the button refresh at the end.
        if (isChecked) {
            if (buttonView.getId() == R.id.checkBox1) {
                mChecked1 = true;
                Log.d(TAG, "Onchecked!!! true mChecked : " + mChecked1);
            } else if (buttonView.getId() == R.id.checkBox2) {
                mChecked4 = true;
            }

        } else {
            if (buttonView.getId() == R.id.checkBox1) {
                mChecked1 = false;
                Log.d(TAG, "Onchecked!!! false mChecked : " + mChecked1);
            } else if (buttonView.getId() == R.id.checkBox2) {
                mChecked4 = false;
            }
        }
        // Runs after every state change, including programmatic setChecked calls made from init()
        // and the row handlers.
        updateFinishButton();
    }

    private void updateFinishButton() {
        Log.i(TAG, "updateFinishButton()");
        // OK is enabled at full opacity only when both boxes are checked; otherwise it is disabled
        // and drawn at half opacity. Nothing happens until init() has assigned both boxes.
        if (mCheckBox1 != null && mCheckBox4 != null) {
            if (true == mCheckBox1.isChecked() && true == mCheckBox4.isChecked()) {
                mOkBtn.setEnabled(true);
                mOkBtn.setAlpha(1.0f);
            } else {
                mOkBtn.setEnabled(false);
                mOkBtn.setAlpha(0.5f);
            }
        }
    }

    public void onClickSendhelpMessageWhenContactEmpty() {
        Log.i(TAG, "onClickSendhelpMessageWhenContactEmpty()");
        // The dialog is built with createDialog() before the title, listeners and message are set
        // on it.
        final CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 5);
        commonDialog.createDialog();
        commonDialog.setTitle(getString(R.string.sos_add_recipients));
        String tt_send_help = getResources().getString(R.string.tt_send_help_message);
        // Returning false leaves every key event, including Back, to the dialog's default
        // handling.
        commonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        commonDialog.setFocusToButtons();
        String noPrimaryContactDsc = getResources().getString(R.string.sos_to_use_this_feature_add_atleast,
                tt_send_help);
        commonDialog.setMessage(noPrimaryContactDsc);

        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK opens the emergency contact screen, turns send-help and safety_enable on
                // using the same SDK split as OnClickButtonNext, then dismisses the dialog and
                // closes this activity.
                Navigator.startSecondLvlFragment(mContext, HMSettingSafetyNSContact.class);
                HostManagerInterface.getInstance().updatePreference(HostManagerUtils.getCurrentDeviceID(mContext),
                        "send_help_pref", String.valueOf(1));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Settings.System.putInt(mContext, "safety_enable", 1);
                } else {
                    android.provider.Settings.System.putInt(mContext.getContentResolver(),
                            "safety_enable", 1);
                }
                commonDialog.dismiss();
                getActivity().finish();
            }
        });

        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel writes no settings; it only closes the dialog and the activity.
                commonDialog.cancel();
                getActivity().finish();
            }
        });
    }

    private boolean isSupportPP() {
        String country = "";
        boolean ret = false;
        // Chooses the GDPR wording. With a ready SIM the SIM's country decides; otherwise the
        // network country does. For example, a ready SIM reporting "de" returns true, and a
        // network-only "us" returns false. An empty country string matches nothing and gives
        // false.
        TelephonyManager tel = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        country = tel.getNetworkCountryIso();
        Log.d(TAG, "country :: " + country);
        if (tel.getSimState() == TelephonyManager.SIM_STATE_READY) {
            country = tel.getSimCountryIso();
            Log.d(TAG, "country :: " + country);
            for (String countrylist : GDPR_LIST) {
                if (country.equalsIgnoreCase(countrylist)) {
                    return true;
                }
            }
        } else {
            // Same case-insensitive match as the SIM branch, but against the network country read
            // above, and the result goes out through ret.
            for (String countrylist : GDPR_LIST) {
                if (country.equalsIgnoreCase(countrylist)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }
}
