/*
 * Carries SyncML DM and firmware-download HTTP traffic for two request slots, index 0 and 1 of the
 * static g_HttpObj array, chosen by appId. xtpAdpInit fills a slot from the database. xtpAdpOpen
 * checks roaming and WiFi rules and opens one of three things: a raw socket, a TLS socket
 * (tunnelled through a proxy CONNECT when needed), or, at FUMO status 200 or 30, an
 * XTPUrlConnection. xtpAdpSetHttpObj sets per-request fields. Then either
 * xtpAdpSendData/xtpAdpReceiveData or xtpAdpHttpSendData/xtpAdpHttpReceiveData exchange data,
 * writing firmware to file at status 30. xtpAdpClose releases the shared wake and WiFi locks,
 * streams and sockets.
 */
package com.welveza.tp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.welveza.XDMDmUtils;
import com.welveza.adapter.XDMCommonUtils;
import com.welveza.adapter.XDMDevinfAdapter;
import com.welveza.adapter.XDMFeature;
import com.welveza.agent.XDMAppProtoNetInfo;
import com.welveza.agent.XDMDebug;
import com.welveza.agent.fota.XFOTADl;
import com.welveza.agent.fota.XFOTADlAgent;
import com.welveza.agent.fota.XFOTADlAgentHandler;
import com.welveza.db.file.XDB;
import com.welveza.db.file.XDBAdapter;
import com.welveza.db.file.XDBConRefInfo;
import com.welveza.db.file.XDBFlexibleBuffer;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.db.file.XDBUrlInfo;
import com.welveza.eng.core.XDMHmacData;
import com.welveza.eng.core.XDMMsg;
import com.welveza.interfaces.XDBInterface;
import com.welveza.interfaces.XDMDefInterface;
import com.welveza.interfaces.XDMInterface;
import com.welveza.interfaces.XEventInterface;
import com.welveza.interfaces.XFOTAInterface;
import com.welveza.interfaces.XTPInterface;
import com.welveza.interfaces.XUIEventInterface;
import com.welveza.ui.progress.XUIProgressModel;
import com.sec.android.fota.common.Network;
import com.sec.android.fotaprovider.common.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Constants used unqualified below, such as the XTP_RET_* results, the XTP_TYPE_* protocols and
 * XTP_CHUNKED, come from the implemented interfaces. Each instance keeps its own sockets and
 * streams. The slot array, cookie, proxy and connected flags and the wake lock are static and
 * shared by every instance.
 */
