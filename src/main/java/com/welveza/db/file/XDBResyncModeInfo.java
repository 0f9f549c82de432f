package com.welveza.db.file;

/**
 * Whether the next session asks the server for a full resynchronisation.
 */
public class XDBResyncModeInfo {
    public boolean nNoceResyncMode;
}
