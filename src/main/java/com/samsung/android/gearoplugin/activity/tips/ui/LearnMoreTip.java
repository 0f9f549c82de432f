/*
 * initView sets up its TipView with texts and handlers for id 9. The action button clears the
 * flag, then opens the manual address that TipsSetting gives for the current device when
 * HostManagerUtils reports connectivity, or shows the no-network dialog otherwise. In both cases
 * it moves on to the next tip. Close logs, sets the close flag and clears the flag before moving
 * on.
 */
package com.samsung.android.gearoplugin.activity.tips.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import com.samsung.android.gearoplugin.util.HostManagerUtils;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.items.TipView;
import com.samsung.android.gearoplugin.activity.tips.RecommendationTip;
import com.samsung.android.gearoplugin.activity.tips.TipInterface;
import com.samsung.android.gearoplugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearoplugin.util.Log;

/**
 * Tip that opens the online user manual of the watch (id 9); without a network it shows the no-network dialog.
 */
public class LearnMoreTip extends RecommendationTip {
    private static final String TAG = LearnMoreTip.class.getSimpleName();

    public static final String TIPS_NAME = "Learn More";

    private int mPriority;

    public LearnMoreTip(TipView tip, int priority) {
        super(tip);
        mPriority = priority;
    }

    @Override
    protected void initView() {
        final Context context = mTipView.getContext();
        mTipView.setListener(new TipView.IHandler() {
            @Override
            public void onButtonClick() {
                Log.d(TAG, "onButtonClick");
                sendOnButtonClickLog(TIPS_NAME, 1070L, "Tips_LearnMore_Action_Button");
                // The flag is cleared before the network check, so it is cleared even when only
                // the no-network dialog appears.
                TipsSetting.setFlag(context, false, 9);
                if (HostManagerUtils.getConnectivityStatus(context)) {
                    // ACTION_VIEW with the parsed address lets the system choose an app to open
                    // it. The current device id selects which manual is opened.
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(TipsSetting.getUserManual(HostManagerUtils.getCurrentDeviceID(context)))));
                } else {
                    TipsSetting.showNoNetworkDialog(context);
                }
                // Runs on both branches, so the chain moves on even without a network.
                doNextTip();
            }

            @Override
            public void onClose() {
                Log.d(TAG, "onClose");
                sendCancelButtonClickLog(TIPS_NAME, 1071L, "Tips_LearnMore_Close");
                TipsSetting.setXBtnFlag(context, true, 9);
                TipsSetting.setFlag(context, false, 9);
                doNextTip();
            }

            @Override
            public void onClick() {
                // Taps on the tip body are only logged.
                Log.d(TAG, "onClick");
            }
        });

        mTipView.setTitle(R.string.learnmore_tip_title);
        mTipView.setContent(R.string.learnmore_tip_content);
        mTipView.setButtonText(R.string.learnmore_tip_button);
        mTipView.setButtonVisibility(0);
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
    public TipInterface getInstance() {
        return this;
    }

    @Override
    public boolean isShown() {
        return mTipView.isShown();
    }

    @Override
    protected boolean canShow() {
        // Decided by TipsSetting for id 9, using the tip view's context.
        return TipsSetting.canShow(mTipView.getContext(), 9);
    }
}
