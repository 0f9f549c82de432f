/*
 * Assembles a request URL from a protocol, host, optional port, a path built from method segments,
 * and two groups of query parameters, then wraps the resulting java.net.URL. The Builder collects
 * the pieces in StringBuilders. build() joins them as path, "?", ordinary params, "&", trailing
 * params, so pairs added with appendParamAtLast always follow the ordinary ones, whatever the call
 * order. When URL construction fails, build() logs the error and returns null.
 */
package com.samsung.android.weather.network.v1.request;

import com.samsung.android.weather.common.base.utils.SLog;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlC {
    private final URL mUrl;

    private UrlC(URL url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl.toString();
    }

    public final static class Builder {
        private String mProtocol;
        private String mHost;
        /**
         * -1 tells java.net.URL to use the protocol's default port, so setPort is needed only for
         * a non-standard port.
         */
        private int mPort;
        private StringBuilder mMethod;
        private StringBuilder mUrlParam;
        private StringBuilder mUrlLastParam;

        /**
         * The plain setters return void and cannot be chained; setHost must be called before
         * build.
         */
        public Builder(String protocal) {
            mPort = -1;
            mMethod = new StringBuilder();
            mUrlParam = new StringBuilder();
            mUrlLastParam = new StringBuilder();

            mProtocol = protocal;
        }

        public void setProtocol(String protocol) {
            mProtocol = protocol;
        }

        public void setHost(String host) {
            this.mHost = host;
        }

        public void setPort(int port) {
            this.mPort = port;
        }

        /**
         * Each call adds one path segment with a leading slash:
         * appendMethod("v1").appendMethod("city") gives "/v1/city".
         */
        public Builder appendMethod(String method) {
            mMethod.append("/").append(method);
            return this;
        }

        public Builder appendSubMethod(String api) {
            mMethod.append(";").append(api);
            return this;
        }

        /**
         * The first pair gets no separator, and a null value is written as nothing: ("a","1") then
         * ("b",null) gives "a=1&b=". Names and values are appended as given, without encoding.
         */
        public Builder appendParam(String param, String value) {
            if (mUrlParam.length() == 0) {
                mUrlParam.append(param).append("=").append(value == null ? "" : value);
            } else {
                mUrlParam.append("&").append(param).append("=").append(value == null ? "" : value);
            }
            return this;
        }

        public Builder appendParamAtLast(String url, String api) {
            if (mUrlLastParam.length() == 0) {
                mUrlLastParam.append(url).append("=").append(api == null ? "" : api);
            } else {
                mUrlLastParam.append("&").append(url).append("=").append(api == null ? "" : api);
            }
            return this;
        }

        /**
         * For example, path "/v1/city", params "a=1" and last "k=x" give "/v1/city?a=1&k=x". The
         * "?" is always added, so with no params the file ends in "?".
         */
        public UrlC build() {
            String query = mMethod.toString() + "?";
            if (mUrlParam.length() == 0) {
                query += mUrlLastParam.toString();
            } else if (mUrlLastParam.length() == 0) {
                query += mUrlParam.toString();
            } else {
                query += mUrlParam.toString() + "&" + mUrlLastParam.toString();
            }

            UrlC urlC;
            try {
                urlC = new UrlC(new URL(mProtocol, mHost, mPort, query));
            } catch (MalformedURLException e) {
                SLog.e("", "" + e.getLocalizedMessage());
                urlC = null;
            }

            return urlC;
        }
    }
}
