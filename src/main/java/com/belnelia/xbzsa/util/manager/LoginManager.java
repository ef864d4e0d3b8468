/*
 * Keeps process-wide login state and moves the stored user token between shared preferences and
 * the WebView cookie store. saveCookie reads the "OD" value from a response's Set-Cookie headers
 * and hands it to UserManager. syncCookie later reads that token back, writes it as a cookie for
 * the app host and broadcasts "login_state_change" so receivers can refresh. The singleton also
 * holds device identifiers, a domain string and helper references as public fields that other code
 * reads and sets directly.
 */
package com.belnelia.xbzsa.util.manager;

import android.content.Context;
import android.content.Intent;

import com.belnelia.xbzsa.application.AppApplication;
import com.belnelia.xbzsa.constants.AppApi;
import com.belnelia.xbzsa.util.OneKeyLoginUtil;
import com.belnelia.xbzsa.util.http.HttpInteraUtil;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import wendu.dsbridge.DWebView;

public class LoginManager {

    private static LoginManager mSingleton;

    private LoginManager() {
    }

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * that both passed the first check from each creating one.
     */
    public static LoginManager getInstance() {
        if (mSingleton == null) {
            synchronized (LoginManager.class) {
                if (mSingleton == null) {
                    mSingleton = new LoginManager();
                }
            }
        }
        return mSingleton;
    }

    public boolean isCanGetToken = true;
    public String imei = "";
    public String oaid = "";
    public String androidId = "";
    public String domainStr = "";

    public HttpInteraUtil httpInteraUtil;
    public OneKeyLoginUtil phoneAuthUtil;
    public DWebView webView;


    /**
     * 设置CooKie
     */
    public void syncCookie(Context mContext) {

        // Stays empty when no token is stored; otherwise, for a token abc, it becomes
        // "OD=abc;domain=.<Cookie_domain>;path=/", where the leading dot lets the cookie cover
        // subdomains.
        String cookies = "";
        if (UserManager.checkUserIsExist(mContext)) {
            cookies = "OD=" + UserManager.getUserInfo(AppApplication.getContext()) + ";domain=." + AppApi.Cookie_domain + ";path=/";
        }

        // createInstance has to come before the getInstance().sync() call below, which needs an
        // existing instance.
        CookieSyncManager.createInstance(AppApplication.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(AppApi.AHOST + "/orochi/FKNav", cookies);
        CookieSyncManager.getInstance().sync();

        // Sent whether or not a user is stored, so receivers hear about both logged-in and
        // logged-out states.
        loginStateBroadcast(mContext);

    }


    /**
     * 发送登录状态广播
     */
    public void loginStateBroadcast(Context mContext) {
        mContext.sendBroadcast(new Intent("login_state_change"));
    }


    /**
     * 存储cookie
     */
    public void saveCookie(Context mContext, Response response) throws IOException {
        // Returns every Set-Cookie header in order, or an empty list when there are none.
        List<String> cookieList = response.headers().values("Set-Cookie");
        Map<String, String> KVMap = new HashMap<>();
        // Only the first Set-Cookie header containing Cookie_domain is parsed. If none matches,
        // domainCookie stays empty and nothing is saved.
        if (cookieList.size() > 0) {
            String domainCookie = "";
            for (String cookie : cookieList) {
                if (cookie.contains(AppApi.Cookie_domain)) {
                    domainCookie = cookie;
                    break;
                }
            }
            String[] cookieArray = domainCookie.split(";");
            for (String item : cookieArray) {
                if (item.contains("=")) {
                    // Segments after a ';' keep their leading space, so only a leading "OD=..."
                    // pair is found under the key "OD". Only the first "=" splits, so "OD=a=b"
                    // stores "a=b".
                    String[] split = item.split("=", 2);
                    if (split.length > 1 && split[0] != null && split[1] != null)
                        KVMap.put(split[0], split[1]);
                }
            }

            // A missing OD pair leaves any token already stored untouched.
            if (KVMap.get("OD") != null)
                UserManager.saveUserInfo(mContext, KVMap.get("OD"));
        }
    }
}
