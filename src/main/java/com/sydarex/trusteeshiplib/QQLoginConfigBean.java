package com.sydarex.trusteeshiplib;

/**
 * The sign-in configuration of /api/proxy/getAndroidConf; no field of it is read yet.
 */
public class QQLoginConfigBean {
}
