/*
 * Supplies a grid of color chips, one per packed color int in mColors, filled either from the
 * font_color string resource or from a list of RGB color entries. The constructor used fixes
 * mMode, which decides whether getView compares each chip with the preview's current font color or
 * its current color-table entry, both read from SettingsParser on every bind. A matching chip
 * shows its selection overlay and requests focus. A tap on a chip is forwarded to the enclosing
 * GridView as an item click, so the grid's own listener handles selection.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.clocks.util.RecyclingImageView;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsParser;
import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;

/**
 * This class extends adapter class and returns the view for
 * the list item using color array
 *
 */
public class ClockColorAdapter extends BaseAdapter {
    private static final String TAG = ClockColorAdapter.class.getSimpleName();
    /**
     * Packed color ints indexed by grid position; its length is the item count, so an empty source
     * gives an empty grid.
     */
    private int mColors[] = null;
    private static final int MODE_FONT_COLOR = 0;
    private static final int MODE_COLOR_TABLE = 1;
    /**
     * Set once by the constructor. MODE_FONT_COLOR compares chips with the font color, and
     * MODE_COLOR_TABLE compares them with the current color-table entry.
     */
    private int mMode = 0;
    private LayoutInflater mLayoutInflater = null;

    /**
     * Constructor
     * @param c application context
     */
    public ClockColorAdapter(Context c) {
        mMode = MODE_FONT_COLOR;
        Log.i(TAG, "ClockColorAdapter() - mMode : " + mMode);
        // Each entry is parsed with Color.parseColor, which throws IllegalArgumentException for
        // text it cannot read, so one bad resource entry fails construction.
        String[] colorStr = c.getResources().getStringArray(R.array.font_color);
        final int n = colorStr.length;
        mColors = new int[n];
        for(int i=0; i<n; i++) {
            mColors[i] = Color.parseColor(colorStr[i]);
        }
        mLayoutInflater = (LayoutInflater)(c.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    /**
     * Constructor
     * @param c application context
     * @param colorTable arraylist of color data
     */
    public ClockColorAdapter(Context c, ArrayList<com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Color> colorTable) {
        mMode = MODE_COLOR_TABLE;
        Log.i(TAG, "ClockColorAdapter() - mMode : " + mMode);
        final int n = colorTable.size();
        mColors = new int[n];
        for(int i=0; i<n; i++) {
            // Packed by ClockUtils.rgbtoint, the same routine getView uses for the current color,
            // so equal R, G and B values give equal ints.
            mColors[i] = ClockUtils.rgbtoint(
                    colorTable.get(i).getR(),
                    colorTable.get(i).getG(),
                    colorTable.get(i).getB());
        }
        mLayoutInflater = (LayoutInflater)(c.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    @Override
    public int getCount() {
        return mColors.length;
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed as objects; callers read a chip's color by position through
        // getSelectedColor.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getView - position: " + position);
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_clock_color_chip, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mColorChip = (RecyclingImageView)convertView.findViewById(R.id.clock_color_chip_image);
            viewHolder.mColorChipSelected = (RecyclingImageView)convertView.findViewById(R.id.clock_color_chip_image_overlay);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // A new listener is set on every bind, recycled or not, so the captured position always
        // matches the chip now shown.
        convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "convertView.setOnClickListener() - position: " + position);
                    // Assumes the chip's direct parent is a GridView; any other parent fails this
                    // cast. performItemClick sends the tap to the grid's OnItemClickListener with
                    // this position.
                    GridView gridView = (GridView)v.getParent();
                    gridView.performItemClick(v, position, v.getId());
                }
            });

        // Hidden first because a recycled view may still show the overlay from the position it
        // displayed before.
        viewHolder.mColorChipSelected.setVisibility(View.INVISIBLE);
        // Light chips use a dedicated white drawable with no tint. Every other color tints the
        // generic chip drawable, so a red entry becomes a red-filtered chip.
        if(isWhiteColor(getSelectedColor(position))){
            viewHolder.mColorChip.setImageResource(R.drawable.gearmanager_watch_dial_chip_ffffff);
            viewHolder.mColorChip.clearColorFilter();
        } else {
            viewHolder.mColorChip.setImageResource(R.drawable.gearmanager_watch_font_chip);
            viewHolder.mColorChip.setColorFilter(getSelectedColor(position));
        }
        com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Color curColor = null;
        if(mMode == MODE_FONT_COLOR){
            curColor = SettingsParser.getInstance().getSettingsClockPreviewInfo().getFontInfo().getColor();
        } else {
            curColor = SettingsParser.getInstance().getSettingsClockPreviewInfo().getColorTable().getCurColorTable();
        }
        // Kept when the parser reports no current color, so the comparison below then uses -1.
        int curColorint = -1;
        if(curColor != null) {
            curColorint = ClockUtils.rgbtoint(
                    curColor.getR(),
                    curColor.getG(),
                    curColor.getB());
        }
        // Exact packed-int equality: a chip is marked selected only when its R, G and B all equal
        // those of the current color.
        if(curColorint == getSelectedColor(position)) {
            viewHolder.mColorChipSelected.setVisibility(View.VISIBLE);
            convertView.requestFocus();
        }
        return convertView;
    }

    /**
     * Returns the Selected Color
     * @param position index
     * @return integer value of the color
     */
    public int getSelectedColor(int position) {
        // No bounds check is made; a position outside 0..getCount()-1 throws
        // ArrayIndexOutOfBoundsException.
        return mColors[position];
    }

    /**
     * checks whether the given color is White or not
     * @param color integer value of the color
     * @return true if color is white
     */
    private boolean isWhiteColor(int color) {
        // Treats three light shades as white: 249/249/249, 242/242/242 and 255/255/255. They are
        // built the same way as the stored colors, so a plain int comparison works.
        return color == ClockUtils.rgbtoint("249", "249", "249") ||
                color == ClockUtils.rgbtoint("242", "242", "242") ||
                color == ClockUtils.rgbtoint("255", "255", "255");
    }

    static private class ViewHolder {
            private RecyclingImageView mColorChip, mColorChipSelected;
        }
}
