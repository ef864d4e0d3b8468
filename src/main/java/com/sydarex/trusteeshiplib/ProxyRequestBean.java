package com.sydarex.trusteeshiplib;

/**
 * The body of /api/proxy/request; nothing sets a field of it yet, so it is sent as {}.
 */
public class ProxyRequestBean {
}
