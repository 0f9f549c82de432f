/*
 * Configures its TipView for id 4. The action button opens the cloud restore screen through
 * Navigator, and close instead sets the close flag. Both handlers log with their own event number
 * and label, clear the flag for id 4 and then call doNextTip, so the chain moves on either way.
 * The priority comes from the constructor, and TipsSetting decides whether the tip may appear.
 */
package com.samsung.android.gearoplugin.activity.tips.ui;

import android.content.Context;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.backuprestore.HMRestoreCloudActivity;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.items.TipView;
import com.samsung.android.gearoplugin.activity.tips.RecommendationTip;
import com.samsung.android.gearoplugin.activity.tips.TipInterface;
import com.samsung.android.gearoplugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearoplugin.util.Log;

/**
 * Tip that offers to restore the watch from a backup (id 4); the button opens the restore screen.
 */
public class RestoreTip extends RecommendationTip {
    private static final String TAG = RestoreTip.class.getSimpleName();

    public static final String TIPS_NAME = "Restore";

    private int mPriority;

    public RestoreTip(TipView tip, int priority) {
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
                sendOnButtonClickLog(TIPS_NAME, 1040L, "Tips_Restore_Action_Button");
                // The flag is cleared before the restore screen opens and before the chain moves
                // on.
                TipsSetting.setFlag(context, false, 4);
                Navigator.startSecondLvlFragment(context, HMRestoreCloudActivity.class);
                doNextTip();
            }

            @Override
            public void onClose() {
                Log.d(TAG, "onClose");
                sendCancelButtonClickLog(TIPS_NAME, 1041L, "Tips_Restore_Close");
                // Setting the close flag is the one step that sets this path apart from the action
                // button.
                TipsSetting.setXBtnFlag(context, true, 4);
                TipsSetting.setFlag(context, false, 4);
                doNextTip();
            }

            @Override
            public void onClick() {
                // Only logged; a body tap changes no flag.
                Log.d(TAG, "onClick");
            }
        });

        mTipView.setTitle(R.string.restore_tip_title);
        mTipView.setContent(R.string.restore_tip_content);
        mTipView.setButtonText(R.string.restore_tip_button);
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
        // Whether the tip may appear is left to TipsSetting for id 4.
        return TipsSetting.canShow(mTipView.getContext(), 4);
    }
}
