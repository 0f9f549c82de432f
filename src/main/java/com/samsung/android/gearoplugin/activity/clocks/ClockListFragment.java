/*
 * Shows the watch faces installed on the connected wearable as a grid, together with up to three
 * featured faces that are not installed, and offers uninstall, share, sort-order and drag-reorder
 * modes. Loading goes through bestEffortBackendrun: onResumeContents checks and syncs resources
 * off the main thread, then posts to mHandler, which leads through initClocksGridView, initAdapter
 * and asyncInitAdapter to a ClockFragmentAdapter filled with decoded bitmaps. Later changes arrive
 * as ClockListHandler messages and broadcasts, and most of them end in
 * notifyDataSetChangedToGridView. The click, drag and menu code share mClocksSetupList and
 * mClocksOrderSetupList, and ClockUtils holds the global delete mode. onDestroy releases the
 * receiver registered in onCreateView and the host-manager listeners set in onResumeContents.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMConnectionStatusTab;
import com.samsung.android.gearoplugin.activity.HMKillableActivity;
import com.samsung.android.gearoplugin.activity.HMRootActivity;
import com.samsung.android.gearoplugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearoplugin.activity.HMTabsSubscriber;
import com.samsung.android.gearoplugin.activity.ITabs;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsMain;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsParser;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.commonui.CustomDialog;
import com.samsung.android.gearoplugin.commonui.UIUtils;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.pm.GalaxyApps;
import com.samsung.android.gearoplugin.pm.appinfopromotion.GearWatchFaceAdapter;
import com.samsung.android.gearoplugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearoplugin.pm.webstore.MobileWebStoreConfig;
import com.samsung.android.gearoplugin.pm.webstore.MobileWebStoreUtils;
import com.samsung.android.gearoplugin.util.ClockArrayList;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.WatchFacePromotion;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Uninstall results arrive through onClockUninstallResultReceived, which turns them into messages
 * for ClocksUninstallHandler. Action-bar up presses arrive through closeScreen.
 */
public class ClockListFragment extends BaseFragment implements HostManagerInterface.clockUninstallResultReceiver, ActionBarHelper.ActionBarListener {

    private static final String TAG = ClockListFragment.class.getSimpleName();
    /**
     * Set to this in both onCreateView and onStart, so it refers to the instance that last ran
     * either method; onDestroy does not clear it.
     */
    public static ClockListFragment mClockListFragment = null;
    public static int scrollDirection = 1;
    private static final String WATCH_FACE_FOLDER_NAME = "watch_face";
    private static final String FEATURED_CARD_FOLDER_NAME = "featured_card";
    public static final int SCROLL_UP = 1;
    public static final int SCROLL_DOWN = 2;
    private static final int COMMON_INDEX_ZERO = 0;
    /**
     * Passed as the last argument when the sort-order dialog list is filled; what it controls is
     * decided inside CustomDialog.
     */
    private static final int SORT_BY_ITEM_SIZE = 17;
    /**
     * Static click-routing flags read by mOnGridItemClickListener. While isLongClickOnItem is
     * true, a click starts a drag instead of a selection. A plain click is handled only while
     * isClickOnItem is true, and the listener then resets it to false, so repeated touches are
     * ignored until something sets it again. Being public and static, both flags are shared by
     * every instance of the fragment.
     */
    public static boolean isLongClickOnItem = false;
    public static boolean isClickOnItem = false;
    /**
     * Says whether the grid accepts input in the tabbed root activity. The tab listener and
     * setupInitialUI recompute it from ClockUtils.canWFTabBeEnabled, and menu preparation and the
     * click listener read it.
     */
    public static boolean isWFTabEnabled = false;
    private static final int COMMON_INDEX_ONE = 1;

    private ClockPreviewFragment mPreviewFragment;
    private View rootView;
    /**
     * Receives host-manager callbacks once onResumeContents registers it; its messages are dropped
     * when the fragment is no longer added.
     */
    private final ClockListHandler mClockListHandler = new ClockListHandler(this);
    /**
     * Besides uninstall messages, this handler is the target for every runnable posted back from
     * background work. A Handler built without a looper argument binds to the looper of the thread
     * that constructs the fragment.
     */
    private final ClocksUninstallHandler mHandler = new ClocksUninstallHandler(this);
    public ClockGridView mClockGridView = null;
    /**
     * Holds the absolute paths of the cached featured-card images.
     * fetchGearWatchFaceImagesFromCache clears and refills it, and the set is handed to
     * GearWatchFaceAdapter.
     */
    public HashSet<String> mIconFileNames = new HashSet<String>();
    private ArrayList<WatchFacePromotion> appInfoPromotion;
    private View mViewUnderDrag;
    private Animation mSnakeAnim;
    public ArrayList<String> photoList;
    private boolean fromPhotoList;


    /**
     * When true, the next onResumeContents skips its background reload and only resets this flag.
     */
    boolean mIsDragging = false;
    private HostManagerInterface mHostManagerInterface = null;
    private String mDeviceId = null;
    private boolean mIsWC1 = false;
    private int mScreenOrientation;
    private Context mContext;
    private ClocksSetup mIdleClock;
    /**
     * All clocks as returned by ClockUtils. When an order list exists, grid positions are mapped
     * to indexes in this list through the adapter.
     */
    private ClockArrayList<ClocksSetup> mClocksSetupList = null;
    /**
     * Display order of the clocks outside WC1. The drag animations reorder it in place, and this
     * order is what gets sent to the wearable.
     */
    private ArrayList<ClocksOrderSetup> mClocksOrderSetupList = null;
    public ClockFragmentAdapter mClockFragmentAdapter = null;
    private ClockScrollView mClockScrollView = null;
    private GridView mFeaturedGridView = null;
    private GearWatchFaceAdapter mFeaturedAdapter = null;
    private TextView mMoreTextView = null;
    private TextView mTextView = null;
    private RelativeLayout mRelLayout = null;
    private RelativeLayout mRelLayout2 = null;
    private RelativeLayout mAODButtonHelpPopupLayout = null;
    private ImageView mAODButtonHelpPopupCancelButton = null;

    /**
     * Set when the create-clock entry is tapped and reset by onResumeContents; while it is true,
     * further grid selections are only logged.
     */
    private boolean mIsCreatingClock = false;
    private MenuItem mCancelMenu;
    private MenuItem mCancelMenuPop = null;
    private MenuItem mUninstall = null;
    private MenuItem mShare = null;
    private MenuItem mSortBy = null;
    private boolean mIsSortbyRecent = false;
    private boolean mIsSortbyRecentFeatureSupported = false;

    //for sortby feature
    private int mVacantPos = 0;
    /**
     * True while the uninstall or share selection mode is active; setDeleteState copies it into
     * the ClockUtils delete mode that the rest of the code reads.
     */
    private boolean mIsClickedDelete = false;

    private CustomDialog mReorderTypeSelectionDialog = null;
    /**
     * Set when a drag leaves an item view, so ACTION_DRAG_ENDED still sends the new order even if
     * no drop landed on another item.
     */
    private boolean mIsDragExited = false;

    /**
     * Three title selectors compared by value. mCurrentActionBarTitle picks among them in
     * getActionBarTitle, and also decides which analytics event the done and back actions log.
     */
    private int TitleActionBarDefault = 0;
    private int TitleActionBarUninstall = 1;
    private int TitleActionBarShare = 2;
    private int mCurrentActionBarTitle = TitleActionBarDefault;
    /**
     * Set once the watch-face sync listener is registered; resumeIfNotSycned reloads only while it
     * is false.
     */
    public boolean mRegisteredSync = false;
    private View progressBarLayout = null;

    /**
     * Result of the last featured-faces check; setNetworkConnected shows or hides the featured
     * section according to it.
     */
    private boolean isFeaturedGearAppsForYouAvailable = false;
    /**
     * Prevents a second background load from starting. onResumeContents sets it, and it is cleared
     * when the grid gets built, either by the main-thread continuation or by the resource-sync
     * broadcast.
     */
    private boolean isAsyncTaskExecuting = false;
    /**
     * Computed by checkWatchfaceResourceLoaded. When it is true, the grid is not built and the
     * wearable has already been asked for the resources.
     */
    private boolean isRscFileNotLoaded = false;

    /**
     * Set after a user selection. The screen-reader branch of notifyDataSetChangedToGridView
     * clears it, either at once or after a delay.
     */
    protected boolean mIsClockItemClicked = false;
    /**
     * Carries only the delayed auto-unblock of setBlockItemClick, so
     * removeCallbacksAndMessages(null) can cancel it without touching the other handlers.
     */
    private Handler mBlockItemHandler = new Handler();

    /**
     * Subscribed in onActivityCreated and unsubscribed in onDestroy. On each connection-tab action
     * it re-evaluates whether the grid may be used, then enables or disables it.
     */
    private final ITabs.IConnectTabListener mConnectedTabListener = new ITabs.IConnectTabListener() {
        @Override
        public void action(int tabId) {
            isWFTabEnabled = ClockUtils.canWFTabBeEnabled(mContext);
            enableClockListFragment(isWFTabEnabled);
        }
    };

