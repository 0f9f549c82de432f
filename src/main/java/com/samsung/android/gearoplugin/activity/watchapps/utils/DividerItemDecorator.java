/*
 * RecyclerView calls getItemOffsets to reserve space around each row and onDraw to paint into that
 * space behind the rows. Both methods ask the SectionCallback the same question for each adapter
 * position. A position reported as a section gets mHeaderHeight pixels on top in both passes, and
 * positions below mItemCount get a divider strip at the bottom. The two methods must stay in step,
 * since painting outside the reserved space would cover neighbouring rows.
 */
package com.samsung.android.gearoplugin.activity.watchapps.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Decoration of the apps reorder list: a divider under each row, and above every row that starts
 * a page of the watch a header of headerHeight pixels with the page title from the callback.
 */
public class DividerItemDecorator extends RecyclerView.ItemDecoration {

    public interface SectionCallback {
        boolean isSection(int position);

        /**
         * Called only for positions where isSection is true; it must not return null, because
         * onDraw calls toString on the result.
         */
        CharSequence getSectionHeader(int position);
    }

    private final int mHeaderHeight;
    private final Drawable mDivider;
    private final SectionCallback mSectionCallback;
    /**
     * Fixed at construction; rows at or beyond this position get neither divider space nor a
     * divider.
     */
    private final int mItemCount;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DividerItemDecorator(Context context, int headerHeight, Drawable divider,
            SectionCallback sectionCallback, int itemCount) {
        mHeaderHeight = headerHeight;
        mDivider = divider;
        mSectionCallback = sectionCallback;
        mItemCount = itemCount;
        // 14sp converted to pixels with the display metrics, so the header text follows the user's
        // font scale.
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
        mTextPaint.setColor(0xFF3E91FF);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION is reported for views whose adapter position is unknown, such as rows being
        // removed; they get no offsets.
        if (position != RecyclerView.NO_POSITION && mSectionCallback.isSection(position)) {
            outRect.top = mHeaderHeight;
        }
        if (mDivider != null && position != RecyclerView.NO_POSITION && position < mItemCount) {
            // getIntrinsicHeight returns -1 for drawables without a fixed size, such as a
            // ColorDrawable, so at least 1 pixel is reserved.
            outRect.bottom = Math.max(1, mDivider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Only attached children are visited, so headers and dividers are painted for on-screen
        // rows only.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            if (mSectionCallback.isSection(position)) {
                CharSequence header = mSectionCallback.getSectionHeader(position);
                // Centres text of height textSize in the header band above the row. Example: with
                // mHeaderHeight 60 and text size 42 the baseline is 9 pixels above the row's top,
                // so the glyphs span roughly 51 to 9 pixels above it.
                float baseline = child.getTop() - (mHeaderHeight - mTextPaint.getTextSize()) / 2f;
                canvas.drawText(header.toString(), left + child.getPaddingLeft(), baseline, mTextPaint);
            }
            if (mDivider != null && position < mItemCount) {
                int top = child.getBottom();
                // Uses the same height as getItemOffsets, so the divider fills exactly the space
                // reserved under the row.
                mDivider.setBounds(left, top, right, top + Math.max(1, mDivider.getIntrinsicHeight()));
                mDivider.draw(canvas);
            }
        }
    }
}
