package com.welveza.db.file;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Collects received download data and writes it to the package file in blocks of the saved size
 * (fewer, larger file writes). Room is the saved size plus one receive buffer, so a received
 * block always fits. getRealWriteBufferLenth() is what the last call wrote to the file.
 */
public class XDBFlexibleBuffer {
    private final int m_nSavedSize;
    private final byte[] m_Buffer;
    private int m_nLength = 0;
    private int m_nRealWriteLength = 0;

    public XDBFlexibleBuffer(int savedSize, int receiveSize) {
        m_nSavedSize = savedSize;
        m_Buffer = new byte[savedSize + receiveSize];
    }

    /**
     * Adds length bytes of data; writes the collected data to out when the saved size is reached
     * or bFlush is set.
     */
    public void xdbAppendAndWrite(byte[] data, int length, OutputStream out, boolean bFlush) throws IOException {
        m_nRealWriteLength = 0;
        System.arraycopy(data, 0, m_Buffer, m_nLength, length);
        m_nLength += length;
        if (m_nLength >= m_nSavedSize || bFlush) {
            out.write(m_Buffer, 0, m_nLength);
            out.flush();
            m_nRealWriteLength = m_nLength;
            m_nLength = 0;
        }
    }

    public int getRealWriteBufferLenth() {
        return m_nRealWriteLength;
    }
}
