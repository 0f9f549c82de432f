package com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil;

import org.w3c.dom.Document;

/** A SMIL presentation: a head holding the layout and a body of par elements, one per slide. */
public interface SMILDocument extends Document {
    SMILElement getHead();

    SMILElement getBody();

    SMILLayoutElement getLayout();
}
