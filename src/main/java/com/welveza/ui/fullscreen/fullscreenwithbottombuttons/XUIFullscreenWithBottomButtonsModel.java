package com.welveza.ui.fullscreen.fullscreenwithbottombuttons;

import com.welveza.ui.fullscreen.basefullscreen.XUIBaseFullscreenModel;

/**
 * Adds the two button titles and the guard that lets only the first click through.
 */
public abstract class XUIFullscreenWithBottomButtonsModel extends XUIBaseFullscreenModel {
    private boolean mEnabledBottomButtons = true;

    protected abstract String getLeftBottomButtonTitleText();

    protected abstract String getRightBottomButtonTitleText();

    public void enableBottomButtons() {
        mEnabledBottomButtons = true;
    }

    protected void disableBottomButtons() {
        mEnabledBottomButtons = false;
    }

    protected boolean isEnabledBottomButtons() {
        return mEnabledBottomButtons;
    }
}
