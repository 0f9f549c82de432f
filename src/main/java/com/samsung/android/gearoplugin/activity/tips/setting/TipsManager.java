/*
 * Runs a chain of tips in order. The constructor walks a linked list of tips through getNext,
 * wraps each tip in a TipWrapper and links the wrappers in the same order. When a wrapper is shown
 * it reports itself through the listener, so mCurrentTip follows whichever tip last started
 * showing. The firstShown flag, shared by all wrappers, decides the argument passed to the wrapped
 * tip's show. hide and reset clear that flag, and reset also rewinds to the first tip.
 */
package com.samsung.android.gearoplugin.activity.tips.setting;

import com.samsung.android.gearoplugin.activity.tips.BaseTip;
import com.samsung.android.gearoplugin.activity.tips.TipInterface;
import com.samsung.android.gearoplugin.util.Log;

public class TipsManager {
    private static final String TAG = TipsManager.class.getSimpleName();

    private TipInterface mRootTip;
    private TipInterface mCurrentTip;
    private TipListener mTipInterface = new TipListener() {
        @Override
        public void onChanged(TipInterface tip) {
            Log.d(TAG, "onChanged, tip [" + tip + "]");
            mCurrentTip = tip;
        }
    };
    /**
     * Shared by every wrapper; it stays false until some wrapped tip's show returns true.
     */
    private boolean firstShown = false;

    public TipsManager(TipInterface t){
        TipInterface current = null;
        TipInterface prev = null;
        TipWrapper copy;

        int i = 0;
        // Example with tips A then B: A becomes wrapper wA and the root. For B, wA.setNext(wB)
        // also sets A's next to wB, and t then moves on from B, whose own next has not yet been
        // replaced. The original order is therefore read in full before it is overwritten.
        while (t != null) {
            copy = new TipWrapper(t,mTipInterface);
            if (current == null) {
                mRootTip = copy;
                current = mRootTip;
            } else {
                prev.setNext(copy);
                current = copy;
            }
            prev = copy;
            t = t.getNext();
            i++;
        }
        Log.d(TAG,"No of tips: " +i);
        mCurrentTip = mRootTip;
    }

    public void show(){
        Log.d(TAG,"show");
        if (mCurrentTip != null) {
            mCurrentTip.show();
        }
    }

    public void hide(){
        Log.d(TAG,"hide");
        if (mCurrentTip != null) {
            mCurrentTip.hide();
        }
        firstShown = false;
    }

    public void reset(){
        hide();
        // Rewinds to the first wrapper after hiding the current one, so the next show starts the
        // chain again as a first show.
        mCurrentTip = mRootTip;
        firstShown = false;
    }

    public int getCurrentTipsPriority() {
        // -1 signals an empty chain.
        return mCurrentTip != null ? mCurrentTip.getPriority() : -1;
    }

    public TipInterface getCurrentTips() {
        // Returns the wrapped tip, not the wrapper.
        return mCurrentTip != null ? mCurrentTip.getInstance() : null;
    }

    public boolean isShowingCurrentTips(){
        boolean bShown = false;
        if (mCurrentTip != null) {
            Log.d(TAG, "CurrentTip : " + mCurrentTip.toString() + " , isShown : " + mCurrentTip.isShown());
            bShown = mCurrentTip.isShown();
        }
        return bShown;
    }

    interface TipListener {
        void onChanged(TipInterface tip);
    }

    /** Wraps a tip and reports it to the listener as the current tip when it is shown */

    private class TipWrapper extends BaseTip {

        private final String TAG = TipWrapper.class.getSimpleName();
        TipInterface mTip;
        TipListener  mListener;

        TipWrapper(TipInterface tip, TipListener listener) {
            mTip = tip;
            mListener = listener;
        }

        @Override
        public void setNext(TipInterface next) {
            // The wrapped tip also receives the next wrapper, so whatever it does with its next
            // acts on a wrapper rather than a bare tip.
            mTip.setNext(next);
            super.setNext(next);
        }

        @Override
        protected void onTipsCompletion() {
        }

        @Override
        public boolean show() {
            Log.d(TAG,"show starts");
            if (mListener != null) {
                // Reported before the wrapped show, so mCurrentTip points to this tip even when
                // show returns false.
                mListener.onChanged(this);
            }
            // Passes 4 until some tip has shown successfully, then passes 2.
            boolean result = mTip.show(firstShown? 2 : 4);
            Log.d(TAG,"show result [" + result + "] for tip [" + mTip + "]");
            // A false result leaves firstShown unset, so the next tip tried is again treated as
            // the first.
            if(result && !firstShown) {
                Log.d(TAG,"next tips must be non first");
                firstShown = result;
            }
            Log.d(TAG,"show ends");
            return result;
        }

        @Override
        public void hide() {
            mTip.hide();
        }

        @Override
        public int getPriority() {
            return mTip.getPriority();
        }

        @Override
        public TipInterface getInstance() {
            return mTip;
        }

        @Override
        public boolean isShown() {
            return mTip.isShown();
        }
    }
}
