package com.belnelia.xbzsa.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.belnelia.xbzsa.application.AppApplication;
import com.belnelia.xbzsa.util.http.HttpUtil;
import com.belnelia.xbzsa.util.manager.LoginManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.IOException;

import okhttp3.Response;

/**
 * The screen WeChat answers to (JSBridge.wxLogin's SendAuth request, and shares). A granted
 * sign-in sends its code to the server; a code 0 reply carries the user's OD cookie, which is
 * saved and synced as MainActivity.createNewUser does. The screen closes at once either way.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent that is not WeChat's (or carries no known command) calls neither handler method.
        if (!AppApplication.mWxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // errCode 0 is a granted request; a refusal or a cancel only closes the screen.
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            HttpUtil.wxLogin(((SendAuth.Resp) baseResp).code, new HttpUtil.HttpCallback() {
                @Override
                public void success(Response response) throws IOException {
                    JSONObject object = JSONObject.parseObject(response.body().string());
                    if (object.getIntValue("code") == 0) {
                        LoginManager.getInstance().saveCookie(WXEntryActivity.this, response);
                        LoginManager.getInstance().syncCookie(WXEntryActivity.this);
                    }
                }

                @Override
                public void error(Exception e) {

                }
            });
        }
        finish();
    }
}
