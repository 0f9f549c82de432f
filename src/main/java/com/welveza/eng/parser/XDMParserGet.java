/*
 * Parses a Get command by running the shared item-command reader against start tag WBXML_TAG_GET.
 */
package com.welveza.eng.parser;

/**
 * The server's Get command.
 */
public class XDMParserGet extends XDMParserItemCmd {
    @Override
    public String xdmParGetCmdName() {
        return "Get";
    }

    public int xdmParParseGet(XDMParser parser) {
        return xdmParParseItemCmd(parser, WBXML_TAG_GET);
    }
}
