package com.belnelia.xbzsa.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONObject;
import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.IGetter;
import com.liulishuo.filedownloader.FileDownloader;
import com.belnelia.xbzsa.R;
import com.belnelia.xbzsa.constants.AppApi;
import com.belnelia.xbzsa.ui.view.LoadErrorView;
import com.belnelia.xbzsa.util.AppCommonUtils;
import com.belnelia.xbzsa.util.DownloadUtil;
import com.belnelia.xbzsa.util.InfoUtil;
import com.belnelia.xbzsa.util.OneKeyLoginUtil;
import com.belnelia.xbzsa.util.SpUtils;
import com.belnelia.xbzsa.util.UIUtils;
import com.belnelia.xbzsa.util.ads.CSJRewardVideoManager;
import com.belnelia.xbzsa.util.encrypt.AesUtils;
import com.belnelia.xbzsa.util.http.HttpInteraUtil;
import com.belnelia.xbzsa.util.http.HttpUtil;
import com.belnelia.xbzsa.util.js.JSBridge;
import com.belnelia.xbzsa.util.js.JsApi;
import com.belnelia.xbzsa.util.manager.LoginManager;
import com.belnelia.xbzsa.util.manager.UserManager;
import com.belnelia.xbzsa.util.share.ShareManager;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.tauth.Tencent;
import com.yanzhenjie.permission.AndPermission;
import com.sydarex.trusteeshiplib.BaseActivity;
import com.sydarex.trusteeshiplib.PermissionUtil;
import com.sydarex.trusteeshiplib.TrusteeshipManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import wendu.dsbridge.DWebView;

public class MainActivity extends BaseActivity implements HttpInteraUtil.HttpInterlInterface, LoadErrorView.LoadErrorInterface{


    private String oaid;
    //webView
    public DWebView webView;
    private ProgressBar progressBar;
    private LoadErrorView loadErrorView;

    //互动
    private HttpInteraUtil httpInteraUtil;

    public OneKeyLoginUtil oneKeyLoginUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        progressBar = findViewById(R.id.loading);

