/*
 * initView fills its TipView for id 3 and routes the three TipView callbacks. The action button
 * logs, clears the flag and opens the notification list as a second-level screen. Close logs and
 * sets the close flag before clearing the flag. Both then call doNextTip so the chain moves on.
 * The priority is fixed at construction, and TipsSetting decides whether the tip may appear.
 */
package com.samsung.android.gearoplugin.activity.tips.ui;

import android.content.Context;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.notification.NotificationListActivity;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.items.TipView;
import com.samsung.android.gearoplugin.activity.tips.RecommendationTip;
import com.samsung.android.gearoplugin.activity.tips.TipInterface;
import com.samsung.android.gearoplugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearoplugin.util.Log;

/**
 * Tip about choosing which apps notify on the watch (id 3); the button opens the notification list.
 */
public class NotificationTip extends RecommendationTip {
    private static final String TAG = NotificationTip.class.getSimpleName();

    public static final String TIPS_NAME = "Notification";

    private int mPriority;

    /**
     * The priority is stored as given, with no range check.
     */
    public NotificationTip(TipView tip, int priority) {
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
                sendOnButtonClickLog(TIPS_NAME, 1020L, "Tips_Notification_Action_Button");
                TipsSetting.setFlag(context, false, 3);
                // The list opens before doNextTip hides this tip, so the screen change and the
                // chain moving on both happen in one click.
                Navigator.startSecondLvlFragment(context, NotificationListActivity.class);
                doNextTip();
            }

            @Override
            public void onClose() {
                Log.d(TAG, "onClose");
                sendCancelButtonClickLog(TIPS_NAME, 1021L, "Tips_Notification_Close");
                TipsSetting.setXBtnFlag(context, true, 3);
                TipsSetting.setFlag(context, false, 3);
                doNextTip();
            }

            @Override
            public void onClick() {
                // Only logged; a body tap leaves the tip in place.
                Log.d(TAG, "onClick");
            }
        });

        mTipView.setTitle(R.string.notification_tip_title);
        mTipView.setContent(R.string.notification_tip_content);
        mTipView.setButtonText(R.string.notification_tip_button);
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
        // Reflects the view's own shown state rather than a field of the tip.
        return mTipView.isShown();
    }

    @Override
    protected boolean canShow() {
        return TipsSetting.canShow(mTipView.getContext(), 3);
    }
}
