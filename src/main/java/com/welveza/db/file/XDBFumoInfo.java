/*
 * Plain data record for one firmware update, with no behaviour of its own. XDBFumoAdp reads it
 * from row 1 of the fumo table and writes it back there whole.
 */
package com.welveza.db.file;

/**
 * The firmware update (FUMO) state of the device-management session: download and report addresses, package size, status and the user's choices.
 */
public class XDBFumoInfo {
    public String m_szProtocol;
    public int ObexType;
    public int AuthType;
    public int ServerPort;
    public String ServerUrl;
    public String ServerIP;
    public String m_szObjectDownloadProtocol;
    /**
     * Holds the descriptor url after xdbSetFUMOUpdateOffer and the package url after
     * xdbSetFUMODownloadObject.
     */
    public String m_szObjectDownloadUrl;
    public String m_szObjectDownloadIP;
    public int nObjectDownloadPort;
    public String m_szStatusNotifyProtocol;
    public String m_szStatusNotifyUrl;
    public String m_szStatusNotifyIP;
    public int nStatusNotifyPort;
    public String m_szReportURI;
    /**
     * Reset to 0 by xdbSetFUMOUpdateOffer and filled in by xdbSetFUMODownloadObject.
     */
    public long nObjectSize;
    public int nFFSWriteSize;
    public int nStatus;
    public String m_szStatusNodeName;
    public String ResultCode;
    public int nUpdateMechanism;
    public boolean nDownloadMode;
    /**
     * Stored with the update offer and read back through xdbGetFUMOCorrelator.
     */
    public String Correlator;
    public String m_szContentType;
    public String m_szAcceptType;
    public boolean bUpdateWait;
    public int nInitiatedType;
    public String szDescription;
    public boolean m_bOptionalUpdate;
    public boolean m_bOptionalCancel;
    public String szDownloadResultCode;
    public boolean m_bWifiOnlyDownload;
    public boolean m_bCheckRooting;
    public int nCurrentDownloadMode;
    public boolean m_bBigDeltaDownload;
    public int nCopyRetryCount;
    public String szNetworkConnType;
    public int nLowBatteryRetryCount;
    public String szObjectHash;
    public String szUpdateFWVer;
}
