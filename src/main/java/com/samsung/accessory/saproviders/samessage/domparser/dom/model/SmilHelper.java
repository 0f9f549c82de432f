/*
 * Produces the SMIL document for a message. For a received body it finds the part whose content
 * type is application/smil and parses it. When there is no such part, its data is null or parsing
 * throws, it builds a plain document instead, with one par per non-SMIL part. For a slideshow
 * being sent it writes the layout size and the image and text regions, then one par per slide
 * holding each media item's tag, source and region. Every path creates elements through the SMIL
 * document's factory, so each tag gets its typed element class.
 */
package com.samsung.accessory.saproviders.samessage.domparser.dom.model;

import android.util.Log;
import android.util.Xml;

import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.PduBody;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.PduPart;
import com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel.SALayoutModel;
import com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel.SAMediaModel;
import com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel.SARegionMediaModel;
import com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel.SARegionModel;
import com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel.SASlideModel;
import com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel.SASlideshowModel;
import com.samsung.accessory.saproviders.samessage.domparser.dom.smil.SmilDocumentImpl;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILDocument;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILElement;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILLayoutElement;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILParElement;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILRegionElement;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILRootLayoutElement;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * Makes the SMIL document of a message: read from the body's SMIL part, made up from the parts
 * when the body has none (one slide per part), or built from a slideshow being sent.
 */
public class SmilHelper {
    private static final String TAG = "GM/SmilHelper";
    private static final String SMIL_TYPE = "application/smil";

    public static SMILDocument getDocument(PduBody pb) {
        PduPart smilPart = null;
        for (int i = 0; i < pb.getPartsNum(); i++) {
            PduPart part = pb.getPart(i);
            // The content type is compared ignoring case, and the first match wins; any later SMIL
            // parts are ignored.
            if (part.getContentType() != null && SMIL_TYPE.equalsIgnoreCase(new String(part.getContentType()))) {
                smilPart = part;
                break;
            }
        }
        if (smilPart != null && smilPart.getData() != null) {
            try {
                return parse(smilPart.getData());
            } catch (Exception e) {
                Log.e(TAG, "Failed to parse the SMIL part, making one from the parts", e);
            }
        }
        return createSmilDocument(pb);
    }

