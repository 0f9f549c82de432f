/*
 * Shows a horizontally paging carousel of five banner images as a card, with dot indicators and
 * timed auto-scrolling. onCreateView builds the views, creates the presenter and starts loadData,
 * which runs the presenter on a background thread. The presenter reports back through
 * setImageFromDevice, setAdapterWithoutSync, setViewNetworkErrorCase or setViewDisableCase. These
 * calls only pick files and post message codes to mHandler, which runs on the main looper and
 * changes the views there. mIsHandlerStop and mIsNetworkError are shared by the handler, the
 * broadcast receiver and the lifecycle callbacks, and together they decide whether auto-scroll
 * messages advance the pager.
 */
package com.samsung.android.gearoplugin.cards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.banner.BannerInterface;
import com.samsung.android.gearoplugin.activity.banner.BannerPresenter;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCard;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCardCollection;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.log.Log;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Acts as the card collection, the presenter's view and the pager's page listener, so the pager
 * callbacks below drive the indicator dots and the auto-scroll timer.
 */
public class BannerCard extends GearCardCollection implements HostManagerConnectionInterface, BannerInterface.View, ViewPager.OnPageChangeListener {

    private static final String CLASS_TAG = BannerCard.class.getSimpleName();

    private static final String TAG_CARD = "::GearCard";
    private static final String TAG = CLASS_TAG + TAG_CARD;

    private static final String BANNER_IMG_NAME_PRIFIX = "banner_";
    private static final String BANNER_FOLDER_NAME = "Banner";
    public static final String BANNER_CARD_PREF_NAME = "banner_card_pref_";
    public static final String BANNER_CARD_PREF_KEY_TOTAL = "banner_total";
    private GearCard mBannerCard = null;
    private static final int BANNER_CARD_PRIORITY = 91;

    /**
     * Milliseconds between automatic page advances; every reschedule below uses it.
     */
    private static final int BANNER_AUTO_SCROLL_DELAY_TIME = 5000;
    /**
     * Fade-in length in milliseconds, also used as the delay before auto-scroll restarts after a
     * broadcast.
     */
    private static final int BANNER_SET_VISIBLE_SPEED = 2000;
    private static final int BANNER_SCROLL_SPPED = 400;

    /**
     * Message codes handled by mHandler; BANNER_AUTO_SCROLL (0) is a separate code, and none of
     * these values collide with it.
     */
    private static final int BANNER_SET_ADAPTER = 1;
    private static final int BANNER_SET_ADAPTER_WITHOUT_SYNC = 2;
    private static final int BANNER_SET_NETWORK_ERROR = 3;
    private static final int BANNER_SET_DISABLE = 4;

    private static final int BANNER_AUTO_SCROLL = 0;

    /**
     * The two values mScrollDirection can take; onPageScrolled sets it and onPageSelected reads
     * it.
     */
    private static final int BANNER_SCROLL_NEXT = 1;

    private static final int BANNER_SCROLL_PREVIOUS = 0;

    /**
     * Starting page for the pager; 5000 % MAX_BANNER_COUNT is 0, so the first page shown maps to
     * indicator dot 0.
     */
    private static final int BANNER_ANY_PAGE = 5000;

    private final int MAX_BANNER_COUNT = 5;
    private Context mContext;
    private View mBannerView;
    CustomViewPager mViewPager;
    LinearLayout mIndicator;
    /**
     * Files in display order, one per slot 0..4, as handed to BannerAdapter.
     */
    File mBannerFilePathReal[] = new File[MAX_BANNER_COUNT];
    /**
     * Files indexed by their number in the banner folder, not by display slot.
     */
    File mBannerFilePath[] = new File[30];
    private ImageView[] mIndicatorDots;
    /**
     * Per display slot text announced to accessibility services when that page is selected.
     */
    private String[] mBannerImageDescription = new String[MAX_BANNER_COUNT];
    private BannerInterface.Presenter mBannerPresenter;
    private boolean mIsNetworkError = false;
    /**
     * True while auto-scroll is paused; BANNER_AUTO_SCROLL messages do nothing while it is set.
     */
    boolean mIsHandlerStop = true;
    private BroadcastReceiver mReceiver;
    private int mScrollDirection;
    /**
     * Value of position + offset from the previous onPageScrolled call, used to tell scroll
     * direction.
     */
    private float mSumPositionAndPositionOffset;

