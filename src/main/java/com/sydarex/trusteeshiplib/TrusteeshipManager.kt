/*
 * A single shared TrusteeshipManager, reached through instance, keeps its settings and listeners
 * in public mutable fields. init sets the package name, the registe methods store listeners, and
 * index checks and stores a URL before opening WebActivity. The refresh methods pass their work to
 * RefreshAccountManager.instance.
 */
package com.sydarex.trusteeshiplib

import android.app.Activity
import android.content.Intent
import android.text.TextUtils

class TrusteeshipManager {

    var token = ""
    var packageName = ""
    var refreshListenser: RefreshListenser? = null
    var trusteeshipListener: TrusteeshipListener? = null
    var config: QQLoginConfigBean? = null
    var indexUrl = ""

    companion object {
        /**
         * The SYNCHRONIZED lazy delegate builds the object on first access under a lock, so
         * threads that call it at the same moment get the same instance.
         */
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            TrusteeshipManager()
        }
    }

    fun init(packageName: String) {
        // An empty name throws at once instead of being stored.
        if (TextUtils.isEmpty(packageName)) {
            throw RuntimeException("packageName is empty")
        }
        this.packageName = packageName
    }

    fun registeRefresh(refreshListenser: RefreshListenser) {
        this.refreshListenser = refreshListenser
    }

    fun registeTrusteeship(trusteeshipListener: TrusteeshipListener) {
        this.trusteeshipListener = trusteeshipListener
    }

    fun setDebugMode() {
        HttpManager.baseUrl = "http://dev-game.example"
    }

    fun index(context: Activity, indexUrl: String) {
        if (indexUrl.isEmpty() || !indexUrl.contains("http")){
            throw RuntimeException("index url is error")
        }
        // The Intent carries no extras, so this field is the only place the URL is kept for the
        // activity.
        this.indexUrl = indexUrl
        context.startActivity(Intent(context, WebActivity::class.java))
    }

    fun autoRefresh() {
        RefreshAccountManager.instance.startRefresh()
    }

    fun refresh(account: String) {
        RefreshAccountManager.instance.refresh(account)
    }
}
