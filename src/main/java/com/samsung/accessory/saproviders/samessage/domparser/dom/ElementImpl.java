/*
 * Represents an element as a tag name plus a map of string attributes, ordered by first insertion,
 * on top of the parent and child handling of the node base. Tag lookups go through the static
 * collect, which the document also uses, and each lookup returns a new list. Attribute-node and
 * namespace calls throw a not-supported DOMException.
 */
package com.samsung.accessory.saproviders.samessage.domparser.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An element with a tag name and string attributes kept in the order they were set. Attribute
 * nodes and namespaces are not supported.
 */
public class ElementImpl extends NodeImpl implements Element {
    private final String mTagName;
    /**
     * Kept in insertion order. Setting a name that already exists replaces its value but keeps its
     * first position, so setting a, then b, then a again gives the order a, b.
     */
    private final LinkedHashMap<String, String> mAttributes = new LinkedHashMap<String, String>();

    public ElementImpl(Document owner, String tagName) {
        super(owner);
        mTagName = tagName;
    }

    /** The attributes in the order they were set, for serializing. */
    public Map<String, String> getAttributeMap() {
        // Returns the live map, not a copy, so changes made through it change the element's
        // attributes.
        return mAttributes;
    }

    public String getTagName() {
        return mTagName;
    }

    public String getNodeName() {
        return mTagName;
    }

    public short getNodeType() {
        return ELEMENT_NODE;
    }

    public boolean hasAttributes() {
        // Overrides the base class's fixed false so that elements report their own attributes.
        return !mAttributes.isEmpty();
    }

    /** An absent attribute reads as "", as the DOM says. */
    public String getAttribute(String name) {
        String value = mAttributes.get(name);
        return value == null ? "" : value;
    }

    public void setAttribute(String name, String value) throws DOMException {
        // Stores the value as given, including null. getAttribute then reads a null value back as
        // "", as it does for an absent name, while hasAttribute still answers true.
        mAttributes.put(name, value);
    }

    public void removeAttribute(String name) throws DOMException {
        mAttributes.remove(name);
    }

    public boolean hasAttribute(String name) {
        return mAttributes.containsKey(name);
    }

    public NodeList getElementsByTagName(String name) {
        ArrayList<Node> found = new ArrayList<Node>();
        // The search starts from this element's children, so the element itself is not included
        // even when its tag matches.
        collect(this, name, found);
        return new NodeListImpl(found);
    }

    /**
     * Walks the tree pre-order and depth first: a matching child is added before its own
     * descendants, and the walk continues into every child whether or not it matched. Tag
     * comparison is case-sensitive. Take a tree where a has children b and c, and b has its own
     * child c: searching "c" from a yields b's c first, then a's c.
     */
    static void collect(Node parent, String name, ArrayList<Node> found) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element && ("*".equals(name) || name.equals(((Element) child).getTagName()))) {
                found.add(child);
            }
            collect(child, name, found);
        }
    }

    public Attr getAttributeNode(String name) {
        throw unsupported();
    }

    public Attr setAttributeNode(Attr newAttr) throws DOMException {
        throw unsupported();
    }

    public Attr removeAttributeNode(Attr oldAttr) throws DOMException {
        throw unsupported();
    }

    public String getAttributeNS(String namespaceURI, String localName) throws DOMException {
        throw unsupported();
    }

    public void setAttributeNS(String namespaceURI, String qualifiedName, String value) throws DOMException {
        throw unsupported();
    }

    public void removeAttributeNS(String namespaceURI, String localName) throws DOMException {
        throw unsupported();
    }

    public Attr getAttributeNodeNS(String namespaceURI, String localName) throws DOMException {
        throw unsupported();
    }

    public Attr setAttributeNodeNS(Attr newAttr) throws DOMException {
        throw unsupported();
    }

    public NodeList getElementsByTagNameNS(String namespaceURI, String localName) throws DOMException {
        throw unsupported();
    }

    public boolean hasAttributeNS(String namespaceURI, String localName) throws DOMException {
        throw unsupported();
    }

    public TypeInfo getSchemaTypeInfo() {
        return null;
    }

    public void setIdAttribute(String name, boolean isId) throws DOMException {
        throw unsupported();
    }

    public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException {
        throw unsupported();
    }

    public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException {
        throw unsupported();
    }
}
