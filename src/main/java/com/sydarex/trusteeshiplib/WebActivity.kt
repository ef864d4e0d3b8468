/*
 * Hosts a DSBridge web view that opens the index URL from TrusteeshipManager and exposes a JSApi
 * object to page scripts. After each page finishes loading, the TK cookie is copied into the
 * manager's token. Long-pressing an image asks for storage permissions, downloads the image with
 * Glide and saves it as a timestamped JPEG, with a toast showing the outcome. onCreate must set
 * the layout before initWebView runs, because initWebView looks the view up by id.
 */
package com.sydarex.trusteeshiplib

import android.Manifest
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebSettings
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.yanzhenjie.permission.AndPermission
import wendu.dsbridge.DWebView

/**
 * 托管界面
 */
class WebActivity : BaseActivity() {

    /**
     * Assigned in initWebView. Later code uses !!, so it assumes the layout contains this view.
     */
    var webView: DWebView? = null

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_trusteeship)
        initWebView()

    }

    override
    fun onBackPressed() {
        // Back steps through the web history first and only closes the activity once there is no
        // history left.
        if (webView?.canGoBack() == true) {
            webView!!.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * 加载页面
     */
    fun initWebView() {
        // The view only exists after setContentView, so calling this any earlier leaves webView
        // null and the later !! calls throw.
        webView = findViewById(R.id.webViewTrusteeship)

        //  允许加载混合内容（兼容模式：图片等被动内容可加载，不加载混合脚本）。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        // 允许访问文件
        webView?.settings?.allowFileAccess = true
        // JSApi is registered with a null namespace, so page scripts reach its methods through
        // DSBridge without a prefix.
        webView?.addJavascriptObject(JSApi(this), null)

        //处理cookie
        val cookieManager: CookieManager = CookieManager.getInstance()
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        //页面加载完成后从cookie中读取token。
        webView!!.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String) {
                // Cookies are read for the index URL rather than the url that just finished, so
                // every page load rechecks the same cookie set. A missing cookie becomes an empty
                // string.
                val cookie:String = cookieManager.getCookie(TrusteeshipManager.instance.indexUrl) ?: ""
                val cookieMap = CookieUtil.string2CookieMap(cookie)
                // The token is only overwritten when TK is present and non-empty, so a page
                // without it keeps the earlier token. For example, a map with TK mapped to abc
                // sets the token to abc.
                if (!cookieMap["TK"].isNullOrEmpty()) {
                    TrusteeshipManager.instance.token = cookieMap["TK"].toString()
                }
                super.onPageFinished(view, url)
            }
        }

        //长按图片保存
        webView!!.setOnLongClickListener(object : View.OnLongClickListener {
            override
            fun onLongClick(view: View?): Boolean {
                // The hit-test result describes the element under the touch. Only image hits start
                // a save, and every other type falls through to return false.
                val result: WebView.HitTestResult? = webView!!.hitTestResult
                if (result != null && result.type == WebView.HitTestResult.IMAGE_TYPE) {
                    PermissionUtil.requestPermission(
                        this@WebActivity, object : PermissionUtil.PermissionQuestListener {
                            override fun onGranted() {
                                try {
                                    Log.e("imgByte", result.extra)
                                    // For image hits, extra holds the image URL. Glide loads it
                                    // asynchronously and passes the decoded bitmap to
                                    // onResourceReady.
                                    Glide.with(this@WebActivity).asBitmap().load(result.extra)
                                        .into(object : SimpleTarget<Bitmap>() {
                                            override
                                            fun onResourceReady(
                                                resource: Bitmap,
                                                glideAnimation: Transition<in Bitmap>?
                                            ) {
                                                // The file name is the current epoch milliseconds
                                                // plus .jpeg, such as 1234567890123.jpeg. The
                                                // Boolean result selects which toast is shown.
                                                val isSuccess = BitmapUtil.saveBitmap(
                                                    this@WebActivity,
                                                    resource,
                                                    BitmapUtil.getBitmapSavePath(),
                                                    System.currentTimeMillis()
                                                        .toString() + ".jpeg"
                                                )
                                                if (isSuccess) {
                                                    ToastUtils.showLong("保存成功")
                                                } else {
                                                    ToastUtils.showLong("保存失败")
                                                }
                                            }
                                        })

                                } catch (e: Exception) {
                                    ToastUtils.showLong("保存失败")
                                }
                            }

                            // Opens the app's permission settings screen with request code 10000.
                            override fun jumpSetting() {
                                AndPermission.with(this@WebActivity)
                                    .runtime()
                                    .setting()
                                    .start(10000)
                            }

                            // Supplies the message used when the storage permissions have been
                            // permanently denied.
                            override fun onAlwaysDeniedData(): String {
                                return "你需要在“权限管理”中，允许“读写手机存储”权限，否则无法上传。"
                            }

                        },
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )

                }

                // Returning false leaves the long press unconsumed, so the web view's own
                // long-press handling still runs.
                return false
            }
        })

        //加载界面地址
        webView!!.loadUrl(TrusteeshipManager.instance.indexUrl)
    }
}
