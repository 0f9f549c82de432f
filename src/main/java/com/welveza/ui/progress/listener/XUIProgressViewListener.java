/*
 * Pushes each progress change to the progress screen and skips values out of range; the screen
 * updates run on the UI thread.
 */
package com.welveza.ui.progress.listener;

import com.welveza.ui.progress.XUIProgressContract;
import com.welveza.ui.progress.XUIProgressModel;

/**
 * Shows the progress on the progress screen: the bar, the percentage and the transferred size.
 */
public class XUIProgressViewListener extends XUIProgressBaseListener {
    private final XUIProgressContract.View mView;

    public XUIProgressViewListener(XUIProgressContract.View view) {
        super(ListenerPriority.View);
        mView = view;
    }

    @Override
    public void onProgressInfoUpdated() {
        if (isOutOfRange()) {
            return;
        }
        final XUIProgressModel model = XUIProgressModel.getInstance();
        // The model is read inside the runnable, so the screen shows the values current when it
        // runs, which may be newer than the change that queued it.
        mView.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mView.xuiSetProgressbar(model.getProgressPercent());
                mView.xuiSetPercentageTextForProgress(model.getProgressPercent() + "%");
                mView.xuiSetSizeTextForProgress(model.getProgressSizeText());
            }
        });
    }
}
