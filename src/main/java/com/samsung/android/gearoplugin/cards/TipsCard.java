/*
 * Hosts a single tips card in a cards list and drives a TipView through a TipsManager: showing,
 * expanding, collapsing and hiding it. onCreateView builds the card and subscribes to connection,
 * ultra power saving and update-check events. init, run from onBackendConnected or from onResume
 * when the host manager is available, copies device flags into local shared preferences and
 * registers two message handlers. Update results and FOTA counts reset the tips, make the card
 * visible and show them three seconds later, while TipView callbacks drive the animated expand and
 * collapse. mTipsCard.visibility and the card manager's changedVisibility are the shared state,
 * kept in step on every change.
 */
package com.samsung.android.gearoplugin.cards;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.samsung.android.gearoplugin.ConnectionManager;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.infocards.fragments.RecyclerVerticalCardsListFragment;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCard;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCardCollection;
import com.samsung.android.gearoplugin.activity.setting.items.TipView;
import com.samsung.android.gearoplugin.activity.tips.setting.TipsManager;
import com.samsung.android.gearoplugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.esim.android.eSIMUtil;
import com.samsung.android.gearoplugin.pm.appupdatecheck.UpdateCheckListener;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds exactly one GearCard. onCreateView must run before the other callbacks, since they
 * dereference tipview, mTipsCard and mTipsManager, which it creates.
 */
public class TipsCard extends GearCardCollection implements HostManagerConnectionInterface {

    private static final String TAG = TipsCard.class.getSimpleName();

    /**
     * Content view of the card collection
     */
    private View tipsCardView;

    /**
     * The tips card
     */
    private GearCard mTipsCard;
    /**
     * Looked up again from tipsCardView in deviceConnected and in the FOTA handler, so every path
     * works on the same inflated view.
     */
    TipView tipview;

    /**
     * Context for this activity
     */
    Context mContext;
    /**
     * Read once in onCreateView and then used as the key for preference reads, feature checks and
     * the last-connected-device comparison; nothing shown refreshes it on reconnect.
     */
    String mDeviceId;

    /**
     * Handler for the update result of application version
     */
    private AppInfoChangedHandler mAppInfoChangedHandler;

    /**
     * Handler for the update result of Gear Fota version
     */
    private GearFotaResultHandler mGearFotaResultHandler;

    /**
     * The Tips manager
     */
    private TipsManager mTipsManager;

    /**
     * Fetched lazily in init and kept so that onDestroy can clear the two handlers registered on
     * it.
     */
    private HostManagerInterface mHostManagerInterface = null;

