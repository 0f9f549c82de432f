/*
 * Promotes an external safety app: its button launches that app's launcher activity. Both the
 * button and close set the system setting "show_sos_solution_tips_pref" to "off". The button also
 * calls TipsSetting.changeCheckingTime for this device with key "S1_OR_ADT_TIPS", and only close
 * calls doNextTip. canShow always returns true, so this class applies no display check of its own.
 */
package com.samsung.android.gearoplugin.activity.tips.ui;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.items.TipView;
import com.samsung.android.gearoplugin.activity.tips.RecommendationTip;
import com.samsung.android.gearoplugin.activity.tips.TipInterface;
import com.samsung.android.gearoplugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.provider.Settings;

public class S1InstallTip extends RecommendationTip {
    private static final String TAG = S1InstallTip.class.getSimpleName();

    private static final String TIPS_NAME = "SOS(S1)";

    /**
     * Taken from the tip view in the constructor, so it is the same context as
     * mTipView.getContext().
     */
    private Context mContext;
    private String mdeviceID;
    private int mPriority;

    public S1InstallTip(TipView tip, int priority) {
        super(tip);
        mContext = tip.getContext();
        mdeviceID = HostManagerUtils.getCurrentDeviceID(mContext);
        mPriority = priority;

    }

    @Override
    protected void initView() {
        mTipView.setListener(new TipView.IHandler() {
            @Override
            public void onButtonClick() {
                Log.d(TAG, "onButtonClick");
                // Uses the single-argument logging overload, with no event id or label.
                sendOnButtonClickLog(TIPS_NAME);

                // Runs before the setting write and the launch, so it happens even if the app
                // turns out to be missing.
                TipsSetting.changeCheckingTime(mTipView.getContext(), mdeviceID, true, "S1_OR_ADT_TIPS", 5);

                // On API 23 and later the value goes through the host manager's Settings wrapper;
                // older versions write it through the platform Settings.System with the content
                // resolver. Both store "off".
                if (Build.VERSION.SDK_INT >= 23) {
                    Settings.System.putString(mContext, "show_sos_solution_tips_pref", "off");
                } else {
                    android.provider.Settings.System.putString(mContext.getContentResolver(), "show_sos_solution_tips_pref", "off");
                }

                // An explicit component targets the app's splash activity directly, so no other
                // app can answer the intent.
                ComponentName cn = new ComponentName("kr.co.s1.safeservice.gearmobile.alarm",
                        "kr.co.s1.safeservice.gearmobile.alarm.act.SplashActivity");
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                i.setComponent(cn);
                // NEW_TASK allows the start from a context outside an Activity task. CLEAR_TOP
                // finishes any activities above an existing instance of the target in its task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    mContext.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Log.d(TAG, "S1 app not found: " + e.getMessage());
                }
            }

            @Override
            public void onClose() {
                Log.d(TAG, "onClose");
                sendCancelButtonClickLog(TIPS_NAME);

                if (Build.VERSION.SDK_INT >= 23) {
                    Settings.System.putString(mContext, "show_sos_solution_tips_pref", "off");
                } else {
                    android.provider.Settings.System.putString(mContext.getContentResolver(), "show_sos_solution_tips_pref", "off");
                }

                doNextTip();
            }

            @Override
            public void onClick() {
                Log.d(TAG, "onClick");
            }
        });

        mTipView.setTitle(mContext.getString(R.string.setting_safety_s1_install));
        mTipView.setContent(mContext.getString(R.string.setting_safety_s1_sign));
        mTipView.setButtonText(mContext.getString(R.string.setting_safety_open_s1));
        mTipView.setButtonVisibility(0);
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
        // Always true, so the tip is shown whenever it is scheduled.
        return true;
    }

    @Override
    public String toString() {
        return S1InstallTip.class.getSimpleName();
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
