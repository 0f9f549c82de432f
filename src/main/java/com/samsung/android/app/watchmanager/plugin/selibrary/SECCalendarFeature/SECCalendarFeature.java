package com.samsung.android.app.watchmanager.plugin.selibrary.SECCalendarFeature;

/**
 * The vendor library has no own variant of this; the reflected one of the sdllibrary serves.
 */
public class SECCalendarFeature extends com.samsung.android.app.watchmanager.plugin.sdllibrary.SECCalendarFeature.SECCalendarFeature {
}
