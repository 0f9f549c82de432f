/*
 * Shows the text or call-reject templates stored on the host for the current wearable as a
 * checkable, reorderable list, and lets the user delete checked entries or drag entries into a new
 * order. onCreateView copies names and checked values from HostManagerInterface into
 * quickMessageList, and the inner RecyclerListAdapter holds that same list, so every toggle, swap
 * and removal edits one shared list. updateSelectionMenu keeps the custom action-bar view
 * (select-all box and count label), the delete bar and the menu item in step with how many entries
 * are checked. Deleting removes entries from the list and from the host together, then posts the
 * activity's back press after 100 ms. onBackPressed, once anything was deleted or dragged, clears
 * the host's entries for this type and writes the list back with each entry's checked value.
 */
package com.samsung.android.gearoplugin.activity.setting.textinput;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ItemDecoration;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.IBackPressListener;
import com.samsung.android.gearoplugin.activity.infocards.adapter.helper.ItemTouchHelperAdapter;
import com.samsung.android.gearoplugin.activity.infocards.adapter.helper.ItemTouchHelperViewHolder;
import com.samsung.android.gearoplugin.activity.infocards.adapter.helper.OnStartDragListener;
import com.samsung.android.gearoplugin.activity.setting.items.LargeSizeTextView;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.gearoplugin.util.SimpleItemTouchHelperCallback;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Acts as the back-press listener, so it can write the edited list to the host on exit, and as the
 * drag-start listener the adapter calls when a drag handle is pressed.
 */
public class SAQuickMessageDeleteActivity extends BaseFragment implements IBackPressListener, OnStartDragListener {

    public static final String TAG = SAQuickMessageDeleteActivity.class.getSimpleName();

    /**
     * Counts drags since the last drop; drag records the dragged entry only while it is 0, and
     * drop resets it to 0.
     */
    int firstDrag = 0;
    /**
     * Shared by all instances. It handles only what == 0 by printing to standard output and
     * ignores every other message code.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    System.out.println("DONE");
                    break;
            }
        }
    };
    private LinearLayout mDeleteQuickMessage;
    private FrameLayout mEmptyView;
    private RecyclerListAdapter mListAdapter;
    private ItemTouchHelper mItemTouchHelper;
    private MenuItem mMenuItem;
    private CheckBox mSelectAllCheckBox;
    private View mSelectAllView;
    private LargeSizeTextView mSelectedCountView;
    private ActionMode mquickMessageActionMode;
    /**
     * Template type from the intent extras; it picks the value of QUICK_MESSAGE.
     */
    private String mQuickMessageType;
    /**
     * Position of the entry to pre-check and scroll to, kept as a string and parsed when used.
     */
    private String posLongPressed;
    private String previousFragmentFirstVisibleItem;
    /**
     * Type code passed to every host call: 1 for "text_template", 2 for "call_reject", and the
     * default 0 for any other type.
     */
    private int QUICK_MESSAGE;
    /**
     * Set only by deleteFromList when at least one entry was checked for deletion, not by checking
     * alone; with isItemDragged it decides whether onBackPressed writes to the host.
     */
    private boolean isItemChecked = false;
    private boolean isItemDragged = false;
    /**
     * Names as read from the host, in host order; they are used only to build quickMessageList.
     */
    private ArrayList<String> tempQuickMessageList;
    private ArrayList<QuickMessageSetup> quickMessageList;
    /**
     * Checked values read from the host, one per name, at the same index as the name in
     * tempQuickMessageList.
     */
    private ArrayList<Integer> quickMesageStringEditValue;
    private HostManagerInterface mHostManagerInterface;
    private String mWearableDeviceID = null;
    /**
     * Entry under the finger at the start of the current drag; it is logged and not read anywhere
     * else.
     */
    QuickMessageSetup tempString = null;
    private RecyclerView mRecyclerView = null;

