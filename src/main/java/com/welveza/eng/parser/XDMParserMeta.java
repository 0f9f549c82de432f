/*
 * Parses a Meta element into format, type and size, and registers this object as parser.Meta once
 * the start tag matches, so callers take the result from there. Children are peeked through
 * XDMParser and read with xdmParParseElement until the closing END token, after which the method
 * returns WBXML_ERR_OK.
 */
package com.welveza.eng.parser;

import com.welveza.eng.core.XDMWbxml;
import com.sec.android.fotaprovider.common.Log;

import java.io.IOException;

/**
 * The Meta of a command, item or credential (MetInf code page): format, type and size of the
 * data. The parsed Meta is left in parser.Meta.
 */
public class XDMParserMeta implements XDMWbxml {
    public String format = null;
    public String type = null;
    public int size = 0;

    public int xdmParParseMeta(XDMParser parser) {
        int ret;
        int next_tag = -1;

        ret = parser.xdmParParseCheckElement(WBXML_TAG_META);
        if (ret != WBXML_ERR_OK) {
            return ret;
        }
        parser.Meta = this;

        // For an empty Meta the fields keep their defaults: null format and type, and size 0.
        if (parser.xdmParParseZeroBitTagCheck() == WBXML_ERR_ZEROBIT_TAG) {
            return WBXML_ERR_OK;
        }

        do {
            try {
                next_tag = parser.xdmParParseCurrentElement();
            } catch (IOException e) {
                Log.E(e.toString());
                return WBXML_ERR_BUFFER_END;
            }

            if (next_tag == WBXML_END) {
                parser.xdmParParseReadElement();    /* for END tag */
                return WBXML_ERR_OK;
            }

            // The cases compare the masked tag byte and do not look at codePage, so they match
            // MetInf codes: a byte 0x52 masks to 0x12 and is read as Size.
            switch (next_tag) {
            case WBXML_SWITCH_PAGE:
                parser.xdmParParseReadElement();
                parser.codePage = parser.xdmParParseReadElement();
                break;
            case WBXML_TAG_FORMAT:
                ret = parser.xdmParParseElement(next_tag);
                format = parser.m_szParserElement;
                break;
            case WBXML_TAG_TYPE:
                ret = parser.xdmParParseElement(next_tag);
                type = parser.m_szParserElement;
                break;
            case WBXML_TAG_SIZE:
                ret = parser.xdmParParseElement(next_tag);
                if (ret == WBXML_ERR_OK) {
                    try {
                        // A Size whose text is not a number is logged and leaves size unchanged
                        // without failing the parse; " 512 " gives 512.
                        size = Integer.parseInt(parser.m_szParserElement.trim());
                    } catch (NumberFormatException e) {
                        Log.E(e.toString());
                    }
                }
                break;
            default:
                Log.E("unknown element in Meta: " + next_tag);
                ret = WBXML_ERR_UNKNOWN_ELEMENT;
                break;
            }
        } while (ret == WBXML_ERR_OK);

        return ret;
    }
}
