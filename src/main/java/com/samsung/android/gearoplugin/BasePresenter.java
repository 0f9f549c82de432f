package com.samsung.android.gearoplugin;

/**
 * Presenter side of the screens' view/presenter pairs: start is called when the view is ready.
 */
public interface BasePresenter {
    void start();
}
