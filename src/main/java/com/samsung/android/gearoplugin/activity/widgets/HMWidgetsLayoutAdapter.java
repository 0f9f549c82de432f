/*
 * Backs a RecyclerView that shows widgets in two sections: ones currently added, then ones not
 * added, each under its own header row. The adapter keeps two parallel lists, widgetOrderList and
 * mAppIconsList, and keeps them in the same order. It also keeps three static counters that
 * calculateSize derives from the isLoaded flag. Adapter positions become list indexes by skipping
 * the header rows. The add and delete listeners and drag moves change both lists in step, recount,
 * and then refresh the view. Added entries must come before not-added ones in widgetOrderList,
 * because every position calculation assumes that order.
 */
package com.samsung.android.gearoplugin.activity.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.watchapps.RecyclerView.HMItemTouchHelperInterface;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.MyWidgetsSetup;
import com.samsung.android.hostmanager.aidl.WidgetOrderList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class HMWidgetsLayoutAdapter extends RecyclerView.Adapter<HMWidgetsRecyclerViewHolder>
        implements HMItemTouchHelperInterface {

    private static final String TAG = HMWidgetsLayoutAdapter.class.getSimpleName();

    private Context mContext = null;

    private ArrayList<WidgetOrderList> widgetOrderList = null;
    private ArrayList<MyWidgetsSetup> myWidgetsSetupList = null;
    private ArrayList<Drawable> mAppIconsList = null;
    /**
     * Maps each package name to true when more than one setup entry uses that package. For
     * packages A, A, B the map holds A→true and B→false. Binding uses this to show the app name
     * with the widget name as subtext.
     */
    private HashMap<String, Boolean> isMultipleWidget = new HashMap<>();
    private StringBuilder addIconDesc;
    private StringBuilder deleteIconDesc;

    /**
     * These counters are static, so every instance of this adapter shares them. The constructor
     * and every recount reset them before calling calculateSize.
     */
    private static int numNotaddedWidgets;
    private static int numTotalWidgets;
    public static int numaddedWidgets;
    /**
     * The highest number of added widgets allowed. Binding disables the add icon at this count,
     * and the add listener shows a toast instead of adding.
     */
    private static final int MAX_NUMBER_OF_WIDGETS = 15;
    private HMWidgetsLayout mHMWidgetsLayout;
    private RecyclerView recyclerView;


    /**
     * saveAppsIcons must run after widgetOrderList is assigned, because it builds one icon per
     * entry in that list. The counters are zeroed first because calculateSize only adds to them.
     */
    public HMWidgetsLayoutAdapter(Context context, ArrayList<WidgetOrderList> list, HMWidgetsLayout layout,
                                  ArrayList<MyWidgetsSetup> listsetup, RecyclerView view) {
        Log.i(TAG, "HMWidgetsLayoutAdapter() - Constructor");
        numaddedWidgets = 0;
        numNotaddedWidgets = 0;
        numTotalWidgets = 0;
        mContext = context;
        mHMWidgetsLayout = layout;
        myWidgetsSetupList = listsetup;
        // The first time a package is seen it is stored as false; any later entry with the same
        // package flips it to true.
        for(MyWidgetsSetup item: listsetup) {
            String pName = item.getmPackageName();
            if (isMultipleWidget.containsKey(pName)) {
                isMultipleWidget.put(pName, true);
            }
            else {
                isMultipleWidget.put(pName, false);
            }
        }
        widgetOrderList = list;
        recyclerView=view;
        saveAppsIcons();
        calculateSize();
        addIconDesc=new StringBuilder();
        addIconDesc.append(mContext.getResources().getString(R.string.menu_add));
        addIconDesc.append(mContext.getResources().getString(R.string.button));

        deleteIconDesc=new StringBuilder();
        deleteIconDesc.append(mContext.getResources().getString(R.string.menu_delete_title));
        deleteIconDesc.append(mContext.getResources().getString(R.string.button));
    }

    /**
     * Increments the counters without clearing them, so callers zero numaddedWidgets and
     * numNotaddedWidgets first. An entry counts as added only when getIsLoaded() is 1; any other
     * value, including the 2 set on delete, counts as not added.
     */
    private void calculateSize() {
        for(int i = 0; i < widgetOrderList.size(); i++) {
            if(widgetOrderList.get(i).getIsLoaded() == 1)
                ++numaddedWidgets;
            else
                ++numNotaddedWidgets;
        }
        numTotalWidgets = numNotaddedWidgets + numaddedWidgets;
        Log.d(TAG, "numaddedWidgets " + numaddedWidgets + " numNotaddedWidgets " + numNotaddedWidgets);
    }

    @Override
    public HMWidgetsRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View viewItem;
        if (viewType == HMWidgetsRecyclerViewHolder.TYPE_ADDED_WIDGETS_HEADER || viewType == HMWidgetsRecyclerViewHolder.TYPE_NOT_ADDED_WIDGETS_HEADER) {
            viewItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.widget_header, viewGroup, false);
        }
        else {
            viewItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_widget_layout, viewGroup, false);
        }
        return new HMWidgetsRecyclerViewHolder(viewItem, mHMWidgetsLayout, viewType);
    }

    /**
     * Row layout is: the added header, the added items, the not-added header, then the not-added
     * items. With 3 added widgets, position 0 and position 4 are headers, and every other position
     * is an item.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) { //added widgets header
            return HMWidgetsRecyclerViewHolder.TYPE_ADDED_WIDGETS_HEADER;
        } else if (position == numaddedWidgets + 1) { //not added widgets header
            return HMWidgetsRecyclerViewHolder.TYPE_NOT_ADDED_WIDGETS_HEADER;
        } else {
            return HMWidgetsRecyclerViewHolder.TYPE_ITEM;
        }
    }


    @Override
    public void onBindViewHolder(HMWidgetsRecyclerViewHolder holder, int position) {
        // The added-section header shows the current count against the maximum, and the whole
        // header is hidden when nothing is added.
        if (getItemViewType(position) == HMWidgetsRecyclerViewHolder.TYPE_ADDED_WIDGETS_HEADER) {
           String headerText = String.format(mContext.getResources().getString(R.string.widgets_now_on_gear), numaddedWidgets , MAX_NUMBER_OF_WIDGETS);
            Log.d(TAG, "onBindViewHolder headerText: " + headerText);
            holder.headertv.setText(headerText);
            if (numaddedWidgets == 0) {
                holder.layout_hide();
            }
            else {
                holder.layout_show();
            }
        } else if (getItemViewType(position) == HMWidgetsRecyclerViewHolder.TYPE_NOT_ADDED_WIDGETS_HEADER) {
            holder.headertv.setText(R.string.widgets_add_text);
        } else if ((position != 0) && (position != numaddedWidgets + 1)) {

            // Converts the adapter position to a list index by skipping the headers before it.
            // With 3 added widgets, position 2 maps to index 1, and position 5 skips both headers
            // to become index 3, the first not-added entry.
            if (position < numaddedWidgets + 1) {
                position--;
            } else if (position > numaddedWidgets + 1) {
                position = position - 2;
            }
            // Chooses the row shape from its place in its section. A lone item gets all corners
            // rounded and no divider. The first of several gets rounded top corners. The last item
            // in either section gets rounded bottom corners and no divider. With 3 added widgets,
            // index 0 is top-rounded, index 2 is bottom-rounded and index 1 is plain.
            if (numaddedWidgets == 1 && position == 0 ||
                    numNotaddedWidgets == 1 && position == numaddedWidgets) {

                holder.viewItem.setBackgroundResource(R.drawable.rounded_corner_ripple_effect);
                holder.itemDivider.setVisibility(View.GONE);
            }
            else if ((numaddedWidgets > 1 && position == 0) ||
                    (numNotaddedWidgets > 1 && position == numaddedWidgets)) {
                holder.viewItem.setBackgroundResource(R.drawable.top_round_corner_ripple_effect);
                holder.itemDivider.setVisibility(View.VISIBLE);
            }
            else if (position == (numaddedWidgets - 1) || position == (numaddedWidgets + numNotaddedWidgets -1)) {
                holder.viewItem.setBackgroundResource(R.drawable.bottom_rounded_corner_ripple_effect);
                holder.itemDivider.setVisibility(View.GONE);
            }
            else {
                holder.viewItem.setBackgroundResource(R.drawable.list_ripple_effect);
                holder.itemDivider.setVisibility(View.VISIBLE);
            }

            holder.viewItem.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            // Binding stops here when the mapped index has no entry; the row background above is
            // already set.
            if (widgetOrderList == null
                    || widgetOrderList.size() <= position
                    || widgetOrderList.get(position) == null)
                return;
            // mAppIconsList is indexed the same way as widgetOrderList, so the same index picks
            // this entry's icon.
            if (mAppIconsList != null && mAppIconsList.size() > position) {
                holder.appImage.setImageDrawable(mAppIconsList.get(position));
            }
            holder.downloadAppImage.setVisibility(View.GONE);
            holder.appName.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            holder.appImage.setVisibility(View.VISIBLE);
            try {
                if (mAppIconsList != null)
                    holder.appImage.setImageDrawable(mAppIconsList.get(position));
            } catch (IndexOutOfBoundsException w) {
                w.printStackTrace();
            }
            // Looks up every setup item whose class name equals this entry's widget ID. When the
            // package has several widgets, the label shows the app name with the widget name as
            // subtext; otherwise it shows only the widget name.
            String widgetID = widgetOrderList.get(position).getWidgetID();
            for(MyWidgetsSetup item : myWidgetsSetupList) {
                Log.d(TAG, "MyWidgetsSetup getmClassName: "+item.getmClassName()+ " widgetID: "+widgetID+
                        " item.getmWidgetName(): "+ item.getmWidgetName() + " item.getmAppName(): "+item.getmAppName());
                if (item.getmClassName().equals(widgetID)) {
                    if (item.getmPackageName() != null && isMultipleWidget.get(item.getmPackageName())) {
                        holder.appName.setText(item.getmAppName());
                        holder.appName.setSubText(item.getmWidgetName());
                        holder.appName.setSubTextVisibility(View.VISIBLE);
                    }
                    else {
                        holder.appName.setText(item.getmWidgetName());
                        holder.appName.setSubTextVisibility(View.GONE);
                    }
                }
            }
            // Added rows get a delete icon and, only when two or more widgets are added, a drag
            // handle for reordering. Not-added rows get an add icon instead.
            if (widgetOrderList.get(position).getIsLoaded() == 1) {
                holder.addIcon.setVisibility(View.GONE);
                holder.deleteIcon.setVisibility(View.VISIBLE);
                if (numaddedWidgets > 1) {
                    holder.itemDragHandle.setVisibility(View.VISIBLE);
                } else {
                    holder.itemDragHandle.setVisibility(View.GONE);
                }
                // Listeners capture the entry at bind time and look up its current index when
                // tapped.
                holder.deleteIcon.setOnClickListener(new DeleteOnClickListener(mContext, position));
            } else {
                holder.addIcon.setVisibility(View.VISIBLE);
                // At the maximum the add icon stays visible but is disabled and dimmed to 0.4
                // alpha.
                if (numaddedWidgets >= MAX_NUMBER_OF_WIDGETS) {
                    holder.addIcon.setEnabled(false);
                    holder.addIcon.setAlpha(0.4f);
                } else {
                    holder.addIcon.setEnabled(true);
                    holder.addIcon.setAlpha(1.0f);
                }

                holder.deleteIcon.setVisibility(View.GONE);
                holder.itemDragHandle.setVisibility(View.GONE);
                holder.addIcon.setOnClickListener(new AddOnClickListener(mContext, position));

            }

            holder.addIcon.setContentDescription(addIconDesc.toString());
            holder.deleteIcon.setContentDescription(deleteIconDesc.toString());
        }




    }

    /**
     * Two extra rows account for the two section headers.
     */
    @Override
    public int getItemCount() {
        return (widgetOrderList.size() + 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Moves are applied only while the target stays inside the added section, meaning adapter
     * positions 1 through numaddedWidgets. Both lists are swapped at list indexes, so icons follow
     * their entries, and the view is told about the move using adapter positions. The method
     * returns true even when it ignores the move.
     */
    @Override
    public boolean onItemMove(int dragFrom, int dragTo) {
        if (dragFrom > 0 && dragTo > 0 && dragTo < (numaddedWidgets + 1)) {
            dragFrom--;
            dragTo--;
            Collections.swap(widgetOrderList, dragFrom, dragTo);
            Collections.swap(mAppIconsList, dragFrom, dragTo);
            notifyItemMoved(dragFrom + 1, dragTo + 1);
        }
        return true;
    }

    /**
     * dragFrom is an adapter position, so the entry logged is at list index dragFrom - 1, past the
     * added header.
     */
    public void drop(final int dragFrom) {
        Log.d(TAG, "Reorder :: onDrop dragFrom: " + dragFrom);
        SALogUtil.insertSALog("665", 6627L, "Done");
        HostManagerUtils.updateWidgetPreference(mContext, "isWidgetListChanged", false);
        notifyDataSetChanged();
        MyWidgetsSetup itemForLogging = null;
        if (widgetOrderList != null) {
            String widgetIdName = widgetOrderList.get(dragFrom - 1).getWidgetID();
            for (MyWidgetsSetup item : myWidgetsSetupList) {
                if (item.getmClassName().equals(widgetIdName)) {
                    Log.d(TAG, "Reorder :: onDrop item matched: " + item.getmClassName());
                    itemForLogging = item;
                    break;
                }
            }
            if (itemForLogging != null) {
                LoggerUtil.insertLog(mContext, "W702", itemForLogging.getmWidgetName());
            }
        } else {
            Log.d(TAG, "drop widgetOrderList is NULL!!");
        }
    }


    /**
     * Destroy adapter.
     */
    public void destroyAdapter() {
        // Nulls the context and both lists, so nothing else on this adapter may be called or bound
        // afterwards.
        Log.i(TAG, "destroyAdapter()");
        mContext = null;
        widgetOrderList.clear();
        widgetOrderList = null;
        mAppIconsList.clear();
        mAppIconsList = null;
        System.gc();
    }

    /**
     * Compares by reference, not by equals, so it finds the exact object a listener captured,
     * wherever inserts and removals have moved it. It returns -1 once that object has left the
     * list.
     */
    private int indexOfWidget(WidgetOrderList entry) {
        for (int i = 0; i < widgetOrderList.size(); i++) {
            if (widgetOrderList.get(i) == entry) {
                return i;
            }
        }
        return -1;
    }

    //Making Delete Object
    private class DeleteOnClickListener implements View.OnClickListener {
        private Context context;
        private int position;
        /**
         * The entry is captured when the listener is built. onClick recomputes its index from this
         * entry, because the stored position can go stale after the list changes.
         */
        private final WidgetOrderList entry;

        public DeleteOnClickListener(Context context, int position) {
            this.context = context;
            this.position = position;
            this.entry = widgetOrderList.get(position);
        }

        /**
         * Returns the widget name of the first setup item matching the ID, falling back to the app
         * name when the widget name is null or empty. It returns null when nothing matches.
         */
        private String getWidgetNameFromWidgetSetupXML(String widgetIDName) {
            String widgetName = null;
            for (MyWidgetsSetup item : myWidgetsSetupList) {
                if (item.getmClassName().equals(widgetIDName)) {
                    if (item.getmWidgetName() == null || item.getmWidgetName().equals("")) {
                        widgetName = item.getmAppName();
                    }else{
                        widgetName = item.getmWidgetName();
                    }
                    break;
                }
            }
            return widgetName;
        }

        private String getAppNameFromWidgetSetupXML(String widgetIDName) {
            String appName = null;
            for (MyWidgetsSetup item : myWidgetsSetupList) {
                if (item.getmClassName().equals(widgetIDName)) {
                    appName = item.getmAppName();
                    break;
                }
            }
            return appName;
        }

        @Override
        public void onClick(View v) {
            // Ignores taps whose entry is gone from the list or is no longer marked as added.
            position = indexOfWidget(entry);
            if (position < 0 || entry.getIsLoaded() != 1) {
                return;
            }
            SALogUtil.insertSALog("665", 6628L, "Remove");
            Log.i(TAG, "DeleteOnClickListener - mPosition: " + position);

            HostManagerUtils.updateWidgetPreference(mContext, "isWidgetListChanged", false);
            MyWidgetsSetup itemForLogging = null;
            for (MyWidgetsSetup item : myWidgetsSetupList) {
                if (item.getmClassName().equals(widgetOrderList.get(position).getWidgetID())) {
                    Log.d(TAG, "DeleteOnClickListener matched: " + item.getmClassName());
                    itemForLogging = item;
                }
            }

            // The list has not changed yet at this point, so after the recount numaddedWidgets is
            // both the size of the added section and the index where the not-added section begins.
            numaddedWidgets = 0;
            numNotaddedWidgets = 0;
            calculateSize();

            if (itemForLogging != null) {

                String itemToBeRemovedAppName = itemForLogging.getmAppName();
                String itemToBeRemovedWidgetName;
                if (itemForLogging.getmWidgetName() == null || itemForLogging.getmWidgetName().equals("")) {
                    itemToBeRemovedWidgetName = itemForLogging.getmAppName();
                } else {
                    itemToBeRemovedWidgetName = itemForLogging.getmWidgetName();
                }
                // Finds where the removed widget belongs in the not-added section, which is kept
                // sorted by app name and then widget name, ignoring case. For example, with
                // not-added app names Alarm, Music and Weather and a removed app named Music, the
                // scan moves past Alarm. It then stays inside the Music entries only while the
                // removed widget name sorts after theirs.
                int insertPosition = numaddedWidgets;

                // Find the sorted slot (by app name, then widget name) in the not-added section
                for (int i = insertPosition; i < widgetOrderList.size(); i++) {
                    String xmlAppName = getAppNameFromWidgetSetupXML(widgetOrderList.get(insertPosition).getWidgetID());
                    int appNameComparisonVal = itemToBeRemovedAppName.compareToIgnoreCase(xmlAppName);
                    if (appNameComparisonVal == 0) {
                        while (insertPosition < widgetOrderList.size()
                                && itemToBeRemovedAppName.compareToIgnoreCase(getAppNameFromWidgetSetupXML(
                                        widgetOrderList.get(insertPosition).getWidgetID())) == 0) {
                            int widgetNameComparisonVal = itemToBeRemovedWidgetName.compareToIgnoreCase(
                                    getWidgetNameFromWidgetSetupXML(widgetOrderList.get(insertPosition).getWidgetID()));
                            if (widgetNameComparisonVal > 0) {
                                insertPosition++;
                            } else {
                                break;
                            }
                        }
                        break;
                    } else if(appNameComparisonVal > 0) {
                        insertPosition++;
                    } else {
                        break;
                    }

                }
                Log.d(TAG, "insertPosition value: " + insertPosition);
                // When the setup item has a nonzero maximum count that has been reached, no copy
                // of it is currently listed as not added. A copy is therefore inserted at the
                // sorted slot with isLoaded set to 2, and its icon is inserted at the same index.
                if ((itemForLogging.getmMaxCount() != 0) && (itemForLogging.getmMaxCount() <= itemForLogging.getmCurrentCount())) {
                    Log.d(TAG, "DeleteOnClickListener going to add in the list");
                    widgetOrderList.add(insertPosition, widgetOrderList.get(position));
                    mAppIconsList.add(insertPosition, mAppIconsList.get(position));
                    widgetOrderList.get(insertPosition).setIsLoaded(2);
                }
                // The current count goes down by one only for setup items that have a maximum.
                // This is the counterpart of the increment in the add listener.
                if(itemForLogging.getmMaxCount() != 0) {
                    int count = itemForLogging.getmCurrentCount();
                    count--;
                    itemForLogging.setmCurrentCount(count);
                }

                // The removed entry is in the added section, which comes before insertPosition, so
                // the insert above does not shift its index.
                widgetOrderList.remove(position);
                mAppIconsList.remove(position);
                if (itemToBeRemovedWidgetName != null) {
                    LoggerUtil.insertLog(mContext, "W701", itemToBeRemovedWidgetName);
                }
                numaddedWidgets = 0;
                numNotaddedWidgets = 0;
                calculateSize();

                // The refresh is posted to a Handler with a 200 ms delay instead of being applied
                // at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                }, 200);
            }
        }
    }

    //Making Add Object

    private class AddOnClickListener implements View.OnClickListener {
        private Context context;
        private int position;
        private final WidgetOrderList entry;

        public AddOnClickListener(Context context, int position) {
            this.context = context;
            this.position = position;
            this.entry = widgetOrderList.get(position);
        }

        @Override
        public void onClick(View v) {
            // Recovers the tapped entry's current index by reference, because rows may have moved
            // since binding.
            position = indexOfWidget(entry);
            if (position < 0) {
                return;
            }
            Log.i(TAG, "AddOnClickListener - mPosition: " + position);
            SALogUtil.insertSALog("665", 6629L, "Add");
            HostManagerUtils.updateWidgetPreference(mContext, "isWidgetListChanged", false);
            numaddedWidgets = 0;
            numNotaddedWidgets = 0;
            calculateSize();
            // With MAX_NUMBER_OF_WIDGETS set to 15, adding is refused once 15 or more widgets are
            // already added.
            if (numaddedWidgets > (MAX_NUMBER_OF_WIDGETS - 1)) {
                Log.d(TAG, "max number of widgets reached.");
                String toastMessage = String.format((mContext.getString(R.string.max_number_widgets)),
                        MAX_NUMBER_OF_WIDGETS);
                Toast.makeText(mContext, toastMessage, Toast.LENGTH_SHORT).show();
            } else {
                MyWidgetsSetup itemForLogging = null;
                // Every matching setup item has its current count raised, and the last match is
                // kept for logging and for the maximum-count check.
                for (MyWidgetsSetup item : myWidgetsSetupList) {
                    if (item.getmClassName().equals(widgetOrderList.get(position).getWidgetID())) {
                        Log.d(TAG, "AddOnClickListener matched: " + item.getmClassName());
                        itemForLogging = item;
                        int count = item.getmCurrentCount();
                        count++;
                        item.setmCurrentCount(count);
                    }
                }
                // Builds a new entry rather than moving the tapped one. It passes numaddedWidgets
                // + 1 as the fourth argument, and its final argument of 1 is the value
                // calculateSize counts as added.
                WidgetOrderList temp = new WidgetOrderList(widgetOrderList.get(position).getPackageName(),
                        widgetOrderList.get(position).getWidgetID(),
                        widgetOrderList.get(position).getUID(),
                        numaddedWidgets + 1,
                        1);
                Log.d(TAG, "AddOnClickListener order: " + numaddedWidgets);
                // Inserting at numaddedWidgets appends to the end of the added section. The tapped
                // not-added entry sits at or after that index, so it shifts to position + 1.
                widgetOrderList.add(numaddedWidgets, temp);
                mAppIconsList.add(numaddedWidgets, mAppIconsList.get(position));

                if (itemForLogging != null && (itemForLogging.getmMaxCount() != 0) && (itemForLogging.getmMaxCount() <= itemForLogging.getmCurrentCount())) {
                    Log.d(TAG, "Going to remove from the Not Showing list");
                    // When the maximum count is reached, the original not-added entry, now at
                    // position + 1, is removed from both lists.
                    widgetOrderList.remove(position + 1);
                    mAppIconsList.remove(position + 1);
                }

                if (itemForLogging != null) {
                    String widgetName = itemForLogging.getmWidgetName();
                    LoggerUtil.insertLog(mContext, "W700", widgetName);
                }

                numaddedWidgets = 0;
                numNotaddedWidgets = 0;
                calculateSize();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                }, 200);
                // After the delayed refresh, if the first fully visible row is past the end of the
                // added section, the list scrolls to the adapter position numaddedWidgets.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int pos=((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                        if(pos>numaddedWidgets){
                            recyclerView.smoothScrollToPosition(numaddedWidgets);
                        }
                    }
                }, 200);

            }
        }
    }

    /**
     * Sets the my apps list.
     */
    public void setMyAppsList(ArrayList<WidgetOrderList> list) {
        // Replaces the data, recounts the sections and rebuilds icons so both lists stay parallel.
        // It does not notify the view itself.
        widgetOrderList = list;
        numaddedWidgets = 0;
        numNotaddedWidgets = 0;
        calculateSize();
        saveAppsIcons();
    }

    /**
     * save icon value to array list
     */
    private void saveAppsIcons() {
        // Discards the old icon list and builds a new one with exactly one drawable per
        // widgetOrderList entry at the same index. Swaps, inserts and removals elsewhere depend on
        // that one-to-one match.
        Log.i(TAG, "saveClockIcons()");
        if (mAppIconsList != null) {
            mAppIconsList.clear();
            mAppIconsList = null;
            System.gc();
        }
        mAppIconsList = new ArrayList<>();
        if (widgetOrderList != null) {
            int loop = widgetOrderList.size();
            Log.d(TAG, "saveAppsIcons() widgetOrderList count = " + loop);

            for (int i = 0; i < loop; i++) {
                // Each icon is requested from the host by the current device ID and a file name
                // made from the widget ID plus ".png". When bytes come back, they are also copied
                // to a local file and then decoded.
                String imgFileName = widgetOrderList.get(i).getWidgetID() + ".png";
                Log.d(TAG, "saveAppsIcons imgFileName: " + imgFileName+" getWidgetID: "+widgetOrderList.get(i).getWidgetID());
                if (imgFileName != null) {
                    byte[] imageData = HostManagerInterface.getInstance().getImageByteArray(HostManagerUtils.getCurrentDeviceID(mContext),imgFileName);
                    if (imageData != null) {
                        HostManagerUtils.copyAppImageFile(mContext, imgFileName, imageData);
                        Bitmap btMap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                        BitmapDrawable bitMapDrawable = new BitmapDrawable(mContext.getResources(), btMap);
                        mAppIconsList.add(bitMapDrawable);
                    }
                    else {
                        Log.d(TAG, "imageData is null for: "+imgFileName);
                        // When no image data comes back, a bundled drawable takes the slot so the
                        // two lists keep the same length.
                        mAppIconsList.add(mContext.getResources().getDrawable(R.drawable.gm_home_shealth));
                    }
                }
            }
        }
        if (mAppIconsList != null)
            Log.d(TAG, "saved icon list size() " + mAppIconsList.size());
    }
}
