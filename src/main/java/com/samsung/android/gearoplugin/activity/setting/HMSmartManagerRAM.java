/*
 * Shows the RAM usage of a connected wearable and lets the user clean RAM held by selected apps.
 * The fragment registers mSettingsHandler with the HostManagerInterface singleton, asks for usage
 * info, and each usage response fills the text views, the circle score and the app list. The Clean
 * now button sends the checked package list; the cleaned response then moves the screen through
 * the idle, cleaning and cleared states. Lifecycle order matters: onCreateView sets the context,
 * onStart binds the listeners and views, and onResume posts the first request. The fields
 * mCleanState, isCleanRequested and mIsFirstScanning are shared by the handler, the click
 * listeners and the circle animation callback.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.setting.circle.CircleContainer;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.WearableRamCleanedInfo;
import com.samsung.android.hostmanager.aidl.WearableRamUsageAppInfo;
import com.samsung.android.hostmanager.aidl.WearableRamUsageInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the action-bar listener, so the up button ends in closeScreen. It is also the circle
 * listener, so each finished ripple round calls onRoundEnd.
 */
public class HMSmartManagerRAM extends BaseFragment implements ActionBarHelper.ActionBarListener,
                                                               CircleContainer.CircleListener {
    private static final String TAG = HMSmartManagerRAM.class.getSimpleName();
    /**
     * Score states passed to CircleContainer.setScore by setRamValue: STATE_BAD above 95 percent
     * used, STATE_GOOD otherwise.
     */
    public static final int STATE_GOOD = 1;
    public static final int STATE_BAD = 3;
    /**
     * Clean-screen states driven by updateCleanRamUI. STATE_CLEANING has the value 1, the same as
     * STATE_GOOD, and setButtonEnabled compares its nState argument against it.
     */
    private static final int STATE_IDLE = 0, STATE_CLEANING = 1, STATE_CLEARED = 2;
    private Button mCleanNowBtn;
    private CircleContainer mCircleContainer;
    /**
     * Set true by initLayout and cleared by the first usage response; while true, onRoundEnd keeps
     * restarting the ripple so the circle animates until data arrives.
     */
    private boolean mIsFirstScanning;
    private TextView mRamUsedTv, mRamCapacityTv, mRamTotalTv, mRamSystemAndAppsTv;
    private TextView mRamReservedTv, mRamAvaiableTv, mRamCleanDescTv;
    private HMSmartManagerRAMListAdapter mRAMListAdapter = null;
    private ListView mListView = null;
    private HostManagerInterface mHostManagerInterface;
    private MenuItem mMenuItem;
    private Context mContext;
    private View ramUsageDivider = null;
    private View rootView;
    /**
     * True from the Clean now click until the next cleaned response; onRoundEnd also uses it to
     * keep the ripple running while the clean is pending.
     */
    private boolean isCleanRequested = false;
    /**
     * Last state passed to updateCleanRamUI, which decides whether a later state change is applied
     * to the UI.
     */
    private int mCleanState = STATE_IDLE;
    /**
     * Posts the usage requests; it holds this fragment only weakly, so a pending message does not
     * keep a destroyed fragment alive.
     */
    private final CustomHandler mHandler = new CustomHandler(this);

    /**
     * Registered in onCreateView with a permission, so only senders holding that permission reach
     * it. Any configuration change finishes the host activity rather than rebuilding the screen.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null &&
                    intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                Log.e(TAG, "mReceiver - message : android.intent.action.CONFIGURATION_CHANGED");
                getActivity().finish();
            }
        }
    };

    /**
     * Shared by all instances and replaced in onCreateView with the configuration's first locale;
     * every size string is formatted with it, so decimal separators follow the device language.
     */
    private static Locale locale = Locale.getDefault();

    /**
     * Scales by densityDpi/160, e.g. 110 dp at 480 dpi gives 110 * 3 = 330 px. Any exception while
     * reading the metrics leaves the result at 0.
     */
    public static float getDpToPixel(Context context, int dp) {
        float pixel = 0;
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            pixel = dp * (metrics.densityDpi / 160f);
        } catch (Exception e) {
        }
        Log.d(TAG, "pixel = " + pixel);
        return pixel;
    }

    /**
     * Gives the root view focus and handles list-navigation keys on it for hardware keyboards;
     * does nothing when either view is null.
     */
    public static void setKeyListener(final ListView listView, View rootView) {
        Log.d(TAG, "setKeyListener");
        if (rootView != null && listView != null) {
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            rootView.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean isProcessed = false;
                    // Only events whose action is not ACTION_DOWN are handled, so each key acts
                    // when it is released rather than when it is pressed.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        if (event.getKeyCode() == 123) {
                            Log.d(TAG, "gearfit2plugin KEYCODE_MOVE_END");
                            listView.setSelection(listView.getCount() - 1);
                            isProcessed = true;
                        } else if (event.getKeyCode() == 122) {
                            Log.d(TAG, "gearfit2plugin KEYCODE_MOVE_Home");
                            listView.setSelection(0);
                            isProcessed = true;
                        } else if (event.getKeyCode() == 93) {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                                listView.scrollListBy(listView.getHeight());
                            } else {
                                listView.setSelection(listView.getLastVisiblePosition());
                            }
                            isProcessed = true;
                        } else if (event.getKeyCode() == 92) {
                            int pos = listView.getFirstVisiblePosition() * 2 - listView.getLastVisiblePosition() +
                                    1;
                            if (pos < 0) {
                                pos = 0;
                            }
                            listView.setSelection(pos);
                            isProcessed = true;
                        }
                    }
                    return isProcessed;
                }
            });
            // When the root view loses focus, focus is handed to the list so key navigation
            // continues there.
            rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (!b) {
                        if (listView != null) {
                            listView.setFocusableInTouchMode(true);
                            listView.requestFocus();
                        }
                    }
                }
            });
        }
    }

    /**
     * Receives both the usage and the cleaned responses from HostManagerInterface. Messages that
     * arrive while the fragment is not resumed are dropped, which also avoids touching views that
     * are not on screen.
     */
    private Handler mSettingsHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Log.i(TAG, "mSettingsHandler - " + isResumed());
            if (!isResumed()) {
                return;
            }
            switch (msg.what) {
                case GlobalConst.JSON_MESSAGE_SETTING_GEAR_RAM_USAGE_RESPONSE:
                    int ramTotalinfo, ramRemainInfo, ramReservedInfo, ramUsedInfo;
                    Bundle bundle = new Bundle();
                    WearableRamUsageInfo info;
                    bundle = msg.getData();
                    // A missing parcelable ends handling early, so neither the views nor the clean
                    // state change.
                    info = bundle.getParcelable("WearableRamUsageInfo");
                    if (info == null) {
                        return;
                    }
                    ramTotalinfo = info.getRamTotal();
                    ramUsedInfo = info.getRamUsed();
                    ramRemainInfo = info.getRamRemain();
                    ramReservedInfo = info.getRamReserved();
                    Log.i(TAG, "Total Ram Size " + ramTotalinfo);
                    Log.i(TAG, "Used Ram Size " + ramUsedInfo);
                    Log.i(TAG, "Remain Ram Size " + ramRemainInfo);
                    Log.i(TAG, "Reserved Ram Size " + ramReservedInfo);

                    // The first response ends the startup scan, so onRoundEnd stops restarting the
                    // ripple unless a clean is pending.
                    if (mIsFirstScanning) {
                        mIsFirstScanning = false;
                    }
                    // Integer percentage, e.g. 600000 used of 1500000 total gives 40. A zero total
                    // throws ArithmeticException, which is logged, and the score is left as it
                    // was.
                    try {
                        setRamValue(ramUsedInfo * 100 / ramTotalinfo);
                    } catch (Exception ex) {
                        Log.e(TAG, "Exception e = " + ex);
                    }

                    // Fills the text views and the list even when the percentage step failed.
                    updateRamState(ramTotalinfo, ramUsedInfo, ramRemainInfo, ramReservedInfo);
                    setListView(getActivity().getApplicationContext(), info.getAppInfo());

                    // Counts toward the app-rating prompt only when the screen was opened from the
                    // info tab.
                    if (HostManagerUtils.isOpenedFromInfoTab(getActivity()))
                        AppRatingSettings.addCount(mContext, 1, false);

                    // A refresh never overrides an ongoing or finished clean; only in the idle
                    // state does it recompute the button from the new checked count.
                    if (mCleanState == STATE_IDLE)
                        updateCleanRamUI(STATE_IDLE, 0);
                    break;
                case GlobalConst.JSON_MESSAGE_SETTING_GEAR_RAM_CLEANED_RESPONSE:
                    Bundle bundleRamCleaned = new Bundle();
                    WearableRamCleanedInfo cleanedInfo;
                    bundleRamCleaned = msg.getData();

                    int cleanedRamSize;

                    // The first cleaned response after a click resets the flag, so onRoundEnd lets
                    // the ripple stop.
                    if (isCleanRequested) {
                        //this is ok response, it has app info to be requested
                        Log.i(TAG, "it is first response after clean now was sent.it has app info to be requested");
                        isCleanRequested = false;
                    }

                    cleanedInfo = bundleRamCleaned.getParcelable("WearableRamCleanedInfo");
                    if (cleanedInfo == null) {
                        return;
                    }
                    cleanedRamSize = cleanedInfo.getRamCleanedSize();
                    Log.i(TAG, "Cleaned Ram Size " + cleanedRamSize);

                    // The freed size is shown only when a clean is in progress. Any other cleaned
                    // response returns the screen to idle.
                    if (mCleanState == STATE_CLEANING)
                        updateCleanRamUI(STATE_CLEARED, cleanedRamSize);
                    else
                        updateCleanRamUI(STATE_IDLE, 0);

                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Both listeners point at mSettingsHandler, so usage and cleaned responses share one switch. A
     * NullPointerException thrown while registering is printed and the interface is still kept.
     */
    private void initHostManagerInterface() {
        Log.i(TAG, "initHostManagerInterface()");
        mHostManagerInterface = HostManagerInterface.getInstance();
        if (null != mHostManagerInterface) {
            try {
                mHostManagerInterface.setRamUsageSetupListener(mSettingsHandler);
                mHostManagerInterface.setRamCleanedListener(mSettingsHandler);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fire-and-forget: the answer arrives later in mSettingsHandler as a usage response. Nothing
     * is sent while the interface is null.
     */
    private void requestRamUseageInfo() {
        Log.i(TAG, "requestRamUseageInfo");
        if (null != mHostManagerInterface) {
            try {
                mHostManagerInterface.getWearableRamUsageInfo();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Zero is printed without decimals ("0"), any other size with one decimal, e.g. 1.5.
     */
    private String getSizeFormatString(double size) {
        String sizeStr;
        if (size == 0) {
            sizeStr = String.format(locale, "%.0f", size);
        } else {
            sizeStr = String.format(locale, "%.1f", size);
        }
        return sizeStr;
    }

    /**
     * Inputs are treated as kilobytes, and each value picks GB, MB or KB by its magnitude. For
     * example, used = 1572864 gives 1572864 / 1048576 = 1, so the GB branch shows "1.5" GB.
     */
    private void updateRamState(int total, int used, int remain, int reserved) {
        Log.i(TAG, "updateRamState() total = " + total + " used = " + used + " remain = " + remain + " reserved = " +
                reserved);
        float ramSize = 0;

        String sizeStr = null;
        String sizeUnit = null;
        // Shown with "%.1f" even when the value is zero, unlike the later getSizeFormatString
        // fields. The number and the unit go into separate views.
        if (used / (1024 * 1024) > 0) {
            ramSize = used / (1024.0f * 1024.0f);
            sizeStr = String.format(locale, "%.1f", ramSize);
            sizeUnit = mContext.getResources().getString(R.string.common_body_gb);
        } else if (used % (1024 * 1024) / 1024 > 0) {
            ramSize = used % (1024.0f * 1024.0f) / 1024.0f;
            sizeStr = String.format(locale, "%.1f", ramSize);
            sizeUnit = mContext.getResources().getString(R.string.common_body_mb);
        } else {
            ramSize = used % (1024.0f * 1024.0f) % (1024.0f);
            sizeStr = String.format(locale, "%.1f", ramSize);
            sizeUnit = mContext.getResources().getString(R.string.common_body_kb);
        }
        mRamUsedTv.setText(sizeStr);
        mRamCapacityTv.setText(sizeUnit);

        // In the MB and KB branches the total is rounded to a whole number ("%.0f"), e.g. 3000 KB
        // gives 2.93 and shows "3" MB; in the GB branch it keeps one decimal.
        if (total / (1024 * 1024) > 0) {
            ramSize = total / (1024.0f * 1024.0f);
            sizeStr = String.format(locale, "%.1f", ramSize);
            sizeUnit = mContext.getResources().getString(R.string.common_body_gb);
        } else if (total % (1024 * 1024) / 1024 > 0) {
            ramSize = total % (1024.0f * 1024.0f) / 1024.0f;
            sizeStr = String.format(locale, "%.0f", ramSize);
            sizeUnit = mContext.getResources().getString(R.string.common_body_mb);
        } else {
            ramSize = total % (1024.0f * 1024.0f) % (1024.0f);
            sizeStr = String.format(locale, "%.0f", ramSize);
            sizeUnit = mContext.getResources().getString(R.string.common_body_kb);
        }
        // Appears after the used value, e.g. "/3MB".
        sizeUnit = "/" + sizeStr + sizeUnit;
        mRamTotalTv.setText(sizeUnit);

        // Recomputes the used size through getSizeFormatString for the system-and-apps line, so a
        // zero shows as "0" here.
        if (used / (1024 * 1024) > 0) {
            ramSize = used / (1024.0f * 1024.0f);
            sizeStr = getSizeFormatString(ramSize);
            sizeUnit = mContext.getResources().getString(R.string.common_body_gb);
        } else if (used % (1024 * 1024) / 1024 > 0) {
            ramSize = used % (1024.0f * 1024.0f) / 1024.0f;
            sizeStr = getSizeFormatString(ramSize);
            sizeUnit = mContext.getResources().getString(R.string.common_body_mb);
        } else {
            ramSize = used % (1024.0f * 1024.0f) % (1024.0f);
            sizeStr = getSizeFormatString(ramSize);
            sizeUnit = mContext.getResources().getString(R.string.common_body_kb);
        }
        mRamSystemAndAppsTv.setText(mContext.getResources().getString(R.string.system_and_apps, sizeStr, sizeUnit));

        if (remain / (1024 * 1024) > 0) {
            ramSize = remain / (1024.0f * 1024.0f);
            sizeStr = getSizeFormatString(ramSize);
            sizeUnit = mContext.getResources().getString(R.string.common_body_gb);
        } else if (remain % (1024 * 1024) / 1024 > 0) {
            ramSize = remain % (1024.0f * 1024.0f) / 1024.0f;
            sizeStr = getSizeFormatString(ramSize);
            sizeUnit = mContext.getResources().getString(R.string.common_body_mb);
        } else {
            ramSize = remain % (1024.0f * 1024.0f) % (1024.0f);
            sizeStr = getSizeFormatString(ramSize);
            sizeUnit = mContext.getResources().getString(R.string.common_body_kb);
        }
        mRamAvaiableTv.setText(mContext.getResources().getString(R.string.available_space, sizeStr, sizeUnit));

        if (reserved / (1024 * 1024) > 0) {
            ramSize = reserved / (1024.0f * 1024.0f);
            sizeStr = getSizeFormatString(ramSize);
            sizeUnit = mContext.getResources().getString(R.string.common_body_gb);
        } else if (reserved % (1024 * 1024) / 1024 > 0) {
            ramSize = reserved % (1024.0f * 1024.0f) / 1024.0f;
            sizeStr = getSizeFormatString(ramSize);
            sizeUnit = mContext.getResources().getString(R.string.common_body_mb);
        } else {
            ramSize = reserved % (1024.0f * 1024.0f) % (1024.0f);
            sizeStr = getSizeFormatString(ramSize);
            sizeUnit = mContext.getResources().getString(R.string.common_body_kb);
        }
        mRamReservedTv.setText(mContext.getResources().getString(R.string.reserved_ram_size, sizeStr, sizeUnit));
    }

    /**
     * Applies a clean-state transition to the description text, the button and the list rows. The
     * transitions are idle (always applied), cleaning (applied only from idle) and cleared
     * (applied only from cleaning). mCleanState is set to the requested state even when its UI
     * change was skipped.
     */
    private void updateCleanRamUI(int state, int kbytes) {
        Log.i(TAG, "updateCleanRamUI() mCleanState = " + mCleanState + " state = " + state + " kbytes = " + kbytes);
        switch (state) {
            case STATE_IDLE:
                mRamCleanDescTv.setText(R.string.clean_more_ram_space3);
                // The button is enabled only when the list has rows and at least one of them is
                // checked; otherwise it is greyed out with the cleaned label.
                if (mRAMListAdapter != null && mRAMListAdapter.getCount() > 0 &&
                        mRAMListAdapter.getCheckedAppNumber() > 0)
                    setButtonEnabled(true, 0);
                else
                    setButtonEnabled(false, 0);
                enableListView(true);
                break;
            case STATE_CLEANING:
                // Disables the button and the rows while the wearable cleans, so no second request
                // can be started.
                if (mCleanState == STATE_IDLE) {
                    setButtonEnabled(false, 1);
                    enableListView(false);
                    mRamCleanDescTv.setText(R.string.cleaning_ram_space);
                }
                break;
            case STATE_CLEARED:
                if (mCleanState == STATE_CLEANING) {
                    // A positive freed size is shown and leaves the button disabled. A zero or
                    // negative size restores the idle text and re-enables the button and the rows.
                    if (kbytes > 0) {
                        double dsize = 1.0 * kbytes;
                        // kbytes is split like updateRamState: 2621440 gives resize 2, so "2.5" GB
                        // is shown; 512 falls through both checks to "512.0" KB.
                        int resize = (int) (dsize / (1024.0 * 1024.0));
                        Log.i(TAG, "updateCleanRamUI() resize[1] =" + resize);
                        String sizeStr = null;
                        String sizeUnit = null;
                        if (resize > 0) {
                            sizeStr = String.format(locale, "%.1f", dsize / (1024.0 * 1024.0));
                            Log.i(TAG, "updateCleanRamUI() sizeStr[1] =" + sizeStr);
                            sizeUnit = mContext.getResources().getString(R.string.common_body_gb);
                        } else {
                            resize = (int) ((dsize % (1024.0 * 1024.0)) / 1024.0);
                            Log.i(TAG, "updateCleanRamUI() resize[2] =" + resize);
                            if (resize > 0) {
                                sizeStr = String.format(locale, "%.1f", (dsize % (1024.0 * 1024.0)) / 1024.0);
                                Log.i(TAG, "updateCleanRamUI() sizeStr[2] =" + sizeStr);
                                sizeUnit = mContext.getResources().getString(R.string.common_body_mb);
                            } else {
                                sizeStr = String.format(locale, "%.1f", ((dsize % (1024.0 * 1024.0)) % 1024.0));
                                Log.i(TAG, "updateCleanRamUI() sizeStr[3] =" + sizeStr);
                                sizeUnit = mContext.getResources().getString(R.string.common_body_kb);
                            }
                        }
                        mRamCleanDescTv.setText(mContext.getResources()
                                .getString(R.string.ram_extra_memory_ready_to_use, sizeStr, sizeUnit));
                        setButtonEnabled(false, 2);
                        enableListView(false);
                    } else {
                        setButtonEnabled(true, 2);
                        enableListView(true);
                        mRamCleanDescTv.setText(R.string.clean_more_ram_space3);
                    }
                }
                break;
            default:
                break;
        }
        // Recorded after the switch, so the checks above compare against the previous state.
        mCleanState = state;
    }

    /**
     * Reports whether the child at the index of the last visible position extends below the list's
     * height. It returns false when the list or that child is missing.
     */
    private boolean willListScroll() {
        int pos;
        boolean rtn = false;
        if (mListView != null) {
            pos = mListView.getLastVisiblePosition();
            Log.i(TAG, "willListScroll = " + pos);
            if (mListView.getChildAt(pos) != null)
                if (mListView.getChildAt(pos).getBottom() > mListView.getHeight()) {
                    rtn = true;
                }
        } else {
            Log.i(TAG, "willListScroll mListView null");
        }
        return rtn;
    }

    /**
     * Only the row views currently attached to the list are changed. mListView must already be set
     * by initLayout, or this throws.
     */
    private void enableListView(boolean state){
        // disable/enable the items while updating the listview
        int count = mListView.getChildCount();
        Log.d(TAG, "childcount:"+count+" enable:"+state);
        for(int i = 0; i < count; i++){
            View child = mListView.getChildAt(i);
            child.setEnabled(state);
        }
    }

    /**
     * Looks up semSetGoToTopEnabled(boolean) on ListView by reflection and calls it on the given
     * list. When the method is absent or the call fails, the exception is printed and the list is
     * left unchanged.
     */
    public void twSetGoToTopEnabled(boolean enabled, ListView mScrollView) {
        Log.d(TAG, "twSetGoToTopEnabled() = "+enabled);
        try {
            Class mAbsListView = Class.forName("android.widget.ListView");
            Method getTop = mAbsListView.getMethod("semSetGoToTopEnabled",
                    new Class[]{
                            Boolean.TYPE
                    }
            );
            getTop.invoke(mScrollView, new Object[]{
                            enabled
                    }
            );
            Log.d(TAG, "twSetGoToTopEnabled() = "+enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every onStart. It rebinds all views, restarts the circle and resets the clean state
     * to idle, so any earlier cleared result is dropped.
     */
    private void initLayout(Activity activity) {
        Log.i(TAG, "initLayout()");
        mCircleContainer = (CircleContainer) activity.findViewById(R.id.circle_container_ram);
        mCircleContainer.removeAllViews();
        // A 110 dp circle with half of that as the second argument.
        mCircleContainer.setCircle((int) getDpToPixel(mContext, 110), (int) getDpToPixel(mContext, 110) / 2);
        mIsFirstScanning = true;
        mCircleContainer.setCircleListener(this);
        mCircleContainer.doRippleAnimation(1, true, true);
        mListView = (ListView) activity.findViewById(R.id.ram_listview);
        ramUsageDivider = activity.findViewById(R.id.ram_usage_divider);
        if (HostManagerUtils.isSamsungDevice())
            twSetGoToTopEnabled(true, mListView);
        // rootView comes from onCreateView, which has run before onStart.
        setKeyListener(mListView, rootView);

        mRamUsedTv = ((TextView) activity.findViewById(R.id.ram_used_tv));
        mRamCapacityTv = ((TextView) activity.findViewById(R.id.ram_capacity_tv));
        mRamTotalTv = ((TextView) activity.findViewById(R.id.ram_total_tv));
        mRamSystemAndAppsTv = ((TextView) activity.findViewById(R.id.ram_system_and_apps_tv));
        mRamAvaiableTv = ((TextView) activity.findViewById(R.id.ram_available_tv));
        mRamReservedTv = ((TextView) activity.findViewById(R.id.ram_reserved_tv));
        mCleanNowBtn = (Button) activity.findViewById(R.id.clean_now_button);
        mRamCleanDescTv = ((TextView) activity.findViewById(R.id.ram_clean_desc));
        // Must come after the button, the description view and the list are bound, because
        // updateCleanRamUI and enableListView use them.
        this.updateCleanRamUI(STATE_IDLE, 0);
        mCleanNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "clean now button onClick");
                // Cancels any pending refresh from mHandler, so a usage response does not arrive
                // in the middle of the clean.
                mHandler.removeMessage();
                LoggerUtil.insertLog(mContext, "GR01");
                SALogUtil.insertSALog("307", 3023L, "Clean now");
                if (mHostManagerInterface == null) {
                    initHostManagerInterface();
                }
                if (null != mHostManagerInterface) {
                    try {
                        // Before the first usage response the adapter is null. The
                        // NullPointerException thrown then is caught, and no clean request is
                        // sent.
                        List<String> targetStr = mRAMListAdapter.getCheckedAppList(true);
                        Log.i(TAG, "clean now - target Str = " + targetStr);
                        if (targetStr != null) {
                            mCircleContainer.doRippleAnimation(1, true, true);
                            mHostManagerInterface.sendWearableRamCleanNow(targetStr);
                            // Set after sending so that onRoundEnd keeps the ripple going until
                            // the cleaned response clears it.
                            isCleanRequested = true;
                            updateCleanRamUI(STATE_CLEANING, 0);
                        } else {
                            Log.e(TAG, "no app list to clear ram");
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on every click, even when no clean request was sent.
                sendMsgToCloseFMD();
            }
        });
    }

    /**
     * Sends the broadcast 1500 ms later on a Handler bound to the calling thread, using the
     * fragment's context at that moment.
     */
    private void sendMsgToCloseFMD() {
        Log.d(TAG, "sendMsgToCloseFMD");
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Log.d(TAG, "sendMsgToCloseFMD run method");
                BroadcastHelper.sendBroadcast(mContext, new Intent("com.samsung.cleanram.founddeviceFMD"));
            }
        }, 1500);
    }

    /**
     * A null list is ignored completely, including the divider.
     */
    private void setListView(Context context, ArrayList<WearableRamUsageAppInfo> appInfo) {
        if (appInfo == null) {
            Log.d(TAG, "list object is a null in setListView()");
            return;
        }
        Log.i(TAG, "setListView() - " + appInfo.toString());
        // The adapter is created from the first non-empty list, with every app checked in advance.
        // An empty first list leaves the adapter null, so a later response tries again.
        if (mRAMListAdapter == null) {
            Log.i(TAG, "setListView() [1] list size = " + appInfo.size());
            if (appInfo.size() > 0) {
                for (int i = 0; i < appInfo.size(); i++) {
                    appInfo.get(i).setChecked(true);
                }
                mRAMListAdapter = new HMSmartManagerRAMListAdapter(context, R.layout.item_ramapplist, appInfo,
                        new HMSmartManagerRAMListAdapter.onListViewCheckedNumberChangedListener() {
                    @Override
                    public void onNumberChanged(int number) {
                        Log.i(TAG, "onNumberChanged = " + number);
                        if (number == 0)
                            setButtonEnabled(false, 0);
                        else
                            setButtonEnabled(true, 0);
                    }
                });
                if (mListView != null) {
                    mListView.setAdapter(mRAMListAdapter);
                    mListView.setItemsCanFocus(true);
                    this.enableListView(true);
                }
            }
        } else {
            // Later responses reuse the adapter and only refresh its contents and re-enable the
            // rows.
            Log.i(TAG, "setListView() [2]");
            mRAMListAdapter.updateList(appInfo);
            mRAMListAdapter.notifyDataSetChanged();
            this.enableListView(true);
        }

        // The divider below the usage area is shown only when there are apps to list.
        if (appInfo != null && appInfo.size() > 0) {
            ramUsageDivider.setVisibility(View.VISIBLE);
        } else {
            ramUsageDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        Activity activity = getActivity();
        // The activity is the context for all resource lookups, the receiver and the broadcasts;
        // it stays set until onDestroy.
        mContext = activity;
        activity.setTitle(activity.getString(R.string.ram_text));
        rootView = inflater.inflate(R.layout.activity_gear_ram_smartmanager, container, false);
        // Android N and later expose a locale list; its first entry is the one used for size
        // formatting.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            locale = mContext.getResources().getConfiguration().getLocales().get(0);
        }else{
            locale = mContext.getResources().getConfiguration().locale;
        }
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        // Balanced by unregisterReceiver in onDestroy.
        mContext.registerReceiver(mReceiver, localIntentFilter,
                "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_refresh, menu);
        // Replaces the first menu item's view with a custom refresh layout, whose icon uses
        // actionBarButtonListener.
        mMenuItem = menu.getItem(0);

        mMenuItem.setActionView(R.layout.refresh_actionbar);
        RelativeLayout relativeLayout = (RelativeLayout) mMenuItem.getActionView();
        ImageView refreshIcon = (ImageView) relativeLayout.findViewById(R.id.refresh_icon);
        refreshIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.gm_settings_ab_refresh));
        refreshIcon.setOnClickListener(actionBarButtonListener);
    }

    /**
     * The interface is set up before initLayout, so the Clean now handler and the listeners find
     * it.
     */
    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();
        if (null == mHostManagerInterface) {
            initHostManagerInterface();
        }
        // Binds the views that onResume and the response handler use.
        initLayout(getActivity());
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        Handler handler = new Handler();

        // Sets the title width 200 ms after resume, skipped when no action bar helper is present.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (null != mActionBarHelper) {
                    mActionBarHelper.setActionBarTitleWidth(mActionBarHelper.getActionBarWidth());
                }
            }
        }, 200);

        // Requests usage once, right away; passing false stops mHandler from repeating the
        // request.
        mHandler.sendMessage(false);
        // mCircleContainer was set in onStart, which always runs before onResume.
        mCircleContainer.doRippleAnimation(1, true, true);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Releases everything set up earlier: the receiver, both response listeners, the adapter and
     * any pending refresh.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        try {
            if (mContext != null) {
                mContext.unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Listeners are cleared before the reference is dropped, so the shared interface stops
        // sending this fragment responses.
        if (mHostManagerInterface != null) {
            try {
                mHostManagerInterface.setRamUsageSetupListener(null);
                mHostManagerInterface.setRamCleanedListener(null);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            mHostManagerInterface = null;
        }
        // The handler is dropped after the listeners are detached from it.
        mSettingsHandler = null;
        if (mRAMListAdapter != null) {
            mRAMListAdapter.destroyAdapter();
        }
        if (null != mHandler) {
            mHandler.removeMessage();
        }
        mIsFirstScanning = false;

        super.onDestroy();
    }

    /**
     * Registers this fragment as the action-bar listener so the up button reaches closeScreen.
     */
    @Override
    protected void customizeActionBar() {
        Log.i(TAG, "customizeActionBar ()");
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarListener(this);
        mActionBarHelper.setActionBarTitle(R.string.ram_text);
    }

    /**
     * Called when a ripple round ends. A new round starts only during the first scan or while a
     * clean is pending; otherwise the ripple stops.
     */
    @Override
    public void onRoundEnd() {
        Log.d(TAG, "mIsFirstScanning " + mIsFirstScanning + " isCleanRequested " + isCleanRequested);
        if (mIsFirstScanning) {
            mCircleContainer.doRippleAnimation(1, true, true);
        } else if (isCleanRequested) {
            mCircleContainer.doRippleAnimation(1, true, true);
        } else {
            Log.d(TAG, "OnRound else");
        }
    }

    /**
     * When opened from the info tab, opens the about-device screen before finishing this activity.
     */
    @Override
    public void closeScreen() {
        Log.d(TAG, "closeScreen");
        if (HostManagerUtils.isOpenedFromInfoTab(getActivity()))
            Navigator.startSecondLvlFragment(getContext(), HMAboutDeviceActivity.class);

        SALogUtil.insertSALog("307", 1000L, "Up button");

        getActivity().finish();
    }

    /**
     * Refresh from the action bar. It does nothing without an interface; otherwise it restarts the
     * ripple and asks for fresh usage data.
     */
    View.OnClickListener actionBarButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.i(TAG, "actionBarButtonListener - onClick()");

            if (null == mHostManagerInterface) {
                Log.e(TAG, "customizeActionBar() mHostManagerInterface is Null");
            } else {
                mCircleContainer.doRippleAnimation(1, true, true);
                // Leaves the cleared state first so the response's idle check recomputes the
                // button; an ongoing clean is kept as it is.
                if (mCleanState == STATE_CLEARED) {
                    updateCleanRamUI(STATE_IDLE, 0);
                }
                requestRamUseageInfo();
                LoggerUtil.insertLog(mContext, "GR02");
                SALogUtil.insertSALog("307", 3022L, "Refresh");

            }
        }
    };

    /**
     * Sends usage requests from the main thread's queue through the weakly held fragment,
     * optionally repeating them.
     */
    private static class CustomHandler extends Handler {

        final int MSG_ID = 0;
        /*refresh time is 1000ms*/
        final int DELAY = 1000;
        boolean repeatable = false;
        private HMSmartManagerRAM  activity = null;
        /**
         * Once the fragment has been collected, messages still trigger no request.
         */
        private final WeakReference<HMSmartManagerRAM> myHMSmartManagerRAMWeakReference;

        public CustomHandler(HMSmartManagerRAM myClassInstance) {
            //Important(!!): avoid memory leak, and need to check instance
            myHMSmartManagerRAMWeakReference = new WeakReference<HMSmartManagerRAM>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            HMSmartManagerRAM activity = myHMSmartManagerRAMWeakReference.get();
            if (activity != null) {
                activity.requestRamUseageInfo();
            }

            // When repeating, each message schedules the next one DELAY (1000 ms) later until
            // removeMessage is called.
            if (repeatable) {
                sendEmptyMessageDelayed(MSG_ID, DELAY);
            }
        }

        /**
         * Same as sendMessage but the first request is delayed by DELAY; both overwrite the shared
         * repeatable flag.
         */
        public void sendMessageDelay(boolean repeatable) {
            this.repeatable = repeatable;
            sendEmptyMessageDelayed(MSG_ID, DELAY);
        }

        public void sendMessage(boolean repeatable) {
            this.repeatable = repeatable;
            sendEmptyMessage(MSG_ID);
        }

        /**
         * Removes all queued messages with MSG_ID, which also ends a repeating cycle.
         */
        public void removeMessage() {
            removeMessages(MSG_ID);
        }

    }

    /**
     * ramValue is a used percentage from the usage response. It sets the circle score with a 1000
     * ms animation and switches the button background.
     */
    private void setRamValue(int ramValue) {
        Log.i(TAG, "setRamValue = " + ramValue);

        // Above 95 percent the used value and its unit turn the bad colour and the score state is
        // STATE_BAD; 95 and below counts as good.
        if(ramValue > 95){
            mRamUsedTv.setTextColor(ContextCompat.getColor(mContext, R.color.score_state_bad_color));
            mRamCapacityTv.setTextColor(ContextCompat.getColor(mContext, R.color.score_state_bad_color));
            mCleanNowBtn.setBackgroundResource(R.drawable.button_clean_now_selector_warning);
            mCircleContainer.setScore(ramValue, STATE_BAD, true, 1000);
        } else {
            mCleanNowBtn.setBackgroundResource(R.drawable.button_clean_now_selector);
            mCircleContainer.setScore(ramValue, STATE_GOOD, true, 1000);
        }
    }

    /**
     * Disabled buttons are drawn at 40 percent opacity. The label becomes the cleaned text unless
     * nState equals STATE_CLEANING, so during a clean the label is left as it was.
     */
    private void setButtonEnabled(boolean isEnable, int nState) {
        mCleanNowBtn.setEnabled(isEnable);
        if (isEnable) {
            mCleanNowBtn.setAlpha(1.0f);
            mCleanNowBtn.setText(R.string.clean_now_button_text);
        } else {
            mCleanNowBtn.setAlpha((float) (0.4));
            if (nState != STATE_CLEANING)
                mCleanNowBtn.setText(R.string.cleaned_button_text);
        }
    }
}
