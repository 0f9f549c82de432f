/*
 * Backs a screen for reordering the apps shown on the connected watch. The screen loads the app
 * list from HostManagerInterface and filters out entries that are hidden or not displayable. The
 * result is shown in a drag-reorderable RecyclerView and mirrored as a horizontal row of round
 * page previews holding eight app icons each. mMyAppsSetupList, mAppIconsList, sizeOfApps,
 * numberOfCircles and mCircularLayout are shared state that has to be refreshed together, in this
 * order: load the list, build the icons, count the pages, then populate the circles. The "recents"
 * and "custom" rows switch the ordering mode. Done either reports the mode or saves the custom
 * order and tells the watch, while MyHandler reloads everything when the host side reports a
 * change.
 */
package com.samsung.android.gearoplugin.activity.watchapps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.samsung.android.gearoplugin.ConnectionManager;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.items.LargeSizeTextView;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDividerTextItem;
import com.samsung.android.gearoplugin.activity.watchapps.RecyclerView.HMStartDragListenerInterface;
import com.samsung.android.gearoplugin.activity.watchapps.utils.CircularWatchLayout;
import com.samsung.android.gearoplugin.activity.watchapps.utils.DividerItemDecorator;
import com.samsung.android.gearoplugin.activity.watchapps.utils.LinearLayoutManagerWithSmoothScroller;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.AppsOrderSetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class HMWatchAppsLayout extends BaseFragment implements HMStartDragListenerInterface {

    private static String TAG = HMWatchAppsLayout.class.getSimpleName();
    /**
     * One handler serves as the listener for app-list, locale and XML setup changes. It holds the
     * fragment only through a weak reference, and onDestroy unregisters it and clears that
     * reference.
     */
    private final MyHandler mMyAppsChangeHandler = new MyHandler(this);
    private SettingDividerTextItem mAppsOrderSSubHeader;
    private ImageButton mScrollToTopButton;
    private View mRootView;
    /**
     * Created in loadMyAppsList when the adapter is first attached to the list. onStartDrag relies
     * on it, so drags can only begin after a successful load.
     */
    private ItemTouchHelper mItemTouchHelper;
    public HostManagerInterface mHostManagerInterface = null;
    private HMWatchAppLayoutAdapter mWatchAppsLayoutAdapter = null;
    private RecyclerView mWatchAppsListView = null;
    private LinearLayoutManager mlayoutManager;
    /**
     * The filtered list actually shown, produced by getDisplayAppList. Its order defines the index
     * order of mAppIconsList and the order that updateAppsorderlist saves on Done.
     */
    private ArrayList<MyAppsSetup> mMyAppsSetupList = null;
    /**
     * Always rebuilt through getUnHiddenMyAppList, which returns an empty list rather than null.
     * calculateNumOfPage reads its size when the watch supports hiding apps, so a load must happen
     * before any page count.
     */
    private ArrayList<MyAppsSetup> mUnhideAppsSetupList = null;
    private RelativeLayout mBottomView;
    /**
     * Holds one drawable per entry of mMyAppsSetupList at the same index. A missing image still
     * gets a placeholder so the indices never drift, and drag swaps entries so the preview follows
     * the list.
     */
    private ArrayList<Drawable> mAppIconsList = null;
    /**
     * Holds one preview per page. Slot 0 of the first page shows the recents icon, slots 1 to 8
     * show app icons, and slot 9 is used only for a single leftover app that is folded into the
     * last page.
     */
    private CircularWatchLayout[] mCircularLayout;
    private SettingDividerTextItem mSortBySubHeader;

    private HorizontalScrollView mScrollview;
    private LinearLayout mCircleView;
    private LinearLayout mSortByRecentsView;
    private LinearLayout mSortByCustomView;
    private RadioButton mSortByRecentsButton;
    private RadioButton mSortByCustomButton;
    private String mDeviceId = null;
    /**
     * The page count from calculateNumOfPage(sizeOfApps). The populate loops,
     * updateCircularViewAlpha and the section header callback all read it, so it must be updated
     * whenever the list size changes.
     */
    private int numberOfCircles = 0;
    /**
     * Written as a side effect of isViewVisible and read by drag immediately afterwards to pick
     * the scroll direction.
     */
    private boolean moveleft = true;
    /**
     * The number of entries in the filtered list. myAppsHandler keeps the previous value if the
     * host returns no list.
     */
    private int sizeOfApps;
    private LinearLayout mBottomActionButtonContainer;
    private LargeSizeTextView mCancelButton;
    private LargeSizeTextView mDoneButton;
    /**
     * Rebuilds the preview row from the current list and page count. getRefreshCircularView
     * exposes it so other code can trigger the same rebuild.
     */
    private Runnable mRefreshCircularView;
    /**
     * Static, so it is shared by every instance of this fragment. It is created in onCreateView
     * and set to null in onDestroy.
     */
    public static Handler mHandler;

    /**
     * Feature flag reported by the watch. It controls whether the sort rows and bottom buttons are
     * shown and whether the stored recents preference is consulted at all.
     */
    public boolean isSupportSortbyrecents = false;
    /**
     * Records which sort row was last tapped on this screen. myAppsHandler compares it with the
     * stored preference to decide whether the radios need resyncing.
     */
    private boolean isUserLastSelectedRecent = false;

    /**
     * Computed once in onCreate. It selects the populate variant and changes page counting so that
     * a single app left over after full pages of eight is drawn on the previous page instead of
     * opening a new one.
     */
    private boolean isApplistHasGalaxyAppStore = false;
    /**
     * When true, hidden apps are removed from the display list, and page counting treats zero or
     * one unhidden app as a single page.
     */
    private boolean mIsGearSupportHideApps=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        // From Lollipop on, the window draws the system bar background itself and drops the
        // translucent status flag. This is required before the status bar colour set below can
        // take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The status bar colour is applied only on Marshmallow and newer; older devices keep their
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getActivity().getWindow().setStatusBarColor(getActivity().getApplicationContext().getResources().getColor(R.color.actionbar_app_cancel_done_color));
        }

        // The interface and mDeviceId must be set before isGearInstalledGalaxyAppStore runs,
        // because that method reads the app list for this device through both of them.
        mHostManagerInterface = HostManagerInterface.getInstance();

        mDeviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        isApplistHasGalaxyAppStore = isGearInstalledGalaxyAppStore();
        // populate only adds views, so the row is cleared first. fillCircularList must run before
        // populate because populate reads mAppIconsList, and sizeOfApps must already have been set
        // by a list load.
        mRefreshCircularView = new Runnable() {
            @Override
            public void run() {
                mCircleView.removeAllViews();
                fillCircularList();
                numberOfCircles = calculateNumOfPage(sizeOfApps);
                populate(numberOfCircles, sizeOfApps);
                if (mWatchAppsLayoutAdapter != null) {
                    mWatchAppsLayoutAdapter.notifyDataSetChanged();
                }
            }
        };
        // The same handler is registered for three listener types; MyHandler tells the events
        // apart by msg.what.
        mHostManagerInterface.setMyAppsSetupListener(mMyAppsChangeHandler);
        mHostManagerInterface.setLocaleChagnedSetupListener(mMyAppsChangeHandler);
        mHostManagerInterface.setMyAppsXMLSetupListener(mMyAppsChangeHandler);
        // getSortByRecentValue on the next line reads isSupportSortbyrecents, so this flag has to
        // be assigned first; otherwise the stored preference would be ignored and false returned.
        isSupportSortbyrecents = Utilities.isSupportFeatureWearable(mDeviceId, "support.sortbyrecents");
        isUserLastSelectedRecent = getSortByRecentValue();
        mIsGearSupportHideApps=Utilities.isSupportFeatureWearable(mDeviceId, "support.hide.apps");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu leaves this screen with no options menu items, even if an earlier
        // screen added some.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        mRootView = inflater.inflate(R.layout.activity_watchapp_layout, container, false);
        getActivity().setTitle(R.string.title_reorder);
        mHandler = new Handler();
        // The view lookups must happen before loadMyAppsList and refreshUI, which both touch those
        // views.
        initResources();

        // finish() only schedules the activity to close. This method still goes on to load the
        // list and return the view.
        if (!ConnectionManager.getInstance().getConnectionStatus()) {
            Log.d(TAG, "onResume()->finish()");
            getActivity().finish();
        }

        // The order matters: loadMyAppsList creates the adapter and sets sizeOfApps, refreshUI
        // sets the radios and the input blocking, and only then can the circles be built from that
        // state.
        loadMyAppsList();
        refreshUI();
        mRefreshCircularView.run();

        return mRootView;
    }

    private boolean getSortByRecentValue() {
        // Returns the stored per-device preference only when the watch supports sorting by
        // recents; otherwise it returns false whatever is stored.
        return isSupportSortbyrecents ? mHostManagerInterface.getPreBooleanWithFilename(mDeviceId, "isRecentsOptionSelected", "isRecentsOptionSelected_key") : false;
    }

    private void initResources() {
        mCircleView = (LinearLayout) mRootView.findViewById(R.id.circleview);
        mScrollview = (HorizontalScrollView) mRootView.findViewById(R.id.scrollview);
        mSortBySubHeader = (SettingDividerTextItem) mRootView.findViewById(R.id.sortby_subheader);
        mAppsOrderSSubHeader = (SettingDividerTextItem) mRootView.findViewById(R.id.appsreorder_subheader);
        mSortByRecentsView = (LinearLayout) mRootView.findViewById(R.id.sortByRecents);
        mSortByCustomView = (LinearLayout) mRootView.findViewById(R.id.sortByCustom);
        mSortByRecentsButton = (RadioButton) mRootView.findViewById(R.id.recent_radio_btn);
        mSortByCustomButton = (RadioButton) mRootView.findViewById(R.id.custom_radio_btn);
        mBottomView = (RelativeLayout) mRootView.findViewById(R.id.bottomView);
        mWatchAppsListView = (RecyclerView) mRootView.findViewById(R.id.watchapp_listview);
        mBottomActionButtonContainer = (LinearLayout) mRootView.findViewById(R.id.bottom_button_container);
        mCancelButton = (LargeSizeTextView) mRootView.findViewById(R.id.cancel_btn);
        mDoneButton = (LargeSizeTextView) mRootView.findViewById(R.id.done_btn);

        mScrollToTopButton = (ImageButton) mRootView.findViewById(R.id.scroll_to_top);
        // Jumps the list back to its first item. The button's visibility is managed by the scroll
        // listener added below.
        mScrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWatchAppsListView.smoothScrollToPosition(0);
            }
        });

        // Done handles the two modes differently. In recents mode it reports the order type as
        // true and stores the preference. In custom mode it first saves the current order, sends
        // the reorder message, reports the order type as false and stores the preference. Either
        // way the screen then closes.
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Save button Clicked");

                if (mSortByRecentsButton.isChecked()) {
                    SALogUtil.insertSALog("651", 6503L, "Done", "Most recent first");
                    new LoggerUtil.Builder(getActivity().getApplicationContext(), "A304")
                            .setExtra("Custom to Recent")
                            .buildAndSend();

                    // Sends the order-type request with true to the watch. The preference written
                    // on the next line is what refreshUI and getSortByRecentValue read on later
                    // visits.
                    JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SETTING_APPS_ORDER_TYPE_REQ, true);
                    mHostManagerInterface.sendJSONDataFromApp(mDeviceId, GlobalConst.JSON_MESSAGE_MGR_SETTING_APPS_ORDER_TYPE_REQ, jsonObject.toString());
                    mHostManagerInterface.setPreferenceBooleanWithFilename(mDeviceId, "isRecentsOptionSelected", "isRecentsOptionSelected_key", true);
                } else {
                    new LoggerUtil.Builder(getActivity().getApplicationContext(), "A304")
                            .setExtra("Recent to Custom")
                            .buildAndSend();
                    // This must come before the log call below, because updateAppsorderlist(true)
                    // is what fills mOrderedListToSAlog with the saved order.
                    updateAppsorderlist(true);
                    SALogUtil.insertSALog("651", 6503L, "Done", "Custom " + mOrderedListToSAlog);
                    Log.d(TAG, "Save button Clicked " + mOrderedListToSAlog);
                    sendXMLToGear();

                    JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SETTING_APPS_ORDER_TYPE_REQ, false);
                    mHostManagerInterface.sendJSONDataFromApp(mDeviceId, GlobalConst.JSON_MESSAGE_MGR_SETTING_APPS_ORDER_TYPE_REQ, jsonObject.toString());
                    mHostManagerInterface.setPreferenceBooleanWithFilename(mDeviceId, "isRecentsOptionSelected", "isRecentsOptionSelected_key", false);
                }
                // The screen closes right after the messages are sent, so any later list change
                // from the host is not shown here.
                getActivity().finish();
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SALogUtil.insertSALog("665", 6625L, "Cancel");
                getActivity().finish();

            }
        });

        // Shows the scroll-to-top button while the first visible item is past position 0. Every
        // change of scroll state removes the pending hide task, and a new one is posted only when
        // scrolling stops, so the button disappears 7 seconds after the last scroll ends.
        mWatchAppsListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private final Runnable mHideScrollToTopTask = new Runnable() {
                @Override
                public void run() {
                    mScrollToTopButton.setVisibility(View.GONE);
                }
            };

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                recyclerView.removeCallbacks(mHideScrollToTopTask);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    recyclerView.postDelayed(mHideScrollToTopTask, 7000L);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // mlayoutManager is assigned in loadMyAppsList when the adapter is attached;
                // scroll events only arrive after that.
                if (mlayoutManager.findFirstVisibleItemPosition() > 0)
                    mScrollToTopButton.setVisibility(View.VISIBLE);
                else
                    mScrollToTopButton.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();
        customizeReorderActionBar();
        // Tapping the recents row asks the host to reorder its data by recents, then reloads and
        // locks the list and rebuilds the previews. The preference itself is not written until
        // Done is pressed.
        mSortByRecentsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUserLastSelectedRecent = true;
                mHostManagerInterface.orderMyAppsSetupData(mDeviceId, true);
                loadMyAppsList();
                mScrollToTopButton.setVisibility(View.GONE);
                updateRecyclerViewUI(true);
                mRefreshCircularView.run();
            }
        });

        // Tapping the custom row reloads the host's custom order and unlocks the list and the
        // preview row for dragging.
        mSortByCustomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUserLastSelectedRecent = false;
                mHostManagerInterface.orderMyAppsSetupData(mDeviceId, false);
                loadMyAppsList();
                updateRecyclerViewUI(false);
                mRefreshCircularView.run();
            }
        });

        setHasOptionsMenu(false);
    }

    private void refreshUI() {
        Log.d(TAG, "refreshUI");
        // When the feature is supported, the stored preference decides the mode; otherwise the
        // mode is always custom.
        boolean isRecentsOptionSelected = getSortByRecentValue();
        Log.d(TAG, "isSupportSortbyrecents  ::: " + isSupportSortbyrecents);

        if (isSupportSortbyrecents) {
            isRecentsOptionSelected = mHostManagerInterface.getPreBooleanWithFilename(mDeviceId, "isRecentsOptionSelected", "isRecentsOptionSelected_key");
            Log.d(TAG, "isRecentsOptionSelected  ::: " + isRecentsOptionSelected);
        }

        updateRecyclerViewUI(isRecentsOptionSelected);
    }

    /**
     * Sets the radios so exactly one is checked. In recents mode the bottom view is disabled and
     * dimmed to 37% opacity. The touch and key listeners return the mode flag, so in recents mode
     * they consume every event and block scrolling and dragging; in custom mode they return false
     * and leave normal handling intact.
     */
    private void updateRecyclerViewUI(boolean isRecentsOptionSelected) {
        Log.d(TAG, "updateRecyclerViewUI isRecentsOptionSelected " + isRecentsOptionSelected);

        mSortByRecentsButton.setChecked(isRecentsOptionSelected);
        mSortByCustomButton.setChecked(!isRecentsOptionSelected);
        mBottomView.setEnabled(!isRecentsOptionSelected);
        mBottomView.setClickable(!isRecentsOptionSelected);
        mBottomView.setFocusable(!isRecentsOptionSelected);

        if (isRecentsOptionSelected)
            mBottomView.setAlpha(0.37f);
        else
            mBottomView.setAlpha(1.0f);


        // This final copy is captured by the anonymous listeners below. Each call replaces all
        // four listeners, so the most recent mode always wins.
        final boolean isRecentsSelected = isRecentsOptionSelected;

        mScrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return isRecentsSelected;
            }
        });

        mScrollview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return isRecentsSelected;
            }
        });

        mWatchAppsListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return isRecentsSelected;
            }
        });

        mWatchAppsListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key is never consumed by the list, so back navigation still works while
                // the list is locked in recents mode.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return false;
                }

                return isRecentsSelected;
            }
        });
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        // The handler is unregistered and its queued messages dropped first. Clearing the weak
        // reference then makes any message that still arrives a no-op.
        ConnectionManager.getInstance().removeCMHandler(mMyAppsChangeHandler);
        mMyAppsChangeHandler.removeCallbacksAndMessages(null);
        mMyAppsChangeHandler.mActivity.clear();
        if (mWatchAppsLayoutAdapter != null) {
            // Releasing the adapter and detaching it and the key listener from the RecyclerView
            // removes references from the views back to this fragment.
            mWatchAppsLayoutAdapter.destroyAdapter();
            mWatchAppsLayoutAdapter = null;
        }
        if (mWatchAppsListView != null) {
            mWatchAppsListView.setAdapter(null);
            mWatchAppsListView.setOnKeyListener(null);
            mWatchAppsListView = null;
        }
        if (mMyAppsSetupList != null) {
            mMyAppsSetupList.clear();
            mMyAppsSetupList = null;
        }
        // The static handler is shared across instances, so it is set to null here to release it.
        if (mHandler != null) {
            mHandler = null;
        }
        super.onDestroy();
        // This only asks the runtime to collect garbage; nothing depends on it happening.
        System.gc();
    }

    /**
     * With recents support, this shows the sort rows, both subheaders and the Cancel and Done
     * buttons, and hides the plain reorder divider. Without it, the sort rows, headers and buttons
     * are hidden, and the divider is shown unless the watch reports "solis" as its release
     * version.
     */
    private void customizeReorderActionBar() {
        Log.i(TAG, "customizeActionBar()");
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.title_reorder);

        SettingDividerTextItem mTextDivider = (SettingDividerTextItem) mRootView.findViewById(R.id.reorder);
        if (isSupportSortbyrecents) {
            mBottomActionButtonContainer.setVisibility(View.VISIBLE);
            mTextDivider.setVisibility(View.GONE);
            mSortByRecentsView.setVisibility(View.VISIBLE);
            mSortByCustomView.setVisibility(View.VISIBLE);
            mSortBySubHeader.setVisibility(View.VISIBLE);
            mAppsOrderSSubHeader.setVisibility(View.VISIBLE);
        } else {
            if (HostManagerUtils.getSupportFeatureWearable(mDeviceId, "release.version").equalsIgnoreCase("solis"))
                mTextDivider.setVisibility(View.GONE);
            else
                mTextDivider.setVisibility(View.VISIBLE);
            mSortByRecentsView.setVisibility(View.GONE);
            mSortByCustomView.setVisibility(View.GONE);
            mSortBySubHeader.setVisibility(View.GONE);
            mAppsOrderSSubHeader.setVisibility(View.GONE);
            mBottomActionButtonContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the adapter through the drag-listener interface to begin a drag on a row.
     * mItemTouchHelper must already be attached by loadMyAppsList.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    public Runnable getRefreshCircularView() {
        return mRefreshCircularView;
    }

    /**
     * Converts dp to pixels using the current display density. For example, 126 dp at a density of
     * 3.0 gives 378 px; callers truncate the result to an int.
     */
    private float convert(int dp) {

        Resources res = getActivity().getApplicationContext().getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());

    }

    /**
     * Reuses the icon list if it exists. For each displayed app it fetches the image bytes by
     * image name from the host, keeps a local copy of the file, and decodes it into a drawable.
     * When the name or the bytes are missing, a placeholder drawable is added instead, so index i
     * always matches app i.
     */
    private void fillCircularList() {
        if (mAppIconsList != null) {
            mAppIconsList.clear();
        } else {
            mAppIconsList = new ArrayList<Drawable>();
        }

        if (mMyAppsSetupList != null) {
            int count = mMyAppsSetupList.size();
            for (int i = 0; i < count; i++) {
                String imgFileName = mMyAppsSetupList.get(i).getImageName();
                if (imgFileName != null) {
                    byte[] imgData = HostManagerInterface.getInstance().getImageByteArray(HostManagerUtils.getCurrentDeviceID(getActivity().getApplicationContext()), imgFileName);
                    if (imgData != null) {
                        HostManagerUtils.copyAppImageFile(getActivity().getApplicationContext(), imgFileName, imgData);
                        Bitmap bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getActivity().getApplicationContext().getResources(), bmp);
                        // add(i, ...) appends here, since i always equals the current size of the
                        // freshly cleared list.
                        mAppIconsList.add(i, bitmapDrawable);
                    } else {
                        Log.d(TAG, "imgData is null, Adding dummy drawable icon");

                        mAppIconsList.add(i, getActivity().getApplicationContext().getResources().getDrawable(R.drawable.galaxy_wearable)); // adding dummy image.
                    }
                } else {
                    mAppIconsList.add(i, getActivity().getApplicationContext().getResources().getDrawable(R.drawable.galaxy_wearable)); // adding dummy image.
                }
            }
        }
    }

    /**
     * Chooses how a single app left over after full pages is laid out. With the store app present
     * it is folded into slot 9 of the last page; otherwise it starts a new page.
     */
    private void populate(int count, int appsSize) {
        if (isApplistHasGalaxyAppStore) {
            populateLastIconInPeviousPage(count, appsSize);
        } else {
            populateLastIconInNextPage(count, appsSize);
        }
    }

    /**
     * Builds count previews, each 126 dp square, and adds them to the horizontal row. One and two
     * pages have dedicated branches, and three or more pages share a loop. Nothing is built if the
     * fragment is detached.
     */
    private void populateLastIconInNextPage(int count, int appsSize) {
        if (getActivity() == null)
            return;

        if (count == 1) {
            mCircularLayout = new CircularWatchLayout[count];
            mCircularLayout[0] = new CircularWatchLayout(getActivity(), 1);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) convert(126), (int) convert(126));
            mCircularLayout[0].setBackgroundResource(R.drawable.gm_app_reorder_bg);
            mCircleView.addView(mCircularLayout[0], params);
            mCircularLayout[0].circleImages[0].setBackgroundResource(R.drawable.b_home_screen_recents);

            // Slots 1 to 8 are emptied first, so slots past the last app show no icon.
            for (int i = 0; i < numberOfCircles; i++) {
                for (int j = 1; j < 9; j++) {
                    mCircularLayout[i].circleImages[j].setBackground(null);
                }
            }

            int k, j;
            // App k goes into slot k + 1, because slot 0 holds the recents icon.
            for (k = 0, j = 1; k < sizeOfApps; k++, j++) {
                mCircularLayout[0].circleImages[j].setBackground(mAppIconsList.get(k));
            }

        } else if (count == 2) {
            mCircularLayout = new CircularWatchLayout[count];
            mCircularLayout[0] = new CircularWatchLayout(getActivity(), 1);
            mCircularLayout[1] = new CircularWatchLayout(getActivity(), 2);

            mCircularLayout[0].setBackgroundResource(R.drawable.gm_app_reorder_bg);
            mCircularLayout[1].setBackgroundResource(R.drawable.gm_app_reorder_bg);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) convert(126), (int) convert(126));
            // With exactly two pages, a 36 dp gap separates them and no outer margins are set.
            params.rightMargin = (int) convert(36);
            mCircularLayout[0].setBackgroundResource(R.drawable.gm_app_reorder_bg);
            mCircleView.addView(mCircularLayout[0], params);

            params = new LinearLayout.LayoutParams((int) convert(126), (int) convert(126));

            mCircularLayout[0].circleImages[0].setBackgroundResource(R.drawable.b_home_screen_recents);
            for (int i = 0; i < numberOfCircles; i++) {
                for (int j = 1; j < 9; j++) {
                    mCircularLayout[i].circleImages[j].setBackground(null);
                }
            }

            // Page one is always full here, showing apps 0 to 7 in slots 1 to 8.
            for (int k = 0, j = 1; j < 9; k++, j++) {
                mCircularLayout[0].circleImages[j].setBackground(mAppIconsList.get(k));
            }

            // Page two takes apps from index 8 onward, stopping at slot 8. For example, 13 apps
            // put apps 8 to 12 into slots 1 to 5.
            for (int k = 8, j = 1; k < sizeOfApps && j < 9; k++, j++) {
                mCircularLayout[1].circleImages[j].setBackground(mAppIconsList.get(k));
            }

            mCircleView.addView(mCircularLayout[1], params);
        } else {
            mCircularLayout = new CircularWatchLayout[count];
            // Page i shows apps i*8 to i*8+7. For example, 20 apps give 3 pages, and the third
            // page shows apps 16 to 19 in slots 1 to 4.
            for (int i = 0; i < count; i++) {
                mCircularLayout[i] = new CircularWatchLayout(getActivity(), i + 1);
                mCircularLayout[i].setBackgroundResource(R.drawable.gm_app_reorder_bg);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) convert(126), (int) convert(126));
                for (int j = 1; j < 9; j++) {
                    mCircularLayout[i].circleImages[j].setBackground(null);
                }

                if (i == 0) {
                    mCircularLayout[i].circleImages[0].setBackgroundResource(R.drawable.b_home_screen_recents);
                    // The first page gets a 12 dp left margin. Inner gaps are 23 dp, and the last
                    // page gets a 12 dp right margin, set below.
                    params.leftMargin = (int) convert(12);
                }

                if (mAppIconsList != null) {
                    // The loop stops at whichever comes first, the end of the icon list or slot 8.
                    // Any index error raised by the slot array is logged and the remaining pages
                    // are still built.
                    for (int k = i * 8, j = 1; k < mAppIconsList.size() && j < 9; k++, j++) {

                        try {
                            mCircularLayout[i].circleImages[j].setBackground(mAppIconsList.get(k));
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Log.d(TAG, "ArrayIndexOutOfBounds in populate()");
                            e.printStackTrace();
                        }
                    }
                }

                if (i != count - 1) {
                    params.rightMargin = (int) convert(23);
                } else {
                    params.rightMargin = (int) convert(12);
                }

                mCircleView.addView(mCircularLayout[i], params);
            }

        }
    }

    /**
     * Same layout as populateLastIconInNextPage, except that when the app count leaves a remainder
     * of one after division by eight, that last app is drawn in slot 9 of the last page. This
     * matches calculateNumOfPage, which does not count a page for it.
     */
    private void populateLastIconInPeviousPage(int count, int appsSize) {
        if (getActivity() == null)
            return;

        if (count == 1) {
            mCircularLayout = new CircularWatchLayout[count];
            mCircularLayout[0] = new CircularWatchLayout(getActivity(), 1);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) convert(126), (int) convert(126));
            mCircularLayout[0].setBackgroundResource(R.drawable.gm_app_reorder_bg);
            mCircleView.addView(mCircularLayout[0], params);
            mCircularLayout[0].circleImages[0].setBackgroundResource(R.drawable.b_home_screen_recents);

            for (int i = 0; i < numberOfCircles; i++) {
                for (int j = 1; j < 9; j++) {
                    mCircularLayout[i].circleImages[j].setBackground(null);
                }
            }

			/* IMPORTANT CODE FOR AppsStore Icon disabled state change in previous trey */
            if (appsSize % 8 == 1 && appsSize != 1) {
                // Clears slot 9 before the loop below, which runs over every app, fills slots 1 up
                // to sizeOfApps. For example, 9 apps end up in slots 1 to 9.
                mCircularLayout[0].circleImages[9].setBackground(null);
            }

            int k, j;
            for (k = 0, j = 1; k < sizeOfApps; k++, j++) {
                mCircularLayout[0].circleImages[j].setBackground(mAppIconsList.get(k));
            }

        } else if (count == 2) {
            mCircularLayout = new CircularWatchLayout[count];
            mCircularLayout[0] = new CircularWatchLayout(getActivity(), 1);
            mCircularLayout[1] = new CircularWatchLayout(getActivity(), 2);

            mCircularLayout[0].setBackgroundResource(R.drawable.gm_app_reorder_bg);
            mCircularLayout[1].setBackgroundResource(R.drawable.gm_app_reorder_bg);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) convert(126), (int) convert(126));
            params.rightMargin = (int) convert(36);
            mCircularLayout[0].setBackgroundResource(R.drawable.gm_app_reorder_bg);
            mCircleView.addView(mCircularLayout[0], params);

            params = new LinearLayout.LayoutParams((int) convert(126), (int) convert(126));

            mCircularLayout[0].circleImages[0].setBackgroundResource(R.drawable.b_home_screen_recents);
            for (int i = 0; i < numberOfCircles; i++) {
                for (int j = 1; j < 9; j++) {
                    mCircularLayout[i].circleImages[j].setBackground(null);
                }
            }

            for (int k = 0, j = 1; j < 9; k++, j++) {
                mCircularLayout[0].circleImages[j].setBackground(mAppIconsList.get(k));
            }

			/* IMPORTANT CODE FOR AppsStore Icon disabled state change in previous trey */
            if (appsSize % 8 == 1) {
                mCircularLayout[1].circleImages[9].setBackground(null);
            }

            // This loop has no slot bound. With 17 apps, k runs from 8 to 16, so app 16 lands in
            // slot 9 of page two.
            for (int k = 8, j = 1; k < sizeOfApps; k++, j++) {
                mCircularLayout[1].circleImages[j].setBackground(mAppIconsList.get(k));
            }

            mCircleView.addView(mCircularLayout[1], params);
        } else {
            mCircularLayout = new CircularWatchLayout[count];
            for (int i = 0; i < count; i++) {
                mCircularLayout[i] = new CircularWatchLayout(getActivity(), i + 1);
                mCircularLayout[i].setBackgroundResource(R.drawable.gm_app_reorder_bg);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) convert(126), (int) convert(126));
                for (int j = 1; j < 9; j++) {
                    mCircularLayout[i].circleImages[j].setBackground(null);
                }

                if (i == 0) {
                    mCircularLayout[i].circleImages[0].setBackgroundResource(R.drawable.b_home_screen_recents);
                    params.leftMargin = (int) convert(12);
                }

                if (mAppIconsList != null) {
                    // Fills slots 1 to 8 of page i from the icon list, logging any index error
                    // without stopping.
                    for (int k = i * 8, j = 1; k < mAppIconsList.size() && j < 9; k++, j++) {

                        try {
                            mCircularLayout[i].circleImages[j].setBackground(mAppIconsList.get(k));
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Log.d(TAG, "ArrayIndexOutOfBounds in populate()");
                            e.printStackTrace();
                        }
                    }

					/* IMPORTANT CODE FOR "Galaxy App Store" disabled state in previous trey and add the icon in previous page */
                    if (appsSize % 8 == 1 && i == count - 1) {

                        mCircularLayout[i].circleImages[9].setBackground(null);

                        mCircularLayout[i].circleImages[9].setBackground(mAppIconsList.get(appsSize - 1));
                    }
                }

                if (i != count - 1) {
                    params.rightMargin = (int) convert(23);
                } else {
                    params.rightMargin = (int) convert(12);
                }

                mCircleView.addView(mCircularLayout[i], params);
            }

        }
    }

    /**
     * Runs when the watch reports a reorder. It refetches and refilters the list, rebuilds the
     * icons, page count and previews, and hands the new list to an existing adapter. Unlike
     * loadMyAppsList, it never creates or attaches an adapter.
     */
    private void myAppsHandler() {
        Log.i(TAG, "myAppsHandler()");
        mMyAppsSetupList = mHostManagerInterface.getMyAppsSetup(mDeviceId);
        mUnhideAppsSetupList= getUnHiddenMyAppList(mMyAppsSetupList);

        // The unhidden list is derived from the raw list before that list is replaced by its
        // filtered form.
        mMyAppsSetupList = getDisplayAppList(mMyAppsSetupList);

        if (mMyAppsSetupList != null) {
            sizeOfApps = mMyAppsSetupList.size();
        }


        fillCircularList();
        numberOfCircles = calculateNumOfPage(sizeOfApps);
        mCircleView.removeAllViews();
        populate(numberOfCircles, sizeOfApps);

        if (mWatchAppsLayoutAdapter != null) {
            if (mMyAppsSetupList != null) {
                mWatchAppsLayoutAdapter.setMyAppsList(mMyAppsSetupList);
                mWatchAppsLayoutAdapter.notifyDataSetChanged();
            }
        }

        if (isSupportSortbyrecents) {
            boolean isRecentsOptionSelected = getSortByRecentValue();
            // When the stored preference differs from the row last tapped here, the stored
            // preference wins. The radios and input locking are then reset to the saved mode.
            if (isUserLastSelectedRecent != isRecentsOptionSelected) {
                updateRecyclerViewUI(isRecentsOptionSelected);
            }
        }
    }

    /**
     * Enables the first action bar button when the apps list adapter reports apps that are not
     * preloaded; otherwise it removes all action bar buttons.
     */
    private void checkUninstallState() {
        Log.i(TAG, "checkUninstallState()" + " - HMWatchAppsListAdapter.getNotPreloadCount(): " + HMWatchAppsListAdapter.getNotPreloadCount());

        if (HMWatchAppsListAdapter.getNotPreloadCount() > 0)
            mActionBarHelper.enableActionBarButton(0);
        else
            mActionBarHelper.removeAllActionBarButtons();

    }

    private ArrayList<MyAppsSetup> getDisplayAppList(ArrayList<MyAppsSetup> mMyAppsDisplayList) {

        // Both branches build and return a new list, so the result is never null; a null input
        // gives an empty list.
        return mIsGearSupportHideApps ? getUnHiddenMyAppList(mMyAppsDisplayList):getWidgetOnlySupportMyAppList(mMyAppsDisplayList);

    }

    /**
     * Adds only non-null entries whose getAppType() is false and that are not flagged as not
     * displayable. Entries whose getAppType() is true are never added, and the inner search over
     * them does not affect the result. A null input returns an empty list.
     */
    private ArrayList<MyAppsSetup> getWidgetOnlySupportMyAppList(ArrayList<MyAppsSetup> widgetIncludingMyAppsList) {
        Log.i(TAG, "getWidgetOnlySupportMyAppList()");
        ArrayList<MyAppsSetup> widgetOnlySupportMyAppsList = new ArrayList<MyAppsSetup>();

        if (widgetIncludingMyAppsList == null) {
            return widgetOnlySupportMyAppsList;
        }

        for (MyAppsSetup myApp : widgetIncludingMyAppsList) {
            if (myApp != null) {
                if (myApp.getAppType()) {
                    String widgetPkgName = myApp.getPackageName();

                    for (MyAppsSetup myApps2 : widgetIncludingMyAppsList) {
                        if (myApps2 != null && !myApps2.getAppType() && myApps2.getPackageName() != null) {
                            if (myApps2.getPackageName().equals(widgetPkgName)) {
                                break;
                            }
                        }

                    }
                } else {
                    if (!myApp.isNotDisplayable()) {
                        widgetOnlySupportMyAppsList.add(myApp);
                    }
                }

            }
        }

        return widgetOnlySupportMyAppsList;
    }

    /**
     * Starts from getWidgetOnlySupportMyAppList and additionally drops entries whose hide state is
     * set. The result is therefore always a subset of that list and never null.
     */
    private ArrayList<MyAppsSetup> getUnHiddenMyAppList(ArrayList<MyAppsSetup> hiddenIncludingMyAppsList) {
        Log.i(TAG, "getUnHiddenMyAppList()");
        ArrayList<MyAppsSetup> widgetOnlySupportMyAppList = getWidgetOnlySupportMyAppList(hiddenIncludingMyAppsList);
        ArrayList<MyAppsSetup> unHiddenMyAppsListMyAppsList = new ArrayList<>();

        for (MyAppsSetup myApp : widgetOnlySupportMyAppList) {
            if (myApp != null) {
                if (myApp.getHideState()) {
                    Log.i(TAG, myApp.getName() + " is Hidden");
                    continue;
                }
                if (!myApp.isNotDisplayable()) {
                    unHiddenMyAppsListMyAppsList.add(myApp);
                }
            }
        }

        return unHiddenMyAppsListMyAppsList;
    }


    /**
     * Being static with a weak reference, the handler does not keep the fragment reachable while
     * messages are queued, and messages arriving after the fragment is gone are ignored.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<HMWatchAppsLayout> mActivity;

        public MyHandler(HMWatchAppsLayout activity) {
            mActivity = new WeakReference<HMWatchAppsLayout>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HMWatchAppsLayout activity = mActivity.get();
            if (activity != null) {
                if (msg.what == GlobalConst.JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE) {
                    Log.i(TAG, "mMyAppsChangeHandler() JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE");
                    // The reorder update touches views and resources, so it runs only while the
                    // fragment is attached to its activity.
                    if (activity.isAdded()) {
                        activity.myAppsHandler();
                    }
                } else if (msg.what == GlobalConst.JSON_MESSAGE_SET_MYAPSS_DATA_FROM_APPSIDE) {
                    Log.i(TAG, "mMyAppsChangeHandler() GlobalConst.JSON_MESSAGE_SET_MYAPSS_DATA_FROM_APPSIDE");
                    // App-data and locale changes both go through the full reload, which also
                    // updates the adapter's list.
                    activity.loadMyAppsList();
                } else if (msg.what == GlobalConst.JSON_MESSAGE_LOCALE_CHANGED_FROM_WEARABLE) {
                    Log.i(TAG, "mMyAppsChangeHandler() GlobalConst.JSON_MESSAGE_LOCALE_CHANGED_FROM_WEARABLE");
                    activity.loadMyAppsList();
                } else if (msg.what == GlobalConst.JSON_MESSAGE_MGR_SETTING_APPS_ORDER_TYPE_REQ) {
                    Log.i(TAG, "mMyAppsChangeHandler() GlobalConst.JSON_MESSAGE_MGR_SETTING_APPS_ORDER_TYPE_REQ");
                    // An incoming order-type message closes the whole screen.
                    activity.getActivity().finish();
                }
            }
        }
    }


    /**
     * Checks whether the view's horizontal extent lies fully inside the visible region of the
     * scroll view, which is measured in content coordinates. For example, with a visible range of
     * 0 to 400 and a view spanning 500 to 878, the result is false and moveleft becomes false.
     */
    private boolean isViewVisible(View view) {

        boolean flag = true;
        Rect scrollBounds = new Rect();
        mScrollview.getDrawingRect(scrollBounds);
        float left = view.getX();
        float right = left + view.getWidth();
        if (!(scrollBounds.left <= left && scrollBounds.right >= right)) {
            flag = false;
            // When the view is not fully visible, moveleft records the side it lies on: true if it
            // begins left of the visible region, false otherwise.
            if (scrollBounds.left > left) {
                moveleft = true;
            } else {
                moveleft = false;
            }


        }

        return flag;
    }

    /**
     * Scans the unfiltered app list for an entry whose package and class names both equal the
     * store app's fixed identifier. It returns false when the list is null or has no such entry.
     */
    public boolean isGearInstalledGalaxyAppStore() {

        ArrayList<MyAppsSetup> GearOStorewatchAppList = mHostManagerInterface.getMyAppsSetup(mDeviceId);

        if (GearOStorewatchAppList != null) {
            for (MyAppsSetup appItem : GearOStorewatchAppList) {
                if (appItem.getPackageName().equals("com.samsung.gearstore") && appItem.getClassName().equals("com.samsung.gearstore")) {
                    Log.d(TAG, "Galaxy App store App installed in Gear");
                    return true;
                }

            }
        } else {
            Log.d(TAG, "Galaxy App store App not installed in Gear");
            return false;
        }
        Log.d(TAG, "Galaxy App store App not installed in Gear");
        return false;
    }

    /**
     * After 200 ms, scrolls so the page's left edge meets the viewport's left edge when moving
     * left, or its right edge meets the viewport's right edge otherwise. For example, right edge
     * 878 and width 400 scroll to 478.
     */
    private void autoSmoothScroll(final View v, Boolean leftmove) {

        final Boolean left = leftmove;

        mScrollview.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (left) {
                    mScrollview.smoothScrollTo(v.getLeft(), 0);
                } else {
                    mScrollview.smoothScrollTo(v.getRight() - mScrollview.getWidth(), 0);
                }
            }
        }, 200);
    }

    /**
     * Counts pages of eight apps, or finds the page holding position size - 1 when called with an
     * index plus one. Without the store app the result is the ceiling of size/8: 16 gives 2 and 17
     * gives 3. With the store app, a remainder of one is folded into the previous page only when
     * size equals the total count. So with 17 apps, 17 gives 2, but with 25 apps, 17 gives 3. A
     * size of 0 without the store app gives 0.
     */
    public int calculateNumOfPage(int size) {
        //With hide-apps support, zero or one visible app fits on a single page
        int value = 1;
        if(mIsGearSupportHideApps){
            Log.d(TAG,"mUnhideAppsSetupList.size :: "+mUnhideAppsSetupList.size());
            if(mUnhideAppsSetupList.size() == 0 || mUnhideAppsSetupList.size() == 1){
                return value;
            }
        }

        if (isApplistHasGalaxyAppStore) {
            if (size % 8 == 0) {
                value = size / 8;
            } else if (size % 8 == 1) {
                if (size == sizeOfApps) {
                    Log.d(TAG, "calculate num of circles :: applist has Only one extra icon for next tray add it to previous tray");
                    value = size / 8;
                } else {
                    value = (size / 8) + 1;
                }
            } else {
                value = (size / 8) + 1;
            }
        } else {
            value = (size % 8 == 0) ? (size / 8) : ((size / 8) + 1);
        }

        return value;
    }

    /**
     * Same as calculateNumOfPage, except that a remainder of one is always folded, whatever the
     * total. For example, 9 gives 1 and 17 gives 2.
     */
    public int calculateNumOfCircles(int size) {
        //With hide-apps support, zero or one visible app fits on a single page
        int value = 1;

        if(mIsGearSupportHideApps){
            Log.d(TAG,"mUnhideAppsSetupList.size :: "+mUnhideAppsSetupList.size());
            if(mUnhideAppsSetupList.size() == 0 || mUnhideAppsSetupList.size() == 1){
                return value;
            }
        }

        if (isApplistHasGalaxyAppStore) {
            if (size % 8 == 0) {
                value = size / 8;
            } else if (size % 8 == 1) {
                Log.d(TAG, "calculate num of circles :: applist has Only one extra icon for next tray add it to previous tray");
                value = size / 8;
            } else {
                value = (size / 8) + 1;
            }
        } else {
            value = (size % 8 == 0) ? (size / 8) : ((size / 8) + 1);
        }

        return value;
    }

    /**
     * Mirrors a list move in the preview. It swaps the two icons, shows the target page number
     * when the move crosses pages, repaints every page from the swapped icon list, scrolls the
     * target page into view, and dims everything except the dropped icon.
     */
    public void drag(int from, int to) {
        Log.d(TAG, "Reorder :: onDrag");
        if (from != to) {
            try {
                Collections.swap(mAppIconsList, from, to);

                //toast for showing page number.
                int fromPage = calculateNumOfPage(from + 1);
                // Positions map to pages through position + 1. For example, without the store app,
                // a move from 7 to 8 goes from page 1 to page 2, so a toast shows page 2 and is
                // cancelled after 500 ms.
                int toPage = calculateNumOfPage(to + 1);
                if (fromPage != toPage) {
                    final Toast mToast = Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.reorder_page, toPage), Toast.LENGTH_SHORT);
                    mToast.show();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mToast.cancel();
                        }
                    }, 500);
                }

                // Repaints from index 0 on every page, so any earlier drag result is redrawn
                // consistently from the swapped list.
                int numberOfcircles = calculateNumOfPage(sizeOfApps);
                for (int i = 0; i < numberOfcircles; i++) {
                    for (int k = i * 8, j = 1; k < sizeOfApps && j < 9; k++, j++) {
                        mCircularLayout[i].circleImages[j].setBackground(mAppIconsList.get(k));
                    }
                    /* code for Galaxy App store icon remove from tray and again add into same tray */
                    if (sizeOfApps % 8 == 1 && i == numberOfcircles - 1 && isApplistHasGalaxyAppStore) {
                        mCircularLayout[i].circleImages[9].setBackground(null);
                        mCircularLayout[i].circleImages[9].setBackground(mAppIconsList.get(sizeOfApps - 1));
                    }
                }


                // The target page number is converted to a zero-based index into mCircularLayout.
                // isViewVisible sets moveleft, which chooses which edge to align.
                int toPageIndex = calculateNumOfPage(to + 1);
                toPageIndex -= 1;
                if (!isViewVisible(mCircularLayout[toPageIndex])) {
                    if (moveleft)
                        autoSmoothScroll(mCircularLayout[toPageIndex], true);
                    else
                        autoSmoothScroll(mCircularLayout[toPageIndex], false);


                }

                for (int i = 0; i < numberOfcircles; i++) {
                    // The recents icon is dimmed to alpha 125 on every drag, as part of the
                    // dimming below.
                    mCircularLayout[0].circleImages[0].getBackground().setAlpha(125);

                    for (int k = i * 8, j = 1; k < sizeOfApps && j < 9; k++, j++) {

						/* Dim every icon except the one at the drop position */
                        if (toPageIndex == 0 && i == 0) {
                            // Slot j holds position (j - 1) + i*8. For example, with to = 10, page
                            // index 1 keeps slot 3 at full opacity, and every other icon on every
                            // page drops to alpha 125.
                            if (j != (to + 1)) {
                                mCircularLayout[i].circleImages[j].getBackground().setAlpha(125);
                            }
                        } else if (toPageIndex == i) {
                            if (j != ((to - i * 8) + 1)) {
                                mCircularLayout[i].circleImages[j].getBackground().setAlpha(125);
                            }
                        } else {
                            mCircularLayout[i].circleImages[j].getBackground().setAlpha(125);
                        }
                    }
                }

            } catch (ArrayIndexOutOfBoundsException e) {
                // An index error from a slot or page lookup aborts the rest of the repaint, and
                // the error is only logged.
                Log.d(TAG, "ArrayIndexOutOfBounds in populate()");
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies one alpha value to the recents icon, every filled app slot and the folded slot 9.
     * Calling it with 255 undoes the per-icon dimming left by drag.
     */
    public void updateCircularViewAlpha(int alpha) {
        mCircularLayout[0].circleImages[0].getBackground().setAlpha(alpha);
        for (int i = 0; i < numberOfCircles; i++) {
            for (int k = i * 8, j = 1; k < sizeOfApps && j < 9; k++, j++) {
                mCircularLayout[i].circleImages[j].getBackground().setAlpha(alpha);
            }
            /* code for Galaxy App store icon remove from tray and again add into same tray */

            if (i == numberOfCircles - 1 && sizeOfApps % 8 == 1 && sizeOfApps > 1 && isApplistHasGalaxyAppStore) {
                mCircularLayout[i].circleImages[9].getBackground().setAlpha(alpha);
            }
        }
    }

    /**
     * Reloads the list from the host. It returns early, keeping the previous state, when the
     * interface or the raw list is null. Otherwise it filters the list, creates the adapter on
     * first use or updates it later, and records sizeOfApps.
     */
    public void loadMyAppsList() {
        if (mHostManagerInterface == null) {
            Log.e(TAG, "loadMyAppsList() mHostManagerInterface is Null");
            return;
        }
        mMyAppsSetupList = mHostManagerInterface.getMyAppsSetup(mDeviceId);
        // Computed before the null check; getUnHiddenMyAppList turns a null list into an empty
        // one, so page counting never sees null here.
        mUnhideAppsSetupList = getUnHiddenMyAppList(mMyAppsSetupList);

        if (mMyAppsSetupList == null) {
            Log.e(TAG, "loadMyAppsList mMyAppsSetupList is null");
            return;
        } else {
            Log.d(TAG, "*** mMyAppsSetupList ***");

            for (MyAppsSetup myAppsSetup : mMyAppsSetupList) {
                Log.d(TAG, "getName : " + myAppsSetup.getName());
                Log.d(TAG, "getClassName : " + myAppsSetup.getClassName());
                Log.d(TAG, "getImageName : " + myAppsSetup.getImageName());
                Log.d(TAG, "===========================================");
            }
        }
        mMyAppsSetupList = getDisplayAppList(mMyAppsSetupList);

        if (mMyAppsSetupList != null) {
            if (mWatchAppsLayoutAdapter == null) {
                mWatchAppsLayoutAdapter = new HMWatchAppLayoutAdapter(getActivity(), mMyAppsSetupList, HMWatchAppsLayout.this);
            } else {
                mWatchAppsLayoutAdapter.setMyAppsList(mMyAppsSetupList);
                mWatchAppsLayoutAdapter.notifyDataSetChanged();
            }
            sizeOfApps = mMyAppsSetupList.size();
            Log.d(TAG, "loadMyAppsList() mMyAppsSetupList.size() = " + mMyAppsSetupList.size());
        } else {
            Log.d(TAG, "mMyAppsSetupList is null !!  sizeOfApps = 0");
            sizeOfApps = 0;
        }
        // The adapter, layout manager, drag helper and divider decoration are wired only when the
        // attached adapter differs from the current one, which in practice means the first
        // successful load. Later calls only refresh the adapter's data.
        if (mWatchAppsListView != null && mWatchAppsListView.getAdapter() != mWatchAppsLayoutAdapter) {
            mWatchAppsListView.setAdapter(mWatchAppsLayoutAdapter);
            mWatchAppsListView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getActivity()));

            ItemTouchHelper.Callback callback = new HMRecyclerViewTouchHelperCallback(mWatchAppsLayoutAdapter);

            mItemTouchHelper = new ItemTouchHelper(callback);
            mItemTouchHelper.attachToRecyclerView(mWatchAppsListView);
            mlayoutManager = (LinearLayoutManager) mWatchAppsListView.getLayoutManager();
            // numberOfCircles is set here because the section callback handed to the decorator
            // below reads it.
            numberOfCircles = calculateNumOfPage(sizeOfApps);

            // The decorator receives sizeOfApps as it is at wiring time and asks
            // getSectionCallback where to draw page headers.
            RecyclerView.ItemDecoration dividerItemDecoration = new
                    DividerItemDecorator(getActivity(), getResources().getDimensionPixelSize(R.dimen.apps_reorder_header_height), getActivity().getApplicationContext().getResources().getDrawable(R.drawable.app_reorder_divider), getSectionCallback(), sizeOfApps);
            mWatchAppsListView.addItemDecoration(dividerItemDecoration);
        }
    }

    /**
     * Holds the text of the last order saved by updateAppsorderlist(true). The Done handler logs
     * it.
     */
    private String mOrderedListToSAlog = "";

    /**
     * Builds the order to save. A fixed task-manager entry always comes first. For each displayed
     * app, in current list order, the first stored order entry with the same package and class
     * name is appended, and apps with no stored entry are left out. Nothing happens when the host
     * has no stored order.
     */
    public void updateAppsorderlist(boolean saveToXml) {
        Log.d(TAG, "updateAppsorderlist()");
        ArrayList<AppsOrderSetup> orderedMyAppsOrderList = new ArrayList<>();
        ArrayList<AppsOrderSetup> mAppsOrderSetupList = mHostManagerInterface.getAppsOrderSetup(mDeviceId);

        if (mAppsOrderSetupList == null) {
            Log.d(TAG, "updateAppsorderlist mAppsOrderSetupList is null!");

        } else {
            AppsOrderSetup temp = new AppsOrderSetup("com.samsung.w-taskmanager", "com.samsung.w-taskmanager");
            orderedMyAppsOrderList.add(temp);

            if (mMyAppsSetupList == null) {
                Log.d(TAG, "updateAppsorderlist mMyAppsSetupList is null!");
            } else {

                for (int k = 0; k < mMyAppsSetupList.size(); k++) {
                    String packagename_r = mMyAppsSetupList.get(k).getPackageName();
                    String classname_r = mMyAppsSetupList.get(k).getClassName();
                    for (AppsOrderSetup myAppsorderItem : mAppsOrderSetupList) {
                        String packageName = myAppsorderItem.getPackageName();
                        String className = myAppsorderItem.getClassName();

                        Log.d(TAG, "updateAppsorderlist orderMyAppsSetupData() packageName : " + packageName + ", className : " + className);
                        if ((packagename_r.equals(packageName) && (classname_r.equals((className))))) {
                            orderedMyAppsOrderList.add(myAppsorderItem);
                            break;
                        }
                    }

                }

                // The order is saved only when saveToXml is true. The reorder message is sent
                // whenever sorting by recents is unsupported, whether or not anything was saved.
                if (saveToXml) {
                    mHostManagerInterface.setAppsOrderSetup(mDeviceId, orderedMyAppsOrderList);
                    mOrderedListToSAlog = orderedMyAppsOrderList.toString();
                }

                if (!isSupportSortbyrecents) {
                    sendXMLToGear();
                }
            }
        }

    }

    private void sendXMLToGear() {
        Log.d(TAG, "start sendXMLToGear()");
        // The message carries an empty payload, and the device id is looked up again rather than
        // taken from mDeviceId.
        mHostManagerInterface.sendJSONDataFromApp(HostManagerUtils.getCurrentDeviceID(getActivity()), GlobalConst.JSON_MESSAGE_SET_MYAPSS_REORDER_FROM_APPSIDE, "");
    }

    /**
     * Places page headers on the list at positions 9, 17, 25 and so on, up to the current page
     * count; positions 0 and 1 never get one. For example, with numberOfCircles = 2, position 9
     * maps to page 2 and gets a header, but position 17 maps to page 3 and does not.
     */
    private DividerItemDecorator.SectionCallback getSectionCallback() {
        return new DividerItemDecorator.SectionCallback() {
            @Override
            public boolean isSection(int position) {
                boolean isSection = (position == 0) ? false :
                        ((position - 1) / 8 + 1 <= numberOfCircles) ? ((position - 1) == 0)
                                ? false : ((position - 1) % 8 == 0) ? true : false : false;

                return isSection;
            }

            @Override
            public CharSequence getSectionHeader(int position) {
                // The header text is the page number for the position, (position - 1) / 8 + 1. For
                // example, position 9 gives page 2.
                int pageNum = (((position) - 1) / 8 + 1);

                return getResources().getString(R.string.reorder_page, pageNum);
            }
        };
    }
}
