/*
 * Serves as the base for the element-only documents here. The document node is a node with no
 * owner, and subclasses supply the root element and the factory that picks an element class for
 * each tag. Lookups by tag or by id walk the tree through the recursive collector shared with
 * elements. Other node factories, namespace calls, import and adopt throw a not-supported
 * DOMException, and the XML settings keep no state: setters do nothing and getters return fixed
 * values.
 */
package com.samsung.accessory.saproviders.samessage.domparser.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

import java.util.ArrayList;

/**
 * A document holding one element tree; subclasses decide which element class a tag gets. Only
 * elements are supported: no text, comments, attributes nodes or namespaces.
 */
public abstract class DocumentImpl extends NodeImpl implements Document {

    protected DocumentImpl() {
        // A document has no owner document, so null is passed as the owner.
        super(null);
    }

    /**
     * Implementations choose the element class for each tag name.
     */
    public abstract Element createElement(String tagName) throws DOMException;

    public abstract Element getDocumentElement();

    public String getNodeName() {
        return "#document";
    }

    public short getNodeType() {
        return DOCUMENT_NODE;
    }

    public NodeList getElementsByTagName(String tagname) {
        ArrayList<Node> found = new ArrayList<Node>();
        // Walks every descendant depth first in document order and keeps only the elements whose
        // tag matches; "*" matches all of them. The document node itself is never a candidate.
        ElementImpl.collect(this, tagname, found);
        return new NodeListImpl(found);
    }

    public Element getElementById(String elementId) {
        // Scans every element in turn and returns the first one, in document order, whose id
        // attribute equals the argument; it returns null when none does. A null elementId throws
        // NullPointerException at the equals call.
        NodeList all = getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            if (elementId.equals(e.getAttribute("id"))) {
                return e;
            }
        }
        return null;
    }

    public DocumentType getDoctype() {
        return null;
    }

    public DOMImplementation getImplementation() {
        return null;
    }

    public DocumentFragment createDocumentFragment() {
        // Each unsupported factory throws the DOMException built by unsupported(), with code
        // NOT_SUPPORTED_ERR.
        throw unsupported();
    }

    public Text createTextNode(String data) {
        throw unsupported();
    }

    public Comment createComment(String data) {
        throw unsupported();
    }

    public CDATASection createCDATASection(String data) throws DOMException {
        throw unsupported();
    }

    public ProcessingInstruction createProcessingInstruction(String target, String data) throws DOMException {
        throw unsupported();
    }

    public Attr createAttribute(String name) throws DOMException {
        throw unsupported();
    }

    public EntityReference createEntityReference(String name) throws DOMException {
        throw unsupported();
    }

    public Node importNode(Node importedNode, boolean deep) throws DOMException {
        throw unsupported();
    }

    public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException {
        throw unsupported();
    }

    public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException {
        throw unsupported();
    }

    public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
        throw unsupported();
    }

    public String getInputEncoding() {
        return null;
    }

    public String getXmlEncoding() {
        return null;
    }

    public boolean getXmlStandalone() {
        return false;
    }

    /**
     * Nothing is stored, so the getter above keeps answering false.
     */
    public void setXmlStandalone(boolean xmlStandalone) throws DOMException {
    }

    public String getXmlVersion() {
        return "1.0";
    }

    public void setXmlVersion(String xmlVersion) throws DOMException {
    }

    public boolean getStrictErrorChecking() {
        return false;
    }

    public void setStrictErrorChecking(boolean strictErrorChecking) {
    }

    public String getDocumentURI() {
        return null;
    }

    public void setDocumentURI(String documentURI) {
    }

    public Node adoptNode(Node source) throws DOMException {
        throw unsupported();
    }

    public DOMConfiguration getDomConfig() {
        return null;
    }

    public void normalizeDocument() {
    }

    public Node renameNode(Node n, String namespaceURI, String qualifiedName) throws DOMException {
        throw unsupported();
    }
}
