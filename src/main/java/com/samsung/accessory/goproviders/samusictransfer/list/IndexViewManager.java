/*
 * Manages a fast-scroll index bar beside a fragment's list. The constructor creates an
 * IndexScrollView, hides the list's own scrollbars and sets the bar's side from the layout
 * direction. setIndexViewEnabled reserves or frees end margin on the list and shows or hides the
 * bar. While the bar is enabled, swapCursor shows it only for a non-empty cursor and rebuilds a
 * CursorIndexer over the column named by the IndexViewable. Moving along the bar scrolls the list
 * to the matching row. The bar is attached to the root only while visible.
 */
package com.samsung.accessory.goproviders.samusictransfer.list;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.widget.MusicListView;

public final class IndexViewManager {
    private static final String TAG = IndexViewManager.class.getSimpleName();

    private final ViewGroup mRoot;
    private final IndexScrollView mIndexScrollView;
    private final ListViewFragment mFragment;
    private final ListViewFragment.IndexViewable mIndexViewable;

    /**
     * True exactly while mIndexScrollView is added to mRoot; only setVisible changes it, keeping
     * the two in step.
     */
    private boolean mVisible;
    private boolean mIndexViewEnabled;
    private String[] mIndexCharArray;

    private final IndexScrollView.OnIndexBarEventListener mOnIndexBarEventListener
            = new IndexScrollView.OnIndexBarEventListener() {
        @Override
        public void onPressed(float v) {
            // nothing
        }

        @Override
        public void onReleased(float v) {
            // nothing
        }

        @Override
        public void onIndexChanged(int index) {
            // The listener can fire when the fragment has no list view, so it does nothing in that
            // case.
            MusicListView listView = mFragment.getListView();
            if (listView != null) {
                int listViewItemCount = mFragment.getAdapter().getCount();
                // The index counts data rows, so header views shift it. Example: index 5 with 1
                // header gives 6; with 4 items that is clamped to 4, the last data row. With 0
                // items nothing is clamped.
                int selectIndex = index + listView.getHeaderViewsCount();
                int lastDataIndex = listViewItemCount + listView.getHeaderViewsCount() - 1;
                if (selectIndex > lastDataIndex && listViewItemCount > 0) {
                    selectIndex = lastDataIndex;
                }
                // A top offset of 0 puts the chosen row flush with the list's top edge.
                listView.setSelectionFromTop(selectIndex, 0);
            }
        }
    };

    public IndexViewManager(ListViewFragment fragment, ViewGroup root, ListViewFragment.IndexViewable indexViewable) {
        mFragment = fragment;
        mRoot = root;

        Activity activity = mFragment.getActivity();
        MusicListView listView = mFragment.getListView();

        // The list's own scrollbars are turned off so they do not compete with the index bar at
        // the edge.
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);

        mIndexViewable = indexViewable;
        mIndexScrollView = new IndexScrollView(activity);

        Resources activityRes = activity.getApplicationContext().getResources();
        // Index bar gravity: 1 for left-to-right layouts, 0 otherwise
        mIndexScrollView.setIndexBarGravity(
                (activityRes.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR)
                ? 1 : 0);
        mIndexScrollView.setOnIndexBarEventListener(mOnIndexBarEventListener);
    }

    /**
     * When the index is disabled, the cursor is ignored. A null or empty cursor hides the bar and
     * leaves the previous indexer in place.
     */
    public void swapCursor(Cursor cursor) {
        if (mIndexViewEnabled) {
            boolean visible = cursor != null && cursor.getCount() > 0;

            setVisible(visible);

            if (visible) {
                // The index letters are re-read from resources on every visible swap, so they
                // follow the current locale configuration.
                mIndexCharArray = mFragment.getResources().getStringArray(R.array.index_string_array);

                mIndexScrollView.setIndexer(new CursorIndexer(
                        cursor,
                        cursor.getColumnIndex(mIndexViewable.getColumnName()),
                        mIndexCharArray,
                        0
                ));
                mIndexScrollView.invalidate();
            }
        }
    }

    /**
     * Calls with an unchanged value do nothing. Enabling shows the bar at once, even before any
     * data arrives; the next swapCursor then hides it again if the cursor is empty.
     */
    public void setIndexViewEnabled(boolean enabled) {
        Log.d(TAG, "setIndexViewEnabled - mIndexViewEnabled :  " + mIndexViewEnabled + ", enabled : " + enabled);

        if (mIndexViewEnabled != enabled) {
            // The list is assumed to sit in a parent whose layout params carry margins; the end
            // margin makes room for the bar.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mFragment.getListView().getLayoutParams();

            if (enabled) {
                lp.setMarginEnd(mFragment.getResources().getDimensionPixelSize(
                        R.dimen.music_transfer_list_index_spacing_end));
            } else {
                lp.setMarginEnd(0);
            }
            // The params are set again so the margin change is applied to the list.
            mFragment.getListView().setLayoutParams(lp);

            mIndexViewEnabled = enabled;

            setVisible(mIndexViewEnabled);
        }
    }

    public boolean getVisible() {
        return mVisible;
    }

    private void setVisible(boolean visible) {
        Log.d(TAG, "setVisible - mVisible :  " + mVisible + ", visible : " + visible);

        // The guard avoids adding the view twice, which addView rejects for a child that already
        // has a parent, and avoids removing a view that is not attached.
        if (mVisible != visible) {
            mVisible = visible;

            if (mVisible) {
                mRoot.addView(mIndexScrollView);
                mIndexScrollView.setVisibility(View.VISIBLE);
            } else {
                // The bar is marked GONE before it is detached from the root.
                mIndexScrollView.setVisibility(View.GONE);
                mRoot.removeView(mIndexScrollView);
            }
        }
    }

}
