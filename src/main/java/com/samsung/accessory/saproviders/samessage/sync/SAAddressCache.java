/*
 * Maps message thread ids to lists of participant address strings using two content-provider
 * lookups. First a thread's recipient_ids string is read and split into numeric recipient ids;
 * then those ids are resolved against the canonical-addresses table. The single instance owns
 * three LongSparseArray caches, and the recipient-id cache is shared by both lookup paths. Static
 * entry points guard the instance with SYNC_OBJECT: load() prefetches on a background thread,
 * while get() and getLegacy() query on the caller's thread and wait while a prefetch holds the
 * lock.
 */
package com.samsung.accessory.saproviders.samessage.sync;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.Telephony;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Threads;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import com.samsung.accessory.saproviders.SAProvidersApp;

import java.util.ArrayList;
import java.util.List;

public class SAAddressCache {
    private static final String TAG = "GM/SAAddressCache";
    /**
     * Queried with an optional normal_thread_id parameter; each row gives a thread id and its
     * recipient_ids string.
     */
    public static final Uri URI_IM_THREAD_INFO_BY_THREAD_ID = Uri.parse("content://mms-sms/im-info-by-thread");
    public static final Uri URI_CANONICAL_ADDRESSES = Uri.parse("content://mms-sms/canonical-addresses");

    private static SAAddressCache sInstance;
    /**
     * Set while a background prefetch holds the lock. load() reads it without locking, so a
     * request made during a running prefetch starts no new thread.
     */
    private static boolean isLoading;
    private static final Object SYNC_OBJECT = new Object();

    private Context mContext;
    private Uri mThreadsUri;
    /**
     * Keyed by normal_thread_id; each value lists the thread's resolved addresses in recipient
     * order.
     */
    private LongSparseArray<List<String>> mCache;
    /**
     * Keyed by canonical address row _ID and holding only non-empty addresses. Both paths share
     * it, so ids resolved by one are reused by the other.
     */
    private LongSparseArray<String> mRecipientCache;

    /**
     * Keyed by Threads _ID and filled only by the legacy path.
     */
    private LongSparseArray<List<String>> mLegacyCache;

    /**
     * Creates the singleton outside the lock, then under the lock optionally empties caches and
     * resets isLoading, so a flag left set is cleared.
     */
    public static void init(boolean isClearCache) {
        Log.d(TAG, "load(): needToClear=" + isClearCache);
        if (sInstance == null) {
            sInstance = new SAAddressCache(SAProvidersApp.getContext(), URI_IM_THREAD_INFO_BY_THREAD_ID);
        }
        synchronized (SYNC_OBJECT) {
            if (isClearCache) {
                sInstance.clear();
            }
            isLoading = false;
        }
    }

    private static void initializeIfNot() {
        if (sInstance == null) {
            init(false);
        }
    }

