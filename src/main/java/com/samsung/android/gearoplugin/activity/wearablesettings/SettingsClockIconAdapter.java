/*
 * Supplies grid cells for the choices of one SettingsItemInfo setting, in one of three looks
 * picked by its setting type: a large icon, a small icon with a caption, or a color chip tinted
 * through ColorTables. Each getView binds a cell to a Selection and shows the selected overlay
 * when its id equals the item's current selection. A click hands the item and the clicked
 * Selection to the OnClickListener and then redraws the grid, so the overlay follows whatever
 * current selection the item reports afterwards. Icon looks need the constructor taking
 * SettingsClockBitmapStorage, and the chip look needs the one taking ColorTables, since each
 * constructor leaves the other source null.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.clocks.util.RecyclingImageView;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.ColorTables;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Selection;
import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;

/**
 * Provides SettingsItemInfo object view contents
 */
public class SettingsClockIconAdapter extends BaseAdapter {

    private final static String TAG = SettingsClockIconAdapter.class.getSimpleName();

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;

    private final SettingsItemInfo mSettingsItemInfo;
    private final ArrayList<Selection> mSelections;

    private final String mType;

    private final OnClickListener mOnClickListener;
    private final SettingsClockBitmapStorage mBitmapStorage;
    private final ColorTables mColorTable;

    public interface OnClickListener {
        /**
         * Called when selection will be performed by user
         *
         * @param settingsItemInfo SettingsItemInfo instance
         * @param selection selection that will be selected
         */
        void onClick(SettingsItemInfo settingsItemInfo, Selection selection);
    }

    /**
     * Shared by both package constructors; the type is read once here, so every cell of one
     * adapter uses the same layout and a recycled view's holder always fits it.
     */
    private SettingsClockIconAdapter(Context context, SettingsItemInfo settingsItemInfo,
                                    SettingsClockBitmapStorage bitmapStorage, ColorTables colorTable,
                                    OnClickListener onClickListener) {
        mContext = context;

        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mSettingsItemInfo = settingsItemInfo;
        mSelections = settingsItemInfo.getSelections();
        mType = settingsItemInfo.getSettingType();

        // A null list makes getCount report zero, so the grid asks for no cells.
        if (mSelections == null) {
            Log.e(TAG, "SettingsClockIconAdapter() - wrong selections");
        }

        mOnClickListener = onClickListener;

        mBitmapStorage = bitmapStorage;

        mColorTable = colorTable;
    }

    SettingsClockIconAdapter(Context context, SettingsItemInfo settingsItemInfo,
                             SettingsClockBitmapStorage bitmapStorage,
                             OnClickListener onClickListener) {
        this(context, settingsItemInfo, bitmapStorage, null, onClickListener);
    }

    SettingsClockIconAdapter(Context context, SettingsItemInfo settingsItemInfo, ColorTables colorTable,
                             OnClickListener onClickListener) {
        this(context, settingsItemInfo, null, colorTable, onClickListener);
    }

    @Override
    public int getCount() {
        return mSelections == null ? 0 : mSelections.size();
    }

