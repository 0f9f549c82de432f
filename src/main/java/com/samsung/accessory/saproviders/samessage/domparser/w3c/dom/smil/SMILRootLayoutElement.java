package com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil;

/** The size of the whole presentation. */
public interface SMILRootLayoutElement extends SMILElement {
    int getWidth();

    void setWidth(int width);

    int getHeight();

    void setHeight(int height);

    String getBackgroundColor();
}
