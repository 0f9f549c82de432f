package com.welveza.eng.core;

/**
 * A singly linked list as the parser builds it: each node holds one item, and the list is passed
 * around by its first node.
 */
public class XDMList {
    public Object item = null;
    public XDMList next = null;

    /**
     * Puts item at the end of list and returns the list's first node (the new node when list is
     * null).
     */
    public static XDMList xdmListAppend(XDMList list, Object item) {
        XDMList node = new XDMList();
        node.item = item;

        if (list == null) {
            return node;
        }

        XDMList tail = list;
        while (tail.next != null) {
            tail = tail.next;
        }
        tail.next = node;
        return list;
    }
}
