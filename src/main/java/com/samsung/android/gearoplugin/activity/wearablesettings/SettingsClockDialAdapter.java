/*
 * Feeds a grid of clock dial previews, taking dial data from a list and preview bitmaps from a
 * SettingsClockBitmapStorage at the same position, so both must be in the same order. A cell shows
 * an overlay when its dial's group equals the group of the dial currently selected in the
 * SettingsParser singleton. Clicks on a cell are handed back to the parent grid's item-click
 * handling rather than acted on here.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.clocks.ExpandableGridView;
import com.samsung.android.gearoplugin.activity.clocks.util.RecyclingImageView;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Dial;
import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;

public class SettingsClockDialAdapter extends BaseAdapter {
    private static final String TAG = SettingsClockDialAdapter.class.getSimpleName();
    private final ArrayList<Dial> mClockDialList;
    private LayoutInflater mLayoutInflater = null;
    private SettingsClockBitmapStorage mDialList = null;

    private static class ViewHolder {
        private RecyclingImageView mClockDialItemImage;
        private RecyclingImageView mClockDialItemSelected;
    }

    public SettingsClockDialAdapter(Context context, ArrayList<Dial> clockDialList, SettingsClockBitmapStorage dialList) {
        this.mClockDialList = clockDialList;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.mLayoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.mDialList = dialList;
    }

    public int getCount() {
        // A null dial list is treated as an empty grid.
        return this.mClockDialList == null ? 0 : this.mClockDialList.size();
    }

    /**
     * Returns the dial's group string, not the Dial object, to code that reads items from the
     * grid.
     */
    public String getItem(int position) {
        Log.i(TAG, "getItem(" + position + ") : " + String.valueOf(this.mClockDialList.get(position)));
        return this.mClockDialList.get(position).getGroup();
    }

    public long getItemId(int position) {
        // Every item reports id 0, so item ids cannot tell dials apart.
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = this.mLayoutInflater.inflate(R.layout.item_clock_hand_style, null);
            viewHolder = new ViewHolder();
            viewHolder.mClockDialItemImage = (RecyclingImageView) convertView.findViewById(R.id.clock_hand_style_imageview);
            viewHolder.mClockDialItemSelected = (RecyclingImageView) convertView.findViewById(R.id.clock_hand_style_imageview_overlay);
            convertView.setTag(viewHolder);
            // Attached once per newly inflated cell and kept across recycling, because the
            // position is looked up only when the click happens.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Forwards the click to the parent grid's item-click handling, at the position the
                    // grid now shows the cell at (a recycled cell was made for another position). The
                    // parent must be an ExpandableGridView or the cast throws.
                    ExpandableGridView grid = (ExpandableGridView) view.getParent();
                    int shownPosition = grid.getPositionForView(view);
                    Log.d(TAG, "convertView setOnClickListener position: " + shownPosition);
                    grid.performItemClick(view, shownPosition, view.getId());
                }
            });
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Hidden first because a recycled cell may still show the overlay from the dial it
        // displayed before.
        viewHolder.mClockDialItemSelected.setVisibility(View.INVISIBLE);
        viewHolder.mClockDialItemImage.setImageBitmap(this.mDialList.getDialBitmap(position));
        // The selected dial is read from the parser on every bind, so a change there appears once
        // the grid redraws.
        Dial selectedDial = SettingsParser.getInstance().getSettingsClockPreviewInfo().getDialsInfo().getSelectedDial();
        if (selectedDial != null && selectedDial.getGroup().equals(this.mClockDialList.get(position).getGroup())) {
            viewHolder.mClockDialItemSelected.setVisibility(View.VISIBLE);
            // The selected cell requests focus each time it is bound.
            convertView.requestFocus();
        }
        return convertView;
    }
}
