package com.welveza.db.file;

/**
 * The SIM identities the account was made with.
 */
public class XDBSimInfo {
    public String m_szIMSI;
    public String m_szIMSI2;
}
