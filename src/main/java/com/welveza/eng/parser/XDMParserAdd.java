/*
 * Parses the WBXML body of an Add command into its command id, no-response flag, credentials, meta
 * data and item list. Once the closing END tag is read, it hands the filled object to the agent's
 * Add handler. The loop reads one tag at a time and switches code pages when asked. It stops at
 * the first non-OK result and returns that code without calling the handler.
 */
package com.welveza.eng.parser;

import com.welveza.agent.XDMHandleCmd;
import com.welveza.eng.core.XDMList;
import com.welveza.eng.core.XDMWbxml;
import com.sec.android.fotaprovider.common.Log;

import java.io.IOException;

public class XDMParserAdd extends XDMHandleCmd implements XDMWbxml {
    public int cmdid = 0;
    public int is_noresp = 0;
    public XDMParserCred cred = null; 
    public XDMParserMeta meta = null;
    public XDMList itemlist = null;

    public int xdmParParseAdd(XDMParser parser) {
        int ret;
        int next_tag = -1;

        ret = parser.xdmParParseCheckElement(WBXML_TAG_ADD);

        if (ret != WBXML_ERR_OK) {
            return ret;
        }

        ret = parser.xdmParParseZeroBitTagCheck ();

        /* empty element: nothing more to parse */
        if (ret == WBXML_ERR_ZEROBIT_TAG) {
            return WBXML_ERR_OK;
        }

        if (ret == WBXML_ERR_OK) {
            do {
                try {
                    next_tag = parser.xdmParParseCurrentElement();
                } catch (IOException e) {
                    Log.E(e.toString());
                    // A read failure leaves next_tag at -1, which reaches the default case and
                    // ends the loop with WBXML_ERR_UNKNOWN_ELEMENT.
                    next_tag = -1;
                }

                if(next_tag == WBXML_END) {
                    parser.xdmParParseReadElement();    /* for END tag */
                    // The handler runs only after END is consumed, so every field parsed above is
                    // already set.
                    xdmAgentHdlCmdAdd(parser.userdata, this);
                    return WBXML_ERR_OK;
                }

                switch(next_tag) {
                case WBXML_SWITCH_PAGE:
                    parser.xdmParParseReadElement();    /* for SWITCH_PAGE tag */
                    // The element following SWITCH_PAGE is taken as the new code page for the tags
                    // that follow.
                    parser.codePage = parser.xdmParParseReadElement();
                    break;
                case WBXML_TAG_META:
                    meta = new XDMParserMeta();
                    ret = meta.xdmParParseMeta(parser);
                    // The field ends up holding parser.Meta rather than the local instance just
                    // parsed; the Cred case below does the same.
                    meta = parser.Meta;
                    break;
                case WBXML_TAG_CRED:
                    cred = new XDMParserCred();
                    ret = cred.xdmParParseCred(parser);
                    cred = parser.Cred;
                    break;
                case WBXML_TAG_CMDID:
                    ret = parser.xdmParParseElement(next_tag);
                    // Integer.parseInt throws NumberFormatException on non-numeric text, and
                    // nothing here catches it.
                    this.cmdid = Integer.parseInt(parser.m_szParserElement);
                    break;
                case WBXML_TAG_ITEM:
                    itemlist = parser.xdmParParseItemlist(itemlist);
                    break;
                case WBXML_TAG_NORESP:
                    // ret is left unchanged here, so the loop keeps going.
                    is_noresp = parser.xdmParParseBlankElement(next_tag);
                    break;
                default:
                    ret = WBXML_ERR_UNKNOWN_ELEMENT;
                    break;
                }

            } while (ret == WBXML_ERR_OK);
        } else {
            Log.E("not WBXML_ERR_OK");
        }

        return ret;
    }

}
