/*
 * Holds the tree structure that every node type here shares: a parent link, an ordered child list,
 * and an owner document fixed at construction. The insertion calls first detach the new child from
 * any old parent, so a node sits in at most one child list. They also set the child's parent link
 * directly, which requires every child to be a NodeImpl. Readers hand out copies of the child
 * list, and most namespace, cloning and user-data calls either throw a not-supported DOMException
 * or return null or false.
 */
package com.samsung.accessory.saproviders.samessage.domparser.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

import java.util.ArrayList;

/**
 * A small in-memory DOM node for SMIL documents: a parent, an ordered child list and an owner
 * document. Namespaces, user data and node comparison are not supported.
 */
public abstract class NodeImpl implements Node {
    private Node mParentNode;
    private final ArrayList<Node> mChildNodes = new ArrayList<Node>();
    private final Document mOwnerDocument;

    protected NodeImpl(Document owner) {
        mOwnerDocument = owner;
    }

    /**
     * Builds the exception but does not throw it; callers write "throw unsupported()" so that the
     * compiler sees the method end.
     */
    static DOMException unsupported() {
        return new DOMException(DOMException.NOT_SUPPORTED_ERR, "Not supported");
    }

    public Node appendChild(Node newChild) throws DOMException {
        // Detaching first keeps the old parent's list consistent. If newChild is already a child
        // of this node, it is moved to the end.
        if (newChild.getParentNode() != null) {
            newChild.getParentNode().removeChild(newChild);
        }
        mChildNodes.add(newChild);
        ((NodeImpl) newChild).mParentNode = this;
        return newChild;
    }

    public Node insertBefore(Node newChild, Node refChild) throws DOMException {
        if (refChild == null) {
            return appendChild(newChild);
        }
        // This first lookup only checks that refChild belongs here, before anything is changed.
        int index = mChildNodes.indexOf(refChild);
        if (index < 0) {
            throw new DOMException(DOMException.NOT_FOUND_ERR, "refChild is not a child");
        }
        if (newChild.getParentNode() != null) {
            newChild.getParentNode().removeChild(newChild);
        }
        // The index is looked up again because removing newChild from this same node can shift
        // refChild one place left. Take children [x, y, r] and insert x before r: removing x
        // leaves [y, r], with r at index 1, not 2.
        mChildNodes.add(mChildNodes.indexOf(refChild), newChild);
        ((NodeImpl) newChild).mParentNode = this;
        return newChild;
    }

    public Node removeChild(Node oldChild) throws DOMException {
        // Fails with NOT_FOUND_ERR, leaving oldChild untouched, when it is not a direct child.
        if (!mChildNodes.remove(oldChild)) {
            throw new DOMException(DOMException.NOT_FOUND_ERR, "oldChild is not a child");
        }
        ((NodeImpl) oldChild).mParentNode = null;
        return oldChild;
    }

    public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
        // Inserting first puts newChild at oldChild's position; removing oldChild afterwards
        // leaves newChild in its place.
        insertBefore(newChild, oldChild);
        return removeChild(oldChild);
    }

    public NodeList getChildNodes() {
        // Returns a copy, so the list does not change when children are added or removed later,
        // and callers can edit the tree while looping over it.
        return new NodeListImpl(new ArrayList<Node>(mChildNodes));
    }

    public Node getFirstChild() {
        return mChildNodes.isEmpty() ? null : mChildNodes.get(0);
    }

    public Node getLastChild() {
        return mChildNodes.isEmpty() ? null : mChildNodes.get(mChildNodes.size() - 1);
    }

    public Node getNextSibling() {
        if (mParentNode == null) {
            return null;
        }
        // The node is looked up in its parent's list on every call, so the cost grows with the
        // number of siblings.
        ArrayList<Node> siblings = ((NodeImpl) mParentNode).mChildNodes;
        int index = siblings.indexOf(this);
        return index + 1 < siblings.size() ? siblings.get(index + 1) : null;
    }

    public Node getPreviousSibling() {
        if (mParentNode == null) {
            return null;
        }
        ArrayList<Node> siblings = ((NodeImpl) mParentNode).mChildNodes;
        int index = siblings.indexOf(this);
        return index > 0 ? siblings.get(index - 1) : null;
    }

    public Node getParentNode() {
        return mParentNode;
    }

    public Document getOwnerDocument() {
        return mOwnerDocument;
    }

    public boolean hasChildNodes() {
        return !mChildNodes.isEmpty();
    }

    public NamedNodeMap getAttributes() {
        return null;
    }

    public boolean hasAttributes() {
        return false;
    }

    public String getNodeValue() throws DOMException {
        return null;
    }

    public void setNodeValue(String nodeValue) throws DOMException {
    }

    public String getTextContent() throws DOMException {
        // Joins the children's text in order and skips null results; a node without children gives
        // an empty string.
        StringBuilder sb = new StringBuilder();
        for (Node child : mChildNodes) {
            String text = child.getTextContent();
            if (text != null) {
                sb.append(text);
            }
        }
        return sb.toString();
    }

    public void setTextContent(String textContent) throws DOMException {
        throw unsupported();
    }

    public Node cloneNode(boolean deep) {
        throw unsupported();
    }

    public void normalize() {
    }

    public boolean isSupported(String feature, String version) {
        return false;
    }

    public String getNamespaceURI() {
        return null;
    }

    public String getPrefix() {
        return null;
    }

    public void setPrefix(String prefix) throws DOMException {
        throw unsupported();
    }

    public String getLocalName() {
        return getNodeName();
    }

    public String getBaseURI() {
        return null;
    }

    public short compareDocumentPosition(Node other) throws DOMException {
        throw unsupported();
    }

    public boolean isSameNode(Node other) {
        return this == other;
    }

    public String lookupPrefix(String namespaceURI) {
        return null;
    }

    public boolean isDefaultNamespace(String namespaceURI) {
        return false;
    }

    public String lookupNamespaceURI(String prefix) {
        return null;
    }

    public boolean isEqualNode(Node arg) {
        return this == arg;
    }

    public Object getFeature(String feature, String version) {
        return null;
    }

    public Object setUserData(String key, Object data, UserDataHandler handler) {
        throw unsupported();
    }

    public Object getUserData(String key) {
        return null;
    }
}
