package com.samsung.android.app.watchmanager.plugin.libinterface.widget;

/**
 * What the AbsListView factory hands out (no calls are used yet).
 */
public interface IAbsListViewInterface {
}
