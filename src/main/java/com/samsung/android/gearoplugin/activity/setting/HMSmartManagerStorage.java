/*
 * Shows how storage is used on a connected wearable, and runs a "clean now" action for its
 * unnecessary data. The fragment asks HostManagerInterface for storage info on resume, on refresh
 * and after a clean. The reply comes back through mSettingsHandler as byte counts in strings,
 * which are turned into MB/GB text for the text views and into a used-percentage score for the
 * CircleContainer. The clean flow is a small state machine (0 idle, 1 cleaning, 2 cleared) kept in
 * mCleanState by updateCleanStorageUI. Lifecycle order matters: onCreateView sets mContext and the
 * locale, onStart binds the views before the handler is registered, and onDestroy detaches the
 * listeners and the receiver.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMKillableActivity;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.setting.circle.CircleContainer;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.WearableStatusInfo;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.Locale;

public class HMSmartManagerStorage extends BaseFragment implements ActionBarHelper.ActionBarListener, CircleContainer.CircleListener {
    /**
     * The score states passed to CircleContainer.setScore are written as the literals 1 and 3,
     * which match STATE_GOOD and STATE_BAD.
     */
    public static final int STATE_BAD = 3;
    /**
     * These clean-state values match the literals 0, 1 and 2 that updateCleanStorageUI and the
     * handler compare against mCleanState.
     */
    private static final int STATE_CLEANING = 1;
    private static final int STATE_CLEARED = 2;
    public static final int STATE_GOOD = 1;
    private static final int STATE_IDLE = 0;
    private static final String TAG = HMSmartManagerStorage.class.getSimpleName();
    /**
     * Used for every number format in this class, so the decimal separator follows the device
     * language; onCreateView replaces it with the configuration's first locale.
     */
    private static Locale locale = Locale.getDefault();
    private String mBTAddress;
    private CircleContainer mCircleContainer;
    private Button mCleanNowBtn;
    private Context mContext;
    private HostManagerInterface mHostManagerInterface;
    /**
     * Set true in onStart and cleared by the first storage response, so onRoundEnd keeps the
     * ripple animation running until data has arrived.
     */
    private boolean mIsFirstScanning;
    private MenuItem mMenuItem;
    private TextView storageAppTextView;
    private TextView storageAudioTextView;
    private TextView storageCleanDescTv;
    private TextView storageImageTextView;
    private TextView storageRemainTextView;
    private TextView storageSystemAndAppsTextView;
    private TextView storageTotalTextView;
    private TextView storageUnnecessaryTextView;
    private TextView storageUsedCapacityTextView;
    private TextView storageUsedTextView;
    /**
     * Any configuration change (language, font scale and so on) finishes the hosting activity
     * instead of rebuilding this screen in place.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("android.intent.action.CONFIGURATION_CHANGED")) {
                Log.e(HMSmartManagerStorage.TAG, "mReceiver - message : android.intent.action.CONFIGURATION_CHANGED");
                HMSmartManagerStorage.this.getActivity().finish();
            }
        }
    };

    /**
     * Last cache byte count from the wearable; whether the clean button is enabled depends on it
     * being above zero.
     */
    private long mCurCacheSize = 0;

    /**
     * Cache size from the previous response, kept so the "freed up" text can show what the cache
     * held before a clean.
     */
    private long mPrevCacheSize = 0;
    /**
     * Set when a clean is sent and cleared by the next response; while true, onRoundEnd keeps the
     * ripple animation looping.
     */
    private boolean isCleanRequested = false;
    /**
     * The three storage breakdown rows (images, audio, apps); they are hidden after a clean frees
     * space and shown again otherwise.
     */
    private LinearLayout[] mStorageItemLayout = new LinearLayout[3];
    /**
     * Current clean state, 0 idle, 1 cleaning or 2 cleared; updateCleanStorageUI writes it at its
     * end on every call.
     */
    private int mCleanState = 0;

    /**
     * Registered as the settings listener in initHostManagerInterface, so storage replies arrive
     * here as messages on the thread that built this Handler.
     */
    private Handler mSettingsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(HMSmartManagerStorage.TAG, "mSettingsHandler = " + isResumed());
            // Replies that arrive while the fragment is not resumed are dropped, so the views are
            // only touched while on screen.
            if (!isResumed()) {
                Log.e(HMSmartManagerStorage.TAG, "not be shown on screen");
            } else {
                switch (msg.what) {
                    case GlobalConst.JSON_MESSAGE_SETTING_GEAR_STORAGE_GEAR_RESPONSE:
                        Bundle data = new Bundle();
                        data = msg.getData();
                        // The reply carries one WearableStatusInfo whose getters return sizes as
                        // decimal byte strings; a null string counts as 0, and a non-numeric
                        // string would make Long.valueOf throw NumberFormatException.
                        WearableStatusInfo info = (WearableStatusInfo) data.getParcelable("WearableStorageInfo");
                        if (info != null) {
                            String AppSize = info.getAppSize();
                            String AudioSize = info.getAudioSize();
                            String SystemSize = info.getSystemSize();
                            String ImageSize = info.getImageSize();
                            String MemoryRemain = info.getMemoryRemain();
                            String MemoryTotal = info.getMemoryTotal();
                            String MemoryUsed = info.getMemoryUsed();
                            String OtherSize = info.getOtherSize();
                            String CacheSize = info.getCacheSize();
                            Log.d(HMSmartManagerStorage.TAG, "AppSize = " + AppSize);
                            Log.d(HMSmartManagerStorage.TAG, "AudioSize = " + AudioSize);
                            Log.d(HMSmartManagerStorage.TAG, "SystemSize = " + SystemSize);
                            Log.d(HMSmartManagerStorage.TAG, "ExternalMemoryRemain = " + info.getExternalMemoryRemain());
                            Log.d(HMSmartManagerStorage.TAG, "ExternalMemoryTotal = " + info.getExternalMemoryTotal());
                            Log.d(HMSmartManagerStorage.TAG, "ImageSize = " + ImageSize);
                            Log.d(HMSmartManagerStorage.TAG, "MemoryRemain = " + MemoryRemain);
                            Log.d(HMSmartManagerStorage.TAG, "MemoryTotal = " + MemoryTotal);
                            Log.d(HMSmartManagerStorage.TAG, "OtherSize = " + OtherSize);
                            Log.d(HMSmartManagerStorage.TAG, "MemoryUsed = " + MemoryUsed);
                            Log.d(HMSmartManagerStorage.TAG, "CacheSize = " + CacheSize);

                            boolean needWarning = false;
                            String sizeText;
                            String sizeUnit;
                            // The first reply ends the initial scan, so the ripple loop in
                            // onRoundEnd stops after its current round.
                            if (HMSmartManagerStorage.this.mIsFirstScanning) {
                                HMSmartManagerStorage.this.mIsFirstScanning = false;
                            }
                            // Clearing this flag stops the post-clean ripple loop; the clean state
                            // itself is still read from mCleanState further down.
                            if (HMSmartManagerStorage.this.isCleanRequested) {
                                Log.i(HMSmartManagerStorage.TAG, "it is first response after clean now was sent.it has app info to be requested");
                                HMSmartManagerStorage.this.isCleanRequested = false;
                            }

                            // Sizes arrive in bytes; they are shown in MB, or in GB above 1023 MB.
                            double MemoryUsedSize = MemoryUsed == null ? 0.0d : (double) Long.valueOf(MemoryUsed).longValue();
                            MemoryUsedSize /= 1048576.0d;
                            // Example: a used size of 2147483648 bytes is 2048 MB, which is above
                            // 1023, so it is shown as 2.0 with the GB unit.
                            if (MemoryUsedSize > 1023.0d) {
                                MemoryUsedSize /= 1024.0d;
                                sizeUnit = HMSmartManagerStorage.this.mContext.getResources().getString(R.string.common_body_gb);
                                sizeText = String.format(HMSmartManagerStorage.locale, "%.1f", new Object[]{Double.valueOf(MemoryUsedSize)});
                            } else {
                                sizeUnit = HMSmartManagerStorage.this.mContext.getResources().getString(R.string.common_body_mb);
                                sizeText = String.format(HMSmartManagerStorage.locale, "%.1f", new Object[]{Double.valueOf(MemoryUsedSize)});
                            }
                            HMSmartManagerStorage.this.storageUsedTextView.setText(sizeText);
                            HMSmartManagerStorage.this.storageUsedCapacityTextView.setText(sizeUnit);

                            double MemoryTotalSize = MemoryTotal == null ? 0.0d : (double) Long.valueOf(MemoryTotal).longValue();
                            MemoryTotalSize /= 1048576.0d;
                            // The total in MB is kept before any GB rescale because the
                            // cache-percentage check below needs both values in MB.
                            double Memory_total = MemoryTotalSize;
                            if (MemoryTotalSize > 1023.0d) {
                                MemoryTotalSize /= 1024.0d;
                                sizeUnit = HMSmartManagerStorage.this.mContext.getResources().getString(R.string.common_body_gb);
                                // The total is shown with no decimals and written as "/16GB" next
                                // to the used figure.
                                sizeText = String.format(HMSmartManagerStorage.locale, "%.0f", new Object[]{Double.valueOf(MemoryTotalSize)});
                            } else {
                                sizeUnit = HMSmartManagerStorage.this.mContext.getResources().getString(R.string.common_body_mb);
                                sizeText = String.format(HMSmartManagerStorage.locale, "%.0f", new Object[]{Double.valueOf(MemoryTotalSize)});
                            }
                            sizeText = "/" + sizeText + sizeUnit;
                            HMSmartManagerStorage.this.storageTotalTextView.setText(sizeText);

                            double SystemSize_V = SystemSize == null ? 0.0d : (double) Long.valueOf(SystemSize).longValue();
                            SystemSize_V /= 1048576.0d;
                            if (SystemSize_V > 1023.0d) {
                                SystemSize_V /= 1024.0d;
                                HMSmartManagerStorage.this.getSizeFormatString(SystemSize_V);
                                sizeUnit = HMSmartManagerStorage.this.mContext.getResources().getString(R.string.common_body_gb);

                            } else {
                                HMSmartManagerStorage.this.getSizeFormatString(SystemSize_V);
                                sizeUnit = HMSmartManagerStorage.this.mContext.getResources().getString(R.string.common_body_mb);
                            }

                            double AppSize_V = AppSize == null ? 0.0d : (double) Long.valueOf(AppSize).longValue();

                            AppSize_V /= 1048576.0d;
                            if (AppSize_V > 1023.0d) {
                                AppSize_V /= 1024.0d;
                                sizeText = HMSmartManagerStorage.this.getSizeFormatString(AppSize_V);
                                sizeUnit = HMSmartManagerStorage.this.mContext.getResources().getString(R.string.common_body_gb);
                            } else {
                                sizeText = HMSmartManagerStorage.this.getSizeFormatString(AppSize_V);
                                sizeUnit = HMSmartManagerStorage.this.mContext.getResources().getString(R.string.common_body_mb);
                            }
                            sizeText = sizeText + sizeUnit;
                            HMSmartManagerStorage.this.storageAppTextView.setText(sizeText);

                            // System and app sizes are added in raw bytes before the single MB
                            // conversion, so the combined line is rounded only once.
                            double sysSize = SystemSize == null ? 0.0d : (double) Long.valueOf(SystemSize).longValue();
                            double appSize = AppSize == null ? 0.0d : (double) Long.valueOf(AppSize).longValue();
                            double sysAppSize = (sysSize + appSize) / 1048576.0d;
                            if (sysAppSize > 1023.0d) {
                                sysAppSize /= 1024.0d;
                                sizeUnit = HMSmartManagerStorage.this.mContext.getResources().getString(R.string.common_body_gb);
                                sizeText = HMSmartManagerStorage.this.getSizeFormatString(sysAppSize);
                            } else {
                                sizeUnit = HMSmartManagerStorage.this.mContext.getResources().getString(R.string.common_body_mb);
                                sizeText = HMSmartManagerStorage.this.getSizeFormatString(sysAppSize);

                            }
                            sizeText = HMSmartManagerStorage.this.mContext.getResources().getString(R.string.system_and_apps, new Object[]{sizeText, sizeUnit});
                            HMSmartManagerStorage.this.storageSystemAndAppsTextView.setText(sizeText);

                            // The old cache size is saved before it is overwritten; a cleared
                            // state reports this earlier value as the space freed.
                            HMSmartManagerStorage.this.mPrevCacheSize = HMSmartManagerStorage.this.mCurCacheSize;
                            double CacheSize_V;
                            if (CacheSize == null) {
                                CacheSize_V = 0.0d;
                                HMSmartManagerStorage.this.mCurCacheSize = 0;
                            } else {
                                CacheSize_V = (double) Long.valueOf(CacheSize).longValue();
                                HMSmartManagerStorage.this.mCurCacheSize = Long.valueOf(CacheSize).longValue();
                            }
                            CacheSize_V /= 1048576.0d;
                            // The cache is flagged when its truncated percentage of the total is 4
                            // or more; for example, 700 MB of a 16384 MB total gives 4.27, which
                            // becomes 4 and sets the warning, while 600 MB gives 3 and does not.
                            if (((int) ((100.0d * CacheSize_V) / Memory_total)) > 3) {
                                needWarning = true;
                            }
                            if (CacheSize_V > 1023.0d) {
                                CacheSize_V /= 1024.0d;
                                sizeText = HMSmartManagerStorage.this.getSizeFormatString(CacheSize_V);
                                sizeUnit = HMSmartManagerStorage.this.mContext.getResources().getString(R.string.common_body_gb);
                            } else {
                                sizeText = HMSmartManagerStorage.this.getSizeFormatString(CacheSize_V);
                                sizeUnit = HMSmartManagerStorage.this.mContext.getResources().getString(R.string.common_body_mb);
                            }
                            sizeText = HMSmartManagerStorage.this.mContext.getResources().getString(R.string.storage_unnecessary_data, new Object[]{sizeText, sizeUnit});
                            HMSmartManagerStorage.this.storageUnnecessaryTextView.setText(sizeText);

                            // Remaining space uses the shared formatter, so exactly zero shows as
                            // "0" and any other value shows with one decimal.
                            double MemoryRemainSize = MemoryRemain == null ? 0.0d : (double) Long.valueOf(MemoryRemain).longValue();
                            MemoryRemainSize /= 1048576.0d;
                            if (MemoryRemainSize > 1023.0d) {
                                MemoryRemainSize /= 1024.0d;
                                sizeUnit = HMSmartManagerStorage.this.mContext.getResources().getString(R.string.common_body_gb);
                                sizeText = HMSmartManagerStorage.this.getSizeFormatString(MemoryRemainSize);
                            } else {
                                sizeUnit = HMSmartManagerStorage.this.mContext.getResources().getString(R.string.common_body_mb);
                                sizeText = HMSmartManagerStorage.this.getSizeFormatString(MemoryRemainSize);
                            }
                            sizeText = HMSmartManagerStorage.this.mContext.getResources().getString(R.string.available_space, new Object[]{sizeText, sizeUnit});
                            HMSmartManagerStorage.this.storageRemainTextView.setText(sizeText);

                            // Image and audio sizes are formatted with two decimals, unlike the
                            // one decimal that getSizeFormatString gives the other lines.
                            double ImageSize_V = ImageSize == null ? 0.0d : (double) Long.valueOf(ImageSize).longValue();
                            ImageSize_V /= 1048576.0d;

                            if (ImageSize_V > 1023.0d) {
                                ImageSize_V /= 1024.0d;
                                sizeUnit = HMSmartManagerStorage.this.mContext.getResources().getString(R.string.common_body_gb);
                                sizeText = String.format(HMSmartManagerStorage.locale, "%.2f", new Object[]{Double.valueOf(ImageSize_V)});

                            } else {
                                sizeUnit = HMSmartManagerStorage.this.mContext.getResources().getString(R.string.common_body_mb);
                                sizeText = String.format(HMSmartManagerStorage.locale, "%.2f", new Object[]{Double.valueOf(ImageSize_V)});

                            }
                            sizeText = sizeText + sizeUnit;
                            HMSmartManagerStorage.this.storageImageTextView.setText(sizeText);

                            double AudioSize_V = AudioSize == null ? 0.0d : (double) Long.valueOf(AudioSize).longValue();
                            AudioSize_V /= 1048576.0d;
                            if (AudioSize_V > 1023.0d) {
                                AudioSize_V /= 1024.0d;
                                sizeText = String.format(HMSmartManagerStorage.locale, "%.2f", new Object[]{Double.valueOf(AudioSize_V)});
                                sizeUnit = HMSmartManagerStorage.this.mContext.getResources().getString(R.string.common_body_gb);

                            } else {
                                sizeText = String.format(HMSmartManagerStorage.locale, "%.2f", new Object[]{Double.valueOf(AudioSize_V)});
                                sizeUnit = HMSmartManagerStorage.this.mContext.getResources().getString(R.string.common_body_mb);

                            }
                            sizeText = sizeText + sizeUnit;
                            HMSmartManagerStorage.this.storageAudioTextView.setText(sizeText);

                            HMSmartManagerStorage.this.mContext.getResources().getString(R.string.common_body_mb);
                            double OtherSize_V = OtherSize == null ? 0.0d : (double) Long.valueOf(OtherSize).longValue();
                            OtherSize_V /= 1048576.0d;
                            if (OtherSize_V > 1023.0d) {
                                OtherSize_V /= 1024.0d;
                                sizeUnit = HMSmartManagerStorage.this.mContext.getResources().getString(R.string.common_body_gb);
                                sizeText = String.format(HMSmartManagerStorage.locale, "%.2f", new Object[]{Double.valueOf(OtherSize_V)});
                            } else {
                                sizeText = String.format(HMSmartManagerStorage.locale, "%.2f", new Object[]{Double.valueOf(OtherSize_V)});
                            }

                            // Despite its name, this holds the used bytes; the circle score is the
                            // share of the total that is in use.
                            double remain = MemoryUsed == null ? 0.0d : (double) Long.valueOf(MemoryUsed).longValue();
                            double total = MemoryTotal == null ? 0.0d : (double) Long.valueOf(MemoryTotal).longValue();
                            // When the used or total size is zero, the circle gets 0 with no
                            // warning, even if the cache check above already set needWarning.
                            if (remain == 0.0d || total == 0.0d) {
                                HMSmartManagerStorage.this.setStorageValue(0, false);
                            } else {
                                // Example: 15.5 GB used of 16 GB gives 96 after truncation, which
                                // is above 95, so a warning is shown even when the cache is small.
                                int remain_value = (int) ((100.0d * remain) / total);
                                if (remain_value > 95) {
                                    needWarning = true;
                                }
                                Log.d(HMSmartManagerStorage.TAG, "Need warning? " + needWarning);
                                HMSmartManagerStorage.this.setStorageValue(remain_value, needWarning);
                            }
                            // A reply that comes while cleaning moves the UI to cleared and
                            // reports the pre-clean cache size; any other reply resets the UI to
                            // idle.
                            if (HMSmartManagerStorage.this.mCleanState == 1) {
                                HMSmartManagerStorage.this.updateCleanStorageUI(2, HMSmartManagerStorage.this.mPrevCacheSize);
                            } else {
                                HMSmartManagerStorage.this.updateCleanStorageUI(0, 0);
                            }

                            // When the screen was opened from the info tab, each reply adds one to
                            // the app-rating counter.
                            if (HostManagerUtils.isOpenedFromInfoTab(HMSmartManagerStorage.this.getActivity())) {
                                AppRatingSettings.addCount(HMSmartManagerStorage.this.mContext, 1, false);
                            }
                            break;
                        }
                        // A storage reply without info returns here and skips super.handleMessage;
                        // other message types fall through to it.
                        return;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Refresh action from the options menu; before onStart or after onDestroy the interface is
     * null, so the tap only logs.
     */
    View.OnClickListener actionBarButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (HMSmartManagerStorage.this.mHostManagerInterface == null) {
                Log.e(HMSmartManagerStorage.TAG, "customizeActionBar() mHostManagerInterface is Null");
            } else {
                HMSmartManagerStorage.this.mCircleContainer.doRippleAnimation(1, true, true);
                HMSmartManagerStorage.this.requestStorageInfo();
                LoggerUtil.insertLog(HMSmartManagerStorage.this.mContext, "GS02");
                SALogUtil.insertSALog("306", 3020, "Refresh");
            }
        }
    };

    /**
     * Converts dp to px as dp × densityDpi / 160, so 110 dp at 480 dpi gives 330 px; any exception
     * leaves the result at 0.
     */
    public static float getDpToPixel(Context context, int dp) {
        float pixel = 0.0f;
        try {
            pixel = ((float) dp) * (((float) context.getResources().getDisplayMetrics().densityDpi) / 160.0f);
        } catch (Exception e) {
        }
        Log.d(TAG, "pixel = " + pixel);
        return pixel;
    }

    /**
     * mContext is set here from the activity and is used by every later step, so nothing that
     * reads it may run before this.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        Activity activity = getActivity();
        this.mContext = activity;
        activity.setTitle(this.mContext.getString(R.string.storage_text));
        View v = inflater.inflate(R.layout.activity_gear_storage_smartmanager, container, false);
        // From API 24 the first entry of the configuration's locale list is used; older versions
        // read the single locale field.
        if (Build.VERSION.SDK_INT >= 24) {
            locale = this.mContext.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = this.mContext.getResources().getConfiguration().locale;
        }
        Log.d(TAG, "BTaddress1: " + this.mBTAddress);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        // Only broadcasters that hold the given permission can reach this receiver, and a null
        // scheduler delivers on the main thread; onDestroy unregisters it.
        this.mContext.registerReceiver(this.mReceiver, filter, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);
        Log.d(TAG, "CM::HMSmartManagerStorage onCreateView");
        HMKillableActivity.setKeyListener(v, R.id.storage_usage_scrollview, getActivity());
        setHasOptionsMenu(true);
        return v;
    }

    /**
     * Registers mSettingsHandler to receive storage replies; a NullPointerException from the
     * interface is printed and ignored.
     */
    private void initHostManagerInterface() {
        Log.i(TAG, "initHostManagerInterface");
        this.mHostManagerInterface = HostManagerInterface.getInstance();
        try {
            this.mHostManagerInterface.setSettingsSetupListener(this.mSettingsHandler);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only sends the request; the result arrives later in mSettingsHandler, and nothing is sent
     * until initHostManagerInterface has run.
     */
    private void requestStorageInfo() {
        Log.i(TAG, "requestStorageInfo");
        if (this.mHostManagerInterface != null) {
            try {
                this.mHostManagerInterface.getWearableInfo();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts a refresh icon in the action bar as a custom action view and sends its taps to
     * actionBarButtonListener.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_refresh, menu);
        this.mMenuItem = menu.getItem(0);
        this.mMenuItem.setActionView(R.layout.refresh_actionbar);
        ((ImageView) ((RelativeLayout) this.mMenuItem.getActionView()).findViewById(R.id.refresh_icon)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.gm_settings_ab_refresh));
        ((ImageView) this.mMenuItem.getActionView().findViewById(R.id.refresh_icon)).setOnClickListener(this.actionBarButtonListener);
    }

    /**
     * Binds all views and the clean button before initHostManagerInterface runs, so any reply that
     * reaches the handler finds its text views set.
     */
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();
        this.mActionBarHelper.setActionBarTitle(getActivity().getResources().getString(R.string.storage_text));
        this.mCircleContainer = (CircleContainer) getActivity().findViewById(R.id.circle_container_storage);
        this.mCircleContainer.removeAllViews();
        // The circle gets a 110 dp size in pixels plus half of that value.
        this.mCircleContainer.setCircle((int) getDpToPixel(this.mContext, 110), ((int) getDpToPixel(this.mContext, 110)) / 2);
        // Starts the scanning state that keeps onRoundEnd replaying the ripple until the first
        // reply.
        this.mIsFirstScanning = true;
        this.mCircleContainer.setCircleListener(this);
        this.mCircleContainer.doRippleAnimation(1, true, true);
        this.mStorageItemLayout[0] = (LinearLayout) getActivity().findViewById(R.id.focusLayout1);
        this.mStorageItemLayout[1] = (LinearLayout) getActivity().findViewById(R.id.focusLayout2);
        this.mStorageItemLayout[2] = (LinearLayout) getActivity().findViewById(R.id.focusLayout4);
        this.storageUsedTextView = (TextView) getActivity().findViewById(R.id.storage_used_tv);
        this.storageUsedCapacityTextView = (TextView) getActivity().findViewById(R.id.storage_capacity_tv);
        this.storageTotalTextView = (TextView) getActivity().findViewById(R.id.storage_total_tv);
        this.storageSystemAndAppsTextView = (TextView) getActivity().findViewById(R.id.storage_system_and_apps_tv);
        this.storageUnnecessaryTextView = (TextView) getActivity().findViewById(R.id.storage_unnecessary_tv);
        this.storageRemainTextView = (TextView) getActivity().findViewById(R.id.storage_available_tv);
        this.storageImageTextView = (TextView) getActivity().findViewById(R.id.drag_handle1);
        this.storageAudioTextView = (TextView) getActivity().findViewById(R.id.drag_handle2);
        this.storageAppTextView = (TextView) getActivity().findViewById(R.id.drag_handle4);
        this.storageCleanDescTv = (TextView) getActivity().findViewById(R.id.storage_clean_desc);
        this.mCleanNowBtn = (Button) getActivity().findViewById(R.id.clean_now_button);
        // Sends the clean command, moves to the cleaning state and restarts the ripple; the
        // freed-space result is shown when the next storage reply arrives.
        this.mCleanNowBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.i(HMSmartManagerStorage.TAG, "clean now button onClick cache Sz = " + HMSmartManagerStorage.this.mCurCacheSize);
                LoggerUtil.insertLog(HMSmartManagerStorage.this.mContext, "GS01");
                SALogUtil.insertSALog("306", 3021, "Clean now");
                if (HMSmartManagerStorage.this.mHostManagerInterface != null) {
                    try {
                        HMSmartManagerStorage.this.mHostManagerInterface.sendWearableStorageCleanNow();
                        // The flag is set only after the send call returns, so a
                        // NullPointerException from the interface leaves the UI unchanged.
                        HMSmartManagerStorage.this.isCleanRequested = true;
                        HMSmartManagerStorage.this.updateCleanStorageUI(1, 0);
                        HMSmartManagerStorage.this.mCircleContainer.doRippleAnimation(1, true, true);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Starts in idle; mCurCacheSize is still 0 on a first start, so the button begins
        // disabled.
        updateCleanStorageUI(0, 0);

        // Done last so that replies only come in once the views above are bound.
        initHostManagerInterface();
    }

    /**
     * A new storage request is sent on every resume; the title width is adjusted 200 ms later,
     * after the action bar has been laid out.
     */
    public void onResume() {
        Log.i(TAG, "onResume()");
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (HMSmartManagerStorage.this.mActionBarHelper != null) {
                    HMSmartManagerStorage.this.mActionBarHelper.setActionBarTitleWidth(HMSmartManagerStorage.this.mActionBarHelper.getActionBarWidth());
                }
            }
        }, 200);
        // The request goes out before super.onResume, but the reply is handled later as a message,
        // and it is dropped if the fragment is not resumed by then.
        requestStorageInfo();
        super.onResume();
        this.mCircleContainer.doRippleAnimation(1, true, true);
    }

    /**
     * Detaches both listeners and drops the interface, so refresh and clean taps made later only
     * log or do nothing.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (this.mHostManagerInterface != null) {
            try {
                this.mHostManagerInterface.setRamUsageSetupListener(null);
                this.mHostManagerInterface.setSettingsSetupListener(null);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            this.mHostManagerInterface = null;
        }
        // Unregistering a receiver that is not registered throws, so the call is wrapped and the
        // exception is only printed.
        try {
            if (this.mContext != null) {
                this.mContext.unregisterReceiver(this.mReceiver);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
       // Dropping the handler reference ends this fragment's hold on it once the interface
       // listener has been cleared above.
       this.mSettingsHandler = null;
        this.mIsFirstScanning = false;
        super.onDestroy();
    }

    /**
     * Clears any earlier action bar buttons and makes this fragment the listener, so the up action
     * reaches closeScreen.
     */
    protected void customizeActionBar() {
        this.mActionBarHelper.removeAllActionBarButtons();
        this.mActionBarHelper.setActionBarListener(this);
        this.mActionBarHelper.setActionBarTitle(R.string.storage_text);
    }

    /**
     * Called at the end of each ripple round; the ripple restarts while the first scan is pending
     * or a clean is waiting for its reply, and stops otherwise.
     */
    public void onRoundEnd() {
        Log.d(TAG, "mIsFirstScanning " + this.mIsFirstScanning + " isCleanRequested " + this.isCleanRequested);
        if (this.mIsFirstScanning) {
            this.mCircleContainer.doRippleAnimation(1, true, true);
        } else if (this.isCleanRequested) {
            this.mCircleContainer.doRippleAnimation(1, true, true);
        } else {
            Log.d(TAG, "OnRound else");
        }
    }

    /**
     * When the screen was opened from the info tab, the about-device screen is started before this
     * activity finishes.
     */
    public void closeScreen() {
        Log.d(TAG, "closeScreen");
        if (HostManagerUtils.isOpenedFromInfoTab(getActivity())) {
            Navigator.startSecondLvlFragment(getContext(), HMAboutDeviceActivity.class);
        }
        SALogUtil.insertSALog("306", 1000, "Up button");
        getActivity().finish();
    }

    /**
     * A warning takes the warning path; otherwise the normal button style is applied and the
     * circle gets the score with state 1 over 1000.
     */
    private void setStorageValue(int valueStorage, boolean needWarning) {
        Log.d(TAG, "setStorageValue " + valueStorage);
        if (needWarning) {
            createWarning(valueStorage);
            return;
        }
        this.mCleanNowBtn.setBackgroundResource(R.drawable.button_clean_now_selector);
        this.mCircleContainer.setScore(valueStorage, 1, true, 1000);
    }

    /**
     * Only this path sets the colors of the used-size text, so the warning color stays on a later
     * normal reply.
     */
    private void createWarning(int valueStorage) {
        this.storageUsedTextView.setTextColor(ContextCompat.getColor(this.mContext, R.color.score_state_bad_color));
        this.storageUsedCapacityTextView.setTextColor(ContextCompat.getColor(this.mContext, R.color.score_state_bad_color));
        this.mCleanNowBtn.setBackgroundResource(R.drawable.button_clean_now_selector_warning);
        this.mCircleContainer.setScore(valueStorage, 3, true, 1000);
    }

    /**
     * Exactly zero is shown as "0"; any other value gets one decimal in the current locale, for
     * example 3.456 becomes "3.5".
     */
    private String getSizeFormatString(double value) {
        String result;
        if (value == 0.0d) {
            result = String.format(locale, "%.0f", value);
        } else {
            result = String.format(locale, "%.1f", value);
        }
        return result;
    }

    private void setButtonDisable() {
        this.mCleanNowBtn.setAlpha(0.4f);
    }

    /**
     * Shared state machine for the clean flow: state 0 shows idle, 1 is entered only from idle,
     * and 2 is acted on only when coming from 1; mCleanState is written at the end even when the
     * chosen case changed nothing.
     */
    private void updateCleanStorageUI(int state, long bytes) {
        Log.i(TAG, "updateCleanStorageUI() mCleanState = " + this.mCleanState + " state = " + state + " bytes = " + bytes);
        int i;
        switch (state) {
            // Idle shows all rows and the default text; the button is enabled only when the last
            // reply had some cache.
            case 0:
                for (i = 0; i < this.mStorageItemLayout.length; i++) {
                    this.mStorageItemLayout[i].setVisibility(0);
                }
                this.storageCleanDescTv.setText(R.string.clean_more_storage_space);
                if (this.mCurCacheSize > 0) {
                    setButtonEnabled(true, 0);
                    break;
                }
                setButtonEnabled(false, 0);
                break;
            // A repeat request to clean while not idle leaves the UI as it is; while cleaning, the
            // button is disabled but keeps its text.
            case 1:
                if (this.mCleanState == 0) {
                    setButtonEnabled(false, 1);
                    this.storageCleanDescTv.setText(R.string.cleaning_storage_space);
                    break;
                }
                break;
            // Cleared is only shown when coming from cleaning, so a stray state-2 call at any
            // other time changes only mCleanState.
            case 2:
                if (this.mCleanState == 1) {
                    if (bytes > 0) {
                        int resize;
                        // bytes is first turned into KB; for example, 52428800 bytes is 51200 KB,
                        // which is less than 1 GB, so resize is 0 and the MB branch below gives
                        // "50.0".
                        double size = (((double) bytes) * 1.0d) / 1024.0d;
                        resize = (int) (size / 1048576.0d);
                        String sizeStr = "";
                        String sunit = "";
                        Log.i(TAG, "updateCleanStorageUI() resize[1] =" + resize);
                        // A resize of 1 or more means at least 1 GB, so the KB value is divided by
                        // 1048576 to give GB.
                        if (resize > 0) {
                            size /= 1048576.0d;
                            sizeStr = String.format(locale, "%.1f", new Object[]{Double.valueOf(size)});
                            Log.i(TAG, "updateCleanStorageUI() sizeStr[1] =" + sizeStr);
                            sunit = this.mContext.getResources().getString(R.string.common_body_gb);
                        } else {
                            // Below 1 GB the KB value is smaller than 1048576, so the remainder is
                            // the whole value; dividing by 1024 gives whole MB.
                            resize = (int) (((size % 1048576.0d) / 1024.0d));
                            Log.i(TAG, "updateCleanStorageUI() resize[2] =" + resize);
                            if (resize > 0) {
                                size = (size % 1048576.0d) / 1024.0d;
                                sizeStr = String.format(locale, "%.1f", new Object[]{Double.valueOf(size)});
                                Log.i(TAG, "updateCleanStorageUI() sizeStr[2] =" + sizeStr);
                                sunit = this.mContext.getResources().getString(R.string.common_body_mb);
                            } else {
                                // Below 1 MB the value is shown in KB as it stands.
                                size = ((size % 1048576.0d) % 1024.0d);
                                sizeStr = String.format(locale, "%.1f", new Object[]{Double.valueOf(size)});
                                Log.i(TAG, "updateCleanStorageUI() sizeStr[3] =" + sizeStr);
                                sunit = this.mContext.getResources().getString(R.string.common_body_kb);
                            }
                        }
                        this.storageCleanDescTv.setText(this.mContext.getResources().getString(R.string.storage_space_freed_up, new Object[]{sizeStr, sunit}));

                        // After space is freed, the breakdown rows are hidden (8 is View.GONE) so
                        // the freed-space message stands alone.
                        for (i = 0; i < this.mStorageItemLayout.length; i++) {
                            this.mStorageItemLayout[i].setVisibility(8);
                        }
                        if (this.mCurCacheSize > 0) {
                            setButtonEnabled(true, 2);
                            break;
                        }
                        setButtonEnabled(false, 2);
                        break;
                    }
                    // If the earlier cache was zero, nothing was freed: the button stays enabled
                    // and the idle rows and text come back.
                    setButtonEnabled(true, 2);
                    for (i = 0; i < this.mStorageItemLayout.length; i++) {
                        this.mStorageItemLayout[i].setVisibility(0);
                    }
                    this.storageCleanDescTv.setText(R.string.clean_more_storage_space);
                    break;
                }
                break;
        }
        // Written last, so the checks above always compare against the state from before this
        // call.
        this.mCleanState = state;
    }

    /**
     * A disabled button is dimmed to 0.4 alpha; its text changes to the cleaned label except while
     * cleaning, when the current text is kept.
     */
    private void setButtonEnabled(boolean enable, int state) {
        this.mCleanNowBtn.setEnabled(enable);
        if (enable) {
            this.mCleanNowBtn.setAlpha(1.0f);
            this.mCleanNowBtn.setText(R.string.clean_now_button_text);
            return;
        }
        this.mCleanNowBtn.setAlpha(0.4f);
        if (state != 1) {
            this.mCleanNowBtn.setText(R.string.cleaned_button_text);
        }
    }
}