        TrusteeshipManager.Companion.getInstance().init(UIUtils.getPackageName());
        loadConfigDomain();

    }


    /**
     * Fetches the domain config; every response, success or not, and a failed request continue
     * to applyPermissions, so startup proceeds with the existing hosts when the config cannot be
     * used.
     */
    private void loadConfigDomain(){
        String url  = AppApi.CONFIG_URL;
        // The current epoch milliseconds fill the path slot, giving each request a distinct URL,
        // e.g. 1234567890123 yields .../domain/1234567890123/config.
        long nowtime = (new Date()).getTime();
        String urlStr = String.format(url,nowtime);
        OkHttpUtils.get().url(urlStr).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                applyPermissions();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject responseJson =JSONObject.parseObject(response);
                    if (responseJson.getString("code").equals("200")){
                        String desc = responseJson.getString("desc");
                        desc = AesUtils.bookDecrypt(desc);
                        JSONObject descObj = JSONObject.parseObject(desc);
                        // These hosts must be set before applyPermissions starts the login flow,
                        // because initView and later requests read them.
                        AppApi.HOST = descObj.getString("domain");
                        AppApi.AHOST = descObj.getString("domain2");
                        AppApi.Cookie_domain = descObj.getString("domain3");
                        LoginManager.getInstance().domainStr = descObj.toJSONString();
                        applyPermissions();
                    }else {
                        applyPermissions();
                    }
                }catch (Exception e){
                    applyPermissions();
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Refreshes the stored is_login flag; a non-"0" code stores false, while a parse failure
     * leaves the previous value unchanged.
     */
    private void getUserInfo(){
        HttpUtil.getUserInfo(new HttpUtil.HttpCallback() {
            @Override
            public void success(Response response) {
                try {
                    String resp = response.body().string();
                    JSONObject responseObj = JSONObject.parseObject(resp);
                    if (responseObj.getString("code").equals("0")){
                        JSONObject data = responseObj.getJSONObject("data");
                        if (data.getInteger("hasLogin") == 1){
                            SpUtils.putBoolean(MainActivity.this,"is_login",true);
                        }else {
                            SpUtils.putBoolean(MainActivity.this,"is_login",false);
                        }
                    }else {
                        SpUtils.putBoolean(MainActivity.this,"is_login",false);
                    }
                }catch (Exception e ){

                }
            }

            @Override
            public void error(Exception e) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both fields stay null until the permission and login flow has completed, so the first
        // resume after launch skips these calls.
        if (httpInteraUtil != null){
            httpInteraUtil.checkUpdate();
        }
        if (webView != null){
            webView.callHandler("reload", new Object[]{});
        }
    }



    /**
     * 检测登录是否存在
     */
    private void checkLoginFlow(){
        // allowPlay must run first: it binds loadErrorView, which the WebViewClient set up in
        // initView uses.
        allowPlay();
        if (!UserManager.checkUserIsExist(MainActivity.this)){
            createNewUser();
        }else {
            initView();
        }
    }


    /**
     * 允许玩游戏
     */
    private void allowPlay(){
        // Also published through LoginManager so other components can reach the same instance.
        httpInteraUtil = new HttpInteraUtil(MainActivity.this);
        httpInteraUtil.setInterlInterface(this);
        LoginManager.getInstance().httpInteraUtil = httpInteraUtil;
        httpInteraUtil.register();

        //初始化微博
        ShareManager.getInstance().registerWeibo(this);

        loadErrorView = findViewById(R.id.loadErrView);
        loadErrorView.setLoadErrorInterface(this);

        //初始化SDK
        oneKeyLoginUtil = new OneKeyLoginUtil(MainActivity.this);
        oneKeyLoginUtil.sdkInit("pdzviZMCliJQtVwW5mnwoYEnBC/0vx7sGR1dNgeX/zGCEYPXjBzfLbmQwnUfIfV21JQppXfAVepngy6LBENGfipIIg4fWyCoz/UR/e7cFf4xYrqwk6issCS88Sgle0OBNt2dc+ZAE2w9Cyfrjl6uWuCCg2Z3K0w7a4BUqISfAN43RlvNMBbJw2GbyFdSiL3FeHQI6EOGvQlcgOhYwiFOf/zCBQCZiGzP2xB2SOeHbubOBY1ZMdNwVBQieJiu59f4GylO00HgNytPWUekKRlpmfEvZiXfjL6T8RzX4pEwItzcCmwoPCVCaG==");

        //注册登录广播监听
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("login_state_change");
        registerReceiver(receiver,intentFilter);
    }

    /**
     * On code 0 the cookie is saved and synced before initView, so the first page load already
     * carries it. Any other code or a failure leaves the web view uninitialised.
     */
    public void createNewUser(){
        HttpUtil.createNewUser(new HttpUtil.HttpCallback() {
            @Override
            public void success(Response response) {
                try {
                    JSONObject object = JSONObject.parseObject(response.body().string());
                    int code = object.getIntValue("code");
                    if (code == 0){
                        LoginManager.getInstance().saveCookie(MainActivity.this,response);
                        LoginManager.getInstance().syncCookie(MainActivity.this);
                        // initView touches views, so it is posted to the main looper rather than
                        // run on the callback's thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                initView();
                            }
                        });
                    }

                }catch (Exception e){

                }
            }

            @Override
            public void error(Exception e) {
                Log.i("TAG", "error: ---==="+e.getLocalizedMessage());
            }
        });

    }


    /**
     * 请求所有权限
     */
    private void applyPermissions(){
        // On Android Q and later, IMEI is not requested; ANDROID_ID and, where supported, OAID are
        // gathered instead.
        getUserInfo();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            LoginManager.getInstance().androidId = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (DeviceID.supportedOAID(MainActivity.this)) {
                //可以获取oaid
                DeviceID.getOAID(MainActivity.this, new IGetter() {

                    @Override
                    public void onOAIDGetError(Exception error) {
                        androidQPermission();
                    }

                    @Override
                    public void onOAIDGetComplete(String result) {
                        oaid = result;
                        // An empty OAID is not stored; the flow continues either way.
                        if (!oaid.isEmpty()){
                            SpUtils.putString(MainActivity.this,"oaid",oaid);
                            LoginManager.getInstance().oaid = oaid;
                        }
                        androidQPermission();
                    }
                });
            }else {
                androidQPermission();
            }

        } else {
            PermissionUtil.requestPermission(MainActivity.this, new PermissionUtil.PermissionQuestListener() {
                @Override
                public void onGranted() {
                    LoginManager.getInstance().imei = InfoUtil.getImei(MainActivity.this);
                    checkLoginFlow();
                }

                @Override
                public void jumpSetting() {
                    // Request code 1000 is handled in onActivityResult: success resumes the login
                    // flow, and any other result asks for permissions again.
                    AndPermission.with(MainActivity.this).runtime().setting().start(1000);
                }

                @Override
                public String onAlwaysDeniedData() {
                    return "您需要在“权限管理”中，允许“获取手机信息”权限和允许“读写手机存储”权限，否则无法试玩。";
                }
            }, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void androidQPermission(){
        PermissionUtil.requestPermission(MainActivity.this, new PermissionUtil.PermissionQuestListener() {
            @Override
            public void onGranted() {
                checkLoginFlow();
            }

            @Override
            public void jumpSetting() {
                AndPermission.with(MainActivity.this).runtime().setting().start(1000);
            }

            @Override
            public String onAlwaysDeniedData() {
                return "您需要在“权限管理”中，允许“获取手机信息”权限和允许“读写手机存储”权限，否则无法试玩。";
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * 获取cpa
     */

    public void callbackCPAList(String s){
        webView.callHandler("callbackCPAList", new String[]{s});
    }

    /**
     * 获取所有cpa
     */
    public void callbackAllCPAList(String s){
        webView.callHandler("callbackAllCPAList", new String[]{s});
    }

    private ValueCallback<Uri> mUploadMessage;// 表单的数据信息
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Loads the main page from AHOST, exposes the JS bridges and installs the web clients. Runs
     * only after the login cookie exists.
     */
    private void initView(){
        FileDownloader.setup(this);

        webView = findViewById(R.id.webView);
        LoginManager.getInstance().webView = webView;


        webView.loadUrl(AppApi.AHOST+"/orochi/FKNav");
        JsApi jsApi = new JsApi();
        jsApi.setJsApiInterface(new JSBridge(webView,this));
        webView.addJavascriptObject(jsApi, null);
        // Exposed to page scripts under the name skEnv.
        webView.addJavascriptInterface(new JSInterface(),"skEnv");

        WebSettings webSettings = webView.getSettings();
        String userAgent = webSettings.getUserAgentString();
        // The leading space keeps the marker a separate token in the user-agent string.
        userAgent = userAgent + " BelneliaAndroid";
        webSettings.setUserAgentString(userAgent);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void openFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // Only one pending callback is held; a newer request replaces the older one before
                // its result arrives.
                mUploadMessage = uploadMsg;
                choosePicture();
            }

            @Override
            public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;
                choosePicture();
                // Returning true commits to delivering a value to filePathCallback, which
                // onActivityResultAboveL does.
                return true ;
            }

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
                if (progress == 100){
                    progressBar.setVisibility(View.GONE);
                }else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                loadErrorView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                loadErrorView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error aborts that load rather than continuing.
                sslErrorHandler.cancel();
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Hosts under the cookie domain stay in this web view, except the agreement page.
                // That page and every other URL go to an external ACTION_VIEW handler.
                if (isCookieDomainUrl(url) && !url.equals("http://static.agreement.example/sk/agreement.html")){
                    return false;
                }else {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(intent);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // The load is consumed even when no activity can handle the URI.
                    return true;
                }

            }
        });
    }

    /**
     * True when the URL's host equals the cookie domain or is a subdomain of it; a null URL, host
     * or domain, or an empty domain, gives false. Example: domain "..Shop.test" becomes
     * "shop.test". It matches "a.shop.test" but not "myshop.test", because the dot prefix is
     * required.
     */
    private static boolean isCookieDomainUrl(String url) {
        String domain = AppApi.Cookie_domain;
        if (url == null || domain == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        domain = domain.trim().toLowerCase(Locale.ROOT);
        while (domain.startsWith(".")) {
            domain = domain.substring(1);
        }
        if (domain.isEmpty()) {
            return false;
        }
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * 打开指定网页
     * @param url
     */
    public void openUrl(String url){
        // The "url" extra is the key NobackwebActivity reads.
        Intent intent = new Intent(MainActivity.this, NobackwebActivity.class);
        intent.putExtra("url",url);
        startActivity(intent);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any non-default font scale is reset through getResources below.
        if (newConfig.fontScale != 1){
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Forces the default font scale so system text-size settings do not change the layout.
        if (resources.getConfiguration().fontScale != 1){
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    public void uploadApp(Boolean isSuccess, String pk) {
        int code;
        if (isSuccess){
            code = 1;
        }else {
            code = 0;
        }
        // Sent to the page as strings, e.g. a success gives code "1" plus the state from
        // getAppState.
        int state = AppCommonUtils.getAppState(MainActivity.this,pk);
        Map<String ,String> map = new HashMap<>();
        map.put("code",code+"");
        map.put("state",state+"");
        webView.callHandler("receiveCallback",new Object[]{map});
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (webView != null){
                webView.callHandler("reload", new Object[]{});
                webView.callHandler("setReload", new Object[]{});
            }
        }
    };




    /**
     * Request code 1002 routes the result back to whichever file callback is pending.
     */
    private void choosePicture() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 1002);

    }
    /**
     * A null intent yields null, which tells the page no file was chosen. When both are present,
     * getDataString takes precedence over the clip data.
     */
    private void onActivityResultAboveL(Intent intent) {
        Uri[] results = null ;
        if(intent != null){
            String dataString = intent.getDataString() ;
            ClipData clipData = intent.getClipData() ;
            if(clipData != null){
                results = new Uri[clipData.getItemCount()];
                for(int i = 0 ; i < clipData.getItemCount();i++){
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri() ;
                }
            }
            if(dataString != null){
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        mUploadCallbackAboveL.onReceiveValue(results) ;
        // Cleared so the next chooser request starts fresh.
        mUploadCallbackAboveL = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDown = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null) {
                if (webView.getUrl() != null) {
                    // The key is consumed only once the web view has a URL; otherwise false lets
                    // default back handling run.
                    isKeyDown = true;
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            }
        }
        return isKeyDown;
    }


    @Override
    public void errorBack() {
        if (webView.canGoBack()){
            webView.goBack();
        }else {
            finish();
        }
    }

    @Override
    public void errorRefresh() {
        webView.reload();
    }

    class JSInterface{
        @JavascriptInterface
        public void loadCSJRewardVideo(String tag){
            CSJRewardVideoManager.getInstance().loadCSJRewardVideo(MainActivity.this,tag);
        }

        @JavascriptInterface
        public void showCSJRewardVideo(String tag){
            CSJRewardVideoManager.getInstance().showRewardVideoAd(tag);
        }

        @JavascriptInterface
        public String videoAdsIsReadyOrNot(){
            String isReady = "0";
            if (CSJRewardVideoManager.getInstance().mIsLoaded){
                isReady = "1";
            }
            // Format is "<ready>#0", where ready is 1 when a reward video is loaded; the second
            // field is always "0".
            return isReady+"#"+"0";
        }
    }





    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000){
            if (resultCode == RESULT_OK){
                LoginManager.getInstance().imei = InfoUtil.getImei(MainActivity.this);
                checkLoginFlow();
            }else {
                applyPermissions();
            }
        }else if (requestCode == 1002){
            // Used only by the single-Uri callback; the array callback parses the intent itself.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if(mUploadCallbackAboveL != null){
                onActivityResultAboveL(data);
            }
            else if(mUploadMessage != null){
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }

        }else if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data,ShareManager.getInstance().shareListener);
            Tencent.handleResultData(data, ShareManager.getInstance().shareListener);
        }else if (requestCode == 1001){
            if (resultCode == RESULT_OK){
                DownloadUtil.install();
            }else {
                DownloadUtil.applyPermission();
            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the receiver is only registered once allowPlay() has run
        if (httpInteraUtil != null){
            this.unregisterReceiver(receiver);
        }
    }
}
