/*
 * Supplies the grid items for choosing which extra complication shows at one location of a clock
 * preview. The adapter works on its own copy of the extra info list. setLocation filters that copy
 * by each item's hide locations and records, for every remaining item, its index in the unfiltered
 * list. That original index picks the item's bitmap from the bitmap storage and is what a click
 * reports to the grid, while the complication currently set at the location in the shared preview
 * info decides which item shows the selected overlay. setLocation must run before the first
 * getView, because the index list only exists after it.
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
import com.samsung.android.gearoplugin.activity.clocks.ExpandableGridView;
import com.samsung.android.gearoplugin.activity.clocks.util.RecyclingImageView;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.ClockExtraInfo;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Complication;
import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;

public class SettingsComplicationsAdapter extends BaseAdapter {
    private static final String TAG = SettingsComplicationsAdapter.class.getSimpleName();
    private Context mContext = null;
    private LayoutInflater mLayoutInflater = null;
    private ArrayList<ClockExtraInfo> mClockExtraInfoList = null;
    private SettingsClockBitmapStorage mCompliBitmapList = null;
    /**
     * Maps each shown position to the item's index in the list passed to the constructor;
     * setLocation builds it.
     */
    private ArrayList<Integer> mGlobalPositionList;
    private String mLocation = "";

    private static class ViewHolder {
        private RecyclingImageView mComplicationItemImage;
        private RecyclingImageView mComplicaitionItemSelected;
        private TextView mComplicationItemName;
    }

    public SettingsComplicationsAdapter(Context context, ArrayList<ClockExtraInfo> infoList, SettingsClockBitmapStorage complbitmaplist) {
        Log.i(TAG, "SettingsComplicationsAdapter() - Constructor");
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // ArrayList.clone makes a shallow copy, so removals in setLocation shrink only this
        // adapter's list, while the ClockExtraInfo objects stay shared with the caller.
        this.mClockExtraInfoList = (ArrayList<ClockExtraInfo>) infoList.clone();
        this.mCompliBitmapList = complbitmaplist;
    }

    @Override
    public int getCount() {
        return (mClockExtraInfoList == null) ? 0 : mClockExtraInfoList.size();
    }

    @Override
    public ClockExtraInfo getItem(int position) {
        Log.i(TAG, "getItem(" + position + ") : " + String.valueOf(mClockExtraInfoList.get(position)));
        return mClockExtraInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0; clicks carry the original index as their position instead.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int root_view = R.layout.item_clock_dial_style_complication;
        ClockExtraInfo clockExtraInfo = mClockExtraInfoList.get(position);
        final int globalPosition=mGlobalPositionList.get(position);
        ViewHolder viewSetting;
        // Only the world-time layout has no name TextView, so a null name in a recycled holder
        // marks a world-time view. A new view is inflated when the recycled view's kind differs
        // from the item's. Example: a recycled dial view (name present, so false) bound to a
        // world_time item (true) gives false != true, and the view is rebuilt.
        if (convertView == null || (((ViewHolder) convertView.getTag()).mComplicationItemName == null) != clockExtraInfo.getID().contains("world_time")) {
            if(!clockExtraInfo.getID().contains("world_time"))
                root_view = R.layout.item_clock_dial_style_complication;
            else
                root_view = R.layout.item_clock_worldtime_style_complication;

            convertView = mLayoutInflater.inflate(root_view, null);
            viewSetting = new ViewHolder();

            if(!clockExtraInfo.getID().contains("world_time")) {
                viewSetting.mComplicationItemImage =
                        (RecyclingImageView) convertView.findViewById(R.id.dial_style_complication);
                viewSetting.mComplicaitionItemSelected =
                        (RecyclingImageView) convertView.findViewById(R.id.dial_style_complication_overlay);
                viewSetting.mComplicationItemName =
                        (TextView) convertView.findViewById(R.id.complication_grid_item_textview);
            }else {
                viewSetting.mComplicationItemImage =
                        (RecyclingImageView) convertView.findViewById(R.id.clock_worldtime_style_complication_imageview);
                viewSetting.mComplicaitionItemSelected =
                        (RecyclingImageView) convertView.findViewById(R.id.clock_worldtime_style_complication_imageview_overlay);
            }
            convertView.setTag(viewSetting);

            // The listener is set once per inflated view and may later serve another position, so
            // it asks the grid for the view's current position instead of capturing this call's
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExpandableGridView grid = (ExpandableGridView) v.getParent();
                    int clickedPosition = grid.getPositionForView(v);
                    int clickedGlobalPosition = mGlobalPositionList.get(clickedPosition);
                    Log.d(TAG, "convertView setOnClickListener position: " + clickedPosition + " / Global position : " + clickedGlobalPosition);
                    // Passes the original index, so the grid's item click handler gets an index
                    // into the unfiltered list rather than the shown position.
                    grid.performItemClick(v, clickedGlobalPosition, v.getId());
                }
            });
        } else {
            viewSetting = (ViewHolder) convertView.getTag();
        }
        // Hidden on every bind because a recycled view may still show the overlay of the item it
        // held before.
        viewSetting.mComplicaitionItemSelected.setVisibility(View.INVISIBLE);

        Log.i(TAG, "clockExtraInfo.getDisplayName()): " + clockExtraInfo.getDisplayName());
        // Bitmaps are stored by original index, so globalPosition, not position, picks the image.
        viewSetting.mComplicationItemImage.setImageBitmap(mCompliBitmapList.getCompliBitmap(globalPosition));
        if (!clockExtraInfo.getID().contains("world_time")) {
            viewSetting.mComplicationItemName.setText(clockExtraInfo.getDisplayName());
            viewSetting.mComplicationItemName.setTextColor(ContextCompat.getColor(mContext, R.color.popup_title_text));
        }

        if ((mLocation != null) && !mLocation.isEmpty()) {
            // Marks the item as selected when its id equals the id of the complication currently
            // set at this location in the shared preview info.
            Complication currentComplication = SettingsParser.getInstance().getSettingsClockPreviewInfo().getCurrentComplication(mLocation);
            String compicationId=currentComplication.getID();
            if(compicationId.equals(mClockExtraInfoList.get(position).getID())){
                viewSetting.mComplicaitionItemSelected.setVisibility(View.VISIBLE);
                convertView.requestFocus();
                if(!clockExtraInfo.getID().contains("world_time")){
                    viewSetting.mComplicationItemName.setTextColor(ContextCompat.getColor(mContext, R.color.dialog_cursor_color));
                }
            }
        }

        return convertView;
    }

    public void setLocation(String location) {
        this.mLocation = location;
        // Starts from the identity mapping 0..n-1 before any item is dropped.
        int extraInfoListSize=mClockExtraInfoList.size();
        mGlobalPositionList=new ArrayList<>();
        for(int i=0; i<extraInfoListSize;i++){
            mGlobalPositionList.add(i);
        }

        // Drop items hidden at this location, keeping each remaining item's original position
        boolean canShow;
        int localDataSize=mClockExtraInfoList.size();
        for(int i=0;i<localDataSize;i++){
            canShow=true;
            ClockExtraInfo clockExtraInfo=mClockExtraInfoList.get(i);
            ArrayList<String> hideLocations=clockExtraInfo.getHideLocations();
            if(hideLocations!=null)
                for(String temp:hideLocations)
                    if((temp!=null) && temp.equals(mLocation)){
                        canShow=false;
                        break;
                    }
            if(!canShow){
                // Both removals go by index (remove(int) on the Integer list), so the two lists
                // stay aligned. i is stepped back to check the element that shifted into slot i.
                // For items A, B, C with B hidden here, the result is items A, C with original
                // indexes 0, 2.
                mClockExtraInfoList.remove(i);
                mGlobalPositionList.remove(i);
                localDataSize=localDataSize-1;
                i--;
            }
        }
    }
}
