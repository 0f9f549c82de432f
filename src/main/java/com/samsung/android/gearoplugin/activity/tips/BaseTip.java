package com.samsung.android.gearoplugin.activity.tips;

import com.samsung.android.gearoplugin.util.Log;

/**
 * Chain handling shared by the tips: a tip that may not be shown passes the request on to the
 * next tip, and when the last tip is done the tips are reported complete.
 */
public abstract class BaseTip implements TipInterface {
    private static final String TAG = BaseTip.class.getSimpleName();

    private TipInterface mNext;
    private int mDelay = 0;

    @Override
    public void setNext(TipInterface next) {
        mNext = next;
    }

    @Override
    public TipInterface getNext() {
        return mNext;
    }

    @Override
    public boolean show() {
        return show(0);
    }

    /**
     * The delay is in seconds. When canShow() refuses, the next tip of the chain is asked (through
     * show(), so a TipsManager wrapper in the chain learns which tip is current).
     */
    @Override
    public boolean show(int delay) {
        mDelay = delay;
        if (canShow()) {
            Log.d(TAG, "show, tip [" + this + "] delay " + delay);
            showTipContent(delay * 1000);
            return true;
        }
        if (mNext != null) {
            return mNext.show();
        }
        onTipsCompletion();
        return false;
    }

    /**
     * Hides this tip and shows the next one of the chain; at the end of the chain the tips are
     * reported complete.
     */
    protected void doNextTip() {
        hide();
        if (mNext != null) {
            mNext.show();
        } else {
            onTipsCompletion();
        }
    }

    /** Whether this tip may be shown now; by default it may. */
    protected boolean canShow() {
        return true;
    }

    /** Displays the tip's content after delay milliseconds. */
    protected void showTipContent(int delay) {
    }

    protected abstract void onTipsCompletion();

    @Override
    public abstract void hide();

    @Override
    public abstract int getPriority();

    @Override
    public abstract TipInterface getInstance();

    @Override
    public abstract boolean isShown();
}