public class XTPAdapter implements XDMDefInterface, XDMInterface, XTPInterface,
        XEventInterface, XFOTAInterface, XDBInterface {
    /**
     * Capacity in bytes (65536) of the XDBFlexibleBuffer that collects received firmware bytes
     * before they reach the file in xtpAdpHttpReceiveData.
     */
    private static final int APPEND_SAVED_BUFFER_SIZE = ( 64 * 1024);
    /**
     * Socket output is buffered in 1 KiB. Each send path flushes right after its single write, so
     * requests are not held back in the buffer.
     */
    private static final int OUTPUTSTREAM_BUFFER_SIZE = 1024;
    private static final int INPUTSTREAM_BUFFER_SIZE = (4 * 1024);
    /**
     * 32 KiB input buffering, chosen in xtpAdpOpen when the FUMO status is 30; other statuses use
     * the 4 KiB size above.
     */
    private static final int INPUTSTREAM_DOWNLOAD_BUFFER_SIZE = (8 * INPUTSTREAM_BUFFER_SIZE);
    private static final int DOWNLOAD_PROGRESS_THREADHOLD_SIZE = APPEND_SAVED_BUFFER_SIZE;
    /**
     * 5 KiB serves three roles: the DM receive buffer size, the cap on per-chunk read buffers, and
     * the smallest size xtpAdpGrowBuffer grows to.
     */
    private static final int RECEIVE_BUFFER_SIZE = (5 * 1024);
    /**
     * 33 KiB read buffer for each pass of the file-download loop; it is also handed to
     * XDBFlexibleBuffer together with the 64 KiB capacity.
     */
    private static final int RECEIVE_DOWNLOAD_BUFFER_SIZE = (33 * 1024);

    /**
     * Slot array indexed by appId (0 or 1), created once by the first constructor and shared
     * across instances. xtpAdpCloseNetWork nulls a slot, and xtpAdpOpen rebuilds it through
     * xtpAdpInit.
     */
    public static  XTPHttpObj[] g_HttpObj = null;

    /**
     * Set only in proxy mode by xtpAdpGetHttpInfo. Its address is the connect target for plain
     * HTTP through a proxy, and it is handed to XTPUrlConnection.
     */
    private Proxy m_conProxy = null;
    /**
     * Created on first use when the status is 30; it writes each received block into the firmware
     * file.
     */
    private XFOTADlAgentHandler m_dlhandler = null;
    /**
     * HMAC fields from the last reply's x-syncml-hmac header, or null when the header was absent;
     * read back through xtpAdpGetCurHMACData.
     */
    private XDMHmacData m_HMacData = null;
    /**
     * Plain TCP socket: either the HTTP connection itself, or the proxy connection that
     * m_SSLSocket is layered over in tunnel mode.
     */
    private Socket m_Socket = null;
    private SSLSocket m_SSLSocket = null;
    private SSLContext m_SSLContext = null;
    private SSLSocketFactory m_SSLFactory = null;
    private xtpAdapHandshakeListener m_SSLListener = null;
    /**
     * Current input and output streams for the socket path. The tunnel handshake points them at
     * the raw proxy socket before xtpAdpOpen replaces them with buffered TLS streams.
     */
    private InputStream m_Input = null;
    private OutputStream m_Output = null;
    /**
     * Scratch text rebuilt by each header builder. xtpAdpHttpAppendHeader appends to it, so it
     * must already hold the request line before that is called.
     */
    private String m_szHttpHeaderData = null;
    /**
     * Body length of the current socket reply in bytes. It is 0 when unknown, and for a chunked
     * reply it stays 0 until the chunk total is known.
     */
    private long m_nHttpBodyLength;
    /**
     * JSESSIONID cookie from the latest Set-Cookie line, kept across connections. It is copied
     * into the slot's Cookie field for appId 0 requests and after each parsed socket reply.
     */
    private static String m_szCookie = null;
    /**
     * While true, xtpAdpOpen verifies the server host name against the TLS session and
     * XTPTrustManager delegates certificate checks.
     */
    public static boolean XDM_SSL_CHECK = true;

    /**
     * Set true at the end of a successful xtpAdpOpen and false by xtpAdpClose.
     */
    private static boolean m_bIsConnected = false;
    /**
     * Starts true. xtpAdpGetHttpInfo sets it from the connection profile, and xtpAdpGetIsProxy
     * clears it whenever WiFi is connected.
     */
    private static boolean m_bIsProxyServer = true;
    /**
     * Numbers the WBXML dump files httpdata0.wbxml, httpdata1.wbxml and so on.
     */
    private static int m_nHttpDebugCount = 0;

    /**
     * Per-instance WiFi lock, unlike the static wake lock; taken in xtpAdpOpen and released in
     * xtpAdpClose.
     */
    private WifiManager.WifiLock m_WifiLock = null;

    /**
     * Set by xtpAdpOpen at status 200 or 30 and used by the Http send and receive pair;
     * xtpAdpClose disconnects and clears it.
     */
    private XTPUrlConnection m_UrlConnection = null;
    /**
     * 60000 ms, used for socket connect and read timeouts and the timed wake lock. Divided by 1000
     * it gives the 60 s TLS session timeout.
     */
    private static final int TIME_1_MIN_IN_ACTIME = (60 * 1000);

    /**
     * Only the first instance allocates the two-slot array, so slots survive the creation of new
     * adapters.
     */
    public XTPAdapter() {
        if (g_HttpObj == null) {
            g_HttpObj = new XTPHttpObj[2];
        }
    }

    /**
     * Creates the slot if needed and fills it from stored settings. Returns 0 or the error from
     * xtpAdpHttpInit, and resets the download agent's write status in both cases.
     */
    public int xtpAdpInit(int appId) {
        Log.I("xtpAdpInit");
        if (g_HttpObj[appId] == null) {
            g_HttpObj[appId] = new XTPHttpObj();
        }

        XDMDmUtils.getInstance().xdmGetProxyData(); // Get the proxy data
        int ret = xtpAdpHttpInit(appId);

        if (ret != 0) {
            Log.E("xtpAdpHttpInit Fail!!");
        }
        XFOTADlAgent.xfotaDlAgentSetWriteStatus(false);
        return ret;
    }

    /**
     * Static so that xdmWakelockStart and xtpAdpClose act on the same lock that xtpAdpOpen takes.
     */
    private static PowerManager.WakeLock m_WakeLock = null;

    /**
     * Sends a CONNECT request over the freshly connected proxy socket and returns 0 only if the
     * proxy answers with status 200. For example, a reply of HTTP/1.1 200 Connection established
     * followed by an empty line is read up to that line and matches. Any other status returns
     * XTP_RET_CONNECTION_FAIL.
     */
    private int xtpAdpTunnelHandshake(Socket tunnel, int appId) throws IOException {
        int err = XTP_RET_CONNECTION_FAIL;

        // Building the request also rewrites the slot for CONNECT, so its open mode stays CONNECT
        // until the next xtpAdpSetHttpObj call. An empty result means building failed and gives
        // XTP_RET_INIT_FAIL.
        String szMsg = xtpAdpMakeSSLTunneling(appId);
        if (!TextUtils.isEmpty(szMsg)) {
            m_Output = tunnel.getOutputStream();
            byte[] b = szMsg.getBytes(Charset.defaultCharset());
            m_Output.write(b);
            m_Output.flush();

            // Only the status line is kept, up to 200 bytes. The rest of the header is read and
            // dropped, so the stream is left at the start of the tunnelled data.
            byte reply[] = new byte[200];
            int replyLen = 0;
            int newlinesSeen = 0;
            boolean headerDone = false; // Done reading HTTP response header

            m_Input = tunnel.getInputStream();
            // The loop ends on two line feeds with only carriage returns between them, which is
            // the blank line that closes the header.
            while (newlinesSeen < 2) {
                int i = m_Input.read();
                // End of stream before the blank line means the proxy closed the connection; both
                // raw streams are closed.
                if (i < 0) {
                    Log.I("Unable to tunnel");
                    try {
                        m_Input.close();
                        m_Output.close();
                    } catch (Exception e) {
                        Log.E(e.toString());
                    }
                    return err;
                }
                // The first line feed ends the status line, so later header bytes are not stored.
                if (i == '\n') {
                    headerDone = true;
                    ++newlinesSeen;
                } else if (i != '\r') {
                    // Any visible byte resets the count, so only an empty line can end the loop.
                    newlinesSeen = 0;
                    if (!headerDone && replyLen < reply.length) {
                        reply[replyLen++] = (byte) i;
                    }
                }
            }

            String szReply = new String(reply, 0, replyLen, Charset.defaultCharset());

            // Only the prefix is compared, so any reason phrase after 200 is accepted.
            if (szReply.startsWith("HTTP/1.1 200") || szReply.startsWith("HTTP/1.0 200")) {
                err = 0;
            } else {
                Log.E("Unable to tunnel through Proxy");
            }
        } else {
            err = XTP_RET_INIT_FAIL;
        }
        return err;
    }


    /**
     * Opens the transport for appId and returns 0 or an XTP_RET_* failure. The order matters: make
     * the slot, take the wake and WiFi locks, start a connect timer, check the network rules,
     * connect, then check the rules again before recording success. Locks are not released on
     * failure here; xtpAdpClose releases them.
     */
    @SuppressLint("TrulyRandom")
    public int xtpAdpOpen(int appId) throws java.net.SocketTimeoutException {

        String SSLPXHost;
        int SSLPXPort;
        String szSSLHost;
        int SSLPort;

        PowerManager power;

        // A missing slot, on first use or after xtpAdpCloseNetWork, is built here, which also
        // reads the server and proxy settings.
        if (g_HttpObj[appId] == null) {
            int nRet = xtpAdpInit(appId);
            if (nRet != 0) {
                Log.E("xtpAdpInit Fail!!");
                return nRet;
            }
        }

        // Both locks are non-reference-counted, so one release in xtpAdpClose frees them however
        // many times they were acquired.
        if (m_WakeLock == null) {
            power = (PowerManager) XDMDmUtils.getInstance().xdmGetServiceManager(Context.POWER_SERVICE);

            if (power == null) {
                Log.E("PowerManager is null!!");
                return XTP_RET_CONNECTION_FAIL;
            }

            m_WakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FotaProvider_TP_open");
            m_WakeLock.setReferenceCounted(false);
            m_WakeLock.acquire();

        }
        if (m_WifiLock == null) {
            WifiManager wifi = (WifiManager) XDMDmUtils.getInstance().xdmGetServiceManager(Context.WIFI_SERVICE);

            if (wifi == null) {
                Log.E("WifiManager is null!!");
                return XTP_RET_CONNECTION_FAIL;
            }

            m_WifiLock = wifi.createWifiLock("wifilock");
            m_WifiLock.setReferenceCounted(false);
            m_WifiLock.acquire();
        }

        // Kept only for its construction; every return after this point calls xtpNetConnEndTimer
        // first.
        @SuppressWarnings("unused")
        XTPNetConnectTimer timer = new XTPNetConnectTimer(appId);

        // The status and WiFi state are read once, and the checks after connecting reuse these
        // values.
        int nStatus = XDBFumoAdp.xdbGetFUMOStatus();
        boolean bWifiOnly = XDB.xdbGetWifiOnlyFlag();
        boolean bWificonnected = Network.isWiFiNetworkConnected(XDMDmUtils.getContext());

        // Fails at once when the roaming check forbids a data connection.
        if (XDMDevinfAdapter.xdmDevAdpCheckRoamingDataConnect() == false) {
            XTPNetConnectTimer.xtpNetConnEndTimer();
            return XTP_RET_CONNECTION_FAIL;
        }

        // A WiFi-only device needs WiFi for any session. On other devices, WiFi-only settings or
        // download mode 1 block only sessions at status 200 or 30.
        if (XDMFeature.XDM_FEATURE_WIFI_ONLY_MODEL) {
            if (bWificonnected == false) {
                Log.I("WIFI_ONLY_MODEL & WIFI-Disconnected");
                XTPNetConnectTimer.xtpNetConnEndTimer();
                return XTP_RET_CONNECTION_FAIL;
            }
        } else {
            if (XDBFumoAdp.xdbGetFUMOWifiOnlyDownload() || bWifiOnly
                    || XDBFumoAdp.xdbGetFUMOCurrentDownloadMode() == 1) {
                if (bWificonnected == false && (nStatus == 200 || nStatus == 30)) {
                    Log.I("(WIFI_FEATURE or bWifiOnly) & WIFI-Disconnected - Can not go to DL Session");
                    XTPNetConnectTimer.xtpNetConnEndTimer();
                    return XTP_RET_CONNECTION_FAIL;
                }
            }
        }

        // When the download-size check reports true, sessions at status 200 or 30 are refused;
        // other sessions go ahead.
        if (XDMDevinfAdapter.xdmWifiDownloadSizeCheck()) {
            if (nStatus == 200 || nStatus == 30) {
                Log.I("Delta over size - Can not go to DL Session");
                XTPNetConnectTimer.xtpNetConnEndTimer();
                return XTP_RET_CONNECTION_FAIL;
            }
        }

        // At status 200 or 30 no socket or stream is set up here. Instead an XTPUrlConnection is
        // built with slot 1's protocol whatever appId is, and the Http send and receive methods
        // work on it.
        if (nStatus == 200 || nStatus == 30) {
            Log.I("(nStatus == XDL_STATE_DOWNLOAD_DESCRIPTOR || nStatus == XDL_STATE_DOWNLOAD_IN_PROGRESS)");
            m_UrlConnection = new XTPUrlConnection(g_HttpObj[1].protocol, m_conProxy);
        } else if (g_HttpObj[appId].protocol == XTP_TYPE_HTTP) {
            try {
                SocketAddress socketAddress;
                // Through a proxy, the TCP connection goes to the proxy itself, and
                // xtpAdpSetHttpObj keeps the full URL as the request target.
                if (xtpAdpGetIsProxy()) {
                    socketAddress = m_conProxy.address();
                } else {
                    socketAddress = new InetSocketAddress(g_HttpObj[appId].m_szServerAddr, g_HttpObj[appId].nServerPort);
                }

                m_Socket = new Socket();

                m_Socket.connect(socketAddress, TIME_1_MIN_IN_ACTIME);
                // The status is read again, and at 30 the larger 32 KiB input buffer is used for
                // the download.
                if (XDBFumoAdp.xdbGetFUMOStatus() == 30) {
                    m_Input = new BufferedInputStream(m_Socket.getInputStream(),
                            INPUTSTREAM_DOWNLOAD_BUFFER_SIZE);
                } else {
                    m_Input = new BufferedInputStream(m_Socket.getInputStream(),
                            INPUTSTREAM_BUFFER_SIZE);
                }

                m_Output = new BufferedOutputStream(m_Socket.getOutputStream(),
                        OUTPUTSTREAM_BUFFER_SIZE);

            } catch (Exception e) {
                Log.E(e.toString());
                XTPNetConnectTimer.xtpNetConnEndTimer();
                return XTP_RET_CONNECTION_FAIL;
            }
        } else if (g_HttpObj[appId].protocol == XTP_TYPE_HTTPS) {
            try {
                // A fresh TLS context is built on every open, with XTPTrustManager wrapping the
                // default trust store; cached sessions expire after 60 s.
                m_SSLContext = SSLContext.getInstance("TLS");

                if (m_SSLContext != null) {
                    m_SSLContext.init(null,
                            new TrustManager[] { new XTPTrustManager(null) },
                            new SecureRandom());
                    m_SSLContext.getClientSessionContext().setSessionTimeout(
                            TIME_1_MIN_IN_ACTIME / 1000);
                    m_SSLFactory = m_SSLContext.getSocketFactory();
                }
            } catch (RuntimeException e) {
                Log.E("HttpsConnection: failed to initialize the socket factory");
                XTPNetConnectTimer.xtpNetConnEndTimer();
                return XTP_RET_CONNECTION_FAIL;
            } catch (Exception e) {
                Log.E("HttpsConnection: failed to initialize the socket factory");
                XTPNetConnectTimer.xtpNetConnEndTimer();
                return XTP_RET_CONNECTION_FAIL;
            }

            // Tunnel mode connects TCP to the proxy, runs a CONNECT handshake, then layers TLS
            // over that socket with autoClose true. Closing m_SSLSocket therefore also closes
            // m_Socket.
            if (xtpAdpGetIsProxy()) {
                m_Socket = new Socket();

                SSLPXHost = g_HttpObj[appId].m_szProxyAddr;
                SSLPXPort = g_HttpObj[appId].proxyPort;
                szSSLHost = g_HttpObj[appId].m_szServerAddr;
                SSLPort = g_HttpObj[appId].nServerPort;

                try {
                    InetSocketAddress tunnelAddr = new InetSocketAddress(SSLPXHost, SSLPXPort);
                    m_Socket.connect(tunnelAddr, TIME_1_MIN_IN_ACTIME);

                    if (xtpAdpTunnelHandshake(m_Socket, appId) != 0) {
                        XTPNetConnectTimer.xtpNetConnEndTimer();
                        return XTP_RET_CONNECTION_FAIL;
                    }
                    m_SSLSocket = (SSLSocket) m_SSLFactory.createSocket(m_Socket, szSSLHost,
                            SSLPort, true);
                    m_SSLSocket.setSoTimeout(TIME_1_MIN_IN_ACTIME);
                    m_SSLListener = new xtpAdapHandshakeListener();
                    m_SSLSocket.addHandshakeCompletedListener(m_SSLListener);
                    m_SSLSocket.startHandshake();
                    // Host-name verification runs after the handshake against the negotiated
                    // session. A mismatch throws into the catch below, which closes the TLS
                    // socket.
                    if (XDM_SSL_CHECK && !HttpsURLConnection.getDefaultHostnameVerifier()
                            .verify(szSSLHost, m_SSLSocket.getSession())) {
                        throw new IOException("Hostname verification failed");
                    }

                } catch (Exception e) {
                    Log.E(e.toString());
                    try {
                        if (m_SSLSocket != null)
                            m_SSLSocket.close();
                    } catch (Exception e0) {
                        Log.E(e0.toString());
                    }
                    XTPNetConnectTimer.xtpNetConnEndTimer();
                    return XTP_RET_CONNECTION_FAIL;
                }
            } else {
                // Direct TLS: the unconnected socket from the factory is connected with the
                // one-minute timeout before the handshake.
                szSSLHost = g_HttpObj[appId].m_szServerAddr;
                SSLPort = g_HttpObj[appId].nServerPort;

                try {
                    m_SSLSocket = (SSLSocket) m_SSLFactory.createSocket();
                    m_SSLSocket.connect(
                            new InetSocketAddress(szSSLHost, SSLPort),
                            TIME_1_MIN_IN_ACTIME);

                    m_SSLSocket.setSoTimeout(TIME_1_MIN_IN_ACTIME);
                    m_SSLListener = new xtpAdapHandshakeListener();
                    m_SSLSocket.addHandshakeCompletedListener(m_SSLListener);
                    m_SSLSocket.startHandshake();
                    if (XDM_SSL_CHECK && !HttpsURLConnection.getDefaultHostnameVerifier()
                            .verify(szSSLHost, m_SSLSocket.getSession())) {
                        m_SSLSocket.close();
                        throw new IOException("Hostname verification failed");
                    }

                } catch (Exception e) {
                    Log.E(e.toString());
                    XTPNetConnectTimer.xtpNetConnEndTimer();
                    return XTP_RET_CONNECTION_FAIL;
                }
            }

            // Buffered streams over the TLS socket replace any raw streams left behind by the
            // tunnel handshake.
            try {
                if (XDBFumoAdp.xdbGetFUMOStatus() == 30) {
                    m_Input = new BufferedInputStream(m_SSLSocket.getInputStream(),
                            INPUTSTREAM_DOWNLOAD_BUFFER_SIZE);
                } else {
                    m_Input = new BufferedInputStream(m_SSLSocket.getInputStream(),
                            INPUTSTREAM_BUFFER_SIZE);
                }

                m_Output = new BufferedOutputStream(m_SSLSocket.getOutputStream(),
                        OUTPUTSTREAM_BUFFER_SIZE);
            } catch (Exception e) {
                Log.E(e.toString());
                XTPNetConnectTimer.xtpNetConnEndTimer();
                return XTP_RET_CONNECTION_FAIL;
            }
        } else {
            Log.E("Other ProtocolType");
        }

        // Roaming and download-size checks are queried again after connecting, while the WiFi test
        // uses the state read at the start.
        if (XDMDevinfAdapter.xdmDevAdpCheckRoamingDataConnect() == false) {
            XTPNetConnectTimer.xtpNetConnEndTimer();
            return XTP_RET_CONNECTION_FAIL;
        }

        if (XDMFeature.XDM_FEATURE_WIFI_ONLY_MODEL) {
            if (bWificonnected == false) {
                Log.I("WIFI_ONLY_MODEL & WIFI-Disconnected");
                XTPNetConnectTimer.xtpNetConnEndTimer();
                return XTP_RET_CONNECTION_FAIL;
            }
        } else {
            if (XDBFumoAdp.xdbGetFUMOWifiOnlyDownload() || bWifiOnly
                    || XDBFumoAdp.xdbGetFUMOCurrentDownloadMode() == 1) {
                if (bWificonnected == false && (nStatus == 200 || nStatus == 30)) {
                    Log.I("(WIFI_FEATURE or bWifiOnly) & WIFI-Disconnected - Can not go to DL Session");
                    XTPNetConnectTimer.xtpNetConnEndTimer();
                    return XTP_RET_CONNECTION_FAIL;
                }
            }
        }
        if (XDMDevinfAdapter.xdmWifiDownloadSizeCheck()) {
            if (nStatus == 200 || nStatus == 30) {
                Log.I("Delta over size - Can not go to DL Session");
                XTPNetConnectTimer.xtpNetConnEndTimer();
                return XTP_RET_CONNECTION_FAIL;
            }
        }

        XTPNetConnectTimer.xtpNetConnEndTimer();

        // Reached only when every check passed; xtpAdpGetIsConnected reports this flag.
        xtpAdpSetIsConnected(true);

        return 0;
    }

    /**
     * Appends name, colon, value and CRLF, where the first argument is the value and the second
     * the name. Empty or null values add nothing, so optional headers such as Cookie drop out. For
     * example, ("en", "Accept-Language") adds Accept-Language: en.
     */
    private void xtpAdpHttpAppendHeader(String szData1, String szData2) {

        if (!TextUtils.isEmpty(szData1)) {
            this.m_szHttpHeaderData = this.m_szHttpHeaderData.concat(szData2);
            this.m_szHttpHeaderData = this.m_szHttpHeaderData.concat(": ");
            this.m_szHttpHeaderData = this.m_szHttpHeaderData.concat(szData1);
            this.m_szHttpHeaderData = this.m_szHttpHeaderData.concat("\r\n");
        }
    }

    /**
     * Builds the full request header for the socket path, or returns null when the slot has no
     * open mode. The request line holds method, request URI and version. Then come Host, fixed
     * cache and language headers, slot headers, Content-Length from conlength, an optional Range
     * and a one-time HMAC header, ending with an empty line.
     */
    private String xtpAdpHttpPsrMakeHeader(int conlength, int appId) {

        String szOpenMode;
        String szServerHost = null;
        String szHeaderlog;

        Log.I("xtpAdpHttpPsrMakeHeader");

        szOpenMode = xtpAdpGetHttpOpenMode(appId);

        if (!TextUtils.isEmpty(szOpenMode)) {
            this.m_szHttpHeaderData = szOpenMode;

            // A missing URI still yields a request line, with two spaces between method and
            // version.
            if (!TextUtils.isEmpty(g_HttpObj[appId].m_szRequestUri)) {
                this.m_szHttpHeaderData = this.m_szHttpHeaderData.concat(" ");
                this.m_szHttpHeaderData = this.m_szHttpHeaderData.concat(g_HttpObj[appId].m_szRequestUri);
            } else {
                Log.I("PATH is NULL. Checking the pHttpObj->pRequestUri");
            }
            this.m_szHttpHeaderData = this.m_szHttpHeaderData.concat(" ");
            if (!TextUtils.isEmpty(g_HttpObj[appId].m_szHttpVersion)) {
                this.m_szHttpHeaderData = this.m_szHttpHeaderData.concat(g_HttpObj[appId].m_szHttpVersion);
            }
            this.m_szHttpHeaderData = this.m_szHttpHeaderData.concat("\r\n");

            // Host carries the port as well; for example, server address A with port 443 gives
            // A:443.
            if (!TextUtils.isEmpty(g_HttpObj[appId].m_szServerAddr)) {
                szServerHost = g_HttpObj[appId].m_szServerAddr + ":"
                        + String.valueOf(g_HttpObj[appId].nServerPort);
                xtpAdpHttpAppendHeader(szServerHost, "Host");
            }

            xtpAdpHttpAppendHeader("no-store, private", "Cache-Control");
            xtpAdpHttpAppendHeader(g_HttpObj[appId].m_szHttpConnection, "Connection");
            xtpAdpHttpAppendHeader(g_HttpObj[appId].m_szHttpUserAgent, "User-Agent");
            xtpAdpHttpAppendHeader(g_HttpObj[appId].m_szHttpAccept, "Accept");
            xtpAdpHttpAppendHeader("en", "Accept-Language");
            xtpAdpHttpAppendHeader("utf-8", "Accept-Charset");
            xtpAdpHttpAppendHeader(g_HttpObj[appId].m_szHttpMimeType, "Content-Type");
            xtpAdpHttpAppendHeader(g_HttpObj[appId].m_szHttpcookie, "Cookie");
            // Content-Length is always sent, including 0, because the text of a number is never
            // empty.
            xtpAdpHttpAppendHeader(String.valueOf(conlength), "Content-Length");

            // A stored range value such as 1024 becomes Range: bytes=1024-, which asks for the
            // rest of the file from that offset.
            if (!TextUtils.isEmpty(g_HttpObj[appId].m_szContentRange)) {
                String szData = "bytes=" + g_HttpObj[appId].m_szContentRange + "-";
                xtpAdpHttpAppendHeader(szData, "Range");
            }

            // The HMAC is cleared once sent, so a later request without new HMAC data from
            // xtpAdpSetHttpObj does not repeat it.
            if (!(g_HttpObj[appId].pHmacData == null) && !(g_HttpObj[appId].pHmacData.length == 0)) {
                xtpAdpHttpAppendHeader(new String(g_HttpObj[appId].pHmacData, Charset.defaultCharset()),
                        "x-syncml-hmac");
                g_HttpObj[appId].pHmacData = null;
            }
            this.m_szHttpHeaderData = this.m_szHttpHeaderData.concat("\r\n");
            // Only the log copy masks the URI and server address; the returned header is
            // unchanged.
            szHeaderlog = this.m_szHttpHeaderData;
            if (!TextUtils.isEmpty(g_HttpObj[appId].m_szRequestUri)) {
                szHeaderlog = szHeaderlog.replace(g_HttpObj[appId].m_szRequestUri, "####Hidden#####");
            }
            if (!TextUtils.isEmpty(g_HttpObj[appId].m_szServerAddr)) {
                szHeaderlog = szHeaderlog.replace(g_HttpObj[appId].m_szServerAddr, "####Hidden#####");
            }
            Log.H("\r\n" + " [_____Make Header_____]\r\n" + szHeaderlog);
            return this.m_szHttpHeaderData;
        }

        return null;
    }

    /**
     * Sends on the XTPUrlConnection path opened at status 200 or 30. It sets the connect timeout,
     * starts the send timer, lets the connection build its headers from the slot and datasize,
     * then connects. Returns 0, XTP_RET_SEND_FAIL, or XTP_RET_HTTP_RES_FAIL for an unknown
     * protocol.
     */
    public int xtpAdpHttpSendData(byte[] pData, int datasize, int appId) throws SocketTimeoutException {
        int nRet = 0;

        byte[] pSendBuffer = null;
        String szHttpHeaderData = null;

        Log.I("");

        if (g_HttpObj[appId] == null) {
            return XTP_RET_CONNECTION_FAIL;
        }
        if (g_HttpObj[appId].protocol == XTP_TYPE_HTTP) {
            try {
                m_UrlConnection.m_HttpUrlConnection.setConnectTimeout(TIME_1_MIN_IN_ACTIME);
                @SuppressWarnings("unused")
                XTPNetSendTimer timer = new XTPNetSendTimer(appId);
            } catch (Exception e) {
                Log.E(e.toString());
                XTPNetSendTimer.xtpEndTimer();
                return XTP_RET_SEND_FAIL;
            }

            // The header-made flag is set after each connect and cleared only by xtpAdpClose. Over
            // HTTP, a second send without closing fails, while the HTTPS branch below skips
            // rebuilding instead.
            if (m_UrlConnection.m_HttpUrlConnection.getHttpMakeHeaderCheck() == true) {
                Log.I("Cannot set request property after connection is made");
                XTPNetSendTimer.xtpEndTimer();
                return XTP_RET_SEND_FAIL;
            }

            nRet = m_UrlConnection.m_HttpUrlConnection.setMakeHeader(g_HttpObj[appId], datasize, appId);

            if (nRet != 0) {
                XTPNetSendTimer.xtpEndTimer();
                return XTP_RET_SEND_FAIL;
            }

        } else if (g_HttpObj[appId].protocol == XTP_TYPE_HTTPS) {
            try {
                m_UrlConnection.m_HttpsUrlConnection.setConnectTimeout(TIME_1_MIN_IN_ACTIME);
                @SuppressWarnings("unused")
                XTPNetSendTimer timer = new XTPNetSendTimer(appId);
            } catch (Exception e) {
                Log.E(e.toString());
                XTPNetSendTimer.xtpEndTimer();
                return XTP_RET_SEND_FAIL;
            }

            // In proxy mode the tunnel-style header is built first, and an empty result aborts the
            // send. Building it also clears the slot's pending HMAC data.
            if (xtpAdpGetIsProxy()) {
                szHttpHeaderData = xtpAdpHttpPsrMakeSslTunnelHeader(datasize, appId);
                if (TextUtils.isEmpty(szHttpHeaderData)) {
                    XTPNetSendTimer.xtpEndTimer();
                    return XTP_RET_SEND_FAIL;
                }
            }
            if (m_UrlConnection.m_HttpsUrlConnection.getHttpsMakeHeaderCheck() == false) {
                nRet = m_UrlConnection.m_HttpsUrlConnection.setMakeHeader(g_HttpObj[appId], datasize,
                        appId);

                if (nRet != 0) {
                    XTPNetSendTimer.xtpEndTimer();
                    return XTP_RET_SEND_FAIL;
                }
            }
        } else {
            Log.E("Other ProtocolType");
            XTPNetSendTimer.xtpEndTimer();
            return XTP_RET_HTTP_RES_FAIL;
        }

        xtpAdpWBXMLLog(appId, pSendBuffer);

        // The header-made flag is set only after connect returns without an exception.
        try {
            if (g_HttpObj[appId].protocol == XTP_TYPE_HTTP) {
                m_UrlConnection.m_HttpUrlConnection.connect();
                m_UrlConnection.m_HttpUrlConnection.setHttpMakeHeaderCheck(true);
            } else {
                m_UrlConnection.m_HttpsUrlConnection.connect();
                m_UrlConnection.m_HttpsUrlConnection.setHttpsMakeHeaderCheck(true);
            }
        } catch (Exception e) {
            Log.E(e.toString());
            XTPNetSendTimer.xtpEndTimer();
            return XTP_RET_SEND_FAIL;
        }

        XTPNetSendTimer.xtpEndTimer();

        return nRet;
    }

    /**
     * Sends one request on the socket opened by xtpAdpOpen. It checks the input stream, starts the
     * send timer, builds the header for the protocol and proxy mode, then writes header and body
     * in one flush. Returns 0; XTP_RET_CONNECTION_FAIL when no stream or slot exists;
     * XTP_RET_SEND_FAIL; or XTP_RET_HTTP_RES_FAIL for an unknown protocol.
     */
    public int xtpAdpSendData(byte[] pData, int datasize, int appId) throws SocketTimeoutException {
        int nRet = 0;

        byte[] pSendBuffer = null;
        String szHttpHeaderData = null;

        Log.I("");

        if ((m_Output == null) || (g_HttpObj[appId] == null)) {
            return XTP_RET_CONNECTION_FAIL;
        }

        // For a BufferedInputStream, reset throws once the stream is closed. This catches a closed
        // connection before sending, without consuming any reply bytes.
        try {
            if (m_Input != null) {
                m_Input.mark(1);
                m_Input.reset();
            }
        } catch (IOException e) {
            Log.E(e.toString());
            XTPNetSendTimer.xtpEndTimer();
            return XTP_RET_SEND_FAIL;
        }

        int SendDataLen = 0;

        if (pData != null) {
            // Request bodies on the download slot are logged as text.
            if (appId == 1) {
                Log.I("DownloadServer : " + new String(pData, Charset.defaultCharset()));
            }
            pSendBuffer = pData;
            SendDataLen = pSendBuffer.length;
        }

        if (g_HttpObj[appId].protocol == XTP_TYPE_HTTP) {
            try {
                m_Socket.setSoTimeout(TIME_1_MIN_IN_ACTIME);
                @SuppressWarnings("unused")
                XTPNetSendTimer timer = new XTPNetSendTimer(appId);
            } catch (SocketException e) {
                Log.E(e.toString());
                XTPNetSendTimer.xtpEndTimer();
                return XTP_RET_SEND_FAIL;
            }

            // Over plain HTTP the normal header is used; through a proxy, m_szRequestUri already
            // holds the full URL.
            szHttpHeaderData = xtpAdpHttpPsrMakeHeader(datasize, appId);
            if (TextUtils.isEmpty(szHttpHeaderData)) {
                Log.I("pHttpHeaderData is null");
                XTPNetSendTimer.xtpEndTimer();
                return XTP_RET_SEND_FAIL;
            }

        } else if (g_HttpObj[appId].protocol == XTP_TYPE_HTTPS) {
            try {
                m_SSLSocket.setSoTimeout(TIME_1_MIN_IN_ACTIME);
                @SuppressWarnings("unused")
                XTPNetSendTimer timer = new XTPNetSendTimer(appId);
            } catch (SocketException e) {
                Log.E(e.toString());
                XTPNetSendTimer.xtpEndTimer();
                return XTP_RET_SEND_FAIL;
            }

            // HTTPS through a proxy uses the tunnel builder. Unless the open mode is still
            // CONNECT, that builder writes m_szRequestUri, the full URL in proxy mode, as the
            // request target.
            if (xtpAdpGetIsProxy()) {
                szHttpHeaderData = xtpAdpHttpPsrMakeSslTunnelHeader(datasize, appId);

                if (TextUtils.isEmpty(szHttpHeaderData)) {
                    XTPNetSendTimer.xtpEndTimer();
                    return XTP_RET_SEND_FAIL;
                }

            } else {
                szHttpHeaderData = xtpAdpHttpPsrMakeHeader(datasize, appId);

                if (TextUtils.isEmpty(szHttpHeaderData)) {
                    XTPNetSendTimer.xtpEndTimer();
                    return XTP_RET_SEND_FAIL;
                }
            }

        } else {
            Log.I("Other ProtocolType");
            XTPNetSendTimer.xtpEndTimer();
            return XTP_RET_HTTP_RES_FAIL;
        }

        xtpAdpWBXMLLog(appId, pSendBuffer);

        // Header and body go into one array so one write and flush send the whole request. For a
        // 300-byte header and a 1000-byte body, the array is 1300 bytes with the body at offset
        // 300.
        byte[] headByte = szHttpHeaderData.getBytes(Charset.defaultCharset());
        byte[] SendBuf = new byte[headByte.length + SendDataLen];

        System.arraycopy(headByte, 0, SendBuf, 0, headByte.length);

        // Content-Length came from datasize, while all of pData is copied here.
        if ((SendDataLen != 0) && (pSendBuffer != null)) {
            System.arraycopy(pSendBuffer, 0, SendBuf,
                    szHttpHeaderData.getBytes(Charset.defaultCharset()).length, SendDataLen);
        }

        // send
        OutputStream out = m_Output;

        try {
            out.write(SendBuf);
            out.flush();
        } catch (IOException e) {
            Log.E(e.toString());
            XTPNetSendTimer.xtpEndTimer();
            return XTP_RET_SEND_FAIL;
        }

        XTPNetSendTimer.xtpEndTimer();

        return nRet;
    }

    /**
     * Receives the reply on the XTPUrlConnection path, with headers parsed into the slot by
     * getHttpHeader or getHttpsHeader. A 2xx reply at any status other than 30 is copied whole
     * into pData; at status 30 the body is streamed into the firmware file with progress updates.
     * Non-2xx replies map to XTP_RET_* codes, with download-specific codes only for appId 1.
     */
    public int xtpAdpHttpReceiveData(ByteArrayOutputStream pData, int appId) throws SocketTimeoutException {
        Log.I("");

        int nRet = 0;
        long lDownloadSize = 0;
        // l_FileSize starts as the bytes already in the firmware file, and l_ObjectTotalFileSize
        // is the full object size. Together they decide whether anything is left to read.
        long l_FileSize = XDB.xdbGetFileSize(XDB.xdbGetFileIdFirmwareData());
        long l_ObjectTotalFileSize = XDBFumoAdp.xdbGetObjectSizeFUMO();

        if (m_UrlConnection == null) {
            Log.I("");
            return XTP_RET_CONNECTION_FAIL;
        }

        BufferedInputStream mBuffer;

        // Any failure to get the input stream is logged as a timeout and returns
        // XTP_RET_RECEIVE_FAIL before headers are read.
        if (g_HttpObj[appId].protocol == XTP_TYPE_HTTP) {
            try {
                mBuffer = new BufferedInputStream(m_UrlConnection.m_HttpUrlConnection.getInputStream());
            } catch (Exception e) {
                Log.E(e.toString());
                Log.I("Time out");
                return XTP_RET_RECEIVE_FAIL;
            }
        } else {
            try {
                mBuffer = new BufferedInputStream(m_UrlConnection.m_HttpsUrlConnection.getInputStream());
            } catch (Exception e) {
                Log.E(e.toString());
                Log.I("Time out");
                return XTP_RET_RECEIVE_FAIL;
            }
        }

        try {
            if (g_HttpObj[appId].protocol == XTP_TYPE_HTTP) {
                if (m_UrlConnection.m_HttpUrlConnection == null
                        || m_UrlConnection.m_HttpUrlConnection.getConnection() == null) {
                    Log.I("");
                    return XTP_RET_RECEIVE_FAIL;
                }
                // A header that fails to parse, such as a non-numeric Content-Length, lands in the
                // catch and becomes XTP_RET_RECEIVE_FAIL.
                nRet = getHttpHeader(g_HttpObj[appId]);
            } else {
                if (m_UrlConnection.m_HttpsUrlConnection == null
                        || m_UrlConnection.m_HttpsUrlConnection.getConnection() == null) {
                    Log.I("");
                    return XTP_RET_RECEIVE_FAIL;
                }
                nRet = getHttpsHeader(g_HttpObj[appId]);
            }
        } catch (Exception e) {
            nRet = XTP_RET_RECEIVE_FAIL;
            Log.E(e.toString());
        }

        // A content-type mismatch is passed up unchanged, so callers can tell it apart from other
        // receive failures.
        if (nRet == XTP_RET_CONTENT_TYPE_FAIL) {
            return XTP_RET_CONTENT_TYPE_FAIL;
        }

        if (nRet != 0) {
            return XTP_RET_RECEIVE_FAIL;
        }

        if (g_HttpObj[appId].nHttpReturnStatusValue >= 200
                && g_HttpObj[appId].nHttpReturnStatusValue < 300) {

            // Length rules: with no length and no chunking, Content-Range supplies the length, so
            // bytes 100-199/1000 gives 100. An undefined length becomes 0, and a chunked reply
            // always ends with length 0.
            if (g_HttpObj[appId].lDLContentLength == 0 && g_HttpObj[appId].nTransferCoding != XTP_CHUNKED) {
                if (!TextUtils.isEmpty(g_HttpObj[appId].m_szContentRange)) {
                    Log.I("Content-length 0, Content-Range Use");
                    g_HttpObj[appId].lDLContentLength = xtpAdpHttpPsrGetContentLengthByRange(g_HttpObj[appId].m_szContentRange);
                }
            } else {
                if (g_HttpObj[appId].lDLContentLength == 0 || g_HttpObj[appId].lDLContentLength == XTP_UNDEFINED_CONTENT_LENGTH) {
                    g_HttpObj[appId].lDLContentLength = 0;
                }
            }

            if (g_HttpObj[appId].lDLContentLength != 0
                    && g_HttpObj[appId].nTransferCoding == XTP_CHUNKED) {
                g_HttpObj[appId].lDLContentLength = 0;
            }

            // The status is read once: status 30 streams to file, and every other status returns
            // below after filling pData.
            int nFumoStatus = XDBFumoAdp.xdbGetFUMOStatus();

            if (nFumoStatus == 30) {
                if (m_dlhandler == null) {
                    m_dlhandler = new XFOTADlAgentHandler();
                }
                // The progress model gets the full object size. A UI message starts the progress
                // screen only when that screen is not already on top.
                XUIProgressModel.getInstance().setTotalDeltaSize(l_ObjectTotalFileSize);
                if (XDMCommonUtils.xdmGetTopActivityName().contains("XUIProgressActivity")) {
                    Log.I("XUIDownloadProgressActivity Activity On");
                } else {
                    XDMMsg.xdmSendUIMessage(XUIEventInterface.DL_UIEVENT.XUI_DL_DOWNLOAD_IN_PROGRESS, null, null);
                }
            } else {
                // The download descriptor (any status but 30) is the reply body itself, not package data.
                try {
                    // pData is emptied first so it holds exactly this body, read in 5 KiB pieces
                    // until end of stream.
                    pData.reset();
                    byte[] buffer = new byte[RECEIVE_BUFFER_SIZE];
                    for (int actual = mBuffer.read(buffer); actual > 0; actual = mBuffer.read(buffer)) {
                        pData.write(buffer, 0, actual);
                    }
                    mBuffer.close();
                } catch (IOException e) {
                    Log.E(e.toString());
                    return XTP_RET_RECEIVE_FAIL;
                }
                return 0;
            }

            FileOutputStream ObjOut;
            try {
                // Opening the file maps FileNotFoundException to XTP_RET_FILE_ERROR and
                // SecurityException to XTP_RET_MEMROY_ERROR. Anything else, or a null stream,
                // gives XTP_RET_RECEIVE_FAIL.
                ObjOut = XDB.setFileWriteMode();
                if (ObjOut == null) {
                    return XTP_RET_RECEIVE_FAIL;
                }
            } catch (FileNotFoundException e) {
                Log.E(e.toString());
                return XTP_RET_FILE_ERROR;
            } catch (SecurityException e) {
                Log.E(e.toString());
                return XTP_RET_MEMROY_ERROR;
            } catch (Exception e) {
                Log.E(e.toString());
                return XTP_RET_RECEIVE_FAIL;
            }

            Log.I("TransferCoding Mode = " + g_HttpObj[appId].nTransferCoding);

            try {
                g_HttpObj[appId].pReceiveBuffer = new byte[RECEIVE_DOWNLOAD_BUFFER_SIZE];
                // The open status is fetched once and handed to every write, together with the
                // flexible buffer that collects data before it reaches ObjOut.
                int eRet = XDB.xdbAdpDlFileOpenStatus();
                XDBFlexibleBuffer flexible = new XDBFlexibleBuffer(APPEND_SAVED_BUFFER_SIZE, RECEIVE_DOWNLOAD_BUFFER_SIZE);

                // When the file already holds the whole object, nothing is read and the method
                // goes straight to the connection handling.
                if (l_FileSize != l_ObjectTotalFileSize) {
                    XFOTADl.xfotaDownloadSetDrawingPercentage(true);

                    while (true) {
                        int actual = mBuffer.read(g_HttpObj[appId].pReceiveBuffer);
                        if (actual <= 0) {
                            break;
                        }

                        // lDownloadSize counts bytes received in this reply and goes to the
                        // handler with the reply length. l_FileSize grows by what the flexible
                        // buffer reports as written, and it drives the progress bar.
                        lDownloadSize = lDownloadSize + actual;
                        nRet = m_dlhandler.xfotaDlAgentHdlrWriteFirmwareObject(eRet, actual,
                                g_HttpObj[appId].pReceiveBuffer, ObjOut, flexible,
                                lDownloadSize, g_HttpObj[appId].lDLContentLength);
                        l_FileSize = l_FileSize + flexible.getRealWriteBufferLenth();

                        // Handler results map as follows: 4 to XTP_RET_MEMROY_ERROR, 3 or 5 to
                        // XTP_RET_FILE_ERROR, and any other non-zero value to
                        // XTP_RET_RECEIVE_FAIL. Each path closes the network stream, and the
                        // finally block closes the file.
                        if (nRet == 4) {
                            Log.I("XDB_FS_ERR_NO_MEM_READY");
                            mBuffer.close();
                            return XTP_RET_MEMROY_ERROR;
                        }

                        if (nRet == 5 || nRet == 3) {
                            Log.I("XDB_FS_ERR_FILE_NOT_FOUND");
                            mBuffer.close();
                            return XTP_RET_FILE_ERROR;
                        }

                        if (nRet != 0) {
                            Log.I("nRet != XDL_RET_OK");
                            mBuffer.close();
                            return XTP_RET_RECEIVE_FAIL;
                        }

                        if (nFumoStatus == 230 || nFumoStatus == 20) {
                            break;
                        }

                        if (nFumoStatus == 30) {
                            XUIProgressModel.getInstance().updateProgressInfoForDownload(lDownloadSize, l_FileSize);
                        }
                    }
                }
            } catch (Exception e) {
                Log.E(e.toString());
                XTPNetRecvTimer.xtpNetRecvEndTimer();
                return XTP_RET_RECEIVE_FAIL;
            } finally {
                if (ObjOut != null) {
                    try {
                        ObjOut.close();
                    } catch (Exception e) {
                        Log.E(e.toString());
                    }
                }
            }

            xtpAdpWBXMLLog(appId, g_HttpObj[appId].pReceiveBuffer);

            XTPNetRecvTimer.xtpNetRecvEndTimer();

            try {
                mBuffer.close();
            } catch (Exception e) {
                Log.E(e.toString());
            }

            // Connection: Close, in any letter case, shuts the whole transport through
            // xtpAdpClose, locks included. Keep-Alive keeps it open. A missing header counts as
            // Keep-Alive and is stored so later requests send it.
            if (!TextUtils.isEmpty(g_HttpObj[appId].m_szHttpConnection)
                    && g_HttpObj[appId].m_szHttpConnection
                    .equalsIgnoreCase("Close")) {
                Log.I("_______HTTP_CONNECTION_TYPE_CLOSE MODE_______");
                g_HttpObj[appId].nHttpConnection = XTP_HTTP_CONNECTION_CLOSE;
                xtpAdpClose(appId);
            } else if (!TextUtils.isEmpty(g_HttpObj[appId].m_szHttpConnection)
                    && g_HttpObj[appId].m_szHttpConnection.equalsIgnoreCase("Keep-Alive")) {
                g_HttpObj[appId].nHttpConnection = XTP_HTTP_CONNECTION_KEEP_ALIVE;
            } else {
                Log.I("_______HTTP_CONNECTION_TYPE_NONE MODE_______");
                g_HttpObj[appId].nHttpConnection = XTP_HTTP_CONNECTION_KEEP_ALIVE;
                g_HttpObj[appId].m_szHttpConnection = "Keep-Alive";
            }

            return 0;
        } else if (appId == 1
                && g_HttpObj[appId].nHttpReturnStatusValue == 403) {
            nRet = XTP_RET_DL_FORBIDDEN;
        } else if (appId == 1
                && g_HttpObj[appId].nHttpReturnStatusValue == 503) {
            nRet = XTP_RET_DL_SERVICE_UNAVAILABLE;
        } else if (appId == 1
                && g_HttpObj[appId].nHttpReturnStatusValue >= 300
                && g_HttpObj[appId].nHttpReturnStatusValue < 400) {
            nRet = XTP_RET_DL_REDIRECT;
        } else {
            nRet = XTP_RET_HTTP_RES_FAIL;
        }
        return nRet;
    }

    /**
     * Receives a reply on the socket path. It sets the read timeout, starts the receive timer and
     * parses the status line and headers from m_Input. It then reads the body as chunked for appId
     * 0, chunked for other slots, or by length. Bodies for statuses other than 30 end up in pData,
     * and every return after the timer starts calls xtpNetRecvEndTimer.
     */
    public int xtpAdpReceiveData(ByteArrayOutputStream pData, int appId) throws  java.net.SocketTimeoutException {
        Log.I("");

        if (m_Input == null) {
            return XTP_RET_CONNECTION_FAIL;
        }
        int actual;
        if (g_HttpObj[appId].protocol == XTP_TYPE_HTTP) {
            try {
                m_Socket.setSoTimeout(TIME_1_MIN_IN_ACTIME);
                @SuppressWarnings("unused")
                XTPNetRecvTimer timer = new XTPNetRecvTimer(appId);

            } catch (SocketException e) {
                Log.E(e.toString());
                Log.I("Time out");
                XTPNetRecvTimer.xtpNetRecvEndTimer();
                return XTP_RET_RECEIVE_FAIL;
            }
        } else {
            try {
                m_SSLSocket.setSoTimeout(TIME_1_MIN_IN_ACTIME);
                @SuppressWarnings("unused")
                XTPNetRecvTimer timer = new XTPNetRecvTimer(appId);
            } catch (SocketException e) {
                Log.E(e.toString());
                Log.I("Time out");
                XTPNetRecvTimer.xtpNetRecvEndTimer();
                return XTP_RET_RECEIVE_FAIL;
            }
        }

        int nRet;
        try {
            // Any exception while parsing headers, such as a bad Content-Length number, counts as
            // XTP_RET_RECEIVE_FAIL.
            nRet = xtpAdpHttpHeaderParser(appId, m_Input);
        } catch (Exception e) {
            nRet = XTP_RET_RECEIVE_FAIL;
            Log.E(e.toString());
        }

        if (nRet == XTP_RET_CONTENT_TYPE_FAIL) {
            XTPNetRecvTimer.xtpNetRecvEndTimer();
            return XTP_RET_CONTENT_TYPE_FAIL;
        }

        if (nRet != 0) {
            XTPNetRecvTimer.xtpNetRecvEndTimer();
            return XTP_RET_RECEIVE_FAIL;
        }

        if (g_HttpObj[appId].nHttpReturnStatusValue >= 200
                && g_HttpObj[appId].nHttpReturnStatusValue < 300) {
            // The same length rules as the connection path, applied to nContentLength.
            if (g_HttpObj[appId].nContentLength == 0
                    && g_HttpObj[appId].nTransferCoding != XTP_CHUNKED) {
                if (!TextUtils.isEmpty(g_HttpObj[appId].m_szContentRange)) {
                    Log.I("Content-length 0, Content-Range Use");
                    g_HttpObj[appId].nContentLength = xtpAdpHttpPsrGetContentLengthByRange(g_HttpObj[appId].m_szContentRange);
                }
            } else {
                if (g_HttpObj[appId].nContentLength == 0
                        || g_HttpObj[appId].nContentLength == XTP_UNDEFINED_CONTENT_LENGTH) {
                    g_HttpObj[appId].nContentLength = 0;
                }
            }

            if (g_HttpObj[appId].nContentLength != 0 && g_HttpObj[appId].nTransferCoding == XTP_CHUNKED) {
                g_HttpObj[appId].nContentLength = 0;
            }

            // Any negative length, such as the -1 set by xtpAdpHttpInit when no Content-Length
            // header arrived, gives a body length of 0.
            if (g_HttpObj[appId].nContentLength > 0) {
                this.m_nHttpBodyLength = g_HttpObj[appId].nContentLength;
            } else {
                this.m_nHttpBodyLength = 0;
            }

            int nFumoStatus = XDBFumoAdp.xdbGetFUMOStatus();

            // At status 30 the progress model gets the object size, and the UI message, when sent,
            // carries this body length.
            if (nFumoStatus == 30) {
                if (m_dlhandler == null) {
                    m_dlhandler = new XFOTADlAgentHandler();
                }
                XUIProgressModel.getInstance().setTotalDeltaSize(XDBFumoAdp.xdbGetObjectSizeFUMO());
                if (XDMCommonUtils.xdmGetTopActivityName().contains("XUIProgressActivity")) {
                    Log.I("XUIDownloadProgressActivity Activity On");
                } else {
                    XDMMsg.xdmSendUIMessage(XUIEventInterface.DL_UIEVENT.XUI_DL_DOWNLOAD_IN_PROGRESS, this.m_nHttpBodyLength, null);
                }
            }

            byte[] actualBuff = null;

            long bytesRead = 0;
            long ContentBytesRead = 0;

            // Chunked body: each size line is parsed as hex and exactly that many bytes are read.
            // A size of 0, an unparsable size line or end of stream ends the body.
            if (g_HttpObj[appId].nTransferCoding == XTP_CHUNKED) {
                Log.I("SYNCMLDM CHUNKED");
                // DM slot: every chunk is appended to pReceiveBuffer, which grows as needed, and
                // the total is copied to pData.
                if (appId == 0) {

                    g_HttpObj[appId].pReceiveBuffer = new byte[RECEIVE_BUFFER_SIZE];

                    for (;;) {
                        try {
                            int chunksize = xtpAdpHttpPsrChunkSizeParsing(m_Input);

                            if (chunksize > 0) {
                                // The per-chunk read buffer is at most 5 KiB, so a 12000-byte
                                // chunk is read in pieces of up to 5120 bytes.
                                g_HttpObj[appId].pChunkBuffer = new byte[Math.min(chunksize, RECEIVE_BUFFER_SIZE)];

                                for (;;) {
                                    // A complete chunk is followed by CRLF, which is consumed
                                    // before the next size line is read.
                                    if (chunksize == ContentBytesRead) {
                                        xtpAdpHttpChunkedHeadRead(m_Input);
                                        ContentBytesRead = 0;
                                        break;
                                    }

                                    actual = m_Input.read(g_HttpObj[appId].pChunkBuffer, 0,
                                            (int) Math.min(chunksize - ContentBytesRead,
                                                    g_HttpObj[appId].pChunkBuffer.length));

                                    // Each read is copied into an array of the right size before
                                    // being appended at offset bytesRead.
                                    if (actual > 0) {
                                        actualBuff = new byte[actual];

                                        ByteArrayInputStream aBuff = null;

                                        try {
                                            aBuff = new ByteArrayInputStream(g_HttpObj[appId].pChunkBuffer,
                                                    0, actual);
                                            aBuff.read(actualBuff);

                                        } catch (Exception e) {
                                            Log.E(e.toString());
                                        } finally {
                                            try {
                                                if (aBuff != null) {
                                                    aBuff.close();
                                                }
                                            } catch (Exception e) {
                                                Log.E(e.toString());
                                            }
                                        }
                                    } else {
                                        // A read of 0 is retried. End of stream in mid-chunk
                                        // throws, and the method returns XTP_RET_RECEIVE_FAIL.
                                        if (actual < 0) {
                                            throw new IOException("Connection closed before end of chunk");
                                        }
                                        continue;
                                    }

                                    // Growth doubles the buffer, so a 5120-byte buffer that needs
                                    // 6000 bytes becomes 10240 bytes; only the first bytesRead
                                    // bytes are body.
                                    g_HttpObj[appId].pReceiveBuffer = xtpAdpGrowBuffer(g_HttpObj[appId].pReceiveBuffer,
                                            bytesRead + actualBuff.length);
                                    System.arraycopy(actualBuff, 0, g_HttpObj[appId].pReceiveBuffer, (int) bytesRead, actualBuff.length);

                                    ContentBytesRead = ContentBytesRead + actual;
                                    bytesRead = bytesRead + actual;

                                    Log.I("actual : " + actual + " ContentBytesRead : " + ContentBytesRead);
                                }
                            } else {
                                break;
                            }
                        } catch (IOException e) {
                            Log.E(e.toString());
                            XTPNetRecvTimer.xtpNetRecvEndTimer();
                            return XTP_RET_RECEIVE_FAIL;
                        }
                    }

                    // The total across all chunks becomes the body length that is copied into
                    // pData.
                    m_nHttpBodyLength = (int) bytesRead;

                    Log.I("CHUNKED pHttpObj[appId].pReceiveBuffer.length = " + g_HttpObj[appId].pReceiveBuffer.length);
                    Log.I("CHUNKED nHttpBodyLength = " + m_nHttpBodyLength);

                    if (nFumoStatus != 30) {
                        pData.reset();
                        if (m_nHttpBodyLength > 0)
                            pData.write(g_HttpObj[appId].pReceiveBuffer, 0, (int) m_nHttpBodyLength);
                    }
                } else {
                    if (nFumoStatus != 30) {
                        g_HttpObj[appId].pReceiveBuffer = new byte[RECEIVE_BUFFER_SIZE];
                        Log.I("DL MODE BUT NOT DOWNLOAD_IN_PROGRESS");
                    }

                    for (;;) {
                        try {
                            int chunksize = xtpAdpHttpPsrChunkSizeParsing(m_Input);

                            if (chunksize > 0) {
                                g_HttpObj[appId].pChunkBuffer = new byte[Math.min(chunksize, RECEIVE_BUFFER_SIZE)];

                                for (;;) {
                                    // Here the inner loop only stops; the trailing CRLF is
                                    // consumed after it.
                                    if (chunksize == ContentBytesRead) {
                                        break;
                                    }

                                    actual = m_Input.read(g_HttpObj[appId].pChunkBuffer, 0,
                                            (int) Math.min(chunksize - ContentBytesRead,
                                                    g_HttpObj[appId].pChunkBuffer.length));

                                    if (actual > 0) {
                                        actualBuff = new byte[actual];

                                        ByteArrayInputStream aBuff = null;

                                        try {
                                            aBuff = new ByteArrayInputStream(
                                                    g_HttpObj[appId].pChunkBuffer,
                                                    0, actual);
                                            int result = aBuff.read(actualBuff);
                                            if( result == -1 ){
                                                Log.I("Buff read fail");
                                            }
                                        } catch (Exception e) {
                                            Log.E(e.toString());
                                        } finally {
                                            try {
                                                if (aBuff != null) {
                                                    aBuff.close();
                                                }
                                            } catch (Exception e) {
                                                Log.E(e.toString());
                                            }
                                        }
                                    } else {
                                        continue;
                                    }

                                    // At status 230 or 20 the chunk stops after its first read,
                                    // before that data is appended.
                                    if (nFumoStatus == 230 || nFumoStatus == 20) {
                                        break;
                                    }

                                    g_HttpObj[appId].pReceiveBuffer = xtpAdpGrowBuffer(g_HttpObj[appId].pReceiveBuffer,
                                            bytesRead + actualBuff.length);
                                    System.arraycopy(actualBuff, 0,
                                            g_HttpObj[appId].pReceiveBuffer, (int) bytesRead,
                                            actualBuff.length);

                                    ContentBytesRead = ContentBytesRead + actual;
                                    bytesRead = bytesRead + actual;
                                }

                                // Reads up to the next CRLF; after a complete chunk, that is just
                                // the chunk's trailing CRLF.
                                xtpAdpHttpChunkedHeadRead(m_Input);
                                ContentBytesRead = 0;
                            } else {
                                break;
                            }
                        } catch (IOException e) {
                            Log.E(e.toString());
                            XTPNetRecvTimer.xtpNetRecvEndTimer();
                            return XTP_RET_RECEIVE_FAIL;
                        }
                    }

                    Log.I("CHUNKED nHttpBodyLength = " + bytesRead);
                    // Only statuses other than 30 copy the gathered bytes into pData; at 30 pData
                    // is left untouched.
                    if (nFumoStatus != 30) {
                        m_nHttpBodyLength = bytesRead;
                        pData.reset();
                        if (m_nHttpBodyLength > 0)
                            pData.write(g_HttpObj[appId].pReceiveBuffer, 0,
                                    (int) m_nHttpBodyLength);
                    }
                }
            } else {
                // A reply with no body length fails unless the status is 40, 20 or 230. For those
                // statuses the loop below does not run, since 0 bytes read already equals the
                // length of 0.
                if (nFumoStatus != 40 && nFumoStatus != 20
                        && nFumoStatus != 230 && m_nHttpBodyLength == 0) {
                    XTPNetRecvTimer.xtpNetRecvEndTimer();
                    return XTP_RET_RECEIVE_FAIL;
                }

                actual = 0;
                // Reads until ContentBytesRead reaches the body length or the stream ends.
                while ((ContentBytesRead != m_nHttpBodyLength) && (actual != -1)) {
                    try {

                        // At status 30 each pass reads up to 33 KiB into a fresh buffer.
                        if (nFumoStatus == 30) {
                            g_HttpObj[appId].pReceiveBuffer = new byte[RECEIVE_DOWNLOAD_BUFFER_SIZE];

                            actual = m_Input.read(g_HttpObj[appId].pReceiveBuffer);

                            if (actual > 0) {
                                actualBuff = new byte[actual];

                                ByteArrayInputStream aBuff = null;

                                try {
                                    aBuff = new ByteArrayInputStream(g_HttpObj[appId].pReceiveBuffer, 0, actual);

                                    int result = aBuff.read(actualBuff);
                                    if( result == -1 ) {
                                        Log.I("Buff read fail");
                                    }
                                } catch (Exception e) {
                                    Log.E(e.toString());
                                } finally {
                                    try {
                                        if (aBuff != null) {
                                            aBuff.close();
                                        }
                                    } catch (Exception e) {
                                        Log.E(e.toString());
                                    }
                                }
                            }
                        } else {
                            // Otherwise the buffer is sized to the body once, on the first pass,
                            // and each read fills the remaining part. For a 1000-byte body, a
                            // first read of 600 bytes leads to a request for 400 bytes at offset
                            // 600.
                            if (m_nHttpBodyLength > 0) {
                                if (ContentBytesRead == 0) {
                                    g_HttpObj[appId].pReceiveBuffer = new byte[(int) m_nHttpBodyLength];
                                }

                                actual = m_Input.read(g_HttpObj[appId].pReceiveBuffer, (int) ContentBytesRead, (int) m_nHttpBodyLength
                                        - (int) ContentBytesRead);
                            }
                        }
                    } catch (IOException e) {
                        Log.E(e.toString());
                        XTPNetRecvTimer.xtpNetRecvEndTimer();
                        return XTP_RET_RECEIVE_FAIL;
                    }

                    // Statuses 230 and 20 stop after one read, whatever its size.
                    if (nFumoStatus == 230 || nFumoStatus == 20) {
                        break;
                    }

                    // End of stream before the full length arrives fails the receive.
                    if (actual == -1) {
                        Log.E("Connection closed before Content-Length");
                        XTPNetRecvTimer.xtpNetRecvEndTimer();
                        return XTP_RET_RECEIVE_FAIL;
                    }

                    if (actualBuff != null) {
                        actualBuff = null;
                    }

                    bytesRead = bytesRead + actual;
                    ContentBytesRead = ContentBytesRead + actual;

                }
                // pData receives exactly m_nHttpBodyLength bytes of the buffer.
                if (nFumoStatus != 30) {
                    pData.reset();
                    if (m_nHttpBodyLength > 0)
                        pData.write(g_HttpObj[appId].pReceiveBuffer, 0,
                                (int) m_nHttpBodyLength);
                }
            }

            // WBXML logging applies only to appId 0.
            xtpAdpWBXMLLog(appId, g_HttpObj[appId].pReceiveBuffer);

            XTPNetRecvTimer.xtpNetRecvEndTimer();

            // The same Connection header handling as the connection path; Close shuts the whole
            // transport.
            if (!TextUtils.isEmpty(g_HttpObj[appId].m_szHttpConnection)
                    && g_HttpObj[appId].m_szHttpConnection.equalsIgnoreCase("Close")) {
                Log.I("_______HTTP_CONNECTION_TYPE_CLOSE MODE_______");
                g_HttpObj[appId].nHttpConnection = XTP_HTTP_CONNECTION_CLOSE;
                xtpAdpClose(appId);
            } else if (!TextUtils.isEmpty(g_HttpObj[appId].m_szHttpConnection)
                    && g_HttpObj[appId].m_szHttpConnection
                    .equalsIgnoreCase("Keep-Alive")) {
                g_HttpObj[appId].nHttpConnection = XTP_HTTP_CONNECTION_KEEP_ALIVE;
            } else {
                Log.I("_______HTTP_CONNECTION_TYPE_NONE MODE_______");
                g_HttpObj[appId].nHttpConnection = XTP_HTTP_CONNECTION_KEEP_ALIVE;
                g_HttpObj[appId].m_szHttpConnection = "Keep-Alive";
            }

        } else if (appId == 1
                && g_HttpObj[appId].nHttpReturnStatusValue == 403) {
            XTPNetRecvTimer.xtpNetRecvEndTimer();
            nRet = XTP_RET_DL_FORBIDDEN;
        } else if (appId == 1
                && (g_HttpObj[appId].nHttpReturnStatusValue == 503
                    || g_HttpObj[appId].nHttpReturnStatusValue == 500
                    || g_HttpObj[appId].nHttpReturnStatusValue == 404)) {
            XTPNetRecvTimer.xtpNetRecvEndTimer();
            nRet = XTP_RET_DL_SERVICE_UNAVAILABLE;
        } else if (appId == 1
                && g_HttpObj[appId].nHttpReturnStatusValue >= 300
                && g_HttpObj[appId].nHttpReturnStatusValue < 400) {
            XTPNetRecvTimer.xtpNetRecvEndTimer();
            nRet = XTP_RET_DL_REDIRECT;
        } else {
            XTPNetRecvTimer.xtpNetRecvEndTimer();
            nRet = XTP_RET_HTTP_RES_FAIL;
        }
        return nRet;
    }

    /**
     * Releases the locks first, even when the slot is missing. It then closes streams, sockets and
     * the URL connection, and drops the TLS context and factory so the next xtpAdpOpen builds new
     * ones. The slot itself is kept. All closes share one try, so an exception skips the rest, but
     * the connected flag is still cleared.
     */
    public void xtpAdpClose(int appId) {
        Log.I("");

        if (m_WakeLock != null) {
            m_WakeLock.release();
            m_WakeLock = null;
        }

        if (m_WifiLock != null) {
            m_WifiLock.release();
            m_WifiLock = null;
        }

        if (g_HttpObj == null) {
            return;
        }

        if (g_HttpObj[appId] == null) {
            return;
        }

        try {
            if (m_Input != null) {
                m_Input.close();
            }

            if (m_Output != null) {
                m_Output.close();
            }

            if (m_Socket != null) {
                m_Socket.close();
            }

            // Clearing the header-made flag lets the next xtpAdpHttpSendData build headers again.
            // Only one of the two connection kinds is handled here, the HTTP one if it is set.
            if (m_UrlConnection != null) {
                if (m_UrlConnection.m_HttpUrlConnection != null) {
                    m_UrlConnection.m_HttpUrlConnection.setHttpMakeHeaderCheck(false);
                    m_UrlConnection.m_HttpUrlConnection.disconnect();
                    m_UrlConnection.m_HttpUrlConnection = null;
                } else if (m_UrlConnection.m_HttpsUrlConnection != null) {
                    m_UrlConnection.m_HttpsUrlConnection.setHttpsMakeHeaderCheck(false);
                    m_UrlConnection.m_HttpsUrlConnection.disconnect();
                    m_UrlConnection.m_HttpsUrlConnection = null;
                }
                m_UrlConnection = null;
            }

            if (m_SSLSocket != null) {
                if (m_SSLListener != null) {
                    m_SSLSocket.removeHandshakeCompletedListener(m_SSLListener);
                    m_SSLListener = null;
                }
                m_SSLSocket.close();
            }

            if (m_SSLFactory != null) {
                m_SSLFactory = null;
            }

            if (m_SSLContext != null) {
                m_SSLContext = null;
            }

        } catch (Exception e) {
            Log.E(e.toString());
        }

        xtpAdpSetIsConnected(false);
    }

    /**
     * Resets the slot to defaults and fills it from stored settings: POST over HTTP/1.1,
     * Keep-Alive, and per-app content types as set below. Returns XTP_RET_INIT_FAIL without a
     * slot, otherwise the result of xtpAdpGetHttpInfo.
     */
    private int xtpAdpHttpInit(int appId) {
        int ret = XTP_RET_INIT_FAIL;

        if ((g_HttpObj != null) && (g_HttpObj[appId] != null)) {

            g_HttpObj[appId].appId = appId;

            g_HttpObj[appId].protocol = XTP_TYPE_NONE;
            g_HttpObj[appId].nContentLength = -1;
            g_HttpObj[appId].nHeaderLength = -1;
            g_HttpObj[appId].nHttpReturnStatusValue = 0;
            g_HttpObj[appId].pHmacData = null;

            g_HttpObj[appId].nTunnelMode = XTP_SSL_TUNNEL_MODE_NONE;
            g_HttpObj[appId].nTunnelConnected = 0;

            g_HttpObj[appId].m_szHttpOpenMode = "POST";
            g_HttpObj[appId].m_szHttpVersion = "HTTP/1.1";
            g_HttpObj[appId].m_szRequestUri = null;

            g_HttpObj[appId].m_szContentRange = null;
            g_HttpObj[appId].nTransferCoding = -1;

            // The stored connect type is provisional; xtpAdpGetHttpInfo replaces it with the
            // scheme of the server URL.
            g_HttpObj[appId].protocol = XDBAdapter.xdbGetConnectType(appId);

            if (appId == 0) {
                g_HttpObj[appId].nHttpConnection = XTP_HTTP_CONNECTION_KEEP_ALIVE;
                g_HttpObj[appId].m_szHttpConnection = "Keep-Alive";
                g_HttpObj[appId].m_szHttpMimeType = "application/vnd.syncml.dm+wbxml";
                g_HttpObj[appId].m_szHttpAccept = "application/vnd.syncml.dm+wbxml";
            } else if (appId == 1) {
                g_HttpObj[appId].nHttpConnection = XTP_HTTP_CONNECTION_KEEP_ALIVE;
                g_HttpObj[appId].m_szHttpConnection = "Keep-Alive";
                g_HttpObj[appId].m_szHttpMimeType = "application/vnd.oma.dd+xml";
                g_HttpObj[appId].m_szHttpAccept = "application/vnd.oma.dd+xml";
            }

            g_HttpObj[appId].m_szHttpUserAgent = XDMDevinfAdapter.xdmDevAdpGetHttpUserAgent();
            ret = xtpAdpGetHttpInfo(appId);

            // Tunnel mode follows from the final protocol and the proxy state, which
            // xtpAdpGetHttpInfo has just set. Plain HTTP keeps XTP_SSL_TUNNEL_MODE_NONE.
            if (g_HttpObj != null && g_HttpObj[appId].protocol == XTP_TYPE_HTTPS && xtpAdpGetIsProxy()) {
                Log.I("XTP_SSL_TUNNEL_MODE_ACTIVE");
                g_HttpObj[appId].nTunnelMode = XTP_SSL_TUNNEL_MODE_ACTIVE;
            } else if ((g_HttpObj != null && g_HttpObj[appId].protocol == XTP_TYPE_HTTPS && !xtpAdpGetIsProxy())) {
                Log.I("XTP_SSL_TUNNEL_MODE_DEACTIVE");
                g_HttpObj[appId].nTunnelMode = XTP_SSL_TUNNEL_MODE_DEACTIVE;
            }
        } else {
            Log.E("g_HttpObj[appId] is null");
        }

        return ret;
    }

    /**
     * Reads the server URL and connection profile from the database and decides proxy use. It
     * stores server address, port, protocol and any proxy endpoint in the slot. Returns 0,
     * XTP_RET_INIT_FAIL, or XTP_RET_DOWNLOAD_URL_READ_FAIL when the download slot has no URL.
     */
    private int xtpAdpGetHttpInfo(int appId) {
        int ret = 0;
        String szServerURL;
        XDBConRefInfo Conref;
        XDBUrlInfo parser;
        String szSaleCode = null;

        if (g_HttpObj == null) {
            return XTP_RET_INIT_FAIL;
        }

        g_HttpObj[appId].appId = appId;

        szServerURL = XDB.xdbGetServerUrl(g_HttpObj[appId].appId);

        if (TextUtils.isEmpty(szServerURL)) {
            Log.E("ServerURL is null!!");
            if (appId == 0) {
                return XTP_RET_INIT_FAIL;
            } else {
                return XTP_RET_DOWNLOAD_URL_READ_FAIL;
            }
        }

        Conref = XDB.xdbGetConRef();

        if (Conref == null) {
            Log.E("Get Conref from DB is failed");
            return XTP_RET_INIT_FAIL;
        }

        szSaleCode = XDMDevinfAdapter.xdmDevAdpGetSalesCode();

        try {
            if (TextUtils.isEmpty(Conref.PX.Addr) || Conref.PX.Addr.contains("0.0.0.0") || "CTC".equals(szSaleCode)) {
                Conref.bProxyUse = false;
                xtpAdpSetIsProxy(false);
            } else {
                Log.I("Proxy Mode");
                Conref.bProxyUse = true;
                xtpAdpSetIsProxy(true);

                this.m_conProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
                        Conref.PX.Addr, Conref.PX.nPortNbr));

                Log.H("PX addr :" + Conref.PX.Addr + ", and Port : "
                        + Conref.PX.nPortNbr);
            }

            // Any exception from parsing the URL or building the proxy address sets ret to
            // XTP_RET_INIT_FAIL.
            parser = XTPHttpUtil.xtpURLParser(szServerURL);

            if (g_HttpObj == null) {
                return XTP_RET_INIT_FAIL;
            }

            g_HttpObj[appId].m_szServerURL = parser.pURL;
            g_HttpObj[appId].m_szServerAddr = parser.pAddress;
            g_HttpObj[appId].nServerPort = parser.nPort;
            g_HttpObj[appId].protocol = XTPHttpUtil
                    .xtpHttpGetConnectType(szServerURL);

            // xtpAdpGetIsProxy is consulted again, so with WiFi connected the proxy endpoint is
            // not copied even though the profile has one.
            if (xtpAdpGetIsProxy()) {
                g_HttpObj[appId].m_szProxyAddr = Conref.PX.Addr;
                g_HttpObj[appId].proxyPort = Conref.PX.nPortNbr;
            }
        } catch (Exception e) {
            Log.E(e.toString());
            ret = XTP_RET_INIT_FAIL;
        }

        return ret;
    }

    /**
     * Returns the proxy flag, but first clears it whenever WiFi is connected. The cleared value
     * stays after WiFi drops, until xtpAdpSetIsProxy is called again, as xtpAdpGetHttpInfo does.
     */
    public static boolean xtpAdpGetIsProxy() {
        if (Network.isWiFiNetworkConnected(XDMDmUtils.getContext())) {
            m_bIsProxyServer = false;
        }

        return m_bIsProxyServer;
    }

    public void xtpAdpSetIsProxy(boolean isProxy) {
        m_bIsProxyServer = isProxy;
    }

    /**
     * Prepares the slot for one request. Returns 0, XTP_RET_INIT_FAIL, or 2 when appId 0 is being
     * sent to a different server. Empty HMAC, open mode or range arguments clear the slot's
     * values.
     */
    public int xtpAdpSetHttpObj(String szRequest, String szHmacData, String szContentRange,
                                String szHttpOpenMode, int appId, boolean nDownloadMode) {
        int ret = 0;

        if (g_HttpObj == null) {
            return XTP_RET_INIT_FAIL;
        }

        if (!TextUtils.isEmpty(szRequest)) {
            if (appId == 0) {
                XDBUrlInfo parser = XTPHttpUtil.xtpURLParser(szRequest);

                int nSrcType = XDBAdapter.xdbGetConnectType(appId);

                int nDstType = XTPHttpUtil.xtpHttpExchangeProtocolType(parser.pProtocol);

                String szAddressOrg = XDB.xdbGetServerAddress(appId);

                int nPortOrg = XDB.xdbGetServerPort(appId);

                if (TextUtils.isEmpty(szAddressOrg)) {
                    Log.I("AddressOrg is null");
                    return XTP_RET_INIT_FAIL;
                }

                // A different scheme, host or port stores the new server in the database and
                // returns 2 without setting up the request. The stored URL has its query removed,
                // so one ending in /dm?s=1 is saved ending in /dm.
                if ((nSrcType != nDstType)
                        || (szAddressOrg.compareTo(parser.pAddress) != 0)
                        || (nPortOrg != parser.nPort)) {

                    // Only a question mark after position 0 starts the query.
                    int firstQuestion = szRequest.indexOf('?');

                    String szURL;
                    if (firstQuestion > 0) {
                        szURL = szRequest.substring(0, firstQuestion);
                    } else {
                        szURL = szRequest;
                    }

                    if (szURL.length() > 0) {
                        XDB.xdbSetServerUrl(szURL);
                    }

                    XDB.xdbSetServerAddress(parser.pAddress);
                    XDB.xdbSetServerPort(parser.nPort);
                    XDB.xdbSetServerProtocol(parser.pProtocol);

                    return 2;
                }
                if (!TextUtils.isEmpty(m_szCookie)) {
                    g_HttpObj[appId].m_szHttpcookie = m_szCookie;
                }
            }

            // Through a proxy the full URL is the request target; otherwise only the path is kept.
            if (xtpAdpGetIsProxy()) {
                g_HttpObj[appId].m_szRequestUri = szRequest;
            } else {
                g_HttpObj[appId].m_szRequestUri = XTPHttpUtil.xtpHttpParsePath(szRequest);
            }
        }

        // HMAC text is stored as bytes and sent once by a header builder, which then clears it.
        if (!TextUtils.isEmpty(szHmacData)) {
            if (g_HttpObj[appId].pHmacData == null) {
                g_HttpObj[appId].pHmacData = new byte[szHmacData.length()];
            }
            g_HttpObj[appId].pHmacData = szHmacData.getBytes(Charset.defaultCharset());
        } else {
            g_HttpObj[appId].pHmacData = null;
        }

        if (!TextUtils.isEmpty(szHttpOpenMode)) {
            g_HttpObj[appId].m_szHttpOpenMode = szHttpOpenMode;
        } else {
            g_HttpObj[appId].m_szHttpOpenMode = null;
        }

        if (!TextUtils.isEmpty(szContentRange)) {
            g_HttpObj[appId].m_szContentRange = szContentRange;
        } else {
            g_HttpObj[appId].m_szContentRange = null;
        }

        if (nDownloadMode) {
            g_HttpObj[appId].nDownloadMode = nDownloadMode;
        } else {
            g_HttpObj[appId].nDownloadMode = false;
        }

        // The download slot takes its content and accept types from the FUMO settings, falling
        // back to application/vnd.oma.dd+xml when they are empty.
        if (appId == 1) {
            g_HttpObj[appId].m_szHttpMimeType = null;
            g_HttpObj[appId].m_szHttpAccept = null;
            g_HttpObj[appId].m_szHttpMimeType = XDBFumoAdp.xdbGetFUMODDContentType();
            g_HttpObj[appId].m_szHttpAccept = XDBFumoAdp.xdbGetFUMODDAcceptType();

            if (TextUtils.isEmpty(g_HttpObj[appId].m_szHttpMimeType)) {
                g_HttpObj[appId].m_szHttpMimeType = "application/vnd.oma.dd+xml";
            }

            if (TextUtils.isEmpty(g_HttpObj[appId].m_szHttpAccept)) {
                g_HttpObj[appId].m_szHttpAccept = "application/vnd.oma.dd+xml";
            }
        }

        return ret;
    }

    /**
     * Marks the tunnel state as 2 and builds the CONNECT header with Content-Length 0.
     */
    private String xtpAdpHttpMakeSSLTunnelHeader(int appId) {
        g_HttpObj[appId].nTunnelConnected = 2;

        return xtpAdpHttpPsrMakeSslTunnelHeader(0, appId);
    }

    /**
     * Reconfigures the slot as a CONNECT request to the stored server URL with no HMAC or range,
     * then builds its header. Any exception returns null, which the tunnel handshake reports as
     * XTP_RET_INIT_FAIL.
     */
    private String xtpAdpMakeSSLTunneling(int appId) {
        String szHttpHeaderData = null;
        String szHmacData = "";
        String szContentRange = "";
        String szHttpOpenMode = "CONNECT";

        try {
            xtpAdpSetHttpObj(g_HttpObj[appId].m_szServerURL, szHmacData, szContentRange, szHttpOpenMode,
                    appId, false);
        } catch (Exception e) {
            Log.E(e.toString());
            return null;
        }

        szHttpHeaderData = xtpAdpHttpMakeSSLTunnelHeader(appId);

        return szHttpHeaderData;
    }

    /**
     * Header builder for HTTPS through a proxy, used both for the CONNECT request and for requests
     * inside the tunnel; returns null when the slot has no open mode. The headers after the
     * request line match xtpAdpHttpPsrMakeHeader, including the one-time HMAC.
     */
    private String xtpAdpHttpPsrMakeSslTunnelHeader(int conlength, int appId) {

        String szOpenMode;
        String szServerHost = null;
        String s = null;
        String szServerURL = null;
        String szHeaderlog;

        Log.I("xtpAdpHttpPsrMakeSslTunnelHeader");

        szOpenMode = xtpAdpGetHttpOpenMode(appId);

        if (!TextUtils.isEmpty(szOpenMode)) {
            this.m_szHttpHeaderData = szOpenMode;

            // CONNECT names only host and port, taken from the request URI by
            // xtpHttpParserServerAddrWithPort, instead of the full URL.
            if ("CONNECT".equals(g_HttpObj[appId].m_szHttpOpenMode)) {
                if (!TextUtils.isEmpty(g_HttpObj[appId].m_szRequestUri)) {
                    this.m_szHttpHeaderData = this.m_szHttpHeaderData.concat(" ");
                    szServerURL = XTPHttpUtil.xtpHttpParserServerAddrWithPort(g_HttpObj[appId].m_szRequestUri);
                    this.m_szHttpHeaderData = this.m_szHttpHeaderData.concat(szServerURL);
                } else {
                    Log.I("PATH is NULL. Checking the pHttpObj->pRequestUri");
                }

                this.m_szHttpHeaderData = this.m_szHttpHeaderData.concat(" ");

                if (!TextUtils.isEmpty(g_HttpObj[appId].m_szHttpVersion)) {
                    this.m_szHttpHeaderData = this.m_szHttpHeaderData
                            .concat(g_HttpObj[appId].m_szHttpVersion);
                }

                this.m_szHttpHeaderData = this.m_szHttpHeaderData.concat("\r\n");

                if (!TextUtils.isEmpty(g_HttpObj[appId].m_szServerAddr)) {
                    szServerHost = g_HttpObj[appId].m_szServerAddr + ":"
                            + String.valueOf(g_HttpObj[appId].nServerPort);
                    xtpAdpHttpAppendHeader(szServerHost, "Host");
                }
            } else {
                // Any other method writes m_szRequestUri as it is, which in proxy mode is the full
                // URL.
                if (!TextUtils.isEmpty(g_HttpObj[appId].m_szRequestUri)) {
                    this.m_szHttpHeaderData = this.m_szHttpHeaderData.concat(" ");
                    this.m_szHttpHeaderData = this.m_szHttpHeaderData
                            .concat(g_HttpObj[appId].m_szRequestUri);
                } else {
                    Log.I("PATH is NULL. Checking the pHttpObj->pRequestUri");
                }

                this.m_szHttpHeaderData = this.m_szHttpHeaderData.concat(" ");

                if (!TextUtils.isEmpty(g_HttpObj[appId].m_szHttpVersion)) {
                    this.m_szHttpHeaderData = this.m_szHttpHeaderData
                            .concat(g_HttpObj[appId].m_szHttpVersion);
                }

                this.m_szHttpHeaderData = this.m_szHttpHeaderData.concat("\r\n");

                if (!TextUtils.isEmpty(g_HttpObj[appId].m_szServerAddr)) {
                    szServerHost = g_HttpObj[appId].m_szServerAddr + ":"
                            + String.valueOf(g_HttpObj[appId].nServerPort);
                    xtpAdpHttpAppendHeader(szServerHost, "Host");
                }
            }

            xtpAdpHttpAppendHeader("no-store, private", "Cache-Control");
            xtpAdpHttpAppendHeader(g_HttpObj[appId].m_szHttpConnection, "Connection");
            xtpAdpHttpAppendHeader(g_HttpObj[appId].m_szHttpUserAgent,
                    "User-Agent");
            xtpAdpHttpAppendHeader(g_HttpObj[appId].m_szHttpAccept, "Accept");
            xtpAdpHttpAppendHeader("en", "Accept-Language");
            xtpAdpHttpAppendHeader("utf-8", "Accept-Charset");
            xtpAdpHttpAppendHeader(g_HttpObj[appId].m_szHttpMimeType,
                    "Content-Type");
            xtpAdpHttpAppendHeader(g_HttpObj[appId].m_szHttpcookie, "Cookie");
            xtpAdpHttpAppendHeader(String.valueOf(conlength), "Content-Length");

            if (!TextUtils.isEmpty(g_HttpObj[appId].m_szContentRange)) {
                String szData = "bytes=" + g_HttpObj[appId].m_szContentRange
                        + "-";
                xtpAdpHttpAppendHeader(szData, "Range");
            }

            if (!(g_HttpObj[appId].pHmacData == null)
                    && !(g_HttpObj[appId].pHmacData.length == 0)) {
                xtpAdpHttpAppendHeader(new String(g_HttpObj[appId].pHmacData, Charset.defaultCharset()),
                        "x-syncml-hmac");
                g_HttpObj[appId].pHmacData = null;
            }

            this.m_szHttpHeaderData = this.m_szHttpHeaderData.concat("\r\n");

            // The log copy also masks the CONNECT target; the returned header is unchanged.
            szHeaderlog = this.m_szHttpHeaderData;
            if (!TextUtils.isEmpty(g_HttpObj[appId].m_szRequestUri)) {
                szHeaderlog = szHeaderlog.replace(g_HttpObj[appId].m_szRequestUri, "####Hidden#####");
            }
            if (!TextUtils.isEmpty(szServerURL)) {
                szHeaderlog = szHeaderlog.replace(szServerURL, "####Hidden#####");
            }
            if (!TextUtils.isEmpty(g_HttpObj[appId].m_szServerAddr)) {
                szHeaderlog = szHeaderlog.replace(g_HttpObj[appId].m_szServerAddr, "####Hidden#####");
            }
            Log.H("\r\n" + " [_____SSL Proxy Make Header_____]\r\n" + szHeaderlog);

            s = this.m_szHttpHeaderData;
        }
        return s;
    }

    /**
     * Reads one header line and returns it without its ending: null at end of stream or on error,
     * and an empty string for a blank line. A line ends at CR, LF or a NUL byte, and CRLF counts
     * as one ending. The mark and reset calls need a stream that supports them, such as the
     * BufferedInputStream set up by xtpAdpOpen.
     */
    private String xtpAdpHttpHeadRead(InputStream in) {
        int c;
        StringBuilder data = new StringBuilder("");
        String s = null;
        try {
            // Peeking one byte and resetting tells end of stream apart from an empty line without
            // consuming anything.
            in.mark(1);

            if (in.read() == -1) {
                return s;
            }
            in.reset();

            while ((c = in.read()) >= 0) {
                if (c == 0 || c == '\n' || c == '\r') {
                    break;
                }
                data.append((char) c);
            }

            // After a CR, the next byte is consumed only if it is LF; for CR followed by X, the X
            // stays for the next read.
            if (c == '\r') {
                in.mark(1);
                if (in.read() != '\n') {
                    in.reset();
                }
            }
        } catch (Exception e) {
            Log.E(e.toString());
            return s;
        }
        s = data.toString();
        return s;
    }

    /**
     * Parses a socket reply header into the slot: the status code from the first line, then each
     * header line until an empty one. It picks out length, connection, HMAC, transfer encoding,
     * range, type and a JSESSIONID cookie. Returns 0, XTP_RET_RECEIVE_FAIL, or
     * XTP_RET_CONTENT_TYPE_FAIL when a download at status 30 is not application/octet-stream. A
     * non-numeric Content-Length throws to the caller.
     */
    private int xtpAdpHttpHeaderParser(int appId, InputStream in) {
        Log.I("");

        StringBuilder header = new StringBuilder("");

        int err = 0;
        String szData = null;
        String szContentType = "";
        String szHmac = "";
        String szEncoding = "";
        String nConnection;
        String szRet;

        szData = xtpAdpHttpHeadRead(in);

        // One empty line before the status line is skipped, such as a CRLF left over from the
        // previous body; two in a row fail.
        if (TextUtils.isEmpty(szData)) {
            szData = xtpAdpHttpHeadRead(in);
            if (TextUtils.isEmpty(szData)) {
                Log.I("data is null ");
                return XTP_RET_RECEIVE_FAIL;
            }
        }

        header.append(szData + "\r\n");

        // The status code is the text between the first and second spaces, so HTTP/1.1 206 Partial
        // Content gives 206. A line without a second space leaves the previous value.
        if (szData.toLowerCase(Locale.US).startsWith("http")) {
            int pos = szData.indexOf(' ');

            if (pos >= 0 && szData.indexOf(" ", pos + 1) >= 0) {
                szRet = szData.substring(pos + 1, szData.indexOf(" ", pos + 1));

                try {
                    g_HttpObj[appId].nHttpReturnStatusValue = Integer.parseInt(szRet);
                } catch (Exception e) {
                    Log.E(e.toString());
                    return XTP_RET_RECEIVE_FAIL;
                }
            }
        }

        Log.I("pHttpObj[appId].nHttpReturnStatusValue="
                + String.valueOf(g_HttpObj[appId].nHttpReturnStatusValue));

        int pos;

        for (;;) {
            szData = xtpAdpHttpHeadRead(in);

            if (TextUtils.isEmpty(szData)) {
                break;
            }

            if (TextUtils.isEmpty(szData)) {
                break;
            }

            szData = szData.concat("\r\n");

            header.append(szData);

            // Fields are found by lower-case substring anywhere in the line, and the value is the
            // trimmed rest after the colon.
            pos = szData.toLowerCase(Locale.US).indexOf("content-length:");

            if (pos >= 0) {
                String szLength = szData.substring(pos + "content-length:".length()).trim();
                g_HttpObj[appId].nContentLength = Long.parseLong(szLength);
            }

            pos = szData.toLowerCase(Locale.US).indexOf("connection:");
            if (pos >= 0) {
                nConnection = szData.substring(pos + "connection:".length()).trim();
                g_HttpObj[appId].m_szHttpConnection = nConnection;
            }

            pos = szData.toLowerCase(Locale.US).indexOf("x-syncml-hmac:");
            if (pos >= 0) {
                szHmac = szData.substring(pos + "x-syncml-hmac:".length()).trim();
            }

            pos = szData.toLowerCase(Locale.US).indexOf("transfer-encoding:");
            if (pos >= 0) {
                szEncoding = szData.substring(pos + "transfer-encoding:".length()).trim();
            }

            pos = szData.toLowerCase(Locale.US).indexOf("content-range:");
            if (pos >= 0) {
                String szContentRange;
                szContentRange = szData.substring(pos + "content-range:".length()).trim();
                g_HttpObj[appId].m_szContentRange = szContentRange;
            }

            pos = szData.toLowerCase(Locale.US).indexOf("content-type:");
            if (pos >= 0) {
                szContentType = szData.substring(pos + "content-type:".length()).trim();
            }

            // Only cookies that mention jsessionid are kept, in the static m_szCookie shared by
            // all slots.
            pos = szData.toLowerCase(Locale.US).indexOf("set-cookie:");
            if (pos >= 0) {
                if (szData.toLowerCase(Locale.US).contains("jsessionid")) {
                    m_szCookie = szData.substring(pos + "set-cookie:".length()).trim();
                }
            }
        }
        header.append("\r\n");
        // The header length counts characters including the final empty line. The log skips
        // headers of 1024 characters or more.
        g_HttpObj[appId].nHeaderLength = header.length();
        if (header.length() < 1024) {
            Log.H("\r\n" + " [_____Receive Header_____]\r\n" + header.toString());
        }

        Log.I("chunked = " + szEncoding);
        Log.I("pHttpObj[appId].nHeaderLength ="
                + String.valueOf(g_HttpObj[appId].nHeaderLength));
        Log.I("pHttpObj[appId].nContentLength ="
                + String.valueOf(g_HttpObj[appId].nContentLength));
        Log.I("pHttpObj[appId].pContentRange" + g_HttpObj[appId].m_szContentRange);

        // Only the exact lower-case value chunked turns chunking on.
        if (!TextUtils.isEmpty(szEncoding)) {
            if (szEncoding.equals("chunked")) {
                g_HttpObj[appId].nTransferCoding = XTP_CHUNKED;
            } else {
                g_HttpObj[appId].nTransferCoding = XTP_NOT_CHUNKED;
            }
        } else {
            g_HttpObj[appId].nTransferCoding = XTP_NOT_CHUNKED;
        }

        if (!TextUtils.isEmpty(szHmac)) {
            // The content length is stored in the HMAC data alongside the parsed fields. With no
            // HMAC header, the previous data is cleared.
            m_HMacData = xtpAdpHttpPsrParserHMAC(szHmac, (int) g_HttpObj[appId].nContentLength);
        } else {
            m_HMacData = null;
            Log.I("szHMAC null");
        }

        if (!TextUtils.isEmpty(m_szCookie)) {
            g_HttpObj[appId].m_szHttpcookie = m_szCookie;
        }
        // This content-type check applies at status 30 regardless of the HTTP status code and of
        // XDM_VALIDATION_CHECK, unlike the connection-path checks.
        if (!TextUtils.isEmpty(szContentType) && XDBFumoAdp.xdbGetFUMOStatus() == 30) {
            if (!"application/octet-stream".equals(szContentType.toLowerCase(Locale.US))) {
                Log.E("content type miss match");
                return XTP_RET_CONTENT_TYPE_FAIL;
            }
        }

        return err;
    }

    /**
     * Logs and returns the flag set by xtpAdpOpen and xtpAdpClose.
     */
    public static boolean xtpAdpGetIsConnected() {
        Log.I("connect status is " + m_bIsConnected);
        return m_bIsConnected;
    }

    public static void xtpAdpSetIsConnected(boolean isCon) {
        m_bIsConnected = isCon;
    }

    /**
     * Sets an empty string rather than null, so the later isEmpty checks no longer copy the cookie
     * into a slot.
     */
    public static void xtpAdpHttpCookieClear() {
        m_szCookie = "";
        Log.I("HttpCookieClear!!");
    }

    /**
     * Drops the slot so the next xtpAdpOpen rebuilds it from stored settings; nothing is closed
     * here.
     */
    public void xtpAdpCloseNetWork(int appId) {
        g_HttpObj[appId] = null;
    }

    /**
     * Returns the slot's method. It is null after an empty open mode reached xtpAdpSetHttpObj, and
     * that makes both header builders return null.
     */
    private String xtpAdpGetHttpOpenMode(int appId) {
        return g_HttpObj[appId].m_szHttpOpenMode;
    }

    /**
     * Delegates to the profile object, which receives itself as the argument of its own setter.
     */
    public static void xtpAdpNetSaveProfile(XDMAppProtoNetInfo pNetInfo) {
        Log.I("");

        pNetInfo.xdmAgentAppProtoSetAccount(pNetInfo);
    }

    /**
     * Parses an x-syncml-hmac value of the form algorithm=A, username="U", mac=M. For
     * algorithm=MD5, username="dev", mac=abc== it yields MD5, dev and abc==, and it returns null
     * for an empty value. The algorithm part is optional, and ConLen is stored with the digest.
     */
    private XDMHmacData xtpAdpHttpPsrParserHMAC(String szValue, long ConLen) {
        int nStartAlgorithm;
        int token;
        int nStartUserName;
        int nStartmac;
        String szData;

        XDMHmacData MacData = new XDMHmacData();

        if (TextUtils.isEmpty(szValue)) {
            MacData = null;
        } else {
            nStartAlgorithm = szValue.indexOf("algorithm=");
            if (nStartAlgorithm >= 0) {
                szData = szValue.substring(nStartAlgorithm);
                // Each value ends at the next comma, or at the end of the text when no comma
                // follows.
                token = szData.indexOf(',');
                if (token < 0) {
                    token = szData.length();
                }
                MacData.m_szHmacAlgorithm = szData.substring(
                        "algorithm=".length(), token);
                Log.H("algorithm:" + MacData.m_szHmacAlgorithm);
            }

            nStartUserName = szValue.indexOf("username=\"");
            // The user name runs from just after its opening double quote to the next double
            // quote.
            szData = szValue.substring("username=\"".length()
                    + nStartUserName);
            token = szData.indexOf('"');
            MacData.m_szHmacUserName = szData.substring(0, token);

            nStartmac = szValue.indexOf("mac=");
            szData = szValue.substring(nStartmac);
            token = szData.indexOf(',');
            MacData.m_szHmacDigest = szData.substring("mac=".length(),
                    token < 0 ? szData.length() : token);
            Log.H("nStartmac:" + MacData.m_szHmacDigest);
            MacData.httpContentLength = ConLen;
        }

        return MacData;
    }

    /**
     * Returns the HMAC fields of the last parsed reply, or null.
     */
    public XDMHmacData xtpAdpGetCurHMACData() {
        return m_HMacData;
    }

    /**
     * Reads up to the next CRLF and returns the text before it. Callers use it to consume the CRLF
     * after a chunk's data and ignore the result. Unlike xtpAdpHttpHeadRead, a bare LF or NUL does
     * not end the line. Returns null at end of stream or on error.
     */
    private String xtpAdpHttpChunkedHeadRead(InputStream in) {
        int c;
        StringBuilder data = new StringBuilder("");
        String s = null;
        try {
            in.mark(1);

            if (in.read() == -1) {
                return s;
            }

            in.reset();
            // A CR not followed by LF is dropped and reading goes on
            while ((c = in.read()) >= 0) {
                if (c == '\r') {
                    in.mark(1);
                    if (in.read() == '\n') {
                        break;
                    }
                    in.reset();
                } else {
                    data.append((char) c);
                }
            }
        } catch (Exception e) {
            Log.E(e.toString());
            return s;
        }
        s = data.toString();
        return s;
    }

    /**
     * Reads a chunk-size line up to CRLF and returns its hex value. It returns 0 for the final
     * chunk 0, for an empty line and at end of stream. It also returns 0 for a line holding any
     * non-alphanumeric character, such as a space or a chunk extension after a semicolon. Callers
     * treat 0 as the end of the body.
     */
    private int xtpAdpHttpPsrChunkSizeParsing(InputStream in) {
        int c;
        int ChunkedLen = 0;
        String szSize = null;
        int p_num = 1;
        char small_A = 'a';
        char large_A = 'A';

        StringBuilder data = new StringBuilder("");
        char size[] = null;

        try {
            in.mark(1);

            if (in.read() == -1) {
                return 0;
            }

            in.reset();
            while ((c = in.read()) >= 0) {
                if (c == '\r') {
                    in.mark(1);
                    if (in.read() == '\n') {
                        break;
                    }
                    in.reset();
                } else {
                    data.append((char) c);
                }
            }
        } catch (Exception e) {
            Log.E(e.toString());
            return 0;
        }

        szSize = data.toString();

        size = szSize.toCharArray();

        // Hex digits from the last one up; upper case letters count as lower case
        for (int j = size.length - 1; j >= 0; j--) {
            if (Character.isLetterOrDigit(size[j])) {
                if (Character.isDigit(size[j])) {
                    // Digits add their value times the place weight: for 1a3, the 3 adds 3, the a
                    // adds 10 times 16 and the 1 adds 256, giving 419.
                    ChunkedLen = ChunkedLen + (((int) size[j] - 48) * p_num);
                } else {
                    // An upper-case letter becomes lower case by shifting: C (67) plus 97 minus 65
                    // is c (99), which then counts as 99 minus 97 plus 10, that is 12.
                    if (size[j] < small_A) {
                        size[j] = (char) ((int) size[j] + small_A - large_A);
                    }
                    ChunkedLen = ChunkedLen
                            + (((int) size[j] - small_A + 10) * p_num);
                }
            } else {
                ChunkedLen = 0;
                break;
            }
            p_num = p_num * 16;
        }

        return ChunkedLen;
    }

    /**
     * Returns a buffer of at least required bytes holding the old contents. That is the same array
     * when it is big enough, otherwise a copy sized to the largest of required, twice the old
     * length and 5 KiB, capped at Integer.MAX_VALUE - 8. A null buffer counts as empty. A
     * requirement above the cap throws IOException, which the receive loops turn into
     * XTP_RET_RECEIVE_FAIL.
     */
    private byte[] xtpAdpGrowBuffer(byte[] buffer, long required) throws IOException {
        if (required > Integer.MAX_VALUE - 8) {
            throw new IOException("Receive buffer length exceeded");
        }
        int length = (buffer == null) ? 0 : buffer.length;
        if (required <= length) {
            return buffer;
        }
        // Doubling keeps the number of copies low as chunks arrive; an empty buffer that needs 100
        // bytes gets 5120.
        long newLength = Math.max(required, Math.max((long) length * 2, RECEIVE_BUFFER_SIZE));
        newLength = Math.min(newLength, Integer.MAX_VALUE - 8);
        byte[] grown = new byte[(int) newLength];
        if (buffer != null) {
            System.arraycopy(buffer, 0, grown, 0, length);
        }
        return grown;
    }

    /**
     * Derives a length from a Content-Range value: bytes 100-199/1000 is trimmed to 100-199 and
     * gives 199 minus 100 plus 1, that is 100. Returns 0 without the bytes prefix, when the text
     * after it is empty, or when the end is not above the start.
     */
    private int xtpAdpHttpPsrGetContentLengthByRange(String szContentRange) {
        String szHttpRange;
        String szRetRange;
        String szTmp[];
        int pos;
        int len;
        int i;
        int index = 0;

        pos = szContentRange.toLowerCase(Locale.US).indexOf("bytes ");

        if (pos >= 0) {
            szHttpRange = szContentRange.substring(pos + 6).trim();
        } else {
            return 0;
        }

        if (TextUtils.isEmpty(szHttpRange)) {
            return 0;
        }

        len = szHttpRange.length();
        if (len == 0) {
            return 0;
        }

        // index stays 0 when no slash is found, and the whole range text is then used.
        for (i = 0; i < len; i++) {
            if (szHttpRange.charAt(i) == '/') {
                index = i;
                break;
            }
        }

        if (index == 0) {
            szRetRange = szHttpRange;
        } else {
            szRetRange = szHttpRange.substring(0, index);
        }

        szTmp = szRetRange.split("-");

        if (TextUtils.isEmpty(szTmp[0]) || TextUtils.isEmpty(szTmp[1])) {
            return 0;
        } else {
            int contentLength = Integer.valueOf(szTmp[1]).intValue()
                    - Integer.valueOf(szTmp[0]).intValue();

            if (contentLength > 0) {
                contentLength++;
                return contentLength;
            } else {
                return 0;
            }
        }
    }

    /**
     * Debug output for DM traffic only. With file saving on, the buffer goes to httpdataN.wbxml
     * under the app path and N increases; with dumping on, it is passed to XDM_DUMP. An exception
     * from the write leaves N unchanged.
     */
    private void xtpAdpWBXMLLog(int appId, byte[] buffer) {
        boolean nWbxmlSaveStatus, nWbxmlDumpStatus;

        nWbxmlSaveStatus = XDMDebug.xdmGetWbxmlFileStatus();

        if (nWbxmlSaveStatus && appId == 0) {
            String szName;

            try {
                szName = XDMDmUtils.getInstance().xdmGetWelvezaPath() + "httpdata" + m_nHttpDebugCount + ".wbxml";

                XDMDebug.xdmWriteFile(szName, buffer);

                m_nHttpDebugCount++;

            } catch (Exception e) {
                Log.E(e.toString());
            }
        }

        nWbxmlDumpStatus = XDMDebug.xdmGetWbxmlDumpStatus();

        if (nWbxmlDumpStatus && appId == 0) {
            XDMDebug.XDM_DUMP(buffer, 0);
        }
    }

    /**
     * The next saved file becomes httpdata0.wbxml again.
     */
    public static void xtpAdpResetWBXMLLog() {
        m_nHttpDebugCount = 0;
    }

    /**
     * Returns 0 when both URLs share scheme, host and port, ignoring the path, 2 when they differ,
     * and XTP_RET_INVALID_PARAM when either is empty. For example, ports 80 and 8080 on the same
     * host give 2.
     */
    public static int xtpAdpCheckURL(String szObjectURL, String szRespURL) {
        if (TextUtils.isEmpty(szObjectURL) || TextUtils.isEmpty(szRespURL)) {
            Log.E("Input Uri is NULL");
            return XTP_RET_INVALID_PARAM;
        }
        XDBUrlInfo parser1 = XTPHttpUtil.xtpURLParser(szObjectURL);
        XDBUrlInfo parser2 = XTPHttpUtil.xtpURLParser(szRespURL);

        if (parser1.pProtocol.equals(parser2.pProtocol)
                && parser1.pAddress.equals(parser2.pAddress)
                && parser1.nPort == parser2.nPort) {
            return 0;
        } else {
            Log.I("different response url!!");
            return 2;
        }
    }

    /**
     * Registered on each TLS socket only to log completion; xtpAdpClose removes it.
     */
    public static class xtpAdapHandshakeListener implements HandshakeCompletedListener {
        @Override
        public void handshakeCompleted(HandshakeCompletedEvent event) {
            Log.I("Handshake finished!");
        }
    }

    /**
     * Keeps the CPU awake while the screen is off, using the shared static lock; with the screen
     * on it does nothing. Older platform releases use isScreenOn, newer ones isInteractive.
     */
    public static void xdmWakelockStart() {
        PowerManager power;

        Log.I("");

        power = (PowerManager) XDMDmUtils.getInstance().xdmGetServiceManager(Context.POWER_SERVICE);

        if (power == null) {
            Log.E("PowerManager is null");
            return;
        }

        boolean isScreenOn = false;

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            isScreenOn = power.isScreenOn();
        } else {
            isScreenOn = power.isInteractive();
        }

        if (isScreenOn) {
            Log.I("lcd state is on");
        } else {
            // Reuses the lock made by xtpAdpOpen when one exists, and xtpAdpClose still releases
            // it.
            if (m_WakeLock == null) {
                m_WakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FotaProvider_TP_start");
            }
            m_WakeLock.setReferenceCounted(false);
            m_WakeLock.acquire(TIME_1_MIN_IN_ACTIME); // Max 1min
        }
    }

    /**
     * Wraps the first X509TrustManager of the default-algorithm factory, built from the given key
     * store. With null, as xtpAdpOpen passes, the factory uses the platform's default trust store.
     */
    public static class XTPTrustManager implements X509TrustManager {
        private X509TrustManager trustManager;

        XTPTrustManager(KeyStore localTrustStore) {

            try {
                String algorithm = TrustManagerFactory.getDefaultAlgorithm();

                TrustManagerFactory tmf = TrustManagerFactory
                        .getInstance(algorithm);

                // A factory error is rethrown as RuntimeException and a missing X509 manager as
                // IllegalStateException; xtpAdpOpen's RuntimeException branch catches both.
                tmf.init(localTrustStore);
                trustManager = getX509TrustManager(tmf);
                if (trustManager == null) {
                    Log.E("X509TrustManager is null");
                    throw new IllegalStateException("X509TrustManager is null");
                }
            } catch (GeneralSecurityException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            if (XTPAdapter.XDM_SSL_CHECK) {
                trustManager.checkClientTrusted(chain, authType);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            if (XTPAdapter.XDM_SSL_CHECK) {
                trustManager.checkServerTrusted(chain, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return trustManager.getAcceptedIssuers();
        }

        /**
         * Returns the first X509TrustManager in the factory's list, or null if none is present.
         */
        private X509TrustManager getX509TrustManager(TrustManagerFactory tmf) {
            TrustManager tms[] = tmf.getTrustManagers();
            for (int i = 0; i < tms.length; i++) {
                if (tms[i] instanceof X509TrustManager) {
                    return (X509TrustManager) tms[i];
                }
            }
            return null;
        }
    }

    /**
     * Reads status and headers from the HTTP URL connection into httpObj. A failure to read the
     * status is only logged and leaves the previous value. Content-Length (0 when absent),
     * Connection, Transfer-Encoding and Content-Range are stored, and HMAC data is always cleared
     * on this path. Returns XTP_RET_CONTENT_TYPE_FAIL only when validation is on, the status is
     * 30, the reply is 2xx and the type is not application/octet-stream.
     */
    public int getHttpHeader(XTPHttpObj httpObj) {
        Log.I("");

        int e = 0;

        StringBuilder header = new StringBuilder("");
        String szEncoding;
        String nConnection;
        String szContentrange;
        String szContentType;
        long lContentLen = 0;

        try {
            URL urls = m_UrlConnection.m_HttpUrlConnection.getConnection().getURL();
            Log.H("URL: " + urls.toString());
            httpObj.nHttpReturnStatusValue = m_UrlConnection.m_HttpUrlConnection.getConnection().getResponseCode();
        } catch (Exception header_e) {
            Log.E(header_e.toString());
        }

        Log.I("pHttpObj.nHttpReturnStatusValue="
                + httpObj.nHttpReturnStatusValue);

        // The header text is rebuilt as name: value lines only to measure and log it, and it is
        // logged only when under 2048 characters.
        Map<String, List<String>> map = m_UrlConnection.m_HttpUrlConnection.getConnection().getHeaderFields();
        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            String headerName = entry.getKey();
            header.append(headerName);
            header.append(": ");
            List<String> headerValues = entry.getValue();
            for (String value : headerValues) {
                header.append(value);
                header.append("\r\n");
            }
        }
        header.append("\r\n");

        if (m_UrlConnection.m_HttpUrlConnection.getConnection().getHeaderField("Content-Length") != null) {
            // A non-numeric Content-Length throws here, and xtpAdpHttpReceiveData turns it into
            // XTP_RET_RECEIVE_FAIL.
            lContentLen = Long.parseLong(m_UrlConnection.m_HttpUrlConnection.getConnection().getHeaderField("Content-Length"));
        }
        nConnection = m_UrlConnection.m_HttpUrlConnection
                .getConnection().getHeaderField("Connection");
        szEncoding = m_UrlConnection.m_HttpUrlConnection
                .getConnection().getHeaderField("Transfer-Encoding");
        szContentrange = m_UrlConnection.m_HttpUrlConnection
                .getConnection().getHeaderField("Content-Range");
        szContentType = m_UrlConnection.m_HttpUrlConnection
                .getConnection().getHeaderField("Content-Type");

        httpObj.nHeaderLength = header.length();

        if (header.length() < 2048) {
            Log.H("\r\n" + " [_____Receive Header_____]\r\n" + header.toString());
        }
        httpObj.lDLContentLength = lContentLen;
        // Connection may be null here, which xtpAdpHttpReceiveData treats as Keep-Alive.
        httpObj.m_szHttpConnection = nConnection;

        Log.I("chunked = " + szEncoding);
        Log.I("pHttpObj.nHeaderLength =" + httpObj.nHeaderLength);
        Log.I("pHttpObj.lDLContentLength =" + httpObj.lDLContentLength);

        m_HMacData = null;

        if (!TextUtils.isEmpty(szEncoding)) {
            if (szEncoding.equals("chunked")) {
                httpObj.nTransferCoding = XTP_CHUNKED;
            } else {
                httpObj.nTransferCoding = XTP_NOT_CHUNKED;
            }
        } else {
            httpObj.nTransferCoding = XTP_NOT_CHUNKED;
        }

        if (!TextUtils.isEmpty(szContentrange)) {
            httpObj.m_szContentRange = szContentrange;
            Log.I("pContentRange" + httpObj.m_szContentRange);
        } else {
            httpObj.m_szContentRange = null;
        }

        if (XDMDmUtils.getInstance().XDM_VALIDATION_CHECK) {
            if (!TextUtils.isEmpty(szContentType)
                    && XDBFumoAdp.xdbGetFUMOStatus() == 30) {
                if (!"application/octet-stream".equals(szContentType.toLowerCase(Locale.US))
                        && httpObj.nHttpReturnStatusValue >= 200
                        && httpObj.nHttpReturnStatusValue < 300) {
                    Log.E("content type miss match");
                    e = XTP_RET_CONTENT_TYPE_FAIL;
                    return e;
                }
            }
        } else {
            Log.I("content type check skip");
        }

        return e;
    }

    /**
     * Same as getHttpHeader but for the HTTPS connection, except that an x-syncml-hmac header is
     * parsed into m_HMacData with the reply length, and logging stops at 1024 characters.
     */
    public int getHttpsHeader(XTPHttpObj httpObj) {
        Log.I("");

        int e = 0;

        StringBuilder header = new StringBuilder("");
        String szEncoding;
        String nConnection;
        String szContentrange;
        String szContentType;
        String szHmac;
        long lContentLen = 0;

        try {
            httpObj.nHttpReturnStatusValue = m_UrlConnection.m_HttpsUrlConnection.getConnection().getResponseCode();
            URL urls = m_UrlConnection.m_HttpsUrlConnection.getConnection().getURL();
            Log.H("URL: " + urls.toString());
        } catch (Exception header_e) {
            Log.E(header_e.toString());
        }

        Log.I("pHttpObj.nHttpReturnStatusValue="
                + httpObj.nHttpReturnStatusValue);

        Map<String, List<String>> map = m_UrlConnection.m_HttpsUrlConnection.getConnection().getHeaderFields();

        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            String headerName = entry.getKey();
            header.append(headerName);
            header.append(": ");
            List<String> headerValues = entry.getValue();
            for (String value : headerValues) {
                header.append(value);
                header.append("\r\n");
            }
        }
        header.append("\r\n");

        if (m_UrlConnection.m_HttpsUrlConnection.getConnection().getHeaderField("Content-Length") != null) {
            lContentLen = Long.parseLong(m_UrlConnection.m_HttpsUrlConnection.getConnection().getHeaderField("Content-Length"));
        }

        nConnection = m_UrlConnection.m_HttpsUrlConnection.getConnection().getHeaderField("Connection");
        szHmac = m_UrlConnection.m_HttpsUrlConnection.getConnection().getHeaderField("x-syncml-hmac");
        szEncoding = m_UrlConnection.m_HttpsUrlConnection.getConnection().getHeaderField("Transfer-Encoding");
        szContentrange = m_UrlConnection.m_HttpsUrlConnection.getConnection().getHeaderField("Content-Range");
        szContentType = m_UrlConnection.m_HttpsUrlConnection.getConnection().getHeaderField("Content-Type");

        httpObj.nHeaderLength = header.length();

        if (header.length() < 1024) {
            Log.H("\r\n" + " [_____Receive Header_____]\r\n" + header.toString());
        }
        httpObj.lDLContentLength = lContentLen;
        httpObj.m_szHttpConnection = nConnection;

        Log.I("chunked = " + szEncoding);
        Log.I("pHttpObj.nHeaderLength =" + httpObj.nHeaderLength);
        Log.I("pHttpObj.lDLContentLength =" + httpObj.lDLContentLength);

        if (!TextUtils.isEmpty(szHmac)) {
            m_HMacData = xtpAdpHttpPsrParserHMAC(szHmac, httpObj.lDLContentLength);
        } else {
            m_HMacData = null;
            Log.I("szHMAC null");
        }

        if (!TextUtils.isEmpty(szEncoding)) {
            if (szEncoding.equals("chunked")) {
                httpObj.nTransferCoding = XTP_CHUNKED;
            } else {
                httpObj.nTransferCoding = XTP_NOT_CHUNKED;
            }
        } else {
            httpObj.nTransferCoding = XTP_NOT_CHUNKED;
        }

        if (!TextUtils.isEmpty(szContentrange)) {
            httpObj.m_szContentRange = szContentrange;
            Log.I("pContentRange" + httpObj.m_szContentRange);
        } else {
            httpObj.m_szContentRange = null;
        }

        if (XDMDmUtils.getInstance().XDM_VALIDATION_CHECK) {
            if (!TextUtils.isEmpty(szContentType)
                    && XDBFumoAdp.xdbGetFUMOStatus() == 30) {
                if (!"application/octet-stream".equals(szContentType.toLowerCase(Locale.US))
                        && httpObj.nHttpReturnStatusValue >= 200
                        && httpObj.nHttpReturnStatusValue < 300) {
                    Log.E("content type miss match");
                    e = XTP_RET_CONTENT_TYPE_FAIL;
                    return e;
                }
            }
        } else {
            Log.I("content type check skip");
        }

        return e;
    }

}
