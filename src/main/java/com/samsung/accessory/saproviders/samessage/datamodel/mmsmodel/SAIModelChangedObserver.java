package com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel;

/** Told when a model it watches changes; dataChanged is false for playback-only changes. */
public interface SAIModelChangedObserver {
    void onModelChanged(boolean dataChanged);
}