    @Override
    public Selection getItem(int position) {
        Log.i(TAG, "getItem() - position : " + position);
        return mSelections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();

            // This branch and the one in setViewContents test the same strings in the same order
            // and must stay in step, because itemText is only looked up for the small icon type
            // and setIconTextContents uses it.
            if("layer_bigicon".equalsIgnoreCase(mType)) {
                convertView = mLayoutInflater.inflate(R.layout.item_clock_hand_style, null);
                holder.itemImage = convertView.findViewById(R.id.clock_hand_style_imageview);
                holder.itemSelected = convertView.findViewById(R.id.clock_hand_style_imageview_overlay);
            } else if ("layer_smallicon_text".equalsIgnoreCase(mType)) {
                convertView = mLayoutInflater.inflate(R.layout.item_clock_dial_style_complication, null);
                holder.itemImage = convertView.findViewById(R.id.dial_style_complication);
                holder.itemSelected = convertView.findViewById(R.id.dial_style_complication_overlay);
                holder.itemText = convertView.findViewById(R.id.complication_grid_item_textview);
            } else {
                convertView = mLayoutInflater.inflate(R.layout.item_clock_color_chip, null);
                holder.itemImage = convertView.findViewById(R.id.clock_color_chip_image);
                // The chip keeps one fixed image, and setColorContents later tints it with a color
                // filter instead of swapping the image.
                holder.itemImage.setImageResource(R.drawable.gearmanager_watch_font_chip);
                holder.itemSelected = convertView.findViewById(R.id.clock_color_chip_image_overlay);
            }

            convertView.setTag(holder);

            // The listener is attached only once per inflated view, so it reads the position from
            // the holder, which getView rewrites on every rebind; the final position parameter
            // would point at the wrong Selection after the view is recycled.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clickedPosition = ((ViewHolder) v.getTag()).position;
                    Log.d(TAG, "convertView::OnClick() - position: " + clickedPosition);

                        mOnClickListener.onClick(mSettingsItemInfo, mSelections.get(clickedPosition));
                        notifyDataSetChanged();
                }
            });
        }

        holder.position = position;
        Selection selection = mSelections.get(position);
        Selection activeSelection = mSettingsItemInfo.getCurrentSelection();
        // A null current selection leaves every cell unselected; otherwise ids are compared with
        // equals, so any Selection whose id equals the current one counts as selected.
        boolean selected = activeSelection != null && selection.getId().equals(activeSelection.getId());

        setViewContents(holder, selection, selected);

        if (selected) {
            // Focus goes to the selected cell as it is bound.
            convertView.requestFocus();
        }

        return convertView;
    }

    private void setViewContents(ViewHolder holder, Selection selection, boolean selected) {
        if ("layer_bigicon".equalsIgnoreCase(mType)) {
            setIconContents(holder, selection, selected);
        } else if ("layer_smallicon_text".equalsIgnoreCase(mType)) {
            setIconTextContents(holder, selection, selected);
        } else {
            setColorContents(holder, selection, selected);
        }
    }

    private void setIconContents(ViewHolder holder, Selection selection, boolean selected) {
        if (selected) {
            holder.itemSelected.setVisibility(View.VISIBLE);
        } else {
            holder.itemSelected.setVisibility(View.INVISIBLE);
        }

        String path = selection.getIconImage();
        // A missing icon path only logs, so a recycled cell keeps the bitmap it showed before.
        if (path != null) {
                holder.itemImage.setImageBitmap(mBitmapStorage.getIconBitmap(path));
        } else {
            Log.e(TAG, "setIconContents() - path is null. selection id : " + selection.getId());
        }
    }

    private void setIconTextContents(ViewHolder holder, Selection selection, boolean selected) {
        setIconContents(holder, selection, selected);

        // The caption color marks the selection in addition to the overlay set by setIconContents.
        if (selected) {
            holder.itemText.setTextColor(ContextCompat.getColor(mContext, R.color.dialog_cursor_color));
        } else {
            holder.itemText.setTextColor(ContextCompat.getColor(mContext, R.color.popup_title_text));
        }

        String text = selection.getText();
        // A null caption leaves the previous text in place on a recycled cell.
        if (text != null) {
            holder.itemText.setText(text);
        }
    }

    private void setColorContents(ViewHolder holder, Selection selection, boolean selected) {
        if (selected) {
            holder.itemSelected.setVisibility(View.VISIBLE);
        }else {
            holder.itemSelected.setVisibility(View.INVISIBLE);
        }

        String color = selection.getIconColor();
        if (color != null) {
            Integer iColor = mColorTable.getColor(color);

            // A color name missing from the table clears the filter, so a recycled chip does not
            // keep another choice's tint.
            if (iColor != null) {
                holder.itemImage.setColorFilter(iColor);
            } else {
                holder.itemImage.setColorFilter(null);
            }
        } else {
            Log.e(TAG, "setColorContents() - color is null. selection id : " + selection.getId());
        }
    }

    /**
     * position ties a reused cell to the Selection it now shows; itemText stays null except in the
     * small icon layout.
     */
    private static class ViewHolder {
        private RecyclingImageView itemImage;
        private RecyclingImageView itemSelected;
        private TextView itemText;
        private int position;
    }
}
