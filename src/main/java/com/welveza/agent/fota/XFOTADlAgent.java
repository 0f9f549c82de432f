package com.welveza.agent.fota;

/**
 * State of the package download agent: whether received data is being written to the package file.
 */
public class XFOTADlAgent {
    private static boolean m_bWriteStatus = false;

    public static void xfotaDlAgentSetWriteStatus(boolean bWriting) {
        m_bWriteStatus = bWriting;
    }
}
