/*
 * Feeds a RecyclerView whose first row is a header and whose other rows each show one watch app,
 * with an icon decoded from image bytes fetched through HostManagerInterface for the current
 * device. mWappItemsList and mAppIconsList are read by the same index, so adapter position p maps
 * to entry p-1 in both. Each drag step calls onItemMove, which moves the entry in both lists,
 * forwards the move to HMWatchAppsLayout.drag and cancels the pending circular-view refresh. drop
 * then saves the order and reposts that refresh 150 ms later on HMWatchAppsLayout.mHandler.
 */
package com.samsung.android.gearoplugin.activity.watchapps;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.watchapps.RecyclerView.HMItemTouchHelperInterface;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;

import java.io.File;
import java.util.ArrayList;

public class HMWatchAppLayoutAdapter extends RecyclerView.Adapter<HMWatchAppsRecyclerViewHolder>
        implements HMItemTouchHelperInterface {

    private Context mContext = null;
    private HMWatchAppsLayout mHMWatchAppsLayout;
    private ArrayList<MyAppsSetup> mWappItemsList = null;
    /**
     * Drawables indexed like mWappItemsList; onBindViewHolder and onItemMove assume entry i is the
     * icon of app i.
     */
    private ArrayList<Drawable> mAppIconsList = null;
    /**
     * Refresh task obtained from HMWatchAppsLayout; this adapter cancels and reposts it on the
     * static HMWatchAppsLayout.mHandler.
     */
    private Runnable mRunnable;

    private static final String TAG =HMWatchAppLayoutAdapter.class.getSimpleName();

    public HMWatchAppLayoutAdapter(Context context, ArrayList<MyAppsSetup> itemNamesList, HMWatchAppsLayout mHMWatchAppsLayout) {
        Log.i(TAG, "HMWatchAppsListAdapter() - Constructor");
        this.mContext = context;
        this.mHMWatchAppsLayout = mHMWatchAppsLayout;
        this.mWappItemsList = itemNamesList;
        // saveAppsIcons creates mAppIconsList, so it must run before saveAppReorderIcons, which
        // adds to that list without creating it.
        saveAppsIcons();
        saveAppReorderIcons();
        mRunnable = mHMWatchAppsLayout.getRefreshCircularView();
    }


    /**
     * Builds a second drawable per app from the same image bytes, using the application context's
     * resources. Each add(i, ...) inserts rather than replaces, so with n apps these drawables
     * take indices 0..n-1 and push the n icons already in the list to n..2n-1.
     */
    private void saveAppReorderIcons() {
        if (mWappItemsList != null) {
            int count = mWappItemsList.size();
            for (int i = 0; i < count; i++) {
                String imgName = mWappItemsList.get(i).getImageName();
                if (imgName == null) {
                    Log.d(TAG, "imgName is null, Adding dummy drawable icon");
                    mAppIconsList.add(i, mContext.getApplicationContext().getResources().getDrawable(R.drawable.samsung_gear));
                    continue;
                }
                // The file is only logged; the icon itself comes from the byte array fetched next.
                File file = mContext.getFileStreamPath(imgName);
                byte[] imgData = HostManagerInterface.getInstance().getImageByteArray(HostManagerUtils.getCurrentDeviceID(mContext.getApplicationContext()), imgName);
                Log.d(TAG, "WatchApps image file = " + file);

                if (imgData != null) {
                    HostManagerUtils.copyAppImageFile(mContext.getApplicationContext(), imgName, imgData);
                    Bitmap bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getApplicationContext().getResources(), bmp);
                    mAppIconsList.add(i, bitmapDrawable);
                } else {
                    Log.d(TAG, "imgData is null, Adding dummy drawable icon");
                    mAppIconsList.add(i, mContext.getApplicationContext().getResources().getDrawable(R.drawable.samsung_gear));
                }
            }
        }
    }

    @Override
    public HMWatchAppsRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        // getItemViewType returns TYPE_HEADER only for position 0, so exactly one header is
        // inflated, at the top.
        if (viewType == HMWatchAppsRecyclerViewHolder.TYPE_HEADER) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.appwatch_header, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_watchapplist_layout, parent, false);
        }

        // viewType is passed on because the holder wires the drag handle only for TYPE_ITEM rows.
        return new HMWatchAppsRecyclerViewHolder(itemView, mHMWatchAppsLayout, viewType);
    }

    @Override
    public void onBindViewHolder(HMWatchAppsRecyclerViewHolder holder, int position) {

            // position 0 is the header
            if (position != 0) {
                // Shift past the header: adapter position 3 shows app 2 of mWappItemsList.
                int pos = position - 1;
                Configuration config = this.mContext.getResources().getConfiguration();
                if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    holder.appName.setGravity(Gravity.RIGHT);
                }

                if (this.mWappItemsList != null) {
                    String settingFileName = mWappItemsList.get(pos).getSettingFileName();
                    Log.d(TAG, "settingFileName = " + settingFileName);

                    if (mWappItemsList != null && mWappItemsList.size() > pos && mWappItemsList.get(pos) != null) {

                        if (mAppIconsList != null && mAppIconsList.size() > pos) {
                            holder.appImage.setImageDrawable(mAppIconsList.get(pos));
                        }
                        holder.downloadAppImage.setVisibility(View.GONE);
                        holder.appImage.setVisibility(View.VISIBLE);
                        // This second lookup has no size check; an index past the end of
                        // mAppIconsList throws and is caught, leaving the image set above, or an
                        // earlier one, in place.
                        try{

                        if (mAppIconsList != null) {
                            holder.appImage.setImageDrawable(mAppIconsList.get(pos));
                        }
                        }
                        catch (IndexOutOfBoundsException e){e.printStackTrace();}

                        holder.appName.setText(mWappItemsList.get(pos).getName());
                    }

                    // With a single app there is nothing to reorder, so its handle is hidden.
                    if (mWappItemsList.size() == 1) {
                        Log.d(TAG, "only one item to display :: hiding drag handle image");
                        holder.dragHandleImage.setVisibility(View.GONE);
                    }
                }
            }
        }

    @Override
    public int getItemCount() {
        // One extra row for the header; mWappItemsList must be non-null when this is called.
        return mWappItemsList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? HMWatchAppsRecyclerViewHolder.TYPE_HEADER : HMWatchAppsRecyclerViewHolder.TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when it is moved.
        return position;
    }

    /*clears all lists and releases the context*/
    public void destroyAdapter() {
        // Afterwards the context and both lists are null, so the adapter must not be counted or
        // bound again.
        Log.i(TAG, "destroyAdapter()");
        mContext = null;

        mWappItemsList.clear();
        mWappItemsList = null;

        mAppIconsList.clear();
        mAppIconsList = null;
        System.gc();
    }

    public void setMyAppsList(ArrayList<MyAppsSetup> newMyAppsSetup) {
        // Takes the caller's list reference and rebuilds the icons; no notify call is made here,
        // so the view is not refreshed by this method.
        mWappItemsList = newMyAppsSetup;
        saveAppsIcons();
    }

    /**
     * Drops the old icons and builds one drawable per app. Apps with a null image name get the
     * samsung_gear placeholder, so icons stay at their app's index.
     */
    private void saveAppsIcons() {
        Log.i(TAG, "saveClockIcons()");

        // The old icons are discarded first, so the rebuilt list holds exactly one drawable per
        // app.
        if (mAppIconsList != null) {
            mAppIconsList.clear();
            mAppIconsList = null;
            System.gc();
        }

        mAppIconsList = new ArrayList<Drawable>();

        if (mWappItemsList != null) {
            int count = mWappItemsList.size();
            Log.d(TAG, "saveAppsIcons() mWappItemsList count = " + count);
            for (int i = 0; i < count; i++) {
                String imgFileName = mWappItemsList.get(i).getImageName();
                if (imgFileName != null) {
                    // Bytes are looked up by current device id and image name; a null result falls
                    // back to the placeholder.
                    byte[] imgData = HostManagerInterface.getInstance().getImageByteArray(HostManagerUtils.getCurrentDeviceID(mContext), imgFileName);
                    if (imgData != null) {
                        // The same bytes are also passed to HostManagerUtils.copyAppImageFile
                        // under the image name before being decoded.
                        HostManagerUtils.copyAppImageFile(mContext, imgFileName, imgData);
                        Bitmap bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), bmp);
                        mAppIconsList.add(i, bitmapDrawable);
                    } else {
                        Log.d(TAG, "imgData is null, Adding dummy drawable icon");
                        mAppIconsList.add(i, mContext.getResources().getDrawable(R.drawable.samsung_gear));
                    }
                } else {
                    mAppIconsList.add(i, mContext.getResources().getDrawable(R.drawable.samsung_gear));
                }
            }
        }
    }

    // moves an item from the first position to the second
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // Adapter position 0 is the header, so moves to or from it are ignored. A move from 3 to 1
        // becomes a move of list entries 2 to 0.
        if ((fromPosition > 0) && (toPosition > 0)) {
            fromPosition = fromPosition -1;
            toPosition = toPosition -1;
            // The layout is told first, with list indices rather than adapter positions.
            mHMWatchAppsLayout.drag(fromPosition, toPosition);

            MyAppsSetup prev = mWappItemsList.remove(fromPosition);

            mWappItemsList.add(toPosition, prev);

            // The icon moves with its app so both lists keep the same index order.
            Drawable prevDrawable = mAppIconsList.remove(fromPosition);
            mAppIconsList.add(toPosition, prevDrawable);
            // notifyItemMoved needs adapter positions, so the header offset is added back.
            notifyItemMoved(fromPosition + 1, toPosition + 1);

            /*
                 Removing pending refresh callbacks from mHandler
             */
            HMWatchAppsLayout.mHandler.removeCallbacks(mRunnable);
        }else{
            Log.d(TAG, "Trying to drag static item, from " +fromPosition + " to " + toPosition);
        }

        // Returns false whether or not the move was applied.
        return false;
    }

    // saves the new app order and schedules a refresh of the circular view
    public void drop(int toPosition) {

        Log.d(TAG, "Reorder :: onDrop to  :: " + toPosition);
        // Persists the reordered list through the layout; the flag passed is the inverse of
        // isSupportSortbyrecents.
        mHMWatchAppsLayout.updateAppsorderlist(!mHMWatchAppsLayout.isSupportSortbyrecents);

        // 255 is the top of the 0-255 alpha range.
        mHMWatchAppsLayout.updateCircularViewAlpha(255);

        // reschedule the refresh runnable
        if(HMWatchAppsLayout.mHandler != null) {

            // Cancelling before posting keeps at most one pending refresh, so several drops within
            // 150 ms lead to a single refresh.
            HMWatchAppsLayout.mHandler.removeCallbacks(mRunnable);

            HMWatchAppsLayout.mHandler.postDelayed(mRunnable, 150L);
        }
        Log.d(TAG, "Reorder :: onClick");

        // Reports the reorder through LoggerUtil with the event id A305.
        new LoggerUtil.Builder(mHMWatchAppsLayout.getActivity(), "A305").buildAndSend();
    }

}
