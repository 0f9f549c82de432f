/*
 * An ArrayAdapter that lists watch apps by battery use, with an icon, name, locale-formatted
 * percentage and progress bar in each row. It keeps two parallel lists, the items and their
 * decoded icons, and an icon must sit at the same index as its item. A null icon entry means no
 * icon. Icons are fetched as bytes from HostManagerInterface for the current device, copied to a
 * local file through HostManagerUtils, and decoded into a BitmapDrawable. removeItem, insertItem
 * and setMyAppsList keep the two lists in step. destroyAdapter clears all state and has to be the
 * last call. In UPS mode every row is disabled.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageAppInfo;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class HMSmartManagerBatteryListAdapter extends ArrayAdapter<WearableBatteryUsageAppInfo> {
    private static final String TAG = HMSmartManagerBatteryListAdapter.class.getSimpleName();
    private static final String CLASS_NAME_CALENDAR = "com.samsung.w-calendar2";

    private Context mContext = null;
    /**
     * Holder of the row bound most recently in getView. destroyAdapter uses it to release that
     * row's drawable and listener.
     */
    private ViewHolder mView = null;
    private LayoutInflater mInflater = null;
    /**
     * When true, isEnabled returns false for every position.
     */
    private boolean isUPSMode = false;
    public static int mNotPreloadCount;
    private ArrayList<WearableBatteryUsageAppInfo> mBatteryUsageAppItemsList = null;
    /**
     * Runs parallel to mBatteryUsageAppItemsList and is matched to it by index. Entries may be
     * null.
     */
    private ArrayList<Drawable> mBatteryUsageAppIconsList = null;
    private ImageView appUsedImage;
    private ImageView bgImage;

    /**
     * The same list goes to the ArrayAdapter superclass and to this adapter's own field. getCount
     * and getItem read the field, so a list swapped in with setMyAppsList is what they see. The
     * constructor then runs saveAppsIcons first and saveAppReorderIcons second.
     */
    public HMSmartManagerBatteryListAdapter(Context context, int textViewResourceId,
                                          ArrayList<WearableBatteryUsageAppInfo> batteryAppItemsList,boolean mUPSMode) {
        super(context, textViewResourceId, batteryAppItemsList);
        Log.i(TAG, "HMSmartManagerBatteryListAdapter() - Constructor");
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mBatteryUsageAppItemsList = batteryAppItemsList;
        isUPSMode = mUPSMode;
        mBatteryUsageAppIconsList = new ArrayList<Drawable>();

        saveAppsIcons();
        saveAppReorderIcons();
    }


    /**
     * Divides by densityDpi/160 and truncates. Example: at 320 dpi the factor is 2, so 90 px gives
     * 45 dp and 91 px also gives 45. Any exception returns 0.
     */
    public static int getPixelToDp(Context context, int pixel) {
        int pixelToDp = 0;
        try {
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            final float dpi = metrics.densityDpi / 160f;
            pixelToDp = (int) (pixel / dpi);
        } catch (Exception e) {
        }
        return pixelToDp;
    }

    /**
     * The inverse conversion without truncation. Example: at 320 dpi, 10 dp gives 20.0 px. Any
     * exception returns 0.
     */
    public static float getDpToPixel(Context context, int dp) {
        float resultPixel = 0;
        try {
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            final float dpi = metrics.densityDpi / 160f;
            resultPixel = dp * dpi;
        } catch (Exception e) {
        }
        return resultPixel;
    }

    /**
     * Visits each item position from getCount and inserts an icon at that index; add(i, ...)
     * shifts the icons already there to the right. The "com.samsung.watchface" package gets the
     * bundled watchface drawable, loaded with Context.getDrawable on API 21 and up and through
     * Resources before that. Other apps have their bytes fetched, copied and decoded. A null icon
     * name or null data inserts a null entry.
     */
    public void saveAppReorderIcons() {
        if (mBatteryUsageAppItemsList != null) {
            final int count = getCount();
            for (int i = 0; i < count; i++) {
                String appPackageName  = mBatteryUsageAppItemsList.get(i).getPackageName();
                Log.d(TAG, "appPackageName : "+appPackageName);
                if(appPackageName != null && "com.samsung.watchface".equals(appPackageName)){
                    Drawable drawable;
                    if (Build.VERSION.SDK_INT >= 21) {
                        drawable = mContext.getDrawable(R.drawable.gear_manager_watchface);
                    } else {
                        drawable = mContext.getResources().getDrawable(R.drawable.gear_manager_watchface);
                    }
                    mBatteryUsageAppIconsList.add(i, drawable);
                }else {
                    String imgName = mBatteryUsageAppItemsList.get(i).getAppIcon();
                    // The file path is only logged; the icon itself comes from the fetched bytes.
                    File file = imgName != null ? mContext.getFileStreamPath(imgName) : null;
                    byte[] imgData = imgName != null ? HostManagerInterface.getInstance().getImageByteArray(
                            HostManagerUtils.getCurrentDeviceID(mContext.getApplicationContext()), imgName) : null;
                    Log.d(TAG, "Battery Apps image file = " + file);
                    if (imgData != null) {
                        HostManagerUtils.copyAppImageFile(mContext.getApplicationContext(), imgName, imgData);
                        Bitmap bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                        BitmapDrawable  bitmapDrawable = new BitmapDrawable( mContext.getApplicationContext().getResources(), bmp);
                        mBatteryUsageAppIconsList.add(i, bitmapDrawable);
                    } else {
                        mBatteryUsageAppIconsList.add(i, null);
                    }
                }
            }
        }
    }

    /**
     * Fetches, copies and decodes the icon for an item inserted at index to. If no bytes come
     * back, or decoding runs out of memory, an empty placeholder is inserted instead.
     */
    public void addAppReorderIcons(final int to,WearableBatteryUsageAppInfo item) {
        if (mBatteryUsageAppItemsList != null) {
            String imgName = item.getAppIcon();
            File file = mContext.getFileStreamPath(imgName);
            byte[] imgData = HostManagerInterface.getInstance().getImageByteArray(
                    HostManagerUtils.getCurrentDeviceID(mContext.getApplicationContext()), imgName);
            Log.d(TAG, "addAppReorderIcons() : WatchApps image file = " + file);
            // Only an OutOfMemoryError from copying or decoding is caught, and it inserts a null
            // placeholder. Any other exception from the fetch or copy propagates to the caller.
            if (imgData != null) {
                try {
                    try {
                        HostManagerUtils.copyAppImageFile(mContext.getApplicationContext(), imgName, imgData);
                        Bitmap bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(
                                mContext.getApplicationContext().getResources(), bmp);
                        // add(to, ...) shifts the later icons right, which matches the item insert
                        // that insertItem makes just before this call.
                        mBatteryUsageAppIconsList.add(to, bitmapDrawable);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        mBatteryUsageAppIconsList.add(to, null);
                    }
                } finally {
                    imgData = null;
                    imgName = null;
                    file = null;
                }
            } else {
                mBatteryUsageAppIconsList.add(to, null);
            }
        }
    }

    /**
     * Inflates a row and stores a ViewHolder in its tag the first time; a recycled row reuses its
     * holder. On right-to-left layouts the name is right-aligned. The item's integer ratio is
     * divided by 100 for the percent formatter, so 37 becomes 0.37 and shows as "37%" in a US
     * locale. The progress bar is set to the raw ratio.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        Log.i(TAG, "getView() - position : " + position);

        if (convertView == null) {
            mView = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_batteryapplist, null);

            mView.appImage = (ImageView) convertView.findViewById(R.id.watchapp_icon);
            mView.downloadAppImage = (ImageView) convertView.findViewById(R.id.watchapp_icon_downloaded);
            mView.appName = (TextView) convertView.findViewById(R.id.watchapp_name);
            mView.appRatio = (TextView) convertView.findViewById(R.id.watchapp_ratio);
            mView.appProgressBar = (ProgressBar) convertView
                    .findViewById(R.id.progress_bar_popup_progressbar);
            mView.wappsSettingLayout = (LinearLayout) convertView.findViewById(R.id.settingLayout);
            bgImage = (ImageView) convertView.findViewById(R.id.bg1);
            Configuration config = mContext.getApplicationContext().getResources()
                    .getConfiguration();

            if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                mView.appName.setGravity(Gravity.RIGHT);
            }

            convertView.setTag(mView);
        } else {
            mView = (ViewHolder) convertView.getTag();
        }

        // A position past the end of the list, or a null item, skips binding, so a recycled row
        // keeps the content it had before.
        if (mBatteryUsageAppItemsList != null && mBatteryUsageAppItemsList.size() > position
                && mBatteryUsageAppItemsList.get(position) != null) {
            //Get Phone Default Locale
            Locale current = Locale.getDefault();
            //Create Percent Instance for Locale
            NumberFormat nf = NumberFormat.getPercentInstance(current);
            float f = (float)mBatteryUsageAppItemsList.get(position).getAppRatio() / 100;
            String batLevel = nf.format(f);
            // When the icon list is shorter than the position, the image is cleared rather than
            // reading out of range.
            if (mBatteryUsageAppIconsList != null && mBatteryUsageAppIconsList.size() > position)
                mView.appImage.setImageDrawable(mBatteryUsageAppIconsList.get(position));
            else
                mView.appImage.setImageDrawable(null);

            mView.downloadAppImage.setVisibility(View.GONE);
            mView.appImage.setVisibility(View.VISIBLE);
            try {
                if(mBatteryUsageAppIconsList != null) {
                    mView.appImage.setImageDrawable(mBatteryUsageAppIconsList.get(position));
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            mView.appName.setText(mBatteryUsageAppItemsList.get(position).getAppName());
            mView.appProgressBar.setProgress(0);
            mView.appRatio.setText(batLevel);
            final int tempProgress = mBatteryUsageAppItemsList.get(position).getAppRatio();
            mView.appProgressBar.setProgress(tempProgress);
        }
        return convertView;
    }

    /**
     * Reads this adapter's own list, not the superclass copy. It must not be called after
     * destroyAdapter, which sets that list to null.
     */
    public int getCount() {
        return mBatteryUsageAppItemsList.size();
    }

    public WearableBatteryUsageAppInfo getItem(int position) {
        return mBatteryUsageAppItemsList.get(position);
    }

    /**
     * Uses the position as the id, so the ids change when items are inserted or removed.
     */
    public long getItemId(int position) {
        return position;
    }

      @Override
      public boolean isEnabled(int position) {
          // Rows accept clicks only when the adapter is not in UPS mode.
          if(!isUPSMode)
            return true;
          else
            return false;
      }


    /**
     * Removes from both lists at the same index to keep them aligned. The position must be valid
     * in the item list; an icon is removed only where one exists.
     */
    public void removeItem(int position) {
        mBatteryUsageAppItemsList.remove(position);
        if (position < mBatteryUsageAppIconsList.size())
    	    mBatteryUsageAppIconsList.remove(position);
    }

    /**
     * The item is inserted first, then its icon at the same index. The index has to be within the
     * icon list's size, or the icon add throws IndexOutOfBoundsException.
     */
    public void insertItem(int to,WearableBatteryUsageAppInfo item) {
        mBatteryUsageAppItemsList.add(to,item);
    	addAppReorderIcons(to,item);

    }

    public void clearData() {
        // Clears only the item list; the icon list keeps its entries until saveAppsIcons rebuilds
        // it.
        mBatteryUsageAppItemsList.clear();
    }

    public void destroyAdapter() {
        Log.i(TAG, "destroyAdapter()");
        // Releases the drawable and click listener of the last bound row. Any other rows still
        // hold their own drawables.
        if (mView != null) {
            mView.appImage.setImageDrawable(null);
            mView.wappsSettingLayout.setOnClickListener(null);
            mView = null;
        }
        // After these nulls, getCount, getView, insertItem and the icon builders would all
        // dereference null fields, so nothing may be called on the adapter afterwards.
        mContext = null;
        mBatteryUsageAppItemsList.clear();
        mBatteryUsageAppItemsList = null;
        mInflater = null;
        mBatteryUsageAppIconsList.clear();
        mBatteryUsageAppIconsList = null;

        System.gc();
    }

    public void setMyAppsList(ArrayList<WearableBatteryUsageAppInfo> newWearableBatteryUsageAppInfo) {
        // The adapter keeps the caller's list object, so later changes the caller makes to that
        // list are seen here. All icons are rebuilt, and notifyDataSetChanged is not called.
        mBatteryUsageAppItemsList = newWearableBatteryUsageAppInfo;
        saveAppsIcons();
    }

    /**
     * Rebuilds the icon list from scratch. An item without a name or data gets an empty
     * placeholder, so each icon stays at the same index as its item.
     */
    public void saveAppsIcons() {

        Log.i(TAG, "saveAppsIcons()");
        if (mBatteryUsageAppIconsList != null) {
            mBatteryUsageAppIconsList.clear();
            mBatteryUsageAppIconsList = null;
            System.gc();
        }
        // Always starts from a new, empty list, so icon indices restart at 0 and line up with the
        // current items.
        mBatteryUsageAppIconsList = new ArrayList<Drawable>();

        if (mBatteryUsageAppItemsList != null) {
            // The count is taken once up front. Example: with three items where the second has no
            // image data, the result is [icon, null, icon].
            final int count = mBatteryUsageAppItemsList.size();
            Log.d(TAG,"saveAppsIcons() mBatteryUsageAppItemsList count = "+count);
            for (int i = 0; i < count; i++) {
                String imgFileName = mBatteryUsageAppItemsList.get(i).getAppIcon();
                Log.d(TAG,"saveAppsIcons() mBatteryUsageAppIconsList size = "+mBatteryUsageAppIconsList.size()+" :: imgFileName :: "+imgFileName);
                if (imgFileName != null) {
                    Log.d(TAG,"saveAppsIcons() count = "+count+" :: index = "+i);
                        byte[] imgData =HostManagerInterface.getInstance().getImageByteArray(
                                HostManagerUtils.getCurrentDeviceID(mContext), imgFileName);
                        if (imgData != null) {
                            Log.d(TAG,"saveAppsIcons() imgData is not null i = "+i);
                            HostManagerUtils.copyAppImageFile(mContext, imgFileName, imgData);
                            Bitmap bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                            BitmapDrawable bitmapDrawable =
                                    new BitmapDrawable(getContext().getResources(), bmp);
                            mBatteryUsageAppIconsList.add(bitmapDrawable);
                        }else{
                            Log.d(TAG,"saveAppsIcons() imgData is null i = "+i);
                            mBatteryUsageAppIconsList.add(null);
                        }

                } else {
                    mBatteryUsageAppIconsList.add(null);
                }
            }
        }
    }

    /**
     * Caches a row's child views so getView does not need findViewById on recycled rows.
     */
    private static class ViewHolder {
        private ImageView appImage;
        private ImageView downloadAppImage;
        private TextView appName;
        private TextView appRatio;
        private ProgressBar appProgressBar;
        private LinearLayout wappsSettingLayout;
    }
}
