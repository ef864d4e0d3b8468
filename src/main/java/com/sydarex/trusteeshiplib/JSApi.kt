/*
 * Exposes methods to a WebView page through @JavascriptInterface so the page can launch apps,
 * download and install a package, close the activity, trigger login, logout and refresh, and read
 * a fixed sign string. These methods run on the WebView's bridge thread rather than the main
 * thread, so UI work is posted to a main-looper Handler. The download path runs from the
 * permission request to a progress window, then an OkHttp enqueue, a write to app storage, a
 * package-name check and finally install. Refresh results go back to the page through the
 * activity's webView.
 */
package com.sydarex.trusteeshiplib

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.webkit.JavascriptInterface

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.JsonObject

import com.yanzhenjie.permission.AndPermission

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class JSApi(val activity: WebActivity) {
    @JavascriptInterface
    fun launchWX(str: Any?) {
        // If the package has no launch intent nothing happens; otherwise the intent's package
        // field is cleared before it is started.
        activity.packageManager.getLaunchIntentForPackage("com.tencent.mm")?.let {
            it.setPackage(null)
            activity.startActivity(it)
        }
    }

    @JavascriptInterface
    fun downloadApk(str: Any?) {
        // Downloads only when the package is missing; otherwise it is launched in the else branch.
        // Storage permissions are requested first, and the download starts only in onGranted.
        if (!AppUtils.isAppInstalled("com.duodian.qugame")) {
            PermissionUtil.requestPermission(
                activity,
                object : PermissionUtil.PermissionQuestListener {
                    override fun onGranted() {
                        val window = ProgressResultPopupWindow(activity,true)
                        // Posted to the main looper because window work must happen on the UI
                        // thread.
                        Handler(Looper.getMainLooper()).post {
                            window.showAtLocation(activity.window.decorView, Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        val request: Request = Request.Builder()
                            .url(str.toString())
                            .build()
                        val okHttpClient: OkHttpClient = OkHttpClient.Builder().build()
                        // enqueue runs the callback on an OkHttp worker thread, so every window
                        // update below is posted back to the main looper.
                        okHttpClient.newCall(request).enqueue(object : Callback {
                            override fun onResponse(call: Call, response: Response) {
                                //实现下载系列代码
                                //获取文件的大小
                                val totleSize = response.body()!!.contentLength()
                                Log.e("downloadApk","totleSize:"+totleSize)
                                var currentsize = 0L
                                var inputStream: InputStream? = null
                                var fileOutputStream: FileOutputStream? = null
                                val b = ByteArray(2048)
                                // A timestamp name gives each download its own file under the
                                // app's private files directory.
                                val file = File(activity.filesDir.path, System.currentTimeMillis().toString() + ".apk")
                                try {
                                    inputStream = response.body()!!.byteStream()
                                    if (!file.parentFile.exists()) {
                                        file.parentFile.mkdirs()
                                    }
                                    fileOutputStream = FileOutputStream(file)
                                    // Copies the body in 2048-byte chunks and posts a percentage
                                    // after each one: with a total of 4096 bytes, the first chunk
                                    // posts 2048*100/4096 = 50.
                                    var len = inputStream.read(b)
                                    while (len != -1) {
                                        fileOutputStream.write(b, 0, len)
                                        currentsize += len.toLong()
                                        Log.e("downloadApk","currentsize:"+currentsize)
                                        Handler(Looper.getMainLooper()).post {
                                            window.updateProgress((currentsize*100/totleSize).toInt())
                                        }
                                        len = inputStream.read(b)
                                    }
                                    fileOutputStream.flush()
                                    // The finished file is parsed as a package archive. If it
                                    // cannot be parsed, or its package name differs from the
                                    // expected one, it is deleted and only the window is closed.
                                    val archiveInfo = activity.packageManager.getPackageArchiveInfo(file.path, 0)
                                    if (archiveInfo == null || archiveInfo.packageName != "com.duodian.qugame") {
                                        file.delete()
                                        Handler(Looper.getMainLooper()).post {
                                            window.dismiss()
                                        }
                                        return
                                    }
                                    // The file reaches the installer only after the package-name
                                    // check has passed.
                                    Handler(Looper.getMainLooper()).post {
                                        window.dismiss()
                                        AppUtils.installApp(file)
                                    }
                                } catch (e: Exception) {
                                    // Any failure while reading, writing or checking deletes the
                                    // partial file and shows a failure toast.
                                    Log.e("下载异常", e.message)
                                    file.delete()
                                    Handler(Looper.getMainLooper()).post {
                                        window.dismiss()
                                        ToastUtils.showLong("下载失败")
                                    }
                                } finally {
                                    // Streams are closed whether the copy succeeded or failed, and
                                    // errors while closing are ignored.
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close()
                                        } catch (e: IOException) {
                                        }
                                    }
                                    if (fileOutputStream != null) {
                                        try {
                                            fileOutputStream.close()
                                        } catch (e: IOException) {
                                        }
                                    }
                                }
                            }

                            // Called when the request itself fails; no file has been written, so
                            // only the window and the toast need handling.
                            override fun onFailure(call: Call, e: IOException) {
                                Handler(Looper.getMainLooper()).post {
                                    window.dismiss()
                                    ToastUtils.showLong("下载失败")
                                }
                            }
                        })
                    }

                    override fun jumpSetting() {
                        // Opens the app's permission settings screen with request code 10000.
                        AndPermission.with(activity).runtime().setting().start(10000)
                    }

                    override fun onAlwaysDeniedData(): String =           "你需要在“权限管理”中，允许“读写手机存储”权限，否则无法上传。"

                }, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
        } else {
            activity.packageManager.getLaunchIntentForPackage("com.duodian.qugame")
                ?.let { activity.startActivity(it) }
        }
    }

    @JavascriptInterface
    fun jumpTo(routeUrl: Any) {
        // Only non-empty String arguments are handled, and anything else is ignored.
        if (routeUrl is String && !TextUtils.isEmpty(routeUrl)) {
            val uri: Uri = Uri.parse(routeUrl)
            val protocol: String? = uri.scheme
            if (TextUtils.equals("qugame", protocol)) {
                val path: String = uri.path.nullOr("")
                if (TextUtils.isEmpty(path)) {
                    return
                }
                when (path) {
                    "/close" ->                 //关闭
                        activity.finish()
                }
            }
        }
    }


    @JavascriptInterface
    fun login(str: Any?) {
        // The argument is cast to String, so null or a non-string value throws on the bridge
        // thread.
        SMobaLoginUtil.getInstance().login(activity, str as String)
    }

    @JavascriptInterface
    fun logout(str: Any?) {
        SMobaLoginUtil.getInstance().logout(activity, str as String)
    }

    @JavascriptInterface
    fun refresh(str: Any?) {

        // The listener is registered before refresh is called. Each callback sends {status,
        // account} JSON to the page's refreshResponse handler: 1 for success or already online, -1
        // for failure, and 500 for a failed request. Nothing is sent while webView is null.
        TrusteeshipManager.instance.registeRefresh(object : RefreshListenser {
            override fun onSucess(account: String) {
                val data = JsonObject().apply {
                    addProperty("status", 1)
                    addProperty("account", account)
                }
                activity.webView?.callHandler("refreshResponse", arrayOf(data.toString()))
            }

            override fun onFailed(account: String) {
                val data = JsonObject().apply {
                    addProperty("status", -1)
                    addProperty("account", account)
                }
                activity.webView?.callHandler("refreshResponse", arrayOf(data.toString()))
            }

            override fun onRequestFailed(account: String) {
                val data = JsonObject().apply {
                    addProperty("status", 500)
                    addProperty("account", account)
                }
                activity.webView?.callHandler("refreshResponse", arrayOf(data.toString()))
            }

            override fun onAccountOnLine(account: String) {
                val data = JsonObject().apply {
                    addProperty("status", 1)
                    addProperty("account", account)
                }
                activity.webView?.callHandler("refreshResponse", arrayOf(data.toString()))
            }
        })
        TrusteeshipManager.instance.refresh(str as String)
    }

    @JavascriptInterface
    fun getAppSign(str: Any?): String{
        // Returns the same constant whatever the argument.
        return "QGame_2f"
    }
}
