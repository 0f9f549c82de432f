/*
 * Builds a home-screen card that shows a horizontal carousel of promoted watch faces, with a
 * button that opens a store and a tap area that retries loading. onCreateView inflates and wires
 * the layout, rotates the title text, then loadData builds a FeaturedPresenter and runs its start
 * on a background thread. The presenter reports back through the FeaturedInterface.View methods
 * (setAdapter, setViewDownloadCase, setViewErrorCase, clear). Each of these only posts a message
 * to a main-looper Handler, which makes the matching view change on the UI thread. The presenter
 * field is only assigned through setPresenter, and the retry and start tasks both read it.
 */
package com.samsung.android.gearoplugin.cards;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.featured.FeaturedInterface;
import com.samsung.android.gearoplugin.activity.featured.FeaturedPresenter;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCard;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCardCollection;
import com.samsung.android.gearoplugin.activity.setting.items.LargeSizeTextView;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.commonui.UIUtils;
import com.samsung.android.gearoplugin.pm.GalaxyApps;
import com.samsung.android.gearoplugin.pm.webstore.MobileWebStoreConfig;
import com.samsung.android.gearoplugin.pm.webstore.MobileWebStoreUtils;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.WatchFacePromotion;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Acts as both a card collection entry and the presenter's view, so one instance owns the card
 * layout and receives every presenter callback for it.
 */
public class FeaturedWatchCard extends GearCardCollection implements HostManagerConnectionInterface, FeaturedInterface.View {

    private static final String TAG_CARD = "::GearCard";
    private static final String CLASS_TAG = FeaturedWatchCard.class.getSimpleName();
    private static final String TAG = CLASS_TAG + TAG_CARD;

    /**
     * Looked for inside a fixed package string by isFit2Plugin to pick the Fit2 store paths.
     */
    private static final String FIT2_PLUGIN_NAME = "gearfit2plugin";

    private RecyclerView mRecyclerView = null;
    private FeaturedWatchAdapter mFeaturedWatchAdapter = null;

    private View mFeaturedWatchView = null;
    private RelativeLayout mElementLayout = null;
    private TextView mElementTextView = null;
    private RelativeLayout mProgressLayout = null;
    private TextView mTitleTextView = null;
    private TextView mSubTitleTextView = null;

    /**
     * Preference file and key that store the title rotation step between card creations;
     * updateTitle reads it with default 1 when the key is missing.
     */
    private static final String FEATURED_CARD_PREF_NAME = "featured_card_pref";
    private static final String FEATURED_CARD_PREF_KEY_WATCH_CHANGE_SATUS = "featured_watch_change_status";
    private static final int CHANGED_STATUS_INIT = 0;
    private static final int CHANGED_STATUS_ONE = 1;
    private static final int CHANGED_STATUS_TWO = 2;
    private static final int CHANGED_STATUS_THREE = 3;

    private FeaturedInterface.Presenter mFeaturedPresenter = null;
    /**
     * Watch face list from the presenter: written by setAdapter on the caller's thread and read
     * later by setFeaturedWatchAdapter on the main thread.
     */
    ArrayList<WatchFacePromotion> mWatchFaceInfo = null;
    private Context mContext = null;

    /**
     * Error types passed to setViewErrorCase, each choosing which message the tap area shows.
     */
    private static final int ERROR_TYPE_NO_DATA = 0;
    private static final int ERROR_TYPE_REFERESH = 1;

    /**
     * Message codes for mHandler, one for each view change that must run on the UI thread.
     */
    private static final int FEATURED_SET_ADAPTER = 0;
    private static final int FEATURED_SET_DOWNLOAD_CASE = 1;
    private static final int FEATURED_SET_ERROR_CASE = 2;
    private static final int FEATURED_SET_VISIBLE = 3;

