package com.samsung.android.gearoplugin.activity.watchapps.RecyclerView;

/**
 * Adapter of a reorderable list: asked to move an item while it is dragged.
 */
public interface HMItemTouchHelperInterface {
    boolean onItemMove(int fromPosition, int toPosition);
}
