package com.welveza.eng.core;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes a SyncML 1.2 message in WBXML, the form XDMParser reads: the document header, then
 * elements with inline strings. The code page is switched when an element of the other page
 * (SyncML or MetInf) is written.
 */
public class XDMEncoder implements XDMWbxml {
    private final ByteArrayOutputStream m_Buffer = new ByteArrayOutputStream();
    private int m_nCodePage = WBXML_PAGE_SYNCML;

    public XDMEncoder() {
        m_Buffer.write(WBXML_VERSION_12);
        m_Buffer.write(0x80 | (WBXML_PUBLIC_ID_SYNCML_12 >> 7));
        m_Buffer.write(WBXML_PUBLIC_ID_SYNCML_12 & 0x7F);
        m_Buffer.write(WBXML_CHARSET_UTF8);
        m_Buffer.write(0);                          /* no string table */
    }

    private void xdmEncSwitchPage(int page) {
        if (page != m_nCodePage) {
            m_Buffer.write(WBXML_SWITCH_PAGE);
            m_Buffer.write(page);
            m_nCodePage = page;
        }
    }

    /** Opens an element of code page 0 that holds other elements. */
    public void xdmEncStartElement(int tag) {
        xdmEncSwitchPage(WBXML_PAGE_SYNCML);
        m_Buffer.write(tag | WBXML_TAG_CONTENT);
    }

    public void xdmEncEndElement() {
        m_Buffer.write(WBXML_END);
    }

    /** An element of code page 0 holding text. */
    public void xdmEncAddElement(int tag, String text) {
        xdmEncAddElement(WBXML_PAGE_SYNCML, tag, text);
    }

    /** An element of the given code page holding text. */
    public void xdmEncAddElement(int page, int tag, String text) {
        xdmEncSwitchPage(page);
        m_Buffer.write(tag | WBXML_TAG_CONTENT);
        m_Buffer.write(WBXML_STR_I);
        m_Buffer.writeBytes(text.getBytes(StandardCharsets.UTF_8));
        m_Buffer.write(0);
        m_Buffer.write(WBXML_END);
    }

    /** An empty element of code page 0 (Final, NoResp). */
    public void xdmEncAddEmptyElement(int tag) {
        xdmEncSwitchPage(WBXML_PAGE_SYNCML);
        m_Buffer.write(tag);
    }

    /** Target or Source with its LocURI. */
    public void xdmEncAddLocation(int tag, String locUri) {
        xdmEncStartElement(tag);
        xdmEncAddElement(WBXML_TAG_LOCURI, locUri);
        xdmEncEndElement();
    }

    public byte[] xdmEncGetBuffer() {
        return m_Buffer.toByteArray();
    }
}
