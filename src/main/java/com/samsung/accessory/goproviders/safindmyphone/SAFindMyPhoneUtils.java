/*
 * Static device checks: isTablet reads the ro.build.characteristics system property and falls back
 * to screen size, and isMobileKeyboard reads a Configuration field by reflection.
 */
package com.samsung.accessory.goproviders.safindmyphone;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;

import java.lang.reflect.Field;

public class SAFindMyPhoneUtils {
    private static String TAG = SAFindMyPhoneUtils.class.getSimpleName();

    static boolean isTablet(Context context) {
        String deviceCharacteristics = null;
        boolean mIsTablet = false;

        try {
            deviceCharacteristics = SystemPropertyFactory.getAndroidSystemProperty().get("ro.build.characteristics", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the property exists but lacks "tablet", the result is false with no screen-size
        // fallback.
        if (deviceCharacteristics != null) {
            mIsTablet = deviceCharacteristics.contains("tablet");
        } else {
            // Fallback when the property is absent or reading it threw: SCREENLAYOUT_SIZE_LARGE or
            // XLARGE gives true, NORMAL or SMALL gives false.
            mIsTablet = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    >= Configuration.SCREENLAYOUT_SIZE_LARGE;
            Log.i(TAG, "isTablet=" + mIsTablet);
        }
        return mIsTablet;
    }

    public static boolean isMobileKeyboard(Context context) {
        boolean isMobileKeyboardCoverOn = false;
        if (context != null) {
            if (context.getResources() != null) {
                Configuration conf = context.getResources().getConfiguration();
                try {
                    // Looked up by name because the standard SDK Configuration class does not
                    // declare it; where it is absent, NoSuchFieldException leaves the result
                    // false.
                    Field getConfiguration = Configuration.class.getField("mobileKeyboardCovered");
                    if (getConfiguration != null) {
                        int mobileKeyboardCovered = getConfiguration.getInt(conf);
                        // Only exactly 1 counts as covered.
                        if (mobileKeyboardCovered == 1) {
                            isMobileKeyboardCoverOn = true;
                        }
                    }
                } catch (NoSuchFieldException e) {
                    // do nothing
                } catch (IllegalAccessException e) {
                    // do nothing
                }
            }
        }
        return isMobileKeyboardCoverOn;
    }
}
