/*
 * Watches the VIP list URI and debounces changes by 100 ms on a main-looper handler. When that
 * delay passes, it reads the whole list on a background AsyncTask and sends it to the provider if
 * its set of email addresses differs from the set sent last time. Each new handler message cancels
 * the previous task before starting another. mSentVipListSet holds the addresses last sent and is
 * updated only when a provider instance is there to send them.
 */
package com.samsung.accessory.saproviders.saemail.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailNotiLogs;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailProviderImpl;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailUtils;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_DeviceToGear;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SAEmailPrioritySenderObserver extends ContentObserver {
    private static final String TAG = "SAEmailPrioritySenderObserver";
    private Context mContext;
    /**
     * Null until the first send, so the first read always counts as a change.
     */
    private HashSet<String> mSentVipListSet;
    private final Handler mSendHandler;



    public SAEmailPrioritySenderObserver(Handler handler, Context context) {
        super(handler);
        mContext = context;

        // Runs on the main looper, so the task below is created and started on the main thread
        // while its query runs in the background.
        mSendHandler = new Handler(Looper.getMainLooper()) {
        	// Holds the task in progress so that the next message can cancel it.
        	public AsyncTask<Void, Void, Void> mSendTask;
			@Override
            public void handleMessage(Message msg) {
                if (mSendTask != null) {
                    // cancel(true) may interrupt the running task, but its query can still finish;
                    // the isCancelled check below keeps a cancelled task from sending.
                    mSendTask.cancel(true);
                    mSendTask = null;
                }
                mSendTask = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        Cursor cursor = null;
                        HashSet<String> vipList = new HashSet<String>();
                        List<SAEmailJsonDM_DeviceToGear.EmailVipListIndMessageParam> itemList = new ArrayList<SAEmailJsonDM_DeviceToGear.EmailVipListIndMessageParam>();

                        final Uri URI = SAEmailConfig.getVipListUri();

                        try {
                            cursor = mContext.getContentResolver().query(URI, null, null, null,
                                    null);

                            // A null or empty cursor leaves both collections empty and skips the
                            // loop.
                            if (cursor != null && cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                do {
                                    final String email = cursor.getString(cursor
                                            .getColumnIndex("EmailAddress"));
                                    final String name = cursor.getString(cursor
                                            .getColumnIndex("DisplayName"));
                                    final int id = cursor.getInt(cursor
                                            .getColumnIndex("_id"));
                                    // The set holds only email addresses, so a change in only a
                                    // display name or an id, with the same addresses, is not
                                    // treated as a change.
                                    vipList.add(email);
                                    itemList.add(new SAEmailJsonDM_DeviceToGear.EmailVipListIndMessageParam(
                                            id, email, name));
                                } while (cursor.moveToNext());
                            }

                            if (!isCancelled()) {
                                boolean isChanged = false;
                                if (mSentVipListSet == null) {
                                    isChanged = true;
                                } else if (!mSentVipListSet.equals(vipList)) {
                                    isChanged = true;
                                }

                                if (isChanged) {
                                    // An emptied list is still sent as one entry with id 0 and a
                                    // null email and name, rather than as no entries.
                                    if (itemList.size() == 0) {
                                        SAEmailNotiLogs
                                                .LogD(TAG, "vip list item is 0.");
                                        itemList.add(new SAEmailJsonDM_DeviceToGear.EmailVipListIndMessageParam(
                                                0, null, null));
                                    } else {
                                        SAEmailNotiLogs.LogD(TAG,
                                                "vip list item is " + itemList.size());
                                    }
                                    SAEmailNotiLogs
                                            .LogD(TAG,
                                                    "vip list item is changed.");

                                    SAEmailProviderImpl provider = SAEmailProviderImpl.getInstance();
                                    if (provider != null) {
                                        provider.sendVIPListData(itemList);
                                        // Updated only when a provider exists, so a skipped send
                                        // is compared against the old set on the next change.
                                        mSentVipListSet = vipList;
                                    }
                                } else {
                                    SAEmailNotiLogs
                                            .LogD(TAG,
                                                    "vip list item is not changed item.");
                                }

                            }
                        } catch (SQLiteException e) {
                            // Query failures are logged, and the cursor is closed in finally in
                            // every case.
                            SAEmailNotiLogs.LogE(TAG,
                                    "onChange : " + e.toString());
                        } finally {
                            SAEmailUtils.closeCursor(cursor);
                        }
                        return null;
                    }
                };

                mSendTask.execute();
            }
        };
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (uri.toString().contains(SAEmailConfig.getVipListUri().toString())) {
            SAEmailNotiLogs.LogD(TAG, "changed Uri " + uri);
            // Removing the pending message before posting again means changes arriving less than
            // 100 ms apart lead to a single read.
            mSendHandler.removeMessages(0);
            mSendHandler.sendEmptyMessageDelayed(0, 100);
        }
    }
}
