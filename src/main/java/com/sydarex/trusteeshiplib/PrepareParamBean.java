package com.sydarex.trusteeshiplib;

/**
 * The parameters of /api/trade/getPrepareParam; no field of it is read yet.
 */
public class PrepareParamBean {
}
