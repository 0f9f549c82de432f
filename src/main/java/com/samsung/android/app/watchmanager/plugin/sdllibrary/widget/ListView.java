package com.samsung.android.app.watchmanager.plugin.sdllibrary.widget;

import com.samsung.android.app.watchmanager.plugin.libinterface.widget.ListViewInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil;

/**
 * The "go to top" button of a list, where the platform's list has one.
 */
public class ListView implements ListViewInterface {
    @Override
    public void setGoToTopEnabled(android.widget.ListView listView, boolean enable) {
        ReflectUtil.callMethod(listView, "setGoToTopEnabled", enable);
    }
}
