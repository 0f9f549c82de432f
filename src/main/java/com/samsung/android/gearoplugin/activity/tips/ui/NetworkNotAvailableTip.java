/*
 * Tells the user the watch's eSIM network is not available and offers either an operator
 * eligibility web page or the enabled profile's info screen. The constructor fetches the
 * eligibility URL once from the "esim_operator_info" preferences through HostManagerInterface.
 * initView reads the operator name and the manage_subscription value from the same source to set
 * the content and the button's visibility. show_ replaces the operator name with the enabled
 * profile's carrier name when a profile is enabled. Display is gated by id 15 through
 * TipsSetting.canShow, and close clears that flag and records the dismissal in the
 * "NOTIFICATION_TIP" preferences.
 */
package com.samsung.android.gearoplugin.activity.tips.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.items.TipView;
import com.samsung.android.gearoplugin.activity.tips.RecommendationTip;
import com.samsung.android.gearoplugin.activity.tips.TipInterface;
import com.samsung.android.gearoplugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearoplugin.esim.android.ProfileInfoActivity;
import com.samsung.android.gearoplugin.esim.android.eSIMUtil;
import com.samsung.android.gearoplugin.esim.android.multiprofile.ProfileInfo;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;

public class NetworkNotAvailableTip extends RecommendationTip {
    private static final String TAG = NetworkNotAvailableTip.class.getSimpleName();

    public static final String TIPS_NAME = "Network Not Available Tip";

    private int mPriority;
    /**
     * Left null when no HostManagerInterface instance existed at construction; TextUtils.isEmpty
     * treats null and an empty string alike.
     */
    private String mEligiblityURL;
    /**
     * Context passed to the eSIM launch helpers, separate from the tip view's context.
     */
    private Context mContext = null;
    private String mdeviceID;

    public NetworkNotAvailableTip(TipView tip, Context context, int priority) {
        super(tip);
        mdeviceID = HostManagerUtils.getCurrentDeviceID(tip.getContext());
        mPriority = priority;
        mContext = context;
        if (HostManagerInterface.getInstance() != null) {
            mEligiblityURL = HostManagerInterface.getInstance().getPreferenceStringFromCe("esim_operator_info", "check_eligibility_url");
        }
    }

    @Override
    protected void initView() {
        mTipView.setListener(new TipView.IHandler() {
            @Override
            public void onButtonClick() {
                Log.d(TAG, "onButtonClick");

                // The button only sets the close-button flag for id 15 to false. It leaves the tip
                // flag set and doesn't call doNextTip, so the tip can appear again.
                TipsSetting.setXBtnFlag(mTipView.getContext(), false, 15);

                // With a URL, the eligibility webview opens. Without one, the enabled profile's
                // info screen opens in SETTING mode with source "tips", and nothing happens if no
                // profile is enabled.
                if (TextUtils.isEmpty(mEligiblityURL)) {
                    ProfileInfo profileInfo = eSIMUtil.getEnabledProfileInfo(mdeviceID);
                    if (profileInfo != null) {
                        eSIMUtil.launchProfileInfoActivity(mContext, mdeviceID, "tips", profileInfo.getProfileId(), ProfileInfoActivity.Mode.SETTING);
                    }
                } else {
                    eSIMUtil.launchEligiblityWebviewActivity(mContext, mEligiblityURL);
                }
            }

            @Override
            public void onClose() {
                Log.d(TAG, "onClose");

                // Closing marks the close-button flag for id 15 as true and turns off the tip
                // flag, so canShow with id 15 can then report false.
                TipsSetting.setXBtnFlag(mTipView.getContext(), true, 15);
                TipsSetting.setFlag(mTipView.getContext(), false, 15);
                final Context context = mTipView.getContext();
                SharedPreferences pref = context.getSharedPreferences("NOTIFICATION_TIP", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("check_eligibility_status_dismissed", true);
                edit.apply();
                doNextTip();
            }

            @Override
            public void onClick() {
                Log.d(TAG, "onClick");
            }
        });

        String operatorName = HostManagerInterface.getInstance().getPreferenceStringFromCe("esim_operator_info", "operator_name");
        // Only the literal "true", in any case, counts as supported; null or any other value gives
        // false.
        boolean isSupport = "true".equalsIgnoreCase(
                HostManagerInterface.getInstance().getPreferenceStringFromCe(
                        "esim_operator_info", "manage_subscription"));

        mTipView.setTitle(R.string.network_not_available_tips_title);
        mTipView.setContent(String.format(
                mTipView.getContext().getResources().getString(R.string.network_not_available_tips_content), operatorName));
        mTipView.setButtonText(R.string.network_not_available_tip_button);
        // The button is visible (0) if subscription management is supported or an eligibility URL
        // exists. Otherwise it is INVISIBLE (4), which hides it but keeps its layout space.
        if (isSupport || !TextUtils.isEmpty(mEligiblityURL)) {
            mTipView.setButtonVisibility(0);
        } else {
            mTipView.setButtonVisibility(4);
        }
    }

    @Override
    protected void show_() {
        ProfileInfo profileInfo = eSIMUtil.getEnabledProfileInfo(mdeviceID);
        if (profileInfo != null) {
            final Context context = mTipView.getContext();
            String content = context.getResources().getString(
                    R.string.network_not_available_tips_content);
            // The carrier name replaces the operator name set in initView. With no enabled
            // profile, the operator-name text stays.
            content = String.format(content, profileInfo.getCarrierName());
            mTipView.setContent(content);
        }
        mTipView.show();
    }

    @Override
    public int getPriority() {
        return mPriority;
    }

    @Override
    public TipInterface getInstance() {
        return this;
    }

    @Override
    public boolean isShown() {
        return mTipView.isShown();
    }

    @Override
    protected boolean canShow() {
        return TipsSetting.canShow(mTipView.getContext(), 15);
    }
}
