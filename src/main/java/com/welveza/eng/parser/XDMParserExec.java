/*
 * Parses an Exec command by running the shared item-command reader against start tag
 * WBXML_TAG_EXEC.
 */
package com.welveza.eng.parser;

/**
 * The server's Exec command.
 */
public class XDMParserExec extends XDMParserItemCmd {
    @Override
    public String xdmParGetCmdName() {
        return "Exec";
    }

    public int xdmParParseExec(XDMParser parser) {
        return xdmParParseItemCmd(parser, WBXML_TAG_EXEC);
    }
}
