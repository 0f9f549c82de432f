/*
 * initView sets up one TipView with its texts and three handlers. Id 2 is passed to TipsSetting
 * both to decide whether the tip may appear and to record that it is done. The action button and
 * the close button each log an event, clear the tip's flag and hand over to the next tip in the
 * chain; only close also sets the close flag.
 */
package com.samsung.android.gearoplugin.activity.tips.ui;

import android.content.Context;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.connection.AutoSwitchSettingActivity;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.items.TipView;
import com.samsung.android.gearoplugin.activity.tips.RecommendationTip;
import com.samsung.android.gearoplugin.activity.tips.TipInterface;
import com.samsung.android.gearoplugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearoplugin.util.Log;

/**
 * Tip shown when more than one watch can be switched to automatically (id 2); the button opens the auto switch setting.
 */
public class AutoSwitchTip extends RecommendationTip {
    private static final String TAG = AutoSwitchTip.class.getSimpleName();

    public static final String TIPS_NAME = "Auto Switch";

    /**
     * Set once by the constructor and only returned by getPriority.
     */
    private int mPriority;

    public AutoSwitchTip(TipView tip, int priority) {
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
                sendOnButtonClickLog(TIPS_NAME, 1010L, "Tips_AutoSwitch_Action_Button");
                TipsSetting.setFlag(context, false, 2);
                // The flag change and the navigation both come before doNextTip, which hides this
                // view and moves the chain on.
                Navigator.startSecondLvlFragment(context, AutoSwitchSettingActivity.class);
                doNextTip();
            }

            @Override
            public void onClose() {
                Log.d(TAG, "onClose");
                sendCancelButtonClickLog(TIPS_NAME, 1011L, "Tips_AutoSwitch_Close");
                // This step is the only one that sets the close path apart from the action button.
                TipsSetting.setXBtnFlag(context, true, 2);
                TipsSetting.setFlag(context, false, 2);
                doNextTip();
            }

            @Override
            public void onClick() {
                // A tap on the tip body only logs; it neither changes a flag nor moves the chain.
                Log.d(TAG, "onClick");
            }
        });

        mTipView.setTitle(R.string.autoswitch_tip_title);
        mTipView.setContent(R.string.autoswitch_tip_content);
        mTipView.setButtonText(R.string.autoswitch_tip_button);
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
        // Whether the tip may appear is decided by TipsSetting for id 2, using the context of the
        // tip's view.
        return TipsSetting.canShow(mTipView.getContext(), 2);
    }
}
