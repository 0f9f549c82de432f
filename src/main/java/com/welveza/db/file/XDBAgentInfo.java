package com.welveza.db.file;

/**
 * The kind of device-management agent running.
 */
public class XDBAgentInfo {
    public int m_nAgentType;
}
