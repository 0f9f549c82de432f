/*
 * Shows a tip for watches without an eSIM, with a button that opens mobile network setup for the
 * current device. Display is gated by id 13 through TipsSetting.canShow. Close sets the
 * close-button flag for id 13, clears its tip flag and moves to the next tip. The button sets the
 * same close-button flag but leaves the tip flag alone and doesn't advance.
 */
package com.samsung.android.gearoplugin.activity.tips.ui;

import android.app.Activity;
import android.content.Context;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.CallforwardingUtil;
import com.samsung.android.gearoplugin.activity.setting.items.TipView;
import com.samsung.android.gearoplugin.activity.tips.RecommendationTip;
import com.samsung.android.gearoplugin.activity.tips.TipInterface;
import com.samsung.android.gearoplugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearoplugin.esim.android.eSIMUtil;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;

public class NoeSIMTip extends RecommendationTip {
    private static final String TAG = NoeSIMTip.class.getSimpleName();

    public static final String TIPS_NAME = "No eSIM";

    private int mPriority;
    /**
     * Must be an Activity, because the button handler casts it to one; any other Context would
     * throw ClassCastException there.
     */
    private Context mContext = null;

    public NoeSIMTip(TipView tip, Context context, int priority) {
        super(tip);
        mPriority = priority;
        mContext = context;
    }

    @Override
    protected void initView() {
        mTipView.setListener(new TipView.IHandler() {
            @Override
            public void onButtonClick() {
                // Read at click time rather than cached, so it follows the currently connected
                // device.
                String deviceID = HostManagerUtils.getCurrentDeviceID(mTipView.getContext());

                TipsSetting.setXBtnFlag(mTipView.getContext(), true, 13);
                sendOnButtonClickLog(TIPS_NAME, 1091L, "Tips_NoeSIM_Action_Button");

                // Whether the phone holds a SIM for this device is worked out here and passed as
                // the last argument.
                eSIMUtil.checkLaunchMobileNetworkActivity((Activity) mContext, deviceID,
                        CallforwardingUtil.hasPhoneSIM(deviceID));
            }

            @Override
            public void onClose() {
                Log.d(TAG, "onClose");
                sendCancelButtonClickLog(TIPS_NAME, 1090L, "Tips_NoeSIM_Close");

                TipsSetting.setXBtnFlag(mTipView.getContext(), true, 13);
                TipsSetting.setFlag(mTipView.getContext(), false, 13);
                doNextTip();
            }

            @Override
            public void onClick() {
                Log.d(TAG, "onClick");
            }
        });

        // Title, content and button text are fixed resources, so show_ has nothing left to fill
        // in.
        mTipView.setTitle(R.string.no_esim_tips_title);
        mTipView.setContent(R.string.no_esim_tips_content);
        mTipView.setButtonText(R.string.no_esim_tip_button);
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
        return TipsSetting.canShow(mTipView.getContext(), 13);
    }
}
