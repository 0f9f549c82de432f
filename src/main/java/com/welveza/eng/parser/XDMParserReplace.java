/*
 * Parses a Replace command by running the shared item-command reader against start tag
 * WBXML_TAG_REPLACE.
 */
package com.welveza.eng.parser;

/**
 * The server's Replace command.
 */
public class XDMParserReplace extends XDMParserItemCmd {
    @Override
    public String xdmParGetCmdName() {
        return "Replace";
    }

    public int xdmParParseReplace(XDMParser parser) {
        return xdmParParseItemCmd(parser, WBXML_TAG_REPLACE);
    }
}
