/*
 * Supplies the cells of a clock-hand style grid. Each cell shows the preview bitmap that
 * SettingsClockBitmapStorage holds for its position, over a background chosen by the clock type.
 * An overlay marks the hand whose group matches the selected hand. The selected type and hand are
 * read from the SettingsParser singleton on every getView call rather than kept in the adapter, so
 * any redraw of the grid shows the current selection. Cell clicks are forwarded to the parent
 * ExpandableGridView, whose item click listener decides what a click does.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.clocks.ExpandableGridView;
import com.samsung.android.gearoplugin.activity.clocks.util.RecyclingImageView;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.ClockHand;
import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;

public class SettingsClockHandsAdapter extends BaseAdapter {
    private static final String TAG =  SettingsClockHandsAdapter.class.getSimpleName();

    private Context mContext = null;
    private LayoutInflater mLayoutInflater = null;
    private ArrayList<ClockHand> mClockHandList = null;
    /**
     * Holds the decoded previews, which getView takes by list position rather than by preview
     * path, so entry i here must belong to mClockHandList entry i.
     */
    private SettingsClockBitmapStorage mHandsBitmapList = null;

    /**
     * Stored as the inflated cell's tag, so a recycled cell reuses its two image views without
     * calling findViewById again.
     */
    private static class ViewHolder {
        private RecyclingImageView mClockHandItemImage;
        private RecyclingImageView mClockHandItemSelected;
    }

    public SettingsClockHandsAdapter(Context context, ArrayList<ClockHand> mClockHandList,
            SettingsClockBitmapStorage mBitmapList) {
        Log.i(TAG, "SettingsClockHandsAdapter() - Constructor");
        this.mContext = context;
        this.mClockHandList = mClockHandList;
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHandsBitmapList = mBitmapList;
    }

    @Override
    public int getCount() {
        // A null list yields an empty grid, so the grid asks getItem and getView for no position.
        return mClockHandList == null ? 0 : mClockHandList.size();
    }

    @Override
    public String getItem(int position) {
        Log.i(TAG, "getItem(" + position + ") : " + mClockHandList.get(position));
        // Returns the hand's group string rather than the ClockHand, the same key getView compares
        // to mark the selected hand.
        return mClockHandList.get(position).getGroup();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View selectedView;
        ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mLayoutInflater.inflate(R.layout.item_clock_hand_style, null);

            holder = new ViewHolder();
            holder.mClockHandItemImage = convertView.findViewById(R.id.clock_hand_style_imageview);
            holder.mClockHandItemSelected = convertView.findViewById(R.id.clock_hand_style_imageview_overlay);
            convertView.setTag(holder);

            // The click is passed to the parent grid as an item click, at the position the grid now
            // shows the cell at (a recycled cell was made for another position), so the grid's own
            // item click listener handles it. The parent must be an ExpandableGridView, or the cast
            // fails.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExpandableGridView grid = (ExpandableGridView) view.getParent();
                    int shownPosition = grid.getPositionForView(view);
                    Log.d(TAG, "convertView setOnClickListener position: " + shownPosition);
                    grid.performItemClick(view, shownPosition, view.getId());
                }
            });
        }

        // A recycled cell may still carry the overlay from its previous position, so the overlay
        // is hidden first and shown again only for the matching hand.
        holder.mClockHandItemSelected.setVisibility(View.INVISIBLE);

        String selectedClockType = SettingsParser.getInstance().getSettingsClockPreviewInfo().getSelectedClockType();
        // Photo clocks use the dial background, all others the plain watch background
        if ("com.samsung.watch-face-editor-digital-photo".equals(selectedClockType)) {
            holder.mClockHandItemImage.setBackground(ContextCompat.getDrawable(mContext, R.drawable.gearmanager_watch_dial_bg));
        } else {
            holder.mClockHandItemImage.setBackground(ContextCompat.getDrawable(mContext, R.drawable.gearmanager_watch_bg));
        }

        ClockHand selectedClockHand = SettingsParser.getInstance().getSettingsClockPreviewInfo().getClockHandsInfo().getSelectedClockHand();
        // Hands match by group, and with no selected hand no cell gets the overlay; requestFocus
        // moves focus to the cell of the selected hand.
        if (selectedClockHand != null && selectedClockHand.getGroup().equals(mClockHandList.get(position).getGroup())) {
            selectedView = holder.mClockHandItemSelected;
            selectedView.setVisibility(View.VISIBLE);
            convertView.requestFocus();
        }

        // The path is only logged, while the image itself comes from the bitmap storage below.
        String imageFullPathName = mClockHandList.get(position).getPreview();
        Log.d(TAG, "imageFullPathName : " + imageFullPathName);

        holder.mClockHandItemImage.setImageBitmap(mHandsBitmapList.getHandsBitmap(position));

        return convertView;
    }
}
