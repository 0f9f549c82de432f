/*
 * Holds the views of one row in a widget list, which is either a header row or a draggable item
 * row, depending on the type passed at construction. On item rows, a finger-down on the drag
 * handle is passed to the owning HMWidgetsLayout's onStartDrag. Header rows can collapse to zero
 * height or expand to the standard list item height through one layout-params object that they
 * keep.
 */
package com.samsung.android.gearoplugin.activity.widgets;

import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextItem;

public class HMWidgetsRecyclerViewHolder extends RecyclerView.ViewHolder
        implements View.OnTouchListener {
    /**
     * Row types passed to the constructor decide which optional views are looked up; any other
     * value leaves the drag handle, header text, header layout and params all null.
     */
    public static int TYPE_ADDED_WIDGETS_HEADER = 0;
    public static int TYPE_ITEM = 1;
    public static int TYPE_NOT_ADDED_WIDGETS_HEADER = 2;
    public ImageView appImage;
    public RelativeLayout addIcon;
    public SettingDoubleTextItem appName;
    public View viewItem;
    public ImageView itemDragHandle;
    public RelativeLayout itemDivider;
    public ImageView downloadAppImage;
    public TextView headertv;
    public RelativeLayout deleteIcon;
    public RelativeLayout headerLayout;
    private HMWidgetsLayout mHMWidgetsLayout;
    private RelativeLayout.LayoutParams mParams;

    public HMWidgetsRecyclerViewHolder(View itemView, HMWidgetsLayout mHMWidgetsLayout, int type) {
        super(itemView);
        viewItem = itemView;
        this.mHMWidgetsLayout = mHMWidgetsLayout;
        appImage = itemView.findViewById(R.id.watchapp_icon);
        downloadAppImage = itemView.findViewById(R.id.watchapp_icon_downloaded);
        addIcon = itemView.findViewById(R.id.icon_add);
        deleteIcon = itemView.findViewById(R.id.icon_delete);
        appName = itemView.findViewById(R.id.watchapp_name);
        itemDivider = itemView.findViewById(R.id.widget_item_divider);

        if(type == TYPE_ITEM) {
            itemDragHandle = itemView.findViewById(R.id.drag_handle);
            itemDragHandle.setOnTouchListener(this);
        }

        // Only the two header types create mParams and find headerLayout, which layout_hide and
        // layout_show both depend on.
        if(type == TYPE_ADDED_WIDGETS_HEADER || type == TYPE_NOT_ADDED_WIDGETS_HEADER){
            headertv = (TextView) (itemView.findViewById(R.id.header_name));
            mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            headerLayout = (RelativeLayout) (itemView.findViewById(R.id.header_layout));
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
            mHMWidgetsLayout.onStartDrag(this);
        }
        // Returning false leaves the touch unconsumed, so the drag starts on the down event while
        // the view's own touch handling still receives it.
        return false;
    }

    /**
     * Valid only on header holders, since mParams and headerLayout are null for item rows; a zero
     * height collapses the header while its row stays in the list.
     */
    public void layout_hide() {
        mParams.height = 0;
        headerLayout.setLayoutParams(mParams);
    }

    public void layout_show() {
        // Restores the header to the same pixel height used for list items, read from resources on
        // each call.
        mParams.height = mHMWidgetsLayout.getResources().getDimensionPixelSize(R.dimen.myapps_list_item_height);
        headerLayout.setLayoutParams(mParams);
    }
}
