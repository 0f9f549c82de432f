/*
 * Callback that receives the view holder of a row whose drag should start.
 */
package com.samsung.android.gearoplugin.activity.watchapps.RecyclerView;

import android.support.v7.widget.RecyclerView;

public interface HMStartDragListenerInterface {
    public void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
