/*
 * Wraps a list of nodes for DOM readers without copying it; item returns null for any index
 * outside 0 to length minus one instead of throwing.
 */
package com.samsung.accessory.saproviders.samessage.domparser.dom;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.List;

/** A fixed list of nodes. */
public class NodeListImpl implements NodeList {
    private final List<Node> mNodes;

    public NodeListImpl(List<Node> nodes) {
        mNodes = nodes;
    }

    public Node item(int index) {
        return index >= 0 && index < mNodes.size() ? mNodes.get(index) : null;
    }

    public int getLength() {
        return mNodes.size();
    }
}
