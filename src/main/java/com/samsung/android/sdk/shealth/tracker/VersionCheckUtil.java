/*
 * Asks the health app's content provider for its version code and compares it with this SDK's own
 * version code. requestVersionCode sends the SDK code under the key "versionCode" through
 * ContentResolver.call with method "checkVersionCode". It returns the string that comes back, or
 * null when the resolver, bundle or key is missing or the call throws. getVersionCode parses that
 * string, using DEFAULT_VERSION when there is no reply and -1 for a null context. The two
 * isValidVersion overloads compare the parsed value against the SDK's own code or against a
 * minimum the caller passes in.
 */
package com.samsung.android.sdk.shealth.tracker;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.sdk.shealth.Shealth;

class VersionCheckUtil {

    private static final int DEFAULT_VERSION = 1001000;
    private static final int START_NUMBER = 0;
    private static final int END_NUMBER = 4;

    /**
     * True only when the provider's code is at least the SDK's code. A null context or resolver,
     * or any exception (including NumberFormatException from a non-numeric reply), gives false.
     */
    protected static boolean isValidVersion(Context context) {

        boolean isValid = false;

        ContentResolver resolver = null;

        if(context == null) {
            return isValid;
        }
        resolver = context.getContentResolver();

        if(resolver != null) {
            Shealth mShealth = new Shealth();
            int mSDKVersion = mShealth.getVersionCode();
            try {
                int mShealthVersion = getVersionCode(context);
                // Dividing by 1000 drops the last three digits only for the log, so 4012345 logs
                // as 4012; the comparison below uses the full values.
                Log.d("VersionCheckUtil", "SDK version code is " + (mSDKVersion / 1000));
                Log.d("VersionCheckUtil", "SHealth version code is " + (mShealthVersion / 1000));
                if (mShealthVersion >= mSDKVersion) {
                    isValid = true;
                }
            } catch (Exception e) {
                Log.d("VersionCheckManager", "Exception for isValidVersion");
            }
        }

        return isValid;
    }

    protected static String getVersionName(Context context) {

        if (context == null) {

            return null;
        }

        return requestVersionCode(context);
    }

    /**
     * No try block here, so a non-numeric reply surfaces as NumberFormatException from
     * Integer.parseInt. With no reply, DEFAULT_VERSION is compared, so any sinceVersion above it
     * returns false.
     */
    protected static boolean isValidVersion(Context context, int sinceVersion) {

        boolean isValid = false;

        if(context == null) {
            return isValid;
        }

        int mRequestVersion = getVersionCode(context);

        if(mRequestVersion >= sinceVersion) {
            isValid = true;
        }
        return isValid;
    }

    protected static int getVersionCode(Context context) {

        if(context == null) {
            return -1;
        }

        String mRequestVersion = requestVersionCode(context);

        if (mRequestVersion != null) {

            return Integer.parseInt(mRequestVersion);
        } else {

            // A missing reply becomes this fixed baseline rather than an error, so callers still
            // get a number they can compare.
            return DEFAULT_VERSION;
        }

    }

    private static String requestVersionCode(Context context) {

        if(context == null) {
            return null;
        }

        ContentResolver resolver = context.getContentResolver();

        if(resolver == null) {
            return null;
        }

        Bundle mInput = new Bundle();
        Shealth mShealth = new Shealth();

        mInput.putString("versionCode", String.valueOf(mShealth.getVersionCode()));

        try {

            // The SDK's own code travels in the extras Bundle; the provider's answer is read back
            // from the returned Bundle under the same key.
            Bundle mBundle = resolver.call(TrackerContract.CONTENT_URI, "checkVersionCode", null, mInput);

            if(mBundle == null) {

                return null;
            }

            String mRequestVersionCode = mBundle.getString("versionCode", null);

            if (mRequestVersionCode != null) {
                Log.d("VersionCheckManager", "Service Shealth version code : " + mRequestVersionCode);
                return mRequestVersionCode;
            }
        } catch (Exception e) {
            Log.d("VersionCheckManager", "Exception for requestVersionCode");
        }

        return null;
    }
}
