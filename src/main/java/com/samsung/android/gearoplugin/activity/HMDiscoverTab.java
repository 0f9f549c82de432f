/*
 * Shows a discover tab that hosts a child cards-list fragment in frame_container and shows or
 * hides a top border view to reflect the watch connection. Lifecycle callbacks forward to the
 * presenter: onStart calls prepare, onResume calls start, and onStop calls cleanup. The
 * DiscoverTab.View show methods update the border and may rebuild the cards fragment. A rebuild is
 * driven by two shared signals: the isFotaConnect flag and the "is_refresh_needed" string in the
 * "smart_manager_pref" preferences. onCreateView must run before any show method, because it
 * assigns topBorderView and mDeviceId.
 */
package com.samsung.android.gearoplugin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.infocards.fragments.RecyclerVerticalCardsListFragment;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.uhm.framework.ui.base.RetainBaseFragment;

public class HMDiscoverTab extends RetainBaseFragment implements DiscoverTab.View {

    private static final String TAG = HMDiscoverTab.class.getSimpleName();
    private static final String CARDS_FRAGMENT_TAG = "discover_fragment";

    private DiscoverTab.Presenter mPresenter;
    View rootView;
    /**
     * Set only by showFullSyncStatus and cleared at the end of onResume, after mPresenter.start();
     * while true, every addCardsFragment call replaces the cards fragment.
     */
    private boolean isFotaConnect = false;
    /**
     * Holds the last "is_refresh_needed" value read in showConnectedStatus; only the exact string
     * "true" forces a rebuild, and the field keeps that value until the next read.
     */
    private String needToRefreshCards = null;
    private String mDeviceId = null;
    SharedPreferences preference;
    View topBorderView;

    public static HMDiscoverTab newInstance() {
        return new HMDiscoverTab();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView starts");
        rootView = inflater.inflate(R.layout.fragment_discover, container, false);
        topBorderView = rootView.findViewById(R.id.top_border_layout);
        // The device ID is read once per view creation and later used to look up the connection
        // type.
        mDeviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        // On first creation no fragment has the tag yet, so this attaches the cards list.
        addCardsFragment();
        Log.d(TAG, "onCreateView ends");
        return rootView;
    }

    @Override
    public void setPresenter(DiscoverTab.Presenter presenter) {
        // A null presenter is only logged, so any earlier presenter stays, and the lifecycle calls
        // skip a missing one.
        if (presenter == null) {
            Log.e(TAG, "presenter is null");
        } else {
            mPresenter = presenter;
        }
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart() start");
        super.onStart();
        if (mPresenter != null) {
            mPresenter.prepare();
        }
        Log.d(TAG, "onStart() ends");
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume starts");
        super.onResume();
        if (mPresenter != null) {
            mPresenter.start();
        }
        if (isFotaConnect) {
            isFotaConnect = false;
        }
        Log.d(TAG, "onResume ends");
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        if (mPresenter != null) {
            mPresenter.cleanup();
        }
    }

    @Override
    public Context getViewContext() {
        return super.getContext();
    }

    @Override
    public void showConnectedStatus() {
        Log.d(TAG, "showConnectedStatus");
        // The preferences are kept in a field so addCardsFragment can reset the flag; before the
        // first connected status it is null, and no reset happens.
        preference = getContext().getSharedPreferences("smart_manager_pref", Context.MODE_PRIVATE);
        needToRefreshCards = preference.getString("is_refresh_needed", "false");
        Log.d(TAG, " needToRefreshCards inside showConnectedStatus: " + needToRefreshCards);
        // For example, with a stored "true" the cards fragment is replaced and the stored value is
        // written back as "false", so the next connection does not rebuild again.
        if((needToRefreshCards != null && needToRefreshCards.equals("true")) || isFotaConnect)
        {
            Log.d(TAG, "needToRefreshCards is true inside showConnectedStatus");
            addCardsFragment();
        }
        // The border is updated whether or not the cards were rebuilt.
        handleTopBorderLayoutWhenConnected();
    }

