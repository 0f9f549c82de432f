package com.welveza.eng.core;

/**
 * The x-syncml-hmac header of a server reply: algorithm, user name, digest, and the length of the
 * body it signs.
 */
public class XDMHmacData {
    public String m_szHmacAlgorithm;
    public String m_szHmacUserName;
    public String m_szHmacDigest;
    public long httpContentLength;
}
