package com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil;

import org.w3c.dom.Element;

/** An element of a SMIL presentation; its "id" attribute names it. */
public interface SMILElement extends Element {
    String getId();

    void setId(String id);
}