    /**
     * Bound to the main looper, so presenter callbacks from worker threads end up touching views
     * only on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FEATURED_SET_ADAPTER:
                    setFeaturedWatchAdapter();
                    break;
                case FEATURED_SET_DOWNLOAD_CASE:
                    setDownloadCase();
                    break;
                case FEATURED_SET_ERROR_CASE:
                    // setViewErrorCase boxes the int into msg.obj, so this cast unboxes it; a
                    // message with a different obj type would throw here.
                    int errorType = (int) msg.obj;
                    setErrorCase(errorType);
                    break;
                case FEATURED_SET_VISIBLE:
                    boolean isVisible = (boolean) msg.obj;
                    setVisibleView(isVisible);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
    }

    @Override
    public Set<GearCard> onCreateView(Context ctx) {
        Log.d(TAG, "onCreateView() starts");
        mContext = ctx;
        init();

        // The delegate calls View.isAccessibilityFocused, which exists only from API 21, so older
        // releases skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            handleUnfocusedAccessibilityEvents();
        }

        GearCard card = new GearCard("Featured Watch Card", 500);
        card.cardView = mFeaturedWatchView;

        Log.d(TAG, "onCreateView() ends");
        // Double-brace initialisation creates an anonymous HashSet subclass holding just this one
        // card.
        return new HashSet<GearCard>() {
            {
                add(card);
            }
        };
    }

    private void init() {
        Log.d(TAG, "init()");

        // Inflated with a null parent, so the root's layout params take effect only once the card
        // host attaches the view.
        mFeaturedWatchView = LayoutInflater.from(mContext).inflate(R.layout.card_featured_watch, null);
        mRecyclerView = (RecyclerView) mFeaturedWatchView.findViewById(R.id.recycler_view);
        mRecyclerView.addOnScrollListener(new RecyclerViewListener());
        // Returning false leaves the touch unconsumed, so the RecyclerView still scrolls normally
        // after onTouchListner runs.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchListner();
                return false;
            }
        });

        LargeSizeTextView viewMoreBtn = (LargeSizeTextView) mFeaturedWatchView.findViewById(R.id.featured_card_view_more_button);
        viewMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SALogUtil.insertSALog("101", 1015L, "INFO_Watch_Link");

                // Samsung devices open Galaxy Apps and others open the web store; inside each
                // branch isFit2Plugin decides whether the watch face category ID is passed in.
                if (HostManagerUtils.isSamsungDevice()) {
                    if (isFit2Plugin()) {
                        // The installed Galaxy Apps version decides which of the two launch modes
                        // is used for the same category link.
                        if (HostManagerUtils.isAvailableSamsungAppsVersion(mContext, 420000000)) {
                            new GalaxyApps(mContext, 14,
                                    "samsungapps://categorylist/0000004252" + File.separator,
                                    null, "watchface");
                        } else {
                            new GalaxyApps(mContext, 13,
                                    "samsungapps://categorylist/0000004252" + File.separator,
                                    null, "watchface");
                        }
                    } else {
                        new GalaxyApps(mContext, 14, "watchface");
                    }
                } else {
                    Log.d(TAG, "is NON - Samsung device so opening Web Store");
                    if (isFit2Plugin()) {
                        new GalaxyApps(mContext, 9);
                    } else {
                        // Non-Samsung, non-Fit2 path: the web store is opened on the same watch
                        // face category ID used in the Galaxy Apps links.
                        MobileWebStoreConfig config = new MobileWebStoreConfig(mContext);
                        config.setCategoryID("0000004252");
                        MobileWebStoreUtils.openWebStoreForNonSamsung(mContext, config);
                    }
                }
            }
        });

        if (Utilities.isAccessibilityShowMode(mContext)) {
            viewMoreBtn.setBackgroundResource(R.drawable.bg_button_shape_view);
        }

        mElementLayout = (RelativeLayout) mFeaturedWatchView.findViewById(R.id.featured_card_element_layout);
        mElementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The no-suggestion analytics event is logged only when the tap area shows the
                // no-data message, detected by comparing its displayed text.
                if (mElementTextView.getVisibility() == View.VISIBLE) {
                    if (mElementTextView.getText().equals(mContext.getResources().getString(R.string.featured_card_watch_face_no_data))) {
                        SALogUtil.insertSALog("101", 1014L, "INFO_Watch_No_Suggestion");
                    }
                }
                // Retry runs on its own thread so the presenter's network work stays off the UI
                // thread; offline only shows a toast and the view is left unchanged.
                if(HostManagerUtils.isConnectNetwork(mContext)) {
                    Runnable task = new PresenterRetryTask();
                    Thread presenterThread = new Thread(task, "FeaturedWatch::retry");
                    presenterThread.start();
                } else {
                    Toast.makeText(mContext, R.string.banner_card_error_msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mProgressLayout = (RelativeLayout) mFeaturedWatchView.findViewById(R.id.featured_card_progress_layout);

        ProgressBar progressBar = (ProgressBar) mFeaturedWatchView.findViewById(R.id.progress_bar);
        // Tints the spinner's indeterminate drawable with the app's primary colour.
        UIUtils.setColorFilter(mContext.getResources().getColor(R.color.gm_color_primary), (progressBar.getIndeterminateDrawable()));
        mTitleTextView = (LargeSizeTextView) mFeaturedWatchView.findViewById(R.id.featured_watch_title);
        mSubTitleTextView = (LargeSizeTextView) mFeaturedWatchView.findViewById(R.id.featured_watch_sub_title);
        mElementTextView = (LargeSizeTextView) mFeaturedWatchView.findViewById(R.id.featured_card_element_text);

        // The title is set before loading starts, because loadData may post the refresh error case
        // right away when offline.
        updateTitle();
        loadData();
    }

    // Drops scroll events while none of the card's views holds accessibility focus.
    private void handleUnfocusedAccessibilityEvents(){
        mFeaturedWatchView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                Log.d(TAG, "onRequestSendAccessibilityEvent event: " + event.toString());
                // Non-scroll events always pass, and scroll events pass only while one of the
                // listed views holds accessibility focus; returning false stops the event from
                // reaching the parent.
                boolean result = true;
                if(event.getEventType() != AccessibilityEvent.TYPE_VIEW_SCROLLED ||
                        mRecyclerView.isAccessibilityFocused() || mElementLayout.isAccessibilityFocused() ||
                        mElementTextView.isAccessibilityFocused() || mFeaturedWatchView.isAccessibilityFocused() ||
                        mSubTitleTextView.isAccessibilityFocused() || mTitleTextView.isAccessibilityFocused()) {
                    result = super.onRequestSendAccessibilityEvent(host, child, event);

                } else {
                    Log.d(TAG, "onRequestSendAccessibilityEvent unwanted event!");
                    result = false;
                }
                return result;
            }
        });
    }

    /**
     * Releases the presenter and drops the view and context; setFeaturedWatchAdapter checks
     * mContext, so an adapter message arriving after this does nothing.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();

        if (null != mFeaturedPresenter) {
            mFeaturedPresenter.onDestroy();
        }
        mFeaturedWatchView = null;
        mContext = null;
    }

    @Override
    public void setAdapter(ArrayList watchfaceInfo) {
        // The raw list is stored first and the UI update is posted, so the handler reads whatever
        // list was set most recently.
        mWatchFaceInfo = watchfaceInfo;
        mHandler.sendEmptyMessage(FEATURED_SET_ADAPTER);
    }

    private void setFeaturedWatchAdapter() {
        Log.d(TAG, "setFeaturedWatchAdapter() mFeaturedWatchAdapter: " + mFeaturedWatchAdapter);
        if(mContext != null && mRecyclerView != null) {
            setVisibleView(true);
            // The first delivery shuffles the list in place and builds the adapter with a
            // horizontal LinearLayoutManager; later deliveries swap in the new data without
            // shuffling.
            if (null != mFeaturedWatchAdapter) {
                mFeaturedWatchAdapter.updateDataSet(mWatchFaceInfo);
                mFeaturedWatchAdapter.notifyDataSetChanged();
            } else {
                Collections.shuffle(mWatchFaceInfo);
                mFeaturedWatchAdapter = new FeaturedWatchAdapter(mWatchFaceInfo, mFeaturedPresenter, mContext);
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                mRecyclerView.setLayoutManager(layoutManager);
                mRecyclerView.setAdapter(mFeaturedWatchAdapter);
            }
        } else{
            Log.d(TAG, "mListView is null");
        }
    }

    @Override
    public void setViewDownloadCase() {
        mHandler.sendEmptyMessage(FEATURED_SET_DOWNLOAD_CASE);
    }

    private void setDownloadCase() {
        Log.d(TAG, "setDownloadCase()");
        mElementLayout.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setViewErrorCase(int type) {
        // Message.obtain reuses pooled messages; the int type is boxed into obj and unboxed in
        // handleMessage.
        Message msg = Message.obtain();
        msg.what = FEATURED_SET_ERROR_CASE;
        msg.obj = type;
        mHandler.sendMessage(msg);
    }

    private void setErrorCase(int type) {
        Log.d(TAG, "setErrorCase() - " + type);
        mElementLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
        // Types other than the two known ones only switch the layouts, so the tap area keeps its
        // previous text.
        if (type == ERROR_TYPE_NO_DATA) {
            mElementTextView.setText(R.string.featured_card_watch_face_no_data);
        } else if (type == ERROR_TYPE_REFERESH) {
            mElementTextView.setText(R.string.featured_card_refresh);
        }
    }

    /**
     * Hides the carousel and shows the tap area, through the same visibility path that setAdapter
     * uses with true.
     */
    @Override
    public void clear() {
        Message msg = Message.obtain();
        msg.what = FEATURED_SET_VISIBLE;
        msg.obj = false;
        mHandler.sendMessage(msg);
    }

