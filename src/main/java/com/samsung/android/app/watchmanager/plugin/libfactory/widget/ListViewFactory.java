/*
 * Returns a single cached ListViewInterface: the selibrary ListView when FeatureUtil.supportSem()
 * is true, the sdllibrary ListView otherwise. The check runs only until an instance is stored.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.widget;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.widget.ListViewInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.widget.ListView;

public class ListViewFactory {

    /**
     * Set once by get() and never reset here.
     */
    private static ListViewInterface mInterface = null;

    public static ListViewInterface get() {
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new ListView();
            } else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.widget.ListView();
            }
        }
        return mInterface;
    }
}
