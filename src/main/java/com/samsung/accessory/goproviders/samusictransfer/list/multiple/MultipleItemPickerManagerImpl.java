/*
 * Records which item ids a multi-select list has checked. An ArrayList keeps the order in which
 * ids were checked and a HashSet gives fast lookups, and each mutator changes both so they hold
 * the same ids. setItemChecked and removeCheckedItemIds change the selection one id or a batch at
 * a time. updateCheckedItems replaces the whole selection and then calls the listener stored by
 * setOnUpdateCheckedItemsListener.
 */
package com.samsung.accessory.goproviders.samusictransfer.list.multiple;

import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MultipleItemPickerManagerImpl implements MultipleItemPickerManager {
    private static final String TAG = MultipleItemPickerManagerImpl.class.getSimpleName();
    /**
     * getCheckedItemIds returns this list itself rather than a copy, so callers see every later
     * change.
     */
    private final ArrayList<Long> mCheckedItemIds = new ArrayList<>();
    private final HashSet<Long> mCheckedItemIdsHashSet = new HashSet<>();
    private OnUpdateCheckedItemsListener mOnUpdateCheckedItemListener;

    @Override
    public void setItemChecked(long id, boolean value) {
        iLog.d(TAG, "setItemChecked id: " + id + ", value : " + value);
        if (value) {
            // The set check keeps duplicates out of the list: checking id 5 twice leaves a single
            // entry.
            if (!mCheckedItemIdsHashSet.contains(id)) {
                mCheckedItemIdsHashSet.add(id);
                mCheckedItemIds.add(id);
            }
        } else {
            mCheckedItemIdsHashSet.remove(id);
            // Boxing to Long selects remove(Object), which removes by value; a primitive argument
            // would select remove(int) and treat the id as an index.
            mCheckedItemIds.remove(Long.valueOf(id));
        }
    }

    @Override
    public boolean isItemChecked(long id) {
        return mCheckedItemIdsHashSet.contains(id);
    }

    @Override
    public int getCount() {
        int count = mCheckedItemIdsHashSet.size();
        iLog.d(TAG, "getCount : " + count);
        return count;
    }

    @Override
    public List<Long> getCheckedItemIds() {
        return mCheckedItemIds;
    }

    @Override
    public void removeCheckedItemIds(List<Long> removeIds) {
        mCheckedItemIds.removeAll(removeIds);
        mCheckedItemIdsHashSet.removeAll(removeIds);
    }

    @Override
    public void updateCheckedItems(final long[] checkedItemIds) {
        iLog.d(TAG, "updateCheckedItems");
        // With no listener registered the whole call is skipped and the selection stays as it was.
        // Otherwise the array's ids replace both collections before the listener runs.
        if (mOnUpdateCheckedItemListener != null) {
            mCheckedItemIds.clear();
            mCheckedItemIdsHashSet.clear();
            for (long id : checkedItemIds) {
                mCheckedItemIds.add(id);
                mCheckedItemIdsHashSet.add(id);
            }

            mOnUpdateCheckedItemListener.onUpdateCheckedItems();
        }
    }

    @Override
    public void setOnUpdateCheckedItemsListener(OnUpdateCheckedItemsListener listener) {
        iLog.d(TAG, "setOnUpdateCheckedPlaylistItemsListener");
        mOnUpdateCheckedItemListener = listener;
    }
}
