package com.welveza.eng.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import com.welveza.eng.core.XDMList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An Add command in WBXML (SyncML 1.2 code pages) is read whole (CmdID, Meta on the MetInf page,
 * an Item with target and data, NoResp) and handed to the agent's command list; an element an Add
 * may not hold stops the parse with its error and nothing is handed over.
 */
@RunWith(RobolectricTestRunner.class)
public class XDMParserAddTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private void str(int tag, String text) {
        out.write(tag | 0x40);
        out.write(0x03);
        out.writeBytes(text.getBytes(StandardCharsets.UTF_8));
        out.write(0);
        out.write(0x01);
    }

    private byte[] add(boolean withBadElement) {
        out.writeBytes(new byte[] {0x02, (byte) 0xA4, 0x01, 0x6A, 0x00});   // WBXML 1.2, DM 1.2 id, UTF-8
        out.write(0x45);                                // Add
        str(0x0B, "7");                                 // CmdID
        out.write(0x5A);                                // Meta
        out.writeBytes(new byte[] {0x00, 0x01});        // to MetInf
        str(0x07, "chr");                               // Format
        str(0x13, "text/plain");                        // Type
        out.writeBytes(new byte[] {0x00, 0x00, 0x01});  // back to SyncML, end of Meta
        out.write(0x54);                                // Item
        out.write(0x6E);                                // Target
        str(0x17, "./FUMO/Ext/Version");                // LocURI
        out.write(0x01);
        str(0x0F, "R900XXU1BWA1");                      // Data
        out.write(0x01);
        if (withBadElement) {
            str(0x2D, "x");                             // SyncML cannot stand in an Add
        }
        out.write(0x1D);                                // NoResp, empty
        out.write(0x01);                                // end of Add
        return out.toByteArray();
    }

    @Test
    public void addIsParsedAndHandedToTheAgent() {
        List<Object> commands = new ArrayList<>();
        XDMParserAdd add = new XDMParserAdd();

        assertEquals(0, add.xdmParParseAdd(new XDMParser(add(false), commands)));

        assertEquals(1, commands.size());
        assertSame(add, commands.get(0));
        assertEquals(7, add.cmdid);
        assertEquals(1, add.is_noresp);
        assertEquals("chr", add.meta.format);
        assertEquals("text/plain", add.meta.type);
        XDMList items = add.itemlist;
        XDMParser.XDMParserItem item = (XDMParser.XDMParserItem) items.item;
        assertEquals("./FUMO/Ext/Version", item.target);
        assertEquals("R900XXU1BWA1", item.data);
        assertEquals(null, items.next);
    }

    @Test
    public void unexpectedElementStopsTheParse() {
        List<Object> commands = new ArrayList<>();

        assertEquals(2, new XDMParserAdd().xdmParParseAdd(new XDMParser(add(true), commands)));

        assertEquals(0, commands.size());
    }

    @Test
    public void messageCutBeforeEndOfAddStopsTheParse() {
        List<Object> commands = new ArrayList<>();
        byte[] whole = add(false);

        assertNotEquals(0, new XDMParserAdd().xdmParParseAdd(
                new XDMParser(Arrays.copyOf(whole, whole.length - 1), commands)));

        assertEquals(0, commands.size());
    }
}
