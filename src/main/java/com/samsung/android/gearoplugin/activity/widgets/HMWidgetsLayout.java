/*
 * Shows the watch's widgets as a list the user can reorder, and saves the chosen order back to the
 * host. onResume registers an internal handler as the host manager's listener. When the stored
 * flag isWidgetListChanged is set, which onCreateView always does, onResume also calls
 * loadMyAppsList, and the handler reloads the same way when the host reports a reorder, a data
 * change or a locale change; onPause unregisters it. loadMyAppsList fetches the setup and order
 * lists, counts placed widgets, sorts the setup entries and merges placed entries with
 * still-available ones into the adapter's list, with dragging through an ItemTouchHelper. Done
 * writes the merged list through the host manager and sends a reorder message; Cancel only closes
 * the screen.
 */
package com.samsung.android.gearoplugin.activity.widgets;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.samsung.android.gearoplugin.ConnectionManager;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.items.LargeSizeTextView;
import com.samsung.android.gearoplugin.activity.watchapps.RecyclerView.HMStartDragListenerInterface;
import com.samsung.android.gearoplugin.activity.watchapps.utils.LinearLayoutManagerWithSmoothScroller;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.MyWidgetsSetup;
import com.samsung.android.hostmanager.aidl.WidgetOrderList;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HMWidgetsLayout extends BaseFragment implements HMStartDragListenerInterface {

    public static final String WIDGETS_PREF_FOTA = "widgets_pref_fota";
    private static String TAG = HMWidgetsLayout.class.getSimpleName();
    /**
     * Receives host messages; it is registered with the host manager in onResume, unregistered in
     * onPause, and removed from ConnectionManager in onDestroy.
     */
    private final MyHandler mMyAppsChangeHandler = new MyHandler(this);
    private LargeSizeTextView mCancelButton;
    private LargeSizeTextView mDoneButton;
    private ImageButton mScrollToTopButton;
    private HostManagerInterface mHostManagerInterface = null;
    private HMWidgetsLayoutAdapter mWidgetsAppsLayoutAdapter = null;
    private RecyclerView mWidgetsListView = null;
    private String mDeviceId = null;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Setup entries for the current device; updateCurrentCount raises their current counts, and
     * those counts decide which entries are offered as new rows.
     */
    private ArrayList<MyWidgetsSetup> mWidgetSetupList;
    /**
     * Rows shown in the list. After loadMyAppsList it holds the placed widgets first, then one
     * entry per setup item still below its maximum, and Done saves it.
     */
    private ArrayList<WidgetOrderList> mWidgetOrderList;
    private ArrayList<Drawable> widgetIconsList = null;
    /**
     * Assigned when the adapter is first attached in loadMyAppsList; the scroll listener reads it
     * to decide whether the scroll-to-top button shows.
     */
    private LinearLayoutManager mlayoutManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        getActivity().setTitle(R.string.app_name_widgets);
        View view = inflater.inflate(R.layout.activity_widgets_layout, container, false);
        mWidgetsListView = (RecyclerView) view.findViewById(R.id.watchapp_listview);
        mCancelButton = (LargeSizeTextView ) view.findViewById(R.id.cancel_btn);
        mDoneButton = (LargeSizeTextView ) view.findViewById(R.id.done_btn);
        mScrollToTopButton = (ImageButton) view.findViewById(R.id.widget_scroll_to_top);
        mScrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWidgetsListView.smoothScrollToPosition(0);
            }
        });
        mWidgetsListView.addOnScrollListener(new RecyclerView.OnScrollListener() {


             @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // State 0 is RecyclerView's idle state: once scrolling stops, the scroll-to-top
                // button is hidden 7000 ms later, even if onScrolled had just shown it.
                if (newState == 0) {
                    recyclerView.removeCallbacks(null);
                    recyclerView.postDelayed(new Runnable() {

                         @Override
                        public void run() {

                            mScrollToTopButton.setVisibility(View.GONE);
                        }
                    }, 7000);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

             @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItem = mlayoutManager.findFirstVisibleItemPosition();


                // The button shows whenever the first visible row is past position 0, for example
                // after scrolling until row 3 is on top, and hides again at the top.
                if (visibleItem > 0)
                    mScrollToTopButton.setVisibility(View.VISIBLE);
                else
                    mScrollToTopButton.setVisibility(View.GONE);
            }
        });
        mDoneButton.setOnClickListener(new View.OnClickListener() {
 @Override
            public void onClick(View v) {
                Log.i(TAG, "save button clicked");
                // With no order list loaded from the host there is nothing to save; Done then
                // closes the screen as Cancel does.
                if (mWidgetOrderList == null) {
                    getActivity().finish();
                    return;
                }
                SALogUtil.insertSALog("665", 6626L, "Done", mWidgetOrderList.toString());
                for (WidgetOrderList item : mWidgetOrderList)
                {
                    Log.d(TAG,"item: "+item.getWidgetID()+ " ISLOADED: " +item.getIsLoaded());
                }
                // Saves and sends the order before closing, using the mDeviceId stored by the last
                // load.
                updateAppsorderlist();
               getActivity().finish();

            }
        });
        mCancelButton.setOnClickListener(new View.OnClickListener() {
     @Override
            public void onClick(View v) {

                SALogUtil.insertSALog("665", 6625L,"Cancel");
               getActivity().finish();
            }
        });

        // Because the flag is set here, the onResume that follows view creation always loads the
        // list.
        HostManagerUtils.updateWidgetPreference(getActivity(), "isWidgetListChanged", true);
        return view;
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();
        setHasOptionsMenu(false);
    }

    /**
     * The fragment passes itself to the adapter's constructor; the touch helper exists only once
     * loadMyAppsList has attached the adapter to the view.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
        // When the connection manager reports no connection, the hosting activity is asked to
        // finish.
        if (!ConnectionManager.getInstance().getConnectionStatus()) {
            Log.d(TAG, "onResume()->finish()");
            getActivity().finish();
        }
        // One handler fills all three listener slots, so reorder, data and locale messages all
        // reach MyHandler.
        mHostManagerInterface = HostManagerInterface.getInstance();
        mHostManagerInterface.setMyAppsSetupListener(mMyAppsChangeHandler);
        mHostManagerInterface.setLocaleChagnedSetupListener(mMyAppsChangeHandler);
        mHostManagerInterface.setMyAppsXMLSetupListener(mMyAppsChangeHandler);
        boolean isWidgetListChanged = HostManagerUtils.getWidgetPreference(getActivity(), "isWidgetListChanged");
        Log.d(TAG, "isWidgetListChanged from gear :: " + isWidgetListChanged);
        if (isWidgetListChanged) {
            loadMyAppsList();
        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
        // Clearing the listeners here means host messages stop reaching MyHandler while the screen
        // is paused.
        mHostManagerInterface.setMyAppsSetupListener(null);
        mHostManagerInterface.setLocaleChagnedSetupListener(null);
        mHostManagerInterface.setMyAppsXMLSetupListener(null);
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        // Drops the handler from ConnectionManager, releases the adapter, detaches it from the
        // view, and clears and drops both lists.
        ConnectionManager.getInstance().removeCMHandler(mMyAppsChangeHandler);
        if (mWidgetsAppsLayoutAdapter != null) {
            mWidgetsAppsLayoutAdapter.destroyAdapter();
            mWidgetsAppsLayoutAdapter = null;
        }
        if (mWidgetsListView != null) {
            mWidgetsListView.setAdapter(null);
            mWidgetsListView.setOnKeyListener(null);
            mWidgetsListView = null;
        }
        if (mWidgetOrderList != null) {
            mWidgetOrderList.clear();
            mWidgetOrderList = null;
        }
        if (mWidgetSetupList != null) {
            mWidgetSetupList.clear();
            mWidgetSetupList = null;
        }
        super.onDestroy();
        System.gc();
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.app_name_widgets);
    }


    /**
     * Refetches only the order list and hands it to the adapter, without the counting, sorting and
     * merging done in loadMyAppsList; nothing changes if the adapter or the fetched list is null.
     */
    private void myAppsHandler() {
        Log.i(TAG, "myAppsHandler()");
        mWidgetOrderList = mHostManagerInterface.getMyWidgetOrder(mDeviceId);
        if (mWidgetsAppsLayoutAdapter != null && mWidgetOrderList != null) {
            mWidgetsAppsLayoutAdapter.setMyAppsList(mWidgetOrderList);
            mWidgetsAppsLayoutAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds one to a setup item's current count for each order entry whose widget ID equals the
     * item's class name. ArrayList.clone is a shallow copy, so the element at index counter in the
     * copy is the same object as WSet and the increments land in the caller's list. Example: an
     * item with class name A and count 0, with two order entries of ID A, ends with count 2.
     * Nothing changes if either list is null.
     */
    private void updateCurrentCount(ArrayList<MyWidgetsSetup> WidgetSetupList, ArrayList<WidgetOrderList> widgetOrderList) {
        Log.d(TAG, "updateCurrentCount()");
        if (WidgetSetupList != null && widgetOrderList != null) {
            int counter = 0;
            ArrayList<MyWidgetsSetup> clonedArrayList = (ArrayList<MyWidgetsSetup>) WidgetSetupList
                    .clone();
            for (MyWidgetsSetup WSet : WidgetSetupList) {
                for (WidgetOrderList WOrder : widgetOrderList) {
                    Log.d(TAG, "setupItem getmClassName " + WSet.getmClassName() + " orderItem getWidgetID() " + WOrder.getWidgetID());
                    if (WSet.getmClassName() != null && WOrder.getWidgetID() != null
                            && WSet.getmClassName().equals(WOrder.getWidgetID())) {
                        int mCurrCount = WSet.getmCurrentCount();
                        (clonedArrayList.get(counter)).setmCurrentCount(mCurrCount + 1);
                    }
                }
                // Advances once per setup item, so counter stays equal to WSet's index in the
                // copy.
                counter++;
            }
            ArrayList<MyWidgetsSetup> MyWidgetSetup = (ArrayList<MyWidgetsSetup>) clonedArrayList.clone();

        } else
            Log.d(TAG, "Setup Widget List is NULL");
    }


    /**
     * Needs mHostManagerInterface from onResume; without it the method only logs and returns. It
     * fetches both lists for the current device, counts placed widgets, then sorts and merges as
     * below.
     */
    public void loadMyAppsList() {
        Log.d(TAG, "loadMyAppsList()");
        mDeviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        if (mHostManagerInterface == null) {
            Log.e(TAG, "loadMyAppsList() mHostManagerInterface is Null");
            return;
        }

        // mDeviceId is kept so that updateAppsorderlist saves under the same device when Done is
        // pressed.
        mWidgetSetupList = mHostManagerInterface.getMyWidgetsSetup(mDeviceId);
        mWidgetOrderList = mHostManagerInterface.getMyWidgetOrder(mDeviceId);
        // Counts must be raised before the merge below, which compares each item's current count
        // with its maximum.
        updateCurrentCount(mWidgetSetupList, mWidgetOrderList);

        // If either fetch returns null, the adapter and the view are left as they were.
        if (mWidgetOrderList == null || mWidgetSetupList == null) {
            Log.e(TAG, "loadMyAppsList mWidgetOrderList OR mWidgetSetupList is null");
        } else {

            // Order is by app name, ignoring case. When both entries have a non-empty widget name
            // and the same app name, the widget name breaks the tie. When neither has one (null or
            // empty), the app name alone decides. When only one has one, with the same app name its
            // widget name is compared with the other's app name.
            Collections.sort(mWidgetSetupList, new Comparator<MyWidgetsSetup>() {

                 @Override
                public int compare(final MyWidgetsSetup mWS1, final MyWidgetsSetup mWS2) {
                    if (mWS1.getmWidgetName()!= null && mWS2.getmWidgetName() != null
                            && !mWS1.getmWidgetName().equals("") && !mWS2.getmWidgetName().equals("")) {
                        if (mWS1.getmAppName().compareToIgnoreCase(mWS2.getmAppName()) == 0) {
                            // if app name is same, compare widget names alphabetically
                            return mWS1.getmWidgetName().compareToIgnoreCase(mWS2.getmWidgetName());
                        }
                        return mWS1.getmAppName().compareToIgnoreCase(mWS2.getmAppName());
                    } else if ((mWS1.getmWidgetName() == null || mWS1.getmWidgetName().equals(""))
                            && (mWS2.getmWidgetName() == null || mWS2.getmWidgetName().equals(""))) {
                        // neither has a widget name (null or empty): sort by app name
                        return mWS1.getmAppName().compareToIgnoreCase(mWS2.getmAppName());

                    } else // only one has a widget name: with the same app name, it is compared with the other's app name
                    {
                        // Example: app Clock with widget name Alarm against app Clock with no
                        // widget name compares Alarm with Clock, which is negative, so the widget
                        // entry sorts first; with different app names only the app names count.
                        if (mWS1.getmWidgetName() != null && !mWS1.getmWidgetName().equals("")) {
                            if (mWS1.getmAppName().equalsIgnoreCase(mWS2.getmAppName())) {
                                return mWS1.getmWidgetName().compareToIgnoreCase(mWS2.getmAppName());
                            }
                            return mWS1.getmAppName().compareToIgnoreCase(mWS2.getmAppName());
                        } else {
                            if (mWS1.getmAppName().compareToIgnoreCase(mWS2.getmAppName()) == 0) {
                                return mWS1.getmAppName().compareToIgnoreCase(mWS2.getmWidgetName());
                            }
                            return mWS1.getmAppName().compareToIgnoreCase(mWS2.getmAppName());
                        }
                    }
                }
            });

            for (WidgetOrderList mWidgetOrder : mWidgetOrderList) {
                Log.d(TAG, "getName : " + mWidgetOrder.getWidgetID());
            }


            for (MyWidgetsSetup item : mWidgetSetupList)
            {
                Log.d(TAG,"getName : "+ item.getmClassName() + " current count: " + item.getmCurrentCount());
            }

            // The merged list takes the placed entries first, in the host's order, then new
            // entries in the sorted setup order.
            ArrayList<WidgetOrderList> tempWidgetsList = new ArrayList<>();

            for (WidgetOrderList mWidgetOrder : mWidgetOrderList) {
                // Entries fetched from the host get loaded flag 1; entries added below are built
                // with a final constructor argument of 2 instead.
                mWidgetOrder.setIsLoaded(1);

                boolean res = tempWidgetsList.add(mWidgetOrder);
                Log.d(TAG, "insert into the tempWidgetsList1: " + res);
            }

            // num starts at the number of placed entries, so with 3 placed the first new entry
            // gets 4, the next 5, and so on.
            int num = tempWidgetsList.size();

            for (MyWidgetsSetup item : mWidgetSetupList)
            {
                 // A max count of 0 always adds the item; otherwise the item is added only while
                 // its current count is below the maximum. Example: max 2 with count 2 is skipped,
                 // max 2 with count 1 is added.
                 if (item.getmMaxCount() == 0 || item.getmMaxCount() > item.getmCurrentCount()) {
                    boolean res = tempWidgetsList.add(new WidgetOrderList(item.getmPackageName(), item.getmClassName(), "temp", ++num, 2));
                     Log.d(TAG, "insert into the tempWidgetsList2: " + res);
                }
            }

            // The merged entries are copied back into the same list object rather than replacing
            // it, so any holder of the mWidgetOrderList reference sees the new contents.
            mWidgetOrderList.clear();
            for (int i = 0; i < tempWidgetsList.size(); i++) {
                mWidgetOrderList.add(tempWidgetsList.get(i));
            }

            int size = mWidgetOrderList.size();
            for (int i = 0; i < size; i++) {
                Log.d(TAG, "Order of items :" +mWidgetOrderList.get(i).getPackageName() +" = " +mWidgetOrderList.get(i).getUID());
             }

            if (null != mWidgetOrderList) {
                // The first complete load creates the adapter from both lists and the view; later
                // loads only swap in the order list and refresh.
                if (mWidgetsAppsLayoutAdapter == null) {
                    mWidgetsAppsLayoutAdapter = new HMWidgetsLayoutAdapter(getActivity(), mWidgetOrderList,this,mWidgetSetupList,mWidgetsListView);
                } else {
                    mWidgetsAppsLayoutAdapter.setMyAppsList(mWidgetOrderList);
                    mWidgetsAppsLayoutAdapter.notifyDataSetChanged();
                }
                Log.d(TAG, "loadMyAppsList() mAppTestlist.size() = " + mWidgetOrderList.size());
            } else {
                Log.d(TAG, "mAppTestlist is null !!  sizeOfApps = 0");
            }

            // Runs only while the view does not yet hold this adapter, so the layout manager and
            // touch helper are created once and later reloads reuse them. mlayoutManager and
            // mItemTouchHelper, which the scroll listener and onStartDrag use, are set here.
            if (mWidgetsListView != null && mWidgetsListView.getAdapter() != mWidgetsAppsLayoutAdapter) {
                mWidgetsListView.setAdapter(mWidgetsAppsLayoutAdapter);
                mWidgetsListView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getActivity()));
                mlayoutManager = (LinearLayoutManager) mWidgetsListView.getLayoutManager();
                ItemTouchHelper.Callback callback =
                         new HMRecyclerViewWidgetsTouchHelperCallback(mWidgetsAppsLayoutAdapter);
                mItemTouchHelper = new ItemTouchHelper(callback);
                mItemTouchHelper.attachToRecyclerView(mWidgetsListView);
            }
        }
    }

    /**
     * Stores the current order list for mDeviceId through the host manager, then sends the reorder
     * message for the current device.
     */
    public void updateAppsorderlist() {
        Log.d(TAG, "updateAppsorderlist()");
        mHostManagerInterface.setWidgetsOrderSetup(mDeviceId, mWidgetOrderList);
        sendXMLToGear();
    }

    private void sendXMLToGear() {
        Log.d(TAG, "start sendXMLToGear()");
        // The message goes out with an empty payload, and the device ID is read again here rather
        // than taken from mDeviceId.
        mHostManagerInterface.sendJSONDataFromApp(HostManagerUtils.getCurrentDeviceID(getActivity()), GlobalConst.JSON_MESSAGE_SET_WIDGETS_REORDER_FROM_APPSIDE, "");
    }

    private class MyHandler extends Handler {

        private final WeakReference<HMWidgetsLayout> mActivity;

        public MyHandler(HMWidgetsLayout activity) {
            mActivity = new WeakReference<HMWidgetsLayout>(activity);
        }

         @Override
        public void handleMessage(Message msg) {
            HMWidgetsLayout activity = mActivity.get();
            // Each of the three handled message kinds reloads both lists through loadMyAppsList;
            // any other what value is ignored.
            if (msg.what == GlobalConst.JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE) {
                Log.i(TAG, "mMyAppsChangeHandler() JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE");
                loadMyAppsList();
            } else if (msg.what == GlobalConst.JSON_MESSAGE_SET_MYAPSS_DATA_FROM_APPSIDE) {
                Log.i(TAG, "mMyAppsChangeHandler() GlobalConst.JSON_MESSAGE_SET_MYAPSS_DATA_FROM_APPSIDE");
                loadMyAppsList();
            } else if (msg.what == GlobalConst.JSON_MESSAGE_LOCALE_CHANGED_FROM_WEARABLE) {
                Log.i(TAG, "mMyAppsChangeHandler() GlobalConst.JSON_MESSAGE_LOCALE_CHANGED_FROM_WEARABLE");
                loadMyAppsList();
            }
        }
    }
}
