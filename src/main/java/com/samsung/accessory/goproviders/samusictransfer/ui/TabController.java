/*
 * Builds the row of list-type tabs in the activity's TabHost and keeps it in step with the
 * selection. The constructor picks tab ids from LIBRARY_ITEM_IDS using the activity's
 * DeviceManager checks, then adds one tab per id in that order, so a tab's position equals its
 * index in mTabIds, and sets spoken labels. setTabSelected chooses a tab by list type, and the
 * TabHost then calls mOnTabChangeListener, which records the id, informs the registered listener,
 * centres the tab in the scroll view and refreshes the labels. A reflection write to TabHost's
 * current-tab field keeps the adds from selecting a tab before setTabSelected runs.
 */
package com.samsung.accessory.goproviders.samusictransfer.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.device.DeviceManager;
import com.samsung.accessory.goproviders.samusictransfer.utils.ListUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TabController {
    static final String TAG = TabController.class.getSimpleName();

    /**
     * List types offered as tabs, in display order; the constructor may swap the first entry or
     * drop the last one depending on the device.
     */
    private static final int[] LIBRARY_ITEM_IDS = new int[] {
            65540,
            1114113,
            65538,
            65539,
            65543,
    };

    public interface OnTabSelectedItemChangedListener {
        void onTabSelectedItemChanged(int listType);
    }

    private final Activity mActivity;
    private final TabHost mTabHost;
    private TabTalkBack mTalkBack;
    
    /** ListType(d) */
    private List<Integer> mTabIds = new ArrayList<Integer>();

    private OnTabSelectedItemChangedListener mOnTabSelectedItemListener;
    /**
     * The selected tab's tag parsed back to its list type. It is 0 until the first tab change; 0
     * matches no entry, so findPosition gives -1.
     */
    private int mCurrentTabId;

    public TabController(Activity activity) {
        mActivity = activity;
        mTabHost = (TabHost) mActivity.findViewById(android.R.id.tabhost);
        mTabHost.setup();

        mTabHost.setOnTabChangedListener(mOnTabChangeListener);
        mTabHost.getTabWidget().setFocusable(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Spoken tab labels are only set up on Lollipop and later; elsewhere mTalkBack stays
            // null and every TalkBack step is skipped.
            mTalkBack = new TabTalkBack(mActivity, mTabHost);
        }

        // Parks TabHost's current index at Integer.MAX_VALUE so addTab does not auto-select the
        // first tab, and fire onTabChanged, while tabs are still being added.
        // setTabSelectedInternal undoes this on its first call.
        resetCurrentTab(Integer.MAX_VALUE);
        mTabIds = new ArrayList<Integer>();

        DeviceManager manager = null;
        if (mActivity instanceof DeviceManager) {
            manager = (DeviceManager) mActivity;
        }
        // Without a DeviceManager no ids are collected and the TabHost gets no tabs.
        if (manager != null) {
            tabId:
            for (int id : LIBRARY_ITEM_IDS) {
                switch (id) {
                // Example: on a device without the native player, 65540 is replaced by 1048580 in
                // the same first slot, so the tab order is kept.
                case 65540:
                    if (!manager.hasNativeMusicPlayer()) {
                        id = 1048580;
                    }
                    break;
                case 65543:
                    // When this device check fails, 65543 is left out entirely; the labelled
                    // continue skips the add below.
                    if (!manager.isSamsungDevice()) {
                        continue tabId;
                    }
                    break;
                }
                mTabIds.add(id);
            }
        }

        for (int tabId : mTabIds) {
            addTabInternal(tabId);
        }

        if (mTalkBack != null) {
            // -1 means no single tab is relabelled a second time; every tab still gets its
            // name-and-order label.
            mTalkBack.setTabsTts(-1);
        }
    }

    public void setOnTabSelectedItemChangedListener(OnTabSelectedItemChangedListener l) {
        this.mOnTabSelectedItemListener = l;
    }

    private void addTabInternal(int tabId) {
        // The title comes from the list type. The tag is the list type as text, which onTabChanged
        // parses back.
        int titleId = ListUtils.getListTypeTextResId(tabId);
        View v = mActivity.getLayoutInflater().inflate(R.layout.music_transfer_tab_widget, null);
        TextView tab = (TextView) v.findViewById(R.id.title);
        tab.setText(titleId);

        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(Integer.toString(tabId))
                .setIndicator(v);
        // TabHost needs content for each tab, so a blank zero-size view is given; the tabs here
        // only act as a selector.
        tabSpec.setContent(new DummyTabFactory(mActivity));
        mTabHost.addTab(tabSpec);

        // mTabIds already holds every id, so findPosition returns this new tab's child index.
        final View tabView = mTabHost.getTabWidget().getChildAt(findPosition(tabId));
        tabView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        tabView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
    }

    private int findPosition(int tabId) {
        // Returns -1 for a list type that has no tab.
        return mTabIds.indexOf(tabId);
    }

    public final void setTabSelected(int listType) {
        int index = findPosition(listType);
        // An unknown list type falls back to the first tab.
        if (index < 0) {
            index = 0;
        }
        setTabSelectedInternal(index);

        if (mTalkBack != null) {
            mTalkBack.speechCurrentTab();
        }
    }

    private void setTabSelectedInternal(int index) {
        // If the constructor's MAX_VALUE is still in place, it becomes -1, TabHost's no-tab value,
        // so setCurrentTab does not try to close a previous tab at an out-of-range index.
        if (mTabHost.getCurrentTab() == Integer.MAX_VALUE) {
            resetCurrentTab(-1);
        }
        mTabHost.setCurrentTab(index);

        // Bolds the selected title and sets every other title to normal, keeping each title's font
        // family.
        int tabCount = mTabHost.getTabWidget().getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View v = mTabHost.getTabWidget().getChildAt(i);
            TextView tv = (TextView) v.findViewById(R.id.title);
            int fontStyle = Typeface.NORMAL;
            if (i == index) {
                fontStyle = Typeface.BOLD;
            }
            tv.setTypeface(Typeface.create(tv.getTypeface(), fontStyle));
        }
    }

    private void changeFocus(boolean focusable) {
        int tabCount = mTabHost.getTabWidget().getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View v = mTabHost.getTabWidget().getChildAt(i);
            v.setFocusable(focusable);
        }
    }

    private void scrollSelector() {
        HorizontalScrollView scrollView =
                (HorizontalScrollView) mActivity.findViewById(R.id.horizontal_tab_scroll);
        if (scrollView != null) {
            int scrollWidth = scrollView.getWidth();
            View view = mTabHost.getCurrentTabView();
            if (view != null) {
                int tabWidth = view.getWidth();
                // Centres the tab. E.g. scroll width 720, tab width 200 and tab left 900 give 900
                // - (720 - 200) / 2 = 640.
                int pos = view.getLeft() - ((scrollWidth - tabWidth) / 2);
                scrollView.smoothScrollTo(pos, scrollView.getScrollY());
            }
        }
    }

    private TabHost.OnTabChangeListener mOnTabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            // Changes that arrive after the activity is destroyed are ignored, so no views or
            // listener are touched.
            if (mActivity.isDestroyed()) {
                return;
            }

            int tabCount = mTabIds.size();
            // Speech tab name and order for current tab.
            if (mTalkBack != null) {
                // Relabels the previously selected tab before mCurrentTabId moves on. On the first
                // change findPosition gives -1, and no view is found at that index.
                mTalkBack.setTabViewTts(findPosition(mCurrentTabId), tabCount);
            }

            // Tabs are made unfocusable while focus moves; the delayed task below makes them
            // focusable again.
            changeFocus(false);

            // Tags were made with Integer.toString in addTabInternal, so this parse gets back the
            // list type.
            mCurrentTabId = Integer.parseInt(tabId);
            if (mOnTabSelectedItemListener != null) {
                mOnTabSelectedItemListener.onTabSelectedItemChanged(mCurrentTabId);
            }

            // Posted so the scroll runs after the new selection is laid out and the tab's position
            // is current.
            mTabHost.post(new Runnable() {
                public void run() {
                    scrollSelector();
                }
            });

            // Speech tab name and order for next tab.
            if (mTalkBack != null) {
                mTalkBack.setTabViewTts(findPosition(mCurrentTabId), tabCount);

                // After 300 ms focus moves into the tab content, and then the tabs become
                // focusable again.
                final int DELAY_FOCUS_CHANGE = 300;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTabHost.getTabContentView().requestFocus(View.FOCUS_FORWARD);
                        changeFocus(true);
                    }
                }, DELAY_FOCUS_CHANGE);
            }
        }
    };

    public void setFocusable(boolean focusable, boolean requestFocus) {
        // Focus moves into the content only when the tabs become focusable and requestFocus is
        // set.
        if (focusable && requestFocus) {
            mTabHost.getTabContentView().requestFocus(View.FOCUS_FORWARD);
        }

        int tabCount = mTabHost.getTabWidget().getTabCount();
        for (int i = 0; i < tabCount; i++) {
            View v = mTabHost.getTabWidget().getChildAt(i);
            v.setFocusable(focusable);
        }
    }

    /**
     * Writes TabHost's private mCurrentTab by reflection. If the field is absent or cannot be
     * written, the error is only logged and the value is left as it was.
     */
    private void resetCurrentTab(int value) {
        try {
            Field currentTabField = mTabHost.getClass().getDeclaredField("mCurrentTab");
            currentTabField.setAccessible(true);
            currentTabField.setInt(mTabHost, value);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "resetCurrentTab() - NoSuchFieldException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "resetCurrentTab() - IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "resetCurrentTab() - IllegalAccessException");
        }
    }

    private static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /**
     * Builds TalkBack content descriptions for the tabs and triggers announcements of the selected
     * one. mHandler is bound to the thread that creates this object.
     */
    private static final class TabTalkBack {
        private static final String COMMA = ", ";
        private static final int INVALID_POSITION = -1;
        private final Handler mHandler = new Handler();
        private final Context mContext;
        private final TabHost mTabHost;
        private Runnable mAccessibilityEventRunnable;

        public TabTalkBack(Context context, TabHost tabHost) {
            mContext = context;
            mTabHost = tabHost;
            // The task announces whichever tab is current when it runs, not the tab that was
            // current when it was posted.
            setAccessibilityEventRunnable(new Runnable() {
                public void run() {
                    View v = mTabHost.getCurrentTabView();
                    if (v != null) {
                        v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }
                }
            });
        }

        private void setTabsTts(int position) {
            int tabCount = mTabHost.getTabWidget().getTabCount();
            for (int i = 0; i < tabCount; i++) {
                setTabViewTts(i, tabCount);
            }
            // A position of 0 or more relabels that one tab again after the full pass.
            if ((position > INVALID_POSITION)) {
                setTabViewTts(position, tabCount);
            }
        }

        private String getTabTts(CharSequence title, int position, int tabCount) {
            // E.g. position 1 of 5 tabs gives the tts_tab text for the title, then a comma and
            // space, then tts_tab_n_of_n filled with 2 and 5, because order is counted from 1.
            return String.format(mContext.getString(R.string.tts_tab), title) + COMMA
                    + getTabOrderText(position, tabCount);
        }

        private String getTabOrderText(int position, int tabCount) {
            return String.format(mContext.getString(R.string.tts_tab_n_of_n),
                    position + 1, tabCount);
        }

        private void speechCurrentTab() {
            final int DELAY_FOR_ACCESSIBILITY_EVENT = 1000;
            // Waits one second before announcing the current tab.
            mHandler.postDelayed(mAccessibilityEventRunnable,
                    DELAY_FOR_ACCESSIBILITY_EVENT);
        }

        private void setAccessibilityEventRunnable(Runnable runnable) {
            mAccessibilityEventRunnable = runnable;
        }

        private void setTabViewTts(int position, int tabCount) {
            // A position outside the tab range gives a null view and is ignored.
            View v = mTabHost.getTabWidget().getChildTabViewAt(position);
            if (v != null) {
                TextView tv = (TextView) v.findViewById(R.id.title);
                v.setContentDescription(getTabTts(tv.getText(), position, tabCount));
            }
        }
    }
}
