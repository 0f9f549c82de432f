/*
 * Parses a Status element into this object's public fields. Each child is peeked through XDMParser
 * and read as text with xdmParParseElement, or through XDMParserCred or xdmParParseItemlist. The
 * loop runs until the closing END, when the Status is passed to xdmAgentHdlCmd with the parser's
 * userdata; XDMParser.xdmParParse calls it for each Status in SyncBody.
 */
package com.welveza.eng.parser;

import com.welveza.agent.XDMHandleCmd;
import com.welveza.eng.core.XDMList;
import com.welveza.eng.core.XDMWbxml;
import com.sec.android.fotaprovider.common.Log;

import java.io.IOException;

/**
 * The server's Status of one of the client's commands: which message and command it answers
 * (MsgRef, CmdRef, Cmd), the references and the status code (Data).
 */
public class XDMParserStatus extends XDMHandleCmd implements XDMWbxml {
    public int cmdid = 0;
    /**
     * MsgRef and CmdRef are kept as the text that was read; only CmdID is turned into a number.
     */
    public String msgref = null;
    public String cmdref = null;
    public String cmd = null;
    public String targetref = null;
    public String sourceref = null;
    /**
     * The text of Data, which carries the status code of the referenced command.
     */
    public String data = null;
    public XDMParserCred cred = null;
    public XDMList itemlist = null;

    public int xdmParParseStatus(XDMParser parser) {
        int ret = parser.xdmParParseCheckElement(WBXML_TAG_STATUS);
        if (ret != WBXML_ERR_OK) {
            return ret;
        }
        // An empty Status start tag returns at once, without reading further and without handing
        // the Status to the agent.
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
                // Handing over happens only after the END byte is consumed, so the agent sees
                // every child of this Status and the parser stands at the next command.
                xdmAgentHdlCmd(parser.userdata, this);
                return WBXML_ERR_OK;
            case WBXML_SWITCH_PAGE:
                parser.xdmParParseReadElement();
                parser.codePage = parser.xdmParParseReadElement();
                break;
            case WBXML_TAG_CMDID:
                ret = parser.xdmParParseElement(next_tag);
                // The CmdID text is trimmed first, so " 2 " gives 2.
                cmdid = Integer.parseInt(parser.m_szParserElement.trim());
                break;
            case WBXML_TAG_MSGREF:
                ret = parser.xdmParParseElement(next_tag);
                msgref = parser.m_szParserElement;
                break;
            case WBXML_TAG_CMDREF:
                ret = parser.xdmParParseElement(next_tag);
                cmdref = parser.m_szParserElement;
                break;
            case WBXML_TAG_CMD:
                ret = parser.xdmParParseElement(next_tag);
                cmd = parser.m_szParserElement;
                break;
            case WBXML_TAG_TARGETREF:
                ret = parser.xdmParParseElement(next_tag);
                targetref = parser.m_szParserElement;
                break;
            case WBXML_TAG_SOURCEREF:
                ret = parser.xdmParParseElement(next_tag);
                sourceref = parser.m_szParserElement;
                break;
            case WBXML_TAG_DATA:
                ret = parser.xdmParParseElement(next_tag);
                data = parser.m_szParserElement;
                break;
            case WBXML_TAG_CRED:
                ret = new XDMParserCred().xdmParParseCred(parser);
                cred = parser.Cred;
                break;
            case WBXML_TAG_ITEM:
                // Each Item child adds one entry at the end of itemlist. ret is not updated here;
                // a failed Item leaves the parser at the message end, so the next peek returns
                // WBXML_ERR_BUFFER_END.
                itemlist = parser.xdmParParseItemlist(itemlist);
                break;
            default:
                Log.E("unknown element in Status: " + next_tag);
                ret = WBXML_ERR_UNKNOWN_ELEMENT;
                break;
            }
        } while (ret == WBXML_ERR_OK);

        return ret;
    }
}
