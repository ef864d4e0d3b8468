package com.sydarex.trusteeshiplib;

import java.util.Map;

/**
 * The headers and cookies that ProxyHttpManager adds to the proxied requests.
 */
public class ProxyResponseBean {

    private Map<String, String> header;
    private Map<String, String> cookie;

    public Map<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

    public Map<String, String> getCookie() {
        return cookie;
    }

    public void setCookie(Map<String, String> cookie) {
        this.cookie = cookie;
    }
}
