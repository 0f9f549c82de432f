/*
 * Holds one connection reference as plain public fields: the home URL, the service and active
 * flags, and nested groups for the access point, the proxy and advanced IP settings.
 */
package com.welveza.db.file;

/**
 * How the device connects to the server: home address, access point and proxy.
 */
public class XDBConRefInfo {
    public String m_szHomeUrl;
    public int nService;
    public boolean Active;
    public boolean bProxyUse;
    /**
     * The nested groups are created with the object, so callers can set their fields without a
     * null check; NAP and PX each carry their own XDBAuth.
     */
    public XDBConRefNAP NAP = new XDBConRefNAP();
    public XDBConRefPX PX = new XDBConRefPX();
    public XDBConRefAdvSetting tAdvSetting = new XDBConRefAdvSetting();

    public static class XDBConRefNAP {
        public String NetworkProfileName;
        public int nBearer;
        public int nAddrType;
        public String Addr;
        public XDBAuth Auth = new XDBAuth();
    }

    public static class XDBConRefPX {
        public int nPortNbr;
        public int nAddrType;
        public String Addr;
        public XDBAuth Auth = new XDBAuth();
    }

    public static class XDBConRefAdvSetting {
        public boolean bStaticIpUse;
        public String m_szStaticIp;
        public boolean bStaticDnsUse;
        public int szStaticDns1;
        public int szStaticDns2;
        public int nTrafficClass;
    }

    public static class XDBAuth {
        public String PAP_ID;
        public String PAP_Secret;
    }
}
