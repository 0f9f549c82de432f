/*
 * Contract pairing a progress view, which adds setters for caution text, bar level, indeterminate
 * mode, percentage and size text and a UI-thread runner to the base fullscreen view, with a
 * presenter adding nothing.
 */
package com.welveza.ui.progress;

import com.welveza.ui.fullscreen.basefullscreen.XUIBaseFullscreenContract;

public interface XUIProgressContract {
    interface View extends XUIBaseFullscreenContract.View {

        void xuiSetCautionsDescriptionText(String text);

        void xuiSetProgressbar(int progressLevel);

        void xuiSetIndeterminateProgressbar(boolean isInfinite);

        void xuiSetPercentageTextForProgress(String percentage);

        void xuiSetSizeTextForProgress(String size);

        void runOnUiThread(Runnable action);
    }

    interface Presenter extends XUIBaseFullscreenContract.Presenter {

    }
}
