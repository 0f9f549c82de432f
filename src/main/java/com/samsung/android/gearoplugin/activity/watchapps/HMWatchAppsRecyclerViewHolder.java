/*
 * Holds the views of one row in the watch apps list, for both the header row and app rows. Only
 * app rows (TYPE_ITEM) look up the drag handle and listen to it; a finger down on the handle
 * passes this holder to HMWatchAppsLayout.onStartDrag.
 */
package com.samsung.android.gearoplugin.activity.watchapps;

import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;

public class HMWatchAppsRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener
{

    /**
     * View type codes returned by the adapter's getItemViewType and passed to this constructor.
     */
    public static int TYPE_HEADER = 0;
    public static int TYPE_ITEM = 1;

    private HMWatchAppsLayout mHMWatchAppsLayout;
    public ImageView appImage;
    public ImageView downloadAppImage;
    public TextView appName;
    public ImageView dragHandleImage;

    public HMWatchAppsRecyclerViewHolder(View itemView, HMWatchAppsLayout mHMWatchAppsLayout, int viewType) {

        super(itemView);

        this.mHMWatchAppsLayout = mHMWatchAppsLayout;

        appImage = (ImageView) itemView.findViewById(R.id.watchapp_icon);
        downloadAppImage = (ImageView) itemView.findViewById(R.id.watchapp_icon_downloaded);
        appName = (TextView) itemView.findViewById(R.id.watchapp_name);

        // For header rows dragHandleImage stays null.
        if(viewType == TYPE_ITEM) {
            dragHandleImage = (ImageView) itemView.findViewById(R.id.drag_handle);
            dragHandleImage.setOnTouchListener(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
            mHMWatchAppsLayout.onStartDrag(this);
        }
        // Returning false leaves the event unconsumed, so other touch handling on the handle still
        // runs.
        return false;
    }
}
