/*
 * Holds the texture names used to draw one clock hand: main, shadow and bar. All three start as ""
 * and are read and written only through the logging accessors.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import com.samsung.android.hostmanager.utils.Log;

public class ClockTexture {

    private static final String TAG = ClockTexture.class.getSimpleName();

    /**
     * Main and shadow are set in the constructor and bar by its initializer. Each starts as "" and
     * becomes null only if a setter is passed null.
     */
    private String mMainTexture;
    private String mShadowTexture;
    private String mBarTexture = "";

    public ClockTexture() {
        mMainTexture = "";
        mShadowTexture = "";
    }

    public String getMainTexture() {
        Log.i(TAG, "getMainTexture() : " + this.mMainTexture);
        return mMainTexture;
    }

    public void setMainTexture(String mainTexture) {
        Log.i(TAG, "setMainTexture() : " + mainTexture);
        mMainTexture = mainTexture;
    }

    public String getShadowTexture() {
        Log.i(TAG, "getShadowTexture() : " + this.mShadowTexture);
        return mShadowTexture;
    }

    public void setShadowTexture(String shadowTexture) {
        Log.i(TAG, "setShadowTexture() : " + shadowTexture);
        mShadowTexture = shadowTexture;
    }

    public String getBarTexture() {
        Log.i(TAG, "getBarTexture() : " + this.mBarTexture);
        return mBarTexture;
    }

    public void setBarTexture(String barTexture) {
        Log.i(TAG, "setBarTexture() : " + barTexture);
        mBarTexture = barTexture;
    }
}