    private void handleTopBorderLayoutWhenConnected(){
        Log.d(TAG, "handleTopBorderLayoutWhenConnected start");
        // UPS mode takes precedence over the connection type; here getUPSMode was just true, so
        // showConnectedUPSStatus hides the border.
        if (mPresenter != null && mPresenter.getUPSMode()) {
            showConnectedUPSStatus();
            Log.d(TAG, "handleTopBorderLayoutWhenConnected end. UPS on!");
        } else{
            int connType = HostManagerUtils.getConnectedTypeFromDB(getContext(),mDeviceId);
            // 1 = Bluetooth, 2 = SCS (remote)
            if (connType == GlobalConst.CONNECT_TYPE_BT) {
                Log.d(TAG, "handleTopBorderLayoutWhenConnected BT");
                setTopBorderVisibility(View.VISIBLE);
            } else if (connType == GlobalConst.CONNECT_TYPE_SCS) {
                Log.d(TAG, "handleTopBorderLayoutWhenConnected SCS");
                setTopBorderVisibility(View.GONE);
            } else{
                Log.d(TAG, "handleTopBorderLayoutWhenConnected Unknown");
                // Any connection type other than the two known ones is handled like a
                // disconnection, which hides the border.
                showDisconnectedStatus();
            }
            Log.d(TAG, "handleTopBorderLayoutWhenConnected end");
        }
    }

    @Override
    public void showDisconnectedStatus() {
        Log.d(TAG, "showDisconnectedStatus");
        setTopBorderVisibility(View.GONE);
    }

    @Override
    public void showConnectedUPSStatus() {
        Log.d(TAG, "showUPSConnectedStatus");
        // Re-queries UPS mode: on hides the border, off shows it.
        if(mPresenter.getUPSMode()) {
            Log.d(TAG, "showUPSConnectedStatus UPS on");
            setTopBorderVisibility(View.GONE);
        } else {
            Log.d(TAG, "showUPSConnectedStatus UPS off");
            setTopBorderVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showFullSyncStatus() {
        Log.d(TAG, "inside showFullSyncStatus()");
        // Only marks the flag; the cards are rebuilt on a later connected status, unless onResume
        // clears it first.
        isFotaConnect = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult, requestCode [" + requestCode + "], resultCode [" + resultCode + "]");
        if (mPresenter != null) {
            // Only the request and result codes reach the presenter; the Intent data is not passed
            // on.
            mPresenter.result(requestCode, resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private FragmentManager getFM() {
        return getChildFragmentManager();
    }

    /**
     * Attaches the cards fragment unless it is already present and no refresh is pending.
     */
    private void addCardsFragment() {
        FragmentManager fm = getFM();
        Log.d(TAG, "addCardsFragment, fm [" + fm + "]");
        Fragment fragment = fm.findFragmentByTag(CARDS_FRAGMENT_TAG);
        Log.d(TAG, "fragment : " + fragment + " : " + needToRefreshCards + " isFotaConnect: " + isFotaConnect);
        // The fragment is kept only when it exists, the refresh string is not "true" and
        // isFotaConnect is false.
        if(fragment == null || (needToRefreshCards != null && needToRefreshCards.equals("true")) || isFotaConnect) {
            Log.e(TAG, "addCardsFragment, going to attach the fragment");
            fragment = new RecyclerVerticalCardsListFragment(1);
            // replace swaps any existing cards fragment under the same tag, and commit is applied
            // asynchronously.
            fm.beginTransaction().replace(R.id.frame_container, fragment, CARDS_FRAGMENT_TAG).commit();
            if(preference != null) {
                Log.d(TAG, "preference is null so making the preference fasle");
                // The stored refresh request is consumed here, so it triggers at most one rebuild.
                preference.edit().putString("is_refresh_needed", "false").apply();
            }
            else Log.d(TAG, "preference is null so not refreshing the preference");
        } else {
            Log.e(TAG, "addCardsFragment, fragment already added");
        }
    }

    private void removeCardsFragment() {
        Log.d(TAG, "removeCardsFragment");
        FragmentManager fm = getFM();
        Log.d(TAG, "removeCardsFragment, fm [" + fm + "]");
        Fragment fragment = fm.findFragmentByTag(CARDS_FRAGMENT_TAG);
        Log.d(TAG, "removeCardsFragment, fragment [" + fragment + "]");
        if (fragment != null) {

            // commitAllowingStateLoss is used because onDestroyView can run after the state is
            // saved, where a plain commit throws IllegalStateException.
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        removeCardsFragment();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void setTopBorderVisibility(int visibility) {
        // topBorderView is null until onCreateView runs, so every caller depends on the view
        // already existing.
        topBorderView.setVisibility(visibility);
    }

}
