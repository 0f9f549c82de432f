/*
 * Looks up one message's IRM license flag by querying the message provider with the message id as
 * a bound "_id=?" argument. A lazily created singleton, guarded by a synchronized getter, serves
 * every caller.
 */
package com.samsung.accessory.saproviders.saemail;

import android.content.Context;
import android.database.Cursor;

import com.samsung.accessory.saproviders.saemail.backend.SAEmailNotiLogs;

/**
 * Reads the rights-management (IRM) license flag the email app keeps on a message; -1 means the
 * message carries no IRM license.
 */
public class IRMEnforcer {
    private static final String TAG = "IRMEnforcer";
    private static IRMEnforcer sInstance;

    private final Context mContext;

    private IRMEnforcer(Context context) {
        // Keeping the application context stops the long-lived singleton from holding on to
        // whichever Activity first asked for it.
        mContext = context.getApplicationContext();
    }

    public static synchronized IRMEnforcer getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IRMEnforcer(context);
        }
        return sInstance;
    }

    public int getIRMLicenseFlag(long messageId) {
        // The -1 default stays when no row matches, the cursor is null, or the query throws.
        int flag = -1;
        try (Cursor cursor = mContext.getContentResolver().query(SAEmailConfig.getMessageUri(),
                new String[]{"IRMLicenseFlag"}, "_id=?", new String[]{Long.toString(messageId)}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row's single projected column is read.
                flag = cursor.getInt(0);
            }
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "getIRMLicenseFlag : " + e);
        }
        return flag;
    }
}
