package com.welveza.eng.parser;

import com.welveza.eng.core.XDMList;
import com.welveza.eng.core.XDMWbxml;
import com.sec.android.fotaprovider.common.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads a SyncML message in WBXML: the document header (version, public id, charset, string
 * table), then the elements one by one as the command parsers ask for them. The code page the
 * message switched to is kept in codePage; the text of the last simple element read is in
 * m_szParserElement, the last Meta and Cred parsed are in Meta and Cred.
 */
public class XDMParser implements XDMWbxml {
    /**
     * One Item of a command: target and source URIs, its Meta, its data and whether more data
     * follows in the next message.
     */
    public static class XDMParserItem {
        public String target = null;
        public String source = null;
        public XDMParserMeta meta = null;
        public String data = null;
        public int moredata = 0;
    }

    public int codePage = WBXML_PAGE_SYNCML;
    /** What the commands are handed to once parsed (see XDMHandleCmd). */
    public Object userdata = null;
    public XDMParserMeta Meta = null;
    public XDMParserCred Cred = null;
    public String m_szParserElement = null;

    private final byte[] m_Buffer;
    private int m_nPos = 0;
    private byte[] m_StringTable = new byte[0];
    private int m_nLastTag = 0;

    public XDMParser(byte[] wbxml, Object userdata) {
        this.m_Buffer = wbxml;
        this.userdata = userdata;
        xdmParParseHeader();
    }

    private void xdmParParseHeader() {
        xdmParParseReadElement();                   /* version */
        int publicId = xdmParParseReadMbUint32();
        if (publicId == 0) {
            xdmParParseReadMbUint32();              /* public id given in the string table */
        }
        xdmParParseReadMbUint32();                  /* charset: UTF-8 */
        int length = xdmParParseReadMbUint32();
        if (length > 0 && m_nPos + length <= m_Buffer.length) {
            m_StringTable = new byte[length];
            System.arraycopy(m_Buffer, m_nPos, m_StringTable, 0, length);
            m_nPos += length;
        }
    }

