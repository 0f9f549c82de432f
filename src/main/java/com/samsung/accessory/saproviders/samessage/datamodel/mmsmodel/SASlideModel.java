/*
 * Holds one slide of a slideshow: an ordered list of media items, a display time in milliseconds
 * and a running byte total. Adding an item updates the total, attaches the slide's current
 * observers to the item and then reports a change. The overridden descendant hooks pass observer
 * registration, unregistration and clearing on to every item the slide already holds.
 */
package com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel;

import java.util.ArrayList;
import java.util.Iterator;

/** One slide: the media shown together and how long, in milliseconds. */
public class SASlideModel extends SAMmsModel {
    private static final int DEFAULT_DURATION = 5000;
    public final SASlideshowModel mParent;
    private final ArrayList<SAMediaModel> mMedia = new ArrayList<SAMediaModel>();
    private int mDuration = DEFAULT_DURATION;
    /**
     * The sum of getMediaSize() for each item at the moment it was added. This class changes it
     * only in add, so a later change in an item's size is not counted here.
     */
    private int mSlideSize;

    public SASlideModel(SASlideshowModel parent) {
        mParent = parent;
    }

    public int getDuration() {
        return mDuration;
    }

    /** A duration of 0 or less keeps the default of 5 seconds. */
    public void setDuration(int duration) {
        if (duration > 0) {
            mDuration = duration;
            notifyModelChanged(true);
        }
    }

    /** A null item is not added. The slide's observers also watch the new item. */
    public boolean add(SAMediaModel media) {
        if (media == null) {
            return false;
        }
        mMedia.add(media);
        mSlideSize += media.getMediaSize();
        // Registering here makes the new item report to the same observers the slide already has.
        for (SAIModelChangedObserver observer : mModelChangedObservers) {
            media.registerModelChangedObserver(observer);
        }
        notifyModelChanged(true);
        return true;
    }

    public SAMediaModel get(int location) {
        return mMedia.get(location);
    }

    public int size() {
        return mMedia.size();
    }

    public Iterator<SAMediaModel> iterator() {
        return mMedia.iterator();
    }

    public int getSlideSize() {
        return mSlideSize;
    }

    @Override
    protected void registerModelChangedObserverInDescendants(SAIModelChangedObserver observer) {
        for (SAMediaModel media : mMedia) {
            media.registerModelChangedObserver(observer);
        }
    }

    @Override
    protected void unregisterModelChangedObserverInDescendants(SAIModelChangedObserver observer) {
        for (SAMediaModel media : mMedia) {
            media.unregisterModelChangedObserver(observer);
        }
    }

    @Override
    protected void unregisterAllModelChangedObserversInDescendants() {
        for (SAMediaModel media : mMedia) {
            media.unregisterAllModelChangedObservers();
        }
    }
}
