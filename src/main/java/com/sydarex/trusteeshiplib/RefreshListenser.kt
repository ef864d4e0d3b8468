package com.sydarex.trusteeshiplib

/**
 * Told how a refresh of an account ended.
 */
interface RefreshListenser {
    fun onSucess(account: String)

    fun onFailed(account: String)

    fun onRequestFailed(account: String)

    fun onAccountOnLine(account: String)
}