    private int xdmParParseReadMbUint32() {
        int value = 0;
        int b;
        do {
            b = xdmParParseReadElement();
            if (b < 0) {
                return 0;
            }
            value = (value << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return value;
    }

    /**
     * Reads a whole message: SyncML, its SyncHdr, then the commands of its SyncBody (Status,
     * Replace, Get, Exec, Add) and Final. Each completed part is handed to the agent's list in
     * userdata. Returns WBXML_ERR_OK or the error that stopped the parse.
     */
    public int xdmParParse() {
        int ret = xdmParParseCheckElement(WBXML_TAG_SYNCML);
        if (ret != WBXML_ERR_OK) {
            return ret;
        }
        ret = new XDMParserSyncHdr().xdmParParseSyncHdr(this);
        if (ret != WBXML_ERR_OK) {
            return ret;
        }
        ret = xdmParParseCheckElement(WBXML_TAG_SYNCBODY);
        if (ret != WBXML_ERR_OK || xdmParParseZeroBitTagCheck() == WBXML_ERR_ZEROBIT_TAG) {
            return ret;
        }

        while (true) {
            int next_tag;
            try {
                next_tag = xdmParParseCurrentElement();
            } catch (IOException e) {
                Log.E(e.toString());
                return WBXML_ERR_BUFFER_END;
            }

            switch (next_tag) {
            case WBXML_END:
                xdmParParseReadElement();           /* end of SyncBody */
                return WBXML_ERR_OK;
            case WBXML_SWITCH_PAGE:
                xdmParParseReadElement();
                codePage = xdmParParseReadElement();
                break;
            case WBXML_TAG_STATUS:
                ret = new XDMParserStatus().xdmParParseStatus(this);
                break;
            case WBXML_TAG_REPLACE:
                ret = new XDMParserReplace().xdmParParseReplace(this);
                break;
            case WBXML_TAG_GET:
                ret = new XDMParserGet().xdmParParseGet(this);
                break;
            case WBXML_TAG_EXEC:
                ret = new XDMParserExec().xdmParParseExec(this);
                break;
            case WBXML_TAG_ADD:
                ret = new XDMParserAdd().xdmParParseAdd(this);
                break;
            case WBXML_TAG_FINAL:
                xdmParParseBlankElement(next_tag);  /* the session ends on a message without commands */
                break;
            default:
                Log.E("unknown command: " + next_tag);
                ret = WBXML_ERR_UNKNOWN_ELEMENT;
                break;
            }
            if (ret != WBXML_ERR_OK) {
                return ret;
            }
        }
    }

    /**
     * Reads one byte of the message; -1 at its end.
     */
    public int xdmParParseReadElement() {
        if (m_nPos >= m_Buffer.length) {
            return -1;
        }
        return m_Buffer[m_nPos++] & 0xFF;
    }

    /**
     * The code of the next element (or global token), without reading it.
     */
    public int xdmParParseCurrentElement() throws IOException {
        if (m_nPos >= m_Buffer.length) {
            throw new IOException("end of WBXML data");
        }
        return m_Buffer[m_nPos] & WBXML_TAG_MASK;
    }

    /**
     * Reads the start tag of the next element, which must be the element id.
     */
    public int xdmParParseCheckElement(int id) {
        int tag = xdmParParseReadElement();
        if (tag < 0) {
            return WBXML_ERR_BUFFER_END;
        }
        m_nLastTag = tag;
        if ((tag & WBXML_TAG_MASK) != id) {
            Log.E("expected element " + id + " but found " + (tag & WBXML_TAG_MASK));
            return WBXML_ERR_NOT_EXPECTED_ELEMENT;
        }
        return WBXML_ERR_OK;
    }

    /**
     * WBXML_ERR_ZEROBIT_TAG when the start tag read last has no content (an empty element).
     */
    public int xdmParParseZeroBitTagCheck() {
        if ((m_nLastTag & WBXML_TAG_CONTENT) == 0) {
            return WBXML_ERR_ZEROBIT_TAG;
        }
        return WBXML_ERR_OK;
    }

    /**
     * Reads element id with text content (inline string, string-table reference or opaque data)
     * into m_szParserElement.
     */
    public int xdmParParseElement(int id) {
        int ret = xdmParParseCheckElement(id);
        if (ret != WBXML_ERR_OK) {
            return ret;
        }
        m_szParserElement = "";
        if (xdmParParseZeroBitTagCheck() == WBXML_ERR_ZEROBIT_TAG) {
            return WBXML_ERR_OK;
        }

        StringBuilder content = new StringBuilder();
        while (true) {
            int token = xdmParParseReadElement();
            switch (token) {
            case WBXML_END:
                m_szParserElement = content.toString();
                return WBXML_ERR_OK;
            case WBXML_SWITCH_PAGE:
                codePage = xdmParParseReadElement();
                break;
            case WBXML_STR_I:
                int start = m_nPos;
                while (m_nPos < m_Buffer.length && m_Buffer[m_nPos] != 0) {
                    m_nPos++;
                }
                content.append(new String(m_Buffer, start, m_nPos - start, StandardCharsets.UTF_8));
                m_nPos++;                           /* the terminating 0 */
                break;
            case WBXML_STR_T:
                int index = xdmParParseReadMbUint32();
                int end = index;
                while (end < m_StringTable.length && m_StringTable[end] != 0) {
                    end++;
                }
                if (index < end) {
                    content.append(new String(m_StringTable, index, end - index, StandardCharsets.UTF_8));
                }
                break;
            case WBXML_OPAQUE:
                int length = xdmParParseReadMbUint32();
                if (length < 0 || m_nPos + length > m_Buffer.length) {
                    return WBXML_ERR_BUFFER_END;
                }
                content.append(new String(m_Buffer, m_nPos, length, StandardCharsets.UTF_8));
                m_nPos += length;
                break;
            case -1:
                return WBXML_ERR_BUFFER_END;
            default:
                Log.E("unknown content token " + token);
                return WBXML_ERR_UNKNOWN_ELEMENT;
            }
        }
    }

    /**
     * Reads an element that only marks something (NoResp, MoreData): 1 when it is there.
     */
    public int xdmParParseBlankElement(int id) {
        if (xdmParParseCheckElement(id) != WBXML_ERR_OK) {
            return 0;
        }
        if (xdmParParseZeroBitTagCheck() == WBXML_ERR_OK) {
            xdmParParseReadElement();               /* for END tag */
        }
        return 1;
    }

    /**
     * Reads one Item and puts it at the end of itemlist.
     */
    public XDMList xdmParParseItemlist(XDMList itemlist) {
        XDMParserItem item = new XDMParserItem();
        int ret = xdmParParseCheckElement(WBXML_TAG_ITEM);
        if (ret != WBXML_ERR_OK) {
            return itemlist;
        }

        if (xdmParParseZeroBitTagCheck() == WBXML_ERR_OK) {
            do {
                int next_tag;
                try {
                    next_tag = xdmParParseCurrentElement();
                } catch (IOException e) {
                    Log.E(e.toString());
                    break;
                }

                if (next_tag == WBXML_END) {
                    xdmParParseReadElement();       /* for END tag */
                    break;
                }

                switch (next_tag) {
                case WBXML_SWITCH_PAGE:
                    xdmParParseReadElement();
                    codePage = xdmParParseReadElement();
                    break;
                case WBXML_TAG_TARGET:
                    item.target = xdmParParseLocation(next_tag);
                    ret = item.target == null ? WBXML_ERR_UNKNOWN_ELEMENT : WBXML_ERR_OK;
                    break;
                case WBXML_TAG_SOURCE:
                    item.source = xdmParParseLocation(next_tag);
                    ret = item.source == null ? WBXML_ERR_UNKNOWN_ELEMENT : WBXML_ERR_OK;
                    break;
                case WBXML_TAG_META:
                    ret = new XDMParserMeta().xdmParParseMeta(this);
                    item.meta = Meta;
                    break;
                case WBXML_TAG_DATA:
                    ret = xdmParParseElement(next_tag);
                    item.data = m_szParserElement;
                    break;
                case WBXML_TAG_MOREDATA:
                    item.moredata = xdmParParseBlankElement(next_tag);
                    break;
                default:
                    Log.E("unknown element in Item: " + next_tag);
                    ret = WBXML_ERR_UNKNOWN_ELEMENT;
                    break;
                }
            } while (ret == WBXML_ERR_OK);
            if (ret != WBXML_ERR_OK) {
                m_nPos = m_Buffer.length;           /* the rest of the message cannot be read in step */
                return itemlist;
            }
        }

        return XDMList.xdmListAppend(itemlist, item);
    }

    /**
     * Reads Target or Source: the LocURI inside (LocName is read and left). Null on a parse error.
     */
    String xdmParParseLocation(int id) {
        if (xdmParParseCheckElement(id) != WBXML_ERR_OK) {
            return null;
        }
        String locUri = "";
        if (xdmParParseZeroBitTagCheck() == WBXML_ERR_ZEROBIT_TAG) {
            return locUri;
        }
        while (true) {
            int token = xdmParParseReadElement();
            if (token == WBXML_END) {
                return locUri;
            }
            if (token < 0) {
                return null;
            }
            m_nPos--;                               /* the tag is read again by the element */
            int tag = token & WBXML_TAG_MASK;
            if (tag != WBXML_TAG_LOCURI && tag != WBXML_TAG_LOCNAME) {
                return null;
            }
            if (xdmParParseElement(tag) != WBXML_ERR_OK) {
                return null;
            }
            if (tag == WBXML_TAG_LOCURI) {
                locUri = m_szParserElement;
            }
        }
    }
}
