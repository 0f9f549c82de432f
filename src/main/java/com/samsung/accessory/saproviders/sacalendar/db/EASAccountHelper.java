/*
 * Builds a map from calendar id to account name for calendars of the two listed account types. It
 * keeps only accounts whose email provider record carries a non-zero PasswordMode policy. Each
 * candidate calendar costs two more queries against the email provider: one finds the account id
 * by address, and the other reads that account's policies.
 */
package com.samsung.accessory.saproviders.sacalendar.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.SparseArray;

import com.samsung.accessory.saproviders.sacalendar.utils.Log;
import com.samsung.accessory.saproviders.saemail.SAEmailConfig;

class EASAccountHelper {
    private static final String TAG = "EASAccountHelper";

    private EASAccountHelper() {
    }

    static SparseArray<String> getEASAccountList(ContentResolver contentResolver) {
        try (Cursor cursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.ACCOUNT_NAME,
                        CalendarContract.Calendars.ACCOUNT_TYPE},
                CalendarContract.Calendars.ACCOUNT_TYPE + "='com.samsung.android.exchange' OR " + CalendarContract.Calendars.ACCOUNT_TYPE + "='com.android.exchange'",
                null, null);) {

            // The map is returned even when the query gives no rows, and a null cursor also yields
            // an empty map, so callers never get null from here.
            SparseArray<String> easAccountList = new SparseArray<>();
            if (cursor != null && cursor.getCount() != 0) {

                while (cursor.moveToNext()) {
                    int accountId = cursor.getInt(0);
                    String accountName = cursor.getString(1);
                    if (isAppliedScreenLockPolicy(contentResolver, accountName)) {
                        easAccountList.put(accountId, accountName);
                    }
                }
            }
            return easAccountList;
        }
    }

    private static boolean isAppliedScreenLockPolicy(ContentResolver contentProvider, String accountName) {

        boolean result = false;
        // Stays -1 if the account lookup throws, and in that case the policy query below still
        // runs with account_id = -1.
        long accountId = -1;

        Uri accountUri = SAEmailConfig.getAccountUri();
        try (Cursor cursor = contentProvider.query(accountUri, new String[]{"_id"},
                "emailAddress=?", new String[]{accountName}, null);) {

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                accountId = cursor.getLong(0);
            } else {
                // No email account with this address means no policy applies.
                return false;
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception on isAppliedScreenLockPolicy : " + e.getMessage());
        }

        Uri policyUri = SAEmailConfig.getPolicyUri();
        try (Cursor cursor = contentProvider.query(policyUri,
                null, "account_id = " + accountId,
                null, null);) {

            if (cursor != null && cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    String policyName = cursor.getString(cursor.getColumnIndex("name"));
                    // If several PasswordMode rows exist, the last one read decides the result.
                    if ("PasswordMode".equals(policyName)) {
                        int policyValue = cursor.getInt(cursor.getColumnIndex("value"));

                        if (policyValue != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception on isAppliedScreenLockPolicy : " + e.getMessage());
        }

        return result;
    }
}
