/*
 * Draws a CursorIndexer's letters in equal bands down a narrow, full-height view and turns touches
 * into list positions. A press reports its y and then acts like a drag. A drag reports a position
 * each time it enters a different band. Release or cancel reports its y and forgets the last band.
 * With no indexer or no letters nothing is drawn and touches are not consumed.
 */
package com.samsung.accessory.goproviders.samusictransfer.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** The letter bar at the side of a music list: touching a letter jumps to its first item. */
public class IndexScrollView extends View {
    public interface OnIndexBarEventListener {
        void onPressed(float y);

        void onReleased(float y);

        void onIndexChanged(int index);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CursorIndexer mIndexer;
    private OnIndexBarEventListener mListener;
    private int mGravity;
    private int mLastIndex = -1;

    public IndexScrollView(Context context) {
        super(context);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        // The bar is 24 dp wide. The params are FrameLayout ones, which setIndexBarGravity depends
        // on.
        int width = (int) (24 * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** 1 puts the bar at the end (right in left-to-right layouts), 0 at the start. */
    public void setIndexBarGravity(int gravity) {
        mGravity = gravity;
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Gravity changes only while the params are FrameLayout ones; mGravity is stored either
        // way.
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = gravity == 1 ? android.view.Gravity.END : android.view.Gravity.START;
        }
    }

    public void setOnIndexBarEventListener(OnIndexBarEventListener listener) {
        mListener = listener;
    }

    public void setIndexer(CursorIndexer indexer) {
        mIndexer = indexer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIndexer == null || mIndexer.getIndexChars().length == 0) {
            return;
        }
        String[] chars = mIndexer.getIndexChars();
        // Each letter gets an equal band. For 26 letters in 520 px the bands are 20 px, and a
        // baseline at 0.75 of a band puts letter 0 at y=15.
        float step = getHeight() / (float) chars.length;
        for (int i = 0; i < chars.length; i++) {
            canvas.drawText(chars[i], getWidth() / 2f, step * (i + 0.75f), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIndexer == null || mIndexer.getIndexChars().length == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            // DOWN falls into MOVE, so the touched letter is reported at once.
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onPressed(event.getY());
                }
                // fall through
            case MotionEvent.ACTION_MOVE: {
                int count = mIndexer.getIndexChars().length;
                // Maps y to a band and clamps it, since a drag can leave the view. In a 520 px bar
                // with 26 letters, y=250 gives 12, y=-10 gives 0 and y=600 gives 25.
                int index = Math.max(0, Math.min(count - 1, (int) (event.getY() / getHeight() * count)));
                // Only a band change queries the cursor. Without a listener, mLastIndex is left
                // unchanged.
                if (index != mLastIndex && mListener != null) {
                    mLastIndex = index;
                    mListener.onIndexChanged(mIndexer.getPositionForIndex(index));
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting lets the same letter report again on the next press.
                mLastIndex = -1;
                if (mListener != null) {
                    mListener.onReleased(event.getY());
                }
                return true;
            default:
                return true;
        }
    }
}
