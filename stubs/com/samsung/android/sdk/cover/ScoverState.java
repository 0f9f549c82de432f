// Stand-in for the vendor's cover SDK: the state of a phone cover (open or closed, its window).
package com.samsung.android.sdk.cover;

public class ScoverState {
    private final boolean mSwitchState;
    private final int mType;
    private final int mWindowWidth;
    private final int mWindowHeight;

    public ScoverState(boolean switchState, int type, int windowWidth, int windowHeight) {
        mSwitchState = switchState;
        mType = type;
        mWindowWidth = windowWidth;
        mWindowHeight = windowHeight;
    }

    /** True when the cover is open. */
    public boolean getSwitchState() {
        return mSwitchState;
    }

    public int getType() {
        return mType;
    }

    public int getWindowWidth() {
        return mWindowWidth;
    }

    public int getWindowHeight() {
        return mWindowHeight;
    }

    @Override
    public String toString() {
        return "ScoverState[open=" + mSwitchState + ", type=" + mType + "]";
    }
}