    /**
     * A listener for getting an update of internal app versions
     */
    private UpdateCheckListener listener = new UpdateCheckListener() {
        @Override
        public void onDataChanged(final boolean result) {
            if (mContext != null && result) {
                Log.d(TAG, "onDataChanged()");
                if (mTipsManager != null) {
                    // If a tip is already on screen and TipsSetting reports that its priority
                    // outranks the value 10, the new data is ignored; otherwise the tip sequence
                    // restarts.
                    if (mTipsManager.isShowingCurrentTips() && TipsSetting.isShowingHigherPriority(mTipsManager.getCurrentTipsPriority(), 10)) {
                        Log.d(TAG, "onDataChanged() : another tips is shown. skip.");
                    } else {
                        mTipsManager.reset();
                        // A GONE card is switched to VISIBLE and reported to the card manager
                        // before showing, so the list includes it again.
                        if (mTipsCard.visibility == View.GONE) {
                            mTipsCard.visibility = View.VISIBLE;
                            getCardManager().changedVisibility(new HashSet<GearCard>() {
                                {
                                    add(mTipsCard);
                                }
                            });
                        }
                        // new Handler() binds to the calling thread's Looper; show() then runs
                        // 3000 ms later on that thread.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                mTipsManager.show();
                            }
                        }, 3 * 1000);
                    }
                }
            }
        }
    };

    private ConnectionManager.IUPSEvents mUPSEvents =  new ConnectionManager.IUPSEvents() {
        @Override
        public void onStateCanged(boolean bUPSMode) {
            // Entering ultra power saving turns the indicator on and dims and disables the tips;
            // leaving it reverses both.
            TipsCard.super.showIndicator(bUPSMode);
            setTipsStatus(!bUPSMode);
        }
    };

    /**
     *
     * interface definition for listening if the visibility(expand/collapse)
     * of the tipview is changed or status of the tipview
     */
    public interface TipsVisibilitylistener {
        void onVisibilityChanged(boolean isvisible);
        void onTipsCompletion();
    }

    /**
     *  Create connection listener
     */
    ConnectionManager.IEvents mConnectionManager = new ConnectionManager.IEvents() {
        @Override
        public void onReceived(Intent data) {
            // do nothing
        }

        // Connection changes are forwarded to deviceConnected and deviceDisconnected; received
        // intents are ignored.
        @Override
        public void onConnected() {
            deviceConnected();
        }

        @Override
        public void onDisconnected() {
            deviceDisconnected();
        }
    };

    /**
     * Called for creating a card collection view.
     *
     * @return The set of the card
     */
    @Override
    public Set<GearCard> onCreateView(Context context) {
        // Context is stored first because both handlers, the TipsManager and the preference reads
        // below depend on it.
        mContext = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        mAppInfoChangedHandler = new AppInfoChangedHandler(mContext);
        mGearFotaResultHandler = new GearFotaResultHandler(mContext);

        tipsCardView = inflater.inflate(R.layout.tip_card,
                null);

        mTipsCard = new GearCard("Tips Card",	50);

        mTipsCard.cardView = tipsCardView;
        tipview = (TipView) tipsCardView.findViewById(R.id.tipView);
        // The TipsManager wraps the tips that TipsSetting builds for this tipview; the visibility
        // listener attached next is what later turns show and completion into expand and collapse.
        mTipsManager = new TipsManager(TipsSetting.createTips(mContext, tipview));
        tipview.setTipVisibilitylistener(tipsVisibilitylistener);
        tipview.setClickable(false);
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        // Tips are shown at creation only after a first sync has happened and the current device
        // matches the last connected one. A first sync defers showing to init, and a different
        // device defers it to deviceConnected.
        if (!TipsSetting.isFirstSync(mContext)) {
            if (mDeviceId != null && mDeviceId.equals(TipsSetting.getLastConnectedDeviceId(mContext))) {
                mTipsManager.show();
            }
        }
        // Card visibility follows tipview.isShown(), which is true only when the view and all its
        // ancestors are visible.
        mTipsCard.visibility = tipview.isShown() ? View.VISIBLE : View.GONE;
        Log.d(TAG, "mTipsCard visibility :" + mTipsCard.visibility);
        tipview.setVisibility(mTipsCard.visibility);
        ConnectionManager.getInstance().subscribe(mConnectionManager);
        ConnectionManager.getInstance().subscribeupslistener(mUPSEvents);
        TipsSetting.setUpdateCheckListener(listener);
        // The initial enabled state tracks Bluetooth: fully opaque and enabled when connected,
        // dimmed to 0.4 alpha and disabled otherwise.
        setTipsStatus(HostManagerUtils.isBTConnected(mContext)); // to set tips card enabled when the card is launched

        RecyclerVerticalCardsListFragment.RecyclerScrollListener recyclerScrollListener = new RecyclerVerticalCardsListFragment.RecyclerScrollListener() {
            @Override
            public void onScrolled(int direction) {
                // Direction 1 is logged as scroll down with event 1022; any other value is logged
                // as scroll up with event 1021.
                if (direction == 1) {
                    Log.d(TAG, "swipe down");
                    SALogUtil.insertSALog("101", 1022L, "Scroll down");
                } else {
                    Log.d(TAG, "swipe up");
                    SALogUtil.insertSALog("101", 1021L, "Scroll up");
                }
            }
        };
        super.addRecyclerScrollListener(recyclerScrollListener);

        // The returned set holds only the tips card.
        return new HashSet<GearCard>() {
            {
                add(mTipsCard);
            }
        };
    }

    /**
     *
     * called for saving boolean values in {@link #savePref()} and initialising the tips,
     * the listeners in Host Manager and the indicator
     */
    private void init() {
        Log.d(TAG, "init() start.");
        // savePref runs first, so the tip conditions copied into local preferences are current
        // before any show() below.
        savePref();
        // The first-sync flag is cleared before showing, so later init calls from onResume skip
        // this branch.
        if (TipsSetting.isFirstSync(mContext)) {
            Log.d(TAG, "call the init()");
            TipsSetting.setFirstSync(mContext, false);
            mTipsManager.show();
        }
        // Clickability follows the enabled state that setTipsStatus derived from connection or
        // power saving mode.
        if (tipview.getEnabled()) {
            tipview.setClickable(true); //to enable inner views of tipsview to show the pressed affect
        }

        // Registers a listener (work like callback) in Host Manager
        if (mHostManagerInterface == null) {
            mHostManagerInterface = HostManagerInterface.getInstance();
        }
        if (mHostManagerInterface != null) {
            mHostManagerInterface.setMainPageListener(mAppInfoChangedHandler);
            mHostManagerInterface.setUpdateFOTABadgeCountHandler(mGearFotaResultHandler);
        }
        // The indicator is shown exactly when the device is in ultra power saving mode.
        boolean state = Utilities.isUltraPowerSavingMode(mDeviceId);
        Log.d(TAG, " isshowmn:" + tipview.isShown()
                + "isupsmode:" + state);
        if (!state) {
            super.showIndicator(false);
        } else {
            super.showIndicator(true);
        }
    }
    /**
     *
     * called for saving boolean values to support bezel functionality
     */
    final static private String SUPPORT_BEZEL = "support_bezel";

    /**
     * Copies device capabilities and per-device flags into three local SharedPreferences files:
     * HOME_STRUCTURE_TIP, NOESIM_TIP and tips_preference. apply() writes to disk asynchronously,
     * but readers in the same process see the new values at once.
     */
    private void savePref() {
        String btName = HostManagerUtils.getBTName(mContext);
        boolean supportBezel = Utilities.isSupportFeatureWearable(mDeviceId, "support.rotate.bezel");
        // Four specific Bluetooth names force bezel support to true whatever the feature flag
        // says.
        if ("Gear S2".equals(btName) || "Gear Sport".equals(btName)
                || "Gear S3".equals(btName) || "Galaxy Watch".equals(btName)) {
            supportBezel = true;
        }
        SharedPreferences hmPref = mContext.getSharedPreferences("HOME_STRUCTURE_TIP", 0);
        SharedPreferences.Editor ed = hmPref.edit();
        ed.putBoolean(SUPPORT_BEZEL, supportBezel);
        ed.apply();
        boolean hasSupportESIM2Activation = eSIMUtil.isSupportESIM2Activation(mDeviceId);
        SharedPreferences NoeSimPref = mContext.getSharedPreferences("NOESIM_TIP", 0);
        SharedPreferences.Editor mPrefEditor = NoeSimPref.edit();
        mPrefEditor.putBoolean("isSupportESIM2Activation", hasSupportESIM2Activation);
        mPrefEditor.apply();
        // These reads call HostManagerInterface.getInstance() directly instead of using
        // mHostManagerInterface, so they do not depend on the lazy fetch in init.
        boolean canshowAppRecommendation = HostManagerInterface.getInstance()
                .getPreBooleanWithFilename(mDeviceId, "bnr_hm_shared_preference", "app_recommendation_tip_show");
        boolean canshowGearFota = HostManagerInterface.getInstance()
                .getPreBooleanWithFilename(mDeviceId, "bnr_hm_shared_preference", "gear_fota_recommendation_tip_show");
        boolean canshowSimChangeTip = HostManagerInterface.getInstance()
                .getPreferenceBooleanFromCe("esim_simchange", "show_sim_change_tip");
        boolean checkEligibility = HostManagerInterface.getInstance()
                .getPreferenceBooleanFromCe("esim_operator_info", "check_eligibility_status");
        boolean isCanShow = HostManagerInterface.getInstance()
                .getPreBooleanWithFilename(mDeviceId, "SENDTRACKS_TIP", "canshow");
        boolean isLogin = HostManagerInterface.getInstance()
                .getPreBooleanWithFilename(mDeviceId, "scs_pref_HM", "login_condition");
        // The model name is looked up with a freshly read device ID, not with mDeviceId.
        String GearModelName = HostManagerUtils.getGearModelName(HostManagerUtils.getCurrentDeviceID(mContext));
        SharedPreferences tips = mContext.getSharedPreferences("tips_preference", 0);
        SharedPreferences.Editor mPrefEditor_tips = tips.edit();
        mPrefEditor_tips.putBoolean("app_recommendation_tip_show", canshowAppRecommendation);
        mPrefEditor_tips.putBoolean("gear_fota_recommendation_tip_show", canshowGearFota);
        mPrefEditor_tips.putBoolean("esim_simchange", canshowSimChangeTip);
        mPrefEditor_tips.putBoolean("check_eligibility_status", checkEligibility);
        mPrefEditor_tips.putBoolean("canshow", isCanShow);
        // The current device ID and model name are stored next to the flags in tips_preference.
        mPrefEditor_tips.putString("lastDeviceId", mDeviceId);
        mPrefEditor_tips.putString("gearModelName", GearModelName);
        mPrefEditor_tips.putBoolean("login_condition", isLogin);
        mPrefEditor_tips.apply();
    }

    /**
     * A listener for setting visibility of the tips card
     */
    private TipsVisibilitylistener tipsVisibilitylistener = new TipsVisibilitylistener() {
        @Override
        public void onVisibilityChanged(boolean isVisible) {
            // In power saving mode the tips are dimmed before any size change, and the connection
            // type is only logged. This path collapses with hidetips false, so the card stays in
            // the list.
            boolean isUPSMode = Utilities.isUltraPowerSavingMode(mDeviceId);
            if (isUPSMode && tipview != null) {
                setTipsStatus(false);
            }
            int isConnected = HostManagerUtils.getConnectedType(mDeviceId);
            setTipsVisibility(isVisible, false);
            Log.d(TAG, "isConnected:" + isConnected
                    + " isshown:" + tipview.isShown()
                    + "isupsmode:" + isUPSMode);
        }
        @Override
        public void onTipsCompletion() {
            Log.d(TAG, "onTipsCompletion: Destroying Tips Card since all the tips have been displayed.");
            // Once every tip has been displayed, collapsing with hidetips true removes the card
            // from the list and hides the manager.
            setTipsVisibility(false, true);
        }

    };

    /**
     * A method to be called when device is connected for
     * initialising the Tips card Settings
     */
    public void deviceConnected() {
        Log.d(TAG, "deviceConnected()");
        if (tipsCardView != null && mContext != null) {
            tipview = (TipView) tipsCardView.findViewById(R.id.tipView);
            // Tips restart when nothing is on screen or when the connected device differs from the
            // last recorded one. reset() comes before show() so the sequence begins from the
            // start.
            if (!tipview.isShown() || (mDeviceId != null && !mDeviceId.equals(TipsSetting.getLastConnectedDeviceId(mContext)))) {
                if(mTipsManager == null)
                    mTipsManager = new TipsManager(TipsSetting.createTips(mContext, tipview));
                mTipsManager.reset();
                mTipsManager.show();
            }
        }
        // Tips are enabled even when the view or context is missing and the restart above was
        // skipped.
        setTipsStatus(true);
    }

    /**
     * A method to be callled when device is disconnected for
     * closing the tips card and stop handling tips events
     */
    public void deviceDisconnected() {
        Log.d(TAG, "deviceDisconnected()");
        // The card leaves the list only if no tip is on screen; a visible tip stays, but it is
        // dimmed and the indicator is shown.
        if (!tipview.isShown()) {
            mTipsCard.visibility = View.GONE;
            getCardManager().changedVisibility(new HashSet<GearCard>() {{
                add(mTipsCard);
            }});
        }
        setTipsStatus(false);
        super.showIndicator(true);
    }

    /**
     *
     * @param status Status to set the clikability of items within tips card
     */
    public void setTipsStatus(boolean status) {
        if (tipview != null) {
            // For example, status false gives alpha 0.4 and a disabled view, and true restores
            // alpha 1.0.
            float alpha = status ? 1.0f : 0.4f;
            tipview.setEnabled(status);
            tipview.setAlpha(alpha);
        }
    }

    /**
     *
     * @param visibility expands the tip view if true else collapses it
     * @param hidetips hides the content view of cardview when tipview is hidded
     */
    private void setTipsVisibility(boolean visibility, boolean hidetips) {
        if (tipview != null) {
            Log.d(TAG, "setTipsVisibility :" + visibility + "// tips is showm ? " + tipview.isShown());
            // true expands; false collapses, with hidetips deciding whether the card also leaves
            // the list.
            if (visibility) {
                expand(tipview);
            } else {
                collapse(tipview, hidetips);
            }
        }
    }

    /**
     *
     * @param view Tip view object
     * expands the tip view in a sliding manner.
     */
    private void expand(final View view) {
        // A GONE card is made visible and reported, then its view is set to WRAP_CONTENT at once,
        // with no animation.
        if (mTipsCard.visibility == View.GONE) {
            // Update mTipsCard visibility
            mTipsCard.visibility = View.VISIBLE;
            getCardManager().changedVisibility(new HashSet<GearCard>() {
                {
                    add(mTipsCard);
                }
            });
            view.getLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;
            view.setVisibility(View.VISIBLE);
        } else {
            // The view is measured at the parent's exact width with unbounded height to find its
            // natural height, which becomes the animation target.
            view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            final int targetHeight = view.getMeasuredHeight();
            Log.d(TAG, "targetHeight : " + targetHeight);
            // Height starts at 1 px and then grows linearly toward targetHeight.
            view.getLayoutParams().height = 1;
            setAnimationRunning(true);
            view.setVisibility(View.VISIBLE);
            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // The final frame switches to WRAP_CONTENT so later content changes can resize
                    // the view. For example, targetHeight 300 at interpolatedTime 0.5 gives 150
                    // px.
                    view.getLayoutParams().height = interpolatedTime == 1 ?
                            WindowManager.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                    view.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            a.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The card manager hears about the new size only after the animation ends.
                    setAnimationRunning(false);
                    notifyCardSizeChanged();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


            // The duration is the height in dp times two. For example, 300 px at density 2.0 gives
            // (int)150 * 2 = 300 ms.
            a.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density) * 2);
            view.startAnimation(a);
        }
    }

    /**
     *
     * @param view Tip view object
     * @param hidecard make card visible or hidden
     * collapses the tip view in a sliding manner.
     */
    private void collapse(final View view, boolean hidecard) {
        // The last measured height is the starting point, so it reflects the most recent layout
        // pass.
        final int initialHeight = view.getMeasuredHeight();
        Log.d(TAG, "collapse - " + initialHeight + "tipview.isShown :" + tipview.isShown());
        // When hiding, the card is marked GONE up front if the tip is on screen, and again when
        // the animation ends, so the card manager can be notified twice.
        if(hidecard) {
            if (tipview.isShown()) {
                mTipsCard.visibility = View.GONE;
                getCardManager().changedVisibility(new HashSet<GearCard>() {{
                    add(mTipsCard);
                }});
            }
        }
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame hides the view rather than setting height 0. Its layout height
                // stays at the last computed value until expand sets it again, to WRAP_CONTENT or
                // to 1.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // For example, initialHeight 200 at interpolatedTime 0.25 gives 200 - 50 = 150
                    // px.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only a hiding collapse stops the TipsManager; a plain collapse leaves the tips
                // active.
                if(hidecard) {
                    mTipsCard.visibility = View.GONE;
                    getCardManager().changedVisibility(new HashSet<GearCard>() {{
                        add(mTipsCard);
                    }});
                    if(mTipsManager != null) {
                        mTipsManager.hide();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // 1dp/ms
        a.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        // For example, 200 px at density 2.0 gives 100 ms, half the time expand takes for the same
        // height.
        view.startAnimation(a);
    }

    @Override
    public void onBackendConnected() {
        Log.d(TAG, "onBackendConnected()");
        // Backend connection is one of the two triggers for init; the other is onResume.
        init();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy start.");
        // Undoes the registrations made in onCreateView and init: the update-check listener, both
        // ConnectionManager subscriptions and, if init ran, the two handlers. This happens before
        // the superclass teardown.
        TipsSetting.removeUpdateListener(listener);
        ConnectionManager.getInstance().unsubscribe(mConnectionManager);
        ConnectionManager.getInstance().unsubscribeupslistener(mUPSEvents);
        if (mHostManagerInterface != null) {
            mHostManagerInterface.setMainPageListener(null);
            mHostManagerInterface.setUpdateFOTABadgeCountHandler(null);
        }
        super.onDestroy();
        Log.d(TAG, "onDestroy ends.");
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
        BaseHostManagerInterface baseHostManagerInterface = BaseHostManagerInterface.getObject();
        // init runs only when the base host manager object exists and reports itself available;
        // show() then follows init's own possible show.
        if(baseHostManagerInterface != null && baseHostManagerInterface.IsAvailable()) {
            Log.d(TAG, "init() start.");
            init();
            mTipsManager.show();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * A handler to listen for the update result of application version
     */
    private static class AppInfoChangedHandler extends Handler {
        /**
         * Because the class is static, it keeps no reference to the card, and it holds the context
         * only weakly.
         */
        private final WeakReference<Context> con;

        /**
         * Constructor
         *
         * @param con context
         */
        public AppInfoChangedHandler(final Context con) {
            this.con = new WeakReference<Context>(con);
        }

        @Override
        public void handleMessage(Message msg) {
            if (con == null) {
                com.samsung.android.gearoplugin.util.Log.e(TAG, "AppInfoChangedHandler handleMessage() activity is finishing...");
            } else {
                com.samsung.android.gearoplugin.util.Log.i(TAG, "AppInfoChangedHandler() - " + msg.what);
                if (con == null) {
                    return;
                }
                // Only message code 9001 acts, by notifying TipsSetting listeners with true; every
                // other code is ignored.
                switch (msg.what) {
                    case 9001:
                        TipsSetting.notifyAllListener(true);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Handler to set the update status of Gear Fota
     */
    private class GearFotaResultHandler extends Handler {

        private final WeakReference<Context> con;

        public GearFotaResultHandler(final Context con) {
            this.con = new WeakReference<Context>(con);
        }

        /**
         * This inner class is non-static so it can reach the card's fields, the TipsManager and
         * the card manager directly.
         */
        @Override
        public void handleMessage(Message msg) {
            int fota_count = 0;
            com.samsung.android.gearoplugin.util.Log.i(TAG, "GearFotaResultHandler() - " + msg.what);
            // msg.obj is cast to an Integer count, and the tip flag is saved as count > 0. For
            // example, 3 stores true and 0 stores false.
            fota_count = (Integer) msg.obj;
            boolean canshow = (fota_count > 0) ? true:false;
            SharedPreferences tips = mContext.getSharedPreferences("tips_preference", 0);
            SharedPreferences.Editor mPrefEditor = tips.edit();
            mPrefEditor.putBoolean("gear_fota_recommendation_tip_show", canshow);
            mPrefEditor.apply();
            if (fota_count > 0) {
                // A missing TipsManager is rebuilt from tipsCardView before any priority check.
                if(mTipsManager == null) {
                    tipview = (TipView) tipsCardView.findViewById(R.id.tipView);
                    mTipsManager = new TipsManager(TipsSetting.createTips(mContext, tipview));
                }
                // Same skip-or-restart logic as the update-check listener, but the current tip's
                // priority is compared against 1 instead of 10.
                if(mTipsManager.isShowingCurrentTips() && TipsSetting.isShowingHigherPriority(mTipsManager.getCurrentTipsPriority(), 1)){
                    com.samsung.android.gearoplugin.util.Log.d(TAG, "GearFotaResultHandler() : another tips is shown. skip.");
                }else {
                    mTipsManager.reset();
                    if (mTipsCard.visibility == View.GONE) {
                        mTipsCard.visibility = View.VISIBLE;
                        getCardManager().changedVisibility(new HashSet<GearCard>() {
                            {
                                add(mTipsCard);
                            }
                        });
                    }
                    // After the card is made visible, the tips are shown three seconds later on
                    // this thread's Looper.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mTipsManager.show();
                        }
                    }, 3 * 1000);
                }
            }
        }
    }
}
