package com.sydarex.trusteeshiplib;

/**
 * The account data of /api/trade/getAccountData; no field of it is read yet.
 */
public class AccountDataBean {
}
