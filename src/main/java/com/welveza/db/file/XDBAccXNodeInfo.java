package com.welveza.db.file;

/**
 * The application addresses and authentications of the server account (AccXNode).
 */
public class XDBAccXNodeInfo {
    public String m_szAccount;
    public String m_szAppAddr;
    public String m_szAppAddrPort;
    public String m_szClientAppAuth;
    public String m_szServerAppAuth;
    public String m_szToConRef;
}
