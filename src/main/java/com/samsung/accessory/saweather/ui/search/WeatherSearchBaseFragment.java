/*
 * Base list screen for a location search: it inflates the search layout, binds the notice text,
 * progress and header views once the host activity exists, and toggles between a loading state and
 * the result list. The host context must implement ListenerToActivity, because onAttach casts it.
 * The controller, flags, provider type and device flag come in through setters and should be set
 * before the views are built, since initView reads mCpType and mSearchController. onDestroy drops
 * every view and callback reference and detaches the list adapter.
 */
package com.samsung.accessory.saweather.ui.search;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.accessory.saweather.R;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.SLog;

public class WeatherSearchBaseFragment extends ListFragment {

    protected static final String LOG_TAG = "SEARCH";

    protected ListenerToActivity mCallback;
    protected WeatherSearchDataController mSearchController;

    protected ViewGroup mSearchListHeaderLayout;
    protected ViewGroup mNoticeLayout;
    protected TextView mNoticeMsg;
    protected ViewGroup mProgressLayout;
    protected ProgressBar mProgressBar;

    protected boolean isSamsungDevice = true;
    protected String mCpType;
    protected ListView mListView;

    protected int mFlags;

    public WeatherSearchBaseFragment() {
    }

    /**
     * Interface for the interaction between activity and fragment
     */
    public interface ListenerToActivity {
        void setOptions();

        boolean getActivityVisibleStatus();

        void onActionBarUpdate(int update);

        void saveSearchInfo(WeatherInfo weatherInfo);
    }

    public void setSearchController(WeatherSearchDataController controller) {
        mSearchController = controller;
    }

    public void setFlags(int flags) {
        mFlags = flags;
    }

    public void setCpType(String cpType) {
        mCpType = cpType;
    }

    public void setIsSamsungDevice(boolean isSamsungDevice) {
        this.isSamsungDevice = isSamsungDevice;
    }

    @Override
    public void onAttach(Context context) {
        // The host context is cast to ListenerToActivity right after the super call, so a host
        // that does not implement the interface fails here with a ClassCastException.
        super.onAttach(context);

        /**
         * Set the activity that instantiates this fragment as the listener.
         */
        mCallback = (ListenerToActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // At this point onCreateView has already returned, so getView() and getListView() resolve
        // against the inflated search layout.
        initView(getView());
    }

    protected void initView(View view) {
        // When no controller has been set, this asks the host activity to set options again;
        // mCallback is non-null here because onAttach runs before this step.
        if (mSearchController == null) {
            SLog.d(LOG_TAG, "initView] reSet Options");
            mCallback.setOptions();
        }
        mListView = getListView();
        // An empty footer is appended with isSelectable set to false, so it never reacts to
        // clicks.
        mListView.addFooterView(new View(getContext()), null, false);

        mSearchListHeaderLayout = (ViewGroup) view.findViewById(R.id.search_list_header_search_layout);
        mNoticeMsg = (TextView) view.findViewById(R.id.search_notice_msg);
        mNoticeMsg.setVisibility(View.VISIBLE);

        // The notice stays empty unless the provider type is "ACC" and the device is not a Gear
        // Fit. Calling equals on the literal avoids a NullPointerException when mCpType was never
        // set.
        String mNoticeString = "";
        if ("ACC".equals(mCpType) && !DeviceUtil.isGearFit(getContext())) {
            mNoticeString = getString(R.string.alter_popup_search_menu);
        }
        mNoticeMsg.setText(mNoticeString);

        mProgressLayout = (ViewGroup) view.findViewById(R.id.search_notice_progress_layout);
        mProgressBar = (ProgressBar) view.findViewById(R.id.search_notice_progress);
        // The tint is applied only when an indeterminate drawable exists. SRC_IN repaints it in
        // col_F2951D and keeps the drawable's own alpha shape.
        if (mProgressBar.getIndeterminateDrawable() != null) {
            mProgressBar.getIndeterminateDrawable().setColorFilter(
                    getResources().getColor(R.color.col_F2951D),
                    android.graphics.PorterDuff.Mode.SRC_IN);
        }

        mNoticeLayout = (ViewGroup) view.findViewById(R.id.search_notice_layout);
    }

    /**
     * This needs initView to have run, because it dereferences the notice, list and progress views
     * without null checks.
     */
    protected void showLoadingProgress() {
        mNoticeMsg.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The null checks let this run safely after onDestroy has cleared the views. The list becomes
     * visible again only when finish is true; otherwise only the notice shows.
     */
    protected void hideLoadingProgress(boolean finish) {
        if (mNoticeMsg != null) {
            mNoticeMsg.setVisibility(View.VISIBLE);
        }
        if (mProgressLayout != null) {
            mProgressLayout.setVisibility(View.GONE);
        }
        SLog.d(LOG_TAG, "hideLoadingProgress] finish=" + finish);
        if (finish && mListView != null) {
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCallback = null;

        if (mListView != null) {
            // Detaching the adapter stops the ListView from keeping a reference to it after the
            // fragment is destroyed.
            mListView.setAdapter(null);
            mListView = null;
        }

        mSearchController = null;

        mSearchListHeaderLayout = null;
        mNoticeLayout = null;
        mNoticeMsg = null;
        mProgressLayout = null;
    }
}
