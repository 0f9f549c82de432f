/*
 * Offers a watch software update and, when its button is pressed, broadcasts a request for the
 * update provider to start one. Whether it shows depends on a per-device boolean read through
 * getPref under "gear_fota_recommendation_tip_show". The button press and close both write that
 * flag to false for the device id captured at construction, and only close calls doNextTip.
 * initView sets all the text once, so show_ only reveals the view.
 */
package com.samsung.android.gearoplugin.activity.tips.ui;

import android.content.Intent;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.items.TipView;
import com.samsung.android.gearoplugin.activity.tips.RecommendationTip;
import com.samsung.android.gearoplugin.activity.tips.TipInterface;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

public class GearUpdateRecommendationTip extends RecommendationTip {
    private static final String TAG = GearUpdateRecommendationTip.class.getSimpleName();

    private static final String TIPS_NAME = "FOTA";

    /**
     * Captured once in the constructor. If the connected device changes later, the flag for the
     * old id is still the one read and written.
     */
    private String mdeviceID;
    private int mPriority;

    public GearUpdateRecommendationTip(TipView tip, int priority) {
        super(tip);
        mdeviceID = HostManagerUtils.getCurrentDeviceID(tip.getContext());
        mPriority = priority;
    }


    @Override
    protected void initView() {
        mTipView.setListener(new TipView.IHandler() {
            @Override
            public void onButtonClick() {
                Log.d(TAG, "onButtonClick");

                sendOnButtonClickLog(TIPS_NAME, 1039L, "TIPS_SW_Update_Action_Button");

                // Ask the FOTA provider to start a software update
                Intent launchFotaProviderIntent = new Intent();
                // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in stopped
                // packages, which are skipped by default.
                launchFotaProviderIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                launchFotaProviderIntent.setAction("sec.fotaprovider.action.SOFTWARE_UPDATE");
                BroadcastHelper.sendBroadcast(mTipView.getContext(), launchFotaProviderIntent);
                Log.d(TAG, "sendBroadcast : sec.fotaprovider.action.SOFTWARE_UPDATE");

                // The flag is cleared after sending, so the tip won't come back for this device
                // even if no receiver handled the broadcast.
                setPref(mdeviceID, "gear_fota_recommendation_tip_show", false);
            }

            @Override
            public void onClose() {
                Log.d(TAG, "onClose");

                sendCancelButtonClickLog(TIPS_NAME, 1038L, "TIPS_SW_Update_Close");

                setPref(mdeviceID, "gear_fota_recommendation_tip_show", false);
                doNextTip();
            }

            @Override
            public void onClick() {
                Log.d(TAG, "onClick");
            }
        });

        mTipView.setTitle(R.string.tips_title_fota_update);
        mTipView.setContent(R.string.tips_recommendtaion_content_fota_update);
        // 0 is View.VISIBLE.
        mTipView.setButtonVisibility(0);
        mTipView.setButtonText(R.string.tips_button_fota_update);
    }

    @Override
    protected void show_() {
        Log.d(TAG, "show_");

        mTipView.show();
    }

    @Override
    public boolean isShown() {
        return mTipView.isShown();
    }

    @Override
    protected boolean canShow() {
        // Uses the same key and device id as both handlers, so this returns false once either
        // handler has run.
        return getPref(mdeviceID, "gear_fota_recommendation_tip_show");
    }

    @Override
    public String toString() {
        return GearUpdateRecommendationTip.class.getSimpleName();
    }

    @Override
    public int getPriority() {
        return mPriority;
    }

    @Override
    public TipInterface getInstance() {
        return this;
    }
}
