package com.welveza.ui.progress.listener;

/**
 * Told each time the download or copy progress changes.
 */
public interface XUIProgressListener {
    ListenerPriority getPriority();

    boolean isOutOfRange();

    void onProgressInfoUpdated();
}
