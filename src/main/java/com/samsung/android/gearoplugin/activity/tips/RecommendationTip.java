/*
 * Base class for tips that render into a shared TipView. showTipContent posts a delayed task on a
 * Handler; the task hides the tip image, lets the subclass fill the view through initView, and
 * then displays it through show_. The inProgress flag stops a second request from queuing another
 * task until hide clears the flag and drops any pending task. Subclasses also get preference
 * helpers: boolean values go both to the host manager store and to a local tips_preference file,
 * and getPref reads only the local file. The class also supplies click-logging and image helpers
 * that do nothing when the view is null.
 */
package com.samsung.android.gearoplugin.activity.tips;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.activity.setting.items.TipView;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;

public abstract class RecommendationTip extends BaseTip {
    private static final String TAG = RecommendationTip.class.getSimpleName();
    protected TipView mTipView;
    /**
     * Created with the constructing thread's Looper, so the posted show task runs on that thread;
     * constructing on a thread without a Looper throws.
     */
    private Handler mHandler = new Handler();
    /**
     * Set when a show task is posted and cleared only by stop, so at most one show task is pending
     * for each tip.
     */
    private boolean inProgress = false;

    public RecommendationTip(TipView tip) {
        Log.d(TAG, "RecommendationTip, tip [" + tip + "]");
        mTipView = tip;
    }

    @Override
    protected void onTipsCompletion() {
        if (null != mTipView && null != mTipView.getTipVisibilitylistener()) {
            Log.d(TAG, "Visibility listener found!! Calling on tips completion!!");
            mTipView.getTipVisibilitylistener().onTipsCompletion();
        } else {
            Log.d(TAG, "Visibility listener not found!!");
        }
    }

    @Override
    protected void showTipContent(int delay) {
        Log.d(TAG, "showTipContent");
        // A call made while a task is pending, or after one has run, is ignored, so the first
        // delay stands; for example, calling with 500 and then 100 still shows after the first 500
        // ms.
        if (!inProgress) {
            inProgress = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // initView runs before show_, so the listener and texts are in place when the
                    // view is displayed.
                    setImageVisibility(View.GONE);
                    initView();
                    show_();
                }
            }, delay);
        }
    }

    @Override
    public void hide() {
        Log.d(TAG, "hide");
        // Assumes mTipView is non-null. stop then cancels a show task that has not run yet, so a
        // hidden tip does not appear after the delay.
        mTipView.forceClose();
        stop();
    }

    private void stop() {
        inProgress = false;
        // A null token removes every callback and message posted to this Handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void close() {
        Log.d(TAG, "close");
        // Closes the view only when it is visible; stop runs in either case.
        if (null != mTipView && mTipView.isShown()) {
            mTipView.close();
        } else {
            Log.e(TAG, "close, mTipView is null");
        }
        stop();
    }

    /**
     * The string overload writes only to the host manager store, so getPref, which reads the local
     * file, does not see this value.
     */
    protected void setPref(String deviceId, String settingName, String value) {
        HostManagerInterface.getInstance().setPreferenceWithFilename(deviceId,
                "bnr_hm_shared_preference", settingName, value);
    }

    /**
     * Both writes use settingName as the key; apply commits the local write asynchronously.
     */
    protected void setPref(String deviceId, String settingName, boolean value) {
        HostManagerInterface.getInstance().setPreferenceBooleanWithFilename(deviceId,
                "bnr_hm_shared_preference", settingName, value);
        // Also stored in the local tips preference, which getPref reads from
        SharedPreferences tipsPref = mTipView.getContext().getSharedPreferences("tips_preference",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor tipsPrefEditor = tipsPref.edit();
        tipsPrefEditor.putBoolean(settingName,value);
        tipsPrefEditor.apply();
    }

    /**
     * deviceId plays no part in the lookup, so the local value is shared across devices, and an
     * unset key reads as false.
     */
    protected boolean getPref(String deviceId, String settingName) {
        SharedPreferences tipsPref = mTipView.getContext().getSharedPreferences("tips_preference",
                Context.MODE_PRIVATE);
        return tipsPref.getBoolean(settingName,false);
    }

    /**
     * Button clicks are logged with code PM18 and cancel clicks with PM19, each carrying the tip
     * name; the overloads that take an event ID also add an SA log under "101".
     */
    protected void sendOnButtonClickLog(String tips) {
        if(mTipView != null) {
            HostManagerInterface.getInstance().PMlogging(TAG, "sendOnButtonClickLog : " + tips);
            new LoggerUtil.Builder(mTipView.getContext(), "PM18").setExtra(tips).buildAndSend();
        } else {
            Log.d(TAG, "sendOnButtonClickLog,Tips is null");
        }
    }

    protected void sendOnButtonClickLog(String tips, long eventID, String eventName) {
        if(mTipView != null) {
            HostManagerInterface.getInstance().PMlogging(TAG, "sendOnButtonClickLog : " + tips);
            new LoggerUtil.Builder(mTipView.getContext(), "PM18").setExtra(tips).buildAndSend();
            SALogUtil.insertSALog("101", eventID, eventName);
        } else {
            Log.d(TAG, "sendOnButtonClickLog,Tips is null");
        }
    }

    protected void sendCancelButtonClickLog(String tips, long eventID, String eventName) {
        if(mTipView != null) {
            HostManagerInterface.getInstance().PMlogging(TAG, "sendCancelButtonClickLog : " + tips);
            new LoggerUtil.Builder(mTipView.getContext(), "PM19").setExtra(tips).buildAndSend();
            SALogUtil.insertSALog("101", eventID, eventName);
        } else {
            Log.d(TAG, "sendCancelButtonClickLog,Tips is null");
        }
    }

    protected void sendCancelButtonClickLog(String tips) {
        if(mTipView != null) {
            HostManagerInterface.getInstance().PMlogging(TAG, "sendCancelButtonClickLog : " + tips);
            new LoggerUtil.Builder(mTipView.getContext(), "PM19").setExtra(tips).buildAndSend();
        } else {
            Log.d(TAG, "sendCancelButtonClickLog,Tips is null");
        }
    }

    protected void setImageVisibility(int visibility) {
        if(mTipView != null) {
            mTipView.setImageVisibility(visibility);
        }
    }

    protected void setImage(Drawable d) {
        if(mTipView != null) {
            mTipView.setImage(d);
        }
    }

    /**
     * Called on the Handler's thread just before show_; subclasses set the TipView listener and
     * texts here.
     */
    protected abstract void initView();

    protected abstract void show_();

    @Override
    public abstract boolean isShown();
}
