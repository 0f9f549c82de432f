/*
 * Backs a list view with an ArrayList of SimInfo. Each row is inflated or reused, then filled with
 * an icon, a name and an optional number. Each row also gets a click handler that passes its
 * SimInfo to the listener set through setOnSimClickListener.
 */
package com.samsung.android.gearoplugin.esim.android.multisim;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;

import java.util.ArrayList;

/**
 * The phone's SIM cards as a list to pick from: icon, name and, when asked, the number.
 */
public class SimListViewAdapter extends BaseAdapter {
    public interface SimClickListener {
        void onSimClick(SimInfo simInfo);
    }

    /**
     * This is the caller's own list; when it changes, notifyDataSetChanged is needed for the view
     * to follow.
     */
    private final ArrayList<SimInfo> mSimInfoList;
    private final boolean mShowSimNumber;
    private SimClickListener mSimClickListener;

    public SimListViewAdapter(ArrayList<SimInfo> simInfoList) {
        // The one-argument form shows numbers.
        this(simInfoList, true);
    }

    public SimListViewAdapter(ArrayList<SimInfo> simInfoList, boolean showSimNumber) {
        mSimInfoList = simInfoList;
        mShowSimNumber = showSimNumber;
    }

    public void setOnSimClickListener(SimClickListener listener) {
        mSimClickListener = listener;
    }

    @Override
    public int getCount() {
        return mSimInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSimInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their earlier visibility and listener, so every branch below sets
        // both again.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sim_list, parent, false);
        }
        final SimInfo simInfo = mSimInfoList.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.sim_icon);
        TextView name = (TextView) convertView.findViewById(R.id.sim_name);
        TextView number = (TextView) convertView.findViewById(R.id.sim_number);
        if (simInfo.getIcon() != null) {
            icon.setImageBitmap(simInfo.getIcon());
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        name.setText(simInfo.getSimName());
        // The number is hidden when numbers are turned off or the number is null or empty, so no
        // blank line is left.
        if (mShowSimNumber && simInfo.getSimNumber() != null && !simInfo.getSimNumber().isEmpty()) {
            number.setText(simInfo.getSimNumber());
            number.setVisibility(View.VISIBLE);
        } else {
            number.setVisibility(View.GONE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the rows are drawn still
                // applies.
                if (mSimClickListener != null) {
                    mSimClickListener.onSimClick(simInfo);
                }
            }
        });
        return convertView;
    }
}
