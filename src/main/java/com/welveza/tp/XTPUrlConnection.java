/*
 * Opens a java.net connection to the server URL held in XTPAdapter.g_HttpObj[1] and wraps it in
 * one of two nested wrappers, plain or HTTPS, which offer the same calls. A caller sets timeouts
 * and applies headers from an XTPHttpObj through setMakeHeader before connect. It then reads the
 * reply through getInputStream, which returns the error body for failure statuses. The make-header
 * flag in each wrapper is only stored and read back, through its setter and getter.
 */
package com.welveza.tp;

import android.text.TextUtils;

import com.sec.android.fotaprovider.common.Log;
import com.welveza.interfaces.XTPInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;

import javax.net.ssl.HttpsURLConnection;

/**
 * The package download connection: a java.net URL connection to the download object URL of
 * XTPAdapter.g_HttpObj[1] (through the proxy when one is set), plain for XTP_TYPE_HTTP and
 * secure for XTP_TYPE_HTTPS. Only the field of the protocol is set.
 */
public class XTPUrlConnection implements XTPInterface {
    /**
     * At most one of these two fields is non-null after construction. Both stay null when the URL
     * is malformed or the connection cannot be opened, since that exception is only logged.
     */
    public XTPHttpUrlConnection m_HttpUrlConnection = null;
    public XTPHttpsUrlConnection m_HttpsUrlConnection = null;

    public XTPUrlConnection(int protocol, Proxy proxy) {
        try {
            // g_HttpObj[1].m_szServerURL must be filled in before this constructor runs.
            URL url = new URL(XTPAdapter.g_HttpObj[1].m_szServerURL);
            HttpURLConnection connection = (HttpURLConnection) (proxy != null ? url.openConnection(proxy)
                    : url.openConnection());
            if (protocol == XTP_TYPE_HTTPS && connection instanceof HttpsURLConnection) {
                m_HttpsUrlConnection = new XTPHttpsUrlConnection((HttpsURLConnection) connection);
            } else {
                m_HttpUrlConnection = new XTPHttpUrlConnection(connection);
            }
        } catch (Exception e) {
            Log.E(e.toString());
        }
    }

    /** Sets the request method and the header fields of obj on connection. */
    static int xtpUrlMakeHeader(HttpURLConnection connection, XTPHttpObj obj, int datasize, int appId) {
        // Headers must be set before the connection is made. Once it is, HttpURLConnection throws
        // IllegalStateException, which is caught here and reported as XTP_RET_SEND_FAIL.
        try {
            if (!TextUtils.isEmpty(obj.m_szHttpOpenMode)) {
                connection.setRequestMethod(obj.m_szHttpOpenMode);
            }
            connection.setUseCaches(false);
            connection.setRequestProperty(XTP_HTTP_CACHE_CONTROL, XTP_HTTP_CACHE_CONTROL_MODE);
            setProperty(connection, XTP_HTTP_CONNECTION, obj.m_szHttpConnection);
            setProperty(connection, XTP_HTTP_USER_AGENT, obj.m_szHttpUserAgent);
            setProperty(connection, XTP_HTTP_ACCEPT, obj.m_szHttpAccept);
            connection.setRequestProperty(XTP_HTTP_ACCEPT_LANGUAGE, XTP_HTTP_LANGUAGE);
            connection.setRequestProperty(XTP_HTTP_ACCEPT_CHARSET, "utf-8");
            setProperty(connection, XTP_HTTP_CONTENT_TYPE, obj.m_szHttpMimeType);
            setProperty(connection, XTP_HTTP_COOKIE, obj.m_szHttpcookie);
            // A saved offset resumes a download from that byte: "1024" becomes "bytes=1024-", an
            // open-ended range that runs to the end.
            if (!TextUtils.isEmpty(obj.m_szContentRange)) {
                connection.setRequestProperty(XTP_HTTP_RANGE, "bytes=" + obj.m_szContentRange + "-");
            }
            if (obj.pHmacData != null && obj.pHmacData.length != 0) {
                // The HMAC bytes are turned into text with the platform default charset and then
                // dropped, so each value set on obj goes out with one request only.
                connection.setRequestProperty(XTP_HTTP_X_SYNCML_HMAC, new String(obj.pHmacData, Charset.defaultCharset()));
                obj.pHmacData = null;
            }
            // datasize is used only in this log line.
            Log.I("make header: appId " + appId + ", " + obj.m_szHttpOpenMode + ", length " + datasize);
        } catch (Exception e) {
            Log.E(e.toString());
            return XTP_RET_SEND_FAIL;
        }
        return XTP_RET_OK;
    }

    private static void setProperty(HttpURLConnection connection, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            connection.setRequestProperty(key, value);
        }
    }

    /** The reply body; an error reply (400 and above) gives its body, so its status is still read from the header. */
    private static InputStream replyBody(HttpURLConnection connection) throws IOException {
        // getResponseCode sends the request first if it has not been sent yet.
        if (connection.getResponseCode() >= 400) {
            InputStream error = connection.getErrorStream();
            // A failure status with no error body gives an empty stream, so callers never get null
            // here.
            return error != null ? error : new ByteArrayInputStream(new byte[0]);
        }
        return connection.getInputStream();
    }

    public static class XTPHttpUrlConnection {
        private final HttpURLConnection m_Connection;
        private boolean m_bMakeHeader = false;

        XTPHttpUrlConnection(HttpURLConnection connection) {
            m_Connection = connection;
        }

        public HttpURLConnection getConnection() {
            return m_Connection;
        }

        /**
         * One value sets both the connect timeout and the read timeout.
         */
        public void setConnectTimeout(int timeout) {
            m_Connection.setConnectTimeout(timeout);
            m_Connection.setReadTimeout(timeout);
        }

        public boolean getHttpMakeHeaderCheck() {
            return m_bMakeHeader;
        }

        public void setHttpMakeHeaderCheck(boolean bMakeHeader) {
            m_bMakeHeader = bMakeHeader;
        }

        public int setMakeHeader(XTPHttpObj obj, int datasize, int appId) {
            return xtpUrlMakeHeader(m_Connection, obj, datasize, appId);
        }

        public void connect() throws IOException {
            m_Connection.connect();
        }

        public InputStream getInputStream() throws IOException {
            return replyBody(m_Connection);
        }

        public void disconnect() {
            m_Connection.disconnect();
        }
    }

    /**
     * Works the same as XTPHttpUrlConnection but holds the secure connection type, so
     * getConnection returns it for HTTPS-specific settings.
     */
    public static class XTPHttpsUrlConnection {
        private final HttpsURLConnection m_Connection;
        private boolean m_bMakeHeader = false;

        XTPHttpsUrlConnection(HttpsURLConnection connection) {
            m_Connection = connection;
        }

        public HttpsURLConnection getConnection() {
            return m_Connection;
        }

        public void setConnectTimeout(int timeout) {
            m_Connection.setConnectTimeout(timeout);
            m_Connection.setReadTimeout(timeout);
        }

        public boolean getHttpsMakeHeaderCheck() {
            return m_bMakeHeader;
        }

        public void setHttpsMakeHeaderCheck(boolean bMakeHeader) {
            m_bMakeHeader = bMakeHeader;
        }

        public int setMakeHeader(XTPHttpObj obj, int datasize, int appId) {
            return xtpUrlMakeHeader(m_Connection, obj, datasize, appId);
        }

        public void connect() throws IOException {
            m_Connection.connect();
        }

        public InputStream getInputStream() throws IOException {
            return replyBody(m_Connection);
        }

        public void disconnect() {
            m_Connection.disconnect();
        }
    }
}
