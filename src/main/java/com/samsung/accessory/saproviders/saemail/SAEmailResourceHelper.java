/*
 * Gives each email account a display colour. A single process-wide instance is created on the
 * first synchronized getInstance call, using that call's context; contexts passed later are
 * ignored. That instance loads a colour string array chosen once by SAEmailConfig.isNewEmail().
 * getAccountColorInt then picks an entry by account id and parses it.
 */
package com.samsung.accessory.saproviders.saemail;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.samsung.accessory.saproviders.R;

/**
 * SA project resource manager
 */
public class SAEmailResourceHelper {

    private static SAEmailResourceHelper sInstance;

    private static int getId_account_colors() { return R.array.account_colors; }
    private static int getId_account_colors_newemail() { return R.array.account_colors_newemail; }

    private final TypedArray mAccountColors;

    private SAEmailResourceHelper(Context context) {
        Context appContext = context.getApplicationContext();
        Resources resources = appContext.getResources();

        if(SAEmailConfig.isNewEmail()) {

            mAccountColors = resources.obtainTypedArray(getId_account_colors_newemail());

        } else {

            mAccountColors = resources.obtainTypedArray(getId_account_colors());
        }
    }

    public static synchronized SAEmailResourceHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SAEmailResourceHelper(context);
        }
        return sInstance;
    }

    /**
     * Account ids wrap around the array. With 8 colours, id 1 gives 0 and id 9 gives (9-1) % 8 = 0
     * again. Java's % keeps the dividend's sign, so id 0 gives -1. An empty array makes the long
     * remainder throw ArithmeticException.
     */
    int getAccountColorIndex(long accountId) {
        return (int) ((accountId - 1) % (long) mAccountColors.length());
    }

    private String getAccountColorCode(long accountId) {
        return mAccountColors.getString(getAccountColorIndex(accountId));
    }

    public int getAccountColorInt(long accountId) {
        return Color.parseColor(getAccountColorCode(accountId));
    }
}
