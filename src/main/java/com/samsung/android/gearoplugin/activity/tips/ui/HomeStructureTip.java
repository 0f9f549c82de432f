/*
 * Shows a home-screen tutorial tip with an image and, where allowed, a button that opens the
 * device's online user manual. Display is gated by TipsSetting.canShow with id 11, and both the
 * button and close clear the flag for that id so the tip is not offered again. Without
 * connectivity, the button shows a no-network dialog and moves to the next tip. With connectivity
 * it opens the manual without calling doNextTip.
 */
package com.samsung.android.gearoplugin.activity.tips.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.clocks.ClockUtils;
import com.samsung.android.gearoplugin.activity.setting.items.TipView;
import com.samsung.android.gearoplugin.activity.tips.RecommendationTip;
import com.samsung.android.gearoplugin.activity.tips.TipInterface;
import com.samsung.android.gearoplugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;

public class HomeStructureTip extends RecommendationTip {
    public static final String TIPS_NAME = "Home Structure";
    private static final String TAG = HomeStructureTip.class.getSimpleName();

    private int mPriority;

    public HomeStructureTip(TipView tip, int priority) {
        super(tip);
        mPriority = priority;
    }

    @Override
    protected void initView() {
        // Captured once and shared by the listener callbacks and the layout setup below.
        final Context context = mTipView.getContext();
        mTipView.setListener(new TipView.IHandler() {
            @Override
            public void onButtonClick() {
                Log.d(TAG, "onButtonClick");

                sendOnButtonClickLog(TIPS_NAME, 1062L, "TIPS_Tutorial_Action_Button");

                // The flag is cleared before the network check, so the tip is retired even when
                // the manual can't be opened.
                TipsSetting.setFlag(context, false, 11);
                if (HostManagerUtils.getConnectivityStatus(context)) {
                    // The manual URL is looked up from the current device id at click time and
                    // opened with ACTION_VIEW.
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(TipsSetting.getUserManual(HostManagerUtils.getCurrentDeviceID(context)))));
                } else {
                    TipsSetting.showNoNetworkDialog(context);
                    doNextTip();
                }
            }

            @Override
            public void onClose() {
                Log.d(TAG, "onClose");

                sendCancelButtonClickLog(TIPS_NAME, 1061L, "TIPS_Tutorial_Close");

                TipsSetting.setFlag(context, false, 11);

                doNextTip();
            }

            @Override
            public void onClick() {
                Log.d(TAG, "onClick");

            }
        });

        mTipView.setTitle(R.string.tips_title);
        // The content wording depends on whether TipsSetting reports bezel support for this watch.
        mTipView.setContent(TipsSetting.isSupportBezel(context) ? R.string.home_structure_tip_content : R.string.home_structure_tip_content_nobezel);
        mTipView.setButtonText(R.string.samsung_gear_updated_tips_button);
        // The button is visible (0) unless the watch matches either ClockUtils check and is also a
        // US model or has a US sales code. In that case it is GONE (8). A watch matching neither
        // check always gets the button.
        if (!ClockUtils.isWC1(context) && !ClockUtils.isSolis(context) ) {
            mTipView.setButtonVisibility(0);
        } else {
            if (!Utilities.isUSModel() && !TipsSetting.isUSAGearSalesCode(context)) {
                mTipView.setButtonVisibility(0);
            } else {
                mTipView.setButtonVisibility(8);
            }
        }
        // The image is always made visible, with a fixed watch-face drawable.
        mTipView.setImageVisibility(0);
        mTipView.setImage(context.getDrawable(R.drawable.gm_home_tip_img_watchface));
    }

    @Override
    protected void show_() {
        mTipView.show();
    }

    @Override
    public int getPriority() {
        return mPriority;
    }

    @Override
    public boolean isShown() {
        return mTipView.isShown();
    }

    @Override
    protected boolean canShow() {
        return TipsSetting.canShow(mTipView.getContext(), 11);
    }

    @Override
    public TipInterface getInstance() {
        return this;
    }
}
