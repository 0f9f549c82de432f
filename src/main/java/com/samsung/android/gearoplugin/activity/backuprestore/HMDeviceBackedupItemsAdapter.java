/*
 * Binds each BackupItem in a list to a row showing its display name, icon, last-backup status,
 * optional size text and a check box. Row views are reused through a BackupAppHolder stored as the
 * view's tag, so findViewById runs only when a row is first inflated. Check state lives in the
 * parallel boolean array selectedList, indexed by position and sized to the list at construction.
 * Callers read or replace that array through the getter and setter, and getView reflects it when
 * the row is next bound. The row's position in the list picks which rounded-corner ripple
 * background it gets.
 */
package com.samsung.android.gearoplugin.activity.backuprestore;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.BackupUtils;
import com.samsung.android.gearoplugin.util.HostManagerUtils;

import java.util.List;

public class HMDeviceBackedupItemsAdapter extends BaseAdapter {
    List<BackupItem> mBackupItems;
    Context mContext;
    /**
     * Held by each instance. Each constructor sets it to an inflater from its own context.
     */
    private LayoutInflater layoutInflater = null;

    /**
     * One flag per item at the same index as mBackupItems; getView reads it by position, so it
     * must be at least as long as the item list, yet it is sized only in the constructor.
     */
    public boolean[] selectedList;
    boolean setWhileRefreshing = false;

    /**
     * When true, the size line is capped at one line with a trailing ellipsis.
     */
    boolean mIsOOBE = false;

    public HMDeviceBackedupItemsAdapter(Context context, List<BackupItem> list, boolean isOOBE) {
        mBackupItems = list;
        mContext = context;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new boolean array starts all false, so no row begins checked.
        selectedList = new boolean[mBackupItems.size()];
        mIsOOBE = isOOBE;
    }

    public int getCount() {
        return mBackupItems.size();
    }

    public Object getItem(int position) {
        return mBackupItems.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return position;
    }

    public static class BackupAppHolder {
        LinearLayout layout;
        TextView backupAppName;
        TextView appBackupSize;
        TextView appBackupStatus;
        ImageView itemIcon;
        CheckBox selectCheckBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BackupAppHolder holder;
        // Only new rows inflate the layout and look up child views; recycled rows get their holder
        // back from the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_device_backedup_list, null);
            holder = new BackupAppHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
            holder.backupAppName = (TextView) convertView.findViewById(R.id.backup_app_name);
            holder.appBackupStatus = (TextView) convertView.findViewById(R.id.backup_state);
            holder.appBackupSize = (TextView) convertView.findViewById(R.id.backup_size);
            holder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.item_checkbox);
            holder.itemIcon = (ImageView) convertView.findViewById(R.id.item_image);

            convertView.setTag(holder);
        } else {
            holder = (BackupAppHolder) convertView.getTag();
        }
        BackupItem item = mBackupItems.get(position);
        holder.backupAppName.setText(BackupUtils.getDisplayString(mContext, item.itemName));
        holder.itemIcon.setImageResource(BackupUtils.getItemIcon(mContext, item.itemName));

        String LastBackuptext;

        // A timestamp of zero or below counts as never backed up, so the no-history string
        // replaces a formatted time.
        if (item.lastBackupTimeStamp > 0) {
            LastBackuptext = mContext.getResources().getString(R.string.status_last_backedup, HostManagerUtils.getStringTime(mContext, item.lastBackupTimeStamp));
        } else {
            LastBackuptext = mContext.getResources().getString(R.string.no_backup_history);
        }
        holder.appBackupStatus.setText(LastBackuptext);
        // The combined settings entry, matched case-insensitively by its literal name, shows no
        // size; clearing the text as well as hiding the view keeps a recycled row from carrying
        // another item's size into the description below.
        if (!item.itemName.equalsIgnoreCase("Settings, apps, and watch faces")) {
            String sizeString = BackupUtils.getDisplaySubTextForApp(mContext, item.itemName, BackupUtils.getBacupSizeString(item.backupSize));
            holder.appBackupSize.setText(sizeString);
            holder.appBackupSize.setVisibility(View.VISIBLE);
        } else {
            holder.appBackupSize.setText("");
            holder.appBackupSize.setVisibility(View.GONE);
        }
        // Nothing resets these outside OOBE mode; since the flag is fixed per adapter, every row
        // bound by one adapter gets the same treatment.
        if (mIsOOBE) {
            holder.appBackupSize.setMaxLines(1);
            holder.appBackupSize.setEllipsize(TextUtils.TruncateAt.END);

        }

        holder.selectCheckBox.setChecked(selectedList[position]);

        String contentDescription = "";
        if (selectedList[position]) {
            convertView.setBackgroundResource(R.color.list_selected_color);
            contentDescription = mContext.getResources().getString(R.string.checked_tts);
        } else {
            // Resource 0 clears any selected colour left on a recycled row.
            convertView.setBackgroundResource(0);
            contentDescription = mContext.getResources().getString(R.string.not_checked_tts);
        }
        setWhileRefreshing = true;

        // The accessibility text reads as check state, name, status, size and a check box hint
        // joined by commas; for the settings entry the size is empty, leaving two commas side by
        // side.
        contentDescription = contentDescription + ", " + holder.backupAppName.getText().toString() + ", " + holder.appBackupStatus.getText()
                .toString() + ", " + holder.appBackupSize.getText() + ", " + mContext.getResources().getString(R.string.check_box_tts);
        convertView.setContentDescription(contentDescription);
        holder.backupAppName.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        holder.appBackupStatus.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        holder.appBackupSize.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // A single row is rounded on all corners; otherwise position 0 rounds the top, the last
        // position the bottom and the rest get the plain ripple, so three items give top, plain,
        // bottom.
        if (mBackupItems.size() == 1) {
            holder.layout.setBackground(mContext.getDrawable(R.drawable
                    .rounded_corner_ripple_effect));
        } else if (position == 0) {
            holder.layout.setBackground(mContext.getDrawable(R.drawable
                    .top_round_corner_ripple_effect));
        } else if (position == (mBackupItems.size() - 1)) {
            holder.layout.setBackground(mContext.getDrawable(R.drawable
                    .bottom_rounded_corner_ripple_effect));
        } else {
            holder.layout.setBackground(mContext.getDrawable(R.drawable.list_ripple_effect));
        }

        return convertView;
    }

    public boolean[] getSelectedList() {
        return selectedList;
    }

    public void setSelectedList(boolean[] selectedList) {
        // The new array replaces the old one as is; its length is not checked against the item
        // list.
        this.selectedList = selectedList;
    }
}
