package com.welveza.agent;

import com.welveza.eng.parser.XDMParserAdd;
import com.sec.android.fotaprovider.common.Log;

import java.util.List;

/**
 * The agent's side of the commands the parser completes. The parser's user data is the list of
 * the commands received in the current message; each completed command is put on it, in the order
 * the server sent them, for the agent to carry out and answer.
 */
public class XDMHandleCmd {

    @SuppressWarnings("unchecked")
    public void xdmAgentHdlCmdAdd(Object userdata, XDMParserAdd add) {
        Log.I("Add cmdid : " + add.cmdid);
        ((List<Object>) userdata).add(add);
    }

    /** The other commands of a message (SyncHdr, Status, Replace, Get, Exec) go on the list the same way. */
    @SuppressWarnings("unchecked")
    public void xdmAgentHdlCmd(Object userdata, Object cmd) {
        Log.I(cmd.getClass().getSimpleName());
        ((List<Object>) userdata).add(cmd);
    }
}
