package com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil;

import org.w3c.dom.NodeList;

/** The layout element: the root layout and the regions that media are placed in. */
public interface SMILLayoutElement extends SMILElement {
    SMILRootLayoutElement getRootLayout();

    NodeList getRegions();
}
