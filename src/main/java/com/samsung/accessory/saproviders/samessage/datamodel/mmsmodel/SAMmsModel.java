/*
 * Keeps a list of change observers and fans registrations out to contained models through three
 * hook methods. The hooks do nothing here and are overridden by containers such as the layout.
 */
package com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel;

import java.util.ArrayList;

/**
 * Base of the MMS models: keeps the observers and lets a model pass them on to the models it
 * holds.
 */
public abstract class SAMmsModel {
    protected final ArrayList<SAIModelChangedObserver> mModelChangedObservers = new ArrayList<SAIModelChangedObserver>();

    /** An observer already registered is not added twice. */
    public void registerModelChangedObserver(SAIModelChangedObserver observer) {
        if (!mModelChangedObservers.contains(observer)) {
            mModelChangedObservers.add(observer);
            // Descendants are told only on the first registration, so a repeated call adds nothing
            // anywhere.
            registerModelChangedObserverInDescendants(observer);
        }
    }

    public void unregisterModelChangedObserver(SAIModelChangedObserver observer) {
        mModelChangedObservers.remove(observer);
        // Passed on to descendants even when this model did not hold the observer.
        unregisterModelChangedObserverInDescendants(observer);
    }

    public void unregisterAllModelChangedObservers() {
        unregisterAllModelChangedObserversInDescendants();
        mModelChangedObservers.clear();
    }

    protected void notifyModelChanged(boolean dataChanged) {
        // Iterates over a copy so an observer can unregister itself inside onModelChanged without
        // disturbing the loop.
        for (SAIModelChangedObserver observer : new ArrayList<SAIModelChangedObserver>(mModelChangedObservers)) {
            observer.onModelChanged(dataChanged);
        }
    }

    protected void registerModelChangedObserverInDescendants(SAIModelChangedObserver observer) {
    }

    protected void unregisterModelChangedObserverInDescendants(SAIModelChangedObserver observer) {
    }

    protected void unregisterAllModelChangedObserversInDescendants() {
    }
}
