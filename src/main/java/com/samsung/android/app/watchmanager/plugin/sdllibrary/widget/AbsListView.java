package com.samsung.android.app.watchmanager.plugin.sdllibrary.widget;

import com.samsung.android.app.watchmanager.plugin.libinterface.widget.IAbsListViewInterface;

/**
 * List calls of this library (none are used yet).
 */
public class AbsListView implements IAbsListViewInterface {
}