    /**
     * Starts a prefetch, and a null threadId loads every thread the provider returns. Because
     * loadInner passes forceLoad true, threads already in mCache are skipped and only unseen
     * recipient ids are queried.
     */
    public static void load(final Long threadId) {
        initializeIfNot();
        Log.d(TAG, "load(): threadId=" + threadId);

        if (!isLoading) {
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    loadInner(threadId);
                }
            }, "THR:SAAddressCache");
            th.start();
        }
    }

    /**
     * Holds the lock for the whole load, so get() and getLegacy() wait instead of reading a
     * half-built cache.
     */
    private static void loadInner(Long threadId) {
        synchronized (SYNC_OBJECT) {
            Log.d(TAG, "loadInner(): threadId=" + threadId);
            isLoading = true;
            sInstance.load(threadId, true);
            isLoading = false;
        }
    }

    /**
     * Runs the lookup on the caller's thread while holding the lock, so it blocks until any
     * running prefetch finishes.
     */
    public static List<String> get(long threadId) {
        initializeIfNot();
        synchronized (SYNC_OBJECT) {
            Log.d(TAG, "get(): threadId=" + threadId);
            return sInstance.getAddresses(threadId);
        }
    }

    public static List<String> getLegacy(long threadId) {
        initializeIfNot();
        synchronized (SYNC_OBJECT) {
            Log.d(TAG, "getLegacy(): threadId=" + threadId);
            return sInstance.getLegacyAddresses(threadId);
        }
    }

    private SAAddressCache(Context context, Uri logMessageUri) {
        mContext = context;
        mThreadsUri = logMessageUri;
        mCache = new LongSparseArray<List<String>>();
        mRecipientCache = new LongSparseArray<String>();
        mLegacyCache = new LongSparseArray<List<String>>();
    }

    /**
     * forceLoad true means "load only what is missing": it returns early for a cached thread and
     * later skips recipient ids already resolved. With false, as from getAddresses, the provider
     * is queried again on every call.
     */
    private void load(Long threadId, boolean forceLoad) {
        if (forceLoad && threadId != null && mCache.indexOfKey(threadId) >= 0) {
            Log.d(TAG, "load(): already loaded, threadId=" + threadId);
            return;
        }

        Log.d(TAG, "load(): thread=" + threadId + ", forceLoad=" + forceLoad);

        LongSparseArray<List<Long>> recipientIdsList = new LongSparseArray<List<Long>>();
        loadRecipientIdsList(threadId, recipientIdsList);
        loadAddresses(recipientIdsList, forceLoad, false);
    }

    /**
     * Adds one entry per returned row. On a null or closed cursor, or any exception, the map stays
     * empty or partial, and missing threads then get no cache entry.
     */
    private void loadRecipientIdsList(Long threadId, LongSparseArray<List<Long>> recipientIdsList) {
        Uri uri = mThreadsUri;
        if (threadId != null) {
            uri = uri.buildUpon().appendQueryParameter("normal_thread_id", threadId.toString()).build();
        }

        Cursor c = null;

        try {
            c = mContext.getContentResolver().query(uri,
                    new String[] {"normal_thread_id", Telephony.Threads.RECIPIENT_IDS},
                    null  /* selection */, null  /* selectionArgs */, null  /* order */);

            if (c == null || c.isClosed()) {
                return;
            }

            while (c.moveToNext()) {
                long id = c.getLong(c.getColumnIndex("normal_thread_id"));
                String recipientIds = c.getString(c.getColumnIndex(Telephony.Threads.RECIPIENT_IDS));
                List<Long> recipientIdList = new ArrayList<>();

                if (!TextUtils.isEmpty(recipientIds)) {
                    // Separators are semicolon, comma or a single space, so "3;5 7" gives [3, 5,
                    // 7]. Adjacent separators such as "3, 5" yield an empty token, which fails
                    // parsing and is only logged.
                    for (String recipientId : recipientIds.split(";|,| ")) {
                        try {
                            recipientIdList.add(Long.parseLong(recipientId));
                        } catch (NumberFormatException e) {
                            Log.d(TAG, "loadRecipientIdsList(): Parsing error, " + recipientId);
                        }
                    }
                }

                // A thread with blank recipient_ids still gets an empty list, so it ends up cached
                // with no addresses rather than missing.
                recipientIdsList.put(id, recipientIdList);
            }
        } catch (Exception e) {
            Log.d(TAG, "loadRecipientIdsList(): failed!", e);

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Gathers the recipient ids that need lookup, resolves them in one IN query, then builds each
     * thread's address list from mRecipientCache. isLegacy chooses which thread cache receives the
     * results.
     */
    private void loadAddresses(LongSparseArray<List<Long>> recipientIdsList, boolean forceLoad, boolean isLegacy) {
        List<Long> recipientIdList = new ArrayList<Long>();
        // Ids shared by several threads are added more than once, and the IN clause tolerates the
        // repeats.
        for (int i = 0; i < recipientIdsList.size(); ++i) {
            List<Long> recipientIds = recipientIdsList.valueAt(i);
            for(Long recipientId : recipientIds) {
                if (forceLoad && mRecipientCache.indexOfKey(recipientId) >= 0) {
                    continue;
                }
                recipientIdList.add(recipientId);
            }
        }
        // When every id is already resolved or the threads have none, the query is skipped, but
        // the per-thread lists below are still rebuilt from the cache.
        if (recipientIdList.isEmpty()) {
            Log.d(TAG, "loadAddresses(): nothing to load");
        } else {
            Log.d(TAG, "loadAddresses(): load new " + recipientIdList.size() + " recipients=" + recipientIdList);

            Uri uri = URI_CANONICAL_ADDRESSES;
            // The ids are parsed longs joined into the clause, so [3, 5] gives "_id IN (3,5)".
            String selection = BaseColumns._ID + " IN (" + TextUtils.join(",", recipientIdList) + ")";

            Cursor cursor = null;

            try {
                cursor = mContext.getContentResolver().query(uri,
                        null  /* projection */, selection,
                        null  /* selectionArgs */,
                        null  /* order */,
                        null  /* cancellationSignal */);

                // Returning here leaves the method before the per-thread loop, so no thread is
                // cached on this call. A thrown exception instead falls through to that loop.
                if (cursor == null || cursor.isClosed()) {
                    return;
                }

                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                    String address = cursor.getString(cursor.getColumnIndex(Mms.Addr.ADDRESS));

                    if (!TextUtils.isEmpty(address)) {
                        mRecipientCache.put(id, address);
                    }
                }

            } catch (Exception e) {
                Log.d(TAG, "loadAddresses(): failed!", e);

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Ids without a resolved address are dropped. If thread 12 has recipients [3, 5] and only
        // 3 resolved to "a3", thread 12 caches ["a3"]. An existing entry for the thread is
        // replaced.
        for (int i = 0; i < recipientIdsList.size(); ++i) {
            Long threadId = recipientIdsList.keyAt(i);
            List<Long> recipientIds = recipientIdsList.valueAt(i);
            List<String> addresses = new ArrayList<String>();
            for (Long recipientId : recipientIds) {
                int index = mRecipientCache.indexOfKey(recipientId);
                if (index >= 0) {
                    addresses.add(mRecipientCache.valueAt(index));
                }
            }
            if (isLegacy) {
                mLegacyCache.put(threadId, addresses);
            } else {
                mCache.put(threadId, addresses);
            }
            Log.d(TAG, "loadAddresses(): loaded, threadId=" + threadId + ", addresses=" + addresses);
        }
    }

    /**
     * Returns the cached list itself. The result is null when the provider gave no row for the
     * thread or returned no usable cursor.
     */
    private List<String> getAddresses(long threadId) {
        load(threadId, false);
        int index = mCache.indexOfKey(threadId);

        if (index < 0) {
            Log.d(TAG, "getAddresses(): thread's addresses not cached, threadId=" + threadId);
            return null;
        }

        Log.d(TAG, "getAddresses(): threadId=" + threadId + ", cached addresses=" + mCache.valueAt(index));

        return mCache.valueAt(index);
    }

    /**
     * Mirrors load() for the Threads table path and stores its results in mLegacyCache.
     */
    private void loadLegacy(Long threadId, boolean forceLoad) {
        if (forceLoad && mLegacyCache.indexOfKey(threadId) >= 0) {
            Log.d(TAG, "loadLegacy(): already loaded, threadId=" + threadId);
            return;
        }

        Log.d(TAG, "loadLegacy(): thread=" + threadId + ", forceLoad=" + forceLoad);

        LongSparseArray<List<Long>> recipientIdsList = new LongSparseArray<List<Long>>();
        loadLegacyRecipientIdsList(threadId, recipientIdsList);
        loadAddresses(recipientIdsList, forceLoad, true);
    }

    /**
     * Looks up only the single given thread; a null id leaves the map empty, so nothing is cached.
     */
    private void loadLegacyRecipientIdsList(Long threadId, LongSparseArray<List<Long>> recipientIdsList) {
        if (threadId == null) {
            Log.d(TAG, "loadLegacyRecipientIdsList threadId null");
            return;
        }
        // Queries the Threads provider with the simple and integrated parameters and selects the
        // row whose _ID matches.
        Uri uri1 = Threads.CONTENT_URI.buildUpon()
                .appendQueryParameter("simple","true")
                .appendQueryParameter("integrated","true")
                .build();

        // The id is a number written straight into the selection, so 12 gives "_id = 12".
        String selection = BaseColumns._ID + " = " + Long.toString(threadId);

        Cursor cursor = null;

        try {
            cursor = mContext.getContentResolver().query(uri1,
                    new String[] {BaseColumns._ID, Threads.RECIPIENT_IDS},
                    selection,
                    null  /* selectionArgs */,
                    null  /* order */);

            if (cursor == null || cursor.isClosed()) {
                Log.d(TAG, "query recipient_ids cursor : "+cursor);
                return;
            }

            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                String recipientIds = cursor.getString(cursor.getColumnIndex(Threads.RECIPIENT_IDS));

                List<Long> recipientIdList = new ArrayList<>();

                if (!TextUtils.isEmpty(recipientIds)) {
                    for (String recipientId : recipientIds.split(";|,| ")) {
                        try {
                            recipientIdList.add(Long.parseLong(recipientId));
                        } catch (NumberFormatException e) {
                            Log.d(TAG, "loadLegacyRecipientIdsList(): Parsing error, " + recipientId);
                        }
                    }
                    Log.d(TAG, "loadLegacyRecipientIdsList recipientId ");
                } else {
                    Log.d(TAG, "recipient_ids is : " + recipientIds);
                }

                // As on the normal path, an empty list is stored, so the thread is cached with no
                // addresses.
                recipientIdsList.put(id, recipientIdList);
            }
        } catch (Exception e) {
            Log.d(TAG, "loadLegacyRecipientIdsList(): failed!", e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same contract as getAddresses, but against mLegacyCache. It returns null when the Threads
     * query produced no row for the id.
     */
    private List<String> getLegacyAddresses(long threadId) {
        loadLegacy(threadId, false);
        int index = mLegacyCache.indexOfKey(threadId);

        if (index < 0) {
            Log.d(TAG, "getLegacyAddresses(): thread's addresses not cached, threadId=" + threadId);
            return null;
        }

        Log.d(TAG, "getAddresses(): threadId=" + threadId + ", cached addresses=" + mLegacyCache.valueAt(index));

        return mLegacyCache.valueAt(index);
    }

    /**
     * Empties the normal thread cache and the shared recipient cache; mLegacyCache keeps its
     * entries. getLegacy still re-queries and replaces an entry on its next call, because that
     * path runs with forceLoad false.
     */
    private void clear() {
        mCache.clear();
        mRecipientCache.clear();
    }
}
