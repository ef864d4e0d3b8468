/*
 * Wraps the app's backend calls in static helpers. Each helper builds either a form body or a
 * query map and hands it to httpPost or httpGet. Those send the request asynchronously with OkHttp
 * and report back through the HttpCallback interface. The endpoint helpers only pass success and
 * error on to the caller's callback. Cookies come from the user info stored by UserManager,
 * written as "OD=". For POST requests only, text picked from the clipboard by loadClipboard is
 * added as well. Callbacks run on OkHttp's worker thread, not the main thread.
 */
package com.belnelia.xbzsa.util.http;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.belnelia.xbzsa.application.AppApplication;
import com.belnelia.xbzsa.constants.AppApi;
import com.belnelia.xbzsa.util.InfoUtil;
import com.belnelia.xbzsa.util.manager.UserManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtil {

    //微信登录
    public static void wxLogin(String wxCode, HttpCallback httpCallback) {
        // Login and user-creation bodies carry the app's package name as "source"; setPwd and
        // inviteCode send no such field.
        FormBody wxLoginUpBody = new FormBody.Builder()
                .add("code", wxCode)
                .add("source", InfoUtil.getPackageName(AppApplication.getContext()))
                .build();
        // This wrapper and those in phoneLogin and createNewUser call httpCallback without a null
        // check, so these three need a non-null callback.
        httpPost(AppApi.HOST + "/belnelia/wxLogin", wxLoginUpBody, new HttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                httpCallback.success(response);
            }

            @Override
            public void error(Exception e) {
                httpCallback.error(e);
            }
        });
    }


    public static void phoneLogin(String token, HttpCallback httpCallback) {
        FormBody phoneLoginUpBody = new FormBody.Builder()
                .add("token", token)
                .add("source", InfoUtil.getPackageName(AppApplication.getContext()))
                .build();
        httpPost(AppApi.HOST + "/belnelia/integratedLogin", phoneLoginUpBody, new HttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                httpCallback.success(response);
            }

            @Override
            public void error(Exception e) {
                httpCallback.error(e);
            }
        });
    }

    //创建新用户
    public static void createNewUser(HttpCallback httpCallback) {

        // The body holds only the source field; who the request is for comes from whatever cookie
        // httpPost attaches.
        FormBody newUserUpBody = new FormBody.Builder()
                .add("source", InfoUtil.getPackageName(AppApplication.getContext()))
                .build();
        httpPost(AppApi.HOST + "/belnelia/newUser", newUserUpBody, new HttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                httpCallback.success(response);
            }

            @Override
            public void error(Exception e) {
                httpCallback.error(e);
            }
        });
    }


    //帐号密码登录
    public static void pwdLogin(String userName, String pwd, HttpCallback httpCallback) {
        // The server reads the account under the key "phone", so userName goes there, and the
        // password goes under "passwd".
        FormBody pwdLoginUpBody = new FormBody.Builder()
                .add("phone", userName)
                .add("passwd", pwd)
                .add("source", InfoUtil.getPackageName(AppApplication.getContext()))
                .build();
        httpPost(AppApi.HOST + "/belnelia/Login", pwdLoginUpBody, new HttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                // From pwdLogin on, a null callback is allowed and the result is simply dropped.
                if (httpCallback != null) {
                    httpCallback.success(response);
                }
            }

            @Override
            public void error(Exception e) {
                if (httpCallback != null) {
                    httpCallback.error(e);
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    public static void getCode(boolean isLogin, String numphone, HttpCallback httpCallback) {

        // Parameters go in the query string through getParams; typeSend is always "1" here.
        Map<String, String> map = new HashMap<>();
        map.put("phone", numphone);
        map.put("typeSend", "1");
        // isLogin false picks getLoginCode and true picks getNewLoginCode. codeLogin uses the same
        // flag to choose between codeLogin and codeNewLogin, so a code request and its login call
        // should pass the same value.
        String getCodeUrl = !isLogin ? "/belnelia/getLoginCode" : "/belnelia/getNewLoginCode";
        httpGet(AppApi.HOST + getCodeUrl, map, new HttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                if (httpCallback != null) {
                    httpCallback.success(response);
                }
            }

            @Override
            public void error(Exception e) {
                if (httpCallback != null) {
                    httpCallback.error(e);
                }
            }
        });
    }

    //获取用户余额信息
    public static void getUserInfo(HttpCallback httpCallback) {
        // The map is empty but not null, so getParams still returns "?" and the URL ends in a bare
        // "?".
        Map<String, String> map = new HashMap<>();
        // This call goes to AppApi.AHOST, not AppApi.HOST like the other helpers.
        httpGet(AppApi.AHOST + "/belnelia/api/profile/getUserInfoBalance", map, new HttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                if (httpCallback != null) {
                    httpCallback.success(response);
                }
            }

            @Override
            public void error(Exception e) {
                if (httpCallback != null) {
                    httpCallback.error(e);
                }
            }
        });
    }

    //验证码登录
    public static void codeLogin(boolean isLogin, String numphone, String code, HttpCallback httpCallback) {
        // The code the user typed is sent as "vCode" together with the phone number used in
        // getCode.
        FormBody codeLoginUpBody = new FormBody.Builder()
                .add("phone", numphone)
                .add("vCode", code)
                .add("source", InfoUtil.getPackageName(AppApplication.getContext()))
                .build();

        String loginUrl = !isLogin ? "/belnelia/codeLogin" : "/belnelia/codeNewLogin";

        httpPost(AppApi.HOST + loginUrl, codeLoginUpBody, new HttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                if (httpCallback != null) {
                    httpCallback.success(response);
                }
            }

            @Override
            public void error(Exception e) {
                if (httpCallback != null) {
                    httpCallback.error(e);
                }
            }
        });
    }

    //设置密码
    public static void setPwd(String pwd, HttpCallback httpCallback) {
        // No phone or source field is sent; the server can only tell the account from the OD
        // cookie that httpPost adds.
        FormBody setPwdUpBody = new FormBody.Builder()
                .add("passwd", pwd)
                .build();
        httpPost(AppApi.HOST + "/belnelia/api/setPWD", setPwdUpBody, new HttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                if (httpCallback != null) {
                    httpCallback.success(response);
                }
            }

            @Override
            public void error(Exception e) {
                if (httpCallback != null) {
                    httpCallback.error(e);
                }
            }
        });
    }

    //邀请码
    public static void inviteCode(String inviteCode, HttpCallback httpCallback) {
        // The invite code is sent under the key "code", the same key wxLogin uses for its code,
        // but to a different endpoint.
        FormBody inviteCodeUpBody = new FormBody.Builder()
                .add("code", inviteCode)
                .build();
        httpPost(AppApi.HOST + "/belnelia/inviteCode", inviteCodeUpBody, new HttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                if (httpCallback != null) {
                    httpCallback.success(response);
                }
            }

            @Override
            public void error(Exception e) {
                if (httpCallback != null) {
                    httpCallback.error(e);
                }
            }
        });
    }


    /**
     * post请求
     */
    public static void httpPost(String url, RequestBody uploadBody, HttpCallback httpCallback) {

        // OkHttp's post() needs a non-null body; headers are added to this builder before build()
        // is called.
        Request.Builder requestBuilder = new Request.Builder()
                .post(uploadBody)
                .url(url);
        //设置请求头
        if (UserManager.checkUserIsExist(AppApplication.getContext())) {
            // The stored user info string becomes the cookie value, e.g. "OD=" followed by that
            // string.
            String OD = "OD=" + UserManager.getUserInfo(AppApplication.getContext());
            // The clipboard is read on every POST, so its content at the moment of the call
            // decides the extra cookie part.
            String launchCookie = loadClipboard(AppApplication.getContext());
            if (!TextUtils.isEmpty(launchCookie)) {
                // Every "SKI" in the text is replaced by "KYO=", so a clip "SKIabc" becomes
                // "KYO=abc" and the header becomes "OD=<info>;KYO=abc".
                launchCookie = launchCookie.replace("SKI", "KYO=");
                OD = OD + ";" + launchCookie;
            }
            // OkHttp treats header names case-insensitively, so the lowercase name is fine.
            requestBuilder.addHeader("cookie", OD);
        } else {
            // With no stored user, the cookie holds only the clipboard part. When loadClipboard
            // returns "", a cookie header with an empty value is still added.
            String launchCookie = loadClipboard(AppApplication.getContext());
            if (!TextUtils.isEmpty(launchCookie)) {
                launchCookie = launchCookie.replace("SKI", "KYO=");
            }
            requestBuilder.addHeader("cookie", launchCookie);
        }
        // FormBody already carries its own media type; this header is set explicitly as well.
        requestBuilder.addHeader("content-type", "application/x-www-form-urlencoded");
        requestBuilder.addHeader("user-agent", "BelneliaAndroid");

        Request request = requestBuilder.build();
        // Each request gets its own client, so no connection pool or cache is shared between
        // calls.
        OkHttpClient httpClient = new OkHttpClient();
        Call call = httpClient.newCall(request);
        // enqueue returns at once; the result arrives later on an OkHttp background thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only transport failures reach error. Any HTTP status, 404 or 500 included, goes
                // to success because OkHttp calls onResponse for every response it receives.
                if (httpCallback != null) {
                    httpCallback.error(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (httpCallback != null) {
                    httpCallback.success(response);
                }
            }
        });
    }

    /**
     * Returns the text of the first clip item only if it is non-empty, contains "SKI" and is
     * printable ASCII; otherwise it returns "". Recent Android versions return no clip to apps
     * that are not in the foreground, and that also gives "".
     */
    private static String loadClipboard(Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clip = clipboardManager.getPrimaryClip();
        // A missing clip or a clip with no items falls through to the empty result.
        if (clip != null && clip.getItemCount() > 0) {
            ClipData.Item item = clip.getItemAt(0);
            // getText is null for items that hold only a URI or an intent.
            if (item.getText() != null) {
                String str = item.getText().toString();
                // Only text that a header can carry (printable ASCII) is used.
                if (!TextUtils.isEmpty(str) && str.contains("SKI") && str.matches("[\\x20-\\x7e]*")) {
                    return str;
                }
            }
        }

        return "";
    }

    /**
     * get请求
     */
    public static void httpGet(String url, Map<String, String> infos, HttpCallback httpCallback) {
        // The query string is appended straight to the URL. For getCode this gives e.g.
        // ".../getLoginCode?&phone=123&typeSend=1", in whatever order the HashMap iterates.
        Request.Builder requestBuilder = new Request.Builder()
                .get()
                .url(url + getParams(infos));
        //设置请求头
        if (UserManager.checkUserIsExist(AppApplication.getContext())) {
            // GET sends only the OD cookie: no clipboard part and no user-agent header, unlike
            // httpPost.
            requestBuilder.addHeader("cookie", "OD=" + UserManager.getUserInfo(AppApplication.getContext()));
        }
        // This content-type is sent even though a GET request has no body.
        requestBuilder.addHeader("content-type", "application/x-www-form-urlencoded");
        Request request = requestBuilder.build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (httpCallback != null) {
                    httpCallback.error(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (httpCallback != null) {
                    httpCallback.success(response);
                }
            }
        });
    }

    /**
     * The result always starts with "?" and puts "&" before each pair, so it begins "?&". Values
     * are encoded with Uri.encode but keys are not, and null values are skipped. For example,
     * {"phone":"a b"} gives "?&phone=a%20b". A null map gives "", leaving the URL unchanged.
     */
    private static String getParams(Map<String, String> infos) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("?");
        if (infos != null) {
            for (Map.Entry<String, String> entry : infos.entrySet()) {
                Object value = entry.getValue();
                if (value != null) {
                    stringBuffer.append("&");
                    stringBuffer.append(entry.getKey());
                    stringBuffer.append("=");
                    stringBuffer.append(Uri.encode(value.toString()));
                }
            }
            return stringBuffer.toString();
        } else {
            return "";
        }
    }

    /**
     * Callers receive the raw open Response in success and read its body themselves; error
     * receives the IOException from a failed call.
     */
    public interface HttpCallback {

        void success(Response response) throws IOException;

        void error(Exception e);
    }


}
