/*
 * Shows a card of featured watch apps in a horizontal grid of two rows, plus a progress state and
 * an error or retry state. onCreateView inflates the layout through init, which rotates the title
 * text using a stored preference and calls loadData; loadData builds a FeaturedPresenter and
 * starts it on a background thread when a network is present. The presenter reports back through
 * the FeaturedInterface.View callbacks (setAdapter, setViewDownloadCase, setViewErrorCase, clear),
 * each of which only posts a message to mHandler, so every view change runs on the main thread.
 * The start and retry tasks use the presenter field that only setPresenter assigns, so
 * setPresenter must have run before those threads start.
 */
package com.samsung.android.gearoplugin.cards;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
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
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.AppInfoPromotion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FeaturedAppCard extends GearCardCollection implements HostManagerConnectionInterface, FeaturedInterface.View {
    private static final String CLASS_TAG = FeaturedAppCard.class.getSimpleName();
    private static final String TAG_CARD = "::GearCard";
    /**
     * Joins the simple class name with the card suffix, giving "FeaturedAppCard::GearCard" as the
     * log tag.
     */
    private static final String TAG = CLASS_TAG + TAG_CARD;

    private View mFeaturedAppView;
    private RecyclerView mRecyclerView = null;
    private RelativeLayout mElementLayout;
    private RelativeLayout mProgressLayout;
    private TextView mElementTextView;
    private TextView mTitleTextView;
    private TextView mSubTitleTextView;
    private Context mContext;
    private FeaturedAppAdapter mFeaturedAppAdapter = null;
    private FeaturedInterface.Presenter mFeaturedPresenter;

    /**
     * Error types passed to setViewErrorCase: 0 shows the no-data text and 1 shows the refresh
     * text; any other value still shows the element layout but leaves its text unchanged.
     */
    private static final int ERROR_TYPE_NO_DATA = 0;
    private static final int ERROR_TYPE_REFERESH = 1;

    /**
     * Message codes for mHandler; each code maps to exactly one private method that changes the
     * views.
     */
    private static final int FEATURED_SET_ADAPTER = 0;
    private static final int FEATURED_SET_DOWNLOAD_CASE = 1;
    private static final int FEATURED_SET_ERROR_CASE = 2;
    private static final int FEATURED_SET_VISIBLE = 3;

    private static final String FEATURED_CARD_PREF_NAME = "featured_card_pref";
    private static final String FEATURED_CARD_PREF_KEY_APP_CHANGE_SATUS = "featured_app_change_status";
    /**
     * Title rotation states kept in shared preferences; a missing key is read as ONE, so the first
     * run shows the second title set.
     */
    private static final int CHANGED_STATUS_INIT = 0;
    private static final int CHANGED_STATUS_ONE = 1;
    private static final int CHANGED_STATUS_TWO = 2;
    private static final int CHANGED_STATUS_THREE = 3;

    /**
     * Written by setAdapter on the caller's thread and read later on the main thread by
     * setFeaturedAppAdapter, which may trim and shuffle this same list in place.
     */
    ArrayList<AppInfoPromotion> mAppInfo;


    /**
     * Bound to the main looper so that presenter callbacks from worker threads change views only
     * on the UI thread; msg.obj is cast back to a boxed type, so a message with the wrong object
     * type would throw ClassCastException.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FEATURED_SET_ADAPTER:
                    setFeaturedAppAdapter();
                    break;

                case FEATURED_SET_DOWNLOAD_CASE:
                    setDownloadCase();
                    break;

                case FEATURED_SET_ERROR_CASE:
                    // The Integer was autoboxed from the int passed to setViewErrorCase.
                    int errorType = (Integer)msg.obj;
                    setErrorCase(errorType);
                    break;

                case FEATURED_SET_VISIBLE:
                    // Only clear sends this code, and it always sends false.
                    boolean isVisible = (Boolean)msg.obj;
                    setVisibleView(isVisible);
                    break;
            }
        }
    };


    public FeaturedAppCard() {
        super();
    }

    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
    }

    /**
     * Started on a new thread from the element layout's click listener when a network is present.
     */
    class PresenterRetryTask implements Runnable {
        @Override
        public void run() {
            mFeaturedPresenter.retry();
        }
    }

    @Override
    public Set<GearCard> onCreateView(Context context) {
        Log.d(TAG, "onCreateView() starts");
        mContext = context;
        init();
        final GearCard card = new GearCard("Featured App Card", 600);
        card.cardView = mFeaturedAppView;

        // init has already called loadData; this second call happens only when the host does not
        // report a home launch.
        if (!HostManagerUtils.isHomeLaunch()) {
            loadData();
        }

        Log.d(TAG, "onCreateView() ends");
        // Double-brace initialization builds an anonymous HashSet subclass holding the single
        // card.
        return new HashSet<GearCard>() {{
            add(card);
        }};
    }

    private void init() {
        Log.d(TAG, "init()");
        // Inflated with no parent view; the root is attached later by whoever shows card.cardView.
        mFeaturedAppView = LayoutInflater.from(mContext).inflate(R.layout.card_featured_app, null);

        mRecyclerView = (RecyclerView) mFeaturedAppView.findViewById(R.id.recycler_view);
        mRecyclerView.addOnScrollListener(new RecyclerViewListener());
        // Returns false so the RecyclerView still receives and handles every touch after
        // onTouchListner runs.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchListner();
                return false;
            }

        });
        // The accessibility delegate filter is installed only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            handleUnfocusedAccessibilityEvents();
        }

        LargeSizeTextView viewMoreBtn = (LargeSizeTextView) mFeaturedAppView.findViewById(R.id.featured_card_view_more_button);
        viewMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SALogUtil.insertSALog("101", 1020L, "INFO_App_Link");
                new GalaxyApps(mContext, 5, "appsforyou");
            }
        });

        // In accessibility show mode the button gets a drawn background shape.
        if(Utilities.isAccessibilityShowMode(mContext)){
            viewMoreBtn.setBackgroundResource(R.drawable.bg_button_shape_view);
        }

        mElementLayout = (RelativeLayout) mFeaturedAppView.findViewById(R.id.featured_card_element_layout);
        // The element layout is visible only in the error or cleared state, so this click acts as
        // a retry; the analytics event is logged only when the no-data message is showing.
        mElementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((mElementTextView.getVisibility() == View.VISIBLE) && mElementTextView.getText().equals(mContext.getResources().getString(R.string.featured_card_app_no_data))) {
                    SALogUtil.insertSALog("101", 1019L, "INFO_App_Already_installed_Al");
                }
                if (HostManagerUtils.isConnectNetwork(mContext)) {
                    PresenterRetryTask task = new PresenterRetryTask();
                    // retry runs on its own named thread instead of the main thread; its results
                    // come back through the handler-posting callbacks.
                    Thread thread = new Thread(task, "FeaturedApp::retry");
                    thread.start();
                } else {
                    Toast.makeText(mContext, R.string.banner_card_error_msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        mProgressLayout = (RelativeLayout) mFeaturedAppView.findViewById(R.id.featured_card_progress_layout);
        ProgressBar progressBar = (ProgressBar) mFeaturedAppView.findViewById(R.id.progress_bar);
        // Tints the indeterminate spinner with the app's primary color.
        int color = mContext.getResources().getColor(R.color.gm_color_primary);
        UIUtils.setColorFilter(color, progressBar.getIndeterminateDrawable());

        mTitleTextView = (LargeSizeTextView) mFeaturedAppView.findViewById(R.id.featured_app_title);
        mSubTitleTextView = (LargeSizeTextView) mFeaturedAppView.findViewById(R.id.featured_app_sub_title);
        mElementTextView = (LargeSizeTextView) mFeaturedAppView.findViewById(R.id.featured_card_element_text);

        // updateTitle must run after the title views are looked up, since it writes their text.
        updateTitle();
        loadData();
    }

    /**
     * Drops scroll accessibility events when none of the six card views holds accessibility focus;
     * returning false stops the event from being sent up, while every other event gets the default
     * handling.
     */
    private void handleUnfocusedAccessibilityEvents() {

        mFeaturedAppView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                boolean result;
                Log.d(TAG, "onRequestSendAccessibilityEvent event: " + event.toString());

                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED
                        && !mRecyclerView.isAccessibilityFocused()
                        && !mElementLayout.isAccessibilityFocused()
                        && !mElementTextView.isAccessibilityFocused()
                        && !mFeaturedAppView.isAccessibilityFocused()
                        && !mSubTitleTextView.isAccessibilityFocused()
                        && !mTitleTextView.isAccessibilityFocused()) {
                    result = false;
                    Log.d(TAG, "onRequestSendAccessibilityEvent unwanted event!");
                } else {
                    result = super.onRequestSendAccessibilityEvent(host, child, event);
                }

                return result;
            }
        });
    }


    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        // The presenter is null if setPresenter was never called.
        if (mFeaturedPresenter != null) {
            mFeaturedPresenter.onDestroy();
        }
        // After this, an adapter message still in the queue is ignored because
        // setFeaturedAppAdapter checks mContext, while the other handler cases use layout fields
        // that are kept.
        mFeaturedAppView = null;
        mContext = null;
    }

    @Override
    public void setAdapter(ArrayList appInfo) {
        // Stores the caller's list reference as is; the trim and shuffle later act on this same
        // list.
        mAppInfo = appInfo;
        mHandler.sendEmptyMessage(FEATURED_SET_ADAPTER);
    }

    private void setFeaturedAppAdapter() {

        Log.d(TAG, "setFeaturedAppAdapter()");
        // Skips the update when the card was destroyed (null context) or never inflated.
        if (mContext != null && mRecyclerView != null) {
            setVisibleView(true);
            // Trims an odd count so both grid rows are full; for example 7 apps become 6, filling
            // three columns of two.
            if (mAppInfo != null && (mAppInfo.size() % 2 != 0)) {
                Log.d(TAG, "App info list is in ODD number so removing the last item from the list.");
                mAppInfo.remove(mAppInfo.size() - 1);
            }

            Log.d(TAG, "setFeaturedAppAdapter mFeaturedAppAdapter: " + mFeaturedAppAdapter);
            // Later updates reuse the adapter and keep the presenter's order; only the first list
            // is shuffled.
            if (mFeaturedAppAdapter != null) {
                mFeaturedAppAdapter.updateDataSet(mAppInfo);
                mFeaturedAppAdapter.notifyDataSetChanged();
            } else {
                // Shuffle the app elements in the list.
                Collections.shuffle(mAppInfo);
                mFeaturedAppAdapter = new FeaturedAppAdapter(mAppInfo, mFeaturedPresenter, mContext);
                // Span count 2 with HORIZONTAL orientation gives two rows that scroll sideways.
                GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2, GridLayoutManager.HORIZONTAL, false);
                mRecyclerView.setLayoutManager(layoutManager);
                int spacingInPixels = mContext.getResources().getDimensionPixelSize(R.dimen.featured_card_item_image_margin_bottom);
                mRecyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
                mRecyclerView.setAdapter(mFeaturedAppAdapter);
            }

        } else {
            Log.d(TAG, "mListView is null");
        }
    }

    @Override
    public void setViewDownloadCase() {
        mHandler.sendEmptyMessage(FEATURED_SET_DOWNLOAD_CASE);
    }

    /**
     * Shows the spinner in place of the element layout; the grid's visibility is not changed here.
     */
    private void setDownloadCase() {
        Log.d(TAG, "setDownloadCase()");
        mElementLayout.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setViewErrorCase(int errorType) {
        Message msg = Message.obtain();
        msg.what = FEATURED_SET_ERROR_CASE;
        msg.obj = errorType;
        mHandler.sendMessage(msg);
    }

    /**
     * Hides the spinner, shows the element layout and sets its message by error type.
     */
    private void setErrorCase(int errorType) {
        Log.d(TAG, "setErrorCase() - " + errorType);
        mElementLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);

        if (errorType == ERROR_TYPE_NO_DATA) {
            mElementTextView.setText(R.string.featured_card_app_no_data);
        } else if (errorType == ERROR_TYPE_REFERESH) {
            mElementTextView.setText(R.string.featured_card_refresh);
        }
        // Reported after each visibility change of the card's sections, both here and in
        // setVisibleView.
        notifyCardSizeChanged();
    }


    @Override
    public void clear() {
        Message msg = Message.obtain();
        msg.what = FEATURED_SET_VISIBLE;
        // Clearing hides the grid and shows the element layout through setVisibleView(false).
        msg.obj = false;
        mHandler.sendMessage(msg);
    }

    /**
     * true shows the grid and hides both other layouts; false hides the grid and shows the element
     * layout; the spinner is hidden either way.
     */
    private void setVisibleView(boolean visible) {
        Log.d(TAG, "setVisibleView() - " + visible);
        mRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        mProgressLayout.setVisibility(View.GONE);
        mElementLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        notifyCardSizeChanged();
    }

    @Override
    public void setPresenter(Object presenter) {
        Log.d(TAG, "inside setPresenter() + " + presenter);
        // Cast to the concrete FeaturedPresenter; another Presenter implementation would throw
        // ClassCastException.
        mFeaturedPresenter = (FeaturedPresenter) presenter;
    }

    /**
     * Advances the title set by one step each time the view is built: stored ONE shows set 2 and
     * stores TWO, TWO shows set 3 and stores THREE, THREE shows set 1 and stores ONE, and INIT
     * keeps the layout's own text and stores ONE.
     */
    private void updateTitle() {
        // keep the current status.
        int preStatus = HostManagerUtils.getPrefInt(mContext, FEATURED_CARD_PREF_NAME, FEATURED_CARD_PREF_KEY_APP_CHANGE_SATUS, CHANGED_STATUS_ONE);
        Log.d(TAG, "Current app title state - " + preStatus);

        switch (preStatus) {
            case CHANGED_STATUS_INIT:

                HostManagerUtils.putPrefInt(mContext, FEATURED_CARD_PREF_NAME, FEATURED_CARD_PREF_KEY_APP_CHANGE_SATUS, CHANGED_STATUS_ONE);
                break;

            case CHANGED_STATUS_ONE:
                // change to two..
                mTitleTextView.setText(R.string.featured_card_app_title_2);
                mSubTitleTextView.setText(R.string.featured_card_app_sub_2);

                // now save the preference for the next change
                HostManagerUtils.putPrefInt(mContext, FEATURED_CARD_PREF_NAME, FEATURED_CARD_PREF_KEY_APP_CHANGE_SATUS, CHANGED_STATUS_TWO);
                break;

            case CHANGED_STATUS_TWO:
                // change to Three.
                mTitleTextView.setText(R.string.featured_card_app_title_3);
                mSubTitleTextView.setText(R.string.featured_card_app_sub_3);

                // now save the preference for the next change
                HostManagerUtils.putPrefInt(mContext, FEATURED_CARD_PREF_NAME, FEATURED_CARD_PREF_KEY_APP_CHANGE_SATUS, CHANGED_STATUS_THREE);
                break;

            case CHANGED_STATUS_THREE:
                // change to One.
                mTitleTextView.setText(R.string.featured_card_app_title_1);
                mSubTitleTextView.setText(R.string.featured_card_app_sub_1);

                // now save the preference for the next change
                HostManagerUtils.putPrefInt(mContext, FEATURED_CARD_PREF_NAME, FEATURED_CARD_PREF_KEY_APP_CHANGE_SATUS, CHANGED_STATUS_ONE);
                break;
        }
    }


    @Override
    public void onBackendConnected() {
        Log.d(TAG, "onBackendConnected()");
    }


    /**
     * This method is called to init the presenter and load the data.
     */
    private void loadData() {
        Log.d(TAG, "loadData");

        // Falls back to the application context when none was set, so the network check and
        // presenter still get a context.
        if (mContext == null) {
            Log.d(TAG, "loadData() mContext is null: " + HostManagerApplication.getAppContext());
            mContext = HostManagerApplication.getAppContext();
        }

        // The new presenter is not kept here; the field is assigned only through setPresenter.
        new FeaturedPresenter(this, mContext, 1);

        // Without a network the presenter is never started and the refresh message is shown
        // instead.
        if (HostManagerUtils.isConnectNetwork(mContext)) {
            Log.w(TAG, "Network is present");
            PresenterStartTask task = new PresenterStartTask();
            Thread thread = new Thread(task, "FeaturedApp::start");
            thread.start();

        } else {
            Log.w(TAG, "Network or server error");
            setViewErrorCase(ERROR_TYPE_REFERESH);
        }

    }

    // class for presenter start
    class PresenterStartTask implements Runnable {
        @Override
        public void run() {
            mFeaturedPresenter.start();
        }
    }


    public class RecyclerViewListener extends RecyclerView.OnScrollListener {

        /**
         * mScrollDirection starts at 0, so an idle state before any horizontal movement is logged
         * as previous.
         */
        private int FEATURED_SCROLL_PREVIOUS = 0;
        private int FEATURED_SCROLL_NEXT = 1;
        private int mScrollDirection;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // The flag passed to canVerticalScroll is set to false at each state change and back
            // to true for idle and settling, so it stays false only while the user drags.
            canVerticalScroll(false);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                canVerticalScroll(true);
                // Logs the direction of the last nonzero horizontal move; for example a final dx
                // of +30 counts as next and -30 as previous.
                if (mScrollDirection == FEATURED_SCROLL_NEXT) {
                    Log.v(TAG, "Featured app scroll to next");
                    SALogUtil.insertSALog("101", 1045L, "INFO_App_Card_Next");
                } else {
                    Log.v(TAG, "Featured app scroll to previous");
                    SALogUtil.insertSALog("101", 1044L, "INFO_App_Card_Previous");
                }
            } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                canVerticalScroll(true);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // A dx of zero leaves the last direction unchanged.
            if (dx > 0) {
                mScrollDirection = FEATURED_SCROLL_NEXT;
            } else if (dx < 0) {
                mScrollDirection = FEATURED_SCROLL_PREVIOUS;
            }
        }
    }

    /**
     * Adds the same pixel gap to the left and bottom of every grid item, taken from the item image
     * bottom margin dimension.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            outRect.left = space;
            outRect.bottom = space;

            // Runs on every offset query, so the item count is logged once per item at each layout
            // pass.
            Log.d(TAG, "total number of items: " + parent.getAdapter().getItemCount());
        }


    }

}
