/*
 * Bridges the support library's ItemTouchHelper to the list. It allows vertical drags only and
 * passes each intermediate move to the adapter at once. Meanwhile it remembers where the drag
 * began and where it last landed. When the helper clears the dragged view, the holder is told to
 * drop its lifted look, and if the item ended somewhere new, the adapter gets one drop call with
 * the start and end positions.
 */
package com.samsung.android.gearoplugin.activity.infocards.adapter.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Lets the user reorder list items by long-press and drag (up and down) and passes each move, the
 * end of the drag and swipes to the ItemTouchHelperAdapter; the view holders hear when their item
 * is picked up and let go.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final ItemTouchHelperAdapter mAdapter;
    /**
     * Position where the current drag began, or -1 between drags; only the first accepted move of
     * a drag sets it.
     */
    private int mDragFrom = -1;
    private int mDragTo = -1;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Moves across different view types are refused, so an item only trades places with items
        // of its own kind.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Only the first move of a drag records its start. Dragging from 2 over 3 and then 4 gives
        // moves (2,3) and (3,4), which keeps 2 as the start and 4 as the end.
        if (mDragFrom == -1) {
            mDragFrom = from;
        }
        mDragTo = to;
        return mAdapter.onItemMove(from, to);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
        // No drop call when nothing moved or the item came back to where it began, e.g. 2 to 4 and
        // back to 2.
        if (mDragFrom != -1 && mDragTo != -1 && mDragFrom != mDragTo) {
            mAdapter.drop(mDragFrom, mDragTo);
        }
        // Reset so the next drag starts with no recorded positions.
        mDragFrom = mDragTo = -1;
    }
}
