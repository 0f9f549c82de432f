package com.samsung.android.gearoplugin.activity.infocards.adapter.helper;

/**
 * Adapter side of drag and swipe: told while an item is dragged over others, when it is swiped
 * away, and when a drag ends with where it started and where it was dropped.
 */
public interface ItemTouchHelperAdapter {
    /** Moves the item; returns whether it was moved. */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

    /** A drag that started at from ended at to. */
    void drop(int from, int to);
}
