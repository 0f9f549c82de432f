/*
 * Wraps a private SharedPreferences file in a process-wide singleton that stores the reply
 * signature, a list of deleted account ids and a first-sync flag. Writes use apply(), so they
 * reach disk asynchronously but are visible to later reads in the same process.
 */
package com.samsung.accessory.saproviders.saemail.backend;

import android.content.Context;
import android.content.SharedPreferences;

public class SAEmailPreferences {
    private static final String PREFERENCES_FILE = "SAEmailNotiProvider";
    final SharedPreferences mSharedPreferences;

    private static SAEmailPreferences sPreferences;
    private Context mContext;

    private SAEmailPreferences(Context context) {
        mSharedPreferences = context.getSharedPreferences(
                PREFERENCES_FILE, Context.MODE_PRIVATE);
        mContext = context;
    }

    /**
     * Being synchronized keeps two threads from building two instances. The context from the first
     * call is kept for the life of the process, and later contexts are ignored.
     */
    public synchronized static SAEmailPreferences getPreferences(Context context) {
        if (sPreferences == null) {
            sPreferences = new SAEmailPreferences(context);
        }
        return sPreferences;
    }

    public void setSignturePref(String signature) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("SIGNATURE", signature);
        editor.apply();

    }

    public String getSignturePref() {
        // When nothing has been saved, the default signature is computed again on every call.
        return mSharedPreferences.getString("SIGNATURE",SAEmailUtils.getDefaultSignature(mContext));
    }

    /**
     * Appends the id followed by ';', so ids 3 then 7 give "3;7;". Duplicates are kept.
     */
    public void setDeletedAccountPref(int accountId) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        String prevStr = mSharedPreferences.getString("DELETED_ACCOUNT", "");
        editor.putString("DELETED_ACCOUNT", prevStr + accountId + ";");
        editor.apply();
    }

    public void setIsFirstSync(Boolean isFirstSync){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("firstSync", isFirstSync);
        editor.apply();
    }
    /**
     * Returns true until setIsFirstSync(false) has been stored.
     */
    public boolean getIsFirstSync(){
        return mSharedPreferences.getBoolean("firstSync", true);
    }
}
