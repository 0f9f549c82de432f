/*
 * Tip that points the user to the ADT SOS service. Its button records a check with TipsSetting
 * under S1_OR_ADT_TIPS, logs the click, turns the show_sos_solution_tips_pref setting off and
 * opens a web page in a browser. Closing the tip logs the cancel, turns the same setting off and
 * moves to the next tip. canShow always allows the tip, and initView sets its texts from string
 * resources.
 */
package com.samsung.android.gearoplugin.activity.tips.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.items.TipView;
import com.samsung.android.gearoplugin.activity.tips.RecommendationTip;
import com.samsung.android.gearoplugin.activity.tips.TipInterface;
import com.samsung.android.gearoplugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.provider.Settings;

public class ADTInstallTip extends RecommendationTip {
    private static final String TAG = ADTInstallTip.class.getSimpleName();
    private static final String TIPS_NAME = "SOS(ADT)";
    private Context mContext;
    private String mdeviceID;
    private int mPriority;

    public ADTInstallTip(TipView tip, int priority) {
        super(tip);
        mContext = tip.getContext();
        // Read once here, so later code uses the device ID that was current when the tip was
        // built.
        mdeviceID = HostManagerUtils.getCurrentDeviceID(mContext);
        mPriority = priority;
    }

    @Override
    protected void initView() {
        mTipView.setListener(new TipView.IHandler() {
            @Override
            public void onButtonClick() {
                Log.d(TAG, "onButtonClick");
                // Runs before the settings write and the browser launch, so it is recorded even if
                // the launch fails.
                TipsSetting.changeCheckingTime(mTipView.getContext(),mdeviceID,true, "S1_OR_ADT_TIPS",5);
                sendOnButtonClickLog(TIPS_NAME);
                // From Android M on, the setting goes through the host manager Settings provider;
                // earlier versions write to the platform system settings.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    com.samsung.android.hostmanager.provider.Settings.System.putString(mContext, "show_sos_solution_tips_pref", "off");
                else
                    android.provider.Settings.System.putString(mContext.getContentResolver(),
                            "show_sos_solution_tips_pref", "off");
                Intent browserintent = new Intent("android.intent.action.VIEW", Uri.parse("http://watch.adtcanopyportal.com"));
                // Needed because mContext comes from the TipView and need not be an Activity;
                // starting an activity from a non-Activity context without this flag throws.
                browserintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A missing browser or any other launch failure is only logged, so the click
                // handler returns normally.
                try {
                    mContext.startActivity(browserintent);
                } catch (Exception e) {
                    Log.d(TAG, "exception : "+e);
                }
            }

            @Override
            public void onClose() {
                Log.d(TAG, "onClose");
                sendCancelButtonClickLog(TIPS_NAME);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    com.samsung.android.hostmanager.provider.Settings.System.putString(mContext, "show_sos_solution_tips_pref", "off");
                else
                    android.provider.Settings.System.putString(mContext.getContentResolver(),
                        "show_sos_solution_tips_pref", "off");
                // Only closing advances to the next tip; the button leaves the chain where it is.
                doNextTip();
            }

            @Override
            public void onClick() {
                Log.d(TAG, "onClick");
            }
        });
        mTipView.setTitle(mContext.getString(R.string.setting_safety_adt_install));
        mTipView.setContent(mContext.getString(R.string.setting_safety_adt_sign));
        mTipView.setButtonText(mContext.getString(R.string.setting_safety_open_adt));
        mTipView.setButtonVisibility(View.VISIBLE);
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
        return true;
    }

    @Override
    public String toString()
    {
        return ADTInstallTip.class.getSimpleName();
    }

    @Override
    public int getPriority(){
        return mPriority;
    }

    @Override
    public TipInterface getInstance(){
        return this;
    }
}
