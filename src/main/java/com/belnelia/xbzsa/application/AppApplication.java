/*
 * Holds process-wide state that is set up once in onCreate: the application context, the WeChat
 * and QQ API handles, and the OAID results. onCreate registers the WeChat API, creates the QQ
 * instance and asks MiitHelper for the device ids. The MiitHelper callback and the static setters
 * fill the volatile fields, and other classes read them through the static getters. Until the
 * callback fires, getOaid returns an empty string and isSupportOaid returns true.
 */
package com.belnelia.xbzsa.application;

import android.app.Application;
import android.content.Context;

import com.belnelia.xbzsa.util.oaid.MiitHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class AppApplication extends Application {

    //微信、QQ开放平台的 app id
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * Set in onCreate, so getContext returns null if it is called before the application is
     * created.
     */
    private static Context context;
    public static IWXAPI mWxApi;
    public static Tencent mTencent;

    //MiitHelper 回传的 oaid 状态，DevicesUtil 读取
    private static volatile boolean isSupportOaid = true;
    private static volatile String oaid = "";
    private static volatile int errorCode;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        //注册微信
        mWxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        mWxApi.registerApp(WX_APP_ID);

        //QQ
        mTencent = Tencent.createInstance(QQ_APP_ID, this);

        //获取oaid
        new MiitHelper(new MiitHelper.AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(String ids) {
                // A null id is stored as an empty string, so getOaid never hands back null.
                oaid = ids == null ? "" : ids;
            }
        }).getDeviceIds(this);
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isSupportOaid() {
        return isSupportOaid;
    }

    public static String getOaid() {
        return oaid;
    }

    public static int getErrorCode() {
        return errorCode;
    }

    public static void setIsSupportOaid(boolean isSupport) {
        isSupportOaid = isSupport;
    }

    public static void setIsSupportOaid(boolean isSupport, int code) {
        isSupportOaid = isSupport;
        errorCode = code;
    }
}
