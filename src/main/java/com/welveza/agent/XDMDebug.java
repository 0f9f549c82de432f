package com.welveza.agent;

import com.sec.android.fotaprovider.common.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Debug output of the device-management messages: saving each WBXML message to a file and
 * dumping it to the log. Both are off unless switched on.
 */
public class XDMDebug {
    private static boolean m_bWbxmlFile = false;
    private static boolean m_bWbxmlDump = false;

    public static boolean xdmGetWbxmlFileStatus() {
        return m_bWbxmlFile;
    }

    public static boolean xdmGetWbxmlDumpStatus() {
        return m_bWbxmlDump;
    }

    public static void xdmWriteFile(String szName, byte[] buffer) throws IOException {
        if (buffer == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(szName)) {
            out.write(buffer);
        }
    }

    /** Logs buffer from offset as hex, 16 bytes a line. */
    public static void XDM_DUMP(byte[] buffer, int offset) {
        if (buffer == null) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = offset; i < buffer.length; i++) {
            line.append(String.format("%02X ", buffer[i] & 0xff));
            if ((i - offset) % 16 == 15) {
                Log.H(line.toString());
                line.setLength(0);
            }
        }
        if (line.length() > 0) {
            Log.H(line.toString());
        }
    }
}