    /** Parses SMIL XML; unknown tags are kept as plain SMIL elements, text is ignored. */
    static SMILDocument parse(byte[] data) throws Exception {
        SmilDocumentImpl document = new SmilDocumentImpl();
        XmlPullParser parser = Xml.newPullParser();
        // With a null encoding the pull parser works out the character set from the data itself.
        parser.setInput(new ByteArrayInputStream(data), null);
        // Holds the open elements, innermost last; the top one receives the children of the next
        // start tag.
        ArrayList<Element> stack = new ArrayList<Element>();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                Element element;
                // A top-level <smil> reuses the root the document has already made, so the result
                // has a single root. Any other top-level tag, or a nested <smil>, becomes a new
                // element under the current parent.
                if (stack.isEmpty() && "smil".equalsIgnoreCase(tag)) {
                    element = document.getDocumentElement();
                } else {
                    element = document.createElement(tag);
                    Element parent = stack.isEmpty() ? document.getDocumentElement() : stack.get(stack.size() - 1);
                    parent.appendChild(element);
                }
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    element.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
                // Pushed even for the reused root, so that its end tag pops a matching entry.
                stack.add(element);
            } else if (event == XmlPullParser.END_TAG && !stack.isEmpty()) {
                stack.remove(stack.size() - 1);
            }
        }
        return document;
    }

    /** One slide per part (the SMIL part excepted), the media tag chosen by content type. */
    private static SMILDocument createSmilDocument(PduBody pb) {
        SmilDocumentImpl document = new SmilDocumentImpl();
        // Called only to create head, layout and an empty root-layout, so the document has that
        // structure even though no regions are added.
        document.getLayout().getRootLayout();
        SMILElement body = document.getBody();
        for (int i = 0; i < pb.getPartsNum(); i++) {
            PduPart part = pb.getPart(i);
            String contentType = part.getContentType() == null ? "" : new String(part.getContentType()).toLowerCase();
            if (SMIL_TYPE.equals(contentType)) {
                continue;
            }
            String tag;
            // Text types that SAMediaModel.isVItem accepts are not treated as text; they fall
            // through to ref, as any unknown type does.
            if (contentType.startsWith("text/") && !SAMediaModel.isVItem(contentType)) {
                tag = "text";
            } else if (contentType.startsWith("image/")) {
                tag = "img";
            } else if (contentType.startsWith("video/")) {
                tag = "video";
            } else if (contentType.startsWith("audio/")) {
                tag = "audio";
            } else {
                tag = "ref";
            }
            SMILParElement par = (SMILParElement) document.createElement("par");
            Element media = document.createElement(tag);
            // The index passed is the part's position in the whole body, SMIL part included.
            media.setAttribute("src", partSource(part, i));
            par.appendChild(media);
            body.appendChild(par);
        }
        return document;
    }

    /**
     * Takes the first non-null of content location, name, filename and content id, decoded with
     * the platform's default charset. A part with none of them gets "part_" plus its index, such
     * as part_2 for the third part.
     */
    private static String partSource(PduPart part, int index) {
        byte[] src = part.getContentLocation();
        if (src == null) {
            src = part.getName();
        }
        if (src == null) {
            src = part.getFilename();
        }
        if (src == null) {
            src = part.getContentId();
        }
        return src == null ? "part_" + index : new String(src);
    }

    /** The layout's root and regions, then one par per slide with each media item's source. */
    public static SMILDocument getDocument(SASlideshowModel slideshow) {
        SmilDocumentImpl document = new SmilDocumentImpl();
        SALayoutModel layout = slideshow.getLayout();
        SMILLayoutElement layoutElement = document.getLayout();
        SMILRootLayoutElement root = layoutElement.getRootLayout();
        root.setWidth(layout.getLayoutWidth());
        root.setHeight(layout.getLayoutHeight());
        // Adds the image region first, then the text region. Each is appended after the
        // root-layout, which getRootLayout placed first in the layout. Neither region model may be
        // null, since its id is read at once.
        addRegion(document, layoutElement, layout.getImageRegion());
        addRegion(document, layoutElement, layout.getTextRegion());

        SMILElement body = document.getBody();
        // The slideshow is iterated in its own order, so the order of the par elements matches the
        // order of the slides.
        for (SASlideModel slide : slideshow) {
            SMILParElement par = (SMILParElement) document.createElement("par");
            // Written in milliseconds: a 5000 ms slide gets dur="5000ms".
            par.setDur(slide.getDuration());
            for (int i = 0; i < slide.size(); i++) {
                SAMediaModel media = slide.get(i);
                Element element = document.createElement(media.getTag());
                element.setAttribute("src", media.getSrc());
                // Only region media that have a region get a region attribute; other items get
                // only src.
                if (media instanceof SARegionMediaModel && ((SARegionMediaModel) media).getRegion() != null) {
                    element.setAttribute("region", ((SARegionMediaModel) media).getRegion().getRegionId());
                }
                par.appendChild(element);
            }
            body.appendChild(par);
        }
        return document;
    }

    private static void addRegion(SmilDocumentImpl document, SMILLayoutElement layoutElement, SARegionModel region) {
        // The cast holds because the document factory maps "region" to its region element class.
        SMILRegionElement element = (SMILRegionElement) document.createElement("region");
        element.setId(region.getRegionId());
        element.setLeft(region.getLeft());
        element.setTop(region.getTop());
        element.setWidth(region.getWidth());
        element.setHeight(region.getHeight());
        element.setFit(region.getFit());
        layoutElement.appendChild(element);
    }
}
