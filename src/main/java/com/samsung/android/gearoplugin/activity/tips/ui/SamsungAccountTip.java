/*
 * Fills the shared TipView for the sign-in tip and answers its callbacks, with every TipsSetting
 * call keyed by tip id 6. The action button also starts HMSALoginActivity through the context
 * given to the constructor, while the flags are written through the view's own context. Both the
 * button and close clear the flag and then call doNextTip; close also records the X-button flag.
 */
package com.samsung.android.gearoplugin.activity.tips.ui;

import android.content.Context;
import android.content.Intent;
import com.samsung.android.gearoplugin.activity.HMSALoginActivity;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.items.TipView;
import com.samsung.android.gearoplugin.activity.tips.RecommendationTip;
import com.samsung.android.gearoplugin.activity.tips.TipInterface;
import com.samsung.android.gearoplugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearoplugin.util.Log;

/**
 * Tip asking the user to sign in to the account (id 6); the button opens the sign-in screen.
 */
public class SamsungAccountTip extends RecommendationTip {
    private static final String TAG = SamsungAccountTip.class.getSimpleName();

    public static final String TIPS_NAME = "Samsung Account";

    private int mPriority;
    /**
     * Used only to start the sign-in screen, so it must be non-null by the time the button is
     * pressed.
     */
    private Context mContext = null;

    public SamsungAccountTip(TipView tip, Context context, int priority) {
        super(tip);
        mPriority = priority;
        mContext = context;
    }

    @Override
    protected void initView() {
        // The view's context, not mContext, is used for every flag write.
        final Context context = mTipView.getContext();
        mTipView.setListener(new TipView.IHandler() {
            @Override
            public void onButtonClick() {
                Log.d(TAG, "onButtonClick");
                sendOnButtonClickLog(TIPS_NAME, 1050L, "Tips_SamsungAccount_Action_Button");
                // The flag is cleared before the launch, so the tip stays off whether or not the
                // user then signs in.
                TipsSetting.setFlag(context, false, 6);
                // No FLAG_ACTIVITY_NEW_TASK is added, so mContext has to be an Activity context;
                // Android refuses to start an activity this way from a non-Activity context.
                mContext.startActivity(new Intent(mContext, HMSALoginActivity.class));
                // startActivity only queues the launch, so the next tip is set up while the
                // sign-in screen is still opening.
                doNextTip();
            }

            @Override
            public void onClose() {
                Log.d(TAG, "onClose");
                sendCancelButtonClickLog(TIPS_NAME, 1051L, "Tips_SamsungAccount_Close");
                TipsSetting.setXBtnFlag(context, true, 6);
                TipsSetting.setFlag(context, false, 6);
                doNextTip();
            }

            @Override
            public void onClick() {
                // A tap on the tip body only logs; no flag changes and no next tip.
                Log.d(TAG, "onClick");
            }
        });

        mTipView.setTitle(R.string.samsungaccount_tip_title);
        mTipView.setContent(R.string.samsungaccount_tip_content);
        mTipView.setButtonText(R.string.samsungaccount_tip_button);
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
        return TipsSetting.canShow(mTipView.getContext(), 6);
    }
}
