/*
 * Holds the outcome of one network exchange. setResponse copies the status code, body and retry
 * hint from an OSPResponse, and callers read them back through the getters. Connection success
 * requires a non-null response with HTTP 200.
 */
package com.sec.android.fotaagent.network;

import com.sec.android.fota.network.osp.OSPResponse;
import com.sec.android.fotaprovider.common.Log;

public class NetResult {
	private int mStatusCode = 0;

	String mContent = null;

	boolean bConnectionSucceeded = false;
	boolean bParsingSucceeded = true;

	protected boolean retry = false;


	public void setResponse(OSPResponse rsp) {
		if (rsp != null) {
			mStatusCode = rsp.getHttpCode();
			Log.D("Http status code: " + mStatusCode);

			mContent = rsp.getBody();
			Log.D("HTTP Content: " + mContent);

			// retry is only ever set to true, so once set it stays true even if a later response
			// lacks "Y".
			if ("Y".equals(rsp.getRetry())) {
				this.retry = true;
			}

			Log.H("Response URI: " + rsp.getResponseURI());


			if (mStatusCode == 200) {
				Log.D("URL connection is succeeded");
				bConnectionSucceeded = true;
				return;
			}
		} else {
			// On a null response, the status code and content keep their earlier values.
			Log.W("response is null");
		}

		bConnectionSucceeded = false;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public String getContent() {
		return mContent;
	}

	public boolean isConnectionSucceeded() {
		return bConnectionSucceeded;
	}

    public boolean isParsingSucceeded() {
        return bParsingSucceeded;
    }

	public void analyzeContent() {
	}

	public boolean isNeedUpdate() {
		return false;
	}

}