    /**
     * Passed to the host manager by syncGearWatchFaceInfo. Only message 100 is acted on, and all
     * it does is re-apply the featured-section visibility.
     */
    private Handler WatchFaceListener = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "WatchFaceListener handleMessage() - msg : " + msg.what);
            switch (msg.what) {
                case 100:
                    try {
                        // The cast is guarded, so a non-Boolean obj only prints a stack trace and
                        // skips the visibility update; the Boolean value itself is only logged.
                        boolean refreshApps = (Boolean) msg.obj;
                        Log.d(TAG, "WatchFaceListener handleMessage() refreshApps : " + refreshApps);
                        setNetworkConnected();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    private ReorderDialogCancelHandler mReorderDialogCancelHandler = new ReorderDialogCancelHandler(this);
    private ReorderDialogSingleSelectHandler mReorderDialogSingleSelectHandler = new ReorderDialogSingleSelectHandler(this);

    /**
     * Switches the grid between usable and dimmed. Disabling removes the item click listener,
     * hides the progress view, closes the sort dialog and leaves delete mode. Enabling restores
     * the listener and shows progress again if resources are still unsynced. Menu items follow the
     * same flag: uninstall and share only when a deletable clock exists, sort-by only when that
     * feature is supported.
     */
    public void enableClockListFragment(boolean bEnable) {
        Log.d(TAG, "enableClockListFragment layout :: " + mClockGridView + "   bEnable :: " + bEnable);
        Log.d(TAG, "mOnGridItemClickListener=" + mOnGridItemClickListener);
        if (mClockGridView != null) {
            Log.d(TAG, "onitemClickListener=" + mClockGridView.getOnItemClickListener());
        }
        if (mClockGridView != null) {
            mClockGridView.setEnabled(bEnable);
            // A disabled grid stays visible at 40 percent opacity rather than being hidden.
            mClockGridView.setAlpha(bEnable ? 1.0f : 0.4f);
            if (!bEnable) {
                mClockGridView.setOnItemClickListener(null);
                showProgress(false);
                if (mReorderTypeSelectionDialog != null) {
                    mReorderTypeSelectionDialog.dismiss();
                }
            } else {
                // Progress replaces the list only while the resource folder or the clock data fail
                // the sync check and the tab is allowed to be used.
                if (!isClockRscAndImagesAreSynced() && isWFTabEnabled) {
                    showProgress(true);
                }
                mClockGridView.setOnItemClickListener(mOnGridItemClickListener);
            }
            // Leaving delete mode here keeps a disabled grid from staying in its filtered,
            // deletable-only state; the adapter's uninstall dialog is turned off too.
            if (!bEnable && ClockUtils.isWatchfaceDeleteMode()) {
                setDeleteState(false);
                mClockFragmentAdapter.disAbleUninstallDialog();
            }

            // Child views are toggled separately, because setEnabled on a ViewGroup does not pass
            // the state down to the item views it already holds.
            disableClockGridViewChildren(bEnable);
        }
        if (hasDeletableClock()) {
            if (mUninstall != null) {
                mUninstall.setVisible(bEnable);
            }
            if (shareOptionSupported()) {
                mShare.setVisible(bEnable);
            }
        }
        // Sort settings are re-read on every enable, because the feature flag is looked up for the
        // current mDeviceId.
        if (bEnable) {
            loadSortbySettings();
        }

        if (sortbyOptionSupported()) {
            mSortBy.setVisible(bEnable);
        }
    }

    /**
     * Shows either the loading indicator or the clock list with its preview, never both. It does
     * nothing until onCreateView has found progressBarLayout, and it skips the scroll view and
     * preview while loadLayout has not set them.
     */
    private void showProgress(boolean bEnable) {
        Log.d(TAG, "showProgress() - state : " + bEnable);

        int progressVisibility = bEnable ? View.VISIBLE : View.GONE;
        int scrollVisibility = bEnable ? View.GONE : View.VISIBLE;
        if (progressBarLayout != null) {
            progressBarLayout.setVisibility(progressVisibility);

            if (mClockScrollView != null) {
                mClockScrollView.setVisibility(scrollVisibility);
            }
            if (mPreviewFragment != null) {
                mPreviewFragment.setVisibility(scrollVisibility);
            }
        }
    }

    /**
     * Only the item views currently attached to the grid are changed, as counted by getChildCount.
     */
    public void disableClockGridViewChildren(boolean bEnable) {
        if (mClockGridView != null) {
            Log.d(TAG, "disableClockGridViewChildren mClockGridView.getChildCount() :: " + mClockGridView.getChildCount());
            for (int i = 0; i < mClockGridView.getChildCount(); i++) {
                if (mClockGridView.getChildAt(i) != null) {
                    mClockGridView.getChildAt(i).setEnabled(bEnable);
                    mClockGridView.getChildAt(i).setClickable(bEnable);
                    mClockGridView.getChildAt(i).setFocusable(bEnable);
                }
            }
        }
    }

    /**
     * Captures the context, the host-manager instance and the device id, inflates the layout and
     * registers the broadcast receiver. View lookups that need the host activity are left to
     * loadLayout in onActivityCreated. The progress indicator stays shown until an adapter is
     * built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        mClockListFragment = this;
        mContext = getActivity();
        mHostManagerInterface = HostManagerInterface.getInstance();
        // If no device is connected, the id falls back to the last disconnected device stored in
        // the database, so the screen can still be built. The first lookup is skipped when an id
        // is already kept from an earlier onCreateView.
        if (mDeviceId == null) {
            mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        }
        if (mDeviceId == null) {
            mDeviceId = HostManagerUtils.getLastDisconnectedDeviceIDFromDB(mContext, mContext.getPackageName());
        }
        // Read once here; setupInitialUI uses it to open the photo clock automatically and then
        // clears it.
        fromPhotoList = getActivity().getIntent().getBooleanExtra("fromPhotoList", false);
        mIsWC1 = ClockUtils.isWC1(mContext, mDeviceId);
        rootView = inflater.inflate(R.layout.fragment_clock_setting, container, false);
        progressBarLayout = rootView.findViewById(R.id.clocklist_loading_container);
        HMKillableActivity.setKeyListener(rootView, R.id.clock_list_scrollview, getActivity());
        // Every new view starts outside delete mode, because ClockUtils holds the mode globally
        // and it could remain set from an earlier instance.
        ClockUtils.setWatchfaceDeleteMode(false);

        // Before API 23, reflection forces the private ViewConfiguration field
        // sHasPermanentMenuKey to false. This makes the action bar show an overflow button even on
        // devices with a hardware menu key. Any failure, such as the field being absent, is only
        // printed.
        if (Build.VERSION.SDK_INT < 23) {
            try {
                ViewConfiguration config = ViewConfiguration.get(getActivity().getApplicationContext());
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                Log.d(TAG, "onCreateView() menuKeyField : " + menuKeyField);
                if (menuKeyField != null) {
                    menuKeyField.setAccessible(true);
                    menuKeyField.setBoolean(config, false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        mScreenOrientation = ClockUtils.getScreenOrientation(mContext);
        // The first three actions are acted on only while the watch-face tab is selected; the
        // three resource-sync actions are handled at any time.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.gearoplugin.ACTION_FETCH_WATCH");
        filter.addAction("com.samsung.android.gearoplugin.ACTION_WATCH_INSTALLED");
        filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        filter.addAction("JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW_FROM_WEARABLE");
        filter.addAction("JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW_FROM_WEARABLE_FAILED");
        filter.addAction("JSON_MESSAGE_RECEIVE_CLOCK_IMAGES_FROM_WEARABLE");
        // Registering with a permission string means only broadcasters that hold that permission
        // reach this receiver. It must be unregistered through the same context, which onDestroy
        // does.
        mContext.registerReceiver(mWatchFaceBroadcastReceiver, filter, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);
        photoList = getActivity().getIntent().getStringArrayListExtra("photoList");
        showProgress(true);
        return rootView;
    }

    /**
     * Reports true only while the fragment is attached, not being removed and has an activity; the
     * delayed connection callback checks it before touching views.
     */
    protected boolean isSafe() {
        boolean isSafeActivity = !isRemoving() && getActivity() != null && !isDetached() && isAdded();
        return isSafeActivity;
    }

    /**
     * Binds the preview and grid views through loadLayout. When the host manager is not yet
     * available, it queues a connection callback that loads the contents once it connects.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated()");
        // progressBarLayout is looked up again from rootView, and the spinner is tinted with
        // progressbar_color before loadLayout runs.
        progressBarLayout = rootView.findViewById(R.id.clocklist_loading_container);
        ProgressBar mClockListLoadingProgress = (ProgressBar) rootView.findViewById(R.id.progress_clocklist_loading);
        UIUtils.setColorFilter(getActivity().getResources().getColor(R.color.progressbar_color), mClockListLoadingProgress.getIndeterminateDrawable());
        Log.i(TAG, "onActivityCreated() before loadlayout");
        // loadLayout must come before showProgress, so that the scroll view and preview fragment
        // it finds are hidden together with the list.
        loadLayout();
        showProgress(true);
        Log.i(TAG, "onActivityCreated() after loadlayout");
        if (!HostManagerInterface.getInstance().IsAvailable()) {
            Log.i(TAG, "onActivityCreated() IUHoatManager is not available");
            // The callback is queued with the value 500 as its second argument. If it fires after
            // the fragment has been detached, it does nothing. If a background load is already
            // running, it does not start another.
            mHostManagerInterface.addConnCallbackToQ(new BaseHostManagerInterface.OnConnectedCb() {
                @Override
                public void onConnected() {
                    if (!isSafe()) {
                        Log.d(TAG, "onConnected after fragment is destroyed!!");
                    } else {
                        Log.d(TAG, "onConnected before loadLayout and onResumeContents");
                        if (!isAsyncTaskExecuting) {
                            onResumeContents();
                            loadSortbySettings();
                        } else {
                            Log.d(TAG, "AyncTask is already executing");
                        }
                        Log.d(TAG, "onConnected after loadLayout and onResumeContents");
                    }
                }
            }, 500);
        } else {
            loadSortbySettings();
        }
        // Pairs with the unsubscribe in onDestroy.
        HMTabsSubscriber.getInstance().subscribe(mConnectedTabListener);
    }

    /**
     * isSortbyRecent reports recent ordering only when both flags are true: the feature check for
     * mDeviceId and the per-device preference read by getSortbyRecent.
     */
    void loadSortbySettings() {
        mIsSortbyRecentFeatureSupported = ClockUtils.isSortbyRecentFeatureSupported(getContext(), mDeviceId);
        mIsSortbyRecent = getSortbyRecent();
        Log.i(TAG, "loadSortbySettings() - sortbyfeature : " + mIsSortbyRecentFeatureSupported + ", isSortbyRecent : " + mIsSortbyRecent);
    }

    /**
     * Finds the preview fragment, which lives outside this fragment. Inside
     * HMSecondFragmentActivity it is a child of the ClockFragment in general_layout; otherwise it
     * is a child of page 1 of the root activity's ViewPager. The method then binds the grid,
     * scroll view, featured views and help popup, and deletes leftover result files of the current
     * idle clock. When mContext is null nothing is bound, and later callers see null views.
     */
    void loadLayout() {
        Log.i(TAG, "loadLayout() activty: " + mContext);
        if (mContext != null) {
            if (mContext instanceof HMSecondFragmentActivity) {
                FragmentActivity fragActivity = (FragmentActivity) mContext;
                Fragment fragment = fragActivity.getSupportFragmentManager().findFragmentById(R.id.general_layout);
                if (fragment instanceof ClockFragment) {
                    mPreviewFragment = (ClockPreviewFragment) fragment.getChildFragmentManager().findFragmentById(R.id.clock_preview_fragment);
                }
            } else {
                // This path expects a pager whose adapter is an HMRootActivity.ViewPagerAdapter
                // and whose page at index 1 is the clock page; any other page type leaves
                // mPreviewFragment unchanged.
                ViewPager pager = (ViewPager) ((Activity) mContext).findViewById(R.id.pager);
                Fragment pageFragment = ((HMRootActivity.ViewPagerAdapter) pager.getAdapter()).getItem(1);
                Log.i(TAG, "loadLayout() fragment: " + pageFragment + "view pager: " + pager);
                if (pageFragment instanceof ClockFragment) {
                    mPreviewFragment = (ClockPreviewFragment) pageFragment.getChildFragmentManager().findFragmentById(R.id.clock_preview_fragment);
                }
            }
            mClockScrollView = (ClockScrollView) rootView.findViewById(R.id.clock_list_scrollview);
            mClockGridView = (ClockGridView) rootView.findViewById(R.id.clock_setting_gridview);

            mFeaturedGridView = (GridView) rootView.findViewById(R.id.listview);
            mTextView = (TextView) rootView.findViewById(R.id.appinfotextview);
            mMoreTextView = (TextView) rootView.findViewById(R.id.clock_more_textview);
            mRelLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout);
            mRelLayout2 = (RelativeLayout) rootView.findViewById(R.id.relative_layout2);

            mAODButtonHelpPopupLayout = (RelativeLayout) rootView.findViewById(R.id.aod_button_help_popup_layout);
            Log.d(TAG, "loadLayout() - Setting visibility as invisible for mAODButtonHelpPopupLayout!!!");
            // The help popup starts hidden; within this fragment, only showAODButtonHelpPopup
            // makes it visible.
            mAODButtonHelpPopupLayout.setVisibility(View.INVISIBLE);

            mAODButtonHelpPopupCancelButton = (ImageView) rootView.findViewById(R.id.aod_help_popup_cancel_button);

            int layoutDirection = mContext.getResources().getConfiguration().getLayoutDirection();
            // In right-to-left layouts the popup gets a 21 dp start margin. The left-to-right
            // position is set later from the anchor view.
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) mAODButtonHelpPopupLayout.getLayoutParams();
                param.setMarginStart(dpToPixel(21));
                mAODButtonHelpPopupLayout.setLayoutParams(param);
            }

            // For an idle clock with package name p, the files p_result.xml, p_result_temp.xml and
            // p_result_gear_temp.xml in the device folder are deleted before the list is shown.
            ClocksSetup idleClocksSetup = ClockUtils.getIdleClockSetup(mContext);
            if (idleClocksSetup != null) {
                String selectedClockPackageName = idleClocksSetup.getPackageName();
                ClockUtils.deleteTempFiles((ClockUtils.getGMDeviceFolderFullPath(mContext) + selectedClockPackageName + "_result.xml"),
                        (ClockUtils.getGMDeviceFolderFullPath(mContext) + selectedClockPackageName + "_result_temp.xml"),
                        (ClockUtils.getGMDeviceFolderFullPath(mContext) + selectedClockPackageName + "_result_gear_temp.xml"));
            }

        } else {
            Log.d(TAG, "Activity is null");
        }
    }

    /**
     * Places the help popup 10 dp below the anchor's bottom edge and 68 dp left of its left edge,
     * using the anchor's coordinates within its parent. For example, at 3 pixels per dp, an anchor
     * with bottom 300 and left 500 gives a top margin of 330 and a left margin of 296.
     */
    void showAODButtonHelpPopup(View aodButtonView) {
        Log.d(TAG, "showAODButtonHelpPopup()");
        int bottom = aodButtonView.getBottom();
        int left = aodButtonView.getLeft();
        Log.e(TAG, "aodButtonView bottom: " + bottom + ", left: " + left);
        int topmargin = bottom + dpToPixel(10);
        int leftMargin = left - dpToPixel(68);
        Log.e(TAG, "aodButtonHelpPopup() - topmargin: " + topmargin + ", leftMargin: " + leftMargin);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mAODButtonHelpPopupLayout.getLayoutParams();
        params.topMargin = topmargin;
        params.leftMargin = leftMargin;
        mAODButtonHelpPopupLayout.setLayoutParams(params);
        mAODButtonHelpPopupLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Converts density-independent pixels using the display metrics, and the int cast truncates
     * toward zero: at a density of 2.75, 21 dp is 57.75 and becomes 57.
     */
    private int dpToPixel(int dp) {
        Resources r = mContext.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Refreshes mContext and the static instance from the current activity. On phones hosted by
     * HMSecondFragmentActivity, it marks the screen as a second-depth page before the base onStart
     * runs. This path requires onCreateView to have set the host-manager instance.
     */
    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        if (mHostManagerInterface == null) {
            Log.e(TAG, "mHostManagerInterface is null!!!");
        } else {
            Activity activity = getActivity();
            mContext = activity;
            mClockListFragment = this;
            Log.i(TAG, "onStart() activty: " + activity);
            if (!Utilities.isTablet() && activity != null && activity instanceof HMSecondFragmentActivity) {
                setSecondDepth(true);
            }

            super.onStart();
        }
    }

    /**
     * Because && binds tighter than ||, a full reload runs either when the host manager is
     * available and the watch-face tab is selected, or whenever the host is
     * HMSecondFragmentActivity. Otherwise, in the root activity with an adapter already built,
     * only the clock list and its bitmaps are refreshed in the background.
     */
    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
        Activity activity = getActivity();
        Log.d(TAG, "onResume() activity:" + activity);
        if (mHostManagerInterface.IsAvailable() && HMConnectionStatusTab.getIsWatchfaceTabSelected() || getActivity() instanceof HMSecondFragmentActivity) {
            loadLayout();
            onResumeContents();
        } else {
            if (activity != null && activity instanceof HMRootActivity && mClockFragmentAdapter != null) {
                Log.d(TAG, "onResume() - Updating clock list !!!");
                updateClockList();
            }
        }
    }

    /**
     * Moves the list refresh off the main thread when possible.
     */
    private void updateClockList() {
        bestEffortBackendrun(new Runnable() {
            @Override
            public void run() {
                asyncUpdateClockList();
            }
        });
    }

    /**
     * Decodes one bitmap per clock, in list order, from its image file in the device folder,
     * sampled to the grid image dimension. Clocks that are not preloaded are also cropped to a
     * circle. Because the result lines up index for index with the list passed in, bitmaps and
     * list must be handed to the adapter together. It reads files, so callers run it through
     * bestEffortBackendrun.
     */
    private ArrayList<Bitmap> fillBitmaps(ClockArrayList<ClocksSetup> clocksSetupList) {

        int size = (int) mContext.getResources().getDimension(R.dimen.clocks_layout_grid_image_size);
        ArrayList<Bitmap> retVal = new ArrayList<>();
        for (ClocksSetup clocksSetup : clocksSetupList) {
            String key = ClockUtils.getGMDeviceFolderFullPath(mContext) + clocksSetup.getClockImageName();
            Bitmap bitmap = ClockUtils.decodeSampledBitmapFromFile(key, size, size);
            if (!clocksSetup.getPreloadedState()) {
                bitmap = ClockUtils.getCircularCroppedBitmap(bitmap);
            }
            Log.d(TAG, "Adding bit map : " + bitmap);
            retVal.add(bitmap);
        }
        Log.d(TAG, "Bitmap size : " + retVal.size());
        return retVal;
    }

    /**
     * Runs the task on the application's secondary thread when runOnSecThread accepts it, and
     * otherwise posts it to mHandler. The task therefore always runs, but callers must accept
     * either thread, which is why UI work inside these tasks is posted to mHandler separately.
     */
    private void bestEffortBackendrun(Runnable task) {
        boolean success = HostManagerApplication.runOnSecThread(task);
        if (!success) {
            Log.i(TAG, "Unable to run task : " + task + " so running on main thread!!");
            mHandler.post(task);
        }
    }

    /**
     * Rebuilds the bitmaps for the current mClocksSetupList in the background and hands them to
     * the adapter on the handler thread; the adapter must already exist.
     */
    public void asyncBitmapUpdate() {
        bestEffortBackendrun(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Bitmap> bitmaps = fillBitmaps(mClocksSetupList);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mClockFragmentAdapter.setClocksBitmaps(bitmaps);
                        mClockFragmentAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Re-reads the clock list, decodes its bitmaps on the calling thread, and posts two updates:
     * first the list with its bitmaps, then the order list with the redraw. Both posts go to the
     * same handler, so the redraw always runs after the new list and bitmaps are set. A null list
     * skips only the first post.
     */
    private void asyncUpdateClockList() {
        mClocksSetupList = ClockUtils.getClockSetupList(mContext);
        if (mClocksSetupList != null) {
            final ClockArrayList<ClocksSetup> clocks = new ClockArrayList<>(mClocksSetupList);
            final ArrayList<Bitmap> bitmaps = fillBitmaps(clocks);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mClockFragmentAdapter.setClocksSetupList(clocks);
                    mClockFragmentAdapter.setClocksBitmaps(bitmaps);
                }
            });
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mClocksOrderSetupList = ClockUtils.getClockOrderSetupList();
                if (mClocksOrderSetupList != null) {
                    mClockFragmentAdapter.setClocksOrderSetupList(mClocksOrderSetupList);
                }
                mClockFragmentAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Loads the contents if the sync listener was never registered. It does nothing while the host
     * manager is unavailable or a load is already running.
     */
    public void resumeIfNotSycned() {
        Log.d(TAG, "resumeIfNotSycned()- mRegisteredSync : " + mRegisteredSync);
        if (!mRegisteredSync && HostManagerInterface.getInstance().IsAvailable() && !isAsyncTaskExecuting) {
            loadLayout();
            onResumeContents();
        }
    }

    /**
     * Main load sequence. On a background thread it checks that watch-face resources exist
     * (requesting them if not), registers the sync listener, and reads the clock list, idle clock
     * and promotions. Then, on the handler thread, it builds the grid and featured section unless
     * resources are still missing. Finally it registers mClockListHandler and mHandler with the
     * host manager; each call replaces the previous registration, and onDestroy clears them.
     */
    private void onResumeContents() {
        Log.d(TAG, "onResumeContents");
        mIsCreatingClock = false;
        customizeActionBar();

        ClockUtils.setIsStylizeEnteredPref(mContext, false);
        Log.d(TAG, "mIsDragging : " + mIsDragging + ", ClockUtils.isWatchfaceDeleteMode(): " + ClockUtils.isWatchfaceDeleteMode());

        // Rebuilding the adapter from the full list would disturb a drag in progress or delete
        // mode, so the reload is skipped in both cases; a pending drag flag is consumed instead.
        if (!mIsDragging && !ClockUtils.isWatchfaceDeleteMode()) {
            // Stays true until the grid is built; onConnected and resumeIfNotSycned check it so a
            // second load does not run at the same time.
            isAsyncTaskExecuting = true;
            bestEffortBackendrun(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d(TAG, "In secondary thread before call");
                        checkWatchfaceResourceLoaded();
                        syncGearWatchFaceInfo(WatchFaceListener);
                        // The returned list is not kept here; initClocksGridView reads it again on
                        // the main thread.
                        ClockUtils.getClockSetupList(mContext);
                        mIdleClock = ClockUtils.getIdleClockSetup(mContext);
                        Log.d(TAG, "In secondary thread before call:mIdleClock:" + (mIdleClock != null ? mIdleClock.getPackageName() : null));
                        appInfoPromotion =
                                HostManagerInterface.getInstance().getWatchFaceParseInfo(null);
                        Log.d(TAG, "In secondary thread after call isFeaturedGearAppsForYouAvailable=" + isFeaturedGearAppsForYouAvailable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "will post the response to main Thread .. will call initClocksGridView");
                            // While resources are missing, the grid stays on the progress view and
                            // isAsyncTaskExecuting stays true. The resource-sync success broadcast
                            // later builds the grid and clears the flag.
                            if (isRscFileNotLoaded) {
                                Log.d(TAG, "watch Face Resources are not yet loaded");
                            } else {
                                initClocksGridView();
                                isFeaturedGearAppsForYouAvailable = fetchGearAppsForYou(appInfoPromotion);
                                setNetworkConnected();
                                isAsyncTaskExecuting = false;
                                Log.d(TAG, " called initClocksGridView and setNetworkConnected");
                            }
                        }
                    });
                }
            });
        } else {
            mIsDragging = false;
        }
        Log.d(TAG, "onResumeContents After asynctask execute.");

        // Runs straight away, before the background load finishes, so it works with whatever
        // mClocksSetupList held before the load.
        decisionShowUninstallButton();

        mHostManagerInterface.setLocaleChagnedSetupListener(mClockListHandler);
        mHostManagerInterface.setClockSetupListener(mClockListHandler);
        mHostManagerInterface.setClockSettingsMainListener(mClockListHandler);
        mHostManagerInterface.setDateStringListener(mClockListHandler);
        mHostManagerInterface.setWatchFaceUninstallListener(mClockListHandler);
        mHostManagerInterface.setMyAppsSetupListener(mClockListHandler);
        mHostManagerInterface.setUninstallHandler(mHandler);
    }

    /**
     * Closes the adapter's uninstall dialogs and hides the help popup, so neither is still shown
     * when the screen returns.
     */
    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
        if (mClockFragmentAdapter != null) {
            mClockFragmentAdapter.dismissUninstallDialog();
            mClockFragmentAdapter.dismissUninstallProgressDialog();
        }

        if (mAODButtonHelpPopupLayout != null && mAODButtonHelpPopupLayout.getVisibility() == View.VISIBLE) {
            Log.d(TAG, "onPause() - Setting visibility as invisible for mAODButtonHelpPopupLayout!!!");
            mAODButtonHelpPopupLayout.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop()");
        super.onStop();
    }

    /**
     * Logs the selected idle clock and clears every host-manager listener set in onResumeContents.
     * It also detaches the adapter, unsubscribes the tab listener, unregisters the receiver and
     * resets ClockUtils' cached clock data. Setting mClockGridView to null makes later posted work
     * that checks it, such as initClocksGridView and asyncInitAdapter, stop.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        if (mContext != null) {
            ClocksSetup idleClockSetup = ClockUtils.getIdleClockSetup(mContext);
            if (idleClockSetup != null) {
                LoggerUtil.insertLog(mContext, "G051", idleClockSetup.getPackageName());
            } else {
                Log.e(TAG, "idleClockSetup is null!!!");
            }
        }
        if (mHostManagerInterface != null) {
            mHostManagerInterface.setLocaleChagnedSetupListener(null);
            mHostManagerInterface.setClockSetupListener(null);
            mHostManagerInterface.setClockSettingsMainListener(null);
            mHostManagerInterface.setDateStringListener(null);
            mHostManagerInterface.setWatchFaceUninstallListener(null);
            mHostManagerInterface.setMyAppsSetupListener(null);
            mHostManagerInterface.setUninstallHandler(null);
        }
        if (mClockGridView != null) {
            mClockGridView.setAdapter(null);
            mClockGridView = null;
        }
        HMTabsSubscriber.getInstance().unsubscribe(mConnectedTabListener);
        if (mContext != null) {
            mContext.unregisterReceiver(mWatchFaceBroadcastReceiver);
        }
        ClockUtils.resetClockDataList();
        super.onDestroy();
    }

    /**
     * Inflates the menu and tints each item title white by wrapping the whole text in a
     * ForegroundColorSpan. The four items found here use the non-tab ids; onPrepareOptionsMenu
     * replaces them when the host is the root activity.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(TAG, "onCreateOptionsMenu()");
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes items from an earlier inflation, so inflating again does not add
        // them twice.
        menu.clear();
        inflater.inflate(R.menu.menu_clock_pop_watch_face, menu);

        mUninstall = menu.findItem(R.id.menu_uninstall);
        mShare = menu.findItem(R.id.menu_share);
        mSortBy = menu.findItem(R.id.menu_sortby);
        mCancelMenuPop = menu.findItem(R.id.menu_uninstall_clock_done);

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            SpannableString spanString = new SpannableString(menu.getItem(i).getTitle().toString());
            spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spanString.length(), 0);
            item.setTitle(spanString);
        }
    }

    /**
     * Outside HMSecondFragmentActivity the items come from the activity's tabbed menu, so the tab
     * ids are looked up each time. In delete mode only the done item is visible. Otherwise
     * uninstall and share follow hasDeletableClock and isWFTabEnabled, and sort-by follows
     * isWFTabEnabled when the feature is supported. refreshMenu triggers this method through
     * invalidateOptionsMenu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu: isWFTabEnabled:" + isWFTabEnabled);
        Activity activity = getActivity();
        if (!(activity instanceof HMSecondFragmentActivity)) {
            mUninstall = menu.findItem(R.id.menu_tab_uninstall);
            mShare = menu.findItem(R.id.menu_tab_share);
            mSortBy = menu.findItem(R.id.menu_tab_sortby);
            mCancelMenuPop = menu.findItem(R.id.menu_tab_uninstall_clock_done);
            mCancelMenu = menu.findItem(R.id.tab_uninstall_clock_cancel);
        }

        if (mIsClickedDelete) {
            mCancelMenuPop.setVisible(true);
            mUninstall.setVisible(false);
            if (shareOptionSupported()) {
                mShare.setVisible(false);
            }

            if (sortbyOptionSupported()) {
                mSortBy.setVisible(false);
            }

        } else {
            mCancelMenuPop.setVisible(false);
            if (hasDeletableClock()) {
                mUninstall.setVisible(isWFTabEnabled);
                if (shareOptionSupported()) {
                    mShare.setVisible(isWFTabEnabled);
                }
            } else {
                mUninstall.setVisible(false);
                mShare.setVisible(false);
            }
            if (sortbyOptionSupported()) {
                mSortBy.setVisible(isWFTabEnabled);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Any menu selection first hides the help popup.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (mAODButtonHelpPopupLayout != null && mAODButtonHelpPopupLayout.getVisibility() == View.VISIBLE) {
            Log.d(TAG, "onOptionsItemSelected() - Setting visibility as invisible for mAODButtonHelpPopupLayout!!!");
            mAODButtonHelpPopupLayout.setVisibility(View.INVISIBLE);
        }

        switch (item.getItemId()) {

            // Uninstall and share take the same path into delete mode and differ only in the
            // adapter's action type and the title. Preview touch and long clicks are turned off,
            // so no drag reorder can start while clocks are being picked.
            case R.id.menu_uninstall:
            case R.id.menu_tab_uninstall:
                Log.d(TAG, "onOptionsItemSelected() - uninstall_clock selected");
                SALogUtil.insertSALog("150", 1500L, "Uninstall");
                ClockFragmentAdapter.setCurrentActionMenuType(ClockFragmentAdapter.ActionMenuTYPE.UNINSTALL);
                setDeleteState(true);
                mPreviewFragment.setCustomOnTouchListener(false);
                mCurrentActionBarTitle = TitleActionBarUninstall;
                mClockGridView.setLongClickable(false);
                break;

            case R.id.menu_share:
            case R.id.menu_tab_share:
                Log.d(TAG, "onOptionsItemSelected() - Share_clock selected");
                SALogUtil.insertSALog("150", 1501L, "Share");
                ClockFragmentAdapter.setCurrentActionMenuType(ClockFragmentAdapter.ActionMenuTYPE.SHARE);//Share
                setDeleteState(true);
                mPreviewFragment.setCustomOnTouchListener(false);
                mCurrentActionBarTitle = TitleActionBarShare;
                mClockGridView.setLongClickable(false);

                break;
            // Sort-by only sets the action type and opens the choice dialog;
            // ReorderDialogSingleSelectHandler applies the choice.
            case R.id.menu_sortby:
            case R.id.menu_tab_sortby:
                Log.d(TAG, "onOptionsItemSelected() - Sort_by option selected");
                SALogUtil.insertSALog("150", 1502L, "Watch face order");
                ClockFragmentAdapter.setCurrentActionMenuType(ClockFragmentAdapter.ActionMenuTYPE.SORT_BY);
                showReorderTypeSelectionDialog();

                break;

            // Done leaves delete mode and logs the number of non-preloaded clocks under the event
            // for the mode being closed. It then restores preview touch, long clicks and the
            // default title.
            case R.id.menu_uninstall_clock_done:
            case R.id.menu_tab_uninstall_clock_done:
                Log.d(TAG, "onOptionsItemSelected() - menu_uninstall_clock_done is selected");
                setDeleteState(false);
                if (mCurrentActionBarTitle == TitleActionBarUninstall) {
                    SALogUtil.insertSALog("152", 1513L, "Done", "" + getDeletableClocksCount());
                } else if (mCurrentActionBarTitle == TitleActionBarShare) {
                    SALogUtil.insertSALog("153", 1516L, "Done", "" + getDeletableClocksCount());
                }

                mPreviewFragment.setCustomOnTouchListener(true);
                mCurrentActionBarTitle = TitleActionBarDefault;
                mClockGridView.setLongClickable(true);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reacts to resource and install broadcasts. The fetch-watch and install actions and
     * configuration changes count only while the watch-face tab is selected. The resource-sync
     * success, failure and image actions are handled whichever tab is selected.
     */
    private BroadcastReceiver mWatchFaceBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getAction();
            Log.e(TAG, "mWatchFaceBroadcastReceiver - message : " + message);

            if (HMConnectionStatusTab.getIsWatchfaceTabSelected()) {

                if (message.equalsIgnoreCase("com.samsung.android.gearoplugin.ACTION_FETCH_WATCH")) {
                    Log.d(TAG, "GearWatchFaceResponse()::A4U : install intent Received");
                    // A broadcast can arrive before loadLayout has bound the featured views; in
                    // that case it is ignored.
                    if (mFeaturedGridView == null || mTextView == null || mMoreTextView == null
                            || mRelLayout == null || mRelLayout2 == null) {
                        Log.d(TAG, "Views are not inflated ot not yet loaded");
                        return;
                    }

                    // Visibility follows the flag from the last check. The fetch is repeated to
                    // refresh the cards, but its result is not stored here.
                    if (isFeaturedGearAppsForYouAvailable) {
                        if (appInfoPromotion != null) {
                            fetchGearAppsForYou(appInfoPromotion);
                        }
                        mFeaturedGridView.setVisibility(View.VISIBLE);
                        mTextView.setVisibility(View.VISIBLE);
                        mMoreTextView.setVisibility(View.VISIBLE);
                        mRelLayout.setVisibility(View.VISIBLE);
                        mRelLayout2.setVisibility(View.VISIBLE);
                    } else {
                        mFeaturedGridView.setVisibility(View.GONE);
                        mTextView.setVisibility(View.GONE);
                        mMoreTextView.setVisibility(View.GONE);
                        mRelLayout.setVisibility(View.GONE);
                        mRelLayout2.setVisibility(View.GONE);
                    }
                } else if (message.equalsIgnoreCase("com.samsung.android.gearoplugin.ACTION_WATCH_INSTALLED")) {

                    // ClockUtils reloads the list before the adapter refresh and the grid rebuild
                    // read it.
                    ClockUtils.getClockSetupList(context);
                    notifyDataSetChangedToGridView();
                    initClocksGridView();
                } else if (message.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                    int orientation = ClockUtils.getScreenOrientation(context);
                    if (mScreenOrientation != orientation) {
                        Log.d(TAG, "changed screen orientation");
                        mScreenOrientation = orientation;
                    } else {
                        ClockUtils.setWatchfaceDeleteMode(false);
                    }
                }

            } else {
                Log.d(TAG, "WatchFace Tab is not selected");
            }

            // Resource sync completing is the second way the grid gets built, used when
            // onResumeContents found resources missing. It also ends the pending load by clearing
            // isAsyncTaskExecuting.
            if (message.equalsIgnoreCase("JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW_FROM_WEARABLE")) {
                Log.d(TAG, "Watch Face Resource Sync is Success");
                initClocksGridView();
                isFeaturedGearAppsForYouAvailable = fetchGearAppsForYou(appInfoPromotion);
                setNetworkConnected();
                isAsyncTaskExecuting = false;
            }

            if (message.equalsIgnoreCase("JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW_FROM_WEARABLE_FAILED")) {
                Log.d(TAG, "Watch Face Resource Sync is failed");
                Toast.makeText(context, "Resource Sync Failed", Toast.LENGTH_LONG).show();
            }

            // Images arriving rebuild the grid only if the resource folder already exists.
            if (message.equalsIgnoreCase("JSON_MESSAGE_RECEIVE_CLOCK_IMAGES_FROM_WEARABLE")) {
                if (ClockUtils.isExistedFile(ClockUtils.getClockRscFolderFullPath(context))) {
                    initClocksGridView();
                    isFeaturedGearAppsForYouAvailable = fetchGearAppsForYou(appInfoPromotion);
                    setNetworkConnected();
                }
            }
        }
    };

    /**
     * Marks resources as missing in two cases: the stored loaded-status preference for this device
     * type is null or empty, or the clock list file exists but its data fails verification.
     * Because && binds tighter than ||, verification matters only when the file exists. When
     * resources are missing, it asks the wearable to send them. It is called from both background
     * and main-thread code.
     */
    private void checkWatchfaceResourceLoaded() {

        String deviceType = HostManagerUtils.getDeviceType(mDeviceId);
        String loadedFileVersion = HostManagerInterface.getInstance().getPreferenceWithFilename(mDeviceId, "FileLoadedStatus",
                (deviceType + "_isFileLoaded"));
        Log.i(TAG, "checkWatchfaceResourceLoaded() - loadedfileVersion : " + loadedFileVersion);
        isRscFileNotLoaded = loadedFileVersion == null || loadedFileVersion.isEmpty()
                || HostManagerUtils.isExistedFile(ClockUtils.getClockListFilePath(mContext)) && !ClockUtils.verifyClocksData(mContext);
        Log.d(TAG, "isRscFileNotLoaded " + isRscFileNotLoaded);

        if (isRscFileNotLoaded) {
            Log.d(TAG, "isRscFileNotLoaded: " + isRscFileNotLoaded + "Sending watch req to gear");
            HostManagerInterface.getInstance().sendJSONDataFromApp(mDeviceId, GlobalConst.JSON_MESSAGE_SEND_REQUEST_WATCHFACE_RESOURCE_FROM_APPSIDE, null);
        }
    }

    /**
     * Counts clocks that are not preloaded; for ten clocks of which seven are preloaded it returns
     * 3. A null or empty list gives 0.
     */
    int getDeletableClocksCount() {
        int deletableCount = 0;
        if (mClocksSetupList != null && !mClocksSetupList.isEmpty()) {
            for (ClocksSetup clocksSetup : mClocksSetupList) {
                if (!clocksSetup.getPreloadedState()) {
                    deletableCount++;
                }
            }
        }
        return deletableCount;
    }

    /**
     * Offers two choices in a fixed order: recent at index 0 and custom at index 1, matching the
     * msg.what values ReorderDialogSingleSelectHandler interprets. The preselected index comes
     * from isSortbyRecent. The dialog is created once and reused while it exists, and nothing
     * happens if it is already showing. Both dialog handlers set it to null after dismissing, so
     * the next call builds a new one.
     */
    private void showReorderTypeSelectionDialog() {
        Log.i(TAG, "showReorderTypeSelectionDialog()");
        int currentSelectedIndex = 0;
        if (isSortbyRecent()) {
            currentSelectedIndex = COMMON_INDEX_ZERO;
        } else {
            currentSelectedIndex = COMMON_INDEX_ONE;
        }
        ArrayList<String> reorderType = new ArrayList<String>();
        reorderType.add(mContext.getResources().getString(R.string.clocks_sort_by_recent));
        reorderType.add(mContext.getResources().getString(R.string.clocks_sort_by_custom));

        if (mReorderTypeSelectionDialog == null) {
            mReorderTypeSelectionDialog = new CustomDialog(mContext, 26);
            mReorderTypeSelectionDialog.setTitleText(mContext.getResources().getString(R.string.clocks_title_sort_by));
            mReorderTypeSelectionDialog.setCanceledOnTouchOutside(true);
            mReorderTypeSelectionDialog.setCancelHandler(mReorderDialogCancelHandler);
            mReorderTypeSelectionDialog.setSingleSelectHandler(mReorderDialogSingleSelectHandler);
            mReorderTypeSelectionDialog.show();
            mReorderTypeSelectionDialog.setListAdapter_custom_dialog(mContext, reorderType, currentSelectedIndex, SORT_BY_ITEM_SIZE);
        } else if (!mReorderTypeSelectionDialog.isShowing()) {
            mReorderTypeSelectionDialog.setCancelHandler(mReorderDialogCancelHandler);
            mReorderTypeSelectionDialog.show();
            mReorderTypeSelectionDialog.setListAdapter_custom_dialog(mContext, reorderType, currentSelectedIndex, SORT_BY_ITEM_SIZE);
        }

        Log.d(TAG, "showReorderTypeSelectionDialog - currentSelectedIndex: " + currentSelectedIndex);
    }

    /**
     * Returns true when the back press is not used here. In delete mode it leaves the mode,
     * restores preview touch, logs according to the current title, and returns false.
     */
    public boolean onBackPressed() {
        Log.i(TAG, "onBackPressed()");

        boolean shouldExit = false;
        if (ClockUtils.isWatchfaceDeleteMode()) {

            setDeleteState(false);
            mPreviewFragment.setCustomOnTouchListener(true);
            if (mCurrentActionBarTitle == TitleActionBarUninstall) {
                SALogUtil.insertSALog("152", 1000L, "Up button");
            } else if (mCurrentActionBarTitle == TitleActionBarShare) {
                SALogUtil.insertSALog("153", 1000L, "Up button");
            }
            mCurrentActionBarTitle = TitleActionBarDefault;

        } else {
            shouldExit = true;
        }

        return shouldExit;
    }

    /**
     * Invalidates the options menu so onPrepareOptionsMenu reapplies visibility. When the
     * HostManagerUtils device check is false and delete mode is on, the invalidation waits 500 ms
     * and checks mContext again first.
     */
    private void refreshMenu() {
        if (mContext != null) {
            if (!HostManagerUtils.isSamsungDevice() && mIsClickedDelete) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext != null) {
                            ((Activity) mContext).invalidateOptionsMenu();
                        }
                    }
                }, 500);
            } else {
                ((Activity) mContext).invalidateOptionsMenu();
            }
        }
    }

    /**
     * Enters or leaves delete mode and rebuilds the adapter's lists to match. In delete mode
     * outside WC1, only non-preloaded clocks are kept, and the order list keeps only entries whose
     * package name matches one of them, in its own order: setups [A preloaded, B, C] with order
     * [C, A, B] give [B, C] and [C, B]. Leaving the mode restores the full lists. Bitmaps are
     * decoded in the background, then two posts set the lists and redraw, in that order.
     */
    private void setDeleteState(boolean bState) {
        Log.i(TAG, "setDeleteState() : " + bState);
        mIsClickedDelete = bState;
        ClockUtils.setWatchfaceDeleteMode(mIsClickedDelete);

        ClockArrayList<ClocksSetup> clocksSetups = new ClockArrayList<>();
        ArrayList<ClocksOrderSetup> clocksOrderSetupList = new ArrayList<>();

        mClocksOrderSetupList = ClockUtils.getClockOrderSetupList();
        // For WC1 both local lists stay empty and the adapter's data is left as it is; only the
        // redraw, preview stylize update and menu refresh happen.
        if (!mIsWC1) {
            if (mIsClickedDelete) {

                ClockArrayList<ClocksSetup> deletableClocksSetupList = new ClockArrayList<>();
                ArrayList<ClocksOrderSetup> deletableClocksOrderSetupList = new ArrayList<>();

                if (mClocksSetupList != null && !mClocksSetupList.isEmpty()) {
                    for (ClocksSetup clocksSetup : mClocksSetupList) {
                        if (!clocksSetup.getPreloadedState()) {
                            deletableClocksSetupList.add(clocksSetup);
                        }
                    }
                } else {
                    Log.d(TAG, "setDeleteState() - mClocksSetupList is null or empty");
                }
                if (mClocksOrderSetupList != null && !mClocksOrderSetupList.isEmpty()) {
                    for (ClocksOrderSetup clocksOrderSetup : mClocksOrderSetupList) {
                        for (ClocksSetup deletableClocksSetup : deletableClocksSetupList) {
                            if (deletableClocksSetup.getPackageName().equals(clocksOrderSetup.getPackageName())) {
                                //deletable only
                                deletableClocksOrderSetupList.add(clocksOrderSetup);
                                break;
                            }
                        }
                    }
                } else {
                    Log.d(TAG, "setDeleteState() - mClocksOrderSetupList is null or empty");
                }
                // The filtered lists are copied only when an adapter exists; without one, the
                // background decode works on empty lists.
                if (mClockFragmentAdapter != null) {
                    clocksSetups.addAll(deletableClocksSetupList);
                    clocksOrderSetupList.addAll(deletableClocksOrderSetupList);
                }

            } else {
                // If either list is null while an adapter exists, the adapter is given empty lists
                // in the post below.
                if (mClockFragmentAdapter != null && mClocksSetupList != null && mClocksOrderSetupList != null) {
                    clocksSetups.addAll(mClocksSetupList);
                    clocksOrderSetupList.addAll(mClocksOrderSetupList);
                }
            }
        }

        bestEffortBackendrun(new Runnable() {
            @Override
            public void run() {
                if (!mIsWC1) {
                    final ArrayList<Bitmap> bitmaps = fillBitmaps(clocksSetups);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mClockFragmentAdapter != null) {
                                mClockFragmentAdapter.setClocksBitmaps(bitmaps);
                                mClockFragmentAdapter.setClocksSetupList(clocksSetups);
                                mClockFragmentAdapter.setClocksOrderSetupList(clocksOrderSetupList);
                            }
                        }
                    });
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mClockFragmentAdapter != null) {
                            mClockFragmentAdapter.notifyDataSetChanged();
                        }
                        if (mPreviewFragment != null) {
                            mPreviewFragment.updateStylizeState(true);
                        }
                        refreshMenu();
                    }
                });
            }
        });
    }

    /**
     * true shows only the done item; false shows uninstall, share (outside WC1) and sort-by (when
     * supported). The non-done items are changed only when a deletable clock exists.
     */
    private void doneMenuItemChecker(boolean bChecker) {
        if (mCancelMenuPop != null) {
            mCancelMenuPop.setVisible(bChecker);
        }
        if (hasDeletableClock()) {
            if (shareOptionSupported()) {
                mShare.setVisible(!bChecker);
            }
            if (mUninstall != null) {
                mUninstall.setVisible(!bChecker);
            }
            if (sortbyOptionSupported()) {
                mSortBy.setVisible(bChecker ? false : true);
            }
        }
    }

    /**
     * Any exception from the cache check is printed and treated as no featured faces.
     */
    private boolean fetchGearAppsForYou(ArrayList<WatchFacePromotion> appInfoPromotion) {
        Log.i(TAG, "fetchGearAppsForYou()");
        boolean isappAvailable = false;
        try {
            Log.d(TAG, "fetchGearAppsForYou(): Check cache!");
            isappAvailable = isFetchGearWatchFaceFromCache(appInfoPromotion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "cache found::fake log " + isappAvailable);
        return isappAvailable;
    }

    /**
     * Picks at most three promotions whose host app is not installed on the wearable and has no
     * WGT version on the phone, keeping their original order. With five promotions of which the
     * second and fourth are installed, it keeps the first, third and fifth. It returns true as
     * soon as one qualifies; the card images are read and the featured adapter filled later, in
     * the background and then on the handler thread.
     */
    private boolean isFetchGearWatchFaceFromCache(final ArrayList<WatchFacePromotion> appInfoPromotion) {
        Log.i(TAG, "isFetchGearWatchFaceFromCache()");

        boolean isappAvailable = false;
        if (appInfoPromotion == null || appInfoPromotion.isEmpty()) {
            return isappAvailable;
        }

        final ArrayList<WatchFacePromotion> result = new ArrayList<WatchFacePromotion>();
        for (WatchFacePromotion aip : appInfoPromotion) {

            // The loop stops once three are collected, so result never holds more than three.
            if (result.size() == 3) {
                break;
            }
            String version = CommonUtils.getWGTOnlyVersion(aip.getHostAppID(), mContext);
            boolean isInstalled = HostManagerInterface.getInstance().isAppInstalled(aip.getHostAppID());
            Log.d(TAG, "isFetchGearWatchFaceFromCache() - version : " + version + " / isappInstalled : " + isInstalled + " / gethostAppID :" + aip.getHostAppID());
            if (!isInstalled) {
                Log.d(TAG, "Package Not installed on device");
                if (version == null) {
                    Log.d(TAG, "gethostAppID : " + aip.getHostAppID());
                    result.add(aip);
                }

            }
        }

        if (result != null && !result.isEmpty()) {
            isappAvailable = true;
            bestEffortBackendrun(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "isFetchGearWatchFaceFromCache(): Fill Data");
                    fetchGearWatchFaceImagesFromCache();
                    final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                    // Since result holds at most three entries, this takes all of them.
                    final List<WatchFacePromotion> promotions = (result.size() > 2) ? result.subList(0, 3) : result;
                    for(WatchFacePromotion promotion: promotions) {

                        String productId = promotion.getProductID();
                        final String deviceID = HostManagerUtils.getCurrentDeviceID(mContext);
                        final String gearModelName = HostManagerUtils.getGearModelName(mContext, deviceID);

                        // Each card image is expected at files dir/featured_card/model
                        // name/watch_face/product id and is decoded sampled to 70 by 70.
                        String imageFileName = FileEncryptionUtils.getEncryptionContext(mContext).getFilesDir().getAbsolutePath() + File.separator + FEATURED_CARD_FOLDER_NAME +
                                File.separator + gearModelName + File.separator + WATCH_FACE_FOLDER_NAME + File.separator + productId;
                        Bitmap bitmap = HostManagerUtils.decodeSampledBitmapFromResource(imageFileName, 70, 70);
                        bitmaps.add(bitmap);

                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The featured adapter is created and attached once; later calls
                            // replace its image paths and data in place.
                            if (mFeaturedAdapter == null) {
                                Log.d(TAG, "GearWatchFaceAdapter is null");
                                mFeaturedAdapter = new GearWatchFaceAdapter(mContext, mIconFileNames);
                                mFeaturedAdapter.setData(promotions, bitmaps);
                                mFeaturedGridView.setAdapter(mFeaturedAdapter);
                                mFeaturedAdapter.notifyDataSetChanged();
                            } else {
                                Log.d(TAG, "GearWatchFaceAdapter is not null");
                                mFeaturedAdapter.setImagesData(mIconFileNames);
                                mFeaturedAdapter.setData(promotions, bitmaps);
                                if(mFeaturedGridView != null && mFeaturedAdapter != null) {
                                    mFeaturedAdapter.notifyDataSetChanged();
                                    Log.d(TAG, "isFetchGearWatchFaceFromCache() : Display App List");
                                }
                            }
                        }
                    });
                }
            });
        }

        return isappAvailable;
    }

    /**
     * Shows or hides the five featured-section views together according to
     * isFeaturedGearAppsForYouAvailable. If loadLayout has not bound all five yet, nothing
     * changes.
     */
    private void setNetworkConnected() {
        Log.i(TAG, "setNetworkConnected() isFeaturedGearAppsForYouAvailable=" + isFeaturedGearAppsForYouAvailable);
        boolean isviewPresent = mFeaturedGridView != null && mTextView != null && mMoreTextView != null && mRelLayout != null && mRelLayout2 != null;
        if (!isviewPresent) {
            Log.d(TAG, "setNetworkConnected() - Views are not inflated or not yet loaded");
            return;
        }

        if (isFeaturedGearAppsForYouAvailable) {
            mFeaturedGridView.setVisibility(View.VISIBLE);
            mTextView.setVisibility(View.VISIBLE);
            mMoreTextView.setVisibility(View.VISIBLE);
            mRelLayout.setVisibility(View.VISIBLE);
            mRelLayout2.setVisibility(View.VISIBLE);
        } else {
            mFeaturedGridView.setVisibility(View.GONE);
            mTextView.setVisibility(View.GONE);
            mMoreTextView.setVisibility(View.GONE);
            mRelLayout.setVisibility(View.GONE);
            mRelLayout2.setVisibility(View.GONE);
        }

    }

    /**
     * Refills mIconFileNames with the absolute path of every file in the current model's featured
     * watch_face folder. A missing folder leaves the set empty, and listFiles returns null when
     * the path is not a readable directory.
     */
    private void fetchGearWatchFaceImagesFromCache() {
        mIconFileNames.clear();
        final String deviceID = HostManagerUtils.getCurrentDeviceID(mContext);
        final String gearModelName = HostManagerUtils.getGearModelName(mContext, deviceID);
        String imageFileName = FileEncryptionUtils.getEncryptionContext(mContext).getFilesDir().getAbsolutePath() + File.separator + FEATURED_CARD_FOLDER_NAME +
                File.separator + gearModelName + File.separator + WATCH_FACE_FOLDER_NAME + File.separator;

        File dir = new File(imageFileName);
        if (!dir.exists()) {
            Log.d(TAG, " fetchGearWatchFaceImagesFromCache() cache not found!");
        } else {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {

                    Log.d(TAG, "fetchGearWatchFaceImagesFromCache() file: " + file.getName() + " file path : " + file.getAbsolutePath());
                    mIconFileNames.add(file.getAbsolutePath());
                }
            }
        }

    }

    /**
     * Gets the host-manager instance if needed, hands it the listener, and sets mRegisteredSync so
     * resumeIfNotSycned will not start another load.
     */
    private void syncGearWatchFaceInfo(Handler syncGearWatchFaceListener) {
        Log.d(TAG, "syncGearWatchFaceInfo() - mRegisteredSync: " + mRegisteredSync);
        if (mHostManagerInterface == null) {
            mHostManagerInterface = HostManagerInterface.getInstance();
        }
        mHostManagerInterface.syncGearWatchFaceInfo(syncGearWatchFaceListener);
        mRegisteredSync = true;
    }

    /**
     * Calls semSetGoToTopEnabled(boolean) on ScrollView by reflection. Where that method does not
     * exist, the lookup throws and the exception is only printed. asyncInitAdapter calls this only
     * when the HostManagerUtils device check is true.
     */
    public void twSetGoToTopEnabled(boolean enabled, ScrollView scrollView) {
        try {
            Class<?> twAbsListViewClass = Class.forName("android.widget.ScrollView");
            Method semEnableGoToTop = twAbsListViewClass.getMethod("semSetGoToTopEnabled", boolean.class);
            semEnableGoToTop.invoke(scrollView, enabled);
            Log.d(TAG, "twSetGoToTopEnabled() = " + enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the grid from ClockUtils' current list. A non-empty list leads to an adapter built
     * in the background; an empty list skips the adapter and posts setupInitialUI. Each call also
     * sets the help popup's cancel action and the store link on the more text. Nothing happens
     * while mClockGridView is null.
     */
    private void initClocksGridView() {
        Log.i(TAG, "initClocksGridView() mClockGridView=" + mClockGridView);
        if (mClockGridView != null) {
            mClocksSetupList = ClockUtils.getClockSetupList(mContext);
            if (mClocksSetupList != null && !mClocksSetupList.isEmpty()) {
                // Delete mode stays on only if the user had it on and a deletable clock remains;
                // for example, once the last non-preloaded clock is uninstalled, the mode turns
                // off.
                ClockUtils.setWatchfaceDeleteMode(mIsClickedDelete && hasDeletableClock());
                initAdapter();
                Log.i(TAG, "initClocksGridView() END");
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setupInitialUI();
                    }
                });
            }

            mAODButtonHelpPopupCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAODButtonHelpPopupLayout.getVisibility() == View.VISIBLE) {
                        Log.d(TAG, "onCancelButtonClick() - Setting visibility as invisible for mAODButtonHelpPopupLayout!!!");
                        mAODButtonHelpPopupLayout.setVisibility(View.INVISIBLE);
                    }
                }
            });

            TextView downloadClockButton = (TextView) rootView.findViewById(R.id.clock_more_textview);
            if (downloadClockButton != null) {
                downloadClockButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens the watch-face category of the store: the store app when the
                        // HostManagerUtils device check is true, otherwise the web store
                        // configured with the same category id.
                        SALogUtil.insertSALog("150", 1508L, "Galaxy apps");

                        if (HostManagerUtils.isSamsungDevice()) {
                            LoggerUtil.insertLog(mContext, "M112");
                            new GalaxyApps(mContext, 13, "samsungapps://categorylist/0000004252" + File.separator, null, "watchface");
                        } else {
                            Log.d(TAG, "is NON - Samsung device so opening Web Store");
                            MobileWebStoreConfig config = new MobileWebStoreConfig(mContext);
                            config.setCategoryID("0000004252");
                            MobileWebStoreUtils.openWebStoreForNonSamsung(mContext, config);
                        }
                    }
                });
            }
        }
    }

    /**
     * Re-evaluates whether the grid is usable. When the screen was opened from the photo list, it
     * selects a clock with a synthetic click, opens its editor, and clears fromPhotoList so this
     * happens only once. Outside WC1 the grid position comes from the order list: the first entry
     * whose package name ends with u1, else 0. For WC1 it is the index of the my-photo package in
     * the setup list, else 0.
     */
    private void setupInitialUI() {
        mClockScrollView.smoothScrollBy(0, 0);
        isWFTabEnabled = ClockUtils.canWFTabBeEnabled(getContext());
        enableClockListFragment(isWFTabEnabled);
        if (!mIsWC1 && fromPhotoList && mClocksOrderSetupList != null) {
            int mActivePosition = 0;

            for (int i = 0, size = mClocksOrderSetupList.size(); i < size; i++) {
                ClocksOrderSetup orderSetup = mClocksOrderSetupList.get(i);
                if (orderSetup.getPackageName().endsWith("u1")) {
                    mActivePosition = i;
                    break;
                }
            }
            // isClickOnItem must be true, or the click listener ignores the synthetic click;
            // isLongClickOnItem set to false keeps it from starting a drag.
            isLongClickOnItem = false;
            isClickOnItem = true;
            mClockGridView.performItemClick(mClockGridView.getChildAt(mActivePosition), mActivePosition,
                    mClockGridView.getAdapter().getItemId(mActivePosition));
            mPreviewFragment.editClickEvent();
            fromPhotoList = false;
        } else if (mIsWC1 && fromPhotoList && mClocksSetupList != null) {
            int mActivePosition = 0;

            for (int i = 0, size = mClocksSetupList.size(); i < size; i++) {
                ClocksSetup clocksSetup = mClocksSetupList.get(i);
                if (clocksSetup.getPackageName().equals("com.samsung.watch-face-editor-digital-my-photo")) {
                    mActivePosition = i;
                    break;
                }
            }
            isLongClickOnItem = false;
            isClickOnItem = true;

            mClockGridView.performItemClick(mClockGridView.getChildAt(mActivePosition), mActivePosition,
                    mClockGridView.getAdapter().getItemId(mActivePosition));
            mPreviewFragment.editClickEvent();
            fromPhotoList = false;
        }
    }

    /**
     * Bitmaps are decoded and the order list read off the main thread before the adapter is built.
     */
    private void initAdapter() {
        Log.i(TAG, "initAdapter()");

        bestEffortBackendrun(new Runnable() {
            @Override
            public void run() {
                asyncInitAdapter();
            }
        });
    }

    /**
     * On the calling thread, decodes bitmaps for mClocksSetupList and, outside WC1, refreshes the
     * order list. On the handler thread it then builds a new adapter, with the order list outside
     * WC1 and without it for WC1. After attaching it, it sets the click listener, preview
     * contents, grid enable state and progress view, then runs setupInitialUI. If onDestroy has
     * cleared the grid by then, nothing is built.
     */
    private void asyncInitAdapter() {
        Log.i(TAG, "asyncInitAdapter()");
        final ArrayList<Bitmap> bitmaps = fillBitmaps(mClocksSetupList);
        if (!mIsWC1) {
            mClocksOrderSetupList = ClockUtils.getClockOrderSetupList();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mClockGridView == null) {
                    Log.d(TAG, "mClockGridView is null");
                } else {
                    if (!mIsWC1) {
                        mClockFragmentAdapter = new ClockFragmentAdapter(mContext, mClocksSetupList, bitmaps, mClocksOrderSetupList, false, ClockListFragment.this);
                    } else {
                        mClockFragmentAdapter = new ClockFragmentAdapter(mContext, mClocksSetupList, bitmaps, false);
                    }
                    mClockFragmentAdapter.setFragment(ClockListFragment.this);
                    mClockGridView.setAdapter(mClockFragmentAdapter);
                    mClockGridView.setOnItemClickListener(mOnGridItemClickListener);
                    if (HostManagerUtils.isSamsungDevice()) {
                        twSetGoToTopEnabled(true, mClockScrollView);
                    }
                    mPreviewFragment.onResumeContents();
                    mClockGridView.setEnabled(true);
                    showProgress(false);
                    setupInitialUI();
                }
            }
        });
    }

    /**
     * For WC1, a clock counts as deletable when its shown state is false, skipping the
     * create-clock entry; for other devices, any clock that is not preloaded counts. A null or
     * empty list gives false. For WC1 the list [create-clock (not shown), X (shown)] gives false.
     */
    private boolean hasDeletableClock() {
        boolean hasPermission = false;
        if (mClocksSetupList != null && !mClocksSetupList.isEmpty()) {
            int clocksSetupList_size = mClocksSetupList.size();
            Log.i(TAG, "hasDeletableClock() - clocksSetupList_size : " + clocksSetupList_size);
            if (mIsWC1) {
                for (ClocksSetup clocksSetup : mClocksSetupList) {
                    if (clocksSetup.getPackageName().equals("com.samsung.create-clock")) {
                        continue;
                    }
                    if (!clocksSetup.getShownState()) {
                        Log.i(TAG, "hasDeletableClock() - true");
                        return true;
                    }
                }
                Log.i(TAG, "hasDeletableClock() - false");
                return false;
            }

            for (ClocksSetup clocksSetup : mClocksSetupList) {
                if (!clocksSetup.getPreloadedState()) {
                    Log.i(TAG, "hasDeletableClock() - true");
                    return true;
                }
            }
            Log.i(TAG, "hasDeletableClock() - false");
            return false;
        }
        Log.i(TAG, "hasDeletableClock() - false");
        return hasPermission;
    }

    /**
     * Acts only inside HMSecondFragmentActivity; in the root activity, onPrepareOptionsMenu
     * decides visibility. With no deletable clock and no sort feature, the options menu is
     * removed. Otherwise the items match the current state: sort-by alone when nothing is
     * deletable, the done-or-actions set chosen by delete mode when sorting is supported, and
     * uninstall and share otherwise.
     */
    private void decisionShowUninstallButton() {
        Log.i(TAG, "decisionShowUninstallButton()");
        boolean hasDeletableClock = hasDeletableClock();
        if (getActivity() instanceof HMSecondFragmentActivity) {
            if (!hasDeletableClock && !mIsSortbyRecentFeatureSupported) {
                setHasOptionsMenu(false);
            } else {
                Activity activity = getActivity();
                Log.i(TAG, "decisionShowUninstallButton() activty: " + activity);
                if (activity instanceof HMSecondFragmentActivity) {
                    setHasOptionsMenu(true);
                } else {
                    setHasOptionsMenu(false);
                }

                if (!hasDeletableClock) {
                    if (mUninstall != null) {
                        mUninstall.setVisible(false);
                    }
                    if (shareOptionSupported()) {
                        mShare.setVisible(false);
                    }
                    if (mIsSortbyRecentFeatureSupported) {
                        if (mCancelMenuPop != null) {
                            mCancelMenuPop.setVisible(false);
                        }
                        if (sortbyOptionSupported()) {
                            mSortBy.setVisible(true);
                        }
                    }
                } else {
                    if (mIsSortbyRecentFeatureSupported) {
                        if (ClockUtils.isWatchfaceDeleteMode()) {
                            doneMenuItemChecker(true);
                        } else {
                            doneMenuItemChecker(false);
                        }
                    } else {
                        if (mUninstall != null) {
                            mUninstall.setVisible(true);
                        }
                        if (shareOptionSupported()) {
                            mShare.setVisible(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads the clock list in the background. When an adapter exists, it gives it the list,
     * order list and bitmaps, filtered to non-preloaded clocks while delete mode is on, as
     * setDeleteState does. It then clears the selection, moves screen-reader focus, reconfigures
     * the preview only when the idle clock's package changed, and lifts the click block.
     */
    private void notifyDataSetChangedToGridView() {
        Log.i(TAG, "notifyDataSetChangedToGridView()");

        bestEffortBackendrun(new Runnable() {

            @Override
            public void run() {
                ClockUtils.initClocksSetupList(mContext);
                if (mClockFragmentAdapter != null) {
                    mClocksSetupList = ClockUtils.getClockSetupList(mContext);
                    final ClockArrayList<ClocksSetup> clocksSetupList = new ClockArrayList<>();
                    final ArrayList<ClocksOrderSetup> clocksOrderSetupList = new ArrayList<>();

                    if (mClocksSetupList != null && !mClocksSetupList.isEmpty()) {
                        // Outside delete mode, or for WC1, every clock is kept.
                        if (!mIsWC1 && ClockUtils.isWatchfaceDeleteMode()) {
                            for (ClocksSetup clocksSetup : mClocksSetupList) {
                                if (!clocksSetup.getPreloadedState()) {
                                    clocksSetupList.add(clocksSetup);
                                }
                            }
                        } else {
                            clocksSetupList.addAll(mClocksSetupList);
                        }
                    }

                    if (!mIsWC1) {
                        mClocksOrderSetupList = ClockUtils.getClockOrderSetupList();
                        if (mClocksOrderSetupList != null && !mClocksOrderSetupList.isEmpty()) {
                            if (ClockUtils.isWatchfaceDeleteMode()) {
                                for (ClocksOrderSetup clocksOrderSetup : mClocksOrderSetupList) {
                                    for (ClocksSetup deletableClocksSetup : clocksSetupList) {
                                        if (deletableClocksSetup.getPackageName().equals(clocksOrderSetup.getPackageName())) {
                                            //deletable only
                                            clocksOrderSetupList.add(clocksOrderSetup);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                clocksOrderSetupList.addAll(mClocksOrderSetupList);
                            }
                        }
                    }

                    final ArrayList<Bitmap> bitmaps = fillBitmaps(clocksSetupList);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Each list is passed on only when non-empty, so an empty result
                            // leaves the adapter's previous data in place.
                            if (!clocksSetupList.isEmpty()) {
                                mClockFragmentAdapter.setClocksSetupList(clocksSetupList);
                            }
                            if (!bitmaps.isEmpty()) {
                                mClockFragmentAdapter.setClocksBitmaps(bitmaps);
                            }
                            if (!clocksOrderSetupList.isEmpty()) {
                                mClockFragmentAdapter.setClocksOrderSetupList(clocksOrderSetupList);
                            }
                            mClockFragmentAdapter.setSelectedClock(null);
                            mClockFragmentAdapter.notifyDataSetChanged();

                            // With a screen reader on and recent ordering, focus moves to the
                            // first item, and the clicked flag is cleared with a redraw after 3500
                            // ms; with custom ordering it is cleared at once.
                            if (ClockUtils.isTalkbackEnabled(mContext)) {
                                if (isSortbyRecent()) {
                                    mClockGridView.requestFocusFromTouch();
                                    mClockGridView.setSelection(0);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mIsClockItemClicked = false;
                                            mClockFragmentAdapter.notifyDataSetChanged();
                                        }
                                    }, 3500);
                                } else {
                                    mIsClockItemClicked = false;
                                }
                            }

                            // The preview is reconfigured only when the idle clock's package
                            // differs, ignoring case, from the one remembered in mIdleClock, which
                            // is then updated.
                            ClocksSetup newIdleClock = ClockUtils.getIdleClockSetup(mContext);
                            if (newIdleClock != null) {
                                String newPackageName = newIdleClock.getPackageName();
                                if (newPackageName == null) {
                                    Log.e(TAG, "notifyDataSetChangedToGridView() - package name is null");
                                } else if (mIdleClock != null && newPackageName.equalsIgnoreCase(mIdleClock.getPackageName())) {
                                    Log.d(TAG, "notifyDataSetChangedToGridView() - same idle clock. do not call configurationClockPreview");
                                } else {
                                    mPreviewFragment.configurationClockPreview(false);
                                }
                            } else {
                                Log.e(TAG, "notifyDataSetChangedToGridView() - newIdleClock is null");
                            }
                            mIdleClock = newIdleClock;
                            // Cancels the five-second block set when a clock was selected, since
                            // the update has now arrived.
                            setBlockItemClick(false);
                        }
                    });

                } else {
                    // Without an adapter, resources are checked and, if present, the adapter is
                    // built right here. asyncInitAdapter posts the adapter creation to mHandler,
                    // so the follow-up posted next runs after it on the same handler and repeats
                    // this method once the adapter exists.
                    Log.e(TAG, "mClockFragmentAdapter is null!!!");

                    checkWatchfaceResourceLoaded();
                    if (!isRscFileNotLoaded && mClocksSetupList != null) {
                        asyncInitAdapter();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mClockFragmentAdapter != null) {
                                    notifyDataSetChangedToGridView();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Inner, non-static handler, so it reads fragment fields directly. The weak reference is used
     * to ignore messages once the fragment is no longer added.
     */
    private class ClockListHandler extends Handler {
        private final WeakReference<ClockListFragment> mActivity;

        public ClockListHandler(ClockListFragment activity) {
            mActivity = new WeakReference<ClockListFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ClockListFragment activity = mActivity.get();

            if (activity != null && activity.isAdded()) {
                Log.i(TAG, "ClockListHandler() - msg.what : " + msg.what);
                switch (msg.what) {

                    // Re-reads the stored sort-order preference.
                    case 1008:
                        mIsSortbyRecent = getSortbyRecent();
                        Log.d(TAG, "ClockListHandler() - mIsSortbyRecent: " + mIsSortbyRecent);
                        break;

                    case 1004:
                        notifyDataSetChangedToGridView();
                        break;

                    // Rebuilds the grid from scratch and updates the menu.
                    case 1002:
                        initClocksGridView();
                        decisionShowUninstallButton();
                        break;

                    // Refreshes the grid and menu and re-applies the current delete mode, so the
                    // filtered lists match the new order.
                    case GlobalConst.JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE:
                        notifyDataSetChangedToGridView();
                        decisionShowUninstallButton();
                        setDeleteState(ClockUtils.isWatchfaceDeleteMode());
                        break;

                    // Full reload after an uninstall. It resets ClockUtils' list, closes the
                    // uninstall dialog, rebuilds the grid, reconfigures the preview and updates
                    // the menu. It then allows preview touch only outside delete mode, re-applies
                    // delete-mode filtering, and closes the progress dialog.
                    case 1501:
                        ClockUtils.initClocksSetupList(mContext);
                        if (activity.mClockFragmentAdapter != null) {
                            activity.mClockFragmentAdapter.dismissUninstallDialog();
                        }
                        initClocksGridView();
                        mPreviewFragment.configurationClockPreview(false);
                        decisionShowUninstallButton();
                        mPreviewFragment.setCustomOnTouchListener(!ClockUtils.isWatchfaceDeleteMode());
                        setDeleteState(ClockUtils.isWatchfaceDeleteMode());
                        if (activity.mClockFragmentAdapter != null) {
                            activity.mClockFragmentAdapter.dismissUninstallProgressDialog();
                        }

                        break;

                    // With recent ordering, only the uninstall dialog is closed; with custom
                    // ordering, the grid, menu and delete filtering are refreshed as well.
                    case 1005:
                    case 1006:

                        if (activity.mClockFragmentAdapter != null) {
                            activity.mClockFragmentAdapter.dismissUninstallDialog();
                        }
                        if (isSortbyRecent()) {
                            break;
                        }
                        notifyDataSetChangedToGridView();
                        decisionShowUninstallButton();
                        setDeleteState(ClockUtils.isWatchfaceDeleteMode());
                        break;

                    // The grid refresh needs a live activity, but the date string is requested
                    // from the wearable either way.
                    case GlobalConst.JSON_MESSAGE_LOCALE_CHANGED_FROM_WEARABLE:
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            notifyDataSetChangedToGridView();
                        }
                        mHostManagerInterface.getClockDateString(mDeviceId);
                        break;

                    // Asks the wearable for the clock order and re-reads the stored sort
                    // preference.
                    case 1009:
                        sendClocksOrderReqToGear();
                        mIsSortbyRecent = getSortbyRecent();
                        Log.d(TAG, "ClockListHandler() - mIsSortbyRecent: " + mIsSortbyRecent);
                        break;

                    // Refreshes the grid and logs the current order under the event that matches
                    // the sort mode.
                    case 1007:
                        notifyDataSetChangedToGridView();
                        if (isSortbyRecent()) {
                            SALogUtil.insertSALog("150", 1518L, "Recent_Order_Status", getClockPackageNameFromList());
                        } else {
                            SALogUtil.insertSALog("150", 1519L, "Custom_Order_Status", getClockPackageNameFromList());
                        }
                        break;

                    default:
                        break;
                }
            } else {
                Log.e(TAG, "ClockListHandler handleMessage() activity is finishing...");
            }
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep the fragment alive. Messages
     * that carry a package name read msg.obj, which onClockUninstallResultReceived fills for the
     * success and provider-only results. Runnables posted to this handler run without going
     * through handleMessage.
     */
    private static class ClocksUninstallHandler extends Handler {
        private WeakReference<ClockListFragment> mActivity;

        public ClocksUninstallHandler(ClockListFragment activity) {
            mActivity = new WeakReference<ClockListFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ClockListFragment activity = mActivity.get();
            if (activity == null) {
                Log.i(TAG, "ClocksUninstallHandler() - activity is null");
                return;
            }

            Log.i(TAG, "ClocksUninstallHandler() - msg.what : " + msg.what);
            switch (msg.what) {
                // All three success codes share one path.
                case 1501:
                case GlobalConst.MSG_CLOCK_UNINSTALL_SUCCEEDED:
                case GlobalConst.MSG_WATCHFACE_UNINSTALL_SUCCEEDED:

                    String bPackageName = msg.obj.toString();

                    try {
                        activity.handleClockUninstallResult(bPackageName, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Both failure codes show the failure toast, which appears only in debuggable
                // builds, and close the progress dialog.
                case GlobalConst.MSG_CLOCK_UNINSTALL_FAILED:
                    activity.uninstallFailedToast();
                    if (activity.mClockFragmentAdapter != null) {
                        activity.mClockFragmentAdapter.dismissUninstallProgressDialog();
                    }
                    break;
                case GlobalConst.MSG_WATCHFACE_UNINSTALL_FAILED:
                    activity.uninstallFailedToast();
                    if (activity.mClockFragmentAdapter != null) {
                        activity.mClockFragmentAdapter.dismissUninstallProgressDialog();
                    }
                    break;
                // Only the provider part was removed. It is reported as not successful, so no
                // success event or toast is produced, and the progress dialog closes.
                case GlobalConst.MSG_JUST_PROVIDER_UNINSTALLED:
                    String bPackageName1 = msg.obj.toString();
                    try {
                        activity.handleClockUninstallResult(bPackageName1, false);
                        if (activity.mClockFragmentAdapter != null) {
                            activity.mClockFragmentAdapter.dismissUninstallProgressDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles request code 129 for READ_PHONE_STATE, which the create-clock path asks for. When
     * granted, it builds names from the device UUID, writes them into the idle clock setup from
     * ClockUtils, and opens SettingsMain for the new clock. When denied, it only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int request, String[] permissions, int[] grantResult) {
        // The arrays are empty when the request was interrupted, hence the length checks in this
        // log line.
        Log.i(TAG, "onRequestPermissionsResult() request : " + request + " / permissions : " + (permissions.length > 0 ? permissions[0] : null) + " / grantResult : " + (grantResult.length > 0 ? grantResult[0] : null));
        switch (request) {
            case 129:
                if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult() STATUS_REQUEST_PERMISSION_REQUEST_READ_PHONE_STATE: granted");
                    mClockGridView.setOnItemClickListener(null);
                    // For a UUID u, the package name is -u, the settings file is -u_settings.xml
                    // in the device folder, and the image is -u.png.
                    final String createClockPackageName = "-" + ClockUtils.getDevicesUUID(mContext);
                    final String createClockSettingFileName = createClockPackageName + "_settings.xml";
                    final String createClockSettingFileFullPath = ClockUtils.getGMDeviceFolderFullPath(mContext) + createClockSettingFileName;
                    final String createClockImageFileName = createClockPackageName + ".png";
                    ClocksSetup idleClockSetup = ClockUtils.getIdleClockSetup(mContext);
                    idleClockSetup.setPackageName(createClockPackageName);
                    idleClockSetup.setSettingFileName(createClockSettingFileName);
                    idleClockSetup.setClockImageName(createClockImageFileName);
                    // The extras describe a new clock that is shown, not preloaded, and started
                    // from the clock list; AppName and ClockGroup are fixed strings.
                    Navigator.startSecondLvlFragment(getActivity(), SettingsMain.class, new Navigator.IntentHandler() {
                        @Override
                        public void addDataToIntent(Intent intent) {
                            intent.putExtra("AppName", "WC1 clock1");
                            intent.putExtra("PackageName", createClockPackageName);
                            intent.putExtra("SettingFile", createClockSettingFileFullPath);
                            intent.putExtra("ImageFileName", createClockImageFileName);
                            intent.putExtra("ShowStatus", true);
                            intent.putExtra("PreloadStatus", false);
                            intent.putExtra("IsFromClocks", true);
                            intent.putExtra("ClockGroup", "unused");
                            intent.putExtra("IsFromCreateClock", true);
                            // The photo list is forwarded only when the screen was opened from the
                            // photo list.
                            if (fromPhotoList) {
                                intent.putExtra("photoList", getActivity().getIntent().getStringArrayListExtra("photoList"));
                            }
                        }
                    });

                } else {
                    Toast.makeText(mContext, "showPhonestateReadAvailableAlert()", Toast.LENGTH_LONG).show();
                    Log.d(TAG, "onRequestPermissionsResult() STATUS_REQUEST_PERMISSION_READ_PHONE_STATE: denied");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds the rationale dialog for request code 129. Its OK button dismisses it and requests
     * READ_PHONE_STATE again, with the answer arriving in onRequestPermissionsResult. Any other
     * status leaves the message null and sets no OK action.
     */
    private void showAlertDialog(final int status) {
        Log.i(TAG, "showAlertDialog() status:" + status);

        final CommonDialog commonDialog = new CommonDialog(mContext, 1, 0, 3);
        commonDialog.createDialog();
        commonDialog.setTitle("Permission");
        commonDialog.setCancelable(false);

        String message = null;
        switch (status) {
            case 129:
                message = "Need Read Phone State permission for working functionality";
                break;
            default:
                break;
        }

        commonDialog.setMessage(message);

        switch (status) {
            case 129:
                commonDialog.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonDialog.dismiss();
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 129);
                    }
                });
                break;
            default:
                break;
        }

        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext != null) {
                    Log.d(TAG, "Clicked cancel on exception dialog");
                }
            }
        });
    }

    /**
     * Handles both taps and the end of a long press, told apart by the static isLongClickOnItem
     * flag. All input is ignored unless the grid is usable in the root activity or the host is
     * HMSecondFragmentActivity.
     */
    private AdapterView.OnItemClickListener mOnGridItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int clickedPosition, long id) {

            if (isWFTabEnabled || getActivity() instanceof HMSecondFragmentActivity) {
                if (mAODButtonHelpPopupLayout.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "onItemClick() - Setting visibility as invisible for mAODButtonHelpPopupLayout!!!");
                    mAODButtonHelpPopupLayout.setVisibility(View.INVISIBLE);
                }
                // Tap path: a tap is accepted only once per time isClickOnItem is set, and nothing
                // happens in delete mode or before the list is loaded.
                if (!isLongClickOnItem) {
                    Log.i(TAG, "mOnGridItemClickListener() Click event executed - position : " + clickedPosition);
                    if (!isClickOnItem) {
                        Log.i(TAG, "mOnGridItemClickListener() Ignore additional touch event ");
                    } else {
                        isClickOnItem = false;
                        mPreviewFragment.enableEditButton(false);
                        if (ClockUtils.isWatchfaceDeleteMode()) {
                            Log.e(TAG, "ClockUtils.isWatchfaceDeleteMode() is true!!!");
                            return;
                        }

                        if (mClocksSetupList == null) {
                            Log.e(TAG, "mClocksSetupList is null!!!");
                            return;
                        }

                        int position = clickedPosition;
                        // Outside WC1 the grid shows the order list, so the position is mapped
                        // back to an index in mClocksSetupList. A result of -1 from the adapter
                        // means no match, and the grid position is used as it is.
                        if (!mIsWC1 && mClocksOrderSetupList != null && !mClocksOrderSetupList.isEmpty()) {
                            int tempPosition = mClockFragmentAdapter.getClockSetupListPosition(clickedPosition);
                            if (tempPosition != -1) {
                                position = tempPosition;
                            }
                        }

                        if (mIsCreatingClock) {
                            Log.e(TAG, "Creating a new clock!!!, Please wait...!!!");
                        } else {
                            SALogUtil.insertSALog("150", 1518L, "Select watch face", mClocksSetupList.get(position).getClockName());
                            Log.d(TAG, "package List: " + getClockPackageNameFromList());
                            final ClocksSetup previousSelectedClock = ClockUtils.getIdleClockSetup(mContext);  // previous selected clock
                            AppRatingSettings.addCount(mContext, 1, true);
                            final ClocksSetup idleClockSetup = mClocksSetupList.get(position);

                            if (idleClockSetup != null) {
                                // The create-clock entry starts a new clock instead of selecting
                                // one. It is marked shown, and the phone-state permission is
                                // requested if missing. Otherwise ClockTypeFragment opens with a
                                // copy of the entry renamed from the device UUID, plus the
                                // previously selected package.
                                if ("com.samsung.create-clock".equals(idleClockSetup.getPackageName())) {
                                    Log.i(TAG, "Clicked create clock icon!!!");
                                    mIsCreatingClock = true;
                                    updateShownStateToClockSetupList(position);
                                    // When the permission is missing and a rationale should be
                                    // shown, the dialog explains first; otherwise the system
                                    // prompt appears directly.
                                    if (mContext.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                        Log.d(TAG, "android.Manifest.permission.READ_PHONE_STATE not granted.Lets request");
                                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                                            showAlertDialog(129);
                                        } else {
                                            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                                                    129);
                                        }

                                    } else {
                                        // The click listener is removed so no second tap arrives
                                        // while the new screen opens; a later enable or adapter
                                        // build puts it back.
                                        mClockGridView.setOnItemClickListener(null);
                                        final String createClockPackageName = "-" + ClockUtils.getDevicesUUID(mContext);
                                        final String createClockSettingFileName = createClockPackageName + "_settings.xml";
                                        final String createClockImageFileName = createClockPackageName + ".png";
                                        Log.d(TAG, "createClockPackageName: " + createClockPackageName);
                                        // The new setup copies every field of the create-clock
                                        // entry except the package, image and settings names,
                                        // which come from the device UUID.
                                        final ClocksSetup idleClock = new ClocksSetup(idleClockSetup.getClockName(), createClockPackageName, idleClockSetup.getClassName(),
                                                createClockImageFileName, createClockSettingFileName, idleClockSetup.getPreloadedState(), idleClockSetup.getVersion(),
                                                idleClockSetup.getShownState(), idleClockSetup.getAppCategory(), idleClockSetup.getClockType(),
                                                idleClockSetup.getPushPrivilege(), idleClockSetup.isSupportAOD());
                                        if (previousSelectedClock != null) {
                                            // Without a previous idle clock, nothing opens, and
                                            // mIsCreatingClock stays true until the next
                                            // onResumeContents.
                                            Navigator.startSecondLvlFragment(mContext, ClockTypeFragment.class, new Navigator.IntentHandler() {

                                                @Override
                                                public void addDataToIntent(Intent intent) {
                                                    intent.putExtra("previousSelectedClock", previousSelectedClock.getPackageName());
                                                    intent.putExtra("idle clock", idleClock);
                                                }
                                            });
                                        } else {
                                            Log.e(TAG, "previousSelectedClock is null!!!");
                                        }

                                    }
                                } else {
                                    // Selecting an existing clock deletes its leftover result
                                    // files, marks it as the only shown clock, sends the list with
                                    // the new idle clock to the wearable, and updates the menu.
                                    String selectedClockPackageName = mClocksSetupList.get(position).getPackageName();
                                    String key = ClockUtils.getGMDeviceFolderFullPath(mContext) + selectedClockPackageName;
                                    ClockUtils.deleteTempFiles(key + "_result.xml",
                                            key + "_result_temp.xml",
                                            key + "_result_gear_temp.xml");

                                    updateShownStateToClockSetupList(position);
                                    sendClocksInfoToGear(selectedClockPackageName);
                                    decisionShowUninstallButton();
                                    mIsClockItemClicked = true;
                                }
                            }
                        }
                    }
                } else {
                    // Long-press path: a drag starts only outside delete mode and under custom
                    // ordering. The item view travels as the drag's local state, which the drag
                    // listener reads as mViewUnderDrag, and the original view is hidden so its
                    // slot looks empty. From API 24, startDragAndDrop is used in place of
                    // startDrag.
                    if (!ClockUtils.isWatchfaceDeleteMode() && !isSortbyRecent()) {
                        Log.i(TAG, "mOnGridItemLongClickListener() Long Click event - isWatchfaceDeleteMode : " + ClockUtils.isWatchfaceDeleteMode());
                        mVacantPos = clickedPosition;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                            view.startDragAndDrop(null, shadowBuilder, view, 0);
                        } else {
                            view.startDrag(null, new View.DragShadowBuilder(view), view, 0);
                        }
                        view.setVisibility(View.INVISIBLE);
                    }
                    Log.i(TAG, "mOnGridItemLongClickListener() Long Click event executed - mVacantPos : " + mVacantPos);
                }
            } else {
                Log.d(TAG, "Gear is not connected");
            }
        }
    };

    /**
     * Makes the clock at position the only shown one, gives the adapter the selection and a new
     * list wrapper, and reconfigures the preview. Under recent ordering it also animates the clock
     * to the front and scrolls to the top, unless the clock is already at order position 0; in
     * that case the method returns before the redraw and the click block. Otherwise item clicks
     * are blocked until the wearable's update arrives or five seconds pass.
     */
    public void updateShownStateToClockSetupList(int position) {
        Log.d(TAG, "updateShownStateToClockSetupList()");

        if (mClocksSetupList != null) {
            for (ClocksSetup clocksSetup : mClocksSetupList) {
                clocksSetup.setShownState(false);
            }
            // Every clock loses its shown state first, so exactly one entry in the list is shown
            // afterwards.
            mClocksSetupList.get(position).setShownState(true);
            mClockFragmentAdapter.setSelectedClock(mClocksSetupList.get(position));
            mClockFragmentAdapter.setClocksSetupList(new ClockArrayList<ClocksSetup>(mClocksSetupList));
            Log.i(TAG, "updateShownStateToClockSetupList() - index : " + position + " / packageName : " + mClocksSetupList.get(position).getPackageName());

            mPreviewFragment.configurationClockPreview(true);

            if (isSortbyRecent()) {
                Log.d(TAG, "updateShownStateToClockSetupList() - set recent animation");

                // target is the clock's index in the order list; 0 means it is already first.
                int target = mClockFragmentAdapter.getClocksOrderSetupListPosition(position);
                if (target == 0) {
                    Log.d(TAG, "updateShownStateToClockSetupList() - already recent");
                    return;
                }
                animateRecent(target);
                if (mClockScrollView.getScrollY() > 0) {
                    mClockScrollView.smoothScrollTo(0, 0);
                }
                // The selected package is handed to the adapter as the first entry before the
                // redraw.
                mClockFragmentAdapter.setClockFirstPosition(mClocksSetupList.get(position).getPackageName());
            }
            mClockFragmentAdapter.notifyDataSetChanged();
            setBlockItemClick(true);
        } else {
            Log.e(TAG, "updateShownStateToClockSetupList() - mClocksSetupList is null!!!");
            checkWatchfaceResourceLoaded();
        }

    }

    /**
     * true disables grid items and preview input and schedules an automatic unblock after 5000 ms;
     * false re-enables them and cancels any pending unblock.
     */
    public void setBlockItemClick(boolean isLongClick) {
        Log.d(TAG, "setBlockItemClick() - " + isLongClick);

        disableClockGridViewChildren(!isLongClick);
        mPreviewFragment.blockInput(isLongClick);
        if (isLongClick) {
            mBlockItemHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setBlockItemClick(false);
                }
            }, 5000);
        } else {
            mBlockItemHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The create-clock template is removed before the list goes to the wearable. For WC1 it is
     * added back when its XML file exists.
     */
    private void sendClocksInfoToGear(String idleClockPackageName) {
        Log.i(TAG, "sendClocksInfoToGear() - idleClockPackageName : " + idleClockPackageName);
        mHostManagerInterface.setClockSetupListener(mClockListHandler);
        if (mClocksSetupList != null) {
            ClockUtils.removeCreateClockTemplateToList(mClocksSetupList);
            mHostManagerInterface.setClocksSetup(mDeviceId, mClocksSetupList, idleClockPackageName, false);
            if (mIsWC1 && ClockUtils.isExistCreateClockXml(mContext)) {
                ClockUtils.addCreateClockTemplateToList(mContext);
            }
        }
    }

    /**
     * Sends message 1307 with no payload after the sort mode changes.
     */
    private void sendClocksOrderTypeInfoToGear() {
        Log.i(TAG, "sendClocksOrderTypeInfoToGear()");
        mHostManagerInterface.sendJSONDataFromApp(mDeviceId, 1307, null);
    }

    /**
     * Stores the current order list with the host manager first, then sends message 1305 with no
     * payload.
     */
    private void sendClocksOrderInfoToGear() {
        Log.i(TAG, "sendClocksOrderInfoToGear()");

        SALogUtil.insertSALog("150", 1519L, "Custom_Order_Status", getClockPackageNameFromList());
        mHostManagerInterface.setClocksOrderSetup(mDeviceId, mClocksOrderSetupList);
        mHostManagerInterface.sendJSONDataFromApp(mDeviceId, 1305, null);
    }

    /**
     * Sends message 1306 with no payload; ClockListHandler calls this when message 1009 arrives.
     */
    private void sendClocksOrderReqToGear() {
        Log.i(TAG, "sendClocksOrderReqToGear()");
        mHostManagerInterface.sendJSONDataFromApp(mDeviceId, 1306, null);
    }

    /**
     * A success logs an event with the package name. The toast appears only in debuggable builds,
     * and any exception while showing it is only printed.
     */
    private void handleClockUninstallResult(String bPackageName, boolean isSuccess) {

        Log.i(TAG, "handleClockUninstallResult() - bPackageName : " + bPackageName + ", uninstallComplete : " + isSuccess);
        if (isSuccess) {
            new LoggerUtil.Builder(getActivity().getApplicationContext(), "P003").setExtra(bPackageName).buildAndSend();
        }
        try {
            if (isSuccess && Utilities.DEBUGGABLE()) {
                String uninstallSuccessMessage = getActivity().getResources().getString(R.string.clocks_uninstalled);
                Toast.makeText(getActivity(), uninstallSuccessMessage, Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown only in debuggable builds; any exception, such as one from a missing activity, is only
     * printed.
     */
    private void uninstallFailedToast() {
        try {
            if (Utilities.DEBUGGABLE()) {
                Toast.makeText(getActivity().getBaseContext(), getActivity().getResources().getString(R.string.clocks_uninstallation_failed),
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the reason to a handler message: 1 means succeeded, 3 means only the provider was
     * removed, 2 means failed; any other reason is ignored. Sending through mHandler moves the
     * handling onto that handler's thread.
     */
    @Override
    public void onClockUninstallResultReceived(String packageName, int reason) {
        Log.i(TAG, "onClockUninstallResultReceived() - bPackageName : " + packageName + " / reason : " + reason);
        if (reason == 1) {
            Message msg = Message.obtain();
            msg.what = GlobalConst.MSG_CLOCK_UNINSTALL_SUCCEEDED;
            msg.obj = packageName;
            mHandler.sendMessage(msg);
        } else if (reason == 3) {
            Message msg = Message.obtain();
            msg.what = GlobalConst.MSG_JUST_PROVIDER_UNINSTALLED;
            msg.obj = packageName;
            mHandler.sendMessage(msg);
        } else if (reason == 2) {
            Message msg = Message.obtain();
            msg.what = GlobalConst.MSG_CLOCK_UNINSTALL_FAILED;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Action-bar up: leaves delete mode if it is on, otherwise finishes the activity. The title is
     * reset only when the sort feature is supported.
     */
    @Override
    public void closeScreen() {
        Log.i(TAG, "closeScreen()");
        if (ClockUtils.isWatchfaceDeleteMode()) {
            setDeleteState(false);
            if (mIsSortbyRecentFeatureSupported) {
                mCurrentActionBarTitle = TitleActionBarDefault;
            }
        } else {
            getActivity().finish();
        }
    }

    /**
     * Receives the sort choice: msg.what 0 selects recent ordering, 1 selects custom, and any
     * other value keeps the current setting. The choice is stored per device, and the wearable is
     * told the order type changed. The dialog is dismissed and dropped so
     * showReorderTypeSelectionDialog creates a fresh one next time.
     */
    private static class ReorderDialogSingleSelectHandler extends Handler {
        private final WeakReference<ClockListFragment> mActivity;

        public ReorderDialogSingleSelectHandler(ClockListFragment activity) {
            mActivity = new WeakReference<ClockListFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ClockListFragment activity = mActivity.get();
            if (activity == null) {
                Log.d(TAG, "ReorderDialogSingleSelectHandler() - activity is null");
                return;
            }

            if (activity.mReorderTypeSelectionDialog != null && activity.mReorderTypeSelectionDialog.isShowing()) {
                activity.mReorderTypeSelectionDialog.dismiss();
                activity.mReorderTypeSelectionDialog = null;
            }
            if (msg.what == 0) {                    //mostrecent first
                activity.mIsSortbyRecent = true;
                SALogUtil.insertSALog("150", 1503L, "Popup_Mostrecent first");
            } else if (msg.what == 1) {
                activity.mIsSortbyRecent = false;
                SALogUtil.insertSALog("150", 1504L, "Popup_Custom");
            }
            activity.mHostManagerInterface.setPreferenceBooleanWithFilename(activity.mDeviceId, GlobalConst.PREF_IS_WATCHFACE_RECENTS_REORDER_SELECTED_FILE,
                    GlobalConst.PREF_IS_WATCHFACE_RECENTS_REORDER_SELECTED_KEY, activity.mIsSortbyRecent);
            Log.d(TAG, "ReorderDialogSingleSelectHandler() - sortbyrecent : " + activity.mIsSortbyRecent);
            activity.sendClocksOrderTypeInfoToGear();
        }
    }

    /**
     * Dismisses and drops the sort dialog on cancel, leaving the stored choice unchanged.
     */
    private static class ReorderDialogCancelHandler extends Handler {
        private final WeakReference<ClockListFragment> mActivity;

        public ReorderDialogCancelHandler(ClockListFragment activity) {
            mActivity = new WeakReference<ClockListFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "ReorderDialogCancelHandler()");
            ClockListFragment activity = mActivity.get();
            if (activity == null) {
                return;
            }

            if (activity.mReorderTypeSelectionDialog != null && activity.mReorderTypeSelectionDialog.isShowing()) {
                activity.mReorderTypeSelectionDialog.dismiss();
                activity.mReorderTypeSelectionDialog = null;
            }
        }
    }

    /**
     * Drives drag reordering over grid items. targetPosition is the index of the view receiving
     * the event among the children of the dragged view's parent. Returning true for
     * ACTION_DRAG_STARTED keeps the view receiving the later drag events. The order list is
     * already rearranged as the drag enters items, so a drop, or a drag that left an item, only
     * has to send the order to the wearable.
     */
    public View.OnDragListener mOnGridItemDragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View view, DragEvent event) {
            Log.i(TAG, "mOnGridItemDragListener() - event.getAction(): " + event.getAction());
            int sourcePosition = -1;
            // return value of the listener
            boolean isDragDone = true;
            // whether the scroll view follows the drag position
            boolean isDragging = true;
            // The local state is the item view passed to startDragAndDrop or startDrag in the
            // long-press path.
            mViewUnderDrag = (View) event.getLocalState();
            Point point = mClockScrollView.getTouchPoint();
            ViewParent tempView = (mViewUnderDrag == null) ? null : mViewUnderDrag.getParent();
            GridView clockGrid = (GridView) tempView;
            int targetPosition = (clockGrid == null) ? 0 : clockGrid.indexOfChild(view);
            switch (event.getAction()) {

                // Only records the exit, so that ACTION_DRAG_ENDED sends the order.
                case DragEvent.ACTION_DRAG_EXITED:
                    mIsDragExited = true;
                    break;

                case DragEvent.ACTION_DRAG_LOCATION:
                    isDragDone = false;
                    break;

                case DragEvent.ACTION_DRAG_STARTED:
                    isDragging = false;
                    break;

                // A drop on the dragged item itself changes nothing and returns false. A drop
                // elsewhere sends the order and redraws; for styleable clocks that support a
                // sampler, it also brings the sampler layout back in the preview.
                case DragEvent.ACTION_DROP:
                    if (mViewUnderDrag == view) {
                        isDragDone = false;
                    } else {
                        sendClocksOrderInfoToGear();
                        SALogUtil.insertSALog("150", 1519L, "Custom_Reorder");
                        LoggerUtil.insertLog(mContext, "W001", "Reorder Watch list");
                        mClockFragmentAdapter.notifyDataSetChanged();
                        if (SettingsParser.getInstance().isStyleable() && SettingsParser.getInstance().isSupportSampler()) {
                            mPreviewFragment.bringSamplerLayout();
                        }
                        mIsDragExited = false;
                    }
                    isDragging = false;
                    break;

                // Entering an item shifts the items between the vacant slot and this one: toward
                // lower indexes when the target is after the vacant slot, toward higher indexes
                // when it is before.
                case DragEvent.ACTION_DRAG_ENTERED:

                    if (mVacantPos < targetPosition) {
                        animateToLeft(sourcePosition, targetPosition);
                    } else if (mVacantPos > targetPosition) {
                        animateToRight(sourcePosition, targetPosition);
                    }
                    isDragDone = false;
                    break;

                // At the end, every attached item is made visible again in a posted runnable,
                // since the dragged item and shifted slots were hidden during the drag.
                case DragEvent.ACTION_DRAG_ENDED:
                    if (mIsDragExited) {
                        sendClocksOrderInfoToGear();
                        SALogUtil.insertSALog("150", 1519L, "Custom_Reorder");
                        LoggerUtil.insertLog(mContext, "W001", "Reorder Watch list");
                        mClockFragmentAdapter.notifyDataSetChanged();
                        mIsDragExited = false;
                    }
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            // The loop runs until getChildAt returns null, which covers every
                            // attached item.
                            for (int i = 0; mClockGridView.getChildAt(i) != null; i++) {
                                mClockGridView.getChildAt(i).setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    isDragDone = false;
                    isDragging = false;
                    break;

                default:
                    isDragDone = false;
                    break;
            }
            // For exited, location, entered and other events, the scroll view follows the touch.
            // With a first item 300 pixels high, a y below 120 scrolls up by 30 pixels; in a
            // 1500-pixel scroll view, a y above 1380 scrolls down by 20.
            if (isDragging) {

                if (point.y < mClockGridView.getChildAt(0).getHeight() * 0.4) {
                    mClockScrollView.smoothScrollBy(0, -30);
                } else if (point.y > (mClockScrollView.getHeight() - (mClockGridView.getChildAt(0).getHeight() * 0.4))) {
                    mClockScrollView.smoothScrollBy(0, 20);
                }
            }
            return isDragDone;
        }
    };

    /**
     * Shows the progress view when the watch-face tab becomes selected and resources are not
     * synced yet, and hides it when the tab is left.
     */
    public void updateUIonListFragment(boolean flag) {
        Log.d(TAG, "updateUIonListFragment() - watchFacetabSelcted : " + flag);

        if (flag) {
            if (!isClockRscAndImagesAreSynced() && isWFTabEnabled) {
                showProgress(true);
            }
        } else {
            showProgress(false);
        }
    }

    /**
     * True only when the resource folder exists and ClockUtils verifies the clock data.
     */
    private boolean isClockRscAndImagesAreSynced() {
        return ClockUtils.isExistedFile(ClockUtils.getClockRscFolderFullPath(mContext)) && ClockUtils.verifyClocksData(mContext);
    }

    /**
     * Share is offered only outside WC1 and after the menu item has been found.
     */
    private boolean shareOptionSupported() {
        return mShare != null && !mIsWC1;

    }

    /**
     * Sort-by needs both the menu item and the device feature.
     */
    private boolean sortbyOptionSupported() {
        return mSortBy != null && mIsSortbyRecentFeatureSupported;
    }

    /**
     * Used when the drag moves to a higher index. For each slot after the vacant one up to the
     * target, the order entry moves back one place, the view now there slides in from its old
     * position, and the vacant slot advances. Vacant 1 and target 3 move entry 2 to 1, then entry
     * 3 to 2, leaving slot 3 vacant. The loop stops at the first slot whose view is not attached,
     * and it redraws after every step.
     */
    protected void animateToLeft(int sourcePosition, int targetPosition) {
        for (int i = mVacantPos + 1; i <= targetPosition; i++) {
            Log.i(TAG, "animateToLeft() - sourcePosition : " + sourcePosition + " / targetPosition : " + targetPosition + " / i : " + i);
            if (mClockGridView.getChildAt(i) == null) {
                Log.e(TAG, "animateToLeft() - mClockGridView.getChildAt(i) == null");
                break;
            } else if (mClockGridView.getChildAt(i - 1) == null) {
                Log.e(TAG, "animateToLeft() - mClockGridView.getChildAt(i - 1) == null");
                break;
            } else {
                Log.d(TAG, "animateToLeft() - mClockGridView.getChildCount() : " + mClockGridView.getChildCount());
                float oldX = mClockGridView.getChildAt(i).getX();
                float oldY = mClockGridView.getChildAt(i).getY();
                float newX = mClockGridView.getChildAt(i - 1).getX();
                float newY = mClockGridView.getChildAt(i - 1).getY();
                ClocksOrderSetup temp = mClocksOrderSetupList.get(i);
                mClocksOrderSetupList.remove(i);
                mClocksOrderSetupList.add(i - 1, temp);
                mClockFragmentAdapter.setClocksOrderSetupList(mClocksOrderSetupList);
                mClockFragmentAdapter.notifyDataSetChanged();
                // The animation starts offset by the distance from the new slot back to the old
                // one and ends at zero, so the view appears to travel from where the item was.
                mSnakeAnim = new TranslateAnimation(-newX + oldX, 0, -newY + oldY, 0);
                mSnakeAnim.setDuration(200);
                mClockGridView.getChildAt(i - 1).startAnimation(mSnakeAnim);
                mClockGridView.getChildAt(i - 1).setVisibility(View.VISIBLE);
                mClockGridView.getChildAt(i).setVisibility(View.INVISIBLE);
                mVacantPos = i;
            }
        }
    }

    /**
     * Visual only; the lists are not changed here. Each item before targetpos appears to move one
     * slot toward the end: the view at i+1 is animated from the position of i. Then the first item
     * fades in over 500 ms. The method returns early, without the fade, when a needed child view
     * is not attached.
     */
    protected void animateRecent(int targetpos) {
        Log.i(TAG, "animateRecent() - targetpos : " + targetpos + ", count : " + mClockGridView.getChildCount());
        for (int i = targetpos - 1; i >= 0; i--) {
            if (mClockGridView.getChildAt(i) == null) {
                Log.e(TAG, "animateRecent() - mClockGridView.getChildAt(i) == null");
                return;
            } else if (mClockGridView.getChildAt(i + 1) == null) {
                Log.e(TAG, "animateRecent() - mClockGridView.getChildAt(i + 1) == null");
                return;
            } else {
                float oldX = mClockGridView.getChildAt(i).getX();
                float oldY = mClockGridView.getChildAt(i).getY();
                float newX = mClockGridView.getChildAt(i + 1).getX();
                float newY = mClockGridView.getChildAt(i + 1).getY();

                Animation move = new TranslateAnimation(-newX + oldX, 0, -newY + oldY, 0);
                move.setDuration(200);
                mClockGridView.getChildAt(i + 1).startAnimation(move);
            }
        }
        Animation fadein = new AlphaAnimation(0, 1.0f);
        fadein.setDuration(500);
        mClockGridView.getChildAt(0).startAnimation(fadein);
    }

    /**
     * Mirror of animateToLeft for a drag toward a lower index. From the slot before the vacant one
     * down to the target, each order entry moves up one place and its view slides in, so vacant 3
     * and target 1 move entry 2 to 3, then entry 1 to 2. The redraw and the move of mVacantPos to
     * the target happen once after the loop, and are skipped if a missing child view ends the loop
     * early.
     */
    protected void animateToRight(int sourcePosition, int targetPosition) {
        for (int i = mVacantPos - 1; i >= targetPosition; i--) {
            Log.i(TAG, "animateToRight() - sourcePosition : " + sourcePosition + " / targetPosition : " + targetPosition + " / i : " + i);

            if (mClockGridView.getChildAt(i) == null) {
                Log.e(TAG, "animateToRight() - mClockGridView.getChildAt(i) == null");
                return;
            } else if (mClockGridView.getChildAt(i + 1) == null) {
                Log.e(TAG, "animateToRight() - mClockGridView.getChildAt(i + 1) == null");
                return;
            } else {
                Log.d(TAG, "animateToRight() - mClockGridView.getChildCount() : " + mClockGridView.getChildCount());
                float oldX = mClockGridView.getChildAt(i).getX();
                float oldY = mClockGridView.getChildAt(i).getY();
                float newX = mClockGridView.getChildAt(i + 1).getX();
                float newY = mClockGridView.getChildAt(i + 1).getY();

                ClocksOrderSetup temp = mClocksOrderSetupList.get(i);
                mClocksOrderSetupList.remove(i);
                mClocksOrderSetupList.add(i + 1, temp);
                mClockFragmentAdapter.setClocksOrderSetupList(mClocksOrderSetupList);
                mSnakeAnim = new TranslateAnimation(-newX + oldX, 0, -newY + oldY, 0);
                mSnakeAnim.setDuration(200);
                mClockGridView.getChildAt(i + 1).startAnimation(mSnakeAnim);
                mClockGridView.getChildAt(i + 1).setVisibility(View.VISIBLE);
                mClockGridView.getChildAt(i).setVisibility(View.INVISIBLE);
            }
        }
        mClockFragmentAdapter.notifyDataSetChanged();
        mVacantPos = targetPosition;
    }

    /**
     * Recent ordering applies only when it is both chosen and supported for the device.
     */
    public boolean isSortbyRecent() {
        return mIsSortbyRecent && mIsSortbyRecentFeatureSupported;
    }

    /**
     * Reads the per-device choice stored by ReorderDialogSingleSelectHandler.
     */
    private boolean getSortbyRecent() {
        boolean isSortByRecent = HostManagerInterface.getInstance().getPreBooleanWithFilename(mDeviceId,
                GlobalConst.PREF_IS_WATCHFACE_RECENTS_REORDER_SELECTED_FILE,
                GlobalConst.PREF_IS_WATCHFACE_RECENTS_REORDER_SELECTED_KEY);
        Log.d(TAG, "getSortbyRecent() - " + isSortByRecent);
        return isSortByRecent;
    }

    /**
     * Builds the analytics text listing the order list's package names, each followed by a
     * newline; with packages a and b it gives the prefix, then a, newline, b, newline.
     */
    String getClockPackageNameFromList() {
        StringBuilder sb = new StringBuilder("");
        sb.append("Clock Package Names: ");
        if (mClocksOrderSetupList != null) {
            for (int i = 0; i < mClocksOrderSetupList.size(); i++) {
                sb.append(mClocksOrderSetupList.get(i).getPackageName() + "\n");
            }
        }
        return sb.toString();
    }

    /**
     * Maps mCurrentActionBarTitle to its string resource; any value other than the three selectors
     * falls back to the default title.
     */
    private String getActionBarTitle() {
        return ((mCurrentActionBarTitle == TitleActionBarDefault) ? mContext.getResources().getString(R.string.menu_home_screen) :
                (mCurrentActionBarTitle == TitleActionBarUninstall) ? mContext.getResources().getString(R.string.gearmanager_uninstalled_popup_title) :
                        (mCurrentActionBarTitle == TitleActionBarShare) ? mContext.getResources().getString(R.string.clocks_title_share) : mContext.getResources().getString(R.string.menu_home_screen));
    }

    /**
     * Leaves delete mode without the analytics and touch changes of the done action. It clears the
     * flag and the ClockUtils mode and refreshes the menu. After bitmaps are decoded in the
     * background, the full lists reach the adapter after a 500 ms delay, followed by a redraw and
     * a preview stylize update. Nothing happens outside delete mode.
     */
    public void checkDeleletableState() {
        Log.d(TAG, "checkDeleletableState()");
        if (ClockUtils.isWatchfaceDeleteMode()) {
            Log.d(TAG, "checkDeleletableState isWatchfaceDeleteMode is true");
            mIsClickedDelete = false;
            ClockUtils.setWatchfaceDeleteMode(mIsClickedDelete);
            refreshMenu();
            bestEffortBackendrun(new Runnable() {
                @Override
                public void run() {
                    final ClockArrayList<ClocksSetup> clocks = new ClockArrayList<>(mClocksSetupList);
                    final ArrayList<Bitmap> bitmaps = fillBitmaps(clocks);
                    final ArrayList<ClocksOrderSetup> orders = new ArrayList<>(mClocksOrderSetupList);

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mClockFragmentAdapter != null) {
                                mClockFragmentAdapter.setClocksSetupList(clocks);
                                mClockFragmentAdapter.setClocksOrderSetupList(orders);
                                mClockFragmentAdapter.setClocksBitmaps(bitmaps);
                            }

                            if (mClockFragmentAdapter != null) {
                                mClockFragmentAdapter.notifyDataSetChanged();
                            }

                            if (mPreviewFragment != null) {
                                mPreviewFragment.updateStylizeState(true);
                            }
                        }
                    }, 500);

                }
            });

        }
    }
}
