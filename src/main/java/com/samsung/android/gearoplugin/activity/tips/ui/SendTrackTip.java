/*
 * Fills the shared TipView for the music-transfer tip and answers its callbacks, with every
 * TipsSetting call keyed by tip id 10. The action button clears the flag, opens SATransferActivity
 * from the view's context and then calls doNextTip. The close button records the X-button flag and
 * clears the flag before advancing. Only the view's context is used, so unlike some other tips
 * this one takes no context of its own.
 */
package com.samsung.android.gearoplugin.activity.tips.ui;

import android.content.Context;
import android.content.Intent;
import com.samsung.accessory.goproviders.samusictransfer.SATransferActivity;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.items.TipView;
import com.samsung.android.gearoplugin.activity.tips.RecommendationTip;
import com.samsung.android.gearoplugin.activity.tips.TipInterface;
import com.samsung.android.gearoplugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearoplugin.util.Log;

/**
 * Tip about sending music tracks to the watch (id 10); the button opens the music transfer screen.
 */
public class SendTrackTip extends RecommendationTip {
    private static final String TAG = SendTrackTip.class.getSimpleName();

    public static final String TIPS_NAME = "Send Tracks";

    /**
     * Set once by the constructor and returned unchanged by getPriority.
     */
    private int mPriority;

    public SendTrackTip(TipView tip, int priority) {
        super(tip);
        mPriority = priority;
    }

    @Override
    protected void initView() {
        // This context need not be an Activity, which is why the launch below adds
        // FLAG_ACTIVITY_NEW_TASK.
        final Context context = mTipView.getContext();
        mTipView.setListener(new TipView.IHandler() {
            @Override
            public void onButtonClick() {
                Log.d(TAG, "onButtonClick");
                sendOnButtonClickLog(TIPS_NAME, 1030L, "Tips_SendTrack_Action_Button");
                // Cleared before the launch, so the tip is off whatever the user then does on the
                // transfer screen.
                TipsSetting.setFlag(context, false, 10);
                Intent intent = new Intent(context, SATransferActivity.class);
                // Needed when the context is not an Activity; without it, starting an activity
                // from such a context throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                doNextTip();
            }

            @Override
            public void onClose() {
                Log.d(TAG, "onClose");
                sendCancelButtonClickLog(TIPS_NAME, 1031L, "Tips_SendTrack_Close");
                // Only closing sets the X-button flag; both flags are written before doNextTip.
                TipsSetting.setXBtnFlag(context, true, 10);
                TipsSetting.setFlag(context, false, 10);
                doNextTip();
            }

            @Override
            public void onClick() {
                // A tap on the tip body only logs; no flag changes and no next tip.
                Log.d(TAG, "onClick");
            }
        });

        mTipView.setTitle(R.string.sendtrack_tip_title);
        mTipView.setContent(R.string.sendtrack_tip_content);
        mTipView.setButtonText(R.string.sendtrack_tip_button);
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
        return TipsSetting.canShow(mTipView.getContext(), 10);
    }
}
