package com.samsung.accessory.saproviders.samessage.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

/**
 * Contact look-ups for message senders. A number with no contact keeps the number itself as its
 * name, so a list of names or numbers can be passed through again unchanged.
 */
public class SAContact {
    private static final String TAG = "GM/SAContact";

    public static String getContactName(Context context, String address) {
        if (TextUtils.isEmpty(address)) {
            return "";
        }
        String name = null;
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
            cursor = context.getContentResolver().query(uri,
                    new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getContactName e : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return TextUtils.isEmpty(name) ? address : name;
    }

    public static boolean compare(String a, String b) {
        if (a == null || b == null) {
            return a == b;
        }
        return PhoneNumberUtils.compare(a, b);
    }
}
