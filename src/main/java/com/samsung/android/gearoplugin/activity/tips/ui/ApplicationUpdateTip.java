/*
 * Shows a tip about pending watch app updates and sends the user to the app store when its button
 * is pressed. canShow needs both the update-tip flag from TipsSetting and a pending-update count
 * above zero. show_ then builds the title, button and a plural content line from that same count.
 * The button and close handlers both clear the stored app name and the tip-show flag in the
 * "pmsharedprefernece" preferences, so the tip stays hidden until those values are set again. Only
 * close moves on to the next tip via doNextTip.
 */
package com.samsung.android.gearoplugin.activity.tips.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.items.TipView;
import com.samsung.android.gearoplugin.activity.tips.RecommendationTip;
import com.samsung.android.gearoplugin.activity.tips.TipInterface;
import com.samsung.android.gearoplugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearoplugin.pm.GalaxyApps;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.log.Log;

public class ApplicationUpdateTip extends RecommendationTip {

    private static final String TAG = ApplicationUpdateTip.class.getSimpleName();

    private static final String TIPS_NAME = "Application update";

    private String mdeviceID;
    /**
     * Set once in the constructor and returned unchanged by getPriority.
     */
    private int mPriority;

    public ApplicationUpdateTip(TipView tip, int priority) {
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
                final Context context = mTipView.getContext();
                sendOnButtonClickLog(TIPS_NAME, 1035L, "TIPS_App_Update_Action_Button");
                // This preference file is read here and cleared below; onClose and
                // showDependsOnCount clear keys in it too.
                final SharedPreferences pref = context.getSharedPreferences("pmsharedprefernece",
                        Context.MODE_PRIVATE);
                // Any count other than exactly one opens the store with code 8. A count of exactly
                // one uses the saved app id to open a product page: a count of 3 gives code 8,
                // while a count of 1 with saved id "x" gives code 13 with the product-detail URI
                // and "x".
                if (TipsSetting.getAppsForUpdate(mTipView.getContext()) != 1) {
                    new GalaxyApps(context, 8);
                } else if (TipsSetting.getAppsForUpdate(mTipView.getContext()) == 1) {
                    String AppId = pref.getString("app_update_app_name", null);
                    if (AppId != null) {
                        new GalaxyApps(context, 13,
                                "samsungapps://ProductDetail/", AppId, null);
                    } else {
                        // When no single app id was saved, this falls back to the same store entry
                        // used for several updates.
                        Log.d(TAG, "onButtonClick() appID is null.");
                        new GalaxyApps(context, 8);
                    }
                }
                // Each key is written through its own editor and applied after the store is
                // opened, whichever branch ran. update_badge_flag is reset only here, never on
                // close.
                pref.edit().putString("app_update_app_name", null).apply();
                pref.edit().putBoolean("app_update_tip_show", false).apply();
                pref.edit().putBoolean("update_badge_flag", false).apply();
            }

            @Override
            public void onClose() {
                Log.d(TAG, "onClose");
                final Context context = mTipView.getContext();
                sendCancelButtonClickLog(TIPS_NAME, 1034L, "TIPS_App_Update_Close");
                final SharedPreferences pref = context.getSharedPreferences("pmsharedprefernece",
                        Context.MODE_PRIVATE);
                pref.edit().putString("app_update_app_name", null).apply();
                pref.edit().putBoolean("app_update_tip_show", false).apply();
                // Unlike the button handler, closing hands control to the next tip.
                doNextTip();
            }

            @Override
            public void onClick() {
                Log.d(TAG, "onClick");
            }
        });

        // 0 is View.VISIBLE. Title, button text and content are set later in showDependsOnCount,
        // because they depend on the count read at show time.
        mTipView.setButtonVisibility(0);
    }

    private void showDependsOnCount(int count) {
        Log.d(TAG, "showDependsOnCount, count [" + count + "]");

        if (mTipView != null) {
            final Context context = mTipView.getContext();
            // The count both picks the plural form and fills the format argument, so 1 gives the
            // singular wording and 2 gives the plural.
            String content = context.getResources().getQuantityString(
                    R.plurals.app_on_your_gear, count, count);

            mTipView.setTitle(R.string.one_update_available);
            mTipView.setButtonText(R.string.button_view_update);
            if (content != null) {
                mTipView.setContent(content);
                mTipView.show();
            } else {
                // If no content string comes back, the tip is switched off and the next tip runs
                // instead of an empty card.
                final SharedPreferences pref = context.getSharedPreferences("pmsharedprefernece",
                        Context.MODE_PRIVATE);
                pref.edit().putBoolean("app_update_tip_show", false).apply();
                doNextTip();
            }
        } else {
            // With no view, nothing is shown and no preference changes.
            Log.e(TAG, "showDependsOnCount, mTipView is null");
        }
    }

    @Override
    protected void show_() {
        Log.d(TAG, "show");
        showDependsOnCount(TipsSetting.getAppsForUpdate(mTipView.getContext()));
    }

    @Override
    public boolean isShown() {
        return mTipView.isShown();
    }

    @Override
    protected boolean canShow() {
        // Both conditions must hold, so a count of zero hides the tip even while the show flag is
        // still set.
        return TipsSetting.getAppUpdateTipShowFlag(mTipView.getContext()) && (TipsSetting.getAppsForUpdate(mTipView
                .getContext()) > 0);
    }

    @Override
    public String toString() {
        return ApplicationUpdateTip.class.getSimpleName();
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