    /**
     * Turns on the platform's go-to-top control through reflection, because semSetGoToTopEnabled
     * is not part of the public RecyclerView API. If the view's class has no such method, the
     * exception is caught and printed, and the call does nothing.
     */
    public void twSetGoToTopEnabled(boolean enabled, RecyclerView twAbsListView) {
        Class twAbsListViewClass = null;
        Method method = null;

        Log.d(TAG, "twSetGoToTopEnabled() = " + enabled);

        try {
            twAbsListViewClass = twAbsListView.getClass();
            // getMethod finds public methods only, including inherited ones, so a platform
            // subclass of RecyclerView qualifies.
            method = twAbsListViewClass.getMethod("semSetGoToTopEnabled", new Class[]{boolean.class});
            method.invoke(twAbsListView, enabled);
            Log.d(TAG, "twSetGoToTopEnabled() = " + enabled);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        View v = inflater.inflate(R.layout.setup_callreject_list, container, false);

        mHostManagerInterface = HostManagerInterface.getInstance();

        mEmptyView = (FrameLayout) v.findViewById(R.id.empty_texttemplatescreen);
        mDeleteQuickMessage = (LinearLayout) v.findViewById(R.id.delete_quick_message);
        mDeleteQuickMessage.setVisibility(View.GONE);
        mDeleteQuickMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteQuickMessage();
            }
        });

        if (mWearableDeviceID == null) {
            mWearableDeviceID = HostManagerUtils.getCurrentDeviceID(getActivity());
        }

        Intent activityIntent = getActivity().getIntent();
        Bundle extras = activityIntent.getExtras();
        Log.d(TAG, "getActivity().getIntent() : " + activityIntent);
        // Missing keys fall back to defaults: an empty type, an empty position string and "0" for
        // the first visible item.
        mQuickMessageType = extras.getString("quickMessageType", "");
        posLongPressed = extras.getString("fagmentExtra", "");
        previousFragmentFirstVisibleItem = extras.getString("FirstVisibleItem", "0");
        Log.d(TAG, "mQuickMessageType " + mQuickMessageType);

        // The type string decides which of the host's lists every later call reads and writes.
        if (mQuickMessageType.equals("text_template")) {
            QUICK_MESSAGE = 1;
        } else if (mQuickMessageType.equals("call_reject")) {
            QUICK_MESSAGE = 2;
        }
        Log.d(TAG, "QUICK_MESSAGE " + QUICK_MESSAGE);

        // Builds the model in two passes: first the names, then one checked value per name,
        // fetched by index from the host.
        tempQuickMessageList = mHostManagerInterface.getTextinputNames(mWearableDeviceID, QUICK_MESSAGE);
        quickMesageStringEditValue = new ArrayList<Integer>();
        for (int i = 0; i < tempQuickMessageList.size(); i++) {
            int editValue = mHostManagerInterface.getTextinputCheckedIndex(mWearableDeviceID, i, QUICK_MESSAGE);
            Log.d(TAG, "checked value for " + tempQuickMessageList.get(i) + " is: " + editValue);
            quickMesageStringEditValue.add(editValue);
        }
        // Pairs each name with the checked value at the same index, so the list keeps the host's
        // order.
        quickMessageList = new ArrayList<QuickMessageSetup>();
        int counter = 0;
        for (String temp : tempQuickMessageList) {
            quickMessageList.add(counter, new QuickMessageSetup(temp, quickMesageStringEditValue.get(counter)));
            counter++;
        }

        // The adapter keeps a reference to quickMessageList, not a copy, so changes made here show
        // up in the adapter.
        mListAdapter = new RecyclerListAdapter(getContext(), this, quickMessageList);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        ItemDecoration dividerItemDecoration = new NormalDividerItemDecorator(getActivity().getApplicationContext().getResources().getDrawable(R.drawable.list_divider));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mListAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter goes into the touch-helper callback, which is how drags on the list reach
        // the adapter's move and drop hooks.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mListAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        if (HostManagerUtils.isSamsungDevice()) {
            twSetGoToTopEnabled(true, mRecyclerView);
        }

        // Hides the delete menu item. It has an effect only if onCreateOptionsMenu has already
        // run; otherwise mMenuItem is null and nothing happens.
        setVisibility(false);

        // Shows the empty view or the list depending on the host's count for this type, then
        // adjusts the content height.
        updateEmptyScreen(mHostManagerInterface.getTextupdateCount(mWearableDeviceID, QUICK_MESSAGE));

        // When the base fragment has an extra, the screen was opened from a long press. That entry
        // is pre-checked and the menu item shown. If the position string fails to parse, index 0
        // is used: "abc" throws, the exception is printed and positonLongPressed stays 0.
        if (getExtra() != null) {
            int positonLongPressed = 0;
            try {
                 positonLongPressed = Integer.parseInt(posLongPressed);
            } catch (Exception e) {
                    e.printStackTrace();
            }
            Log.d(TAG," positonLongPressed :" +positonLongPressed);
            quickMessageList.get(positonLongPressed).setChecked(true);
            setVisibility(true);
        }
        // Builds the select-all action bar. It needs quickMessageList and mListAdapter, so it must
        // run after both are set up above.
        startActionMode();
        getActivity().setTitle(getActivity().getString(R.string.settings_select_messages));
        getActivity().getActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.daynight_dark_theme_background)));
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tells ScreenResizeFix whether the list is visible before assistActivity attaches it to
        // the activity.
        ScreenResizeFix.flag = mRecyclerView.getVisibility() == View.VISIBLE;
        ScreenResizeFix.assistActivity(getActivity());
        // Adds the wake and show-when-locked window flags; onStop clears the same three flags.
        unlockScreen();
        updateScrolltoSelectedView();
    }

    /**
     * Posts the scroll to the view's queue so it runs after the RecyclerView has been attached and
     * laid out. A bad position string is caught inside the runnable and only printed.
     */
    private void updateScrolltoSelectedView() {
        mRecyclerView.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (getExtra() != null) {
                            int scrollTo = Integer.parseInt(posLongPressed);
                            Log.d(TAG, " TTEST pos = " + scrollTo);
                            mRecyclerView.smoothScrollToPosition(scrollTo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
    }

    /**
     * Always returns true. With no deletion and no drag it sends nothing to the host. Otherwise it
     * deletes index 0 once per entry still in the list, which empties the host list because
     * deleteFromList already removed the deleted entries there. It then sends every name with its
     * checked value, walking from the last entry to the first.
     */
    @Override
    public boolean onBackPressed() {
        Log.i(TAG, "onBackPressed()");
        if (!isItemChecked && !isItemDragged) {
            Log.d(TAG, "Nothing is changed");
        } else {
            int numberOfItemsleft = quickMessageList.size();
            for (QuickMessageSetup temp : quickMessageList) {
                Log.d(TAG, " onStop list items are: " + temp.getName());
            }
            Log.d(TAG, "number of items left in the list: " + numberOfItemsleft);
            // Example: 3 entries left means three calls that each delete host index 0.
            while (numberOfItemsleft > 0) {
                numberOfItemsleft--;
                mHostManagerInterface.getTextinputDelete(mWearableDeviceID, 0, QUICK_MESSAGE);
            }
            // The host calls are made in reverse list order, last entry first.
            for (int i = quickMessageList.size() - 1; i >= 0; i--) {
                Log.d(TAG, "going to insert item: " + quickMessageList.get(i).getName());
                mHostManagerInterface.getTextinputStringCheckedValue(mWearableDeviceID,
                        quickMessageList.get(i).getName(), QUICK_MESSAGE, quickMessageList.get(i).getCheckedValue());
            }
        }
        return true;
    }

    /**
     * Undoes the window flags added by unlockScreen so they do not outlive this screen.
     */
    @Override
    public void onStop() {
        Log.i(TAG, "onStop()");
        super.onStop();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    private void initResource() {
    }

    /**
     * Linear scan of the shared list; it returns 0 for an empty list.
     */
    int getCountChecked() {
        int count = 0;
        for (int i = 0; i < quickMessageList.size(); i++) {
            if (quickMessageList.get(i).isChecked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Marks every entry checked and rebinds all rows so the check boxes match the model.
     */
    public void selectAll() {
        for (int position = 0; position < quickMessageList.size(); position++) {
            quickMessageList.get(position).setChecked(true);
        }
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Clears every entry's check and rebinds all rows.
     */
    public void deselectAll() {
        for (int position = 0; position < quickMessageList.size(); position++) {
            quickMessageList.get(position).setChecked(false);
        }
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing until onCreateOptionsMenu has set mMenuItem.
     */
    private void setVisibility(boolean isvisible) {
        if (mMenuItem != null) {
            mMenuItem.setVisible(isvisible);
        }
    }

    /**
     * Syncs the action bar with the model. It does nothing until startActionMode has created the
     * count label. With none checked, the menu item and delete bar are hidden and the title text
     * is shown; otherwise the count is shown, e.g. "2 selected" when 2 of 5 are checked.
     * Select-all is ticked only when every entry is checked, and the select-all controls are
     * disabled for an empty list.
     */
    public void updateSelectionMenu() {
        boolean allChecked = true;
        int totalCount = quickMessageList.size();
        int count = getCountChecked();
        if (!(mSelectedCountView == null)) {
            if (count == 0) {
                setVisibility(false);
                mSelectedCountView.setText(R.string.settings_select_messages);
                 mDeleteQuickMessage.setVisibility(View.GONE);
            } else {
                setVisibility(true);
                mSelectedCountView.setText(getString(R.string.list_selected, new Object[]{Integer.valueOf(count)}));
                 mDeleteQuickMessage.setVisibility(View.VISIBLE);
            }
            if (totalCount > 0) {
                mSelectAllView.setEnabled(true);
                mSelectAllCheckBox.setEnabled(true);
                mSelectedCountView.setEnabled(true);
                if (totalCount == 0 || count != totalCount) {
                    allChecked = false;
                }
                updateSelectAllState(allChecked);
            } else {
                mSelectAllView.setEnabled(false);
                mSelectAllCheckBox.setEnabled(false);
                mSelectedCountView.setEnabled(false);
            }
        }
    }


    private void updateSelectAllState(boolean checked) {
        mSelectAllCheckBox.setChecked(checked);
    }

    /**
     * Replaces the standard title and home icon with the custom select-all layout and keeps
     * references to its check box, count label and container, which updateSelectionMenu then
     * updates.
     */
    public void startActionMode() {
        ActionBar mActionBar = getActivity().getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.actionbar_checkbox_view, null);
        mSelectAllCheckBox = (CheckBox) customView.findViewById(R.id.select_all_checkbox);
        mSelectedCountView = (LargeSizeTextView) customView.findViewById(R.id.select_all_textview);
        mSelectedCountView.setTypeface(Typeface.create("sec-roboto-condensed", Typeface.BOLD));
        mSelectAllView = customView.findViewById(R.id.custom_layout);

        // Logs usage by type, then toggles the whole list. If any entry is unchecked, all are
        // checked: 5 entries with 3 checked gives totalCount 5 > count 3, so selectAll. Only when
        // all are checked are all cleared.
        mSelectAllCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(QUICK_MESSAGE == 2) {
                    Log.d(TAG, " Call decline SelectAll :: onClick");
                    SALogUtil.insertSALog("212", 2098L, "Select all");
                }else {
                    Log.d(TAG, " Quick Messages SelectAll :: onClick");
                    SALogUtil.insertSALog("208", 2086L, "Select all");
                }
                int totalCount = quickMessageList.size();
                int count = getCountChecked();
                if (totalCount > count) {
                    selectAll();
                } else {
                    deselectAll();
                }
                updateSelectionMenu();
            }
        });
        // updateSelectionMenu is called after the custom view is set, because it returns early
        // until mSelectedCountView exists.
        mActionBar.setCustomView(customView);
        updateSelectionMenu();
        mActionBar.setDisplayShowCustomEnabled(true);
        // Rebinds rows so a position pre-checked in onCreateView shows as checked.
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle("Select Messages");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added earlier so only the delete menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_appsettings_delete, menu);
        // Only the first item of the inflated menu is used; its text view is hidden, so it shows
        // only what the action layout draws.
        mMenuItem = menu.getItem(0);
        mMenuItem.setActionView(R.layout.action_bar_edit_text);
        RelativeLayout badgeLayout = (RelativeLayout) mMenuItem.getActionView();
        Log.d(TAG, "badgeview: " + badgeLayout);
        TextView tv = (TextView) badgeLayout.findViewById(R.id.List_Item_tx);
        Log.d(TAG, "TextView: " + tv);
        tv.setVisibility(View.GONE);
        // Starts visible only for the long-press entry path, matching the entry pre-checked in
        // onCreateView.
        if (getExtra() != null) {
            mMenuItem.setVisible(true);
        } else {
            mMenuItem.setVisible(false);
        }
    }

    /**
     * Disables the list so no toggles or drags change it while the deletion runs. After removing
     * checked entries from the list and the host, it posts the activity's back press after 100 ms
     * on a Handler built on the calling thread.
     */
    private void deleteQuickMessage() {
                        mRecyclerView.setEnabled(false);
               deleteFromList();
               new Handler().postDelayed(
               new Runnable() {
                public void run() {
                getActivity().onBackPressed();
          }
         },100);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Same path as the delete bar: disable, delete, then the delayed back press.
            case R.id.delete_callreject_mesg:
                    mRecyclerView.setEnabled(false);
                   deleteFromList();
                   new Handler().postDelayed(
                   new Runnable() {
                    public void run() {
                    getActivity().onBackPressed();
              }
             },100);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


     @Override
     public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Pan mode moves the window for the keyboard instead of resizing it; resize and
            // ScreenResizeFix handle the height.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // Without this, onCreateOptionsMenu is not called for this fragment and mMenuItem
            // stays null.
            setHasOptionsMenu(true);
     }

     @Override
     public void onResume() {
          Log.d(TAG, "onResume()");
          super.onResume();
     }

     /**
      * Works in two passes. First it marks which indices are checked, then it removes them in
      * ascending order. Each earlier removal shifts later entries down by one, so changeIndex is
      * subtracted. Example: [A,B,C,D] with B and D checked removes index 1, giving [A,C,D], then
      * index 3 - 1 = 2, giving [A,C]. The same shifted index is sent to the host, which keeps the
      * host list aligned with the local one.
      */
     private void deleteFromList() {
        int counter = -1;
        boolean[] checkedArray = null;

        if (quickMessageList != null) {
            checkedArray = new boolean[quickMessageList.size()];
        }

           counter = -1;

        if (quickMessageList != null) {
            for (QuickMessageSetup item : quickMessageList) {
                counter++;
                if (item.isChecked()) {
                    // This flag is what makes onBackPressed rewrite the host list later.
                    isItemChecked = true;
                    checkedArray[counter] = true;
                }

            }

        }

        int changeIndex = 0;
        counter = -1;
        for (boolean deleteItem : checkedArray) {
            counter++;
            if (deleteItem) {
                if (QUICK_MESSAGE == 2) {
                    LoggerUtil.insertLog(getActivity().getApplicationContext(), "S024", "Call reject template deleted");
                    Log.d(TAG, " Call Decline DELETE :: onClick");
                    SALogUtil.insertSALog("211", 2099L, "Delete");
                }else {
                    // The count logged here is always read for type 1, whatever QUICK_MESSAGE is.
                    LoggerUtil.insertLog(getActivity().getApplicationContext(), "G028", "General message deleted", ""+mHostManagerInterface.getTextupdateCount(mWearableDeviceID,1));
                    Log.d(TAG, " Quick Messages DELETE :: onClick");
                    SALogUtil.insertSALog("208", 2087L, "Delete");
                }
                // Local and host removal use the same shifted index, so both lists must match
                // before this loop starts.
                quickMessageList.remove(counter - changeIndex);
                mHostManagerInterface.getTextinputDelete(mWearableDeviceID, counter - changeIndex, QUICK_MESSAGE);
                changeIndex++;
            }
        }
    }

    /**
     * A count of 0 shows the empty view and hides the list; any other count shows the list.
     * Nothing happens before mRecyclerView is assigned.
     */
    private void updateEmptyScreen(int listCount) {
        if (mRecyclerView != null) {

            if (listCount == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            } else {
                mEmptyView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mRecyclerView.setFocusableInTouchMode(false);
            }
            resize();
        }
    }

    /**
     * Adjusts the height of the activity's content child for the keyboard. The keyboard is treated
     * as shown when the hidden part of the window is more than a quarter of the root view's
     * height. Example: root 2000 px, visible frame 1200 px gives a difference of 800 > 500. With
     * the list visible and density 3, the 50 dp margin is (int) 150.5 = 150 px, so the height
     * becomes 2000 - 800 - 150 = 1050.
     */
    private void resize() {
        ScreenResizeFix.flag = mRecyclerView.getVisibility() == View.VISIBLE;
        boolean flag;
        if(mRecyclerView.getVisibility() == View.VISIBLE) {
            flag = true;
        } else {
            flag = false;
        }
        float scale = getActivity().getResources().getDisplayMetrics().density;
        FrameLayout content = (FrameLayout)getActivity().findViewById(android.R.id.content);
        View mChildOfContent = content.getChildAt(0);
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams)mChildOfContent.getLayoutParams();
        // Saved before any change; the hidden-keyboard branch writes this same value back.
        int originalheight = frameLayoutParams.height;
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow =  r.bottom - r.top;
        int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
        int heightDifference = usableHeightSansKeyboard - usableHeightNow;
        if (heightDifference > (usableHeightSansKeyboard/4)) {
            Log.d(TAG, "keyboard is visible");
            // Converts 50 dp to pixels and rounds to the nearest pixel; it is subtracted only
            // while the list is visible.
            int dpAsPixels = (int) (50*scale + 0.5f);
            if(flag) {
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference - dpAsPixels;
            } else {
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference ;
            }
        } else {
            Log.d(TAG, "keyboard is hidden");
            frameLayoutParams.height = originalheight;
        }
        // New layout params take effect only after a layout pass, which this requests.
        mChildOfContent.requestLayout();

    }

    /**
     * Writes the name now at position to into host slot from, one index at a time.
     */
    private void updateCallRejctMsgOrderlist(int from, int to) {
        Log.d(TAG, "updateCallRejctMsgOrderlist" + " from: " + from + " to: " + to + " string at to: "
                + quickMessageList.get(to).getName());
        mHostManagerInterface.getTextinputUpdate(mWearableDeviceID, from, quickMessageList.get(to).getName(), QUICK_MESSAGE);
    }

    /**
     * Clears and drops the shared list; the adapter's reference points at the same list, so it
     * empties too. It also ends any action mode and detaches the adapter and touch listener from
     * the view.
     */
    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy()");

        if (quickMessageList != null) {
            quickMessageList.clear();
            quickMessageList = null;
        }
        if (mquickMessageActionMode != null) {
            mquickMessageActionMode.finish();
            mquickMessageActionMode = null;
        }

        if (mListAdapter != null) {
            mListAdapter = null;
        }
        if (mRecyclerView != null) {
            mRecyclerView.setOnTouchListener(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }
        super.onDestroy();
    }
 /**
  * Lets this screen turn the display on and show over the keyguard while it is in front.
  */
 private void unlockScreen() {
        Log.i(TAG, "unlockScreen()");
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }



    /**
     * Called by a row's drag handle on touch-down; it hands the holder to the touch helper, which
     * then drives onItemMove and drop.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Marks the list as reordered for onBackPressed and swaps the two entries in the shared list.
     * It records the first dragged entry once per drag, until drop resets firstDrag. Equal
     * positions leave the list unchanged.
     */
    public void drag(int from, int to) {
        Log.d(TAG, " drag from " + from + " to " + to);
        isItemDragged = true;
        if (firstDrag == 0) {
            tempString = quickMessageList.get(from);
            firstDrag++;
            Log.d(TAG, "first drag element is: " + tempString);
        }
        if (from != to) {
            Collections.swap(quickMessageList, from, to);
        }

    }


    /**
     * Binds the shared entry list to rows with a check box and drag handle, and takes move and
     * drop callbacks from the touch helper.
     */
    public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder>
            implements ItemTouchHelperAdapter {

        private final OnStartDragListener mDragStartListener;
        /**
         * Same list object as the fragment's quickMessageList, so removals and swaps here change
         * the fragment's model.
         */
        private ArrayList<QuickMessageSetup> mListData;


        public RecyclerListAdapter(Context context, OnStartDragListener dragStartListener, ArrayList<QuickMessageSetup> quickMessageList) {
            mDragStartListener = dragStartListener;
            mListData = quickMessageList;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.setup_delete_callreject_list_item, parent, false);
            return new ItemViewHolder(view);
        }

        /**
         * Each bind captures position in the click listener, so drop calls notifyDataSetChanged to
         * rebind rows after a reorder. The drag handle is hidden when only one entry exists, since
         * there is nothing to reorder.
         */
        @Override
        public void onBindViewHolder(final ItemViewHolder holder, final int position) {
            if (mListData.size() == 1) {
                holder.handleView.setVisibility(View.GONE);
            }
            holder.textView.setText(mListData.get(position).getName());

            // Returning false leaves the touch event unconsumed. On ACTION_DOWN it starts the drag
            // and gives every visible row's check box the static drawable; drop restores the
            // normal drawable.
            holder.handleView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Log.d(TAG, " ACTION DOWN");
                        mDragStartListener.onStartDrag(holder);
                        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                            CheckBox cb = (CheckBox) mRecyclerView.getChildAt(i).findViewById(R.id.cb);
                            cb.setButtonDrawable(mRecyclerView.getResources().getDrawable(R.drawable.manager_checkbox_selector_round_static));
                        }
                    }
                    return false;
                }
            });

            // Sets the check box from the model on each bind, because recycled views keep the
            // previous row's state.
            if (mListData.get(position).isChecked()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            // Logs by type, then toggles the model entry if position is still within the list,
            // refreshes the action bar, and flips the check box directly so the row updates
            // without a rebind.
            holder.itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(QUICK_MESSAGE == 2) {
                        Log.d(TAG, " Call Decline SelectedItem to delete :: onClick");
                        SALogUtil.insertSALog("212", 2100L, "Select/Not select item");
                    }else {
                        Log.d(TAG, " Quick Messages SelectedItem to delete :: onClick");
                        SALogUtil.insertSALog("208", 2088L, "Select/Not select item");
                    }
                    if (mListData.size() > position) {
                        mListData.get(position).toggleChecked();
                    }
                    updateSelectionMenu();

                    if (holder != null) {
                        holder.checkBox.setChecked((!holder.checkBox.isChecked()));
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return mListData.size();
        }

        /**
         * Removes from the shared list and animates the removal; the host is not updated here.
         */
        @Override
        public void onItemDismiss(int position) {
            mListData.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * Logs the direction and template type of the drop; from < to logs as "Drag and drop_Up",
         * from > to as "_Down". It then resets the drag counter so the next drag records its first
         * entry again.
         */
        @Override
        public void drop(int from, int to) {
            Log.d(TAG, "drop from " + from + " to " + to);
            if(QUICK_MESSAGE == 2) {
                if(from < to ) {
                    Log.d(TAG, " Call Decline DropDown :: onClick");
                    SALogUtil.insertSALog("211", 2101L, "Drag and drop_Up");
                } else if( from > to) {
                    Log.d(TAG, " Call Decline DropUp :: onClick");
                    SALogUtil.insertSALog("211", 2102L, "Drag and drop_Down");
                }
                LoggerUtil.insertLog(getActivity().getApplicationContext(), "S019", "Call reject template reorder");
                LoggerUtil.insertLog(getActivity().getApplicationContext(), "S024", "Call reject template reorder");
            } else {
                if(from < to ) {
                    Log.d(TAG, " Quick Messages DropDown :: onClick");
                    SALogUtil.insertSALog("208", 2089L, "Drag and drop_Up");
                } else if( from > to) {
                    Log.d(TAG, " Quick Messages DropUp :: onClick");
                    SALogUtil.insertSALog("208", 2090L, "Drag and drop_Down");
                }
                LoggerUtil.insertLog(getActivity().getApplicationContext(), "S020", "General message template reorder");
            }

            // after drop done intialize first drag initial value to 0
            firstDrag = 0;

            // Rebinds every row so the positions captured in click listeners match the new order.
            mListAdapter.notifyDataSetChanged();
            // After 100 ms, swaps visible rows' check boxes back to the normal selector drawable,
            // undoing the static drawable set on drag start.
            Handler handler = new Handler();
              handler.postDelayed(new Runnable() {
                   @Override
                    public void run() {
                        // This method will be executed once the timer is over
                         Log.d(TAG,"Run method is getting called");
                         for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                            CheckBox cb = (CheckBox) mRecyclerView.getChildAt(i).findViewById(R.id.cb);
                            cb.setButtonDrawable(getActivity().getResources().getDrawable(R.drawable.manager_checkbox_selector));
                         }
                   }
             }, 100);
        }

        /**
         * Called for each move step during a drag: it swaps the entries in the model, then
         * animates the row. Returning true reports that the move was applied.
         */
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            drag(fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        /**
         * Holds the row's text, drag handle, check box and clickable container, looked up once per
         * created view.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

            public final TextView textView;
            public final ImageView handleView;
            public final CheckBox checkBox;
            public final RelativeLayout itemLayout;

            public ItemViewHolder(final View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.List_Item);
                handleView = (ImageView)  itemView.findViewById(R.id.drag_handle);
                checkBox = (CheckBox) itemView.findViewById(R.id.cb);
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.template_list_layout);
            }

            /**
             * The touch helper's select and clear hooks are empty, so rows get no extra visual
             * change while dragged.
             */
            @Override
            public void onItemSelected() {
              }

            @Override
            public void onItemClear() {
              }
        }
    }

}
