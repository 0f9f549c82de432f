/*
 * Builds and drives one info card that shows the state of the watch payment app: its last
 * transaction, a prompt to set up, add a card or install, or a progress area. onCreateView
 * inflates the layout, registers two broadcast receivers and a tab listener, and creates a
 * presenter that reports back through setStatusAndData. setStatusAndData fills one of three
 * content areas and records currentStatus, and the click listeners read that status to choose
 * between opening the app, following a deep link or starting an install. While the card's tab is
 * active (visibleState), the Exception and InProgress states start a thread that posts a refresh
 * every five seconds to a weak-referenced handler, and NeedToInstall schedules a single delayed
 * refresh. onDestroy stops polling, unregisters everything and drops the context.
 */
package com.samsung.android.gearoplugin.cards;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMTabsSubscriber;
import com.samsung.android.gearoplugin.activity.ITabs;
import com.samsung.android.gearoplugin.activity.SamsungPayPresenter;
import com.samsung.android.gearoplugin.activity.SamsungPayStatus;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCard;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCardCollection;
import com.samsung.android.gearoplugin.activity.setting.items.LargeSizeTextView;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.service.GearPayPluginService;
import com.samsung.android.gearoplugin.service.GearPayUpdateUtils;
import com.samsung.android.gearoplugin.service.Util.ApkUtils;
import com.samsung.android.gearoplugin.service.Util.GearPayStringProvider;
import com.samsung.android.gearoplugin.service.galaxyapps.DownloadAndInstallServiceHelper;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class SamsungPayCard extends GearCardCollection implements HostManagerConnectionInterface, SamsungPayStatus.View {
    private static final String TAG = SamsungPayCard.class.getSimpleName();
    /**
     * Static, so the card object and its view are shared by every instance of this class and
     * survive a single instance's onDestroy until they are reassigned.
     */
    private static GearCard card1;
    /**
     * Cleared in onDestroy; UIHandler only forwards messages while this is non-null and shown, so
     * clearing it also stops pending refreshes from reaching the card.
     */
    private static View samsungpayCardView;
    /**
     * Either "Active" (the card's tab is selected) or "DeActive". Read by the polling thread, by
     * handleMessage and by setStatusAndData to decide whether a refresh may run.
     */
    static String visibleState = "DeActive";
    private RelativeLayout samsungpay_layout;
    private ImageView iv_samsungpay_icon;
    private TextView tv_samsungpay_amount;
    private TextView tv_samsungpay_symbol;
    private TextView tv_samsungpay_info;
    private TextView tv_samsungpay_time;
    private TextView tv_samsungpay_description;
    private LinearLayout fl_samsungpay_content_progress;
    private FrameLayout fl_samsungpay_content_description;
    private LinearLayout ll_samsungpay_content_transaction;
    private LargeSizeTextView tv_samsungpay_head_title;
    private TextView tv_open_samsungpay;
    /**
     * Last status passed to setStatusAndData, or set early by checkVisibleCondition; every click
     * listener branches on it, so it must be kept in step with what the card is showing.
     */
    private SamsungPayStatus.Status currentStatus = SamsungPayStatus.Status.NoTransactionData;
    /**
     * Reset to empty in init and replaced only when a LastTransaction map carries a TransactionId;
     * it is appended to the deep link opened from the transaction area.
     */
    private String mTransactionId;
    private Context mContext;
    private SamsungPayStatus.Presenter mSamsungPayPresenter;
    /**
     * Screen and event ids passed to SALogUtil.insertSALog: SCREEN1 with EVENT1 for taps on the
     * card body and transaction area, SCREEN2 with EVENT2 for the open button.
     */
    static final long SCREEN1 = 1009;
    static final long SCREEN2 = 1010;
    static final String EVENT1 = "INFO_Pay";
    static final String EVENT2 = "INFO_Pay_Link";

    /**
     * Handles taps on the whole card and on the description area. There is no branch for
     * LastTransaction, so in that state this listener only logs; the transaction area has its own
     * listener.
     */
    View.OnClickListener commonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.d(TAG, "onClick : open link");
            SALogUtil.insertSALog("101", SCREEN1, EVENT1);

            // NoTransactionData and NoSamsungPayUser both open the app's main screen; NoCard opens
            // the add-card deep link instead.
            if (currentStatus.equals(SamsungPayStatus.Status.NoTransactionData)) {
                if (mContext != null) {
                    new LoggerUtil.Builder(mContext, "SP00").setExtra("BODY").buildAndSend();
                    startSamsungPayMain(mContext);
                }
            } else if (currentStatus.equals(SamsungPayStatus.Status.NoSamsungPayUser)) {
                if (mContext != null) {
                    new LoggerUtil.Builder(mContext, "SP00").setExtra("BODY").buildAndSend();
                    startSamsungPayMain(mContext);
                }

            } else if (currentStatus.equals(SamsungPayStatus.Status.NoCard)) {
                if (mContext != null) {
                    new LoggerUtil.Builder(mContext, "SP00").setExtra("BODY").buildAndSend();
                    startSamsungPayToAddCard(mContext);
                }
            } else if (currentStatus.equals(SamsungPayStatus.Status.Exception)) {

                startSamsungPayMain(mContext);
            } else if (currentStatus.equals(SamsungPayStatus.Status.NeedToInstall)) {
                if (mContext != null) {
                    new LoggerUtil.Builder(mContext, "SP00").setExtra("BODY").buildAndSend();
                    // An empty version name is taken to mean the watch payment app isn't
                    // installed, so an install is started; any other value means it is present and
                    // is simply opened.
                    String version = Utilities.getpackageVersionName(mContext, "com.samsung.android.samsungpay.gear");
                    if ("".equals(version)) {
                        installSamsungPay(mContext);
                    } else {
                        startSamsungPayMain(mContext);
                    }
                }
            } else if (currentStatus.equals(SamsungPayStatus.Status.InProgress)) {

                startSamsungPayMain(mContext);
            }
        }
    };

    /**
     * Tab id 1 is treated as the tab that hosts this card. Selecting it marks the card active,
     * re-checks visibility and asks the presenter for fresh status; selecting any other tab marks
     * it inactive and stops the polling thread.
     */
    private final ITabs.ISelectTabListener mSelectedTabListener = new ITabs.ISelectTabListener() {
        @Override
        public void action(int tabId) {
            Log.d(TAG, "mSelectedTabListener :: action tabId [" + tabId + "]");
            if (tabId == 1) {
                visibleState = "Active";
                // Unlike refreshCard, a false result here leaves the card's visibility as it is
                // rather than hiding it.
                if (checkVisibleCondition(mContext)) {
                    setCardVisibility(View.VISIBLE);
                    if (mSamsungPayPresenter != null) {
                        mSamsungPayPresenter.getSamsungPayStatus();
                    }
                }
            } else {
                visibleState = "DeActive";
                if (mCheckingProgressThread != null) {
                    mCheckingProgressThread.interrupt();
                }
            }
        }
    };

    /**
     * Refreshes the card when the enable broadcast arrives, so a change to the stored enable flags
     * is reflected without reopening the screen.
     */
    BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.samsung.android.gearplugin.GEARPAY_CHANGED_ENABLE":
                    Log.d(TAG, "mBroadCastReceiver : com.samsung.android.gearplugin.GEARPAY_CHANGED_ENABLE");
                    refreshCard(context);

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Package-added broadcasts carry the package name as the scheme-specific part of a "package:"
     * URI, which is why the filter in onCreateView adds that data scheme.
     */
    BroadcastReceiver mPackageBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {

            switch (intent.getAction()) {
                case Intent.ACTION_PACKAGE_ADDED:
                    Log.d(TAG, "mPackageBroadCastReceiver : android.intent.action.PACKAGE_ADDED");
                    String packageName = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null;

                    // Only the three payment-related packages trigger a refresh; other installs
                    // are ignored.
                    if ("com.samsung.android.samsungpay.gear".equals(packageName) || "com.samsung.android.spay".equals(packageName) || "com.samsung.android.spaylite".equals(packageName)) {
                        refreshCard(context);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Built from this instance but holds it only weakly, so a queued message does not keep the
     * card alive after it is dropped.
     */
    private final UIHandler mHandler = new UIHandler(this);

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate()");
    }

    @Override
    public Set<GearCard> onCreateView(Context context) {
        Log.d(TAG, "onCreateView()");
        mContext = context;

        samsungpayCardView = LayoutInflater.from(context).inflate(R.layout.card_samsungpay, null);
        init();

        card1 = new GearCard("Samsung Pay", 400);
        card1.cardView = samsungpayCardView;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.gearplugin.GEARPAY_CHANGED_ENABLE");

        mContext.registerReceiver(mBroadCastReceiver, filter);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("android.intent.action.PACKAGE_ADDED");
        // Without the "package" data scheme the filter would match no package-added broadcasts,
        // since those intents always carry a package URI.
        filter2.addDataScheme("package");

        mContext.registerReceiver(mPackageBroadCastReceiver, filter2);

        if (checkVisibleCondition(context)) {
            card1.visibility = View.VISIBLE;
        } else {
            card1.visibility = View.GONE;
        }

        HMTabsSubscriber.getInstance().subscribe(mSelectedTabListener);

        // Shows an initial state with an empty map before the presenter has reported anything.
        setStatusAndData(currentStatus, new HashMap<String, String>());

        // The created presenter is not kept here; start() is called on mSamsungPayPresenter, the
        // field that setPresenter fills.
        new SamsungPayPresenter(this, mContext);
        mSamsungPayPresenter.start();

        String mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);
        // A connection value of 2 is taken as connected; any other value draws the card in
        // disabled colours.
        if (HostManagerUtils.getConnectedByDeviceID(mContext, mBTAddress) == 2) {
            changeUI(true);
        } else {
            changeUI(false);
        }

        // An anonymous HashSet subclass with an instance initializer, used to return a set holding
        // just this card.
        return new HashSet<GearCard>() {{
            add(card1);
        }};
    }

    /**
     * Looks up the card's views once and wires their click listeners; must run after
     * samsungpayCardView is inflated and mContext is set.
     */
    private void init() {
        Log.d(TAG, "init()");

        samsungpay_layout = (RelativeLayout) samsungpayCardView.findViewById(R.id.samsungpay_layout);
        samsungpay_layout.setOnClickListener(commonClickListener);

        tv_samsungpay_head_title = (LargeSizeTextView) samsungpayCardView.findViewById(R.id.tv_samsungpay_head);
        tv_samsungpay_head_title.setText(mContext.getString(R.string.samsungpay_card_payment));

        // In debuggable builds the title becomes a test control that steps through every status on
        // each tap.
        if (Utilities.DEBUGGABLE()) {
            tv_samsungpay_head_title.setClickable(true);
            tv_samsungpay_head_title.setOnClickListener(new View.OnClickListener() {
                // Starts at 1 and is incremented before use, so the first tap gives 2 % 7 = 2
                // (NoSamsungPayUser), then NoCard, Exception, NeedToInstall, InProgress, then 7 %
                // 7 = 0 for the sample transaction and 8 % 7 = 1 for NoTransactionData.
                int sampleCase = 1;

                @Override
                public void onClick(View v) {
                    sampleCase++;
                    Toast.makeText(mContext, "Test " + sampleCase, Toast.LENGTH_SHORT).show();
                    HashMap<String, String> dataMap = new HashMap<>();
                    switch (sampleCase % 7) {
                        case 0:

                            dataMap.put("CurrencyCode", "USD");
                            dataMap.put("Amount", "100.00");
                            dataMap.put("POSName", "StatBugs" +
                                    "\u0648\u0643\u0627\u0644\u0629 \u064a\u0648\u0646\u0647\u0627\u0628 \u0644\u0644\u0623\u0646\u0628\u0627\u0621" +
                                    "\uc774\uac83\uc740 \uc544\uc8fc \uae34 \ud14c\uc2a4\ud2b8\uc6a9 posname\uc785\ub2c8\ub2e4. \uc774 \ud14d\uc2a4\ud2b8\ub294 \ub4a4\uac00 \uca5c\uca5c\uca5c\uc73c\ub85c \ub098\uc640\uc57c \ud569\ub2c8\ub2e4"
                            );
                            dataMap.put("TransactionId", "563426235");
                            dataMap.put("TransactionType", "Purchase");
                            dataMap.put("TransactionStatus", "Approved");
                            // The sample time is formatted as "HH:mm a", which matches none of the
                            // patterns in parseDate, so setStatusAndData falls back to the current
                            // time when showing it.
                            long now = System.currentTimeMillis();
                            Date date = new Date(now);
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm a", Locale.getDefault());
                            sdf.setTimeZone(TimeZone.getDefault());
                            String time = sdf.format(date);
                            dataMap.put("Time", time);
                            setStatusAndData(SamsungPayStatus.Status.LastTransaction, dataMap);
                            break;

                        case 1:
                            setStatusAndData(SamsungPayStatus.Status.NoTransactionData, dataMap);
                            break;

                        case 2:
                            setStatusAndData(SamsungPayStatus.Status.NoSamsungPayUser, dataMap);
                            break;

                        case 3:
                            setStatusAndData(SamsungPayStatus.Status.NoCard, dataMap);
                            break;

                        case 4:
                            setStatusAndData(SamsungPayStatus.Status.Exception, dataMap);
                            break;

                        case 5:
                            setStatusAndData(SamsungPayStatus.Status.NeedToInstall, dataMap);
                            break;

                        case 6:
                            setStatusAndData(SamsungPayStatus.Status.InProgress, dataMap);
                            break;
                    }
                }
            });
        } else {
            // Outside debug builds the title neither takes focus nor handles taps, so taps fall
            // through to the card layout's listener.
            tv_samsungpay_head_title.setFocusable(false);
            tv_samsungpay_head_title.setClickable(false);
        }

        // In accessibility show mode the title gets a button-shaped background.
        if (Utilities.isAccessibilityShowMode(mContext)) {
            tv_samsungpay_head_title.setBackgroundResource(R.drawable.bg_button_shape_view);
        }

        ll_samsungpay_content_transaction = (LinearLayout) samsungpayCardView.findViewById(R.id.content_transaction);
        // Taps on the transaction area open a deep link to the stored transaction's detail screen,
        // using whatever mTransactionId holds at that moment.
        ll_samsungpay_content_transaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick : open transaction deep link");
                Log.d(TAG, "transaction ID  : " + mTransactionId);
                if (mContext != null) {
                    new LoggerUtil.Builder(mContext, "SP00").setExtra("BODY").buildAndSend();
                    SALogUtil.insertSALog("101", SCREEN1, EVENT1);
                    startSamsungPayToShowTransaction(mContext);
                }
            }
        });
        mTransactionId = "";

        iv_samsungpay_icon = (ImageView) samsungpayCardView.findViewById(R.id.iv_icon);
        tv_samsungpay_amount = (TextView) samsungpayCardView.findViewById(R.id.tv_amount);
        tv_samsungpay_symbol = (TextView) samsungpayCardView.findViewById(R.id.tv_symbol);
        tv_samsungpay_info = (TextView) samsungpayCardView.findViewById(R.id.tv_info);
        tv_samsungpay_time = (TextView) samsungpayCardView.findViewById(R.id.tv_time);
        fl_samsungpay_content_description = (FrameLayout) samsungpayCardView.findViewById(R.id.content_description);
        fl_samsungpay_content_description.setOnClickListener(commonClickListener);
        tv_samsungpay_description = (TextView) samsungpayCardView.findViewById(R.id.tv_description);

        fl_samsungpay_content_progress = (LinearLayout) samsungpayCardView.findViewById(R.id.content_progress);

        tv_open_samsungpay = (TextView) samsungpayCardView.findViewById(R.id.tv_open_samsungpay);
        tv_open_samsungpay.setText(GearPayStringProvider.getCardOpenButtonString(mContext));

        // Handles the open button. NeedToInstall is treated as in the common listener; otherwise a
        // stored country of "kr" together with NoCard opens the add-card deep link, and every
        // other case opens the app's main screen.
        tv_open_samsungpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick : Open Samsung Pay Gear!");
                SALogUtil.insertSALog("101", SCREEN2, EVENT2);
                if (mContext != null) {
                    SharedPreferences pref = mContext.getSharedPreferences("PrefSamsungPay", Context.MODE_MULTI_PROCESS);
                    // The country code defaults to empty, so with nothing stored the "kr" test
                    // fails and the main screen is opened.
                    String countryISO = pref.getString("countryISO", "");
                    new LoggerUtil.Builder(mContext, "SP00").setExtra("OPEN SAMSUNG PAY").buildAndSend();
                    if (currentStatus.equals(SamsungPayStatus.Status.NeedToInstall)) {
                        String version = Utilities.getpackageVersionName(mContext, "com.samsung.android.samsungpay.gear");
                        if ("".equals(version)) {
                            installSamsungPay(mContext);
                        } else {
                            startSamsungPayMain(mContext);
                        }
                    } else {
                        if ("kr".equals(countryISO.toLowerCase()) && currentStatus.equals(SamsungPayStatus.Status.NoCard)) {
                            startSamsungPayToAddCard(mContext);
                        } else {
                            startSamsungPayMain(mContext);
                        }
                    }
                }
            }
        });
    }

    /**
     * The polling thread started for Exception and InProgress; it is interrupted, and in
     * setStatusAndData also cleared, before any new status is applied or the app is launched.
     */
    CheckingProgressThread mCheckingProgressThread;

    /**
     * Tears the card down in an order that first stops polling, then releases the presenter and
     * listeners, and only then drops mContext, which the unregister calls still need.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy()");

        visibleState = "DeActive";
        if (mCheckingProgressThread != null) {
            mCheckingProgressThread.interrupt();
        }

        // The static view is cleared only when a presenter exists; once it is null, UIHandler
        // ignores any queued refresh.
        if (mSamsungPayPresenter != null) {
            mSamsungPayPresenter.onDestroy();
            samsungpayCardView = null;
        }


        if (mBroadCastReceiver != null) {
            mContext.unregisterReceiver(mBroadCastReceiver);
        }

        if (mPackageBroadCastReceiver != null) {
            mContext.unregisterReceiver(mPackageBroadCastReceiver);
        }

        if (mSelectedTabListener != null) {
            HMTabsSubscriber.getInstance().unsubscribe(mSelectedTabListener);
        }

        // With mContext null, changeUI does nothing, and setStatusAndData falls back to the
        // application context.
        mContext = null;
    }

    @Override
    public void setPresenter(SamsungPayStatus.Presenter presenter) {
        Log.d(TAG, "setPresenter() +" + presenter);
        mSamsungPayPresenter = presenter;
    }

    @Override
    public void deviceConnected() {
        Log.d(TAG, "deviceConnected");
        changeUI(true);
    }

    @Override
    public void deviceDisconnected() {
        Log.d(TAG, "deviceDisconnected");
        changeUI(false);
    }

    /**
     * Decides whether the card should be shown and, as a side effect, may move currentStatus to
     * InProgress or NeedToInstall. The stored preferences are read through the passed context; the
     * package lookups use mContext.
     */
    private boolean checkVisibleCondition(Context context) {
        boolean visible = false;
        SharedPreferences pref = context.getSharedPreferences("PrefSamsungPay", Context.MODE_MULTI_PROCESS);
        boolean isSupportSamsungpay = pref.getBoolean("enable", false);
        boolean forceMenuVisible = pref.getBoolean("forceMenuVisible", false);
        Log.d(TAG, "is Support Samsungpay : " + isSupportSamsungpay);
        // Either the stored enable flag or the force flag lets the card be considered; with both
        // false it stays hidden.
        if (forceMenuVisible || isSupportSamsungpay) {

            if (CommonUtils.isExistPackage(mContext, "com.samsung.android.samsungpay.gear")) {
                visible = true;

                String version = Utilities.getpackageVersionName(mContext, "com.samsung.android.samsungpay.gear");
                Log.d(TAG, "version : " + version);
                // The installed app hides the card when its version name is empty or starts with
                // "1.0", so "1.0.5" is hidden and "1.2.3" is shown.
                if (version.equals("") || version.startsWith("1.0")) {
                    visible = false;
                }
            } else {
                Log.d(TAG, "SupportSamsungpay but CA is not exist");
                // When the app is missing, the card is still shown so the user can be offered an
                // install.
                visible = true;
                if (DownloadAndInstallServiceHelper.isUpdating(mContext)) {
                    Log.d(TAG, "isUpdating is true");
                    currentStatus = SamsungPayStatus.Status.InProgress;
                } else {
                    String downloadedVersion = pref.getString("versionName", "0");

                    // A plain string comparison against "1.2.0000": a stored "1.2.0100" passes and
                    // sets NeedToInstall, while the default "0" fails and leaves currentStatus
                    // unchanged.
                    if (downloadedVersion.compareTo("1.2.0000") >= 0) {
                        currentStatus = SamsungPayStatus.Status.NeedToInstall;
                    }
                }

            }
        } else {
            visible = false;
        }
        return visible;
    }

    /**
     * Redraws the icon and text colours for the connection state; does nothing once mContext has
     * been cleared by onDestroy.
     */
    private void changeUI(boolean isConnected) {
        Log.d(TAG, " changeUI isConnected : " + isConnected);
        if (mContext != null) {
            if (isConnected) {
                iv_samsungpay_icon.setImageResource(getIconByCase(isConnected));
                tv_samsungpay_head_title.setTextColor(mContext.getResources().getColor(R.color.normal_text_color));
                tv_samsungpay_info.setTextColor(mContext.getResources().getColor(R.color.samsungpay_card_desctiption_color));
                tv_samsungpay_time.setTextColor(mContext.getResources().getColor(R.color.samsungpay_card_desctiption_color));
                tv_samsungpay_symbol.setTextColor(mContext.getResources().getColor(R.color.samsungpay_card_main_text_color_first));
                tv_samsungpay_amount.setTextColor(mContext.getResources().getColor(R.color.samsungpay_card_main_text_color_first));
                tv_samsungpay_description.setTextColor(mContext.getResources().getColor(R.color.samsungpay_card_desctiption_color));
            } else {
                iv_samsungpay_icon.setImageResource(getIconByCase(isConnected));
                tv_samsungpay_head_title.setTextColor(mContext.getResources().getColor(R.color.list_text_disabled));
                tv_samsungpay_info.setTextColor(mContext.getResources().getColor(R.color.list_text_disabled));
                tv_samsungpay_time.setTextColor(mContext.getResources().getColor(R.color.list_text_disabled));
                tv_samsungpay_symbol.setTextColor(mContext.getResources().getColor(R.color.list_text_disabled));
                tv_samsungpay_amount.setTextColor(mContext.getResources().getColor(R.color.list_text_disabled));
                tv_samsungpay_description.setTextColor(mContext.getResources().getColor(R.color.list_text_disabled));
            }
        }
    }

    /**
     * Chooses the card icon, with a dimmed variant for the disconnected state. Only a stored
     * country of "kr" can change it: the full phone app is checked first, and the lite app is
     * considered only if the full app is absent; any other case gets the generic icon.
     */
    private int getIconByCase(boolean isConnected) {
        SharedPreferences pref = mContext.getSharedPreferences("PrefSamsungPay", Context.MODE_MULTI_PROCESS);
        String countryISO = pref.getString("countryISO", "");

        if ("kr".equals(countryISO.toLowerCase())) {

            ArrayList<String> arrayList = GearPayUpdateUtils.getExistMobileApps(mContext);
            if (arrayList.contains("com.samsung.android.spay")) {
                String ISO = "";

                try {
                    // Reads the sales code system property, defaulting to "ETC", and maps it to a
                    // country; on IOException ISO stays empty, so the Korean icon is skipped and
                    // the generic one is used.
                    final String saleCode = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code", "ETC");
                    GearPayPluginService.CountryInfo info = GearPayPluginService.buildCscIsoMap(mContext, saleCode);
                    ISO = info.ISO;
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if ("kr".equals(ISO.toLowerCase())) {
                    return (isConnected) ? R.drawable.gm_info_pay_kr : R.drawable.gm_info_pay_kr_dim;
                }
            } else if (arrayList.contains("com.samsung.android.spaylite")) {
                // The lite app only gets its own icon when the host device reports a Korean SIM.
                if (GearPayPluginService.hasHostDeviceKRSim(mContext)) {
                    return (isConnected) ? R.drawable.gm_info_pay_mini : R.drawable.gm_info_pay_mini_dim;
                }
            }
        }

        return (isConnected) ? R.drawable.gm_info_pay : R.drawable.gm_info_pay_dim;
    }



    @Override
    public void setStatusAndData(SamsungPayStatus.Status status, HashMap<String, String> map) {

        Log.d(TAG, "setStatusAndData : " + status);

        // Interrupting and clearing the old thread first ensures at most one poller is kept, even
        // when the same status arrives twice.
        if (mCheckingProgressThread != null) {
            Log.d(TAG, "mCheckingProgressThread interrupt");
            mCheckingProgressThread.interrupt();
            mCheckingProgressThread = null;
        }

        // After onDestroy, mContext is null, so the application context is used to keep the code
        // below working.
        if (mContext == null) {
            Log.d(TAG, "mContext re get");
            mContext = HostManagerApplication.getAppContext();
        }

        SharedPreferences pref = mContext.getSharedPreferences("PrefSamsungPay", Context.MODE_MULTI_PROCESS);
        String countryISO = pref.getString("countryISO", "");

        // The static view may have been cleared by onDestroy; a fresh inflation lets the view
        // lookups below succeed, although it is not attached to card1.
        if (samsungpayCardView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            samsungpayCardView = inflater.inflate(R.layout.card_samsungpay, null);

        }

        // Looks up the content views again from samsungpayCardView so the updates below go to
        // whichever view is current.
        iv_samsungpay_icon = (ImageView) samsungpayCardView.findViewById(R.id.iv_icon);
        tv_samsungpay_amount = (TextView) samsungpayCardView.findViewById(R.id.tv_amount);
        tv_samsungpay_symbol = (TextView) samsungpayCardView.findViewById(R.id.tv_symbol);
        tv_samsungpay_info = (TextView) samsungpayCardView.findViewById(R.id.tv_info);
        tv_samsungpay_time = (TextView) samsungpayCardView.findViewById(R.id.tv_time);
        fl_samsungpay_content_description = (FrameLayout) samsungpayCardView.findViewById(R.id.content_description);
        tv_samsungpay_description = (TextView) samsungpayCardView.findViewById(R.id.tv_description);
        fl_samsungpay_content_progress = (LinearLayout) samsungpayCardView.findViewById(R.id.content_progress);

        tv_open_samsungpay = (TextView) samsungpayCardView.findViewById(R.id.tv_open_samsungpay);
        tv_open_samsungpay.setText(GearPayStringProvider.getCardOpenButtonString(mContext));

        if (status.equals(SamsungPayStatus.Status.LastTransaction)) {

            String POSName = map.get("POSName");
            tv_samsungpay_info.setText(String.format(mContext.getString(R.string.samsungpay_card_info_place), POSName));

            String time = map.get("Time");
            Date dateFormat;

            // parseDate never returns null: an unparseable time becomes the current time, so the
            // card then shows when the update was applied.
            dateFormat = parseDate(time);

            Calendar cal = Calendar.getInstance();
            cal.setTime(dateFormat);
            SimpleDateFormat sdf;
            boolean is24hour = DateFormat.is24HourFormat(mContext);
            // Follows the device's 12/24-hour setting, for example "14:05" or "02:05 PM".
            if (is24hour) {
                sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            } else {
                sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            }
            time = sdf.format(dateFormat);

            tv_samsungpay_time.setText(time);

            String transactionId = map.get("TransactionId");
            if (transactionId != null) {
                mTransactionId = transactionId;
            }

            String transactionType = map.get("TransactionType");
            String transactionStatus = map.get("TransactionStatus");

            String strAmount = map.get("Amount");
            String currencyCodeFromCA = map.get("CurrencyCode");
            // Falls back to the raw currency code when no locale for the stored country uses that
            // currency.
            String currencySymbol = getCurrentSymbol(countryISO, currencyCodeFromCA);

            final String amount;
            String resultAmount;
            // Non-Korean amounts are parsed and regrouped to two decimals in the default locale,
            // so "1234.5" becomes "1,234.50" under a US locale; Korean amounts are shown exactly
            // as received, and a missing or empty amount shows "-.--".
            if (strAmount != null && !strAmount.equals("")) {
                if (TextUtils.equals("KR", countryISO)) {
                    amount = strAmount;
                } else {
                    final double amountValue = Double.parseDouble(strAmount);
                    amount = String.format(Locale.getDefault(), "%,.2f", amountValue);
                }
            } else {
                amount = "-.--";
            }

            // Spain, and AE when one of its locales uses the transaction's currency, put the
            // symbol after the amount; elsewhere it comes first, for example "$ 1,234.50" for
            // country US and currency USD.
            if (TextUtils.equals("ES", countryISO) || isChangeOrder(countryISO, getLocaleFromISOAlpha2(countryISO), currencyCodeFromCA)) {
                resultAmount = amount + ' ' + currencySymbol + ' ';
            } else {
                resultAmount = currencySymbol + ' ' + amount;
            }
            tv_samsungpay_amount.setText(resultAmount);


            // A refund is marked by a "- " prefix in the separate symbol view rather than by a
            // negative amount.
            if (transactionType.equalsIgnoreCase("Refund")) {
                tv_samsungpay_symbol.setText("- ");
            } else {
                tv_samsungpay_symbol.setText("");
            }

            // Takes the info view's paint flags with strike-through cleared, then adds
            // strike-through only for purchases whose status is Refunded or REVERSED, so a re-used
            // view never keeps a strike from an earlier transaction.
            tv_samsungpay_amount.setPaintFlags(tv_samsungpay_info.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            if ((transactionType.equalsIgnoreCase("Purchase"))
                    && (transactionStatus.equalsIgnoreCase("Refunded") || transactionStatus.equalsIgnoreCase("REVERSED"))) {
                tv_samsungpay_amount.setPaintFlags(tv_samsungpay_info.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // Area 0 shows the transaction details; 1 shows the description text; 2 shows the
            // progress area.
            changeContentView(0);
        } else if (status.equals(SamsungPayStatus.Status.NoTransactionData)) {
            samsungpay_layout.setClickable(true);
            fl_samsungpay_content_description.setClickable(true);

            if ("kr".equals(countryISO.toLowerCase())) {
                // The returned name is not used in this branch.
                GearPayStringProvider.getAppPackageNameString(mContext);

                tv_samsungpay_description.setText(mContext.getString(R.string.samsungpay_card_get_more_info) + "\n" +
                        mContext.getString(R.string.samsungpay_card_card_rewards_transaction_and_more));
            } else {
                tv_samsungpay_description.setText(mContext.getString(R.string.samsungpay_card_no_transaction_found));
            }
            changeContentView(1);

        } else if (status.equals(SamsungPayStatus.Status.NoSamsungPayUser)) {
            samsungpay_layout.setClickable(true);
            fl_samsungpay_content_description.setClickable(true);
            // Korea and China get a message that includes the app name; other countries get a
            // generic prompt.
            if ("kr".equals(countryISO.toLowerCase()) || "cn".equals(countryISO.toLowerCase())) {
                String name = GearPayStringProvider.getAppPackageNameString(mContext);
                tv_samsungpay_description.setText(String.format(mContext.getString(R.string.samsungpay_card_make_payment_simply), name));
            } else {
                tv_samsungpay_description.setText(mContext.getString(R.string.samsungpay_card_tap_here_to_get_started));
            }
            changeContentView(1);
        } else if (status.equals(SamsungPayStatus.Status.NoCard)) {
            samsungpay_layout.setClickable(true);
            fl_samsungpay_content_description.setClickable(true);
            tv_samsungpay_description.setText(mContext.getString(R.string.samsungpay_card_tap_here_to_add_card));
            changeContentView(1);
        } else if (status.equals(SamsungPayStatus.Status.Exception)) {
            // Exception and InProgress make the card body and description not clickable while the
            // progress area is shown.
            samsungpay_layout.setClickable(false);
            fl_samsungpay_content_description.setClickable(false);
            changeContentView(2);

        } else if (status.equals(SamsungPayStatus.Status.NeedToInstall)) {
            samsungpay_layout.setClickable(true);
            fl_samsungpay_content_description.setClickable(true);

            String name = GearPayStringProvider.getAppPackageNameString(mContext);

            if ("kr".equals(countryISO.toLowerCase())) {
                // In Korea the open button also gets set-up text with the app name, replacing the
                // label set above.
                tv_open_samsungpay.setText(String.format(mContext.getString(R.string.samsungpay_card_set_up), name));
            }

            tv_samsungpay_description.setText(String.format(mContext.getString(R.string.samsungpay_card_start_using_ps), name));
            changeContentView(1);
            // Schedules one refresh five seconds later; the hasMessages check keeps repeated
            // NeedToInstall updates from queueing more than one.
            if (!mHandler.hasMessages(MSG_REFRESH)) {
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_REFRESH;
                mHandler.sendMessageDelayed(msg, 5000);
            }
        } else if (status.equals(SamsungPayStatus.Status.InProgress)) {
            samsungpay_layout.setClickable(false);
            fl_samsungpay_content_description.setClickable(false);
            changeContentView(2);
        }

        // Recorded after the view is updated, so the click listeners act on the state the card is
        // showing.
        currentStatus = status;
        Log.d(TAG, "visibleState : " + visibleState);

        // Only Exception and InProgress poll, and only while the card's tab is active; the thread
        // itself stops once the card turns inactive.
        if ((status.equals(SamsungPayStatus.Status.Exception)) || (status.equals(SamsungPayStatus.Status.InProgress))) {
            if (visibleState.equals("Active")) {
                try {
                    mCheckingProgressThread = new CheckingProgressThread();
                    mCheckingProgressThread.start();
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                    mCheckingProgressThread = new CheckingProgressThread();
                    mCheckingProgressThread.start();
                }

            }
        }


    }


    /**
     * Switches between the three content areas: 0 transaction, 1 description, 2 progress. In the
     * progress layout the icon is made INVISIBLE rather than GONE, so it keeps its space; any
     * other value changes nothing.
     */
    void changeContentView(int type) {
        Log.d(TAG, "changeContentView : " + type);
        switch (type) {
            case 0:
                iv_samsungpay_icon.setVisibility(View.VISIBLE);
                ll_samsungpay_content_transaction.setVisibility(View.VISIBLE);
                fl_samsungpay_content_description.setVisibility(View.GONE);
                fl_samsungpay_content_progress.setVisibility(View.GONE);
                break;
            case 1:
                iv_samsungpay_icon.setVisibility(View.VISIBLE);
                ll_samsungpay_content_transaction.setVisibility(View.GONE);
                fl_samsungpay_content_description.setVisibility(View.VISIBLE);
                fl_samsungpay_content_progress.setVisibility(View.GONE);
                break;
            case 2:
                iv_samsungpay_icon.setVisibility(View.INVISIBLE);
                ll_samsungpay_content_transaction.setVisibility(View.GONE);
                fl_samsungpay_content_description.setVisibility(View.GONE);
                fl_samsungpay_content_progress.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * Re-runs the visibility check and, if the card should show, asks the presenter for fresh
     * status; otherwise hides the card. A null context does nothing.
     */
    void refreshCard(Context context) {
        Log.d(TAG, "refreshCard ");
        if (context != null) {
            if (checkVisibleCondition(context)) {
                setCardVisibility(View.VISIBLE);
                if (mSamsungPayPresenter != null) {
                    mSamsungPayPresenter.getSamsungPayStatus();
                }
            } else {
                setCardVisibility(View.GONE);
            }
        }
    }

    /**
     * Tries each pattern in order and returns the first successful parse. Patterns with a numeric
     * zone come first; the ones ending in a literal 'Z' or with no zone are read as GMT. If none
     * match, the current time is returned instead of null.
     */
    public static Date parseDate(String candidate) {
        List<SimpleDateFormat> knownPatterns = new ArrayList<SimpleDateFormat>();
        knownPatterns.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault()));
        knownPatterns.add(new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ssZZZZZ", Locale.getDefault()));
        knownPatterns.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ", Locale.getDefault()));
        knownPatterns.add(new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ssZZZ", Locale.getDefault()));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        knownPatterns.add(sdf);

        // This pattern expects a dot, not a colon, between minutes and seconds.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm.ss'Z'", Locale.getDefault());
        sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
        knownPatterns.add(sdf1);

        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        sdf2.setTimeZone(TimeZone.getTimeZone("GMT"));
        knownPatterns.add(sdf2);

        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.getDefault());
        sdf3.setTimeZone(TimeZone.getTimeZone("GMT"));
        knownPatterns.add(sdf3);

        for (SimpleDateFormat pattern : knownPatterns) {
            try {
                return new Date(pattern.parse(candidate).getTime());
            } catch (ParseException pe) {
                // Try the next pattern
            }
        }
        return new Date(System.currentTimeMillis());
    }

    /**
     * Notifies the card manager only when the visibility actually changes, so repeated calls with
     * the same value cause no extra updates.
     */
    private void setCardVisibility(int visibility) {
        Log.d(TAG, "setCardVisibility" + visibility);

        if (visibility != card1.visibility) {
            card1.visibility = visibility;

            getCardManager().changedVisibility(new HashSet<GearCard>() {{
                add(card1);
            }});
        }
    }

    /**
     * Returns every available locale whose country equals the given code. The comparison is
     * case-sensitive, so "us" matches none; an empty code, or one with no match, yields just
     * Locale.US. The result is never empty.
     */
    public static Locale[] getLocaleFromISOAlpha2(String iso2) {
        Locale[] locales;

        ArrayList<Locale> resultList = new ArrayList<>();
        if (TextUtils.isEmpty(iso2)) {
            resultList.add(Locale.US);
            locales = resultList.toArray(new Locale[0]);
        } else {
            Locale[] lists = Locale.getAvailableLocales();
            String country = null;
            for (Locale list : lists) {
                try {
                    country = list.getCountry();
                } catch (Exception e) {
                    country = null;
                }

                if (!TextUtils.isEmpty(country) && TextUtils.equals(iso2, country)) {
                    android.util.Log.i(TAG, "returning locale = " + list + ", CountryCode = " + country);
                    resultList.add(list);
                }
            }
            if (resultList.size() == 0) {
                resultList.add(Locale.US);
            }
            locales = resultList.toArray(new Locale[0]);
        }

        return locales;
    }

    /**
     * Starts from the currency code and replaces it with the symbol from the first locale whose
     * currency matches. For AE the symbol is only used when that locale's country equals the
     * default locale's country; otherwise the code is kept. The loop stops at the first match
     * either way.
     */
    public static String getCurrentSymbol(String countryISO, String currencyCode) {
        String currencySymbol = currencyCode;

        Locale[] localeList = getLocaleFromISOAlpha2(countryISO);
        for (Locale locale : localeList) {
            Currency currency = Currency.getInstance(locale);
            String currencyCodeFromLocale = currency.getCurrencyCode();
            if (TextUtils.equals(currencyCodeFromLocale, currencyCode)) {
                if (TextUtils.equals("AE", countryISO)) {
                    if(TextUtils.equals(locale.getCountry(), Locale.getDefault().getCountry())) {
                        currencySymbol = currency.getSymbol(locale);
                    }
                } else {
                    currencySymbol = currency.getSymbol(locale);
                }
                break;
            }
        }
        return currencySymbol;
    }

    /**
     * Returns true only for country AE when one of the given locales uses the transaction's
     * currency; every other country returns false.
     */
    public static boolean isChangeOrder(String countryISO, Locale[] locales, String currencyCode) {
        boolean isChange = false;
        if (TextUtils.equals("AE", countryISO)) {
            for (Locale locale : locales) {
                Currency currency = Currency.getInstance(locale);
                String currencyCodeFromLocale = currency.getCurrencyCode();
                if (TextUtils.equals(currencyCodeFromLocale, currencyCode)) {
                    isChange = true;
                    break;
                }
            }
        }

        return isChange;
    }

    @Override
    public void onBackendConnected() {
        Log.d(TAG, "onBackendConnected()");
        new SamsungPayPresenter(this, mContext);
        mSamsungPayPresenter.start();
    }


    /**
     * The only message type: a request to refresh the card's visibility and status.
     */
    private static final int MSG_REFRESH = 1;

    /**
     * Called through UIHandler only while the card view is shown; still refuses to refresh once
     * the card is marked inactive.
     */
    void handleMessage(Message msg) {
        Log.d(TAG, "handleMessage : visibleState " + visibleState);

        switch (msg.what) {

            case MSG_REFRESH:
                if (!visibleState.equals("DeActive")) {
                    refreshCard(mContext);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Polls every five seconds: after each sleep it posts MSG_REFRESH if the card is active and
     * the thread has not been interrupted. An interrupt during the sleep throws
     * InterruptedException and ends the loop; Thread.interrupted() also clears the flag when it
     * reports one.
     */
    private class CheckingProgressThread extends Thread {
        Message msg;
        boolean loop = true;

        public CheckingProgressThread() {
            super("GP::CheckingProgressThread");
        }

        @Override
        public void run() {
            try {
                while (loop) {
                    long timeSleep = 5000;
                    Thread.sleep(timeSleep);
                    // Exits as soon as the card is inactive, so leaving the tab stops polling
                    // within one sleep interval even without an interrupt.
                    if (!visibleState.equals("DeActive")) {
                        if (!Thread.interrupted()) {
                            msg = mHandler.obtainMessage();
                            msg.what = MSG_REFRESH;
                            mHandler.sendMessage(msg);
                        } else {
                            loop = false;
                            break;
                        }

                    } else {
                        loop = false;
                        break;
                    }
                }
            } catch (InterruptedException e) {
                Log.d(TAG, "task checking is over");
                loop = false;
            }

        }
    }

    /**
     * Opens the transaction-detail deep link in the watch payment app with the stored transaction
     * id; if no activity handles it, the exception is printed and nothing else happens.
     */
    void startSamsungPayToShowTransaction(Context context) {
        if (mCheckingProgressThread != null) {
            mCheckingProgressThread.interrupt();
        }
        try {
            final Intent i = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_INFO)
                    .setClassName("com.samsung.android.samsungpay.gear",
                            "com.samsung.android.samsungpay.gear.common.push.DeeplinkReceiverActivity")
                    .setData(Uri.parse("gearsamsungpay://launch?"
                            + "action=selectcard&type=detail&transactionid=" + mTransactionId));
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops polling, then tries to open the app; if ApkUtils reports that it could not start it,
     * an install is started instead.
     */
    void startSamsungPayMain(Context context) {
        if (mCheckingProgressThread != null) {
            mCheckingProgressThread.interrupt();
        }
        if (!ApkUtils.startSamsungPay(context)) {
            installSamsungPay(context);
        }
    }

    /**
     * Stops polling, then opens the register-card deep link as a VIEW intent.
     */
    void startSamsungPayToAddCard(Context context) {
        if (mCheckingProgressThread != null) {
            mCheckingProgressThread.interrupt();
        }
        final Intent i = new Intent("com.samsung.android.samsungpay.gear")
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("gearsamsungpay://launch?" + "action=registercard"));
        context.startActivity(i);
    }

    /**
     * Picks one of three outcomes: with no data network a dismissible dialog is shown; if a
     * download is already under way a toast says so; otherwise the plugin service is started with
     * an enable-check action and a request to download.
     */
    void installSamsungPay(Context context) {
        Log.d(TAG, "installSamsungPay");
        if (!HostManagerUtils.isDataNetworkAvailable(context)) {
            final CommonDialog commonDialog = new CommonDialog(context, 1, 0, 1);
            commonDialog.createDialog();
            commonDialog.setTitle(context.getString(R.string.no_network_connection));
            commonDialog.setCancelable(true);
            commonDialog.setMessage(context.getString(R.string.no_network_connection_msg));
            commonDialog.setOkBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonDialog.dismiss();
                }
            });
        } else if (DownloadAndInstallServiceHelper.isUpdating(context)) {
            GearPayUpdateUtils.showInstallingToast(context);
        } else {
            final Intent i = new Intent(context.getApplicationContext(), GearPayPluginService.class);
            i.setAction("ACTION_SAMSUNGPAY_ENABLE_CHECK");
            i.putExtra("needDownload", true);
            // Lets the intent reach components of packages that are in the stopped state.
            i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            GearPayPluginService.startService(context.getApplicationContext(), i);
        }
    }


    /**
     * Static so it keeps no implicit reference to the card; the card is held weakly and may
     * already be gone when a message arrives.
     */
    private static class UIHandler extends Handler {
        private final WeakReference<SamsungPayCard> samsungPayCardRef;

        public UIHandler(SamsungPayCard _samsungPayCard) {
            samsungPayCardRef = new WeakReference<>(_samsungPayCard);
        }

        @Override
        public void handleMessage(Message msg) {
            final SamsungPayCard samsungPayCard = samsungPayCardRef.get();

            // Drops the message when the card has been collected, the static view has been
            // cleared, or the view is not currently shown.
            if (samsungPayCard != null &&
                    samsungpayCardView != null &&
                    samsungpayCardView.isShown()) {
                samsungPayCard.handleMessage(msg);
            }
        }
    }
}
