/*
 * Tip that recommends apps for the watch and links to My apps. show_ reads a count stored as a
 * string in the host manager preference app_recommendation_tip_app_count_show. showDependsOnCount
 * turns that count into the tip text, or, when no text applies, disables the tip and moves on.
 * Eligibility comes from the local app_recommendation_tip_show flag, which defaults to false. The
 * button and close both clear that flag through setPref, so the tip is not offered again, and only
 * close also advances to the next tip.
 */
package com.samsung.android.gearoplugin.activity.tips.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.items.TipView;
import com.samsung.android.gearoplugin.activity.tips.RecommendationTip;
import com.samsung.android.gearoplugin.activity.tips.TipInterface;
import com.samsung.android.gearoplugin.pm.GalaxyApps;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;

public class ApplicationRecommendationTip extends RecommendationTip {
    private static final String TAG = ApplicationRecommendationTip.class.getSimpleName();
    private String mdeviceID;
    private int mPriority;
    private static final String TIPS_NAME = "My apps";

    public ApplicationRecommendationTip(TipView tip,int priority) {
        super(tip);
        // Captured at construction and used for every setPref call and for the host manager read
        // in show_.
        mdeviceID = HostManagerUtils.getCurrentDeviceID(tip.getContext());
        mPriority = priority;
    }

    @Override
    protected void initView() {
        final Context context = mTipView.getContext();
        mTipView.setListener(new TipView.IHandler() {
            @Override
            public void onButtonClick() {
                Log.d(TAG, "onButtonClick");
                GalaxyApps galaxyapps = new GalaxyApps(context,1);
                sendOnButtonClickLog(TIPS_NAME,
                        1037, "TIPS_My_Apps_Action_Button");
                // The boolean setPref writes both stores, so canShow returns false from now on.
                setPref(mdeviceID, "app_recommendation_tip_show", false);
            }

            @Override
            public void onClose() {
                Log.d(TAG, "onClose");
                sendCancelButtonClickLog(TIPS_NAME,
                        1036, "TIPS_My_Apps_Close");
                setPref(mdeviceID, "app_recommendation_tip_show", false);
                // Only close moves on; the button leaves the chain at this tip.
                doNextTip();
            }

            @Override
            public void onClick() {
                Log.d(TAG, "onClick");
            }
        });
        mTipView.setTitle(R.string.tips_title);
        mTipView.setButtonText(R.string.my_apps);
        mTipView.setButtonVisibility(View.VISIBLE);
    }


    /**
     * Chooses the text by count. 1 gives the single-app text, and 3 gives the counted text
     * formatted with 3. -1 gives the not-accurate text: a carrier variant without arguments when
     * isVZWModel is true, otherwise a version formatted with the My apps label and the store app
     * name. 0 leaves content null.
     */
    private void showDependsOnCount(int count) {
        Log.d(TAG, "showDependsOnCount, count [" + count + "]");
        if (null != mTipView) {
            String content = null;
            Context context = mTipView.getContext();
            String myApps = context.getResources().getString(R.string.my_apps);
            // Resolved before the branch even though only the non-VZW negative case uses it.
            String menuMyApps = getGalaxyAppsAppName();
            if (count > 0) {
                if (count == 1) {
                    content = String.format(context.getResources().getString(
                            R.string.tips_recommendation_content_onlyone_vzw));
                } else if( count != 1 && count > 0) {
                    content = String.format(context.getResources().getString(
                            R.string.tips_recommendation_content_accurate_vzw),count);
                }

            } else if (count < 0) {
                if (HostManagerUtils.isVZWModel(mTipView.getContext())) {
                    content = String.format(context.getResources().getString(
                            R.string.tips_recommendation_content_notaccurate_vzw));
                } else {
                    content = String.format(context.getResources().getString(
                            R.string.tips_recommendation_content_notaccurate),
                            myApps, menuMyApps);
                }
            }

            // A non-null content means some case matched, and only then is the view shown.
            if (null != content) {
                mTipView.setContent(content);
                mTipView.show();
            } else {
                // A zero count disables the tip for good and hands over to the next tip instead of
                // showing empty text.
                setPref(mdeviceID, "app_recommendation_tip_show", false);
                doNextTip();
            }
        } else {
            Log.e(TAG, "showDependsOnCount, mTipView is null");
        }
    }

    @Override
    protected void show_() {
        Log.d(TAG, "show");
        String res = HostManagerInterface.getInstance().getPreferenceWithFilename(mdeviceID, "bnr_hm_shared_preference", "app_recommendation_tip_app_count_show");
        // A missing or empty value becomes 0, which leads to the disable path.
        if (res == null || res.isEmpty()) {
            res = "0";
        }
        // A non-numeric string makes Integer.valueOf throw NumberFormatException, which is not
        // caught here.
        showDependsOnCount(Integer.valueOf(res));
    }

    @Override
    public boolean isShown() {
        return mTipView.isShown();
    }

    @Override
    protected boolean canShow() {
        // getPref reads only the local file and returns false for an unset key, so the tip stays
        // ineligible until the flag is written true.
        Log.d(TAG, "canShow() :" + getPref(mdeviceID, "app_recommendation_tip_show"));
        return getPref(mdeviceID, "app_recommendation_tip_show");
    }

    @Override
    public String toString() {
        return ApplicationRecommendationTip.class.getSimpleName();
    }

    @Override
    public int getPriority(){
        return mPriority;
    }

    @Override
    public TipInterface getInstance(){
        return this;
    }

    /**
     * Uses the label of the installed store package, or the menu_samsungapps string if no info
     * comes back. It falls back to the old-name string when the package is not installed
     * (NameNotFoundException) or when no PackageManager is available.
     */
    private String getGalaxyAppsAppName() {
        String appName = null;
        if (mTipView.getContext() != null) {
            PackageManager pm = mTipView.getContext().getPackageManager();
            if (pm != null) {
                try {
                    ApplicationInfo ai = pm.getApplicationInfo("com.sec.android.app.samsungapps", 0);
                    if (ai != null)
                        appName = (String) pm.getApplicationLabel(ai);
                    else
                        appName = mTipView.getContext().getResources().getString(R.string.menu_samsungapps);
                } catch (PackageManager.NameNotFoundException e) {
                    appName = mTipView.getContext().getResources().getString(R.string.samsungapps_old_name);
                }
            } else {
                appName = mTipView.getContext().getResources().getString(R.string.samsungapps_old_name);
            }
        }else {
            appName = mTipView.getContext().getResources().getString(R.string.samsungapps_old_name);
        }
        return appName;
    }
}
