package com.samsung.android.gearoplugin.activity.infocards.fragments;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space between the cards of the vertical card list: the given pixels below every card, and above
 * the first one.
 */
public class CardItemDecorator extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public CardItemDecorator(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = mSpace;
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = mSpace;
        }
    }
}
