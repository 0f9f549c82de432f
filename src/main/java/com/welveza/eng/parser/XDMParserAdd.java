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

        ret = parser.xdmParParseCheckElement(5);    /* Add */

        if (ret != 0) {
            return ret;
        }

        ret = parser.xdmParParseZeroBitTagCheck ();

        /* empty element: nothing more to parse */
        if (ret == 8) {
            return 0;
        }

        if (ret == 0) {
            do {
                try {
                    next_tag = parser.xdmParParseCurrentElement();
                } catch (IOException e) {
                    Log.E(e.toString());
                    next_tag = -1;
                }

                // Tag 1 is the END of Add: only this path consumes the end tag and hands the
                // completed command to the agent; every other exit returns without dispatching it.
                if(next_tag == 1) {
                    parser.xdmParParseReadElement();    /* for END tag */
                    xdmAgentHdlCmdAdd(parser.userdata, this);
                    return 0;
                }

                switch(next_tag) {
                case 0:
                    // The first read consumes SWITCH_PAGE; the second supplies the new code page.
                    parser.xdmParParseReadElement();    /* for SWITCH_PAGE tag */
                    parser.codePage = parser.xdmParParseReadElement();
                    break;
                case 26:    /* Meta */
                    meta = new XDMParserMeta();
                    ret = meta.xdmParParseMeta(parser);
                    // The parsed result is taken from parser.Meta; the new object only drives the
                    // parse.
                    meta = parser.Meta;
                    break;
                case 14:    /* Cred */
                    cred = new XDMParserCred();
                    ret = cred.xdmParParseCred(parser);
                    // As with Meta, the result is taken from parser.Cred.
                    cred = parser.Cred;
                    break;
                case 11:    /* CmdID */
                    ret = parser.xdmParParseElement(next_tag);
                    this.cmdid = Integer.parseInt(parser.m_szParserElement);
                    break;
                case 20:    /* Item */
                    itemlist = parser.xdmParParseItemlist(itemlist);
                    break;
                case 29:    /* NoResp */
                    is_noresp = parser.xdmParParseBlankElement(next_tag);
                    break;
                default:
                    // An unexpected tag ends the loop and its error code is returned.
                    ret = 2;
                    break;
                }

            } while (ret == 0);
        } else {
            Log.E("not WBXML_ERR_OK");
        }

        return ret;
    }

}
