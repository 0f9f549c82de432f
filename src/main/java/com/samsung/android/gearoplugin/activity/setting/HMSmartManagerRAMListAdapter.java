/*
 * Shows a checkable list of watch apps with each app's RAM and CPU usage, icon and name. Icons
 * arrive as byte arrays from HostManagerInterface for the current device, are copied to a file
 * through HostManagerUtils, decoded, and kept in mAppIconList at the same index as the app in
 * mAppList; rows read both lists by position. Check state lives on each WearableRamUsageAppInfo,
 * and row clicks and updateList report the checked count to the listener. The icon list is rebuilt
 * whenever mAppList changes, and destroyAdapter nulls both lists, so the adapter must not be used
 * after it.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.aidl.WearableRamUsageAppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HMSmartManagerRAMListAdapter extends ArrayAdapter<WearableRamUsageAppInfo> {
    private static final String TAG = HMSmartManagerRAMListAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Holds one drawable per app, index-aligned with mAppList; getView shows
     * mAppIconList.get(position) for the app at position.
     */
    private ArrayList<Drawable> mAppIconList = null;

    private ArrayList<WearableRamUsageAppInfo> mAppList;
    /**
     * Holder of the row most recently bound in getView; destroyAdapter clears its image.
     */
    private ViewHolder mView = null;
    private LayoutInflater inflater;
    private onListViewCheckedNumberChangedListener mOnListViewCheckedNumberChangedListener;

    public HMSmartManagerRAMListAdapter(Context context, int resource, ArrayList<WearableRamUsageAppInfo> list, onListViewCheckedNumberChangedListener listener) {
        super(context, resource, list);
        mContext = context;
        // getCount and getItem read mAppList rather than the list handed to super, so the rows
        // follow whatever mAppList points to, including the new list swapped in by updateList.
        mAppList = list;
        mAppIconList = new ArrayList<>();
        inflater = LayoutInflater.from(mContext);
        // saveAppsIcons replaces mAppIconList with a new list, so it must run before
        // saveAppReorderIcons, which writes into that list.
        saveAppsIcons();
        saveAppReorderIcons();
        mOnListViewCheckedNumberChangedListener = listener;
    }

    /**
     * Carries unchecked choices over to a new list: every app in appList starts checked, and any
     * whose class name was unchecked in the old list is unchecked again. Example: old list A
     * checked, B unchecked; new list A, B, C gives A checked, B unchecked, C checked, and the
     * listener gets 2.
     */
    public void updateList(ArrayList<WearableRamUsageAppInfo> appList) {
        // Read before mAppList is replaced, because these names must come from the old list.
        List<String> checkedAppList = getCheckedAppList(false);
        int checkedNumber = 0;
        for (int i = 0; i < appList.size(); i++) {
            appList.get(i).setChecked(true);
            checkedNumber++;
            Log.i(TAG, "updateList() " + i + " className = " + appList.get(i).getClassName() + " , " + appList.get(i).isChecked());
            for (int k = 0; k < checkedAppList.size(); k++) {
                Log.i(TAG, "updateList() checkedAppList " + k + "target className = " + checkedAppList.get(k));
                // A null class name never matches, so such an app stays checked.
                if (appList.get(i).getClassName() != null && appList.get(i).getClassName().equals(checkedAppList.get(k))) {
                    Log.i(TAG, "updateList() checkedAppList matched");
                    appList.get(i).setChecked(false);
                    // Removing the matched name and breaking lets each stored name uncheck only
                    // one app, so a duplicated class name in appList is unchecked once.
                    checkedAppList.remove(k);
                    checkedNumber --;
                    break;
                }
            }
        }

        // The count is reported before the list is swapped, from the tally built above rather than
        // from getCheckedAppNumber.
        if(mOnListViewCheckedNumberChangedListener !=null) {
            mOnListViewCheckedNumberChangedListener.onNumberChanged(checkedNumber);
        }

        mAppList.clear();
        mAppList = appList;
        // Icons are rebuilt for the new list: saveAppsIcons fills every index, then
        // saveAppReorderIcons overwrites entries whose image data is available.
        mAppIconList.clear();
        saveAppsIcons();
        saveAppReorderIcons();
    }

    /**
     * Collects, in list order, the class names of apps whose check state equals isChecked; the
     * result may contain null names and is null when mAppList is null, as after destroyAdapter.
     */
    public List<String> getCheckedAppList(boolean isChecked) {
        Log.i(TAG, "getCheckedAppList() checked = " + isChecked);
        List<String> targetApp = null;
        if (mAppList != null) {
            targetApp = new ArrayList<String>();
            for (int i = 0; i < mAppList.size(); i++) {
                Log.i(TAG, "getCheckedAppList() " + i + " className = " + mAppList.get(i).getClassName() + " , " + mAppList.get(i).isChecked());
                if (mAppList.get(i).isChecked() == isChecked) {
                    targetApp.add(mAppList.get(i).getClassName());
                }
            }
        }
        return targetApp;
    }

    /**
     * Counts checked apps by scanning the whole list; returns 0 when mAppList is null.
     */
    public int getCheckedAppNumber() {
        int checkedNumber = 0;
        if (mAppList != null) {
            for (int i = 0; i < mAppList.size(); i++) {
                if(mAppList.get(i).isChecked()){
                    checkedNumber ++;
                }
            }
        }
        Log.i(TAG, "getCheckedAppNumber = " + checkedNumber);
        return checkedNumber;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        // A recycled row keeps its ViewHolder in the view tag, so the child lookups run only when
        // a row is inflated.
        if (v == null) {
            v = inflater.inflate(R.layout.item_ramapplist, null);
            mView = new ViewHolder();
            mView.mMaintextView = (TextView) v.findViewById(R.id.maintext_RAM);
            mView.mSubtextViewRAMLTR = (TextView) v.findViewById(R.id.subtext_RAM_LTR);
            mView.mSubtextViewCPULTR = (TextView) v.findViewById(R.id.subtext_CPU_LTR);
            mView.mSubtextViewRAMRTL = (TextView) v.findViewById(R.id.subtext_RAM_RTL);
            mView.mSubtextViewCPURTL = (TextView) v.findViewById(R.id.subtext_CPU_RTL);
            mView.mCheckBox = (CheckBox) v.findViewById(R.id.checkBox);
            mView.mIconImage = (ImageView) v.findViewById(R.id.icon_RAM);
            mView.mItemLayout = v;
            mView.mRamDivider = v.findViewById(R.id.ram_usage_divider);
            v.setTag(mView);
        } else {
            mView = (ViewHolder) v.getTag();
        }
        if (mAppList.get(position).isChecked()) {
            mView.mCheckBox.setChecked(true);
        } else {
            mView.mCheckBox.setChecked(false);
        }

        // The listener is re-set on every bind with the current position captured, so a recycled
        // row toggles the app it now shows, not the one it showed before.
        mView.mItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick() view = " + v + " position = " + position);
                if (v != null) {
                    // The clicked view is the row root, which is mItemLayout and carries the
                    // holder as its tag.
                    ViewHolder tag = (ViewHolder) v.getTag();
                    if(tag != null) {
                        // The model takes the inverse of the box before the box flips, so both end
                        // in the same state.
                        mAppList.get(position).setChecked(!tag.mCheckBox.isChecked());
                        tag.mCheckBox.setChecked(tag.mCheckBox.isChecked() ? false : true);
                    }
                    if(mOnListViewCheckedNumberChangedListener !=null) {
                        // The count is recomputed from the whole list rather than adjusted by one.
                        int checkedNumber = getCheckedAppNumber();
                        mOnListViewCheckedNumberChangedListener.onNumberChanged(checkedNumber);
                    }
                }
            }
        });

        if (mAppList.size() > position && mAppList.get(position) != null) {
            // When no icon exists at this index, the image is not set and a recycled row keeps the
            // image it had before.
            if (mAppIconList != null && mAppIconList.size() > position) {
                mView.mIconImage.setImageDrawable(mAppIconList.get(position));
                mView.mIconImage.setContentDescription(mAppList.get(position).appName);
            }
            mView.mMaintextView.setText(mAppList.get(position).appName);

            // RAM is divided by 1024 with integer division and labelled with the MB string, e.g.
            // 5632 gives "5". The CPU label is appended here, so the RAM and CPU views read as one
            // line.
            String ram = String.format(mContext.getString(R.string.ram_text)+" : %d%s",(mAppList.get(position).getRamUsed()/1024),
                    mContext.getString(R.string.common_body_mb)+", "+mContext.getString(R.string.cpu_text)+" ");
            // Appends a percent sign to the ratio, e.g. 12 gives "12%".
            String cpu = String.format("%d%s",mAppList.get(position).getCpuUsageRatio(),"%");
            // The last row hides its divider; INVISIBLE keeps the space it takes.
            if (position + 1 == mAppList.size()) {
                mView.mRamDivider.setVisibility(View.INVISIBLE);
            } else {
                mView.mRamDivider.setVisibility(View.VISIBLE);
            }

            // Two pairs of text views exist for the two layout directions; only the pair for the
            // current direction is shown and filled.
            if (mContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                mView.mSubtextViewCPURTL.setVisibility(View.GONE);
                mView.mSubtextViewRAMRTL.setVisibility(View.GONE);
                mView.mSubtextViewCPULTR.setVisibility(View.VISIBLE);
                mView.mSubtextViewRAMLTR.setVisibility(View.VISIBLE);
                mView.mSubtextViewRAMLTR.setText(ram);
                mView.mSubtextViewCPULTR.setText(cpu);
            } else {
                mView.mSubtextViewCPULTR.setVisibility(View.GONE);
                mView.mSubtextViewRAMLTR.setVisibility(View.GONE);
                mView.mSubtextViewCPURTL.setVisibility(View.VISIBLE);
                mView.mSubtextViewRAMRTL.setVisibility(View.VISIBLE);
                mView.mSubtextViewRAMRTL.setText(ram);
                mView.mSubtextViewCPURTL.setText(cpu);
            }
        }
        return v;

    }

    @Override
    public void remove(WearableRamUsageAppInfo appList) {
        // Removes by equality, then rebuilds icons for the shorter list so indexes stay aligned;
        // the saveAppReorderIcons pass is not run here.
        mAppList.remove(appList);
        saveAppsIcons();
        notifyDataSetChanged();
    }

    public void add(int index, WearableRamUsageAppInfo arryList) {
        // Inserting shifts later apps, so the icon list is rebuilt from scratch rather than
        // patched.
        mAppList.add(index, arryList);
        saveAppsIcons();
        notifyDataSetChanged();
    }

    /**
     * add(from, to) inserts into the current list at from, so the item takes the place of the one
     * removed.
     */
    public void replace(int from, WearableRamUsageAppInfo to) {
        // Calls the int overload of List.remove, removing by index.
        mAppList.remove(from);
        add(from, to);

    }

    public interface onListViewCheckedNumberChangedListener {
        public void onNumberChanged(int checkedNumber);
    }

    /**
     * Throws NullPointerException after destroyAdapter, since mAppList is then null.
     */
    @Override
    public int getCount() {
        return mAppList.size();
    }

    @Override
    public WearableRamUsageAppInfo getItem(int position) {
        return mAppList.get(position);
    }

    /**
     * Releases the context, the lists and the last bound image; getCount, getItem and getView
     * cannot be used after this.
     */
    public void destroyAdapter() {
        Log.i(TAG, "destroyAdapter()");
        if (mView != null) {
            mView.mIconImage.setImageDrawable(null);
            mView = null;
        }
        mContext = null;
        mAppList.clear();
        mAppList = null;
        mAppIconList.clear();
        mAppIconList = null;
        System.gc();
    }

    /**
     * Second icon pass over the current list: for each app with an icon name whose image data the
     * host manager returns, stores the decoded drawable at the app's index. Misses are left as
     * they are, so it relies on saveAppsIcons having already put an entry at every index.
     */
    public void saveAppReorderIcons() {
        if (mAppList != null) {
            int mAppCount = this.getCount();
            for (int i = 0; i < mAppCount; i++) {
                String fileName = mAppList.get(i).getAppIcon();
                if (fileName == null) {
                    continue;
                }
                // The file is only used in the log line below.
                File file = mContext.getFileStreamPath(fileName);

                byte[] readData = HostManagerInterface.getInstance().getImageByteArray(
                        HostManagerUtils.getCurrentDeviceID(mContext.getApplicationContext()), fileName);
                Log.d(TAG, "Apps image file = " + file);
                if (readData != null) {
                    HostManagerUtils.copyAppImageFile(mContext.getApplicationContext(), fileName, readData);
                    Bitmap photo = BitmapFactory.decodeByteArray(readData, 0, readData.length);
                    Drawable mIcon = new BitmapDrawable(mContext.getApplicationContext().getResources(), photo);
                    // After saveAppsIcons each index below the app count already holds an entry,
                    // so the set branch replaces it.
                    if (i < mAppIconList.size()) {
                        mAppIconList.set(i, mIcon);
                    } else {
                        mAppIconList.add(i, mIcon);
                    }
                }
            }
        }
    }

    /**
     * Throws away the icon list and builds a new one with exactly one drawable per app: the
     * decoded icon when the host manager returns data, otherwise the mainmenu placeholder. Because
     * add(i, ...) runs once per i in increasing order, each insert is an append.
     */
    public void saveAppsIcons() {
        Log.i(TAG, "saveAppsIcons()");
        if (mAppIconList != null) {
            mAppIconList.clear();
            mAppIconList = null;
            System.gc();
        }
        mAppIconList = new ArrayList<Drawable>();
        if (mAppList != null) {
            int mAppCount = mAppList.size();
            Log.d(TAG, "saveAppsIcons() mAppList count = " + mAppCount);
            // j counts decoded icons and is used only in log messages.
            int j = 0;
            for (int i = 0; i < mAppCount; i++) {
                String fileName = mAppList.get(i).getAppIcon();
                Log.d(TAG, "saveAppsIcons() mAppIconList size = " + mAppIconList.size() + " :: imgFileName :: "
                        + fileName);
                if (fileName == null) {
                    Log.e(TAG, mAppList.get(i).getAppName() + " icon file name is null");
                    // An app with no icon file name still gets a placeholder, so later indexes
                    // stay aligned.
                    Drawable mIcon = ContextCompat.getDrawable(mContext, R.drawable.mainmenu);
                    mAppIconList.add(i, mIcon);
                    continue;
                }

                Log.d(TAG, "saveAppsIcons() count = " + mAppCount + " :: index = " + i);
                byte[] imageData = HostManagerInterface.getInstance().getImageByteArray(
                        HostManagerUtils.getCurrentDeviceID(mContext), fileName);
                if (imageData != null) {
                    Log.d(TAG, "saveAppsIcons() imgData is not null i = " + i + " :: index = " + j);
                    // The image is copied to a file before it is decoded;
                    // BitmapFactory.decodeByteArray returns null for data it cannot decode.
                    HostManagerUtils.copyAppImageFile(mContext, fileName, imageData);
                    Bitmap photo = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                    Drawable mIcon = new BitmapDrawable(HMSmartManagerRAMListAdapter.this.getContext().getResources(),
                            photo);
                    mAppIconList.add(i, mIcon);
                    j++;
                } else {
                    Log.d(TAG, "saveAppsIcons() imgData is null i = " + i + " :: index = " + j);
                    Drawable mIcon = ContextCompat.getDrawable(mContext, R.drawable.mainmenu);
                    mAppIconList.add(i, mIcon);
                }
            }
        }
    }

    /**
     * One holder per inflated row, stored as that row's tag.
     */
    private static class ViewHolder {
        private TextView mMaintextView;
        private TextView mSubtextViewRAMLTR;
        private TextView mSubtextViewCPULTR;
        private TextView mSubtextViewRAMRTL;
        private TextView mSubtextViewCPURTL;
        private ImageView mIconImage;
        private View mRamDivider;
        private CheckBox mCheckBox;
        public View mItemLayout;
    }

}
