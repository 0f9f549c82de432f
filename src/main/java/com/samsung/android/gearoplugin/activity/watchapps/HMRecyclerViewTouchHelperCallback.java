package com.samsung.android.gearoplugin.activity.watchapps;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drag to reorder the watch apps: the rows (not the header) move up and down with their drag handle, and when a dragged row is let go the adapter saves the new order.
 */
public class HMRecyclerViewTouchHelperCallback extends ItemTouchHelper.Callback {
    private final HMWatchAppLayoutAdapter mAdapter;
    private boolean mMoved = false;

    public HMRecyclerViewTouchHelperCallback(HMWatchAppLayoutAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The header row (position 0) is not dragged.
        if (viewHolder.getAdapterPosition() <= 0) {
            return makeMovementFlags(0, 0);
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        mMoved = true;
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (mMoved) {
            mMoved = false;
            mAdapter.drop(viewHolder.getAdapterPosition());
        }
    }
}
