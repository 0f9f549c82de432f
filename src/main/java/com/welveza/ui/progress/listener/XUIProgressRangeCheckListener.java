package com.welveza.ui.progress.listener;

import com.sec.android.fotaprovider.common.Log;
import com.welveza.ui.progress.XUIProgressModel;

/**
 * Heard first: a progress outside 0..100 is logged and the progress information is reset.
 */
public class XUIProgressRangeCheckListener extends XUIProgressBaseListener {
    public XUIProgressRangeCheckListener() {
        super(ListenerPriority.RangeCheck);
    }

    @Override
    public void onProgressInfoUpdated() {
        if (isOutOfRange()) {
            Log.W("progress out of range: " + XUIProgressModel.getInstance().getProgressPercent());
            XUIProgressModel.getInstance().initializeProgressInfo();
        }
    }
}
