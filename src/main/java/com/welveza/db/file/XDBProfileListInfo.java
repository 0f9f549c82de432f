/*
 * Plain data with no methods: the account choice, session and notification fields, and user
 * setting flags. Two nested groups hold the resume state and a kept user-interface result.
 */
package com.welveza.db.file;

/**
 * Which server account is in use and the state of the pending notification and user interaction.
 */
public class XDBProfileListInfo {
    public String m_szNetworkConnName;
    public int nProxyIndex;
    public int Profileindex;
    public String m_szSessionID;
    /**
     * Fixed at two slots; an index other than 0 or 1 throws ArrayIndexOutOfBoundsException.
     */
    public String[] ProfileName = new String[2];
    public int nNotiEvent;
    public int nNotiOpMode;
    public int nNotiJobId;
    public int nDestoryNotiTime;
    public int nNotiReSyncMode;
    public int nDDFParserNodeIndex;
    public boolean bSkipDevDiscovery;
    public int MagicNumber;
    public boolean bWifiOnly;
    public boolean bAutoUpdate;
    public boolean bPushMessage;
    public int nSaveDeltaFileIndex;
    public int nDeviceRegister;
    /**
     * Both groups are created with the object, so their fields can be set without a null check.
     */
    public XDBNotiResumeState NotiResumeState = new XDBNotiResumeState();
    public XDBUicResultKeep tUicResultKeep = new XDBUicResultKeep();

    public static class XDBNotiResumeState {
        public int nSessionSaveState;
        public int nNotiUiEvent;
        public int nNotiRetryCount;
    }

    public static class XDBUicResultKeep {
        public int eStatus;
        public int appId;
        public int UICType;
        public int result;
        public int number;
        public String m_szText;
        public int nLen;
        public int nSize;
    }
}
