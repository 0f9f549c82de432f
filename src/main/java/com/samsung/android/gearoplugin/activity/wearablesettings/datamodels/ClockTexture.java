/*
 * Holds the main, shadow and bar texture names for one clock hand, as used for each of ClockHand's
 * hour, minute and second textures. Each field starts as "" and every get and set writes the value
 * to the log.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

import com.samsung.android.gearoplugin.util.Log;

public class ClockTexture {

    private static final String TAG = ClockTexture.class.getSimpleName();

    private String mMainTexture = "";
    private String mShadowTexture = "";
    private String mBarTexture = "";

    public String getMainTexture() {
        Log.i(TAG, "getMainTexture() : " + mMainTexture);
        return mMainTexture;
    }

    public void setMainTexture(String texture) {
        Log.i(TAG, "setMainTexture() : " + texture);
        mMainTexture = texture;
    }

    public String getShadowTexture() {
        Log.i(TAG, "getShadowTexture() : " + mShadowTexture);
        return mShadowTexture;
    }

    public void setShadowTexture(String texture) {
        Log.i(TAG, "setShadowTexture() : " + texture);
        mShadowTexture = texture;
    }

    public String getBarTexture() {
        Log.i(TAG, "getBarTexture() : " + mBarTexture);
        return mBarTexture;
    }

    public void setBarTexture(String texture) {
        Log.i(TAG, "setBarTexture() : " + texture);
        mBarTexture = texture;
    }
}
