/*
 * Spaces a fixed number of equally sized grid columns evenly across the display width, inside a
 * side margin on each edge. The constructor works out the horizontal gap once from the screen
 * width, and getItemOffsets then splits that gap per column, adds top padding to the first row and
 * puts a vertical gap below every item.
 */
package com.sec.android.crop.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;

public class ClockSettingCommonRecyclerItemDecoration extends RecyclerView.ItemDecoration {
    private final String TAG = "ClockSettingCommonRecyclerItemDecoration";
    private int hor_spacing;
    private int mSpanCount;
    private int mItemSize;
    private int ver_spacing;
    private Context context;

    public ClockSettingCommonRecyclerItemDecoration(Context context,int spanCount, int itemSize,int verSpacing) {
        mSpanCount = spanCount;
        int width_marign = HostManagerUtils.measureWidthMargin(context);
        mItemSize = itemSize;
        int width =context.getResources().getDisplayMetrics().widthPixels;
        // Free horizontal space shared evenly among the gaps around and between the columns
        hor_spacing = (width - ((mItemSize * mSpanCount) + (width_marign * 2))) / (mSpanCount + 1);
        ver_spacing = verSpacing;
        this.context = context;
        Log.d(TAG, "hor_spacing:" + hor_spacing + " ver_spacing:" + ver_spacing );
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        int column = pos % mSpanCount;
        // Split the spacing between left and right so every gap ends up equal
        outRect.left = hor_spacing - column * hor_spacing / mSpanCount;
        outRect.right = (column + 1) * hor_spacing / mSpanCount;
        // Only positions in the first row get top padding.
        if (pos < mSpanCount) {
            outRect.top = context.getResources().getDimensionPixelSize(R.dimen.wf_clock_commonrecycler_item_top_padding);
        }
        outRect.bottom = ver_spacing;
    }
}
