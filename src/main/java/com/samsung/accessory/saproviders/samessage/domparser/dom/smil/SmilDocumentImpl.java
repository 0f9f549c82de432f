/*
 * Implements a SMIL document on top of the small DOM. The constructor makes the <smil> root, and
 * the factory lower-cases each tag and picks its element class, so casts to the SMIL interfaces
 * hold for text, img, video, audio, ref, par, layout, root-layout and region. Head, body, layout
 * and root-layout are found or created by child on each access, so reading them can add them to
 * the tree. Region media find their region by id through the layout, and numeric attributes are
 * read back through parseInt and getDur.
 */
package com.samsung.accessory.saproviders.samessage.domparser.dom.smil;

import com.samsung.accessory.saproviders.samessage.domparser.dom.DocumentImpl;
import com.samsung.accessory.saproviders.samessage.domparser.dom.ElementImpl;
import com.samsung.accessory.saproviders.samessage.domparser.dom.NodeListImpl;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILDocument;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILElement;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILLayoutElement;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILMediaElement;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILParElement;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILRegionElement;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILRegionMediaElement;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILRootLayoutElement;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * A SMIL document: &lt;smil&gt; with &lt;head&gt;&lt;layout&gt; and &lt;body&gt;. Each tag gets
 * the element class its SMIL interface needs; head, layout, root-layout and body are made on
 * first use.
 */
public class SmilDocumentImpl extends DocumentImpl implements SMILDocument {
    private final SmilElementImpl mSmil;

    public SmilDocumentImpl() {
        // "smil" falls to the default branch of createElement, which builds the plain SMIL element
        // class that the cast needs.
        mSmil = (SmilElementImpl) createElement("smil");
        appendChild(mSmil);
    }

    public Element createElement(String tagName) throws DOMException {
        // Every element is stored under its lower-cased tag, so "IMG" and "img" both give an img
        // region-media element, and later tag matches compare in lower case.
        String tag = tagName.toLowerCase();
        if ("text".equals(tag) || "img".equals(tag) || "video".equals(tag)) {
            return new SmilRegionMediaElementImpl(this, tag);
        } else if ("audio".equals(tag) || "ref".equals(tag)) {
            return new SmilMediaElementImpl(this, tag);
        } else if ("par".equals(tag)) {
            return new SmilParElementImpl(this, tag);
        } else if ("layout".equals(tag)) {
            return new SmilLayoutElementImpl(this, tag);
        } else if ("root-layout".equals(tag)) {
            return new SmilRootLayoutElementImpl(this, tag);
        } else if ("region".equals(tag)) {
            return new SmilRegionElementImpl(this, tag);
        }
        return new SmilElementImpl(this, tag);
    }

    public Element getDocumentElement() {
        return mSmil;
    }

    public SMILElement getHead() {
        // A newly made head is inserted before the root's existing children, such as a body made
        // earlier.
        return child(mSmil, "head", true);
    }

    public SMILElement getBody() {
        // A newly made body is appended at the end of the root.
        return child(mSmil, "body", false);
    }

    public SMILLayoutElement getLayout() {
        // Creates head if needed, then finds or appends layout under it; the cast relies on the
        // factory mapping "layout" to the layout element class.
        return (SMILLayoutElement) child(getHead(), "layout", false);
    }

