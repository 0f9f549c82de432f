/*
 * Holds a page request as four fields set once, either by the four-argument constructor or by the
 * Builder, which collects the same fields and passes them to that constructor; there are no
 * setters.
 */
package com.samsung.android.esimmanager.subscription.uimediator.message.data;

import java.util.HashMap;

/**
 * A carrier page the phone must open: address, GET or POST, headers and body.
 */
public class WebViewData {
    private String url;
    private HttpMethod methodType;
    private HashMap<String, String> headers;
    private String body;

    public WebViewData() {
    }

    /**
     * Stores the references as given: the headers map is not copied, so later changes to it by the
     * caller show through getHeaders and toString.
     */
    public WebViewData(String url, HttpMethod methodType, HashMap<String, String> headers, String body) {
        this.url = url;
        this.methodType = methodType;
        this.headers = headers;
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethodType() {
        return methodType;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        // Prints headers and body in full, and null fields as "null".
        return "WebViewData(url=" + url + ", methodType=" + methodType + ", headers=" + headers + ", body=" + body + ")";
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String url;
        private HttpMethod methodType;
        private HashMap<String, String> headers;
        private String body;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder methodType(HttpMethod methodType) {
            this.methodType = methodType;
            return this;
        }

        public Builder headers(HashMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

        /**
         * Any field never set stays null; calling build twice gives two objects that share the
         * same headers map.
         */
        public WebViewData build() {
            return new WebViewData(url, methodType, headers, body);
        }
    }
}
