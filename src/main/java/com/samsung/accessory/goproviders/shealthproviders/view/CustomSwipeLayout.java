/*
 * A pull-to-refresh layout that stops intercepting gestures which move sideways more than
 * mDistance, so child views receive them. ACTION_DOWN records the start x and ACTION_MOVE records
 * the current x. Both MOVE and UP compare the two before handing off to the parent's logic. A
 * static switch shared by all instances can turn interception off entirely.
 */
package com.samsung.accessory.goproviders.shealthproviders.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;

public class CustomSwipeLayout extends SwipeRefreshLayout {

    private static final String TAG = "SHealth_Provider - " + CustomSwipeLayout.class.getSimpleName();

    private float mNewX;

    private float mOldX;

    /**
     * Sideways threshold: from x=10 to x=115 (105 apart) is not intercepted, while from x=10 to
     * x=100 (90 apart) still is.
     */
    private float mDistance = 100;

    /**
     * Static, so setRefreshEnabled changes every instance at once.
     */
    private static boolean mRefreshEnabled = true;

    public CustomSwipeLayout(Context context) {
        super(context);
    }

    public CustomSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setRefreshEnabled(boolean isEnabled) {
        WLOG.d(TAG, "setRefreshEnabled() - isEnabled : " + isEnabled);
        mRefreshEnabled = isEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Returning false lets every event reach the children, so no refresh pull can begin.
        if (!mRefreshEnabled) {
            return false;
        } else {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mOldX = ev.getX();
                break;
            // Compares against the x stored by the last ACTION_MOVE; the up event's own position
            // is not read.
            case MotionEvent.ACTION_UP:
                if (Math.abs(mNewX - mOldX) > mDistance) {
                    return false;
                } else
                    return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                mNewX = ev.getX();

                // Horizontal swipes beyond the threshold are not intercepted
                if (Math.abs(mNewX - mOldX) > mDistance) {
                    return false;
                } else
                    return super.onInterceptTouchEvent(ev);
            }

            return super.onInterceptTouchEvent(ev);
        }
    }

}
