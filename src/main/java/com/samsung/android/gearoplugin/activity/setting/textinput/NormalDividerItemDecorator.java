/*
 * getItemOffsets reserves a strip under each list row except the last, and onDraw paints the
 * divider drawable into that strip. Both use the same position test and the same height, so the
 * reserved space and the drawing line up.
 */
package com.samsung.android.gearoplugin.activity.setting.textinput;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the given divider under every item of a list but the last.
 */
public class NormalDividerItemDecorator extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;

    public NormalDividerItemDecorator(Drawable divider) {
        mDivider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION is skipped because a row that is being removed has no adapter position. With
        // 4 items, positions 0 to 2 get a divider and position 3 does not.
        if (mDivider != null && position != RecyclerView.NO_POSITION
                && position < state.getItemCount() - 1) {
            // A drawable without an intrinsic height reports -1, so the strip is at least one
            // pixel tall.
            outRect.bottom = Math.max(1, mDivider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            int top = child.getBottom();
            int bottom = top + Math.max(1, mDivider.getIntrinsicHeight());
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
    }
}