    private static final String FIT2_PLUGIN_NAME = "gearfit2plugin";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
    }

    @Override
    public Set<GearCard> onCreateView(Context context) {
        Log.d(TAG, "onCreateView() starts");
        // mContext must be set before initView, which inflates and registers the receiver with it.
        mContext = context;
        initView();
        // isAccessibilityFocused, used by the delegate, exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            handleUnfocusedAccessibilityEvents();
        }
        // Compares a fixed package literal with FIT2_PLUGIN_NAME; when that matches on a
        // non-Samsung host, null is returned and no presenter or data load is started.
        if (!HostManagerUtils.isSamsungDevice() && ("com.samsung.android.gearpplugin".contains(FIT2_PLUGIN_NAME))) {
            Log.d(TAG, "Do not support band type gear(fit series) among non-samsung device");
            return null;
        } else {
            // The new presenter is not kept here; mBannerPresenter is assigned only through
            // setPresenter, and loadData needs it set.
            new BannerPresenter(this, mContext);
            loadData();
            // The card starts hidden so the first setBannerVisibility(VISIBLE) differs from it and
            // notifies the card manager.
            disableViewInitially();
            Log.d(TAG, "onCreateView() ends");
            // Double-brace initialization: an anonymous HashSet subclass holding only the banner
            // card.
            return new HashSet<GearCard>() {
                {
                    add(mBannerCard);
                }
            };
        }
    }

    private void handleUnfocusedAccessibilityEvents() {
        // The delegate sits on the root view and sees events its children ask to send up.
        mBannerView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                Log.d(TAG, "onRequestSendAccessibilityEvent: " + event.toString());
                if (child.getId() == R.id.bannerViewPager) {
                    // Scroll events of the banner pager are not forwarded, focused or not
                    if (mViewPager != null && !mViewPager.isAccessibilityFocused() && event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
                        Log.d(TAG, "onRequestSendAccessibilityEvent: banner pager scroll event when unfocused!");
                        return false;
                    } else if (mViewPager != null && mViewPager.isAccessibilityFocused() && event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
                        Log.d(TAG, "onRequestSendAccessibilityEvent: banner pager scroll event when focused!");
                        return false;
                    }
                }
                // Any event other than a pager scroll keeps the default handling.
                return super.onRequestSendAccessibilityEvent(host, child, event);
            }
        });
    }

    private void initView() {
        mBannerView = LayoutInflater.from(mContext).inflate(R.layout.card_banner, null);

        mIndicator = (LinearLayout) mBannerView.findViewById(R.id.viewPagerIndicator);
        mViewPager = (CustomViewPager) mBannerView.findViewById(R.id.bannerViewPager);
        // Passes BANNER_SCROLL_SPPED (400) to CustomViewPager for page transitions.
        mViewPager.setScrollSpeed(BANNER_SCROLL_SPPED);
        mBannerCard = new GearCard("Banner Card", 300);
        mBannerCard.cardView = mBannerView;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.gear_cards_sdk.fragments.BANNERCARD_AUTOSCROLL");
        // A true isStopScroll extra pauses auto-scroll at once; otherwise scrolling resumes
        // BANNER_SET_VISIBLE_SPEED ms later, advancing one page immediately and then rescheduling
        // itself.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "com.samsung.gear_cards_sdk.fragments.startorstop_scroll======  " + intent.getBooleanExtra("isStopScroll", false));
                if (intent.getBooleanExtra("isStopScroll", false)) {
                    mIsHandlerStop = true;
                    stopScroll();
                } else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mIsHandlerStop = false;
                            startScroll();
                        }
                    }, BANNER_SET_VISIBLE_SPEED);
                }
            }
        };
        // Paired with unregisterReceiver in onDestroy.
        mContext.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Normal display path: clears both stop flags, builds the adapter with indicators, queues the
     * first automatic advance 5000 ms later and shows the card.
     */
    private void setAdapterByHandler() {
        mIsHandlerStop = false;
        mIsNetworkError = false;
        setAdapter(false);
        mHandler.sendEmptyMessageDelayed(BANNER_AUTO_SCROLL, BANNER_AUTO_SCROLL_DELAY_TIME);
        setBannerVisibility(View.VISIBLE);
    }

    /**
     * Each call builds a fresh adapter over mBannerFilePathReal and jumps back to BANNER_ANY_PAGE,
     * so the selected dot resets to 0.
     */
    private void setAdapter(boolean isNetworkError) {
        BannerAdapter bannerAdapter = new BannerAdapter(mContext, this, mBannerFilePathReal, isNetworkError);
        mViewPager.setAdapter(bannerAdapter);
        mViewPager.setCurrentItem(BANNER_ANY_PAGE);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setVisibility(View.VISIBLE);

        // In the error case no dots are built; mIndicatorDots keeps whatever it held, and
        // onPageSelected skips the dots while mIsNetworkError is set.
        if (!isNetworkError) {
            mIndicator.removeAllViews();
            mIndicatorDots = new ImageView[MAX_BANNER_COUNT];
            for (int i = 0; i < MAX_BANNER_COUNT; i++) {
                mIndicatorDots[i] = new ImageView(mContext);
                mIndicatorDots[i].setImageDrawable(mBannerView.getResources()
                        .getDrawable(R.drawable.banner_indicator_default_white_bg));
                LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int indicatorLeftRightMargin = (int)mContext.getResources().getDimension(R.dimen.banner_card_indicator_margin_left_right);
                vp.setMargins(indicatorLeftRightMargin, 0, indicatorLeftRightMargin, 0);
                mIndicator.addView(mIndicatorDots[i], vp);
            }
            // Marks dot 0 as selected to match the starting page 5000, since 5000 % 5 is 0.
            mIndicatorDots[0].setImageDrawable(mBannerView.getResources()
                    .getDrawable(R.drawable.banner_indicator_selected_white_bg));
            mIndicator.setVisibility(View.VISIBLE);
        } else {
            mIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Bound to the main looper, so view changes requested from the presenter's worker thread run
     * on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BANNER_AUTO_SCROLL:
                    // Stale or restarted timer messages are dropped here while paused or in the
                    // error state, which ends the self-rescheduling loop.
                    if (!mIsHandlerStop && !mIsNetworkError) {
                        startScroll();
                    }
                    break;
                case BANNER_SET_ADAPTER:
                    Log.d(TAG, "set viewPage & adpater");
                    // Only the download path fades the pager in; BANNER_SET_ADAPTER_WITHOUT_SYNC
                    // shows it without animation.
                    visibleViewWithAnimation();
                    setAdapterByHandler();
                    break;
                case BANNER_SET_ADAPTER_WITHOUT_SYNC:
                    setAdapterByHandler();
                    break;
                case BANNER_SET_NETWORK_ERROR:
                    visibleViewWithAnimation();
                    if (mBannerPresenter != null) {
                        mBannerPresenter.clearSharedPref();
                    }
                    // In the error case auto-scroll stays off, and the adapter gets isNetworkError
                    // = true, which hides the indicator.
                    mIsHandlerStop = true;
                    mIsNetworkError = true;
                    setAdapter(mIsNetworkError);
                    setBannerVisibility(View.VISIBLE);
                    break;
                case BANNER_SET_DISABLE:
                    if (mBannerPresenter != null) {
                        mBannerPresenter.clearSharedPref();
                    }
                    mIsHandlerStop = true;
                    // Hides pager and indicator and, if the card was visible, tells the card
                    // manager it is now GONE.
                    setBannerVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Advances one page and queues the next advance, so scrolling continues until the message is
     * removed or a flag blocks it in handleMessage.
     */
    private void startScroll() {
        int current = mViewPager.getCurrentItem();
        current++;
        mViewPager.setCurrentItem(current, true);
        mHandler.sendEmptyMessageDelayed(BANNER_AUTO_SCROLL, BANNER_AUTO_SCROLL_DELAY_TIME);
    }

    private void sendScrollAccessibilityEvent(String desc) {
        AccessibilityManager am = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // TYPE_ANNOUNCEMENT asks a screen reader to speak the text; it is sent only when the
        // service lookup returned a manager.
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        e.setClassName(getClass().getName());
        e.setPackageName(mContext.getPackageName());
        e.getText().add(desc);
        if (am != null) {
            am.sendAccessibilityEvent(e);
        }
    }

    /**
     * Removing pending BANNER_AUTO_SCROLL messages breaks the startScroll loop; the flag also
     * blocks any message already being delivered.
     */
    private void stopScroll() {
        Log.d(TAG, "calling stopScroll");
        if (mHandler != null) {
            mHandler.removeMessages(BANNER_AUTO_SCROLL);
            mIsHandlerStop = true;
        }
    }

    @Override
    public void setPresenter(BannerInterface.Presenter presenter) {
        Log.v(TAG, "setPresenter() +" + presenter);
        mBannerPresenter = presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        if (mHandler != null) {
            Log.d(TAG, "restart auto scroll");
            // Resumes scrolling 5000 ms after the card returns; in the network error state the
            // handler still ignores it.
            mHandler.sendEmptyMessageDelayed(BANNER_AUTO_SCROLL, BANNER_AUTO_SCROLL_DELAY_TIME);
            mIsHandlerStop = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        stopScroll();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Any page movement, including user swipes, pushes the next automatic advance back to a
        // full 5000 ms.
        if (mHandler != null && !mIsHandlerStop) {
            mHandler.removeMessages(BANNER_AUTO_SCROLL);
            mHandler.sendEmptyMessageDelayed(BANNER_AUTO_SCROLL, BANNER_AUTO_SCROLL_DELAY_TIME);
        }

        // Example: moving from 5000.0 to 5000.3 gives NEXT; moving from 5000.0 to 4999.7 gives
        // PREVIOUS.
        if ((position + positionOffset) > mSumPositionAndPositionOffset) {
            mScrollDirection = BANNER_SCROLL_NEXT;
        } else {
            mScrollDirection = BANNER_SCROLL_PREVIOUS;
        }
        mSumPositionAndPositionOffset = position + positionOffset;
    }

    @Override
    public void onPageSelected(int position) {
        // Maps the virtual page to a slot, e.g. position 5003 gives slot 3 for both the dot and
        // the description.
        int currentPage = position % MAX_BANNER_COUNT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mViewPager.isAccessibilityFocused()) {
                sendScrollAccessibilityEvent(mBannerImageDescription[position % MAX_BANNER_COUNT]);
            }
        }
        // Resets every dot to the default image, then highlights only the current slot.
        if (!mIsNetworkError) {
            for (int i = 0; i < MAX_BANNER_COUNT; i++) {
                if (mIndicatorDots != null && mIndicatorDots[i] != null) {
                    mIndicatorDots[i].setImageDrawable(mBannerView.getResources().getDrawable(R.drawable.banner_indicator_default_white_bg));
                }
            }
            if (mIndicatorDots != null && mIndicatorDots[currentPage] != null) {
                mIndicatorDots[currentPage].setImageDrawable(mBannerView.getResources().getDrawable(R.drawable.banner_indicator_selected_white_bg));
            }
        }
        // The direction comes from the last onPageScrolled call; each selection logs one analytics
        // event for next or previous.
        if (mScrollDirection == BANNER_SCROLL_NEXT) { //scroll to next
            Log.v(TAG, "Banner scroll to next");
            SALogUtil.insertSALog("101", 1051L, "INFO_Banner_Next");
        } else {    //scroll to previous
            Log.v(TAG, "Banner scroll to previous");
            SALogUtil.insertSALog("101", 1050L, "INFO_Banner_Previous");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Vertical scrolling is allowed again on every state change and turned off only while the
        // user drags the pager.
        canVerticalScroll(true);
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            onTouchListner();
            canVerticalScroll(false);
        }
    }

    @Override
    public void setImageFromDevice(int idx, String strIdx) {
        // index stays 0 on this path, so after a download the display order always starts from
        // banner_1.
        int totalCount = HostManagerUtils.getFileCountInFolder(mContext, BANNER_FOLDER_NAME);
        int index = 0;

        mBannerFilePath[idx] = HostManagerUtils.getFileFromDevice(mContext, BANNER_FOLDER_NAME, strIdx);
        // Only the call for the last slot (idx 4) triggers building the display list; earlier
        // calls just record their file.
        if((idx+1) == MAX_BANNER_COUNT) {
            Log.d(TAG,"Finish banner image download");
            if(setRealBanner(index,totalCount)){
                // Send message for set viewPage & adpater
                mHandler.sendEmptyMessage(BANNER_SET_ADAPTER);
            }
        }
    }

    /**
     * Fills the five display slots starting at file index, wrapping to 0 once index reaches
     * totalCount. Example: totalCount 7 and index 5 use banner_6, banner_7, banner_1, banner_2,
     * banner_3. A missing file disables the card and returns false, so the caller posts no adapter
     * message.
     */
    private boolean setRealBanner(int index, int totalCount) {
        Log.d(TAG, "Start banner index is " + index);
        for (int i = 0; i < MAX_BANNER_COUNT; i++) {
            if (index >= totalCount) {
                index = 0;
            }
            mBannerFilePath[index] = HostManagerUtils.getFileFromDevice(mContext, BANNER_FOLDER_NAME, BANNER_IMG_NAME_PRIFIX + (index + 1));
            if (!mBannerFilePath[index].exists()) {
                Log.e(TAG, "Disabling banner card since banner file does not exists: " + mBannerFilePath[index]);
                mHandler.sendEmptyMessage(BANNER_SET_DISABLE);
                return false;
            }
            mBannerFilePathReal[i] = mBannerFilePath[index];
            String bannerPrefName = BANNER_CARD_PREF_NAME + index;
            // The description is read from the preference set for the file's index, with "Banner
            // Image" used when none is stored; copyBannerViewPref then receives the slot and file
            // index.
            mBannerImageDescription[i] = HostManagerUtils.getPrefString(mContext, bannerPrefName, "banner_image_description", "Banner Image");
            mBannerPresenter.copyBannerViewPref(i, index);
            Log.v(TAG, i + "- real path = " + mBannerFilePathReal[i].toString());
            index++;
        }
        return true;
    }

    @Override
    public void setAdapterWithoutSync() {
        Log.d(TAG, "Set adpater without sync");

        // Any ArrayIndexOutOfBoundsException or NullPointerException while picking files falls
        // back to the network error display.
        try {
            int totalCount = HostManagerUtils.getFileCountInFolder(mContext, BANNER_FOLDER_NAME);
            Log.d(TAG, "current total banner count in banner folder = " + totalCount);
            // Disable the banner card, if the images in the banner folder are less than the min required no of images.
            if(totalCount < MAX_BANNER_COUNT){
                Log.d(TAG, "No of images found in the banner folder: "+totalCount+", so disabling banner card as it is less than the min no of images required to display the banner card.");
                mHandler.sendEmptyMessage(BANNER_SET_DISABLE);
                return;
            }
            // A random starting file, so the cached banners rotate from a different point on each
            // load.
            int index = HostManagerUtils.getRandomNumber(totalCount);
            if(setRealBanner(index,totalCount)) {
                mHandler.sendEmptyMessage(BANNER_SET_ADAPTER_WITHOUT_SYNC);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            handleException(e.toString());
        } catch (NullPointerException e) {
            handleException(e.toString());
        }
    }

    private void handleException(String exception) {
        Log.e(TAG, exception);
        setViewNetworkErrorCase();
    }

    @Override
    public void setViewNetworkErrorCase() {
        // Send message for network error
        mHandler.sendEmptyMessage(BANNER_SET_NETWORK_ERROR);
    }

    @Override
    public void setViewDisableCase() {
        mHandler.sendEmptyMessage(BANNER_SET_DISABLE);
    }

    /**
     * Touches only the card model; no view state or card manager call changes here.
     */
    private void disableViewInitially() {
        Log.d(TAG, "disableViewInitially: ");
        mBannerCard.visibility = View.GONE;
    }

    private void visibleViewWithAnimation() {
        // Fades the pager from fully transparent to opaque over 2000 ms.
        Animation mAnimation = new AlphaAnimation(0, 1);
        mAnimation.setDuration(BANNER_SET_VISIBLE_SPEED);
        mViewPager.setVisibility(View.VISIBLE);
        mViewPager.setAnimation(mAnimation);
    }

    private void setBannerVisibility(int visibility) {
        Log.d(TAG, "setCardVisibility " + visibility);
        mViewPager.setVisibility(visibility);
        mIndicator.setVisibility(visibility);
        // The card manager is notified only on an actual change, so repeated VISIBLE calls from
        // handler messages do not send duplicate notifications.
        if(visibility != mBannerCard.visibility){
            mBannerCard.visibility = visibility;
            getCardManager().changedVisibility(new HashSet<GearCard>(){
                {
                    add(mBannerCard);
                }
            });
        }
    }


    @Override
    public void onBackendConnected() {
        Log.d(TAG, "onBackendConnected()");
        // Reloads once the backend connects, so data can be requested a second time after the load
        // started in onCreateView.
        loadData();
    }

    public void loadData() {
        Log.d(TAG, "loadData");
        // presenter.start runs off the UI thread; its results return through the view callbacks,
        // which post to mHandler.
        new Thread() {
            @Override
            public void run() {
                mBannerPresenter.start();
            }
        }.start();
    }
}
