/*
 * Backs a list of backup source devices, one row each, showing a display name, the last backup
 * time and a radio button checked only for the index given at construction. Names starting with
 * "SM" are shown as Gear S3 when they start with SM-R76 or SM-R77 and as Gear S2 otherwise. Static
 * per-model counters, filled by setCDRDeviceList, decide whether the model ID is appended to tell
 * devices apart. The constructor resets those counters, so setCDRDeviceList must be called after
 * it and before rows are drawn.
 */
package com.samsung.android.gearoplugin.activity.backuprestore;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BackupDeviceListAdapter extends BaseAdapter {
    public static final String TAG = ("[R]" + BackupDeviceListAdapter.class.getSimpleName());
    /**
     * Static, so they are shared by every adapter instance; each constructor zeroes them.
     */
    private static int GearS2count = 0;
    private static int GearS3count = 0;
    private LayoutInflater layoutInflater;
    private ArrayList<String> CDRDeviceList;
    Context mContext;
    List<DeviceItem> mDeviceList;
    private int mSelectedIndex;

    public static class BackupDeviceHolder {
        TextView devNameandIdView;
        TextView lastBackupTimeView;
        RadioButton selectedRadio;
    }

    public BackupDeviceListAdapter(Context context, List<DeviceItem> objects, int selectedIndex) {
        this.mDeviceList = objects;
        this.mContext = context;
        // With a null context it returns early, leaving the inflater unset, the selected index at
        // 0 and the counters unchanged.
        if (this.mContext == null) {
            Log.d(TAG, "BackupDeviceListAdapter context is null!!");
            return;
        }
        layoutInflater = (LayoutInflater) this.mContext.getSystemService("layout_inflater");
        this.mSelectedIndex = selectedIndex;
        GearS2count = 0;
        GearS3count = 0;
    }

    public int getCount() {
        return this.mDeviceList.size();
    }

    public Object getItem(int position) {
        return this.mDeviceList.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        BackupDeviceHolder holder;
        // A recycled row keeps its holder in the tag, so the child views are looked up only once
        // per inflated row.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_device_list, null);
            holder = new BackupDeviceHolder();
            holder.devNameandIdView = (TextView) convertView.findViewById(R.id.backup_dev_name);
            holder.lastBackupTimeView = (TextView) convertView.findViewById(R.id.last_backup_time);
            holder.selectedRadio = (RadioButton) convertView.findViewById(R.id.radio_btn);
            convertView.setTag(holder);
        } else {
            holder = (BackupDeviceHolder) convertView.getTag();
        }
        DeviceItem deviceItem = this.mDeviceList.get(position);
        String gearName;
        // Example: "SM-R770" gives "Gear S3". It is shown alone when exactly one S3 was counted
        // and as "Gear S3(SM-R770)" otherwise. A count of 0 also takes the longer form.
        if (deviceItem.mDeviceName.startsWith("SM")) {
            if (deviceItem.mDeviceName.startsWith("SM-R76") || deviceItem.mDeviceName.startsWith("SM-R77")) {
                gearName = " Gear S3";
            } else {
                gearName = " Gear S2";
            }
            // The trim removes the literals' leading space before the label is compared and
            // displayed.
            gearName = gearName.trim();
            Log.d(TAG, "getView gearName : " + gearName + " GearS3count : " + GearS3count + " GearS2count : " + GearS2count);
            if (gearName.equalsIgnoreCase("Gear S3") && GearS3count == 1) {
                Log.d(TAG, "getView only 1 S3");
                holder.devNameandIdView.setText(gearName);
            } else if (gearName.equalsIgnoreCase("Gear S2") && GearS2count == 1) {
                Log.d(TAG, "getView only 1 S2");
                holder.devNameandIdView.setText(gearName);
            } else {
                holder.devNameandIdView.setText(gearName + "(" + deviceItem.mDeviceName + ")");
            }
        } else {
            holder.devNameandIdView.setText(deviceItem.mDeviceName);
        }
        holder.lastBackupTimeView.setText(HostManagerUtils.getStringTime(this.mContext, deviceItem.mTimeStamp));
        // The radio state is set on every bind because recycled rows may still carry another row's
        // check.
        if (this.mSelectedIndex == position) {
            holder.selectedRadio.setChecked(true);
        } else {
            holder.selectedRadio.setChecked(false);
        }
        // Extra padding is applied only on non-Samsung devices running API 21 or later.
        if (!(HostManagerUtils.isSamsungDevice() || Build.VERSION.SDK_INT < 21)) {
            setMainPadding(convertView);
        }
        return convertView;
    }

    /**
     * Converts 20dp left and 24dp right to pixels; at density 3.0 that gives 60 and 72 px. The row
     * must contain a RelativeLayout with this id.
     */
    public void setMainPadding(View parent) {
        DisplayMetrics dm = parent.getResources().getDisplayMetrics();
        ((RelativeLayout) parent.findViewById(R.id.main_layout)).setPadding(Math.round(20.0f * dm.density), 0, Math.round(24.0f * dm.density), 0);
    }

    /**
     * Counts are added to the current values and not reset here, so a second call doubles them.
     * Every ID that does not start with SM-R76 or SM-R77 counts as S2. Example: ["SM-R770",
     * "SM-R720"] gives one of each, so both rows show the short name.
     */
    public void setCDRDeviceList(ArrayList<String> CDRDeviceList) {
        this.CDRDeviceList = CDRDeviceList;
        Log.d(TAG, "setCDRDeviceList before GearS3count : " + GearS3count + " GearS2count : " + GearS2count);
        for (String ModelID : this.CDRDeviceList) {
            if (ModelID.startsWith("SM-R76") || ModelID.startsWith("SM-R77")) {
                GearS3count++;
            } else {
                GearS2count++;
            }
        }
        Log.d(TAG, "setCDRDeviceList GearS3count : " + GearS3count + " GearS2count : " + GearS2count);
    }
}
