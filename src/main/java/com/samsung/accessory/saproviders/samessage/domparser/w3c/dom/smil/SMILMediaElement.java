package com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil;

/** A media reference (text, img, video, audio, ref) of a slide; src names its part. */
public interface SMILMediaElement extends SMILElement {
    String getSrc();

    void setSrc(String src);
}
