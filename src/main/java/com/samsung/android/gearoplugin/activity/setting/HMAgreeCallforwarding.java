/*
 * Asks the user to accept call forwarding terms for the current wearable before continuing to the
 * call forwarding screen. onCreate reads the device id and wearable number and decides mShowAuto.
 * That flag then selects the description text, the action bar title and what OK does, so onCreate
 * must run before onCreateView and customizeActionBar. OK stays disabled until the checkbox row is
 * tapped to check the box. OK sends the agreement, may turn on auto forwarding, then finishes the
 * activity and opens the call forwarding layout. Cancel only finishes.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

public class HMAgreeCallforwarding extends BaseFragment {
    private static final String TAG = HMAgreeCallforwarding.class.getSimpleName();
    private Activity mContext;
    private TextView mCancelButton;
    private TextView mOkButton;
    private CheckBox mAgreeCheckBox;
    private TextView mAgreeCheckBoxText;
    private String mDeviceId;
    private String mGearNumber;
    /**
     * True selects the auto call forwarding flow; false selects the manual one.
     */
    private boolean mShowAuto = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        mGearNumber = CallforwardingUtil.getWearableNumber(mDeviceId);
        boolean supportAuto = CallforwardingUtil.isSupportAutoCallForward(mDeviceId);
        boolean checkedMultisim = CallforwardingUtil.getIsCheckedMultiSim(mDeviceId);
        Log.d(TAG, "supportAuto : " + supportAuto + ", checkedMultisim: " + checkedMultisim);
        // If multi-SIM is checked, the auto flow shows only when the host lacks the
        // "support.callforward.primary" feature. For example, with multi-SIM checked and the
        // feature present, mShowAuto is false even if supportAuto is true. Without multi-SIM,
        // supportAuto decides.
        if (checkedMultisim) {
            boolean isSupportPrimaryNumber = Utilities.isSupportFeatureHost("support.callforward.primary");
            mShowAuto = !isSupportPrimaryNumber;
        } else {
            mShowAuto = supportAuto;
        }
        Log.d(TAG, "mShowAuto : " + mShowAuto);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        View v = inflater.inflate(R.layout.activity_agree_callforwarding, container, false);
        TextView descriptionText = (TextView) v.findViewById(R.id.imageDescTextView);
        LinearLayout checkBoxLayout = (LinearLayout) v.findViewById(R.id.checkbox_textview_layout);
        mAgreeCheckBox = (CheckBox) v.findViewById(R.id.agree_checkbox);
        mAgreeCheckBoxText = (TextView) v.findViewById(R.id.agree_textview);
        mCancelButton = (TextView) v.findViewById(R.id.btn_cancel);
        mOkButton = (TextView) v.findViewById(R.id.btn_ok);

        // Text layout: the formatted wearable number on one line, a blank line, the first message,
        // a blank line, then the third message.
        if (mShowAuto) {
            String msg = mContext.getResources().getString(R.string.gear_phone_number) +
                    " : " +
                    CallforwardingUtil.getFormatGearPhoneNumber(mContext, mGearNumber) +
                    "\n\n" +
                    mContext.getResources().getString(R.string.enable_auto_call_forwarding_msg1) +
                    "\n\n" +
                    mContext.getResources().getString(R.string.enable_auto_call_forwarding_msg3);
            descriptionText.setText(msg);
        } else {
            descriptionText.setText(mContext.getResources()
                    .getString(R.string.manual_call_forwarding_popup_desc));
        }
        // OK starts disabled and greyed out, and only the checkbox-row listener enables it.
        mOkButton.setEnabled(false);
        mOkButton.setTextColor(getResources().getColor(R.color.list_text_disabled));
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "setOnClickButtonListener() - click next button");
                if (mShowAuto) {
                    SALogUtil.insertSALog("602", 6006L, "Next");
                } else {
                    SALogUtil.insertSALog("605", 6014L, "OK");
                }
                // The agreement is sent in both flows, before any auto-forwarding step.
                CallforwardingUtil.sendCallForwardAgree(mDeviceId);
                if (mShowAuto) {
                    // Auto forwarding is switched on only when the device's 3G setting value is
                    // true and the wearable has a number. Otherwise only the agreement is sent.
                    boolean isChecked = HostManagerInterface.getInstance()
                            .getThreeGSettingValue(mDeviceId);
                    if (isChecked && CallforwardingUtil.hasDeviceNumber(mGearNumber)) {
                        CallforwardingUtil.sendAutoCallForward(mContext, mDeviceId, true);
                    }
                }
                // The activity finishes first, and the same activity is then used as the context
                // to launch the call forwarding layout.
                mContext.finish();
                CallforwardingUtil.launchCallforwardingLayout(mContext);
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "setOkBtnListener()::onClick() - click prev button");
                SALogUtil.insertSALog("605", 6013L, "Cancel");
                mContext.finish();
            }
        });

        // Tapping the row toggles the box in code and keeps OK's enabled state and colour matching
        // it: checked enables OK, unchecked disables and greys it.
        checkBoxLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "mAgreeCheckBox.isChecked() : " + mAgreeCheckBox.isChecked());
                if (mAgreeCheckBox.isChecked()) { //true -> false
                    mAgreeCheckBox.setChecked(false);
                    mOkButton.setEnabled(false);
                    mOkButton.setTextColor(getResources().getColor(R.color.list_text_disabled));
                } else {
                    mAgreeCheckBox.setChecked(true);
                    mOkButton.setEnabled(true);
                    mOkButton.setTextColor(getResources().getColor(
                                    R.color.setupwizard_button_text_color));
                }

            }
        });

        SpannableString content = new SpannableString(getResources().getString(
                    R.string.call_forwarding_agree));
        // The underline spans the whole string, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mAgreeCheckBoxText.setText(content);
        return v;
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        // With no up button, the screen is left through OK, Cancel or system back.
        mActionBarHelper.hideActionBarUpButton();
        if (mShowAuto) {
            mActionBarHelper.setActionBarTitle(mContext.getResources().
                    getString(R.string.auto_call_forwarding));
        } else {
            mActionBarHelper.setActionBarTitle(mContext.getResources().
                    getString(R.string.call_forwarding));
        }
    }

}
