/*
 * Binds a SettingsItemDynamicFragment's string items to single-choice rows, each with a radio
 * button and a title, and checks the row whose position equals the fragment's selected index. Rows
 * are built only when the fragment reports the "listview" view type.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsItemDynamicFragment;
import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;

public class ClockDynamicFragmentAdapter extends BaseAdapter {

    private static final String TAG = ClockDynamicFragmentAdapter.class.getSimpleName();
    private Context mContext = null;
    /**
     * Reference taken from the fragment once, at construction. getCount and getItem read through
     * it, so changes made to that same list show up on the next layout pass.
     */
    private ArrayList<String> mViewItem = null;
    private SettingsItemDynamicFragment mSettingsItemDynamicFragment = null;
    private LayoutInflater mLayoutInflater = null;

    public ClockDynamicFragmentAdapter(Context c,
            SettingsItemDynamicFragment settingsItemDynamicFragment) {
        Log.i(TAG, "ClockDynamicFragmentAdapter() - Constructor");

        this.mContext = c;
        this.mLayoutInflater = (LayoutInflater)mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mSettingsItemDynamicFragment = settingsItemDynamicFragment;
        mViewItem = mSettingsItemDynamicFragment.getViewItem();
    }

    @Override
    public int getCount() {
        int size = mViewItem.size();
        Log.i(TAG, "getCount() : " + size);

        return size;
    }

    @Override
    public String getItem(int position) {
        Log.i(TAG, "getItem(" + position + ") : " + mViewItem.get(position));

        return mViewItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are not used; every row reports 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // For any other view type nothing is inflated or bound, and convertView is returned as
        // passed in.
        if ("listview".equals(mSettingsItemDynamicFragment.getViewType())) {
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.notification_alerttype_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.mRB = (RadioButton)convertView.findViewById(R.id.single_select_item_radiobutton);
                viewHolder.mTV = (TextView)convertView.findViewById(R.id.single_select_item_title);
                viewHolder.mIV = (ImageView)convertView.findViewById(R.id.image_view_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            // API levels above 19 get the manager_radio_btn_los drawable and older ones get
            // manager_radio_btn. It is reset on every bind, recycled views included.
            if (Build.VERSION.SDK_INT > 19) {
                viewHolder.mRB.setButtonDrawable(ContextCompat.getDrawable(mContext, R.drawable.manager_radio_btn_los));
            } else {
                viewHolder.mRB.setButtonDrawable(ContextCompat.getDrawable(mContext, R.drawable.manager_radio_btn));
            }

            // Radio button
            viewHolder.mRB.setChecked(mSettingsItemDynamicFragment.getSelected() == position);

            // Text
            viewHolder.mTV.setText(mSettingsItemDynamicFragment.getViewItem().get(position));

            // ImageView
            viewHolder.mIV.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the row's child views in the view tag, so recycled rows skip findViewById.
     */
    static private class ViewHolder {
        private ImageView mIV;
        private RadioButton mRB;
        private TextView mTV;
    }
}