    private void setVisibleView(boolean isVisible) {
        Log.d(TAG, "setVisibleView() - " + isVisible);
        // True shows the carousel and hides the tap area; false does the reverse and leaves the
        // tap area's text as it was; the spinner is hidden either way.
        mRecyclerView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mProgressLayout.setVisibility(View.GONE);
        mElementLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setPresenter(Object presenter) {
        Log.d(TAG, "inside setPresenter() + " + presenter);
        // The cast fails with ClassCastException for any object that is not a FeaturedPresenter.
        mFeaturedPresenter = (FeaturedPresenter) presenter;
    }

    /**
     * Rotates through three title and subtitle pairs, one step for each card creation. With the
     * key missing the default 1 shows pair 2 and stores 2; the next creation shows pair 3 and
     * stores 3; then pair 1 and stores 1, and the cycle repeats. A stored 0 only stores 1 and
     * keeps the layout's own title, and any other value changes nothing.
     */
    private void updateTitle() {
        int status = HostManagerUtils.getPrefInt(mContext, FEATURED_CARD_PREF_NAME, FEATURED_CARD_PREF_KEY_WATCH_CHANGE_SATUS, 1);
        Log.d(TAG, "Current watch title state - " + status);
        switch (status) {
            case CHANGED_STATUS_INIT:
                HostManagerUtils.putPrefInt(mContext, FEATURED_CARD_PREF_NAME, FEATURED_CARD_PREF_KEY_WATCH_CHANGE_SATUS, CHANGED_STATUS_ONE);
                break;
            case CHANGED_STATUS_ONE:
                mTitleTextView.setText(R.string.featured_card_watch_face_title_2);
                mSubTitleTextView.setText(R.string.featured_card_watch_face_sub_2);
                HostManagerUtils.putPrefInt(mContext, FEATURED_CARD_PREF_NAME, FEATURED_CARD_PREF_KEY_WATCH_CHANGE_SATUS, CHANGED_STATUS_TWO);
                break;
            case CHANGED_STATUS_TWO:
                mTitleTextView.setText(R.string.featured_card_watch_face_title_3);
                mSubTitleTextView.setText(R.string.featured_card_watch_face_sub_3);
                HostManagerUtils.putPrefInt(mContext, FEATURED_CARD_PREF_NAME, FEATURED_CARD_PREF_KEY_WATCH_CHANGE_SATUS, CHANGED_STATUS_THREE);
                break;
            case CHANGED_STATUS_THREE:
                mTitleTextView.setText(R.string.featured_card_watch_face_title_1);
                mSubTitleTextView.setText(R.string.featured_card_watch_face_sub_1);
                HostManagerUtils.putPrefInt(mContext, FEATURED_CARD_PREF_NAME, FEATURED_CARD_PREF_KEY_WATCH_CHANGE_SATUS, CHANGED_STATUS_ONE);
                break;
            default:
                break;
        }
    }

    /**
     * Tracks the last horizontal scroll direction and logs a next or previous analytics event each
     * time scrolling comes to rest.
     */
    public class RecyclerViewListener extends RecyclerView.OnScrollListener {
        private int FEATURED_SCROLL_PREVIOUS = 0;
        private int FEATURED_SCROLL_NEXT = 1;

        /**
         * Starts at 0, which is FEATURED_SCROLL_PREVIOUS, so an idle state before any horizontal
         * movement logs as previous.
         */
        private int mScrollDirection;
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            // canVerticalScroll gets false on every state change and true again on idle or
            // settling, so it stays false only while the user is dragging.
            canVerticalScroll(false);

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                canVerticalScroll(true);
                if (mScrollDirection == FEATURED_SCROLL_NEXT) {
                    Log.v(TAG, "Featured watchface scroll to next");
                    SALogUtil.insertSALog("101", 1042L, "INFO_Watch_Card_Next");
                } else {
                    Log.v(TAG, "Featured watchface scroll to previous");
                    SALogUtil.insertSALog("101", 1041L, "INFO_Watch_Card_Previous");
                }
            } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                canVerticalScroll(true);
            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // A zero dx, as in purely vertical movement, keeps the last recorded direction.
            if (dx > 0) {
                mScrollDirection = FEATURED_SCROLL_NEXT;
            } else if (dx < 0) {
                mScrollDirection = FEATURED_SCROLL_PREVIOUS;
            }
        }
    }

    private boolean isFit2Plugin() {
        // Checks a fixed string literal, so the result is the same on every call.
        if("com.samsung.android.gearpplugin".contains(FIT2_PLUGIN_NAME)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackendConnected() {
        Log.d(TAG, "onBackendConnected()");
    }

    private void loadData() {
        Log.d(TAG, "loadData");

        // Falls back to the application context when no view context has been set.
        if (mContext == null) {
            Log.d(TAG, "loadData() mContext is null: " + HostManagerApplication.getAppContext());
            mContext = HostManagerApplication.getAppContext();
        }
        // The new presenter is not stored here; mFeaturedPresenter is assigned only through
        // setPresenter, and the start task reads that field.
        new FeaturedPresenter(this, mContext, 0);
        // With no network, start is never run and the refresh error case is posted instead, so
        // tapping the tap area becomes the way to load.
        if(HostManagerUtils.isConnectNetwork(mContext)) {
            Log.w(TAG, "Network is present");
            Runnable task = new PresenterStartTask();
            Thread presenterThread = new Thread(task, "FeaturedWatch::start");
            presenterThread.start();
        } else {
            Log.w(TAG, "Network or server error");
            setViewErrorCase(ERROR_TYPE_REFERESH);
        }
    }

    /**
     * Runs the presenter's start off the UI thread; its results come back through the posted view
     * callbacks.
     */
    class PresenterStartTask implements Runnable {
        @Override
        public void run() {
            mFeaturedPresenter.start();
        }
    }

    /**
     * Same as the start task but calls retry, launched from the tap area's click handler.
     */
    class PresenterRetryTask implements Runnable {
        @Override
        public void run() {
            mFeaturedPresenter.retry();
        }
    }
}
