/*
 * Serves as the object that a WebView exposes to its JavaScript. Each @JavascriptInterface method
 * forwards to the JsApiInterface given to setJsApiInterface. With no interface set, a method does
 * nothing or returns a default: "" for string queries and "0" for openWxScan and openwxmini. Page
 * arguments are passed on unchanged, except where the interface method takes none and the argument
 * is dropped. wxLogin is the only method that checks something itself, whether WeChat is
 * installed, before delegating. These methods run on the WebView's JavaScript thread, not the main
 * thread.
 */
package com.belnelia.xbzsa.util.js;

import android.webkit.JavascriptInterface;

import com.belnelia.xbzsa.application.AppApplication;

public class JsApi {


    /**
     * The interface may be null until setJsApiInterface is called, which is why every forwarder
     * checks it first.
     */
    private JsApiInterface jsApiInterface;

    public void setJsApiInterface(JsApiInterface jsApiInterface) {
        this.jsApiInterface = jsApiInterface;
    }

    /**
     * 获取当前域名
     */
    @JavascriptInterface
    public String callbackDomain(Object obj) {
        if (jsApiInterface != null) {
            return jsApiInterface.callbackDomain(obj);
        }
        return "";
    }

    /**
     * 微信登录
     */
    @JavascriptInterface
    public String wxLogin(Object obj) {
        // The result is "1" whenever WeChat is installed, even if no interface is set, and "0"
        // otherwise. AppApplication.mWxApi must already be set up.
        if (AppApplication.mWxApi.isWXAppInstalled()) {
            if (jsApiInterface != null) {
                jsApiInterface.wxLogin();
            }
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * 点击登录
     */
    @JavascriptInterface
    public void clickLogin(Object obj) {
        if (jsApiInterface != null) {
            jsApiInterface.clickLogin();
        }
    }

    /**
     * 登录页面关闭
     */
    @JavascriptInterface
    public void closeLogin(Object obj) {
        if (jsApiInterface != null) {
            jsApiInterface.closeLogin();
        }
    }

    @JavascriptInterface
    public void openBrowser(Object obj) {
        if (jsApiInterface != null) {
            jsApiInterface.openBrowser(obj);
        }
    }

    @JavascriptInterface
    public void saveQrImg(Object obj) {
        if (jsApiInterface != null) {
            jsApiInterface.saveQrImg(obj);
        }
    }
    /**
     * 设备信息
     */
    @JavascriptInterface
    public String deviceInfoWithEncode(Object obj) {
        if (jsApiInterface != null) {
            return jsApiInterface.deviceInfoWithEncode();
        }
        // With no interface set, this returns "", the same value JSBridge returns on an error, so
        // the page cannot tell the two apart.
        return "";
    }

    /**
     * 退出登录
     */
    @JavascriptInterface
    public void logOut(Object obj) {
        if (jsApiInterface != null) {
            jsApiInterface.logOut();
        }
    }

    /**
     * 登录成功
     */
    @JavascriptInterface
    public void loginSuccess(Object obj) {
        if (jsApiInterface != null) {
            jsApiInterface.loginSuccess();
        }
    }

    @JavascriptInterface
    public void download(Object param) {
        if (jsApiInterface != null) {
            jsApiInterface.download(param);
        }
    }

    @JavascriptInterface
    public String appstate(Object param) {
        if (jsApiInterface != null) {
            return jsApiInterface.appstate(param);
        }
        // The no-interface default is "", which differs from the "0" that JSBridge returns for an
        // app that is not installed.
        return "";
    }

    @JavascriptInterface
    public void appopen(Object param) {
        if (jsApiInterface != null) {
            jsApiInterface.appopen(param);
        }
    }

    @JavascriptInterface
    public String openWxScan(Object param) {
        if (jsApiInterface != null) {
            return jsApiInterface.openWxScan(param);
        }
        // The default "0" matches the interface's answer when WeChat is not installed.
        return "0";
    }

    @JavascriptInterface
    public String openwxmini(Object param) {
        if (jsApiInterface != null) {
            return jsApiInterface.openwxmini(param);
        }
        return "0";
    }

    @JavascriptInterface
    public void synctask(Object param) {
        if (jsApiInterface != null) {
            jsApiInterface.synctask(param);
        }
    }

    @JavascriptInterface
    public void openshare(Object param) {
        if (jsApiInterface != null) {
            jsApiInterface.openshare(param);
        }
    }

    @JavascriptInterface
    public void openWx(Object param) {
        if (jsApiInterface != null) {
            jsApiInterface.openWx();
        }
    }

    @JavascriptInterface
    public void openWZZH(Object param) {
        if (jsApiInterface != null) {
            jsApiInterface.openWZZH(param);
        }
    }

    @JavascriptInterface
    public void openUrl(Object param) {
        if (jsApiInterface != null) {
            jsApiInterface.openUrl(param);
        }
    }

    @JavascriptInterface
    public void openUrlHaveBack(Object param) {
        if (jsApiInterface != null) {
            jsApiInterface.openUrlHaveBack(param);
        }
    }

    /**
     * Methods listed here without a parameter match JavaScript methods whose argument is ignored
     * by the forwarder.
     */
    public interface JsApiInterface {
        String callbackDomain(Object obj);

        void wxLogin();

        void clickLogin();

        void closeLogin();

        void openBrowser(Object object);

        String deviceInfoWithEncode();

        void logOut();

        void loginSuccess();

        void download(Object param);

        String appstate(Object param);

        void appopen(Object param);

        String openWxScan(Object param);

        String openwxmini(Object param);

        void synctask(Object param);

        void openshare(Object param);

        void openWx();

        void openWZZH(Object param);

        void openUrl(Object param);

        void openUrlHaveBack(Object param);

        void saveQrImg(Object param);
    }


}
