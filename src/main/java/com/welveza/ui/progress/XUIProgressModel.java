/*
 * Holds the single shared state of the update progress: the mode, the percent, the bytes saved and
 * the package size. updateProgressInfoForDownload derives the percent from the saved bytes, and
 * only a change of percent reaches the listeners. The listeners are kept sorted by priority and
 * are called outside the lock, on a snapshot of the list.
 */
package com.welveza.ui.progress;

import com.samsung.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.util.StringChanger;
import com.welveza.ui.fullscreen.basefullscreen.XUIBaseFullscreenModel;
import com.welveza.ui.progress.listener.XUIProgressListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Progress of the update package: downloading it to the phone (mode 1) or copying it to the watch
 * (mode 2). Listeners hear of each change in their priority order.
 */
public class XUIProgressModel extends XUIBaseFullscreenModel {
    private static final XUIProgressModel instance = new XUIProgressModel();

    /**
     * Guarded by this object's lock, and re-sorted by ListenerPriority after each add.
     */
    private final List<XUIProgressListener> listeners = new ArrayList<>();
    private int progressMode = 1;
    private int progressPercent = 0;
    private long totalDeltaSize = 0;
    private long currentSize = 0;
    private boolean increasePercentage = false;

    public static XUIProgressModel getInstance() {
        return instance;
    }

    public synchronized void addProgressListener(XUIProgressListener listener) {
        // Null and duplicate listeners are ignored, so each listener is called at most once per
        // change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            // Sorting by the enum's declared order puts RangeCheck first, then View, then
            // Notification.
            Collections.sort(listeners, (a, b) -> a.getPriority().compareTo(b.getPriority()));
        }
    }

    public synchronized void removeProgressListener(XUIProgressListener listener) {
        listeners.remove(listener);
    }

    /**
     * The mode and totalDeltaSize are kept; only the counters of the current transfer go back to
     * zero.
     */
    public void initializeProgressInfo() {
        progressPercent = 0;
        currentSize = 0;
        increasePercentage = false;
    }

    public void setTotalDeltaSize(long totalSize) {
        totalDeltaSize = totalSize;
    }

    /**
     * receivedSize bytes came in this exchange and the package file now holds savedSize bytes of
     * the package (totalDeltaSize); listeners are told when the percentage changes.
     */
    public void updateProgressInfoForDownload(long receivedSize, long savedSize) {
        currentSize = savedSize;
        // A total of 0 gives 0 percent instead of dividing by zero. For example, 12500000 of
        // 100000000 bytes gives 1250000000000 / 100000000 = 12, because long division drops the
        // .5.
        int percent = totalDeltaSize > 0 ? (int) (savedSize * 100 / totalDeltaSize) : 0;
        if (percent != progressPercent) {
            // This is set before the listeners run, so they can tell a rise from a drop.
            increasePercentage = percent > progressPercent;
            progressPercent = percent;
            notifyListeners();
        }
    }

    private void notifyListeners() {
        List<XUIProgressListener> copy;
        synchronized (this) {
            // Iterating over a copy lets a listener add or remove listeners during the call
            // without a ConcurrentModificationException.
            copy = new ArrayList<>(listeners);
        }
        for (XUIProgressListener listener : copy) {
            listener.onProgressInfoUpdated();
        }
    }

    public int getProgressPercent() {
        return progressPercent;
    }

    /**
     * "12.50 MB / 100.00 MB".
     */
    public String getProgressSizeText() {
        return formatSize(currentSize) + " / " + formatSize(totalDeltaSize);
    }

    public int getProgressMode() {
        return progressMode;
    }

    public void setProgressMode(int mode) {
        progressMode = mode;
    }

    public boolean isIncreasePercentage() {
        return increasePercentage;
    }

    public void setIncreasePercentage(boolean increase) {
        increasePercentage = increase;
    }

    public String getCautionsDescriptionText() {
        return FotaProviderApplication.getContext().getString(StringChanger.STR_FOTA_CAUTIONS_DETAILS);
    }

    @Override
    protected String getHeadText() {
        // Mode 2 gets the copy headline, and every other mode gets the download headline.
        return FotaProviderApplication.getContext().getString(progressMode == 2
                ? R.string.STR_FOTA_COPY_PROGRESS : R.string.STR_FOTA_DOWNLOAD_PROGRESS);
    }
}
