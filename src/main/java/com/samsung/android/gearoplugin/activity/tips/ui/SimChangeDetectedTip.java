/*
 * Fills the shared TipView for the SIM-change tip and answers its callbacks, with every
 * TipsSetting call keyed by tip id 14. The action button clears the flag and reads the current
 * watch's device id. It passes that id to eSIMUtil, together with what
 * CallforwardingUtil.hasPhoneSIM returns for it, so eSIMUtil can decide on and launch the mobile
 * network screen. Flags go through the view's context, while the launch uses the context given to
 * the constructor. Closing records the X-button flag and clears the flag, and both paths end in
 * doNextTip.
 */
package com.samsung.android.gearoplugin.activity.tips.ui;

import android.content.Context;
import android.app.Activity;
import com.samsung.android.gearoplugin.activity.setting.CallforwardingUtil;
import com.samsung.android.gearoplugin.esim.android.eSIMUtil;
import com.samsung.android.gearoplugin.util.HostManagerUtils;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.items.TipView;
import com.samsung.android.gearoplugin.activity.tips.RecommendationTip;
import com.samsung.android.gearoplugin.activity.tips.TipInterface;
import com.samsung.android.gearoplugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearoplugin.util.Log;

/**
 * Tip shown once after the phone's SIM card changed (id 14); the button leads to the watch's mobile network setup.
 */
public class SimChangeDetectedTip extends RecommendationTip {
    private static final String TAG = SimChangeDetectedTip.class.getSimpleName();

    public static final String TIPS_NAME = "SIM Change Detected";

    private int mPriority;
    /**
     * Read only in the button handler, where it is cast for the launch.
     */
    private Context mContext = null;

    public SimChangeDetectedTip(TipView tip, Context context, int priority) {
        super(tip);
        mPriority = priority;
        mContext = context;
    }

    @Override
    protected void initView() {
        final Context context = mTipView.getContext();
        mTipView.setListener(new TipView.IHandler() {
            @Override
            public void onButtonClick() {
                Log.d(TAG, "onButtonClick");
                sendOnButtonClickLog(TIPS_NAME, 1092L, "Tips_SimChange_Action_Button");
                TipsSetting.setFlag(context, false, 14);
                // Read on each press, so the launch targets whichever watch is current at that
                // moment; the same id also feeds hasPhoneSIM.
                String deviceID = HostManagerUtils.getCurrentDeviceID(context);
                // mContext must be an Activity, as for the no-eSIM tip.
                eSIMUtil.checkLaunchMobileNetworkActivity((Activity) mContext, deviceID,
                        CallforwardingUtil.hasPhoneSIM(deviceID));
                // Called after checkLaunchMobileNetworkActivity returns, so the next tip is set up
                // whatever that call chose to launch.
                doNextTip();
            }

            @Override
            public void onClose() {
                Log.d(TAG, "onClose");
                sendCancelButtonClickLog(TIPS_NAME, 1093L, "Tips_SimChange_Close");
                // Only closing sets the X-button flag; both flags are written before doNextTip.
                TipsSetting.setXBtnFlag(context, true, 14);
                TipsSetting.setFlag(context, false, 14);
                doNextTip();
            }

            @Override
            public void onClick() {
                // A tap on the tip body only logs; no flag changes and no next tip.
                Log.d(TAG, "onClick");
            }
        });

        mTipView.setTitle(R.string.simchange_tip_title);
        mTipView.setContent(R.string.simchange_tip_content);
        mTipView.setButtonText(R.string.simchange_tip_button);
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
        return TipsSetting.canShow(mTipView.getContext(), 14);
    }
}
