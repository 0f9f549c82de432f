package com.welveza.tp;

import android.text.TextUtils;

import com.welveza.db.file.XDBUrlInfo;
import com.welveza.interfaces.XTPInterface;

import java.util.Locale;

/**
 * Taking server URLs apart: protocol, host, port and path ("http" 80, "https" 443 unless the URL
 * names its port).
 */
public class XTPHttpUtil implements XTPInterface {
    private static final int HTTP_DEFAULT_PORT = 80;
    private static final int HTTPS_DEFAULT_PORT = 443;

    public static XDBUrlInfo xtpURLParser(String szURL) {
        XDBUrlInfo info = new XDBUrlInfo();
        info.pURL = szURL;
        info.pProtocol = "";
        info.pAddress = "";
        info.pPath = "/";
        // A null or empty URL gives empty protocol and address and path "/", and nPort is not
        // assigned by this method.
        if (TextUtils.isEmpty(szURL)) {
            return info;
        }

        String szRest = szURL;
        int nScheme = szURL.indexOf("://");
        // Without "://" the whole string is host plus path with no protocol, so the port comes
        // from xtpHttpDefaultPort.
        if (nScheme > 0) {
            info.pProtocol = szURL.substring(0, nScheme).toLowerCase(Locale.US);
            szRest = szURL.substring(nScheme + 3);
        }

        int nPathStart = szRest.length();
        for (int i = 0; i < szRest.length(); i++) {
            char c = szRest.charAt(i);
            // The host part ends at the first '/', '?' or '#', so "host?x=1" gets the path "/?x=1"
            // once the prefix below is added.
            if (c == '/' || c == '?' || c == '#') {
                nPathStart = i;
                break;
            }
        }
        String szHost = szRest.substring(0, nPathStart);
        if (nPathStart < szRest.length()) {
            info.pPath = szRest.substring(nPathStart);
            if (!info.pPath.startsWith("/")) {
                info.pPath = "/" + info.pPath;
            }
        }

        int nAt = szHost.lastIndexOf('@');
        if (nAt >= 0) {
            szHost = szHost.substring(nAt + 1);
        }
        int nColon = szHost.lastIndexOf(':');
        // A colon counts as a port separator only when it comes after any ']'. So "[::1]:8080"
        // gives address "[::1]" and port 8080, while a bare "[::1]" keeps its colons and takes the
        // default port.
        if (nColon >= 0 && szHost.indexOf(']') < nColon) {
            info.pAddress = szHost.substring(0, nColon);
            try {
                info.nPort = Integer.parseInt(szHost.substring(nColon + 1));
            } catch (NumberFormatException e) {
                info.nPort = xtpHttpDefaultPort(info.pProtocol);
            }
        } else {
            info.pAddress = szHost;
            info.nPort = xtpHttpDefaultPort(info.pProtocol);
        }
        return info;
    }

    private static int xtpHttpDefaultPort(String szProtocol) {
        return XTP_NETWORK_TYPE_HTTPS.equals(szProtocol) ? HTTPS_DEFAULT_PORT : HTTP_DEFAULT_PORT;
    }

    /** The transport type of a protocol name: XTP_TYPE_HTTPS, XTP_TYPE_HTTP, XTP_TYPE_WAP or XTP_TYPE_NONE. */
    public static int xtpHttpExchangeProtocolType(String szProtocol) {
        if (TextUtils.isEmpty(szProtocol)) {
            return XTP_TYPE_NONE;
        }
        String szName = szProtocol.toLowerCase(Locale.US);
        if (XTP_NETWORK_TYPE_HTTPS.equals(szName)) {
            return XTP_TYPE_HTTPS;
        } else if (XTP_NETWORK_TYPE_HTTP.equals(szName)) {
            return XTP_TYPE_HTTP;
        } else if (XTP_NETWORK_TYPE_WAP.equals(szName)) {
            return XTP_TYPE_WAP;
        }
        return XTP_TYPE_NONE;
    }

    public static int xtpHttpGetConnectType(String szURL) {
        return xtpHttpExchangeProtocolType(xtpURLParser(szURL).pProtocol);
    }

    /** The path and query of a URL (what follows host and port). */
    public static String xtpHttpParsePath(String szURL) {
        return xtpURLParser(szURL).pPath;
    }

    /** "host:port" of a URL. */
    public static String xtpHttpParserServerAddrWithPort(String szURL) {
        XDBUrlInfo info = xtpURLParser(szURL);
        return info.pAddress + ":" + info.nPort;
    }
}
