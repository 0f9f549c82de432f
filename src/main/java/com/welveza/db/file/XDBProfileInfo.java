/*
 * Plain data record for one server account, with no behaviour of its own. The address is held as
 * separate protocol, port, URL, IP and path fields.
 */
package com.welveza.db.file;

/**
 * A device-management server account: addresses, credentials and nonces.
 */
public class XDBProfileInfo {
    public String Protocol;
    public int ServerPort;
    public String ServerUrl;
    public String ServerIP;
    public String Path;
    /**
     * The _Org fields are a second set of the same five address parts, next to bChangedProtocol.
     */
    public String Protocol_Org;
    public int ServerPort_Org;
    public String ServerUrl_Org;
    public String ServerIP_Org;
    public String Path_Org;
    public boolean bChangedProtocol;
    public int ObexType;
    public int AuthType;
    public int nServerAuthType;
    public String AppID;
    public String AuthLevel;
    public String ServerAuthLevel;
    public String PrefConRef;
    public String UserName;
    public String Password;
    public String ServerID;
    public String ServerPwd;
    /**
     * Each nonce has its own int format field, kept apart for the client and the server.
     */
    public String ClientNonce;
    public String ServerNonce;
    public int ServerNonceFormat;
    public int ClientNonceFormat;
    public String ProfileName;
    public String NetworkConnName;
    public int nNetworkConnIndex;
    public int MagicNumber;
}
