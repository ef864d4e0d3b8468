/*
 * Carries out the JsApi callbacks that pages in a DWebView trigger, turning each into an action on
 * the hosting Activity. These actions start intents, check installed apps, open WeChat features
 * through AppApplication.mWxApi, save images, and handle login and logout. Most handlers take an
 * Object whose toString() is parsed as JSON with fastjson and read by key, such as "url",
 * "package" or "param". Several methods cast the activity to MainActivity, so they need the bridge
 * to be built with a MainActivity, or they throw ClassCastException. Methods that return a String
 * give the page short codes such as "1"/"0" or a state number.
 */
package com.belnelia.xbzsa.util.js;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belnelia.xbzsa.application.AppApplication;
import com.belnelia.xbzsa.ui.StorageUtil;
import com.belnelia.xbzsa.ui.activity.HaveBackWebActivity;
import com.belnelia.xbzsa.ui.activity.MainActivity;
import com.belnelia.xbzsa.ui.activity.login.LoginActivity;
import com.belnelia.xbzsa.ui.dialog.ActionSheetDialog;
import com.belnelia.xbzsa.util.AppCommonUtils;
import com.belnelia.xbzsa.util.DownloadUtil;
import com.belnelia.xbzsa.util.InfoUtil;
import com.belnelia.xbzsa.util.SpUtils;
import com.belnelia.xbzsa.util.UIUtils;
import com.belnelia.xbzsa.util.encrypt.DESEncryption;
import com.belnelia.xbzsa.util.http.HttpInteraUtil;
import com.belnelia.xbzsa.util.manager.LoginManager;
import com.belnelia.xbzsa.util.manager.UserManager;
import com.belnelia.xbzsa.util.share.ShareUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.sydarex.trusteeshiplib.TrusteeshipManager;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

import wendu.dsbridge.DWebView;

public class JSBridge implements JsApi.JsApiInterface {


    private DWebView webView;
    private Activity activity;
    /**
     * The dialog is cached while it is open and set back to null when either choice is made, so
     * the next saveQrImg builds a fresh one.
     */
    private ActionSheetDialog actionSheetDialog;

