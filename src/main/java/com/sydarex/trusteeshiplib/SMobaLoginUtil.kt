package com.sydarex.trusteeshiplib

import android.app.Activity
import android.widget.Toast

/**
 * Stand-in for signing a game account in and out through the game's QQ sign-in, which is not
 * rebuilt here: it keeps which account is signed in and shows a toast naming the account.
 */
class SMobaLoginUtil {

    /** The account signed in, or null. */
    var loginAccount: String? = null
        private set

    companion object {
        private val sInstance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            SMobaLoginUtil()
        }

        @JvmStatic
        fun getInstance() = sInstance
    }

    fun login(activity: Activity, account: String) {
        loginAccount = account
        toast(activity, "已登录 $account")
    }

    fun logout(activity: Activity, account: String) {
        if (loginAccount == account) {
            loginAccount = null
        }
        toast(activity, "已退出 $account")
    }

    /** The page calls in on a bridge thread, so the toast is shown on the UI thread. */
    private fun toast(activity: Activity, text: String) {
        activity.runOnUiThread { Toast.makeText(activity, text, Toast.LENGTH_SHORT).show() }
    }
}
