/*
 * Runs one contact-database sync on a background thread. It first pauses for two seconds; unless
 * the task was cancelled in the meantime, it then reads the stored last-sync timestamp from shared
 * preferences and passes it to SAContactDBSyncManager.startSync.
 */
package com.samsung.accessory.goproviders.sacontact.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Constants;

public class SAContactSyncTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "SAContactSyncTask";
    private Context mContext = null;
    private static final int PENDING_THROTTLE_TIMEOUT = 2000;

    public SAContactSyncTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // The 2000 ms sleep delays the sync. An interrupt cuts the sleep short and is
            // swallowed, so only the isCancelled check below decides whether the sync still runs.
            Thread.sleep(PENDING_THROTTLE_TIMEOUT);
        } catch (InterruptedException e) {
            // suppress
        }
        if (!isCancelled()) {
            SAContactB1SecLog.v(TAG, "SAContactSyncTask doInBackground()");
            // If the key was never written, the timestamp defaults to 0.
            long lastUpdatedTSForContacts = mContext.getSharedPreferences(SAContactB2Constants.SKIPPED_CONTACTS_PREFERENCE,
                    Context.MODE_PRIVATE).getLong(SAContactB2Constants.LAST_UPDATED_TIME_IN_CONTACTDB, 0);
            SAContactDBSyncManager.startSync(mContext, lastUpdatedTSForContacts);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
}