    public JSBridge(DWebView webView, Activity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    @Override
    public String callbackDomain(Object obj) {
        // The page gets LoginManager's current domainStr exactly as it is stored.
        return LoginManager.getInstance().domainStr;
    }

    //设备信息
    @Override
    public String deviceInfoWithEncode() {
        try {
            // The fields uid, imei, oaid, androidId, packageName, version info, signature and
            // channel are gathered. start, sdkVersion and sdkStatus are fixed strings.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", InfoUtil.getUUID(activity));
            jsonObject.put("imei", LoginManager.getInstance().imei);
            jsonObject.put("oaid", LoginManager.getInstance().oaid);
            jsonObject.put("androidId", LoginManager.getInstance().androidId);
            jsonObject.put("start", "1");
            jsonObject.put("packageName", activity.getPackageName());
            jsonObject.put("sdkVersion", "13");
            jsonObject.put("appVersion", InfoUtil.getVersionName(activity));
            jsonObject.put("systemVersion", InfoUtil.getSystemVersion());
            jsonObject.put("sdkStatus", "1");
            jsonObject.put("sign_key", InfoUtil.getSHA1Signature(activity));
            jsonObject.put("channel", InfoUtil.getChannel(activity));
            // The whole JSON is DES-encrypted with a fixed key, and the page receives only the
            // ciphertext.
            String encodeStr = DESEncryption.encryptDES(jsonObject.toString(), "YOUR_KEY");

            // The outer object sends the ciphertext under "encode" next to appVersion and channel
            // in plain form.
            JSONObject object = new JSONObject();
            object.put("encode", encodeStr);
            object.put("appVersion", InfoUtil.getVersionName(activity));
            object.put("channel", InfoUtil.getChannel(activity));
            return object.toString();
        } catch (Exception e) {
            // Any JSON or encryption error gives "", so the page has to treat an empty string as
            // failure.
            return "";
        }
    }

    /**
     * The list is turned into JSON with Gson and handed to MainActivity.callbackAllCPAList.
     */
    private void dealAllCPAList(List resultData) {
        String json = new Gson().toJson(resultData);
        ((MainActivity) activity).callbackAllCPAList(json);
    }

    //退出登录
    @Override
    public void logOut() {
        //清除cookie，创建新的用户
        UserManager.saveUserInfo(activity, "");
        // The is_login flag is reset together with the emptied user info before MainActivity is
        // asked for a new user.
        SpUtils.putBoolean(activity, "is_login", false);
        ((MainActivity) activity).createNewUser();//退出登录后创建新的游客用户
    }

    //登录成功
    @Override
    public void loginSuccess() {
        // LoginManager sends the login-state broadcast using this activity as the context.
        LoginManager.getInstance().loginStateBroadcast(activity);
    }

    //打开浏览器/下载
    @Override
    public void download(Object param) {
        // The param must be JSON. If "url" is missing, nothing happens. Only a lowercase ".apk"
        // ending is downloaded by DownloadUtil, so "x.APK" opens in a viewer instead.
        String obj = param.toString();
        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(obj);
        String url = jsonObject.getString("url");
        if (url != null) {
            if (url.endsWith(".apk")) {
                DownloadUtil.downloadApk(activity, url, true);
            } else {
                openLink(url);
            }
        }
    }

    //检测应用状态
    @Override
    public String appstate(Object param) {
        String obj = param.toString();
        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(obj);
        // The result is 0 when the app is not installed, 1 when it is installed, and 3 when it is
        // also running; 2 is never returned. The number is returned as a string.
        String pkg = jsonObject.getString("package");
        int state = 0;
        if (AppCommonUtils.checkAppInstalled(activity, pkg)) {
            state = 1;
            if (AppCommonUtils.appIsRunning(activity, pkg)) state = 3;
        }
        return "" + state;
    }

    //启动应用
    @Override
    public void appopen(Object param) {
        String obj = param.toString();
        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(obj);
        String pkg = jsonObject.getString("package");
        if (AppCommonUtils.checkAppInstalled(activity, pkg)) {
            // getLaunchIntentForPackage returns null for packages without a launcher activity, and
            // then the call quietly does nothing.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent == null) {
                return;
            }
            activity.startActivity(intent);
        } else {
            // The toast is shown only when the package is not installed at all.
            UIUtils.showToast("你未安装该APP");
        }
    }

    private void openLink(String url) {
        // No handler check is made; if nothing can open the URI, startActivity throws
        // ActivityNotFoundException.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    //拉起微信扫一扫
    @Override
    public String openWxScan(Object param) {
        if (AppCommonUtils.isWeChatAppInstalled(activity)) {
            // The extra asks WeChat to open straight on its scanner. "1" only means the launch was
            // requested.
            Intent intent_weixin = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            intent_weixin.putExtra("LauncherUI.From.Scaner.Shortcut", true); //直接进入扫一扫页面
            activity.startActivity(intent_weixin);
            return "1";
        } else {
            return "0";
        }
    }

    //拉起微信小程序
    @Override
    public String openwxmini(Object param) {
        if (AppCommonUtils.isWeChatAppInstalled(activity)) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            String obj = param.toString();
            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(obj);
            String openUrl = jsonObject.getString("url");
            try {
                // The "url" value is URL-decoded as UTF-8 into the mini-program path. A missing or
                // malformed value throws, the catch turns that into "0".
                req.path = URLDecoder.decode(openUrl, "utf-8");
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                req.userName = "YOUR_MINI_PROGRAM_ID";
                // The result of sendReq is ignored, so "1" only means the request was handed to
                // the SDK.
                AppApplication.mWxApi.sendReq(req);
                return "1";
            } catch (Exception e) {
                return "0";
            }
        } else {
            return "0";
        }

    }

    //任务上报
    @Override
    public void synctask(Object param) {
        String obj = param.toString();
        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(obj);
        String pkg = jsonObject.getString("package");
        //网页调取自动化任务
        HttpInteraUtil httpInteraUtil = LoginManager.getInstance().httpInteraUtil;
        // Pending nextActions are dropped before heartApp and then heartBeat run for the page's
        // package.
        httpInteraUtil.nextActions.clear();
        httpInteraUtil.heartApp(null, pkg, false);
        httpInteraUtil.heartBeat(pkg);
    }

