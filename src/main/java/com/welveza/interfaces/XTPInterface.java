/*
 * Declares the shared constants for an HTTP transport used for SyncML DM exchanges and descriptor
 * downloads: return codes, retry and timeout limits, transport type codes, MIME types, header
 * names, header-parsing prefixes, chunked flags, and SSL tunnel states and modes. Every field is
 * implicitly public static final, so a class that implements the interface can use the names
 * unqualified. The interface declares no methods.
 */
package com.welveza.interfaces;

public interface XTPInterface {
    /**
     * Success is zero and each failure has its own negative code from -1 to -13, so a caller can
     * test for any failure with a check below zero.
     */
    int XTP_RET_OK                                = 0;
    int XTP_RET_INIT_FAIL                         = -1;
    int XTP_RET_CONNECTION_FAIL                   = -2;
    int XTP_RET_SEND_FAIL                         = -3;
    int XTP_RET_RECEIVE_FAIL                      = -4;
    int XTP_RET_INVALID_PARAM                     = -5;
    int XTP_RET_HTTP_RES_FAIL                     = -6;
    int XTP_RET_DOWNLOAD_URL_READ_FAIL            = -7;
    int XTP_RET_MEMROY_ERROR                      = -8;
    int XTP_RET_FILE_ERROR                        = -9;
    int XTP_RET_CONTENT_TYPE_FAIL                 = -10;
    int XTP_RET_DL_FORBIDDEN                      = -11;
    int XTP_RET_DL_REDIRECT                       = -12;
    int XTP_RET_DL_SERVICE_UNAVAILABLE            = -13;

    /*****************************************************************************
     XTP Interface retry and timeout values
     *****************************************************************************/
    int XTP_DL_RETRY_COUNT_MAX              = 15;    //Max retry count for download error
    /**
     * Allows one retry after a download failure, against up to 15 retries for download errors in
     * general.
     */
    int XTP_DL_RETRY_FAIL_COUNT_MAX         = 1;     //Max fail retry count for download error.
    int XTP_DM_CHANGE_PROTOCOL_COUNT_MAX    = 5;     //Max retry count with change protocol

    /**
     * The connect, send and receive timeouts share one value, and XTP_TIMER_INTERVAL is a sixtieth
     * of it, so a timer counting ticks of that interval reaches a timeout after 60 ticks.
     */
    int XTP_CONNECT_TIME_OUT                = 60000;
    int XTP_SEND_TIME_OUT                   = 60000;
    int XTP_RECEIVE_TIME_OUT                = 60000;
    int XTP_TIMER_INTERVAL                  = 1000;

    /*****************************************************************************
     XTP Interface Type
     *****************************************************************************/
    int XTP_TYPE_NONE                 = 0x00;
    /**
     * Numeric transport types start at 1, leaving 0 for XTP_TYPE_NONE; the string scheme names
     * below have no entry for the none case.
     */
    int XTP_TYPE_HTTPS                = 0x01;
    int XTP_TYPE_HTTP                 = 0x02;
    int XTP_TYPE_WAP                  = 0x03;

    /*****************************************************************************
     XTP Interface HTTP definitions
     *****************************************************************************/
    String XTP_HTTP_UTF8              = "UTF-8";
    String XTP_HTTP_VERSION           = "HTTP/1.1";
    /**
     * XTP_HTTP_TYPE lacks the ".dm" part that XTP_HTTP_MIME_DM_WBXML has, so the two strings never
     * compare equal. The DM accept header repeats the DM WBXML type, and the download accept and
     * content-type headers share one descriptor type.
     */
    String XTP_HTTP_TYPE              = "application/vnd.syncml+wbxml";
    String XTP_HTTP_MIME_DM_WBXML     = "application/vnd.syncml.dm+wbxml";
    String XTP_HTTP_MIME_DM_XML       = "application/vnd.syncml.dm+xml";
    String XTP_HTTP_HEADER_DM_ACCEPT  = "application/vnd.syncml.dm+wbxml";
    String XTP_HTTP_HEADER_DL_ACCEPT  = "application/vnd.oma.dd+xml";
    String XTP_HTTP_HEADER_DL_CONTENT_TYPE = "application/vnd.oma.dd+xml";
    String XTP_HTTP_DM_USER_AGENT     = "SyncML_DM Client";
    String XTP_HTTP_LANGUAGE          = "en";
    String XTP_HTTP_METHOD_POST       = "POST";
    String XTP_HTTP_METHOD_GET        = "GET" ;
    String XTP_HTTP_METHOD_CONNECT    = "CONNECT";

    /*****************************************************************************
     XTP Interface Network Type
     *****************************************************************************/
    String XTP_NETWORK_TYPE_HTTP      = "http";
    /**
     * Scheme names are lowercase, so a case-sensitive comparison matches them only against
     * lowercase input.
     */
    String XTP_NETWORK_TYPE_HTTPS     = "https";
    String XTP_NETWORK_TYPE_WAP       = "wap";

