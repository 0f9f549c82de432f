package com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil;

/** A media element shown in a region of the layout. */
public interface SMILRegionMediaElement extends SMILMediaElement {
    SMILRegionElement getRegion();

    void setRegion(SMILRegionElement region);
}
