/*
 * Parses an RCC.14 provisioning document into a tree of characteristics, each holding parms and
 * nested characteristics. parse walks the pull-parser events once and keeps a stack of the
 * characteristics still open. A new characteristic is attached to the innermost open one, or to
 * the top-level list when none is open. A parm is added to the innermost open one, and each
 * closing characteristic tag pops the stack. XML errors surface as IOException.
 */
package com.samsung.android.esimmanager.subscription.rest.samsung.model;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * An entitlement server answer in the RCC.14 provisioning document form:
 * &lt;wap-provisioningdoc&gt; holding &lt;characteristic type="..."&gt; elements, which hold
 * &lt;parm name="..." value="..."/&gt; elements and further characteristics.
 */
public class Rcc14Response {
    /**
     * Holds only the outermost characteristics. Nested ones are reached through each
     * Characteristic's own list.
     */
    private List<Characteristic> characteristics = new ArrayList<>();

    public List<Characteristic> getCharacteristics() {
        return characteristics;
    }

    public static class Characteristic {
        private String type;
        private List<Parm> parms = new ArrayList<>();
        private List<Characteristic> characteristics = new ArrayList<>();

        public String getType() {
            return type;
        }

        public List<Parm> getParms() {
            return parms;
        }

        public List<Characteristic> getCharacteristics() {
            return characteristics;
        }
    }

    public static class Parm {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Reads the document; elements other than characteristic and parm are skipped with their
     * content.
     */
    public static Rcc14Response parse(Reader reader) throws IOException {
        Rcc14Response response = new Rcc14Response();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            // A stack of open characteristics, with the innermost last, so stack.get(size - 1) is
            // where new children go.
            List<Characteristic> stack = new ArrayList<>();
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if ("characteristic".equals(parser.getName())) {
                        Characteristic characteristic = new Characteristic();
                        // getAttributeValue gives null when the attribute is absent, so type, name
                        // and value may all be null.
                        characteristic.type = parser.getAttributeValue(null, "type");
                        // Example: for <characteristic type="A"><characteristic
                        // type="B"/></characteristic>, A goes to the top-level list and B into A.
                        if (stack.isEmpty()) {
                            response.characteristics.add(characteristic);
                        } else {
                            stack.get(stack.size() - 1).characteristics.add(characteristic);
                        }
                        stack.add(characteristic);
                    } else if ("parm".equals(parser.getName()) && !stack.isEmpty()) {
                        Parm parm = new Parm();
                        parm.name = parser.getAttributeValue(null, "name");
                        parm.value = parser.getAttributeValue(null, "value");
                        stack.get(stack.size() - 1).parms.add(parm);
                    }
                } else if (event == XmlPullParser.END_TAG && "characteristic".equals(parser.getName())) {
                    // Popping on the closing tag sends later parms to the parent. For example, in
                    // A > B > parm x, then </B> and parm y, x lands in B and y in A.
                    stack.remove(stack.size() - 1);
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Wrapping the parser error lets callers handle one exception type for both I/O and
            // malformed input.
            throw new IOException("not a provisioning document: " + e.getMessage(), e);
        }
        return response;
    }
}
