/*
 * Parses the SyncHdr element that XDMParser.xdmParParse reads right after the SyncML start tag and
 * before SyncBody, filling this object's public fields. Text children go through
 * xdmParParseElement, and Target and Source go through xdmParParseLocation. Cred and Meta go
 * through their own parsers, which also leave their result in parser.Cred and parser.Meta. When
 * the closing END is consumed, the header is passed to xdmAgentHdlCmd with the parser's userdata
 * before any command of the body is parsed.
 */
package com.welveza.eng.parser;

import com.welveza.agent.XDMHandleCmd;
import com.welveza.eng.core.XDMWbxml;
import com.sec.android.fotaprovider.common.Log;

import java.io.IOException;

/**
 * The SyncHdr of a message: versions, session and message ids, target and source, the address
 * the next message goes to (RespURI) and the credential.
 */
public class XDMParserSyncHdr extends XDMHandleCmd implements XDMWbxml {
    public String verdtd = null;
    public String verproto = null;
    public String sessionid = null;
    public String msgid = null;
    /**
     * Target and Source keep only the LocURI text; LocName is read and dropped, and an empty
     * Target or Source gives "".
     */
    public String target = null;
    public String source = null;
    public String respuri = null;
    /**
     * 1 when a NoResp element is present, else 0.
     */
    public int is_noresp = 0;
    public XDMParserCred cred = null;
    public XDMParserMeta meta = null;

    public int xdmParParseSyncHdr(XDMParser parser) {
        int ret = parser.xdmParParseCheckElement(WBXML_TAG_SYNCHDR);
        if (ret != WBXML_ERR_OK) {
            return ret;
        }
        // An empty SyncHdr returns WBXML_ERR_OK at once and is never handed to the agent.
        if (parser.xdmParParseZeroBitTagCheck() == WBXML_ERR_ZEROBIT_TAG) {
            return WBXML_ERR_OK;
        }

        do {
            int next_tag;
            try {
                next_tag = parser.xdmParParseCurrentElement();
            } catch (IOException e) {
                Log.E(e.toString());
                return WBXML_ERR_BUFFER_END;
            }

            switch (next_tag) {
            case WBXML_END:
                parser.xdmParParseReadElement();    /* for END tag */
                // Because the header is handed over at END, the agent receives it before XDMParser
                // goes on to the SyncBody tag.
                xdmAgentHdlCmd(parser.userdata, this);
                return WBXML_ERR_OK;
            case WBXML_SWITCH_PAGE:
                parser.xdmParParseReadElement();
                parser.codePage = parser.xdmParParseReadElement();
                break;
            case WBXML_TAG_VERDTD:
                ret = parser.xdmParParseElement(next_tag);
                verdtd = parser.m_szParserElement;
                break;
            case WBXML_TAG_VERPROTO:
                ret = parser.xdmParParseElement(next_tag);
                verproto = parser.m_szParserElement;
                break;
            case WBXML_TAG_SESSIONID:
                ret = parser.xdmParParseElement(next_tag);
                sessionid = parser.m_szParserElement;
                break;
            case WBXML_TAG_MSGID:
                ret = parser.xdmParParseElement(next_tag);
                msgid = parser.m_szParserElement;
                break;
            case WBXML_TAG_TARGET:
                target = parser.xdmParParseLocation(next_tag);
                // xdmParParseLocation returns null on a parse error or a child other than LocURI
                // or LocName, which stops the header with WBXML_ERR_UNKNOWN_ELEMENT.
                ret = target == null ? WBXML_ERR_UNKNOWN_ELEMENT : WBXML_ERR_OK;
                break;
            case WBXML_TAG_SOURCE:
                source = parser.xdmParParseLocation(next_tag);
                ret = source == null ? WBXML_ERR_UNKNOWN_ELEMENT : WBXML_ERR_OK;
                break;
            case WBXML_TAG_RESPURI:
                ret = parser.xdmParParseElement(next_tag);
                respuri = parser.m_szParserElement;
                break;
            case WBXML_TAG_NORESP:
                // NoResp is only a marker, so ret stays as it was and the loop continues.
                is_noresp = parser.xdmParParseBlankElement(next_tag);
                break;
            case WBXML_TAG_CRED:
                ret = new XDMParserCred().xdmParParseCred(parser);
                cred = parser.Cred;
                break;
            case WBXML_TAG_META:
                ret = new XDMParserMeta().xdmParParseMeta(parser);
                meta = parser.Meta;
                break;
            default:
                Log.E("unknown element in SyncHdr: " + next_tag);
                ret = WBXML_ERR_UNKNOWN_ELEMENT;
                break;
            }
        } while (ret == WBXML_ERR_OK);

        return ret;
    }
}
