/*
 * Ties the download confirmation view, which can be closed through finish, to a presenter that
 * adds nothing to the bottom-button contract.
 */
package com.welveza.ui.downloadconfirm;

import com.welveza.ui.fullscreen.fullscreenwithbottombuttons.XUIFullscreenWithBottomButtonsContract;

public interface XUIDownloadConfirmContract {
    interface View extends XUIFullscreenWithBottomButtonsContract.View {
        void finish();
    }

    interface Presenter extends XUIFullscreenWithBottomButtonsContract.Presenter {
    }
}
