/*
 * Fills the shared TipView with this tip's title, text and button, and answers its three
 * callbacks; when and in what order tips appear is left to RecommendationTip and TipsSetting.
 * Every TipsSetting call here uses tip id 12, the same id canShow passes. The button starts
 * nothing of its own: it logs, clears the flag and moves on to the next tip.
 */
package com.samsung.android.gearoplugin.activity.tips.ui;

import android.content.Context;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.items.TipView;
import com.samsung.android.gearoplugin.activity.tips.RecommendationTip;
import com.samsung.android.gearoplugin.activity.tips.TipInterface;
import com.samsung.android.gearoplugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearoplugin.util.Log;

/**
 * Tip about personalised suggestions (id 12), shown while the flag is set and the service is available.
 */
public class RunestoneTip extends RecommendationTip {
    private static final String TAG = RunestoneTip.class.getSimpleName();

    public static final String TIPS_NAME = "Runestone";

    /**
     * Set once by the constructor and returned unchanged by getPriority; how it ranks this tip
     * depends on the code that compares priorities.
     */
    private int mPriority;

    public RunestoneTip(TipView tip, int priority) {
        super(tip);
        mPriority = priority;
    }

    @Override
    protected void initView() {
        // Captured final so the anonymous handler can still write flags with it after initView has
        // returned.
        final Context context = mTipView.getContext();
        mTipView.setListener(new TipView.IHandler() {
            @Override
            public void onButtonClick() {
                Log.d(TAG, "onButtonClick");
                sendOnButtonClickLog(TIPS_NAME, 1080L, "Tips_Runestone_Action_Button");
                // The flag for id 12 is cleared before doNextTip is called, so the tip is already
                // switched off when the next one is set up.
                TipsSetting.setFlag(context, false, 12);
                doNextTip();
            }

            @Override
            public void onClose() {
                Log.d(TAG, "onClose");
                sendCancelButtonClickLog(TIPS_NAME, 1081L, "Tips_Runestone_Close");
                // Only closing sets the X-button flag; the action button leaves it alone. Both
                // flags are written before doNextTip.
                TipsSetting.setXBtnFlag(context, true, 12);
                TipsSetting.setFlag(context, false, 12);
                doNextTip();
            }

            @Override
            public void onClick() {
                // A tap on the tip body only logs; it writes no flag and does not advance to
                // another tip.
                Log.d(TAG, "onClick");
            }
        });

        mTipView.setTitle(R.string.runestone_tip_title);
        mTipView.setContent(R.string.runestone_tip_content);
        mTipView.setButtonText(R.string.runestone_tip_button);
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
        return TipsSetting.canShow(mTipView.getContext(), 12);
    }
}