    /** The first child with the tag, appended (or, first=true, inserted first) when missing. */
    SMILElement child(Element parent, String tag, boolean first) {
        // Only direct children are searched, with an exact tag match, and the first match wins.
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n instanceof SMILElement && tag.equals(((SMILElement) n).getTagName())) {
                return (SMILElement) n;
            }
        }
        SMILElement created = (SMILElement) createElement(tag);
        if (first) {
            // When the parent is empty its first child is null, and insertBefore falls back to
            // appending.
            parent.insertBefore(created, parent.getFirstChild());
        } else {
            parent.appendChild(created);
        }
        return created;
    }

    /**
     * Reads a whole pixel count: it trims the value, drops one trailing "px", and gives 0 for null
     * or for anything that is not an integer. So "120px" gives 120, " 80 " gives 80 and "50%"
     * gives 0.
     */
    static int parseInt(String value) {
        if (value == null) {
            return 0;
        }
        String digits = value.trim();
        if (digits.endsWith("px")) {
            digits = digits.substring(0, digits.length() - 2);
        }
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static class SmilElementImpl extends ElementImpl implements SMILElement {
        public SmilElementImpl(SmilDocumentImpl owner, String tagName) {
            super(owner, tagName);
        }

        public String getId() {
            return getAttribute("id");
        }

        public void setId(String id) {
            setAttribute("id", id);
        }
    }

    public static class SmilMediaElementImpl extends SmilElementImpl implements SMILMediaElement {
        public SmilMediaElementImpl(SmilDocumentImpl owner, String tagName) {
            super(owner, tagName);
        }

        public String getSrc() {
            return getAttribute("src");
        }

        public void setSrc(String src) {
            setAttribute("src", src);
        }
    }

    public static class SmilRegionMediaElementImpl extends SmilMediaElementImpl implements SMILRegionMediaElement {
        public SmilRegionMediaElementImpl(SmilDocumentImpl owner, String tagName) {
            super(owner, tagName);
        }

        /** The layout's region whose id is this element's "region" attribute, or null. */
        public SMILRegionElement getRegion() {
            // Compares this element's region attribute as a string with the id of each region
            // child of the layout and returns the first match. Calling this creates head and
            // layout if the document lacks them.
            String id = getAttribute("region");
            NodeList regions = ((SmilDocumentImpl) getOwnerDocument()).getLayout().getRegions();
            for (int i = 0; i < regions.getLength(); i++) {
                SMILRegionElement r = (SMILRegionElement) regions.item(i);
                if (r.getId().equals(id)) {
                    return r;
                }
            }
            return null;
        }

        public void setRegion(SMILRegionElement region) {
            // Stores only the region's id, so the link is looked up again on every getRegion call.
            setAttribute("region", region.getId());
        }
    }

    public static class SmilParElementImpl extends SmilElementImpl implements SMILParElement {
        public SmilParElementImpl(SmilDocumentImpl owner, String tagName) {
            super(owner, tagName);
        }

        /** Milliseconds; "5s" and "5000ms" both read as 5000, and no dur as 0. */
        public float getDur() {
            // The "ms" suffix is tested before "s" because "ms" also ends in s. A bare number
            // counts as seconds, so "2.5" gives 2500, and a value that cannot be parsed gives 0.
            String dur = getAttribute("dur").trim();
            try {
                if (dur.endsWith("ms")) {
                    return Float.parseFloat(dur.substring(0, dur.length() - 2));
                } else if (dur.endsWith("s")) {
                    return Float.parseFloat(dur.substring(0, dur.length() - 1)) * 1000;
                }
                return dur.length() == 0 ? 0 : Float.parseFloat(dur) * 1000;
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public void setDur(float dur) {
            // Truncated to whole milliseconds: 2500.9 is written as "2500ms", which getDur reads
            // back as 2500.
            setAttribute("dur", (int) dur + "ms");
        }
    }

    public static class SmilLayoutElementImpl extends SmilElementImpl implements SMILLayoutElement {
        public SmilLayoutElementImpl(SmilDocumentImpl owner, String tagName) {
            super(owner, tagName);
        }

        public SMILRootLayoutElement getRootLayout() {
            // Inserted first under layout, so the root-layout comes before any region added before
            // it was asked for.
            return (SMILRootLayoutElement) ((SmilDocumentImpl) getOwnerDocument()).child(this, "root-layout", true);
        }

        public NodeList getRegions() {
            // Covers direct children only, in tree order, chosen by region element type rather
            // than by tag name.
            ArrayList<Node> regions = new ArrayList<Node>();
            NodeList children = getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                if (children.item(i) instanceof SMILRegionElement) {
                    regions.add(children.item(i));
                }
            }
            return new NodeListImpl(regions);
        }
    }

    public static class SmilRootLayoutElementImpl extends SmilElementImpl implements SMILRootLayoutElement {
        public SmilRootLayoutElementImpl(SmilDocumentImpl owner, String tagName) {
            super(owner, tagName);
        }

        public int getWidth() {
            // A missing or non-numeric width reads as 0 through parseInt.
            return parseInt(getAttribute("width"));
        }

        public void setWidth(int width) {
            setAttribute("width", String.valueOf(width));
        }

        public int getHeight() {
            return parseInt(getAttribute("height"));
        }

        public void setHeight(int height) {
            setAttribute("height", String.valueOf(height));
        }

        public String getBackgroundColor() {
            return getAttribute("backgroundColor");
        }
    }

    public static class SmilRegionElementImpl extends SmilElementImpl implements SMILRegionElement {
        public SmilRegionElementImpl(SmilDocumentImpl owner, String tagName) {
            super(owner, tagName);
        }

        /** "meet" unless the region names another fit. */
        public String getFit() {
            String fit = getAttribute("fit");
            return fit.length() == 0 ? "meet" : fit;
        }

        public void setFit(String fit) {
            setAttribute("fit", fit);
        }

        public int getLeft() {
            // Positions and sizes are whole pixel numbers read through parseInt, so a percentage
            // reads as 0.
            return parseInt(getAttribute("left"));
        }

        public void setLeft(int left) {
            setAttribute("left", String.valueOf(left));
        }

        public int getTop() {
            return parseInt(getAttribute("top"));
        }

        public void setTop(int top) {
            setAttribute("top", String.valueOf(top));
        }

        public int getWidth() {
            return parseInt(getAttribute("width"));
        }

        public void setWidth(int width) {
            setAttribute("width", String.valueOf(width));
        }

        public int getHeight() {
            return parseInt(getAttribute("height"));
        }

        public void setHeight(int height) {
            setAttribute("height", String.valueOf(height));
        }

        public String getBackgroundColor() {
            return getAttribute("backgroundColor");
        }
    }
}
