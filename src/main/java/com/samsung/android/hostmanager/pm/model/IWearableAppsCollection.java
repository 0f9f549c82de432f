package com.samsung.android.hostmanager.pm.model;

import java.util.Iterator;

/**
 * An ordered set of watch applications, looked up by package name or position.
 */
public interface IWearableAppsCollection extends Iterable<IWearableApplication> {
    void add(IWearableApplication app);

    int size();

    IWearableApplication get(String packagename);

    IWearableApplication get(int index);

    boolean remove(String packagename);

    boolean remove(IWearableApplication app);

    @Override
    Iterator<IWearableApplication> iterator();
}
