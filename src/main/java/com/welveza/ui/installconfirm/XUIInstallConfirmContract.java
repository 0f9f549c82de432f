/*
 * Declares the view and presenter roles for the install-confirmation screen; the view adds only
 * caution text, finish and UI-thread posting to the shared fullscreen-with-buttons contract.
 */
package com.welveza.ui.installconfirm;

import com.welveza.ui.fullscreen.fullscreenwithbottombuttons.XUIFullscreenWithBottomButtonsContract;

public interface XUIInstallConfirmContract {

    interface View extends XUIFullscreenWithBottomButtonsContract.View {
        void xuiSetCautionsDescriptionText(String cautionsDescriptionText);

        void finish();
        void runOnUiThread(Runnable runnable);
    }

    interface Presenter extends XUIFullscreenWithBottomButtonsContract.Presenter {
    }
}
