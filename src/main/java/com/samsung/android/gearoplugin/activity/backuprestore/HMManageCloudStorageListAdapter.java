/*
 * Binds each DeviceItem to a row showing the device name as a scrolling marquee, a formatted
 * backup time, a size string and a check box. Child views are cached in a BackupDeviceHolder kept
 * in the row's tag, and the row's position picks a rounded ripple background. The public
 * selectionEnabled flag decides whether check boxes are shown, while selectedList, indexed by
 * position, holds each row's checked state; getView reads both on every bind.
 */
package com.samsung.android.gearoplugin.activity.backuprestore;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.BackupUtils;
import com.samsung.android.gearoplugin.util.HostManagerUtils;

import java.util.List;

public class HMManageCloudStorageListAdapter extends BaseAdapter {
    List<DeviceItem> mDeviceList;
    Context mContext;
    private LayoutInflater layoutInflater = null;

    public boolean[] selectedList;
    public int mSelectedIndex = -1;
    /**
     * When false, rows bound from then on hide their check box, though its checked state is still
     * set from selectedList.
     */
    public boolean selectionEnabled = false;

    public HMManageCloudStorageListAdapter(Context context, List<DeviceItem> list) {
        mDeviceList = list;
        mContext = context;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One flag per device, all false at start; its length is fixed at the list's size here,
        // and getView indexes it by position.
        selectedList = new boolean[list.size()];
    }

    public int getCount() {
        return mDeviceList.size();
    }

    public Object getItem(int position) {
        return mDeviceList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public static class BackupDeviceHolder {

        TextView devNameandIdView;
        TextView lastBackupTimeView;
        TextView backupSizeView;
        CheckBox selectToDeleteView;
        View parentView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BackupDeviceHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_cloud_device_list, null);
            holder = new BackupDeviceHolder();
            holder.devNameandIdView = (TextView) convertView.findViewById(R.id.backup_device_name);
            holder.lastBackupTimeView = (TextView) convertView.findViewById(R.id.backup_date);
            holder.backupSizeView = (TextView) convertView.findViewById(R.id.deviceBackupSize);
            holder.selectToDeleteView = (CheckBox) convertView.findViewById(R.id.item_checkbox);
            // Kept so the background can later be set on the row root straight from the holder.
            holder.parentView = convertView;

            convertView.setTag(holder);
        } else {
            holder = (BackupDeviceHolder) convertView.getTag();
        }
        DeviceItem item = mDeviceList.get(position);
        holder.devNameandIdView.setText(item.mDeviceName);

        // A marquee only scrolls on a selected single-line TextView; setSelected(true) plus a
        // repeat limit of -1, meaning repeat forever, keeps long device names scrolling.
        holder.devNameandIdView.setSelected(true);
        holder.devNameandIdView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        holder.devNameandIdView.setMarqueeRepeatLimit(-1);
        holder.devNameandIdView.setSingleLine(true);

        holder.lastBackupTimeView.setText("" + HostManagerUtils.getStringTime(mContext, item.mTimeStamp));
        holder.backupSizeView.setText(BackupUtils.getBacupSizeString(item.mTotalSize));

        // The visibility is set on every bind, so a recycled row always follows the current flag.
        if (selectionEnabled) {
            holder.selectToDeleteView.setVisibility(View.VISIBLE);
        } else {
            holder.selectToDeleteView.setVisibility(View.GONE);
        }
        holder.selectToDeleteView.setChecked(selectedList[position]);

        // Same corner rule as the backup item list: with two devices, position 0 gets the
        // top-rounded ripple and position 1 the bottom-rounded one.
        if (mDeviceList.size() == 1) {
            holder.parentView.setBackground(mContext.getDrawable(R.drawable
                    .rounded_corner_ripple_effect));
        } else if (position == 0) {
            holder.parentView.setBackground(mContext.getDrawable(R.drawable
                    .top_round_corner_ripple_effect));
        } else if (position == (mDeviceList.size() - 1)) {
            holder.parentView.setBackground(mContext.getDrawable(R.drawable
                    .bottom_rounded_corner_ripple_effect));
        } else {
            holder.parentView.setBackground(mContext.getDrawable(R.drawable.list_ripple_effect));
        }

        return convertView;
    }
}
