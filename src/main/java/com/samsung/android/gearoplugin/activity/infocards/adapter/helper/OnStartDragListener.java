package com.samsung.android.gearoplugin.activity.infocards.adapter.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Implemented by whoever begins dragging a card's view holder.
 */
public interface OnStartDragListener
{
	/**
	 * called whenever a card drag is started
	 * @param viewHolder representing the card to drag
	 */
	public void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
