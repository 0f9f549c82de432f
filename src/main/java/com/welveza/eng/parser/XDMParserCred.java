/*
 * Parses a Cred element into this object's meta and data, reading child elements one at a time
 * through the shared XDMParser cursor until the closing END token. It registers itself as
 * parser.Cred as soon as the start tag matches, which is where the command and header parsers take
 * the result from right after the call. A nested Meta is parsed by XDMParserMeta and taken from
 * parser.Meta.
 */
package com.welveza.eng.parser;

import com.welveza.eng.core.XDMWbxml;
import com.sec.android.fotaprovider.common.Log;

import java.io.IOException;

/**
 * The credential of a message or command: its Meta (the authentication type and format) and the
 * credential data. The parsed Cred is left in parser.Cred.
 */
public class XDMParserCred implements XDMWbxml {
    public XDMParserMeta meta = null;
    public String data = null;

    public int xdmParParseCred(XDMParser parser) {
        int ret;
        int next_tag = -1;

        ret = parser.xdmParParseCheckElement(WBXML_TAG_CRED);
        if (ret != WBXML_ERR_OK) {
            return ret;
        }
        parser.Cred = this;

        // An empty Cred start tag has no END token to consume, so it returns at once with meta and
        // data still null.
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

            switch (next_tag) {
            case WBXML_SWITCH_PAGE:
                parser.xdmParParseReadElement();
                parser.codePage = parser.xdmParParseReadElement();
                break;
            case WBXML_TAG_META:
                ret = new XDMParserMeta().xdmParParseMeta(parser);
                meta = parser.Meta;
                break;
            case WBXML_TAG_DATA:
                ret = parser.xdmParParseElement(next_tag);
                data = parser.m_szParserElement;
                break;
            default:
                Log.E("unknown element in Cred: " + next_tag);
                ret = WBXML_ERR_UNKNOWN_ELEMENT;
                break;
            }
        } while (ret == WBXML_ERR_OK);

        return ret;
    }
}