    /*****************************************************************************
     XTP Interface String
     *****************************************************************************/
    String XTP_CRLF_STRING = "\r\n";
    /**
     * These prefixes are lowercase and end in a colon, so a startsWith check finds them only in a
     * header line that has already been lowercased.
     */
    String XTP_CONNECTION_STRING = "connection:";
    String XTP_CONTENT_LEN_STRING = "content-length:";
    /**
     * Declared long but set to Integer.MAX_VALUE, 2147483647, so it still fits an int.
     */
    long XTP_UNDEFINED_CONTENT_LENGTH = Integer.MAX_VALUE;
    String XTP_CONTENT_RANGE_STRING = "content-range:";
    /**
     * Holds the same text as XTP_HTTP_COOKIE_JSESSIONID further down.
     */
    String XTP_COOKIE_JSESSIONID = "jsessionid";
    String XTP_CONTENT_XDM_TYPE_STRING = "content-type:";
    String XTP_HOST_STRING = "host:";
    String XTP_X_SYNCML_HMAC_STRING = "x-syncml-hmac:";
    String XTP_TRANSFER_ENCODING_STRING = "transfer-encoding:";
    String XTP_COOKIE = "set-cookie:";

    /*****************************************************************************
     XTP Interface String parsing
     *****************************************************************************/
    int XTP_NOT_CHUNKED                 = 0;
    /**
     * Flags whether a response body uses chunked transfer encoding: 0 for not chunked, 1 for
     * chunked.
     */
    int XTP_CHUNKED                    = 1;

    /*****************************************************************************
     XTP_Http_Header_t : Definitions
     *****************************************************************************/
    int XTP_HTTP_CONNECTION_NONE        = 0;
    /**
     * Connection header states; 0 marks a header that was absent or not recognised.
     */
    int XTP_HTTP_CONNECTION_CLOSE        = 1;
    int XTP_HTTP_CONNECTION_KEEP_ALIVE = 2;

    /**
     * Header names in standard mixed case, together with their values, for writing request
     * headers. XTP_HTTP_SET_COOKIE instead holds a lowercased response prefix that already
     * includes the cookie name and the equals sign.
     */
    String XTP_HTTP_ACCEPT                 = "Accept";
    String XTP_HTTP_ACCEPT_CHARSET         = "Accept-Charset";
    String XTP_HTTP_ACCEPT_ENCODING        = "Accept-Encoding";
    String XTP_HTTP_ACCEPT_LANGUAGE        = "Accept-Language";
    String XTP_HTTP_CACHE_CONTROL          = "Cache-Control";
    String XTP_HTTP_CACHE_CONTROL_MODE     = "no-store, private";
    String XTP_HTTP_SET_COOKIE             = "set-cookie: jsessionid=";
    String XTP_HTTP_CONNECTION             = "Connection";
    String XTP_HTTP_COOKIE                 = "Cookie";
    String XTP_HTTP_COOKIE_JSESSIONID      = "jsessionid";
    String XTP_HTTP_CONTENT_LENGTH         = "Content-Length";
    String XTP_HTTP_CONTENT_TYPE           = "Content-Type";
    String XTP_HTTP_HOST                   = "Host";
    String XTP_HTTP_USER_AGENT             = "User-Agent";
    String XTP_HTTP_X_SYNCML_HMAC          = "x-syncml-hmac";
    String XTP_HTTP_CLOSE                  = "Close";
    String XTP_HTTP_KEEPALIVE              = "Keep-Alive";

    /**
     * Connection, Host, Content-Length, Content-Type and x-syncml-hmac repeat values defined
     * above; Range and the two other names appear only here.
     */
    String XTP_HTTP_RANGE                 = "Range";
    String XTP_HTTP_CONTENT_RANGE_STRING  = "Content-Range";
    String XTP_HTTP_CONNECTION_STRING     = "Connection";
    String XTP_HTTP_HOST_STRING           = "Host";
    String XTP_HTTP_CONTENT_LEN_STRING    = "Content-Length";
    String XTP_HTTP_CONTENT_XDM_TYPE_STRING = "Content-Type";
    String XTP_HTTP_X_SYNCML_HMAC_STRING  = "x-syncml-hmac";
    String XTP_HTTP_TRANSFER_ENCODING_STRING = "Transfer-Encoding";

    /*****************************************************************************
     XTP Connection status
     *****************************************************************************/
    int XTP_SSL_TUNNEL_NONE          = 0x00;   //! Not connected
    /**
     * Tunnel states run from 0 to 4 through not connected, connecting, connected and closed.
     */
    int XTP_SSL_TUNNEL_NOT_CONNECTED = 0x01;  //! Tunnels are not connected
    int XTP_SSL_TUNNEL_CONNECTING    = 0x02;    //! Connected to Tunnels
    int XTP_SSL_TUNNEL_CONNECTED     = 0x03;    //! Connected SSL to the server
    int XTP_SSL_TUNNEL_CLOSED        = 0x04;   //! Close tunnels

    /*****************************************************************************
     XTP SSL Tunnel Connection Types
     *****************************************************************************/
    int XTP_SSL_TUNNEL_MODE_NONE        = 0;
    /**
     * Tunnel modes are a separate scale from the states above: 1 means no tunnel is needed, 2
     * means one is needed but not active, and 3 means one is active.
     */
    int XTP_SSL_TUNNEL_MODE_NOT_USED    = 1;    //! There is no need to tunneling
    int XTP_SSL_TUNNEL_MODE_DEACTIVE    = 2;    //! Tunneling is required, but not currently in the connection between the Server
    int XTP_SSL_TUNNEL_MODE_ACTIVE      = 3;    //! Tunneling is in progress between the connection to the Server

    /*****************************************************************************
     XTP Interface retry counts
     *****************************************************************************/
    int XTP_RETRY_COUNT_NONE = 0;
    /**
     * The general retry limit is 3, with 0 standing for no retries.
     */
    int XTP_RETRY_COUNT_MAX  = 3;
}
