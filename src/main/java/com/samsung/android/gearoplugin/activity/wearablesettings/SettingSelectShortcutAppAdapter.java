/*
 * Binds watch apps to list rows made of an icon, a name and a radio button, and turns a tap on a
 * row into the activity's result. getView loads each icon from a file under the device folder
 * returned by ClockUtils. It checks the radio button of the row whose class name matches the
 * current shortcut. A tap records that class name, redraws the list, passes the chosen app's name,
 * class name and location back through setResult, and finishes the host activity, so one pick ends
 * the screen.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearoplugin.activity.clocks.ClockUtils;
import com.samsung.android.gearoplugin.activity.clocks.util.RecyclingImageView;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;

import java.io.File;
import java.util.ArrayList;

public class SettingSelectShortcutAppAdapter extends ArrayAdapter<MyAppsSetup> {
    private static String TAG = SettingSelectShortcutAppAdapter.class.getSimpleName();
    private FragmentActivity mContext;
    /**
     * Class name of the app shown as chosen; compared with each row's class name in getView and
     * overwritten on tap.
     */
    private String mCurrentShortcutAppClassName;

    private LayoutInflater mInflater;
    /**
     * The same list given to the ArrayAdapter superclass; getCount and every lookup here read this
     * reference.
     */
    private ArrayList<MyAppsSetup> mMyAppsSetupList = null;
    private String mLocation;
    private int mResource;


    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public RecyclingImageView appImage;
        public RecyclingImageView appImageDownloaded;
        public TextView appName;
        public RadioButton radioBtn;
        public RelativeLayout radioBtnLayout;
        public FrameLayout selectAppLayout;
        public RelativeLayout selectAppsView;
    }

    private class SelectShortcutAppOnClickListener implements View.OnClickListener {
        /**
         * Row position captured at bind time; getView makes a new listener on every bind, so the
         * value matches what the row currently shows.
         */
        private int mIdleClockPosition;

        public SelectShortcutAppOnClickListener(int idleClockPosition) {
            this.mIdleClockPosition = idleClockPosition;
        }

        public void onClick(View v) {
            // Recorded before sendResult so that its notifyDataSetChanged redraws with the new
            // choice checked.
            mCurrentShortcutAppClassName = mMyAppsSetupList.get(mIdleClockPosition).getClassName();
            sendResult(mIdleClockPosition);
        }
    }

    public SettingSelectShortcutAppAdapter(FragmentActivity context, int layout, ArrayList<MyAppsSetup> myAppList, String currentShortcutAppClassName, String location) {
        super(context, layout, myAppList);
        Log.i(TAG, "SettingSelectShortcutAppAdapter() - Constructor");
        mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mResource = layout;
        this.mMyAppsSetupList = myAppList;
        this.mCurrentShortcutAppClassName = currentShortcutAppClassName;
        mLocation = location;
        Log.d(TAG, "mCurrentShortcutAppClassName : " + this.mCurrentShortcutAppClassName + " / mLocation : " + this.mLocation);
    }

    public int getCount() {
        return this.mMyAppsSetupList.size();
    }

    public View getView(int position, View preView, ViewGroup parent) {
        ViewHolder vh;
        Log.d(TAG, "getView() position = " + position);
        // A null recycled view means a new row: it is inflated and its children are looked up
        // once; otherwise the holder stored in the tag is reused.
        if (preView == null) {
            vh = new ViewHolder();
            preView = this.mInflater.inflate(this.mResource, null);
            vh.selectAppsView = (RelativeLayout) preView.findViewById(R.id.settings_listview_item_layout);
            vh.selectAppLayout = (FrameLayout) preView.findViewById(R.id.settings_listview_item_app_icon);
            vh.appImage = (RecyclingImageView) preView.findViewById(R.id.settings_listview_item_app_icon_imageview);
            vh.appImageDownloaded = (RecyclingImageView) preView.findViewById(R.id.settings_listview_item_app_downloaded_icon_imageview);
            vh.appName = (TextView) preView.findViewById(R.id.settings_listview_item_textview);
            vh.radioBtnLayout = (RelativeLayout) preView.findViewById(R.id.settings_listview_item_radiobutton_layout);
            vh.radioBtn = (RadioButton) preView.findViewById(R.id.settings_listview_item_radiobutton);
            preView.setTag(vh);
        } else {
            vh = (ViewHolder) preView.getTag();
        }
        // A null entry leaves the row's views as they were, but the row still gets the click
        // listener below.
        if (this.mMyAppsSetupList.get(position) != null) {
            Log.d(TAG, "mMyAppsSetupList.get(position).getName() : " + this.mMyAppsSetupList.get(position).getName());
            vh.selectAppLayout.setBackgroundColor(ContextCompat.getColor(this.mContext, R.color.transparent));
            // 0 is View.VISIBLE and, below, 8 is View.GONE: the plain icon is shown and the
            // downloaded-icon view is hidden.
            vh.appImage.setVisibility(0);
            // The file path is the device folder path and the image name joined as plain strings,
            // with no separator added between them.
            vh.appImage.setImageURI(Uri.fromFile(new File(ClockUtils.getGMDeviceFolderFullPath(this.mContext) + this.mMyAppsSetupList.get(position).getImageName())));
            vh.appImageDownloaded.setVisibility(8);
            vh.appName.setText(this.mMyAppsSetupList.get(position).getName());
            String appClassName = this.mMyAppsSetupList.get(position).getClassName();
            if (appClassName != null) {
                // Exact string match against the current class name; a null current name unchecks
                // every row that has a class name.
                if (this.mCurrentShortcutAppClassName == null || !this.mCurrentShortcutAppClassName.equals(appClassName)) {
                    vh.radioBtn.setChecked(false);
                } else {
                    vh.radioBtn.setChecked(true);
                }
            }
        }
        // One listener serves the whole row, its radio area and the radio button itself, so a tap
        // on any of them selects the same position.
        SelectShortcutAppOnClickListener listener = new SelectShortcutAppOnClickListener(position);
        vh.selectAppsView.setOnClickListener(listener);
        vh.radioBtnLayout.setOnClickListener(listener);
        vh.radioBtn.setOnClickListener(listener);
        return preView;
    }

    /**
     * The extras carry the name and class name of the item at this position, plus the location
     * from the intent, back to whoever started the host activity; finish() then closes it.
     */
    private void sendResult(int position) {
        Log.i(TAG, "sendResult() : " + position);
        notifyDataSetChanged();
        Intent intent = new Intent(this.mContext, HMSecondFragmentActivity.class);
        intent.putExtra("class", SettingsMain.class.getName());
        intent.putExtra("chosenApp", this.mMyAppsSetupList.get(position).getName());
        intent.putExtra("className", this.mMyAppsSetupList.get(position).getClassName());
        intent.putExtra("location", mLocation);
        this.mContext.setResult(8, intent);
        this.mContext.finish();
    }
}