    //微信分享
    @Override
    public void openshare(Object param) {
        String obj = param.toString();
        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(obj);
        String shareParam = jsonObject.getString("param");

        //shareParam=openshare?xxxxxxxxxxxxxxxx
        String[] params = shareParam.split("openshare\\?");
        // params[1] is the text after the first "openshare?": "openshare?ABC" splits into "" and
        // "ABC". A param without that marker leaves only one element, so it must be present.
        String decodeShareStr = DESEncryption.decryptDES(params[1], "YOUR_KEY");
        ShareUtil.shareEvent(decodeShareStr, activity);
    }

    //拉起微信
    @Override
    public void openWx() {
        Intent launchIntent = activity.getPackageManager()
                .getLaunchIntentForPackage("com.tencent.mm");
        // If WeChat has no launch intent, the method returns without any message to the page.
        if (launchIntent == null) {
            return;
        }
        // A fresh MAIN/LAUNCHER intent that carries only WeChat's component is started in a new
        // task, instead of the intent that was returned.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(launchIntent.getComponent());
        activity.startActivity(intent);
    }

    //微众账号
    @Override
    public void openWZZH(Object param) {
        // The param is cast directly to String, so a page argument of another type throws
        // ClassCastException.
        TrusteeshipManager.Companion.getInstance().index(activity, (String) param);
    }

    //跳转主WebView，打开指定链接
    @Override
    public void openUrl(Object param) {
        ((MainActivity) activity).openUrl(param.toString());
    }

    //页面跳转带返回按钮
    @Override
    public void openUrlHaveBack(Object param) {
        // The target page reads the URL from the "url" extra.
        Intent intent_h_w = new Intent(activity, HaveBackWebActivity.class);
        String url = param.toString();
        intent_h_w.putExtra("url", url);
        activity.startActivity(intent_h_w);
    }


    //保存二维码
    @Override
    public void saveQrImg(Object param) {
        // An empty string is ignored. Bridge calls arrive off the main thread, so the dialog work
        // below is posted with runOnUiThread.
        String base64 = param.toString();
        if (base64.isEmpty()) {
            return;
        }
        activity.runOnUiThread(() -> {
        // If a dialog is already cached, it is shown again and still holds the image it was built
        // with, not this call's base64.
        if (actionSheetDialog == null) {
            actionSheetDialog = new ActionSheetDialog.DialogBuilder(activity).addSheet("存储图像", (v) -> {
                //添加存储图像
                Bitmap bitmap = AppCommonUtils.stringToBitmap(base64.replace("data:image/png;base64,", ""));
                // Only a "data:image/png;base64," prefix is removed; other data-URL prefixes reach
                // stringToBitmap unchanged.
                boolean isSuccess = StorageUtil.saveBitmap(activity, bitmap);
                Toast.makeText(activity.getApplicationContext(), isSuccess ? "保存成功" : "保存失败", Toast.LENGTH_SHORT).show();
                // Clearing the field after dismissal lets the next call build a dialog around its
                // own image.
                actionSheetDialog.dismiss();
                actionSheetDialog = null;
            }).addCancelListener((v) -> {
                actionSheetDialog.dismiss();
                actionSheetDialog = null;
            }).setTitle("选择操作").create();
        }
        actionSheetDialog.show();
        });

    }

    //微信登录
    public void wxLogin() {
        final SendAuth.Req req = new SendAuth.Req();
        // WeChat returns the state string with its auth response, so the code handling that
        // response can match it.
        req.scope = "snsapi_userinfo";
        req.state = "diandi_wx_login";
        AppApplication.mWxApi.sendReq(req);
    }

    //登录
    public void clickLogin() {
        // With the one-key login SDK available, getLoginToken is called with 8000 and the token
        // arrives asynchronously. Otherwise LoginActivity opens with type "login_code".
        if (((MainActivity) activity).oneKeyLoginUtil.sdkAvailable) {
            //一键登录获取token
            ((MainActivity) activity).oneKeyLoginUtil.getLoginToken(8000);
        } else {
            Intent loginIntent = new Intent(activity, LoginActivity.class);
            loginIntent.putExtra("type", "login_code");
            activity.startActivity(loginIntent);
        }

    }

    //登录页关闭
    @Override
    public void closeLogin() {
        //返回键
        activity.finish();
    }


    @Override
    public void openBrowser(Object param) {
        // openBrowser and non-APK downloads both go through openLink.
        openLink(param.toString());
    }

}
