package com.samsung.android.gearoplugin;

/**
 * View side of the screens' view/presenter pairs: the presenter hands itself to its view.
 */
public interface BaseView<T> {
    void setPresenter(T presenter);
}
