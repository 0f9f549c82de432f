/*
 * Keeps a list of wearable apps and finds them by exact package name or by position. A missing
 * match returns null or false instead of throwing. A list passed to the constructor is stored by
 * reference, not copied, so changes made through the caller's list and through this object are
 * shared. Iteration walks that same live list by index.
 */
package com.samsung.android.hostmanager.pm.model;

import android.text.TextUtils;

import com.samsung.android.hostmanager.utils.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class WearableAppsCollection implements IWearableAppsCollection {
    private static final String TAG = "PM:" + WearableAppsCollection.class.getSimpleName();

    protected List<IWearableApplication> mCollection;

    public WearableAppsCollection(List<IWearableApplication> collection) {
        // A null list is rejected at once, so the lookups below can use mCollection without their
        // own null path in normal use.
        if( collection == null )
            throw new UnsupportedOperationException("Can not accept null object");

        mCollection = collection;
    }

    public WearableAppsCollection() {
        mCollection = new LinkedList<IWearableApplication>();
    }

    @Override
    public void add(IWearableApplication app) {
        mCollection.add(app);
    }

    @Override
    public int size() {
        // Returns -1 only when mCollection is null; otherwise it returns the list's own size.
        return mCollection == null ? -1 : mCollection.size();
    }

    @Override
    public IWearableApplication get(String packagename) {
        Log.d(TAG, "get by packagename [" + packagename +"]");
        IWearableApplication res = null;
        // A null or empty package name returns null without scanning, and the same message is
        // logged as for a null list.
        if( mCollection == null || TextUtils.isEmpty(packagename) )
            Log.e(TAG, "collection is null");
        else {
            for( IWearableApplication it : mCollection ) {
                // equals is called on the argument, so an entry with a null package name does not
                // throw. The first match wins, and later duplicates are never returned.
                if( packagename.equals(it.getPackageName()) ) { res = it; break; }
            }
        }
        Log.d(TAG, "get, res [" + res +"]");
        return res;
    }

    @Override
    public IWearableApplication get(int index) {
        Log.d(TAG, "get by index [" + index +"]");
        IWearableApplication res = null;
        // An index equal to or above the size returns null instead of reaching List.get; for
        // example, with 3 entries, index 3 returns null.
        if( mCollection == null || index >= mCollection.size())
            Log.e(TAG, "collection is null");
        else
            res = mCollection.get(index);
        Log.d(TAG, "get, res [" + res +"]");
        return res;
    }

    @Override
    public boolean remove(String packagename) {
        Log.d(TAG, "remove by packagename [" + packagename +"]");
        boolean res = false;
        if( mCollection == null || TextUtils.isEmpty(packagename) )
            Log.e(TAG, "collection is null");
        else {
            for( IWearableApplication it : mCollection ) {
                if( packagename.equals(it.getPackageName()) ) {
                    // The break right after removal stops the for-each loop before its iterator
                    // advances over the changed list, which avoids a
                    // ConcurrentModificationException.
                    mCollection.remove(it);
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    @Override
    public boolean remove(IWearableApplication app) {
        Log.d(TAG, "remove by IWearableApplication [" + app +"]");
        boolean res = false;
        if( mCollection == null )
            Log.e(TAG, "collection is null");
        else {
            // Both contains and remove use the app's equals, and remove deletes only the first
            // equal entry.
            if( mCollection.contains(app) ) {
                mCollection.remove(app);
                res = true;
            }
        }
        Log.d(TAG, "remove, res [" + res +"]");
        return res;
    }

    @Override
    public Iterator<IWearableApplication> iterator() {
        return new WearableIterator();
    }

    /**
     * Reads the live list by position with no copy and no modification check, so adding or
     * removing entries during iteration shifts what the following next calls return.
     */
    private final class WearableIterator implements Iterator<IWearableApplication> {
        private int index = 0;

        @Override
        public boolean hasNext() {
            return index < mCollection.size();
        }

        @Override
        public IWearableApplication next() {
            return mCollection.get(index++);
        }

        @Override
        public void remove() {
            // Steps back to the element that next just returned and deletes it. After next returns
            // element 0, index is 1; remove sets it to 0, so the following next returns the
            // element that was at 1.
            index--;
            mCollection.remove(index);
        }
    }
}
