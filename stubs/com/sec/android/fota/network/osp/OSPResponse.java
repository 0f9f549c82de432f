// Stand-in for the vendor's FOTA network library (outside code): one HTTP response of the
// device-management server (status code, body, the server's retry flag and the answered URI).
package com.sec.android.fota.network.osp;

public class OSPResponse {
    private final int mHttpCode;
    private final String mBody;
    private final String mRetry;
    private final String mResponseURI;

    public OSPResponse(int httpCode, String body, String retry, String responseURI) {
        mHttpCode = httpCode;
        mBody = body;
        mRetry = retry;
        mResponseURI = responseURI;
    }

    public int getHttpCode() {
        return mHttpCode;
    }

    public String getBody() {
        return mBody;
    }

    public String getRetry() {
        return mRetry;
    }

    public String getResponseURI() {
        return mResponseURI;
    }
}
