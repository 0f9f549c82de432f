/*
 * Flattens four lists into one row list for a ListView: visible apps first, then hidden apps,
 * fonts and keyboards, each reduced to a name, package and image name. Only the visible app list
 * can be replaced after construction, through setMyAppsList, which rebuilds every row and recounts
 * the apps that are not preloaded into a static counter read by getNotPreloadCount. getView loads
 * each icon from the host manager for the current watch and makes the row open the info screen for
 * its package. destroyAdapter empties the rows and drops the activity; after that, icons fall back
 * to the default and taps do nothing.
 */
package com.samsung.android.gearoplugin.activity.watchapps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.FontsSetup;
import com.samsung.android.hostmanager.aidl.IMESetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;

import java.util.ArrayList;

/**
 * The list of the Watch apps screen: the apps on the watch, then the hidden apps, the downloaded
 * fonts and the downloaded keyboards, each row with icon and name. Tapping an app, font or
 * keyboard opens its app info page (HMGearAppInfo, "packagename" extra).
 */
public class HMWatchAppsListAdapter extends BaseAdapter {
    /** Apps of the last list that were not preloaded, i.e. that can be uninstalled. */
    private static int sNotPreloadCount = 0;

    /**
     * Not final because destroyAdapter clears it; getView and the click handler check it for null.
     */
    private Activity mActivity;
    private final int mLayoutId;
    /**
     * Rebuilt from scratch on every setMyAppsList; its order is the display order, and list
     * positions index into it.
     */
    private final ArrayList<Row> mRows = new ArrayList<>();
    private ArrayList<MyAppsSetup> mApps;
    /**
     * Held by reference; later changes to these three lists show up in the rows only at the next
     * setMyAppsList.
     */
    private final ArrayList<MyAppsSetup> mHiddenApps;
    private final ArrayList<FontsSetup> mFonts;
    private final ArrayList<IMESetup> mKeyboards;

    /**
     * Holds only the three fields a row needs, so rows of all four kinds are bound the same way.
     */
    private static class Row {
        final String name;
        final String packageName;
        final String imageName;

        Row(String name, String packageName, String imageName) {
            this.name = name;
            this.packageName = packageName;
            this.imageName = imageName;
        }
    }

    public HMWatchAppsListAdapter(Activity activity, int layoutId, ArrayList<MyAppsSetup> apps,
            ArrayList<MyAppsSetup> hiddenApps, ArrayList<FontsSetup> fonts, ArrayList<IMESetup> keyboards) {
        mActivity = activity;
        mLayoutId = layoutId;
        mHiddenApps = hiddenApps;
        mFonts = fonts;
        mKeyboards = keyboards;
        setMyAppsList(apps);
    }

    /**
     * Static, so it reflects whichever adapter instance last called setMyAppsList, not necessarily
     * this one.
     */
    public static int getNotPreloadCount() {
        return sNotPreloadCount;
    }

    /**
     * Does not call notifyDataSetChanged; a caller replacing the list on an adapter already in use
     * has to do that.
     */
    public void setMyAppsList(ArrayList<MyAppsSetup> apps) {
        mApps = apps;
        mRows.clear();
        int notPreloaded = 0;
        // A null app list adds no rows and leaves the count at zero, but hidden apps, fonts and
        // keyboards are still listed.
        if (mApps != null) {
            for (MyAppsSetup app : mApps) {
                mRows.add(new Row(app.getName(), app.getPackageName(), app.getImageName()));
                // Only visible apps are counted; hidden apps never reach this check. Example:
                // three apps with preload states true, false, false give a count of 2.
                if (!app.getPreloadState()) {
                    notPreloaded++;
                }
            }
        }
        if (mHiddenApps != null) {
            for (MyAppsSetup app : mHiddenApps) {
                mRows.add(new Row(app.getName(), app.getPackageName(), app.getImageName()));
            }
        }
        if (mFonts != null) {
            for (FontsSetup font : mFonts) {
                mRows.add(new Row(font.getName(), font.getPackageName(), font.getImageName()));
            }
        }
        if (mKeyboards != null) {
            for (IMESetup ime : mKeyboards) {
                mRows.add(new Row(ime.getName(), ime.getPackageName(), ime.getImageFileName()));
            }
        }
        // Assigned even when mApps is null, which resets the shared count to 0.
        sNotPreloadCount = notPreloaded;
    }

    /**
     * After this getCount returns 0; rows already on screen keep their listeners, but those return
     * early because mActivity is null.
     */
    public void destroyAdapter() {
        mRows.clear();
        mActivity = null;
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Object getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id changes whenever setMyAppsList reorders or resizes the
        // rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is; the name, the icon and the click listener are all set
        // again below, so nothing from the earlier row remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        final Row row = mRows.get(position);
        ((TextView) view.findViewById(R.id.watchapp_name)).setText(row.name);
        ImageView icon = (ImageView) view.findViewById(R.id.watchapp_icon);
        Bitmap bitmap = null;
        // The icon bytes are fetched synchronously on every bind, for the watch that is current at
        // that moment.
        if (row.imageName != null && mActivity != null) {
            byte[] data = HostManagerInterface.getInstance().getImageByteArray(
                    HostManagerUtils.getCurrentDeviceID(mActivity), row.imageName);
            if (data != null) {
                // decodeByteArray returns null for bytes it cannot decode, which falls through to
                // the default icon.
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }
        // The default icon covers four cases: no image name, a destroyed adapter, no bytes from
        // the host manager, and bytes that do not decode.
        if (bitmap != null) {
            icon.setImageBitmap(bitmap);
        } else {
            icon.setImageResource(R.drawable.galaxy_wearable);
        }
        // The handler captures this bind's row; rebinding sets a new listener, so a recycled view
        // always opens the package it currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps after destroyAdapter are ignored.
                if (mActivity == null) {
                    return;
                }
                Navigator.startSecondLvlFragment(mActivity, HMGearAppInfo.class, new Navigator.IntentHandler() {
                    @Override
                    public void addDataToIntent(Intent intent) {
                        // The package name is the only data handed to the info screen.
                        intent.putExtra("packagename", row.packageName);
                    }
                });
            }
        });
        return view;
    }
}
