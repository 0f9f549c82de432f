package com.welveza.db.file;

/**
 * A server URL taken apart: the whole URL, its protocol name, host address, port and path.
 */
public class XDBUrlInfo {
    public String pURL;
    public String pProtocol;
    public String pAddress;
    public String pPath;
    public int nPort;
}
