/*
 * Supplies one IAbsListViewInterface for the process. The first get() call picks the selibrary
 * AbsListView if FeatureUtil.supportSem() is true, else the sdllibrary AbsListView.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.widget;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.widget.IAbsListViewInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.widget.AbsListView;

public class AbsListViewFactory {
    /**
     * Null before the first get() call. Every later call returns this same object.
     */
    private static IAbsListViewInterface mInterface = null;

    public static IAbsListViewInterface get() {
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new AbsListView();
            } else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.widget.AbsListView();
            }
        }
        return mInterface;
    }
}
