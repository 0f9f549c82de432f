/*
 * Declares a region's placement as integer left, top, width and height, with a fit mode and a
 * read-only background color.
 */
package com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil;

/** A named rectangle of the layout. */
public interface SMILRegionElement extends SMILElement {
    String getFit();

    void setFit(String fit);

    int getLeft();

    void setLeft(int left);

    int getTop();

    void setTop(int top);

    int getWidth();

    void setWidth(int width);

    int getHeight();

    void setHeight(int height);

    String getBackgroundColor();
}
