package com.samsung.android.app.watchmanager.plugin.libinterface.widget;

import android.widget.ListView;

/**
 * What the ListView factory hands out.
 */
public interface ListViewInterface {
    void setGoToTopEnabled(ListView listView, boolean enable) throws NoSuchMethodException;
}
