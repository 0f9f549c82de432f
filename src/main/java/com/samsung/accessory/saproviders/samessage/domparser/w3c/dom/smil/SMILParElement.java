package com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil;

/** A slide: media played together, for dur milliseconds. */
public interface SMILParElement extends SMILElement {
    float getDur();

    void setDur(float dur);
}
