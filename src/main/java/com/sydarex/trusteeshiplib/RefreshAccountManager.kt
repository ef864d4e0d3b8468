package com.sydarex.trusteeshiplib

import android.text.TextUtils

/**
 * Refreshes the user's hosted accounts against the server's account list and reports each result
 * to TrusteeshipManager.instance.refreshListenser.
 */
class RefreshAccountManager {

    companion object {
        /** The channel of the accounts signed in through QQ. */
        const val CHANNEL_TYPE = 1

        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            RefreshAccountManager()
        }
    }

    private val repo by lazy { TrusteeshipRepo() }

    fun refresh(account: String) {
        repo.getUserAccount(CHANNEL_TYPE).subscribe({
            report(account, it)
        }, {
            TrusteeshipManager.instance.refreshListenser?.onRequestFailed(account)
        })
    }

    /**
     * Refreshes each account whose refreshToken is 1, from one request of the list.
     */
    fun startRefresh() {
        repo.getUserAccount(CHANNEL_TYPE).subscribe({ response ->
            response.data?.filter { it.refreshToken == 1 }?.forEach { report(it.accountNo, response) }
        }, {
            it.printStackTrace()
        })
    }

    private fun report(account: String, response: ResponseBean<List<BusinessUserAccountBean>>) {
        val listener = TrusteeshipManager.instance.refreshListenser ?: return
        val item = response.data?.firstOrNull { TextUtils.equals(it.accountNo, account) }
        when {
            "200" != response.code || item == null -> listener.onFailed(account)
            item.online == 1 -> listener.onAccountOnLine(account)
            else -> listener.onSucess(account)
        }
    }
}
