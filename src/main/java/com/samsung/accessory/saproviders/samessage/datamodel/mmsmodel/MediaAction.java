package com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel;

/** What a media item was last asked to do while playing. */
public enum MediaAction {
    NO_ACTIVE_ACTION,
    START,
    STOP,
    PAUSE,
    SEEK
}
