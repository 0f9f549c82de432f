/*
 * Parses the body of a command whose children are CmdID, NoResp, Cred, Meta, Correlator and Items,
 * filling this object's public fields as each child is read. Subclasses supply only the start tag
 * and the command name. xdmParParseItemCmd peeks each next tag through XDMParser and dispatches to
 * the element, Cred, Meta or Item reader. On the closing END it passes itself to xdmAgentHdlCmd
 * with the parser's userdata.
 */
package com.welveza.eng.parser;

import com.welveza.agent.XDMHandleCmd;
import com.welveza.eng.core.XDMList;
import com.welveza.eng.core.XDMWbxml;
import com.sec.android.fotaprovider.common.Log;

import java.io.IOException;

/**
 * A server command made of items on the device tree (Replace, Get, Exec): CmdID, NoResp, Cred,
 * Meta, the Correlator of an Exec and the Items. Once its end is read, it is handed to the agent.
 */
public abstract class XDMParserItemCmd extends XDMHandleCmd implements XDMWbxml {
    public int cmdid = 0;
    public int is_noresp = 0;
    public XDMParserCred cred = null;
    public XDMParserMeta meta = null;
    public String correlator = null;
    /**
     * Grows by one XDMParserItem per Item child, in message order, and stays null for a command
     * with no Item.
     */
    public XDMList itemlist = null;

    /** The name of the command, as a Status names it (Cmd). */
    public abstract String xdmParGetCmdName();

    protected int xdmParParseItemCmd(XDMParser parser, int id) {
        int ret = parser.xdmParParseCheckElement(id);
        if (ret != WBXML_ERR_OK) {
            return ret;
        }
        // A start tag without the content bit means an empty command: nothing more is read and the
        // command is not handed to the agent.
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
                xdmAgentHdlCmd(parser.userdata, this);
                return WBXML_ERR_OK;
            case WBXML_SWITCH_PAGE:
                parser.xdmParParseReadElement();
                parser.codePage = parser.xdmParParseReadElement();
                break;
            case WBXML_TAG_CMDID:
                ret = parser.xdmParParseElement(next_tag);
                // The CmdID text is trimmed before parsing, so " 4 " gives 4.
                cmdid = Integer.parseInt(parser.m_szParserElement.trim());
                break;
            case WBXML_TAG_NORESP:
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
            case WBXML_TAG_CORRELATOR:
                ret = parser.xdmParParseElement(next_tag);
                correlator = parser.m_szParserElement;
                break;
            case WBXML_TAG_ITEM:
                // This case leaves ret as it was. A failed Item moves the parser to the message
                // end, so the next peek throws and the method returns WBXML_ERR_BUFFER_END.
                itemlist = parser.xdmParParseItemlist(itemlist);
                break;
            default:
                Log.E("unknown element in " + xdmParGetCmdName() + ": " + next_tag);
                ret = WBXML_ERR_UNKNOWN_ELEMENT;
                break;
            }
        } while (ret == WBXML_ERR_OK);

        return ret;
    }
}
