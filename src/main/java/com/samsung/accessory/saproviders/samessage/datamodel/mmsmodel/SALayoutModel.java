/*
 * Holds the two regions of a slide and rearranges them. The constructor puts the picture region
 * over the upper two thirds and the text region below it, and changeTo swaps their order.
 * Observers registered on the layout are also registered on both regions, so bounds changes made
 * through setBounds reach them as well.
 */
package com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel;

/**
 * The slide layout: a picture region and a text region stacked in a 320 x 480 root, the text
 * below the picture (LAYOUT_BOTTOM_TEXT) or above it (LAYOUT_TOP_TEXT).
 */
public class SALayoutModel extends SAMmsModel {
    public static final int LAYOUT_BOTTOM_TEXT = 0;
    public static final int LAYOUT_TOP_TEXT = 1;
    public static final String IMAGE_REGION_ID = "Image";
    public static final String TEXT_REGION_ID = "Text";
    private static final int LAYOUT_WIDTH = 320;
    private static final int LAYOUT_HEIGHT = 480;
    /**
     * Two thirds of 480, i.e. 320, leaving 160 for the text region.
     */
    private static final int IMAGE_HEIGHT = LAYOUT_HEIGHT * 2 / 3;

    private int mLayoutType = LAYOUT_BOTTOM_TEXT;
    private final SARegionModel mImageRegion;
    private final SARegionModel mTextRegion;

    public SALayoutModel() {
        mImageRegion = new SARegionModel(IMAGE_REGION_ID, "meet", 0, 0, LAYOUT_WIDTH, IMAGE_HEIGHT, null);
        mTextRegion = new SARegionModel(TEXT_REGION_ID, "meet", 0, IMAGE_HEIGHT, LAYOUT_WIDTH,
                LAYOUT_HEIGHT - IMAGE_HEIGHT, null);
    }

    /** Any value other than LAYOUT_TOP_TEXT gives the text at the bottom. */
    public void changeTo(int layout) {
        // Clamps the argument so mLayoutType only ever holds one of the two constants; for
        // example, 7 becomes LAYOUT_BOTTOM_TEXT.
        mLayoutType = (layout == LAYOUT_TOP_TEXT) ? LAYOUT_TOP_TEXT : LAYOUT_BOTTOM_TEXT;
        int textHeight = LAYOUT_HEIGHT - IMAGE_HEIGHT;
        // With top text, the text starts at y 0 with height 160 and the picture at y 160 with
        // height 320. With bottom text, the picture starts at 0 and the text at 320. Both cases
        // fill the 480 height exactly.
        if (mLayoutType == LAYOUT_TOP_TEXT) {
            mTextRegion.setBounds(0, 0, LAYOUT_WIDTH, textHeight);
            mImageRegion.setBounds(0, textHeight, LAYOUT_WIDTH, IMAGE_HEIGHT);
        } else {
            mImageRegion.setBounds(0, 0, LAYOUT_WIDTH, IMAGE_HEIGHT);
            mTextRegion.setBounds(0, IMAGE_HEIGHT, LAYOUT_WIDTH, textHeight);
        }
        // An observer registered on the layout has already heard two setBounds notifications
        // through the regions, and now hears a third from the layout itself.
        notifyModelChanged(true);
    }

    public int getLayoutType() {
        return mLayoutType;
    }

    public int getLayoutWidth() {
        return LAYOUT_WIDTH;
    }

    public int getLayoutHeight() {
        return LAYOUT_HEIGHT;
    }

    public SARegionModel getImageRegion() {
        return mImageRegion;
    }

    public SARegionModel getTextRegion() {
        return mTextRegion;
    }

    @Override
    protected void registerModelChangedObserverInDescendants(SAIModelChangedObserver observer) {
        mImageRegion.registerModelChangedObserver(observer);
        mTextRegion.registerModelChangedObserver(observer);
    }

    @Override
    protected void unregisterModelChangedObserverInDescendants(SAIModelChangedObserver observer) {
        mImageRegion.unregisterModelChangedObserver(observer);
        mTextRegion.unregisterModelChangedObserver(observer);
    }

    @Override
    protected void unregisterAllModelChangedObserversInDescendants() {
        mImageRegion.unregisterAllModelChangedObservers();
        mTextRegion.unregisterAllModelChangedObservers();
    }
}
