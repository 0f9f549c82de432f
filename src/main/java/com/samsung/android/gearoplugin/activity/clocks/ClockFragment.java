/*
 * Hosts the watch-face screen, whose child fragment manager holds a ClockListFragment in
 * clock_setting_fragment and a ClockPreviewFragment in clock_preview_fragment, and relays outside
 * events to them. Connection events are subscribed in onStart and power-saving broadcasts are
 * registered in onCreate, and both are dropped in onDestroy. Each event computes an enable flag
 * and pushes it to the children and to the static ClockListFragment.isWFTabEnabled. The public
 * update methods run only while resumed, and the callbacks run only while isSafe holds. Children
 * are looked up by container id on every call.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.gearoplugin.ConnectionManager;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearoplugin.activity.IBackPressListener;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.uhm.framework.ui.base.RetainBaseFragment;

public class ClockFragment extends RetainBaseFragment implements IBackPressListener {

    private static final String TAG = ClockFragment.class.getSimpleName();
    /**
     * Broadcast actions for power-saving mode being switched off and on. The receiver disables the
     * watch-face UI on the second and re-evaluates it on the first.
     */
    private static final String UPS_MODE_OFF = "com.samsung.android.gearoplugin.wearable.upsmode_off";
    private static final String UPS_MODE_ON = "com.samsung.android.gearoplugin.wearable.upsmode";

    /**
     * Calls onCreate of Fragment.
     *
     * @param savedInstanceState - bundle object, which contain data
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // The same receiver is registered once for each action, each time with its own filter,
        // before super.onCreate runs. It stays registered until onDestroy.
        getActivity().registerReceiver(mPowerSavingModeReceiver, new IntentFilter(
                UPS_MODE_ON));
        getActivity().registerReceiver(mPowerSavingModeReceiver, new IntentFilter(
                UPS_MODE_OFF));
        super.onCreate(savedInstanceState);
    }

    /**
     * Called to have the fragment customize its activity's action bar,
     * which Implemented in BaseFragment
     */
    @Override
    protected void customizeActionBar() {
        Log.i(TAG, "customizeActionBar()");
        // Only when hosted by HMSecondFragmentActivity are the action bar buttons removed and the
        // title and dark background set; other hosts keep their bar unchanged.
        if(getActivity() instanceof HMSecondFragmentActivity) {
            mActionBarHelper.removeAllActionBarButtons();
            mActionBarHelper.setActionBarTitle(R.string.menu_home_screen);
            Drawable mDrawable = new ColorDrawable(getResources().getColor(R.color.daynight_dark_theme_background));
            getActivity().getActionBar().setBackgroundDrawable(mDrawable);
        }
    }

    /**
     * Called to have the fragment instantiate its user interface view
     *
     * @param inflater
     *          The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container
     *          If non-null, this is the parent view that the fragment's UI should be attached to. The fragment should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState
     *          If non-null, this fragment is being re-constructed from a previous saved state as given here.
     *
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");

        // Runs on every view creation, before the layout is inflated.
        ClockUtils.initWatchfaceFilePath();

        View rootView = inflater.inflate(R.layout.fragment_clock, container,
                false);
        return rootView;
    }

    /**
     * Called when the Fragment is visible to the user.
     */
    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        Activity activity = getActivity();
        if(null != activity) {
            // Second-depth mode is set only on non-tablet devices hosted in
            // HMSecondFragmentActivity.
            if (!Utilities.isTablet()) {
                if (activity instanceof HMSecondFragmentActivity) {
                    setSecondDepth(true);
                }
            }
        }
        // Paired with the unsubscribe in onDestroy rather than in onStop, so events keep arriving
        // while the fragment is stopped; the handlers guard with isSafe.
        ConnectionManager.getInstance().subscribe(mConnectionEvents);

        super.onStart();
    }

    /**
     * Called when the Fragment is destroyed.
     * Unsubscribes from connection events and unregisters the power saving mode receiver
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");

        ConnectionManager.getInstance().unsubscribe(mConnectionEvents);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That case is only logged, so super.onDestroy still runs.
        try {
            if (mPowerSavingModeReceiver != null) {
                getActivity().unregisterReceiver(mPowerSavingModeReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        Log.i(TAG, "onBackPressed()");
        // Returns true unless the list fragment is present, in which case the list fragment
        // handles the press and its result is returned.
        boolean flag = true;
        Fragment dynamicFragment = getChildFragmentManager()
                .findFragmentById(R.id.clock_setting_fragment);
        if (dynamicFragment instanceof ClockListFragment) {
            Log.d(TAG, "onBackPressed() calling ClockListFragment back press");
            flag = ((ClockListFragment) dynamicFragment).onBackPressed();
        } else {
            Log.d(TAG, "onBackPressed() else");
        }
        return flag;
    }

    /**
     * Called when the fragment will start interacting with the user.
     */
    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
    }

    /**
     * Called when the fragment loses interaction with the user.
     */
    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
    }

    public void updateContents(){
        // Skipped unless the fragment is resumed, so a call made while paused or torn down does
        // nothing.
        if(!isResumed()){
            Log.d(TAG,"updateContents() - ClockFragment is not resumed");
            return;
        }
        ClockListFragment clockListFragment;
        // The cast throws ClassCastException if the container holds a different fragment type. A
        // null result means the container is empty, which is only logged.
        try {
            clockListFragment = (ClockListFragment) getChildFragmentManager()
                    .findFragmentById(R.id.clock_setting_fragment);
        }catch (ClassCastException e){
            e.printStackTrace();
            Log.d(TAG,"updateContents() - Class Cast Exception occured!");
            return;
        }
        if(clockListFragment != null){
            clockListFragment.resumeIfNotSycned();
            Log.i(TAG,"updateContents() - success");
        }else{
            Log.d(TAG,"updateContents() - ClockListFragment is NULL");
        }
    }

    /**
     * Passes the watch-tab selection flag to the preview first and then to the list. If the
     * preview fragment is missing, the list is not updated.
     */
    public void updateUIonWatchTab(boolean flag){
        Log.d(TAG,"updateUIonWatchTab() - watchTabSelected : " + flag);
        if(!isResumed()){
            Log.d(TAG,"updateUIonWatchTab() - ClockFragment is not resumed");
            return;
        }
        ClockPreviewFragment clockPreviewFragment;
        try {
            clockPreviewFragment = (ClockPreviewFragment) getChildFragmentManager()
                    .findFragmentById(R.id.clock_preview_fragment);
        }catch (ClassCastException e){
            e.printStackTrace();
            Log.e(TAG,"updateUIonWatchTab() - Class Cast Exception occured!");
            return;
        }
        if(clockPreviewFragment != null){
            clockPreviewFragment.updateUIonPreviewFragment(flag);
        }else{
            Log.e(TAG,"updateUIonWatchTab() - ClockListFragment is NULL");
            return;
        }
        ClockListFragment clockListFragment;
        try {
            clockListFragment = (ClockListFragment) getChildFragmentManager()
                    .findFragmentById(R.id.clock_setting_fragment);
        }catch (ClassCastException e){
            e.printStackTrace();
            Log.e(TAG,"updateUIonWatchTab() - Class Cast Exception occured!");
            return;
        }
        if(clockListFragment != null){
            clockListFragment.updateUIonListFragment(flag);
        }else{
            Log.e(TAG,"updateUIonWatchTab() - clockListFragment is NULL");
        }
    }

    /**
     * True only while the fragment is added, attached to an activity, not being removed and not
     * detached.
     */
    private boolean isSafe() {
        return !(isRemoving() || getActivity() == null || isDetached() || !isAdded());
    }

    public void checkDeleteState() {
        Log.d(TAG, "checkDeleteState");
        if (!isSafe()) {
            Log.d(TAG, "checkDeleteState after fragment is destroyed!!");
            return;
        }
        // Precondition: clock_setting_fragment holds a ClockListFragment, since a different type
        // makes this cast throw ClassCastException.
        ClockListFragment clockListFragment = (ClockListFragment) getChildFragmentManager()
                .findFragmentById(R.id.clock_setting_fragment);
        clockListFragment.checkDeleletableState();
    }

    private ConnectionManager.IEvents mConnectionEvents = new ConnectionManager.IEvents() {
        @Override
        public void onConnected() {
            Log.d(TAG, "onConnected showConnectedStatus");
            if (!isSafe()) {
                Log.d(TAG, "onConnected after fragment is destroyed!!");
                return;
            }
            Fragment clockListFragment = getChildFragmentManager()
                    .findFragmentById(R.id.clock_setting_fragment);
            // Recomputed on each connect with ClockUtils.canWFTabBeEnabled, so a connection alone
            // does not enable the UI.
            boolean enable = ClockUtils.canWFTabBeEnabled(getContext());
            Log.d(TAG, "needToEnableClockFragment = " + enable);
            if (clockListFragment instanceof ClockListFragment){
                ((ClockListFragment) clockListFragment).enableClockListFragment(enable);
                // The static flag is updated only when the list fragment is present; without one
                // it keeps its old value.
                ClockListFragment.isWFTabEnabled = enable;
            } else {
                Log.d(TAG, "nConnected showConnectedStatus() else");
            }
            Fragment clockPreviewFragment = getChildFragmentManager()
                    .findFragmentById(R.id.clock_preview_fragment);
            // The preview is enabled with the same flag, whether or not the list fragment was
            // found.
            if (clockPreviewFragment instanceof ClockPreviewFragment){
                ((ClockPreviewFragment) clockPreviewFragment).
                        enableClockPreviewFragement(enable);
            } else {
                Log.d(TAG, "nConnected showConnectedStatus() else");
            }
        }

        @Override
        public void onDisconnected() {
            Log.d(TAG, "onDisconnected showDisconnectedStatus");
            if (!isSafe()) {
                Log.d(TAG, "onDisconnected after fragment is destroyed!!");
                return;
            }
            Fragment clockListFragment = getChildFragmentManager()
                    .findFragmentById(R.id.clock_setting_fragment);
            // Disconnection disables both children and clears the static flag, with no capability
            // check.
            if (clockListFragment instanceof ClockListFragment){
                ((ClockListFragment) clockListFragment).enableClockListFragment(false);
                ClockListFragment.isWFTabEnabled = false;
            }
            Fragment clockPreviewFragment = getChildFragmentManager()
                    .findFragmentById(R.id.clock_preview_fragment);
            if (clockPreviewFragment instanceof ClockPreviewFragment){
                ((ClockPreviewFragment) clockPreviewFragment).
                        enableClockPreviewFragement(false);
            }
        }

        // Intents delivered through the connection manager are ignored here.
        @Override
        public void onReceived(Intent intent) {
        }
    };

    private final BroadcastReceiver mPowerSavingModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Log.d(TAG, "PowerSavingModeReceiver: " + action);
            if (!isSafe()) {
                Log.d(TAG, "PowerSavingModeReceiver after fragment is destroyed!!");
                return;
            }
            // Any action other than the two registered ones leaves enable false. For example, the
            // upsmode action disables both children, while upsmode_off re-enables them only if
            // canWFTabBeEnabled returns true.
            boolean enable = false;
            if (UPS_MODE_ON.equals(action)) {
                enable = false;
            } else if (UPS_MODE_OFF.equals(action)) {
                enable = ClockUtils.canWFTabBeEnabled(getContext());
            }
            Fragment clockListFragment = getChildFragmentManager()
                    .findFragmentById(R.id.clock_setting_fragment);
            Fragment clockPreviewFragment = getChildFragmentManager()
                    .findFragmentById(R.id.clock_preview_fragment);
            // Unlike in the connect handler, the static flag is set here even when the list
            // fragment is absent.
            ClockListFragment.isWFTabEnabled = enable;
            if (clockListFragment instanceof ClockListFragment) {
                ((ClockListFragment) clockListFragment).enableClockListFragment(enable);
            }
            if (clockPreviewFragment instanceof ClockPreviewFragment) {
                ((ClockPreviewFragment) clockPreviewFragment).enableClockPreviewFragement(enable);
            }
        }
    };

}
