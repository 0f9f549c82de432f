package com.welveza.ui.fullscreen.fullscreenwithbottombuttons;

import com.welveza.ui.fullscreen.basefullscreen.XUIBaseFullscreenContract;

/**
 * Update pages that end with a left and a right button (later / now).
 */
public interface XUIFullscreenWithBottomButtonsContract {
    interface View extends XUIBaseFullscreenContract.View {
        void xuiSetBottomButtonsText(String leftText, String rightText);

        void xuiSetBottomButtonsClickListeners();

        void xuiDisableButtons();

        void xuiRemoveBtLeft();
    }

    interface Presenter extends XUIBaseFullscreenContract.Presenter {
        void doButtonAction(XUIFullscreenWithBottomButtonsPresenter.BottomButtons button);
    }
}
