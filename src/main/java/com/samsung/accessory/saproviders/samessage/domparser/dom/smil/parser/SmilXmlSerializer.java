/*
 * Writes the SMIL document's root element, and recursively its element children, to a stream as
 * UTF-8 XML. serialize wraps the stream in a writer. writeElement emits each tag with its
 * attributes, which escape makes safe, and then its children in order. The writer is flushed once
 * at the end.
 */
package com.samsung.accessory.saproviders.samessage.domparser.dom.smil.parser;

import com.samsung.accessory.saproviders.samessage.domparser.dom.ElementImpl;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

/**
 * Writes a SMIL document as UTF-8 XML, elements with their attributes in the order they were set,
 * childless elements closed in place ("&lt;img src="a.jpg"/&gt;").
 */
public class SmilXmlSerializer {
    public static void serialize(SMILDocument smilDoc, OutputStream out) {
        try {
            Writer writer = new OutputStreamWriter(out, "UTF-8");
            writeElement(writer, smilDoc.getDocumentElement());
            // Flushing pushes the encoder's buffered bytes to out; the writer is never closed, so
            // the stream stays open for the caller.
            writer.flush();
        } catch (IOException e) {
            // The IOException is wrapped in an unchecked exception, so callers need no throws
            // clause.
            throw new RuntimeException("Failed to write SMIL document", e);
        }
    }

    private static void writeElement(Writer writer, Element element) throws IOException {
        writer.write('<');
        writer.write(element.getTagName());
        // Only ElementImpl gives its attribute map and thus its order; any other Element is
        // written as a bare tag.
        if (element instanceof ElementImpl) {
            for (Map.Entry<String, String> attr : ((ElementImpl) element).getAttributeMap().entrySet()) {
                writer.write(" " + attr.getKey() + "=\"" + escape(attr.getValue()) + "\"");
            }
        }
        NodeList children = element.getChildNodes();
        // This counts every child node, so an element holding only text gets open and close tags
        // but no text, while an element with no children at all becomes "<par/>".
        if (children.getLength() == 0) {
            writer.write("/>");
            return;
        }
        writer.write('>');
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                writeElement(writer, (Element) child);
            }
        }
        writer.write("</" + element.getTagName() + ">");
    }

    private static String escape(String value) {
        // The "&" goes first so that the entities added afterwards are not escaped again: a&"b
        // becomes a&amp;&quot;b.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
