/*
 * Supplies the cells of a watch-face grid: each cell shows a clock's name and preview bitmap,
 * highlights the selected clock and, in delete mode, can show a remove or share button. Clock data
 * is held in a setup list with a bitmap list at matching indices, a LinkedHashMap keyed by package
 * name that is rebuilt whenever the list is set, and an optional order list that gives display
 * order. For most devices, getView maps a grid position through the order list to a package name,
 * then through the map to a setup-list index. Taps on a cell are forwarded to the parent
 * ClockGridView as item clicks. The remove button opens a confirmation dialog; its OK path asks
 * HostManagerInterface to uninstall, clears any stored gallery background and shows a key-blocking
 * progress dialog. That dialog closes when dismissUninstallProgressDialog is called or, if a
 * fragment is set and still added, after 45 seconds.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.clocks.util.RecyclingImageView;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.activity.wearablesettings.homebackground.HMHomeBackgroundXML;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Adapter for ClockGridView; the same instance also owns the uninstall confirmation and progress
 * dialogs opened from its cells.
 */
public class ClockFragmentAdapter extends BaseAdapter {
    private static final String TAG = ClockFragmentAdapter.class.getSimpleName();
    /**
     * Static, so it is shared by every adapter; showUninstallProgressDialog rebuilds it when its
     * owner activity differs from this adapter's context.
     */
    private static Dialog mUninstallProgressDialog = null;
    /**
     * Static and shared by every adapter; when sort-by is supported and delete mode is on, it
     * decides whether cells show the remove button or the share button.
     */
    private static ActionMenuTYPE currentActionMenuType = ActionMenuTYPE.DEFAULT;
    /**
     * Static; refreshed from ClockUtils by each constructor, but only on devices that are not WC1.
     */
    private static boolean mIsWatchAODHelpPopupShown = false;
    private CommonDialog mUninstallDialog;
    private Context mContext = null;
    private Handler mHandler;
    private String mDeviceId = null;
    private boolean mIsWC1 = false;
    private HostManagerInterface mHostManagerInterface;
    /**
     * Indices must line up with mBitmapList; getView binds nothing while the two sizes differ.
     */
    private ArrayList<ClocksSetup> mClocksSetupList = null;
    private ArrayList<Bitmap> mBitmapList = null;
    /**
     * Display order by package name; when it is null or empty, getClockSetupListPosition returns
     * -1 and non-WC1 cells get no clock data.
     */
    private ArrayList<ClocksOrderSetup> mClocksOrderSetupList = null;
    private boolean mIsCreateMenu = false;
    private LayoutInflater mLayoutInflater = null;
    private BaseFragment mFragment = null;
    private ClockListFragment mClockListFragment = null;
    private boolean isSortbySupported = false;
    /**
     * Insertion order follows mClocksSetupList, so a key's index in keySet equals the list index
     * as long as package names are unique; a duplicate keeps its first slot but maps to the later
     * entry.
     */
    private LinkedHashMap<String, ClocksSetup> mClocksSetupMap = null;
    /**
     * When null, getView falls back to ClockUtils.getIdleClockSetup to decide which cell is
     * highlighted.
     */
    private ClocksSetup mSelectedClock = null;
	private int counter;
    /**
     * Removes the stored gallery background entry for a digital photo clock whose package name
     * arrives in msg.obj; msg.obj must be non-null because toString is called on it.
     */
    private Handler mDeleteBackgroundHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "mDeleteBackgroundHandler() - FROM GM");
            String packageName = msg.obj.toString();

                if (ClockUtils.isDigitalPhotoClock(packageName)) {
                    // The XML helper is pointed at the device's home background image path with a
                    // Gallery subfolder, e.g. "<bgpath>/Gallery/".
                    HMHomeBackgroundXML mHomeBackgroundXML = new HMHomeBackgroundXML(mHostManagerInterface.getHomeBGImagePath(mDeviceId) + File.separator + "Gallery" + File.separator);
                    mHomeBackgroundXML.removeBackground(packageName);
                }

        }
    };

    /**
     * Constructor for the reorderable grid: it stores the order list and the owning
     * ClockListFragment, which getView needs for index mapping, drag listeners and the
     * selected-clock description.
     */
    public ClockFragmentAdapter(Context c, ArrayList<ClocksSetup> clocksSetupList, ArrayList<Bitmap> bitmaps,
                                ArrayList<ClocksOrderSetup> clocksOrderSetupList, boolean createMenu, ClockListFragment clockListFragment) {
        Log.i(TAG, "ClockFragmentAdapter() - Constructor, support clock reorder.");
        mContext = c;
        mHandler = new Handler(mContext.getMainLooper());
        mHostManagerInterface = HostManagerInterface.getInstance();

        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        mIsWC1 = ClockUtils.isWC1(mContext);
        isSortbySupported = ClockUtils.isSortbyRecentFeatureSupported(c, mDeviceId);
        // Must exist before setClocksSetupList runs, because that method fills the map only when
        // it is already non-null.
        mClocksSetupMap = new LinkedHashMap<>();
        setClocksSetupList(clocksSetupList);
        // bitmaps must be non-null, since setClocksBitmaps reads its size for logging.
        setClocksBitmaps(bitmaps);
        mClocksOrderSetupList = clocksOrderSetupList;
        mIsCreateMenu = createMenu;

        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mClockListFragment = clockListFragment;

        // The popup-shown flag is not read for WC1 devices, so the static value is left as it was.
        if (!mIsWC1) {
            mIsWatchAODHelpPopupShown = ClockUtils.getAODPopUpShownValue(mContext);
        }
    }

    /**
     * Constructor without an order list or fragment: both stay null, so for non-WC1 devices
     * getView maps every position to -1 and binds no clock data, while showUninstallDialog uses
     * raw list indices.
     */
    public ClockFragmentAdapter(Context c, ArrayList<ClocksSetup> clocksSetupList, ArrayList<Bitmap> bitmaps,
                                boolean createMenu) {
        Log.i(TAG, "ClockFragmentAdapter() - Constructor, no support clock reorder.");
        counter = 0;
        mContext = c;
        mHandler = new Handler(mContext.getMainLooper());
        mHostManagerInterface = HostManagerInterface.getInstance();

        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        mIsWC1 = ClockUtils.isWC1(mContext);
        isSortbySupported = ClockUtils.isSortbyRecentFeatureSupported(c, mDeviceId);
        mClocksSetupMap = new LinkedHashMap<>();
        setClocksSetupList(clocksSetupList);
        setClocksBitmaps(bitmaps);
        mIsCreateMenu = createMenu;

        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (!mIsWC1) {
            mIsWatchAODHelpPopupShown = ClockUtils.getAODPopUpShownValue(mContext);
        }
    }

    /**
     * Returns the number of grid cells and logs that count each time. When the last entry's
     * package is the create-clock entry and delete mode is on, that entry is hidden; for example,
     * five entries ending in the create entry give 4 in delete mode and 5 otherwise.
     */
    public int getCount() {
        if (mClocksSetupList != null && mClocksSetupList.size() != 0) {
            int mSize = mClocksSetupList.size();
            // Matches the create entry by package name, whereas getView matches it by class name.
            if (mClocksSetupList.get(mSize - 1).getPackageName().equals("com.samsung.create-clock")) {
                SALogUtil.insertSALog("150", 1510L,
                        "Watchface name_Status", ClockUtils.isWatchfaceDeleteMode() ? (mClocksSetupList.size() - 1) + "" : mClocksSetupList.size() + "");
                return (ClockUtils.isWatchfaceDeleteMode()) ? mClocksSetupList.size() - 1 : mClocksSetupList.size();
            }
        }
        // Reached for a null list, an empty list, or a list not ending in the create entry; a null
        // list counts as 0.
        SALogUtil.insertSALog("150", 1510L,
                "Watchface name_Status", mClocksSetupList == null ? "0" : mClocksSetupList.size() + "");
        return (mClocksSetupList == null) ? 0 : mClocksSetupList.size();
    }

    /**
     * Indexes the setup list directly with no bounds check and no mapping through the order list.
     */
    public ClocksSetup getItem(int position) {
        Log.i(TAG, "getItem(" + position + ") : " + String.valueOf(mClocksSetupList.get(position)));
        return mClocksSetupList.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            Log.d(TAG, "gconvertView is null position :" + position);
            convertView = mLayoutInflater.inflate(R.layout.item_clock_gridview, parent, false);

            holder = new ViewHolder();
            holder.mClockItemBG = (FrameLayout) convertView.findViewById(R.id.clock_grid_item_frame_layout);
            holder.mClockItemSelected = (RecyclingImageView) convertView.findViewById(R.id.clock_grid_item_imageview_overlay);
            holder.mClockItemImage = (RecyclingImageView) convertView.findViewById(R.id.clock_grid_item_imageview);
            holder.mClockRemoveButton = (RecyclingImageView) convertView.findViewById(R.id.clock_uninstall_button_area);
            holder.mClockItemName = (TextView) convertView.findViewById(R.id.clock_grid_item_textview);
            holder.mClockShareButton = (RecyclingImageView) convertView.findViewById(R.id.clock_share_button_area);
            FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) holder.mClockItemImage.getLayoutParams();
            holder.mImageWidth = imageParams.width;
            holder.mImageHeight = imageParams.height;
            holder.mImageMargins = new int[] {imageParams.leftMargin, imageParams.topMargin, imageParams.rightMargin, imageParams.bottomMargin};
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // While bitmap and setup list sizes differ, the view is returned without new listeners or
        // content, so a recycled view keeps the previous cell's content.
        if (mBitmapList != null && mClocksSetupList != null
                && mBitmapList.size() != mClocksSetupList.size()) {
            Log.e(TAG, "ERROR : Bitmap size : " + mBitmapList.size() + " Clock setup list size : " + mClocksSetupList.size());
        } else {
            // The static ClockListFragment flags are set before the item click so the grid's
            // handler can tell a tap from a long press; the parent must be a ClockGridView, or the
            // cast throws ClassCastException.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "onItemClickListener executed ");

                    ClockListFragment.isLongClickOnItem = false;
                    ClockListFragment.isClickOnItem = true;
                    ClockGridView mGridView = (ClockGridView) v.getParent();
                    mGridView.performItemClick(v, position, v.getId());
                }
            });
            if (!mIsWC1) {
                // Returns false, leaving the long click unconsumed after the forwarded item click.
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Log.i(TAG, "OnLongClickListener executed ");
                        ClockListFragment.isLongClickOnItem = true;
                        ClockGridView mGridView = (ClockGridView) v.getParent();
                        mGridView.performItemClick(v, position, v.getId());
                        return false;
                    }
                });
            }
            int clockSetupListPosition = -1;
            ClocksSetup clocksSetup = null;
            Bitmap clockSetupBitmap = null;
            if (mClocksSetupList != null && !mClocksSetupList.isEmpty()) {
                // WC1 grids use the position directly for both lists; other grids go through the
                // order list.
                if (mIsWC1) {
                    clocksSetup = mClocksSetupList.get(position);
                    clockSetupBitmap = mBitmapList.get(position);
                } else {
                    // For example, with order list [B, A] and setup list [A, B], position 0 gives
                    // package B, whose map key index is 1, so setup list index 1 is used.
                    clockSetupListPosition = getClockSetupListPosition(position);
                    if (clockSetupListPosition != -1) {
                        clocksSetup = mClocksSetupList.get(clockSetupListPosition);
                        clockSetupBitmap = mBitmapList.get(clockSetupListPosition);
                    }
                }
            }
            if (clocksSetup != null) {
                Log.d(TAG, "getView() - position :" + position + ", Clock info:" + clocksSetup.getPackageName() + "Bitmap : " + clockSetupBitmap);
            } else {
                Log.d(TAG, "getView() - position :" + position + ", null clocksSetupBitmap : " + clockSetupBitmap);
            }
            // Every visibility and the text color are reset first, because a recycled view may
            // carry the state of another clock or of the create cell.
            holder.mClockItemImage.setVisibility(View.VISIBLE);
            holder.mClockItemName.setVisibility(View.VISIBLE);
            holder.mClockItemSelected.setVisibility(View.INVISIBLE);
            holder.mClockRemoveButton.setVisibility(View.INVISIBLE);
            holder.mClockShareButton.setVisibility(View.INVISIBLE);
            holder.mClockItemName.setTextColor(ContextCompat.getColor(mContext, R.color.clock_grid_item_textview_color));

            if (clocksSetup != null) {
                if (!mIsCreateMenu) {
                    if (!clocksSetup.getClassName().equals("com.samsung.create-clock")) {
                        holder.mClockItemName.setSingleLine();
                        holder.mClockItemName.setText(clocksSetup.getClockName());
                        holder.mClockItemName.setSelected(false);
                        holder.mClockItemImage.setImageBitmap(clockSetupBitmap);
                        // Restores the size and margins saved at inflation, undoing any
                        // WRAP_CONTENT layout left by the create cell.
                        FrameLayout.LayoutParams paramsClockImage = (FrameLayout.LayoutParams) holder.mClockItemImage.getLayoutParams();
                        paramsClockImage.width = holder.mImageWidth;
                        paramsClockImage.height = holder.mImageHeight;
                        paramsClockImage.setMargins(holder.mImageMargins[0], holder.mImageMargins[1], holder.mImageMargins[2], holder.mImageMargins[3]);
                        holder.mClockItemImage.setLayoutParams(paramsClockImage);
                        holder.mClockItemBG.setBackground(ContextCompat.getDrawable(mContext, R.drawable.xml_clock_listitem_selector));

                        // Only when binding the last list position: if the watch-face tab is
                        // disabled, a one-shot layout listener waits until the grid has laid out
                        // its children and then disables them.
                        if (mClocksSetupList != null && !mClocksSetupList.isEmpty()
                                && mClockListFragment != null && (position == (mClocksSetupList.size() - 1))) {
                            if (!mClockListFragment.isWFTabEnabled) {
                                Log.d(TAG, "getView() - enable layouts position : " + position + ", mClockListFragment.isWFTabEnabled: " + mClockListFragment.isWFTabEnabled);

                                final RecyclingImageView imageView = holder.mClockItemImage;
                                ViewTreeObserver vto = imageView.getViewTreeObserver();
								
                                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        Log.d(TAG, "enable layouts onGlobalLayout() - mClockListFragment: " + mClockListFragment);

                                        // Removed first so the listener runs once, even though
                                        // later layout passes trigger the same observer.
                                        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                        if (mClockListFragment != null)
                                            mClockListFragment.disableClockGridViewChildren(ClockListFragment.isWFTabEnabled);
                                    }
                                });
                            }
                        }

                        if (!ClockUtils.isWatchfaceDeleteMode() && clocksSetup.isSupportAOD()) {
                            // no AOD status indicator
                        }

                        ClocksSetup selectedClock;
                        if (mSelectedClock != null) {
                            selectedClock = mSelectedClock;
                        } else {
                            selectedClock = ClockUtils.getIdleClockSetup(mContext);
                        }

                        // Packages are compared by name, so the highlight follows mSelectedClock
                        // or the idle clock no matter where the clock sits in the grid.
                        if (selectedClock != null && selectedClock.getPackageName().equals(clocksSetup.getPackageName())) {
                            holder.mClockItemSelected.setVisibility(View.VISIBLE);
                            holder.mClockItemName.setTextColor(ContextCompat.getColor(mContext, R.color.dialog_cursor_color));
                            holder.mClockItemName.setSelected(true);

                            if (mClockListFragment != null) {
                                if (mClockListFragment.mIsClockItemClicked && mClockListFragment.isSortbyRecent()) {
                                    // Uses 0 as the position, which is the front slot that
                                    // setClockFirstPosition moves a package to; the order list
                                    // must be non-null here.
                                    holder.mClockItemName.setContentDescription(String.format(mContext.getString(R.string.selected_wf_tb_string), 0, mClocksOrderSetupList.size()));
                                } else {
                                    holder.mClockItemName.setContentDescription(mContext.getString(R.string.selcted_idle_wf_string));
                                }
                            }
                        } else {
                            holder.mClockItemName.setContentDescription(clocksSetup.getClockName());
                        }

                        // With sort-by support, cells accept drags from the fragment's listener.
                        // In delete mode, non-preloaded clocks show the remove button for
                        // UNINSTALL or the share button for SHARE; SORT_BY and DEFAULT show
                        // neither.
                        if (isSortbySupported) {
                            if (mClockListFragment != null) {
                                holder.mClockItemBG.setOnDragListener(mClockListFragment.mOnGridItemDragListener);
                            }
                            if (ClockUtils.isWatchfaceDeleteMode()) {
                                if (!clocksSetup.getPreloadedState() && getCurrentActionMenuType() != null) {
                                    if (getCurrentActionMenuType().equals(ActionMenuTYPE.UNINSTALL)) {
                                        holder.mClockRemoveButton.setVisibility(View.VISIBLE);
                                    } else if (getCurrentActionMenuType().equals(ActionMenuTYPE.SHARE)) {
                                        holder.mClockShareButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } else {
                            // Without sort-by support, WC1 cells get no drag listener and show the
                            // remove button only for clocks whose shown state is false.
                            if (mIsWC1) {
                                if (ClockUtils.isWatchfaceDeleteMode()) {
                                    if (!clocksSetup.getShownState()) {
                                        holder.mClockRemoveButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                if (mClockListFragment != null) {
                                    holder.mClockItemBG.setOnDragListener(mClockListFragment.mOnGridItemDragListener);
                                }
                                if (ClockUtils.isWatchfaceDeleteMode()) {
                                    if (!clocksSetup.getPreloadedState()) {
                                        holder.mClockRemoveButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                        // Both listeners get the grid position, not the mapped list index: the
                        // remove path maps it in showUninstallDialog, while the share path indexes
                        // the order list directly.
                        holder.mClockShareButton.setOnClickListener(new shareUrlClickListener(position));
                        holder.mClockRemoveButton.setOnClickListener(new clockRemoveClickListener(position));

                    } else {
                        //If Create menu
                        FrameLayout.LayoutParams paramsCreateImage = (android.widget.FrameLayout.LayoutParams) holder.mClockItemImage.getLayoutParams();
                        paramsCreateImage.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                        paramsCreateImage.height = FrameLayout.LayoutParams.WRAP_CONTENT;

                        // Only a top margin from resources is applied; the holder's saved margins
                        // restore the normal layout when this view is recycled.
                        int topMargin = (int) mContext.getResources().getDimension(R.dimen.create_image_top_margin);
                        paramsCreateImage.setMargins(0, topMargin, 0, 0);

                        holder.mClockItemImage.setLayoutParams(paramsCreateImage);
                        holder.mClockItemName.setMaxLines(2);
                        holder.mClockItemName.setText(R.string.menu_create_screen);
                        holder.mClockItemName.setTextColor(ContextCompat.getColor(mContext, R.color.clock_grid_item_create_textview_color));
                        holder.mClockItemImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.gearmanager_watch_create));
                        holder.mClockItemBG.setBackground(ContextCompat.getDrawable(mContext, R.drawable.xml_clock_listitem_selector));

                        // In delete mode the create cell is blanked instead of removed; getCount
                        // already drops it when it is the last entry.
                        if (ClockUtils.isWatchfaceDeleteMode()) {
                            holder.mClockItemImage.setVisibility(View.INVISIBLE);
                            holder.mClockItemName.setVisibility(View.INVISIBLE);
                        }

                    }
                } else {
                    // In create-menu mode only the name and bitmap are bound: no highlight, drag,
                    // remove or share handling.
                    holder.mClockItemName.setText(clocksSetup.getClockName());
                    holder.mClockItemImage.setImageBitmap(clockSetupBitmap);
                }
            }
        }
        return convertView;
    }

    /**
     * Reverse of getClockSetupListPosition: it takes a setup-list index, reads its package name
     * and returns the first order-list index with a case-insensitive match. For example, setup [A,
     * B] and order [B, A] give 0 → 1. It returns -1 when either list is null, the index is at or
     * past the setup list's end, the package name is null, or there is no match.
     */
    public int getClocksOrderSetupListPosition(int position) {
        Log.i(TAG, "getClocksOrderSetupListPosition() - index : " + position);
        if (mClocksOrderSetupList == null || mClocksSetupList == null || mClocksSetupList.size() <= position) {
            Log.e(TAG, "getClocksOrderSetupListPosition() - wrong variable : " + mClocksOrderSetupList + " / " + mClocksSetupList);
            return -1;
        }

        String packageName = mClocksSetupList.get(position).getPackageName();
        if (packageName == null) {
            Log.e(TAG, "getClocksOrderSetupListPosition() - target package name is null");
            return -1;
        }
        for (int i = 0; i < mClocksOrderSetupList.size(); i++) {
            if (packageName.equalsIgnoreCase(mClocksOrderSetupList.get(i).getPackageName())) {
                return i;
            }
        }

        Log.d(TAG, "getClocksOrderSetupListPosition() - cannot found packagename : " + packageName);
        return -1;
    }


    /**
     * Maps a grid (order-list) index to a setup-list index through the package name: order-list
     * entry, then map key, then that key's position in the map's insertion order. It returns -1
     * for a negative index, an empty or null order list, or a package the map does not hold.
     */
    public int getClockSetupListPosition(int index) {
        Log.d(TAG, "getClockSetupListPosition() - position : " + index);
        if (index < 0) {
            return -1;
        }
        String pkgName = null;
        int clockSetupListPosition = -1;
        if (mClocksOrderSetupList != null && !mClocksOrderSetupList.isEmpty()) {
            try {
                pkgName = mClocksOrderSetupList.get(index).getPackageName();
            } catch (IndexOutOfBoundsException exception) {
                exception.printStackTrace();
                int orderSetupListSize = mClocksOrderSetupList.size();
                for (int i = 0; i < orderSetupListSize; i++) {
                    Log.e(TAG, "mClocksOrderSetupList.get(" + i + ").getPackageName() : " +
                            mClocksOrderSetupList.get(i).getPackageName());
                }
            }
            if (mClocksSetupList != null && !(mClocksSetupMap == null)) {
                if (mClocksSetupMap.containsKey(pkgName)) {
                    // The key set is copied on every call, so each lookup costs time linear in the
                    // number of clocks.
                    List<String> packageList = new ArrayList<>(mClocksSetupMap.keySet());
                    clockSetupListPosition = packageList.indexOf(pkgName);
                }
            }
        } else {
            Log.e(TAG, "getClockSetupListPosition() - mClocksOrderSetupList is null or empty");
        }
        Log.i(TAG, "getClockSetupListPosition() - index : " + clockSetupListPosition);
        return clockSetupListPosition;
    }

    /**
     * A null argument is ignored and the previous list and map are kept. Otherwise the caller's
     * list object itself is stored and the map is rebuilt from it, so later changes to that list
     * are not reflected in the map until this is called again.
     */
    public void setClocksSetupList(ArrayList<ClocksSetup> clocksSetupList) {
        if (clocksSetupList == null) {
            Log.d(TAG, "setClocksSetupList() clocksSetupList is null");
            return;
        }
        Log.i(TAG, "setClocksSetupList() -> size() : " + clocksSetupList.size());
        mClocksSetupList = clocksSetupList;

        if (mClocksSetupMap != null) {
            mClocksSetupMap.clear();
            for (ClocksSetup cs : mClocksSetupList) {
                mClocksSetupMap.put(cs.getPackageName(), cs);
            }
        }
    }

    /**
     * Stored by reference; a null argument throws NullPointerException at the size log.
     */
    public void setClocksBitmaps(ArrayList<Bitmap> bitmaps) {
        mBitmapList = bitmaps;
        Log.i(TAG, "setClocksBitmaps() -> Size : " + bitmaps.size());
    }

    /**
     * Passing null brings back the fallback to ClockUtils' idle clock for highlighting.
     */
    public void setSelectedClock(ClocksSetup selectedClock) {
        mSelectedClock = selectedClock;
    }

    /**
     * Moves the first order entry with this exact package name to index 0, keeping the others in
     * relative order; for example, [A, B, C] with "C" becomes [C, A, B]. Without a match the list
     * is unchanged. Requires a non-null order list and a non-null name.
     */
    public void setClockFirstPosition(String packagename) {
        Log.i(TAG, "setClockFirstPosition() - pkgName : " + packagename);
        for (int i = 0; i < mClocksOrderSetupList.size(); i++) {
            ClocksOrderSetup coustemp = mClocksOrderSetupList.get(i);
            String firstPkgName = coustemp.getPackageName();
            if (packagename.equals(firstPkgName)) {
                mClocksOrderSetupList.remove(i);
                mClocksOrderSetupList.add(0, coustemp);
                break;
            }
        }
    }

    /**
     * Replaces the order list by reference; getView, the uninstall path and the share path all
     * read it on their next use.
     */
    public void setClocksOrderSetupList(ArrayList<ClocksOrderSetup> clocksOrderSetupList) {
        Log.i(TAG, "setClocksOrderSetupList()");
        mClocksOrderSetupList = clocksOrderSetupList;
    }

    /**
     * The toast appears only in debuggable builds, and any exception while building it is printed
     * instead of thrown.
     */
    private void clockConnectionLostToastPopup() {
        try {
            if (Utilities.DEBUGGABLE())
                Toast.makeText(mContext, mContext.getResources().getString(R.string.uninstall_falied) +
                        mContext.getResources().getString(R.string.connect_lost), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For non-WC1 devices with a non-empty order list, the grid position is mapped to a setup-list
     * index and the method stops on -1; otherwise the position indexes the setup list directly. A
     * new dialog is built only when none is showing, so repeated taps do not stack dialogs.
     */
    protected void showUninstallDialog(int position) {
        if (!mIsWC1 && mClocksOrderSetupList != null && !mClocksOrderSetupList.isEmpty()) {
            position = getClockSetupListPosition(position);
            if (position == -1) {
                Log.e(TAG, "showUninstallDialog() - position is invalid!!!");
                return;
            }
        }

        final ClocksSetup selectedClocksSetup = mClocksSetupList.get(position);
        final String clockName = selectedClocksSetup.getClockName();
        final String packageName = selectedClocksSetup.getPackageName();
        final boolean shownState = selectedClocksSetup.getShownState();
        final String clockType = selectedClocksSetup.getClockType();
        Log.i(TAG, "showUninstallDialog() - pos : " + position + " / clockName : " + clockName + " / packageName : " +
                packageName + " / shownState : " + shownState + " / clockType : " + clockType);

        if (mUninstallDialog == null || !mUninstallDialog.isShowing()) {
            mUninstallDialog = new CommonDialog(mContext, 0, 0, 4);
            mUninstallDialog.createDialog();
            // Clock type "3rd" gets the uninstall title and message; every other type gets the
            // remove wording.
            if (selectedClocksSetup.getClockType().equals("3rd")) {
                mUninstallDialog.setTitle(mContext.getResources().getString(R.string.title_activity_clock_delete));
                mUninstallDialog.setMessage(String.format(mContext.getResources().getString(R.string.clocks_noti_uninstall_clock), clockName));
            } else {
                mUninstallDialog.setTitle(mContext.getResources().getString(R.string.clocks_noti_remove));
                mUninstallDialog.setMessage(String.format(mContext.getResources().getString(R.string.clocks_noti_remove_clock), clockName));
            }
            mUninstallDialog.setOkBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SALogUtil.insertSALog("152", 1515L, "Popup_uninstall", selectedClocksSetup.getClockName());
                    if (mHostManagerInterface != null) {
                        // Types "3rd" and "2nd" first ask the host to switch to the next watch
                        // face and then uninstall the app package; other types go through
                        // uninstallWatchFace with their type.
                        if (clockType.equals("3rd") || clockType.equals("2nd")) {
                            if (selectedClocksSetup.getPackageName().equals(packageName)) {
                                Log.d(TAG, "change Idle watchface - packageName : " + packageName);
                                mHostManagerInterface.setNextWatchface(packageName, mDeviceId);
                            }
                            mHostManagerInterface.uninstallApp(mDeviceId, packageName, 2);
                        } else {
                            mHostManagerInterface.uninstallWatchFace(mDeviceId, packageName, selectedClocksSetup.getClockType());
                        }

                        if (Utilities.DEBUGGABLE()) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.clocks_uninstalling), Toast.LENGTH_SHORT).show();
                        }
                        // handleMessage is called directly, not sent through the queue, so the
                        // background cleanup runs at once on the current thread.
                        Message message = new Message();
                        message.obj = packageName;
                        mDeleteBackgroundHandler.handleMessage(message);
                    } else {
                        Log.d(TAG, "Connection failed.");
                        clockConnectionLostToastPopup();
                    }
                    // The progress dialog is shown even when the host interface is null and no
                    // uninstall was requested.
                    showUninstallProgressDialog();

                    if (mUninstallDialog != null) {
                        mUninstallDialog.dismiss();
                    }
                }
            });

            mUninstallDialog.setCancelBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SALogUtil.insertSALog("152", 1514L, "Popup_cancel");
                    mUninstallDialog.cancel();
                }
            });
        }
    }

    /**
     * mContext must be an Activity, because it is cast for the finishing check and for the dialog
     * owner. The static dialog is reused only while this activity owns it. The key listener
     * returns true for every key, so Back cannot close it, and cancel on touch is off.
     */
    private void showUninstallProgressDialog() {
        if (!((Activity) mContext).isFinishing()) {
            try {
                if (mUninstallProgressDialog == null || mUninstallProgressDialog.getOwnerActivity() != mContext) {
                    mUninstallProgressDialog = new Dialog(mContext, R.style.DataReceiveProgressDialog);
                    mUninstallProgressDialog.setOwnerActivity((Activity) mContext);
                }

                LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflate.inflate(R.layout.progress_circle, null);

                mUninstallProgressDialog.setContentView(v);
                mUninstallProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mUninstallProgressDialog.setCancelable(false);
                mUninstallProgressDialog.setCanceledOnTouchOutside(false);
                // swallow all key events while uninstalling
                mUninstallProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });

                // Showing only when hidden avoids restarting the rotation on a dialog already on
                // screen.
                if (mUninstallProgressDialog != null && !mUninstallProgressDialog.isShowing()) {
                    mUninstallProgressDialog.show();
                    startCircleProgressAnimation();
                }
                // The 45-second fallback dismisses only if setFragment gave a fragment that is
                // still added and not being removed; otherwise the dialog waits for
                // dismissUninstallProgressDialog.
                final Handler checkboxEnabler = new Handler();
                checkboxEnabler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mFragment != null && mFragment.isAdded() && !mFragment.isRemoving() && mUninstallProgressDialog != null && mUninstallProgressDialog.isShowing()) {
                            mUninstallProgressDialog.dismiss();
                            mUninstallProgressDialog = null;
                        }
                    }
                }, 45000);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the rotate animation on the progress dialog's image, restarting on each cycle and
     * repeating without end; if the image or animation is missing, nothing happens.
     */
    private void startCircleProgressAnimation() {
        Log.i(TAG, "startCircleProgressAnimation()");
        ImageView tweenRotate = (ImageView) mUninstallProgressDialog.findViewById(R.id.loadingdatacheck);
        Animation anim = AnimationUtils.loadAnimation(mUninstallProgressDialog.getContext(), R.anim.rotate);
        if (tweenRotate != null && anim != null) {
            anim.setFillAfter(true);
            anim.setRepeatMode(Animation.RESTART);
            tweenRotate.startAnimation(anim);
            anim.setRepeatCount(Animation.INFINITE);
        }
    }

    /**
     * Clearing the static reference makes the next showUninstallProgressDialog build a fresh
     * dialog.
     */
    public void dismissUninstallProgressDialog() {
        Log.i(TAG, "dismissUninstallProgressDialog()");
        if (mUninstallProgressDialog != null && mUninstallProgressDialog.isShowing()) {
            mUninstallProgressDialog.dismiss();
            mUninstallProgressDialog = null;
        }
    }

    public void setFragment(BaseFragment fragment) {
        mFragment = fragment;
    }

    /**
     * Dismisses and drops the dialog so the next showUninstallDialog builds a new one.
     */
    public void dismissUninstallDialog() {
        Log.i(TAG, "dismissUninstallDialog()");
        if (mUninstallDialog != null && mUninstallDialog.isShowing()) {
            mUninstallDialog.dismiss();
            mUninstallDialog = null;
        }
    }

    private ActionMenuTYPE getCurrentActionMenuType() {
        return currentActionMenuType;
    }

    /**
     * Static, so the chosen type applies to every adapter instance on the next getView.
     */
    public static void setCurrentActionMenuType(ActionMenuTYPE mactionType) {
        currentActionMenuType = mactionType;
    }

    /**
     * Unlike dismissUninstallDialog this keeps the reference, but since it is no longer showing,
     * the next showUninstallDialog still builds a new dialog.
     */
    protected void disAbleUninstallDialog() {
        if (mUninstallDialog != null && mUninstallDialog.isShowing()) {
            mUninstallDialog.dismiss();
        }
    }

    /**
     * getView acts on UNINSTALL and SHARE only; SORT_BY and DEFAULT leave both cell buttons
     * hidden.
     */
    public enum ActionMenuTYPE {
        UNINSTALL, SHARE, SORT_BY, DEFAULT
    }

    /**
     * Stored as the cell view's tag and reused on recycling; the image width, height and margins
     * are those from the layout at inflation.
     */
    private static class ViewHolder {
        private FrameLayout mClockItemBG;
        private RecyclingImageView mClockItemSelected;
        private RecyclingImageView mClockItemImage;
        private RecyclingImageView mClockRemoveButton;
        private RecyclingImageView mClockShareButton;
        private RecyclingImageView mClockAODStatusButton;
        private TextView mClockItemName;
        private int mImageWidth;
        private int mImageHeight;
        private int[] mImageMargins;
    }

    /**
     * Shares the store link of the clock at the grid position held here, looked up in the order
     * list; the view is disabled for 300 ms after each tap to block double taps.
     */
    private class shareUrlClickListener implements View.OnClickListener {
        private int mPosition;

        public shareUrlClickListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(final View v) {
            Log.i(TAG, "shareUrlClickListener() - mPosition : " + mPosition);
            v.setEnabled(false);
            // Outside delete mode a tap only runs the disable-and-re-enable sequence.
            if (ClockUtils.isWatchfaceDeleteMode()) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "http://apps.store.example/gear/appDetail.as?appId=" + mClocksOrderSetupList.get(mPosition).getPackageName());
                mContext.startActivity(Intent.createChooser(sendIntent, mContext.getResources().getString(R.string.watchface_share_via)));
                LoggerUtil.insertLog(mContext, "G052", mClocksOrderSetupList.get(mPosition).getPackageName());
                SALogUtil.insertSALog("153", 1517L,
                        "Share watch faces", mClocksOrderSetupList.get(mPosition).getPackageName());
            }
            // Re-enabled on the view's own handler whether or not a share was started.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 300);
        }
    }

    /**
     * Passes the raw grid position on; showUninstallDialog maps it to the setup-list index when
     * needed.
     */
    private class clockRemoveClickListener implements View.OnClickListener {
        private int mPosition;

        public clockRemoveClickListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            Log.i(TAG, "clockRemoveClickListener() - mPosition : " + mPosition);
            showUninstallDialog(mPosition);
        }
    }
}
